/*
 * Computes stakeout points along a curve between two selected points P1 and P2 from a point count,
 * an angle, a radius, an offset and a height. Inputs load from and save to the "StakeoutCurve" ini
 * group. computeResultCoordinate validates each field in order, stores it in _npoints, _angle,
 * _radius, _offset and _h, and returns the first error message or null. computePoints then passes
 * these values to CoGoMath.StakeoutCurveTask and names each returned point. The map shows P1 and
 * P2 in green with a line between them and the results in red, and getReportData exports the
 * parsed values.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoStakeoutCurveActivity extends CoGoBaseActivity{
	public int _npoints=0;
	/**
	 * These stay NaN until computeResultCoordinate parses them; the parameter string and the
	 * report read them.
	 */
	public double _angle=Double.NaN;
	public double _radius=Double.NaN;
	public double _offset=Double.NaN;
	public double _h=Double.NaN;
	
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {	
    	super.onCreate(savedInstanceState, R.layout.activity_cogo_stakeout_curve);
        setSelectPoint1Listener();
        setSelectPoint2Listener();
	    setSwapPointsListeners();
        setP1P2Table();
	    setHControls();
        setCreateButtonListener();
        loadDataFromIni();
   	 	
        setChangeResultDependsOnEdit((EditText)findViewById(R.id.editNumPoints));
        setChangeResultDependsOnEdit((EditText)findViewById(R.id.editA));
        setChangeResultDependsOnEdit((EditText)findViewById(R.id.editR));
        setChangeResultDependsOnEdit((EditText)findViewById(R.id.editOffset));
	    setChangeResultDependsOnEdit((EditText)findViewById(R.id.editH));
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	checkResultPointName();
    }
    
	@Override
	public void setResultCoord() {
	}

	@Override
	public ArrayList getMapObjects() {
		ArrayList objects=new ArrayList();
		
		// The drawable is set directly on the stored P1 and P2 objects.
		SelectedPoint sp=_sp1;
   		sp.drawableImage=R.drawable.green_circle;
		objects.add(sp);
		sp=_sp2;
   		sp.drawableImage=R.drawable.green_circle;
		objects.add(sp);

		// Clones are passed to toWGS84, so the coordinates held by _sp1 and _sp2 are not touched
		// by that conversion.
		Coordinate c1=_sp1.getCoordinate().clone();
		Coordinate c2=_sp2.getCoordinate().clone();
		ConvertAndFormat cf=ConvertAndFormat.getInstance();
		cf.toWGS84(c1);
		cf.toWGS84(c2);
		VSComplexObject line=new VSComplexObject();
		VSVertex v1=new VSVertex(c1);
		line.addVertex(v1);
		VSVertex v2=new VSVertex(c2);
		line.addVertex(v2);
		objects.add(line);
		
		for(int i=0; i<_resultPoints.size(); i++){
			Object obj=_resultPoints.get(i);
			if( obj instanceof SelectedPoint ){
				sp=(SelectedPoint)obj;
				sp.drawableImage=R.drawable.red_circle;
				objects.add(sp);
			}			
		}

		return objects;
	}

	@Override
	public String getCoGoTaskParamString() {
		// Angle is written after computeResultCoordinate converted it with DEG2RAD.Deg2Rad, and
		// the height is not included.
		String result="P1='"+_sp1.name+"';P2='"+_sp2.name+"';NPoints="+_npoints+";Angle="+_angle+";R="+_radius+";Offset="+_offset;
		return result;
	}
	

	@Override
	public String getIniGroup() {
    	return "StakeoutCurve";
	}
	
	public void loadDataFromIni() {
		String iniGroup=getIniGroup();
    	IniFile iniFile=getIniFile();
		_sp1=getPoint1FromIni(iniFile, iniGroup);
		_sp2=getPoint2FromIni(iniFile, iniGroup);
		
   	 	// Missing keys give 3 points, R 10.0 and offset 0.0.
   	 	String s1=iniFile.extractIniValue(iniGroup, "NPoints", "3");
    	String s2=iniFile.extractIniValue(iniGroup, "Angle", "1800.0");
   	 	String s3=iniFile.extractIniValue(iniGroup, "R", "10.0");
   	 	String s4=iniFile.extractIniValue(iniGroup, "Offset", "0.0");
   	 	((EditText)findViewById(R.id.editNumPoints)).setText(s1);
		((EditText)findViewById(R.id.editA)).setText(s2);
		((EditText)findViewById(R.id.editR)).setText(s3);
	    ((EditText)findViewById(R.id.editOffset)).setText(s4);

		// An absent HType key passes an empty string to stringToHType.
		typeH = stringToHType(iniFile.extractIniValue(iniGroup, "HType", ""));
   	 	s1=iniFile.extractIniValue(iniGroup, "H", "0.0");
	    ((Button)findViewById(R.id.buttonH)).setText(titleForDH());
	    ((EditText)findViewById(R.id.editH)).setText(s1);

		// The points are selected only after all edit fields are filled.
		selectP1(_sp1);
   	 	selectP2(_sp2);
	}

	@Override
	public void saveDataToIni() {
		String iniGroup=getIniGroup();
    	IniFile iniFile=getIniFile();
    	
    	iniFile.removeGroup(iniGroup);
    	savePoint1ToIniFile(iniFile, iniGroup, _sp1);
    	savePoint2ToIniFile(iniFile, iniGroup, _sp2);

    	iniFile.setValue(iniGroup, "NPoints", ((EditText)findViewById(R.id.editNumPoints)).getText().toString());
    	iniFile.setValue(iniGroup, "CountType", CountTypeToString(typeCount));
    	iniFile.setValue(iniGroup, "Angle", ((EditText)findViewById(R.id.editA)).getText().toString());
    	iniFile.setValue(iniGroup, "R", ((EditText)findViewById(R.id.editR)).getText().toString());
    	iniFile.setValue(iniGroup, "Offset", ((EditText)findViewById(R.id.editOffset)).getText().toString());
    	iniFile.setValue(iniGroup, "H", ((EditText)findViewById(R.id.editH)).getText().toString());
    	iniFile.setValue(iniGroup, "HType", HTypeToString(typeH));
    	
		java.io.File filePath=iniFileName();
		iniFile.saveIniFile(filePath, iniFile.getString());
	}
	
	@Override
	public String computeResultCoordinate() {
		// The coordinate is cleared first, so any early error return leaves _spres without a
		// coordinate.
		if( _spres==null )
			_spres=new SelectedPoint();
		_spres.setCooordinate(null);
		
		ConvertAndFormat cf=ConvertAndFormat.getInstance();
		// Commas become dots, so "3,0" becomes "3.0", which parseInt rejects; the count then
		// becomes 0 and the wrong-count message is returned.
		String str=((EditText)findViewById(R.id.editNumPoints)).getText().toString().replace(',', '.').trim();
		_npoints=1;
		try{
        _npoints=Integer.parseInt(str);
		} catch(NumberFormatException nfe){
			_npoints=0;
		};
		// Only zero is rejected here, and unparsable text also ends up as zero.
		if( _npoints==0 )
			return __("Wrong number of points!");

		str=((EditText)findViewById(R.id.editA)).getText().toString().replace(',', '.').trim();
		_angle=cf.stringToAngle(str);
		// Input below 0.1 or unparsable is rejected before the Deg2Rad conversion.
		if( Double.isNaN(_angle) || _angle<0.1)
			return __("Wrong angle!");
		_angle=DEG2RAD.Deg2Rad(_angle);

		str=((EditText)findViewById(R.id.editR)).getText().toString().replace(',', '.').trim();
		_radius=cf.stringToHeight(str);
		if( Double.isNaN(_radius) || _radius<0.01)
			return __("Wrong radius!");
		
		str=((EditText)findViewById(R.id.editOffset)).getText().toString().replace(',', '.').trim();
		_offset=cf.stringToHeight(str);
		// Zero and negative offsets are accepted; only NaN is rejected.
		if( Double.isNaN(_offset) )
			return __("Wrong offset!");

		double h=cf.stringToHeight(((EditText)findViewById(R.id.editH)).getText().toString().replace(',', '.').trim());
		if( Double.isNaN(h) )
			return __("Wrong height!");
		
		// The height is absolute or is added to P1's height, P2's height or their mean. For
		// example, P1 h=10, P2 h=12 and input 0.5 with H_AVG give 11.5. If typeH matches no
		// branch, _h keeps its earlier value, which starts as NaN and is caught below.
		if( typeH==H_TYPE.H_ABS )
			_h=h;
		else
		if( typeH==H_TYPE.H_P1 )
			_h=_sp1.getCoordinate().h()+h;
		else
		if( typeH==H_TYPE.H_P2 )
			_h=_sp2.getCoordinate().h()+h;
		else
		if( typeH==H_TYPE.H_AVG )
			_h=(_sp1.getCoordinate().h()+_sp2.getCoordinate().h())/2.0+h;
		if( Double.isNaN(_h) )
			return __("Wrong height!");
		
		// A non-null coordinate on _spres marks that all inputs passed.
		_spres.setCooordinate(new Coordinate());
		
		return null;
	}

	@Override
	public String computePoints() {
		// The boolean argument is always true here.
		Coordinate pts[]=CoGoMath.StakeoutCurveTask(_sp1.getCoordinate(), _sp2.getCoordinate(), _angle, true, _radius, _offset, _npoints);
		if( pts==null || pts.length==0)
    		return __("Can't compute coordinates!");

    	// Each point gets its name from generateNextPointName, using the base name in the
    	// result-name field.
    	String name=((EditText)findViewById(R.id.editPResName)).getText().toString().trim();
    	for(int i=0; i<pts.length; i++){
    		Coordinate c=pts[i];
    		SelectedPoint p=new SelectedPoint();
    		p.name=generateNextPointName(name, p);
    		p.setCooordinate(c);
    		// Points are appended; _resultPoints is not cleared here.
    		_resultPoints.add(p);
    	}
		
		return null;
	}

    @SuppressWarnings("unchecked")
	@Override
    public Map getReportData(){
    	Map data=super.getReportData();
		ConvertAndFormat cf=ConvertAndFormat.getInstance();
    	
    	data.put("%POINTS%", ""+_npoints);
		data.put("%B%", cf.angleToStringUpToSec1(_angle));
		data.put("%R%", cf.heightToStringWithUnits(_radius));
		data.put("%OFFSET%", cf.heightToStringWithUnits(_offset));

		// %DH% holds the absolute _h, while %DH_TYPE% is always "Height" whatever typeH is.
		data.put("%DH%", cf.heightToStringWithUnits(_h));
		data.put("%DH_TYPE%", "Height");
    	
    	return data;
    }
}
