package com.eldenia.communication;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

/**
 * Receiver model that reads receiver settings and status by sending "print," queries and returning
 * the answers as strings, numbers or parameter objects.
 */
public class ReceiverModel
    extends EthernetOrBluetoothConnectedDevice
    implements ReadCoordinateSystemInfoListener,
		CommunicationInterface,
		MapCurrentPositionListener
{
	protected ReceiverWorkThread		_threadReceiverWork;
	protected String					_roverMode;

	/**
	 * These string getters return "" when the command reports an error.
	 */
	public String getPosChangeMode()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,debug/poschange/mode", "POSCHANGEMODE");
		if(command.isError == false)
			return command.answer;
		return "";
	}

	public String getPosChangePos()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,debug/poschange/new/pos/geo", "POSCHANGEPOS");
		if(command.isError == false)
			return command.answer;
		return "";
	}

	public String getPowerInfo()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/pwr:on", "POWER");
		if(command.isError)
			return "";
		return command.answer;
	}

	/**
	 * Returns "" for null input and "0" when the LOAD field or its closing comma is missing. The 5
	 * skipped is the length of "LOAD,", so "LOAD,37,x" gives "37".
	 */
	public String getProcessorLoadFromString(String str)
	{
		if(str == null)
			return "";
		int		iPos = str.indexOf("LOAD,");
		if(iPos == -1)
			return "0";
		iPos += 5;
		int		iPos2 = str.indexOf(',', iPos);
		if(iPos2 == -1)
			return "0";
		return str.substring(iPos, iPos2);
	}

	public String[] getProcessorLoadFull()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,load", "LOAD");
		if(command.isError)
			return null;
		// Splits "{a,1},{b,2}" into "{a,1" and "{b,2}", then strips all braces to leave "a,1" and
		// "b,2".
		String[]	values = command.answer.split("\\},");
		for(int i = 0; i < values.length; i++)
			values[i] = values[i].replace("{", "").replace("}", "");
		return values;
	}

	/**
	 * Returns 0 on a command error, a missing field or a non-numeric value, so 0 cannot be told
	 * apart from a real zero load.
	 */
	public int getProcessorLoadShort()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,load", "LOAD");
		if(command.isError)
			return 0;
		int		iPos = command.answer.indexOf("LOAD,");
		if(iPos == -1)
			return 0;
		iPos += 5;
		int		iPos2 = command.answer.indexOf(',', iPos);
		if(iPos2 == -1)
			return 0;
		String	str = command.answer.substring(iPos, iPos2);
		int		load = 0;
		try
		{
			load = Integer.parseInt(str);
		}
		catch(NumberFormatException e)
		{
		}
		return load;
	}

	public QuattroData getQuadroData()
	{
		// The field is read once into a local so a concurrent reset to null cannot happen between
		// the check and the call.
		ReceiverWorkThread	thread = _threadReceiverWork;
		if(thread == null)
			return null;
		return thread.getQuadroData();
	}

	public RCVBaseParameters getRCVBaseParameters()
	{
		RCVBaseParameters	parameters = new RCVBaseParameters();
		// read
		CommandAnswer		answer;
		// tcp
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcp/port", "RCVBPORT")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.tcp_networkPort = answer.answer;
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/passwd", "RCVBPASS")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.tcp_password = answer.answer;

		parameters.tcp_corrections[0] = getPortOutput("dev/tcp/a");
		parameters.tcp_corrections[1] = getPortOutput("dev/tcp/b");
		parameters.tcp_corrections[2] = getPortOutput("dev/tcp/c");
		parameters.tcp_corrections[3] = getPortOutput("dev/tcp/d");
		parameters.tcp_corrections[4] = getPortOutput("dev/tcp/e");

		// tcpo
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpo/port", "RCVBPORTO")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.tcpo_networkPort = answer.answer;
		parameters.tcpo_corrections[0] = getPortOutput("dev/tcpo/a");
		parameters.tcpo_corrections[1] = getPortOutput("dev/tcpo/b");
		parameters.tcpo_corrections[2] = getPortOutput("dev/tcpo/c");
		parameters.tcpo_corrections[3] = getPortOutput("dev/tcpo/d");
		parameters.tcpo_corrections[4] = getPortOutput("dev/tcpo/e");

		// nethub
		parameters._nethub = getRCVParameters();
		parameters._nethub_on = false;
		// nethub counts as on only with a non-empty password and a login of at least two
		// characters.
		if(parameters._nethub.password != null && parameters._nethub.password.length() > 0 && 
				parameters._nethub.login != null && parameters._nethub.login.length() > 1)			
			parameters._nethub_on = true;

		// ntripserver
		parameters._ntripserver = getNtripServerParameters();
		parameters._ntripserver_on = false;
		// The NTRIP server counts as on only with a non-empty password and a user and mount point
		// of at least two characters each.
		if(parameters._ntripserver._password != null && parameters._ntripserver._password.length() > 0 &&
				parameters._ntripserver._user != null && parameters._ntripserver._user.length() > 1 &&
					parameters._ntripserver._mount_point != null && parameters._ntripserver._mount_point.length() > 1)
			parameters._ntripserver_on = true;

		return parameters;
	}

	/**
	 * Each field is set only from a non-error, non-empty answer. Otherwise the default from
	 * RCVParameters is kept.
	 */
	public RCVParameters getRCVParameters()
	{
		RCVParameters	parameters = new RCVParameters();
		// read
		CommandAnswer	answer;
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/addr", "RCVADDR")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.ipAddress = answer.answer;
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/name", "RCVNAME")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.ipAddress = answer.answer;
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/port", "RCVPORT")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.networkPort = answer.answer;
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/login", "RCVLOGIN")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.login = answer.answer;
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/passwd", "RCVPASSWD")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.password = answer.answer;
		if((answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/raw", "RCVRAW")).isError == false)
			if(answer.answer != null &&
					answer.answer.length() > 0)
				parameters.raw = answer.answer;

		return parameters;
	}

	public CSGUID getRTCM3CSID()
	{
		// Without a work thread this falls back to the WGS84 frame.
		ReceiverWorkThread	thread = _threadReceiverWork;
		if(thread != null)
			return new CSGUID(thread.getReferenceFrame());
		return new CSGUID(CSGUID.WGS84GUID());
	}

	/**
	 * -1 means there is no work thread.
	 */
	public int getRTCM3ResetCount()
	{
		ReceiverWorkThread	thread = _threadReceiverWork;
		if(thread != null)
			return thread.getRTCM3ResetCount();
		return -1;
	}

	public RTKBaseParameters getRTKBaseParameters()
	{
		RTKBaseParameters	parameters = new RTKBaseParameters();
		// read
		CommandAndAnswer	answerBase;
		// The answers are read back by position, so the order of this array is fixed. Indices 9-11
		// are ports b/c/d, 12-14 are the ser/b, blt/b and ser/c outputs, 15-17 are the
		// rtcm3/cmr/rtcm station IDs and 18 is the WLAN mode. Inserting or reordering a command
		// shifts every later index.
		ArrayList<CommandAndAnswer>
		answers = sendCommandsAndReceiveAnswers(
				new ReceiverCommand[]{
						new ReceiverCommand("print,/par/ref/pos/gps/geo", "BASE_POSAPC"),
						new ReceiverCommand("print,/par/ref/arp/gps/geo", "BASE_POSARP"),
						new ReceiverCommand("print,/par/ref/ant/id", "BASE_ANTID"),
						new ReceiverCommand("print,/par/ref/ant/arpoffs/height", "BASE_ANTHGT1"),
						new ReceiverCommand("print,/par/ref/ant/offs/height", "BASE_ANTHGT2"),
						new ReceiverCommand("print,/par/ref/ant/setup", "BASE_ANTSETUP"),
						new ReceiverCommand("print,/par/modem/b/mode", "BASE_SOURCE_B"),
						new ReceiverCommand("print,/par/modem/c/mode", "BASE_SOURCE_C"),
						new ReceiverCommand("print,/par/modem/d/mode", "BASE_SOURCE_D"),
						new ReceiverCommand("print,/par/modem/b/port", "BASE_PORT_B"),
						new ReceiverCommand("print,/par/modem/c/port", "BASE_PORT_C"),
						new ReceiverCommand("print,/par/modem/d/port", "BASE_PORT_D"),
						new ReceiverCommand("print,/par/out/dev/ser/b:on", "BASE_COR_SERB"),
						new ReceiverCommand("print,/par/out/dev/blt/b:on", "BASE_COR_BLTB"),
						new ReceiverCommand("print,/par/out/dev/ser/c:on", "BASE_COR_SERC"),
						new ReceiverCommand("print,/par/rtcm3/base/stid", "BASE_RTCM3ID"),
						new ReceiverCommand("print,/par/cmr/base/stid", "BASE_CMRID"),
						new ReceiverCommand("print,/par/rtcm/base/stid", "BASE_RTCM2ID"),
						new ReceiverCommand("print,/par/net/wlan/mode", "BASE_WLANMODE")
				}, "START", 60000);
		// With no answers at all, the caller gets a default parameter object and nothing else is
		// read.
		if(answers == null || answers.size() == 0)
			return parameters;
		int index = 0;
		// base_posapc
		if((answerBase = answers.get(index++)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
			{
				parameters.apc = answerBase._answer;
				// Only a four-field answer is parsed. The first field is ignored and the last has
				// its closing brace stripped before parsing, so a malformed altitude leaves
				// altitude_apc unchanged.
				String[] splitted = answerBase._answer.split("\\,");
				if(splitted.length == 4)
				{
					String latitude = splitted[1];
					String longitude = splitted[2];
					String altitude = splitted[3];
					// Latitude is parsed with 'S' and longitude with 'W' as their hemisphere
					// letters.
					parameters.latitude_apc = parseBaseCoordinate(latitude, 'S');
					parameters.longitude_apc = parseBaseCoordinate(longitude, 'W');
					try
					{
						parameters.altitude_apc = Double.parseDouble(altitude.replace("}", ""));
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		// base_posarp
		if((answerBase = answers.get(index++)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
			{
				parameters.arp = answerBase._answer;
				String[] splitted = answerBase._answer.split("\\,");
				if(splitted.length == 4)
				{
					String latitude = splitted[1];
					String longitude = splitted[2];
					String altitude = splitted[3];
					parameters.latitude_arp = parseBaseCoordinate(latitude, 'S');
					parameters.longitude_arp = parseBaseCoordinate(longitude, 'W');
					try
					{
						parameters.altitude_arp = Double.parseDouble(altitude.replace("}", ""));
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		// base_antid
		if((answerBase = answers.get(index++)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
				parameters.antennaID = answerBase._answer;
		// base_anthgt1
		if((answerBase = answers.get(index++)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
				try
				{
					parameters.antennaHeightARP = Double.parseDouble(answerBase._answer);
				}
				catch(NumberFormatException e)
				{
					e.printStackTrace();
					parameters.antennaHeightARP = 0.0;
				}
		// base_anthgt2
		if((answerBase = answers.get(index++)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
				try
				{
					parameters.antennaHeightAPC = Double.parseDouble(answerBase._answer);
				}
				catch(NumberFormatException e)
				{
					e.printStackTrace();
					parameters.antennaHeightAPC = 0.0;
				}
		// base_antsetup
		if((answerBase = answers.get(index++)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
				try
				{
					parameters.antennaSetup = Integer.parseInt(answerBase._answer);
					// A negative value is taken as a signed byte and mapped to 0..255, e.g. -1
					// becomes 255 and -128 becomes 128.
					if(parameters.antennaSetup < 0)
						parameters.antennaSetup += 256;
				}
				catch(NumberFormatException e)
				{
					e.printStackTrace();
					parameters.antennaSetup = 0;
				}
		//		base_source_b
		if((answerBase = answers.get(index++)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
				parameters.correctionSource = answerBase._answer;
		// base_source_c/d
		int			index2 = 98;
		// Modems c and d are checked only when modem b reports "off" and the receiver is one of
		// these models. If both are on, d is checked last and wins. index2 stays 98 when modem b
		// is the source.
		if(parameters.correctionSource.equals("off") && 
				(isTriumph1() || isTriumph3() || isTriumph1MPlus()))
		{
			// 			base_source_c
			if((answerBase = answers.get(index++)).isError == false)
				if(answerBase._answer != null &&
						answerBase._answer.length() > 0 &&
						answerBase._answer.equals("off") == false)
				{
					parameters.correctionSource = answerBase._answer;
					index2 = 99;
				}
			//		base_source_d
			if((answerBase = answers.get(index++)).isError == false)
				if(answerBase._answer != null &&
						answerBase._answer.length() > 0 &&
						answerBase._answer.equals("off") == false)
				{
					parameters.correctionSource = answerBase._answer;
					index2 = 100;
				}
		}

		// base_port_b/c/d, chosen by the modem that supplies the corrections
		index = 9;
		// Absolute positions from here on, so the index++ above does not matter. 98 -> port b (9),
		// 99 -> port c (10), 100 -> port d (11).
		if(index2 == 99)
			index = 10;
		if(index2 == 100)
			index = 11;
		if((answerBase = answers.get(index)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
			{
				String port = answerBase._answer;
				// The leading slash is dropped so the port matches the "dev/..." names compared
				// below and stored in correctionPort.
				if(port != null &&
						port.length() > 0 &&
						port.charAt(0) == '/')
					port = port.substring(1);
				parameters.correctionPort = port;
				answerBase = null;
				// base_cor_serb / base_cor_bltb / base_cor_serc
				if(port.equals("dev/ser/b"))
					answerBase = answers.get(12);
				else if(port.equals("dev/blt/b"))
					answerBase = answers.get(13);
				else if(port.equals("dev/ser/c"))
					answerBase = answers.get(14);
				if(answerBase != null)
					if(answerBase.isError == false)
						if(answerBase._answer != null &&
								answerBase._answer.length() > 0)
							parameters.correctionMessages = answerBase._answer;
			}

		// base_rtcm3id
		parameters.baseID = "0";
		// "rtcm3" must be tested before "rtcm", because "rtcm" also matches inside "rtcm3".
		if(parameters.correctionMessages.indexOf("rtcm3") >= 0)
		{
			if((answerBase = answers.get(15)).isError == false)
				if(answerBase._answer != null &&
						answerBase._answer.length() > 0)
					parameters.baseID = answerBase._answer;
		}
		else
		{
			// base_cmrid
			if(parameters.correctionMessages.indexOf("cmr") >= 0)
			{
				if((answerBase = answers.get(16)).isError == false)
					if(answerBase._answer != null &&
							answerBase._answer.length() > 0)
						parameters.baseID = answerBase._answer;
			}
			else
			{
				// base_rtcm2id
				if(parameters.correctionMessages.indexOf("rtcm") >= 0)
				{
					if((answerBase = answers.get(17)).isError == false)
						if(answerBase._answer != null &&
								answerBase._answer.length() > 0)
							parameters.baseID = answerBase._answer;
				}
				else
				{
					// When no known message type is named, the RTCM3 station ID is used. baseID
					// stays "0" if that answer is empty or an error.
					if((answerBase = answers.get(15)).isError == false)
						if(answerBase._answer != null &&
								answerBase._answer.length() > 0)
							parameters.baseID = answerBase._answer;
				}
			}
		}
		// base_wlanmode
		if((answerBase = answers.get(18)).isError == false)
			if(answerBase._answer != null &&
					answerBase._answer.length() > 0)
				parameters.wlanMode = answerBase._answer;
			else
				parameters.wlanMode = "";
		else
			parameters.wlanMode = "";
		return parameters;
	}

	public String getRTKComputationMode()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/pos/pd/mode", "RTKMODE");
		if(command.isError)
			return "";
		return command.answer;
	}

	/**
	 * Returns 0.0 on a command error or a non-numeric answer.
	 */
	public double getRTKExtrapTime()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/pos/pd/textr", "TEXTR");
		if(command.isError == false)
		{
			try
			{
				return Double.parseDouble(command.answer);
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return (double)0.0;
	}

	public double getRTKRate()
	{
		// The "pp" rover mode reads the pp period; any other mode, or no mode, reads pd. Returns
		// 0.0 on error or unparsable text.
		String	str = "pd";
		if(_roverMode != null)
			if(_roverMode.equals("pp"))
				str = "pp";
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/pos/" + str + "/period", "GETRTKRATE");
		double	rate = 0.0;
		if(command.isError == false)
			try
		{
				rate = Double.parseDouble(command.answer);
		}
		catch(NumberFormatException e)
		{
		}
		return rate;
	}

	/**
	 * -1 covers a null answer, an error, or a non-numeric count.
	 */
	public int getRTPKEpochCount()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/out/epochs/cur/file/b", "EPOCHCOUNT");
		if((command == null) || command.isError)
			return -1;
		String	str = command.answer.trim();
		try
		{
			return Integer.parseInt(str);
		}
		catch(NumberFormatException e)
		{
		}
		return -1;
	}

	/**
	 * -1 covers both a command error and a non-numeric answer.
	 */
	public int getRTPKError()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/rtpk/last/error", "RTPKERROR");
		if(command.isError == false)
			try
			{
				return Integer.parseInt(command.answer);
			}
			catch(NumberFormatException e)
			{
			}
		return -1;
	}

	/**
	 * Failures return -2 here, not -1 as in the other RTPK getters.
	 */
	public int getRTPKJobNumber()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/rtpk/job", "RTPKJOB");
		if((command == null) || command.isError)
			return -2;
		String	str = command.answer.trim();
		try
		{
			return Integer.parseInt(str);
		}
		catch(NumberFormatException e)
		{
		}
		return -2;
	}

	public String getRTPKState()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/rtpk/state", "RTPKSTATE");
		if(command.isError)
			return "";
		return command.answer;
	}

	public String getReceiverBoard()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/rcv/ver/board", "RCVBOARD");
		if((command == null) || command.isError)
			return "";
		return command.answer;
	}

	public String getReceiverId()
	{
		CommandAnswer	command = sendCommandAndReceiveAnswer("print,/par/rcv/id", "RCVID");
		if((command == null) || command.isError)
			return "";
		return command.answer;
	}

	/**
	 * Answers are matched by prefix, not position, so the order of the commands does not matter.
	 * Errored answers leave the corresponding ReceiverInfo field at its default.
	 */
	public ReceiverInfo getReceiverInfo()
	{
		ReceiverInfo			info = new ReceiverInfo();
		ArrayList<ReceiverCommand>
		commandsToSend = new ArrayList<ReceiverCommand>();
		commandsToSend.add(new ReceiverCommand("print,/par/rcv/model", "RCVMODEL"));
		commandsToSend.add(new ReceiverCommand("print,/par/rcv/ver/board", "RCVBOARD"));
		commandsToSend.add(new ReceiverCommand("print,/par/rcv/id", "RCVID"));
		commandsToSend.add(new ReceiverCommand("print,/par/rcv/sn", "RCVSN"));
		commandsToSend.add(new ReceiverCommand("print,/par/rcv/ver/main", "FWVER"));
		commandsToSend.add(new ReceiverCommand("print,blt/addr", "BLTADDR"));
		ArrayList<CommandAndAnswer>
		commands = sendCommandsAndReceiveAnswers(commandsToSend.toArray(new ReceiverCommand[0]), "INFO");
		for(CommandAndAnswer command : commands)
		{
			if(command.isError)
				continue;
			// antennaId is set only from the model answer. Any model not listed gets "UNKNOWN".
			if(command._prefix.equals("RCVMODEL"))
			{
				info.Model = command._answer;
				if(info.Model.equals("TRIUMPH1"))
					info.antennaId = "JAV_TRIUMPH-1   NONE";
				else if(info.Model.equals("TRIUMPH1M"))
					info.antennaId = "JAVTRIUMPH_1M   NONE";
				else if(info.Model.equals("TRIUMPH2"))
					info.antennaId = "JAVTRIUMPH_2A   NONE";
				else if(info.Model.equals("TRIUMPH3"))
					info.antennaId = "JAVTRIUMPH_3A   NONE";
				else if(info.Model.equals("GISMORE"))
					info.antennaId = "JAVGISMORE      NONE";
				else if(info.Model.equals("MAXOR"))
					info.antennaId = "TPSHIPER_GGD    NONE";
				else
					info.antennaId = "UNKNOWN";
			}
			else if(command._prefix.equals("RCVBOARD"))
				info.Board = command._answer;
			else if(command._prefix.equals("RCVID"))
				info.Id = command._answer;
			else if(command._prefix.equals("RCVSN"))
				info.SN = command._answer;
			else if(command._prefix.equals("FWVER"))
				info.FW = command._answer;
			else if(command._prefix.equals("BLTADDR"))
				info.BTAddress = command._answer.replace("\"", "");
		}
		return info;
	}

	/**
	 * Pairs a query with the prefix used to identify its answer.
	 */
	public class ReceiverCommand
{
		public	String				command;
		public	String				prefix;

		public ReceiverCommand(String command, String prefix)
		{
			this.command = command;
			this.prefix = prefix;
		}
	}
}
