package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.rtpk.RTPKResult;
import com.eldenia.rtpk.SolutionType;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Survey state shared by the survey screens. Most fields are public and are written directly. The
 * fields holding trajectory and RTPK state are reset while holding the mutex objects named for
 * them.
 */
public class SurveyModel extends com.eldenia.utils.internationalization.T implements MapCurrentPositionListener, SensorEventListener {
    public RTPKResult                   _RTPKLastResult;
    public RTPKResult                   _RTPKResult;
    public String                       _RTPKString;
    public Date                         _beginTime;
    public Date                         _endTime;
    public String                       _hybridRTKFileName;
    public boolean                      _isLiftAndTiltAllEpochsCollectedSoundPlayed;
    public boolean                      _isLiftAndTiltAnyEpochCollectedSoundPlayed;
    public boolean                      _isResultReady;
    public Coordinate                   _lastIMURefPosition;
    public EpochAverager                _result_position;
    public EpochAverager                _result_position_hybridrtk;
    public EpochAverager                _result_position_imu;
    public TSEpoch                      _result_position_rtpk;
    public SolutionType _rtpk_solution;
    public Thread                       _surveyingThread;
    public SurveyInfoMode _survey_info_mode                 = SurveyInfoMode.SURVEY;
    public boolean                      _isInResetRTK = false;
    public String                       _mutexCurrentTrajectory;
    public boolean                      _isLiftAndTiltActivated;
    public boolean                      _isRoverMoved;
    public boolean                      _isRoverMoveInformed;
    public boolean                      _isNtripNethubRcvLog;
    public int                          _RTCM3CSResetCount;
    public boolean                      _isRTCM3CSReset;
    public boolean                      _ts_measure_command_sent;
    public boolean                      _ts_measure_recceived;
    public long                         _lastSavedRemotePointTime;
    public long                         _lastRTPKCheckTime;
    public long                         _lastRTPKEpochCount;
    public long                         _RTPKEpochCount;
    public boolean                      _isRTPKStart;
    public String                       _RTPKStringMutex, _RTPKResultMutex;
    public boolean                      _isIMUScriptIsSent;
    public double                       _lastIMUAntennaHeight;
    public ESurveyMode                  _survey_status;
    public ArrayList                    _verifyGroups;
    public int                          _total_epoch_count;
    public int                          _accepted_epoch_count;
    public int                          _rejected_epoch_count;
    public SurveyTrajectory             _current_trajectory;


