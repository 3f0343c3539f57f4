/*
 * Singleton rangefinder that talks over a stream-based Bluetooth connection provided by
 * BluetoothConnectedDevice. The constructor loads the saved address and name from the shared
 * settings file. startCommunication opens the streams through the superclass, then starts a
 * BoschGLMCWorkingThread whose model is chosen from the saved name. The thread receives the data
 * listener and is stopped by disconnect.
 */
package com.eldenia.communication.rangefinders;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsRangefinder;

import java.io.File;

public class BoschGLMCRangefinder extends BluetoothConnectedDevice implements UtilsRangefinder {
	
	public String _address, _name;
	public static volatile BoschGLMCRangefinder _instance = null;
	public BoschGLMCWorkingThread _threadWork;
	
	/**
	 * If the settings file is absent, _address and _name stay null.
	 */
	public BoschGLMCRangefinder() {		
		File settingsFile = settingsFile();
		if (settingsFile.exists()) {
			IniFile ini = new IniFile();
			ini.readIniFile(settingsFile);
			_address = ini.extractIniValue("General", "Address", "");
			_name = ini.extractIniValue("General", "Name", "");
			if (_name == null) 
				_name = "";
		} 
	}
	
	public static synchronized void freeInstance() {
		UtilsCommunication.setRangefinder(null);
		if (_instance != null) {
			_instance.setRangefinderDataListener(null);
			_instance.disconnect();
		}
		_instance = null;
	}
	
	/**
	 * Unlike BleRangefinder, this registers with UtilsCommunication only when the instance is
	 * first created.
	 */
	public static synchronized BoschGLMCRangefinder getInstance() {
		if (_instance == null) {
			_instance = new BoschGLMCRangefinder();
			UtilsCommunication.setRangefinder(_instance);
		}
		
		return _instance;
	}
	
	@Override
	public void disconnect() {
		// The superclass connection is closed first, then the worker is stopped. Clearing
		// _threadWork turns later listener calls into no-ops.
		super.disconnect();
		
		if (_threadWork != null) {
			_threadWork.tryToStop();
			_threadWork = null;
		}
	}
	

	@Override
	public void setRangefinderDataListener(RangefinderListener listener) {
		// A listener set before startCommunication, or after disconnect, is dropped because no
		// worker exists then.
		if (_threadWork != null)
			_threadWork.setRangefinderDataListener(listener);
	}
	
	public File settingsFile() {
		File settingsFolder = FileFunctions.getSettingsFolder();
		return new File(settingsFolder, "Rangerfinder.ini");
	}

	@Override
	public void connectionPrompt(String info) {
		//does nothing
	}

	@Override
	public boolean startCommunication() {
		boolean result = super.startCommunication();
		
		// Defaults to GLM50C and switches to GLM100C when the uppercased name contains that text.
		// For example, a lowercase "glm100c" name also matches.
		BoschGLMCWorkingThread.Model model = BoschGLMCWorkingThread.Model.GLM50C;
		if (_name != null) {
			if (_name.toUpperCase().indexOf("GLM100C") != -1)
				model = BoschGLMCWorkingThread.Model.GLM100C;
		}
		
		// The worker is created whatever the superclass returned, and that result is passed
		// through unchanged.
		_threadWork = new BoschGLMCWorkingThread(_inStream, _outStream, model);
		_threadWork.start();
		
		return result;
	}
	
}
