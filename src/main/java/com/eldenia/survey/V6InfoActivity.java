/*
 * Shows live compass and level gauges and a multi-engine RTK panel in one linear layout, chosen by
 * boolean intent extras. onResume rebuilds these views each time, then starts up to two
 * java.util.Timer loops (200 ms for the gauges, 1000 ms for the RTK panel). Each timer task posts
 * a runnable onto a main-thread Handler, which reads the latest data from the ReceiverModel
 * singleton and redraws. closeActivity, run from onPause, cancels the timers, nulls the handlers
 * and turns the RTK info messages off. A checkbox and a spinner write multi-RTK choices into
 * SurveySettings.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.compass.DrawCompass2;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.levels.DrawLevels;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.LevelQ;

import java.util.Timer;
import java.util.TimerTask;

public class V6InfoActivity extends JavadActivity {

	/**
	 * Picks the heading that updateCompassAndLevels draws: MAGNETIC uses the magnetic reading, and
	 * GRID or ANDROID both use the true reading.
	 */
	public static enum AzimuthMode {
		GRID,
		MAGNETIC,
		ANDROID,
	}
	public AzimuthMode _azimuth_mode = AzimuthMode.GRID;
	
	
	/**
	 * Each timer is null-checked, so a second call does nothing more. The timer tasks copy their
	 * handler into a local and skip posting when it is null, so nulling the handlers stops new
	 * posts even from a tick already in flight.
	 */
	@Override
	public void closeActivity() {
		
		_elapsedTimeHandler = null;
		
		if (_timerCompassLevels != null) {
			_timerCompassLevels.cancel();
			_timerCompassLevels = null;
		}
		
		_timerHandler = null;

		if (_timerV6 != null) {
			_timerV6.cancel();
			_timerV6 = null;
		}
		
		_timerHandlerV6 = null;
		
		ReceiverModel.getInstance().disableRTKInfoMessages2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_v6_info);
		
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
        // Base size for the gauges in onResume: half of it without the RTK panel, a third with it,
        // e.g. 1080 px wide gives 864, so 432 or 288.
        _screenWidth = (int)(dm.widthPixels*0.8);
	    
        // True when either dimension is under 900 px; it makes onResume shrink the RTK panel
        // height by 10%.
        _isSmallScreen = (dm.widthPixels < 900) || (dm.heightPixels < 900); 
        
	}


	@Override
	public void onPause() {
		
		super.onPause();
		// Stops both timers while hidden; onResume creates them again.
		closeActivity();
	}
	
	public Handler _elapsedTimeHandler; 
	
	public DrawCompass2 _drawCompass;
    public DrawLevels _drawLevels;

	public DrawV6 _drawV6;
    
    public int distance_to_set = 0;
    
    public boolean _isSwitchingIntoSubView = false; 
    
    public int _screenWidth = 1; 
    
    @Override
	public void onResume() {
		super.onResume();
		
		final LinearLayout ll = (LinearLayout)findViewById(R.id.layoutLevelCompass); //It's big linear layout, includes compass etc.
		if (ll != null) {
			// Clearing the views and the drawing fields makes each resume start fresh, so the
			// update methods never draw into views left from an earlier resume.
			ll.removeAllViews();
			_drawLevels = null;
			_drawCompass = null;
			_drawV6 = null;
			
			Intent intent = getIntent();
			
			boolean showCompass = intent.getBooleanExtra("showCompass", false);
			boolean showLevels  = intent.getBooleanExtra("showLevels", false);
			boolean showV6      = intent.getBooleanExtra("showV6", false);
			
			// The title changes only for the RTK panel or for both gauges; otherwise it stays as
			// it was.
			if (showV6)
				setTitle(__("RTK V6"));
			else if (showCompass && showLevels)
				setTitle(__("Compass / Levels"));

			
			SurveySettings ss = SurveySettings.getInstance();
			SurveyModel sm = SurveyModel.getInstance();
			
			boolean anyDevice = ReceiverModel.getInstance().isTriumph1M() || ReceiverModel.getInstance().isTriumph2() || 
					ReceiverModel.getInstance().isTriumph3NR() || ReceiverModel.getInstance().isTriumph1MPlus(); 

			
			// The gauges need one of the listed receiver models and both calibrations OK;
			// otherwise no gauge view and no 200 ms timer are created.
			if (anyDevice && (showCompass || showLevels) && ss._isCompassCalibratedOK && ss._isLevelsCalibratedOK) {
				int view_size = !showV6 ? _screenWidth/2 : _screenWidth/3;

				if (showCompass) {
					// Triumph3 is checked first, then Triumph2 or 3NR map to TRIUMPH2, and any
					// other model falls to TRIUMPH1M.
					_drawCompass = new DrawCompass2(this,view_size,
                        ReceiverModel.getInstance().isTriumph3() ? DrawCompass2.ReceiverType.TRIUMPH3 :
                                ReceiverModel.getInstance().isTriumph2() || ReceiverModel.getInstance().isTriumph3NR() ?
                                        DrawCompass2.ReceiverType.TRIUMPH2 : DrawCompass2.ReceiverType.TRIUMPH1M);
					_drawCompass.setBackgroundColor(isBlackTheme() ? 0xFF000000 : 0xFFFFFFFF);
					_drawCompass.setIsCalibrated(ss._isCompassCalibratedOK);
					ll.addView(_drawCompass);
				}
				
				if (showLevels) {
					_drawLevels = new DrawLevels(this,view_size,
							ReceiverModel.getInstance().isTriumph2() || ReceiverModel.getInstance().isTriumph3NR() ? DrawLevels.ReceiverType.TRIUMPH2 : DrawLevels.ReceiverType.TRIUMPH1M,
									false);
					_drawLevels.setBackgroundColor(isBlackTheme() ? 0xFF000000 : 0xFFFFFFFF);
					_drawLevels.setIsCalibrated(ss.isLevelsCalibratedOK());
					// The gauge limit follows the correction setting: the corrected tilt limit
					// when level correction is on, else the uncorrected one.
					if (ss._isDoPositionCorrectionByLevels){
						_drawLevels.setMaximumAngle(ss._maximumCorrectedTiltAngle);
					}else{
						_drawLevels.setMaximumAngle(ss._maximumUncorrectedTiltAngle);
					}
					_drawLevels.setCorrectMode(ss._isDoPositionCorrectionByLevels, ss.isRejectEpochsByLevel(),sm.isLiftAndTiltActivated());
					ll.addView(_drawLevels);
				}
				
				// _time starts at 0 and is only changed by the timer runnable below.
				_time = 0;
				_timerCompassLevels = new Timer();
				_isLandscape = false; 
				
				_timerHandler = new Handler(); 
				
				_timerCompassLevels.schedule( 
						new TimerTask() {
							@Override
							public void run() {
								Handler h = _timerHandler;
								if (h != null)
									h.post(new Runnable() {
										public void run() {
											// A negative _time is stepped toward zero by one 200
											// ms period per tick, with no update in that tick.
											if (_time < 0) {
												_time -= 200;
												if (_time < 0)
													_time = 0;
											}else {
												long w = System.currentTimeMillis();
												
												ReceiverModel model = ReceiverModel.getInstance();
												LevelQ levelQ = model.getLevelQ(); // Q-inline levels and compass messages!
                                            
												if (levelQ != null) {
													// Redraws only for the first sample, or for a sample
													// with a new time stamp and hasQ set, so each
													// receiver message is drawn and fed to lift-and-tilt
													// once.
													if ((_levelQ == null) || ( (_levelQ.time != levelQ.time) && (levelQ.hasQ == true))) {
														_levelQ = levelQ;
														updateCompassAndLevels(levelQ);
														
														SurveyModel sm = SurveyModel.getInstance();
                                                    
														if (sm.isLiftAndTiltActivated()){
															// Lift-and-tilt gets the stored sample and the epoch
															// velocities; it is skipped while no epoch exists.
															GPSEpoch epoch = model.getEpoch(); 
															if (epoch != null) {
																sm.processLiftAndTilt(_levelQ, epoch.velocity_lat, epoch.velocity_lon);
															}
														}
													}                                                
												}
											
												// dt is positive only when the update took longer
												// than the 200 ms period, e.g. 260 ms gives 60,
												// which is logged and added to _time.
												long dt = System.currentTimeMillis() - w - 200;
												if (dt > 0) {
													Log.d("CALIBRATE", "dt=" + dt);				    		   
													_time += dt;
												}
											}
										}
									
									});
							}
						}, 0, 200);												
			}	// if (showCompass || showLevels) ... 
			
			
			ReceiverModel receiverModel = ReceiverModel.getInstance();

			ReceiverModel.V6State v6State = receiverModel.isV6Enabled();
			// Any of these three states counts as enabled for the panel and for latency display.
			boolean v6enabled = (v6State == ReceiverModel.V6State.V6_403_OK) || (v6State == ReceiverModel.V6State.V6_OK) ||(v6State == ReceiverModel.V6State.V4_OK); 
					
			int numberOfEngines = receiverModel.getMultiRTKNumberOfEngines(true);
			
			
			
			// The panel needs the showV6 extra and either an enabled state or at least one engine.
			if ((v6enabled || (numberOfEngines >= 1)) && showV6) {
				boolean v6FullInfo = (v6State == ReceiverModel.V6State.V6_403_OK);
				// Latency is shown when enabled or with more than one engine; the third argument
				// is always its inverse.
				boolean showLatency = v6enabled || (numberOfEngines > 1);
		   		receiverModel.enableRTKInfoMessages2(v6FullInfo, showLatency, !showLatency);

				// Height is 450 with full info, else 300; small screens make these 405 and 270.
				int view_size_y = v6FullInfo ? 3*300/2 : 100*3;
				
				if (_isSmallScreen) {
					view_size_y = (int) (view_size_y*0.9);
				}				
				
				 
				DisplayMetrics dm = new DisplayMetrics();
	    		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    		int view_size_x = dm.widthPixels - 40; // 20 left and right 
				
	    		_drawV6 = new DrawV6(this,view_size_x,view_size_y, true,false,null);
	    		
	    		if (v6FullInfo) {
	    			String enginePrioritiesStr = receiverModel.getAllEnginePriorities();
		        		// Splitting on "}," and then stripping braces turns a string like
		        		// "{a},{b}" into "a" and "b".
		        		String[] priorities = enginePrioritiesStr.split("\\},");
		        		
		        		for (int i = 0; i < priorities.length; i++) {
		        			String ps = priorities[i];
		        			ps = ps.replace("{",""); 
		        			ps = ps.replace("}","");
		        			priorities[i] = ps; // Just remove extra characters
		        		}
	    			_drawV6.setEnginePriorites(priorities);
	    		}

				_drawV6.setBackgroundColor(isBlackTheme() ? 0xFF000000 : 0xFFFFFFFF);	    		
				ll.addView(_drawV6);
				
				ll.invalidate();

				_timeV6 = 0;
				
				_timerV6 = new Timer();
				_isLandscape = false; 
				
				_timerHandlerV6 = new Handler(); 
				
				// Same posting and time-keeping pattern as the gauge timer, with a 1000 ms period
				// and _timeV6.
				_timerV6.schedule( 
						new TimerTask() {
							@Override
							public void run() {
								Handler h = _timerHandlerV6;
								if (h != null) {
									h.post(new Runnable() {
										public void run() {
											if (_timeV6 < 0) {
												_timeV6 -= 1000;
												if (_timeV6 < 0)
													_timeV6 = 0;
											}else {
												long w = System.currentTimeMillis();
												
												updateV6();
												
												long dt = System.currentTimeMillis() - w - 1000;
												if (dt > 0) {
													Log.d("update V6", "dt=" + dt);				    		   
													_timeV6 += dt;
												}
											}
										}
									
									});
								}
							}
						}, 0, 1000);
			}
		}
		
		ll.invalidate();
		
		SurveySettings ss = SurveySettings.getInstance();
		ReceiverModel rm = ReceiverModel.getInstance();
		
		CheckBox checkbox = (CheckBox)findViewById(R.id.checkboxMultiRTK); 
		if (checkbox != null) {
			ReceiverModel.V6State v6State = rm.isV6Enabled();
			boolean v6supported =  ((v6State == ReceiverModel.V6State.V6_403_OK) || (v6State == ReceiverModel.V6State.V4_OK) || (v6State == ReceiverModel.V6State.V6_OK));
			ss.isMultiRTKMode(); 
			
			// The box shows the receiver's current state, not the stored setting.
			checkbox.setChecked(v6supported);
			
			checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)findViewById(R.id.checkboxMultiRTK); 

					SurveySettings ss = SurveySettings.getInstance();
					ReceiverModel rm = ReceiverModel.getInstance();
					
					boolean multiRTKchecked = cb.isChecked();
					// A click writes the choice to both the settings and the receiver.
					ss.setMultiRTKMode(multiRTKchecked);
					rm.setMultiRTK(multiRTKchecked);
					
				}
			});
			
		}
		
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerMultiRTKEngines); 
		if (spinner != null) {
			
			// Spinner position is the engine count minus one, e.g. a setting of 1 selects position
			// 0; the listener adds one back.
			spinner.setSelection(ss._minimalNumberOfRTKEngines-1);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					SurveySettings ss = SurveySettings.getInstance();
					ss._minimalNumberOfRTKEngines = position+1;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
 	}

	public int _time, _timeV6;
	
	public boolean _isLandscape;

	public Timer _timerV6;
	public Handler _timerHandlerV6;

	public Timer _timerCompassLevels;
	public Handler _timerHandler;
	
	public LevelQ _levelQ; // last value stored into _levelQ
	public int _liftAndTiltStartCount = 0;
	
	public boolean _isSmallScreen;
	
	/**
	 * Converts radians to degrees. The compass needs compass calibration, and the levels need
	 * levels calibration. Views are null-checked because onResume creates only the ones requested.
	 */
	public void updateCompassAndLevels(LevelQ levelQ) {
		SurveySettings ss = SurveySettings.getInstance();
		if (ss._isCompassCalibratedOK && (levelQ != null)){
			double AngleToMagneticNorthInRadians = 	levelQ.getCompassTrue();

			double angle = DEG2RAD.Rad2Deg(AngleToMagneticNorthInRadians);
			if (_azimuth_mode == AzimuthMode.MAGNETIC) {
				angle = DEG2RAD.Rad2Deg(levelQ.getCompassMagnetic());
			}

			if (_drawCompass != null) { // subviews created in onResume
				_drawCompass.setAngle(angle);
				_drawCompass.invalidate();
			}
		}
		if (ss._isLevelsCalibratedOK && (levelQ != null)){
			double angle_X = DEG2RAD.Rad2Deg(levelQ.getInclinationX());
			double angle_Y = DEG2RAD.Rad2Deg(levelQ.getInclinationY());
			if (_drawLevels != null) { // subviews created in onResume
				_drawLevels.setLevels(angle_X,angle_Y);
				_drawLevels.invalidate();
			}
		}
	}
	
	/**
	 * Does nothing unless onResume created the panel. It passes the engine states, the raw engine
	 * bytes and the solution type, which is 0 when no epoch exists.
	 */
	public void updateV6() {
		if (_drawV6 != null) {
			ReceiverModel model = ReceiverModel.getInstance();
			ReceiverMessage_mu.MultiEngineState[] v6info = model.getV6Info();
			
			byte[] datas = model.getV6InfoEngineDatas();
			
			GPSEpoch epoch = model.getEpoch(); 
			
			_drawV6.setV6Info(v6info, epoch != null ? epoch.solution_type : 0, datas);
			
			_drawV6.invalidate(); // request subview re-draw
		}
	}
}
