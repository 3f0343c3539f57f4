/*
 * Edits one frequency-hopping radio correction source as a preference screen. On a fresh creation
 * it loads or creates a ServerSettings entry and copies its FH modem parameters into the widgets.
 * While resumed, it writes each changed preference back into that entry and refreshes the
 * summaries. The zone decides which controls exist: USA and Australia get a frequency-rule list
 * and the USA power list, and Europe gets an editable frequency and the EU power list, with
 * detached controls kept in fields so they can be re-added. Buttons push the settings to the
 * receiver, or read them back on a worker thread whose result reaches the UI thread through a
 * Handler while a progress dialog shows.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.FHModemParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FHPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * The correction source being edited; it is assigned only in onCreate on a fresh creation, and
	 * every handler below reads or writes it.
	 */
	public ServerSettings _server;
	/**
	 * Name the settings had when loaded, used to detect a rename; it is empty for a generated
	 * configuration, so the first name edit does not count as a rename.
	 */
	public String _initial_server_name;
    /**
     * Null whenever no dialog is showing; showUpdateProgress relies on this so it never stacks two
     * dialogs.
     */
    public ProgressDialog	_progressDialog = null;	
    public Handler _h;
    /**
     * Modem letter passed to ReceiverModel; 'b' by default, changed by the "connected to" list:
     * 'c' for internal, otherwise 'd' on Triumph1 or Triumph1M and 'b' on other receivers.
     */
    public char _modem = 'b';
    /**
     * Selects the rover or base CorrectionSources instance and chooses "simrx" over "simtx" as the
     * protocol.
     */
    public boolean _isRover = true;

    public void checkInputSettings()
    {
		// The settings are written to file before the receiver is configured, so the file is saved
		// even when setup fails.
		_server.saveToFile();
        Boolean success = false;
        success = ReceiverModel.getInstance().setFHModemParameters(_server._fh, _modem);
        String strmsg = success ? __("Settings OK") : __("Setup failed!");
        // Only a successful setup registers the settings with CorrectionSources; the toast reports
        // either outcome.
        if(success)
        	CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
        Toast.makeText(getActivity(), strmsg, Toast.LENGTH_LONG).show();
    }
    
	public void closeProgressDialog()
	{
		// Calling this with no dialog showing does nothing; clearing the field lets the next read
		// create a new dialog.
		if (_progressDialog != null)
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        // The base class takes the preference XML resource along with the saved state.
        super.onCreate(savedInstanceState, R.xml.rtk_base_fh);
		getActivity().setTitle(R.string.fh);
		
		// On a restore this block is skipped, so _server and the cached preference fields are set
		// only on a fresh creation.
		if (savedInstanceState == null)
		{
			//Find or create the settings for this fragment
			CorrectionSources cs = CorrectionSources.getInstance(_isRover, false);
			_server = cs.getSelectedCorrectionSource();
			// With no selected source, a new one is created under a generated name.
			if(_server == null)
				_server = new ServerSettings(cs.generateConfigurationName("My FH Radio"));
			// A source without FH parameters gets default ones and is switched to the FH protocol.
			if(_server._fh == null)
			{
				_server._fh = new FHModemParameters();
				_server._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
			}
			// The placeholder name counts as no name: a generated name replaces it and
			// _initial_server_name stays empty.
			if(_server._name != null && !_server._name.equals(cs.NEW_FH_RADIO_STYLENAME()))
				_initial_server_name = _server._name;
			else
			{
				_server._name = cs.generateConfigurationName("My FH Radio");
				_initial_server_name = "";
			}
	    		
	    	//Update the "Base Connected To" listbox
	    	ListPreference lpConnto = (ListPreference)findPreference("FHRadio.connRadioPreference");	
	    	RTKBaseSettingsFragment.updateListOfConnectedToItems(lpConnto);
			RTKBaseSettingsFragment.setConnectedToRadio(lpConnto, _server._base_radio_connected_to);
			
			// Both controls are cached before updateSettingsFragment runs, because the zone logic
			// removes one of them from its category and findPreference can no longer return it.
			_freqRulePreference = (ListPreference)findPreference("FHRadio.FrequencyRule");
			_frequencyPreference = (JavadEditTextPreference)findPreference("FHRadio.Frequency");
 			
			// Widgets are filled before their summaries so the summaries show the values just set;
			// the change listener is not registered yet, so these writes do not fire
			// onSharedPreferenceChanged.
			updateSettingsFragment();
			setSummaryForPreferences();
		}

		{
	    	// Click listeners are attached on every creation, including restores; returning false
	    	// keeps the default click handling.
	    	Preference buttonCheck = (Preference)findPreference("FHRadio.Check");
	    	buttonCheck.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    	{
				@Override
				public boolean onPreferenceClick(Preference arg0) 
				{
					checkInputSettings();
					return false;
				}
	    	});
			
		}
		{
	    	Preference button = (Preference)findPreference("FHRadio.ReceiverSettings");
	    	button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    	{
				public boolean onPreferenceClick(Preference arg0) 
				{
					updateModemSettingsFromReceiver(false);
					return false;
				}
	    	});
		}
		
		{
	    	Preference button = (Preference)findPreference("FHRadio.Info");
	    	button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    	{
				public boolean onPreferenceClick(Preference arg0) 
				{
					// With true the worker thread reads nothing, so the summary shows the info
					// stored by the last full read through getFHInfo.
					updateModemSettingsFromReceiver(true);
	    			updateModemInfoSettings();
					return false;
				}
	    	});
		}
	}
	
	public void onPause() 
    {
        super.onPause();
        // The listener is active only between onResume and onPause, so programmatic changes made
        // before resuming are not copied back.
        if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
        	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onResume() 
    {
        super.onResume();
        if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
        	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
	
	/**
	 * Copies the widget for the changed key into _server; every path except the two early returns
	 * then re-registers the settings and refreshes the summaries.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
		
	  if (key.equals("FHRadio.Name")) {			
			JavadEditTextPreference namePreference = (JavadEditTextPreference) findPreference(key);
			String name = namePreference.getText();
			
			// this is called each time you enter a key pressed in the name field. check if name already exists

			CorrectionSources csources = CorrectionSources.getInstance(_isRover);
		    // A rename needs a stored initial name that differs from the new one, ignoring case.
		    if(_initial_server_name != null && _initial_server_name.length() > 0 && !_initial_server_name.equalsIgnoreCase(name))
		    {	// name was modified by user
		    	// A duplicate returns before anything is stored, so _server keeps its old name
		    	// while the widget shows the duplicate.
		    	if(csources.isConfigurationNameExist(name)){
		    		// this name already exists
		        	String strmsg = String.format(__("Settings '%s' already exists!"), name);
		    		Toast.makeText(getActivity(), strmsg, Toast.LENGTH_LONG).show();
		    		return;
		    	}
	    		// The old .ini file is deleted before saving, so the configuration does not remain
	    		// under both names.
	    		File f = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
	    		if (f.exists())
	    		{
	    			f.delete();
	    		}

		    	_server._name = name;		// rename file.
		    	_initial_server_name = name;
				_server.saveToFile();
		    }
		    // For a configuration without an initial name, the new name is kept only in memory.
		    _server._name = name;
		    _server._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
		
		} else if (key.equals("FHRadio.connRadioPreference")) {
			ListPreference lpConnto = (ListPreference) findPreference(key);
			int index = lpConnto.findIndexOfValue(lpConnto.getValue());
			// Indexes follow the list order: 0 Bluetooth, 1 serial, 2 internal; an unmatched -1
			// leaves the connection unchanged but still sets _modem.
			switch(index)
			{
			case 0:
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
				break;
			case 1:
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
				break;
			case 2:
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
				break;
			}
			ReceiverModel receiverModel = ReceiverModel.getInstance(); 
			if(receiverModel.isTriumph1() || receiverModel.isTriumph1M())
				_modem = index == 2 ?'c':'d';
			else
				_modem = index == 2 ?'c':'b';
			
		}
		else if(key.equals("FHRadio.Zone")) 
		{
			updaterZoneControlValues();
		}
		else if(key.equals("FHRadio.PowerUSA"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int index = lp.findIndexOfValue(lp.getValue());
			// Entry 0 means power 15, so index 3 stores 18; updateSettingsFragment subtracts 15 to
			// reselect it.
			_server._fh.usa_parameters.power = 15 + index;
		}
		else if(key.equals("FHRadio.PowerEU"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int index = lp.findIndexOfValue(lp.getValue());
			// EU power is offset by 7, so index 2 stores 9.
			_server._fh.eu_parameters.power = 7+index;
		}
		else if(key.equals("FHRadio.Protocol"))
		{
			String protocol="";
			ListPreference pref = (ListPreference) findPreference(key);
			// Only value "0" sets a protocol; any other choice writes an empty protocol to both
			// zone parameter sets.
			if( pref.getValue().equals("0") )
				protocol = _isRover ?"simrx":"simtx";
			_server._fh.usa_parameters.protocol = protocol;
			_server._fh.eu_parameters.protocol = protocol;
		}
		else if (key.equals("FHRadio.FrequencyRule"))
		{
			ListPreference pref = (ListPreference) findPreference(key);
			// Parses the entry text rather than the value; both come from the same array in
			// updaterZoneControlValues, so the text is the rule number.
			int frnumber = Integer.parseInt((String) pref.getEntry());
			_server._fh.usa_parameters.frule = frnumber;
		}
		else if (key.equals("FHRadio.Frequency"))
		{
			// A frequency is accepted when it parses, lies within 868000000 to 870000000 Hz
			// inclusive, and is a multiple of 6250; for example, 869000000 is 139040 times 6250
			// and passes.
			String error = "";
			Integer freqNumber = 0;
			JavadEditTextPreference freqPref = (JavadEditTextPreference) findPreference(key);
			String freq = freqPref.getText();
			try
			{
				freqNumber = Integer.parseInt(freq);
			} catch(NumberFormatException e)
			{
				e.printStackTrace();
				error = __("Wrong frequecy!");
			}
			if(error.length() == 0)
			{
				boolean rightfreq = 	freqNumber >= 868000000 && freqNumber <= 870000000;
				boolean rightstep = 	freqNumber % 6250 == 0;
				if (!rightfreq)
				{
					error = __("Wrong frequecy!") + "\n" + String.format(__("Frequency should be from %1$d to %2$d"),868000000,870000000);
				}
				// The step check runs last, so when both checks fail its message is the one shown.
				if (!rightstep)
				{
					error = __("Wrong frequecy!") + "\n" + __("Frequency should be a multiply of 6250Hz!");
				}
			}
			// rx and tx are always written together, so on rejection the widget is reset to the
			// last accepted value; when that changes the text, this listener fires again with the
			// restored value.
			if(error.length() == 0)
			{
				_server._fh.eu_parameters.frequency_rx = freqNumber;
				_server._fh.eu_parameters.frequency_tx = freqNumber;
			}
			else
			{
				//Error - value of frequency inappropriate
				freqPref.setText(String.valueOf(_server._fh.eu_parameters.frequency_rx));
				Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
			}
		}
		else if(key.equals("FHRadio.SimplexScrambling"))
		{
			CheckBoxPreference cbpScrambling = (CheckBoxPreference) findPreference(key);
			// Scrambling and FEC are written to both zone sets, so switching zone keeps them.
			_server._fh.eu_parameters.scrambling = cbpScrambling.isChecked();
			_server._fh.usa_parameters.scrambling = cbpScrambling.isChecked();
		}
		else if(key.equals("FHRadio.SimplexErrorCorrection"))
		{
			CheckBoxPreference cbpCorrection = (CheckBoxPreference) findPreference(key);
			_server._fh.eu_parameters.fec = cbpCorrection.isChecked();
			_server._fh.usa_parameters.fec = cbpCorrection.isChecked();
		}		
		else if(key.equals("FHRadio.CorrectionTypeSimple"))
		{
		    	ListPreference lp = (ListPreference) findPreference(key);
		    	int index = lp.findIndexOfValue(lp.getValue());
		    	// Entry 3 of the simple list switches to the extended list: it is shown with the
		    	// current type preselected, and its dialog opens 2000 ms later. The correction
		    	// type stays unchanged until a choice is made there.
		    	if(index == 3)
		    	{
		    		_simpleCorrTypePref = lp;
		    		lp.setVisible(false);
		    		// The switch needs the extended list cached by updateSettingsFragment; without
		    		// it the simple list is only hidden.
		    		if(_extendedCorrTypePref != null)
		    		{
		    			_extendedCorrTypePref.setVisible(true);
						index = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
						// A type missing from the extended list clears the summary instead of
						// selecting an entry.
						if (index >= 0 && index < _extendedCorrTypePref.getEntries().length)
							_extendedCorrTypePref.setValueIndex(index);
						else 
							_extendedCorrTypePref.setSummary("");
		                
		                (new Timer()).schedule(
		                    new TimerTask() 
		                    {
		                        // Runs on the Timer thread after the delay; the null check skips
		                        // the dialog when no manager is available.
		                        public void run() 
		                        {
		                            if (getPreferenceManager() != null)
		                                getPreferenceManager().showDialog(_extendedCorrTypePref);
		                        }
		                    }, 2000);
		    		}
		    		return;
		    	}
		    	_server._correction_type = RTKBaseParameters.getSimpleCorrectionString(index);
		}
		else if(key.equals("FHRadio.CorrectionTypeExtended"))
		{
		    ListPreference lp = (ListPreference) findPreference(key);
		    int index = lp.findIndexOfValue(lp.getValue());
		    _server._correction_type = RTKBaseParameters.getExtendedCorrectionString(index);
		}		
		else if(key.equals("FHRadio.CorrectionPeriod"))
		{
		    ListPreference lp = (ListPreference) findPreference(key);
		    int index = lp.findIndexOfValue(lp.getValue());
		    double d=5.0;
		    // Mapping depends on list length: with more than 3 entries, indexes 1 to 4 give 0.5,
		    // 0.2, 2.0 and 5.0 s; with fewer, 1 gives 2.0 and 2 gives 5.0; any other index gives
		    // 1.0. The initial 5.0 is always overwritten.
		    if(lp.getEntries().length > 3)
		    {
			    switch(index)
			    {
			    case 1: d = 0.5; break;
			    case 2: d = 0.2; break;
			    case 3: d = 2.0; break;
			    case 4: d = 5.0; break;
			    default: d = 1.0; break;
			    }
		    }
		    else
		    {
			    switch(index)
			    {
			    case 1: d = 2.0; break;
			    case 2: d = 5.0; break;
			    default: d = 1.0; break;
			    }
		    }
		    _server._correction_period = d;
		    // Only a period below 0.21, that is 0.2 s, gives "single"; 0.5 gives "double".
		    _server._fh.usa_parameters.redundance = d < 0.21 ? "single" : "double";
		}
		// Keeps CorrectionSources in step after each change; the file itself is written only by
		// checkInputSettings or a rename.
		CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
		setSummaryForPreferences();
	}	
	
	@Override
	public void setSummaryForPreferences() 
    {
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
    	Map<String, ?> prefsMap = sharedPrefs.getAll();
        // Walks every key in the default SharedPreferences; keys with no preference on this
        // screen, including detached controls, are skipped.
        for (String prefName : prefsMap.keySet()) 
       	{
       		Preference prefence = findPreference(prefName);
       		if (prefence == null)
       		{
       			continue;
       		}
       		CharSequence summary = "";
       		if (prefence instanceof ListPreference) 
       		{
       			summary = ((ListPreference) prefence).getEntry();
       		} 
       		else if (prefence instanceof EditTextPreference) 
       		{
       			summary = ((JavadEditTextPreference) prefence).getText();
       		}
       		else if (prefence instanceof CoordinatePickerPreference) 
       		{
       			CoordinatePickerPreference pref = (CoordinatePickerPreference) prefence;
    				String[] coord = pref.getPosition();
    				String[] CWSLongCoordinateName = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
    				// Needs at least three coordinate names and three position values, shown one
    				// per line.
    				summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",
    						CWSLongCoordinateName[0], coord[0],
    						CWSLongCoordinateName[1], coord[1],
    						CWSLongCoordinateName[2], coord[2]
    								);
       		}
       		else  
       		{
       			continue;
       		}
       		prefence.setSummary(summary);
       	}
    }

	public final void showUpdateProgress()
	{
		// A dialog is created only when none exists and the activity is not finishing; it cannot
		// be cancelled, so it stays until closeProgressDialog.
		if (_progressDialog == null && getActivity() != null && !getActivity().isFinishing()) 
		{
			_progressDialog = new ProgressDialog(getActivity());
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage(__("Reading setting..."));
			_progressDialog.show();
		}
	}
	
	/**
	 * Set before the worker thread starts, which then reads it to decide whether to query the
	 * receiver.
	 */
	public boolean _isOnlyInfo;
	public final void updateModemInfoSettings()
	{
		// The summary is left as it is when the server, its FH parameters or their info are
		// missing.
		if(_server != null && _server._fh != null && _server._fh.info != null)
			findPreference("FHRadio.Info").setSummary("Model:" + _server._fh.info.model + "  Id:" + _server._fh.info.id + "  HW:" + _server._fh.info.hw 
		    		+ "\nFirmware:" + _server._fh.info.fw + "    Bootloader:" + _server._fh.info.bl 
		    		+ "\nS/N:" + _server._fh.info.sn + "   FCCID" + _server._fh.info.fccid + "   IC:" + _server._fh.info.ic);
	}
	
	public final void updateModemSettingsFromReceiver(boolean info)
	{
		showUpdateProgress();
		_isOnlyInfo = info;
		// The Handler binds to the calling thread, so this must be called from the UI thread for
		// the posted update to touch the widgets.
		_h = new Handler();
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				ReceiverModel receiverModel = ReceiverModel.getInstance();
				FHModemParameters fh = null;
				if(!_isOnlyInfo)
				{
					fh = receiverModel.getFHModemParameters(_modem);
					receiverModel.getFHInfo(fh, _modem);
					// Replaces the whole parameter object, discarding edits not yet sent to the
					// receiver.
					_server._fh = fh;
				}
				if(_h != null)_h.post(new Runnable()
				{
					public void run() 
					{
						// Widgets are refilled before the dialog closes, so the user waits until
						// the read values are shown.
						updateSettingsFragment();
						closeProgressDialog();
					}
				});
			}
		}).start();
	}
	
	//this method update values of all parameters in the fragment
    public final void updateSettingsFragment() 
	{
    	JavadEditTextPreference namePreference = (JavadEditTextPreference)findPreference("FHRadio.Name");
		// Fills the widgets from _server: name first, then zone-dependent controls, then
		// modulation, correction type and period.
		namePreference.setText(_server._name);
    	updaterZoneControlValues();
    	// regulatory domain
    	ListPreference zoneListPreference = (ListPreference) findPreference("FHRadio.Zone");
		int zoneParam = zoneListPreference.findIndexOfValue(zoneListPreference.getValue());		
		// With no zone selected, USA is chosen; updaterZoneControlValues already ran with index -1
		// above, and this selection re-runs it only while the change listener is registered.
		if(zoneParam == -1)
		{
			// set default parameter
			zoneParam = 0;
			zoneListPreference.setValueIndex(zoneParam);			
		}
		
		PreferenceCategory pcHeaderMode = ((PreferenceCategory)findPreference("FHRadio.HeaderMode"));
		ListPreference lpFreqRule = (ListPreference) findPreference("FHRadio.FrequencyRule");
		JavadEditTextPreference frequency = (JavadEditTextPreference)findPreference("FHRadio.Frequency");
		if(_server != null && _server._fh != null)
		{
			int index = -1;
			boolean scrambling = true;
			boolean fec = true;
			switch(zoneParam)
			{
			case 0: // USA
			case 1: // Australia
			{
				// The stored rule is both looked up as a value and selected as an index;
				// Australia's rule carries an offset of 10, so a stored 12 looks up "2".
				if( zoneParam == 0 )
				{
					if(lpFreqRule != null && lpFreqRule.findIndexOfValue(String.valueOf(_server._fh.usa_parameters.frule)) >= 0)
						lpFreqRule.setValueIndex(_server._fh.usa_parameters.frule);
				}
				else
				{
					if(lpFreqRule != null && lpFreqRule.findIndexOfValue(String.valueOf(_server._fh.usa_parameters.frule - 10)) >= 0)
						lpFreqRule.setValueIndex(_server._fh.usa_parameters.frule - 10);
				}
				int power = _server._fh.usa_parameters.power;
				ListPreference lp = (ListPreference) findPreference("FHRadio.PowerUSA");
				lp.setVisible(true);
				// Out-of-range power clears the selection with an empty value.
				int i = power - 15;
				if (i >= 0 && i < lp.getEntryValues().length)
					lp.setValueIndex(i);
				else 
					lp.setValue("");

				((ListPreference) findPreference("FHRadio.PowerEU")).setVisible(false);

				// Modulation index 0 is chosen only for "gmsk"; otherwise it stays -1 and the
				// modulation list is left alone.
				if (_server._fh.usa_parameters.modulation.equals("gmsk"))
					index = 0;
				scrambling = _server._fh.usa_parameters.scrambling;
				fec = _server._fh.usa_parameters.fec;
			}break;
			case 2: // Europe
			{
				// The European frequency field shows the tx frequency.
				frequency.setText(""+ _server._fh.eu_parameters.frequency_tx);
				// set power
				int power = _server._fh.eu_parameters.power;
				ListPreference lp = (ListPreference) findPreference("FHRadio.PowerEU");
				lp.setVisible(true);
				int i = power - 7;
				if (i >= 0 && i < lp.getEntryValues().length)
					lp.setValueIndex(i);
				else 
					lp.setValue("");

				((ListPreference) findPreference("FHRadio.PowerUSA")).setVisible(false);

				if (_server._fh.eu_parameters.modulation.equals("gmsk"))
					index = 0;
				scrambling = _server._fh.eu_parameters.scrambling;
				fec = _server._fh.eu_parameters.fec;
			}break;
			// zoneParam is at least 0 here, so for a zone index above 2 both power lists keep
			// their visibility and modulation index 0 is selected.
			default:
			{
				if(zoneParam == -1)
				{
					((ListPreference) findPreference("FHRadio.PowerUSA")).setVisible(false);
					((ListPreference) findPreference("FHRadio.PowerEU")).setVisible(false);
				}
				index = 0;
			}
			}
			// protocol
			ListPreference pref = (ListPreference) findPreference("FHRadio.Protocol");
			// The protocol is always reset to the first entry, whatever protocol is stored.
			if(pref.getEntryValues().length > 0)
				pref.setValueIndex(0);
	
			pref = (ListPreference) findPreference("FHRadio.SimplexModulation");
			if(index >= 0 && index < pref.getEntryValues().length )
				pref.setValueIndex(index);
			CheckBoxPreference cbp = (CheckBoxPreference)findPreference("FHRadio.SimplexScrambling");
			cbp.setChecked( scrambling );
			cbp = (CheckBoxPreference)findPreference("FHRadio.SimplexErrorCorrection");
			cbp.setChecked( fec );

			// correction type
			if(_server._correction_type == null)
				_server._correction_type ="";
	
			ListPreference lpsimple = (ListPreference) findPreference("FHRadio.CorrectionTypeSimple");
			ListPreference lpextended = (ListPreference) findPreference("FHRadio.CorrectionTypeExtended");
			int simpleCorrectionPosition = RTKBaseParameters.getSimpleCorrectionPosition(_server._correction_type);
			int extendedCorrectionPosition = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
			// Only the list that cannot hold the type is hidden and cached; the other keeps its
			// current visibility.
			if(simpleCorrectionPosition >= 0 ) // standard correction name
			{
				_extendedCorrTypePref = lpextended;
				lpextended.setVisible(false);
				index = simpleCorrectionPosition;
			}
			else
			{
				// extended correction type
				_simpleCorrTypePref = lpsimple;
				lpsimple.setVisible(false);
				// From here lpsimple refers to whichever list holds the type.
				lpsimple = lpextended;
				index = extendedCorrectionPosition;
			}
			if (index >= 0 && index < lpsimple.getEntries().length) 
				lpsimple.setValueIndex(index);
			else 
				lpsimple.setSummary("");

			// correction period
		    pref = (ListPreference) findPreference("FHRadio.CorrectionPeriod");
		    double d = _server._correction_period;
		    // Reverses the period mapping with a tolerance of 0.0001; for example, 0.2 selects
		    // index 2 on a five-entry list, but index 0 on a three-entry list.
		    if(pref.getEntryValues().length > 3)
		    {
			    if(Math.abs(d - 0.5) < 0.0001)
					index = 1;
			    else if(Math.abs(d - 0.2) < 0.0001)
					index = 2;
			    else if(Math.abs(d - 2.0) < 0.0001)
					index = 3;
			    else if(Math.abs(d - 5.0) < 0.0001)
					index = 4;
				else
					index = 0;
		    }
		    else
		    {
			    if(Math.abs(d - 2.0) < 0.0001)
					index = 1;
			    else if(Math.abs(d - 5.0) < 0.0001)
					index = 2;
				else
					index = 0;
		    }
			pref.setValueIndex(index);
		}
    }
    
    /**
     * Writes "usa", "aus" or "eu" for zone index 0, 1 or 2 into the FH parameters, leaving the
     * zone unchanged for other indexes. It then adds or removes the rule and frequency controls in
     * the "FHRadio.FH" category so it holds only the control the zone uses.
     */
    public void updaterZoneControlValues()
	{
		ListPreference pref = (ListPreference) findPreference("FHRadio.Zone");
		int index = pref.findIndexOfValue(pref.getValue());
		switch(index)
		{
		case 0:_server._fh.zone = "usa"; break;
		case 1:_server._fh.zone = "aus"; break;// australia
		case 2:_server._fh.zone = "eu"; break;
		}

		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("FHRadio.FH");
		ListPreference lpFreqRule = (ListPreference) findPreference("FHRadio.FrequencyRule");
		JavadEditTextPreference frequency = (JavadEditTextPreference)findPreference("FHRadio.Frequency");
		if(_server == null || _server._fh == null)
			return;
		
		switch(index)
		{
		case 0: // USA
		case 1: // Australia
		{
			//Remove EU_Frequency preferences
			if(frequency != null)
				preferenceCategory.removePreference(frequency);
	
			// A removed control is no longer found, so the cached one is re-added.
			if(lpFreqRule == null)
			{
				preferenceCategory.addPreference(_freqRulePreference);
				lpFreqRule = _freqRulePreference;
			}
			if(index == 0)
			{ //USA
				if(lpFreqRule == null)
					return;
				// Entries and values come from the same array, so the entry text equals the value,
				// which the FrequencyRule handler parses.
				lpFreqRule.setEntries(R.array.freqruleusaarray);
				lpFreqRule.setEntryValues(R.array.freqruleusaarray);
				// The rule is selected only when its lookup index is above 0; a rule matching the
				// first entry leaves the current selection.
				if(lpFreqRule.findIndexOfValue(String.valueOf(_server._fh.usa_parameters.frule)) > 0)
					lpFreqRule.setValueIndex(_server._fh.usa_parameters.frule);
			}
			else
			{//Australia
				if(lpFreqRule == null)
					return;
				lpFreqRule.setEntries(R.array.freqruleausarray);
				lpFreqRule.setEntryValues(R.array.freqruleausarray);
				if(lpFreqRule.findIndexOfValue(String.valueOf(_server._fh.usa_parameters.frule - 10)) > 0)
					lpFreqRule.setValueIndex(_server._fh.usa_parameters.frule - 10);
			}
		}break;
		case 2: // Europe
		{
			if(lpFreqRule != null)
				preferenceCategory.removePreference(lpFreqRule);
			if(frequency == null)
			{
				// Re-adds the frequency field cached in onCreate after another zone removed it.
				preferenceCategory.addPreference(_frequencyPreference);
				frequency = _frequencyPreference;
			}
			//Eurepian parameters
			frequency.setText(""+ _server._fh.eu_parameters.frequency_tx);
		}break;
		default: // other
		{
			// Other zones show neither the frequency rule nor the frequency.
			if(frequency != null)
				preferenceCategory.removePreference(frequency);
			if(lpFreqRule != null)
				preferenceCategory.removePreference(lpFreqRule);
		}
		}
	}

	/**
	 * Holds the frequency-rule control while it is detached from its category, so a zone change
	 * can re-add it.
	 */
	public ListPreference _freqRulePreference;
	
	/**
	 * Cached when one correction list is hidden, so switching from the simple list can find and
	 * show the extended one.
	 */
	public ListPreference _extendedCorrTypePref;
	public ListPreference _simpleCorrTypePref;

	/**
	 * Holds the European frequency field while it is detached for the USA or Australia zones.
	 */
	public JavadEditTextPreference _frequencyPreference;
}
