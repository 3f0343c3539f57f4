/*
 * Shows the result of a point survey for the user to confirm: the point name, an optional
 * description and code, the solution quality, precision, epoch count and elapsed time, the grid
 * coordinates, and the base or station with its horizontal distance. onResume fills the views from
 * the SurveySettings, SurveyModel and ReceiverModel singletons and wires the buttons. The antenna
 * button snapshots the current antenna settings into the public fields and opens an antenna editor
 * with request code 111. onActivityResult then compares that snapshot with the settings and shifts
 * the result height by the difference. Apply, Cancel and Resurvey finish the screen with
 * RESULT_OK, RESULT_CANCELED or result code 1.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.SurveySettings.AntennaHeightType;
import com.eldenia.utils.JavadActivity;

import java.util.Date;

public class ConfirmPointSurveyActivity extends JavadActivity {

    /**
     * Antenna settings captured by the antenna button's click handler just before
     * showAntennaSettings runs. onActivityResult reads them back as one side of the height
     * comparison, so they must be set before request 111 returns.
     */
    public String _antennaId;
    public double _antennaHeight;
    public AntennaHeightType _antennaHeightType;
    public double _antennaVerticalOffset;
    
	/**
	 * Text colour for a good value: white on the black theme, dark green otherwise. On the black
	 * theme it equals colorNormal, so only the red of colorError stands apart there.
	 */
	public int colorOK()
	{
		if (isBlackTheme())
			return Color.WHITE;
		else
			return Color.rgb(0,  98,  0);
	}

	public int colorError()
	{
		return Color.RED;
	}

	public int colorNormal()
	{
		if (isBlackTheme())
			return Color.WHITE;
		else
			return Color.BLACK;
	}
	
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Handles the return from either antenna editor, since both are started with request code
        // 111; the result code is not checked.
        if (requestCode == 111)	// antenna settings
        {
        	ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
        	SurveySettings surveySettings = SurveySettings.getInstance();
        	AntennaDB antennaDB = AntennaDB.getInstance();
        	// Looks up parameters for the snapshot antenna ID and for the ID SurveySettings holds
        	// now; if AntennaDB knows neither one or only one of them, no height correction is
        	// made.
        	AntennaParameters newAP = antennaDB.getParametersForAntenna(_antennaId);
        	AntennaParameters oldAP = antennaDB.getParametersForAntenna(surveySettings.getAntennaID(false));

        	if (newAP == null || oldAP == null)
        		return;
        	
        	
        	double newAntennaHeight = _antennaHeight;
        	double newVOffset = _antennaVerticalOffset;
        	AntennaHeightType newAntennaHeightType = _antennaHeightType;
        	
        	// Turns the snapshot's measured height into a full antenna height with the snapshot
        	// antenna's vertical or slant formula; any height type other than VERTICAL goes
        	// through the slant formula.
        	double newFullAntennaHeight = newAntennaHeight;
        	
        	if (newAntennaHeightType == SurveySettings.AntennaHeightType.VERTICAL)
        	{
        		newFullAntennaHeight = newAP.computeFullHeightFromVertical(newAntennaHeight, newVOffset);
        	}
        	else
        	{
        		newFullAntennaHeight = newAP.computeFullHeightFromSlant(newAntennaHeight, newVOffset);
        	}
        	
        	// Old settings
        	AntennaHeightType oldAntennaHeightType = surveySettings.getAntennaHeightType(false);
        	double oldAntennaHeight = surveySettings.getAntennaHeight(false);
        	
        	// Same conversion for the settings as they stand now, using that antenna's parameters
        	// and vertical offset.
        	double oldFullAntennaHeight = oldAntennaHeight;
        	
        	if (oldAntennaHeightType == SurveySettings.AntennaHeightType.VERTICAL)
        	{
        		oldFullAntennaHeight = oldAP.computeFullHeightFromVertical(oldAntennaHeight, surveySettings.getAntenaVerticalHeightOffset(false));
        	}
        	else
        	{
        		oldFullAntennaHeight = oldAP.computeFullHeightFromSlant(oldAntennaHeight, surveySettings.getAntenaVerticalHeightOffset(false));
        	}
        	
    		SurveyModel surveyModel = SurveyModel.getInstance();
        	GPSEpoch epoch = surveyModel.getResultGpsEpoch();
   			if (epoch == null)
   				return;
        	
   			Coordinate cnew = epoch.getCoordinate();
   			if (cnew == null)
   				return;

   			// Shifts the result height by the snapshot full height minus the current full height.
   			// For example, a snapshot of 1.80 and a current value of 1.50 give a diff of 0.30, so
   			// a height of 100.00 becomes 100.30, which is passed to setOffsetResultPosition.
   			final double diff = newFullAntennaHeight - oldFullAntennaHeight;
  			cnew.setH(cnew.h() + diff);
  			
  			surveyModel.setOffsetResultPosition(cnew);
        }
    }  
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_confirm_point_survey);
    }

        
    public void showAntennaSettings()
    {
    	// Any device other than a total station opens the RTK antenna editor with the snapshot
    	// values. A total station opens its own editor with the HI, prism and HR values from
    	// SurveySettings. Both use request code 111, so onActivityResult treats them alike.
    	if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS)
    	{
			Intent newActivity = new Intent(this, AntennaActivityRTK.class);
			newActivity.putExtra("BaseAntenna", false);
			
			ReceiverModel receiverModel = ReceiverModel.getInstance();

			newActivity.putExtra("AntennaID", _antennaId);
			newActivity.putExtra("AntennaHeight", _antennaHeight);
			newActivity.putExtra("AntennaVerticalOffset", _antennaVerticalOffset);

			
			// The antenna input mode is read only for Triumph1 and Triumph3 receivers and is
			// passed on only when it is non-null and non-empty; other receivers send no
			// AntennaInputType extra.
			String antennaInputMode = "";
			
			if (receiverModel.isTriumph1() || receiverModel.isTriumph3())
				antennaInputMode = receiverModel.getAntennaInput();
			
			
			if (antennaInputMode != null && antennaInputMode.length() > 0)
				newActivity.putExtra("AntennaInputType", antennaInputMode);
			

			startActivityForResult(newActivity, 111);
    	}
    	else
    	{
    		SurveySettings surveySettings = SurveySettings.getInstance();
    		
    		Intent newActivity = new Intent(this, TSAntennaActivity.class);
			newActivity.putExtra("HI", surveySettings._ts_hi);
			
			newActivity.putExtra("Prism", surveySettings._ts_prism);
			newActivity.putExtra("HR", surveySettings._ts_hr);
			newActivity.putExtra("HRConst", surveySettings._ts_hr_const);
    		

			startActivityForResult(newActivity, 111);
    	}
    }
    
    
    @Override
    public void onResume() 
    {
        super.onResume();

        // Runs on every resume, so the views are refreshed and the click listeners replaced each
        // time the screen returns, including after the antenna editor closes.
        SurveySettings surveySettings = SurveySettings.getInstance();
        SurveyModel surveyModel = SurveyModel.getInstance();
        TextView textView =  (TextView)findViewById(R.id.textNameValue);
        textView.setText(surveySettings._pointName);

        
        // The description and code rows are shown, and filled, only when they are enabled in
        // SurveySettings; the Apply button reads them back under the same flags.
        findViewById(R.id.tableRow9D).setVisibility(surveySettings._showDescriptionView ? View.VISIBLE : View.GONE);
        
        if (surveySettings._showDescriptionView)
        {
        	EditText edit =  findViewById(R.id.editDescriptionValue);    	
            edit.setText(surveySettings._pointDescription);
        }
        
        findViewById(R.id.tableRow9C).setVisibility(surveySettings._showCodeView ? View.VISIBLE : View.GONE);
        
        if (surveySettings._showCodeView)
        {
        	EditText edit =  findViewById(R.id.editCodeValue);    	
            edit.setText(surveySettings._pointCode);
        }
        
   
        TextView textViewSolutionType = findViewById(R.id.textSolutionTypeValue);
        TextView textViewHRMS = findViewById(R.id.textHRMSValue);
        TextView textViewVRMS = findViewById(R.id.textVRMSValue);
        TextView textViewEpochs = findViewById(R.id.textEpochsValue);
        TextView textViewTime = findViewById(R.id.textTimeValue);
        
        GPSEpoch epoch = surveyModel.getResultGpsEpoch();
        ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
        
        if (epoch != null)
        {
	        // GNSS receivers show the epoch's solution type name, with the RTK engine count in
	        // brackets for type 4 when that count is above zero, so two engines append "(2)". A
	        // total-station epoch shows "A+C" or "C" depending on hasHAVAD, translated by __. Any
	        // other case leaves the text empty.
	        String solutionType = "";
	        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
	        {
	        	solutionType = GPSEpoch.solutionTypeToString(epoch.solution_type);
	
	        	if (epoch.solution_type == 4 && epoch.numberOfRTKEngines > 0)
	        		solutionType = solutionType + "(" + epoch.numberOfRTKEngines + ")";
	        }
	        else if (epoch instanceof TSEpoch)
	        {	        
		        TSEpoch tsEpoch = (TSEpoch)epoch;
		        
		        solutionType = tsEpoch.hasHAVAD ? "A+C" : "C";
		        
		        solutionType = __(solutionType);
	        }
	        
	        textViewSolutionType.setText(solutionType);
	        
	        int color = 0;
	        
	        // The colour depends only on the solution type: type 4 uses colorOK, type 2
	        // colorNormal, and every other value colorError.
	        if (epoch.solution_type == 4)
	        	color = colorOK();
	        else if (epoch.solution_type == 2)
	        	color = colorNormal();
	        else
	        	color = colorError();
	
	        textViewSolutionType.setTextColor(color);
	
	        String strHRMS = cwsFormat.heightToStringWithUnits(epoch.rms_h);
	        textViewHRMS.setText(strHRMS);
	        // A horizontal RMS below 0.1 or a vertical RMS below 0.2 is coloured as good; the raw
	        // values are compared before formatting.
	        textViewHRMS.setTextColor(epoch.rms_h < 0.1 ? colorOK() : colorNormal());
	        
	        String strVRMS = cwsFormat.heightToStringWithUnits(epoch.rms_v);
	        textViewVRMS.setText(strVRMS);
	        textViewVRMS.setTextColor(epoch.rms_v < 0.2 ? colorOK() : colorNormal());
    
	        // Shows accepted epochs over the configured RTK occupation count, e.g. "4 / 5". It
	        // turns good only when every counted epoch was accepted and at least 5 were counted,
	        // so 5 of 5 is good while 4 of 5 or 3 of 3 is not.
	        String iaa = surveyModel._accepted_epoch_count + " / " + surveySettings._occupationTimeRTK;
	        textViewEpochs.setText(iaa);    
	        textViewEpochs.setTextColor((surveyModel._accepted_epoch_count == surveyModel._total_epoch_count && surveyModel._total_epoch_count >= 5) ? colorOK() : colorNormal());
	        
	        Date startTime = SurveySettings.getInstance()._startTime;
	        // Elapsed occupation time in milliseconds, end minus start, e.g. 90000 for a 90-second
	        // occupation, which SurveyModel formats.
	        long timeDiff = SurveySettings.getInstance()._endTime.getTime() - startTime.getTime();
	        String timeDiffStr = surveyModel.getTimeDifferenceString(this, timeDiff);
	        
	        textViewTime.setText(timeDiffStr);
        }
        else
        {
        	// Without a result epoch, every quality field shows dashes in the error colour; the
        	// time field only gets its text set.
        	textViewSolutionType.setText("---");
        	textViewHRMS.setText("---");
        	textViewVRMS.setText("---");
        	
        	textViewSolutionType.setTextColor(colorError());
	        textViewHRMS.setTextColor(colorError());
	        textViewVRMS.setTextColor(colorError());
	        
	        textViewEpochs.setText("---");
	        textViewEpochs.setTextColor(colorError());
	        
	        textViewTime.setText("---");
        }
        
        Button antennaButtonValue = findViewById(R.id.buttonAntenna);
        
        String antennaString = "";
        
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
        {
	        // GNSS devices describe the antenna by ID, height, a slant flag and vertical offset;
	        // total stations show HR and HI on two lines.
	        antennaString = 
	        		cwsFormat.antennaToString(
	        				surveySettings.getAntennaID(false), 
	        				surveySettings.getAntennaHeight(false), 
	        				surveySettings.getAntennaHeightType(false) == AntennaHeightType.SLANT, 
	        				surveySettings.getAntenaVerticalHeightOffset(false)
	        			
	        	
	        );
        }
        else
        {
        	antennaString = "HR=" + cwsFormat.heightToString(surveySettings._ts_hr);
        	antennaString += "\n";
        	antennaString += "HI=" + cwsFormat.heightToString(surveySettings._ts_hi);
        }

        if (antennaButtonValue != null)
        	antennaButtonValue.setText(antennaString);

        if (antennaButtonValue != null)
        {
        	antennaButtonValue.setCompoundDrawablesWithIntrinsicBounds(
        			surveySettings.getAntennaHeightType(false) == AntennaHeightType.SLANT ? R.drawable.antenna_height_slant : R.drawable.antenna_height_vertical  , 
        			0, 0, 0 );
        
        	antennaButtonValue.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v)
    			{ 
                	SurveySettings surveySettings = SurveySettings.getInstance();
    				// Remember the current antenna settings before editing them
    				String antennaID = surveySettings.getAntennaID(false);
    				double antennaHeight = surveySettings.getAntennaHeight(false);
    				AntennaHeightType antennaHeightType = surveySettings.getAntennaHeightType(false);
    				double antennaVerticalOffset = surveySettings.getAntenaVerticalHeightOffset(false);

    				// These fields are the only link between this tap and onActivityResult, which
    				// compares them with the settings once the editor returns.
    				_antennaId = antennaID;
    				_antennaHeight = antennaHeight;
    				_antennaHeightType = antennaHeightType;
    				_antennaVerticalOffset = antennaVerticalOffset;
    				
    				showAntennaSettings();
    			}
    		});
        }
        
        TextView textViewN1 = (TextView)findViewById(R.id.textN1);
        TextView textViewE1 = (TextView)findViewById(R.id.textE1);
        TextView textViewH1 = (TextView)findViewById(R.id.textH1);
        
        Coordinate c = null;
        
        if (epoch != null)
        {
        	// The result coordinate is converted in place to the grid of the current coordinate
        	// system. If conversion fails, the N, E and H fields and the base distance stay blank.
        	c = epoch.getCoordinate();        
	        if (!cwsFormat.toCWSGrid(c))
	        	c = null;
        }
        
        String[] largs;
        
        if (c != null)
        	largs = cwsFormat.coordinateToStrings(c);
        else
        	largs = null;
        

        // N, E and H are filled only when the formatter returns at least three strings; otherwise
        // all three are cleared.
        textViewN1.setText((largs != null && largs.length >= 3) ? largs[0] : "");
        textViewE1.setText((largs != null && largs.length >= 3) ? largs[1] : "");
        textViewH1.setText((largs != null && largs.length >= 3) ? largs[2] : "");
        
        String baseName = "";
        
        Coordinate cbase = null;
        
        // For GNSS, the reference is the RTK base position, used only when the base reports
        // hasPosition and named as name(baseid). For a total station, it is the station position
        // stored in SurveySettings, named after the occupied point from StartStationSettings, or
        // left unnamed if none is set.
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
        {
        	RoverRTKBaseParameters baseRTK = surveyModel._base;
        
	        if (baseRTK != null && baseRTK.hasPosition)
	        {
	        	cbase = Coordinate.WGS84Coordinate(baseRTK.latitude, baseRTK.longitude, baseRTK.altitude);
	        	baseName = surveyModel._base != null ? (surveyModel._base.name + "(" + surveyModel._base.baseid + ")") : "";
	        }
        }
        else
        {
        	cbase = surveySettings._ts_station_position_cws;
        	SelectedPoint stationPoint = StartStationSettings.getInstance()._oc;
        	
        	if (stationPoint != null)
        		baseName = stationPoint.name;
        	else
        		baseName = "";
        }
        
        TextView baseTitle = (TextView)findViewById(R.id.textBase);
        TextView baseDistanceTitle = (TextView)findViewById(R.id.textBaseDistance);
        
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
        {
	        baseTitle.setText(R.string.text_base);
	        baseDistanceTitle.setText(R.string.text_base_distance);
        }
        else
        {
        	baseTitle.setText(__("From Station"));
	        baseDistanceTitle.setText(__("Distance"));
        }

        TextView baseValue = (TextView)findViewById(R.id.textBaseValue);
        TextView baseDistanceValue = (TextView)findViewById(R.id.textBaseDistanceValue);
        

        if (cbase != null && c != null)	        	
        {
        	baseValue.setText(baseName);

            String distance = "";
            
	    	// Both points must convert to grid. The distance is horizontal only, sqrt(dN² + dE²),
	    	// so dN 3 and dE 4 give 5. If either conversion fails, the name is shown but the
	    	// distance stays empty.
	    	if (cwsFormat.toCWSGrid(c) && cwsFormat.toCWSGrid(cbase))
	    	{
	    		double b1Lat = c.n();
	    		double b1Lng = c.e();
	    		double b2Lat = cbase.n();
	    		double b2Lng = cbase.e();
	    		
	    		double deltaNorth = b1Lat - b2Lat;
	    		double deltaEast = b1Lng - b2Lng;
	
	    		double dist = Math.sqrt(deltaNorth * deltaNorth + deltaEast * deltaEast);
	    		
	    		distance = cwsFormat.heightToStringWithUnits(dist);
    		}
	    	baseDistanceValue.setText(distance);
        }
        else
        {
        	baseValue.setText("");
        	baseDistanceValue.setText("");
        }
        

        // Apply button
        Button buttonApply = (Button)findViewById(R.id.buttonApply);
        buttonApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	SurveySettings surveySettings = SurveySettings.getInstance();
            	
            	// The edited description and code are written back to SurveySettings only for
            	// visible rows, so hidden fields keep their earlier values.
            	if (surveySettings._showDescriptionView)
            	{
	            	EditText editView = (EditText)findViewById(R.id.editDescriptionValue);
	            	String text = editView.getText().toString();
	
	            	surveySettings._pointDescription = text;
            	}
            	
            	if (surveySettings._showCodeView)
            	{
	            	EditText editView = (EditText)findViewById(R.id.editCodeValue);
	            	String text = editView.getText().toString();
	           	
	            	surveySettings._pointCode = text;
            	}
            	
                Intent intent = new Intent();
                
                intent.putExtra("PointName", surveySettings._pointName);
                intent.putExtra("PointType", "survey");
                intent.putExtra("IsNewPoint", true);
                
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        

        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {  
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });   

        Button buttonResurvey = (Button)findViewById(R.id.buttonResurvey);
        buttonResurvey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {  
                Intent intent = new Intent();
                // Result code 1 equals Activity.RESULT_FIRST_USER, distinct from RESULT_OK (-1)
                // and RESULT_CANCELED (0), so the caller can tell a resurvey request apart.
                setResult(1, intent);	// Resurvey
                finish();
            }
        });       
        
        

        // Hide keyboard
        hideSoftKeyboard();
        
        // Keeps the soft keyboard hidden when the window gains focus, in addition to hiding any
        // keyboard already shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
       
    }
}
