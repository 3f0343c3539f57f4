/*
 * Drives a radio modem over a byte connection by sending text commands and matching the reply
 * lines against status codes such as "@00". The field _version starts UNKNOWN and is set by
 * switchToCommandMode, which probes the modem first in MCU style and then in OLD style, and may
 * then reclassify it as JLINK or JLINK3G from its "info id" reply. Most other commands branch on
 * _version, so switchToCommandMode must run before them. The repeater get and set methods first
 * reach the attached LMR400 command mode through connectToLMR400, then exchange LINK, STATE and
 * MAP commands, and finally call switchToCommandMode again to return to the modem. Static helpers
 * scan a firmware file's bytes for version text.
 */
package com.eldenia.communication;

import com.eldenia.utils.DLog;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class HPTModem extends BluetoothConnectedDevice {
    /**
     * Written only by switchToCommandMode in this class; every command method checks it to pick a
     * command dialect, and UNKNOWN makes most of them return false.
     */
    public ModemVersion _version = ModemVersion.UNKNOWN;

    public enum ModemVersion{
        OLD, MCU, UNKNOWN, JLINK, JLINK3G
    }

    public enum ModemRoute{
        SERIAL, BLUETOOTH, USB
    }

    /**
     * Sizes the array from f.length() and fills it with a single read call; on any exception the
     * trace is printed and the array is returned anyway, zero-filled past whatever was read, so
     * the result is never null.
     */
    public static byte[] fileToArrayOfBytes(File f) {
        InputStream is = null;
        byte[] data = new byte[(int)f.length()];
        try {
            is = FileFunctions.newFileInputStream(f);

            is.read(data);

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Walks left from pos and returns the index just after the first non-text byte, i.e. the start
     * of the text run containing pos; it never tests index 0, so a run reaching index 1 or 0
     * yields -1.
     */
    public static int findLeftChars(byte[] buf, int pos) {
        for(int i=pos;i>0;i--) {
            if (!isChar(buf[i])){
                return i+1;
            }
        }
        return -1;
    }

    /**
     * Walks right from pos and returns the index just before the first non-text byte, i.e. the
     * last byte of the run; a run that reaches the end of buf yields -1.
     */
    public static int findRightChars(byte[] buf, int pos) {
        for(int i=pos;i<buf.length;i++) {
            if (!isChar(buf[i])){
                return i-1;
            }
        }
        return -1;
    }

    /**
     * Plain byte-by-byte search from pos; the bounds test on i + j lets a partial match at the end
     * of buf fail instead of overrunning. The signature is encoded with the platform default
     * charset, which matches raw bytes only for ASCII signatures. Callers test the result with >
     * 0, so a match at index 0 counts as not found for them.
     */
    public static int findSignatureIndex(byte[] buf, String sig, int pos) {
        byte[] sigArray = sig.getBytes();
        for(int i=pos;i<buf.length;i++) {
            boolean sigEquals = true;
            for(int j=0;j<sigArray.length;j++) {
                if ((i + j >= buf.length) || (buf[i+j] != sigArray[j])) {
                    sigEquals = false;
                    break;
                }
            }
            if (sigEquals) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Accepts only ASCII letters, digits, space, dot and comma; Java bytes are signed, so any byte
     * above 0x7F is negative and fails every range test.
     */
    public static boolean isChar(byte c) {
        if ( (c == ' ') || (c == '.') || (c == ',') ) {
            return true;
        }
        if ( (c >= '0') && (c <= '9')  ) {
            return true;
        }
        if ( (c >= 'A') && (c <= 'Z')  ) {
            return true;
        }
        if ( (c >= 'a') && (c <= 'z')  ) {
            return true;
        }
        return false;
    }

    /**
     * Collects each "Real Time " text run in the file into a comma-separated string; only when no
     * further "Real Time " match exists does it try one "JRADIO Firmware " match and then stop.
     * Each run is bounded by findLeftChars and findRightChars around the match, so surrounding
     * text such as a preceding word joins the run.
     */
    public static String readFirmwareVersionFromFile(File fGetFile) {
        DLog.d("CheckFirmware", "fGetFile=" + fGetFile.getAbsolutePath());

        byte[] fileBuf = fileToArrayOfBytes(fGetFile);

        // fileToArrayOfBytes never returns null, so an unreadable file reaches the loop as a
        // zero-filled array and yields "".
        if(fileBuf==null) {
            return "";
        }

        String strVersion = "";
        // only the first found description gets the " for " prefix
        String strSubStr2 = "";
        int fileIndex = 0;
        while(fileIndex < fileBuf.length) {
            int findIndexRT = findSignatureIndex(fileBuf, "Real Time ", fileIndex);
            DLog.d("CheckFirmware", "findIndexRT=" + findIndexRT);
            if(findIndexRT > 0) {
                int beginStr = findLeftChars(fileBuf, findIndexRT);
                DLog.d("CheckFirmware", "beginStr=" + beginStr);
                int endStr = findRightChars(fileBuf, findIndexRT);
                DLog.d("CheckFirmware", "endStr=" + endStr);

                // Either helper returns -1 when the run touches a buffer edge; such a run ends the
                // scan.
                if ( (beginStr > 0) && (endStr>0) ) {
                    if (endStr-beginStr <= 0){
                        break;
                    }

                    // One byte longer than the run, so the final byte stays zero and becomes a
                    // trailing NUL char in the String.
                    byte substrBuf[] = new byte[endStr-beginStr+2];
                    for (int i = 0; i < substrBuf.length; i++) {
                        substrBuf[i] = 0;
                    }

                    for (int i = beginStr; i <= endStr; i++) {
                        substrBuf[i - beginStr] = fileBuf[i];
                    }

                    String strSubStr = new String(substrBuf);
                    DLog.d("CheckFirmware", "substr=" + strSubStr);
                    if (strVersion.length() > 0) {
                        strVersion += ", ";
                    }

                    // Removing a prefix that starts the run leaves a leading space; indexOf then
                    // returns 0, which fails the > 0 test below, so such a run is appended whole.
                    strSubStr = strSubStr.replace("Real Time FirmWare", "").replace("Real Time Software", "").replace("Version", "Ver.");


                    // Splits at the first space when it is not at index 0: for "abc def" the first
                    // such run adds "def for \n" and every such run then appends only "abc".
                    if (strSubStr.indexOf((char) 0x20) > 0) {
                        if (strSubStr2.length() == 0) {
                            strSubStr2 = strSubStr.substring(strSubStr.indexOf((char) 0x20) + 1);
                            strVersion += strSubStr2 + " for \n";
                        }
                        strSubStr = strSubStr.substring(0, strSubStr.indexOf((char) 0x20));
                    }

                    strVersion += strSubStr;
                }
                else {
                    break;
                }
                // Resumes the search past this run so the same "Real Time " match is not found
                // again.
                fileIndex = endStr+1;
            }
            else {
                //Real Time not found
                findIndexRT = findSignatureIndex(fileBuf, "JRADIO Firmware ", fileIndex);
                DLog.d("CheckFirmware", "findIndexJRT=" + findIndexRT);
                if(findIndexRT > 0) {
                    //"JRADIO Firmware" found
                    int beginStr = findLeftChars(fileBuf, findIndexRT);
                    DLog.d("CheckFirmware", "beginStr=" + beginStr);
                    int endStr = findRightChars(fileBuf, findIndexRT);
                    DLog.d("CheckFirmware", "endStr=" + endStr);

                    if ( (beginStr > 0) && (endStr>0) ) {

                        if (endStr-beginStr <= 0)
                            break;

                        byte substrBuf[] = new byte[endStr-beginStr+2];

                        for(int i=0;i<substrBuf.length;i++) {
                            substrBuf[i] = 0;
                        }

                        for(int i=beginStr;i<=endStr;i++) {
                            substrBuf[i-beginStr] = fileBuf[i];
                        }

                        String strSubStr = new String(substrBuf);
                        DLog.d("CheckFirmware", "substr=" + strSubStr);
                        if (strVersion.length() > 0) {
                            strVersion += ", ";
                        }

                        strSubStr = strSubStr.replace("JRADIO FirmWare", "").replace("JRADIO Software", "").replace("Version", "Ver.");

                        DLog.d("CheckFirmware", "substr2=" + strSubStr);

                        if (strSubStr.indexOf((char) 0x20) > 0) {
                            // strSubStr2 is only set in the "Real Time" branch, so this tests
                            // whether a "Real Time" run already added its " for " part.
                            if (strSubStr2.length() == 0) {
                                strVersion += strSubStr.substring(strSubStr.indexOf((char) 0x20) + 1) + " for \n";
                            }
                            strSubStr = strSubStr.substring(0, strSubStr.indexOf((char) 0x20));
                        }

                        DLog.d("CheckFirmware", "substr3=" + strSubStr);


                        strVersion += strSubStr;


                        DLog.d("CheckFirmware", "strVersion=" + strVersion);
                    }
                }
                break;
            }
        }

        return strVersion;
    }

    public ModemVersion getModemVersion() {
        return _version;
    }

    /**
     * Finds the first occurrence of name anywhere in info and returns the text after the first "="
     * up to the next "\n", with carriage returns removed. For info "PWRB=5\r\nPROT=10\r\n" and
     * name "PROT" the line is "PROT=10\r" and the result is "10". Because the match is a plain
     * substring search, "FREQ" also matches inside "TXFREQ" if that appears first. Missing name,
     * newline or "=" gives "".
     */
    public String extractValueFromInfo(String info, String name) {
        int parameterIndex = info.indexOf(name);
        if(parameterIndex == -1)
            return "";
        int rnIndex = info.indexOf("\n", parameterIndex);
        if(rnIndex == -1)
            return "";
        String line = info.substring(parameterIndex, rnIndex);
        int eqIndex = line.indexOf("=");
        if(eqIndex == -1)
            return "";

        line = line.substring(eqIndex + 1);
        line = line.replace("\r", "");

        return line;
    }

    /**
     * Case-insensitive lookup using Locale.US so the upper-casing does not depend on the device
     * locale; "gmsk" in modulations() gives 5. A value not in the table returns 0, the same as a
     * match on the first entry.
     */
    public int getIndexForValue(String value, String values[]) {
        value = value.toUpperCase(Locale.US);
        for(int i=0;i<values.length;i++) {
            if(values[i].toUpperCase(Locale.US).equals(value))
                return i;
        }
        return 0;
    }


    /**
     * The array index is the numeric protocol code used by LINK PROT, so code 10 maps to "simrtr";
     * empty entries are codes with no name here.
     */
    public String[] protocols() {
        return new String[]{"", "simrx", "simtx", "", "", "", "", "trmrx", "trmtx", "tmotr", "simrtr", "trmrtr",
                "tmorx", "tmotx", "stlrx", "stltx"};
    }

    /**
     * Index is the LINK SPACE code; the entries at 4 and 5 are not numbers, so string2Int turns
     * them into 0 when read back as a spacing.
     */
    public String[] spaces() {
        return new String[]{"25000", "12500", "6250", "20000", "GMSK", "4FSK"};
    }

    /**
     * Index is the LINK MOD code; code 0 has the empty name.
     */
    public String[] modulations() {
        return new String[]{"", "DBPSK", "DQPSK", "D8PSK", "D16QAM", "GMSK", "4FSK"};
    }

    public enum ERepeaterSetupResult {
        REPEATER_OK, REPEATER_PROTOCOL, REPEATER_POWER, REPEATER_TX_FREQUENCY, REPEATER_RX_FREQUENCY, REPEATER_MODULATION,
        REPEATER_SPACING, REPEATER_FEC, REPEATER_SCRAMBLING, REPEATER_RTR, REPEATER_COMMAND_MODE
    }

    /**
     * Any unparsable text, including "" from a missing field, becomes 0.
     */
    public int string2Int(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch(NumberFormatException e) {
        }
        return result;
    }

    /**
     * Parses megahertz text into hertz, dropping a " MHz" suffix first: "433.125 MHz" becomes
     * 433.125 and then 433125000. Unparsable text gives 0; the cast truncates any fraction of a
     * hertz.
     */
    public int string2Freq(String value) {
        double dResult = 0.0;

        int pos = value.indexOf(" MHz");
        if(pos > 0)
            value = value.substring(0, pos);

        try {
            dResult = Double.parseDouble(value);
        } catch(NumberFormatException e) {
        }
        return (int)(dResult * 1000000);
    }

    public void sleep() {
        sleep(50);
    }

    public void sleep(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
        }
    }
    /**
     * OLD answers to INFO; MCU needs two queries whose answers are concatenated; other versions
     * return "".
     */
    public String getModemInfo() {
        if(_version == ModemVersion.OLD) {
            return sendCommandAndReadAnswer("INFO");
        }
        else if(_version == ModemVersion.MCU) {
            return sendCommandAndReadAnswer("JLINFO") + sendCommandAndReadAnswer("JLBT");
        }
        else {
            return "";
        }
    }

    public boolean sendHPTCommand(String command) {
        return sendHPTCommand(command, 1000, "@00\r\n");
    }

    public boolean sendHPTCommand(String command, int timeout) {
        return sendHPTCommand(command, timeout, "@00\r\n");
    }

    /**
     * Appends "\n", reads one reply line within timeout ms and succeeds only if that line contains
     * result; a failed send returns false without reading.
     */
    public boolean sendHPTCommand(String command, int timeout, String result) {
        if (!sendCommand((command + "\n").getBytes()))
            return false;
        byte[] buf = readTillEOL(timeout);
        String s = new String(buf);

        if(s.indexOf(result) != -1) {
            return true;
        }
        return false;
    }

    /**
     * JLINK variants take "\r\n" and succeed when the reply line contains "root@" instead of a
     * status code.
     */
    public boolean sendJLinkCommand(String command, int timeout) {
        if (!sendCommand((command + "\r\n").getBytes()))
            return false;
        byte[] buf = readTillEOL(timeout);
        String s = new String(buf);
        if(s.indexOf("root@") != -1) {
            return true;
        }
        return false;
    }

    public String sendCommandAndReadAnswer(String command) {
        if (!sendCommand((command+"\n").getBytes()))
            return "";
        return readCommandAnswer(1000);
    }

    public String readCommandAnswer(int timeOut) {
        String result = "";
        for (int i = 0; i<=6; i++ ) {
            byte[] buf = readTillEOL(timeOut);
            String s = new String(buf);
            result += s;
            if ( (s.indexOf("@00\r\n") != -1) || (s.indexOf("@01\r\n") != -1) || (s.indexOf("@02\r\n") != -1) ) {
                break;
            }
        }
        return result;
    }


    /**
     * NAK is 0x15, ACK is 0x06
     * Read until NAK is received, at most 1000 ms
     */
    public byte readNAK() {
        // Scans the received bytes for the first NAK or ACK; if neither appears the last byte is
        // returned, and an empty or null read gives 0.
        byte s[] = readTillNAK(1000);
        if((s!=null) && (s.length!=0)) {
            for(int i=0;i<s.length;i++) {
                if( (s[i] == 0x15) || (s[i] == 0x06) ) {
                    DLog.d("MODEM", "readNAK returns " + (int) s[i]);
                    return s[i];
                }
            }
            DLog.d("MODEM", "readNAK returns " + (int) s[s.length-1]);
            return s[s.length-1];
        }
        return 0;
    }

    public boolean switchToCommandMode() {
        DLog.d("MODEM", "switchToCommandMode: started");
        boolean isInCommandMode = false;
        // Reset so a failed probe leaves the modem marked UNKNOWN and every version-dependent
        // command refuses to run.
        _version = ModemVersion.UNKNOWN;
        // Up to three rounds, each trying the MCU handshake and then the OLD one; any failed send
        // ends the search at once.
        for(int i=0;i<3;i++) {
            // Sent twice and followed by a buffer clear and a pause so that stale output does not
            // get matched as the reply to "####".
            if (sendCommand("mcu cli off\nmcu cli off\n".getBytes())) {
                clearBuffer();
                sleep(100);
                if (sendCommand("####".getBytes())) {
                    String answerMCU = readCommandAnswer(200);
                    DLog.d("MODEM", "switchToCommandMode: answerMCU=" + answerMCU);
                    if (answerMCU.indexOf("@00\r\n") != -1) {
                        isInCommandMode = true;
                        _version = ModemVersion.MCU;
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
            // Same pattern for the OLD dialect: leave any command mode with DATAMODE, discard its
            // output, then send the "+++" escape and wait up to 500 ms per line for "@00".
            if (sendCommand("DATAMODE\nDATAMODE\n".getBytes())) {
                clearBuffer();
                sleep(100);

                if (sendCommand("+++".getBytes())) {
                    String answerOld = readCommandAnswer(500);
                    DLog.d("MODEM", "switchToCommandMode: answerOld=" + answerOld);
                    if (answerOld.indexOf("@00\r\n") != -1) {
                        isInCommandMode = true;
                        _version = ModemVersion.OLD;
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        DLog.d("MODEM", "switchToCommandMode: _version=" + _version);
        if(_version == ModemVersion.UNKNOWN) {
            return false;
        }
        byte answer[];
        // The numeric id reported here can reclassify a detected modem: 85 to 92 or 101 to 106
        // mark JLINK3G, 115 to 121 mark JLINK. Text that is not a plain decimal integer parses to
        // 0 and leaves the version unchanged.
        if(sendCommand("info id\r\n".getBytes())) {
            answer = readTillEOL(500);
            if((answer!= null) && (answer.length>0)) {
                String strID = new String(answer);
                strID = strID.replace("\r", "");
                strID = strID.replace("\n", "");
                strID = strID.trim();

                int id = 0;
                try {
                    id = Integer.parseInt(strID);
                } catch(NumberFormatException e) {
                }

                if(
                        ((id>=0x55) && (id<=0x5c)) ||
                                ((id>=0x65) && (id<=0x6a)) )
                {
                    _version = ModemVersion.JLINK3G;
                }
                if((id>=0x73) && (id<=0x79)) {
                    _version = ModemVersion.JLINK;
                }
            }
        }
        DLog.d("MODEM", "switchToCommandMode: isInCommandMode=" + isInCommandMode);
        // Reports whether the MCU or OLD handshake succeeded, even when the id step has changed
        // _version to a JLINK value.
        return isInCommandMode;
    }

    /**
     * Only MCU and OLD have a way out here; JLINK variants and UNKNOWN return false without
     * sending anything.
     */
    public boolean exitFromCommandMode() {
        if (_version == ModemVersion.OLD) {
            if (!sendCommand("DATAMODE\n".getBytes())) {
                return false;
            }
        } else if (_version == ModemVersion.MCU) {
            if (!sendCommand("MCU CLI OFF\n".getBytes())) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Only mode 1 selects master; any other value selects slave. For both JLINK variants the slave
     * command clears the paired address as well, and its reply is not checked, so it reports true.
     */
    public boolean setMasterSlaveMode(int mode) {
        if (_version == ModemVersion.OLD) {
            return 	sendHPTCommand("@BT MASTER " + mode);
        } else if (_version == ModemVersion.MCU) {
            return 	sendHPTCommand(mode == 1 ? "JLBT MASTER ON" : "JLBT MASTER OFF");
        } else if(_version == ModemVersion.JLINK) {
            boolean result = false;
            if(mode == 1) {
                result = sendJLinkCommand("jlink config bt_adapter -bt_mode=Master", 15000);
            }
            else {
                sendJLinkCommand("jlink config bt_adapter -bt_dest=00:00:00:00:00:00 -bt_mode=Slave", 1000);
                result = true;
            }
            return result;
        } else if(_version == ModemVersion.JLINK3G) {
            boolean result = false;
            if(mode == 1) {
                result = sendJLinkCommand("jlink3g config bt_adapter -bt_mode=Master", 15000);
            }
            else {
                sendJLinkCommand("jlink3g config bt_adapter -bt_dest=00:00:00:00:00:00 -bt_mode=Slave", 1000);
                result = true;
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Requires exactly twelve characters, hex digits without separators; the JLINK variants get
     * them regrouped with colons, e.g. "001122AABBCC" becomes "00:11:22:AA:BB:CC", and allow up to
     * 30 seconds for the reply.
     */
    public boolean pairToBTAddress(String address) {
        if (address == null) {
            return false;
        }
        if (address.length() != 12) {
            return false;
        }
        if (_version == ModemVersion.OLD) {
            return sendHPTCommand("@BT ADDR " + address);
        } else if (_version == ModemVersion.MCU) {
            return sendHPTCommand("JLBT DSTADDR " + address);
        } else if(_version == ModemVersion.JLINK) {
            String btDest = address.substring(0, 2) + ":" +  address.substring(2, 4) + ":" + address.substring(4, 6) + ":" +
                    address.substring(6, 8) + ":" + address.substring(8, 10) + ":" + address.substring(10, 12);
            return sendJLinkCommand("jlink config bt_adapter -bt_dest=" + btDest, 30000);
        } else if(_version == ModemVersion.JLINK3G) {
            String btDest = address.substring(0, 2) + ":" +  address.substring(2, 4) + ":" + address.substring(4, 6) + ":" +
                    address.substring(6, 8) + ":" + address.substring(8, 10) + ":" + address.substring(10, 12);
            return sendJLinkCommand("jlink3g config bt_adapter -bt_dest=" + btDest, 30000);
        }
        else {
            return false;
        }
    }

    /**
     * For OLD both commands are always sent and both must succeed; SAVE gets ten seconds. MCU
     * reports success without sending anything.
     */
    public boolean saveSettings(boolean isEnableBluetooth) {
        if (_version == ModemVersion.OLD) {
            boolean result1 = true;
            if (isEnableBluetooth) {
                result1 = sendHPTCommand("@BT YES");
            }

            boolean result2 = sendHPTCommand("SAVE", 10000);
            return result1 && result2;
        } else if (_version == ModemVersion.MCU) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * OLD uses one port number for both directions: "0" for SERIAL and "2" for either BLUETOOTH or
     * USB.
     */
    public boolean setCmdRoute(ModemRoute route) {
        if (_version == ModemVersion.OLD) {
            String port = "0";
            if (route == ModemRoute.SERIAL) {
                port = "0";
            } else {
                port = "2";
            }

            boolean result1 = sendHPTCommand("DPORT DATARX " + port);
            boolean result2 = sendHPTCommand("DPORT DATATX " + port);
            return result1 && result2;
        } else if (_version == ModemVersion.MCU) {
            if (route == ModemRoute.SERIAL) {
                return sendHPTCommand("JLROUTE MDMSER");
            } else if (route == ModemRoute.USB) {
                return sendHPTCommand("JLROUTE MDMUSB");
            } else {
                return sendHPTCommand("JLROUTE MDMBT");
            }
        } else {
            return false;
        }
    }


    /**
     * OLD only needs the command to be sent; for MCU the reply is read and logged but does not
     * affect the result.
     */
    public boolean startLoadFirmware() {
        if (_version == ModemVersion.OLD) {
            if (!sendCommand("xmod image\n".getBytes())) {
                return false;
            }
        } else if (_version == ModemVersion.MCU) {
            String answer2 = sendCommandAndReadAnswer("xmod image");
            DLog.d("MODEM", "startLoadFirmware answer2=" + answer2);
        } else {
            return false;
        }
        return true;
    }

    /**
     * OLD and MCU get their boot command, with MCU first routed to Bluetooth without checking that
     * reply. Other versions send nothing and still return true.
     */
    public boolean reboot(HPTModemRebootListener listener) {
        DLog.d("MODEM", "reboot");
        if (_version == ModemVersion.OLD) {
            if (!sendCommand("BOOT\n".getBytes())) {
                return false;
            }
        }
        if (_version == ModemVersion.MCU) {
            sendCommand("jlroute mdmbt\n".getBytes());
            if (!sendCommand("MCU BOOT\n".getBytes())) {
                return false;
            }
        }
        // Only when the link is not Bluetooth does it wait: up to 60 seconds, one line read per
        // second plus a 500 ms pause, until any line arrives. The listener gets elapsed time as a
        // share of 60 seconds, so 15000 ms reports 25.0.
        if ( ((_version == ModemVersion.OLD) || (_version == ModemVersion.MCU)) && (!isConnectedByBluetooth()) )
        {
            DLog.d("reboot", "Waiting radio reboot finish");
            byte[] bytes = readTillEOL(1000);
            long timeStart = System.currentTimeMillis();
            while(System.currentTimeMillis() - timeStart < 60000) {
                if(listener != null) {
                    float percent = (float)( 100.0*(double)(System.currentTimeMillis() - timeStart)/60000.0 );
                    listener.percent(percent);
                }
                if(readTillEOL(1000).length>0) {
                    String answerStr = new String(bytes);
                    DLog.d("reboot", "read answerStr=" + answerStr);
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch(InterruptedException ie) {
                }
            }
        }
        DLog.d("reboot", "reboot is over");

        return true;
    }

    /**
     * Returns null only when the LMR400 command mode cannot be reached; otherwise every field
     * missing from the replies falls back to 0, "" or the table entry at index 0.
     */
    public UHFModemParameters getRepeaterParameters(boolean isBluetoothEnabled) {
        UHFModemParameters repeaterParameters = new UHFModemParameters();

        if (!connectToLMR400(isBluetoothEnabled)) {
            return null;
        }
        String linkInfo = sendCommandAndReadAnswer("LINK");
        String stateInfo = sendCommandAndReadAnswer("STATE");

        String strPower = extractValueFromInfo(linkInfo, "PWRB");
        String strProtocol = extractValueFromInfo(linkInfo, "PROT");
        String strModulation = extractValueFromInfo(linkInfo, "MOD");
        String strSpacing = extractValueFromInfo(linkInfo, "SPACE");
        String strScrambling = extractValueFromInfo(linkInfo, "SCRAM");
        String strFEC = extractValueFromInfo(linkInfo, "FEC");
        String strRTR = extractValueFromInfo(linkInfo, "RTR");
        String strCallSign = extractValueFromInfo(linkInfo, "CSIGN");
        String strTXFrequency = extractValueFromInfo(stateInfo, "TXFREQ");
        // A TX frequency shorter than six characters, including a missing one, is replaced by the
        // FREQ value, so TX then equals RX.
        if(strTXFrequency.length() < 6)
            strTXFrequency = extractValueFromInfo(stateInfo, "FREQ");
        String strRXFrequency = extractValueFromInfo(stateInfo, "FREQ");

        repeaterParameters.txfrequency = string2Freq(strTXFrequency);
        repeaterParameters.frequency = string2Freq(strRXFrequency);
        repeaterParameters.power = string2Int(strPower);
        repeaterParameters.call_sign = strCallSign;
        repeaterParameters.repeater_parameters.baseRtnNum = string2Int(strRTR);

        strProtocol = getValueForIntString(strProtocol, protocols());
        repeaterParameters.protocol = strProtocol;

        strModulation = getValueForIntString(strModulation, modulations());
        // Code to spacing text to integer: "1" becomes "12500" and then 12500, while a missing
        // field becomes "25000" through index 0.
        int spacing = string2Int(getValueForIntString(strSpacing, spaces()));

        // Only an exact "1" enables FEC, whereas scrambling is on for anything but "0", including
        // an empty value from a missing field.
        boolean isFEC = strFEC.equals("1") ? true : false;

        boolean isScrambling = strScrambling.equals("0") ? false : true;

        // Modulation, spacing, FEC and scrambling are stored only for simplex and transparent
        // protocols; other protocols leave those sub-objects as constructed.
        if( strProtocol.equals("simrx") || strProtocol.equals("simtx") || strProtocol.equals("simrtr")) {
            repeaterParameters.simplex_parameters.modulation = strModulation;
            repeaterParameters.simplex_parameters.channelSpacing = spacing;
            repeaterParameters.simplex_parameters.fec = isFEC;
            repeaterParameters.simplex_parameters.scrambling = isScrambling;
        }
        if( strProtocol.equals("tmorx") || strProtocol.equals("tmotx")) {
            repeaterParameters.transparent_parameters.modulation = strModulation;
            repeaterParameters.transparent_parameters.channelSpacing = spacing;
            repeaterParameters.transparent_parameters.fec = isFEC;
            repeaterParameters.transparent_parameters.scrambling = isScrambling;
        }

        // Leaves the LMR400 command mode and re-runs detection so the modem is back in its own
        // command mode; this also re-sets _version.
        sendHPTCommand("DATAMODE");
        switchToCommandMode();
        return repeaterParameters;
    }

    /**
     * Every command is sent even after one fails, so partial settings are applied and saved. Only
     * simplex_parameters are written, with protocol fixed at 10 and RTR at 1; the call sign result
     * is not checked.
     */
    public ERepeaterSetupResult setRepeaterParameters(UHFModemParameters params, boolean isBluetoothEnabled) {
        if (!connectToLMR400(isBluetoothEnabled)) {
            return ERepeaterSetupResult.REPEATER_COMMAND_MODE;
        }

        boolean result2 = sendHPTCommand("LINK PROT 10");//SIMPLEX
        boolean result3 = sendHPTCommand("LINK PWRB " + params.power);
        boolean result9 = sendHPTCommand("LINK MOD " + getIndexForValue(params.simplex_parameters.modulation, modulations()));
        boolean result10 = sendHPTCommand("LINK SPACE " + getIndexForValue("" + params.simplex_parameters.channelSpacing, spaces()));
        boolean result11 = sendHPTCommand("LINK FEC " + (params.simplex_parameters.fec ? "1" : "0"));
        // Scrambling is written as 255 for on and 0 for off; reading back treats any value but "0"
        // as on.
        boolean result12 = sendHPTCommand("LINK SCRAM " + (params.simplex_parameters.scrambling ? 255 : 0));
        boolean result13 = sendHPTCommand("LINK RTR 1");
        sendHPTCommand("LINK CSIGN " + params.call_sign);


        // Discards leftover output before the frequency commands so their reply lines are not
        // confused with earlier ones.
        clearBuffer();
        boolean result = sendHPTCommand("MAP f" + params.frequency);
        boolean result1 = sendHPTCommand("MAP ftx " + params.txfrequency);

        sendHPTCommand("SAVE", 10000);
        sendHPTCommand("MAP SAVE", 10000);
        sendCommand("DATAMODE\n".getBytes());
        switchToCommandMode();

        // Failures are reported one at a time in this fixed order, which differs from the send
        // order: protocol, power, RX and TX frequency, then the remaining LINK fields.
        if (!result2) {
            return ERepeaterSetupResult.REPEATER_PROTOCOL;
        }

        if (!result3) {
            return ERepeaterSetupResult.REPEATER_POWER;
        }

        if (!result) {
            return ERepeaterSetupResult.REPEATER_RX_FREQUENCY;
        }

        if (!result1) {
            return ERepeaterSetupResult.REPEATER_TX_FREQUENCY;
        }

        if (!result9) {
            return ERepeaterSetupResult.REPEATER_MODULATION;
        }

        if (!result10) {
            return ERepeaterSetupResult.REPEATER_SPACING;
        }

        if (!result11) {
            return ERepeaterSetupResult.REPEATER_FEC;
        }

        if (!result12) {
            return ERepeaterSetupResult.REPEATER_SCRAMBLING;
        }
        if (!result13) {
            return ERepeaterSetupResult.REPEATER_RTR;
        }
        return ERepeaterSetupResult.REPEATER_OK;
    }

    /**
     * For MCU the data route must point at the link in use before the LMR400 can be reached; OLD
     * goes straight to the handshake, and other versions also try it.
     */
    public boolean connectToLMR400(boolean isBluetoothEnabled) {
        if (_version == ModemVersion.MCU) {
            boolean result = setCmdRoute(isBluetoothEnabled ? ModemRoute.BLUETOOTH : ModemRoute.USB);
            if (!result) {
                return false;
            }
            sendHPTCommand("mcu cli off");
        }

        if (!switchToCommandModeLMR400()) {
            return false;
        }
        return true;
    }

    public boolean switchToCommandModeLMR400() {
        DLog.d("MODEM", "switchToCommandModeLMR400: started");
        boolean isInCommandMode = false;
        for(int i=0;i<3;i++)
        {
            clearBuffer();
            if(!sendCommand("SLEEP\n".getBytes())) {
                return false;
            }
            for(int k=0;k<5;k++) {
                byte[] answer = readTillEOL(200);
                String str = new String(answer);
                DLog.d("LMR400", "s0=:" + str);
                if(str.indexOf("@0") != -1) {
                    isInCommandMode = true;
                    break;
                }
            }
            if(isInCommandMode) {
                break;
            }
            sleep();

            if(!sendCommand("+++".getBytes())) {
                return false;
            }
            for(int k=0;k<5;k++) {
                byte[] answer = readTillEOL(100);
                String str = new String(answer);
                DLog.d("LMR400", "s=:" + str);
                if(str.indexOf("@00") != -1) {
                    isInCommandMode = true;
                    break;
                }
            }
            if(isInCommandMode) {
                break;
            }
            sleep();
        }
        DLog.d("LMR400", "switchToCommandMode: isInCommandMode=" + isInCommandMode);
        return isInCommandMode;
    }

    /**
     * Maps a numeric string to a table entry: "2" with modulations() gives "DQPSK". Null input or
     * an index outside the table gives "", while unparsable text parses to 0 and returns the first
     * entry.
     */
    public String getValueForIntString(String strIntValue, String values[]) {
        if( (strIntValue == null) || (values == null))
            return "";
        int intValue = string2Int(strIntValue);
        if( (intValue <0) || (intValue >= values.length))
            return "";
        return values[intValue];
    }

    /**
     * USB is tested first, so a reply naming both USB and another port routes to USB. Non-MCU
     * versions return true without sending anything.
     */
    public boolean switchMCUToCurrentRoute() {
        if(_version == ModemVersion.MCU) {
            String strCurRoute = sendCommandAndReadAnswer("JLDEV CURPORT");
            DLog.d("MODEM", "switchMCUToCurrentRoute. strCurRoute=" + strCurRoute);
            if(strCurRoute.indexOf("USB") == -1) {
                if(strCurRoute.indexOf("SER") != -1) {
                    sendHPTCommand("JLROUTE MDMSER");
                    DLog.d("MODEM", "switchMCUToCurrentRoute JLROUTE MDMSER");
                }
                else if(strCurRoute.indexOf("BT") != -1){
                    sendHPTCommand("JLROUTE MDMBT");
                    DLog.d("MODEM", "switchMCUToCurrentRoute JLROUTE MDMBT");
                }
                else {
                    DLog.d("MODEM", "switchMCUToCurrentRoute. Wrong Route!");
                    return false;
                }
            }
            else {
                sendHPTCommand("JLROUTE MDMUSB");
                DLog.d("MODEM", "switchMCUToCurrentRoute JLROUTE MDMUSB");
            }
        }

        return true;
    }

    public boolean switchMCUToLMRCommandMode() {
        if(_version == ModemVersion.MCU) {
            sendCommand("MCU CLI OFF\nMCU CLI OFF\n".getBytes());
            sleep(100);	//allow answer
        }
        boolean isInCommandMode = false;
        sendCommand("DATAMODE\nDATAMODE\n".getBytes());
        clearBuffer();
        sleep(100);
        sendCommand("+++".getBytes());
        String strAnswer = readCommandAnswer(500);
        DLog.d("MODEM", "switchMCUToLMRCommandMode: answerOld=" + strAnswer);
        if (strAnswer.indexOf("@00\r\n") != -1) {
            isInCommandMode = true;
        }
        return isInCommandMode;
    }
}
