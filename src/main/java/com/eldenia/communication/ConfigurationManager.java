/*
 * Keeps the list of connection configuration names and turns each name into a
 * "<name>.configuration" INI file in the configuration folder, reading and writing those files as
 * ConnectionConfiguration objects. The list begins with a prompt entry, followed by the names
 * found on disk, and spinnerAdapter wraps that same list object. Saving, reading a remembered name
 * and setConfiguration all update _lastConfiguration. setConfiguration also stores the chosen name
 * in default shared preferences under a base or rover key, and getLastSavedConfiguration reads
 * that key back. getInstance creates one shared instance lazily, and freeInstance drops it.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.preference.PreferenceManager;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.branches.JMTBranches;

import java.io.File;
import java.util.ArrayList;

public class ConfigurationManager
{
	/**
	 * Shared instance. Once it exists, getInstance returns it and ignores the activity it is
	 * given, until freeInstance sets it back to null.
	 */
	public static volatile ConfigurationManager _instance;
	public synchronized static ConfigurationManager getInstance(Activity activity)
	{
	    if (_instance == null) {
	        _instance = new ConfigurationManager(activity);
	    }
	    return _instance;
	}
	
	public synchronized static void freeInstance()
	{
		_instance = null;
	}
	
	public Context context;

	public ArrayList _configurations;			// all names of current application configurations
	/**
	 * Holds the adapter built by the most recent spinnerAdapter call.
	 */
	public ArrayAdapter _adapter;

	public ConnectionConfiguration _lastConfiguration;	// last selected configuration
	
	/**
	 * Each device passed to the Bluetooth overload of addConfiguration is appended here,
	 * duplicates included.
	 */
	public ArrayList _bluetooths = new ArrayList();
	public ArrayList _wifis = new ArrayList();
	
	public ConfigurationManager(Activity act)
	{
		// find all application configurations
		enumerateExistingConfigurations(act);
		// Assigned after enumeration, which uses act directly; getLastSavedConfiguration reads
		// shared preferences through this context.
		context = act;
	}
	
	/**
	 * Rebuilds the name list from scratch. Entry 0 is a prompt string chosen by UI branch and
	 * screen size, and each configuration file on disk follows in the order listFiles returns
	 * them.
	 */
	public void enumerateExistingConfigurations(Activity act)
	{
		_configurations = new ArrayList();
		if(JMTBranches.isPeterUI()){
		_configurations.add(act.getString(R.string.string_select_configuration_peter));
		}
		else
		{
		if (ScreenSizeUtils.isVerySmallScreen(act)==true)
			_configurations.add(act.getString(R.string.string_select_configuration_small));
		else
			_configurations.add(act.getString(R.string.string_select_configuration));	//  first as 'Select Configuration' string
		}
		File folder = FileFunctions.getConfigurationFolder();
		// With no configuration folder the list holds only the prompt entry.
		if(folder == null)
			return;
		
		File files[] = FileFunctions.listFiles(folder);
		if(files != null)
			for(File f : files)
			{
				String fs = f.getName();
				// Requires ".configuration" somewhere after the first character, so a file named
				// just ".configuration" is skipped; the stored name is whatever getFileNameOnly
				// returns.
				if(fs.indexOf(".configuration") > 0)
				{
					fs = FileFunctions.getFileNameOnly(fs);
					_configurations.add(fs);
				}
			}
	}
	
	public ConnectionConfiguration getLastConfiguration()
	{
		return _lastConfiguration;
	}
	
	public boolean isConfigurationExist(String name)
	{
		// Checks the file on disk, not the in-memory list.
		return formConfigurationFileName(name).exists();
	}
	
	public boolean isConfigurationInList(String name)
	{
		// The prompt entry at index 0 is compared too.
		for(String n : (ArrayList<String>) _configurations)
		{
			if(n.equals(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Builds a Bluetooth configuration from the device's name and address and saves it. The object
	 * is returned whether or not the save succeeded.
	 */
	public ConnectionConfiguration addConfiguration(BluetoothDevice device, String deviceName, ConnectionConfiguration.DeviceType dType, ConnectionConfiguration.TSType tsType)
	{
		ConnectionConfiguration ccf = null;

		_bluetooths.add(device);
		ccf = new ConnectionConfiguration();
		ccf.name = deviceName;
		ccf.connectionType = ConnectionConfiguration.ConnectionType.BLUETOOTH;	// Bluetooth
		ccf.bt_name = device.getName();
		ccf.bt_address = device.getAddress();
		ccf.deviceType = dType;
		ccf.tsType = tsType;

		addConfiguration(ccf, deviceName);
		        
        return ccf;
	}

	public boolean addConfiguration(ConnectionConfiguration ccf, String deviceName)
	{
		// The given name overrides any name already in ccf and becomes the file name.
		ccf.name = deviceName;
		boolean ret = saveConfiguration(ccf);
		// On success saveConfiguration has already appended the name if it was missing, so indexOf
		// finds it here.
		if(ret && _configurations.indexOf(deviceName) == -1)
        	_configurations.add(_configurations.size() - 1, deviceName);
		
		return ret;
	}

	/**
	 * Returns the list position plus one. For example, with ["Select…", "A", "B"] and last name
	 * "A", the match is at i=1 and the method returns 2. A null or empty last name, or no match,
	 * gives -1.
	 */
	public int getLastConfigurationIndex()
	{
		if(_lastConfiguration == null || _lastConfiguration.name == null || _lastConfiguration.name.length() == 0)
			return -1;
		
		if(_configurations != null)
			for(int i = 0; i < _configurations.size(); i++)
			{
				if(_lastConfiguration.name.equals(_configurations.get(i)))
					return i + 1;
			}
		
		return -1;	// not found
	}
	
	public ArrayAdapter arrayAdapter0(Context context)
	{
		// Copies every name except entry 0 into a new list, so this adapter does not follow later
		// changes to _configurations.
		ArrayList t = new ArrayList();
		for(int i = 1; i < _configurations.size(); i++)
			t.add(_configurations.get(i));
		return new ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, t);
	}
	
	/**
	 * Each call creates a new adapter over _configurations itself and stores it in _adapter; the
	 * dark theme uses the app's own row layout for the closed view.
	 */
	public SpinnerAdapter spinnerAdapter(Context context, boolean isThemeDark)
	{
		if(isThemeDark)
		{
		_adapter = new ArrayAdapter(context, R.layout.blacktheme_list_configurations, _configurations); 
		_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		else
		{
			_adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, _configurations); 
			_adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		}
		        
		return _adapter;
	}
	
	public boolean deleteConfiguration(String name)
	{
		File fName = null;
		fName = formConfigurationFileName(name);
		// A missing configuration folder returns false and leaves the list untouched.
		if (fName == null)
			return false;
		
		boolean res = FileFunctions.deleteFile(fName);
		// delete name here
		int i = 0;
		// List entries equal to name are removed even if the file deletion failed; the result
		// reports only the file deletion.
		while (i < _configurations.size())
		{
			if (((String)_configurations.get(i)).equals(name))
					_configurations.remove(i);
			i++;
		}
		return res;
	}
	
	public boolean renameConfiguration(String oldName, String newName)
	{
		int i = 0;
		// Only the first matching entry is renamed. The list changes before the file rename and
		// does not depend on its result.
		while (i < _configurations.size())
		{
			if (((String)_configurations.get(i)).equals(oldName))
			{
					_configurations.set(i, newName);
					break;
			}
			i++;
		}
		File f1 = formConfigurationFileName(oldName);
		File f2 = formConfigurationFileName(newName);
		return FileFunctions.renameFileTo(f1, f2);
	}
	
	public boolean saveConfiguration(ConnectionConfiguration config)
	{
		// Becomes the last configuration before the write, even if the write then fails.
		_lastConfiguration = config;
		File fName = formConfigurationFileName(config.name);
		if(fName == null)
			return false;

		// One [CONNECTION] section with the keys readConfiguration reads back; null strings are
		// written as empty values. Id and SSID are not written.
		String str = "";
		str += "[CONNECTION]\n";
		str += "DeviceType=" + ConnectionConfiguration.deviceTypeToString(config.deviceType) + "\n";
		str += "Type=" + ConnectionConfiguration.connectionTypeToString(config.connectionType) + "\n";
		str += "BTAddress=" + notNullString(config.bt_address) + "\n";
		str += "BTName=" + notNullString(config.bt_name) + "\n";
		str += "IPAddress=" + notNullString(config.ip_address) + "\n";
		str += "Port=" + notNullString(config.port) + "\n";
		str += "Login=" + notNullString(config.login) + "\n";
		str += "Password=" + notNullString(config.password) + "\n";
		str += "Model=" + notNullString(config.Model) + "\n";
		str += "Board=" + notNullString(config.Board) + "\n";
		str += "TSType=" + notNullString(ConnectionConfiguration.tsTypeToString(config.tsType)) + "\n";
		str += "\n";
		
		IniFile iniFile = new IniFile();
		boolean res = iniFile.saveIniFile(fName, str);
		if(res)
		{
			// append the configuration name if it is not in the list yet
			boolean find = false;
			// A name not yet listed is appended at the end, after every existing entry.
			for(int i = 0; i < _configurations.size(); i++)
			{
				if( ((String) _configurations.get(i)).equals(config.name) )
				{
					find = true;
					break;
				}
			}
			
			if(!find)
				_configurations.add(config.name);
		}
		
		return res;
	}
	
	public ConnectionConfiguration readAndSetConfiguration(String name, boolean isBase, Context context)
	{
		// If reading fails, c is null, setConfiguration does nothing and null is returned.
		ConnectionConfiguration c = readConfiguration(name);
		setConfiguration(c, isBase, context);
		return c;
	}
	
	public void setConfiguration(ConnectionConfiguration configuration, boolean isBase, Context context)
	{
		if(configuration != null)
		{
			_lastConfiguration = configuration;
			SharedPreferences.Editor sp;
			// isBase picks which preference key, base or rover, remembers this configuration's
			// name.
			if(isBase)
				sp = PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BaseConnectionName", configuration.name);
			else
				sp = PreferenceManager.getDefaultSharedPreferences(context).edit().putString("RoverConnectionName", configuration.name); 
				// Runs for both branches. commit writes synchronously, and its result is not
				// checked.
				sp.commit();
		}
	}

	public ConnectionConfiguration readConfiguration(String name)
	{
		// The name given becomes config.name; it is not read from the file.
		File fName = formConfigurationFileName(name);
		if(fName == null)
			return null;

		IniFile iniFile = new IniFile();
		if( !iniFile.readIniFile(fName) )
			return null;

		ConnectionConfiguration config = new ConnectionConfiguration();
		config.name = name;
		// Missing keys fall back to defaults: device GPS, "WIFI", which parses to WIFI_NETWORK,
		// and TS type LEICA.
		config.deviceType = ConnectionConfiguration.stringToDeviceType( iniFile.extractIniValue("CONNECTION", "DeviceType", "GPS"));
		config.connectionType = ConnectionConfiguration.stringToConnectionType( iniFile.extractIniValue("CONNECTION", "Type", "WIFI") );
		config.bt_address = iniFile.extractIniValue("CONNECTION", "BTAddress", "");
		config.bt_name = iniFile.extractIniValue("CONNECTION", "BTName", "");
		config.ip_address = iniFile.extractIniValue("CONNECTION", "IPAddress", "");
		config.port = iniFile.extractIniValue("CONNECTION", "Port", "");
		config.login = iniFile.extractIniValue("CONNECTION", "Login", "");
		config.password = iniFile.extractIniValue("CONNECTION", "Password", "");
		config.Model = iniFile.extractIniValue("CONNECTION", "Model", "");		
		config.Board = iniFile.extractIniValue("CONNECTION", "Board", "");
		config.tsType = ConnectionConfiguration.stringToTSType(iniFile.extractIniValue("CONNECTION", "TSType", "LEICA"));
		return config;
	}

	/**
	 * Appends ".configuration" to the name as given, with no changes; for example "Base1" becomes
	 * Base1.configuration inside the folder. Returns null when the folder is unavailable.
	 */
	public File formConfigurationFileName(String name)
	{
		File folder = FileFunctions.getConfigurationFolder();
		if(folder == null)
			return null;

		return new File(folder, name + ".configuration");
	}


	public String notNullString(String s) {
		
		return s != null ? s : "";
	}
	

	// returns the name of the stored configuration whose Bluetooth address matches, or null;
	// the first list entry and empty names are skipped
	public String getConfigurationNameForBluetoothDevice(String deviceName)
	{
		String name = null;
		boolean skipFirst = true;
		for(String n : (ArrayList<String>) _configurations)
		{
			// The first pass always skips the prompt entry; after that only empty names are
			// skipped.
			if(skipFirst || n.length() <= 0)
			{
				skipFirst = false;
				continue;
			}
			
			// Every listed configuration file is read on each call until a match is found.
			ConnectionConfiguration config = readConfiguration(n);
			if(config != null)
			{
				// The argument is compared with the stored Bluetooth address, exactly and
				// case-sensitively.
				if( config.bt_address.equals(deviceName) )
					return n;
			}
		}
		
		return name;
	}

	/**
	 * Reads the name remembered by setConfiguration for the base or rover role. A missing or empty
	 * name gives null. Otherwise the configuration is loaded into _lastConfiguration and returned,
	 * and the result is null if that file cannot be read.
	 */
	public ConnectionConfiguration getLastSavedConfiguration(boolean isBase) {
		
		String last = "";
		if(isBase)
		{
			last = PreferenceManager.getDefaultSharedPreferences(context).getString("BaseConnectionName", "");
		}
		else
		{
			last = PreferenceManager.getDefaultSharedPreferences(context).getString("RoverConnectionName", "");
		}
		if (!last .equals("")){
            _lastConfiguration = readConfiguration(last);
            return _lastConfiguration ;
		}
		else 
			return null;
	}
}
