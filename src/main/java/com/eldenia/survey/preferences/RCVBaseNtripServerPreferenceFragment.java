/*
 * Edits a base-station correction source in which the receiver streams corrections to an NTRIP
 * caster, along with a rover client built from the same settings. onCreate picks the selected
 * correction source or creates a named one. It turns on the NTRIP-server output and turns the
 * other outputs off before the parent builds the screen from an XML resource.
 * checkAndSetServerFromFragment reads and validates the fields into the shared _server object and
 * returns a non-empty message on error; checkInputSettings calls it, saves to file, sends the
 * parameters to the receiver and reports the outcome by toast. updateSettingsFragment copies
 * _server back into the fields, and updateModemSettingsFromReceiver refills _server from the
 * receiver on a worker thread, then posts that refresh to the handler's thread.
 */
package com.eldenia.survey.preferences;

import java.io.File;

import android.os.Handler;
import android.os.Bundle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.ListPreference;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.NtripServerParameters;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.ntripclient.NtripServerSettings;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.JavadEditTextPreference;

public class RCVBaseNtripServerPreferenceFragment extends InternetBasePreferenceFragment {
	/**
	 * Created on the thread that calls updateModemSettingsFromReceiver; the worker thread posts
	 * the screen refresh through it.
	 */
	public Handler _h;

	@Override
	public boolean isNtripAvailable() {
		return true;
	}

	@Override
	public boolean isRCVAvailable() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On recreation from saved state this block is skipped, so _server must already be set or
		// the flag assignments below dereference null.
		if (savedInstanceState == null) {
			CorrectionSources sources = CorrectionSources.getInstance(
					_isRover, false);
			// Starts from the currently selected source, or from a fresh one with a generated name
			// when none is selected.
			_server = sources.getSelectedCorrectionSource();
			if (_server == null) {
				_server = new ServerSettings(sources.generateConfigurationName("Ntrip Server"));
			}
			// The protocol is overwritten even for an existing source, so opening this screen
			// makes the selected source an NTRIP-server base.
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
			if (_server._rcvbase == null) {
				_server._rcvbase = new RCVBaseSettings();
				_server._rcvbase._tcp_on = false;
				_server._rcvbase._tcpo_on = false;
			}
			// A source still carrying the placeholder new-server name counts as unnamed: it gets a
			// generated name and an empty _initial_server_name, so a later name edit in
			// onSharedPreferenceChanged is not handled as a rename.
			if (_server._name != null && ! _server._name.equals(sources.NEW_NTRIP_SERVER_STYLENAME())) {
				_initial_server_name = _server._name;
			} else {
				_server._name = sources.generateConfigurationName("Ntrip Server");
				_initial_server_name = "";
			}
		}
		
		// Set outside the first-creation block so they also hold after recreation: only the NTRIP
		// server output is on.
		_server._rcvbase._tcp_on = false;
		_server._rcvbase._tcpo_on = false;
		_server._rcvbase._nethub_on = false;
		_server._rcvbase._ntripserver_on = true;
		
