/*
 * Edits one CSD direct-call correction source. It picks the selected ServerSettings from
 * CorrectionSources, or creates one with CSDParameters, and copies it into the preference widgets.
 * While the screen is resumed, each changed preference is written back into _server and pushed to
 * CorrectionSources. Three clickable preferences drive the receiver. Check sends the CSD
 * parameters through ReceiverModel and reports the result in a toast. ReceiverSettings reads
 * parameters back on a worker thread, under a progress dialog, and refreshes the widgets through a
 * Handler. Two correction-type lists share one slot, and only one of them is visible at a time.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.CSDParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class CSDPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public ListPreference		 		_simpleCorrTypePref;
	public ListPreference 		 		_extendedCorrTypePref;
	
	public ServerSettings _server;
	
	/**
	 * Non-null only while a dialog is showing; showUpdateProgress and closeProgressDialog rely on
	 * this to avoid a second dialog.
	 */
	public ProgressDialog _progressDialog = null;
	
	public Handler _h;
	
	/**
	 * Modem letter passed to the ReceiverModel CSD calls; it starts at 'b' and is recomputed only
	 * when the radio connection preference changes.
	 */
	public char _modem = 'b';
	
	/**
	 * Written on the UI thread before the worker starts; the worker reads it to decide whether to
	 * query the receiver.
	 */
	public boolean _isOnlyInfo;
	/**
	 * Selects which CorrectionSources instance is read and updated.
	 */
	public boolean _isRover = true;
	
    public final void showUpdateProgress() 
    {
    	// A dialog is created only when none is open and the activity exists and is not finishing,
    	// so repeated calls do not stack dialogs.
    	if( _progressDialog==null && getActivity()!=null && !getActivity().isFinishing() ) {
    		_progressDialog = new ProgressDialog(getActivity());
    		_progressDialog.setCancelable(false);
    		_progressDialog.setCanceledOnTouchOutside(false);
    		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		_progressDialog.setMessage(__("Reading setting..."));
    		_progressDialog.show();
    	}
    }
    
    public void closeProgressDialog() 
    {
    	// Does nothing when no dialog is open; clearing the field lets the next showUpdateProgress
    	// create a new one.
    	if( _progressDialog!=null ) {
    		_progressDialog.dismiss();
    		_progressDialog = null;
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.rtk_base_csd);
		
		// Choosing the server and filling the widgets happen only when there is no saved state;
		// the click listeners below are attached in both cases.
		if( savedInstanceState==null ) {
			CorrectionSources corrSrv = CorrectionSources.getInstance(_isRover); 
			_server = corrSrv.getSelectedCorrectionSource();
			if( _server==null ) 
				_server = new ServerSettings( corrSrv.generateConfigurationName("My Direct Call (CSD)") );
			
			// A server without CSD parameters gets fresh ones, and its protocol is forced to CSD.
			if( _server._csd==null ) {
				_server._csd = new CSDParameters();
				_server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
			}
			
			// A missing name, or the placeholder name for a new CSD call, is replaced by a
			// generated configuration name.
			if( _server._name==null || _server._name.equals(corrSrv.NEW_CSD_CALL_STYLENAME()) )
				_server._name = corrSrv.generateConfigurationName("My Direct Call (CSD)");
			
			// The radio connection is reset to INTERNAL on first creation, and the list is rebuilt
			// and set to match.
			_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
			final ListPreference BTConnPref = ((ListPreference)findPreference("CSD.connRadioPreference"));
			RTKBaseSettingsFragment.updateListOfConnectedToItems(BTConnPref);						
			RTKBaseSettingsFragment.setConnectedToRadio(BTConnPref, _server._base_radio_connected_to);			

			// These widget writes happen in onCreate, before onResume registers the change
			// listener, so they are not copied back into _server.
			updateSettingsFragment();
							
			setSummaryForPreferences();
		}
		
		findPreference("CSD.Check").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		    	checkInputSettings(); 
		    	// Returning false leaves the click to the preference's default handling.
		    	return false;
		    }
		});
		
		findPreference("CSD.ReceiverSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		    	updateModemSettingsFromReceiver(false);
		    	return false;
		    }
		});
		
		findPreference("CSD.Info").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		    	// The true flag makes the worker skip the receiver query, and the summary is
		    	// rebuilt at once from the info already held, without waiting for the worker.
		    	updateModemSettingsFromReceiver(true); 
		        updateModemInfoSettings();
		    	return false;
		    }
		});
	}	
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// The listener is attached only between onResume and onPause, so changes made while paused
		// are not copied into _server.
		if( getPreferenceScreen()!=null && getPreferenceScreen().getSharedPreferences()!=null )
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
    public void onResume()
	{
    	super.onResume();

    	if( getPreferenceScreen()!=null && getPreferenceScreen().getSharedPreferences()!=null )
    		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		String toastTxt = "";
		
        if( key.equals("CSD.Name") ) {
        	JavadEditTextPreference editpref = (JavadEditTextPreference)findPreference(key);
        	_server._name = editpref.getText();
        	_server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
        } else
        if( key.equals("CSD.connRadioPreference")) {
        	final ListPreference BTConnPref = ((ListPreference)findPreference(key));
        	// Positions 0, 1 and 2 map to BLUETOOTH_B, SERIAL_B and INTERNAL; any other position
        	// keeps the old connection but still recomputes _modem.
        	int index = BTConnPref.findIndexOfValue(BTConnPref.getValue());

        	switch( index ) {
			case 0: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B; break;
			case 1: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B; break;
			case 2: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL; break;
        	}
        	
    		ReceiverModel model = ReceiverModel.getInstance();
        	// Example: position 2 gives 'c'; position 0 gives 'd' on a Triumph1 or Triumph1M
        	// receiver and 'b' on any other.
        	_modem = (index==2 ? 'c' : model.isTriumph1()||model.isTriumph1M() ? 'd' : 'b');
		} else
		if( key.equals("CSD.Phone") ) {
			JavadEditTextPreference editpref = (JavadEditTextPreference)findPreference(key);
        	_server._csd.phone = editpref.getText();
		} else
		if( key.equals("CSD.ACBSTRate") ) {
			JavadEditTextPreference editpref = (JavadEditTextPreference)findPreference(key);
			try {
				_server._csd.ACBSTDataRate = Integer.parseInt(editpref.getText());
			} catch (NumberFormatException nfe) 
			{
				// Non-numeric text such as "9600x" stores a rate of 0 and queues the warning toast
				// shown after this branch chain.
				_server._csd.ACBSTDataRate = 0;
				toastTxt = __("Wrong CBST Rate!");
			}
		} else
		if( key.equals("CSD.GSMHotStart") ) {
			final ListPreference gsmHotStartPref = ((ListPreference)findPreference(key));
        	int index = gsmHotStartPref.findIndexOfValue(gsmHotStartPref.getValue());
        	// Only the second entry turns hot start on.
        	_server._csd.GSMHotStart = (index==1 ? true : false);
		} else
		if( key.equals("CSD.simCardPreference") ) {
			final ListPreference simCardPref = ((ListPreference)findPreference(key));
        	int index = simCardPref.findIndexOfValue(simCardPref.getValue());
        	
        	// Turns the zero-based list position into a one-based SIM number; an unmatched value
        	// (-1) becomes 0 and is clamped to SIM 1, and position 1 becomes SIM 2.
        	index++;
        	if( index<1 || index>2 )
        		index = 1;
        	
        	_server._csd.simCard = index;
		} else 		        
    	if( key.equals("CSD.CorrectionTypeSimple") ) 
    	{
    		final ListPreference listPreference = ((ListPreference)findPreference(key));
    		int index = listPreference.findIndexOfValue(listPreference.getValue());
    		// the fourth entry switches over to the extended correction list
    		if (index == 3) {
    			// The simple list is hidden and the extended list is shown, preselected at the
    			// current type's extended position, or with an empty summary when the type is not
    			// there.
    			_simpleCorrTypePref = listPreference;
    			_simpleCorrTypePref .setVisible(false);
    			if( _extendedCorrTypePref!=null ) {
    				_extendedCorrTypePref .setVisible(true);
    				int extIndex = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
    				if( extIndex>=0 && extIndex<_extendedCorrTypePref.getEntries().length )
    					_extendedCorrTypePref.setValueIndex(extIndex);
    				else 
    					_extendedCorrTypePref.setSummary("");    				
    				
    				// After 2000 ms a Timer thread opens the extended list's dialog, skipping it
    				// if the fragment no longer has a preference manager.
    				new java.util.Timer().schedule(
    						new java.util.TimerTask() {
    							@Override
    							public void run() {
    								if (getPreferenceManager() != null)
    									getPreferenceManager().showDialog(_extendedCorrTypePref);
    							}
    						}, 
    						2000L);    			
    			}
    				
    			// Returns before saving, so the stored correction type stays as it was until an
    			// extended entry is chosen.
    			return;
    		} else {
    			_server._correction_type = RTKBaseParameters.getSimpleCorrectionString(index);
    			// Either list choice resets the correction period to 1.
    			_server._correction_period = 1;
    		}
    	} else
    	if( key.equals("CSD.CorrectionTypeExtended") ) {
    		final ListPreference listPreference = ((ListPreference)findPreference(key));
    	    int index = listPreference.findIndexOfValue(listPreference.getValue());
    				    
    		_server._correction_type = RTKBaseParameters.getExtendedCorrectionString(index);
    		_server._correction_period = 1;
    	} 
		
		// Only a failed rate parse sets the toast text.
		if( toastTxt.length()>0 ) {
			Toast toast = Toast.makeText(getActivity(), toastTxt, Toast.LENGTH_LONG);
			toast.show();			
		}
		
		// Every change that gets this far, including keys not matched above, pushes the whole
		// _server to CorrectionSources and refreshes all summaries.
		CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
		
		setSummaryForPreferences();
	}
	
	@Override
    public void setSummaryForPreferences() {
		// Walks every key in the default shared preferences and skips keys with no preference on
		// this screen. List preferences show their entry label, and edit-text preferences show
		// their text. Coordinate pickers show three "name : value" lines, and other types keep
		// their summary.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		java.util.Set<String> keys = prefs.getAll().keySet();
		
		for (String key : keys) {
			Preference pref = findPreference(key);
			if( pref==null ) continue;

			CharSequence summary = null;
			if (pref instanceof ListPreference) {
				ListPreference listPref = (ListPreference) pref;
				summary = listPref.getEntry();
			} else if (pref instanceof EditTextPreference) {
				EditTextPreference editTextPref = (JavadEditTextPreference)pref;
				summary = editTextPref.getText();
			} else if (pref instanceof CoordinatePickerPreference) {
	            CoordinatePickerPreference latPref = (CoordinatePickerPreference)pref;
	            String[] latlh = latPref.getPosition();
	            
	            String[] names = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
	            summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", 
	            		names[0], latlh[0], 
	            		names[1], latlh[1], 
	            		names[2], latlh[2]);
	        } else continue;

			pref.setSummary(summary);
		}
	}
	
	public void checkInputSettings() 
	{
		// The server is saved to file before the receiver call, so it is saved whatever the
		// receiver answers.
		_server.saveToFile();
		
		String txt;
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		ReceiverModel.CSDParamResult result = receiverModel.setCSDParameters(_server._csd, _modem);
		if( result!=ReceiverModel.CSDParamResult.OK ) {
			// Each known error code gets its own message and any other non-OK result gets "Setup
			// failed!", and either passes through __ for translation.
			switch( result ) {
				case ERR_DIAL: txt = "CSD dial Number setup error"; break;
				case ERR_SPEED: txt = "CSD speed setup error"; break;
				case ERR_SHOTSTART: txt = "CSD hotstart setup error"; break;
				case ERR_MODE: txt = "CSD mode setup error"; break;
			    case ERR_SIM: txt = "CSD sim setup error"; break;
				default:
					txt = "Setup failed!";
			}
			
			txt = __(txt);
		}
		else {
			txt = __("Settings OK");
			// CorrectionSources is updated here only when the receiver accepted the parameters.
			CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
		}

		Toast toast = Toast.makeText(getActivity(), txt, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public final void updateModemInfoSettings() 
	{
		// The summary is rewritten only when modem info exists; otherwise it keeps its previous
		// text.
		if( _server!=null && _server._csd!=null && _server._csd.info!=null ) {
			findPreference("CSD.Info").setSummary("Vendor:"+_server._csd.info.vendor+"   Model:"+_server._csd.info.model+'\n'+
					"S/N:"+_server._csd.info.sn+"   FCCID"+_server._csd.info.fccid+"   IC:"+_server._csd.info.ic);
		}
		
	}
	
	public final void updateSettingsFragment() 
	{
		if( _server!=null && _server._csd!=null ) {
			((JavadEditTextPreference)findPreference("CSD.Name")).setText(_server._name);
			((JavadEditTextPreference)findPreference("CSD.Phone")).setText(_server._csd.phone);
			((JavadEditTextPreference)findPreference("CSD.ACBSTRate")).setText(""+_server._csd.ACBSTDataRate);
			((ListPreference)findPreference("CSD.GSMHotStart")).setValueIndex(_server._csd.GSMHotStart ? 1 : 0);
			

			final ListPreference simCardPref = ((ListPreference)findPreference("CSD.simCardPreference"));
			// simCard is one-based; a value outside the list, such as 0 or 3 with two entries,
			// leaves the list as it was.
			int index = _server._csd.simCard-1;
			if( index>=0 && index<simCardPref.getEntryValues().length ) 
				simCardPref.setValueIndex(index);
			 
			
			// A null correction type is replaced by an empty string so the position lookups get a
			// string.
			if (_server._correction_type == null)
				_server._correction_type = "";
			
			ListPreference simpleCorrectionPref = ((ListPreference)findPreference("CSD.CorrectionTypeSimple"));
			ListPreference extendedCorrectionPref = ((ListPreference)findPreference("CSD.CorrectionTypeExtended"));
			index = RTKBaseParameters.getSimpleCorrectionPosition(_server._correction_type);
			int extIndex = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
			
			// only one of the two lists stays visible; simpleCorrectionPref ends up as the visible one
			if( index>=0 ) {
				// Example: a type found at simple position 2 hides the extended list and selects
				// entry 2. A type found only at extended position 5 hides the simple list and
				// selects extended entry 5. A type in neither list hides the simple list and
				// clears the extended summary.
				_extendedCorrTypePref = extendedCorrectionPref;
				_extendedCorrTypePref.setVisible(false);
			} else {
				_simpleCorrTypePref = simpleCorrectionPref;
				_simpleCorrTypePref.setVisible(false);
				simpleCorrectionPref = extendedCorrectionPref;
				index = extIndex;
			}
			
			if( index>=0 && index<simpleCorrectionPref.getEntries().length ) {
				simpleCorrectionPref.setValueIndex(index);
			} else {
				simpleCorrectionPref.setSummary("");
			}
		}
	}

	
	public final void updateModemSettingsFromReceiver(boolean isOnlyInfo) 
	{
		// The dialog opens before the worker starts and is closed by the runnable posted back when
		// the worker finishes.
		showUpdateProgress();
		
		_isOnlyInfo = isOnlyInfo;
		
    	// The Handler is created on the calling thread, the UI thread for the click listeners, so
    	// the posted refresh runs there.
    	_h = new Handler();
		Runnable r = new Runnable() {
		    public void run() {
				 CSDParameters csd = null;
				 ReceiverModel instance = ReceiverModel.getInstance();
				 if( !_isOnlyInfo ) {
					 // A full read fetches the parameters, fills their info with a second call,
					 // and then replaces _server._csd; the info-only path reads nothing and just
					 // refreshes the widgets.
					 csd = instance.getCSDParameters(_modem);
					 instance.getCSDInfo(csd, _modem);
					 
						 _server._csd = csd;						 
				 }
				 
				 if( _h!=null )  
					 _h.post(new Runnable() {
							public void run() {
								updateSettingsFragment();
								closeProgressDialog();
							}					
						});
		    }
		};
		
		Thread t = new Thread(r);
		t.start();
	}
}
