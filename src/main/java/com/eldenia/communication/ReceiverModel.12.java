package com.eldenia.communication;

import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {

	public static enum V6State {
		ERROR,
		V6_403_OK,
		V6_OK,
		V4_OK,
		V6_INCOMPATIBLE_HARDWARE,
	}
	
	double[] _prevOrientation0;
	double _prevfullAntennaHeightAPC;
	boolean _previsUseCompassLevelsFromController, _previsUseCompassLevelsFromReceiver;
	boolean _previsDoPositionCorrectionByLevels;
	
	protected ReceiverWorkThread _threadReceiverWork;
	
	protected String _receiver_board;
	protected String _receiver_model;
	
	private int _oafExperationDays;
	private boolean _isOAFForJMT; // set by isOAFForJMT()
	
	/**
	 * The matrix check runs only on TRIUMPH_3NR and TRIUMPH_1MP, and counts as passed elsewhere.
	 * If the checks fail and inclination comes from the controller, a saved orientation snapshot
	 * counts as calibrated.
	 */
	public boolean isCompassCalibrated() {
		boolean isMatrixOK = true;
		if(isTriumph3NR() || isTriumph1MPlus()) {
			CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/dev/compass/calibr/ismatrixok", "COMPASS_OK");
			isMatrixOK = !ca.isError && ca.answer.equals("y");
		}
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/dev/compass/calibr/result", "COMPASS_OK");
		boolean isResultOK = !ca.isError && ca.answer.equals("y");
		if(isMatrixOK && isResultOK)
			return true;
		if(JMTBranches.hasInclinationInController()) {
			return _prevOrientation0!=null;
		}
		return false;
	}

	/**
	 * Both bit 0 and bit 1 must be set: 3 gives true, 1 gives false.
	 */
	public boolean isCompassLevelsOAFAvailable() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/opts/EDEV/cur", "EDEV");
		if(ca.isError)
			return false;
		try {
			int code = Integer.parseInt(ca.answer.trim());
			return (code & 1) != 0 && (code & 2) != 0;
		}
		catch(NumberFormatException nfe) {
			// ignore this error
		}
		return false;
	}

	public boolean isDelta3() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("DELTA_S");
	}
	
	public boolean isDuo() {
		checkReceiverBoard();
		return _receiver_board!=null && _receiver_board.length()>0 && _receiver_board.indexOf("DUO")!=-1;
	}

	/**
	 * A length above 0.1 means calibration is needed. Errors and unparsable answers give false.
	 */
	public boolean isDuoCalibrationRequired() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/hd/len", "QAB");
		if(ca.isError)
			return false;
		try {
			return Double.parseDouble(ca.answer)>0.1;
		}
		catch(NumberFormatException nfe) {
			// ignore this error
		}
		return false;
	}

	/**
	 * A "{}" anywhere in the string counts as empty. A null argument throws.
	 */
	public boolean isEmptyOutputMessages(String outputMessages) {
		if(outputMessages.length()==0)
			return true;
		if(outputMessages.indexOf("{}")!=-1)
			return true;
		return false;
	}

	public boolean isFileExist(String filename) {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/log/" + filename, "ISFILE");
		if(ca.isError)
			return false;
		return ca.answer.length()>0;
	}

	public boolean isGisMore() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("GISMORE");
	}

	public boolean isGyroscopeCalibrated() {
		String gyrocal = getGyroCalibration();
		if(gyrocal.length()==0)
			return false;
		// An all-zero calibration vector, or an empty answer, counts as not calibrated.
		boolean rv = gyrocal.indexOf("0.000,0.000,0.000}")==-1;
		return rv;
	}
	
	public boolean isInDownload() {
		return _threadReceiverWork!=null && _threadReceiverWork.isInDownload();
	}
	
	public boolean isLevelsCalibrated() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/dev/accel/calib/result", "LEVELS_OK");
		if(!ca.isError && ca.answer.equals("y"))
			return true;
		if(JMTBranches.hasInclinationInController()) {
			return _prevOrientation0!=null;
		}
		return false;
	}

	/**
	 * MAXOR must be a prefix, while HIPER, GB500 and GB1000 may appear anywhere.
	 */
	public boolean isMaxor() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && 
				(_receiver_model.indexOf("MAXOR")==0 || _receiver_model.indexOf("HIPER")!=-1
				|| _receiver_model.indexOf("GB500")!=-1 || _receiver_model.indexOf("GB1000")!=-1);
	}
	
	public boolean isMultiRTKOn() {
		CommandAnswer ca = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/pos/pd/multirtk", "ISMUTIRTK");
		if(ca.isError)
			return false;
		return ca.answer.equals("on");
	}
	
	/**
	 * With the field at its default 0, this reports expired.
	 */
	public boolean isOAFExpired() {
		return _oafExperationDays<=10;
	}
	
	/**
	 * MAXOR-family models return true without a query, leaving _isOAFForJMT unchanged. Otherwise
	 * bit 0x80 decides, e.g. 129 gives true. The field changes only on a successful parse.
	 */
	public boolean isOAFForJMT() {
		if(isMaxor())
			return true;
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/opts/AUTH/cur", "JMTAUTH");
		if(ca.isError)
			return false;
		try {
			int code = Integer.parseInt(ca.answer);
			_isOAFForJMT = (code & 0x80)!=0;
			return _isOAFForJMT; 
		}
		catch(NumberFormatException nfe) {
			// ignore this error
		}
		return false;
	}
	
	public boolean isOmega() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("OMEGA");
	}
	
	public String isOnOff(boolean b) {
		return b?"on":"off";
	}
	
	public boolean isQuattro() {
		checkReceiverBoard();
		return _receiver_board!=null && _receiver_board.length()>0 && _receiver_board.indexOf("QUA")!=-1;
	}

	public boolean isQuattroCalibrationRequired() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,att/length/ab", "QAB");
		if(ca.isError)
			return false;
		try {
			return Double.parseDouble(ca.answer)>0.1;
		}
		catch(NumberFormatException nfe) {
			// ignore this error
		}
		return false;
	}
	
	public boolean isRun() {
		if(_threadReceiverWork == null)
			return false;
		return _threadReceiverWork.isRun();
	}
	
	/**
	 * Only the first element is used. A null or empty array gives false.
	 */
	public boolean isSatSysOn(boolean[] isSatSysOn) {
		if(isSatSysOn!=null && isSatSysOn.length>0) {
			return isSatSysOn[0];
		}
		return false;
	}

	public String isSatSysOnChar(boolean[] isSatSysOn) {
		return isSatSysOn(isSatSysOn)?"y":"n";
	}

	public boolean isShowDeletedFiles() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/removed", "ISSHOWDELETED");
		if(ca.isError)
			return false;
		return ca.answer.equals("on");
	}

	public boolean isSigma() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("SIGMA");
	}

	public boolean isSpectrumAvailable() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/opts/SPEC/cur", "SPECOPT");
		if(ca.isError)
			return false;
		// Either "yes" or "1" means the option is present.
		return ca.answer.trim().equals("yes") || ca.answer.trim().equals("1");
	}
	
	/**
	 * Also true for the exact names MAXOR and TRIUMPH_1M.
	 */
	public boolean isTriumph1() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 
				&& (_receiver_model.equals("TRIUMPH1") || _receiver_model.equals("MAXOR") 
					|| _receiver_model.equals("TRIUMPH_1M"));
	}
	
	public boolean isTriumph1M() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("TRIUMPH_1M");
	}

	public boolean isTriumph1MPlus() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("TRIUMPH_1MP");
	}
	

	public boolean isTriumph2() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("TRIUMPH2");
	}

	public boolean isTriumph3() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("TRIUMPH3");
	}

	public boolean isTriumph3NR() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("TRIUMPH_3NR");
	}

	public boolean isTriumphLS() {
		checkReceiverModel();
		return _receiver_model!=null && _receiver_model.length()>0 && _receiver_model.equals("TR_LS2");
	}

	boolean _isUpsamplingAsked;
	boolean _isUpsamplingCompatible;
	
	/**
	 * The answer is cached after the first call, even when the query fails, which caches false.
	 * restoreConnectionSettings() clears the cache. An unparsable version counts as 0 and, like
	 * any version below 3, is treated as compatible. Only version 3 or higher on the five listed
	 * boards is incompatible.
	 */
	public boolean isUpsamplingHardwareOK() {
		if(_isUpsamplingAsked)
			return _isUpsamplingCompatible;
		_isUpsamplingAsked = true;
		_isUpsamplingCompatible = false;
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/pd/ver", "IS_V6");
		if(!ca.isError) {
			int version = 0;
			try {
				version = Integer.parseInt(ca.answer);
			}catch (NumberFormatException ne) {
				// error is suppressed
			}
			if(version>=3) {
				String receiverBoard = getReceiverBoard();
				if(receiverBoard != null 
						&& (receiverBoard.equals("TRIUMPH_1M_1") || receiverBoard.equals("TRIUMPH_1M_2")
							 || receiverBoard.equals("TRIUMPH2_1") || receiverBoard.equals("TRIUMPH2_2") || receiverBoard.equals("TRIUMPH2_3"))) {
					_isUpsamplingCompatible = false;
				} else
					_isUpsamplingCompatible = true;
			} else {
				_isUpsamplingCompatible = true;
			}
		}
		return _isUpsamplingCompatible;
	}
	
	public ReceiverWorkThread.CSFromVRS isUseCSFromVrs() {
		return _threadReceiverWork!=null ? _threadReceiverWork.isUseCSFromVrs() : ReceiverWorkThread.CSFromVRS.WGS84;
	}
	

	/**
	 * Both queries are sent even when the first fails.
	 */
	public V6State isV6Enabled() {
		
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pos/pd/ver", "IS_V6");
		CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("print,/par/pos/pd/mrtk", "MRTK");
		
		return processV6Answer(commandAnswer.isError,commandAnswer.answer,commandAnswer2.isError,commandAnswer2.answer);
		
	}
	
	/**
	 * TRIUMPH2 and TRIUMPH_3NR always use 'b', whatever the flag. Otherwise internal is 'a' on
	 * TRIUMPH3/TRIUMPH_1MP and 'c' elsewhere, and external is 'd'.
	 */
	public char modemChar(boolean isUseInternalModem) {
		char modem = isUseInternalModem?(isTriumph3()||isTriumph1MPlus()?'a':'c'):'d';
		return isTriumph2()||isTriumph3NR()?'b':modem;
	}
	
	public DaisyModeStartData modemDaisyChainData(boolean isUseInternalModem) {
		// Checked in order: the external modem first, then SIGMA, then OMEGA, TRIUMPH3 or
		// TRIUMPH_1MP, then the Triumph default.
		return isUseInternalModem?isSigma()?DaisyModeStartData.initForInternalModemSigma():(isOmega()||isTriumph3()||isTriumph1MPlus())?
				DaisyModeStartData.initForInternalModemOmega():DaisyModeStartData.initForInternalModemTriumph():
				DaisyModeStartData.initForBluetoothModem();
		
	}
	
	public boolean pairHPT(String addr) {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/dev/blt/b/chan/addr,\"" + addr +"\"", "PAIRHPT");
		return !ca.isError;
	}
	
	/**
	 * The first character is the hemisphere letter, and a match with byEW makes the value
	 * negative. Degrees start at index 1. Minutes and seconds are optional. Example:
	 * "W12d30m36.0s" with 'W' gives -(12 + 30/60 + 36/3600) = -12.51. Without a 'd' after index 0,
	 * or with an unparsable number, the result is NaN. s must be non-empty, because only
	 * NumberFormatException is caught.
	 */
	public double parseBaseCoordinate(String s, char byEW) {
		try {
			double sign = s.charAt(0)==byEW?-1.0:1.0;
			if(s.indexOf('d')>0) {
				return sign * (Integer.parseInt(s.substring(1, s.indexOf('d'))) 
						+  (s.indexOf('m')>0?Integer.parseInt(s.substring(s.indexOf('d')+1, s.indexOf('m'))):0.0)/60.0
						+  (s.indexOf('s')>0?Double.parseDouble(s.substring(s.indexOf('m')+1, s.indexOf('s'))):0.0)/3600.0);
			} 
		}
		catch(NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return Double.NaN;
	}
	 
	/**
	 * Expects "{size,time}", e.g. "{1024,t}" gives filesize 1024 and filetime "t". Any field count
	 * other than two leaves both values at their defaults. An unparsable size becomes 0.
	 */
	public ReceiverFileInfo parseFileInfo(String answer, String filename) {
		ReceiverFileInfo rv = new ReceiverFileInfo();
		rv.filename = filename;
		//{filesize,filetime}
		answer = answer.replace("{", "");
		answer = answer.replace("}", "");
		String[] sp = answer.split("\\,");
		if(sp.length==2) {
			try {
				rv.filesize = Integer.parseInt(sp[0].trim());
			}
			catch(NumberFormatException nfe) {
				rv.filesize = 0L;
			}
			rv.filetime = sp[1].trim();
		}
		return rv;
	}

	/**
	 * The model is read before the OAF check.
	 */
	public void postConnection() {
		checkReceiverModel();
		checkOAF();
	}
	
	/**
	 * Disconnects only after the receiver accepted the command.
	 */
	public boolean powerOff() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/power,off", "POWEROFF");
		boolean rv = !ca.isError;
		if(rv) {
			disconnect(true, true);
		}
		return rv;
	}

	/**
	 * Maps the position-engine version and the mrtk answer to a state. Version 43 or higher is
	 * V6_OK outright. From 3 up to 42 it depends on isUpsamplingHardwareOK(). At 2 it depends on
	 * the comma field count of the mrtk answer: 6 fields give V6_OK, 4 fields or a failed query
	 * give V4_OK, and any other count gives ERROR. An unparsable version counts as 0 and ends in
	 * ERROR. V6_403_OK is never returned here.
	 */
	public V6State processV6Answer(boolean first_error, String first_asnwer, boolean second_error, String second_asnwer) {
		if(first_error) {
			return V6State.ERROR;
		}
		int version = 0;
		try {
			version = Integer.parseInt(first_asnwer);
		}catch (NumberFormatException ne) {
			// error is suppressed
		}
		if(version>=43) {
			return V6State.V6_OK;
		}
		if(version>=3) {
			if(isUpsamplingHardwareOK()) {
				return V6State.V6_OK;
			}
			return V6State.V6_INCOMPATIBLE_HARDWARE;
		}
		if(version>=2) {
			
			if(second_error)
			{
				return V6State.V4_OK;
			}
			String[] sp = second_asnwer.split("\\,");
			if(sp!=null && sp.length == 6)
			{
				return V6State.V6_OK;
			}
			if(sp!=null && sp.length == 4)
			{
				return V6State.V4_OK;
			}
		}
		return V6State.ERROR;

	}
	
	
	/**
	 * Returns "" on a query error. An empty answer, or one containing "unknown", gives "unknown".
	 */
	public String readModemInfo(String command, String sysTag) {
		CommandAnswer ca = sendCommandAndReceiveAnswerWithoutQuotas(command, sysTag);
		if(ca.isError)
			return "";
		String rv = ca.answer;
		if(rv.length()==0 || rv.indexOf("unknown")!=-1)
			return "unknown";
		return rv;
	}

	public String readNote(int noteIdx) {
		CommandAnswer ca = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/note/str/" + noteIdx, "READNOTE");
		if(ca==null || ca.isError)
			return null;
		return ca.answer;
		
	}
	
	/**
	 * Notes hold key,value pairs, so values sit at odd indices. Note 0 must start with "fname" and
	 * have at least 3 fields. Note 2 must start with "start" and have at least 8 fields. Notes 1
	 * and 3 are optional. If note 1 has more than 3 fields, it must start with "sng", or the whole
	 * result is null.
	 */
	public SurveyInfoNotes readNotes() {
		SurveyInfoNotes rv = new SurveyInfoNotes();
		String s = readNote(0);
		if(s==null || s.length()<=0)
			return null;
		String[] sp = s.split("\\,");
		if(sp==null || sp.length<3 || (s=sp[0])==null || !s.equals("fname")) {
			return null;
		}
		rv.fileName = sp.length>1?sp[1]:"";
		rv.surveyMode = sp.length>3?sp[3]:"";
		s = readNote(1);
		if(s!=null && s.length()>0) {
			sp = s.split("\\,");
			if(sp!=null && sp.length>3) {
				if((s=sp[0])==null || !s.equals("sng")) {
					return null;
				}
				rv.stopAndGo = sp[1];
				rv.pointName = sp[3];
			}
		}
		s = readNote(2);
		if(s==null || s.length()<=1)
			return null;
		sp = s.split("\\,");
		if(sp==null || sp.length<8 || (s=sp[0])==null || !s.equals("start")) {
			return null;
		}
		rv.startTime = sp[1];
		rv.endTime = sp[3];
		rv.loggingRate = sp[5];
		rv.occupationTime = sp[7];
		s = readNote(3);
		if(s!=null && s.length()>0) {
			sp = s.split("\\,");
			if(sp!=null && sp.length>=8) {
				rv.antennaID = sp[1];
				rv.antennaHgt = sp[3];
				rv.antennaHgtType = sp[5];
				rv.elevationMask = sp[7];
			}
		}
		return rv;
	}
	
	/**
	 * Snapshots the work thread's settings before super.reconnect(), so
	 * restoreConnectionSettings() can reapply them. With no thread, the defaults are 0, false and
	 * null. _prevOrientation0 also serves as the calibration fallback in isCompassCalibrated() and
	 * isLevelsCalibrated().
	 */
	@Override
	public void reconnect(DeviceConnectionListener listener) {
		_prevfullAntennaHeightAPC = _threadReceiverWork!=null?_threadReceiverWork.getAntennaHeight():0;
		_previsDoPositionCorrectionByLevels = _threadReceiverWork!=null?_threadReceiverWork.isDoPositionCorrectionByLevels():false;
		_prevOrientation0 = _threadReceiverWork!=null?_threadReceiverWork.getOrientation0():null;
		_previsUseCompassLevelsFromController = _threadReceiverWork!=null?_threadReceiverWork.isUseCompassLevelsFromController():false;
		_previsUseCompassLevelsFromReceiver = _threadReceiverWork!=null?_threadReceiverWork.isUseCompassLevelsFromReceiver():false;
		super.reconnect(listener);
	}

	public boolean requestSpectrum() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("em,,jps/Sp", "EMSP");
		return !ca.isError;
	}
	
	public boolean resetPreviousRTKBaseParameters() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/pos/pd/ref/clean,on", "RESET");
		return !ca.isError;

	}
	
	public boolean resetRTK() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/pos/pd/reset,y", "RESETRTK");
		return !ca.isError;
	}
	
	public boolean resetRTKEngine(int engine) {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/pos/pd/resetonly/" + engine + ",y", "RESETENGINE");
		return !ca.isError;
	}
	
	public boolean resetReceiver() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,reset,yes", "RESET");
		boolean isError = ca.isError;
		if(!isError) {
			disconnect(true, true);
			return true;
		}
		return false;
	}
	
	/**
	 * All three commands are always sent in this order, even if an earlier one fails.
	 */
	public boolean resetTracking() {
		CommandAnswer ca1 = sendCommandAndReceiveAnswer("set,/par/lock/gps/sat,n", "RESETT1");
		CommandAnswer ca3 = sendCommandAndReceiveAnswer("set,/par/lock/gps/sat,y", "RESETT3");
		CommandAnswer ca5 = sendCommandAndReceiveAnswer("set,/par/pos/pd/reset,y", "RESETT5");
		return !ca1.isError && !ca3.isError && !ca5.isError;
	}

	/**
	 * Pulses the reset on, then after 500 ms off. Only the result of the "on" command is reported.
	 */
	public boolean restartIMU() {
		CommandAnswer ca1 = sendCommandAndReceiveAnswer("set,imu/resetx,on", "IMURESON");
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		sendCommandAndReceiveAnswer("set,imu/resetx,off", "IMURESOFF");
		boolean isError = ca1.isError;
		return !isError && !isError;
	}

	public void restoreConnectionSettings() {
		if(_threadReceiverWork!=null) {
			_threadReceiverWork.setAntennaHeight(_prevfullAntennaHeightAPC);
			_threadReceiverWork.setDoPositionCorrectionByLevels(_previsDoPositionCorrectionByLevels);
			_threadReceiverWork.setOrientation0(_prevOrientation0);
			_threadReceiverWork.setUseCompassLevelsFromController(_previsUseCompassLevelsFromController);
			_threadReceiverWork.setUseCompassLevelsFromReceiver(_previsUseCompassLevelsFromReceiver);
			
		}
		_isUpsamplingAsked = false; // the upsampling check is repeated on the next call
	}
	
	public boolean saveCompassCalibration() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/dev/compass/save,yes", "CALIB_COMPASS_100");
		return !ca.isError;
	}

	public boolean saveLevelsCalibration() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/dev/accel/save,y", "CALIB_LEVEL_SAVE");
		return !ca.isError;
	}

	public boolean sendCommand(String command) {
		if(_status==EConnectionStatus.CS_WORKED && _threadReceiverWork!=null) {
			// Works only while connected. "@name" runs the script "name", but a lone "@" is sent
			// as a plain command.
			if(command.startsWith("@") && command.length()>1) {
				return sendScript(command.substring(1));
			}
			command += "\n";
			return _threadReceiverWork.writeExternal(command.getBytes());
		}
		return false;
	}

	public CommandAnswer sendCommandAndReceiveAnswer(String command, String sysTag) {
		return sendCommandAndReceiveAnswer(command, sysTag, _timeout_normal_ms);
	}
	/**
	 * Always returns a non-null answer, with isError true unless a reply object was obtained. A
	 * timeout of 0 or less, or above 1,000,000 ms, is replaced by 1000 ms.
	 */
	public CommandAnswer sendCommandAndReceiveAnswer(String command, String sysTag, int timeoutms) {
		CommandAnswer rv = new CommandAnswer("", true); // we always return not null CommandAnswer
		rv.command = command;
		if(_threadReceiverWork != null && isWorking())
		{
			if(timeoutms<=0 || timeoutms>1000000)
				timeoutms = 1000;
			CommandAndAnswer caa = _threadReceiverWork.sendCommandAndReceiverAnswer(command, sysTag, timeoutms);
			if(caa==null) {
				return rv;
			}
			// wait on the CommandAndAnswer until the reply is signalled or the timeout elapses
			synchronized (caa) {
				try {
					// Returns on notify or after timeoutms. Either way, whatever caa holds at that
					// moment is copied into the result.
					caa.wait(timeoutms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				rv = new CommandAnswer(caa._answer, caa.isError);
				rv.command = command;
			}
		} else {
			if(_threadReceiverWork!=null) {
				_threadReceiverWork.releaseAllReplies();
			}
			rv.isError = true;
		}
		return rv;
	}

	/**
	 * Asynchronous: the reply goes to listener. true only means the request was handed to the work
	 * thread.
	 */
	public boolean sendCommandAndReceiveAnswer(String command, String sysTag, RTListener listener) {
		if(_threadReceiverWork==null)
			return false;
		_threadReceiverWork.sendCommandAndReceiverAnswer(command, sysTag, listener);
		return true;
	}

}
