/*
 * Lists nearby Bluetooth devices that pass a J-Tip filter, connects to the one the user taps, and
 * passes the connected JTip on to another activity. A tap calls tryToConnectToJTip, which shows a
 * progress dialog and starts JTip.connectToBluetooth with this activity as the
 * DeviceConnectionListener. Each listener callback posts a Message to _connectedHandler so the UI
 * work runs in handleMessage on the handler's looper: what 1 is success, 2 is prompt text, 3 is
 * disconnect, and -1 is an error or a user cancel. The fields _jtip, _btdevice and _progressDialog
 * carry state between these steps, and _start12 decides where the JTip goes after success.
 */
package com.eldenia.smarttip;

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
import com.eldenia.communication.jtip.JTip;
import com.eldenia.utils.JavadActivityWithBluetoothActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;

public class FindJTipActivity extends JavadActivityWithBluetoothActivity implements DeviceConnectionListener, DialogInterface.OnCancelListener  {
    /**
     * Created in onCreate; supplies the list adapter and maps a list position to its device.
     */
    public BluetoothEnumerator _bluetoothEnumerator = null;
    /**
     * Set by showConnectionProgress and set back to null by the handler after success or error.
     */
    public ProgressDialog _progressDialog;
    /**
     * Device from the last tap; the success branch reads its address and name.
     */
    public BluetoothDevice _btdevice;
    /**
     * Stays null if onCreate returns early or has not reached its end, so the listener methods
     * drop their events until then.
     */
    public Handler  _connectedHandler;
    /**
     * Connection in progress or made; closeActivity disconnects it while this field still holds
     * it.
     */
    public JTip _jtip;

    /**
     * Copy of the "Start12" intent extra; the value "2" makes a successful connection return to
     * the caller instead of opening JTipActivity.
     */
    public String _start12;


    @Override
    public void closeActivity() {
        // Either field may be null, for instance when onCreate returned before creating the
        // enumerator.
        if(_jtip != null){
            _jtip.disconnect();
            _jtip = null;
        }
        if(_bluetoothEnumerator != null) {
            _bluetoothEnumerator.cancelDiscovery();
        }
    }

    @Override
    public void connectedError(IOException ex) {
        if(_connectedHandler != null) {
            // A null exception still yields a message, "Error!", so the handler always has text
            // for its toast.
            String str = (ex != null) ? ex.getLocalizedMessage() : "Error!";
            Message msg = Message.obtain(_connectedHandler, -1, str);
            msg.sendToTarget();
        }
    }
    @Override
    public void connectedLoginError(MySocketClient mySocketClient, String str) {
        if(_connectedHandler != null) {
            // A login failure goes the same way as an I/O error, as code -1.
            Message msg = Message.obtain(_connectedHandler, -1, str);
            msg.sendToTarget();
        }
    }
    @Override
    public void connectedOK(MySocketClient connectedClient) {
        if(_connectedHandler != null) {
            // Both success overloads send code 1 with no object; the handler reads the device
            // details from _btdevice instead.
            Message msg = Message.obtain(_connectedHandler, 1);
            msg.sendToTarget();
        }
    }
    @Override
    public void connectedOK(BluetoothSocket btsock) {
        if(_connectedHandler != null) {
            Message msg = Message.obtain(_connectedHandler, 1);
            msg.sendToTarget();
        }
    }
    @Override
    public void connectionPrompt(String str) {
        if(_connectedHandler != null) {
            // Code 2 only updates the progress dialog's text and does nothing if no dialog is
            // showing.
            Message msg = Message.obtain(_connectedHandler, 2, str);
            msg.sendToTarget();
        }
    }

