package com.eldenia.communication;
import android.util.Log;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.cs.IWGS84ToNAD83Converter;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

public class ReceiverModel extends
		EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener  {
	protected ReceiverWorkThread _threadReceiverWork;

	boolean _previsUseCompassLevelsFromReceiver=false;
	boolean _previsUseCompassLevelsFromController=false;

	/**
	 * Without a work thread the converter is dropped silently. The spectrum and NAD83 setters
	 * below behave the same way.
	 */
	public void setToCWSConverter(IToCWSConverter converter) {
		if (_threadReceiverWork != null)
			_threadReceiverWork.setToCWSConverter(converter);
	}

	public void setSpectrumListener(SpectrumListener spectrumListener) {
		if (_threadReceiverWork != null)
			_threadReceiverWork.setSpectrumListener(spectrumListener);
	}

	public void setUHFSpectrumListener(UHFSpectrumListener uhfSpectrumListener) {
		if (_threadReceiverWork != null)
			_threadReceiverWork.setUHFSpectrumListener(uhfSpectrumListener);
	}


	public void setUseCompassLevelsFromController(boolean useCompassLevelsFromController) {
		if (_threadReceiverWork != null)
			_threadReceiverWork.setUseCompassLevelsFromController(useCompassLevelsFromController);
		// Stored even when there is no work thread, while the thread update is skipped.
		_previsUseCompassLevelsFromController=useCompassLevelsFromController;
	}
	/**
	 * On Triumph3NR and Triumph1MPlus the receiver itself is also switched, through
	 * setUseCompass3NR, before the work thread is told.
	 */
	public void setUseCompassAndLevelsFromReceiver(boolean useCompassAndLevelsFromReceiver) {
		if (isTriumph3NR() || isTriumph1MPlus())
		{
			setUseCompass3NR(useCompassAndLevelsFromReceiver);
		}
		if (_threadReceiverWork != null)
			_threadReceiverWork.setUseCompassLevelsFromReceiver(useCompassAndLevelsFromReceiver);
		// Stored even when there is no work thread, while the thread update is skipped.
		_previsUseCompassLevelsFromReceiver =useCompassAndLevelsFromReceiver;
	}

	public void setWGS84ToNAD83Converter(IWGS84ToNAD83Converter wgs84tonad83) {
		if (_threadReceiverWork != null)
			_threadReceiverWork._wgs84tonad83=wgs84tonad83;
	}

	// Parses an answer like "...={1=y,2=n,...}" into the flags array; numbers are shifted by firstNum
	public void setSatArrayFromString(String str, int firstNum, boolean[] sats) {
		int pos = str.indexOf('=');
		// An answer with no '=' clears every flag.
		if (pos == -1) {
			for (int i=0; i<sats.length; i++)
				sats[i] = false;
			return;
		}
		pos++;
		for (String item : str.substring(pos).replace("{", "").replace("}", "").split("\\,")) {
			int eqPos = item.indexOf("=");
			// eqPos > 0 skips items with an empty number, such as "=y".
			if (eqPos > 0) {
				String numStr = item.substring(0, eqPos);
				String valStr = item.substring(eqPos + 1);
				try {
					int index = Integer.parseInt(numStr) - firstNum;
					if (index >= 0 && index < sats.length)
						sats[index] = valStr.equals("y");
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	public boolean setSatTracking(SatTrackInfo satInfo) {
		// A null argument returns false before any command is sent.
		if (satInfo == null)
			return false;
		CommandAnswer commandAnswerGPS = sendCommandAndReceiveAnswer(
				new StringBuilder().append("set,/par/lock/sys/gps,")
						.append(isSatSysOnChar(satInfo.gps)).toString(),
				"TRACK_GPS");
		CommandAnswer commandAnswerGLO = sendCommandAndReceiveAnswer(
				new StringBuilder().append("set,/par/lock/sys/glo,")
						.append(isSatSysOnChar(satInfo.glo)).toString(),
				"TRACK_GLO");
		// The GLONASS CDMA lock follows the same satInfo.glo flag as plain GLONASS.
		sendCommandAndReceiveAnswer(
				new StringBuilder().append("set,/par/lock/sys/glcdma,")
						.append(isSatSysOnChar(satInfo.glo)).toString(),
				"TRACK_GLO2");
		CommandAnswer commandAnswerGal = sendCommandAndReceiveAnswer(
				new StringBuilder().append("set,/par/lock/sys/gal,")
						.append(isSatSysOnChar(satInfo.gal)).toString(),
				"TRACK_GAL");
		CommandAnswer commandAnswerBDU = sendCommandAndReceiveAnswer(
				new StringBuilder().append("set,/par/lock/sys/comp,")
						.append(isSatSysOnChar(satInfo.beidoo)).toString(),
				"TRACK_BDU");
		CommandAnswer commandAnswerQZSS = sendCommandAndReceiveAnswer(
				new StringBuilder().append("set,/par/lock/sys/qzss,")
						.append(isSatSysOnChar(satInfo.qzss)).toString(),
				"TRACK_QZSS");
		CommandAnswer commandAnswerSBAS = sendCommandAndReceiveAnswer(
				new StringBuilder().append("set,/par/lock/sys/sbas,")
						.append(isSatSysOnChar(satInfo.sbas)).toString(),
				"TRACK_SBASS");
		sendCommandAndReceiveAnswer(
				new StringBuilder().append("set,/par/lock/sys/irnss,")
						.append(isSatSysOnChar(satInfo.irnss)).toString(),
				"TRACK_IRNSS");

		// Only these six answers decide the result. The glcdma and irnss answers are not checked,
		// so their failures still allow true.
		return !commandAnswerGPS.isError && !commandAnswerGLO.isError && !commandAnswerGal.isError && !commandAnswerBDU.isError &&
				!commandAnswerQZSS.isError && !commandAnswerSBAS.isError;
	}


	public boolean setShowDeletedFiles(boolean isShow)
	{
		CommandAnswer commandAnswerShowDeletedFilesMode= sendCommandAndReceiveAnswer("set,/par/dev/blk/a/removed,"+(isShow?"on":"off"), "SHOWDELETED");
		if (commandAnswerShowDeletedFilesMode.isError)
			return false;
		try {
			// Blocks the calling thread for 5 s after a successful answer. An interrupt only
			// prints a stack trace and still returns true. On error the method returns at once,
			// with no wait.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}

	public int setSignal(String sysAbbrev, String sigAbbrev, boolean useOrNot) {
			CommandAnswer commandAnswerSetSignal = sendCommandAndReceiveAnswer(new StringBuilder().append("set,/par/lock/sig/").append(sysAbbrev).append("/").append(sigAbbrev).append(",").append(useOrNot?"y":"n").toString(), "SETSIGNAL");
			// The "option disabled" check runs before the isError check, so such an answer yields
			// -1 even when it is also flagged as an error. Otherwise the result is 0 on error and
			// 1 on success.
			if (commandAnswerSetSignal.answer.indexOf(",option disabled")!=-1)
				return -1;
			if (commandAnswerSetSignal.isError)
				return 0;
			return 1;
	}
	public boolean setSleepMode () {
		// These models get a power-off command instead of sleep. Either way, the connection is
		// dropped only after the command succeeded.
		if (isTriumph3() || isOmega() || isTriumph3NR() || isTriumph1MPlus()) {
			CommandAnswer commandAnswerSleep = sendCommandAndReceiveAnswer("set,/par/power,off", "OFF");
			if (commandAnswerSleep.isError)
				return false;
		}
		else {
			CommandAnswer commandAnswerSleep = sendCommandAndReceiveAnswer("set,/par/sleep,on", "SLEEP");
			if (commandAnswerSleep.isError)
				return false;
		}
		disconnect(true, true);
		return true;
	}

	public boolean setSpectrumOut(String[] freqTypes) {
		//dual ph: set,/par/spectr/out,{L1,PY1,L5,SA5}
		String str="set,/par/spectr/out,{";
		for (int i=0; i<freqTypes.length; i++) {
			if (i>0)
				str+=",";
			str+=freqTypes[i];
		}
		str+="}";
		CommandAnswer commandAnswerSetSpectrumOuts= sendCommandAndReceiveAnswer(str, "SETSPECTOUTS");
		return !commandAnswerSetSpectrumOuts.isError;
	}

	public boolean setTCPClientMode(String address) {
		return setPortMode("net/tcpcl/a", address);
	}

    private boolean isTiltEnabled;
    private double poleHeight;
    private String extrapOrDelay;

    /**
     * All answers are ignored, and isTiltEnabled becomes true regardless. poleHeight must parse as
     * a double, or parseDouble throws. extrapOrDelay must already hold a value.
     */
    public void setTiltCompValues(String poleHeight){
        sendCommandAndReceiveAnswer("set,/par/pos/msint,100","pos");
        sendCommandAndReceiveAnswer("set,/par/raw/msint,100","rawPos");
        sendCommandAndReceiveAnswer("set,/par/imu/dev/msint,20","imuDev");
        // The height is sent only when it differs from the stored field. This method does not
        // update that field.
        if(this.poleHeight != Double.parseDouble(poleHeight)){
        	sendCommandAndReceiveAnswer("set,/par/pole/height,"+poleHeight,"poleHeight");
        }
        sendCommandAndReceiveAnswer("set,/par/imu/dev/mode,on","imuMode");
        sendCommandAndReceiveAnswer("set,/par/pole/mode,real_time","poleMode");
        // The pd mode is sent only when the stored mode is not already "extrap".
        if (!(this.extrapOrDelay.equals("extrap"))) {
            sendCommandAndReceiveAnswer("set,/par/pos/pd/mode,extrap", "extraOrDelay");
        }
        sendCommandAndReceiveAnswer("em,,jps/pg:0.1","pg");
        isTiltEnabled = true;

    }

	public boolean setUseCompass3NR(boolean isUse) {
		CommandAnswer commandAnswerSetUseCompassMode= sendCommandAndReceiveAnswer("set,/par/mag/mode," +(isUse?"on":"off"), "MAGMODE");
		boolean retVal=true;
		// The IMU mode is switched on together with the compass, but disabling the compass leaves
		// the IMU mode as it was. The result covers both answers only when enabling.
		if (isUse)
		{
			CommandAnswer commandAnswerSetUseIMUMode= sendCommandAndReceiveAnswer("set,/par/imu/dev/mode," +(isUse?"on":"off"), "IMUMODE");
			retVal= !(commandAnswerSetUseCompassMode.isError  || commandAnswerSetUseIMUMode.isError);
		}
		else
		{
			retVal= ! (commandAnswerSetUseCompassMode.isError);
		}
		return  retVal;
	}

	public boolean setWDEnability(boolean isEnable) {
		CommandAnswer commandAnswerEnableWD= sendCommandAndReceiveAnswer("set,/par/pos/mode/wd,"+(isEnable?"on":"off"), "ENABLEWD");
		// SBAS is turned on only when enabling. The return value reflects just the wd answer.
		if (isEnable)
			sendCommandAndReceiveAnswer("set,lock/sbas/sat,on", "SBASSON");
		return !commandAnswerEnableWD.isError;
	}


	public enum ESetupUHFResult
	{
		OK,
		WRONG_DATA,
		CANT_START_CONFIGURE,
		WRONG_CSIGN,
		WRONG_FREQ,
		WRONG_POWER,
		WRONG_PROTOCOL,
		WRONG_MODULATION,
		WRONG_SIMPLEX_PARAMS,
		WRONG_TRANSPARENT_PARAMS,
		WRONG_SATEL_PARAMS,
		WRONG_TRIMTALK_PARAMS,
		WRONG_TT450S_PARAMS,
		WRONG_TRIMMARK2_PARAMS,
		WRONG_TRIMMARK3_PARAMS,
		WRONG_SET_UHF_MODE,
		WRONG_REPEATER
	}
	/**
	 * Pairs a command with a prefix. setUHFModemParameters uses the prefix to map a failed answer
	 * back to the parameter group that caused it.
	 */
	public class ReceiverCommand
	{
		public String command;
		public String prefix;

		public ReceiverCommand(String command, String prefix) {
			this.command = command;
			this.prefix = prefix;
		}

	}

	/**
	 * Reconfigures UHF modem `letter` in three ordered steps: hotstart off, current mode off, then
	 * all parameters with UHF mode last. Returns OK or the first failing group. A null uhf returns
	 * WRONG_DATA before any command is sent.
	 */
	public ESetupUHFResult setUHFModemParameters(UHFModemParameters uhf, char letter, boolean includePower) {
		if (uhf==null)
		{
			Log.e("JAVAD", "ReceiverModel.setUHFModemParameters uhf == null");
			return ESetupUHFResult.WRONG_DATA;
		}
		//1.Switch off the hotstart, if it is switched on
		String command_begin="set,/par/modem/"+letter+"/uhf/";
		// Hotstart is turned off before anything else, and the modem state and mode are checked
		// after it.
		if (getModemHotstart(letter).equals("on"))
			setModemHotstart(letter, "off");
		int i=0;
		String modemState=getModemState(letter);
		// Polls at most 10 times at 500 ms, about 5 s. After that the setup continues whatever the
		// modem state is.
		while ((modemState.equals("init") || modemState.equals("detect")) && i<10)
		{
			sleep_ms(500);
			modemState=getModemState(letter);
			i++;
		}
		//2.Switch off the UHF mode if it is already set
		if (!getModemCurMode(letter).equals("off")) {
			CommandAnswer commandAnswerSetModem= sendCommandAndReceiveAnswer("set,/par/modem/"+letter+"/mode,off", "OFFUHF");
			if (commandAnswerSetModem.isError)
				return ESetupUHFResult.CANT_START_CONFIGURE;
			i=0;
			boolean isOff=false;
			// Waits up to 30 × 500 ms, about 15 s, for the modem to report "off". Otherwise it
			// gives up with CANT_START_CONFIGURE before any parameter is sent.
			while (i<30) {
				if (getModemCurMode(letter).equals("off"))
				{
					isOff=true;
					break;
				}
				sleep_ms(500);
				i++;
			}
			if (!isOff)
				return ESetupUHFResult.CANT_START_CONFIGURE;
		}
		//3.Setup ALL required parameters
		ArrayList<ReceiverCommand> cmds=new ArrayList<ReceiverCommand>();
		// Any antenna_control value other than IGNORE, AUTO or MANUAL gives an empty string, and
		// no antenna command is queued.
		String antCtrl=uhf.antenna_control==UHFModemParameters.AntennaControl.IGNORE?"ignore":uhf.antenna_control== UHFModemParameters.AntennaControl.AUTO?"auto":uhf.antenna_control== UHFModemParameters.AntennaControl.MANUAL?"manual":"";
		if (antCtrl.length()>0) {
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("ctrl/ant,\"").append(antCtrl).append("\"").toString(), "UHF_ANT_CTRL"));
		}
		cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/csign,\"").append(uhf.call_sign).append("\"").toString(), "UHF_CSIGN"));
		cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/freq,").append(uhf.frequency).toString(), "UHF_FREQ"));
		if (includePower)
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/pwr,").append(uhf.power).toString(), "UHF_PWR"));
		cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/prot,").append(uhf.protocol).toString(), "UHF_PROT"));
		// A protocol that matches none of these groups sends only the common link commands, with
		// no protocol-specific ones.
		if (uhf.protocol.equals("simtx") || uhf.protocol.equals("simrx") || uhf.protocol.equals("simrt")) {//sim
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/sim/mod,").append(uhf.simplex_parameters.modulation).toString(), "UHF_SIM_MOD"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/sim/space,").append(uhf.simplex_parameters.channelSpacing).toString(), "UHF_SIM_SPC"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/sim/scr,").append(uhf.simplex_parameters.scrambling?255:0).toString(), "UHF_SIM_SCR"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/sim/fec,").append(uhf.simplex_parameters.fec ?"on":"off").toString(), "UHF_SIM_FEC"));
			// The simplex group also carries the repeater number, and a failure on it is reported
			// as WRONG_REPEATER rather than WRONG_SIMPLEX_PARAMS.
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/sim/mode/base/rtrnum,").append(uhf.repeater_parameters.baseRtnNum).toString(), "UHF_SIM_REP"));
		}
		else if (uhf.protocol.equals("tmotx") || uhf.protocol.equals("tmorx") || uhf.protocol.equals("tmort")) {//transparent
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/tmo/mod,").append(uhf.transparent_parameters.modulation).toString(), "UHF_TMO_MOD"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/tmo/space,").append(uhf.transparent_parameters.channelSpacing).toString(), "UHF_TMO_SPC"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/tmo/scr,").append(uhf.transparent_parameters.scrambling?255:0).toString(), "UHF_TMO_SCR"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/tmo/fec,").append(uhf.transparent_parameters.fec ?"on":"off").toString(), "UHF_TMO_FEC"));
		}
		else if (uhf.protocol.equals("stltx") || uhf.protocol.equals("stlrx") || uhf.protocol.equals("stlrt")) {//Satel
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/stl/mod,").append(uhf.satel_parameters.modulation).toString(), "UHF_STL_MOD"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/stl/space,").append(uhf.satel_parameters.channelSpacing).toString(), "UHF_STL_SPC"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/stl/cmpt,").append(uhf.satel_parameters.compatibility).toString(), "UHF_STL_CMP"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/stl/fec,").append(uhf.satel_parameters.fec ?"on":"off").toString(), "UHF_STL_FEC"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/stl/clkcrr,").append(uhf.satel_parameters.clockcorrection ?"on":"off").toString(), "UHF_STL_CLKCRR"));
		}
		else if (uhf.protocol.equals("trmtx") || uhf.protocol.equals("trmrx") || uhf.protocol.equals("trmrt")) {//TrimTalk
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trm/mod,").append(uhf.trimtalk450S_parameters.modulation).toString(), "UHF_TRM_MOD"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trm/space,").append(uhf.trimtalk450S_parameters.channelSpacing).toString(), "UHF_TRM_SPC"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trm/fec,").append(uhf.trimtalk450S_parameters.fec ?"on":"off").toString(), "UHF_TRM_FEC"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trm/scr,").append(uhf.trimtalk450S_parameters.scrambling?255:0).toString(), "UHF_TRM_SCR"));
		}
		else if (uhf.protocol.equals("tt450shwtx") || uhf.protocol.equals("tt450shwrx") || uhf.protocol.equals("tt450shwrt")) {//TT450S
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trm/mod,").append(uhf.trimtalk450SHW_parameters.modulation).toString(), "UHF_TT450S_MOD"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trm/space,").append(uhf.trimtalk450SHW_parameters.channelSpacing).toString(), "UHF_TT450S_SPC"));
		}
		else if (uhf.protocol.equals("trmm2tx") || uhf.protocol.equals("trmm2rx") || uhf.protocol.equals("trmm2rt")) {//Trimmark2
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trmm2/mod,").append(uhf.trimmarkII_parameters.modulation).toString(), "UHF_TRMM2_MOD"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trmm2/space,").append(uhf.trimmarkII_parameters.channelSpacing).toString(), "UHF_TRMM2_SPC"));
		}
		else if (uhf.protocol.equals("trmm3tx") || uhf.protocol.equals("trmm3rx") || uhf.protocol.equals("trmm3rt")) {//Trimmark3
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trmm3/mod,").append(uhf.trimmark3_parameters.modulation).toString(), "UHF_TRMM3_MOD"));
			cmds.add(new ReceiverCommand(new StringBuilder().append(command_begin).append("link/protst/trmm3/space,").append(uhf.trimmark3_parameters.channelSpacing).toString(), "UHF_TRMM3_SPC"));
		}
		// These two commands are queued last, so the modem is switched to UHF only after every
		// link and protocol parameter has been sent.
		cmds.add(new ReceiverCommand("set,/par/dev/mdm/a/rtscts,off", "SETRTCTSMODE"));
		cmds.add(new ReceiverCommand(new StringBuilder().append("set,/par/modem/").append(letter).append("/mode,uhf").toString(), "UHF_ON"));
		// All commands go out as one batch, and the first failing answer in list order decides the
		// result. Failures of UHF_ANT_CTRL, UHF_CSIGN and SETRTCTSMODE match no prefix below, so
		// the loop passes over them and the method can still return OK.
		ArrayList<CommandAndAnswer> answers=sendCommandsAndReceiveAnswers(cmds.toArray(new ReceiverCommand[0]), "GETUHFPARAMS");
		for (CommandAndAnswer cmd:answers)
		{
			if (!cmd.isError)
			{
				continue;
			}
			if (cmd._prefix==null)
			{
				continue;
			}
			if (cmd._prefix.equals("UHF_FREQ"))
				return ESetupUHFResult.WRONG_FREQ;
			if (cmd._prefix.equals("UHF_PWR"))
				return ESetupUHFResult.WRONG_POWER;
			if (cmd._prefix.equals("UHF_PROT"))
				return ESetupUHFResult.WRONG_PROTOCOL;
			if (cmd._prefix.equals("UHF_SIM_MOD") || cmd._prefix.equals("UHF_SIM_SPC") || cmd._prefix.equals("UHF_SIM_SCR") || cmd._prefix.equals("UHF_SIM_FEC"))
				return ESetupUHFResult.WRONG_SIMPLEX_PARAMS;
			if (cmd._prefix.equals("UHF_TMO_MOD") || cmd._prefix.equals("UHF_TMO_SPC") || cmd._prefix.equals("UHF_TMO_SCR") || cmd._prefix.equals("UHF_TMO_FEC"))
				return ESetupUHFResult.WRONG_TRANSPARENT_PARAMS;
			if (cmd._prefix.equals("UHF_STL_MOD") || cmd._prefix.equals("UHF_STL_SPC") || cmd._prefix.equals("UHF_STL_CMP") || cmd._prefix.equals("UHF_STL_FEC") || cmd._prefix.equals("UHF_STL_CLKCRR"))
				return ESetupUHFResult.WRONG_SATEL_PARAMS;
			if (cmd._prefix.equals("UHF_TRM_MOD") || cmd._prefix.equals("UHF_TRM_SPC") || cmd._prefix.equals("UHF_TRM_SCR") || cmd._prefix.equals("UHF_TRM_FEC"))
				return ESetupUHFResult.WRONG_TRIMTALK_PARAMS;
			if (cmd._prefix.equals("UHF_TT450S_MOD") || cmd._prefix.equals("UHF_TT450S_SPC"))
				return ESetupUHFResult.WRONG_TT450S_PARAMS;
			if (cmd._prefix.equals("UHF_TRMM2_MOD") || cmd._prefix.equals("UHF_TRMM2_SPC"))
				return ESetupUHFResult.WRONG_TRIMMARK2_PARAMS;
			if (cmd._prefix.equals("UHF_TRMM3_MOD") || cmd._prefix.equals("UHF_TRMM3_SPC"))
				return ESetupUHFResult.WRONG_TRIMMARK3_PARAMS;
			if (cmd._prefix.equals("UHF_SIM_REP"))
				return ESetupUHFResult.WRONG_REPEATER;
			if (cmd._prefix.equals("UHF_ON")){
				return ESetupUHFResult.WRONG_SET_UHF_MODE;
			}

		}
		return ESetupUHFResult.OK;
	}

}
