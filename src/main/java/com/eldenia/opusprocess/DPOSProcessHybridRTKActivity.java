/*
 * Collects log-file items passed in through the intent, lets the user pick a DPOS server, network,
 * process mode, engine and device, and then sends every item to the DPOS service on a background
 * thread. The text reports that come back are parsed into each item's coordinate, RMS values and
 * fixed flag. The worker thread reaches the UI only through `_processHandler` messages: 1 shows
 * progress, 2 sets progress, 22 sets text, 32 sets the maximum, 3 closes, 4 shows results and 5
 * shows an error. The static `_dpos`, `_processFileName` and `_processFileSize` let the progress
 * dialog be rebuilt after the activity pauses or restores its state. `checkAndSaveData` must
 * succeed before sending, because it copies the shared `_settings` into every item.
 */
package com.eldenia.opusprocess;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.app.generated.web.api.dpos.project.Service;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.fileparcer.FileMeta;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the `OpusProcessListener` of the running DPOS job, so the job can push progress and poll
 * for cancellation. Also listens for cancellation of its own progress dialog.
 */
public class DPOSProcessHybridRTKActivity extends JavadActivity implements DialogInterface.OnCancelListener, OpusProcessListener {

    /**
     * File items from the "FileNames" extra. Each gets its own settings clone in
     * `checkAndSaveData`. Report parsing later fills in its coordinate, RMS values, fixed flag and
     * report text.
     */
    public ArrayList<HybridRTKItem> _items;

    /**
     * Id of the connected receiver, or null when there is no receiver info or its id is empty. It
     * is copied into the settings only when the device spinner's second entry is chosen.
     */
    public String _receiverId;

    /**
     * Device spinner labels. Index 0 is the anonymous entry. Index 1 exists only when stored DPOS
     * device data was found for `_receiverId`.
     */
    public ArrayList _devices;

    /**
     * Set to null on pause, on state save and on close, so the worker thread stops posting. Every
     * send checks for null first.
     */
    public Handler _processHandler;

    /**
     * Set by the dialog's cancel button or its cancel listener, reset when a new dialog is shown,
     * and read by the DPOS job through `isCanceled`.
     */
    public boolean _isProcessCanceled = false;
    public ProgressDialog _processProgressDialog;
    /**
     * Time of the last progress message; together with the next field it throttles how often
     * `progress` posts to the UI.
     */
    public long _previousProgressUpdateTime;
    public int _previousProgressPercent;

    /**
     * Static, so a job started by an earlier instance of this activity can be re-attached after
     * recreation. It is non-null only while a worker thread is running.
     */
    public static DPOS _dpos;
    public static String _processFileName;
    /**
     * Denominator for the progress percent. It is replaced by the maximum carried in message 32.
     */
    public static long _processFileSize;

    /**
     * Template settings shared by all items. `checkAndSaveData` fills it from the spinners before
     * it is cloned per item.
     */
    public DPOSProcessSettings _settings;

    /**
     * Scratch values written by `extractPositionWGS84` and copied onto the matching item by
     * `processReport`.
     */
    public boolean _hasRMS;
    /**
     * Position of the first item. It seeds the nearest-network choice and the service query in
     * `updateDPOSNetworks`.
     */
    public double _latitude;
    public double _longitude;
    public double _rms_n;
    public double _rms_e;
    public double _rms_h;

    /**
     * Networks loaded once from local files. The background query in `updateDPOSNetworks` can
     * update their backend ids or append new entries.
     */
    public ArrayList<DPOSNetworkInfo> _dposNetworks;

    /**
     * True when the server spinner sits on its second entry. It selects the stage backend ids and
     * the server passed to the service query.
     */
    public boolean _isDebug;

