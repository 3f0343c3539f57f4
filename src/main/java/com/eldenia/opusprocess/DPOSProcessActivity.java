/*
 * Collects antenna, height, process-mode, server and device choices for one recorded file. It
 * stores them in an INI settings file and sends the file for DPOS processing on a worker thread
 * while a progress dialog tracks it. onResume fills the form from saved settings and intent
 * extras, preselects the listed server nearest the given position and builds a main-thread
 * Handler. The worker thread and the listener callbacks post numbered messages to that Handler
 * instead of updating the dialog themselves: 1 show, 2 progress, 32 max, 22 text, 3 close, 4
 * result. The running DPOS job is held statically so it outlives an activity instance; pausing
 * detaches it and restoreProcessProgressBar reattaches it and redraws the dialog.
 */
package com.eldenia.opusprocess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.app.generated.web.api.dpos.project.Service;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class DPOSProcessActivity  extends JavadActivity
                                  implements OpusProcessListener, DialogInterface.OnCancelListener
{
	
	/**
	 * Settings for the next submission. checkAndSaveData rebuilds them each time and carries over
	 * only the base part.
	 */
	public DPOSProcessSettings              _settings;
	/**
	 * Antenna IDs in the same order as the antenna spinner items, so a spinner position indexes
	 * this array.
	 */
	public String[]                         _antennaIds;
	/**
	 * DPOSServerInfo entries indexed by the server spinner position; the background service lookup
	 * in onResume may append to it.
	 */
	public ArrayList                        _dposServers;
	/**
	 * Device spinner labels: index 0 is anonymous, index 1 is the connected receiver when it has
	 * stored DPOS data.
	 */
	public ArrayList                        _devices;
	public String                           _receiverId;
	public ProgressDialog                   _processProgressDialog;
	/**
	 * Set by the dialog Cancel button or a dialog cancel, read by the job through isCanceled, and
	 * cleared whenever a new dialog is shown.
	 */
	public boolean                          _isProcessCanceled = false;
	/**
	 * File length cast to int; it is the initial dialog maximum before the job reports its own.
	 */
	public int                              _filesize; 	
	public boolean                          _isDebug;
	/**
	 * Throttle state for progress(): when the last progress message was posted and the percent it
	 * carried.
	 */
	public long                             _previousProgressUpdateTime;
	public int                              _previousProgressPercent;

	public double                           _latitude;
	public double                           _longitude;
	
	/**
	 * Static so a running job survives activity recreation; null when no job is running or after
	 * message 3 arrives.
	 */
	public static DPOS                      _dpos;

	public String                           _filename;
	public File                             _filepath;
	/**
	 * Static so restoreProcessProgressBar can rebuild the dialog title and maximum in a new
	 * activity instance.
	 */
	public static String                    _processFileName;
	public static long                      _processFileSize;
	/**
	 * Main-thread handler; it is set to null on pause so callbacks from a running job stop posting
	 * to a dead activity.
	 */
	public Handler                          _processHandler;
	
	/**
	 * Walks as many positions as the spinner adapter holds and selects the first one whose entry
	 * in _antennaIds equals the value; an unknown value leaves the selection unchanged.
	 */
	public void SelectSpinnerItemByValue(Spinner spnr, String value)
	{
		if(_antennaIds == null) return;
		Adapter adapter = spnr.getAdapter();
	    for(int i = 0; i < adapter.getCount(); i++)
	    {
	        String antennaID = _antennaIds[i];
	        if(antennaID.equals(value))
	        {
	            spnr.setSelection(i);
	            return;
	        }
	    }
	}
	
	/**
	 * Reads and validates the form in order, stopping at the first error. That error is shown as a
	 * toast and the method returns false; on success _settings is replaced and also written to the
	 * INI file.
	 */
	public boolean checkAndSaveData()
	{
	//----------- Filling the setting ---------------------------------
		String error = null;
		if(_filename == null || _filepath == null)
			error = "No file is selected!";
		if(error == null)
		{
			// The base setting is kept from the previous settings object because the form has no
			// field for it; it arrives only through onActivityResult.
			DPOSBaseSetting dposBase = _settings != null? _settings.base : null;
 			_settings = new DPOSProcessSettings();
 			_settings.base = dposBase;
 			
 			_settings.file = new File(_filepath, _filename);
 			_filesize = (int) _settings.file.length();
 			AdapterView<?> spinner; 
			spinner = (Spinner)findViewById(R.id.spinnerAntennaID);
			int position = spinner.getSelectedItemPosition();
			String antennaID = "";
			// A selection outside the ID array leaves the ID empty, which is reported as not
			// selected.
			if(position >= 0 && position < _antennaIds.length) antennaID = _antennaIds[position]; 
			if(antennaID == null || antennaID.length()== 0)
				error = "Antenna ID is not selected!";
			else
			{
				_settings.antennaID = antennaID;
			}
 			if(error == null)
 			{
	 			ConvertAndFormat iface = ConvertAndFormat.getInstance();
				EditText edit = (EditText)findViewById(R.id.editAntennaHeight);
				// Comma decimal separators become dots before parsing, so 1,5 is read as 1.5.
				String heightStr = edit.getText().toString().replace(",", ".");
				if(heightStr == null || heightStr.length() == 0) 
					error = "Empty Antenna height!";
				else
				{
					double antennaHeight = iface.stringToHeight(heightStr);
					// Accepted heights run from 0 up to but not including 1000; a NaN from a
					// failed parse is rejected.
					boolean valid = !Double.isNaN(antennaHeight) && antennaHeight < 1000. && antennaHeight >= 0.;
					if(!valid)
						error = "Wrong Antenna height!";
					else
					{
						_settings.antennaHeight = antennaHeight;
				 		spinner = (Spinner)findViewById(R.id.spinnerHeightType);
				 		int pos = spinner.getSelectedItemPosition();
				 		// Position 1 of the height-type spinner means slant; any other position
				 		// means vertical.
				 		_settings.antennaIsSlant = pos == 1;
				 		edit = (EditText)findViewById(R.id.editAntennaVerticalOffset);
				 		String antennaVerticalOffsetStr = "";
				 			if(edit != null) antennaVerticalOffsetStr = 
				 								edit.getText().toString().replace(",", ".");
				 		double antennaVerticalOffset = iface.stringToHeight(antennaVerticalOffsetStr);
				 		_settings.antennaVerticalOffset = antennaVerticalOffset;
				 		spinner = (Spinner)findViewById(R.id.spinnerOutFormat);
				 		if(spinner != null) position = spinner.getSelectedItemPosition();
				 		else position = 0;
				 		// Positions 0, 1 and 2 map to unchanged, static and kinematic; any other
				 		// position keeps the mode the new settings object started with.
				 		switch(position)
				 		{
				 			case 0:
				 				_settings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED;
				 				break;
				 			case 1:
				 				_settings.processMode = DPOSProcessSettings.ProcessMode.STATIC;
				 				break;
				 			case 2:
				 				_settings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC;
				 				break;
				 		}
				 		spinner = (Spinner)findViewById(R.id.spinnerDPOSServer);
				 		if(spinner != null) position = spinner.getSelectedItemPosition();
				 		else position = 0;
			 			// A position of -1 means no server is selected.
			 			if(position < 0){
							error = "DPOS server is not selected!";
						}
				 		else
				 		{
				 			DPOSServerInfo dposServer = (DPOSServerInfo)_dposServers.get(position);
				 			// A null entry in the server list falls back to the fixed default
				 			// server, backend and an empty system.
				 			_settings.DPOSServer = dposServer != null? 
				 					dposServer.server : "http://dpos-server.example/dpos"; 
				 			_settings.Backend = dposServer != null? 
				 					dposServer.backend : "BACKEND_ID_PLACEHOLDER"; 
				 			_settings.System = dposServer != null? 
				 					dposServer.system : ""; 
				 			CheckBox check = (CheckBox) findViewById(R.id.checkDebug);
				 			_settings.isDebug = check.isChecked();
				 			spinner = (Spinner)findViewById(R.id.spinnerDevices);
							// Position 1 is the connected receiver, so its ID is sent and the
							// project is kept after processing. Position 0 submits anonymously and
							// asks for the project to be deleted.
							if(spinner.getSelectedItemPosition() == 1)
							{
								_settings.receiverId = _receiverId;
								_settings.shouldDeleteProjectAfterprocess = false;
							}
							else
							{
								_settings.receiverId = null; 
								_settings.shouldDeleteProjectAfterprocess = true;
							}
						
							saveSettingsToIniFile();
							return true;
						}
					}
				}
			}
		}
		if(error != null)	midToast(__(error));
		return false;
	}

	/**
	 * Saves the form and closes the dialog, then detaches this activity from the job and drops the
	 * static job reference.
	 */
	@Override
	public void closeActivity()
	{
		saveSettingsToIniFile();
		stopProcess();
		_processHandler = null;
		if(_dpos != null) _dpos.setOpusProcessListener(null);
		_dpos = null;
	}

	public final void closeProcessProgress()
	{
		if(_processProgressDialog != null)
		{
			_processProgressDialog.dismiss();
			_processProgressDialog = null;
		}
	}

	/**
	 * Unlike closeActivity it keeps _dpos, so a running job continues and can later be reattached
	 * by restoreProcessProgressBar.
	 */
	public void closeProcessProgressBar()
	{
		closeProcessProgress();
		_processHandler = null;
		if(_dpos != null) _dpos.setOpusProcessListener(null);
	}

	/**
	 * Settings are created if missing because the receiver ID is read from them; before the device
	 * spinner is filled that ID may be null or empty.
	 */
	public DPOS createDPOS()
	{
		if(_settings == null) _settings = new DPOSProcessSettings();
		return new DPOS(_settings.receiverId);
	}
	
	/**
	 * Returns null when no settings folder is available.
	 */
	public File formSettingsFileName()
	{
		File folder = FileFunctions.getSettingsFolder();
		return folder == null? null : new File(folder, "DPOS.ini");
	}

	@Override
	public boolean isCanceled()	{return _isProcessCanceled;}
	
	/**
	 * Reads the DPOS section and fills the antenna, height, height-type, offset and process-mode
	 * widgets, using built-in defaults for missing keys.
	 */
	public void loadSettingsFromFile()
	{
		IniFile iniFile = new IniFile();
		File settingsFilePath = formSettingsFileName();
		iniFile.readIniFile(settingsFilePath);
		String antennaID =          iniFile.extractIniValue("DPOS", "antennaId", "JAV_TRIUMPH-1R  NONE");
		String antennaHeight =      iniFile.extractIniValue("DPOS", "antennaHeight", "0.0");
		String antennaHeightType =  iniFile.extractIniValue("DPOS", "antennaHeightType", "0.0");
		String antennaHeightVerticalOffset =  
									iniFile.extractIniValue("DPOS", "antennaHeightVerticalOffset", "0.0");
		String processMode =        iniFile.extractIniValue("DPOS", "processMode", "0");
		// A non-numeric stored mode leaves 0, which in turn leaves the spinner selection
		// untouched.
		int processModeInt = 0;
		try
		{
			processModeInt = Integer.parseInt(processMode);
		}
		catch (NumberFormatException e1)
		{
			e1.printStackTrace();
		}
		SelectSpinnerItemByValue((Spinner)findViewById(R.id.spinnerAntennaID), antennaID);
		((EditText)findViewById(R.id.editAntennaHeight)).setText(antennaHeight);
		((Spinner)findViewById(R.id.spinnerHeightType)).setSelection(antennaHeightType.equals("slant")? 1 : 0);
		((EditText)findViewById(R.id.editAntennaVerticalOffset)).setText(antennaHeightVerticalOffset);
		Spinner spinner = (Spinner)findViewById(R.id.spinnerProcessMode);
		// Only positions from 1 up to the item count minus one are applied; 0 or out-of-range
		// values keep the current selection.
		if(processModeInt > 0 && processModeInt < spinner.getCount()) 
						spinner.setSelection(processModeInt);
	}

	/**
	 * Shows a long toast centred on screen and recolors its standard message TextView to yellow by
	 * reaching into the toast's view.
	 */
	public void midToast(String str)
	{
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
		tv.setTextColor(Color.YELLOW);
		toast.show();
	}

	/**
	 * Lets the INI text print an empty value where string concatenation would otherwise insert the
	 * word null.
	 */
	public String notNullString(String str)
	{
		if(str == null) str = "";
		return str;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A null result does nothing. Request 11 returning OK may carry a new base setting. Any
		// other non-null result, including the one from the result screen started with request 0,
		// navigates up.
		if(data == null);
		else if(requestCode == 11 && resultCode == Activity.RESULT_OK)
		{
			if(data.hasExtra("Base"))
			{
				DPOSBaseSetting newBase = (DPOSBaseSetting)data.
						getSerializableExtra("Base");
				if(_settings == null) _settings = new DPOSProcessSettings();
				_settings.base = newBase;
			}
		}
		else 
		{
			navigateUpFromSameTask();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The job reads this flag through isCanceled to stop.
		_isProcessCanceled = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_process_dpos);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.file_list);
	}

	/**
	 * Closes the dialog and stops callbacks from posting before the activity leaves the
	 * foreground; the job itself keeps running.
	 */
	@Override
	public void onPause()
	{
		closeProcessProgressBar();
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Reattaches to a job that survived activity recreation.
		restoreProcessProgressBar();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Intent intent = getIntent();
		// With the ReturnBack extra the screen leaves at once without building the form.
		if(intent.hasExtra("ReturnBack"))
		{
			navigateUpFromSameTask();
			return;
		}
		Spinner spinner = (Spinner)findViewById(R.id.spinnerAntennaID);
		_antennaIds = AntennaDB.getInstance().getAntennaIds();
		ArrayList<String> antennas = new ArrayList<String>(Arrays.asList(_antennaIds));
		setSpinnerAdapter(spinner, antennas);
		// Saved settings are applied after the antenna adapter exists so the saved ID can be
		// selected; the intent extras below then override them.
		loadSettingsFromFile();
		
		// A missing FileName becomes empty. Without a FilePath extra the path keeps its previous
		// value, and checkAndSaveData reports no file while it is null.
		if(intent.hasExtra("FileName")) 
			_filename = getIntent().getStringExtra("FileName");
		else _filename = "";
		if(intent.hasExtra("FilePath")) 
			_filepath = new File(getIntent().getStringExtra("FilePath"));
		AntennaData antennaData = new AntennaData();
		if(intent.hasExtra("AntennaId"))
		{
			String antennaID= getIntent().getStringExtra("AntennaId");
			if(antennaID != null && antennaID.length() > 0) SelectSpinnerItemByValue(
						(Spinner)findViewById(R.id.spinnerAntennaID), antennaID);
			antennaData.antennaID = antennaID;
		}
		TableRow row = (TableRow)findViewById(R.id.tableRow4B);
		TextView textView = (TextView)findViewById(R.id.textAntennaHeightOpus);
		// AntennaHgt is text parsed with the parameters of the antenna from AntennaId, or of a
		// null ID if that extra was absent. A NaN height or offset is shown as 0.
		if(intent.hasExtra("AntennaHgt"))
		{
			String antennaHeight= getIntent().getStringExtra("AntennaHgt");
			AntennaParameters antennaParameters = 
				AntennaDB.getInstance().getParametersForAntenna(antennaData.antennaID);
			ConvertAndFormat converter = ConvertAndFormat.getInstance();
			antennaData = converter.stringToAntenna(antennaHeight, antennaParameters);
			if(antennaData != null) 
			{
				double height = Double.isNaN(antennaData.antennaHeight)? 0. : antennaData.antennaHeight;
				String heightStr = converter.heightToStringWithUnits(height);
				((EditText)findViewById(R.id.editAntennaHeight)).setText(heightStr);
				((Spinner)findViewById(R.id.spinnerHeightType)).
					setSelection(antennaData.isSlant? 1 : 0);
				double verticalOffset = Double.isNaN(antennaData.antennaVerticalOffset)? 
											0. : antennaData.antennaVerticalOffset;
				String verticalOffsetStr = converter.heightToStringWithUnits(verticalOffset);
				((EditText)findViewById(R.id.editAntennaVerticalOffset)).setText(verticalOffsetStr);
			}
		}
		// Missing coordinates default to 0,0, which is then used for the server distance and the
		// service lookup.
		if(intent.hasExtra("Latitude"))
		{
			_latitude = getIntent().getDoubleExtra("Latitude", 0.);
		}
		else
		{
			_latitude = 0.;
		}
		if(intent.hasExtra("Longitude"))
		{
			_longitude = getIntent().getDoubleExtra("Longitude", 0.);
		}
		else
		{
			_longitude = 0.;
		}
		((TextView)findViewById(R.id.textFileName2)).setText(_filename);

		// Only the exact strings Static and Kinematic change the mode spinner; other values keep
		// the loaded selection.
		if(intent.hasExtra("processMode"))
		{
			Spinner spinnerProcessMode = (Spinner)findViewById(R.id.spinnerProcessMode);
			String processModeString = getIntent().getStringExtra("processMode");
			if (processModeString.equals("Static")) {
				spinnerProcessMode.setSelection(1);
			}
			else if (processModeString.equals("Kinematic")) {
				spinnerProcessMode.setSelection(2);
			}
		}

		spinner = (Spinner)findViewById(R.id.spinnerDPOSServer);
		// The server list is built once per activity instance and reused on later resumes.
		if(_dposServers == null) _dposServers = DPOSServerInfo.enumerateDPOSServers();
			ArrayList<String> itemsDPOSServers = new ArrayList<String>();
		int nearestDPOSServerIndex = 0;
		double minDistanceToDPOSServer = 0;
		for(int i = 0; i <_dposServers.size(); i++)
		{
			DPOSServerInfo dposServer = (DPOSServerInfo)_dposServers.get(i);
			itemsDPOSServers.add(dposServer.name + "(" + dposServer.country + ")");
			// servers with a region are only candidates when the position lies inside it
			if(dposServer.region != null && !dposServer.region.isIn(_latitude, _longitude))
				continue;
			double latDiff = dposServer.latitude0 - _latitude;
			double lonDiff = dposServer.longitude0 - _longitude;
			// Plain Euclidean distance in degrees between the server reference point and the
			// position. For example, a server at 48,11 and a position at 50,10 give sqrt(4+1),
			// about 2.24.
			double distance = Math.sqrt(latDiff * latDiff + lonDiff * lonDiff);
			// The first entry seeds the minimum; later entries replace it only when strictly
			// closer, so ties keep the earlier server.
			if(i == 0 || distance < minDistanceToDPOSServer)
			{
				minDistanceToDPOSServer = distance;
				nearestDPOSServerIndex = i;
			}
		}
		setSpinnerAdapter(spinner, itemsDPOSServers);


		final CheckBox chbox = (CheckBox) findViewById(R.id.checkDebug);
		// The field is read now and kept in step by the click listener because the background
		// lookup below reads the field, not the checkbox.
		_isDebug = chbox.isChecked();
		chbox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CheckBox chbox =(CheckBox)findViewById(R.id.checkDebug);
				_isDebug = chbox.isChecked();
			}
		});

		if(nearestDPOSServerIndex < _dposServers.size()) 
			spinner.setSelection(nearestDPOSServerIndex);
		new Thread(new Runnable()
		{
			public void run()
			{
				// Asks for the services available at the position and merges them into
				// _dposServers. An entry whose network and system name both match gets an engine
				// flag set; otherwise a new entry is appended. The GIODIS engine type sets
				// canGiodis and any other type sets canJustin.
				DPOS dpos = createDPOS();
				DposServiceConfigDto status = dpos.getDPOSServicesForLatLon(_latitude, _longitude, 
						null, _isDebug);
				if(status != null)
				{
					Service[] services = status.getServices();
					if(services != null)
							for(Service service : services)
					{
						DPOSServerInfo serverInfo = null;
						for(int i=0; i < _dposServers.size(); i++)
						{
							DPOSServerInfo si = (DPOSServerInfo)_dposServers.get(i);
							if(si.network.equals(service.getNetwork()) && 
								si.system.equals(service.getSystemName()))
							{
								serverInfo = si;
								break;
							}
						}
						if(serverInfo == null)
						{
							serverInfo = new DPOSServerInfo();
							serverInfo.name = service.getNetworkName();
							if(service.getEngineType().equals("GIODIS")) serverInfo.canGiodis = true;
							else serverInfo.canJustin = true;
							serverInfo.network = service.getNetwork();
							serverInfo.backend = service.getBackendId();
							_dposServers.add(serverInfo);
						}
						else
						{
							if(service.getEngineType().equals("GIODIS"))
								serverInfo.canGiodis = true;
							else serverInfo.canJustin = true;
						}
					}
				}
			}
		}).start();
		if(_settings == null) _settings = new DPOSProcessSettings();
		spinner = (Spinner)findViewById(R.id.spinnerDevices);
		_devices = new ArrayList<String>();
		_devices.add(__("Anonymous"));
		ReceiverInfo receiverInfo = ReceiverModel.getInstance().getReceiverInfo();
		// The receiver ID is used only when present and non-empty, and the device entry is added
		// only if stored DPOS data exists for that ID.
		_receiverId = receiverInfo != null && receiverInfo.Id != null && 
			receiverInfo.Id.length() > 0? receiverInfo.Id : null;
		HandshakeResponseDto dposAttributes = 
			_receiverId != null? DPOS.readDeviceDPOSData(_receiverId) : null;
  		if(dposAttributes != null)
  		{
  			_devices.add(receiverInfo.Board + " " + receiverInfo.SN);
  		}
  		setSpinnerAdapter(spinner, _devices);
  		// When the device entry exists it is preselected and its ID goes into the settings;
  		// otherwise the settings get an empty ID.
  		if(_devices.size() > 1)
  		{
  			spinner.setSelection(1);
  			_settings.receiverId = _receiverId;
  		}
  		else _settings.receiverId = "";
		
		View baseRow = findViewById(R.id.tableRowBase);
		if(baseRow != null) baseRow.setVisibility(View.GONE);
		
		Button buttonTemp = (Button) findViewById(R.id.buttonProcess);
		buttonTemp.setText(__("Send to DPOS"));
		buttonTemp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				startProcessFile();
			}
		});
		ThemeUtils.setButtonBackgroundForTheme(this, buttonTemp);
		buttonTemp = (Button) findViewById(R.id.buttonCancel);
		buttonTemp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				navigateUpFromSameTask();
			}
		});
		ThemeUtils.setButtonBackgroundForTheme(this, buttonTemp);
		// Created on the main thread, so every message posted by the worker thread or the listener
		// callbacks is handled there and may touch the dialog.
		_processHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Code 1 opens the dialog, titled with the file name the worker sent.
				if(msg.what == 1)
				{
					_processFileName = (String)msg.obj;
					showProcessProgress(_processFileName, _processFileSize);
				}
				else if(msg.what == 2)
				{
					if(_processProgressDialog != null)
					{
						try
						{
							// Progress and maximum values arrive as decimal strings; unparsable
							// values are ignored.
							int value = Integer.parseInt((String)msg.obj);
							_processProgressDialog.setProgress(value);
						}
						catch(NumberFormatException nfe)
						{
						}
					}
				}
				else if(msg.what == 32)
				{
					if(_processProgressDialog != null)
					{
						try
						{
							int value = Integer.parseInt((String)msg.obj);
							_processProgressDialog.setMax(value);
							// The maximum is also kept in _processFileSize so percentages and a
							// restored dialog use the size the job reported.
							_processFileSize = value;
						}
						catch(NumberFormatException nfe)
						{
						}
					}
				}
				else if(msg.what == 22)
				{
					if(_processProgressDialog != null)
					{
						String text = (String)(msg.obj);
						text = translateMessage(text);
						_processProgressDialog.setMessage(text);
					}
				}
				else if(msg.what == 3)
				{
					// Code 3 means the job finished: the dialog closes and the static reference is
					// dropped so restoreProcessProgressBar will not reopen it.
					closeProcessProgress();
					_dpos = null;
				}
				else if(msg.what == 4)
				{
					// Code 4 writes the response next to the source file under the DPOS response
					// name, then shows it in the result screen started with request 0.
					String response  = (String)msg.obj;
					File jpsPathName = new File(_filepath, _filename);
					File respondFilename = OPUSProcessFile.getResponseFile(jpsPathName, 
							OPUSProcessFile.ProcessType.DPOS);
					saveRespondToFile(respondFilename, response);
					Intent intent = new Intent(DPOSProcessActivity.this, OpusProcessResultActivity.class);
					intent.putExtra("Result", response);
					intent.putExtra("JpsFilePath", jpsPathName.getAbsolutePath());
						intent.putExtra("ProcessType", "1");
					startActivityForResult(intent, 0);
				}
			}
		};
		restoreProcessProgressBar();
		hideSoftKeyboard();
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Detaches before state is saved; restoreProcessProgressBar rebuilds the dialog after
		// recreation.
		closeProcessProgressBar();
	  super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Posts the raw position as code 2 only when the integer percent changes or more than 2
	 * seconds have passed. For example, a size of 2,000,000 and a position of 500,000 give 25. The
	 * message carries the position rather than the percent because the dialog maximum is the size.
	 */
	public void progress(long position)
	{
		if(_processHandler != null)
		{
			int percent = 0;
			// With a zero size the percent stays 0, so only the 2-second rule triggers updates.
			if(_processFileSize > 0) 
					percent = (int)(position * 100. / _processFileSize);
			long currentTime = System.currentTimeMillis();
			if(percent != _previousProgressPercent || 
					Math.abs(currentTime - _previousProgressUpdateTime) > 2000)
			{
				_previousProgressUpdateTime = currentTime;
				Log.d("dpos", "percent:" + percent);
				_previousProgressPercent = percent;
				Message msg = Message.obtain(_processHandler, 2, position + "");
				if(msg != null) msg.sendToTarget();
			}
		}
	}
	
	@Override
	public void progressMax(long position)
	{
		if(_processHandler != null)
		{
			// Code 32 carries the new total, which becomes both the dialog maximum and
			// _processFileSize.
			Message msg = Message.obtain(_processHandler, 32, position + "");
			if(msg != null) msg.sendToTarget();
		}
	}
	
	@Override
	public void progressPercent(long value)
	{
		// The value is treated as a position in the same units as the maximum, not as 0 to 100.
		progress(value);
	}

	@Override
	public void progressText(String text)
	{
		if(_processHandler != null)
		{
			// Code 22 carries status text, which the Handler translates before display.
			Message msg = Message.obtain(_processHandler, 22, text);
			if(msg != null) msg.sendToTarget();
		}
	}

	public void restoreProcessProgressBar()
	{
		// When a job survived, redraws the dialog from the static name and size and registers this
		// instance as listener so callbacks reach the new Handler.
		if(_dpos != null)
		{
			showProcessProgress(_processFileName, _processFileSize);
			_dpos.setOpusProcessListener(this);
		}
	}

	/**
	 * Deletes any old file, writes the response as UTF-8 and returns false only when an
	 * IOException occurs.
	 */
	public boolean saveRespondToFile(File fileName, String respond)
	{
		if(fileName.exists()) FileFunctions.deleteFile(fileName);
		boolean result = true;
		try
		{
			OutputStream fos = FileFunctions.newFileOutputStream(fileName);
			fos.write(respond.getBytes(StandardCharsets.UTF_8));
			fos.close();
		}
		catch (IOException e)           {result = false; e.printStackTrace();}
		return result;
	}
	
	
	/**
	 * Builds a throwaway settings object from the current widgets without validation and writes it
	 * as a DPOS section. Unlike checkAndSaveData it passes the height text on without turning
	 * commas into dots.
	 */
	public boolean saveSettingsToIniFile()
	{
		DPOSProcessSettings settings = new DPOSProcessSettings();
	//------------------ process data --------------------------------- 
	
		ConvertAndFormat converter = ConvertAndFormat.getInstance();
		AdapterView<?> spinner = (Spinner)findViewById(R.id.spinnerAntennaID);
		int position = spinner.getSelectedItemPosition();
		String antennaID = "";
		if(position >= 0 && position < _antennaIds.length) antennaID = _antennaIds[position];
		settings.antennaID = antennaID;		
		EditText edit = (EditText)findViewById(R.id.editAntennaHeight);
		String heightStr = edit.getText().toString();
		double antennaHeight = converter.stringToHeight(heightStr);
		settings.antennaHeight = antennaHeight; 
		spinner = (Spinner)findViewById(R.id.spinnerHeightType);
		position = spinner.getSelectedItemPosition();
		settings.antennaIsSlant = position == 1;
		edit = (EditText)findViewById(R.id.editAntennaVerticalOffset);
		String antennaVerticalOffsetStr = edit.getText().toString();
		double antennaVerticalOffset = converter.stringToHeight(antennaVerticalOffsetStr);
		settings.antennaVerticalOffset = antennaVerticalOffset;
		spinner = (Spinner)findViewById(R.id.spinnerProcessMode);
		position = spinner.getSelectedItemPosition();
 		switch(position)
 		{
 			case 0:
 				settings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED;
 				break;
 			case 1:
 				settings.processMode = DPOSProcessSettings.ProcessMode.STATIC;
 				break;
 			case 2:
 				settings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC;
 				break;
 		}
 		// The mode is turned back into 0, 1 or 2 for storage; an unmatched spinner position leaves
 		// whatever mode the new settings object started with.
 		position = settings.processMode == DPOSProcessSettings.ProcessMode.UNCHANGED? 0 : 
 			(settings.processMode == DPOSProcessSettings.ProcessMode.STATIC? 1 : 2);
 		
		// The height type is written as slant or vertical, and loadSettingsFromFile reads back
		// only slant as position 1.
		String text = "[DPOS]\n" + 
							"antennaId=" + notNullString(settings.antennaID) + "\n" + 
							"antennaHeight=" + converter.coordinateToString(settings.antennaHeight) + 
						"\n" + 
						"antennaHeightType=" +
								(settings.antennaIsSlant? "slant" : "vertical") + "\n" +
						"antennaHeightVerticalOffset=" +
								converter.coordinateToString(settings.antennaVerticalOffset) + "\n" +
						"processMode=" + position + 
 
							"\n\n"; 
		IniFile iniFile = new IniFile();
		File file = formSettingsFileName();
		boolean result = iniFile.saveIniFile(file, text);
		return result;			
	}

	/**
	 * Does nothing if a dialog is already open, so the calls from startProcessFile, message 1 and
	 * restore create only one. Back presses and outside touches do not cancel it; only its Cancel
	 * button sets the flag.
	 */
	public final void showProcessProgress(String fileName, long size)
	{
		if(_processProgressDialog == null)
		{
			_processProgressDialog = new ProgressDialog(this);
			_processProgressDialog.setTitle(String.format(__("Processing file %s"), 
					fileName));
			_processProgressDialog.setCanceledOnTouchOutside(false);
			_processProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_processProgressDialog.setOnCancelListener(this);
			_processProgressDialog.setCancelable(false);
			_processProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
								getString(R.string.button_cancel), 
					    new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					_isProcessCanceled = true;
					dialog.dismiss();
				}
			});
			// Each new dialog starts fresh job state: the cancel flag is cleared and the progress
			// throttle reset.
			_isProcessCanceled = false;
			_processProgressDialog.setMessage(__("Processing..."));
			_processFileSize = size;
			_processProgressDialog.setMax((int)size);
			_previousProgressPercent = 0;
			_previousProgressUpdateTime = System.currentTimeMillis();
			_processProgressDialog.setProgress(_previousProgressPercent);
			_processProgressDialog.show();
		}
	}
  
	/**
	 * Validates first; on success opens the dialog and runs the submission on a worker thread. The
	 * worker stores the job in static _dpos before the blocking send so a recreated activity can
	 * reattach. It then posts 3 to close and 4 with the response, using Finished when the response
	 * is null; while the handler is null those messages are skipped.
	 */
	public boolean startProcessFile()
	{
		Log.d("OPUS", "startProcessFile started");
		boolean result = checkAndSaveData();
		if(result)
		{
			showProcessProgress(_filename, _filesize);
			new Thread(new Runnable() 
			{
				public void run() 
				{
					if(_processHandler != null)
					{
						Message msg = Message.obtain(_processHandler, 1, _filename);
						if(msg != null) msg.sendToTarget();
						Log.d("dpos", "processStarted:" + _filename);
					}
					_dpos = null;
					_dpos = createDPOS();
					_dpos.setInternationalization(DPOSProcessActivity.this);
					String response = _dpos.sendToDPOS2(_settings, DPOSProcessActivity.this);
	        
					if(_processHandler != null)
					{
						Message msg1 = Message.obtain(_processHandler, 3, _filename);
						if(msg1 != null) msg1.sendToTarget();
						Log.d("dpos", "processStoped:" + _filename);
					}
					if(_processHandler != null)
					{
						if(response == null) response = __("Finished");
						Message msg2 = Message.obtain(_processHandler, 4, response);
						if(msg2 != null) msg2.sendToTarget();
						Log.d("dpos", "error:" + response);
					}
				}
			}).start();
		}
		Log.d("OPUS", "result=" + result);
		return result;
	}

	public void stopProcess()
	{
		closeProcessProgress();
	}

	public String translateMessage(String text)
	{
		String pairs[] = new String[]
		{
			"Connection established", __("Connection established"), 
			"Sending", __("Sending"), 
			"to server", __("to server"),        
			"Navigation files loading", __("Navigation files loading"),      
			"Loading file", __("Loading file"),      
			"Loading", __("Loading"),      
			"Import file", __("Import file"),      
			"Project has created", __("Project has created"),      
			"Get report", __("Get report"),      
		};
		// Pairs are stored as phrase then translation at indexes 2i and 2i+1 and replaced in array
		// order, so Loading file is replaced as a whole before the shorter Loading.
		for(int i = 0; i < pairs.length / 2; i++)
		{
			text = text.replace(pairs[2 * i], pairs[2 * i + 1]);
		}
		return text;
	}

}
