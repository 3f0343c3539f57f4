package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;
import com.eldenia.cs.IWGS84ToNAD83Converter;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.io.IOException;
import java.util.ArrayList;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {

	/**
	 * Pairs a receiver command with the prefix that tags its answer, so batch answers can be
	 * matched by _prefix.
	 */
	public class ReceiverCommand {
		public String command;
		public String prefix;
		public ReceiverCommand(String cmd, String prfx) {
			command = cmd;
			prefix = prfx;
		}
	}
	/**
	 * OPTIONS means the receiver rejected the command with an answer mentioning "option".
	 */
	public enum ECommandResult { OK, ERROR, OPTIONS }
	public enum WiFiSetupResult { OK, ERROR, ADDR_ERR, MASK_ERR, GW_ERR, CLIENT_ERR, SERVER_ERR, SSID_ERR, MODE_ERR, WPA_ERR, WEP_ERR }

	protected ReceiverWorkThread _threadReceiverWork;

	private boolean _useIMU;

	public WiFiSetupResult setWLANSettings(WLANSettings wLANSettings) {
		if (wLANSettings == null) {
			return WiFiSetupResult.ERROR;
		}

		// Every setting is sent even after an earlier one fails. The result names only the first
		// failing step, in the order address, mask, gateway, DHCP client, DHCP server, SSID, AP
		// mode, WPA, WEP.
		CommandAnswer ansAddr = sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/addr,\"" + wLANSettings.IP + "\"", "SETWLANIP");
		CommandAnswer ansMask = sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/mask,\"" + wLANSettings.Mask + "\"", "SETWLANMASK");
		CommandAnswer ansGw = sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/gw,\"" + wLANSettings.Gateway + "\"","SETWLANGATEWAY");
		CommandAnswer ansClient = sendCommandAndReceiveAnswer("set,/par/net/dhcp/client/mode," + (wLANSettings.dhcp == WLANSettings.DHCP.CLIENT ? "on" : "off"), "SETDHCPCLIENT");
		CommandAnswer ansServer = sendCommandAndReceiveAnswer("set,/par/net/dhcp/server/mode," + (wLANSettings.dhcp == WLANSettings.DHCP.SERVER ? "on" : "off"), "SETDHCPSERVER");
		if (this.isTriumph3() || this.isOmega() || this.isTriumph1MPlus()) {
			// On these models an error on the DHCP server setting is ignored, so SERVER_ERR is
			// never returned for them.
			ansServer.isError = false;
		}
		CommandAnswer ansSsid = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/ssid,\"" + wLANSettings.SSID + "\"","SETWLANSSID");
		CommandAnswer ansWLAN = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,\"" + wLANSettings.WLANAPMode + "\"","SETWLANAPMODE");

		boolean wpaError = false;
		// WLANAPMode must not be null. The match is exact and case-sensitive, and any mode other
		// than "wpa" or "wep" sends no password.
		if (wLANSettings.WLANAPMode.equals("wpa")) {
			CommandAnswer ansWpaPass = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/passphrase,\"" + wLANSettings.Password + "\"", "SETWLANPASS");
			wpaError = ansWpaPass.isError;
		}

		boolean wepError = false;
		if (wLANSettings.WLANAPMode.equals("wep")) {
			CommandAnswer ansWpaPass1 = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key1,\"" + wLANSettings.Password + "\"", "SETWLANPASS1");
			CommandAnswer ansWpaPass2 = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key2,\"" + wLANSettings.Password + "\"", "SETWLANPASS2");
			CommandAnswer ansWpaPass3 = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key3,\"" + wLANSettings.Password + "\"", "SETWLANPASS3");
			CommandAnswer ansWpaPass4 = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key4,\"" + wLANSettings.Password + "\"", "SETWLANPASS4");
			// WEP counts as failed only when all four key commands fail; one accepted key is
			// enough.
			wepError = ansWpaPass1.isError &&
					ansWpaPass2.isError &&
					ansWpaPass3.isError &&
					ansWpaPass4.isError;
		}

		return
				ansAddr.isError ? WiFiSetupResult.ADDR_ERR :
					ansMask.isError ? WiFiSetupResult.MASK_ERR :
						ansGw.isError ? WiFiSetupResult.GW_ERR :
							ansClient.isError ? WiFiSetupResult.CLIENT_ERR :
								ansServer.isError ? WiFiSetupResult.SERVER_ERR :
									ansSsid.isError ? WiFiSetupResult.SSID_ERR :
										ansWLAN.isError ? WiFiSetupResult.MODE_ERR :
											wpaError ? WiFiSetupResult.WPA_ERR :
												wepError ? WiFiSetupResult.WEP_ERR :
													WiFiSetupResult.OK;

	}
