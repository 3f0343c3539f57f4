/*
 * Lets the user pick a Bluetooth total station, connect to it, and either send a file to it
 * (export) or write received data into a file (import), as set by the FileName, IsExport and
 * IsLeica intent extras. Connection callbacks and worker threads never touch the UI directly: they
 * post message codes to _connectedHandler, which runs on the thread that created the activity and
 * moves the flow forward. For Leica stations the flow is type, then job or list, then format, each
 * chosen in a separate activity whose returned index is looked up in the static _types, _jobs and
 * _formats lists. Other stations skip every choice and start the exchange as soon as they connect.
 * Every finished or failed exchange closes the connection, shows a toast, and opens a dialog whose
 * Close button leaves the screen.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ts.TotalStationImportExport;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Each DeviceConnectionListener callback below becomes a handler message code: -1 for an error, 1
 * for connected, 2 for new progress text and 3 for disconnected. Codes 4 to 6, 10 and 11 come from
 * this class's own steps.
 */
public class FindTSActivity extends JavadActivity implements DeviceConnectionListener {
    @Override
    public void closeActivity() {
        // The enumerator exists only after onCreate, so closing earlier must not touch it.
        if(_bluetoothEnumerator != null)
            _bluetoothEnumerator.cancelDiscovery();
    }

    @Override
    public void connectedError(IOException e) {
        if(_connectedHandler != null) {
            // A null exception still produces a toast, with the fixed text "Error!". The handler
            // casts msg.obj to String, so the object must be text.
            Message m = Message.obtain(_connectedHandler, -1, e != null ? e.getLocalizedMessage() : "Error!");
            m.sendToTarget();
        }
    }

    @Override
    public void connectedLoginError(MySocketClient ms, String msg) {
        if(_connectedHandler != null) {
            // A login failure takes the same path as an I/O error, so the connection is dropped
            // and the device list can be tapped again.
            Message m = Message.obtain(_connectedHandler, -1, msg);
            m.sendToTarget();
        }
    }

    @Override
    public void connectedOK(BluetoothSocket btSocket) {
        if(_connectedHandler != null) {
            // Both kinds of successful connection map to code 1, which starts the type, job and
            // format steps.
            Message m = Message.obtain(_connectedHandler, 1);
            m.sendToTarget();
        }
    }

    @Override
    public void connectedOK(MySocketClient ms) {
        if(_connectedHandler != null) {
            Message m = Message.obtain(_connectedHandler, 1);
            m.sendToTarget();
        }
    }

    @Override
    public void connectionPrompt(String msg) {
        if(_connectedHandler != null) {
            // Code 2 only replaces the text of the progress dialog, and only if one has been
            // created.
            Message m = Message.obtain(_connectedHandler, 2, msg);
            m.sendToTarget();
        }
    }

    @Override
    public void disconnected() {
        if(_connectedHandler != null) {
            // Code 3 reaches the handler, which takes no action on it.
            Message m = Message.obtain(_connectedHandler, 3);
            m.sendToTarget();
        }
    }

    /**
     * Static slot that is cleared on create and after a connection error. The connection this
     * screen uses is kept in _ts.
     */
    public static TotalStationImportExport g_ts = null;

    public static TotalStationImportExport getTotalStation() {
        return g_ts;
    }

    public static void setTotalStation(TotalStationImportExport ts) {
        g_ts = ts;
    }

    public TotalStationImportExport _ts;

    /**
     * The choices offered by the selection screens. Each is filled by startLoadTypeList,
     * startLoadDataList or startLoadFormatList (sometimes on a worker thread) before the matching
     * code is posted, and onActivityResult reads the returned index from it.
     */
    public static ArrayList<TSDataTypeInfo> _types;

    public static ArrayList _jobs;

    public static ArrayList<TSFormatInfo> _formats;

    /**
     * The list kind last asked for. The data-list worker reads it when it runs.
     */
    public TotalStationImportExport.DataListType _type;

    public TSDataTypeInfo _selectedType;

    public TSJobInfo _selectedJob;

    public TSFormatInfo _selectedFormat;

    public BluetoothDevice _btdevice;

    /**
     * Base path from the FileName extra. For a Leica import it grows to base/job plus the format
     * extension; see onActivityResult.
     */
    public String _fileName;

    public BluetoothEnumerator _bluetoothEnumerator = null;

