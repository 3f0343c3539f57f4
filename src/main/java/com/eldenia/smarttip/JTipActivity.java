/*
 * Drives a screen for a two-sensor magnetic probe held in the static _jtip. A background thread
 * polls measurements, turns the selected magnitude into a sound value and volume, and a second
 * thread plays that value as short sine clips. A 300 ms timer posts updateValues to the main
 * thread, which shows magnitudes, course and the signal plot, and applies any newly tracked range
 * to the working range. The phone's accelerometer and magnetic sensor give a course relative to a
 * reference the user can reset. The user can also calibrate both sensors, detect the background
 * range from a histogram, choose source, axis, sound type and mode, and upload a firmware file
 * picked in a file dialog; threads share plain fields, with locks only around tone frequency, tone
 * volume and the delta windows.
 */
package com.eldenia.smarttip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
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

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.communication.jtip.MeasureMessage;
import com.eldenia.communication.jtip.SmartTipCalibrationData;
import com.eldenia.communication.jtip.SmartTipFirmwareUpdateListener;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.filedialogs.FileDialog2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class JTipActivity extends JavadActivity implements SensorEventListener, SmartTipFirmwareUpdateListener, DeviceConnectionListener {
    public final float duration = 0.2F; // seconds
    public final int sampleRate = 8000;
    /**
     * Each clip lasts 0.2 s at 8000 samples per second, so numSamples is 1600 and generatedSnd
     * holds 3200 bytes of 16-bit PCM.
     */
    public final int numSamples = (int) (duration * sampleRate);
    /**
     * Holds one clip of normalised samples in -1..1, or a 0..0.2 ramp during background detection;
     * genTone rewrites it only when the tone frequency has moved by at least 1 Hz.
     */
    public final double sample[] = new double[numSamples];

    // voice
    public double _freqOfTone = 440; // hz
    /**
     * Frequency the sample buffer was last generated for; starting at 0 means the first genTone
     * call builds a buffer for any tone of 1 Hz or more.
     */
    public double _prevFreqOfTone = 0; // hz
    /**
     * Built with new String so the lock is its own object and not a shared interned literal;
     * soundT2 writes _freqOfTone under it and genTone reads it under it.
     */
    public String _freqOfToneMutex = new String("FTM");

    /**
     * Tone volume in 0..1 written by soundT2; playSound checks it under the lock below to skip
     * silent clips outside background detection.
     */
    public float _volumeOfTone = 1;
    public String _volumeOfToneMutex = new String("VTM");

    public final byte generatedSnd[] = new byte[numSamples * 2];

    public Handler _handler2 = new Handler();

    /**
     * Created lazily by playSound on the tone thread and released when that thread's loop ends;
     * _shouldPlayTone keeps the loop running, and _isPlaying records whether the track must be
     * stopped before its static buffer is rewritten.
     */
    public AudioTrack _audioTrack = null;
    public boolean _shouldPlayTone = true;
    public boolean _isPlaying = false;
    /**
     * While set, the polling loop reads raw measures and processMeasurement feeds them to the
     * calibrators instead of the sound model.
     */
    public boolean _isInCalibration = false;
    /**
     * _azimuth is the phone's course in degrees from its sensors; _azimuth0 is the reference the
     * course button resets, NaN until the first successful sensor fix sets it.
     */
    public double _azimuth = Double.NaN;
    public double _azimuth0 = Double.NaN;
    /**
     * Histogram of integer magnitudes, one bin per unit from 0 to 999; allocated by clearRange,
     * the only place that turns background detection on, so it exists whenever detection runs.
     */
    public int[] _backgroundValues;
    public boolean _uploadFirmwareResult;
    /**
     * setGain keeps this within 0.0001..1.0; by-value mode switches from a linear to a squared
     * volume response above 0.1.
     */
    public double _gain = 0.1;
    /**
     * Working zero and range that the sound is computed against; filled from the device in
     * onCreate, the range edits, setRange or the auto-mode presets.
     */
    public double _0Mag = 99;
    public double _minMag = 98;
    public double _maxMag = 102;
    public double _0MagZ = 50;
    public double _minMagZ = 0;
    public double _maxMagZ = 100;
    /**
     * Range tracked from measurements, by background detection or running min/max; setRange copies
     * it into the working range, and _current0MagMin.._current0MagMax is the band where by-value
     * mode plays its fixed zero sound.
     */
    public double _current0MagMin;
    public double _current0MagMax;
    public double _currentMinMag = 0;
    public double _currentMaxMag = 0;
    public double _current0Mag=0;
    /**
     * Magnitude of the selected source for the latest sample: one sensor, the mean of both, or the
     * absolute difference between them.
     */
    public double _lastMag = 0;
    /**
     * _isInFirmwareUploading pauses measurement polling from file selection until
     * showResultDialog; _startLoadFirmware is raised in onActivityResult and consumed by onResume,
     * which starts the upload thread.
     */
    public boolean _isInFirmwareUploading=false;
    public int _firmwareFileIndex;
    public ArrayList _firmwareFiles;
    public long _firmwareFileSize;
    public boolean _startLoadFirmware=false;

    /**
     * _t1 polls the device, _t2 posts display updates every 300 ms and _tVersion reads the version
     * once; _handlerTimer is the main-thread handler they post through, and nulling it in
     * closeActivity ends the polling loop and further posts.
     */
    public Timer _t2;
    public Handler _handlerTimer;
    public Thread _t1;
    public Thread _tVersion;

    /**
     * Obtained and registered in onResume, unregistered and cleared in onPause and closeActivity.
     */
    public SensorManager _SensorManager;
    public Sensor _Compass;
    public Sensor _accelerometer;

    /**
     * Last value of the sound model, shown as Value and plotted against the course; its scale
     * depends on the sound type, from a small fraction in by-value mode up to 100.
     */
    public double _normValue = 0;
    public Handler _handler;
    public DrawSmartTipCource _draw;

    /**
     * The Data objects hold live per-axis min/max during calibration and, once it stops, the
     * results of doCalibration; the calibrators collect raw samples and are dropped after use.
     */
    public SmartTipCalibrationData _calibrationMag1;
    public SmartTipCalibrationData _calibrationMag2;
    public SmartTipCalibration _calibratorMag1;
    public SmartTipCalibration _calibratorMag2;

    public ProgressDialog _progressDialog;

    /**
     * Raised when the polling loop starts a reconnect and cleared by _connectedHandler on success
     * or error, so only one reconnect is started at a time.
     */
    public boolean _isInReconnect = false;

    /**
     * _hasCurrentMinMax stays false until a range is known; while detection is on, samples fill
     * the histogram and _collectedForBackgroundCount counts them.
     */
    public boolean _hasCurrentMinMax = false;
    public boolean _isInDetectBackgroundValueMode=false;
    public int _collectedForBackgroundCount =0;

    public enum WorkMode {
        FULL_AUTO,
        SEMI_AUTO,
        MANUAL
    }

    public WorkMode _isManualMode=WorkMode.SEMI_AUTO;

    /**
     * Raised on the polling thread when the tracked range changes and consumed by updateValues on
     * the main thread, which applies it only while _isAutoUpdateRange is on.
     */
    public boolean _isRangeUpdated = false;
    public boolean _isAutoUpdateRange = true;
    /**
     * Time of the last calibration warning, used to show it at most every 5 s.
     */
    public long _lastCalibrationToastTime = 0;
    /**
     * State of measureTime: previous timestamp (-1 before the first), running mean interval and
     * interval count.
     */
    public long _prevti=-1;
    public long _sumDT = 0;
    public long _sumDTCount = 0;
    /**
     * Clone of the last processed measurement, read by updateValues; while null the display shows
     * dashes.
     */
    public MeasureMessage _m;

    /**
     * Receives the file picked in FileDialog2; on success it queues that single file for upload
     * and pauses measurement polling, and the upload itself starts in onResume, which Android
     * calls after this. The request code is not checked, and every result is passed on to the base
     * class.
     */
    @Override
    public synchronized void onActivityResult(final int requestCode,
                                              int resultCode, final Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            _isInFirmwareUploading = true;

            String filePath = data.getStringExtra("RESULT_PATH");
            _firmwareFiles = new ArrayList();
            _firmwareFiles.add(new File(filePath));

            _firmwareFileIndex = 0;
            _startLoadFirmware = true;


        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("SelectFile", "file not selected");
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Opens the file dialog at the app folder in single-file mode, listing only .bin files and not
     * allowing a directory; the choice returns through onActivityResult.
     */
    public void startLoadFirmware() {
        File file = FileFunctions.getAppFolder();

        Intent intent = new Intent(getBaseContext(), FileDialog2.class);
        intent.putExtra("START_PATH", file.getAbsolutePath());

        intent.putExtra("CAN_SELECT_DIR", false);
        intent.putExtra("FORMAT_FILTER", new String[]{"bin"});
        intent.putExtra("SELECTION_MODE", 1);

        startActivityForResult(intent, 10);
    }

    /**
     * Replaces the shared device, disconnecting the previous one first; passing null disconnects
     * and leaves no device, which also ends the polling loop of an open screen.
     */
    public static void setSmartTip(JTip smartTip) {
        if (_jtip != null) {
            _jtip.disconnect();
            _jtip = null;
        }
        _jtip = smartTip;
    }

    /**
     * Static, so one device is shared by all activity instances; it must be set before onCreate
     * for the controls to reflect the device and for the polling and version threads to do
     * anything.
     */
    public static JTip _jtip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the base class overload that also takes the layout.
        super.onCreate(savedInstanceState, R.layout.activity_jtip);

        {
            // Shows the system stream volume as 0..100 on the slider, with the maximum floored at
            // 10; with min 0, max 15 and current 6 the progress is 40.
            SeekBar seekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);

            AudioManager audioManager = (AudioManager) (getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
            int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

            if (streamMaxVolume < 10)
                streamMaxVolume = 10;
            int streamMinVolume=0;
            // getStreamMinVolume exists only from API 28, so older devices assume a minimum of 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                streamMinVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_SYSTEM);
            }

            int vv=  audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

            int volume = ((int) (100.0 * (vv-streamMinVolume) / (streamMaxVolume-streamMinVolume)));

            seekBarVolume.setProgress(volume);

            seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Maps progress back to a stream step and sets the music stream, the same stream
                // the tone AudioTrack plays on; with min 0, max 15 and progress 40, step 0.4 * 15
                // = 6 is applied.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    AudioManager audioManager = (AudioManager) (getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
                    int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                    if (streamMaxVolume < 10)
                        streamMaxVolume = 10;

                    int streamMinVolume=0;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        streamMinVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_SYSTEM);
                    }

                    int volume = (int) (progress / 100.0 * (streamMaxVolume-streamMinVolume));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMinVolume+volume, 0);
                }
            });
        }

        {
            // Toggles calibration. Starting creates fresh data holders and calibrators and hides
            // the range controls while the polling loop switches to raw measures; stopping turns
            // the collected samples into results and asks whether to store them in the device.
            Button buttonCalibrate = (Button) findViewById(R.id.buttonCalibrate);
            buttonCalibrate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Button b = (Button) findViewById(R.id.buttonCalibrate);
                    if (!_isInCalibration) {
                        b.setText(__("Stop Calibration"));
                        _calibrationMag1 = new SmartTipCalibrationData();
                        _calibrationMag2 = new SmartTipCalibrationData();
                        _calibratorMag1 = new SmartTipCalibration();
                        _calibratorMag2 = new SmartTipCalibration();
                        _calibratorMag1.startCalibration();
                        _calibratorMag2.startCalibration();
                        _isInCalibration = true;

                        View viewRange = findViewById(R.id.layoutRangeControls);
                        viewRange.setVisibility(View.GONE);

                    } else {
                        b.setText(__("Calibration"));
                        _isInCalibration = false;

                        if (_jtip == null)
                            return;
                        if (_calibrationMag1 == null ||
                                _calibrationMag2 == null)
                            return;

                        if (_calibratorMag1 != null) {
                            // doCalibration's result replaces the live min/max holder, and the
                            // calibrator is dropped so later samples no longer reach it.
                            _calibrationMag1 = _calibratorMag1.doCalibration();
                            _calibratorMag1 = null;
                        }
                        if (_calibratorMag2 != null) {
                            _calibrationMag2 = _calibratorMag2.doCalibration();
                            _calibratorMag2 = null;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(JTipActivity.this);
                        builder.setTitle(__("Calibration is over"));
                        builder.setMessage(__("Do you want to save the calibration?"));
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (_jtip == null)
                                    return;
                                if (_calibrationMag1 == null)
                                    return;

                                // The device call takes arrays of calibrations, so each sensor
                                // gets a one-element array.
                                SmartTipCalibrationData calibration1[] = new SmartTipCalibrationData[1];
                                calibration1[0] = _calibrationMag1;

                                SmartTipCalibrationData calibration2[] = new SmartTipCalibrationData[1];
                                calibration2[0] = _calibrationMag2;
                                _jtip.setCalibrations(calibration1, calibration2);
                            }
                        });
                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);

                        builder.show();

                        View viewRange = findViewById(R.id.layoutRangeControls);
                        viewRange.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        {
            // Takes the current phone course as zero for the displayed course and clears the
            // course plot.
            Button buttonCourse = (Button) findViewById(R.id.buttonCourse);
            buttonCourse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    _azimuth0 = _azimuth;
                    if (_draw != null) {
                        _draw.clearValues();
                    }
                }
            });
        }


        {
            Spinner spinner = (Spinner) findViewById(R.id.spinnerSource);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    // Positions map to MAG1, MAG2, sum and difference, and an unknown position
                    // keeps MAG1; this order differs from the options-menu source dialog, which
                    // lists the sum first.
                    JTip.MagneticSource source = JTip.MagneticSource.MAG1;

                    switch (position) {
                        case 0:
                            source = JTip.MagneticSource.MAG1;
                            break;
                        case 1:
                            source = JTip.MagneticSource.MAG2;
                            break;
                        case 2:
                            source = JTip.MagneticSource.MAG2_PLUS_MAG1;
                            break;
                        case 3:
                            source = JTip.MagneticSource.MAG2_MINUS_MAG1;
                            break;
                    }

                    if (_jtip != null) {
                        _jtip.setSource(source);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });

            // Preselects the item matching the device's current source; the count check keeps
            // setSelection within the adapter's items.
            int selection = 0;
            if (_jtip != null) {
                JTip.MagneticSource source = (_jtip != null) ? _jtip.getSource() : JTip.MagneticSource.MAG1;
                switch (source) {
                    case MAG1:
                        selection = 0;
                        break;
                    case MAG2:
                        selection = 1;
                        break;
                    case MAG2_PLUS_MAG1:
                        selection = 2;
                        break;
                    case MAG2_MINUS_MAG1:
                        selection = 3;
                        break;
                }

                if (selection < spinner.getCount()) {
                    spinner.setSelection(selection);
                }
            }
        }

        {
            Spinner spinner = (Spinner) findViewById(R.id.spinnerSoundType);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position,
                                           long id) {

                    // Position 0 is by value, 1 by change and any other by difference; the
                    // preselection below uses the same order.
                    if (_jtip != null) {
                        _jtip.setSoundType((position == 0) ? JTip.SoundType.SOUND_BY_VALUE :
                                (position == 1) ? JTip.SoundType.SOUND_BY_CHANGE :
                                        JTip.SoundType.SOUND_BY_DIFFERENCE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });

            int selection = 0;
            if (_jtip != null) {
                JTip.SoundType soundType = (_jtip != null) ? _jtip.getSoundType() : JTip.SoundType.SOUND_BY_VALUE;
                selection = (soundType == JTip.SoundType.SOUND_BY_VALUE) ? 0 : (soundType == JTip.SoundType.SOUND_BY_CHANGE) ? 1 : 2;

                if (selection < spinner.getCount()) {
                    spinner.setSelection(selection);
                }
            }
        }

        {
            // Tapping the signal plot offers clearing the range, which restarts background
            // detection, or adopting the tracked min and max.
            DrawJTipSignal draw = (DrawJTipSignal) findViewById(R.id.drawJTipSignal);
            draw.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(JTipActivity.this);

                    builder.setTitle(__("Auto Set Range"));
                    builder.setMessage(__("Do you want to "));
                    builder.setIcon(android.R.drawable.ic_dialog_info);

                    builder.setPositiveButton(__("Clear Range"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearRange();
                        }
                    });

                    builder.setNeutralButton(__("Set Min/Max"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setRange();
                        }
                    });

                    builder.setNegativeButton(__("Close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();

                }
            });
        }

        {
            Button btnClearRange = findViewById(R.id.buttonClearRange);
            btnClearRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearRange();
                }
            });
        }

        {
            Button btnSetRange = findViewById(R.id.buttonSetRange);
            btnSetRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRange();
                }
            });
        }

        {
            // Toggles whether tracked range changes are copied into the working range by
            // updateValues.
            Button btnSetAutoMode = findViewById(R.id.buttonAutoRange);
            btnSetAutoMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _isAutoUpdateRange = !_isAutoUpdateRange;
                    updateRangeButtonTitle();
                }
            });

            btnSetAutoMode.setText(_isAutoUpdateRange ? R.string.button_auto_range : R.string.button_hold_range);

            updateRangeButtonTitle();
        }

        {
            _draw = (DrawSmartTipCource) findViewById(R.id.jtipCourse);
            if (_draw != null) {
                _draw.setBackgroundColor(Color.WHITE);
            }
        }
        {
            // The value sent to the device is position + 1, so the first item means sensitivity 1;
            // the spinner is reset to that item at creation.
            Spinner spinner = (Spinner) findViewById(R.id.spinnerSensivity);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position,
                                           long id) {
                    short sensivity = (short) (position + 1);
                    if (_jtip != null) {
                        _jtip.setSensivity(sensivity);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });


            int selection = 0;
            spinner.setSelection(selection);
        }

        // Loads gain, working range and no-tone threshold from the device so the controls below
        // start from them; in full-auto mode fixed presets replace the range and are written back.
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
                _jtip.setValues(_gain, _0Mag, _minMag, _maxMag,_noToneLessThan);
            }
        }

        {
            // Progress is gain * 100 and setGain maps it back, so a stored gain of 0.1 shows as 10
            // and moving the slider to 10 gives 0.10009.
            SeekBar seekBarGainValue = (SeekBar) findViewById(R.id.seekBarGainValue);

            seekBarGainValue.setProgress((int) (_gain * 100.0));

            seekBarGainValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
        }

        {
            // The edits show the working range truncated to integers; each is parsed whenever its
            // focus changes in either direction, and unparseable text leaves the value as it was
            // before the summary is refreshed.
            EditText edit0 = (EditText) findViewById(R.id.edit0Value);
            EditText editMin = (EditText) findViewById(R.id.editMinValue);
            EditText editMax = (EditText) findViewById(R.id.editMaxValue);
            edit0.setText("" + ((int) _0Mag));
            editMin.setText("" + ((int) _minMag));
            editMax.setText("" + ((int) _maxMag));

            edit0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText edit0 = (EditText) findViewById(R.id.edit0Value);
                    try {
                        String s = edit0.getText().toString().trim();
                        double tempo = Double.parseDouble(s);
                        _0Mag = tempo;
                    } catch (Exception ex) {
                    }
                    updateGainInfo();
                }
            });

            editMin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editMin = (EditText) findViewById(R.id.editMinValue);
                    try {
                        String s = editMin.getText().toString().trim();
                        double tempo = Double.parseDouble(s);
                        _minMag = tempo;
                    } catch (Exception ex) {
                    }
                    updateGainInfo();
                }
            });
            editMax.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editMax = (EditText) findViewById(R.id.editMaxValue);
                    try {
                        String s = editMax.getText().toString().trim();
                        double tempo = Double.parseDouble(s);
                        _maxMag = tempo;
                    } catch (Exception ex) {
                    }
                    updateGainInfo();
                }
            });
            updateGainInfo();
        }

        {
            // The threshold runs 0..3 over the slider's 0..100, so progress 20 gives 0.6; in
            // by-value mode any |normValue| below it is silent.
            SeekBar seekBarNoToneLess = (SeekBar) findViewById(R.id.seekBarNoToneLess);

            seekBarNoToneLess.setProgress((int) (100 * _noToneLessThan / 3));

            seekBarNoToneLess.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    _noToneLessThan = 3 * progress / 100.0;
                    updateNoToneLessText();
                    updateGainInfo();
                }
            });

            updateNoToneLessText();
        }

        // Also sets _isAutoUpdateRange from the mode, which replaces the initial value of that
        // flag.
        updateManualControls();

        // _handler carries firmware results to the main thread; _handlerTimer carries display and
        // version updates, and while it is non-null the polling loop keeps running.
        _handler = new Handler();
        _handlerTimer = new Handler();

        // Runs while a device and _handlerTimer exist. With no data it starts one reconnect and
        // waits for _connectedHandler to clear the flag; during a reconnect or a firmware upload
        // it only sleeps 300 ms. Otherwise it reads a raw measure in calibration or a normalised
        // one, processes a copy, updates the tone and the timing, and sleeps 10 ms, or 150 ms when
        // no measure was available.
        if (_t1 == null) {
            _t1 = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {

                            while (true && _jtip != null && _handlerTimer != null) {
                                if (!_isInReconnect) {
                                    if (_jtip.isNoData()) {
                                        if (_jtip != null) {
                                            _isInReconnect = true;
                                            _jtip.reconnect(JTipActivity.this);
                                        }
                                        // Loops back without sleeping; _isInReconnect is now set,
                                        // so the next pass takes the 300 ms sleep.
                                        continue;
                                    }
                                    if (!_isInFirmwareUploading) {

                                        MeasureMessage m =
                                                _isInCalibration ?
                                                        _jtip.getMeasure() : _jtip.getNormilizedMeasure();
                                        if (m != null) {
                                            processMeasurement(m.clone());

                                            // _frequency here is the sound value from the compute
                                            // methods, up to 130, not Hz; soundT2 turns it into a
                                            // pitch.
                                            soundT2(_frequency, _volume);

                                            measureTime();

                                            try {
                                                Thread.sleep(10);
                                            } catch (InterruptedException e) {
                                            }
                                        } else {
                                            try {
                                                Thread.sleep(150);
                                            } catch (InterruptedException e) {
                                            }
                                        }
                                        continue;
                                    }
                                }

                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    });
            _t1.start();
        }

        // updateValues touches views, so the timer thread only posts it to the main thread; the
        // direct call below fills the display at once.
        if (_t2 == null) {
            TimerTask task = new TimerTask() {
                public void run() {
                    if (_handlerTimer != null)
                        _handlerTimer.post(new Runnable() {
                            public void run() {
                                updateValues();
                            }
                        });
                }
            };

            _t2 = new Timer();

            _t2.schedule(task, 0, 300);

            updateValues();
        }
        // Tries up to ten times for a positive version; the high byte is the hardware version and
        // the low byte the software version, so 515 shows HW 2 and SW 3, and ten failed reads show
        // 0 and 0.
        _tVersion = new Thread(new Runnable() {
            @Override
            public void run() {

                if (_jtip != null) {
                    int version = 0;
                    final int CHECK_COUNTS = 10;
                    for (int i = 0; i < CHECK_COUNTS; ++i) {
                        version = _jtip.getVersion();
                        if (version > 0)
                            break;
                    }
                    final int hwversion = version / 256;
                    final int swversion = version % 256;

                    final String versionText = String.format(__("HW version:%1$d     SW version:%2$d"), hwversion, swversion);

                    if (_handlerTimer != null)
                        _handlerTimer.post(new Runnable() {
                            public void run() {
                                TextView txtVersion = (TextView) findViewById(R.id.textViewVersion);
                                txtVersion.setText(versionText);
                            }
                        });
                }
            }
        });
        _tVersion.start();

        // Runs connection callbacks on the main thread: 1 is success, -1 an error with its text in
        // obj, 2 a status text for an open progress dialog. Success and error both clear
        // _isInReconnect so the polling loop may try again.
        _connectedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    if (_progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    _progressDialog = null;

                    _isInReconnect = false;

                    if (_jtip != null) {

                        String deviceName = _jtip.getName();

                        Toast.makeText(JTipActivity.this, String.format(__("Successfully connected to %s"), deviceName), Toast.LENGTH_LONG).show();
                    }

                } else if (msg.what == -1) { // خطا در اتصال

                    if (_progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    _progressDialog = null;

                    Toast.makeText(JTipActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();

                    _isInReconnect = false;

                } else if (msg.what == 2) {
                    if (_progressDialog != null) {
                        _progressDialog.setMessage((String) msg.obj);
                    }

                }
            }
        };
    }

    /**
     * Shows whether the range follows the measurements or is held.
     */
    public void updateRangeButtonTitle() {
        Button btnSetAutoMode = findViewById(R.id.buttonAutoRange);
        btnSetAutoMode.setText(_isAutoUpdateRange ? R.string.button_auto_range : R.string.button_hold_range);
    }

    /**
     * Restarts background detection: the histogram becomes 1000 empty bins and the tracked range
     * is forgotten, so processMeasurement fills bins until a range emerges; auto update is forced
     * on so that range is then applied by updateValues.
     */
    public void clearRange() {
        _hasCurrentMinMax = false;
        _isAutoUpdateRange = true;
        _isInDetectBackgroundValueMode = true;
        _collectedForBackgroundCount = 0;
        _backgroundValues = new int[1000];
        for (int i = 0; i < _backgroundValues.length; ++i) {
            _backgroundValues[i] = 0;
        }

        DrawJTipSignal draw = (DrawJTipSignal) findViewById(R.id.drawJTipSignal);
        draw.resetMag();

        updateGainInfo();
    }

    /**
     * Saves the current gain, range and threshold to the device before setSmartTip(null)
     * disconnects it; nulling the handlers ends the polling loop and stops later timer and version
     * posts, and upload mode is left before any progress dialog is hidden.
     */
    @Override
    public void closeActivity() {
        if (_jtip != null) {
            _jtip.setValues(_gain, _0Mag, _minMag, _maxMag, _noToneLessThan);
        }
        setSmartTip(null);
        if (_SensorManager != null) {
            _SensorManager.unregisterListener(this, _Compass);
            _SensorManager.unregisterListener(this, _accelerometer);
            _Compass = null;
            _accelerometer = null;
            _SensorManager = null;
        }
        _handler = null;
        _handlerTimer = null;
        _isInFirmwareUploading = false;
        hideProgressDialog();
    }

    /**
     * Adopts the tracked range as the working range and updates the edits, the device through
     * JTip.getInstance() and the plot's magnitude history. Called from the user's buttons and by
     * updateValues whenever auto update is on and the polling thread flagged a change.
     */
    public void setRange() {
        EditText editMin = (EditText) findViewById(R.id.editMinValue);
        EditText editMax = (EditText) findViewById(R.id.editMaxValue);
        editMin.setText(("" + ((int) _currentMinMag)));
        editMax.setText(("" + ((int) _currentMaxMag)));
        _0Mag = _current0Mag;
        _minMag = _currentMinMag;
        _maxMag = _currentMaxMag;
        JTip.getInstance().setValues(_gain, _0Mag, _minMag, _maxMag,_noToneLessThan);
        DrawJTipSignal draw = findViewById(R.id.drawJTipSignal);
        draw.resetMag();
        updateGainInfo();
    }

    /**
     * Maps progress 0..100 to gain 0.0001..1.0: progress 0 gives 0.01 / 100, progress 50 gives
     * (0.01 + 49.995) / 100 = 0.50005, progress 100 gives 1.0.
     */
    public void setGain(int value) {
        _gain = (0.01 + value * 99.99 / 100.0) / 100.0;

        updateGainInfo();
    }

    /**
     * Shows the working range and zero band or, during background detection, the first and last
     * histogram bins with more than five hits. Those bins are searched only when at least two bins
     * exceed three hits, so early on the text shows -1/-1; bins 97 and 98 with 8 hits each show
     * 97/98.
     */
    public void updateGainInfo() {
        String text = String.format(__("Mag: 0 = %1$.0f(%2$.0f-%3$.0f) \tmin = %4$.0f \t max = %5$.0f"), _0Mag, _current0MagMin, _current0MagMax, _minMag, _maxMag);

        if (_isInDetectBackgroundValueMode) {
            int c = 0;
            for (int i = 0; i < _backgroundValues.length; ++i) {
                if (_backgroundValues[i] > 3)
                    c++;
            }
            int minI = -1, maxI = -1, maxCount = -1;
            if (c >= 2) {
                for (int i = 0; i < _backgroundValues.length; ++i) {
                    if (_backgroundValues[i] > maxCount) {
                        maxCount = _backgroundValues[i];
                    }
                    if (_backgroundValues[i] > 5 &&
                            minI == -1) {
                        minI = i;
                    }
                    if (_backgroundValues[i] > 5) {
                        maxI = i;
                    }
                }
            }

            text = __("Widen Scan!") + "\t" + String.format("%1$d/%2$d", minI, maxI);
        }
        TextView txt = (TextView) findViewById(R.id.textGainAndRange);
        txt.setText(text);
    }

    /**
     * Sound value from the compute methods, between 0 and 130, turned into Hz by soundT2.
     */
    public double _frequency;

    /**
     * In by-value mode, any |normValue| below this is silent; set from its slider in 0..3.
     */
    public double _noToneLessThan = 0;

    // maps the 0..100 sound value to a tone pitch inside one of several frequency bands
    public void soundT2(double azimuth, int volume) {
        // The azimuth parameter carries the sound value. From 20 upward each decade has its own
        // band, and value is the offset into the decade, still divided by 100, so below 90 it
        // spans at most a tenth of its band: 75 gives 2700 + 500 * 0.05 = 2725 Hz, and 110 gives
        // 5500 + 500 * 0.2 = 5600 Hz.
        double max = 6000;
        double min = 200;
        double value = azimuth;
        if (azimuth >= 90) {
            max = 6000;
            min = 5500;
            value = azimuth - 90.0;
        } else if (azimuth >= 80) {
            max = 3700;
            min = 3200;
            value = azimuth - 80.0;
        } else if (azimuth >= 70) {
            max = 3200;
            min = 2700;
            value = azimuth - 70.0;
        } else if (azimuth >= 60) {
            max = 2700;
            min = 2200;
            value = azimuth - 60.0;
        } else if (azimuth >= 50) {
            max = 2200;
            min = 1700;
            value = azimuth - 50.0;
        } else if (azimuth >= 40) {
            max = 1700;
            min = 1200;
            value = azimuth - 40.0;
        } else if (azimuth >= 30) {
            max = 1200;
            min = 700;
            value = azimuth - 30.0;
        } else if (azimuth >= 20) {
            max = 700;
            min = 500;
            value = azimuth - 20.0;
        } else if (azimuth >= 10) {
            max = 300;
            min = 500;
            value = azimuth - 10.0;
        } else if (azimuth >= 5) {
            max = 300;
            min = 200;
            value = azimuth;
        } else {
            max = 100;
            min = 10;
            value = azimuth;
        }
        // Written under the locks because genTone and playSound read these fields on the tone
        // thread.
        synchronized (_freqOfToneMutex) {
            _freqOfTone = min + (max - min) * (value / 100.0);
        }

        synchronized (_volumeOfToneMutex) {
            // Volume 0..100 becomes 0..1, e.g. 75 gives 0.75.
            _volumeOfTone = volume / 100.0f;
        }
    }

    /**
     * Starts a tone thread that generates and plays clips until onPause clears _shouldPlayTone,
     * then stops and releases the AudioTrack; each onResume starts a new thread.
     */
    public void onResume2() {
        super.onResume();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (_shouldPlayTone) {
                    genTone();
                    playSound();
                }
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
        });
        t.start();
    }

    /**
     * Registers the phone sensors at UI rate, starts a firmware upload queued by onActivityResult,
     * and restarts tone playback.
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
                    // The upload runs on its own thread, and progress returns through loadMessage,
                    // loadProgress and loadFinish.
                    uploadNextFirmwareFile();
                }
            }).start();
        }

        _isInSound = true;
        _shouldPlayTone = true;
        onResume2();
    }

    /**
     * Stops sensor updates and ends the tone loop; with _handler nulled, a firmware result
     * arriving while paused is not shown by loadFinish.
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

        _shouldPlayTone = false;
        if (_handler != null) {
            _handler = null;
        }
        super.onPause();
    }

    /**
     * Latest accelerometer and magnetic readings; both must exist before a course can be computed.
     */
    public float[] mGravity;
    public float[] mGeomagnetic;

    /**
     * getOrientation gives azimuth in radians in -π..π, so _azimuth lies in -180..180 degrees; the
     * first successful fix also becomes the reference course. When getRotationMatrix returns false
     * the previous course stays.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;
        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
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

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu, R.menu.jtip);
        return true;
    }

    /**
     * Reflects mode, axis mode and source in menu titles and icons; XYZ1 and XYZ2 share the XYZ2
     * title and icon, and only Z changes them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        switch (_isManualMode) {
            case FULL_AUTO:
                menu.findItem(R.id.action_auto_manual).setTitle(R.string.button_full_auto);
                menu.findItem(R.id.action_auto_manual).setIcon(R.drawable.ic_auto_smarttip);
                break;
            case SEMI_AUTO:
                menu.findItem(R.id.action_auto_manual).setTitle(R.string.button_semi_auto);
                menu.findItem(R.id.action_auto_manual).setIcon(R.drawable.ic_auto_smarttip);
                break;
            case MANUAL:
                menu.findItem(R.id.action_auto_manual).setTitle(R.string.button_manual);
                menu.findItem(R.id.action_auto_manual).setIcon(R.drawable.ic_manual_smarttip);
                break;
        }
        int t = R.string.button_xyz2_direction;
        int icon = R.drawable.xyz2_direction;
        if (_jtip != null) {
            if (_jtip.getAxisMode() == JTip.AxisMode.Z) {
                t = R.string.button_z_direction;
                icon = R.drawable.z_direction;
            }
        }
        menu.findItem(R.id.action_z_direction).setTitle(t);
        menu.findItem(R.id.action_z_direction).setIcon(icon);

        int magIcon = R.drawable.sd_s1_plus_s2;
        if (_jtip != null) {
            switch (_jtip.getSource()) {
                case MAG1:
                    magIcon = R.drawable.sd_s1;
                    break;
                case MAG2:
                    magIcon = R.drawable.sd_s2;
                    break;
                case MAG2_PLUS_MAG1:
                    magIcon = R.drawable.sd_s1_plus_s2;
                    break;
                case MAG2_MINUS_MAG1:
                    magIcon = R.drawable.sd_s1_minus_s2;
                    break;
            }
        }
        menu.findItem(R.id.action_sensor_source).setIcon(magIcon);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_update_firmware) {
            startLoadFirmware();
            return true;
        } else if (itemId == R.id.action_auto_manual) {
            // Items are manual, semi-auto and full-auto; full-auto also loads the preset range for
            // the current axis mode.
            AlertDialog.Builder builderList = new AlertDialog.Builder(JTipActivity.this);
            builderList.setTitle(R.string.string_set_mode_jtip);
            CharSequence[] items = {
                    getString(R.string.button_manual),
                    getString(R.string.button_semi_auto),
                    getString(R.string.button_full_auto)};

            builderList.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            _isManualMode = WorkMode.MANUAL;
                            _isAutoUpdateRange = false;
                            break;
                        case 1:
                            _isManualMode = WorkMode.SEMI_AUTO;
                            _isAutoUpdateRange = true;
                            break;
                        case 2:
                            _isManualMode = WorkMode.FULL_AUTO;
                            _isAutoUpdateRange = false;

                            setMinMaxForAutoMode();
                            break;
                    }

                    updateManualControls();
                }
            });
            AlertDialog alert = builderList.create();
            alert.show();
            return true;
        } else if (itemId == R.id.action_z_direction) {
            // Cycles XYZ1 to Z to XYZ2 and back to XYZ1, loads the preset range for the new axis
            // and rebuilds the menu; this branch does not return true, so the item also reaches
            // the base class.
            if (_jtip != null) {
                JTip.AxisMode axisMode = _jtip.getAxisMode();
                JTip.AxisMode newMode = JTip.AxisMode.XYZ1;
                switch (axisMode) {
                    case Z:
                        newMode = JTip.AxisMode.XYZ2;
                        break;
                    case XYZ1:
                        newMode = JTip.AxisMode.Z;
                        break;
                    case XYZ2:
                        newMode = JTip.AxisMode.XYZ1;
                        break;
                }
                _jtip.setAxisMode(newMode);
                setMinMaxForAutoMode();
                invalidateOptionsMenu();
            }
        } else if (itemId == R.id.action_sensor_source) {
            // Items are sum, S1, S2 and difference; choosing one also restarts background
            // detection through clearRange.
            AlertDialog.Builder builderMagSource = new AlertDialog.Builder(JTipActivity.this);
            builderMagSource.setTitle(R.string.string_set_sensor_source_jtip);
            CharSequence[] magneticSources = {
                    getString(R.string.source_s1_plus_s2),
                    getString(R.string.source_sensor_s1),
                    getString(R.string.source_sensor_s2),
                    getString(R.string.source_s1_minus_s2)};

            builderMagSource.setItems(magneticSources, new DialogInterface.OnClickListener() {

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
                        clearRange();
                    }
                }
            });

            AlertDialog dialogMagSource = builderMagSource.create();
            dialogMagSource.show();

            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Loads a fixed working range: for the Z axis zero 50 within 0..100 with zero band 48..52,
     * otherwise zero 97 within 96..103 with band 96..98; nothing changes without a device.
     */
    public void setMinMaxForAutoMode() {
        if (_jtip != null) {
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
    }

    /**
     * Range edits and the set button appear only in manual mode, clear-range in manual and
     * semi-auto, and the auto/hold toggle only in semi-auto; auto update is on exactly in
     * semi-auto.
     */
    public void updateManualControls() {
        View view = findViewById(R.id.layoutManualControls);
        view.setVisibility(_isManualMode == WorkMode.MANUAL ? View.VISIBLE : View.GONE);

        findViewById(R.id.buttonClearRange).setVisibility(_isManualMode != WorkMode.FULL_AUTO ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonSetRange).setVisibility(_isManualMode == WorkMode.MANUAL ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonAutoRange).setVisibility(_isManualMode == WorkMode.SEMI_AUTO ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutRange).setVisibility(_isManualMode == WorkMode.MANUAL ? View.VISIBLE : View.GONE);

        _isAutoUpdateRange = (_isManualMode == WorkMode.SEMI_AUTO);
    }




    /**
     * Shows the no-tone threshold with two decimals after its label.
     */
    public void updateNoToneLessText() {
        TextView txt = (TextView) findViewById(R.id.textNoTone);
        String s = getString(R.string.string_no_tone_less_than) + " " +
                String.format("%.2f", _noToneLessThan);
        txt.setText(s);
    }

    public int _prevFreq=0;
    public int _prevVolume=0;
    /**
     * Volume 0..100 from the compute methods, passed with _frequency to soundT2.
     */
    public int _volume=0;


    public boolean _isInSound=false;

    /**
     * Without a known range plays a loud value of 10; inside the zero band a soft value of 5.
     * Otherwise the distance from zero is divided by twice the gap on that side, at least 2: with
     * zero 100, max 104 and magnitude 106, normValue is 6/8 = 0.75, giving 75 at gain up to 0.1,
     * or 200 * 0.5625 = 112 clamped to 100 above it. Below zero normValue is negative, but volume
     * uses its size.
     */
    public void computeVolumeAndFrequencyByValue(double lastMag) {
        if (!_hasCurrentMinMax) {
            _volume = 100;
            _frequency = 10;

        } else if (lastMag >= _current0MagMin && lastMag <= _current0MagMax) {
            _normValue = 0;
            _volume = 50;
            _frequency = 5;
        } else {

            double minmaxGap = (lastMag < _0Mag) ? (_0Mag - _minMag) : (_maxMag - _0Mag);
            minmaxGap = (minmaxGap < 2) ? 2 : minmaxGap;
            int sign = (lastMag < _0Mag) ? -1 : (lastMag == _0Mag) ? 0 : 1;
            _normValue = (lastMag - _0Mag) / (minmaxGap * 2.0);
            if (Math.abs(_normValue) < _noToneLessThan) {
                _volume =0;
                _frequency =0;
            } else {
                int vol = (int) (100 * Math.abs(_normValue));
                if (_gain>0.1){
                    vol = (int) (200 * Math.abs(_normValue)*Math.abs(_normValue));
                }
                _volume = (vol >= 0) ? vol : 0;
                if (_volume > 100)
                    _volume = 100;

                _frequency = (vol < 0) ? 1 : vol;
                if (_frequency > 100)
                    _frequency = 100;
            }
        }
    }

    /**
     * Net change over the first three slots of sensor 1's window.
     */
    public double last1_3deltas(){
        return last3deltas(mags1_5,mags1_5index);
    }

    /**
     * The sum telescopes to mags[n-1] - mags[0] with n = min(mindex, 3), so fewer than two stored
     * values give 0; it runs under the array's lock, shared with the writer.
     */
    public double last3deltas(double[] mags, int mindex){
        double res = 0;
        synchronized (mags) {
            int n = mindex;
            if (n>=3)
                n=3;
            for(int i=1;i<n;++i){
                res += (mags[i]-mags[i-1]);
            }
        }
        return res;
    }

    /**
     * Net change across sensor 1's whole window.
     */
    public double last1_5deltas(){
        return last5deltas(mags1_5,mags1_5index);
    }
    /**
     * Net change across sensor 2's whole window.
     */
    public double last2_5deltas(){
        return last5deltas(mags2_5,mags2_5index);
    }
    /**
     * Telescopes to mags[mindex-1] - mags[0]; a window of 100, 101, 103 with index 3 gives 3, and
     * an index below 2 gives 0.
     */
    public double last5deltas(double[] mags, int mindex){
        double res = 0;
        synchronized (mags) {
            for(int i=1;i<mindex;++i){
                res += (mags[i]-mags[i-1]);
            }
        }
        return res;
    }
    /**
     * Windows of recent magnitudes per sensor with their fill indices; all reads and writes lock
     * on the array itself.
     */
    public double[] mags1_5 = new double[7];
    public int mags1_5index=0;
    public double[] mags2_5 = new double[7];
    public int mags2_5index=0;

    /**
     * Appends while the index is below length - 1, six slots for a seven-slot array; after that it
     * shifts every slot down one, dropping the oldest, writes into the slot at the index and
     * leaves the index at 6. Returns the index for the caller to store.
     */
    public int last5deltasNewValue(double[] mags,double value,int mindex){
        synchronized (mags){
            if (mindex < mags.length-1) {
                mags[mindex] = value;
                ++mindex;
            }else{
                for (int i=0;i<mags.length-1;++i) {
                    mags[i] = mags[i+1];
                }
                mags[mindex] = value;
            }
        }

        return mindex;
    }
    /**
     * Pushes both sensor magnitudes; processMeasurement calls it once per sample, before the
     * source is applied.
     */
    public void last5deltasNewValue(double mag1,double mag2){
        mags1_5index = last5deltasNewValue(mags1_5,mag1,mags1_5index);
        mags2_5index = last5deltasNewValue(mags2_5,mag2,mags2_5index);
    }

    /**
     * Above a magnitude of 170 the value is proportional: _lastMag times gain, times 100 over the
     * range width, e.g. 200 * 0.1 * 100 / 4 = 500 clamped to 100, silent while sensor 1 is under
     * the range minimum. Otherwise sensor 1's window decides: a net change beyond ±6 plays a fixed
     * cue, 110 rising or 120 falling at volume 70 when the last three values change the same way,
     * 130 at volume 90 when they oppose; smaller changes are silent.
     */
    public void computeVolumeAndFrequencyByChange(double mag1,double mag2){
        if (_lastMag>170) {
            _normValue = _lastMag * _gain;

            _normValue = _normValue * 100 / (_maxMag - _minMag);

            _frequency = _normValue + 1;
            if (_frequency < 0)
                _frequency = 1;
            if (_frequency > 100)
                _frequency = 100;

            _volume = ((int) (_normValue + 1)) >= 0 ? ((int) (_normValue + 1)) : 1;
            if (_volume > 100)
                _volume = 100;
            if (mag1 < _minMag)
                _volume = 0;
        }else{
            double dt1_5 = last1_5deltas();
            double dt1_3 = last1_3deltas();
            _normValue = dt1_5;

            if (dt1_5>6.0) {
                if (dt1_5/dt1_3>0) {
                    _frequency = 110;
                    _volume = 70;
                } else {
                    _frequency = 130;
                    _volume = 90;
                }
            }
            else if (dt1_5<-6.0){
                if (dt1_5/dt1_3>0) {
                    _frequency = 120;
                    _volume = 70;
                } else {
                    _frequency = 130;
                    _volume = 90;
                }
            }else{
                _frequency = 0;
                _volume = 0;
            }
        }
    }

    /**
     * Compares the net changes of both windows: the ratio |d2/d1|, 0 when sensor 1 barely moved,
     * times gain * 100, truncated and clamped to 0..100. Above 50 the value is 50 and volume 25 +
     * 2x clamps to 100; up to 50 volume is full and the value is 25 + 2(x - 50), at least 1, so 45
     * gives 15 and 38 or less gives 1. Silent while _lastMag is under the range minimum.
     */
    public void computeVolumeAndFrequencyByDifference(double mag1,double mag2){

        double _1Dt= last1_5deltas();
        double _2Dt= last2_5deltas();

        double _1Dt2 = Math.abs(_1Dt) > 0.00001 ? Math.abs(_2Dt / _1Dt):0;

        _normValue = (int)(_1Dt2*_gain*100);

        if (_normValue<0)
            _normValue = 1.0;
        if (_normValue>100)
            _normValue = 100;

        int gain2=(int)_normValue;
        if (gain2 > 50) {
            _frequency = 50;
            _volume = 25 + gain2 * 2;
        } else {
            _frequency = 25 + (gain2 - 50) * 2;
            _volume = 100;
        }

        if (_frequency < 0)
            _frequency = 1;

        if (_frequency > 100)
            _frequency = 100;

        _volume = (_volume >= 0) ? ((int) _volume) : 1;
        if (_volume > 100)
            _volume = 100;

        if (_lastMag<_minMag)
            _volume = 0;
    }

    /**
     * Regenerates the clip only if the frequency moved by 1 Hz or more, checked under the
     * frequency lock. The sine repeats every sampleRate / freq samples, so 400 Hz repeats every 20
     * samples and 1600 samples hold exactly 80 periods; in background detection the clip is a ramp
     * i / 8000 instead.
     */
    public void genTone() {
        synchronized (_freqOfToneMutex) {
            double dfreq = Math.abs(_freqOfTone - _prevFreqOfTone);
            if (dfreq < 1)
                return;
            _prevFreqOfTone = _freqOfTone;

            if (!_isInDetectBackgroundValueMode) {
                for (int i = 0; i < numSamples; ++i) {
                    sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / _freqOfTone));
                }
            } else {
                for (int i = 0; i < numSamples; ++i) {
                    sample[i] = (i % sampleRate) / (1.0 * sampleRate);
                }
            }
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        // With 1600 samples this fills all 3200 bytes of generatedSnd, matching the AudioTrack
        // buffer size; when the frequency is unchanged the early return keeps the previous bytes.
        for (double dVal : sample) {
            // scale to maximum amplitude
            short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

        }
    }

    /**
     * Outside background detection a silent volume skips playback. The track is static with a
     * buffer of exactly one clip; each call stops a playing clip, rewrites the buffer, rewinds it
     * with reloadStaticData and plays, then sleeps 210 ms, just over the 200 ms clip, so clips
     * follow one another.
     */
    public void playSound() {
        if (!_isInDetectBackgroundValueMode) {
            synchronized (_volumeOfToneMutex) {
                if (_volumeOfTone <= 0)
                    return;
            }
        }
        if (_audioTrack == null) {

            _audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                    AudioTrack.MODE_STATIC);
        }

        _audioTrack.setVolume(_volume);
        if (_isPlaying) {
            _audioTrack.stop();
            _isPlaying = false;
        }
        _audioTrack.write(generatedSnd, 0, generatedSnd.length);
        _audioTrack.reloadStaticData();

        _audioTrack.play();
        _isPlaying = true;

        try {
            Thread.sleep(210);
        } catch (InterruptedException e) {
        }
    }




    /**
     * Main-thread refresh. In calibration it lists live min/max per axis of both sensors and
     * stops. Otherwise it shows both magnitudes, the sound model and the relative course, feeds
     * the signal plot, applies a flagged range change when auto update is on, warns in full-auto
     * mode when sensor 1 looks uncalibrated, and plots normValue against the course.
     */
    public void updateValues() {
        TextView txt = (TextView) findViewById(R.id.textMagnetic);

        if (_isInCalibration) {
            String text = "---";
            if (_calibrationMag1 != null && _calibrationMag2 != null) {
                text = "Calibration\n" +
                        "min1x=" + _calibrationMag1._minx + "  max1x=" + _calibrationMag1._maxx + "\n" +
                        "min1y=" + _calibrationMag1._miny + "  max1y=" + _calibrationMag1._maxy + "\n" +
                        "min1z=" + _calibrationMag1._minz + "  max1z=" + _calibrationMag1._maxz + "\n\n" +
                        "min2x=" + _calibrationMag2._minx + "  max2x=" + _calibrationMag2._maxx + "\n" +
                        "min2y=" + _calibrationMag2._miny + "  max2y=" + _calibrationMag2._maxy + "\n" +
                        "min2z=" + _calibrationMag2._minz + "  max2z=" + _calibrationMag2._maxz + "\n";

            }
            txt.setText(text);
            return;
        }
        double mag1 = 0;
        double mag2 = 0;
        double deltaT1_5=0;
        double delta2_5=0;
        if (_m != null) {
            short m1, m2, m3;
            m1 = _m.mag1_x;
            m2 = _m.mag1_y;
            m3 = _m.mag1_z;
            mag1 = Math.sqrt(m1 * m1 + m2 * m2 + m3 * m3);

            m1 = _m.mag2_x;
            m2 = _m.mag2_y;
            m3 = _m.mag2_z;
            mag2 = Math.sqrt(m1 * m1 + m2 * m2 + m3 * m3);

            deltaT1_5 = last1_5deltas();
            delta2_5 = last2_5deltas();
        } else {
            txt.setText("--- ---");
            return;
        }

        double azimuth = _azimuth;
        // Relative course wrapped into 0..360: course 10 with reference 350 gives -340, then 20.
        final int az0 = (int) (_azimuth - _azimuth0);
        int calibratedAzimuth = az0;
        if (calibratedAzimuth < 0)
            calibratedAzimuth += 360;
        if (calibratedAzimuth > 360)
            calibratedAzimuth -= 360;
        txt.setText(String.format("Mag1=%1$.1f     Mag2=%2$.1f\nMag=%3$.1f      Value=%4$.2f  \nFreq=%5$.1f       Volume=%6$d", mag1, mag2, _lastMag, _normValue, _frequency, _volume));

        txt = (TextView) findViewById(R.id.textCourse);
        txt.setText(String.format("Course=%1$.0f (%2$d)", azimuth, calibratedAzimuth));

        DrawJTipSignal draw = (DrawJTipSignal) findViewById(R.id.drawJTipSignal);
        draw.setMags(_lastMag, _0Mag, _minMag, _maxMag);
        if (_isAutoUpdateRange) {
            if (_isRangeUpdated) {
                setRange();
                _isRangeUpdated = false;
            }
        }
        // The warning repeats at most every 5 s: in XYZ1 when sensor 1's magnitude is outside
        // 45..150, in Z when it is above 110.
        if (_isManualMode == WorkMode.FULL_AUTO && _jtip != null) {
            if (_jtip.getAxisMode() == JTip.AxisMode.XYZ1 &&
                    (Math.abs(mag1) < 45 || Math.abs(mag1) > 150) &&
                    System.currentTimeMillis() - _lastCalibrationToastTime > 5 * 1000) { // 5 seconds
                _lastCalibrationToastTime = System.currentTimeMillis();
                showToastLong(R.string.jtip_calibration_required);
            } else if (_jtip.getAxisMode() == JTip.AxisMode.Z &&
                    (Math.abs(mag1) < 0 || Math.abs(mag1) > 110) &&
                    System.currentTimeMillis() - _lastCalibrationToastTime > 5 * 1000) { // 5 seconds
                _lastCalibrationToastTime = System.currentTimeMillis();
                showToastLong(R.string.jtip_calibration_required);
            }
        }

        if (_draw != null) {
            _draw.setValue(calibratedAzimuth, _normValue);
            _draw.invalidate();
        }
    }

    /**
     * Keeps an integer running mean of the loop period: with a mean of 10 ms after one interval, a
     * 20 ms interval gives (10 * 1 + 20) / 2 = 15. After more than 20 intervals the mean is logged
     * and the count restarts, while the last timestamp is kept.
     */
    public void measureTime() {
        long t = System.currentTimeMillis();
        long prevTime = _prevti;
        if (prevTime > 0) {
            _prevti = t;
            ++_sumDTCount;

            _sumDT = (_sumDT * (_sumDTCount - 1) + (t - prevTime)) / _sumDTCount;

            if (_sumDTCount > 20) {
                SurveyDebug.writeJTipDebug("DT=" + _sumDT + "ms");
                _sumDT = 0;
                _sumDTCount = 0;
            }
        } else {
            _prevti = t;
        }
    }

    /**
     * Runs on the polling thread for each sample. In calibration it feeds both calibrators and
     * widens per-axis min/max, NaN counting as unset. Otherwise it computes each sensor's
     * magnitude, or |z| in Z axis mode, pushes both into the windows, picks _lastMag by source,
     * updates the background histogram or the tracked range, and computes sound by the device's
     * sound type.
     */
    public void processMeasurement(MeasureMessage m) {

        if (m == null) {
            _m = null;
            _volume = 0;
            _frequency =0;
            return;
        }

        _m = m.clone();

        if (_isInCalibration) {
            if (_calibratorMag1 != null) {
                _calibratorMag1.addValue(m.mag1_x, m.mag1_y, m.mag1_z);
            }
            if (_calibratorMag2 != null) {
                _calibratorMag2.addValue(m.mag2_x, m.mag2_y, m.mag2_z);
            }

            if (_calibrationMag1 != null) {
                if (Double.isNaN(_calibrationMag1._minx) || _m.mag1_x < _calibrationMag1._minx)
                    _calibrationMag1._minx = _m.mag1_x;
                if (Double.isNaN(_calibrationMag1._maxx) || _m.mag1_x > _calibrationMag1._maxx)
                    _calibrationMag1._maxx = _m.mag1_x;
                if (Double.isNaN(_calibrationMag1._miny) || _m.mag1_y < _calibrationMag1._miny)
                    _calibrationMag1._miny = _m.mag1_y;
                if (Double.isNaN(_calibrationMag1._maxy) || _m.mag1_y > _calibrationMag1._maxy)
                    _calibrationMag1._maxy = _m.mag1_y;
                if (Double.isNaN(_calibrationMag1._minz) || _m.mag1_z < _calibrationMag1._minz)
                    _calibrationMag1._minz = _m.mag1_z;
                if (Double.isNaN(_calibrationMag1._maxz) || _m.mag1_z > _calibrationMag1._maxz)
                    _calibrationMag1._maxz = _m.mag1_z;
            }
            if (_calibrationMag2 != null) {
                if (Double.isNaN(_calibrationMag2._minx) || _m.mag2_x < _calibrationMag2._minx)
                    _calibrationMag2._minx = _m.mag2_x;
                if (Double.isNaN(_calibrationMag2._maxx) || _m.mag2_x > _calibrationMag2._maxx)
                    _calibrationMag2._maxx = _m.mag2_x;
                if (Double.isNaN(_calibrationMag2._miny) || _m.mag2_y < _calibrationMag2._miny)
                    _calibrationMag2._miny = _m.mag2_y;
                if (Double.isNaN(_calibrationMag2._maxy) || _m.mag2_y > _calibrationMag2._maxy)
                    _calibrationMag2._maxy = _m.mag2_y;
                if (Double.isNaN(_calibrationMag2._minz) || _m.mag2_z < _calibrationMag2._minz)
                    _calibrationMag2._minz = _m.mag2_z;
                if (Double.isNaN(_calibrationMag2._maxz) || _m.mag2_z > _calibrationMag2._maxz)
                    _calibrationMag2._maxz = _m.mag2_z;
            }

            // Volume 30 with value 0, which soundT2 plays at 10 Hz.
            _volume = 30;
            _frequency = 0;
            return;
        }

        if (_jtip == null)
            return;
        short m1 = 0, m2 = 0, m3 = 0;
        m1 = m.mag1_x;
        m2 = m.mag1_y;
        m3 = m.mag1_z;
        // Euclidean magnitude of the raw components, e.g. (3, 4, 0) gives 5.
        double mag1 = Math.sqrt(m1 * m1 + m2 * m2 + m3 * m3);
        m1 = _m.mag2_x;
        m2 = _m.mag2_y;
        m3 = _m.mag2_z;
        double mag2 = Math.sqrt(m1 * m1 + m2 * m2 + m3 * m3);

        if (_jtip.getAxisMode() == JTip.AxisMode.Z) {
            mag1 = Math.abs(_m.mag1_z);
            mag2 = Math.abs(_m.mag2_z);
        }

        last5deltasNewValue(mag1,mag2);

        switch (_jtip.getSource()) {
            case MAG1:
                _lastMag = mag1;
                break;
            case MAG2:
                _lastMag = mag2;
                break;
            case MAG2_PLUS_MAG1:
                // The sum source uses the mean, so it stays on the scale of a single sensor.
                _lastMag = (mag1 + mag2) / 2.0;
                break;
            case MAG2_MINUS_MAG1:
                _lastMag = Math.abs(mag2 - mag1);
                break;
        }

        if (_isInDetectBackgroundValueMode) {
            // histogram of the background values; once two bins are well filled, derive the range from it
            _collectedForBackgroundCount++;

            final int tempTreshValue=25;
            int minTresh=2;

            // Each sample counts in the bin of its integer magnitude, so 97.8 falls in bin 97.
            ++_backgroundValues[(int)_lastMag];

            // After more than 25 samples, a range is derived once at least two bins each hold more
            // than 25 hits.
            if (_collectedForBackgroundCount > tempTreshValue) {
                int counts = 0;
                for (int i = 0; i < _backgroundValues.length; ++i) {
                    if (_backgroundValues[i] > tempTreshValue) {
                        counts++;
                        if (counts >= minTresh)
                            break;
                    }
                }
                if (counts >= minTresh) {
                    int maxIndex = -1, minIndex = -1, maxCount = -1, maxi = 0;

                    final int TRESH_VALUE = 15;

                    for (int i = 0; i < _backgroundValues.length; ++i) {
                        if (_backgroundValues[i] > maxCount) {
                            maxCount = _backgroundValues[i];
                            maxi = i;
                        }
                        if (_backgroundValues[i] > TRESH_VALUE &&
                                minIndex == -1) {
                            minIndex = i;
                        }
                        if (_backgroundValues[i] > TRESH_VALUE) {
                            maxIndex = i;
                        }
                    }
                    // A sharp peak of more than 40 hits sets zero at the peak with range ±1;
                    // otherwise zero is the midpoint of the first and last bins with over 15 hits,
                    // widened by 1 each way, so bins 97 with 30 hits and 98 with 28 give zero 97.5
                    // within 96..99.
                    if (maxCount > 40) {
                        _current0Mag = maxi;
                        _currentMinMag = maxi - 1;
                        _currentMaxMag = maxi + 1;

                        _current0MagMin = _currentMinMag;
                        _current0MagMax = _currentMaxMag;
                    } else {
                        _current0Mag = (maxIndex + minIndex) / 2.0;
                        _currentMinMag = minIndex - 1;
                        _currentMaxMag = maxIndex + 1;

                        _current0MagMin = _currentMinMag;
                        _current0MagMax = _currentMaxMag;
                    }
                    // Leaving detection here means later samples only widen this range.
                    _hasCurrentMinMax = true;
                    _isRangeUpdated = true;
                    _isInDetectBackgroundValueMode = false;
                }
            }
        } else {
            // Outside detection the tracked range only widens; the first sample after a reset
            // seeds zero, min and max.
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
                _current0Mag = _lastMag;
                _currentMaxMag = _lastMag;
                _currentMinMag = _lastMag;

                _hasCurrentMinMax = true;
                _isRangeUpdated = true;
            }
        }

        if (_jtip != null) {
            JTip.SoundType soundType = _jtip.getSoundType();
            if (soundType == JTip.SoundType.SOUND_BY_VALUE) {
                computeVolumeAndFrequencyByValue(_lastMag);
            } else if (soundType == JTip.SoundType.SOUND_BY_CHANGE) {
                computeVolumeAndFrequencyByChange(mag1,mag2);
            } else if (soundType == JTip.SoundType.SOUND_BY_DIFFERENCE){
                computeVolumeAndFrequencyByDifference(mag1,mag2);
            }
        }
    }

    public boolean _isCanceled=false;
    /**
     * Creates at most one cancelable horizontal progress dialog; its cancel button only records
     * _isCanceled.
     */
    public void showProgressDialog() {
        if (_progressDialog == null) {

            _isCanceled = false;
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setTitle(__("Please Wait!!"));

            String ss= __("Uploading firmware...");

            _progressDialog.setMessage(ss);
            _progressDialog.setCancelable(true);

            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Each connection callback forwards a coded message to _connectedHandler, which handles it on
     * the main thread; code 2 replaces the text of an open progress dialog.
     */
    @Override
    public void connectionPrompt(String deviceName) {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, 2, deviceName).sendToTarget();
        }
    }

    @Override
    public void connectedOK(BluetoothSocket socket) {
        if (_connectedHandler != null) {

            Message.obtain(_connectedHandler, +1).sendToTarget();
        }
    }

    @Override
    public void disconnected() {
        if (_connectedHandler != null) {

            Message.obtain(_connectedHandler, +3).sendToTarget(); // قطع اتصال
        }
    }

    @Override
    public void connectedError(IOException ex) {
        //an error occurred (network problem or anything)
        if (_connectedHandler != null) {
            // A null exception still gives a text, so the toast is never empty.
            Message.obtain(_connectedHandler, -1, ex != null ? ex.getLocalizedMessage() : "Error!").sendToTarget();
        }
    }

    @Override
    public void connectedOK(MySocketClient socketClient) {
        if (_connectedHandler != null) {

            Message.obtain(_connectedHandler, +1).sendToTarget();
        }
    }

    @Override
    public void connectedLoginError(MySocketClient socketClient, String errorMessage) {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, -1, errorMessage).sendToTarget(); // گزارشخطا در ورود
        }
    }

    public Handler _connectedHandler;

    /**
     * Upload text and percent go to the progress dialog only while it is open.
     */
    @Override
    public void loadMessage(String message) {
        if (_progressDialog != null)
            _progressDialog.setMessage(message);
    }

    @Override
    public void loadProgress(int percent) {
        if (_progressDialog != null)
            _progressDialog.setProgress(percent);

    }
    /**
     * Ends upload mode, so the polling loop reads measurements again, and reports success or
     * failure; the close button only dismisses the dialog.
     */
    public void showResultDialog(boolean result){
        _isInFirmwareUploading = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(JTipActivity.this);
        builder.setTitle("Firmware Update");
        builder.setMessage(__(result?"Firmware have successfully updated":"Firmware update error!"));
        builder.setIcon(result?android.R.drawable.ic_dialog_info:android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        builder.show();
    }

    /**
     * Final upload callback; the result is shown on the main thread through _handler, so nothing
     * appears if the activity was paused.
     */
    @Override
    public void loadFinish(final boolean resultOK) {
        if (_handler != null) {
            _handler.post(new Runnable() {
                public void run() {
                    _uploadFirmwareResult = resultOK;
                    hideProgressDialog();

                    showResultDialog(_uploadFirmwareResult);
                }
            });
        }
    }

    /**
     * Uploads the file at _firmwareFileIndex. If the device accepts the upload, the outcome
     * arrives later through loadFinish; a missing file, no device or a refused upload posts a
     * failure dialog at once, and with no file at the index the last stored result is shown.
     */
    public void uploadNextFirmwareFile() {
        boolean stopLoad=true;
        ArrayList files = _firmwareFiles;
        if (files != null && _firmwareFileIndex < files.size()) {
            final File f = (File) files.get(_firmwareFileIndex);
            if (f.exists()) {
                _firmwareFileSize = f.length();
                if (_jtip != null) {
                    stopLoad = !_jtip.uploadSmartTipFirmware(f, this);
                }
            }

            if (!stopLoad) {
                return;
            }

            _handler.post(new Runnable() {
                public void run() {
                    _uploadFirmwareResult = false;
                    hideProgressDialog();

                    showResultDialog(_uploadFirmwareResult);
                }
            });
        } else {
            _handler.post(new Runnable() {
                public void run() {
                    hideProgressDialog();

                    showResultDialog(_uploadFirmwareResult);
                }
            });
        }
    }

}
