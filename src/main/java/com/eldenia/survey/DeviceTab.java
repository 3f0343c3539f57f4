/*
 * Drives a device-connection tab and its nested logging panel for a surveying app. The outer class
 * lets the user pick a saved configuration, a connection method and a device. It then starts a
 * Bluetooth connection directly, or hands Wi-Fi and Ethernet connections to ConnectionActivity
 * through Intent extras. Connection results come back through the DeviceConnectionListener
 * callbacks, which post numbered messages to one Handler that closes the shared progress dialog
 * and reacts on the handler's thread. LoggingTab reads and writes the SurveySettings singleton and
 * calls ReceiverModel to start or stop receiver-file and NMEA logging. Receiver and antenna
 * summaries are built on worker threads and posted back with runOnUiThread.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BluetoothDeviceWithName;
import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EmulatorGNSSModel;
import com.eldenia.communication.EmulatorTSModel;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.JMateListAdapterCommunication;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.OAFItem;
import com.eldenia.communication.PermissionsForConnection;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.ConnectButtonClickListener;
import com.eldenia.communication.gui.ConnectionActivity;
import com.eldenia.communication.gui.ConnectionConfigurationsActivity;
import com.eldenia.communication.gui.EthernetListAdapter;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.communication.gui.SetReceiverModelInterface;
import com.eldenia.communication.rangefinders.BleRangefinder;
import com.eldenia.communication.ts.S910TSModel;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.SurveySettings.ReceiverFileCheck;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Implements the connection listener so ReceiverModel can report Bluetooth and socket results back
 * to this tab; onCreate creates the handler those callbacks post to, so it must run before any
 * connect is started.
 */
public class DeviceTab implements DeviceConnectionListener {
    /**
     * Summary text for the connected receiver. A worker thread in updateReceiverInfoInBackground
     * rebuilds it and the UI thread reads it. It is reset to empty first, so a receiver that is no
     * longer connected clears the display.
     */
    public String _receiverInfoStr = "";

    /**
     * Host activity for every view lookup, string, dialog and activity launch; the small wrappers
     * near the end return null or an empty string, or do nothing, when it is null.
     */
    public JavadActivity _activity;
    /**
     * Static, so shared by every instance. onItemClickList and the connected handler refresh these
     * three from the getSelected methods before installing a receiver model or saving a
     * configuration.
     */
    public static ConnectionConfiguration.DeviceType _deviceType = ConnectionConfiguration.DeviceType.GPS;
    public static ConnectionConfiguration.TSType _tsType = ConnectionConfiguration.TSType.LEICA;
    public static boolean _isEmulator = false;
    public static int _locationCalledCount = 0;
    /**
     * Device passed to the last connectBluetooth call; when the socket connects, the handler uses
     * its address to find a saved configuration name or builds one from its name.
     */
    public BluetoothDevice _btdevice;
    public LoggingTab _logging;
    /**
     * Static switch for whether the logging panel fetches the file name from the receiver when it
     * is created. checkAndStartSurvey2 sets it, and onCreateLogging puts it back to true after one
     * pass that skipped the fetch.
     */
    public static boolean _isUpdateFileList = true;
    /**
     * Receiver of the last Wi-Fi connect request; on message 2 the handler copies its address,
     * port, login, password and prompt into the ConnectionActivity intent.
     */
    public ReceiverInfo _wifidevice;

    /**
     * Chooses base rather than rover antenna values in SurveySettings and is the fallback value
     * for the forwarded IsBaseConnection extra.
     */
    public boolean _isBase = false;

    /**
     * Optional static hook; when set, onItemClickList hands receiver-model creation to it instead
     * of the static setReceiverModel.
     */
    public static SetReceiverModelInterface _setReceiverModelInterface;

    public PermissionsForConnection _permissions;
    /**
     * Enumerators are created lazily by updateConnectedMethodIcon or the device-list updates; the
     * connect paths look devices up by the same position the device spinner shows.
     */
    public EthernetEnumerator _wifiEnumerator;
    public BluetoothEnumerator _bluetoothEnumerator;
    /**
     * Created once by setConnectionHandler with the no-argument Handler constructor, so posted
     * messages are handled on the thread that ran onCreate.
     */
    public Handler _connectedHandler;
    /**
     * One dialog slot shared by the connection progress and the logging panel's file-list
     * progress; each show method does nothing while the slot is occupied.
     */
    public ProgressDialog _progressDialog;
    /**
     * True until the configuration spinner's first handled selection, which only marks the radio
     * button; later selections also connect at once.
     */
    public boolean _firstTimeSelected;
    /**
     * Set true before opening the antenna screen and false before opening survey settings.
     */
    public boolean _isSwitchingIntoSubView;
    public JMateListAdapterCommunication _jmateListAdapter;
    /**
     * Adapter of the Ethernet settings list; onEthernetConnectButtonClicked2 reads the entered
     * receiver info from it and returns early while it is null.
     */
    public EthernetListAdapter _listAdapter;

    // constructor
    public DeviceTab(JavadActivity activity)
    {
        _activity = activity;
    }

    /**
     * Translates through the activity; without an activity the text comes back unchanged, so every
     * literal passed here also serves as its own fallback label.
     */
    public String __(String text) {
        if (_activity == null)
            return text;
        return _activity.__(text);
    }


    /**
     * Logging panel that shares the outer tab's activity, view lookups and progress-dialog field;
     * onCreate creates a new one and calls onCreateLogging each time it runs.
     */
    public class LoggingTab {

        /**
         * Stored by askToFileExist so the Resume button's listener, which runs later, can pass
         * them to checkAndStartSurvey2.
         */
        public String _filename;
        public SurveyType _surveyType;

        /**
         * Parallel lists: the label at each index names the interval in seconds held at the same
         * index of _logRateValues, for example "10Hz" pairs with 0.1 and "5sec" with 5.0.
         */
        public ArrayList<String> _logRateStrings;
        public ArrayList<Double> _logRateValues;
        /**
         * Same labels with "None" inserted at index 0, so an NMEA spinner position p maps to
         * _logRateValues index p-1.
         */
        public ArrayList<String> _logRateStringsNMEA;

        public NMEAListAdapter _nmeaAdapter;

