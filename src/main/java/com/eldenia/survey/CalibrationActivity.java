/*
 * Drives a calibration screen for a receiver's compass, levels and gyroscope, and shows live
 * azimuth and tilt taken either from the receiver or from the controller's own sensors. onResume
 * builds the drawing views and wires every control. It then starts a 500 ms timer whose ticks,
 * posted to the UI thread, poll ReceiverModel for calibration progress and redraw compass and
 * levels through updateCompassAndLevels. Calibration progress flags and the current levels side
 * live in the SurveySettings singleton, so a recreated screen picks up where it was. Controller
 * orientation flows from onSensorChanged into _orientation, and closeActivity stops the timer, the
 * sensor listeners and the receiver message settings that onResume started.
 */
package com.eldenia.survey;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ProgressListener;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.compass.DrawCompass2;
import com.eldenia.levels.DrawLevels;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own sensor listener, so accelerometer and magnetic-field events arrive in
 * onSensorChanged and feed _orientation directly.
 */
public class CalibrationActivity extends JavadActivity implements SensorEventListener {

	/**
	 * Where live compass and level values come from: RECEIVER reads epochs from ReceiverModel,
	 * ANDROID builds them from the controller's accelerometer and magnetometer.
	 */
	public enum Source {
		RECEIVER,
		ANDROID
	};
	
	public DrawCompass2 _drawCompass;

	/**
	 * Set only through updateCompassCalibrationStatus, and only for models other than isTriumph3;
	 * while false, no azimuth is drawn and the azimuth button is disabled with empty text.
	 */
	public boolean _isCompassCalibratedOK = false;
	public DrawLevels _drawLevels;
	/**
	 * Set by updateLevelsCalibrationStatus; the timer refreshes live values only while this or the
	 * compass flag is true.
	 */
	public boolean _isLevelsCalibratedOK = false;
	public boolean _isGyroCalibratedOK = false;

	/**
	 * Counts consecutive timer ticks on which levels progress read -1; any other reading, and the
	 * start of a levels calibration, reset it to zero.
	 */
	public int _error_count = 0;

	/**
	 * Fires every 500 ms from onResume until closeActivity cancels it; its own thread only posts
	 * work to _timerHandler, so all view access runs on the UI thread.
	 */
	public Timer _timer;
	public Handler _timerHandler;
	/**
	 * Made anew on each offsets-clear click; it receives progress (what 1) and the final result
	 * text (what 0) from the background clearing thread.
	 */
	public Handler _hST;

	/**
	 * Stays null until ReceiverModel returns a stored height or the user types a number that
	 * parses; tilt compensation cannot be switched on while it is null.
	 */
	public Double poleHeight;
    
    public SensorManager _SensorManager;
	public Sensor _accelerometer;
	public Sensor _magneticField;
	/**
	 * Latest accelerometer and magnetic-field readings; orientation is computed only after both
	 * have arrived at least once.
	 */
	public float[] mGravity;
	public float[] mGeomagnetic;
	
	public enum AzimuthMode {
		GRID,
		MAGNETIC,
		ANDROID
	}
	/**
	 * Cycles GRID, MAGNETIC, ANDROID on each azimuth button press; updateCompassAndLevels reads
	 * magnetic values only in MAGNETIC and true values in the other two modes.
	 */
	public AzimuthMode _azimuth_mode = AzimuthMode.GRID;
	
	/**
	 * Example: Math.PI / 2 gives 90.0.
	 */
	public double RAD2DEG(double rd) {
		return rd * 180.0 / Math.PI;
	}

	/**
	 * Latest epoch drawn by updateCompassAndLevels; replaced on every timer tick while compass or
	 * levels are calibrated, and cleared in closeActivity.
	 */
	public GPSEpoch _epoch;
	
	/**
	 * Starts as RECEIVER; onResume or the source radio buttons may change it, and
	 * compassLevelsCalibrationStatus reads it to pick where calibration state is judged.
	 */
	public Source _source = Source.RECEIVER;
	
	public int _phase = 0;
	/**
	 * Makes the compass and gyroscope buttons two-step controls: the first click prepares, the
	 * next one starts, and the flag flips back so the cycle repeats.
	 */
	public boolean _isCompassCalibrationPrepared = false;
	public boolean _isGyroscopeCalibrationPrepared = false;

	/**
	 * True when the usable height is smaller than the usable width; it selects shorter or
	 * vertically stacked button and status texts.
	 */
	public boolean _isLandscape;
	/**
	 * True only when the receiver model reports both compass-and-levels support and the options
	 * check passes.
	 */
	public boolean _isFromReceiver = false;
	public boolean _isFromController = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout id goes to the base class; views are wired in onResume instead, so every
		// return to the screen rebuilds them with current receiver state.
		super.onCreate(savedInstanceState, R.layout.activity_calibrate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.calibrate);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Milliseconds by which timer ticks overran their 500 ms period; reset to zero in onResume
	 * before the timer starts.
	 */
	public int _time;
	@Override
	public void onResume() {
		super.onResume();

		// The drawing size is the smaller of two-thirds of each screen side less a margin; for
		// 1080 by 1920 pixels, h = 1280 - 70 = 1210 and w = 720 - 60 = 660, so sz is 660 and the
		// screen counts as portrait.
		final DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);

        int h = dm.heightPixels * 2 / 3 - 70;
        int w = dm.widthPixels * 2 / 3 - 60;

        int sz;
        if (h < w) {
            sz = h;
            _isLandscape = true;
        } else {
            sz = w;
            _isLandscape = false;
        }
        
        final SurveySettings ls = SurveySettings.getInstance();
        final ReceiverModel ps = ReceiverModel.getInstance();
        
        boolean isTriumph2 = ps.isTriumph2();
		boolean isTriumph3 = ps.isTriumph3();
		boolean isTriumph3NR = ps.isTriumph3NR();
        boolean isTriumph1 = ps.isTriumph1M();
        boolean isTriumph1Plus = ps.isTriumph1MPlus();
        boolean hasCompassTriumph = ps.isCompassLevelsOAFAvailable();

        boolean hasCompassController = ps.isCompassAndLevelsAvailable();

        boolean tiltEnabled = ps.getTiltEnabled();
        
