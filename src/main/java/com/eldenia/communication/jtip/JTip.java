/*
 * Holds one shared connection to a Bluetooth magnetometer tip, together with its sound, source,
 * axis and calibration settings, which are stored in an INI file in the settings folder. The
 * constructor sets defaults and then overwrites them from that file, and most setters write the
 * whole file back at once. Device commands go through a working thread created in
 * startCommunication. Each call waits on the returned command object until the thread answers or
 * the timeout ends. Measures from the thread can be corrected with per-sensitivity calibration
 * data, and firmware is uploaded page by page and then checked with an XOR checksum.
 */
package com.eldenia.communication.jtip;

import android.util.Log;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class JTip extends BluetoothConnectedDevice { 
	/**
	 * Shared instance, created lazily by getInstance and cleared by freeInstance; volatile so
	 * other threads see the reference once it is set.
	 */
	public static volatile JTip _instance;
	/**
	 * Created anew on each startCommunication and set to null on disconnect; every device call and
	 * measure read checks it for null first.
	 */
	public JTipWorkingThread _threadWork;
	
	public static enum MagneticSource { MAG1, MAG2, MAG2_PLUS_MAG1, MAG2_MINUS_MAG1 };
	public static enum SoundType { SOUND_BY_VALUE, SOUND_BY_CHANGE, SOUND_BY_DIFFERENCE };
	public static enum AxisMode { Z, XYZ1, XYZ2 };

	/**
	 * _sensitivity also selects the calibration slot used by isCalibrated and
	 * getNormilizedMeasure.
	 */
	public int _sensitivity, _period;
	public boolean _differentToneForNegative;
	public boolean _squareSensitivity;
	public boolean _newSoundAlgorithm;
	public int _continuousMode;
	public SoundType _soundType;
	public MagneticSource _magneticSource;
	public AxisMode _axisMode;

	/**
	 * Tone parameters kept in the Values section; setValues changes them only in memory, so they
	 * reach the file on the next save.
	 */
	public double _gain, _0Mag, _minMag, _maxMag, _noToneLessThan;
		
	public synchronized static void freeInstance()
	{
		// The tip is disconnected before the reference is dropped, so its working thread is
		// stopped rather than left running.
		if (_instance!=null) _instance.disconnect();
		_instance = null;
	}

	
	/**
	 * Singleton
	 */
	public synchronized static JTip getInstance()
	{
		// Both static methods are synchronized, so two threads cannot each create an instance.
		if (_instance == null)
			_instance = new JTip();
		return _instance;
	}

	/**
	 * Indexed by sensitivity; loading fills slots 1 to 6 of a 7-slot array and leaves slot 0 null.
	 */
	public SmartTipCalibrationData [] _calibrationMag1;
	public SmartTipCalibrationData [] _calibrationMag2;
	
	public String _address;
	public String _name;
	
	/**
	 * Sets default values and loads the saved settings
	 */
	public JTip()
	{
		_sensitivity = 1;
		_period = 50;

		_differentToneForNegative = false;
		_squareSensitivity = false;
		_newSoundAlgorithm = false;

		_soundType = SoundType.SOUND_BY_VALUE;
		_gain = 1.0;
		_0Mag = 100.0;
		_minMag = 90.0;
		_maxMag = 107.0;

		_magneticSource = MagneticSource.MAG2_PLUS_MAG1;
		_axisMode = AxisMode.XYZ1;
		_noToneLessThan = 0.0;
		// Runs last so saved values replace the defaults above; when the file is absent the
		// defaults stay, and _continuousMode keeps Java's default of 0.
		loadSettingsFromIniFile();
	}
	
	/*************************************************************************************************************
	 * File operations
	 * ***********************************************************************************************************
	  */

	/**
	 * @return JTip settings file
	 */
	public File settingsFile()
	{
		return new File(FileFunctions.getSettingsFolder(),"JTip.ini");
	}

	/**
	 * Convert string to magnetic source
	 */
	public static MagneticSource magneticSourceFromString(String source)
	{
		// Unknown or null text falls back to MAG1 rather than failing.
		MagneticSource magneticSource = MagneticSource.MAG1;
		if (source!=null)
		{
			if (source.equals("MAG1")) magneticSource = MagneticSource.MAG1;
			else if (source.equals("MAG2")) magneticSource = MagneticSource.MAG2;
			else if (source.equals("MAG2_PLUS_MAG1")) magneticSource = MagneticSource.MAG2_PLUS_MAG1;
			else if (source.equals("MAG2_MINUS_MAG1")) magneticSource = MagneticSource.MAG2_MINUS_MAG1;
		}
		return magneticSource;
	}

	public static String magneticSourceToString(MagneticSource source)
	{
		// The strings match those accepted by magneticSourceFromString, so a saved value reads
		// back as the same constant.
		String magneticSource = "";
		switch (source)
		{
		case MAG1: magneticSource = "MAG1"; break;
		case MAG2: magneticSource = "MAG2"; break;
		case MAG2_PLUS_MAG1: magneticSource = "MAG2_PLUS_MAG1"; break;
		case MAG2_MINUS_MAG1: magneticSource = "MAG2_MINUS_MAG1"; break;
		}
		return magneticSource;
	}

	/**
	 * Convert string to sound type
	 */
	public static SoundType soundTypeFromString(String value)
	{
		// Unknown, empty or null text gives SOUND_BY_VALUE; the loader passes "" as its default,
		// so a missing key also ends here.
		SoundType soundType = SoundType.SOUND_BY_VALUE;
		if (value!=null)
		{
			if (value.equals("BYVALUE")) soundType = SoundType.SOUND_BY_VALUE;
			else if (value.equals("BYCHANGE")) soundType = SoundType.SOUND_BY_CHANGE;
			else if (value.equals("BYDIFFERENCE")) soundType = SoundType.SOUND_BY_DIFFERENCE;
		}
		return soundType;
	}

	public static String soundTypeToString(SoundType type)
	{
		String soundType = "";
		switch (type)
		{
		case SOUND_BY_VALUE: soundType = "BYVALUE"; break;
		case SOUND_BY_CHANGE: soundType = "BYCHANGE"; break;
		case SOUND_BY_DIFFERENCE: soundType = "BYDIFFERENCE"; break;
		}
		return soundType;
	}

	/**
	 * Convert string to axis mode
	 */
	public static AxisMode axisModeFromString(String value)
	{
		// Unknown or null text gives XYZ1, the same default the loader passes.
		AxisMode soundType = AxisMode.XYZ1;
		if (value!=null)
		{
			if (value.equals("Z")) soundType = AxisMode.Z;
			else if (value.equals("XYZ1")) soundType = AxisMode.XYZ1;
			else if (value.equals("XYZ2")) soundType = AxisMode.XYZ2;
		}
		return soundType;
	}

	public static String axisModeToString(AxisMode sound)
	{
		String soundType = "";
		switch (sound)
		{
		case Z: soundType = "Z"; break;
		case XYZ1: soundType = "XYZ1"; break;
		case XYZ2: soundType = "XYZ2"; break;
		}
		return soundType;
	}
	
	/**
	 * Load JTip settings from the ini file
	 */
	public void loadSettingsFromIniFile()
	{
		File f = settingsFile();
		// With no file, only the constructor defaults apply and both calibration arrays remain
		// null.
		if (f.exists())
		{
			IniFile file = new IniFile();
			file.readIniFile(f);
			
			_address = file.extractIniValue("General", "Address", "");
			_name = file.extractIniValue("General", "Name", "");
			
			// If the file exists but lacks this key, the source becomes MAG1, not the
			// MAG2_PLUS_MAG1 set by the constructor.
			_magneticSource = magneticSourceFromString(file.extractIniValue("Source", "MagneticSource", "MAG1"));
			_axisMode = axisModeFromString(file.extractIniValue("Source", "AxisMode", "XYZ1"));
			_soundType = soundTypeFromString(file.extractIniValue("SoundType", "SoundType", ""));

			// The current field value is the default, so a missing key keeps the constructor
			// value.
			_gain = file.extractIniValueDouble("Values", "gain", _gain);
			_0Mag = file.extractIniValueDouble("Values", "0Mag", _0Mag);
			_minMag = file.extractIniValueDouble("Values", "minMag", _minMag);
			_maxMag = file.extractIniValueDouble("Values", "maxMag", _maxMag);
			_noToneLessThan = file.extractIniValueDouble("Values", "noToneLess", _noToneLessThan);
			
			_differentToneForNegative = file.extractIniValueBool("Settings", "DifferentToneForNegative", false);
			_squareSensitivity = file.extractIniValueBool("Settings", "SquareSensitivity", false);
			_newSoundAlgorithm = file.extractIniValueBool("Settings", "NewSoundAlgorithm", false);
			_continuousMode = file.extractIniValueInt("Settings", "ContinuousMode", 0);
			
			// Seven slots, so sensitivities 1 to 6 each have their own calibration.
			_calibrationMag1 = new SmartTipCalibrationData [7];
			_calibrationMag2 = new SmartTipCalibrationData [7];
			
			// Starts at 1, matching the sections that saveSettingsToIniFile writes.
			for(int i=1;i<_calibrationMag1.length;i++)
			{
				_calibrationMag1[i] = extractCalibration(file,"Calibration1_"+i);
				_calibrationMag2[i] = extractCalibration(file,"Calibration2_"+i);
			}
		}
	}
	
	/**
	 * Every missing key reads as NaN, so a section that is absent gives an object filled with NaN
	 * instead of null.
	 */
	public SmartTipCalibrationData extractCalibration(IniFile file,String sectionName)
	{
		SmartTipCalibrationData data = new SmartTipCalibrationData();
		// Bias is stored as a 1x3 row so that, after subtraction, it has the shape multiplyMatrix2
		// expects when it is multiplied by the 3x3 matrix.
		data._bias = new double [1][3];
		data._bias[0][0] = file.extractIniValueDouble(sectionName, "biasx", Double.NaN);
		data._bias[0][1] = file.extractIniValueDouble(sectionName, "biasy", Double.NaN);
		data._bias[0][2] = file.extractIniValueDouble(sectionName, "biasz", Double.NaN);
		data._mat = new double[3][3];
		data._mat[0][0] = file.extractIniValueDouble(sectionName, "mat00", Double.NaN);  
		data._mat[0][1] = file.extractIniValueDouble(sectionName, "mat01", Double.NaN);  
		data._mat[0][2] = file.extractIniValueDouble(sectionName, "mat02", Double.NaN);  
		data._mat[1][0] = file.extractIniValueDouble(sectionName, "mat10", Double.NaN);  
		data._mat[1][1] = file.extractIniValueDouble(sectionName, "mat11", Double.NaN);   
		data._mat[1][2] = file.extractIniValueDouble(sectionName, "mat12", Double.NaN);  
		data._mat[2][0] = file.extractIniValueDouble(sectionName, "mat20", Double.NaN);   
		data._mat[2][1] = file.extractIniValueDouble(sectionName, "mat21", Double.NaN);   
		data._mat[2][2] = file.extractIniValueDouble(sectionName, "mat22", Double.NaN);  
		data._minx = file.extractIniValueDouble(sectionName, "minx", Double.NaN);
		data._maxx = file.extractIniValueDouble(sectionName, "maxx", Double.NaN);
		data._miny = file.extractIniValueDouble(sectionName, "miny", Double.NaN);
		data._maxy = file.extractIniValueDouble(sectionName, "maxy", Double.NaN);
		data._minz = file.extractIniValueDouble(sectionName, "minz", Double.NaN);
		data._maxz = file.extractIniValueDouble(sectionName, "maxz", Double.NaN);
		return data;
	}

	/**
	 * @param section
	 * @param calibration - the calibration data
	 */
	public String calibrationToString(String section,SmartTipCalibrationData calibration)
	{
		// An incomplete calibration writes no section at all, and on the next load that slot then
		// reads back as NaN values.
		if (calibration==null) return "";
		if (calibration._bias==null) return "";
		if (calibration._mat==null) return "";
		String str = 
				"["+section+"]\n"
				+ "biasx="+calibration._bias[0][0]+"\n"
				+ "biasy="+calibration._bias[0][1]+"\n"
				+ "biasz="+calibration._bias[0][2]+"\n"
				+ "mat00="+calibration._mat[0][0]+"\n"
				+ "mat01="+calibration._mat[0][1]+"\n"
				+ "mat02="+calibration._mat[0][2]+"\n"
				+ "mat10="+calibration._mat[1][0]+"\n"
				+ "mat11="+calibration._mat[1][1]+"\n"
				+ "mat12="+calibration._mat[1][2]+"\n"
				+ "mat20="+calibration._mat[2][0]+"\n"
				+ "mat21="+calibration._mat[2][1]+"\n"
				+ "mat22="+calibration._mat[2][2]+"\n"
				+ "minx="+calibration._minx+"\n"
				+ "maxx="+calibration._maxx+"\n"
				+ "miny="+calibration._miny+"\n"
				+ "maxy="+calibration._maxy+"\n"
				+ "minz="+calibration._minz+"\n"
				+ "maxz="+calibration._maxz+"\n\n";
		return str;
	}	
	/**
	 * Save JTip settings to the ini file
	 */
	public boolean saveSettingsToIniFile()
	{
		boolean saved = false;
		File f = settingsFile();
		// The sections and keys written here are the ones loadSettingsFromIniFile reads, and the
		// booleans are stored as 1 or 0.
		String str =  
		"[General]\n"+
		"Address="+_address+"\n"+		
		"Name="+_name+"\n\n";
		
		str +=  
		"[SoundType]\n"+
		"SoundType="+soundTypeToString(_soundType)+"\n\n";

		str +=  
		"[Source]\n"+
		"MagneticSource="+magneticSourceToString(_magneticSource)+"\n"+
		"AxisMode="+axisModeToString(_axisMode)+"\n\n";

		str +=  
		"[Values]\n"+
		"gain="+_gain+"\n"+		
		"0Mag="+_0Mag+"\n"+		
		"minMag="+_minMag+"\n"+		
		"maxMag="+_maxMag+"\n"+		
		"noToneLess="+_noToneLessThan+"\n\n";

		str +=  
		"[Settings]\n"+
		"DifferentToneForNegative="+(_differentToneForNegative?"1":"0")+"\n"+		
		"SquareSensitivity="+(_squareSensitivity?"1":"0")+"\n"+		
		"NewSoundAlgorithm="+(_newSoundAlgorithm?"1":"0")+"\n"+		
		"ContinuousMode="+_continuousMode+"\n\n";		

		// Slot 0 is skipped, as in loading, and null slots add nothing.
		if (_calibrationMag1!=null)
			for(int i=1;i<_calibrationMag1.length;i++)
				str += calibrationToString("Calibration1_"+i,_calibrationMag1[i]);

		if (_calibrationMag2!=null)
			for(int i=1;i<_calibrationMag2.length;i++)
				str += calibrationToString("Calibration2_"+i,_calibrationMag2[i]);
		
		// The whole file is rewritten on each save, so every setter that saves also stores all
		// other current fields.
		saved = TextFile.saveTextFile(f, str);
		
		return saved;
	}

	/**
	 * Return true if address looks good
	 */
	public boolean isAddressOK()
	{
		if (_address==null) return false;
		// Requires a colon after the first character: "00:11:22" passes, while ":AB" or "0011"
		// fail.
		return _address.indexOf(":")>0 ? true:false;
	}

	public boolean setAddressAndName(String address, String name)
	{
		_address = address;
		_name = name;
		// Both values are persisted at once; the result is the save result.
		return saveSettingsToIniFile();
	}

	public String getAddress()
	{
		return _address;
	}

	public String getName()
	{
		return _name;
	}

	/*************************************************************************************************************
	 * Message operations
	 * ***********************************************************************************************************
	  */
	/* (non-Javadoc)
	 * @see com.eldenia.communication.BluetoothConnectedDevice#connectionPrompt(java.lang.String)
	 */
	@Override
	public void connectionPrompt(String message) {}

	/*************************************************************************************************************
	 * Connect/disconnect to/from  JTip in the working thread
	 * ***********************************************************************************************************
	  */

	/* (non-Javadoc)
	 * @see com.eldenia.communication.BluetoothConnectedDevice#startCommunication()
	 */
	@Override
	public boolean startCommunication()
	{
		// The base class opens the streams, so it must run before the working thread is built from
		// _inStream and _outStream; the thread is started whatever the base call returns.
		boolean started = super.startCommunication();
		_threadWork = new JTipWorkingThread(_inStream, _outStream);
		_threadWork.start();
		return started;
	}
	
	/*************************************************************************************************************
	 * Communication with the device
	 * ***********************************************************************************************************
	  */

	/**
	 * @param cmd
	 * @param timeout in msec
	 */
	public SmartTipCommandAnswer sendCommandAndReceiveAnswer(SmartTipCommand cmd, int timeout)
	{
		// Starts as an error answer with no data, which is what the caller gets when there is no
		// thread or the thread returns no command object.
		SmartTipCommandAnswer answer = new SmartTipCommandAnswer(null, true);
		
		if (_threadWork==null) { answer.isError = true; return answer; }

		// The thread queues the command and returns the object it will fill with the reply.
		SmartTipCommandAndAnswer commanAndAnswer = _threadWork.sendCommandAndReceiverAnswer(cmd, timeout);
		
		if (commanAndAnswer==null) return answer;
		
		// The lock is needed for wait; the thread's notify on this object ends the wait early.
		synchronized(commanAndAnswer)
		{
			try {
				// Waits at most timeout milliseconds, then reads whatever data and error flag the
				// object holds, whether or not a reply arrived.
				commanAndAnswer.wait(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			answer = new SmartTipCommandAnswer(commanAndAnswer._answer_data,commanAndAnswer.isError);
		}
		
		return answer;
	}	

	/* (non-Javadoc)
	 * @see com.eldenia.communication.BluetoothConnectedDevice#disconnect()
	 */
	@Override
	public void disconnect() 
	{
		// The base connection is closed first, then the working thread is asked to stop and
		// dropped, so later calls see no thread.
		super.disconnect();
		if (_threadWork!=null)
		{
			_threadWork.tryToStop();
			_threadWork = null;
		}
	}

	/**
	 * Low level action in the specialized thread
	 * 
	 * @param paramType
	 * @param paramValue
	 */
	public boolean setParam(short paramType,short paramValue)
	{
		// Success means the answer has no error flag; each parameter call waits up to one second.
		return !sendCommandAndReceiveAnswer(new CmdSetParam(paramType,paramValue),1000).isError;
	}

	public int getVersion()
	{
		SmartTipCommandAnswer answer = sendCommandAndReceiveAnswer(new CmdGetVersion(), 1500);
		if (!answer.isError && answer.answer!=null && answer.answer.length>=2)
			return (int)answer.answer[0]*256 + (int)answer.answer[1];
		return 0;
	}

	public boolean turnOff()
	{
		SmartTipCommandAnswer answer = sendCommandAndReceiveAnswer(new CmdShutDown(), 1500);
		if (!answer.isError)
			return true;
		return true;
	}
	
	/*************************************************************************************************************
	 * Communication with the device. Settings and calibration
	 * ***********************************************************************************************************
	  */

	/**
	 * @param accelerometerSensivity
	 */
	public boolean setAccelerometerSensivity(short accelerometerSensivity) 
	{
		// Valid range is 0 to 3, sent as parameter 5; out-of-range values return false without
		// contacting the device.
		if (accelerometerSensivity<0 || accelerometerSensivity>3)
			return false;
		return setParam((short)5, accelerometerSensivity);
	}

	/**
	 * @param sensivity
	 */
	public boolean setSensivity(short sensivity) 
	{
		if (sensivity<0 || sensivity>7)
			return false;
		// Stored before sending, so the new calibration slot is used even if the device rejects
		// the parameter.
		_sensitivity = sensivity;
		return setParam((short)1, sensivity);
	}

	/**
	 * @param period
	 */
	public boolean setMagnitometerPeriod(short period) 
	{
		// Accepts 10 to 100 and sends it as parameter 2.
		if (period<10 || period>100)
			return false;
		_period = period;
		return setParam((short)2, period);
	}
	
	/**
	 * @param isExtendedMeasurements
	 */
	public boolean setExtendedMeasurements(boolean isExtendedMeasurements)
	{
		// Parameter 4 takes 1 for on and 0 for off.
		return setParam((short)4, (short)(isExtendedMeasurements?1:0));
	}

	public int getDataRetrievingModeParameter()
	{
		return _continuousMode;
	}
	
	/**
	 * @param mode
	 */
	public boolean setDataRetrievingModeParameter(short mode)
	{
		// Saved locally before the device is told, as parameter 6.
		_continuousMode = mode;
		saveSettingsToIniFile();
		return setParam((short)6, mode);
	}
	
	/*************************************************************************************************************
	 * Communication with the device over the working thread
	 * ***********************************************************************************************************
	  */

	/**
	 * 
	 * @param different
	 */
	public void setDifferentToneForNegative(boolean different)
	{
		_differentToneForNegative = different;
		saveSettingsToIniFile();
	}
	
	/**
	 * 
	 * @param different
	 */
	public void setSquareSensitivity(boolean different)
	{
		_squareSensitivity = different;
		saveSettingsToIniFile();
	}
	
	public boolean isDifferentToneForNegative()
	{
		return _differentToneForNegative;
	}
	
	/**
	 * 
	 * @param newAlgorithm
	 */
	public void setNewSoundAlgorithm(boolean newAlgorithm)
	{
		_newSoundAlgorithm = newAlgorithm;
		saveSettingsToIniFile();
	}	

	/**
	 * 
	 * @param soundType
	 */
	public void setSoundType(SoundType soundType)
	{
		_soundType = soundType;
		saveSettingsToIniFile();
	}

	public SoundType getSoundType()
	{
		return _soundType;
	}

	/**
	 * 
	 * @param source
	 */
	public void setSource(MagneticSource source)
	{
		_magneticSource = source;
		saveSettingsToIniFile();
	}	

	/**
	 * 
	 * @param axisMode
	 */
	public void setAxisMode(AxisMode axisMode)
	{
		_axisMode = axisMode;
		saveSettingsToIniFile();
	}	

	public MagneticSource getSource()
	{
		return _magneticSource;
	}

	public AxisMode getAxisMode()
	{
		return _axisMode;
	}

	/**
	 * 
	 * @param calibrationMag1
	 * @param calibrationMag2
	 */
	public void setCalibrations(SmartTipCalibrationData [] calibrationMag1,SmartTipCalibrationData [] calibrationMag2)
	{
		// The arrays are stored as given and then written; they must use the same indexing as
		// loading, with slot n for sensitivity n.
		_calibrationMag1 = calibrationMag1;
		_calibrationMag2 = calibrationMag2;
		saveSettingsToIniFile();
	}

	/**
	 * 
	 * @param zeroMag
	 */
	public void setValues(double gain, double 
			zeroMag, double minMag, double maxMag, double noToneLessThan)
	{
		_gain = gain;
		_0Mag = zeroMag;
		_minMag = minMag;
		_maxMag = maxMag;
		_noToneLessThan = noToneLessThan;
	}

	public double getGain() {
		return _gain;
	}

	/**
	 * @return the 0Mag
	 */
	public double get0Mag() {
		return _0Mag;
	}

	/**
	 * @return the minMag
	 */
	public double getMinMag() {
		return _minMag;
	}

	/**
	 * @return the maxMag
	 */
	public double getMaxMag() {
		return _maxMag;
	}

	/**
	 * @return the noToneLessThan
	 */
	public double getNoToneLessThan() {
		return _noToneLessThan;
	}

	public boolean isNoData()
	{
		if (_threadWork!=null)
			return _threadWork.isNoData();
		return true;
	}

	public MeasureMessage getMeasure()
	{
		if (_threadWork!=null)
			return _threadWork.getMeasure();
		return null;
	}

	/**
	 * @return true if both magnetometers are calibrated for the current sensitivity
	 */
	public boolean isCalibrated()
	{
		SmartTipCalibrationData calMag1 = null;
		SmartTipCalibrationData calMag2 = null;
		// The length check keeps a sensitivity of 7 from indexing past a 7-slot array; that case,
		// and slot 0, yield false.
		if (_calibrationMag1!=null && _sensitivity<_calibrationMag1.length)
			calMag1 = _calibrationMag1[_sensitivity];
		if (_calibrationMag2!=null && _sensitivity<_calibrationMag2.length)
			calMag2 = _calibrationMag2[_sensitivity];
		return calMag1!=null && calMag1.isCalibrated() && calMag2!=null && calMag2.isCalibrated();
	}

	/**
	 * @return return new measure with calibration in account
	 */
	public MeasureMessage getNormilizedMeasure() 
	{
		if (_threadWork==null)
			return null;
		MeasureMessage msg = _threadWork.getMeasure();
		if (msg==null)
			return null;
		// The raw z values are kept because the Z axis mode below scales the uncorrected reading,
		// not the matrix result.
		double mag1_z = msg.mag1_z;
		double mag2_z = msg.mag2_z;
		
		SmartTipCalibrationData calMag1 = null;
		SmartTipCalibrationData calMag2 = null;
		if (_calibrationMag1!=null && _sensitivity<_calibrationMag1.length)
			calMag1 = _calibrationMag1[_sensitivity];
		if (_calibrationMag2!=null && _sensitivity<_calibrationMag2.length)
			calMag2 = _calibrationMag2[_sensitivity];
		
		// Correction is (raw - bias) as a row vector times the 3x3 matrix, then cast to short,
		// which truncates toward zero.
		if (calMag1!=null && calMag1.isCalibrated())
		{
			double [][] xVector = new double[1][3];
			xVector[0][0] = (double)msg.mag1_x - calMag1._bias[0][0];
			xVector[0][1] = (double)msg.mag1_y - calMag1._bias[0][1];
			xVector[0][2] = (double)msg.mag1_z - calMag1._bias[0][2];
			double [][] newXVector = multiplyMatrix2(xVector,calMag1._mat);
			if (newXVector!=null)
			{
				msg.mag1_x = (short)newXVector[0][0];
				msg.mag1_y = (short)newXVector[0][1];
				msg.mag1_z = (short)newXVector[0][2];
			}
		}
		
		if (calMag2!=null && calMag2.isCalibrated())
		{
			double [][] xVector = new double[1][3];
			xVector[0][0] = (double)msg.mag2_x - calMag2._bias[0][0];
			xVector[0][1] = (double)msg.mag2_y - calMag2._bias[0][1];
			xVector[0][2] = (double)msg.mag2_z - calMag2._bias[0][2];
			double [][] newXVector = multiplyMatrix2(xVector,calMag2._mat);
			if (newXVector!=null)
			{
				msg.mag2_x = (short)newXVector[0][0];
				msg.mag2_y = (short)newXVector[0][1];
				msg.mag2_z = (short)newXVector[0][2];
			}
		}
		// In Z mode x and y are cleared and z becomes a percentage of the calibrated z range: minz
		// -200, maxz 200 and raw z 0 give 100*200/400 = 50.
		if (_axisMode==AxisMode.Z)
		{
			if (calMag1!=null && calMag1.isCalibrated())
			{
				msg.mag1_x = 0;
				msg.mag1_y = 0;
				double dz = calMag1._maxz - calMag1._minz; 
				// A range of almost zero would divide by zero, so z is set to 0 instead.
				if (Math.abs(dz)>1e-7)
					msg.mag1_z = (short)(100.0*(mag1_z - calMag1._minz)/dz);
				else msg.mag1_z = 0;
			}
			if (calMag2!=null && calMag2.isCalibrated())
			{
				msg.mag2_x = 0;
				msg.mag2_y = 0;
				double dz = calMag2._maxz - calMag2._minz; 
				if (Math.abs(dz)>1e-7)
					msg.mag2_z = (short)(100.0*(mag2_z - calMag2._minz)/dz);
				else msg.mag2_z = 0;
			}
		}
		
		// The message from the thread is changed in place and then returned.
		return msg;
	}
	/**
	 * Matrix operations
	 * @param vector
	 * @param mat
	 * @return product, or null if the sizes don't match
	 */
	public double [][] multiplyMatrix2(double [][] vector,double [][] mat)
	{
		// Both arguments must have at least one row, since the first row is read for the column
		// counts.
		int xSize1 = vector.length;
		int xSize2 = vector[0].length;
		int ySize1 = mat.length;
		int ySize2 = mat[0].length;
		
		// Inner sizes must match: a 1x3 vector times a 3x3 matrix gives 1x3, while a 3x3 matrix
		// would not match a 1x2 vector.
		if (xSize2!=ySize1)
			return null;
		
		double [][] result = new double[xSize1][ySize2];
		
		for(int i=0;i<xSize1;i++)
			for(int j=0;j<ySize2;j++)
				result[i][j] = 0;
		
		for(int i=0;i<xSize1;i++)
			for(int j=0;j<ySize2;j++)
				for(int k=0;k<xSize2;k++)
				{
					// Each output cell is the sum over k of vector[i][k]*mat[k][j].
					result[i][j] += vector[i][k]*mat[k][j];
				}
		
		return result;
	}

	/*************************************************************************************************************
	 * Firmware upgrade
	 * ***********************************************************************************************************
	  */

	/**
	 * Reads a little-endian int at the given position
	 */
	public int byteArrayToInt(byte[] b, int position) 
	{
		byte[] b2 = new byte[4];
		// Needs four bytes from position onward, or arraycopy throws; bytes 01 00 00 00 read as 1.
		System.arraycopy(b, position, b2, 0, 4);
	    final ByteBuffer bb = ByteBuffer.wrap(b2);
	    bb.order(ByteOrder.LITTLE_ENDIAN);
	    return bb.getInt();
	}

	public byte [] readAllFile(File file)
	{
		BufferedInputStream is = null;
		// The buffer is sized from the file length, so if opening or reading fails a zero-filled
		// array of that length is returned.
		byte [] bytes = new byte [(int)file.length()];
		try {
			is = new BufferedInputStream(FileFunctions.newFileInputStream(file));
			is.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is!=null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		return bytes;
	}

	/**
	 * XOR of all little-endian 32-bit words
	 */
	public int flashCheckSumm(byte [] bytes,int size)
	{
		int x = 0;
		// Only whole words count: a size of 10 XORs two words and ignores the last two bytes.
		int numWords = size/4;
		for(int i=0;i<numWords;i++)
			x = x ^ byteArrayToInt(bytes, i*4);

		return x;
	}
	
	/**
	 * Must be invoked from Async task or in thread
	 * 
	 * It is long operation
	 * 
	 * @param listener
	 */
	public boolean uploadSmartTipFirmware(File file, SmartTipFirmwareUpdateListener listener) 
	{
		if (!file.exists()) return false;
		boolean isOk = false;
		// Used both for progress and, after the loop, to check that every byte was sent.
		int fileSize = (int)file.length();

		BufferedInputStream is = null;
		int writeSize = 0;
		try 
		{
	        // Firmware is sent in 2048-byte pages; the tail of the last short page is zero-filled.
	        byte[] buff = new byte[2048];
	        int len = 0;
	        int flashPtr = 0;
			is = new BufferedInputStream(FileFunctions.newFileInputStream(file));
			if (listener!=null)
			{
				listener.loadProgress(1);
				listener.loadMessage("Firmware loading...");
			}
			while(len!=-1)
			{
				len = is.read(buff);
				if (len>0)
				{
					//fill up rest of the page with zeros
					for(int i=len;i<2048;i++)
						buff[i] = 0;
					
					writeSize += len;

					isOk = false;
					// Each page gets up to five tries at two seconds each; a reply whose first
					// byte is below 100 counts as success.
					for(int i=0;i<5;i++)
					{
						SmartTipCommandAnswer answer = sendCommandAndReceiveAnswer(new CmdWritePage(buff,flashPtr), 2000);
						if (answer!=null && answer.answer!=null && answer.answer.length>0 && answer.answer[0]<100)
						{
							isOk = true;
							break;
						}
					}

					// One page failing all tries stops the upload, leaving writeSize short of
					// fileSize, so verification below fails.
					if (!isOk) break;
					
					// The flash address grows by the bytes actually read, so a short final page
					// starts right after the previous data.
					flashPtr += len;
					
					if (listener!=null)
						listener.loadProgress(fileSize<=0?0:(writeSize*100)/fileSize);
				}
			}
			
		} catch (IOException e) {}
		
		if (is!=null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }

		// Page success is discarded; the result now depends only on checksum verification.
		isOk = false;

		if (fileSize>0 && fileSize==writeSize)
		{
			byte [] bytes = readAllFile(file);
			if (bytes!=null && bytes.length==fileSize)
			{
				int i = 0;
				// The local checksum is over the whole file, and the device is asked for its
				// checksum over the same fileSize bytes.
				int checksum1 = flashCheckSumm(bytes,bytes.length);
				int checksum2 = -1;
				boolean isCalculated = false;
				
				// The first reply carrying data ends the retries, whether the checksums match or
				// not.
				for(i=0;i<5;i++)
				{
					SmartTipCommandAnswer answer = sendCommandAndReceiveAnswer(new CmdCalcFirmwareCheckSum(fileSize), 2000);
					if (answer!=null && answer.answer!=null)
					{
						isCalculated = true;
						// The device checksum is read as a little-endian int from the first four
						// reply bytes.
						checksum2 = byteArrayToInt(answer.answer, 0);
						Log.d("SMARTTIP","checksum1="+checksum1);
						Log.d("SMARTTIP","checksum2="+checksum2);
						isOk = checksum1==checksum2;
						Log.d("SMARTTIP","result="+isOk);
						break;
					}
				}

				// The copy is only requested after a matching checksum; isOk is already true here
				// and stays true.
				if (isCalculated && isOk)
				{
					for(i=0;i<5;i++)
					{
						SmartTipCommandAnswer answer = sendCommandAndReceiveAnswer(new CmdCopyFirmware(fileSize), 2000);
						if (answer!=null && answer.answer!=null)
						{
							Log.d("SMARTTIP","CmdCopyFirmware returns="+answer.answer);
							isOk = true;
						}
					}
				}
			}
		}


		// The listener hears the final result on every path once the file exists.
		if (listener!=null)
			listener.loadFinish(isOk);

		return isOk;
	}
	
}
