/*
 * Emulates a GNSS receiver with no hardware. It loads a device parameter file into a flat map of
 * slash-separated keys, answers "set" and "print" commands from that map, and runs a work thread
 * that builds a synthetic position epoch about every half second. The constructor must run
 * loadEmulatorSettings before loadReceiverSettings, because the first picks the device file name
 * and base coordinate from emulator.ini. GPSPosition can replace that base coordinate with the
 * phone's last known location. The connect methods open no sockets and report success at once, and
 * the work thread and command handling both read and write _settings and _coordinate.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EmulatorGNSSModel extends ReceiverModel {

	public String _deviceFile;
	public Map _settings;
	public Coordinate _coordinate;
	public GPSPosition _gps;

	/**
	 * Creates the emulator when no receiver model exists. If the current instance is some other
	 * ReceiverModel, it is freed and replaced, so calling this switches the app over to the
	 * emulator.
	 */
	public static synchronized EmulatorGNSSModel getInstance() {

		if (ReceiverModel._instance == null)
			ReceiverModel.setSurveyingDevice(new EmulatorGNSSModel(), ReceiverModel.SurveyingDevice.GNSS_RECEIVER, "EMULATOR", ConnectionConfiguration.TSType.LEICA);

		ReceiverModel iTotalStation = ReceiverModel.getInstance();
		if (!(iTotalStation instanceof EmulatorGNSSModel)) {
			ReceiverModel.freeInstance();
			ReceiverModel.setSurveyingDevice(new EmulatorGNSSModel(), ReceiverModel.SurveyingDevice.GNSS_RECEIVER, "EMULATOR", ConnectionConfiguration.TSType.LEICA);
			iTotalStation = ReceiverModel.getInstance();

		}

		return (EmulatorGNSSModel)iTotalStation;
	}

	public EmulatorGNSSModel()
	{
		super();
		// _deviceFile is set only by loadEmulatorSettings, so reversing these two calls would
		// build the device File from a null name.
		loadEmulatorSettings();
		loadReceiverSettings();
		// GPSPosition needs the active Activity, because its constructor posts the first location
		// lookup to the UI thread.
		_gps = new GPSPosition(JavadActivity.getActiveContext());
	}

	public boolean loadReceiverSettings()
	{
		// read device parameters from the settings folder, copying them from assets if missing
		File file = new File(FileFunctions.getSettingsFolder(), _deviceFile);
		// When the file is missing and there is no active context, nothing is copied, and
		// fileToString then returns "" for the absent file.
		if (!file.exists())
			if (JavadActivity.getActiveContext() != null)
				FileFunctions.copyFileFromAssets(JavadActivity.getActiveContext(), "receiveremulators/" + _deviceFile, file);

		String receiverDeviceText = fileToString(file);
		// Drops the first character and the last two. Text of two characters or fewer is parsed
		// unchanged.
		if (receiverDeviceText.length() > 2)
			receiverDeviceText = receiverDeviceText.substring(1, receiverDeviceText.length() - 2);

		// The map is rebuilt on every call, so reloading discards values stored by "set" commands.
		_settings = new HashMap();
		parseReceiverSettings(receiverDeviceText);
		return true;
	}

	/**
	 * Walks the text one character at a time and keeps header as the current key path. On '=', the
	 * name since initPos becomes a new path segment, with '/' swapped for '\' so it is not taken
	 * as a separator. On ',' or '}', the pending value is stored and the last segment is popped.
	 * Example: "pos={mode=pd,rate=1}," stores "/pos/mode"="pd" (at ','), then "/pos/rate"="1" (at
	 * '}'), and the final ',' only pops back to "".
	 */
	public void parseReceiverSettings(String aText)
	{
		int initPos = 0;
		String header = "";
		for (int ic= 0; ic <  aText.length(); ic++)
		{
			char singleChar = aText.charAt(ic);
			if ((singleChar == '=') )
			{
    			String value = aText.substring(initPos, ic);
    			value = value.replace("/", "\\");
    			header += "/" + value;
    			initPos = ic + 1;
				
    		} else
			if (singleChar == '{')
			{
				initPos = ic+1;
				// a section holding its own keys has '=' before its closing brace
				boolean hasNestedKeys = false;
				int closePos = initPos;
				int nestingCount = 1;
				while (closePos < aText.length())
				{
					char nextChar = aText.charAt(closePos);
					if (nextChar == '=')
					{
						hasNestedKeys = true;
						break;
					}
					if (nextChar == '{')
						nestingCount++;
					else if (nextChar == '}')
					{
						nestingCount--;
						if (nestingCount == 0)
							break;
					}
					closePos++;
				}
				if (hasNestedKeys)
					continue;

				// whole braced list is stored as a single value
				closePos++;
				String value = aText.substring(ic, closePos);
				// The list is stored with its braces, and the backslashes in the key go back to
				// '/'.
				_settings.put(header.replace("\\", "/"), value);

				int currentDirPos = header.lastIndexOf('/');
				if (currentDirPos < 0)
					header = "";
				else
					header = header.substring(0, currentDirPos);

				// ic lands on the closing brace, and the loop's ic++ then skips the character
				// right after it.
				ic = closePos;
				initPos = ic;

			} else
			if (singleChar == '}' )
			{
				// A '}' directly after another '}' closes a section whose last value was already
				// stored, so it only pops the path.
				if (aText.charAt(ic - 1) != '}')
				{
					String value  =  aText.substring(initPos, ic);
					_settings.put(header.replace("\\", "/"), value);
				}
				
				int currentDirPos = header.lastIndexOf('/');
				if (currentDirPos < 0)
					header = "";
				else
					header = header.substring(0, currentDirPos);
				initPos = ic + 1;

			} else
			if ((singleChar == ',') )
			{
				// A ',' after '}' likewise follows an already stored list or section and only pops
				// a level.
				if (aText.charAt(ic - 1) != '}')
				{
					String value = aText.substring(initPos, ic);
					_settings.put(header.replace("\\", "/"), value);
				}

				int currentDirPos = header.lastIndexOf('/');
				if (currentDirPos < 0)
					header = "";
				else
					header = header.substring(0, currentDirPos);

				initPos = ic + 1;

			}
			
		}

		
	}
	
	/**
	 * Keys have the form built by the parser, such as "/pos/mode". The method returns null when
	 * the key is absent.
	 */
	public String getSetting(String aKey)
	{
		if (_settings.containsKey(aKey))
			return (String) _settings.get(aKey);
		return null;
	}


	@Override
	public boolean checkSockets()
	{
		// No real sockets exist, so the check always passes.
		return true;
	}

	@Override
	public WorkThread createWorkingThread()
	{
		// Connections here are finished with a null socket, so the last branch is the usual one.
		// The thread's run method never uses the socket.
		if ((_socketBluetooth != null)) 
		{
			_threadReceiverWork = new EmulatorGNSSWorkThread(_socketBluetooth, _device_data_listener);
		} else 
		if  ((_socketEthernet != null)) 
		{
			_threadReceiverWork = new EmulatorGNSSWorkThread(_socketEthernet, _device_data_listener);
		} else
		{
			_threadReceiverWork = new EmulatorGNSSWorkThread(_socketBluetooth, _device_data_listener);
		}
		_threadReceiverWork.setPriority(Thread.NORM_PRIORITY);
		return _threadReceiverWork;
	}

	@Override
	public boolean connectToBluetooth(BluetoothDevice device, DeviceConnectionListener device_connection_listener)
	{
		super.connectToBluetooth(device, device_connection_listener);
		// After the base class bookkeeping, the connection is marked done with no contact to any
		// device.
		connectedOK((BluetoothSocket) null);
		return true;
	}

	@Override
	public boolean startBluetoothConnectThread(final BluetoothDevice device)
	{
		// Returns success without starting a connect thread.
		return true;
	}

	@Override
	public boolean startEthernetConnectThread(final ReceiverInfo rec_info)
	{
		return true;
	}

	/**
	 * The prompt is the only connection feedback the listener gets before the connection is
	 * reported as done.
	 */
	@Override
	public boolean connectToEthernet (ReceiverInfo rec_info, DeviceConnectionListener device_connection_listener)
	{
		if (device_connection_listener != null)
			device_connection_listener.connectionPrompt("Starting connection...");

		super.connectToEthernet(rec_info, device_connection_listener);
		connectedOK((BluetoothSocket) null);

		return true;
	}

	/**
	 * A command is split on commas. "set,<key>,<value>" stores the value, and "print,<key>"
	 * returns the stored one. Any other first word gives an empty error answer. Example:
	 * "set,pos/mode/cur,pd" stores "pd" under "/par/pos/mode/cur", which the work thread reads to
	 * choose its mode.
	 */
	@Override
	public CommandAnswer sendCommandAndReceiveAnswer(String aCommand, String anAnswerPrefix, int aTimeOut) 
	{
		String answerText  = "{2,,wrong 1st parameter}";
		boolean error = true;
		String[] commandWords = aCommand.split("\\,");
		if (commandWords != null && commandWords.length > 0) 
		{
			if (commandWords[0].equals("set"))
			{
				String header = commandWords[1];
				// Keys that start with neither "cur/" nor "/par" get the "/par/" prefix. Only the
				// third word is stored, so text after a further comma is dropped.
				if (header.indexOf("cur/") != 0 && header.indexOf("/par") != 0)
					header = "/par/" + header;
				if (commandWords.length > 2)
				{
					_settings.put(header, commandWords[2]);
					// A successful set echoes the prefix between '%' signs.
					answerText = "%" + anAnswerPrefix + "%";
					error = false;
				} else
				{
					answerText  = "{2,,wrong 2nd parameter}";
					error = true;
				}
			} else
			if (!commandWords[0].equals("print"))
			{
				answerText = "";
				error = true;
			}
			if (commandWords[0].equals("print"))
			{
				// Print answers only when the command has exactly two words and the key exists.
				// Otherwise the default "wrong 1st parameter" error text remains.
				if (commandWords.length == 2)
				{
					String header = commandWords[1];
					if (header.indexOf("cur/") != 0 && header.indexOf("/par") != 0)
						header = "/par/" + header;
					// A trailing ":on" is removed before lookup, so "print,x:on" reads the same
					// key as "print,x".
					if (header.endsWith(":on"))
						header = header.substring(0, header.length()-3);
					if (_settings.containsKey(header))
					{
						answerText = (String) _settings.get(header);
						error = false;
					}
				}
			}
		}
		CommandAnswer anAnswer = new CommandAnswer(answerText, error);
		
		return anAnswer;
	}

	@Override
	public ArrayList sendCommandsAndReceiveAnswers(ReceiverCommand[] aCommands, String allowedCommandsStr, int aTimeOut) 
	{
		ArrayList anAnswers = new ArrayList();
		
		// Returns an empty list unless the connection is working, a work thread exists and the
		// array is not null.
		if (_status != EConnectionStatus.CS_WORKED || _threadReceiverWork == null || aCommands == null) {
			Iterator answersIterator = anAnswers.iterator();
			while (answersIterator.hasNext())
				((CommandAndAnswer) answersIterator.next()).isError = true;
			return anAnswers;
		} 
		
		int anOutCommandsCounter = 0;
		for (ReceiverCommand aCommandProceeded : aCommands) {
			// Null entries produce no answer, so the result can be shorter than the input.
			if (aCommandProceeded == null)
				continue;

			CommandAnswer aResp = sendCommandAndReceiveAnswer(aCommandProceeded.command, aCommandProceeded.prefix, aTimeOut);
			if (aResp != null) 
			{
				CommandAndAnswer aCommAnsw = new CommandAndAnswer(aCommandProceeded.prefix);
				aCommAnsw.isError = aResp.isError;
				aCommAnsw._answer = aResp.answer;
				aCommAnsw._endTime = System.currentTimeMillis();
				anAnswers.add(aCommAnsw);
			}
			// The counter reaches 21 after 21 commands, so the 22nd command triggers a 200 ms
			// pause and a reset. The pattern then repeats every 22 non-null commands.
			if (anOutCommandsCounter > 20)
			{
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				anOutCommandsCounter = 0;
			} else
			{
				anOutCommandsCounter++;
			}

		}

		return anAnswers;
	}

	public boolean loadEmulatorSettings() {
		IniFile emulatorSettings = new IniFile();
    	emulatorSettings.readIniFile(settingsEmulatorFileName());
    	
    	_deviceFile = emulatorSettings.extractIniValue("Device", "Device", "Parameters_TRIUMPH1.txt");
    	// Both values come from emulator.ini, and the defaults are used when a key is absent.
    	String strCoord = emulatorSettings.extractIniValue("Station", "Coordinate", "55,37,100");
    	
    	String[] strCoordXYZ = strCoord.split("\\,");
    	double x = 0, y = 0, z = 0;

    	// Anything but exactly three parts leaves the coordinate at 0,0,0. Each part that fails to
    	// parse becomes 0, so "55,abc,100" gives 55, 0 and 100.
    	if (strCoordXYZ.length == 3)
    	{
	    	try
	    	{
			    x = Double.parseDouble(strCoordXYZ[0]);
	    	} catch( NumberFormatException e){}
	    	try
	    	{
			    y = Double.parseDouble(strCoordXYZ[1]);
	    	} catch( NumberFormatException e){}
	    	try
	    	{
			    z = Double.parseDouble(strCoordXYZ[2]);
	    	} catch( NumberFormatException e){}
    	} 
    	_coordinate = new Coordinate(Coordinate.WGS84GUID(), x, y, z);
		return true;
	}

	public File settingsEmulatorFileName() {
		return new File(FileFunctions.getSettingsFolder(), "emulator.ini");
	}

	public String fileToString(File strFile)
	{
		// Keeps what follows the second '%' on each line, trimmed, and joins all lines with no
		// separator. Example: "%a%  x=1," contributes "x=1,". Lines with fewer than two '%' are
		// skipped. A missing file gives "", and a read error keeps the text read so far.
		StringBuffer strLine = new StringBuffer("");

		if (strFile.exists())
		{
			BufferedReader buff_reader = null;
			try
			{
				buff_reader = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(strFile)));
			    
				String tmp_str = null;
				while( (tmp_str = buff_reader.readLine()) != null) 
				{
					// data follows the second '%' on each line
					int leftBoart = tmp_str.indexOf('%');
					if (leftBoart == -1)
						continue;
					leftBoart++;
					int rightBound = tmp_str.indexOf('%', leftBoart);
					if (rightBound == -1)
						continue;
					rightBound++;
					strLine.append(tmp_str.substring(rightBound).trim());
				}
			}
			catch (IOException e)
			{
			}
			if (buff_reader != null)
				try
				{
					buff_reader.close();
				}
				catch (IOException e)
				{
				}
		}
		return strLine.toString();
	}

    
    /**
     * Wraps LocationManager to supply a last known fix. getLocation first runs on the UI thread
     * from the constructor and is later called again by the work thread for each epoch.
     */
    public final class GPSPosition implements LocationListener {
    	// flag for GPS status
        public boolean isGPSEnabled = false;
        
        // flag for network status
        public boolean isNetworkEnabled = false;
        
        // flag for whether a location can be obtained
        public boolean canGetLocation = false;
        
        public Location location; // location
        public double _latitude; // latitude
        public double _longitude; // longitude
        public int _satelliteCount;// numbersOfSattelite
 
        public LocationManager locationManager;
         
        /**
         * Held as an Activity so the constructor can use runOnUiThread.
         */
        public final Activity mContext;
        
        // Constructor
        public GPSPosition(Activity context)
        {
        	mContext = context;
        	
        	mContext.runOnUiThread(new Runnable() {
	             public void run() {
	            	 
	            	 getLocation();
	            }
	        });
        	
        }

        public boolean canGetLocation() {
            return canGetLocation;
        }
        
        /**
         * Once any provider is enabled, canGetLocation becomes true. Nothing shown sets it back to
         * false.
         */
        public Location getLocation() {
            try {

                locationManager = (LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);
 
                // getting GPS status
                isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                
                Log.v("isGPSEnabled", "=" + isGPSEnabled);
                
                // getting network status
                isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 
                Log.v("isNetworkEnabled", "=" + isNetworkEnabled);
                if (!isGPSEnabled && !isNetworkEnabled) {
                    // no provider is enabled
                } else {
                    this.canGetLocation = true;
                    // GPS provider is preferred over the network provider
                    if (isGPSEnabled) {
                        // After a GPS fix is cached, later calls skip the request and return the
                        // same Location. The listener callbacks are empty, so the requested
                        // updates never replace it.
                        if (location == null) {
                        	// Passing the main looper lets this request work when it is called
                        	// from the work thread, which has no looper of its own.
                        	locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1, 1, this, Looper.getMainLooper());
                            Log.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                location = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    _latitude = location.getLatitude();
                                    _longitude = location.getLongitude();
                                }
                            }
                        }
                        if (location != null) {
                        	// The satellite count comes from the fix's extras and is refreshed on
                        	// each call that has a fix.
                        	_satelliteCount = location.getExtras().getInt("satellites");
                        }
                    }
                    // otherwise get latitude/longitude from the network provider
                    else if (isNetworkEnabled) {
                    	
                        // Unlike the GPS branch, the network branch clears the fix and re-reads
                        // the last known location on every call.
                        location = null;
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                1,
                                1, this);
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                _latitude = location.getLatitude();
                                _longitude = location.getLongitude();
                            }
                        }
                    }
                }
 
            } catch (Exception e) {
                e.printStackTrace();
            }
 
            return location;
        }
		@Override
		public void onLocationChanged(Location location) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

    }
    
    /**
     * Builds epochs from the base coordinate plus random noise instead of reading receiver output.
     */
    public class EmulatorGNSSWorkThread extends ReceiverWorkThread {

    	public EmulatorGNSSWorkThread(BluetoothSocket socketBluetooth, DeviceDataListener device_data_listener)
    	{
    		super(socketBluetooth, device_data_listener);
    	}

    	public EmulatorGNSSWorkThread(MySocketClient socketEthernet, DeviceDataListener device_data_listener)
    	{
    		super(socketEthernet, device_data_listener);
    	}

        /**
         * The int cast truncates, so max is never returned: (5,7) gives 5 or 6, and (0,3) gives 0
         * to 2.
         */
        public int getRandomNumber(int min,int max) {
            return (int) ((Math.random()*(max-min))+min);
        }
        public double getRandomNumberDouble(double min,double max) {
            return (Math.random()*(max-min))+min;
        }

    	@Override
    	public boolean writeInternal(byte[] aData) {
    		// Nothing is ever sent, so every write reports false.
    		return false;
    	}
    	/**
    	 * Loops until _isReset is set. While paused, it sleeps 300 ms per pass. Otherwise it
    	 * builds an epoch once more than 500 ms have passed, sleeping 300 ms between checks, so
    	 * epochs come roughly 500 to 800 ms apart.
    	 */
    	@Override
    	public void run() {
    		initValues();
    		long lastAutoOutTime = System.currentTimeMillis();
    		_isRun = true;
    		while(!_isReset)
    		{
    			if (_paused)
				{
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else
				{
    			
	    			if (System.currentTimeMillis() -	lastAutoOutTime > 500)
	                {
	    		    	// The epoch is filled under the mutex, so readers never see it half built.
	    		    	// finishEpoch runs after the lock is released.
	    		    	synchronized (_current_epoch_mutex) {
		    		    	
		    		    	_epoch_current = new GPSEpoch();
		    		    	
    		    			String pdModeStr = getSetting("/par/pos/mode/cur");
    		    			// Mode "pd" narrows the lat/lon noise from ±0.0001 to ±0.00001 and the
    		    			// height noise from ±0.1 to ±0.001. It also reports solution type 4
    		    			// instead of 1 and a smaller rms_h range.
    		    			boolean nativeMode = !(pdModeStr != null && pdModeStr.equals("pd"));
	    		    		double exitence_level = nativeMode ? 0.0001 : 0.00001;
	    		    		double exitence_level_hight = nativeMode ? 0.1 : 0.001;

	    		    		// A device fix overwrites the shared base coordinate. The new value
	    		    		// stays in place even if later fixes are unavailable.
	    		    		if ( _gps != null && _gps.canGetLocation())
	    		    		{
	    		    			Location location  = _gps.getLocation();
	    		    			if (location != null)
	    		    			{
	    		    			
			    		    	_coordinate.setLat(location.getLatitude());
			    		    	_coordinate.setLon(location.getLongitude());
			    		    	_coordinate.setAlt(location.getAltitude());
	    		    			}
		    		    	}
	    		    		
		    		    	_epoch_current.setLatLonHgt(getRandomNumberDouble(_coordinate.lat() - exitence_level, _coordinate.lat() + exitence_level), 
		    		    								getRandomNumberDouble(_coordinate.lon() - exitence_level, _coordinate.lon() + exitence_level),
		    		    								getRandomNumberDouble(_coordinate.alt() - exitence_level_hight, _coordinate.alt() + exitence_level_hight));
		
		    		    	
		    		    	_epoch_current.solution_type = nativeMode ? 1 : 4;
		    				_epoch_current.number_of_GPS = getRandomNumber(5, 7);
		    				_epoch_current.number_of_GLONASS = getRandomNumber(2, 3);
		    				_epoch_current.number_of_GAL = getRandomNumber(0, 3);
		    				_epoch_current.number_of_BDU = getRandomNumber(5, 8);
		    		    	
		    		    	Calendar calendar = Calendar.getInstance();
		    		    	_epoch_current.date_year = calendar.get(Calendar.YEAR);
		    		    	// Calendar.MONTH counts from 0, so 1 is added.
		    		    	_epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
		    		    	_epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
		    		    	_epoch_current.time = calendar.getTimeInMillis();
		    		    	
		    		    	_epoch_current.hdop = getRandomNumberDouble(0.1, 3.0);
		    		    	_epoch_current.vdop = getRandomNumberDouble(0.1, 3.0);
		    		    	_epoch_current.tdop = getRandomNumberDouble(0.1, 3.0);
		    		    	
		    		    	
		    		    	_epoch_current.rms_h = nativeMode ? getRandomNumberDouble(0.01, 1.0) : getRandomNumberDouble(0.001, 0.1);
		    		    	// Vertical RMS is 1.1 to 2 times the horizontal one.
		    		    	_epoch_current.rms_v = _epoch_current.rms_h * getRandomNumberDouble(1.1, 2.0);
		    		    	
		    		    	_epoch_current.refFrame = CSGUID.WGS84GUID();
	    		    	}
		    	        finishEpoch();

	                   	lastAutoOutTime = System.currentTimeMillis();
	                   	
	                } else 
	                {
		                try
		                {
		                    Thread.sleep(300);
		                } catch (InterruptedException ie)
		                {
		                    ie.printStackTrace();
		                }
	                }
				}
    		}
			// Runs once the reset flag ends the loop, before _isRun is cleared.
			threadIsClosing();
    		_isRun = false;
    	}
    }

}
