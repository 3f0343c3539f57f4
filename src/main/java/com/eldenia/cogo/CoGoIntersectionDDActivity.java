package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

/**
 * Intersection of two distances: the point at horizontal distance D1 from P1 and D2 from P2. Of the
 * two such points, the one left or right of the line from P1 to P2 is taken. The result has the
 * height of P1. Points and distances are persisted in the "IntersectionDD" ini group.
 */
public class CoGoIntersectionDDActivity extends CoGoBaseActivity {

	public String _D1Str;
	public String _D2Str;

	@Override
	public String computeResultCoordinate() {
		if (_spres == null) _spres = new SelectedPoint();
		// The result is cleared first so a failed computation leaves no stale point.
		_spres.setCooordinate(null);
		if (_sp1 == null || _sp1.getCoordinate() == null)
			return __("Select P1!");
		if (_sp2 == null || _sp2.getCoordinate() == null)
			return __("Select P2!");

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		double d1 = cf.stringToHeight(((EditText) findViewById(R.id.editD)).getText().toString());
		double d2 = cf.stringToHeight(((EditText) findViewById(R.id.editD2)).getText().toString());
		if (Double.isNaN(d1) || Double.isNaN(d2) || d1 < 0 || d2 < 0)
			return __("Wrong distance!");
		_D1Str = cf.heightToStringWithUnits(d1);
		_D2Str = cf.heightToStringWithUnits(d2);

		Coordinate[] res = CoGoMath.IntersectionDDTask(_sp1.getCoordinate(), _sp2.getCoordinate(), d1, d2);
		if (res == null)
			return __("Can't compute coordinates!");
		// The first solution lies left of the line from P1 to P2, the second right of it.
		Coordinate coord = res[leftright == LEFT_RIGHT.LEFT_DIRECTION ? 0 : 1];
		if (coord == null || Double.isNaN(coord.n()) || Double.isNaN(coord.e()))
			return __("Can't compute coordinates!");
		if (!cf.toCWS(coord))
			return __("Can't convert coordinates to currect coordinate system!");
		_spres.setCooordinate(coord);
		return null;
	}

	@Override
	public String getCoGoTaskParamString() {
		return "P1='" + _sp1.name + "';P2='" + _sp2.name + "';D1=" + _D1Str + ";D2=" + _D2Str
				+ ";" + LeftRightToString(leftright);
	}

	@Override
	public String getIniGroup() {
		return "IntersectionDD";
	}

	@Override
	public ArrayList getMapObjects() {
		ArrayList res = new ArrayList();
		// Input points are green and the result is red.
		_sp1.drawableImage = _sp2.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;
		res.add(_sp1);
		res.add(_sp2);
		res.add(_spres);
		// Clones are converted to WGS84 for drawing so the points keep their own system.
		Coordinate p1WGS = _sp1.getCoordinate().clone();
		Coordinate p2WGS = _sp2.getCoordinate().clone();
		Coordinate pRsWGS = _spres.getCoordinate().clone();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		cf.toWGS84(p1WGS);
		cf.toWGS84(p2WGS);
		cf.toWGS84(pRsWGS);
		// the base line, and the two distances to the result
		VSComplexObject base = new VSComplexObject();
		base.addVertex(new VSVertex(p1WGS));
		base.addVertex(new VSVertex(p2WGS));
		base.setLineColor(Color.GRAY);
		res.add(base);
		VSComplexObject line1 = new VSComplexObject();
		line1.addVertex(new VSVertex(p1WGS));
		line1.addVertex(new VSVertex(pRsWGS));
		line1.setLineColor(Color.BLACK);
		res.add(line1);
		VSComplexObject line2 = new VSComplexObject();
		line2.addVertex(new VSVertex(p2WGS));
		line2.addVertex(new VSVertex(pRsWGS));
		line2.setLineColor(Color.BLACK);
		res.add(line2);
		return res;
	}

	@Override
	public Map getReportData() {
		Map data = super.getReportData();
		data.put("%D1%", _D1Str);
		data.put("%D2%", _D2Str);
		return data;
	}

	public void loadDataFromIni() {
		String iniGroup = getIniGroup();
		IniFile ini = getIniFile();
		_sp1 = getPoint1FromIni(ini, iniGroup);
		_sp2 = getPoint2FromIni(ini, iniGroup);
		leftright = stringToLeftRight(ini.extractIniValue(iniGroup, "LeftRight", ""));
		((RadioButton) findViewById(R.id.radioLeft)).setChecked(leftright == LEFT_RIGHT.LEFT_DIRECTION);
		((RadioButton) findViewById(R.id.radioRight)).setChecked(leftright == LEFT_RIGHT.RIGHT_DIRECTION);
		EditText editD = (EditText) findViewById(R.id.editD);
		editD.setText(ini.extractIniValue(iniGroup, "D1", "0.0"));
		setChangeResultDependsOnEdit(editD);
		EditText editD2 = (EditText) findViewById(R.id.editD2);
		editD2.setText(ini.extractIniValue(iniGroup, "D2", "0.0"));
		setChangeResultDependsOnEdit(editD2);
		selectP1(_sp1);
		selectP2(_sp2);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_intersection_d_d);

		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();
		setLeftRightControls();
		setCreateButtonListener();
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
		// The whole group is removed first, so entries for points no longer set do not survive.
		ini.removeGroup(iniGroup);
		savePoint1ToIniFile(ini, iniGroup, _sp1);
		savePoint2ToIniFile(ini, iniGroup, _sp2);
		ini.setValue(iniGroup, "D1", ((EditText) findViewById(R.id.editD)).getText().toString());
		ini.setValue(iniGroup, "D2", ((EditText) findViewById(R.id.editD2)).getText().toString());
		ini.setValue(iniGroup, "LeftRight", LeftRightToString(leftright));
		ini.saveIniFile(iniFileName(), ini.getString());
	}
}
