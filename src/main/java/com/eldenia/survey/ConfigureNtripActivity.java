/*
 * Edits one NTRIP correction-source configuration held in the inherited _server object, moving
 * values between the form controls and that object in both directions. onResume creates default
 * settings when they are missing. It then either pushes _server into the controls through
 * setModemSettingsToControls or restores saved control values. saveServer copies the controls back
 * and returns an error message, or "" on success. The source-table button validates with
 * saveServer(true), and updateSourceTable then shows a cancellable spinner and runs
 * readSourceTable on a worker thread; a Handler on the UI thread either opens SourceTableActivity2
 * with the cached file (request 23) or shows a toast. onActivityResult either forces a refetch or
 * writes the chosen mount point back; _isCanceled is shared between the dialog's Cancel button and
 * NtripClient through isCanceled().
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.IsCancelListener;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.ArrayList;

public class ConfigureNtripActivity extends
		ConfigureCorrectionStyleBaseActivity implements IsCancelListener {
	/**
	 * Receives the worker's source-table result on the UI thread: what 1 carries the cached File,
	 * what -1 an error String.
	 */
	public Handler _hST;
	/**
	 * Non-null only while the spinner dialog is shown; showUpdateProgress2 and
	 * closeUpdateProgress2 both use null to mean "not shown".
	 */
	public ProgressDialog _progressDialog2;
	/**
	 * Snapshot of the connection fields taken by updateSourceTable, so the worker thread and
	 * onActivityResult derive the same cache file name from the same address and port.
	 */
	public String _address;
	public String _login;
	public String _password;
	public int _port;
	public String _source_table;
	/**
	 * Set by the dialog's Cancel button, reset at the start of each readSourceTable, and reported
	 * to NtripClient through isCanceled().
	 */
	public boolean _isCanceled;
	/**
	 * User coordinate systems rebuilt in setModemSettingsToControls; list index k matches spinner
	 * position k + 1, because position 0 is "Read from receiver".
	 */
	public ArrayList _cses;

	public final void showUpdateProgress2() {
		if(_progressDialog2 == null) {
			// A dialog is created only while the activity window is still alive, and never twice,
			// because the existing instance is reused.
			boolean active = !isFinishing() && !isDestroyed();
			if(active) {
				_progressDialog2 = new ProgressDialog(this);
				_progressDialog2.setCancelable(false);
				_progressDialog2.setCanceledOnTouchOutside(false);
		  	 	// Fixed to true, so the dialog always uses the spinner style.
		  	 	boolean isIndeterminate = true;
		  	    ((ProgressDialog)_progressDialog2).setProgressStyle(
		  	    		isIndeterminate ? ProgressDialog.STYLE_SPINNER :
		  	    							ProgressDialog.STYLE_HORIZONTAL);
		  	    // The dialog is neither cancelable nor dismissed by outside touches, so this
		  	    // button is the only way to stop a running source-table read.
		  	    _progressDialog2.setButton(DialogInterface.BUTTON_NEGATIVE,
		  	    			__("Cancel"), new DialogInterface.OnClickListener() {
	   				@Override
	   				public void onClick(DialogInterface dialog, int which) {
	   					_isCanceled = true;
	   					dialog.dismiss();
	   				}
		  	    });
		  	    ((ProgressDialog)_progressDialog2).setMessage(__("Reading setting..."));
		  	    ((ProgressDialog)_progressDialog2).show();
			}
		}
	}

	/**
	 * Can be called repeatedly; the handler and onSaveInstanceState both call it.
	 */
	public final void closeUpdateProgress2() {
		if(_progressDialog2 != null) {
			_progressDialog2.dismiss();
			_progressDialog2 = null;
		}
	}

	/**
	 * Copies every control into _server and then validates, returning the first error text or "".
	 * Fields are written before the checks, so a failed check still leaves _server partly updated.
	 * With forSourceTable true, the mount point and correction type checks are skipped.
	 */
	public String saveServer(boolean forSourceTable) {
	    EditText editConfigurationName = (EditText)findViewById(R.id.editConfigurationName);
	    _server._name = editConfigurationName.getText().toString();
	    // This check uses the untrimmed text, so a name of only spaces passes here and is caught
	    // by the trimmed check further down.
	    if(_server._name.length() == 0)
		    return __("Empty configuration name!"); // NOTRANSL
	    {
	    	CorrectionSources correction_sources = CorrectionSources.getInstance(_isRover);
    		// The placeholder name for a new server is replaced by a generated name, which is also
    		// shown in the edit box so the later re-read keeps it.
    		if(_server._name == null || _server._name.equals(correction_sources.
				NEW_NTRIP_SERVER_STYLENAME())) {
    			_server._name = correction_sources.
    				generateConfigurationName("My Ntrip Server");
	    		setTextForEditText(editConfigurationName, _server._name);
    		}
	    }
		// Any protocol other than the three base protocols is coerced to plain NTRIP.
		if(_server._protocol !=
			ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE &&
			_server._protocol !=
			ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE &&
			_server._protocol !=
			ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE
			)
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;
		saveConnectedTo();
	    //
	    EditText editAddress = (EditText)findViewById(R.id.editAddress);
	    EditText editNetworkPort = (EditText)findViewById(R.id.editNetworkPort);
	    EditText editMountPoint = (EditText)findViewById(R.id.editMountPoint);
	    EditText editLogin = (EditText)findViewById(R.id.editLogin);
	    EditText editPassword = (EditText)findViewById(R.id.editPassword);
	    //
	    CheckBox ch = (CheckBox)findViewById(R.id.chechGGA);
	    Spinner spCorrPeriod = 
	    (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
	    this._server._ntrip._address = editAddress.getText().toString().trim();
	    try {
			this._server._ntrip._port =
				Integer.parseInt(editNetworkPort.getText().toString().trim());
		} catch (NumberFormatException e) {
			// An unparsable port falls back to 8002; the same text is rejected by the validation
			// below anyway.
			this._server._ntrip._port = 8002;
		}
	    this._server._ntrip._mount_point = editMountPoint.getText().toString();
	    this._server._ntrip._login = editLogin.getText().toString();
	    this._server._ntrip._password = editPassword.getText().toString();
	    // A checked GGA box is stored as 5, an unchecked one as 0; setModemSettingsToControls
	    // treats any value above 0 as checked.
	    this._server._ntrip._gga = ch.isChecked() ? 5 : 0;	
		//
		ch = (CheckBox)findViewById(R.id.checkVRS);
		this._server._ntrip._vrs = ch.isChecked();
	    final Spinner spinnerAimPort = 
	    	(Spinner)findViewById(R.id.spinnerAimPort);
	    final Spinner spinnerReferenceFrame = 
	    	(Spinner)findViewById(R.id.spinnerReferenceFrame);
	    final Spinner spinnerCoordinateSystem = 
	    	(Spinner)findViewById(R.id.spinnerCoordinateSystem);
	    CheckBox checkCSFromVRS1 = (CheckBox)findViewById(R.id.checkCSFromVRS1);
	    CheckBox checkCSFromVRS2 = (CheckBox)findViewById(R.id.checkCSFromVRS2);
	    CheckBox checkCSFromVRS3 = (CheckBox)findViewById(R.id.checkCSFromVRS3);
	    CheckBox checkCSFromVRS4 = (CheckBox)findViewById(R.id.checkCSFromVRS4);
	    {
	    	// Stays WGS 84 when the spinner position is outside the value array, for example -1
	    	// when nothing is selected.
	    	CSGUID rcs = new CSGUID("CSG_WGS_84");
	    	{
	    		int iRerenceFrame = 
	    			spinnerReferenceFrame.getSelectedItemPosition();
	    		String[] refernce_frame_values =
	    			getResources().getStringArray(
	    				R.array.reference_frame_values_wo_rtcm3_array);
				if(iRerenceFrame >= 0 && iRerenceFrame < refernce_frame_values.
					length)
					rcs = new CSGUID(refernce_frame_values[iRerenceFrame]);
			}
			this._server._refframe = rcs;
			CSGUID vrscs = null;
			// The coordinate-system spinner is consulted only for an RTCM3 frame. Its position
			// minus one indexes _cses: position 3 gives _cses[2], and position 0 gives -1, which
			// selects the RTCM3 placeholder.
			if(rcs != null && rcs.guid != null && rcs.isRTCM3()) {
				int n = spinnerCoordinateSystem != null ?
					spinnerCoordinateSystem.getSelectedItemPosition() - 1 : -1;
				if(n >= 0 && n < _cses.size())
					vrscs = ((CS)_cses.get(n)).csid;
				else
					vrscs = new CSGUID("RTCM3");
			}
			this._server._rtcm3cs = vrscs;
	    }
	    {
			// The first box overrides the spinner: when checked the frame becomes RTCM3, and when
			// unchecked an RTCM3 frame falls back to WGS 84. So whenever the box exists, the frame
			// is RTCM3 exactly when the box is checked.
			if(checkCSFromVRS1 != null && checkCSFromVRS1.isChecked()) {
				this._server._refframe = new CSGUID("RTCM3");
			} else if(this._server._refframe != null && this._server._refframe.
				isRTCM3()) {
				this._server._refframe = new CSGUID(CSGUID.WGS84GUID());
			}
			// Each flag is false when its box is missing from the layout.
			this._server._rtcm3_datum_got = checkCSFromVRS2 != null &&
				checkCSFromVRS2.isChecked();
			this._server._rtcm3_grid_got = checkCSFromVRS3 != null &&
				checkCSFromVRS3.isChecked();
			this._server._rtcm3_geoid_got = checkCSFromVRS4 != null &&
				checkCSFromVRS4.isChecked();
	    }
		{
	    	// Positions 0 to 3 map to 'a' to 'd' (position 2 gives 'c'), and position 4 maps to
	    	// 'P'. A negative position leaves _aimport unchanged.
	    	int isp = spinnerAimPort.getSelectedItemPosition();
		    if(isp >= 0) {
		    	if(isp != 4)
		    		this._server._aimport = 
		    			(char)(isp + 'a'); // ports a, b, c, d
		    	else
		    		this._server._aimport = 'P';
		    }
		}
	    this._server._rover_computation_mode = "extrap";
	    
	    // validation
	    
	    this._server._name = editConfigurationName.getText().toString().trim();
	    if(this._server._name.length() == 0)
		    return __("Empty configuration name!"); // NOTRANSL
	    if(editAddress.getText().toString().trim().length() == 0)
		    return __("Empty address!"); // NOTRANSL
	    if(editNetworkPort.getText().toString().trim().length() == 0)
		    return __("Empty port!"); // NOTRANSL
	    // The port must parse and be positive: "0", "-5" and "abc" all return "Wrong port!".
	    try {
	    	int port =
				Integer.parseInt(editNetworkPort.getText().toString().trim());
	    	if(port <= 0)
	    		return __("Wrong port!"); // NOTRANSL
		} catch (NumberFormatException e) {
		    return __("Wrong port!"); // NOTRANSL
		}
	    // A mount point is required only for a final save, not for fetching the table.
	    if(!forSourceTable)
		    if(editMountPoint.getText().toString().trim().length() == 0)
			    return __("Empty mount point!"); // NOTRANSL
	    String correctionType = getCorrectionType();
	    String correctionTypeForRover =
	    	RTKBaseParameters.convertToCorrectionForRover(correctionType);
	    // The rover form of the correction type is rejected when it is empty or "cmd", but only on
	    // a final save.
	    if(!forSourceTable)
		    if(correctionTypeForRover.length() == 0 ||
		    	correctionTypeForRover.equals("cmd")
		    	) {
			    return __("Wrong correction type!"); // NOTRANSL
		    }
	    // These three fields are written only after every check has passed.
	    this._server._correction_type = correctionType;
	    this._server._correction_period =
	    	RTKSetupActivity.getCorrectionPeriodFromSpinner(spCorrPeriod);
	    this._server._ntrip._rover_corrections_type =
	    		correctionTypeForRover;
		return "";
	}

	/**
	 * Runs on the worker thread and returns the table text, or null. It also posts the outcome to
	 * h when h is not null. The cache file named by address and port is reused unless it is
	 * missing or smaller than 6 * 1024 = 6144 bytes, so a 5000-byte file is downloaded again.
	 */
	public String readSourceTable(final String address, final int port, 
		final String login, final String password, Handler h) {
		String ret = null;
		String result = "";
		boolean ok = false;
		File filesource_table_file = 
			NtripClient.getSourceTableFileName(address, port);
		// Cleared first so that a Cancel from an earlier run does not abort this one.
		this._isCanceled = false;
		// File.length() returns 0 for a file that doesn't exist, so l == 0 also covers the missing
		// case.
		long l = filesource_table_file.length();
		boolean remakeFile =
			!filesource_table_file.exists() || l == 0 || l < 6 * 1024;
		if (remakeFile) {
			NtripClient.readSourceTable(filesource_table_file, address, port,
				login, password, this);
		}
		if (filesource_table_file.exists()) {
			TextFile textfile = new TextFile();
			ok = textfile.readTextFile(filesource_table_file);
			if (ok) {
				result = textfile.getString();
				// Reset so that the content counts as valid only when both the SOURCETABLE and
				// ENDSOURCETABLE markers are present.
				ok = false;
				if (result != null) {
					if (result.indexOf("SOURCETABLE") != -1 && 
						result.indexOf("ENDSOURCETABLE") != -1)
						ok = true;
				}
			}
			if (!ok) {
				// Invalid content is deleted so that the next call downloads again instead of
				// reusing it.
				FileFunctions.deleteFile(filesource_table_file);
			}
		}
		if (!ok) {
			if(h != null) {
				String errMsg = __("Can't read source table!");
				// The file text is appended to the error only when it is between 1 and 9999
				// characters, which keeps the toast bounded.
				if(result != null && result.length() > 0 && result.length() < 10 * 1000) {// NOTRANSL
					errMsg += "\n";
					errMsg += result;
				}
				Message.obtain(h, -1, errMsg).sendToTarget();
			}
		} else {
			if(result != null && result.indexOf("SOURCETABLE") != -1) {
				ok = true;
				ret = result;
				if(h != null) {
					// The success message carries the File, not the text; the handler passes its
					// path to the list screen.
					Message.obtain(h, 1, filesource_table_file).sendToTarget();
				}
			} else {
				if(h != null) {
					Message.obtain(h, -1,
						__("Wrong source table data!")).sendToTarget();// NOTRANSL
				}
			}
		}
		return ret;
	}

	/**
	 * Pushes _server into every control. It also rebuilds _cses and the coordinate-system spinner,
	 * which saveServer later indexes, so it must run before a save reads that spinner.
	 */
	@Override
	public void setModemSettingsToControls() {
		EditText editAddress = (EditText)findViewById(R.id.editAddress);
		EditText editNetworkPort = (EditText)findViewById(R.id.editNetworkPort);
		EditText editMountPoint = (EditText)findViewById(R.id.editMountPoint);
		EditText editLogin = (EditText)findViewById(R.id.editLogin);
		EditText editPassword = (EditText)findViewById(R.id.editPassword);
		CheckBox ch = (CheckBox)findViewById(R.id.chechGGA);
		Spinner spinnerCorrectionPeriod = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
		final Spinner spinnerAimPort = 
			(Spinner)findViewById(R.id.spinnerAimPort);
    	final Spinner spinnerReferenceFrame = 
	    	(Spinner)findViewById(R.id.spinnerReferenceFrame);
    	final Spinner spinnerCoordinateSystem = 
	    	(Spinner)findViewById(R.id.spinnerCoordinateSystem);
	    CheckBox checkCSFromVRS1 = (CheckBox)findViewById(R.id.checkCSFromVRS1);
	    CheckBox checkCSFromVRS2 = (CheckBox)findViewById(R.id.checkCSFromVRS2);
	    CheckBox checkCSFromVRS3 = (CheckBox)findViewById(R.id.checkCSFromVRS3);
	    CheckBox checkCSFromVRS4 = (CheckBox)findViewById(R.id.checkCSFromVRS4);
		CheckBox checkVRS = (CheckBox)findViewById(R.id.checkVRS);
		setTextForEditText(editAddress, _server._ntrip._address);
		setTextForEditText(editNetworkPort, "" + _server._ntrip._port);
		setTextForEditText(editMountPoint, _server._ntrip._mount_point);
		setTextForEditText(editLogin, _server._ntrip._login);
		setTextForEditText(editPassword, _server._ntrip._password);
		ch.setChecked(_server._ntrip._gga > 0);
		setSpinnerCorrectionType(false);
		RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerCorrectionPeriod,
			_server._correction_period);
		// Port b is replaced by 'P' on Triumph 3 models. The change reaches _server at once, but
		// is persisted only by a later save.
		if((_server._aimport == 'b') &&
			(ReceiverModel.getInstance().isTriumph3() ||
			ReceiverModel.getInstance().isTriumph3NR())
			) {
			showToastLong(R.string.dev_ser_b_changed_to_dev_tcpcl_a_for_triumph_3);
			_server._aimport = 'P';
		}
		{
	    	// Inverse of the mapping in saveServer: 'a' to 'd' become 0 to 3, 'P' becomes 4, and
	    	// any other value becomes -1.
	    	spinnerAimPort.setSelection(
	    		(_server._aimport >= 'a' && _server._aimport <= 'd') ? 
	    			(_server._aimport - 'a') : 
	    		(_server._aimport == 'P') ? 
	    			4 : -1);
		}
		ConvertAndFormat.getInstance();
		CSFavorites fatvories = CSFavorites.getInstance();
		CSGUID rcs = _server._rtcm3cs;
		_cses = fatvories.getUserCSList();
		{
		 	ArrayList<String> items = new ArrayList<String>();
		 	// Stays 0 ("Read from receiver") when _rtcm3cs is null or not in the list; if several
		 	// entries match, the last one wins.
		 	int selected_vrscs = 0;
		 	items.add(__("Read from receiver")); // NOTRANSL
			for(int k = 0; k < _cses.size(); k++) {
				if(rcs != null && rcs.equals(((CS)_cses.get(k)).csid))
					selected_vrscs = k + 1;
				items.add(((CS)_cses.get(k)).name);
			}
			setSpinnerAdapter(spinnerCoordinateSystem, items);
			if(selected_vrscs >= 0)
				spinnerCoordinateSystem.setSelection(selected_vrscs);
		}
		{
			CSGUID refFrame = _server._refframe;
			// An empty GUID replaces null so that the loop below can compare guid strings; when
			// nothing matches, position 0 is used.
			if(refFrame == null)
				refFrame = new CSGUID("");
			int iRerenceFrame = 0;
			String[] refernce_frame_values =
		    	getResources().getStringArray(
		    	R.array.reference_frame_values_wo_rtcm3_array);
			for(int i = 0; i < refernce_frame_values.length; i++)
				if(refFrame.guid.equals(refernce_frame_values[i])) {
					iRerenceFrame = i;
					break;
				}
		    spinnerReferenceFrame.setSelection(iRerenceFrame);
		}
		ch = checkVRS;
		if(ch != null)
			ch.setChecked(_server._ntrip._vrs);
		// Mirrors the override in saveServer: the box is checked exactly when the stored frame is
		// RTCM3.
		if(checkCSFromVRS1 != null) {
			checkCSFromVRS1.setChecked(_server._refframe != null &&
				_server._refframe.isRTCM3());
		}
		if(checkCSFromVRS2 != null) {
			checkCSFromVRS2.setChecked(_server._rtcm3_datum_got);
		}
		if(checkCSFromVRS3 != null) {
			checkCSFromVRS3.setChecked(_server._rtcm3_grid_got);
		}
		if(checkCSFromVRS4 != null) {
			checkCSFromVRS4.setChecked(_server._rtcm3_geoid_got);
		}
		// refFrameChanged itself ends by calling updateCSFromVRSControls, so the final visibility
		// of the coordinate-system row depends on the first checkbox, not on the reference frame.
		updateCSFromVRSControls();
		refFrameChanged();
		Button b = (Button)findViewById(R.id.buttonMore);
		// Summary shown on the More button: period in Hz, aux port, reference frame and, when any
		// RTCM3 part is taken from the stream, the coordinate-system source.
		String t =
			__("Period") + ":"+_server._correction_period+ " " +
				__("Hz")+"\n"+
			__("AuxPort") + ":"+
				ReceiverModel.AIMPortToString(_server._aimport) + "\n"+
			__("Ref.Frame") + ":" + _server._refframe;
		if(_server._rtcm3_geoid_got ||
			_server._rtcm3_grid_got ||
			_server._rtcm3_datum_got) {
			t += " (" + __("CS") + ":"; // NOTRANSL
			// Shows the system's name only when one is set and is not the RTCM3 placeholder;
			// otherwise shows "read from receiver".
			if(_server._rtcm3cs != null &&
				!_server._rtcm3cs.isNull() && 
				!_server._rtcm3cs.isRTCM3())
				t += _server._rtcm3cs.toString();
			else
				t += __("read from receiver"); // NOTRANSL
			t += ")";
		}
		b.setText(t);
	}

	/**
	 * Shows the coordinate-system row when the selected frame is RTCM3. The call to
	 * updateCSFromVRSControls at the end then sets that visibility again from the first checkbox.
	 */
	public void refFrameChanged() {
		final Spinner spinnerReferenceFrame = 
	    	(Spinner)findViewById(R.id.spinnerReferenceFrame);
		int iRerenceFrame = 
			spinnerReferenceFrame.getSelectedItemPosition();
		String[] reference_frame_values =
	    	this.getResources().getStringArray(
	    	R.array.reference_frame_values_wo_rtcm3_array);
		boolean isRTCM3 = false;
		if(iRerenceFrame >= 0 && iRerenceFrame < reference_frame_values.
			length)
			isRTCM3 = (new CSGUID(reference_frame_values[iRerenceFrame])).
				isRTCM3();
		findViewById(R.id.textCoordinateSystem).setVisibility(
			isRTCM3 ? View.VISIBLE : View.GONE);
		findViewById(R.id.spinnerCoordinateSystem).setVisibility(
			isRTCM3 ? View.VISIBLE : View.GONE);
		updateCSFromVRSControls();
	}

	/**
	 * The datum, grid and geoid boxes, and the coordinate-system row, are enabled or visible only
	 * while the first box is checked. A layout without the first box is treated as if it were
	 * checked.
	 */
	public void updateCSFromVRSControls() {
		CheckBox checkCSFromVRS1 = (CheckBox)findViewById(R.id.checkCSFromVRS1);
	    CheckBox checkCSFromVRS2 = (CheckBox)findViewById(R.id.checkCSFromVRS2);
	    CheckBox checkCSFromVRS3 = (CheckBox)findViewById(R.id.checkCSFromVRS3);
	    CheckBox checkCSFromVRS4 = (CheckBox)findViewById(R.id.checkCSFromVRS4);
	    boolean check1_is_enabled = (checkCSFromVRS1 != null &&
			checkCSFromVRS1.isChecked());
	    if(checkCSFromVRS1 == null)
	    	check1_is_enabled = true;
	    if(checkCSFromVRS2 != null)
			checkCSFromVRS2.setEnabled(check1_is_enabled);
	    if(checkCSFromVRS3 != null)
			checkCSFromVRS3.setEnabled(check1_is_enabled);
	    if(checkCSFromVRS4 != null)
			checkCSFromVRS4.setEnabled(check1_is_enabled);
		findViewById(R.id.textCoordinateSystem).setVisibility(
			check1_is_enabled ? View.VISIBLE : View.GONE);
		findViewById(R.id.spinnerCoordinateSystem).setVisibility(
			check1_is_enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Full save with every check applied; returns saveServer's first error, or "".
	 */
	@Override
	public String saveModemSettings() {
		String ret = "";
		{
			CorrectionSources.getInstance(_isRover);
			ret = saveServer(false);
			if(ret != null && ret.length() >0)
				return ret;
		}
		return "";
	}

	public String generateConfigurationName(String szStyleName) {
		return CorrectionSources.getInstance(_isRover).generateConfigurationName(szStyleName);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The handler field and the dialog are released before the state is saved, because the
		// dialog belongs to this activity's window.
		_hST = null;
		closeUpdateProgress2();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns the text after the key and one separator character, with each pair of double quotes
	 * removed; it returns null when the key is absent. For example, "set,ntrip/port,2101" with key
	 * "ntrip/port" gives "2101". The key must be followed by at least one character, or substring
	 * throws.
	 */
	public String getCmdSubString(String sz, String strAdd) {
		String found2 = null;
		int ind = sz.indexOf(strAdd);
		if(ind == -1)
			return found2;
		found2 = sz.substring(ind + strAdd.length() + 1).
			replace("\"\"", "");
		return found2;
	}

	/**
	 * A multi-line reply is parsed line by line, and a single-line reply is shown as a toast. Each
	 * line sets at most one field, chosen in this if/else order: an empty addr falls through to
	 * name, and an unparsable port or nmea value is ignored.
	 */
	@Override
	public void setPelteTroSettingsToControls(String s) {
		if(s.indexOf("\n") != -1) {
			// The regex is an escaped newline, so this splits on each newline character.
			String ss[] = s.split("\\\n");
			for(String sz : ss) {
				{
					String name2 = getCmdSubString(sz, "ntrip/name");
					String addr = getCmdSubString(sz, "ntrip/addr");
					String port = getCmdSubString(sz, "ntrip/port");
					String user = getCmdSubString(sz, "ntrip/user");
					String passwd = getCmdSubString(sz, "ntrip/passwd");
					getCmdSubString(sz, "ntrip/host");
					String nmea = getCmdSubString(sz, "ntrip/nmea");
					String mountpt = getCmdSubString(sz, "ntrip/mountpt");
					if(addr != null && addr.length() > 0) {
						_server._ntrip._address = addr;
					} else if(name2 != null && name2.length() > 0) {
						_server._ntrip._address = name2;
					} else if(port != null) {
						try {
							_server._ntrip._port = Integer.parseInt(port);
						} catch (NumberFormatException e) {}
					} else if(user != null) {
						_server._ntrip._login = user;
					} else if(passwd != null) {
						_server._ntrip._password = passwd;
					} else if(mountpt != null) {
						_server._ntrip._mount_point = mountpt;
					} else if(nmea != null) {
						try {
							_server._ntrip._gga = Integer.parseInt(nmea);
						} catch (NumberFormatException e) {}
					}
				}
			}
			// The controls are refreshed once, after all lines have been applied.
			setModemSettingsToControls();
		} else
			showToastLong(s);
	}

	/**
	 * This is the IsCancelListener that readSourceTable hands to NtripClient.
	 */
	@Override
	public boolean isCanceled() {
		return _isCanceled;
	}

	/**
	 * Order matters here: show the dialog, snapshot the fields, create the handler on the UI
	 * thread, then start the worker. Unlike saveServer, these reads don't trim, so a port typed
	 * with surrounding spaces falls back to 8002 here.
	 */
	public void updateSourceTable() {
		showUpdateProgress2();
		EditText editAddress = (EditText)findViewById(R.id.editAddress);
	    EditText editNetworkPort = (EditText)findViewById(R.id.editNetworkPort);
	    EditText editLogin = (EditText)findViewById(R.id.editLogin);
	    EditText editPassword = (EditText)findViewById(R.id.editPassword);
	    _address = editAddress.getText().toString();
	    _port = 8002; 
	    _login = editLogin.getText().toString();
	    _password = editPassword.getText().toString();
	    try {
			this._port =
				Integer.parseInt(editNetworkPort.getText().toString());
		} catch (NumberFormatException e) {
			this._port = 8002;
		}
	    _source_table = null;
	    // Created on the UI thread, so handleMessage runs there even though the worker is the one
	    // that sends.
	    this._hST = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	closeUpdateProgress2();
	        	if(msg.what == 1) {
	        		File sttxt = (File)msg.obj;
	        		// Opens the list only for an existing, non-empty file.
	        		if(sttxt != null && sttxt.length() > 0 && sttxt.exists()) {
	        			// The list adapter receives this server through a static field, and
	        			// request code 23 is matched in onActivityResult.
	        			SourceTableListAdapter._server = _server;
	        			Intent i = new Intent(ConfigureNtripActivity.this,
	        				SourceTableActivity2.class);
	        			i.putExtra("SourceTableFile", sttxt.getPath()); // NOTRANSL
	        			startActivityForResult(i, 23);
	        		}
	        	} else if(msg.what == -1) {
	        		final String msgTxt = (String)msg.obj;
	    			Toast.makeText(ConfigureNtripActivity.this, msgTxt,
	    				Toast.LENGTH_LONG).show();
	        	}
	        }
	    };
		new Thread(new Runnable() {
			@Override
			public void run() {
				readSourceTable(_address, _port, _login, _password, _hST);
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == 23) {
		    if (resultCode == RESULT_OK) {
		        // A refresh deletes the cache for the same address and port snapshot and then
		        // fetches again. Without the delete, readSourceTable would reuse a cached file of
		        // at least 6 KiB.
		        if(data.hasExtra("REFRESH_SOURCE_TABLE")) {
		        	FileFunctions.deleteFile(
		        		NtripClient.getSourceTableFileName(_address, _port));
		        	updateSourceTable();
		        } else {
			        final String mntpt = data.getStringExtra("MOUNT_POINT");
			        final int itGGA = data.getIntExtra("GGA", 0);
			        data.getStringExtra("CORRECTION_TYPE");
		        	this.setSpinnerCorrectionType(false);
		        	if(mntpt != null) {
			        	this._server._ntrip._mount_point = mntpt;
						//
					    EditText editMountPoint =
					    	(EditText)this.findViewById(R.id.editMountPoint);
						setTextForEditText(editMountPoint, this._server._ntrip._mount_point);
						//
						if(_valuecontrols != null) {
							for(ControlValue cv : (ArrayList<ControlValue>)_valuecontrols) {
								if(cv.controlid == R.id.editMountPoint)
									cv.edittext = mntpt;
								if(cv.controlid == R.id.spinnerCorrectionType)
									cv.selectedposition =
										((Spinner)findViewById(R.id.spinnerCorrectionType)).
											getSelectedItemPosition();
								// Only the saved checkbox state changes here; _server._ntrip._gga
								// keeps its value until the next save.
								if(cv.controlid == R.id.chechGGA)
									cv.ischecked = itGGA > 0;
							}
						}
		        	}
		        }
		    }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_configure_ntrip2);
    }

	/**
	 * Fills in a default ServerSettings, NtripSettings and name when they are missing; new NTRIP
	 * settings also set the protocol to NTRIP. The controls are then filled either from _server or
	 * from saved values. Clearing the flag afterwards makes the next resume fill from _server.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CorrectionSources correction_sources = CorrectionSources.getInstance(_isRover);
    	if(_server == null) {
			_server = new ServerSettings(
				correction_sources.generateConfigurationName("My Ntrip Server"));
    	}
	    if(_server._ntrip == null) {
	    	_server._ntrip = new NtripSettings();
	    	_server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;
	    }
	    if(_server._name == null)
   			_server._name = generateConfigurationName("My Ntrip Server");
	    Spinner spinnerConnectedTo = 
			(Spinner)findViewById(R.id.spinnerConnectedTo);
	    RTKSetupActivity.updateConnectedToSpinner(spinnerConnectedTo, this);
	    if(!_shouldRestoreControlsFromValues) {
		    {
		    	EditText editConfigurationName = 
		    		(EditText)findViewById(R.id.editConfigurationName);
				setTextForEditText(editConfigurationName, _server._name);
		    }
		    setModemSettingsToControls();
	    } else {
	    	restoreControlsFromValue();
	    }
		_shouldRestoreControlsFromValues = false;
		{
		    Spinner spinnerReferenceFrame = 
		    	(Spinner)findViewById(R.id.spinnerReferenceFrame);
			spinnerReferenceFrame.setOnItemSelectedListener(
				new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
			    		refFrameChanged();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
	    		}
	    	);
	    }
		{
			// Runs on both paths, so the VRS box always ends up matching _server, even after a
			// restore.
			CheckBox ch = (CheckBox)findViewById(R.id.checkVRS);
			if(ch != null)
				ch.setChecked(_server._ntrip._vrs);
		}
		{
			CheckBox c = (CheckBox)findViewById(R.id.checkCSFromVRS1);
			if(c != null) {
				c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateCSFromVRSControls();
					}
				});
			}
		}
		Button buttonSourceTable = (Button)findViewById(R.id.buttonSourceTable);
		buttonSourceTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveServer(true) writes the form into _server and checks only what the source
				// table needs, so the worker's request reflects the current input.
				String ret = saveServer(true);
				if(ret != null && ret.length() > 0) {
					Toast.makeText(ConfigureNtripActivity.this, ret,
						Toast.LENGTH_LONG).show();
				} else {
					updateSourceTable();
				}
			}
		});
	}

	/**
	 * Fills _server._ntrip from the receiver's NTRIP parameters. An unparsable port falls back to
	 * 8002 and an unparsable GGA to 5. The correction type comes from the input mode of "dev/"
	 * plus the current _aimport, so _aimport must already hold the intended port.
	 */
	@Override
	public void readModemSettingsFromReceiverInBackground() {
		ReceiverModel rm = ReceiverModel.getInstance();
		NtripParameters np = rm.getNtripParameters();
		_server._ntrip._address = np.ipAddress;
		try {
			_server._ntrip._port = Integer.parseInt(np.networkPort);
		} catch (NumberFormatException e) {
			_server._ntrip._port = 8002;
		}
		_server._ntrip._mount_point = np.mountPoint;
		try {
			_server._ntrip._gga = Integer.parseInt(np.gga);
		} catch (NumberFormatException e) {
			_server._ntrip._gga = 5;
		}
		_server._ntrip._login = np.login;
		_server._ntrip._password = np.password;
		final String szAux1Dev = "dev/" + ReceiverModel.AIMPortToString(_server._aimport); // NOTRANSL
		String strInput = rm.getPortInputMode(szAux1Dev);
		final int ntripInput = RTKBaseParameters.getCorrectionPosition(strInput);
		_server._correction_type = RTKBaseParameters.getCorrectionString(ntripInput);
	}

	/**
	 * Positions 0 to 3 map to CONTROLLER, WIFI, GSM_3G and LAN, and this relies on the spinner
	 * entries being in that order. Any other position, such as -1, leaves the stored value
	 * unchanged.
	 */
	@Override
	public void saveConnectedTo() {
		Spinner spinnerConnectedTo = 
			(Spinner)findViewById(R.id.spinnerConnectedTo);
		int sel = spinnerConnectedTo.getSelectedItemPosition();
		if(sel == 0) {
			_server._rover_internet_connected_to = 
				ServerSettings.EInternetConnectedTo.CONTROLLER;
		} else if(sel == 1) {
			_server._rover_internet_connected_to = 
				ServerSettings.EInternetConnectedTo.WIFI;
		} else if(sel == 2) {
			_server._rover_internet_connected_to = 
				ServerSettings.EInternetConnectedTo.GSM_3G;
		} else if(sel == 3) {
			_server._rover_internet_connected_to = 
				ServerSettings.EInternetConnectedTo.LAN;
		}
	}
}