        // Receiver source needs both model checks to pass; controller source depends only on
        // JMTBranches reporting inclination in the controller.
        _isFromReceiver = hasCompassController && hasCompassTriumph;
    	_isFromController = JMTBranches.hasInclinationInController();
        final View vLayoutSource = findViewById(R.id.layoutSource);
        // The source chooser appears only when both sources are possible; with one source _source
        // is fixed to it, and with none it keeps its current value.
        if(_isFromReceiver && _isFromController) {
        	vLayoutSource.setVisibility(View.VISIBLE);

    		final View vRadioFromReceiver = (RadioButton) findViewById(R.id.radioFromReceiver);
        	final View vRadioFromController = (RadioButton) findViewById(R.id.radioFromController);
        	// Changing the source rereads calibration state from the newly chosen source, which
        	// also resets the status labels and progress views.
        	vRadioFromReceiver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_source = Source.RECEIVER;
					compassLevelsCalibrationStatus();
				}
			});
        	vRadioFromController.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_source = Source.ANDROID;
					compassLevelsCalibrationStatus();
				}
			});
        	
        } else {
        	vLayoutSource.setVisibility(View.GONE);
        	if(_isFromReceiver) _source = Source.RECEIVER;
        	else
        	if(_isFromController) _source = Source.ANDROID;
        }
        
        LinearLayout ll = (LinearLayout) findViewById(R.id.layoutCompass);
        // onResume can run many times, so the previous compass view is removed before a new one of
        // size sz replaces it.
        if (_drawCompass != null) {
            ll.removeView(_drawCompass);
            _drawCompass = null;
        }
        // Model choice: isTriumph3 gives TRIUMPH3; otherwise a model that is neither isTriumph2
        // nor isTriumph3NR gives TRIUMPH1M; the rest give TRIUMPH2.
        _drawCompass = new DrawCompass2(this, sz,
        		isTriumph3 ? DrawCompass2.ReceiverType.TRIUMPH3 : 
        			!isTriumph2 && !isTriumph3NR ? DrawCompass2.ReceiverType.TRIUMPH1M : DrawCompass2.ReceiverType.TRIUMPH2);
        _drawCompass.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
		// For any other model the compass view is still created and updated but never attached to
		// the layout.
		if (ReceiverModel.getInstance().isTriumph1M() || ReceiverModel.getInstance().isTriumph2() 
				|| ReceiverModel.getInstance().isTriumph3() || ReceiverModel.getInstance().isTriumph3NR()
				|| ReceiverModel.getInstance().isTriumph1MPlus()) { // Support Triumph2, Triumph3 and Triumph3NR too
			ll.addView(_drawCompass);
		}
        ll.invalidate();
		// Restores the compass rotation picture from SurveySettings so a calibration under way
		// survives the screen being recreated.
		_drawCompass.setIsInCalibration(ls._isInCompassCalibration);
		if(ls._isInCompassCalibration) _drawCompass.setRotateImage(ls._compassCurrentImage);
		
		ll = (LinearLayout) findViewById(R.id.layoutLevels);
		if (_drawLevels != null) {
			// Old levels view is dropped before the new one is added, just as with the compass
			// view above.
			ll.removeViewInLayout(_drawLevels);
			_drawLevels = null;
		}
		_drawLevels = new DrawLevels(this, sz,
        		isTriumph3 ? DrawLevels.ReceiverType.TRIUMPH3 : 
        			!isTriumph2 && !isTriumph3NR ? DrawLevels.ReceiverType.TRIUMPH1M : DrawLevels.ReceiverType.TRIUMPH2, false);
		_drawLevels.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
		_drawLevels.setCorrectMode(true, false, false);
		ll.addView(_drawLevels);
		ll.invalidate();
		// Restores the levels side prompt and calibration mode from SurveySettings, keeping an
		// unfinished side-by-side calibration visible.
		_drawLevels.setBeforeCalibration(ls._isLevelsBeforeCalibration, ls._levelsCurrentEdge);
		_drawLevels.setIsInCalibration(ls._isInLevelsCalibration);
		
		View vb = findViewById(R.id.progressBarLevels);
		vb.setVisibility(ls._isInLevelsCalibration ? View.VISIBLE : View.GONE);

		// Sets the three calibration-OK flags and status labels before the timer starts reading
		// them.
		compassLevelsCalibrationStatus();

        final EditText editText = (EditText) findViewById( R.id.poleHeight);

		// A stored pole height is shown so tilt compensation can be switched on without typing
		// again.
		poleHeight = ps.getPoleHeight();
		if (poleHeight != null){
		    editText.setText(poleHeight.toString());
        }

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Each parsable edit is stored at once, e.g. typing "1.8" stores 1.8; clearing the
				// box stores nothing and leaves the last value in poleHeight.
				String sval = charSequence.toString();
				if (! sval.isEmpty()) {
					try {
						poleHeight = Double.parseDouble(sval);
					} catch (NumberFormatException ex) {
						// incomplete number while typing, e.g. "." or "-"
						return;
					}
					ps.setPoleHeight(poleHeight);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		final CheckBox cb = (CheckBox) findViewById(R.id.tiltCompensation);

		// If the receiver already has tilt enabled, the box starts checked and startMessagepg is
		// called so error data keeps flowing.
		if (tiltEnabled) {
			cb.setChecked(true);
			ps.startMessagepg();
		}
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a pole height the click is undone, so the box never stays checked with
				// no height sent to the receiver.
				if (editText == null || poleHeight == null) {
					Toast.makeText(CalibrationActivity.this, "Please enter a value for pole height", Toast.LENGTH_SHORT).show();
					cb.setChecked(false);
				} else {
					if (cb.isChecked()) {
						// setPreTiltValues is called before setTiltCompValues sends the pole
						// height.
						ps.setPreTiltValues();
						ps.setTiltCompValues(poleHeight.toString());
						// use the levels for position correction while tilt compensation is on
						SurveySettings.getInstance().setDoPositionCorrectionByLevels(true);
					} else {
						// Switching off resets the receiver values and greys all six error labels,
						// since their red or green colours no longer describe a running session.
						ps.disableTiltandResetValues();
						SurveySettings.getInstance().setDoPositionCorrectionByLevels(false);
						TextView pgErr1View = (TextView) findViewById(R.id.pgErr1);
						TextView pgErr2View = (TextView) findViewById(R.id.pgErr2);
						TextView pgErr4View = (TextView) findViewById(R.id.pgErr4);
						TextView pgErr8View = (TextView) findViewById(R.id.pgErr8);
						TextView pgErr16View = (TextView) findViewById(R.id.pgErr16);
						TextView pgErr32View = (TextView) findViewById(R.id.pgErr32);
						pgErr1View.setTextColor(Color.GRAY);
						pgErr2View.setTextColor(Color.GRAY);
						pgErr4View.setTextColor(Color.GRAY);
						pgErr8View.setTextColor(Color.GRAY);
						pgErr16View.setTextColor(Color.GRAY);
						pgErr32View.setTextColor(Color.GRAY);
					}
				}
			}
		});

		final Button tiltCompensationRefresh = (Button) findViewById(R.id.tiltCompensationErrorRefresh);

		tiltCompensationRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh only reads error bits while the box is checked; otherwise the click does
				// nothing.
				if (cb.isChecked()) {
					tiltCalibrationErrorRefresh(ps);
				}
				}
		});


        // First click prepares the compass calibration, second starts it; see
        // _isCompassCalibrationPrepared.
        final View tv_compass_calibrate = (Button) findViewById(R.id.btnCompassCalibrate);
		if (tv_compass_calibrate != null) {
			tv_compass_calibrate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!_isCompassCalibrationPrepared) {
						prepareCompassCalibration();
						_isCompassCalibrationPrepared = true;
					} else {
						startCompassCalibration();
						_isCompassCalibrationPrepared = false;
					}
				}
			});
			// Sets the start label at once, before any click.
			setCompassCalibrationStartButton();
		}
		
		final Button tv_levels_calibrate = (Button) findViewById(R.id.btnLevelsCalibrate);
		if (tv_levels_calibrate != null) {
			tv_levels_calibrate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SurveySettings ls = SurveySettings.getInstance();
					
					// Valid sides are 1 to 6; anything else is treated as 0, meaning no side
					// chosen yet.
					if(ls._levelsCurrentEdge < 0 || ls._levelsCurrentEdge > 6) ls._levelsCurrentEdge = 0;

					// no side selected yet: prepare side 1
					if(ls._levelsCurrentEdge == 0) {
						ls._levelsCurrentEdge = 1;
						ls._isLevelsBeforeCalibration = true;
						_drawLevels.setBeforeCalibration(true, ls._levelsCurrentEdge);

						final TextView tv_status = (TextView) findViewById(R.id.textLevelsStatus);
						tv_status.setTextColor(colorNormal());
						tv_status.setText(__("Set receiver this side up for level calibration"));
						 
						final Button tv_levels_calibrate = (Button) findViewById(R.id.btnLevelsCalibrate);
						// Shows the side number on the button, e.g. "Start Side 1 Calibration"
						// stacked one character per line in landscape, or split over three lines
						// in portrait.
						tv_levels_calibrate.setText(
								_isLandscape ? 
										convertToVerticalText(String.format(__("Start Side %d Calibration"), ls._levelsCurrentEdge)) 
										: 
										String.format(__("Start\nSide %d\nCalibration"), ls._levelsCurrentEdge));
						
						return;
					}

					ReceiverModel ps = ReceiverModel.getInstance();
					// The receiver rejects the start with ERROR or OPTIONS; in both cases nothing
					// in SurveySettings changes and the user may try again.
					ReceiverModel.ECommandResult result = ps.startLevelsCalibration(ls._levelsCurrentEdge);
					if(result == ReceiverModel.ECommandResult.ERROR) {
						Toast.makeText(CalibrationActivity.this, __("Can't start levels calibration!"), Toast.LENGTH_LONG).show();
						playErrorSound();
						return;
					}
					if(result == ReceiverModel.ECommandResult.OPTIONS) {
						Toast.makeText(CalibrationActivity.this, __("Can't start levels calibration!\nDisabled by OAF options!"), Toast.LENGTH_LONG).show();
						playErrorSound();
						return;
					}

					// Receiver messages are disabled and all progress flags reset before the timer
					// can see _isInLevelsCalibration as true, so stale 15% and 100% checks do not
					// fire.
					ps.disableMessagesForCalibration();
					ls._isInLevelsCalibration = true;
					ls._isLevelsCalibration15Asked = false;
					ls._isLevelsCalibration100Asked = false;
					_drawLevels.setIsInCalibration(true);
					_error_count = 0;
					
					final TextView tv_status = (TextView) findViewById(R.id.textLevelsStatus);
					tv_status.setText(__("Levels Calibration ..."));
					tv_status.setTextColor(colorNormal());
					
					// Other calibration and offset buttons stay disabled until
					// finishLevelsCalibration turns them back on.
					enableCalibrationButtons(false);
					
					enableLevelsCalibrationProgress(ls._isInLevelsCalibration);
					
					playTickSound();
				}
			});

			// Small and middle landscape screens get a shorter label that fits the narrow button.
			if(_isLandscape 
				&& (isSmallScreen() || isMiddleScreen())){
				tv_levels_calibrate.setText(R.string.start_levels_calibration_land_small);
			}
		}

		// Same two-step pattern as the compass button, using _isGyroscopeCalibrationPrepared.
		final Button tv_gyro_calibrate = (Button) findViewById(R.id.btnGyroCalibration);
		if (tv_gyro_calibrate != null) {
			tv_gyro_calibrate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!_isGyroscopeCalibrationPrepared) {
						prepareGyroscopeCalibration();
						_isGyroscopeCalibrationPrepared = true;
					} else {
						startGyroscopeCalibration();
						_isGyroscopeCalibrationPrepared = false;
					}
				}
			});
		}


		// Hide UI components the connected receiver does not support
		if (isTriumph3) {
			// isTriumph3 keeps compass and gyroscope and hides levels; isTriumph2 or isTriumph1
			// hide the gyroscope; isTriumph3NR or isTriumph1Plus hide levels; any other model
			// hides all three groups.
			if (findViewById(R.id.textLevelsStatus) != null) { findViewById(R.id.textLevelsStatus).setVisibility(View.GONE); }
		    if (findViewById(R.id.layoutLevelsButtons) != null) { findViewById(R.id.layoutLevelsButtons).setVisibility(View.GONE); }
		    if (findViewById(R.id.layoutLevels) != null) { findViewById(R.id.layoutLevels).setVisibility(View.GONE); }
			
		} else if (isTriumph2 || isTriumph1) {
			if (findViewById(R.id.btnGyroCalibration) != null) { findViewById(R.id.btnGyroCalibration).setVisibility(View.GONE); }
			if (findViewById(R.id.textGyroStatus) != null) { findViewById(R.id.textGyroStatus).setVisibility(View.GONE); }
			
			} else if (isTriumph3NR || isTriumph1Plus) {
			if (findViewById(R.id.textLevelsStatus) != null) { findViewById(R.id.textLevelsStatus).setVisibility(View.GONE); }
			if (findViewById(R.id.layoutLevelsButtons) != null) { findViewById(R.id.layoutLevelsButtons).setVisibility(View.GONE); }
			if (findViewById(R.id.layoutLevels) != null) { findViewById(R.id.layoutLevels).setVisibility(View.GONE); }

		} else {
			if (findViewById(R.id.textCompassStatus) != null) { findViewById(R.id.textCompassStatus).setVisibility(View.GONE); }
			if (findViewById(R.id.layoutCompassButtons) != null) { findViewById(R.id.layoutCompassButtons).setVisibility(View.GONE); }
			if (findViewById(R.id.layoutCompass) != null) { findViewById(R.id.layoutCompass).setVisibility(View.GONE); }
			if (findViewById(R.id.textGyroStatus) != null) { findViewById(R.id.textGyroStatus).setVisibility(View.GONE); }
			if (findViewById(R.id.btnGyroCalibration) != null) { findViewById(R.id.btnGyroCalibration).setVisibility(View.GONE); }
			if (findViewById(R.id.textLevelsStatus) != null) { findViewById(R.id.textLevelsStatus).setVisibility(View.GONE); }
			if (findViewById(R.id.layoutLevelsButtons) != null) { findViewById(R.id.layoutLevelsButtons).setVisibility(View.GONE); }
			if (findViewById(R.id.layoutLevels) != null) { findViewById(R.id.layoutLevels).setVisibility(View.GONE); }
		}
		
		// These two models switch on setUseCompass3NR only while this screen is open;
		// closeActivity switches it off again.
		if (ps.isTriumph3NR() || ps.isTriumph1MPlus()) {
			ps.setUseCompass3NR(true);
		}
        // Messages the calibration views need are enabled here and disabled again in
        // closeActivity.
        ps.enableMessagesForCalibration();
		
        _time = 0;
        
		// Period 500 ms, first run at once; closeActivity cancels it.
		_timer = new Timer();
		_timerHandler = new Handler();
		_timer.schedule(new TimerTask() {
			public void run() {
				// Reading the field once means a closeActivity that has just set it to null makes
				// this tick return quietly.
				Handler handler = _timerHandler;
				if (handler == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						//skip time
						if (_time < 0) {
							_time -= 500;
							if (_time < 0)
								_time = 0;
							return;
						}
						// Start time lets the tick measure how long its own work took.
						long time_start = System.currentTimeMillis();
						ReceiverModel ps = ReceiverModel.getInstance();
						SurveySettings ls = SurveySettings.getInstance();
						// Compass calibration takes precedence: levels progress is polled only on
						// ticks when no compass calibration is running.
						if (ls._isInCompassCalibration) {
							
							int percent = ps.getCompassCalibrationProgress();
							// Integer arithmetic turns percent into the drawn arc, e.g. 25% gives
							// 360 * 25 / 100 = 90 degrees.
							_drawCompass.setAngle(360 * percent / 100);
							_drawCompass.invalidate();
							TextView tv_status = (TextView) findViewById(R.id.textCompassStatus);
							String str = _isLandscape ? 
								__("Calibration progress is ") + percent + "%"
								:
								__("Compass Calibration progress is ") + percent + "%";
							tv_status.setText(str);

							ProgressBar vb = (ProgressBar) findViewById(R.id.progressBarCompass);
							vb.setProgress(percent);

							// Each threshold fires once per calibration thanks to its Asked flag,
							// switching the rotation picture and ticking; the picture sequence is
							// 2, 3, 1, 2, 3 at 15, 30, 50, 65 and 80%.
							if (percent >= 15 && ls._isCompassCalibration15Asked == false) {
								ls._isCompassCalibration15Asked = true;
								ls._compassCurrentImage = 2;
								_drawCompass.setRotateImage(2);
								playTickSound();
							}
							if (percent >= 30 && ls._isCompassCalibration30Asked == false) {
								ls._isCompassCalibration30Asked = true;
								ls._compassCurrentImage = 3;
								_drawCompass.setRotateImage(3);
								playTickSound();
							}
							// At 50% the receiver's half-way check decides whether to go on; a
							// failure ends the calibration with an error, and picture 1 is still
							// set.
							if (percent >= 50 && ls._isCompassCalibration50Asked == false) {
								ls._isCompassCalibration50Asked = true;
								boolean b50 = ps.getCompassCalibrationProgress50();
								if (!b50) {
									finishCompassCalibration(false, __("Calibration error!"), colorError());
									playErrorSound();
								}
								ls._compassCurrentImage = 1;
								_drawCompass.setRotateImage(1);
							}
							if (percent >= 65 && ls._isCompassCalibration65Asked == false) {
								ls._isCompassCalibration65Asked = true;
								ls._compassCurrentImage = 2;
								_drawCompass.setRotateImage(2);
								playTickSound();
							}
							if (percent >= 80 && ls._isCompassCalibration80Asked == false) {
								ls._isCompassCalibration80Asked = true;
								ls._compassCurrentImage = 3;
								_drawCompass.setRotateImage(3);
								playTickSound();
							}
							// Finishing needs progress exactly 100, a passing final check and
							// exactly ten parameters; any other outcome ends with an error.
							if (percent == 100 && ls._isCompassCalibration100Asked == false) {
								ls._isCompassCalibration100Asked = true;
								boolean b100 = ps.getCompassCalibrationProgress100();
								double[] params = ps.getCompassCalibrationParameters();
								if (b100 && params != null && params.length == 10) {

									boolean is_calibrated = ps.isCompassCalibrated();
									// The dialog title tells whether the receiver now reports the
									// compass as calibrated.
									String title = __(is_calibrated ? "Calibration is over" : "Calibration finished error");

									finishCompassCalibration(is_calibrated, title, colorNormal());

									playFinishSound();

									// Green text suits a light theme and a pale tint suits a dark
									// one.
									String color0 = (!isBlackTheme() ? "#2FDF2F" : "#F0FFF0");
									String color1 = color0;
									String color2 = color0;
									String color3 = color0;
									// Diagonal terms p1, p4 and p6 turn red when they differ from
									// 1 by more than 0.23, e.g. 1.30 gives 0.30 and shows red
									// while 0.90 gives 0.10 and stays green.
									if (Math.abs(params[0]-1) > 0.23)
										color1 = "#FF2727";
									if (Math.abs(params[3]-1) > 0.23)
										color2 = "#FF2727";
									if (Math.abs(params[5]-1) > 0.23)
										color3 = "#FF2727";
									// Locale.US keeps a dot as decimal separator in the HTML;
									// positions 1 to 10 are the parameters and 11 to 13 the three
									// colours.
									String str_params = String.format(Locale.US,
										"<html><body>" +
										__("Calibration matrix is") +
										"<br><table><tr><td>p1=<font color='%11$s'>%1$.4f</font></td><td>p2=%2$.4f</td><td>p3=%3$.4f</td></tr><tr><td> </td><td>p4=<font color='%12$s'>%4$.4f</font></td><td>p5=%5$.4f</td></tr><tr><td> </td><td> </td><td>p6=<font color='%13$s'>%6$.4f</font></td></tr></table>p7=%7$.4f,  p8=%8$.4f<br>p9=%9$.4f, p10=%10$.4f</body></html>",
										params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], color1, color2, color3);

									// The dialog cannot be dismissed by back or outside touch, so
									// the user must choose; only "Apply and Save" calls
									// saveCompassCalibration.
									AlertDialog.Builder message = new AlertDialog.Builder(CalibrationActivity.this);
									message.setTitle(title);
									WebView wv = new WebView(CalibrationActivity.this);
									wv.loadDataWithBaseURL(null, str_params, "text/html", "utf-8", null);
									message.setView(wv);
									message.setCancelable(false);
									message.setPositiveButton(__("Apply and Save"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											ReceiverModel ps = ReceiverModel.getInstance();
											ps.saveCompassCalibration();
											playFinishSound();
										}
									});
									message.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											playErrorSound();
										}
									});
									message.show();
								} else {
									finishCompassCalibration(false, __("Calibration error!"), colorError());
									playErrorSound();
								}
							}
						} else
						if (ls._isInLevelsCalibration) {
							// Progress for the current side; -1 counts as a failed reading.
							int percent = ps.getLevelsCalibrationProgress(ls._levelsCurrentEdge);
							
							TextView tv_status = (TextView) findViewById(R.id.textLevelsStatus);
							String str = _isLandscape ?
								String.format(__("Side %1$d calibration %2$d%%"), ls._levelsCurrentEdge, percent)
								:
								String.format(__("Side %1$d calibration progress is %2$d%%"), ls._levelsCurrentEdge, percent);
							tv_status.setText(str);
							
							ProgressBar vb = (ProgressBar) findViewById(R.id.progressBarLevels);
							vb.setProgress(percent);
							
							if (percent == -1) {
								// Post-increment compares the old count, so readings of 0, 1, 2
								// and 3 pass and the fifth consecutive -1 (count 4) ends the
								// calibration.
								if (_error_count++ > 3) {
									finishLevelsCalibration(__("Calibration Error!"), colorError());
									ls._isLevelsBeforeCalibration = true;
									_drawLevels.setBeforeCalibration(true, ls._levelsCurrentEdge);
									playErrorSound();
								}
							} else
								_error_count = 0;
							
							// Just past 15% the receiver's measured orientation must match the
							// side being calibrated; a mismatch ends it and re-shows the side
							// picture.
							if (percent > 15 && ls._isLevelsCalibration15Asked == false) {
								ls._isLevelsCalibration15Asked = true;
								int possible_getLevelsOrientationEdge = ps.getLevelsOrientationEdge();
								if (possible_getLevelsOrientationEdge != ls._levelsCurrentEdge) {
									finishLevelsCalibration(__("Wrong side!\nSet receiver up as in the picture"), colorError());
									ls._isLevelsBeforeCalibration = true;
									_drawLevels.setBeforeCalibration(true, ls._levelsCurrentEdge);
									playErrorSound();
								}
							}
							// A side is done at exactly 100%; the side counter advances before the
							// check below, so finishing side 6 makes it 7.
							if (percent == 100 && ls._isLevelsCalibration100Asked == false) {
								ls._isLevelsCalibration100Asked = true;
								ls._levelsCurrentEdge++;
								
								final Button tv_levels_calibrate = (Button) findViewById(R.id.btnLevelsCalibrate);

								// Past side 6 all sides are saved at once, labels reset, and the
								// levels status is read back from the receiver.
								if (ls._levelsCurrentEdge > 6) {
									ps.saveLevelsCalibration();
									tv_levels_calibrate.setText(_isLandscape ? 
											convertToVerticalText(__("Start Levels Calibration")) 
											: 
											__("Start\nLevels\nCalibration"));
									finishLevelsCalibration(__("Calibration is finished OK"), colorOK());
									
									boolean is_calibrated = ps.isLevelsCalibrated();
									updateLevelsCalibrationStatus(is_calibrated);
									
									playFinishSound();
									
									// Side 0 means the next button click starts again by preparing
									// side 1.
									ls._levelsCurrentEdge = 0;
									ls._isLevelsBeforeCalibration = false;
								} else {
									tv_levels_calibrate.setText(
											_isLandscape ? 
													convertToVerticalText(String.format(__("Start Side %d Calibration"), ls._levelsCurrentEdge)) 
													: 
													String.format(__("Start\nSide %d\nCalibration"), ls._levelsCurrentEdge));
									
									// The finished side is one less than the new counter, e.g.
									// after side 3 the counter is 4 and the text reads "Side 3 is
									// calibrated OK".
									str = String.format(__("Side %d is calibrated OK"), ls._levelsCurrentEdge - 1) + "\n" +
										  __("Switch to next side");
									finishLevelsCalibration(str, colorOK());
									ls._isLevelsBeforeCalibration = true;
									_drawLevels.setBeforeCalibration(true, ls._levelsCurrentEdge);
									playTickSound();
								}
							}
						}
							
						// Live values refresh only when at least one of compass or levels is
						// calibrated.
						if (_isCompassCalibratedOK || _isLevelsCalibratedOK) {
							if(_source == Source.RECEIVER) {
								_epoch = ps.getEpoch();
							} else
							if(_source == Source.ANDROID) {
								// A controller epoch carries only a LevelQ from the latest sensor
								// orientation; before any orientation is computed it has no LevelQ
								// and nothing is drawn.
								_epoch = new GPSEpoch();
								
								if(_orientation != null && _orientation.length == 3) {
									double azimuth = _orientation[0];
									double pitch   = _orientation[1];
									double roll    = _orientation[2];
									
									// Stored zero offsets are taken off pitch and roll; azimuth is
									// kept as measured.
									if(_orientation0 != null && _orientation0.length == 3) {
										azimuth -= 0;
										pitch   -= _orientation0[1];
										roll    -= _orientation0[2];
									}

									_epoch.levelq_controller = new LevelQ(azimuth, pitch, roll, System.currentTimeMillis());
								}
							}
							
							updateCompassAndLevels();
						}

						// Any time beyond 500 ms spent in this tick is logged and added to _time,
						// e.g. a 650 ms tick adds 150.
						long time = System.currentTimeMillis() - time_start - 500;
						if (time > 0) {
							Log.d("CALIBRATE", "dt=" + time);
							_time += time;
						}
					}
				});
			}
		}, 0, 500);

		final Button tv_azimuth = (Button) findViewById(R.id.btnAzimuth);
		if (tv_azimuth != null) {
			tv_azimuth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					 // Each press moves one step GRID, MAGNETIC, ANDROID and back to GRID, then
					 // relabels the button and redraws.
					 if(_azimuth_mode == AzimuthMode.GRID) _azimuth_mode = AzimuthMode.MAGNETIC; else
					 if(_azimuth_mode == AzimuthMode.MAGNETIC) _azimuth_mode = AzimuthMode.ANDROID; else
					 if(_azimuth_mode == AzimuthMode.ANDROID) _azimuth_mode = AzimuthMode.GRID;
					 updateAzimuthTypeButton();
					 updateCompassAndLevels();
				}
			});
		}
		
		final Button tv_level_offsets = (Button) findViewById(R.id.btnLevelsOffsets);
		if (tv_level_offsets != null) {
			tv_level_offsets.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Three independent results are kept so the final message reports success if
					// any one of IMU, controller or receiver offset clearing worked.
					_clearOffsetRes1 = false;
					if (ps.hasIMU() == true){
						_clearOffsetRes1 = ps.clearIMUOffsets();
					}


					_clearOffsetRes2 = false;
					if(JMTBranches.hasInclinationInController()) {
						if(_orientation != null && _orientation.length == 3) {
							// The current controller orientation becomes the new zero, both in the
							// receiver model and in _orientation0 used by the timer.
							_clearOffsetRes2 = ps.setOrientation0(new double[] {_orientation[0], _orientation[1], _orientation[2]});
							_orientation0 = new float[3]; 
							for(int i = 0; i < 3; ++i) _orientation0[i] = _orientation[i];
						}
					}
					
					// Shows the levels progress bar while clearing runs; the what 0 message hides
					// it again.
					enableLevelsCalibrationProgress(true);
					
					// Must be assigned before the thread starts, since the thread targets its
					// messages at _hST.
					_hST = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								ProgressBar vb = (ProgressBar) findViewById(R.id.progressBarLevels);
								String str = (String) msg.obj;
								int percent = 0;
								try {
									// A progress string that does not parse shows as 0%.
									percent = Integer.parseInt(str);
								} catch (NumberFormatException ex) {
								}
								vb.setProgress(percent);
							}
							if (msg.what == 0) {
								enableLevelsCalibrationProgress(false);
								
								String str = (String) msg.obj;
								Toast.makeText(CalibrationActivity.this, str, Toast.LENGTH_LONG).show();
							}
						}
					};
					
					(new Thread() {
						@Override
						public void run() {
							// Clearing the receiver's level offsets runs off the UI thread and
							// reports its percentage through the listener.
							ReceiverModel ps = ReceiverModel.getInstance();
							_clearOffsetRes3 = false;
							if(ps.isCompassAndLevelsAvailable() == true) {
								_clearOffsetRes3 = ps.clearLevelsOffsets(new ProgressListener() {
									@Override
									public void percent(String str) {
										Message msg = Message.obtain(_hST, 1, str);
										msg.sendToTarget();
									}
								});
							}
							// The text is built on the background thread and shown as a toast by
							// the handler on the UI thread.
							String str = __((_clearOffsetRes1 || _clearOffsetRes2 || _clearOffsetRes3) ? "Level Offsets are cleared" : "Levels Offset Clearing Error!");
							Message msg = Message.obtain(_hST, 0, str);
							msg.sendToTarget();
						}
					}).start();
				}
			});
		}
		
		{
		// Loads the stored controller zero orientation as floats; without three stored values no
		// offset is subtracted.
		final double[] dd = ps.getOrientation0();
		if(dd != null && dd.length == 3) {
			_orientation0 = new float[3];
			_orientation0[0] = (float) dd[0];
			_orientation0[1] = (float) dd[1];
			_orientation0[2] = (float) dd[2];
		} else _orientation0 = null;
		}

		{
	    // Sensors are looked up once and registered on every resume; closeActivity unregisters
	    // them.
	    _SensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    if(_SensorManager != null) {
	    	if (_accelerometer == null) _accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	if (_magneticField == null) _magneticField = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		    _SensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI); 
	        _SensorManager.registerListener(this, _magneticField, SensorManager.SENSOR_DELAY_UI); 
	    }
		}

	}

	/**
	 * Azimuth, pitch and roll in radians from the controller sensors; null until the first
	 * successful rotation matrix.
	 */
	public float[] _orientation = null;
	/**
	 * Zero orientation subtracted from pitch and roll on each timer tick; null means no offset.
	 */
	public float[] _orientation0 = null;
	public boolean _clearOffsetRes1 = false;
	public boolean _clearOffsetRes2 = false;
	public boolean _clearOffsetRes3 = false;
	
    @Override
    public void onSensorChanged(SensorEvent sensor) {
        // Each event updates only its own reading; the other keeps its latest value.
        if(sensor.sensor.getType() == Sensor.TYPE_ACCELEROMETER) mGravity = sensor.values; 
        if(sensor.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) mGeomagnetic = sensor.values;
        
        if(mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            // Fails when the readings cannot give a rotation matrix, in which case the previous
            // orientation is kept.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if(success) {
                // The array is reused, so readers see values change in place.
                if(_orientation == null) _orientation = new float[3];
                // _orientation contains azimuth, pitch and roll
                SensorManager.getOrientation(R, _orientation);
            }
        }
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	@Override
	public void closeActivity() {
		ReceiverModel ps = ReceiverModel.getInstance();
		// Undoes onResume: messages off, compass mode reset, timer and sensors stopped.
		ps.disableMessagesForCalibration();

		if (ps.isTriumph3NR() || ps.isTriumph1MPlus()) {
			ps.setUseCompass3NR(false);
		}

		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		// Nulling the handler makes any tick still in the timer return without posting.
		_timerHandler = null;

		_epoch = null;
		
		if (_SensorManager != null) {
			if(_SensorManager != null) {
				_SensorManager.unregisterListener(this);
			    _SensorManager.unregisterListener(this);
			}
			_SensorManager = null;
		}
		
		// Lets the survey model recheck compass and levels once calibration may have changed them.
		SurveyModel.getInstance().checkCompassAndLevels();
	}

	/**
	 * Reads calibration state for the chosen source, updates the three status labels and OK flags,
	 * and for isTriumph3 asks before recalibrating a device already calibrated.
	 */
	public void compassLevelsCalibrationStatus() {
		ReceiverModel ps = ReceiverModel.getInstance();
		SurveySettings ls = SurveySettings.getInstance();

		boolean isCompassCalibrated = false;
		boolean isLevelsCalibrated = false;
		boolean isGyroscopeCalibrated = false;
		if (_source == Source.RECEIVER) {
			isCompassCalibrated = ps.isCompassCalibrated();
			isLevelsCalibrated = ps.isLevelsCalibrated();
			isGyroscopeCalibrated = ps.isGyroscopeCalibrated();
			enableCompassCalibrationProgress(ls._isInCompassCalibration);
			enableLevelsCalibrationProgress(ls._isInLevelsCalibration);
			enableGyroCalibrationProgress(ls._isInGyroCalibration);
		} else if (_source == Source.ANDROID) {
			// the controller's own sensors need no calibration, only their presence counts
			PackageManager pm = getPackageManager();
			// Controller sensors count as calibrated when the platform reports the feature; the
			// gyroscope flag stays false.
			isCompassCalibrated = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
			isLevelsCalibrated = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
			enableCompassCalibrationProgress(false);
			enableLevelsCalibrationProgress(false);
			enableGyroCalibrationProgress(false);
		}

		updateCompassCalibrationStatus(isCompassCalibrated);
		updateLevelsCalibrationStatus(isLevelsCalibrated);
		updateGyroCalibrationStatus(isGyroscopeCalibrated);

		// Choosing cancel closes the screen; "Calibrate anyway" only dismisses the dialog.
		if (ps.isTriumph3() && isGyroscopeCalibrated && isLevelsCalibrated) {
			AlertDialog.Builder message = new AlertDialog.Builder(this);
			message.setTitle(__("Warning"));
			message.setMessage(__("Your device is calibrated OK.") + "\n" + __("Do realy you want to recalibrate?"));
			message.setPositiveButton(__("Calibrate anyway"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			message.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();
				}
			});
			message.show();
		}
	}
	
	/**
	 * Assumes all four buttons exist in the layout; each is looked up fresh on every call.
	 */
	public void enableCalibrationButtons(boolean enable) {
		final Button btnCompassCalibrate = (Button) findViewById(R.id.btnCompassCalibrate);
		final Button btnLevelsCalibrate = (Button) findViewById(R.id.btnLevelsCalibrate);
		btnCompassCalibrate.setEnabled(enable);
		btnLevelsCalibrate.setEnabled(enable);
		
		Button btnAzimuth = (Button) findViewById(R.id.btnAzimuth);
		btnAzimuth.setEnabled(enable);
		Button btnLevelsOffsets = (Button) findViewById(R.id.btnLevelsOffsets);
		btnLevelsOffsets.setEnabled(enable);
	}
	
	/**
	 * Progress and the azimuth reading share space, so showing one hides the other; the bar
	 * restarts at 0 of 100.
	 */
	public void enableCompassCalibrationProgress(boolean progress) {
		final TextView tv_azimuth = (TextView) findViewById(R.id.textAzimuth);
		final Button btnAzimuth = (Button) findViewById(R.id.btnAzimuth);
		final ProgressBar vb = (ProgressBar) findViewById(R.id.progressBarCompass);

		if (progress) {
			tv_azimuth.setVisibility(View.GONE);
			btnAzimuth.setVisibility(View.GONE);
			vb.setVisibility(View.VISIBLE);
			vb.setMax(100);
			vb.setProgress(0);
		} else {
			vb.setVisibility(View.GONE);
			tv_azimuth.setVisibility(View.VISIBLE);
			btnAzimuth.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In landscape the progress bar is never shown and the offsets button stays hidden when
	 * progress ends.
	 */
	public void enableLevelsCalibrationProgress(boolean progress) {
		final TextView tv_level_offsets = (TextView) findViewById(R.id.textLevelOffsets);
		final Button btnLevelsOffsets = (Button) findViewById(R.id.btnLevelsOffsets);
		final ProgressBar vb = (ProgressBar) findViewById(R.id.progressBarLevels);

		if (progress) {
			tv_level_offsets.setVisibility(View.GONE);
			btnLevelsOffsets.setVisibility(View.GONE);
			if(!_isLandscape) vb.setVisibility(View.VISIBLE);
		} else {
			tv_level_offsets.setVisibility(View.VISIBLE);
			vb.setVisibility(View.GONE);
			if(!_isLandscape) btnLevelsOffsets.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The gyroscope progress bar also shows only in portrait.
	 */
	public void enableGyroCalibrationProgress(boolean progress) {
		final TextView tv_status_gyro = (TextView) findViewById(R.id.textGyroStatus);
		final ProgressBar vb = (ProgressBar) findViewById(R.id.progressBarGyro);

		if (progress) {
			tv_status_gyro.setVisibility(View.GONE);
			if(!_isLandscape) vb.setVisibility(View.VISIBLE);
		} else {
			tv_status_gyro.setVisibility(View.VISIBLE);
			vb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the running flag first so the next timer tick stops polling compass progress, then
	 * restores buttons, status and receiver messages.
	 */
	public void finishCompassCalibration(boolean success, String message, int color) {
		TextView tv_status = (TextView) findViewById(R.id.textCompassStatus);
		tv_status.setText(message);
		tv_status.setTextColor(color);
		
		SurveySettings ls = SurveySettings.getInstance();
		ls._isInCompassCalibration = false;
		
		// setIsCalibrated is left unchanged here; updateCompassCalibrationStatus below sets it
		// from success.
		_drawCompass.setIsInCalibration(false);
		
		enableCalibrationButtons(true);
		
		ReceiverModel ps = ReceiverModel.getInstance();

		updateCompassCalibrationStatus(success);
		
		enableCompassCalibrationProgress(false);
		
		ps.enableMessagesForCalibration();
	}

	/**
	 * Ends any levels calibration step, successful or not; callers set the next side prompt again
	 * afterwards when needed.
	 */
	public void finishLevelsCalibration(String message, int color) {
		TextView tv_status = (TextView) findViewById(R.id.textLevelsStatus);
		tv_status.setText(message);
		tv_status.setTextColor(color);
		
		SurveySettings ls = SurveySettings.getInstance();
		ls._isInLevelsCalibration = false;
		ls._isLevelsBeforeCalibration = false;
		// Side -1 clears the side picture.
		_drawLevels.setBeforeCalibration(false, -1);
		_drawLevels.setIsInCalibration(false);
		
		enableCalibrationButtons(true);
		enableLevelsCalibrationProgress(false);
		
		ReceiverModel ps = ReceiverModel.getInstance();
		// Re-enables the compass mode for the same two models, as in onResume.
		if (ps.isTriumph3NR() || ps.isTriumph1MPlus()) {
			ps.setUseCompass3NR(true);
		}
		ps.enableMessagesForCalibration();
	}

	/**
	 * Status text colours follow the theme: white on the dark theme, black or dark green on the
	 * light one.
	 */
	public int colorNormal() {
		if (isBlackTheme())
			return Color.WHITE;
		return Color.BLACK;
	}
	
	public int colorError() {
		return Color.RED;
	}

	public int colorOK() {
		if (isBlackTheme())
			return Color.WHITE;
		return Color.rgb(0, 32, 0);
	}
	
	public void playSound(int id) {
		// A new player is created for each sound and started at once.
		final MediaPlayer mp = MediaPlayer.create(this, id);
		mp.start();
	}

	public void playTickSound() {
		playSound(R.raw.epoch_collected);
	
	}

	public void playFinishSound() {
		playSound(R.raw.result_ok);
	
	}

	public void playErrorSound() {
		playSound(R.raw.reject_solutiontype);
	
	}

	/**
	 * Disables the other buttons but re-enables this one so the second click can start
	 * calibration.
	 */
	public void prepareCompassCalibration() {
		enableCalibrationButtons(false);
		TextView tv_status = (TextView) findViewById(R.id.textCompassStatus);
		tv_status.setText(R.string.compass_calibration_prepared);
		Button btnCompassCalibrate = (Button) findViewById(R.id.btnCompassCalibrate);
		btnCompassCalibrate.setEnabled(true);
		setCompassCalibrationStartButton();
		_drawCompass.setIsBeforeCalibration();
	}
	
	public void startCompassCalibration() {
		ReceiverModel ps = ReceiverModel.getInstance();
		// ERROR and OPTIONS leave all state as it was and only show a toast.
		ReceiverModel.ECommandResult result = ps.startCompassCalibration();
		if(result == ReceiverModel.ECommandResult.ERROR) {
			Toast.makeText(this, __("Can't start compass calibration!"), Toast.LENGTH_LONG).show();
			return;
		}
		if(result == ReceiverModel.ECommandResult.OPTIONS) {
			Toast.makeText(this, __("Can't start compass calibration!\nDisabled by OAF options!"), Toast.LENGTH_LONG).show();
			return;
		}

		// Receiver messages are disabled while calibrating and enabled again in
		// finishCompassCalibration.
		ps.disableMessagesForCalibration();
		
		final SurveySettings ls = SurveySettings.getInstance();
		_drawCompass.setAngle(0);
		// The view is marked calibrated during the run so it draws the progress angle.
		_drawCompass.setIsCalibrated(true);
		_drawCompass.setIsInCalibration(true);
		ls._compassCurrentImage = 1;
		_drawCompass.setRotateImage(1);
		ls._isInCompassCalibration = true;
		// All six threshold flags are cleared so each step fires once in this run.
		ls._isCompassCalibration15Asked = false;
		ls._isCompassCalibration30Asked = false;
		ls._isCompassCalibration50Asked = false;
		ls._isCompassCalibration65Asked = false;
		ls._isCompassCalibration80Asked = false;
		ls._isCompassCalibration100Asked = false;
		
		TextView tv_status = (TextView) findViewById(R.id.textCompassStatus);
		tv_status.setText(__("Compass Calibration ..."));
		tv_status.setTextColor(colorNormal());
		
		enableCalibrationButtons(false);
		enableCompassCalibrationProgress(ls._isInCompassCalibration);

		playTickSound();
	}

	/**
	 * Only changes texts; the next click starts calibration.
	 */
	public void prepareGyroscopeCalibration() {
		TextView tv_status_gyro = (TextView) findViewById(R.id.textGyroStatus);
		if (tv_status_gyro != null)
			tv_status_gyro.setText(R.string.string_prepare_gyroscope_calibration);
		Button btnCompassCalibrate = (Button) findViewById(R.id.btnGyroCalibration);
		if (btnCompassCalibrate != null)
			btnCompassCalibrate.setText(R.string.start_accel_calibration);
	}

	public void startGyroscopeCalibration() {
		long begin = System.currentTimeMillis();
		ReceiverModel ps = ReceiverModel.getInstance();
		// A toast appears only when the receiver accepts the start; polling begins either way.
		if(ps.startGyroCalibration()) {
			showToastShort(__("Gyroscopy calibration started"));
		}

		Calendar c = Calendar.getInstance();
		long start_time = c.getTimeInMillis();

		ProgressBar vb = (ProgressBar) findViewById(R.id.progressBarGyro);
		if (vb != null) {
			vb.setVisibility(View.VISIBLE);
			vb.setProgress(0);
		}

		// Polls once a second; the task cancels itself when the receiver reports a final status.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			// Guards runnables already queued on the UI thread when cancel is called, since cancel
			// does not remove them.
			public boolean isCanceled = false;

			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {

						if (isCanceled) {
							return;
						}

						ReceiverModel ps = ReceiverModel.getInstance();
						String StatusCal = ps.getIMUCalibrationStatus();
						// Each of "ready", "aborted", "error" and an empty status ends polling and
						// shows the result; an empty status gives an empty title.
						if (StatusCal.equals("ready") || StatusCal.equals("aborted") || StatusCal.equals("error") || StatusCal.equals("")) {
							long stop_time = System.currentTimeMillis();
							long t = stop_time - begin;
							isCanceled = true;
							cancel();
							View vb = findViewById(R.id.progressBarGyro);
							vb.setVisibility(View.INVISIBLE);

							boolean is_calibrated = ps.isGyroscopeCalibrated();
							updateGyroCalibrationStatus(is_calibrated);

							String cal_result = ps.getGyroCalibration();
							String msg = "";
							if (StatusCal.equals("ready")) {
								msg = __("Calibration is succesfully finished.");
							} else if (StatusCal.equals("aborted")) {
								msg = __("Calibration is aborted.");
							} else if (StatusCal.equals("error")) {
								msg = __("Calibration error.");
							}

							AlertDialog.Builder message = new AlertDialog.Builder(CalibrationActivity.this);
							message.setTitle(msg);
							message.setMessage(__("Data:") + cal_result);
							message.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							message.show();
						}
						// Progress is shown on every poll, truncated to an integer.
						double  procent = ps.getGyroCalibrationProgress();
						ProgressBar vb = (ProgressBar) findViewById(R.id.progressBarGyro);
						vb.setProgress((int)procent);
					}
				});
			}
		}, 0, 1000);
	}

	public void tiltCalibrationErrorRefresh(ReceiverModel ps){
		_epoch = ps.getEpoch();
		int error = _epoch.error;
		// -1 means tilt compensation has not been started
		if (error == -1){
			Toast.makeText(this, "Tilt not properly started.", Toast.LENGTH_LONG).show();
			return;
		}

		// Low bits become six characters read from bit 32 down to bit 1 for errors below 64, e.g.
		// 5 gives "101", padded to "000101", so pgErr4 and pgErr1 turn red and the rest green.
		String theBinary = Integer.toBinaryString(error & 0xFFFF);
		theBinary = String.format("%6s", theBinary).replace(' ', '0');
		Log.d("error", theBinary);
		//error1 - error32 textviews
		TextView pgErr1View = (TextView) findViewById(R.id.pgErr1);
		TextView pgErr2View = (TextView) findViewById(R.id.pgErr2);
		TextView pgErr4View = (TextView) findViewById(R.id.pgErr4);
		TextView pgErr8View = (TextView) findViewById(R.id.pgErr8);
		TextView pgErr16View = (TextView) findViewById(R.id.pgErr16);
		TextView pgErr32View = (TextView) findViewById(R.id.pgErr32);
		TextView tempTiltValuesView = (TextView) findViewById(R.id.tempTiltValues);
		if (theBinary.charAt(0) == '1'){
			pgErr32View.setTextColor(Color.RED);
		} else {
			pgErr32View.setTextColor(Color.GREEN);
		}
		if (theBinary.charAt(1) == '1'){
			pgErr16View.setTextColor(Color.RED);
		} else {
			pgErr16View.setTextColor(Color.GREEN);
		}
		if (theBinary.charAt(2) == '1'){
			pgErr8View.setTextColor(Color.RED);
		} else {
			pgErr8View.setTextColor(Color.GREEN);
		}
		if (theBinary.charAt(3) == '1'){
			pgErr4View.setTextColor(Color.RED);
		} else {
			pgErr4View.setTextColor(Color.GREEN);
		}
		if (theBinary.charAt(4) == '1'){
			pgErr2View.setTextColor(Color.RED);
		} else {
			pgErr2View.setTextColor(Color.GREEN);
		}
		if (theBinary.charAt(5) == '1'){
			pgErr1View.setTextColor(Color.RED);
		} else {
			pgErr1View.setTextColor(Color.GREEN);
		}
	}
	/**
	 * The button shows the mode name only while the compass is calibrated; otherwise it is
	 * disabled and blank.
	 */
	public void updateAzimuthTypeButton() {
		String text = "";
		
		Button btnAzimuth = (Button)findViewById(R.id.btnAzimuth);
		if(_isCompassCalibratedOK) {
			int id = R.string.grid_azimuth;
			if(_azimuth_mode == AzimuthMode.GRID) id = R.string.grid_azimuth; else
			if(_azimuth_mode == AzimuthMode.MAGNETIC) id = R.string.magnetic_azimuth; else
			if(_azimuth_mode == AzimuthMode.ANDROID) id = R.string.android_azimuth;
			text = getString(id);
			btnAzimuth.setEnabled(true);
		} else {
			btnAzimuth.setEnabled(false);
		}
		btnAzimuth.setText(text);
	}

	/**
	 * Draws the latest epoch; returns early when there is no epoch or the chosen LevelQ has no
	 * data.
	 */
	public void updateCompassAndLevels() {
		if(_epoch == null) return;
		
		final SurveySettings ss = SurveySettings.getInstance();
		boolean fromController = ss.isUseCompassAndLevelsFromController();
		
		// Receiver or controller values are chosen by the survey setting, not by _source.
		LevelQ levelQ = fromController ? _epoch.levelq_controller : _epoch.levelq_receiver;
		if(levelQ == null || !levelQ.hasQ) return;
			
		if (_isCompassCalibratedOK) {
			double d = fromController ? _epoch.getCompassTrueController() : _epoch.getCompassTrueReceiver();
			if(_azimuth_mode == AzimuthMode.MAGNETIC) {
				d = fromController ? _epoch.getCompassMagneticController() : _epoch.getCompassMagneticReceiver();
			}
			// Wraps the angle into 0 to 2π before conversion, e.g. -0.5 rad becomes 5.783 rad,
			// shown as 331.4°.
			if (d < 0)
				d += 2 * Math.PI;
			if (d > 2 * Math.PI)
				d -= 2 * Math.PI;
			d = RAD2DEG(d);

			_drawCompass.setAngle(d);
			_drawCompass.invalidate();
			TextView tv_azimuth = (TextView) findViewById(R.id.textAzimuth);
			if(tv_azimuth != null) tv_azimuth.setText(String.format(Locale.US, "%.1f°", d));
		}
		// When levels are not calibrated the offsets button text is cleared instead.
		if (_isLevelsCalibratedOK) {
			double lx = RAD2DEG(fromController ? _epoch.getInclinationXController() : _epoch.getInclinationXReceiver());
			double ly = RAD2DEG(fromController ? _epoch.getInclinationYController() : _epoch.getInclinationYReceiver());

			_drawLevels.setLevels(lx, ly);
			_drawLevels.invalidate();
			TextView tv_level_offsets = (TextView) findViewById(R.id.textLevelOffsets);
			if(tv_level_offsets != null) {
				DecimalFormat df = new DecimalFormat("#0.0");
				// Portrait puts Y under X, landscape on the same line, e.g. "X:1.2° Y:-0.4°".
				tv_level_offsets.setText("X:" + df.format(lx) + '°' + (_isLandscape ? "  Y:" : "\nY:") + df.format(ly) + '°');
			}
		} else {
			Button btnLevelsOffsets = (Button) findViewById(R.id.btnLevelsOffsets);
			if(btnLevelsOffsets != null) btnLevelsOffsets.setText("");
		}
	}
	
	/**
	 * For isTriumph3 the compass label is emptied and the flag left unchanged.
	 */
	public void updateCompassCalibrationStatus(boolean success) {
		ReceiverModel ps = ReceiverModel.getInstance();
		if (!ps.isTriumph3()) {
			_isCompassCalibratedOK = success;
			
			TextView tv_status = (TextView) findViewById(R.id.textCompassStatus);
			tv_status.setText(_isCompassCalibratedOK ? R.string.compass_status_ok : R.string.compass_status_error);
			tv_status.setTextColor(_isCompassCalibratedOK ? colorOK() : colorError());
			
			_drawCompass.setIsCalibrated(_isCompassCalibratedOK);
			
			updateAzimuthTypeButton();
		} else {
			TextView tv_status = (TextView) findViewById(R.id.textCompassStatus);
			tv_status.setText("");
		}
	}

	/**
	 * Only isTriumph3 shows a gyroscope status; other models get an empty label.
	 */
	public void updateGyroCalibrationStatus(boolean success) {
		ReceiverModel ps = ReceiverModel.getInstance();
		if (ps.isTriumph3()) {
			_isGyroCalibratedOK = success;
			int status_ok_id = R.string.gyro_status_ok;
			int status_error_id = R.string.gyro_status_error;
			if(_isLandscape) {
				if (isSmallScreen() || isMiddleScreen())
					status_ok_id = R.string.gyro_status_ok_small;
				if (isSmallScreen() || isMiddleScreen())
					status_error_id = R.string.gyro_status_error_small;
			}
			TextView tv_status = (TextView) findViewById(R.id.textGyroStatus);
			tv_status.setText(_isGyroCalibratedOK ? status_ok_id : status_error_id);
			tv_status.setTextColor(_isGyroCalibratedOK ? colorOK() : colorError());
			Button btnGyroCalibrate = (Button) findViewById(R.id.btnGyroCalibration);
			if (btnGyroCalibrate != null)
				btnGyroCalibrate.setText(R.string.accel_calibration);
		} else {
			// leave the gyroscope calibration label empty for other receivers
			TextView tv_status = (TextView) findViewById(R.id.textGyroStatus);
			tv_status.setText("");
			tv_status.setTextColor(colorOK());
		}
	}
	
	/**
	 * Also sets _isLevelsCalibratedOK, which the timer and updateCompassAndLevels read.
	 */
	public void updateLevelsCalibrationStatus(boolean success) {
		_isLevelsCalibratedOK = success;
		
		TextView tv_status = (TextView) findViewById(R.id.textLevelsStatus);
		int status_ok_id = R.string.levels_status_ok;
		int status_error_id = R.string.levels_status_error;

		if(_isLandscape) {
			if (isSmallScreen() || isMiddleScreen())
				status_ok_id = R.string.levels_status_ok_small;
			if (isSmallScreen() || isMiddleScreen())
				status_error_id = R.string.levels_status_error_small;
		}		
		tv_status.setText(_isLevelsCalibratedOK ? status_ok_id : status_error_id);
		tv_status.setTextColor(_isLevelsCalibratedOK ? colorOK() : colorError());
		
		_drawLevels.setIsCalibrated(_isLevelsCalibratedOK);
	}
	
	/**
	 * Small and middle landscape screens get the short start label.
	 */
	public void setCompassCalibrationStartButton() {
		final Button tv_compass_calibrate = (Button) findViewById(R.id.btnCompassCalibrate);
		if (tv_compass_calibrate != null) {
			tv_compass_calibrate.setText(
				_isLandscape && (isSmallScreen() || isMiddleScreen())
				? 
				R.string.start_compass_calibration_land_small
				:
				R.string.start_compass_calibration
				);
		}
	}
		/**
		 * Puts each character on its own line, e.g. "Go" becomes "G", newline, "o"; empty text
		 * gives an empty string.
		 */
		public String convertToVerticalText(String text) {
			char[] chars = text.toCharArray();
			String verticalText = "";

			boolean isFirst = true;
			for(char c : chars) {
				if(!isFirst) {
					verticalText += '\n';
				} else {
					isFirst = false;
				}
				verticalText += c;
			}
			
			return verticalText;
		}
}
