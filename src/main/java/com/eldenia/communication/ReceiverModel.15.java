package com.eldenia.communication;

import android.util.Log;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Locale;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener
{

	/**
	 * A command string paired with the prefix used to match its answer.
	 */
	public class ReceiverCommand
	{
		public String	command;
		public String	prefix;

		public ReceiverCommand(String command, String prefix)
		{
			this.command = command;
			this.prefix = prefix;
		}
	}

	protected ReceiverWorkThread	_threadReceiverWork;

	public boolean setNtripParameters(NtripParameters parameters)
	{
		if (parameters == null)
			return false;

		boolean isError = false;

		String ipAddress = parameters.ipAddress;
		if (!parameters.isIP())
			ipAddress = "0.0.0.0";

		String nameAddr = "";
		if (!parameters.isIP())
			nameAddr = parameters.ipAddress;

		CommandAnswer caAddr = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/addr,\"" + ipAddress + "\"", "SETNTRIPADDR");
		CommandAnswer caName = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/name,\"" + nameAddr + "\"", "SETNTRIPNAME");
		CommandAnswer caPort = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/port," + parameters.networkPort, "SETNTRIPPORT");
		CommandAnswer caMountpt = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/mountpt,\"" + parameters.mountPoint + "\"", "SETNTRIPMOUNTPT");
		CommandAnswer caUser = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/user,\"" + parameters.login + "\"", "SETNTRIPUSER");
		CommandAnswer caPassWd = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/passwd,\"" + parameters.password + "\"", "SETNTRIPPASSWD");
		CommandAnswer caNmea = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/nmea," + parameters.gga, "SETNTRIPNMEA");

		CommandAnswer caVrs = sendCommandAndReceiveAnswer("set,/par/pos/pd/vrs," + (parameters.vrs ? "on" : "off"), "SETNTRIPVRS");

		// Every command is sent even after an earlier one fails; any failure makes the whole call
		// return false.
		if (caAddr.isError || caName.isError || caPort.isError || caMountpt.isError || caUser.isError || caPassWd.isError || caNmea.isError || caVrs.isError)
		{
			isError = true;
		}

		return !isError;
	}

	public boolean setNtripServerParameters(NtripServerParameters parameters)
	{
		if (parameters == null)
			return false;

		boolean isError = false;

		CommandAnswer caAddr = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/addr,\"" + parameters._address + "\"", "SETNTSADDR");
		CommandAnswer caName = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/name,\"" + parameters._name + "\"", "SETNTSNAME");
		CommandAnswer caPort = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/port," + parameters._port, "SETNTSPORT");
		CommandAnswer caUser = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/user,\"" + parameters._user + "\"", "SETNTSUSER");
		CommandAnswer caPassWd = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/passwd,\"" + parameters._password + "\"", "SETNTSPASSWD");
		CommandAnswer caMountpt = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/mountpt,\"" + parameters._mount_point + "\"", "SETNTSMOUNTPT");
		CommandAnswer caHost = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/host,\"" + parameters._host + "\"", "SETNTSHOST");
		CommandAnswer caVer = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/ver," + parameters._protocol_version, "SETNTSVER");

		// All eight commands are sent regardless of earlier failures; any failure gives false.
		if (caAddr.isError || caName.isError || caPort.isError || caUser.isError || caPassWd.isError || caMountpt.isError || caHost.isError || caVer.isError)
		{
			isError = true;
		}

		return !isError;
	}

	private OAFCheckListener	_oafCheckListener;

	public void setOAFCheckListener(OAFCheckListener listener)
	{
		_oafCheckListener = listener;
	}

	int		_oaf_index;

	/**
	 * Installs the given options; returns an error description, or an empty string on success.
	 */
	public String setOAFs(String[] oafs)
	{
		if (oafs == null || oafs.length == 0)
			return "no options";

		_oaf_index = 1;

		ReceiverCommand rc0 = formOAFCommand(oafs[0]);
		CommandAnswer ca0 = sendCommandAndReceiveAnswer(rc0.command, "OAF0");

		if (ca0.isError)
			return ca0.answer + " ";

		// oafs installation

		ArrayList<ReceiverCommand> cmds = new ArrayList<ReceiverCommand>();

		for (String s : oafs)
		{
			ReceiverCommand rc = formOAFCommand(s);
			cmds.add(rc);
		}

		// This batch covers the whole array, so the first option is sent again here after its
		// single test above. Answers come back tagged with the prefixes that formOAFCommand
		// assigned.
		ArrayList<CommandAndAnswer> ca_all = sendCommandsAndReceiveAnswers(cmds.toArray(new ReceiverCommand[] {}), "INFO", 3500);

		// retry the options that failed

		ArrayList<ReceiverCommand> failed = new ArrayList<ReceiverCommand>();

		for (int i = 0; i < ca_all.size(); i++)
		{
			CommandAndAnswer ca = ca_all.get(i);
			if (ca.isError)
			{
				// Map a failed answer back to its command by prefix; the first command with an
				// equal prefix wins, so prefixes within one batch must differ.
				for (ReceiverCommand rc : cmds)
				{
					if (ca._prefix.equals(rc.prefix))
					{
						failed.add(new ReceiverCommand(rc.command, rc.prefix));
						break;
					}
				}
			}
		}

		if (failed.size() <= 0)
			return "";

		// With 100 or more failures, skip the retry and report only the count.
		if (failed.size() >= 100)
			return failed.size() + " options were not installed!";

		try
		{
			// Pause before the retry; if interrupted, the retry still runs at once.
			Thread.sleep(300);
		}
		catch (InterruptedException e)
		{
		}

		ca_all = sendCommandsAndReceiveAnswers(failed.toArray(new ReceiverCommand[] {}), "INFO2", 3000);

		String notInstalled = "";

		for (int i = 0; i < ca_all.size(); i++)
		{
			CommandAndAnswer ca = ca_all.get(i);
			if (ca.isError)
			{
				// Only options that fail twice are reported, as a comma-separated list of their
				// prefixes.
				notInstalled += (notInstalled.length() > 0 ? "," : "") + ca._prefix;
			}
		}

		if (notInstalled.length() > 0)
		{
			return "Some options were not installed:\n" + notInstalled;
		}

		return "";
	}

	public void setPreTiltValues()
	{
		// Each answer must be numeric, or parseInt or parseDouble throws. The first failure stops
		// the sequence and leaves the later fields unchanged.
		pos = Integer.parseInt(sendCommandAndReceiveAnswer("print,/par/pos/msint", "pos").answer);
		rawPos = Integer.parseInt(sendCommandAndReceiveAnswer("print,/par/raw/msint", "rawPos").answer);
		imuDev = Integer.parseInt(sendCommandAndReceiveAnswer("print,/par/imu/dev/msint", "imuDev").answer);
		poleHeight = Double.parseDouble(sendCommandAndReceiveAnswer("print,/par/pole/height", "poleHeight").answer);
		extrapOrDelay = sendCommandAndReceiveAnswer("print,/par/pos/pd/mode", "extrapOrDelay").answer;
	}

	public void setQuickGrid(double[] quickgridTiltPoiler, double[] quickgridTiltPos)
	{
		if (_threadReceiverWork != null)
		{
			_threadReceiverWork.setQickGridOffsets(quickgridTiltPoiler, quickgridTiltPos);
		}
	}

	double[]	_prevOrientation0;

	public void setOrientation(double[] ortn)
	{
		if (_threadReceiverWork != null)
		{
			_threadReceiverWork.setOrientation(ortn);
		}
	}

	public boolean setOrientation0(double[] ortn0)
	{
		// The copy is kept even when no work thread exists; null clears it. The result tells
		// whether the value reached the thread.
		_prevOrientation0 = null;

		if (ortn0 != null)
			_prevOrientation0 = ortn0.clone();

		if (_threadReceiverWork != null)
		{
			_threadReceiverWork.setOrientation0(ortn0);
			return true;
		}
		return false;
	}

	public boolean setPL1(boolean enable)
	{
		String cmdStr = "set,/par/pos/pd/meas/p1," + (enable ? "on" : "off");
		return !sendCommandAndReceiveAnswer(cmdStr, "P1").isError;
	}

	public boolean setPL2(boolean enable)
	{
		String cmdStr = "set,/par/pos/pd/meas/p2," + (enable ? "on" : "off");
		return !sendCommandAndReceiveAnswer(cmdStr, "L2").isError;
	}

	protected String _roverMode;

	public boolean setRoverMode(String roverMode)
	{
		return !sendCommandAndReceiveAnswer("set,/par/pos/mode/cur," + roverMode, "SETROVERMODE").isError;
	}

	public int setRTKBaseParameters(RTKBaseParameters base)
	{
		if (base == null)
		{
			Log.e("JAVAD", "ReceiverModel.setRTKBaseParameters base == null");
			return R.string.set_rtkbase_error_null;
		}

		String position_apc = formBaseCoordString(base.latitude_apc, base.longitude_apc, base.altitude_apc);
		String position_arp = formBaseCoordString(base.latitude_arp, base.longitude_arp, base.altitude_arp);

		boolean positionError = false;
		boolean antennaIdError = false;
		boolean antennaTypeError = false;
		boolean antennaHeightError = false;
		boolean corr1Error = false;
		boolean corr2Error = false;

		CommandAnswer caPosAPC = sendCommandAndReceiveAnswer("set,/par/ref/pos//geo," + position_apc, "SETAPCPOS");
		CommandAnswer caPosARP = sendCommandAndReceiveAnswer("set,/par/ref/arp//geo," + position_arp, "SETARPPOS");
		CommandAnswer caAntennaID = sendCommandAndReceiveAnswer("set,/par/ref/ant/id,\"" + base.antennaID + "\"", "SETANTID");
		CommandAnswer caAntennaType = sendCommandAndReceiveAnswer("set,/par/ref/ant/setup," + base.antennaSetup, "SETANTHEIGHTTYPE");
		CommandAnswer caAntennaOffs = sendCommandAndReceiveAnswer("set,/par/ref/ant/offs/height," + base.antennaHeightAPC, "SETANTHEIGHT");
		CommandAnswer caAntennaAPCOffs = sendCommandAndReceiveAnswer("set,/par/ref/ant/arpoffs/height," + base.antennaHeightARP, "SETANTHEIGHT");

		if (caPosAPC.isError || caPosARP.isError)
		{
			positionError = true;
		}

		if (caAntennaID.isError)
		{
			antennaIdError = true;
		}

		if (caAntennaType.isError)
		{
			antennaTypeError = true;
		}

		if (caAntennaOffs.isError || caAntennaAPCOffs.isError)
		{
			antennaHeightError = true;
		}

		if (base.correctionSource != null && base.correctionSource.length() > 0)
		{
			// Disable message output on the ports for this receiver model before enabling
			// corrections on the chosen port.
			sendCommandAndReceiveAnswer("dm,dev/blt/b", "DM_BLTB");
			sendCommandAndReceiveAnswer("dm,dev/ser/a", "DM_SERA");

			if (!isTriumph3() && !isTriumph3NR() && !isTriumph2())
				sendCommandAndReceiveAnswer("dm,dev/ser/b", "DM_SERB");

			if ((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus())
			{
				sendCommandAndReceiveAnswer("dm,dev/ser/c", "DM_SERC");
				sendCommandAndReceiveAnswer("dm,dev/ser/d", "DM_SERD");
			}
			else if (isSigma())
			{
				sendCommandAndReceiveAnswer("dm,dev/ser/b", "DM_SERB");
				sendCommandAndReceiveAnswer("dm,dev/ser/c", "DM_SERC");
			}
			else if (isOmega() || isTriumph3() || isTriumph3NR() || isTriumph1MPlus())
			{
				sendCommandAndReceiveAnswer("dm,dev/mdm/a", "DM_MDMA");
				sendCommandAndReceiveAnswer("dm,dev/mdm/b", "DM_MDMB");
				sendCommandAndReceiveAnswer("dm,dev/mdm/c", "DM_MDMC");
			}

			sendCommandAndReceiveAnswer("dm,dev/tcpcl/a", "DM_TCPCLA");

			if (base.correctionPort.length() > 0 && base.correctionMessages.length() > 0)
			{

				String corrPort = base.correctionPort;
				String corrNum = base.correctionMessages;

				// Apply the period only when it differs from 1 by more than 0.0001 and is above
				// 0.01, so 1.0, 0 and negative periods leave the message list unchanged.
				if (Math.abs(base.correctionPeriod - 1) > 0.0001 && base.correctionPeriod > 0.01)
				{
					corrNum = applyPeriodToCorrectionMessages(corrNum, base.correctionPeriod);
				}

				CommandAnswer caPort = sendCommandAndReceiveAnswer("em," + corrPort + "," + corrNum, "EM_CORS");
				if (caPort.isError)
					corr1Error = true;
			}

			if (base.correctionMessages != null && base.correctionMessages.length() > 0)
			{
				// Test "rtcm3" before "rtcm", because "rtcm" is also a substring of "rtcm3" and
				// would pick the RTCM 2 station-id command.
				if (base.correctionMessages.indexOf("rtcm3") >= 0)
				{
					CommandAnswer ca1 = sendCommandAndReceiveAnswer("set,/par/rtcm3/base/stid," + base.baseID, "SET_RTCM3ID");
					if (ca1.isError)
						corr2Error = true;
				}
				else if (base.correctionMessages.indexOf("cmr") >= 0)
				{
					CommandAnswer ca2 = sendCommandAndReceiveAnswer("set,/par/cmr/base/stid," + base.baseID, "SET_CMRID");
					if (ca2.isError)
						corr2Error = true;
				}
				else if (base.correctionMessages.indexOf("rtcm") >= 0)
				{
					CommandAnswer ca3 = sendCommandAndReceiveAnswer("set,/par/rtcm/base/stid," + base.baseID, "SET_RTCM2ID");

					if (ca3.isError)
						corr2Error = true;
				}
			}
		}

		// Only one error is reported, checked in this order: position, antenna id, antenna type,
		// antenna height, correction output, base id. A return of 0 means every checked command
		// succeeded.
		if (positionError)
			return R.string.set_rtkbase_error_position;

		if (antennaIdError)
			return R.string.set_rtkbase_error_antenna_id;

		if (antennaTypeError)
			return R.string.set_rtkbase_error_antenna_type;

		if (antennaHeightError)
			return R.string.set_rtkbase_error_antenna_height;

		if (corr1Error)
			return R.string.set_rtkbase_error_enable_corrections;

		if (corr2Error)
			return R.string.set_rtkbase_error_base_id;

		return 0;
	}

	public boolean setRCVParameters(RCVParameters parameters)
	{
		if (parameters == null)
			return false;

		boolean isError = false;

		// Unlike the NTRIP client, the unused address here is set to an empty string, not 0.0.0.0.
		String ipAddress = parameters.isIP() ? parameters.ipAddress : "";
		String nameAddr = parameters.isIP() ? "" : parameters.ipAddress;

		CommandAnswer ca1 = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/addr,\"" + ipAddress + "\"", "SETRCVADDR");
		CommandAnswer ca2 = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/name,\"" + nameAddr + "\"", "SETRCVNAME");
		CommandAnswer ca3 = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/port," + parameters.networkPort, "SETRCVPORT");
		CommandAnswer ca4 = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/login,\"" + parameters.login + "\"", "SETRCVLOGIN");
		CommandAnswer ca5 = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/passwd,\"" + parameters.password + "\"", "SETRCVPASSWD");
		CommandAnswer ca6 = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/raw," + parameters.raw, "SETRCVRAW");
		// The id is always cleared, and its answer does not affect the result.
		sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/id,\"\"", "SETRCVID");

		if (ca1.isError || ca2.isError || ca3.isError || ca4.isError || ca5.isError || ca6.isError)
		{
			isError = true;
		}

		return !isError;
	}

	public boolean setRCVBaseParameters(RCVBaseParameters parameters)
	{
		if (parameters == null)
			return false;

		boolean isError = false;

		ArrayList<ReceiverCommand> cmds = new ArrayList<ReceiverCommand>();

		if (parameters.tcp_corrections != null && parameters.tcp_on)
		{
			cmds.add(new ReceiverCommand("set,/par/net/tcp/port," + parameters.tcp_networkPort, "TCPPORT"));
			cmds.add(new ReceiverCommand("set,/par/net/passwd,\"" + parameters.tcp_password + "\"", "TCPPASS"));

			char channel = 'a';

			// Each entry gets the next channel letter from 'a'. Every channel is disabled first,
			// and an empty or null entry leaves it disabled.
			for (String corrMessages : parameters.tcp_corrections)
			{

				cmds.add(new ReceiverCommand("dm,/dev/tcp/" + channel, "DM_TCP" + channel));

				if (corrMessages != null && corrMessages.length() > 0)
				{
					cmds.add(new ReceiverCommand("em,/dev/tcp/" + channel + "," + corrMessages, "EM_TCP" + channel));
				}
				channel++;
			}
		}

		if (parameters.tcpo_corrections != null && parameters.tcpo_on)
		{
			cmds.add(new ReceiverCommand("set,/par/net/tcpo/port," + parameters.tcpo_networkPort, "TCPOPORT"));

			char channel = 'a';

			for (String corrMessages : parameters.tcpo_corrections)
			{
				cmds.add(new ReceiverCommand("dm,/dev/tcpo/" + channel, "DM_TCPO" + channel));

				if (corrMessages != null && corrMessages.length() > 0)
				{
					cmds.add(new ReceiverCommand("em,/dev/tcpo/" + channel + "," + corrMessages, "EM_TCPO" + channel));
				}
				channel++;
			}
		}

		ReceiverCommand rcmds[] = cmds.toArray(new ReceiverCommand[] {});

		ArrayList<CommandAndAnswer> ca_all = sendCommandsAndReceiveAnswers(rcmds, "EM_TCP_TCPO");

		for (CommandAndAnswer ca : ca_all)
		{
			if (ca.isError)
				isError = true;
		}

		return !isError;
	}

	public boolean setRTKComputationMode(String mode)
	{
		String cmdStr = "set,/par/pos/pd/mode," + mode;
		return !sendCommandAndReceiveAnswer(cmdStr, "SETRTKMODE").isError;
	}

	public boolean setRTKExtrapTime(double time)
	{
		// Locale.US keeps a dot as the decimal separator; %f gives six decimals, so 2.5 becomes
		// "2.500000".
		String cmdStr = String.format(Locale.US, "set,/par/pos/pd/textr,%f", time);
		return !sendCommandAndReceiveAnswer(cmdStr, "SETTEXTR").isError;
	}

	public boolean setRTKRate(double rate)
	{
		boolean error = false;
		String roverType = "pd";
		if (_roverMode != null && _roverMode.equals("pp"))
			roverType = "pp";

		// The period goes out with two decimals under Locale.US, so 0.1 is sent as "0.10" and
		// finer precision is rounded away.
		CommandAnswer answer1 = sendCommandAndReceiveAnswer(String.format(Locale.US, "set,/par/pos/" + roverType + "/period,%.2f", rate), "RTKRATE");
		if (answer1.isError)
			error = true;
		if (roverType.equals("pd"))
		{
			// the synchro result does not affect the return value
			boolean _synchro = (rate < 1.0 && isUpsamplingHardwareOK());
			sendCommandAndReceiveAnswer(String.format(Locale.US, "set,/par/pos/pd/synchro,%s", _synchro ? "off" : "on"), "RTKSYNCRO");
		}

		return !error;
	}

	public boolean setQZSSSatUse(boolean enable)
	{
		boolean error = false;
		// Both the per-satellite and the per-system setting are sent; either failing gives false.
		CommandAnswer answer1 = sendCommandAndReceiveAnswer("set,/par/pos/qzss/sat," + (enable ? "y" : "n"), "USE_QZSS1");
		if (answer1.isError)
			error = true;
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/qzss," + (enable ? "y" : "n"), "USE_QZSS2");
		if (answer2.isError)
			error = true;
		return !error;
	}

	public boolean setSBASSatUse(boolean enable)
	{
		boolean error = false;
		// Both the per-satellite and the per-system setting are sent; either failing gives false.
		CommandAnswer answer1 = sendCommandAndReceiveAnswer("set,/par/pos/sbas/sat," + (enable ? "y" : "n"), "USE_SBAS1");
		if (answer1.isError)
			error = true;
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/sbas," + (enable ? "y" : "n"), "USE_SBAS2");
		if (answer2.isError)
			error = true;
		return !error;
	}

	public boolean setQZSSSatTracking(boolean enable)
	{
		boolean error = false;
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/lock/sys/qzss," + (enable ? "y" : "n"), "TRACK_QZSS");
		if (answer.isError)
			error = true;
		return !error;
	}

	public boolean setSBASSatTracking(boolean enable)
	{
		boolean error = false;
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/lock/sys/sbas," + (enable ? "y" : "n"), "TRACK_SBAS");
		if (answer.isError)
			error = true;
		return !error;
	}

	private double	poleHeight;
	private int		imuDev;
	private int		pos;
	private int		rawPos;
	private String	extrapOrDelay;

	public void setPoleHeight(Double height)
	{
		poleHeight = height;
	}

	public boolean setPortMode(String portName, String mode)
	{
		boolean error = false;

		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/" + portName + "/mode," + mode, "SETPORTMODE");
		if (ca.isError)
			error = true;

		return !error;
	}

	public boolean setPortInputMode(String portName, String mode)
	{
		boolean error = false;

		String cmdStr = "set,/par/" + portName + "/imode," + mode;

		CommandAnswer ca = sendCommandAndReceiveAnswer(cmdStr, "PORTIMODE");

		if (ca.isError)
			error = true;

		return !error;
	}

	public boolean setPosChangeMode(String onoff)
	{
		boolean error = false;

		CommandAnswer ca1 = sendCommandAndReceiveAnswer("set,debug/poschange/mode," + onoff, "SETPOSCHANGEMODE");
		if (ca1.isError)
			error = true;

		return !error;
	}

	public boolean setPosChangePos(String pos)
	{
		boolean error = false;

		CommandAnswer ca1 = sendCommandAndReceiveAnswer("set,debug/poschange/new/pos/geo," + pos, "SETPOSCHANGEMODE");
		if (ca1.isError)
			error = true;

		return !error;
	}

}