    /**
     * Selects the first spinner item whose `toString` equals `value`. When no item matches, the
     * selection is left unchanged.
     */
    public void SelectSpinnerItemByValue(Spinner spnr, String value)
    {
        Adapter adapter = spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            String spinnerValue = spnr.getItemAtPosition(position).toString();
            if (spinnerValue.equals(value)) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    /**
     * Validates the form and turns the spinner choices into `_settings` and then into per-item
     * settings. On each failed check it shows a toast and returns false without touching the
     * items.
     */
    public boolean checkAndSaveData() {
        if (_items == null) {
            midToast(__("No files!"));
            return false;
        }

        int selectedItemCount = 0;
        for (HybridRTKItem item : _items) {
            if (item.isSelected())
                selectedItemCount++;
        }

        if (selectedItemCount == 0) {
            midToast(__("No file is selected!"));
            return false;
        }

        // Server spinner position 1 means the second entry. That sets `_isDebug`, which also
        // selects the stage backend fields below.
        Spinner sp = findViewById(R.id.spinnerDPOSServer);
        int serverPos = sp.getSelectedItemPosition();
        boolean isDebug;
        if (serverPos == 1) {
            isDebug = true;
        }
        else {
            isDebug = false;
        }
        _isDebug = isDebug;

        _settings.DPOSServer = (isDebug) ? "https://staging.example" : "https://primary.example";

        sp= findViewById(R.id.spinnerDPOSNetwork);
        // Stays 0 when the spinner is missing. -1 means nothing is selected, for example when the
        // adapter is empty.
        int posDPOS = 0;
        if (sp != null)
            posDPOS = sp.getSelectedItemPosition();
        if (posDPOS < 0) {
            midToast(__("DPOS network is not selected!"));
            return false;
        }
        // Spinner labels are built from `_dposNetworks` in the same order, so the spinner position
        // indexes the list directly.
        DPOSNetworkInfo dposNetworkInfo = _dposNetworks.get(posDPOS);
        _settings.System = (dposNetworkInfo != null) ? dposNetworkInfo.system : "";

        int posProcessMode = 0;
        sp= findViewById(R.id.spinnerProcessMode);
        if (sp != null)
            posProcessMode = sp.getSelectedItemPosition();
        // Positions 0 to 2 map to unchanged, static and kinematic. Any other position leaves the
        // previous mode in place.
        switch (posProcessMode) {
            case 0:
                _settings .processMode = DPOSProcessSettings.ProcessMode.UNCHANGED;
                break;
            case 1:
                _settings .processMode = DPOSProcessSettings.ProcessMode.STATIC;
                break;
            case 2:
                _settings .processMode = DPOSProcessSettings.ProcessMode.KINEMATIC;
                break;
        }

        int pos = 0;
        sp= findViewById(R.id.spinnerDPOSEngine);
        if (sp != null)
            pos = sp.getSelectedItemPosition();
        // Position 0 is the JUSTIN engine and position 1 is GIODIS. The backend id comes from the
        // chosen network, using its stage variant when `_isDebug` is set.
        switch (pos) {
            case 0:
                _settings.Backend = (_isDebug) ? dposNetworkInfo.backendJustinStage : dposNetworkInfo.backendJustin;
                break;
            case 1:
                _settings.Backend = (_isDebug) ? dposNetworkInfo.backendGiodisStage : dposNetworkInfo.backendGiodis;
                break;
        }

        // A null backend means the chosen network has no id for this engine on the selected
        // server, so the user is told and sending stops.
        if (_settings.Backend == null) {
            midToast(String.format(__("%1$s engine is not supported for network %2$s!"),
                    pos == 0 ? "JUSTIN":"GIODIS", dposNetworkInfo.reading_name));
            return false;
        }

        // Device position 1 sends under the connected receiver and keeps the server project.
        // Anything else sends anonymously and asks for the project to be deleted after processing.
        sp = findViewById(R.id.spinnerDevices);
        pos = sp.getSelectedItemPosition();
        if (pos == 1) {
            _settings.receiverId = _receiverId;
            _settings.shouldDeleteProjectAfterprocess = false;
        }
        else {
            _settings.receiverId = null;
            _settings.shouldDeleteProjectAfterprocess = true;
        }

        JobDB job = JobDB.getInstance();
        // For example, a job named "Site1" gives a project named "Site1_HybridRTK".
        _settings.projectName = job.getJobName() + "_HybridRTK";

        // Every item gets a fresh clone of the shared settings. Only the antenna id, height, slant
        // flag and vertical offset carry over from its previous settings. A null antenna id
        // becomes an empty string.
        for (HybridRTKItem item : _items) {
            DPOSProcessSettings settings = _settings.clone();
            if (item.settings != null) {
                settings.antennaID = (item.settings.antennaID != null) ? new String(item.settings.antennaID) : "";
                settings.antennaHeight = item.settings.antennaHeight;
                settings.antennaIsSlant = item.settings.antennaIsSlant;
                settings.antennaVerticalOffset = item.settings.antennaVerticalOffset;
            }
            item.settings = settings;
        }

        // Persists only the server and engine choices for the next visit.
        saveSettingsToIniFile();
        return true;
    }


    /**
     * Clearing the field lets `showProcessProgress` build a new dialog next time.
     */
    public final void closeProcessProgress() {
        if (_processProgressDialog != null) {
            _processProgressDialog.dismiss();
            _processProgressDialog = null;
        }
    }

    /**
     * Runs only while a job is alive in the static `_dpos`. It reopens the dialog with the saved
     * name and size and points the job's callbacks back at this instance.
     */
    public void restoreProcessProgressBar() {
        if (_dpos != null) {
            showProcessProgress(_processFileName, _processFileSize);
            _dpos.setOpusProcessListener(this);
        }
    }

    /**
     * Closes the dialog and detaches this instance from the job without stopping it, so a later
     * `restoreProcessProgressBar` can pick it up again.
     */
    public void closeProcessProgressBar() {
        closeProcessProgress();

        _processHandler = null;

        if (_dpos != null) {
            _dpos.setOpusProcessListener(null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        _isProcessCanceled = true;
    }

    /**
     * Does nothing if a dialog is already showing. Otherwise it builds a non-cancelable horizontal
     * dialog whose maximum is `fileSize` cast to int. It also clears any earlier cancel request.
     */
    public final void showProcessProgress(String fileName, long fileSize) {
        if (_processProgressDialog == null) {
            _processProgressDialog = new ProgressDialog(DPOSProcessHybridRTKActivity.this);
            _processProgressDialog.setTitle(String.format(__("Processing file %s"), fileName));
            _processProgressDialog.setCanceledOnTouchOutside(false);
            _processProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _processProgressDialog.setOnCancelListener(DPOSProcessHybridRTKActivity.this);
            _processProgressDialog.setCancelable(false);
            // The dialog cannot be cancelled by touch or back, so this button is the user's way to
            // stop. The flag is seen by the job through `isCanceled`.
            _processProgressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _isProcessCanceled = true;
                    dialog.dismiss();
                }
            });
            _isProcessCanceled = false;
            _processProgressDialog.setMessage(__("Processing..."));

            // Stored so `progress` can turn byte positions into a percent.
            _processFileSize = fileSize;
            _processProgressDialog.setMax((int)fileSize);

            _previousProgressPercent = 0;
            _previousProgressUpdateTime = System.currentTimeMillis();
            _processProgressDialog.setProgress(_previousProgressPercent);

            _processProgressDialog.show();
        }
    }

    public void stopProcess() {
        closeProcessProgress();
    }

