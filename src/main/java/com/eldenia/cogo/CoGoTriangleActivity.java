/*
 * Solves a triangle defined by three selected points: it reports the side lengths, angles,
 * perimeter and area, and computes no new point. computeResultCoordinate converts the points to
 * grid coordinates, uses CoGoMath for the sides, angles and area, and fills the display fields. It
 * also keeps the formatted strings that getReportData, getMapObjects and getCoGoTaskParamString
 * reuse. Only the three points are saved in the "Triangle" ini group, and everything else is
 * recomputed from them.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoTriangleActivity extends CoGoBaseActivity {

	/**
	 * These hold the formatted results of the last successful computation, and they stay null
	 * before one has run.
	 */
	public String _ASStr;
	public String _BSStr;
	public String _CSStr;
	public String _AAStr;
	public String _BAStr;
	public String _CAStr;
	public String _PerimeterStr;
	public String _AreaStr;

	@Override
	public void setResultCoord() {
		_spres = null;
	}

	@Override
	public String computeResultCoordinate() {
		// The points are checked in order, and the first missing one names the message that is
		// returned.
		if (_sp1 == null || _sp1.getCoordinate() == null)
			return __("Select point 1");
		if (_sp2 == null || _sp2.getCoordinate() == null)
			return __("Select point 2");
		if (_sp3 == null || _sp3.getCoordinate() == null)
			return __("Select point 3");

		ConvertAndFormat caf = ConvertAndFormat.getInstance();

		Coordinate c1 = _sp1.getCoordinate().clone();
		Coordinate c2 = _sp2.getCoordinate().clone();
		Coordinate c3 = _sp3.getCoordinate().clone();
		// Each conversion is checked separately, so the message names the first point that fails.
		if (caf.toCWSGrid(c1) == false) {
			return __("Can't convert point 1 coordinates to currect coordinate system!");
		} else if (caf.toCWSGrid(c2) == false) {
			return __("Can't convert point 2 coordinates to currect coordinate system!");
		} else if (caf.toCWSGrid(c3) == false) {
			return __("Can't convert point 3 coordinates to currect coordinate system!");
		}

		// The sides and angles are computed on grid coordinates. Side a runs c1–c2, b runs c2–c3
		// and c wraps from c3 back to c1, which matches the labels drawn in getMapObjects.
		double ac[] = CoGoMath.TriangleTaskSides(c1, c2, c3);
		double abc[] = CoGoMath.TriangleTaskAngles(c1, c2, c3);

		ArrayList alist = new ArrayList();
		alist.add(c1);
		alist.add(c2);
		alist.add(c3);
		// For a 3-4-5 triangle, P=12 and getArea over the three vertices gives 6.
		double P = ac[0] + ac[1] + ac[2];
		double S = CoGoMath.getArea(alist);
		_ASStr = caf.heightToStringWithUnits(ac[0]);
		_BSStr = caf.heightToStringWithUnits(ac[1]);
		_CSStr = caf.heightToStringWithUnits(ac[2]);

		// The angles come back in radians and are turned into degrees before formatting.
		_AAStr = caf.angleToStringUpToSec1(DEG2RAD.Rad2Deg(abc[0]));
		_BAStr = caf.angleToStringUpToSec1(DEG2RAD.Rad2Deg(abc[1]));
		_CAStr = caf.angleToStringUpToSec1(DEG2RAD.Rad2Deg(abc[2]));

		_PerimeterStr = caf.heightToStringWithUnits(P);
		_AreaStr = caf.areaToStringWithUnits(S);
		EditText edit = (EditText) findViewById(R.id.editSideA);
		edit.setText(_ASStr);
		edit = (EditText) findViewById(R.id.editSideB);
		edit.setText(_BSStr);
		edit = (EditText) findViewById(R.id.editSideC);
		edit.setText(_CSStr);
		edit = (EditText) findViewById(R.id.editAngleA);
		edit.setText(_AAStr);
		edit = (EditText) findViewById(R.id.editAngleB);
		edit.setText(_BAStr);
		edit = (EditText) findViewById(R.id.editAngleC);
		edit.setText(_CAStr);
		edit = (EditText) findViewById(R.id.editPerimeter);
		edit.setText(_PerimeterStr);
		edit = (EditText) findViewById(R.id.editArea);
		edit.setText(_AreaStr);

		// On success _spres is an empty SelectedPoint with no coordinate.
		_spres = new SelectedPoint();
		return null;
	}

	@Override
	public String computePoints() {
		return null;
	}

	@Override
	public String getIniGroup() {
		return "Triangle";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_triangle);
		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSelectPoint3Listener();
		setReportButton();
		loadDataFromIni();
	}

	public void loadDataFromIni() {
		String gName = getIniGroup();
		IniFile iniFile = getIniFile();
		_sp1 = getPoint1FromIni(iniFile, gName);
		_sp2 = getPoint2FromIni(iniFile, gName);
		_sp3 = getPoint3FromIni(iniFile, gName);

		selectP1(_sp1);
		selectP2(_sp2);
		selectP3(_sp3);
	}

	@Override
	public void saveDataToIni() {
		String gName = getIniGroup();
		IniFile iniFile = getIniFile();
		// The group is cleared first so stale keys do not survive the save.
		iniFile.removeGroup(gName);

		savePoint1ToIniFile(iniFile, gName, _sp1);
		savePoint2ToIniFile(iniFile, gName, _sp2);
		savePoint3ToIniFile(iniFile, gName, _sp3);

		iniFile.saveIniFile(iniFileName(), iniFile.getString());
	}

	@Override
	public Map getReportData() {
		Map data = super.getReportData();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// Point 3 fields are added only when it has a coordinate. Index 0, 1 and 2 of the strings
		// go to N, E and H.
		if (_sp3 != null && _sp3.getCoordinate() != null) {
			SelectPointDataSource src = _sp3.dataSource;
			String s = src != null ? SelectPointDataSource
					.typeToString(src.type) : "";
			data.put("%P3_TYPE%", s);
			data.put("%P3_NAME%", _sp3.name);
			Coordinate c = _sp3.getCoordinate().clone();
			caf.toCWS(c);
			String[] ss = caf.coordinateToStrings(c);
			data.put("%P3_N%", ss[0]);
			data.put("%P3_E%", ss[1]);
			data.put("%P3_H%", ss[2]);
		}
		data.put("%AS%", _ASStr);
		data.put("%BS%", _BSStr);
		data.put("%CS%", _CSStr);
		data.put("%AA%", _AAStr);
		data.put("%BA%", _BAStr);
		data.put("%CA%", _CAStr);
		data.put("%PERIMETER%", _PerimeterStr);
		data.put("%AREA%", _AreaStr);

		return data;
	}

	// Text label placed near the middle of the side c1-c2, rotated along it
	public VSComplexObject lineLength(Coordinate c1, Coordinate c2,
			String textToShow) {
		// The label sits at the midpoint, with latitude, longitude and height each averaged.
		double lat = (c1.lat() + c2.lat()) / 2.;
		double lon = (c1.lon() + c2.lon()) / 2.;
		double alt = (c1.alt() + c2.alt()) / 2.;
		double dx = Math.abs(c1.lat() - c2.lat());
		double dy = Math.abs(c1.lon() - c2.lon());
		VSComplexObject complexObject = new VSComplexObject();
		// The anchor is moved south by a quarter of the latitude difference. For example, sides
		// from 50.0 to 50.4 put the anchor at 50.2−0.1=50.1.
		Coordinate c = Coordinate.WGS84Coordinate(lat - dx / 4., lon, alt);
		complexObject.addVertex(new VSVertex(c));
		complexObject.name = textToShow;
		complexObject.type = VSComplexObject.ComplexObjectType.CO_TEXT;
		// The rotation is π/2 minus the bearing, in radians. A side bearing north (0) gives π/2,
		// and one bearing east (π/2) gives 0.
		double A = Math.PI / 2. - CoGoMath.InverseTaskBearing(c1, c2);
		complexObject.parameter = (float) A;
		complexObject.setLineColor(Color.RED);

		return complexObject;

	}

	@Override
	public ArrayList getMapObjects() {
		ArrayList arr = new ArrayList();
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		_sp3.drawableImage = R.drawable.green_circle;
		arr.add(_sp1);
		arr.add(_sp2);
		arr.add(_sp3);

		Coordinate c1 = _sp1.getCoordinate().clone();
		Coordinate c2 = _sp2.getCoordinate().clone();
		Coordinate c3 = _sp3.getCoordinate().clone();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		caf.toWGS84(c1);
		caf.toWGS84(c2);
		caf.toWGS84(c3);
		VSComplexObject complexObject = new VSComplexObject();
		complexObject.addVertex(new VSVertex(c1));
		complexObject.addVertex(new VSVertex(c2));
		complexObject.addVertex(new VSVertex(c3));
		// Repeating c1 closes the outline back to its first vertex.
		complexObject.addVertex(new VSVertex(c1));
		complexObject.setLineColor(Color.RED);
		arr.add(complexObject);
		// Each label shows the stored length string for its side, so it reflects the last
		// computation.
		VSComplexObject co = lineLength(c1, c2, _ASStr);
		arr.add(co);
		co = lineLength(c2, c3, _BSStr);
		arr.add(co);
		co = lineLength(c3, c1, _CSStr);
		arr.add(co);

		return arr;
	}

	@Override
	public String getCoGoTaskParamString() {
		// The result is written as semicolon-separated key=value pairs covering the point names
		// and all computed values.
		String s = "P1='" + _sp1.name + "';P2='" + _sp2.name + ";P3='"
				+ _sp3.name + "';Area=" + _AreaStr + ";Perimeter="
				+ _PerimeterStr + ";AngleA=" + _AAStr + ";AngleB=" + _BAStr
				+ ";AngleC=" + _CAStr + ";SideA=" + _ASStr + ";SideB="
				+ _BSStr + ";SideC=" + _CSStr;
		return s;
	}

}
