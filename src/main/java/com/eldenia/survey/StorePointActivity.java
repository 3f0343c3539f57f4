/*
 * Shows the receiver's live position and accuracy while a point or trajectory is being surveyed,
 * and stores the point when the user presses OK. onResume fills the point fields from the shared
 * SurveySettings, registers a survey status listener, starts the survey, wires the buttons and
 * starts a one-second Timer. The timer thread posts messages to a Handler, so the view updates run
 * on the thread that created it. onPause calls closeActivity, which undoes that setup, so each
 * resume and pause pair builds and tears down the same state.
 */
package com.eldenia.survey;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.gui.LayerHandler;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class StorePointActivity extends JavadActivity {

    public Object _powerInfoMutex = "";
    /**
     * Reset to false in every onResume and set only by initControls; while it is false, each timer
     * tick also posts message 2.
     */
    public boolean _isControlsUpdated = false;	// флаг - вызывали ли initControls

    /**
     * Static so it can be set before the activity exists. closeActivity nulls it on every pause,
     * so after that the settings button does nothing until a caller sets it again.
     */
    public static ShowSurveySettingsInterface _showSurveySettingsInterface;

    public String _chargingMode = "";
    public int _isPowerOutput = -1;

    public int _isLowPower = -1;		// достигнут ли "низкий" заряд батареи

    public LayerHandler _layerHandler;

    public static void setShowSurveySettingsInterface(ShowSurveySettingsInterface showSurveySettingsInterface){
        _showSurveySettingsInterface = showSurveySettingsInterface;
    }

    /**
     * True from API 23 upward (above LOLLIPOP_MR1, which is 22), where dangerous permissions must
     * be granted at runtime.
     */
    public boolean canMakeSmores() {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_store_point);
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true without checking.
     */
    public boolean hasPermission(String permission) {
        return !canMakeSmores() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Request code 103 identifies this camera request when the permission result comes back.
     */
    public void checkCameraPermissionsToTakePhoto() {
        if (!canMakeSmores() || hasPermission(Manifest.permission.CAMERA)) {
            showTakePhotoActivity();
        }else{
            requestPermissions(new String[]{Manifest.permission.CAMERA},103);
        }
    }


    public Handler _update_table_handler;
    public Timer _timer;
    public boolean _timer_canceled;


    /**
     * Touches views, so it must run on the UI thread; it is called directly from onResume and
     * through message 1 of the handler. If there is no epoch or coordinate, titles show only ":",
     * values stay empty, and RMS and PDOP show formatted zeros.
     */
    public void updateTable()
    {
        String coordinates[] = new String[]{"","",""};
        String coordinateNames[] = new String[]{"","",""};

        ConvertAndFormat converter = ConvertAndFormat.getInstance();

        ReceiverModel rm = ReceiverModel.getInstance();
        GPSEpoch epoch = rm.getEpoch();

        if (epoch != null){
            Coordinate coordinate = epoch.getCoordinateClone();
            // преобразуем и форматируем коодинату для вывода на экран
            if (coordinate != null){
                converter.toCWS(coordinate);
                coordinates = converter.coordinateToStrings(coordinate);
                coordinateNames = converter.getLongCoordinateNamesForCS(coordinate.csid);
            }
        }

        String rms_h = converter.heightToString(((epoch != null) ? epoch.rms_h : 0d));
        String rms_v = converter.heightToString(((epoch != null) ? epoch.rms_v : 0d));

        // The three dilutions are combined as a root sum of squares, e.g. hdop 1, vdop 2, tdop 2
        // gives sqrt(9) = "3.000". Formatting uses the default locale, so the separator may be a
        // comma.
        String pdop = String.format("%.3f",(epoch != null) ? Math.sqrt(epoch.hdop * epoch.hdop + epoch.vdop * epoch.vdop + epoch.tdop * epoch.tdop) : 0d);

        ((TextView)findViewById(R.id.textTitle1)).setText(coordinateNames[0]+":");
        ((TextView)findViewById(R.id.textTitle2)).setText(coordinateNames[1]+":");
        ((TextView)findViewById(R.id.textTitle3)).setText(coordinateNames[2]+":");

        ((TextView)findViewById(R.id.textValue1)).setText(coordinates[0]);
        ((TextView)findViewById(R.id.textValue2)).setText(coordinates[1]);
        ((TextView)findViewById(R.id.textValue3)).setText(coordinates[2]);

        ((TextView)findViewById(R.id.textHRMSValue)).setText(rms_h);
        ((TextView)findViewById(R.id.textVRMSValue)).setText(rms_v);
        ((TextView)findViewById(R.id.textPDOPValue)).setText(pdop);
    }

    /**
     * The flag is set before the timer is cancelled, so a task run already in progress cancels
     * itself instead of posting. Nulling the handler makes later timer reads post nothing, but
     * messages already queued are still delivered.
     */
    @Override
    public void closeActivity() {

        _timer_canceled = true;
        if (_timer != null) { _timer.cancel(); _timer = null; }

        _update_table_handler = null;

        StatusBarUpdater.getInstance().disconnectFromActivity();

        _showSurveySettingsInterface = null;

        // выходим из обработчика событий изменения состояния проекта
        SurveyModel.getInstance().setSurveyStatusChangeListener(null);

        // сбрасываем признак контрольной точки
        SurveySettings.getInstance()._isControlPoint = false;
    }

    /**
     * Only marks the controls as initialized and touches the ReceiverModel singleton; after the
     * first call the timer stops posting message 2.
     */
    public void initControls(){

        _isControlsUpdated = true;

        ReceiverModel.getInstance();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Forces initControls to run again through the timer after every resume.
        _isControlsUpdated = false;

        StatusBarUpdater.getInstance().connectToActivity(this,null);

        SurveySettings projectSettings = SurveySettings.getInstance();

        ((EditText)findViewById(R.id.editPointID)).setText(projectSettings._pointName);
        ((EditText)findViewById(R.id.editDescription)).setText(projectSettings._pointDescription);

        ((EditText)findViewById(R.id.editRodHeight)).setText(ConvertAndFormat.getInstance().heightToStringWithUnits(projectSettings.getAntennaHeight(false)));

        ((CheckBox)findViewById(R.id.checkControlPoint)).setChecked(projectSettings._isControlPoint);

         // связываем иконку слоя и слой
        _layerHandler = new LayerHandler(this);
        // A new LayerHandler is built on each resume and replaces the previous one.
        _layerHandler.onResume();

        // отлавливаем изменения статуса проекта
        SurveyModel.getInstance().setSurveyStatusChangeListener(new SurveyStatusChangeListener() {
            @Override
            public void SurveyStarting() {
            }

            @Override
            public void SurveyStartedOK() {
            }

            @Override
            public void SurveyStartingError(int errorCode) {
            }

            @Override
            public void SurveyStopping() {
            }

            @Override
            public void SurveyStoppingError(int errorCode) {
            }

            // Refreshes the name and description, which may have advanced after the stored point.
            // In trajectory mode it presses OK automatically once the surveyed count equals a
            // positive maximum. For example, maximum 10 and 10 surveyed closes the screen, while a
            // maximum of 0 never triggers it.
            @Override
            public void SurveyStoppedOK() {
                SurveySettings projectSettings = SurveySettings.getInstance();

                ((EditText)findViewById(R.id.editPointID)).setText(projectSettings._pointName);
                ((EditText)findViewById(R.id.editDescription)).setText(projectSettings._pointDescription);

                if (projectSettings._surveyButton == SurveySettings.SurveyButton.TRAJECTORY){
                    int pointsCount = projectSettings._trajectoryMaximumNumberOfPoints;
                    if ((pointsCount > 0) && (projectSettings._pointSurved == pointsCount)){
                        ((Button)findViewById(R.id.buttonOK)).performClick();
                    }
                }

            }

            // Only the point name is refreshed here; the description is left as it is.
            @Override
            public void SurveyNameUpdated() {
                SurveySettings projectSettings = SurveySettings.getInstance();

                ((EditText)findViewById(R.id.editPointID)).setText(projectSettings._pointName);
            }
        });

         // запускаем "проект"
         SurveyModel.getInstance().doStartPointOrTrajectory(projectSettings._surveyButton == SurveySettings.SurveyButton.TRAJECTORY ? SurveySettings.SurveyType.TRAJECTORY : SurveySettings.SurveyType.STATIC);


        findViewById(R.id.buttonCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermissionsToTakePhoto();
            }
        });

        findViewById(R.id.buttonSettiings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once into a local so the null check and the call see the same value even if
                // closeActivity clears the field.
                ShowSurveySettingsInterface showSurveySettingsInterface = _showSurveySettingsInterface;
                if (showSurveySettingsInterface != null){
                    showSurveySettingsInterface.showSurveySettings();
                }
            }
        });

        findViewById(R.id.buttonStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses whatever click behaviour the status-bar view has, if the layout contains
                // it.
                View view = findViewById(R.id.textRadioLink);
                if (view != null) view.performClick();
            }
        });

        (findViewById(R.id.buttonOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyModel sm = SurveyModel.getInstance();

                // The survey is stopped only if its thread is running. finish then leads to
                // onPause, which runs closeActivity.
                if (sm.isSurveyingThreadRun()){
                    sm.stopSurvey();
                }

                StorePointActivity.this.finish();

            }
        });


        _powerInfoMutex = new String("");

        // Created without a Looper argument, so it binds to the looper of the thread running
        // onResume, the main thread.
        _update_table_handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // Code 1 redraws the table and code 2 runs initControls; any other code is
                // ignored.
                if (msg.what == 1){
                    updateTable();
                }
                if (msg.what == 2){
                    initControls();
                }
            }
        };

        // Cleared so the new task is not cancelled by the flag left over from the previous pause.
        _timer_canceled = false;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // Stops this task for good once closeActivity has run, even if Timer.cancel raced
                // with this run.
                if (_timer_canceled) { this.cancel(); return; }

                // Code 2 is posted before code 1, so initControls is handled ahead of that tick's
                // table update. It can be posted again if several ticks pass before it is handled.
                if (!_isControlsUpdated){
                    Handler handler = _update_table_handler;
                    if (handler != null){
                        // заставим процедуру гарантированно выполниться в интерфейсном потоке
                        Message msg = Message.obtain(handler, 2);
                        if (null != msg) {
                            msg.sendToTarget();
                        }
                    }
                }
                // Re-read from the field because closeActivity may null it from the UI thread at
                // any time.
                Handler handler = _update_table_handler;
                if (handler != null){
                    // заставим процедуру гарантированно выполниться в интерфейсном потоке
                    Message msg = Message.obtain(handler, 1);
                    if (null != msg) {
                        msg.sendToTarget();
                    }
                }

            }
        };
        _timer = new Timer();
        // The first run starts immediately, then the task repeats every 1000 ms on the timer's own
        // thread.
        _timer.schedule(task, 0, 1000);

        // Fills the table synchronously so values appear before the first queued message is
        // handled.
        updateTable();

    }

    @Override
    public void onPause() {
        super.onPause();

        // All teardown happens on pause, matching the setup done in onResume.
        closeActivity();
    }


    /**
     * The file name is based on the current point name. If creation throws IOException, photo
     * stays null and the pending photo file is cleared instead of starting the camera.
     */
    public void showTakePhotoActivity(){
        File photo = null;
        try {
            SurveySettings projectSettings = SurveySettings.getInstance();
            photo = FileFunctions.createUniqueImageFile(projectSettings._pointName);
        }catch (IOException e){
        }
        if (photo !=null){
            TakePhoto.takePhoto(this, photo);
        }else {
            TakePhoto.clearPhotoFile();
        }
    }

}
