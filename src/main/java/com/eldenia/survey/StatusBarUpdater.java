/*
 * Keeps the six-cell status bar of the survey screens up to date from receiver state. A single
 * shared instance starts a java.util.Timer when it is built. Every 500 ms its task calls
 * updateStatusBarInfo on the timer thread, which polls ReceiverModel and SurveyModel at per-item
 * intervals into the StatusBarInfo snapshot held in _info. At most once per second the task also
 * posts message 1 to a Handler, which runs updateStatusBar on the handler's thread.
 * updateStatusBar turns the snapshot into icons, texts and colors through setStatusBarIcon, using
 * the GNSS layout, the total-station layout or the gray disconnected state. Views are reached only
 * through the Activity attached by connectToActivity and released by disconnectFromActivity, and
 * while none is attached the timer task does nothing.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.StatusBarData;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.receiverfilemanager.FileManagerActivity;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all status-bar state in public fields, which are shared by the timer thread that polls and
 * the handler thread that draws.
 */
public class StatusBarUpdater {

    public static volatile StatusBarUpdater _instance;

    /**
     * Creates the instance lazily under the class lock. Because the constructor starts the timer,
     * the first call also starts the 500 ms polling.
     */
    public static synchronized StatusBarUpdater getInstance() {
        if (_instance == null) {
            _instance = new StatusBarUpdater();
        }
        return _instance;
    }

    /**
     * Only clears the shared reference, so the next getInstance call builds a fresh instance with
     * its own timer and default field values.
     */
    public static synchronized void freeInstance() {
        _instance = null;
    }

    // Phases of icons animation
    public int _recording_icon_phase = 0;
    /**
     * Animation counters for the radio cell. Each animating update takes the counter modulo 3 to
     * pick one of three icon frames and then increments it, so successive one-second updates cycle
     * through frames 1, 2 and 3.
     */
    public int _radio_base_icon_phase = 0;
    public int _radio_rover_icon_phase = 0;

    public boolean _is_base_mode = false;
    /**
     * When true, the connection tag follows the NetHub client instead of the NTRIP client, the
     * radio cell shows that tag, and updateStatusBarInfo skips its rover-mode refresh block
     * entirely.
     */
    public boolean _is_nethub_mode = false;
    /**
     * When true, the radio cell is forced to the animated base icon with the text TCPO, overriding
     * every other radio-cell choice.
     */
    public boolean _is_staticip_base = false;

    /**
     * Fix state seen by the last GNSS update: 1 for fix, 0 otherwise and -1 for unknown. The value
     * -1 suppresses the fix ringtones for the first state seen after start or after
     * setDisconnectedStatus.
     */
    public int _prevST = -1;
    public boolean isOnMap = false;

    /**
     * Default text color for all cells. setStatusBarTextColor(int) also writes it, the GNSS radio
     * cell falls back to it, and connectToActivity resets it from the theme.
     */
    public int _statusBarColor = Color.BLACK;
    public int _currentStatusBarColor = Color.BLACK;
    public int _statusBarStyle = android.R.style.TextAppearance_Small;
    public int _currentStatusBarStyle = android.R.style.TextAppearance_Small;

    /**
     * Format switches that setStatusBarTextFontSizeAndSettings recomputes from screen orientation
     * and size on each connectToActivity.
     */
    public boolean showRMSwithUnits = true;
    public boolean showPDOP3Signs = true;
    public boolean showMemory3Signs = true;

    // Kind of DOP shown in the status bar
    public enum PDOPMode { PDOP, HDOP, VDOP, GDOP, TDOP };
    /**
     * Selects which dilution value feeds cell 1. PDOP and GDOP are computed from the horizontal,
     * vertical and time components instead of being read directly.
     */
    public PDOPMode _pdopMode = PDOPMode.PDOP;

    // Kind of RMS shown in the status bar
    public enum HRMSMode { HRMS, VRMS, D3 };
    public HRMSMode _hrmsMode = HRMSMode.HRMS;

    /**
     * Cache for getWiFiId: the time of the last SSID lookup in milliseconds and its result. A null
     * result forces a new lookup.
     */
    public long _lastWiFiNameAsk = 0;
    public String _lastWiFiName = null;

    /**
     * Controls whether connecting turns the receiver's status-bar messages on and disconnecting
     * turns them off. It is cleared for small screens in portrait and set again by a status-bar
     * click just before another screen opens.
     */
    public boolean _isNeedReenableMessages = true;

    // 0 - solution status
    // 1 - DOP
    // 2 - Satellite numbers
    // 3 - Base/rover work mode
    // 4 - Available recording memory
    // 5 - Battery status
    public class StatusBarIcon {
        /**
         * View ids of this cell's icon and text. They are looked up in the attached Activity on
         * every write.
         */
        public int icon_resource_id;
        public int text_resource_id;
        /**
         * Last text and icon written to the views. setStatusBarIcon compares against them so that
         * unchanged values are not written again.
         */
        public String cur_text;
        public int cur_icon_id;
        /**
         * Besides filling the cell, the constructor assigns a fresh StatusBarInfo to the enclosing
         * instance's _info, so _info is already non-null once _status_bar_icons has been built.
         */
        public StatusBarIcon(int icon_id, int text_id) {
            icon_resource_id = icon_id;
            text_resource_id = text_id;
            cur_text = "";
            cur_icon_id = 0;
            _info = new StatusBarInfo();
        }
    }

    /**
     * Snapshot of receiver state that updateStatusBarInfo writes on the timer thread and the
     * update methods read on the handler thread. The lastUpdateTime fields are millisecond stamps
     * that pace how often each polled group is refreshed.
     */
    public class StatusBarInfo {
        public GPSEpoch epoch = new GPSEpoch(); // epoch and rms
        public long lastUpdateTimeBattery = 0; // battery percentage, voltage, temperature
        public long lastUpdateTimeEpoch = 0; // epoch
        public long lastUpdateTimeFileName = 0; // file name
        public long lastUpdateTimeMemory = 0; // free memory
        public long lastUpdateTimeModem = 0; // modem info, correction info
        public long lastUpdateTimeRadioLink = 0; // radio link
        public long lastUpdateTimeRoverMode = 0; // rover mode
        public long lastUpdateTimeJCommunity = 0;
        public long lastCheckConnectionTime = 0; // we should check connection periodically
        public long lastUpdateCSInfo = 0; // CS info

        /**
         * Rover mode string from the receiver. The code treats sp as standalone and pp as
         * post-processing, and the GNSS update calls equals on it, so it is expected to be
         * non-null.
         */
        public String roverMode = "";
        public long freeMemory = 0;
        public String fileName = "";
        /**
         * The data link chosen by updateStatusBarInfo: among links whose correction type is not J,
         * the one with the smallest delay. It is null when there is none.
         */
        public ReceiverMessage_DL.DataLink dl = null;
        public ReceiverModel.EConnectionQuality isConnected;
        /**
         * Connection tag. It is N, R or S by protocol while the NTRIP client is connected, NH
         * while NetHub is connected, and RB or RB... while the receiver-base server is connected
         * or connecting. It is empty otherwise.
         */
        public String ntripChar = "";
        /**
         * Modem summary built in updateStatusBarInfo. For example, it reads GPRS, then + once PPP
         * is connected, then N between spaces when an NTRIP client is active.
         */
        public String modem = "";
        public String correctionType = ""; // "cmr", "rtcm", "rtcm3"
        /**
         * Radio status, error and byte count. In pp mode, error and status come from the jppperr
         * and jpppwarn fields, and a byte count other than 0 is shown as traffic.
         */
        public String radioStatus = "";
        public String radioError = "";
        public String radioBytes = "";
        public String radioRssi = "";
        public String radioVswr;
        public double voltage = 0.0;
        /**
         * Percentage reported by the receiver. When the value is zero or less, the GNSS update
         * estimates the charge from voltage instead.
         */
        public double batteryPercentage;
        public double temperature;
        public boolean isPowerExternal;
        /**
         * Role flags derived in updateStatusBarInfo. isRover is set when a modem summary exists
         * outside sp mode. isBase is set when output messages are configured or the receiver-base
         * server is not disconnected.
         */
        public boolean isRover = false;
        public boolean isBase = false;
    }

    /**
     * Cells are indexed 0 to 5 in the order listed above. Every setStatusBarIcon and
     * setStatusBarTextColor call addresses a cell by its index in this array.
     */
    public StatusBarIcon[] _status_bar_icons = new StatusBarIcon[] {
            new StatusBarIcon(R.id.imageSolutionType, R.id.textSolutionType),
            new StatusBarIcon(R.id.imagePDOP, R.id.textPDOP),
            new StatusBarIcon(R.id.imageSatellites, R.id.textNumberOfSats),
            new StatusBarIcon(R.id.imageRadioLink, R.id.textRadioLink),
            new StatusBarIcon(R.id.imageRecording, R.id.textFreeMemory),
            new StatusBarIcon(R.id.imageBattery, R.id.textLogFileName),
    };
    /**
     * Already set while _status_bar_icons is built (see StatusBarIcon), and recreated by
     * updateStatusBarInfo if it is null.
     */
    public StatusBarInfo _info;
    public Activity _activity;