        /**
         * Wires each control of the logging panel from SurveySettings and ReceiverModel. Optional
         * views are null-checked and skipped when absent. Order matters: the rate lists must exist
         * before the rate spinner and the NMEA adapter use them.
         */
        public void onCreateLogging() {

            final SurveySettings settings = SurveySettings.getInstance();

            final Spinner spinnerData = (Spinner) findViewById(R.id.spinnerOutputData);
            if (spinnerData != null) {
                spinnerData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateLoggingControlsDependsOnDataSpinner();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Output-data position 0 means no logging, so position 1 is chosen when file
                // logging is on; the direct update call after it applies the dependent enabled
                // state at once rather than waiting for the listener.
                spinnerData.setSelection(settings._isFileLogging ? 1 : 0);
                updateLoggingControlsDependsOnDataSpinner();
            }

            CheckBox chechLogging = (CheckBox) findViewById(R.id.chechLogging);

            // The base-correction row is shown only in RTK mode; outside RTK the checkbox below is
            // also unchecked and disabled.
            View tableRowBaseInfo = findViewById(R.id.tableRowBaseInfo);
            if (tableRowBaseInfo != null) {
                tableRowBaseInfo.setVisibility(settings._isRTKMode ? View.VISIBLE : View.GONE);

            }

            CheckBox chechBaseInfo = (CheckBox) findViewById(R.id.chechBaseInfo);
            if (chechBaseInfo != null) {
                if (settings._isRTKMode) {
                    chechBaseInfo.setChecked(settings._isLogBaseCorrection);
                }
                else {
                    chechBaseInfo.setEnabled(false);
                    chechBaseInfo.setChecked(false);
                }
            }

            if (chechLogging != null) {
                chechLogging.setChecked(settings._isFileLogging);
                // The flag is written straight into the settings singleton, so the choice survives
                // to the next panel creation as well as enabling or disabling the dependent inputs
                // now.
                chechLogging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        SurveySettings settings = SurveySettings.getInstance();

                        settings._isFileLogging = isChecked;
                        enableControlsDependsOnFileLoggingCheck();
                    }
                });
            }
            enableControlsDependsOnFileLoggingCheck();

            final SurveyModel model = SurveyModel.getInstance();
            // Filled asynchronously from the receiver; the result goes into both elevation-mask
            // fields, each only if present in the layout.
            model.updateElevationMask(new ResultListener() {
                @Override
                public void resultOK(String result) {
                    EditText editElevationMaskLog = (EditText) findViewById(R.id.editElevationMask);
                    if (editElevationMaskLog != null) {
                        editElevationMaskLog.setText(result);
                    }
                    editElevationMaskLog = (EditText) findViewById(R.id.editElevationMaskLog);
                    if (editElevationMaskLog != null) {
                        editElevationMaskLog.setText(result);
                    }
                }
            });

            EditText editElevationMaskLog = (EditText) findViewById(R.id.editElevationMaskLog);
            if (editElevationMaskLog != null) {
                // shouldShowElevationmaskError runs checkElevationMask, which also sends a valid
                // mask to the receiver, so pressing Next, Go or Done applies the value as well as
                // validating it. Returning false leaves the keyboard's default action in place.
                editElevationMaskLog.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if ((actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE) && shouldShowElevationmaskError()) {
                            showElevationmaskError();
                        }
                        else {
                            hideElevationmaskError();
                        }
                        return handled;
                    }
                });
            }

            EditText editFileNameLog = (EditText) findViewById(R.id.editFileNameLog);
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            // File-name handling happens only while the receiver is working; otherwise the field
            // keeps its text and gets no editor listener.
            if (receiverModel.isWorking()) {
                // Fetches the current receiver file name under a non-cancellable progress dialog;
                // on error the dialog is closed and the field keeps its previous text.
                if (_isUpdateFileList) {
                    showFileListProgress();
                    model.updateRecieverFileName(new ResultListener() {
                        @Override
                        public void resultOK(String result) {
                            EditText editFileNameLog = (EditText) findViewById(R.id.editFileNameLog);
                            editFileNameLog.setText(result);
                            closeProgressDialog();
                        }
                        @Override
                        public void resultError(int errorCode) {
                            closeProgressDialog();
                        }
                    });
                }
                else {
                    // Skipping the fetch lasts one pass: the saved name is shown and the flag goes
                    // back to true, so the next creation fetches again.
                    editFileNameLog.setText(settings._fileName);
                    _isUpdateFileList = true;
                }

                editFileNameLog.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only Next and Go validate the name here; Done falls to the else branch
                        // and clears any shown error.
                        if ((actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO) && shouldShowFilenameError()) {
                            showFilenameError();
                        }
                        else {
                            hideFilenameError();
                        }
                        return handled;
                    }
                });
            }

            // The maximum log rate decides which fast entries are offered, each only when the
            // maximum reaches its Hz value. A maximum of 20 yields 20Hz, 10Hz, 5Hz and 2Hz before
            // the six fixed entries; 0 or less yields only the fixed entries and leaves the stored
            // maximum unchanged.
            int mlfr = receiverModel.getMaximumLogFileRate();
            if (mlfr > 0) {
                SurveySettings.setMaxLogRate(mlfr);
            }
            _logRateStrings = new ArrayList<String>();
            _logRateValues = new ArrayList<Double>();

            if (mlfr >= 100) {
                _logRateStrings.add(__("100Hz"));
                _logRateValues.add((double) 0.01);
            }
            if (mlfr >= 50) {
                _logRateStrings.add(__("50Hz"));
                _logRateValues.add((double) 0.02);
            }
            if (mlfr >= 20) {
                _logRateStrings.add(__("20Hz"));
                _logRateValues.add((double) 0.05);
            }
            if (mlfr >= 10) {
                _logRateStrings.add(__("10Hz"));
                _logRateValues.add((double) 0.1);
            }
            if (mlfr >= 5) {
                _logRateStrings.add(__("5Hz"));
                _logRateValues.add((double) 0.2);
            }
            if (mlfr >= 2) {
                _logRateStrings.add(__("2Hz"));
                _logRateValues.add((double) 0.5);
            }
            // These six entries are added in every case, so the list is never empty and the NMEA
            // list always has at least seven items.
            _logRateStrings.add(__("1Hz"));
            _logRateValues.add((double) 1.0);
            _logRateStrings.add(__("5sec"));
            _logRateValues.add((double) 5.0);
            _logRateStrings.add(__("10sec"));
            _logRateValues.add((double) 10.0);
            _logRateStrings.add(__("15sec"));
            _logRateValues.add((double) 15.0);
            _logRateStrings.add(__("30sec"));
            _logRateValues.add((double) 30.0);
            _logRateStrings.add(__("60sec"));
            _logRateValues.add((double) 60.0);

            Spinner spinnerLogRate = (Spinner) findViewById(R.id.spinnerLoggingRateLog);
            if (spinnerLogRate != null && _activity != null) {
                _activity.setSpinnerAdapter(spinnerLogRate, _logRateStrings);
                // Finds the entry whose interval matches the stored rate within 0.0001, absorbing
                // floating-point error; sel stays -1 when none matches. The false argument selects
                // without animation.
                double fileLoggingRate = settings._FileLoggingRate;
                int sel = -1;
                for (int i = 0; i < _logRateValues.size(); i++) {
                    if (Math.abs(_logRateValues.get(i) - fileLoggingRate) < 0.0001) {
                        sel = i;
                    }
                }

                spinnerLogRate.setSelection(sel, false);
            }

            CheckBox chechEvent = (CheckBox) findViewById(R.id.chechEventFormat);
            if (chechEvent != null) {
                chechEvent.setChecked(settings.isWriteEventsInNewFormat());
            }

            // Copied before inserting "None" so the file-rate list keeps its own indexing.
            _logRateStringsNMEA = new ArrayList<String>(_logRateStrings);
            _logRateStringsNMEA.add(0, __("None"));

            String[] nmea1;
            // Row groupings handed to the adapter; only their count matters, since getView reads
            // names from the adapter's own 14-entry array. Portrait gives seven rows, landscape
            // five.
            String[] nmeaArLandscape = new String[]{"ATTGGAGLL", "GNSGRSGSA", "GSTGSVGMPHDT","RMCROTVTG","ZDA"};
            String[] nmeaArPortrait = new String[]{"ATTGGA", "GLLGNS", "GRSGSA", "GSTGSV", "GMPHDT", "RMCROT", "VTGZDA"};
            if (_activity.isScreenLandscape()) {
                nmea1 = nmeaArLandscape;
            }
            else {
                nmea1 = nmeaArPortrait;
            }

            ListView listViewNMEA = (ListView) findViewById(R.id.listNmea);
            _nmeaAdapter = new NMEAListAdapter(_activity, R.layout.list_nmea, nmea1);
            if (listViewNMEA != null) {
                listViewNMEA.setAdapter(_nmeaAdapter);
                _activity.setListViewHeightBasedOnChildren(listViewNMEA);
            }

            // Start requires a non-empty name; an existing receiver file brings up the resume
            // prompt, otherwise logging starts as a new file. Both paths pass SurveyType.RTK.
            Button buttonStart = (Button) findViewById(R.id.buttonStartLogging);
            if (buttonStart != null) {
                buttonStart.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        EditText editFileNameLog = (EditText) findViewById(R.id.editFileNameLog);

                        String fileNrec = editFileNameLog.getText().toString();
                        if (fileNrec == null || fileNrec.length() == 0) {
                            _activity.showToastLong(R.string.wrong_file_name);
                            return;
                        }
                        SurveySettings settings = SurveySettings.getInstance();
                        boolean isExist = settings.isReceiverFileExist(fileNrec);
                        if (isExist) {
                            askToFileExist(fileNrec, SurveyType.RTK);
                        }
                        else {
                            checkAndStartSurvey2(fileNrec, SurveyType.RTK, true);
                        }
                    }
                });
            }

            // Reports whether stopping worked, using strings from the receiver file manager's
            // resources.
            Button buttonStop = (Button) findViewById(R.id.buttonStopLogging);
            if (buttonStop != null) {
                buttonStop.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ReceiverModel receiverModel = ReceiverModel.getInstance();
                        boolean ok = receiverModel.stopReceiverFile();
                        _activity.showToastLong(ok ? com.eldenia.receiverfilemanager.R.string.log_file_stopped_ok : com.eldenia.receiverfilemanager.R.string.log_file_stopped_error);
                    }
                });
            }
        }

        /**
         * Keeps the name and type in fields because the dialog listeners run later. Resume starts
         * logging with fromRecursion false; the other button only shows a toast and leaves the
         * user to change the name.
         */
        public void askToFileExist(final String fileNrec, final SurveyType surveyType) {

            _filename = fileNrec;
            _surveyType = surveyType;

            AlertDialog.Builder builder = new AlertDialog.Builder(_activity)
                    .setTitle(__("Receiver File Already Exists"))
                    .setMessage(String.format(__("File %s already exist. Do you want to Resume it or use different filename?"), _filename))
            ;
            builder.setPositiveButton(__("Resume"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkAndStartSurvey2(_filename, _surveyType, false);
                }
            });
            builder.setNegativeButton(__("Use different name"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _activity.showToastLong(String.format(__("Receiver File %s already exist!"), _filename));
                    return;
                }
            });
            builder.show();
        }
        /**
         * Does nothing while any dialog holds the shared slot, including a connection progress
         * dialog. The dialog cannot be cancelled by the user, so closeProgressDialog has to be
         * reached on both the result and the error path.
         */
        public final void showFileListProgress() {
            if (_progressDialog == null) {
                _progressDialog = new ProgressDialog(_activity);
                _progressDialog.setCancelable(false);
                _progressDialog.setCanceledOnTouchOutside(false);
                _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _progressDialog.setMessage(__("Reading file list..."));
                _progressDialog.show();
            }

        }

        /**
         * Clears the shared slot after dismissing so a later show call can create a new dialog.
         */
        public void closeProgressDialog() {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
                _progressDialog = null;
            }
        }
        /**
         * Calls checkElevationMask, so a valid mask is also sent to the receiver; any non-empty
         * message counts as an error.
         */
        public final boolean shouldShowElevationmaskError() {
            String error = checkElevationMask();
            return error != null && error.length() > 0;
        }

        public final void showElevationmaskError() {
            String error = checkElevationMask();
            TextInputLayout label = (TextInputLayout) findViewById(R.id.textElevationMask);
            label.setError(error);
        }
        public final void hideElevationmaskError() {
            TextInputLayout label = (TextInputLayout) findViewById(R.id.textElevationMask);
            label.setError("");
        }

        public final boolean shouldShowFilenameError() {
            // Validates as RTK, which skips the empty-name check; the start button checks for an
            // empty name itself.
            String error = checkFileName(SurveyType.RTK);
            return error != null && error.length() > 0;
        }

        public final void showFilenameError() {
            String error = checkFileName(SurveyType.RTK);
            TextInputLayout label = (TextInputLayout) findViewById(R.id.textFileName);
            label.setError(error);
        }
        public final void hideFilenameError() {
            TextInputLayout label = (TextInputLayout) findViewById(R.id.textFileName);
            label.setError("");
        }

        /**
         * Validates the mask, then the name, stopping with a toast at the first error; the mask
         * check also writes the mask to the receiver. Then the name, chosen rate and survey type
         * are saved in SurveySettings before logging starts.
         */
        public void checkAndStartSurvey2(final String fileNrec, SurveyType surveyType, boolean fromRecursion) {
            String error = checkElevationMask();
            if (error != null && error.length() > 0) {
                _activity.showToastLong(error);
                return;
            }

            SurveySettings settings = SurveySettings.getInstance();
            error = checkFileName(SurveyType.RTK);
            if (error != null && error.length() > 0) {
                _activity.showToastLong(error);
                return;
            }
            settings._fileName = fileNrec;
            // True for a new file, false for a resume; after a resume the next panel creation
            // shows the saved name instead of asking the receiver.
            _isUpdateFileList = fromRecursion;

            Spinner spinnerLogRate = (Spinner) findViewById(R.id.spinnerLoggingRateLog);
            int sel = spinnerLogRate.getSelectedItemPosition();
            // Keeps the stored rate when nothing is selected or the position is out of range.
            if (sel >= 0 && sel < _logRateValues.size()) {
                settings._FileLoggingRate = _logRateValues.get(sel);
            }
            settings._surveyType = surveyType;

            boolean isOK = false;
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            Spinner spinnerData = (Spinner) findViewById(R.id.spinnerOutputData);
            if (spinnerData != null) {
                // Position 0 returns without any toast; 1 and 3 start a receiver file at the
                // chosen interval; 2 starts NMEA logging with the per-message rates from the
                // adapter. Without the spinner, isOK stays false and the failure toast is shown.
                int pos = spinnerData.getSelectedItemPosition();
                if (pos == 0) {
                    return;
                }
                if (pos == 1) {
                    isOK = receiverModel.startReceiverFile(settings._fileName, settings._FileLoggingRate);
                }
                else if (pos == 2) {
                    ArrayList<String> nmeaAndRates = _nmeaAdapter.getNmeaAndRates();
                    isOK = receiverModel.startReceiverFileNmea(settings._fileName, nmeaAndRates);
                }
                else if (pos == 3) {
                    isOK = receiverModel.startReceiverFile(settings._fileName, settings._FileLoggingRate);

                }
            }
            _activity.showToastLong(isOK ? String.format(__("Logging of file %s successfully started"), settings._fileName) : __("Error start logging") );
        }

        /**
         * Returns an empty string on success, otherwise a localized message. Unparsable text or a
         * value outside -90..90 is rejected before the receiver is checked. A valid value is
         * written to the receiver, so each call can change receiver state.
         */
        public String checkElevationMask()
        {
            EditText editElevationMaskLog = (EditText) findViewById(R.id.editElevationMaskLog);

            String text = editElevationMaskLog.getText().toString();
            try {
                int emask = Integer.parseInt(text);

                if (emask < -90 || emask > 90) {
                    return getString(R.string.wrong_elevation_mask);
                }

                ReceiverModel receiverModel = ReceiverModel.getInstance();

                if (!receiverModel.isWorking()) {
                    return getString(R.string.receiver_is_not_connected);
                }

                boolean isok = receiverModel.setElevationMask(emask);
                if (!isok) {
                    return getString(R.string.cant_setup_elevation_mask);
                }
            } catch (NumberFormatException e) {
                return getString(R.string.wrong_elevation_mask);
            }
            return "";
        }

        /**
         * Checks the name through SurveySettings. An empty name is an error only for survey types
         * other than RTK and BASE_RTK; a too-long name or wrong characters are errors for every
         * type.
         */
        public String checkFileName(SurveyType surveyType)
        {
            final EditText editFileNrecLog = (EditText) findViewById(R.id.editFileNameLog);

            String fileNrec = editFileNrecLog.getText().toString();
            SurveySettings surveySettings = SurveySettings.getInstance();
            ReceiverFileCheck stat = surveySettings.isReceiverFileNameCorrect(fileNrec);
            if (surveyType != SurveyType.RTK && surveyType != SurveyType.BASE_RTK && stat == ReceiverFileCheck.EMPTY) {
                return __("Please, type a receiver file name!");
            }
            else if (stat == ReceiverFileCheck.TOO_LONG) {
                return __("File name too long!");
            }
            else if (stat == ReceiverFileCheck.WRONG_CHAR) {
                return __("File has wrong chars!");
            }
            return "";
        }

        /**
         * Any position above 0 turns file logging on; the NMEA rate list is visible only for
         * position 2.
         */
        public void updateLoggingControlsDependsOnDataSpinner() {

            Spinner spinnerData = (Spinner) findViewById(R.id.spinnerOutputData);
            if (spinnerData != null) {
                int pos = spinnerData.getSelectedItemPosition();

                SurveySettings settings = SurveySettings.getInstance();
                settings._isFileLogging = pos > 0;
                enableControlsDependsOnFileLoggingCheck();

                ListView listView = (ListView)findViewById(R.id.listNmea);
                if (listView != null) {
                    listView.setVisibility(pos == 2 ? View.VISIBLE : View.GONE);
                }
            }
        }
        /**
         * Enables the name, mask and rate inputs from the logging flag. The base-info checkbox is
         * changed only when the receiver cannot wrap base corrections into its file: it is then
         * unchecked and disabled whatever the flag says; otherwise its state is left alone.
         */
        public void enableControlsDependsOnFileLoggingCheck() {

            SurveySettings settings = SurveySettings.getInstance();
            boolean isFileLogging = settings._isFileLogging;

            EditText editFileNrecLog = (EditText) findViewById(R.id.editFileNameLog);
            EditText editElevationMaskLog = (EditText) findViewById(R.id.editElevationMaskLog);
            Spinner spinnerLogRate = (Spinner) findViewById(R.id.spinnerLoggingRateLog);
            CheckBox chechBaseInfo = (CheckBox) findViewById(R.id.chechBaseInfo);

            editFileNrecLog.setEnabled(isFileLogging);
            if (editElevationMaskLog != null) {
                editElevationMaskLog.setEnabled(isFileLogging);
            }
            if (spinnerLogRate != null) {
                spinnerLogRate.setEnabled(isFileLogging);
            }


            ReceiverModel receiverModel = ReceiverModel.getInstance();
            if (chechBaseInfo != null) {
                boolean canWrap = receiverModel.canWrapBaseCorrectionIntoReceiverFile();
                if (!canWrap) {
                    chechBaseInfo.setChecked(false);
                    chechBaseInfo.setEnabled(isFileLogging && canWrap);
                }
            }

        }

        /**
         * Shows NMEA message names, each with a rate spinner, several per row, and remembers each
         * chosen spinner position in _rates by message index.
         */
        public class NMEAListAdapter extends ArrayAdapter<String> {

            public Context _context;
            public String[] _nmea;
            /**
             * Spinner position into _logRateStringsNMEA per message; 0 is "None", so a new adapter
             * starts with every message off.
             */
            public int[] _rates;

            // constructor
            public NMEAListAdapter(Context context, int resource, String[] nmea) {

                super(context, resource, nmea);
                // Names come from this fixed 14-entry array, not from the array given to super,
                // which only sets the row count.
                _nmea = new String[]{" ATT","GGA", "GLL", "GNS", "GRS", "GSA", "GST", "GSV", "GMP", "HDT", "RMC", "ROT", "VTG","ZDA"};
                _context = context;
                _rates = new int[_nmea.length];
            }
            /**
             * Builds "name:interval" entries for each message with a non-zero position, mapping
             * position p to _logRateValues index p-1. With a maximum rate of 20, GGA at position 3
             * ("5Hz") gives "GGA:0.2"; messages at 0 are left out.
             */
            public ArrayList<String> getNmeaAndRates() {

                ArrayList<String> nmeaAndRates = new ArrayList<String>();
                for (int i = 0; i < _rates.length; i++) {
                    int rate = _rates[i];
                    String s = _nmea[i];
                    if (rate > 0) {
                        nmeaAndRates.add(s + ":" + _logRateValues.get(rate-1));
                    }
                }
                return nmeaAndRates;
            }

            /**
             * Inflates a fresh row on every call without reusing the old view, so spinners are
             * rebuilt from _rates. Row p shows messages 2p, 2p+1 and 2p+2, each column only when
             * its views exist in the layout and its index is below 14; other columns are hidden.
             */
            @Override
            public View getView(final int position, View ret, ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View listItem = inflater.inflate(R.layout.list_nmea, parent, false);

                String[] nmeaData = _nmea;
                _activity.isScreenLandscape();

                TextView textM1 = listItem.findViewById(R.id.textM1);
                if (textM1 != null) {
                    final Spinner spinnerM1 = listItem.findViewById(R.id.spinnerM1);
                    int i = position*2+0;
                    textM1.setVisibility(i < nmeaData.length ? View.VISIBLE : View.GONE);
                    spinnerM1.setVisibility(i < nmeaData.length ? View.VISIBLE : View.GONE);

                    if (i < nmeaData.length) {
                        textM1.setText(_nmea[i] + ":");

                        _activity.setSpinnerAdapter(spinnerM1, _logRateStringsNMEA);
                        spinnerM1.setSelection(_rates[i]);
                        // The tag carries the message index so the listener knows which rate to
                        // update; the selection set just before restores the user's choice when a
                        // row is rebuilt.
                        spinnerM1.setTag(i);
                        spinnerM1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                if (parent == null || parent.getTag() == null) {
                                    return;
                                }
                                int p = (int) parent.getTag();
                                // Tags outside the array are ignored in this column.
                                if (p >= 0 && p < _rates.length) {
                                    _rates[p] = pos;
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }
                TextView textM2 = listItem.findViewById(R.id.textM2);
                if (textM2 != null) {
                    final Spinner spinnerM2 = listItem.findViewById(R.id.spinnerM2);
                    int i = position*2+1;
                    textM2.setVisibility(i < nmeaData.length ? View.VISIBLE : View.GONE);
                    spinnerM2.setVisibility(i < nmeaData.length ? View.VISIBLE : View.GONE);

                    if (i < nmeaData.length) {
                        textM2.setText(_nmea[i] + ":");

                        _activity.setSpinnerAdapter(spinnerM2, _logRateStringsNMEA);
                        spinnerM2.setSelection(_rates[i]);
                        spinnerM2.setTag(i);
                        spinnerM2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                if (parent == null || parent.getTag() == null) {
                                    return;
                                }
                                int p = (int) parent.getTag();
                                _rates[p] = pos;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }

                TextView textM3 = listItem.findViewById(R.id.textM3);
                if (textM3 != null) {
                    final Spinner spinnerM3 = listItem.findViewById(R.id.spinnerM3);
                    int i = position*2+2;
                    textM3.setVisibility(i < nmeaData.length ? View.VISIBLE : View.GONE);
                    spinnerM3.setVisibility(i < nmeaData.length ? View.VISIBLE : View.GONE);

                    if (i < nmeaData.length) {
                        textM3.setText(_nmea[i] + ":");
                        _activity.setSpinnerAdapter(spinnerM3, _logRateStringsNMEA);
                        spinnerM3.setSelection(_rates[i]);
                        spinnerM3.setTag(i);
                        spinnerM3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                if (parent == null || parent.getTag() == null) {
                                    return;
                                }
                                int p = (int) parent.getTag();
                                _rates[p] = pos;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }

                return listItem;
            }
        }
    }

    /**
     * Creates and installs the model for the chosen device type: GPS gets a GNSS model or its
     * emulator, TS gets a TS model or its emulator, and any other type returns without installing
     * anything. modelName is passed on as the device name.
     */
    public static void setReceiverModel(ConnectionConfiguration.DeviceType deviceType, ConnectionConfiguration.TSType tsType, String  modelName) {

        ReceiverModel rmodel = null;
        ReceiverModel.SurveyingDevice surveyDevice = null;

        if (deviceType == ConnectionConfiguration.DeviceType.GPS) {
            if (_isEmulator)
                rmodel = new EmulatorGNSSModel();
            else
                rmodel = new ReceiverModel();

            surveyDevice = ReceiverModel.SurveyingDevice.GNSS_RECEIVER;
        }
        else if (deviceType == ConnectionConfiguration.DeviceType.TS) {
            surveyDevice = ReceiverModel.SurveyingDevice.TS;

            // This TS type is served by the BLE rangefinder singleton: when one exists it is
            // wrapped in a model that also becomes its data listener and is installed directly.
            // freeInstance is called in either case, and the early return skips the shared
            // installation at the end.
            if (tsType == ConnectionConfiguration.TSType.S910) {
                BleRangefinder bleRangefinder = BleRangefinder.getInstance();
                if (bleRangefinder != null) {
                    S910TSModel model = new S910TSModel(bleRangefinder);
                    bleRangefinder.setRangefinderDataListenerSurvey(model);
                    ReceiverModel.setSurveyingDevice(model, ReceiverModel.SurveyingDevice.TS, "Leica S910", ConnectionConfiguration.TSType.LEICA);
                }
                BleRangefinder.freeInstance();
                return;
            }

            if (_isEmulator)
                rmodel = new EmulatorTSModel();
            else
                rmodel = new TSModel(tsType, modelName);

        }
        else {
            return;
        }
        ReceiverModel.setSurveyingDevice(rmodel, surveyDevice, modelName, tsType);
    }

    /**
     * Sets up the device picker: configuration spinner, method spinner, device spinner, Ethernet
     * list, connect/disconnect button and finally the logging panel. With a receiver already
     * connected, the last configuration and device are reselected first so the screen matches the
     * live connection.
     */
    public void onCreate() {
        _firstTimeSelected = true;

        _permissions = new PermissionsForConnection(_activity);

        final Spinner spinnerConfig = (Spinner) findViewById(com.eldenia.communication.R.id.spinnerConfigurations);
        final SpinnerAdapter configurationAdapter = ConfigurationManager.getInstance(_activity).spinnerAdapter(_activity, isBlackTheme());
        spinnerConfig.setAdapter(configurationAdapter);

        ReceiverModel model = ReceiverModel.getInstance();

        if (model.isConnectedOrWorking()) {
            // The spinner index is one below the manager's index because spinner position 0 holds
            // no configuration; the range check skips restoring when the result is negative or
            // past the end.
            int lastSelectedConfig = ConfigurationManager.getInstance(_activity).getLastConfigurationIndex() - 1;
            if (lastSelectedConfig >= 0 && lastSelectedConfig < spinnerConfig.getCount())
                spinnerConfig.setSelection(lastSelectedConfig);

            updateAvailableDevicesList();
            Spinner spinnerDevices = (Spinner) findViewById(R.id.spinnerAvailableDevices);
            if (spinnerDevices != null && spinnerDevices.getAdapter() != null) {
                String btName = ConfigurationManager.getInstance(_activity).getLastConfiguration().bt_name;
                int lastDev = -1;
                // Matches by substring of the stored Bluetooth name; the last matching item wins.
                for (int i = 0; i < spinnerDevices.getAdapter().getCount(); i++) {
                    String item = spinnerDevices.getAdapter().getItem(i).toString();
                    if (item.indexOf(btName) != -1) {
                        lastDev = i;
                    }
                }
                if (lastDev >= 0 && lastDev < spinnerDevices.getAdapter().getCount())
                    spinnerDevices.setSelection(lastDev);
            }
            updateEnableButtonConnect();
        }

        // Selecting a configuration loads it and marks its connection type; except on the first
        // handled event it also connects right away with the stored address or network details.
        // Each type checks its permission first and stops with a toast when it is missing.
        spinnerConfig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinnerPos = (Spinner) findViewById(com.eldenia.communication.R.id.spinnerConfigurations);

                String config = null;
                // Position 0 and out-of-range positions leave config null, so nothing is loaded.
                if (position > 0 && position < configurationAdapter.getCount()) {
                    config = configurationAdapter.getItem(position).toString();
                }

                if (position != 0 && config != null && config.length() > 0) {
                    String fr = "";

                    boolean isBase = getIntent().hasExtra("IsBaseConnection");
                    ConnectionConfiguration con = ConfigurationManager.getInstance(_activity).readAndSetConfiguration(config, isBase, _activity);
                    if (con != null) {

                        if (con.connectionType == ConnectionConfiguration.ConnectionType.BLUETOOTH) {
                            if (!_permissions.checkBluetoothPermissions()) {
                                _activity.showToastLong(__("Permission required"));
                                return;
                            }
                            RadioButton radButton = (RadioButton) findViewById(com.eldenia.communication.R.id.radioButtonBluetooth);
                            if (radButton != null)
                                radButton.setSelected(true);

                            // getRemoteDevice rejects a malformed address with an exception; it is
                            // caught and printed so the listener returns normally.
                            if (!_firstTimeSelected) {
                                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                try {
                                    if (con.bt_address != null && con.bt_address.length() > 0) {
                                        BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(con.bt_address);
                                        connectBluetooth(dev, con.name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (con.connectionType == ConnectionConfiguration.ConnectionType.WIFI_AP) {
                            if (!_permissions.checkWiFiPermissions()) {
                                _activity.showToastLong(__("Permission required"));
                                return;
                            }
                            RadioButton radButton = (RadioButton) findViewById(com.eldenia.communication.R.id.radioButtonWiFiAP);
                            if (radButton != null)
                                radButton.setSelected(true);

                            if (!_firstTimeSelected) {
                                ReceiverInfo info = new ReceiverInfo();
                                info.IPAddress = con.ip_address;
                                info.NetworkPort = con.port;
                                info.Login = con.login;
                                info.Password = con.password;
                                info.Board = con.Board;
                                info.Model = con.Model;
                                connectWiFiAP(info);
                            }
                        } else if (con.connectionType == ConnectionConfiguration.ConnectionType.WIFI_NETWORK) {
                            if (!_permissions.checkWiFiAPPermissions()) {
                                _activity.showToastLong(__("Permission required"));
                                return;
                            }
                            RadioButton radButton = (RadioButton) findViewById(com.eldenia.communication.R.id.radioButtonWiFiNetwork);
                            if (radButton != null)
                                radButton.setSelected(true);

                            if (!_firstTimeSelected) {
                                ReceiverInfo info = new ReceiverInfo();
                                info.IPAddress = con.ip_address;
                                info.NetworkPort = con.port;
                                info.Login = con.login;
                                info.Password = con.password;
                                info.Board = con.Board;
                                info.Model = con.Model;
                                connectWiFiNetwork(info);
                            }
                        } else if (con.connectionType == ConnectionConfiguration.ConnectionType.ETHERNET) {
                            if (!_permissions.checkEthernetPermissions()) {
                                _activity.showToastLong(__("Permission required"));
                                return;
                            }
                            RadioButton radButton = (RadioButton) findViewById(com.eldenia.communication.R.id.radioButtonEthernet);
                            if (radButton != null)
                                radButton.setSelected(true);

                            if (!_firstTimeSelected) {
                                ReceiverInfo info = new ReceiverInfo();
                                info.IPAddress = con.ip_address;
                                info.NetworkPort = con.port;
                                info.Login = con.login;
                                info.Password = con.password;
                                info.Board = con.Board;
                                info.Model = con.Model;
                                connectEthernet(info);
                            }
                        }
                    }
                    else {
                        fr = String.format(__("Configuration %s could not be read"), config);
                        Toast.makeText(_activity, fr, Toast.LENGTH_SHORT).show();
                    }
                }
                // Not reached when a permission check returned early, so after a missing
                // permission the next selection is still treated as the first.
                _firstTimeSelected = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View editConfigButton = findViewById(com.eldenia.communication.R.id.buttonEditConfiguration);
        editConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, ConnectionConfigurationsActivity.class);
                startActivity(intent);
            }
        });

        final Spinner spinnerConnectMethod = (Spinner) findViewById(R.id.spinnerConnectionMethod);
        String[] item_array = _activity.getResources().getStringArray(R.array.connection_method_array);
        ArrayList<String> methods = new ArrayList<String>(Arrays.asList(item_array));
        // The switches in this class treat position 0 as Bluetooth, 1 and 2 as the two Wi-Fi modes
        // and 3 as Ethernet, so the resource array's order must match.
        spinnerConnectMethod.setAdapter(new ArrayAdapter(_activity, isBlackTheme() ? com.eldenia.communication.R.layout.blacktheme_list_bluetooth : android.R.layout.simple_list_item_1, methods));

        spinnerConnectMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateConnectedMethodIcon();

                // Requests the method's permissions as soon as it is chosen so a later search or
                // connect can go ahead; the result is not used here.
                if (position == 0) {
                    _permissions.checkBluetoothPermissions();
                }
                else if (position == 1 || position == 2) {
                    _permissions.checkWiFiPermissions();
                }
                else if (position == 3) {
                    _permissions.checkEthernetPermissions();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        updateConnectedMethodIcon();

        // Search refills the device list for the currently selected method.
        Button buttonSearch = (Button) findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAvailableDevicesList();
            }
        });

        Spinner spinnerDevices = (Spinner) findViewById(R.id.spinnerAvailableDevices);
        if (spinnerDevices != null) {
            spinnerDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateEnableButtonConnect();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Sets the button's enabled state and label once now, before any device selection event.
        updateEnableButtonConnect();

        final ListView listView = (ListView) findViewById(com.eldenia.communication.R.id.listView1);
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemClickList(parent, view, position, id);
                }
            });
        }

        // Created before any connect can start from the controls below, because the listener
        // callbacks post to this handler.
        setConnectionHandler();

        Button disconnectButton = (Button) findViewById(R.id.buttonDisconnect);

        // Acts as a toggle: with a live connection it disconnects and resets the screen; otherwise
        // it connects to the selected device by the chosen method. Only positions 0 and 1 connect
        // here; other methods do nothing on this button.
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiverModel model = ReceiverModel.getInstance();
                if (model.isConnectedOrWorking()) {
                    model.disconnect(true, true);
                    updateToDisconnectMode();
                }
                else {
                    Spinner spinner = (Spinner) findViewById(R.id.spinnerConnectionMethod);
                    int pos = spinner.getSelectedItemPosition();

                    final Spinner spinnerDevices = (Spinner) findViewById(R.id.spinnerAvailableDevices);
                    ReceiverInfo wifidev;
                    int position;
                    if (spinnerDevices != null) {
                        position = spinnerDevices.getSelectedItemPosition();
                        String name = (String) spinnerDevices.getItemAtPosition(position);
                        // Device items may carry extra lines after the name, for example
                        // "Rover\nextra" becomes "Rover"; a newline at index 0 is left in place.
                        if (name.indexOf('\n') > 0) {
                            name = name.substring(0, name.indexOf('\n'));
                        }

                        switch (pos) {
                            case 0: { // Bluetooth
                                BluetoothDeviceWithName devName = _bluetoothEnumerator.getDevice(position);
                                connectBluetooth(devName.device, name);
                                break;
                            }
                            case 1: { // Wifi
                                wifidev = _wifiEnumerator.getDevice(position);
                                connectWiFiAP(wifidev);
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Restores the method and device of the last saved configuration for the base or rover
        // side. The switch maps the connection type to a method position; an unknown type gives -1
        // and leaves the method spinner untouched.
        ConfigurationManager configManager = ConfigurationManager.getInstance(_activity);
        ConnectionConfiguration config = configManager.getLastSavedConfiguration(_isBase);
        if (config != null) {
            int sel = 1;
            switch(config.connectionType) {
                case BLUETOOTH:
                    sel = 0;
                    break;
                case WIFI_AP:
                    sel = 2;
                    break;
                case WIFI_NETWORK:
                    sel = 1;
                    break;
                case ETHERNET:
                    sel = 3;
                    break;
                default:
                    sel = -1;
                    break;
            }
            if (sel >= 0 && sel < spinnerConnectMethod.getCount()) {
                spinnerConnectMethod.setSelection(sel);
            }

            sel = -1;
            if (spinnerDevices != null) {
                for (int k = 0; k < spinnerDevices.getCount(); k++) {
                    String dev = (String)spinnerDevices.getItemAtPosition(k);
                    // A device item must start with the stored Bluetooth name; the last such item
                    // is selected.
                    if (dev.indexOf(config.bt_name) == 0) {
                        sel = k;
                    }
                }
                if (sel >= 0 && sel < spinnerDevices.getCount()) {
                    spinnerDevices.setSelection(sel);
                }
            }
        }

        // A new panel is created on each onCreate, replacing any earlier one held in _logging.
        _logging = new LoggingTab();
        _logging.onCreateLogging();

    }

    /**
     * Handles a tap in the device list: refreshes the static selection, derives a display name,
     * installs the receiver model, then connects by the method checked in the radio group.
     * Emulator and JMATE entries stop once the model is installed, without connecting.
     */
    public void onItemClickList(final AdapterView<?> parent, View view, int position, long id) {
        _isEmulator = getSelectedIsEmulator();
        _deviceType = getSelectedDeviceType();
        _tsType = getSelectedTSType();

        String name = "";

        RadioGroup radioGroupMethod = (RadioGroup)findViewById(com.eldenia.communication.R.id.radioGroupConnectionType);
        int methodID = radioGroupMethod.getCheckedRadioButtonId();

        if (_isEmulator) {
            if (_deviceType == ConnectionConfiguration.DeviceType.GPS) {
                name = "GNSS Emulator";
            }
            else {
                name = "TS Emulator";
            }
        }
        else {
            if (_deviceType == ConnectionConfiguration.DeviceType.JMATE) {
                // For JMATE the list holds Wi-Fi scan results, and the SSID serves as the name.
                ScanResult result = (ScanResult)_jmateListAdapter.getItem(position);
                name = result.SSID;
            }
            else if (methodID == com.eldenia.communication.R.id.radioButtonBluetooth) {
                Adapter adapter = _bluetoothEnumerator.listAdapter();
                name = adapter.getItem(position).toString();
            }
            else if (methodID == com.eldenia.communication.R.id.radioButtonWiFiNetwork) {
                Adapter adapter = _wifiEnumerator.listAdapter();
                name = adapter.getItem(position).toString();
            }

            // Keeps only the first line of the item text, as the disconnect button handler does.
            if (name.indexOf('\n') > 0) {
                name = name.substring(0, name.indexOf('\n'));
            }
        }

        if (_setReceiverModelInterface != null) {
            _setReceiverModelInterface.setReceiverModel(_deviceType, _tsType, name);
        }
        else {
            setReceiverModel(_deviceType, _tsType, name);
        }

        if (_isEmulator) {
            return;
        }
        else if (_deviceType == ConnectionConfiguration.DeviceType.JMATE)
        {
            ScanResult result = (ScanResult)_jmateListAdapter.getItem(position);
            return;
        }

        if (methodID == com.eldenia.communication.R.id.radioButtonBluetooth) {

            BluetoothDeviceWithName btname = _bluetoothEnumerator.getDevice(position);
            connectBluetooth(btname.device, name);
        }
        else if (methodID == com.eldenia.communication.R.id.radioButtonWiFiAP) {

            ReceiverInfo wifidev = _wifiEnumerator.getDevice(position);
            connectWiFiAP(wifidev);
        }
        else if (methodID == com.eldenia.communication.R.id.radioButtonWiFiNetwork) {

            ReceiverInfo wifidev = _wifiEnumerator.getDevice(position);
            connectWiFiNetwork(wifidev);
        }
        else if (methodID == com.eldenia.communication.R.id.radioButtonEthernet) {
            // Position 4 is the CONNECT row of the list built from restoreLastNetworkSettings;
            // taps on the four value rows do not connect.
            if (position == 4) {
                onEthernetConnectButtonClicked2();
            }
        }
    }



    /**
     * The connection runs asynchronously: the model reports back through this object's listener
     * methods, which post to the handler. The method returns true in every case, so it only
     * signals that the attempt was started.
     */
    public final boolean connectBluetooth(BluetoothDevice device, String devName) {
        _btdevice = device;
        showConnectionProgress();

        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("connectBluetooth=" + devName + " device=" + device.toString());
        }

        devName = devName.replace("Bluetooth to", "");


        ReceiverModel model = ReceiverModel.getInstance();
        model.connectToBluetooth(device, this);

        return true;
    }

    /**
     * Shown only while the shared dialog slot is free. Cancel interrupts the model's connect
     * thread and frees the slot before dismissing, so a later attempt can show a new dialog.
     */
    public final void showConnectionProgress() {
        if (_progressDialog == null) {
            ProgressDialog progressDialog = new ProgressDialog(_activity);
            progressDialog.setTitle(__("Please Wait!!"));
            progressDialog.setMessage(__("Wait!!"));
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(com.eldenia.communication.R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReceiverModel.getInstance().interruptConnectThread();
                    _progressDialog = null;
                    dialog.dismiss();
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog = progressDialog;
            progressDialog.show();
        }
    }

    /**
     * Skipped once the activity is destroyed, leaving the field set. dismiss can throw
     * IllegalArgumentException when the dialog's window is no longer attached; it is caught so the
     * handler carries on.
     */
    public void closeProgressDialog() {
        if (_activity.isDestroyed()) {
            return;
        }
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    /**
     * Stops both discoveries, switches the mobile access point on when the enumerator reports it
     * off, and hands the actual connection to ConnectionActivity through extras. Returns true in
     * every case; success is known only in that activity.
     */
    public final boolean connectWiFiAP(final ReceiverInfo info) {
        stopBluetoothDiscover();
        stopWiFiDiscover();

        if (_wifiEnumerator != null && !_wifiEnumerator.checkMobileAp()) {
            _wifiEnumerator.activateMobileAP3(true);
            Toast.makeText(_activity, __("wifi AP is disabled... making it enabled"), Toast.LENGTH_LONG).show();
        }

        _wifidevice = info;

        // The selected device item names the connection; when none is selected, or it names an
        // Ethernet connection, a name is built from the receiver's model and ID.
        String name = getConfigurationName();
        if (name == null || name.indexOf("Ethernet to") != -1) {
            name = "WiFi to " + info.Model + " " + info.Id;
        }

        Intent intent = new Intent(_activity, ConnectionActivity.class);
        intent.putExtra("ConnectionType", "WIFI_AP");
        intent.putExtra("Login", "");
        intent.putExtra("IPAddress", info.IPAddress);
        intent.putExtra("NetworkPort", info.NetworkPort);
        intent.putExtra("Login", "");
        intent.putExtra("Password", "1234");
        intent.putExtra("ConfigurationName", name);
        // Forwarding these extras carries auto-connect and this screen's base or rover context
        // into the launched activity; IsBaseConnection falls back to _isBase only when the extra
        // cannot be read as a boolean.
        if (getIntent().hasExtra("AutoConnect")) {
            intent.putExtra("AutoConnect",  getIntent().getStringExtra("AutoConnect"));
        }
        if (getIntent().hasExtra("IsBaseConnection")) {
            intent.putExtra("IsBaseConnection", getIntent().getBooleanExtra("IsBaseConnection", _isBase));
        }
        if (getIntent().hasExtra("BaseConnectionName")) {
            intent.putExtra("BaseConnectionName",  getIntent().getStringExtra("BaseConnectionName"));
        }
        if (getIntent().hasExtra("RoverConnectionName")) {
            intent.putExtra("RoverConnectionName",  getIntent().getStringExtra("RoverConnectionName"));
        }

        startActivity(intent);

        return (true);
    }

    /**
     * Same flow as connectWiFiAP, with connection type WIFI and a Wi-Fi check in place of the
     * access-point check.
     */
    public final boolean connectWiFiNetwork(final ReceiverInfo info) {
        stopBluetoothDiscover();
        stopWiFiDiscover();

        if (_wifiEnumerator != null && _wifiEnumerator.checkWiFi()) {
            _wifiEnumerator.activateWiFi();
            Toast.makeText(_activity, __("wifi is disabled... making it enabled"), Toast.LENGTH_LONG).show();
        }

        _wifidevice = info;

        String name = getConfigurationName();
        if (name == null || name.indexOf("Ethernet to") != -1) {
            name = "WiFi to " + info.Model + " " + info.Id;
        }

        Intent intent = new Intent(_activity, ConnectionActivity.class);
        intent.putExtra("ConnectionType", "WIFI");
        intent.putExtra("Login", "");
        intent.putExtra("IPAddress", info.IPAddress);
        intent.putExtra("NetworkPort", info.NetworkPort);
        intent.putExtra("Login", "");
        intent.putExtra("Password", "1234");
        intent.putExtra("ConfigurationName", name);
        if (getIntent().hasExtra("AutoConnect")) {
            intent.putExtra("AutoConnect",  getIntent().getStringExtra("AutoConnect"));
        }
        if (getIntent().hasExtra("IsBaseConnection")) {
            intent.putExtra("IsBaseConnection", getIntent().getBooleanExtra("IsBaseConnection", _isBase));
        }
        if (getIntent().hasExtra("BaseConnectionName")) {
            intent.putExtra("BaseConnectionName",  getIntent().getStringExtra("BaseConnectionName"));
        }
        if (getIntent().hasExtra("RoverConnectionName")) {
            intent.putExtra("RoverConnectionName",  getIntent().getStringExtra("RoverConnectionName"));
        }

        startActivity(intent);
        return true;
    }

    /**
     * Unlike the Wi-Fi paths, this stops only Bluetooth discovery and passes the login and
     * password from info. Without a selected name, one is built from address and port, its prefix
     * chosen by a case-insensitive search of the login for one of two tags.
     */
    public final boolean connectEthernet(final ReceiverInfo info) {

        stopBluetoothDiscover();

        String name = getConfigurationName();
        if (name == null) {
            if (info.Login != null && info.Login.toLowerCase(Locale.US).indexOf("netgear:") != -1) {
                name = "NetGear to " + info.IPAddress + " port " + info.NetworkPort;
            }
            else if (info.Login != null && info.Login.toLowerCase(Locale.US).indexOf("nethub:") != -1) {
                name = "NetHub to " + info.IPAddress + " port " + info.NetworkPort;
            }
            else {
                name = "Ethernet to " + info.IPAddress + " port " + info.NetworkPort;
            }
        }

        Intent intent = new Intent(_activity, ConnectionActivity.class);
        intent.putExtra("ConnectionType", "ETHERNET");
        intent.putExtra("IPAddress", info.IPAddress);
        intent.putExtra("NetworkPort", info.NetworkPort);
        intent.putExtra("Login", info.Login);
        intent.putExtra("Password", info.Password);
        intent.putExtra("ConfigurationName", name);
        if (getIntent().hasExtra("AutoConnect")) {
            intent.putExtra("AutoConnect",  getIntent().getStringExtra("AutoConnect"));
        }
        if (getIntent().hasExtra("IsBaseConnection")) {
            intent.putExtra("IsBaseConnection", getIntent().getBooleanExtra("IsBaseConnection", _isBase));
        }
        if (getIntent().hasExtra("RoverConnectionName")) {
            intent.putExtra("RoverConnectionName",  getIntent().getStringExtra("RoverConnectionName"));
        }
        if (getIntent().hasExtra("BaseConnectionName")) {
            intent.putExtra("BaseConnectionName",  getIntent().getStringExtra("BaseConnectionName"));
        }

        startActivity(intent);

        return (true);
    }
    /**
     * Exceptions from cancelling are printed and swallowed, so callers can stop discovery whether
     * or not it is running.
     */
    public void stopBluetoothDiscover()
    {
        try {
            if (_bluetoothEnumerator != null) {
                _bluetoothEnumerator.cancelDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopWiFiDiscover()
    {
        try {
            if (_wifiEnumerator != null) {
                _wifiEnumerator.cancelDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the handler once; later calls keep the existing one. Message codes: 1 means a
     * Bluetooth socket connected, 2 a socket client connected, 0 and -1 carry an error string, and
     * 3 reaches no branch, so it only closes the progress dialog.
     */
    public void setConnectionHandler() {
        if (_connectedHandler != null) {
            return;
        }
        _connectedHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                closeProgressDialog();
                // For Bluetooth, a configuration is saved under the known name for the device
                // address, or under a built name, and made current for the base or rover side;
                // then the button, antenna views and receiver info are refreshed.
                if (msg.what == 1) {

                    String name = null;
                    if (_btdevice != null) {
                        name = ConfigurationManager.getInstance(_activity).getConfigurationNameForBluetoothDevice(_btdevice.getAddress());
                        if (name == null) {
                            name = "Bluetooth to " + _btdevice.getName();
                        }
                    }
                    stopBluetoothDiscover();
                    stopWiFiDiscover();
                    MainCommunicationActivity.setIsAfterConnection();

                    if (name != null) {
                        _deviceType = getSelectedDeviceType();
                        _tsType = getSelectedTSType();
                        _isEmulator = getSelectedIsEmulator();
                        ConfigurationManager configManager = ConfigurationManager.getInstance(_activity);
                        ConnectionConfiguration config = configManager.addConfiguration(_btdevice, name, _deviceType, _tsType);
                        boolean isBase = getIntent().hasExtra("IsBaseConnection");
                        configManager.setConfiguration(config, isBase,  _activity);
                    }

                    updateEnableButtonConnect();
                    setupAntennaAndSurveySettings();
                    updateReceiverInfoInBackground();
                }
                else if (msg.what == 2)  {
                    // Network connections continue in ConnectionActivity with the stored receiver
                    // details; credentials are added only when a password is present, and
                    // AutoConnect only along with them.
                    MainCommunicationActivity.setIsAfterConnection();
                    Intent intent = new Intent(_activity, ConnectionActivity.class);
                    if (_wifidevice != null && _wifidevice.Password != null) {
                        intent.putExtra("IPAddress", _wifidevice.IPAddress);
                        intent.putExtra("NetworkPort", _wifidevice.NetworkPort);
                        intent.putExtra("Login", _wifidevice.Login);
                        intent.putExtra("Password", _wifidevice.Password);
                        if (getIntent().hasExtra("AutoConnect")) {
                            intent.putExtra("AutoConnect", getIntent().getStringExtra("AutoConnect"));
                        }
                    }
                    if (_wifidevice != null && _wifidevice.Prompt != null) {
                         intent.putExtra("Prompt", _wifidevice.Prompt);
                    }
                    stopBluetoothDiscover();
                    stopWiFiDiscover();
                    startActivity(intent);
                }
                else if (msg.what == 0 || msg.what == -1) {
                    // The text comes from connectedError or connectedLoginError.
                    String error = (String) msg.obj;
                    Toast.makeText(_activity, error, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Posts code 1 with the socket; the null check drops a report that arrives before the handler
     * exists.
     */
    @Override
    public void connectedOK(BluetoothSocket socket) {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, 1, socket).sendToTarget();
        }
    }

    /**
     * Uses the exception's localized message, or a generic text when the exception is null. A
     * message starting with the socket read-failure text is replaced by the localized connection
     * error string before being posted as code 0.
     */
    @Override
    public void connectedError(IOException e) {

        String error;
        if (e != null) {
            error = e.getLocalizedMessage();
        }
        else {
            error = "Error!";
        }
        if (error != null && error.indexOf("read failed, socket might closed or timeout") == 0) {
            error = getString(com.eldenia.communication.R.string.connection_error_str);
        }

        Message.obtain(_connectedHandler, 0, error).sendToTarget();
    }

    /**
     * Code 3 has no branch in the handler, so a disconnect report only closes the progress dialog.
     */
    @Override
    public void disconnected() {
        Message.obtain(_connectedHandler, 3).sendToTarget();
    }

    @Override
    public void connectedLoginError(final MySocketClient client, String error) {
        Message.obtain(_connectedHandler, -1, error).sendToTarget();
    }

    @Override
    public void connectedOK(MySocketClient client) {
        Message.obtain(_connectedHandler, 2, client).sendToTarget();
    }

    @Override
    public void connectionPrompt(String prompt) {
    }


    /**
     * Returns null without an activity, as the other wrappers below return nothing or an empty
     * string.
     */
    public View findViewById(int id) {
        if (_activity == null)
            return null;
        return _activity.findViewById(id);
    }

    public void startActivity(Intent intent) {
        if (_activity != null)
            _activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requid) {
        if (_activity != null)
            _activity.startActivityForResult(intent, requid);
    }

    public String getString(int id) {

        return _activity == null ? "" : _activity.getString(id);
    }

    public boolean isBlackTheme() {
        return ThemeUtils.isBlackTheme();
    }

    public Intent getIntent() {
        return _activity.getIntent();
    }

    /**
     * Forwarded so the permission helper can act on the user's answer; ignored before onCreate
     * creates the helper.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (_permissions != null) {
            _permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Selecting placeholder position 0 on the configuration spinner fires its listener without
     * loading or connecting anything.
     */
    public void updateToDisconnectMode() {
        Button disconnectButton = (Button) findViewById(R.id.buttonDisconnect);
        disconnectButton.setText(R.string.connect2);
        Spinner configurationSpinner = (Spinner) findViewById(com.eldenia.communication.R.id.spinnerConfigurations);
        configurationSpinner.setSelection(0);
    }

    /**
     * Connects with the receiver info entered in the Ethernet settings list.
     */
    public void onEthernetConnectButtonClicked2() {
        if (_listAdapter == null)
            return;

        ReceiverInfo reinfo = _listAdapter.getReceiverInfo();

        connectEthernet(reinfo);
    }

    /**
     * Only under the branch check do the antenna, survey and device-info views follow the
     * connection state. The click handlers are attached in every case, and the survey and antenna
     * summaries are refreshed in the background.
     */
    public void setupAntennaAndSurveySettings() {

        if (JMTBranches.isPeterUI()) {
            ReceiverModel model = ReceiverModel.getInstance();
            boolean isConnected = model.isConnectedOrWorking();

            View buttonAntenna = findViewById(R.id.buttonAntenna);
            if (buttonAntenna != null) {
                buttonAntenna.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            }
            View buttonSurveyInfo = findViewById(R.id.buttonSurveyInfo);
            if (buttonSurveyInfo != null) {
                buttonSurveyInfo.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            }

            View buttonAntenna2 = findViewById(R.id.buttonAntenna2);
            if (buttonAntenna2 != null) {
                buttonAntenna2.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            }
            View buttonSurveyInfo2 = findViewById(R.id.buttonSurveyInfo2);
            if (buttonSurveyInfo2 != null) {
                buttonSurveyInfo2.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            }

            View textConnectedDeviceInformation = findViewById(R.id.textConnectedDeviceInformation);
            if (textConnectedDeviceInformation != null) {
                textConnectedDeviceInformation.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            }

        }

        Button buttonSurveyInfo = (Button) findViewById(R.id.buttonSurveyInfo);
        if (buttonSurveyInfo != null) {
            buttonSurveyInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the settings screen; a long press offers the saved survey styles
                    // instead.
                    showSurveySettings();
                }
            });

            buttonSurveyInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInfoMenu();
                    return true;
                }
            });
        }

        Button buttonSurveyInfo2 = (Button) findViewById(R.id.buttonSurveyInfo2);
        if (buttonSurveyInfo2 != null) {
            buttonSurveyInfo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSurveySettings();
                }
            });
        }
        updateSurveyingInformation();

        Button buttonAntenna = (Button) findViewById(R.id.buttonAntenna);
        if (buttonAntenna != null) {
            buttonAntenna.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAntennaSettings();
                }
            });
            buttonAntenna.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showAntennaMenu();
                    return true;
                }
            });
        }

        Button buttonAntenna2 = (Button) findViewById(R.id.buttonAntenna2);
        if (buttonAntenna2 != null) {
            buttonAntenna2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAntennaSettings();
                }
            });
        }
    }

    /**
     * Lists up to five recently used antennas; choosing one parses its title back into antenna
     * data, stores it for the base or rover side and refreshes the summary.
     */
    public void showAntennaMenu() {
        Button buttonAntenna = (Button) findViewById(R.id.buttonAntenna);
        if (buttonAntenna == null)
            return;

        final PopupMenu popup = new PopupMenu(_activity, buttonAntenna);

        String[] lastAntennas = SurveySettings.getInstance().getLastAntennas();
        if (lastAntennas != null && lastAntennas.length > 0) {
            // Item ids and orders only affect display, since the click handler reads the title
            // rather than the id.
            popup.getMenu().add(Menu.NONE, 1, 1, lastAntennas[0]);
        }
        if (lastAntennas != null && lastAntennas.length > 1) {
            popup.getMenu().add(Menu.NONE, 2, 2, lastAntennas[1]);
        }
        if (lastAntennas != null && lastAntennas.length > 2) {
            popup.getMenu().add(Menu.NONE, 3, 3, lastAntennas[2]);
        }
        if (lastAntennas != null && lastAntennas.length > 3) {
            popup.getMenu().add(Menu.NONE, 4, 3, lastAntennas[3]);
        }
        if (lastAntennas != null && lastAntennas.length > 4) {
            popup.getMenu().add(Menu.NONE, 4, 3, lastAntennas[4]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // menu title is the antenna ID followed by the antenna description
                String title = item.getTitle().toString();
                // Without a space the ID is empty and the whole title is parsed; for example "ABC
                // 1.5" gives ID "ABC" and text "1.5".
                String antennaID = title.indexOf(' ') > 0 ? title.substring(0, title.indexOf(' ')) : "";
                String antennaStr = title.indexOf(' ') > 0 ? title.substring(title.indexOf(' ') + 1) : title;

                AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaID);
                AntennaData data = ConvertAndFormat.getInstance().stringToAntenna(antennaStr, params);
                // A title that cannot be parsed leaves the settings unchanged.
                if (data == null) {
                    return true;
                }

                SurveySettings.getInstance().setAntenna(_isBase, data.antennaID, data.antennaHeight,
                        data.isSlant ? SurveySettings.AntennaHeightType.SLANT : SurveySettings.AntennaHeightType.VERTICAL,
                        data.antennaVerticalOffset, true);

                updateSurveyingInformation();

                checkAntennaAndReceiverMatch();

                return true;
            }
        });
        popup.show();
    }

    /**
     * Lists every survey style by name. The chosen style's settings are adapted to the connected
     * receiver before being copied into the shared SurveySettings, so features the hardware lacks
     * are switched off.
     */
    public void showInfoMenu() {
        Button buttonSurveyInfo = (Button) findViewById(R.id.buttonSurveyInfo);
        if (buttonSurveyInfo == null)
            return;

        final PopupMenu popup = new PopupMenu(_activity, buttonSurveyInfo);

        String[] styles = SurveySettings.enumerateSurveyStyles();

        for (int i = 0; i < styles.length; i++) {
            popup.getMenu().add(Menu.NONE, i, i, styles[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                String styleName = item.getTitle().toString();
                SurveySettings settings = SurveySettings.getInstance();
                SurveySettings newSetting = SurveySettings.getSurveySettingsForStyle(styleName);

                SurveyModel model = SurveyModel.getInstance();
                model.checkCompassAndLevels();
                adaptSettingForCurrentReceiver(newSetting);

                settings.setSettingsFromSetting(newSetting, _activity);

                updateSurveyingInformation();

                checkAntennaAndReceiverMatch();


                return true;
            }
        });
        popup.show();
    }

    /**
     * Each receiver family matches only its own antenna ID, except that the first family also
     * accepts any antenna whose database parameters mark it as not internal.
     */
    public void checkAntennaAndReceiverMatch() {
        ReceiverModel model = ReceiverModel.getInstance();
        SurveySettings surveySettings = SurveySettings.getInstance();

        String antennaID = surveySettings.getAntennaID(_isBase);
        AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaID);
        boolean isTriumph1AntennaID = "JAV_TRIUMPH-1   NONE".equals(antennaID);
        boolean isTriumph2AntennaID = "JAVTRIUMPH_2A   NONE".equals(antennaID);
        boolean isTriumph3NRAntennaID = "JAVTRIUMPH_3NRA  NONE".equals(antennaID);
        boolean isTriumph3AntennaID = "JAVTRIUMPH_3A   NONE".equals(antennaID);
        boolean isGiSMoreAntennaID = "JAVGISMORE      NONE".equals(antennaID);

        boolean isExternalAntenna = params != null && !params.isInternal;


        // a mismatch between antenna and receiver is currently not reported
        if (model.isWorking()
                && (!(model.isTriumph1() || model.isTriumph1M()) || isTriumph1AntennaID || isExternalAntenna)
                && (!model.isTriumph2() || isTriumph2AntennaID)
                && (!model.isTriumph3NR() || isTriumph3NRAntennaID)
                && (!model.isTriumph3() || isTriumph3AntennaID)
                && (!model.isGisMore() || isGiSMoreAntennaID)
                && !model.isAlpha() && !model.isAlpha2()) {
            model.isSigma();
        }
    }

    /**
     * Switches off what the hardware cannot provide: compass and levels, with the level-based
     * correction, epoch rejection and lift-and-tilt, when neither receiver nor controller has
     * them; IMU use unless both the model and the branch report an IMU.
     */
    public void adaptSettingForCurrentReceiver(SurveySettings surveySettings) {

        surveySettings.getAntennaID(_isBase);

        ReceiverModel model = ReceiverModel.getInstance();

        if (!surveySettings.isCompassAndLevelsAvailableInReceiver() && !surveySettings.isCompassAndLevelsAvailableInController()) {
            surveySettings.setShowCompassAndLevels(false);
            surveySettings._isDoPositionCorrectionByLevels = false;
            surveySettings._isRejectEpochsByLevels = false;
            surveySettings._isLiftAndTiltMode = false;
        }

        boolean hasIMU = model.hasIMU();
        hasIMU = hasIMU && JMTBranches.hasIMU();
        if (!hasIMU) {
            surveySettings._useIMU = SurveySettings.IMUMode.OFF;
        }
    }

    /**
     * Forces RTK mode, then opens the stakeout or survey settings screen for GNSS or TS; only the
     * survey settings screen is started for a result, with request code 10.
     */
    public void showSurveySettings()
    {
        _isSwitchingIntoSubView = false;
        SurveySettings settings = SurveySettings.getInstance();
        settings._isRTKMode = true;
        if (settings.isStakeout()) {
            startActivity(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER ? new Intent(_activity, StakeoutSettingsActivity2.class) : new Intent(_activity, TSStakeoutSettingsActivity.class));
        }
        else {
            startActivityForResult(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER ? new Intent(_activity, SurveyingSettingsActivity.class) : new Intent(_activity, TSSurveyingSettingsActivity.class), 10);
        }
    }

    /**
     * Opens the TS or GNSS antenna screen with request code 11. TS passes instrument and reflector
     * heights. GNSS passes a model-specific default antenna ID and vertical offset when the model
     * is recognised, plus the antenna input type for the models that report one.
     */
    public void showAntennaSettings()
    {
        _isSwitchingIntoSubView = true;
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
            SurveySettings settings = SurveySettings.getInstance();
            Intent intent = new Intent(_activity, TSAntennaActivity.class);
            intent.putExtra("HI", settings._ts_hi);
            intent.putExtra("Prism", settings._ts_prism);
            intent.putExtra("HR", settings._ts_hr);
            intent.putExtra("HRConst", settings._ts_hr_const);
            startActivityForResult(intent, 11);
        }
        else {
            Intent intent = new Intent(_activity, AntennaActivityRTK.class);
            intent.putExtra("BaseAntenna", _isBase);
            ReceiverModel model = ReceiverModel.getInstance();
            String antennaToSet = null;
            // Stays 0.0 for recognised models whose branch sets no offset, and is not sent when no
            // model matches.
            double vertoffset = 0.0;
            if (model.isTriumph1() || model.isTriumph1M() || model.isTriumph1MPlus()) {
                antennaToSet = "JAV_TRIUMPH-1   NONE";
                vertoffset = 0.182;
            }
            else if (model.isTriumph2()) {
                antennaToSet = "JAVTRIUMPH_2A   NONE";
                vertoffset = 0.025;
            }
            else if (model.isTriumph3NR()) {
                antennaToSet = "JAVTRIUMPH_3NRA  NONE";
                vertoffset = 0.025;
            }
            else if (model.isTriumph3()) {
                antennaToSet = "JAVTRIUMPH_3A   NONE";
                vertoffset = 0.0254;
            }
            else if (model.isGisMore()) {
                antennaToSet = "JAVGISMORE      NONE";
            }
            else if (model.isMaxor()) {
                antennaToSet = "TPSHIPER_LITE   NONE";
            }
            else if (model.isSigma() || model.isOmega()) {
                antennaToSet = "JAVGRANT_G3     NONE";
            }

            if (antennaToSet != null) {
                intent.putExtra("AntennaID", antennaToSet);
                intent.putExtra("AntennaVerticalOffset", vertoffset);
            }

            String inputType = "";
            if (model.isTriumph1() || model.isTriumph3() || model.isTriumph1MPlus()) {
                inputType = model.getAntennaInput();
            }
            if (inputType != null && inputType.length() > 0) {
                intent.putExtra("AntennaInputType", inputType);
            }
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Shows whether the radio for the selected method is on, creating the enumerator on first use;
     * Ethernet always shows OK. The Ethernet settings list is visible only for position 3.
     */
    public void updateConnectedMethodIcon()
    {
        final Spinner spinnerConnectMethod = (Spinner) findViewById(R.id.spinnerConnectionMethod);
        int pos = spinnerConnectMethod.getSelectedItemPosition();

        switch(pos) {
            case 0: // bluetooth
                if (_bluetoothEnumerator == null) {
                    _bluetoothEnumerator = new BluetoothEnumerator(_activity, isBlackTheme());
                }
                boolean bluetoothEnabled = _bluetoothEnumerator.checkBluetooth();
                ImageView imageSearch = (ImageView) findViewById(R.id.imageSearch);
                imageSearch.setImageResource(bluetoothEnabled ? R.drawable.button_ok : R.drawable.button_cancel);
                break;
            case 1: // WiFi
            case 2: // WiFi AP
                if (_wifiEnumerator == null) {
                    _wifiEnumerator = new EthernetEnumerator(_activity, isBlackTheme());
                }
                boolean wifiEnabled = _wifiEnumerator.checkWiFi();
                ImageView imageSearch2 = (ImageView) findViewById(R.id.imageSearch);
                imageSearch2.setImageResource(wifiEnabled ? R.drawable.button_ok : R.drawable.button_cancel);
                break;
            case 3: { // Ethernet
                ImageView imageSearch3 = (ImageView) findViewById(R.id.imageSearch);
                imageSearch3.setImageResource(R.drawable.button_ok);
                break;
            }
        }
        ListView listview = (ListView) findViewById(com.eldenia.communication.R.id.listView1);
        if (listview != null) {
            listview.setVisibility(pos == 3 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A spinner with nothing selected reports a negative position, which disables the button; the
     * label reads disconnect while a receiver is connected or working.
     */
    public void updateEnableButtonConnect()
    {
        Spinner spinnerDevices = (Spinner) findViewById(R.id.spinnerAvailableDevices);
        if (spinnerDevices != null) {
            int sel = spinnerDevices.getSelectedItemPosition();
            sel = sel >= 0 ? sel : -1;

            Button button = (Button)findViewById(R.id.buttonDisconnect);
            if (button != null) {
                button.setEnabled(sel >= 0);

                ReceiverModel model = ReceiverModel.getInstance();
                button.setText(model.isConnectedOrWorking() ? R.string.disconnect2 : R.string.connect2);
            }
        }
    }

    /**
     * Refreshes the device list for the selected method when its permission is granted; creates
     * the permission helper here if onCreate has not.
     */
    public void updateAvailableDevicesList()
    {
        if (_permissions == null) {
            _permissions = new PermissionsForConnection(_activity);
        }
        final Spinner spinnerConnectMethod = (Spinner) findViewById(R.id.spinnerConnectionMethod);
        int pos = spinnerConnectMethod.getSelectedItemPosition();
        switch (pos) {
            case 0: // bluetooth
                if (_permissions.checkBluetoothPermissions()) {
                    updateAvailableDevicesBluetooth();
                }
                break;
            case 1: // wifi
                if (_permissions.checkWiFiPermissions()) {
                    updateAvailableDevicesWiFi();
                }
                break;
            case 2: // mobile wifi
                if (_permissions.checkWiFiAPPermissions()) {
                    updateAvailableDevicesWiFiMobile();
                }
                break;
            case 3: // ethernet
                if (_permissions.checkEthernetPermissions()) {
                    updateAvailableDevicesEthernet();
                }
                break;
        }
    }

    /**
     * Attaches the enumerator's adapter before enumeration starts, so the spinner shows the list
     * the enumerator fills.
     */
    public void updateAvailableDevicesBluetooth() {

        if (!_permissions.checkBluetoothPermissions()) {
            return;
        }
        if (_bluetoothEnumerator == null) {
            _bluetoothEnumerator = new BluetoothEnumerator(_activity, isBlackTheme());
        }

        final Spinner spinnerConnectMethod = (Spinner) findViewById(R.id.spinnerAvailableDevices);
        spinnerConnectMethod.setAdapter(_bluetoothEnumerator.spinnerAdapter());

        _bluetoothEnumerator.enumerateBluetoothDevice();
    }

    public void updateAvailableDevicesWiFi() {

        if (!_permissions.checkWiFiPermissions()) {
            return;
        }
        if (_wifiEnumerator == null) {
            _wifiEnumerator = new EthernetEnumerator(_activity, isBlackTheme());
        }

        final Spinner spinnerConnectMethod = (Spinner) findViewById(R.id.spinnerAvailableDevices);
        spinnerConnectMethod.setAdapter(_wifiEnumerator.spinnerAdapter());

        _wifiEnumerator.enumerateEthernet();
    }

    /**
     * Only checks permissions; no device list is built for this method.
     */
    public void updateAvailableDevicesWiFiMobile() {

        if (!_permissions.checkWiFiAPPermissions()) {
            return;
        }
    }

    /**
     * Ethernet has no discovery: a fixed five-row list shows the last configuration's address,
     * port, login and password, followed by a CONNECT row whose button and tap both connect.
     */
    public void updateAvailableDevicesEthernet() {

        if (!_permissions.checkEthernetPermissions()) {
            return;
        }
        ArrayList<String> tuples = restoreLastNetworkSettings();

        ConnectButtonClickListener listener = new ConnectButtonClickListener() {
            @Override
            public void onEthernetConnectButtonClicked() {
                onEthernetConnectButtonClicked2();
            }
        };
        _listAdapter = new EthernetListAdapter(_activity, tuples, listener);

        final ListView listView = (ListView) findViewById(com.eldenia.communication.R.id.listView1);
        if (listView != null) {
            if (!isBlackTheme()) {
                // Opaque white background for the light theme only.
                listView.setBackgroundColor(0xffffffff);
            }
            listView.setAdapter(_listAdapter);
            _activity.setListViewHeightBasedOnChildren(listView);
        }
    }


    /**
     * Returns GPS in every case, so onItemClickList and the handler install and save a GNSS
     * receiver model.
     */
    public ConnectionConfiguration.DeviceType getSelectedDeviceType() {

        return ConnectionConfiguration.DeviceType.GPS;
    }

    /**
     * Returns one fixed TS type, which only matters for TS devices.
     */
    public ConnectionConfiguration.TSType getSelectedTSType() {

        return ConnectionConfiguration.TSType.LEICA;
    }

    /**
     * Returns false in every case, so the emulator branches are not taken on the paths that call
     * it.
     */
    public boolean getSelectedIsEmulator() {

        return false;
    }

    /**
     * Uses the last configuration's network fields, or built-in defaults when there is none or it
     * has no name. Each row is a padded label with the value on a second line; the fifth row is
     * the CONNECT item at position 4.
     */
    public ArrayList restoreLastNetworkSettings() {

        ConfigurationManager configManager = ConfigurationManager.getInstance(_activity);
        ConnectionConfiguration config = configManager.getLastConfiguration();
        String ipAddress;
        String networkPort;
        String login;
        String password;
        if (config == null || config.name == null || config.name.length() == 0) {
            ipAddress = "172.17.0.198";
            networkPort = "8002";
            login = "";
            password = "1234";
        }
        else {
            ipAddress = config.ip_address;
            networkPort = config.port;
            login = config.login;
            password = config.password;
        }
        String[] tuples = {__("IP Address") + "    :\n" + ipAddress, __("Network Port:")+"\n" + networkPort, __("Login")+"              :\n" + login, __("Password")+"      :\n" + password, __("CONNECT")};

        return new ArrayList<String>(Arrays.asList(tuples));
    }

    /**
     * Refreshes the antenna, survey and receiver summaries when the screen resumes, so changes
     * made in sub-screens are shown.
     */
    public void onResume() {
        setupAntennaAndSurveySettings();

        updateReceiverInfoInBackground();
    }
    
    /**
     * Builds both summary strings on a worker thread, since they call into ReceiverModel and
     * SurveySettings, and applies them on the UI thread; the antenna button also gets a slant or
     * vertical height icon.
     */
    public void updateSurveyingInformation() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String info = getReceiverInfo();
                final String antennaInfo = getAntennaInfo();

                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView info_text = (Button) findViewById(R.id.buttonSurveyInfo);
                        if (info_text != null) {
                            info_text.setText(info);
                        }
                        TextView antenna_text = (Button) findViewById(R.id.buttonAntenna);
                        if (antenna_text != null) {
                            antenna_text.setText(antennaInfo);
                        }
                        if (antenna_text != null) {
                            SurveySettings settings = SurveySettings.getInstance();
                            int resid = settings.getAntennaHeightType(_isBase) == SurveySettings.AntennaHeightType.SLANT ? R.drawable.antenna_height_slant : R.drawable.antenna_height_vertical;
                            antenna_text.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads receiver info, battery voltage and option flags off the UI thread and composes the
     * multi-line summary in _receiverInfoStr, which a UI-thread step then shows.
     */
    public void updateReceiverInfoInBackground() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                _receiverInfoStr = "";

                ReceiverModel model = ReceiverModel.getInstance();
                if (model.isConnectedOrWorking()) {

                    ReceiverModel receiverModel = ReceiverModel.getInstance();
                    ReceiverInfo info = receiverModel.getReceiverInfo();
                    double voltage = receiverModel.getBatteryVoltage();
                    // Voltage is rounded to whole volts, for example 7.6 becomes "8V".
                    String voltPercent = String.format(Locale.US, "%.0fV", voltage);

                    String[] titles = new String[]{"_GPS", "_GLO", "_GAL", "COMP", "_POS", "_RAW", "AUTH"};

                    ArrayList<OAFItem> items = receiverModel.getOAFForOptions(titles);

                    int timest = 0;
                    int freq = 0;
                    String capabilities = "";
                    // For each enabled option the earliest non-zero date is kept in timest.
                    // Constellation options add a label, the AUTH option adds one label per set
                    // bit among its top three, and the position and raw options keep their highest
                    // value in freq.
                    for (OAFItem item : items) {
                        if (item.title != null) {
                            if (item.title.equals("AUTH")) {
                                if ((item.cur & 0x80) != 0)
                                {
                                    if (capabilities.length() > 0) {
                                        capabilities += ", ";
                                    }
                                    capabilities += "JMT";
                                }
                                if ((item.cur & 0x40) != 0)
                                {
                                    if (capabilities.length() > 0) {
                                        capabilities += ", ";
                                    }
                                    capabilities += "Justin";
                                }
                                if ((item.cur & 0x20) != 0)
                                {
                                    if (capabilities.length() > 0) {
                                        capabilities += ", ";
                                    }
                                    capabilities += "CDU";
                                }
                            }
                            if (item.title.equals("_GPS") && item.cur > 0) {
                                if (capabilities.length() > 0) {
                                    capabilities += ", ";
                                }
                                capabilities += "GPS";
                                if (item.date != 0 && (timest == 0 || item.date < timest)) {
                                    timest = item.date;
                                }
                            }
                            if (item.title.equals("_GLO") && item.cur > 0) {
                                if (capabilities.length() > 0) {
                                    capabilities += ", ";
                                }
                                capabilities += "GLONASS";
                                if (item.date != 0 && (timest == 0 || item.date < timest)) {
                                    timest = item.date;
                                }
                            }
                            if (item.title.equals("_GAL") && item.cur > 0) {
                                if (capabilities.length() > 0) {
                                    capabilities += ", ";
                                }
                                capabilities += "Gallileo";
                                if (item.date != 0 && (timest == 0 || item.date < timest)) {
                                    timest = item.date;
                                }
                            }
                            if (item.title.equals("COMP") && item.cur > 0) {
                                if (capabilities.length() > 0) {
                                    capabilities += ", ";
                                }
                                capabilities += "Beidou";
                                if (item.date != 0 && (timest == 0 || item.date < timest)) {
                                    timest = item.date;
                                }
                            }
                            if (item.title.equals("_POS") && item.cur > 0) {
                                if (item.cur > freq) {
                                    freq = item.cur;
                                }
                                if (item.date != 0 && (timest == 0 || item.date < timest)) {
                                    timest = item.date;
                                }
                            }
                            if (item.title.equals("_RAW") && item.cur > 0) {
                                if (item.cur > freq) {
                                    freq = item.cur;
                                }
                                if (item.date != 0 && (timest == 0 || item.date < timest)) {
                                    timest = item.date;
                                }
                            }
                        }
                    }
                    if (freq > 0) {
                        if (capabilities.length() > 0) {
                            capabilities += ", ";
                        }
                        // freq is divided into 1000 with integer division, for example 100 gives
                        // "10Hz" and 50 gives "20Hz".
                        capabilities += 1000/freq + "Hz";
                    }
                    String timestr = "";
                    if (timest > 0) {
                        // The earliest date is printed zero-padded to six digits, for example 1234
                        // becomes "001234".
                        timestr = __("Expired:") + String.format("%06d", timest);
                    }

                    if (info != null) {
                        // Landscape puts battery and capabilities on one line; portrait gives each
                        // its own line.
                        if (_activity.isScreenLandscape()) {
                            _receiverInfoStr = __("Model:") + info.Model + "\t\t" + __("Serial Number:") + info.SN + "\n" +
                                    __("Firmware:") + info.FW + "\t\t" + __("Battery:") + voltPercent + "\t\t" +
                                    __("Capabilities:") + capabilities + "\n" + __("Subscriptions:") + timestr;
                        }
                        else {
                            _receiverInfoStr = __("Model:") + info.Model + "\t\t" + __("Serial Number:") + info.SN + "\n" +
                                    __("Firmware:") + info.FW + "\t\t" + __("Battery:") + voltPercent + "\n" +
                                    __("Capabilities:") + capabilities + "\n" + __("Subscriptions:") + timestr;
                        }
                    }
                }
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView connection_text = (TextView) findViewById(R.id.textConnectedDeviceInformation2);
                        connection_text.setText(_receiverInfoStr);
                    }
                });
            }
        }).start();
    }



    /**
     * Composes the survey summary with tabs between entries in landscape and newlines in portrait.
     * It also syncs the IMU mode from the receiver into SurveySettings, saving settings when a
     * receiver without an IMU had it switched on.
     */
    public String getReceiverInfo() {
        SurveySettings surveySettings = SurveySettings.getInstance();

        surveySettings.updateAntennaHeight(_isBase);
        surveySettings.updateTSMeasurementType();
        ConvertAndFormat.getInstance();
        String ret = "";

        String separator = ScreenSizeUtils.isScreenLandscape(_activity) ? "\t" : "\n";

        // 5Hz is listed only while IMU use is off.
        if (surveySettings._is5HzMode && surveySettings._useIMU == SurveySettings.IMUMode.OFF) {
            ret += " " + __("5Hz") + separator;
        }

        if (surveySettings._isLiftAndTiltMode) {
            // Lift-and-tilt replaces everything collected so far rather than appending to it.
            ret = _activity.getString(R.string.string_lift_tilt_survey_title) + separator;
        }
        else if (surveySettings.isUseCompassAndLevelsFromReceiver()) {
            ret += __("Use Compass/Levels") + separator;
        }

        ReceiverModel model = ReceiverModel.getInstance();
        if (model.hasIMU()) {
            final String imu = model.getIMUMode();
            // Unknown mode strings leave the stored mode unchanged.
            if (imu.equals("off")) {
                surveySettings._useIMU = SurveySettings.IMUMode.OFF;
            } else if (imu.equals("fixed_tip")) {
                surveySettings._useIMU = SurveySettings.IMUMode.FIXED_TIP;
            } else if (imu.equals("moving_tip")) {
                surveySettings._useIMU = SurveySettings.IMUMode.MOVING_TIP;
            } else if (imu.equals("real_time")) {
                surveySettings._useIMU = SurveySettings.IMUMode.REALTIME;
            }
        }
        else {
            if (surveySettings._useIMU != SurveySettings.IMUMode.OFF) {
                surveySettings._useIMU = SurveySettings.IMUMode.OFF;
                surveySettings.saveSettings(null);
            }
        }

        String tiltstr = "";
        switch (surveySettings._useIMU) {
            case REALTIME:
                tiltstr = __("IMU RealTime");
                break;
            case MOVING_TIP:
                tiltstr = __("IMU MovingTip");
                break;
            case FIXED_TIP:
                tiltstr = __("IMU FixedTip");
                break;
        }
        if (tiltstr.length() > 0) {
            ret += tiltstr + separator;
        }
        // The character before RTPK shows the fix mode: a space, a plus, a bar, or nothing for
        // other modes; no separator follows, so the elevation mask text comes right after it.
        if (surveySettings._RTPKTime > 0) {
            if (surveySettings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
                ret += " RTPK";
            } else if (surveySettings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED) {
                ret += "+RTPK";
            } else if (surveySettings._RTPKFixMode == SurveySettings.RTPKFixMode.FIRST_FIX) {
                ret += "|RTPK";
            } else {
                ret += "RTPK";
            }
        }

        int elmask = model.getElevationMask();
        ret += __("Elevation Mask:") + elmask + __("\u00b0") + separator;

        // Shows the minimum engine count from settings, for example "(min 2 eng.)" once the format
        // is filled.
        if (model.isMultiRTKOn()) {
            String fr = String.format(__("(min %d eng.)"), surveySettings._minimalNumberOfRTKEngines);
            ret += __("Multi RTK") + fr + separator;

        }

        if (model.getDoubleCheck()) {
            ret += __("Double Check") + separator;
        }

        return ret;
    }

    /**
     * GNSS shows the formatted antenna ID, height and offset; TS shows HR and HI on two lines.
     */
    public String getAntennaInfo() {
        SurveySettings surveySettings = SurveySettings.getInstance();

        surveySettings.updateAntennaHeight(_isBase);
        surveySettings.updateTSMeasurementType();
        ConvertAndFormat conv = ConvertAndFormat.getInstance();
        String ret = "";

        boolean ts = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
        if (!ts) {
            String antenna = conv.antennaToString(surveySettings.getAntennaID(_isBase), surveySettings.getAntennaHeight(_isBase), false, surveySettings.getAntenaVerticalHeightOffset(_isBase));
            ret += antenna;
        }
        else {
            ret += "HR=" + conv.heightToString(surveySettings._ts_hr) + "\n";
            ret += "HI=" + conv.heightToString(surveySettings._ts_hi);
        }

        return ret;
    }

    public void setIsBase(boolean isBase) {
        _isBase = isBase;
    }

    /**
     * Reads the device spinner, not the configuration spinner; position 0 or no selection gives
     * null, which makes the connect methods build a name.
     */
    public String getConfigurationName() {
        final Spinner spinnerConfig = (Spinner)findViewById(R.id.spinnerAvailableDevices);

        int pos = spinnerConfig.getSelectedItemPosition();
        if (pos > 0 && spinnerConfig.getSelectedItem() != null) {
            return spinnerConfig.getSelectedItem().toString();
        }

        return null;
    }

}
