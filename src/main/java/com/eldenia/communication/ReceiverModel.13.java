package com.eldenia.communication;
import android.util.Log;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {

    protected ReceiverWorkThread _threadReceiverWork;
    boolean _enableNtripData;
    boolean _previsDoPositionCorrectionByLevels;

    /**
     * One command line plus the prefix that marks its answer, as sent by
     * sendCommandsAndReceiveAnswers.
     */
    public class ReceiverCommand
    {
        public ReceiverCommand(String command, String prefix)
        {
            this.command = command;
            this.prefix = prefix;
        }
        public String command = null;
        public String prefix = null;
    }

    /**
     * Result of setCSDParameters; it reports only the first failure, checked in the order dial,
     * speed, hotstart, mode, SIM.
     */
    public enum CSDParamResult
        {
            OK,
            ERR_NULL,
            ERR_DIAL,
            ERR_SPEED,
            ERR_SHOTSTART,
            ERR_MODE,
            ERR_SIM

        }

    /**
     * Removes every double quote from a non-empty answer, not only the outer pair; for example
     * "\"abc\"" becomes abc.
     */
    public CommandAnswer sendCommandAndReceiveAnswerWithoutQuotas(String command, String prefix)
    {
        CommandAnswer ca = sendCommandAndReceiveAnswer(command, prefix);
        if ((ca.answer != null) && (ca.answer.length() > 0))
        {
            ca.answer = ca.answer.replace("\"", "");
        }

        return ca;
    }

    /**
     * Send command list to receiver and receive the list of answers
     */
    public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands, String prefix) {
        return sendCommandsAndReceiveAnswers(commands, prefix, _timeout_normal_ms);
    }
    /**
     * Sends each non-null command in order and collects the answers that come back. When the
     * connection status is not CS_WORKED, nothing is sent and the list is empty.
     */
    public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands, String prefix, int timeout) {
        ArrayList<CommandAndAnswer> answers = new ArrayList<CommandAndAnswer>();
        if (_status == EConnectionStatus.CS_WORKED) {

            if (_threadReceiverWork != null && commands != null) {
                // Counts only non-null commands. The 500 ms pause comes after the 22nd command,
                // then after every further 22.
                int countCommands = 0;
                for (ReceiverCommand command: commands)
                {
                    if (command != null)
                    {
                        CommandAndAnswer ca = null;

                        if (_threadReceiverWork != null)
                        {
                            ca = _threadReceiverWork.sendCommandAndReceiverAnswer(command.command, command.prefix, timeout);
                        }
                        if (ca != null)
                        {
                            answers.add(ca);
                        }
                        // pause after every batch of commands
                        if (countCommands > 20)
                        {
                            countCommands = 0;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                        else
                        {
                            countCommands++;
                        }
                    }

                }
                // A final empty line is sent under the batch prefix, and the method waits on its
                // answer object for up to timeout ms. It is skipped if the work thread has
                // stopped.
                CommandAndAnswer ca = null;
                if ((_threadReceiverWork != null) && (_threadReceiverWork.isAlive()))
                {
                    // This uses the thread's own default timeout, not the timeout argument.
                    ca = _threadReceiverWork.sendCommandAndReceiverAnswer("\n", prefix);
                }
                if (ca != null)
                {

                    synchronized (ca) {
                        try {
                            ca.wait(timeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        else
        {
            Iterator<CommandAndAnswer> iter = answers.iterator();
            while (iter.hasNext())
            {
                CommandAndAnswer ca1 = iter.next();
                ca1.isError = true;
            }
        }

        return answers;
    }


    /**
     * Does nothing and returns false unless NTRIP data is enabled and a work thread exists. The
     * return value reflects only the write to the receiver; a failed write to ntripFS is printed
     * and ignored.
     */
    public boolean sendNtripData(byte[] buffer, char channel, FileOutputStream ntripFS)
    {
        boolean retValue = false;
        if ((_threadReceiverWork != null) && (_enableNtripData))
        {
            // The file gets the same wrapped bytes that go to the receiver, not the raw buffer.
            byte[] wrappedBuffer = wrapSourceData(buffer, channel);
            if (_threadReceiverWork != null)
            {
                retValue = _threadReceiverWork.writeExternal(wrappedBuffer);
            }
            if (ntripFS != null)
            {
                try {
                    ntripFS.write(wrappedBuffer);
                }  catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        return retValue;
    }


    /**
     * Sends a script file one line at a time. Returns true whenever the file exists, even if
     * reading or sending throws.
     */
    public boolean sendScript(String scriptFullPath)
    {
        boolean retValue = false;
        File file = new File(scriptFullPath);
        if(file.exists())
        {
            InputStream stream = null;
            try {

                stream = FileFunctions.newFileInputStream(file);

                String line = "";
                while (true)
                {
                    char charBuffer;
                    // Reads only while available() reports bytes, one byte per char, so each byte
                    // becomes one char without charset decoding.
                    while (0 < stream.available())
                    {
                        charBuffer = (char)stream.read();
                        line += String.valueOf(charBuffer);
                        if (charBuffer == '\n')
                        {

                            // The line is sent with its trailing '\n'.
                            sendCommand(line);
                            line = "";
                        }
                    }

                    // Sends whatever follows the last newline, even when that is an empty string.
                    sendCommand(line);

                    break;
                }
            }catch(Exception ex)
            {
                Log.d("sendScript error",ex.toString());
            }
            finally {
                if(stream != null)
                {
                    try {
                        stream.close();
                    } catch (IOException e) {

                    }
                }
            }
            retValue = true;
        }
        return retValue;
    }

    /**
     * Turns the session scheduler off, then deactivates sessions. Returns false if any collected
     * answer has isError set.
     */
    public boolean sessionClear()
    {
        boolean retValue = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand("set,/par/sess/mode,off", "SESS1"));
        commands.add(new ReceiverCommand("set,/par/sess/active,n", "SESS2"));

        ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SESSION_STOP");
        Iterator<CommandAndAnswer> caIter = ca.iterator();

        while (caIter.hasNext()) {
            CommandAndAnswer commandAndAnswer = caIter.next();
            if (commandAndAnswer.isError)
            {
                retValue = false;
                break;
            }
        }
        return retValue;
    }
    ;

    /**
     * The scheduler is switched off first, job 0 and its commands are rewritten, and only then are
     * the job activated and the scheduler turned back on. Unlike the other session methods, this
     * one waits up to 3000 ms.
     */
    public boolean sessionStopFileAtTime(String userFileMask)
    {
        boolean retValue = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand("set,/par/sess/mode,off", "SESS1"));
        commands.add(new ReceiverCommand("set,/par/sess/active,n", "SESS2"));
        // userFileMask goes into the braces unescaped, so a comma or brace in it changes the job
        // fields.
        commands.add(new ReceiverCommand("set,/par/sess/job/0,{" + userFileMask + ",0,1,/dev/null}", "SESS3"));
        commands.add(new ReceiverCommand("set,/par/sess/cmds/0," + "\"dm,/cur/log\";set,/par/note/str/0,\\\"\\\"\"", "SESS4"));
        commands.add(new ReceiverCommand("set,/par/sess/active/0,y", "SESS5"));
        commands.add(new ReceiverCommand("set,/par/sess/mode,on", "SESS6"));

        ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SESSION_STOP", 3000);
        Iterator<CommandAndAnswer> caIter = ca.iterator();

        while (caIter.hasNext()) {
            CommandAndAnswer commandAndAnswer = caIter.next();
            if (commandAndAnswer.isError)
            {
                retValue = false;
                break;
            }
        }
        return retValue;
    }

    public boolean sessionStopPointAtTime(String userFileMask, String pointName)
    {
        boolean retValue = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand("set,/par/sess/mode,off", "SESS1"));
        commands.add(new ReceiverCommand("set,/par/sess/active,n", "SESS2"));
        commands.add(new ReceiverCommand("set,/par/sess/job/0,{" + userFileMask + ",0,1,/dev/null}", "SESS3"));
        // With pointName P1 the sent text is:
        // set,/par/sess/cmds/0,"event,\"_SAV=P1\";set,/par/note/str/0,\"\"". pointName is not
        // escaped, so it must not contain a double quote or backslash.
        commands.add(new ReceiverCommand("set,/par/sess/cmds/0," + "\"event,\\\"_SAV=" + pointName + "\\\";set,/par/note/str/0,\\\"\\\"\"", "SESS4"));
        commands.add(new ReceiverCommand("set,/par/sess/active/0,y", "SESS5"));
        commands.add(new ReceiverCommand("set,/par/sess/mode,on", "SESS6"));

        ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SESSION_STOP");
        Iterator<CommandAndAnswer> caIter = ca.iterator();

        while (caIter.hasNext()) {
            CommandAndAnswer commandAndAnswer = caIter.next();
            if (commandAndAnswer.isError)
            {
                retValue = false;
                break;
            }
        }
        return retValue;
    }


    public boolean sessionStopRadioAtTime(String userFileMask, char radioChannel)
    {
        boolean retValue = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand("set,/par/sess/mode,off", "SESS1"));
        commands.add(new ReceiverCommand("set,/par/sess/active,n", "SESS2"));
        commands.add(new ReceiverCommand("set,/par/sess/job/1,{" + userFileMask + ",0,1,/dev/null}", "SESS3"));
        commands.add(new ReceiverCommand("set,/par/sess/cmds/0,\"set,/par/modem/" + radioChannel + "/mode,off\"", "SESS4"));
        commands.add(new ReceiverCommand("set,/par/sess/active/1,y", "SESS5"));
        commands.add(new ReceiverCommand("set,/par/sess/mode,on", "SESS6"));

        ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SESSION_STOP");
        Iterator<CommandAndAnswer> caIter = ca.iterator();

        while (caIter.hasNext()) {
            CommandAndAnswer commandAndAnswer = caIter.next();
            if (commandAndAnswer.isError)
            {
                retValue = false;
                break;
            }
        }
        return retValue;
    }

    /**
     * Does nothing without a work thread. For Triumph3, Triumph3NR and Triumph1MPlus the IMU
     * antenna height is also set to the same value.
     */
    public void setAntennaHeight(double height)
    {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setAntennaHeight(height);
            if (isTriumph3() || isTriumph3NR() || isTriumph1MPlus()) {
                setIMUAntennaHeight(height);
            }
        }
    }

    public boolean setAntennaInput(String antennaInput)
    {
        return (!(sendCommandAndReceiveAnswer("set,/par/ant/inp," + antennaInput, "SETINP").isError));
    }

    public boolean setAttitudeAngleDetermination(boolean isOn)
    {
        return (! sendCommandAndReceiveAnswer("set,/par/att/fast/out/angles," + (isOn?"on":"off"), "ATT").isError);
    }

    public boolean setAttitudeConstraintsFast(boolean isOn)
    {

        return (! sendCommandAndReceiveAnswer("set,/par/att/fast/slaves/constraints," + (isOn?"on":"off"), "ATT").isError);
    }

    public boolean setAttitudeConstraintsSlow(boolean isOn)
    {
        return (! sendCommandAndReceiveAnswer("set,/par/att/slow/slaves/constraints," + (isOn?"on":"off"), "ATT").isError);
    }


    public boolean setAttitudeLength(AttitudeLengths attitudeLengths)
    {
        boolean retValue = false;

        if (attitudeLengths != null)
        {

            ArrayList<ReceiverCommand> commands = new ArrayList<>();
            commands.add(new ReceiverCommand("set,/par/att/length/ab" + attitudeLengths.ab, "ab"));
            commands.add(new ReceiverCommand("set,/par/att/length/ac" + attitudeLengths.ac, "ac"));
            commands.add(new ReceiverCommand("set,/par/att/length/ad" + attitudeLengths.ad, "ad"));
            commands.add(new ReceiverCommand("set,/par/att/length/bc" + attitudeLengths.bc, "bc"));
            commands.add(new ReceiverCommand("set,/par/att/length/bd" + attitudeLengths.bd, "bd"));
            commands.add(new ReceiverCommand("set,/par/att/length/cd" + attitudeLengths.cd, "cd"));

            ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "OUTSATS");
            Iterator<CommandAndAnswer> caIter = ca.iterator();

            while (caIter.hasNext()) {
                CommandAndAnswer commandAndAnswer = caIter.next();
                if (commandAndAnswer.isError)
                {
                    retValue = true;
                }
            }

        }
        return retValue;
    }

    public boolean setAttitudeLocalFrame(AttitudeLocalFrame alf)
    {
        boolean retValue = false;

        if (alf != null)
        {

            ArrayList<ReceiverCommand> commands = new ArrayList<>();
            commands.add(new ReceiverCommand("set,/par/att/localframe/ab/x" + alf.abx, "abx"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ab/y" + alf.aby, "aby"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ab/z" + alf.abz, "abz"));

            commands.add(new ReceiverCommand("set,/par/att/localframe/ac/x" + alf.acx, "acx"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ac/y" + alf.acy, "acy"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ac/z" + alf.acz, "acz"));

            commands.add(new ReceiverCommand("set,/par/att/localframe/ad/x" + alf.adx, "adx"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ad/y" + alf.ady, "ady"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ad/z" + alf.adz, "adz"));

            ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "ATTREF");
            Iterator<CommandAndAnswer> caIter = ca.iterator();

            while (caIter.hasNext()) {
                CommandAndAnswer commandAndAnswer = caIter.next();
                if (commandAndAnswer.isError)
                {
                    retValue = true;
                }
            }

        }
        return retValue;
    }

    /**
     * The return value reflects only the lock command, not the frequency change below.
     */
    public boolean setBDUSatTracking(boolean isOn)
    {
        CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/lock/sys/bei," + (isOn?"y":"n"), "TRACK_BDU");
        if (isTriumph2())
        {
            int beiUse = -1;
            String board = getReceiverBoard();
            // The number after "TRIUMPH2_" (9 chars) is parsed. For example, board TRIUMPH2_3
            // gives 3. A non-numeric suffix leaves -1, and then no frequency command is sent.
            int pos = board.indexOf("TRIUMPH2_");
            if (pos != -1)
            {
                String strSatNum = board.substring(pos + 9);
                try
                {
                    beiUse = Integer.parseInt(strSatNum);
                }
                catch (NumberFormatException ne)
                {
                };
                // The L1 centre frequency is switched only for suffixes 1 to 7.
                if ((beiUse >= 1) && (beiUse <= 7))
                {
                    String commandToSend;
                    String prefix;
                    if (isOn)
                    {
                        commandToSend = "set,l1center/frq,1569";
                        prefix = "L1BDU";
                    }
                    else
                    {
                        commandToSend = "set,l1center/frq,1575";
                        prefix = "L1GPS";
                    }

                    sendCommandAndReceiveAnswer(commandToSend, prefix);

                }

            }

        }
        return (!ca.isError);
    }


    /**
     * Both commands are always sent, even if the first one fails. The result is true only if both
     * succeed.
     */
    public boolean setBDUSatUse(boolean isOn)
    {
        CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/pos/comp/sat," + (isOn?"y":"n"), "USE_BDU1");
        CommandAnswer ca1 = sendCommandAndReceiveAnswer("set,/par/pos/sys/comp," + (isOn?"y":"n"), "USE_BDU2");
        return (!ca.isError && !ca1.isError);
    }


    public boolean setBatteryChargingMode(String newMode)
    {
        return (!sendCommandAndReceiveAnswer("set,/par/pwr/charge/bat," + newMode, "SETCHARGING").isError);
    }


    public boolean setCAL1(boolean cal1)
    {
        String cmd;

        cmd = "set,/par/pos/pd/meas/ca," + ( cal1?"on":"off");

        return (!sendCommandAndReceiveAnswer(cmd, "CA").isError);
    }


    public boolean setCAL2(boolean cal2)
    {
        String cmd;

        cmd = "set,/par/pos/pd/meas/c2," + ( cal2?"on":"off");

        return (! sendCommandAndReceiveAnswer(cmd, "C2").isError);
    }


    /**
     * Every command is sent before any answer is checked, so a failure does not stop the later
     * settings from being written.
     */
    public CSDParamResult setCSDParameters(CSDParameters csd, char radioReceiver)
    {
        CSDParamResult csdResult = CSDParamResult.OK;

        if (csd != null)
        {
            String prefix = "set,/par/modem/" + radioReceiver + "/";
            String prefixHotstart = "print,/par/modem/" + radioReceiver + "/";
            CommandAnswer ca = sendCommandAndReceiveAnswer(prefix + "dial,\"" + csd.phone + "\"", "SETCSD_PHONE");
            CommandAnswer ca1 = sendCommandAndReceiveAnswer(prefix + "at/cbst/speed," + csd.ACBSTDataRate, "SETCSD_CBSTS");
            String hotStart = "off";
            if (csd.GSMHotStart) {
                hotStart = "on";
            }
            CommandAnswer ca2 = sendCommandAndReceiveAnswer(prefixHotstart + "hotstart", "GETHOTS");
            // Hotstart is read first and written only if the read failed or the value differs. The
            // write gets a 3000 ms timeout.
            boolean isNeedSetHotStart = ca2.isError || !ca2.answer.trim().equals(hotStart);
            if (isNeedSetHotStart)
            {
                ca2 = sendCommandAndReceiveAnswer(prefix + "hotstart," + hotStart, "SETHOTS", 3000);
            }
            CommandAnswer ca3 = sendCommandAndReceiveAnswer(prefix + "sim," + csd.simCard, "SETCSD_SIM");
            CommandAnswer ca4 = sendCommandAndReceiveAnswer(prefix + "mode," + csd.mode, "SETCSD_MODE", 3000);
            if (ca.isError) {
                return CSDParamResult.ERR_DIAL;
            }
            if (ca1.isError) {
                return CSDParamResult.ERR_SPEED;
            }
            if (isNeedSetHotStart)
            {
                if (ca2.isError) {
                    return CSDParamResult.ERR_SHOTSTART;
                }
            }

            // The mode check comes before the SIM check, even though the SIM command was sent
            // first.
            if (ca4.isError)
            {
                return CSDParamResult.ERR_MODE;
            }
            if (ca3.isError) {
                return CSDParamResult.ERR_SIM;
            }


        }
        else
        {
            // With a null csd nothing is sent.
            Log.e("JAVAD", "ReceiverModel.setCSDParameters csd == null");
            csdResult = CSDParamResult.ERR_NULL;
        }
        return csdResult;
    }


    /**
     * Set flag to start or stop receiving epochs from receiver
     * @param startOrStop true collect epochs
     */
    public void setCollectEpochs(boolean startOrStop)
    {
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setCollectEpochs(startOrStop);
        }
    }

    /**
     * Send command to receiver
     * @param command command to send
     * @param startWord signal that expected answer starts with this word
     * @return true OK, else Error
     */
    public boolean setCommandAnswer(String command, String startWord)
    {
        return (! sendCommandAndReceiveAnswer(command, startWord).isError);
    }

    @Override
    public void setCoordinateToWGS84Convertor(ICoordinateToWGS84Convertor convertor)
    {
        // Ignored without a work thread. A non-null convertor also triggers a coordinate system
        // info request; a null convertor is only passed on.
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setCoordinateToWGS84Convertor(convertor);
            if (convertor != null)
            {
                getCoordinateSystemInfo();
            }
        }
    }


    /**
     * If Do operator collects position and correct it by levels information
     */
    public void setDoPositionCorrectionByLevels(boolean doPositionCorrectionByLevels)
    {

        // The compass is only switched on here, never off. The flag is remembered even when no
        // work thread exists.
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setDoPositionCorrectionByLevels(doPositionCorrectionByLevels);
            if ((isTriumph3NR() || isTriumph1MPlus()) && (doPositionCorrectionByLevels)) {
                setUseCompass3NR(true);
            }
        }
        _previsDoPositionCorrectionByLevels = doPositionCorrectionByLevels;
    }

    public boolean setDoubleCheck(boolean flag)
    {
        String onOff;

        if (flag) {
            onOff = "on";
        }
        else {
            onOff = "off";
        }

        return (! sendCommandAndReceiveAnswer("set,pos/pd/dblchk," + onOff, "DBLCHK").isError);
    }

    public void setDownloadFileListener(DownloadFileListener downloadFileListener)
    {
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setDownloadFileListener(downloadFileListener);
        }
    }


    public boolean setDuoHDLen(double length)
    {
        return (! sendCommandAndReceiveAnswer("set,pos/pd/hd/len," + Double.toString(length), "DUO_Len").isError);
    }


    public boolean setDuoHDMode(boolean flag)
    {
        String onOff;

        if (flag) {
            onOff = "on";
        }
        else {
            onOff = "off";
        }
        return (! sendCommandAndReceiveAnswer("set,pos/pd/hd/mode," + onOff, "DUO_Mode").isError);
    }


    public boolean setDuoHDUseLen(boolean use)
    {
        String onOff;

        if (use) {
            onOff = "on";
        }
        else {
            onOff = "off";
        }

        return (! sendCommandAndReceiveAnswer("set,pos/pd/hd/uselen," + onOff, "DUO_Mode").isError);
    }


    public boolean setDynamicMode(boolean flag)
    {
        String areDynamic;
        double dynamic;

        if (flag) {
            dynamic = 1.0;
        }
        else {
            dynamic = 0.0;
        }

        // Double.toString makes the value "1.0" or "0.0".
        areDynamic = Double.toString(dynamic);

        return (! sendCommandAndReceiveAnswer("set,/par/pos/pd/dyn," + areDynamic, "SETDYN").isError);
    }



    /**
     * Stops at the first failed command. Settings already applied stay in effect, and false is
     * returned.
     */
    public boolean setElevationMask(int mask)
    {
        boolean ret = false;

        if (! sendCommandAndReceiveAnswer("set,/par/pos/elm," + mask, "SET_ELM_3").isError)
        {
            if (! sendCommandAndReceiveAnswer("set,/par/out/elm/cur/term," + mask, "SET_ELM_1").isError) {
                if (! sendCommandAndReceiveAnswer("set,/par/out/elm/cur/file/a," + mask, "SET_ELM_2").isError) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Gates sendNtripData; while false, NTRIP buffers are neither sent nor written to file.
     */
    public void setEnableNtripData(boolean value)
    {
        _enableNtripData = value;
    }


    public boolean setEnablePowerOutput(boolean flag)
    {
        String onOff;

        if (flag) {
            onOff = "on";
        }
        else {
            onOff = "off";
        }

        return (! sendCommandAndReceiveAnswer("set,/par/pwr/out/ab," + onOff, "SETPOWER_OUT").isError);
    }


    /**
     * newPriorities is placed inside braces as given. For example, engine 0 with "a,b" sends
     * set,/par/pos/pd/pri/0,{a,b}.
     */
    public boolean setEnginePriorities(int engineNumber, String newPriorities)
    {
        return (! sendCommandAndReceiveAnswer("set,/par/pos/pd/pri/" + engineNumber + ",{" + newPriorities + "}", "SETPRI").isError);
    }



}