    public Timer _timer;
    /**
     * Latest preferred epoch kept by updateStatusBarInfo. It is copied into _info.epoch at most
     * once per second.
     */
    public GPSEpoch _bestEpoch;
    public long _time; // overrun of the timer task; while it is large, timer ticks are skipped
    /**
     * Time the last message was posted to the handler. It keeps screen updates to one per second
     * even though the task runs every 500 ms.
     */
    public long _lastUpdateTime;
    public long _last_message_arrived_time;

    /**
     * Per-cell flags that make the next setStatusBarIcon call write both icon and text even if
     * they are unchanged. connectToActivity sets all of them, so the views of a newly attached
     * Activity get filled.
     */
    public boolean[] _status_bar_icons_firsttime = new boolean[_status_bar_icons.length];

    /**
     * Starts the 500 ms timer right away. Its task returns early until an Activity is attached.
     */
    public StatusBarUpdater() {
        startTimer();
    }

    /**
     * Checked at the top of each timer run, so a run that was already scheduled when finalize
     * executes does nothing.
     */
    public boolean _timer_canceled = false;

    /**
     * Called directly by stop(). It raises the cancel flag and cancels and drops the timer, so
     * isUpdateThreadRun turns false and startAgain may build a new one. It also drops the handler,
     * so the task posts no further messages.
     */
    @Override
    public void finalize() throws Throwable {
        _timer_canceled = true;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        _update_status_bar_handler = null;
        super.finalize();
    }

    /**
     * Created during construction, so it is bound to the Looper of the constructing thread.
     * Message 1 runs updateStatusBar there, which keeps view access off the timer thread.
     */
    public Handler _update_status_bar_handler = new Handler() {
        public void handleMessage(Message msg) {
            int cmd = msg.what;

            if (cmd == 1) {
                updateStatusBar();
            }
        }
    };

    /**
     * The timer task measures its own run time. After a run longer than 1100 ms it records the
     * excess in _time, capped at 2000, so that the next run is skipped. Example: a 2600 ms run
     * stores 1500; the next tick sees a value above 1000, sets it to -500, clamps it to 0 and
     * returns, and the tick after that runs normally. An excess of 1000 or less is cleared by the
     * next tick without any skip.
     */
    public void startTimer() {
        _time = 0;
        _lastUpdateTime = 0;

        TimerTask myTask = new TimerTask() {
            public void run() {
                if (_time > 1000) { // the previous run took too long
                    _time = _time - 2000;
                    if (_time < 0) { // for sure
                        _time = 0;
                    }
                    return; // skip main loop
                }

                // Clears any small overrun that did not warrant a skip.
                _time = 0;

                long current_time = System.currentTimeMillis();

                if (_timer_canceled) {
                    _time = 0;
                    return;
                }

                // Without an Activity nothing is polled or drawn, so receiver requests stop while
                // no screen is attached.
                if (_activity == null) {
                    _time = 0;
                    return;
                }

                // Polling runs on the timer thread on every tick; only the drawing below is
                // throttled.
                updateStatusBarInfo();

                // Ticks are 500 ms apart, so with this 1000 ms test a message is usually posted on
                // every second tick.
                if (current_time - _lastUpdateTime >= 1000) { // update on screen every second
                    _lastUpdateTime = current_time;
                    if (_update_status_bar_handler != null) {
                        // Message.obtain takes a pooled Message with what set to 1, which matches
                        // the handler's test, and sendToTarget queues it to that handler.
                        Message msg = Message.obtain(_update_status_bar_handler, 1);
                        if (msg != null) {
                            msg.sendToTarget();
                        }
                    }
                }

                long working_time = System.currentTimeMillis() - current_time; // time spent in main loop
                // Only the part of a run beyond 1100 ms counts as overrun; for example, a 1400 ms
                // run adds 300.
                if (working_time > 1100) {
                    long time_step = working_time - 1100;
                    if (time_step > 2000)
                        time_step = 2000;
                    _time += time_step;
                }
            }
        };
        // A new Timer owns one background thread, and every run of the task executes on it in
        // sequence.
        _timer = new Timer();
        _timer.schedule(myTask, 0, 500); // call this timer initially immediately, and repeatedly every 0.5 seconds
    }

    /**
     * Cancels the timer through finalize. Any Throwable it raises is only printed.
     */
    public void stop() {
        try {
            finalize(); // cancels the timer
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the Activity whose views hold the cells. It resets the mode flags, marks every cell
     * for a forced first write, takes the text color from the theme, wires clicks and adapts text
     * formats to the screen. If allowed, it also re-enables the receiver's status-bar messages on
     * a background thread.
     */
    public void connectToActivity(Activity activity, OnStatusBarClickListener listener) {
        _activity = activity;
        _is_base_mode = false;
        _is_nethub_mode = false;
        _last_message_arrived_time = System.currentTimeMillis();
        for (int i = 0; i < _status_bar_icons_firsttime.length; i++) {
            _status_bar_icons_firsttime[i] = true;
        }
        // Choose text color by the theme
        _statusBarColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
        _currentStatusBarColor = _statusBarColor;

        // Set Click Listener for each text and icon
        View.OnClickListener mClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == null)
                    return;

                for (StatusBarIcon sbi : _status_bar_icons) {
                    if (v.getId() == sbi.text_resource_id || v.getId() == sbi.icon_resource_id) {
                        break;
                    }
                }
                // Every click, whichever cell it comes from, goes to doStandardClickToStatusBar,
                // which picks the target screen from the view id.
                doStandardClickToStatusBar(_activity, v);
            }
        };

        // findViewById returns null for cells that this layout does not contain, so those cells
        // get no listener.
        if (_activity != null) {
            for (StatusBarIcon sbi : _status_bar_icons) {
                TextView tv = (TextView) _activity.findViewById(sbi.text_resource_id);
                if (tv != null) {
                    tv.setOnClickListener(mClickListener);
                }

                ImageView iv = (ImageView) _activity.findViewById(sbi.icon_resource_id);
                if (iv != null) {
                    iv.setOnClickListener(mClickListener);
                }

            }
            setStatusBarTextFontSizeAndSettings();
        }

        if (_currentStatusBarColor != _statusBarColor) {
            setStatusBarTextColor(_statusBarColor);
        }
        if (_currentStatusBarStyle != _statusBarStyle) {
            setStatusBarTextStyle(_statusBarStyle);
        }

        // Applies the battery-percentage display setting to the custom battery view, if the layout
        // has one.
        SurveySettings settings = SurveySettings.getInstance();
        if (_activity != null) {
            DrawBatteryImageView battery = (DrawBatteryImageView) _activity.findViewById(R.id.imageBattery);
            if (battery != null) {
                battery.setShowPercentage(settings.getShowBatteryPercentage());
            }
        }

