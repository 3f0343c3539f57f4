/*
 * Edits one correction-source configuration in which the base receiver sends corrections through
 * NetHub, kept in the inherited _server object. onCreate picks the selected source, or a new
 * generated name, and forces NetHub on and the other base outputs off. Later preference changes
 * rename the stored .ini file and push _server to CorrectionSources. Values can be filled from
 * PelteTro, by parsing key/value lines returned by its activity, or read from the connected
 * receiver on a worker thread and posted back through _h. checkInputSettings validates the form,
 * saves, sends the NetHub parameters to the receiver and reports the outcome in a toast.
 */
package com.eldenia.survey.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.peltetro.PelteTroActivity;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.preferences.JavadEditTextPreference;

import java.io.File;

//-----------------------------------------------------------------------------
public class RCVBaseNetHubPreferenceFragment extends InternetBasePreferenceFragment
{
    /**
     * Created in updateModemSettingsFromReceiver on the calling thread's looper. The worker thread
     * posts its UI refresh through it.
     */
    public Handler _h;

	//-----------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        // When state is being restored, this block is skipped and _server keeps whatever value it
        // already holds.
        if (savedInstanceState == null)	//No saved instance state, so it's a normal start
        {
            CorrectionSources cm = CorrectionSources.getInstance(_isRover, false);

            _server = cm.getSelectedCorrectionSource();
            if (_server == null)
                _server = new ServerSettings(cm.generateConfigurationName("NetHub Base"));

            _server._protocol = ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
            // A non-empty _initial_server_name marks a source that already has a stored name,
            // which enables the file rename in onSharedPreferenceChanged. An empty one marks a new
            // source, and the rename is skipped.
            if (_server._name != null && !_server._name.equals(cm.NEW_RCV_BASE_NETHUB_STYLENAME()))	//Keep the name of the selected source
                _initial_server_name = _server._name;
            else
            {
                _server._name = cm.generateConfigurationName("NetHub Base");
                _initial_server_name = "";
            }
        }

		// Runs for both fresh and restored starts, so the flag writes below never meet a null
		// _rcvbase.
		if(_server._rcvbase == null)
			_server._rcvbase = new RCVBaseSettings();
		
		// This screen type allows only the NetHub output: TCP, TCPO and NTRIP server are always
		// turned off here.
		_server._rcvbase._tcp_on = false;
		_server._rcvbase._tcpo_on = false;
		_server._rcvbase._ntripserver_on = false;
		_server._rcvbase._nethub_on = true;

		super.onCreate(savedInstanceState, R.xml.rtk_base_nethub);