    public ProgressDialog _progressDialog;

    /**
     * _isLeica selects the interactive path and the line-by-line protocol. _isExport picks
     * doExport over doImport and decides which data types are offered.
     */
    public boolean _isLeica = false;
    public boolean _isExport = false;

    /**
     * Created in onCreate. Callbacks check it for null because they may arrive before it exists.
     */
    public Handler _connectedHandler;


    private static String toFileName(String name) {
        // Makes a job name usable as a single path segment. For example, "Site/2" becomes
        // "Site_2", and the names "." and ".." become "_" and "__" so they cannot point at the
        // current or parent folder.
        String fileName = name.replace('/', '_').replace('\\', '_').replace('\0', '_');
        if(fileName.equals(".") || fileName.equals(".."))
            fileName = fileName.replace('.', '_');
        return fileName;
    }

    public void deleteProgressDialog() {
        // Safe to call when no dialog has been shown. It closes only the most recently created
        // dialog.
        if(_progressDialog != null) {
            _progressDialog.hide();
            _progressDialog.dismiss();
        }
    }

    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 4) {
                // -1 is the value used when the extra is missing, and the range check rejects it.
                int typeIndex = data.getIntExtra("SelectedTypeIndex", -1);
                if(typeIndex >= 0 && _types != null && typeIndex <= _types.size()) {
                    TotalStationImportExport.DataListType type = null;
                    _selectedType = (TSDataTypeInfo)_types.get(typeIndex);
                    // Controls and observations are both stored per job, so both ask the station
                    // for the JOBS list. A type that matches none of these starts nothing, and the
                    // flow stops here.
                    if(_selectedType.index == TSDataTypeInfo.TSDataTypeIndex.CONTROLS || _selectedType.index == TSDataTypeInfo.TSDataTypeIndex.OBSERVATIONS)
                        type = TotalStationImportExport.DataListType.JOBS;
                    else if(_selectedType.index == TSDataTypeInfo.TSDataTypeIndex.CODES)
                        type = TotalStationImportExport.DataListType.CODES;
                    else if(_selectedType.index == TSDataTypeInfo.TSDataTypeIndex.ROADS)
                        type = TotalStationImportExport.DataListType.ROADS;
                    if(type != null)
                        startLoadDataList(type);
                }
            }
            if(requestCode == 5) {
                int jobIndex = data.getIntExtra("SelectedJobIndex", -1);
                if(jobIndex >= 0 && _jobs != null && jobIndex <= _jobs.size()) {
                    _selectedJob = (TSJobInfo)_jobs.get(jobIndex);
                    // Only imports build the target path. For example, base "/data/ts" with job
                    // "A/1" gives "/data/ts/A_1". Exports keep the chosen file unchanged.
                    if(!_isExport)
                        _fileName = _fileName + "/" + toFileName(_selectedJob.name);
                    startLoadFormatList();
                }
            }
            if(requestCode == 6) {
                int formatIndex = data.getIntExtra("SelectedFormatIndex", -1);
                if(formatIndex >= 0 && _formats != null && formatIndex <= _formats.size()) {
                    _selectedFormat = (TSFormatInfo)_formats.get(formatIndex);
                    // Appends the format's extension to the import path, then runs the transfer on
                    // a worker thread.
                    if(!_isExport)
                        _fileName = _fileName + _selectedFormat.getExtension();
                    startExchange();
                }
            }


        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling any of the three selection screens ends the whole exchange.
            Log.d("SelectJob", "job not selected");
            navigateUpFromSameTask();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_ts);

        // Drops any station left over from an earlier run of this screen.
        setTotalStation(null);

        if(getIntent().hasExtra("FileName"))
            _fileName = getIntent().getStringExtra("FileName");

        if(getIntent().hasExtra("IsExport"))
            _isExport = getIntent().getBooleanExtra("IsExport", false);

        if(getIntent().hasExtra("IsLeica"))
            _isLeica = getIntent().getBooleanExtra("IsLeica", false);
        else
            _isLeica = false;

        ListView listView = (ListView) findViewById(R.id.listView1);
        // Tapping a device opens a new station connection. Its outcome comes back through the
        // listener methods as handler messages.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);
                _btdevice = _bluetoothEnumerator.getDevice(position).device;
                _ts = new TotalStationImportExport();
                _ts.connectToBluetooth(_btdevice, FindTSActivity.this);
            }
        });

        _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
        // Hides devices by name. The system name is used first, and the name passed in by the
        // enumerator only when the system name is empty. A device with neither name is hidden.
        _bluetoothEnumerator.setDeviceFilter(new BluetoothDeviceFilter() {
            @Override
            public boolean isOkDevice(BluetoothDevice btdevice, String deviceName) {
                if(btdevice == null)
                    return false;

                String device_name;
                device_name = btdevice.getName();
                if((device_name == null || device_name.length() == 0) && deviceName != null && deviceName.length() > 0)
                    device_name = deviceName;

                if(device_name == null)
                    return false;

                // This check must come before the exclusions, because "Triumph_LS" contains
                // "Triumph" and would otherwise be hidden.
                if (device_name.equals("Triumph_LS"))
                    return true;

                // other receivers are not total stations
                if (device_name.indexOf("JAVAD GNSS") != -1 ||
                        device_name.equals("Compact") ||
                        device_name.indexOf("TRIUMPH") != -1 ||
                        device_name.indexOf("Triumph") != -1 ||
                        device_name.indexOf("JNS_") == 0 ||
                        device_name.indexOf("AW4") == 0
                )
                    return false;
                // Every other named device is listed, including unknown ones. "JNS_" and "AW4"
                // exclude only names that start with them, so "MyJNS_1" stays.
                return true;
            }
        });

        _bluetoothEnumerator.enumerateBluetoothDevice();

        if (!ThemeUtils.isBlackTheme()) {
            listView.setBackgroundColor(Color.parseColor("#87cefa"));
        }
        listView.setAdapter(_bluetoothEnumerator.listAdapter());

        // Created with no Looper argument, so it binds to the thread running onCreate. Worker
        // threads and connection callbacks reach the UI only through it.
        _connectedHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case -1:
                    // After an error, any connection is closed and the station cleared, so the
                    // user can tap another device.
                    deleteProgressDialog();
                    String message = (String)msg.obj;
                    Toast.makeText(FindTSActivity.this, message, Toast.LENGTH_LONG).show();
                    if (_ts != null)
                        _ts.disconnect();
                    _ts = null;
                    setTotalStation(null);
                    break;
                case 1:
                    // Once connected, the device list is emptied and discovery stopped before the
                    // steps begin.
                    _bluetoothEnumerator.clearList();
                    _bluetoothEnumerator.cancelDiscovery();
                    ListAdapter adapter = _bluetoothEnumerator.listAdapter();
                    ListView listView = (ListView)findViewById(R.id.listView1);
                    listView.setAdapter(adapter);
                    deleteProgressDialog();
                    // Non-Leica stations skip all selection. startLoadTypeList takes the first
                    // type, startLoadDataList just leaves an empty job list, and
                    // startLoadFormatList selects GSI. None of them posts a message, so the
                    // exchange starts at once. Leica stations continue through code 4 instead.
                    final boolean isLeica = _isLeica;
                    startLoadTypeList();
                    if(!isLeica) {
                        startLoadDataList(TotalStationImportExport.DataListType.JOBS);
                        startLoadFormatList();
                        startExchange();
                    }
                    break;
                case 2:
                    if(_progressDialog != null) {
                        String message2 = (String) msg.obj;
                        _progressDialog.setMessage(message2);
                    }
                    break;
                case 3:
                    break;
                // Codes 4 to 6 each close the loading dialog and open the next selection screen.
                // The request code equals the message code, and onActivityResult checks that code.
                case 4:
                    deleteProgressDialog();
                    startActivityForResult(new Intent(getBaseContext(), SelectTSTypeActivity.class), 4);
                    break;
                case 5:
                    deleteProgressDialog();
                    startActivityForResult(new Intent(getBaseContext(), SelectTSJobActivity.class), 5);
                    break;
                case 6:
                    deleteProgressDialog();
                    startActivityForResult(new Intent(getBaseContext(), SelectTSFormatActivity.class), 6);
                    break;
                case 10:
                case 11:
                    // Exchange finished (10) or failed (11)
                    if(_ts != null)
                        _ts.disconnect();

                    // Codes 10 and 11 come only from the startExchange worker.
                    deleteProgressDialog();

                    boolean isOK = (msg.what == 10) ? true : false;

                    String message3;

                    if(isOK) {
                        message3 = __(_isExport ? "Export to Total Station is over" : "Import from Total Station is over");
                        Toast.makeText(FindTSActivity.this, message3, Toast.LENGTH_LONG).show();
                    }
                    else {
                        message3 = __(_isExport ? "Export error" : "Import error");
                        Toast.makeText(FindTSActivity.this, message3, Toast.LENGTH_LONG).show();
                    }
                    // Closing the dialog leaves the screen, so another exchange needs a new start
                    // of this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FindTSActivity.this);
                    builder.setTitle(isOK ? __("Exchnage is over") : __("Echange canceled")).setMessage(message3).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            navigateUpFromSameTask();
                        }
                    }).show();
                    break;
                default:
                    break;
                }

            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each call creates a new spinner that cannot be cancelled and replaces the field, so
     * deleteProgressDialog reaches only the latest one.
     */
    public void showConnectionProgress(String title) {

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setTitle(title);
        _progressDialog.setMessage(__("Please Wait!!"));
        _progressDialog.setCancelable(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.show();
    }

    /**
     * Runs the transfer off the UI thread and reports code 10 on success or 11 on failure to the
     * handler.
     */
    public void startExchange() {
        showConnectionProgress(__("Exchange"));
        
        Thread t = new Thread(new Runnable() {
            public void run() {
                boolean ret = startExchangeInThread();
                if(_connectedHandler != null) {
                    Message m = Message.obtain(_connectedHandler, ret ? 10 : 11);
                    m.sendToTarget();
                }
            }
        });
        t.start();
    }

    public final boolean startExchangeInThread() {
        boolean ret = false;
        // Without a connected station the exchange reports failure (code 11).
        if(_ts == null)
            return ret;
        
        if(_isExport)
            ret = doExport();
        else
            ret = doImport();
        return ret;
    }

    /**
     * Sends the file at _fileName line by line and fails if the file is missing or is a folder.
     * For Leica stations, the station is first told what it will receive based on the chosen type.
     * An OBSERVATIONS type, which the export list never offers, returns false there.
     */
    public boolean doExport() {
        boolean ret = false;

        File file_to_send = new File(_fileName);
        if(!file_to_send.exists() || file_to_send.isDirectory())
            return ret;

        if (_ts == null)
            return ret;

        BufferedReader buffreader = null;
        boolean add_delay = false;
        // .SDR files, in upper or lower case, get a 200 ms pause after each line.
        if(_fileName.endsWith(".SDR") || _fileName.endsWith(".sdr"))
            add_delay = true;

        if(_isLeica) {
            TSDataTypeInfo.TSDataTypeIndex index = _selectedType.index;
            if(index == TSDataTypeInfo.TSDataTypeIndex.CONTROLS || index == TSDataTypeInfo.TSDataTypeIndex.OBSERVATIONS) {
                // Controls and observations are sent in the chosen output format. Codes go to the
                // chosen job's index, and roads use the job name.
                _ts.setOutputFormat(_selectedFormat.index);
            }

            if(index == TSDataTypeInfo.TSDataTypeIndex.CONTROLS) {
                _ts.setControlsForJob(_selectedJob.index);
            }
            else if(index == TSDataTypeInfo.TSDataTypeIndex.CODES) {
                _ts.setCodes(_selectedJob.index);
            }
            else if(index == TSDataTypeInfo.TSDataTypeIndex.ROADS) {
                _ts.setRoadAlignment(_selectedJob.name);
            }
            else {
                return ret;
            }
        }

        boolean isOk = true;
        int cnt = 0;
        try {
            buffreader = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(file_to_send)));

            String line;
            String line2;
            while ((line = buffreader.readLine()) != null) {
                // readLine strips line endings, so CRLF is added back. The character count of
                // line2 is both the length sent and the amount added to cnt.
                line2 = line + "\r\n";
                if(!_ts.sendCommand(line2.getBytes(), 0, line2.length())) {
                    isOk = false;
                    break;
                }
                if(add_delay)
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                byte[] read_bytes;

                // For example, lines "A" and "BC" report 3 and then 7 bytes.
                cnt += line2.length();
                if(_connectedHandler != null) {
                    String lbl = __("Exported %d bytes");
                    Message m = Message.obtain(_connectedHandler, 2, String.format(lbl, cnt));
                    m.sendToTarget();
                }

                if(_isLeica) {
                    // A Leica station answers each line. Getting nothing back within the 1000
                    // timeout argument fails the export.
                    read_bytes = _ts.readTillEOL(1000);
                    if(read_bytes == null || read_bytes.length == 0) {
                        isOk = false;
                        break;
                    }
                    // any reply other than '?' ends the transfer
                    else if(read_bytes[0] != '?') {
                        isOk = true;
                        break;
                    }
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            isOk = false;
        }
        // The reader is closed whether the loop ended normally, broke off, or threw.
        if(buffreader != null) {
            try {
                buffreader.close();
            } catch (IOException e) {
            }
        }

        // After a good Leica transfer, end of data is sent and any non-empty reply counts as
        // success. After a failure, communication is re-initialised instead.
        if(_isLeica) {
            byte[] read_bytes;
            if(isOk) {
                isOk = false;
                _ts.sendEndOfData();
                read_bytes = _ts.readTillEOL(1000);
                if(read_bytes != null && read_bytes.length > 0)
                    isOk = true;
            }
            else {
                _ts.initCommunication();
            }
        }
        ret = isOk;
        return ret;
    }

    /**
     * Receives data into _fileName, or into import.txt inside it when _fileName is a folder. For
     * Leica stations, the chosen data is requested first, according to the selected type.
     */
    public boolean doImport() {
        boolean ret = false;
        File file_to_receive = new File(_fileName);
        if(file_to_receive.isDirectory())
            file_to_receive = new File(file_to_receive, "import.txt");

        if (!file_to_receive.exists()) {
            FileFunctions.deleteFile(file_to_receive);
        }

        if(_ts == null)
            return ret;

        // The request is sent before anything is read. A type that matches none of the four
        // returns false before the file is opened.
        if(_isLeica) {
            TSDataTypeInfo.TSDataTypeIndex index = _selectedType.index;
            if(index == TSDataTypeInfo.TSDataTypeIndex.CONTROLS || index == TSDataTypeInfo.TSDataTypeIndex.OBSERVATIONS) {
                _ts.setOutputFormat(_selectedFormat.index);
            }

            if(index == TSDataTypeInfo.TSDataTypeIndex.CONTROLS) {
                _ts.getControlsForJob(_selectedJob.index);
            }
            else if(index == TSDataTypeInfo.TSDataTypeIndex.OBSERVATIONS) {
                _ts.getObservationsForJob(_selectedJob.index);
            }
            else if(index == TSDataTypeInfo.TSDataTypeIndex.CODES) {
                _ts.getCodes(_selectedJob.index);
            }
            else if(index == TSDataTypeInfo.TSDataTypeIndex.ROADS) {
                _ts.getRoadAlignment(_selectedJob.name);
            }
            else {
                return ret;
            }
        }

        OutputStream out = null;
        boolean isOK = false;
        try {
            if(_connectedHandler != null) {
                Message m = Message.obtain(_connectedHandler, 2, __("Start data transfrom from TS"));
                m.sendToTarget();
            }

            int total_cnt = 0;
            // The output file is opened only after beginReadData (with a 30000 timeout argument)
            // returns true, so a station that never starts sending leaves the file unopened.
            if(ret = _ts.beginReadData(30000)) {
                if(_connectedHandler != null) {
                    Message m = Message.obtain(_connectedHandler, 2, __("Import started..."));
                    m.sendToTarget();
                }
                out = FileFunctions.newFileOutputStream(file_to_receive);
                byte[] read_bytes;

                while(true) {
                    // Leica data arrives one line per read, and nextLine is needed to ask for the
                    // next one. Other stations are read in chunks until a read returns nothing.
                    if(_isLeica)
                        read_bytes = _ts.readTillEOL(3500);
                    else
                        read_bytes = _ts.readData(3500);

                    if(read_bytes == null || read_bytes.length == 0)
                        break;

                    // 26 (Ctrl-Z) marks the end of Leica data
                    if(_isLeica && read_bytes.length > 0 && read_bytes[0] == 26)
                        break;

                    out.write(read_bytes);
                    // total_cnt counts the bytes written so far, and it is shown after each block
                    // and once more after the loop.
                    total_cnt += read_bytes.length;
                    if(_connectedHandler != null) {
                        String lbl = __("Imported %d bytes");
                        Message m = Message.obtain(_connectedHandler, 2, String.format(lbl, total_cnt));
                        m.sendToTarget();
                    }
                    if(_isLeica) {
                        if(!_ts.nextLine())
                            break;
                    }
                }
                // A Leica import always ends with an end-of-data send, whichever exit left the
                // loop.
                if(_isLeica)
                    _ts.sendEndOfData();

                if(_connectedHandler != null) {
                    String lbl = __("Imported %d bytes");
                    Message m = Message.obtain(_connectedHandler, 2, String.format(lbl, total_cnt));
                    m.sendToTarget();
                }

            }
            isOK = true;

        } catch (IOException e1) {
                e1.printStackTrace();
        }

        // The stream is closed whether or not an IOException occurred.
        if(out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }

        ret = isOK;

        return ret;
    }

    /**
     * Export offers controls, roads and codes, and import adds observations at the front. Leica
     * stations ask the user through code 4. Others take the first entry: Observations on import,
     * Control Points on export.
     */
    public void startLoadTypeList() {
        _types = new ArrayList();
        if(_isExport) {
            _types.add(new TSDataTypeInfo(__("Control Points"), TSDataTypeInfo.TSDataTypeIndex.CONTROLS));
            _types.add(new TSDataTypeInfo(__("Roads"), TSDataTypeInfo.TSDataTypeIndex.ROADS));
            _types.add(new TSDataTypeInfo(__("Codes"), TSDataTypeInfo.TSDataTypeIndex.CODES));
        }
        else {//Import
            _types.add(new TSDataTypeInfo(__("Observations"), TSDataTypeInfo.TSDataTypeIndex.OBSERVATIONS));
            _types.add(new TSDataTypeInfo(__("Control Points"), TSDataTypeInfo.TSDataTypeIndex.CONTROLS));
            _types.add(new TSDataTypeInfo(__("Roads"), TSDataTypeInfo.TSDataTypeIndex.ROADS));
            _types.add(new TSDataTypeInfo(__("Codes"), TSDataTypeInfo.TSDataTypeIndex.CODES));
        }
        if(_isLeica) {
            if(_connectedHandler != null) {
                Message.obtain(_connectedHandler, 4).sendToTarget();
            }
        }
        else
            _selectedType = (TSDataTypeInfo)_types.get(0);
    }

    /**
     * For non-Leica stations the job list is left empty and no message is posted, so the caller
     * carries on by itself.
     */
    public void startLoadDataList(TotalStationImportExport.DataListType type) {
        _type = type;
        if(!_isLeica) {
            _jobs = new ArrayList();
            return;
        }

        // The list kind picks the dialog label. A kind with no case of its own gets an empty
        // label.
        switch(type) {
            case JOBS:
                showConnectionProgress(String.format(__("Loading %s List..."), __("Job")));
                break;
            case CODES:
                showConnectionProgress(String.format(__("Loading %s List..."), __("Code")));
                break;
            default:
                showConnectionProgress(String.format(__("Loading %s List..."), ""));
                break;
            case ROADS:
                showConnectionProgress(String.format(__("Loading %s List..."), __("Road")));
                break;
        }


        // The worker stores the parsed list in _jobs before posting code 5, so the job screen sees
        // the whole list.
        Thread t = new Thread(new Runnable() {
            public void run() {
                _jobs = startLoadDataListInThread(_type);
                if(_connectedHandler != null) {
                    Message.obtain(_connectedHandler, 5).sendToTarget();
                }
            }
        });
        t.start();



    }

    /**
     * Returns an empty list when there is no station or communication cannot be started. Lines
     * that parseJobInfo rejects are dropped.
     */
    public ArrayList startLoadDataListInThread(TotalStationImportExport.DataListType type) {
        ArrayList ret = new ArrayList();
        if(_ts == null || !_ts.initCommunication())
            return ret;
        ArrayList list = _ts.readDataList(type);

        for(int i = 0; i < list.size(); i++) {
            TSJobInfo j = parseJobInfo((String)list.get(i));
            if(j != null)
                ret.add(j);
        }
        return ret;
    }

    /**
     * Parses one comma-separated record of name, index, control point count and an optional
     * observation count. For example, "Job1,3,10,25" gives index 3, 10 controls and 25
     * observations, while "Job1,3,10" gives 0 observations. A number field that is not numeric
     * keeps the TSJobInfo default.
     */
    public TSJobInfo parseJobInfo(String line) {
        TSJobInfo ret = null;
        line = line.replace("\r\n", "");
        line = line.trim();
        // split drops trailing empty fields, so "Job1,3,," has only two fields and is rejected.
        String[] values = line.split("\\,");
        if(values.length < 3)
            return ret;
        ret = new TSJobInfo();
        ret.name = values[0];
        // A record with an empty name is discarded even when its number fields parse.
        if(ret.name.length() == 0)
            return null;
        try
        {
            ret.index = Integer.parseInt(values[1]);
        }
        catch(NumberFormatException e)
        {
        }
        try
        {
            ret.control_point_count = Integer.parseInt(values[2]);
        }
        catch(NumberFormatException e)
        {
        }

        if(values.length >= 4) {
            try
            {
                ret.observation_count = Integer.parseInt(values[3]);
            }
            catch(NumberFormatException e)
            {
            }
        }
        else
            ret.observation_count = 0;

        return ret;
    }

    /**
     * Fills _formats for the format step. Leica exports offer only GSI, and Leica imports ask the
     * station, except for codes and roads. Non-Leica stations get GSI selected directly, with no
     * message and no screen.
     */
    public void startLoadFormatList() {
        if(_isLeica) {
            if(_isExport) {
                _formats = new ArrayList();
                TSFormatInfo fi = new TSFormatInfo();
                fi.name = "GSI";
                fi.index = 0;
                _formats.add(fi);
                if(_connectedHandler != null) {
                    Message.obtain(_connectedHandler, 6).sendToTarget();
                }
            }
            else {
                // Codes and roads have no format choice. An empty list is stored and the format
                // screen opens at once.
                if(_selectedType.index == TSDataTypeInfo.TSDataTypeIndex.CODES || _selectedType.index == TSDataTypeInfo.TSDataTypeIndex.ROADS) {
                    _formats = new ArrayList();
                    if(_connectedHandler != null) {
                        Message.obtain(_connectedHandler, 6).sendToTarget();
                    }
                    return;
                }

                showConnectionProgress(__("Loading Format List..."));

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // The list is stored before code 6 is posted, so the format screen sees
                        // the whole list.
                        _formats = startLoadFormatListInThread();
                        if(_connectedHandler != null) {
                            Message.obtain(_connectedHandler, 6).sendToTarget();
                        }
                    }
                });
                t.start();
            }
        }
        else {
            _formats = new ArrayList();
            TSFormatInfo fi = new TSFormatInfo();
            fi.name = "GSI";
            fi.index = 0;
            _formats.add(fi);
            _selectedFormat = (TSFormatInfo)(_formats.get(0));
        }
    }


    /**
     * Returns an empty list when there is no station or communication cannot be started.
     * Unparsable lines are dropped.
     */
    public ArrayList startLoadFormatListInThread() {
        ArrayList ret = new ArrayList();
        if(_ts == null || !_ts.initCommunication())
            return ret;
        ArrayList list = _ts.readFormatList();

        for(int i = 0; i < list.size(); i++) {
            TSFormatInfo f = parseFormatInfo((String)list.get(i));
            if(f != null)
                ret.add(f);
        }
        return ret;
    }

    /**
     * Needs at least four comma-separated fields. For example, "F1,2,8,16" gives name F1, index 2,
     * n2 8 and n3 16, and any extra fields are ignored. Fewer fields or an empty name gives null,
     * and numbers that fail to parse keep the TSFormatInfo defaults.
     */
    public TSFormatInfo parseFormatInfo(String line) {
        TSFormatInfo ret = null;
        line = line.replace("\r\n", "");
        line = line.trim();
        String[] values = line.split("\\,");
        if(values.length < 4)
            return ret;
        ret = new TSFormatInfo();
        ret.name = values[0];
        if(ret.name.length() == 0)
            return null;
        try
        {
            ret.index = Integer.parseInt(values[1]);
        }
        catch(NumberFormatException e)
        {
        }
        try
        {
            ret.n2 = Integer.parseInt(values[2]);
        }
        catch(NumberFormatException e)
        {
        }

        try
        {
            ret.n3 = Integer.parseInt(values[3]);
        }
        catch(NumberFormatException e)
        {
        }

        return ret;
    }


}
