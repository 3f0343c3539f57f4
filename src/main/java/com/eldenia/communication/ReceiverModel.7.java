package com.eldenia.communication;
import android.location.LocationManager;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapCurrentPositionListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads receiver parameters through "print" commands. Each command carries a prefix that
 * identifies its answer. Live data comes from the work thread, and those getters return null when
 * no thread exists.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener,
		CommunicationInterface, MapCurrentPositionListener {

	protected String _roverMode;

	protected ReceiverWorkThread _threadReceiverWork;

	double _prevOrientation0[];

	private int _oafExperationDate;
	private int _oafExperationDays;

	private double poleHeight;


	/**
	 * Each parameter is queried on its own, so one failure does not stop the rest. Error, null or
	 * empty answers leave the JPPPParameters default for that field.
	 */
	public JPPPParameters getJPPPParameters() {
		JPPPParameters result = new JPPPParameters();
		CommandAnswer answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/jppp/stream/src", "JPPP_SRC");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.src = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/jppp/stream/cursrc", "JPPP_CURSRC");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.cursrc = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/jppp/stream/auto/prefer", "JPPP_PREFER");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.prefer = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/jppp/beam/chan", "JPPP_CHAN");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.chan = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/jppp/beam/cfnom", "JPPP_CFNOM");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.userCfnom = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/jppp/beam/drnom", "JPPP_DRNOM");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.userDrnom = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/jppp/beam/scrv", "JPPP_SCRV");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.userScrv = answer.answer;
		}
		return result;
	}

	/**
	 * Pairs a receiver command with the prefix it is tagged with; answers from a batch are matched
	 * back to their command by comparing this prefix.
	 */
	public class ReceiverCommand {
		public ReceiverCommand(String command, String prefix) {
			this.command = command;
			this.prefix = prefix;
		}

		public String command;
		public String prefix;
	}

	public JPPPStatistics getJPPPStatistics() {
		JPPPStatistics result = new JPPPStatistics();

		ArrayList<ReceiverCommand> clist = new ArrayList<ReceiverCommand>();
		clist.add(new ReceiverCommand(
				"print,/par/jppp/stream/msg/beam/good", "BEAM_GOOD"));
		clist.add(new ReceiverCommand(
				"print,/par/jppp/stream/msg/beam/bad", "BEAM_BAD"));
		clist.add(new ReceiverCommand(
				"print,/par/jppp/stream/msg/ntrip/good", "NTRIP_GOOD"));
		clist.add(new ReceiverCommand(
				"print,/par/jppp/stream/msg/ntrip/bad", "NTRIP_BAD"));

		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(
				clist.toArray(new ReceiverCommand[0]), "JPPP");

		for (CommandAndAnswer answer : answers) {
			if (!answer.isError) {
				if (answer._prefix.equals("BEAM_GOOD")) {
					try {
						JPPPStatistics.beam_good = Integer
								.parseInt(answer._answer);

					} catch (NumberFormatException e) {
					}

				} else if (answer._prefix.equals("BEAM_BAD")) {
					try {
						JPPPStatistics.beam_bad = Integer
								.parseInt(answer._answer);
					} catch (NumberFormatException e) {
					}
				} else if (answer._prefix.equals("NTRIP_GOOD")) {
					try {
						JPPPStatistics.ntrip_good = Integer
								.parseInt(answer._answer);
					} catch (NumberFormatException e) {
					}
				} else if (answer._prefix.equals("NTRIP_BAD")) {
					try {
						JPPPStatistics.ntrip_bad = Integer
								.parseInt(answer._answer);
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		return result;
	}

	public int getL1Center() {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/l1center/frq", "L1CENTER");
		// 0 serves as the result for both an error and an unparsable answer.
		if (answer.isError)
			return 0;
		try {
			return Integer.parseInt(answer.answer);
		} catch (NumberFormatException e) {
		}

		return 0;
	}

	public LANSettings getLANSettings() {
		LANSettings result = new LANSettings();
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/net/ip/addr", "GETLANIP");
		if (!answer.isError) {
			// Quotes are removed so a quoted answer like "\"x\"" becomes x.
			result.IP = answer.answer.replace("\"", "");
		}
		answer = sendCommandAndReceiveAnswer(
				"print,/par/net/ip/mask", "GETLANMASK");
		if (!answer.isError) {
			result.Mask = answer.answer.replace("\"", "");
		}
		answer = sendCommandAndReceiveAnswer(
				"print,/par/net/ip/gw", "GETLANGATEWAY");
		if (!answer.isError) {
			result.Gateway = answer.answer.replace("\"", "");
		}

		CommandAnswer answer1 = sendCommandAndReceiveAnswer(
				"print,/par/net/dhcp/client/mode", "GETDHCPCLIENT");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer(
				"print,/par/net/dhcp/server/mode", "GETDHCPSERVER");
		// DHCP mode is set only when both queries succeed; otherwise the default in LANSettings
		// stays. Server is checked after client, so server wins when both report "on".
		if (!answer1.isError && !answer2.isError) {
			result.dhcp = LANSettings.DHCP.OFF;
			if (answer1.answer.replace("\"", "").equals("on")) {
				result.dhcp = LANSettings.DHCP.CLIENT;
			}
			if (answer2.answer.replace("\"", "").equals("on")) {
				result.dhcp = LANSettings.DHCP.SERVER;
			}
		}
		return result;
	}

	public SimpleDateFormat getLastClearNVRAMDateFormat() {
		// A new instance is returned each call because SimpleDateFormat keeps parsing state and
		// must not be shared between threads. Reading and writing the file must use this same
		// dot-separated, year-first pattern.
		return new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
	}

	public File getLastClearNVRAMFile() {
		File folders = FileFunctions.getSettingsFolder();
		// Null when no settings folder is available; callers such as getLastClearNVRAMTime treat
		// that as "no record".
		if (folders == null)
			return null;
		return new File(folders, "LastCleanNVRAM.ini");
	}

	public Date getLastClearNVRAMTime(String id) {
		File ini = getLastClearNVRAMFile();
		if (ini == null || !ini.exists())
			return null;
		IniFile ini_file = new IniFile();
		ini_file.readIniFile(ini);
		String str = ini_file.extractIniValue("ClearNVRAMTimes", id, "");

		// A missing id, an unparsable value and a missing file all end in null. A parse failure
		// also prints a stack trace.
		try {
			return getLastClearNVRAMDateFormat().parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ReceiverMessage_LH getLastLogHistory() {
		if (_threadReceiverWork == null)
			return null;

		return _threadReceiverWork.getLastLogHistory();
	}

	public String getLastRoverMode() {
		return _roverMode;
	}

	public LevelQ getLevelQ() {
		if (_threadReceiverWork == null)
			return null;

		return _threadReceiverWork.getLevelQ();
	}

	public LevelQ getLevelQController() {
		if (_threadReceiverWork == null)
			return null;

		return _threadReceiverWork.getLevelQController();
	}

	public LevelQ getLevelQReceiver() {
		if (_threadReceiverWork == null)
			return null;

		return _threadReceiverWork.getLevelQReceiver();
	}

	/**
	 * Valid levels are 1 to 6; the receiver path is zero-based, so level 3 queries
	 * ".../calibr/progr/2" under the prefix CALIB_LEVELS3. Out-of-range input, errors and
	 * unparsable answers all return -1.
	 */
	public int getLevelsCalibrationProgress(int levelIndex) {
		if (levelIndex < 1 || levelIndex > 6)
			return -1;
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/dev/accel/calibr/progr/" + (levelIndex - 1),
				"CALIB_LEVELS" + levelIndex);
		if (answer.isError)
			return -1;

		try {
			return Integer.parseInt(answer.answer);
		} catch (NumberFormatException e) {
		}
		return -1;

	}

	// receiver reports a zero-based edge; returned one-based
	public int getLevelsOrientationEdge() {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/dev/accel/calibr/orient", "CALIB_LEVELS_EDGE");
		if (answer.isError)
			return -1;

		try {
			int val = Integer.parseInt(answer.answer);
			// Only non-negative edges are shifted: 0 becomes 1 and 5 becomes 6. Negative values
			// pass through unchanged, so a reported -1 can't be told apart from the error result.
			if (val >= 0)
				return val + 1;
			return val;
		} catch (NumberFormatException e) {
		}
		return -1;
	}

	public ReceiverMessage_DL.DataLink[] getLinkQuality() {
		if (_threadReceiverWork == null)
			return null;

		return _threadReceiverWork.getLinkQuality();
	}

	public String[] getListOfFiles() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("list", "L", 6000);
		String list = "";
		if (answer != null && !answer.isError)
			list = answer.answer.replace("{", "").replace("}", "");

		return list.split("\\,");
	}

	public LocationManager getLocationManager() {
		if (_threadReceiverWork != null)
			return _threadReceiverWork.getLocationManager();
		return null;
	}

	/**
	 * -1 marks an error or an unparsable answer. The answer is trimmed first because
	 * Integer.parseInt rejects surrounding whitespace.
	 */
	public int getMaximumLogFileRate() {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/opts/_RAW/cur", "MAXLOGRATE");
		if (answer.isError)
			return -1;

		try {
			return Integer.parseInt(answer.answer.trim());
		} catch (NumberFormatException e) {
		}

		return -1;
	}

	/**
	 * The single modem character becomes one path segment, e.g. 'a' queries
	 * "print,/par/modem/a/curmode". An empty string is returned on error, the same as an empty
	 * answer.
	 */
	public String getModemCurMode(char modem) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/modem/" + modem + "/curmode", "MODEMCURMODE");
		if (answer.isError)
			return "";

		return answer.answer;
	}

	public String getModemError(char modem) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/modem/" + modem + "/err", "MODEMERROR");
		if (answer.isError)
			return "";

		return answer.answer;
	}

	public String getModemHotstart(char modem) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/modem/" + modem + "/hotstart", "MODEMHOTSTART");
		if (answer.isError)
			return "";

		return answer.answer;
	}

	public String getModemMode(char modem) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/modem/" + modem + "/mode", "MODEMMODE");
		if (answer.isError)
			return "";

		return answer.answer;
	}

	public String getModemState(char modem) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/modem/" + modem + "/state", "MODEMSTATE");
		if (answer.isError)
			return "";

		return answer.answer;
	}

	public int[] getMsints() {
		ArrayList<ReceiverCommand> clist = new ArrayList<ReceiverCommand>();
		clist.add(new ReceiverCommand(
				"print,pos/msint", "POSMSINT"));
		clist.add(new ReceiverCommand(
				"print,raw/msint", "RAWMSINT"));

		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(
				clist.toArray(new ReceiverCommand[0]), "MSINT");
		// Result order is fixed as {pos, raw}. Either slot stays 0 when its answer fails or
		// doesn't parse.
		int posMsint = 0;
		int rwaMsint = 0;

		for (CommandAndAnswer answer : answers) {
			if (!answer.isError
					&& answer._prefix.equals("POSMSINT")){
				try {
					posMsint = Integer.parseInt(answer._answer.trim());
				}
				catch(Exception e){}
			}
			if (!answer.isError
					&& answer._prefix.equals("RAWMSINT")){
				try {
					rwaMsint = Integer.parseInt(answer._answer.trim());
				}
				catch(Exception e){}
			}
		}

		return new int[] { posMsint, rwaMsint };
	}

	public int getMultiRTKNumberOfEngines(boolean checkPDOFF) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/pos/pd/multirtk", "MURTK");
		if (answer.isError)
			return 1;
		if (!answer.answer.trim().equals("on"))
			return 1;

		answer = sendCommandAndReceiveAnswer("print,/par/pos/pd/mrtk",
				"MRTK");
		if (answer.isError)
			return 1;

		// Each comma-separated entry counts as one engine, so three entries give 3. Multi-RTK off,
		// any answer other than "on", or any error gives 1.
		return answer.answer.split("\\,").length;
	}

	/**
	 * Fields keep the NtripParameters defaults when a query fails or returns nothing. vrs is true
	 * only for the exact answer "on".
	 */
	public NtripParameters getNtripParameters() {
		NtripParameters result = new NtripParameters();
		CommandAnswer answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrip/addr", "NTRIPADDR");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.ipAddress = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrip/name", "NTRIPNAME");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.ipAddress = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrip/port", "NTRIPPORT");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.networkPort = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrip/mountpt", "NTRIPMOUNTPT");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.mountPoint = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrip/user", "NTRIPUSER");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.login = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrip/passwd", "NTRIPPASSWD");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.password = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrip/nmea", "NTRIPNMEA");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.gga = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/pos/pd/vrs", "NTRIPVRS");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result.vrs = answer.answer.equals("on");
		}
		return result;
	}

	/**
	 * Fields keep the NtripServerParameters defaults when a query fails or returns nothing.
	 */
	public NtripServerParameters getNtripServerParameters() {
		NtripServerParameters result = new NtripServerParameters();
		CommandAnswer answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/addr", "NTSADDR");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._name = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/name", "NTSNAME");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._address = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/port", "NTSPORT");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._port = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/user", "NTSLOGIN");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._user = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/passwd", "NTSPASSWD");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._password = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/mountpt", "NTSMOUNTPT");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._mount_point = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/host", "NTSHOST");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._host = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/ver", "NTSVER");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._protocol_version = answer.answer;
		}
		return result;
	}

	public ArrayList<OAFItem> getOAFForOptions(String oafs[]) {
		ArrayList<ReceiverCommand> clist = new ArrayList<ReceiverCommand>();

		for(String oaf : oafs)
			clist.add(new ReceiverCommand(
					"print,/par/opts/" + oaf + ":on", oaf));

		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(
				clist.toArray(new ReceiverCommand[0]), "OAFs");
		ArrayList<OAFItem> result = new ArrayList<OAFItem>();

		// Failed answers are dropped, so the result can be shorter than oafs and its positions
		// need not match the input order.
		for (CommandAndAnswer answer : answers) {
			if (!answer.isError)
				result.add(new OAFItem(answer._answer));
		}
		return result;
	}

	/**
	 * An error gives an empty list rather than null, so callers can iterate without a check.
	 */
	public ArrayList<OAFItem> getOAFs(){
		CommandAnswer ans = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/opts:on", "OPTIONS");
		if(ans.isError)
			return new ArrayList<OAFItem>();

		ArrayList<OAFItem> res = new ArrayList<OAFItem>();
		for(String oaf : ReceiverMessage.splitAnswer1Levels(ans.answer)){
			res.add(new OAFItem(oaf));
		}
		return res;
	}

	public int getOafExperationDate() {
		return _oafExperationDate;
	}

	public int getOafExperationDays() {
		return _oafExperationDays;
	}


	public double[] getOrientation0() {
		// The cached copy is replaced on every call while the work thread exists, even by whatever
		// it returns. It is null until a thread has been present at least once.
		if (_threadReceiverWork != null)// last orientation is kept after
										// receiver disconnecting
			_prevOrientation0 = _threadReceiverWork.getOrientation0();
		return _prevOrientation0;
	}

	public String getPairedModemBluetoothAddress() {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/dev/blt/b/chan/addr", "PAIREDHPT");
		if (answer.isError)
			return "";
		return answer.answer;
	}

	public Double getPoleHeight() {
		return poleHeight;
	}

	/**
	 * The port name is inserted into the parameter path as given. An empty string means an error.
	 */
	public String getPortInputMode(String port) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/" + port + "/imode", "PORTIMODE");
		if (answer.isError)
			return "";

		return answer.answer;
	}

	public String getPortMode(String port) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/" + port + "/mode", "PORTMODE");
		if (answer.isError)
			return "";

		return answer.answer;
	}

	public String getPortOutput(String port) {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/out/" + port + ":on", "PORTOUT");
		if (answer.isError)
			return "";

		return answer.answer;
	}

	public String getPPPState() {
		CommandAnswer answer = sendCommandAndReceiveAnswer(
				"print,/par/net/ppp/state", "PPPSTATE");
		if (answer.isError)
			return "";

		return answer.answer;
	}

}
