/*
 * Runs the stop-and-go surveying screen. On each resume it marks the shared SurveySettings as
 * stop-and-go rather than RTK, fills the form from those settings, and wires buttons that start,
 * stop or switch a static or trajectory survey through SurveyModel. It also starts a one-second
 * timer that refreshes the survey info texts and the log history chart. SurveyModel reports back
 * through the SurveyStatusChangeListener callbacks, which lock the form while a survey runs and
 * unlock it after it stops. Every pause tears down the listeners and the timer, so onResume must
 * rebuild them.
 */
package com.eldenia.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.image1.DrawOnBitmapActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.gui.SurveyPointsFromSurveyActivity;
import com.eldenia.storage.gui.old.SurveyPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers as the survey model's status listener and as the rangefinder data listener while
 * resumed; closeActivity removes both registrations.
 */
public class SurveyingSnGActivity extends JavadActivity implements SurveyStatusChangeListener, RangefinderListener {

    public AzimuthMode _azimuth_mode = AzimuthMode.GRID;
    public boolean _isCompassCalibratedOK = false;
    public boolean _isLevelsCalibratedOK = false;

    /**
     * Chart of the receiver's logging history. It stays null when the layout has no log history
     * container, so every use checks it first.
     */
    public DrawLogHistory  _drawLH;

    public enum AzimuthMode {
        GRID,
        MAGNETIC,
        ANDROID
    }

    /**
     * Shared updater that onResume binds to this screen and closeActivity unbinds and clears.
     */
    public StatusBarUpdater _status_bar_updater;
    /**
     * Fires once per second from onResume; closeActivity cancels it and sets it to null.
     */
    public Timer            _elapsedTimeTimer;
    /**
     * Created on the UI thread, so runnables posted to it from the timer thread run on the UI
     * thread and may touch views. It is set to null on close so that a late tick posts nothing.
     */
    public Handler          _elapsedTimeHandler;
    /**
     * Writes a rangefinder reading into a distance field. It only acts on messages whose what is
     * 10 and whose obj is the reading as a String.
     */
    public Handler          _rangefinderHandler;

    /**
     * Suggestion list for the description field, rebuilt whenever a new description is added to
     * the settings.
     */
    public ArrayAdapter _descriptionAdapter;
    /**
     * Name for the next receiver event; null or empty makes eventSurvey fall back to its default
     * name.
     */
    public String _event_name;

    /**
     * Target field for the next rangefinder reading: 1 or 2, or 0 while neither distance field has
     * had focus since the activity was created.
     */
    public int distance_to_set  = 0;
    /**
     * Set just before a sub-screen is launched and cleared again on every resume.
     */
    public boolean _isSwitchingIntoSubView = false;
    /**
     * Survey type that SurveyStoppedOK starts automatically once the running survey has stopped;
     * OFF means nothing is queued.
     */
    public SurveySettings.SurveyType _isStartAnotherSurvey = SurveySettings.SurveyType.OFF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Gets the settings instance before the base class sets the layout. All view wiring
        // happens in onResume, because onPause tears it down each time.
        SurveySettings.getInstance();
        super.onCreate(savedInstanceState, R.layout.activity_surveying_sng);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Returning here ends any sub-screen switch that was recorded before leaving.
        _isSwitchingIntoSubView = false;

        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.connectToActivity(this, null);

        // Readings reach this activity only from here until closeActivity clears the listener.
        UtilsCommunication.setRangefinderDataListener(this);

        final EditText distance1 = (EditText) findViewById(R.id.editDistance1);
        final EditText distance2 = (EditText) findViewById(R.id.editDistance2);

