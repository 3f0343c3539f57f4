/*
 * Shows a live UDP video stream from the instrument, lets the user steer the instrument with arrow
 * buttons, long presses and taps on the laser overlay, and records a measurement in one of three
 * modes. onCreate wires the surface, media player and listeners, then starts a one-second timer.
 * The timer's worker thread reads the latest measurement from the JMateModel singleton under
 * _measureMutex and hands it to a main-thread handler, which refreshes the angle or coordinate,
 * distance, laser and motor displays. The measure button branches on the static _surveyResult:
 * store a point with a snapshot, save a snapshot and return, or average epochs on a background
 * thread for a backsight. onDestroy stops the timer, player and video and switches the EDM off.
 */
package com.eldenia.jmate.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.JMateAppSettings.ViewDataMode;
import com.eldenia.jmate.R;
import com.eldenia.jmate.TSPointJMate;
import com.eldenia.jmate.communication.JMateMeasurement;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.jmate.communication.JMateModel.Precision;
import com.eldenia.jmate.communication.JMateVideoDataSource;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import wseemann.media.FFmpegMediaPlayer;
import wseemann.media.FFmpegMediaPlayer.OnErrorListener;
import wseemann.media.FFmpegMediaPlayer.OnPreparedListener;

/**
 * Implements OnCancelListener so the progress dialog's Cancel button can route to onCancel.
 */
public class JMateSurveyActivity extends JavadActivity implements OnCancelListener {

	public JMateVideoDataSource _dataSource;
	public FFmpegMediaPlayer mMediaPlayer;
	public SurfaceView mmSurfaceView = null;
	public SurfaceHolder	mSurfaceHolder;
	public Surface mFinalSurface = null;
	
	/**
	 * Lock shared by the timer thread, which writes _measurement, and the main-thread handler,
	 * which reads it; new String gives a distinct object rather than the shared interned empty
	 * literal.
	 */
	public String _measureMutex = new String("");
	public Handler _measureHandler;
	public Timer _measureTimer;
	public JMateMeasurement _measurement;

	/**
	 * Pixel offset from the surface center to the drawn laser spot, set by updateLaserOffset and
	 * added to touches on the laser overlay; null until the first update, which the touch handler
	 * treats as zero.
	 */
	public Point _edmOffset;
	public boolean _isPaused;
	
	public int _laserOnOffImageId = R.drawable.eye_off;
	public int _motorStateImageId = R.drawable.hand_red;

	public ProgressDialog _progressDialog;
	public Thread _surveyThread;
	/**
	 * Replaced in onCreate by the MeasureEpochCount intent extra, which defaults to 10 there, so
	 * 30 only holds before onCreate runs.
	 */
	public int MEASURE_EPOCH_COUNT = 30;
	
	public Handler _surveyHandler;
	/**
	 * Count of calibrated epochs averaged so far by the backsight thread, kept as a double so the
	 * running-mean arithmetic stays in floating point.
	 */
	public double _surveyCount;

	public boolean _surveyCanceled;
	/**
	 * Running means built by the backsight thread and read by the runnable it posts to the main
	 * thread.
	 */
	public double _HA = 0, _VA = 0, _SD = 0, _RMS = 0;

	public Date _pressed = null;

	public void cleanVideoProcess() {
	}
	
	public void initVideoProcess() {
	}
	
