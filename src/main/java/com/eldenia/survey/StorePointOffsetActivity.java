/*
 * Lets the user take static GNSS readings of two temporary points, P1 and P2, then derive and
 * store a new point from them by one of several offset methods. State is shared through the
 * SurveySettings and SurveyModel singletons. A read button sets _storeSurveyType to OFFSET_P1 or
 * OFFSET_P2 before starting a survey, and the status listener reads that value when the survey
 * stops to decide where the coordinate goes. A one-second Timer posts messages to a Handler that
 * refreshes the live averaging text. Apply runs storeOffset, which saves the form, computes the
 * offset with StakeoutMath, and stores the point plus a CoGo record. onPause calls closeActivity,
 * which tears all of this down, and onResume rebuilds it.
 */
package com.eldenia.survey;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.CoGoData;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.gui.LayerHandler;
import com.eldenia.survey.SurveyModel.EStorePointResult;
import com.eldenia.survey.SurveySettings.AntennaHeightType;
import com.eldenia.survey.SurveySettings.StoreSurvveyResult;
import com.eldenia.survey.SurveySettings.SurveyButton;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class StorePointOffsetActivity extends JavadActivity {
	public Object _powerInfoMutex = "";
	/**
	 * Cleared in onResume and set by initControls; while false, each timer tick also posts message
	 * 2 so initControls runs once after resuming.
	 */
	public boolean _isControlsUpdated = false;
	public String _chargingMode = "";
	public int _isPowerOutput = -1;
	public int _isLowPower = -1;

    /**
     * A new LayerHandler is created on every resume.
     */
    public LayerHandler _layerHandler;
    /**
     * Registered with SurveyModel in onResume and detached in closeActivity.
     */
    public SurveyStatusChangeListener _surveyStatusListener;

    public Timer _timer;
    public Handler _update_table_handler;
    /**
     * Checked by the TimerTask on every tick; once closeActivity sets it, a tick that still runs
     * posts nothing and cancels its own task.
     */
    public boolean _timer_canceled;

    /**
     * Static and cleared in closeActivity, so it must be set again through
     * setShowSurveySettingsInterface before the settings button can do anything.
     */
    static public ShowSurveySettingsInterface _showSurveySettingsInterface;

	/**
	 * Description built by computeOffset; storeOffset uses it as the point description and as the
	 * CoGo record text.
	 */
	public String _offsetStr;
    /**
     * Task name set by computeOffset, such as "OffLine", and passed to the CoGo record.
     */
    public String _offsetTask;

    static public void setShowSurveySettingsInterface(ShowSurveySettingsInterface showSurveySettingsInterface) {
        _showSurveySettingsInterface = showSurveySettingsInterface;
    }


    /**
     * True only above API 22, the level from which Android asks for dangerous permissions at run
     * time.
     */
    public boolean canMakeSmores()
    {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_store_point_offset);
    }

	@Override
	public void onPause() {
		super.onPause();
        // Runs on every pause, so the listeners and timer exist only while the activity is in the
        // foreground; onResume builds them again.
        closeActivity();
	}

	/**
	 * Runs from the timer through message 1 and once at the end of onResume. It writes only while
	 * a survey is running, so the final coordinate written by updateP1 or updateP2 stays in place
	 * afterwards.
	 */
	public void updateTable() {
		SurveySettings sv = SurveySettings.getInstance();
        SurveyModel sm = SurveyModel.getInstance();
		SurveyModel.ESurveyMode  status = sm.getSurveyStatus();
		 if (status == SurveyModel.ESurveyMode.ESM_STARTED) {
			 String s = getSurveyString();
			 // The target view follows the read button that started the survey; with SURVEY
			 // nothing is written.
			 if (sv._storeSurveyType == StoreSurvveyResult.OFFSET_P1) {
				 TextView tv = ((TextView) findViewById(R.id.textPoint1Details));
				 tv.setText(s);
			 } else   if (sv._storeSurveyType == StoreSurvveyResult.OFFSET_P2) {
				 TextView tv = ((TextView) findViewById(R.id.textPoint2Details));
				 tv.setText(s);
			 }
		 }
	}

	public void initControls() {
		_isControlsUpdated = true;
		ReceiverModel rum = ReceiverModel.getInstance();
	}

    @Override
    public void closeActivity() {
        SurveyModel sm = SurveyModel.getInstance();
        // The listener is detached before the survey is stopped, so SurveyStoppedOK in this
        // activity no longer saves an interrupted reading into _offset_p1 or _offset_p2.
        sm.setSurveyStatusChangeListener(null);
        if (sm.isSurveyingThreadRun())
            sm.stopSurvey();

        _timer_canceled = true;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

        _update_table_handler = null;

        StatusBarUpdater.getInstance().disconnectFromActivity();

        SurveySettings sv = SurveySettings.getInstance();

        // Resets the shared settings so other survey screens start in normal point mode.
        sv._storeSurveyType = StoreSurvveyResult.SURVEY;
        sv._surveyButton = SurveyButton.POINT;
        sv._isControlPoint=false;

        _showSurveySettingsInterface = null;
    }

	@Override
	public void onResume() {
		super.onResume();

		// Lets the first timer tick run initControls again.
		_isControlsUpdated = false;
		StatusBarUpdater.getInstance().connectToActivity(this, null);

		SurveySettings sv = SurveySettings.getInstance();

		{
			Spinner spinner = (Spinner) findViewById(R.id.spinnerMethod);
			spinner.setSelection(sv._offset_type);
			AdapterView.OnItemSelectedListener ocl = new AdapterView.OnItemSelectedListener() {

		        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		        	SurveySettings sv = SurveySettings.getInstance();
		        	// _offset_type is 1-based: spinner positions 0 to 4 map to types 1 to 5, which
		        	// updateControlsDependsOnMethod and computeOffset switch on. For example,
		        	// position 2 gives type 3, intersection.
		        	sv._offset_type = position + 1;
		        	updateControlsDependsOnMethod();
		        }

		        public void onNothingSelected(AdapterView<?> parent) {
		        }
		    };

			spinner.setOnItemSelectedListener(ocl);
		}

		// Called directly so the labels match the stored type before any selection event arrives.
		updateControlsDependsOnMethod();

		{
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			EditText editText = (EditText) findViewById(R.id.editHorizontalOffset);
		    // Distance and vertical offset are formatted as heights and the azimuth as an angle,
		    // in the current display units.
		    editText.setText(caf.heightToString(sv._offset_distance1));
		    editText = (EditText) findViewById(R.id.editOffsetAzimuth);
		    editText.setText(caf.angleToString(sv._offset_angle));
		    editText = (EditText) findViewById(R.id.editVerticalOffset);
		    editText.setText(caf.heightToString(sv._offset_vertical_offset));
		}

		((CheckBox) findViewById(R.id.checkControlPoint)).setChecked(SurveySettings.getInstance()._isControlPoint);
		_layerHandler = new LayerHandler(this);
		_layerHandler.onResume();
		SurveyModel sm = SurveyModel.getInstance();
        sm.setSurveyStatusChangeListener(_surveyStatusListener = new SurveyStatusChangeListener() {
			@Override
			public void SurveyNameUpdated() {
			}

			@Override
			public void SurveyStartingError(int error_code) {
			}

			@Override
			public void SurveyStarting() {
			}

			@Override
			public void SurveyStartedOK() {
			}

			@Override
			public void SurveyStopping() {
			}

			@Override
			public void SurveyStoppingError(int error_code) {
			}

			@Override
			public void SurveyStoppedOK() {
				SurveySettings sv = SurveySettings.getInstance();
				GPSEpoch gpsEpoch = SurveyModel.getInstance().getResultGpsEpoch();
				// If the result epoch has no coordinate, nothing is saved, but the detail text
				// below is still refreshed from the earlier stored value.
				Coordinate coord = gpsEpoch.getCoordinate();
				if (coord != null) {
					ConvertAndFormat caf = ConvertAndFormat.getInstance();
					// Converts two clones, one to CWS and one to WGS84. A point is kept only if
					// both conversions succeed, and it keeps the system of the source: the WGS84
					// copy if the source csid is WGS84, otherwise the CWS copy.
					Coordinate coordCWS = coord.clone();
					boolean ok_cws = caf.toCWS(coordCWS);
					Coordinate coordWGS84 = coord.clone();
					boolean ok_wgs84 = caf.toWGS84(coordWGS84);
					boolean ok = ok_cws ? ok_wgs84 : false;
					if (ok){
						if (sv._storeSurveyType == StoreSurvveyResult.OFFSET_P1)
							sv._offset_p1 = coord.csid.equals(CSGUID.WGS84GUID()) ? coordWGS84 : coordCWS;
						else if (sv._storeSurveyType == StoreSurvveyResult.OFFSET_P2)
							sv._offset_p2 = coord.csid.equals(CSGUID.WGS84GUID()) ? coordWGS84 : coordCWS;
					}
				}
				// Shows the new P1 or P2 coordinate in place of the live averaging text.
				switch (sv._storeSurveyType) {
				case OFFSET_P1:
					updateP1();
					break;
				case OFFSET_P2:
					updateP2();
					break;
				}
			}
		});

		Button button = (Button) findViewById(R.id.buttonReadPoint1);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyModel sm = SurveyModel.getInstance();
				SurveySettings sv = SurveySettings.getInstance();
				Button bt = (Button)findViewById(R.id.buttonReadPoint1);
		        // Acts as a toggle. A press while a survey runs stops it and restores the label.
		        // Otherwise the form is saved, P1 is marked as the target, and a static survey
		        // starts.
		        if (sm.isSurveyingThreadRun()) {
					sm.stopSurvey();
		        	bt.setText(R.string.text_read_point1);
		        }
		        else {
					// Saves first so the point name and rod height typed in the form apply to this
					// reading.
					saveSettings();
					// Must be set before the survey starts, because updateTable and
					// SurveyStoppedOK read it to pick P1.
					sv._storeSurveyType = StoreSurvveyResult.OFFSET_P1;
					bt.setText(R.string.text_read_point1_stop);
		        	sm.doStartPointOrTrajectory(SurveyType.STATIC);
		        }
			}
		});

		button = (Button) findViewById(R.id.buttonReadPoint2);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyModel sm = SurveyModel.getInstance();
				SurveySettings sv = SurveySettings.getInstance();
				Button bt = (Button)findViewById(R.id.buttonReadPoint2);
		        if (sm.isSurveyingThreadRun()) {
					sm.stopSurvey();
		        	bt.setText(R.string.text_read_point2);
		        }
		        else {
					// Same sequence as for P1, with P2 as the target.
					saveSettings();
					sv._storeSurveyType = StoreSurvveyResult.OFFSET_P2;
					bt.setText(R.string.text_read_point2_stop);
		        	sm.doStartPointOrTrajectory(SurveyType.STATIC);
		        }
			}
		});

		EditText editText = (EditText) findViewById(R.id.editPointID);
		editText.setText(sv._pointName);
		editText = (EditText) findViewById(R.id.editDescription);
		editText.setText(sv._pointDescription);
		editText = (EditText) findViewById(R.id.editRodHeight);
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// The rod height is shown with units, taken from the antenna height in settings.
		editText.setText(caf.heightToStringWithUnits(sv.getAntennaHeight(false)));

		button = (Button) findViewById(R.id.buttonCamera);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                checkCameraPermissionsToTakePhoto();
			}
		});

		button = (Button) findViewById(R.id.buttonSettiings);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Null check needed because the static interface is cleared in closeActivity.
                if (_showSurveySettingsInterface != null)
                    _showSurveySettingsInterface.showSurveySettings();
			}
		});

		button = (Button) findViewById(R.id.buttonStatus);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(StorePointOffsetActivity.this,
						SatellitesActivity.class);
				startActivity(intent);
			}
		});

		button = (Button) findViewById(R.id.buttonApply);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyModel sm = SurveyModel.getInstance();
				SurveySettings sv = SurveySettings.getInstance();
				// Leaves offset-reading mode before storing, so neither updateTable nor the status
				// listener treats the stored point as P1 or P2.
				sv._storeSurveyType = StoreSurvveyResult.SURVEY;
				Button bt = (Button)findViewById(R.id.buttonApply);
		        storeOffset();
			}
		});

		_powerInfoMutex = new String("");
		// Created in onResume on the UI thread, so both updateTable and initControls run there.
		// Message 1 refreshes the text and message 2 initializes the controls.
		_update_table_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					updateTable();
		        if (msg.what == 2)
					initControls();
			}
		};

		_timer_canceled = false;

		// Runs on the Timer's own thread, so it never touches views and only posts messages to the
		// handler.
		class Schedule extends TimerTask {
			public void run() {
				if (!_timer_canceled) {
					if (!_isControlsUpdated) {
						if (_update_table_handler != null) {
							Message message = Message.obtain(_update_table_handler, 2);
							if (message != null)
								message.sendToTarget();
						}
					}

					if (_update_table_handler != null) {
						Message message = Message.obtain(_update_table_handler, 1);
						if (message != null)
							message.sendToTarget();
					}

				} else
		            cancel();
			}
		}

		_timer = new Timer();

		Schedule schedule = new Schedule();
		// First run at once, then every 1000 ms.
		_timer.schedule(schedule, 0, 1000);

		updateTable();
	}

	/**
	 * Builds the live status text: a header with reading counts, then three lines, each with one
	 * averaged coordinate padded to 31 characters followed by the solution type, HRMS or VRMS.
	 * Before any averaged position exists the names and values stay empty, and if _result_position
	 * is null the result is "".
	 */
	public String getSurveyString() {
		String s = "";
		String ss = "";
		String sz = "";
		String r1 = "", r2 = "";

		String coordStrings[] = {"", "", ""};
		String coordNames[] = {"", "", ""};
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		ReceiverModel rm = ReceiverModel.getInstance();
		SurveyModel sm = SurveyModel.getInstance();
		EpochAverager ea = sm._result_position;
		GPSEpoch resEpoch = null;
		if (ea != null)
			resEpoch = ea.getResultPosition();
		GPSEpoch epoch = rm.getEpoch();
		Coordinate coordWGS84Clone;
		if (resEpoch != null)
			if ((coordWGS84Clone = resEpoch.getCoordinateClone()) != null) {
		        // The clone is converted to CWS, so the epoch itself is left unchanged.
		        caf.toCWS(coordWGS84Clone);
				coordStrings = caf.coordinateToStrings(coordWGS84Clone);
				coordNames = caf.getLongCoordinateNamesForCS(coordWGS84Clone.csid);
				ss = GPSEpoch.solutionTypeToString(resEpoch.solution_type);
				r1 = caf.heightToString(resEpoch.rms_h);
				r2 = caf.heightToString(resEpoch.rms_v);
				double resRmsPos = Math.sqrt(epoch.hdop * epoch.hdop + epoch.vdop * epoch.vdop + epoch.tdop * epoch.tdop);
				sz = String.format("%.3f", resRmsPos);
			}
		if (sm._result_position != null) {
			// With 4 readings already averaged, the header reads "Taking Reading #5 of" followed
			// by the total epoch count.
			int already = sm._result_position.size();
			s = "Taking Reading #" + (already + 1) + " of " +
					sm._total_epoch_count + " \t " + sm._accepted_epoch_count
					+ " Valid \t " + sm._rejected_epoch_count + " Invalid" + "\n";
			for (int i = 0; i < 3; ++i) {
				s += len("Average " + coordNames[i] + ": " + coordStrings[i] + "\t\t", 31);
				switch(i) {
				case 0:
					s += "Solution:" + ss;
					break;
				case 1:
					s += "    HRMS:" + r1;
					break;
				case 2:
					s += "    VRMS:" + r2;
					break;
				}
				// The last line gets no trailing newline.
				if (i != 2) {
					s += "\n";
				}
			}
		}
		return s;
	}

	/**
	 * Pads on the right with spaces up to l characters; len("ab", 4) gives "ab  ". Strings already
	 * l or longer come back unchanged, not cut.
	 */
	public String len(String s, int l) {
		String r = s;
		while (r.length() < l)
			r += " ";
		return r;
	}

    /**
     * Passes a clone because coordinateToString converts its argument in place.
     */
    public void updateP1() {
        SurveySettings sv = SurveySettings.getInstance();
        Coordinate coord = sv._offset_p1;
        String s = "";
        if (coord != null)
            s = coordinateToString((Coordinate) coord.clone());
        ((TextView) findViewById(R.id.textPoint1Details)).setText(s);
    }

    /**
     * Converts the given coordinate to CWS in place, so callers pass a clone. Then it builds three
     * lines of name and value, each padded to 31 characters.
     */
    public String coordinateToString(Coordinate coordination) {
        String[] coordStrings = {"", "", ""};
        String[] coordNames = {"", "", ""};
        String s = "";
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        caf.toCWS(coordination);
        coordStrings = caf.coordinateToStrings(coordination);
        coordNames = caf.getLongCoordinateNamesForCS(coordination.csid);
        for (int i = 0; i < 3; ++i) {
            s += len(coordNames[i] + ": " + coordStrings[i] + "\t\t", 31);
            if (i != 2)
                s += "\n";
        }

        return s;
    }

    public void updateP2() {
		SurveySettings sv = SurveySettings.getInstance();
		Coordinate coord = sv._offset_p2;
		String s = "";
		if (coord != null)
            s = coordinateToString((Coordinate) coord.clone());

		((TextView) findViewById(R.id.textPoint2Details)).setText(s);
	}

    /**
     * If distance 1 is empty, both stored distances are left as they were. Otherwise both are
     * parsed as heights, distance 2 even when its field is empty.
     */
    public void saveDistanceValues() {
        EditText editText1 = (EditText) findViewById(R.id.editDistance1);
        EditText editText2 = (EditText) findViewById(R.id.editDistance2);
        Spinner spinner1 = (Spinner) findViewById(R.id.spinnerLeftRight);
        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        String str_dist1 = editText1.getText().toString();
        String str_dist2 = "";
        if (editText2 != null)
            str_dist2 = editText2.getText().toString();

        if (str_dist1.length() == 0) {
            return;
        }

        SurveySettings sv = SurveySettings.getInstance();

        sv._offset_distance1 = caf.stringToHeight(str_dist1);
        sv._offset_distance2 = caf.stringToHeight(str_dist2);
    }

	/**
	 * Maps spinner positions 0 to 4 to the matching offset button, falling back to OFF_LINE for
	 * any other position. It then stores the point name, description, rod height and control-point
	 * flag. It always returns an empty string, which storeOffset treats as success.
	 */
	public String saveSettings() {
		boolean offset = false;
		  SurveySettings sv = SurveySettings.getInstance();
		  Spinner spinner = (Spinner) findViewById(R.id.spinnerMethod);
		  sv._offset_type = spinner.getSelectedItemPosition() + 1;
		  if (spinner.getSelectedItemPosition() == 0)
		        sv._surveyButton = SurveyButton.OFFSET_OFF_LINE;
		    else if (spinner.getSelectedItemPosition() == 1)
		        sv._surveyButton = SurveyButton.OFFSET_ALONG_LINE;
		    else if (spinner.getSelectedItemPosition() == 2)
		        sv._surveyButton = SurveyButton.OFFSET_INTERSECTION;
		    else if (spinner.getSelectedItemPosition() == 3)
		        sv._surveyButton = SurveyButton.OFFSET_TRAVERSE;
		    else if (spinner.getSelectedItemPosition() == 4)
		        sv._surveyButton = SurveyButton.OFFSET_PERPENDICULAR;
		    else
		        sv._surveyButton = SurveyButton.OFFSET_OFF_LINE;

		// Point ID
		JobDB db = JobDB.getInstance();
		EditText editText = (EditText) findViewById(R.id.editPointID);
		String s = editText.getText().toString();

		// A total-station device uses a different JobDB generator for the next point name.
		boolean rangePoint = ReceiverModel.getSurveyingDevice() == SurveyingDevice.TS;

		if (!rangePoint)
			sv._pointName = db.generateNextPointName(s);
		else
			sv._pointName = db.generateNextTSPointNameForAdd(s);
		// Description
		editText = (EditText) findViewById(R.id.editDescription);
		s = editText.getText().toString();
		sv.checkAndAddDescription(s);
		editText = (EditText) findViewById(R.id.editRodHeight);
		s = editText.getText().toString();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// The rod height is applied as a vertical antenna height with a zero value and the offset
		// flag off.
		double rod_height = caf.stringToHeight(s);
		sv.setAntenna(false, sv.getAntennaID(false), rod_height,
					    AntennaHeightType.VERTICAL, 0, offset);

		sv._isControlPoint = ((CheckBox) findViewById(R.id.checkControlPoint)).isChecked();
		return "";
	}

   /**
    * Asks for the camera with request code 103 when needed; in that case no photo is taken here.
    * Otherwise the photo screen opens at once.
    */
   public void checkCameraPermissionsToTakePhoto() {
        if (canMakeSmores() && !hasPermission(Manifest.permission.CAMERA))
        {
            String perm = Manifest.permission.CAMERA;
            requestPermissions(new String[] {perm}, 103);
        }
        else
            showTakePhotoActivity();
    }
    public void showTakePhotoActivity() {
        File image = null;
        try {
            // The image file is named from the current point name. An IOException leaves image
            // null, which clears the pending photo file instead of opening the camera.
            image = FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
        } catch (IOException e) {
        }

        if (image != null)
            TakePhoto.takePhoto(this, image);
        else
            TakePhoto.clearPhotoFile();
    }

    /**
     * Always true below API 23, where permissions are granted at install time.
     */
    public boolean hasPermission(String perm) {
        return !canMakeSmores() || (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The angle-distance panel is always hidden and the intersection panel always shown. Types 2
     * (along line) and 5 (perpendicular) take one distance, so the second field is hidden for
     * them. For type 4 the second field holds an angle.
     */
    public void updateControlsDependsOnMethod() {
		View panelAngleDistance = findViewById(R.id.layoutAngleDistance);
		View panelIntersection = findViewById(R.id.layoutIntersection);
		SurveySettings sv = SurveySettings.getInstance();
		panelAngleDistance.setVisibility(View.GONE);
		panelIntersection.setVisibility(View.VISIBLE);
		TextView txt1 = (TextView) findViewById(R.id.textDistance1);
		TextView txt2 = (TextView) findViewById(R.id.textDistance2);
		EditText edt2 = (EditText) findViewById(R.id.editDistance2);
		edt2.setVisibility(sv._offset_type == 2 || sv._offset_type == 5 ? View.GONE : View.VISIBLE);
        switch (sv._offset_type) {
        case 1:
        	txt1.setText(__("Along"));
        	txt2.setText(__("Across"));
        	break;
        case 2:
        	txt1.setText(__("Distance"));
        	txt2.setText(__(""));
        	break;
        case 3:
        	txt1.setText(__("Distance 1"));
        	txt2.setText(__("Distance 2"));
        	break;
        case 4:
        	txt1.setText(__("Distance"));
        	txt2.setText(__("Angle"));
        	break;
        case 5:
        	txt1.setText(__("Distance"));
        	txt2.setText("");
        	break;
        }

	}

    /**
     * Returns null on success or a message to show on failure. P1 and P2 must already be surveyed.
     * On success the result is placed in SurveyModel and _offsetStr and _offsetTask are filled.
     */
    public String computeOffset() {
        SurveySettings sv = SurveySettings.getInstance();
        if (sv._offset_p1 == null)
            return __("Temporary point P1 is not surveyed yet!");
        if (sv._offset_p2 == null)
            return __("Temporary point P2 is not surveyed yet!");

        EditText editText1 = (EditText) findViewById(R.id.editDistance1);
        EditText editText2 = (EditText) findViewById(R.id.editDistance2);
        Spinner spinner1 = (Spinner) findViewById(R.id.spinnerLeftRight);
        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        String str_dist1 = editText1.getText().toString();
        String str_dist2 = "";
        if (editText2 != null)
            str_dist2 = editText2.getText().toString();

        // Type 6, averaging, needs no distance; any other type requires distance 1.
        if (sv._offset_type != 6 && str_dist1.length() == 0) {
            return __("Distance1 is empty!");
        }

        // Parsed even when empty, which happens only for type 6.
        sv._offset_distance1 = caf.stringToHeight(str_dist1);
        // Distance 2 is read only for types 1, 3 and 4: as an angle for type 4 and as a height for
        // the others. Types 2, 5 and 6 keep the stored value.
        if (sv._offset_type == 1 || sv._offset_type == 3 || sv._offset_type == 4) {
            if (str_dist2.length() == 0) {
                return sv._offset_type == 4 ? __("Angle is empty!") : __("Distance2 is empty!");
            }
            sv._offset_distance2 = sv._offset_type == 4 ?
                    caf.stringToAngle(str_dist2) : caf.stringToHeight(str_dist2);
        }
        // Position 1 of the left/right spinner means right; a missing spinner means left.
        sv._offset_right = spinner1 != null && spinner1.getSelectedItemPosition() == 1;

        boolean can_compute = false;

        if (sv._offset_p1 != null && sv._offset_p2 != null) {
            String description = "";
            String task_name = "";
            Coordinate resultCoord = new Coordinate();

            // wgsCoord keeps P1's original csid, which later chooses the output system.
            Coordinate wgsCoord = sv._offset_p1.clone();
            Coordinate cwsCoord = sv._offset_p1.clone();
            Coordinate p1 = sv._offset_p1.clone();
            Coordinate p2 = sv._offset_p2.clone();
            if (sv._offset_p1 != null && sv._offset_p2 != null) {
                // Both points are converted to the CWS grid before StakeoutMath runs; if either
                // conversion fails, the method returns "Can't convert coordinate!".
                if (caf.toCWSGrid(p1) && caf.toCWSGrid(p2)) {
                    String[] p1Strs = caf.coordinateToStrings(p1);
                    String[] p2Strs = caf.coordinateToStrings(p2);
                    switch (sv._offset_type) {
                        case 1:

                            // The across distance is signed: right is positive and left negative.
                            // For example, along 10 with across 2 to the left calls OffsetTask
                            // with 10 and -2.
                            can_compute = StakeoutMath.OffsetTask(p1, p2, sv._offset_distance1,
                                    sv._offset_right ? sv._offset_distance2 : -sv._offset_distance2, resultCoord);
                            description = String.format("Offset OffLine from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s)" +
                                            " Distance1=%7$s Distance2=%8$s",
                                    p1Strs[0], p1Strs[1], p1Strs[2],
                                    p2Strs[0], p2Strs[1], p2Strs[2],
                                    caf.heightToStringWithUnits(sv._offset_distance1),
                                    caf.heightToStringWithUnits(sv._offset_right ? sv._offset_distance2 : -sv._offset_distance2)
                                    );
                            task_name = "OffLine";
                            break;
                        case 2:
                            // Along the line, this is TraverseTask with angle 0 and distance 1.
                            // The right flag is passed through, and the description reports it as
                            // measured from P2 rather than from P1.
                            can_compute = StakeoutMath.TraverseTask(p1, p2, 0, sv._offset_distance1, 0,
                                    sv._offset_right, resultCoord);
                            description = String.format("Offset AlongLine from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s)" +
                                            " Distance1=%7$s %8$s",
                                    p1Strs[0], p1Strs[1], p1Strs[2],
                                    p2Strs[0], p2Strs[1], p2Strs[2],
                                    caf.heightToStringWithUnits(sv._offset_distance1),
                                    sv._offset_right ? "from P2" : "from P1");
                            task_name = "AlongLine";
                            break;
                        case 3:
                            can_compute = StakeoutMath.IntersectionOffsetTask(p1, p2, sv._offset_distance1,
                                    sv._offset_distance2, sv._offset_right, resultCoord);
                            description = String.format("Offset Intersection from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s)" +
                                            " Distance1=%7$s Distance2=%8$s",
                                    p1Strs[0], p1Strs[1], p1Strs[2],
                                    p2Strs[0], p2Strs[1], p2Strs[2],
                                    caf.heightToStringWithUnits(sv._offset_distance1),
                                    caf.heightToStringWithUnits(sv._offset_distance2));
                            task_name = "Intersection";
                            break;
                        case 4:
                            // The angle is kept in degrees and converted to radians here; 90
                            // becomes π/2.
                            can_compute = StakeoutMath.TraverseTask(p1, p2, DEG2RAD.Deg2Rad(sv._offset_distance2),
                                    sv._offset_distance1, 0, true, resultCoord);
                            description = String.format("Offset Traverse from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s)" +
                                            " Distance1=%7$s Distance2=%8$s",
                                    p1Strs[0], p1Strs[1], p1Strs[2],
                                    p2Strs[0], p2Strs[1], p2Strs[2],
                                    caf.heightToStringWithUnits(sv._offset_distance1),
                                    caf.heightToStringWithUnits(sv._offset_distance2));
                            task_name = "Traverse";
                            break;
                        case 5:
                            // Perpendicular is a traverse turned π/2 for right or 3π/2 for left.
                            can_compute = StakeoutMath.TraverseTask(p1, p2, sv._offset_right ? Math.PI / 2 : 3 * Math.PI / 2,
                                    sv._offset_distance1, 0, true, resultCoord);
                            description = String.format("Offset Perpendicular from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s)" +
                                            " Distance1=%7$s %8$s",
                                    p1Strs[0], p1Strs[1], p1Strs[2],
                                    p2Strs[0], p2Strs[1], p2Strs[2],
                                    caf.heightToStringWithUnits(sv._offset_distance1),
                                    sv._offset_right ? "Right" : "Left");
                            task_name = "Perpendicular";
                            break;
                        case 6:
                            can_compute = StakeoutMath.AverageTask(p1, p2, resultCoord);
                            description = String.format("Offset Average (%1$s,%2$s,%3$s) and (%4$s,%5$s,%6$s)",
                                    p1Strs[0], p1Strs[1], p1Strs[2],
                                    p2Strs[0], p2Strs[1], p2Strs[2]);
                            task_name = "Perpendicular";
                            break;
                    }
                    // can_compute also stays false for a type outside 1 to 6, because no case
                    // matches.
                    if (!can_compute) {
                        return __("Can't compute coordinates!");
                    }
                    SurveyModel sm = SurveyModel.getInstance();
                    // The result goes back to P1's original system: WGS84 if P1 was WGS84,
                    // otherwise CWS.
                    if (wgsCoord.csid != null && wgsCoord.csid.equals(CSGUID.WGS84GUID())) {
                        if (!caf.toWGS84(resultCoord)) {
                            return __("Can't convert coordinates to WGS84!");
                        }
                    } else {
                        if (!caf.toCWS(resultCoord)) {
                            return __("Can't convert coordinates to CWS!");
                        }
                    }
                    // stopPointSurveying in storeOffset stores this position.
                    sm.setOffsetResultPosition(resultCoord);
                    _offsetStr = description;
                    _offsetTask = task_name;
                } else
                    return __("Can't convert coordinate!");
            } else
                return __("No coordinate!");
        }

        return null;
    }

    /**
     * Runs saveSettings, then computeOffset, and shows any message and returns false on failure.
     * Then stopPointSurveying(true) writes the point. Returns true only when the store result is
     * OK.
     */
    public boolean storeOffset() {
        String s = saveSettings();
        if (s != null && s.length() > 0) {
            showToastLong(s);
            return false;
        }
        s = computeOffset();
        if (s != null && s.length() > 0) {
            showToastLong(s);
            return false;
        }
        SurveySettings sv = SurveySettings.getInstance();
        SurveyModel sm = SurveyModel.getInstance();
        // The point description is replaced by the offset description before storing.
        sv._pointDescription = _offsetStr;
        // Keeps the name used for this store for the toast and the catalog entry, because the ID
        // field is later refilled from sv._pointName.
        final String pointName = sv._pointName;
        sv._surveyType = SurveyType.STATIC;
        EStorePointResult result = sm.stopPointSurveying(true);
        boolean ok = result == EStorePointResult.OK;
        if (ok) {
            JobDB db = JobDB.getInstance();
            // The stored point is also linked in a CoGo record along with the task name and
            // description.
            SurveyPoint pointStored = (SurveyPoint) sm.getLastSurveyedObject();
            db.storeCoGo(new CoGoData(_offsetTask, pointStored, _offsetStr));

            boolean isconf = sv._isConfirmPointSurvey;
            sv._endTime = new Date(System.currentTimeMillis());
            // With confirmation on, the confirm screen opens with request code 22. Otherwise the
            // ID field is refilled for the next point and a toast names the stored one.
            if (isconf) {
                Intent intent = new Intent(StorePointOffsetActivity.this, ConfirmPointSurveyActivity.class);
                startActivityForResult(intent, 22);
            } else {
                EditText editText = (EditText) findViewById(R.id.editPointID);
                editText.setText(sv._pointName);
                showToastLong(String.format(__("Point %s has been created"),
                        pointName));
            }

            // A control point is also added to the catalog. Its coordinate is converted to WGS84,
            // then to the catalog's own CWS.
            if (sv._isControlPoint) {
                CatalogPoint catalogPoint = new CatalogPoint();
                catalogPoint.name = pointName;
                catalogPoint.setDescription(sv._pointDescription);
                catalogPoint.setCode(sv._pointCode);
                Coordinate stored_coord = pointStored.getCoordinateClone();
                ConvertAndFormat.getInstance().toWGS84(stored_coord);
                Catalogs.getInstance().getCatalogConvertAndFormat().toCWS(stored_coord);
                catalogPoint.setCoordinates(stored_coord);
                Catalogs.getInstance().addPoint(catalogPoint);
            }

            // Saved after storing so the typed distances are kept in settings.
            saveDistanceValues();

        } else {
            showToastLong(__("Can't store position"));
        }
        return ok;
	}

}
