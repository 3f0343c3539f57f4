package com.eldenia.survey;

import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.Date;

/**
 * Holds the survey state and runs the correction-link and survey worker threads. The worker
 * threads read and write the public fields directly, and none of these fields is synchronized.
 */
public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener {

    public enum ESurveyMode {
        ESM_STOPPED,
        ESM_STARTED
    }

    /**
     * Returned by stopPointSurveying. ERROR means a stakeout or trajectory store failed; the
     * STATIC and REMOTE_TS paths return whatever storePointAndNext returns.
     */
    public enum EStorePointResult {
        OK,
        HYBRID_RTK,
        DUPLICATE,
        ERROR
    }

    public ESurveyMode _survey_status;
    public Thread _t;
    public Handler _handlerNtrip;
    public Thread _tNetHub;
    public SurveyStatusChangeListener _surveyStatusChangeListener;
    public Handler _surveyStatusChangeHandler;

    public Date _endTime;

    public Thread _tNtripServer;
    public Thread _rcv_t;
    public Thread _surveyingThread;

    public ServerSettings _serversettings;
    public ServerSettings _settingsNetHub;
    public ServerSettings _settingsNtripServer;
    public ServerSettings _rcv_settings;

    /**
     * Counts consecutive NTRIP sessions that ended less than 10 s after they started; a session
     * lasting longer resets it to 0.
     */
    public int _reconnectNtripAttempt = 0;

    public NtripClient _ntrip_client;
    public NetHubClient _nethub_client;
    public NtripServer _ntrip_server;
    public RCVServer _rcv_server;

    public boolean _isNtripNethubRcvLog;

    public boolean _isNtripServerRcvLog;

    public boolean _isReconnectNetHub;
    public boolean _isReconnectNtripServer;

    public boolean _isReconnectRCV;

    public boolean _isInStoppingSurvey;
    public boolean _isResultReady;
    public boolean _isReconnectNtrip;

    public boolean _isSurveyThreadWork;
    public boolean _stopLiftAndTiltThread;
    public boolean _isRun;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one. Listener callbacks posted from the worker threads run on that thread.
     * Passing null keeps the old handler.
     */
    public void setSurveyStatusChangeListener(SurveyStatusChangeListener listener) {
        _surveyStatusChangeListener = listener;
        if (listener != null) {
            _surveyStatusChangeHandler = null;
            _surveyStatusChangeHandler = new Handler();
        }
    }

    /**
     * Expects comma-separated "n,e,h[,hi]" in the current CWS system. With fewer than three fields
     * the station is left unchanged; the instrument height is set only when a fourth field is
     * present.
     */
    public void setTSStation(String strPoint) {
        if (strPoint==null) return;

        SurveySettings ss = SurveySettings.getInstance();

        String[] line = strPoint.split("\\,");

        if (line != null && line.length >= 3) {
            ConvertAndFormat caf = ConvertAndFormat.getInstance();

            Coordinate coordinate = caf.stringsToCoordinate(new String[]{line[0], line[1], line[2]}, caf.getCWS().csid);

            ss._ts_station_position_cws = coordinate.clone();

            Coordinate cwgs84 = coordinate.clone();
            // The WGS84 position is replaced only when the conversion succeeds; otherwise the
            // previous value stays.
            if (caf.toWGS84(cwgs84)) {
                ss._ts_station_position_wgs84 = cwgs84;
            }

            // The job lookup uses the CWS coordinate, not the WGS84 one.
            ss._ts_station = JobDB.getInstance().findTSStationByCoordinate(ss._ts_station_position_cws.n(), ss._ts_station_position_cws.e(), ss._ts_station_position_cws.h());
        }

        if (line != null && line.length >= 4) {
            ss._ts_hi = ConvertAndFormat.getInstance().stringToHeight(line[3]);
        }
    }

    /**
     * Returns false when a NetHub thread already exists. The loop opens a new client every 5 s
     * after each session ends, until stopNetHub clears _isReconnectNetHub.
     */
    public boolean startNetHub(ServerSettings ss) {
        if (_tNetHub != null) {
            return false;
        }

        _settingsNetHub = ss;

        _isReconnectNetHub = true;

        _tNetHub = new Thread(new Runnable() {
            public void run() {
                while (_isReconnectNetHub) {
                    // Drops the client from the previous pass before a new one is created.
                    clearNetHub();

                    ReceiverModel rcvModel = ReceiverModel.getInstance();

                    _nethub_client = new NetHubClient(_settingsNetHub, rcvModel);

                    if(_isNtripNethubRcvLog)
                        _nethub_client.startLog();

                    _nethub_client.runNetHub();

                    if (_isReconnectNetHub) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        _tNetHub.start();

        return true;
    }

    /**
     * Returns false when an NTRIP thread already exists. A session that ends within 10 s counts as
     * a failed attempt. After six such failures in a row (a count above 5), the loop waits 1 s and
     * stops reconnecting.
     */
    public boolean startNtrip(final ServerSettings ss, final Handler handlerNtrip) {
        if (_t != null) {
            return false;
        }

        _handlerNtrip = handlerNtrip;

        Log.d("startNtrip", "1. _handlerNtrip=" + _handlerNtrip);

        _serversettings = ss;

        _isReconnectNtrip = true;
        _reconnectNtripAttempt = 0;

        _t = new Thread(new Runnable() {
            public void run() {
                while (_isReconnectNtrip) {
                    if (_reconnectNtripAttempt > 5) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt during this wait ends the thread with _isReconnectNtrip
                            // still true.
                            break;
                        }
                        _isReconnectNtrip = false;
                        continue;
                    }

                    clearNtrip();

                    if (_serversettings!=null) {
                        if (_serversettings._protocol != null) {
                            ReceiverModel rcvModel = ReceiverModel.getInstance();

                            ServerSettings.EProtocol protcol = _serversettings._protocol;

                            String correctionType = "";

                            if (protcol == ServerSettings.EProtocol.PROTOCOL_NTRIP)
                                if (_serversettings._ntrip != null)
                                    correctionType = _serversettings._ntrip._rover_corrections_type;

                            if (protcol == ServerSettings.EProtocol.PROTOCOL_RCV)
                                if (_serversettings._rcv != null)
                                    correctionType = _serversettings._rcv._rover_corrections_type;

                            // For base protocols, the correction type follows the rover client
                            // type set in _rcvbase; with OFF it stays empty.
                            if (protcol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE ||
                                    protcol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE ||
                                    protcol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {

                                if (ss._rcvbase != null) {
                                    if (ss._rcvbase._client_type != RCVBaseSettings.ClientType.OFF) {
                                        if (ss._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP) {
                                            correctionType = _serversettings._ntrip._rover_corrections_type;
                                        } else if (ss._rcvbase._client_type == RCVBaseSettings.ClientType.RCV) {
                                            correctionType = _serversettings._rcv._rover_corrections_type;
                                        }
                                    }
                                }
                            }


                            if (protcol == ServerSettings.EProtocol.PROTOCOL_JPPP)
                                correctionType = "jppp";

                            // An empty correction type skips entering AIM; the client is still
                            // started below.
                            if (correctionType != null) {
                                if (correctionType.length() > 0) {
                                    String aim = ReceiverModel.AIMPortToString(_serversettings._aimport);

                                    String sRoverCorrections = RTKBaseParameters.convertToCorrectionForRover(correctionType);

                                    // The port string gets a "dev/" prefix, so "ser/b" becomes
                                    // "dev/ser/b". A null or empty port falls back to
                                    // "dev/tcpcl/a".
                                    if (aim != null) {
                                        if (aim.length() > 0)
                                            aim = "dev/" + aim;
                                        else
                                            aim = "dev/tcpcl/a";
                                    } else {
                                        aim = "dev/tcpcl/a";
                                    }

                                    // On Triumph3 and Omega receivers the serial B port is
                                    // replaced with the TCP client port.
                                    if (rcvModel.isTriumph3() || rcvModel.isOmega()) {
                                        if (aim.equals("dev/ser/b"))
                                            aim = "dev/tcpcl/a";
                                    }

                                    rcvModel.enterAIM(sRoverCorrections, aim);
                                }
                            }

                            Log.d("startNtrip", "2. _handlerNtrip=" + _handlerNtrip);
                            _ntrip_client = new NtripClient(_serversettings, ReceiverModel.getInstance(), _handlerNtrip);

                            if (_isNtripNethubRcvLog)
                                _ntrip_client.startLog();

                            Date dt = new Date();

                            double h = ss._maxWorkTimeHours;
                            if (h > 0) {
                                long mst = System.currentTimeMillis();

                                // Hours are converted to milliseconds and added to the current
                                // time, e.g. 1.5 h gives 5,400,000 ms. A value of 0 or below
                                // passes 0 to setEndWorkingTime.
                                double sec = ss._maxWorkTimeHours * 1000.0 * 3600;

                                mst += sec;
                                _ntrip_client.setEndWorkingTime(mst);
                            } else {
                                _ntrip_client.setEndWorkingTime(0);
                            }

                            _ntrip_client.runNtrip();

                            // This measures how long runNtrip ran, which decides whether the
                            // attempt counter grows or resets.
                            long dif = new Date().getTime() - dt.getTime();
                            if (dif < 10000) {
                                ++_reconnectNtripAttempt;
                            } else {
                                _reconnectNtripAttempt = 0;
                            }

                            if (_isReconnectNtrip) {
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else
                            break;
                    } else
                        break;
                }
            }
        });
        _t.start();

        return true;
    }

    /**
     * Returns false when an NTRIP server thread already exists. Each session is followed by a 5 s
     * pause and a new server until stopNtripServer clears the flag.
     */
    public boolean startNtripServer(ServerSettings ss) {
        if (_tNtripServer != null) {
            return false;
        }

        _settingsNtripServer = ss;

        _isReconnectNtripServer = true;

        if (_tNtripServer != null) {
            stopNtripServer();
        }

        _tNtripServer = new Thread(new Runnable() {
            public void run() {
                while (_isReconnectNtripServer) {
                    clearNtripServer();

                    ReceiverModel rcvModel = ReceiverModel.getInstance();

                    _ntrip_server = new NtripServer(_settingsNtripServer, rcvModel);

                    if(_isNtripServerRcvLog)
                        _ntrip_server.startLog();

                    _ntrip_server.runNtripServer();

                    if (_isReconnectNtripServer) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        _tNtripServer.start();

        return true;
    }

    /**
     * Returns false when an RCV server thread already exists. This loop uses the same log flag as
     * the NTRIP and NetHub clients.
     */
    public boolean startRCVServer(ServerSettings ss) {
        if (_rcv_t != null) {
            return false;
        }

        _rcv_settings = ss;

        _isReconnectRCV = true;

        _rcv_t = new Thread(new Runnable() {
            public void run() {
                while (_isReconnectRCV) {
                    clearRCVServer();

                    ReceiverModel rcvModel = ReceiverModel.getInstance();

                    _rcv_server = new RCVServer(_rcv_settings, rcvModel);

                    if(_isNtripNethubRcvLog)
                        _rcv_server.startLog();

                    _rcv_server.runRCVServer();

                    if (_isReconnectRCV) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        _rcv_t.start();

        return true;
    }

    /**
     * The flag is set first, so clients created later by the reconnect loops also start logging.
     * The method returns false if any running client fails to start its log.
     */
    public boolean startNtripNethubRCVLoggin() {
        boolean res = true;

        _isNtripNethubRcvLog = true;

        if (_ntrip_client != null) {
            res = _ntrip_client.startLog();
        }

        if (_nethub_client != null && !_nethub_client.startLog()) {
            res = false;
        }

        if (_rcv_server != null && !_rcv_server.startLog()) {
            res = false;
        }

        return res;
    }

    public void startSurveyThread() {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread _pointName=" + SurveySettings.getInstance()._pointName);
        }
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread _surveyingThread=" + _surveyingThread);
        }

        Log.d("ANTEST", "startSurveyThread()");

        // Only one survey thread runs. A repeated call only sets _isSurveyThreadWork.
        if (_surveyingThread == null) {
            _surveyingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isSurveyOver = false;
                    Log.d("ANTEST", "startSurveyThread: started thread");
                    _isRun = true;
                    _survey_status = ESurveyMode.ESM_STARTED;
                    initSurveyVariablesStart();

                    if (SurveyDebug.shouldWriteSurveyDebug()) {
                        SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread in thread _survey_status=" + _survey_status);
                    }

                    if (_surveyStatusChangeListener != null) {
                        _surveyStatusChangeHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener is read again here because it can be
                                        // cleared between the post and the run.
                                        SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                                        if (listener != null) {
                                            listener.SurveyStartedOK();
                                            Log.d("ANTEST", "SurveyStartedOK()");
                                        }
                                    }
                                }
                        );
                    }

                    // Each pass calls surveyingInThread until it reports the survey is over or
                    // another thread changes the status. Passes are 200 ms apart in RTK mode and 1
                    // s apart otherwise.
                    while (_survey_status == ESurveyMode.ESM_STARTED) {
                        isSurveyOver = surveyingInThread();

                        if (isSurveyOver) {
                            //all done, exit thread
                            if (SurveyDebug.shouldWriteSurveyDebug()) {
                                SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread isSurveyOver=" + isSurveyOver);
                            }
                            break;
                        } //end if survey over

                        //wait before the next pass
                        SurveySettings surveySettings = SurveySettings.getInstance();
                        long sleepTime = (surveySettings._isRTKMode ? 200 : 1000);
                        try {
                            Thread.sleep(sleepTime);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached with STARTED only when surveyingInThread ended the survey, so
                    // stopSurvey runs from this worker thread.
                    if (_survey_status == ESurveyMode.ESM_STARTED) {
                        //thread finished, but we are still in surveying status - let's call stop!
                        if (SurveyDebug.shouldWriteSurveyDebug()) {
                            SurveyDebug.writeSurveyDebug("startSurveyThread stop already started");
                        }
                        stopSurvey(); //it will update status to stop there
                    } //end if still is surveying

                    //clearing thread ptr
                    _surveyingThread = null;

                    _isRun = false;
                }   //end run
            });
            _surveyingThread.start();
        }
        else {
            _isSurveyThreadWork = true;
        }
    }

    /**
     * The correction links are stopped before the survey. Lift-and-tilt is only flagged to stop.
     */
    public void stopBackgroundServices() {
        stopNtrip();
        stopRCVServer();
        stopNtripServer();
        stopNetHub();
        stopSurvey();
        stopLiftAndTiltThread();
    }

    public void stopLiftAndTiltThread() {
        _stopLiftAndTiltThread = true;
    }

    public boolean stopNetHub() {
        _isReconnectNetHub = false;

        clearNetHub();

        // Nulling the reference lets startNetHub run again. The old thread exits only after its
        // current session and its pause, once it sees the flag cleared.
        _tNetHub = null;

        return true;
    }

    /**
     * Returns the result of leaving AIM on the receiver.
     */
    public boolean stopNtrip() {
        _isReconnectNtrip = false;
        _reconnectNtripAttempt = 0;

        clearNtrip();

        _t = null;
        _handlerNtrip = null;

        return ReceiverModel.getInstance().exitAIM();
    }

    /**
     * Always returns true; individual stopLog results are not checked.
     */
    public boolean stopNtripNethubRCVLoggin() {
        boolean res = true;

        _isNtripNethubRcvLog = false;

        if (_ntrip_client != null)
            _ntrip_client.stopLog();

        if (_nethub_client != null)
            _nethub_client.stopLog();

        if (_rcv_server != null)
            _rcv_server.stopLog();

        return res;
    }

    public boolean stopNtripServer() {
        _isReconnectNtripServer = false;

        clearNtripServer();

        _tNtripServer = null;

        return true;
    }

    /**
     * With a total-station device the receiver stop steps are skipped. In every case the end time
     * is stamped and the status becomes ESM_STOPPED. A point is stored only in RTK mode, when a
     * result is ready and isStore is true.
     */
    public EStorePointResult stopPointSurveying(final boolean isStore) {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.stopPointSurveying: isStore=" + isStore);
        }
        SurveySettings surveySettings = SurveySettings.getInstance();
        ReceiverModel receiver = ReceiverModel.getInstance();
        boolean isSurveyingInStakeout = surveySettings._isSurveyingInStakeout;

        boolean isFromSurveyModule = (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS);

        // Epoch collection keeps running while lift-and-tilt is active.
        if (!isLiftAndTiltActivated()) {
            receiver.setCollectEpochs(false);
        }
        receiver.getEpochs();

        if (!isFromSurveyModule) {
            if (receiver.isWorking()) {
                boolean isPointName = surveySettings._isSNGMode || surveySettings._isRTKMode;
                // The stop event carries the point name only in SNG or RTK mode.
                receiver.writeStopEvents(isPointName ? surveySettings._pointName : null);
                receiver.setDynamicMode(true);

                programSessionToClear();
            }

            if (isHybridRTKOn() || isRTPKOn()) {
                receiver.stopReceiverFileB();

                // An RTPK file is deleted only if _RTPKRemoveFiles is set. A hybrid RTK file is
                // kept only when hybrid RTK is ready but there is no current epoch.
                if(isRTPKOn()){
                    if(surveySettings._RTPKRemoveFiles) {
                        deleteHybridRTKFile();
                    }
                }else {
                    boolean isHybridRTKOk = hasCurrentEpoch() || !isHybridRTKReady();
                    if (isHybridRTKOk) {
                        deleteHybridRTKFile();
                    }
                }
            } //end stop ptk stream
        } //end not survey point

        _endTime = new Date(System.currentTimeMillis());
        surveySettings._endTime = new Date(System.currentTimeMillis());
        _survey_status = ESurveyMode.ESM_STOPPED;

        EStorePointResult result = EStorePointResult.OK;

        if (!surveySettings._isRTKMode) {
            if (surveySettings._isSNGMode) {
                // In SNG mode the next point name is prepared here, because no point is stored on
                // this path.
                surveySettings._pointName = NameGenerator.generateNextName(surveySettings._pointName);

                if (!surveySettings._isKeepDescriptionsAfterSurvey) {
                    surveySettings._pointDescription = "";
                }

                surveySettings._surveyType = SurveySettings.SurveyType.STOP_AND_GO;
            }
        } else { //rtk mode
            if (_isResultReady && isStore) {
                if (isSurveyingInStakeout) {
                    if (!storeStakeout()) {
                        result = EStorePointResult.ERROR;
                    }
                } else { //regular rtk survey
                    if (surveySettings._surveyType == SurveySettings.SurveyType.STATIC ||
                            surveySettings._surveyType == SurveySettings.SurveyType.REMOTE_TS) {
                        result = storePointAndNext();
                    } else if (surveySettings._surveyType == SurveySettings.SurveyType.TRAJECTORY) {
                        // Fast and 5 Hz trajectory surveys turn off the extra survey messages when
                        // they stop.
                        if (surveySettings._isFastSurvey || surveySettings._is5HzMode) {
                            receiver.enableMessagesForSurvey(false);
                        }
                        boolean isStoredOk = true;
                        // When the trajectory is stored as points, no trajectory end is written.
                        if (!surveySettings._trajectoryAsPoints) {
                            isStoredOk = storeTrajectoryEnd();
                        }
                        if (!isStoredOk) {
                            result = EStorePointResult.ERROR;
                        }
                        surveySettings._pointName = SurveySettings.generateNextSiteName(surveySettings._pointName);
                        if (!surveySettings._isKeepDescriptionsAfterSurvey) {
                            surveySettings._pointDescription = "";
                        }
                        // Clearing the last vertex makes the next trajectory start fresh instead
                        // of joining this one.
                        surveySettings._previousTrajectoryVertex = null;

                        if (_surveyStatusChangeListener != null) {
                            _surveyStatusChangeHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                                            if (listener != null) {
                                                listener.SurveyNameUpdated();
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            }
            // Every RTK path resets the survey type to RTK, whether or not anything was stored.
            surveySettings._surveyType = SurveySettings.SurveyType.RTK;
        }
        return result;
    }

	public boolean stopRCVServer() {
        _isReconnectRCV = false;

        clearRCVServer();

        _rcv_t = null;

        return true;
    }

    /**
     * If stopSurvey is entered again while stopSurvey2 is running, the nested call only clears the
     * flag and returns. The outer call then sets ESM_STOPPED.
     */
    public void stopSurvey() {
        if (_isInStoppingSurvey) {
            _isInStoppingSurvey = false;
            return;
        }

        _isInStoppingSurvey = true;
        stopSurvey2();
        _survey_status = ESurveyMode.ESM_STOPPED;
        _isInStoppingSurvey = false;
    }
}
