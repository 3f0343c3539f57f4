/*
 * Lists discovered Bluetooth devices and, on a tap, creates an HPTModem and connects it to the
 * chosen device with this activity as connection listener. Callbacks post numbered Messages to
 * _connectedHandler: code 1 clears the list, publishes the modem through the static g_modem and
 * starts RepeaterActivity with the device as an extra; code -1 shows the error, disconnects the
 * modem and clears both references. The static accessor is how the live modem is exposed to other
 * classes, and it is reset to null in each onCreate so a modem from an earlier visit is not handed
 * on.
 */
package com.eldenia.pairmodem;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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

import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.HPTModem;
import com.eldenia.communication.MySocketClient;
import com.eldenia.utils.JavadActivityWithBluetoothActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;

public class FindRepeaterActivity extends JavadActivityWithBluetoothActivity implements DeviceConnectionListener
{
    public BluetoothEnumerator _bluetoothEnumerator = null;

    public BluetoothDevice _btdevice;
    public ProgressDialog _progressDialog;
    public Handler _connectedHandler;
    /**
     * Modem of the current attempt; it is copied to g_modem only after a successful connection.
     */
    public HPTModem _modem;

    /**
     * Static, so it is shared by all instances and outlives this activity.
     */
    public static HPTModem g_modem;
    public static HPTModem getHPTModem() { return g_modem; }
    public static void setHPTModem(HPTModem theModem) { g_modem = theModem; }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_find_repeater);
        if (!checkBluetoothAndContinue())
            return;

        setHPTModem(null);

        Intent intent = getIntent();
        // Without a "SearchWith" extra the activity navigates up, though the rest of onCreate
        // still runs.
        if (intent.hasExtra("SearchWith")) {
            intent.getStringExtra("SearchWith");
        }
        else {
            navigateUpFromSameTask();
        }

        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view,
                    int position, long id) {
                Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);

                // Each tap creates a new HPTModem and replaces _modem with it.
                _btdevice = _bluetoothEnumerator.getDevice(position).device;

                _modem = new HPTModem();
                _modem.connectToBluetooth(_btdevice, FindRepeaterActivity.this);
            }
        });

        _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
        _bluetoothEnumerator.enumerateBluetoothDevice();

        if (!ThemeUtils.isBlackTheme()) {
            listView.setBackgroundColor(Color.parseColor("#87cefa"));
        }
        listView.setAdapter(_bluetoothEnumerator.listAdapter());

        // Codes: 1 connected, 2 new prompt text, -1 failure; code 3 from disconnected has no
        // branch here and is ignored.
        _connectedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) { // Connected
                    if (_progressDialog != null)
                        _progressDialog.dismiss();
                    _progressDialog = null;

                    _bluetoothEnumerator.clearList();
                    _bluetoothEnumerator.cancelDiscovery();
                    ListAdapter listAdapter2 = _bluetoothEnumerator.listAdapter();

                    ListView listView = (ListView) findViewById(R.id.listView1);
                    listView.setAdapter(listAdapter2);

                    Intent intent = new Intent(FindRepeaterActivity.this,
                            RepeaterActivity.class);
                    // BluetoothDevice is Parcelable, so the device travels in the Intent, while
                    // the modem is passed through the static field instead.
                    intent.putExtra("BluetoothDevice", _btdevice);
                    // Published before startActivity so the modem is already available when the
                    // next screen starts.
                    setHPTModem(_modem);
                    FindRepeaterActivity.this.startActivity(intent);
                }
                if (msg.what == 2) { // Prompt
                    if (_progressDialog != null) {
                        String text = (String)msg.obj;
                        _progressDialog.setMessage(text);
                    }
                }
                else if (msg.what == -1) { // Failed
                    if (_progressDialog != null)
                        _progressDialog.dismiss();
                    _progressDialog = null;
                    String text = (String)msg.obj;
                    Toast.makeText(FindRepeaterActivity.this, text, Toast.LENGTH_LONG).show();
                    // On failure the modem is disconnected and both the instance and static
                    // references are cleared, so a failed modem is never handed on.
                    if (_modem != null)
                        _modem.disconnect();
                    _modem = null;
                    setHPTModem(null);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_settings2 item is consumed without doing anything.
        if (item.getItemId() == R.id.action_settings2) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void closeActivity() {
        // Only stops discovery; the modem and the static reference are left as they are.
        if (_bluetoothEnumerator != null) {
            _bluetoothEnumerator.cancelDiscovery();
        }
    }

    @Override
    public void connectedOK(BluetoothSocket theBluetoothSocket)
    {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 1).sendToTarget();
    }

    @Override
    public void connectedOK(MySocketClient theString) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 1).sendToTarget();
    }

    @Override
    public void connectionPrompt(String text) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 2, text).sendToTarget();
    }

    @Override
    public void connectedError(IOException e) {
        // A null exception is reported with the fixed text "Error!".
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, e!=null?e.getLocalizedMessage():"Error!").sendToTarget();
    }

    @Override
    public void connectedLoginError(MySocketClient socket, String theMessage) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, theMessage).sendToTarget();
    }

    @Override
    public void disconnected() {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 3).sendToTarget();
    }
}
