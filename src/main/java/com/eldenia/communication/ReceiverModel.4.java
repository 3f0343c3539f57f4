package com.eldenia.communication;
import com.eldenia.communication.CorrectionSourceData.CorrectionSource;
import com.eldenia.communication.rtcm3cs.RTCM3CSData;
import com.eldenia.communication.rtcm3cs.RTCM3CSExtractor;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener
{
	protected ReceiverWorkThread _threadReceiverWork;
	
	/**
	 * Pairs a receiver command with the prefix that tags its answer. Callers match answers by
	 * prefix, so each prefix must stay distinct within one batch.
	 */
	public class ReceiverCommand
	{
		public String command, prefix;
		
		public ReceiverCommand(String command, String prefix)
		{
			this.command = command;
			this.prefix = prefix;
		}
	}
	
	/**
	 * Each field keeps its CSDParameters default when its query fails or returns an empty answer,
	 * so one missing value does not stop the rest.
	 */
	public CSDParameters getCSDParameters(char modem)
	{
		CSDParameters retVal = new CSDParameters();
		String fullCommand = "print,/par/modem/" + modem + "/dial";
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(fullCommand, "CSD_PHONE");
		if(!commandAnswer.isError)
			if(commandAnswer.answer != null && commandAnswer.answer.length() > 0)
				retVal.phone = commandAnswer.answer;
		
		fullCommand = "print,/par/modem/" + modem + "/at/cbst/speed";
		commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(fullCommand, "CSD_CBSTS");
		if(!commandAnswer.isError)
			if(commandAnswer.answer != null && commandAnswer.answer.length() > 0)
				retVal.ACBSTDataRate = string2int(commandAnswer.answer);
		
		fullCommand = "print,/par/modem/" + modem + "/hotstart";
		commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(fullCommand, "CSD_HOTS");
		if(!commandAnswer.isError)
			if(commandAnswer.answer != null && commandAnswer.answer.length() > 0)
				retVal.GSMHotStart = commandAnswer.answer.trim().equals("on") ? true : false;
		
		fullCommand = "print,/par/modem/" + modem + "/mode";
		commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(fullCommand, "CSD_MODE");
		if(!commandAnswer.isError)
			if(commandAnswer.answer != null && commandAnswer.answer.length() > 0)
				retVal.mode = commandAnswer.answer;
		
		fullCommand = "print,/par/modem/" + modem + "/sim";
		commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(fullCommand, "CSD_SIM");
		if(!commandAnswer.isError)
			if(commandAnswer.answer != null && commandAnswer.answer.length() > 0)
				retVal.simCard = string2int(commandAnswer.answer);
		
		return retVal;
	}

	/**
	 * Without a work thread the WGS84 GUID is returned, so callers always get a non-null CSGUID.
	 */
	public CSGUID getCWSID()
	{
		return _threadReceiverWork != null ? new CSGUID(_threadReceiverWork.getCWSID()) : new CSGUID(CSGUID.WGS84GUID());
	}
	
	/**
	 * Returns the answer field as is, without checking isError.
	 */
	public String getCommandAnswer(String command)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(command, "COMMAND");
		return commandAnswer.answer;
	}
	
	/**
	 * Expects a brace-wrapped list of exactly 10 comma-separated numbers, e.g.
	 * "{1,2,3,4,5,6,7,8,9,10}" gives ten doubles. Returns null on a failed query or any other
	 * count.
	 */
	public double[] getCompassCalibrationParameters()
	{
		CommandAnswer ca = null;
		
		ca = sendCommandAndReceiveAnswer("print,/par/dev/compass/calib/prm", "CALIB_COMPASS_CHECK_PAR");
		if(ca.isError)
			return null;
		
		String answer = ca.answer.trim().replace("{", "").replace("}", "");
		String[] pars = answer.split("\\,");
		if(pars == null || pars.length != 10)
			return null;

		double[] retVal = new double[pars.length];
		for(int i = 0; i < pars.length; i++)
			retVal[i] = stringToDouble(pars[i]);
		
		return retVal;
	}
	
	/**
	 * Returns -1 when the query fails or the answer is not a plain integer. The answer is not
	 * trimmed, so surrounding whitespace also gives -1.
	 */
	public int getCompassCalibrationProgress()
	{
		CommandAnswer ca = null;
		
		ca = sendCommandAndReceiveAnswer("print,/par/dev/compass/calibr/progr", "CALIB_COMPASS");
		if(ca.isError)
			return -1;
		
		int value = -1;
		try
		{
			value = Integer.parseInt(ca.answer);
		}
		catch(NumberFormatException e)
		{
			value = -1;
		}
		return value;
	}
	
	/**
	 * True only for an exact, untrimmed "y". A failed query gives false.
	 */
	public boolean getCompassCalibrationProgress100()
	{
		CommandAnswer ca = null;
		
		ca = sendCommandAndReceiveAnswer("print,/par/dev/compass/calibr/ischecked", "CALIB_COMPASS_100");
		if(ca.isError)
			return false;
		
		return ca.answer.equals("y");
	}
	
	/**
	 * Same rule as the 100 check: only an exact "y" counts, and a failed query gives false.
	 */
	public boolean getCompassCalibrationProgress50()
	{
		CommandAnswer ca = null;
		
		ca = sendCommandAndReceiveAnswer("print,/par/dev/compass/calibr/iscollected", "CALIB_COMPASS_50");
		if(ca.isError)
			return false;
		
		return ca.answer.equals("y");
	}
	
	/**
	 * Besides returning the raw answer, this parses it and stores the result in the work thread,
	 * so that thread must already exist. Returns "" when the query fails.
	 */
	@Override
	public String getCoordinateSystemInfo()
	{
		String retVal = "";
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/rtcm3/rover/transform:on", "CSINFO");
		if(!commandAnswer.isError)
		{
			retVal = commandAnswer.answer;
			RTCM3CSData data = RTCM3CSExtractor.ParseCSFromReceiver(commandAnswer.answer);
			_threadReceiverWork.setRTCM3CSData(data);
		}
		
		return retVal;
	}
	
	/**
	 * Sends the same query as getCoordinateSystemInfo but only extracts the name and leaves the
	 * work thread untouched. Returns "" on failure.
	 */
	public String getCoordinateSystemName()
	{
		String retVal = "";
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/rtcm3/rover/transform:on", "CSINFO");
		if(!commandAnswer.isError)
		{
			retVal = RTCM3CSExtractor.ParseCSNameFromReceiver(commandAnswer.answer);
		}
		
		return retVal;
	}

	/**
	 * Null when no work thread exists.
	 */
	public ICoordinateToWGS84Convertor getCoordinateToWGS84Converter()
	{
		return _threadReceiverWork != null ? _threadReceiverWork._coordinateToWGS84Convertor : null;
	}
	
	public String[] getCorrectionInfo(CorrectionSourceData correctionSource)
	{
		// A null source yields an empty array rather than null.
		if(correctionSource == null)
			return new String[0];
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<ReceiverCommand>();
		switch(correctionSource.source)
		{
		case UHFRADIO:
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/curmode", "MODEM_MODE"));
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/state", "MODEM_STATE"));
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/err", "MODEM_ERR"));
			break;
		case FHRADIO:
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/curmode", "MODEM_MODE"));
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/state", "MODEM_STATE"));
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/err", "MODEM_ERR"));
			break;
		case GSM:
		case GPRS:
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/curmode", "MODEM_MODE"));
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/state", "MODEM_STATE"));
			receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/err", "MODEM_ERR"));
			break;
		}
		// Cell coverage and signal queries always read modem c, whatever modem letter the source
		// carries.
		if(correctionSource.source == CorrectionSource.GSM || correctionSource.source == CorrectionSource.GPRS)
		{
			receiverCommands.add(new ReceiverCommand("print,/par/modem/c/inf/cell/cover", "GSM_COVER"));
			receiverCommands.add(new ReceiverCommand("print,/par/modem/c/inf/cell/sq", "GSM_SQ"));
		}
		if(correctionSource.source == CorrectionSource.GPRS)
		{
			receiverCommands.add(new ReceiverCommand("print,/par/net/ppp/state", "PPP_STATE"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/ppp/err", "PPP_ERR"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "PPP_ADR"));
		}
		if(correctionSource.source == CorrectionSource.WIFI)
		{
			receiverCommands.add(new ReceiverCommand("print,/par/net/wlan/ap/rssi", "WLAN_RSSI"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/wlan/state", "WLAN_STATE"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/wlan/error", "WLAN_ERR"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "WLAN_ADDR"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/data/ibytes", "WLAN_IBYTES"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/data/obytes", "WLAN_OBYTES"));
		}
		if(correctionSource.source == CorrectionSource.LAN)
		{
			receiverCommands.add(new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "LANIP"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/stat/if/eth0/data/ibytes", "LAN_IBYTES"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/stat/if/eth0/data/obytes", "LAN_OBYTES"));
		}
		if(correctionSource.source == CorrectionSource.GPRS || correctionSource.source == CorrectionSource.WIFI || correctionSource.source == CorrectionSource.LAN)
		{
			receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/mode", "TCPCL_MODE"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/state", "TCPCL_STATE"));
			receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/error", "TCPCL_ERR"));
		}
		
		// Rover (isBase false) and base (isBase true) add disjoint sets of queries, so prefixes
		// such as "BYTE" appear at most once in a single call.
		if(correctionSource.isBase == false)
		{
			if(correctionSource.source == CorrectionSource.UHFRADIO)
			{
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/uhf/inf/link/rx/rssi", "UHF_RSSI"));
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/uhf/inf/link/rx/ber", "UHF_BER"));
			}
			else if(correctionSource.source == CorrectionSource.FHRADIO)
			{
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/fh/inf/link/rx/rssi", "FH_RSSI"));
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/fh/inf/link/rx/bsp", "FH_BSP"));
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/fh/inf/link/rx/rsp", "FH_RSP"));
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/fh/inf/link/rx/per", "FH_PER"));
			}
			else if(correctionSource.source == CorrectionSourceData.CorrectionSource.JPPP)
			{
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stream/src", "JPPP_SRC"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stream/cursrc", "JPPP_CUR_SRC"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/beam/cfnom", "JPPP_CFNOM"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/beam/cur/cfact", "JPPP_CFACT"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/beam/cur/lock", "JPPP_CLOCK"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/beam/cur/sync", "JPPP_CSYNC"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/beam/cur/ber", "JPPP_BER"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/beam/cur/snr", "JPPP_SNR"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stat/sol", "JPPP_SOL"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stat/pos", "JPPP_POS"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stat/warn", "JPPP_WARN"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stat/err", "JPPP_ERR"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stream/msg/beam/good", "BYTE"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stream/msg/beam/bad", "BAD"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stream/msg/ntrip/good", "BYTE2"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/stream/msg/ntrip/bad", "BAD2"));
				receiverCommands.add(new ReceiverCommand("print,/par/jppp/sub/exp", "JPPP_EXP"));
			}
			else
			{
				if(correctionSource.internetSource != null && correctionSource.internetSource.equals("rcv"))
				{
					receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/rcv/name", "RCV_NAME"));
					receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/rcv/addr", "RCV_ADDR"));
					receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/port", "RCV_PORT"));
				}
				else if(correctionSource.internetSource != null && correctionSource.internetSource.equals("ntrip"))
				{
					receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/name", "NTRIP_NAME"));
					receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/addr", "NTRIP_ADDR"));
					receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/port", "NTRIP_PORT"));
					receiverCommands.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/mountpt", "NTRIP_MP"));
				}
			}
		}
		if(correctionSource.isBase == true)
		{
			String typeOfRadio = "";
			if(correctionSource.source == CorrectionSource.UHFRADIO)
				typeOfRadio = "uhf";
			else if(correctionSource.source == CorrectionSource.FHRADIO)
				typeOfRadio = "fh";
			
			// Only UHF and FH bases get transmitter statistics. Any other base source adds no link
			// queries.
			if(typeOfRadio.length() > 0)
			{
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/" + typeOfRadio + "/inf/link/tx/cnt/curbyte", "CURBYTE"));
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/" + typeOfRadio + "/inf/link/tx/cnt/byte", "BYTE"));
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/" + typeOfRadio + "/inf/link/tx/temp", "TEMP"));
				receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/" + typeOfRadio + "/inf/link/tx/volt", "VOLT"));
				if(correctionSource.source == CorrectionSource.UHFRADIO)
				{
					receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/uhf/inf/link/tx/ant/vswr", "UHF_VSWR"));
					receiverCommands.add(new ReceiverCommand("print,/par/modem/" + correctionSource.modem + "/uhf/inf/link/tx/ant/rflpwr", "UHF_RFLPWR"));
				}
			}
		}
		
		// The array is sized to the list, so toArray fills it in list order and the indices match
		// retVal.
		ReceiverCommand[] commands = new ReceiverCommand[receiverCommands.size()];
		commands = receiverCommands.toArray(commands);
		ArrayList<CommandAndAnswer> caas = sendCommandsAndReceiveAnswers(commands, "START");
		
		String[] retVal = new String[commands.length];
		// Entries are filled from the answers list, so if fewer answers come back than commands
		// were sent, the trailing slots of retVal stay null. Each filled slot is "PREFIX:answer",
		// or just "PREFIX:" when that query failed.
		for(int i = 0; i < caas.size(); i++)
		{
			CommandAndAnswer caa = caas.get(i);
			if(caa.isError)
				retVal[i] = caa._prefix + ":";
			else
				retVal[i] = caa._prefix + ":" + caa._answer;
		}
		
		return retVal;
	}
	
	public CorrectionSourceData getCorrectionSourceBase()
	{
		CorrectionSourceData corrSource = new CorrectionSourceData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<ReceiverCommand>();
		receiverCommands.add(new ReceiverCommand("print,/par/modem/b/mode", "MODEM_B"));
		receiverCommands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		// Which modems and ports are queried depends on the receiver model. Queries not sent here
		// simply leave their flag false and their modem value empty.
		if(isTriumph1() || isTriumph1M() || isSigma() || isOmega() || isTriumph3())
		{
			receiverCommands.add(new ReceiverCommand("print,/par/modem/c/mode", "MODEM_C"));
			if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus())
				receiverCommands.add(new ReceiverCommand("print,/par/modem/d/mode", "MODEM_D"));
			
			if(isOmega() || isTriumph3() || isTriumph3NR() || isTriumph1MPlus())
			{
				receiverCommands.add(new ReceiverCommand("print,/par/modem/a/mode", "MODEM_A"));
				receiverCommands.add(new ReceiverCommand("print,/par/out/dev/mdm/a:on", "PORTMDMA"));
			}
			else
			{
				receiverCommands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERC"));
			}
			
			if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus())
				receiverCommands.add(new ReceiverCommand("print,/par/out/dev/ser/d:on", "PORTSERD"));
			if(!isTriumph2() && !isTriumph3() && !isOmega() && !isTriumph3NR() && !isTriumph1MPlus())
				receiverCommands.add(new ReceiverCommand("print,/par/out/dev/ser/b:on", "PORTSERB"));
		}
		
		String modemAValue = "";
		String modemBValue = "";
		String modemCValue = "";
		
		boolean isOutputBluetoothBActive = false;
		boolean isOutputSerialPortBActive = false;
		boolean isOutputSerialPortCActive = false;
		boolean isOutputSerialPortDActive = false;
		boolean isOutputModemPortAActive = false;
		ArrayList<CommandAndAnswer> caas = sendCommandsAndReceiveAnswers(receiverCommands.toArray(new ReceiverCommand[0]), "BASESTART");
		
		for(int i = 0; i < caas.size(); i++)
		{
			CommandAndAnswer caa = caas.get(i);
			// Failed queries and empty output lists are skipped, so a missing answer counts as
			// modem "" or port inactive.
			if(caa.isError || isEmptyOutputMessages(caa._answer))
				continue;
			
			if(caa._prefix.equals("MODEM_B"))
				modemBValue = caa._answer;
			else if(caa._prefix.equals("MODEM_D"))
			{
				// the modem D value is not used
			}
			else if(caa._prefix.equals("MODEM_C"))
				modemCValue = caa._answer;
			else if(caa._prefix.equals("MODEM_A"))
				modemAValue = caa._answer;
			else if(caa._prefix.equals("PORTBLTBOUT"))
				isOutputBluetoothBActive = true;
			else if(caa._prefix.equals("PORTSERB"))
				isOutputSerialPortBActive = true;
			else if(caa._prefix.equals("PORTSERC"))
				isOutputSerialPortCActive = true;
			else if(caa._prefix.equals("PORTSERD"))
				isOutputSerialPortDActive = true;
			else if(caa._prefix.equals("PORTMDMA"))
				isOutputModemPortAActive = true;
		}
		
		// The flags are set only for queries that succeeded and returned a non-empty output list,
		// so a base is reported only when at least one of those ports has output enabled.
		if(isOutputBluetoothBActive || isOutputSerialPortBActive || isOutputSerialPortCActive || isOutputSerialPortDActive || isOutputModemPortAActive)
		{
			corrSource.isBase = true;
			corrSource.modem = " ";
			// These checks run in sequence and each overwrites port, so the last active one wins:
			// mdm/a over ser/d over ser/c over ser/b over blt/b. The modem letter stays " " unless
			// the matching modem is set to something other than "off".
			if(isOutputBluetoothBActive)
			{
				corrSource.port = "blt/b";
				if(modemBValue.length() > 0 && !modemBValue.equals("off"))
					corrSource.modem = "b";
			}
			if(isOutputSerialPortBActive)
			{
				corrSource.port = "ser/b";
				if(modemBValue.length() > 0 && !modemBValue.equals("off"))
					corrSource.modem = "b";
			}
			if(isOutputSerialPortCActive)
			{
				corrSource.port = "ser/c";
				if(modemCValue.length() > 0 && !modemCValue.equals("off"))
					corrSource.modem = "c";
			}
			if(isOutputSerialPortDActive)
			{
				// Serial port D is paired with modem C's value, not a modem D value, because
				// MODEM_D answers are never kept.
				corrSource.port = "ser/d";
				if(modemCValue.length() > 0 && !modemCValue.equals("off"))
					corrSource.modem = "c";
			}
			if(isOutputModemPortAActive)
			{
				corrSource.port = "mdm/a";
				if(modemAValue.length() > 0 && !modemAValue.equals("off"))
					corrSource.modem = "a";
			}
			
			// The modem type is taken from modem C first, then from B. Modem A is used only on
			// Triumph3, Omega and Triumph1MPlus. For example, C="off", B="", A="uhf" on an Omega
			// gives UHFRADIO.
			String modemValue = modemCValue;
			if(modemValue.length() == 0 || modemValue.equals("off"))
			{
				modemValue = modemBValue;
				if(isTriumph3() || isOmega() || isTriumph1MPlus())
					if(modemValue.length() == 0 || modemValue.equals("off"))
						modemValue = modemAValue;
			}
			
			if(modemValue.equals("uhf"))
				corrSource.source = CorrectionSource.UHFRADIO;
			else if(modemValue.equals("fh"))
				corrSource.source = CorrectionSource.FHRADIO;
			else if(modemValue.equals("gprs"))
				corrSource.source = CorrectionSource.GPRS;
			else if(modemValue.equals("master") || modemValue.equals("slave"))
				corrSource.source = CorrectionSource.GSM;
			else if(isOutputSerialPortBActive || isOutputSerialPortCActive || isOutputBluetoothBActive)
				corrSource.source = CorrectionSource.GENERIC_RADIO;
			else
				corrSource.isBase = false;
		}
		
		return corrSource;
	}
}
