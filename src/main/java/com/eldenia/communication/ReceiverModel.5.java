package com.eldenia.communication;
import com.eldenia.communication.CorrectionSourceData.CorrectionSource;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

/**
 * Receiver connected over Ethernet or Bluetooth. It is queried with "print,<path>" commands, and
 * each command carries a prefix that tags its answer. Epoch data comes from the work thread, which
 * may be null until it is started.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice
        implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {

    protected ReceiverWorkThread _threadReceiverWork;

    /**
     * Pairs a receiver command with the prefix used to find its answer among several replies.
     */
    public class ReceiverCommand {
        public String command;
        public String prefix;

        public ReceiverCommand(String Command, String Prefix) {
            command = Command;
            prefix = Prefix;
        }
    }

    /**
     * Works out where the rover gets its corrections. Position mode "pp" gives JPPP. Modes "pd",
     * "pf" and "cd" lead to the modem and port probes below. Any other mode, or an error, gives
     * STANDALONE.
     */
    public CorrectionSourceData getCorrectionSourceRover() {
        CorrectionSourceData stationSourceData = new CorrectionSourceData();
        CommandAnswer ca;

        ca = sendCommandAndReceiveAnswer("print,/par/pos/mode/cur", "DS_MODE");
        if (ca.isError || !ca.answer.trim().equals("pp")) {
            if (ca.isError || !(ca.answer.trim().equals("pd") || ca.answer.trim().equals("pf")
                    || ca.answer.trim().equals("cd")))
                stationSourceData.source = CorrectionSource.STANDALONE;
            else {
                // You have to check what is connected to internal modem
                // Check port d and c (GSM)
                // Check model
                // Check port a/modemA
                ca = sendCommandAndReceiveAnswer("print,/par/rover/mode:on", "DS_RMODE");
                // Without any "=on" input in the rover mode answer, the rover counts as
                // STANDALONE.
                if (!ca.isError && ca.answer.indexOf("=on") != -1) {
                    String clearedStr = "";
                    boolean isrtcm = ca.answer.indexOf("rtcm=on") != -1;
                    boolean isrtcm3 = ca.answer.indexOf("rtcm3=on") != -1;
                    boolean iscmr = ca.answer.indexOf("cmr=on") != -1;
                    boolean isjps = ca.answer.indexOf("jps=on") != -1;

                    // Several inputs can be on at once. Only one is kept, in the order rtcm3, cmr,
                    // rtcm, jps. If none of them is on, the type stays empty.
                    if (isrtcm3)
                        clearedStr = "rtcm3";
                    else if (iscmr)
                        clearedStr = "cmr";
                    else if (isrtcm)
                        clearedStr = "rtcm";
                    else if (isjps)
                        clearedStr = "jps";

                    stationSourceData.correctiontype = clearedStr;

                    if (isTriumph2() || isTriumph3NR()) {
                        ca = sendCommandAndReceiveAnswer("print,/par/modem/b/mode", "MODEM_B");
                        // "auto" matches here first, so an "auto" modem is always reported as UHF.
                        // The FH check below is reached only while the source is still UNKNOWN.
                        if (!ca.isError && (ca.answer.equals("uhf") || ca.answer.equals("auto"))) {
                            stationSourceData.source = CorrectionSource.UHFRADIO;
                            stationSourceData.port = "dev/blt/b";
                            stationSourceData.modem = "b";
                        }
                        if (stationSourceData.source == CorrectionSource.UNKNOWN && !ca.isError
                                && (ca.answer.equals("fh") || ca.answer.equals("auto"))) {
                            stationSourceData.source = CorrectionSource.FHRADIO;
                            stationSourceData.port = "dev/blt/b";
                            stationSourceData.modem = "b";
                        }
                    }
                    // Models not listed here skip the modem and port probes and go straight to the
                    // TCP client check further down.
                    if (isTriumph1() || isSigma() || isOmega() || isTriumph3() || isTriumph1MPlus()) {
                        String ModemMode = "";
                        ca = sendCommandAndReceiveAnswer("print,/par/modem/c/mode", "MODEM_C");
                        if (!ca.isError)
                            ModemMode = ca.answer;

                        // On these models a set mode on modem a overrides modem c. An empty answer
                        // or "off" keeps the modem c mode.
                        if (isOmega() || isTriumph3() || isTriumph1MPlus()) {
                            ca = sendCommandAndReceiveAnswer("print,/par/modem/a/mode", "MODEM_A");
                            if (!ca.isError && !(ca.answer == null || ca.answer.length() <= 0
                                    || ca.answer.equals("off")))
                                ModemMode = ca.answer;
                        }

                        if (ModemMode.equals("uhf") || ModemMode.equals("auto")) {
                            stationSourceData.source = CorrectionSource.UHFRADIO;
                            stationSourceData.port = UHF();
                            // The modem letter depends on the model: "a" for Omega, Triumph3 and
                            // Triumph1MPlus, "b" for Sigma, and "c" otherwise.
                            stationSourceData.modem = isOmega() || isTriumph3() || isTriumph1MPlus() ? "a" : isSigma() ? "b" : "c";
                        }

                        if (stationSourceData.source == CorrectionSource.UNKNOWN && (ModemMode.equals("fh") || ModemMode.equals("auto"))) {
                            stationSourceData.source = CorrectionSource.FHRADIO;
                            stationSourceData.port = UHF();
                            stationSourceData.modem = isOmega() || isTriumph3() || isTriumph1MPlus() ? "a" : isSigma() ? "b" : "c";
                        }

                        // Modem modes "master" and "slave" are treated as a GSM link.
                        if (stationSourceData.source == CorrectionSource.UNKNOWN && (ModemMode.equals("master") || ModemMode.equals("slave"))) {
                            stationSourceData.source = CorrectionSource.GSM;
                            stationSourceData.port = GSM();
                            stationSourceData.modem = "c";
                        }

                        // For GPRS or CDMA the TCP client mode is also recorded as the internet
                        // source. If that query fails, the internet source is left unchanged.
                        if (stationSourceData.source == CorrectionSource.UNKNOWN && (ModemMode.equals("gprs") || ModemMode.equals("cdma"))) {
                            stationSourceData.source = CorrectionSource.GPRS;
                            stationSourceData.port = GSM();
                            stationSourceData.modem = "c";
                            ca = sendCommandAndReceiveAnswer("print,/par/net/tcpcl/mode", "TCPCLMODE");
                            if (!ca.isError)
                                stationSourceData.internetSource = ca.answer;
                        }

                        // From here each match returns at once. This skips the later port probes
                        // and the TCP client check.
                        if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                            ca = sendCommandAndReceiveAnswer("print,/par/modem/d/mode", "MODEM_D");
                            if (!ca.isError && (ca.answer.equals("uhf") || ca.answer.equals("auto"))) {
                                stationSourceData.source = CorrectionSource.UHFRADIO;
                                stationSourceData.port = isTriumph1() ? "dev/blt/b" : "dev/ser/d";
                                stationSourceData.modem = "d";
                                return stationSourceData;
                            }

                            if (stationSourceData.source == CorrectionSource.UNKNOWN && !ca.isError && (ca.answer.equals("fh") || ca.answer.equals("auto"))) {
                                stationSourceData.source = CorrectionSource.FHRADIO;
                                stationSourceData.port = isTriumph1() ? "dev/blt/b" : "dev/ser/d";
                                stationSourceData.modem = "d";
                                return stationSourceData;
                            }
                        }

                        if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                            ca = sendCommandAndReceiveAnswer("print,/par/modem/b/mode", "MODEM_B");
                            if (!ca.isError && (ca.answer.equals("uhf") || ca.answer.equals("auto"))) {
                                stationSourceData.source = CorrectionSource.FHRADIO;
                                stationSourceData.port = "dev/ser/b";
                                stationSourceData.modem = "b";
                                return stationSourceData;
                            }

                            if (stationSourceData.source == CorrectionSource.UNKNOWN && !ca.isError && (ca.answer.equals("fh") || ca.answer.equals("auto"))) {
                                stationSourceData.source = CorrectionSource.FHRADIO;
                                stationSourceData.port = "dev/ser/b";
                                stationSourceData.modem = "b";
                                return stationSourceData;
                            }
                        }

                        if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                            ca = sendCommandAndReceiveAnswer("print,/par/dev/ser/b/imode", "PORT_SER_B");
                            if ((!ca.isError && ca.answer.indexOf("rtcm") != -1) || ca.answer.indexOf("cmr") != -1) {
                                stationSourceData.source = CorrectionSource.GENERIC_RADIO;
                                stationSourceData.port = "dev/ser/b";
                                stationSourceData.modem = "d";

                                // "rtcm" is a substring of "rtcm3", so rtcm3 has to be tested
                                // first. Otherwise an rtcm3 input would be reported as rtcm.
                                if (ca.answer.indexOf("rtcm3") != -1)
                                    stationSourceData.correctiontype = "rtcm3";
                                else if (ca.answer.indexOf("rtcm") != -1)
                                    stationSourceData.correctiontype = "rtcm";
                                else if (ca.answer.indexOf("cmr") != -1)
                                    stationSourceData.correctiontype = "cmr";
                                return stationSourceData;
                            }

                            if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                                ca = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/imode", "PORT_BLT_B");
                                if ((!ca.isError && ca.answer.indexOf("rtcm") != -1) || ca.answer.indexOf("cmr") != -1) {
                                    stationSourceData.source = CorrectionSource.GENERIC_RADIO;
                                    stationSourceData.port = "dev/blt/b";
                                    stationSourceData.modem = "b";

                                    if (ca.answer.indexOf("rtcm3") != -1)
                                        stationSourceData.correctiontype = "rtcm3";
                                    else if (ca.answer.indexOf("rtcm") != -1)
                                        stationSourceData.correctiontype = "rtcm";
                                    else if (ca.answer.indexOf("cmr") != -1)
                                        stationSourceData.correctiontype = "cmr";
                                    return stationSourceData;
                                }
                            }
                        }
                    }
                    if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                        ca = sendCommandAndReceiveAnswer("print,/par/dev/tcpcl/a/imode", "PORT_TCP_CL");
                        if ((!ca.isError && ca.answer.indexOf("rtcm") != -1) || ca.answer.indexOf("cmr") != -1) {
                            // Only a WLAN mode of exactly "on" gives WIFI. Any other answer gives
                            // LAN.
                            stationSourceData.source = sendCommandAndReceiveAnswer("print,/par/net/wlan/mode", "WLAN").answer
                                    .equals("on") ? CorrectionSource.WIFI : CorrectionSource.LAN;

                            CommandAnswer caMode = sendCommandAndReceiveAnswer("print,/par/net/tcpcl/mode", "TCPCLMODE");
                            if (!caMode.isError)
                                stationSourceData.internetSource = caMode.answer;

                            stationSourceData.port = "dev/tcpcl/a";
                            stationSourceData.modem = "w";
                            if (ca.answer.indexOf("rtcm3") != -1)
                                stationSourceData.correctiontype = "rtcm3";
                            else if (ca.answer.indexOf("rtcm") != -1)
                                stationSourceData.correctiontype = "rtcm";
                            else if (ca.answer.indexOf("cmr") != -1)
                                stationSourceData.correctiontype = "cmr";
                            return stationSourceData;
                        }
                    }

                } else {
                    // !ca.isError && ca.answer.indexOf("=on")!=-1
                    stationSourceData.source = CorrectionSource.STANDALONE;
                }
            }
        } else {
            // !ca.isError && ca.answer.trim().equals("pp")
            stationSourceData.source = CorrectionSource.JPPP;
        }

        return stationSourceData;
    }

    @Override
    public UtilsEpoch getCurrentEpoch() {
        // Returns null unless the connection is in the CS_WORKED state or an epoch is available.
        if (!(_status == EConnectionStatus.CS_WORKED))
            return null;

        GPSEpoch e = this.getEpoch();
        if (e == null) {
            return null;
        }
        UtilsEpoch ue = new UtilsEpoch();
        ue.hasCoordinate = e.hasCoordinate;
        ue.latitude = e.latitude;
        ue.longitude = e.longitude;
        ue.altitude = e.altitude;
        ue.hasNEH = e.hasNEH;
        ue.n = e.n;
        ue.e = e.e;
        ue.h = e.h;
        ue.solutionType = e.solution_type;
        // Prefers the receiver's quality level and falls back to the controller's. A clone is
        // handed out rather than the epoch's own object.
        LevelQ levelQ = e.levelq_receiver;
        if (levelQ == null)
            levelQ = e.levelq_controller;
        if (levelQ != null)
            levelQ = levelQ.clone();
        ue.levelq = levelQ;
        ue.velocity_lat = e.velocity_lat;
        ue.velocity_lon = e.velocity_lon;
        ue.numGPS = e.number_of_GPS;
        ue.numGLONASS = e.number_of_GLONASS;
        ue.numberOfRTKEngines = e.numberOfRTKEngines;
        return ue;
    }

    /**
     * Reads the LAN, WLAN and cellular addresses in one batch. Answers are matched by prefix, so
     * their order does not matter. Any address whose query fails is left unset.
     */
    public CurrentIPAddresses getCurrentIPAddresses() {
        ArrayList<ReceiverCommand> al = new ArrayList<>();

        al.add(new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "IP_ETH0"));
        al.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "IP_WLAN0"));
        // On Omega and Triumph3 the cellular address is read from eth1, but under the same
        // "IP_PPP0" prefix. That way it still lands in gprsIP.
        al.add(isOmega() || isTriumph3() ? new ReceiverCommand("print,/par/net/stat/if/eth1/addr", "IP_PPP0")
                : new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "IP_PPP0"));

        ArrayList<CommandAndAnswer> a = sendCommandsAndReceiveAnswers(al.toArray(new ReceiverCommand[0]), "START");
        CurrentIPAddresses ci = new CurrentIPAddresses();

        for (CommandAndAnswer ca : a) {
            if (!ca.isError && ca._prefix.equals("IP_ETH0"))
                ci.lanIP = ca._answer.trim();
            if (!ca.isError && ca._prefix.equals("IP_WLAN0"))
                ci.wlanIP = ca._answer.trim();
            if (!ca.isError && ca._prefix.equals("IP_PPP0"))
                ci.gprsIP = ca._answer.trim();
        }
        return ci;
    }

    /**
     * Returns "" on error.
     */
    public String getCurrentPairedModemBluetoothAddress() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/chan/curaddr", "CURPAIREDHPT");
        if (ca.isError)
            return "";
        return ca.answer;
    }

    public boolean getDoubleCheck() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/dblchk", "ISDBLCHK");
        return !ca.isError && ca.answer.equals("on");
    }

    /**
     * Returns NaN on error or when the answer is not a number.
     */
    public double getDuoHDLen() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/hd/len", "DUO_Len");
        if (ca.isError)
            return Double.NaN;
        try {
            return Double.parseDouble(ca.answer.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public boolean getDuoHDMode() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/hd/mode", "DUO_Mode");
        return !ca.isError && (ca.answer.equals("on") || ca.answer.equals("y"));
    }

    public boolean getDuoHDUseLen() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/hd/uselen", "DUO_UseLen");
        return !ca.isError && (ca.answer.equals("on") || ca.answer.equals("y"));
    }

    /**
     * Returns -1 on error or when the answer does not parse.
     */
    public float getDynamicMode() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/pd/dyn", "GETDYN");
        if (ca.isError)
            return -1;
        float value;
        try {
            value = Float.parseFloat(ca.answer);
            return value;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns 0 on error or when the answer does not parse. This cannot be told apart from a real
     * mask of 0.
     */
    public int getElevationMask() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/elm", "ELM");
        int i = 0;
        if (!ca.isError) {
            try {
                i = Integer.parseInt(ca.answer);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        return i;
    }

    /**
     * Returns -1 on error, 1 for "on", and 0 for any other answer.
     */
    public int getEnableLowPowerMode() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/lpm", "GETLOWPOWER");
        if (ca.isError)
            return -1;
        return ca.answer.equals("on") ? 1 : 0;
    }

    /**
     * Returns -1 on error, 1 for "on", and 0 for any other answer.
     */
    public int getEnablePowerOutput() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pwr/out/ab", "GETPOWER_OUT");
        if (ca.isError)
            return -1;
        return ca.answer.equals("on") ? 1 : 0;
    }

    /**
     * The index is appended to the path, so index 2 queries "/par/pos/pd/pri/2". Closing braces
     * are removed from the answer. Returns "" on error.
     */
    public String getEnginePriorities(int index) {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/pd/pri/" + index, "PRI");
        if (ca.isError)
            return "";
        return ca.answer.replace("}", "");
    }

    public GPSEpoch getEpoch() {
        if (_threadReceiverWork == null)
            return null;
        return _threadReceiverWork.getEpoch();
    }

    public GPSEpoch getEpochCurrent() {
        if (_threadReceiverWork == null)
            return null;
        return _threadReceiverWork.getCurrentEpoch();
    }

    public GPSEpoch getEpochForGGA() {
        if (_threadReceiverWork == null)
            return null;
        return _threadReceiverWork.getEpochForGGA();
    }

    /**
     * Returns null until the work thread exists.
     */
    public ArrayList getEpochs() {
        if (_threadReceiverWork == null)
            return null;
        return _threadReceiverWork.getEpochs();
    }

    /**
     * Reads the FH modem's identity on modem "type". Returns true only once both model and id are
     * known.
     */
    public boolean getFHInfo(FHModemParameters fhParams, char type) {
        // Cleared first, so a failed read leaves no stale data from an earlier call.
        fhParams.clearInfo();
        CommandAnswer ca = sendCommandAndReceiveAnswerWithoutQuotas(
                "print,/par/modem/" + type + "/mode", "MODEMINFO_MODEGET");
        boolean available = false;
        if (!ca.isError) {
            String ModemMode = ca.answer;
            // The info fields are only read in FH mode. A modem in any other mode except "auto" is
            // switched to "fh" for the read. If that switch fails, the method returns false before
            // anything has changed.
            if (!ModemMode.equals("fh") && !ModemMode.equals("auto")) {
                ca = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + type + "/mode,fh", "MODEMINFO_MODESET1");
                if (ca.isError)
                    return available;

            }
            long t1 = System.currentTimeMillis();


            // Polls for up to 15000 ms. Each retry waits 500 ms, which allows about 30 polls.
            while (System.currentTimeMillis() - t1 < 15000l) {
                fhParams.info.model = readModemInfo("print,/par/modem/" + type + "/fh/inf/model", "MODEMINFO_MODEL");
                if (!(fhParams.info.model == null || fhParams.info.model.length() == 0)) {
                    fhParams.info.id = readModemInfo("print,/par/modem/" + type + "/fh/inf/id", "MODEMINFO_ID");
                    fhParams.info.sn = readModemInfo("print,/par/modem/" + type + "/fh/inf/sn", "MODEMINFO_SN");
                    fhParams.info.hw = readModemInfo("print,/par/modem/" + type + "/fh/inf/hw", "MODEMINFO_HW");
                    fhParams.info.fw = readModemInfo("print,/par/modem/" + type + "/fh/inf/fw", "MODEMINFO_FW");
                    fhParams.info.bl = readModemInfo("print,/par/modem/" + type + "/fh/inf/bl", "MODEMINFO_BL");
                    fhParams.info.fccid = readModemInfo("print,/par/modem/" + type + "/fh/inf/fccid", "MODEMINFO_FCCID");
                    fhParams.info.ic = readModemInfo("print,/par/modem/" + type + "/fh/inf/ic", "MODEMINFO_IC");
                    // An "unknown" model or id means the modem is not ready yet, so the loop waits
                    // and retries.
                    if (fhParams.info.model.equals("unknown") || fhParams.info.id.equals("unknown")) {
                        try {
                            // An interrupt is swallowed and polling goes on until the time limit.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        available = true;
                        break;
                    }
                } else {
                    // An empty model ends the loop at once, with the modem not available.
                    break;
                }
            }

            // Puts back the mode the modem had before the call. The result of this command is not
            // checked.
            if (!ModemMode.equals("fh") && !ModemMode.equals("auto"))
                ca = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + type + "/mode," + ModemMode, "MODEMINFO_MODESET2");

        }
        return available;
    }

    /**
     * Returns "" on error.
     */
    public String getFHModemId(char type) {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/modem/" + type + "/fh/inf/id", "MODEMFHID");
        if (ca.isError)
            return "";
        else
            return ca.answer;
    }

}
