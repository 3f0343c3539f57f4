/*
 * Runs one Wi-Fi Direct file exchange in send or receive mode, chosen by the "Direction" extra;
 * the file path and object type also come from the launching intent. onCreate sets up the P2P
 * manager and channel, then registers a broadcast receiver whose callbacks drive peer discovery
 * and connection, among them updateDeviceList, setIsWifiP2pEnabled and onConnectionInfoAvailable.
 * Once a group forms, the group owner starts a WiFiServer and the other peer a WiFiClient. Their
 * progress callbacks update one shared progress dialog on the UI thread, and each received chunk
 * is appended to the archive file. A finished receive hands back the file path and object type as
 * the activity result.
 */
package com.eldenia.exchange.gui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.wifi.WiFiClient;
import com.eldenia.exchange.wifi.WiFiDirectBroadcastReceiver2;
import com.eldenia.exchange.wifi.WiFiReceiverListener;
import com.eldenia.exchange.wifi.WiFiServer;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the listener for its own send and receive progress and for the broadcast receiver's
 * Wi-Fi Direct events, so those objects call back into this instance.
 */
public class ExchangeWiFiActivity extends JavadActivity implements ReceiveDataListener , SendDataListener , WiFiReceiverListener {
    /**
     * Request code sent with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_WIFI = 101 ;


    /**
     * Manager and channel are filled by initP2p and stay null if setup fails; askDeviceList and
     * the menu handler check for that.
     */
    public WifiP2pManager _manager = null ;
    public WifiP2pManager.Channel _channel = null ;
    public WiFiDirectBroadcastReceiver2 _receiver = null ;
    /**
     * Holds WifiP2pDevice objects in the same order as the rows of the device list, so a clicked
     * row index selects the matching peer; it is null until startP2PServices runs.
     */
    public List _peers = null ;
    /**
     * File to send, or the target that received bytes are appended to; it is set from the "File"
     * extra and stays null if that extra is missing.
     */
    public File _zipArchieve = null ;
    /**
     * Running byte totals for the current send and receive, reset to zero by sendStarted and
     * receiveStarted.
     */
    public int _sent  , _readed = 0 ;

    /**
     * Peer last picked in sendToDevice; closeActivity reads its status to choose between removing
     * the group and cancelling a pending connect.
     */
    public WifiP2pDevice _device = null;

    public ProgressDialog _progressDialog = null ;

    /**
     * Times of the last progress message, used to limit updates to about one per second; zero
     * makes the first chunk always report.
     */
    public long _lastSentTime = 0, _lastReadedTime = 0;
    public boolean _titleChanged ;
    public String _objectType ;
    /**
     * Server and client of the active transfer; closeActivity cancels them and sets them back to
     * null.
     */
    public WiFiServer _server ;
    public WiFiClient _client ;
    /**
     * Last Wi-Fi Direct state reported to setIsWifiP2pEnabled; false until the first report.
     */
    public boolean _isWiFiDirectEnabled;

