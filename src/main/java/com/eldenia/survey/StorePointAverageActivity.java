/*
 * This screen sets up and runs a static averaged point survey. onResume loads the SurveySettings
 * singleton into the form, wires the buttons and registers a SurveyModel status listener. The
 * Apply button writes the form back and starts or stops the survey. A Timer fires every second on
 * its own thread and posts messages to a main-thread Handler, which calls initControls until it
 * has run and refreshes the averaged-position text through updateTable on every tick. onPause
 * calls closeActivity, which stops a running survey, cancels the timer, drops the handler and
 * resets the shared control-point flag and settings callback.
 */
package com.eldenia.survey;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.LayerHandler;
import com.eldenia.storage.gui.LayerManagerActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class StorePointAverageActivity extends JavadActivity {
    public LayerHandler _layerHandler;
    public Object _powerInfoMutex = "";
    /**
     * Main-thread handler the timer task posts to: message 1 refreshes the table and message 2
     * runs initControls. closeActivity sets it to null so the task stops posting.
     */
    public Handler _update_table_handler;
    public Timer _timer;
    /**
     * Set in closeActivity. The timer task checks it on each run and cancels itself when it is
     * true, as a second stop besides Timer.cancel.
     */
    public boolean _timer_canceled;

    /**
     * Reset to false on each onResume. The timer posts message 2 on every tick until initControls
     * sets this true, so initControls runs at least once per resume and may run again if several
     * messages are queued before the first is handled.
     */
    public boolean _isControlsUpdated = false;

    public String _chargingMode = "";
    public int _isPowerOutput = -1;
    public int _isLowPower = -1;

    /**
     * Static, so it outlives the instance. closeActivity clears it, and the settings button does
     * nothing until setShowSurveySettingsInterface is called again.
     */
    public static ShowSurveySettingsInterface _showSurveySettingsInterface;

    public static void setShowSurveySettingsInterface(ShowSurveySettingsInterface showSurveySettingsInterface) {
        _showSurveySettingsInterface = showSurveySettingsInterface;
    }

    /**
     * True on API 23 and above, where permissions are granted at run time. Below that,
     * hasPermission returns true without asking the system.
     */
    public boolean canMakeSmores() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean hasPermission(String permission) {
        return !canMakeSmores() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the camera straight away when allowed. Otherwise it asks for the camera permission
     * with request code 103 and returns without starting the photo.
     */
    public void checkCameraPermissionsToTakePhoto() {

        if (!canMakeSmores() || hasPermission(Manifest.permission.CAMERA)) {
            showTakePhotoActivity();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, }, 103);
        }
    }

    /**
     * Spinner position 1 means occupation by time, so the time fields are shown and the readings
     * fields are hidden. Position 0 is the reverse. GONE also frees the hidden layout's space.
     */
    public void updateControlsDependsOnMethod() {
        View layoutEpochs = findViewById(R.id.layoutEpochs);
        View layoutTime = findViewById(R.id.layoutTime);
        SurveySettings svrs = SurveySettings.getInstance();
        layoutEpochs.setVisibility(svrs._occupationTimeByTime == false ? View.VISIBLE : View.GONE);
        layoutTime.setVisibility(svrs._occupationTimeByTime == false ? View.GONE : View.VISIBLE);
    }

    /**
     * The repeat fields are enabled only when _reSurvey is positive. The checkbox listener writes
     * 1 and saveSettings writes 10, and both values enable them. Views that are not found are
     * skipped.
     */
    public void enableRepeatControls() {
        boolean enable = SurveySettings.getInstance()._reSurvey > 0;
        final int [] resources = new int[]{
                R.id.editRepeatMinutes,
                R.id.editRepeatHours,
                };

        for(int i = 0;i < resources.length; i++) {
            View view = findViewById(resources[i]);
            if(view != null)
                view.setEnabled(enable);
        }
    }

    /**
     * Handles message 2. Setting the flag makes the timer task stop posting that message.
     */
    public void initControls() {
        _isControlsUpdated = true;
        ReceiverModel.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Passes the layout id to the JavadActivity overload. All view wiring is done in onResume
        // instead.
        super.onCreate(savedInstanceState, R.layout.activity_store_point_average);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so the timer task requests initControls again for this resume.
        _isControlsUpdated = false;

        StatusBarUpdater.getInstance().connectToActivity(this, null);
        {
            final SurveySettings settings = SurveySettings.getInstance();

            Spinner spinnerMethod = (Spinner) findViewById(R.id.spinnerMethod);
            // Position 1 is the by-time method and position 0 is the by-readings method. The same
            // mapping is used in the listener below and in saveSettings.
            spinnerMethod.setSelection(settings._occupationTimeByTime ? 1 : 0);
            spinnerMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView parent, View view, int pos, long id) {
                    SurveySettings.getInstance()._occupationTimeByTime = pos == 1;
                    updateControlsDependsOnMethod();
                }

                public void onNothingSelected(AdapterView parent) {
                }
            });
            updateControlsDependsOnMethod();

            EditText editSeconds = (EditText) findViewById(R.id.editSeconds);
            EditText editMinutes = (EditText) findViewById(R.id.editMinutes);
            // In by-time mode _occupationTimeRTK holds seconds. For example, 125 shows as 2
            // minutes and 5 seconds.
            int time = settings._occupationTimeRTK;
            int minutes = time / 60;
            int seconds = time % 60;
            editSeconds.setText("" + seconds);
            editMinutes.setText("" + minutes);

            EditText editReadings = (EditText) findViewById(R.id.editReadings);
            editReadings.setText("" + settings.getOccupationTimePositionRTK());


            CheckBox checkRepeat = (CheckBox) findViewById(R.id.checkRepeat);
            checkRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkRepeat = (CheckBox) findViewById(R.id.checkRepeat);
                    settings._reSurvey = checkRepeat.isChecked() ? 1 : -1;
                    enableRepeatControls();
                }
            });
            // The checked state is set after the listener is attached. setChecked does not fire an
            // OnClickListener, so _reSurvey is not rewritten here.
            checkRepeat.setChecked(settings._reSurvey > 0);
            enableRepeatControls();

            EditText editPointID = (EditText) findViewById(R.id.editPointID);
            editPointID.setText(settings._pointName);

            EditText editDescription = (EditText) findViewById(R.id.editDescription);
            editDescription.setText(settings._pointDescription);

            EditText editRodHeight = (EditText) findViewById(R.id.editRodHeight);
            // The height is shown with units. saveSettings parses it back with stringToHeight.
            editRodHeight.setText(ConvertAndFormat.getInstance().heightToStringWithUnits(settings.getAntennaHeight(false)));


            // A new LayerHandler is made on every resume and given its own onResume call.
            _layerHandler = new LayerHandler(this);
            _layerHandler.onResume();

            View buttonLayerManager = (Button) findViewById(com.eldenia.storage.R.id.buttonLayerManager);
            if (buttonLayerManager != null) {
                buttonLayerManager.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stores the form without the duplicate-name check before leaving, so the
                        // next onResume reloads the typed values.
                        saveSettings(false);
                        Intent intent = new Intent(StorePointAverageActivity.this, LayerManagerActivity.class);
                        startActivity(intent);
                    }
                });
            }

            // Pass listener to SurveyModel
            SurveyModel.getInstance().setSurveyStatusChangeListener(new SurveyStatusChangeListener() {
                @Override
                public void SurveyNameUpdated() {
                    // Model callbacks are moved onto the UI thread with runOnUiThread before any
                    // view is touched.
                    StorePointAverageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SurveySettings settings = SurveySettings.getInstance();
                            EditText editPointID = (EditText) findViewById(R.id.editPointID);
                            editPointID.setText(settings._pointName);
                        }
                    });
                }

                @Override
                public void SurveyStarting() {

                }

                @Override
                public void SurveyStartingError(int code) {

                }

                @Override
                public void SurveyStartedOK() {

                }

                @Override
                public void SurveyStopping() {

                }

                @Override
                public void SurveyStoppingError(int code) {

                }

                @Override
                public void SurveyStoppedOK() {
                    // When the survey stops, this resets the Apply label and shows the point name
                    // now held in settings, which may differ from the name that was typed.
                    StorePointAverageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Button) findViewById(R.id.buttonApply)).setText(R.string.button_start);

                            SurveySettings settings = SurveySettings.getInstance();
                            EditText editPointID = (EditText) findViewById(R.id.editPointID);
                            editPointID.setText(settings._pointName);
                        }
                    });
                }

            });
            ((Button) findViewById(R.id.buttonCamera)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkCameraPermissionsToTakePhoto();
                }
            });


            ((Button) findViewById(R.id.buttonSettiings)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null when no screen has registered, or after closeActivity cleared it.
                    if (_showSurveySettingsInterface != null) {
                        _showSurveySettingsInterface.showSurveySettings();
                    }
                }
            });


            ((Button) findViewById(R.id.buttonStatus)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StorePointAverageActivity.this, SatellitesActivity.class);
                    StorePointAverageActivity.this.startActivity(intent);
                }
            });
            ((CheckBox) findViewById(R.id.checkUseControlFile)).setChecked(SurveySettings.getInstance()._isControlPoint);

            ((Button) findViewById(R.id.buttonApply)). setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops here if JobDB already has a point with the typed name. The description
                    // is stored before that check, as saveSettings(boolean) shows.
                    if (!saveSettings(true)) return;
                    SurveyModel survey = SurveyModel.getInstance();
                    Button apply_button = ((Button) findViewById(R.id.buttonApply));
                    // The same button toggles: it stops the survey while the surveying thread
                    // runs, and starts one otherwise.
                    if (survey.isSurveyingThreadRun()) {
                        survey.stopSurvey();
                        apply_button.setText(R.string.button_start);
                    } else {
                        // Full save before starting: method, occupation time or readings, repeat,
                        // the name from JobDB's generator, description, antenna height and the
                        // control-point flag.
                        saveSettings();
                        apply_button.setText(R.string.button_stop_2);
                        survey.doStartPointOrTrajectory(SurveySettings.SurveyType.STATIC);
                    }
                }
            });
        }

        _powerInfoMutex = new String("");

        // Created on the main thread in onResume with no looper given, so handleMessage runs on
        // the main thread where views may be changed.
        _update_table_handler = new Handler(){
            @Override
            public void handleMessage(Message mes){
                if(mes.what == 1)
                    updateTable();
                if(mes.what == 2)
                    initControls();
            }
        };

        _timer_canceled = false;

        // Runs on the Timer's own thread. It touches no views and only posts messages to the
        // handler.
        TimerTask updater = new TimerTask() {
            @Override
            public void run() {
                if(_timer_canceled)
                    cancel();
                else {
                    // The handler null checks matter because closeActivity may null the handler
                    // while the task is running.
                    if(_isControlsUpdated == false && _update_table_handler != null){
                        Message m = Message.obtain(_update_table_handler, 2);
                        if(m != null)
                            m.sendToTarget();
                    }

                    if(_update_table_handler != null){
                        Message m = Message.obtain(_update_table_handler, 1);
                        if(m != null)
                            m.sendToTarget();
                    }
                }
            }
        };

        _timer = new Timer();
        // First run with no delay, then every 1000 ms.
        _timer.schedule(updater, 0, 1000);

        updateTable(); //as timer is not guranteed to start immediately!
    }

    /**
     * Pads with trailing spaces up to len and never truncates. For example, len("ab", 4) gives "ab
     * ", and a 40-character string comes back unchanged.
     */
    public String len(String s, int len){
        while(s.length() < len)
            s = s + " ";
        return s;
    }

    /**
     * Builds the details text from the survey's averaged result position. When no epoch is
     * available, the coordinate fields stay as empty strings.
     */
    public void updateTable() {
        String v[] = new String[]{"", "", ""};
        String header[] = new String[]{"", "", ""};
        String res = "", hrms = "", vrms = "";

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        String messages = new String("");

        ReceiverModel model = ReceiverModel.getInstance();
        SurveyModel survey = SurveyModel.getInstance();
        GPSEpoch epoch = null;
        // When SurveyModel has no _result_position, both blocks are skipped and the details view
        // is set to an empty string.
        if(survey._result_position != null)
            epoch = survey._result_position.getResultPosition();
        GPSEpoch cur_epoch = model.getEpoch();

        if(epoch != null){
            // The clone is converted in place by toCWS, then split into three display strings with
            // names that match its coordinate system.
            Coordinate c = epoch.getCoordinateClone();
            if(c != null) {
                caf.toCWS(c);
                v = caf.coordinateToStrings(c);
                header = caf.getLongCoordinateNamesForCS(c.csid);

                res = GPSEpoch.solutionTypeToString(epoch.solution_type);

                hrms = caf.heightToString(epoch.rms_h);
                vrms = caf.heightToString(epoch.rms_v);

                double pdop = Math.sqrt(cur_epoch.hdop * cur_epoch.hdop +
                        cur_epoch.vdop * cur_epoch.vdop +
                        cur_epoch.tdop * cur_epoch.tdop);

                String.format("%.3f", pdop);
            }
        }

        // Example: 4 stored positions, 10 total, 4 accepted and 1 rejected give "Taking Reading #5
        // of 10 \t 4 Valid \t 1 Invalid".
        if(survey._result_position != null) {
            messages += "Taking Reading #" + (survey._result_position.size() + 1) + " of " + survey._total_epoch_count + " \t " +
                    survey._accepted_epoch_count + " Valid \t " +
                    survey._rejected_epoch_count + " Invalid\n";
            // Three lines, each pairing one averaged coordinate with solution type, HRMS or VRMS
            // in turn. len pads the coordinate part to 31 characters so the second column lines up
            // when the text is short.
            for (int ii = 0; ii < 3; ii++) {
                messages += len("Average " + header[ii] + ": " + v[ii] + "\t\t", 31);
                switch (ii) {
                    case 0:
                        messages += "Solution:" + res;
                        break;
                    case 1:
                        messages += "  HRMS:" + hrms;
                        break;
                    case 2:
                        messages += "    VRMS:" + vrms;
                        break;
                }
                // Newline between the three lines but not after the last.
                if (ii != 3 - 1)
                    messages += "\n";
            }
        }

        TextView pointDetails = (TextView) findViewById(R.id.pointDetails);
        pointDetails.setText(messages);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Runs on every pause, so the survey and the timer stop whenever the screen leaves the
        // foreground. onResume creates a new timer and handler.
        closeActivity();

    }

    @Override
    public void closeActivity() {
        SurveyModel.getInstance();
        if (SurveyModel.getInstance().isSurveyingThreadRun())
            SurveyModel.getInstance().stopSurvey();
        // The task checks this flag even if the Timer.cancel below has not yet stopped a run that
        // is already in progress.
        _timer_canceled = true; //special flag just in case

        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        // Messages already queued still reach the old handler, but the task posts no new ones.
        _update_table_handler = null;
        StatusBarUpdater.getInstance().disconnectFromActivity();

        // onResume reads this flag into the control-file checkbox, so it starts unchecked after
        // each pause.
        SurveySettings.getInstance()._isControlPoint = false;
        _showSurveySettingsInterface = null;

    }


    /**
     * Full save used right before a survey starts. Unlike saveSettings(boolean), it does not check
     * for a duplicate name; instead it replaces the name with one from JobDB's generator.
     */
    public void saveSettings(){
        SurveySettings settings = SurveySettings.getInstance();
        Spinner spinnerMethod = (Spinner) findViewById(R.id.spinnerMethod);
        int sel = spinnerMethod.getSelectedItemPosition();
        settings._occupationTimeByTime = sel == 1;

        if(settings._occupationTimeByTime){
            EditText editSeconds = (EditText)findViewById(R.id.editSeconds);
            EditText editMinutes = (EditText)findViewById(R.id.editMinutes);
            int seconds = 0, minutes = 0;
            try{
                seconds = Integer.parseInt(editSeconds.getText().toString());
            }catch(NumberFormatException e){
                seconds = 0;
            }
            try{
                minutes = Integer.parseInt(editMinutes.getText().toString());
            }catch(NumberFormatException e){
                minutes = 0;
            }

            // Unparseable fields count as 0. For example, seconds "30" and minutes "2" give 30 +
            // 2*60 = 150.
            settings._occupationTimeRTK = seconds + minutes * 60;
        }else{
            EditText editReadings = (EditText)findViewById(R.id.editReadings);
            // If the readings text does not parse, the current value is kept.
            int epochs = settings.getOccupationTimePositionRTK();
            try{
                epochs = Integer.parseInt(editReadings.getText().toString());
            }catch(NumberFormatException e){
            }

            // In by-readings mode, the same field stores the count of readings instead of seconds.
            settings._occupationTimeRTK = epochs;
        }

        CheckBox checkRepeat = (CheckBox)findViewById(R.id.checkRepeat);
        // Repeat on writes 10 and off writes -1, always in increment mode.
        settings._reSurvey = checkRepeat.isChecked() ? 10 : -1;
        settings._resurveyMode = SurveySettings.ResurveyMode.RESURVEY_INCREMENT;

        JobDB surveyDB = JobDB.getInstance();
        EditText editPointID = (EditText)findViewById(R.id.editPointID);
        String pointName = editPointID.getText().toString();

        // Which JobDB generator is used depends on whether the surveying device is TS. The typed
        // text is only the input to it.
        settings._pointName = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS ?
                surveyDB.generateNextTSPointNameForAdd(pointName) :
                surveyDB.generateNextPointName(pointName);

        EditText editDescription = (EditText)findViewById(R.id.editDescription);
        settings.checkAndAddDescription(editDescription.getText().toString());

        double height = 0.0;
        EditText editRodHeight = (EditText)findViewById(R.id.editRodHeight);
        String sh = editRodHeight.getText().toString();
        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        height = caf.stringToHeight(sh);

        // The rod height is always saved as a vertical height. The antenna id is read back so it
        // stays unchanged.
        settings.setAntenna(false, settings.getAntennaID(false),
                height, SurveySettings.AntennaHeightType.VERTICAL, 0.0, false);

        CheckBox cbFile = ((CheckBox) findViewById(R.id.checkUseControlFile));
        SurveySettings.getInstance()._isControlPoint = cbFile.isChecked();
    }


    /**
     * Light save used before navigation and as a check before Apply. Each view is null-checked. It
     * returns false only when check_name is set and the name already exists, and in that case the
     * rod height is not saved.
     */
    public boolean saveSettings(boolean check_name){
        SurveySettings settings = SurveySettings.getInstance();

        EditText editDescription = (EditText)findViewById(R.id.editDescription);
        // Stored even when the name check then fails.
        if(editDescription != null)
            settings._pointDescription = editDescription.getText().toString();

        EditText editPointID = (EditText)findViewById(R.id.editPointID);
        if(editPointID != null) {
            String pname = editPointID.getText().toString();

            if(check_name && JobDB.getInstance().findSurveyPoint(pname) != null){
                this.showToastLong(__("Point with such name already exists!"));
                return false;
            }
            else {
                settings._pointName = pname;
            }
        }

        EditText editRodHeight = (EditText)findViewById(R.id.editRodHeight);
        if(editRodHeight != null){

            double height = 0.0;
            String sh = editRodHeight.getText().toString();
            ConvertAndFormat caf = ConvertAndFormat.getInstance();

            height = caf.stringToHeight(sh);

            settings.setAntenna(false, settings.getAntennaID(false),
                    height, SurveySettings.AntennaHeightType.VERTICAL, 0.0, false);

        }
        return true;
    }


    public void showTakePhotoActivity() {
        // The file name is built from the current point name. If creation throws IOException, the
        // file stays null and TakePhoto's pending file is cleared instead of opening the camera.
        File photo_file = null;
        try {
            photo_file = FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
        } catch (IOException ex) {
            // Error occurred while creating the File
        }
        if (photo_file != null) {
            TakePhoto.takePhoto(this, photo_file);
        } else {
            TakePhoto.clearPhotoFile();
        }
    }

}