    @Override
    public void disconnected() {
        if(_connectedHandler != null) {
            Message msg = Message.obtain(_connectedHandler, 3);
            msg.sendToTarget();
       }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(_connectedHandler != null) {
            // With a handler present, cancel goes through the error path, so the handler dismisses
            // the dialog and shows this text as a toast.
            String str = __("Cancelled by user");
            Message msg = Message.obtain(_connectedHandler, -1, str);
            msg.sendToTarget();
        }else{
            // Without a handler, the same teardown happens directly here.
            if(_jtip != null) {
                _jtip.disconnect();
                _jtip = null;
            }
            if(_progressDialog != null) {
                _progressDialog.dismiss();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_find_smarttip);
        // Returning here leaves the enumerator and handler null, which the null checks in the
        // other methods allow for.
        if(!checkBluetoothAndContinue()){
            return;
        }

        if(getIntent().hasExtra("Start12")) {
            _start12 = getIntent().getStringExtra("Start12");
        }

        ListView lsv = findViewById(R.id.listView1);
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                Log.d("BluetoothTest", "itemClick: position = " + i + ", id = "
                        + l);
                // The position i indexes the enumerator's current list, which must match what the
                // adapter shows.
                _btdevice = _bluetoothEnumerator.getDevice(i).device;
                if(_btdevice != null){
                    tryToConnectToJTip(_btdevice);
                }
            }

        });


        _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
        _bluetoothEnumerator.setDeviceFilter(new BluetoothDeviceFilter() {
            @Override
            public boolean isOkDevice(BluetoothDevice btDevice, String name) {
                // Accepts a device only if it has an address and its Bluetooth class string is
                // "1f00". Example: class "1f00" and name "J-TIP 42" is accepted; "Redmi J-TIP" is
                // rejected because the prefix checks come before the J-TIP check; an unnamed
                // device passes only if its upper-cased address contains "00:18:D7".
                if(btDevice == null){
                    return false;
                }
                String address = btDevice.getAddress();
                if(address == null || address.length() == 0){
                    return false;
                }
                String devName = btDevice.getName();
                String btCls = btDevice.getBluetoothClass().toString();
                if(btCls != null && btCls.equals("1f00")){
                    // Prefer the device's own name; fall back to the supplied name only when the device has none
                    if( (devName != null && devName.length() != 0) || name == null || name.length() <= 0) {
                        name = devName;
                    }
                    if(name == null || name.length() == 0){
                        return address.toUpperCase().indexOf("00:18:D7") != -1;
                    }
                    if(name.indexOf("TRIUMPH") == 0 ){
                        return false;
                    }
                    if(name.indexOf("Mi ") == 0 || name.indexOf("Redmi") == 0 ){
                        return false;
                    }
                    // J-TIP may appear anywhere in the name, so "My J-TIP" passes.
                    if(name.indexOf("J-TIP")  != -1 ){
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        // Discovery starts before the adapter is attached; the list view then shows the
        // enumerator's list through listAdapter.
        _bluetoothEnumerator.enumerateBluetoothDevice();
        if(!ThemeUtils.isBlackTheme()){
            lsv.setBackgroundColor(Color.parseColor("#87cefa"));
        }
        lsv.setAdapter(_bluetoothEnumerator.listAdapter());

        // Created last in onCreate, so connection events that arrive before this point are not
        // handled.
        _connectedHandler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if( _progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    _progressDialog = null;
                    // After success the list is emptied and discovery stopped, then the adapter is
                    // attached again so the view shows the cleared list.
                    _bluetoothEnumerator.clearList();
                    _bluetoothEnumerator.cancelDiscovery();
                    ListAdapter adp = _bluetoothEnumerator.listAdapter();
                    ListView lsv  = (ListView) findViewById(R.id.listView1);
                    lsv.setAdapter(adp);
                    String macD = _btdevice.getAddress();
                    String nameD = _btdevice.getName();
                    // Stores the tapped device's address and name on the connected JTip before it
                    // is handed on.
                    _jtip.setAddressAndName(macD, nameD);

                    AlertDialog.Builder builder = new AlertDialog.Builder(FindJTipActivity.this);
                    builder.setTitle( __("Connected to J-Tip"));
                    builder.setMessage( String.format( __("Successfully connected to %s"), nameD) );
                    builder.setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With "2", the JTip goes to JTipActivity2 and the caller gets
                            // RESULT_OK with the original intent; otherwise JTipActivity gets it
                            // and this activity keeps running under the new one.
                            if(_start12 != null && _start12.equals("2")){
                                JTipActivity2.setSmartTip(_jtip);
                                setResult(Activity.RESULT_OK, getIntent());
                                finish();
                                return;
                            }
                            JTipActivity.setSmartTip(_jtip);
                            // Clearing the field keeps closeActivity from disconnecting the JTip
                            // that JTipActivity now holds.
                            _jtip  = null;
                            Intent it = new Intent(FindJTipActivity.this, JTipActivity.class);
                            startActivity(it);
                        }
                    });
                    builder.show();
                }else if(msg.what == 2) {
                    if(_progressDialog != null) {
                        String txt = (String) msg.obj;
                        _progressDialog.setMessage(txt);
                    }
                }else if(msg.what == -1) {
                    // On any error or cancel, JTipActivity's JTip is cleared, the dialog is closed
                    // and the message is shown as a toast.
                    JTipActivity.setSmartTip(null);
                    if(_progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    _progressDialog = null;
                    String errstr = (String)msg.obj;
                    Toast.makeText(FindJTipActivity.this, errstr, Toast.LENGTH_LONG).show();
                }
            }
        };

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        return super.onCreateOptionsMenu(menu1, R.menu.find_jtip);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh runs enumeration again on the same enumerator and adapter.
        if (id == R.id.action_refresh) {
            if(_bluetoothEnumerator != null) {
                _bluetoothEnumerator.enumerateBluetoothDevice();
            }
            return true;
        }
        if (id == R.id.action_about) {
            Intent it = new Intent(this, AboutJTipActivity.class);
            startActivity(it);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    public final void showConnectionProgress(){
        ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle( __("Conecting..."));
        progress.setMessage( __("Please wait"));
        // Not cancelable, so back presses and outside touches do not close it; only the Cancel
        // button, through onCancel, ends the wait.
        progress.setCancelable(false);
        progress.setButton(AlertDialog.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FindJTipActivity.this.onCancel(dialog);
            }
        });
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog = progress;
        progress.show();
    }

    /**
     * Always returns true. The dialog is shown before connecting so that early code 2 prompts have
     * a dialog to update, and _jtip is set before connectToBluetooth so the handler and
     * closeActivity can reach it.
     */
    public final boolean tryToConnectToJTip(BluetoothDevice btDevice){
        _btdevice = btDevice;
        showConnectionProgress();
        JTip jtip = new JTip();
        _jtip = jtip;
        jtip.connectToBluetooth(btDevice, this);
        return true;
    }
}
