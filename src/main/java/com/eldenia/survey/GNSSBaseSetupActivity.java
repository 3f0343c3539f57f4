/*
 * Configures a connected GNSS receiver as an RTK base station from a setup screen and stops it
 * again. The base position comes from a point picker, a typed-in point or the first epoch the
 * receiver reports. setCoordinateForPosition keeps that position as a working-system copy and a
 * WGS84 copy, which toNAD83 may convert further, and shows both on the position button. Apply runs
 * setRTKBaseSettingsInThread on a worker thread: it builds RTKBaseParameters from antenna and
 * correction-source settings, reprograms receiver ports, radios or internet links, starts optional
 * file logging and stores the base in the job, with progress text sent back through the _h3
 * handler. Stop follows the same worker-plus-handler pattern through _h4, and the static
 * _baseParameters and _serversettings carry the last setup between methods.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPRSSettings;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.LANSettings;
import com.eldenia.communication.NtripServerParameters;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.peltetro.PelteTroDevice;
import com.eldenia.peltetro.PelteTroRegistrator;
import com.eldenia.peltetro.RCVBaseSettingsPELTETRO;
import com.eldenia.receiverfilemanager.FileManagerRTKBaseActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.WLANSettings;
import com.eldenia.survey.preferences.InternetBasePreferenceFragment;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.utils.JavadActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for setting up and stopping an RTK base. Most receiver work happens on plain background
 * threads that report progress to the UI thread through Handler messages whose what is 1 and whose
 * obj is a String.
 */
public class GNSSBaseSetupActivity extends RTKSetupActivity {

    /**
     * Static, so it is shared by every instance of this activity; it holds the parameters built by
     * the last run of setRTKBaseSettingsInThread and is read later in that same run.
     */
    public static RTKBaseParameters _baseParameters = null;
    /**
     * Correction source chosen when the base setup starts; static and overwritten by each setup
     * run.
     */
    public static ServerSettings _serversettings = null;

    /**
     * Set to true, together with the two flags below, just before the point picker is launched
     * with request code 251.
     */
    public static boolean _noUpdateFileList = false;
    public static boolean _noUpdateBasePosition = false;
    public static boolean _noUpdateAntenna = false;

    /**
     * Base parameters taken from ReceiverModel in onCreate; used to show the first position and
     * passed to the PelteTro configuration read in startRCVBase.
     */
    public RTKBaseParameters _base;
    /**
     * Position in the working coordinate system produced by toCWS; null until
     * setCoordinateForPosition is first given a non-null coordinate.
     */
    public Coordinate _current_coordinate = null;
    /**
     * WGS84 copy of the same position, passed through toNAD83 afterwards;
     * setRTKBaseSettingsInThread reads latitude, longitude and height for the base from this
     * field.
     */
    public Coordinate _current_coordinate_wgs84 = null;

    /**
     * Handler created on the thread that starts the read; the timer thread posts through it so
     * coordinate updates and button text changes run on that thread.
     */
    public Handler _timerHandler;
    /**
     * Polls the receiver for epochs once a second while a position is being read; null when no
     * read is running.
     */
    public Timer _timer;

    public Preference _useVerticalOffsetPreference = null;
    public Preference _verticalOffsetPreference = null;

    public DeviceTab _deviceTab;

    /**
     * Zeroed, together with the three fields below, each time a receiver read starts.
     */
    public int _epoch_count;	//read epoch count
    public double _latitude;	//temp latitude
    public double _longitude;	//temp longitude
    public double _altitude;

    /**
     * One-based index of the selected top tab: 1 device, 2 RTK, 3 logging, matching the layouts
     * switched in updateControlsByTabLayout.
     */
    public int _selectedTabIndex = 1;
    /**
     * Created lazily by showUpdateProgress and set back to null by closeProgressDialog, so a null
     * value means no dialog is on screen.
     */
    public ProgressDialog _progressDialog;
    /**
     * Receives progress text from the start worker thread; created on the UI thread in
     * setRTKBaseSettings before the worker starts, so the worker always finds a target.
     */
    public Handler _h3;
    /**
     * Same role as _h3 for the stop worker started by stopRTKBaseStation.
     */
    public Handler _h4;
    /**
     * Set by the progress dialog's cancel button on the UI thread and polled by checkTimeAndCancel
     * on the worker thread; a new dialog resets it to false.
     */
    public boolean _isCanceled;
    /**
     * Result of the last worker run; an empty string means success and anything else is shown in
     * an error dialog.
     */
    public String _errorString = "";
    /**
     * Start time in milliseconds of the current setup run, set at the top of
     * setRTKBaseSettingsInThread and compared in checkTimeAndCancel.
     */
    public long _time00;
    /**
     * Upper limit for one setup run: 10 * 60 * 1000 = 600000 ms.
     */
    public final long MAX_SETUP_TIME = 10 * 60 * 1000L;//10 minutes

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the shared RTK setup screen from the base layout; the superclass takes the layout
        // id as a second argument.
        super.onCreate(savedInstanceState, R.layout.activity_gnss_base_setup);

        // Marks the inherited state as base mode before the device tab is created, then the tab is
        // told the same thing.
        _isRover = false;
        _deviceTab = new DeviceTab(this);
        _deviceTab.setIsBase(true);
        _deviceTab.onCreate();