    /**
     * Ensures `_settings` exists before reading the receiver id, which may be null or an empty
     * string for an anonymous run.
     */
    public DPOS createDPOS() {
        if (_settings == null)
            _settings = new DPOSProcessSettings();
        return new DPOS(_settings.receiverId);
    }

    /**
     * Reads a fixed-width value column: it starts 35 characters after the end of the label and is
     * 21 characters wide. For "LAT:" found at index 100, the value is taken from 139 to 160.
     * Returns null when the label is absent or the text is too short to hold the whole column.
     */
    public String extractCoordinateL(String report, String coordinateName) {
        int iStart = report.indexOf(coordinateName);
        if (iStart == - 1)
            return null;

        if (iStart + coordinateName.length() + 35 + 21 >= report.length())
            return null;

        // the value column begins 35 characters after the label and is 21 characters wide
        String coordinate = report.substring(iStart + coordinateName.length() + 35, iStart + coordinateName.length() + 35 + 21);
        // Drops the unit marker so only the number or angle text remains.
        coordinate = coordinate.replace("(m)", "");
        return coordinate.trim();
    }

    /**
     * Returns null unless latitude, longitude and ellipsoid height are all present. The RMS values
     * are optional: `_hasRMS` becomes true only when all three parse, and it becomes false on a
     * parse error.
     */
    public Coordinate extractPositionWGS84(String report) {
        String lat = extractCoordinateL(report, "LAT:");

        if (lat == null)
            return null;

        String lon = extractCoordinateL(report, "LON:");
        if (lon == null)
            return null;

        String hgt = extractCoordinateL(report, "EL HGT:");
        if (hgt == null)
            return null;

        String rms_n = extractRMS(report, "LAT:");
        String rms_e = extractRMS(report, "LON:");
        String rms_h = extractRMS(report, "EL HGT:");
        if (rms_n != null && rms_e != null && rms_h != null) {
            try {
                _rms_n = Double.parseDouble(rms_n.trim());
                _rms_e = Double.parseDouble(rms_e.trim());
                _rms_h = Double.parseDouble(rms_h.trim());
                _hasRMS = true;
            }
            catch (NumberFormatException ex) {
                ex.printStackTrace();
                _hasRMS = false;
            }
        }

        // The text forms are turned into numbers through the shared `ConvertAndFormat` instance
        // before the WGS84 coordinate is built.
        ConvertAndFormat cvf = ConvertAndFormat.getInstance();
        double dlat = cvf.stringToLatitude(lat);
        double dlon = cvf.stringToLongitude(lon);
        double dhgt = cvf.stringToHeight(hgt);

        return Coordinate.WGS84Coordinate(dlat, dlon, dhgt);
    }

    /**
     * Starting at the table header, skips to the segment between the third and fourth "<br>"
     * markers. That segment is split on "|", and fields 1 to 3 are taken as latitude, longitude
     * and height. Returns null if any of the markers is missing.
     */
    public Coordinate extractPositionWGS84BaseRover(String report, int posHeaderStart) {
        String report0 = report.substring(posHeaderStart);
        int iStart = report0.indexOf("<br>");
        if (iStart == -1)
            return null;

        int iEnd = report0.indexOf("<br>", iStart+1);
        if (iEnd == -1)
            return null;

        // Searching from `iEnd + 2` still skips the marker found at `iEnd`, because the marker is
        // four characters long.
        iStart = report0.indexOf("<br>", iEnd + 2);
        if (iStart == -1)
            return null;

        iEnd = report0.indexOf("<br>", iStart+1);
        if (iEnd == -1)
            return null;

        String strLine = report0.substring(iStart, iEnd);
        String splinted[] = strLine.split("\\|");
        String lat = splinted[1];
        String lon = splinted[2];
        String hgt = splinted[3];

        ConvertAndFormat cvf = ConvertAndFormat.getInstance();
        double dlat = cvf.stringToLatitude(lat);
        double dlon = cvf.stringToLongitude(lon);
        double dhgt = cvf.stringToHeight(hgt);

        return Coordinate.WGS84Coordinate(dlat, dlon, dhgt);
    }


    /**
     * Reads the RMS column: it starts 58 characters after the end of the label and is 6 characters
     * wide. For "LAT:" at index 100, that is 162 to 168. Returns null when the label is absent or
     * the text is too short.
     */
    public String extractRMS(String report, String coordinateName) {
        int iStart = report.indexOf(coordinateName);
        if (iStart == - 1)
            return null;

        if (iStart + coordinateName.length() + 37 + 21 + 6 >= report.length())
            return null;

        String rms = report.substring( iStart + coordinateName.length() + 37 + 21 , iStart + coordinateName.length() + 37 + 21 + 6);
        rms = rms.replace("(m)", "");
        return rms.trim();
    }

    /**
     * Returns null when the settings folder is unavailable.
     */
    public File formSettingsFileName() {
        File f = FileFunctions.getSettingsFolder();
        if (f == null)
            return null;

        return new File(f, "DPOSHRTK" + ".ini");
    }