        // Receiver message setup runs off the UI thread. Stakeout screens get their own message
        // set and all other screens get the status-bar set; both honor the setting for taking the
        // coordinate system from VRS.
        if (_isNeedReenableMessages) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Do this in a thread to not block the GUI.
                    ReceiverModel rm = ReceiverModel.getInstance();
                    if (rm.isWorking()) {
                        if (settings.isStakeout()) {
                            rm.enableMessagesForStakeout(settings._isUseCSFromVRS);
                        } else {
                            rm.enableMessagesForStatusBar(settings._isUseCSFromVRS, false, false);
                        }
                    }
                }
            }).start();
        }

        // we should not re-enable messages on small screens in portrait mode
        if (_activity != null) {
            // This check runs after the re-enable above, so the current connection has still
            // enabled messages. The cleared flag affects the next disconnect and connect, until a
            // click sets it again.
            boolean isScreenLandscape = ScreenSizeUtils.isScreenLandscape(_activity);
            boolean isSmallScreen = ScreenSizeUtils.isSmallScreen(_activity);

            if (!isScreenLandscape && isSmallScreen) { // portrait mode of small screen
                _isNeedReenableMessages = false;
            }
        }
    }

    /**
     * When re-enabling is allowed, turns off the receiver's status-bar messages on a background
     * thread. It then detaches the Activity, so the timer task stops polling.
     */
    public void disconnectFromActivity() {
        if (_isNeedReenableMessages) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This will be run in a separate thread, so as not to block GUI
                    ReceiverModel rm = ReceiverModel.getInstance();
                    if (rm != null) {
                        rm.disableMessagesForStatusBar(); //disable messages which were enabled for status bar;
                    }
                }
            }).start();
        }

        _activity = null;
    }

    /**
     * Opens the detail screen for a clicked cell: recording or free memory opens the file manager,
     * radio opens corrections, battery opens power, and satellites opens the satellites screen.
     * Clicks on the solution and DOP cells open nothing. The receiver must be working and
     * ReceiverModel.isGPS() must be true.
     */
    public void doStandardClickToStatusBar(Activity activity, View v) {
        if (activity == null) {
            // A null Activity falls back to the currently active one.
            activity = JavadActivity.getActiveContext();
        }

        if (activity == null) {
            return; // we cannot do anything
        }

        ReceiverModel rm = ReceiverModel.getInstance();
        if (!rm.isWorking()) {
            return;
        }

        if (!ReceiverModel.isGPS()) {
            return;
        }

        Intent intent = null;

        if (v.getId() == R.id.imageRecording || v.getId() == R.id.textFreeMemory) {
            // Setting the flag before leaving makes the next connectToActivity re-enable receiver
            // messages after the user returns.
            setNeedReenableMessages(true);
            intent = new Intent(activity, FileManagerActivity.class);
        } else if (v.getId() == R.id.imageRadioLink || v.getId() == R.id.textRadioLink) {
            setNeedReenableMessages(true);
            intent = new Intent(activity, CorrectionsActivity.class);
        } else if (v.getId() == R.id.imageBattery || v.getId() == R.id.textLogFileName) {
            setNeedReenableMessages(true);
            intent = new Intent(activity, PowerActivity.class);
        } else if (v.getId() == R.id.imageSatellites || v.getId() == R.id.textNumberOfSats) {
            setNeedReenableMessages(true);
            intent = new Intent(activity, SatellitesActivity.class);
        }
        if (intent != null) {
            // A negative request code makes Android deliver no result, so this call behaves like
            // startActivity.
            activity.startActivityForResult(intent, -1);
        }
    }

    public void setBaseMode() {
        _is_base_mode = true;
    }

    /**
     * Stores the NetHub flag, which changes how updateStatusBarInfo fills ntripChar and makes it
     * skip the rover-mode refresh.
     */
    public void setNetHubMode(boolean use_base_mode) {
        _is_nethub_mode = use_base_mode;
    }

    public void setStaticIPBaseStatus(boolean is_staticip_base) {
        _is_staticip_base = is_staticip_base;
    }

    public void setIsOnMap(boolean val) {
        this.isOnMap = val;
    }

    /**
     * Hides status rows 2, 5 and 6 when they are present. Precondition: an Activity must be
     * attached.
     */
    public void prepareShortPanel() {
        if (_activity.findViewById(R.id.statusRow2) != null) {
            _activity.findViewById(R.id.statusRow2).setVisibility(View.GONE);
        }
        if (_activity.findViewById(R.id.statusRow5) != null) {
            _activity.findViewById(R.id.statusRow5).setVisibility(View.GONE);
        }
        if (_activity.findViewById(R.id.statusRow6) != null) {
            _activity.findViewById(R.id.statusRow6).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new timer only when stop has dropped the previous one, so repeated calls never
     * leave two timers running.
     */
    public void startAgain() {
        if (_timer == null) {
            startTimer();
        }
    }

    /**
     * True while a Timer object exists, that is, from construction or startAgain until stop.
     */
    public boolean isUpdateThreadRun() {
        return (_timer != null);
    }


    /**
     * Chooses the status bar text formats according to screen size and orientation.
     */
    public void setStatusBarTextFontSizeAndSettings() {
        // Landscape enables all the long formats. A large screen in portrait keeps units on RMS
        // and three-digit memory but limits DOP to two decimals. Any other portrait screen uses
        // all the short formats.
        boolean isScreenLandscape = ScreenSizeUtils.isScreenLandscape(_activity);
        boolean isScreenLarge = ScreenSizeUtils.isLargeScreen(_activity);
        showRMSwithUnits = isScreenLandscape || isScreenLarge;
        showPDOP3Signs = isScreenLandscape;
        showMemory3Signs = isScreenLandscape || isScreenLarge;
    }

    /**
     * Updates all status bar fields (texts and icons).
     */
    public void updateStatusBar() {
        // Runs on the handler thread about once a second.
        if (_activity == null) {
            return;
        }

        ReceiverModel rcvModel = ReceiverModel.getInstance();
        // A stopped receiver grays every cell and resets the epoch and rover-mode stamps.
        if (rcvModel == null || !rcvModel.isWorking()) {
            setDisconnectedStatus();
            return;
        }

        // Any surveying device other than a GNSS receiver uses the total-station layout.
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
            updateStatusBarForGNSS();
        } else {
            updateStatusBarForTS();
        }
    }

    /**
     * Updates all status bar fields (texts and icons) as they are needed for GNSS.
     */
    public void updateStatusBarForGNSS() {
        // Works only from the _info snapshot: cell 0 shows solution and RMS, cell 1 DOP, cell 2
        // satellites, cell 3 the radio link, cell 4 recording or free memory, and cell 5 battery.
        if (_info == null) {
            return;
        }

        GPSEpoch epoch = _info.epoch;
        SurveySettings survey_settings = SurveySettings.getInstance();

        if (_activity == null) {
            return;
        }
        DrawSolutionType sol_type2 = ((DrawSolutionType) _activity.findViewById(R.id.imageSolutionType2));
        // On small and middle screens, the custom views are switched to their compact drawing on
        // every update.
        if (ScreenSizeUtils.isSmallScreen(_activity) || ScreenSizeUtils.isMiddleScreen(_activity)) {
            if (sol_type2 != null)
                sol_type2.setSmallScreen();
        }
        View view = _activity.findViewById(R.id.imagePDOP);
        if (ScreenSizeUtils.isSmallScreen(_activity) || ScreenSizeUtils.isMiddleScreen(_activity)) {
            if ((view != null) && (view instanceof DrawPDOP))
                ((DrawPDOP) view).setSmallScreen();
        }

        View batteryView = _activity.findViewById(R.id.imageBattery);
        if (ScreenSizeUtils.isSmallScreen(_activity) || ScreenSizeUtils.isMiddleScreen(_activity)) {
            if ((batteryView != null) && (batteryView instanceof DrawBatteryImageView))
                ((DrawBatteryImageView) batteryView).setSmallScreen();
        }

        String text = "";
        int icon_id = 0;

        // The color starts as the status-bar default and becomes the solution color once an epoch
        // exists. It is then passed to the second solution-type view.
        int color = _statusBarColor;
        if (epoch != null) {
            color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
            String mode = _info.roverMode;
            // Any rover mode other than sp maps the solution type to a label, icon and color: 0
            // gives gray std, 1 and 6 red std, 2 yellow dgps, 3 and 7 yellow float, 4 and 8 fixed,
            // and any other value an empty label. In sp mode, or with a null mode, only the sp
            // icon is set.
            if (mode != null && !mode.equals("sp")) {
                switch (epoch.solution_type) {
                    case 0:
                        text = _activity.getString(R.string.std);
                        icon_id = R.drawable.icon_solution_gray;
                        color = Color.DKGRAY;
                        break;
                    case 7:
                    case 3:
                        text = _activity.getString(R.string.float2);
                        icon_id = R.drawable.icon_solution_pd_float;
                        color = Color.rgb(246, 186, 16);
                        break;
                    case 6:
                    case 1:
                        text = _activity.getString(R.string.std);
                        icon_id = R.drawable.icon_solution_pd_std;
                        color = Color.RED;
                        break;
                    case 8:
                    case 4:
                        // In multi-RTK mode, a fix computed by fewer engines than the configured
                        // minimum keeps the fixed label but uses the engines icon.
                        if (survey_settings.isMultiRTKMode() && epoch.numberOfRTKEngines < survey_settings._minimalNumberOfRTKEngines) {
                            text = _activity.getString(R.string.fixed);
                            icon_id = R.drawable.icon_solution_pd_fixed_engines;
                            color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.rgb(143, 212, 0);
                        } else {
                            text = _activity.getString(R.string.fixed);
                            icon_id = R.drawable.icon_solution_pd_fixed;
                            color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.rgb(143, 212, 0);
                        }
                        break;
                    case 2:
                        text = _activity.getString(R.string.dgps);
                        icon_id = R.drawable.icon_solution_pd_dgps;
                        color = Color.rgb(246, 186, 16); // yellow
                        break;
                    default:
                        text = "";
                        icon_id = R.drawable.icon_solution_gray;
                        break;
                }
            } else {
                icon_id = R.drawable.icon_solution_sp;
                color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.rgb(143, 212, 0);
            }

            if (sol_type2 != null) {
                // The second view shows the GPSEpoch text for the solution type, in the color
                // chosen above.
                String ss = GPSEpoch.solutionTypeToString(epoch.solution_type);
                // For very small screens the unknown solution type is shortened to fit into the field
                if (ScreenSizeUtils.isVerySmallScreen(_activity) && epoch.solution_type < 1) {
                    ss = ((JavadActivity) _activity).__("Unkn");
                }

                sol_type2.setSolutionTypeAndColor(ss, color);
            }
            // Cell 0's text is the horizontal RMS, with units only when showRMSwithUnits is set.
            setStatusBarIcon(0, icon_id, showRMSwithUnits ?
                    ConvertAndFormat.getInstance().heightToStringWithUnits(epoch.rms_h) :
                    ConvertAndFormat.getInstance().heightToString(epoch.rms_h));
        }

        if (epoch != null) { // we have good statistics
            double v = 0.0;
            // PDOP and GDOP are combined as root sums of squares. For example, hdop 0.8 and vdop
            // 1.5 give sqrt(0.64 + 2.25) = 1.7, shown as 1.700 with three decimals.
            switch (_pdopMode) {
                case HDOP:
                    v = epoch.hdop;
                    break;
                case VDOP:
                    v = epoch.vdop;
                    break;
                case PDOP:
                    v = Math.sqrt(epoch.hdop * epoch.hdop + epoch.vdop * epoch.vdop);
                    break;
                case GDOP:
                    v = Math.sqrt(epoch.hdop * epoch.hdop + epoch.vdop * epoch.vdop + epoch.tdop * epoch.tdop);
                    break;
                case TDOP:
                    v = epoch.tdop;
                    break;
                default:
                    v = 0.0;
                    break;
            }
            String pdopString = showPDOP3Signs ? String.format(Locale.US, "%.3f", v) : String.format(Locale.US, "%.2f", v); //pdop as string
            // Values above 10 get one decimal regardless of screen; for example, 11.234 becomes
            // 11.2.
            if (v > 10.0) {
                pdopString = String.format(Locale.US, "%.1f", v);
            }
            icon_id = R.drawable.icon_pdop_white;
            color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.rgb(143, 212, 0); // Green
            // Bands: above 12 is red, above 5 up to 12 is yellow, and anything lower gets the
            // white icon with the theme's green text.
            if (v > 12.0) {
                icon_id = R.drawable.icon_pdop_red;
                color = Color.RED;
            } else if (v > 5.0) {
                icon_id = R.drawable.icon_pdop_yellow;
                color = Color.rgb(246, 186, 16); // yellow
            }
            if (view != null && view instanceof DrawPDOP) {
                ((DrawPDOP) view).setPDOPColor(color);
            }
            setStatusBarIcon(1, icon_id, pdopString);

            // The satellite text comes from SurveySettings, and cell 2 keeps the same icon while
            // an epoch exists.
            String satnums = survey_settings.showSatelliteNumbers(epoch);
            int totalSatellites = epoch.number_of_GPS + epoch.number_of_GLONASS + epoch.number_of_GAL + epoch.number_of_BDU + epoch.number_of_QZSS + epoch.number_of_SBAS + epoch.number_of_IRNSS;

            // the largest number of satellites of one system
            int maxSatellites = Math.max(epoch.number_of_GPS, 0);
            maxSatellites = Math.max(maxSatellites, epoch.number_of_GLONASS);
            maxSatellites = Math.max(maxSatellites, epoch.number_of_GAL);
            maxSatellites = Math.max(maxSatellites, epoch.number_of_BDU);
            maxSatellites = Math.max(maxSatellites, epoch.number_of_QZSS);
            maxSatellites = Math.max(maxSatellites, epoch.number_of_SBAS);

            icon_id = R.drawable.icon_satellite_3;
            setStatusBarIcon(2, icon_id, satnums);

            // A ringtone plays only on a change between two known states; the first state seen
            // after -1 is just recorded.
            int st = epoch.isFix() ? 1 : 0;
            if (st != _prevST) {
                int prevST = _prevST;
                _prevST = st;
                if (prevST != -1) {
                    if (st == 1) {
                        JavadRingtoneManager.getInstance().playSettingsRingtone("General.fixReadyRingtone");
                    } else {
                        JavadRingtoneManager.getInstance().playSettingsRingtone("General.fixLostRingtone");
                    }
                }
            }
        } else {
            // With no epoch, the DOP and satellite cells turn gray with empty text.
            setStatusBarIcon(1, R.drawable.icon_pdop_gray, "");
            setStatusBarIcon(2, R.drawable.icon_satellite_gray, "");
        }

        // The radio cell starts with a gray icon, the default color and empty text, and the
        // branches below refine it.
        text = "";
        icon_id = R.drawable.icon_radio_gray;
        color = _statusBarColor;
        ReceiverMessage_DL.DataLink dl = _info.dl;
        boolean has_radioLinkInfo = false;
        String modeString = "";
        double link_quality = 0.0;
        int delay_time = 0;
        if (dl != null) { // we have a radio link with quality information
            switch (dl.port) {
                case 'A':
                case 'B':
                    modeString = "Ser" + dl.port;
                    if (ScreenSizeUtils.isVerySmallScreen(_activity)) {
                        modeString = "" + dl.port;
                    }
                    break;
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                    modeString = "Tcp";
                    break;
                case 'i':
                case 'D': {
                    modeString = _info.modem;
                    if (modeString == null) {
                        modeString = "Uhf";
                    }
                }
                break;
                case 'K':
                case 'L':
                    modeString = "Blt";
                    if (ScreenSizeUtils.isVerySmallScreen(_activity)) {
                        modeString = "Bl";
                    }
                    break;
                case 'C':
                    modeString = "Gsm";
                    break;
                default:
                    if (dl.port >= 'P') {
                        if (dl.correction_type != 'F')
                            modeString = "TcO"; // TCP output
                        else
                            modeString = "JP";
                    } else if (dl.port == 'U') {
                        modeString = "Usb";
                    }
                    break;
            }
            // A connected NTRIP-type client overrides the port label: N gives Ntr and R gives Rcv,
            // each shortened to one letter on very small screens.
            if (_info != null && _info.ntripChar != null && _info.ntripChar.length() > 0) {
                if (_info.ntripChar.equals("N")) {
                    modeString = "Ntr";
                    if (ScreenSizeUtils.isVerySmallScreen(_activity)) {
                        modeString = "N";
                    }
                } else if (_info.ntripChar.equals("R")) {
                    modeString = "Rcv";
                    if (ScreenSizeUtils.isVerySmallScreen(_activity)) {
                        modeString = "R";
                    }
                }
            }
            link_quality = dl.link_quality;
            delay_time = dl.delay_time;

            // A delay of 990 or more means the link reports no quality data. Example: quality 87
            // with delay 2 gives 87%,2s, and quality 100 with a delay of at most 1 gives OK.
            if (delay_time < 990) { // we do have information
                has_radioLinkInfo = true;

                text = String.format("%.0f%%,%ds", link_quality, dl.delay_time);
                double q = dl.link_quality;
                if ((q >= 100.0) && (dl.delay_time <= 1)) {
                    color = _statusBarColor;
                    text = "OK";
                } else if (q >= 80.0) {
                    if ((dl.delay_time > 8) || (q < 95.0) || (dl.delay_time > 3)) {
                        color = _statusBarColor;
                    }
                } else {
                    color = _statusBarColor;
                }
            } else if (dl.correction_type == 'F') { // JP
                has_radioLinkInfo = true;

                String radio_status = _info.radioStatus;
                boolean isStatus = radio_status != null && radio_status.length() > 0;
                String radio_error = _info.radioError;
                boolean isError =
                        radio_error != null && radio_error.length() > 0
                                &&
                                (!_info.radioError.equals("no"));
                if (!isStatus && !isError) {
                    color = _statusBarColor;
                    text = "OK";
                    link_quality = 100;
                    delay_time = 0;
                } else {
                    if (isError) {
                        text = _info.radioError;
                        link_quality = 1;
                        delay_time = 61;
                        color = Color.RED;
                    } else {
                        color = Color.rgb(160, 82, 45); // Brown
                        text = _info.radioStatus;
                        if (text != null && text.equals("needupd")) {
                            text = "!";
                        }
                        link_quality = 80;
                        delay_time = 11;
                    }
                }
            } else {
                // Without quality data the radio status is appended and has_radioLinkInfo stays
                // false, so the text is chosen by the base, rover or pp branches below.
                modeString += " " + _info.radioStatus;
            }
        }

        // In pp mode with no port label, a fixed label is used instead.
        if (_info.roverMode.equals("pp") && modeString.length() == 0) {
            modeString = "J-Star";
        }
        // With link information, the port label is prefixed to the text; for example, Ntr 87%,2s.
        if (has_radioLinkInfo) { // we do have a link established
            if (modeString.length() > 0) {
                text = modeString + " " + text;
            }

            double q = link_quality;
            // The rover icon animates only for a positive quality and a delay under 20. For
            // example, phase 4 gives 4 % 3 = 1, which selects the second frame.
            if (q > 0 && delay_time < 20) {
                switch (_radio_rover_icon_phase % 3) {
                    case 0:
                        icon_id = R.drawable.icon_radio_green_rover_1;
                        break;
                    case 1:
                        icon_id = R.drawable.icon_radio_green_rover_2;
                        break;
                    case 2:
                        icon_id = R.drawable.icon_radio_green_rover_3;
                        break;
                }
                _radio_rover_icon_phase++;
            } else {
                icon_id = R.drawable.icon_radio_gray;
            }
        } else {
            // In base mode outside pp, the icon animates while the modem byte count is non-empty
            // and not 0; otherwise the idle base icon is shown.
            if (_info.isBase && !_info.roverMode.equals("pp")) { // we work in base mode
                String byte_qty_str = _info.radioBytes;
                if (byte_qty_str != null && byte_qty_str.length() > 0 && !_info.radioBytes.equals("0")) {
                    switch (_radio_base_icon_phase % 3) {
                        case 0:
                            icon_id = R.drawable.icon_radio_green_base_1;
                            break;
                        case 1:
                            icon_id = R.drawable.icon_radio_green_base_2;
                            break;
                        case 2:
                            icon_id = R.drawable.icon_radio_green_base_3;
                            break;
                    }
                    _radio_base_icon_phase++;
                } else {
                    icon_id = R.drawable.icon_radio_green_base_0; // we can have empty icon - no data transfer
                }

                String s = _info.radioVswr;
                if (s != null && s.trim().length() > 0) {
                    text = _info.radioVswr.trim();
                }

                // Collect the modem information into the text
                String modem_str = _info.modem;
                // The parts are joined with single spaces. For example, modem uhf, an empty tag
                // and correction rtcm3 give uhf rtcm3, and this summary becomes the cell text.
                if (_info.ntripChar.length() > 0) {
                    if (modem_str.length() > 0) {
                        modem_str += " ";
                    }
                    modem_str += _info.ntripChar;
                }
                if (modem_str.length() > 0 && _info.correctionType.length() > 0) {
                    modem_str += " ";
                }
                modem_str += _info.correctionType;

                text = modem_str;
            } else {
                // In rover mode the modem summary is the text and the idle rover icon is the
                // default. When the port label contains uhf, an RSSI given in dBm refines the
                // icon.
                if (_info.isRover) { // we are in the rover mode
                    text = _info.modem;
                    icon_id = R.drawable.icon_radio_green_rover_0;
                    if (_info.isRover) { // we are in the rover mode
                        String rssi = modeString.toLowerCase();
                        if (rssi != null && rssi.indexOf("uhf") != -1) {
                            rssi = _info.radioRssi;
                            // The dBm suffix is stripped and the rest parsed, so -95 dBm gives
                            // -95. A failed parse or a value of 0 leaves the idle icon. Above -20
                            // gives the full icon, -20 to -29 the third frame, -30 to -89 the
                            // second frame and -90 to -146 the first; -147 or lower leaves the
                            // idle icon.
                            if (rssi != null && rssi.indexOf("dBm") != -1) { // do we have dBm in the signal
                                rssi = _info.radioRssi.replace("dBm", "");
                                rssi = rssi.trim();
                                int dBm = -1;
                                try {
                                    dBm = Integer.parseInt(rssi);
                                } catch (NumberFormatException e) {

                                }
                                if (dBm != -1 && dBm != 0) {
                                    if (dBm > -10 || dBm > -20) {
                                        icon_id = R.drawable.icon_radio_green_rover;
                                    } else if (dBm > -30) {
                                        icon_id = R.drawable.icon_radio_green_rover_3;
                                    } else if (dBm > -147) {
                                        icon_id = dBm <= -90 ? R.drawable.icon_radio_green_rover_1
                                                : R.drawable.icon_radio_green_rover_2;
                                    }
                                }
                            }
                        }

                    }
                } else {
                    // When neither base nor rover applies, pp mode shows the port label, with the
                    // third base frame while bytes arrive.
                    if (_info.roverMode.equals("pp")) {
                        if (_info.radioBytes.length() > 0 && !_info.radioBytes.equals("0")) {
                            icon_id = R.drawable.icon_radio_green_base_3;
                        }
                        text = modeString;
                    }
                }
            }
            // NetHub mode overrides the text with the connection tag, and shows the base icon only
            // while that tag is non-empty.
            if (_is_nethub_mode) {
                text = _info.ntripChar;
                if (text != null && text.length() > 0) {
                    icon_id = R.drawable.icon_radio_green_base_3;
                } else {
                    icon_id = R.drawable.icon_radio_gray;
                }
            }
        }

        // A static-IP base overrides every choice above with an animated base icon and the text
        // TCPO.
        if (_is_staticip_base) {
            switch (_radio_base_icon_phase % 3) {
                case 0:
                    icon_id = R.drawable.icon_radio_green_base_1;
                    break;
                case 1:
                    icon_id = R.drawable.icon_radio_green_base_2;
                    break;
                case 2:
                    icon_id = R.drawable.icon_radio_green_base_3;
                    break;
            }
            _radio_base_icon_phase++;

            text = "TCPO";
        }

        setStatusBarIcon(3, icon_id, text);
        // The cell color is applied right after the text. Unlike icon and text, it is not cached.
        setStatusBarTextColor(3, color);

        String log_file_name = _info.fileName;

        icon_id = R.drawable.icon_rec_gray;
        // Free-memory icon: under 1000 is red, under 1073741824 (2^30) is yellow, and anything
        // larger is gray. An active log file replaces it with the empty recording icon.
        long size = _info.freeMemory;
        if (size < 1000) {
            icon_id = R.drawable.icon_rec_red;
        } else if (size < 1073741824) {
            icon_id = R.drawable.icon_rec_yellow;
        }

        if (log_file_name.length() > 0) { // we do have log file
            icon_id = R.drawable.icon_rec_empty;
        }

        // The full name is stored before truncation. Names longer than 9 characters are cut to 6
        // characters plus dots; for example, survey_point.jps becomes survey....
        survey_settings._currentLoggingFileName = log_file_name;

        if (log_file_name.length() > 9) {
            log_file_name = log_file_name.substring(0, 6) + "..."; // long names are cut to 6 symbols and '...'
        }

        // Cell 4 shows the log file name while logging and the free memory otherwise; a negative
        // memory value blanks the text.
        text = showMemory3Signs ? FileTimeAndSizeConversion.formatSizeStringShortest(_info.freeMemory) :
                FileTimeAndSizeConversion.formatSizeStringShortest2(_info.freeMemory);
        if (_info.freeMemory < 0) {
            text = "";
        }

        setStatusBarIcon(4, icon_id, log_file_name.length() == 0 ? text : log_file_name);

        String battery_value = "";
        int battery_icon_id = R.drawable.ic_battery_ls_gray;
        DrawBatteryImageView.BatteryColor battery_color = DrawBatteryImageView.BatteryColor.GRAY;
        double battery_percentage = 0.0;
        // A positive receiver percentage picks the band directly: under 10 is red, under 30
        // yellow, then three green bands split at 50 and 70. Each band has a charging variant used
        // under external power.
        if (_info.batteryPercentage > 0.0) { //all needed information about battery state is in _info.batteryPercentage
            battery_value = String.format("%.0f%%", _info.batteryPercentage);
            battery_percentage = _info.batteryPercentage;
            if (battery_percentage < 10) {
                battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_red_1_charging : R.drawable.ic_battery_ls_red_1;
                battery_color = DrawBatteryImageView.BatteryColor.RED_1;
            } else if (battery_percentage < 30) {
                battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_yellow_2_charging : R.drawable.ic_battery_ls_yellow_2;
                battery_color = DrawBatteryImageView.BatteryColor.YELLOW_2;
            } else if (battery_percentage < 50) {
                battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_green_3_charging : R.drawable.ic_battery_ls_green_3;
                battery_color = DrawBatteryImageView.BatteryColor.GREEN_3;
            } else if (battery_percentage < 70) {
                battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_green_4_charging : R.drawable.ic_battery_ls_green_4;
                battery_color = DrawBatteryImageView.BatteryColor.GREEN_4;
            } else {
                battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_green_5_charging : R.drawable.ic_battery_ls_green_5;
                battery_color = DrawBatteryImageView.BatteryColor.GREEN_5;
            }
        } else {
            // Without a percentage, the text is the voltage rounded to whole volts; for example,
            // 7.6 gives 8V.
            battery_value = String.format("%.0fV", _info.voltage);
            double minimum_voltage;
            double low_voltage;
            double yellow_voltage;
            double normal_voltage;
            double good_voltage;
            double excellent_voltage;

            // The thresholds depend on the receiver model. External power raises the upper
            // thresholds, and for the other models it also raises the low one.
            if (ReceiverModel.getInstance().isTriumph3()) {
                minimum_voltage = 6.1;
                low_voltage = 6.35;
                yellow_voltage = 7.2;
                normal_voltage = 7.3;
                good_voltage = 7.4;
                excellent_voltage = 7.48;

                if (_info.isPowerExternal) {
                    yellow_voltage = 8.1;
                    normal_voltage = 8.2;
                    good_voltage = 8.3;
                    excellent_voltage = 8.36;
                }
            } else { // for other receivers
                minimum_voltage = 6.0;
                low_voltage = 6.7;
                yellow_voltage = 7.2;
                normal_voltage = 7.5;
                good_voltage = 8.1;
                excellent_voltage = 9.0;

                if (_info.isPowerExternal) {
                    low_voltage = 7.0;
                    yellow_voltage = 8.1;
                    normal_voltage = 8.3;
                    good_voltage = 8.5;
                }
            }

            // Linear estimate across the full range. It becomes the text only when the JMTBranches
            // check is true, and it is kept when no voltage is read. For example, 7.0 V on the
            // default table gives (7.0 - 6.0) * 100 / 3.0 = 33%.
            battery_percentage = (_info.voltage - minimum_voltage) * 100.0 / (excellent_voltage - minimum_voltage);
            if (JMTBranches.isPeterUI()) {
                battery_value = String.format("%.0f%%", battery_percentage);
            }

            // A reading above 1 V replaces the estimate with a piecewise one. Red maps minimum to
            // low onto 0 to 10, yellow maps low to yellow onto 10 to 30, and all green bands share
            // one line from yellow to excellent onto 30 to 100. On the default table without
            // external power, 7.0 V gives 10 + 0.3 * 20 / 0.5 = 22 (yellow), and 7.3 V gives 30 +
            // 0.1 * 70 / 1.8 ≈ 33.9.
            if (_info.voltage > 1.0) {
                if (_info.voltage < low_voltage) {
                    battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_red_1_charging : R.drawable.ic_battery_ls_red_1;
                    battery_color = DrawBatteryImageView.BatteryColor.RED_1;
                    battery_percentage = (_info.voltage - minimum_voltage) * 10.0 / (low_voltage - minimum_voltage);
                } else if (_info.voltage < yellow_voltage) {
                    battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_yellow_2_charging : R.drawable.ic_battery_ls_yellow_2;
                    battery_color = DrawBatteryImageView.BatteryColor.YELLOW_2;
                    battery_percentage = 10.0 + (_info.voltage - low_voltage) * 20.0 / (yellow_voltage - low_voltage);
                } else if (_info.voltage < normal_voltage) {
                    battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_green_3_charging : R.drawable.ic_battery_ls_green_3;
                    battery_color = DrawBatteryImageView.BatteryColor.GREEN_3;
                    battery_percentage = 30.0 + (_info.voltage - yellow_voltage) * 70.0 / (excellent_voltage - yellow_voltage);
                } else if (_info.voltage < good_voltage) {
                    battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_green_4_charging : R.drawable.ic_battery_ls_green_4;
                    battery_color = DrawBatteryImageView.BatteryColor.GREEN_4;
                    battery_percentage = 30.0 + (_info.voltage - yellow_voltage) * 70.0 / (excellent_voltage - yellow_voltage);
                } else {
                    battery_icon_id = _info.isPowerExternal ? R.drawable.ic_battery_ls_green_5_charging : R.drawable.ic_battery_ls_green_5;
                    battery_color = DrawBatteryImageView.BatteryColor.GREEN_5;
                    battery_percentage = 30.0 + (_info.voltage - yellow_voltage) * 70.0 / (excellent_voltage - yellow_voltage);
                }
            }

            // making sure we are not out of boundaries
            if (battery_percentage < 0.0) {
                battery_percentage = 0.0;
            }
            // Values over 100 arise above the excellent voltage; for example, 9.5 V on the default
            // table gives about 119 before the clamp.
            if (battery_percentage > 100.0) {
                battery_percentage = 100.0;
            }
        }
        // Cell 5 gets the text, and the custom battery view below draws the band color and fill
        // level.
        setStatusBarIcon(5, battery_icon_id, battery_value);

        // update battery status for battery icon drawing
        DrawBatteryImageView battery = (DrawBatteryImageView) _activity.findViewById(R.id.imageBattery);
        if (battery != null) {
            battery.setPercentage(battery_color, battery_percentage, _info.isPowerExternal);
        }
    }

    /**
     * Updates all status bar fields (texts and icons) as they are needed for Total Station.
     */
    public void updateStatusBarForTS() {
        // The total-station layout reuses the six cells for RMS, the measurement icon with prism
        // text, device model or Wi-Fi name, an empty cell, temperature and battery. It reads the
        // epoch directly from ReceiverModel instead of from the snapshot.
        String rms = "";
        String prism_type = "";
        String exchange_info = "";
        String battery = "";
        String temperature = "";
        int exchange_icon_res = R.drawable.ic_ts_exchange_survey_green;
        int battery_icon_id = R.drawable.ic_battery_ls_gray;
        int measurement_icon_res = R.drawable.icon_ts_measure;
        DrawBatteryImageView.BatteryColor battery_color = DrawBatteryImageView.BatteryColor.GRAY;
        double battery_percentage = 0.0;

        ReceiverModel receiver = ReceiverModel.getInstance();
        GPSEpoch epoch = receiver.getEpoch();
        if (epoch != null) {
            rms = showRMSwithUnits ? ConvertAndFormat.getInstance().heightToStringWithUnits(epoch.rms_h) :
                    ConvertAndFormat.getInstance().heightToString(epoch.rms_h);
            boolean haveFix = epoch.isFix();
            // When ReceiverModel.isJMATE() is true, the measurement icon turns green while
            // getEdmState() is 1. Otherwise it turns green when the epoch is a TSEpoch with
            // hasHAVAD, and the prism text is A+C or C accordingly.
            if (ReceiverModel.isJMATE()) {
                JMateModel m = (JMateModel) receiver;
                int st = m.getEdmState();
                if (st == 1)
                    measurement_icon_res = R.drawable.icon_ts_measure_green;
            } else {
                boolean hasHAVAD = (epoch instanceof TSEpoch) ? ((TSEpoch) epoch).hasHAVAD : false;
                prism_type = hasHAVAD ? "A+C" : "C";
                if (hasHAVAD)
                    measurement_icon_res = R.drawable.icon_ts_measure_green;
            }
        }

        // When isJMATE() is true, the SSID of the connected Wi-Fi, cached for 5 s, replaces the
        // model name.
        exchange_info = ReceiverModel.getSurveyingDeviceModel();
        if (ReceiverModel.isJMATE()) {
            exchange_icon_res = R.drawable.ic_jmate_survey_green;
            exchange_info = getWiFiId();
        }

        double voltage = _info.voltage;

        battery_percentage = _info.batteryPercentage;
        // A NaN percentage counts as 0 and therefore shows red. Here the bands split at 10, 35, 50
        // and 70, with no charging variants.
        if (Double.isNaN(battery_percentage)) {
            battery_percentage = 0.0;
        }

        battery_color = DrawBatteryImageView.BatteryColor.GREEN_5;
        if (battery_percentage < 10) {
            battery_icon_id = R.drawable.ic_battery_ls_red_1;
            battery_color = DrawBatteryImageView.BatteryColor.RED_1;
        } else if (battery_percentage < 35) {
            battery_icon_id = R.drawable.ic_battery_ls_yellow_2;
            battery_color = DrawBatteryImageView.BatteryColor.YELLOW_2;
        } else if (battery_percentage < 50) {
            battery_icon_id = R.drawable.ic_battery_ls_green_3;
            battery_color = DrawBatteryImageView.BatteryColor.GREEN_3;
        } else if (battery_percentage < 70) {
            battery_icon_id = R.drawable.ic_battery_ls_green_4;
            battery_color = DrawBatteryImageView.BatteryColor.GREEN_4;
        } else {
            battery_icon_id = R.drawable.ic_battery_ls_green_5;
            battery_color = DrawBatteryImageView.BatteryColor.GREEN_5;
        }

        voltage = _info.voltage;
        // Voltage and temperature are truncated to whole units, so 7.9 gives 7V; NaN or
        // non-positive values give empty text.
        if (Double.isNaN(voltage) || voltage <= 0.0) {
            battery = "";
        } else {
            battery = (int) voltage + "V";
        }

        temperature = "";
        double t = _info.temperature;
        if (Double.isNaN(t) || t <= 0.0) {
            temperature = "";
        } else {
            temperature = (int) t + "°C";
        }

        // On a JavadActivity the same values are rebuilt, with the unit strings passed through its
        // __ translation.
        if (_activity instanceof JavadActivity) {
            JavadActivity ja = (JavadActivity) _activity;
            battery = "";
            t = _info.voltage;
            if (Double.isNaN(t) || t <= 0.0) {
                battery = "";
            } else {
                battery = (int) t + ja.__("V");
            }
            temperature = "";
            t = _info.temperature;
            if (Double.isNaN(t) || t <= 0.0) {
                temperature = "";
            } else {
                temperature = (int) t + ja.__("°C");
            }
        }

        int icon_empty = R.drawable.icon_solution_empty;
        setStatusBarIcon(0, icon_empty, rms);
        setStatusBarIcon(1, measurement_icon_res, prism_type);
        setStatusBarIcon(2, exchange_icon_res, exchange_info);
        setStatusBarIcon(3, icon_empty, "");
        setStatusBarIcon(4, icon_empty, temperature);
        setStatusBarIcon(5, battery_icon_id, battery);

        // update battery status for battery icon drawing
        DrawBatteryImageView battery_icon = (DrawBatteryImageView) _activity.findViewById(R.id.imageBattery);
        // Here the battery view is drawn without the external-power mark.
        battery_icon.setPercentage(battery_color, battery_percentage, false);
    }

    public void setDisconnectedStatus() {
        // Grays every cell with empty text and resets the custom solution, DOP and battery views.
        String text = "";
        String text2 = "";
        if (_activity != null) {
            DrawSolutionType sol_type = (DrawSolutionType) _activity.findViewById(R.id.imageSolutionType2);
            if (sol_type != null) {
                sol_type.setSolutionTypeAndColor(text, Color.LTGRAY);
            }
        }
        setStatusBarIcon(0, R.drawable.icon_solution_empty, "");
        setStatusBarIcon(1, R.drawable.icon_pdop_gray, text2);

        if (_activity != null) {
            View view = _activity.findViewById(R.id.imagePDOP);
            if (view != null && view instanceof DrawPDOP) {
                ((DrawPDOP) view).setPDOPColor(Color.LTGRAY);
            }
        }
        setStatusBarIcon(2, R.drawable.icon_satellite_gray, text2);

        setStatusBarIcon(3, R.drawable.icon_radio_gray, text2);
        setStatusBarIcon(4, R.drawable.icon_radio_gray, text2);
        setStatusBarIcon(5, R.drawable.icon_battery_gray, text2);

        if (_activity != null) {
            DrawBatteryImageView battery = (DrawBatteryImageView) _activity.findViewById(R.id.imageBattery);
            if (battery != null) {
                battery.setPercentage(DrawBatteryImageView.BatteryColor.GRAY, 0.0, false);
            }
        }

        // Zeroing these stamps makes the next polling pass refresh the epoch and status data at
        // once, and -1 keeps the next fix state from ringing.
        _info.lastUpdateTimeEpoch = 0;
        _info.lastUpdateTimeRoverMode = 0;
        _prevST = -1;
    }

    /**
     * Runs on the timer thread. Each group of values is refreshed only when its stamp is old
     * enough: the connection check and epoch every second, the coordinate-system request every 6
     * s, links and the connection tag every 2 s, and status data after a device-dependent timeout.
     */
    public void updateStatusBarInfo() {
        if (_info == null) {
            _info = new StatusBarInfo();
        }
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (!receiverModel.isWorking()) {
            return;
        }

        // Example: with a kept epoch at time 5000 of type 1, a new epoch at 5500 of type 4
        // replaces it because of its higher type. An epoch at 5800 of type 1 is then ignored until
        // its time is more than 1000 past the kept one. A missing epoch drops the kept one.
        GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
        if (epoch != null) { // remember the best epoch
            if ((_bestEpoch == null) || (epoch.time - _bestEpoch.time > 1000) || (epoch.solution_type > _bestEpoch.solution_type)) {
                epoch._V6Engines = receiverModel.getV6Info();
                _bestEpoch = epoch;
            }
        } else {
            _bestEpoch = null; // got no new data - let's forget them
        }

        long current_time = System.currentTimeMillis();
        // A failed check returns before every later refresh, but only on the pass that ran the
        // check. A low-signal result also plays the Bluetooth quality ringtone.
        if ((current_time - _info.lastCheckConnectionTime) > 1 * 1000) {
            _info.lastCheckConnectionTime = current_time;
            _info.isConnected = receiverModel.checkConnection();
            if (_info.isConnected == ReceiverModel.EConnectionQuality.CONNECTION_LOW_SIGNAL) {
                JavadRingtoneManager.getInstance().playSettingsRingtone("General.bluetoothQualityRingtone");
            }
            if (_info.isConnected != ReceiverModel.EConnectionQuality.CONNECTION_OK) {
                return;
            }
        }

        if ((current_time - _info.lastUpdateTimeEpoch) > 1 * 1000) {
            _info.lastUpdateTimeEpoch = current_time;
            _info.epoch = _bestEpoch; // take the best epoch
        }

        // Request Coordinate system name
        if ((current_time - _info.lastUpdateCSInfo) > 1 * 1000 * 6) {
            // Every 6 s, and only when WGS84 is taken from VRS, a coordinate-system request is
            // sent for an epoch that has origin XYZ but no BLH and solution type -1, provided no
            // RTCM3 coordinate-system data is present.
            _info.lastUpdateCSInfo = current_time;
            // Should we receive coordinate system information from VRS?
            if (receiverModel.isUseCSFromVrs() == ReceiverWorkThread.CSFromVRS.WGS84) {
                // Do we have BLH data?
                boolean is3DCoordinates = _info.epoch != null && _info.epoch.isHasBLHCoordinate();
                if (_info.epoch != null && !is3DCoordinates && _info.epoch.isHasOriginCoordinate()) { // do we have XYZ data only?
                    if (_info.epoch.solution_type == -1) { // we have only XYZ data
                        if (!receiverModel.hasRTCM3CSData()) {
                            receiverModel.getCoordinateSystemInfo(); // try to get this message from receiver
                        }
                    }
                }
            }
        }

        if ((current_time - _info.lastUpdateTimeRadioLink) > 1000 * 2) { // every 2 sec
            _info.lastUpdateTimeRadioLink = current_time;
            // Links of correction type J are ignored, and the link with the strictly smallest
            // delay is kept, the first one winning ties. For example, delays 3, 3 and 7 keep the
            // first link with delay 3.
            ReceiverMessage_DL.DataLink[] arr = receiverModel.getLinkQuality();
            ReceiverMessage_DL.DataLink dl = null;
            if ((arr != null) && (arr.length > 0)) {
                for (ReceiverMessage_DL.DataLink dl1 : arr) {
                    if (dl1.correction_type == 'J') { // we do not need to consider it
                        continue;
                    }
                    if ((dl != null) && (dl1.delay_time >= dl.delay_time)) { // keep the smallest delay
                        continue;
                    }
                    dl = dl1;
                }
            }
            _info.dl = dl;

            SurveyModel model = SurveyModel.getInstance();

            // Outside NetHub mode the tag is N, R or S by the NTRIP client's protocol while it is
            // connected. In NetHub mode the tag is NH while connected.
            if (!_is_nethub_mode) {
                NtripClient.ENtripStatus status = model.getNtripStatus();
                if (SurveyDebug.shouldWriteSurveyDebug()) {
                    SurveyDebug.writeSurveyDebug("StatusBarUpdate: ntrip_status=" + status, 6);
                }
                if (status == NtripClient.ENtripStatus.ENS_CONNECTED) {
                    ServerSettings.EProtocol ntripProtocol = model.getNtripProtocol();
                    String protocol = (ntripProtocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) ? "N" :
                            ((ntripProtocol == ServerSettings.EProtocol.PROTOCOL_RCV) ? "R" : "S");
                    _info.ntripChar = protocol;
                } else {
                    _info.ntripChar = "";
                }
            }
            if (_is_nethub_mode) {
                NetHubClient.ENtripStatus nethub_status = model.getNetHubStatus();
                if (nethub_status == NetHubClient.ENtripStatus.ENS_CONNECTED) {
                    _info.ntripChar = "NH";
                } else {
                    _info.ntripChar = "";
                }
            }

            // Any receiver-base server status other than disconnected overrides the tag set above.
            RCVServer.ERCVServerStatus struct_rcv_status = model.getRCVServerStatus();
            if (struct_rcv_status != RCVServer.ERCVServerStatus.ERS_DISCONNECTED) { // we have some mode with several steps in it
                _info.ntripChar = (struct_rcv_status == RCVServer.ERCVServerStatus.ERS_CONNECTED) ? "RB" : "RB..."; // RB - receiver base, '...' - waiting
            }
        }

        // Status data timeout: 2.5 s for a GNSS receiver, 5 s for JMATE, and 30 s for any other
        // device.
        int TIMEOUT = 1000 * 30;
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
            TIMEOUT = 2500;
        } else if (ReceiverModel.isJMATE()) {
            TIMEOUT = 1000 * 5;
        }

        if (!_is_nethub_mode && (current_time - _info.lastUpdateTimeRoverMode) > TIMEOUT) { // once in 2.5 sec for GNSS
            // update rover mode, modem mode, tcp client mode
            StatusBarData status_bar_data = receiverModel.getStatusBarData();
            // One StatusBarData read refreshes rover mode, modem, base output, memory, battery and
            // file name together, so all their stamps share current_time.
            _info.lastUpdateTimeRoverMode = current_time;
            _info.lastUpdateTimeModem = current_time;
            _info.roverMode = status_bar_data.roverMode;
            // The modem fields are reset first so that values from the previous mode do not carry
            // over.
            _info.modem = "";
            _info.correctionType = "";
            _info.radioRssi = "";
            String mdm_mode = status_bar_data.modemmode;
            // Modem summary: slave or master gives GSM, and gprs gives GPRS followed by >, +, < or
            // - for PPP connecting, connected, disconnecting or off. uhf and fh also copy the
            // radio state, RSSI and VSWR.
            if (mdm_mode.equals("slave") || mdm_mode.equals("master")) {
                _info.modem = "GSM";
            } else if (mdm_mode.equals("gprs")) {
                _info.modem += "GPRS";
                String pppstate = status_bar_data.pppstate;
                if (pppstate.equals("connecting")) {
                    _info.modem += ">";
                } else if (pppstate.equals("connected")) {
                    _info.modem += "+";
                } else if (pppstate.equals("disconnecting")) {
                    _info.modem += "<";
                } else if (pppstate.equals("off")) {
                    _info.modem += "-";
                }
            } else if (mdm_mode.equals("uhf")) {
                _info.modem += "UHF";
                _info.radioStatus = status_bar_data.modemstate;
                _info.radioRssi = status_bar_data.uhfrssi;
                _info.radioVswr = status_bar_data.uhfvswr;
            } else if (mdm_mode.equals("fh")) {
                _info.modem += "FH";
                _info.radioStatus = status_bar_data.modemstate;
                _info.radioRssi = status_bar_data.uhfrssi;
                _info.radioVswr = status_bar_data.uhfvswr;
            }

            // A TCP client in ntrip or rcv mode appends N or R between spaces; for example, UHF
            // becomes UHF R followed by a space.
            String client_mode = status_bar_data.tcpclmode;
            if (client_mode.equals("ntrip")) {
                _info.modem += " N ";
            } else if (client_mode.equals("rcv")) {
                _info.modem += " R ";
            }

            // Rover role is assumed whenever a modem summary exists outside sp mode.
            if (_info.roverMode.equals("sp") || (_info.modem.length() == 0)) {
                _info.isRover = false;
            } else { // we might suspect rover mode
                _info.isRover = true;
            }
            if (_info.roverMode.equals("pp")) { // post processing mode
                _info.radioBytes = status_bar_data.modembytes; // used in rover mode as well to show that we receive correction data or not
                _info.radioError = status_bar_data.jppperr;
                _info.radioStatus = status_bar_data.jpppwarn;
            }

            // A receiver-base server that is not disconnected marks base mode even when there are
            // no output messages.
            boolean rcvConnected = (SurveyModel.getInstance().
                    getRCVServerStatus() != RCVServer.ERCVServerStatus.ERS_DISCONNECTED);
            if (!_is_nethub_mode) {
                String port = status_bar_data.outputPort;
                if (isEmptyOutputMessages(status_bar_data.outputMessages) && !rcvConnected) {
                    _info.isBase = false;
                } else { // it looks like this is output
                    _info.isBase = true;
                    port = status_bar_data.outputPort;
                    _info.radioBytes = status_bar_data.modembytes;
                    String id = "";
                    // The label for the output port depends on the receiver model checks; any port
                    // and model pair not listed gives an empty label.
                    if (port.equals("dev/blt/b")) {
                        id = "Blt";
                    } else if (port.equals("dev/ser/b") && receiverModel.isTriumph1()) {
                        id = "SerB";
                    } else if (port.equals("dev/ser/c") && (receiverModel.isTriumph1() || receiverModel.isSigma())) {
                        id = "Gsm";
                    } else if (port.equals("dev/ser/d") && receiverModel.isTriumph1()) {
                        id = "uhf";
                    } else if (port.equals("dev/ser/b") && receiverModel.isSigma()) {
                        id = "uhf";
                    } else if (port.equals("dev/mdm/a") && (receiverModel.isTriumph3() || receiverModel.isTriumph1MPlus())) {
                        id = "uhf";
                    } else if (port.equals("dev/mdm/b") && (receiverModel.isTriumph3() || receiverModel.isTriumph1MPlus())) {
                        id = "uhf";
                    } else if (port.equals("dev/gsm/a") && (receiverModel.isTriumph3() || receiverModel.isTriumph1MPlus())) {
                        id = "gsm";
                    }
                    // The port label only fills an otherwise empty modem summary.
                    if (_info.modem.length() == 0) {
                        _info.modem = id;
                    }

                    _info.correctionType = "";
                    // rtcm3 is tested before rtcm because the text rtcm3 also contains rtcm.
                    if (status_bar_data.outputMessages.indexOf("rtcm3") != -1) {
                        _info.correctionType = "rtcm3";
                    } else if (status_bar_data.outputMessages.indexOf("cmr") != -1) {
                        _info.correctionType = "cmr";
                    } else if (status_bar_data.outputMessages.indexOf("rtcm") != -1) {
                        _info.correctionType = "rtcm";
                    }
                }
            }

            _info.lastUpdateTimeMemory = current_time;
            _info.freeMemory = status_bar_data.freeMemory;

            _info.lastUpdateTimeBattery = current_time;
            _info.isPowerExternal = status_bar_data.isExternalPower;
            _info.voltage = status_bar_data.voltage;
            _info.batteryPercentage = status_bar_data.batteryPercentage;
            _info.temperature = status_bar_data.temperature;

            _info.lastUpdateTimeFileName = current_time;
            _info.fileName = status_bar_data.fileName;
        }
    }


    /**
     * Empty text, or {} anywhere in the text, counts as no output messages.
     */
    public boolean isEmptyOutputMessages(String msgs) {
        if (msgs.length() == 0)
            return true;
        if (msgs.indexOf("{}") != -1)
            return true;

        return false;
    }

    /**
     * Sets icon and text into specified status bar cell (control).
     *
     * @param cellNumber - number of cell on status bar
     * @param iconId     - resource id for needed icon
     * @param text       - string which will be written near to icon
     */
    public void setStatusBarIcon(int cellNumber, int iconId, String text) {
        // Out-of-range cell numbers are ignored.
        if (cellNumber < 0 || cellNumber >= _status_bar_icons.length) {
            return;
        }

        StatusBarIcon sbi = _status_bar_icons[cellNumber];
        boolean isFirst = _status_bar_icons_firsttime[cellNumber];
        // Icon and text are compared separately, so only the part that changed touches its view.
        // The cache is updated even without an Activity, so values set while detached are drawn
        // only when a first-time flag forces it.
        if (iconId != sbi.cur_icon_id || isFirst) {
            sbi.cur_icon_id = iconId;
            if (_activity != null) {
                ImageView iv = (ImageView) _activity.findViewById(sbi.icon_resource_id);
                if (iv != null) {
                    iv.setImageResource(sbi.cur_icon_id);
                }
            }
        }
        if (!text.equals(sbi.cur_text) || isFirst) {
            sbi.cur_text = text;
            if (_activity != null) {
                TextView tv = (TextView) _activity.findViewById(sbi.text_resource_id);
                if (tv != null) {
                    tv.setText(sbi.cur_text);
                }
            }
        }
        // After any call, the cell goes back to writing only changed values.
        _status_bar_icons_firsttime[cellNumber] = false;
    }

    /**
     * Forces the solution icon view to redraw without changing its image resource.
     */
    public void updateSolutionIcon() {
        if (_activity != null) {
            ImageView iv = (ImageView) _activity.findViewById(_status_bar_icons[0].icon_resource_id);
            if (iv != null) {
                iv.invalidate();
            }
        }
    }

    /**
     * With an Activity, colors every cell's text and records the color as both current and
     * default; without one, only the default is stored.
     */
    public void setStatusBarTextColor(int new_color) {
        if (_activity != null) {
            _currentStatusBarColor = new_color;
            _statusBarColor = new_color;

            for (StatusBarIcon sbi : _status_bar_icons) {
                TextView tv = (TextView) _activity.findViewById(sbi.text_resource_id);
                if (tv != null) {
                    tv.setTextColor(new_color);
                }
            }

        } else {
            _statusBarColor = new_color;
        }
    }

    /**
     * Colors one cell's text without changing the stored default, so the next whole-bar color
     * change overrides it.
     */
    public void setStatusBarTextColor(int cellNumber, int color) {
        if (cellNumber < 0 || cellNumber >= _status_bar_icons.length) {
            return;
        }
        StatusBarIcon sbi = _status_bar_icons[cellNumber];

        if (_activity != null) {
            TextView tv = (TextView) _activity.findViewById(sbi.text_resource_id);
            if (tv != null) {
                tv.setTextColor(color);
            }
        }
    }


    public void setStatusBarTextStyle(int style) {
        _currentStatusBarStyle = style;
    }


    /**
     * Set true by a status-bar click and read by connectToActivity and disconnectFromActivity.
     */
    public void setNeedReenableMessages(boolean need) {
        _isNeedReenableMessages = need;
    }

    public String getWiFiId() {
        long ct = System.currentTimeMillis();
        // A cached SSID younger than 5000 ms is returned as is; a null cache always triggers a
        // lookup.
        if ((ct - _lastWiFiNameAsk) <= 5000 && _lastWiFiName != null) {
            return _lastWiFiName;
        }
        _lastWiFiName = obtainWiFiId();
        _lastWiFiNameAsk = System.currentTimeMillis();
        return _lastWiFiName;
    }

    /**
     * Returns an empty string when no Activity is attached or Wi-Fi is off. Otherwise it returns
     * the SSID from WifiManager with double quotes removed.
     */
    public String obtainWiFiId() {
        if (_activity == null)
            return "";

        Context context = _activity.getApplicationContext();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            // the SSID can be quoted
            return wm.getConnectionInfo().getSSID().replace("\"", "");
        }
        return "";
    }

}
