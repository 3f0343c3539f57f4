/*
 * Drives the RTK survey screen for points, trajectories and offsets. onCreate wires the layout's
 * fields and buttons. onResume builds the rangefinder handler, the level, compass, hybrid-RTK,
 * multi-engine and height-filter widgets and their timers, and closeActivity tears them down with
 * speech recognition. Starting and stopping go through checkAndStartSurvey and checkAndStopSurvey
 * into the SurveyModel singleton, which answers through the SurveyStatusChangeListener callbacks
 * that lock or unlock the inputs and pass most events to an optional second listener. Point name,
 * description, code, offset points and offset parameters live in the SurveySettings singleton, the
 * state nearly every method reads or writes. Offset surveys measure P1 and P2 first, then
 * computeOffset derives the target and storeOffset saves it with a CoGo record.
 */
package com.eldenia.survey;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.CatalogPointsActivity3;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.compass.DrawCompass2;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.CogoAverage;
import com.eldenia.map.CogoCircles;
import com.eldenia.map.CogoOffset;
import com.eldenia.map.CogoTraverse;
import com.eldenia.map.MapComponent;
import com.eldenia.map.TouchableWrapper;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.photoaudio.image1.DrawOnBitmapActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.CoGoData;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.CodeValuesActivity;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.storage.gui.SurveyPointActivity;
import com.eldenia.storage.gui.SurveyPointsFromSurveyActivity;
import com.eldenia.storage.gui.TSPointActivity;
import com.eldenia.storage.gui.old.SurveyPointsActivity;
import com.eldenia.survey.SurveyModel.EStorePointResult;
import com.eldenia.survey.SurveyModel.ESurveyMode;
import com.eldenia.survey.SurveySettings.DuplicatePointStrategy;
import com.eldenia.survey.SurveySettings.StoreSurvveyResult;
import com.eldenia.survey.SurveySettings.SurveyButton;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FloatingActionButtonWithPercent;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Survey controller bound to the host JavadActivity given to the constructor, and also the
 * listener for rangefinder lengths, SurveyModel status changes and survey-type changes. Many view
 * lookups are null-checked so the same code can run against layouts that lack some views. The
 * name, description and code fields and their buttons are used directly in several methods, so
 * they must be present.
 */
public class SurveyingRTK extends BaseSurveyStakeoutFromActivity implements RangefinderListener, SurveyStatusChangeListener, OnSurveyTypeChangeListener {
	
	/**
	 * Static counter shared by all instances. eventSurvey reads it and then increments it to build
	 * names such as EVENT01, so it keeps growing for the life of the process.
	 */
	public static int _event_index = 1;
	/**
	 * Static one-shot flag telling the next onResume to keep the current point name and fields
	 * instead of reinitialising them. onRestoreInstanceState and the Cancel and Retry results of
	 * the confirmation screen set it, and onResume clears it after skipping the reset once.
	 */
	public static boolean isTheSamePoint;
	/**
	 * Event name sent to the receiver. eventSurvey fills it only while it is null or empty, so
	 * after the first event every later call on this instance sends the same name.
	 */
	public String _event_name;
	
	/**
	 * Survey type kept while the JMate screen is open; the result for request 357 passes it to
	 * checkAndStartSurveyPart2 to finish the start begun in checkAndStartSurvey.
	 */
	public SurveyType _surveyType = SurveyType.STATIC;

	/**
	 * UI-thread handler for the 200 ms level and compass poll. closeActivity nulls it, so a timer
	 * tick already firing finds no handler and posts nothing.
	 */
	public Handler _timerHandler;
	public Timer _timer;
	/**
	 * Milliseconds by which level and compass updates ran past their 200 ms slot, added up by the
	 * poll and reset to zero in onResume.
	 */
	public int _time;
	
	/**
	 * Handler, timer and overrun counter for the once-per-second multi-engine display refresh,
	 * which showV6OnResume2 creates only while that display exists.
	 */
	public Handler _timerHandlerV6;
	public Timer _timerV6;
	public int _timeV6;

	/**
	 * Handler and timer that repaint the hybrid RTK widget once per second, created in onResume
	 * only for point surveys with a positive hybrid RTK time.
	 */
	public Handler _timerHandlerHybridRTK;
	public Timer _timerHybridRTK;

	/**
	 * Handler and timer that call elapsedTimeFunction every 500 ms from onResume until
	 * closeActivity cancels them.
	 */
	public Handler _elapsedTimeHandler;
	public Timer _elapsedTimeTimer;
	
	/**
	 * Autocomplete adapters for the description and code fields, rebuilt from the settings lists
	 * whenever a new entry is added, so the suggestions include it.
	 */
	public ArrayAdapter _descriptionAdapter;
	public ArrayAdapter _codeAdapter;
	
	/**
	 * Receives formatted rangefinder lengths posted by arrivedNewData and writes them into the
	 * offset distance fields on the UI thread. It is null before onResume and after closeActivity,
	 * and readings arriving then are dropped.
	 */
	public Handler _rangefinderHandler;  

	/**
	 * Shared status bar helper, connected in onResume and disconnected and released in
	 * closeActivity.
	 */
	public StatusBarUpdater _status_bar_updater;
	/**
	 * Last level and compass sample drawn. The poll compares its time with the receiver's newest
	 * sample, so it redraws only on fresh data.
	 */
	public LevelQ _levelQ;
	public DrawHybridRTK _drawHybridRTK;
	public DrawHeightFilter _drawHeightFilter;

	/**
	 * Which distance field, 1 or 2, takes the next rangefinder reading when neither field has
	 * focus. Focusing a field sets it and each placed reading flips it. It starts at 0, so with no
	 * field ever focused the first reading only moves it to 1 and is not shown.
	 */
	public int distance_to_set = 0; //using with rangefinder


	/**
	 * Read from the SurveyByInterval intent extra on every resume; when true the store button is
	 * relabelled and the average and offset buttons are hidden.
	 */
	public boolean _isIntervalSurveying = false; 
	
	/**
	 * True while the name, code and photo rows are collapsed; showOrHideNameAndCode keeps it in
	 * step with the views and the restore button.
	 */
	public boolean _isNameAndCodeHiden = false;


	/**
	 * True when the selected survey button is none of point, trajectory or fast trajectory,
	 * meaning an offset mode is active; recomputed in onResume and surveyTypeChanged.
	 */
	public boolean _isOffset = false;
	

	/**
	 * Keeps the host activity through the base class and records whether stakeout runs alongside
	 * the survey; view wiring waits for onCreate and onResume.
	 */
	public SurveyingRTK(JavadActivity activity, boolean isWithStakeout) {
		super(activity);
		_isWithStakeout = isWithStakeout;		
	}

