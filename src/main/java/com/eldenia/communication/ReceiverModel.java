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
import java.io.File;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import java.util.Arrays;
import com.eldenia.communication.CorrectionSourceData.CorrectionSource;
import com.eldenia.communication.rtcm3cs.RTCM3CSData;
import com.eldenia.communication.rtcm3cs.RTCM3CSExtractor;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.utils.ReceiverFileInfo;
import android.location.LocationManager;
import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import java.text.ParseException;
import com.eldenia.communication.receivermessages.ReceiverMessage_PS;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.communication.receivermessages.secsPeaks;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.utils.branches.JMTBranches;
import android.util.Log;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import com.eldenia.cs.IWGS84ToNAD83Converter;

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

    @Override
    public void disconnect(boolean bExit, boolean bTry)
    {
        // On exit, the receiver is told to stop output and return to command mode while the link
        // is still up. This happens before the base class closes it.
        if( bExit && isConnectedOrWorking())
        {
            sendCommand("#EOF#\n");
            sendCommandAndReceiveAnswer("dm","DM");
            sendCommandAndReceiveAnswer("set,cur/term/imode,cmd", "CMD");
        }
        super.disconnect(bExit, bTry);
        // Model and board are cleared so the next connection reads them again. The OAF and
        // upsampling values go back to their initial state.
        _receiver_model = null;
        _receiver_board = null;
        _oafExperationDays = 100000;
        _oafExperationDate = 0;
        _isUpsamplingAsked = false;
        _isOAFForJMT = false;
        clearGGA();
    }

    /**
     * Order: drop the modem link, resume reading, leave the daisy chain, then reset the modem
     * port. Only the first two settings decide the result. Restoring the previous mode is not
     * checked. _last_modem_mode must be non-null here.
     */
    public boolean disconnectFromHPT(HPTModem modem, boolean isBluetooth)
    {
        char mc = modemChar(isBluetooth);
        DaisyModeStartData daisyModeData = modemDaisyChainData(isBluetooth);

        modem.disconnect();
        _threadReceiverWork.resumeReading();
        exitDaisyChain(daisyModeData, "cmd");

        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + mc + "/mode,off", "FMODE1");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set,/par/modem/" + mc + "/driver,on", "FMODE2");
        if( !_last_modem_mode.equals("off") )
        {
            sendCommandAndReceiveAnswer("set,/par/modem/" + mc + "/mode," + _last_modem_mode, "FMODE3");
        }
        return !cmdAnswer.isError && !cmdAnswer2.isError;
    }

    @Override
    public void disconnected()
    {
        super.disconnected();
    }

    public boolean dm()
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm", "DM");
        return (!cmdAnswer.isError);
    }

    public boolean dm(String command)
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm," + command, "DMP");
        return (!cmdAnswer.isError);
    }

    public boolean dmWrappedCorrections()
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,rtcm3", "DM_RTCM3");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("dm,,cmr", "DM_CMR");
        CommandAnswer cmdAnswer3 = sendCommandAndReceiveAnswer("dm,,rtcm", "DM_RTCM");
        return (!cmdAnswer.isError || !cmdAnswer2.isError ||!cmdAnswer3.isError);
    }

    public boolean dontWrapBaseCorrectionIntoReceiverFile(String wrapDirectory)
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("set," + wrapDirectory + "/ewrap,off", "WRAP_OFF_CORS1");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set," + wrapDirectory + "/echo,/dev/null", "WRAP_OFF_CORS2");
        CommandAnswer cmdAnswer3 = sendCommandAndReceiveAnswer("set,/par/rtcm3/rover/out/port,/dev/null", "WRAP_OFF_CORS3");
        if(cmdAnswer.isError)
        {
            return false;
        }
        if(cmdAnswer2.isError)
        {
            return false;
        }
        if(cmdAnswer3.isError)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns "no last report" if the print fails or the answer is empty. Returns null if the get
     * answer is missing or null. Otherwise returns the trimmed report text.
     */
    public String downloadRTPKLastFile(boolean removeAfter)
    {
        String report = "no last report";
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("print,/par/rtpk/last/report", "RTPKLF");
        if(!cmdAnswer.isError)
        {
            report = cmdAnswer.answer;
            if( report == null || report.length() == 0 )
            {
                return "no last report";
            }

            String logFileName = cmdAnswer.answer;
            ArrayList<ReceiverCommand> rcl = new ArrayList<>();
            rcl.add(new ReceiverCommand("get,/log/" + logFileName + ":{,256,,,-257}", "MY_ID"));
            // The remove is queued after the get in the same batch, so the file is removed only
            // after it has been read. Its own answer is not checked.
            if( removeAfter )
            {
                rcl.add(new ReceiverCommand("remove,/log/" + logFileName, "REMOVERTPK"));
            }
            ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(rcl.toArray(new ReceiverCommand[0]), "INFO");
            if(answers != null && answers.size()!= 0 && answers.get(0) != null)
            {
                boolean isError = answers.get(0).isError;
                String answer = answers.get(0)._answer;
                if( answer == null )
                {
                    report = null;
                }
                else
                {
                    // keep the text up to and including the last closing brace
                    int pos = answer.lastIndexOf("}\n");
                    // The answer is cut after the last "}\n", keeping the brace. "{a}\nxyz"
                    // becomes "{a}". A brace at index 0 is not cut.
                    if( pos > 0 )
                    {
                        answer = answer.substring(0, pos + 1);
                    }
                    report = answer.trim();
                }
            }
            else
            {
                report = null;
            }
        }
        return report;
    }

    public boolean downloadReceiverFile(String name, File file, DownloadFileListener listener)
    {
        if(_threadReceiverWork == null)
        {
            return false;
        }

        if(_threadReceiverWork.isInDownload())
        {
           return false;
        }

        long startPosition = 0;
        if(file.exists())
        {
            startPosition = file.length();
        }
        // The transfer resumes at the current length of the local file, so a 4096-byte partial
        // file asks the receiver to start at offset 4096. Download mode is switched on only after
        // the receiver accepts the get command.
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("get,/log/" + name + ":{100," + _threadReceiverWork.blockSize() + ",,,1}," + startPosition, "STARTDOWNLOAD");
        if (cmdAnswer != null && !cmdAnswer.isError)
        {
            _threadReceiverWork.activateDownloadingMode(name, listener, file);
            return true;
        }
        return false;
    }

    public boolean emWrappedCorrections(String sCorrection)
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("print,/cur/term", "GETCURTERM");
        if(cmdAnswer.isError)
        {
            return false;
        }

        int numPort = stringToAIMPort(cmdAnswer.answer.trim());
        // The port number is mapped to a value that is never positive. Port 2 gives -3; port -3
        // gives 2, which is negated to -2; port -1 gives 0.
        numPort = -1 - numPort;
        if( numPort > 0)
        {
            numPort = -numPort;
        }

        String updated10 = String.format(":{10,0,%d}", numPort);
        String updated1 = String.format(":{1,0,%d}", numPort);

        String command = RTKBaseParameters.getCorrectionString(RTKBaseParameters.getCorrectionPosition(sCorrection));
        // ":10" must be replaced before ":1", because ":1" is a prefix of ":10". In the other
        // order ":10" would turn into ":{1,0,N}0".
        command = command.replace(":10", updated10);
        command = command.replace(":1", updated1);
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("em,," + command, "EM_WRAPPED");
        return !cmdAnswer2.isError;
    }

    public boolean enableLoggingHistory(int sec) {
        // sec sets both the logging history period and the LH output interval.
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("set,/par/out/logh/period," + sec, "LH_PERIOD");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set,/par/out/logh/stream,/cur/log", "LH_STREAM");
        CommandAnswer cmdAnswer3 = sendCommandAndReceiveAnswer("em,,jps/LH:" + sec, "EM_LH");
        return !cmdAnswer.isError && !cmdAnswer2.isError && !cmdAnswer3.isError;
    }

    public boolean disableLoggingHistory() {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/LH", "DM_LH");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set,/par/out/logh/stream,/dev/null", "LH_STREAM");
        return !cmdAnswer.isError && !cmdAnswer2.isError;
    }

    public boolean enableMessagesForStakeout(ReceiverWorkThread.CSFromVRS csFromVrs) {
        // WGS84 maps to EM_MESSAGES_STAKEOUT and every other value to the VRS variant. The choice
        // is recorded even if the commands below fail.
        _enableMessagesAfterReconnect = csFromVrs == ReceiverWorkThread.CSFromVRS.WGS84 ? EEnableMessages.EM_MESSAGES_STAKEOUT : EEnableMessages.EM_MESSAGES_STAKEOUT_VRS;
        boolean answ = true;
        // A period of 0.2 s means five outputs per second.
        String period = ":0.2";
        ArrayList<ReceiverCommand> rcl = new ArrayList<>();
        // Every batch starts with "dm" so that messages from a previous mode stop before the new
        // set is enabled.
        rcl.add(new ReceiverCommand("dm", "DM0"));
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setUseCSFromVrs(csFromVrs);
        }
        rcl.add(new ReceiverCommand("em,,jps/{RT,RD,VG,SG,SP,PS,DP}" + period, "EM1"));
        if (isTriumph1MPlus() || isTriumph3() || isTriumph3NR()) {
            if(isTiltEnabled)
            {
                period = ":0.2";
                rcl.add(new ReceiverCommand("em,,jps/pg:0.1", "pg"));
            }
        }
        else
        {
            rcl.add(new ReceiverCommand("em,,jps/PG" + period, "EM2"));
        }
        switch (csFromVrs)
        {
            case RTCM3:
                rcl.add(new ReceiverCommand("em,,jps/mp" + period, "EM3"));
                break;
            case WGS84:
            default:
                break;
        }
        if (isTriumph1M() || isTriumph2() || isTriumph3() || isTriumph3NR() || isTriumph1MPlus()) {
            rcl.add(new ReceiverCommand("em,,jps/MR:0.1", "EM2"));
        }
        rcl.add(new ReceiverCommand("em,,jps/mu:{,,,0}", "EM4"));
        rcl.add(new ReceiverCommand("em,,jps/EE" + period, "EM3"));
        rcl.add(new ReceiverCommand("em,,jps/DL:1", "EM3"));
        rcl.add(new ReceiverCommand("em,,nmea/GGA:5", "EMGGA"));

        switch (csFromVrs){
            case WGS84:
                rcl.add(new ReceiverCommand("set,/par/pos/datum/cur,W84", "DATUMW84"));
                rcl.add(new ReceiverCommand("set,/par/pos/grid/cur,UTM", "GRIDUTM"));
                break;
            case RTCM3:
                rcl.add(new ReceiverCommand("set,/par/pos/datum/cur,GOT", "DATUMGOT"));
                rcl.add(new ReceiverCommand("set,/par/pos/grid/cur,GOT", "GRIDGOT"));
                break;
            default:
                break;
        }
        ArrayList<CommandAndAnswer> emAnswers = sendCommandsAndReceiveAnswers(rcl.toArray(new ReceiverCommand[0]), "EM");

        for (CommandAndAnswer aA : emAnswers)
        {
            // Errors are ignored for answers with a null prefix or the prefix "UPSAMPL". Any other
            // error makes the result false.
            if (aA.isError && aA._prefix != null && !aA._prefix.equals("UPSAMPL"))
            {
                answ = false;
                break;
            }
        }

        return answ;
    }

    @Override
    public boolean enableMessagesForStatusBarWithPreviousMessages()
    {
        switch (_enableMessagesAfterReconnect)
        {
            case EM_NOTHING:
                return true;
            case EM_SATELLITES:
                return enableSatellites();
            case EM_MESSAGES_STATUS_BAR:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false);
            case EM_MESSAGES_STATUS_BAR_VRS:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.RTCM3, false, false);
            case EM_MESSAGES_STAKEOUT:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, true, false);
            case EM_MESSAGES_STAKEOUT_VRS:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.RTCM3, true, false);
            case EM_CALIBRATION:
                return enableMessagesForCalibration();
            case EM_GGA:
                return enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, true, true);
            case EM_SC:
                return enableSC();
            case EM_QUATTRO:
                return enableQuattroData();
        }
        return true;
    }

    public boolean enableMessagesForFastTrajectory() {
        // Fast trajectory is the 0.2 s, GGA-only variant, in the coordinate system currently set
        // on the work thread.
        return enableMessagesForStatusBar(isUseCSFromVrs(), true, true);
    }

    public boolean enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS csFromVrs, boolean is5Hz, boolean isGGA) {
        // Without a work thread nothing is sent and the result is false.
        if (_threadReceiverWork == null) {
            return false;
        }
        _is5Hz = is5Hz;
        String period = is5Hz ? ":0.2" : ":1";
        boolean suc = true;

        _threadReceiverWork.setUseCSFromVrs(csFromVrs);
        _threadReceiverWork.setIsGGA(isGGA);
        // The reconnect state is recorded as the status-bar set here. The GGA branch below
        // overrides it with EM_GGA.
        _enableMessagesAfterReconnect = csFromVrs == ReceiverWorkThread.CSFromVRS.RTCM3 ? EEnableMessages.EM_MESSAGES_STATUS_BAR_VRS : EEnableMessages.EM_MESSAGES_STATUS_BAR;
        ArrayList<ReceiverCommand> rcl = new ArrayList<>();
        rcl.add(new ReceiverCommand("dm", "DM0"));

        if(_roverMode != null)
        {
            if(_roverMode.equals("pp")) {
                //PP
                String sper = "0.2";
                if( !is5Hz)
                {
                    sper = "1.0";
                }
                rcl.add(new ReceiverCommand("set,/par/pos/pp/period," + sper, "PPPERIOD"));
            }
        }

        if(!isGGA) {
            rcl.add(new ReceiverCommand("em,,jps/{RT,RD}" + period, "EM1"));

            isTriumph3();

            if (isTiltEnabled) {
                // On these models the tilt message "pg" always runs at 0.1 s, whatever the
                // requested period.
                if (isTriumph1MPlus() || isTriumph3() || isTriumph3NR()){
                    rcl.add(new ReceiverCommand("em,,jps/pg:0.1", "pg"));
                }
                else
                {
                    rcl.add(new ReceiverCommand("em,,jps/PG" + period, "EM2"));
                }
            }
            else {
                rcl.add(new ReceiverCommand("em,,jps/PG" + period, "EM2"));
            }

            switch (csFromVrs) {
                case RTCM3:
                    rcl.add(new ReceiverCommand("em,,jps/mp" + period, "EM3"));
                    break;
                case WGS84:
                default:
                    break;
            }

            rcl.add(new ReceiverCommand("em,,jps/{VG,SG,SP,PS,DP}" + period, "EM4"));
            rcl.add(new ReceiverCommand("em,,jps/mu:{,,,0}", "EM5"));
            // MR runs at a fixed 0.1 s on these models. On T3NR and T1M+ it follows the requested
            // period.
            if (isTriumph1M() || isTriumph2() || isTriumph3())
            {
                rcl.add(new ReceiverCommand("em,,jps/MR:0.1", "EM6A"));
            }
            if (isTriumph3NR() || isTriumph1MPlus())
            {
                rcl.add(new ReceiverCommand("em,,jps/MR" + period, "EM6A"));
            }
            rcl.add(new ReceiverCommand("em,,jps/EE" + period, "EM7"));
            rcl.add(new ReceiverCommand("em,,jps/DL:1", "EM8"));
            rcl.add(new ReceiverCommand("em,,nmea/GGA:5", "EMGGA"));
            if (isTriumph3() && _useIMU) {
                rcl.add(new ReceiverCommand("em,,jps/pE:0.2", "EM9A"));
            }
        }
        else {
            rcl.add(new ReceiverCommand("em,,nmea/GGA:0.1", "EMGGA"));
            _enableMessagesAfterReconnect = EEnableMessages.EM_GGA;
        }

        switch (csFromVrs) {
            case WGS84:
                rcl.add(new ReceiverCommand("set,/par/pos/datum/cur,W84", "DATUMW84"));
                rcl.add(new ReceiverCommand("set,/par/pos/grid/cur,UTM", "GRIDUTM"));
                break;
            case RTCM3:
                rcl.add(new ReceiverCommand("set,/par/pos/datum/cur,GOT", "DATUMGOT"));
                rcl.add(new ReceiverCommand("set,/par/pos/grid/cur,GOT", "GRIDGOT"));
                break;
            default:
                break;
        }
        ArrayList<CommandAndAnswer> emAnswers = sendCommandsAndReceiveAnswers(rcl.toArray(new ReceiverCommand[0]), "EM");

        for (CommandAndAnswer aA : emAnswers) {
            if (aA.isError && aA._prefix != null && !aA._prefix.equals("UPSAMPL")) {
                suc = false;
                break;
            }
        }

        return suc;
    }

    public boolean enableMessagesForCalibration() {
        // Disabling first resets the reconnect state to EM_NOTHING, so EM_CALIBRATION has to be
        // assigned after that call, not before.
        disableMessagesForCalibration();
        boolean suc = true;
        _enableMessagesAfterReconnect = EEnableMessages.EM_CALIBRATION;
        // Models outside this list get no calibration messages and return false.
        if (isTriumph2() || isTriumph1M() || isTriumph3() || isTriumph3NR() || isTriumph1MPlus()) {
            CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("em,,jps/{RT,RD,MR,EE}:0.1", "EMC1");
            if (cmdAnswer.isError) {
                suc = false;
            }
        }
        else
        {
            suc = false;
        }
        return suc;
    }

    public boolean disableSC()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/sc", "DM_SC");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("set,raw/spoofmode,0", "DISABLE_SC");
        return !cmdAnswer.isError && !cmdAnswer2.isError;
    }

    /**
     * Quattro and Duo use different message names. The result is true if at least one of the two
     * succeeds, and false for other models.
     */
    public boolean disableQuattroData()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        boolean result = false;
        CommandAnswer c1 = null;
        CommandAnswer c2 = null;
        if(isQuattro())
        {
            c1 = sendCommandAndReceiveAnswer("dm,,jps/AR", "DISABSLE_AR");
            c2 = sendCommandAndReceiveAnswer("dm,,jps/bL", "DISABSLE_bL");
            result = true;
        }
        else if(isDuo())
        {
            c1 = sendCommandAndReceiveAnswer("dm,,jps/ha", "DISABSLE_ha");
            c2 = sendCommandAndReceiveAnswer("dm,,jps/BL", "DISABSLE_BL");
            result = true;
        }
        if(result){
            if(c1.isError && c2.isError)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean disableSatellites()
    {
        // The field is read once, so the null check and the write use the same reference.
        ReceiverWorkThread rwt = _threadReceiverWork;
        if(rwt != null)
        {
            rwt._isSatsMessageEnabled = false;
        }
        boolean answ = false;
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        if(isQuattro() || isDuo())
        {
            CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/SX", "DISABSLE_SATX");
            // If SX is rejected, SI and NN are disabled instead.
            if(cmdAnswer.isError)
            {
                sendCommandAndReceiveAnswer("dm,,jps/SI", "DISABSLE_SATI1");
                sendCommandAndReceiveAnswer("dm,,jps/NN", "DISABSLE_SATI2");
            }
            sendCommandAndReceiveAnswer("dm,,jps/AN", "DISABSLE_SATA");
        }
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/{GS,NS}", "DISABSLE_SAT1");
        CommandAnswer cmdAnswer2 = sendCommandAndReceiveAnswer("dm,,jps/{ES,WS,QS,CS}", "DISABSLE_SAT2");
        CommandAnswer cmdAnswer3 = sendCommandAndReceiveAnswer("dm,,jps/{gs,ns,es,ws,qs}", "DISABSLE_SAT3");
        CommandAnswer cmdAnswer4 = sendCommandAndReceiveAnswer("dm,,jps/{AZ,EL,EC,E1,E2,E3,E4,E5,SS}", "DISABSLE_SAT4");
        sendCommandAndReceiveAnswer("dm,,jps/El", "DISABSLE_SAT1");
        // Only the first two groups decide the result. The others are sent without checking.
        if(!cmdAnswer.isError || !cmdAnswer2.isError)
        {
            answ = true;
        }
        return answ;
    }

    public boolean disableMessagesForStatusBar()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm", "DM1");
        return !cmdAnswer.isError;
    }

    public boolean disableRTKInfoMessages()
    {
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/RK", "DISABLE_V1");
        return !cmdAnswer.isError;
    }

    public boolean disableRTKInfoMessages2()
    {
        CommandAnswer c1 = sendCommandAndReceiveAnswer("dm,,jps/RK", "DISABLE_V1");
        // The answer to su does not affect the result.
        CommandAnswer c2 = sendCommandAndReceiveAnswer("dm,,jps/su", "DISABLE_V6_403");
        return !c1.isError;
    }

    public boolean disableMessagesForCalibration()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        CommandAnswer cmdAnswer = sendCommandAndReceiveAnswer("dm,,jps/{RT,RD,EE}", "DMC1");
        // MR is disabled only on the models that enable it for calibration.
        if (isTriumph2() || isTriumph1M() || isTriumph3() || isTriumph3NR() || isTriumph1MPlus()) {
            sendCommandAndReceiveAnswer("dm,,jps/MR", "DMC2");
        }
        return !cmdAnswer.isError;
    }

    /**
     * sMes is put inside braces, so it may list several messages separated by commas. An empty
     * answer list gives false.
     */
    public boolean disableNMEAMessages(String sPort, String sMes) {
        ArrayList<ReceiverCommand> rcl = new ArrayList<>();
        rcl.add(new ReceiverCommand("dm," + sPort + ",nmea/{" + sMes + "}", "NMEA2"));

        ArrayList<CommandAndAnswer> emNMEA = sendCommandsAndReceiveAnswers(rcl.toArray(new ReceiverCommand[0]), "NMEAALL");

        return emNMEA.size() > 0 && !emNMEA.get(0).isError;
    }

    /**
     * Saved message intervals are written back only when they differ from 100 (pos, raw) or 20
     * (imuDev). Pole height is always written back. extrapOrDelay must be non-null.
     */
    public void disableTiltandResetValues() {
        if(pos != 100)
        {
            sendCommandAndReceiveAnswer("set,/par/pos/msint," + Integer.toString(pos), "pos");
        }

        if(rawPos != 100)
        {
            sendCommandAndReceiveAnswer("set,/par/raw/msint," + Integer.toString(rawPos), "rawPos");
        }

        if(imuDev != 20)
        {
            sendCommandAndReceiveAnswer("set,/par/imu/dev/msint," + Integer.toString(imuDev), "imuDev");
        }

        sendCommandAndReceiveAnswer("set,/par/pole/height," + poleHeight, "poleHeight");
        sendCommandAndReceiveAnswer("set,/par/imu/dev/mode,off", "imuMode");
        sendCommandAndReceiveAnswer("set,/par/pole/mode,off", "poleMode");

        if(!extrapOrDelay.equals("extrap"))
        {
            sendCommandAndReceiveAnswer("set,/par/pos/pd/mode," + extrapOrDelay, "extraOrDelay");
        }

        // Sent without waiting for an answer. Clearing isTiltEnabled makes the enable methods use
        // PG again.
        sendCommand("dm,,jps/pg");
        isTiltEnabled = false;
    }

    /**
     * With an empty port, the command takes the "em,,..." form used elsewhere for the current
     * terminal. Only the first answer decides the result.
     */
    public boolean enableNMEAMessages( String port, String nmeaMsgs, double rate )
    {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();

        listCommands.add(new ReceiverCommand("em," + port + ",nmea/{" + nmeaMsgs + "}", "NMEA1"));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "NMEAALL");
        return listAnswers.size() > 0 && !listAnswers.get(0).isError;
    }

    public boolean enableNMEAMessagesOnCurTerm()
    {
        String allMsgsExclude = "GGA,GSA,GST,GSV,RMC,VTG,ZDA";
        return enableNMEAMessages("", allMsgsExclude, 1.0);
    }

    /**
     * Any previous Quattro output is disabled before the new set is enabled. The reconnect mode is
     * recorded as EM_QUATTRO before the model check, so it stays set even when the receiver is
     * neither Quattro nor Duo and this returns false.
     */
    public boolean enableQuattroData()
    {
        disableQuattroData();
        _enableMessagesAfterReconnect = EEnableMessages.EM_QUATTRO;

        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        if (isQuattro()) {
            listCommands.add(new ReceiverCommand("em,,jps/AR", "AR"));
            listCommands.add(new ReceiverCommand("em,,jps/bL", "bL"));
        }
        else if (isDuo()) {
            listCommands.add(new ReceiverCommand("em,,jps/ha", "ha"));
            listCommands.add(new ReceiverCommand("em,,jps/BL", "BL"));

        }
        else
            return false;

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "OUTSATS");
        // An empty answer list counts as success, and so does an answer list with no error entry.
        if(listAnswers.size() > 0)
        {
            for (CommandAndAnswer answer : listAnswers)
            {
                if(answer.isError)
                    return false;
            }
        }

        return true;
    }

    /**
     * The SU flag does not change what is sent here; only RT enables jps/RK.
     */
    public boolean enableRTKInfoMessages(boolean SU, boolean RT)
    {
        disableRTKInfoMessages();

        if (RT)
        {
            CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/RK", "ENABLE_V1");
            if (answer.isError)
                return false;
        }
        return true;
    }

    /**
     * Each requested message is sent even after an earlier one fails. The result is false if any
     * requested one failed. SU and MU use the ENABLE_V6 prefix, and RT uses ENABLE_V1.
     */
    public boolean enableRTKInfoMessages2(boolean SU, boolean MU, boolean RT)
    {
        disableRTKInfoMessages();

        boolean bRes_MU = true;
        if (MU)
        {
            CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/mu", "ENABLE_V6");
            bRes_MU = !answer.isError;
        }
        boolean bRes_SU = true;
        if (SU)
        {
            CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/su", "ENABLE_V6");
            bRes_SU = !answer.isError;
        }
        boolean bRes_RT = true;
        if (RT)
        {
            CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/RK", "ENABLE_V1");
            bRes_RT = !answer.isError;
        }

        return bRes_SU && bRes_MU && bRes_RT;
    }


    /**
     * Satellite output is disabled and the worker thread flagged before the commands are sent.
     * When SX is rejected, SI and NN are tried instead. Only the SI answer decides failure; the NN
     * answer is not checked.
     */
    public boolean enableSatellites()
    {
        disableSatellites();
        if (_threadReceiverWork != null)
            _threadReceiverWork._isSatsMessageEnabled = true;

        _enableMessagesAfterReconnect = EEnableMessages.EM_SATELLITES;

        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();

        // SX & SI & NN....................................................
        CommandAnswer answer = sendCommandAndReceiveAnswer("em,,jps/SX", "SX");
        if (answer.isError) {
            // ***** Если нет SX ..........................................
            answer = sendCommandAndReceiveAnswer("em,,jps/SI", "SI");
            sendCommandAndReceiveAnswer("em,,jps/NN", "NN");
            if (answer.isError) {
                return false;
            }
        }

        SatsMsgOut SatsMOut = new SatsMsgOut();

        String[] strs_em_invis = SatsMOut.outMsgsInvisible();
        for (String msg : strs_em_invis) {
            listCommands.add(new ReceiverCommand("em,," + msg, "1"));
        }

        if (isDuo())
        {
            listCommands.add(new ReceiverCommand("set,/par/out/ant/cur/term,{y,y}", "AN1"));
            listCommands.add(new ReceiverCommand("em,,jps/AN", "AN2"));
        }

        if( isQuattro() )
        {
            listCommands.add(new ReceiverCommand("set,/par/out/ant/cur/term,{y,y,y,y}", "AN1"));

            listCommands.add(new ReceiverCommand("em,,jps/AN", "AN" ));

        }

        listCommands.add(new ReceiverCommand("em,,jps/AZ", "AZ" ));
        listCommands.add(new ReceiverCommand("em,,jps/EL", "EL" ));
        listCommands.add(new ReceiverCommand("em,,jps/EC", "EC" ));

        listCommands.add(new ReceiverCommand("em,,jps/E1", "E1" ));
        listCommands.add(new ReceiverCommand("em,,jps/E2", "E2" ));
        listCommands.add(new ReceiverCommand("em,,jps/E3", "E3" ));
        listCommands.add(new ReceiverCommand("em,,jps/E4", "E4" ));
        listCommands.add(new ReceiverCommand("em,,jps/E5", "E5" ));
        listCommands.add(new ReceiverCommand("em,,jps/El", "El" ));

        listCommands.add(new ReceiverCommand("em,,jps/SS", "SS" ));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "OUTSATS");
        
        if(listAnswers.size() > 0)
        {
            for (CommandAndAnswer answer2 : listAnswers)
            {
                if(answer2.isError)
                    return false;
            }
        }

        return true;
    }


    /**
     * Converts decimal degrees into the degree/minute/second form used in the base string. The
     * sign becomes N/S or E/W. For example, lat -12.25 gives "S12d15m0.0s" (12 degrees, 0.25*60 =
     * 15 minutes, 0 seconds). Altitude is appended as Java prints the double, such as "150.0".
     */
    public String formBaseCoordString( double lat, double lon, double alt)
    {
        String ns = "N";
        if( lat < 0 )
        {
            lat = -lat;
            ns = "S";
        }
        int    nlat = (int) lat;
        double rlat = lat - nlat;
        int    dlat = (int) (rlat * 60);
        double slat = (rlat - ((double)dlat)/ 60)*3600.0;

        String str_lat = ns + nlat + "d" + dlat + "m" + slat + "s";

        String ew = "E";
        if( lon < 0 )
        {
            lon = -lon;
            ew = "W";
        }
        int    nlon = (int) lon;
        double rlon = lon - nlon;
        int    dlon = (int) (rlon * 60);
        double slon = (rlon - ((double)dlon)/ 60) * 3600;

        String str_lon = ew + nlon + "d" + dlon + "m" + slon + "s";

        String str_height = "" + alt;


        String base = "{W84," + str_lat + "," + str_lon + "," + str_height + "}";
        return base;
    }



    // Returns the balanced {...} block that follows prefix in source, or an empty string
    public String extractBracket( String source, String prefix)
    {
        String result = "";

        int idx = source.indexOf(prefix);
        if( -1 != idx )
        {
            int idx1 = idx + prefix.length();
            int idx2 = idx1;
            int lev = 0;
            for( ; idx2 < source.length(); idx2++)
            {
                char ch = source.charAt(idx2);

                if (ch == '{') lev++;

                if (ch == '}') lev--;

                if (lev == 0) break;
            }

            if( idx2 >= idx1 )
            {
                result = source.substring(idx1, idx2+1);
            }
        }

        return result;
    }

    /**
     * A command of the form "%AB%set,x" gives prefix "AB" and command "set,x". The text between
     * the first character and the last '%' becomes the prefix. A command without '%' gets the
     * generated prefix "OPT_0", then "OPT_1", and so on. The counter is shared across calls and is
     * never reset here.
     */
    public ReceiverCommand formOAFCommand(String command)
    {
        String prefix = "";
        String real_command = "";

        int idx = command.lastIndexOf("%");
        if (idx != -1)
        {
            prefix = command.substring(1, idx);  // предполагается, что команда начинается с символа %
            real_command = command.substring(idx + 1);
        }
        else
        {
            prefix = "OPT_" + _oaf_index++;
            real_command = command;
        }
        return new ReceiverCommand(real_command, prefix);
    }

    /**
     * The spoof mode setting comes first. Then dm disables all output, so jps/sc ends up as the
     * message left enabled. The dm answer does not affect the result.
     */
    public boolean enableSC()
    {
        _enableMessagesAfterReconnect = EEnableMessages.EM_SC;

        CommandAnswer answer1 = sendCommandAndReceiveAnswer("set,raw/spoofmode,1", "ENABLE_SC");
        sendCommandAndReceiveAnswer("dm", "DISABLE_ALL");
        CommandAnswer answer3 = sendCommandAndReceiveAnswer("em,,jps/sc", "EM_SC");
        return !(answer1.isError || answer3.isError);
    }

    /**
     * The lone newline sent ahead of the batch, and again as its first step, goes out before
     * "#OFF#". "#OFF#" is the string enterDaisyChain sets as eoff on both the current terminal and
     * the port, so it is what ends the echo session. The port's imode is then set to the caller's
     * imode instead of cmd.
     */
    public boolean exitDaisyChain(DaisyModeStartData dsd, String imode)
    {
        sendCommandAndReceiveAnswer("\n", "1");

        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        listCommands.add(new ReceiverCommand("\n", "1"));
        listCommands.add(new ReceiverCommand("#OFF#", "2"));
        listCommands.add(new ReceiverCommand("dm", "3"));
        listCommands.add(new ReceiverCommand("set,cur/term/echo,/dev/null" , "4"));
        listCommands.add(new ReceiverCommand("set,cur/term/imode,cmd" , "5"));
        listCommands.add(new ReceiverCommand("set,"+dsd.receiverPort+"/echo,/dev/null", "6"));
        listCommands.add(new ReceiverCommand("set,"+dsd.receiverPort+"/imode," + imode, "7"));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "EXITDAISY");

        if (listAnswers.size() > 0) {
            for (CommandAndAnswer answer : listAnswers) {
                if (answer.isError)
                    return false;
            }
        }
        return true;
    }

    /**
     * Prefixes 1 to 16 follow sending order. The current terminal is first put into cmd mode with
     * echo to /dev/null, so that the port setup that follows is executed. Only the final steps
     * switch the current terminal to echo mode and point its echo at the port, so they have to
     * stay last. Any error in the answers makes this return false. An empty answer list returns
     * true.
     */
    public boolean enterDaisyChain(DaisyModeStartData startData)
    {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();

        listCommands.add(new ReceiverCommand("\n", "1"));
        listCommands.add(new ReceiverCommand("#OFF#", "2"));
        listCommands.add(new ReceiverCommand("dm", "3"));
        listCommands.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "4"));
        listCommands.add(new ReceiverCommand("set,cur/term/imode,cmd", "5"));

        listCommands.add(new ReceiverCommand("set,cur/term/eoff,\"#OFF#\"", "6"));
        listCommands.add(new ReceiverCommand("set,cur/term/ewrap," + isOnOff(startData.isWrapped), "7"));

        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/rate,"+startData.baudRate, "8"));
        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/rtscts,"+isOnOff(startData.isRTSCTS), "9"));
        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/echo,/dev/null", "10"));
        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/eoff,\"#OFF#\"", "11"));
        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/imode,echo", "12"));

        listCommands.add(new ReceiverCommand("set,"+startData.receiverPort+"/echo,/cur/term", "13"));

        listCommands.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "14"));
        listCommands.add(new ReceiverCommand("set,cur/term/imode,echo", "15"));
        listCommands.add(new ReceiverCommand("set,cur/term/echo,/"+startData.receiverPort, "16"));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "STARTDAISY");
        if( listAnswers.size() > 0 )
        {
            for( CommandAndAnswer answer : listAnswers )
            {
                if( answer.isError )
                    return false;
            }
        }
        return true;
    }

    /**
     * The port is remembered so that exitAIM restores the imode of the same port. If exitAIM runs
     * without a prior enterAIM, it uses the default "dev/tcpcl/a".
     */
    public boolean enterAIM(String aimMode, String port)
    {
        _last_aim_port = port;
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        listCommands.add(new ReceiverCommand("set,/par/cur/term/jps/0,{nscmd,37,n,\"\"}", "AIM1"));
        listCommands.add(new ReceiverCommand("set,/par/cur/term/jps/1,{" + aimMode + ",-1,y,/" + port + "}", "AIM2"));
        listCommands.add(new ReceiverCommand("set,/par/cur/term/jps/2,{none,-1,n,\"\"}", "AIM3"));
        listCommands.add(new ReceiverCommand("set,/par/"+port+"/imode," + aimMode, "AIM4"));
        listCommands.add(new ReceiverCommand("set,/par/cur/term/imode,jps", "AIM5"));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "AIM");

        if (listAnswers.size() > 0) {
            for (CommandAndAnswer answer : listAnswers) {
                if (answer.isError)
                    return false;
            }
        }
        return true;
    }


    public boolean exitAIM()
    {
        CommandAnswer answer1 = sendCommandAndReceiveAnswer("set,/par/cur/term/imode,cmd", "AIM_EXIT");
        // Uses the port from the last enterAIM call. Both commands are always sent, and an error
        // in either one gives false.
        CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/"+_last_aim_port+"/imode,cmd", "DM0");
        return !(answer1.isError || answer2.isError);
    }

    public boolean enableMessagesForSurvey(boolean enable )
    {
        return enableMessagesForStatusBar(isUseCSFromVrs(), enable, false);
    }

    /**
     * Returns false while no worker thread exists.
     */
    public boolean getAllCorrections(ArrayList<ReceiverMessage_WR> corrections )
    {
        if( null != _threadReceiverWork )
            return _threadReceiverWork.getAllCorrections(corrections);

        return false;
    }

    /**
     * Returns an empty string when there is no answer or the answer is an error.
     */
    public String getBluetoothName()
    {
        String result = "";
        // MDMID
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/blt/name", "MDMID");
        if( null != answer && !answer.isError )
            result = answer.answer;

        return result;
    }

    public String getBatteryChargingMode()
    {
        String result = "";

        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pwr/charge/bat", "GETCHARGING");
        if(!answer.isError)
            result = answer.answer.trim();

        return result;
    }

    public String getAntennaInput()
    {

        String result = "";
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/ant/curinp", "CURINP");
        if( !answer.isError )
            result = answer.answer;
        return result;

    }

    public String getAllEnginePriorities()
    {
        String result = "";
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/pd/pri", "PRI");
        if( !answer.isError )
            result = answer.answer;
        return result;
    }

    /**
     * Returns 0 both on an error answer and on a non-numeric one.
     */
    public int getBluetoothRSSI()
    {
        int result = 0;

        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/"+BLUETOOTH()+"/chan/rssi", "BT_RSS");
        if( null != answer && !answer.isError )
        {
            try
            {
                result = Integer.parseInt(answer.answer.trim());
            }
            catch (NumberFormatException e)
            {
                result = 0;
            }

        }
        return result;
    }

    /**
     * Returns 0 on an error, an empty answer or an unparsable answer.
     */
    public double getBatteryVoltage()
    {
        double result = 0;

        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pwr/board", "VOLTAGE", 10000);

        if (!answer.isError)
        {
            if(!( answer.answer == null || answer.answer.length() == 0 ))
            {
                try
                {
                    result = Double.parseDouble(answer.answer);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * Answers are matched to fields by their prefix, not by position. A non-numeric answer stores
     * NaN in its field and marks the call as failed, while the other fields are still filled. An
     * empty answer list returns true and assigns nothing.
     */
    public boolean getAttitudeLength(AttitudeLengths attLengths)
    {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>(
                Arrays.asList(new ReceiverCommand[]
                        {
                                new ReceiverCommand("print,/par/att/length/ab",       "ab"),
                                new ReceiverCommand("print,/par/att/length/ac",       "ac"),
                                new ReceiverCommand("print,/par/att/length/ad",       "ad"),
                                new ReceiverCommand("print,/par/att/length/bc",       "bc"),
                                new ReceiverCommand("print,/par/att/length/bd",       "bd"),
                                new ReceiverCommand("print,/par/att/length/cd",       "cd"),
                        }));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "OUTSATS");

        boolean bError = false;
        if( listAnswers.size() > 0 )
        {
            for( CommandAndAnswer answer : listAnswers )
            {
                if (!answer.isError)
                {
                    double diagLenA_res = Double.NaN;

                    try
                    {
                        diagLenA_res = Double.parseDouble( answer._answer.trim() );
                    }
                    catch ( NumberFormatException e)
                    {
                        bError = true;
                    }

                    if (answer._prefix.equals("ab")) attLengths.ab = diagLenA_res;
                    else if( answer._prefix.equals("ac")) attLengths.ac = diagLenA_res;
                    else if( answer._prefix.equals("ad")) attLengths.ad = diagLenA_res;
                    else if( answer._prefix.equals("bc")) attLengths.bc = diagLenA_res;
                    else if( answer._prefix.equals("bd")) attLengths.bd = diagLenA_res;
                    else if( answer._prefix.equals("cd")) attLengths.cd = diagLenA_res;
                }
                else
                    bError = true;
            }
        }

        return !bError;
    }

    /**
     * Follows the same rules as getAttitudeLength: prefix matching, NaN on a parse failure, and
     * true on an empty answer list.
     */
    public boolean getAttitudeLocalFrame(AttitudeLocalFrame attLocalFrameCoord)
    {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>(
                Arrays.asList(new ReceiverCommand[]
                        {
                                new ReceiverCommand("print,/par/att/localframe/ab/x", "abx"),
                                new ReceiverCommand("print,/par/att/localframe/ab/y", "aby"),
                                new ReceiverCommand("print,/par/att/localframe/ab/z", "abz"),
                                new ReceiverCommand("print,/par/att/localframe/ac/x", "acx"),
                                new ReceiverCommand("print,/par/att/localframe/ac/y", "acy"),
                                new ReceiverCommand("print,/par/att/localframe/ac/z", "acz"),
                                new ReceiverCommand("print,/par/att/localframe/ad/x", "adx"),
                                new ReceiverCommand("print,/par/att/localframe/ad/y", "ady"),
                                new ReceiverCommand("print,/par/att/localframe/ad/z", "adz"),
                        }));

        ArrayList<CommandAndAnswer> listAnswers = sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "ATTLEN");

        boolean bError = false;
        if( listAnswers.size() > 0 )
        {
            for( CommandAndAnswer answer : listAnswers )
            {
                if (!answer.isError)
                {
                    double localFrameCoord_res = Double.NaN;
                    try
                    {
                        localFrameCoord_res = Double.parseDouble( answer._answer.trim() );
                    }
                    catch ( NumberFormatException e)
                    {
                        bError = true;
                    }

                    if (answer._prefix.equals("abx")) attLocalFrameCoord.abx = localFrameCoord_res;
                    else if( answer._prefix.equals("aby")) attLocalFrameCoord.aby = localFrameCoord_res;
                    else if( answer._prefix.equals("abz")) attLocalFrameCoord.abz = localFrameCoord_res;
                    else if( answer._prefix.equals("acx")) attLocalFrameCoord.acx = localFrameCoord_res;
                    else if( answer._prefix.equals("acy")) attLocalFrameCoord.acy = localFrameCoord_res;
                    else if( answer._prefix.equals("acz")) attLocalFrameCoord.acz = localFrameCoord_res;
                    else if( answer._prefix.equals("adx")) attLocalFrameCoord.adx = localFrameCoord_res;
                    else if( answer._prefix.equals("ady")) attLocalFrameCoord.ady = localFrameCoord_res;
                    else if( answer._prefix.equals("adz")) attLocalFrameCoord.adz = localFrameCoord_res;

                }
                else
                    bError = true;
            }
        }

        return !bError;
    }

    /**
     * Only an exact "on" or "y" counts as enabled. An error also returns false, so it cannot be
     * told apart from the feature being off.
     */
    public boolean getAttitudeAngleDetermination()
    {
        CommandAnswer answerAng = sendCommandAndReceiveAnswer("print,/par/att/fast/out/angles", "ATT");
        if (answerAng.isError == true)
            return false;
        return  (answerAng.answer.equals("on") ||
                answerAng.answer.equals("y") ) ? true : false;
    }

    public boolean getAttitudeConstraintsFast()
    {
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/att/fast/slaves/constraints", "CON");
        if( answer.isError )
            return false;
        return  (answer.answer.equals("on") ||
                answer.answer.equals("y")) ? true: false;
    }

    public boolean getAttitudeConstraintsSlow()
    {
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/att/slow/slaves/constraints", "CON");
        if( answer.isError )
            return false;
        return  (answer.answer.equals("on") ||
                answer.answer.equals("y")) ? true : false;
    }

    /**
     * When the modem mode is neither master nor slave, it is switched to master for the reads and
     * put back to the original mode at the end. The result of that restore is ignored. Info is
     * polled for up to 15 seconds, retrying every 500 ms while vendor or model reads "unknown". An
     * empty or null vendor stops the polling at once and returns false.
     */
    public boolean getCSDInfo(CSDParameters gsm, char modemStreamId)
    {
        gsm.clearInfo();

        CommandAnswer modeAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/modem/"+modemStreamId+"/mode", "MODEMINFO_MODEGET");
        if (!modeAnswer.isError)
        {

            String mode = modeAnswer.answer;
            if (mode.equals("master") || mode.equals("slave"))
            {

            }
            else
            {
                modeAnswer = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + modemStreamId + "/mode,master", "MODEMINFO_MODESET1");
                if (modeAnswer.isError)
                    return false;
            }

            CommandAnswer hstartAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/modem/" + modemStreamId + "/hotstart", "MODEM_HOTSTART");
            // Hot start counts as enabled only when the answer is exactly "on".
            gsm.GSMHotStart = hstartAnswer.answer.equals("on");

            CommandAnswer cbstAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/modem/" + modemStreamId + "/at/cbst/speed", "MODEM_CBST");
            // A non-numeric CBST answer leaves ACBSTDataRate as clearInfo left it.
            try
            {
                gsm.ACBSTDataRate = Integer.parseInt(cbstAnswer.answer);
            }
            catch (NumberFormatException e)
            {
            }

            boolean resultInfo = false;

            // Poll the modem info for up to 15 seconds until it is known
            long startTime = System.currentTimeMillis();
            while (true)
            {
                long currentTime = System.currentTimeMillis();

                if (currentTime - startTime >= 15000)
                    break;
                gsm.info.vendor = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/vendor", "MODEMINFO_VENDOR");
                if (gsm.info.vendor != null && gsm.info.vendor.length() != 0)
                {
                    gsm.info.model = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/model", "MODEMINFO_MODEL");
                    gsm.info.revision = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/rev", "MODEMINFO_REVISION");
                    gsm.info.sn = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/sn", "MODEMINFO_SN");
                    gsm.info.fccid = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/fccid", "MODEMINFO_FCCID");
                    gsm.info.ic = readModemInfo("print,/par/modem/" + modemStreamId + "/dev/inf/ic", "MODEMINFO_IC");

                    if (gsm.info.vendor.equals("unknown") || gsm.info.model.equals("unknown"))
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {

                        }
                    }
                    else
                    {
                        resultInfo = true;
                        break;
                    }
                }
                else
                    break;
            }
            if (!(mode.equals("master") || mode.equals("slave")))
            {
                modeAnswer = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + modemStreamId + "/mode," + mode, "MODEMINFO_MODESET2");
            }
            return resultInfo;
        }
        return false;
    }

    /**
     * The first line that starts with the prefix decides the result. One separator character after
     * the prefix is skipped. For example, "lock=y" with prefix "lock" gives true, and any other
     * value gives false.
     */
    public boolean extractSysStatus(String[] strs, String prefix)
    {
        for (String str : strs)
        {
            if (str.indexOf(prefix) == 0)
            {
                str = str.substring(prefix.length() + 1);
                return str.equals("y");
            }
        }
        return false;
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

    /**
     * Works out where the rover gets its corrections. Position mode "pp" gives JPPP. Modes "pd",
     * "pf" and "cd" lead to the modem and port probes below. Any other mode, or an error, gives
     * STANDALONE.
     */
    public CorrectionSourceData getCorrectionSourceRover() {
        CorrectionSourceData stationSourceData = new CorrectionSourceData();
        CommandAnswer ca;

        ca = sendCommandAndReceiveAnswer("print,/par/pos/mode/cur", "DS_MODE");
        if (ca.isError || !ca.answer.trim().equals("pp")) {
            if (ca.isError || !(ca.answer.trim().equals("pd") || ca.answer.trim().equals("pf")
                    || ca.answer.trim().equals("cd")))
                stationSourceData.source = CorrectionSource.STANDALONE;
            else {
                // You have to check what is connected to internal modem
                // Check port d and c (GSM)
                // Check model
                // Check port a/modemA
                ca = sendCommandAndReceiveAnswer("print,/par/rover/mode:on", "DS_RMODE");
                // Without any "=on" input in the rover mode answer, the rover counts as
                // STANDALONE.
                if (!ca.isError && ca.answer.indexOf("=on") != -1) {
                    String clearedStr = "";
                    boolean isrtcm = ca.answer.indexOf("rtcm=on") != -1;
                    boolean isrtcm3 = ca.answer.indexOf("rtcm3=on") != -1;
                    boolean iscmr = ca.answer.indexOf("cmr=on") != -1;
                    boolean isjps = ca.answer.indexOf("jps=on") != -1;

                    // Several inputs can be on at once. Only one is kept, in the order rtcm3, cmr,
                    // rtcm, jps. If none of them is on, the type stays empty.
                    if (isrtcm3)
                        clearedStr = "rtcm3";
                    else if (iscmr)
                        clearedStr = "cmr";
                    else if (isrtcm)
                        clearedStr = "rtcm";
                    else if (isjps)
                        clearedStr = "jps";

                    stationSourceData.correctiontype = clearedStr;

                    if (isTriumph2() || isTriumph3NR()) {
                        ca = sendCommandAndReceiveAnswer("print,/par/modem/b/mode", "MODEM_B");
                        // "auto" matches here first, so an "auto" modem is always reported as UHF.
                        // The FH check below is reached only while the source is still UNKNOWN.
                        if (!ca.isError && (ca.answer.equals("uhf") || ca.answer.equals("auto"))) {
                            stationSourceData.source = CorrectionSource.UHFRADIO;
                            stationSourceData.port = "dev/blt/b";
                            stationSourceData.modem = "b";
                        }
                        if (stationSourceData.source == CorrectionSource.UNKNOWN && !ca.isError
                                && (ca.answer.equals("fh") || ca.answer.equals("auto"))) {
                            stationSourceData.source = CorrectionSource.FHRADIO;
                            stationSourceData.port = "dev/blt/b";
                            stationSourceData.modem = "b";
                        }
                    }
                    // Models not listed here skip the modem and port probes and go straight to the
                    // TCP client check further down.
                    if (isTriumph1() || isSigma() || isOmega() || isTriumph3() || isTriumph1MPlus()) {
                        String ModemMode = "";
                        ca = sendCommandAndReceiveAnswer("print,/par/modem/c/mode", "MODEM_C");
                        if (!ca.isError)
                            ModemMode = ca.answer;

                        // On these models a set mode on modem a overrides modem c. An empty answer
                        // or "off" keeps the modem c mode.
                        if (isOmega() || isTriumph3() || isTriumph1MPlus()) {
                            ca = sendCommandAndReceiveAnswer("print,/par/modem/a/mode", "MODEM_A");
                            if (!ca.isError && !(ca.answer == null || ca.answer.length() <= 0
                                    || ca.answer.equals("off")))
                                ModemMode = ca.answer;
                        }

                        if (ModemMode.equals("uhf") || ModemMode.equals("auto")) {
                            stationSourceData.source = CorrectionSource.UHFRADIO;
                            stationSourceData.port = UHF();
                            // The modem letter depends on the model: "a" for Omega, Triumph3 and
                            // Triumph1MPlus, "b" for Sigma, and "c" otherwise.
                            stationSourceData.modem = isOmega() || isTriumph3() || isTriumph1MPlus() ? "a" : isSigma() ? "b" : "c";
                        }

                        if (stationSourceData.source == CorrectionSource.UNKNOWN && (ModemMode.equals("fh") || ModemMode.equals("auto"))) {
                            stationSourceData.source = CorrectionSource.FHRADIO;
                            stationSourceData.port = UHF();
                            stationSourceData.modem = isOmega() || isTriumph3() || isTriumph1MPlus() ? "a" : isSigma() ? "b" : "c";
                        }

                        // Modem modes "master" and "slave" are treated as a GSM link.
                        if (stationSourceData.source == CorrectionSource.UNKNOWN && (ModemMode.equals("master") || ModemMode.equals("slave"))) {
                            stationSourceData.source = CorrectionSource.GSM;
                            stationSourceData.port = GSM();
                            stationSourceData.modem = "c";
                        }

                        // For GPRS or CDMA the TCP client mode is also recorded as the internet
                        // source. If that query fails, the internet source is left unchanged.
                        if (stationSourceData.source == CorrectionSource.UNKNOWN && (ModemMode.equals("gprs") || ModemMode.equals("cdma"))) {
                            stationSourceData.source = CorrectionSource.GPRS;
                            stationSourceData.port = GSM();
                            stationSourceData.modem = "c";
                            ca = sendCommandAndReceiveAnswer("print,/par/net/tcpcl/mode", "TCPCLMODE");
                            if (!ca.isError)
                                stationSourceData.internetSource = ca.answer;
                        }

                        // From here each match returns at once. This skips the later port probes
                        // and the TCP client check.
                        if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                            ca = sendCommandAndReceiveAnswer("print,/par/modem/d/mode", "MODEM_D");
                            if (!ca.isError && (ca.answer.equals("uhf") || ca.answer.equals("auto"))) {
                                stationSourceData.source = CorrectionSource.UHFRADIO;
                                stationSourceData.port = isTriumph1() ? "dev/blt/b" : "dev/ser/d";
                                stationSourceData.modem = "d";
                                return stationSourceData;
                            }

                            if (stationSourceData.source == CorrectionSource.UNKNOWN && !ca.isError && (ca.answer.equals("fh") || ca.answer.equals("auto"))) {
                                stationSourceData.source = CorrectionSource.FHRADIO;
                                stationSourceData.port = isTriumph1() ? "dev/blt/b" : "dev/ser/d";
                                stationSourceData.modem = "d";
                                return stationSourceData;
                            }
                        }

                        if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                            ca = sendCommandAndReceiveAnswer("print,/par/modem/b/mode", "MODEM_B");
                            if (!ca.isError && (ca.answer.equals("uhf") || ca.answer.equals("auto"))) {
                                stationSourceData.source = CorrectionSource.FHRADIO;
                                stationSourceData.port = "dev/ser/b";
                                stationSourceData.modem = "b";
                                return stationSourceData;
                            }

                            if (stationSourceData.source == CorrectionSource.UNKNOWN && !ca.isError && (ca.answer.equals("fh") || ca.answer.equals("auto"))) {
                                stationSourceData.source = CorrectionSource.FHRADIO;
                                stationSourceData.port = "dev/ser/b";
                                stationSourceData.modem = "b";
                                return stationSourceData;
                            }
                        }

                        if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                            ca = sendCommandAndReceiveAnswer("print,/par/dev/ser/b/imode", "PORT_SER_B");
                            if ((!ca.isError && ca.answer.indexOf("rtcm") != -1) || ca.answer.indexOf("cmr") != -1) {
                                stationSourceData.source = CorrectionSource.GENERIC_RADIO;
                                stationSourceData.port = "dev/ser/b";
                                stationSourceData.modem = "d";

                                // "rtcm" is a substring of "rtcm3", so rtcm3 has to be tested
                                // first. Otherwise an rtcm3 input would be reported as rtcm.
                                if (ca.answer.indexOf("rtcm3") != -1)
                                    stationSourceData.correctiontype = "rtcm3";
                                else if (ca.answer.indexOf("rtcm") != -1)
                                    stationSourceData.correctiontype = "rtcm";
                                else if (ca.answer.indexOf("cmr") != -1)
                                    stationSourceData.correctiontype = "cmr";
                                return stationSourceData;
                            }

                            if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                                ca = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/imode", "PORT_BLT_B");
                                if ((!ca.isError && ca.answer.indexOf("rtcm") != -1) || ca.answer.indexOf("cmr") != -1) {
                                    stationSourceData.source = CorrectionSource.GENERIC_RADIO;
                                    stationSourceData.port = "dev/blt/b";
                                    stationSourceData.modem = "b";

                                    if (ca.answer.indexOf("rtcm3") != -1)
                                        stationSourceData.correctiontype = "rtcm3";
                                    else if (ca.answer.indexOf("rtcm") != -1)
                                        stationSourceData.correctiontype = "rtcm";
                                    else if (ca.answer.indexOf("cmr") != -1)
                                        stationSourceData.correctiontype = "cmr";
                                    return stationSourceData;
                                }
                            }
                        }
                    }
                    if (stationSourceData.source == CorrectionSource.UNKNOWN) {
                        ca = sendCommandAndReceiveAnswer("print,/par/dev/tcpcl/a/imode", "PORT_TCP_CL");
                        if ((!ca.isError && ca.answer.indexOf("rtcm") != -1) || ca.answer.indexOf("cmr") != -1) {
                            // Only a WLAN mode of exactly "on" gives WIFI. Any other answer gives
                            // LAN.
                            stationSourceData.source = sendCommandAndReceiveAnswer("print,/par/net/wlan/mode", "WLAN").answer
                                    .equals("on") ? CorrectionSource.WIFI : CorrectionSource.LAN;

                            CommandAnswer caMode = sendCommandAndReceiveAnswer("print,/par/net/tcpcl/mode", "TCPCLMODE");
                            if (!caMode.isError)
                                stationSourceData.internetSource = caMode.answer;

                            stationSourceData.port = "dev/tcpcl/a";
                            stationSourceData.modem = "w";
                            if (ca.answer.indexOf("rtcm3") != -1)
                                stationSourceData.correctiontype = "rtcm3";
                            else if (ca.answer.indexOf("rtcm") != -1)
                                stationSourceData.correctiontype = "rtcm";
                            else if (ca.answer.indexOf("cmr") != -1)
                                stationSourceData.correctiontype = "cmr";
                            return stationSourceData;
                        }
                    }

                } else {
                    // !ca.isError && ca.answer.indexOf("=on")!=-1
                    stationSourceData.source = CorrectionSource.STANDALONE;
                }
            }
        } else {
            // !ca.isError && ca.answer.trim().equals("pp")
            stationSourceData.source = CorrectionSource.JPPP;
        }

        return stationSourceData;
    }

    @Override
    public UtilsEpoch getCurrentEpoch() {
        // Returns null unless the connection is in the CS_WORKED state or an epoch is available.
        if (!(_status == EConnectionStatus.CS_WORKED))
            return null;

        GPSEpoch e = this.getEpoch();
        if (e == null) {
            return null;
        }
        UtilsEpoch ue = new UtilsEpoch();
        ue.hasCoordinate = e.hasCoordinate;
        ue.latitude = e.latitude;
        ue.longitude = e.longitude;
        ue.altitude = e.altitude;
        ue.hasNEH = e.hasNEH;
        ue.n = e.n;
        ue.e = e.e;
        ue.h = e.h;
        ue.solutionType = e.solution_type;
        // Prefers the receiver's quality level and falls back to the controller's. A clone is
        // handed out rather than the epoch's own object.
        LevelQ levelQ = e.levelq_receiver;
        if (levelQ == null)
            levelQ = e.levelq_controller;
        if (levelQ != null)
            levelQ = levelQ.clone();
        ue.levelq = levelQ;
        ue.velocity_lat = e.velocity_lat;
        ue.velocity_lon = e.velocity_lon;
        ue.numGPS = e.number_of_GPS;
        ue.numGLONASS = e.number_of_GLONASS;
        ue.numberOfRTKEngines = e.numberOfRTKEngines;
        return ue;
    }

    /**
     * Reads the LAN, WLAN and cellular addresses in one batch. Answers are matched by prefix, so
     * their order does not matter. Any address whose query fails is left unset.
     */
    public CurrentIPAddresses getCurrentIPAddresses() {
        ArrayList<ReceiverCommand> al = new ArrayList<>();

        al.add(new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "IP_ETH0"));
        al.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "IP_WLAN0"));
        // On Omega and Triumph3 the cellular address is read from eth1, but under the same
        // "IP_PPP0" prefix. That way it still lands in gprsIP.
        al.add(isOmega() || isTriumph3() ? new ReceiverCommand("print,/par/net/stat/if/eth1/addr", "IP_PPP0")
                : new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "IP_PPP0"));

        ArrayList<CommandAndAnswer> a = sendCommandsAndReceiveAnswers(al.toArray(new ReceiverCommand[0]), "START");
        CurrentIPAddresses ci = new CurrentIPAddresses();

        for (CommandAndAnswer ca : a) {
            if (!ca.isError && ca._prefix.equals("IP_ETH0"))
                ci.lanIP = ca._answer.trim();
            if (!ca.isError && ca._prefix.equals("IP_WLAN0"))
                ci.wlanIP = ca._answer.trim();
            if (!ca.isError && ca._prefix.equals("IP_PPP0"))
                ci.gprsIP = ca._answer.trim();
        }
        return ci;
    }

    /**
     * Returns "" on error.
     */
    public String getCurrentPairedModemBluetoothAddress() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/chan/curaddr", "CURPAIREDHPT");
        if (ca.isError)
            return "";
        return ca.answer;
    }

    public boolean getDoubleCheck() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/dblchk", "ISDBLCHK");
        return !ca.isError && ca.answer.equals("on");
    }

    /**
     * Returns NaN on error or when the answer is not a number.
     */
    public double getDuoHDLen() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/hd/len", "DUO_Len");
        if (ca.isError)
            return Double.NaN;
        try {
            return Double.parseDouble(ca.answer.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public boolean getDuoHDMode() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/hd/mode", "DUO_Mode");
        return !ca.isError && (ca.answer.equals("on") || ca.answer.equals("y"));
    }

    public boolean getDuoHDUseLen() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,pos/pd/hd/uselen", "DUO_UseLen");
        return !ca.isError && (ca.answer.equals("on") || ca.answer.equals("y"));
    }

    /**
     * Returns -1 on error or when the answer does not parse.
     */
    public float getDynamicMode() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/pd/dyn", "GETDYN");
        if (ca.isError)
            return -1;
        float value;
        try {
            value = Float.parseFloat(ca.answer);
            return value;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns 0 on error or when the answer does not parse. This cannot be told apart from a real
     * mask of 0.
     */
    public int getElevationMask() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/elm", "ELM");
        int i = 0;
        if (!ca.isError) {
            try {
                i = Integer.parseInt(ca.answer);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        return i;
    }

    /**
     * Returns -1 on error, 1 for "on", and 0 for any other answer.
     */
    public int getEnableLowPowerMode() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/lpm", "GETLOWPOWER");
        if (ca.isError)
            return -1;
        return ca.answer.equals("on") ? 1 : 0;
    }

    /**
     * Returns -1 on error, 1 for "on", and 0 for any other answer.
     */
    public int getEnablePowerOutput() {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pwr/out/ab", "GETPOWER_OUT");
        if (ca.isError)
            return -1;
        return ca.answer.equals("on") ? 1 : 0;
    }

    /**
     * The index is appended to the path, so index 2 queries "/par/pos/pd/pri/2". Closing braces
     * are removed from the answer. Returns "" on error.
     */
    public String getEnginePriorities(int index) {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/pd/pri/" + index, "PRI");
        if (ca.isError)
            return "";
        return ca.answer.replace("}", "");
    }

    public GPSEpoch getEpoch() {
        if (_threadReceiverWork == null)
            return null;
        return _threadReceiverWork.getEpoch();
    }

    public GPSEpoch getEpochCurrent() {
        if (_threadReceiverWork == null)
            return null;
        return _threadReceiverWork.getCurrentEpoch();
    }

    public GPSEpoch getEpochForGGA() {
        if (_threadReceiverWork == null)
            return null;
        return _threadReceiverWork.getEpochForGGA();
    }

    /**
     * Returns null until the work thread exists.
     */
    public ArrayList getEpochs() {
        if (_threadReceiverWork == null)
            return null;
        return _threadReceiverWork.getEpochs();
    }

    /**
     * Reads the FH modem's identity on modem "type". Returns true only once both model and id are
     * known.
     */
    public boolean getFHInfo(FHModemParameters fhParams, char type) {
        // Cleared first, so a failed read leaves no stale data from an earlier call.
        fhParams.clearInfo();
        CommandAnswer ca = sendCommandAndReceiveAnswerWithoutQuotas(
                "print,/par/modem/" + type + "/mode", "MODEMINFO_MODEGET");
        boolean available = false;
        if (!ca.isError) {
            String ModemMode = ca.answer;
            // The info fields are only read in FH mode. A modem in any other mode except "auto" is
            // switched to "fh" for the read. If that switch fails, the method returns false before
            // anything has changed.
            if (!ModemMode.equals("fh") && !ModemMode.equals("auto")) {
                ca = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + type + "/mode,fh", "MODEMINFO_MODESET1");
                if (ca.isError)
                    return available;

            }
            long t1 = System.currentTimeMillis();


            // Polls for up to 15000 ms. Each retry waits 500 ms, which allows about 30 polls.
            while (System.currentTimeMillis() - t1 < 15000l) {
                fhParams.info.model = readModemInfo("print,/par/modem/" + type + "/fh/inf/model", "MODEMINFO_MODEL");
                if (!(fhParams.info.model == null || fhParams.info.model.length() == 0)) {
                    fhParams.info.id = readModemInfo("print,/par/modem/" + type + "/fh/inf/id", "MODEMINFO_ID");
                    fhParams.info.sn = readModemInfo("print,/par/modem/" + type + "/fh/inf/sn", "MODEMINFO_SN");
                    fhParams.info.hw = readModemInfo("print,/par/modem/" + type + "/fh/inf/hw", "MODEMINFO_HW");
                    fhParams.info.fw = readModemInfo("print,/par/modem/" + type + "/fh/inf/fw", "MODEMINFO_FW");
                    fhParams.info.bl = readModemInfo("print,/par/modem/" + type + "/fh/inf/bl", "MODEMINFO_BL");
                    fhParams.info.fccid = readModemInfo("print,/par/modem/" + type + "/fh/inf/fccid", "MODEMINFO_FCCID");
                    fhParams.info.ic = readModemInfo("print,/par/modem/" + type + "/fh/inf/ic", "MODEMINFO_IC");
                    // An "unknown" model or id means the modem is not ready yet, so the loop waits
                    // and retries.
                    if (fhParams.info.model.equals("unknown") || fhParams.info.id.equals("unknown")) {
                        try {
                            // An interrupt is swallowed and polling goes on until the time limit.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        available = true;
                        break;
                    }
                } else {
                    // An empty model ends the loop at once, with the modem not available.
                    break;
                }
            }

            // Puts back the mode the modem had before the call. The result of this command is not
            // checked.
            if (!ModemMode.equals("fh") && !ModemMode.equals("auto"))
                ca = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + type + "/mode," + ModemMode, "MODEMINFO_MODESET2");

        }
        return available;
    }

    /**
     * Returns "" on error.
     */
    public String getFHModemId(char type) {
        CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/modem/" + type + "/fh/inf/id", "MODEMFHID");
        if (ca.isError)
            return "";
        else
            return ca.answer;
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
				result._address = answer.answer;
		}
		answer = sendCommandAndReceiveAnswerWithoutQuotas(
				"print,/par/net/tcpcl/ntrips/name", "NTSNAME");
		if (!answer.isError) {
			if (answer.answer != null && answer.answer.length() > 0)
				result._name = answer.answer;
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
     * Reads the rover's received base data with several commands in turn. Each piece whose command
     * fails keeps the default of a new RoverRTKBaseParameters, and the object is never null.
     */
    public RoverRTKBaseParameters getRoverRTKBaseParameters() {
        RoverRTKBaseParameters receiverRoverBaseParameters = new RoverRTKBaseParameters();
        // Any answer that is not an error but not an integer stores 0. An error answer leaves
        // baseid at its default.
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/rover/base/stid/got", "RBASE_ID");
        if (!answer.isError) {
            try {
                receiverRoverBaseParameters.baseid = Integer.parseInt(answer.answer);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                receiverRoverBaseParameters.baseid = 0;
            }
        }

        CommandAnswer answerHasBasePosition = sendCommandAndReceiveAnswer("print,/par/rover/base/pos/got/gps/valid", "RBASE_POS");
        //Have you base position?
        if (!answerHasBasePosition.isError && answerHasBasePosition.answer.equals("on")) {
            //Get base position
            CommandAnswer answerGotBasePosition = sendCommandAndReceiveAnswer("print,/par/rover/base/pos/got/gps/geo", "RBASE_POSGEO");

            //is OK
            if (!answerGotBasePosition.isError) {
                String pos = answerGotBasePosition.answer;
                // The answer is expected to look like "{datum,lat,lon,alt}". The braces are
                // removed only from the first and last fields. Any other field count leaves the
                // position unset and hasPosition false.
                String[] posParts = pos.split("\\,");

                if (posParts.length == 4) {
                    receiverRoverBaseParameters.datum = posParts[0].replace("{", "");
                    String latitude = posParts[1];
                    String longitude = posParts[2];
                    String altitude = posParts[3];

                    receiverRoverBaseParameters.latitude = parseBaseCoordinate(latitude, 'S');
                    receiverRoverBaseParameters.longitude = parseBaseCoordinate(longitude, 'W');

                    try {
                        receiverRoverBaseParameters.altitude = Double.parseDouble(altitude.replace("}", ""));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Set even when the altitude did not parse; in that case altitude keeps its
                    // default.
                    receiverRoverBaseParameters.hasPosition = true;
                }
            }
        }

        //Get antenna type
        CommandAnswer answerAntennaType = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/id", "RBASE_ANTENNAID");
        //Antenna type is OK
        if (!answerAntennaType.isError) {
            //Set antenna type
            receiverRoverBaseParameters.antennaID = answerAntennaType.answer;
        }

        //Get antenna serial number
        CommandAnswer answerAntennaSN = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/sernum", "RBASE_ANTENNASN");
        //Antenna SN is OK
        if (!answerAntennaSN.isError) {
            //Set antenna SN
            receiverRoverBaseParameters.antennaSerial = answerAntennaSN.answer;
        }

        //Get antenna height
        CommandAnswer answerAntennaHeight = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/m_offs", "RBASE_ANTENNAHGT");
        //Antenna height is OK
        if (!answerAntennaHeight.isError) {
            // The braces are removed and the text is split into four fields: position type, east
            // offset, north offset and height. Each field is parsed on its own, so one bad number
            // leaves only that field at its default.
            String ahS = answerAntennaHeight.answer.replace("{", "").replace("}", "");
            String[] ahParts = ahS.split("\\,");
            if (ahParts.length == 4) {
                receiverRoverBaseParameters.positionType = ahParts[0];
                try {
                    receiverRoverBaseParameters.antennaOffsetEast = Double.parseDouble(ahParts[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    receiverRoverBaseParameters.antennaOffsetNorth = Double.parseDouble(ahParts[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    receiverRoverBaseParameters.antennaHeight = Double.parseDouble(ahParts[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


            }
            // The setup code is asked for only when the m_offs query succeeded, even if it did not
            // return four fields.
            CommandAnswer answerAntennaHeightType = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/setup",
                    "RBASE_ANTENNAHGTTYPE");
            if (!answerAntennaHeightType.isError) {
                try {
                    int type = Integer.parseInt(answerAntennaHeightType.answer);
                    // Negative setup codes are moved into the 0..255 range by adding 256, e.g. -1
                    // becomes 255 and -128 becomes 128. Values of zero or more are kept as they
                    // are.
                    receiverRoverBaseParameters.antennaSetup = ((type < 0) ? type + 256 : type);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        }
        return receiverRoverBaseParameters;
    }

    /**
     * Get "log" file name
     *
     * @return "log" file name Return empty string if error occurred
     */
    public String getReceiverLogFileName() {
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/cur/file/a", "LOGFILE");
        if (answer == null || answer.isError) {
            return "";
        }
        // Every "/log/" in the answer is removed, not only a leading one, e.g. "/log/abc" becomes
        // "abc".
        return answer.answer.replace("/log/", "");
    }

    /**
     * Gets receiver model
     *
     * @return receiver model
     */
    public String getReceiverModel() {
        // Unlike the other queries here, this one passes 500 as a third argument.
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/rcv/model", "RCVMODEL", 500);
        if (answer == null || answer.isError) {
            return "";
        }
        return answer.answer;
    }

    /**
     * If receiver is connected return receiver reference frame
     *
     * @return receiver reference frame; if receiver is not connected return
     * empty string
     */
    public String getReferenceFrame() {
        // Without a work thread the receiver counts as not connected and an empty string is
        // returned.
        if (_threadReceiverWork != null) {
            return _threadReceiverWork.getReferenceFrame();
        }
        return "";
    }

    /**
     * Get current Rover mode
     *
     * @return Rover mode answer of print,/par/pos/mode/cur; empty string on error
     */
    public String getRoverMode() {
        //print,/par/pos/mode/cur
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/mode/cur", "ROVERMODE");
        if (answer.isError) {
            return "";
        }
        // Cached only on success; an error answer leaves the previous _roverMode.
        _roverMode = answer.answer;
        return _roverMode;
    }

    /**
     * Get SC information of local receiver
     *
     * @return SC information of local receiver or null on receiver is not
     * connected
     */
    public secsPeaks[] getSC() {
        // Returns null rather than an empty array when no work thread exists.
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getSC();
    }

    /**
     * Create SatTrackInfo object for tracked satellites
     *
     * @return SatTrackInfo object
     */
    public SatTrackInfo getSatTrackInfo() {
        // Returns null on an error answer or an empty one, so callers must check before use.
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/lock:on", "TR");
        if (answer.isError) {
            return null;
        }
        if (answer.answer == null || answer.answer.length() == 0) {
            return null;
        }
        SatTrackInfo sti = new SatTrackInfo();
        String allSys = answer.answer;
        //GPS
        String gpsString = extractBracket(allSys, "gps=");
        // An answer of length 0 or 1 is a single flag for the whole system. Only "y" marks every
        // slot as tracked; an empty or any other value clears every slot. Longer text is a nested
        // bracket that holds a per-satellite list.
        if (gpsString.length() <= 1) {
            boolean avail = gpsString.equals("y");
            for (int i = 0; i < sti.gps.length; i++) {
                sti.gps[i] = avail;
            }
        } else {
            String satStr = extractBracket(gpsString, "sat=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, 1, sti.gps);
            }
        }
        //GLONASS
        String gloString = extractBracket(allSys, "glo=");
        if (gloString.length() <= 1) {
            boolean avail = gloString.equals("y");
            for (int i = 0; i < sti.glo.length; i++) {
                sti.glo[i] = avail;
            }
        } else {
            // For GLONASS the list is read from "fcn=" rather than "sat=", with -7 as the first
            // number instead of 1.
            String satStr = extractBracket(gloString, "fcn=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, -7, sti.glo);
            }
        }
        //Galileo
        String galString = extractBracket(allSys, "gal=");
        if (galString.length() <= 1) {
            boolean avail = galString.equals("y");
            for (int i = 0; i < sti.gal.length; i++) {
                sti.gal[i] = avail;
            }
        } else {
            String satStr = extractBracket(galString, "sat=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, 1, sti.gal);
            }
        }
        //Beidou
        String beiduString = extractBracket(allSys, "comp=");
        String beiString = extractBracket(allSys, "bei=");

        // The "comp=" section wins. The "bei=" section is used only when "comp=" is missing or
        // empty.
        if (beiduString.length() <= 0) {
            beiduString = beiString;
        }
        if (beiduString.length() <= 1) {
            boolean avail = beiduString.equals("y");
            for (int i = 0; i < sti.beidoo.length; i++) {
                sti.beidoo[i] = avail;
            }
        } else {
            String satStr = extractBracket(beiduString, "sat=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, 1, sti.beidoo);
            }
        }


        //QZSS
        String qzString = extractBracket(allSys, "qzss=");
        if (qzString.length() <= 1) {
            boolean avail = qzString.equals("y");
            for (int i = 0; i < sti.qzss.length; i++) {
                sti.qzss[i] = avail;
            }
        } else {
            String satStr = extractBracket(qzString, "sat=");
            if (satStr.length() > 0) {
                // For QZSS the first number passed is 193, not 1.
                setSatArrayFromString(satStr, 193, sti.qzss);
            }
        }
        //SBAS
        String sbasString = extractBracket(allSys, "sbas=");
        if (sbasString.length() <= 1) {
            boolean avail = sbasString.equals("y");
            for (int i = 0; i < sti.sbas.length; i++) {
                sti.sbas[i] = avail;
            }
        } else {
            String satStr = extractBracket(sbasString, "sat=");
            if (satStr.length() > 0) {
                // For SBAS the first number passed is 120, not 1.
                setSatArrayFromString(satStr, 120, sti.sbas);
            }
        }
        //IRNSS

        String irnssString = extractBracket(allSys, "irnss=");
        if (irnssString.length() <= 1) {
            boolean avail = irnssString.equals("y");
            for (int i = 0; i < sti.irnss.length; i++) {
                sti.irnss[i] = avail;
            }
        } else {
            String satStr = extractBracket(irnssString, "sat=");
            if (satStr.length() > 0) {
                setSatArrayFromString(satStr, 1, sti.irnss);
            }
        }
        return sti;
    }

    /**
     * Create SatTrackInfo object quick for tracked satellites
     *
     * @return SatTrackInfo object based on /par/lock/sys command
     */
    public SatTrackInfo getSatTrackInfoQuick() {
        //print,/par/lock/sys:on
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/lock/sys:on", "TR");
        if (answer.isError) {
            return null;
        }
        if (answer.answer == null || answer.answer.length() == 0) {
            return null;
        }
        SatTrackInfo sti = new SatTrackInfo();
        String allSys = answer.answer;
        int scobki = allSys.indexOf('{');
        // Returns null both when there is no '{' and when '{' is the first character, so some text
        // must come before the brace.
        if (scobki <= 0) {
            return null;
        }
        // Everything after the first '{' is taken, every '}' is removed, and the rest is split on
        // commas into the items given to extractSysStatus.
        String s = allSys.substring(scobki + 1);
        s = s.replace("}", "");
        String[] s2 = s.split("\\,");
        // Only slot 0 of each system array is set here. The other slots keep the values of a new
        // SatTrackInfo.
        sti.gps[0] = extractSysStatus(s2, "gps");
        sti.glo[0] = extractSysStatus(s2, "glo");
        sti.gal[0] = extractSysStatus(s2, "gal");
        sti.beidoo[0] = extractSysStatus(s2, "bei");
        sti.qzss[0] = extractSysStatus(s2, "qzss");
        sti.sbas[0] = extractSysStatus(s2, "sbas");
        sti.irnss[0] = extractSysStatus(s2, "irnss");
        return sti;

    }

    /**
     * @return SatelliteUsed & SatelliteTracked information
     */
    public ReceiverMessage_PS getSatelliteUsedTracked() {
        if (_threadReceiverWork != null) {
            return _threadReceiverWork.getSatelliteUsedTracked();
        }
        return null;
    }

    public SatelliteInfo[] getSatellites() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getSatellites();
    }

    /**
     * Create SatTrackInfo object for used satellites
     *
     * @return SatTrackInfo with information about used satellites
     */
    public SatTrackInfo getSatUseInfo() {
        SatTrackInfo sti = new SatTrackInfo();
        CommandAnswer enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/gps", "UGPS0");
        // When the system is enabled but the satellite query fails or is empty, the array keeps
        // the values of a new SatTrackInfo. Only a disabled system is cleared explicitly.
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/gps/sat:on", "UGPS");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.gps);
                }
            }
        } else {
            for (int i = 0; i < sti.gps.length; i++) {
                sti.gps[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/glo", "UGLO0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/glo/sat:on", "UGLO");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.glo);
                }
            }
        } else {
            for (int i = 0; i < sti.glo.length; i++) {
                sti.glo[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/gal", "UGAL0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/gal/sat:on", "UGAL");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.gal);
                }
            }
        } else {
            for (int i = 0; i < sti.gal.length; i++) {
                sti.gal[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/comp", "UBDU0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/comp/sat:on", "UBDU");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.beidoo);
                }
            }
        } else {
            for (int i = 0; i < sti.beidoo.length; i++) {
                sti.beidoo[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/qzss", "UQZSS0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/qzss/sat:on", "UQZSS");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    // QZSS again uses 193 and SBAS below uses 120 as the first number, as in
                    // getSatTrackInfo.
                    setSatArrayFromString(answer.answer, 193, sti.qzss);
                }
            }
        } else {
            for (int i = 0; i < sti.qzss.length; i++) {
                sti.qzss[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/sbas", "USBAS0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/sbas/sat:on", "USBAS");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 120, sti.sbas);
                }
            }
        } else {
            for (int i = 0; i < sti.sbas.length; i++) {
                sti.sbas[i] = false;
            }
        }
        enabled = sendCommandAndReceiveAnswer("print,/par/pos/sys/irnss", "IRNSS0");
        if (enabled.answer.equals("y")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/irnss/sat:on", "UIRNSS");
            if (!answer.isError && answer.answer != null && answer.answer.length() > 0) {
                if (answer.answer.length() > 0) {
                    setSatArrayFromString(answer.answer, 1, sti.irnss);
                }
            }
        } else {
            for (int i = 0; i < sti.irnss.length; i++) {
                sti.irnss[i] = false;
            }
        }
        return sti;
    }

    /**
     * Gets session mode current time
     */
    public String getSessionCurrentTime() {
        CommandAnswer anwser1 = sendCommandAndReceiveAnswer("print,/par/sess/mode", "SESIONMODE");
        if (anwser1 != null && !anwser1.isError) {
            if (anwser1.answer == null) {
                return null;
            }
            boolean res2 = true;
            boolean res1 = true;
            boolean isActive = anwser1.answer.equals("on");
            // The session mode is switched on only for reading the time and switched off again afterwards
            if (!isActive) {
                res1 = !sendCommandAndReceiveAnswer("set,/par/sess/active,n", "PREACTIVATESESION").isError;
                res2 = !sendCommandAndReceiveAnswer("set,/par/sess/mode,on", "ACTIVATESESION").isError;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            CommandAnswer anwser2 = sendCommandAndReceiveAnswer("print,/par/sess/stat/time/curr", "SESIONTIME");
            boolean res3 = !anwser2.isError;
            boolean res4 = true;
            // Equals !isActive, so mode is switched off again only when this method switched it
            // on. The active flag set to n is not restored.
            if (!anwser1.answer.equals("on")) {
                res4 = !sendCommandAndReceiveAnswer("set,/par/sess/mode,off", "DEACTIVATESESION").isError;
            }
            // Returns null if any set or read step failed, if the time answer is null, or if the
            // first mode query fails.
            if (res1 && res2 && res3 && res4) {
                if (anwser2.answer != null) {
                    return anwser2.answer.trim();
                }
            }

        }
        return null;
    }

    /**
     * Gets the signals received by receiver
     */
    public String getSignals() {
        CommandAnswer anwser2 = sendCommandAndReceiveAnswer("print,/par/lock/sig:on", "SIGNALS");
        if (!anwser2.isError) {
            return anwser2.answer;
        }
        return "";
    }

    /**
     * Get the signal available
     */
    public String getSignalsAvailability() {
        // Uses "list" where getSignals uses "print" on the same path, under the same tag.
        CommandAnswer anwser2 = sendCommandAndReceiveAnswer("list,/par/lock/sig:on", "SIGNALS");
        if (!anwser2.isError) {
            return anwser2.answer;
        }
        return "";
    }

    public double[] getSpectrumFreq0() {
        // print,/par/spectr/frq0
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/frq0", "SPECTFRQ0");
        if (answer.isError) {
            return null;
        }

        // Fields that do not parse become NaN, so the result always has one entry per
        // comma-separated field, e.g. "{1.5,x}" gives [1.5, NaN]. An empty answer gives one NaN.
        String f = answer.answer.replace("{", "").replace("}", "");
        String[] fa = f.split("\\,");
        double[] res = new double[fa.length];
        for (int i = 0; i < fa.length; i++) {
            try {
                res[i] = Double.parseDouble(fa[i].trim());
            } catch (NumberFormatException e) {
                res[i] = Double.NaN;
            }
        }
        return res;
    }

    /**
     * Get spectrum names
     *
     * @return array of spectrum names
     */
    public String[] getSpectrumNames() {
        // print,/par/spectr/name
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/name", "SPECTNAMES");
        if (answer.isError) {
            return null;
        }

        // An empty answer gives a one-element array holding "", not an empty array. Fields are not
        // trimmed here, unlike the numeric spectrum arrays.
        String f = answer.answer.replace("{", "").replace("}", "");
        String[] fa = f.split("\\,");
        return fa;
    }

    /**
     * get spectrum outputs
     *
     * @return array of spectrum outputs
     */
    public String[] getSpectrumOuts() {
        // print,/par/spectr/out
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/out", "SPECTOUTS");
        if (answer.isError) {
            return null;
        }

        String f = answer.answer.replace("{", "").replace("}", "");
        String[] fa = f.split("\\,");
        return fa;
    }

    /**
     * get steps
     *
     * @return array of steps
     */
    public double[] getSpectrumSteps() {
        // print,/par/spectr/curstep
        CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/curstep", "SPECTSTEPS");
        if (answer.isError) {
            return null;
        }

        String st = answer.answer.replace("{", "").replace("}", "");
        String[] sa = st.split("\\,");
        // Parsed like getSpectrumFreq0: a field that does not parse becomes NaN, and the length
        // always equals the field count.
        double[] res = new double[sa.length];
        for (int i = 0; i < sa.length; i++) {
            try {
                res[i] = Double.parseDouble(sa[i].trim());
            } catch (NumberFormatException e) {
                res[i] = Double.NaN;
            }

        }
        return res;
    }
	
	/**
	 * Builds a model-specific batch of queries, sends it once under "STATUSBARINFO", and folds the
	 * answers into a StatusBarData. Fields whose query failed or was not sent keep their
	 * StatusBarData defaults.
	 */
	public StatusBarData getStatusBarData()	{
		StatusBarData result = new StatusBarData();
		
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		commands.add(new ReceiverCommand("print,/par/pos/mode/cur", "ROVERMODE"));

		commands.add(new ReceiverCommand("print,/par/modem/b/mode", "MODEMBMODE"));
		// Modems C and D are queried only on Triumph1/Triumph1M without the MPlus variant, which
		// uses modems A and C instead.
		if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/c/mode", "MODEMCMODE"));
		if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/d/mode", "MODEMDMODE"));
		if(isOmega() || isTriumph3() || isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/a/mode", "MODEMAMODE"));

		commands.add(new ReceiverCommand("print,/par/net/ppp/state", "PPPSTATE"));
		// State answers are interpreted against the mode answers, and the loop reads answers in
		// list order. Mode queries must therefore stay ahead of their state, byte-count and RSSI
		// queries.
		commands.add(new ReceiverCommand("print,/par/modem/b/state", "MODEMBSTATE"));
		if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/c/state", "MODEMCSTATE"));
		if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/d/state", "MODEMDSTATE"));
		if(isOmega() || isTriumph3() || isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/a/state", "MODEMASTATE"));
		if(isOmega() || isTriumph3() || isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/c/state", "MODEMCSTATE"));

		commands.add(new ReceiverCommand("print,/par/net/tcpcl/a/mode", "PORTMODE"));
		
		if(isOmega() || isTriumph3() || isTriumph1MPlus())	{
			commands.add(new ReceiverCommand("print,/par/out/dev/mdm/a:on", "PORTSERMOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		} else if(isTriumph1() || isTriumph1M())	{
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/d:on", "PORTSERDOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		} else if(isTriumph2() || isTriumph3NR())		
			commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		else if(isSigma())	{
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/b:on", "PORTSERBOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		} else
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));

		if(isOmega() || isTriumph3() || isTriumph1MPlus())	{
			commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_A"));
			commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/rx/rssi", "UHF_RSSI_A"));
			commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/tx/ant/vswr", "UHF_VSWR_A"));
		} else if(isTriumph1() || isTriumph1M())	{
			commands.add(new ReceiverCommand("print,/par/modem/c/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_C"));
			commands.add(new ReceiverCommand("print,/par/modem/c/uhf/inf/link/rx/rssi", "UHF_RSSI_C"));
			commands.add(new ReceiverCommand("print,/par/modem/d/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_D"));
			commands.add(new ReceiverCommand("print,/par/modem/d/uhf/inf/link/rx/rssi", "UHF_RSSI_D"));
		} else if(isTriumph2() || isTriumph3NR())	{
			commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_B"));
			commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/rx/rssi", "UHF_RSSI_BLT"));
		} else if(isSigma())	{
			commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_B"));
			commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/rx/rssi", "UHF_RSSI_BLT"));
		}

		// These models report battery charge as a percentage. Other models report a voltage, read
		// from a different parameter on GisMore.
		if(isTriumph3() || isTriumph2() || isTriumph3NR() || isTriumph1MPlus())
			commands.add(new ReceiverCommand("print,pwr/fgauge/a/soc", "BATPERCENT"));
		else if(!isGisMore())
			commands.add(new ReceiverCommand("print,/par/pwr/board", "VOLTAGE1"));
		else
			commands.add(new ReceiverCommand("print,/par/pwr/bat/a", "VOLTAGE2"));
		
		commands.add(new ReceiverCommand("print,/par/pwr/ext", "ISEXTERNAL"));
		commands.add(new ReceiverCommand("print,/par/dev/thermo/out", "TEMP"));
		commands.add(new ReceiverCommand("print,/par/dev/blk/a/free", "FREEMEMORY"));
		commands.add(new ReceiverCommand("print,/cur/file/a", "LOGFILE"));
		
		// _roverMode holds the value from the previous call, so JPPP counters are only requested
		// once an earlier call has seen "pp". On the first call it is null and they are skipped.
		if(_roverMode != null && _roverMode.equals("pp"))	{
			commands.add(new ReceiverCommand("print,/par/jppp/stream/msg/beam/good", "JPPPGOOD"));
			commands.add(new ReceiverCommand("print,/par/jppp/stream/msg/beam/bad", "JPPPBAD"));
			commands.add(new ReceiverCommand("print,/par/jppp/stat/warn", "JPPPWARN"));
			commands.add(new ReceiverCommand("print,/par/jppp/stat/err", "JPPPERR"));
		}
		
		//send commands and get answers
		ArrayList<CommandAndAnswer> notificationInformation = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "STATUSBARINFO");
		
		String modemAProtocol = "";
		String modemBProtocol = "";
		String modemCProtocol = "";
		String modemDProtocol = "";

		// Failed answers are skipped entirely, so one failed query never blanks a field set by
		// another answer.
		for(CommandAndAnswer answer : notificationInformation)	{
			if(!answer.isError)	{
				if(answer._prefix.equals("ROVERMODE"))	{
					_roverMode = answer._answer;
					result.roverMode = answer._answer;
				} else if(answer._prefix.equals("MODEMAMODE"))	{
					modemAProtocol = answer._answer;
					result.modemmode = modemAProtocol;
				} else if(answer._prefix.equals("MODEMBMODE"))	{
					modemBProtocol = answer._answer;
					result.modemmode = modemBProtocol;
				} else if(answer._prefix.equals("MODEMCMODE"))	{
					// Modem C's mode is used only when modem B has no protocol or is off, so B
					// takes priority over C.
					if(modemBProtocol.length() == 0 || modemBProtocol.equals("off"))	{
						modemCProtocol = answer._answer;
						result.modemmode = modemCProtocol;
					}
				} else if(answer._prefix.equals("MODEMDMODE"))	{
					modemDProtocol = answer._answer;
					result.modemmode = modemDProtocol;
				} else if(answer._prefix.equals("MODEMASTATE") && modemAProtocol.length() != 0 && !modemAProtocol.equals("off")) {
					result.modemstate = answer._answer;
					continue;
				} else if(answer._prefix.equals("MODEMBSTATE") && modemBProtocol.length() != 0 && !modemBProtocol.equals("off")) {
					result.modemstate = answer._answer;
					continue;
				} else if(answer._prefix.equals("MODEMCSTATE") && modemCProtocol.length() != 0 && !modemCProtocol.equals("off")) {
					result.modemstate = answer._answer;
					continue;
				} else if(answer._prefix.equals("MODEMDSTATE") && modemDProtocol.length() != 0 && !modemDProtocol.equals("off")) {
					result.modemstate = answer._answer;
					continue;
				} else if(answer._prefix.equals("PORTMODE"))
					result.tcpclmode = answer._answer;
				else if(answer._prefix.equals("PPPSTATE"))
					result.pppstate = answer._answer;
				else if(answer._prefix.equals("PORTBLTBOUT"))	{
					// Bluetooth port B replaces whatever port was found before it. The other ports
					// below only fill an empty slot, so among them the first port with messages
					// wins.
					if(!isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/blt/b";
					}
				} else if(answer._prefix.equals("PORTSERBOUT"))	{
					if(result.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/ser/b";
					}
				} else if(answer._prefix.equals("PORTSERCOUT"))	{
					if(result.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/ser/c";
					}
				} else if(answer._prefix.equals("PORTSERDOUT"))	{
					if(result.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/ser/d";
					}
				} else if(answer._prefix.equals("PORTSERMOUT"))	{
					if(result.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/mdm/a";
					}
				} else if((answer._prefix.equals("CURBYTE_A") && !modemAProtocol.equals("off")) || 
						(answer._prefix.equals("CURBYTE_B") && !modemBProtocol.equals("off")) ||
						(answer._prefix.equals("CURBYTE_C") && !modemCProtocol.equals("off")) ||
						(answer._prefix.equals("CURBYTE_D") && !modemDProtocol.equals("off")))	{
					result.modembytes = answer._answer;
					continue;
				} else if((answer._prefix.equals("UHF_RSSI_A") && !modemAProtocol.equals("off")) ||
						(answer._prefix.equals("UHF_RSSI_C") && !modemCProtocol.equals("off")) ||
						(answer._prefix.equals("UHF_RSSI_BLT") && !modemBProtocol.equals("off"))) {
					result.uhfrssi = answer._answer;
				} else if(answer._prefix.equals("UHF_VSWR_A") && !modemAProtocol.equals("off"))
					result.uhfvswr = answer._answer;
				else if(answer._prefix.equals("VOLTAGE1"))	{
					try	{
						result.voltage = Double.parseDouble(answer._answer);
					} catch (NumberFormatException e)	{
						result.voltage = 0;
					}
				} else if(answer._prefix.equals("VOLTAGE2"))	{
					try	{
						// Scales the answer by 12/100; for example, 75 gives 9.0.
						result.voltage = Double.parseDouble(answer._answer) * 12f / 100f;
					} catch (NumberFormatException e)	{
						result.voltage = 0;
					}
				} else if(answer._prefix.equals("ISEXTERNAL"))	{
					try	{
						// Any positive reading counts as external power; unparsable text counts as
						// none.
						result.isExternalPower = Double.parseDouble(answer._answer) > 0;
					} catch (NumberFormatException e)	{
						result.isExternalPower = false;
					}
				} else if(answer._prefix.equals("BATPERCENT"))	{
					result.batteryPercentage = 0f;
					try	{
						result.batteryPercentage = Double.parseDouble(answer._answer);
					} catch (NumberFormatException e)	{
						result.batteryPercentage = 0f;
					}
				} else if(answer._prefix.equals("TEMP"))	{
					try	{
						result.temperature = Double.parseDouble(answer._answer);
					} catch (NumberFormatException e)	{
						result.temperature = 0f;
					}
				} else if(answer._prefix.equals("LOGFILE"))	{
					// Strips every "/log/" occurrence, for example "/log/abc.jps" becomes
					// "abc.jps".
					result.fileName = answer._answer.replace("/log/", "");
				}
				else if(answer._prefix.equals("FREEMEMORY"))	{
					try	{
						// Trimmed before parsing because Long.parseLong rejects surrounding
						// whitespace; an unparsable value gives 0.
						result.freeMemory = Long.parseLong(answer._answer.trim());
					} catch (NumberFormatException e)	{
						result.freeMemory = 0;
					}
				} else if(answer._prefix.equals("JPPPGOOD"))	{
					// Only applies when this batch's ROVERMODE answer was "pp". It then overrides
					// the modem byte count and mode shown in the status bar.
					if(result.roverMode != null && result.roverMode.equals("pp"))	{
						result.modembytes = answer._answer.trim();
						result.modemmode = "jppp";
					}
				} else if(answer._prefix.equals("JPPPWARN"))	{
					if(result.roverMode != null && result.roverMode.equals("pp"))	{
						// Removes braces, for example "{1,2}" becomes "1,2".
						result.jpppwarn = answer._answer.trim().replace("{", "").replace("}", "");
					}
				} else if(answer._prefix.equals("JPPPERR"))	{
					if(result.roverMode != null && result.roverMode.equals("pp"))	{
						result.jppperr = answer._answer.trim().replace("{", "").replace("}", "");
					}
				}
			} 
		}
		return result;
	}
	
	//returns the Survey Setting
	public SurveySettingFromReceiver getSurveySettingFromReceiver()	{
		SurveySettingFromReceiver result = new SurveySettingFromReceiver();
		
		result.isConnected = isWorking();
		
		if(result.isConnected)	{
			ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
			
			commands.add(new ReceiverCommand("print,/par/pos/pd/mode", "RTKMODE"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/textr", "TEXTR"));
			commands.add(new ReceiverCommand("print,/par/ant/curinp", "CURINP"));
			commands.add(new ReceiverCommand("print,/par/opts/_RAW/cur", "MAXLOGRATE"));
			commands.add(new ReceiverCommand("print,/par/out/elm/cur/term", "ELM"));
			commands.add(new ReceiverCommand("print,/par/pos/mode/wd", "ISWDENABLE"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/multirtk", "ISMUTIRTK"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/ver", "IS_V6"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/mrtk", "MRTKCOUNT"));
			commands.add(new ReceiverCommand("print,/par/imu/mode", "IMUMODE"));
			commands.add(new ReceiverCommand("print,pos/pd/dblchk", "ISDBLCHECK"));
			if(isTriumph3() || isTriumph3NR() || isTriumph1MPlus())	{
				commands.add(new ReceiverCommand("print,/par/rtpk/job", "RTPK"));
				commands.add(new ReceiverCommand("print,pos/msint", "POSMSINT"));
				commands.add(new ReceiverCommand("print,raw/msint", "RAWMSINT"));
			}
			// Models that are not asked about a sensor's calibration have that check preset to
			// true, so they are not reported as uncalibrated.
			if(isTriumph1M() || isTriumph2() || isTriumph3NR() || isTriumph1MPlus())
				commands.add(new ReceiverCommand("print,/par/dev/compass/calibr/result", "COMPASS_OK"));
			else
				result.isCompassOK = true;
			if(isTriumph1M() || isTriumph2() || isTriumph3())
				commands.add(new ReceiverCommand("print,/par/dev/accel/calib/result", "LEVELS_OK"));
			else
				result.isLevelsOK = true;
			if(isTriumph3())
				commands.add(new ReceiverCommand("print,imu/goffs/data", "GYROSCOPE_OK"));
			else
				result.isGyroscopeOK = true;
			
			// IS_V6 is sent before MRTKCOUNT, and its error flag and text are held here until
			// MRTKCOUNT arrives. Both answers are then combined by processV6Answer.
			boolean isErrorOccured = false;
			String strV6 = "";
			for(CommandAndAnswer answer : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "RECSET"))	{
				if(answer._prefix.equals("RTKMODE"))
					result.RTKComputationMode = answer.isError ? "" : answer._answer;
				else if(answer._prefix.equals("TEXTR"))	{
					// Reset first so an error or unparsable value leaves 0 rather than the
					// default.
					result.RTKExtrapTime = 0f;
					try	{
						if(!answer.isError)	result.RTKExtrapTime = Double.parseDouble(answer._answer);
					} catch (NumberFormatException e)	{
						e.printStackTrace();
					}
				} else if(answer._prefix.equals("CURINP"))	{
					result.antennaInput = answer.isError ? "" : answer._answer;
				} else if(answer._prefix.equals("MAXLOGRATE"))	{
					// -1 marks a rate that could not be read.
					result.maximumLogFileRate = -1;
					try	{
						if(!answer.isError)	result.maximumLogFileRate = Integer.parseInt(answer._answer);
					} catch (NumberFormatException e)	{
						e.printStackTrace();
					}				
				} else if(answer._prefix.equals("ELM"))	{
					result.elevationMask = 0;
					try	{
						if(!answer.isError)	result.elevationMask = Integer.parseInt(answer._answer);
					} catch (NumberFormatException e)	{
						e.printStackTrace();
					}
				} else if(answer._prefix.equals("ISWDENABLE"))	{
					result.WDEnability = answer.isError ? false : answer._answer.trim().equals("on");
				} else if(answer._prefix.equals("ISDBLCHECK"))	{
					result.DoubleCheck = answer.isError ? false : answer._answer.trim().equals("on");
				} else if(answer._prefix.equals("ISMUTIRTK"))	{
					result.isMultiRTKOn = answer.isError ? false : answer._answer.trim().equals("on");
				} else if(answer._prefix.equals("IS_V6"))	{
					isErrorOccured = answer.isError;
					strV6 = answer._answer;
				} else if(answer._prefix.equals("MRTKCOUNT"))	{
					result.V6 = processV6Answer(isErrorOccured, strV6, answer.isError, answer._answer);
				} else if(answer._prefix.equals("IMUMODE"))	{
					result.imuMode = answer.isError ? "" : answer._answer.trim();
				} else if(answer._prefix.equals("RTPK"))	{
					// A successful read means OK and an error means NO. Any answer containing
					// "disable" gives OAF regardless of the error flag.
					result.RTPK = RTPKAvailability.NO;
					if(!answer.isError)	result.RTPK = RTPKAvailability.OK;
					if(answer._answer.indexOf("disable") != -1) result.RTPK = RTPKAvailability.OAF;
				} else if(answer._prefix.equals("COMPASS_OK"))	{
					result.isCompassOK = !answer.isError && answer._answer.equals("y");
				} else if(answer._prefix.equals("LEVELS_OK"))	{
					result.isLevelsOK = !answer.isError && answer._answer.equals("y");					
				} else if(answer._prefix.equals("GYROSCOPE_OK"))	{
					// The gyroscope counts as calibrated unless its offsets are exactly the
					// all-zero text "{0.000,0.000,0.000}".
					result.isGyroscopeOK = !answer.isError && !answer._answer.equals("{0.000,0.000,0.000}");					
				} else if(answer._prefix.equals("POSMSINT"))	{
					// A failed or unparsable interval leaves msintPos at its default.
					if(!answer.isError)	{
						try	{
							result.msintPos = Integer.parseInt(answer._answer.trim());
						} catch (Exception e)	{
						}
					}
				} else if(answer._prefix.equals("RAWMSINT"))	{
					if(!answer.isError)	{
						try	{
							result.msintRaw = Integer.parseInt(answer._answer.trim());
						} catch (Exception e)	{ //catching FormatException might be better
						}
					}
				}
			}
		}
		
		return result;
	}
	
//get a setting
	public String getTCPClientMode()	{
		return getPortMode("net/tcpcl/a");
	}
	
	public boolean getTiltEnabled()	{
		return isTiltEnabled;
	}
	
	/**
	 * Returns 0 when the query fails, the answer is empty, or the answer is not a whole number.
	 */
	public long getTotalMemory() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/size", "TOTALMEMORY");
		if(answer.isError || answer.answer == null || answer.answer.length() == 0)	return 0;
		try {
			return Long.parseLong(answer.answer);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	//returns the converter of the receiver work thread, if it is running
	public IToCWSConverter getToCWSConverter() {
		// Returns null while no work thread exists.
		if(_threadReceiverWork != null)	return _threadReceiverWork.getToCWSConverter();
		return null;
	}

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

	public static enum V6State {
		ERROR,
		V6_403_OK,
		V6_OK,
		V4_OK,
		V6_INCOMPATIBLE_HARDWARE,
	}
	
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

    /**
     * Result of setCSDParameters; it reports only the first failure, checked in the order dial,
     * speed, hotstart, mode, SIM.
     */
    public enum CSDParamResult
        {
            OK,
            ERR_NULL,
            ERR_DIAL,
            ERR_SPEED,
            ERR_SHOTSTART,
            ERR_MODE,
            ERR_SIM

        }

    /**
     * Removes every double quote from a non-empty answer, not only the outer pair; for example
     * "\"abc\"" becomes abc.
     */
    public CommandAnswer sendCommandAndReceiveAnswerWithoutQuotas(String command, String prefix)
    {
        CommandAnswer ca = sendCommandAndReceiveAnswer(command, prefix);
        if ((ca.answer != null) && (ca.answer.length() > 0))
        {
            ca.answer = ca.answer.replace("\"", "");
        }

        return ca;
    }

    /**
     * Send command list to receiver and receive the list of answers
     */
    public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands, String prefix) {
        return sendCommandsAndReceiveAnswers(commands, prefix, _timeout_normal_ms);
    }
    /**
     * Sends each non-null command in order and collects the answers that come back. When the
     * connection status is not CS_WORKED, nothing is sent and the list is empty.
     */
    public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands, String prefix, int timeout) {
        ArrayList<CommandAndAnswer> answers = new ArrayList<CommandAndAnswer>();
        if (_status == EConnectionStatus.CS_WORKED) {

            if (_threadReceiverWork != null && commands != null) {
                // Counts only non-null commands. The 500 ms pause comes after the 22nd command,
                // then after every further 22.
                int countCommands = 0;
                for (ReceiverCommand command: commands)
                {
                    if (command != null)
                    {
                        CommandAndAnswer ca = null;

                        if (_threadReceiverWork != null)
                        {
                            ca = _threadReceiverWork.sendCommandAndReceiverAnswer(command.command, command.prefix, timeout);
                        }
                        if (ca != null)
                        {
                            answers.add(ca);
                        }
                        // pause after every batch of commands
                        if (countCommands > 20)
                        {
                            countCommands = 0;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                        else
                        {
                            countCommands++;
                        }
                    }

                }
                // A final empty line is sent under the batch prefix, and the method waits on its
                // answer object for up to timeout ms. It is skipped if the work thread has
                // stopped.
                CommandAndAnswer ca = null;
                if ((_threadReceiverWork != null) && (_threadReceiverWork.isAlive()))
                {
                    // This uses the thread's own default timeout, not the timeout argument.
                    ca = _threadReceiverWork.sendCommandAndReceiverAnswer("\n", prefix);
                }
                if (ca != null)
                {

                    synchronized (ca) {
                        try {
                            ca.wait(timeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        else
        {
            Iterator<CommandAndAnswer> iter = answers.iterator();
            while (iter.hasNext())
            {
                CommandAndAnswer ca1 = iter.next();
                ca1.isError = true;
            }
        }

        return answers;
    }


    /**
     * Does nothing and returns false unless NTRIP data is enabled and a work thread exists. The
     * return value reflects only the write to the receiver; a failed write to ntripFS is printed
     * and ignored.
     */
    public boolean sendNtripData(byte[] buffer, char channel, FileOutputStream ntripFS)
    {
        boolean retValue = false;
        if ((_threadReceiverWork != null) && (_enableNtripData))
        {
            // The file gets the same wrapped bytes that go to the receiver, not the raw buffer.
            byte[] wrappedBuffer = wrapSourceData(buffer, channel);
            if (_threadReceiverWork != null)
            {
                retValue = _threadReceiverWork.writeExternal(wrappedBuffer);
            }
            if (ntripFS != null)
            {
                try {
                    ntripFS.write(wrappedBuffer);
                }  catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        return retValue;
    }


    /**
     * Sends a script file one line at a time. Returns true whenever the file exists, even if
     * reading or sending throws.
     */
    public boolean sendScript(String scriptFullPath)
    {
        boolean retValue = false;
        File file = new File(scriptFullPath);
        if(file.exists())
        {
            InputStream stream = null;
            try {

                stream = FileFunctions.newFileInputStream(file);

                String line = "";
                while (true)
                {
                    char charBuffer;
                    // Reads only while available() reports bytes, one byte per char, so each byte
                    // becomes one char without charset decoding.
                    while (0 < stream.available())
                    {
                        charBuffer = (char)stream.read();
                        line += String.valueOf(charBuffer);
                        if (charBuffer == '\n')
                        {

                            // The line is sent with its trailing '\n'.
                            sendCommand(line);
                            line = "";
                        }
                    }

                    // Sends whatever follows the last newline, even when that is an empty string.
                    sendCommand(line);

                    break;
                }
            }catch(Exception ex)
            {
                Log.d("sendScript error",ex.toString());
            }
            finally {
                if(stream != null)
                {
                    try {
                        stream.close();
                    } catch (IOException e) {

                    }
                }
            }
            retValue = true;
        }
        return retValue;
    }

    /**
     * Turns the session scheduler off, then deactivates sessions. Returns false if any collected
     * answer has isError set.
     */
    public boolean sessionClear()
    {
        boolean retValue = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand("set,/par/sess/mode,off", "SESS1"));
        commands.add(new ReceiverCommand("set,/par/sess/active,n", "SESS2"));

        ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SESSION_STOP");
        Iterator<CommandAndAnswer> caIter = ca.iterator();

        while (caIter.hasNext()) {
            CommandAndAnswer commandAndAnswer = caIter.next();
            if (commandAndAnswer.isError)
            {
                retValue = false;
                break;
            }
        }
        return retValue;
    }
    ;

    /**
     * The scheduler is switched off first, job 0 and its commands are rewritten, and only then are
     * the job activated and the scheduler turned back on. Unlike the other session methods, this
     * one waits up to 3000 ms.
     */
    public boolean sessionStopFileAtTime(String userFileMask)
    {
        boolean retValue = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand("set,/par/sess/mode,off", "SESS1"));
        commands.add(new ReceiverCommand("set,/par/sess/active,n", "SESS2"));
        // userFileMask goes into the braces unescaped, so a comma or brace in it changes the job
        // fields.
        commands.add(new ReceiverCommand("set,/par/sess/job/0,{" + userFileMask + ",0,1,/dev/null}", "SESS3"));
        commands.add(new ReceiverCommand("set,/par/sess/cmds/0," + "\"dm,/cur/log\";set,/par/note/str/0,\\\"\\\"\"", "SESS4"));
        commands.add(new ReceiverCommand("set,/par/sess/active/0,y", "SESS5"));
        commands.add(new ReceiverCommand("set,/par/sess/mode,on", "SESS6"));

        ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SESSION_STOP", 3000);
        Iterator<CommandAndAnswer> caIter = ca.iterator();

        while (caIter.hasNext()) {
            CommandAndAnswer commandAndAnswer = caIter.next();
            if (commandAndAnswer.isError)
            {
                retValue = false;
                break;
            }
        }
        return retValue;
    }

    public boolean sessionStopPointAtTime(String userFileMask, String pointName)
    {
        boolean retValue = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand("set,/par/sess/mode,off", "SESS1"));
        commands.add(new ReceiverCommand("set,/par/sess/active,n", "SESS2"));
        commands.add(new ReceiverCommand("set,/par/sess/job/0,{" + userFileMask + ",0,1,/dev/null}", "SESS3"));
        // With pointName P1 the sent text is:
        // set,/par/sess/cmds/0,"event,\"_SAV=P1\";set,/par/note/str/0,\"\"". pointName is not
        // escaped, so it must not contain a double quote or backslash.
        commands.add(new ReceiverCommand("set,/par/sess/cmds/0," + "\"event,\\\"_SAV=" + pointName + "\\\";set,/par/note/str/0,\\\"\\\"\"", "SESS4"));
        commands.add(new ReceiverCommand("set,/par/sess/active/0,y", "SESS5"));
        commands.add(new ReceiverCommand("set,/par/sess/mode,on", "SESS6"));

        ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SESSION_STOP");
        Iterator<CommandAndAnswer> caIter = ca.iterator();

        while (caIter.hasNext()) {
            CommandAndAnswer commandAndAnswer = caIter.next();
            if (commandAndAnswer.isError)
            {
                retValue = false;
                break;
            }
        }
        return retValue;
    }


    public boolean sessionStopRadioAtTime(String userFileMask, char radioChannel)
    {
        boolean retValue = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand("set,/par/sess/mode,off", "SESS1"));
        commands.add(new ReceiverCommand("set,/par/sess/active,n", "SESS2"));
        commands.add(new ReceiverCommand("set,/par/sess/job/1,{" + userFileMask + ",0,1,/dev/null}", "SESS3"));
        commands.add(new ReceiverCommand("set,/par/sess/cmds/0,\"set,/par/modem/" + radioChannel + "/mode,off\"", "SESS4"));
        commands.add(new ReceiverCommand("set,/par/sess/active/1,y", "SESS5"));
        commands.add(new ReceiverCommand("set,/par/sess/mode,on", "SESS6"));

        ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SESSION_STOP");
        Iterator<CommandAndAnswer> caIter = ca.iterator();

        while (caIter.hasNext()) {
            CommandAndAnswer commandAndAnswer = caIter.next();
            if (commandAndAnswer.isError)
            {
                retValue = false;
                break;
            }
        }
        return retValue;
    }

    /**
     * Does nothing without a work thread. For Triumph3, Triumph3NR and Triumph1MPlus the IMU
     * antenna height is also set to the same value.
     */
    public void setAntennaHeight(double height)
    {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setAntennaHeight(height);
            if (isTriumph3() || isTriumph3NR() || isTriumph1MPlus()) {
                setIMUAntennaHeight(height);
            }
        }
    }

    public boolean setAntennaInput(String antennaInput)
    {
        return (!(sendCommandAndReceiveAnswer("set,/par/ant/inp," + antennaInput, "SETINP").isError));
    }

    public boolean setAttitudeAngleDetermination(boolean isOn)
    {
        return (! sendCommandAndReceiveAnswer("set,/par/att/fast/out/angles," + (isOn?"on":"off"), "ATT").isError);
    }

    public boolean setAttitudeConstraintsFast(boolean isOn)
    {

        return (! sendCommandAndReceiveAnswer("set,/par/att/fast/slaves/constraints," + (isOn?"on":"off"), "ATT").isError);
    }

    public boolean setAttitudeConstraintsSlow(boolean isOn)
    {
        return (! sendCommandAndReceiveAnswer("set,/par/att/slow/slaves/constraints," + (isOn?"on":"off"), "ATT").isError);
    }


    public boolean setAttitudeLength(AttitudeLengths attitudeLengths)
    {
        boolean retValue = false;

        if (attitudeLengths != null)
        {

            ArrayList<ReceiverCommand> commands = new ArrayList<>();
            commands.add(new ReceiverCommand("set,/par/att/length/ab," + attitudeLengths.ab, "ab"));
            commands.add(new ReceiverCommand("set,/par/att/length/ac," + attitudeLengths.ac, "ac"));
            commands.add(new ReceiverCommand("set,/par/att/length/ad," + attitudeLengths.ad, "ad"));
            commands.add(new ReceiverCommand("set,/par/att/length/bc," + attitudeLengths.bc, "bc"));
            commands.add(new ReceiverCommand("set,/par/att/length/bd," + attitudeLengths.bd, "bd"));
            commands.add(new ReceiverCommand("set,/par/att/length/cd," + attitudeLengths.cd, "cd"));

            ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "OUTSATS");
            Iterator<CommandAndAnswer> caIter = ca.iterator();

            while (caIter.hasNext()) {
                CommandAndAnswer commandAndAnswer = caIter.next();
                if (commandAndAnswer.isError)
                {
                    retValue = true;
                }
            }

        }
        return retValue;
    }

    public boolean setAttitudeLocalFrame(AttitudeLocalFrame alf)
    {
        boolean retValue = false;

        if (alf != null)
        {

            ArrayList<ReceiverCommand> commands = new ArrayList<>();
            commands.add(new ReceiverCommand("set,/par/att/localframe/ab/x," + alf.abx, "abx"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ab/y," + alf.aby, "aby"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ab/z," + alf.abz, "abz"));

            commands.add(new ReceiverCommand("set,/par/att/localframe/ac/x," + alf.acx, "acx"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ac/y," + alf.acy, "acy"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ac/z," + alf.acz, "acz"));

            commands.add(new ReceiverCommand("set,/par/att/localframe/ad/x," + alf.adx, "adx"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ad/y," + alf.ady, "ady"));
            commands.add(new ReceiverCommand("set,/par/att/localframe/ad/z," + alf.adz, "adz"));

            ArrayList<CommandAndAnswer> ca = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "ATTREF");
            Iterator<CommandAndAnswer> caIter = ca.iterator();

            while (caIter.hasNext()) {
                CommandAndAnswer commandAndAnswer = caIter.next();
                if (commandAndAnswer.isError)
                {
                    retValue = true;
                }
            }

        }
        return retValue;
    }

    /**
     * The return value reflects only the lock command, not the frequency change below.
     */
    public boolean setBDUSatTracking(boolean isOn)
    {
        CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/lock/sys/bei," + (isOn?"y":"n"), "TRACK_BDU");
        if (isTriumph2())
        {
            int beiUse = -1;
            String board = getReceiverBoard();
            // The number after "TRIUMPH2_" (9 chars) is parsed. For example, board TRIUMPH2_3
            // gives 3. A non-numeric suffix leaves -1, and then no frequency command is sent.
            int pos = board.indexOf("TRIUMPH2_");
            if (pos != -1)
            {
                String strSatNum = board.substring(pos + 9);
                try
                {
                    beiUse = Integer.parseInt(strSatNum);
                }
                catch (NumberFormatException ne)
                {
                };
                // The L1 centre frequency is switched only for suffixes 1 to 7.
                if ((beiUse >= 1) && (beiUse <= 7))
                {
                    String commandToSend;
                    String prefix;
                    if (isOn)
                    {
                        commandToSend = "set,l1center/frq,1569";
                        prefix = "L1BDU";
                    }
                    else
                    {
                        commandToSend = "set,l1center/frq,1575";
                        prefix = "L1GPS";
                    }

                    sendCommandAndReceiveAnswer(commandToSend, prefix);

                }

            }

        }
        return (!ca.isError);
    }


    /**
     * Both commands are always sent, even if the first one fails. The result is true only if both
     * succeed.
     */
    public boolean setBDUSatUse(boolean isOn)
    {
        CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/pos/comp/sat," + (isOn?"y":"n"), "USE_BDU1");
        CommandAnswer ca1 = sendCommandAndReceiveAnswer("set,/par/pos/sys/comp," + (isOn?"y":"n"), "USE_BDU2");
        return (!ca.isError && !ca1.isError);
    }


    public boolean setBatteryChargingMode(String newMode)
    {
        return (!sendCommandAndReceiveAnswer("set,/par/pwr/charge/bat," + newMode, "SETCHARGING").isError);
    }


    public boolean setCAL1(boolean cal1)
    {
        String cmd;

        cmd = "set,/par/pos/pd/meas/ca," + ( cal1?"on":"off");

        return (!sendCommandAndReceiveAnswer(cmd, "CA").isError);
    }


    public boolean setCAL2(boolean cal2)
    {
        String cmd;

        cmd = "set,/par/pos/pd/meas/c2," + ( cal2?"on":"off");

        return (! sendCommandAndReceiveAnswer(cmd, "C2").isError);
    }


    /**
     * Every command is sent before any answer is checked, so a failure does not stop the later
     * settings from being written.
     */
    public CSDParamResult setCSDParameters(CSDParameters csd, char radioReceiver)
    {
        CSDParamResult csdResult = CSDParamResult.OK;

        if (csd != null)
        {
            String prefix = "set,/par/modem/" + radioReceiver + "/";
            String prefixHotstart = "print,/par/modem/" + radioReceiver + "/";
            CommandAnswer ca = sendCommandAndReceiveAnswer(prefix + "dial,\"" + csd.phone + "\"", "SETCSD_PHONE");
            CommandAnswer ca1 = sendCommandAndReceiveAnswer(prefix + "at/cbst/speed," + csd.ACBSTDataRate, "SETCSD_CBSTS");
            String hotStart = "off";
            if (csd.GSMHotStart) {
                hotStart = "on";
            }
            CommandAnswer ca2 = sendCommandAndReceiveAnswer(prefixHotstart + "hotstart", "GETHOTS");
            // Hotstart is read first and written only if the read failed or the value differs. The
            // write gets a 3000 ms timeout.
            boolean isNeedSetHotStart = ca2.isError || !ca2.answer.trim().equals(hotStart);
            if (isNeedSetHotStart)
            {
                ca2 = sendCommandAndReceiveAnswer(prefix + "hotstart," + hotStart, "SETHOTS", 3000);
            }
            CommandAnswer ca3 = sendCommandAndReceiveAnswer(prefix + "sim," + csd.simCard, "SETCSD_SIM");
            CommandAnswer ca4 = sendCommandAndReceiveAnswer(prefix + "mode," + csd.mode, "SETCSD_MODE", 3000);
            if (ca.isError) {
                return CSDParamResult.ERR_DIAL;
            }
            if (ca1.isError) {
                return CSDParamResult.ERR_SPEED;
            }
            if (isNeedSetHotStart)
            {
                if (ca2.isError) {
                    return CSDParamResult.ERR_SHOTSTART;
                }
            }

            // The mode check comes before the SIM check, even though the SIM command was sent
            // first.
            if (ca4.isError)
            {
                return CSDParamResult.ERR_MODE;
            }
            if (ca3.isError) {
                return CSDParamResult.ERR_SIM;
            }


        }
        else
        {
            // With a null csd nothing is sent.
            Log.e("JAVAD", "ReceiverModel.setCSDParameters csd == null");
            csdResult = CSDParamResult.ERR_NULL;
        }
        return csdResult;
    }


    /**
     * Set flag to start or stop receiving epochs from receiver
     * @param startOrStop true collect epochs
     */
    public void setCollectEpochs(boolean startOrStop)
    {
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setCollectEpochs(startOrStop);
        }
    }

    /**
     * Send command to receiver
     * @param command command to send
     * @param startWord signal that expected answer starts with this word
     * @return true OK, else Error
     */
    public boolean setCommandAnswer(String command, String startWord)
    {
        return (! sendCommandAndReceiveAnswer(command, startWord).isError);
    }

    public void setCoordinateToWGS84Convertor(ICoordinateToWGS84Convertor convertor)
    {
        // Ignored without a work thread. A non-null convertor also triggers a coordinate system
        // info request; a null convertor is only passed on.
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setCoordinateToWGS84Convertor(convertor);
            if (convertor != null)
            {
                getCoordinateSystemInfo();
            }
        }
    }


    /**
     * If Do operator collects position and correct it by levels information
     */
    public void setDoPositionCorrectionByLevels(boolean doPositionCorrectionByLevels)
    {

        // The compass is only switched on here, never off. The flag is remembered even when no
        // work thread exists.
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setDoPositionCorrectionByLevels(doPositionCorrectionByLevels);
            if ((isTriumph3NR() || isTriumph1MPlus()) && (doPositionCorrectionByLevels)) {
                setUseCompass3NR(true);
            }
        }
        _previsDoPositionCorrectionByLevels = doPositionCorrectionByLevels;
    }

    public boolean setDoubleCheck(boolean flag)
    {
        String onOff;

        if (flag) {
            onOff = "on";
        }
        else {
            onOff = "off";
        }

        return (! sendCommandAndReceiveAnswer("set,pos/pd/dblchk," + onOff, "DBLCHK").isError);
    }

    public void setDownloadFileListener(DownloadFileListener downloadFileListener)
    {
        if (_threadReceiverWork != null)
        {
            _threadReceiverWork.setDownloadFileListener(downloadFileListener);
        }
    }


    public boolean setDuoHDLen(double length)
    {
        return (! sendCommandAndReceiveAnswer("set,pos/pd/hd/len," + Double.toString(length), "DUO_Len").isError);
    }


    public boolean setDuoHDMode(boolean flag)
    {
        String onOff;

        if (flag) {
            onOff = "on";
        }
        else {
            onOff = "off";
        }
        return (! sendCommandAndReceiveAnswer("set,pos/pd/hd/mode," + onOff, "DUO_Mode").isError);
    }


    public boolean setDuoHDUseLen(boolean use)
    {
        String onOff;

        if (use) {
            onOff = "on";
        }
        else {
            onOff = "off";
        }

        return (! sendCommandAndReceiveAnswer("set,pos/pd/hd/uselen," + onOff, "DUO_Mode").isError);
    }


    public boolean setDynamicMode(boolean flag)
    {
        String areDynamic;
        double dynamic;

        if (flag) {
            dynamic = 1.0;
        }
        else {
            dynamic = 0.0;
        }

        // Double.toString makes the value "1.0" or "0.0".
        areDynamic = Double.toString(dynamic);

        return (! sendCommandAndReceiveAnswer("set,/par/pos/pd/dyn," + areDynamic, "SETDYN").isError);
    }



    /**
     * Stops at the first failed command. Settings already applied stay in effect, and false is
     * returned.
     */
    public boolean setElevationMask(int mask)
    {
        boolean ret = false;

        if (! sendCommandAndReceiveAnswer("set,/par/pos/elm," + mask, "SET_ELM_3").isError)
        {
            if (! sendCommandAndReceiveAnswer("set,/par/out/elm/cur/term," + mask, "SET_ELM_1").isError) {
                if (! sendCommandAndReceiveAnswer("set,/par/out/elm/cur/file/a," + mask, "SET_ELM_2").isError) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Gates sendNtripData; while false, NTRIP buffers are neither sent nor written to file.
     */
    public void setEnableNtripData(boolean value)
    {
        _enableNtripData = value;
    }


    public boolean setEnablePowerOutput(boolean flag)
    {
        String onOff;

        if (flag) {
            onOff = "on";
        }
        else {
            onOff = "off";
        }

        return (! sendCommandAndReceiveAnswer("set,/par/pwr/out/ab," + onOff, "SETPOWER_OUT").isError);
    }


    /**
     * newPriorities is placed inside braces as given. For example, engine 0 with "a,b" sends
     * set,/par/pos/pd/pri/0,{a,b}.
     */
    public boolean setEnginePriorities(int engineNumber, String newPriorities)
    {
        return (! sendCommandAndReceiveAnswer("set,/par/pos/pd/pri/" + engineNumber + ",{" + newPriorities + "}", "SETPRI").isError);
    }

    public boolean setFHModemParameters(FHModemParameters fh, char modemId) {
        if (fh == null) {
            Log.e("JAVAD", "ReceiverModel.setFHModemParameters fh == null");
            return (false);
        }
        // With modemId 'c' and zone "eu" the first command becomes
        // "set,/par/modem/c/fh/link/zone,eu".
        final String commandPrefix = "set,/par/modem/" + modemId + "/fh/";
        CommandAnswer commandAnswer;
        String modemState = getModemState(modemId);
        // Counts polls while the modem reports "init": at most 5 one-second waits. If it is still
        // "init" after that, the code goes on and tries to switch it off.
        int keepAlive = 0;
        // wait while the modem is still initializing
        while (modemState.equals("init") && keepAlive < 5) {
            sleep_ms(1000);
            modemState = getModemState(modemId);
            keepAlive++;
        }

        // The FH parameters are written only once the modem reports "off". Any other state,
        // including a leftover "init", is switched off first.
        if (!modemState.equals("off")) {
            commandAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + modemId + "/mode,off", "OFFFH");
            if (commandAnswer.isError)
                return false;

            boolean off = false;
            // Polls up to 10 times, 500 ms apart (about 5 s), for the state to become "off". If it
            // never does, nothing is written and the method returns false.
            for (int i = 0; i < 10; i++) {
                if (getModemState(modemId).equals("off")) {
                    off = true;
                    break;
                } else {
                    sleep_ms(500);
                }
            }

            if (!off)
                return false;
        }


        ArrayList<ReceiverCommand> commands = new ArrayList<>();
        commands.add(new ReceiverCommand(commandPrefix + "link/zone," + fh.zone, "SETFH_ZONE"));
        // "aus" uses the usa parameter set. A zone other than usa, aus or eu sends only the zone
        // and the turn-on command.
        if (fh.zone.equals("usa") || fh.zone.equals("aus")) {
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/pwr," + fh.usa_parameters.power, "SETFH_USAPWR"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/prot," + fh.usa_parameters.protocol, "SETFH_USAPROT"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/frule," + fh.usa_parameters.frule, "SETFH_USAFRULE"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/protst/sim/mod," + fh.usa_parameters.modulation, "SETFH_USASIMMOD"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/protst/sim/scr," + ((fh.usa_parameters.scrambling) ? 1 : 0), "SETFH_USASIMSCR"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/protst/sim/fec," + ((fh.usa_parameters.fec) ? "cnv" : "off"), "SETFH_USASIMFEC"));
            commands.add(new ReceiverCommand(commandPrefix + "link/usa/chan/redund," + fh.usa_parameters.redundance, "SETFH_USAREDUND"));
        }
        if (fh.zone.equals("eu")) {
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/pwr," + fh.eu_parameters.power, "SETFH_EUPWR"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/rfreq," + fh.eu_parameters.frequency_rx, "SETFH_EUFREQRX"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/tfreq," + fh.eu_parameters.frequency_tx, "SETFH_EUFREQTX"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/prot," + fh.eu_parameters.protocol, "SETFH_EUPROT"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/protst/sim/mod," + fh.eu_parameters.modulation, "SETFH_EUSIMMOD"));
            // These two EU prefixes have no "EU" in their names but are still in the failure list
            // below.
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/protst/sim/scr," + ((fh.eu_parameters.scrambling) ? 1 : 0), "SETFH_SIMSCR"));
            commands.add(new ReceiverCommand(commandPrefix + "link/eu/protst/sim/fec," + ((fh.eu_parameters.fec) ? "cnv" : "off"), "SETFH_SIMFEC"));
        }
        // The switch to mode "fh" is queued last, so the modem is turned on only after all the
        // link parameters in the batch.
        commands.add(new ReceiverCommand("set,/par/modem/" + modemId + "/mode,fh", "SETFH_TURNON"));

        ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SETFHPARAMS");

        // Only an error whose prefix is one of the tags listed here makes the method fail. An
        // error with a null prefix, or with any other tag, is ignored.
        for (CommandAndAnswer commandAndAnswer : commandAndAnswers) {
            if (commandAndAnswer.isError) {
                String prefix = commandAndAnswer._prefix;
                if (prefix != null) {
                    if (commandAndAnswer._prefix.equals("SETFH_ZONE"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USAPWR"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USAPROT"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USAFRULE"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USASIMMOD"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USASIMSCR"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USASIMFEC"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_USAREDUND"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUPWR"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUFREQRX"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUFREQTX"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUPROT"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_EUSIMMOD"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_SIMSCR"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_SIMFEC"))
                        return (false);
                    else if (commandAndAnswer._prefix.equals("SETFH_TURNON"))
                        return (false);
                }
            }
        }
        return (true);
    }

    public boolean setGALSatTracking(boolean isTracking) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lock/sys/gal," + ((isTracking) ? "y" : "n"), "TRACK_GAL");
        return !commandAnswer.isError;
    }

    public boolean setGALSatUse(boolean isUsed) {
        // Both commands are always sent, and both must succeed. The same holds for the GLO, GPS
        // and IRNSS "use" setters.
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/pos/gal/sat," + (isUsed ? "y" : "n"), "USE_GAL1");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/gal," + (isUsed ? "y" : "n"), "USE_GAL2");
        return !(commandAnswer1.isError || commandAnswer2.isError);
    }

    public boolean setGLOSatTracking(boolean isTracking) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lock/sys/glo," + ((isTracking) ? "y" : "n"), "TRACK_GLO");
        return !commandAnswer.isError;
    }

    public boolean setGLOSatUse(boolean isUsed) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/pos/glo/sat," + (isUsed ? "y" : "n"), "USE_GLO1");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/glo," + (isUsed ? "y" : "n"), "USE_GLO2");
        return !(commandAnswer1.isError || commandAnswer2.isError);
    }

    public boolean setGPRSSettings(GPRSSettings gprsSettings) {
        if (gprsSettings == null)
            return (false);
        boolean isError1, isError2, isError3, isError4, isError5;
        // Despite their names, these flags hold true when the command succeeded. On Triumph3 and
        // Triumph1MPlus the dial-up step is skipped and counts as success.
        if (!isTriumph3() && !isTriumph1MPlus()) {
            isError1 = !sendCommandAndReceiveAnswer(",\"" + gprsSettings.dialupNumber + '\"', "SETGPRSDIAL").isError;
        } else {
            isError1 = true;
        }
        isError2 = !sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/user,\"" + gprsSettings.userName + '\"', "SETGPRSUSER").isError;
        isError3 = !sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/passwd,\"" + gprsSettings.password + '\"', "SETGPRSPASS").isError;
        isError4 = !sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/pdp/apn,\"" + gprsSettings.APN + '\"', "SETGPRSAPN").isError;

        // On Triumph3 the SIM selection is skipped and counts as success.
        if (!isTriumph3()) {
            isError5 = !sendCommandAndReceiveAnswer("set,/par/modem/c/sim," + gprsSettings.simCard, "SETGPRSAPN").isError;
        } else {
            isError5 = true;
        }

        // the results of the following commands do not affect the returned value
        sendCommandAndReceiveAnswer("set,/par/modem/c/hotstart," + (gprsSettings.isHotStart ? "on" : "off"), "SETHOTSTART");

        sendCommandAndReceiveAnswer("set,/par/modem/c/pin," + gprsSettings.pinCode, "SETPIN");

        sendCommandAndReceiveAnswer("set,/par/modem/c/rmode," + gprsSettings.registrationMode, "SETRMODE");
        // True only if every step that was sent succeeded, or was skipped for this model.
        return (isError1 && isError2 && isError3 && isError4 && isError5);
    }

    public boolean setGPSSatTracking(boolean isTracking) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lock/sys/gps," + ((isTracking) ? "y" : "n"), "TRACK_GPS");
        return !commandAnswer.isError;
    }

    public boolean setGPSSatUse(boolean isUsed) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/pos/gps/sat," + (isUsed ? "y" : "n"), "USE_GPS1");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/gps," + (isUsed ? "y" : "n"), "USE_GPS2");
        return (!commandAnswer1.isError && !commandAnswer2.isError);
    }

    public boolean setGenericModemParameters(GenericRadioParameters gpcf, String modemStr) {
        if (gpcf == null)
            return (false);
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/" + modemStr + "/rate," + gpcf.baudRate, "SetBaudRate");
        return !commandAnswer.isError;
    }

    public boolean setIMUAntennaHeight(double receiverAntennaHeight___m) {
        return true;
    }

    public boolean setIMUAutoStopMode(boolean autoStopMode) {
        String str = autoStopMode ? "on" : "off";
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/auto_count," + str, "IMUAUTO");
        return !commandAnswer.isError;
    }

    public boolean setIMUModeFixedTip() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode,fixed_tip", "IMUMODE_FT");
        return !commandAnswer.isError;
    }

    public boolean setIMUModeMovingTip() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode,moving_tip", "IMUMODE_MT");
        return !commandAnswer.isError;
    }

    public boolean setIMUModeRealTime() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode,real_time", "IMUMODE_MT");
        return !commandAnswer.isError;
    }

    public boolean setIMUModeOff() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode,off", "IMUMODE_OFF");
        return !commandAnswer.isError;
    }

    public boolean setIMUMotionInterval(double motionInterval) {
        // Locale.US keeps the decimal point a '.', so it cannot be confused with the ',' field
        // separator. For example, 1.5 is sent as "1.500".
        String str = String.format(Locale.US, "set,imu/motion_interval,%.3f", motionInterval);
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(str, "SetIMUMotionInterval");
        return !commandAnswer.isError;
    }

    public boolean setIMUMsint(int msint) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/imu/dev/msint," + msint, "SETIMUMSINT");
        return !commandAnswer.isError;
    }

    /**
     * Does nothing when there is no work thread; the same holds for the other setters that forward
     * to _threadReceiverWork.
     */
    public void setIMURealTime(boolean isRealTime) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setIMURealTime(isRealTime);
        }
    }

    public boolean setIMUStopInterval(double stopInterval) {
        // Same formatting rule as the motion interval: three decimals with a '.' point.
        String str = String.format(Locale.US, "set,imu/stop_interval,%.3f", stopInterval);
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(str, "SetIMUStopInterval");
        return !commandAnswer.isError;
    }

    public boolean setIRNSSSatTracking(boolean isTracking) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lock/sys/irnss," + ((isTracking) ? "y" : "n"), "TRACK_IRNSS");
        return !commandAnswer.isError;
    }

    public boolean setIRNSSSatUse(boolean isUsed) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/pos/irnss/sat," + (isUsed ? "y" : "n"), "USE_IRNSS1");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/irnss," + (isUsed ? "y" : "n"), "USE_IRNSS2");
        return (!commandAnswer1.isError && !commandAnswer2.isError);
    }

    public boolean setImuRef() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/ref,on", "IMUSTART2");
        return !commandAnswer.isError;
    }

    public static enum JPPPError {
        OK,
        ERR_SRC,
        ERR_PREFER,
        ERR_CHAN,
        ERR_CFNOM,
        ERR_DRNOM,
        ERR_SCRV
    }

    /**
     * All six parameters are sent before any answer is checked, and the type and imode commands
     * are sent even if earlier ones failed; their own answers are not checked. The first failure
     * in the order src, prefer, chan, cfnom, drnom, scrv decides the result.
     */
    public JPPPError setJPPPParameters(JPPPParameters jp) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,/par/jppp/stream/src," + jp.src, "JPPP_SRC");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,/par/jppp/stream/auto/prefer," + jp.prefer, "JPPP_PREFER");
        CommandAnswer commandAnswer3 = sendCommandAndReceiveAnswer("set,/par/jppp/beam/chan," + jp.chan, "JPPP_CHAN");
        CommandAnswer commandAnswer4 = sendCommandAndReceiveAnswer("set,/par/jppp/beam/cfnom," + jp.userCfnom, "JPPP_CFNOM");
        CommandAnswer commandAnswer5 = sendCommandAndReceiveAnswer("set,/par/jppp/beam/drnom," + jp.userDrnom, "JPPP_DRNOM");
        CommandAnswer commandAnswer6 = sendCommandAndReceiveAnswer("set,/par/jppp/beam/scrv," + jp.userScrv, "JPPP_SCRV");
        sendCommandAndReceiveAnswer("set,/par/pos/pp/type,jppp", "JPPP_TYPE");
        sendCommandAndReceiveAnswer("set,/par/dev/tcpcl/a/imode,jppp", "JPPP_IMODE");
        if (commandAnswer1.isError)
            return (JPPPError.ERR_SRC);
        if (commandAnswer2.isError)
            return (JPPPError.ERR_PREFER);
        if (commandAnswer3.isError)
            return (JPPPError.ERR_CHAN);
        if (commandAnswer4.isError)
            return (JPPPError.ERR_CFNOM);
        if (commandAnswer5.isError)
            return (JPPPError.ERR_DRNOM);
        if (commandAnswer6.isError)
            return (JPPPError.ERR_SCRV);
        return (JPPPError.OK);
    }

    public boolean setL1C(boolean _l1c) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/l1c," + (_l1c ? "on" : "off"), "L1C");
        return !commandAnswer.isError;
    }

    public boolean setL1Center(int freq_MHz) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(String.format("set,/par/l1center/frq,%d", freq_MHz), "SETL1CENTER");
        return !commandAnswer.isError;
    }

    public boolean setL5(boolean _l5) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/l5," + (_l5 ? "on" : "off"), "L5");
        return !commandAnswer.isError;
    }

    public boolean setLANSettings(LANSettings lanSettings) {
        if (lanSettings == null) {
            return false;
        }
        // These flags hold true on success. The address, mask and gateway are sent in double
        // quotes.
        boolean isError1, isError2, isError3, isError4, isError5;
        isError1 = !sendCommandAndReceiveAnswer("set,/par/net/ip/addr,\"" + lanSettings.IP + '\"', "SETLANIP").isError;
        isError2 = !sendCommandAndReceiveAnswer("set,/par/net/ip/mask,\"" + lanSettings.Mask + '\"', "SETLANMASK").isError;
        isError3 = !sendCommandAndReceiveAnswer("set,/par/net/ip/gw,\"" + lanSettings.Gateway + '\"', "SETLANGATEWAY").isError;
        // DHCP client mode is on only for DHCP.CLIENT and server mode only for DHCP.SERVER. Any
        // other value turns both off.
        isError4 = !sendCommandAndReceiveAnswer("set,/par/net/dhcp/client/mode," + (lanSettings.dhcp == LANSettings.DHCP.CLIENT ? "on" : "off"), "SETDHCPCLIENT").isError;
        isError5 = !sendCommandAndReceiveAnswer("set,/par/net/dhcp/server/mode," + (lanSettings.dhcp == LANSettings.DHCP.SERVER ? "on" : "off"), "SETDHCPSERVER").isError;
        // True only if all five commands succeeded.
        return (isError1 && isError2 && isError3 && isError4 && isError5);
    }

    public boolean setLastClearNVRAMTime(String nvramAddress) {
        // Returns false without touching anything when no file is available.
        File nvramTimes = getLastClearNVRAMFile();
        if (nvramTimes == null)
            return (false);
        SimpleDateFormat dateFormat = getLastClearNVRAMDateFormat();
        Date today = new Date();
        String dateStr = dateFormat.format(today);

        // Reads the existing file first, then sets one key under the "ClearNVRAMTimes" section,
        // named by nvramAddress, to today's date in the format from getLastClearNVRAMDateFormat.
        // The whole content is then written back.
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(nvramTimes);

        iniFile.setValue("ClearNVRAMTimes", nvramAddress, dateStr);
        String allContents = iniFile.getString();
        return (iniFile.saveIniFile(nvramTimes, allContents));
    }

    public void setLocationManager(LocationManager locationManager) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setLocationManager(locationManager);
        }
    }

    public boolean setLowPowerMode(boolean lowPowerMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/lpm," + ((lowPowerMode) ? "on" : "off"), "SETLOWPOWER");
        return !commandAnswer.isError;
    }

    public boolean setModemHotstart(char modemAddress, String hotstart) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + modemAddress + "/hotstart," + hotstart, "SETMODEMHOTSTART");
        return !commandAnswer.isError;
    }

    public boolean setModemMode(char modemAddress, String mode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + modemAddress + "/mode," + mode, "SETMODEMMODE");
        return !commandAnswer.isError;
    }

    /**
     * Sets the position (pos) and raw measurement intervals. On Triumph3NR and Triumph1MPlus the
     * IMU interval is also set to the position value. That result does not affect the returned
     * value.
     */
    public boolean setMsints(int msintP, int msintR) {
        CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("set,pos/msint," + msintP, "SETPOSMSINT");
        CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,raw/msint," + msintR, "SETRAWMSINT");
        if (isTriumph3NR() || isTriumph1MPlus())
            setIMUMsint(msintP);
        return ((!commandAnswer1.isError && !commandAnswer2.isError));
    }

    public boolean setMultiRTK(boolean multiRTKMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/pd/multirtk," + ((multiRTKMode) ? "on" : "off"), "MUTIRTK");
        return !commandAnswer.isError;
    }

    public void setNewEpochListener(NewEpochListener newEpochListener) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setNewEpochListener(newEpochListener);
        }
    }

    /**
     * The message is sent inside double quotes to note slot i. A null message returns false
     * without sending anything.
     */
    public boolean setNote(String message, int i) {
        if (message == null)
            return false;
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/note/str/" + i + ",\"" + message + "\"", "SETNOTE");
        if (commandAnswer == null || commandAnswer.isError)
            return (false);
        return (true);
    }

    /**
     * Fills note slots 0 to 3, each a comma-separated list of key,value pairs. Because of
     * String.format's %s, a null field is sent as "null".
     */
    public boolean setNotes(SurveyInfoNotes surveyInfoNotes) {
        if (surveyInfoNotes == null)
            return (false);
        boolean isError1, isError2, isError3, isError4;
        isError1 = setNote(String.format("fname,%s,mode,%s", surveyInfoNotes.fileName, surveyInfoNotes.surveyMode), 0);
        isError2 = setNote(String.format("sng,%s,pname,%s", surveyInfoNotes.stopAndGo, surveyInfoNotes.pointName), 1);
        isError3 = setNote(String.format("start,%s,end,%s,rate,%s,octime,%s", surveyInfoNotes.startTime, surveyInfoNotes.endTime, surveyInfoNotes.loggingRate, surveyInfoNotes.occupationTime), 2);
        isError4 = setNote(String.format("ant,%s,ahgt,%s,htype,%s,elmask,%s", surveyInfoNotes.antennaID, surveyInfoNotes.antennaHgt, surveyInfoNotes.antennaHgtType, surveyInfoNotes.elevationMask), 3);
        // These flags hold true on success, so the result is true only if all four notes were set.
        return (isError1 && isError2 && isError3 && isError4);
    }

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

	public void setOAFCheckListener(OAFCheckListener listener)
	{
		_oafCheckListener = listener;
	}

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

	/**
	 * OPTIONS means the receiver rejected the command with an answer mentioning "option".
	 */
	public enum ECommandResult { OK, ERROR, OPTIONS }
	public enum WiFiSetupResult { OK, ERROR, ADDR_ERR, MASK_ERR, GW_ERR, CLIENT_ERR, SERVER_ERR, SSID_ERR, MODE_ERR, WPA_ERR, WEP_ERR }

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

    public enum UnpairError {
        OK, ERROR, RECEIVER_IS_NOT_CONNECTED, RADIO_IS_NOT_CONNECTED, CANT_ENTER_DAISY_MODE
    }

    ////////////////////////////////////////////////////////
    ////////// All needed commands to receiver /////////////
    /////////////////////////////////////////////////////////
    public boolean stopIMUSurveyTiltManual() {
        CommandAnswer result = sendCommandAndReceiveAnswer("set,imu/count,on",
                "IMUSTOP");
        return !result.isError;
    }

    public boolean stopQuattroCalibration() {
        // Quattro data output is disabled before calibration is turned off. Any error answer makes
        // the result false.
        disableQuattroData();
        ArrayList<ReceiverCommand> coms = new ArrayList<ReceiverCommand>();
        coms.add(new ReceiverCommand("set,att/tune,off", "Q3"));
        coms.add(new ReceiverCommand("set,att/fast/out/angles,on", "Q2"));

        for (CommandAndAnswer res : sendCommandsAndReceiveAnswers(
                coms.toArray(new ReceiverCommand[0]), "OUTSATS")) {
            if (res.isError)
                return false;
        }
        return true;
    }

    /**
     * The order is: stop message output on every port the model has, turn off the TCP client and
     * AIM, turn the modems off, switch rover mode pp back to sp, then return the ports to command
     * input.
     */
    public void stopRTK() {
        dm("/dev/blt/b");


        dm("/dev/ser/a");

        if ((!isTriumph3() && !isTriumph3NR()) && !isTriumph2())
            dm("/dev/ser/b");

        if (isTriumph1()) {
            dm("/dev/ser/c");
            dm("/dev/ser/d");
        } else if (isSigma()) {
            dm("/dev/ser/c");
        } else if (isOmega() || isTriumph3() || isTriumph1MPlus()) {
            dm("/dev/mdm/a");
        }


        dm("/dev/tcpcl/a");
        setTCPClientMode("off");

        exitAIM();

        if (isOmega() || isTriumph3() || isTriumph1MPlus()) {
            setPortMode("modem/a", "off");
        }
        setPortMode("modem/b", "off");


        String roverMode = getRoverMode();
        if (roverMode != null && roverMode.equals("pp")) {
            setRoverMode("sp");
        }

        boolean isConnectedToModemC = false;


        // Over a Bluetooth link, modem C is always turned off. Otherwise it is turned off only
        // when its mode is something other than off, gprs or cdma. 0x63 is the character 'c'.
        if (_lastBluetoothDevice == null) {
            String modemCMode = getModemMode((char) 0x63);

            if (!(modemCMode.equals("off") || modemCMode.equals("gprs") || modemCMode
                    .equals("cdma")))
                isConnectedToModemC = true;
        } else isConnectedToModemC = true;

        if (isConnectedToModemC) {
            setPortMode("modem/c", "off");
        }

        if (isTriumph1() || isTriumph2() || isSigma()) {
            setPortMode("modem/d", "off");
        }


        setPortInputMode("dev/tcpcl/a", "cmd");

        setPortInputMode("dev/blt/b", "cmd");


        setPortInputMode("dev/ser/a", "cmd");
        if (!isTriumph3())
            setPortInputMode("dev/ser/b", "cmd");

        if (isTriumph1() && !isTriumph1MPlus()) {
            setPortInputMode("dev/ser/c", "cmd");
            setPortInputMode("dev/ser/d", "cmd");
        } else if (isSigma()) {
            setPortInputMode("dev/ser/c", "cmd");
        } else if (isOmega() || isTriumph3() || isTriumph1MPlus()) {
            setPortInputMode("dev/mdm/a", "cmd");
        }


        // The JPPP beam channel is turned off only on these models, and its answer is ignored.
        if (isTriumph3() || isTriumph3NR() || isTriumph1MPlus())
            sendCommandAndReceiveAnswer("set,/par/jppp/beam/chan,off",
                    "JPPP_OFF");

    }

    public boolean stopRTPK() {
        return stopReceiverFile();
    }

    /**
     * try to stop receiver file on port 1
     *
     * @return true if file was closed, false on error (e.g if file was not
     * opened)
     */
    public boolean stopReceiverFile() {
        // Success depends only on closing the log. The answer to the echo reset is ignored.
        CommandAnswer result0 = sendCommandAndReceiveAnswer("dm,cur/log",
                "STOPLOG");
        sendCommandAndReceiveAnswer(
                "set,cur/term/echo,/dev/null", "STOPLOG2");

        return !result0.isError;
    }

    /**
     * try to stop receiver file on port 2
     *
     * @return true if file was closed, false on error (e.g if file was not
     * opened)
     */
    public boolean stopReceiverFileB() {
        CommandAnswer result = sendCommandAndReceiveAnswer("dm,/cur/file/b",
                "STOPLOGB");
        return !result.isError;
    }

    public boolean stopUHFSpectrum(char modem) {
        boolean resMode = setModemMode(modem, "off");
        CommandAnswer result = sendCommandAndReceiveAnswer("dm,,jps/ms",
                "UHFSPEC_DM");
        // Both steps always run, and the result is true only if both succeed.
        return resMode && !result.isError;
    }

    public boolean stoptIMURawFile() {
        CommandAnswer result = sendCommandAndReceiveAnswer("dm,cur/file/a",
                "IMUSTOPFILE");
        return !result.isError;
    }

    /**
     * Returns 0 for null or unparseable text, so a failure cannot be told apart from a real "0".
     */
    public int string2int(String number) {
        int res = 0;
        try {
            res = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            res = 0;
        }
        return res;
    }

    /**
     * Returns NaN for null or unparseable text. Surrounding whitespace is ignored.
     */
    double stringToDouble(String str) {
        double res = Double.NaN;
        if (str == null)
            return res;

        try {
            res = Double.parseDouble(str.trim());
        } catch (NumberFormatException exc) {
            res = Double.NaN;
        }

        return res;
    }

    public boolean switchToWiFi(String ssid, String ap_id, String mode,
                                String[] key, boolean dhcp_server, boolean dhcp_client,
                                String type) {

        // An ap_id without a colon is replaced with an all-zero address.
        if (ap_id == null || ap_id.indexOf(":") == -1)
            ap_id = "00:00:00:00:00:00";

        // mode must not be null. key must be non-null in WPA or WEP mode.
        boolean isModeWPA = mode.equalsIgnoreCase("wpa");
        boolean isModeWEP = mode.equalsIgnoreCase("wep");

        CommandAnswer ans = null;
        boolean stopWiFi = false, pass_err = false, ssidError = false, apIdError = false, server_err = false, clientModeErr = false,
                wpa_err = false, mode_err = false, wep1_err = false, wep2_err = false, wep3_err = false, wep4_err = false, start_err = false, addr_err = false, gw_err = false, mask_err = false;

        ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode,off", "CMD0");
        stopWiFi = ans.isError;

        ans = sendCommandAndReceiveAnswer("set,/par/net/passwd,\"1234\"",
                "CMD00");
        pass_err = ans.isError;

        ans = sendCommandAndReceiveAnswer(
                "set,/par/net/wlan/ap/ssid,\"" + ssid + "\"", "CMD1");
        ssidError = ans.isError;

        ans = sendCommandAndReceiveAnswer(
                "set,/par/net/wlan/ap/id,\"" + ap_id + "\"", "CMD2");
        apIdError = ans.isError;

        ans = sendCommandAndReceiveAnswer(
                "set,/par/net/dhcp/server/mode," + (dhcp_server ? "on" : "off"),
                "CMD3A");
        server_err = ans.isError;

        ans = sendCommandAndReceiveAnswer(
                "set,/par/net/dhcp/client/mode," + (dhcp_client ? "on" : "off"),
                "CMD3B");
        clientModeErr = ans.isError;

        String wpa_pass = "", key1 = "", key2 = "", key3 = "", key4 = "";

        // WPA uses only key[0]. A missing or null entry sends an empty passphrase.
        if (isModeWPA) {
            if (key.length > 0) {
                String str = key[0];
                if (str != null)
                    wpa_pass = str;
            }

            ans = sendCommandAndReceiveAnswer(
                    "set,/par/net/wlan/ap/passphrase,\"" + wpa_pass + "\"",
                    "CMDK1");
            wpa_err = ans.isError;

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,wpa",
                    "CMD4A");
            mode_err = ans.isError;

        } else if (isModeWEP) {
            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,wep",
                    "CMD4A");
            mode_err = ans.isError;

            // WEP keys are taken only when at least four are given. Otherwise all four keys are
            // sent empty, and null entries are also sent empty.
            if (isModeWEP && key.length >= 4) {
                String st0 = key[0];
                if (st0 != null)
                    key1 = st0;

                String st1 = key[1];
                if (st1 != null)
                    key2 = st1;

                String st2 = key[2];
                if (st2 != null)
                    key3 = st2;

                String str = key[3];
                if (str != null)
                    key4 = str;
            }

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key1,\""
                    + key1 + "\"", "CMDK1");
            wep1_err = ans.isError;

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key2,\""
                    + key2 + "\"", "CMDK2");
            wep2_err = ans.isError;

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key3,\""
                    + key3 + "\"", "CMDK3");
            wep3_err = ans.isError;

            ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key4,\""
                    + key4 + "\"", "CMDK4");
            wep4_err = ans.isError;
        }

        ans = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode," + type,
                "CMD5");
        start_err = ans.isError;

        if (dhcp_server) {
            ans = sendCommandAndReceiveAnswer(
                    "set,/par/net/wlan/ip/addr,192.168.0.1", "CMDS1");
            addr_err = ans.isError;

            ans = sendCommandAndReceiveAnswer(
                    "set,/par/net/wlan/ip/gw,192.168.0.1", "CMDS2");
            gw_err = ans.isError;

            ans = sendCommandAndReceiveAnswer(
                    "set,/par/net/wlan/ip/mask,255.255.255.192", "CMDS3");
            mask_err = ans.isError;
        }
        // Every command is sent even after an earlier one fails. The result is true only if all
        // the checked answers are free of errors.
        return !stopWiFi && !pass_err && !ssidError && !apIdError
                && !server_err && !clientModeErr && !mode_err
                && !wpa_err && !wep1_err && !wep2_err
                && !wep3_err && !wep4_err && !start_err && !gw_err
                && !mask_err;
    }

    public boolean turnOffAllInputModes(String prefix) {
        CommandAnswer ans = null;
        ans = sendCommandAndReceiveAnswer("set,/par/rover/mode/" + prefix + ",off", "OFFIMODE");

        return !ans.isError;
    }

    public UnpairError unpairBluetoothModem(DeviceConnectionListener listener, final boolean exitOnError) {

        _lock = new ThreadReturnValue();
        _unpair_listener = listener;

        // The fields _lock and _unpair_listener carry the arguments and the result across to the
        // worker thread.
        Thread unpairThread = new Thread(new Runnable() {
            public void run() {
                _lock.result = unpairBluetoothModemInThread(_unpair_listener, exitOnError);
                try {
                    _lock.notify();
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                }

            }
        });
        unpairThread.start();
        try {
            // Waits at most 100 seconds. On timeout the worker keeps running, and the method
            // returns whatever result currently holds: ERROR unless the worker has already
            // finished.
            unpairThread.join(100000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return _lock.result;
    }

    /**
     * This method must be ran in some thread and with calling _lock.wait(...); and _lock.notify() methods
     */
    public UnpairError unpairBluetoothModemInThread(DeviceConnectionListener listener, boolean exitOnError) {
        if (listener != null)
            listener.connectionPrompt("Unpairing starting...");
        if (_status != com.eldenia.communication.EthernetOrBluetoothConnectedDevice.EConnectionStatus.CS_WORKED || _threadReceiverWork == null)
            return UnpairError.RECEIVER_IS_NOT_CONNECTED;

        // step 1: stop messages to ports
        if (listener != null)
            listener.connectionPrompt("Stopping messages to ports...");
        dm("/cur/term");
        dm("/dev/blt/b");

        // step 2: stop radio
        if (listener != null)
            listener.connectionPrompt("Stopping radio mode...");


        sendCommandAndReceiveAnswer(
                "set,/par/modem/b/mode,off",
                "FREEMODEM");
        CommandAnswer answer;
        // Polls up to five times for the modem to report off. An error answer also ends the wait,
        // and nothing fails if the modem never turns off.
        for (int i = 0; i < 5; i++) {
            answer = sendCommandAndReceiveAnswer(
                    "print,/par/modem/b/curmode",
                    "MODEMMODE");
            if (answer.isError || answer.answer.equals("off"))
                break;

        }
        if (listener != null)
            listener.connectionPrompt("Enter daisy chain to radio...");
        // step 3: enter Radio daisy chain mode
        DaisyModeStartData data = DaisyModeStartData.initForBluetoothModem();
        // On failure the chain is exited again. Without exitOnError, unpairing still goes on
        // through the radio steps.
        if (!enterDaisyChain(data)) {
            exitDaisyChain(data, "cmd");
            if (exitOnError)
                return UnpairError.CANT_ENTER_DAISY_MODE;
        }

        // step 4: connect to radio
        _threadReceiverWork.pauseReading();

        if (listener != null)
            listener.connectionPrompt("Switch radio to command mode...");

        boolean success = false;
        HPTModem radio = new HPTModem();
        radio.connectToStream(_threadReceiverWork.getInputStream(), _threadReceiverWork.getOutputStream(), false);

        // step 5: switch to command mode
        success = radio.switchToCommandMode();

        //step 6: change bluetooth address, master/slave mode, reboot
        if (success) {
            if (listener != null)
                listener.connectionPrompt("Programming radio...");

            // JLINK and JLINK3G radios are not given a pairing address. All other radios are
            // paired to an all-zero address.
            if (radio.getModemVersion() != HPTModem.ModemVersion.JLINK && radio.getModemVersion() != HPTModem.ModemVersion.JLINK3G) {
                radio.pairToBTAddress("000000000000");
            }
            radio.setMasterSlaveMode(0);
            radio.saveSettings(true);
            radio.reboot(null);
            success = true;
        }

        radio.disconnect();
        _threadReceiverWork.resumeReading();
        if (listener != null)
            listener.connectionPrompt("Disconnecting from radio...");
        // step 7: free daisy chain
        exitDaisyChain(data, "cmd");


        // Without exitOnError, the receiver is still re-paired and reset after a failed radio
        // step, and the result is ERROR.
        if (!success) {
            if (listener != null)
                listener.connectionPrompt("Radio was not unpaied correctly!");
            if (exitOnError)
                return UnpairError.RADIO_IS_NOT_CONNECTED;
        }
        if (listener != null)
            listener.connectionPrompt("Resetiing receiver...");

        pairHPT("000000000000");

        if (listener != null)
            listener.connectionPrompt("Reboot receiver");
        // step 8: reset receiver;
        resetReceiver();

        // OK only when the radio accepted command mode.
        return success ? UnpairError.OK : UnpairError.ERROR;
    }

    /**
     * Uploading receiver firmware
     *
     * @param prefix   - prefix passed to the uploading mode
     * @param fullName - firmware file to upload
     */
    public boolean uploadReceiverFirmware(String prefix, File fullName, DownloadFileListener listener) {
        // Fails when there is no connection, when another download is running, or when the file
        // does not exist.
        if (_threadReceiverWork == null)
            return false;
        if (_threadReceiverWork.isInDownload())
            return false;

        if (!fullName.exists())
            return false;

        CommandAnswer ansReceiverID = sendCommandAndReceiveAnswer(
                "print,/par/rcv/id", "ABOUT_SN");
        if (!ansReceiverID.isError) {
            int sizeBlock = _threadReceiverWork.blockSize();
            // The receiver's own id and the work thread's block size go into the upload command.
            // For example, a block size of 512 ends the command with "/cur/term:{,512}".
            String command = "fld," + ansReceiverID.answer + ",/cur/term:{," + sizeBlock + "}";

            CommandAnswer answer = sendCommandAndReceiveAnswer(command, "STARTUPLOAD");

            if (answer != null && !answer.isError) {
                // upload has been started
                _threadReceiverWork.activateUploadingMode(prefix, listener, fullName);
            } else
                return false;
        } else return false;
        // True means the upload has started. The transfer itself is carried on by the work thread.
        return true;
    }

    public boolean wrapBaseCorrectionIntoReceiverFile(String port) {
        // Ports containing "cur/term" route RTCM3 rover output to /cur/file/a. Other ports are
        // wrapped and echoed into that file, and the method stops at the first error.
        if (port.indexOf("cur/term") != -1) {
            CommandAnswer msg = sendCommandAndReceiveAnswer("set,/par/rtcm3/rover/out/port,/cur/file/a", "WRAP_CORS3");
            if (msg.isError) {
                return false;
            }
        } else {
            CommandAnswer msg = sendCommandAndReceiveAnswer("set," + port + "/ewrap,on", "WRAP_CORS1");
            if (msg.isError) {
                return false;
            }

            msg = sendCommandAndReceiveAnswer("set," + port + "/echo,/cur/file/a", "WRAP_CORS2");

            if (msg.isError) {
                return false;
            }

        }
        return true;
    }

    /**
     * Splits data into pieces of at most 128 bytes, frames each piece separately and joins the
     * frames. For example, 300 bytes give pieces of 128, 128 and 44 bytes. Empty input returns
     * null.
     */
    public byte[] wrapSourceData(byte[] bytes, char idType) {
        int offset = 0;
        final int length = bytes.length;
        final int max_piece_length = 128;
        byte[] result = null;

        while (offset < length) {
            int piece_length = length - offset;
            if (piece_length > max_piece_length)
                piece_length = max_piece_length;
            int lenth2Write = piece_length + 1; // +1 - id type is byte

            // +2 - checksum characters
            lenth2Write += 2;

            // Each frame is ">>", three hex digits of length, then idType, then the payload, then
            // two hex checksum digits and a newline. The length counts idType, payload and
            // checksum, so a full 128-byte piece gives 131, written "083".
            String header = String.format(">>%03X%c", lenth2Write, idType);
            byte[] tmp = addFromArray(header.getBytes(), bytes, offset, piece_length);


            // The checksum covers the header and the payload together, so it is computed after the
            // header is prefixed.
            byte[] write_buffer = combineArrays(tmp,
                    String.format("%02X\n", ReceiverMessage.computeCheckSum(tmp, tmp.length)).getBytes());
            if (result != null)
                result = combineArrays(result, write_buffer);
            else result = write_buffer;

            // Advancing by the full maximum also works for the last, shorter piece, because offset
            // then passes length and the loop ends.
            offset += max_piece_length;
        }
        return result;
    }


    public boolean writeEventEvents(String str_event) {

        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        listCommands.add(new ReceiverCommand("event,\"_EVT=" + str_event + "\"", "EVT1DYM"));


        for (CommandAndAnswer res : sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "START")) {
            if (res.isError)
                return false;
        }
        return true;
    }

    public boolean writeStartEvents(boolean rec_static, String antanna, String typeHeight, String site, String description, String feature) {
        int maxInputLine;
        // Text is limited to 56 characters when it uses only letters, digits, spaces and ".,_-",
        // and to 27 otherwise; an empty string gets 56. Double quotes are stripped because the
        // value goes inside a quoted event string.
        if (site != null) {
            if (!site.matches("[.,_\\- a-zA-Z0-9]*"))
                maxInputLine = 27;
            else
                maxInputLine = 56;
            site = site.replace("\"", "");
            if (site.length() > maxInputLine)
                site = site.substring(0, maxInputLine);
        }
        if (description != null) {
            if (!description.matches("[.,_\\- a-zA-Z0-9]*"))
                maxInputLine = 27;
            else
                maxInputLine = 56;

            description = description.replace("\"", "");
            if (description.length() > maxInputLine)
                description = description.substring(0, maxInputLine);
        }
        if (feature != null) {
            if (!feature.matches("[.,_\\- a-zA-Z0-9]*"))
                maxInputLine = 27;
            else
                maxInputLine = 56;
            feature = feature.replace("\"", "");
            if (feature.length() > maxInputLine)
                feature = feature.substring(0, maxInputLine);
        }
        // Events are sent in the order DYM, SIT, ANT, ANH, DSC, FEA. Empty site, antenna,
        // description and feature values are skipped, while typeHeight is skipped only when null.
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        //1 event
        if (rec_static)
            listCommands.add(new ReceiverCommand("event,\"_DYM=STATIC\"", "EVT1DYM"));
        else listCommands.add(new ReceiverCommand("event,\"_DYM=DYNAMIC\"", "EVT1DYM"));

        //2 event
        if (site != null && site.length() > 0)
            listCommands.add(new ReceiverCommand("event,\"_SIT=" + site + "\"", "EVT2SIT"));

        //3 event
        if (antanna != null && antanna.length() > 0)
            listCommands.add(new ReceiverCommand("event,\"_ANT=" + antanna + "\"", "EVT5ANT"));
        //4 event
        if (typeHeight != null)
            listCommands.add(new ReceiverCommand("event,\"_ANH=" + typeHeight + "\"", "EVT6ANH"));

        //5 event
        if (description != null && description.length() > 0)
            listCommands.add(new ReceiverCommand("event,\"_DSC=" + description + "\"", "EVT3DSC"));

        //6 event
        if (feature != null && feature.length() > 0)
            listCommands.add(new ReceiverCommand("event,\"_FEA=" + feature + "\"", "EVT4FEA"));


        // Stops at the first answer marked as an error.
        for (CommandAndAnswer res : sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "START")) {
            if (res.isError)
                return false;
        }
        return true;
    }

    public boolean writeStopEvents(String filename) {
        ArrayList<ReceiverCommand> listCommands = new ArrayList<ReceiverCommand>();
        if (filename != null) {

            // Quotes are stripped and the name is cut to 56 characters. A null name sends no _SAV
            // event, while _DYM=DYNAMIC is always sent.
            filename = filename.replace("\"", "");
            if (filename.length() > 56)
                filename = filename.substring(0, 56);
        }

        if (filename != null)
            listCommands.add(new ReceiverCommand("event,\"_SAV=" + filename + "\"", "EVT1STOP"));

        listCommands.add(new ReceiverCommand("event,\"_DYM=DYNAMIC\"", "EVT2STOP"));

        for (CommandAndAnswer res : sendCommandsAndReceiveAnswers(listCommands.toArray(new ReceiverCommand[0]), "STOP")) {
            if (res.isError)
                return false;
        }
        return true;
    }
}