        // The position button opens a popup with three ways to set the base position, and its text
        // later shows the chosen coordinate.
        Button button_position = findViewById(R.id.buttonPosition);
        if (button_position != null) {
            button_position.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(GNSSBaseSetupActivity.this, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.base_position, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            Intent intent;
                            String s;

                            // Settings are saved before leaving the screen, and the three static
                            // no-update flags are raised; the picker result comes back under
                            // request code 251 in RTKBASE selection mode.
                            if (item.getItemId() == R.id.action_select_from_point) {
                                s = saveRTKBaseSettings(true, true);
                                if (s.length() > 0) showToastLong(s);
                                _noUpdateAntenna = true;
                                _noUpdateFileList = true;
                                _noUpdateBasePosition = true;
                                intent = new Intent(GNSSBaseSetupActivity.this, SelectPoint2Activity.class);
                                intent.putExtra("Title", __("Select RTK Base"));
                                intent.putExtra("SelectMode", "RTKBASE");
                                startActivityForResult(intent, 251);
                            } else if (item.getItemId() == R.id.action_survey_from_receiver) {
                                showToastShort(__("Reading Position From Receiver"));
                                startReadReceiverTimer();
                                return false;
                            } else if (item.getItemId() == R.id.action_type_in) {
                                s = saveRTKBaseSettings(true, true);
                                if (s.length() > 0) showToastLong(s);
                                _noUpdateAntenna = true;
                                _noUpdateFileList = true;
                                _noUpdateBasePosition = true;
                                intent = new Intent(GNSSBaseSetupActivity.this, SelectPoint2Activity.class);
                                intent.putExtra("Title", __("Select RTK Base"));
                                intent.putExtra("SelectMode", "RTKBASE");
                                intent.putExtra("TypeIn", true);
                                startActivityForResult(intent, 251);
                            } else {
                                return false;
                            }

                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }

        // The reference frame spinner starts on its first entry.
        Spinner _referenceFrameSpinner = (Spinner) findViewById(R.id.spinnerReferenceFrame);

        // The last base parameters known to the receiver model supply the position shown when the
        // screen opens.
        _base = ReceiverModel.getInstance().getRTKBaseParameters();

        _referenceFrameSpinner.setSelection(0);
        // The stored ARP latitude, longitude and altitude are wrapped as a WGS84 coordinate,
        // converted and written to the position button.
        setCoordinateForPosition(Coordinate.WGS84Coordinate(_base.latitude_arp, _base.longitude_arp, _base.altitude_arp));

        TabLayout top_tab_layout = (TabLayout) findViewById(R.id.topTabLayout);
        if (top_tab_layout != null) {
            top_tab_layout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab positions 0, 1 and 2 become indices 1, 2 and 3.
                    _selectedTabIndex = tab.getPosition() + 1;
                    // The RTK and logging tabs need a receiver that is connected or working;
                    // without one, the first tab is selected instead and this call returns before
                    // any layout changes.
                    if (_selectedTabIndex == 2 || _selectedTabIndex == 3) {
                        ReceiverModel receiverModel = ReceiverModel.getInstance();
                        if (!receiverModel.isConnectedOrWorking()) {
                            TabLayout tabLayout = (TabLayout) findViewById(R.id.topTabLayout);
                            TabLayout.Tab tabAt = tabLayout.getTabAt(0);
                            if (tabAt != null)
                                tabAt.select();
                            return;
                        } else {
                            // With a receiver present, the inherited RTK refresh runs before the
                            // RTK or logging layout becomes visible.
                            onResumeRTK();
                        }
                    }
                    updateControlsByTabLayout();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        // Apply starts the base. When rover reconfiguration is checked but no correction source is
        // selected, the user must confirm first.
        Button button = (Button) findViewById(R.id.buttonApplyBase);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveySettings settings = SurveySettings.getInstance();
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkReConfigure);
                // The checkbox state is stored in SurveySettings before the check below reads it.
                settings._isReconfigureRTKRover = checkBox.isChecked();
                CorrectionSources correctionSource = CorrectionSources.getInstance(false, RTKSetupActivity._isJPPP);
                ServerSettings serverSettings = correctionSource.getSelectedCorrectionSource();

                // Yes in the warning dialog calls saveRTKSettings; without the warning,
                // setRTKBaseSettings starts the threaded base setup.
                if (settings._isReconfigureRTKRover && serverSettings == null) {
                    new AlertDialog.Builder(GNSSBaseSetupActivity.this)
                            .setTitle(__("Warning"))
                            .setMessage(__("You didn't select a correction source.") + "\n" + __("Do you want to continue anyway?"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    saveRTKSettings();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else
                    setRTKBaseSettings();

            }
        });


        // Cancel stops a running base station on a worker thread and then reports the result.
        Button buttonCancel = (Button) findViewById(R.id.buttonCancelBase);
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopRTKBaseStation();
                }
            });
        }

        // Shows only the device layout, since _selectedTabIndex starts at 1.
        updateControlsByTabLayout();
    }

    /**
     * Turns one coordinate into the two stored forms and refreshes the button text; a null
     * coordinate leaves the fields and the button unchanged.
     */
    public void setCoordinateForPosition(Coordinate c) {
        if (c == null) return;

        Coordinate current_coordinate;
        Coordinate current_coordinate_wgs84;

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        // Two clones keep the caller's coordinate unchanged. One copy goes to WGS84 and then
        // through toNAD83, the other to the working system.
        current_coordinate_wgs84 = c.clone();
        current_coordinate = c.clone();
        cf.toWGS84(current_coordinate_wgs84);
        toNAD83(current_coordinate_wgs84);
        cf.toCWS(current_coordinate);
        // Both fields are assigned only after both conversions finish, so setCoordinatesToControl
        // sees a matching pair.
        _current_coordinate = current_coordinate;
        _current_coordinate_wgs84 = current_coordinate_wgs84;

        setCoordinatesToControl();
    }

    /********************************************************************************
     ** Read Receiver
     ********************************************************************************/

    public void startReadReceiverTimer() {
        // Turns on epoch collection and WGS84 status-bar messages so the timer below has epochs to
        // read.
        ReceiverModel rm = ReceiverModel.getInstance();
        rm.setCollectEpochs(true);
        rm.enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false);
        _epoch_count = 0;
        _latitude = 0;
        _longitude = 0;
        _altitude = 0;
        _timer = new Timer();
        _timerHandler = new Handler();
        // Fires after 0 ms and then every 1000 ms on the Timer thread. Each tick posts to
        // _timerHandler so the coordinate work runs on that handler's thread.
        _timer.schedule(new TimerTask() {
            public void run() {
                _timerHandler.post(new Runnable() {
                    public void run() {
                        ReceiverModel rm = ReceiverModel.getInstance();
                        ArrayList<GPSEpoch> epochs = rm.getEpochs();
                        // Ticks with no epochs do nothing and the timer keeps polling. In the
                        // first non-empty batch each epoch's coordinate is applied in order, so
                        // the last one stays on the button; a null epoch gives a null coordinate,
                        // which setCoordinateForPosition ignores.
                        if (epochs != null && epochs.size() > 0) {
                            for (GPSEpoch e : epochs) {
                                Coordinate c = e != null ? e.getCoordinate() : null;
                                setCoordinateForPosition(c);
                                // Called once per epoch in the batch. After the first call _timer
                                // is null, so later calls repeat only the receiver calls.
                                stopReadReceiverTimer();
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Undoes startReadReceiverTimer: status-bar messages and epoch collection are turned off, then
     * the timer is cancelled and both references are cleared.
     */
    public void stopReadReceiverTimer() {
        ReceiverModel rm = ReceiverModel.getInstance();
        rm.disableMessagesForStatusBar();
        rm.setCollectEpochs(false);
        ArrayList<GPSEpoch> ep = rm.getEpochs();
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        _timerHandler = null;
    }

    /**
     * Treats a coordinate as empty when both horizontal values are within 0.00001 of zero and the
     * height is within 0.001; for example (0.000004, 0, 0.0005) counts as empty, but (0, 0, 0.002)
     * does not.
     */
    public boolean isNullCoordinate(Coordinate c) {
        return Math.abs(c.n()) < 0.00001 && Math.abs(c.e()) < 0.00001 && Math.abs(c.h()) < 0.001;
    }

    /**
     * Pads s with trailing spaces until its rendered width under a default Paint is at least that
     * of len_t spaces, so the columns in the button text line up. Padding stops once s reaches 100
     * characters.
     */
    public String strLen(String s, int len_t) {
        String temp = "";
        while (temp.length() < len_t) temp += " ";

        Paint p = new Paint();
        Rect t = new Rect();
        p.getTextBounds(temp, 0, temp.length(), t);

        Rect r = new Rect();

        // The check comes before appending, so a string already wide enough is returned unchanged.
        do {
            p.getTextBounds(s, 0, s.length(), r);
            if (r.width() >= t.width())
                break;
            s += " ";
        } while (s.length() < 100);
        return s;
    }

    /**
     * Builds the three-line button label. Each line holds a padded axis name, the working-system
     * value padded to 20 space widths, and, when the working system is not WGS84, the matching
     * value from the WGS84 copy after toNAD83.
     */
    public void setCoordinatesToControl() {

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        String[] names = cf.getCWSShortCoordinateNames();

        // Nothing is drawn until both the axis names and a position exist.
        if (names == null || _current_coordinate == null) return;

        // Working copies are converted here so the stored field keeps its own coordinate system.
        Coordinate coordinate = _current_coordinate.clone();
        cf.toCWS(coordinate);
        Coordinate coordinate_wgs84 = _current_coordinate.clone();
        cf.toWGS84(coordinate_wgs84);

        String[] coord_cws = cf.coordinateToStrings(coordinate);
        // Stays as three empty strings when the working system is WGS84, so only one column shows.
        String[] coord_nad = {"", "", ""};

        if (!coordinate.csid.equals(CSGUID.WGS84GUID())) {
            toNAD83(coordinate_wgs84);
            coord_nad = cf.coordinateToStrings(coordinate_wgs84);
            // An empty position in a non-WGS84 system shows as three dashes instead of zeros,
            // while the second column still shows its values.
            if (isNullCoordinate(coordinate)) {
                coord_cws = new String[]{"---", "---", "---"};
            }
        }
        StringBuilder sb = new StringBuilder();
        String str1 = names[0].trim();
        String str2 = names[1].trim();
        String str3 = names[2].trim();

        // Each line has the form "name: value other"; the last line has no trailing newline, so
        // the button holds exactly three lines.
        sb.append(String.format("%s: %s %s\n", strLen(str1, 8), strLen(coord_cws[0], 20), coord_nad[0]));
        sb.append(String.format("%s: %s %s\n", strLen(str2, 8), strLen(coord_cws[1], 20), coord_nad[1]));
        sb.append(String.format("%s: %s %s", strLen(str3, 8), strLen(coord_cws[2], 20), coord_nad[2]));

        Button button_position = findViewById(R.id.buttonPosition);
        button_position.setText(sb.toString());
    }

    /**
     * Converts the coordinate in place, and only when its system id matches WGS84; any other
     * system is left as it is.
     */
    public void toNAD83(Coordinate current_coordinate_wgs84) {
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        if (current_coordinate_wgs84.csid.equals(CSFavorite.WGS84GUID())) {
            // One-element arrays act as output parameters for WGS2NAD, which takes latitude and
            // longitude in radians.
            double[] nad_lat = new double[1];
            double[] nad_lon = new double[1];
            double[] nad_alt = new double[1];

            cf.WGS2NAD(DEG2RAD.Deg2Rad(current_coordinate_wgs84.lat()), DEG2RAD.Deg2Rad(current_coordinate_wgs84.lon()),
                    current_coordinate_wgs84.alt(), nad_lat, nad_lon, nad_alt);
            // Results come back in radians and are turned into degrees before being written into
            // the same coordinate, so its system id stays as it was.
            current_coordinate_wgs84.setLat(DEG2RAD.Rad2Deg(nad_lat[0]));
            current_coordinate_wgs84.setLon(DEG2RAD.Rad2Deg(nad_lon[0]));
            current_coordinate_wgs84.setAlt(nad_alt[0]);
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden main container means a settings fragment fills the screen. Back then does not
        // leave the activity; for an InternetBasePreferenceFragment it hands control to
        // checkInputSettings, and for any other fragment it does nothing.
        final View layoutRTKSetupMaster = findViewById(R.id.mainContainer);
        if (layoutRTKSetupMaster != null && layoutRTKSetupMaster.getVisibility() == View.GONE) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
            if (fragment instanceof InternetBasePreferenceFragment) {
                ((InternetBasePreferenceFragment) fragment).checkInputSettings();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a progress dialog, runs stopRTKBaseStationInThread on a new thread and posts the
     * outcome back through _h4. An error string opens an error dialog; an empty one leads to
     * askHybridRTKOrVBRTK.
     */
    public void stopRTKBaseStation() {
        showUpdateProgress(__("Stopping RTK base station") + "...");
        // Created on the calling UI thread before the worker starts, so the post below runs on
        // that thread.
        _h4 = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String message = (String) msg.obj;
                    showUpdateProgress(message);
                }
            }
        };
        new Thread(new Runnable() {

            public void run() {
                _errorString = stopRTKBaseStationInThread();
                _h4.post(new Runnable() {

                    public void run() {
                        closeProgressDialog();
                        if (_errorString != null && _errorString.length() != 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(__("Error"))
                                    .setMessage(_errorString)
                                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        } else {
                            askHybridRTKOrVBRTK();
                        }
                    }
                });
            }

        }).start();
    }

    /**
     * Sets the survey type to OFF first, writes the survey notes, then stops receiver logging and
     * RTK.
     */
    public String stopRTKBaseStationInThread() {
        SurveySettings settings = SurveySettings.getInstance();
        settings._surveyType = SurveySettings.SurveyType.OFF;

        SurveyModel surveyModel = SurveyModel.getInstance();
        surveyModel.writeSurveyInfoNotes();

        ReceiverModel rm = ReceiverModel.getInstance();
        rm.stopReceiverFile();
        rm.stopRTK();

        // Each client or server is stopped only when its status is not already disconnected.
        if (surveyModel.getRCVServerStatus() != RCVServer.ERCVServerStatus.ERS_DISCONNECTED)
            surveyModel.stopRCVServer();
        if (surveyModel.getNetHubStatus() != NetHubClient.ENtripStatus.ENS_DISCONNECTED)
            surveyModel.stopNetHub();
        if (surveyModel.getNtripServerStatus() != NtripServer.ENtripStatus.ENS_DISCONNECTED)
            surveyModel.stopNtripServer();

        StatusBarUpdater statusBarUpdater = StatusBarUpdater.getInstance();
        statusBarUpdater.setNetHubMode(false);

        // The empty string is read by stopRTKBaseStation as success.
        return "";
    }

    /**
     * The first call creates a spinner dialog that touch and back cannot dismiss, with a cancel
     * button; later calls only change its message. When the activity is missing or finishing no
     * dialog is made and _progressDialog stays null, so the next call tries again.
     */
    public final void showUpdateProgress(String title) {
        if (_progressDialog == null) {
            _isCanceled = false;
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only raises the flag; the worker stops at its next checkTimeAndCancel
                    // call, which may follow a sleep of up to 1.5 s or a slow receiver command.
                    _isCanceled = true;
                    closeProgressDialog();
                }
            });
            _progressDialog.setMessage(title);
            _progressDialog.show();
        } else {
            _progressDialog.setMessage(title);
        }
    }


    public final void closeProgressDialog() {
        // While the activity is finishing the reference is dropped without dismiss.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            _progressDialog = null;
            return;
        }
        // A dialog that exists but is not showing keeps its reference, and later
        // showUpdateProgress calls reuse it.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device tab refreshes on every resume.
        if (_deviceTab != null) {
            _deviceTab.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the device tab, which is where permissions are requested on
        // this screen.
        if (_deviceTab != null) {
            _deviceTab.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Worker-thread body of the base setup. Returns an empty string on success or a message from
     * the first failure, cancellation or timeout. It builds RTKBaseParameters, reprograms receiver
     * ports and the chosen radio or internet link, sends the parameters, starts optional logging,
     * checks UHF output and finally stores the base in the job.
     */
    public String setRTKBaseSettingsInThread(boolean doSelectServer) {
        // Starts the 600000 ms budget that checkTimeAndCancel measures, including the time spent
        // inside startRCVBase.
        _time00 = System.currentTimeMillis();

        String s;

        CorrectionSources corrections = CorrectionSources.getInstance(false);

        // Stored in the static field so startRCVBase and the checks after the switch read the same
        // selection.
        _serversettings = corrections.getSelectedCorrectionSource();

        RTKBaseParameters base = new RTKBaseParameters();

        // A fixed base id. The parse check rejects any id that is not an integer, and the job
        // record parses it again later.
        base.baseID = "1";
        base.baseName = "1";

        try {
            Integer.parseInt(base.baseID);
        } catch (final NumberFormatException nfe) {
            return getString(R.string.wrong_base_id);
        }

        SurveySettings surveySettings = SurveySettings.getInstance();
        AntennaDB adb = AntennaDB.getInstance();

        // Every SurveySettings antenna call passes true, the same flag used for all antenna values
        // in this method.
        base.antennaID = surveySettings.getAntennaID(true);
        AntennaParameters ap = adb.getParametersForAntenna(surveySettings.getAntennaID(true));
        String antennaHeightStr = "0.0";
        double antennaHeight = surveySettings.getAntennaHeight(true);
        double antennaVerticalHeightOffset = surveySettings.getAntenaVerticalHeightOffset(true);
        // The vertical offset is kept as a truncated integer in thousandths: 0.0345 gives 34. A
        // slant setup replaces the value with 1.
        int antenna_setup = (int) (antennaVerticalHeightOffset * 1000);
        boolean isSlant = surveySettings.getAntennaHeightType(true) == SurveySettings.AntennaHeightType.SLANT;
        if (isSlant)
            antenna_setup = 1;

        double antennaHeightAPC = surveySettings.getFullAntennaHeightFromAPC(true);

        // With known antenna parameters, a slant height must pass isOKSlant and is converted to a
        // vertical height; a vertical height gets the offset added, so 1.800 with 0.034 becomes
        // 1.834. Without parameters the height is used as read.
        if (ap != null) {
            if (surveySettings.getAntennaHeightType(true) == SurveySettings.AntennaHeightType.SLANT) {
                if (ap.isOKSlant(antennaHeight)) {
                    antennaHeight = ap.computeVerticalFromSlant(antennaHeight);
                } else {
                    return getResources().getString(R.string.wrong_slant_height);
                }
            } else {
                antennaHeight += antennaVerticalHeightOffset;
            }
        }

        base.antennaHeightARP = antennaHeight;
        base.antennaHeightAPC = antennaHeightAPC;

        base.antennaSetup = isSlant ? 1 : antenna_setup;

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        Coordinate c2;
        boolean isGeographical = cf.isGeographicalCS();

        // Without a chosen position an empty Coordinate is validated instead; each NaN component
        // gives a message worded for geographic or projected axes.
        if (_current_coordinate_wgs84 != null) {
            c2 = _current_coordinate_wgs84.clone();
        } else {
            c2 = new Coordinate();
        }

        if (Double.isNaN(c2.n())) {
            if (isGeographical)
                return __("Wrong latitude!");
            else
                return __("Wrong northing!");
        }

        if (Double.isNaN(c2.e())) {
            if (isGeographical)
                return __("Wrong longitude!");
            else
                return __("Wrong easting!");
        }

        if (Double.isNaN(c2.h())) {
            return __("Wrong height!");
        }

        // Both altitudes are the point height plus the antenna height: a height of 100.000 with an
        // ARP height of 1.834 gives an altitude_arp of 101.834. Latitude and longitude match for
        // ARP and APC.
        base.latitude_arp = _current_coordinate_wgs84.lat();
        base.longitude_arp = _current_coordinate_wgs84.lon();
        base.altitude_arp = _current_coordinate_wgs84.h() + base.antennaHeightARP;

        base.latitude_apc = _current_coordinate_wgs84.lat();
        base.longitude_apc = _current_coordinate_wgs84.lon();
        base.altitude_apc = _current_coordinate_wgs84.h() + base.antennaHeightAPC;

        // Turns the protocol into the receiver's correction-source keyword. RCV, static IP and
        // NetHub bases keep "rcv", and protocols not listed give an empty string.
        String nSourceCorrection = "rcv";
        String nPort = "";
        String nFormat = "";
        switch (_serversettings._protocol) {
            case PROTOCOL_FH:
                nSourceCorrection = "fh";
                break;
            case PROTOCOL_UHF:
                nSourceCorrection = "uhf";
                break;
            case PROTOCOL_CSD:
                nSourceCorrection = "slave";
                break;
            case PROTOCOL_NTRIP:
                nSourceCorrection = "ntrip";
                break;
            case PROTOCOL_RCV:
            case PROTOCOL_STATIC_IP_BASE:
            case PROTOCOL_NETHUB_BASE:
                break;
            case PROTOCOL_GENERIC_RADIO:
                nSourceCorrection = "cmd";
                break;
            case PROTOCOL_NTRIPSERVER_BASE:
                nSourceCorrection = "ntrips";
                break;
            default:
                nSourceCorrection = "";
                break;
        }

        boolean isSigma = ReceiverModel.getInstance().isSigma();
        boolean isMaxor = ReceiverModel.getInstance().isMaxor();
        boolean isOmega = ReceiverModel.getInstance().isOmega();
        boolean isTriumph3 = ReceiverModel.getInstance().isTriumph3();


        // Bluetooth 0, serial 1, internal 2; any other connection gives -1, which matches no case
        // below and leaves the port empty.
        int nRadioConnectedTo = -1;
        if (_serversettings._base_radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
            nRadioConnectedTo = 0;
        } else if (_serversettings._base_radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
            nRadioConnectedTo = 1;
        } else if (_serversettings._base_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
            nRadioConnectedTo = 2;
        }

        if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_FH
                || _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_UHF
                || _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_CSD
                || _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
            // Serial uses port a on Maxor receivers and port b otherwise. The internal radio
            // starts at dev/ser/c and is replaced by the receiver's GSM port for CSD or its UHF
            // port for UHF and FH, so a generic radio keeps dev/ser/c.
            switch (nRadioConnectedTo) {
                case 0: //Bluetooth
                    nPort = "dev/blt/b";
                    break;
                case 1://serial cable
                    if (isMaxor) {
                        nPort = "dev/ser/a";
                    } else {
                        nPort = "dev/ser/b";
                    }
                    break;
                case 2://internal
                    ReceiverModel rec = ReceiverModel.getInstance();
                    nPort = "dev/ser/c";
                    if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_CSD) {
                        nPort = rec.GSM();
                    }
                    if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_UHF) {
                        nPort = rec.UHF();
                    }
                    if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_FH) {
                        nPort = rec.UHF();
                    }
                    break;
            }
            // For radio protocols the message set is the configured correction type; an empty or
            // null value stops the setup.
            nFormat = _serversettings._correction_type;
            if (nFormat == null || nFormat.length() == 0)
                return __("Wrong corrections!");
        } else if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE
                || _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE
                || _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
            // Internet bases take their message set from enabled outputs in a fixed order where
            // later ones win: the last non-empty TCP entry, then the last non-empty TCPO entry,
            // then "cmd" for NetHub, then the Ntrip server's corrections, which also set port
            // dev/tcpcl/a. For example TCP on with {"x", ""} and NetHub on gives "cmd".
            RCVBaseSettings rcvBaseSettings = _serversettings._rcvbase;
            if (rcvBaseSettings != null) {
                if (rcvBaseSettings._tcp_on) {
                    for (String t : rcvBaseSettings._tcp_corrections) {
                        if (t != null && t.length() > 0) {
                            nFormat = t;
                        }
                    }
                }
                if (rcvBaseSettings._tcpo_on) {
                    for (String t : rcvBaseSettings._tcpo_corrections) {
                        if (t != null && t.length() > 0) {
                            nFormat = t;
                        }
                    }
                }
                if (rcvBaseSettings._nethub_on) {
                    nFormat = "cmd";
                }
                if (rcvBaseSettings._ntripserver_on) {
                    nFormat = rcvBaseSettings._ntripserver._corrections;
                    nPort = "dev/tcpcl/a";
                }
            }
            // Fails when no enabled output supplies a message set, including the case where
            // _rcvbase is null.
            if (nFormat == null || nFormat.length() == 0) {
                return __("No corrections at any port!");
            }
        }

        // The current reference frame is copied into the server settings before they are saved and
        // used.
        _serversettings._refframe = cf.getReferenceFrame();

        base.correctionSource = nSourceCorrection;
        base.correctionPort = nPort;
        base.correctionMessages = nFormat;

        // Published to the static field before saving, because the rest of this method reads
        // _baseParameters instead of the local variable.
        _baseParameters = base;


        // Any non-empty string from saving ends the setup here.
        s = saveRTKBaseSettings(false, doSelectServer);
        if (s != null && s.length() > 0) return s;

        ReceiverModel rm = ReceiverModel.getInstance();
        // Receiver reconfiguration runs only for a known protocol; otherwise the method goes
        // straight to sending the base parameters.
        if (_serversettings != null && _serversettings._protocol != ServerSettings.EProtocol.PROTOCOL_UNKNWON) {

            SurveyModel sm = SurveyModel.getInstance();

            // Calls dm on each port that may carry corrections, leaving out the GSM and UHF ports
            // on Triumph2 and Triumph3NR receivers. All app-side clients and servers are then
            // stopped and the TCP client mode is set off, so no earlier link stays active.
            rm.dmWrappedCorrections();
            rm.dm("/dev/blt/b");
            rm.dm("/dev/ser/b");
            if (!rm.isTriumph2() && !rm.isTriumph3NR()) {
                rm.dm(rm.GSM());
                rm.dm(rm.UHF());
            }
            rm.dm("/dev/tcpcl/a");

            sm.stopNtrip();
            sm.stopNetHub();
            sm.stopRCVServer();
            sm.stopNtripServer();
            rm.setTCPClientMode("off");

            rm.exitAIM();

            // First cancellation or timeout check, after the initial reset commands.
            if ((s = checkTimeAndCancel()) != null) {
                return s;
            }

            int nBaseSource = 1;

            boolean is_t1 = rm.isTriumph1();
            boolean is_t1m = rm.isTriumph1M();
            boolean is_t2 = rm.isTriumph2();
            boolean is_t3 = rm.isTriumph3NR();
            boolean is_t1plus = rm.isTriumph1MPlus();

            // Modems a and b are turned off on every model; c and d only on the listed models.
            rm.setPortMode("modem/a", "off");
            rm.setPortMode("modem/b", "off");
            if (is_t1 || is_t1m || isSigma || (isMaxor) || isOmega || isTriumph3) {
                rm.setPortMode("modem/c", "off");
                rm.setPortMode("modem/d", "off");
            }

// turn off input for new correction port
            rm.setPortInputMode("dev/tcpcl/a", "cmd");
            rm.setPortInputMode("dev/blt/b", "cmd");
            rm.setPortInputMode("dev/ser/b", "cmd");
            // These models have the extra serial ports c and d, which are set to command input
            // like the others.
            if (is_t1 || is_t1m || isSigma || isMaxor) {
                rm.setPortInputMode("dev/ser/c", "cmd");
                rm.setPortInputMode("dev/ser/d", "cmd");
            }
            // Omega and Triumph3 receivers also have the dev/mdm/a port.
            if (isOmega || isTriumph3) {
                rm.setPortInputMode("dev/mdm/a", "cmd");
            }
            if ((s = checkTimeAndCancel()) != null) return s;//check for stop button

            // Maps the correction port to a modem letter. It starts as 'c' for dev/ser/c and 'b'
            // otherwise, then the exact matches below override it: ser/a gives 'a', ser/d gives
            // 'c', Bluetooth gives 'd' on Triumph1/1M or 'b' on Triumph2/3NR, ser/b gives 'b',
            // ser/c gives 'c', mdm/a gives 'a'. A port returned by GSM() or UHF() that matches
            // none of these keeps 'b'.
            if (_baseParameters != null) {
                nBaseSource = _baseParameters.correctionPort.equals("dev/ser/c") ? 'c' : 'b';
                if (_baseParameters.correctionPort.equals("dev/ser/a")) nBaseSource = 'a';
                if (_baseParameters.correctionPort.equals("dev/ser/d")) nBaseSource = 'c';
                if (_baseParameters.correctionPort.equals("dev/blt/b")) {
                    if (is_t1 || is_t1m) {
                        nBaseSource = 'd';
                    } else if (is_t2 || is_t3) {
                        nBaseSource = 'b';
                    }
                }
                if (_baseParameters.correctionPort.equals("dev/ser/b")) nBaseSource = 'b';
                if (_baseParameters.correctionPort.equals("dev/ser/c")) nBaseSource = 'c';
                if (_baseParameters.correctionPort.equals("dev/mdm/a")) nBaseSource = 'a';

                // The letter is stored as a char; every radio call below passes the same letter.
                _baseParameters.correctionModem = (char) nBaseSource;

                if (_serversettings != null) {
                    if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_FH) {
                        if (_serversettings._fh != null) {
                            // On Triumph1 and Triumph1M the internal serial port c is replaced by
                            // the receiver's UHF port before the FH modem is set up.
                            if (_baseParameters.correctionPort.equals("dev/ser/c") && (is_t1 || is_t1m)) {
                                _baseParameters.correctionPort = rm.UHF();
                            }

                            // The FH radio is prepared for base use and sent to the modem, then
                            // polled once a second up to 60 times: "err" returns the modem error
                            // code, "ready" continues, and 60 polls without ready fail.
                            _serversettings._fh.makeForBase();
                            if (!rm.setFHModemParameters(_serversettings._fh, (char) nBaseSource))
                                return __("Can't setup FH radio!");
                            if ((s = checkTimeAndCancel()) != null) {
                                return s;
                            }//check for stop button
                            boolean bReady = false;
                            for (int i = 0; i < 60; i++) {
                                String sMdmState = rm.getModemState((char) nBaseSource);
                                if (sMdmState.equals("err")) {
                                    String sErrorCode = rm.getModemError((char) nBaseSource);
                                    return String.format(__("FH radio error! (%s)"),sErrorCode);
                                }
                                if (sMdmState.equals("ready")) {
                                    bReady = true;
                                    break;
                                }
                                if ((s = checkTimeAndCancel()) != null) {
                                    return s;
                                }//check for stop button
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            if (!bReady)
                                return __("Can't start FH radio");

                        } else {
                            Log.e("SURVEYAPP", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._fh == null");
                        }
                    }

                    // Same pattern as FH with up to 120 one-second polls. Each new modem state is
                    // sent to _h3 so the dialog shows text like "UHF(state)", but only when the
                    // state changes.
                    if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_UHF) {
                        if (_serversettings._uhf != null) {
                            if (_baseParameters.correctionPort.equals("dev/ser/c") && (is_t1 || is_t1m)) {
                                _baseParameters.correctionPort = rm.UHF();
                            }
                            _serversettings._uhf.makeForBase();
                            // A setup result other than OK is shown with the enum value in the
                            // message.
                            ReceiverModel.ESetupUHFResult result = rm.setUHFModemParameters(_serversettings._uhf, (char) nBaseSource, true);
                            if (result != ReceiverModel.ESetupUHFResult.OK)
                                return String.format(__("Can't setup UHF radio! (Error=#%s)"), result.toString());
                            if ((s = checkTimeAndCancel()) != null) {
                                return s;
                            }//check for stop button
                            boolean bReady = false;
                            String s_last = "";
                            for (int i = 0; i < 120; i++) {
                                String sMdmState = rm.getModemState((char) nBaseSource);
                                if (sMdmState != null && !sMdmState.equals(s_last)) {
                                    String title = __("Starting RTK base station") + " UHF(" + sMdmState + ") ...";
                                    Message msg = Message.obtain(_h3, 1, title);
                                    msg.sendToTarget();
                                    s_last = sMdmState;
                                }
                                if (sMdmState.equals("err")) {
                                    String sErrorCode = rm.getModemError((char) nBaseSource);
                                    return String.format(__("UHF radio error! (%s)"),sErrorCode);
                                }
                                if (sMdmState.equals("ready")) {
                                    bReady = true;
                                    break;
                                }
                                if ((s = checkTimeAndCancel()) != null) {
                                    return s;
                                }//check for stop button
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            if (!bReady)
                                return __("Can't start UHF radio");
                        } else {
                            Log.e("SURVEYAPP", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._uhf == null");
                        }
                    }

                    // CSD polls the modem's current mode instead of its state, up to 120 times at
                    // 1 s; "slave" or "ready" both count as started.
                    if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_CSD) {
                        if (_serversettings._csd != null) {
                            _serversettings._csd.makeForBase();
                            ReceiverModel.CSDParamResult csdParamResult = rm.setCSDParameters(_serversettings._csd, (char) nBaseSource);
                            if (csdParamResult != ReceiverModel.CSDParamResult.OK)
                                return __("Can't setup Direct Call (CSD)!") + __("Error:")  + csdParamResult;
                            if ((s = checkTimeAndCancel()) != null) {
                                return s;
                            }//check for stop button
                            boolean bReady = false;
                            for (int i = 0; i < 120; i++) {
                                String sMdmMode = rm.getModemCurMode((char) nBaseSource);
                                if (sMdmMode.equals("err")) {
                                    String sErrorCode = rm.getModemError((char) nBaseSource);
                                    return String.format(__("GSM radio error! (%s)"),sErrorCode);
                                }
                                if (sMdmMode.equals("slave") || sMdmMode.equals("ready")) {
                                    bReady = true;
                                    break;
                                }
                                if ((s = checkTimeAndCancel()) != null) {
                                    return s;
                                }//check for stop button
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            if (!bReady)
                                return __("Can't start GSM radio to base mode");

                        } else {
                            Log.e("SURVEYAPP", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._csd == null");
                        }
                    }
                    // A generic radio is configured by port name and not polled; only the cancel
                    // and timeout check follows.
                    if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
                        if (_serversettings._generic_radio != null) {
                            if (!rm.setGenericModemParameters(_serversettings._generic_radio, _baseParameters.correctionPort))
                                return __("Can't setup Generic radio!");
                            if ((s = checkTimeAndCancel()) != null) {
                                return s;
                            }//check for stop button
                        } else {
                            Log.e("SURVEYAPP", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._generic_radio == null");
                        }
                    }
                    // Internet bases bring up the link and outputs in startRCVBase; a non-empty
                    // result from it ends the setup.
                    if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE
                            || _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE
                            || _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
                        if (_serversettings._rcvbase != null) {
                            s = startRCVBase();
                            if (s != null && s.length() > 0) return s;
                            if ((s = checkTimeAndCancel()) != null) {
                                return s;
                            }//check for stop button
                        } else {
                            Log.e("SURVEYAPP", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._rcv == null");
                        }
                    }
                } else {
                    Log.e("SURVEYAPP", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings == null");
                }
            }
        }
        // A non-zero result is a string resource id that is turned into the error message.
        if (_baseParameters != null) {
            int result = rm.setRTKBaseParameters(_baseParameters);
            if (result != 0) {
                return getString(result);
            }
        } else {
            Log.e("SURVEYAPP", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._baseParameters == null");
        }
        if ((s = checkTimeAndCancel()) != null) {
            return s;
        }//check for stop button
        // Set once the receiver has accepted the base parameters and the check above has passed,
        // before any file logging starts.
        surveySettings._surveyType = SurveySettings.SurveyType.BASE_RTK;

        boolean isLoggingToFileCheck = SurveySettings.getInstance()._isFileLogging;
        String _fileName = SurveySettings.getInstance()._fileName;
        // Logging starts only when it is enabled and a file name is set. Free memory under 1024,
        // in the unit getFreeMemory reports, stops the setup.
        if (_fileName != null && _fileName.length() > 0 && isLoggingToFileCheck) {
            long mem_free = rm.getFreeMemory();
            if (mem_free < 1024) {
                return __("Not enough memory in the receiver!");
            }
            if (!rm.startReceiverFile(SurveySettings.getInstance()._fileName, surveySettings._FileLoggingRate)) {
                return __("Can't start logging to receiver file!");
            }

            if (_baseParameters != null) {
                // The start events record the antenna height with three decimals, for example
                // 1.834 as "1.834". For a slant setup with known antenna parameters the height is
                // turned back to slant and gets an "s" suffix.
                DecimalFormat df = new DecimalFormat("0.000");
                antennaHeightStr = df.format(_baseParameters.antennaHeightARP);
                if (_baseParameters.antennaSetup == 1 && ap != null) {
                    antennaHeightStr = df.format(ap.computeSlantFromVertical(_baseParameters.antennaHeightARP)) + "s";
                }
                if (!rm.writeStartEvents(true, _baseParameters.antennaID, antennaHeightStr, SurveySettings.getInstance()._fileName, "BASESTATION", "")) {
                    return __("Can't write info into receiver file");
                }
            }
        }
        if ((s = checkTimeAndCancel()) != null) {
            return s;
        }//check for stop button

        SurveyModel sm = SurveyModel.getInstance();
        sm.writeSurveyInfoNotes();

        // Only for UHF on the internal radio with doSelectServer set: checks that the modem really
        // transmits. Triumph3 skips the check when the correction period is over 1.0.
        if (_serversettings != null && _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_UHF
                && doSelectServer && _serversettings._base_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
            boolean doCheckUHFCorrections = true;
            if (rm.isTriumph3() && (_serversettings._correction_period > 1.0)) doCheckUHFCorrections = false;
            if (doCheckUHFCorrections) {
                int nMsgDevider = 99;
                if (rm.isOmega() || rm.isTriumph3()) {
                    nMsgDevider = 97;
                }

                // wait until the internal UHF modem reports that it sends messages
                int nCurrentUHFCountRTCM = rm.getUHFInternalMessageCount((char) nMsgDevider);
                boolean bUHFReady = false;
                // A negative starting count skips polling and the setup fails. Otherwise it polls
                // up to 30 times at 300 ms, about 9 s, and succeeds as soon as the count rises.
                if (nCurrentUHFCountRTCM >= 0) {
                    for (int i = 0; i < 30; i++) {
                        int nNewUHFCountRTCM = rm.getUHFInternalMessageCount((char) nMsgDevider);
                        if (nNewUHFCountRTCM > nCurrentUHFCountRTCM) {
                            bUHFReady = true;
                            break;
                        }
                        if ((s = checkTimeAndCancel()) != null) {
                            return s;
                        }//check for stop button
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                if (!bUHFReady) {
                    return __("UHF did not initiate corrections.");
                }
            }
        }

        RTKBase rtkBase = new RTKBase();

        // The job record uses the base name when set, otherwise the id; an id that does not parse
        // becomes 0.
        rtkBase.name = (_baseParameters.baseName != null && _baseParameters.baseName.length() > 0) ? _baseParameters.baseName : _baseParameters.baseID;
        try {
            rtkBase.baseid = Integer.parseInt(_baseParameters.baseID);
        } catch (NumberFormatException ex) {
            rtkBase.baseid = 0;
        }
        rtkBase.hasPosition = true;
        rtkBase.latitude = _baseParameters.latitude_arp;
        rtkBase.longitude = _baseParameters.longitude_arp;
        // Removing the ARP height gives the mark height again: 101.834 - 1.834 = 100.000. The GUID
        // is built from this ground position.
        rtkBase.altitude = _baseParameters.altitude_arp - _baseParameters.antennaHeightARP;

        rtkBase.guid = new BaseGUID(rtkBase.latitude, rtkBase.longitude, rtkBase.altitude);

        rtkBase.antennaID = _baseParameters.antennaID;
        rtkBase.antennaHeight = _baseParameters.antennaHeightARP;
        rtkBase.antennaHeightType = 0;//default is vertical

        // For slant setups with known antenna parameters the record keeps the slant height, type 1
        // and a zero offset. Without parameters it keeps the vertical height with type 0.
        if (_baseParameters.antennaSetup == 1) {//slant setup
            if (ap != null) {
                rtkBase.antennaHeightType = 1;
                rtkBase.antennaHeight = ap.computeSlantFromVertical(rtkBase.antennaHeight);
                rtkBase.antennaVerticalHeightOffset = 0.0;
            }
        } else {
            // antennaSetup is stored in thousandths, so 34 becomes 0.034, and taking it off 1.834
            // leaves 1.800 as the stored antenna height.
            rtkBase.antennaVerticalHeightOffset = (double) (_baseParameters.antennaSetup) / 1000.0;
            rtkBase.antennaHeight -= rtkBase.antennaVerticalHeightOffset;
        }

        rtkBase.jpsfilename = surveySettings._fileName;

        JobDB jobDb = JobDB.getInstance();

        // A failed store is the last way this method can fail; an empty return means the base is
        // running and recorded.
        if (!jobDb.storeRTKBase(rtkBase)) {
            return __("Can't store RTK Base information into job!");
        }

        return "";
    }

    /**
     * Cancellation is checked first and returns null when setup may go on. With _time00 = T, a
     * check at T + 600001 ms returns the timeout message, and one at T + 600000 does not.
     */
    public String checkTimeAndCancel() {
        if (_isCanceled) return __("Cancelled by user");
        long dt = System.currentTimeMillis() - _time00;
        if (dt > MAX_SETUP_TIME) {
            return __("Time out");
        }
        return null;
    }

    /**
     * Shows the progress dialog, creates _h3 on the UI thread and runs
     * setRTKBaseSettingsInThread(true) on a new thread; the result is posted back to show an error
     * or a success dialog.
     */
    public void setRTKBaseSettings() {
        showUpdateProgress(__("Starting RTK base station") + "...");
        _h3 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Worker messages carry the new dialog text, and showUpdateProgress only changes
                // the message of the existing dialog.
                if (msg.what == 1) {
                    String title = (String) msg.obj;
                    showUpdateProgress(title);
                }
            }

        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                _errorString = setRTKBaseSettingsInThread(true);
                _h3.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is closed before either result dialog opens.
                        closeProgressDialog();
                        if (_errorString != null && _errorString.length() != 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(__("Error"))
                                    .setMessage(_errorString)
                                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(__("Finish"))
                                    .setMessage(__("RTK Base started Successfully"))
                                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .show();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Runs after the base stops. When logging was on with a file name, it offers to open the
     * receiver file manager for that file; otherwise it only reports that the base stopped.
     */
    public void askHybridRTKOrVBRTK() {

        SurveySettings surveySettings = SurveySettings.getInstance();
        final String fileName = surveySettings._fileName;
        boolean doDownloadFile = surveySettings._isFileLogging && fileName != null && fileName.length() > 0;
        AlertDialog.Builder builder;
        if (doDownloadFile) {
            builder = new AlertDialog
                    .Builder(getActivity())
                    .setTitle(__("Base Station Stopped"))
                    .setMessage(__("Do you want to switch to FileManager and download raw file?"))
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((GNSSBaseSetupActivity) getActivity()).switchToReceiverFileManager(fileName);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            builder = new AlertDialog
                    .Builder(getActivity())
                    .setTitle(__("Base Station Stopped"))
                    .setMessage(__("Base Station Stopped"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.setIcon(android.R.drawable.ic_dialog_info).create().show();
    }

    /**
     * Persists SurveySettings through this activity and returns an empty string, which every
     * caller reads as no error.
     */
    public String saveRTKBaseSettings(boolean showErrorMessage, boolean isRoverProtocolUsed) {
        SurveySettings settings = SurveySettings.getInstance();
        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        settings.saveSettings(this);
        return "";

    }

    public void switchToReceiverFileManager(String fileName) {
        // The status bar updater is detached and cleared before the file manager screen starts.
        if (_status_bar_updater != null) {
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater = null;
        }

        // Opens the file manager in base mode under request code 12; the file name extra is added
        // only when a non-empty name is given.
        Intent intent = new Intent(this, FileManagerRTKBaseActivity.class);
        intent.putExtra("IsBase", true);
        if (fileName != null && fileName.length() > 0)
            intent.putExtra("fileToDownload", fileName);

        startActivityForResult(intent, 12);
    }

    public void updateControlsByTabLayout() {
        // Exactly one of the three layouts is visible for indices 1 to 3; any other index hides
        // all three.
        findViewById(R.id.layoutDevice).setVisibility(_selectedTabIndex == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutRTK).setVisibility(_selectedTabIndex == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutLogging).setVisibility(_selectedTabIndex == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns this activity, so dialog and progress code written against getActivity() works here.
     */
    public JavadActivity getActivity() {
        return this;
    }

    /**
     * Brings up the base's internet link and programs the receiver's network outputs; it runs on
     * the setup worker thread. Returns an empty string on success, otherwise the last error, a
     * cancel or timeout message, or "Settings error" when there are no settings.
     */
    public String startRCVBase() {
        String result = "";
        ReceiverModel rm = ReceiverModel.getInstance();
        SurveyModel sm = SurveyModel.getInstance();

        if (_serversettings != null && _serversettings._rcvbase != null) {
            int nBaseSource = -1;

            // Controller 0, WiFi 1, 3G 2, LAN 3. Any other value runs neither branch below and
            // returns an empty string.
            if (_serversettings._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                nBaseSource = 0;
            } else if (_serversettings._base_internet_connected_to == ServerSettings.EInternetConnectedTo.WIFI) {
                nBaseSource = 1;
            } else if (_serversettings._base_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G) {
                nBaseSource = 2;
            } else if (_serversettings._base_internet_connected_to == ServerSettings.EInternetConnectedTo.LAN) {
                nBaseSource = 3;
            }

            // Controller links start the app-side servers for the enabled outputs. Each failure
            // overwrites result, so only the last failure is reported.
            if (nBaseSource == 0) {
                if ((_serversettings._rcvbase._tcp_on || _serversettings._rcvbase._tcpo_on)
                        && !sm.startRCVServer(_serversettings)) {
                    result = __("RCV Server error!");
                }
                if (_serversettings._rcvbase._ntripserver_on && !sm.startNtripServer(_serversettings)) {
                    result = __("Ntrip Server error!");
                }
                if (_serversettings._rcvbase._nethub_on && !sm.startNetHub(_serversettings)) {
                    result = __("NetHub/PELTETRO Server error!");
                }
            } else if (nBaseSource == 1 || nBaseSource == 2 || nBaseSource == 3) {
                // For 3G, modem c is first turned off and polled every 500 ms for up to 5000 ms
                // until it reports "off". Each poll sends the modem and PPP states to the dialog
                // as "text\n(mode / state)".
                if (nBaseSource == 2) {
                    String text = __("Turn off 3G/GPRS...");
                    String text1 = text;

                    rm.setModemMode('c', "off");

                    long start_time = System.currentTimeMillis();
                    while (System.currentTimeMillis() - start_time < 5000L) {
                        if ((result = checkTimeAndCancel()) != null) {//check for stop button
                            return result;
                        }
                        String state = rm.getPPPState();
                        String mode = rm.getModemState('c');

                        if (_h3 != null) {
                            String m = String.format("%s\n(%s / %s)", text, mode, state);
                            Message msg = Message.obtain(_h3, 1, m);
                            msg.sendToTarget();
                        }
                        if (mode.equals("off"))
                            break;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    text = __("Activating 3G/GPRS...");

                    if (_h3 != null) {
                        Message msg = Message.obtain(_h3, 1, text);
                        msg.sendToTarget();
                    }

                    // GPRS credentials are written to the receiver only when _set_gprs is on and
                    // GPRS settings exist; otherwise the receiver keeps its current ones.
                    if (_serversettings._rcvbase != null
                            && _serversettings._rcvbase._gprs != null
                            && _serversettings._rcvbase._set_gprs) {
                        GPRSSettings gprs = new GPRSSettings();
                        gprs.simCard = _serversettings._rcvbase._gprs.simCard;
                        gprs.APN = _serversettings._rcvbase._gprs.APN;
                        gprs.dialupNumber = _serversettings._rcvbase._gprs.dialupNumber;
                        gprs.userName = _serversettings._rcvbase._gprs.userName;
                        gprs.password = _serversettings._rcvbase._gprs.password;
                        rm.setGPRSSettings(gprs);
                    }

                    rm.setModemMode('c', "gprs");

                    if ((result = checkTimeAndCancel()) != null) {
                        return result;
                    }//check for stop button

                    boolean is_error = false;
                    start_time = System.currentTimeMillis();

                    String mode;

                    // Waits up to 300000 ms (5 minutes), polling every 1.5 s, still bounded by the
                    // overall 10-minute limit. "err" sets the error flag; a ready, connect or
                    // connect_9600 mode together with PPP state "connected" ends the wait.
                    while (System.currentTimeMillis() - start_time < 300000L) {
                        if ((result = checkTimeAndCancel()) != null) {//check for stop button
                            return result;
                        }
                        String state = rm.getPPPState();
                        mode = rm.getModemState('c');

                        if (_h3 != null) {
                            String m = String.format("%s\n(%s / %s)", text, mode, state);
                            Message msg = Message.obtain(_h3, 1, m);
                            msg.sendToTarget();
                        }
                        if (mode.equals("err")) {
                            is_error = true;
                            break;
                        }
                        boolean is_ready = mode.equals("ready")
                                || mode.equals("connect")
                                || mode.equals("connect_9600");
                        if (is_ready && state.equals("connected"))
                            break;
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    // The final status line tells the user whether activation hit an error.
                    if (_h3 != null) {
                        if (is_error) text1 = "Can't activate 3G/GPRS!\n";
                        else text1 = "Connected to Internet...";

                        Message msg = Message.obtain(_h3, 1, __(text1));
                        msg.sendToTarget();
                    }

                } else if (nBaseSource == 1) {
                    // WiFi is configured only while the receiver reports it off; if it is already
                    // on, only the status messages are sent.
                    if (_h3 != null) {
                        Message msg = Message.obtain(_h3, 1, __("Activating WiFi..."));
                        msg.sendToTarget();
                    }
                    String text1 = "";
                    boolean is_error = false;
                    if (rm.getWiFiMode().equals("off")) {
                        // WLAN settings are written when _wlan exists and the _set_gprs flag is
                        // on.
                        if (_serversettings._rcvbase != null
                                && _serversettings._rcvbase._wlan != null
                                && _serversettings._rcvbase._set_gprs) {
                            com.eldenia.communication.WLANSettings wlan = new com.eldenia.communication.WLANSettings();
                            // Maps the ntripclient DHCP value to the communication type of the
                            // same name; anything other than SERVER or CLIENT becomes OFF.
                            wlan.dhcp = _serversettings._rcvbase._wlan.dhcp == WLANSettings.DHCP.SERVER ? com.eldenia.communication.WLANSettings.DHCP.SERVER :
                                    _serversettings._rcvbase._wlan.dhcp == WLANSettings.DHCP.CLIENT ? com.eldenia.communication.WLANSettings.DHCP.CLIENT :
                                            com.eldenia.communication.WLANSettings.DHCP.OFF;
                            wlan.IP = _serversettings._rcvbase._wlan.IP;
                            wlan.Gateway = _serversettings._rcvbase._wlan.Gateway;
                            wlan.Mask = _serversettings._rcvbase._wlan.Mask;
                            wlan.WLANAPMode = _serversettings._rcvbase._wlan.WLANAPMode;
                            wlan.SSID = _serversettings._rcvbase._wlan.SSID;
                            wlan.Password = _serversettings._rcvbase._wlan.Password;
                            rm.setWLANSettings(wlan);
                        }

                        rm.setWiFiMode("on");

                        // On models other than Triumph3 and Omega the receiver connection is
                        // rebuilt after WiFi is turned on, but only when getActivity() is an
                        // RTKBaseSettingsActivity. It then waits up to 30000 ms, checking every 2
                        // s, for the receiver to work again, and stops waiting if interrupted.
                        if (!rm.isTriumph3() && !rm.isOmega() && !rm.isTriumph3() && !rm.isOmega()) {
                            String s_sitting = __("Reset receiver...");
                            Message msg = Message.obtain(_h3, 1, s_sitting);
                            msg.sendToTarget();
                            if (getActivity() != null && getActivity() instanceof RTKBaseSettingsActivity) {
                                RTKBaseSettingsActivity acti = (RTKBaseSettingsActivity) getActivity();
                                rm.reconnect(acti);
                                long st30sec_time = System.currentTimeMillis();
                                while (System.currentTimeMillis() - st30sec_time < 30000 && !rm.isWorking()) {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException ignored) {
                                        break;
                                    }
                                }

                                if (rm.isWorking()) {
                                    text1 = "Receiver reset ok";
                                } else {
                                    text1 = "Can't reconnect receiver";
                                }
                                Message msgReset = Message.obtain(_h3, 1, __(text1));
                                msgReset.sendToTarget();
                            }
                        }

                        // Polls the WLAN state every 1.5 s for up to 30000 ms: "on" or
                        // "associated" ends the wait, "err" marks an error.
                        long start = System.currentTimeMillis();

                        while (System.currentTimeMillis() - start < 30000L) {
                            if ((result = checkTimeAndCancel()) != null) {//check for stop button
                                return result;
                            }
                            String state = rm.getWLANState();
                            if (state.equals("err")) {
                                is_error = true;
                                break;
                            }
                            if (state.equals("on") || state.equals("associated"))
                                break;
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException ignored) {
                            }
                        }

                    }
                    if (_h3 != null) {
                        if (is_error) text1 = "Can't activate WiFi!\n";
                        else text1 = "Connected to WiFi...";

                        Message msg = Message.obtain(_h3, 1, __(text1));
                        msg.sendToTarget();
                    }
                } else if (nBaseSource == 3) {
                    // LAN needs WiFi off, so WiFi is turned off first when it is on; LAN settings
                    // are written only in that case and only when _set_gprs is on.
                    if (!rm.getWiFiMode().equals("off")) {
                        if (_h3 != null) {
                            Message msg = Message.obtain(_h3, 1, __("Turning off WLAN to activate LAN..."));
                            msg.sendToTarget();
                        }
                        rm.setWiFiMode("off");

                        if (_serversettings._rcvbase != null
                                && _serversettings._rcvbase._wlan != null
                                && _serversettings._rcvbase._set_gprs) {
                            LANSettings lan = new LANSettings();
                            lan.dhcp = _serversettings._rcvbase._lan.dhcp == com.eldenia.survey.ntripclient.LANSettings.DHCP.SERVER ? LANSettings.DHCP.SERVER :
                                    _serversettings._rcvbase._lan.dhcp == com.eldenia.survey.ntripclient.LANSettings.DHCP.CLIENT ? LANSettings.DHCP.CLIENT :
                                            LANSettings.DHCP.OFF;
                            lan.IP = _serversettings._rcvbase._wlan.IP;
                            lan.Gateway = _serversettings._rcvbase._wlan.Gateway;
                            lan.Mask = _serversettings._rcvbase._wlan.Mask;
                            rm.setLANSettings(lan);
                        }
                    }

                }

                // Checks for cancel or timeout once the link step is done and before the outputs
                // are programmed.
                if ((result = checkTimeAndCancel()) != null) {//check for stop button
                    return result;
                }//check for stop button

                // Copies the stored output settings into receiver parameters. The correction
                // arrays are cloned, so the period change below does not alter the saved settings.
                RCVBaseSettings rcv_base_settings = _serversettings._rcvbase;
                RCVBaseParameters rcv = new RCVBaseParameters();
                rcv.tcp_on = rcv_base_settings._tcp_on;
                rcv.tcp_networkPort = "" + rcv_base_settings._tcp_port;
                rcv.tcp_password = rcv_base_settings._tcp_password;
                rcv.tcp_corrections = rcv_base_settings._tcp_corrections.clone();

                rcv.tcpo_on = rcv_base_settings._tcpo_on;
                rcv.tcpo_networkPort = "" + rcv_base_settings._tcpo_port;
                rcv.tcpo_corrections = rcv_base_settings._tcpo_corrections.clone();
                // The correction period is applied only to the first TCPO entry, and only when it
                // differs from 1.0 by more than 0.0001 and is over 0.01: 0.5 is applied, while 1.0
                // and 0.0 leave the entry unchanged.
                if (rcv.tcpo_on && Math.abs(1.0 - _serversettings._correction_period) > 0.0001) {
                    if (_serversettings._correction_period > 0.01) {
                        rcv.tcpo_corrections[0] = ReceiverModel.applyPeriodToCorrectionMessages(rcv.tcpo_corrections[0], _serversettings._correction_period);
                    }
                }

                // each failed step replaces the previous error message
                result = "";
                // Receiver outputs are sent only when a TCP or TCPO output is enabled. The TCP
                // client port is set to command input in any case.
                if (rcv.tcp_on || rcv.tcpo_on) {
                    if (!rm.setRCVBaseParameters(rcv)) {
                        result = __("Can't enable output messages to a port!");
                    }
                }
                if (!rm.setPortInputMode("dev/tcpcl/a", "cmd")) {
                    result = __("Can't set tcp input mode!");
                }
                if (rcv_base_settings._nethub_on) {
                    if (_h3 != null) {
                        Message msg = Message.obtain(_h3, 1, __("Connecting to NetHub..."));
                        msg.sendToTarget();
                    }

                    // NetHub gets address, port and login with raw set to "off", and the
                    // receiver's TCP client is switched to rcv mode.
                    RCVParameters nethub = new RCVParameters();
                    nethub.ipAddress = rcv_base_settings._nethub._address;
                    nethub.networkPort = "" + rcv_base_settings._nethub._port;
                    nethub.login = rcv_base_settings._nethub._login;
                    nethub.password = rcv_base_settings._nethub._password;
                    nethub.raw = "off";

                    if (!rm.setRCVParameters(nethub)) {
                        result = __("Can't setup NetHub parameters!");
                    }
                    if (!rm.setTCPClientMode("rcv")) {
                        result = __("Can't setup NetHub rcv mode!");
                    }
                }
                if (rcv_base_settings._ntripserver_on) {

                    if (_h3 != null) {
                        Message msg = Message.obtain(_h3, 1, __("Connecting to Ntrip Caster..."));
                        msg.sendToTarget();
                    }

                    NtripServerParameters ntrip = new NtripServerParameters();
                    ntrip._address = rcv_base_settings._ntripserver._address;
                    if (ntrip.isIP()) {
                        ntrip._name = "";
                    } else {
                        ntrip._address = "0.0.0.0";
                        ntrip._name = rcv_base_settings._ntripserver._address;
                    }

                    ntrip._port = "" + rcv_base_settings._ntripserver._port;
                    ntrip._user = rcv_base_settings._ntripserver._user;
                    ntrip._password = rcv_base_settings._ntripserver._password;
                    ntrip._mount_point = rcv_base_settings._ntripserver._mount_point;
                    ntrip._host = rcv_base_settings._ntripserver._host;
                    ntrip._protocol_version = rcv_base_settings._ntripserver._protocol_version;

                    if (!rm.setNtripServerParameters(ntrip)) {
                        result = __("Can't setup Ntrip Server parameter!");
                    }
                    // Ntrip server mode is set after its parameters, so a NetHub rcv mode set just
                    // before is replaced when both are enabled.
                    if (!rm.setTCPClientMode("ntrips")) {
                        result = __("Can't set tcp/mode ntrips!");
                    }
                }
                // With neither NetHub nor Ntrip server enabled, the TCP client mode is turned off.
                if (!rcv_base_settings._ntripserver_on && !rcv_base_settings._nethub_on) {
                    if (!rm.setTCPClientMode("off")) {
                        result = __("Can't set tcp/mode off!");
                    }
                }

                // Message group and version both default to "rtcm3". A correction type with a
                // colon after its first character splits there, and braces are removed from the
                // version, so "A:{B}" gives group "A" and version "B".
                PelteTroRegistrator rPeltetro = new PelteTroRegistrator();
                String _readerName = rm.getReceiverId();
                String _msgGroupName = "rtcm3";
                String _msgVersion = "rtcm3";

                String str = _serversettings._correction_type;
                if (str != null) {
                    int iTrennzeichen = str.indexOf(":");
                    if (iTrennzeichen > 0) {
                        _msgGroupName = _serversettings._correction_type.substring(0, iTrennzeichen);
                        _msgVersion = _serversettings._correction_type.substring(iTrennzeichen + 1);
                        _msgVersion = _msgVersion.replace("{", "");
                        _msgVersion = _msgVersion.replace("}", "");
                    }
                }
                // Only the first device registered under this receiver's id is used. Its base
                // configuration is read into new local objects, and nothing from that read changes
                // the returned result.
                PelteTroDevice[] aNTRDevices = rPeltetro.findDeviceRegistedInPelteTro(_readerName);
                if (aNTRDevices != null && aNTRDevices.length > 0) {
                    PelteTroDevice oNTRDevice = aNTRDevices[0];
                    if (oNTRDevice != null) {
                        int msgGroupID = rPeltetro.getMessageGroudpId(oNTRDevice, _msgGroupName, _msgVersion);
                        ArrayList msgInstances = new ArrayList<>();
                        RCVBaseSettingsPELTETRO rcvBSettings = new RCVBaseSettingsPELTETRO();
                        rPeltetro.readBaseConfiguration(oNTRDevice, _base, msgGroupID, rcvBSettings, msgInstances);
                    }
                }
            }
        } else {
            // Missing server or RCV base settings return a fixed, untranslated message.
            result = "Settings error";
        }
        return result;
    }

}
