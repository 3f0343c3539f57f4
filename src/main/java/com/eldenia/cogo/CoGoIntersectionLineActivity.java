/*
 * Four-point line-intersection task screen built on CoGoBaseActivity. computeResultCoordinate
 * checks that P1 to P4 are selected, intersects line P1–P2 with line P3–P4 through CoGoMath, and
 * keeps the result in _spres only when it converts to the current coordinate system. getMapObjects
 * then draws the inputs, the result and four connecting segments in WGS84, and getReportData adds
 * P3 and P4 fields to the base report. saveDataToIni and loadDataFromIni persist and restore the
 * four points under the "Intersection2Lines" group, using the _sp1 to _sp4 and _spres fields
 * inherited from the base class.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoIntersectionLineActivity extends CoGoBaseActivity {

	@Override
	public String computeResultCoordinate() {
		if (_spres == null) _spres = new SelectedPoint(); 
		// The coordinate is cleared first, so every failing branch leaves _spres without a
		// coordinate; a null return value means success.
		_spres.setCooordinate(null);
		String toastMessage = null;
		// Only the first missing point is reported, checked in order P1, P2, P3, P4.
		if (_sp1 == null || _sp1.getCoordinate() == null)
			toastMessage = __("Select P1!");
		else if (_sp2 == null || _sp2.getCoordinate() == null)
			toastMessage = __("Select P2!");
		else if (_sp3 == null || _sp3.getCoordinate() == null)
			toastMessage = __("Select P3!");
		else if (_sp4 == null || _sp4.getCoordinate() == null)
			toastMessage = __("Select P4!");
		else {
			// The first line runs through P1 and P2, the second through P3 and P4.
			Coordinate res = CoGoMath.IntersectionOfTwoLinesTask(_sp1.getCoordinate(), _sp2.getCoordinate(), 
					                                             _sp3.getCoordinate(), _sp4.getCoordinate());
			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			// A null result or NaN in either northing or easting counts as a failed intersection.
			if (res == null || Double.isNaN(res.n()) || Double.isNaN(res.e()))
				toastMessage = __("Can't compute coordinates!");
			else if (cf.toCWS(res) == false)
				toastMessage = __("Can't convert coordinates to currect coordinate system!");
			else
				_spres.setCooordinate(res);
		}
		return toastMessage;
	}

	@Override
	public String getCoGoTaskParamString() {
		// Names are concatenated without null checks, so all four points must be set before this
		// is called.
		return "P1='" + _sp1.name + "';P2='" + _sp2.name + "';P3='" + _sp3.name +
				"';P4='" + _sp4.name + "'";
	}

	@Override
	public String getIniGroup() {
		return "Intersection2Lines";
	}

	@Override
	public ArrayList getMapObjects() {
		ArrayList res = new ArrayList();
		// Inputs are drawn as green circles and the result as a red circle.
		_sp1.drawableImage = _sp2.drawableImage = _sp3.drawableImage = _sp4.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;
		res.add(_sp1); 
		res.add(_sp2); 
		res.add(_sp3);
		res.add(_sp4);
		res.add(_spres);
		// Every point, including _spres, must have a coordinate here because getCoordinate() is
		// dereferenced; the drawing uses these clones after toWGS84.
		Coordinate p1WGS = _sp1.getCoordinate().clone();
		Coordinate p2WGS = _sp2.getCoordinate().clone();
		Coordinate p3WGS = _sp3.getCoordinate().clone();
		Coordinate p4WGS = _sp4.getCoordinate().clone();
		Coordinate pRsWGS = _spres.getCoordinate().clone();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		cf.toWGS84(p1WGS);
		cf.toWGS84(p2WGS);
		cf.toWGS84(p3WGS);
		cf.toWGS84(p4WGS);
		cf.toWGS84(pRsWGS);
		// line 1 to intersection coordinate
		VSComplexObject line1 = new VSComplexObject();
		line1.addVertex(new VSVertex(p1WGS));
		line1.addVertex(new VSVertex(pRsWGS));
		// Segments from P1 and P3 to the result are black; the P2 and P4 segments below are gray.
		line1.setLineColor(Color.BLACK);
		res.add(line1);
		// line 3 to intersection coordinate
		VSComplexObject line3 = new VSComplexObject();
		line3.addVertex(new VSVertex(p3WGS));
		line3.addVertex(new VSVertex(pRsWGS));
		line3.setLineColor(Color.BLACK);
		res.add(line3);
		// gray line 2 to intersection coordinate
		VSComplexObject line2 = new VSComplexObject();
		line2.addVertex(new VSVertex(p2WGS));
		line2.addVertex(new VSVertex(pRsWGS));
		line2.setLineColor(Color.GRAY);
		res.add(line2);
		// gray line 4 to intersection coordinate
		VSComplexObject line4 = new VSComplexObject();
		line4.addVertex(new VSVertex(p4WGS));
		line4.addVertex(new VSVertex(pRsWGS));
		line4.setLineColor(Color.GRAY);
		res.add(line4);
		return res;
	}

	@Override
	public Map getReportData() {
		// The base report map is extended with P3 and P4 keys; each block is skipped when that
		// point or its coordinate is null.
		Map data = super.getReportData();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		if (_sp3 != null && _sp3.getCoordinate() != null) { // save P3 data
			// The type stays an empty string when the point has no data source.
			String pointSelType = "";
			if (_sp3.dataSource != null)
				pointSelType = SelectPointDataSource.typeToString(_sp3.dataSource.type);
			data.put("%P3_TYPE%", pointSelType);
			data.put("%P3_NAME%", _sp3.name);
			// A clone is converted to the working system so the report text uses it; indices 0, 1
			// and 2 fill the N, E and H keys.
			Coordinate crdP3 = _sp3.getCoordinate().clone();
			cf.toCWS(crdP3);
			String[] strP3 = cf.coordinateToStrings(crdP3);
			data.put("%P3_N%", strP3[0]);
			data.put("%P3_E%", strP3[1]);
			data.put("%P3_H%", strP3[2]);
		}
		if (_sp4 != null && _sp4.getCoordinate() != null) { // save P4 data
			String pointSelType = "";
			if (_sp4.dataSource != null)
				pointSelType = SelectPointDataSource.typeToString(_sp4.dataSource.type);
			data.put("%P4_TYPE%", pointSelType);
			data.put("%P4_NAME%", _sp4.name);
			Coordinate crdP4 = _sp4.getCoordinate().clone();
			cf.toCWS(crdP4);
			String[] strP4 = cf.coordinateToStrings(crdP4);
			data.put("%P4_N%", strP4[0]);
			data.put("%P4_E%", strP4[1]);
			data.put("%P4_H%", strP4[2]);
		}
		return data;
	}

	public void loadDataFromIni() {
		String iniGroup = getIniGroup();
		IniFile ini = getIniFile();
		_sp1 = getPoint1FromIni(ini, iniGroup);
		_sp2 = getPoint2FromIni(ini, iniGroup);
		_sp3 = getPoint3FromIni(ini, iniGroup);
		_sp4 = getPoint4FromIni(ini, iniGroup);
		// All four points are read before any of them is passed to its selectPN call.
		selectP1(_sp1);
		selectP2(_sp2);
		selectP3(_sp3);
		selectP4(_sp4);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout resource is handed to the base onCreate, which takes it as a second argument.
		super.onCreate(savedInstanceState, R.layout.activity_cogo_intersection_lines);

		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSelectPoint3Listener();
		setSelectPoint4Listener();
		setCreateButtonListener();
		// Stored points are restored after the selection listeners are attached.
		loadDataFromIni();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkResultPointName();
	}

	@Override
	public void saveDataToIni() {
		String iniGroup = getIniGroup();
		IniFile ini = getIniFile();
		// The group is removed first, so keys from an earlier save cannot survive alongside the
		// new values.
		ini.removeGroup(iniGroup);
		savePoint1ToIniFile(ini, iniGroup, _sp1);
		savePoint2ToIniFile(ini, iniGroup, _sp2);
		savePoint3ToIniFile(ini, iniGroup, _sp3);
		savePoint4ToIniFile(ini, iniGroup, _sp4);
		// The rebuilt INI text is written out in one call after all four points are added.
		ini.saveIniFile(iniFileName(), ini.getString());
	}
}
