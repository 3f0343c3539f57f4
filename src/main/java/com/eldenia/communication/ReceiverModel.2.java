package com.eldenia.communication;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("DuplicatedCode")
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice
        implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener
{
    boolean _isUpsamplingAsked;
    private boolean _isOAFForJMT;
    private boolean _useIMU;
    private boolean _is5Hz;
    private int _oafExperationDate;
    private int _oafExperationDays;
    protected ReceiverWorkThread _threadReceiverWork;
    protected String _receiver_model;
    protected String _receiver_board;
    protected String _roverMode;
    String _last_modem_mode;

    public enum EEnableMessages
    {
        EM_NOTHING,
        EM_SATELLITES,
        EM_MESSAGES_STATUS_BAR,
        EM_MESSAGES_STATUS_BAR_VRS,
        EM_MESSAGES_STAKEOUT,
        EM_MESSAGES_STAKEOUT_VRS,
        EM_CALIBRATION,
        EM_GGA, EM_SC, EM_QUATTRO
    }

    /**
     * Last message set requested. enableMessagesForStatusBarWithPreviousMessages replays it after
     * a reconnect.
     */
    private EEnableMessages _enableMessagesAfterReconnect;

    @Override
    public void disconnect(boolean bExit, boolean bTry)
    {
        // On exit, the receiver is told to stop output and return to command mode while the link
        // is still up. This happens before the base class closes it.
        if( bExit && isConnectedOrWorking())
        {
            sendCommand("#EOF#\n");
            sendCommandAndReceiveAnswer("dm","DM");
            sendCommandAndReceiveAnswer("set,cur/term/imode,cmd", "CMD");
        }
        super.disconnect(bExit, bTry);
        // Model and board are cleared so the next connection reads them again. The OAF and
        // upsampling values go back to their initial state.
        _receiver_model = null;
        _receiver_board = null;
        _oafExperationDays = 100000;
        _oafExperationDate = 0;
        _isUpsamplingAsked = false;
        _isOAFForJMT = false;
        clearGGA();
    }

