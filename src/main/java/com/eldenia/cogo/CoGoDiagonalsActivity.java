/*
 * Runs the intersection-of-diagonals task: four points P1 to P4 are chosen, and the result is
 * where the diagonals P1-P3 and P2-P4 cross. The four selections are kept in the inherited
 * _sp1.._sp4 fields, and the result is kept in _spres. onCreate wires the selection and create
 * buttons, then restores the last selections from the "Diagonals" ini group.
 * computeResultCoordinate fills _spres. getMapObjects, getCoGoTaskParamString and getReportData
 * then read those same fields to draw, log and report the task.
 */
package com.eldenia.cogo;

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

public class CoGoDiagonalsActivity extends CoGoBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_cogo_diagonals);
		
		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSelectPoint3Listener();
		setSelectPoint4Listener();
		setCreateButtonListener();
		
        loadDataFromIni();

	}
	
	@Override
	public void onResume() {
		// The result point name is checked again every time the screen returns to the foreground.
		super.onResume();
		checkResultPointName();
		
	}

	@Override
	public String getIniGroup() {
		return "Diagonals";
	}
	
	@Override
    public void saveDataToIni() {

		String iniGroup = getIniGroup();
		
		IniFile iniFile = getIniFile();
		// The group is dropped before writing, so no stale keys from an earlier save survive; then
		// the whole ini text is written out.
		iniFile.removeGroup(iniGroup);
		
		savePoint1ToIniFile(iniFile, iniGroup, _sp1);
		savePoint2ToIniFile(iniFile, iniGroup, _sp2);
		savePoint3ToIniFile(iniFile, iniGroup, _sp3);
		savePoint4ToIniFile(iniFile, iniGroup, _sp4);
		
		iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }
    
	public void loadDataFromIni() {
		String iniGroup = getIniGroup();
		IniFile iniFile = getIniFile();
		
        _sp1 = getPoint1FromIni(iniFile, iniGroup);
        _sp2 = getPoint2FromIni(iniFile, iniGroup);
        _sp3 = getPoint3FromIni(iniFile, iniGroup);
        _sp4 = getPoint4FromIni(iniFile, iniGroup);
        
        // Pushes the restored selections into the point controls, since assigning the fields alone
        // does not show them.
        selectP1(_sp1);
        selectP2(_sp2);
        selectP3(_sp3);
        selectP4(_sp4);
	}

	@Override
	public String computeResultCoordinate() {

		// Returns null on success, or a translated message naming the first missing input, checked
		// in the order P1 to P4; the result coordinate is cleared first, so a failed run leaves no
		// stale result.
		if(_spres == null)
			_spres = new SelectedPoint();

		_spres.setCooordinate(null);

		if(_sp1 == null || _sp1.getCoordinate() == null)
			return __("Select P1!");
		
		if(_sp2 == null || _sp2.getCoordinate() == null)
			return __("Select P2!");

		if(_sp3 == null || _sp3.getCoordinate() == null)
			return __("Select P3!");
		
		if(_sp4 == null || _sp4.getCoordinate() == null)
			return __("Select P4!");
		
		// diagonals are P1-P3 and P2-P4
		Coordinate resCorr = CoGoMath.CrossDiagonalsTask(_sp1.getCoordinate(), _sp3.getCoordinate(), _sp2.getCoordinate(), _sp4.getCoordinate());

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		
		// A NaN northing or easting is treated the same as a null result.
		if (resCorr == null || Double.isNaN(resCorr.n()) || Double.isNaN(resCorr.e()))
			return __("Can't compute coordinates!");

		if (cf.toCWS(resCorr) == false)
			return __("Can't convert coordinates to currect coordinate system!");

		_spres.setCooordinate(resCorr);

		return null;
	}
	
	@Override
	public ArrayList getMapObjects() {
		ArrayList mo = new ArrayList();

		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		_sp3.drawableImage = R.drawable.green_circle;
		_sp4.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;
		
		mo.add(_sp1);
		mo.add(_sp2);
		mo.add(_sp3);
		mo.add(_sp4);
		mo.add(_spres);

		// Copies are converted in place to WGS84 for the map, so the selected points keep their
		// own coordinates.
		Coordinate p1 = _sp1.getCoordinate().clone();
		Coordinate p2 = _sp2.getCoordinate().clone();
		Coordinate p3 = _sp3.getCoordinate().clone();
		Coordinate p4 = _sp4.getCoordinate().clone();
		Coordinate res = _spres.getCoordinate().clone();
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		cf.toWGS84(p1);
		cf.toWGS84(p2);
		cf.toWGS84(p3);
		cf.toWGS84(p4);
		cf.toWGS84(res);

		// Each diagonal is a two-vertex line: first P1-P3, then P2-P4.
		VSComplexObject tmp = new VSComplexObject();
		tmp.addVertex(new VSVertex(p1));
		tmp.addVertex(new VSVertex(p3));
		mo.add(tmp);

		tmp = new VSComplexObject();
		tmp.addVertex(new VSVertex(p2));
		tmp.addVertex(new VSVertex(p4));
		mo.add(tmp);

		return mo;
	}

	@Override
	public String getCoGoTaskParamString() {

		String p1n = _sp1.name;
		String p2n = _sp2.name;
		String p3n = _sp3.name;
		String p4n = _sp4.name;

		// With names A, B, C and D this gives P1='A';P2='B';P3='C';P4='D'.
		return "P1='" + p1n + "';P2='" + p2n + "';P3='" + p3n + "';P4='" + p4n + "'";
	}

	@Override
	public Map getReportData() {
		// The base report data is extended with the P3 and P4 placeholders; each point is skipped
		// when it has no coordinate.
		Map data = super.getReportData();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		if (_sp3 != null && _sp3.getCoordinate() != null) {
			String type = "";
			// The type stays an empty string when the point has no data source.
			if (_sp3.dataSource != null)
				type = SelectPointDataSource.typeToString(_sp3.dataSource.type);

			data.put("%P3_TYPE%", type);
			data.put("%P3_NAME%", _sp3.name);

			// A copy is converted, so the stored coordinate is left untouched; the three strings
			// fill the N, E and H keys in that order.
			Coordinate p3c = _sp3.getCoordinate().clone();
			cf.toCWS(p3c);
			String[] coord = cf.coordinateToStrings(p3c);

			data.put("%P3_N%", coord[0]);
			data.put("%P3_E%", coord[1]);
			data.put("%P3_H%", coord[2]);
		}

		if (_sp4 != null && _sp4.getCoordinate() != null) {
			String type = "";
			if (_sp4.dataSource != null)
				type = SelectPointDataSource.typeToString(_sp4.dataSource.type);

			data.put("%P4_TYPE%", type);
			data.put("%P4_NAME%", _sp4.name);

			Coordinate p4c = _sp4.getCoordinate().clone();
			cf.toCWS(p4c);
			String[] coord = cf.coordinateToStrings(p4c);

			data.put("%P4_N%", coord[0]);
			data.put("%P4_E%", coord[1]);
			data.put("%P4_H%", coord[2]);
		}
		
		return data;
	}

}
