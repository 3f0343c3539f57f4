/*
 * Collects DPOS processing options from the screen (antenna, height, network, engine, device and
 * process mode), saves them to an ini file and uploads the selected receiver file to DPOS on a
 * background thread. onResume rebuilds the form from intent extras, saved settings and the antenna
 * database, then starts a background fetch of networks whose result a second handler turns into
 * the network spinner, preselecting the nearest one. startProcessFile validates through
 * checkAndSaveData; a worker thread then runs the static _dpos and posts messages to
 * _processHandler, which drives a progress dialog and at the end writes the response file and
 * opens the result screen. DPOS progress callbacks reach the UI only through handler messages, so
 * clearing _processHandler or the listener detaches them. A _processType of 2 turns on the
 * PELTETRO path, which needs a registered device looked up from the current receiver.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.app.generated.web.api.dpos.project.Service;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.peltetro.PelteTroActivity;
import com.eldenia.peltetro.PelteTroDevice;
import com.eldenia.peltetro.PelteTroRegistrator;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.MapRegion;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class DPOSProcessActivity2 extends JavadActivity
		implements DialogInterface.OnCancelListener, OpusProcessListener {

	/**
	 * Static so the dialog title and size outlive a recreated activity: restoreProcessProgressBar
	 * reopens the dialog from these values while _dpos is still set.
	 */
	public static String	_processFileName;
	public static long		_processFileSize;

	/**
	 * Static and assigned on the worker thread; while non-null, a new instance of this activity
	 * reattaches itself as the listener in restoreProcessProgressBar. Message 3 and closeActivity
	 * clear it.
	 */
	public static DPOS _dpos;
	
	/**
	 * Byte length of the selected file cast to int, set by checkAndSaveData and used as the
	 * initial dialog maximum.
	 */
	public int _filesize;

	public DPOSProcessSettings _settings;
	public File				_filepath;
	public String			_filename;
	/**
	 * Antenna ids in the same order as the antenna spinner items, so a spinner position indexes
	 * straight into this array.
	 */
	public String[]			_antennaIds;
	public boolean				_isDebug;
	/**
	 * Taken from the intent extras and 0 when absent; used both for the network query and for
	 * picking the nearest network.
	 */
	public double				_latitude;
	public double				_longitude;

	/**
	 * Created in onResume and nulled when progress is detached; background code copies it to a
	 * local before each use, and a null handler means the update is dropped.
	 */
	public Handler _processHandler;
	public Handler _serverListHandler;
	public ProgressDialog _processProgressDialog;
	/**
	 * Throttle state for progress: the last percent sent and when it was sent.
	 */
	public int _previousProgressPercent;
	public long _previousProgressUpdateTime;
	/**
	 * Set by the dialog's Cancel button or onCancel; DPOS polls it through isCanceled.
	 */
	public boolean _isProcessCanceled = false;

	/**
	 * Holds DPOSNetworkInfo objects; replaced by a new empty list on each updateDPOSNetworks and
	 * filled on the worker thread.
	 */
	public ArrayList _dposNetworks;
	/**
	 * Id of the connected receiver, or null when there is none or it is empty.
	 */
	public String _receiverId;
	/**
	 * Labels for the devices spinner: position 0 is always the anonymous entry, position 1 exists
	 * only when DPOS data is stored for the receiver.
	 */
	public ArrayList _devices;

	/*PELTETRO*/
	public int _processType = 0;
	/**
	 * Only used when _processType is 2 (PELTETRO); null when the receiver is not registered.
	 */
	public PelteTroDevice _device;

	/**
	 * Compares against _antennaIds rather than the spinner text, relying on both having the same
	 * order; the selection is left unchanged when no id matches or the ids are not loaded yet.
	 */
	public void SelectAntennaSpinnerItemByValue(Spinner spnr, String value) {
		if(_antennaIds == null)
			return;
		Adapter textSpnrAdapter = spnr.getAdapter();
		int count = textSpnrAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (_antennaIds[i].equals(value)) {
				spnr.setSelection(i);
				return;
			}
		}
	}

	/**
	 * Matches the toString of each item; the first match wins, and a value with no match,
	 * including null, leaves the selection as it was.
	 */
	public void SelectSpinnerItemByValue(Spinner spnr, String value) {
		Adapter textSpnrAdapter = spnr.getAdapter();
		int count = textSpnrAdapter.getCount();
		for(int i = 0; i < count; i++) {
			if(spnr.getItemAtPosition(i).toString().equals(value)) {
				spnr.setSelection(i);
				return;
			}
		}
	}

	/**
	 * Validates the form in order and shows a toast for the first failure, returning false; only
	 * when every check passes is _settings fully filled and written to the ini file. The early
	 * returns skip that save.
	 */
	public boolean checkAndSaveData() {
		boolean isRet = true;
		if(_filename == null || _filepath == null) {
			midToast(__("No file is selected!"));
			isRet = false;
		} else {
			// The server follows the debug flag on every call, so toggling the menu item takes
			// effect on the next send.
			_settings.DPOSServer = _isDebug ? "https://staging-server.example" : "https://main-server.example";

			Spinner dposNetworksSpinner = (Spinner)findViewById(R.id.spinnerDPOSNetwork);
			int indexDposNetwork = 0;
			if(dposNetworksSpinner != null)
				indexDposNetwork = dposNetworksSpinner.getSelectedItemPosition();
			DPOSNetworkInfo dposNetworkInfo = null;
			// The selected index must lie inside _dposNetworks; while the network list is still
			// empty (for example, just after updateDPOSNetworks started), any selection fails here
			// and the send is refused.
			if(indexDposNetwork >= 0 && indexDposNetwork < _dposNetworks.size())
				dposNetworkInfo = (DPOSNetworkInfo)_dposNetworks.get(indexDposNetwork);
			else { // not selected
				midToast(__("DPOS network is not selected!"));
				return false;
			}
			String dposNetwork = "";
			if(dposNetworkInfo != null)
				dposNetwork = dposNetworkInfo.system;
			_settings.System = dposNetwork;

			Spinner antennaSpinner = (Spinner)findViewById(R.id.spinnerAntennaID);
			int antennaIdIndex = antennaSpinner.getSelectedItemPosition();
			String antennaId = null;
			if(antennaIdIndex >= 0 && antennaIdIndex < _antennaIds.length)
				antennaId = _antennaIds[antennaIdIndex];
			if(antennaId == null || antennaId.length() == 0) {
				isRet = false;
				midToast(__("Antenna ID is not selected!"));
			} else {
				_settings.antennaID = antennaId;

				ConvertAndFormat cf = ConvertAndFormat.getInstance();
				EditText antennaHeightText = (EditText) findViewById(R.id.editAntennaHeight);
				String sAntennaHeight = antennaHeightText.getText().toString();
				// A decimal comma is accepted: "1,5" becomes "1.5" before parsing.
				sAntennaHeight = sAntennaHeight.replace(",", ".");
				if (sAntennaHeight == null || sAntennaHeight.length() == 0) {
					isRet = false;
					midToast(__("Empty Antenna height!"));
				} else {
					// The accepted range is 0 <= height < 1000 and NaN is rejected, so 0 passes
					// while 1000 or -0.1 gives the wrong-height toast.
					double height = cf.stringToHeight(sAntennaHeight);
					boolean isHeightEnable = true;
					if (Double.isNaN(height)) {
						isHeightEnable = false;
					} else if (height >= 1000 || height < 0) {
						isHeightEnable = false;
					}
					if (!isHeightEnable) {
						isRet = false;
						midToast(__("Wrong Antenna height!"));
					} else {
						_settings.antennaHeight = height;
						
						Spinner heightTypeSpinner = (Spinner) findViewById(R.id.spinnerHeightType);
						// Height-type position 1 means slant height; any other position means
						// vertical.
						_settings.antennaIsSlant = heightTypeSpinner.getSelectedItemPosition() == 1;
						
						EditText antennaVerticalText = (EditText) findViewById(R.id.editAntennaVerticalOffset);
						String sAntennaVerticalOffset = "";
						if (antennaVerticalText != null) {
							sAntennaVerticalOffset = antennaVerticalText.getText().toString();
							sAntennaVerticalOffset = sAntennaVerticalOffset.replace(",", ".");
						}
						// The vertical offset is not range-checked; when the view is missing, an
						// empty string is parsed.
						double verticalOffset = cf.stringToHeight(sAntennaVerticalOffset);
						_settings.antennaVerticalOffset = verticalOffset;

						Spinner processModeSpinner = (Spinner)findViewById(R.id.spinnerProcessMode);
						int processMode = 0;
						if(processModeSpinner != null)
							processMode = processModeSpinner.getSelectedItemPosition();
						// Spinner positions 0, 1 and 2 map to UNCHANGED, STATIC and KINEMATIC; any
						// other position keeps the mode loaded before.
						switch(processMode) {
							case 0: _settings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED; break;
							case 1: _settings.processMode = DPOSProcessSettings.ProcessMode.STATIC; break;
							case 2: _settings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC; break;
						}

						Spinner engineSpinner = (Spinner)findViewById(R.id.spinnerDPOSEngine);
						int idEngine = 0;
						if(engineSpinner != null)
							idEngine = engineSpinner.getSelectedItemPosition();
						String backendId = null;
						// Engine position 0 takes the JUSTIN backend and 1 the GIODIS backend of
						// the chosen network, each in its staging variant when in debug mode.
						switch(idEngine) {
							case 0: backendId = _isDebug ? dposNetworkInfo.backendJustinStage : dposNetworkInfo.backendJustin;
									_settings.Backend = backendId;
									break;
							case 1: backendId = _isDebug ? dposNetworkInfo.backendGiodisStage : dposNetworkInfo.backendGiodis;
									_settings.Backend = backendId;
									break;
						}
						// A network that has no backend id for the chosen engine and mode is
						// refused with a message naming the engine and the network.
						if(_settings.Backend == null || _settings.Backend.length() == 0) {
							String networkName = dposNetworkInfo.reading_name;
							showToastLong(String.format(__("%1$s engine is not supported for network %2$s!"), idEngine == 0 ? "JUSTIN" : "GIODIS", networkName));
							return false;
						}
							
						Spinner devicesSpinner = (Spinner)findViewById(R.id.spinnerDevices);
						int deviceIndex = devicesSpinner.getSelectedItemPosition();
						// Position 1 is the connected receiver added in onResume: the project is
						// tied to it and kept; the anonymous entry sends no receiver id and asks
						// for the project to be deleted after processing.
						if(deviceIndex == 1) {
							_settings.receiverId = _receiverId;
							_settings.shouldDeleteProjectAfterprocess = false;
						} else {
							_settings.receiverId = null;
							_settings.shouldDeleteProjectAfterprocess = true;
						}

						// Only the PELTETRO path reads the two checkboxes and always collects
						// troubleshooting data; the classic path turns all four flags off.
						if(_processType == 2) { // PELTETRO
							CheckBox checkSendEMail = (CheckBox)findViewById(R.id.checkSendEmail);
							CheckBox checkTiltCompensation = (CheckBox)findViewById(R.id.checkTiltCompensation);

							_settings.isSendAlert = false;
							_settings.isSendEMail = checkSendEMail.isChecked();
							_settings.isCollectTroubleshotting = true;
							_settings.isTiltCompensation = checkTiltCompensation.isChecked();
						} else {
							_settings.isSendAlert = false;
							_settings.isSendEMail = false;
							_settings.isCollectTroubleshotting = false;
							_settings.isTiltCompensation = false;
						}

						if(isRet) {
							_settings.file = new File(_filepath, _filename);
							_settings.projectName = _filename;
							// The length is cast to int because it becomes the progress dialog
							// maximum.
							_filesize = (int)_settings.file.length();
							saveSettingsToIniFile();
						}
					}
				}
			}
		}
		return isRet;
	}

	/**
	 * Saves the form, closes the dialog and detaches this activity from the running DPOS; clearing
	 * the static _dpos also stops a later instance from reattaching.
	 */
	@Override
	public void closeActivity() {
		saveSettingsToIniFile();
		stopProcess();
		_processHandler = null;
		if(_dpos != null) {
			_dpos.setOpusProcessListener(null);
		}
		_dpos = null;
	}

	/**
	 * Safe to call repeatedly: a second call finds the field null and does nothing.
	 */
	public final void closeProcessProgress() {
		if (_processProgressDialog != null) {
			_processProgressDialog.dismiss();
			_processProgressDialog = null;
		}
	}

	/**
	 * Unlike closeActivity this keeps _dpos, so restoreProcessProgressBar can reattach the same
	 * job after the activity is recreated.
	 */
	public void closeProcessProgressBar() {
		closeProcessProgress();
		_processHandler = null;
		if(_dpos != null) {
			_dpos.setOpusProcessListener(null);
		}
	}

	/**
	 * Ensures _settings exists before reading it; the receiver id may be null or empty, as set by
	 * onResume.
	 */
	public DPOS createDPOS() {
		if (_settings == null)
			_settings = new DPOSProcessSettings();
		return new DPOS(_settings.receiverId);
	}

	/**
	 * Looks up PELTETRO registrations for the current receiver id and returns the last one found;
	 * null when there is no receiver, no id or no registration.
	 */
	public PelteTroDevice getPELTETRODevice() {
		PelteTroDevice device = null;

		ReceiverModel receiverModel = ReceiverModel.getInstance();
		ReceiverInfo receiverInfo = receiverModel.getReceiverInfo();
		PelteTroRegistrator peltetroRegistrator = new PelteTroRegistrator();
		PelteTroDevice devices[] = null;
		if(receiverInfo != null && receiverInfo.Id != null)
			devices = peltetroRegistrator.findDeviceRegistedInPelteTro(receiverInfo.Id);
		if(devices != null && devices.length > 0)
			device = devices[devices.length - 1];

		return device;
	}

	@Override
	public boolean isCanceled() {
		return _isProcessCanceled;
	}

	/**
	 * Loads the ini values into _settings and pushes them into the widgets, including the debug
	 * flag. It must run after the antenna spinner has its adapter, or the antenna selection by
	 * value finds nothing.
	 */
	public void loadSettingsFromFile() {
		if (_settings == null)
			_settings = new DPOSProcessSettings();
		_settings.loadSettingsFromFile();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		_isDebug = _settings.isDebug;

		// Antenna
		Spinner spnrAntennaId = (Spinner) findViewById(R.id.spinnerAntennaID);
		SelectSpinnerItemByValue(spnrAntennaId, _settings.antennaID);

		EditText antennaHeightText = (EditText) findViewById(R.id.editAntennaHeight);
		antennaHeightText.setText(cf.heightToStringWithUnits(_settings.antennaHeight));
		Spinner heightTypeSpinner = (Spinner) findViewById(R.id.spinnerHeightType);
		heightTypeSpinner.setSelection(_settings.antennaIsSlant ? 1 : 0);

		EditText antennaVerticalOffsetText = (EditText) findViewById(R.id.editAntennaVerticalOffset);
		antennaVerticalOffsetText.setText(cf.heightToStringWithUnits(_settings.antennaVerticalOffset));

		// UNCHANGED maps to 0, STATIC to 1 and any other mode to 2.
		int processMode = 0;
		if(_settings.processMode == DPOSProcessSettings.ProcessMode.UNCHANGED)
			processMode = 0;
		else if(_settings.processMode == DPOSProcessSettings.ProcessMode.STATIC)
			processMode = 1;
		else
			processMode = 2;
		Spinner processModeSpinner = (Spinner)findViewById(R.id.spinnerProcessMode);
		// Guards against a spinner with fewer entries than the stored mode index.
		if(processMode >= 0 && processMode < processModeSpinner.getCount())
			processModeSpinner.setSelection(processMode);

		// The engine is stored as the text "JUSTIN" or "GIODIS" and matched against the spinner
		// item text.
		SelectSpinnerItemByValue((Spinner)findViewById(R.id.spinnerDPOSEngine), _settings.engine);
	}

	/**
	 * Long toast centered on screen, with the message text made yellow when its view can be found.
	 */
	public void midToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if (toast.getView() != null) {
			TextView tt = ((TextView) toast.getView().findViewById(
					android.R.id.message));
			if (tt != null)
				tt.setTextColor(Color.YELLOW);
			
			toast.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		
		// 223 is the PELTETRO registration request started by runRegisterPELTETRO; the device is looked
		// up again after it returns.
		if(requestCode == 223 && returnedIntent != null) { /*PELTETRO*/

			_device= getPELTETRODevice();

			return;
		}

		// Check which request we're responding to
		if (returnedIntent == null)
			return;
		// Request 11 with RESULT_OK may carry a DPOSBaseSetting under "Base", which is stored in
		// the settings. Any other returned intent, such as the result screen started with request
		// 0, sends the user up out of this screen.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			if (returnedIntent.hasExtra("Base")) {
				DPOSBaseSetting dposSetting = (DPOSBaseSetting) returnedIntent
						.getSerializableExtra("Base");
				if (_settings == null) {
					_settings = new DPOSProcessSettings();
				}
				_settings.base = dposSetting;
			}
		}
		else {
			navigateUpFromSameTask();
			return;
		}
	}

	/**
	 * Marks the job as cancelled; the running DPOS sees this through isCanceled.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		_isProcessCanceled = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout id is handed to the JavadActivity base; the network files are copied before
		// any later step reads them.
		super.onCreate(savedInstanceState, R.layout.activity_process_dpos2);
		DPOSNetworkInfo.copyDPOSNetworkFiles();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.dpos_process2);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The new debug state is the inverse of the item's current check mark; the server label,
		// network list and ini file are then refreshed to match it.
		if (id == R.id.use_debug_server) {
			_isDebug = !item.isChecked();
			setDPOSServerName();
			updateDPOSNetworks();
			saveSettingsToIniFile();
			return true;
		}
		else if (id == R.id.register_peltetro) { /*PELTETRO*/
			runRegisterPELTETRO();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Detaches the dialog and handler so callbacks stop touching a paused activity; the worker
	 * thread and _dpos keep running.
	 */
	@Override
	public void onPause() {
		closeProcessProgressBar();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.use_debug_server);
		if(item != null) {
			item.setChecked(_isDebug);
			// The debug-server toggle is hidden for PELTETRO and the register item is shown only
			// for PELTETRO.
			item.setVisible(_processType != 2/*PELTETRO*/);
		}
		item = menu.findItem(R.id.register_peltetro);
		if(item != null) {
			item.setVisible(_processType == 2/*PELTETRO*/);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reopens the dialog and reattaches the listener if a job survived the recreation.
		restoreProcessProgressBar();
	}

	/**
	 * The whole form is rebuilt on every resume, so intent extras override saved settings each
	 * time the screen returns.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Intent passedIntent = getIntent();
		// A "ReturnBack" extra closes the screen before anything is set up.
		if (passedIntent.hasExtra("ReturnBack")) {
			finish();
			return;
		}

		/*PELTETRO*/
		passedIntent = getIntent();
		if(passedIntent.hasExtra("ProcessType")) {
			String strProcessType = passedIntent.getStringExtra("ProcessType");
			try {
				// An unparsable ProcessType keeps the previous _processType, while the PELTETRO
				// branch below compares the raw string with "2".
				_processType = Integer.parseInt(strProcessType);
			} catch (NumberFormatException e) {
			}
			if(strProcessType.equals("2")) { //PELTETRO
				_device = getPELTETRODevice();
				// Without a registered device the user must either register (result handled under
				// request 223) or leave the screen.
				if(_device == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.warning_peltetro_dpos);
					builder.setMessage(R.string.you_should_register_peltetro_dpos);
					builder.setPositiveButton(R.string.register_peltetro, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							runRegisterPELTETRO();
						}
					});
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}});
					builder.show();
				}
			}
		}

		if(_settings == null) {
			_settings = new DPOSProcessSettings();
		}

		Spinner spnrAntennaId = (Spinner) findViewById(R.id.spinnerAntennaID);
		AntennaDB db = AntennaDB.getInstance();
		// The ids feed both the spinner and _antennaIds, which keeps their order aligned.
		_antennaIds = db.getAntennaIds();
		ArrayList<String> arrayIds = new ArrayList<>(Arrays.asList(_antennaIds));

		setSpinnerAdapter(spnrAntennaId, arrayIds);
		
		// Saved settings are applied first so the intent extras below can override them.
		loadSettingsFromFile();

		setDPOSServerName();
		
		// The file name falls back to ""; the file path is replaced only when the extra is
		// present.
		if (passedIntent.hasExtra("FileName")) {
			_filename = getIntent().getStringExtra("FileName");
		} else {
			_filename = "";
		}
		if (passedIntent.hasExtra("FilePath")) {
			_filepath = new File(getIntent().getStringExtra("FilePath"));
		}

		AntennaData antennaData = new AntennaData();
		if (passedIntent.hasExtra("AntennaId")) {
			String antennaId = getIntent().getStringExtra("AntennaId");
			if(antennaId != null && antennaId.length() > 0) {
				SelectAntennaSpinnerItemByValue(spnrAntennaId, antennaId);
				
			}
			// The id is recorded even when empty or null, because the height parsing below looks
			// up antenna parameters by it.
			antennaData.antennaID = antennaId;
		}
		if (passedIntent.hasExtra("AntennaHgt")) {
			String antennaHeight = getIntent().getStringExtra("AntennaHgt");
			AntennaDB antennaDB = AntennaDB.getInstance();
			AntennaParameters antParams = antennaDB.getParametersForAntenna(antennaData.antennaID);
			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			// The height string is parsed with the antenna's parameters; a NaN height or offset is
			// shown as 0.
			antennaData = cf.stringToAntenna(antennaHeight, antParams);
			if(antennaData != null) {
				double height = Double.isNaN(antennaData.antennaHeight) ? 0 : antennaData.antennaHeight;
				String formatHeight = cf.heightToStringWithUnits(height);
				EditText editHeightText = (EditText) findViewById(R.id.editAntennaHeight);
				editHeightText.setText(formatHeight);

				Spinner heightTypeSpinner = (Spinner)findViewById(R.id.spinnerHeightType);
				heightTypeSpinner.setSelection(antennaData.isSlant ? 1 : 0);

				double vertialOffset = Double.isNaN(antennaData.antennaVerticalOffset) ? 0 : antennaData.antennaVerticalOffset;
				String formatVerticalOffset = cf.heightToStringWithUnits(vertialOffset);
				EditText editVerticalOffsetText = (EditText) findViewById(R.id.editAntennaVerticalOffset);
				editVerticalOffsetText.setText(formatVerticalOffset);
			}
		}
		if (passedIntent.hasExtra("Latitude")) {
			_latitude = getIntent().getDoubleExtra("Latitude", 0);
		} else {
			_latitude = 0;
		}
		if (passedIntent.hasExtra("Longitude")) {
			_longitude = getIntent().getDoubleExtra("Longitude", 0);
		} else {
			_longitude = 0;
		}
		TextView textFileName = (TextView) findViewById(R.id.textFileName2);
		textFileName.setText(_filename);

		if(passedIntent.hasExtra("processMode")) {
			Spinner processModeSpinner = (Spinner)findViewById(R.id.spinnerProcessMode);
			String processMode = getIntent().getStringExtra("processMode");
			// Only "Static" and "Kinematic" pick a specific mode; any other text selects position
			// 0.
			if(processMode.equals("Static"))
				processModeSpinner.setSelection(1);
			else if(processMode.equals("Kinematic"))
				processModeSpinner.setSelection(2);
			else
				processModeSpinner.setSelection(0);
		}

		// Networks load asynchronously, so the network spinner is filled later by
		// _serverListHandler.
		updateDPOSNetworks();

		updateJustinGiodisSpinner();

		Spinner devicesSpinner = (Spinner)findViewById(R.id.spinnerDevices);
		_devices = new ArrayList();
		_devices.add(__("Anonymous"));
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		ReceiverInfo receiverInfo = receiverModel.getReceiverInfo();
		_receiverId = (receiverInfo != null && receiverInfo.Id != null && receiverInfo.Id.length() > 0) ? receiverInfo.Id : null;
		// The receiver is offered as a device only when DPOS data is stored for its id.
		HandshakeResponseDto responseDto = (_receiverId != null) ? DPOS.readDeviceDPOSData(_receiverId) : null;
		if(responseDto != null)
			_devices.add(receiverInfo.Board + " " + receiverInfo.SN);
		setSpinnerAdapter(devicesSpinner, _devices);
		// When the receiver is offered it is preselected; otherwise the settings carry an empty
		// receiver id.
		if(_devices.size() > 1) {
			devicesSpinner.setSelection(1);
			_settings.receiverId = _receiverId;
		} else
			_settings.receiverId = "";

		View tableRowBase = findViewById(R.id.tableRowBase);
		if(tableRowBase != null)
			tableRowBase.setVisibility(View.GONE);

		Button okButton = (Button) findViewById(R.id.buttonProcess);
		okButton.setText(__("Send to DPOS"));
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startProcessFile();
			}
		});
		ThemeUtils.setButtonBackgroundForTheme(this, okButton);

		Button cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				navigateUpFromSameTask();
			}
		});
		ThemeUtils.setButtonBackgroundForTheme(this, cancelButton);

		// Runs on the UI thread: 1 opens the dialog for the named file, 2 sets the position, 22
		// sets translated status text, 3 closes the dialog and clears _dpos, 4 saves the result
		// and opens the result screen, and 32 sets a new maximum.
		_processHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: //show process
					_processFileName = (String) msg.obj;
					showProcessProgress(_processFileName,
							_processFileSize);
					break;
				case 2: // progress position
					if (_processProgressDialog != null) {
						try {
							// The position arrives as a string; a malformed one is ignored.
							int pos = Integer.parseInt((String) msg.obj);
							_processProgressDialog.setProgress(pos);
						} catch (NumberFormatException e) {
						}
					}
					break;
				case 22:
					if (_processProgressDialog != null) {
						String newMessage = (String)msg.obj;
						newMessage = translateMessage(newMessage);
						_processProgressDialog.setMessage(newMessage);
					}
					break;
				case 3: // close process progress
					closeProcessProgress();
					_dpos = null;
					break;
				case 4: // process finished
					String dposResult = (String) msg.obj;
					File jpsFile = new File(_filepath, _filename);
					// The response file path is derived from the processed file.
					File responseFile = OPUSProcessFile.getResponseFile(jpsFile, OPUSProcessFile.ProcessType.DPOS);
					saveRespondToFile(responseFile, dposResult);
					Intent intent = new Intent(DPOSProcessActivity2.this,
							OpusProcessResultActivity.class);
					intent.putExtra("Result", dposResult);
					intent.putExtra("JpsFilePath", jpsFile.getAbsolutePath());
					intent.putExtra("ProcessType", "1");
					// Request code 0 returns into onActivityResult, whose else branch then leaves
					// this screen.
					startActivityForResult(intent, 0);
					break;
				case 32:
					if (_processProgressDialog != null) {
						try {
							int fileSize = Integer.parseInt((String) msg.obj);
							_processProgressDialog.setMax(fileSize);
							// Updating _processFileSize here makes the percent computed in
							// progress follow the new maximum.
							_processFileSize = fileSize;
						} catch (NumberFormatException e) {
						}
					}
					break;
				}
			}
		};
		restoreProcessProgressBar();

		hideSoftKeyboard();

		/*PELTETRO*/
		View tableRowPELTETROInfo1 = findViewById(R.id.tableRowPELTETROInfo1);
		if(tableRowPELTETROInfo1 != null)
			tableRowPELTETROInfo1.setVisibility((_processType == 2) ? View.VISIBLE : View.GONE);
		View tableRowPELTETROInfo2 = findViewById(R.id.tableRowPELTETROInfo2);
		if(tableRowPELTETROInfo2 != null)
			tableRowPELTETROInfo2.setVisibility((_processType == 2) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		closeProcessProgressBar();
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Throttles updates: a message goes out only when the whole percent changes or more than 2000
	 * ms have passed. With a size of 1000, positions 5 and 9 both give 0% and send nothing new,
	 * while 10 gives 1% and sends. The message carries the raw position, not the percent.
	 */
	public void progress(long position) {
		Handler tempHandler = _processHandler;
		if (tempHandler != null) {
			int percent = 0;
			// With an unknown size of 0 the percent stays 0, so only the time rule sends updates.
			if(_processFileSize > 0)
				percent = (int)(100. * position / _processFileSize);
			long currentTimeMillis = System.currentTimeMillis();
			// Math.abs keeps updates flowing if the clock moves backwards.
			if(percent != _previousProgressPercent || Math.abs(currentTimeMillis - _previousProgressUpdateTime) > 2000) {
				_previousProgressUpdateTime = currentTimeMillis;
				android.util.Log.d("dpos", "percent:" + percent);
				_previousProgressPercent = percent;
				Message m = Message.obtain(tempHandler, 2, "" + position);
				if (m != null)
					m.sendToTarget();
			}
		}
	}
	@Override
	public void progressMax(long size) {
		Handler tempHandler = _processHandler;
		if (tempHandler != null) {
			Message m = Message.obtain(tempHandler, 32, "" + size);
			if (m != null)
				m.sendToTarget();
		}
	}
	@Override
	public void progressPercent(long percent) {
		progress(percent);
	}
	@Override
	public void progressText(String text) {
		Handler tempHandler = _processHandler;
		if (tempHandler != null) {
			Message m = Message.obtain(tempHandler, 22, text);
			if (m != null)
				m.sendToTarget();
		}
	}

	/**
	 * Does nothing unless a job is still running in the static _dpos.
	 */
	public void restoreProcessProgressBar() {
		if (_dpos != null) {
			showProcessProgress(_processFileName, _processFileSize);
			_dpos.setOpusProcessListener(this);
		}
	}
	
	/**
	 * Request code 223 makes onActivityResult look the device up again.
	 */
	public void runRegisterPELTETRO() {
		Intent peltetroRegisterActivityIntent = new Intent(DPOSProcessActivity2.this, PelteTroActivity.class);
		peltetroRegisterActivityIntent.putExtra("IsDPOS", true);
		startActivityForResult(peltetroRegisterActivityIntent, 223);			
	}

	/**
	 * Replaces any existing file with the UTF-8 bytes of the text; returns false after an
	 * IOException.
	 */
	public boolean saveRespondToFile(File filePath, String respondText) {
		boolean isRet = true;

		if(filePath.exists())
			FileFunctions.deleteFile(filePath);
		try {
			OutputStream os = FileFunctions.newFileOutputStream(filePath);
			os.write(respondText.getBytes(StandardCharsets.UTF_8));
			os.close();
		} catch (IOException e) {
			isRet = false;
			e.printStackTrace();
		}

		return isRet;
	}

	/**
	 * Builds fresh settings from the widgets alone, independent of _settings and of validation, so
	 * partly filled forms are saved too. Engine position 1 is stored as GIODIS and every other
	 * position as JUSTIN.
	 */
	public boolean saveSettingsToIniFile() {
		DPOSProcessSettings tempSettings = new DPOSProcessSettings();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		tempSettings.DPOSServer = _isDebug ? "staging-server.example" : "main-server.example";
		Spinner antennaSpinner = (Spinner)findViewById(R.id.spinnerAntennaID);
		int antennaIdIndex = antennaSpinner.getSelectedItemPosition();
		String antennaId = "";
		if(antennaIdIndex >= 0 && antennaIdIndex < _antennaIds.length)
			antennaId = _antennaIds[antennaIdIndex];
		tempSettings.antennaID = antennaId;
		EditText antennaHeightText = (EditText) findViewById(R.id.editAntennaHeight);
		String sAntennaHeight = antennaHeightText.getText().toString();
		double height = cf.stringToHeight(sAntennaHeight);
		tempSettings.antennaHeight = height;
		Spinner heightTypeSpinner = (Spinner) findViewById(R.id.spinnerHeightType);
		tempSettings.antennaIsSlant = heightTypeSpinner.getSelectedItemPosition() == 1;
		EditText antennaVerticalOffsetText = (EditText) findViewById(R.id.editAntennaVerticalOffset);
		String sAntennaVerticalOffset = antennaVerticalOffsetText.getText().toString();
		tempSettings.antennaVerticalOffset = cf.stringToHeight(sAntennaVerticalOffset);

		Spinner processModeSpinner = (Spinner)findViewById(R.id.spinnerProcessMode);
		int processMode = processModeSpinner.getSelectedItemPosition();
		switch(processMode) {
			case 0: tempSettings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED; break;
			case 1: tempSettings.processMode = DPOSProcessSettings.ProcessMode.STATIC; break;
			case 2: tempSettings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC; break;
		}
		Spinner engineSpinner = (Spinner)findViewById(R.id.spinnerDPOSEngine);
		int idEngine = 0;
		if(engineSpinner != null)
			idEngine = engineSpinner.getSelectedItemPosition();
		tempSettings.engine = idEngine == 1 ? "GIODIS" : "JUSTIN";

		return tempSettings.saveSettingsToIniFile();
	}

	public void setDPOSServerName() {
		TextView textDPOSServer = (TextView) findViewById(R.id.textDPOSServer2);
		textDPOSServer.setText(__(_isDebug ? "Debug (staging-server.example)" : "Main (main-server.example)"));
	}

	/**
	 * A no-op while a dialog already exists. On creation it resets the cancel flag and the
	 * throttle state; back and outside taps cannot cancel it, so only the Cancel button sets
	 * _isProcessCanceled.
	 */
	public final void showProcessProgress(String current_file, long fileLength) {
		if (_processProgressDialog == null) {
			_processProgressDialog = new ProgressDialog(this);
			_processProgressDialog.setTitle(String.format(
					__("Processing file %s"), current_file));
			_processProgressDialog.setCanceledOnTouchOutside(false);
			_processProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_processProgressDialog.setOnCancelListener(this);
			_processProgressDialog
					.setCancelable(false);
			_processProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dlgInterface, int which) {
							_isProcessCanceled = true;
							dlgInterface.dismiss();
						}
					});
			_isProcessCanceled = false;
			_processProgressDialog.setMessage(__("Processing..."));
			_processFileSize = fileLength;
			_processProgressDialog.setMax((int) fileLength);
			_previousProgressPercent = 0;
			_previousProgressUpdateTime = System.currentTimeMillis();
			_processProgressDialog.setProgress(_previousProgressPercent);
			_processProgressDialog.show();
		}
	}

	/**
	 * Returns true once validation passes and the worker has started, not when processing
	 * succeeds.
	 */
	public boolean startProcessFile() {
		boolean isOk = false;
		Log.d("OPUS"
				,"startProcessFile started");
		if(checkAndSaveData()) {
			isOk = true;
			showProcessProgress(_filename, _filesize);
			(new Thread(new Runnable() {
				@Override
				public void run() {
					String result = null;
					Handler tempHandler = _processHandler;
					if (tempHandler != null) {
						Message m = Message.obtain(tempHandler, 1,
								_filename);
						if (m != null)
							m.sendToTarget();
						android.util.Log.d("dpos", "processStarted:" + _filename);
					}
					_dpos = null;
					// The job object is created on the worker thread and stored in the static
					// field so a recreated activity can reattach to it.
					_dpos = createDPOS();
					_dpos.setInternationalization(DPOSProcessActivity2.this);
					DPOSProcessSettings settings = _settings;
					settings.processType = (_processType == 2) ? DPOSProcessSettings.ProcessType.DPOS_PELTETRO /*PELTETRO*/ :
							DPOSProcessSettings.ProcessType.DPOS_CLASSIC;
					// Blocks the worker until the upload and processing end; a null result is
					// later reported as "Finished".
					result = _dpos.sendToDPOS3(new DPOSProcessSettings[]{settings}, DPOSProcessActivity2.this, _device);
					// The handler is read again because the activity may have detached while the
					// upload ran; with no handler the close and result messages are not sent.
					tempHandler = _processHandler;
					if (tempHandler != null) {
						Message m = Message.obtain(tempHandler, 3,
								_filename);
						if (m != null)
							m.sendToTarget();
						android.util.Log.d("dpos", "processStoped:" + _filename);
					}
					tempHandler = _processHandler;
					if (tempHandler != null) {
						if(result == null)
							result = __("Finished");
						Message m = Message.obtain(tempHandler, 4,
								result);
						if (m != null)
							m.sendToTarget();
						android.util.Log.d("dpos", "error:" + result);
					}
				}
			})).start();
		}
		Log.d("OPUS","result=" + isOk);

		return isOk;
	}

	public void stopProcess() {
		closeProcessProgress();
	}

	/**
	 * Replaces each known English phrase inside the status text by its localized form, in array
	 * order, so "Loading file" is handled before the shorter "Loading".
	 */
	public String translateMessage(String message) {
		String sourceMessage[] = {
				"Connection established",
				"Sending",
				"to server",
				"Navigation files loading",
				"Loading file",
				"Loading",
				"Import file",
				"Project has created",
				"Get report",
		};
		String localizedMessage[] = {
				__("Connection established"),
				__("Sending"),
				__("to server"),
				__("Navigation files loading"),
				__("Loading file"),
				__("Loading"),
				__("Import file"),
				__("Project has created"),
				__("Get report"),
		};
		String translatedMessage = message;
		for(int i = 0; i < sourceMessage.length; i++)
			translatedMessage = translatedMessage.replace(sourceMessage[i], localizedMessage[i]);

		return translatedMessage;
	}
	
	/**
	 * Starts with an empty list, so validation refuses a send until the worker posts message 1.
	 * The handler is created once and reused on later refreshes.
	 */
	public void updateDPOSNetworks() {
		_dposNetworks = new ArrayList();
		if(_serverListHandler == null)
			_serverListHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1: //update networks in the spinner
						Spinner servicesSpinner = (Spinner)findViewById(R.id.spinnerDPOSNetwork);
						ArrayList<String> networkNames = new ArrayList();
						for(Object obj : DPOSProcessActivity2.this._dposNetworks) {
							DPOSNetworkInfo networkInfo = (DPOSNetworkInfo)obj;
							networkNames.add(networkInfo.reading_name);
						}
						setSpinnerAdapter(servicesSpinner, networkNames);
						// Picks the network whose center is closest in plain degree distance,
						// skipping networks whose region excludes the point; a network without a
						// region is always considered. For a point at (10, 20), centers at (11,
						// 20) and (10, 22) give distances 1 and 2, so the first is chosen; if none
						// qualifies, index 0 stays selected.
						double minDistance = -1;
						int indexMinDistance = 0;
						for(int i = 0; i < _dposNetworks.size(); i++) {
							DPOSNetworkInfo networkInfo = (DPOSNetworkInfo)_dposNetworks.get(i);
							MapRegion region = networkInfo.region;
							if(region != null && !region.isIn(_latitude, _longitude))
								continue;
							double latitudeCenter = networkInfo.latitude0;
							double longitudeCenter = networkInfo.longitude0;
							double dLatitude = latitudeCenter - _latitude;
							double dLongitude = longitudeCenter - _longitude;
							double distance = Math.sqrt(dLatitude * dLatitude + dLongitude * dLongitude);
							// the first network inside its region starts the search for the nearest one
							if(minDistance < 0 || distance < minDistance) {
								indexMinDistance = i;
								minDistance = distance;
							}
						}
						if(indexMinDistance < _dposNetworks.size())
							servicesSpinner.setSelection(indexMinDistance);

						// Changing the network afterwards calls updateJustinGiodisSpinner.
						servicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onNothingSelected(AdapterView parent) {
							}

							@Override
							public void onItemSelected(AdapterView parent, View view, int position, long id) {
								updateJustinGiodisSpinner();
							}
						});
						break;
					}
				}
			};
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DPOS dpos = createDPOS();
				DposServiceConfigDto serviceConfig = null;
				// The PELTETRO query also passes the registered device.
				if(_processType != 2) {
					serviceConfig = dpos.getDPOSServicesForLatLon(_latitude, _longitude, null, _isDebug);
				} else {
					serviceConfig = dpos.getDPOSServicesForLatLonPELTETRO(_device, _latitude, _longitude, null, _isDebug);
				}
				if(serviceConfig != null) {
					Service[] services = serviceConfig.getServices();
					if(services != null) {
						for(Service service : services) {
							// Keeps only services whose staging flag matches the debug mode.
							if(service.getStaging() && !_isDebug
							|| !service.getStaging() && _isDebug) {
								continue;
							}
							String network = service.getNetwork();
							service.getSystemName();
							DPOSNetworkInfo networkInfoExists = null;
							int indexNetworkInfo = 0;
							// Services are merged by network id, so one entry collects the backend
							// ids of both engines.
							for(; indexNetworkInfo < DPOSProcessActivity2.this._dposNetworks.size(); indexNetworkInfo++) {
								DPOSNetworkInfo tempNetworkInfo = (DPOSNetworkInfo)DPOSProcessActivity2.this._dposNetworks.get(indexNetworkInfo);
								if(tempNetworkInfo == null || tempNetworkInfo.network == null)
									continue;
								if(tempNetworkInfo.network.equals(network)) {
									networkInfoExists = tempNetworkInfo;
									break;
								} 
							}
							DPOSNetworkInfo networkInfo = networkInfoExists;
							String backendId = service.getServiceId();
							service.getBackendId();
							if(networkInfo == null) {
								networkInfo = new DPOSNetworkInfo();
								networkInfo.network = service.getNetwork();
								networkInfo.id = service.getNetwork();
								networkInfo.reading_name = service.getNetworkName();
								// Only the exact engine type "GIODIS" fills the GIODIS fields; any
								// other type is stored as JUSTIN.
								if(service.getEngineType().equals("GIODIS")) {
									if(_isDebug)
										networkInfo.backendGiodisStage = backendId;
									else
										networkInfo.backendGiodis = backendId;
								} else {
									if(_isDebug)
										networkInfo.backendJustinStage = backendId;
									else
										networkInfo.backendJustin = backendId;
								}
								DPOSProcessActivity2.this._dposNetworks.add(networkInfo);
							} else {
								if(service.getEngineType().equals("GIODIS")) {
									if(_isDebug)
										networkInfo.backendGiodisStage = backendId;
									else
										networkInfo.backendGiodis = backendId;
								} else {
									if(_isDebug)
										networkInfo.backendJustinStage = backendId;
									else
										networkInfo.backendJustin = backendId;
								}
							}
						}
						// The spinner update is posted only when the response holds a services
						// array; the list filled here is read on the UI thread after that message.
						if(_serverListHandler != null) {
							Message msg = (Message)Message.obtain(_serverListHandler, 1);
							if (msg != null) {
								msg.sendToTarget();
		                    }
						}
					}
				}
			}
		});
		t.start();
	}
	
	public void updateJustinGiodisSpinner() {
	}

}
