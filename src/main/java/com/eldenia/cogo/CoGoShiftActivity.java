/*
 * Shifts the selected points by fixed north, east and height offsets typed into three edit fields,
 * with a choice between moving the existing points and creating new ones. The settings persist in
 * the "Shift" ini group: loadDataFromIni fills the fields at creation and saveDataToIni writes
 * them back. computeResultCoordinate parses the offsets into _dN, _dE and _dH, and
 * computeResultCoordinateInItteration adds them to each coordinate, so the parse step must come
 * first or every shift adds zero. On the map, source points are drawn green and result points red.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoShiftActivity extends CoGoBaseActivity{
	/**
	 * North, east and height offsets, parsed by computeResultCoordinate; they stay 0 until then.
	 */
	public double _dN, _dE, _dH;
	/**
	 * Copied from the move-existing radio button in computeResultCoordinate.
	 */
	public boolean _isMoveExisting=false;
	
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {	
    	super.onCreate(savedInstanceState, R.layout.activity_cogo_shift);
        setSelectPointsListener();
   	 	// Runs after super.onCreate, which receives the layout whose edit fields and radio buttons
   	 	// this fills.
   	 	loadDataFromIni();
   	 	setCreateButtonListener();
	}
    
	@Override
	public void setResultCoord() {
	}
	@Override
	public ArrayList getMapObjects() {
		// The drawable is set on the stored SelectedPoint objects themselves, so the colour stays
		// on them after this call.
		ArrayList objects=new ArrayList();
		for(int i=0; i<_points.size(); i++){
			Object obj=_points.get(i);
			if( obj instanceof SelectedPoint ){
				SelectedPoint sp=(SelectedPoint)obj;
				sp.drawableImage=R.drawable.green_circle;
				objects.add(sp);
			}			
		}
		for(int i=0; i<_resultPoints.size(); i++){
			Object obj=_resultPoints.get(i);
			if( obj instanceof SelectedPoint ){
				SelectedPoint sp=(SelectedPoint)obj;
				sp.drawableImage=R.drawable.red_circle;
				objects.add(sp);
			}			
		}

		return objects;
	}

	@Override
	public String getCoGoTaskParamString() {
		// For example, offsets 1.5, -2 and 0 give "dN=1.5;dE=-2.0;dH=0.0".
		String result="dN="+_dN+";dE="+_dE+";dH="+_dH;
		return result;
	}
	

	@Override
	public String getIniGroup() {
    	return "Shift";
	}
	
	public void loadDataFromIni() {
		String iniGroup=getIniGroup();
    	IniFile iniFile=getIniFile();
    	// A missing key yields "0.0", so a first run shows zero offsets.
    	String value=iniFile.extractIniValue(iniGroup, "DN", "0.0");
   	 	((EditText)findViewById(R.id.editDN)).setText(value);
   	 	value=iniFile.extractIniValue(iniGroup, "DE", "0.0");
   	 	((EditText)findViewById(R.id.editDE)).setText(value);
   	 	value=iniFile.extractIniValue(iniGroup, "DH", "0.0");
   	 	((EditText)findViewById(R.id.editDH)).setText(value);
   	 	
   	 	// The two radio buttons get opposite states, so exactly one of them is checked.
   	 	boolean isMoveExisting=iniFile.extractIniValueBool(iniGroup, "Existing", false);
   	 	((RadioButton)findViewById(R.id.radioMoveExisting)).setChecked(isMoveExisting);
   	 	((RadioButton)findViewById(R.id.radioCreateNew)).setChecked(!isMoveExisting);
   	 	
		
	}

	@Override
	public void saveDataToIni() {
		String iniGroup=getIniGroup();
    	IniFile iniFile=getIniFile();
    	
    	// Clearing the group first drops any keys this method no longer writes.
    	iniFile.removeGroup(iniGroup);
    	
    	iniFile.setValue(iniGroup, "DN", ((EditText)findViewById(R.id.editDN)).getText().toString());
    	iniFile.setValue(iniGroup, "DE", ((EditText)findViewById(R.id.editDE)).getText().toString());
    	iniFile.setValue(iniGroup, "DH", ((EditText)findViewById(R.id.editDH)).getText().toString());
    	boolean isMoveExisting=((RadioButton)findViewById(R.id.radioMoveExisting)).isChecked();
    	// Stored as "1" or "0" and read back by extractIniValueBool.
    	iniFile.setValue(iniGroup, "Existing", isMoveExisting?"1":"0");
    	
		java.io.File filePath=iniFileName();
		iniFile.saveIniFile(filePath, iniFile.getString());
	}
	
	@Override
	public String computeResultCoordinate() {
		// An error message is returned when no points are selected; null means success.
		if( _coordinates==null || _coordinates.size()==0)
    		return __("Select points");

		ConvertAndFormat cf=ConvertAndFormat.getInstance();
    	String s=((EditText)findViewById(R.id.editDN)).getText().toString();
    	_dN=cf.stringToHeight(s);
    	
    	s=((EditText)findViewById(R.id.editDE)).getText().toString();
    	_dE=cf.stringToHeight(s);

    	s=((EditText)findViewById(R.id.editDH)).getText().toString();
    	_dH=cf.stringToHeight(s);

		RadioButton radioMoveExisting=(RadioButton)findViewById(R.id.radioMoveExisting);
    	_isMoveExisting=radioMoveExisting.isChecked(); 
    	
		// A fresh empty SelectedPoint is assigned, and no coordinate is set on it here.
		_spres=new SelectedPoint();

		return null;
	}
	
	@Override
	public Coordinate computeResultCoordinateInItteration(Coordinate coord) {
		// Working on a clone leaves the source coordinate unchanged. For example, N=100 with
		// dN=1.5 gives N=101.5 on the copy.
		Coordinate result=coord.clone();
		result.setN(coord.n()+_dN);
		result.setE(coord.e()+_dE);
		result.setH(coord.h()+_dH);
		return result;
	}

	@Override
	public String computePoints() {
		// Returning null signals success, matching computeResultCoordinate.
		iterateAllSourcePointsToResultPoints();
		return null;
	}

    @SuppressWarnings("unchecked")
	@Override
    public Map getReportData(){
    	// No shift-specific entries are added to the base report data.
    	Map data=super.getReportData();
    	
    	return data;
    }

}