	public String getMyIP() {
		try {
			String ipaddress = "";
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (!intf.isLoopback() && intf.isUp()) {
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						ipaddress = inetAddress.getHostAddress();
						if (ipaddress.indexOf("192.168.0") != -1)
							return ipaddress;
					}
				}
			}
			return ipaddress;
		} catch (SocketException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Set by a long press on an arrow button so the following ACTION_UP aborts the continuous
	 * move; plain clicks leave it false, so no abort is sent.
	 */
	public boolean _longRotationStarted = false;

	/**
	 * Playback starts only when the asynchronous preparation begun in play() completes.
	 */
	public OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
			@Override
			public void onPrepared(FFmpegMediaPlayer mp) {
				mp.start();
			}
	};

	/**
	 * Returning true marks the error as handled; the code only logs the framework code.
	 */
	public OnErrorListener mOnErrorListener = new OnErrorListener() {
			@Override
			public boolean onError(FFmpegMediaPlayer mp, int framework_err, int impl_err) {
				Log.d("JMate", "Error: " + framework_err);
				return true;
			}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jmate_survey);

		_isPaused = false;
		
		// Epoch target for the backsight average; with the default of 10 the loop stops after the
		// 11th calibrated epoch, because it breaks only when the count exceeds this value.
		MEASURE_EPOCH_COUNT = (int) (getIntent().getIntExtra("MeasureEpochCount", 10));
		
		mmSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceHolder = mmSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.v("TAG", "surfaceDestroyed");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The surface must be stored before play() so the player can render into it; each
				// time the surface is recreated, the stream is restarted.
				mFinalSurface = holder.getSurface();
				play();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.v("TAG", "surfaceChanged format=" + format + ", width="
						+ width + ", height=" + height);

				mmSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
				JMateModel model = JMateModel.getInstance();
				Rect	dstRect = new Rect(), viewRect = new Rect(0, 0, mmSurfaceView.getWidth(), mmSurfaceView.getHeight()), sensorRect = new Rect(0, 0, width, height);
				mmSurfaceView.getDrawingRect(dstRect);
				// Starts the model's video using the view's current size as the target rectangle.
				model.startVideo(viewRect);
			}
		});

		// If any step of player setup throws, mMediaPlayer is left null, and play, onPause and
		// onDestroy all check for null before using it.
		try {
			mMediaPlayer = new FFmpegMediaPlayer();
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnErrorListener(mOnErrorListener);
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer = null;
		}

		int[] btnIds = { R.id.btn_left, R.id.btn_right, R.id.btn_up, R.id.btn_down };

		// Tags 1 to 4 identify left, right, up and down, and all three shared listeners below
		// switch on them.
		View arrowbutton = findViewById(btnIds[0]);
		arrowbutton.setTag(1);
		arrowbutton = findViewById(btnIds[1]);
		arrowbutton.setTag(2);
		arrowbutton = findViewById(btnIds[2]);
		arrowbutton.setTag(3);
		arrowbutton = findViewById(btnIds[3]);
		arrowbutton.setTag(4);

		OnClickListener clicker = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click moves one axis by 3600 steps in one direction; left and up are positive,
				// right and down negative, and an unknown tag sends a move of zero on both axes.
				int xSteps = 0, ySteps = 0;
				int i = (Integer) v.getTag();
				switch (i) {
				case 1: // left
					xSteps = 3600;
					break;
				case 2: // right
					xSteps = -3600;
					break;
				case 3: // up
					ySteps = 3600;
					break;
				case 4: // down
					ySteps = -3600;
					break;
				}

				JMateModel.getInstance().move(JMateModel.Precision.PRECISE_MOVE, xSteps, ySteps);
			}
		};

		OnLongClickListener longclicker = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Right is the fallback direction if the tag matches no case.
				JMateModel.Direction dir = JMateModel.Direction.DIRECTION_RIGHT;

				Integer i = (Integer) v.getTag();
				switch (i) {
				case 1: // left
					dir = JMateModel.Direction.DIRECTION_LEFT;
					break;
				case 2: // right
					dir = JMateModel.Direction.DIRECTION_RIGHT;
					break;
				case 3: // up
					dir = JMateModel.Direction.DIRECTION_UP;
					break;
				case 4: // down
					dir = JMateModel.Direction.DIRECTION_DOWN;
					break;
				}

				JMateModel.getInstance().moveLong(dir);
				_longRotationStarted = true;
				// Returning true consumes the long press, so the click listener does not also fire
				// a step move.
				return true;
			}
		};

		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					JMateModel model = JMateModel.getInstance();
					// Only a move started by a long press is aborted on release; a plain click's
					// finite move runs to completion.
					if (_longRotationStarted)
						model.abortLongMove();
					_pressed = null;
					_longRotationStarted = false;
					break;
				}
				// Returning false lets the view still deliver its click and long-click events.
				return false;
			}
		};

		for (int n : btnIds) {
			View v = findViewById(n);
			if (v != null) {
				v.setOnClickListener(clicker);
				v.setOnLongClickListener(longclicker);
				v.setOnTouchListener(touchListener);
			}
		}

		((JMateLaserPositionView) findViewById(R.id.laserposition)).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Converts a tap into a move that brings the tapped point to the laser spot.
				// Example: with a 200 px wide view, boxX is 100; a tap at x=60 with a zero offset
				// gives dx=40, which dx2Ha converts and which is truncated to int before the move.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					JMateModel model = JMateModel.getInstance();
					float boxX = (float) (v.getWidth() / 2);
					float boxY = (float) (v.getHeight() / 2);

					float x = event.getX();
					float y = event.getY();
					float rx = x + (_edmOffset != null ? _edmOffset.x : 0);
					float ry = y + (_edmOffset != null ? _edmOffset.y : 0);
					x = boxX - rx;
					y = (boxY - ry);
					double ha = model.dx2Ha(x);
					double va = model.dy2Va(y);
					model.move(Precision.PRECISE_MOVE, (int) ha, (int) va);
				}
				return true;
			}
		});

		findViewById(R.id.imageViewZoomMinus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomMinusClicked();
			}
		});

		findViewById(R.id.imageViewZoomPlus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomPlusClicked();
			}
		});

		findViewById(R.id.imageViewMeasure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				measureBtnClicked();
			}
		});

		findViewById(R.id.imageViewOnOff).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				laserOnOffClicked();
			}
		});

		findViewById(R.id.imageViewFocus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				focusClicked();
			}
		});

		findViewById(R.id.imageViewHand).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handClicked();
			}
		});

		findViewById(R.id.imageViewAutoBalance).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				awbClicked();
			}
		});

		findViewById(R.id.imageViewExpUp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expUpClicked();
			}
		});

		findViewById(R.id.imageViewExpDown).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expDownClicked();
			}
		});

		findViewById(R.id.textViewCoordinate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewAnglesClicked();
			}
		});

		findViewById(R.id.textViewBacksightName).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backsightClicked();
			}
		});

		// Fills the point-name and exposure labels before the first timer tick.
		setPointName();

		updateExposureText();

		// Releases the ReceiverModel singleton unless it reports a JMATE receiver.
		if (!ReceiverModel.isJMATE())
			ReceiverModel.freeInstance();

		JMateModel model = JMateModel.getInstance();
		// Turns the EDM on and auto exposure off for the session; onDestroy turns the EDM back
		// off.
		model.setEdmState(true);
		model.setAutoExposure(false);

		// Starts the once-per-second polling that drives all live readouts.
		startMeasureTimer();
	}
	
	public File jobFolder() {
		return FileFunctions.getJobFolder();
	}

	/**
	 * Creates at most one dialog and none while the activity is finishing; the back key and
	 * outside taps cannot dismiss it, so the Cancel button is the only way out.
	 */
	public void showProgressDialog() {
		if (_progressDialog == null && !isFinishing()) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setOnCancelListener(this);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onCancel(dialog);
					dialog.dismiss();
				}
			});
			_progressDialog = progressDialog;
			_progressDialog.setTitle(__("Starting..."));
			_progressDialog.show();
		}
	}
	
	/**
	 * Nulling the field after dismissing lets showProgressDialog create a fresh dialog next time,
	 * and makes repeated calls harmless.
	 */
	public void closeProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	public void setProgressText(String msg) {
		if (_progressDialog != null) {
			_progressDialog.setMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		closeProgressDialog();
		// Setting this flag makes a running backsight loop exit at its next check.
		_surveyCanceled = true;

		// The timer stops first so no further measurement messages are posted during teardown.
		stopMeasureTimer();
		
		if (mMediaPlayer!=null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if (_dataSource != null) {
			try {
				_dataSource.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_dataSource = null;
		}

		// Stops the model's video and EDM and detaches the video data handler, undoing the setup
		// done in onCreate and surfaceChanged.
		JMateModel model = JMateModel.getInstance();
		model.stopVideo();
		model.setEdmState(false);
		model.setVideoDataHandler(null);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses only a playing, not-yet-paused player; _isPaused prevents a second pause.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying() && !_isPaused) {
			mMediaPlayer.pause();
			_isPaused = true;
		}
	}

	public void play() {
		try {
			// The stream is read from UDP port 4023 on this device's own address as chosen by
			// getMyIP.
			String videoPath = "udp://" + getMyIP() + ":4023";

			if (mMediaPlayer != null) {
				// reset() returns the player to idle so a new data source can be set on each
				// surface creation; playback starts in mOnPreparedListener.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(videoPath);
				if(mFinalSurface != null) {
					mMediaPlayer.setSurface(mFinalSurface);
				}
				mMediaPlayer.prepareAsync();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setCoordinatesFromData(JMateMeasurement data1) {
		Coordinate newCoord = measurementToCoordinates(data1);
		// Shows northing, easting and height to four decimals using the US locale, so the decimal
		// separator is always a dot.
		String newInfo = String.format(Locale.US, "N:%1$.4f E:%2$.4f\nH:%3$.4f", newCoord.n(), newCoord.e(), newCoord.h());
		((TextView) findViewById(R.id.textViewCoordinate)).setText(newInfo);
		
		updateLaserOffset(data1);
	}

	public void setAnglesFromData(JMateMeasurement data1) {
		JMateModel model = JMateModel.getInstance();
		// Horizontal angles are reduced by the model's H0. Uncalibrated data falls back to raw
		// arcseconds, for example 324000 / 3600 = 90 degrees.
		double _ha = data1.HA_Deg - model.getH0Deg(), _va = data1.VA_Deg;
		if (!data1.isCalibratedOK) {
			_ha = data1.horAngleSeconds / 3600.0 - model.getH0Deg();
			_va = data1.vertAngleSeconds / 3600.0;
		}
		
		String haStr = angleToString(_ha);
		String vaStr = angleToString(_va);
		String newInfo = String.format(Locale.US, "H:%1$s\nV:%2$s", haStr, vaStr);
		((TextView) findViewById(R.id.textViewCoordinate)).setText(newInfo);
		
		updateLaserOffset(data1);
	}

	/**
	 * Adds or subtracts 360 once, then splits into degrees, minutes and seconds. Example: 12.5
	 * gives 12 degrees, fraction 0.5, 30 minutes, 0 seconds; -30 first becomes 330.
	 */
	public String angleToString(double angle) {
		if (angle < 0)
			angle += 360;
		if (angle > 360)
			angle -= 360.0;
		int grade = (int) (angle);
		double tmpGrade = (angle - grade);
		int minute = (int) (tmpGrade * 60);
		double second = (tmpGrade - ((double) minute / 60)) * 60;
		return String.format(Locale.US, "%1$02d°%02$2d'%3$02.4f\"", grade, minute, second);
	}

	public void setDistanceFromData(JMateMeasurement data1) {
		// Uses the calibrated slope distance, else raw millimetres; 12345 mm becomes 12.345 m and
		// is shown as "12.345m".
		double sd = data1.isCalibratedOK ? data1.SD_M : data1.edmData.distMM / 1000.0;
		String newInfo = String.format(Locale.US, "%.3fm", sd);
		((TextView) findViewById(R.id.textViewDistance)).setText(newInfo);
	}

	public void setPointName() {
		final JMateAppSettings settings = JMateAppSettings.getInstance();
		((TextView) findViewById(R.id.textViewPointName)).setText(settings.name);
	}

	/**
	 * Clears the exposure label and colors it red.
	 */
	public void updateExposureText() {
		final JMateModel model = JMateModel.getInstance();
		model.getExposure();
		TextView textView = (TextView) findViewById(R.id.textViewExposure);
		textView.setTextColor(Color.RED);
		textView.setText("");
	}

	/**
	 * Does nothing when _surveyResult is null, because no branch matches.
	 */
	public void measureBtnClicked() {
		JMateModel model = JMateModel.getInstance();

		// Turns the EDM on, takes one fresh measurement, stores it as a point with the current
		// settings, advances the point name and saves a JPEG of the surface.
		if (_surveyResult == ESurveyResult.SIDESHOT_INSIDE) {
			model.setEdmState(true);
			updateEdmImage();
			JMateMeasurement data = model.getJMateMeasurement("");
			Coordinate c = measurementToCoordinates(data);

			// Raw values are computed first and replaced when the measurement is calibrated; in
			// that case the HA stored is HA_Deg, without H0 subtracted.
			double ha = data.horAngleSeconds / 3600.0 - model.getH0Deg();
			double va = data.vertAngleSeconds / 3600.0;
			double sd = data.edmData.distMM / 1000.0;

			if (data.isCalibratedOK) {
				ha = data.HA_Deg;
				va = data.VA_Deg;
				sd = data.SD_M;
			}

			final JMateAppSettings settings = JMateAppSettings.getInstance();

			TSPointJMate tpoint = new TSPointJMate();
			// The point keeps the name it had before the increment below, so the snapshot file is
			// named after the stored point.
			tpoint.name = settings.name;
			tpoint.setCoordinates(c, c);
			tpoint.ha = ha;
			tpoint.va = va;
			tpoint.d = sd;
			tpoint.instrument_height = settings.instrumentHeight;
			tpoint.mark_height = settings.markHeight;
			tpoint.h0 = model.getH0Deg();
			tpoint.description = settings.comment;
			tpoint.code = settings.code;
			
			// Numeric point names are incremented, others get a "2" appended
			try {
				settings.name = ""+(Integer.parseInt(settings.name)+1);
			} catch (NumberFormatException exc) {
				settings.name = settings.name+"2";
			}
			setPointName();
			// Saving persists the advanced name so the next point continues from it.
			settings.saveToFile();

			if (mmSurfaceView != null) {
				// Caching is enabled only to grab a bitmap and is then restored to its previous
				// state.
				boolean old = mmSurfaceView.isDrawingCacheEnabled();
				mmSurfaceView.setDrawingCacheEnabled(true);
				Bitmap snapshot = mmSurfaceView.getDrawingCache();
				File jobDir = jobFolder();
				File imageFile = new File(jobDir, tpoint.name + ".jpg");
				try {
					snapshot.compress(Bitmap.CompressFormat.JPEG, 95, FileFunctions.newFileOutputStream(imageFile));
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmSurfaceView.setDrawingCacheEnabled(old);
			}
		} else if (_surveyResult == ESurveyResult.SIDESHOT) {
			// Saves a snapshot into the images folder, but only if a point name is set, then
			// returns RESULT_OK to the caller without measuring.
			final JMateAppSettings settings = JMateAppSettings.getInstance();
			
			if (mmSurfaceView != null && settings.name != null && settings.name.length() > 0) {
				boolean old = mmSurfaceView.isDrawingCacheEnabled();
				mmSurfaceView.setDrawingCacheEnabled(true);
				Bitmap snapshot = mmSurfaceView.getDrawingCache();
				File jobDir = FileFunctions.getImagesFolder();
				File imageFile = new File(jobDir, settings.name + ".jpg");
				try {
					snapshot.compress(Bitmap.CompressFormat.JPEG, 95, FileFunctions.newFileOutputStream(imageFile));
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmSurfaceView.setDrawingCacheEnabled(old);
			}

			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		} else if (_surveyResult == ESurveyResult.BACKSIGHT) {
			// Runs the averaging on a new thread so the main thread can show progress; results
			// come back through _surveyHandler, created on the main thread.
			showProgressDialog();
			if (_surveyHandler == null)
				_surveyHandler = new Handler();
			_surveyThread = new Thread(new Runnable() {
				public void run() {
					_HA = 0;
					_VA = 0;
					_SD = 0;
					_RMS = 0;
					_surveyCount = 0.0;
					_surveyCanceled = false;

					JMateModel model = JMateModel.getInstance();

					// Average calibrated epochs for at most 20 seconds
					long start = System.currentTimeMillis();
					while (true) {
						// Loops until 20 seconds pass, the activity is destroyed, or enough
						// calibrated epochs are collected. Uncalibrated epochs only play the
						// reject ringtone and do not count.
						if ((System.currentTimeMillis() - start) < 20 * 1000 && !_surveyCanceled) {
							JMateMeasurement edmData = model.getJMateMeasurement("");
							double ha = edmData.horAngleSeconds;
							double H0 = model.getH0Deg();
							double d = edmData.edmData.distMM;

							if (edmData.isCalibratedOK) {
								_surveyCount += 1.0;
								ha = edmData.HA_Deg;
								double va = edmData.VA_Deg;
								double sd = edmData.SD_M;
								// Incremental mean: after an HA of 10 the mean is 10; a second HA
								// of 12 gives (10*1+12)/2 = 11.
								_HA = (_HA * (_surveyCount - 1.0) + ha) / _surveyCount;
								_VA = (_VA * (_surveyCount - 1.0) + va) / _surveyCount;
								_SD = (_SD * (_surveyCount - 1.0) + sd) / _surveyCount;
								_RMS = (_RMS * (_surveyCount - 1.0) + edmData.edmData.distDelta) / _surveyCount;
								setProgressText(String.format(__("Measured %1$d / %2$d"), (int) (_surveyCount), MEASURE_EPOCH_COUNT));
							} else {
								JavadRingtoneManager.getInstance().playSettingsRingtone("General.rejectEpochBySolutionTypeRingtone");
							}

							if (_surveyCount > MEASURE_EPOCH_COUNT)
							  break;
						} else {
						  break;
						}
					}

					// UI work must run on the main thread, hence the post.
					_surveyHandler.post(new Runnable() {
						public void run() {
							closeProgressDialog();

							// Zero calibrated epochs means failure and a toast, and the activity
							// stays open. Otherwise the averaged HA, VA and SD become the
							// backsight, and the activity finishes with RESULT_OK.
							if (_surveyCount > 0) {
								JMateModel.getInstance().setBSHAVAD(_HA, _VA, _SD);
								Intent resultIntent = new Intent();
								setResult(RESULT_OK, resultIntent);
								finish();
							} else {
								showToastLong(__("Measurement failed!"));
							}
						}
					});
				}
			});
			_surveyThread.start();
		}

	}

	/**
	 * Polar to local grid: calibrated values are used, or raw values converted from millimetres
	 * and arcseconds when uncalibrated.
	 */
	public Coordinate measurementToCoordinates(JMateMeasurement data) {

		double dist = data.SD_M;
		double ha = data.HA_Deg * Math.PI / 180;
		double va = data.VA_Deg * Math.PI / 180;

		if (!data.isCalibratedOK) {
			dist = data.edmData.distMM / 1000.0;
			ha = data.horAngleSeconds / 3600.0 * Math.PI / 180;
			va = data.vertAngleSeconds / 3600.0 * Math.PI / 180;
		}

		JMateModel model = JMateModel.getInstance();
		final JMateAppSettings settings = JMateAppSettings.getInstance();

		// The bearing is HA minus H0 in radians. Example: dist 10 at a bearing of 90 degrees adds
		// 0 to north and 10 to east.
		double north = settings.occupation.getCoordinate().n()
				+ dist * Math.cos(ha - DEG2RAD.Deg2Rad(model.getH0Deg()));
		double east = settings.occupation.getCoordinate().e()
				+ dist * Math.sin(ha - DEG2RAD.Deg2Rad(model.getH0Deg()));
		// Height adds the instrument height and the vertical component of the distance, then
		// subtracts 0.025 and the mark height.
		double height = settings.occupation.getCoordinate().h() + settings.instrumentHeight + dist
				* Math.sin(va + -0.018330805282751557) - 0.025 - settings.markHeight;

		return new Coordinate(new CSGUID("LOCAL"), north, east, height);
	}

	public void backsightClicked() {
	}

	public void handClicked() {
		JMateModel.getInstance().hand();
	}

	public void focusClicked() {
		JMateModel.getInstance().focus();
	}

	public void awbClicked() {
		JMateModel.getInstance().awb();
		updateExposureText();
	}

	public void expUpClicked() {
		JMateModel.getInstance().shiftExposure(1);
		updateExposureText();
	}

	public void expDownClicked() {
		JMateModel.getInstance().shiftExposure(-1);
		updateExposureText();
	}

	/**
	 * Zoom changes are bracketed by cleanVideoProcess and initVideoProcess, and are skipped
	 * entirely when the model says the limit is reached.
	 */
	public void zoomPlusClicked() {
		JMateModel model = JMateModel.getInstance();
		if (model.canZoomPlus()) {
			cleanVideoProcess();
			model.zoomPlus();
			initVideoProcess();
		}
	}

	public void zoomMinusClicked() {
		JMateModel model = JMateModel.getInstance();
		if (model.canZoomMinus()) {
			cleanVideoProcess();
			model.zoomMinus();
			initVideoProcess();
		}
	}

	/**
	 * Toggles the EDM and refreshes the eye icon to match.
	 */
	public void laserOnOffClicked() {
		final JMateModel model = JMateModel.getInstance();
		model.setEdmState(!model.edmState());

		updateEdmImage();
	}
	
  /**
   * The image is reset only when the state changes, so calls from every timer tick cost nothing
   * when nothing changed.
   */
  public void updateEdmImage() {
		JMateModel model = JMateModel.getInstance();
    final int id = model.edmState() ? R.drawable.eye_on : R.drawable.eye_off;
    if (id != _laserOnOffImageId) {
      _laserOnOffImageId = id;
  		((ImageView) findViewById(R.id.imageViewOnOff)).setImageResource(_laserOnOffImageId);
    }
  }

  public void updateHandImage() {
		JMateModel model = JMateModel.getInstance();
    int moving = model.getMotorState();
    // Green only when bits 0 and 1 of the motor state are both clear. For example, a state of 4 is
    // green, while 1, 2 or 3 are red.
    final int id = (moving&1)==0&&(moving&2)==0 ? R.drawable.hand_green : R.drawable.hand_red;
    if (id != _motorStateImageId) {
      _motorStateImageId = id;
      ((ImageView)findViewById(R.id.imageViewHand)).setImageResource(_motorStateImageId);
    }
  }
  
	/**
	 * Only the setting changes here; the next timer tick redraws the readout in the new mode.
	 */
	public void viewAnglesClicked() {
		JMateAppSettings settings = JMateAppSettings.getInstance();
		settings.viewDataMode = settings.viewDataMode == ViewDataMode.VIEW_ANGLES ? ViewDataMode.VIEW_COORDINATES : ViewDataMode.VIEW_ANGLES;
		settings.saveToFile();
	}
	
  public void updateLaserOffset(JMateMeasurement data) {
    JMateLaserPositionView laserPositionView = (JMateLaserPositionView) findViewById(R.id.laserposition);
    // Zero, negative or NaN sensor coordinates hide the laser marker and zero the offset, as does
    // a point that sensorToImage cannot map.
    if (!Double.isNaN(data.laserPosOnCam.x) && !Double.isNaN(data.laserPosOnCam.y) && data.laserPosOnCam.x > 0 && data.laserPosOnCam.y > 0) {
      Point drawPoint = new Point((int) data.laserPosOnCam.x, (int) data.laserPosOnCam.y);
      JMateModel model = JMateModel.getInstance();
      drawPoint = model.sensorToImage(drawPoint);
      if (drawPoint != null) {
        laserPositionView._laserPosition = drawPoint;
        Point center = new Point(mmSurfaceView.getWidth() / 2, mmSurfaceView.getHeight() / 2);
        // Offset from the laser spot to the surface center. Example: a center of (320,240) and a
        // spot at (300,250) give (20,-10).
        _edmOffset = new Point(center.x - drawPoint.x, center.y - drawPoint.y);
      } else {
        laserPositionView._laserPosition = null;
        _edmOffset = new Point(0, 0);
      }
    } else {
      laserPositionView._laserPosition = null;
      _edmOffset = new Point(0, 0);
    }
    laserPositionView.invalidate();

		updateEdmImage();
  }
  
  public void startMeasureTimer() {
		// Created on the main thread so handleMessage runs there and may touch views; what=1 is
		// the only message handled.
		_measureHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					TextView textViewCoordinates = ((TextView) findViewById(R.id.textViewCoordinate));
					if(_measurement!=null && _measurement.isOK) {
						synchronized (_measureMutex) {
							if(JMateAppSettings.getInstance().viewDataMode==ViewDataMode.VIEW_ANGLES) {
								setAnglesFromData(_measurement);
							} else {
								setCoordinatesFromData(_measurement);
							}
							setDistanceFromData(_measurement);
						}
						
						updateEdmImage();
						updateHandImage();
					} else {
						// Shown while no measurement has arrived or the latest one is not OK.
						textViewCoordinates.setText("HA: ---\nVA: ---\n: D: ---");
					}
				}
			}
		};
		// Runs on the timer thread. The model call happens there so the UI thread never blocks on
		// it, and the null check stops posting once stopMeasureTimer has cleared the handler.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (_measureHandler != null) {
					JMateModel model = JMateModel.getInstance();
					synchronized (_measureMutex) {
						_measurement = model.getJMateMeasurement("");
					}
					Message msg = Message.obtain(_measureHandler, 1);
					if (msg != null) {
						msg.sendToTarget();
					}
				}
			}
		};
		_measureTimer = new Timer();
		// First tick runs immediately, then every 1000 ms.
		_measureTimer.schedule(timerTask, 0, 1000);
	}

	public void stopMeasureTimer() {
		// The handler is cleared first so a task already running stops posting before the timer
		// itself is cancelled.
		_measureHandler = null;
		if (_measureTimer != null) {
			_measureTimer.cancel();
			_measureTimer = null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {

	}

		/**
		 * Selects what the measure button does; see measureBtnClicked.
		 */
		public enum ESurveyResult {
			SIDESHOT, SIDESHOT_INSIDE, BACKSIGHT,
		};

		/**
		 * Static, so the launching code sets it before starting the activity and it persists
		 * across instances.
		 */
		public static ESurveyResult _surveyResult;
	
}
