/*
 * Lets the user view and change a connected receiver's WiFi settings. On each resume,
 * readFromReceiver fetches the mode and WLANSettings on a worker thread and posts updateSettings
 * to fill the controls. startWiFiScan also merges SSIDs seen by the phone into the SSID
 * autocomplete, alongside SSIDs stored in WiFiNetworks.ini. The Apply button copies the controls
 * into _wlan, then applyWlanSettings validates and writes on a worker thread and posts the outcome
 * back. _h and _progressDialog are shared by both flows, and clearing _h in onSaveInstanceState
 * makes a late worker skip its UI post.
 */
package com.eldenia.survey;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.WLANSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigureWiFiActivity extends JavadActivity {
    /**
     * Created on the UI thread at the start of each read or apply. Workers post through it only if
     * it is still non-null.
     */
    public Handler _h;
    /**
     * Only one dialog exists at a time; both show methods do nothing while one is open, and
     * closeUpdateProgress dismisses whichever is showing.
     */
    public ProgressDialog _progressDialog = null;
    /**
     * Receiver WiFi mode as returned by getWiFiMode. updateSettings maps "off", "on" and "adhoc"
     * to spinner positions 0, 1 and 2.
     */
    public String    _wifiMode;
    /**
     * Starts as an empty WLANSettings and is replaced by the receiver's copy in readFromReceiver.
     * setWlanFromControls then overwrites its fields in place before an apply.
     */
    public WLANSettings _wlan;
    public WifiManager _wifi;
    /**
     * Created on the first addSSIDsToAdapter call and grown afterwards, so INI and scan SSIDs
     * accumulate in one list.
     */
    public ArrayAdapter _ssid_adapter;
    /**
     * Registered at most once by startWiFiScan and unregistered in closeActivity.
     */
    public BroadcastReceiver _wifiReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_configure_wifi2);

        _wlan=new WLANSettings();

        Button btn = (Button) findViewById(R.id.buttonApply);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Button btn = (Button) findViewById(R.id.buttonApply);
                // The button stays disabled until the worker's posted result re-enables it, which
                // blocks overlapping applies.
                btn.setEnabled(false);
                showApplyProgress();
                // Reads views, so it must run here on the UI thread before the worker starts using
                // _wlan.
                setWlanFromControls();
                _h = new Handler();
                new Thread(new Runnable() {
                    public void run() {
                        final String errorStr=applyWlanSettings();
                        ReceiverModel.getInstance();
                        if (_h != null) {
                            _h.post(new Runnable() {
                                public void run() {
                                    closeUpdateProgress();
                                    Button btn = (Button) findViewById(R.id.buttonApply);
                                    btn.setEnabled(true);
                                    // applyWlanSettings returns an empty string only on success.
                                    // Success hands RESULT_OK to the caller and leaves the screen;
                                    // any other text is shown as a toast.
                                    if( errorStr.length()==0 ) {
                                        Intent data = getIntent();
                                        setResult(RESULT_OK, data);
                                        onBackPressed();
                                    } else
                                        Toast.makeText(ConfigureWiFiActivity.this, errorStr, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        // The label differs because applyWlanSettings resets the receiver only for models that are
        // neither Omega nor Triumph3.
        if( ReceiverModel.getInstance().isTriumph3())
            btn.setText(R.string.button_apply_wifi);
        else
            btn.setText(R.string.button_apply_wifi_reset);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The action-bar home button behaves like Back.
        if( item.getItemId()== android.R.id.home ) {
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);

    }

    public final void closeUpdateProgress() {
        Dialog dialog = _progressDialog;
        if( dialog!=null ) {
            dialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Runs on the UI thread after readFromReceiver has set _wifiMode and _wlan, so both must be
     * non-null. A mode or security string outside the known values leaves that spinner's selection
     * unchanged.
     */
    public void updateSettings() {
        Spinner spinWiFiMode = (Spinner) findViewById(R.id.spinnerWiFiMode);
        if( _wifiMode.equals("off") )
            spinWiFiMode.setSelection(0);
        else if( _wifiMode.equals("on") )
            spinWiFiMode.setSelection(1);
        if( _wifiMode.equals("adhoc") )
            spinWiFiMode.setSelection(2);

        IniFile ini = new IniFile();
        ini.readIniFile(getWiFiIniFile());
        // Group names in the INI file are the SSIDs saved by earlier applies. They are offered as
        // autocomplete suggestions alongside scan results.
        addSSIDsToAdapter(ini.enumerateGroups());

        EditText editSSID = (EditText) findViewById(R.id.editSSID);
        editSSID.setText(_wlan.SSID);

        Spinner spinWifiSecurity = (Spinner) findViewById(R.id.spinnerWifiSecurity);
        if( _wlan.WLANAPMode.equals("wep") )
            spinWifiSecurity.setSelection(0);
        else if( _wlan.WLANAPMode.equals("wpa") )
            spinWifiSecurity.setSelection(1);


        Spinner spinnerDHCP = (Spinner) findViewById(R.id.spinnerDHCP);
        if( _wlan.dhcp== WLANSettings.DHCP.OFF )
            spinnerDHCP.setSelection(0);
        else if( _wlan.dhcp== WLANSettings.DHCP.CLIENT )
            spinnerDHCP.setSelection(1);
        else if( _wlan.dhcp== WLANSettings.DHCP.SERVER )
            spinnerDHCP.setSelection(2);

        EditText editIP = (EditText) findViewById(R.id.editIP);
        editIP.setText(_wlan.IP);

        EditText editMask = (EditText) findViewById(R.id.editMask);
        editMask.setText(_wlan.Mask);

        EditText editGateway = (EditText) findViewById(R.id.editGateway);
        editGateway.setText(_wlan.Gateway);


        // The password is taken from the INI group named by the current SSID, not from the
        // receiver. A missing entry yields "" before decoding, and the result overwrites
        // _wlan.Password.
        _wlan.Password= ServerSettings.decodePassword(ini.extractIniValue(_wlan.SSID,"Password",""));
        EditText editPassword= (EditText)findViewById(R.id.editPassword);
        editPassword.setText(_wlan.Password);
    }

    /**
     * Same file is read by updateSettings and rewritten by applyWlanSettings; one group per SSID.
     */
    public File getWiFiIniFile() {
        File f=new File(FileFunctions.getSettingsFolder(),"WiFiNetworks.ini");
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dismissing the dialog and nulling _h means a worker that finishes after this point drops
        // its result instead of touching the UI.
        closeUpdateProgress();
        _h=null;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public final void showUpdateProgress() {
        // Skipped when the activity is finishing or destroyed, since a dialog cannot be shown on
        // such a window.
        if (_progressDialog == null && !isFinishing() && !isDestroyed() ) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage(__("Reading setting..."));
            _progressDialog.show();
        }
    }

    public final void showApplyProgress() {
        if (_progressDialog == null && !isFinishing() && !isDestroyed() ) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage(__("Applying setting..."));
            _progressDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so any unsaved edits in the controls are replaced by the
        // receiver's current values.
        readFromReceiver();

        startWiFiScan();
    }

    @Override
    public void closeActivity() {
        // Undoes the registration made in startWiFiScan, letting a later startWiFiScan register
        // and scan again.
        if( _wifiReceiver!=null ) {
            unregisterReceiver(_wifiReceiver);
            _wifiReceiver=null;
        }
        if( _wifi!=null )
            _wifi=null;

    }

    public void readFromReceiver() {
        showUpdateProgress();

        // A fresh Handler is made here on the UI thread so the worker can post back to it.
        _h = new Handler();
        new Thread(new Runnable() {
            public void run() {
                ReceiverModel monitor = ReceiverModel.getInstance();

                // Both receiver queries block, which is why they run off the UI thread. The post
                // below makes updateSettings see both assignments.
                _wifiMode=monitor.getWiFiMode();
                _wlan = monitor.getWLANSettings();

                if (_h != null) {
                    _h.post(new Runnable() {
                        public void run() {
                            updateSettings();
                            closeUpdateProgress();
                        }
                    });
                }
            }
        }).start();
    }

    public void setWlanFromControls() {
        EditText editSSID = (EditText) findViewById(R.id.editSSID);
        _wlan.SSID=editSSID.getText().toString();

        Spinner spinWifiSecurity = (Spinner) findViewById(R.id.spinnerWifiSecurity);
        // Any position other than 1 maps to "wep", mirroring the two-entry mapping in
        // updateSettings.
        _wlan.WLANAPMode= spinWifiSecurity.getSelectedItemPosition()!=1?"wep":"wpa";

        EditText editPassword= (EditText)findViewById(R.id.editPassword);
        _wlan.Password=editPassword.getText().toString();

        Spinner spinnerDHCP = (Spinner) findViewById(R.id.spinnerDHCP);
        switch(spinnerDHCP.getSelectedItemPosition() ) {
            case 1:_wlan.dhcp= WLANSettings.DHCP.CLIENT;break;
            case 2:_wlan.dhcp= WLANSettings.DHCP.SERVER;break;
            // Positions other than 1 and 2, including no selection, fall back to DHCP OFF.
            default:_wlan.dhcp= WLANSettings.DHCP.OFF;break;
        }

        EditText editIP = (EditText) findViewById(R.id.editIP);
        _wlan.IP=editIP.getText().toString();
        EditText editMask = (EditText) findViewById(R.id.editMask);
        _wlan.Mask=editMask.getText().toString();
        EditText editGateway = (EditText) findViewById(R.id.editGateway);
        _wlan.Gateway=editGateway.getText().toString();

        Spinner spinWiFiMode= (Spinner)findViewById(R.id.spinnerWiFiMode);
        String mode="";
        // An unexpected position leaves mode as "", which applyWlanSettings treats as "leave the
        // WiFi mode unchanged".
        switch( spinWiFiMode.getSelectedItemPosition()) {
            case 0:mode="off";break;
            case 1:mode="on";break;
            case 2:mode="adhoc";break;
        }
        _wlan.mode=mode;

    }

    /**
     * Runs on the worker thread and returns "" on success or a message passed through __. An empty
     * WPA password passes validation, but lengths 1–7 fail. For example, "abc" (3 chars) returns
     * the first error before anything is sent.
     */
    public String  applyWlanSettings() {
        String errorStr="";
        if( _wlan.WLANAPMode.equals("wpa") && _wlan.Password.length()>0 && _wlan.Password.length()<8 ) {
            errorStr="WPA password should be at least 8 characters!";
        } else if( _wlan.WLANAPMode.equals("wpa") && _wlan.Password.length()>63 ) {
            errorStr="WPA password should be no more 63 chars!";
        } else if( _wlan.WLANAPMode.equals("wep") && _wlan.Password.length()>32 ) {
            errorStr="WEP password should be no more 32 chars!";
        } else {
            ReceiverModel monitor = ReceiverModel.getInstance();
            // On Triumph3 the WiFi is switched off before reconfiguring. The polling loop waits at
            // most three checks, about 1.5 s, and continues even if the state never reads "off".
            if( monitor.isTriumph3()) {
                if( !monitor.setWiFiMode("off") ) {
                    errorStr = "Can't turn off WiFi to configure";
                    return __(errorStr);
                }
                // Wait for wifi to turn off
                for( int i=0; i<3; i++) {
                    String state=monitor.getWiFiState();
                    if( state!=null && state.equals("off"))
                        break;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // The result is checked only after the mode change and the INI save below. As a
            // result, settings are written to the file even when the receiver rejected them.
            ReceiverModel.WiFiSetupResult res = monitor.setWLANSettings(_wlan);

            // ok stays true when no mode was chosen, so a mode failure is reported only if a mode
            // change was attempted.
            boolean ok = true;
            if (_wlan.mode.length() > 0)
                ok = monitor.setWiFiMode(_wlan.mode);

            IniFile ini=new IniFile();
            ini.readIniFile(getWiFiIniFile());
            // Each field is stored under the SSID's group, with the password encoded by
            // codePassword; updateSettings later decodes it with decodePassword.
            ini.setValue(_wlan.SSID,"Password", ServerSettings.codePassword(_wlan.Password));
            ini.setValue(_wlan.SSID,"APMode",_wlan.WLANAPMode);
            ini.setValue(_wlan.SSID,"DHCP",_wlan.dhcp== WLANSettings.DHCP.SERVER?"SERVER":
                    (_wlan.dhcp== WLANSettings.DHCP.CLIENT?"CLIENT":"OFF"));
            ini.setValue(_wlan.SSID,"Gateway",_wlan.Gateway);
            ini.setValue(_wlan.SSID,"IP",_wlan.IP);
            ini.setValue(_wlan.SSID,"Mask",_wlan.Mask);
            ini.saveIniFile(getWiFiIniFile(),ini.getString());

            // Any specific receiver error wins over a failed mode change, because only the default
            // branch checks ok.
            switch (res) {
                case ERROR:        errorStr = "Internal error";break;
                case ADDR_ERR:     errorStr = "Can't setup WiFi Address";break;
                case MASK_ERR:     errorStr = "Can't setup WiFi Mask";break;
                case GW_ERR:       errorStr = "Can't setup WiFi Gateway";break;
                case CLIENT_ERR:   errorStr = "Can't setup WiFi Client mode";break;
                case SERVER_ERR:   errorStr = "Can't setup WiFi Server mode";break;
                case SSID_ERR:     errorStr = "Can't setup WiFi SSID";break;
                case MODE_ERR:     errorStr = "Can't setup WiFi Enc.Mode";break;
                case WPA_ERR:      errorStr = "Can't setup WiFi WPA password";break;
                case WEP_ERR:      errorStr = "Can't setup WiFi WEP password";break;
                default:
                    if (!ok) {
                        errorStr = "Can't set WiFi mode";
                        break;
                    }
                    // Other models are reset to apply the settings. After a fixed 5 s wait,
                    // reconnect is attempted only if the link dropped.
                    if (!monitor.isOmega() && !monitor.isTriumph3()) {
                        monitor.resetReceiver();
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                        if (monitor.isDisconnected())
                            monitor.reconnect(null);
                    }
                    // Success returns "" directly, bypassing __, so the caller's empty-string test
                    // holds.
                    return "";
            }
        }
        return __(errorStr);
    }

    public void startWiFiScan() {

        // Handles the phone's own WiFi, not the receiver's. The phone radio is switched on if
        // needed so a scan can produce results.
        _wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (!_wifi.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            _wifi.setWifiEnabled(true);
        }

        // The receiver and the scan request are only set up when no receiver is registered, so
        // later resumes do not rescan.
        if( _wifiReceiver==null ) {
            _wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Duplicate SSIDs from several access points are collapsed. For example, scan
                    // results A, B, A become [A, B] before merging into the adapter.
                    List<ScanResult> scanResults = _wifi.getScanResults();

                    if( scanResults!=null ) {
                        ArrayList<String> ssids = new ArrayList<String>();
                        for(ScanResult res:scanResults) {
                            boolean found=false;
                            for( int no=0; no<ssids.size(); no++)
                                if( res.SSID.equals(ssids.get(no)))
                                    found=true;
                            if( !found )
                                ssids.add(res.SSID);
                        }
                        addSSIDsToAdapter(ssids);
                    }
                }
            };
            registerReceiver(_wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            _wifi.startScan();
        }

    }

    /**
     * Linear search over the adapter's items; returns false when the adapter has not been created
     * yet.
     */
    public boolean isInSSIDList(String name) {
        if( _ssid_adapter==null )
            return false;
        for( int no=0; no<_ssid_adapter.getCount(); no++ ) {
            String item=(String)_ssid_adapter.getItem(no);
            if( item!=null )
                if( item.equals(name))
                    return true;
        }
        return false;
    }

    public void addSSIDsToAdapter( ArrayList<String> ssids) {
        // The first call builds the adapter straight from the given list without checking for
        // duplicates. Later calls add only names not already present.
        if( _ssid_adapter==null ) {
            _ssid_adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, ssids);
        } else {
            for(String name:ssids)
                if( !isInSSIDList(name))
                    _ssid_adapter.add(name);
        }

        // The adapter is reattached on every call so the SSID field's suggestions reflect the
        // merged list.
        AutoCompleteTextView editSSID = (AutoCompleteTextView) findViewById(R.id.editSSID);
        editSSID.setAdapter(_ssid_adapter);
    }

}