    public enum SendOrReceive { Send , Receive , Nothing } ;
    /**
     * Set once in onCreate from the "Direction" extra; it stays Nothing if the extra is missing or
     * holds another value, and then no P2P services are started.
     */
    public SendOrReceive _sr ;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState , R.layout.activity_exchange_wifi);
        checkWiFiPermission();
        // initP2p returns null on success, otherwise the message from the first check that failed.
        String err = initP2p();
        if(err != null && err.length() > 0)
        {
            showToastLong(err);
            finish();
        }

        Intent receivedIntent = getIntent();
        // Both extras are optional; without "File" the archive stays null and searchDevices
        // reports a size of zero.
        if ( receivedIntent.hasExtra("File")) {
            String f  = receivedIntent.getStringExtra("File");
            _zipArchieve  = new File (f);
        }
        if ( receivedIntent.hasExtra("ObjectType")) {
            _objectType = receivedIntent.getStringExtra("ObjectType");
        }

        _sr = SendOrReceive.Nothing ;
        _isWiFiDirectEnabled = false ;
        if ( receivedIntent.hasExtra("Direction")) {
            String action = receivedIntent.getStringExtra("Direction");
            if (action != null && action.equals("Send")) {
                _sr = SendOrReceive.Send ;
                // Send mode shows the device list and the size ready to send; discovery itself
                // runs through askDeviceList, which setIsWifiP2pEnabled calls once Wi-Fi Direct is
                // reported enabled.
                viewControlsFor ( _sr );
                startP2PServices();
                searchDevices();
            }
            else if (action != null && action.equals("Receive")) {
                 _sr = SendOrReceive.Receive;
                viewControlsFor ( _sr );
                startP2PServices();
                // Receive mode prepares the archive file and waits for an incoming connection.
                startReceive();
            }
        }
    }

    /**
     * Creates an empty peer list, then registers a receiver for the state, peers, connection and
     * this-device Wi-Fi Direct actions; closeActivity unregisters it.
     */
    public void startP2PServices( ) {
        _peers = new ArrayList() ;

        _receiver = new WiFiDirectBroadcastReceiver2(_manager, _channel, this);
        IntentFilter _intentFilter = new IntentFilter();
        _intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        _intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        _intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        _intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        registerReceiver(_receiver, _intentFilter);
    }

    /**
     * Asks for fine location only on API 23 and later, where runtime permissions exist, and only
     * when it is not yet granted; the answer arrives in onRequestPermissionsResult.
     */
    public void checkWiFiPermission() {
        if (!canMakeSmores()) return;

        // if ACCESS_FINE_LOCATION permission is not accepted yet than accept it;
        if  (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) )
            return ;

        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSIONS_WIFI);
    }

    public final boolean canMakeSmores() {
        // True from API 23 on, because LOLLIPOP_MR1 is level 22.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public final boolean hasPermission(String perm) {
        // Below API 23 permissions are granted at install time, so this reports true without
        // checking.
        if(!canMakeSmores())  return(true);

        return(checkSelfPermission(perm)== PackageManager.PERMISSION_GRANTED);
    }

    // Create ToolBar Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu , R.menu.exchange_wifi );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Refresh reruns peer discovery; the Wi-Fi Direct item opens the system wireless settings
        // rather than switching Wi-Fi Direct itself.
        if ( id == R.id.action_refresh ) {
            askDeviceList();
            return true;
        }
        else if ( id == R.id.action_enable_wifidirect ) {
            if (_manager == null || _channel == null)
                showToastShort(__("Channel or manager is null")) ;
            else
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void askDeviceList( ) {
        // Returns quietly when fine location is not granted or no manager exists.
        if (ContextCompat.checkSelfPermission(ExchangeWiFiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        if(_manager == null ) return ;
        _manager.discoverPeers(_channel , new WifiP2pManager.ActionListener() {
                    @Override public void onSuccess() {    WifiP2pManager.PeerListListener _peerListListener = new WifiP2pManager.PeerListListener()
                        {
                            @Override
                            public void onPeersAvailable( WifiP2pDeviceList peers) {
                                updatePearList ( peers );
                            }
                        };
                    }
                    // On discovery failure the list is redrawn from the peers already known,
                    // showing names only, unlike the three-line rows that updatePearList builds.
                    @Override public void onFailure(int reasonCode) {

                        ArrayList ds = new ArrayList() ;
                        for (Iterator<WifiP2pDevice> i = _peers.iterator(); i.hasNext(); ) {
                            WifiP2pDevice device = i.next();
                            ds.add( device.deviceName );
                        }
                        ListView lv = findViewById ( R.id.listDevices );
                        setListViewAdapter ( lv , ds ) ;
                    }
                });
    }

    /**
     * Maps a WifiP2pDevice status constant to a label, and any other value gives "Unknown"; each
     * call is logged.
     */
    public static String getDeviceStatus(int deviceStatus) {
        Log.d("EXCHANGE", "Peer status :" + deviceStatus);
        switch (deviceStatus) {
            case WifiP2pDevice.AVAILABLE:
                return "Available";
            case WifiP2pDevice.INVITED:
                return "Invited";
            case WifiP2pDevice.CONNECTED:
                return "Connected";
            case WifiP2pDevice.FAILED:
                return "Failed";
            case WifiP2pDevice.UNAVAILABLE:
                return "Unavailable";
            default:
                return "Unknown";

        }
    }

    @Override
    public void updatePearList(WifiP2pDeviceList peers) {
        // Replaces the stored peers only when the reported collection differs. The rows are then
        // rebuilt from _peers in the same order, so row positions match the indexes used in
        // initDeviceList.
        Collection refreshedPeers = peers.getDeviceList();
        if (!refreshedPeers.equals(_peers)) {
            _peers .clear();
            _peers .addAll(refreshedPeers);

              ArrayList ds = new ArrayList() ;
              for (Iterator<WifiP2pDevice> i = _peers.iterator(); i.hasNext(); ) {
                  WifiP2pDevice device = i.next();
                  // Each row has three lines: the device name, then its address, then a status
                  // label such as "Available".
                  String deviceName = device.deviceName + "\n" + device.deviceAddress + "\n" + getDeviceStatus(device.status);
                  ds.add( deviceName );
              }
              ListView lv = findViewById ( R.id.listDevices ) ;
              setListViewAdapter ( lv , ds ) ;
        }

        if (_peers.size() == 0) {
            Log.d("EXCHANGE", "No devices found");
        }
    }

    /* Show the size of the file that is ready to be sent */
    public void searchDevices() {
        TextView info = findViewById(R.id.textInfo);
        // A null archive is reported as a size of zero.
        Long sizeToSend = 0L ;
        if ( _zipArchieve != null ) sizeToSend = _zipArchieve.length();
        String sSize = FileTimeAndSizeConversion.formatSizeString(sizeToSend) ;

        info.setText(String.format(__("Ready to send %s")  , sSize )) ;
    }

    /**
     * Shows the device prompt and list the same way in both modes, then links row clicks to
     * sendToDevice through initDeviceList.
     */
    public void viewControlsFor(SendOrReceive sr  ){
        findViewById ( R.id.textSelectDevice ).setVisibility( View.VISIBLE );
        findViewById ( R.id.listDevices ).setVisibility( View.VISIBLE );
        initDeviceList();
    }


    /**
     * Resets the counters and the throttle time before the transfer and opens the progress dialog
     * on the UI thread, unless one is already showing.
     */
    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        _titleChanged = false ;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( _progressDialog == null  )  showProgressDialog();
            }
        });
    }
    @Override
    public void dataSent(int sent) {
        _sent += sent ;
        // Example: with _lastSentTime at 0 the first chunk always reports. A chunk 400 ms later
        // only adds to _sent, while one 1200 ms after the report shows the new total.
        if ( System.currentTimeMillis() - _lastSentTime > 1000 )
        {
            String sSize = FileTimeAndSizeConversion.formatSizeString(_sent);
            info( String.format(__("Sent %s") , sSize ));
            _lastSentTime = System.currentTimeMillis() ;
        }
    }
    @Override
    public void sendFinished() {
        // Closes the dialog on the UI thread; unlike a receive, the activity stays open after
        // sending.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) closeProgressDialog();
            }
        });
    }

    @Override
    public void receiveStarted() {
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog == null) showProgressDialog();
            }
        });
    }
    @Override
    public void dataArrived(byte[] compressedData) {
        // Opens the archive in append mode for each chunk and closes it in finally, so every call
        // ends with its data written out; null or empty chunks are ignored.
        OutputStream fos = null;
        try  {
            if ( compressedData != null  && compressedData.length > 0 ) {
                fos = FileFunctions.newFileOutputStream(_zipArchieve, true);
                fos.write(compressedData);
                _readed += compressedData.length;
                if (_titleChanged) {
                    _titleChanged = false;
                    this.setTitle(__("Loading..."));
                }
                if (System.currentTimeMillis() - _lastReadedTime > 1000) {
                    String sSize = FileTimeAndSizeConversion.formatSizeString(_readed);
                    info(String.format(__("Loaded %s"), sSize));
                    _lastReadedTime = System.currentTimeMillis();
                }
            }
        } catch (IOException e) {
            // A write error is only logged; _readed is not advanced for that chunk, because the
            // addition comes after the write.
            e.printStackTrace();
        }
        finally {
            if ( fos != null ){
                try { fos.close(); } catch (IOException e) { }
            }
        }
    }

    @Override
    public void receiveFinished() {
        // On the UI thread this closes the dialog, returns the archive path (if any) and the
        // object type as RESULT_OK, and finishes the activity.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (_progressDialog != null) {
                    closeProgressDialog();
                }
                Intent intent = new Intent();
                if(_zipArchieve!=null)   intent.putExtra("File", _zipArchieve.getPath());
                intent.putExtra("ObjectType", _objectType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public String getWiFiInfo(Context context) {
        return "";
    }


    public void startReceive() {
        TextView infoText = findViewById(R.id.textInfo);
        String info = getWiFiInfo(this);
        infoText.setText(__("Waiting for other device connection to ") + "\n" + info);

        // Opens the archive with append set to false and closes it at once, before dataArrived
        // starts appending chunks with append set to true; a failure here is only logged.
        OutputStream fos = null;
        try  {
            fos = FileFunctions.newFileOutputStream(_zipArchieve, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if ( fos != null ){
                try { fos.close(); } catch (IOException e) { }
            }
        }
    }


    @Override
    public void updateThisDevice() {

        // Needs fine location, and requestDeviceInfo exists only from API 29, so earlier versions
        // skip the label.
        if (ContextCompat.checkSelfPermission(ExchangeWiFiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if ( Build.VERSION.SDK_INT < 29 ) return ;

        _manager.requestDeviceInfo (_channel, new WifiP2pManager.DeviceInfoListener()
        {
            public void onDeviceInfoAvailable( WifiP2pDevice device )
            {
                TextView tv = findViewById( R.id.textInfo ) ;
                // The device name is shown only while Wi-Fi Direct is reported enabled, so it does
                // not replace the "not enabled" text set in setIsWifiP2pEnabled.
                if ( _isWiFiDirectEnabled )
                    tv.setText( __("This deivce:") + device.deviceName ) ;
            }
        });
    }


    @Override
    public void closeActivity( ) {
        if ( _receiver != null ) {
            unregisterReceiver(_receiver);
            _receiver = null;
        }
        if ( _client != null ) {
            _client.cancel();
            _client = null;
        }
        if ( _server != null ) {
            _server.cancel();
            _server = null;
        }
        if ( _manager != null && _device != null  && _device.status == WifiP2pDevice.CONNECTED )
            disconnect();
         else if ( _manager != null && _device != null && (_device.status == WifiP2pDevice.INVITED ||_device.status == WifiP2pDevice.AVAILABLE )) {
            _manager.cancelConnect(_channel, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {
                    showToastShort(__("Aborting connection"));
                }

                @Override
                public void onFailure(int reasonCode) {
                    showToastShort ( __("Connect abort request failed. Reason Code: ") + reasonCode);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // Show the list of devices found.
    // If the user chooses one of these devices, try to connect to it.
    public void initDeviceList( )
    {
       ListView listView = findViewById(R.id.listDevices);
       // The pale background is used only on the light theme.
       if ( ! isBlackTheme() ) {
           listView.setBackgroundColor(Color.parseColor ("#caffca"));//pale green
       }
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView adapter, View view, int posion, long rowId) {
               // Checked against _peers because resetData or a refresh can change the list between
               // drawing and the click.
               if ( posion < 0 || _peers  == null || posion >= _peers .size() ) {
                   showToastShort ( __("No device selected!"));
               }
               else {
                   WifiP2pDevice device = (WifiP2pDevice) _peers .get(posion);
                   sendToDevice ( device);
               }
           }
       });
    }



    /**
     * Try to connect to the given device
     * @param device The device info of the device to try to connect to.
     */
    public void sendToDevice(WifiP2pDevice device) {
        // Nothing happens without fine location. In Receive mode this device creates a group
        // itself and starts a server, and config is not used. In any other mode it connects to the
        // chosen peer with push-button WPS, and success is only logged, since sending begins from
        // onConnectionInfoAvailable.
        if (ContextCompat.checkSelfPermission(ExchangeWiFiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        _device = device ;

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;

        if ( _sr == SendOrReceive.Receive) {
            _manager.createGroup( _channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    receiveStarted();
                    _server = new WiFiServer( ExchangeWiFiActivity.this  );
                    _server.start();
                }
                @Override
                public void onFailure(int reason) {
                    showToastShort( __("P2P group creation failed. Retry.") );
                }
            });
        }
        else {
            _manager.connect( _channel, config, new WifiP2pManager.ActionListener() {
                @Override  public void onSuccess() {
                    Log.d("EXCHANGE", "Connected");
                }
                @Override   public void onFailure(int reason) {
                    showToastShort( __("Connect failed. Retry.") );
                }
            });
        }
    }


    // method uses to initalize wifi P2P

    public String initP2p  () {
        // Checks run in order: Wi-Fi Direct feature, Wi-Fi service, P2P support, P2P service,
        // channel. The first failure sets the message and skips the rest, and a null result means
        // _manager and _channel are ready.
        String msg  = null ;

        if (!this.getPackageManager().hasSystemFeature("android.hardware.wifi.direct")) {
            msg = __("Wi-Fi Direct is not supported by this device.");
        }
        else {
            final WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                msg = __("Cannot get Wi-Fi system service.");
            } else if (!wifiManager.isP2pSupported()) {
                msg = __("Wi-Fi Direct is not supported by the hardware or Wi-Fi is off.");
            } else {
                _manager = ( WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
                if (_manager == null) {
                    msg = __("Cannot get Wi-Fi Direct system service.");
                }
                else {
                    // Channel callbacks run on the main looper; the null listener means no
                    // callback arrives if the channel is lost.
                    _channel = (_manager).initialize(this, getMainLooper(), null);
                    if ( _channel == null) {
                        msg = __("Cannot initialize Wi-Fi Direct.");
                    }
                }
            }
        }
        return msg ;
    }


    @Override
    public void resetData() {
        // Clears the stored peers and shows an empty list; does nothing before startP2PServices
        // has created _peers.
        if (_peers != null) {
            _peers.clear();
            ArrayList aray = new ArrayList() ;
            ListView lv = findViewById (R.id.listDevices) ;
            setListViewAdapter ( lv , aray ) ;
        }
    }

    @Override
    public void setIsWifiP2pEnabled(boolean isWifiP2pEnabled) {
        _isWiFiDirectEnabled = isWifiP2pEnabled;

        // Only in Send mode is the list disabled and hidden while Wi-Fi Direct is off; in every
        // mode an enabled report restarts discovery at the end.
        if ( _sr == SendOrReceive.Send ) {
            ListView lv = findViewById ( R.id.listDevices ) ;
            lv.setEnabled(isWifiP2pEnabled);
            lv.setVisibility ( isWifiP2pEnabled ? View.VISIBLE : View.GONE);
        }
        if (!isWifiP2pEnabled) {
            TextView infoText = findViewById(R.id.textInfo);
            infoText.setText( __("WiFi Direct is not enabled") ) ;
            ((TextView)findViewById(R.id.textSelectDevice)).setText("");
        }
        if ( isWifiP2pEnabled ) askDeviceList();
    }

    @Override
    public void updateDeviceList() {
        // Asks the framework for the current peers and passes them to updatePearList; skipped
        // without permission or a manager.
        if (ContextCompat.checkSelfPermission(ExchangeWiFiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if(_manager == null ) return ;

        _manager.requestPeers(_channel, new WifiP2pManager.PeerListListener() {
            @Override
            public void onPeersAvailable(WifiP2pDeviceList peers) {
                updatePearList ( peers ) ;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_WIFI: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, __("Permission denied to obtain list of WiFi devices around"),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    @Override
    public void onConnectionInfoAvailable( WifiP2pInfo info) {
        // After the group negotiation, we can determine the group owner.
        if (info.groupFormed && info.isGroupOwner) {
            // Roles follow group ownership: the owner counts as sender and runs a WiFiServer, the
            // other peer counts as receiver and runs a WiFiClient built from info and the archive.
            // If no group has formed, nothing happens.
            sendStarted();
            info( __("Waiting at ") + info.groupOwnerAddress.getHostAddress()  ) ;
            _server = new WiFiServer( ExchangeWiFiActivity.this  );
            _server.start();
        }
        else if (info.groupFormed) {
            receiveStarted();
            info( __("Waiting at ") + info.groupOwnerAddress.getHostAddress()  ) ;
            _client = new WiFiClient( info , _zipArchieve , ExchangeWiFiActivity.this );
            _client.start();
        }
    }

    /**
     * Removes the current P2P group; only a failure is logged.
     */
    public void disconnect() {
        _manager .removeGroup( _channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reasonCode) {
                Log.d("EXCHANGE", "Disconnect failed. Reason :" + reasonCode);
            }
            @Override
            public void onSuccess() {   }
        });
    }



    @Override
    public void info(final String info)  {
        runOnUiThread( new Runnable() {
            @Override public void run() {
                 if ( _progressDialog != null ) _progressDialog.setMessage( info);
            }
        } );
    }

    /**
     * Overload taking a String, so String calls land here: it sets the dialog title rather than
     * the window title, and does nothing without a dialog.
     */
    public void setTitle( final String title)  {
        runOnUiThread( new Runnable() {
            @Override public void run() {
                if ( _progressDialog != null ) _progressDialog.setTitle( title );
            }
        } );
    }



    /**
     * No-op if a dialog already exists. Cancel sets the field to null before dismissing, so later
     * calls open a fresh dialog, and the back key cannot close it because it is not cancelable.
     */
    public final void showProgressDialog( )  {
        if ( _progressDialog == null ) {
            ProgressDialog dlg = new ProgressDialog(this);
            dlg.setTitle(__("Please Wait!!"));
            dlg.setMessage(__("Wait!!"));
            dlg.setCancelable(false);
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    _progressDialog = null;
                    dialogInterface.dismiss();
                }
            });
            // Indeterminate mode
            dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog = dlg;
            _progressDialog.show();
        }
    }

    public void closeProgressDialog( )  {
        // Skipped once the activity is destroyed; an IllegalArgumentException from dismiss is
        // logged, and the field is still cleared.
        if ( isDestroyed() ) return  ;

        if ( _progressDialog != null ) {
            try {
                _progressDialog.dismiss();
            }
            catch ( IllegalArgumentException ex ) { ex.printStackTrace(); }
            _progressDialog = null;
        }
    }


}
