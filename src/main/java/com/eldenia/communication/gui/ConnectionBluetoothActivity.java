/*
 * Screen for a receiver reached over Bluetooth. It either saves a named connection configuration
 * for that device, or reprograms the receiver's WiFi so it joins the phone's hotspot, the phone's
 * current access point, or an ad hoc network for iOS devices. onCreate reads the intent extras,
 * restores the last WiFi password from an ini file and wires the buttons. Each WiFi button reads
 * the password field and shows a confirmation dialog; on yes it calls a switchTo method that ends
 * in ReceiverModel.switchToWiFi followed by a receiver reset. The DeviceConnectionListener
 * callbacks only turn connection events into Messages on _connectedHandler.
 */
package com.eldenia.communication.gui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.WiFiEnumerator;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;

/**
 * Activity that also listens for connection events. Its state is the Bluetooth device from the
 * intent, the handler that receives those events, and the ad hoc SSID chosen by the iPhone button.
 */
public class ConnectionBluetoothActivity extends JavadActivity implements DeviceConnectionListener {

    /**
     * Set in onCreate from the address in the "BluetoothDevice" extra; null when that extra is
     * absent.
     */
    public BluetoothDevice _device;
    public Handler _connectedHandler;//Msg.what: 1,2 => connectedOK, 0 => connectedError, -1 => connectedLoginError, -2 => connectionPrompt, 3 => disconnected
    /**
     * Written only by the iPhone button handler before its dialog opens, then read by that
     * dialog's yes handler and by switchToWiFiAP.
     */
    public String _ssid;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * checkWiFiPermissions.
     */
    public final int MY_PERMISSIONS_WIFI = 101;

    /**
     * Persists the password field so the next onCreate can restore it. The file is rewritten
     * whole, with one [WiFi] section holding a single WiFiPassword key.
     */
    @Override
    public void closeActivity() {
        EditText editPassword = findViewById(R.id.editWiFiPassword);
        String password = editPassword.getText().toString();
        File f = new File(FileFunctions.getSettingsFolder(), "WiFiPassword.ini");
        TextFile.saveTextFile(f, "[WiFi]\n" + "WiFiPassword=" + password + "\n");
    }

