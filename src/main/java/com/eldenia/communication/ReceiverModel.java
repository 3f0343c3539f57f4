package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

//commands like: connecting to receiver, checking oaf, sending commands to receiver etc.
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {

	public enum EEnableMessages {
		EM_NOTHING,
		EM_SATELLITES,
		EM_MESSAGES_STATUS_BAR,
		EM_MESSAGES_STATUS_BAR_VRS,
		EM_MESSAGES_STAKEOUT,
		EM_MESSAGES_STAKEOUT_VRS,
		EM_CALIBRATION,
		EM_GGA,
		EM_SC,
		EM_QUATTRO
	};

	public enum SurveyingDevice {
		GNSS_RECEIVER,
		TS//Total Station
	};

	public class ReceiverCommand {
		public String command;
		public String prefix;

		public ReceiverCommand(String command, String prefix) {
			this.command = command;
			this.prefix = prefix;
		}
	}

    static ConnectionConfiguration.TSType _tsType = ConnectionConfiguration.TSType.LEICA;
    protected static volatile ReceiverModel _instance;

    /**
     * The type is chosen from the static settings only on first creation, so setSurveyingDevice or
     * freeInstance is needed for a later change to take effect. The new instance is also
     * registered as the communication and map position listener.
     */
    public static synchronized ReceiverModel getInstance() {
	    if (_instance==null) {
            _instance = _surveyingdevice == SurveyingDevice.TS ? new TSModel(_tsType, _surveyingdevicemodel) : new ReceiverModel();
            UtilsCommunication.setCommunication(_instance);
            MapCurrentPositionProvider.setCurrentPositionListener(_instance);
	    }
		return _instance;
	}

	public static final String NO_LAST_REPORT = "no last report";
	public static final int OAF_UNKNOWN = 100000;

	private int _oafExperationDate;
	private OAFCheckListener _oafCheckListener;

	public static String AIMPortToString(char port) {
		switch(port) {
			case 'i': return "mdm/a";
			case 'H': return "blt/a";
			case 'U': return "usb/a";
			case 'P': return "tcpcl/a";
			case 'A': return "tcp/a";
			case 'B': return "tcp/b";
			case 'C': return "tcp/c";
			case 'D': return "tcp/d";
			case 'a': return "ser/a";
			case 'b': return "ser/b";
			case 'c': return "ser/c";
			case 'd': return "ser/d";
		}
		return "";
	}

	/**
	 * This is the reverse of AIMPortToString after every "dev/" is removed, so "dev/tcp/a" gives
	 * 'A'. Null or unknown names give ' '.
	 */
	public static char stringToAIMPort(String str) {
		if(str == null)  return ' ';
		str = str.replace("dev/", "");
		if(str.equals("ser/a")) return 'a';
		if(str.equals("ser/b")) return 'b';
		if(str.equals("ser/c")) return 'c';
		if(str.equals("ser/d")) return 'd';
		if(str.equals("tcp/a")) return 'A';
		if(str.equals("tcp/b")) return 'B';
		if(str.equals("tcp/c")) return 'C';
		if(str.equals("tcp/d")) return 'D';
		if(str.equals("tcpcl/a")) return 'P';
		if(str.equals("usb/a")) return 'U';
		if(str.equals("blt/a")) return 'H';
		if(str.equals("mdm/a")) return 'i';
		return ' ';
	}

	/**
	 * Sigma is tested first, so its port wins over any other model check that also matches.
	 */
	public String GSM() {
		return isSigma() ? "dev/ser/c" : (isOmega() || isTriumph3() || isDelta3() || isTriumph3NR() || isTriumph1MPlus() ? "dev/gsm/a" : (isAlpha() ? "dev/ser/b" : "dev/ser/c"));
	}

	public String UHF() {
		return isSigma() ? "dev/ser/b" : (isOmega() || isTriumph3() || isDelta3() || isTriumph3NR() || isTriumph1MPlus() ? "dev/mdm/a" : "dev/ser/d");
	}

	public String BLUETOOTH() {
		return isSigma() ? "dev/ser/e" : (isAlpha2() ? "dev/ser/b" : (isAlpha() ? "dev/ser/e" : "dev/blt/a"));
	}

	static final boolean IS_NEW_PG = false;
	static final int JMT_OAF_BIT = 128;
    int _oaf_index;

    private int _oafExperationDays = OAF_UNKNOWN;//number of days

    private boolean _isOAFForJMT = false;//true - if OAF for JAVAD, false - if OAF for 3rdparty
	protected ReceiverWorkThread _threadReceiverWork;
	
	boolean _previsDoPositionCorrectionByLevels;
	double _prevfullAntennaHeightAPC;
	double[] _prevOrientation0;

	boolean _previsUseCompassLevelsFromReceiver = false;
	boolean _previsUseCompassLevelsFromController = false;

	protected int _hasIMU = -1;
	private boolean _useIMU = false;
	protected int _hasIMUTilt = -1;
	
	public class ThreadReturnValue {
		public UnpairError result = UnpairError.ERROR;
		public String resultString = "";//could be list return codes etc.
	}

	ThreadReturnValue _lock;

	public enum EConnectionQuality {
		CONNECTION_OK,
		CONNECTION_RECONNECT,
		CONNECTION_LOW_SIGNAL,
		CONNECTION_DISCONNECTED
	}

	DeviceConnectionListener _unpair_listener;
	String _last_aim_port = "dev/tcpcl/a";//by default
	static String _surveyingdevicemodel = "JAVAD";

	static SurveyingDevice _surveyingdevice = SurveyingDevice.GNSS_RECEIVER;

	public static String getSurveyingDeviceModel() {
		return _surveyingdevicemodel;
	}

	public static SurveyingDevice getSurveyingDevice() {
		return _surveyingdevice;
	}

	public static boolean isGPS() {
		return _surveyingdevice == SurveyingDevice.GNSS_RECEIVER;
	}

	public static boolean isTS() {
		return _surveyingdevice == SurveyingDevice.TS;
	}

	public static boolean isJMATE() {
		return _surveyingdevicemodel != null && _surveyingdevicemodel.equals("JMATE");
	}

	public static boolean isS910() {
		return _surveyingdevicemodel != null && _surveyingdevicemodel.equals("Leica S910");
	}

	public static ConnectionConfiguration.TSType getTsType() {
		return _tsType;
	}

	/**
	 * Both global hooks are cleared with the instance so neither keeps calling a discarded
	 * receiver.
	 */
	public static synchronized void freeInstance() {
		_instance = null;
		UtilsCommunication.setCommunication(null);
		MapCurrentPositionProvider.setCurrentPositionListener(null);
	}

	boolean _isUpsamplingAsked = false;
	boolean _isUpsamplingCompatible = false;

	/**
	 * This installs the given receiver directly, bypassing getInstance's choice of type, and then
	 * records the device settings for later getInstance calls.
	 */
	public static void setSurveyingDevice(ReceiverModel receiver, SurveyingDevice ts1, String model, ConnectionConfiguration.TSType tsType) {

		freeInstance();
		_instance = receiver;
		UtilsCommunication.setCommunication(_instance);
		MapCurrentPositionProvider.setCurrentPositionListener(_instance);

		_surveyingdevice = ts1;
		_surveyingdevicemodel = model;
		_tsType = tsType;
	}

	String _last_modem_mode = "off";

	private EEnableMessages _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;//by default

	boolean _enableNtripData = true;
    public ReceiverModel() {
    }

	private int pos = 100;
	private int rawPos = 100;
	private int imuDev = 20;
	private double poleHeight = 0.0;
	private String extrapOrDelay = "delay";
	private boolean isTiltEnabled = false;


	/**
	 * Only a period written literally as 1 before ',' or '}', or after '{', is replaced. Example:
	 * ":1," with pos 0.5 becomes ":0.5,". Locale.US keeps the decimal point a dot.
	 */
	public static String applyPeriodToCorrectionMessages(String mask, double pos) {
		mask = mask.replace(":1,", String.format(Locale.US, ":%.1f,", pos));
		mask = mask.replace(":{1,", String.format(Locale.US, ":{%.1f,", pos));
		mask = mask.replace(":1}", String.format(Locale.US, ":%.1f}", pos));
		return mask;
	}

	protected String _receiver_board;

	protected String _receiver_model;

	public void checkReceiverModel() {
		if(_threadReceiverWork != null && isWorking()) {
			if(_receiver_model == null || _receiver_model.length() == 0) {
				_receiver_model = getReceiverModel();
				if(_receiver_model != null && _threadReceiverWork != null) {
						_threadReceiverWork.setReceiverModel(_receiver_model);
				}
			}
		}		
	}
	
	public void checkReceiverBoard() {
		if(_receiver_board == null || _receiver_board.length() == 0)
			_receiver_board = getReceiverBoard();
	}
	
	public boolean connectToHPT(HPTModem modem, boolean isSwitchingOnExternalGnss) {
		
		
		char externalModem = modemChar(isSwitchingOnExternalGnss);
		//prepare daisy chain data here 
		DaisyModeStartData data = modemDaisyChainData(isSwitchingOnExternalGnss);
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/modem/" + externalModem + "/mode", "MMODE1");
		if(answer.isError) return false;
		// The mode read here is kept before it is switched off; if reading it fails, nothing has
		// been changed yet.
		_last_modem_mode = answer.answer.trim();
		if(!_last_modem_mode.equals("off")) {	
			answer = sendCommandAndReceiveAnswer("set,/par/modem/" + externalModem + "/mode,off", "MMODE2");
			if(answer.isError) return false;
			int counter = 0;
			// wait until the modem reports it is off, at most a few polls
			do {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				
				answer = sendCommandAndReceiveAnswer("print,/par/modem/" + externalModem + "/state", "MMODE3");
				if(answer.isError) break;
				String modeget = answer.answer.trim();
				// The empty branch keeps polling while the state is not "off" and counter is at
				// most 4. That makes at most six polls, about 1.2 s, and then it carries on even
				// if the modem never reported off.
				if(counter <= 4 && !modeget.equals("off"));
				else break;
				counter++;
			} while(true);
		}
		
		answer = sendCommandAndReceiveAnswer("set,/par/modem/" + externalModem + "/driver,off", "MMODE4");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/modem/" + externalModem + "/mode,uhf", "MMODE5");
		boolean res = !answer.isError && !answer2.isError;
		// Daisy chain is entered even if the driver or mode command failed; both results only
		// reach the return value.
		boolean res2 = enterDaisyChain(data);
		// This needs a live worker thread. Reading is paused after the modem takes over its
		// streams, so the worker stops reading the modem's traffic.
		modem.connectToStream(_threadReceiverWork.getInputStream(), _threadReceiverWork.getOutputStream(), false);
		_threadReceiverWork.pauseReading();
		return res && res2;
	}

	public EConnectionQuality checkConnection() {
		if((isWorking())) {
			String model = getReceiverModel();
			boolean noModel = (model == null || model.length() == 0);
			long lastReadTime = _threadReceiverWork != null ? _threadReceiverWork.getLastReadTime() : 0;
			// When there is no worker, lastReadTime is 0, so a missing model always triggers a
			// reconnect. With a worker, the model must be missing and no data read for 20 s.
			if(noModel && (System.currentTimeMillis() - lastReadTime) > 20000) {
				reconnect(_listener);
				return EConnectionQuality.CONNECTION_RECONNECT;
			}
			if(_socketBluetooth != null) {
				int rssi = getBluetoothRSSI();

				int expectedRssiLevel = -25;
				if(isTriumph3NR() || isTriumph1MPlus()) expectedRssiLevel = -41;
				// An RSSI of 0 is treated as unknown, not as weak. Triumph3NR and Triumph1MPlus
				// accept a weaker signal, down to -41.
				if(rssi != 0 && rssi < expectedRssiLevel) return EConnectionQuality.CONNECTION_LOW_SIGNAL;
			} else {
				int rssi = getWiFiRSSI();
				// Wi-Fi values of 0 or 160 and above count as OK.
				if(rssi > 0 && rssi < 160) return EConnectionQuality.CONNECTION_LOW_SIGNAL;
			}
			return EConnectionQuality.CONNECTION_OK;
		}
		return EConnectionQuality.CONNECTION_DISCONNECTED;
	}

	/**
	 * This uses the same query as checkIMU under another prefix. 1 means answered, 0 means error
	 * or no answer, and -1 means not checked yet.
	 */
	public void checkIMTilt() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/mode", "IMUTILT");
		_hasIMUTilt = answer != null && !answer.isError ? 1 : 0;
	}

	public void checkIMU() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/mode", "IMU");
		_hasIMU = answer != null && !answer.isError ? 1 : 0;
	}

    private boolean _is5Hz = false;

	/**
	 * State is reset first, so a listener is notified only when some listed option can expire;
	 * otherwise the days stay OAF_UNKNOWN.
	 */
	public void checkOAF() {
		_oafExperationDays = OAF_UNKNOWN;
		_oafExperationDate = 0;
		String[] words = new String[]{"AUTH", "_GPS", "_GLO", "_GAL", "LAT1", "LON1", "LAT2", "LON2"};
		ArrayList oafVector = getOAFForOptions(words);
		// For Maxor the days field holds today's date as an eight-digit yyyyMMdd number, not a day
		// count, and the listener is not called.
		if(isMaxor()) {
			_isOAFForJMT = true;
			try {
				String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
				_oafExperationDays = Integer.parseInt(date);
			} catch(Exception error) {
			}
			return;
		}
		boolean found = false;
		int exp = 0;
		for(Iterator it = oafVector.iterator(); it.hasNext(); ) {
			OAFItem item = (OAFItem)it.next();
			boolean isvalid = false;
			for(String x : words) {
				if(item.title != null && item.title.equals(x)) {
					isvalid = true;
					break;
				}
			}
			if(isvalid && !item.isObsolete()) {
				if(item.canExpire()) {
					int exp2 = item.daysTillExperation();
					// This keeps the soonest expiry among the listed options that can expire.
					if(!found || (exp2 < exp)) {
						_oafExperationDate = item.date;
						exp = exp2;
						found = true;
					}
				}
				if(item.title.equals("AUTH")) {				
					// Bit 128 matches JMT_OAF_BIT.
					_isOAFForJMT = (item.cur & 128) != 0;
				}
			}
		}
		if(found) {
			_oafExperationDays = exp;
			if(_oafCheckListener != null) _oafCheckListener.oafChecked(_oafExperationDays);
		}
	}
	
	public boolean clearAllFiles() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("init,/dev/blk/a", "CLEARALLFILES");
		if(answer.isError) return false;
		// The one-second pause follows a successful init, before the storage is used again.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	protected String _roverMode = "";

	@Override
	public boolean connectToBluetooth(BluetoothDevice device, DeviceConnectionListener listener) {
		_lastReceiverInfo = null;
		_oafExperationDays = OAF_UNKNOWN;
		_oafExperationDate = 0;
		_isOAFForJMT = false;
		return super.connectToBluetooth(device, listener);
		
	}

	@Override
	public boolean connectToEthernet(ReceiverInfo receiverinfo, DeviceConnectionListener listener) {
		_lastReceiverInfo = receiverinfo;
		_oafExperationDays = OAF_UNKNOWN;
		_oafExperationDate = 0;
		_isOAFForJMT = false;
		// This returns true whatever the base connection does.
		super.connectToEthernet(receiverinfo, listener);
		return true;
	}

	private ReceiverInfo _lastReceiverInfo;

	@Override
	public void connectedOK(BluetoothSocket socket) {
		if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("connectedOK=" + (socket != null ? socket.toString() : "null"));
		super.connectedOK(socket);
		// postConnection runs only after the base class has set up the connection.
		postConnection();
	}

	@Override
	public void connectedOK(MySocketClient socket) {
		super.connectedOK(socket);
		postConnection();
	}

	@Override
	public WorkThread createWorkingThread() {
		if(_socketBluetooth != null) {
			_threadReceiverWork = new ReceiverWorkThread(_socketBluetooth, _device_data_listener);
			_threadReceiverWork.setPriority(Thread.NORM_PRIORITY + 1);
			return _threadReceiverWork;
		}
		if(_socketEthernet != null) {
			_threadReceiverWork = new ReceiverWorkThread(_socketEthernet, _device_data_listener);
			_threadReceiverWork.setPriority(Thread.NORM_PRIORITY + 1);
			return _threadReceiverWork;
		}
		return _threadReceiverWork;
	}

    public void clearEpoch() {
		if (_threadReceiverWork != null) {
			_threadReceiverWork.clearEpoch();
		}
    }

	public void clearGGA(){
		if(_threadReceiverWork != null) {
			_threadReceiverWork.clearGGA();
		}
	}

	public boolean clearIMUData() {
		if(_threadReceiverWork != null) {
			_threadReceiverWork.clearIMU();
			return true;
		}
		else return false;
	}

	public boolean clearIMUOffsets() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,imu/aoffs/is,off", "IMUOFFS");
		return !answer.isError;
	}

	public boolean clearLevelsOffsets(ProgressListener listener) {
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/dev/accel/pcalibr,y", "CALIB_LEVEL_OFFSET_ST");
		if(answer.isError) return false;
		long started = System.currentTimeMillis();
		int progress = 0;
		long elapsed;
		// poll the calibration progress until it reaches 100 or 40 seconds pass
		do {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			answer = sendCommandAndReceiveAnswer("print,/par/dev/accel/calibp/progr", "CALIB_LEVEL_OFFSET_PR");
			if(answer.isError) return false;
			String percent = answer.answer.trim();
			try {
				progress = Integer.parseInt(percent);
			} catch (NumberFormatException e) {
			}
			if(listener != null) listener.percent(percent);
			elapsed = System.currentTimeMillis() - started;
		} while(progress < 100 && elapsed < 40000);
		answer = sendCommandAndReceiveAnswer("print,/par/dev/accel/calibp/result", "CALIB_LEVEL_OFFSET_END");
		if(!answer.isError && answer.answer.trim().equals("y")) {
			if(listener != null) listener.percent("100");
			return true;
		}
		return false;
	}

	/**
	 * The result is data followed by leftLength bytes of combinedArray from start. Example: data
	 * {1,2}, combinedArray {7,8,9}, start 1, leftLength 2 give {1,2,8,9}.
	 */
	public byte[] addFromArray(byte[] data, byte[] combinedArray, int start, int leftLength) {
		byte[] combinedArray2 = new byte[data.length + leftLength];
		System.arraycopy(data, 0, combinedArray2, 0, data.length); //data
		System.arraycopy(combinedArray, start, combinedArray2, data.length, leftLength);
		return combinedArray2;
	}

	public byte[] combineArrays(byte[] data1, byte[] data2) {
		byte[] combinedArray = new byte[data1.length + data2.length];
		System.arraycopy(data1, 0, combinedArray, 0, data1.length); //data
		System.arraycopy(data2, 0, combinedArray, data1.length, data2.length); //messagebytes
		return combinedArray;
	}

	
	/**
	 * Each byte is XORed with the running checksum shifted by RotLeft, and the result is shifted
	 * once more at the end. Example: bytes {0x01, 0x02} with num 0 and length 2 give 0x01, then
	 * 0x04^0x02 = 0x06, and finally 0x18.
	 */
	public byte ComputeChecksum(byte[] array, int num, int length) {
		byte checksum = 0;
		while (length-- > 0) {
			checksum = (byte)(array[num++] ^ RotLeft(checksum));
		}
		checksum = RotLeft(checksum);
		return checksum;
	}

	/**
	 * Example: 0x41 gives 0x104 | 0x01, masked to 0x05, so the two top bits move to the bottom.
	 */
	public byte RotLeft(int value) {
		int hi = value << 2;           //shifts to the left, adds in rightmost 0's.
		int lo = value >> (8 - 2);    //shifts to the right
		int combine = hi | lo;
		byte result = (byte)(combine & 0xFF);
		return result;
	}

	public boolean askUHFSpectrum(char modemChar, int freq) {//ask modem to return data
		ArrayList<ReceiverCommand> cmdsL = new ArrayList<ReceiverCommand>();
		cmdsL.add(new ReceiverCommand("set,/par/modem/" + modemChar + "/uhf/scan/mode,rssi", "UHFSPEC_RSSI"));
		cmdsL.add(new ReceiverCommand("set,/par/modem/" + modemChar + "/uhf/link/freq," + freq, "UHFSPEC_FREQ"));
		cmdsL.add(new ReceiverCommand("set,/par/modem/" + modemChar + "/uhf/scan/timeout,1500", "UHFSPEC_TIMEOUT"));
		
		
		
		// Scan parameters and message output are set before the mode switches to scan, which is
		// sent last. Any failed answer makes this return false.
		cmdsL.add(new ReceiverCommand("em,,jps/ms", "UHFSPEC_EM"));
		cmdsL.add(new ReceiverCommand("set,/par/modem/" + modemChar + "/mode,scan", "UHFSPEC_SCAN"));

		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(cmdsL.toArray(new ReceiverCommand[0]), "UHFSPEC");
		for(CommandAndAnswer icmd : answers) {
			if(icmd.isError) {
				return false;
			}
		}
		return true;
	}

	
	/**
	 * True only when the rover output port parameter can be read.
	 */
	public boolean canWrapBaseCorrectionIntoReceiverFile() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/rtcm3/rover/out/port", "CHECK_WRAP_CORS3");
		boolean crurPortIsOk = !answer.isError;
		if(crurPortIsOk) return true;
		return false;
	}
	
	public boolean deleteReceiverFile(String filename) {
		CommandAnswer answer = sendCommandAndReceiveAnswer("remove,/log/" + filename, "DELETEFILE");
		if(answer == null || answer.isError) return false;
		return true;
	}

    public boolean clearNVRAM(CleanNVRAMTimeListener listener) {
		ReceiverInfo receiverinfo = getReceiverInfo();
		CommandAnswer answer0 = sendCommandAndReceiveAnswer("init,/dev/nvm/a", "CLEARNVRAM");
		if(answer0.isError) return false;

		// The clear time is recorded right after init is accepted, before waiting.
		if(receiverinfo != null && receiverinfo.Id != null && receiverinfo.Id.length() > 0)
			setLastClearNVRAMTime(receiverinfo.Id);
			
		Date started = new Date();
		// This waits up to 10 × 3 s = 30 s. The listener can stop it early by returning false, and
		// a reconnect follows either way.
		for(int i = 0; i < 10; i++) {
			Date now = new Date();
			long dif = now.getTime() - started.getTime();
			if(listener != null && !listener.waitingTime(dif)) break;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		reconnect(_listener);
		return true;		
	}
}