        // Focusing a distance field makes it the target of the next rangefinder reading.
        distance1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus)
                    distance_to_set = 1;
            }
        });

        distance2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus)
                    distance_to_set = 2;
            }
        });

        // Alternates readings between the two fields. When both are used: focus field 1, reading A
        // lands in field 1 and the target becomes 2; reading B lands in field 2 and the target
        // returns to 1. When only the first is used, every reading overwrites field 1. With both
        // used and the target still 0, a reading is not shown and only sets the target to 1.
        _rangefinderHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 10) {
                    String s = (String) message.obj;
                    boolean use_both = false;
                    SurveySettings _set = SurveySettings.getInstance();

                    // offset types 5 and 2 take only the first distance
                    int offset_type = _set._offset_type;
                    if ((offset_type == 5) || (offset_type == 2)) {
                        use_both = false;
                    } else {
                        use_both = true;
                    }

                    EditText distance1 = (EditText) findViewById(R.id.editDistance1);
                    EditText distance2 = (EditText) findViewById(R.id.editDistance2);

                    if (distance_to_set == 1) {
                        distance1.setText(s);
                        distance_to_set = 2;
                    } else if (use_both) {
                        if (distance_to_set == 2) {
                            distance2.setText(s);
                            distance_to_set = 1;
                        } else {
                            distance_to_set = 1;
                        }
                    } else {
                        distance1.setText(s);
                        distance_to_set = 2;
                    }
                }
            }

        };

        SurveyModel _surveyModel = SurveyModel.getInstance();
        _surveyModel.setSurveyStatusChangeListener(this);
        _surveyModel.setSurveyInfoModeSurvey();
        SurveySettings set = SurveySettings.getInstance();
        // The mode flags are switched before the rest of onResume reads them, so the logging rate
        // shown below always comes from the file logging rate.
        set._isRTKMode = false;
        set._isSNGMode = true;
        setTitle(getString(R.string.stop_and_go));

        Button staticButton = (Button)findViewById(R.id.buttonStatic);
        staticButton.setText(__("Static"));
        TextView textFileName2 = (TextView) findViewById(R.id.textFileName2);
        textFileName2.setText(set._fileName);
        hideSoftKeyboard();
        // Keeps the soft keyboard closed when the screen opens, even though several edit fields
        // exist.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        EditText siteNamePP = (EditText)findViewById(R.id.editSiteName);
        siteNamePP.setText(set._pointName);

        _descriptionAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, set.getDescriptions());
        AutoCompleteTextView siteDescription = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
        siteDescription.setAdapter(_descriptionAdapter);
        siteDescription.setText(set._pointDescription);

        //Fill in the current Elevation Mask
        _surveyModel.updateElevationMask(new ResultListener() {
            @Override
            public void resultOK(String report) {
                EditText editElevationMask = findViewById(R.id.editElevationMask);
                editElevationMask.setText(report);
            }
        });

        //OnClick Listener for Antenna Button
        Button buttonAntenna = (Button) findViewById(R.id.buttonAntenna);
        // The model sets up the antenna button; tapping it opens the antenna sub-screen.
        _surveyModel.updateAntennaButton(false, buttonAntenna, new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                _isSwitchingIntoSubView = true;
                Intent getAntennaInfo = new Intent(SurveyingSnGActivity.this, AntennaActivitySnG.class);
                startActivity(getAntennaInfo);
            }
        });

        // Enabled on every resume, even if SurveyStarting had disabled it before the pause.
        buttonAntenna.setEnabled(true);

        TextView textLoggingRate2 = (TextView) findViewById(R.id.textLoggingRate2);
        double rate_sec = set._isRTKMode ? set._PortLoggingRate : set._FileLoggingRate;
        String rate_str = "";
        // Periods above one second are shown in seconds, shorter ones as a frequency. For example,
        // 5 gives "5sec" and 0.1 gives 1/0.1 = "10Hz". A rate of exactly 1 is not greater than 1,
        // so it shows as "1Hz".
        if (rate_sec > 1) {
            rate_str = String.format(__("%.0fsec"), rate_sec);
        } else {
            rate_str = String.format(__("%.0fHz"), 1.0/rate_sec);
        }
        textLoggingRate2.setText(rate_str);

        //OnClick Listener for Occupation Time Spinner
        Spinner spinner = (Spinner) findViewById(R.id.spinnerOccupationTime);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.occupation_time_array, android.R.layout.simple_spinner_item);
        spinner.setAdapter(arrayAdapter);
        // The stored position is applied before the listener is attached, with no animation.
        spinner.setSelection(set.getOccupationTimePositionPP(), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each selection is written straight into the shared settings.
                SurveySettings.getInstance().setOccupationPPTimeByPosition(pos);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //OnClick Listener for UseEpochs Spinner
        Spinner useEpochsSpinner = (Spinner) findViewById(R.id.spinnerUseEpochs);
        useEpochsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SurveySettings.getInstance().setUseEpochByPosition(pos);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The use-epochs row is disabled and hidden. Its stored position is still restored below
        // and read back later by checkAndSaveSurveySettings.
        TextView textUseEpochs = (TextView) findViewById(R.id.textUseEpochs);
        textUseEpochs.setEnabled(false);
        useEpochsSpinner.setEnabled(false);

        useEpochsSpinner.setSelection(set.getUseEpochPosition(), false);

        textUseEpochs.setVisibility(View.INVISIBLE);
        useEpochsSpinner.setVisibility(View.INVISIBLE);

        TextView textCoordinates = (TextView)findViewById(R.id.textCoordinates);
        textCoordinates.setText("");

        // Turns on logging history in the receiver model so updateLoggingHistory has messages to
        // draw.
        ReceiverModel.getInstance().enableLoggingHistory(2);

        LinearLayout lh_layout = (LinearLayout) findViewById(R.id.layoutLogHistory);
        if (lh_layout != null) {
            // Removes the chart from any earlier resume before a new one is added.
            lh_layout.removeAllViews();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height;
            // Landscape means wider than tall; for example, 1920 by 1080 gives true.
            boolean isLand = width > metrics.heightPixels;
            // The chart height in pixels depends on screen size class: 150, 250 or 450. The width
            // always spans the full screen.
            if (isVerySmallScreen())
                height = 150;
            else if (isSmallScreen())
                height = 250;
            else
                height = 450;
            long elapsed_time_sec = 2;
            _drawLH = new DrawLogHistory(this, width, height, isLand, isBlackTheme(), elapsed_time_sec);
            if (_drawLH != null) {
                _drawLH.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
                lh_layout.addView(_drawLH);
            }
        }

        findViewById(R.id.buttonStatic).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both survey buttons go through checkAndStartSurvey. It starts a survey when none
                // is running and otherwise stops the running one, queuing a restart if the type
                // differs.
                checkAndStartSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.SURVEY);
            }
        });

        findViewById(R.id.buttonTrajectory).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkAndStartSurvey(SurveySettings.SurveyType.TRAJECTORY, SurveySettings.StoreSurvveyResult.SURVEY);
            }
        });


        View butCloseCurrentFile = findViewById(R.id.buttonCloseFile);
        if (butCloseCurrentFile != null) {
            butCloseCurrentFile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Asks for confirmation. Only the positive button stops the survey and
                    // finishes the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SurveyingSnGActivity.this);
                    builder.setTitle(__("Stop Survey"));
                    builder.setMessage(__("Do you want to stop survey and close the file?"));
                    builder.setPositiveButton(__("Close file"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            stopSurvey();
                        }
                    });
                    builder.setNegativeButton(__("Continue survey"), null);
                    builder.show();
                }
            });
        }

        View butEvent = findViewById(R.id.buttonEvent);
        butEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                eventSurvey();
            }
        });
        // Events can be written only when the stored survey type is trajectory.
        butEvent.setEnabled(set._surveyType == SurveySettings.SurveyType.TRAJECTORY);


        // Name, last-name and description controls can be edited only while the survey is stopped.
        siteNamePP.setEnabled(_surveyModel._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);

        View buttonLastName = findViewById(R.id.buttonLastName);
        buttonLastName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _isSwitchingIntoSubView = true;
                Intent setupLastPoint = new Intent(SurveyingSnGActivity.this, LastPointNamesActivitySnG.class);
                startActivity(setupLastPoint);
            }
        });
        buttonLastName.setEnabled(_surveyModel._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);

        View buttonDescriptions = findViewById(R.id.buttonDescriptions);
        buttonDescriptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _isSwitchingIntoSubView = true;
                Intent setupDescriptions = new Intent(SurveyingSnGActivity.this, DescriptionsActivitySnG.class);
                startActivity(setupDescriptions);
            }
        });
        buttonDescriptions.setEnabled(_surveyModel._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);

        View buttonTakePhoto = findViewById(R.id.buttonTakePhoto);
        if (buttonTakePhoto != null) {
            buttonTakePhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    _isSwitchingIntoSubView = true;
                    File photoFile = null;
                    try {
                        // A failed file creation leaves photoFile null, so the camera is not
                        // started and the pending photo file is cleared.
                        photoFile = FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
                    } catch (IOException ex) {
                    }
                    if (photoFile != null) {
                        // The camera result returns through onActivityResult.
                        TakePhoto.takePhoto(SurveyingSnGActivity.this, photoFile);
                    } else {
                        TakePhoto.clearPhotoFile();
                    }

                }
            });
        }

        View buttonRecordAudio = findViewById(R.id.buttonRecordAudio);
        if (buttonRecordAudio != null) {
            buttonRecordAudio.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    File file;
                    try {
                        // If the file cannot be created, the handler returns before the sub-screen
                        // flag is set. On success the file is registered as media before recording
                        // starts.
                        file = FileFunctions.createUniqueAudioFile(SurveySettings.getInstance()._pointName);
                        if (file == null)
                            return;
                    } catch (IOException ex) {
                        return;
                    }
                    _isSwitchingIntoSubView = true;
                    Intent intent = new Intent(SurveyingSnGActivity.this, AudioRecordingActivity.class);
                    intent.putExtra("FilePathName", file.getAbsolutePath());
                    SurveyModel.getInstance().addMedia(file);
                    // Request code 2 marks the audio recorder's return.
                    startActivityForResult(intent, 2);
                }
            });
        }

        _elapsedTimeTimer = new Timer();
        _elapsedTimeHandler = new Handler();
        // Starts at once, then repeats every 1000 ms on the timer's own thread.
        _elapsedTimeTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // post a runnable to the handler
                        if (_elapsedTimeHandler != null) {
                            _elapsedTimeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateSurveyingInfoTexts();
                                    updateLoggingHistory();
                                }
                            });

                        }
                    }
                },
                0, 1000
        );
    }

    @Override
    public void closeActivity() {
        // Detaches first so that later status callbacks do not reach this screen's views.
        SurveyModel.getInstance().setSurveyStatusChangeListener(null);

        if (_status_bar_updater != null) {
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater = null;
        }
        if (_elapsedTimeTimer != null) {
            _elapsedTimeTimer.cancel();
            _elapsedTimeTimer = null;
        }
        _elapsedTimeHandler = null;
        // From here on, readings are no longer delivered to this activity.
        UtilsCommunication.setRangefinderDataListener(null);
        _rangefinderHandler = null;

        // Writes the form back to settings on every close, and the returned code is ignored. An
        // invalid elevation mask makes that method return early, so the point name and description
        // are not saved.
        checkAndSaveSurveySettings();
    }
    public boolean eventSurvey() {
        // A missing name falls back to "EVENT01".
        if (_event_name == null || _event_name.length() == 0) {
            _event_name = "EVENT01";
        }
        if (ReceiverModel.getInstance().writeEventEvents(_event_name)) {
            Toast.makeText(this, String.format(__("Event %s is written ok"), _event_name), Toast.LENGTH_LONG).show();
            // The name advances only after a successful write, so a failed write is retried with
            // the same name.
            _event_name = SurveySettings.generateNextSiteName(_event_name);
            return true;
        } else {
            Toast.makeText(this, __("Can't write event!"), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22: result 1 starts a static survey, 0 does nothing, and RESULT_OK stores the
        // point and refreshes the name and description from settings.
        if (requestCode == 22) {
            if (resultCode == 1) {
                checkAndStartSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.SURVEY);
            } else if (resultCode == 0) {
            } else {
                if (resultCode == RESULT_OK) {
                    SurveyModel.getInstance().storePointAndNext();
                    SurveySettings _set = SurveySettings.getInstance();
                    EditText siteNamePP = (EditText)findViewById(R.id.editSiteName);
                    siteNamePP.setText(_set._pointName);
                    AutoCompleteTextView siteDescription = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
                    siteDescription.setText(_set._pointDescription);
                }
            }
        } else if (requestCode == 1) {
        } else if (requestCode == 3) {
            // Request 3 follows the camera. If a photo file is pending, the drawing editor opens,
            // and its return arrives as request 4.
            File photoFile = TakePhoto.getPhotoFile();
            if (photoFile != null) {
                Intent intent = new Intent(this, DrawOnBitmapActivity.class);
                intent.putExtra("FileName", Uri.fromFile(photoFile));
                startActivityForResult(intent, 4);
            }

        } else if (requestCode == 4) {
            File photoFile = TakePhoto.getPhotoFile();
            if (photoFile != null) {
                // The photo is registered as survey media only after the drawing step returns.
                SurveyModel.getInstance().addMedia(photoFile);
            }
        }
    }

    /**
     * Reports true only for length data; the value z is not used here.
     */
    public boolean arrivedNewData(DATATYPE data_type, float z) {
        if (data_type == DATATYPE.LENGTH) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause runs the full teardown, including saving the form to settings.
        closeActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the form into settings before the instance state is saved.
        checkAndSaveSurveySettings();
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SurveySettings set = SurveySettings.getInstance();
        // Uses the RTK menu only if the settings still say RTK mode; onResume clears that flag.
        return super.onCreateOptionsMenu(menu, set._isRTKMode ? R.menu.surveying_rtk : R.menu.surveying_main);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // List and map open the same points screen, with a flag choosing the view. Both first
        // point new entries at the shared catalog.
        if (item.getItemId() == R.id.action_list) {
            _isSwitchingIntoSubView = true;
            SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
            Intent intent = new Intent(this, SurveyPointsFromSurveyActivity.class);
            intent.putExtra("FromSurvey", true);
            intent.putExtra("ViewList", true);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_map) {
            _isSwitchingIntoSubView = true;
            SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
            Intent intent = new Intent(this, SurveyPointsFromSurveyActivity.class);
            intent.putExtra("FromSurvey", true);
            intent.putExtra("ViewMap", true);
            startActivity(intent);
        }
        // Passes every item to the base class, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving by back reports a cancel with an empty intent, unlike stopSurvey, which reports
        // RESULT_OK.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    public void SurveyStarting() {
        EditText editSiteName = (EditText)findViewById(R.id.editSiteName);
        Button butDescriptions = (Button)findViewById(R.id.buttonDescriptions);
        Button butLastName = (Button)findViewById(R.id.buttonLastName);
        editSiteName.setEnabled(false);
        butLastName.setEnabled(false);
        butDescriptions.setEnabled(false);

        //For Elevation Mask (Number)
        EditText editElevationMask = (EditText) findViewById(R.id.editElevationMask);
        Button buttonAntenna = (Button) findViewById(R.id.buttonAntenna);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerOccupationTime);

        editElevationMask.setEnabled(false);
        buttonAntenna.setEnabled(false);
        spinner.setEnabled(false);
    }

    @Override
    public void SurveyStartedOK() {
        SurveySettings _set = SurveySettings.getInstance();
        Button staticButton = (Button)findViewById(R.id.buttonStatic);
        Button trajectButton = (Button)findViewById(R.id.buttonTrajectory);
        Button butEvent = (Button)findViewById(R.id.buttonEvent);
        butEvent.setEnabled(_set._surveyType == SurveySettings.SurveyType.TRAJECTORY);
        staticButton.setSelected(_set._surveyType == SurveySettings.SurveyType.STATIC);
        trajectButton.setSelected(_set._surveyType == SurveySettings.SurveyType.TRAJECTORY);

        if (_drawLH != null) {
            GPSEpoch gpsEpoch = ReceiverModel.getInstance().getEpoch();
            if (gpsEpoch != null) {
                // Marks the survey start on the chart with the current receiver epoch time. A stop
                // time of -1 marks the survey as still open.
                _drawLH.setStartEventTime(gpsEpoch.time);
                _drawLH.setStopEventTime(-1);
            }
        }
    }

    /**
     * Called by the timer every second; the model fills all four texts.
     */
    public void updateSurveyingInfoTexts() {
        TextView textTime= (TextView)findViewById(R.id.textTime);
        TextView textEpochs= (TextView)findViewById(R.id.textEpochs);
        TextView textCoordinates= (TextView)findViewById(R.id.textCoordinates);
        TextView textRMS= (TextView)findViewById(R.id.textRMS);
        SurveyModel.getInstance().updateSurveyingInfoTexts(this, textTime, textEpochs, textCoordinates, textRMS, false, false);
    }

    /**
     * Redraws only when a valid message arrives and setData reports that the chart changed.
     */
    public void updateLoggingHistory() {
        if (_drawLH != null) {
            ReceiverMessage_LH msg = ReceiverModel.getInstance().getLastLogHistory();
            if (msg != null && msg.isOK) {
                if (_drawLH.setData(msg))
                    _drawLH.invalidate();
            }
        }
    }

    @Override
    public void SurveyStartingError(int resID) {
        Toast.makeText(this, getString(resID), Toast.LENGTH_LONG).show();
    }

    @Override
    public void SurveyStopping() {
    }

    @Override
    public void SurveyStoppedOK() {
        SurveySettings _set = SurveySettings.getInstance();

        EditText editSiteName = (EditText) findViewById(R.id.editSiteName);
        AutoCompleteTextView editSiteDescription = (AutoCompleteTextView) findViewById(R.id.editSiteDescription);
        Button butDescriptions = (Button) findViewById(R.id.buttonDescriptions);
        Button staticButton = (Button) findViewById(R.id.buttonStatic);
        Button trajectButton = (Button) findViewById(R.id.buttonTrajectory);
        Button butEvent = (Button) findViewById(R.id.buttonEvent);
        Button butLastName = (Button) findViewById(R.id.buttonLastName);

        //For Elevation Mask (Number)
        EditText editElevationMask = (EditText) findViewById(R.id.editElevationMask);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerOccupationTime);
        Button buttonAntenna = (Button) findViewById(R.id.buttonAntenna);


        staticButton.setSelected(false);
        trajectButton.setSelected(false);

        editSiteName.setEnabled(true);
        butLastName.setEnabled(true);
        butDescriptions.setEnabled(true);

        editElevationMask.setEnabled(true);

        butEvent.setEnabled(false);

        spinner.setEnabled(true);
        buttonAntenna.setEnabled(true);

        editSiteName.setText(_set._pointName);
        editSiteDescription.setText(_set._pointDescription);
        // For example, pressing trajectory during a static survey queues TRAJECTORY in
        // checkAndStartSurvey. When the stop is reported here, the queue is cleared and a
        // trajectory survey starts.
        if (_isStartAnotherSurvey == SurveySettings.SurveyType.STATIC || _isStartAnotherSurvey == SurveySettings.SurveyType.TRAJECTORY) {
            SurveySettings.SurveyType _st = _isStartAnotherSurvey;
            // The queue is cleared before the call, because the call sets it again from scratch.
            _isStartAnotherSurvey = SurveySettings.SurveyType.OFF;
            checkAndStartSurvey(_st, SurveySettings.StoreSurvveyResult.SURVEY);
        }

        if (_drawLH != null) {
            GPSEpoch gpsEpoch = ReceiverModel.getInstance().getEpoch();
            if (gpsEpoch != null)
                _drawLH.setStopEventTime(gpsEpoch.time);
        }
    }

    @Override
    public void SurveyStoppingError(int resID) {
    }

    public void stopSurvey() {
        // On error the screen stays open with a message. On success it closes its listeners and
        // finishes with RESULT_OK.
        SurveyModel.getInstance().doStopRTKSurvey(new ResultListener() {
            @Override
            public void resultError(int res) {
                String msg = getString(res);
                Toast.makeText(SurveyingSnGActivity.this, msg, Toast.LENGTH_LONG).show();
            }
            @Override
            public void resultOK(String report) {
                closeActivity();
                Intent surverRTKResult = new Intent();
                setResult(RESULT_OK, surverRTKResult);
                finish();
            }
        });
    }


    @Override
    public void SurveyNameUpdated() {
    }


    public int _t = 0;

    /**
     * Toggles the survey. If one is running it stops it; otherwise it saves the form and starts
     * type st asynchronously, with callbacks reporting back to this activity.
     */
    public void checkAndStartSurvey(final SurveySettings.SurveyType st, SurveySettings.StoreSurvveyResult srt) {
        SurveySettings set = SurveySettings.getInstance();
        EditText editSiteName = (EditText)findViewById(R.id.editSiteName);
        SurveyModel _surveyModel = SurveyModel.getInstance();
        // A restart is queued only when the requested type differs from the stored one and the
        // stored type is not stop-and-go. Pressing the running type's button therefore just stops
        // it.
        if (set._surveyType == SurveySettings.SurveyType.STOP_AND_GO || set._surveyType == st) {
            _isStartAnotherSurvey = SurveySettings.SurveyType.OFF;
        } else {
            _isStartAnotherSurvey = st;
        }
        if (_surveyModel.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
            // Stopping path: the description is saved before the stop request, and the model later
            // reports completion through SurveyStoppedOK.
            _surveyModel.setSurveyInfoModeStoppingSurvey();
            updateSurveyingInfoTexts();
            set._pointDescription = checkAndAddDescription();
            _surveyModel.stopSurvey();
            editSiteName.setText(set._pointName);
        } else {
            // Starting path: the store target must be set before the settings are saved and the
            // start request is made.
            set._storeSurveyType = srt;
            int res = checkAndSaveSurveySettings();
            // Zero means the form was accepted; any other value is a string resource with the
            // error message.
            if (res == 0) {
                set._isSurveyingInStakeout = false;
                // Locks the form immediately, before the asynchronous start reports success or
                // failure.
                SurveyStarting();
                _surveyModel.doStartPointOrTrajectory(st, new ResultListener() {
                    public void resultOK(String report) {
                        SurveyStartedOK();
                    }

                    @Override
                    public void resultError(int res) {
                        SurveyStartingError(res);
                    }

                }, false);
            } else {
                String msg = getString(res);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the form into the shared settings and returns 0, or a string resource id if the
     * elevation mask is invalid. In stop-and-go mode it also applies the mask to the receiver and
     * locks the related controls.
     */
    public int checkAndSaveSurveySettings() {
        SurveySettings set = SurveySettings.getInstance();
        boolean isRTKMode = set._isRTKMode;
        EditText editSiteName = (EditText)findViewById(R.id.editSiteName);
        SurveyModel.getInstance().setSurveyInfoModeStartingSurvey();
        if (!isRTKMode) {

            //For Elevation Mask (int)
            EditText editElevationMask = (EditText) findViewById(R.id.editElevationMask);
            Spinner spinner = (Spinner) findViewById(R.id.spinnerOccupationTime);
            Spinner useEpochsSpinner = (Spinner) findViewById(R.id.spinnerUseEpochs);
            Button buttonAntenna = (Button) findViewById(R.id.buttonAntenna);

            // Elevation Mask check!!!
            String elevMask = editElevationMask.getText().toString();
            int elev;
            try {
                // Empty or non-numeric input, such as "" or "abc", is reported as a wrong mask.
                elev = Integer.parseInt(elevMask);
            } catch (NumberFormatException ex) {
                return R.string.wrong_elevation_mask;
            }

            // The range check is inclusive: 90 passes and 95 is rejected.
            if (elev < -90 || elev > 90)
                return R.string.wrong_elevation_mask;

            // A receiver refusal only shows a toast; saving continues and 0 is still returned.
            if (!ReceiverModel.getInstance().setElevationMask(elev))
                Toast.makeText(this, getString(R.string.cant_setup_elevation_mask), Toast.LENGTH_LONG).show();

            set.setOccupationPPTimeByPosition(spinner.getSelectedItemPosition());
            set.setUseEpochByPosition(useEpochsSpinner.getSelectedItemPosition());

            // Locks these fields even when called from closeActivity, and onResume unlocks the
            // antenna button again.
            editElevationMask.setEnabled(false); //To lock these features!!!
            buttonAntenna.setEnabled(false);
            spinner.setEnabled(false);
        }

        // The point name is stored whatever its content, including an empty string.
        set._pointName = editSiteName.getText().toString();
        set._pointDescription = checkAndAddDescription();
        return 0;
    }

    /**
     * Returns the current description text. The suggestion list is rebuilt only when the settings
     * report that this text was newly added.
     */
    public String checkAndAddDescription() {
        AutoCompleteTextView editSiteDescription = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
        String text = editSiteDescription.getText().toString();
        SurveySettings set = SurveySettings.getInstance();
        if (set.checkAndAddDescription(text)) {
            _descriptionAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, set.getDescriptions());
            editSiteDescription.setAdapter(_descriptionAdapter);
        }
        return text;
    }
}