		Preference prefPelteTroSettings = (Preference) findPreference("RCVBase.PelteTroSettings");
		if(prefPelteTroSettings!=null)
		{
			// The PelteTro row works only when the branch check passes; otherwise it is hidden
			// rather than disabled.
			boolean isShouldBeEnabled = JMTBranches.hasPELTETRO();
			
			if(isShouldBeEnabled)
				prefPelteTroSettings.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener()
					{
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							readFromPelteTroClicked(getActivity());								
							// Returning false tells the preference framework that the listener did
							// not consume the click.
							return false;
						}
					}			
				);
			else
				prefPelteTroSettings.setVisible(false);
		}
	}
	
	//-----------------------------------------------------------------------------
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		super.onSharedPreferenceChanged(sharedPreferences, key);
		
		CorrectionSources cm = CorrectionSources.getInstance(_isRover, false);

		if(key.equals("RCVBase.Name"))
		{			
			JavadEditTextPreference name_pref = (JavadEditTextPreference) findPreference(key);
			String new_name = (name_pref!=null && name_pref.getText()!=null)? name_pref.getText() : "";
			
			// A rename happens only for a stored source whose name changes beyond letter case. For
			// example, "Base1" to "BASE1" skips the file work and only updates _server._name
			// below.
			if(_initial_server_name!=null && _initial_server_name.length()>0 && !_initial_server_name.equalsIgnoreCase(new_name))
			{
				// A duplicate name aborts with a toast. Because of the return, _server keeps its
				// old name and neither the summaries nor CorrectionSources are updated.
				if(cm.isConfigurationNameExist(new_name))
				{
					String msg = String.format(__("Settings '%s' already exists!"), new_name);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					return;
				}
				
				//Rename store location
				File old_settings = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name+".ini");
				// The old .ini is deleted before saveToFile runs with the new _server._name.
				if(old_settings.exists())
					old_settings.delete();
				
				_server._name = new_name;
				// Later renames compare against the newest stored name, not the one the screen
				// opened with.
				_initial_server_name = new_name;
				_server.saveToFile();
			}

			_server._name = new_name;
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
		}

		setSummaryForPreferences();
		
		// Every preference change, including unrelated keys, pushes the current _server into
		// CorrectionSources.
		cm.updateServerSettingsFor(_server);
	}
	
	//-----------------------------------------------------------------------------
	public void readFromPelteTroClicked(Activity activity)
	{
		// Asks for confirmation first. The positive button starts PelteTroActivity with request
		// code 223, and onActivityResult handles the reply.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.string_warning_string);
		builder.setMessage(R.string.read_from_receiver_warning);
		builder.setPositiveButton(R.string.button_read_from_peltetro,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(getActivity(), PelteTroActivity.class);
					intent.putExtra("IsBase", true);
					startActivityForResult(intent, 223);
				}
			}
		);
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}
		);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.show();
	}
	
	/**
	 * Returns the text after the first occurrence of cmd anywhere in the line, skipping one
	 * separator character, or null when cmd is absent. For example, "rcv/port=8002" with cmd
	 * "rcv/port" gives "8002".
	 */
	public String getCmdSubString(String line, String cmd)
	{
		String r = null;
		
		int index_of_subcommand=line.indexOf(cmd);
		
		if(index_of_subcommand == -1)
			return r;

		r = line.substring(index_of_subcommand+cmd.length()+1);

		return r;
	}
	
	
	/**
	 * Replaces _rcvbase with fresh NetHub-only settings, flags the data as coming from PelteTro,
	 * and then fills fields from the response lines.
	 */
	public void setPelteTroSettingsToControls(String peltetroResponce)
	{
		_server._rcvbase = new RCVBaseSettings();
		_server._rcvbase._tcp_on = false;
		_server._rcvbase._tcpo_on = false;
		_server._rcvbase._nethub_on = true;		
		_server._rcvbase._nethub = new RCVSettings();
		_server._rcvbase._ntripserver_on = false;

		_isFromPelteTro = true;
		
		// A response with no newline, including the empty string, leaves the reset settings in
		// place and returns before the controls are refreshed.
		if(peltetroResponce.indexOf("\n")==-1)
			return;

		final String rcv_name = "rcv/name";
		final String rcv_addr = "rcv/addr";
		final String rcv_port = "rcv/port";
		final String rcv_login = "rcv/login";
		final String rcv_passwd = "rcv/passwd";
		final String rcv_mount_point_id = "rtcm3/base/stid";
		final String message_type = "em,";

		String subcmd = null;

		// The regex is an escaped newline, so this splits on '\n'.
		String lines[] = peltetroResponce.split("\\\n");
		// Each line sets at most one field: the first key found, in the order of this else-if
		// chain, wins. Both rcv/addr and rcv/name write the address, so whichever line comes later
		// in the response decides it.
		for(String line : lines)
		{
			if((subcmd = getCmdSubString(line,rcv_addr)) != null)
			{
				_server._rcvbase._nethub._address = subcmd;				
			}
			else
			if((subcmd = getCmdSubString(line,rcv_name)) != null)
			{
				//Without an explicit address the receiver name is used as address
				_server._rcvbase._nethub._address = subcmd;
			}
			else
			if((subcmd = getCmdSubString(line,rcv_port)) != null)
			{
				// A port that does not parse keeps the value the fresh RCVSettings started with.
				try
				{
					_server._rcvbase._nethub._port = Integer.parseInt(subcmd);
				} catch ( NumberFormatException e)
				{
					
				}
			}
			else
			if((subcmd = getCmdSubString(line,rcv_login)) != null)
			{
				_server._rcvbase._nethub._login = subcmd;
			}
			else
			if((subcmd = getCmdSubString(line,rcv_passwd)) != null)
			{
				_server._rcvbase._nethub._password = subcmd;
			}
			else
			if((subcmd = getCmdSubString(line,message_type)) != null)
			{
				// The message set is kept both as the source's correction type and on the NetHub
				// settings, which updateSettingsFragment later shows.
				_server._correction_type = subcmd;
				_server._rcvbase._nethub._peltetro_message_set = _server._correction_type;
			}
			else
			if((subcmd = getCmdSubString(line,rcv_mount_point_id)) != null)
			{
				try
				{
					// Only the station id is trimmed before parsing; the other values keep any
					// surrounding whitespace.
					_server._rcvbase._nethub._peltetro_mount_point_id = Integer.parseInt(subcmd.trim());
				} catch ( NumberFormatException e)
				{
					
				}
			}
		}

		// Copies the parsed values into the form controls.
		updateSettingsFragment();
	}		
	
	//-----------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// 223 is the request code used when PelteTroActivity is started in readFromPelteTroClicked.
		if (requestCode == 223 && data!=null)
		{
			// A missing extra becomes "", which resets the NetHub settings and returns early in
			// setPelteTroSettingsToControls.
			String serializedPelteTroSettings = data.hasExtra("PelteTroConfiguration") ? data.getStringExtra("PelteTroConfiguration") : "";
			setPelteTroSettingsToControls(serializedPelteTroSettings);
			
			// The reply is consumed here whatever the resultCode, and super is not called for it.
			return;
		} 

		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	//-----------------------------------------------------------------------------
	@Override
	public String checkAndSetServerFromFragment()
	{
		// Returns "" on success, or the first error in this order: duplicate name, connection
		// choice, address, port, then the client part. Fields are written into _server as they
		// pass, so a later error leaves the earlier ones already changed.
		String r = "";

		JavadEditTextPreference name_pref = (JavadEditTextPreference) findPreference("RCVBase.Name");
		String name = (name_pref!=null && name_pref.getText()!=null) ? name_pref.getText().trim() : "";

		// Uniqueness is checked only when the typed name differs from the current one, so
		// re-saving under the same name passes.
		if(!name.equals(_server._name))
		{
			CorrectionSources cm = CorrectionSources.getInstance(_isRover, false);
			if(cm.isConfigurationNameExist(name))
			{
				return String.format(__("Source with name '%s' already exists!"), name);
			}
		}
		
		_server._name = name;

		r = saveConnectedTo();
		if(r!= null && r.length()>0)
		{
			return r;
		}
		
		_server._rcvbase._tcp_on = false;
		_server._rcvbase._tcpo_on = false;
		_server._rcvbase._ntripserver_on = false;
		_server._rcvbase._nethub_on = true;
	
		String address = "";
		JavadEditTextPreference address_pref = (JavadEditTextPreference) findPreference("RCVBase.NetHubAddress");
		if(address_pref!=null && address_pref.getText()!=null)
			address = address_pref.getText().trim();

		if(address.length()==0)
			return __("Wrong NetHub Address!");
		
		_server._rcvbase._nethub._address = address;
		
		// -1 is the fallback: empty or non-numeric text leaves it, and any value of 0 or below is
		// rejected. For example, "abc" gives -1 and returns "Wrong NetHub Port!".
		int port =-1;
		JavadEditTextPreference port_if = (JavadEditTextPreference) findPreference("RCVBase.NetHubPort");
		String sport = (port_if!=null && port_if.getText()!=null) ? port_if.getText().trim() : "";			 		
		try
		{
			port = Integer.parseInt(sport);
		} catch ( NumberFormatException e)
		{
			
		}
		if(port<=0)
			return __("Wrong NetHub Port!");

		_server._rcvbase._nethub._port = port;
		
		JavadEditTextPreference login_if = (JavadEditTextPreference) findPreference("RCVBase.NetHubLogin");
		String login = (login_if!=null && login_if.getText()!=null) ? login_if.getText().trim() : "";
		
		_server._rcvbase._nethub._login = login;
		// Settings entered in the form always have raw mode off.
		_server._rcvbase._nethub._raw = false;
	
		JavadEditTextPreference password_if = (JavadEditTextPreference) findPreference("RCVBase.NetHubPassword");
		String password = (password_if!=null && password_if.getText()!=null) ? password_if.getText().trim() : "";
		
		_server._rcvbase._nethub._password = password;
		
		_server._rcvbase._nethub._peltetro_message_set = getCorrectionPref("RCVBase.PELTETROMessageSet", true);
		
		return checkAndSetServerFromFragmentClient();
	}

	//-----------------------------------------------------------------------------
	@Override
	public void checkInputSettings()
	{
		// Any validation message stops here, before the configuration is saved or anything is sent
		// to the receiver.
		String mess = checkAndSetServerFromFragment();
		if(mess.length()>0)
		{
			if(getActivity()!=null && getActivity() instanceof JavadActivity)
				((JavadActivity) getActivity()).showToastLong(mess);
			return;
		}

		// Saved before the receiver is configured, so the file is written even if the receiver
		// setup fails below.
		_server.saveToFile();

		boolean clientOk = checkInputSettingsClient();
		boolean baseOk = true;

		// Only NetHub parameters go to the receiver. The port becomes a string and the raw flag
		// becomes "on" or "off". The NTRIP server part of _rcvbase is then cleared.
		if(_server._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE && _server._rcvbase != null)
		{
			if(_server._rcvbase._nethub_on && _server._rcvbase._nethub != null)
			{
				ReceiverModel receiverModel = ReceiverModel.getInstance();
				RCVBaseParameters base_params = new RCVBaseParameters();
				base_params._nethub_on = true;
				base_params._nethub = new RCVParameters();
				base_params._nethub.ipAddress = _server._rcvbase._nethub._address;
				base_params._nethub.networkPort = "" + _server._rcvbase._nethub._port;
				base_params._nethub.login = _server._rcvbase._nethub._login;
				base_params._nethub.password = _server._rcvbase._nethub._password;
				base_params._nethub.raw = _server._rcvbase._nethub._raw ? "on" : "off";
				baseOk = receiverModel.setRCVParameters(base_params._nethub);
			}

			_server._rcvbase._ntripserver_on = false;
			_server._rcvbase._ntripserver = null;
		}

		String result;
		// Base failure takes priority over client failure. CorrectionSources is updated only when
		// both succeed.
		if(!baseOk)
			result = __("Setup failed!");
		else if(clientOk)
		{
			result = __("Settings OK");
			CorrectionSources.getInstance(_isRover, false).updateServerSettingsFor(_server);
		}
		else
			result = __("Rover Client Setup failed!");

		restoreGNSSBaseControls();
		((JavadActivity) getActivity()).showToastLong(result);
	}

	//-----------------------------------------------------------------------------
	@Override
	public boolean isRCVAvailable()
	{
		// Both availability checks are fixed to true for this screen type.
		return true;
	}
	
	//-----------------------------------------------------------------------------
	@Override
	public boolean isNtripAvailable()
	{
		return true;
	}
	
	//-----------------------------------------------------------------------------
	@Override
	public void setClientFromServer()
	{
		// Copies the NetHub base connection into both client settings objects. The NTRIP mount
		// point is blanked because NetHub has none here.
		if(_server._ntrip == null)
			_server._ntrip = new NtripSettings();
		
		_server._ntrip._address = _server._rcvbase._nethub._address;
		_server._ntrip._port = _server._rcvbase._nethub._port;
		_server._ntrip._mount_point = "";
		_server._ntrip._login = _server._rcvbase._nethub._login;
		_server._ntrip._password = _server._rcvbase._nethub._password;	
	
		if(_server._rcv == null)
			_server._rcv = new RCVSettings();
		
		_server._rcv._address = _server._rcvbase._nethub._address;
		_server._rcv._port = _server._rcvbase._nethub._port;
		_server._rcv._raw = _server._rcvbase._nethub._raw;
		_server._rcv._login = _server._rcvbase._nethub._login;
		_server._rcv._password = _server._rcvbase._nethub._password;
	}
	
	//-----------------------------------------------------------------------------
	@Override
	public void updateSettingsFragment()
	{
		// For a base whose internet goes through the controller, the base address becomes the
		// controller's current IP address.
		if(!_isRover && _server._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER)
			_server._rcvbase._address = EthernetEnumerator.getIpAddress();

        JavadEditTextPreference name_pref = (JavadEditTextPreference) findPreference("RCVBase.Name");
        name_pref.setText(_server._name);
       	
		JavadEditTextPreference netHubAddress_if = (JavadEditTextPreference) findPreference("RCVBase.NetHubAddress");
		netHubAddress_if.setText(_server._rcvbase._nethub._address);

		JavadEditTextPreference netHubPort_if = (JavadEditTextPreference) findPreference("RCVBase.NetHubPort");
		netHubPort_if.setText(""+_server._rcvbase._nethub._port);

		JavadEditTextPreference netHubLogin_if = (JavadEditTextPreference) findPreference("RCVBase.NetHubLogin");
		netHubLogin_if.setText(_server._rcvbase._nethub._login);

		JavadEditTextPreference netHubPassword_if = (JavadEditTextPreference) findPreference("RCVBase.NetHubPassword");
		netHubPassword_if.setText(_server._rcvbase._nethub._password);
		
		
		final String peltetroMessageSetPrefName = "RCVBase.PELTETROMessageSet";
		ListPreference peltetro_message_set_pref = (ListPreference)findPreference(peltetroMessageSetPrefName);
		// Sets the message-set list by key through setCorrectionPref, with the same true flag that
		// checkAndSetServerFromFragment passes when reading it back.
		setCorrectionPref(peltetroMessageSetPrefName, _server._rcvbase._nethub._peltetro_message_set, true);

		updateSettingsFragmentClient();
	}

	//-----------------------------------------------------------------------------
	@Override
	public void updateModemSettingsFromReceiver()
	{
		// The connection choice is saved and the progress dialog is shown before the worker thread
		// starts querying the receiver.
		saveConnectedTo();
		
		showUpdateProgress();

        // new Handler() binds to the current thread's looper, so posts from the worker run back on
        // this thread.
        _h = new Handler();

        final Runnable r = new Runnable()
        {
            public void run()
            {
		        ReceiverModel receiverModel = ReceiverModel.getInstance();

                // Starts from fresh settings, so any NetHub values not reported by the receiver
                // fall back to RCVSettings defaults.
                _server._rcvbase = new RCVBaseSettings();
		        _server._rcvbase._tcp_on = false;
		        _server._rcvbase._tcpo_on = false;
		        _server._rcvbase._nethub_on = true;
                _server._rcvbase._nethub = new RCVSettings();

                RCVParameters rcv_params = receiverModel.getRCVParameters();
                if(rcv_params!=null)
                {
                    _server._rcvbase._nethub._address = rcv_params.ipAddress;
					try
					{
						// A port that does not parse keeps the default from the new RCVSettings;
						// the same holds for the NTRIP port and GGA below.
						_server._rcvbase._nethub._port = Integer.parseInt(rcv_params.networkPort);
					}catch (NumberFormatException e)
					{
					}

                    _server._rcvbase._nethub._login = rcv_params.login;
                    _server._rcvbase._nethub._password = rcv_params.password;
                    _server._rcvbase._nethub._raw = rcv_params.raw.equals("on");
                }

                receiverModel.getNtripServerParameters();
                // The NTRIP server output is always turned off, whatever the receiver reports for
                // it.
                _server._rcvbase._ntripserver_on = false;
                _server._rcvbase._ntripserver = null;

                // The client NTRIP settings are rebuilt only from the receiver's NTRIP client
                // parameters. When these are null, a blank NtripSettings remains.
                _server._ntrip = new NtripSettings();

                NtripParameters ntrip_params = receiverModel.getNtripParameters();
                if(ntrip_params!=null)
                {
                    _server._ntrip._address = ntrip_params.ipAddress;
					try
					{
						_server._ntrip._port = Integer.parseInt(ntrip_params.networkPort);
					}catch (NumberFormatException e)
					{
					}

                    _server._ntrip._mount_point = ntrip_params.mountPoint;
                    _server._ntrip._login = ntrip_params.login;
                    _server._ntrip._password = ntrip_params.password;
					try
					{
						_server._ntrip._gga = Integer.parseInt(ntrip_params.gga);
					}catch (NumberFormatException e)
					{
					}
                }

				// The RCV client gets the same receiver connection values as the NetHub base
				// above.
				_server._rcv = new RCVSettings();
                if(rcv_params!=null)
                {
                    _server._rcv._address = rcv_params.ipAddress;
					try
					{
						_server._rcv._port = Integer.parseInt(rcv_params.networkPort);
					}catch (NumberFormatException e)
					{
					}

                    _server._rcv._raw = rcv_params.raw.equals("on");
                    _server._rcv._login = rcv_params.login;
                    _server._rcv._password = rcv_params.password;
                }

				// The controls are refreshed before the progress dialog closes, and both run on
				// the handler's thread, not the worker.
				if(_h!=null)
                {
					_h.post(new Runnable() 
					{
				        public void run()
				        {
		                	updateSettingsFragment();
		                	closeProgressDialog();
				        }
				    });
		        
                }
            }
        };
		
        // The thread is started and not joined, so this method returns while the receiver is still
        // being queried.
        Thread t = new Thread(r);
        t.start();
	}
}
//-----------------------------------------------------------------------------
