package com.eldenia.communication;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

public class ReceiverModel
		extends EthernetOrBluetoothConnectedDevice
		implements ReadCoordinateSystemInfoListener,
		CommunicationInterface, MapCurrentPositionListener {

	protected ReceiverWorkThread _threadReceiverWork = null;
	
	/**
	 * Pairs a receiver command with a tag. The tag comes back in the answer's _prefix and is how
	 * replies are told apart.
	 */
	public class ReceiverCommand {
		public String command = null;
		public String prefix = null;
		public ReceiverCommand(String command, String prefix) {
			this.command = command;
			this.prefix = prefix;
		}
	}

	public FHModemParameters getFHModemParameters(char modemName) {
		FHModemParameters modemParameters = new FHModemParameters();
		// modemName is placed as-is into the path, e.g. 'c' gives print,/par/modem/c/fh/link/zone.
		String prefix = "print,/par/modem/" + modemName + "/fh/";
		ArrayList<ReceiverCommand> receiverCommandsList = new ArrayList<ReceiverCommand>();
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/zone", "FH_ZONE"));
		// USA params
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/usa/pwr", "FH_USAPWR"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/usa/prot", "FH_USAPROT"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/usa/frule", "FH_USAFRULE"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/usa/protst/sim/mod", "FH_USASIMMOD"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/usa/protst/sim/scr", "FH_USASIMSCR"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/usa/protst/sim/fec", "FH_USASIMFEC"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/usa/chan/redund", "FH_REDUND"));
		// EU params
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/eu/pwr", "FH_EUPWR"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/eu/rfreq", "FH_EURFREQ"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/eu/tfreq", "FH_EUTFREQ"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/eu/prot", "FH_EUPROT"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/eu/protst/sim/mod", "FH_EUSIMMOD"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/eu/protst/sim/space", "FH_EUSIMSPACE"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/eu/protst/sim/scr", "FH_EUSIMSCR"));
		receiverCommandsList.add(new ReceiverCommand(prefix + "link/eu/protst/sim/fec", "FH_EUSIMFEC"));
		ReceiverCommand[] commandsArray = receiverCommandsList.toArray(new ReceiverCommand[0]);
		// Answers are matched by their tag rather than by position, so the order of the list above
		// does not matter. Unknown tags, failed commands and null answers leave the field as
		// constructed.
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commandsArray, "GETFHPARAMS");
		String answer;
		for (CommandAndAnswer caa: answers) {
			if (caa.isError)
				continue;
			answer = caa._answer;
			if (answer == null)
				continue;
			// Quotes and surrounding blanks are removed before any comparison, so a reply of
			// "\"cnv\" " still counts as cnv.
			answer = answer.replace("\"", "").trim();
			if (caa._prefix.equals("FH_ZONE"))
				modemParameters.zone = answer;
			else if (caa._prefix.equals("FH_USAPWR"))
				modemParameters.usa_parameters.power = string2int(answer);
			else if (caa._prefix.equals("FH_USAPROT"))
				modemParameters.usa_parameters.protocol = answer;
			else if (caa._prefix.equals("FH_USAFRULE"))
				modemParameters.usa_parameters.frule = string2int(answer);
			else if (caa._prefix.equals("FH_USASIMMOD"))
				modemParameters.usa_parameters.modulation = answer;
			else if (caa._prefix.equals("FH_USASIMSCR"))
				modemParameters.usa_parameters.scrambling = !answer.equals("0");
			else if (caa._prefix.equals("FH_USASIMFEC"))
				modemParameters.usa_parameters.fec = answer.equals("cnv");
			else if (caa._prefix.equals("FH_REDUND"))
				modemParameters.usa_parameters.redundance = answer;
			else if (caa._prefix.equals("FH_EUPWR"))
				modemParameters.eu_parameters.power = string2int(answer);
			else if (caa._prefix.equals("FH_EURFREQ"))
				modemParameters.eu_parameters.frequency_rx = string2int(answer);
			else if (caa._prefix.equals("FH_EUTFREQ"))
				modemParameters.eu_parameters.frequency_tx = string2int(answer);
			else if (caa._prefix.equals("FH_EUPROT"))
				modemParameters.eu_parameters.protocol = answer;
			else if (caa._prefix.equals("FH_EUSIMMOD"))
				modemParameters.eu_parameters.modulation = answer;
			else if (caa._prefix.equals("FH_EUSIMSPACE"))
				modemParameters.eu_parameters.channelSpacing = string2int(answer);
			else if (caa._prefix.equals("FH_EUSIMSCR"))
				modemParameters.eu_parameters.scrambling = answer.equals("1");
			else if (caa._prefix.equals("FH_EUSIMFEC"))
				modemParameters.eu_parameters.fec = answer.equals("cnv");
		}
		return modemParameters;
	}

	public ArrayList<ReceiverFileInfo> getFileListInfo(String[] filenames) {
		ArrayList<ReceiverFileInfo> returnArrayList = new ArrayList<ReceiverFileInfo>();
		ArrayList<ReceiverCommand> receiverCommandsList = new ArrayList<ReceiverCommand>();
		// names of the files actually requested, in the order of the commands
		ArrayList<String> requestedNames = new ArrayList<String>();
		for (String filename: filenames) {
			// Null or empty names are skipped and send no command.
			if (filename == null || filename.length() <= 0)
				continue;
			receiverCommandsList.add(new ReceiverCommand("print,/log/" + filename, "FILE_" + filename));
			requestedNames.add(filename);
		}
		// When nothing is left to ask, no request goes to the receiver and the result is an empty
		// list.
		if (receiverCommandsList.size() == 0)
			return returnArrayList;
		ReceiverCommand[] commandsArray = receiverCommandsList.toArray(new ReceiverCommand[0]);
		// Answers are taken to come back one per command and in command order, so i walks
		// requestedNames in step with them. An error answer still advances i, otherwise every
		// later file would be paired with the wrong name.
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commandsArray, "START", 180000);
		int i = 0;
		for (CommandAndAnswer caa: answers) {
			if (caa.isError) {
				i++;
				continue;
			}
			returnArrayList.add(parseFileInfo(caa._answer, requestedNames.get(i++)));
		}
		return returnArrayList;
	}

	public long getFreeMemory() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/free", "FREEMEMORY");
		long mem = 0;
		if (!answer.isError &&
				answer.answer != null &&
				answer.answer.length() != 0) {
			try {
				// A failed command, an empty reply or a non-numeric reply all return 0, the same
				// as a device reporting no free space.
				mem = Long.parseLong(answer.answer);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return mem;
	}

	public String getGGA() {
		// The field is read once into a local, so the null check and the call use the same object
		// even if the field is replaced in between.
		ReceiverWorkThread thread = _threadReceiverWork;
		if (thread == null)
			return null;
		return thread.getGGA();
	}

	public GPRSSettings getGPRSSettings() {
		GPRSSettings settings = new GPRSSettings();
		// The dial-up number is read only on models other than Triumph3 and Triumph1MPlus, so
		// settings.dialupNumber keeps its default there.
		if (!isTriumph3() && !isTriumph1MPlus()) {
			CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/net/ppp/gprs/dial", "GETGPRSDIAL");
			if (!answer.isError) {
				String sDialupNumber = answer.answer.replace("\"", "");
				settings.dialupNumber = sDialupNumber;
			}
		}
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/net/ppp/gprs/user", "GETGPRSUSER");
		if (!answer.isError) {
			String sUserName = answer.answer.replace("\"", "");
			settings.userName = sUserName;
		}
		answer = sendCommandAndReceiveAnswer("print,/par/net/ppp/gprs/passwd", "GETGPRSPASS");
		if (!answer.isError) {
			String sPassword = answer.answer.replace("\"", "");
			settings.password = sPassword;
		}
		answer = sendCommandAndReceiveAnswer("print,/par/net/ppp/gprs/pdp/apn", "GETGPRSAPN");
		if (!answer.isError) {
			String sAPN = answer.answer.replace("\"", "");
			settings.APN = sAPN;
		}
		// The SIM slot is not read on Triumph3. A non-numeric reply falls back to slot 1.
		if (!isTriumph3()) {
			answer = sendCommandAndReceiveAnswer("print,/par/modem/c/sim", "GETGPRSSIM");
			if (!answer.isError) {
				String sSim = answer.answer.replace("\"", "");
				try {
					settings.simCard = Integer.parseInt(sSim);
				}
				catch (NumberFormatException e) {
					settings.simCard = 1;
				}

			}
		}
		answer = sendCommandAndReceiveAnswer("print,/par/modem/c/hotstart", "GETHOTSTART");
		if (!answer.isError) {
			String sHotStart = answer.answer.replace("\"", "");
			// Only the exact text "on" turns hot start on.
			settings.isHotStart = sHotStart.equals("on");
		}
		answer = sendCommandAndReceiveAnswer("print,/par/modem/c/pin", "GETPIN");
		if (!answer.isError) {
			String sPin = answer.answer.replace("\"", "");
			settings.pinCode = sPin;
		}
		answer = sendCommandAndReceiveAnswer("print,/par/modem/c/rmode", "GETRMODE");
		if (!answer.isError) {
			String sRegistrationMode = answer.answer.replace("\"", "");
			settings.registrationMode = sRegistrationMode;
		}
		return settings;
	}

	public GenericRadioParameters getGenericModemParameters(String sMdmName) {
		GenericRadioParameters genericRadioParameters = new GenericRadioParameters();
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/" + sMdmName + "/rate", "GetBaudRate");
		if (!answer.isError) {
			try {
				genericRadioParameters.baudRate = Integer.parseInt(answer.answer.trim());
			}
			catch (Exception e) {
				// -1 marks an unparsable rate. On a failed command baudRate keeps its constructed
				// value.
				genericRadioParameters.baudRate = -1;
			}
		}
		return genericRadioParameters;
	}

	public String getGyroCalibration() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/goffs/data", "CALIB_Data");
		if (!answer.isError) {
			String sA = answer.answer.trim();
			return sA;
		}
		return "";
	}

	public double getGyroCalibrationProgress() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/imu/calib/progress", "CALIB_Prg");
		if (!answer.isError) {
			try {
				// Reply is "{max,spent}". For example {120,30} gives 30*100/120 = 25.0 percent. A
				// malformed reply gives 0 and a failed command gives -1.
				String sA = answer.answer.replace("{", "").replace("}", "").trim();
				String[] items = sA.split("\\,");
				if (items != null && items.length >= 2) {
					double iMaxTime = Double.parseDouble(items[0]);
					double iTimeSpent = Double.parseDouble(items[1]);
					double progress = iTimeSpent*100/iMaxTime;
					return progress;
				}
			}
			catch (NumberFormatException e) {
			}
			return 0;
		}
		return -1;
	}

	public int[] getIMUAcc() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/acc", "IMUACC");
		if (!answer.isError) {
			int index = answer.answer.indexOf(':');
			// index > 0 requires some text before the colon; a reply starting with ':' is
			// rejected.
			if (index > 0) {
				String s = answer.answer.substring(index+1);
				s = s.trim();
				// Splits on single spaces, so two spaces in a row add an empty token and the reply
				// is rejected by the count check. A reply like "acc: x=12 y=-3 z=1000" gives {12,
				// -3, 1000}.
				String[] items = s.split("\\ ");
				if (items.length == 3) {
					int[] acc = new int[3];
					for (int i = 0; i < 3; i++) {
						String[] vals = items[i].split("\\=");
						// A token without exactly one '=' or with a non-integer value leaves 0 in
						// its slot instead of failing the whole reply.
						if (vals != null && vals.length == 2) {
							try {
								int iVal = Integer.parseInt(vals[1].trim());
								acc[i] = iVal;
							}
							catch (NumberFormatException e) {
								acc[i] = 0;
							}
						}
					}
					return acc;
				}
			}
		}
		// null means a failed command or a reply not in the three-value form.
		return null;
	}
			
	public String getIMUCalibrationStatus() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/imu/calib/state", "IMU_State");
		if (!answer.isError) {
			String s = answer.answer;
			return s;
		}
		return "";
	}

	public ReceiverMessage_pE getIMUData() {
		// Same single read of the field as in getGGA; null when no work thread is set.
		ReceiverWorkThread thread = _threadReceiverWork;
		if (thread != null)
			return thread.getIMU();
		return null;
	}

	public ReceiverMessage_pe2 getIMUData2() {
		ReceiverWorkThread thread = _threadReceiverWork;
		if (thread != null)
			return thread.getIMU2();
		return null;
	}

	public String getIMUDataStatus() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/status", "IMUSTATUS");
		if (!answer.isError) {
			String s = answer.answer;
			return s;
		}
		return "";
	}

	public String getIMUError() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/error", "IMUERR");
		if (!answer.isError) {
			return answer.answer;
		}
		// Unlike the other IMU getters, a failed command yields "Error" rather than "".
		return "Error";
	}

	public String getIMUMode() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/mode", "IMUMODE");
		if (!answer.isError) {
			return answer.answer;
		}
		return "";
	}

	public double getIMUMotionInterval() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/motion_interval", "IMUMotionInterval");
		if (!answer.isError) {
			String stime = answer.answer.trim();
			double time = stringToDouble(stime);
			return time;
		}
		// -1 signals a failed command; a successful reply goes through stringToDouble.
		return -1;
	}

	public double[] getIMUOffsets() {
		double[] offsets = new double[]{Double.NaN, Double.NaN};
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/aoffs/data", "IMUOFFSET");
		if (!answer.isError) {
			try {
				String s = answer.answer.replace("{", "").replace("}","");
				String[] items = s.split("\\,");
				// Both values stay NaN unless there are exactly two comma-separated items. If the
				// first parses and the second does not, the first is kept and the second stays
				// NaN.
				if (items != null && items.length == 2) {
					offsets[0] = Double.parseDouble(items[0]);
					offsets[1] = Double.parseDouble(items[1]);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return offsets;
	}

	public GPSEpoch getIMUResultData() {
		GPSEpoch gpsEpoch = new GPSEpoch();
		sendCommandAndReceiveAnswer("print,imu/result", "IMURESULT");
		return gpsEpoch;
	}

	public String getIMUResultString() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/result", "IMURESULT");
		// "Com.Error" is returned in place of the result text when the command fails.
		String dateTime = "Com.Error";
		if (!answer.isError) {
			dateTime = answer.answer;
		}
		return dateTime;
	}

	public double getIMUStopInterval() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/stop_interval", "IMUStopInterval");
		if (!answer.isError) {
			String stime = answer.answer.trim();
			double time = stringToDouble(stime);
			return time;
		}
		// -1 signals a failed command, as in getIMUMotionInterval.
		return -1;
	}

	public String[] getInfo() {
		ArrayList<CommandAndAnswer> list;
		ReceiverCommand myCommands[] = new ReceiverCommand[23];
		// commands and commandPrefixes are parallel and must both hold exactly as many entries as
		// myCommands (23). A longer commands array throws in the loop below.
		String[] commands = new String[] {
				"print,/par/rcv/vendor",
				"print,/par/rcv/model",
				"print,/par/rcv/sn",
				"print,/par/rcv/id",
				"print,rcv/ver/board",
				"print,rcv/ver/hw",
				"print,/par/rcv/ver/main",
				"print,/par/rcv/ver/boot",
				"print,rcv/mem",
				"print,/par/dev/blk/a/size",
				"print,/par/dev/blk/a/free",
				"print,/par/cpu/frq",
				"print,/par/dev/thermo/out",
				"print,/par/rcv/uptime",
				"print,/par/pwr/board",
				"print,/par/pwr/ext",
				"print,/par/net/stat/if/eth0/addr",
				"print,/par/net/stat/if/wlan0/addr",
				"print,/par/net/stat/if/ppp0/addr",
				"print,/par/ant/curinp",
				"print,/par/ant/dc",
				"print,/cur/term",
				"print,load"
		};
		String[] commandPrefixes = new String[] {
				"ABOUT_VENDOR",
				"ABOUT_MODEL",
				"ABOUT_SN",
				"ABOUT_ID",
				"ABOUT_RV",
				"ABOUT_HW",
				"ABOUT_FW",
				"ABOUT_BL",
				"ABOUT_MEM",
				"ABOUT_MSIZE",
				"ABOUT_FREE",
				"ABOUT_FREQ",
				"ABOUT_TEMP",
				"ABOUT_RBOOT",
				"ABOUT_POWER",
				"ABOUT_POWER2",
				"IP_ETH0",
				"IP_WLAN0",
				"IP_PPP0",
				"CURINP",
				"EXTANT",
				"TERM",
				"LOAD"
		};
		for (int i = 0; i < commands.length; i++) {
			myCommands[i] = new ReceiverCommand(commands[i], commandPrefixes[i]);
		}
		list = sendCommandsAndReceiveAnswers(myCommands, "START");
		String[] res = new String[myCommands.length];
		// res is filled by position in the answer list, so answers must come in command order.
		// Slots past list.size() stay null, not "".
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isError)
				res[i] = "";
			else
				res[i] = list.get(i)._answer;
		}
		return res;
	}

	public int getInternalModelIdFromBluetoothName() {
		String name = getBluetoothName();
		if (name != null) {
			// Takes the text between the first '(' and the next ','. For example "Name(42,x)"
			// gives 42. A '(' at position 0, a missing comma or a non-number gives -1.
			int index = name.indexOf('(');
			if (index > 0) {
				int index2 = name.indexOf(',', index);
				if (index2 > index) {
					String sId = name.substring(index+1, index2);
					try {
						return Integer.parseInt(sId);
					}
					catch (NumberFormatException e) {
					}
				}
			}
		}
		return -1;
	}

	public String getInternalModemId() {
		// Omega, Triumph3 and Triumph1MPlus query modem 'a'; every other model queries 'c'.
		char modem_letter = 'c';
		if (isOmega())
			modem_letter = 'a';
		else if (isTriumph3())
			modem_letter = 'a';
		else if (isTriumph1MPlus())
			modem_letter = 'a';

		String sInternalModemIdPrefix = "print,/par/modem/" + modem_letter + "/auto/inf/id";
		CommandAnswer ma = sendCommandAndReceiveAnswer(sInternalModemIdPrefix, "MDMID");
		if (ma != null && !ma.isError)
			return ma.answer;
		return "";
	}

	public JPPPInfo getJPPPInfo() {
		JPPPInfo jpppi = new JPPPInfo();
		
		ArrayList<ReceiverCommand> receiverCommandsList = new ArrayList<ReceiverCommand>();
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/stream/cursrc", "JPPP_CURSRC"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/beam/cur/lock", "JPPP_LOCK"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/beam/cur/sync", "JPPP_SYNC"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/beam/cur/cfact", "JPPP_CFACT"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/beam/cur/sid", "JPPP_SID"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/beam/cur/ber", "JPPP_BER"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/beam/cur/snr", "JPPP_SNR"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/stat/sol", "JPPP_SOL"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/stat/pos", "JPPP_POS"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/stat/warn", "JPPP_WARN"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/stat/err", "JPPP_ERR"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/id", "JPPP_ID"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/ver", "JPPP_VER"));
		receiverCommandsList.add(new ReceiverCommand("print,/par/jppp/sub/exp", "JPPP_SUBEXP"));
		ReceiverCommand[] commandsArray = receiverCommandsList.toArray(new ReceiverCommand[0]);
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commandsArray, "JPPP");
		for (CommandAndAnswer caa: answers) {
			if (caa.isError)
				continue;
			// A null answer becomes "", so the braces stripping below never sees null.
			String answer = (caa._answer != null) ? caa._answer.replace("\"", "") : "";
			if (caa._prefix.equals("JPPP_ID"))
				jpppi.id = answer;
			else if (caa._prefix.equals("JPPP_VER"))
				jpppi.version = answer;
			else if (caa._prefix.equals("JPPP_SUBEXP"))
				jpppi.subscriptionExpiration = answer;
			else if (caa._prefix.equals("JPPP_CURSRC"))
				jpppi.cursrc = answer;
			else if (caa._prefix.equals("JPPP_LOCK"))
				jpppi.lock = answer;
			else if (caa._prefix.equals("JPPP_SYNC"))
				jpppi.sync = answer;
			else if (caa._prefix.equals("JPPP_CFACT"))
				jpppi.cfact = answer;
			else if (caa._prefix.equals("JPPP_SYNC"))
				jpppi.sync = answer;
			else if (caa._prefix.equals("JPPP_SID"))
				jpppi.sid = answer;
			else if (caa._prefix.equals("JPPP_BER"))
				jpppi.ber = answer;
			else if (caa._prefix.equals("JPPP_SNR"))
				jpppi.snr = answer;
			else if (caa._prefix.equals("JPPP_SOL"))
				jpppi.sol = answer;
			else if (caa._prefix.equals("JPPP_POS"))
				jpppi.pos = answer;
			else if (caa._prefix.equals("JPPP_WARN"))
				jpppi.warn = answer.replace("{", "").replace("}", "").trim();
			else if (caa._prefix.equals("JPPP_ERR"))
				jpppi.error = answer.replace("{", "").replace("}", "").trim();
		}
		return jpppi;
	}
}