		super.onCreate(savedInstanceState, R.xml.rtk_base_ntrip_server);
	}
	
	@Override
	public String checkAndSetServerFromFragment() {
		String name;
		{
			JavadEditTextPreference name_pref = (JavadEditTextPreference) findPreference("RCVBase.Name");
			if (name_pref == null)
				name = "";
			else {
				String s = name_pref.getText();
				name = s == null ? "" : s.trim();
			}
		}
		// The duplicate lookup runs only when the name changed, so saving "Base1" again as "Base1"
		// passes, while renaming it to "Base2" fails if "Base2" already exists.
		if ((! name.equals(_server._name)) && CorrectionSources.getInstance(_isRover).isConfigurationNameExist(name)) {
			return String.format(__("Source with name '%s' already exists!"), name);
		}
		_server._name = name;
		
		{
			// A non-empty result from saveConnectedTo is an error and stops validation before any
			// server field is read.
			String r = saveConnectedTo();
			if (r != null && r.length() > 0)
				return r;
		}

		_server._rcvbase._tcp_on = false;
		_server._rcvbase._tcpo_on = false;
		_server._rcvbase._nethub_on = false;
		_server._rcvbase._ntripserver_on = true;
		
		{
			String address;
			JavadEditTextPreference port_pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerAddress");
			if (port_pref == null)
				address = "";
			else {
				String s = port_pref.getText();
				address = s == null ? "" : s.trim();
			}
			if (address.length() == 0) {
				return __("Wrong NtripServer Address!");
			}
			_server._rcvbase._ntripserver._address = address;
		}
		{
			// Starts at -1 so empty or non-numeric text, where parseInt throws, fails the check
			// below: "abc" gives -1 and "0" gives 0, both rejected, while "2101" is stored. No
			// upper bound is checked.
			int port = -1;
			String addr;
			JavadEditTextPreference port_pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerPort");
			if (port_pref == null)
				addr = "";
			else {
				String s = port_pref.getText();
				addr = s == null ? "" : s.trim();
			}
			try {
				port = Integer.parseInt(addr);
			} catch (NumberFormatException e) {
			}
			if (port <= 0) {
				return __("Wrong NtripServer Port!");
			}
			_server._rcvbase._ntripserver._port = port;
		}
		{
			// Login, password, mount point, host and protocol version are optional: each is
			// trimmed, may be empty and is not validated, so spaces at the ends of a password are
			// dropped too.
			JavadEditTextPreference edit_pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerLogin");
			String s;
			if (edit_pref == null)
			 s = "";
			else {
				s = edit_pref.getText();
				s = s == null ? "" : s.trim();
			}
			_server._rcvbase._ntripserver._user = s;
		}
		{
			JavadEditTextPreference edit_pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerPassword");
			String s;
			if (edit_pref == null)
			 s = "";
			else {
				s = edit_pref.getText();
				s = s == null ? "" : s.trim();
			}
			_server._rcvbase._ntripserver._password = s;
		}
		{
			JavadEditTextPreference edit_pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerMountPoint");
			String s;
			if (edit_pref == null)
			 s = "";
			else {
				s = edit_pref.getText();
				s = s == null ? "" : s.trim();
			}
			_server._rcvbase._ntripserver._mount_point = s;
		}
		{
			JavadEditTextPreference edit_pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerHost");
			String s;
			if (edit_pref == null)
			 s = "";
			else {
				s = edit_pref.getText();
				s = s == null ? "" : s.trim();
			}
			_server._rcvbase._ntripserver._host = s;
		}
		{
			JavadEditTextPreference edit_pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerProtocolVersion");
			String s;
			if (edit_pref == null)
				s = "";
			else {
				s = edit_pref.getText();
				s = s == null ? "" : s.trim();
			}
			_server._rcvbase._ntripserver._protocol_version = s;
		}
		// Uses the same key and flag as setCorrectionPref in updateSettingsFragment, so the list
		// round-trips.
		_server._rcvbase._ntripserver._corrections = getCorrectionPref("RCVBase.NtripServerMessageSet", false);
		// After the server fields pass, the result of the client-side check becomes the result.
		return checkAndSetServerFromFragmentClient();
	}
	
	@Override
	public void checkInputSettings() {
		// A non-empty string is a validation error; it is shown as a toast and nothing is saved or
		// sent to the receiver.
		String error = checkAndSetServerFromFragment();
		if (error.length() > 0) {
			if (getActivity() != null && getActivity() instanceof JavadActivity)
				((JavadActivity)getActivity()).showToastLong(error);
			return;
		}
		// Written to file before the receiver is contacted, so the file keeps the settings even
		// when receiver setup fails.
		_server.saveToFile();
		boolean client_ok = checkInputSettingsClient();
		boolean ok = true;
		if (_server._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE
			&& _server._rcvbase != null) {
			_server._rcvbase._ntripserver_on = true;
			if (_server._rcvbase._ntripserver != null) {
			ReceiverModel rcv_model = ReceiverModel.getInstance();
			RCVBaseParameters parameters = new RCVBaseParameters();
			
			parameters._ntripserver_on = true;
			parameters._ntripserver = new NtripServerParameters();
			parameters._ntripserver._address = _server._rcvbase._ntripserver._address;
			// An IP is sent as the address with an empty name; a host name goes in the name field
			// and the address becomes the all-zero placeholder, the reverse of what
			// updateModemSettingsFromReceiver reads back.
			if (parameters._ntripserver.isIP()) {
				parameters._ntripserver._name = "";
			} else {
				// host names are passed to the receiver separately from the address
				parameters._ntripserver._address = "0.0.0.0";
				parameters._ntripserver._name = _server._rcvbase._ntripserver._address;
			}
			// The receiver parameters hold the port as text, so 2101 becomes "2101".
			parameters._ntripserver._port = "" + _server._rcvbase._ntripserver._port;
			parameters._ntripserver._user = _server._rcvbase._ntripserver._user;
			parameters._ntripserver._password = _server._rcvbase._ntripserver._password;
			parameters._ntripserver._mount_point = _server._rcvbase._ntripserver._mount_point;
			parameters._ntripserver._host = _server._rcvbase._ntripserver._host;
			parameters._ntripserver._protocol_version = _server._rcvbase._ntripserver._protocol_version;
			// ok stays true when the block above is skipped, so only a refused receiver call marks
			// setup as failed.
			ok &= rcv_model.setNtripServerParameters(parameters._ntripserver);
			}
		}

		String message;
		// A receiver failure outranks a client failure, and the source list is updated only when
		// both succeed.
		if (!ok) {
			message = __("Setup failed!");
		} else if (client_ok) {
			message = __("Settings OK");
			CorrectionSources sources = CorrectionSources.getInstance(_isRover);
			sources.updateServerSettingsFor(_server);
		} else {
			message = __("Rover Client Setup failed!");
		}

		// Runs for every outcome once validation has passed.
		restoreGNSSBaseControls();

		((JavadActivity) getActivity()).showToastLong(message);
	}

	@Override
	public void setClientFromServer() {
		// Points the rover client at the same caster address, port and mount point with the same
		// credentials; host, protocol version and corrections are not copied.
		if (_server._ntrip == null)
			_server._ntrip = new NtripSettings();
		_server._ntrip._address = _server._rcvbase._ntripserver._address;
		_server._ntrip._port = _server._rcvbase._ntripserver._port;
		_server._ntrip._mount_point = _server._rcvbase._ntripserver._mount_point;
		_server._ntrip._login = _server._rcvbase._ntripserver._user;
		_server._ntrip._password = _server._rcvbase._ntripserver._password;
	}

	@Override
	public void updateSettingsFragment() {

		// For a base connected through the controller, the controller's own IP address is stored
		// as the base address before the fields are filled.
		if (!_isRover
				&& _server._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
			String address = EthernetEnumerator.getIpAddress();
			_server._rcvbase._address = address;
		}

		JavadEditTextPreference pref;
		{
			// Unlike the reading code, findPreference results here are used without null checks,
			// so every key must exist in the XML resource.
			pref = (JavadEditTextPreference) findPreference("RCVBase.Name");
			pref.setText(_server._name);
		}
		{
			pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerAddress");
			pref.setText(_server._rcvbase._ntripserver._address);
		}
		{
			pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerPort");
			// An unset port shows as "0".
			pref.setText("" + _server._rcvbase._ntripserver._port);
		}
		{
			pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerLogin");
			pref.setText(_server._rcvbase._ntripserver._user);
		}
		{
			pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerPassword");
			pref.setText(_server._rcvbase._ntripserver._password);
		}
		{
			pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerMountPoint");
			pref.setText(_server._rcvbase._ntripserver._mount_point);
		}
		{
			pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerHost");
			pref.setText(_server._rcvbase._ntripserver._host);
		}
		{
			pref = (JavadEditTextPreference) findPreference("RCVBase.NtripServerProtocolVersion");
			pref.setText(_server._rcvbase._ntripserver._protocol_version);
		}
		
		{
			ListPreference listPref = (ListPreference) findPreference("RCVBase.NtripServerMessageSet");
			// Uses the same key and flag as getCorrectionPref in checkAndSetServerFromFragment.
			setCorrectionPref("RCVBase.NtripServerMessageSet", _server._rcvbase._ntripserver._corrections, false);
		}
		
		// The client section is refreshed after the server fields.
		updateSettingsFragmentClient();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);

		CorrectionSources sources = CorrectionSources.getInstance(_isRover);

		if (key.equals("RCVBase.Name")) {
			JavadEditTextPreference pref = (JavadEditTextPreference) findPreference(key);
			String new_name;
			if (pref != null && pref.getText() != null)
				new_name = pref.getText();
			else
				new_name = "";
			// Only a source that already had a real name is renamed; the case-insensitive
			// comparison means changing just letter case is not a rename and leaves the old file
			// in place.
			if (_initial_server_name != null && _initial_server_name.length() > 0
				&& ! _initial_server_name.equalsIgnoreCase(new_name)) {
				// On a clash the toast shows the current name, not the new one, and the early
				// return also skips the summary refresh and source update below.
				if (sources.isConfigurationNameExist(new_name)) {
					String message = String.format(__("Settings '%s' already exists!"), _server._name);
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					return;
				}
				// renaming: remove the file saved under the old name
				File oldFile = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
				// The old file is the old name plus ".ini" in the correction sources folder.
				if (oldFile.exists())
					oldFile.delete();
				_server._name = new_name;
				_initial_server_name = new_name;
				// Saved under the new name, and _initial_server_name follows it so further edits
				// compare against the new name.
				_server.saveToFile();
			}
			// For a source without an initial name, the new name is only kept in memory; no file
			// is touched.
			_server._name = new_name;
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
		}
		
		// Runs for every key change, so summaries and the shared source list always follow the
		// fields.
		setSummaryForPreferences();	
		sources.updateServerSettingsFor(_server);
	}
	

	@Override
	public void updateModemSettingsFromReceiver() {
		// Stores the connected-to choice first; an error string it returns is ignored here.
		saveConnectedTo();
		
		showUpdateProgress();
		
		// Built on the calling thread so the posted refresh runs there and not on the worker
		// thread.
		_h = new Handler();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				ReceiverModel receiver = ReceiverModel.getInstance();
				receiver.getRCVParameters();
				NtripServerParameters parameters = receiver.getNtripServerParameters();
				NtripParameters ntrip_parameters = receiver.getNtripParameters();
				// The base settings are replaced as a whole, so the other outputs are discarded,
				// and if the receiver returns no parameters the fields keep their defaults.
				_server._rcvbase = new RCVBaseSettings();
				_server._rcvbase._tcp_on = false;		
				_server._rcvbase._tcpo_on = false;
				_server._rcvbase._nethub_on = false;
				_server._rcvbase._nethub = null;
				_server._rcvbase._ntripserver_on = true;
				_server._rcvbase._ntripserver = new NtripServerSettings();
				if (parameters != null) {		
					// A host name sent earlier comes back in _name, so it is restored as the
					// address shown to the user.
					_server._rcvbase._ntripserver._address = parameters.isIP() ? parameters._address : parameters._name;
					try {
						// Unparsable port text leaves the default port of the new
						// NtripServerSettings.
						_server._rcvbase._ntripserver._port = Integer.parseInt(parameters._port);
					} catch (NumberFormatException e) {}
					_server._rcvbase._ntripserver._user = parameters._user;
					_server._rcvbase._ntripserver._password = parameters._password;
					_server._rcvbase._ntripserver._mount_point = parameters._mount_point;
					_server._rcvbase._ntripserver._host = parameters._host;
					_server._rcvbase._ntripserver._protocol_version = parameters._protocol_version;
				}
				// The rover client settings are also rebuilt from the receiver, and an unparsable
				// port or gga value keeps its default.
				_server._ntrip = new NtripSettings();
				if (ntrip_parameters != null) {		
					_server._ntrip._address = ntrip_parameters.ipAddress;
					try {
						_server._ntrip._port = Integer.parseInt(ntrip_parameters.networkPort);
					} catch (NumberFormatException e) {}
					_server._ntrip._mount_point = ntrip_parameters.mountPoint;
					_server._ntrip._login = ntrip_parameters.login;
					_server._ntrip._password = ntrip_parameters.password;
					try {
						_server._ntrip._gga = Integer.parseInt(ntrip_parameters.gga);
					} catch (NumberFormatException e) {}
				}
				_server._rcv = null;
				
				// Posted only after every field is set, so the fields are filled from complete
				// settings and the progress dialog closes afterwards.
				if (_h != null) {
					_h.post(new Runnable() {
						
						@Override
						public void run() {
							updateSettingsFragment();
							closeProgressDialog();
						}
					});
				}
			}
		});
		thread.start();

	}

}
