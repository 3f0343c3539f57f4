/*
 * Runs the direct task: from point P1, a bearing, a distance and a height term, it computes a new
 * point. The bearing, distance and height can each be entered in several modes, kept in typeB,
 * typeD and typeDH. Their raw texts and modes are saved to and restored from the "Direct" ini
 * group. computeResultCoordinate parses the three edit fields, turns distance and height into a
 * horizontal offset and a vertical offset for CoGoMath.DirectTask_3DH, and stores the formatted
 * inputs in _BStr, _DStr and _DHStr. The task parameter string and the report then read those
 * three strings.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoDirectActivity extends CoGoBaseActivity {

	/**
	 * The three strings are set by computeResultCoordinate only after all three inputs parse, and
	 * they stay null until then.
	 */
	public String _BStr;
	public String _DStr;
	public String _DHStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_cogo_direct);
		
		setSelectPoint1Listener();
		setCreateButtonListener();
		
		setBControls();
		setDControls();
		setDHControls();

        loadDataFromIni();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkResultPointName();
	}

	@Override
	public String getIniGroup() {
		return "Direct";
	}
	
	@Override
    public void saveDataToIni() {

		String iniGroup = getIniGroup();
		
		IniFile iniFile = getIniFile();
		iniFile.removeGroup(iniGroup);
		
		savePoint1ToIniFile(iniFile, iniGroup, _sp1);

		// The edit text is saved as typed, not as parsed, so a half-entered value comes back
		// unchanged.
		String bStr = ((EditText)findViewById(R.id.editB)).getText().toString();
		String dStr = ((EditText)findViewById(R.id.editD)).getText().toString();
		String dhStr = ((EditText)findViewById(R.id.editH)).getText().toString();
		
		iniFile.setValue(iniGroup, "B", bStr);
		iniFile.setValue(iniGroup, "BType", CoGoBaseActivity.BTypeToString(typeB));
		iniFile.setValue(iniGroup, "D", dStr);
		iniFile.setValue(iniGroup, "DType", CoGoBaseActivity.DTypeToString(typeD));
		iniFile.setValue(iniGroup, "DH", dhStr);
		iniFile.setValue(iniGroup, "DHType", CoGoBaseActivity.DHTypeToString(typeDH));
		
		iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    public void loadDataFromIni() {
		String iniGroup = getIniGroup();
		IniFile iniFile = getIniFile();
		
         _sp1 = getPoint1FromIni(iniFile, iniGroup);
         
		// Missing values fall back to "0.0", and missing modes fall back to an empty string for
		// the stringTo*Type converters.
		String bStr = iniFile.extractIniValue(iniGroup, "B", "0.0");
		String dStr = iniFile.extractIniValue(iniGroup, "D", "0.0");
		String dhStr = iniFile.extractIniValue(iniGroup, "DH", "0.0");
		
		typeB = stringToBType(iniFile.extractIniValue(iniGroup, "BType", ""));
		typeD = stringToDType(iniFile.extractIniValue(iniGroup, "DType", ""));
		typeDH = stringToDHType(iniFile.extractIniValue(iniGroup, "DHType", ""));

		Button b1 = (Button)findViewById(R.id.buttonB); 
		b1.setText(titleForB());
		
		EditText bEdit = (EditText)findViewById(R.id.editB);
		// The degree filter is removed while the saved text is set, so that text goes in without
		// passing through the filter, and is then put back for later typing.
		bEdit.setFilters(new InputFilter[]{});
		bEdit.setText(bStr);
		bEdit.setFilters(new InputFilter[]{new DegreeInputFilter(360)});
		setChangeResultDependsOnEdit(bEdit);
		setBControlTitle();
		
		Button b2 = (Button)findViewById(R.id.buttonD); 
		b2.setText(titleForD());
		
		EditText dEdit = (EditText)findViewById(R.id.editD);
		dEdit.setText(dStr);
		setChangeResultDependsOnEdit(dEdit);
		setDControlTitle();

		Button b3 = (Button)findViewById(R.id.buttonH); 
		b3.setText(titleForDH());

		EditText dhEdit = (EditText)findViewById(R.id.editH);
		setChangeResultDependsOnEdit(dhEdit);
		dhEdit.setText(dhStr);
		setDHControlTitle();

		selectP1(_sp1);
	}

	@Override
	public String computeResultCoordinate() {
		if(_spres == null)
			_spres = new SelectedPoint();
		
		_spres.setCooordinate(null);
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		
		// Commas become dots, so decimal commas are accepted. An unparsable bearing gives NaN and
		// stops the task.
		double B = cf.stringToAngle(((EditText)findViewById(R.id.editB)).getText().toString().replace(',', '.').trim());
		
		if(Double.isNaN(B))
			return __("Wrong bearing!");
		
		if(typeB == B_TYPE.MAG_GRID)
			B += this.getMagneticDeclinationDeg(_sp1.getCoordinateClone());
		
		double D = cf.stringToHeight(((EditText)findViewById(R.id.editD)).getText().toString().replace(',', '.').trim());

		if(Double.isNaN(D))
			return __("Wrong distance!");
		
		// The height field is read as an angle only in ANGLE mode; in the other modes it is read
		// as a length.
		double DH = typeDH == DH_TYPE.ANGLE ? 
							cf.stringToAngle(((EditText)findViewById(R.id.editH)).getText().toString().replace(',', '.').trim()) :
							cf.stringToHeight(((EditText)findViewById(R.id.editH)).getText().toString().replace(',', '.').trim());
		
		if(Double.isNaN(DH))
			return __("Wrong height difference!");
		
		// The formatted strings are taken while B is still in degrees and includes any
		// declination; B becomes radians only afterwards.
		_BStr = cf.angleToStringUpToSec1(B);
		_DStr = cf.heightToStringWithUnits(D);
		_DHStr = cf.heightToStringWithUnits(DH);
		
		B = DEG2RAD.Deg2Rad(B);
		
		Coordinate resCorr = null;
		
		// dx is the horizontal distance and dh3D the height change passed to DirectTask_3DH; dz is
		// passed as 0 in both branches.
		if(this.typeD == D_TYPE.HORIZONTAL) {
			double dh3D = 0.0,  dz = 0.0,  dx = D;
			
			if(typeDH == DH_TYPE.ANGLE) {				// angle
				dh3D = Math.sin(DEG2RAD.Deg2Rad(DH)) * D;
			} else if(typeDH == DH_TYPE.DH) {			// dh
				dh3D = DH;
				dx = D;
			} else if(typeDH == DH_TYPE.SLOPE) {		// slope
				// DH is a percent grade: 5 % over 200 gives a rise of 10.
				dh3D = (DH * D) / 100.0D;
			} else if(typeDH == DH_TYPE.H) {			// h
				// In H mode no offset is applied; the entered value is set afterwards as the
				// absolute height of the result.
				dh3D = 0.0D;
			} else {
				// An unknown height mode sets dx to 0, so the computed point has no horizontal
				// offset from P1.
				dx = 0.0D;
			}
			
			resCorr = CoGoMath.DirectTask_3DH(_sp1.getCoordinate(), B, dz, dx, dh3D);
			if(resCorr != null && typeDH == DH_TYPE.H) {
				resCorr.setH(DH);
			}
		} else if(this.typeD == D_TYPE.SLANT) {
			double dh3D = 0.0,  dz = 0.0,  dx = D;
			
			if(typeDH == DH_TYPE.ANGLE) {
				// The slope distance is split by the vertical angle: D=100 at 30 degrees gives
				// dx≈86.60 and dh3D=50.
				dx = Math.cos(DEG2RAD.Deg2Rad(DH)) * D;
				dh3D = D * Math.sin(DEG2RAD.Deg2Rad(DH));
			} else if(typeDH == DH_TYPE.DH) {			// dh
				// Horizontal distance by Pythagoras: D=100 and DH=60 give dx=80. When |DH| is
				// larger than D the task is refused.
				double tmp = D*D - DH*DH;
				if(tmp < 0) {
					return __("Wrong slope distance and height!");
				}
				
				dx = Math.sqrt(tmp);
				dh3D = DH;
			} else if(typeDH == DH_TYPE.SLOPE) {			// slope
				dh3D = (DH * D) / 100.0D;
				dx = D;
			} else if(typeDH == DH_TYPE.H) {	// height
				dx = D;
			} else {
				dx = 0.0D;
			}

			resCorr = CoGoMath.DirectTask_3DH(_sp1.getCoordinate(), B, dz, dx, dh3D);
			if(resCorr != null && typeDH == DH_TYPE.H) {
				resCorr.setH(DH);
			}
		}

		// When typeD matches neither branch, resCorr stays null, and this message is returned.
		if (resCorr == null || Double.isNaN(resCorr.n()) || Double.isNaN(resCorr.e()))
			return __("Can't compute coordinates!");
		
		if (cf.toCWS(resCorr) == false)
			return __("Can't convert coordinates to currect coordinate system!");
		
		_spres.setCooordinate(resCorr);
		
		JobDB db = JobDB.getInstance();
		EditText resultName =  (EditText) findViewById(R.id.editPResName);
		// The result name is derived from the name field through JobDB, and this happens only
		// after a successful computation.
		_spres.name = db.generateNextDesignPointNameForAdd(resultName.getText().toString().trim());
		
		return null;
	}
	
	@Override
	public ArrayList getMapObjects() {
		ArrayList mo = new ArrayList();
		
		_sp1.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;

		mo.add(_sp1);
		mo.add(_spres);

		Coordinate p1 = _sp1.getCoordinate().clone();
		Coordinate res = _spres.getCoordinate().clone();
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		cf.toWGS84(p1);
		cf.toWGS84(res);
		
		// A single red line joins P1 and the result. Both ends are WGS84 copies, so the stored
		// coordinates are not changed.
		VSComplexObject tmp = new VSComplexObject();
		tmp.addVertex(new VSVertex(p1));
		tmp.addVertex(new VSVertex(res));
		tmp.setLineColor(Color.RED);
		mo.add(tmp);
		
		return mo;
	}

	@Override
	public String getCoGoTaskParamString() {
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
		// With P1 named A, the string reads P1='A'(N,E,H);B=..;D=..;DH=.. using the last computed
		// formatted strings.
		String[] p1 = cf.coordinateToStrings(_sp1.getCoordinate());

        String p1n = _sp1.name;
        
        String sb = "" ;
        sb += "P1='" + p1n+"'" ;
        sb += "(" + p1[0] + "," + p1[1] + "," + p1[2] + ");" ;
        
        sb += "B=" + _BStr + ";";
        sb += "D=" + _DStr + ";";
        sb += "DH=" + _DHStr;
        
        return sb;
	}

	@Override
	public Map getReportData() {
		Map data = super.getReportData();
		
		data.put("%B%", _BStr);
		data.put("%D%", _DStr);
		data.put("%DH%", _DHStr);

		return data;
	}
}
