/*
 * Activity screen for starting, stopping and configuring background services: an exchange server,
 * a mail reader, NTRIP client and NetHub links, an optional community position sender, a mock GPS
 * location provider fed by the receiver, and downloads of remote-control tools. onCreate builds
 * the tabs and wires each checkbox to start or stop its service and then persist settings through
 * BackgroundServicesIni. onResume re-reads each service's live state into the checkboxes, because
 * the services keep running while this screen is closed. The selected tab is stored in a small ini
 * file and restored on the next launch. Permission answers, install rights and point selection
 * come back through onRequestPermissionsResult and onActivityResult, keyed by request codes.
 */
package com.eldenia.service_control;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jcommunity.JCommunityServer;
import com.eldenia.jcommunity.JCommunitySettings;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.Locale;

public class BackgroundServicesSetupActivity extends JavadActivity {

    /**
     * Set once the mock-location permission request has been sent, so onResume does not prompt
     * again for this activity instance; a recreated activity starts at false again.
     */
    public boolean _isPermissionAsked = false;
    /**
     * Tab index at which onResume checks the mock-location permissions. The 4 here is replaced in
     * onCreate, which starts at 2 and adds one for each optional tab shown.
     */
    public int MOCK_LOCATION_INDEX = 4;

    /**
     * Reads the tab index written by saveCurrentBackgroundServicesTab, with 0 as the fallback when
     * the section or key is missing. The value is not range-checked here; onCreate clamps it
     * against the real tab count.
     */
    public int getPreviousBackgroundServicesTab() {
        File iniFile = getIniFile();
        IniFile ini = new IniFile();
        ini.readIniFile(iniFile);
        return ini.extractIniValueInt("Services","Tab",0);
    }
    /**
     * Reading and writing both go through this path, so they always agree on where the file lives
     * in the settings folder.
     */
    public File getIniFile() {
        File dir = FileFunctions.getSettingsFolder();
        return new File(dir,"BackgroundServicesTab.ini");
    }
    /**
     * Overwrites the whole file with one section. For example, tab 3 gives
     * "[Services]\nTab=3\n\n", which is the section and key that getPreviousBackgroundServicesTab
     * reads.
     */
    public void saveCurrentBackgroundServicesTab() {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        int current = tabHost.getCurrentTab();
        TextFile.saveTextFile(getIniFile(),"[Services]\n"+"Tab="+current+"\n\n");
    }

    /**
     * On close it saves the current tab plus three settings groups. The NTRIP/NetHub group is not
     * written here; its checkbox handlers save it on each click instead.
     */
    @Override
    public void closeActivity() {
        saveCurrentBackgroundServicesTab();
        BackgroundServicesIni.saveSettingsJL();
        BackgroundServicesIni.saveSettingsOpusMailReader();
        BackgroundServicesIni.saveSettingsJCommunity();
    }

    /**
     * Fixed to true, so onCreate always adds the NTRIP tab and counts it into MOCK_LOCATION_INDEX.
     */
    public boolean isViewNtrip() {
        return true;
    }

