/*
 * Shows the settings of a running survey and keeps its status current until the survey stops.
 * onResume fills the labels from SurveySettings, reads the elevation mask on a worker thread and
 * enables receiver log history. It also starts a one-second Timer whose task posts a runnable to
 * the UI thread; each tick updates the epoch count and the elapsed or remaining time, and may
 * redraw the log-history view. stopSurvey ends the session, calls closeActivity to tear down the
 * timer, handler, status bar updater and log history, and finishes with RESULT_OK. The back button
 * finishes with RESULT_CANCELED instead.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.SurveySettings.AntennaHeightType;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.JavadActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SurveyingActivity extends JavadActivity
{
	public int _t = 0;
	public Handler _h2;
	public int _elevation_mask;
	public Timer _elapsedTimeTimer;
	public Handler _elapsedTimeHandler;
	public Runnable _elapsedTimeRunnable;
	public DrawLogHistory _drawLH;
	public String _event_name;
	public StatusBarUpdater _status_bar_updater;
	/**
	 * Set to false in onResume and to true on the first stopSurvey call, so a timer tick and the
	 * Close file dialog cannot both run the stop sequence.
	 */
	public boolean _isSurveyingStoped;



	@Override
	public void closeActivity()
	{
		// The timer is cancelled first so it schedules no new ticks. Nulling the handler then
		// makes any TimerTask still running skip its post, and removeCallbacks drops a runnable
		// already queued.
		if (_elapsedTimeTimer != null)
		{
			_elapsedTimeTimer.cancel();
			_elapsedTimeTimer = null;
		}
		if (_elapsedTimeHandler != null)
		{
			_elapsedTimeHandler.removeCallbacks(_elapsedTimeRunnable);
			_elapsedTimeHandler = null;
		}
		
		if (_status_bar_updater != null)
		{
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}
		// Undoes the enableLoggingHistory(30) call made in onResume.
		ReceiverModel.getInstance().disableLoggingHistory();
	 }

	@Override
	public void onBackPressed()
	{
		// RESULT_CANCELED tells the caller the screen was left with the back button, while
		// stopSurvey reports RESULT_OK.
		Intent Intent = new Intent();
		setResult(Activity.RESULT_CANCELED, Intent);

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_surveying);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu1)
	{
		return super.onCreateOptionsMenu(menu1, R.menu.surveying_main);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Reconnected on every resume and disconnected in closeActivity.
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this,null);

		_isSurveyingStoped=false;

		SurveySettings surveySettings = SurveySettings.getInstance();

		TextView textSurveyType = (TextView) findViewById(R.id.textSurveyType2);
		String strSurveyType = "";

		// RTK shares the stop-and-go label. Any other type leaves the label empty.
		if (surveySettings._surveyType == SurveyType.STATIC)
			strSurveyType = getString(R.string.static_t);
		else if (surveySettings._surveyType == SurveyType.TRAJECTORY)
			strSurveyType = getString(R.string.trajectory);
		else if (surveySettings._surveyType == SurveyType.STOP_AND_GO ||
				surveySettings._surveyType == SurveyType.RTK)
			strSurveyType = getString(R.string.stop_and_go);
		
		textSurveyType.setText(strSurveyType);
		
		ConvertAndFormat cws_convert = ConvertAndFormat.getInstance();

		{
			TextView textFileName = (TextView) findViewById(R.id.textFileName2);
			textFileName.setText(surveySettings._fileName);

			TextView textSiteName = (TextView) findViewById(R.id.textSiteDescription2);
			textSiteName.setText(surveySettings._pointDescription);

			TextView textAntID = (TextView) findViewById(R.id.textAntennaId2);
			textAntID.setText(surveySettings.getAntennaID(false));

			TextView textAntennaHeight = (TextView) findViewById(R.id.textAntennaHeight2);

			AntennaHeightType ant_type = surveySettings.getAntennaHeightType(false);
			String resAntennaHeight = cws_convert.antennaHeightToLongString(surveySettings.getAntennaID(false), surveySettings.getAntennaHeight(false), (ant_type == AntennaHeightType.SLANT) ? true : false, surveySettings.getAntenaVerticalHeightOffset(false));

			textAntennaHeight.setText(resAntennaHeight);
			
			SurveyModel sm = SurveyModel.getInstance();

			if (surveySettings._surveyType != SurveyType.TRAJECTORY)
			{
				TextView textOccupationTime = (TextView) findViewById(R.id.textOccupationTime);
								
				TextView textOccupationTime2= (TextView) findViewById(R.id.textOccupationTime2);
				// Occupation time and logging interval both come from the RTK or the
				// post-processing settings, depending on _isRTKMode.
				int occu_time= surveySettings._isRTKMode ? surveySettings._occupationTimeRTK : surveySettings._occupationTimePP;
				textOccupationTime2.setText(sm.formatTime(this, occu_time));
				textOccupationTime.setText(this.getString(R.string.occupation_time));
			}
			else
			{
				TextView textOccupationTime = (TextView) findViewById(R.id.textOccupationTime);
				textOccupationTime.setText("");
				TextView textOccupationTime2= (TextView) findViewById(R.id.textOccupationTime2);
				textOccupationTime2.setText("");

			}

			
			TextView textLoggingRate = (TextView) findViewById(R.id.textLoggingRate2);
			
			// The rate is an interval in seconds. Above 1 it is shown in seconds, so 5 gives
			// "5sec". Otherwise it is shown as a frequency, so 0.2 gives 1/0.2 = "5Hz", and
			// exactly 1 gives "1Hz".
			double rate= surveySettings._isRTKMode ? surveySettings._PortLoggingRate : surveySettings._FileLoggingRate;
			String format = "%.0fsec";
			
			if(rate>1)			
				textLoggingRate.setText(String.format(__(format),rate));
			else
			{
				format = "%.0fHz";
				textLoggingRate.setText(String.format(__(format),1.0/rate));
			}
			
			//----- updateElevationMask--
			updateElevationMask();
			
			//----- timer task		  
			_elapsedTimeTimer = new Timer();
			// Created on the UI thread during onResume, so the runnable posted to it can touch
			// views.
			_elapsedTimeHandler = new Handler(); 
			_elapsedTimeRunnable  = new Runnable()  
			{
				@Override
				public void run() 
				{
					{
						SurveyModel sm = SurveyModel.getInstance();
						SurveySettings ss = SurveySettings.getInstance();

						long time = sm.getTimeDifference();
						long remain_time = sm.getRemainTime();
						
						double epoch_interval = ss._isRTKMode ? ss._PortLoggingRate : ss._FileLoggingRate;

						// Epochs are elapsed milliseconds divided by the interval in milliseconds.
						// For example, 12500 ms at a 0.5 s interval gives 12500 / 500 = 25. A zero
						// or negative interval leaves the count at 0 and avoids dividing by zero.
						long num = 0;
						if(epoch_interval>0)
							num = (int)(time / (epoch_interval * 1000));

						// put epochs status bar that is constant
						TextView textEpoches = (TextView) findViewById(R.id.textEpochs);
						textEpoches.setText(num+" "+getString(R.string.epochs_collected2));

						TextView textTime = (TextView) findViewById(R.id.textTime);

						// Trajectory surveys count time up. Timed occupations count down and stop
						// the survey when the remaining time drops below zero. Open-ended
						// occupations show a fixed label.
						if (SurveySettings.getInstance()._surveyType == SurveyType.TRAJECTORY)
						{
							String sTime = sm.getTimeDifferenceString(SurveyingActivity.this, time);
							String etime = getString(R.string.elapsed_time)+" "+sTime;
							textTime.setText(etime);
						}
						else if ( !sm.isOccupationTimeUntillStoppedManually() )
						{
							String sTime = sm.getTimeDifferenceString(SurveyingActivity.this, remain_time);
							String rtime=getString(R.string.remain)+" "+sTime;
							textTime.setText(rtime);
							
							// stop the survey after finishing the logging session
							if(remain_time<0)							
								stopSurvey();					
						}
						else
						{
							String sStoppedManually = __("Until Stopped Manually");
							textTime.setText(sStoppedManually);
						}

						// update log history log
						if (_t % 10 == 0)
						{
							ReceiverMessage_LH lHistory = ReceiverModel.getInstance().getLastLogHistory();
							// The view is redrawn only when setData returns true for a valid LH
							// message.
							if (lHistory != null && lHistory.isOK && _drawLH.setData(lHistory))
								_drawLH.invalidate();
						}

					}
				}
			};

			// Delay 0 and period 1000 give a first tick at once, then one every second. The
			// TimerTask runs on the Timer's own thread, so it only posts to the UI handler.
			_elapsedTimeTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					if (_elapsedTimeHandler != null)
						_elapsedTimeHandler.post(_elapsedTimeRunnable);
				}

			}, 0, 1000);

			//----- close file view  --
			Button btnCloseFile = (Button) findViewById(R.id.buttonCloseFile);
			btnCloseFile.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SurveyingActivity.this);
					builder.setTitle(__("Stop Survey"));
					builder.setMessage(__("Do you want to stop survey and close the file?"));

					// Only the positive button stops the survey. The negative button has no
					// listener, so it just closes the dialog.
					DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							stopSurvey();
						}
					};

					DialogInterface.OnClickListener onNegativeListener = null;
					builder.setPositiveButton(__("Close file"), onPositiveListener);
					builder.setNegativeButton(__("Continue survey"), onNegativeListener);
					builder.show();
				}
			});

			//----- Event Button --
			Button btnEvent = (Button) findViewById(R.id.buttonEvent);
			btnEvent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{						
					
							eventSurvey();
						 
				}
			});
						
			//update Event button
            btnEvent.setEnabled(surveySettings._surveyType == SurveyType.TRAJECTORY);
            // Events are only for trajectory surveys. INVISIBLE hides the button but keeps its
            // space in the layout.
            btnEvent.setVisibility(surveySettings._surveyType == SurveyType.TRAJECTORY ? View.VISIBLE : View.INVISIBLE);

            hideSoftKeyboard();
			
			// The 30 passed here matches the 30 given to DrawLogHistory below.
			ReceiverModel.getInstance().enableLoggingHistory(30);

			LinearLayout layoutLH = (LinearLayout) findViewById(R.id.layoutLogHistory);
			if (layoutLH != null)
			{
				// Clears the view added by an earlier resume, so views do not pile up.
				layoutLH.removeAllViews();

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				// True in landscape orientation.
				boolean flag = screenWidth > screenHeight;

				//get space for drawing
				screenHeight = isVerySmallScreen() ? 150 : isSmallScreen() ? 250 : 450;

				_drawLH = new DrawLogHistory(this, screenWidth, screenHeight, flag, isBlackTheme(), 30);
				_drawLH.setBackgroundColor( isBlackTheme() ? Color.BLACK : Color.WHITE );

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);

				layoutLH.addView(_drawLH, layoutParams);
			}
		}

	}

	/**
	 * Queries the receiver on a new thread so onResume does not wait for it. The handler is
	 * created on the calling UI thread, and the result is posted back through it to fill the
	 * label.
	 */
	public void updateElevationMask(){
		_h2 =new Handler();
		Thread th = new Thread(new Runnable() {
			@Override
			public void run()
			{						
				_elevation_mask=ReceiverModel.getInstance().getElevationMask();

				_h2.post(new Runnable() {
					@Override
					public void run() {
						((TextView)findViewById(R.id.textElevationMask2)).setText(""+_elevation_mask);
					}
				});

			}
		});
		th.start();
	}

	/**
	 * Order matters: the guard flag is set first, the session is marked over, and the receiver
	 * file is stopped only if one is open. Then the timer and listeners are torn down before the
	 * result is set and the activity finishes.
	 */
	public void stopSurvey(){
		if(_isSurveyingStoped)
			return;
		
		_isSurveyingStoped=true;
		
		
		SurveySettings.getInstance()._isInSession = false;
		//stop receiver logging file
		if(ReceiverModel.getInstance().getReceiverLogFileName().length()>0)
			ReceiverModel.getInstance().stopReceiverFile();

		closeActivity();
		
		Intent Intent= new Intent();					
		setResult(Activity.RESULT_OK, Intent);
		
		finish();	

	}	
	
	/**
	 * A null or empty name falls back to EVENT01. After a successful write the name is advanced
	 * with generateNextSiteName, so the next press writes a new name. On failure the name is kept,
	 * so a retry reuses it. The result is returned to the caller.
	 */
	public boolean eventSurvey()
	{
		if(_event_name==null || _event_name.length()==0){
			_event_name = "EVENT01";
						
		}
		
		boolean res= ReceiverModel.getInstance().writeEventEvents(_event_name);
				
		if(res){
			Toast.makeText(this, String.format(__("Event %s is written ok"),_event_name), Toast.LENGTH_LONG).show();
			_event_name=SurveySettings.generateNextSiteName(_event_name);
		}
		else
			Toast.makeText(this, __("Can't write event!"), Toast.LENGTH_LONG).show();
				
		return res;
	}

}
