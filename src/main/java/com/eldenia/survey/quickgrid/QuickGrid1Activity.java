/*
 * Lets the user pick one of four quick grid methods, runs the matching input screen, and saves the
 * resulting grid shifts. All screens share the static `_project`. `onCreate` loads the method and
 * deltas from `SurveySettings` into it, and `onResume` syncs the spinner to it. Next starts a
 * child screen. Point-shift and base-shift results come back to `onActivityResult` as codes 16 and
 * 17, which derive dN/dE/dH and then open the deltas screen. Its OK result, code 15, writes the
 * shifts to `JobDB`, `SurveyModel` and `SurveySettings`, then closes the activity.
 */
package com.eldenia.survey.quickgrid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.JavadActivity;

public class QuickGrid1Activity extends JavadActivity {
	/**
	 * Static so that `QuickGridBaseCoordinateActivity` and `QuickGridDeltasActivity` can read and
	 * write it directly. `onCreate` here and `onResume` there create it when null, so it exists
	 * before any field access.
	 */
	public static QuickGridProject _project = null;

	/**
	 * Turns grid deltas (N, E, H) into latitude, longitude and altitude differences at the
	 * receiver's current epoch position. It shifts a grid copy of that position, converts it back
	 * to WGS84 and subtracts the original. It returns null if the epoch has no BLH coordinate or
	 * either conversion fails, so the result is tied to where the receiver was when it was called.
	 */
	public double [] computeDeltasBLH(double [] deltas)
	{
		GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
		if (epoch.isHasBLHCoordinate() == false)
			return null;
		Coordinate rordinate = epoch.getCoordinateLatLon();
		// The clone is converted in place by `toCWSGrid` and `toWGS84`, while `rordinate` keeps
		// the unshifted values needed for the subtraction below.
		Coordinate rordinate1 = rordinate.clone();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if (caf.toCWSGrid(rordinate1) == false)
			return null;
		// Index 0, 1 and 2 hold N, E and H, the same order used to build the array from `_dN`,
		// `_dE` and `_dH` in `onActivityResult`.
		rordinate1.setN(rordinate1.n() + deltas[0]);
		rordinate1.setE(rordinate1.e() + deltas[1]);
		rordinate1.setH(rordinate1.h() + deltas[2]);
		if (caf.toWGS84(rordinate1) == false)
			return null;
		double [] deltasBLH = new double[3];
		deltasBLH[0] = rordinate1.lat() - rordinate.lat();;
		deltasBLH[1] = rordinate1.lon() - rordinate.lon();
		deltasBLH[2] = rordinate1.alt() - rordinate.alt();
	      
		return deltasBLH;
	}

