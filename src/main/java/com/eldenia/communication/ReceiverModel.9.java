package com.eldenia.communication;
import com.eldenia.communication.receivermessages.ReceiverMessage_PS;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.communication.receivermessages.secsPeaks;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener,
        CommunicationInterface, MapCurrentPositionListener {

    /**
     * Work thread of the connected receiver
     */
    protected ReceiverWorkThread _threadReceiverWork;

    /**
     * Reads the rover's received base data with several commands in turn. Each piece whose command
     * fails keeps the default of a new RoverRTKBaseParameters, and the object is never null.
     */
    public RoverRTKBaseParameters getRoverRTKBaseParameters() {
        RoverRTKBaseParameters receiverRoverBaseParameters = new RoverRTKBaseParameters();
        // Any answer that is not an error but not an integer stores 0. An error answer leaves
        // baseid at its default.
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/rover/base/stid/got", "RBASE_ID");
        if (!answer.isError) {
            try {
                receiverRoverBaseParameters.baseid = Integer.parseInt(answer.answer);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                receiverRoverBaseParameters.baseid = 0;
            }
        }

        CommandAnswer answerHasBasePosition = sendCommandAndReceiveAnswer("print,/par/rover/base/pos/got/gps/valid", "RBASE_POS");
        //Have you base position?
        if (!answerHasBasePosition.isError && answerHasBasePosition.answer.equals("on")) {
            //Get base position
            CommandAnswer answerGotBasePosition = sendCommandAndReceiveAnswer("print,/par/rover/base/pos/got/gps/geo", "RBASE_POSGEO");

            //is OK
            if (!answerGotBasePosition.isError) {
                String pos = answerGotBasePosition.answer;
                // The answer is expected to look like "{datum,lat,lon,alt}". The braces are
                // removed only from the first and last fields. Any other field count leaves the
                // position unset and hasPosition false.
                String[] posParts = pos.split("\\,");

                if (posParts.length == 4) {
                    receiverRoverBaseParameters.datum = posParts[0].replace("{", "");
                    String latitude = posParts[1];
                    String longitude = posParts[2];
                    String altitude = posParts[3];

                    receiverRoverBaseParameters.latitude = parseBaseCoordinate(latitude, 'S');
                    receiverRoverBaseParameters.longitude = parseBaseCoordinate(longitude, 'W');

                    try {
                        receiverRoverBaseParameters.altitude = Double.parseDouble(altitude.replace("}", ""));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Set even when the altitude did not parse; in that case altitude keeps its
                    // default.
                    receiverRoverBaseParameters.hasPosition = true;
                }
            }
        }

        //Get antenna type
        CommandAnswer answerAntennaType = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/id", "RBASE_ANTENNAID");
        //Antenna type is OK
        if (!answerAntennaType.isError) {
            //Set antenna type
            receiverRoverBaseParameters.antennaID = answerAntennaType.answer;
        }

        //Get antenna serial number
        CommandAnswer answerAntennaSN = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/sernum", "RBASE_ANTENNASN");
        //Antenna SN is OK
        if (!answerAntennaSN.isError) {
            //Set antenna SN
            receiverRoverBaseParameters.antennaSerial = answerAntennaSN.answer;
        }

        //Get antenna height
        CommandAnswer answerAntennaHeight = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/m_offs", "RBASE_ANTENNAHGT");
        //Antenna height is OK
        if (!answerAntennaHeight.isError) {
            // The braces are removed and the text is split into four fields: position type, east
            // offset, north offset and height. Each field is parsed on its own, so one bad number
            // leaves only that field at its default.
            String ahS = answerAntennaHeight.answer.replace("{", "").replace("}", "");
            String[] ahParts = ahS.split("\\,");
            if (ahParts.length == 4) {
                receiverRoverBaseParameters.positionType = ahParts[0];
                try {
                    receiverRoverBaseParameters.antennaOffsetEast = Double.parseDouble(ahParts[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    receiverRoverBaseParameters.antennaOffsetNorth = Double.parseDouble(ahParts[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    receiverRoverBaseParameters.antennaHeight = Double.parseDouble(ahParts[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


            }
            // The setup code is asked for only when the m_offs query succeeded, even if it did not
            // return four fields.
            CommandAnswer answerAntennaHeightType = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/setup",
                    "RBASE_ANTENNAHGTTYPE");
            if (!answerAntennaHeightType.isError) {
                try {
                    int type = Integer.parseInt(answerAntennaHeightType.answer);
                    // Negative setup codes are moved into the 0..255 range by adding 256, e.g. -1
                    // becomes 255 and -128 becomes 128. Values of zero or more are kept as they
                    // are.
                    receiverRoverBaseParameters.antennaSetup = ((type < 0) ? type + 256 : type);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        }
        return receiverRoverBaseParameters;
    }

    /**
     * Get "log" file name
     *
     * @return "log" file name Return empty string if error occurred
     */
    public String getReceiverLogFileName() {
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/cur/file/a", "LOGFILE");
        if (answer == null || answer.isError) {
            return "";
        }
        // Every "/log/" in the answer is removed, not only a leading one, e.g. "/log/abc" becomes
        // "abc".
        return answer.answer.replace("/log/", "");
    }

    /**
     * Gets receiver model
     *
     * @return receiver model
     */
    public String getReceiverModel() {
        // Unlike the other queries here, this one passes 500 as a third argument.
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/rcv/model", "RCVMODEL", 500);
        if (answer == null || answer.isError) {
            return "";
        }
        return answer.answer;
    }

    /**
     * If receiver is connected return receiver reference frame
     *
     * @return receiver reference frame; if receiver is not connected return
     * empty string
     */
    public String getReferenceFrame() {
        // Without a work thread the receiver counts as not connected and an empty string is
        // returned.
        if (_threadReceiverWork != null) {
            return _threadReceiverWork.getReferenceFrame();
        }
        return "";
    }

    /**
     * current receiver mode
     */
    protected String _roverMode;

    /**
     * Get current Rover mode
     *
     * @return Rover mode answer of print,/par/pos/mode/cur; empty string on error
     */
    public String getRoverMode() {
        //print,/par/pos/mode/cur
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/mode/cur", "ROVERMODE");
        if (answer.isError) {
            return "";
        }
        // Cached only on success; an error answer leaves the previous _roverMode.
        _roverMode = answer.answer;
        return _roverMode;
    }

    /**
     * Get SC information of local receiver
     *
     * @return SC information of local receiver or null on receiver is not
     * connected
     */
    public secsPeaks[] getSC() {
        // Returns null rather than an empty array when no work thread exists.
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getSC();
    }

    /**
     * Create SatTrackInfo object for tracked satellites
     *
     * @return SatTrackInfo object
     */
    public SatTrackInfo getSatTrackInfo() {
        // Returns null on an error answer or an empty one, so callers must check before use.
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/lock:on", "TR");
        if (answer.isError) {
            return null;
        }
        if (answer.answer == null || answer.answer.length() == 0) {
            return null;
        }
        SatTrackInfo sti = new SatTrackInfo();
        String allSys = answer.answer;
        //GPS
        String gpsString = extractBracket(allSys, "gps=");
        // An answer of length 0 or 1 is a single flag for the whole system. Only "y" marks every
        // slot as tracked; an empty or any other value clears every slot. Longer text is a nested
        // bracket that holds a per-satellite list.
        if (gpsString.length() <= 1) {
            boolean avail = gpsString.equals("y");
            for (int i = 0; i < sti.gps.length; i++) {
                sti.gps[i] = avail;
            }
        } else {
            String satStr = extractBracket(gpsString, "sat=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, 1, sti.gps);
            }
        }
        //GLONASS
        String gloString = extractBracket(allSys, "glo=");
        if (gloString.length() <= 1) {
            boolean avail = gloString.equals("y");
            for (int i = 0; i < sti.glo.length; i++) {
                sti.glo[i] = avail;
            }
        } else {
            // For GLONASS the list is read from "fcn=" rather than "sat=", with -7 as the first
            // number instead of 1.
            String satStr = extractBracket(gloString, "fcn=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, -7, sti.glo);
            }
        }
        //Galileo
        String galString = extractBracket(allSys, "gal=");
        if (galString.length() <= 1) {
            boolean avail = galString.equals("y");
            for (int i = 0; i < sti.gal.length; i++) {
                sti.gal[i] = avail;
            }
        } else {
            String satStr = extractBracket(galString, "sat=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, 1, sti.gal);
            }
        }
        //Beidou
        String beiduString = extractBracket(allSys, "comp=");
        String beiString = extractBracket(allSys, "bei=");

        // The "comp=" section wins. The "bei=" section is used only when "comp=" is missing or
        // empty.
        if (beiduString.length() <= 0) {
            beiduString = beiString;
        }
        if (beiduString.length() <= 1) {
            boolean avail = beiduString.equals("y");
            for (int i = 0; i < sti.beidoo.length; i++) {
                sti.beidoo[i] = avail;
            }
        } else {
            String satStr = extractBracket(beiduString, "sat=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, 1, sti.beidoo);
            }
        }


        //QZSS
        String qzString = extractBracket(allSys, "qzss=");
        if (qzString.length() <= 1) {
            boolean avail = qzString.equals("y");
            for (int i = 0; i < sti.qzss.length; i++) {
                sti.qzss[i] = avail;
            }
        } else {
            String satStr = extractBracket(qzString, "sat=");
            if (satStr.length() > 0) {
                // For QZSS the first number passed is 193, not 1.
                setSatArrayFromString(satStr, 193, sti.qzss);
            }
        }
        //SBAS
        String sbasString = extractBracket(allSys, "sbas=");
        if (sbasString.length() <= 1) {
            boolean avail = sbasString.equals("y");
            for (int i = 0; i < sti.sbas.length; i++) {
                sti.sbas[i] = avail;
            }
        } else {
            String satStr = extractBracket(sbasString, "sat=");
            if (satStr.length() > 0) {
                // For SBAS the first number passed is 120, not 1.
                setSatArrayFromString(satStr, 120, sti.sbas);
            }
        }
        //IRNSS

        String irnssString = extractBracket(allSys, "irnss=");
        if (irnssString.length() <= 1) {
            boolean avail = irnssString.equals("y");
            for (int i = 0; i < sti.irnss.length; i++) {
                sti.irnss[i] = avail;
            }
        } else {
            String satStr = extractBracket(irnssString, "sat=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, 1, sti.irnss);
            }
        }
        return sti;
    }

    /**
     * Create SatTrackInfo object quick for tracked satellites
     *
     * @return SatTrackInfo object based on /par/lock/sys command
     */
    public SatTrackInfo getSatTrackInfoQuick() {
        //print,/par/lock/sys:on
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/lock/sys:on", "TR");
        if (answer.isError) {
            return null;
        }
        if (answer.answer == null || answer.answer.length() == 0) {
            return null;
        }
        SatTrackInfo sti = new SatTrackInfo();
        String allSys = answer.answer;
        int scobki = allSys.indexOf('{');
        // Returns null both when there is no '{' and when '{' is the first character, so some text
        // must come before the brace.
        if (scobki <= 0) {
            return null;
        }
        // Everything after the first '{' is taken, every '}' is removed, and the rest is split on
        // commas into the items given to extractSysStatus.
        String s = allSys.substring(scobki + 1);
        s = s.replace("}", "");
        String[] s2 = s.split("\\,");
        // Only slot 0 of each system array is set here. The other slots keep the values of a new
        // SatTrackInfo.
        sti.gps[0] = extractSysStatus(s2, "gps");
        sti.glo[0] = extractSysStatus(s2, "glo");
        sti.gal[0] = extractSysStatus(s2, "gal");
        sti.beidoo[0] = extractSysStatus(s2, "bei");
        sti.qzss[0] = extractSysStatus(s2, "qzss");
        sti.sbas[0] = extractSysStatus(s2, "sbas");
        sti.irnss[0] = extractSysStatus(s2, "irnss");
        return sti;

    }

    /**
     * @return SatelliteUsed & SatelliteTracked information
     */
    public ReceiverMessage_PS getSatelliteUsedTracked() {
        if (_threadReceiverWork != null) {
            return _threadReceiverWork.getSatelliteUsedTracked();
        }
        return null;
    }

    public SatelliteInfo[] getSatellites() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getSatellites();
    }

    /**
     * Create SatTrackInfo object for used satellites
     *
     * @return SatTrackInfo with information about used satellites
     */
    public SatTrackInfo getSatUseInfo() {
        SatTrackInfo sti = new SatTrackInfo();
        CommandAnswer enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/gps", "UGPS0");
        // When the system is enabled but the satellite query fails or is empty, the array keeps
        // the values of a new SatTrackInfo. Only a disabled system is cleared explicitly.
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/gps/sat:on", "UGPS");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.gps);
                }
            }
        } else {
            for (int i = 0; i < sti.gps.length; i++) {
                sti.gps[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/glo", "UGLO0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/glo/sat:on", "UGLO");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.glo);
                }
            }
        } else {
            for (int i = 0; i < sti.glo.length; i++) {
                sti.glo[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/gal", "UGAL0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/gal/sat:on", "UGAL");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.gal);
                }
            }
        } else {
            for (int i = 0; i < sti.gal.length; i++) {
                sti.gal[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/comp", "UBDU0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/comp/sat:on", "UBDU");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.beidoo);
                }
            }
        } else {
            for (int i = 0; i < sti.beidoo.length; i++) {
                sti.beidoo[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/qzss", "UQZSS0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/qzss/sat:on", "UQZSS");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    // QZSS again uses 193 and SBAS below uses 120 as the first number, as in
                    // getSatTrackInfo.
                    setSatArrayFromString(answer.answer, 193, sti.qzss);
                }
            }
        } else {
            for (int i = 0; i < sti.qzss.length; i++) {
                sti.qzss[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/sbas", "USBAS0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/sbas/sat:on", "USBAS");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 120, sti.sbas);
                }
            }
        } else {
            for (int i = 0; i < sti.sbas.length; i++) {
                sti.sbas[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/irnss", "IRNSS0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/irnss/sat:on", "UIRNSS");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.irnss);
                }
            }
        } else {
            for (int i = 0; i < sti.irnss.length; i++) {
                sti.irnss[i] = false;
            }
        }
        return sti;
    }

    /**
     * Gets session mode current time
     */
    public String getSessionCurrentTime() {
        CommandAnswer anwser1 = sendCommandAndReceiveAnswer("print,/par/sess/mode", "SESIONMODE");
        if (anwser1 != null && !anwser1.isError) {
            if (anwser1.answer == null) {
                return null;
            }
            boolean res2 = true;
            boolean res1 = true;
            boolean isActive = anwser1.answer.equals("on");
            // The session mode is switched on only for reading the time and switched off again afterwards
            if (!isActive) {
                res1 = !sendCommandAndReceiveAnswer("set,/par/sess/active,n", "PREACTIVATESESION").isError;
                res2 = !sendCommandAndReceiveAnswer("set,/par/sess/mode,on", "ACTIVATESESION").isError;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            CommandAnswer anwser2 = sendCommandAndReceiveAnswer("print,/par/sess/stat/time/curr", "SESIONTIME");
            boolean res3 = !anwser2.isError;
            boolean res4 = true;
            // Equals !isActive, so mode is switched off again only when this method switched it
            // on. The active flag set to n is not restored.
            if (!anwser1.answer.equals("on")) {
                res4 = !sendCommandAndReceiveAnswer("set,/par/sess/mode,off", "DEACTIVATESESION").isError;
            }
            // Returns null if any set or read step failed, if the time answer is null, or if the
            // first mode query fails.
            if (res1 && res2 && res3 && res4) {
                if (anwser2.answer != null) {
                    return anwser2.answer.trim();
                }
            }

        }
        return null;
    }

    /**
     * Gets the signals received by receiver
     */
    public String getSignals() {
        CommandAnswer anwser2 = sendCommandAndReceiveAnswer("print,/par/lock/sig:on", "SIGNALS");
        if (!anwser2.isError) {
            return anwser2.answer;
        }
        return "";
    }

    /**
     * Get the signal available
     */
    public String getSignalsAvailability() {
        // Uses "list" where getSignals uses "print" on the same path, under the same tag.
        CommandAnswer anwser2 = sendCommandAndReceiveAnswer("list,/par/lock/sig:on", "SIGNALS");
        if (!anwser2.isError) {
            return anwser2.answer;
        }
        return "";
    }

    public double[] getSpectrumFreq0() {
        // print,/par/spectr/frq0
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/frq0", "SPECTFRQ0");
        if (answer.isError) {
            return null;
        }

        // Fields that do not parse become NaN, so the result always has one entry per
        // comma-separated field, e.g. "{1.5,x}" gives [1.5, NaN]. An empty answer gives one NaN.
        String f = answer.answer.replace("{", "").replace("}", "");
        String[] fa = f.split("\\,");
        double[] res = new double[fa.length];
        for (int i = 0; i < fa.length; i++) {
            try {
                res[i] = Double.parseDouble(fa[i].trim());
            } catch (NumberFormatException e) {
                res[i] = Double.NaN;
            }
        }
        return res;
    }

    /**
     * Get spectrum names
     *
     * @return array of spectrum names
     */
    public String[] getSpectrumNames() {
        // print,/par/spectr/name
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/name", "SPECTNAMES");
        if (answer.isError) {
            return null;
        }

        // An empty answer gives a one-element array holding "", not an empty array. Fields are not
        // trimmed here, unlike the numeric spectrum arrays.
        String f = answer.answer.replace("{", "").replace("}", "");
        String[] fa = f.split("\\,");
        return fa;
    }

    /**
     * get spectrum outputs
     *
     * @return array of spectrum outputs
     */
    public String[] getSpectrumOuts() {
        // print,/par/spectr/out
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/out", "SPECTOUTS");
        if (answer.isError) {
            return null;
        }

        String f = answer.answer.replace("{", "").replace("}", "");
        String[] fa = f.split("\\,");
        return fa;
    }

    /**
     * get steps
     *
     * @return array of steps
     */
    public double[] getSpectrumSteps() {
        // print,/par/spectr/curstep
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/curstep", "SPECTSTEPS");
        if (answer.isError) {
            return null;
        }

        String st = answer.answer.replace("{", "").replace("}", "");
        String[] sa = st.split("\\,");
        // Parsed like getSpectrumFreq0: a field that does not parse becomes NaN, and the length
        // always equals the field count.
        double[] res = new double[sa.length];
        for (int i = 0; i < sa.length; i++) {
            try {
                res[i] = Double.parseDouble(sa[i].trim());
            } catch (NumberFormatException e) {
                res[i] = Double.NaN;
            }

        }
        return res;
    }
}
