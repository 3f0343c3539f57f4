package com.eldenia.communication;

import android.location.LocationManager;
import android.util.Log;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Receiver connected over Ethernet or Bluetooth. Each setter sends one or more
 * "set,<path>,<value>" commands, and most report success as the negation of the answer's isError
 * flag.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice
        implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {
    protected ReceiverWorkThread _threadReceiverWork;

    /**
     * Pairs the command text with the prefix tag that comes back as CommandAndAnswer._prefix, so a
     * failed answer in a batch can be traced to its step.
     */
    public class ReceiverCommand {
        public String command;
        public String prefix;

        public ReceiverCommand(String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }

    public boolean setFHModemParameters(FHModemParameters fh, char modemId) {
        if (fh == null) {
            Log.e("JAVAD", "ReceiverModel.setFHModemParameters fh == null");
            return (false);
        }
        // With modemId 'c' and zone "eu" the first command becomes
        // "set,/par/modem/c/fh/link/zone,eu".
        final String commandPrefix = "set,/par/modem/" + modemId + "/fh/";
        CommandAnswer commandAnswer;
        String modemState = getModemState(modemId);
        // Counts polls while the modem reports "init": at most 5 one-second waits. If it is still
        // "init" after that, the code goes on and tries to switch it off.
        int keepAlive = 0;
        // wait while the modem is still initializing
        while (modemState.equals("init") && keepAlive < 5) {
            sleep_ms(1000);
            modemState = getModemState(modemId);
            keepAlive++;
        }

        // The FH parameters are written only once the modem reports "off". Any other state,
        // including a leftover "init", is switched off first.
        if (!modemState.equals("off")) {
            commandAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + modemId + "/mode,off", "OFFFH");
            if (commandAnswer.isError)
                return false;

            boolean off = false;
            // Polls up to 10 times, 500 ms apart (about 5 s), for the state to become "off". If it
            // never does, nothing is written and the method returns false.
            for (int i = 0; i < 10; i++) {
                if (getModemState(modemId).equals("off")) {
                    off = true;
                    break;
                } else {
                    sleep_ms(500);
                }
            }

            if (!off)
                return false;
        }


        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand(commandPrefix + "link/zone," + fh.zone, "SETFH_ZONE"));
        // "aus" uses the usa parameter set. A zone other than usa, aus or eu sends only the zone
        // and the turn-on command.
        if (fh.zone.equals("usa") || fh.zone.equals("aus")) {
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/pwr," + fh.usa_parameters.power, "SETFH_USAPWR"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/prot," + fh.usa_parameters.protocol, "SETFH_USAPROT"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/frule," + fh.usa_parameters.frule, "SETFH_USAFRULE"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/protst/sim/mod," + fh.usa_parameters.modulation, "SETFH_USASIMMOD"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/protst/sim/scr," + ((fh.usa_parameters.scrambling) ? 1 : 0), "SETFH_USASIMSCR"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/protst/sim/fec," + ((fh.usa_parameters.fec) ? "cnv" : "off"), "SETFH_USASIMFEC"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/chan/redund," + fh.usa_parameters.redundance, "SETFH_USAREDUND"));
        }
        if (fh.zone.equals("eu")) {
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/pwr," + fh.eu_parameters.power, "SETFH_EUPWR"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/rfreq," + fh.eu_parameters.frequency_rx, "SETFH_EUFREQRX"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/tfreq," + fh.eu_parameters.frequency_tx, "SETFH_EUFREQTX"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/prot," + fh.eu_parameters.protocol, "SETFH_EUPROT"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/protst/sim/mod," + fh.eu_parameters.modulation, "SETFH_EUSIMMOD"));
            // These two EU prefixes have no "EU" in their names but are still in the failure list
            // below.
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/protst/sim/scr," + ((fh.eu_parameters.scrambling) ? 1 : 0), "SETFH_SIMSCR"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/protst/sim/fec," + ((fh.eu_parameters.fec) ? "cnv" : "off"), "SETFH_SIMFEC"));
        }
        // The switch to mode "fh" is queued last, so the modem is turned on only after all the
        // link parameters in the batch.
        commands.add(new ReceiverCommand("set,/par/modem/" + modemId + "/mode,fh", "SETFH_TURNON"));

        ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SETFHPARAMS");

        // Only an error whose prefix is one of the tags listed here makes the method fail. An
        // error with a null prefix, or with any other tag, is ignored.
        for (CommandAndAnswer commandAndAnswer : commandAndAnswers) {
            if (commandAndAnswer.isError) {
                String prefix = commandAndAnswer._prefix;
                if (prefix != null) {
                    if (commandAndAnswer._prefix.equals("SETFH_ZONE"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USAPWR"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USAPROT"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USAFRULE"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USASIMMOD"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USASIMSCR"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USASIMFEC"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USAREDUND"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUPWR"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUFREQRX"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUFREQTX"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUPROT"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUSIMMOD"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_SIMSCR"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_SIMFEC"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_TURNON"))
                        return (false);
                }
            }
        }
        return (true);
    }

    public boolean setGALSatTracking(boolean isTracking) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lock/sys/gal," + ((isTracking) ? "y" : "n"), "TRACK_GAL");
        return !commandAnswer.isError;
    }

    public boolean setGALSatUse(boolean isUsed) {
        // Both commands are always sent, and both must succeed. The same holds for the GLO, GPS
        // and IRNSS "use" setters.
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/pos/gal/sat," + (isUsed ? "y" : "n"), "USE_GAL1");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/gal," + (isUsed ? "y" : "n"), "USE_GAL2");
        return !(commandAnswer1.isError || commandAnswer2.isError);
    }

    public boolean setGLOSatTracking(boolean isTracking) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lock/sys/glo," + ((isTracking) ? "y" : "n"), "TRACK_GLO");
        return !commandAnswer.isError;
    }

    public boolean setGLOSatUse(boolean isUsed) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/pos/glo/sat," + (isUsed ? "y" : "n"), "USE_GLO1");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/glo," + (isUsed ? "y" : "n"), "USE_GLO2");
        return !(commandAnswer1.isError || commandAnswer2.isError);
    }

    public boolean setGPRSSettings(GPRSSettings gprsSettings) {
        if (gprsSettings == null)
            return (false);
        boolean isError1, isError2, isError3, isError4, isError5;
        // Despite their names, these flags hold true when the command succeeded. On Triumph3 and
        // Triumph1MPlus the dial-up step is skipped and counts as success.
        if (!isTriumph3() && !isTriumph1MPlus()) {
            isError1 = !sendCommandAndReceiveAnswer(",\"" + gprsSettings.dialupNumber + '\"', "SETGPRSDIAL").isError;
        } else {
            isError1 = true;
        }
        isError2 = !sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/user,\"" + gprsSettings.userName + '\"', "SETGPRSUSER").isError;
        isError3 = !sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/passwd,\"" + gprsSettings.password + '\"', "SETGPRSPASS").isError;
        isError4 = !sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/pdp/apn,\"" + gprsSettings.APN + '\"', "SETGPRSAPN").isError;

        // On Triumph3 the SIM selection is skipped and counts as success.
        if (!isTriumph3()) {
            isError5 = !sendCommandAndReceiveAnswer("set,/par/modem/c/sim," + gprsSettings.simCard, "SETGPRSAPN").isError;
        } else {
            isError5 = true;
        }

        // the results of the following commands do not affect the returned value
        sendCommandAndReceiveAnswer("set,/par/modem/c/hotstart," + (gprsSettings.isHotStart ? "on" : "off"), "SETHOTSTART");

        sendCommandAndReceiveAnswer("set,/par/modem/c/pin," + gprsSettings.pinCode, "SETPIN");

        sendCommandAndReceiveAnswer("set,/par/modem/c/rmode," + gprsSettings.registrationMode, "SETRMODE");
        // True only if every step that was sent succeeded, or was skipped for this model.
        return (isError1 && isError2 && isError3 && isError4 && isError5);
    }

    public boolean setGPSSatTracking(boolean isTracking) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lock/sys/gps," + ((isTracking) ? "y" : "n"), "TRACK_GPS");
        return !commandAnswer.isError;
    }

    public boolean setGPSSatUse(boolean isUsed) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/pos/gps/sat," + (isUsed ? "y" : "n"), "USE_GPS1");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/gps," + (isUsed ? "y" : "n"), "USE_GPS2");
        return (!commandAnswer1.isError && !commandAnswer2.isError);
    }

    public boolean setGenericModemParameters(GenericRadioParameters gpcf, String modemStr) {
        if (gpcf == null)
            return (false);
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/" + modemStr + "/rate," + gpcf.baudRate, "SetBaudRate");
        return !commandAnswer.isError;
    }

    public boolean setIMUAntennaHeight(double receiverAntennaHeight___m) {
        return true;
    }

    public boolean setIMUAutoStopMode(boolean autoStopMode) {
        String str = autoStopMode ? "on" : "off";
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/auto_count," + str, "IMUAUTO");
        return !commandAnswer.isError;
    }

    public boolean setIMUModeFixedTip() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode,fixed_tip", "IMUMODE_FT");
        return !commandAnswer.isError;
    }

    public boolean setIMUModeMovingTip() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode,moving_tip", "IMUMODE_MT");
        return !commandAnswer.isError;
    }

    public boolean setIMUModeRealTime() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode,real_time", "IMUMODE_MT");
        return !commandAnswer.isError;
    }

    public boolean setIMUModeOff() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode,off", "IMUMODE_OFF");
        return !commandAnswer.isError;
    }

    public boolean setIMUMotionInterval(double motionInterval) {
        // Locale.US keeps the decimal point a '.', so it cannot be confused with the ',' field
        // separator. For example, 1.5 is sent as "1.500".
        String str = String.format(Locale.US, "set,imu/motion_interval,%.3f", motionInterval);
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(str, "SetIMUMotionInterval");
        return !commandAnswer.isError;
    }

    public boolean setIMUMsint(int msint) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/imu/dev/msint," + msint, "SETIMUMSINT");
        return !commandAnswer.isError;
    }

    /**
     * Does nothing when there is no work thread; the same holds for the other setters that forward
     * to _threadReceiverWork.
     */
    public void setIMURealTime(boolean isRealTime) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setIMURealTime(isRealTime);
        }
    }

    public boolean setIMUStopInterval(double stopInterval) {
        // Same formatting rule as the motion interval: three decimals with a '.' point.
        String str = String.format(Locale.US, "set,imu/stop_interval,%.3f", stopInterval);
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(str, "SetIMUStopInterval");
        return !commandAnswer.isError;
    }

    public boolean setIRNSSSatTracking(boolean isTracking) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lock/sys/irnss," + ((isTracking) ? "y" : "n"), "TRACK_IRNSS");
        return !commandAnswer.isError;
    }

    public boolean setIRNSSSatUse(boolean isUsed) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/pos/irnss/sat," + (isUsed ? "y" : "n"), "USE_IRNSS1");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/irnss," + (isUsed ? "y" : "n"), "USE_IRNSS2");
        return (!commandAnswer1.isError && !commandAnswer2.isError);
    }

    public boolean setImuRef() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/ref,on", "IMUSTART2");
        return !commandAnswer.isError;
    }

    public static enum JPPPError {
        OK,
        ERR_SRC,
        ERR_PREFER,
        ERR_CHAN,
        ERR_CFNOM,
        ERR_DRNOM,
        ERR_SCRV
    }

    /**
     * All six parameters are sent before any answer is checked, and the type and imode commands
     * are sent even if earlier ones failed; their own answers are not checked. The first failure
     * in the order src, prefer, chan, cfnom, drnom, scrv decides the result.
     */
    public JPPPError setJPPPParameters(JPPPParameters jp) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/jppp/stream/src," + jp.src, "JPPP_SRC");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/jppp/stream/auto/prefer," + jp.prefer, "JPPP_PREFER");
        CommandAnswer commandAnswer3 = sendCommandAndReceiveAnswer("set,/par/jppp/beam/chan," + jp.chan, "JPPP_CHAN");
        CommandAnswer commandAnswer4 = sendCommandAndReceiveAnswer("set,/par/jppp/beam/cfnom," + jp.userCfnom, "JPPP_CFNOM");
        CommandAnswer commandAnswer5 = sendCommandAndReceiveAnswer("set,/par/jppp/beam/drnom," + jp.userDrnom, "JPPP_DRNOM");
        CommandAnswer commandAnswer6 = sendCommandAndReceiveAnswer("set,/par/jppp/beam/scrv," + jp.userScrv, "JPPP_SCRV");
        sendCommandAndReceiveAnswer("set,/par/pos/pp/type,jppp", "JPPP_TYPE");
        sendCommandAndReceiveAnswer("set,/par/dev/tcpcl/a/imode,jppp", "JPPP_IMODE");
        if (commandAnswer1.isError)
            return (JPPPError.ERR_SRC);
        if (commandAnswer2.isError)
            return (JPPPError.ERR_PREFER);
        if (commandAnswer3.isError)
            return (JPPPError.ERR_CHAN);
        if (commandAnswer4.isError)
            return (JPPPError.ERR_CFNOM);
        if (commandAnswer5.isError)
            return (JPPPError.ERR_DRNOM);
        if (commandAnswer6.isError)
            return (JPPPError.ERR_SCRV);
        return (JPPPError.OK);
    }

    public boolean setL1C(boolean _l1c) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/l1c," + (_l1c ? "on" : "off"), "L1C");
        return !commandAnswer.isError;
    }

    public boolean setL1Center(int freq_MHz) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(String.format("set,/par/l1center/frq,%d", freq_MHz), "SETL1CENTER");
        return !commandAnswer.isError;
    }

    public boolean setL5(boolean _l5) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/l5," + (_l5 ? "on" : "off"), "L5");
        return !commandAnswer.isError;
    }

    public boolean setLANSettings(LANSettings lanSettings) {
        if (lanSettings == null) {
            return false;
        }
        // These flags hold true on success. The address, mask and gateway are sent in double
        // quotes.
        boolean isError1, isError2, isError3, isError4, isError5;
        isError1 = !sendCommandAndReceiveAnswer("set,/par/net/ip/addr,\"" + lanSettings.IP + '\"', "SETLANIP").isError;
        isError2 = !sendCommandAndReceiveAnswer("set,/par/net/ip/mask,\"" + lanSettings.Mask + '\"', "SETLANMASK").isError;
        isError3 = !sendCommandAndReceiveAnswer("set,/par/net/ip/gw,\"" + lanSettings.Gateway + '\"', "SETLANGATEWAY").isError;
        // DHCP client mode is on only for DHCP.CLIENT and server mode only for DHCP.SERVER. Any
        // other value turns both off.
        isError4 = !sendCommandAndReceiveAnswer("set,/par/net/dhcp/client/mode," + (lanSettings.dhcp == LANSettings.DHCP.CLIENT ? "on" : "off"), "SETDHCPCLIENT").isError;
        isError5 = !sendCommandAndReceiveAnswer("set,/par/net/dhcp/server/mode," + (lanSettings.dhcp == LANSettings.DHCP.SERVER ? "on" : "off"), "SETDHCPSERVER").isError;
        // True only if all five commands succeeded.
        return (isError1 && isError2 && isError3 && isError4 && isError5);
    }

    public boolean setLastClearNVRAMTime(String nvramAddress) {
        // Returns false without touching anything when no file is available.
        File nvramTimes = getLastClearNVRAMFile();
        if (nvramTimes == null)
            return (false);
        SimpleDateFormat dateFormat = getLastClearNVRAMDateFormat();
        Date today = new Date();
        String dateStr = dateFormat.format(today);

        // Reads the existing file first, then sets one key under the "ClearNVRAMTimes" section,
        // named by nvramAddress, to today's date in the format from getLastClearNVRAMDateFormat.
        // The whole content is then written back.
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(nvramTimes);

        iniFile.setValue("ClearNVRAMTimes", nvramAddress, dateStr);
        String allContents = iniFile.getString();
        return (iniFile.saveIniFile(nvramTimes, allContents));
    }

    public void setLocationManager(LocationManager locationManager) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setLocationManager(locationManager);
        }
    }

    public boolean setLowPowerMode(boolean lowPowerMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lpm," + ((lowPowerMode) ? "on" : "off"), "SETLOWPOWER");
        return !commandAnswer.isError;
    }

    public boolean setModemHotstart(char modemAddress, String hotstart) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + modemAddress + "/hotstart," + hotstart, "SETMODEMHOTSTART");
        return !commandAnswer.isError;
    }

    public boolean setModemMode(char modemAddress, String mode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + modemAddress + "/mode," + mode, "SETMODEMMODE");
        return !commandAnswer.isError;
    }

    /**
     * Sets the position (pos) and raw measurement intervals. On Triumph3NR and Triumph1MPlus the
     * IMU interval is also set to the position value. That result does not affect the returned
     * value.
     */
    public boolean setMsints(int msintP, int msintR) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,pos/msint," + msintP, "SETPOSMSINT");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,raw/msint," + msintR, "SETRAWMSINT");
        if (isTriumph3NR() || isTriumph1MPlus())
            setIMUMsint(msintP);
        return ((!commandAnswer1.isError && !commandAnswer2.isError));
    }

    public boolean setMultiRTK(boolean multiRTKMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/pd/multirtk," + ((multiRTKMode) ? "on" : "off"), "MUTIRTK");
        return !commandAnswer.isError;
    }

    public void setNewEpochListener(NewEpochListener newEpochListener) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setNewEpochListener(newEpochListener);
        }
    }

    /**
     * The message is sent inside double quotes to note slot i. A null message returns false
     * without sending anything.
     */
    public boolean setNote(String message, int i) {
        if (message == null)
            return false;
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/note/str/" + i + ",\"" + message + "\"", "SETNOTE");
        if (commandAnswer == null || commandAnswer.isError)
            return (false);
        return (true);
    }

    /**
     * Fills note slots 0 to 3, each a comma-separated list of key,value pairs. Because of
     * String.format's %s, a null field is sent as "null".
     */
    public boolean setNotes(SurveyInfoNotes surveyInfoNotes) {
        if (surveyInfoNotes == null)
            return (false);
        boolean isError1, isError2, isError3, isError4;
        isError1 = setNote(String.format("fname,%s,mode,%s", surveyInfoNotes.fileName, surveyInfoNotes.surveyMode), 0);
        isError2 = setNote(String.format("sng,%s,pname,%s", surveyInfoNotes.stopAndGo, surveyInfoNotes.pointName), 1);
        isError3 = setNote(String.format("start,%s,end,%s,rate,%s,octime,%s", surveyInfoNotes.startTime, surveyInfoNotes.endTime, surveyInfoNotes.loggingRate, surveyInfoNotes.occupationTime), 2);
        isError4 = setNote(String.format("ant,%s,ahgt,%s,htype,%s,elmask,%s", surveyInfoNotes.antennaID, surveyInfoNotes.antennaHgt, surveyInfoNotes.antennaHgtType, surveyInfoNotes.elevationMask), 3);
        // These flags hold true on success, so the result is true only if all four notes were set.
        return (isError1 && isError2 && isError3 && isError4);
    }

}