	/**
	 * Builds the multi-line text for the parameters panel. It lists the reference coordinates for
	 * the current method, converted to the CWS, then one δ line per axis. It returns an empty
	 * string when no shift is set.
	 */
	public String getQGridParameterStr ()
	{
		// Any shift whose magnitude is above 0.0001 shows the panel. For example, dN=0.00005 with
		// dE=dH=0 gives "", while dN=0.3 gives the full text.
		boolean showShiftsInBlh = Math.abs(_project._dN)>0.0001
		 	|| Math.abs(_project._dE)>0.0001
		 	|| Math.abs(_project._dH)>0.0001;
		if (showShiftsInBlh == false)
			return "";
		 	
		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		String parameters = "";
	    // The point-shift methods list the original point `_sp1` and the surveyed point `_sp2`,
	    // each as three name/value lines. DELTAS lists no points, only the δ lines below.
	    if (_project._method==QuickGridProject.Method.ONE_SHIFT || _project._method==QuickGridProject.Method.M_SHIFT)
	    {
	    	if (_project._sp1!=null && _project._sp1.getCooordinate()!=null)
			{
			 	Coordinate coord_orig = _project._sp1.getCoordinateClone();
			 	// The clone is converted in place, so `_sp1` keeps its stored system.
			 	convertAndFormat.toCWS(coord_orig);
			 	String [] strArr1 = convertAndFormat.coordinateToStrings(coord_orig);
			 	String [] names = convertAndFormat.getShortCoordinateNamesForCS(coord_orig.csid);
			 	parameters = __("ORIG.") + " " + _project._sp1.dataSource.name 
					+ " " + _project._sp1.name + "\n";
			 	for (int i=0; i<3; i++)
			 		parameters = parameters + names[i] + "\t:\t" + strArr1[i] + "\n";
		    }
	    	if (_project._sp2!=null && _project._sp2.getCooordinate()!=null)
			{
			 	Coordinate coord_orig2 = _project._sp2.getCoordinateClone();
			 	convertAndFormat.toCWS(coord_orig2);
			 	String [] strArr1 = convertAndFormat.coordinateToStrings(coord_orig2);
			 	String [] names = convertAndFormat.getShortCoordinateNamesForCS(coord_orig2.csid);
			 	parameters = parameters + __("SURVEY") + " " + _project._sp2.dataSource.name + " " 
			 			+ _project._sp2.name + "\n";
			 	for (int i=0; i<3; i++)
			 		parameters = parameters + names[i] + "\t:\t" + strArr1[i] + "\n";
		    }
	    }
	    else if (_project._method==QuickGridProject.Method.BASE_SHIFT)
	    {
		    SurveyModel surveyModel = SurveyModel.getInstance();
			RTKBase rTKBase = surveyModel.getRTKBase();
			if (rTKBase!=null && rTKBase.getCoordinateClone()!=null)
			{
			 	Coordinate coord_orig = rTKBase.getCoordinateClone();
			 	convertAndFormat.toCWS(coord_orig);
			 	String [] strArr1 = convertAndFormat.coordinateToStrings(coord_orig);
			 	String [] names = convertAndFormat.getShortCoordinateNamesForCS(coord_orig.csid);
			 	parameters = __("ORIG.BASE")+ " " + rTKBase.name + " (" + rTKBase.baseid + ")\n";
			 	for (int i=0; i<3; i++)
			 		parameters = parameters + names[i] + "\t:\t" + strArr1[i] + "\n";
			}
			if (_project._base!=null)
			{
			 	// The clone keeps `_project._base` in its own system, because the base-coordinate
			 	// screen and `onActivityResult` use it again.
			 	Coordinate coord_new = _project._base.clone();
			 	convertAndFormat.toCWS(coord_new);
			 	String [] strArr1 = convertAndFormat.coordinateToStrings(coord_new);
			 	String [] names = convertAndFormat.getShortCoordinateNamesForCS(coord_new.csid);
			 	parameters = parameters + __("NEW BASE")+"\n";
			 	for (int i=0; i<3; i++)
			 		parameters = parameters + names[i] + "\t:\t" + strArr1[i] + "\n";
		    }
	    }
	   
	    // Delta labels are the CWS short axis names prefixed with the Greek delta, and values are
	    // formatted with distance units.
	    CSGUID csid = convertAndFormat.getCWSID();
	    String [] cnames = convertAndFormat.getShortCoordinateNamesForCS(csid);
	    parameters = parameters + "\u03B4" + cnames[0]+ "\t=\t" 
        		+ convertAndFormat.distanceToStringWithUnits(_project._dN)+"\n"; 
	    parameters = parameters + "\u03B4" + cnames[1]+ "\t=\t" 
        		+ convertAndFormat.distanceToStringWithUnits(_project._dE)+"\n"; 
	    parameters = parameters + "\u03B4" + cnames[2]+ "\t=\t" 
        		+ convertAndFormat.distanceToStringWithUnits(_project._dH)+"\n";

	    return parameters;
	}