	/**
	 * Hides the soft keyboard for the activity's window; onResume calls it last so the keyboard
	 * does not stay open over the survey screen.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With nothing focused a new View stands in, so getWindowToken is never called on null.
		if (view == null)
			view = new View(activity);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
		
	/**
	 * Undoes onResume: disconnects the status bar and cancels the timers and nulls their handlers.
	 * It then unregisters the action button's context menu, detaches the rangefinder and
	 * survey-status listeners, saves the typed point fields and destroys speech recognition.
	 * Nulling the handlers matters because each timer task checks its handler before posting, so a
	 * tick that fires during teardown does nothing.
	 */
	public void closeActivity() {
		if (_status_bar_updater != null) {		
			// Messages are marked for re-enabling only when the screen is really closing, not when
			// it is only switching into a sub-view it will return from.
			_status_bar_updater.setNeedReenableMessages(!_isSwitchingIntoSubView);
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}

		if (_elapsedTimeTimer != null) {
			_elapsedTimeTimer.cancel();
			_elapsedTimeTimer = null;
		}
		_elapsedTimeHandler = null;
		
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		_timerHandler = null;
		
		if (_timerV6 != null) {
			_timerV6.cancel();
			_timerV6 = null;
		}
		_timerHandlerV6 = null;
		
		_timerHandlerHybridRTK = null;
		if (_timerHybridRTK != null) {
			_timerHybridRTK.cancel();
			_timerHybridRTK = null;
		}
		// The white-box refresh timer and its handler are cancelled together with the timers this
		// class starts.
		if (_updateWhiteBoxTimer != null) {
			_updateWhiteBoxTimer.cancel();
			_updateWhiteBoxTimer = null;
		}
		_updateWhiteBoxTimeHandler = null;
		

		// Pairs with registerForContextMenu in onResume.
		View av = getActionButton();
		if ((av != null) && (_activity != null))
			_activity.unregisterForContextMenu(av);
		
		
		
		// The receiver call runs on a worker thread so closing the screen does not wait for it;
		// RTK info messages are turned off only in multi-RTK mode.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				SurveySettings ss = SurveySettings.getInstance();
				ReceiverModel rm = ReceiverModel.getInstance();
				
				if (ss.isMultiRTKMode())
					rm.disableRTKInfoMessages();
			}
		}).start();
		
		
		// Once the listener is detached arrivedNewData stops being called, and the handler is
		// nulled too, so a call already under way drops its reading.
		UtilsCommunication.setRangefinderDataListener(null);
		_rangefinderHandler = null;  
		
		SurveyModel sm = SurveyModel.getInstance();
		// Stops SurveyModel from calling back into this instance after it has closed.
		sm.setSurveyStatusChangeListener(null);
		
		// Copies the current name, description and code into SurveySettings so they survive
		// leaving the screen; the validation result is ignored here.
		checkAndSaveSurveySettings();

		// The listener is removed before stopping, so onError or onResults cannot call restartSR
		// on a recognizer that is about to be destroyed.
		if (_speech != null) {
			_speech.setRecognitionListener(null);
			_speech.stopListening();
			_speech.destroy();
		}

		_speechListener = null;
		_speech = null;
	}

	/**
	 * Called by SurveyModel when a start fails. A missing RTK base pauses collection and lets the
	 * user continue without a base or stop. Any other error is shown as a toast, and the start is
	 * then treated as successful so the controls unlock.
	 */
	@Override
	public void SurveyStartingError(int err_msg_id) {
		if (err_msg_id == R.string.cant_read_rtk_base) {

			SurveyModel sm = SurveyModel.getInstance();
			// Pausing first keeps epochs from being collected while the dialog waits. Continue
			// resumes; Stop clears the averaging state and stops.
			sm.pausePointSurveying();
			
			AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
			alert.setTitle(R.string.no_rtkbase_warning_dialog_title);
			alert.setMessage(err_msg_id);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setPositiveButton(R.string.continue_without_base, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SurveyModel sm = SurveyModel.getInstance();
					sm.resumePointSurveying();
				}
			});
			alert.setNegativeButton(R.string.stop_survey, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SurveyModel sm = SurveyModel.getInstance();
					sm.initSurveyAverageVariables();
					sm.stopSurvey();
					// The stopped handler is called directly to restore the controls after this
					// forced stop.
					SurveyStoppedOK();
				}
			});
			alert.show();
		} else {
			String msg = getString(err_msg_id);
			showToast(msg);
			
			// Errors other than a missing base are not fatal here: SurveyStartedOK re-enables the
			// action button and refreshes the buttons for a running survey.
			SurveyStartedOK();
		}
	}

	/**
	 * Locks the name, description, code and menu inputs while a survey starts, so the values being
	 * stored cannot change; SurveyStoppedOK and enableSurveyControls unlock them.
	 */
	@Override
	public void SurveyStarting() {

		final EditText se = (EditText)findViewById(R.id.editSiteName);
		final View db = findViewById(R.id.buttonDescriptions);
		final EditText ce = (EditText)findViewById(R.id.editSiteCode);
		final View cb = findViewById(R.id.buttonCodes);
		final View lb = findViewById(R.id.buttonLastName);
		final View sb = getActionButton();
		final View mb = findViewById(R.id.buttonMenu);
						
		if (sb != null) sb.setEnabled(false);
		if (mb != null) mb.setEnabled(false);
		
		// These views are used without null checks, so the layout must contain them.
		lb.setEnabled(false);
		cb.setEnabled(false);
		ce.setEnabled(false);
		db.setEnabled(false);
		se.setEnabled(false);
		shorOrHideSurveyTextsBackground(true);
		
        TextView ttv = (TextView) findViewById(R.id.textTime);
        TextView ttv2 = (TextView) findViewById(R.id.textEpochs);
        // The status message goes to the time line when the layout has one, and the epochs line is
        // cleared; otherwise the epochs line carries it.
        String str = __("Survey is starting...");
        if (ttv != null) {
        	ttv.setText(str);
        	ttv2.setText("");
        } else if (ttv2 != null)
        	ttv2.setText(str);
        
        // Any ringtone still sounding from an earlier event is cut off when a new survey begins.
        JavadRingtoneManager.getInstance().stopPlayingRingtone();
		
		
		// An optional second listener set with setSecondSurveyStatusListener receives the same
		// event.
		if (_secondSurveyStatusListener != null) { 
			_secondSurveyStatusListener.SurveyStarting();
		} 
		
	}

	/**
	 * Re-enables only the action button, then rebuilds the action, event and menu buttons for the
	 * running state and clears the progress texts. The name and description fields stay locked
	 * until the survey stops.
	 */
	@Override
	public void SurveyStartedOK() {
		
		final View sb = getActionButton();
		if (sb != null) sb.setEnabled(true);
		
		updateActionButton(); 
		updateEventButton();
		updateMenuButton();

		TextView ttv = (TextView) findViewById(R.id.textTime);
		TextView ttv2 = (TextView) findViewById(R.id.textEpochs);
		if (ttv != null) { ttv.setText(""); }
		if (ttv2 != null) { ttv2.setText(""); }

		if (_secondSurveyStatusListener != null) { 
			_secondSurveyStatusListener.SurveyStartedOK();
		} 
	}

	/**
	 * Handles a stop that could not finish normally, chosen by message id and model state. The
	 * cases are hybrid RTK data with no current epoch, an unfinished verify with no epoch, an
	 * RTK-only result under a fixed-solution mode, and any other error, which is toasted. Dialog
	 * branches return at once and do their work in the button handlers.
	 */
	@Override
	public void SurveyStoppingError(int err_msg_id) {
				
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK SurveyStoppingError");
		}
		
		final SurveySettings ss = SurveySettings.getInstance();
		final SurveyModel sm = SurveyModel.getInstance();
		
		// Applies only when the hybrid RTK time is positive and there is no current epoch; when
		// the hybrid data is not ready, the raw file is deleted without asking.
		if (err_msg_id == R.string.hibrid_rtk_data_collected && !sm.hasCurrentEpoch() && ss._hybridRTKTime > 0) {
			if (sm.isHybridRTKReady()) {
				AlertDialog.Builder hibridAlert = new AlertDialog.Builder(_activity);
				hibridAlert.setTitle(err_msg_id);
				hibridAlert.setMessage(__("Do you want to save point and raw file?"));
				// Saving keeps the post-processing file and puts the settings' point name back
				// into the name field before unlocking the controls.
				hibridAlert.setPositiveButton(__("Save PP"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SurveyModel sm = SurveyModel.getInstance();
						sm.saveHybridRTKFile();
						
						final EditText se = (EditText)findViewById(R.id.editSiteName);
						se.setText(ss._pointName);
						enableSurveyControls();
					}
				});
				hibridAlert.setNegativeButton(__("Remove PP"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SurveyModel sm = SurveyModel.getInstance();
						sm.deleteHybridRTKFile();
	        	        enableSurveyControls();
					}
				});
				// The third choice appears only in verify mode once an intermediate result exists.
				// It deletes the raw file, averages the verify positions collected so far and
				// stops with that result.
				if (ss._verifyMode && sm.isVerifyIntermediateResultReady()) {
					hibridAlert.setNeutralButton(__("Save int.result"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SurveyModel sm = SurveyModel.getInstance();
							sm.deleteHybridRTKFile();
							sm.averageVerifyPositions();
							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK alert setNeuthralButton");
							}
							sm.stopSurvey();
	        	        	enableSurveyControls();			    	        			        			                
						}
					});
				}
				hibridAlert.show();
			} else {
				sm.deleteHybridRTKFile();
				enableSurveyControls();
			}
		} else if (err_msg_id == R.string.verify_in_not_finished && !sm.hasCurrentEpoch()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
			alert.setTitle(R.string.verify_no_data_data_collected);
			alert.setMessage(__("Do you want to save point?"));
			alert.setPositiveButton(__("Save interm.result"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SurveyModel sm = SurveyModel.getInstance();
					sm.averageVerifyPositions();
					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK setPositiveButton");
					}
					sm.stopSurvey();
	        	}
			});
			alert.setNegativeButton(__("Cancel point"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					enableSurveyControls();
		      	}
			});
			alert.show();
		} else if (err_msg_id == R.string.rtk_only_data_collected && sm.hasCurrentEpoch() && ss._isRTKMode &&
				(ss._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED || ss._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY)) {
			
			
			AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
			alert.setTitle(err_msg_id);
			alert.setMessage(__("Do you want to save RTK only coordinate?"));
			alert.setPositiveButton(__("Save RTK"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SurveyModel sm = SurveyModel.getInstance();
					SurveySettings ss = SurveySettings.getInstance();
					// The fix mode becomes FIRST_FIX only for this one stopSurvey call and is
					// restored right after it. The stored coordinate is taken under FIRST_FIX, and
					// the user's setting is unchanged afterwards.
					SurveySettings.RTPKFixMode rtkSaveMode = ss._RTPKFixMode;
					ss._RTPKFixMode = SurveySettings.RTPKFixMode.FIRST_FIX;

					sm.stopSurvey();

					ss._RTPKFixMode = rtkSaveMode;

					final EditText se = (EditText)findViewById(R.id.editSiteName);
					se.setText(ss._pointName);
					enableSurveyControls();
				}
			});
			alert.setNegativeButton(__("Stop Survey"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SurveyModel sm = SurveyModel.getInstance();
					sm.initSurveyAverageVariables();
					sm.stopSurvey();
					SurveyStoppedOK();
				}
			});	
			alert.setNeutralButton(__("Continue Survey"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Continue resumes collection without stopping.
					SurveyModel sm = SurveyModel.getInstance();
					sm.resumePointSurveying();
				}
			});	
			alert.show();
		} else {
			ReceiverModel rm = ReceiverModel.getInstance();
			String msg = getString(err_msg_id);
			
			// For an IMU error the message becomes the receiver's error text. A status of 1 in the
			// IMU data supplies the code, and otherwise an earlier stored code is used. The code
			// is cleared after use so the same error is not shown twice.
			if (err_msg_id == R.string.imu_error) {
				ReceiverMessage_pE pe = rm.getIMUData();
				if (pe != null && pe.status == 1)
					sm._imuLastError = pe.error;
				if (sm._imuLastError > 0) {
					String s = sm.imuErrorToString(sm._imuLastError);
					msg = __("IMU Error") + " " + s;
					sm._imuLastError = 0;
				}
			}
			showToast(msg);
			// IMU data is cleared after any generic stop error, not only IMU ones.
			rm.clearIMUData();
			shorOrHideSurveyTextsBackground(false);
	        enableSurveyControls();
		}
		// Runs after every branch, including those that only opened a dialog, so the second
		// listener learns of the error before the user answers.
		if (_secondSurveyStatusListener != null) { 
			_secondSurveyStatusListener.SurveyStoppingError(err_msg_id);
		} 
	}

	/**
	 * Takes the description and code from the fields before the model finishes the stop, so the
	 * stored point gets what is on screen at this moment.
	 */
	@Override
	public void SurveyStopping() {
		
		SurveySettings ss = SurveySettings.getInstance();
		
		ss._pointDescription = checkAndAddDescription();			
		checkAndAddCode();
		
        TextView ttv = (TextView) findViewById(R.id.textTime);
        TextView ttv2 = (TextView) findViewById(R.id.textEpochs);
        String str = __("Survey is stopping...");
        if (ttv != null) {
        	ttv.setText(str);
        	ttv2.setText("");
        } else if (ttv2 != null)
        	ttv2.setText(str);
        
        // With the IMU in use, its status is shown while stopping.
        if (ss._useIMU != SurveySettings.IMUMode.OFF)
        	showIMUStatus();

        if (_secondSurveyStatusListener != null) { 
			_secondSurveyStatusListener.SurveyStopping();
		} 
	}

	/**
	 * Called after a normal stop. A regular survey restores the action button icon, unlocks the
	 * inputs and shows the next point name. An offset P1 or P2 survey records the measured
	 * coordinate in settings and on its button, and stores an intermediate point. Afterwards the
	 * screen may return a result to its caller or start the next automatic re-survey.
	 */
	@Override
	public void SurveyStoppedOK() {
		shorOrHideSurveyTextsBackground(false);
		
		enableSurveyControls();
		
		// Refreshes the map item just stored; total-station points also redraw the instrument
		// position and direction.
		MapItem obj = SurveyModel.getInstance().getLastSurveyedObject();
		MapComponent map = getMapComponent();
        if (obj != null && map != null) {
        	map.updateItem(obj);
            if (obj instanceof TSPoint) {
            	final TSPoint tsp = (TSPoint)obj;
            	tsp.getCoordinate();
            	showTSPositionAndDirectionOnMap();
            }
        }
		final SurveySettings ss = SurveySettings.getInstance();			
		final EditText se = (EditText)findViewById(R.id.editSiteName);
		final EditText sd = (EditText)findViewById(R.id.editSiteDescription);
		final View db = findViewById(R.id.buttonDescriptions);
		final EditText ce = (EditText)findViewById(R.id.editSiteCode);
		final View cb = findViewById(R.id.buttonCodes);
		final View lb = findViewById(R.id.buttonLastName);
		final View sb = getActionButton();
		if (ss._storeSurveyType == StoreSurvveyResult.SURVEY) {
			
			int id;
            // The icon follows the survey button: point, fast trajectory, or the trajectory icon
            // for any other button.
            if (ss._surveyButton == SurveyButton.POINT)
                id = R.drawable.stake_survey_white;
            else if (ss._surveyButton == SurveyButton.FAST_TRAJECTORY)
                id= R.drawable.fast_trajectory_white;
            else
                id = R.drawable.trajectory_white;

			if (sb != null) {
				if (sb instanceof Button) {
					((Button)sb).setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
				}
			} else if (sb instanceof FloatingActionButton) {
				((FloatingActionButton)sb).setImageResource(id);
			}
			// Clears the progress ring drawn during the survey.
			if (sb instanceof FloatingActionButtonWithPercent)
				((FloatingActionButtonWithPercent)sb).setPercent(0f, 0, 0);

			
			se.setEnabled(true);
			
			lb.setEnabled(true);
			db.setEnabled(true);
			cb.setEnabled(true);			
   			            	            
			// The settings hold the name for the next point after a store, so the field shows that
			// name and not the one just stored.
			se.setText(ss._pointName);
			sd.setText(ss._pointDescription);
			setCodeString();
			
			if (_secondSurveyStatusListener != null) { 
				_secondSurveyStatusListener.SurveyStoppedOK();
			} 
			
		} else {
			final ConvertAndFormat caf = ConvertAndFormat.getInstance();
			final SurveyModel sm = SurveyModel.getInstance();
			final GPSEpoch epoch = sm.getResultGpsEpoch();
			final Coordinate csp = epoch.getCoordinate();
			if (csp != null) {
				boolean ok = true;
				String status = "";
				
				// The coordinate is kept in two clones, one in the working coordinate system and
				// one in WGS84, and both conversions must succeed.
				Coordinate cpc = csp.clone();
				ok = caf.toCWS(cpc);
				Coordinate cwgs84 = csp.clone();
				ok = caf.toWGS84(cwgs84) && ok;
				if (ok) {
					String coords[] = caf.getCWSShortCoordinateNames();
					String vals[] = caf.coordinateToStrings(cpc); 

					int bi = -1;
					if (ss._storeSurveyType == StoreSurvveyResult.OFFSET_P1) {
						bi = R.id.buttonSelectPoint1;
						// The stored offset point stays in WGS84 when it was measured in WGS84 and
						// in the working system otherwise; computeOffset converts its result back
						// to that same frame.
						if (csp.csid.equals(CSGUID.WGS84GUID()))
							ss._offset_p1 = cwgs84;
						else 
							ss._offset_p1 = cpc;
					} else if (ss._storeSurveyType == StoreSurvveyResult.OFFSET_P2) {
						bi = R.id.buttonSelectPoint2;
						if (csp.csid.equals(CSGUID.WGS84GUID()))
							ss._offset_p2 = cwgs84;
						else
							ss._offset_p2 = cpc;
					}
					
					// Three lines of short axis name and value, coords[0]:vals[0] first, shown as
					// the label of the P1 or P2 button.
					status = String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", coords[0],vals[0], coords[1],vals[1], coords[2],vals[2]); 
					
					if ((ss._storeSurveyType == StoreSurvveyResult.OFFSET_P1) || (ss._storeSurveyType == StoreSurvveyResult.OFFSET_P2)) {
						Button b = (Button)findViewById(bi);
						b.setText(status);
					}
					
					if ((ss._storeSurveyType == StoreSurvveyResult.OFFSET_P1) || (ss._storeSurveyType == StoreSurvveyResult.OFFSET_P2)) {
						// The measured point is also saved as an intermediate point named after
						// the current point plus _P1 or _P2, so a current name PT7 gives PT7_P1.
						SurveyPoint p = sm.prepareSurveyPoint();
						if (p != null) {
							p.position = epoch;
							String n = p.name + (ss._storeSurveyType == StoreSurvveyResult.OFFSET_P1 ? "_P1" : "_P2");							
							p.name = n;
							JobDB jdb = JobDB.getInstance();
							jdb.storeIntermediatePoint(p);
						}
					}
					updateOffsetOnMap();
				}
			}
			
			// Storing the offset needs both temporary points.
			boolean e = ss._offset_p1 != null && ss._offset_p2 != null;
			Button b_store = (Button)findViewById(R.id.buttonStoreOffset);
			b_store.setEnabled(e);

			Button b1 = (Button)findViewById(R.id.buttonSelectPoint1);
			Button b2 = (Button)findViewById(R.id.buttonSelectPoint2);
			if (ss._offset_p1 == null)
				b1.setText(R.string.button_survey_p1);
			if (ss._offset_p1 == null)
				b2.setText(R.string.button_survey_p2);
		}
        // When this screen was opened to survey one point for another screen, the stakeout-on-map
        // setting is restored first. The surveyed object's name is then returned in the SURVEYED
        // extra, and the activity finishes without any re-survey.
        if (ss._restoreSurveyStakeoutOnMapPrev) {
        	ss._restoreSurveyStakeoutOnMapPrev = false;
        	ss._surveyStakeoutOnMap = ss._surveyStakeoutOnMapPrev;
            if (_activity != null) {
				Intent result = new Intent();
				MapItem mi = SurveyModel.getInstance().getLastSurveyedObject();
				if (mi != null && mi.getName().length() > 0) {	
					result.putExtra("SURVEYED", mi.getName());
				}
				_activity.setResult(Activity.RESULT_OK, result);
				_activity.finish(); 
				return;
			}
        }
        // _reSurvey counts automatic repeat surveys. A negative value ends the loop, zero restarts
        // endlessly, and a positive value is decremented and becomes -1 on reaching zero. Starting
        // from 2, the next two stops each restart a survey and the third does not; pressing the
        // action button during a survey sets it to -1.
        if (ss._reSurvey >= 0) {
        	if (ss._reSurvey > 0) {
        		ss._reSurvey--; 
        		if (ss._reSurvey == 0)
        			ss._reSurvey = -1;
        		updateSurveyingInformation();
        	}
        	startStopPointSurvey();
        }
	}
	
	/**
	 * Empty in this class; callers pass true when a survey starts and false when it stops.
	 */
	public void shorOrHideSurveyTextsBackground(boolean show) {
	}
	
	/**
	 * Shows a renamed point in the name field and redraws its map item.
	 */
	@Override
	public void SurveyNameUpdated() {

		final SurveySettings ss = SurveySettings.getInstance();
		
		EditText et = (EditText)findViewById(R.id.editSiteName);
		if (et != null)
 			et.setText(ss._pointName);
		
		MapComponent map = getMapComponent();
		SurveyModel sm = SurveyModel.getInstance();
        map.updateItem(sm.getLastSurveyedObject());
	}	

	/**
	 * Called from the rangefinder connection, which accepts lengths only. The value is formatted
	 * with units and posted as message 10, which the handler built in onResume places into an
	 * offset distance field. True is returned for a length even when no handler exists and the
	 * reading is dropped.
	 */
	@Override
	public boolean arrivedNewData(RangefinderListener.DATATYPE type, float value) {
		if (type != RangefinderListener.DATATYPE.LENGTH)
			return false;
		String str = ConvertAndFormat.getInstance().heightToStringWithUnits(value);
		if (_rangefinderHandler != null)
			Message.obtain(_rangefinderHandler, 10, str).sendToTarget();
		return true;
	}

	/**
	 * Routes the results of screens started from here, returning true when the request code
	 * belongs to this class.
	 */
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Codes 22 and 221 come from the point confirmation screen. OK stores the point by
		// stopping the survey and refreshes the name, description and code from settings. The
		// other result codes keep the same point name for the next resume.
		if ((requestCode == 22) || (requestCode == 221)) {
			
			if (resultCode == Activity.RESULT_OK) {
				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK onActivityResult requestCode == CONFIRM");
				}
				SurveyModel.getInstance().stopSurvey();
				
				SurveySettings ss = SurveySettings.getInstance();
				final EditText se = (EditText)findViewById(R.id.editSiteName);
				se.setText(ss._pointName);
				AutoCompleteTextView sd = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
				sd.setText(ss._pointDescription);
				setCodeString();
			} else if (resultCode == 0) {
				//CANCEL BUTTON
				isTheSamePoint = true;
			} else if (resultCode == 1) {
				//RETRY BUTTON
				isTheSamePoint = true;
				// Retry starts a static point survey again under the same name.
				checkAndStartSurvey(SurveyType.STATIC, StoreSurvveyResult.SURVEY);
			}

			return true;
		}

	 	if (requestCode == 1) {
	        return true;
		}

        // A taken photo opens in the drawing screen with read permission on its file URI; the
        // drawing result returns as request 4.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
            	
        		File f = TakePhoto.getPhotoFile();
        		if (f != null) {
        			Intent intent = new Intent(_activity, DrawOnBitmapActivity.class);
        			intent.putExtra("FileName", Uri.fromFile(f));
        			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	        	startActivityForResult(intent, 4);

        		} else {
        			showToast(R.string.error_take_photo);
        		}
            }
	        return true;
		}

        // The photo file is attached to the current survey whatever result code the drawing screen
        // returned.
        if (requestCode == 4) {
    		File f = TakePhoto.getPhotoFile();
    		if (f != null) {
    			SurveyModel sm = SurveyModel.getInstance();
    			sm.addMedia(f);
    		} else {
    			showToast(R.string.error_save_photo);
    		}
	        return true;
        }

        // Takes the chosen code and its feature values from the codes screen and shows them in the
        // code field.
        if (requestCode == 15) {
            if (resultCode == Activity.RESULT_OK) {
            	SurveySettings ss = SurveySettings.getInstance();
				ss._pointCode = CodeValuesActivity.getCode();
				ss._pointFeatureCodeValues = CodeValuesActivity.getCodeValues();
				
			  	setCodeEdit();
            }
	        return true;
        }

		// Result of the JMate screen started by checkAndStartSurvey. The image named by
		// JMateAppSettings.name in the images folder is attached, and the start resumes with the
		// survey type kept in _surveyType.
		if (requestCode == 357) {
			
			
            if (resultCode == Activity.RESULT_OK) {
            	SurveySettings ss = SurveySettings.getInstance();
            	JMateAppSettings jas = JMateAppSettings.getInstance();
            	String path = jas.name;
            	
        		File f = new File(FileFunctions.getImagesFolder(), path);
        		SurveyModel sm = SurveyModel.getInstance();
        		sm.addMedia(f);
            	
				checkAndStartSurveyPart2(_surveyType);
            }
			return true;
		}
		
		// Code 358 is the permission request made by requestRecordAudioPermission; speech
		// recognition is started whatever the answer.
		if (requestCode == 358) {
			
			startSpeechRecognitation(_activity);
			
			return true;
		}
		
		return false;
	}

	/**
	 * Recently used values for the two offset distance fields, loaded by updateOffsetControls and
	 * extended by saveDistanceValues, which needs them loaded for the current offset mode.
	 */
	public ArrayList _d1Values,_d2Values;
	public String _d1Title = null, _d2Title = null;
    /**
     * Maps the survey button to the OffsetValues.ini section names that hold recent values. A null
     * title means that field keeps no history, as for the second field of along-line and
     * perpendicular and for both fields of average.
     */
    public void setD1D2Title() {    	
    	SurveySettings ss = SurveySettings.getInstance();
    	SurveyButton action = ss._surveyButton;
    	
    	_d1Title = _d2Title = null;
    	
      	switch (action) {
      	case OFFSET_OFF_LINE:
      		_d1Title = "OffLine_Along";
      		_d2Title = "OffLine_Offset";
      		break;
      	case OFFSET_ALONG_LINE:
      		_d1Title = "AlongLine_Distance";
      		_d2Title = null;
      		break;
      	case OFFSET_INTERSECTION:
      		_d1Title = "Intersection_Distance1";
      		_d2Title = "Intersection_Distance2";
      		break;
      	case OFFSET_TRAVERSE:
      		_d1Title = "Traverse_Distance";
      		_d2Title = "Traverse_Angle";
    		break;
    	case OFFSET_PERPENDICULAR:
    		_d1Title = "Perpendicular_Distance";
    		_d2Title = null;
    		break;
      	case OFFSET_AVERAGE:
      		_d1Title = null;
      		_d2Title = null;
      		break;
    	}    	
	}
    
    public File getOffsetValuesFile() {
    	File file = new File(FileFunctions.getSettingsFolder(), "OffsetValues.ini");
    	
    	return file;
    }

    public IniFile  _valuesIni;
    
    /**
     * Reads the values file once and keeps it in memory; saveDistanceValues changes this copy and
     * writes it back.
     */
    public IniFile getOffsetValuesIni() {
    	if (_valuesIni == null) { 
    		_valuesIni = new IniFile(); 
    		_valuesIni.readIniFile(getOffsetValuesFile());
    	}
    	
    	return _valuesIni;
    }
    
	/**
	 * Shapes the offset input area for the current survey button: visible distance fields, their
	 * hints, their recent-value suggestions and the left/right or P1/P2 selector.
	 */
	@Override
	public void updateOffsetControls() {
		SurveySettings ss = SurveySettings.getInstance();
				
		SurveyButton action = ss._surveyButton;
		
		// Average needs no distance, and along-line and perpendicular need one, so their second
		// field is hidden.
		int visHeight1 = action != SurveyButton.OFFSET_AVERAGE ? View.VISIBLE : View.GONE; 
		int visHeight2 = (action != SurveyButton.OFFSET_PERPENDICULAR) &&
			(action != SurveyButton.OFFSET_ALONG_LINE) && (action != SurveyButton.OFFSET_AVERAGE)
				? View.VISIBLE : View.GONE; 

		TextInputLayout te1 = (TextInputLayout)findViewById(R.id.textDistance1);
		TextInputLayout te2 = (TextInputLayout)findViewById(R.id.textDistance2);
		AutoCompleteTextView se1 = (AutoCompleteTextView)findViewById(R.id.editDistance1);
		AutoCompleteTextView se2 = (AutoCompleteTextView)findViewById(R.id.editDistance2);
		
		// Layouts without the offset fields skip the rest.
		if ((te1 == null) || (te2 == null) || (se1 == null) || (se2 == null)) return;
		
		te1.setVisibility(visHeight1);
		se1.setVisibility(visHeight1);
		te2.setVisibility(visHeight2);
		se2.setVisibility(visHeight2);
		
		// Small and middle screens get shortened hints.
		boolean small = isSmallScreen() || isMiddleScreen();
		
      	switch (action) {
      	case OFFSET_OFF_LINE:
      		te1.setHint(__("Along"));
      		te2.setHint(__("Across"));
      		break;
      	case OFFSET_ALONG_LINE:
      		te1.setHint(__("Distance"));
      		break;
      	case OFFSET_INTERSECTION:
      		te1.setHint(__(small ? "Dist.1" : "Distance1"));
      		te2.setHint(__(small ? "Dist.2" : "Distance2"));
      		break;
      	case OFFSET_TRAVERSE:
      		te1.setHint(small ? __("Dist.") : __("Distance"));
      		te2.setHint(__("Angle"));
    		break;
    	case OFFSET_PERPENDICULAR:
    		te1.setHint(__("Distance"));
    		break;
      	case OFFSET_AVERAGE:
      		te1.setHint("");
      		te2.setHint("");
      		break;
    	}
     	
      	setD1D2Title();
      	
    	IniFile vi = getOffsetValuesIni();
    	
    	String val;
    	if (_d1Title != null) {
    		_d1Values = new ArrayList();
    		// Loads at most 15 values from keys Value01 to Value15 and stops at the first missing
    		// or empty one; with Value01=5.0, Value02=7.5 and no Value03, the list holds two
    		// entries.
    		for (int i = 0; i <15; i++) {    			
    			val = vi.extractIniValue(_d1Title, 
    					String.format("Value%02d", new Object[] {Integer.valueOf(i + 1)}), "");
    			if ((val == null) || (val.length() <= 0))
    				break;
    			_d1Values.add(val);
    		}
        	se1.setAdapter(new ArrayAdapter<String>(_activity, android.R.layout.select_dialog_item, _d1Values));
    	}
    	if (_d2Title != null) {
    		_d2Values = new ArrayList();
    		for (int i = 0; i <15; i++) {
    			val = vi.extractIniValue(_d2Title, 
    					String.format("Value%02d", new Object[] {Integer.valueOf(i + 1)}), "");
    			if ((val == null) || (val.length() <= 0))
    				break;
    			_d2Values.add(val);
    		}
        	se2.setAdapter(new ArrayAdapter<String>(_activity, android.R.layout.select_dialog_item, _d2Values));
    	}
    	
    	Spinner sp = (Spinner)findViewById(R.id.spinnerLeftRight);
    	
    	// The side selector is shown only for off-line, intersection, perpendicular and
    	// along-line.
    	boolean show = action == SurveyButton.OFFSET_OFF_LINE || 
    		action == SurveyButton.OFFSET_INTERSECTION ||
    		action == SurveyButton.OFFSET_PERPENDICULAR ||
    		action == SurveyButton.OFFSET_ALONG_LINE;
    	
    	sp.setVisibility(show ? View.VISIBLE : View.GONE);
    	
    	int id;
		if (show) {
			SurveySettings s = SurveySettings.getInstance();
    		// Along-line offers P1 or P2 as the start, and the others left or right; in both,
    		// position 1 is read as right by computeOffset.
    		if (action == SurveyButton.OFFSET_ALONG_LINE)
    			id = R.array.p1_p2_array;
    		else
    			id = R.array.left_right_array;
    		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(_activity, id, android.R.layout.simple_spinner_item);
    		sp.setAdapter(adapter);
    		sp.setSelection(s._offset_right ? 1 : 0);
    		
    	}
    	// The listener is installed even when the selector is hidden; any change recomputes the
    	// offset and redraws it.
    	sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			offsetChanged();
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    			offsetChanged();
    		}
    	});    	
	}
	
	
	/**
	 * Appends the current distance entries to the recent-value lists and writes OffsetValues.ini
	 * when something was new; nothing is saved when the first field is empty.
	 */
	public void saveDistanceValues() {
		EditText de1 = (AutoCompleteTextView)findViewById(R.id.editDistance1);
		EditText de2 = (AutoCompleteTextView)findViewById(R.id.editDistance2);
		Spinner sp = (Spinner)findViewById(R.id.spinnerLeftRight);
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
	
		String val1 = de1.getText().toString();
    	String val2 = de2 != null ? de2.getText().toString() : "";

    	boolean isChanged = false;

    	if (val1.length() == 0) return;
    	
    	setD1D2Title();
    	IniFile vi = getOffsetValuesIni();
    	
    	boolean newValue1,newValue2;
    	int i;
    	
    	if (_d1Title != null) {    		
    		// Matching is by exact text, so 5 and 5.0 count as different values.
    		for (i = 0, newValue1 = true; i < _d1Values.size(); i++) 
    			if (_d1Values.get(i).equals(val1)) { newValue1 = false; break; }
    		if (newValue1) {
    			_d1Values.add(val1); 
    			// The list is capped at 15. On overflow the oldest entries are dropped and the
    			// whole section is rewritten, so the keys stay Value01 to Value15 in order.
    			// Otherwise only the new key is written, numbered by the new list size, so a
    			// fourth value goes to Value04.
    			if (_d1Values.size() > 15) {
    				while (_d1Values.size() > 15) _d1Values.remove(0);
    				vi.removeGroup(_d1Title);
    				for (i = 0; i < _d1Values.size(); i++)
    					vi.setValue(_d1Title, String.format("Value%02d", new Object[] {Integer.valueOf(i + 1)}), (String)_d1Values.get(i));
    			} else {
    				vi.setValue(_d1Title, 
         				String.format("Value%02d", new Object[] {Integer.valueOf(_d1Values.size() + 0)}), val1);
    			}
    			isChanged = true;
    		} 
    	}

    	// The second field follows the same rules under its own section.
    	if (_d2Title != null) {
    		for (i = 0, newValue2 = true; i < _d2Values.size(); i++)
    			if (_d2Values.get(i).equals(val2)) { newValue2 = false; break; }
    		if (newValue2) {
    			_d2Values.add(val2);
    			if (_d2Values.size() > 15) {
    				while (_d2Values.size() > 15) _d2Values.remove(0);
    				vi.removeGroup(_d2Title);
    				for (i = 0; i < _d2Values.size(); i++)
    					vi.setValue(_d2Title, String.format("Value%02d", new Object[] {Integer.valueOf(i + 1)}), (String)_d2Values.get(i));
    			} else {
    				vi.setValue(_d2Title, 
        				String.format("Value%02d", new Object[] {Integer.valueOf(_d2Values.size() + 0)}), val2);
    			}
    			isChanged = true;
    		} 
    	}
    	// The file is written only when a value was added.
    	if (isChanged) { 
    		vi.saveIniFile(getOffsetValuesFile(), vi.getString());
    	}
	}	
	
	
	/**
	 * Called when the first distance field gains or loses focus, on its editor action and on every
	 * key release.
	 */
	public void offset1Changed() {
		offsetChanged();
	}

	public void offset2Changed() {
		offsetChanged();
	}

	
	/**
	 * Derives the offset target from the surveyed P1 and P2 and the typed values. On success it
	 * stores the result position in SurveyModel, keeps the description and task name in _offsetStr
	 * and _offsetTask, and returns null; otherwise it returns a message to show. The type codes
	 * are 1 off-line, 2 along-line, 3 intersection, 4 traverse, 5 perpendicular and 6 average.
	 */
	public String computeOffset() {
		double d2;

		SurveySettings ss = SurveySettings.getInstance();
		
		if (ss._offset_p1 == null)
			return __("Temporary point P1 is not surveyed yet!");
		if (ss._offset_p2 == null)
			return __("Temporary point P2 is not surveyed yet!");

		AutoCompleteTextView de1 = (AutoCompleteTextView)findViewById(R.id.editDistance1);
		AutoCompleteTextView de2 = (AutoCompleteTextView)findViewById(R.id.editDistance2);
		Spinner sp = (Spinner)findViewById(R.id.spinnerLeftRight);
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
	
		String val1 = de1.getText().toString();
    	String val2 = de2 != null ? de2.getText().toString() : "";
    	
    	// Average works from the two points alone, so only it may leave the first distance empty.
    	if (ss._offset_type != 6 && val1.length() == 0)
    		return __("Distance1 is empty!");
    	ss._offset_distance1 = caf.stringToHeight(val1);
    	// Off-line, intersection and traverse need a second value; for traverse it is parsed as an
    	// angle, for the others as a distance.
    	if ((ss._offset_type == 1) || (ss._offset_type == 3) || (ss._offset_type == 4)) {	    	
	    	if (val2.length() == 0)
	    		return __(ss._offset_type == 4 ? "Angle is empty!" : "Distance2 is empty!");	    	
	    	ss._offset_distance2 = ss._offset_type == 4 ? caf.stringToAngle(val2) : caf.stringToHeight(val2);
    	}
    	
    	// Spinner position 1 means right, or from P2 for along-line.
    	ss._offset_right = sp.getSelectedItemPosition() == 1;
    	
    	String vals[],vals1[],vals2[];
    	
    	String msg = "";
    	String task = "";
    	
    	Coordinate res = null;
    	if ((ss._offset_p1 != null) && (ss._offset_p2 != null)) {
    		
    		
    		boolean ok = true;
			
			Coordinate csp = ss._offset_p1.clone();
			
			ss._offset_p1.clone();
			// The math runs on grid clones of both points, so the stored points keep their frame;
			// csp remembers that frame for converting the result back.
			Coordinate cpc = ss._offset_p1.clone();
			Coordinate cpc2 = ss._offset_p2.clone();
			
			if (ss._offset_p1 != null && ss._offset_p2 != null) {		
				
				if (!caf.toCWSGrid(cpc)) ok = false;
				if (ok && !caf.toCWSGrid(cpc2)) ok = false;
					
				if (!ok) return __("Can't convert coordinate!");
					
				boolean task_ok = false;
				
				vals1 = caf.coordinateToStrings(cpc);
				vals2 = caf.coordinateToStrings(cpc2);
				res = new Coordinate();
				
				switch (ss._offset_type) {
				case 1: //OffLine
					task = "OffLine";
					// Right gives a positive across distance and left a negative one, so 3 m to
					// the left becomes -3.
					d2 = ss._offset_right ? ss._offset_distance2 : -ss._offset_distance2;
					task_ok = StakeoutMath.OffsetTask(cpc, cpc2, ss._offset_distance1, d2, res);
					vals = new String[6];
					vals[0] = vals1[0];
					vals[1] = vals1[1];
					vals[2] = vals1[2];
					vals[3] = vals2[0];
					vals[4] = vals2[1];
					vals[5] = vals2[2];
					String vl[] = {caf.heightToStringWithUnits(ss._offset_distance1),caf.heightToStringWithUnits(d2)};
					msg = String.format("Offset OffLine from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s) Distance1=%7$s Distance2=%8$s",
						vals[0], vals[1], vals[2], vals[3], vals[4], vals[5], vl[0], vl[1]);
					break;
				case 2: //AlongLine
					task = "AlongLine";
					// Along-line is a traverse with zero angle over distance1 along the P1-P2
					// line; the side flag chooses the end it is measured from.
					task_ok = StakeoutMath.TraverseTask(cpc, cpc2, 0, ss._offset_distance1,0, ss._offset_right, res);	
					vals = new String[6];
					vals[0] = vals1[0];
					vals[1] = vals1[1];
					vals[2] = vals1[2];
					vals[3] = vals2[0];
					vals[4] = vals2[1];
					vals[5] = vals2[2];
					String vl1 = caf.heightToStringWithUnits(ss._offset_distance1);
					String ss1 = ss._offset_right ? "from P2" : "from P1";
					msg = String.format("Offset AlongLine from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s) Distance1=%7$s %8$s",
							vals[0], vals[1], vals[2], vals[3], vals[4], vals[5], vl1, ss1);
					break;
				case 3: //Intersection
					task = "Intersection";
					task_ok = StakeoutMath.IntersectionOffsetTask(cpc, cpc2, ss._offset_distance1, ss._offset_distance2, ss._offset_right, res);
					vals = new String[6];
					vals[0] = vals1[0];
					vals[1] = vals1[1];
					vals[2] = vals1[2];
					vals[3] = vals2[0];
					vals[4] = vals2[1];
					vals[5] = vals2[2];
					String[] vl2 = {caf.heightToStringWithUnits(ss._offset_distance1),caf.heightToStringWithUnits(ss._offset_distance2)};
					msg = String.format("Offset Intersection from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s) Distance1=%7$s Distance2=%8$s",
							vals[0], vals[1], vals[2], vals[3], vals[4], vals[5], vl2[0], vl2[1]);
					break;
				case 4: //Traverse
					task = "Traverse";
					// The traverse angle is typed in degrees and converted to radians, so 90
					// becomes about 1.5708.
					task_ok = StakeoutMath.TraverseTask(cpc, cpc2, 
							DEG2RAD.Deg2Rad(ss._offset_distance2), ss._offset_distance1, 0, true, res);
					vals = new String[6];
					vals[0] = vals1[0];
					vals[1] = vals1[1];
					vals[2] = vals1[2];
					vals[3] = vals2[0];
					vals[4] = vals2[1];
					vals[5] = vals2[2];
					vl2 = new String[] {caf.heightToStringWithUnits(ss._offset_distance1),caf.heightToStringWithUnits(ss._offset_distance2)};
					msg = String.format("Offset Traverse from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s) Distance1=%7$s Distance2=%8$s",
							vals[0], vals[1], vals[2], vals[3], vals[4], vals[5], vl2[0], vl2[1]);
					break;
				case 5: //Perpendicular
					task = "Perpendicular";
					// Perpendicular is a traverse at a right angle to the line: a quarter turn
					// (π/2) for right and three quarters (3π/2) for left.
					task_ok = StakeoutMath.TraverseTask(cpc, cpc2, 
							(ss._offset_right ? Math.PI/2 : 3*Math.PI/2), ss._offset_distance1, 0, true, res);
					vals = new String[6];
					vals[0] = vals1[0];
					vals[1] = vals1[1];
					vals[2] = vals1[2];
					vals[3] = vals2[0];
					vals[4] = vals2[1];
					vals[5] = vals2[2];
					String vl3 = caf.heightToStringWithUnits(ss._offset_distance1);
					String ss2 = ss._offset_right ? "Right" : "Left";
					msg = String.format("Offset Perpendicular from (%1$s,%2$s,%3$s) to (%4$s,%5$s,%6$s) Distance1=%7$s %8$s",
							vals[0], vals[1], vals[2], vals[3], vals[4], vals[5], vl3, ss2);
					break;
				case 6:
					task = "Perpendicular";
					// Average combines P1 and P2 with no distance.
					task_ok = StakeoutMath.AverageTask(cpc, cpc2, res);
					vals = new String[8];
					vals[0] = vals1[0];
					vals[1] = vals1[1];
					vals[2] = vals1[2];
					vals[3] = vals2[0];
					vals[4] = vals2[1];
					vals[5] = vals2[2];
					msg = String.format("Offset Average (%1$s,%2$s,%3$s) and (%4$s,%5$s,%6$s)",
							vals[0], vals[1], vals[2], vals[3], vals[4], vals[5]);
					break;
				default:
					break;
				}
				
				if (!task_ok) {
					return __("Can't compute coordinates!");
				} else {	
					SurveyModel sm = SurveyModel.getInstance();					
					// The result goes back to WGS84 when P1 was kept in WGS84 and to the working
					// system otherwise, matching how SurveyStoppedOK stored P1.
					if (csp.csid != null && csp.csid.equals(CSGUID.WGS84GUID())) {
						if (caf.toWGS84(res) == false)
							return __("Can't convert coordinates to WGS84!");						
					} else {
						if (caf.toCWS(res) == false)
							return __("Can't convert coordinates to CWS!");
					}
					sm.setOffsetResultPosition(res);
				}
				// Kept for storeOffset, which uses them as the point description and in the CoGo
				// record.
				_offsetStr = msg; _offsetTask = task;

				return null;
			}
			return __("Can't convert coordinate!");
    	}
		return __("No coordinate!");
	}
	
	public String _offsetStr;
	public String _offsetTask;
	
	/**
	 * Recomputes on each edit and redraws; a failure message is ignored here and shown only when
	 * storing.
	 */
	public void offsetChanged() {
    	computeOffset();
    	
    	updateOffsetOnMap();    	
	}
	
	/**
	 * Draws the offset construction on the map with an overlay action for the offset type, reusing
	 * the active action when it is already of that class. Clones are drawn, so conversions here
	 * leave the points in settings unchanged.
	 */
	public void updateOffsetOnMap() {
		MapComponent map = getMapComponent();
    	if (map != null) {
    		
			SurveySettings ss = SurveySettings.getInstance();
			SurveyModel sm = SurveyModel.getInstance();					
							
    		Coordinate p1 = ss._offset_p1 != null ? ss._offset_p1.clone() : null;
    		Coordinate p2 = ss._offset_p2 != null ? ss._offset_p2.clone() : null;
    		// The computed target comes from the model's result position, if one exists.
    		Coordinate po = sm._result_position != null && sm._result_position.getResultPosition() != null ?
    			sm._result_position.getResultPosition().getCoordinateClone() : null;
    		
			CogoTraverse ct;
			
			// Only when all three are present are they brought into one frame: WGS84 when P1 is in
			// WGS84 and the working system otherwise.
			if ((p1 != null) && (p2 != null) && (po != null)) {
				if (p1.csid.equals(CSGUID.WGS84GUID())) {
					ConvertAndFormat.getInstance().toWGS84(p2);
					ConvertAndFormat.getInstance().toWGS84(po);
				} else {
					ConvertAndFormat.getInstance().toCWS(p1);
					ConvertAndFormat.getInstance().toCWS(p2);
					ConvertAndFormat.getInstance().toCWS(po);
				}
			}
			
			// Traverse, along-line and perpendicular all use the traverse overlay with the two
			// base points and the target.
			if (ss._offset_type == 4) {
				if ((p1 != null) || (p2 != null)) {
					if (OverlayManager.getInstance().getActiveAction() != null && OverlayManager.getInstance().getActiveAction() instanceof CogoTraverse) {
						ct = (CogoTraverse)OverlayManager.getInstance().getActiveAction(); 
					} else {
						ct = new CogoTraverse(map, _activity, null);
						OverlayManager.getInstance().setActiveAction(ct);
					}
					
					ct.clearCoordinates();
					if (p1 != null)
						ct.addCoordinate(p1);
					if (p2 != null)
						ct.addCoordinate(p2);
					if (po != null)
						ct.setTarverseCoord(po);
				}
			} else if (ss._offset_type == 1) {
				if ((p1 != null) || (p2 != null)) {
					Coordinate p11 = p1.clone(); 
					StakeoutMath.TraverseTask(p1, p2, 0, ss._offset_distance1,0, false, p11);	
					
					CogoOffset co;
					if (OverlayManager.getInstance().getActiveAction() != null && OverlayManager.getInstance().getActiveAction() instanceof CogoOffset) {
						co = (CogoOffset)OverlayManager.getInstance().getActiveAction(); 
					} else {
						co = new CogoOffset(map, _activity, null);						
						OverlayManager.getInstance().setActiveAction(co);
					}
					
					co.clearCoordinates();
					co.addCoordinate(p1);
					if (p2 != null)
						co.addCoordinate(p2);
					// The off-line overlay gets both distances before the target is added.
					co.setCogoValues(ss._offset_distance1, ss._offset_distance2);
					if (po != null)
						co.addCoordinate(po);
				}				
			} else if (ss._offset_type == 3) {
				if ((p1 != null) || (p2 != null)) {
					CogoCircles cc;
					if (OverlayManager.getInstance().getActiveAction() != null && OverlayManager.getInstance().getActiveAction() instanceof CogoCircles) {
						cc = (CogoCircles)OverlayManager.getInstance().getActiveAction(); 
					} else {
						cc = new CogoCircles(map, _activity, null);						
						OverlayManager.getInstance().setActiveAction(cc);
					}
					
					cc.clearCoordinates();
					if (p1 != null)
						cc.addCoordinate(p1);
					if (p2 != null)
						cc.addCoordinate(p2);
					// Intersection draws circles around P1 and P2 with the two distances as radii.
					cc.setRadius1(ss._offset_distance1);
					cc.setRadius2(ss._offset_distance2);
					if (po != null)
						cc.addCoordinate(po);
				}				 
			} else if (ss._offset_type == 2) {
				if ((p1 != null) || (p2 != null)) {
					if (OverlayManager.getInstance().getActiveAction() != null && OverlayManager.getInstance().getActiveAction() instanceof CogoTraverse) {
						ct = (CogoTraverse)OverlayManager.getInstance().getActiveAction(); 
					} else {
						ct = new CogoTraverse(map, _activity, null);
						OverlayManager.getInstance().setActiveAction(ct);
					}
					
					ct.clearCoordinates();
					if (p1 != null)
						ct.addCoordinate(p1);
					if (p2 != null)
						ct.addCoordinate(p2);
					if (po != null)
						ct.setTarverseCoord(po);
				}				 
			} else if (ss._offset_type == 5) {
				if ((p1 != null) || (p2 != null)) {

					if (OverlayManager.getInstance().getActiveAction() != null && OverlayManager.getInstance().getActiveAction() instanceof CogoTraverse) {
						ct = (CogoTraverse)OverlayManager.getInstance().getActiveAction(); 
					} else {
						ct = new CogoTraverse(map, _activity, null);						
						OverlayManager.getInstance().setActiveAction(ct);
					}
					
					ct.clearCoordinates();
					if (p1 != null)
						ct.addCoordinate(p1);
					if (p2 != null)
						ct.addCoordinate(p2);
					if (po != null)
						ct.setTarverseCoord(po);
				}				 	
			} else if (ss._offset_type == 6) {
				// Average draws only the two points.
				if ((p1 != null) || (p2 != null)) {
					CogoAverage ca;
					if (OverlayManager.getInstance().getActiveAction() != null && OverlayManager.getInstance().getActiveAction() instanceof CogoAverage) {
						ca = (CogoAverage)OverlayManager.getInstance().getActiveAction(); 
					} else {
						ca = new CogoAverage(map, _activity, null);
						OverlayManager.getInstance().setActiveAction(ca);
					}
					
					ca.clearCoordinates();
					if (p1 != null)
						ca.addCoordinate(p1);
					if (p2 != null)
						ca.addCoordinate(p2);
				}				
			}
			// The drawing view is shown and repainted so the overlay appears at once.
			View v = _activity.findViewById(R.id.drawView);
        	if (v != null) {
        		
        		v.invalidate();
        		v.setVisibility(View.VISIBLE);
        	}				 
		}
		
	}
	
	/**
	 * Runs the action for the selected survey button. A point press toggles a survey or handles
	 * lift-and-tilt, a trajectory press starts when stopped and stops otherwise, and the offset
	 * modes all store the computed offset.
	 */
	@Override
	public void surveyButtonPressed() {
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("SurveyingRTK: surveyButtonPressed");
		}
		final SurveySettings ss = SurveySettings.getInstance();
		SurveyModel sm = SurveyModel.getInstance();
		
		boolean start_survey;
		switch (ss._surveyButton) {
		case POINT:
			onButtonStaticClicked();
			break;
		case FAST_TRAJECTORY:
		case TRAJECTORY:
			// The fast flag is set on each press, so it matches the button that starts or stops
			// the trajectory.
			ss.setFastSurvey(ss._surveyButton == SurveyButton.FAST_TRAJECTORY);		
			start_survey = sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED;
			if (start_survey)
				checkAndStartSurvey(SurveyType.TRAJECTORY, StoreSurvveyResult.SURVEY);
			else
				checkAndStopSurvey(SurveyType.TRAJECTORY, StoreSurvveyResult.SURVEY);
			break;
			
 		case OFFSET_OFF_LINE:
 		case OFFSET_ALONG_LINE:
    		case OFFSET_INTERSECTION:
    		case OFFSET_TRAVERSE:
    		case OFFSET_PERPENDICULAR:
			storeOffset();			
    			break;
    		case OFFSET_AVERAGE:
    			storeOffset();
    			break;
		}
	}

	/**
	 * Stores the computed offset as a point: validates the fields, computes the target, stores it
	 * through SurveyModel and adds a CoGo record. It then confirms or toasts, saves the typed
	 * distances as recent values and refreshes the map. At the first failure it shows a toast and
	 * returns false.
	 */
	public boolean storeOffset() {
		int eop = checkAndSaveSurveySettings();
		if (eop != 0) {
			showToast(eop);
			return false;
		}
		
		String msg = computeOffset();		
		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
			return false;
		}
		
		SurveySettings ss = SurveySettings.getInstance();
		SurveyModel sm = SurveyModel.getInstance();
		
		// The point description becomes the offset calculation text, replacing whatever was typed.
		ss._pointDescription = _offsetStr;		
		// Taken before storing, because the settings then move on to the next name while the toast
		// reports the stored one.
		String name = ss._pointName;

		// Offset points are stored as static points.
		ss._surveyType = SurveyType.STATIC;

		EStorePointResult result = sm.stopPointSurveying(true);
    	boolean ok = result == EStorePointResult.OK;
    	if (!ok) {
    		showToast(__("Can't store position"));
    		return ok;
    	}
    	
		JobDB jobDB = JobDB.getInstance();
		// The object just stored is expected to be a survey point here, since the CoGo record
		// links to it.
		SurveyPoint sp = (SurveyPoint)sm.getLastSurveyedObject();
		jobDB.storeCoGo(new CoGoData(_offsetTask, sp, _offsetStr));
		
		boolean ccps = ss._isConfirmPointSurvey;
		ss._endTime = new Date(System.currentTimeMillis());		
        // With confirmation on, the confirmation screen opens as request 22, handled in
        // onActivityResult; otherwise the next name is shown and a toast names the stored point.
        if (ccps) {
        	_isSwitchingIntoSubView = true;
        	Intent i = new Intent(_activity, ConfirmPointSurveyActivity.class);
        	startActivityForResult(i, 22);
        } else {   
        	((EditText)findViewById(R.id.editSiteName)).setText(ss._pointName);

        	String s = String.format(__("Point %s has been created"), name);
        	showToast(s);
        }
		saveDistanceValues();
		
        MapComponent map = getMapComponent();
        if (map != null && sp != null) {
        	map.updateItem(sp);
        }
        
	    return ok;
	}
	
	/**
	 * Shows the restore button only while the name and code rows are hidden.
	 */
	public void viewRestoreButton(boolean view) {
		View rb = findViewById(R.id.buttonRestore);
        if (rb != null) { 
        	rb.setVisibility(view ?  View.VISIBLE : View.GONE);
        }
	}
	
	/**
	 * Colours the action button by lift-and-tilt state: a FAB gets a tint and other buttons a
	 * background drawable; tinting errors are logged and ignored.
	 */
	public void setActionButtonBkColorDependsOnLiftTilt() {
		boolean ea = SurveyModel.getInstance().isLiftAndTiltActivated();
		View sb = getActionButton();
		
		if (sb instanceof FloatingActionButton) {
		    try { 
		    	// Without resources, red and green stand in for the theme colours.
		    	int color = getResources() != null ?
		    			getResources().getColor(ea ? R.color.selection_background_color_light : R.color.primaryColorLight) :
		    			(ea ? Color.RED : Color.GREEN);
		    	
				sb.setBackgroundTintList(ColorStateList.valueOf(color));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			sb.setBackgroundResource(ea ? R.drawable.accent : R.drawable.primary);
		}
	}
	
	/**
	 * With lift-and-tilt enabled for point surveys, the button arms or disarms it instead of
	 * surveying; otherwise it toggles a static survey.
	 */
	public void onButtonStaticClicked() {
		SurveyModel sm = SurveyModel.getInstance();
		SurveySettings ss = SurveySettings.getInstance();
		
		if (ss._isLiftAndTiltMode && ss._surveyButton == SurveyButton.POINT) {
			boolean ltm = sm.isLiftAndTiltActivated();
			
			// The model's state is read back after the toggle and applied again, so the toast,
			// ringtone and menu button follow what the model reports.
			sm.setLiftAndTiltActivation(!ltm);
			
			ltm = sm.isLiftAndTiltActivated();
							
			sm.setLiftAndTiltActivation(ltm);

			showToast(ltm ? R.string.lift_and_tilt_mode_activated : R.string.lift_and_tilt_mode_deactivated);

			View sb = getActionButton();
			if (sb != null) {
				if (sb instanceof FloatingActionButtonWithPercent)
					((FloatingActionButtonWithPercent)sb).setPercent(0f, 0, 0);
				setActionButtonBkColorDependsOnLiftTilt();
				JavadRingtoneManager.getInstance().playSettingsRingtone(ltm ? "General.liftAndTiltActivatedRingtone" : "General.liftAndTiltDeactivatedRingtone");
			}
			
			View mb = getMenuButton();
			// The menu stays disabled while lift-and-tilt is armed.
			if (mb != null)
				mb.setEnabled(!ltm);

			setDrawLevelsSettings();
					
			// Disarming restores the controls as after a stopped survey.
			if (!ltm)
				SurveyStoppedOK();			
			return;
		}
				
		startStopPointSurvey();
	}

	/**
	 * Stops the static survey when one is running and starts one otherwise.
	 */
	public void startStopPointSurvey() {
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("SurveyingRTK: startStopPointSurvey");
		}
		SurveyModel sm = SurveyModel.getInstance();

		boolean stop_survey = sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;
		if (stop_survey)
			checkAndStopSurvey(SurveyType.STATIC, StoreSurvveyResult.SURVEY);
		else
			checkAndStartSurvey(SurveyType.STATIC, StoreSurvveyResult.SURVEY);
	}
	
	/**
	 * Starts a remote total-station survey through the usual checks.
	 */
	@Override
	public void storeRemote() {
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("SurveyingRTK.storeRemote");
		}
		checkAndStartSurvey(SurveyType.REMOTE_TS, StoreSurvveyResult.SURVEY);
	}
	
	/**
	 * Validates the fields and starts a survey. A duplicate name opens a dialog whose choices set
	 * a strategy before the start. When ReceiverModel.isJMATE() is true, JMateSurveyActivity runs
	 * first and the start continues from its result.
	 */
	public void checkAndStartSurvey(SurveyType survey_type, StoreSurvveyResult sresult) {
		final SurveySettings ss = SurveySettings.getInstance();		
		final SurveyModel sm = SurveyModel.getInstance();
		if (sm.getSurveyStatus() == ESurveyMode.ESM_STARTED) {
			showToast(__("Survey already started!"));
			return;
		}
		
		// Reset on each start so checkPointName reports existing names and a strategy chosen for
		// an earlier point does not carry over.
		ss.setDuplicatePointStrategy(DuplicatePointStrategy.STOP);
		ss._storeSurveyType = sresult;
		ss._isConfirmCompare = false;
		
		int eop = checkAndSaveSurveySettings();
		
		if (eop == 0) {			
			boolean isJMATE = ReceiverModel.isJMATE();
			if (isJMATE) {
				_surveyType = survey_type;
				JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.SIDESHOT;
				JMateAppSettings jmate = JMateAppSettings.getInstance(); 
	        	jmate.name = ss._pointName; 
		        Intent i = new Intent(_activity, JMateSurveyActivity.class);
		        startActivityForResult(i, 357);
			} else {
				checkAndStartSurveyPart2(survey_type);
			}			
		} else if (eop == R.string.site_name_already_exist) {
			// The next unique name comes from the total-station or the survey point list, matching
			// the current surveying device.
			boolean isTSDevice = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
			final String sn = ((EditText)findViewById(R.id.editSiteName)).getText().toString();
			ss._pointName = sn.trim();
			final JobDB jdb = JobDB.getInstance();
			final String uniqSiteName = !isTSDevice ? jdb.generateNextPointName(sn) : jdb.generateNextTSPointNameForAdd(sn);
			AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
			alert.setTitle(eop);	
			final CharSequence[] items = {String.format(__("Rename %1$s to %2$s"), sn, uniqSiteName),
				__("Rename manual..."), 
				String.format(__("Overwrite %s"), sn), 
				String.format(__("Average with %s"), sn), 
				String.format(__("Compare with %s"), sn), __("Cancel")};
			
			alert.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					// Choices by index: 0 takes the generated name, 1 focuses the name field and
					// stops, 2 overwrites, 3 averages, 4 compares and asks for confirmation, 5
					// cancels.
					switch (item) {
					case 0: 
						((EditText)findViewById(R.id.editSiteName)).setText(uniqSiteName);
						// Saving again copies the new unique name into the settings before the
						// start; its result is not checked.
						checkAndSaveSurveySettings();
						break;
					case 1: 
						((EditText)findViewById(R.id.editSiteName)).requestFocus();
						return;
					case 2: ss.setDuplicatePointStrategy(DuplicatePointStrategy.REWRITE);
						break;
					case 3: ss.setDuplicatePointStrategy(DuplicatePointStrategy.AVERAGE);
						break;
					case 4: 
						ss.setDuplicatePointStrategy(DuplicatePointStrategy.COMPARE);
						ss._isConfirmCompare = true;
						break;
					default:
						return;
					}
					checkAndStartSurveyPart2(survey_type);
				}
			});
			alert.show();			
		} else {
			showToast(eop);
		}
	}	
	
	/**
	 * Locks the controls before asking the model to start, so the status callbacks arrive at a
	 * locked screen.
	 */
	public void checkAndStartSurveyPart2(SurveyType survey_type) {
		SurveyModel sm = SurveyModel.getInstance();

		SurveyStarting();
		sm.doStartPointOrTrajectory(survey_type);
	}
	
	/**
	 * The stop runs on a worker thread so the UI is not blocked; the model reports the outcome
	 * through the status callbacks.
	 */
	public void checkAndStopSurvey(SurveyType survey_type, StoreSurvveyResult sresult) {
		final SurveySettings ss = SurveySettings.getInstance();
		ss._storeSurveyType = sresult;

		final SurveyModel survey = SurveyModel.getInstance();
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK checkAndStoreSurvey");
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				survey.stopSurvey();
			}
		});
		t.start();

	}


	/**
	 * Returns the description field's text. When the settings list did not yet have it, the
	 * autocomplete adapter is rebuilt to include it. Without the field, the stored description is
	 * returned.
	 */
	public String checkAndAddDescription() {
		final SurveySettings ss = SurveySettings.getInstance();		
		EditText ed = (EditText)findViewById(R.id.editSiteDescription);
		
		if (ed == null) 
			return ss._pointDescription;
		
		String descr = ed.getText().toString();
		if (ss.checkAndAddDescription(descr) && (ed instanceof AutoCompleteTextView)) { 
			_descriptionAdapter = new ArrayAdapter<String>(_activity, android.R.layout.select_dialog_item, ss.getDescriptions());
			((AutoCompleteTextView)ed).setAdapter(_descriptionAdapter);
		}
		
		return descr;
	}

	/**
	 * Same as checkAndAddDescription for the code field; the returned text is not written to the
	 * settings here.
	 */
	public String checkAndAddCode() {
		final SurveySettings ss = SurveySettings.getInstance();		
		EditText ed = (EditText)findViewById(R.id.editSiteCode);
		
		if (ed == null) 
			return ss._pointCode;
		
		String code = ed.getText().toString();
		if (ss.checkAndAddCode(code) && (ed instanceof AutoCompleteTextView)) { 
			_codeAdapter = new ArrayAdapter<String>(_activity, android.R.layout.select_dialog_item, ss.getCodes());
			((AutoCompleteTextView)ed).setAdapter(_codeAdapter);
		}
		
		return code;
	}


	/**
	 * Copies the description and code into settings and validates, returning 0 or the string
	 * resource of the first problem. The code-required check reads the code held in settings. The
	 * name is stored only when it passes checkPointName.
	 */
	public int checkAndSaveSurveySettings() {
		final SurveySettings ss = SurveySettings.getInstance();
		
		ss._pointDescription = checkAndAddDescription();			
		checkAndAddCode();

		if (ss._isCodeRequired && (ss._pointCode == null || ss._pointCode.trim().length() == 0))
			return R.string.code_is_required;
			
		EditText et = (EditText)findViewById(R.id.editSiteName);
		String pointName = et.getText().toString();
		int result = checkPointName(pointName);

		if (result != 0) 
			return result;

		ss._pointName = pointName;
		
		return 0;
	}
	
	/**
	 * Checks a point name in order: empty, longer than 40 characters, already in the job while the
	 * duplicate strategy is STOP, then containing a quote, comma or semicolon. For example A;1
	 * fails on the semicolon, and a 41-character name fails as too long.
	 */
	public int checkPointName(String name) {

		JobDB jobDB = JobDB.getInstance();
		SurveySettings ss = SurveySettings.getInstance();
		
		if ((name == null) || (name.length() == 0)) {
			return R.string.site_name_is_empty;
		}
		
		if (name.length() > 40) {
			return R.string.site_name_too_long;
		}
		
		// Duplicates are looked up among total-station points or survey points depending on the
		// device; other strategies allow existing names.
		if (ss._duplicatePointStrategy == SurveySettings.DuplicatePointStrategy.STOP) { 		
			boolean isTSDevice = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
			boolean e = isTSDevice ? jobDB.findTSPoint(name) != null : jobDB.findSurveyPoint(name) != null;
			if (e) return R.string.site_name_already_exist;			
		}
		
		boolean a = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if ((c == '\'') || (c == ',') || (c == ';') || (c == '"')) {
				a = true;
				break;
			}
		}
		if (a)
			return R.string.wrong_char_in_site_name;
		
		return 0;
	}
	
	/**
	 * Opens the editor for the last stored point, trajectory or total-station point under its
	 * name, as request 45; other object types and unnamed objects do nothing.
	 */
	public void editLastSurveyObject() {
		if (_activity == null)
			return;
		
		MapItem obj = SurveyModel.getInstance().getLastSurveyedObject();
		if (obj == null || obj.getName().length() == 0)
			return;
		
		String name = obj.getName();
		Intent i;
		if ((obj instanceof SurveyPoint) || (obj instanceof SurveyTrajectory))
			i = new Intent(_activity, SurveyPointActivity.class);
		else if (obj instanceof TSPoint)
			i = new Intent(_activity, TSPointActivity.class);
		else
			return;
		
		i.putExtra("PointName", name);
		i.putExtra("IsNewPoint", false);
		i.putExtra("FromSurvey", true);
		startActivityForResult(i, 45);
	}
	
	/**
	 * Unlocks the inputs after a stop and shows the next point name. Code, description and feature
	 * values are cleared unless the settings keep them between points.
	 */
	public void enableSurveyControls() {
		final EditText se = (EditText)findViewById(R.id.editSiteName);
		final EditText sd = (EditText)findViewById(R.id.editSiteDescription);
		final View db = findViewById(R.id.buttonDescriptions);
		final EditText ce = (EditText)findViewById(R.id.editSiteCode);
		final View cb = findViewById(R.id.buttonCodes);
		final View lb = findViewById(R.id.buttonLastName);
		final View sb = getActionButton();
		
		if (sb != null) sb.setEnabled(true);
		
		lb.setEnabled(true);
		cb.setEnabled(true);
		ce.setEnabled(true);
		db.setEnabled(true);
		se.setEnabled(true);
		
		SurveySettings ss = SurveySettings.getInstance();
		se.setText(ss._pointName);
		if (!ss._isKeepDescriptionsAfterSurvey) {
			ce.setText("");
			sd.setText("");
			ss._pointFeatureCodeValues = null;
		}
		
		updateActionButton(); 
		updateEventButton();
		updateMenuButton();

		TextView ttv = (TextView) findViewById(R.id.textTime);
		TextView ttv2 = (TextView) findViewById(R.id.textEpochs);
		if (ttv != null) { ttv.setText(""); }
		if (ttv2 != null) { ttv2.setText(""); }
	}
		
	/**
	 * Matches one recognised phrase against start or stop words for the current survey state and
	 * toggles the point survey on a match. While started, stop accepts stop, finish and Russian
	 * words. While stopped, start accepts start, do and Russian stems found anywhere in the
	 * phrase. After one action, every further phrase is reported as handled until restartSR clears
	 * the flag.
	 */
	public  boolean processVoiceCommand(String str) { 
    	if (_isVoiceActionStarted) 
    		return true;
    	if (str == null || str.trim().length() == 0)
    		return false;

    	SurveyModel sm = SurveyModel.getInstance();

		if (sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED ?
				(str.equals("stop") || str.equals("finish") || str.equals("стоп") || 
					str.indexOf("останов") != -1 || str.indexOf("конч") != -1) : 
				sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED &&
					(str.equals("start") || str.equals("do") || 
							str.indexOf("съемк") != -1 ||
							str.indexOf("сним") != -1 ||
							str.indexOf("запуск") != -1 ||
							str.indexOf("нач") != -1)) {
			_isVoiceActionStarted = true;
			startStopPointSurvey();   		
    	}
		return _isVoiceActionStarted;
	}
	

	/**
	 * Restarts listening after each result while voice commands are enabled, so recognition runs
	 * continuously.
	 */
	public class JMTSpeechRecognitationListener implements RecognitionListener {

		public String _prevStr;
		
		@Override
		public void onBeginningOfSpeech() {
			Log.d("SPEECH", "onBeginningOfSpeech ");
			// Reset at each utterance so a phrase equal to the last one is processed again.
			_prevStr = "";
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			Log.d("SPEECH", "onBufferReceived ");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d("SPEECH", "onEndOfSpeech ");
		}

		@Override
		public void onError(int error) {
			Log.d("SPEECH", "onError " + error);
			// 7 is SpeechRecognizer.ERROR_NO_MATCH: listen again
			if (error == 7) {
		    	SurveySettings ss = SurveySettings.getInstance();
            	if (ss.isUseVoiceCommands())     	
					restartSR(_activity);
			} else
				Log.d("SPEECH", "onError " + error);
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onPartialResults(Bundle bundle) {
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			Log.d("SPEECH", "onReadyForSpeech ");
		}

		@Override
		public void onResults(Bundle results) {
			String str = new String();
			Log.d("SPEECH", "onResults " + results);
			ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		    // All alternatives are joined with spaces into one string used to detect a repeat of
		    // the previous result.
		    for (int i = 0; i < data.size(); i++) {
		    	if (str.length() > 0)
		    		str += " ";
		    	str += data.get(i);
	        }
		    
		    boolean is_command = false;
		    // Only when the joined text differs from the previous result is each alternative tried
		    // as a command, until one acts.
		    if (_prevStr == null || !str.equals(_prevStr)) {
		    	_prevStr = str;
			    for (int i = 0; i < data.size(); i++) { 
			    	str += data.get(i);
			    	
			    	String st = data.get(i).toString();
			    	is_command = processVoiceCommand(st);
			    	if (is_command)
			    		break;
			    }
		    }
		    
	    	SurveySettings ss = SurveySettings.getInstance();
        	if (ss.isUseVoiceCommands())     	
				restartSR(_activity);
		}
	
		@Override
		public void onRmsChanged(float rmsdB) {
			Log.d("SPEECH", "onRmsChanged ");
		}
	}
	
	
	public boolean _isVoiceActionStarted = false;
	/**
	 * On Android 6 and later asks for microphone permission when it is denied, with request code
	 * 358; returns true when recognition can start now.
	 */
	public final boolean requestRecordAudioPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (_activity.checkCallingOrSelfPermission(
					Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
				_activity.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 358);
				return false; // speech recognition is started from onActivityResult()
			}
		}		
		return true;
	}

	public JMTSpeechRecognitationListener _speechListener;
	public SpeechRecognizer _speech;
	/**
	 * Creates the recognizer and listener once and reuses them; each call restarts listening.
	 */
	public void startSpeechRecognitation(Activity activity) {

		if (_speech == null) {
			_speech = SpeechRecognizer.createSpeechRecognizer(activity);
			if (_speechListener == null) {
				_speechListener = new JMTSpeechRecognitationListener();
			}
			_speech.setRecognitionListener(_speechListener);
		}
		restartSR(activity);
	}

	/**
	 * Listens for free-form speech in the device's default language with one result; clearing the
	 * action flag lets the next phrase act again.
	 */
	public final void restartSR(Activity activity) {
		if (_speech != null) {
	        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault().getLanguage());
	        i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
	        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			_speech.startListening(i);
			_isVoiceActionStarted = false;
		}
	}

	/**
	 * Opens the surveyed-points map; the switching flag tells closeActivity the screen is only
	 * moving into a sub-view.
	 */
	public void switchToPointMap() {
		if (_activity != null) {
			_isSwitchingIntoSubView = true;
			SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
			Intent i = new Intent(_activity, SurveyPointsFromSurveyActivity.class);
			i.putExtra("FromSurvey", true);
			i.putExtra("ViewMap", true);
			startActivity(i);
		}
	}
	
	/**
	 * Rebuilds the code suggestions and the field text; the field is editable only while no survey
	 * runs.
	 */
	public void setCodeEdit() {
		SurveyModel sm = SurveyModel.getInstance();
		SurveySettings ss = SurveySettings.getInstance();

		_codeAdapter = new ArrayAdapter<String>(_activity, android.R.layout.select_dialog_item, ss.getCodes());
		
		View vce = findViewById(R.id.editSiteCode);
		if (vce == null) 
			return;
		
		EditText ce = (EditText)vce;
		if (ce instanceof AutoCompleteTextView) 
			((AutoCompleteTextView)ce).setAdapter(_codeAdapter);
		
		setCodeString();
		
		ce.setEnabled(sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED);

	}
	

	/**
	 * Builds the code field text from the code and its feature values as CODE,feature=value pairs,
	 * so code TREE with height=5 gives TREE,height=5. Without a code the field is emptied even
	 * when values exist.
	 */
	public void setCodeString() {
		SurveySettings ss = SurveySettings.getInstance();
		String code = "";
		
		if (ss._pointCode != null && ss._pointCode.length() > 0) {
			code = ss._pointCode;
			if (ss._pointFeatureCodeValues != null && ss._pointFeatureCodeValues.length > 0) {									
				for (FeatureCodeFeatureValue v : ss._pointFeatureCodeValues) {
					code += "," + v.feature + "=" + v.value;
				}
			}
		}
		EditText ce = (EditText)findViewById(R.id.editSiteCode);
		ce.setText(code);
	}
	
	/**
	 * Wires listeners for the offset fields, the buttons and the name and description fields;
	 * views absent from the layout are skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

 		AutoCompleteTextView ct1 = (AutoCompleteTextView)findViewById(R.id.editDistance1);
		if (ct1 != null) { 
			ct1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// Focusing a field makes it the target of the next rangefinder reading; focus
					// changes in either direction recompute the offset.
					if (hasFocus) distance_to_set = 1;
					offset1Changed();
				}
			});
			ct1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// A hardware Enter arrives as IME_NULL with a key-down event; Next on the soft
					// keyboard also counts.
					if (((actionId == EditorInfo.IME_NULL) && (event.getAction() == KeyEvent.ACTION_DOWN)) ||
							(actionId == EditorInfo.IME_ACTION_NEXT) ) {
						offset1Changed();
						return true;
					}
					return false;
				}
    		});
			ct1.setOnKeyListener(new View.OnKeyListener() {
    			public boolean onKey(View v, int keyCode, KeyEvent event) {
    			    // Recomputing on every key release keeps the map overlay following the typing.
    			    if (event.getAction() == KeyEvent.ACTION_UP) {
						offset1Changed();
    			    	return true;
    			    }
    			    return false;
    			}
    		});
		}
		
		AutoCompleteTextView ct2 = (AutoCompleteTextView)findViewById(R.id.editDistance2);
		if (ct2 != null) { 
			ct2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) distance_to_set = 2;
					offset2Changed();
				}
			});			
			ct2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Editor actions on the second field are always consumed, even when nothing is
					// recomputed.
					if ((actionId == EditorInfo.IME_NULL) && (event.getAction() == KeyEvent.ACTION_DOWN))
						offset2Changed();
					
					return true;
				}
    		});			
			ct2.setOnKeyListener(new View.OnKeyListener() {
    			public boolean onKey(View v, int keyCode, KeyEvent event) {
    			    if (event.getAction() == KeyEvent.ACTION_UP) {
						offset2Changed();
    			    	return true;
    			    }
    			    return false;
    			}
    		});
			
		}
		
		final View mb = getMenuButton();
		if (mb != null) { 
	        mb.setOnClickListener(new View.OnClickListener() {
	  	      public void onClick(View v) {
	  	    	  // The menu button opens the offset menu.
	  	    	  showOffsetMenu2();
	  	      }
	  	    });
		}

		final View eb = getEventButton();
		if (eb != null) { 
			eb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					eventSurvey();
				}
			});
		}

        ImageButton bt = (ImageButton)findViewById(R.id.buttonLastName);
        if (bt != null) {

            bt.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
  	      		
        	    	// Sub-screens set this flag so closeActivity knows the screen is only
        	    	// switching into a sub-view.
        	    	_isSwitchingIntoSubView = true;    		  

        	    	Intent i = new Intent(_activity, LastPointNames2Activity.class);
        	    	
        	    	startActivity(i);
        	    }
        	});
        	
              		setColorDependsOnTheme(bt);

        }

        bt = (ImageButton)findViewById(R.id.buttonDescriptions);
        if (bt != null) {

            bt.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
   	      		
  	      		_isSwitchingIntoSubView = true;    		  
  	      		
        	    	Intent i = new Intent(_activity, DescriptionsActivity2.class);
        	    	
        	    	startActivity(i);
        	    }
        	});
        	
              		setColorDependsOnTheme(bt);
        
        }
        

        bt = (ImageButton)findViewById(R.id.buttonCodes);
        if (bt != null) {

            bt.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
  	      		
        	    	showCodesActivity();
        	    }
        	});
        	
              		setColorDependsOnTheme(bt);
        
        }

        bt = (ImageButton)findViewById(R.id.buttonTakePhoto);
        if (bt != null) {

            bt.setOnClickListener(new View.OnClickListener() {
        	    
        	    public void onClick(View v) {
        	    	checkCameraPermissionsToTakePhoto();
        	    }
        	});
        	
              		setColorDependsOnTheme(bt);
        
        }

        bt = (ImageButton)findViewById(R.id.buttonRecordAudio);
        if (bt != null) {

            bt.setOnClickListener(new View.OnClickListener() {
        	    
        	    public void onClick(View v) {
        	    	
        	    	checkAudioPermissionsToRecordAudio();
        	    }
        	});
        	
              		setColorDependsOnTheme(bt);
        
        }
        
        final View sb = getActionButton();
        if (sb != null) {        	
        	// Pressing during a survey first cancels any automatic re-surveys, so this stop is the
        	// last.
        	sb.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
                	final SurveyModel sm = SurveyModel.getInstance();    			
				if (sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
        	    		SurveySettings ss = SurveySettings.getInstance();
        	    		ss._reSurvey = -1;
        	    		updateSurveyingInformation();
        	    	}
        	    	surveyButtonPressed();
        	    }
        	});
        }

        final Button b_sp1 = (Button)findViewById(R.id.buttonSelectPoint1);
		if (b_sp1 != null) { 
			b_sp1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectOffsetP1();
				}
			});
		}
		
        final Button b_sp2 = (Button)findViewById(R.id.buttonSelectPoint2);
		if (b_sp2 != null) { 
			b_sp2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectOffsetP2();
				}
			});
		}
		
        final Button b_store = (Button)findViewById(R.id.buttonStoreOffset);
		if (b_store != null) { 
			b_store.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					storeOffset();
				}
			});
		}
		
		TextView se = (EditText)findViewById(R.id.editSiteName);
		if (se != null) {
			se.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
							(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							) {
						// Shift+Enter is not consumed; otherwise the typed name goes straight into
						// settings.
						if (event == null || !event.isShiftPressed()) {   		
							String str = v.getText().toString();
							SurveySettings ss = SurveySettings.getInstance();
							ss._pointName = str;
							return true; 
						}
					}
					return false;
				}
				
			});
		}

		final EditText sd = (EditText)findViewById(R.id.editSiteDescription);
		if (sd != null) {
			sd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
							(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							) {
						if (event == null || !event.isShiftPressed()) {   		
							String str = v.getText().toString();
							SurveySettings ss = SurveySettings.getInstance();
							ss._pointDescription = str;
							// With the expandable description, Enter also brings back the hidden
							// name and code rows.
							if (ss._expandDescriptionView)
								restoreNameAndCode();
							return true; 
						}
					}
					return false;
				}
			});
			
					
		}

		// Matches the text background to whether a survey is already running when the screen is
		// created.
		shorOrHideSurveyTextsBackground(SurveyModel.getInstance().getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED);
	}
	
	/**
	 * Handles only the edit-last-point item, opening its editor.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_delete_last_surveyed_point) {
			editLastSurveyObject();
			return true;
		}
		return false;
	}
	
	/**
	 * Enables the edit-last item only when the last surveyed object still exists in the job,
	 * naming it in the title; trajectories are looked up with findSurveyPoint like points.
	 */
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.action_delete_last_surveyed_point);
		if (mi == null)
			return;
		
		MapItem obj = SurveyModel.getInstance().getLastSurveyedObject();
		boolean enabled = false;
		if (obj != null && obj.getName().length() > 0) {
			String name = obj.getName();
			JobDB jobDB = JobDB.getInstance();
			if (obj instanceof SurveyPoint && jobDB.findSurveyPoint(name) != null) {
				mi.setTitle(String.format(__("Edit last surveyed point %s"), name));
				enabled = true;
			} else if (obj instanceof SurveyTrajectory && jobDB.findSurveyPoint(name) != null) {
				mi.setTitle(String.format(__("Edit last surveyed trajectory %s"), name));
				enabled = true;
			} else if (obj instanceof TSPoint && jobDB.findTSPoint(name) != null) {
				mi.setTitle(String.format(__("Edit last TS point %s"), name));
				enabled = true;
			}
		}
		mi.setEnabled(enabled);
		if (!enabled)
			mi.setTitle(R.string.action_delete_last_surveyed_point);
	}
	
	/**
	 * A restored screen keeps its fields, so the next onResume skips reinitialising them.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		isTheSamePoint = true;
	}
	
	/**
	 * Saves the typed point fields into settings; the bundle is not used.
	 */
	public void onSaveInstanceState(Bundle outState) {
		checkAndSaveSurveySettings();
	}
	
	public boolean _isLandscape;
	
	/**
	 * Rebuilds the screen each time it comes to the front: rangefinder handler, status bar,
	 * buttons, offset controls and point fields. It also rebuilds the level and compass, hybrid
	 * RTK, multi-engine and height-filter widgets with their timers, sets info text visibility,
	 * starts IMU debugging and turns on voice commands. When the level layouts exist, their
	 * containers are emptied first and the widgets created anew.
	 */
	@Override
    public void onResume() {
		super.onResume();

		_isIntervalSurveying = _activity.getIntent().getBooleanExtra("SurveyByInterval", false);
		

		if (_rangefinderHandler == null) {
			
			_rangefinderHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String obj;

					if (msg.what == 10) {
						obj = (String) msg.obj;
						
						SurveySettings ss = SurveySettings.getInstance();
						// Along-line and perpendicular use one distance, so with neither field
						// focused their readings always go to the first field.
						boolean try_one = ss._offset_type != 5 && ss._offset_type != 2;
						
						AutoCompleteTextView de1 = (AutoCompleteTextView)findViewById(R.id.editDistance1);
						AutoCompleteTextView de2 = (AutoCompleteTextView)findViewById(R.id.editDistance2);
						boolean set = false;
						
						// A focused field takes the reading; otherwise distance_to_set picks the
						// field and is flipped. With neither field focused and distance_to_set 1,
						// the first reading fills Distance1, the next Distance2, then Distance1
						// again.
						if (de1.hasFocus()) {set=true; de1.setText(obj); distance_to_set = 2; offset1Changed(); }
						else if (de2.hasFocus()) {set=true; de2.setText(obj); offset2Changed(); distance_to_set = 1; }
						else if (distance_to_set == 1 || !try_one) {set=true; de1.setText(obj); offset1Changed(); distance_to_set = 2; }
						else if (distance_to_set == 2 && try_one) {set=true; de2.setText(obj); distance_to_set = 1; }
						else distance_to_set = 1;
						
						if (set) {
							showToast(obj);															
						} 
					}
				}
			};
		}

		// Connects the shared status bar instance; closeActivity disconnects it.
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(_activity, null);
		
		UtilsCommunication.setRangefinderDataListener(SurveyingRTK.this);
				
		SurveyModel sm = SurveyModel.getInstance();
  		SurveySettings ss = SurveySettings.getInstance();
  		
  		sm.setSurveyInfoModeSurvey();
					
		updateActionButton();		
		updateEventButton();
		updateMenuButton(); 
		
		updateOffsetControls();
		
		checkAntennaAndReceiverMatch();

		checkDelayModeAndMultiRTK(ss._is5HzMode);
		
		final View sb = getActionButton();
		if (_activity != null && sb != null) {
			_activity.registerForContextMenu(sb);
			
			setActionButtonBkColorDependsOnLiftTilt();
		}
									
	    final Button buttonStore = (Button)findViewById(R.id.buttonStore);
		if (buttonStore != null) {
				
			buttonStore.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					
					// The store screens get this controller through a static setter before they
					// start, so they can reach the survey settings.
					StorePointActivity.setShowSurveySettingsInterface(SurveyingRTK.this);
				    Intent i = new Intent(_activity, StorePointActivity.class);
				    startActivity(i);
				}
			});
	    	if (_isIntervalSurveying)
	    		buttonStore.setText(R.string.start_stop_button);
	    }

	    final Button button4 = (Button)findViewById(R.id.buttonAveragePeter);
		if (button4 != null) {
				
			button4.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					
					StorePointAverageActivity.setShowSurveySettingsInterface(SurveyingRTK.this);
				    Intent i = new Intent(_activity, StorePointAverageActivity.class);
				    startActivity(i);
				}
			});
	    	if (_isIntervalSurveying)
	    		button4.setVisibility(View.GONE);
	    }

	    final Button button5 = (Button)findViewById(R.id.buttonOffset);
		if (button5 != null) {
				
			button5.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					
					StorePointOffsetActivity.setShowSurveySettingsInterface(SurveyingRTK.this);
				    Intent i = new Intent(_activity, StorePointOffsetActivity.class);
				    startActivity(i);
				}
			});
	    	if (_isIntervalSurveying)
	    		button5.setVisibility(View.GONE);
	    }

		
	    final Button buttonConfigure = (Button)findViewById(R.id.buttonConfigure);
		if (buttonConfigure != null) {
				
			buttonConfigure.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {

					showSurveySettings();						

				}
			});
		}
					
		
		JobDB jobDB = JobDB.getInstance();
		
		// On a fresh entry the name is advanced when the current one already exists in the job,
		// and the description and code fields are reset from settings. After a restore or
		// confirmation result the flag is consumed and the fields are left as they are.
		if (!isTheSamePoint) {
			
			boolean e = false;
			if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
				e = jobDB.findTSPoint(ss._pointName) != null;
			else
				e = jobDB.findSurveyPoint(ss._pointName) != null;
			
			if (e)
				ss.generateNextPointOrTrajectoryName();
			((EditText)findViewById(R.id.editSiteName)).setText(ss._pointName);
				
			_descriptionAdapter = new ArrayAdapter<String>(_activity, android.R.layout.select_dialog_item, ss.getDescriptions());

			EditText sd = (EditText)findViewById(R.id.editSiteDescription);
			if (sd != null) {
				if (sd instanceof AutoCompleteTextView)
					((AutoCompleteTextView)sd).setAdapter(_descriptionAdapter);
				
				sd.setText(ss._pointDescription);
				
				// With the expandable description, focusing it hides name and code and leaving it
				// restores them; the restore button shows them again and moves focus to the survey
				// layout.
				if (ss._expandDescriptionView) {
					sd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					    public void onFocusChange(View view, boolean hasFocus) {
					    	View rb = findViewById(R.id.buttonRestore);
					        if (rb != null) {
					        	if (!hasFocus)
					        		restoreNameAndCode();
					        	else
					        		hideNameAndCode();
					        }					        	
					    }
					});

					final View rb = findViewById(R.id.buttonRestore);
					if (rb != null) {
					    rb.setOnClickListener(new View.OnClickListener() {
				            public void onClick(View v) {
				            	showOrHideNameAndCode(true);
				            	View ls = findViewById(R.id.layoutSurvey);
				            	if (ls != null) 
				            		ls.requestFocus();
				            }
				        });		    	
					}
				} else {
					sd.setOnFocusChangeListener(null);
					viewRestoreButton(false);
				}
			}

			setCodeEdit();
		} else {
			isTheSamePoint = false;
		}
		
		updateSurveyingInformation();
				
		SurveyButton bt = ss._surveyButton;
		// Any button other than point and the two trajectory kinds is an offset mode.
		_isOffset = bt != SurveyButton.POINT && bt != SurveyButton.TRAJECTORY && bt != SurveyButton.FAST_TRAJECTORY;
		
		showOrHideNameViewDescription();
        
	    final EditText et_ssn = (EditText)findViewById(R.id.editSiteName);
	    if (et_ssn != null)
	    	et_ssn.setEnabled(sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED);

	    final View bt_ln = findViewById(R.id.buttonLastName);
	    if (bt_ln != null)
	    		bt_ln.setEnabled(sm._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);

	    final View bt_dc = findViewById(R.id.buttonDescriptions);
	    if (bt_dc != null)
		    bt_dc.setEnabled(sm._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);

	    final View bt_cd = findViewById(R.id.buttonCodes);
	    if (bt_cd != null)
	    	bt_cd.setEnabled(sm._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);

		// From here SurveyModel reports status changes to this instance until closeActivity
		// removes it.
		sm.setSurveyStatusChangeListener(this);
		
		boolean is_multertk = ss.isMultiRTKMode();
				
		// Map mode is a layout with the action FAB but no menu FAB; there the widgets are doubled
		// in size and drawn without a background.
		boolean is_map_mode = (findViewById(R.id.buttonActionFab) != null)
			&& (findViewById(R.id.buttonMenuFab) == null);
		
		LinearLayout ln = (LinearLayout)findViewById(R.id.layoutLevelCompass);
		LinearLayout layoutLCL = (LinearLayout)findViewById(R.id.layoutLevelCompassLarge);
		LinearLayout layoutLCLHRTK = (LinearLayout)findViewById(R.id.layoutLevelCompassLevelAndHRTKSmall);
		LinearLayout layoutLCS = (LinearLayout)findViewById(R.id.layoutLevelCompassSmall);
		LinearLayout layoutLCVS = (LinearLayout)findViewById(R.id.layoutLevelCompassVerySmall);
		DrawLevels dl = (DrawLevels)findViewById(R.id.levelView);
		
		if (dl != null) { 
			ViewParent vn = dl.getParent(); 
			vn.getParent();
			// A levels view inside the map's touch wrapper is used only in map mode; otherwise a
			// new view is created.
			if ((vn instanceof TouchableWrapper) && (!is_map_mode))
				dl = null;
		}

		// The level-area containers are emptied and the widget references cleared so the widgets
		// can be rebuilt for the current settings.
		if ((ln != null) || ((layoutLCS != null) || (dl != null))) {

			if (layoutLCVS != null) 
				layoutLCVS.removeAllViews();
	    	if (layoutLCS != null) 
	    		layoutLCS.removeAllViews();
	    	if (layoutLCL != null) 
	    		layoutLCL.removeAllViews();
	    	
	    	_drawLevels = null;
			_drawCompass = null;
			_drawHybridRTK = null; 
			_drawV6 = null;
			_drawHeightFilter = null;
					
			// Levels and compass need a source that is both available and selected, in the
			// receiver or in the controller.
			boolean show_levels_compass = 
				((ss.isCompassAndLevelsAvailableInReceiver() && ss.isUseCompassAndLevelsFromReceiver()) ||
				(ss.isCompassAndLevelsAvailableInController() && ss.isUseCompassAndLevelsFromController()));
			
			int size;
			int h;
			if (show_levels_compass && ss.isShowCompassAndLevels()) {
				
				// Widget size is 200 on large screens, 110 on smaller ones in multi-RTK mode and
				// 140 otherwise, doubled in map mode. h is twice the size, so a small screen in
				// map mode gives 280 and 560.
				if (!isSmallScreen() && !isMiddleScreen())
					size = 200;
				else if (is_multertk)
					size = 110;
				else
					size = 140;
				
				if (is_map_mode)
					size *= 2;
				
				h = size * 2;				
  
				if (dl != null) {
					_drawLevels = dl;
				} else {
					// The receiver model picks which receiver image the levels view draws.
					_drawLevels = new DrawLevels(_activity, size, 
						ReceiverModel.getInstance().isTriumph3() ? DrawLevels.ReceiverType.TRIUMPH3 : 
							ReceiverModel.getInstance().isTriumph2() || ReceiverModel.getInstance().isTriumph3NR() ? DrawLevels.ReceiverType.TRIUMPH2 : DrawLevels.ReceiverType.TRIUMPH1M, is_map_mode);
				}
			    _drawLevels.setVisibility(View.VISIBLE);
			    _drawLevels.setBackgroundColor(is_map_mode ? 0 : (isBlackTheme() ? Color.BLACK : Color.WHITE));
			    _drawLevels.setMapMode(is_map_mode);
			    
			    // Outside map mode a tap opens compass and levels settings as request 226, and a
			    // long press opens the info screen as request 225.
			    if (!is_map_mode) {
				    _drawLevels.setOnClickListener(new View.OnClickListener() {
				    	   public void onClick(View v) {
				    		   Intent intent = new Intent(_activity, CompassLevelsSettingsActivity.class);
				    		   startActivityForResult(intent, 226);
				    	   }
				    });
				    _drawLevels.setOnLongClickListener(new View.OnLongClickListener() {
	            	    public boolean onLongClick(View v) {
	            	    	_isSwitchingIntoSubView = true;
	            	    	Intent i = new Intent(_activity, V6InfoActivity.class);
	            		    i.putExtra("showCompass", true);
	            		    i.putExtra("showLevels", true);
	            		    i.putExtra("showV6", false);
	            			_activity.startActivityForResult(i, 225);
	            	    	
	            	        return false;
	            	    }
	            	});
			    }
			    
			    setDrawLevelsSettings();
			    
				// When the levels view comes from the layout no compass is added; otherwise both
				// go into the container that matches the screen size.
				if (dl == null) {
			        if ((isVerySmallScreen()) && (layoutLCVS != null)) {
			        	layoutLCVS.addView(_drawLevels);
			        } else if ((isSmallScreen() || isMiddleScreen()) && (layoutLCS != null)) {
						layoutLCS.addView(_drawLevels);
			        } else if (layoutLCL != null) {
						layoutLCL.addView(_drawLevels);
			        }
			
					_drawCompass = new DrawCompass2(_activity, size, 
							ReceiverModel.getInstance().isTriumph3() ? DrawCompass2.ReceiverType.TRIUMPH3 : 
								ReceiverModel.getInstance().isTriumph2() || ReceiverModel.getInstance().isTriumph3NR() ? DrawCompass2.ReceiverType.TRIUMPH2 : DrawCompass2.ReceiverType.TRIUMPH1M);
					_drawCompass.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
					_drawCompass.setIsCalibrated(ss.isCompassCalibratedOK());
			        
			        if ((isVerySmallScreen()) && (layoutLCVS != null)) {
				          layoutLCVS.addView(_drawCompass);
				     } else if ((isSmallScreen() || isMiddleScreen()) && (layoutLCS != null)) {
				          layoutLCS.addView(_drawCompass);
				     } else if (layoutLCL != null) {
				          layoutLCL.addView(_drawCompass);
				     }
					if (layoutLCVS != null) layoutLCVS.invalidate();
					if (layoutLCS != null) layoutLCS.invalidate();
					if (layoutLCLHRTK != null) layoutLCLHRTK.invalidate();
					if (layoutLCL != null) layoutLCL.invalidate();
				}
					
				
				// The poll runs every 200 ms on the UI thread through the handler. It redraws
				// compass and levels only for the first sample or for a new one with a quality
				// value, and adds any time beyond 200 ms to _time.
				_time = 0;					
				_isLandscape = _activity != null ? _activity.isScreenLandscape() : false; 
				if (_timerHandler == null) 
					_timerHandler = new Handler();	
				if (_timer == null) {
					_timer = new Timer();
					_timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (_timerHandler != null) _timerHandler.post(new Runnable() {
								
								public void run() {
									// a negative _time means an earlier update was late: skip this tick
									if (_time < 0) {
										_time -= 200;
										if (_time < 0) _time = 0;
										return;
									}
									
									long dttm = System.currentTimeMillis();
									
				    	
									ReceiverModel rm = ReceiverModel.getInstance();
				    			
									LevelQ lq = rm.getLevelQ();
				    			
									if(lq != null) {
										if (_levelQ == null || (_levelQ.time != lq.time &&  lq.hasQ)) {			
											_levelQ = lq;
											updateCompassAndLevels(_levelQ);
										}
										long dt = System.currentTimeMillis() - dttm - 200;
										if (dt > 0) {
											_time += dt;
										}
									}
								}
							});		
						}
					}, 0, 200);
				}
			} else {
				if (dl != null)
					dl.setVisibility(View.GONE);
				h = 300;
			}
  
			// The hybrid RTK progress widget is added only for point surveys with a positive
			// hybrid RTK time.
			if ((ss._surveyButton == SurveyButton.POINT) && (ss._hybridRTKTime > 0) && (ln != null)) {				
				
					// Height is 100 on very small screens and 140 on large ones. On small or
					// middle screens it is 160 when the small container holds at most one view,
					// and otherwise keeps its earlier value. On those screens the width becomes
					// 100, or 70 in landscape.
					size = 160;
					if (isVerySmallScreen())
						h = 100;
					else if (isSmallScreen() || (isMiddleScreen() && layoutLCS != null)) {
						if (layoutLCS.getChildCount() <= 1)
							h = 160;
							
						_isLandscape = _activity != null ? _activity.isScreenLandscape() : false; 
						size = _isLandscape ? (int)(100 * 0.70) : 100;
					} else
						h = 140;
			        
					_drawHybridRTK = new DrawHybridRTK(_activity, h, size, _isLandscape);
					_drawHybridRTK.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
					
					// When the small container already holds two or more views, the widget
					// replaces the second view of the combined level-and-hybrid container.
					if (isVerySmallScreen()) {
						layoutLCVS.addView(_drawHybridRTK);				
					} else if (!isSmallScreen() && !isMiddleScreen()) {
						if (layoutLCL != null) 
							layoutLCL.addView(_drawHybridRTK);
					} else if (layoutLCS.getChildCount() > 1) { 
						if (layoutLCLHRTK.getChildCount() > 1) 
							layoutLCLHRTK.removeViewAt(1);
						layoutLCLHRTK.addView(_drawHybridRTK);
					} else
						layoutLCS.addView(_drawHybridRTK);
					if (layoutLCL != null) {
						if (layoutLCVS != null) layoutLCVS.invalidate();
						if (layoutLCS != null) layoutLCS.invalidate();
						if (layoutLCLHRTK != null) layoutLCLHRTK.invalidate();
						layoutLCL.invalidate();
					}
					
					if (_timerHandlerHybridRTK == null) 
						_timerHandlerHybridRTK = new Handler();	
					if (_timerHybridRTK == null) {
						_timerHybridRTK = new Timer();
						_timerHybridRTK.schedule(new TimerTask() {
							@Override
							public void run() {
								if (_timerHandlerHybridRTK != null) _timerHandlerHybridRTK.post(new Runnable() {									
									public void run() {
										_drawHybridRTK.invalidate();
									}
								});		
							}
						}, 0, 1000);
					}
			}
		}
						
		// Multi-engine status is queried on a worker thread and drawn later on the UI thread.
		showV6OnResume();
		
		// The height filter widget is added only to the large container.
		if (ss._useHeightFilter && layoutLCL != null) {
			_drawHeightFilter = new DrawHeightFilter(_activity, 200, 100);
			_drawHeightFilter.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
			layoutLCL.addView(_drawHeightFilter);
			layoutLCL.invalidate();
		}
        
    	// Sets the last saved remote point time to the current epoch's time.
    	final GPSEpoch epoch_dummy = SurveyModel.getInstance().getEpoch();
        if (epoch_dummy != null) sm._lastSavedRemotePointTime = epoch_dummy.time;

		if (_elapsedTimeHandler == null) 
			_elapsedTimeHandler = new Handler();	
		if (_elapsedTimeTimer == null) {
			_elapsedTimeTimer = new Timer();
			_elapsedTimeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (_elapsedTimeHandler != null) {
						_elapsedTimeHandler.post(new Runnable() {									
							public void run() {
								elapsedTimeFunction();
							}
						});
					}
				}
			}, 0, 500);
		}
		
		setAdditionalInfoViews();

		View lLinkSettings = findViewById(R.id.layoutAntennaSettings);
  		if (lLinkSettings != null) 
  			lLinkSettings.setVisibility(ss._showMoreSurveyControls ? View.VISIBLE : View.GONE);
  		
		View tt = findViewById(R.id.textTime);
  		if (tt != null) 
  			tt.setVisibility(ss._showSurveyingInfo ? View.VISIBLE : View.GONE);

  		tt = findViewById(R.id.textEpochs);
  		if (tt != null) 
  			tt.setVisibility(ss._showSurveyingInfo ? View.VISIBLE : View.GONE);
  		
  		tt = findViewById(R.id.textCoordinates);
  		if (tt != null) 
  			tt.setVisibility(ss._showCoordinatesInSurveying ? View.VISIBLE : View.GONE);

  		tt = findViewById(R.id.textRMS);
  		if (tt != null) 
  			tt.setVisibility(ss._showCoordinatesInSurveying ? View.VISIBLE : View.GONE);

  		tt = findViewById(R.id.tableImuTexts);
  		if (tt != null) { 
  			// IMU debug texts appear only with the IMU on and debugging enabled; the receiver is
  			// then asked on a worker thread to start 1 Hz tilt output.
  			tt.setVisibility(ss._useIMU != SurveySettings.IMUMode.OFF && ss._debugIMU ? View.VISIBLE : View.GONE);
  			if (ss._useIMU != SurveySettings.IMUMode.OFF && ss._debugIMU) {
  				setupDebugIMUControls();
  
  				new Thread(new Runnable() {			
  					public void run() {  
  						ReceiverModel rm = ReceiverModel.getInstance();
  						
  						rm.startIMUSurveyTilt1Hz();
  				}
  				}).start();

  			} 
  		}
  		
        // Back on this screen, so a later close is a real close.
        _isSwitchingIntoSubView = false;
      	_isNameAndCodeHiden = false;

      	if (ss.isUseVoiceCommands()) {
      	
	      	boolean can_initialize = requestRecordAudioPermission();
	    	if (can_initialize)
        		startSpeechRecognitation(_activity);
      	}
      	
        hideKeyboard(_activity);
    }
	
	/**
	 * Both hide and restore check the flag, so repeated focus changes do not reapply the same
	 * visibility.
	 */
	public void hideNameAndCode() {
        if (!_isNameAndCodeHiden) {
        	showOrHideNameAndCode(false);
        }		
	}
	
	public void restoreNameAndCode() {
        if (_isNameAndCodeHiden) {
        	showOrHideNameAndCode(true);
        }		
	}
	
	public void showOrHideNameAndCode(boolean show) {	    
      	// The flag changes even when the layout has no restore button, in which case the views are
      	// left as they are.
      	_isNameAndCodeHiden = !show;
  		
      	if (findViewById(R.id.buttonRestore) == null) return;
	
        // The name, code and photo rows hide together, and the restore button appears while they
        // are hidden.
        int ids[] = { R.id.layoutName, R.id.layoutCode, R.id.layoutPhotoImage };
        for (int i = 0; i < ids.length; i++) {
        	View v = findViewById(ids[i]);
        	if (v != null) {
            	v.setVisibility(show ? View.VISIBLE : View.GONE);
           }
        }
        viewRestoreButton(!show);
    }
	
	/**
	 * Applies the settings that show or hide the name and description rows.
	 */
	public void showOrHideNameViewDescription() {
		SurveySettings ss = SurveySettings.getInstance();
		
		View ln = findViewById(R.id.layoutName);
		if (ln != null)
			ln.setVisibility(ss._showNameView ? View.VISIBLE : View.GONE);
		
		View ld = findViewById(R.id.layoutDescription);
		if (ld != null)
			ld.setVisibility(ss._showDescriptionView ? View.VISIBLE : View.GONE);
	}

	/**
	 * Offers actions for a tapped map point: edit, stake out, directions in a map app, delete or
	 * close; trajectories are ignored.
	 */
	@Override
	public void onMapItemWindowClick(MapItem obj) {
		
		if (obj instanceof TrajectoryMapItem)
			return;
						
		final MapItem point = obj;
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(String.format(__("What to do with point %1$s?"), obj.getName()));
		
		final SurveySettings ss = SurveySettings.getInstance();

		ss.isStakeout();
		builder.setItems(new String[] {__("View/Edit"), __("Stake"), 
				__("Create Route"), __("Delete"), __("Close")}, new DialogInterface.OnClickListener() {
			
		    public void onClick(DialogInterface dialog, int item) {
		    	SurveySettings ss = SurveySettings.getInstance();

		    	// Catalog points open in the catalog editor, other list items in the points
		    	// editor.
		    	if (item == 0 && point instanceof ListItem) {
		    		if (point instanceof CatalogPoint) 
		    			CatalogPointsActivity3.editPoint(_activity, (CatalogPoint)point);
		    		else {
		    			PointsFragment.editPoint(_activity, (ListItem)point);
		    		}
		    		
		    	}
		    	else if (item == 1 && point instanceof PointMapItem) {
		    		
		    		PointMapItem pmi = (PointMapItem) point;
		    		
					// Switches settings to point stakeout with the item as target in the working
					// system, labelled by its data source type, and hands the target to the host
					// when it accepts one.
					ss.setPointStakeoutMode();
					SelectedPoint  target = new SelectedPoint();
					target.name = pmi.getName();
					Coordinate c = pmi.getCoordinateClone();
					ConvertAndFormat.getInstance().toCWS(c);
					target.setCooordinate(c);
					if (point instanceof DesignPoint) {
						target.dataSource = new SelectPointDataSource(__("Design Points"), SelectPointDataSource.DataSourceType.DESIGN);
					} else if (point instanceof SurveyPoint) {
						target.dataSource = new SelectPointDataSource(__("Surveyed Points"), SelectPointDataSource.DataSourceType.SURVEY);
					} else if (point instanceof TSPoint) {
						target.dataSource = new SelectPointDataSource(__("TS Points"), SelectPointDataSource.DataSourceType.TS);
					} else if (point instanceof RTKBase) {
						target.dataSource = new SelectPointDataSource(__("RTKBase Points"), SelectPointDataSource.DataSourceType.RTKBASE);
					}
					ss.setTarget(target);
		    		
					ss._surveyButton = SurveyButton.STAKEOUT_POINT;

					if (_activity instanceof SetTargetInterface) {	    	
						((SetTargetInterface)_activity).setTargetFromMap(target);
					}
		    	}
		    	else if (item == 2) {
		    		// Directions use the point's WGS84 latitude and longitude in a view intent
		    		// handled by a map application.
		    		Coordinate cpc = ((PointMapItem)point).getCoordinateClone();
		    		ConvertAndFormat.getInstance().toWGS84(cpc);
	
		    		String uri = "http://maps.google.com/maps?daddr=" + String.valueOf(cpc.lat()) + "," + String.valueOf(cpc.lon());
	       			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	       			 
	       			startActivity(intent);
	       			    			
		    	}
		    	else if (item == 3) {
		    		deleteMapItem(point);
		    	}
		    }
		}
		);
		AlertDialog alert = builder.create();
		alert.show();		
	}

	/**
	 * Prefers the floating action button and falls back to the plain action button.
	 */
	@Override
	public View getActionButton() {
		
		View sb = findViewById(R.id.buttonActionFab);
		sb = sb != null ? sb : findViewById(R.id.buttonAction);
		
		return sb;
	}
	
	public View getEventButton() {
		View sb = findViewById(R.id.buttonEventFab);
		sb = sb != null ? sb : findViewById(R.id.buttonEvent);
		
		return sb;
	}

	/**
	 * Writes an event mark with the current name to the receiver and toasts the outcome.
	 */
	public boolean eventSurvey() {
		if (_event_name == null || _event_name.length() == 0) {
			_event_name = String.format("EVENT%02d", _event_index++);
		}
		boolean ok = ReceiverModel.getInstance().writeEventEvents(_event_name);
		if (ok)
			showToast(String.format(__("Event %s is written ok"), _event_name));
		else
			showToast(__("Can't write event!"));
		
		return ok;
	}

	/**
	 * Carries multi-engine facts gathered on a worker thread to the UI-thread drawing code.
	 */
	public class V6Info { 
		public int multiRTK;
		public boolean isMultiRTKEnabled;
		public boolean isMultiEngineV6_403;
		public String enginePriioritiesList;
	}
	
	/**
	 * Queries the receiver on a worker thread. It refreshes coordinate system info when that comes
	 * from RTCM3. If no view needs multi-engine data it turns RTK info messages off; otherwise it
	 * gathers the engine count, state and priorities and posts them to showV6OnResume2.
	 */
	public void showV6OnResume() {

		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				SurveySettings ss = SurveySettings.getInstance();
				ReceiverModel rm = ReceiverModel.getInstance();
				
				if (ss._isUseCSFromVRS == ReceiverWorkThread.CSFromVRS.RTCM3)
					rm.getCoordinateSystemInfo();

				boolean show_v6 = ss.isShowV6Engines();
				boolean show_v6_in_info = false;
				if (ss._showAditionalView) {
					ArrayList<String> views = ss.getAdditionalViewIndexes();
					
					for (String s : views) {
						if (s == null)
							continue;
						DrawWhiteBox.What w = DrawWhiteBox.string2what(s);
						if (w == DrawWhiteBox.What.V6_ENGINES)
							show_v6_in_info = true; 
					}
				}

				// A receiver that is not working is left alone, and no display is built.
				if (!rm.isWorking())
					return;
					
				if (!show_v6 && !show_v6_in_info) {
					rm.disableRTKInfoMessages2();
				} else {
					final V6Info info = new V6Info();
					info.multiRTK = rm.getMultiRTKNumberOfEngines(true);			
					ReceiverModel.V6State v6_enabled = rm.isV6Enabled();
					// Multi-engine counts as enabled for these four states, incompatible hardware
					// included.
					info.isMultiRTKEnabled = (v6_enabled == ReceiverModel.V6State.V6_403_OK) || 
							(v6_enabled == ReceiverModel.V6State.V6_OK) || (v6_enabled == ReceiverModel.V6State.V4_OK) ||
							(v6_enabled == ReceiverModel.V6State.V6_INCOMPATIBLE_HARDWARE);
					
					
					// Messages are enabled when multi-engine is on or more than one engine is
					// reported, and the second argument is the opposite.
					boolean show = info.isMultiRTKEnabled || info.multiRTK > 1;
					info.isMultiEngineV6_403 = v6_enabled == ReceiverModel.V6State.V6_403_OK;
					
					rm.enableRTKInfoMessages(show, !show);
					
					if (info.isMultiEngineV6_403)
						info.enginePriioritiesList = rm.getAllEnginePriorities();

					if (_activity != null)
						_activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								showV6OnResume2(info);
							}
						});				
				}
			}
		});
		t.start();
	}
	
	/**
	 * Adds the multi-engine display to the large container and starts its once-per-second refresh,
	 * or stops the refresh when the display is not wanted.
	 */
	public void showV6OnResume2(final V6Info info) {
		
		int multiRTK = info.multiRTK;
		
		// Base height 250 scales to 200 on very small screens and 225 on small ones. On middle
		// screens it becomes 200 in portrait or 75 in landscape. The width is the screen width
		// minus 10 pixels.
		int hight = 250;
		
        if (isVerySmallScreen())
  			hight = (int)(hight * 0.8);
            else if (isSmallScreen())
  			hight = (int)(hight * 0.9);
            else if (isMiddleScreen()) {
   			if (!_isLandscape)
   				hight = (int)(hight * 0.8);
   			else
   				hight = (int)(hight * 0.3);
            }
        
		DisplayMetrics displaymetrics = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels - 10;
		
  		SurveySettings ss = SurveySettings.getInstance();
  		
  		LinearLayout l = (LinearLayout)findViewById(R.id.layoutLevelCompassLarge);
  		if (ss.isShowV6Engines()) {
  			if (_drawV6 == null) {
  				if (l != null) {
					_drawV6 = new DrawV6(_activity, width, hight, !isSmallScreen(), true, this);
  					_drawV6.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
  					_drawV6.setMinimalNumberOfRTKEngines(ss._minimalNumberOfRTKEngines);
  					if (info.isMultiEngineV6_403) {
  						String as = info.enginePriioritiesList;
  						// Priorities arrive as brace groups separated by "},": {a},{b} splits into
  						// {a and {b}, and removing the braces leaves a and b.
  						String s[] = as.split("\\},");
  						for (int i = 0; i < s.length; i++)
  							s[i] = s[i].replace("{","").replace("}","");
  						_drawV6.setEnginePriorites(s);
  					}
  					l.addView(_drawV6);
  					l.invalidate();
  				}
  			}
  		} else {
  			if (_drawV6 != null) {
  				_drawV6 = null;
  			}
  		}
  		_timeV6 = 0;
  		// The timer exists only while the display does; each tick calls updateV6 and adds any time
  		// beyond one second to _timeV6.
  		if (_timerV6 == null && _drawV6 != null) {
  			_timerV6 = new Timer();
  			_isLandscape = _activity != null ? _activity.isScreenLandscape() : false; 
  			_timerHandlerV6 = new Handler();	
  			_timerV6.schedule(new TimerTask() {
  				@Override
  				public void run() {
  					if (_timerHandlerV6 != null) { 
  							_timerHandlerV6.post(new Runnable() {									
  								public void run() {
  									// a negative _timeV6 means an earlier update was late: skip this tick
  									if (_timeV6 < 0) {
  										_timeV6 -= 1000;
  										if (_timeV6 < 0) _timeV6 = 0;
  										return;
  									}
  									long dttm = System.currentTimeMillis();
  									updateV6();
  									long dt = System.currentTimeMillis() - dttm - 1000;
  									if (dt > 0) {
  										Log.d("update V6", "dt="+dt);
  										_timeV6 += dt;			
  									}
  								}
  							});
  					}
  				}
  			}, 0, 1000);
  		} else if (_drawV6 == null && _timerV6 != null) {
  			_timerV6.cancel();
  			_timerV6 = null;
  		}
  	}
	
	/**
	 * Feeds the latest engine states, engine data and the epoch's solution type to the display,
	 * using 0 when there is no epoch.
	 */
	public void updateV6() {
		if (_drawV6 == null)
			return;
		ReceiverModel rm = ReceiverModel.getInstance();
		
		ReceiverMessage_mu.MultiEngineState v6info[] = rm.getV6Info();
		byte[] datas = rm.getV6InfoEngineDatas();
		GPSEpoch epoch = rm.getEpoch();
		
		_drawV6.setV6Info(v6info, epoch != null ? epoch.solution_type : 0, datas);
  		_drawV6.invalidate();
	}

	/**
	 * Lets SurveyModel fill the time, epoch, coordinate and RMS texts for the current screen size.
	 */
	@Override
	public boolean updateSurveyingInfoTexts() {
		SurveyModel sm = SurveyModel.getInstance();
		TextView ttv = (TextView) findViewById(R.id.textTime);
		TextView ttv2 = (TextView) findViewById(R.id.textEpochs);
		TextView tcoord = (TextView) findViewById(R.id.textCoordinatesNew);
		TextView trms = (TextView) findViewById(R.id.textRMS);
		return sm.updateSurveyingInfoTexts(_activity, ttv, ttv2, tcoord, trms, isSmallScreen(), isMiddleScreen());
	}

	@Override
	public void viewOffsetSurveyControls(boolean view) {
		// The offset layout must exist in the layout in use.
		findViewById(R.id.layoutOffset).setVisibility(view ? View.VISIBLE : View.GONE);
	}

	public SurveyStatusChangeListener	_secondSurveyStatusListener;

	/**
	 * Registers a second receiver for the status callbacks; SurveyStoppedOK forwards to it only
	 * for regular surveys.
	 */
	public void setSecondSurveyStatusListener(SurveyStatusChangeListener listener) {
		_secondSurveyStatusListener = listener;
	}
	
	/**
	 * Reacts to a new survey button: recomputes the offset flag, picks a fresh name when moving
	 * between the point and trajectory families, shows the offset area for a nonzero offset type
	 * and refreshes the buttons and info.
	 */
	@Override 
	public void surveyTypeChanged(SurveyButton oldButton, SurveyButton newButton) {
		boolean isTrajectory = newButton == SurveyButton.TRAJECTORY || newButton == SurveyButton.FAST_TRAJECTORY; 
		
		SurveySettings ss = SurveySettings.getInstance();
		
		SurveyButton bt = ss._surveyButton;
		_isOffset = bt != SurveyButton.POINT && bt != SurveyButton.TRAJECTORY && bt != SurveyButton.FAST_TRAJECTORY;
		
		boolean isNewTrajectory = bt == SurveyButton.TRAJECTORY || bt == SurveyButton.FAST_TRAJECTORY; 

		// The family of newButton is compared with the button now in settings; when they differ,
		// the next name follows the last trajectory or last point name.
		if (isNewTrajectory != isTrajectory) {
			JobDB jobDB = JobDB.getInstance();
			String name = isNewTrajectory ? jobDB.getLastTrajectoryName() : jobDB.getLastPointName();
			ss._pointName = jobDB.generateNextPointName(name);
			
			((EditText)findViewById(R.id.editSiteName)).setText(ss._pointName);
		}
		
		View ol = findViewById(R.id.layoutOffset); 
		// A nonzero offset type shows and refreshes the offset controls.
		if (ss._offset_type != 0) {
			ol.setVisibility(View.VISIBLE);
			updateOffsetControls();
		} else {
			ol.setVisibility(View.GONE);
		}
		
		updateActionButton();		
		updateEventButton();
		
		updateSurveyingInformation();
	}

	/**
	 * The event button shows only for trajectory buttons and is enabled only while the settings'
	 * survey type is trajectory.
	 */
	public void updateEventButton() {
		SurveySettings ss = SurveySettings.getInstance();
		View ev = getEventButton();
		boolean show = ss._surveyButton == SurveyButton.TRAJECTORY || ss._surveyButton == SurveyButton.FAST_TRAJECTORY;
		if (ev != null) {
			ev.setEnabled(ss._surveyType == SurveyType.TRAJECTORY);
			ev.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The menu is usable only when no survey runs and lift-and-tilt is not armed.
	 */
	public void updateMenuButton() {
		SurveyModel sm = SurveyModel.getInstance();
		boolean started = sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;
		final View mb = getMenuButton();
		if (mb != null) 
			mb.setEnabled(!started && !sm.isLiftAndTiltActivated());
	}

	
	/**
	 * Surveys temporary point P1 for an offset: starts a static survey tagged OFFSET_P1 when
	 * stopped and stops it otherwise, and SurveyStoppedOK stores the result.
	 */
	public void selectOffsetP1() {
		final SurveyModel sm = SurveyModel.getInstance();
	
		if (sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED) {		
			checkAndStartSurvey(SurveyType.STATIC, StoreSurvveyResult.OFFSET_P1);				
		} else {
			checkAndStopSurvey(SurveyType.STATIC, StoreSurvveyResult.OFFSET_P1);			
		}
	}	 
	
	/**
	 * Same as selectOffsetP1, for P2.
	 */
	public void selectOffsetP2() {
		final SurveyModel sm = SurveyModel.getInstance();
		if (sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED) {		
			checkAndStartSurvey(SurveyType.STATIC, StoreSurvveyResult.OFFSET_P2);							
		} else {
			checkAndStopSurvey(SurveyType.STATIC, StoreSurvveyResult.OFFSET_P2);		
		}
	}	 
	
}
