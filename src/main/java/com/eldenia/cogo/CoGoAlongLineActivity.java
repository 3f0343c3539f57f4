/*
 * Computes a new point on the line through P1 and P2, placed a distance D beyond P2 along the
 * P1→P2 bearing. Its height follows the same slope as the line. P1, P2, D and its type are
 * restored from and saved to the "AlongLine" ini group. The computed point, the formatted D and
 * DH, and the map geometry all come from computeResultCoordinate, so it must succeed before
 * getMapObjects or the report are used.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoAlongLineActivity extends CoGoBaseActivity {

	public String _DStr;
	public String _DHStr;

	@Override
	public String computeResultCoordinate() {
		if (_spres == null)
			_spres = new SelectedPoint();
		// Resets the result coordinate first, so a failed computation leaves no earlier point
		// behind.
		_spres.setCooordinate(null);
		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		EditText edt = (EditText) findViewById(R.id.editD);
		String dstr = edt.getText().toString().replace(',', '.').trim();
		String errorStr = null;
		// do/while(false) lets each check break out to the single error return.
		do {
			double D = conv.stringToHeight(dstr);
			if (Double.isNaN(D)) {
				errorStr = "Wrong distance!";
				break;
			}

			double az = CoGoMath.InverseTaskBearing(_sp1.getCoordinate(),
					_sp2.getCoordinate());
			double DH = CoGoMath.InverseTaskDH(_sp1.getCoordinate(),
					_sp2.getCoordinate());
			double DPH = CoGoMath.InverseTaskDistance(_sp1.getCoordinate(),
					_sp2.getCoordinate());
			// height difference scaled to the distance D along the line
			double scaledDH = D * DH / DPH;
			Coordinate newcoord = CoGoMath.DirectTask_3DH(
					_sp2.getCoordinate(), az, 0, D, scaledDH);
			// The report strings are set before the coordinate checks, so they reflect the input
			// even when the computation fails.
			_DStr = conv.heightToStringWithUnits(D);
			_DHStr = conv.heightToStringWithUnits(DH);
			if (newcoord == null || Double.isNaN(newcoord.n())
					|| Double.isNaN(newcoord.e())) {
				errorStr = "Can't compute coordinates!";
				break;
			}
			if (!conv.toCWS(newcoord)) {
				errorStr = "Can't convert coordinates to currect coordinate system!";
				break;
			}

			_spres.setCooordinate(newcoord);

		} while (false);
		if (errorStr != null)
			return __(errorStr);
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		checkResultPointName();
	}

	@Override
	public String getIniGroup() {
		return "AlongLine"; //$NON-NLS-1$
	}

	@Override
	public String getCoGoTaskParamString() {
		return "P1='" + _sp1.name + "';"
				+ "P2='" + _sp2.name + ";D=" + _DStr + ";DH=" + _DHStr;
	}

	/**
	 * Expects _spres to hold a coordinate from a successful computeResultCoordinate. Coordinates
	 * are cloned before conversion to WGS84, so the stored points keep their own system. The base
	 * line P1–P2 uses the default colour and the extension P2–result is drawn red.
	 */
	@Override
	public ArrayList getMapObjects() {
		ArrayList res = new ArrayList();

		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;

		res.add(_sp1);
		res.add(_sp2);
		res.add(_spres);

		Coordinate sp1coor = _sp1.getCoordinate().clone();
		Coordinate sp2coor = _sp2.getCoordinate().clone();
		Coordinate prescoord = _spres.getCoordinate().clone();

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		caf.toWGS84(sp1coor);
		caf.toWGS84(sp2coor);
		caf.toWGS84(prescoord);

		VSComplexObject hc = new VSComplexObject();
		hc.addVertex(new VSVertex(sp1coor));
		hc.addVertex(new VSVertex(sp2coor));
		res.add(hc);

		VSComplexObject dc = new VSComplexObject();
		dc.addVertex(new VSVertex(sp2coor));
		dc.addVertex(new VSVertex(prescoord));
		dc.setLineColor(Color.RED);
		res.add(dc);

		return res;
	}

	@Override
	public Map getReportData() {
		Map res = super.getReportData();

		res.put("%D%", _DStr);
		res.put("%DH%", _DHStr);

		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_along_line);
		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();
		setCreateButtonListener();
		setDControls();
		// Runs last, after the controls it fills have been wired.
		loadDataFromIni();
	}

	public void loadDataFromIni() {
		String grp = getIniGroup();
		IniFile inif = getIniFile();
		_sp1 = getPoint1FromIni(inif, grp);
		_sp2 = getPoint2FromIni(inif, grp);
		// D defaults to "0.0". The edit is registered after its text is set, and P1 and P2 are
		// selected once the D controls are titled.
		String dstr = inif.extractIniValue(grp, "D", "0.0");
		
		typeD = stringToDType(inif.extractIniValue(grp, "DType", ""));
		((Button)findViewById(R.id.buttonD)).setText(titleForD());
		EditText edt = (EditText)findViewById(R.id.editD);
		edt.setText(dstr);
		setChangeResultDependsOnEdit(edt);
		setDControlTitle();
		selectP1(_sp1);
		selectP2(_sp2);

	}

	@Override
	public void saveDataToIni() {
		String grp = getIniGroup();
		IniFile inif = getIniFile();
		inif.removeGroup(grp);
		savePoint1ToIniFile(inif, grp, _sp1);
		savePoint2ToIniFile(inif, grp, _sp2);
		// Stores the raw edit text, so a comma decimal is kept as typed; it is normalised only
		// when computing.
		inif.setValue(grp, "D", ((EditText) findViewById(R.id.editD)).getText().toString());
		inif.setValue(grp, "DType", DTypeToString(typeD));
		inif.saveIniFile(iniFileName(), inif.getString());

	}
}
