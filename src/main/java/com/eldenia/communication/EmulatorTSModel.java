/*
 * Emulates a Leica-type total station so the app can run without an instrument. Construction loads
 * the station, target, heights and instrument parameters from emulator.ini in the settings folder.
 * It also flattens a device text file into _settings, a map of slash-separated keys that
 * sendCommandAndReceiveAnswer reads and writes in place of real device commands. The connect
 * methods report success at once without opening a socket. The work thread from
 * createWorkingThread then builds a synthetic epoch about every half second from the station
 * position, the orientation helper's angles and random noise, and each setter rewrites the whole
 * ini so values persist.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.communication.ts.TSHeights;
import com.eldenia.communication.ts.TSLeicaWorkThread;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.communication.ts.TSParameters;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EmulatorTSModel extends TSModel {

	/**
	 * The type and name passed to the parent identify the emulator. The ini is loaded before the
	 * receiver settings because loadReceiverSettings reads _deviceFile, which loadEmulatorSettings
	 * sets.
	 */
	public EmulatorTSModel() {
		super(ConnectionConfiguration.TSType.LEICA, "EMULATOR");
		
		// Provisional station at the origin, replaced by the ini values in loadEmulatorSettings.
		_stationPos = new Coordinate(ReceiverModel.getInstance().getCWSID(), 0, 0, 0);
        _orientationEmulator = new TSOrientationEmulator(JavadActivity.getActiveContext());
        _tps = new TSParameters();
		
		loadEmulatorSettings();
		loadReceiverSettings();
	}

	/**
	 * Keeps a single emulator registered through setSurveyingDevice. If the model currently
	 * returned by ReceiverModel.getInstance is some other device, that one is freed and a fresh
	 * emulator replaces it, so the cast on return holds.
	 */
	public static synchronized EmulatorTSModel getInstance() {
		// first time to receive new instance
		if (_instance == null) {
			setSurveyingDevice(new EmulatorTSModel(), SurveyingDevice.TS, "EMULATOR", ConnectionConfiguration.TSType.LEICA);
		}
		// checking type of device
		ReceiverModel rm = ReceiverModel.getInstance();
		if (!(rm instanceof EmulatorTSModel)) {
			freeInstance();
			setSurveyingDevice(new EmulatorTSModel(), SurveyingDevice.TS, "EMULATOR", ConnectionConfiguration.TSType.LEICA);
			rm = ReceiverModel.getInstance();
		}
		return (EmulatorTSModel) rm;
	}
	
	@Override
	public boolean checkSockets() {
		return true;
	}

	@Override
	public boolean connectToBluetooth(BluetoothDevice btDevice,
			DeviceConnectionListener connection_listener) {
		super.connectToBluetooth(btDevice, connection_listener);
		
		// The cast selects the BluetoothSocket overload of connectedOK; passing null marks the
		// device connected without any real link.
		connectedOK((BluetoothSocket)null);

		return true;
	}

	@Override
	public boolean connectToEthernet(ReceiverInfo new_device_info,
			DeviceConnectionListener connection_listener) {
		if (connection_listener != null) {
			connection_listener.connectionPrompt("Starting connection...");
		}

		super.connectToEthernet(new_device_info, connection_listener);

		connectedOK((BluetoothSocket)null);

		return true;
	}

	/**
	 * The emulator thread produces data without reading a socket, so the fallback branch passes a
	 * null Bluetooth socket rather than failing when neither socket exists.
	 */
	@Override
	public WorkThread createWorkingThread() {
		if (_socketBluetooth != null)
			_threadReceiverWork = new EmulatorTSWorkThread(_socketBluetooth, _device_data_listener);
		else if (_socketEthernet != null)
			_threadReceiverWork = new EmulatorTSWorkThread(_socketEthernet, _device_data_listener);
		else 
			_threadReceiverWork = new EmulatorTSWorkThread(_socketBluetooth, _device_data_listener);
		// Priority 5 equals Thread.NORM_PRIORITY.
		_threadReceiverWork.setPriority(5);
		return _threadReceiverWork;
	}

	/**
	 * Collects the text after the second '%' of each line, trimmed and joined with no separator;
	 * lines with fewer than two '%' are skipped. For example "%12%  {a=1," contributes "{a=1,". A
	 * missing or unreadable file gives what was read so far, possibly "".
	 */
	public String fileToString(File fl) {
		StringBuffer fileData = new StringBuffer();

		BufferedReader reader = null;
		String line;

		if (fl.exists()) {
			try {
				reader = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(fl)));
				while ((line = reader.readLine()) != null) {
					int i1 = line.indexOf('%');
					if (i1 == -1)
						continue;
					int i2 = line.indexOf('%', i1 + 1);
					if (i2 == -1)
						continue;
					fileData.append(line.substring(i2+1).trim());
				}
			} catch (IOException e) {
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e2) {
				}
			}
		}

		return fileData.toString();
	}

	@Override
	public int getAverageCount() {
		return _averageCount;
	}

	@Override
	public TSHeights getMarkHeight() {
		TSHeights hh = new TSHeights();
		hh.hi = _hi;
		hh.ht = _ht;
		return hh;
	}

	@Override
	public ReceiverInfo getReceiverInfo() {
		ReceiverInfo ri = new ReceiverInfo();
		ri.Model = "Emulator";
		ri.Board = "Emulator";
		ri.SN = "0001";
		ri.Id = "1234567890123";
		return ri;
	}

	@Override
	public String getStationCoordinate() {
		if (_stationPos == null) {
			_stationPos = new Coordinate(getCWSID(), 0, 0, 0);
		}

		// Uses the default locale, unlike saveEmulatorSettings, which formats with Locale.US.
		return String.format("%1$.4f,%2$.4f,%3$.4f,%4$.4f,%5$.4f", _stationPos.n(), _stationPos.e(), _stationPos.h(), _h, _hi);
	}

	@Override
	public StatusBarData getStatusBarData() {
		StatusBarData sbd = new StatusBarData();
		sbd.batteryPercentage = 100;
		sbd.isExternalPower = true;
		sbd.temperature = 20;
		sbd.voltage = 12;
		sbd.fileName = "";
		sbd.freeMemory = 100;
		return sbd;
	}

	@Override
	public TSParameters getTSParameters() {
		if (_tps == null)
			_tps = new TSParameters();
		return _tps;
	}

	/**
	 * Every key has a default, so a missing ini yields a station and target at the origin, average
	 * count 10 and TSParameters defaults. Always returns true.
	 */
	public boolean loadEmulatorSettings() {
    	IniFile iniFile = new IniFile();
        iniFile.readIniFile(settingsEmulatorFileName());

        _deviceFile = iniFile.extractIniValue("Device", "Device", "Emulator_Leica.txt");
        // Coordinates are "n,e,h". Each part is parsed on its own, so "100.5,abc,3" gives (100.5,
        // 0, 3), and any count of parts other than three leaves all zeros.
        String[] s = iniFile.extractIniValue("Station", "Coordinate", "0,0,0").split("\\,");
        double ns = 0;
        double es = 0;
        double hs = 0;
        if (s.length == 3) {
			try {
				ns = Double.parseDouble(s[0]);
			} catch (NumberFormatException ee0) {
			}
			try {
				es = Double.parseDouble(s[1]);
			} catch (NumberFormatException ee0) {
			}
			try {
				hs = Double.parseDouble(s[2]);
			} catch (NumberFormatException ee0) {
			}
        }
    	_stationPos = new Coordinate(getCWSID(), ns, es, hs);
    	_angle0Deg = iniFile.extractIniValueDouble("Station", "Angle0Deg", 0);
        _hi = iniFile.extractIniValueDouble("Station", "HI", 0);
        _ht = iniFile.extractIniValueDouble("Station", "HT", 0);
        _markType = iniFile.extractIniValueInt("Station", "MarkType", 0);
        _averageCount = iniFile.extractIniValueInt("Station", "AverageCount", 10);
        s = iniFile.extractIniValue("Target", "TCoordinate", "0,0,0").split("\\,");
        ns = 0;
        es = 0;
        hs = 0;
        if (s.length == 3) {
			try {
				ns = Double.parseDouble(s[0]);
			} catch (NumberFormatException ee0) {
			}
			try {
				es = Double.parseDouble(s[1]);
			} catch (NumberFormatException ee0) {
			}
			try {
				hs = Double.parseDouble(s[2]);
			} catch (NumberFormatException ee0) {
			}
        }
    	_targetPos = new Coordinate(getCWSID(), ns, es, hs);
        // A fresh TSParameters supplies the defaults for any key absent from the ini.
        _tps = new TSParameters();
        _tps.prismConst = iniFile.extractIniValueDouble("TSParameters", "PrismConst", _tps.prismConst);
        _tps.scaleFactorPpm = iniFile.extractIniValueDouble("TSParameters", "ScaleFactorPpm", _tps.scaleFactorPpm);
        _tps.pressure = iniFile.extractIniValueDouble("TSParameters", "Pressure", _tps.pressure);
        _tps.temperature = iniFile.extractIniValueDouble("TSParameters", "Temperature", _tps.temperature);

        return true;
	}

	public boolean loadReceiverSettings() {
		// The device file lives in the settings folder. If it is absent and an activity is
		// available, it is first copied from the bundled assets under receiveremulators/.
		File f = new File(FileFunctions.getSettingsFolder(), _deviceFile);

		if (!f.exists() && JavadActivity.getActiveContext() != null) {
			FileFunctions.copyFileFromAssets(JavadActivity.getActiveContext(), "receiveremulators/" + _deviceFile, f);
		}

		String fn = fileToString(f);
		
		// Drops the first character and the last two, so "{a=1,b=2};" becomes "a=1,b=2". Strings
		// of two characters or fewer are passed on unchanged.
		if (fn.length() > 2)
			fn = fn.substring(1, fn.length()-2); // remove first { and last };
		
		_settings = new HashMap();
		parseReceiverSettings(fn);
		return true;
	}

	/**
	 * Flattened device settings keyed by paths such as "/a/b". It is filled by
	 * parseReceiverSettings and updated by "set" commands.
	 */
	public Map _settings;
	
	/**
	 * Walks the text once and keeps the current key path in parName. Each '=' appends "/name", and
	 * each ',' or '}' stores the pending value under the path, then pops one level. A '}' or ','
	 * that directly follows '}' pops without storing. For "a={b=1,c=2},d=3" this stores "/a/b"="1"
	 * and "/a/c"="2"; "3" is not stored because only a ',' or '}' ends a value.
	 */
	public void parseReceiverSettings(String s) {
		int i1, i3;
		String parName = "";
		String parVal;
		boolean item = false;
		for (int i = 0, i2 = 0, j = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '=') {
				// A '/' inside a name is held as '\' so that lastIndexOf('/') pops exactly one
				// level; it is turned back into '/' when the key is stored.
				parName = parName + "/" + s.substring(i2, i).replace("/", "\\");
				i2 = i + 1;
			}
			else if (c == '{') {
				// check if it is item or settings: a nested '=' means settings
				item = true;
				i1 = 1;
				j = i2 = i + 1;
				// Scans to the matching '}' while counting nesting in i1. Finding '=' first means
				// a nested settings block, which the main loop then walks normally.
				while (j < s.length()) {
					char c1 = s.charAt(j);
					if (c1 == '=') {
						item = false;
						break;
					} else if (c1 == '{')
						i1++;
					else if (c1 == '}' && --i1 == 0)
						break;
					j++;
				}
				// A braced value with no '=' is stored whole, braces included, under the current
				// path, and the loop skips past its closing brace.
				if (item) {
					j++;
					parVal = s.substring(i, j);
					_settings.put(parName.replace("\\", "/"), parVal);
					i3 = parName.lastIndexOf('/'); 
					parName = i3 < 0 ? "" : parName.substring(0, i3);
					i = j;
					i2 = i;
				}
			}
			else if (c == '}') {
				if (s.charAt(i - 1) != '}') {
					parVal = s.substring(i2, i); 
					_settings.put(parName.replace("\\", "/"), parVal);
				}
				i3 = parName.lastIndexOf('/'); 
				parName = i3 < 0 ? "" : parName.substring(0, i3);
				i2 = i + 1;
			}
			else if (c == ',') {
				if (s.charAt(i - 1) != '}') {
					parVal = s.substring(i2, i);
					_settings.put(parName.replace("\\", "/"), parVal);
				}
				i3 = parName.lastIndexOf('/'); 
				parName = i3 < 0 ? "" : parName.substring(0, i3);
				i2 = i + 1;
			}
		}
	}
	
	/**
	 * Writes every emulator field into emulator.ini with Locale.US, so decimals always use '.'. A
	 * null station, target or parameter set is written as an empty coordinate or zeros, and the
	 * result of TextFile.saveTextFile is returned.
	 */
	public boolean saveEmulatorSettings() {
		
		String sS = "";
        String sR = "";
        
        if (_stationPos != null)
			sS = String.format(Locale.US, "%1$f,%2$f,%3$f", 
					_stationPos.lat(), 
					_stationPos.lon(), 
					_stationPos.alt());
        if (_targetPos != null)
			sR = String.format(Locale.US, "%1$f,%2$f,%3$f", 
        			_targetPos.lat(), 
        			_targetPos.lon(), 
        			_targetPos.alt());

		String ts = String.format(Locale.US, 
        	"[Device]\n" +
        	"DeviceFile=%1$s\n" +
    		"\n" +
        	"[Station]\n" +
        	"Coordinate=%2$s\n" +
        	"Angle0Deg=%3$.4f\n" +
        	"HI=%4$.4f\n" +
        	"HT=%5$.4f\n" +
    		"MarkType=%6$d\n" +
    		"AverageCount=%7$d\n" +
    		"\n" +
    		"[Target]\n" +
    		"TCoordinate=%8$s\n" +
    		"\n" +
    		"[TSParameters]\n" +
    		"PrismConst=%9$f\n" +
    		"ScaleFactorPpm=%10$f\n" +
    		"Pressure=%11$f\n" +
    		"Temperature=%12$f\n" +
    		"\n",
    		_deviceFile,
    		sS,
    		_angle0Deg,
    		_hi,
    		_ht,
    		_markType,
    		_averageCount,
    		sR,
    		_tps!=null?_tps.prismConst:0,
    		_tps!=null?_tps.scaleFactorPpm:0,
    		_tps!=null?_tps.pressure:0,
    		_tps!=null?_tps.temperature:0
        	);
		
		return TextFile.saveTextFile(settingsEmulatorFileName(), ts);
	}

	/**
	 * Answers device commands from _settings. "set,key,value" stores the value and answers "%id%".
	 * "print,key" answers the stored value. A key not starting with "cur/" or "/par" gets "/par/"
	 * prefixed, so "print,ref" looks up "/par/ref". The flag passed to CommandAnswer stays true
	 * unless a set stores a value or a print finds its key.
	 */
	@Override
	public CommandAnswer sendCommandAndReceiveAnswer(String request, String id, int delay) {
		String rs = "";
        boolean cm = true;

        String[] cs = request.split("\\,");
        if (cs != null && cs.length > 0) {
            if (cs[0].equals("set")) {
            	String sid = cs[1];
            	if (sid.indexOf("cur/") != 0 && sid.indexOf("/par") != 0) {
            		sid = "/par/" + sid;
            	}
            	if (cs.length > 2) {
		            _settings.put(sid, cs[2]);		            
		            rs = "%" + id + "%";
		            cm = false;
            	}
            	else
            		rs = "{2,,wrong 2nd parameter}";
            }
            if (cs[0].equals("print")) {
            	rs = "{2,,wrong 1st parameter}";
				if (cs.length == 2) {
	            	String sid = cs[1];
	            	if (sid.indexOf("cur/") != 0 && sid.indexOf("/par") != 0) {
	            		sid = "/par/" + sid;
	            	}
	            	// A trailing ":on" is dropped before lookup, so "print,x:on" reads "/par/x".
	            	if (sid.endsWith(":on")) {
	            		sid = sid.substring(0, sid.length() - 3);
	            	}
	            	if (_settings.containsKey(sid)) {
			            rs = (String) _settings.get(sid);
			            cm = false;
			        }
				}
            }
        } else {
    		rs = "{2,,wrong 1st parameter}";
        }
		
		return new CommandAnswer(rs, cm);
	}

	/**
	 * This setter and the ones below change a single field and then rewrite the entire ini through
	 * saveEmulatorSettings.
	 */
	@Override
	public boolean setAngle(double angleDeg) {
		_angle0Deg = angleDeg;
		saveEmulatorSettings();
    	return true;
	}

	@Override
	public boolean setAverageCount(int count) {
		_averageCount = count;
		saveEmulatorSettings();
	    return true;
	}

	@Override
	public boolean setMarkHeight(double height_instrument,
			double height_prism) {
		_hi = height_instrument;
		_ht = height_prism;
		saveEmulatorSettings();
		return true;
	}

	@Override
	public boolean setMarkType(int type) {
		_markType = type;
		saveEmulatorSettings();
		return true;
	}

	@Override
	public boolean setStakeoutTarget(String stationID, double n, double e,
			double h, double a) {
		_targetPos = new Coordinate(getCWSID(), n, e, h);
		saveEmulatorSettings();
		return true;
	}

	@Override
	public boolean setStation(double n, double e, double h, double h0, double ha) {
		_stationPos = new Coordinate(getCWSID(), n, e, h);
		_hi = h0;
		_ht = ha;
		saveEmulatorSettings();
		return true;
	}

	/**
	 * A null argument is stored as is; saveEmulatorSettings then writes zeros, getTSParameters
	 * later replaces it with defaults, and false is returned.
	 */
	@Override
	public boolean setTSParameters(TSParameters tsParameters) {
		_tps = tsParameters;
		saveEmulatorSettings();
		return _tps != null;
	}

	public File settingsEmulatorFileName() {
		return new File(FileFunctions.getSettingsFolder(), "emulator.ini");
	}

	@Override
	public boolean startBluetoothConnectThread(BluetoothDevice bluetoothDevice) {
		return true;
	}

	@Override
	public boolean startEthernetConnectThread(ReceiverInfo receiverInfo) {
		return true;
	}

	public String _deviceFile;
	public Coordinate _targetPos;
	/**
	 * Instrument parameters; loading and getTSParameters both recreate them when absent.
	 */
	public TSParameters _tps;
	public double _angle0Deg = 0;
	public double _h = 0;
	public int _markType = 0;
	public int _averageCount = 10;
	public TSOrientationEmulator _orientationEmulator;

	/**
	 * Turns accelerometer and magnetometer readings into horizontal and vertical angles for the
	 * work thread. Both stay 0 until onSensorChanged has a reading from each sensor.
	 */
	public class TSOrientationEmulator implements SensorEventListener {
	    public SensorManager _sensorManager;
	    public Sensor _accelerometer;
	    public Sensor _magnetometer;
	    public float[] mGravity;
	    public float[] mGeomagnetic;
	    public double _ha = 0;
	    public double _va = 0;
		
	    public TSOrientationEmulator(Activity activity) {
	    	startOrientation(activity);
	    }

	    public double getHA() {
	    	return _ha;
	    }

	    public double getVA() {
	    	return _va;
	    }
	    
		    @Override
		    public void onAccuracyChanged(Sensor sensor, int accuracy) {

		    }

		    @Override
		    public void onSensorChanged(SensorEvent event) {

		        //accelerometer values
		        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		            // Only the latest array from each sensor is kept; orientation is computed once
		            // both have arrived.
		            mGravity = event.values;
		        }
		        //Magnetometer values
		        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
		            mGeomagnetic = event.values;

		        }

		        if (mGravity != null && mGeomagnetic != null) {

		            float R[] = new float[9];
		            float I[] = new float[9];
		            // getRotationMatrix returns false when it cannot derive a rotation from the
		            // readings, and the previous angles are then kept.
		            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
		            if (success) {
		                float orientation[] = new float[3];
		                SensorManager.getOrientation(R, orientation);
		                // getOrientation returns azimuth and pitch in radians, which the work
		                // thread passes straight to Math.cos and Math.sin.
		                _ha = orientation[0]; // azimuth
		                _va = orientation[1];
		            }
		        }

		    }

		    /**
		     * Looks up both sensors through the activity's SensorManager; with a null activity the
		     * fields stay null.
		     */
		    public void startOrientation(Activity activity) {
		    	if (activity != null) {
		            _sensorManager = (SensorManager) activity.getSystemService(activity.SENSOR_SERVICE);
		            _accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		            _magnetometer = _sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		    	}
		    }
		}

	/**
	 * Work thread that replaces the Leica link with generated epochs. It passes the sockets to its
	 * parent but reports failure for every write.
	 */
	public class EmulatorTSWorkThread extends TSLeicaWorkThread {

		public EmulatorTSWorkThread(BluetoothSocket bluetoothSocket, DeviceDataListener listener) {
			super(bluetoothSocket, listener);
		}

		public EmulatorTSWorkThread(MySocketClient socketEthernet,	DeviceDataListener listener) {
			super(socketEthernet, listener);
		}

		/**
		 * Uniform value in [min, max), since Math.random() is in [0, 1).
		 */
		public double getRandomNumberDouble(double min, double max) {
		    return Math.random() * (max - min) + min;
		}

		@Override
		public void run() {

			initValues();

			long it = System.currentTimeMillis();

			_isRun = true;

			// Runs until _isReset is set. While paused it only sleeps. Otherwise it emits an epoch
			// once more than 500 ms have passed since the last one and sleeps 300 ms between
			// checks, so epochs are spaced roughly 500 to 800 ms apart.
			while (! _isReset) {
				if (_paused) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else {
					long dt = System.currentTimeMillis();
					if (dt - it > 500) {
						// The epoch is built under _current_epoch_mutex, and finishEpoch is called
						// only after the lock is released.
						synchronized (_current_epoch_mutex) {
							_epoch_current = new TSEpoch();
	
	                        double n = EmulatorTSModel.this._stationPos != null ? EmulatorTSModel.this._stationPos.n() : 0;
	                        double e = EmulatorTSModel.this._stationPos != null ? EmulatorTSModel.this._stationPos.e() : 0;
	                        double h = EmulatorTSModel.this._stationPos != null ? EmulatorTSModel.this._stationPos.h() : 0;
	                            	
	                        double a = EmulatorTSModel.this._orientationEmulator != null ? EmulatorTSModel.this._orientationEmulator.getHA() : 0;
	                        double v = EmulatorTSModel.this._orientationEmulator != null ? EmulatorTSModel.this._orientationEmulator.getVA() : 0;
	                        // Random distance of 0 to 10 from the station along the orientation
	                        // azimuth. For example a=0, v=0 and h0=4 moves n by 4 and leaves e and
	                        // h unchanged.
	                        double h0 = getRandomNumberDouble(0, 10);
	                            
	                        n += h0 * Math.cos(a);
	                        e += h0 * Math.sin(a);
	                        h += h0 * Math.sin(v);
	                            	
	                        _epoch_current.setNEH(n, e, h, getCWSID()); 

	                        _epoch_current.solution_type = 4;
	
							Calendar calendar = Calendar.getInstance();
							_epoch_current.date_year = calendar.get(Calendar.YEAR);
							// Calendar.MONTH counts from 0, so 1 is added to give months 1 to 12.
							_epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
							_epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
							_epoch_current.time = calendar.getTimeInMillis();
	
							_epoch_current.hdop = getRandomNumberDouble(0.1, 3);
							_epoch_current.vdop = getRandomNumberDouble(0.1, 3);
							_epoch_current.tdop = getRandomNumberDouble(0.1, 3);
							_epoch_current.rms_h = getRandomNumberDouble(0.001, 0.1);
							// The vertical RMS is always 1.1 to 2 times the horizontal one.
							_epoch_current.rms_v = _epoch_current.rms_h * getRandomNumberDouble(1.1, 2);
							_epoch_current.refFrame = CSGUID.WGS84GUID(); 
						}
						
						finishEpoch();
						it = System.currentTimeMillis();
					}
					else {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// threadIsClosing runs before _isRun is cleared, so the thread still reads as running
			// during closing.
			threadIsClosing();
			_isRun = false;
		}

		@Override
		public boolean writeInternal(byte[] msg) {
			return false;
		}

	}

}
