/*
 * Runs a screen that sends or receives one file over Bluetooth, choosing the mode from the Intent
 * extras read in onCreate. In send mode, BluetoothEnumerator fills a device list, and tapping an
 * entry starts a BluetoothClient for the file. In receive mode, the target file is truncated and a
 * BluetoothServerController is started with this activity as its listener, so incoming chunks are
 * appended through dataArrived. Both directions share one progress dialog and byte counters: the
 * started callbacks reset the counters and show the dialog, progress messages are limited to about
 * one per second, and the finished callbacks close the dialog. A finished receive returns the file
 * path and object type as the activity result.
 */
package com.eldenia.exchange.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.bluetooth.BluetoothClient;
import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothDeviceWithName;
import com.eldenia.exchange.bluetooth.BluetoothEnumerator;
import com.eldenia.exchange.bluetooth.BluetoothServerController;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivityWithBluetoothActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import static android.Manifest.permission.BLUETOOTH;

/**
 * Serves as both the receive and the send listener, so the transfer objects report progress and
 * completion back through the callback methods below.
 */
public class ExchangeBluetoothActivity extends JavadActivityWithBluetoothActivity implements ReceiveDataListener, SendDataListener {

    /**
     * Holds the file being sent or received; in receive mode it is emptied once in startReceive
     * and then grown chunk by chunk.
     */
    public File _zipArchieve;
    public String _objectType;
    /**
     * Holds at most one dialog; null means none is shown, which the show and close paths rely on
     * to avoid duplicates.
     */
    public ProgressDialog _progressDialog;
    public BluetoothServerController _bluetooth;
    public BluetoothClient _client;

    @Override
    public void closeActivity() {
        if( _bluetoothEnumerator != null){
            stopBluetoothDiscover();
            _bluetoothEnumerator = null;
        }
        if( _bluetooth != null ) {
            _bluetooth.cancel();
            _bluetooth = null;
        }
    }