    /**
     * Writes a small ini text with a `[DPOS]` section holding the engine and server. It also
     * refreshes `_isDebug` from the server spinner.
     */
    public boolean saveSettingsToIniFile() {
        DPOSProcessSettings settings = new DPOSProcessSettings();

        Spinner sp = findViewById(R.id.spinnerDPOSServer);
        int serverPos = sp.getSelectedItemPosition();

        boolean isDebug;
        if (serverPos == 1) {
            isDebug = true;
        }
        else {
            isDebug = false;
        }
        _isDebug = isDebug;

        // The bare server names match the labels given to the server spinner in `onResume`, so
        // `loadSettingsFromFile` can reselect them by value.
        String server = (isDebug) ? "staging.example" : "primary.example";

        sp = findViewById(R.id.spinnerDPOSEngine);
        // Engine spinner position 1 is stored as GIODIS. Anything else, including a missing
        // spinner, is stored as JUSTIN.
        if (sp != null && sp.getSelectedItemPosition() == 1) {
            settings.engine = "GIODIS";
        }
        else {
            settings.engine = "JUSTIN";
        }

        String text = "";
        text += "[DPOS]\n";
        text += "engine=" + settings.engine + "\n";
        text += "server=" + server + "\n";
        text += "\n";

        File f = formSettingsFileName();
        IniFile iniFile = new IniFile();
        return iniFile.saveIniFile(f, text);
    }

    /**
     * Reads the stored server and engine, falling back to the first server and JUSTIN. A spinner's
     * selection changes only if one of its labels equals the stored text.
     */
    public void loadSettingsFromFile() {
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(formSettingsFileName());
        String dposServer = iniFile.extractIniValue("DPOS", "server", "primary.example");
        String dposEngine = iniFile.extractIniValue("DPOS", "engine", "JUSTIN");

        Spinner sp = findViewById(R.id.spinnerDPOSServer);
        SelectSpinnerItemByValue(sp, dposServer);
        sp = findViewById(R.id.spinnerDPOSEngine);
        SelectSpinnerItemByValue(sp, dposEngine);
    }

