package com.eldenia.communication;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Arrays;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface,                                            MapCurrentPositionListener
{
    /**
     * Counter behind the generated "OPT_n" prefixes in formOAFCommand.
     */
    int _oaf_index;

    /**
     * Records which enable routine ran last. It is set by enableQuattroData, enableSatellites and
     * enableSC.
     */
    private EEnableMessages _enableMessagesAfterReconnect;

    /**
     * Pairs a command string with the prefix its answer is tagged with. Callers such as
     * getAttitudeLength match answers back to commands by this prefix.
     */
    public class ReceiverCommand
    {
        public ReceiverCommand(String command, String prefix)
        {
            this.command = command;
            this.prefix = prefix;
        }
        public String prefix;
        public String command;
    }

    public enum EEnableMessages
    {
        EM_NOTHING,
        EM_SATELLITES,
        EM_MESSAGES_STATUS_BAR,
        EM_MESSAGES_STATUS_BAR_VRS,
        EM_MESSAGES_STAKEOUT,
        EM_MESSAGES_STAKEOUT_VRS,
        EM_CALIBRATION,
        EM_GGA,
        EM_SC,
        EM_QUATTRO,
    }

    /**
     * With an empty port, the command takes the "em,,..." form used elsewhere for the current
     * terminal. Only the first answer decides the result.
     */
    public boolean enableNMEAMessages( String port, String nmeaMsgs, double rate )
    {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();

        listCommands.add(new ReceiverCommand("em," + port + ",nmea/{" + nmeaMsgs + "}", "NMEA1"));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "NMEAALL");
        return listAnswers.size() > 0 && !listAnswers.get(0).isError;
    }

    public boolean enableNMEAMessagesOnCurTerm()
    {
        String allMsgsExclude = "GGA,GSA,GST,GSV,RMC,VTG,ZDA";
        return enableNMEAMessages("", allMsgsExclude, 1.0);
    }

    /**
     * Any previous Quattro output is disabled before the new set is enabled. The reconnect mode is
     * recorded as EM_QUATTRO before the model check, so it stays set even when the receiver is
     * neither Quattro nor Duo and this returns false.
     */
    public boolean enableQuattroData()
    {
        disableQuattroData();
        _enableMessagesAfterReconnect = EEnableMessages.EM_QUATTRO;

        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        if (isQuattro()) {
            listCommands.add(new ReceiverCommand("em,,jps/AR", "AR"));
            listCommands.add(new ReceiverCommand("em,,jps/bL", "bL"));
        }
        else if (isDuo()) {
            listCommands.add(new ReceiverCommand("em,,jps/ha", "ha"));
            listCommands.add(new ReceiverCommand("em,,jps/BL", "BL"));

        }
        else
            return false;

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "OUTSATS");
        // An empty answer list counts as success, and so does an answer list with no error entry.
        if(listAnswers.size() > 0)
        {
            for (CommandAndAnswer answer : listAnswers)
            {
                if(answer.isError)
                    return false;
            }
        }

        return true;
    }

    /**
     * The SU flag does not change what is sent here; only RT enables jps/RK.
     */
    public boolean enableRTKInfoMessages(boolean SU, boolean RT)
    {
        disableRTKInfoMessages();

        if (RT)
        {
            CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/RK", "ENABLE_V1");
            if (answer.isError)
                return false;
        }
        return true;
    }

    /**
     * Each requested message is sent even after an earlier one fails. The result is false if any
     * requested one failed. SU and MU use the ENABLE_V6 prefix, and RT uses ENABLE_V1.
     */
    public boolean enableRTKInfoMessages2(boolean SU, boolean MU, boolean RT)
    {
        disableRTKInfoMessages();

        boolean bRes_MU = true;
        if (MU)
        {
            CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/mu", "ENABLE_V6");
            bRes_MU = !answer.isError;
        }
        boolean bRes_SU = true;
        if (SU)
        {
            CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/su", "ENABLE_V6");
            bRes_SU = !answer.isError;
        }
        boolean bRes_RT = true;
        if (RT)
        {
            CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/RK", "ENABLE_V1");
            bRes_RT = !answer.isError;
        }

        return bRes_SU && bRes_MU && bRes_RT;
    }


    /**
     * Satellite output is disabled and the worker thread flagged before the commands are sent.
     * When SX is rejected, SI and NN are tried instead. Only the SI answer decides failure; the NN
     * answer is not checked.
     */
    public boolean enableSatellites()
    {
        disableSatellites();
        if (_threadReceiverWork != null)
            _threadReceiverWork._isSatsMessageEnabled = true;

        _enableMessagesAfterReconnect = EEnableMessages.EM_SATELLITES;

        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();

        // SX & SI & NN....................................................
        CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/SX", "SX");
        if (answer.isError) {
            // ***** Если нет SX ..........................................
            answer = sendCommandAndReceiveAnswer("em,,jps/SI", "SI");
            sendCommandAndReceiveAnswer("em,,jps/NN", "NN");
            if (answer.isError) {
                return false;
            }
        }

        SatsMsgOut SatsMOut = new SatsMsgOut();

        String[] strs_em_invis = SatsMOut.outMsgsInvisible();
        for (String msg : strs_em_invis) {
            listCommands.add(new ReceiverCommand("em,," + msg, "1"));
        }

        if (isDuo())
        {
            listCommands.add(new ReceiverCommand("set,/par/out/ant/cur/term,{y,y}", "AN1"));
            listCommands.add(new ReceiverCommand("em,,jps/AN", "AN2"));
        }

        if( isQuattro() )
        {
            listCommands.add(new ReceiverCommand("set,/par/out/ant/cur/term,{y,y,y,y}", "AN1"));

            listCommands.add(new ReceiverCommand("em,,jps/AN", "AN" ));

        }

        listCommands.add(new ReceiverCommand("em,,jps/AZ", "AZ" ));
        listCommands.add(new ReceiverCommand("em,,jps/EL", "EL" ));
        listCommands.add(new ReceiverCommand("em,,jps/EC", "EC" ));

        listCommands.add(new ReceiverCommand("em,,jps/E1", "E1" ));
        listCommands.add(new ReceiverCommand("em,,jps/E2", "E2" ));
        listCommands.add(new ReceiverCommand("em,,jps/E3", "E3" ));
        listCommands.add(new ReceiverCommand("em,,jps/E4", "E4" ));
        listCommands.add(new ReceiverCommand("em,,jps/E5", "E5" ));
        listCommands.add(new ReceiverCommand("em,,jps/El", "El" ));

        listCommands.add(new ReceiverCommand("em,,jps/SS", "SS" ));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "OUTSATS");
        
        if(listAnswers.size() > 0)
        {
            for (CommandAndAnswer answer2 : listAnswers)
            {
                if(answer2.isError)
                    return false;
            }
        }

        return true;
    }


    /**
     * Converts decimal degrees into the degree/minute/second form used in the base string. The
     * sign becomes N/S or E/W. For example, lat -12.25 gives "S12d15m0.0s" (12 degrees, 0.25*60 =
     * 15 minutes, 0 seconds). Altitude is appended as Java prints the double, such as "150.0".
     */
    public String formBaseCoordString( double lat, double lon, double alt)
    {
        String ns = "N";
        if( lat < 0 )
        {
            lat = -lat;
            ns = "S";
        }
        int    nlat = (int) lat;
        double rlat = lat - nlat;
        int    dlat = (int) (rlat * 60);
        double slat = (rlat - ((double)dlat)/ 60)*3600.0;

        String str_lat = ns + nlat + "d" + dlat + "m" + slat + "s";

        String ew = "E";
        if( lon < 0 )
        {
            lon = -lon;
            ew = "W";
        }
        int    nlon = (int) lon;
        double rlon = lon - nlon;
        int    dlon = (int) (rlon * 60);
        double slon = (rlon - ((double)dlon)/ 60) * 3600;

        String str_lon = ew + nlon + "d" + dlon + "m" + slon + "s";

        String str_height = "" + alt;


        String base = "{W84," + str_lat + "," + str_lon + "," + str_height + "}";
        return base;
    }



    // Returns the balanced {...} block that follows prefix in source, or an empty string
    public String extractBracket( String source, String prefix)
    {
        String result = "";

        int idx = source.indexOf(prefix);
        if( -1 != idx )
        {
            int idx1 = idx + prefix.length();
            int idx2 = idx1;
            int lev = 0;
            for( ; idx2 < source.length(); idx2++)
            {
                char ch = source.charAt(idx2);

                if (ch == '{') lev++;

                if (ch == '}') lev--;

                if (lev == 0) break;
            }

            if( idx2 >= idx1 )
            {
                result = source.substring(idx1, idx2+1);
            }
        }

        return result;
    }

    /**
     * A command of the form "%AB%set,x" gives prefix "AB" and command "set,x". The text between
     * the first character and the last '%' becomes the prefix. A command without '%' gets the
     * generated prefix "OPT_0", then "OPT_1", and so on. The counter is shared across calls and is
     * never reset here.
     */
    public ReceiverCommand formOAFCommand(String command)
    {
        String prefix = "";
        String real_command = "";

        int idx = command.lastIndexOf("%");
        if (idx != -1)
        {
            prefix = command.substring(1, idx);  // предполагается, что команда начинается с символа %
            real_command = command.substring(idx + 1);
        }
        else
        {
            prefix = "OPT_" + _oaf_index++;
            real_command = command;
        }
        return new ReceiverCommand(real_command, prefix);
    }

    /**
     * The spoof mode setting comes first. Then dm disables all output, so jps/sc ends up as the
     * message left enabled. The dm answer does not affect the result.
     */
    public boolean enableSC()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_SC;

        CommandAnswer answer1 = sendCommandAndReceiveAnswer("set,raw/spoofmode,1", "ENABLE_SC");
        sendCommandAndReceiveAnswer("dm", "DISABLE_ALL");
        CommandAnswer answer3 = sendCommandAndReceiveAnswer("em,,jps/sc", "EM_SC");
        return !(answer1.isError || answer3.isError);
    }

    /**
     * The lone newline sent ahead of the batch, and again as its first step, goes out before
     * "#OFF#". "#OFF#" is the string enterDaisyChain sets as eoff on both the current terminal and
     * the port, so it is what ends the echo session. The port's imode is then set to the caller's
     * imode instead of cmd.
     */
    public boolean exitDaisyChain(DaisyModeStartData dsd, String imode)
    {
        sendCommandAndReceiveAnswer("\n", "1");

        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        listCommands.add(new ReceiverCommand("\n", "1"));
        listCommands.add(new ReceiverCommand("#OFF#", "2"));
        listCommands.add(new ReceiverCommand("dm", "3"));
        listCommands.add(new ReceiverCommand("set,cur/term/echo,/dev/null" , "4"));
        listCommands.add(new ReceiverCommand("set,cur/term/imode,cmd" , "5"));
        listCommands.add(new ReceiverCommand("set,"+dsd.receiverPort+"/echo,/dev/null", "6"));
        listCommands.add(new ReceiverCommand("set,"+dsd.receiverPort+"/imode," + imode, "7"));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "EXITDAISY");

        if (listAnswers.size() > 0) {
            for (CommandAndAnswer answer : listAnswers) {
                if (answer.isError)
                    return false;
            }
        }
        return true;
    }

    /**
     * Prefixes 1 to 16 follow sending order. The current terminal is first put into cmd mode with
     * echo to /dev/null, so that the port setup that follows is executed. Only the final steps
     * switch the current terminal to echo mode and point its echo at the port, so they have to
     * stay last. Any error in the answers makes this return false. An empty answer list returns
     * true.
     */
    public boolean enterDaisyChain(DaisyModeStartData startData)
    {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();

        listCommands.add(new ReceiverCommand("\n", "1"));
        listCommands.add(new ReceiverCommand("#OFF#", "2"));
        listCommands.add(new ReceiverCommand("dm", "3"));
        listCommands.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "4"));
        listCommands.add(new ReceiverCommand("set,cur/term/imode,cmd", "5"));

        listCommands.add(new ReceiverCommand("set,cur/term/eoff,\"#OFF#\"", "6"));
        listCommands.add(new ReceiverCommand("set,cur/term/ewrap," + isOnOff(startData.isWrapped), "7"));

        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/rate,"+startData.baudRate, "8"));
        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/rtscts,"+isOnOff(startData.isRTSCTS), "9"));
        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/echo,/dev/null", "10"));
        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/eoff,\"#OFF#\"", "11"));
        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/imode,echo", "12"));

        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/echo,/cur/term", "13"));

        listCommands.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "14"));
        listCommands.add(new ReceiverCommand("set,cur/term/imode,echo", "15"));
        listCommands.add(new ReceiverCommand("set,cur/term/echo,/"+startData.receiverPort, "16"));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "STARTDAISY");
        if( listAnswers.size() > 0 )
        {
            for( CommandAndAnswer answer : listAnswers )
            {
                if( answer.isError )
                    return false;
            }
        }
        return true;
    }

    /**
     * The port is remembered so that exitAIM restores the imode of the same port. If exitAIM runs
     * without a prior enterAIM, it uses the default "dev/tcpcl/a".
     */
    public boolean enterAIM(String aimMode, String port)
    {
        _last_aim_port = port;
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        listCommands.add(new ReceiverCommand("set,/par/cur/term/jps/0,{nscmd,37,n,\"\"}", "AIM1"));
        listCommands.add(new ReceiverCommand("set,/par/cur/term/jps/1,{" + aimMode + ",-1,y,/" + port + "}", "AIM2"));
        listCommands.add(new ReceiverCommand("set,/par/cur/term/jps/2,{none,-1,n,\"\"}", "AIM3"));
        listCommands.add(new ReceiverCommand("set,/par/"+port+"/imode," + aimMode, "AIM4"));
        listCommands.add(new ReceiverCommand("set,/par/cur/term/imode,jps", "AIM5"));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "AIM");

        if (listAnswers.size() > 0) {
            for (CommandAndAnswer answer : listAnswers) {
                if (answer.isError)
                    return false;
            }
        }
        return true;
    }

    String _last_aim_port = "dev/tcpcl/a";


    public boolean exitAIM()
    {
        CommandAnswer answer1 = sendCommandAndReceiveAnswer("set,/par/cur/term/imode,cmd", "AIM_EXIT");
        // Uses the port from the last enterAIM call. Both commands are always sent, and an error
        // in either one gives false.
        CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/"+_last_aim_port+"/imode,cmd", "DM0");
        return !(answer1.isError || answer2.isError);
    }

    public boolean enableMessagesForSurvey(boolean enable )
    {
        return enableMessagesForStatusBar(isUseCSFromVrs(), enable, false);
    }

    protected ReceiverWorkThread _threadReceiverWork;

    /**
     * Returns false while no worker thread exists.
     */
    public boolean getAllCorrections(ArrayList<ReceiverMessage_WR> corrections )
    {
        if( null != _threadReceiverWork )
            return _threadReceiverWork.getAllCorrections(corrections);

        return false;
    }

    /**
     * Returns an empty string when there is no answer or the answer is an error.
     */
    public String getBluetoothName()
    {
        String result = "";
        // MDMID
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/blt/name", "MDMID");
        if( null != answer && !answer.isError )
            result = answer.answer;

        return result;
    }

    public String getBatteryChargingMode()
    {
        String result = "";

        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pwr/charge/bat", "GETCHARGING");
        if(!answer.isError)
            result = answer.answer.trim();

        return result;
    }

    public String getAntennaInput()
    {

        String result = "";
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/ant/curinp", "CURINP");
        if( !answer.isError )
            result = answer.answer;
        return result;

    }

    public String getAllEnginePriorities()
    {
        String result = "";
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/pd/pri", "PRI");
        if( !answer.isError )
            result = answer.answer;
        return result;
    }

    /**
     * Returns 0 both on an error answer and on a non-numeric one.
     */
    public int getBluetoothRSSI()
    {
        int result = 0;

        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/"+BLUETOOTH()+"/chan/rssi", "BT_RSS");
        if( null != answer && !answer.isError )
        {
            try
            {
                result = Integer.parseInt(answer.answer.trim());
            }
            catch (NumberFormatException e)
            {
                result = 0;
            }

        }
        return result;
    }

    /**
     * Returns 0 on an error, an empty answer or an unparsable answer.
     */
    public double getBatteryVoltage()
    {
        double result = 0;

        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pwr/board", "VOLTAGE", 10000);

        if (!answer.isError)
        {
            if(!( answer.answer == null || answer.answer.length() == 0 ))
            {
                try
                {
                    result = Double.parseDouble(answer.answer);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * Answers are matched to fields by their prefix, not by position. A non-numeric answer stores
     * NaN in its field and marks the call as failed, while the other fields are still filled. An
     * empty answer list returns true and assigns nothing.
     */
    public boolean getAttitudeLength(AttitudeLengths attLengths)
    {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>(
                Arrays.asList(new ReceiverCommand[]
                        {
                                new ReceiverCommand("print,/par/att/length/ab",       "ab"),
                                new ReceiverCommand("print,/par/att/length/ac",       "ac"),
                                new ReceiverCommand("print,/par/att/length/ad",       "ad"),
                                new ReceiverCommand("print,/par/att/length/bc",       "bc"),
                                new ReceiverCommand("print,/par/att/length/bd",       "bd"),
                                new ReceiverCommand("print,/par/att/length/cd",       "cd"),
                        }));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "OUTSATS");

        boolean bError = false;
        if( listAnswers.size() > 0 )
        {
            for( CommandAndAnswer answer : listAnswers )
            {
                if (!answer.isError)
                {
                    double diagLenA_res = Double.NaN;

                    try
                    {
                        diagLenA_res = Double.parseDouble( answer._answer.trim() );
                    }
                    catch ( NumberFormatException e)
                    {
                        bError = true;
                    }

                    if (answer._prefix.equals("ab")) attLengths.ab = diagLenA_res;
                    else if( answer._prefix.equals("ac")) attLengths.ac = diagLenA_res;
                    else if( answer._prefix.equals("ad")) attLengths.ad = diagLenA_res;
                    else if( answer._prefix.equals("bc")) attLengths.bc = diagLenA_res;
                    else if( answer._prefix.equals("bd")) attLengths.bd = diagLenA_res;
                    else if( answer._prefix.equals("cd")) attLengths.cd = diagLenA_res;
                }
                else
                    bError = true;
            }
        }

        return !bError;
    }

    /**
     * Follows the same rules as getAttitudeLength: prefix matching, NaN on a parse failure, and
     * true on an empty answer list.
     */
    public boolean getAttitudeLocalFrame(AttitudeLocalFrame attLocalFrameCoord)
    {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>(
                Arrays.asList(new ReceiverCommand[]
                        {
                                new ReceiverCommand("print,/par/att/localframe/ab/x", "abx"),
                                new ReceiverCommand("print,/par/att/localframe/ab/y", "aby"),
                                new ReceiverCommand("print,/par/att/localframe/ab/z", "abz"),
                                new ReceiverCommand("print,/par/att/localframe/ac/x", "acx"),
                                new ReceiverCommand("print,/par/att/localframe/ac/y", "acy"),
                                new ReceiverCommand("print,/par/att/localframe/ac/z", "acz"),
                                new ReceiverCommand("print,/par/att/localframe/ad/x", "adx"),
                                new ReceiverCommand("print,/par/att/localframe/ad/y", "ady"),
                                new ReceiverCommand("print,/par/att/localframe/ad/z", "adz"),
                        }));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "ATTLEN");

        boolean bError = false;
        if( listAnswers.size() > 0 )
        {
            for( CommandAndAnswer answer : listAnswers )
            {
                if (!answer.isError)
                {
                    double localFrameCoord_res = Double.NaN;
                    try
                    {
                        localFrameCoord_res = Double.parseDouble( answer._answer.trim() );
                    }
                    catch ( NumberFormatException e)
                    {
                        bError = true;
                    }

                    if (answer._prefix.equals("abx")) attLocalFrameCoord.abx = localFrameCoord_res;
                    else if( answer._prefix.equals("aby")) attLocalFrameCoord.aby = localFrameCoord_res;
                    else if( answer._prefix.equals("abz")) attLocalFrameCoord.abz = localFrameCoord_res;
                    else if( answer._prefix.equals("acx")) attLocalFrameCoord.acx = localFrameCoord_res;
                    else if( answer._prefix.equals("acy")) attLocalFrameCoord.acy = localFrameCoord_res;
                    else if( answer._prefix.equals("acz")) attLocalFrameCoord.acz = localFrameCoord_res;
                    else if( answer._prefix.equals("adx")) attLocalFrameCoord.adx = localFrameCoord_res;
                    else if( answer._prefix.equals("ady")) attLocalFrameCoord.ady = localFrameCoord_res;
                    else if( answer._prefix.equals("adz")) attLocalFrameCoord.adz = localFrameCoord_res;

                }
                else
                    bError = true;
            }
        }

        return !bError;
    }

    /**
     * Only an exact "on" or "y" counts as enabled. An error also returns false, so it cannot be
     * told apart from the feature being off.
     */
    public boolean getAttitudeAngleDetermination()
    {
        CommandAnswer answerAng = sendCommandAndReceiveAnswer("print,/par/att/fast/out/angles", "ATT");
        if (answerAng.isError == true)
            return false;
        return  (answerAng.answer.equals("on") ||
                answerAng.answer.equals("y") ) ? true : false;
    }

    public boolean getAttitudeConstraintsFast()
    {
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/att/fast/slaves/constraints", "CON");
        if( answer.isError )
            return false;
        return  (answer.answer.equals("on") ||
                answer.answer.equals("y")) ? true: false;
    }

    public boolean getAttitudeConstraintsSlow()
    {
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/att/slow/slaves/constraints", "CON");
        if( answer.isError )
            return false;
        return  (answer.answer.equals("on") ||
                answer.answer.equals("y")) ? true : false;
    }

    /**
     * When the modem mode is neither master nor slave, it is switched to master for the reads and
     * put back to the original mode at the end. The result of that restore is ignored. Info is
     * polled for up to 15 seconds, retrying every 500 ms while vendor or model reads "unknown". An
     * empty or null vendor stops the polling at once and returns false.
     */
    public boolean getCSDInfo(CSDParameters gsm, char modemStreamId)
    {
        gsm.clearInfo();

        CommandAnswer modeAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/modem/"+modemStreamId+"/mode", "MODEMINFO_MODEGET");
        if (!modeAnswer.isError)
        {

            String mode = modeAnswer.answer;
            if (mode.equals("master") || mode.equals("slave"))
            {

            }
            else
            {
                modeAnswer = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + modemStreamId + "/mode,master", "MODEMINFO_MODESET1");
                if (modeAnswer.isError)
                    return false;
            }

            CommandAnswer hstartAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/modem/" + modemStreamId + "/hotstart", "MODEM_HOTSTART");
            // Hot start counts as enabled only when the answer is exactly "on".
            gsm.GSMHotStart = hstartAnswer.answer.equals("on");

            CommandAnswer cbstAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/modem/" + modemStreamId + "/at/cbst/speed", "MODEM_CBST");
            // A non-numeric CBST answer leaves ACBSTDataRate as clearInfo left it.
            try
            {
                gsm.ACBSTDataRate = Integer.parseInt(cbstAnswer.answer);
            }
            catch (NumberFormatException e)
            {
            }

            boolean resultInfo = false;

            // Poll the modem info for up to 15 seconds until it is known
            long startTime = System.currentTimeMillis();
            while (true)
            {
                long currentTime = System.currentTimeMillis();

                if (currentTime - startTime >= 15000)
                    break;
                gsm.info.vendor = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/vendor", "MODEMINFO_VENDOR");
                if (gsm.info.vendor != null && gsm.info.vendor.length() != 0)
                {
                    gsm.info.model = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/model", "MODEMINFO_MODEL");
                    gsm.info.revision = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/rev", "MODEMINFO_REVISION");
                    gsm.info.sn = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/sn", "MODEMINFO_SN");
                    gsm.info.fccid = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/fccid", "MODEMINFO_FCCID");
                    gsm.info.ic = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/ic", "MODEMINFO_IC");

                    if (gsm.info.vendor.equals("unknown") || gsm.info.model.equals("unknown"))
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {

                        }
                    }
                    else
                    {
                        resultInfo = true;
                        break;
                    }
                }
                else
                    break;
            }
            if (!(mode.equals("master") || mode.equals("slave")))
            {
                modeAnswer = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + modemStreamId + "/mode," + mode, "MODEMINFO_MODESET2");
            }
            return resultInfo;
        }
        return false;
    }

    /**
     * The first line that starts with the prefix decides the result. One separator character after
     * the prefix is skipped. For example, "lock=y" with prefix "lock" gives true, and any other
     * value gives false.
     */
    public boolean extractSysStatus(String[] strs, String prefix)
    {
        for (String str : strs)
        {
            if (str.indexOf(prefix) == 0)
            {
                str = str.substring(prefix.length() + 1);
                return str.equals("y");
            }
        }
        return false;
    }


}
