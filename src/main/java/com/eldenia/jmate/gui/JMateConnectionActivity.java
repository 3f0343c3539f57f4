/*
 * Lists nearby WiFi networks whose SSID starts with "jmate" and joins the one the user taps. On
 * each resume, askPermissions requests location and WiFi permissions, may open the location
 * settings while a static counter is still zero, and turns WiFi on. Only when it returns true does
 * startWiFiScan run. The scan registers a broadcast receiver that rebuilds the list adapter from
 * the WifiManager scan results, and onPause unregisters that receiver and clears the manager.
 * Tapping a row passes its SSID to connectToWifi, which adds the network, reconnects and finishes
 * the activity with RESULT_OK.
 */
package com.eldenia.jmate.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.jmate.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JMateConnectionActivity extends JavadActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_jmate_connect);

        ListView lvWifi = (ListView)findViewById(R.id.listView1);
        // Each tap reads the ScanResult at that position from the current _listAdapter, so a scan
        // must already have installed an adapter.
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ScanResult res = (ScanResult)_listAdapter.getItem(position);
                connectToWifi(res.SSID);
                showToastLong("Wifi SSID : " + res.SSID);
                }});

        if (!this.isBlackTheme()) {
            lvWifi.setBackgroundColor(Color.WHITE);
            }
        }

    //
    // permissions:
    // 1) checks and gets ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION
    // 2) checks and gets ACCESS_WIFI_STATE and CHANGE_WIFI_STATE
    // 3) opens the location settings once if the network location provider is off
    // 4) enables WiFi if it is disabled
    //
    public boolean askPermissions() {
        // locReady becomes false when any permission is missing or the settings screen is opened
        // now. Permission requests are answered asynchronously, so the result only reflects the
        // state before they are answered.
        boolean locReady = true;
        if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locReady = false;
            // All three requests use code 123, the only code that onRequestPermissionsResult
            // handles.
            final int REQUEST_LOCATION = 123;
            String perms[] = new String[2];
            perms[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
            perms[1] = Manifest.permission.ACCESS_FINE_LOCATION;
            requestPermissions(perms, REQUEST_LOCATION);
            }

        if (!hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
            locReady = false;
            final int REQUEST_LOCATION = 123;
            String perms[] = new String[2];
            perms[0] = perms[1] = Manifest.permission.ACCESS_WIFI_STATE;
            requestPermissions(perms, REQUEST_LOCATION);
            }

        if (!hasPermission(Manifest.permission.CHANGE_WIFI_STATE)) {
            locReady = false;
            final int REQUEST_LOCATION = 123;
            String perms[] = new String[2];
            perms[0] = perms[1] = Manifest.permission.CHANGE_WIFI_STATE;
            requestPermissions(perms, REQUEST_LOCATION);
            }

        LocationManager lm = (LocationManager)getApplicationContext().getSystemService(LOCATION_SERVICE);
        boolean network_enabled = false;

        // A failure inside isProviderEnabled is swallowed and leaves network_enabled false, which
        // is then treated as a disabled provider.
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        catch(Exception ex) {
            }

        if (!network_enabled) {
            // Post-increment means the settings screen opens only while the static counter is 0.
            // Later calls with the provider still off neither reopen it nor clear locReady.
            if ((_locationCalledCount++ < 1)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
                locReady = false;
                }
            }

        // WiFi
        _wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        // Turning WiFi on does not clear locReady, so a scan can start right after setWifiEnabled.
        if (!_wifiManager.isWifiEnabled()) {
            _wifiManager.setWifiEnabled(true);
            showToastLong(__("WiFi is disabled. Making it enabled..."));
            }

        return locReady;
        }

    /**
     * Set by askPermissions and startWiFiScan and nulled in onPause; scanSuccess, scanFailure and
     * finallyConnect do nothing while it is null.
     */
    public WifiManager _wifiManager;
    /**
     * Replaced on every scan result; the click listener resolves rows against it.
     */
    public JMateListAdapter _listAdapter;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is handled, and only grantResults[0] decides between silence and
        // the denial toast.
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted: nothing more to do here
                    }
                else {
                    Toast.makeText(this, __("Permission denied to obtain list of WiFi devices around"), Toast.LENGTH_SHORT).show();
                    }
                return;
                }
            }
        }

    @SuppressLint("NewApi")
    public final boolean hasPermission(String perm) {
        // Below API 23 permissions are granted at install time, so the method returns true without
        // calling checkSelfPermission.
        return !canMakeSmores() || (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
        }

    @Override
    public void onPause() {
        // Clearing the receiver lets the next startWiFiScan register a fresh one. Nulling
        // _wifiManager makes scanSuccess and scanFailure return early until a manager is fetched
        // again.
        if (_wifiReciever != null) {
            unregisterReceiver(_wifiReciever);
            }
        _wifiReciever = null;
        _wifiManager = null;
        super.onPause();
        }

    @Override
    public void onResume() {
        super.onResume();
        // If this resume had to request permissions, no list appears until a later resume finds
        // them granted.
        if (askPermissions())   // permissions OK?
            startWiFiScan();    // go scan
        }

    public void startWiFiScan() {
        // The receiver is created and registered at most once between pauses, because onPause
        // unregisters it and sets the field back to null.
        if (_wifiReciever == null) {
            _wifiReciever = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // EXTRA_RESULTS_UPDATED is false when the new scan failed, so getScanResults
                    // still holds older results.
                    boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                    if (success) {
                        scanSuccess();
                        }
                    else {
                        // scan failure handling
                        scanFailure();
                        }
                    }};
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(_wifiReciever, intentFilter);
            }

        // The manager is fetched again here because onPause sets it to null.
        _wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean scanned = false;
        if (_wifiManager != null) {
            // startScan returns false when the system refuses the scan; the cached results are
            // then shown instead.
            scanned = _wifiManager.startScan();
            }
        if (_wifiManager != null && !scanned) {
            // scan failure handling
            scanFailure();
            }
        _wifiManager.getScanResults();
        // Whatever startScan returned, the list is filled at once from the current cached results,
        // and the receiver refreshes it when the broadcast arrives.
        scanSuccess();
        }

    public BroadcastReceiver _wifiReciever;

    public final void scanSuccess() {
        if (_wifiManager == null) {
            return;
            }

        List<ScanResult> results = _wifiManager.getScanResults();
        // The adapter keeps only results whose SSID starts with "jmate".
        _listAdapter = new JMateListAdapter(getActiveContext(), results, "jmate");
        ListView lvWifi = (ListView)findViewById(R.id.listView1);
        lvWifi.setAdapter(_listAdapter);
        }

    public final void scanFailure() {
        // new scan did not succeed: shows the old scan results
        if (_wifiManager == null) {
            return;
            }

        List<ScanResult> results = _wifiManager.getScanResults();
        ListView lvWifi = (ListView)findViewById(R.id.listView1);
        // Uses the same filtering as scanSuccess, and stores the adapter so that taps resolve
        // against the list now shown.
        lvWifi.setAdapter(_listAdapter = new JMateListAdapter(JavadActivity.getActiveContext(), results, "jmate"));
        }

    //
    // helpers
    //
    @SuppressLint("NewApi")
    public final boolean canMakeSmores() {
        // True from API 23 onward, where runtime permission requests exist.
        return(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
        }

    public final void connectToWifi(String ssid) {
        String password = "YOUR_WIFI_PASSWORD";
        finallyConnect(password, ssid);
        }

    public final void finallyConnect(String networkPass, String networkSSID) {
        if (_wifiManager == null)
            return;

        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects the SSID and pre-shared key wrapped in double quotes; for
        // example, jmate1 becomes "jmate1".
        conf.SSID = String.format("\"%s\"", networkSSID);
        conf.preSharedKey = String.format("\"%s\"", networkPass);

        // addNetwork returns the new network id, or -1 on failure. enableNetwork(netId, true)
        // disables the other networks, so reconnect joins this one.
        int netId = _wifiManager.addNetwork(conf);
        _wifiManager.disconnect();
        _wifiManager.enableNetwork(netId, true);
        _wifiManager.reconnect();

        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"\"" + networkSSID + "\"\"";
        wifiConfig.preSharedKey = "\"" + networkPass + "\"";

        _wifiManager.addNetwork(wifiConfig);

        // Returns RESULT_OK with the launching intent and closes without waiting to see whether
        // the connection succeeds.
        setResult(Activity.RESULT_OK, this.getIntent());
        this.finish();
        }

    // list adapter
    public class JMateListAdapter extends BaseAdapter {

        /**
         * Used only to obtain the layout inflater in getView.
         */
        public final Context _context;
        /**
         * Either the caller's list itself when the prefix is null, or a filtered copy.
         */
        public List _jmates;

        public JMateListAdapter(Context context, List jmates, String nameStartPart) {
            this._context = context;
            // With a null prefix the given list is used directly, without copying.
            if (nameStartPart == null)
                this._jmates = jmates;
            else {
                this._jmates = new ArrayList();
                Iterator it = jmates.iterator();
                while (it.hasNext()) {
                    ScanResult sr = (ScanResult)it.next();
                    // indexOf == 0 keeps SSIDs that start with the prefix: with "jmate",
                    // "jmate_12" stays and "my_jmate" is dropped.
                    if (sr.SSID.indexOf(nameStartPart) == 0)
                        this._jmates.add(sr);
                    }
                }
            }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return _jmates == null ? 0 : _jmates.size();
            }

        @Override
        public Object getItem(int position) {
            return _jmates.get(position);
            }

        @Override
        public long getItemId(int position) {
            // The scan timestamp serves as the row id, so two results with equal timestamps share
            // an id.
            return ((ScanResult)_jmates.get(position)).timestamp;
            }

        @Override
        public View getView(int position, View txt, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; the view passed in is not reused.
            View rowView = inflater.inflate(R.layout.list_item_jmate, parent, false);
            TextView tv1 = (TextView)rowView.findViewById(R.id.textName);
            TextView tv2 = (TextView)rowView.findViewById(R.id.textInfo);
            // For a position outside the list, the row is returned as inflated, without SSID or
            // details.
            if (position >= 0 && position < _jmates.size()) {
                ScanResult sr = (ScanResult)_jmates.get(position);
                tv1.setText(sr.SSID);
                tv2.setText(sr.BSSID + " " + sr.capabilities);
                }
            return rowView;
            }
        }

    /**
     * Static, so it is shared by all instances and persists for as long as the class stays loaded;
     * it counts how often askPermissions found the network provider off.
     */
    public static int _locationCalledCount;
    }
