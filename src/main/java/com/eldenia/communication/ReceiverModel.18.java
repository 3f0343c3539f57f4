package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Receiver commands and their parameters are placed in methods of this class.
 * It's prepared as general API to get access to receiver.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements
        ReadCoordinateSystemInfoListener, CommunicationInterface,
        MapCurrentPositionListener {

    public class ReceiverCommand {
        public String command;
        public String prefix;

        public ReceiverCommand(String cmd, String prfx) {
            command = cmd;
            prefix = prfx;
        }
    }

    public enum SurveyingDevice {
        GNSS_RECEIVER,
        TS
    }

    public enum WiFiSetupResult {
        OK, ERROR, ADDR_ERR, MASK_ERR, GW_ERR, CLIENT_ERR, SERVER_ERR, SSID_ERR, MODE_ERR, WPA_ERR, WEP_ERR
    }

    public enum UnpairError {
        OK, ERROR, RECEIVER_IS_NOT_CONNECTED, RADIO_IS_NOT_CONNECTED, CANT_ENTER_DAISY_MODE
    }

    public enum ECommandResult {
        OK, ERROR, OPTIONS
    }

    ThreadReturnValue _lock;
    DeviceConnectionListener _unpair_listener;

    public static enum EEnableMessages {
        EM_NOTHING, EM_SATELLITES, EM_MESSAGES_STATUS_BAR, EM_MESSAGES_STATUS_BAR_VRS, EM_MESSAGES_STAKEOUT, EM_MESSAGES_STAKEOUT_VRS, EM_CALIBRATION, EM_GGA, EM_SC, EM_QUATTRO
    }

    public static enum V6State {
        ERROR, V6_403_OK, V6_OK, V4_OK, V6_INCOMPATIBLE_HARDWARE
    }

    /**
     * Class ThreadReturnValue is used for returning value from Thread.
     */
    public class ThreadReturnValue {
        /**
         * Defaults to ERROR, so a caller that stops waiting sees a failure.
         */
        public UnpairError result = UnpairError.ERROR;
        public String resultString = "";

    }

    public enum ESetupUHFResult {
        OK,
        WRONG_DATA,
        CANT_START_CONFIGURE,
        WRONG_CSIGN,
        WRONG_FREQ,
        WRONG_POWER,
        WRONG_PROTOCOL,
        WRONG_MODULATION,
        WRONG_SIMPLEX_PARAMS,
        WRONG_TRANSPARENT_PARAMS,
        WRONG_SATEL_PARAMS,
        WRONG_TRIMTALK_PARAMS,
        WRONG_TT450S_PARAMS,
        WRONG_TRIMMARK2_PARAMS,
        WRONG_TRIMMARK3_PARAMS, WRONG_SET_UHF_MODE, WRONG_REPEATER
    }

    public enum JPPPError {
        OK, ERR_SRC, ERR_PREFER, ERR_CHAN, ERR_CFNOM, ERR_DRNOM, ERR_SCRV
    }

    public enum CSDParamResult {
        OK, ERR_NULL, ERR_DIAL, ERR_SPEED, ERR_SHOTSTART, ERR_MODE, ERR_SIM;
    }

    protected ReceiverWorkThread _threadReceiverWork;

    public enum EConnectionQuality {
        CONNECTION_OK, CONNECTION_RECONNECT, CONNECTION_LOW_SIGNAL, CONNECTION_DISCONNECTED
    }

    ////////////////////////////////////////////////////////
    ////////// All needed commands to receiver /////////////
    /////////////////////////////////////////////////////////
    public boolean stopIMUSurveyTiltManual() {
        CommandAnswer result = sendCommandAndReceiveAnswer("set,imu/count,on",
                "IMUSTOP");
        return !result.isError;
    }

    public boolean stopQuattroCalibration() {
        // Quattro data output is disabled before calibration is turned off. Any error answer makes
        // the result false.
        disableQuattroData();
        ArrayList<ReceiverCommand> coms = new ArrayList<ReceiverCommand>();
        coms.add(new ReceiverCommand("set,att/tune,off", "Q3"));
        coms.add(new ReceiverCommand("set,att/fast/out/angles,on", "Q2"));

        for (CommandAndAnswer res : sendCommandsAndReceiveAnswers(
                coms.toArray(new ReceiverCommand[0]), "OUTSATS")) {
            if (res.isError)
                return false;
        }
        return true;
    }

    /**
     * The order is: stop message output on every port the model has, turn off the TCP client and
     * AIM, turn the modems off, switch rover mode pp back to sp, then return the ports to command
     * input.
     */
    public void stopRTK() {
        dm("/dev/blt/b");


        dm("/dev/ser/a");

        if ((!isTriumph3() && !isTriumph3NR()) && !isTriumph2())
            dm("/dev/ser/b");

        if (isTriumph1()) {
            dm("/dev/ser/c");
            dm("/dev/ser/d");
        } else if (isSigma()) {
            dm("/dev/ser/c");
        } else if (isOmega() || isTriumph3() || isTriumph1MPlus()) {
            dm("/dev/mdm/a");
        }


        dm("/dev/tcpcl/a");
        setTCPClientMode("off");

        exitAIM();

        if (isOmega() || isTriumph3() || isTriumph1MPlus()) {
            setPortMode("modem/a", "off");
        }
        setPortMode("modem/b", "off");


        String roverMode = getRoverMode();
        if (roverMode != null && roverMode.equals("pp")) {
            setRoverMode("sp");
        }

        boolean isConnectedToModemC = false;


        // Over a Bluetooth link, modem C is always turned off. Otherwise it is turned off only
        // when its mode is something other than off, gprs or cdma. 0x63 is the character 'c'.
        if (_lastBluetoothDevice == null) {
            String modemCMode = getModemMode((char) 0x63);

            if (!(modemCMode.equals("off") || modemCMode.equals("gprs") || modemCMode
                    .equals("cdma")))
                isConnectedToModemC = true;
        } else isConnectedToModemC = true;

        if (isConnectedToModemC) {
            setPortMode("modem/c", "off");
        }

        if (isTriumph1() || isTriumph2() || isSigma()) {
            setPortMode("modem/d", "off");
        }


        setPortInputMode("dev/tcpcl/a", "cmd");

        setPortInputMode("dev/blt/b", "cmd");


        setPortInputMode("dev/ser/a", "cmd");
        if (!isTriumph3())
            setPortInputMode("dev/ser/b", "cmd");

        if (isTriumph1() && !isTriumph1MPlus()) {
            setPortInputMode("dev/ser/c", "cmd");
            setPortInputMode("dev/ser/d", "cmd");
        } else if (isSigma()) {
            setPortInputMode("dev/ser/c", "cmd");
        } else if (isOmega() || isTriumph3() || isTriumph1MPlus()) {
            setPortInputMode("dev/mdm/a", "cmd");
        }


        // The JPPP beam channel is turned off only on these models, and its answer is ignored.
        if (isTriumph3() || isTriumph3NR() || isTriumph1MPlus())
            sendCommandAndReceiveAnswer("set,/par/jppp/beam/chan,off",
                    "JPPP_OFF");

    }

    public boolean stopRTPK() {
        return stopReceiverFile();
    }

    /**
     * try to stop receiver file on port 1
     *
     * @return true if file was closed, false on error (e.g if file was not
     * opened)
     */
    public boolean stopReceiverFile() {
        // Success depends only on closing the log. The answer to the echo reset is ignored.
        CommandAnswer result0 = sendCommandAndReceiveAnswer("dm,cur/log",
                "STOPLOG");
        sendCommandAndReceiveAnswer(
                "set,cur/term/echo,/dev/null", "STOPLOG2");

        return !result0.isError;
    }

    /**
     * try to stop receiver file on port 2
     *
     * @return true if file was closed, false on error (e.g if file was not
     * opened)
     */
    public boolean stopReceiverFileB() {
        CommandAnswer result = sendCommandAndReceiveAnswer("dm,/cur/file/b",
                "STOPLOGB");
        return !result.isError;
    }

    public boolean stopUHFSpectrum(char modem) {
        boolean resMode = setModemMode(modem, "off");
        CommandAnswer result = sendCommandAndReceiveAnswer("dm,,jps/ms",
                "UHFSPEC_DM");
        // Both steps always run, and the result is true only if both succeed.
        return resMode && !result.isError;
    }

    public boolean stoptIMURawFile() {
        CommandAnswer result = sendCommandAndReceiveAnswer("dm,cur/file/a",
                "IMUSTOPFILE");
        return !result.isError;
    }

    /**
     * Returns 0 for null or unparseable text, so a failure cannot be told apart from a real "0".
     */
    public int string2int(String number) {
        int res = 0;
        try {
            res = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            res = 0;
        }
        return res;
    }

    /**
     * Returns NaN for null or unparseable text. Surrounding whitespace is ignored.
     */
    double stringToDouble(String str) {
        double res = Double.NaN;
        if (str == null)
            return res;

        try {
            res = Double.parseDouble(str.trim());
        } catch (NumberFormatException exc) {
            res = Double.NaN;
        }

        return res;
    }

    public boolean switchToWiFi(String ssid, String ap_id, String mode,
                                String[] key, boolean dhcp_server, boolean dhcp_client,
                                String type) {

        // An ap_id without a colon is replaced with an all-zero address.
        if (ap_id == null || ap_id.indexOf(":") == -1)
            ap_id = "00:00:00:00:00:00";

        // mode must not be null. key must be non-null in WPA or WEP mode.
        boolean isModeWPA = mode.equalsIgnoreCase("wpa");
        boolean isModeWEP = mode.equalsIgnoreCase("wep");

        CommandAnswer ans = null;
        boolean stopWiFi = false, pass_err = false, ssidError = false, apIdError = false, server_err = false, clientModeErr = false,
                wpa_err = false, mode_err = false, wep1_err = false, wep2_err = false, wep3_err = false, wep4_err = false, start_err = false, addr_err = false, gw_err = false, mask_err = false;

        ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode,off", "CMD0");
        stopWiFi = ans.isError;

        ans = sendCommandAndReceiveAnswer("set,/par/net/passwd,\"1234\"",
                "CMD00");
        pass_err = ans.isError;

        ans = sendCommandAndReceiveAnswer(
                "set,/par/net/wlan/ap/ssid,\"" + ssid + "\"", "CMD1");
        ssidError = ans.isError;

        ans = sendCommandAndReceiveAnswer(
                "set,/par/net/wlan/ap/id,\"" + ap_id + "\"", "CMD2");
        apIdError = ans.isError;

        ans = sendCommandAndReceiveAnswer(
                "set,/par/net/dhcp/server/mode," + (dhcp_server ? "on" : "off"),
                "CMD3A");
        server_err = ans.isError;

        ans = sendCommandAndReceiveAnswer(
                "set,/par/net/dhcp/client/mode," + (dhcp_client ? "on" : "off"),
                "CMD3B");
        clientModeErr = ans.isError;

        String wpa_pass = "", key1 = "", key2 = "", key3 = "", key4 = "";

        // WPA uses only key[0]. A missing or null entry sends an empty passphrase.
        if (isModeWPA) {
            if (key.length > 0) {
                String str = key[0];
                if (str != null)
                    wpa_pass = str;
            }

            ans = sendCommandAndReceiveAnswer(
                    "set,/par/net/wlan/ap/passphrase,\"" + wpa_pass + "\"",
                    "CMDK1");
            wpa_err = ans.isError;

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,wpa",
                    "CMD4A");
            mode_err = ans.isError;

        } else if (isModeWEP) {
            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,wep",
                    "CMD4A");
            mode_err = ans.isError;

            // WEP keys are taken only when at least four are given. Otherwise all four keys are
            // sent empty, and null entries are also sent empty.
            if (isModeWEP && key.length >= 4) {
                String st0 = key[0];
                if (st0 != null)
                    key1 = st0;

                String st1 = key[1];
                if (st1 != null)
                    key2 = st1;

                String st2 = key[2];
                if (st2 != null)
                    key3 = st2;

                String str = key[3];
                if (str != null)
                    key4 = str;
            }

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key1,\""
                    + key1 + "\"", "CMDK1");
            wep1_err = ans.isError;

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key2,\""
                    + key2 + "\"", "CMDK2");
            wep2_err = ans.isError;

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key3,\""
                    + key3 + "\"", "CMDK3");
            wep3_err = ans.isError;

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key4,\""
                    + key4 + "\"", "CMDK4");
            wep4_err = ans.isError;
        }

        ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode," + type,
                "CMD5");
        start_err = ans.isError;

        if (dhcp_server) {
            ans = sendCommandAndReceiveAnswer(
                    "set,/par/net/wlan/ip/addr,192.168.0.1", "CMDS1");
            addr_err = ans.isError;

            ans = sendCommandAndReceiveAnswer(
                    "set,/par/net/wlan/ip/gw,192.168.0.1", "CMDS2");
            gw_err = ans.isError;

            ans = sendCommandAndReceiveAnswer(
                    "set,/par/net/wlan/ip/mask,255.255.255.192", "CMDS3");
            mask_err = ans.isError;
        }
        // Every command is sent even after an earlier one fails. The result is true only if all
        // the checked answers are free of errors.
        return !stopWiFi && !pass_err && !ssidError && !apIdError
                && !server_err && !clientModeErr && !mode_err
                && !wpa_err && !wep1_err && !wep2_err
                && !wep3_err && !wep4_err && !start_err && !gw_err
                && !mask_err;
    }

    public boolean turnOffAllInputModes(String prefix) {
        CommandAnswer ans = null;
        ans = sendCommandAndReceiveAnswer("set,/par/rover/mode/" + prefix + ",off", "OFFIMODE");

        return !ans.isError;
    }

    public UnpairError unpairBluetoothModem(DeviceConnectionListener listener, final boolean exitOnError) {

        _lock = new ThreadReturnValue();
        _unpair_listener = listener;

        // The fields _lock and _unpair_listener carry the arguments and the result across to the
        // worker thread.
        Thread unpairThread = new Thread(new Runnable() {
            public void run() {
                _lock.result = unpairBluetoothModemInThread(_unpair_listener, exitOnError);
                try {
                    _lock.notify();
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                }

            }
        });
        unpairThread.start();
        try {
            // Waits at most 100 seconds. On timeout the worker keeps running, and the method
            // returns whatever result currently holds: ERROR unless the worker has already
            // finished.
            unpairThread.join(100000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return _lock.result;
    }

    /**
     * This method must be ran in some thread and with calling _lock.wait(...); and _lock.notify() methods
     */
    public UnpairError unpairBluetoothModemInThread(DeviceConnectionListener listener, boolean exitOnError) {
        if (listener != null)
            listener.connectionPrompt("Unpairing starting...");
        if (_status != com.eldenia.communication.EthernetOrBluetoothConnectedDevice.EConnectionStatus.CS_WORKED || _threadReceiverWork == null)
            return UnpairError.RECEIVER_IS_NOT_CONNECTED;

        // step 1: stop messages to ports
        if (listener != null)
            listener.connectionPrompt("Stopping messages to ports...");
        dm("/cur/term");
        dm("/dev/blt/b");

        // step 2: stop radio
        if (listener != null)
            listener.connectionPrompt("Stopping radio mode...");


        sendCommandAndReceiveAnswer(
                "set,/par/modem/b/mode,off",
                "FREEMODEM");
        CommandAnswer answer;
        // Polls up to five times for the modem to report off. An error answer also ends the wait,
        // and nothing fails if the modem never turns off.
        for (int i = 0; i < 5; i++) {
            answer = sendCommandAndReceiveAnswer(
                    "print,/par/modem/b/curmode",
                    "MODEMMODE");
            if (answer.isError || answer.answer.equals("off"))
                break;

        }
        if (listener != null)
            listener.connectionPrompt("Enter daisy chain to radio...");
        // step 3: enter Radio daisy chain mode
        DaisyModeStartData data = DaisyModeStartData.initForBluetoothModem();
        // On failure the chain is exited again. Without exitOnError, unpairing still goes on
        // through the radio steps.
        if (!enterDaisyChain(data)) {
            exitDaisyChain(data, "cmd");
            if (exitOnError)
                return UnpairError.CANT_ENTER_DAISY_MODE;
        }

        // step 4: connect to radio
        _threadReceiverWork.pauseReading();

        if (listener != null)
            listener.connectionPrompt("Switch radio to command mode...");

        boolean success = false;
        HPTModem radio = new HPTModem();
        radio.connectToStream(_threadReceiverWork.getInputStream(), _threadReceiverWork.getOutputStream(), false);

        // step 5: switch to command mode
        success = radio.switchToCommandMode();

        //step 6: change bluetooth address, master/slave mode, reboot
        if (success) {
            if (listener != null)
                listener.connectionPrompt("Programming radio...");

            // JLINK and JLINK3G radios are not given a pairing address. All other radios are
            // paired to an all-zero address.
            if (radio.getModemVersion() != HPTModem.ModemVersion.JLINK && radio.getModemVersion() != HPTModem.ModemVersion.JLINK3G) {
                radio.pairToBTAddress("000000000000");
            }
            radio.setMasterSlaveMode(0);
            radio.saveSettings(true);
            radio.reboot(null);
            success = true;
        }

        radio.disconnect();
        _threadReceiverWork.resumeReading();
        if (listener != null)
            listener.connectionPrompt("Disconnecting from radio...");
        // step 7: free daisy chain
        exitDaisyChain(data, "cmd");


        // Without exitOnError, the receiver is still re-paired and reset after a failed radio
        // step, and the result is ERROR.
        if (!success) {
            if (listener != null)
                listener.connectionPrompt("Radio was not unpaied correctly!");
            if (exitOnError)
                return UnpairError.RADIO_IS_NOT_CONNECTED;
        }
        if (listener != null)
            listener.connectionPrompt("Resetiing receiver...");

        pairHPT("000000000000");

        if (listener != null)
            listener.connectionPrompt("Reboot receiver");
        // step 8: reset receiver;
        resetReceiver();

        // OK only when the radio accepted command mode.
        return success ? UnpairError.OK : UnpairError.ERROR;
    }

    /**
     * Uploading receiver firmware
     *
     * @param prefix   - prefix passed to the uploading mode
     * @param fullName - firmware file to upload
     */
    public boolean uploadReceiverFirmware(String prefix, File fullName, DownloadFileListener listener) {
        // Fails when there is no connection, when another download is running, or when the file
        // does not exist.
        if (_threadReceiverWork == null)
            return false;
        if (_threadReceiverWork.isInDownload())
            return false;

        if (!fullName.exists())
            return false;

        CommandAnswer ansReceiverID = sendCommandAndReceiveAnswer(
                "print,/par/rcv/id", "ABOUT_SN");
        if (!ansReceiverID.isError) {
            int sizeBlock = _threadReceiverWork.blockSize();
            // The receiver's own id and the work thread's block size go into the upload command.
            // For example, a block size of 512 ends the command with "/cur/term:{,512}".
            String command = "fld," + ansReceiverID.answer + ",/cur/term:{," + sizeBlock + "}";

            CommandAnswer answer = sendCommandAndReceiveAnswer(command, "STARTUPLOAD");

            if (answer != null && !answer.isError) {
                // upload has been started
                _threadReceiverWork.activateUploadingMode(prefix, listener, fullName);
            } else
                return false;
        } else return false;
        // True means the upload has started. The transfer itself is carried on by the work thread.
        return true;
    }

    public boolean wrapBaseCorrectionIntoReceiverFile(String port) {
        // Ports containing "cur/term" route RTCM3 rover output to /cur/file/a. Other ports are
        // wrapped and echoed into that file, and the method stops at the first error.
        if (port.indexOf("cur/term") != -1) {
            CommandAnswer msg = sendCommandAndReceiveAnswer("set,/par/rtcm3/rover/out/port,/cur/file/a", "WRAP_CORS3");
            if (msg.isError) {
                return false;
            }
        } else {
            CommandAnswer msg = sendCommandAndReceiveAnswer("set," + port + "/ewrap,on", "WRAP_CORS1");
            if (msg.isError) {
                return false;
            }

            msg = sendCommandAndReceiveAnswer("set," + port + "/echo,/cur/file/a", "WRAP_CORS2");

            if (msg.isError) {
                return false;
            }

        }
        return true;
    }

    /**
     * Splits data into pieces of at most 128 bytes, frames each piece separately and joins the
     * frames. For example, 300 bytes give pieces of 128, 128 and 44 bytes. Empty input returns
     * null.
     */
    public byte[] wrapSourceData(byte[] bytes, char idType) {
        int offset = 0;
        final int length = bytes.length;
        final int max_piece_length = 128;
        byte[] result = null;

        while (offset < length) {
            int piece_length = length - offset;
            if (piece_length > max_piece_length)
                piece_length = max_piece_length;
            int lenth2Write = piece_length + 1; // +1 - id type is byte

            // +2 - checksum characters
            lenth2Write += 2;

            // Each frame is ">>", three hex digits of length, then idType, then the payload, then
            // two hex checksum digits and a newline. The length counts idType, payload and
            // checksum, so a full 128-byte piece gives 131, written "083".
            String header = String.format(">>%03X%c", lenth2Write, idType);
            byte[] tmp = addFromArray(header.getBytes(), bytes, offset, piece_length);


            // The checksum covers the header and the payload together, so it is computed after the
            // header is prefixed.
            byte[] write_buffer = combineArrays(tmp,
                    String.format("%02X\n", ReceiverMessage.computeCheckSum(tmp, tmp.length)).getBytes());
            if (result != null)
                result = combineArrays(result, write_buffer);
            else result = write_buffer;

            // Advancing by the full maximum also works for the last, shorter piece, because offset
            // then passes length and the loop ends.
            offset += max_piece_length;
        }
        return result;
    }


    public boolean writeEventEvents(String str_event) {

        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        listCommands.add(new ReceiverCommand("event,\"_EVT=" + str_event + "\"", "EVT1DYM"));


        for (CommandAndAnswer res : sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "START")) {
            if (res.isError)
                return false;
        }
        return true;
    }

    public boolean writeStartEvents(boolean rec_static, String antanna, String typeHeight, String site, String description, String feature) {
        int maxInputLine;
        // Text is limited to 56 characters when it uses only letters, digits, spaces and ".,_-",
        // and to 27 otherwise; an empty string gets 56. Double quotes are stripped because the
        // value goes inside a quoted event string.
        if (site != null) {
            if (!site.matches("[.,_\\- a-zA-Z0-9]*"))
                maxInputLine = 27;
            else
                maxInputLine = 56;
            site = site.replace("\"", "");
            if (site.length() > maxInputLine)
                site = site.substring(0, maxInputLine);
        }
        if (description != null) {
            if (!description.matches("[.,_\\- a-zA-Z0-9]*"))
                maxInputLine = 27;
            else
                maxInputLine = 56;

            description = description.replace("\"", "");
            if (description.length() > maxInputLine)
                description = description.substring(0, maxInputLine);
        }
        if (feature != null) {
            if (!feature.matches("[.,_\\- a-zA-Z0-9]*"))
                maxInputLine = 27;
            else
                maxInputLine = 56;
            feature = feature.replace("\"", "");
            if (feature.length() > maxInputLine)
                feature = feature.substring(0, maxInputLine);
        }
        // Events are sent in the order DYM, SIT, ANT, ANH, DSC, FEA. Empty site, antenna,
        // description and feature values are skipped, while typeHeight is skipped only when null.
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        //1 event
        if (rec_static)
            listCommands.add(new ReceiverCommand("event,\"_DYM=STATIC\"", "EVT1DYM"));
        else listCommands.add(new ReceiverCommand("event,\"_DYM=DYNAMIC\"", "EVT1DYM"));

        //2 event
        if (site != null && site.length() > 0)
            listCommands.add(new ReceiverCommand("event,\"_SIT=" + site + "\"", "EVT2SIT"));

        //3 event
        if (antanna != null && antanna.length() > 0)
            listCommands.add(new ReceiverCommand("event,\"_ANT=" + antanna + "\"", "EVT5ANT"));
        //4 event
        if (typeHeight != null)
            listCommands.add(new ReceiverCommand("event,\"_ANH=" + typeHeight + "\"", "EVT6ANH"));

        //5 event
        if (description != null && description.length() > 0)
            listCommands.add(new ReceiverCommand("event,\"_DSC=" + description + "\"", "EVT3DSC"));

        //6 event
        if (feature != null && feature.length() > 0)
            listCommands.add(new ReceiverCommand("event,\"_FEA=" + feature + "\"", "EVT4FEA"));


        // Stops at the first answer marked as an error.
        for (CommandAndAnswer res : sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "START")) {
            if (res.isError)
                return false;
        }
        return true;
    }

    public boolean writeStopEvents(String filename) {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        if (filename != null) {

            // Quotes are stripped and the name is cut to 56 characters. A null name sends no _SAV
            // event, while _DYM=DYNAMIC is always sent.
            filename = filename.replace("\"", "");
            if (filename.length() > 56)
                filename = filename.substring(0, 56);
        }

        if (filename != null)
            listCommands.add(new ReceiverCommand("event,\"_SAV=" + filename + "\"", "EVT1STOP"));

        listCommands.add(new ReceiverCommand("event,\"_DYM=DYNAMIC\"", "EVT2STOP"));

        for (CommandAndAnswer res : sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "STOP")) {
            if (res.isError)
                return false;
        }
        return true;
    }
}