    /**
     * Each creation resets the shared project from settings. The method comes from a stored index
     * from 0 to 3; any other index keeps the previous method. Deltas are loaded with zeros as
     * defaults, both shift points are cleared, and `_base` becomes a clone of the current RTK
     * base, or null without one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_quick_grid_1);
        if (_project==null)
			_project = new QuickGridProject ();
        SurveySettings surveySettings = SurveySettings.getInstance();
        int methodInd = surveySettings.getQuickGridMethod();
        switch (methodInd)
        {
            case 0:
            	_project._method = QuickGridProject.Method.DELTAS;
                break;
            case 1:
                _project._method = QuickGridProject.Method.ONE_SHIFT;
                break;
            case 2:
                _project._method = QuickGridProject.Method.M_SHIFT;
                break;
            case 3:
                _project._method = QuickGridProject.Method.BASE_SHIFT;
                break;
        }
        double [] deltas = {0.0, 0.0, 0.0};
        double [] defaults = {0.0, 0.0, 0.0};
        surveySettings.getQuickGridDeltas(deltas, defaults);
        _project._dN = deltas[0];
        _project._dE = deltas[1];
        _project._dH = deltas[2];
        _project._sp1 = null;
        _project._sp2 = null;
        SurveyModel surveyModel = SurveyModel.getInstance();
        RTKBase rtkBase = surveyModel.getRTKBase();
        _project._base = null;
        if (rtkBase!=null)
        	_project._base = rtkBase.getCoordinateClone();
    }

    /**
     * Listeners are reassigned on every resume. The spinner is synced to `_project._method` using
     * the same index order as `onCreate`, the Next handler and `updateTaskIconText`: 0 DELTAS, 1
     * ONE_SHIFT, 2 M_SHIFT, 3 BASE_SHIFT.
     */
    @Override
    public void onResume() 
    {
        super.onResume();
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        CS.CSType csType = convertAndFormat.getCWS().type;
        if (csType != CS.CSType.GEODETIC && csType != CS.CSType.ECEF)
        {
        	CS.CSType localType = CS.CSType.LOCAL;
        }
      
        // Get the selected  tasks.
        Spinner spinnerTasks = (Spinner) findViewById(R.id.spinnerMethod);
        // Any selection change refreshes the description, the icon and the parameters text.
        spinnerTasks.setOnItemSelectedListener(
        		new AdapterView.OnItemSelectedListener()
		        {
					public void onItemSelected(AdapterView parent, View view, int pos, long id) 
					{
						updateTaskIconText();
					}
					public void onNothingSelected(AdapterView parent) 
					{
					}
		        }
        );
        // Stays at -1 when no method matches, and the bounds check then leaves the spinner's
        // current selection alone.
        int indexOfMethod = -1;
        if (_project._method==QuickGridProject.Method.DELTAS)
        	indexOfMethod = 0;
        else if (_project._method==QuickGridProject.Method.ONE_SHIFT)
        	indexOfMethod = 1;
        else if (_project._method==QuickGridProject.Method.M_SHIFT)
        	indexOfMethod = 2;
        else if (_project._method==QuickGridProject.Method.BASE_SHIFT)
        	indexOfMethod = 3;
        if (indexOfMethod>=0 && indexOfMethod<spinnerTasks.getCount())
            spinnerTasks.setSelection(indexOfMethod);
        // Refreshes the panel directly instead of relying on the selection listener.
        updateTaskIconText();
        
        Button buttonNext = (Button) findViewById(R.id.buttonNext);
        if (buttonNext != null) 
        {
        	buttonNext.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Reads the spinner at click time and writes the method into `_project` before
					// starting the child, so `onActivityResult` sees the chosen method.
					Spinner spinnerTasks = (Spinner) findViewById(R.id.spinnerMethod);
					int selectedTaskIndex = spinnerTasks.getSelectedItemPosition();
					switch (selectedTaskIndex)
					{
		                case 0:
		                	_project._method = QuickGridProject.Method.DELTAS;
		                	startDeltas();
		                    break;
		                case 1:
		                    _project._method = QuickGridProject.Method.ONE_SHIFT;
		                    startOnePointShift();
		                    break;
		                case 2:
		                    _project._method = QuickGridProject.Method.M_SHIFT;
		                    startMPointShift();
		                    break;
		                case 3:
		                    _project._method = QuickGridProject.Method.BASE_SHIFT;
		                    startBaseShift();
		                    break;
					}
				}
			});
        }
        
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        if (buttonCancel != null) 
        {
        	buttonCancel.setOnClickListener(new View.OnClickListener() 
        	{ 
                @Override
				public void onClick(View v) 
                { 
					Intent data = new Intent();
					setResult(Activity.RESULT_CANCELED, data);
                	finish();
                }
			}); 
        }
        Button buttonRemove = (Button) findViewById(R.id.buttonRemove);
        if (buttonRemove != null) 
        {
        	buttonRemove.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Asks for confirmation. Confirming clears the quick grid in `SurveyModel`
					// with method 0 and null deltas, then closes with RESULT_CANCELED; declining
					// just dismisses the dialog.
					AlertDialog.Builder dialog = new AlertDialog.Builder(QuickGrid1Activity.this);
					dialog.setTitle(R.string.remove_quick_grid_title);
					dialog.setMessage(R.string.remove_quick_grid_message);
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setPositiveButton(R.string.quick_grid_remove, new DialogInterface.OnClickListener() 
					{
					    @Override
						public void onClick(DialogInterface dialog, int which) 
					    {
							SurveyModel surveyModel = SurveyModel.getInstance();
							surveyModel.setQuickGrid(0, null, null);
							
							Intent data = new Intent();
							setResult(Activity.RESULT_CANCELED, data);
							finish();
							
					    }
					});
					
					dialog.setNegativeButton(R.string.quick_grid_cancel, new DialogInterface.OnClickListener() 
					{
					    @Override
						public void onClick(DialogInterface dialog, int which) 
					    {
					    }
					});
					dialog.show();					
				}				
			});
        }
        // The remove button is shown only while settings report a stored quick grid.
        buttonRemove.setVisibility(SurveySettings.getInstance().hasQuickGrid()?View.VISIBLE:View.GONE);
    }
    
    /**
     * Handles code 15 from the deltas screen, 16 from the identical-point screen and 17 from the
     * base-coordinate screen. A result other than RESULT_OK does nothing and leaves this screen
     * open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
    	     case 15:
	    	    if (resultCode == RESULT_OK)
	    	    {
	    			JobDB jobDB = JobDB.getInstance();
	    			// Starts at 3 for BASE_SHIFT; ONE_SHIFT maps to 1, M_SHIFT to 2 and anything
	    			// else, meaning DELTAS, to 0. This is the same numbering `onCreate` reads back
	    			// from settings.
	    			int method = 3;
	    			double [] deltas = {_project._dN, _project._dE, _project._dH};
	    			switch (_project._method)
	    			{
	    			case ONE_SHIFT:
	    				method = 1;
	    				break;
	    			case M_SHIFT:
	    				method = 2;
	    				break;
	    			case BASE_SHIFT:
	    				break;
	    			default:
	    				method = 0;
	    				break;
	    			}
	    			// Stored in the job first; the BLH deltas are then computed at the current
	    			// epoch position and passed on even when `computeDeltasBLH` returned null.
	    			jobDB.storeQuickGrid(method, deltas);
	    			
	    			double [] deltasBlh = computeDeltasBLH (deltas);
	    			SurveyModel surveyModel = SurveyModel.getInstance();
	    			surveyModel.setQuickGrid(method, deltas, deltasBlh);
	    			
	    			SurveySettings surveySettings = SurveySettings.getInstance();
	    			// Settings keep only what the chosen method used: SP1/SP2 for the point shifts
	    			// and the base for base shift. The rest is cleared to null before saving.
	    			if (_project._method==QuickGridProject.Method.ONE_SHIFT || _project._method==QuickGridProject.Method.M_SHIFT)
	    			{
	    				surveySettings.setQuickGridSP1SP2(_project._sp1, _project._sp2);			
	    			}
	    			else
	    			{
	    				surveySettings.setQuickGridSP1SP2(null, null);
	    			}			
	    			if (_project._method==QuickGridProject.Method.BASE_SHIFT)
	    			{
	    				surveySettings.setQuickGridBase(_project._base);			
	    			}
	    			else
	    			{
	    				surveySettings.setQuickGridBase(null);
	    			}
	    			surveySettings.saveSettings(this);
	    			
	    			finish();
	    	    }
	   	    	break;
     		case 16:
	    	    if (resultCode == RESULT_OK)
	    	    {
	    			// Shift is original minus surveyed, in CWS grid units on converted clones. For
	    			// example, original N 1000.00 and surveyed N 999.70 give dN 0.30. The deltas
	    			// screen then opens prefilled for confirmation.
	    			Coordinate coordinateOrig = _project._sp1.getCoordinateClone();
	    			Coordinate coordinateSurvey = _project._sp2.getCoordinateClone();
	    			ConvertAndFormat caf = ConvertAndFormat.getInstance();
	    			if (caf.toCWSGrid(coordinateOrig)==false || caf.toCWSGrid(coordinateSurvey)==false)
	    			{
	    				// On a failed conversion the user sees a toast and `_project`'s deltas
	    				// keep their previous values.
	    				showToastLong(R.string.cant_convert_to_wgs84);
	    			}
	    			else
	    			{
	    				_project._dN = coordinateOrig.n() - coordinateSurvey.n();
	    				_project._dE = coordinateOrig.e() - coordinateSurvey.e();
	    				_project._dH = coordinateOrig.h() - coordinateSurvey.h();
	    				startDeltas();
	    			}
	    	    } 			
	   	    	break;
	   	    	
    	    case 17:
	    	    if (resultCode == RESULT_OK)
	    	    {
	    			SurveyModel surveyModel = SurveyModel.getInstance();
	    			RTKBase rtkBase = surveyModel.getRTKBase();
	    			Coordinate coordinateOrig = null;
	    			if (rtkBase!=null)
	    				coordinateOrig = rtkBase.getCoordinateClone();

	    			// Not a clone, so the conversion below changes `_project._base` itself into
	    			// CWS grid.
	    			Coordinate coordinateSurvey = _project._base;
	    			ConvertAndFormat caf = ConvertAndFormat.getInstance();
	    			if (caf.toCWSGrid(coordinateOrig)==false || caf.toCWSGrid(coordinateSurvey)==false)
	    			{
	    				showToastLong(R.string.cant_convert_to_wgs84);
	    			}
	    			else
	    			{
	    				// Shift is entered base minus current RTK base. For example, entered N
	    				// 5000.20 and RTK N 5000.00 give dN 0.20.
	    				_project._dN = coordinateSurvey.n() - coordinateOrig.n();
	    				_project._dE = coordinateSurvey.e() - coordinateOrig.e();
	    				_project._dH = coordinateSurvey.h() - coordinateOrig.h();
	    				startDeltas();
	    			}
	    	    }			
   	    		break;
	    }
		
	}
    
    public void startDeltas()
    {
    	Intent nextIntent = new Intent(QuickGrid1Activity.this, QuickGridDeltasActivity.class);
    	// Code 15 makes `onActivityResult` persist the deltas on RESULT_OK.
    	startActivityForResult(nextIntent, 15);
    }
    
    public void startOnePointShift()
    {
    	Intent nextIntent = new Intent(QuickGrid1Activity.this, QuickGridIdenticalPointActivity.class);
    	startActivityForResult(nextIntent, 16);
    }

    /**
     * Same screen and code as the one-point shift; only the method already written to `_project`
     * tells them apart.
     */
    public void startMPointShift()
    {
    	Intent nextIntent = new Intent(QuickGrid1Activity.this, QuickGridIdenticalPointActivity.class);
    	startActivityForResult(nextIntent, 16);
    }

    /**
     * Needs `_project._base`, set in `onCreate` from the RTK base; without it a toast is shown and
     * nothing starts.
     */
    public void startBaseShift()
    {
    	if (_project._base==null)
    	{
    		showToastLong(R.string.no_rtk_base);
    		return;
    	}
    	Intent nextIntent = new Intent(QuickGrid1Activity.this, QuickGridBaseCoordinateActivity.class);
    	startActivityForResult(nextIntent, 17);
    }

    /**
     * Sets the method description and icon from the spinner position, then refreshes the
     * parameters text from `_project`.
     */
    public void updateTaskIconText ()
    {
		Spinner spinnerTasks = (Spinner) findViewById(R.id.spinnerMethod);
		int selectedTaskIndex = spinnerTasks.getSelectedItemPosition();
		int txtId = 0;
		int imgId = 0;
		switch (selectedTaskIndex)
		{
	        case 0:
	        	txtId = R.string.qgrid_method_deltas_description;
	        	imgId = R.drawable.qgrid_deltas;
	            break;
	        case 1:
	        	txtId = R.string.qgrid_method_one_point_description;
	        	imgId = R.drawable.qgrid_one_point;
	            break;
	        case 2:
	        	txtId = R.string.qgrid_method_m_point_description;
	        	imgId = R.drawable.qgrid_m_points;
	            break;
	        case 3:
	        	txtId = R.string.qgrid_method_base_shift_description;
	        	imgId = R.drawable.qgrid_base_shift;
	            break;
		}
        TextView textView = (TextView) findViewById(R.id.textQGridMethodInfo);
        ImageView imageView = (ImageView) findViewById(R.id.imageMethod);
        textView.setText(txtId);
        imageView.setImageResource(imgId);
        
        //Update Text Box with quick grid parameters  
        String blockParameterStr = getQGridParameterStr();
        TextView textViewParameters = (TextView) findViewById(R.id.textQGridParameters);
        textViewParameters.setText(blockParameterStr);

    } 	
    
}
