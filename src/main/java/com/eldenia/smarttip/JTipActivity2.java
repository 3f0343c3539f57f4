/*
 * Connects to a previously paired Bluetooth probe with two three-axis magnetometers and turns its
 * readings into live sound and on-screen values. A worker thread (_t1) polls the static _jtip,
 * hands each measurement to processMeasurement and pushes the resulting volume and frequency to
 * the Audio synthesizer thread. A Timer (_t2) posts a UI refresh every 100 ms through
 * _handlerTimer. Measurements either learn a background baseline and range, or feed a calibration
 * that steps through sensitivity levels 1, 3 and 5. Firmware upload, sensor source, axis mode and
 * work mode come from the options menu, and connection events arrive as messages on
 * _connectedHandler. closeActivity nulls _jtip and _handlerTimer, which ends the poll loop.
 */
package com.eldenia.smarttip;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.communication.jtip.MeasureMessage;
import com.eldenia.communication.jtip.SmartTipCalibrationData;
import com.eldenia.communication.jtip.SmartTipFirmwareUpdateListener;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.filedialogs.FileDialog2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The three interfaces bring in the phone's compass and accelerometer events, firmware-upload
 * progress callbacks, and connection results, which are re-posted to _connectedHandler.
 */
public class JTipActivity2 extends JavadActivity implements SensorEventListener,
		SmartTipFirmwareUpdateListener, DeviceConnectionListener {
	/**
	 * Picked in the options menu. MANUAL shows the range editors and stops automatic range
	 * updates, SEMI_AUTO copies the learned range into the active range, and FULL_AUTO uses fixed
	 * presets from setMinMaxForAutoMode.
	 */
	public enum WorkMode {
		FULL_AUTO, SEMI_AUTO, MANUAL
	}

	/**
	 * Static, so it is shared by every instance. The poll loop runs only while it is non-null, and
	 * setSmartTip disconnects any previous device before replacing it.
	 */
	public static JTip _jtip = null;
	public SensorManager _SensorManager;
	public Sensor _Compass;
	public Sensor _accelerometer;
	public boolean _isInCalibration = false;
	/**
	 * Indexed by sensitivity level and allocated with 8 slots in onCreate; calibrationNextStep
	 * fills only the slots for levels 1, 3 and 5.
	 */
	public SmartTipCalibrationData _calibrationMag1[];
	public SmartTipCalibrationData _calibrationMag2[];
	/**
	 * Active fitters for the current calibration level; null outside a calibration step, and
	 * processMeasurement checks for that before feeding them.
	 */
	public SmartTipCalibration _calibratorMag1;
	public SmartTipCalibration _calibratorMag2;
	public float mGravity[];
	public float mGeomagnetic[];
	/**
	 * _azimuth comes from the phone's orientation. _azimuth0 is the reference, taken from the
	 * first valid reading or reset by the course button.
	 */
	public double _azimuth = Double.NaN;
	public double _azimuth0 = Double.NaN;
	/**
	 * Set from the gain seekbar by setGain, but computeVolumeAndFrequencyByValue replaces it with
	 * a sensitivity factor whenever a tone is computed.
	 */
	public double _gain = 0.1;
	/**
	 * Active baseline and range that measurements are normalized against; onCreate, setRange,
	 * setMinMaxForAutoMode and the edit fields overwrite these defaults.
	 */
	public double _0Mag = 99;
	public double _minMag = 98;
	public double _maxMag = 102;
	public double _0MagZ = 50;
	public double _minMagZ = 0;
	public double _maxMagZ = 100;
	/**
	 * Range learned from incoming data by processMeasurement; setRange copies it into the active
	 * _0Mag, _minMag and _maxMag.
	 */
	public double _current0Mag;
	public double _currentMinMag;
	public double _currentMaxMag;
	/**
	 * Baseline band shown in the gain text; it is set together with the learned range or from the
	 * auto-mode presets.
	 */
	public double _current0MagMin;
	public double _current0MagMax;
	/**
	 * Magnitude from the latest non-calibration measurement, drawn by updateDrawMag.
	 */
	public double _lastMag = 0;
	/**
	 * Distance from the baseline as a fraction of the half-range on that side; it is always zero
	 * or positive, and the sign is held separately in _isPositivePlarity.
	 */
	public double _normValue = 0;
	/**
	 * Normalized values below this threshold are silent. The seekbar maps progress 0..100 onto
	 * 2..0.
	 */
	public double _noToneLessThan = 0;
	/**
	 * While true the poll loop pauses, so measurement reads do not compete with the upload.
	 * showResultDialog and closeActivity clear it.
	 */
	public boolean _isInFirmwareUploading = false;
	public ProgressDialog _progressDialog;
	public Handler _handler;
	public Handler _handlerTimer;
	public Handler _connectedHandler;
	/**
	 * Position in _firmwareFiles of the file being uploaded; onActivityResult resets it to 0.
	 */
	public int _firmwareFileIndex;
	public long _firmwareFileSize;
	public boolean _uploadFirmwareResult;
	/**
	 * Holds File objects; onActivityResult fills it with the single chosen file.
	 */
	public ArrayList _firmwareFiles;
	/**
	 * Set by onActivityResult so that onResume starts the upload after the file picker returns.
	 */
	public boolean _startLoadFirmware = false;

	/**
	 * _t1 is the measurement poll thread, _t2 the UI refresh timer, and _tVersion the thread that
	 * reads the device version.
	 */
	public Thread _t1;
	public Timer _t2;
	public Thread _tVersion;
	public DrawSmartTipCource _draw;
	/**
	 * True while a reconnect is pending; the poll loop sleeps instead of reading. Connection
	 * callbacks and _connectedHandler messages 1 and -1 clear it.
	 */
	public boolean _isInReconnect = false;

	/**
	 * False until a background baseline has been found or seeded; while false, the tone is fixed
	 * at volume 100 and frequency 5.
	 */
	public boolean _hasCurrentMinMax = false;
	/**
	 * Set by clearRange; while true, processMeasurement builds a histogram in _backgroundValues
	 * instead of widening the range.
	 */
	public boolean _isInDetectBackgroundValueMode = false;
	public int _collectedForBackgroundCount = 0;
	/**
	 * Despite its name, this holds the full WorkMode, not a boolean.
	 */
	public WorkMode _isManualMode = WorkMode.SEMI_AUTO;
	/**
	 * Raised whenever the learned range changes; updateValues consumes it and calls setRange when
	 * auto update is on.
	 */
	public boolean _isRangeUpdated = false;
	public boolean _isAutoUpdateRange = true;
	/**
	 * Limits the FULL_AUTO calibration-required toast to one every 5 seconds.
	 */
	public long _lastCalibrationToastTime = 0;

	/**
	 * Set by setNormBySensitivity for each sensitivity level.
	 */
	public int _normPosMax;
	public int _normNegMax;
	public int _normPosMin;
	public int _normNegMin;
	/**
	 * True when the last value was above the baseline; the poll thread uses it to pick the tone
	 * waveform.
	 */
	public boolean _isPositivePlarity;
	/**
	 * Count of samples per integer magnitude, 1000 bins, rebuilt by clearRange.
	 */
	public int[] _backgroundValues;
	/**
	 * True after the last calibration level has finished; it stops processMeasurement from
	 * collecting more calibration samples.
	 */
	public boolean _calibrationLastStep;
	/**
	 * Counts samples seen after all twelve bounds for the level are set; more than 10 of them
	 * advance to the next level.
	 */
	public int _calibrationCompleteCount;
	/**
	 * Last measurement stored by processMeasurement and read by updateValues.
	 */
	public MeasureMessage _m;

	public long _prevti = -1;
	public long _sumDT = 0;
	public long _sumDTCount = 0;
	/**
	 * Sensitivity level sent to the device. The buttons use 1, 3 and 5, while the spinner passes
	 * its position as the level.
	 */
	public int _sensivity = 1;
	/**
	 * User's sensitivity saved when calibration starts and restored after its last step.
	 */
	public int _sensivityCalibration = 0;

	public double _frequencyTest = 0;
	public Thread _playSoundThread;
	public AudioTrack _audioTrack;
	public int _testCount = 0;
	public long _time = 0;
	public int updateI = 0;
	/**
	 * Ring-style sample arrays read by last5deltas, each with a count of valid entries.
	 */
	public double[] mags1_5 = new double[7];
	public int mags1_5index = 0;
	public double[] mags2_5 = new double[7];
	public int mags2_5index = 0;
	public int _prevFreq = 0;
	public int _prevVolume = 0;
	public int _volume = 0;
	public boolean _isInSound = false;
	public boolean _isCanceled = false;
	/**
	 * Tone pitch level 0..100 computed per measurement; the poll thread maps it to hertz.
	 */
	public double _frequency;

	/**
	 * Wires up every control, loads the device's stored range, and starts the poll thread and
	 * refresh timer. The connection handler is created last, so connection messages sent before
	 * then are dropped by the null checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_jtip2);

		// Without a stored address, or if the connect attempt fails, the activity finishes with
		// RESULT_CANCELED before any view is wired.
		if (!setAndConnectPreviousJTip()) {
			finishBecauseNoConnection();
			return;
		}

		// Shows the app version alone at first; checkVersion later rewrites this label with the
		// device's hardware and software versions.
		String text = getAppVersion();
		text = String.format(__("JTipApp: %1$s"), text);
		TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
		textViewVersion.setText(text);

		// Eight slots, so sensitivity values 0..7 can index them; only 1, 3 and 5 are used by
		// calibration.
		_calibrationMag1 = new SmartTipCalibrationData[8];
		_calibrationMag2 = new SmartTipCalibrationData[8];

		// Tapping the magnitude button or the signal view restarts background learning through
		// clearRange.
		Button buttonMag0 = (Button) findViewById(R.id.buttonCurMag);
		if (buttonMag0 != null) {
			buttonMag0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearRange();
				}
			});
		}

		// This view is dereferenced without a null check, so the layout must contain
		// drawJTipSignal.
		DrawJTipSignalVertical drawJTip = (DrawJTipSignalVertical) findViewById(R.id.drawJTipSignal);
		drawJTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearRange();
			}
		});

		// Pinpoint switches to Z axis mode and Wide to XYZ1. Both reload the preset range for that
		// mode and refresh the menu icon and button highlights.
		final Button buttonPinpoint = (Button) findViewById(R.id.buttonPinpoint);
		if (buttonPinpoint != null) {
			buttonPinpoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_jtip != null) {
						_jtip.setAxisMode(JTip.AxisMode.Z);
						setMinMaxForAutoMode();
						invalidateOptionsMenu();
						updatePinpointWideButton();
					}
				}
			});
		}
		Button buttonWide = (Button) findViewById(R.id.buttonWide);
		if (buttonWide != null) {
			buttonWide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_jtip != null) {
						_jtip.setAxisMode(JTip.AxisMode.XYZ1);
						setMinMaxForAutoMode();
						invalidateOptionsMenu();
						updatePinpointWideButton();
					}
				}
			});
		}
		updatePinpointWideButton();

		Button buttonCalibrate = (Button) findViewById(R.id.buttonCalibrate);
		buttonCalibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calibrationClicked();
			}
		});
		// The magnetic text shows and the calibration text hides, because _isInCalibration starts
		// false.
		setTextMagneticOrCalibration(!_isInCalibration, _isInCalibration);

		// Buttons map to levels 1, 3 and 5, the same levels calibration steps through.
		Button buttonSensLow = (Button) findViewById(R.id.buttonSensivityLow);
		buttonSensLow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSensivity(1);
			}
		});
		Button buttonSensMedium = (Button) findViewById(R.id.buttonSensivityMedium);
		buttonSensMedium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSensivity(3);
			}
		});
		Button buttonSensHigh = (Button) findViewById(R.id.buttonSensivityHigh);
		buttonSensHigh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSensivity(5);
			}
		});
		_sensivity = 1;
		setNormBySensitivity();
		updateSensivityButtons();

		// Inverse of the listener's mapping, for example _noToneLessThan 0.5 gives progress
		// (2-0.5)*100/2 = 75.
		int progress = (int) ((2 - _noToneLessThan) * 100 / 2.);
		SeekBar seekBarNoTone = (SeekBar) findViewById(R.id.seekBarSensitivity);
		seekBarNoTone.setProgress(progress);
		seekBarNoTone
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress 75 gives 2 - 150/100 = 0.5; progress 100 gives 0, so every
						// value sounds.
						_noToneLessThan = 2 - progress * 2 / (double) 100;
						updateNoToneLessText();
						updateGainInfo();
					}
				});
		updateNoToneLessText();

		Button btnPair = (Button) findViewById(R.id.buttonPair);
		btnPair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_jtip != null) {
					_jtip.disconnect();
					finishBecauseNoConnection();
				}
			}
		});

		Button btnTurnOff = (Button) findViewById(R.id.buttonOff);
		btnTurnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_jtip != null) {
					_jtip.turnOff();
					_jtip.disconnect();
					finishBecauseNoConnection();
				}
			}
		});

		// Shows the system stream volume as a 0..100 percentage of its min..max span; for example
		// min 0, max 15 and volume 6 give progress 40.
		SeekBar seekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);
		AudioManager audioManager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		// The maximum is raised to at least 10, so the percentage math never divides by a very
		// small span.
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		if (max < 10)
			max = 10;
		int min = 0;
		// getStreamMinVolume exists only from API 28; earlier versions use 0.
		if (Build.VERSION.SDK_INT >= 28) {
			min = audioManager.getStreamMinVolume(AudioManager.STREAM_SYSTEM);
		}
		seekBarVolume.setProgress((int) ((audioManager
				.getStreamVolume(AudioManager.STREAM_SYSTEM) - min) * 100. / (max - min)));

		seekBarVolume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						AudioManager audioManager = (AudioManager) getApplicationContext()
								.getSystemService(Context.AUDIO_SERVICE);
						int max = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
						if (max < 10)
							max = 10;
						int min = 0;
						if (Build.VERSION.SDK_INT >= 28) {
							min = audioManager
									.getStreamMinVolume(AudioManager.STREAM_SYSTEM);
						}
						// Sets the music stream, which Audio plays on; for example progress 40
						// with min 0 and max 15 gives 0 + (int)(0.4*15) = 6. Flag 0 shows no
						// system volume UI.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								min + (int) (progress / 100. * (max - min)),
								0);
					}
				});

		// Makes the current azimuth the new reference and clears the drawn course.
		Button buttonCourse = (Button) findViewById(R.id.buttonCourse);
		buttonCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_azimuth0 = _azimuth;
				if (_draw != null)
					_draw.clearValues();
			}
		});

		// Positions 0..3 map to MAG1, MAG2, sum and difference. Any other position keeps the MAG1
		// default.
		Spinner spinnerSource = (Spinner) findViewById(R.id.spinnerSource);
		spinnerSource
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						JTip.MagneticSource s = JTip.MagneticSource.MAG1;
						switch (position) {
						case 0:
							s = JTip.MagneticSource.MAG1;
							break;
						case 1:
							s = JTip.MagneticSource.MAG2;
							break;
						case 2:
							s = JTip.MagneticSource.MAG2_PLUS_MAG1;
							break;
						case 3:
							s = JTip.MagneticSource.MAG2_MINUS_MAG1;
							break;
						}
						if (_jtip != null)
							_jtip.setSource(s);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Reverse mapping from the device's current source to a spinner position, applied only
		// when the spinner has that many items.
		JTip.MagneticSource source = JTip.MagneticSource.MAG1;
		if (_jtip != null)
			source = _jtip.getSource();
		int pos = 0;
		switch (source) {
		case MAG1:
			pos = 0;
			break;
		case MAG2:
			pos = 1;
			break;
		case MAG2_PLUS_MAG1:
			pos = 2;
			break;
		case MAG2_MINUS_MAG1:
			pos = 3;
			break;
		}
		if (_jtip != null && pos < spinnerSource.getCount())
			spinnerSource.setSelection(pos);

		// Position 0 means by value, 1 means by change, and any other position means by
		// difference.
		Spinner spinnerSoundType = (Spinner) findViewById(R.id.spinnerSoundType);
		spinnerSoundType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (_jtip != null)
							_jtip.setSoundType(position == 0 ? JTip.SoundType.SOUND_BY_VALUE
									: position == 1 ? JTip.SoundType.SOUND_BY_CHANGE
											: JTip.SoundType.SOUND_BY_DIFFERENCE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		JTip.SoundType soundType = JTip.SoundType.SOUND_BY_VALUE;
		if (_jtip != null)
			soundType = _jtip != null ? _jtip.getSoundType()
					: JTip.SoundType.SOUND_BY_VALUE;
		int soundTypePos = soundType == JTip.SoundType.SOUND_BY_VALUE ? 0
				: (soundType == JTip.SoundType.SOUND_BY_CHANGE ? 1 : 2);
		if (_jtip != null && soundTypePos < spinnerSoundType.getCount())
			spinnerSoundType.setSelection(soundTypePos);

		Button btnClearRange = (Button) findViewById(R.id.buttonClearRange);
		btnClearRange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearRange();
			}
		});

		Button btnSetRange = (Button) findViewById(R.id.buttonSetRange);
		btnSetRange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setRange();
			}
		});

		// Toggles automatic range updates; the button title switches between auto and hold.
		Button btnAutoRange = (Button) findViewById(R.id.buttonAutoRange);
		btnAutoRange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_isAutoUpdateRange = !_isAutoUpdateRange;
				updateRangeButtonTitle();
			}
		});
		btnAutoRange
				.setText(_isAutoUpdateRange ? R.string.button_auto_range
						: R.string.button_hold_range);
		updateRangeButtonTitle();

		_draw = (DrawSmartTipCource) findViewById(R.id.jtipCourse);
		if (_draw == null)
			_draw.setBackgroundColor(Color.WHITE);

		// The selected position is sent to the device as the sensitivity level.
		Spinner spinnerSensivity = (Spinner) findViewById(R.id.spinnerSensivity);
		spinnerSensivity
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						short val = (short) position;
						if (_jtip != null) {
							_jtip.setSensivity(val);
							_sensivity = val;
							updateSensivityButtons();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		spinnerSensivity.setSelection(0);

		// Loads the range and thresholds stored on the device object. In FULL_AUTO they are
		// replaced by fixed presets, which are written back.
		if (_jtip != null) {
			_gain = _jtip.getGain();
			_0Mag = _jtip.get0Mag();
			_minMag = _jtip.getMinMag();
			_maxMag = _jtip.getMaxMag();
			_noToneLessThan = _jtip.getNoToneLessThan();
			if (_isManualMode == WorkMode.FULL_AUTO) {
				_0Mag = 97;
				_minMag = 96;
				_maxMag = 104;
				_current0MagMin = 96;
				_current0MagMax = 98;
				_jtip.setValues(_gain, _0Mag, _minMag, _maxMag, _noToneLessThan);
			}
		}

		SeekBar seekBarG = (SeekBar) findViewById(R.id.seekBarGainValue);
		// Places the gain seekbar at 100 times _gain, the inverse of setGain's mapping up to its
		// small offset.
		seekBarG.setProgress((int) (100 * _gain));
		seekBarG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				setGain(progress);
			}
		});

		// The edit fields show only the integer part. On any focus change the text is parsed, and
		// text that does not parse leaves the field's value unchanged.
		EditText edit0Value = (EditText) findViewById(R.id.edit0Value);
		EditText editMinValue = (EditText) findViewById(R.id.editMinValue);
		EditText editMaxValue = (EditText) findViewById(R.id.editMaxValue);
		edit0Value.setText("" + (int) _0Mag);
		editMinValue.setText("" + (int) _minMag);
		editMaxValue.setText("" + (int) _maxMag);
		edit0Value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText edit0Value = (EditText) findViewById(R.id.edit0Value);
				try {
					double val = Double.parseDouble(edit0Value.getText()
							.toString().trim());
					_0Mag = val;
				} catch (Exception exc) {
				}
				updateGainInfo();
			}
		});
		editMinValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editMinValue = (EditText) findViewById(R.id.editMinValue);
				try {
					double val = Double.parseDouble(editMinValue.getText()
							.toString().trim());
					_minMag = val;
				} catch (Exception exc) {
				}
				updateGainInfo();
			}
		});
		editMaxValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editMaxValue = (EditText) findViewById(R.id.editMaxValue);
				try {
					double val = Double.parseDouble(editMaxValue.getText()
							.toString().trim());
					_maxMag = val;
				} catch (Exception exc) {
				}
				updateGainInfo();
			}
		});
		updateGainInfo();
		updateManualControls();

		// Created on the UI thread, so the runnables posted through these handlers run there.
		_handler = new Handler();
		_handlerTimer = new Handler();

		// The poll loop runs until closeActivity nulls _jtip or _handlerTimer. It waits 1 s per
		// pass while reconnecting and 300 ms during a firmware upload, sleeps 50 ms after each
		// measurement, and sleeps 150 ms when none is ready.
		if (_t1 == null) {
			_t1 = new Thread(new Runnable() {
				@Override
				public void run() {
					while (_jtip != null && _handlerTimer != null) {
						if (_isInReconnect) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							continue;
						}
						// On no data it marks the reconnect and starts one unless the device is
						// already connecting or disconnecting. The loop then spins back to the
						// _isInReconnect wait.
						if (_jtip != null && _jtip.isNoData()) {
							if (_jtip != null) {
								_isInReconnect = true;
								if (_jtip.getConnectionStatus() != BluetoothConnectedDevice.Status.CONNECTING
										&& _jtip.getConnectionStatus() != BluetoothConnectedDevice.Status.DISCONNETING) {
									_jtip.reconnect(JTipActivity2.this);
								}
							}
							continue;
						}
						if (_isInFirmwareUploading) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
							}
							continue;
						}
						// Calibration reads getMeasure; normal operation reads
						// getNormilizedMeasure.
						MeasureMessage m = null;
						if (_jtip != null)
							m = _isInCalibration ? _jtip.getMeasure()
									: _jtip.getNormilizedMeasure();
						if (m != null) {
							processMeasurement(m);

							// The synthesizer is updated only when frequency or volume moved by
							// more than 1, to avoid resending identical values every 50 ms.
							if (Math.abs(_frequency - _prevFreqOfTone) > 1
									|| Math.abs(_volume - _prevVolume) > 1) {
								_prevFreqOfTone = _frequency;
								_prevVolume = _volume;
								// Pitch grows with the square of the frequency level: level 0
								// gives 20 Hz, 50 gives 20 + 980*0.25 = 265 Hz, and 100 gives 1000
								// Hz.
								double toneFreq = 20 + 980
										* (_prevFreqOfTone * _prevFreqOfTone / 10000);
								double gain = _prevVolume / 100.;
								// Waveform 2 (ramp) is used unless different tones are enabled and
								// the value is below the baseline; in that case waveform 1
								// (square) is used.
								int waveType = _jtip != null
										&& _jtip.isDifferentToneForNegative() ? (_isPositivePlarity ? 2
										: 1)
										: 2;
								if (_audio != null)
									_audio.setData(toneFreq, gain,
											waveType);
							}
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						} else {
							try {
								Thread.sleep(150);
							} catch (InterruptedException e) {
							}
						}
					}
					// Runs once the loop exits, releasing _audioTrack if one was made.
					endSound();
				}
			});
			_t1.start();
		}

		// Every 100 ms the timer posts to the UI thread. updateDrawMag runs on every tick and
		// updateValues on every third, roughly every 300 ms.
		if (_t2 == null) {
			TimerTask task = new TimerTask() {
				public void run() {
					// Reads the handler once into a local so a concurrent null from closeActivity
					// cannot strike between the check and the post.
					Handler handlerTimer = _handlerTimer;
					if (handlerTimer != null)
						handlerTimer.post(new Runnable() {
							@Override
							public void run() {
								if (updateI++ % 3 == 0)
									updateValues();
								updateDrawMag();
							}
						});
				}
			};
			_t2 = new Timer();
			_t2.schedule(task, 0, 100);
			updateValues();
		}

		// Message codes are 1 for connected, 2 for a prompt text to show in the progress dialog,
		// and -1 for an error text to toast. Both 1 and -1 dismiss the dialog and end the
		// reconnect wait.
		_connectedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (_progressDialog != null)
						_progressDialog.dismiss();
					_progressDialog = null;
					_isInReconnect = false;
					if (_jtip != null) {
						String s = _jtip.getName();
						s = String.format(__("Successfully connected to %s"), s);
						showToastLong(s);
						checkVersion();
						checkAndAskCalibration();
					}
				} else if (msg.what == 2) {
					if (_progressDialog != null) {
						String message = (String) msg.obj;
						_progressDialog.setMessage(message);
					}
				} else if (msg.what == -1) {
					if (_progressDialog != null)
						_progressDialog.dismiss();
					_progressDialog = null;
					Toast.makeText(JTipActivity2.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					_isInReconnect = false;
				}
			}
		};

		// Shows the calibration prompt on first entry if the device reports it is not calibrated.
		checkAndAskCalibration();
	}

	/**
	 * Maps seekbar progress 0..100 onto 0.0001..1.0; for example progress 50 gives (0.01 +
	 * 49.995)/100 ≈ 0.5.
	 */
	public void setGain(int progress) {
		_gain = (0.01 + 99.99 * progress / (double) 100) / 100.;
		updateGainInfo();
	}

	/**
	 * The positive button starts calibration through calibrationClicked, and Close does nothing.
	 */
	public void checkAndAskCalibration() {
		if (_jtip != null && !_jtip.isCalibrated()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(__("Warning"));
			builder.setMessage(__("Calibration is required!"));
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(__("Calibrate"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							calibrationClicked();
						}
					});
			builder.setNegativeButton(__("Close"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}
	}

	/**
	 * Runs on its own thread because getVersion blocks on the device. It does nothing unless the
	 * connection status is WORKED, and it posts the version text back through _handlerTimer.
	 */
	public void checkVersion() {
		_tVersion = new Thread(new Runnable() {
			@Override
			public void run() {
				if (_jtip == null
						|| _jtip.getConnectionStatus() != BluetoothConnectedDevice.Status.WORKED)
					return;
				int v = 0;
				// Tries up to 10 times until a positive version is returned; if all tries fail, v
				// stays 0 and both parts show 0.
				for (int i = 0; i < 10; i++) {
					v = _jtip.getVersion();
					if (v > 0)
						break;
				}
				// High byte is hardware and low byte is software; for example 515 gives hw 2 and
				// sw 3.
				final int hw = v / 256;
				final int sw = v % 256;
				String appVersion = getAppVersion();
				final String text = String.format(
						__("JTipApp: %1$s\tJ-Tip HW:%2$d SW:%3$d"),
						appVersion, hw, sw);
				Handler handlerTimer = _handlerTimer;
				if (handlerTimer != null)
					handlerTimer.post(new Runnable() {
						@Override
						public void run() {
							TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
							textViewVersion.setText(text);
						}
					});
				// Fixed device configuration sent after every version check: sensitivity 1,
				// magnetometer period 50, extended measurements on, accelerometer sensitivity 2
				// and single read mode.
				_jtip.setSensivity((short) 1);
				_jtip.setMagnitometerPeriod((short) 50);
				_jtip.setExtendedMeasurements(true);
				_jtip.setAccelerometerSensivity((short) 2);
				_jtip.setDataRetrievingModeParameter((short) 0);
			}
		});
		_tVersion.start();
	}

	/**
	 * Returns false when there is no valid stored address or a connection cannot be started.
	 * Otherwise it connects when disconnected, or applies settings at once when already connected.
	 */
	public boolean setAndConnectPreviousJTip() {
		if (_jtip == null)
			_jtip = new JTip();
		if (!_jtip.isAddressOK())
			return false;

		// The inline listener finishes the activity on any failure or disconnect, and applies
		// default settings on success.
		if (_jtip.getConnectionStatus() == BluetoothConnectedDevice.Status.DISCONNECTED) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			boolean i = false;
			try {
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(_jtip.getAddress());
				i = _jtip.connectToBluetooth(device, new DeviceConnectionListener() {
					@Override
					public void disconnected() {
						finishBecauseNoConnection();
					}

					@Override
					public void connectedOK(BluetoothSocket connection) {
						_isInReconnect = false;
						setSettingsToJTip();
					}

					@Override
					public void connectedLoginError(MySocketClient connection, String error) {
						finishBecauseNoConnection();
					}

					@Override
					public void connectedError(IOException exc) {
						finishBecauseNoConnection();
					}

					@Override
					public void connectionPrompt(String line) {
					}

					@Override
					public void connectedOK(MySocketClient connection) {
						_isInReconnect = false;
						setSettingsToJTip();
					}
				});
			} catch (Exception exc) {
				exc.printStackTrace();
				return false;
			}
			if (!i)
				return false;
		} else {
			_isInReconnect = false;
			setSettingsToJTip();
		}
		return true;
	}

	/**
	 * Resets source, sound type and axis mode to defaults, then reads the version, which also
	 * sends the fixed configuration.
	 */
	public void setSettingsToJTip() {
		_jtip.setSource(JTip.MagneticSource.MAG2_PLUS_MAG1);
		_jtip.setSoundType(JTip.SoundType.SOUND_BY_VALUE);
		_jtip.setAxisMode(JTip.AxisMode.XYZ1);
		checkVersion();
	}

	/**
	 * Passing null only disconnects and clears the shared device; closeActivity relies on that.
	 */
	public static void setSmartTip(JTip jTip) {
		if (_jtip != null) {
			_jtip.disconnect();
			_jtip = null;
		}
		_jtip = jTip;
		if (_jtip != null) {
			_jtip.setSource(JTip.MagneticSource.MAG2_PLUS_MAG1);
			_jtip.setSoundType(JTip.SoundType.SOUND_BY_VALUE);
			_jtip.setAxisMode(JTip.AxisMode.XYZ1);
			_jtip.setNewSoundAlgorithm(false);
			_jtip.setSquareSensitivity(false);
		}
	}

	/**
	 * closeActivity runs first so the device, sensors and audio are released before the activity
	 * finishes with RESULT_CANCELED.
	 */
	public void finishBecauseNoConnection() {
		closeActivity();
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	/**
	 * Runs on the UI thread each timer tick. It passes the last magnitude and active range to the
	 * signal view, and shows the magnitude rounded to an integer in the view's graph color.
	 */
	public void updateDrawMag() {
		DrawJTipSignalVertical drawJTip = (DrawJTipSignalVertical) findViewById(R.id.drawJTipSignal);
		drawJTip.setMags(_lastMag, _0Mag, _minMag, _maxMag);
		ThemeUtils.isBlackTheme();
		int textColor = drawJTip.getGraphColor();

		Button buttonMag0 = (Button) findViewById(R.id.buttonCurMag);
		buttonMag0.setTextColor(textColor);
		buttonMag0.setText(String.format(Locale.US, "%.0f", _lastMag));
	}

	/**
	 * Normally shows the active baseline, its band and the range. During background detection it
	 * shows "Widen Scan!" with the first and last histogram bins holding more than 5 samples.
	 */
	public void updateGainInfo() {
		String text = String.format(
				__("Mag: 0 = %1$.0f(%2$.0f-%3$.0f) \tmin = %4$.0f \t max = %5$.0f"),
				_0Mag, _current0MagMin, _current0MagMax, _minMag, _maxMag);
		if (_isInDetectBackgroundValueMode) {
			int detected = 0;
			for (int i = 0; i < _backgroundValues.length; i++) {
				if (_backgroundValues[i] > 2)
					detected++;
			}
			int index1 = -1, index2 = -1;
			// The bin indexes stay at -1/-1 until at least two bins hold more than 2 samples.
			if (detected >= 2) {
				index1 = index2 = -1;
				int max = -1;
				for (int i = 0; i < _backgroundValues.length; i++) {
					if (_backgroundValues[i] > max) {
						max = _backgroundValues[i];
					}
					if (_backgroundValues[i] > 5 && index1 == -1)
						index1 = i;
					if (_backgroundValues[i] > 5)
						index2 = i;
				}
			}
			text = __("Widen Scan!") + "\t"
					+ String.format("%1$d/%2$d", index1, index2);
		}
		TextView textGain = (TextView) findViewById(R.id.textGainAndRange);
		textGain.setText(text);
	}

	/**
	 * Highlights in red the button matching _sensivity and gives the others the calibrate button's
	 * default text color. Levels other than 1, 3 and 5 highlight none.
	 */
	public void updateSensivityButtons() {
		Button buttonCalibrate = (Button) findViewById(R.id.buttonCalibrate);
		Button buttonSensivityLow = (Button) findViewById(R.id.buttonSensivityLow);
		Button buttonSensivityMedium = (Button) findViewById(R.id.buttonSensivityMedium);
		Button buttonSensivityHigh = (Button) findViewById(R.id.buttonSensivityHigh);
		buttonSensivityLow.setTextColor(_sensivity == 1 ? Color.RED
				: buttonCalibrate.getTextColors().getDefaultColor());
		buttonSensivityMedium.setTextColor(_sensivity == 3 ? Color.RED
				: buttonCalibrate.getTextColors().getDefaultColor());
		buttonSensivityHigh.setTextColor(_sensivity == 5 ? Color.RED
				: buttonCalibrate.getTextColors().getDefaultColor());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu, R.menu.jtip2);
		return true;
	}

	/**
	 * Syncs titles, icons and check marks with the current work mode, axis mode, tone option,
	 * sensor source and read mode before the menu shows.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (menu.findItem(R.id.action_auto_manual) != null) {
			switch (_isManualMode) {
			case FULL_AUTO:
				menu.findItem(R.id.action_auto_manual).setTitle(
						R.string.button_full_auto);
				menu.findItem(R.id.action_auto_manual).setIcon(
						R.drawable.ic_auto_smarttip);
				break;
			case SEMI_AUTO:
				menu.findItem(R.id.action_auto_manual).setTitle(
						R.string.button_semi_auto);
				menu.findItem(R.id.action_auto_manual).setIcon(
						R.drawable.ic_auto_smarttip);
				break;
			case MANUAL:
				menu.findItem(R.id.action_auto_manual).setTitle(
						R.string.button_manual);
				menu.findItem(R.id.action_auto_manual).setIcon(
						R.drawable.ic_manual_smarttip);
				break;
			}
		}
		// The icon and title show Z for Z mode and XYZ2 for both XYZ1 and XYZ2.
		if (menu.findItem(R.id.action_z_direction) != null) {
			int buttonTitle = R.string.button_xyz2_direction;
			int idImage = R.drawable.xyz2_direction;
			JTip.AxisMode mode = _jtip != null ? _jtip.getAxisMode()
					: JTip.AxisMode.XYZ1;
			if (mode == JTip.AxisMode.Z) {
				buttonTitle = R.string.button_z_direction;
				idImage = R.drawable.z_direction;
			}
			menu.findItem(R.id.action_z_direction).setTitle(buttonTitle);
			menu.findItem(R.id.action_z_direction).setIcon(idImage);
		}

		if (menu.findItem(R.id.action_different_tones) != null) {
			boolean isDifferentTones = _jtip.isDifferentToneForNegative();
			menu.findItem(R.id.action_different_tones).setChecked(
					isDifferentTones);
		}
		if (menu.findItem(R.id.action_sensor_source) != null) {
			int idImage = R.drawable.sd_s1_plus_s2;
			if (_jtip != null) {
				switch (_jtip.getSource()) {
				case MAG1:
					idImage = R.drawable.sd_s1;
					break;
				case MAG2:
					idImage = R.drawable.sd_s2;
					break;
				case MAG2_MINUS_MAG1:
					idImage = R.drawable.sd_s1_minus_s2;
					break;
				case MAG2_PLUS_MAG1:
					break;
				}
			}
			menu.findItem(R.id.action_sensor_source).setIcon(idImage);
		}
		// Read mode 0 is single and 1 is continuous; with no device, single is checked.
		int mode = 0;
		if (_jtip != null)
			mode = _jtip.getDataRetrievingModeParameter();
		if (menu.findItem(R.id.action_read_mode_single) != null) {
			menu.findItem(R.id.action_read_mode_single).setChecked(mode == 0);
		}
		if (menu.findItem(R.id.action_read_mode_continuous) != null) {
			menu.findItem(R.id.action_read_mode_continuous).setChecked(
					mode == 1);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Menu actions for firmware update, work mode, axis mode, sensor source, negative tone and
	 * read mode. The axis, tone and read-mode branches fall through to super after acting.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_update_firmware) {
			startLoadFirmware();
			return true;
		}

		if (id == R.id.action_auto_manual) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.string_set_mode_jtip);
			builder.setItems(new CharSequence[] { getString(R.string.button_manual),
					getString(R.string.button_semi_auto), getString(R.string.button_full_auto) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog lists manual, semi-auto and full-auto in that order,
							// matching cases 0, 1 and 2. FULL_AUTO also loads the preset range.
							switch (which) {
							case 0: {
								_isManualMode = WorkMode.MANUAL;
								_isAutoUpdateRange = false;
								break;
							}
							case 1: {
								_isManualMode = WorkMode.SEMI_AUTO;
								_isAutoUpdateRange = true;
								break;
							}
							case 2: {
								_isManualMode = WorkMode.FULL_AUTO;
								_isAutoUpdateRange = false;
								setMinMaxForAutoMode();
								break;
							}
							}
							updateManualControls();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		if (id == R.id.action_z_direction) {
			if (_jtip != null) {
				JTip.AxisMode mode = _jtip.getAxisMode();
				// Cycles XYZ1 to Z to XYZ2 and back to XYZ1.
				JTip.AxisMode newMode = mode == JTip.AxisMode.XYZ1 ? JTip.AxisMode.Z
						: (mode == JTip.AxisMode.Z ? JTip.AxisMode.XYZ2
								: JTip.AxisMode.XYZ1);
				_jtip.setAxisMode(newMode);
				setMinMaxForAutoMode();
				invalidateOptionsMenu();
			}
		}
		if (id == R.id.action_sensor_source) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.string_set_sensor_source_jtip);
			// This dialog's order differs from the source spinner: 0 is the sum, 1 is S1, 2 is S2
			// and 3 is the difference.
			builder.setItems(new CharSequence[] { getString(R.string.source_s1_plus_s2),
					getString(R.string.source_sensor_s1), getString(R.string.source_sensor_s2),
					getString(R.string.source_s1_minus_s2) }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_jtip != null) {
						switch (which) {
						case 0:
							_jtip.setSource(JTip.MagneticSource.MAG2_PLUS_MAG1);
							break;
						case 1:
							_jtip.setSource(JTip.MagneticSource.MAG1);
							break;
						case 2:
							_jtip.setSource(JTip.MagneticSource.MAG2);
							break;
						case 3:
							_jtip.setSource(JTip.MagneticSource.MAG2_MINUS_MAG1);
							break;
						}
						// A new source gives different magnitudes, so the background is learned
						// again.
						clearRange();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		if (id == R.id.action_different_tones) {
			_jtip.setDifferentToneForNegative(!_jtip.isDifferentToneForNegative());
			invalidateOptionsMenu();
		}
		if (id == R.id.action_read_mode_single) {
			_jtip.setDataRetrievingModeParameter((short) 0);
			invalidateOptionsMenu();
		}
		if (id == R.id.action_read_mode_continuous) {
			_jtip.setDataRetrievingModeParameter((short) 1);
			invalidateOptionsMenu();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Preset ranges: Z mode centres at 50 with range 0..100, other modes at 97 with range 96..103.
	 * These update only the local fields and text.
	 */
	public void setMinMaxForAutoMode() {
		if (_jtip == null)
			return;
		if (_jtip.getAxisMode() == JTip.AxisMode.Z) {
			_0Mag = 50;
			_current0MagMin = 48;
			_current0MagMax = 52;
			_minMag = 0;
			_maxMag = 100;
		} else {
			_0Mag = 97;
			_current0MagMin = 96;
			_current0MagMax = 98;
			_minMag = 96;
			_maxMag = 103;
		}
		updateGainInfo();
	}

	/**
	 * Opens the file picker at the app folder, limited to .bin files with directories not
	 * selectable; the result comes back to onActivityResult under request code 10.
	 */
	public void startLoadFirmware() {
		File path = FileFunctions.getAppFolder();
		Intent intent = new Intent(getBaseContext(), FileDialog2.class);
		intent.putExtra("START_PATH", path.getAbsolutePath());

		intent.putExtra("CAN_SELECT_DIR", false);

		String[] formats = { "bin" };
		intent.putExtra("FORMAT_FILTER", formats);

		intent.putExtra("SELECTION_MODE", 1);

		startActivityForResult(intent, 10);
	}

	/**
	 * Any RESULT_OK is taken as a chosen firmware file, whatever the request code. The upload
	 * itself is started by onResume, which runs after this when the activity returns.
	 */
	@Override
	synchronized public void onActivityResult(final int requestCode,
			int resultCode, final Intent data) {

		if (resultCode == RESULT_OK) {
			// Raised here so the poll loop stops reading before the upload begins.
			_isInFirmwareUploading = true;
			String filePath = data.getStringExtra("RESULT_PATH");
			_firmwareFiles = new ArrayList<File>();
			_firmwareFiles.add(new File(filePath));
			_firmwareFileIndex = 0;
			_startLoadFirmware = true;

		} else if (resultCode == RESULT_CANCELED) {
			Log.d("SelectFile", "file not selected");

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Registers the phone's compass and accelerometer, starts a pending firmware upload on a
	 * worker thread, and creates and starts a new Audio synthesizer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		_SensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		_Compass = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		_accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		_SensorManager.registerListener(this, _Compass, SensorManager.SENSOR_DELAY_UI);
		_SensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI);
		if (_startLoadFirmware) {
			showProgressDialog();
			_startLoadFirmware = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					uploadNextFirmwareFile();
				}
			}).start();
		}
		_audio = new Audio();
		_audio.start();
	}

	/**
	 * Synthesizer fed by the poll thread through setData; stopped in closeActivity.
	 */
	public Audio _audio;

	/**
	 * Generates a continuous tone on its own thread. Pitch and level glide toward the values last
	 * set by setData, and the waveform is picked per block.
	 */
	public class Audio implements Runnable {
		public Thread thread;
		public AudioTrack audioTrack;
		public int waveform = 0;
		/**
		 * Muted until the first setData call; until then the output level glides toward zero.
		 */
		public boolean mute = true;
		public double frequency = 100.0;
		/**
		 * setData replaces this with a 0..1 fraction that the loop scales by 16384; the
		 * constructor's value is never heard, since the synthesizer is muted until then.
		 */
		public double level = 0.1;
		public float duty = 0.5f;
		/**
		 * A distinct lock object guarding frequency, level and waveform between the poll thread
		 * and the audio thread.
		 */
		public String dataMutex = new String("DM");

		public Audio() {
			frequency = 440.0;
			level = 16384.0;
		}

		public void start() {
			thread = new Thread(this, "Audio");
			thread.start();
		}

		/**
		 * Clears thread first so the loop's null check ends it, then joins. Joining first would
		 * wait forever, because the loop would never see null.
		 */
		public void stop() {
			Thread t = thread;
			thread = null;
			if (t != null) {
				try {
					if (t.isAlive()) {
						t.join();
					}
				} catch (Exception e) {
				}
			}
		}

		public void run() {
			processAudio();
		}

		/**
		 * Streams 16-bit mono PCM at the device's native rate in blocks of bufferSize samples,
		 * until stop clears thread.
		 */
		public void processAudio() {
			final int sampleRate = AudioTrack
					.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
			final int minSize = AudioTrack.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// For example, a minimum of 3528 bytes selects 4096.
			int[] tempSizes = { 1024, 2048, 4096, 8192, 16384, 32768 };
			// smallest listed size above the minimum, 0 if none fits
			int bufferSize = 0;
			for (int i : tempSizes) {
				if (i > minSize) {
					bufferSize = i;
					break;
				}
			}
			// Phase step in radians per sample for 1 Hz; for example at 48000 Hz a 440 Hz tone
			// advances about 0.0576 rad per sample.
			double twoPiFs = 2 * Math.PI / sampleRate;
			double aa = 2 * Math.PI;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize, AudioTrack.MODE_STREAM);
			// When the track fails to initialize, nothing is played and the track is only
			// released.
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.play();
				short[] buffer = new short[bufferSize];
				double ph = 0f;
				double freq = frequency;
				double currLevel = 0f;
				while (thread != null) {
					long t1_ = System.currentTimeMillis();
					long t1 = _time;
					long t2_ = System.currentTimeMillis();
					double dt = t2_ - t1_;
					double deg1 = 2 * duty * Math.PI - Math.PI;
					double fr, lv;
					int waveForm;
					// Takes a snapshot under the lock so each block uses one consistent set of
					// target values.
					synchronized (dataMutex) {
						fr = frequency;
						lv = level;
						waveForm = waveform;
					}
					double dt1_ = System.currentTimeMillis();
					for (int i = 0; i < bufferSize; i++) {
						// One-pole smoothing with factor 1/4096 per sample; after 4096 samples
						// about 63% of a step change has been reached, so pitch and level glide
						// rather than click.
						freq += (fr - freq) / 4096.;
						// Target amplitude is lv*16384 while unmuted, so full volume (lv 1.0) is
						// half the 16-bit range.
						currLevel += (((mute ? 0d : lv) * 16384 - currLevel) / 4096.);
						double d = freq * twoPiFs;
						// Keeps the phase in [-π, π): when adding d would reach π, d - 2π is added
						// instead, wrapping to the bottom of the interval.
						ph += (ph + d < Math.PI) ? d : d - aa;
						// Waveform 0 is a sine and 1 a square; with duty 0.5, deg1 is 0, so the
						// square is high for positive phase. Waveform 2 is a ramp from -level to
						// +level across one phase cycle.
						switch (waveForm) {
						case 0:
							buffer[i] = (short) Math.round(currLevel
									* Math.sin(ph));
							break;
						case 1:
							buffer[i] = (short) (ph > deg1 ? currLevel
									: -currLevel);
							break;
						case 2:
							buffer[i] = (short) Math.round(currLevel * ph
									/ Math.PI);
							break;
						}
					}
					// The blocking write of each full block paces the loop to the playback rate.
					audioTrack.write(buffer, 0, bufferSize);
					dt1_ = System.currentTimeMillis();
					long t2 = _time;
					t2_ = System.currentTimeMillis();
					dt = t2_ - t1_;
				}
				audioTrack.stop();
			}
			audioTrack.release();
		}

		/**
		 * Called from the poll thread; it also unmutes, so the first call starts audible output.
		 */
		public void setData(double currFrequency, double currLevel,
				int currWaveform) {
			synchronized (dataMutex) {
				frequency = currFrequency;
				level = currLevel;
				waveform = currWaveform;
				mute = false;
			}
		}
	}

	/**
	 * Releases the single-buffer track held in _audioTrack, which is separate from the Audio
	 * synthesizer's own track.
	 */
	public void endSound() {
		if (_audioTrack != null) {
			if (_isPlaying) {
				_audioTrack.stop();
				_isPlaying = false;
			}
			_audioTrack.release();
			_isPlaying = false;
		}
		_audioTrack = null;
	}

	/**
	 * In calibration it shows the per-axis min/max of both sensors for the current level.
	 * Otherwise it shows the background-detection marker, applies a pending learned range, and in
	 * FULL_AUTO warns when the magnitude is implausible.
	 */
	public void updateValues() {
		TextView textMagnetic = (TextView) findViewById(R.id.textMagnetic);
		TextView textCalibration = (TextView) findViewById(R.id.textCalibration);
		// Both calibration entries for the current level must exist before their fields are read.
		if (_isInCalibration) {
			boolean isOk = _calibrationMag1[_sensivity] != null
					&& _calibrationMag2[_sensivity] != null;
			String com = isOk ? (isCalibrationComplete() ? __("Calibration is complete.") : "")
					: "---";
			// Label chosen by level: up to 2 is low, 3 is medium, anything higher is high.
			if (isOk)
				com = "Calibration for sensitivity " + getString(
						_sensivity <= 2 ? R.string.sensivity_low : _sensivity <= 3 ? R.string.sensivity_medium
								: R.string.sensivity_high)
						+ "\n"
						+ "min1x="
						+ _calibrationMag1[_sensivity]._minx
						+ "  max1x="
						+ _calibrationMag1[_sensivity]._maxx
						+ "\n"
						+ "min1y="
						+ _calibrationMag1[_sensivity]._miny
						+ "  max1y="
						+ _calibrationMag1[_sensivity]._maxy
						+ "\n"
						+ "min1z="
						+ _calibrationMag1[_sensivity]._minz
						+ "  max1z="
						+ _calibrationMag1[_sensivity]._maxz
						+ "\n"
						+ "\n"
						+ "min2x="
						+ _calibrationMag2[_sensivity]._minx
						+ "  max2x="
						+ _calibrationMag2[_sensivity]._maxx
						+ "\n"
						+ "min2y="
						+ _calibrationMag2[_sensivity]._miny
						+ "  max2y="
						+ _calibrationMag2[_sensivity]._maxy
						+ "\n"
						+ "min2z="
						+ _calibrationMag2[_sensivity]._minz
						+ "  max2z="
						+ _calibrationMag2[_sensivity]._maxz + "\n" + com;
			textCalibration.setText(com);
		} else {
			if (_m != null) {
				StringBuilder sb = new StringBuilder();
				double mag1 = Math.sqrt(_m.mag1_x * _m.mag1_x + _m.mag1_y
						* _m.mag1_y + _m.mag1_z * _m.mag1_z);
				double mag2 = Math.sqrt(_m.mag2_x * _m.mag2_x + _m.mag2_y
						* _m.mag2_y + _m.mag2_z * _m.mag2_z);
				double del1_5 = last1_5deltas();
				double del2_5 = last2_5deltas();
				sb.append("\t")
						.append(_isInDetectBackgroundValueMode ? "detect background"
								: "");
				textMagnetic.setText(sb.toString());
				// In auto-update mode, each change to the learned range is copied into the active
				// range once, then the flag is cleared.
				if (_isAutoUpdateRange && _isRangeUpdated) {
					setRange();
					_isRangeUpdated = false;
				}
				// In FULL_AUTO the toast fires for mag1 outside 45..150 in XYZ1 mode, or above 110
				// in Z mode, and at most once every 5 seconds.
				if (_isManualMode == WorkMode.FULL_AUTO
						&& ((_jtip != null
								&& _jtip.getAxisMode() == JTip.AxisMode.XYZ1 
								&& (Math.abs(mag1) < 45 || Math.abs(mag1) > 150)
								&& System.currentTimeMillis()
										- _lastCalibrationToastTime > 5000) || (_jtip != null
								&& _jtip.getAxisMode() == JTip.AxisMode.Z && (Math
								.abs(mag1) < 0 || Math.abs(mag1) > 110) 
								&& System.currentTimeMillis()
										- _lastCalibrationToastTime > 5000))) {
					_lastCalibrationToastTime = System.currentTimeMillis();
					showToastLong(R.string.jtip_calibration_required);
				}
			} else
				textMagnetic.setText("--- ---");
		}
	}

	/**
	 * Makes the learned range active, shows it in the edit fields, pushes it to the device through
	 * JTip.getInstance, and resets the signal view's stored magnitudes.
	 */
	public void setRange() {
		EditText editMinValue = (EditText) findViewById(R.id.editMinValue);
		EditText editMaxValue = (EditText) findViewById(R.id.editMaxValue);
		editMinValue.setText("" + (int) _currentMinMag);
		editMaxValue.setText("" + (int) _currentMaxMag);
		_0Mag = _current0Mag;
		_minMag = _currentMinMag;
		_maxMag = _currentMaxMag;
		JTip.getInstance().setValues(_gain, _0Mag, _minMag, _maxMag, _noToneLessThan);
		DrawJTipSignalVertical drawJTipSignalVertical = (DrawJTipSignalVertical) findViewById(R.id.drawJTipSignal);
		drawJTipSignalVertical.resetMag();
		updateGainInfo();
	}

	/**
	 * Maps a magnitude to _volume and _frequency, each 0..100, and sets the polarity.
	 */
	public void computeVolumeAndFrequencyByValue(double magAvg) {
		// No baseline yet gives a fixed tone at volume 100 and frequency level 5.
		if (!_hasCurrentMinMax) {
			_volume = 100;
			_frequency = 5.0;
		} else {
			// Each side is divided by its own half-range, at least 1; for example baseline 97, max
			// 103 and magnitude 100 give 3/6 = 0.5, positive.
			if (magAvg > _0Mag) {
				double x = _maxMag - _0Mag;
				_normValue = (magAvg - _0Mag) / (x < 1 ? 1 : x);
				_isPositivePlarity = true;
			} else {
				double x = _0Mag - _minMag;
				_normValue = -(magAvg - _0Mag) / (x < 1 ? 1 : x);
				_isPositivePlarity = false;
			}
			// Below the threshold both outputs are zero, so the tone is silent.
			if (Math.abs(_normValue) < _noToneLessThan) {
				_volume = 0;
				_frequency = 0;
			} else {
				double nv = Math.abs(_normValue);
				// The sensitivity factor is 0.95 for level 1 or lower, 1.00 for 3, and 1.10
				// otherwise.
				_gain = _sensivity <= 1 ? 0.95 : (_sensivity == 3 ? 1.00 : 1.10);
				nv *= _gain;
				// Below 0.5 the volume is doubled while the frequency is not; for example nv 0.3
				// gives volume 60 and frequency 30, and nv 0.8 gives 80 and 80. Both are capped at
				// 100.
				int v1 = nv < 0.5 ? (int) (200 * nv) : (int) (100 * nv);
				int v2 = nv < 0.5 ? (int) (100 * nv) : (int) (100 * nv);
				v1 = v1 < 0 ? 0 : (v1 > 100 ? 100 : v1);
				v2 = v2 < 0 ? 1 : (v2 > 100 ? 100 : v2);
				_volume = v1;
				_frequency = v2;
			}
		}
	}

	/**
	 * Shows the manual editors and Set Range only in MANUAL, hides Clear Range in FULL_AUTO, and
	 * shows Auto Range only in SEMI_AUTO.
	 */
	public void updateManualControls() {
		View layoutManualControls = findViewById(R.id.layoutManualControls);
		layoutManualControls.setVisibility(_isManualMode == WorkMode.MANUAL ? View.VISIBLE
				: View.GONE);
		View buttonClearRange = findViewById(R.id.buttonClearRange);
		buttonClearRange.setVisibility(_isManualMode == WorkMode.FULL_AUTO ? View.GONE
				: View.VISIBLE);
		View buttonSetRange = findViewById(R.id.buttonSetRange);
		buttonSetRange
				.setVisibility(_isManualMode == WorkMode.MANUAL ? View.VISIBLE
						: View.GONE);
		View buttonAutoRange = findViewById(R.id.buttonAutoRange);
		buttonAutoRange.setVisibility(_isManualMode == WorkMode.SEMI_AUTO ? View.VISIBLE
				: View.GONE);
		View layoutRange = findViewById(R.id.layoutRange);
		layoutRange.setVisibility(_isManualMode == WorkMode.MANUAL ? View.VISIBLE
				: View.GONE);
		// Automatic range updates are on exactly when SEMI_AUTO is selected.
		_isAutoUpdateRange = _isManualMode == WorkMode.SEMI_AUTO;
	}

	/**
	 * Level 1 or lower uses 10/-5, levels 2..4 use 50/-20, and 5 and above use 400/-100; the
	 * minimums stay 0.
	 */
	public void setNormBySensitivity() {
		if (_sensivity <= 1) {
			_normPosMin = 0;
			_normPosMax = 10;
			_normNegMin = 0;
			_normNegMax = -5;
		} else {
			_normPosMin = 0;
			_normPosMax = _sensivity < 5 ? 50 : 400;
			_normNegMin = 0;
			_normNegMax = _sensivity < 5 ? -20 : -100;
		}
	}

	/**
	 * Restarts background learning. The range is dropped, so the tone falls back to the fixed
	 * no-range tone until a new baseline is found.
	 */
	public void clearRange() {
		_hasCurrentMinMax = false;
		_isAutoUpdateRange = true;
		_isInDetectBackgroundValueMode = true;
		_collectedForBackgroundCount = 0;
		// 1000 bins, one per integer magnitude; larger magnitudes are not counted.
		_backgroundValues = new int[1000];
		for (int i = 0; i < _backgroundValues.length; i++)
			_backgroundValues[i] = 0;
		DrawJTipSignalVertical drawJTipSignalVertical = (DrawJTipSignalVertical) findViewById(R.id.drawJTipSignal);
		drawJTipSignalVertical.resetMag();
		updateGainInfo();
	}

	/**
	 * Called from the poll thread with each measurement. A null measurement silences the tone.
	 */
	public void processMeasurement(MeasureMessage m) {
		if (m == null) {
			_m = null;
			_volume = 0;
			_frequency = 0;
			return;
		}

		_m = m;
		// During calibration each sample feeds both fitters and widens the per-axis min/max for
		// the current level. The first sample replaces a NaN bound.
		if (_isInCalibration) {
			if (!_calibrationLastStep) {
				if (_calibratorMag1 != null)
					_calibratorMag1.addValue(m.mag1_x, m.mag1_y, m.mag1_z);
				if (_calibratorMag2 != null)
					_calibratorMag2.addValue(m.mag2_x, m.mag2_y, m.mag2_z);

				if (_calibrationMag1[_sensivity] != null) {
					if (Double.isNaN(_calibrationMag1[_sensivity]._minx)
							|| _m.mag1_x < _calibrationMag1[_sensivity]._minx) {
						_calibrationMag1[_sensivity]._minx = _m.mag1_x;
					}
					if (Double.isNaN(_calibrationMag1[_sensivity]._maxx)
							|| _m.mag1_x > _calibrationMag1[_sensivity]._maxx) {
						_calibrationMag1[_sensivity]._maxx = _m.mag1_x;
					}
					if (Double.isNaN(_calibrationMag1[_sensivity]._miny)
							|| _m.mag1_y < _calibrationMag1[_sensivity]._miny) {
						_calibrationMag1[_sensivity]._miny = _m.mag1_y;
					}
					if (Double.isNaN(_calibrationMag1[_sensivity]._maxy)
							|| _m.mag1_y > _calibrationMag1[_sensivity]._maxy) {
						_calibrationMag1[_sensivity]._maxy = _m.mag1_y;
					}
					if (Double.isNaN(_calibrationMag1[_sensivity]._minz)
							|| _m.mag1_z < _calibrationMag1[_sensivity]._minz) {
						_calibrationMag1[_sensivity]._minz = _m.mag1_z;
					}
					if (Double.isNaN(_calibrationMag1[_sensivity]._maxz)
							|| _m.mag1_z > _calibrationMag1[_sensivity]._maxz) {
						_calibrationMag1[_sensivity]._maxz = _m.mag1_z;
					}
				}
				if (_calibrationMag2[_sensivity] != null) {
					if (Double.isNaN(_calibrationMag2[_sensivity]._minx)
							|| _m.mag2_x < _calibrationMag2[_sensivity]._minx) {
						_calibrationMag2[_sensivity]._minx = _m.mag2_x;
					}
					if (Double.isNaN(_calibrationMag2[_sensivity]._maxx)
							|| _m.mag2_x > _calibrationMag2[_sensivity]._maxx) {
						_calibrationMag2[_sensivity]._maxx = _m.mag2_x;
					}
					if (Double.isNaN(_calibrationMag2[_sensivity]._miny)
							|| _m.mag2_y < _calibrationMag2[_sensivity]._miny) {
						_calibrationMag2[_sensivity]._miny = _m.mag2_y;
					}
					if (Double.isNaN(_calibrationMag2[_sensivity]._maxy)
							|| _m.mag2_y > _calibrationMag2[_sensivity]._maxy) {
						_calibrationMag2[_sensivity]._maxy = _m.mag2_y;
					}
					if (Double.isNaN(_calibrationMag2[_sensivity]._minz)
							|| _m.mag2_z < _calibrationMag2[_sensivity]._minz) {
						_calibrationMag2[_sensivity]._minz = _m.mag2_z;
					}
					if (Double.isNaN(_calibrationMag2[_sensivity]._maxz)
							|| _m.mag2_z > _calibrationMag2[_sensivity]._maxz) {
						_calibrationMag2[_sensivity]._maxz = _m.mag2_z;
					}
				}

				// After all twelve bounds are set, 11 more complete samples move calibration on to
				// the next level.
				if (isCalibrationComplete()) {
					_calibrationCompleteCount++;
					if (_calibrationCompleteCount > 10) {
						calibrationNextStep(_sensivity);
					}
				}
			}
			// Calibration plays a fixed quiet tone: volume 30 at frequency level 0, which the poll
			// thread turns into 20 Hz.
			_volume = 30;
			_frequency = 0;
		} else {
			if (_jtip == null)
				return;
			_time = m.time;
			// Vector length of each sensor's three axes; in Z mode only the absolute Z component
			// is used.
			double mag1 = Math.sqrt(m.mag1_x * m.mag1_x + m.mag1_y * m.mag1_y
					+ m.mag1_z * m.mag1_z);
			double mag2 = Math.sqrt(_m.mag2_x * _m.mag2_x + _m.mag2_y
					* _m.mag2_y + _m.mag2_z * _m.mag2_z);
			if (_jtip.getAxisMode() == JTip.AxisMode.Z) {
				mag1 = Math.abs(_m.mag1_z);
				mag2 = Math.abs(_m.mag2_z);
			}
			// The sum source averages the two sensors, and the difference source takes the
			// absolute difference.
			double magAvg = 0;
			switch (_jtip.getSource()) {
			case MAG1:
				magAvg = mag1;
				break;
			case MAG2:
				magAvg = mag2;
				break;
			case MAG2_MINUS_MAG1:
				magAvg = Math.abs(mag2 - mag1);
				break;
			case MAG2_PLUS_MAG1:
				magAvg = (mag1 + mag2) / 2;
				break;
			}
			_lastMag = magAvg;
			if (_isInDetectBackgroundValueMode) {
				// histogram of the background magnitude
				_collectedForBackgroundCount++;
				// The magnitude is cut to an integer bin; for example 97.8 counts in bin 97.
				int index = (int) _lastMag;
				if (_backgroundValues != null && index < _backgroundValues.length) {
					_backgroundValues[index]++;
				}
				// After more than 15 samples, detection ends as soon as two bins each hold more
				// than 15 samples.
				if (_collectedForBackgroundCount > 15) {
					int c = 0;
					for (int i = 0; i < _backgroundValues.length; i++) {
						if (_backgroundValues[i] > 15) {
							c++;
							if (c >= 2) {
								int max = -1;
								int maxIndex = 0;
								int minIndex = -1;
								int maxIndex1 = -1;
								// Finds the tallest bin, plus the first and last bins holding more
								// than 7 samples.
								for (int k = 0; k < _backgroundValues.length; k++) {
									if (_backgroundValues[k] > max) {
										max = _backgroundValues[k];
										maxIndex = k;
									}
									if (_backgroundValues[k] > 7 && minIndex == -1)
										minIndex = k;
									if (_backgroundValues[k] > 7)
										maxIndex1 = k;
								}
								// A dominant bin (over 40 samples) becomes the baseline with a ±1
								// range. Otherwise the baseline is the midpoint of the spread; for
								// example bins 96..98 give baseline 97 and range 95..99.
								if (max > 40) {
									_current0Mag = maxIndex;
									_currentMinMag = _current0Mag - 1;
									_currentMaxMag = _current0Mag + 1;
									_current0MagMin = _currentMinMag;
									_current0MagMax = _currentMaxMag;
								} else {
									_current0Mag = (minIndex + maxIndex1) / 2.;
									_currentMinMag = minIndex - 1;
									_currentMaxMag = maxIndex1 + 1;
									_current0MagMin = _currentMinMag;
									_current0MagMax = _currentMaxMag;
								}

								_hasCurrentMinMax = true;
								_isRangeUpdated = true;
								// Detection runs once per clearRange; after this, new samples only
								// widen the range.
								_isInDetectBackgroundValueMode = false;
								break;
							}
						}
					}
				}
			} else {
				// Once a baseline exists the range only grows: each new extreme widens it and
				// flags the change for updateValues.
				if (_hasCurrentMinMax) {
					if (_lastMag < _currentMinMag) {
						_currentMinMag = _lastMag;
						_isRangeUpdated = true;
					}
					if (_lastMag > _currentMaxMag) {
						_currentMaxMag = _lastMag;
						_isRangeUpdated = true;
					}
				} else {
					// Without background detection the first magnitude seeds the baseline and a
					// zero-width range.
					_current0Mag = _lastMag;
					_currentMinMag = _lastMag;
					_currentMaxMag = _lastMag;
					_hasCurrentMinMax = true;
					_isRangeUpdated = true;
				}
			}

			if (_jtip != null) {
				computeVolumeAndFrequencyByValue(magAvg);
			}
		}
	}

	public double last1_5deltas() {
		return last5deltas(mags1_5, mags1_5index);
	}

	public double last2_5deltas() {
		return last5deltas(mags2_5, mags2_5index);
	}

	/**
	 * The consecutive differences telescope to ms[cnt-1] - ms[0]; for example {1,3,6} with cnt 3
	 * gives 5, and cnt of 1 or less gives 0.
	 */
	public double last5deltas(double[] ms, int cnt) {
		double sum = 0;
		synchronized (ms) {
			for (int i = 1; i < cnt; i++) {
				sum += ms[i] - ms[i - 1];
			}
		}
		return sum;
	}

	/**
	 * Stops the phone sensors, saves device settings, stops the tone flag and drops _handler.
	 * After this, a firmware result callback posted through _handler is skipped.
	 */
	@Override
	public void onPause() {
		if (_SensorManager != null) {
			_SensorManager.unregisterListener(this, _Compass);
			_SensorManager.unregisterListener(this, _accelerometer);
			_Compass = null;
			_accelerometer = null;
			_SensorManager = null;
		}
		if (_jtip != null)
			_jtip.saveSettingsToIniFile();
		_shouldPlayTone = false;
		_playSoundThread = null;
		if (_handler != null) {
			_handler = null;
		}
		super.onPause();
	}

	/**
	 * Keeps the latest accelerometer and magnetic vectors. Once both exist it builds a rotation
	 * matrix and takes orientation[0] as the azimuth.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = event.values;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = event.values;
		}
		if (mGravity != null && mGeomagnetic != null) {
			// getRotationMatrix returns false when the vectors cannot give an orientation; the
			// azimuth then keeps its previous value.
			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
					mGeomagnetic);
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				_azimuth = DEG2RAD.Rad2Deg(orientation[0]);
				if (Double.isNaN(_azimuth0)) {
					_azimuth0 = _azimuth;
				}
			}
		}
	}

	public void setTextMagneticOrCalibration(boolean isMagnetic, boolean isCalibration) {
		TextView textMagnetic = (TextView) findViewById(R.id.textMagnetic);
		TextView textCalibration = (TextView) findViewById(R.id.textCalibration);

		textMagnetic.setVisibility(isMagnetic ? View.VISIBLE : View.GONE);
		textCalibration.setVisibility(isCalibration ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Toggles calibration. Starting it saves the user's sensitivity, hides the normal controls and
	 * begins at level 1. Stopping it restores the views and offers to save the collected per-level
	 * data to the device.
	 */
	public void calibrationClicked() {
		Button buttonCalibration = (Button) findViewById(R.id.buttonCalibrate);
		int ids[] = { R.id.layoutXY, R.id.layoutSensivity,
				R.id.layoutRangeControls };
		if (_isInCalibration) {
			setTextMagneticOrCalibration(true, false);
			buttonCalibration.setText(__("Calibration"));
			_isInCalibration = false;
			if (_jtip != null && _calibrationMag1 != null
					&& _calibrationMag2 != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(__("Calibration is over"));
				builder.setMessage(__("Do you want to save the calibration?"));
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (_jtip != null && _calibrationMag1 != null)
									_jtip.setCalibrations(_calibrationMag1,
											_calibrationMag2);
							}
						});
				builder.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.show();

				setVisibleControls(ids, true);
			}
		} else {
			// _sensivity is set to 0 so that calibrationNextStep(0) takes its first branch and
			// switches to level 1.
			_sensivityCalibration = _sensivity;
			_sensivity = 0;
			setTextMagneticOrCalibration(false, true);
			buttonCalibration.setText(__("Stop Calibration"));
			setVisibleControls(ids, false);
			_calibrationLastStep = false;
			calibrationNextStep(0);
		}
	}

	/**
	 * The field updates even without a device, but the device and button highlights update only
	 * when one exists.
	 */
	public void setSensivity(int sensivity) {
		_sensivity = sensivity;
		if (_jtip != null) {
			_jtip.setSensivity((short) sensivity);
			updateSensivityButtons();
		}
	}

	public void updateNoToneLessText() {
		TextView textNoTone = (TextView) findViewById(R.id.textNoTone);
		textNoTone.setText(getString(R.string.string_no_tone_less_than) + " "
				+ String.format("%.2f", _noToneLessThan));
	}

	/**
	 * Stores the fitted result for the level just finished, then moves on. Step 0 goes to level 1,
	 * 1 to 3, 3 to 5, and any other step ends calibration.
	 */
	public void calibrationNextStep(int step) {
		// After the last level, completions only reset the counter, so calibration does not
		// restart.
		if (_calibrationLastStep) {
			_calibrationCompleteCount = 0;
			return;
		}
		// The caller passes the current level as step, so the fit is stored under the level it was
		// collected at.
		if (step > 0) {
			if (_calibratorMag1 != null) {
				_calibrationMag1[_sensivity] = _calibratorMag1
						.doCalibration();
				_calibratorMag1 = null;
			}
			if (_calibratorMag2 != null) {
				_calibrationMag2[_sensivity] = _calibratorMag2
						.doCalibration();
				_calibratorMag2 = null;
			}
		}

		if (step <= 0) {
			_sensivity = 1;
		} else if (step == 1) {
			_sensivity = 3;
		} else if (step == 3) {
			_sensivity = 5;
		} else {
			_calibrationLastStep = true;
			_sensivity = _sensivityCalibration;
			_jtip.setSensivity((short) _sensivity);
			_calibratorMag1 = null;
			_calibratorMag2 = null;
			// processMeasurement calls this from the poll thread, so stopping calibration and
			// showing its dialog must run on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					calibrationClicked();
				}
			});
			return;
		}
		// Each new level gets fresh data objects and fitters, and the completion counter restarts
		// at 0.
		_jtip.setSensivity((short) _sensivity);
		_calibrationMag1[_sensivity] = new SmartTipCalibrationData();
		_calibrationMag2[_sensivity] = new SmartTipCalibrationData();
		_calibratorMag1 = new SmartTipCalibration();
		_calibratorMag2 = new SmartTipCalibration();
		_calibratorMag1.startCalibration();
		_calibratorMag2.startCalibration();
		_isInCalibration = true;
		_calibrationCompleteCount = 0;
	}

	/**
	 * True when both sensors' twelve bounds are set and non-zero. Both entries for _sensivity must
	 * be non-null before this is called.
	 */
	public boolean isCalibrationComplete() {
		boolean isOk = isOKDouble(_calibrationMag1[_sensivity]._minx)
				&& isOKDouble(_calibrationMag1[_sensivity]._maxx)
				&& isOKDouble(_calibrationMag1[_sensivity]._miny)
				&& isOKDouble(_calibrationMag1[_sensivity]._maxy)
				&& isOKDouble(_calibrationMag1[_sensivity]._minz)
				&& isOKDouble(_calibrationMag1[_sensivity]._maxz)
				&& isOKDouble(_calibrationMag2[_sensivity]._minx)
				&& isOKDouble(_calibrationMag2[_sensivity]._maxx)
				&& isOKDouble(_calibrationMag2[_sensivity]._miny)
				&& isOKDouble(_calibrationMag2[_sensivity]._maxy)
				&& isOKDouble(_calibrationMag2[_sensivity]._minz)
				&& isOKDouble(_calibrationMag2[_sensivity]._maxz);
		return isOk;
	}

	/**
	 * Rejects NaN and values within 1e-5 of zero.
	 */
	public boolean isOKDouble(double d) {
		return !Double.isNaN(d) && Math.abs(d) > 1E-5;
	}

	/**
	 * Forwarded as message 2 so the progress dialog text changes on the UI thread.
	 */
	@Override
	public void connectionPrompt(String line) {
		if (_connectedHandler != null) {
			Message message = Message.obtain(_connectedHandler, 2, line);
			message.sendToTarget();
		}
	}

	/**
	 * Progress and messages from the firmware uploader go straight to the dialog when one is open.
	 */
	@Override
	public void loadProgress(int progress) {
		if (_progressDialog != null) {
			_progressDialog.setProgress(progress);
		}
	}

	@Override
	public void loadMessage(String line) {
		if (_progressDialog != null) {
			_progressDialog.setMessage(line);
		}
	}

	/**
	 * Posted through _handler; if the activity has paused and dropped it, the result is not shown.
	 */
	@Override
	public void loadFinish(final boolean isOk) {
		if (_handler != null) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_uploadFirmwareResult = isOk;
					hideProgressDialog();
					showResultDialog(_uploadFirmwareResult);
				}
			});
		}
	}

	/**
	 * Sent as message 3.
	 */
	@Override
	public void disconnected() {
		if (_connectedHandler != null) {
			Message.obtain(_connectedHandler, 3).sendToTarget();
		}
	}

	/**
	 * Both connection types report success as message 1 and failure as message -1 with a text.
	 */
	@Override
	public void connectedOK(BluetoothSocket connection) {
		if (_connectedHandler != null) {
			Message.obtain(_connectedHandler, 1).sendToTarget();
		}
	}

	@Override
	public void connectedError(IOException exc) {
		if (_connectedHandler != null) {
			Message.obtain(_connectedHandler, -1,
					exc != null ? exc.getLocalizedMessage() : "Error!")
					.sendToTarget();
		}
	}

	@Override
	public void connectedOK(MySocketClient connection) {
		if (_connectedHandler != null) {
			Message.obtain(_connectedHandler, 1).sendToTarget();
		}
	}

	@Override
	public void connectedLoginError(MySocketClient connection, String message) {
		if (_connectedHandler != null) {
			Message.obtain(_connectedHandler, -1, message).sendToTarget();
		}
	}

	/**
	 * Ids with no view in the layout are skipped.
	 */
	public void setVisibleControls(int ids[], boolean visible) {
		for (int id : ids) {
			View v = findViewById(id);
			if (v != null)
				v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Runs on a worker thread. With no file left it reports the last result; otherwise it starts
	 * uploading the current file. A successful start returns here, and the final result arrives
	 * through loadFinish.
	 */
	public void uploadNextFirmwareFile() {
		final boolean[] isOk = new boolean[1];
		isOk[0] = false;
		if (_firmwareFiles == null
				|| _firmwareFileIndex >= _firmwareFiles.size()) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
					showResultDialog(_uploadFirmwareResult);
				}
			});
			return;
		}
		File file = (File) _firmwareFiles.get(_firmwareFileIndex);
		if (file.exists()) {
			_firmwareFileSize = file.length();
			if (_jtip != null) {
				isOk[0] = _jtip.uploadSmartTipFirmware(file, this);
			}
		}
		// A missing file, a missing device or a failed start is reported as a failure on the UI
		// thread.
		if (isOk[0])
			return;
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_uploadFirmwareResult = false;
				hideProgressDialog();
				showResultDialog(_uploadFirmwareResult);
			}
		});
	}

	/**
	 * Only one dialog at a time; its Cancel button only sets _isCanceled.
	 */
	public void showProgressDialog() {
		if (_progressDialog == null) {
			_isCanceled = false;
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setTitle(__("Please Wait!!"));
			_progressDialog.setMessage(__("Uploading firmware..."));
			_progressDialog.setCancelable(true);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					__("Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di,
								int whichButton) {
							_isCanceled = true;
						}
					});

			_progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	public void updateRangeButtonTitle() {
		Button btnAutoRange = (Button) findViewById(R.id.buttonAutoRange);
		btnAutoRange
				.setText(_isAutoUpdateRange ? R.string.button_auto_range
						: R.string.button_hold_range);
	}

	/**
	 * Pinpoint is red in Z mode; Wide is red in every other mode, XYZ2 included.
	 */
	public void updatePinpointWideButton() {
		final JTip.AxisMode mode = _jtip != null ? _jtip.getAxisMode()
				: JTip.AxisMode.XYZ1;
		Button buttonCalibrate = (Button) findViewById(R.id.buttonCalibrate);
		Button buttonPinpoint = (Button) findViewById(R.id.buttonPinpoint);
		Button buttonWide = (Button) findViewById(R.id.buttonWide);
		buttonPinpoint.setTextColor(mode == JTip.AxisMode.Z ? Color.RED
				: buttonCalibrate.getTextColors().getDefaultColor());
		buttonWide.setTextColor(mode == JTip.AxisMode.Z ? buttonCalibrate
				.getTextColors().getDefaultColor() : Color.RED);
	}

	/**
	 * Writes the current range and thresholds to the device before setSmartTip(null) disconnects
	 * it and nulls _jtip. Nulling the handlers after that stops the timer posts and ends the poll
	 * loop.
	 */
	@Override
	public void closeActivity() {
		if (_jtip != null)
			_jtip.setValues(_gain, _0Mag, _minMag, _maxMag, _noToneLessThan);
		setSmartTip(null);

		if (_SensorManager != null) {
			_SensorManager.unregisterListener(this, _Compass);
			_SensorManager.unregisterListener(this, _accelerometer);
			_Compass = null;
			_accelerometer = null;
			_SensorManager = null;
		}
		// stop joins the audio thread, so this returns after the current block has been written.
		if (_audio != null) {
			_audio.stop();
		}

		_handler = null;
		_handlerTimer = null;
		_isInFirmwareUploading = false;
		hideProgressDialog();
	}

	/**
	 * Clears the upload flag so the poll loop resumes, then shows the result.
	 */
	public void showResultDialog(boolean isOk) {
		_isInFirmwareUploading = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Firmware Update");
		builder.setMessage(__(isOk ? "Firmware have successfully updated" 
				: "Firmware update error!"));
		builder.setIcon(isOk ? android.R.drawable.ic_dialog_info
				: android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(__("Close"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Formats versionName through a translated pattern with two empty extras; an empty string
	 * means the package info could not be read.
	 */
	public String getAppVersion() {
		String s = "";
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			s = __("%1$s%2$s %3$s");
			s = String.format(s, info.versionName, "", "");
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return s;
	}

	public Handler _handler2 = new Handler();
	public final float duration = 0.05f;
	public final int sampleRate = 8000;
	/**
	 * 0.05 s at 8000 Hz gives 400 samples; generatedSnd holds 2 bytes per 16-bit sample, 800 in
	 * all.
	 */
	public final int numSamples = (int) (duration * sampleRate);
	public final double sample[] = new double[numSamples];
	public double _freqOfTone2 = 440;
	/**
	 * Last frequency level sent to the synthesizer; the poll thread compares new values against
	 * it.
	 */
	public double _prevFreqOfTone = 0;
	public String _freqOfToneMutex = new String("FTM");
	public float _volumeOfTone2 = 1;
	public String _volumeOfToneMutex = new String("VTM");
	public final byte generatedSnd[] = new byte[2 * numSamples];
	public String generatedSndMutex = new String("Mutex");
	public boolean _soundRegenerated = false;
	/**
	 * Cleared in onPause; _isPlaying is read and reset by endSound.
	 */
	public boolean _shouldPlayTone = true;
	public boolean _isPlaying = false;
}