    public enum SurveyInfoMode{
        SURVEY_STARTING,
        SURVEY_STOPPING,
        SURVEY,
        SURVEY_CONFIRMATION,
        STAKEOUT_CONFIRMATION
    }
    public SurveyInfoMode getSurveyInfoModeSurvey() {
        return _survey_info_mode;
    }
    public enum ESurveyMode{
        ESM_STOPPED,
        ESM_STARTED
    }
    public ESurveyMode getSurveyStatus() {
        return _survey_status;
    }
    /**
     * Builds the status line for the current info mode. It also sets SurveySettings._endTime to
     * now on every call. When started, text is produced only for the TRAJECTORY and STATIC survey
     * types; otherwise the result is empty.
     */
    public String getSurveyStatusString(final Context c, boolean short_text) {
        final SurveySettings ss = SurveySettings.getInstance();
        ss._endTime = new Date(System.currentTimeMillis());
        String res = "";
        final long milsec = getTimeDifference();
        final long milsecEnd = (ss._isRTKMode) ? getRemainTimeRTK() : getRemainTime();
        long count = 0;

        // Epoch count is estimated from elapsed time and the logging rate in seconds. For example,
        // 10000 ms at rate 1 gives 10, and at rate 0.2 gives 50.
        final double rate = (ss._isRTKMode)? SurveySettings.getInstance()._PortLoggingRate :
                SurveySettings.getInstance()._FileLoggingRate;
        // A non-positive rate leaves the count at 0 instead of dividing by zero.
        if(rate > 0)
            count = (int)(milsec/(rate*1000));
        if(_survey_info_mode == SurveyInfoMode.SURVEY){
            SurveySettings.SurveyType type       = ss._surveyType;
            boolean IsSurveyStarted = (getSurveyStatus() == ESurveyMode.ESM_STARTED);
            // In RTK mode the time estimate is replaced by the real accepted epoch count.
            if(ss._isRTKMode) count=_accepted_epoch_count;
            if(IsSurveyStarted)
                if(type == SurveySettings.SurveyType.TRAJECTORY){
                    res = count + " " + c.getString(R.string.epochs_collected2);
                    if(!short_text)res+=" " + getTimeDifferenceString(c, milsec);
                }
                else if(type == SurveySettings.SurveyType.STATIC){
                    if(ss._isRTKMode){
                        String tmp = getTimeDifferenceString(c, milsec);
                        res = ((c != null)? c.getString(R.string.elapsed_time) : "") + " " + tmp;
                        int total_epoch_count = (ss._isRTKMode) ? ss._occupationTimeRTK : ss._occupationTimePP;
                        // A non-positive occupation without verify mode, or an active
                        // lift-and-tilt, means there is no epoch limit, so only the count is
                        // shown.
                        if((total_epoch_count <= 0 && !ss._verifyMode) || isLiftAndTiltActivated())
                            if(short_text) return String.format(c.getString(R.string.string_epochs_without_limit), count, _rejected_epoch_count);
                            else res+=count;
                        else{
                            if(ss._verifyMode){
                                // In verify mode the target is groups times epochs per group. For
                                // example, 3 groups of 10 gives "count / 30".
                                total_epoch_count =
                                        ss._verifyNumberOfEpochsInGroup*ss._verifyNumberOfGroups;
                                // While RTK is being reset, the short and long forms both return
                                // only the reset message.
                                if(_isInResetRTK) return c.getString(R.string.string_epochs_reset);
                                if(short_text) return String.format(c.getString(R.string.string_epochs_format), count, total_epoch_count, _rejected_epoch_count);
                                else res+=count + " / " + total_epoch_count;
                            }
                            else
                                if(short_text) return String.format(c.getString(R.string.string_epochs_format), count, total_epoch_count, _rejected_epoch_count);
                                else res+=count + " / " + total_epoch_count;
                        }
                        res+=" " + c.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " "  + c.getString(R.string.epochs_rejected) + ")";
                    }
                    else{
                        // Post-processing shows the remaining time. That string already ends with
                        // a space, so the count follows it directly.
                        res = ((c != null)? c.getString(R.string.remain) : "") + " " +
                                getTimeDifferenceString(c, milsecEnd) + count + " " +
                                ((c != null)? c.getString(R.string.epochs_collected2) : "");
                    }
                }
        } else if(_survey_info_mode == SurveyInfoMode.SURVEY_STARTING)
            res = __("Survey is starting...");
        else if(_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING)
            res = __("Survey is stopping...");
        return res;
    }
    /**
     * Returns 0 before the first start, when _beginTime is still null.
     */
    public long getSurveyigTimeMills(){
        if(_beginTime == null)
            return 0;
        return new Date().getTime() - _beginTime.getTime();
    }
    /**
     * Percentage of accepted epochs against the target. For example, 30 accepted of 120 gives 25.
     * It returns 0 when stopped, in lift-and-tilt mode, or when not in verify mode and the RTK
     * occupation is not positive.
     */
    public float getSurveyingPercent() {
        if((getSurveyStatus() == ESurveyMode.ESM_STARTED)) {
            final SurveySettings ss = SurveySettings.getInstance();
            if (!ss._isLiftAndTiltMode)
                if (ss._verifyMode) {
                    int total_epoch_count = ss._verifyNumberOfGroups * ss._verifyNumberOfEpochsInGroup;
                    return ((float) _accepted_epoch_count * 100) / total_epoch_count;
                } else {
                    if (ss._occupationTimeRTK > 0)
                        return ((float) _accepted_epoch_count * 100) / ss._occupationTimeRTK;
                }
        }
        return 0;
    }
    /**
     * Milliseconds since SurveySettings._startTime, which is set in initSurveyAverageVariables.
     */
    public long getTimeDifference(){
        long res = 0;
        Date sd = SurveySettings.getInstance()._startTime;
        Date ed = new Date(System.currentTimeMillis());
        res = (ed.getTime() - sd.getTime());
        return res;
    }
    /**
     * Formats a duration, omitting leading zero units. Once a larger unit is shown, every smaller
     * one follows even when zero. For example, 3723000 ms gives "1 hours 2 minutes 3 seconds ",
     * using the localized unit names and keeping the trailing space. Negative values, values under
     * one second, and a null context all give "".
     */
    public String getTimeDifferenceString(final Context c, long milsec) {
        if(milsec < 0)
            return "";
        long i = (milsec / 1000) % 60;
        long j = (milsec / 60000) % 60;
        long k = (milsec / 3600000) % 24;
        long l = (milsec / 86400000);
        if(c == null)
            return "";
        String str = c.getString(R.string.seconds);
        String str2 = c.getString(R.string.minutes);
        String str3 = c.getString(R.string.hours);
        String str4 = c.getString(R.string.days);
        String res = "";
        if(l > 0){
            res += l + " " + str4 + " ";
        }
        if(k > 0 || l > 0)
            res += k + " " + str3 + " ";
        if(j > 0 || k > 0 || l > 0)
            res += j + " " + str2 + " ";
        if(i > 0 || j > 0 || k > 0 || l > 0)
            res += i + " " + str + " ";
        return res;
    }
    /**
     * Last vertex of the current trajectory, or null when there is no trajectory or it has no
     * vertexes.
     */
    public GPSEpoch getTrajectoryResultGpsEpoch(){
        if((_current_trajectory != null) && _current_trajectory.hasVertexes()){
            return _current_trajectory.getVertex(_current_trajectory.getVertexCount()-1);
        }
        return null;
    }
    // Derives NEH from the station position and the measured angles and slope distance
    public void handleTSEpoch(GPSEpoch epoch) {
        if (epoch == null){
            return;
        }
        if(!(epoch instanceof TSEpoch))
            return;
        final TSEpoch _ts = (TSEpoch)epoch;
        final SurveySettings ss = SurveySettings.getInstance();
        // Epochs that already carry NEH are left unchanged. So are epochs without angles and
        // distance, or without a station position.
        if (!epoch.hasNEH){
            if(_ts.hasHAVAD && ss._ts_station_position_cws != null){
                final double va   = _ts.getZA();
                final double ha   = _ts.ha;
                // Only dtype 1 is converted; other distance types stay without NEH. Example: s =
                // 100, getZA() = 60 and ha = 0 give dheight = 50, dns = 86.6 and dew = 0.
                if(_ts.dtype == 1){
                    final double s     = _ts.d;
                    final double dheight  = s*Math.cos(DEG2RAD.Deg2Rad(va));
                    final double dns   = s*Math.sin(DEG2RAD.Deg2Rad(va))*Math.cos(DEG2RAD.Deg2Rad(ha));
                    final double dew   = s*Math.sin(DEG2RAD.Deg2Rad(va))*Math.sin(DEG2RAD.Deg2Rad(ha));
                    final double n = ss._ts_station_position_cws.n() + dns;
                    final double e = ss._ts_station_position_cws.e() + dew;
                    // The height adds the difference _ts_hi minus _ts_hr to the station height and
                    // the vertical component.
                    final double h = ss._ts_station_position_cws.h() + dheight + ss._ts_hi - ss._ts_hr;
                    _ts.setNEH(n, e, h, ss._ts_station_position_cws.csid);
                    _ts.solution_type = 4;
                }
            }
        }
    }
    @Override
    public boolean hasCurrentEpoch() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.hasCurrentEpoch _accepted_epoch_count="+_accepted_epoch_count+" _result_position="+_result_position);
        // True only after at least one accepted epoch and once the averager reports a ready
        // result.
        return ((_accepted_epoch_count > 0) && (_result_position != null) && (_result_position.isResultReady()));
    }
    public boolean hasCurrentRTPKEpoch() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.hasCurrentRTPKEpoch _accepted_epoch_count="+_accepted_epoch_count+" _result_position="+_result_position);
        // This also requires an accepted epoch, not just an RTPK coordinate.
        return ((_accepted_epoch_count > 0) && (_result_position_rtpk != null) && (_result_position_rtpk.getCoordinate() != null));
    }
    public boolean hasCurrentTrajectoryEpoch(){
        return (_current_trajectory != null)&&(_current_trajectory.hasVertexes());
    }
    /**
     * Code 0 maps to an empty, untranslated string. Codes not listed, including byte values above
     * 127 that arrive negative, give the translated "Unknown".
     */
    public String imuErrorToString(byte b) {
        String retVal = "Unknown";

        switch ( b )
        {
            case 0  : return "";
            case 1  : retVal = "Start undefined"; break;
            case 2  : retVal = "Not enough time for data collection"; break;
            case 3  : retVal = "Not enough data collected"; break;
            case 4  : retVal = "Data length is not enough"; break;
            case 5  : retVal = "No Position"; break;
            case 6  : retVal = "No Fixed Position"; break;
            case 7  : retVal = "No Reference"; break;
            case 8  : retVal = "No IMU Data"; break;
            case 9  : retVal = "No Gyroscope Data"; break;
            case 10 : retVal = "Unable to minimize"; break;
            case 11 : retVal = "Pole end moved"; break;
            case 12 : retVal = "Inconsistent motion"; break;
            case 13 : retVal = "Incorrect pos/msint parameter"; break;
            case 14 : retVal = "No velocity"; break;
            case 15 : retVal = "Command available in imu/mode fixed_tip"; break;
            case 16 : retVal = "Integration time exceeded"; break;
            case 17 : retVal = "Motion not detected before stop"; break;
            case 18 : retVal = "Disabled when auto_count is on"; break;
            case 19 : retVal = "Uncalibrated accelerometer or gyroscope"; break;
            case 20 : retVal = "Moved while averaging manually started"; break;
            case 21 : retVal = "Gyroscope measurement range exceeded"; break;
            case 22 : retVal = "Second antenna is not fixed"; break;
            case 23 : retVal = "Duo is not calibrated"; break;
            case 24 : retVal = "Unable to integrate accelerations"; break;
            case 25 : retVal = "Synchronization fault"; break;
            case 26 : retVal = "IMU Synchronization fault"; break;
            case 27 : retVal = "IMU calibration is in progress"; break;
            case 28 : retVal = "Unknown error"; break;
        }
        return __ ( retVal );
    }
    /**
     * Codes not listed are returned untranslated as their signed decimal value, for example "-1".
     */
    public String imuStatusToString(byte b) {
        String text = "" + ( (int) b );
        switch ( b )
        {
            case 0 : return __ ("Off");

            case 1 : return __ ("Error");

            case 2 : return __ ("Waiting for slave");

            case 3 : return __ ("Waiting for motion...");

            case 4 : return __ ("Moving");

            case 5 : return __ ("Stopped");

            case 6 : return __ ("Ready to count");

            case 7 : return __ ("Counting...");

            case 8 : return __ ("Fixed");

            case 9 : return __ ("Do not move!");
        }
        return text;
    }
    /**
     * Clears the per-connection IMU and RTCM3 state so it is resent or recomputed on the new
     * connection.
     */
    public void initAfterConnection(){
        _isRTCM3CSReset=false;
        _isIMUScriptIsSent = false;
        _lastIMUAntennaHeight=0;
        _lastIMURefPosition=null;
    }
    /**
     * Resets counters, averagers, trajectory and RTPK state for a new occupation. The end time is
     * the begin time plus the occupation seconds for the active mode; for example, 120 gives begin
     * + 120000 ms.
     */
    public void initSurveyAverageVariables(){
        final SurveySettings ss = SurveySettings.getInstance();
        _total_epoch_count 			= 0;
        _accepted_epoch_count 		= 0;
        _rejected_epoch_count       = 0;
        _verifyGroups.clear();

        this._result_position 		= new EpochAverager();
        this._result_position_hybridrtk 	= new EpochAverager();
        this._result_position_imu 	= new EpochAverager();
        // getting time of the beginning
        _beginTime = Calendar.getInstance().getTime();
        // Finding end time
        _endTime = new Date(_beginTime.getTime()+1000*((ss._isRTKMode)? ss._occupationTimeRTK : ss._occupationTimePP));
        _isResultReady = false;
        synchronized(_mutexCurrentTrajectory){
            _current_trajectory = null;
        }
        ss._startTime = new Date(System.currentTimeMillis());
        ss._endTime = new Date(ss._startTime.getTime() + 1000*((ss._isRTKMode)? ss._occupationTimeRTK : ss._occupationTimePP));
        _isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
        _isLiftAndTiltAllEpochsCollectedSoundPlayed = false;
        _isRoverMoved = false;
        _isRoverMoveInformed = false;
        _isInResetRTK = false;
        _isRTCM3CSReset = false;
        synchronized(_RTPKStringMutex){
            _RTPKString = null;
        }
        _lastRTPKCheckTime = 0;
        _lastRTPKEpochCount = 0;
        _RTPKEpochCount = 0;
        _result_position_rtpk = null;
        _isRTPKStart = false;
        synchronized(_RTPKResultMutex){
            _RTPKResult = null;
            _RTPKLastResult = null;
        }
    }
    /**
     * Marks the survey as started and resets the RTPK state. The epoch counters and averagers are
     * reset only by initSurveyAverageVariables.
     */
    public void initSurveyVariablesStart() {
        _survey_status = SurveyModel.ESurveyMode.ESM_STARTED;
        _beginTime = Calendar.getInstance().getTime();
        _isRTCM3CSReset=false;
        _RTCM3CSResetCount = -1;
        _isRoverMoved = false;
        _ts_measure_command_sent = false;
        _ts_measure_recceived = false;
        synchronized(_RTPKStringMutex){
            _RTPKString = null;
        }
        _lastRTPKCheckTime = 0;
        _lastRTPKEpochCount = 0;
        _RTPKEpochCount = 0;
        _result_position_rtpk = null;
        _isRTPKStart = false;
        synchronized(_RTPKResultMutex){
            _RTPKResult = null;
            _RTPKLastResult = null;
        }
    }
    public boolean isHybridRTKOn(){
        final SurveySettings ss = SurveySettings.getInstance();
        // Requires both a non-empty file name and a positive hybrid RTK time.
        return (_hybridRTKFileName != null && _hybridRTKFileName.length() > 0 &&
                (ss._hybridRTKTime > 0.0));
    }
    public boolean isHybridRTKReady(){
        final SurveySettings ss = SurveySettings.getInstance();
        if(ss._hybridRTKTime <= 0.0)
            return false;
        // Elapsed time is truncated to whole seconds. With a time of 5.0 this becomes true after 5
        // full seconds, and the hybrid averager must also be ready.
        boolean timeCanNext = (getSurveyigTimeMills()/1000) >= ss._hybridRTKTime;
        boolean res = _result_position_hybridrtk.isResultReady();
        return timeCanNext && res;
    }
    public boolean isInformedOnRoverMoved() {
        return _isRoverMoveInformed;
    }
    public boolean isLiftAndTiltActivated() {
        return _isLiftAndTiltActivated;
    }
    public boolean isNtripNethubRCVLogginOn(){
        return _isNtripNethubRcvLog;
    }
    public boolean isOccupationTimeUntillStoppedManually() {
        final SurveySettings s = SurveySettings.getInstance();
        int t = (s._isRTKMode)? s._occupationTimeRTK : s._occupationTimePP;
        // -1 is the occupation value meaning the survey runs until it is stopped manually.
        return (t == -1);
    }
    public boolean isRTCM3CSReset(){
        return _isRTCM3CSReset;
    }
    public boolean isRTPKOn(){
        // A positive RTPK time enables RTPK.
        return (SurveySettings.getInstance()._RTPKTime > 0);
    }
    public boolean isRTPKResultReady() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("isRTPKResultReady: _result_position_rtpk="+ _result_position_rtpk);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("isRTPKResultReady: _rtpk_solution="+ _rtpk_solution);
        return (_result_position_rtpk != null && _rtpk_solution != null);
    }
    public boolean isRoverMoved() {
        return _isRoverMoved;
    }
    public boolean isSurveyingThreadRun() {
        return (_surveyingThread != null);
    }
    public boolean isVerifyIntermediateResultReady() {
        // Only the first verification group is checked.
        return (_verifyGroups.size() > 0 && ((EpochAverager)_verifyGroups.get(0)).isResultReady());
    }
    /**
     * Blocks the calling thread for up to about 30 seconds. On JMATE it opens the survey activity
     * for a result, which arrives through onActivityResult with request code 227, and returns
     * null.
     */
    public TSEpoch measureTS(boolean use_readTS){
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.measureTS");
        if(ReceiverModel.isJMATE()){
            Activity context = JavadActivity.getActiveContext();
            if(context != null){
                JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
                JMateAppSettings.getInstance().name = SurveySettings.getInstance()._pointName;
                Intent intent = new Intent(context, JMateSurveyActivity.class);
                context.startActivityForResult(intent, 227);
            }
        }else{
            final TSModel _model = (TSModel) ReceiverModel.getInstance();
            if(!ReceiverModel.isS910())
                _model.clearEpoch();
            // use_readTS selects the precise measurement, otherwise the fast one.
            boolean isMeasured = use_readTS ? _model.measurePrecise() : _model.measureFast();
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS isMeasured="+isMeasured);
            boolean isCoordReq=false;
            long bt = System.currentTimeMillis();
            while(true){
                // The coordinate is requested again on each pass, about once per second, until a
                // TSEpoch is available or 30 seconds have passed.
                if((System.currentTimeMillis() - bt) < 30000){
                    isCoordReq=_model.requestCoordinate();
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS isCoordReq="+isCoordReq);
                    final SurveyModel model = SurveyModel.getInstance();
                    final GPSEpoch epoch = model.getEpoch();
                    if(epoch != null && epoch instanceof TSEpoch){
                        ((SurveyModel)model)._lastSavedRemotePointTime = epoch.time;
                        TSEpoch epochts = (TSEpoch) epoch;
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS epochts.hasHAVAD="+epochts.hasHAVAD);
                        return epochts;
                    }
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS epoch="+epoch);
                    try{
                        // An interrupt is ignored and polling continues until the time limit.
                        Thread.sleep(1000);
                    }catch(InterruptedException ex){}
                } else
                    break;
            }
        }
        // Returned after the time limit without a TSEpoch, and always on the JMATE path.
        return null;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
