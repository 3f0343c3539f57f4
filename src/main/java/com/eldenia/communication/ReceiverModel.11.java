package com.eldenia.communication;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {

	protected String _receiver_model;
	protected int _hasIMU;
	protected int _hasIMUTilt;
	protected ReceiverWorkThread _threadReceiverWork;

	/**
	 * This pairs a command with the prefix that tags its answer. The prefix is what the answer
	 * loops compare to decide which field to fill.
	 */
	public class ReceiverCommand {
		public ReceiverCommand(String command, String prefix) {
			this.command = command;
			this.prefix = prefix;
		}
		public String command;
		public String prefix;
	};

	public boolean isCompassAndLevelsAvailable() {
		String cmd = "set,/par/dev/compass/declin,yes";
		// On these models the probe reads the calibration result instead of setting declination.
		if(isTriumph3NR() || isTriumph3() || isTriumph1MPlus())
			cmd = "print,/par/dev/compass/calibr/result";
		CommandAnswer ca = sendCommandAndReceiveAnswer(cmd, "COMPASS2");
		// Availability depends only on whether the command errored, and the answer text is
		// ignored.
		return !ca.isError;
	}	
	
	
	// Temporarily switches the modem to UHF mode to read its info, then restores the previous mode.
	public boolean getUHFInfo(UHFModemParameters mp, char type) {
		// Info is cleared first so that a failed or partial read leaves no values from an earlier
		// call.
		mp.clearInfo();
		boolean result = false;
		String command = "print,/par/modem/" + type + "/mode";
		CommandAnswer ca = sendCommandAndReceiveAnswerWithoutQuotas(command, "MODEMINFO_MODEGET");
		if(ca.isError)
			return false;
		String mode = ca.answer;
		// A modem already in "uhf" or "auto" is left as it is, so nothing needs restoring
		// afterwards.
		if(!mode.equals("uhf") && !mode.equals("auto")) {
			command = "set,/par/modem/" + type + "/mode,uhf";
			ca = sendCommandAndReceiveAnswerWithoutQuotas(command, "MODEMINFO_MODESET1");
			if(ca.isError)
				return false;
		}

		long ts = System.currentTimeMillis();
        // The loop polls for at most 15 s with 500 ms pauses. An empty model or id ends it at
        // once, while "unknown" in either one causes another attempt.
        while(System.currentTimeMillis() - ts < 15000) {
            mp.info.model = readModemInfo("print,/par/modem/" + type + "/uhf/inf/model", "MODEMINFO_MODEL");
            if(mp.info.model.length() == 0)
                break;

            mp.info.id = readModemInfo("print,/par/modem/" + type + "/uhf/inf/id", "MODEMINFO_ID");
            if(mp.info.id.length() == 0)
                break;

            mp.info.sn = readModemInfo("print,/par/modem/" + type + "/uhf/inf/sn", "MODEMINFO_SN");
            mp.info.hw = readModemInfo("print,/par/modem/" + type + "/uhf/inf/hw", "MODEMINFO_HW");
            mp.info.fw = readModemInfo("print,/par/modem/" + type + "/uhf/inf/sw", "MODEMINFO_SW");
            mp.info.bl = readModemInfo("print,/par/modem/" + type + "/uhf/inf/bl", "MODEMINFO_BL");
            mp.info.fccid = readModemInfo("print,/par/modem/" + type + "/uhf/inf/fccid", "MODEMINFO_FCCID");
            mp.info.ic = readModemInfo("print,/par/modem/" + type + "/uhf/inf/ic", "MODEMINFO_IC");
            if(!mp.info.model.equals("unknown") && !mp.info.id.equals("unknown")) {
                result = true;
                break;
            }
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
            }
        }

        // This test must stay identical to the one that switched the mode. The previous mode is
        // restored after success, timeout or early break, and an error while restoring is ignored.
        if(!mode.equals("uhf") && !mode.equals("auto")) {
			command = "set,/par/modem/" + type + "/mode," + mode;
			sendCommandAndReceiveAnswerWithoutQuotas(command, "MODEMINFO_MODESET2");
		}
		return result;
	}

	public int getUHFInternalMessageCount(char type) {
		// -1 means the command failed or the answer was not an integer.
		int answer = -1;
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/modem/" + type + "/uhf/inf/link/tx/cnt/frame", "UHFFRAME");
		if(ca.isError)
			return answer;

		try {
			answer = Integer.parseInt(ca.answer.trim());
		}
		catch (NumberFormatException e) {
		}
		return answer;
	}

	public String getUHFModemId(char type) {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/modem/" + type + "/uhf/inf/id", "MODEMUHFID");
		// An empty string signals failure, which getUHFModemInfo treats like a missing id.
		if(ca.isError)
			return "";
		return ca.answer;
	}

	public ModemInfo getUHFModemInfo(char type) {
		String id = getUHFModemId(type);
		// This returns null when the id cannot be read. An id that is not an integer stays 0 and
		// takes the default branch below.
		if(id == null || id.length() == 0)
			return null;
		ModemInfo mi = new ModemInfo();
		int intId = 0;
		try {
			intId = Integer.parseInt(id);
		}
		catch (NumberFormatException e) {
		}
		// Power and frequency limits depend on the modem model id
		int minDbm = 15;
		int maxDbm = 30;
		double minFrequency = 406100000;
		double maxFrequency = 470000000;
		// Ids 41, 28 and 39 keep the defaults of 15–30 dBm and 406100000–470000000. Any id not
		// listed, including 0 from an unparsable id, gets 13–45 dBm with the default frequency
		// range.
		switch(intId) {
			case 35:
				minDbm = 25;
				maxDbm = 45;
				break;
			case 34:
				minDbm = 13;
				maxDbm = 33;
				maxFrequency = 167000000;
				minFrequency = 137000000;
				break;
			case 41:
			case 28:
			case 39:
				break;
			case 43:
				minDbm = 25;
				maxDbm = 45;
				break;
			case 48:
			case 46:
				minDbm = 25;
				maxDbm = 36;
				break;
			case 71:
				maxFrequency = 167000000;
				minFrequency = 137000000;
				break;
			default:
				minDbm = 13;
				maxDbm = 45;
				break;
		}
		mi.minDbm = minDbm;
		mi.maxDbm = maxDbm;
		mi.minFrequency = minFrequency;
		mi.maxFrequency = maxFrequency;
		return mi;
	}

    public UHFModemParameters getUHFModemParameters(char type) {
		UHFModemParameters mp = new UHFModemParameters();
		String base = "print,/par/modem/" + type;
		ArrayList<ReceiverCommand> command_list = new ArrayList<ReceiverCommand>();
		command_list.add(new ReceiverCommand(base + "/uhf/ctrl/ant", "UHF_ANT_CONTROL"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/csign", "UHF_CSIGN"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/freq", "UHF_FREQ"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/pwr", "UHF_PWR"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/prot", "UHF_PROT"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/sim/mod", "UHF_SIMMOD"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/sim/space", "UHF_SIMSPACE"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/sim/scr", "UHF_SIMSCR"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/sim/fec", "UHF_SIMFEC"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/tmo/mod", "UHF_TMOMOD"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/tmo/space", "UHF_TMOSPACE"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/tmo/scr", "UHF_TMOSCR"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/tmo/fec", "UHF_TMOFEC"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/stl/mod", "UHF_STLMOD"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/stl/space", "UHF_STLSPACE"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/stl/fec", "UHF_STLFEC"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/stl/clkcrr", "UHF_STLCLKCRR"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/stl/cmpt", "UHF_STLCMPT"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/sim/mode/base/rtrnum", "UHF_REPEATER"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/trm/mod", "UHF_TRMMOD"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/trm/space", "UHF_TRMSPC"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/trm/fec", "UHF_TRMFEC"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/trm/scr", "UHF_TRMSCR"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/tt450shw/mod", "UHF_TT450MOD"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/tt450shw/space", "UHF_TT450SPC"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/trmm2/mod", "UHF_TRMM2MOD"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/trmm2/space", "UHF_TRMM2SPC"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/trmm3/mod", "UHF_TRMM3MOD"));
		command_list.add(new ReceiverCommand(base + "/uhf/link/protst/trmm3/space", "UHF_TRMM3PC"));

		// Answers are matched to fields by prefix, not by list position. An errored or null answer
		// leaves that field at its UHFModemParameters default.
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(command_list.toArray(new ReceiverCommand[] {}), "GETUHFPARAMS");
		for(CommandAndAnswer ca : answers) {
			if(ca.isError)
				continue;
			if(ca._answer != null) {
				// Quotes are stripped and whitespace trimmed before the comparisons below, so "on"
				// matches both quoted and plain answers.
				String answer = ca._answer.replace("\"", "").trim();
				if(ca._prefix.equals("UHF_CSIGN"))
					mp.call_sign = answer;
				else if(ca._prefix.equals("UHF_ANT_CONTROL")) {
					if(answer.equals("ignore"))
						mp.antenna_control = UHFModemParameters.AntennaControl.IGNORE;
					else if(answer.equals("auto"))
						mp.antenna_control = UHFModemParameters.AntennaControl.AUTO;
					else if(answer.equals("manual"))
						mp.antenna_control = UHFModemParameters.AntennaControl.MANUAL;
				}
				else if(ca._prefix.equals("UHF_FREQ"))
					mp.frequency = string2int(answer);
				else if(ca._prefix.equals("UHF_PWR"))
					mp.power = string2int(answer);
				else if(ca._prefix.equals("UHF_PROT"))
					mp.protocol = answer;
				else if(ca._prefix.equals("UHF_SIMMOD"))
					mp.simplex_parameters.modulation = answer;
				else if(ca._prefix.equals("UHF_SIMSPACE"))
					mp.simplex_parameters.channelSpacing = string2int(answer);
				else if(ca._prefix.equals("UHF_SIMSCR"))
					mp.simplex_parameters.scrambling = !answer.equals("0");
				else if(ca._prefix.equals("UHF_SIMFEC"))
					mp.simplex_parameters.fec = answer.equals("on");
				else if(ca._prefix.equals("UHF_TMOMOD"))
					mp.satel_parameters.modulation = answer;
				else if(ca._prefix.equals("UHF_TMOSPACE"))
					mp.transparent_parameters.channelSpacing = string2int(answer);
				else if(ca._prefix.equals("UHF_TMOSCR"))
					mp.transparent_parameters.scrambling = !answer.equals("0");
				else if(ca._prefix.equals("UHF_TMOFEC"))
					mp.transparent_parameters.fec = answer.equals("on");
				else if(ca._prefix.equals("UHF_STLMOD"))
					mp.satel_parameters.modulation = answer;
				else if(ca._prefix.equals("UHF_STLSPACE"))
					mp.satel_parameters.channelSpacing = string2int(answer);
				else if(ca._prefix.equals("UHF_STLFEC"))
					mp.satel_parameters.fec = answer.equals("on");
				else if(ca._prefix.equals("UHF_STLCLKCRR"))
					mp.satel_parameters.clockcorrection = answer.equals("on");
				else if(ca._prefix.equals("UHF_STLCMPT"))
					mp.satel_parameters.compatibility = answer;
				else if(ca._prefix.equals("UHF_TRMMOD"))
					mp.trimtalk450S_parameters.modulation = answer;
				else if(ca._prefix.equals("UHF_TRMSPC"))
					mp.trimtalk450S_parameters.channelSpacing = string2int(answer);
				else if(ca._prefix.equals("UHF_TRMSCR"))
					mp.trimtalk450S_parameters.scrambling = !answer.equals("0");
				else if(ca._prefix.equals("UHF_TRMFEC"))
					mp.trimtalk450S_parameters.fec = answer.equals("on");
				else if(ca._prefix.equals("UHF_TT450MOD"))
					mp.trimtalk450SHW_parameters.modulation = answer;
				else if(ca._prefix.equals("UHF_TT450SPC"))
					mp.trimtalk450SHW_parameters.channelSpacing = string2int(answer);
				else if(ca._prefix.equals("UHF_TRMM2MOD"))
					mp.trimmarkII_parameters.modulation = answer;
				else if(ca._prefix.equals("UHF_TRMM2SPC"))
					mp.trimmarkII_parameters.channelSpacing = string2int(answer);
				else if(ca._prefix.equals("UHF_TRMM3MOD"))
					mp.trimmark3_parameters.modulation = answer;
				else if(ca._prefix.equals("UHF_TRMM3PC"))
					mp.trimmark3_parameters.channelSpacing = string2int(answer);
				else if(ca._prefix.equals("UHF_REPEATER")) {
					// Any answer other than "1" gives 0. isSet records that the repeater value was
					// actually received.
					mp.repeater_parameters.baseRtnNum = answer.equals("1") ? 1 : 0;
					mp.repeater_parameters.isSet = true;
				}
			}
		}
		return mp;
	}

	public UseMeasurementsInRTK getUseMeasurementsInRTK() {
		UseMeasurementsInRTK ret = new UseMeasurementsInRTK();
		String base_header = "print,/par/pos/pd/meas/";
		ArrayList<ReceiverCommand> command_list = new ArrayList<ReceiverCommand>();
        command_list.add(new ReceiverCommand(base_header + "ca", "ca"));
		command_list.add(new ReceiverCommand(base_header + "p1", "p1"));
		command_list.add(new ReceiverCommand(base_header + "p2", "p2"));
		command_list.add(new ReceiverCommand(base_header + "c2", "c2"));
        command_list.add(new ReceiverCommand(base_header + "l5", "l5"));
        command_list.add(new ReceiverCommand(base_header + "l1c", "l1c"));

		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(command_list.toArray(new ReceiverCommand[] {}), "MEAS");
		for(CommandAndAnswer ca : answers) {
			// Errored or missing answers leave the matching flag at its UseMeasurementsInRTK
			// default. Only an exact "on" sets a flag.
			if(ca.isError || ca._answer == null)
				continue;
			String answer = ca._answer.replace("\"", "").trim();
			if(ca._prefix.equals("ca"))
				ret.ca_l1 = answer.equals("on");
			else if(ca._prefix.equals("p1"))
				ret.p_l1 = answer.equals("on");
			else if(ca._prefix.equals("c2"))
				ret.ca_l2 = answer.equals("on");
			else if(ca._prefix.equals("p2"))
				ret.p_l2 = answer.equals("on");
            else if(ca._prefix.equals("l5"))
                ret.l5_e5a = answer.equals("on");
            else if(ca._prefix.equals("l1c"))
                ret.l1c = answer.equals("on");
		}
		return ret;
	}

	public ReceiverMessage_mu.MultiEngineState[] getV6Info() {
		// This is null when no work thread exists.
		if(_threadReceiverWork != null)
			return _threadReceiverWork.getV6Info();
		return null;
	}
	
	public byte [] getV6InfoEngineDatas() {
		// This is null when no work thread exists.
		if(_threadReceiverWork != null)
			return _threadReceiverWork.getV6InfoEngineDatas();
		return null;
	}

	
	public boolean getWDEnability() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/mode/wd", "ISWDENABLE");
		if(ca.isError)
			return false;
		// Only an exact "on" after trimming counts as enabled, and errors report false.
		return ca.answer.trim().equals("on");		
	}
	
	public WLANSettings getWLANSettings() {
		WLANSettings ret = new WLANSettings();
		String command = "print,/par/net/wlan/ip/addr";
		CommandAnswer ca = sendCommandAndReceiveAnswer(command, "GETWLANIP");
		// Each WLAN field is set only when its own query succeeds, so one failure does not stop
		// the others.
		if(!ca.isError)			
			ret.IP = ca.answer.replace("\"", "");
		command = "print,/par/net/wlan/ip/mask";
		ca = sendCommandAndReceiveAnswer(command, "GETWLANMASK");
		if(!ca.isError)			
			ret.Mask = ca.answer.replace("\"", "");
		command = "print,/par/net/wlan/ip/gw";
		ca = sendCommandAndReceiveAnswer(command, "GETWLANGATEWAY");
		if(!ca.isError)			
			ret.Gateway = ca.answer.replace("\"", "");
		command = "print,/par/net/dhcp/client/mode";
		CommandAnswer ca_client = sendCommandAndReceiveAnswer(command, "GETDHCPCLIENT");
		command = "print,/par/net/dhcp/server/mode";
		CommandAnswer ca_server = sendCommandAndReceiveAnswer(command, "GETDHCPSERVER");
		// The server check runs after the client check, so if both report "on" the result is
		// SERVER.
		ret.dhcp = WLANSettings.DHCP.OFF;
		if(!ca_client.isError) {
			if(ca_client.answer.replace("\"", "").equals("on"))
				ret.dhcp = WLANSettings.DHCP.CLIENT;
		}
		if(!ca_server.isError) {
			if(ca_server.answer.replace("\"", "").equals("on"))
				ret.dhcp = WLANSettings.DHCP.SERVER;
		}
		command = "print,/par/net/wlan/ap/ssid";
		ca = sendCommandAndReceiveAnswer(command, "GETWLANSSID");
		if(!ca.isError)			
			ret.SSID = ca.answer.replace("\"", "");
		command = "print,/par/net/wlan/ap/ssidcur";
		ca = sendCommandAndReceiveAnswer(command, "GETWLANCURSSID");
		if(!ca.isError)			
			ret.CurSSID = ca.answer.replace("\"", "");
		command = "print,/par/net/wlan/ap/mode";
		ca = sendCommandAndReceiveAnswer(command, "GETWLANSSID");
		if(!ca.isError)			
			ret.WLANAPMode = ca.answer.replace("\"", "");
		return ret;
	}
	
	public String getWLANState() {
		String state = "";
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/state", "WLANSTATE");
		// An empty string is returned when the command errors.
		if(ca.isError)
			return state;
		return ca.answer;
	}

	public String getWiFiMode() {
		String answer = "";
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/mode", "WLANMODE");
		// An empty string is returned when the command errors.
		if(ca.isError)
			return answer;
		return ca.answer;
	}

	int getWiFiRSSI() {
		// 0 is returned on failure or an unparsable answer, which cannot be told apart from a
		// reported 0.
		int rssi = 0;
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/ap/rssi", "WIFI_RSS");
		if(ca != null && !ca.isError) {
			try {
				rssi = Integer.parseInt(ca.answer.trim());
			}
			catch (NumberFormatException e) {
			}
		}
		return rssi;
	}

	public String getWiFiState() {
		String answer = "";
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/state", "WLANSTATE");
		// An empty string is returned when the command errors.
		if(ca.isError)
			return answer;
		return ca.answer;
	}

	@Override
	public boolean hasCurrentEpoch() {
		// A current epoch exists only while the connection status is CS_WORKED.
		return _status == EConnectionStatus.CS_WORKED;
	}
	
	
	public boolean hasIMU() {
		// -1 means not yet determined, and checkIMU runs on every call while the value stays -1.
		// Only 1 counts as present.
		if(_hasIMU == -1)
			checkIMU();
		return _hasIMU == 1;
	}
	
	
	public boolean hasIMUTilt() {
		// This uses the same -1 convention as hasIMU, with checkIMTilt resolving the value.
		if(_hasIMUTilt == -1)
			checkIMTilt();
		return _hasIMUTilt == 1;
	}
	

	public boolean hasRTCM3CSData() {
		// This is false when no work thread exists.
		if(_threadReceiverWork != null)
			return _threadReceiverWork.hasRTCM3CSData();
		return false;
	}
	
	
	public RTPKAvailability hasRTPK() {
		// When the command errors, an answer containing "disable" yields OAF and anything else
		// yields NO.
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/rtpk/job", "RTPK");
		if(ca == null || ca.isError) {
		    if(ca.answer.indexOf("disable") != -1)
                return RTPKAvailability.OAF;
		    return RTPKAvailability.NO;
        }
		return RTPKAvailability.OK;
	}


	public boolean initReceiver() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("init,/par/", "INITPAR");
	    if(ca.isError)
	    	return false;
	    try {
	        // This is a fixed 11 s blocking pause before reconnecting. On interrupt the trace is
	        // printed and the reconnect still happens.
	        Thread.sleep(11000);
	    }
	    catch (InterruptedException e) {
	        e.printStackTrace();
	    }
        reconnect(null);
	    // True only means the init command was accepted; the outcome of the reconnect is not
	    // checked.
	    return true;
	}

	public boolean isAlpha() {
		checkReceiverModel();
		// An unset or empty model makes every model check report false.
		if(_receiver_model == null || _receiver_model.length() <= 0)
			return false;
		return _receiver_model.equals("ALPHA");
	}


	public boolean isAlpha2() {
		checkReceiverModel();
		if(_receiver_model == null || _receiver_model.length() <= 0)
			return false;
		return _receiver_model.equals("ALPHA2");
	}


	public boolean isCompassAvailable() {
		// On Triumph3 the compass also depends on the branch flag, while other models go straight
		// to the probe.
		if(!JMTBranches.hasCompassInT3() && isTriumph3())
			return false;
		return isCompassAndLevelsAvailable();
	}


}