    /**
     * Set when the user presses Cancel on the progress dialog.
     */
    public boolean _isCanceled = false;
    public ProgressDialog _progressDialog;
    /**
     * Returns at once if a dialog is already open, so a second install click during a download
     * does not stack another dialog. The dialog cannot be closed by back or outside taps; only its
     * Cancel button closes it early.
     */
    public final void showProgressDialog() {
        if (_progressDialog != null)
            return;

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _progressDialog.setTitle(__("Please Wait!!"));
        _progressDialog.setMessage(__("Wait!!"));
        _progressDialog.setCancelable(false);
        _progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                new AlertDialog.OnClickListener() { // define the 'Cancel' button
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the field makes closeProgressDialog and the progress callbacks
                        // skip the dismissed dialog, since each of them checks for null.
                        _isCanceled = true;
                        _progressDialog = null;
                        dialog.dismiss();
                    }
                });
        _progressDialog.show();
    }
    /**
     * Called from download callbacks that may arrive after the activity is gone, which the
     * isDestroyed check covers. dismiss on a detached window can throw IllegalArgumentException;
     * that is logged and ignored so the field is still cleared.
     */
    public void closeProgressDialog() {
        if (isDestroyed())
            return;
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }
    /**
     * Last point picked in the point selector (request 251). Its name preselects the matching
     * entry when the selector is opened again.
     */
    public SelectedPoint _sp1;

    public void runAPKInstall() {

    }

    /**
     * True on API 23 and above, where permissions are granted at runtime, because LOLLIPOP_MR1 is
     * API 22.
     */
    public boolean canMakeSmores()
    {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
    /**
     * Below API 23 every permission counts as granted, since install-time grants are not requested
     * at runtime. From 23 on, the answer comes from checkSelfPermission.
     */
    public boolean hasPermission(String permission)
    {
        if(canMakeSmores())
        {
            return(checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED);
        }
        return(true);
    }
    /**
     * Request code that onRequestPermissionsResult uses to recognise the answer to
     * checkMockLocationPermissions.
     */
    public final int MY_PERMISSIONS_MOCK_LOCATION = 357;

    /**
     * Requests all three location permissions together, but only if at least one is missing.
     * Nothing happens before API 23 or when all three are held. The order of the array fixes the
     * result indices that onRequestPermissionsResult reads.
     */
    public void checkMockLocationPermissions() {
        if (!canMakeSmores()) {
           return;
        }
        if (hasPermission(Manifest.permission.ACCESS_MOCK_LOCATION) &&
                hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        String[] permissions = new String[]{
                Manifest.permission.ACCESS_MOCK_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        requestPermissions(permissions, MY_PERMISSIONS_MOCK_LOCATION);
        // Set right after the request is sent, not when the answer arrives, so a denial does not
        // make onResume ask again on every return.
        _isPermissionAsked = true;
    }

    /**
     * For the mock-location code, each result index maps to the permission at the same position in
     * checkMockLocationPermissions: 0 mock, 1 coarse, 2 fine. A missing entry counts as denied and
     * shows its toast, so an empty result from a cancelled request gives three toasts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_MOCK_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                else {
                    Toast.makeText(this,__("Permission denied to access to mock location!"),Toast.LENGTH_LONG).show();
                }
                if (grantResults.length > 1
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, __("Permission denied to access to coarse location!"), Toast.LENGTH_LONG).show();
                }
                if (grantResults.length > 2
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, __("Permission denied to access to fine location!"), Toast.LENGTH_LONG).show();
                }
            }
            break;
            // A grant goes straight on to runAPKInstall; a denial or empty result only shows a
            // toast.
            case REQUEST_CODE_PERMISSION_INSTALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    runAPKInstall();

                } else {
                    Toast.makeText(this,__("Permission denied to install APK!"),Toast.LENGTH_LONG).show();
                }
                return;
            }
         }

    }

    /**
     * Returns the system LocationManager with the GPS provider registered as a test provider, or
     * null when that fails. The mock-location checkbox handler unchecks itself when it gets null.
     */
    public LocationManager createLocationManager() {
        LocationManager lm = null;
        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        catch (SecurityException ex) {
            Toast.makeText(this,__("Enable MOCK_LOCATION permission for the applicatioin!"), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
            return null;
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // Drops any GPS test provider left over from an earlier session, so the add below does
            // not collide with an existing one. The exception raised when none exists is swallowed
            // on purpose.
            lm.removeTestProvider(LocationManager.GPS_PROVIDER);
        }
        catch (Exception ex) {

        }
        try {
            // Registers the test provider with the altitude, speed and bearing support flags set
            // to true, low power use and fine accuracy. A SecurityException here shows a toast
            // telling the user to enable mock location for the app, and null is returned.
            lm.addTestProvider(LocationManager.GPS_PROVIDER, "requiresNetwork" == "", "requiresSatellite" == "",
                    "requiresCell" == "", "hasMonetaryCost" == "",
                    true, true, true, ProviderProperties.POWER_USAGE_LOW, ProviderProperties.ACCURACY_FINE);
        }
        catch (SecurityException ex) {
            Toast.makeText(this,__("Enable MOCK_LOCATION permission for the applicatioin!"), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
            return null;
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        return lm;
    }
    /**
     * Removes the GPS test provider. Any failure, including no provider being registered, only
     * shows the toast, and the result is always true.
     */
    public boolean removeLocationProvider() {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.removeTestProvider(LocationManager.GPS_PROVIDER);
        }
        catch (Exception ex) {
            Toast.makeText(this,__("Enable MOCK_LOCATION permission for the applicatioin!"), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The two-argument super form passes the layout resource to the JavadActivity base
        // together with the saved state.
        super.onCreate(savedInstanceState,R.layout.activity_background_services_2);

        // Initialize TabHost
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before any addTab call when the TabHost is looked up by id rather than
        // hosted by a TabActivity.
        tabHost.setup();

        TabSpec tab2 = tabHost.newTabSpec("tag2");
        // Set the tab view content (ID of the content)
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getString(R.string.text_justinlink_server_title));
        tabHost.addTab(tab2);

        TabSpec tab3 = tabHost.newTabSpec("tag3");
        // Set the tab view content (ID of the content)
        tab3.setContent(R.id.tab3);
        tab3.setIndicator(getString(R.string.text_opusmail_server_title));
        tabHost.addTab(tab3);

        // The exchange-server tab sits at index 0 and the mail-reader tab at 1, so counting starts
        // at 2, and each optional tab added below adds one. With the NTRIP tab shown and the
        // community tab hidden, the value ends at 3, the index of the tab built from R.id.tab7.
        MOCK_LOCATION_INDEX = 2;
        if (isViewNtrip()) {
            TabSpec tab4 = tabHost.newTabSpec("tag4");
            // Set the tab view content (ID of the content)
            tab4.setContent(R.id.tab4);
            tab4.setIndicator(getString(R.string.text_ntrip_nethub_title));
            tabHost.addTab(tab4);
            MOCK_LOCATION_INDEX += 1;
        } else {
            // The content view of a tab that is not added would otherwise still show, so it is
            // hidden.
            findViewById(R.id.tab4).setVisibility(View.INVISIBLE);
        }
        if (isJCommunityAvailable()) {
            TabSpec tab5 = tabHost.newTabSpec("tag5");
            // Set the tab view content (ID of the content)
            tab5.setContent(R.id.tab5);
            tab5.setIndicator(getString(R.string.text_jcommunity_title));
            tabHost.addTab(tab5);
            MOCK_LOCATION_INDEX += 1;
        } else {
            findViewById(R.id.tab5).setVisibility(View.INVISIBLE);
        }

        TabSpec tab7 = tabHost.newTabSpec("tag7");
        // Set the tab view content (ID of the content)
        tab7.setContent(R.id.tab7);
        tab7.setIndicator(getString(R.string.text_remote_control_title));
        tabHost.addTab(tab7);

        // Clamps a stale saved index back to the first tab. For example, 4 saved when only four
        // tabs exist (indices 0 to 3) gives 0.
        int previous = getPreviousBackgroundServicesTab();
        TabWidget tw = tabHost.getTabWidget();
        int count = tw.getTabCount();
        if (previous < 0 || previous >= count )
            previous = 0;
        tabHost.setCurrentTab(previous);

        // Each service checkbox below starts or stops its service on click and then persists that
        // group's settings. The log checkboxes only trigger the save.
        CheckBox checkBox = findViewById(R.id.chech_justinlink_server_on);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CheckBox on = (CheckBox) findViewById(R.id.chech_justinlink_server_on);
                if (on.isChecked()) {
                    // Starts or stops the exchange server through static calls; onResume later
                    // reads isJustinLinkServerRun to show the result.
                    JustinLinkServer.startJustinLinkServer();
                }
                else {
                    JustinLinkServer.stopJustinLinkServer();
                }
                BackgroundServicesIni.saveSettingsJL();
            }
        });

        checkBox = findViewById(R.id.chech_justinlink_server_log);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CheckBox log = (CheckBox) findViewById(R.id.chech_justinlink_server_log);
                if (log.isChecked()) {
                }
                else {
                }
                BackgroundServicesIni.saveSettingsJL();
            }

        });

        checkBox = findViewById(R.id.chech_opusmail_server_on);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The mail reader is a shared instance, so this handler acts on the same reader
                // that onResume queries.
                OPUSMailReader opusMailReader = OPUSMailReader.getInstance();
                CheckBox on = (CheckBox) findViewById(R.id.chech_opusmail_server_on);
                if (on.isChecked()) {
                    opusMailReader.doReadMails();
                } else {
                    opusMailReader.cancel();
                }
                BackgroundServicesIni.saveSettingsOpusMailReader();
            }
        });

        checkBox = (CheckBox) findViewById(R.id.chech_opusmail_server_log);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            CheckBox log = (CheckBox) findViewById(R.id.chech_opusmail_server_log);
            if (log.isChecked()) {
            } else {
            }
            BackgroundServicesIni.saveSettingsOpusMailReader();
            }
        });

        // The NTRIP and NetHub checkboxes are null-checked before a listener is attached, and
        // onResume checks the same views the same way.
        checkBox = (CheckBox) findViewById(R.id.chech_ntrip_client_on);
        if (checkBox != null)
            checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    SurveyModel jcm = SurveyModel.getInstance();
                    CheckBox on = (CheckBox) findViewById(R.id.chech_ntrip_client_on);
                    if (on.isChecked()) {
                        // A Handler made with no arguments binds to the current thread's looper,
                        // which here is the UI thread's. That gives the NTRIP restart a way to
                        // post back to the UI thread.
                        Handler handler = new Handler();
                        jcm.restartNtrip(handler);
                    } else {
                        jcm.stopNtrip();
                    }
                    BackgroundServicesIni.saveSettingsNtripNetHub();
                }
            });

        checkBox = (CheckBox) findViewById(R.id.chech_nethub_server_on);
        if (checkBox != null)
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SurveyModel jcm = SurveyModel.getInstance();
                CheckBox on = (CheckBox) findViewById(R.id.chech_nethub_server_on);
                if (on.isChecked()) {
                    // NetHub restart and stop go through the same SurveyModel instance that
                    // onResume reads getNetHubStatus from.
                    jcm.restartNetHub();
                }
                else {
                    jcm.stopNetHub();
                }

                BackgroundServicesIni.saveSettingsNtripNetHub();
            }
        });

        checkBox = (CheckBox) findViewById(R.id.chech_ntripnethub_server_log);
        if (checkBox != null)
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SurveyModel jcm = SurveyModel.getInstance();
                CheckBox on = (CheckBox) findViewById(R.id.chech_ntripnethub_server_log);
                if (on.isChecked()) {

                    // This log switch starts or stops receiver logging on the SurveyModel;
                    // onResume restores it from isNtripNethubRCVLogginOn.
                    jcm.startNtripNethubRCVLoggin();
                }
                else {
                    jcm.stopNtripNethubRCVLoggin();
                }

                BackgroundServicesIni.saveSettingsNtripNetHub();
            }
        });

        // Skipped while isJCommunityAvailable returns false, as it does in this class; the
        // community tab is hidden in that case too.
        if (isJCommunityAvailable()) {
            checkBox = (CheckBox) findViewById(R.id.chech_j_community_on);
            if (checkBox != null)
                checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        JCommunityServer jc = JCommunityServer.getInstance();
                        CheckBox on = (CheckBox) findViewById(R.id.chech_j_community_on);
                        if (on.isChecked()) {
                            JCommunitySettings js = JCommunitySettings.getInstance();
                            // Turns the community setting on with its update interval unchanged,
                            // then starts sending positions.
                            js.setOn(true, js.getUpdateInterval());
                            jc.doSendPosition();
                        } else {
                            jc.cancel();
                        }
                        BackgroundServicesIni.saveSettingsJCommunity();
                    }
                });

            checkBox = (CheckBox) findViewById(R.id.chech_j_community_log);
            if (checkBox != null)
                checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        CheckBox log = (CheckBox) findViewById(R.id.chech_j_community_log);
                        if (log.isChecked()) {
                        } else {
                        }
                        BackgroundServicesIni.saveSettingsJCommunity();
                    }

                });

        }

        checkBox = (CheckBox) findViewById(R.id.chech_mock_location_provider_on);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checks the write-settings permission first, which opens the grant screen if it
                // is missing. The mock-provider step below still runs in the same click either
                // way.
                checkSystemWritePermission();

                ReceiverModel receiver = ReceiverModel.getInstance();

                CheckBox on = (CheckBox) findViewById(R.id.chech_mock_location_provider_on);
                if (on.isChecked()) {
                    // On success the receiver gets the manager, status-bar messages are re-enabled
                    // together with earlier ones, and an exemption from battery optimisation is
                    // requested. On failure the box is unchecked so it matches the real state.
                    LocationManager lm = createLocationManager();
                    if (lm != null) {
                        receiver.setLocationManager(lm);
                        receiver.enableMessagesForStatusBarWithPreviousMessages();
                        enableRunInBackground(BackgroundServicesSetupActivity.this);
                    }
                    else {
                        on.setChecked(false);
                    }
                } else {
                    // When turning off, messages stop and the receiver drops its manager before
                    // the test provider is removed.
                    receiver.disableMessagesForStatusBar();
                    receiver.setLocationManager(null);
                    removeLocationProvider();
                }
            }
        });

        checkBox = (CheckBox) findViewById(R.id.chech_mock_location_provider_log);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Mirrors the position-change mode: checked means "fixpos" and unchecked writes "off".
        // This screen writes no other mode value.
        checkBox = (CheckBox) findViewById(R.id.chech_mock_location_provider_receiver);

        ReceiverModel receiver = ReceiverModel.getInstance();
        String posChangeMode = receiver.getPosChangeMode();

        checkBox.setChecked(posChangeMode.equals("fixpos"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CheckBox pos = (CheckBox) findViewById(R.id.chech_mock_location_provider_receiver);
                ReceiverModel receiver = ReceiverModel.getInstance();
                String posChangeMode = pos.isChecked() ? "fixpos" : "off";
                receiver.setPosChangeMode(posChangeMode);
            }

        });

        // Forces fixed-position mode on and hands the edit text to the receiver to parse. The mode
        // is set to "fixpos" even when parsing fails; only the toast reports the outcome.
        Button buttonReplace = findViewById(R.id.buttonReplace);
        buttonReplace.setOnClickListener( new View.OnClickListener() {
                                                 public void onClick(View v) {

                                                     CheckBox pos = (CheckBox) findViewById(R.id.chech_mock_location_provider_receiver);
                                                     pos.setChecked(true);

                                                     ReceiverModel receiver = ReceiverModel.getInstance();
                                                     boolean ok = receiver.setPosChangePos(((EditText) findViewById(R.id.edit_mock_location_provider_receiver)).getText().toString());
                                                     receiver.setPosChangeMode("fixpos");
                                                     String msg = __(ok ? "Position Replaced OK" : "Error in Position Replaced");
                                                     showToastLong(msg);
                                                 }

                                             }
        );
        EditText editMockLocationProviderReceiver = (EditText) findViewById(R.id.edit_mock_location_provider_receiver);
        // Shows the receiver's current replacement position when the screen opens.
        editMockLocationProviderReceiver.setText(receiver.getPosChangePos());

        // Opens the point selector in COGO mode, with the workspace coordinate system first and
        // WGS84 second. The chosen point returns in onActivityResult under request 251.
        Button buttonSelectPoint = (Button) findViewById(R.id.buttonSelectPoint);
        buttonSelectPoint.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Falls back to an empty name when no point has been picked yet. The
                        // adapter receives the name through a static setter as well as through the
                        // intent extra.
                        String selectedPointName = _sp1 != null && _sp1.name != null ? _sp1.name : "";
                        SelectPoint2ListAdapter.setSelectedPointName(selectedPointName);
                        Intent intent = new Intent(BackgroundServicesSetupActivity.this, SelectPoint2Activity.class);

                        // Prepare data intent
                        intent.putExtra("Title",__("Select Point"));
                        intent.putExtra("SelectMode","COGO");
                        intent.putExtra("SelectedCS",ConvertAndFormat.getInstance().getCWS().csid.toString());
                        intent.putExtra("SelectedCS2",CSGUID.WGS84GUID());
                        if (_sp1 != null && _sp1.name != null)
                            intent.putExtra("SelectedPointName",_sp1.name);

                        startActivityForResult(intent, 251);

                    }
                }
        );

        Button buttonTeamViewerInstall = (Button) (Button) findViewById(R.id.button_teamviewer_install);
        buttonTeamViewerInstall.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The download runs on a new thread so the UI thread stays free. Every
                        // callback hops back with runOnUiThread, because the dialog and toasts
                        // must be touched on the UI thread.
                        showProgressDialog();
                        new Thread(new Runnable() { public void run() {
                            TeamViewer.downloadTeamViewerAPK(new DownloadDelegate() {
                                public void downloadComplete() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            closeProgressDialog();
                                            // The dialog closes first, then the install-permission
                                            // path in tryInstallAPK starts.
                                            tryInstallAPK();
                                        }
                                    });
                                }
                                public void downloadError(String msg) {
                                    final String message = msg;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            closeProgressDialog();
                                            showToastLong(message);
                                        }
                                    });
                                }
                                public void loadMessage(String msg) {
                                    final String message = msg;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The null checks cover a dialog already cancelled or
                                            // closed while the download keeps reporting.
                                            if (_progressDialog != null) _progressDialog.setTitle(message);
                                        }
                                    });
                                }
                                public void loadProgress(float progress){
                                    final float p = progress;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Fractional progress is truncated by the cast; for
                                            // example, 42.9 shows as 42.
                                            if ( _progressDialog != null) _progressDialog.setProgress((int)p);
                                        }
                                    });
                                }
                            });
                        }}).start();
                    }
                }
        );

        Button buttonTeamViewerRegister = (Button) (Button) findViewById(R.id.button_teamviewer_login);
        buttonTeamViewerRegister.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Login and run are plain static calls on the UI thread, with no dialog or
                        // permission step.
                        TeamViewer.login();
                    }
                }
        );

        Button buttonTeamViewer = (Button) (Button) findViewById(R.id.button_teamviewer_run);
        buttonTeamViewer.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        TeamViewer.startTeamVieverRemoteControl();
                    }
                }
        );

        // Same download, dialog and install flow as the previous install button, for the second
        // remote-control tool.
        Button buttonAnyDeskInstall = (Button) (Button) findViewById(R.id.button_anydesk_install);
        buttonAnyDeskInstall.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showProgressDialog();
                        new Thread(new Runnable() { public void run() {
                            AnyDesk.downloadAnyDeskAPK(new DownloadDelegate() {
                                public void downloadComplete() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            closeProgressDialog();
                                            tryInstallAPK();
                                        }
                                    });
                                }
                                public void downloadError(String msg) {
                                    final String message = msg;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            closeProgressDialog();
                                            showToastLong(message);
                                        }
                                    });
                                }
                                public void loadMessage(String msg) {
                                    final String message = msg;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (_progressDialog != null) _progressDialog.setTitle(message);
                                        }
                                    });
                                }
                                public void loadProgress(float progress){
                                    final float p = progress;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if ( _progressDialog != null) _progressDialog.setProgress((int)p);
                                        }
                                    });
                                }
                            });
                        }}).start();
                    }
                }
        );

        Button buttonAnyDeskRegister = (Button) (Button) findViewById(R.id.button_anydesk_login);
        buttonAnyDeskRegister.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        AnyDesk.login();
                    }
                }
        );

        Button buttonAnyDesk = (Button) (Button) findViewById(R.id.button_anydesk_run);
        buttonAnyDesk.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        AnyDesk.startAnyDeskRemoteControl();
                    }
                }
        );
    }

    /**
     * Request code for the unknown-sources settings screen; onRequestPermissionsResult also checks
     * for it.
     */
    private static final int REQUEST_CODE_PERMISSION_INSTALL = 111;
    /**
     * Below API 26 installs from unknown sources are not a per-app grant, so the install proceeds
     * at once. From 26 on, a missing grant opens this package's settings screen, and the answer
     * arrives in onActivityResult.
     */
    public final void tryInstallAPK() {
        if (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()) {
            runAPKInstall();
        } else {
            Intent intent = new
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(Uri.parse(String.format("package:%s", getPackageName())));
            startActivityForResult(intent, REQUEST_CODE_PERMISSION_INSTALL);
        }
    }

    // %1$s is hemisphere
    // %2$02d is degree and degree will be padded by 0
    // %3$02d is minute  and minute will be padded by 0
    // %4$02.5f is second with 5 decimals

    private static final String LLF2 = "{W84,%1$s%2$02dd%3$02dm%4$02.5fs,%5$s%6$02dd%7$02dm%8$02.5fs,%9$.4f}";

    /**
     * For request 111, the toast appears when the settings screen returns any result other than
     * RESULT_OK; with RESULT_OK, the install runs only if the grant is now present. For 251, a
     * picked point with a coordinate is converted to WGS84 and written into the replacement edit
     * text.
     */
    @Override
    public void  onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_INSTALL:
                if (resultCode == RESULT_OK) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        runAPKInstall();
                    }
            }
                    else {
                        Toast.makeText(this, __("Permission denied to install APK!"), Toast.LENGTH_LONG).show();
                    }
                break;
            case 251:
                if (resultCode == RESULT_OK) {
                    SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
                    if (sp != null && sp.getCooordinate() != null) {

                        _sp1 = sp;

                        ConvertAndFormat caf = ConvertAndFormat.getInstance();
                        // Converts a clone, so the coordinate held by the selected point is left
                        // as it was.
                        Coordinate coord = sp.getCooordinate().clone();
                        if (caf.toWGS84(coord)) {
                            // Format: {W84,<N|S><lat>,<E|W><lon>,<alt>}, W84 is constant
                            String latDirection = coord.lat() >= 0 ? "N" : "S";
                            String lngDirection = coord.lon() >= 0 ? "E" : "W";
                            double alt = coord.alt();

                            // Splits the absolute latitude into degrees, minutes and seconds, with
                            // latSecond briefly holding fractional minutes. For example, 12.3456
                            // gives degree 12, then 0.3456*60 = 20.736, so minute 20 and second
                            // 0.736*60 = 44.16.
                            double lat2 = coord.lat();
                            if (lat2 < 0)
                                lat2 = -lat2;
                            int latDegree = (int)lat2;
                            double latMinute = lat2 - (double)latDegree;
                            double latSecond = latMinute * 60.0;
                            latMinute = (int)latSecond;
                            latSecond = (latSecond - latMinute) * 60.0;

                            // Same split for longitude. For example, -0.5 gives W and degree 0,
                            // then 30.0, so minute 30 and second 0.0.
                            double lng2 = coord.lon();
                            if (lng2 < 0)
                                lng2 = -lng2;
                            int lngDegree = (int)lng2;
                            double lngMinute = lng2 - (double)lngDegree;
                            double lngSecond = lngMinute * 60.0;
                            lngMinute = (int)lngSecond;
                            lngSecond = (lngSecond - lngMinute) * 60.0;

                            // Locale.US keeps '.' as the decimal separator whatever the device
                            // language. With the numbers above and altitude 100, LLF2 yields
                            // {W84,N12d20m44.16000s,W00d30m0.00000s,100.0000}.
                            String sLat = String.format(Locale.US, LLF2, latDirection, latDegree, (int)latMinute, latSecond,
                                    lngDirection,   lngDegree, (int)lngMinute, lngSecond,
                                    alt);

                        ((EditText) findViewById(R.id.edit_mock_location_provider_receiver)).setText(sLat);
                        }
                        else
                            showToastLong(__("Can't convert selected point coordinate into WGS84!"));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.background_services);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the threads screen with request code 1, which onActivityResult has no case for.
        if (item.getItemId() == R.id.action_threads) {
            startActivityForResult(new Intent(this, ThreadsActivity.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fixed to false, so the community tab, its listeners and its onResume sync are all skipped.
     */
    public boolean isJCommunityAvailable() {
        return false;
    }

    /**
     * Sets every checkbox from the live service state rather than from saved settings, since the
     * services run on their own and may have started or stopped while this screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean isJustinLinkServerRun = JustinLinkServer.isJustinLinkServerRun();
        boolean isJustinLinkServerLog = JustinLinkServer.isLoggingOn();

        CheckBox on = (CheckBox) findViewById(R.id.chech_justinlink_server_on);
        on.setChecked(isJustinLinkServerRun);

        CheckBox log = (CheckBox) findViewById(R.id.chech_justinlink_server_log);
        log.setChecked(isJustinLinkServerLog);

        // The address appears only in the running message, inserted into the translated template.
        String the_ip = EthernetEnumerator.getIpAddress();
        TextView textJustinLinkServerMessage = (TextView) findViewById(R.id.text_justinlink_server);
        String el = isJustinLinkServerRun ? String.format(__("JustinLink Exchange Server works on %s"), the_ip) : __("JustinLink Exchange Server is stopped");
        textJustinLinkServerMessage.setText(el);

        OPUSMailReader opusMailReader = OPUSMailReader.getInstance();
        boolean isOpusMailServerRun = opusMailReader.isRun();
        boolean isOpusMailServerLog = opusMailReader.isLoggingOn();

        on = (CheckBox) findViewById(R.id.chech_opusmail_server_on);
        on.setChecked(isOpusMailServerRun);

        log = (CheckBox) findViewById(R.id.chech_opusmail_server_log);
        log.setChecked(isOpusMailServerLog);

        SurveyModel sm = SurveyModel.getInstance();

        // Any NTRIP status other than disconnected, including states still connecting, shows as
        // checked. NetHub uses the same rule.
        NtripClient.ENtripStatus nss = sm.getNtripStatus();
        boolean isNTRIPClient = nss != NtripClient.ENtripStatus.ENS_DISCONNECTED;

        boolean isnntlog = sm.isNtripNethubRCVLogginOn();

        NetHubClient.ENtripStatus nhs = sm.getNetHubStatus();
        boolean isNetHubServer = nhs != NetHubClient.ENtripStatus.ENS_DISCONNECTED;
        RCVServer.ERCVServerStatus rcv = sm.getRCVServerStatus();
        boolean isNetHubServerLog  = rcv != RCVServer.ERCVServerStatus.ERS_DISCONNECTED;

        on = (CheckBox) findViewById(R.id.chech_ntrip_client_on);
        if (on != null)
            on.setChecked(isNTRIPClient);

        on = (CheckBox) findViewById(R.id.chech_nethub_server_on);
        if (on != null)
            on.setChecked(isNetHubServer);

        log = (CheckBox) findViewById(R.id.chech_ntripnethub_server_log);
        if (log != null)
            log.setChecked(isnntlog);

        if (isJCommunityAvailable()) {
            JCommunityServer jc = JCommunityServer.getInstance();
            boolean isJCommunityServerRun = jc.isRun();
            boolean isJCommunityServerLog = jc.isLoggingOn();
            on = (CheckBox) findViewById(R.id.chech_j_community_on);
            if (on != null)
                on.setChecked(isJCommunityServerRun);

            log = (CheckBox) findViewById(R.id.chech_j_community_log);
            if (log != null)
                log.setChecked(isJCommunityServerLog);
        }

        String mock_location_provider_el = __("To activate Mock Location Provider go to Settings, activate Developer mode, go to Developer settings and set on Mock Location check");
        TextView textMockLocationMessage = (TextView) findViewById(R.id.text_mock_location_provider);
        textMockLocationMessage.setText(mock_location_provider_el);

        CheckBox chMockLocation = (CheckBox) findViewById(R.id.chech_mock_location_provider_on);
        ReceiverModel receiver = ReceiverModel.getInstance();
        // The mock provider counts as on exactly when the receiver holds a LocationManager, the
        // same value the checkbox handler sets and clears.
        chMockLocation.setChecked(receiver.getLocationManager() != null);

        CheckBox chMockLocationReceiver = (CheckBox) findViewById(R.id.chech_mock_location_provider_receiver);
        chMockLocationReceiver.setChecked(receiver.getPosChangeMode().equals("fixpos"));

        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        int current = tabHost.getCurrentTab();
        // Prompts for permissions only when the current tab equals MOCK_LOCATION_INDEX, and at
        // most once per activity instance.
        if (current == MOCK_LOCATION_INDEX && !_isPermissionAsked)
            checkMockLocationPermissions();

        hideSoftKeyboard();

    }

    /**
     * Opens this app's modify-system-settings screen; it does nothing below API 23.
     */
    public final void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Returns whether this app may write system settings, opening the grant screen when it may
     * not. Below API 23 it returns false, since retVal is only set inside the version check.
     */
    public final boolean checkSystemWritePermission() {
        boolean retVal = false;
        if (Build.VERSION.SDK_INT >= 23)
        {
            retVal = Settings.System.canWrite(this);
            if(!retVal) {
                openAndroidPermissionsMenu();
            }
        }
        return retVal;
    }

    /**
     * Returns true only when it launched the request to exempt this package from battery
     * optimisation, and false when already exempt or below API 23. FLAG_ACTIVITY_NEW_TASK lets the
     * start work even when the Context is not an activity.
     */
    public boolean enableRunInBackground(Context context) {
        Intent intent;
        PowerManager pm;
        String packageName;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            packageName = context.getPackageName();
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(!pm.isIgnoringBatteryOptimizations(packageName)){
                // App is not on whitelist, ask user
                intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

}