    /**
     * Order: drop the modem link, resume reading, leave the daisy chain, then reset the modem
     * port. Only the first two settings decide the result. Restoring the previous mode is not
     * checked. _last_modem_mode must be non-null here.
     */
    public boolean disconnectFromHPT(HPTModem modem, boolean isBluetooth)
    {
        char mc = modemChar(isBluetooth);
        DaisyModeStartData daisyModeData = modemDaisyChainData(isBluetooth);

        modem.disconnect();
        _threadReceiverWork.resumeReading();
        exitDaisyChain(daisyModeData, "cmd");

        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + mc + "/mode,off", "FMODE1");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set,/par/modem/" + mc + "/driver,on", "FMODE2");
        if( !_last_modem_mode.equals("off") )
        {
            sendCommandAndReceiveAnswer("set,/par/modem/" + mc + "/mode," + _last_modem_mode, "FMODE3");
        }
        return !cmdAnswer.isError && !cmdAnswer2.isError;
    }

    @Override
    public void disconnected()
    {
        super.disconnected();
    }

    public boolean dm()
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm", "DM");
        return (!cmdAnswer.isError);
    }

    public boolean dm(String command)
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm," + command, "DMP");
        return (!cmdAnswer.isError);
    }

    public boolean dmWrappedCorrections()
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,rtcm3", "DM_RTCM3");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("dm,,cmr", "DM_CMR");
        CommandAnswer cmdAnswer3 = sendCommandAndReceiveAnswer("dm,,rtcm", "DM_RTCM");
        return (!cmdAnswer.isError || !cmdAnswer2.isError ||!cmdAnswer3.isError);
    }

    public boolean dontWrapBaseCorrectionIntoReceiverFile(String wrapDirectory)
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("set," + wrapDirectory + "/ewrap,off", "WRAP_OFF_CORS1");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set," + wrapDirectory + "/echo,/dev/null", "WRAP_OFF_CORS2");
        CommandAnswer cmdAnswer3 = sendCommandAndReceiveAnswer("set,/par/rtcm3/rover/out/port,/dev/null", "WRAP_OFF_CORS3");
        if(cmdAnswer.isError)
        {
            return false;
        }
        if(cmdAnswer2.isError)
        {
            return false;
        }
        if(cmdAnswer3.isError)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns "no last report" if the print fails or the answer is empty. Returns null if the get
     * answer is missing or null. Otherwise returns the trimmed report text.
     */
    public String downloadRTPKLastFile(boolean removeAfter)
    {
        String report = "no last report";
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("print,/par/rtpk/last/report", "RTPKLF");
        if(!cmdAnswer.isError)
        {
            report = cmdAnswer.answer;
            if( report == null || report.length() == 0 )
            {
                return "no last report";
            }

            String logFileName = cmdAnswer.answer;
            ArrayList<ReceiverCommand> rcl = new ArrayList<>();
            rcl.add(new ReceiverCommand("get,/log/" + logFileName + ":{,256,,,-257}", "MY_ID"));
            // The remove is queued after the get in the same batch, so the file is removed only
            // after it has been read. Its own answer is not checked.
            if( removeAfter )
            {
                rcl.add(new ReceiverCommand("remove,/log/" + logFileName, "REMOVERTPK"));
            }
            ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(rcl.toArray(new ReceiverCommand[0]), "INFO");
            if(answers != null && answers.size()!= 0 && answers.get(0) != null)
            {
                boolean isError = answers.get(0).isError;
                String answer = answers.get(0)._answer;
                if( answer == null )
                {
                    report = null;
                }
                else
                {
                    // keep the text up to and including the last closing brace
                    int pos = answer.lastIndexOf("}\n");
                    // The answer is cut after the last "}\n", keeping the brace. "{a}\nxyz"
                    // becomes "{a}". A brace at index 0 is not cut.
                    if( pos > 0 )
                    {
                        answer = answer.substring(0, pos + 1);
                    }
                    report = answer.trim();
                }
            }
            else
            {
                report = null;
            }
        }
        return report;
    }

    public boolean downloadReceiverFile(String name, File file, DownloadFileListener listener)
    {
        if(_threadReceiverWork == null)
        {
            return false;
        }

        if(_threadReceiverWork.isInDownload())
        {
           return false;
        }

        long startPosition = 0;
        if(file.exists())
        {
            startPosition = file.length();
        }
        // The transfer resumes at the current length of the local file, so a 4096-byte partial
        // file asks the receiver to start at offset 4096. Download mode is switched on only after
        // the receiver accepts the get command.
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("get,/log/" + name + ":{100," + _threadReceiverWork.blockSize() + ",,,1}," + startPosition, "STARTDOWNLOAD");
        if (cmdAnswer != null && !cmdAnswer.isError)
        {
            _threadReceiverWork.activateDownloadingMode(name, listener, file);
            return true;
        }
        return false;
    }

    public boolean emWrappedCorrections(String sCorrection)
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("print,/cur/term", "GETCURTERM");
        if(cmdAnswer.isError)
        {
            return false;
        }

        int numPort = stringToAIMPort(cmdAnswer.answer.trim());
        // The port number is mapped to a value that is never positive. Port 2 gives -3; port -3
        // gives 2, which is negated to -2; port -1 gives 0.
        numPort = -1 - numPort;
        if( numPort > 0)
        {
            numPort = -numPort;
        }

        String updated10 = String.format(":{10,0,%d}", numPort);
        String updated1 = String.format(":{1,0,%d}", numPort);

        String command = RTKBaseParameters.getCorrectionString(RTKBaseParameters.getCorrectionPosition(sCorrection));
        // ":10" must be replaced before ":1", because ":1" is a prefix of ":10". In the other
        // order ":10" would turn into ":{1,0,N}0".
        command = command.replace(":10", updated10);
        command = command.replace(":1", updated1);
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("em,," + command, "EM_WRAPPED");
        return !cmdAnswer2.isError;
    }

    public boolean enableLoggingHistory(int sec) {
        // sec sets both the logging history period and the LH output interval.
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("set,/par/out/logh/period," + sec, "LH_PERIOD");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set,/par/out/logh/stream,/cur/log", "LH_STREAM");
        CommandAnswer cmdAnswer3 = sendCommandAndReceiveAnswer("em,,jps/LH:" + sec, "EM_LH");
        return !cmdAnswer.isError && !cmdAnswer2.isError && !cmdAnswer3.isError;
    }

    public boolean disableLoggingHistory() {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/LH", "DM_LH");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set,/par/out/logh/stream,/dev/null", "LH_STREAM");
        return !cmdAnswer.isError && !cmdAnswer2.isError;
    }

    public boolean enableMessagesForStakeout(ReceiverWorkThread.CSFromVRS csFromVrs) {
        // WGS84 maps to EM_MESSAGES_STAKEOUT and every other value to the VRS variant. The choice
        // is recorded even if the commands below fail.
        _enableMessagesAfterReconnect = csFromVrs == ReceiverWorkThread.CSFromVRS.WGS84 ? EEnableMessages.EM_MESSAGES_STAKEOUT : EEnableMessages.EM_MESSAGES_STAKEOUT_VRS;
        boolean answ = true;
        // A period of 0.2 s means five outputs per second.
        String period = ":0.2";
        ArrayList<ReceiverCommand> rcl = new ArrayList<>();
        // Every batch starts with "dm" so that messages from a previous mode stop before the new
        // set is enabled.
        rcl.add(new ReceiverCommand("dm", "DM0"));
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setUseCSFromVrs(csFromVrs);
        }
        rcl.add(new ReceiverCommand("em,,jps/{RT,RD,VG,SG,SP,PS,DP}" + period, "EM1"));
        if (isTriumph1MPlus() || isTriumph3() || isTriumph3NR()) {
            if(isTiltEnabled)
            {
                period = ":0.2";
                rcl.add(new ReceiverCommand("em,,jps/pg:0.1", "pg"));
            }
        }
        else
        {
            rcl.add(new ReceiverCommand("em,,jps/PG" + period, "EM2"));
        }
        switch (csFromVrs)
        {
            case RTCM3:
                rcl.add(new ReceiverCommand("em,,jps/mp" + period, "EM3"));
                break;
            case WGS84:
            default:
                break;
        }
        if (isTriumph1M() || isTriumph2() || isTriumph3() || isTriumph3NR() || isTriumph1MPlus()) {
            rcl.add(new ReceiverCommand("em,,jps/MR:0.1", "EM2"));
        }
        rcl.add(new ReceiverCommand("em,,jps/mu:{,,,0}", "EM4"));
        rcl.add(new ReceiverCommand("em,,jps/EE" + period, "EM3"));
        rcl.add(new ReceiverCommand("em,,jps/DL:1", "EM3"));
        rcl.add(new ReceiverCommand("em,,nmea/GGA:5", "EMGGA"));

        switch (csFromVrs){
            case WGS84:
                rcl.add(new ReceiverCommand("set,/par/pos/datum/cur,W84", "DATUMW84"));
                rcl.add(new ReceiverCommand("set,/par/pos/grid/cur,UTM", "GRIDUTM"));
                break;
            case RTCM3:
                rcl.add(new ReceiverCommand("set,/par/pos/datum/cur,GOT", "DATUMGOT"));
                rcl.add(new ReceiverCommand("set,/par/pos/grid/cur,GOT", "GRIDGOT"));
                break;
            default:
                break;
        }
        ArrayList<CommandAndAnswer> emAnswers = sendCommandsAndReceiveAnswers(rcl.toArray(new ReceiverCommand[0]), "EM");

        for (CommandAndAnswer aA : emAnswers)
        {
            // Errors are ignored for answers with a null prefix or the prefix "UPSAMPL". Any other
            // error makes the result false.
            if (aA.isError && aA._prefix != null && !aA._prefix.equals("UPSAMPL"))
            {
                answ = false;
                break;
            }
        }

        return answ;
    }

    @Override
    public boolean enableMessagesForStatusBarWithPreviousMessages()
    {
        switch (_enableMessagesAfterReconnect)
        {
            case EM_NOTHING:
                return true;
            case EM_SATELLITES:
                return enableSatellites();
            case EM_MESSAGES_STATUS_BAR:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false);
            case EM_MESSAGES_STATUS_BAR_VRS:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.RTCM3, false, false);
            case EM_MESSAGES_STAKEOUT:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, true, false);
            case EM_MESSAGES_STAKEOUT_VRS:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.RTCM3, true, false);
            case EM_CALIBRATION:
                return enableMessagesForCalibration();
            case EM_GGA:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, true, true);
            case EM_SC:
                return enableSC();
            case EM_QUATTRO:
                return enableQuattroData();
        }
        return true;
    }

    public boolean enableMessagesForFastTrajectory() {
        // Fast trajectory is the 0.2 s, GGA-only variant, in the coordinate system currently set
        // on the work thread.
        return enableMessagesForStatusBar(isUseCSFromVrs(), true, true);
    }

    public boolean enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS csFromVrs, boolean is5Hz, boolean isGGA) {
        // Without a work thread nothing is sent and the result is false.
        if (_threadReceiverWork == null) {
            return false;
        }
        _is5Hz = is5Hz;
        String period = is5Hz ? ":0.2" : ":1";
        boolean suc = true;

        _threadReceiverWork.setUseCSFromVrs(csFromVrs);
        _threadReceiverWork.setIsGGA(isGGA);
        // The reconnect state is recorded as the status-bar set here. The GGA branch below
        // overrides it with EM_GGA.
        _enableMessagesAfterReconnect = csFromVrs == ReceiverWorkThread.CSFromVRS.RTCM3 ? EEnableMessages.EM_MESSAGES_STATUS_BAR_VRS : EEnableMessages.EM_MESSAGES_STATUS_BAR;
        ArrayList<ReceiverCommand> rcl = new ArrayList<>();
        rcl.add(new ReceiverCommand("dm", "DM0"));

        if(_roverMode != null)
        {
            if(_roverMode.equals("pp")) {
                //PP
                String sper = "0.2";
                if( !is5Hz)
                {
                    sper = "1.0";
                }
                rcl.add(new ReceiverCommand("set,/par/pos/pp/period," + sper, "PPPERIOD"));
            }
        }

        if(!isGGA) {
            rcl.add(new ReceiverCommand("em,,jps/{RT,RD}" + period, "EM1"));

            isTriumph3();

            if (isTiltEnabled) {
                // On these models the tilt message "pg" always runs at 0.1 s, whatever the
                // requested period.
                if (isTriumph1MPlus() || isTriumph3() || isTriumph3NR()){
                    rcl.add(new ReceiverCommand("em,,jps/pg:0.1", "pg"));
                }
                else
                {
                    rcl.add(new ReceiverCommand("em,,jps/PG" + period, "EM2"));
                }
            }
            else {
                rcl.add(new ReceiverCommand("em,,jps/PG" + period, "EM2"));
            }

            switch (csFromVrs) {
                case RTCM3:
                    rcl.add(new ReceiverCommand("em,,jps/mp" + period, "EM3"));
                    break;
                case WGS84:
                default:
                    break;
            }

            rcl.add(new ReceiverCommand("em,,jps/{VG,SG,SP,PS,DP}" + period, "EM4"));
            rcl.add(new ReceiverCommand("em,,jps/mu:{,,,0}", "EM5"));
            // MR runs at a fixed 0.1 s on these models. On T3NR and T1M+ it follows the requested
            // period.
            if (isTriumph1M() || isTriumph2() || isTriumph3())
            {
                rcl.add(new ReceiverCommand("em,,jps/MR:0.1", "EM6A"));
            }
            if (isTriumph3NR() || isTriumph1MPlus())
            {
                rcl.add(new ReceiverCommand("em,,jps/MR" + period, "EM6A"));
            }
            rcl.add(new ReceiverCommand("em,,jps/EE" + period, "EM7"));
            rcl.add(new ReceiverCommand("em,,jps/DL:1", "EM8"));
            rcl.add(new ReceiverCommand("em,,nmea/GGA:5", "EMGGA"));
            if (isTriumph3() && _useIMU) {
                rcl.add(new ReceiverCommand("em,,jps/pE:0.2", "EM9A"));
            }
        }
        else {
            rcl.add(new ReceiverCommand("em,,nmea/GGA:0.1", "EMGGA"));
            _enableMessagesAfterReconnect = EEnableMessages.EM_GGA;
        }

        switch (csFromVrs) {
            case WGS84:
                rcl.add(new ReceiverCommand("set,/par/pos/datum/cur,W84", "DATUMW84"));
                rcl.add(new ReceiverCommand("set,/par/pos/grid/cur,UTM", "GRIDUTM"));
                break;
            case RTCM3:
                rcl.add(new ReceiverCommand("set,/par/pos/datum/cur,GOT", "DATUMGOT"));
                rcl.add(new ReceiverCommand("set,/par/pos/grid/cur,GOT", "GRIDGOT"));
                break;
            default:
                break;
        }
        ArrayList<CommandAndAnswer> emAnswers = sendCommandsAndReceiveAnswers(rcl.toArray(new ReceiverCommand[0]), "EM");

        for (CommandAndAnswer aA : emAnswers) {
            if (aA.isError && aA._prefix != null && !aA._prefix.equals("UPSAMPL")) {
                suc = false;
                break;
            }
        }

        return suc;
    }

    public boolean enableMessagesForCalibration() {
        // Disabling first resets the reconnect state to EM_NOTHING, so EM_CALIBRATION has to be
        // assigned after that call, not before.
        disableMessagesForCalibration();
        boolean suc = true;
        _enableMessagesAfterReconnect = EEnableMessages.EM_CALIBRATION;
        // Models outside this list get no calibration messages and return false.
        if (isTriumph2() || isTriumph1M() || isTriumph3() || isTriumph3NR() || isTriumph1MPlus()) {
            CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("em,,jps/{RT,RD,MR,EE}:0.1", "EMC1");
            if (cmdAnswer.isError) {
                suc = false;
            }
        }
        else
        {
            suc = false;
        }
        return suc;
    }

    public boolean disableSC()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/sc", "DM_SC");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set,raw/spoofmode,0", "DISABLE_SC");
        return !cmdAnswer.isError && !cmdAnswer2.isError;
    }

    /**
     * Quattro and Duo use different message names. The result is true if at least one of the two
     * succeeds, and false for other models.
     */
    public boolean disableQuattroData()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        boolean result = false;
        CommandAnswer c1 = null;
        CommandAnswer c2 = null;
        if(isQuattro())
        {
            c1 = sendCommandAndReceiveAnswer("dm,,jps/AR", "DISABSLE_AR");
            c2 = sendCommandAndReceiveAnswer("dm,,jps/bL", "DISABSLE_bL");
            result = true;
        }
        else if(isDuo())
        {
            c1 = sendCommandAndReceiveAnswer("dm,,jps/ha", "DISABSLE_ha");
            c2 = sendCommandAndReceiveAnswer("dm,,jps/BL", "DISABSLE_BL");
            result = true;
        }
        if(result){
            if(c1.isError && c2.isError)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean disableSatellites()
    {
        // The field is read once, so the null check and the write use the same reference.
        ReceiverWorkThread rwt = _threadReceiverWork;
        if(rwt != null)
        {
            rwt._isSatsMessageEnabled = false;
        }
        boolean answ = false;
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        if(isQuattro() || isDuo())
        {
            CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/SX", "DISABSLE_SATX");
            // If SX is rejected, SI and NN are disabled instead.
            if(cmdAnswer.isError)
            {
                sendCommandAndReceiveAnswer("dm,,jps/SI", "DISABSLE_SATI1");
                sendCommandAndReceiveAnswer("dm,,jps/NN", "DISABSLE_SATI2");
            }
            sendCommandAndReceiveAnswer("dm,,jps/AN", "DISABSLE_SATA");
        }
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/{GS,NS}", "DISABSLE_SAT1");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("dm,,jps/{ES,WS,QS,CS}", "DISABSLE_SAT2");
        CommandAnswer cmdAnswer3 = sendCommandAndReceiveAnswer("dm,,jps/{gs,ns,es,ws,qs}", "DISABSLE_SAT3");
        CommandAnswer cmdAnswer4 = sendCommandAndReceiveAnswer("dm,,jps/{AZ,EL,EC,E1,E2,E3,E4,E5,SS}", "DISABSLE_SAT4");
        sendCommandAndReceiveAnswer("dm,,jps/El", "DISABSLE_SAT1");
        // Only the first two groups decide the result. The others are sent without checking.
        if(!cmdAnswer.isError || !cmdAnswer2.isError)
        {
            answ = true;
        }
        return answ;
    }

    public boolean disableMessagesForStatusBar()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm", "DM1");
        return !cmdAnswer.isError;
    }

    public boolean disableRTKInfoMessages()
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/RK", "DISABLE_V1");
        return !cmdAnswer.isError;
    }

    public boolean disableRTKInfoMessages2()
    {
        CommandAnswer c1 = sendCommandAndReceiveAnswer("dm,,jps/RK", "DISABLE_V1");
        // The answer to su does not affect the result.
        CommandAnswer c2 = sendCommandAndReceiveAnswer("dm,,jps/su", "DISABLE_V6_403");
        return !c1.isError;
    }

    public boolean disableMessagesForCalibration()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/{RT,RD,EE}", "DMC1");
        // MR is disabled only on the models that enable it for calibration.
        if (isTriumph2() || isTriumph1M() || isTriumph3() || isTriumph3NR() || isTriumph1MPlus()) {
            sendCommandAndReceiveAnswer("dm,,jps/MR", "DMC2");
        }
        return !cmdAnswer.isError;
    }

    /**
     * sMes is put inside braces, so it may list several messages separated by commas. An empty
     * answer list gives false.
     */
    public boolean disableNMEAMessages(String sPort, String sMes) {
        ArrayList<ReceiverCommand> rcl = new ArrayList<>();
        rcl.add(new ReceiverCommand("dm," + sPort + ",nmea/{" + sMes + "}", "NMEA2"));

        ArrayList<CommandAndAnswer> emNMEA = sendCommandsAndReceiveAnswers(rcl.toArray(new ReceiverCommand[0]), "NMEAALL");

        return emNMEA.size() > 0 && !emNMEA.get(0).isError;
    }

    public class ReceiverCommand
    {
        public String command;
        public String prefix;
        public ReceiverCommand(String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }

    private int pos;
    private int rawPos;
    private int imuDev;
    private double poleHeight;
    private String extrapOrDelay;
    private boolean isTiltEnabled;

    /**
     * Saved message intervals are written back only when they differ from 100 (pos, raw) or 20
     * (imuDev). Pole height is always written back. extrapOrDelay must be non-null.
     */
    public void disableTiltandResetValues() {
        if(pos != 100)
        {
            sendCommandAndReceiveAnswer("set,/par/pos/msint," + Integer.toString(pos), "pos");
        }

        if(rawPos != 100)
        {
            sendCommandAndReceiveAnswer("set,/par/raw/msint," + Integer.toString(rawPos), "rawPos");
        }

        if(imuDev != 20)
        {
            sendCommandAndReceiveAnswer("set,/par/imu/dev/msint," + Integer.toString(imuDev), "imuDev");
        }

        sendCommandAndReceiveAnswer("set,/par/pole/height," + poleHeight, "poleHeight");
        sendCommandAndReceiveAnswer("set,/par/imu/dev/mode,off", "imuMode");
        sendCommandAndReceiveAnswer("set,/par/pole/mode,off", "poleMode");

        if(!extrapOrDelay.equals("extrap"))
        {
            sendCommandAndReceiveAnswer("set,/par/pos/pd/mode," + extrapOrDelay, "extraOrDelay");
        }

        // Sent without waiting for an answer. Clearing isTiltEnabled makes the enable methods use
        // PG again.
        sendCommand("dm,,jps/pg");
        isTiltEnabled = false;
    }
}