    public void closeProgressDialog(){
        // Does nothing once the activity is destroyed, since there is then no window to dismiss
        // the dialog from.
        if( isDestroyed())
            return;
        if( _progressDialog != null ) {
            try{
                _progressDialog.dismiss();
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    @Override
    public void dataArrived(byte[] buffer) {
        OutputStream out = null;
        if( buffer != null && buffer.length > 0){
            try{
                out = FileFunctions.newFileOutputStream(_zipArchieve, true);
                out.write(buffer);
                _readed += buffer.length;
                if( _titleChanged ) {
                    _titleChanged = false;
                    setTitle(__("Loading..."));
                }
                // Limits progress messages to about one per second; because receiveStarted resets
                // the timestamp to 0, the first chunk is always reported, e.g. chunks at 0.3 s and
                // 0.8 s produce one message, and the next comes after 1.3 s.
                if( System.currentTimeMillis() - _lastReadedTime > 1000 ){
                    String sizeStr = FileTimeAndSizeConversion.formatSizeString( _readed );
                    info( String.format( __("Loaded %s"),  sizeStr ));
                    _lastReadedTime = System.currentTimeMillis();
                }
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }
        if( out != null ){
            try{
                out.close();
            }catch (IOException ignore){
            }
        }

    }
    /**
     * Running byte totals and the time of the last progress message for each direction, reset by
     * the matching started callback.
     */
    public int _readed;
    public long _lastReadedTime;
    public int _sent;
    public long _lastSentTime;
    /**
     * Changes the dialog title to the loading text only when set; each started callback clears it.
     */
    public boolean _titleChanged;

    @Override
    public void dataSent(int sentLen) {
        _sent += sentLen;
        if( System.currentTimeMillis() - _lastSentTime > 1000 ){
            String sizeStr = FileTimeAndSizeConversion.formatSizeString( _sent );
            info( String.format( __("Sent %s"),  sizeStr ));
            _lastSentTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns the adapter name and address on two lines; either part is an empty string when
     * permission or the adapter is missing.
     */
    public String getBluetoothInfo(Context context) {
        String ret = getBluetoothName( context );
        ret += "\n" + getBluetoothMacAddress( context );
        return ret.toString();
    }

    /**
     * Returns an empty string without the BLUETOOTH permission. If the adapter gives null or that
     * fixed address, it falls back to the secure setting, and any exception there keeps the
     * earlier value.
     */
    public final String getBluetoothMacAddress(Context context) {
        String bluetoothMacAddress = "";
        int per = context.checkCallingOrSelfPermission(   BLUETOOTH);
        if (per == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothMacAddress = bluetoothAdapter.getAddress();
            }
            if (bluetoothMacAddress == null || bluetoothMacAddress.equals("02:00:00:00:00:00") ) {
                try {
                    String settingsAddress = Settings.Secure.getString(context.getContentResolver(),
                            "bluetooth_address");
                    if (settingsAddress == null) {
                        settingsAddress = Settings.Secure.getString(context.getContentResolver(),
                                "bluetooth_address");
                    }
                    if (settingsAddress != null) {
                        bluetoothMacAddress = settingsAddress;
                    }
                }
                catch (Exception e) {
                }
            }
        }
        return bluetoothMacAddress;
    }

    /**
     * Returns an empty string when the permission is not granted or there is no default adapter.
     */
    public final String getBluetoothName(Context context) {
        String bluetoothName = "";
        int per = context.checkCallingOrSelfPermission(   BLUETOOTH);
        if (per == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothName = bluetoothAdapter.getName();
            }
        }
        return bluetoothName;
    }


    @Override
    public void info(final String message) {
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                if( _progressDialog != null )
                    _progressDialog.setMessage(message);
            }
        });
    }

    /**
     * Asks the system to make the device discoverable, with request code 1, only if the permission
     * is granted and the adapter is not discovering at the moment.
     */
    public void makeBluetoothDiscovarable(){
        int per = checkCallingOrSelfPermission(   BLUETOOTH);
        if (per == PackageManager.PERMISSION_GRANTED) {
            if( !BluetoothAdapter.getDefaultAdapter().isDiscovering() ) {
                Intent disc = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                startActivityForResult(disc, 1);
                showToastShort(__("Making Device Discoverable"));
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_bluetooth );

        if( checkBluetoothAndContinue() )
            return;

        Intent intent = getIntent();
        if( intent.hasExtra("File")){
            String filePath = intent.getStringExtra("File");
            _zipArchieve = new File(filePath);
        }
        if( intent.hasExtra("ObjectType")){
            _objectType = intent.getStringExtra("ObjectType");
        }

        if( intent.hasExtra("Direction")){
            String state = intent.getStringExtra("Direction");
            if( state != null && state.equals("Send") ){
                viewControlsFor(SendOrReceive.Send);
                searchDevices();
            }else if( state != null && state.equals("Receive") ){
                viewControlsFor(SendOrReceive.Receive);
                startReceive();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.exchange_bluetooth);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // The enumerator exists only after searchDevices, so a refresh does nothing in receive
            // mode.
            if( _bluetoothEnumerator != null ){
                _bluetoothEnumerator.enumerateBluetoothDevice();
            }
            return true;
        }
        if (id == R.id.action_enable_wifidirect) {
            Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void receiveFinished(){
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                if( _progressDialog != null ){
                    ExchangeBluetoothActivity.this.closeProgressDialog();
                }
                Intent intent = new Intent();

                if( _zipArchieve != null )
                    intent.putExtra("File", _zipArchieve.getPath() );
                intent.putExtra("ObjectType", _objectType);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void receiveStarted() {
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                if( _progressDialog == null ){
                    showProgressDialog();
                }
            }
        });
    }

    public BluetoothEnumerator _bluetoothEnumerator;

    /**
     * Shows the size of the file to send, or 0 when there is none. The list is filled and made
     * clickable only when checkBluetooth succeeds.
     */
    public void searchDevices(){
        TextView textInfo = (TextView)findViewById(R.id.textInfo);
        String sizeStr = FileTimeAndSizeConversion.formatSizeString( _zipArchieve !=null ? _zipArchieve.length() : 0 );
        textInfo.setText( String.format(__("Ready to send %s"), sizeStr ));
        _bluetoothEnumerator = new BluetoothEnumerator( this, isBlackTheme() );
        if( _bluetoothEnumerator.checkBluetooth() ){

            ListView deviceList = (ListView)findViewById(R.id.listDevices);
            if( !isBlackTheme() )
                deviceList.setBackgroundColor( Color.parseColor("#87cefa") );

            // The filter is installed before enumeration so that excluded devices never enter the
            // adapter.
            setNotJavadDeviceFilter();
            _bluetoothEnumerator.enumerateBluetoothDevice();
            deviceList.setAdapter(_bluetoothEnumerator.listAdapter() );
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d( "BluetoothTest", "itemClick: position = " + position + ", id = " + id );
                    BluetoothDeviceWithName device = _bluetoothEnumerator.getDevice( position );
                    String deviceName = _bluetoothEnumerator.listAdapter().getItem(position).toString();
                    // Keeps only the first line of the entry label as the name, e.g.
                    // "Phone\nAA:BB" becomes "Phone"; a label that starts with a newline is kept
                    // whole because the index must be above 0.
                    if( deviceName.indexOf('\n') > 0 ){
                        deviceName = deviceName.substring(0, deviceName.indexOf('\n'));
                    }
                    sendToDevice( device.device, deviceName );
                }
            });
        }
    }

    @Override
    public void sendFinished() {
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                if( _progressDialog != null ){
                    ExchangeBluetoothActivity.this.closeProgressDialog();
                }
            }
        });
    }

    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        _titleChanged = false;
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                if( _progressDialog == null ){
                    showProgressDialog();
                }
            }
        });
    }

    /**
     * Calls sendStarted first, so the counters are reset and the dialog is requested before the
     * client thread starts reporting.
     */
    public void sendToDevice(BluetoothDevice device, String name) {
        sendStarted();
        _client = new BluetoothClient(device, _zipArchieve, this );
        _client.start();
    }

    /**
     * Accepts a device only if its upper-cased address starts with none of the listed prefixes;
     * upper-casing makes the prefix match ignore letter case.
     */
    public void setNotJavadDeviceFilter(){
        _bluetoothEnumerator.setDeviceFilter( _bluetoothEnumerator != null ?
        new BluetoothDeviceFilter() {
            @Override
            public boolean isOkDevice(BluetoothDevice device, String name) {
                boolean isJavadDevice = device.getName()!=null && device.getName().length()>0;
                String macAddr = device.getAddress().toUpperCase();
                return !(macAddr.indexOf("00:18:D7") == 0 ||
                        macAddr.indexOf("00:19:88") == 0 ||
                        macAddr.indexOf("A4:34:F1") == 0 ||
                        macAddr.indexOf("74:E1:82") == 0 ||
                        macAddr.indexOf("98:07:2D") == 0 ||
                        macAddr.indexOf("50:33:8B") == 0 ||
                        macAddr.indexOf("40:BD:32") == 0 ||
                        macAddr.indexOf("C0:EE:40") == 0);
            }
        } : null );
    }

    /**
     * Sets the title of the progress dialog, not of the activity, and is posted to the UI thread
     * like info.
     */
    public void setTitle( final String title){
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                if( _progressDialog != null )
                    _progressDialog.setTitle(title);
            }
        });
    }

    /**
     * Creates a dialog only when none exists. It cannot be dismissed by touching outside, so the
     * Cancel button is the only way out: it cancels the client if there is one and clears the
     * field before dismissing.
     */
    public final void showProgressDialog() {
        if( _progressDialog == null ) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle(__("Please Wait!!"));
            progress.setMessage(__("Wait!!"));
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setButton( ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if( _client != null )
                        _client.cancel();
                    _progressDialog = null;
                    dialog.dismiss();
                }
            });

            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog = progress;
            progress.show();
        }

    }

    /**
     * Shows the local name and address so the sender can find this device, then asks for
     * discoverability.
     */
    public void startReceive(){
        TextView textView = (TextView)findViewById(R.id.textInfo);
        String url = getBluetoothInfo(this);
        textView.setText( __( "Waiting for other device connection to ") + "\n" + url);
        makeBluetoothDiscovarable();

        // Creates missing parent folders so the output stream can be opened.
        File parentFolder = _zipArchieve.getParentFile();
        if( !parentFolder.exists() ){
            parentFolder.mkdirs();
        }
        OutputStream out = null;
        try {
            // Opening without append truncates any existing file, so the appends in dataArrived
            // start from an empty file; this must happen before the server starts.
            out = FileFunctions.newFileOutputStream(_zipArchieve, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( out != null ){
            try{
                out.close();
            }catch (IOException ignore){
            }
        }

        // The server is started last, after the file is ready to receive data.
        _bluetooth = new BluetoothServerController( this );
        _bluetooth.start();
    }

    public void stopBluetoothDiscover(){
        // Exceptions from cancelling discovery are logged and do not stop closing.
        try {
            if( _bluetoothEnumerator != null ){
                _bluetoothEnumerator.cancelDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum SendOrReceive{ Send, Receive };
    /**
     * Shows the device prompt and list only in send mode; in receive mode both are removed from
     * the layout.
     */
    public void viewControlsFor(SendOrReceive state) {
        findViewById(R.id.textSelectDevice).setVisibility( state==SendOrReceive.Send ? View.VISIBLE : View.GONE );
        findViewById(R.id.listDevices).setVisibility(state==SendOrReceive.Send ? View.VISIBLE : View.GONE );

    }


}
