/*
 * Shows an exit screen of checkboxes that decide which shutdown steps run before the app quits.
 * The steps are stopping receiver logging and RTK, saving the NMEA on/off choice to nmea.ini,
 * putting the receiver to sleep, mobile data and Bluetooth changes, and finally leaving the app.
 * onResume sets each box from the receiver's connection state, the saved NMEA setting and
 * Bluetooth support. The Exit button's handler then applies the checked steps in a fixed order.
 * Leaving the app opens the home screen, frees the app-wide singleton instances through
 * freeAllInstances and ends the process.
 */
package com.eldenia.javadmain;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.bosch.BoschGLMCRangefinder2;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.communication.rangefinders.BleRangefinder;
import com.eldenia.communication.rangefinders.BoschGLMCRangefinder;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jcommunity.JCommunityServer;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.StartStationSettings;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.UndoManager;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.MapTrajectoryNewVertexProvider;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.eldenia.wizard.WizardData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExitActivity extends JavadActivity {

    /**
     * Whether Bluetooth was already on when the app started. It is set through
     * setBluetoothOnAtStart and read in onResume, so the Bluetooth box is pre-checked only when
     * Bluetooth was off at startup.
     */
    public static boolean _isBluetoothOnAtStartup = false;

    public static boolean isBluetoothOnAtStart() { return _isBluetoothOnAtStartup ; }
    public static void setBluetoothOnAtStart(boolean btOn) { _isBluetoothOnAtStartup = btOn; }

    public ExitActivity() {

    }

    /**
     * Tears down the app-wide singletons. The status bar updater is disconnected from its activity
     * before the receiver is released, and when needResetReceiver is false it is first told not to
     * re-enable messages. The receiver is marked not ready to exit and disconnected, with
     * needResetReceiver passed on, before its instance is freed, so the disconnect runs on the
     * live object.
     */
    public static void freeAllInstances(boolean needResetReceiver) {
        StatusBarUpdater statusBarUpdater = StatusBarUpdater.getInstance();
        if (statusBarUpdater != null) {
            if (!needResetReceiver)
                statusBarUpdater.setNeedReenableMessages(false);
            statusBarUpdater.disconnectFromActivity();
        }
        StatusBarUpdater.freeInstance();
        OPUSMailReader.freeInstance();
        JCommunityServer.freeInstance();
        SurveyModel.freeInstance();
        SurveySettings.freeInstance();
        JMateAppSettings.freeInstance();
        StartStationSettings.freeInstance();
        ReceiverModel receiver = ReceiverModel.getInstance();
        receiver.setReadyToExit(false);
        receiver.disconnect(needResetReceiver, false);
        ReceiverModel.freeInstance();
        JMateModel.freeInstance();
        ConfigurationManager.freeInstance();
        JTip.freeInstance();
        Catalogs.freeInstance();
        JobDB.freeInstance();
        ConvertAndFormat.freeInstance();
        CSFavorites.freeInstance();
        CSRepository.freeInstance();
        AntennaDB.freeInstance();
        JavadRingtoneManager.freeInstance();
        BoschGLMCRangefinder.freeInstance();
        BoschGLMCRangefinder2.freeInstance();
        BleRangefinder.freeInstance();
        MapSettings.freeInstance();
        MapTrajectoryNewVertexProvider.freeInstance();
        WizardData.freeInstance();
        UndoManager.freeInstance();
    }

    /**
     * Instances are freed before this task's activities are finished and before System.exit(0)
     * ends the process, so the work done by the free calls completes while the process is still
     * alive. A failure in finishAffinity is printed and does not stop the exit.
     */
    public static void exitApp(Activity activity, boolean needResetReceiver) {
        freeAllInstances(needResetReceiver);
        MainActivity.setExit();
        try {
            activity.finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.runFinalization(); //run finalizers of freed instances
        System.exit(0);
    }

    /**
     * The NMEA setting file sits in the settings folder; onResume reads it and the Exit handler
     * rewrites it.
     */
    public File getNMEAIniFilename() {
        return new File(FileFunctions.getSettingsFolder(), "nmea.ini");
    }

    //---------
    //* CUSTOMIZABILITY

    public final boolean setMobileDataEnabled(Context context, boolean enabled)
    {
        // Reaches the hidden mService object inside ConnectivityManager by reflection and calls
        // its setMobileDataEnabled(boolean). Returns true only if the call completed; each of the
        // reflective failures caught below is printed and gives false.
        boolean success = false;
        try {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up the private field on the runtime class of the manager object rather than on
            // ConnectivityManager itself.
            Class<?> ConnectivityManagerClass = Class.forName(conman.getClass().getName());
            Field iConnectivityManagerField = ConnectivityManagerClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(conman);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
            success = true;
        }
        catch (ClassNotFoundException exc) { exc.printStackTrace(); }
        catch (NoSuchFieldException exc2) { exc2.printStackTrace(); }
        catch (NoSuchMethodException exc3) { exc3.printStackTrace(); }
        catch (InvocationTargetException exc4) { exc4.printStackTrace(); }
        catch (IllegalAccessException exc5) { exc5.printStackTrace(); }
        return success;
    }

    public BluetoothAdapter getBluetoothAdapter() { return BluetoothAdapter.getDefaultAdapter(); }

    /**
     * Delegates to turnOnBluetoothIfAny, which disables the adapter when it is enabled.
     */
    public void turnOffBluetoothOnController() {
        turnOnBluetoothIfAny();
    }

    public boolean isBluetoothSupported() { return getBluetoothAdapter() != null; }

    /**
     * Returns true when there is no adapter, when it is already off, or when disable() did not
     * throw; only an exception from disable() gives false.
     */
    public boolean turnOnBluetoothIfAny() {
        BluetoothAdapter ba = getBluetoothAdapter();
        if (ba != null) { //supported
            if (ba.isEnabled()) { //turn off
                try { ba.disable(); } catch (Exception ex) { ex.printStackTrace(); return false; }
            }
        }
        return true;
    }

    /**
     * Always false here, so onResume unchecks and disables the turn-off-controller box.
     */
    public boolean isHandheldGroupDevice() { return false; }

    public void turnOffController() {
        isHandheldGroupDevice();
    }

    //---------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exit);
        Button exitButton = (Button)findViewById(R.id.buttonExit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start selected actions, then - exit
                CheckBox checkStopLogging = (CheckBox) findViewById(R.id.checkStopLogging);
                CheckBox checkStopRTK = (CheckBox) findViewById(R.id.checkStopRTK);
                CheckBox checkEnabledNMEA = (CheckBox) findViewById(R.id.checkEnableNMEA);
                CheckBox checkTurnOffReceiver = (CheckBox) findViewById(R.id.checkTurnOffReceiver);
                CheckBox checkStopMobileData = (CheckBox) findViewById(R.id.checkStopMobileData);
                CheckBox checkTurnOffBluetoothOnController = (CheckBox) findViewById(R.id.checkTurnOffBluetoothOnController);
                CheckBox checkTurnOffController = (CheckBox) findViewById(R.id.checkTurnOffController);
                CheckBox checkExitApp = (CheckBox) findViewById(R.id.checkExitApp);
                ReceiverModel  receiverModel = ReceiverModel.getInstance();
                SurveyModel  surveyModel = SurveyModel.getInstance();
                // Steps run in this order: logging and RTK stop before the NMEA setting is saved
                // and applied, survey background services stop next, and only then is the receiver
                // put to sleep.
                if (checkStopLogging.isChecked()) {
                    receiverModel.stopReceiverFile();
                }
                if (checkStopRTK.isChecked()) {
                    receiverModel.stopRTK();
                    surveyModel.stopBackgroundServices();
                }
                // The file is read first, and only the NMEA/Enable key is set, to yes or no,
                // before saving. This happens on every Exit click, whether the box is checked or
                // not.
                boolean enableNMEA = checkEnabledNMEA.isChecked();
                IniFile iniFile = new IniFile();
                iniFile.readIniFile(getNMEAIniFilename());
                iniFile.setValue("NMEA", "Enable", (enableNMEA ? "yes" : "no"));
                iniFile.saveIniFile(getNMEAIniFilename(), iniFile.getString());
                if (enableNMEA)
                    receiverModel.enableNMEAMessagesOnCurTerm();
                // Runs even when Stop RTK is unchecked, so survey background work always stops on
                // Exit.
                surveyModel.stopBackgroundServices(); //stop any survey backgrund activities
                if (checkTurnOffReceiver.isChecked()) {
                    receiverModel.setSleepMode();
                }
                if (checkStopMobileData.isChecked()) {
                    setMobileDataEnabled(ExitActivity.this, false);
                }
                if (checkTurnOffBluetoothOnController.isChecked()) {
                    turnOffBluetoothOnController();
                }
                if (checkTurnOffController.isChecked()) {
                    turnOffController();
                }
                // Home is started first so the launcher is in front when the process ends. The
                // exit call then passes !enableNMEA as needResetReceiver, so with NMEA enabled the
                // receiver is disconnected without a reset and the status bar is told not to
                // re-enable messages.
                if (checkExitApp.isChecked()) {
                    //go to the home screen
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                    //.. then - exit the app
                    exitApp(ExitActivity.this, !enableNMEA);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ReceiverModel  receiverModel = ReceiverModel.getInstance();
        // The boxes that act on the receiver are only offered while it is connected; otherwise
        // they are unchecked and disabled.
        boolean isReceiverConnected = !receiverModel.isDisconnected();

        CheckBox checkStopLogging = (CheckBox) findViewById(R.id.checkStopLogging);
        CheckBox checkStopRTK = (CheckBox) findViewById(R.id.checkStopRTK);
        CheckBox checkEnabledNMEA = (CheckBox) findViewById(R.id.checkEnableNMEA);
        CheckBox checkTurnOffReceiver = (CheckBox) findViewById(R.id.checkTurnOffReceiver);
        CheckBox checkStopMobileData = (CheckBox) findViewById(R.id.checkStopMobileData);
        CheckBox checkTurnOffBluetoothOnController = (CheckBox) findViewById(R.id.checkTurnOffBluetoothOnController);
        CheckBox checkTurnOffController = (CheckBox) findViewById(R.id.checkTurnOffController);
        if (!isReceiverConnected) {
            checkStopLogging.setChecked(false);
            checkStopLogging.setEnabled(false);
            checkStopRTK.setChecked(false);
            checkStopRTK.setEnabled(false);
            checkTurnOffReceiver.setChecked(false);
            checkTurnOffReceiver.setEnabled(false);
        }
        else {
            // Logging counts as on when the receiver log file name is non-empty, and then Stop
            // Logging is pre-checked.
            boolean bLoggingFileOn=receiverModel.getReceiverLogFileName().length()>0;
            checkStopLogging.setEnabled(true);
            checkStopLogging.setChecked(bLoggingFileOn);
            checkStopRTK.setEnabled(true);
            checkStopRTK.setChecked(false);
            //always take turn off action
            checkTurnOffReceiver.setEnabled(true);
            checkTurnOffReceiver.setChecked(true);
        }
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getNMEAIniFilename());
        // A missing file or key defaults to false and leaves the NMEA box unchecked.
        boolean enableNMEA = iniFile.extractIniValueBool("NMEA", "Enable", false);
        checkEnabledNMEA.setChecked(enableNMEA);
        // The mobile data box is always unchecked and disabled here, so setMobileDataEnabled is
        // reached only if the box becomes checked some other way.
        checkStopMobileData.setChecked(false);
        checkStopMobileData.setEnabled(false);

        checkTurnOffBluetoothOnController.setEnabled(isBluetoothSupported());
        // Pre-checked only when a Bluetooth adapter exists and Bluetooth was not already on at app
        // start.
        checkTurnOffBluetoothOnController.setChecked(isBluetoothSupported() && !isBluetoothOnAtStart());

        if (isHandheldGroupDevice())
            checkTurnOffController.setEnabled(true);
        else {
            checkTurnOffController.setChecked(false);
            checkTurnOffController.setEnabled(false);
        }
    }
}