/**
 * Set the coordinate system converter
 * @param converter - the specific coordinate system converter
 */
	public void setWgs84ToNad83Converter(IWGS84ToNAD83Converter converter) {
		if(_threadReceiverWork != null)
			_threadReceiverWork.setWgs84ToNad83Converter(converter);
	}

	/**
	 * sets the WiFi mode of the receiver
	 * @param type : WiFi mode value sent to the receiver
	 */
	public boolean setWiFiMode(String type)
	{
		CommandAnswer ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode,"+type, "TURNWIFI");
		return !ans.isError;
	}

	public boolean sleepMode()
	{
		CommandAnswer ans = sendCommandAndReceiveAnswer("set,/par/sleep,off", "SLEEPMODE");
		boolean result = !ans.isError;
		if (result) {
			// The connection is dropped only after the receiver accepted the command.
			disconnect(true, true);
		}
		return result;
	}

	public void sleep_ms(int timeout)
	{
		try {
			// An interrupt ends the wait early and is swallowed, so the thread's interrupt flag is
			// left cleared.
			Thread.sleep(timeout);
		} catch(InterruptedException e){}
	}

	@Override
	public boolean startBluetoothConnectThread(BluetoothDevice serverInfo)
	{
		// Replaces any previous connect thread under the mutex and always returns true.
		synchronized (_threadConnectMutex) {
			_threadConnect = new BluetoothConnectThread(serverInfo, this);
			_threadConnect.start();
			return true;
		}
	}

	@Override
	public boolean startCommunication() {
		// Order matters: base startup first, then restored settings, then status bar messages. The
		// result of super is not used, so this always returns true.
		super.startCommunication();

		restoreConnectionSettings();

		enableMessagesForStatusBarWithPreviousMessages();

		return true;
	}

	public ECommandResult startCompassCalibration() {
		if (isTriumph3NR() || isTriumph1MPlus()) {
			// On these models the intervals are set to 100 ms and the magnetometer and IMU are
			// turned on before init. The answers to this batch are not checked.
			ReceiverCommand[] initCompassWith100mSec = new ReceiverCommand[] {
					new ReceiverCommand("set,/par/mag/msint,100", "MSINT1"),
					new ReceiverCommand("set,/par/imu/dev/msint,100", "MSINT2"),
					new ReceiverCommand("set,/par/mag/mode,on", "MSINT3"),
					new ReceiverCommand("set,/par/imu/dev/mode,on", "MSINT4"),
			};
			sendCommandsAndReceiveAnswers(initCompassWith100mSec, "MSINTC");
		}

		// Init compass
		CommandAnswer ansInit = sendCommandAndReceiveAnswer("set,/par/dev/compass/init,y", "CALIB_COMPASS_1");
		if (ansInit.isError) {
			// An error whose answer mentions "option" is reported as OPTIONS, separately from
			// other errors.
			if (ansInit.answer.contains("option")) {
				return ECommandResult.OPTIONS;
			} else {
				return ECommandResult.ERROR;
			}
		}

		// Start calibration
		CommandAnswer ansCalibr = sendCommandAndReceiveAnswer("set,/par/dev/compass/calibr,y", "CALIB_COMPASS_3");
		if (ansCalibr.isError) {
			if (ansCalibr.answer.contains("option")) {
				return ECommandResult.OPTIONS;
			} else {
				return ECommandResult.ERROR;
			}
		}

		return ECommandResult.OK;
	}


	public boolean startDuoCalibration() {
		disableQuattroData();

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,pos/pd/hd/tune,on", "Q3"));

		ArrayList<CommandAndAnswer> ans = sendCommandsAndReceiveAnswers(
				commands.toArray(new ReceiverCommand[0]),"OUTSATS");
		for (CommandAndAnswer un : ans)	{
			if (un.isError)	{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean startEthernetConnectThread(ReceiverInfo serverInfo)
	{
		synchronized (_threadConnectMutex) {
			_threadConnect = new EthernetConnectThread(serverInfo, this);
			_threadConnect.start();
			return true;
		}
	}


	public boolean startGyroCalibration() {
		boolean imuon = false;
		boolean calbgyro = false;
		boolean successfully = setMsints(10, 10);

		// The answer to the epochs setting is not checked.
		sendCommandAndReceiveAnswer("set,imu/calib/epochs,500", "CALIB_GYRO_PREP");

		if (isTriumph3NR() || isTriumph1MPlus()) {
			CommandAnswer ansImuDev = sendCommandAndReceiveAnswer("set,imu/dev/mode,on", "ON_IMU");
			// imuon holds the error flag of the IMU-on command, not the IMU state.
			imuon = ansImuDev.isError;
		}

		CommandAnswer ansCalbGyro = sendCommandAndReceiveAnswer("set,imu/mode,calib", "CALIB_GYRO");
		calbgyro = ansCalbGyro.isError;

		// If Gyro was started somehow, so return True anyway
		successfully = !calbgyro || successfully && !imuon && !calbgyro;

		return successfully;
	}

	public boolean startIMUOnScript(boolean isIMUSurveyMoving) {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		int msInt = 20;
		// Without a moving survey, pos and raw intervals use the literal 20, not msInt.
		commands.add(new ReceiverCommand("set,pos/msint," + (isIMUSurveyMoving ? "" + JMTBranches._IMUMovingTipMSINT : "" + 20), "001"));
		commands.add(new ReceiverCommand("set,raw/msint," + (isIMUSurveyMoving ? "" + JMTBranches._IMUMovingTipMSINT : "" + 20), "002"));
		if (isTriumph3NR() || isTriumph1MPlus()) {
			commands.add(new ReceiverCommand("set,imu/dev/msint," + (isIMUSurveyMoving ? "" + JMTBranches._IMUMovingTipMSINT : "" + msInt), "003"));
			commands.add(new ReceiverCommand("set,/par/imu/dev/mode,on", "003"));
		}
		commands.add(new ReceiverCommand("set,/par/raw/dopp/smi,10", "004"));
		commands.add(new ReceiverCommand("set,/par/pos/pd/mode,extrap", "062"));

		ArrayList<CommandAndAnswer> ans = sendCommandsAndReceiveAnswers(
				commands.toArray(new ReceiverCommand[0]),"ATTREF");
		boolean error = false;
		for (CommandAndAnswer un : ans)	{
			if (un.isError)	{
				error = true;
			}
		}
		// The IMU is marked in use even if some commands failed.
		_useIMU = true;
		return !error;
	}

	public boolean startIMURawFile() {
		CommandAnswer ansStartLog1 = sendCommandAndReceiveAnswer("create,:a", "IMUSTARTFILE1");
		CommandAnswer ansStartLog2 = sendCommandAndReceiveAnswer("em,cur/file/a,jps/{JP:{,,1,0x1c},PM:{,,,0x37},RT,PV,pV,fA,tA,aV,pE,pe:0.5,dV,lA,LO:1,EE,ET}:0.01", "IMUSTARTFILE3");
		return !ansStartLog1.isError && !ansStartLog2.isError;
	}

	public boolean startIMUSurveyRealTimeAuto() {
		clearIMUData();
		CommandAnswer ans = sendCommandAndReceiveAnswer("em,,jps/pE:0.2", "IMUSTART5");
		_useIMU = true;
		return !ans.isError;
	}

	public boolean startIMUSurveyRealTimeManual() {
		clearIMUData();
		CommandAnswer ans = sendCommandAndReceiveAnswer("em,,jps/pE:0.2", "IMUSTART5");
		_useIMU = true;
		return !ans.isError;
	}

	public boolean startIMUSurveySwingAuto() {
		// The result reflects only "imu/start". The answer to the pE output command is ignored.
		CommandAnswer ansImu = sendCommandAndReceiveAnswer("set,imu/start,on", "IMUSTART3");
		clearIMUData();
		sendCommandAndReceiveAnswer("em,,jps/pE:0.2", "IMUSTART5");
		_useIMU = true;
		return !ansImu.isError;
	}

	public boolean startIMUSurveySwingManual() {
		CommandAnswer ansImu = sendCommandAndReceiveAnswer("set,imu/start,on", "IMUSTART3");
		clearIMUData();
		sendCommandAndReceiveAnswer("em,,jps/pE:0.1", "IMUSTART5");
		_useIMU = true;
		return !ansImu.isError;
	}

	public boolean startIMUSurveyTilt1Hz() {
		clearIMUData();
		// The surveys differ only in the pE rate: 0.5 here, 0.2 for auto and real-time, 0.1 for
		// manual.
		CommandAnswer ans = sendCommandAndReceiveAnswer("em,,jps/pE:0.5", "IMUSTART5");
		_useIMU = true;
		return !ans.isError;
	}

	public boolean startIMUSurveyTiltAuto() {
		clearIMUData();
		CommandAnswer ans = sendCommandAndReceiveAnswer("em,,jps/pE:0.2", "IMUSTART5");
		_useIMU = true;
		return !ans.isError;
	}

	public boolean startIMUSurveyTiltManual() {
		clearIMUData();
		CommandAnswer ans = sendCommandAndReceiveAnswer("em,,jps/pE:0.1", "IMUSTART5");
		_useIMU = true;
		return !ans.isError;
	}


	/*
	 * @param level - calibration step [1 .. 6]
	 */
	public ECommandResult startLevelsCalibration(int level) {
		if (level < 1 || level > 6) return ECommandResult.ERROR;

		if (level == 1) {
			// Check if calibration was initialized already
			CommandAnswer ansInit = sendCommandAndReceiveAnswer("print,/par/dev/accel/calib/result", "CALIB_LEVEL_INIT");
			boolean calibInitPerformed = !ansInit.isError && ansInit.answer.trim().equals("y");
			// Init is also sent when the query itself failed. The init answer is not checked.
			if (!calibInitPerformed) {
				// Init if not initialized
				sendCommandAndReceiveAnswer("set,/par/dev/accel/init,y", "CALIB_LEVEL_INIT");
			}
		}

		// Levels 1..6 map to calibration indexes 0..5. For example, level 3 sends "calibr,2,y"
		// with prefix CALIB_LEVEL_EDGE3.
		CommandAnswer ansStep = sendCommandAndReceiveAnswer("set,/par/dev/accel/calibr," + (level - 1) + ",y", "CALIB_LEVEL_EDGE" + level);

		if (ansStep.isError) {
			if (ansStep.answer.contains("option")) {
				return ECommandResult.OPTIONS;
			} else {
				return ECommandResult.ERROR;
			}
		}

		return ECommandResult.OK;
	}


	public boolean startMessagepg() {
		CommandAnswer ans = sendCommandAndReceiveAnswer("em,,jps/pg:0.1", "STARTTILTPG");
		return !ans.isError;
	}

	public boolean startQuattroCalibration() {
		disableQuattroData();

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,att/length/ab,0", "Q1"));
		commands.add(new ReceiverCommand("set,att/fast/out/angles,off", "Q2"));
		commands.add(new ReceiverCommand("set,att/tune,on", "Q3"));

		ArrayList<CommandAndAnswer> ans = sendCommandsAndReceiveAnswers(
				commands.toArray(new ReceiverCommand[0]),"OUTSATS");
		for (CommandAndAnswer un : ans)	{
			if (un.isError)	{
				return false;
			}
		}
		return true;
	}

	public int startRTPKProcess(boolean isNextMode, int length) {
		int rtpkJobNumber = getRTPKJobNumber();
		// -2 from getRTPKJobNumber means no job number is available, and callers get -1.
		if (rtpkJobNumber == -2) {
			return -1;
		}

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/rtpk/file,/cur/file/b", "RTPKFILE"));
		// In "next" mode the length argument is not used.
		commands.add(isNextMode ?
				new ReceiverCommand("set,/par/rtpk/opts,\"--mode=next\"", "RTPKOPTS") :
					new ReceiverCommand("set,/par/rtpk/opts,\"--mode=fast length=" + length + "\"", "RTPKOPTS")
				);
		commands.add(new ReceiverCommand("set,/par/rtpk/job," + rtpkJobNumber, "RTPKJOB"));

		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "RTPKSTART");
		for (CommandAndAnswer un : answers)	{
			// Only file and job errors abort. A rejected RTPKOPTS command still lets the job
			// start.
			if (un.isError && (un._prefix.equals("RTPKEM") || un._prefix.equals("RTPKJOB") || un._prefix.equals("RTPKFILE"))) {
				return -1;
			}
		}

		// Wait til RTPK is running
		long t1 = System.currentTimeMillis();
		// Polls without pausing for up to 2000 ms. The job number is returned even if the state
		// never becomes "running".
		while(System.currentTimeMillis() - t1 < 2000) {
			if (getRTPKState().equals("running")) break; // Exit the waiting loop
		}


		return rtpkJobNumber;
	}

	public boolean startReceiverFile(String name, double freq) {

		sendCommandAndReceiveAnswer("create,/msg/def/jps/mp", "mp");

		//create the log file
		CommandAnswer ansru = null;
		// A name of up to 31 characters is kept. A longer one keeps only the part from index 30,
		// so a 40-character name becomes 10 characters and a 32-character one becomes 2.
		if(name.length() > 31) {
			// drop the first 30 characters of a long name
			name = name.substring(30);
		}
		ansru = sendCommandAndReceiveAnswer("create,\"" + name + "\"", "CREATEFILE");
		boolean created = ansru != null && !ansru.isError;

		// indexOf > 0 matches the phrase only when it is not at the very start of the answer. In
		// that case the existing file is reopened and that result replaces the create result.
		if(ansru != null && ansru.answer != null && ansru.answer.indexOf("already exists") > 0)
		{
			//open a file with still existent name
			ansru = sendCommandAndReceiveAnswer("set,/cur/log,\"" + name + "\"", "APPENDFILE");
			created = ansru != null && !ansru.isError;
		}

		//start logging
		ansru = sendCommandAndReceiveAnswer("em,cur/log,/msg/def:" + freq, "STARTLOG");
		boolean started = ansru != null && !ansru.isError;

		return created && started;
	}
	public boolean startReceiverFileB(String name, double freq) {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("dm,/cur/file/b", "FILEB1"));
		commands.add(new ReceiverCommand("remove,/log/" + name, "FILEB2"));
		commands.add(new ReceiverCommand("create,\"" + name + "\":b", "FILEB3"));
		commands.add(new ReceiverCommand("em,/cur/file/b,/msg/def:1", "FILEB4"));
		commands.add(new ReceiverCommand("set,/par/rtcm3/rover/out/port,/cur/file/b", "FILEB5"));


		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "FILEB");
		for (CommandAndAnswer un : answers)	{
			// Only create and enable errors fail the call. Errors from dm, remove and the RTCM3
			// port setting are ignored.
			if (un.isError && (un._prefix.equals("FILEB3") || un._prefix.equals("FILEB4"))) {
				return false;
			}
		}

		return true;
	}

	public boolean startReceiverFileNmea(String name, ArrayList<String> messages) {
		if(name.length() > 31) {
			// drop the first 30 characters of a long name
			name = name.substring(30);
		}
		CommandAnswer ans = sendCommandAndReceiveAnswer("create,\"" + name + "\"", "CREATEFILE");
		boolean created = ans != null && !ans.isError;
		if(ans != null && ans.answer != null && ans.answer.indexOf("already exists") > 0) {
			//open a file with still existent name
			ans = sendCommandAndReceiveAnswer("set,/cur/log,\"" + name + "\"", "APPENDFILE");
			created = ans != null && !ans.isError;
		}

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		for (String s : messages) {
			// Each entry must be "NAME:rate". Entries without exactly one colon are skipped, so
			// "GGA:1" becomes "em,/cur/file/a,nmea/GGA:1". An empty list sends nothing and returns
			// the create result.
			String[] parts = s.split("\\:");
			if (parts.length == 2) {
				String msg = parts[0].trim();
				// ATT is sent as P_ATT, but the answer prefix keeps the name as given.
				if (msg.equals("ATT")) {
					msg = "P_ATT";
				}
				String freqStr = parts[1].trim();
				commands.add(new ReceiverCommand("em,/cur/file/a,nmea/" + msg + ":" + freqStr, "MSG_" + parts[0].trim()));
			}
		}
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "NMEA");
		for (CommandAndAnswer un : answers)	{
			// Any rejected message makes the call fail, even if the file was created.
			if (un.isError) {
				return false;
			}
		}


		return created;
	}


	/**
	 * starts UHF spectrum scan using specified parameters
	 * @param modem - modem identifier used in the parameter path
	 * @param start - start frequency
	 * @param stop - stop frequency
	 * @param step - frequency step
	 */
	public boolean startUHFSpectrumScan(char modem, int start, int stop, int step) {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		// set modem scan mode
		commands.add(new ReceiverCommand("set,/par/modem/" + modem + "/uhf/scan/mode,scan", "UHFSPEC_SCAN"));
		// set frequency range
		commands.add(new ReceiverCommand("set,/par/modem/" + modem + "/uhf/scan/freq/start," + start, "UHFSPEC_FREQ1"));
		commands.add(new ReceiverCommand("set,/par/modem/" + modem + "/uhf/scan/freq/stop," + stop, "UHFSPEC_FREQ2"));
		// set frequency step
		commands.add(new ReceiverCommand("set,/par/modem/" + modem + "/uhf/scan/freq/step," + step, "UHFSPEC_STEP"));
		// The timeout is fixed at 1500 whatever the step or range.
		commands.add(new ReceiverCommand("set,/par/modem/" + modem + "/uhf/scan/timeout,1500", "UHFSPEC_TIMEOUT"));
		commands.add(new ReceiverCommand("em,,jps/ms", "UHFSPEC_EM"));
		// Switching the modem to scan is sent last, after the range, step, timeout and output are
		// set.
		commands.add(new ReceiverCommand("set,/par/modem/" + modem + "/mode,scan", "UHFSPEC_SCAN"));

		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "UHFSPEC");
		for (CommandAndAnswer un : answers) if (un.isError) return false;

		return true;
	}

	public void stopConnection(DeviceConnectionListener listener)
	{
		interruptConnectThread();
		// A null listener keeps the previous one. The listener is told of the termination before
		// the disconnect runs.
		if (listener != null) _listener = listener;

		// Notify disconnected
		if (_listener != null) _listener.connectedError(new IOException("terminated by user"));

		disconnect(true, true);
	}


	public boolean stopDuoCalibration() {
		disableQuattroData();

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,pos/pd/hd/tune,off", "Q3"));

		ArrayList<CommandAndAnswer> ans = sendCommandsAndReceiveAnswers(
				commands.toArray(new ReceiverCommand[0]),"OUTSATS");
		for (CommandAndAnswer un : ans)	{
			if (un.isError)	{
				return false;
			}
		}
		return true;
	}

	public boolean stopIMUMessages() {
		CommandAnswer ans = sendCommandAndReceiveAnswer("dm,,jps/pE", "IMUSTOP2");
		// The IMU is marked unused even if the stop command failed.
		_useIMU = false;
		return !ans.isError;
	}

	public boolean stopIMUOnScript() {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/raw/dopp/smi,3", "063"));
		if (isTriumph3NR() || isTriumph1MPlus()) {
			commands.add(new ReceiverCommand("set,/par/imu/dev/mode,off", "067"));
		}

		ArrayList<CommandAndAnswer> ans = sendCommandsAndReceiveAnswers(
				commands.toArray(new ReceiverCommand[0]),"ATTREF");
		boolean error = false;
		for (CommandAndAnswer un : ans)	{
			if (un.isError)	{
				error = true;
			}
		}
		// The IMU is marked unused even if a command failed.
		_useIMU = false;
		return !error;
	}

	public boolean stopIMUSurveySwingAuto() {
		// Sends nothing and always succeeds.
		return true;
	}

	public boolean stopIMUSurveySwingManual() {
		CommandAnswer ans = sendCommandAndReceiveAnswer("set,imu/count,on", "IMUSTOP");
		return !ans.isError;
	}


	public boolean stopIMUSurveyTiltAuto() {
		CommandAnswer ans = sendCommandAndReceiveAnswer("dm,,jps/pE", "IMUSTOP");
		// Output is stopped before the IMU data is cleared.
		clearIMUData();
		_useIMU = false;
		return !ans.isError;
	}


}