    /**
     * True from API 23 on, where runtime permissions and checkSelfPermission exist. Both
     * permission helpers use it to skip checks on older releases.
     */
    public final boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Requests both WiFi permissions in one call unless both are already granted. The answer
     * arrives in onRequestPermissionsResult under MY_PERMISSIONS_WIFI.
     */
    public void checkWiFiPermissions()
    {
        if (!canMakeSmores())return;
        if (hasPermission(android.Manifest.permission.ACCESS_WIFI_STATE) && hasPermission(android.Manifest.permission.CHANGE_WIFI_STATE))
            return;
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.CHANGE_WIFI_STATE}, MY_PERMISSIONS_WIFI);
    }

    /**
     * Below API 23 permissions are granted from the manifest at install, so this reports every
     * permission as granted there.
     */
    public final boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_connection_bluetooth);

        // Prefills the name field; the OK button later saves whatever text the user leaves in it.
        if(getIntent().hasExtra("ConfigurationName")) {
            String configurationName = getIntent().getStringExtra("ConfigurationName");
            EditText editConfigurationName = findViewById(R.id.editSettingsName);
            editConfigurationName.setText(configurationName);
        }

        // The extra carries the device address string, which getRemoteDevice turns into a
        // BluetoothDevice. Without it the method returns here, so none of the listeners, theming,
        // auto-connect or permission checks below are set up.
        if(getIntent().hasExtra("BluetoothDevice")) {
            String devs = getIntent().getStringExtra("BluetoothDevice");
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            _device = bluetoothAdapter.getRemoteDevice(devs);
        }else {
            _device = null;
            return;
        }

        // Defaults when the extras are absent are a GPS device and the LEICA total station type.
        // The final copies made before the OK listener let that listener capture them.
        ConnectionConfiguration.DeviceType deviceType = ConnectionConfiguration.DeviceType.GPS;
        if(getIntent().hasExtra("DeviceType")) {
            deviceType = ConnectionConfiguration.stringToDeviceType(getIntent().getStringExtra("DeviceType"));
        }

        ConnectionConfiguration.TSType tsType = ConnectionConfiguration.TSType.LEICA;
        if(getIntent().hasExtra("TSType")) {
            tsType = ConnectionConfiguration.stringToTSType(getIntent().getStringExtra("TSType"));
        }

        EditText editPassword = findViewById(R.id.editWiFiPassword);
        File f = new File(FileFunctions.getSettingsFolder(), "WiFiPassword.ini");
        IniFile ini = new IniFile();
        // Restores the password saved by closeActivity. If the file can't be read the field keeps
        // its layout text; if the key is missing a built-in default is shown instead.
        if(ini.readIniFile(f)) {
            String password = ini.extractIniValue("WiFi", "WiFiPassword", "testtest");
            editPassword.setText(password);
        }

        Button buttonAP = findViewById(R.id.buttonWiFiAP);
        Button buttonNetwork = findViewById(R.id.buttonWiFiNetwork);

        // Button handlers
        Button buttonOK = findViewById(R.id.buttonDisconnect);
        final ConnectionConfiguration.DeviceType fDeviceType = deviceType;
        final ConnectionConfiguration.TSType fTsType = tsType;
        // OK saves the device under the typed name, then records that name as the base or rover
        // connection.
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                EditText editConfigurationName = findViewById(R.id.editSettingsName);
                String configurationName = editConfigurationName.getText().toString();
                ConfigurationManager configurationManager = ConfigurationManager.getInstance(ConnectionBluetoothActivity.this);
                // addConfiguration receives the device captured in onCreate plus the type values
                // fixed before this listener was created.
                configurationManager.addConfiguration(_device,configurationName, fDeviceType, fTsType);

                SharedPreferences.Editor editor;
                //Save selected configuration name in the preferences:
                if(ConnectionBluetoothActivity.this.getIntent().hasExtra("IsBaseConnection")) {
                    editor = PreferenceManager.getDefaultSharedPreferences(ConnectionBluetoothActivity.this).edit();
                    editor.putString("BaseConnectionName", configurationName).commit();
                }else {
                    editor = PreferenceManager.getDefaultSharedPreferences(ConnectionBluetoothActivity.this).edit();
                    editor.putString("RoverConnectionName", configurationName).commit();
                }

                navigateUpFromSameTask();
            }
        });

        Button buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Drops any current receiver connection before leaving. The two true flags go
                // straight to ReceiverModel.disconnect.
                ReceiverModel.getInstance().disconnect(true, true);
                navigateUpFromSameTask();
            }
        });

        // Hotspot path: shows the phone's hotspot SSID, if one is found, together with the
        // password, and on yes programs the receiver through switchToWiFiAP.
        buttonAP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                EditText editPassword = (EditText)findViewById(R.id.editWiFiPassword);
                String password = editPassword.getText().toString();
                WiFiEnumerator enumerator = new WiFiEnumerator(ConnectionBluetoothActivity.this);
                WifiConfiguration wifiConfiguration = enumerator.getMobileAPInfo();
                String ssid = "";
                if (wifiConfiguration != null && wifiConfiguration.SSID != null)
                {
                    // WifiConfiguration SSIDs can be wrapped in double quotes; stripping them
                    // gives the bare name for display.
                    ssid = wifiConfiguration.SSID.replace("\"", "");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionBluetoothActivity.this);
                builder.setTitle(__("Reconnect with WiFi using Android"));
                // The password fills the single %s. The hotspot line is left out when no hotspot
                // configuration or SSID was found.
                String msg = String.format(__("This will switch your Android device into Mobile HotSpot mode")+"\n"
                        +__("and reprogram your receiver to connect to it with WiFi.")+"\n"
                        +((ssid.length()>0)? (__("Mobile HotSpot is ") + ssid+"\n") : "")
                        +__("WiFi password is %s.")+"\n"+__("Do you want ot continue?")
                        , password);
                builder.setMessage(msg);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Remembering WIFI_AP as the previous connection type and navigating up
                        // happen only on success. On failure switchToWiFiAP has already shown a
                        // toast and the screen stays open.
                        if(switchToWiFiAP()) {
                            MainCommunicationActivity.setPreviousConnectionType(ConnectionConfiguration.ConnectionType.WIFI_AP);
                            navigateUpFromSameTask();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });
                // Set the alert dialog icon
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        });

        // Access point path: same dialog flow as the hotspot button, but it uses the network the
        // phone is joined to now and calls switchToWiFiNetwork.
        buttonNetwork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                EditText editPassword = (EditText)findViewById(R.id.editWiFiPassword);
                String password = editPassword.getText().toString();
                WifiInfo wi_Info = WiFiEnumerator.getCurrentSsid(ConnectionBluetoothActivity.this);
                String ssid = "";
                if(wi_Info!=null && wi_Info.getSSID()!=null)
                {
                    ssid = wi_Info.getSSID().replace("\"", "");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionBluetoothActivity.this);
                builder.setTitle(__("Reconnect with WiFi using AP"));
                // When no current SSID is known, the message says the same access point will be
                // used instead of naming it.
                String msg = String.format(__("This will use your WiFi settings to reprogram your receiver for WiFi connection.")+"\n"
                                +((ssid.length()>0)?(__("AP ") + ssid+" will be used") : __("The same AP will be used.")) +"\n"
                                +__("WiFi password is %s.")+"\n"+__("Do you want ot continue?")
                        , password);
                builder.setMessage(msg);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(switchToWiFiNetwork()) {
                            // WIFI_NETWORK is recorded only after a successful switch.
                            MainCommunicationActivity.setPreviousConnectionType(ConnectionConfiguration.ConnectionType.WIFI_NETWORK);
                            navigateUpFromSameTask();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });
                // Set the alert dialog icon
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        });

        // WiFi iPhone
        Button buttonWiFiiPhone = findViewById(R.id.buttonWiFiiPhone);
        // Ad hoc path for iOS devices: validates the password, derives an SSID from the receiver's
        // identity, asks for confirmation, then calls switchToWiFiiPhone.
        buttonWiFiiPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                EditText editPassword = (EditText)findViewById(R.id.editWiFiPassword);
                String password = editPassword.getText().toString();
                // WPA passphrases need at least 8 characters, so shorter input is refused before
                // any dialog opens.
                if(password.length()<8)
                {
                    Toast.makeText(ConnectionBluetoothActivity.this, __("Password length must be 8 chars!"), Toast.LENGTH_LONG).show();
                    return;
                }
                String ssid = "";

                // SSID is built from the receiver model and serial number
                ReceiverInfo ri = ReceiverModel.getInstance().getReceiverInfo();
                // Needs a non-empty model and a non-null serial. For example, model "M1" with
                // serial "007" gives SSID "M1007"; otherwise the fixed name "JAVADTriumph" is
                // used.
                if(ri!=null && ri.Model!=null && ri.SN!=null && ri.Model.length()>0)
                {
                    ssid = ri.Model+ri.SN;
                }
                _ssid = (ssid.length()>0)? ssid : "JAVADTriumph";

                AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionBluetoothActivity.this);
                builder.setTitle(__("Reprogram WiFi for iPhone/iPad"));

                // _ssid is never empty at this point, so the SSID line always appears in the
                // message.
                String msg = String.format(__("This will switch your JAVAD GNSS receiver WiFi into AdHoc mode.")+"\n"
                                + __("That allows iPhone/iPad to be connected to this receiver with WiFi.")+"\n"
                                + ((_ssid.length()>0)?(__("WiFi SSID is ") + _ssid+"\n") : "")
                                + __("WiFi password is %s.")+"\n"+__("Do you want ot continue?"), password);
                builder.setMessage(msg);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the field rather than the local ssid because this listener runs
                        // later, after the dialog closes. The screen stays open if programming
                        // fails.
                        if(switchToWiFiiPhone(_ssid))
                        {
                            navigateUpFromSameTask();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });
                // Set the alert dialog icon
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        });

        ThemeUtils.setButtonBackgroundForTheme(this, buttonOK);
        ThemeUtils.setButtonBackgroundForTheme(this, buttonAP);
        ThemeUtils.setButtonBackgroundForTheme(this, buttonNetwork);
        ThemeUtils.setButtonBackgroundForTheme(this, buttonCancel);

        // A rover auto-connect clicks OK right away, which saves the configuration and requests
        // navigation up. onCreate then continues with the permission checks below.
        if(getIntent().hasExtra("AutoConnect") && getIntent().getStringExtra("AutoConnect").equals("Rover"))
        {
            buttonOK.performClick();
        }

        // Both checks run on every creation; the boolean returned by checkSystemWritePermission is
        // not used here.
        checkWiFiPermissions();
        checkSystemWritePermission();
    }

    /**
     * Returns whether the app may modify system settings, and always false below API 23. When not
     * allowed, it opens the system screen where the user can grant this; the value returned stays
     * false until a later call.
     */
    public final boolean checkSystemWritePermission() {
        boolean retVal = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            if (!retVal) {
                openAndroidPermissionsMenu();
            }
        }
        return retVal;
    }

    public final void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI makes the settings screen open on this app's own entry.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Translates a phone WiFi configuration into the receiver's terms and programs it. WPA_PSK or
     * bit 4 gives type "wpa" with the typed password as the only key. The NONE check runs
     * afterwards and wins: it gives "wep" with the phone's WEP keys when they are present, or ""
     * for an open network. Example: a WPA2 network sets bit 4, so type is "wpa" and keys is
     * {password}.
     */
    public boolean setWiFiSettingsInReceiver(WifiConfiguration conf, String password)
    {
        String type = "";
        String[] keys = new String[]{password};
        // 4 == WPA2_PSK (hidden constant of WifiConfiguration.KeyMgmt)
        if(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)||conf.allowedKeyManagement.get(4))
        {
            type = "wpa";
        }
        if(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        {
            if(conf.wepKeys!=null)
            {
                type = "wep";
                keys= conf.wepKeys;
            }
            else
                type = "";
        }

        // Quotes around SSID and BSSID are removed so the receiver gets the bare values; a null
        // value becomes "".
        String SSID = conf.SSID!=null ? conf.SSID.replace("\"","") : "";
        String BSSID = conf.BSSID!=null ? conf.BSSID.replace("\"","") : "";

        ReceiverModel model = ReceiverModel.getInstance();
        // On success the receiver is reset, then the thread waits 5 s before reporting success; an
        // interrupt only ends the wait early.
        if(model.switchToWiFi(SSID, BSSID, type, keys, false, true, "on"))
        {
            model.resetReceiver();
            // This sleep runs on the calling thread, which for the dialog buttons is the UI
            // thread.
            try {Thread.sleep(5000);} catch (InterruptedException e) {}
            return true;
        }
        return false;
    }
    /**
     * Makes sure the phone hotspot is on, reads its configuration and hands it to
     * setWiFiSettingsInReceiver. Returns true only when the receiver was programmed.
     */
    public boolean switchToWiFiAP()
    {
        EditText editPassword = (EditText)findViewById(R.id.editWiFiPassword);
        String password = editPassword.getText().toString();
        WiFiEnumerator enumerator = new WiFiEnumerator(this);
        if(!enumerator.isApOn())
        {
            Toast.makeText(this, __("WiFi Mobile AP is disabled. Making it enabled..."), Toast.LENGTH_LONG).show();
            // _ssid is the value last stored by the iPhone button handler, or null if that handler
            // has not run.
            if(!enumerator.activateMobileAP3(_ssid))
            {
                String msg = __("Can't activate WiFi Mobile AP!")+"\n"+__("Check that the application has permissions!");
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        WifiConfiguration wifiAP = enumerator.getMobileAPInfo();
        // A missing hotspot configuration only warns here; the null check below then skips
        // programming, and the method returns false.
        if(wifiAP==null)
        {
            Toast.makeText(this, __("Mobile AP address/name couldn't be detected!"), Toast.LENGTH_SHORT).show();
        }

        if(wifiAP!=null)
        {
            if(setWiFiSettingsInReceiver(wifiAP, password))
            {
                Toast.makeText(this, __("Receiver is programmed OK. Resettings it."), Toast.LENGTH_LONG).show();
                return true;
            }else
                Toast.makeText(this, __("Error in programming the receiver for the WiFi!"), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Programs the receiver for the access point the phone is joined to now, using the saved
     * configuration that matches the current SSID.
     */
    public boolean switchToWiFiNetwork()
    {
        EditText editPassword = (EditText)findViewById(R.id.editWiFiPassword);
        String password = editPassword.getText().toString();
        EthernetEnumerator ethernet = new EthernetEnumerator(this, isBlackTheme());
        // A true result from checkWiFi only triggers the notice; the method continues either way.
        if(ethernet.checkWiFi())
        {
            Toast.makeText(this, __("WiFi is disabled. Making it enabled..."), Toast.LENGTH_LONG).show();
        }
        WifiInfo wifiInfo = WiFiEnumerator.getCurrentSsid(this);
        if(wifiInfo==null)
            Toast.makeText(this, __("WiFi name couldn't be detected!"), Toast.LENGTH_LONG).show();
        else
        {
            // The SSID is passed exactly as getSSID returns it, without stripping quotes.
            WifiConfiguration wc = WiFiEnumerator.readWifiConfig(this, wifiInfo.getSSID());
            if(wc==null)
            {
                Toast.makeText(this, __("WiFi settings couldn't be detected!"), Toast.LENGTH_LONG).show();
            }
            else
            {
                if(setWiFiSettingsInReceiver(wc, password))
                {
                    Toast.makeText(this, __("Receiver is programmed OK. Resettings it."), Toast.LENGTH_LONG).show();
                    return true;
                }else
                    Toast.makeText(this, __("Error in programming the receiver for the WiFi!"), Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * Programs the receiver to open an ad hoc WPA network with the given SSID and the typed
     * password. The key array has six slots, with the password first and the rest empty. The flags
     * and mode differ from the call in setWiFiSettingsInReceiver: true, false, "adhoc" here
     * against false, true, "on" there.
     */
    public boolean switchToWiFiiPhone(String ssid)
    {
        EditText editPassword = (EditText)findViewById(R.id.editWiFiPassword);
        String password = editPassword.getText().toString();
        String[] keys = new String[]{password,"","","","",""};

        ReceiverModel model = ReceiverModel.getInstance();
        if(model.switchToWiFi(ssid, "", "wpa", keys, true, false, "adhoc"))
        {
            model.resetReceiver();
            Toast.makeText(this, __("Receiver is programmed OK. Resettings it."), Toast.LENGTH_LONG).show();
            // The wait is 1 s rather than 5 s, and the success toast is shown before it starts.
            try {Thread.sleep(1000);} catch (InterruptedException e) {}
            return true;
        }else
            Toast.makeText(this, __("Error in programming the receiver for the WiFi!"), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.connection);
    }

    /**
     * Each callback only posts a Message, so the handler's thread does the real work.
     * Message.obtain takes a message from the shared pool, and sendToTarget queues it on
     * _connectedHandler.
     */
    @Override
    public void connectedOK(MySocketClient mySocketClient) {
        // Code 2 carries the client of a socket connection, kept separate from code 1, which
        // carries a Bluetooth socket.
        Message.obtain(_connectedHandler, 2, mySocketClient).sendToTarget();
    }

    @Override
    public void connectedOK(BluetoothSocket btSocket) {
        Message.obtain(_connectedHandler,1, btSocket).sendToTarget();//delivers the socket to the UI thread
    }

    @Override
    public void connectedLoginError(MySocketClient mySocketClient, String reason) {
        Message.obtain(_connectedHandler,-1, reason).sendToTarget();//delivers login not OK to the UI thread
    }

    @Override
    public void connectedError(IOException ex) {
        // getLocalizedMessage can return null, in which case the message object is null.
        Message.obtain(_connectedHandler,0, ex.getLocalizedMessage()).sendToTarget();//delivers the error message to the UI thread
    }

    @Override
    public void disconnected() {
        Message.obtain(_connectedHandler,3).sendToTarget();//delivers to the UI thread to finish connection procedure
    }

    @Override
    public void connectionPrompt(String msg) {
        // Code -2 carries prompt text for the handler to show.
        Message.obtain(_connectedHandler,-2, msg).sendToTarget();
    }

    /**
     * Only the WiFi request code is handled; any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_WIFI: {
                // Results are read by index, in the order requested: ACCESS_WIFI_STATE, then
                // CHANGE_WIFI_STATE. Both must be present and granted, so an empty or one-entry
                // array counts as denied.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean granted2 = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if(!granted || !granted2)
                {
                    Toast.makeText(this, __("Permission denied to configure WiFi"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
