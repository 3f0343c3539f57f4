/*
 * Pairs a connected GNSS receiver with a radio, either over Bluetooth or over WiFi. In Bluetooth
 * mode the list shows devices from BluetoothEnumerator; a click opens an HPTModem connection, and
 * connectedOK(BluetoothSocket) runs makePairing on a worker thread, which reads the modem's
 * Bluetooth address, pairs the modem to the receiver and writes the modem's address into the
 * receiver. In WiFi mode the list shows scanned networks; a click runs startPairJLink on a worker
 * thread, which joins that network, logs into the radio over a port 23 socket and programs its
 * Bluetooth adapter with shell commands. Worker threads report only through _connectedHandler
 * messages: 2 sets progress text, 1 and 10 report pairing and unpairing success, -1 an error, and
 * -3 an unpairing error that offers a forced retry.
 */
package com.eldenia.pairmodem;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.HPTModem;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivityWithBluetoothActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class PairModemActivity extends JavadActivityWithBluetoothActivity implements DeviceConnectionListener{


    /**
     * Returns the string unchanged, or an empty string for null, so receiver info fields can be
     * joined into display text without printing "null".
     */
    public String S(String str){
        if(str == null)
        {
            return "";
        }
        return str;
    }

    /**
     * Chooses what the list shows; menu items switch it, and the click handler and the message 1
     * branch read it to decide which path runs.
     */
    public enum Mode{BLUETOOTH, WIFI};
    /**
     * Starts in Bluetooth mode, so the setDevices call at the end of onCreate begins Bluetooth
     * discovery.
     */
    public Mode _mode = Mode.BLUETOOTH;
    public BluetoothDevice _btdevice;
    /**
     * Non-null only in WiFi mode while scan broadcasts are wanted; setDevices, the WiFi click and
     * closeActivity each unregister it and set it to null, so at most one registration is live.
     */
    public BroadcastReceiver wifiReceiver;
    public WifiManager wifi;
    /**
     * Number of scan results in the last broadcast, counted before duplicate SSIDs are removed.
     */
    public int size = 0;
    /**
     * Created by startPairHPT; while non-null a second Bluetooth pairing cannot start. The -1
     * message branch disconnects it and sets it back to null.
     */
    public HPTModem _modem;

    public BluetoothEnumerator _bluetoothEnumerator = null;
    /**
     * Set after a pairing or unpairing attempt finishes and cleared by setDevices and the -3
     * branch; closeActivity reconnects the receiver only while it is true.
     */
    public boolean _shouldReconnectReceiver;

    /**
     * Set by showConnectionProgress and dismissed and nulled by the 1, 10, -1 and -3 branches;
     * message 2 only edits its text while it exists.
     */
    public ProgressDialog _progressDialog;

    /**
     * Built in onCreate on the main thread; every sender checks it for null because onCreate
     * returns before building it when the Bluetooth check fails.
     */
    public Handler _connectedHandler;

    /**
     * Once a result text has replaced the select prompt, setDevices stops overwriting it with the
     * prompt for the current mode.
     */
    public boolean _isSelectTextChanged = false;

    /**
     * Reconnects the receiver first when a pairing attempt left it flagged, then stops Bluetooth
     * discovery and unregisters the WiFi scan receiver, nulling both so a later setDevices starts
     * fresh.
     */
    @Override
    public void closeActivity()
    {
        if (_shouldReconnectReceiver) {
            ReceiverModel.getInstance().reconnect(null);
            _shouldReconnectReceiver = false;
        }

        if (_bluetoothEnumerator != null) {
            _bluetoothEnumerator.cancelDiscovery();
            _bluetoothEnumerator = null;
        }
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    @Override
    public void connectionPrompt(String msg) {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, 2, msg).sendToTarget();
        }
    }

    @Override
    public void connectedOK(BluetoothSocket sock) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                makePairing();
            }
        })).start();
    }

    @Override
    public void connectedOK(MySocketClient client) {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, 1).sendToTarget();
        }
    }

    @Override
    public void connectedError(IOException e) {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, -1, e.getLocalizedMessage()).sendToTarget();
        }
    }

    @Override
    public void connectedLoginError(MySocketClient sock, String errorString) {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, -1, errorString).sendToTarget();
        }
    }

    @Override
    public void disconnected() {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, 3).sendToTarget();
        }
    }

    /**
     * Set in onCreate only when the receiver is connected or working; makePairing treats null here
     * as no receiver.
     */
    public ReceiverInfo _receiverInfo;
    /**
     * Scan results with duplicate SSIDs removed, so index i matches row i of the WiFi list and the
     * click position can index it directly.
     */
    public List _wifiNetworks;
    /**
     * Full modem info text from getModemInfo; makePairing parses the modem address out of it and
     * the message 1 branch shows it.
     */
    public String _modemInfo;
    // PAIR MODEM TO RECEIVER

    public  void makePairing() {
        String errorMessage = "";
        String receiverPairedTo = "";
        if (_receiverInfo == null || _receiverInfo.BTAddress == null) {
            errorMessage = __("Receiver is not connected!");
        }
        else {
            // Quotes and colons are stripped, so "00:11:22:33:44:55" becomes the 12-character
            // "001122334455" that the length check expects.
            receiverPairedTo = _receiverInfo.BTAddress.replace("\"","").replace(":","").trim();
        }
        // When _receiverInfo is missing, receiverPairedTo stays empty, so this check fires as well
        // and its message replaces the first one.
        if (receiverPairedTo.length() != 12)
        {
            errorMessage = __("Receiver Bluetooth address is not obtained!");
        }

        if (errorMessage.length() > 0) {
            if (_connectedHandler != null) {
                Message.obtain(_connectedHandler, -1, errorMessage).sendToTarget();
            }
            return;
        }
        connectionPrompt(__("Connected. Starting to pair..."));

        ReceiverModel reMdl = ReceiverModel.getInstance();
        String hptModemBluetoothAddress = "";
        // Modem info and pairing commands need command mode; this failure returns without
        // exitFromCommandMode.
        if (!_modem.switchToCommandMode()) {
            if (_connectedHandler != null) {
                errorMessage = __("Can't set modem to command mode");
                Message.obtain(_connectedHandler, -1, errorMessage).sendToTarget();
            }
            return;
        }

        _modemInfo = _modem.getModemInfo();
        connectionPrompt(__("Modem info received..."));

        // The label that precedes the modem's own address in the info text depends on the modem
        // version.
        String btKey = "OWNADDR =";
        if (_modem.getModemVersion() == HPTModem.ModemVersion.MCU) {
            btKey = "OWNADDR =";
        }
        else {
            btKey = "BT addr =";
        }

        // Takes the text after the label up to the first CRLF and strips quotes and colons. For
        // example, "BT addr = 00:11:22:33:44:55\r\n" yields "001122334455". The label must be
        // found past index 0 with text after it, and a CRLF must follow, otherwise the address
        // stays empty.
        int s = _modemInfo.indexOf(btKey);
        if (s > 0 && s+btKey.length() < _modemInfo.length()) {
            String str = _modemInfo.substring(s +btKey.length());
            int e = str.indexOf("\r\n");
            if (e > 0) {
                str = str.substring(0, e);
                hptModemBluetoothAddress = str.replace("\"","").replace(":","").trim();
            }
        }
        if (hptModemBluetoothAddress.length() != 12) {
            errorMessage = __("Modem Bluetooth address is not obtained!");
        }
        else {
            // The command route is set to Bluetooth even after a pairing error, but master mode is
            // only requested when no error has been recorded yet.
            if (!_modem.pairToBTAddress(receiverPairedTo)) {
                errorMessage = "Modem pairing error!";
            }
            _modem.setCmdRoute(HPTModem.ModemRoute.BLUETOOTH);
            if (errorMessage.length() == 0 && _modem.setMasterSlaveMode(1) == false) {
                errorMessage = "Can't set Master mode for modem Bluetooth";
            }
            if (errorMessage.length() == 0) {
                // The modem reboots only after its settings were saved, so the pairing survives
                // the reboot.
                if (_modem.saveSettings(true)) {
                    connectionPrompt(__("Modem is paired ok. Rebooting modem..."));
                    _modem.reboot(null);
                }
                else {
                    errorMessage = __("Can't save modem settings!");
                }
            }
        }

        // Any modem-side error leaves command mode before reporting, so the receiver is never
        // changed after a failed modem step.
        if (errorMessage.length() > 0)
        {
            connectionPrompt(__("Exit from data mode..."));
            _modem.exitFromCommandMode();
            if (_connectedHandler != null) {
                Message.obtain(_connectedHandler, -1, errorMessage).sendToTarget();
            }
            return;
        }

        connectionPrompt(__("Pairing GNSS receiver..."));
        // The receiver gets the modem's address without colons, the same 12-character form checked
        // above; a reset follows so the receiver applies it.
        boolean ok = reMdl.pairHPT(hptModemBluetoothAddress);
        if (ok) {
            connectionPrompt(__("Reseting GNSS receiver..."));
            reMdl.resetReceiver();
            connectionPrompt(__("Pairing has done."));
            if (_connectedHandler != null) {
                Message.obtain(_connectedHandler, 1).sendToTarget();
            }
        }
        else {
            if (_connectedHandler != null) {
                errorMessage = __("Can't pair GNSS receiver");
                Message.obtain(_connectedHandler, -1, errorMessage).sendToTarget();
            }
        }
    }

    /**
     * Runs on a worker thread. The flag is passed straight to unpairBluetoothModem; onCreate
     * passes true and the -3 retry passes false. OK maps to message 10, a radio that is not
     * connected or cannot enter daisy mode maps to -3, which asks whether to retry, and any other
     * result maps to -1. It returns true whatever the outcome.
     */
    public boolean makeUnpair(boolean true_unpair) {
        String messageString = "";
        ReceiverModel.UnpairError err = ReceiverModel.getInstance().unpairBluetoothModem(this,true_unpair);
        if (err == ReceiverModel.UnpairError.OK) {
            messageString = __("Successfully unpaired.");
        }
        else {
            messageString = __("Unpairing error");
        }

        if (_connectedHandler != null) {
            Message msg;
            if (err == ReceiverModel.UnpairError.OK) {
                msg = Message.obtain(_connectedHandler, 10, __("Successfully unpaired."));
            }
            else if (err == ReceiverModel.UnpairError.RADIO_IS_NOT_CONNECTED || err == ReceiverModel.UnpairError.CANT_ENTER_DAISY_MODE) {
                messageString = __("Unpairing error. Radio is not connected.");
                msg = Message.obtain(_connectedHandler, -3, messageString);

            }
            else {
                msg = Message.obtain(_connectedHandler, -1, __("Unpairing error"));
            }
            msg.sendToTarget();
        }
        return true;
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the Bluetooth check fails, the method stops before the handler, list and click
        // listener are set up.
        super.onCreate(savedInstanceState, R.layout.activity_pair_modem);
        if (checkBluetoothAndContinue() == false) {
            return;
        }

        _isSelectTextChanged = false;

        // A Handler created without a Looper binds to the current thread, here the main thread, so
        // every branch below may touch views and dialogs.
        _connectedHandler = new Handler()
        {
            @Override
            public void handleMessage (Message msg){
                // Pairing succeeded: the dialog closes, and in Bluetooth mode the device list is
                // cleared and the prompt is replaced by the modem info, so later setDevices calls
                // keep this text. The receiver is flagged for reconnection on close.
                if (msg.what == 1) {
                    if (_progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    _progressDialog = null;
                    if (_mode == Mode.BLUETOOTH) {
                        _bluetoothEnumerator.clearList();
                        ListAdapter listAdapter = _bluetoothEnumerator.listAdapter();
                        ListView listView = (ListView)findViewById(R.id.listView1);
                        listView.setAdapter(listAdapter);
                        TextView tv = (TextView) findViewById(R.id.textViewSelect);
                        String tmsg = __("Paired to:)");
                        tmsg += "\n" + _modemInfo;
                        tmsg += "\n\n" +__("Turn the radio off and on to finish.");
                        tv.setText(tmsg);
                        _isSelectTextChanged = true;
                    }
                    _shouldReconnectReceiver = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(PairModemActivity.this);
                    builder.setTitle(__("Paired"));
                    String msgErr = String.format(__("Successfully paired to radio."));
                    builder.setMessage(msgErr);

                    builder.setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }

                // Unpairing succeeded: same cleanup as pairing, but the enumerator is checked for
                // null because this can arrive from the onCreate prompt in either mode.
                if (msg.what == 10) {
                    if (_progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    _progressDialog = null;
                    if (_bluetoothEnumerator != null) {
                        _bluetoothEnumerator.clearList();
                        ListAdapter listAdapter = _bluetoothEnumerator.listAdapter();
                        ListView listView = (ListView)findViewById(R.id.listView1);
                        listView.setAdapter(listAdapter);
                    }
                    TextView tv = (TextView) findViewById(R.id.textViewSelect);

                    String tmsg = __("Unpaired.");
                    tmsg += "\n\n" +__("Turn the radio off and on to finish.");
                    tv.setText(tmsg);

                    _shouldReconnectReceiver = true;
                    _isSelectTextChanged = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PairModemActivity.this);
                    builder.setTitle(__("Unparing"));
                    String msgErr = String.format(__("Successfully unpared with radio.\nTurn the radio off and on to disconnect."));
                    builder.setMessage(msgErr);

                    builder.setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }

                // Progress text only; the dialog is shown before each worker thread starts, so it
                // normally exists when these arrive.
                if (msg.what == 2) {
                    if (_progressDialog != null) {
                        String s = (String)msg.obj;
                        _progressDialog.setMessage(s);
                    }
                }
                else if (msg.what == -1) {
                    if (_progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    _progressDialog = null;
                    String message = (String)msg.obj;
                    showToastLong(message);
                    if (_modem != null) {
                        _modem.disconnect();
                        _modem = null;
                    }
                    _shouldReconnectReceiver = true;
                }
                else if (msg.what == -3) {
                    if (_progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    _progressDialog = null;
                    _shouldReconnectReceiver = false;

                    new AlertDialog.Builder(PairModemActivity.this)
                            .setTitle(__("Modem unpairing error"))
                            .setMessage(__("Radio is not connected to the recceiver. Do you want to unpair in any case?"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    showConnectionProgress();
                                    (new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            makeUnpair(false);
                                        }
                                    })).start();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        };

        // Builds the header text from the receiver's model, board, serial, id and Bluetooth
        // address; _receiverInfo is only filled when the receiver is connected.
        ReceiverModel reMdl = ReceiverModel.getInstance();
        String text = "";
        if (reMdl.isConnectedOrWorking()) {
            ReceiverInfo info = reMdl.getReceiverInfo();
            text = __("Connected to ") + S(info.Model) + "(" + S(info.Board) + ")";
            text += "\ns/n" + S(info.SN);
            text += " id:" + S(info.Id);
            text += "\nBluetooth MAC:" + S(info.BTAddress);
            _receiverInfo = info;
        }
        else {
            text += getString(R.string.no_connection);
        }
        TextView tv = (TextView)findViewById(R.id.textViewReceiverInfo);
        tv.setText(text);


        // An empty address or twelve zeros counts as no paired modem; otherwise the user is
        // offered an unpair before pairing again.
        String btAddr = reMdl.getPairedModemBluetoothAddress();
        if (btAddr != null) {
            if (btAddr.length() == 0 || btAddr.equals("000000000000")) {
                btAddr = null;
            }
        }

        if (btAddr != null) {
            // Answering yes shows the progress dialog and runs makeUnpair(true) on a worker
            // thread; its result arrives as message 10, -3 or -1.
            new AlertDialog.Builder(this)
                    .setTitle(__("Modem already paired"))
                    .setMessage(__("Do you want to unpair the receiver and the modem?"))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showConnectionProgress();
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    makeUnpair(true);
                                }
                            })).start();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }


        final ListView listView = (ListView) findViewById(R.id.listView1);
        // In Bluetooth mode a click stops discovery and starts the modem connection. In WiFi mode
        // the scan receiver is unregistered first, so a later scan cannot replace _wifiNetworks or
        // the list while the worker uses the chosen result.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view,int position, long id) {
                Log.d("BluetoothTest", "itemClick: position = " + position + ", id = "+ id);
                if (_mode == Mode.BLUETOOTH) {
                    BluetoothDevice dev = _bluetoothEnumerator.getDevice(position).device;
                    _bluetoothEnumerator.cancelDiscovery();
                    startPairHPT(dev);
                }
                else if (_mode == Mode.WIFI) {
                    if(wifiReceiver != null) {
                        unregisterReceiver(wifiReceiver);
                        wifiReceiver = null;
                    }
                    final ScanResult scanResult= (ScanResult)_wifiNetworks.get(position);
                    showConnectionProgress();
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startPairJLink(scanResult);
                        }
                    })).start();
                }
            }
        });

        // Fills the list for the current mode, which is Bluetooth unless the menu changed it.
        setDevices();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.pair_modem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Either item switches the mode and rebuilds the list; setDevices tears down the other
        // mode's scan first.
        if (item.getItemId() == R.id.action_bluetooth) {
            _mode = Mode.BLUETOOTH;
            setDevices();
        }
        else if (item.getItemId() == R.id.action_wifi) {
            _mode = Mode.WIFI;
            setDevices();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Polls the stream every 200 ms for up to 2000 ms, appending all available bytes, and returns
     * as soon as the collected text holds a newline. The result can therefore hold several lines
     * or end mid-line, is empty on timeout with no data, and is never null. On IOException or
     * interrupt it returns what was read so far. Bytes are decoded with the platform default
     * charset.
     */
    public String readLine(InputStream in) {
        byte b[] = new byte[1024];
        int len;
        String s = "";
        long stm = System.currentTimeMillis();
        try {
            while((System.currentTimeMillis()-stm) < 2000) {
                while (in.available()>0) {
                    len = in.read(b);
                    if (len > 0) {
                        s+= new String(b, 0, len);
                    }
                }
                if(s.indexOf("\n") != -1) {
                    return s;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    Log.e("Pair", "LocalSocketThread" + ex.toString());
                    return s;
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return s;
    }


    /**
     * Allows up to 10 reads of up to about 2 s each, so a silent reply gives up after roughly 20
     * s.
     */
    public String sendCommand(String cmd, InputStream in, OutputStream out) {
        return sendCommandTry(cmd, in, out, 10);
    }

    /**
     * Allows up to 30 reads, roughly 60 s, for commands that take longer before the prompt
     * returns.
     */
    public String sendLongCommand(String cmd, InputStream in, OutputStream out) {
        return sendCommandTry(cmd, in, out, 30);
    }

    /**
     * Writes the command, then concatenates readLine results until the collected output contains
     * the "root@" shell prompt or count reads have run. The returned text includes the echoed
     * command and the prompt; a failed write returns an empty string.
     */
    public String sendCommandTry(String cmd, InputStream in, OutputStream out, int count) {
        String s = "";
        try {
            out.write(cmd.getBytes());
        }
        catch (IOException ex) {
            return s;
        }

        for (int i = 0; i < count; i++) {
            String ts = readLine(in);
            if (ts != null) {
                s += ts;
            }
            if (ts != null && s.indexOf("root@") != -1) {
                break;
            }
        }
        return s;
    }

    /**
     * Tears down any running Bluetooth discovery or WiFi scan receiver before building the list
     * for the current mode, so both never run at once. It also clears the reconnect flag, so
     * closing right after a mode switch does not reconnect the receiver.
     */
    public void setDevices() {
        if(wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        if (_bluetoothEnumerator != null) {
            _bluetoothEnumerator.cancelDiscovery();
            _bluetoothEnumerator = null;
        }

        if (!_isSelectTextChanged) {
            TextView tmpTextView = (TextView) findViewById(R.id.textViewSelect);
            if (_mode == Mode.BLUETOOTH)
                tmpTextView.setText(R.string.text_select_modem);
            if (_mode == Mode.WIFI)
                tmpTextView.setText(R.string.text_select_jlink);
        }

        final ListView listView = (ListView) findViewById(R.id.listView1);

        if (_mode == Mode.BLUETOOTH) {
            // The light background is applied only outside the black theme, while the WiFi list
            // below always gets its color.
            if (!ThemeUtils.isBlackTheme()) {
                listView.setBackgroundColor(Color.parseColor("#87cefa"));
            }
            _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
            _bluetoothEnumerator.enumerateBluetoothDevice();

            ListAdapter listAdapter = _bluetoothEnumerator.listAdapter();
            listView.setAdapter(listAdapter);
        }
        if (_mode == Mode.WIFI) {
            listView.setBackgroundColor(Color.parseColor("#caffca"));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, isBlackTheme() ? R.layout.blacktheme_list_wifi : android.R.layout.simple_list_item_1);
            listView.setAdapter(adapter);
            wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Turns WiFi on when it is off, because startScan needs it; the toast is the only
            // notice given to the user.
            if (wifi.isWifiEnabled() == false) {
                Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
                wifi.setWifiEnabled(true);
            }
            // Rebuilds the list from each scan broadcast, keeping the first entry per SSID and
            // removing later duplicates from _wifiNetworks as well. For example, SSIDs [A, B, A]
            // give rows [A, B] and a two-item list, so click positions stay aligned; i is
            // decremented after a removal so the shifted next entry is still checked.
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    _wifiNetworks = wifi.getScanResults();
                    size = _wifiNetworks.size();
                    int layoutid = isBlackTheme() ? R.layout.blacktheme_list_wifi : android.R.layout.simple_list_item_1;
                    ArrayAdapter adapter = new ArrayAdapter(PairModemActivity.this, layoutid);
                    for (int i = 0; i < _wifiNetworks.size(); i++) {
                        ScanResult sr = (ScanResult) _wifiNetworks.get(i);
                        String str = sr.SSID;
                        boolean add = true;
                        for (int j = 0; j < adapter.getCount(); j++) {
                            if (((String) adapter.getItem(j)).equals(str)) {
                                add = false;
                                break;
                            }
                        }
                        if (add) {
                            adapter.add(sr.SSID);
                        }
                        else {
                            _wifiNetworks.remove(i);
                            i--;
                        }
                    }
                    ListView listView = (ListView) findViewById(R.id.listView1);
                    listView.setAdapter(adapter);
                }
            };
            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            wifi.startScan();
        }
        // Cleared here because listing devices alone changes nothing on the receiver.
        _shouldReconnectReceiver = false;
    }


    /**
     * Must be called on the main thread before a worker starts, so progress messages have a dialog
     * to update; it cannot be cancelled, so only messages 1, 10, -1 or -3 close it.
     */
    public final void showConnectionProgress() {
        ProgressDialog d = new ProgressDialog(PairModemActivity.this);
        d.setTitle(__("Please Wait!!"));
        d.setMessage(__("Wait!!"));// Setting Message
        d.setCancelable(false);
        d.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress Dialog Style Spinner
        _progressDialog = d;
        d.show();
    }

    /**
     * Returns false while a modem object exists; otherwise the connection result arrives later
     * through connectedOK, connectedError or connectedLoginError.
     */
    public final boolean startPairHPT(BluetoothDevice device) {
        if (_modem != null) {
            return false;
        }
        _btdevice = device;
        showConnectionProgress();
        _modem = new HPTModem();
        _modem.connectToBluetooth(device, this);
        return true;
    }

    //PAIR JLINK TO RECEIVER
    public void startPairJLink(ScanResult scanResult) {
        String response = "";
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, 2, "Starting...").sendToTarget();
        }
        WifiConfiguration wConfig = new WifiConfiguration();
        // WifiConfiguration expects ASCII SSIDs and keys wrapped in double quotes, hence the added
        // quotes.
        wConfig.SSID = String.format("\"%s\"", scanResult.SSID);
        wConfig.preSharedKey = String.format("\"%s\"", "WIFI_PASSWORD_PLACEHOLDER");
        wConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        //Get active SSID
        WifiInfo wi = wifi.getConnectionInfo();
        WifiManager mainWifi = (WifiManager) getSystemService(WIFI_SERVICE);
        mainWifi.addNetwork(wConfig);
        // getSSID returns the name in quotes, so quotes are stripped on both sides before
        // comparing.
        boolean needSwitchWifi = !(wi.getSSID().replace("\"", "").equals(scanResult.SSID.replace("\"", "")));
        boolean switchResult = false;
        boolean switchConfirm = false;
        // The loop is a breakable block: every path leaves after at most one pass, and
        // switchResult and switchConfirm record how far the switch got.
        while (true) {
            if (!needSwitchWifi) {
                switchResult = true;
                switchConfirm = true;
                break;
            }

            if (_connectedHandler != null) {
                Message.obtain(_connectedHandler, 2, "Switching to WiFi " + scanResult.SSID + "...\nPlease comfirm and close message windows \"No Internet connection ...\" to continue").sendToTarget();
            }

            List<WifiConfiguration> list = mainWifi.getConfiguredNetworks();
            WifiConfiguration wif = null;
            for (WifiConfiguration i : list) {
                if (i.SSID != null && i.SSID.replace("\"", "").equals(scanResult.SSID.replace("\"", ""))) {
                    wif = i;
                    break;
                }
            }
            // Without a saved configuration for the SSID, switchResult stays false and the attempt
            // fails as "Can't switch".
            if (wif == null)
                break;

            mainWifi.disconnect();
            mainWifi.enableNetwork(wif.networkId, true);
            switchResult = mainWifi.reconnect();
            if (!switchResult)
                break;

            long stime = System.currentTimeMillis();
            // Waits up to 90 s, polling every 300 ms, for the supplicant to reach ASSOCIATED or
            // COMPLETED, then pauses 1.3 s more before continuing. A timeout or interrupt leaves
            // switchConfirm false.
            while (System.currentTimeMillis() - stime < 90 * 1000) {
                SupplicantState ss = mainWifi.getConnectionInfo().getSupplicantState();
                if (ss == SupplicantState.ASSOCIATED || ss == SupplicantState.COMPLETED) {
                    try {
                        Thread.sleep(1300);
                    } catch (InterruptedException ex) {
                        Log.e("Pair", "LocalSocketThread" + ex.toString());
                    }
                    switchConfirm = true;
                    break;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    Log.e("Pair", "LocalSocketThread" + ex.toString());
                    break;
                }
            }
            break;
        }
        if (!switchResult || switchConfirm == false) {
            response = "Can't switch to JLink WiFi " + scanResult.SSID;
        } else {
            if (_connectedHandler != null) {
                Message.obtain(_connectedHandler, 2, "Connecting to JLink...").sendToTarget();
            }

            boolean result = false;
            String msg = "";
            boolean isJLink3g = false;

            long stime = System.currentTimeMillis();
            // Each probe waits up to 2 s and then sleeps 1 s, so about 20 probes fit in the 60 s
            // window; an IOException ends probing immediately.
            while (System.currentTimeMillis() - stime < 60 * 1000) {
                try {
                    result = InetAddress.getByName("10.1.10.1").isReachable(2000);
                    if (result)
                        break;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Log.e("Pair", "LocalSocketThread" + ex.toString());
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    msg = e.getLocalizedMessage();
                    break;
                }
            }
            if (!result) {
                response = "Can't connect to JLink";
            } else {
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (_connectedHandler != null) {
                        Message.obtain(_connectedHandler, 2, "Connected. Logging in...").sendToTarget();
                    }
                    Socket sock = new Socket();
                    InetSocketAddress sockaddr = new InetSocketAddress("10.1.10.1", 23);
                    // Connects with a 1.5 s timeout; a failure is caught below and its message
                    // becomes the response.
                    sock.connect(sockaddr, 1500); // 1.5 sec
                    in = sock.getInputStream();
                    out = sock.getOutputStream();

                    result = true;
                    // Reads up to five times for a "login" prompt, but sends the user name even
                    // when none is seen.
                    for (int i = 0; i < 5; i++) {
                        String s = readLine(in);
                        if (s.indexOf("login") != -1) {
                            break;
                        }
                    }

                    out.write("root\n".getBytes());
                    boolean loginOK = false;
                    // Only a "Password:" prompt within five reads counts as login progress;
                    // otherwise no password is sent.
                    for (int i = 0; i < 5; i++) {
                        String s = readLine(in);
                        if (s.indexOf("Password:") != -1) {
                            loginOK = true;
                            break;
                        }
                    }

                    if (!loginOK) {
                        msg = "Logging error!";
                        result = false;
                    }

                    if (result) {
                        out.write("ROOT_PASSWORD_PLACEHOLDER\n".getBytes());
                        loginOK = false;
                        // Reads up to 80 times for the "root@" shell prompt; a prompt containing
                        // "jlink3g" switches the command name used below.
                        for (int i = 0; i < 80; i++) {
                            String s = readLine(in);
                            if (s != null && s.indexOf("root@") != -1) {
                                loginOK = true;
                                if (s.indexOf("jlink3g") != -1)
                                    isJLink3g = true;
                                break;
                            }
                        }

                        if (!loginOK) {
                            msg = "Can't logging in!";
                            result = false;
                        }
                    }

                    String btAddress = "";
                    String PIN = "1234";

                    if (result) {
                        if (_connectedHandler != null) {
                            Message.obtain(_connectedHandler, 2, "Logged. Programming...").sendToTarget();
                        }

                        String jlInit = "jlink";
                        if (isJLink3g) {
                            jlInit = "jlink3g";
                        }

                        // Enables the Bluetooth and UHF links and the UHF-to-Bluetooth data route
                        // before reading the adapter status, whose output also holds the radio's
                        // address.
                        String cmd = jlInit + " config gsetup -en_bt=Enable -en_uhf=Enable\n";
                        sendCommand(cmd, in, out);

                        cmd = jlInit + " config data_router_map -uhf_src=Enable -uhf_bt_dst=Enable\n";
                        sendCommand(cmd, in, out);

                        cmd = jlInit + " status bt_adapter\n";

                        String s = sendCommand(cmd, in, out);
                        // A disabled adapter marks the run as failed, but address parsing below
                        // still runs on the same output.
                        if (s.indexOf("Status: Disabled") != -1) {
                            msg = "Bluetooth in the radio is disabled!";
                            result = false;
                        }

                        // Takes the text after "Device Address:" up to the next newline and drops
                        // CR and spaces. The receiver gets that address without colons, and the
                        // radio is then pointed at the receiver's address.
                        String addrkeys = "Device Address:";
                        int idx = s.indexOf(addrkeys);
                        if (idx > 0) {
                            idx += addrkeys.length();
                            int rz = s.indexOf("\n", idx);
                            if (rz > 0) {
                                btAddress = s.substring(idx, rz).replace("\r", "").replace(" ", "");
                                ReceiverModel reMdl = ReceiverModel.getInstance();
                                boolean ok = reMdl.pairHPT(btAddress.replace(":", ""));
                                if (ok) {
                                    ReceiverInfo recvInfo = reMdl.getReceiverInfo();
                                    if (recvInfo == null || recvInfo.BTAddress == null) {
                                        msg = "Can't read Bluetooth address!";
                                        result = false;
                                    } else {
                                        // The radio is set to slave, given the PIN and receiver
                                        // address, and then set back to master with a longer wait;
                                        // the 3g model also gets its LED mode set to Bluetooth.
                                        cmd = jlInit + " config bt_adapter -bt_mode=Slave\n";
                                        String cmd1res = sendCommand(cmd, in, out);

                                        cmd = jlInit + " config bt_adapter -bt_pin=" + PIN + " -bt_dest=" + recvInfo.BTAddress + "\n";
                                        String cmd2res = sendCommand(cmd, in, out);

                                        cmd = jlInit + " config bt_adapter -bt_mode=Master\n";
                                        String cmd3res = sendLongCommand(cmd, in, out);

                                        String cmd4res = "";
                                        if (isJLink3g) {
                                            cmd = jlInit + " config advsetup -bt_wifi_led_mode=BT\n";
                                            cmd4res = sendLongCommand(cmd, in, out);
                                            Log.d("Pair", "cmd4res=" + cmd4res);
                                        }


                                        Log.d("Pair", "cmd1res=" + cmd1res);
                                        Log.d("Pair", "cmd2res=" + cmd2res);
                                        Log.d("Pair", "cmd3res=" + cmd3res);
                                    }
                                } else {
                                    msg = "Can't write BT address to receiver!";
                                    result = false;
                                }
                            } else {
                                msg = "Can't get BT address from radio!";
                                result = false;
                            }
                        } else {
                            msg = "Can't get BT address from radio!";
                            result = false;
                        }
                    }
                    // Reached on every non-exception path, so the shell streams are closed whether
                    // programming succeeded or not.
                    in.close();
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    msg = ex.getLocalizedMessage();
                }

                // An empty msg means every step passed and leads to message 1.
                response = msg;
            }


            // Only after a real network switch: it reconnects to the configuration whose SSID
            // matches the network active before the switch. When the switch itself failed, this
            // block is skipped.
            if (needSwitchWifi) {
                if (_connectedHandler != null) {
                    Message.obtain(_connectedHandler, 2, "Switching WiFi back...").sendToTarget();
                }

                List<WifiConfiguration> list = mainWifi.getConfiguredNetworks();
                WifiConfiguration wif = null;
                for (WifiConfiguration i : list) {
                    if (i.SSID != null && i.SSID.replace("\"", "").equals(wi.getSSID().replace("\"", ""))) {
                        wif = i;
                        break;
                    }
                }
                if (wif != null) {
                    mainWifi.disconnect();
                    mainWifi.enableNetwork(wif.networkId, true);
                    mainWifi.reconnect();
                }
            }
        }
        // A non-empty response is reported as error -1; otherwise success is reported as message
        // 1.
        if (response != null && response.length() > 0) {
            Message.obtain(_connectedHandler, -1, response).sendToTarget();
        } else {
            if (_connectedHandler != null) {
                Message.obtain(_connectedHandler, 1).sendToTarget();
            }
        }
    }

}