    /**
     * Long toast, centred on screen, with its message text coloured yellow.
     */
    public void midToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView v = toast.getView().findViewById(android.R.id.message);
        v.setTextColor(Color.YELLOW);
        toast.show();
    }

    /**
     * Rebuilds the whole form on every resume: the file list, spinners, base and action buttons,
     * and the message handler. At the end it re-attaches to any running job.
     */
    @Override
    public void onResume() {
        super.onResume();

        final Intent intent = getIntent();
        // This extra is set when the result screen returns, so the activity leaves at once instead
        // of showing the form again.
        if (intent.hasExtra("ReturnBack")) {
            navigateUpFromSameTask();
            return;
        }

        if (_settings == null) {
            _settings = new DPOSProcessSettings();
        }

        // The extra is removed after use, so later resumes keep the current list. The first item
        // is read as a `FileMeta` to seed the position used for choosing a network. Any failure is
        // logged and setup continues.
        if (intent.hasExtra("FileNames")) {
            try {
                _items = (ArrayList) intent.getSerializableExtra("FileNames");
                intent.removeExtra("FileNames");

                HybridRTKItemListAdapter adapter = new HybridRTKItemListAdapter(this, _items);
                ListView listFiles = findViewById(R.id.listView1);
                listFiles.setAdapter(adapter);
                if (_items.size() > 0) {
                    FileMeta fm = (FileMeta) _items.get(0);
                    _latitude = fm.latitude;
                    _longitude = fm.longitude;
                }

                JavadActivity.setListViewHeightBasedOnChildren(listFiles);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        String base_filename = null;
        // A non-empty base file name is resolved inside the log files folder. A base setting is
        // created if one does not exist yet.
        if (intent.hasExtra("BaseFile")) {
            base_filename = intent.getStringExtra("BaseFile");
            if (base_filename != null && base_filename.length() > 0 && _settings != null) {
                if (_settings.base == null) {
                    _settings.base = new DPOSBaseSetting();
                }
                _settings.base.file = new File(FileFunctions.getLogFilesFolder(), base_filename);
            }
        }


        // Filled only once, so the user's current selection survives later resumes. Position 1 is
        // the debug server.
        Spinner sp = findViewById(R.id.spinnerDPOSServer);
        if (sp.getCount() == 0) {
             ArrayList<String> dposServers = new ArrayList<>();
             dposServers.add("primary.example");
             dposServers.add("staging.example");
            setSpinnerAdapter(sp, dposServers);
        }

        _isDebug = (sp.getSelectedItemPosition() == 1);

        // Backend ids differ between the two servers, so changing the server reloads the network
        // list.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner sp = findViewById(R.id.spinnerDPOSServer);
                _isDebug = (sp.getSelectedItemPosition() == 1);
                updateDPOSNetworks();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The stored server and engine are selected first, so the network lookup below runs with
        // the restored `_isDebug`.
        loadSettingsFromFile();
        updateDPOSNetworks();
        updateJustinGiodisSpinner();

        sp = findViewById(R.id.spinnerDevices);

        _devices = new ArrayList<>();
        _devices.add(__("Anonymous"));
        ReceiverInfo info = ReceiverModel.getInstance().getReceiverInfo();
        if (info != null && info.Id != null && info.Id.length() > 0) {
            _receiverId = info.Id;
        }
        else {
            _receiverId = null;
        }

        // The receiver is offered as a device only if DPOS device data for its id exists. Without
        // such data, only the anonymous entry remains.
        HandshakeResponseDto deviceData = (_receiverId != null) ? DPOS.readDeviceDPOSData(_receiverId) : null;
        if (deviceData != null) {
            _devices.add(info.Board + " " + info.SN);
        }

        setSpinnerAdapter(sp, _devices);

        // Preselects the receiver when it is offered. Otherwise the settings carry an empty
        // receiver id.
        if (_devices.size() > 1) {
            sp.setSelection(1);
            _settings.receiverId = _receiverId;
        }
        else {
            _settings.receiverId = "";
        }

        // Opens the base editor with request code 111, passing the current base only when it has a
        // file.
        Button button = findViewById(R.id.buttonBase);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DPOSProcessHybridRTKActivity.this, DPOSBaseActivity.class);
                DPOSBaseSetting base = _settings.base;
                if (base != null && base.file != null)
                    intent.putExtra("Base", base);
                startActivityForResult(intent, 111);
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, button);

        // The label shows the file name, three coordinate lines named for the base's coordinate
        // system, the antenna id and the antenna height. Without a coordinate, it says the
        // position will be computed from CORS instead.
        DPOSBaseSetting base = _settings.base;
        ConvertAndFormat cvf = ConvertAndFormat.getInstance();
        if (base != null && base.file != null) {
            String txt;
            if (base._coordinate != null) {
                String coordinateValues[] = cvf.coordinateToStrings(base._coordinate);
                String[] names = cvf.getShortCoordinateNamesForCS(base._coordinate.csid);

                txt = String.format(Locale.US, "%1$s\n%2$s:%3$s\n%4$s:%5$s\n%6$s:%7$s\n%8$s\n%9$s",
                        base.file.getName(),
                        names[0], coordinateValues[0],
                        names[1], coordinateValues[1],
                        names[2], coordinateValues[2],
                        base.antennaID, base.antennaHeight);
            }
            else {
                txt = String.format(Locale.US, "%1$s\nCompute from CORS\n%2$s\n%3$s",
                        base.file.getName(), base.antennaID, base.antennaHeight);

            }
            button.setText(txt);
        }
        else {
            button.setText(R.string.string_no_base);
        }

        // A `BaseFile` extra in the intent opens the base editor straight away, as if the button
        // had been pressed.
        if (base_filename != null) {
            button.callOnClick();
        }


        button = findViewById(R.id.buttonProcess);
        button.setText(__("Send to DPOS"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProcessFiles();
            }
        });

        ThemeUtils.setButtonBackgroundForTheme(this, button);

        button = findViewById(R.id.buttonCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateUpFromSameTask();
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, button);

        // Created on the UI thread in `onResume`, so worker-thread messages are handled on the UI
        // thread.
        _processHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Message 1 opens the dialog with the sent name, keeping the last known size as
                // its maximum.
                if (message.what == 1) {
                    _processFileName = (String) message.obj;
                    showProcessProgress(_processFileName, _processFileSize);
                }
                else
                if (message.what == 2) {
                    // Message 2 sets progress to the number in the text. Text that is not a number
                    // is ignored.
                    if (_processProgressDialog != null) {
                        try {
                            int percent = Integer.parseInt((String) message.obj);
                            _processProgressDialog.setProgress(percent);
                        }
                        catch (NumberFormatException ignored) {
                        }
                    }
                }
                else
                if (message.what == 32) {
                    // Message 32 replaces both the dialog maximum and `_processFileSize`, so later
                    // percents use the new total.
                    if (_processProgressDialog != null) {
                        try {
                            int max = Integer.parseInt((String) message.obj);
                            _processProgressDialog.setMax(max);
                            _processFileSize = max;
                        }
                        catch (NumberFormatException ignored) {
                        }
                    }
                }
                else
                if (message.what == 22) {
                    if (_processProgressDialog != null) {
                        String text = (String)message.obj;
                        _processProgressDialog.setMessage(text);
                    }
                }
                else
                if (message.what == 3) {
                    // Message 3 closes the dialog only. The outcome arrives separately as message
                    // 4 or 5.
                    closeProcessProgress();
                }
                else
                if (message.what == 4) {
                    // Message 4 opens the result screen with the parsed items, under request 112.
                    String resultText = (String)message.obj;

                    Intent intent = new Intent(DPOSProcessHybridRTKActivity.this, DPOSProcessHybridRTKResultActivity.class);
                    intent.putExtra("Result", resultText);
                    intent.putExtra("FileNames", _items);
                    startActivityForResult(intent, 112);
                }
                else
                if (message.what == 5) {
                    // Message 5 shows the server's error text in an alert.
                    String errorText = (String)message.obj;
                    new AlertDialog.Builder(DPOSProcessHybridRTKActivity.this)
                            .setTitle(__("Error"))
                            .setMessage(errorText)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(__("Close"), null).show();
                }
            }
        };

        // Brings back the dialog and listener if a job outlived an earlier instance.
        restoreProcessProgressBar();

        hideSoftKeyboard();
    }

    /**
     * Request 111 stores the edited base. The base button label is rebuilt by `onResume`, which
     * runs after this. Request 112 ends this screen whatever its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 111) {
            if (data == null)
                return;

            if (data.hasExtra("Base")) {
                DPOSBaseSetting base = (DPOSBaseSetting)data.getSerializableExtra("Base");
                if (_settings == null) {
                    _settings = new DPOSProcessSettings();
                }

                _settings.base = base;
            }
        }
        else
        if (requestCode == 112) {
            // Marking the intent makes any later resume of this activity navigate up at once.
            // `RESULT_OK` is passed to the caller.
            Intent intent = getIntent();
            intent.putExtra("ReturnBack", "yes");
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the network files before `updateDPOSNetworks` enumerates them in `onResume`.
        super.onCreate(savedInstanceState, R.layout.activity_process_hybrid_rtk);

        DPOSNetworkInfo.copyDPOSNetworkFiles();

        _items = new ArrayList<>();
    }

    /**
     * A dialog cannot survive the state save, so it is closed here and rebuilt in
     * `onRestoreInstanceState` or `onResume`.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        closeProcessProgressBar();

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        restoreProcessProgressBar();
    }

    /**
     * Detaches from the job while the activity is not visible. The job itself keeps running.
     */
    @Override
    public void onPause() {
        closeProcessProgressBar();

        super.onPause();
    }

    /**
     * Saves the ini choices, closes the dialog and drops the static job reference. After that, a
     * new instance has nothing to re-attach to.
     */
    @Override
    public void closeActivity() {
        saveSettingsToIniFile();

        stopProcess();

        _processHandler = null;

        if (_dpos != null) {
            _dpos.setOpusProcessListener(null);
        }

        _dpos = null;
    }

    /**
     * Cuts the text into pieces at each "DPOS REPORT" marker, with positions measured relative to
     * the first marker. For a result that starts with the marker and has a second one at 500 in
     * 900 characters, the pieces are [0,500) and [500,900). Text with no marker gives an empty
     * array.
     */
    public String[] splitToReports(String result) {
        ArrayList<String> items = new ArrayList<>();
        int first = result.indexOf("DPOS REPORT");
        int start = first;
        while (start != -1) {
            int end = result.indexOf("DPOS REPORT", start+1);
            String s;
            if (end != -1) {
                s = result.substring(start - first, end - first);
            }
            else {
                s = result.substring(start - first, result.length());
            }
            items.add(s);
            start = end;
        }

        return items.toArray(new String[0]);
    }

    /**
     * Handles the multi-site table form of the result. The header can use either "|" or a
     * broken-bar separator. Rows start on the line after the first dashed line. Each matched item
     * gets its coordinate, RMS values, fixed flag and a copy of the whole text. Returns true if
     * any item matched.
     */
    public boolean processMultiReport(String result) {
        boolean hasRover = false;

        ConvertAndFormat cvf = ConvertAndFormat.getInstance();
        String splitter;
        int posStart = result.indexOf("         Site          |      Latitude      |      Longitude     | Height");
        if (posStart == -1) {
            posStart = result.indexOf("         Site          \u00a6           Latitude            \u00a6          Longitude");

            if (posStart == -1)
                return hasRover;

            // The regex escape is needed because `split` takes a pattern.
            splitter = "\\\u00A6";
        }
        else {
            splitter = "\\|";
        }

        posStart = result.indexOf("---------------", posStart);
        if (posStart == -1)
            return hasRover;

        posStart = result.indexOf("\n", posStart);
        if (posStart == -1)
            return hasRover;

        int posEnd;

        // Scans line by line. Trailing text without a final newline is not read.
        for (int pos = posStart+1; pos < result.length(); pos = posEnd+1) {
            posEnd = result.indexOf("\n", pos);
            if (posEnd == -1)
                break;

            String line = result.substring(pos, posEnd);
            String fields[] = line.split(splitter);
            // Rows with fewer than 12 fields are skipped, which drops blank, separator and footer
            // lines.
            if (fields.length <= 11)
                continue;

            int iStart = 0;
            String site = fields[0].trim();
            // A row that begins with the separator splits with an empty first field, so the site
            // name and the columns after it shift right by one. For example, "|SITE1|..." gives ""
            // then "SITE1".
            if (fields[0].length() == 0) {
                site = fields[1].trim();
                iStart = 1;
            }

            // An item matches when its file name without ".jps", or its point name, equals the
            // site. Empty names never match, and only the first match is updated.
            for (HybridRTKItem item : _items) {
                String fileName = (item.fullName != null) ? item.fullName.getName().replace(".jps", "") : "";
                String pointName = (item.point_name != null) ? item.point_name : "";

                boolean found = (fileName.length() > 0 && fileName.equals(site)) ||
                        (pointName.length() > 0 && pointName.equals(site));
                if (found) {
                    item.coordinate = cvf.stringsToCoordinate(new String[]{fields[iStart + 1].trim(), fields[iStart + 2].trim(), fields[iStart + 3].trim()},
                            new CSGUID(CSGUID.WGS84GUID()));
                    try {
                        item.rms_n = Double.parseDouble(fields[iStart + 4].trim());
                        item.rms_e = Double.parseDouble(fields[iStart + 5].trim());
                        item.rms_h = Double.parseDouble(fields[iStart + 6].trim());
                        item.hasRMS = true;
                    } catch (NumberFormatException ignored) {
                        item.hasRMS = false;
                    }
                    String fixed = fields[11].trim();

                    // The status column, read from field 11, marks a point fixed when it contains
                    // "Reference" or is exactly "Adjustment" or "Adjust".
                    item.isFixed = (fixed.indexOf("Reference") != -1) || fixed.equals("Adjustment") || fixed.equals("Adjust");
                    item.report = new String(result);

                    hasRover = true;
                    break;
                }
            }
        }

        return hasRover;
    }

    /**
     * Handles a single report. If a base/rover table header appears after the start, the position
     * comes from that table and is marked fixed. Otherwise the "FILE:" and "TIME:" labels name the
     * file, and the position comes from the fixed-width columns.
     */
    public boolean processReport(String result) {
        boolean hasRover = false;


        boolean haveTable = false;
        Coordinate position = null;
        boolean isFixed = false;
        File fullName = null;

        int posStart = result.indexOf("     Site      |      Latitude      |      Longitude     | Height");
        if (posStart > 0) {
            position = extractPositionWGS84BaseRover(result, posStart);
            isFixed = true;
            haveTable = true;
        }
        else {
            int posFileStart = result.indexOf("FILE: ");
            int posFileEnd = result.indexOf("TIME: ", posFileStart);
            if (posFileStart > 0 && posFileEnd > 0) {
                // The file name is the trimmed text between the 6-character "FILE: " label and
                // "TIME: ". For example, "FILE: ROVER1 TIME: ..." gives ROVER1.jps in the log
                // files folder.
                String fileName = result.substring(posFileStart + 6, posFileEnd).trim();
                fullName = new File(FileFunctions.getLogFilesFolder(), fileName + ".jps");

                position = extractPositionWGS84(result);

                // Fixed only when the report states "FIXED AMB: Yes".
                int posFixed = result.indexOf("FIXED AMB: Yes");
                isFixed = (posFixed != -1);
                haveTable = true;
            }
        }

        if (haveTable) {
            // The item is matched by its full file path, and the RMS values come from the last
            // `extractPositionWGS84` call. Only the first match is updated.
            for (HybridRTKItem item : _items) {
                if (item.fullName.equals(fullName)) {
                    item.coordinate = position;

                    item.hasRMS = _hasRMS;
                    item.rms_n = _rms_n;
                    item.rms_e = _rms_e;
                    item.rms_h = _rms_h;
                    item.report = result;

                    item.isFixed = isFixed;
                    hasRover = true;
                    break;
                }
            }
        }

        return hasRover;
    }


    /**
     * The percent is used only to throttle. The message carries the raw position, which the dialog
     * shows against its maximum. A post is sent when the percent changes or more than 2 seconds
     * have passed. With a size of 1000, positions 250 to 259 all give 25, so only the first of
     * them posts unless 2 seconds pass.
     */
    public void progress(long position) {
        if (_processHandler != null) {
            int percent = 0;
            if (_processFileSize > 0)
                percent = (int)((double)position * 100. / (double)_processFileSize);

            long currentTime = System.currentTimeMillis();
            if (percent != _previousProgressPercent || Math.abs(currentTime - _previousProgressUpdateTime) > 2000)
            {
                _previousProgressUpdateTime = currentTime;
                Log.d("dpos", "percent:" + percent);
                _previousProgressPercent = percent;

                Message msg = Message.obtain(_processHandler, 2, position + "");
                if (msg != null)
                    msg.sendToTarget();
            }
        }
    }

    /**
     * Forwards status text to the dialog as message 22.
     */
    @Override
    public void progressText(String txt) {
        if (_processHandler != null) {
            Message msg = Message.obtain(_processHandler, 22, txt);
            if (msg != null)
                msg.sendToTarget();
        }
    }

    /**
     * Sends the new total as text in message 32, where it is parsed back to int.
     */
    @Override
    public void progressMax(long max) {
        if (_processHandler != null) {
            Message msg = Message.obtain(_processHandler, 32, max + "");
            if (msg != null)
                msg.sendToTarget();
        }
    }

    /**
     * The value is treated as a position, not a percent, and goes through the same throttling.
     */
    @Override
    public void progressPercent(long position) {
        progress(position);
    }

    /**
     * Polled by the DPOS job to learn that the user pressed cancel.
     */
    @Override
    public boolean isCanceled() {
        return _isProcessCanceled;
    }

    /**
     * Returns true as soon as validation passes and the worker starts, not when processing
     * succeeds. The dialog opens first with a maximum of 100. The send, parsing and result
     * messages all run on the worker thread.
     */
    public boolean startProcessFiles() {
        Log.d("OPUS", "startProcessFile started");

        boolean result = false;

        if (checkAndSaveData()) {
            showProcessProgress("Hybrid RTK", 100);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resultText = "";

                    if (_processHandler != null) {
                        Message msg = Message.obtain(_processHandler, 1, "Hybrid RTK");
                        if (msg != null)
                            msg.sendToTarget();
                        Log.d("dpos", "processStarted:Hybrid RTK");
                    }

                    // Stored in the static field so a recreated activity can re-attach to this
                    // job.
                    _dpos = null;
                    _dpos = createDPOS();
                    _dpos.setInternationalization(DPOSProcessHybridRTKActivity.this);

                    // Blocking network call. This activity is passed in as the listener for
                    // progress and cancellation.
                    String result = _dpos.sendToDPOSHybridRTK(_items, _settings, DPOSProcessHybridRTKActivity.this);

                    String status = _dpos.getStatus();
                    // Status "2" is treated as a returned report. Any other status takes the error
                    // path below.
                    if (status != null && status.equals("2")) {
                        if (_processHandler != null) {
                            // This text is sent as a progress message, so the handler's number
                            // parse skips it.
                            Message msg2 = Message.obtain(_processHandler, 2, __("Parsing server answer"));
                            if (msg2 != null)
                                msg2.sendToTarget();
                        }
                        boolean foundHybridReport = false;
                        // Per-point reports are split and parsed one by one. The outcome reads
                        // "Error" when the report count differs from the item count.
                        if (result.indexOf("DPOS REPORT") != -1) {
                            foundHybridReport = true;
                            String results[] = splitToReports(result);
                            for (String result0 : results) {
                                processReport(result0);
                            }

                            resultText = (results.length != _items.size()) ? __("Error") : __("Finished");
                        }
                        else {
                            // Without per-point reports, either of these markers means the
                            // multi-site table form.
                            if (result.indexOf("JAVAD POST-PROCESSING SERVICE") != -1 || result.indexOf("Net report") != -1) {
                                foundHybridReport = true;
                                processMultiReport(result);
                                resultText = __("Finished");
                            }
                        }

                        if (_processHandler != null) {
                            Message msg2 = Message.obtain(_processHandler, 3, "Hybrid RTK");
                            if (msg2 != null)
                                msg2.sendToTarget();
                            Log.d("dpos", "processStoped:Hybrid RTK");
                        }


                        // A recognised report opens the result screen. Otherwise the raw server
                        // text is shown as an error.
                        if (foundHybridReport)
                        {
                            if (_processHandler != null) {
                                Message msg2 = Message.obtain(_processHandler, 4, resultText);
                                if (msg2 != null)
                                    msg2.sendToTarget();
                            }
                        }
                        else
                        {
                            if (_processHandler != null) {
                                Message msg2 = Message.obtain(_processHandler, 5, result);
                                if (msg2 != null)
                                    msg2.sendToTarget();
                            }
                        }
                    }
                    else {
                        if (_processHandler != null) {
                            Message msg = Message.obtain(_processHandler, 3, "Hybrid RTK");
                            if (msg != null)
                                msg.sendToTarget();
                            Log.d("dpos", "processStoped:Hybrid RTK");
                        }

                        // Prefers the full server response, falling back to the result text. It
                        // then tries the "text" member of the JSON "result" object. If that is
                        // empty, it shows the "result" object itself, and failing that the whole
                        // response.
                        String allResp = _dpos.getAllResponse();
                        if (allResp == null || allResp.length() == 0) {
                            allResp = result;
                        }

                        String resp = allResp;

                        String errorStatus = _dpos.extractJSon(allResp, "result");
                        if (errorStatus != null)
                            resp = _dpos.extractJSon(errorStatus, "text");
                        if (resp == null || resp.length() == 0) {
                            resp = (errorStatus != null && errorStatus.length() != 0) ? errorStatus : allResp;
                        }

                        if (_processHandler != null) {
                            Message msg2 = Message.obtain(_processHandler, 5, resp);
                            if (msg2 != null)
                                msg2.sendToTarget();
                            Log.d("dpos", "error result:" + resp);
                        }
                    }

                    // Clearing the static reference ends the job's visibility, so later resumes do
                    // not reopen the dialog.
                    _dpos = null;
                }
            }).start();

            result = true;
        }

        Log.d("OPUS", "result=" + result);

        return result;
    }

    /**
     * Rebuilds the network spinner with labels of the form "name(country)". It preselects the
     * nearest network whose region contains the item position; networks without a region are
     * always candidates. It then refreshes backend ids from the service in the background.
     */
    public void updateDPOSNetworks() {
        Spinner sp = findViewById(R.id.spinnerDPOSNetwork);

        if (_dposNetworks == null) {
            _dposNetworks = DPOSNetworkInfo.enumerateDPOSNetworks();
        }

        ArrayList items = new ArrayList();
        for (DPOSNetworkInfo _item : _dposNetworks) {
            items.add(_item.reading_name + "(" + _item.country + ")");
        }
        setSpinnerAdapter(sp, items);

        int selectedPos = 0;

        double minDist = 0;
        // Distance is the plain difference in degrees. For networks at distances 3 (index 0) and 1
        // (index 1), both in range, index 1 is chosen.
        for (int i = 0; i < _dposNetworks.size(); i++) {
            DPOSNetworkInfo item = _dposNetworks.get(i);

            if (item.region != null) {
                if (!item.region.isIn(_latitude, _longitude))
                    continue;
            }

            double dx = item.latitude0 - _latitude;
            double dy = item.longitude0 - _longitude;
            double dist = Math.sqrt(dx * dx + dy * dy);
            if (i == 0 || dist < minDist)
            {
                minDist = dist;
                selectedPos = i;
            }
        }
        // Guards the empty-list case, where `selectedPos` 0 is not a valid position.
        if (selectedPos < _dposNetworks.size()) {
            sp.setSelection(selectedPos);
        }

        // Asks the service which backends serve this position on the chosen server. The spinner is
        // not rebuilt here, so networks appended by this thread appear on a later call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DPOS dpos = createDPOS();

                final DposServiceConfigDto config = dpos.getDPOSServicesForLatLon(_latitude, _longitude, null, _isDebug);
                if (config != null) {
                    final Service[] services = config.getServices();
                    if (services != null) {
                        for (Service s : services) {
                            String network = s.getNetwork();
                            String system = s.getSystemName();

                            DPOSNetworkInfo dposService = null;
                            for (int i = 0; i < _dposNetworks.size(); i++) {
                                DPOSNetworkInfo n = _dposNetworks.get(i);
                                // A service matches an existing network only when both the network
                                // name and the system name are equal.
                                if (!n.network.equals(network) || !n.system.equals(system))
                                    continue;

                                dposService = n;
                                break;
                            }
                            // An unknown service becomes a new network entry holding only its id,
                            // name and the one backend id just reported.
                            if (dposService == null) {
                                dposService = new DPOSNetworkInfo();

                                dposService.network = s.getNetwork();
                                dposService.id = s.getNetwork();
                                dposService.reading_name = s.getNetworkName();

                                // Engine type GIODIS fills the GIODIS field and any other type
                                // fills the JUSTIN field, using the stage variant when `_isDebug`
                                // is set.
                                if (s.getEngineType().equals("GIODIS")) {
                                    if (_isDebug)
                                        dposService.backendGiodisStage = s.getBackendId();
                                    else
                                        dposService.backendGiodis = s.getBackendId();
                                }
                                else {
                                    if (_isDebug)
                                        dposService.backendJustinStage = s.getBackendId();
                                    else
                                        dposService.backendJustin = s.getBackendId();
                                }

                                _dposNetworks.add(dposService);
                            }
                            else {
                                if (s.getEngineType().equals("GIODIS")) {
                                    if (_isDebug)
                                        dposService.backendGiodisStage = s.getBackendId();
                                    else
                                        dposService.backendGiodis = s.getBackendId();
                                }
                                else {
                                    if (_isDebug)
                                        dposService.backendJustinStage = s.getBackendId();
                                    else
                                        dposService.backendJustin = s.getBackendId();
                                }
                            }
                        }
                    }
                }
            }
        }).start();

        // Selecting a network refreshes the engine spinner for that network.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateJustinGiodisSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    public void updateJustinGiodisSpinner() {
    }
}
