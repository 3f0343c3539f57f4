/*
 * Solves a traverse task: from the direction, distance and height input in three edit fields, it
 * computes a new point relative to point 2. computeResultCoordinate parses the fields and adjusts
 * the direction according to typeAB. It splits the distance into horizontal and vertical parts
 * according to typeD and typeDH, then calls CoGoMath.DirectTask_3DH and stores the result in
 * _spres. The formatted inputs it keeps in _BStr, _DStr and _DHStr feed the report and the
 * parameter string. The ini group "Traverse" carries the inputs and type choices between sessions
 * through loadDataFromIni and saveDataToIni.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoTraverseActivity extends CoGoBaseActivity {
	
	/**
	 * These three strings are set only after all three fields parse, and the direction string
	 * includes any adjustment. If a later computation fails, they keep their earlier values.
	 */
	public String _BStr;
	public String _DStr;
	public String _DHStr;
	
	@Override
	public String getIniGroup() {
		return "Traverse";
	}

	@Override
	public String computeResultCoordinate() {
		// err holds the first failure message, and null means success. The nested branches make
		// sure that later fields are parsed only after earlier ones succeeded.
		String err = null;
		if(_spres == null)
			_spres = new SelectedPoint();
		// The result coordinate is cleared up front, so that every failure path, including the
		// early return, leaves _spres without a coordinate.
		_spres.setCooordinate(null);
		ConvertAndFormat caf=ConvertAndFormat.getInstance();
		String s = ((EditText)findViewById(R.id.editB)).getText().toString();
		// Commas are turned into dots so both decimal separators are accepted. A NaN from the
		// parser marks text it could not read.
		double B = caf.stringToAngle(s.replace(',', '.').trim());
		if(Double.isNaN(B)) {
			err="Wrong angle!";
		} else {
			// For DA the entered angle is measured from the direction P1→P2. For example, a
			// bearing of 45° plus an entered 90° gives a direction of 135°.
			if(typeAB == AB_TYPE.DA) {
				B += DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(_sp1.getCoordinateClone(), _sp2.getCoordinateClone()));
			} else if(typeAB == AB_TYPE.AZIMUTH_MAG) {
				// A magnetic azimuth is shifted by the declination at point 1 before it is used.
				B += getMagneticDeclinationDeg(_sp1.getCoordinateClone());
			}
			double D;
			s = ((EditText)findViewById(R.id.editD)).getText().toString();
			D = caf.stringToHeight(s.replace(',', '.').trim());
			if(Double.isNaN(D)) {
				err="Wrong distance!";
			} else {
				double DH;
				s = ((EditText)findViewById(R.id.editH)).getText().toString();
				// Only the ANGLE type reads the field as an angle. The DH, SLOPE and H types all
				// read it as a length value.
				if(typeDH == DH_TYPE.ANGLE)
					DH = caf.stringToAngle(s.replace(',', '.').trim());
				else 
					DH = caf.stringToHeight(s.replace(',', '.').trim());
				if(Double.isNaN(DH)) {
					err="Wrong height difference!";
				} else {
					// The strings are formatted while B is still in degrees and already adjusted,
					// so they show the direction actually used.
					_BStr=caf.angleToStringUpToSec1(B);
					_DStr= caf.heightToStringWithUnits(D);
					_DHStr = caf.heightToStringWithUnits(DH);
					B = DEG2RAD.Deg2Rad(B);
					Coordinate rCW=null;
					// HD is the horizontal distance, dH the height difference passed to the direct task
					if(typeD == D_TYPE.HORIZONTAL) {
						double HD;
						double dH;
						// With a horizontal distance HD is always D, and only dH depends on the
						// type. For example, with SLOPE, D=200 and DH=5 %, dH=5*200/100=10.
						if(typeDH == DH_TYPE.ANGLE) {
							HD=D;
							dH=Math.sin(DEG2RAD.Deg2Rad(DH))*D;
						} else if(typeDH == DH_TYPE.DH) {
							HD=D;
							dH=DH;
						} else if(typeDH == DH_TYPE.SLOPE) {
							HD=D;
							dH=DH * D / 100;
						} else if(typeDH == DH_TYPE.H) {
							HD=D;
							dH=0;
						} else {
							HD=0;
							dH=0;
						}
						// The new point is set off from point 2, so the traverse continues from P2
						// along direction B.
						rCW = CoGoMath.DirectTask_3DH(_sp2.getCoordinate(), B, 0., HD, dH);
						// For the H type the entered value is an absolute height, so it replaces
						// the height produced by the direct task.
						if(rCW != null && typeDH == DH_TYPE.H) {
							rCW.setH(DH);
						}
						
					}	else if(typeD == D_TYPE.SLANT) {
						double HD=0.;
						double dH=0.;
						if(typeDH == DH_TYPE.ANGLE) {
						
							// The vertical angle splits the slant distance. For example, D=100 and
							// DH=30° give HD≈86.60 and dH=50.
							HD=D*Math.cos(DEG2RAD.Deg2Rad(DH));
							dH=D*Math.sin(DEG2RAD.Deg2Rad(DH));
							
						}	else if(typeDH == DH_TYPE.DH) {
							// Pythagoras turns the slant distance into a horizontal one. For
							// example, D=5 and DH=3 give v=16 and HD=4. A negative v means the
							// height difference is longer than the slant distance.
							double v = D*D-DH*DH;
							if(v < 0)
								return __("Wrong slope distance and height!");
							HD = Math.sqrt(v);
							dH=DH;
						} else if(typeDH == DH_TYPE.SLOPE) {
							HD = D;
							dH = DH*D/100;
						} else if(typeDH == DH_TYPE.H) {
							HD=D;
						}
						
						rCW = CoGoMath.DirectTask_3DH(_sp2.getCoordinate(), B, 0., HD, dH);
						if(rCW != null && typeDH == DH_TYPE.H) {
							rCW.setH(DH);
						}
					}
					// The NaN check also rejects a result that the direct task produced but could
					// not compute.
					if(rCW==null || Double.isNaN(rCW.n()) || Double.isNaN(rCW.e()))
						err = "Can't compute coordinates!";
					else if(caf.toCWS(rCW)==false)
						err = "Can't convert coordinates to currect coordinate system!";
					else {
						_spres.setCooordinate(rCW);
						updateTaskImage();
				    }
			} 
		} 
	}
	if(err != null) {
		err = __(err);
	}
	return err;
	}

	public void updateTaskImage() {
		ImageView imageView = (ImageView) findViewById(R.id.imageResult);
		// The DA type gets its own picture, and all other direction types share the second one.
		int resId = 	typeAB == AB_TYPE.DA?R.drawable.orig_traverse:R.drawable.orig_traverse2;
		
		
		imageView.setImageResource(resId);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_traverse);
		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();
		setCreateButtonListener();
		setABControls();
		setDControls();
		setDHControls();
		loadDataFromIni();

	}

	public void loadDataFromIni() {
		String gName = getIniGroup();
		IniFile iniFile = getIniFile();
		_sp1 = getPoint1FromIni(iniFile, gName);
		_sp2 = getPoint2FromIni(iniFile, gName);
		String s, sb, sd, sdh;	
		
		// Keys and defaults match what saveDataToIni writes. Empty type strings are handed to the
		// stringTo...Type converters.
		sb = iniFile.extractIniValue(gName, "AB", "0.0");
		sd = iniFile.extractIniValue(gName, "D", "0.0");
		sdh = iniFile.extractIniValue(gName, "DH", "0.0");
		s= iniFile.extractIniValue(gName, "ABType", "");
		typeAB = stringToABType(s);
		s= iniFile.extractIniValue(gName, "DType", "");
		typeD = stringToDType(s);
		s= iniFile.extractIniValue(gName, "DHType", "");
		typeDH = stringToDHType(s);

		Button b = (Button)findViewById(R.id.buttonB);
		b.setText(titleForB());
		EditText editText = (EditText) findViewById(R.id.editB);
		// The filters are cleared before setText so the stored text goes in unfiltered. The
		// 360-degree filter is then set again for later typing.
		editText.setFilters(new InputFilter[]{ });
		editText.setText(sb);
		editText.setFilters(new InputFilter[]{new DegreeInputFilter(360)});
		setChangeResultDependsOnEdit(editText);
		setABControlTitle();
		
		b = (Button)findViewById(R.id.buttonD);
		b.setText(titleForD());
		editText = (EditText) findViewById(R.id.editD);
		editText.setText(sd);
		setChangeResultDependsOnEdit(editText);
		
		setDControlTitle();
		b = (Button)findViewById(R.id.buttonH);
		b.setText(titleForDH());
		editText = (EditText) findViewById(R.id.editH);
		setChangeResultDependsOnEdit(editText);
		editText.setText(sdh);
		setDHControlTitle();
		
		

		selectP1(_sp1);
		selectP2(_sp2);
	}

	@Override
	public void saveDataToIni() {
		String gName = getIniGroup();
		IniFile iniFile = getIniFile();
		// The group is removed first, so keys from an earlier save do not survive.
		iniFile.removeGroup(gName);
		
		savePoint1ToIniFile(iniFile, gName, _sp1);
		savePoint2ToIniFile(iniFile, gName, _sp2);
		String sb, sd, sdh;	
		EditText editText = (EditText)findViewById(R.id.editB);
		sb = editText.getText().toString();
		editText = (EditText)findViewById(R.id.editD);
		sd = editText.getText().toString();
		editText = (EditText)findViewById(R.id.editH);
		sdh = editText.getText().toString();
		
		// The raw field text is written, not parsed values, so even unreadable input comes back
		// exactly as typed.
		iniFile.setValue(gName, "AB", sb);
		iniFile.setValue(gName, "ABType", ABTypeToString(typeAB));
		iniFile.setValue(gName, "D", sd);
		iniFile.setValue(gName, "DType", DTypeToString(typeD));
		iniFile.setValue(gName, "DH", sdh);
		iniFile.setValue(gName, "DHType", DHTypeToString(typeDH));

		iniFile.saveIniFile(iniFileName(), iniFile.getString());
		
	}
	@Override
	public Map getReportData() {
		Map data = super.getReportData();
		// These placeholder values come from the last successful computation and are null if none
		// has run.
		data.put("%B%", _BStr);
		data.put("%D%", _DStr);
		data.put("%DH%", _DHStr);
		
		return data;
	}

	@Override
	public ArrayList getMapObjects() {
		ArrayList arr = new ArrayList();
		// Input points are drawn green and the result red. Two lines follow: P1–P2 in the default
		// colour and P2–result in red, both in WGS84.
		_sp1.drawableImage= R.drawable.green_circle;
		_sp2.drawableImage= R.drawable.green_circle;
		_spres.drawableImage= R.drawable.red_circle;
		arr.add(_sp1); arr.add(_sp2); arr.add(_spres);

		Coordinate c1 = _sp1.getCoordinate().clone();
		Coordinate c2 = _sp2.getCoordinate().clone();
		Coordinate r2 = _spres.getCoordinate().clone();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		caf.toWGS84(c1); caf.toWGS84(c2); caf.toWGS84(r2);
		VSComplexObject complexObject = new VSComplexObject();
		complexObject.addVertex(new VSVertex(c1));
		complexObject.addVertex(new VSVertex(c2));
		arr.add(complexObject);

		complexObject = new VSComplexObject();
		complexObject.addVertex(new VSVertex(c2));
		complexObject.addVertex(new VSVertex(r2));
		complexObject.setLineColor(Color.RED);
		arr.add(complexObject);

		return arr;		
	}

	@Override
	public String getCoGoTaskParamString() {
		// The string lists the task parameters as semicolon-separated key=value pairs.
		String s = "P1='" + _sp1.name + "';P2='" + _sp2.name +
				";B=" + _BStr + ";D=" + _DStr + ";DH=" + _DHStr;
		return s;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkResultPointName();
	}


}
