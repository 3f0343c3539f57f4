/*
 * Runs the sound preferences screen, listening for preference changes only between onResume and
 * onPause and refreshing JavadRingtoneManager when it pauses. Clicking a RingtonPreference opens
 * the system ringtone picker, and the picked URI is stored as a string under that preference's
 * key. Changing the scheme list writes General.SoundsOn and switches schemes on a background
 * thread behind a modal progress dialog. While that runs, _isBulkChange makes the change listener
 * ignore events; a Handler callback then re-enables sounds, closes the dialog, clears the flag and
 * refreshes summaries. Summaries show list entries, edit text values or ringtone titles.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.eldenia.utils.preferences.RingtonPreference;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

public class SoundSettingsFragment extends JavadPreferenceFragment implements
				SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Only tags the picker's result so onActivityResult can recognise it.
	 */
	public final int REQUEST_CODE_ALERT_RINGTONE = 1113;
	/**
	 * Remembers the clicked preference between the picker launch and onActivityResult.
	 */
	public Preference _preferenceToSelect;
	public String _keyToSelect;
	/**
	 * While true, onSharedPreferenceChanged returns at once; it is set during a scheme switch and
	 * cleared when the switch completes or the screen resumes.
	 */
	public boolean _isBulkChange = false;
	
	public ProgressDialog _progressDialog; 	
	public Handler _handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.settings_sounds);
	}

	@Override
	public void onResume() {
		super.onResume();
			
		if ((getPreferenceScreen() != null) &&
			(getPreferenceScreen().getSharedPreferences() != null)) {
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
		_isBulkChange = false;
		setSummaryForPreferences();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if ((getPreferenceScreen() != null) &&
			(getPreferenceScreen().getSharedPreferences() != null)) {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			// Lets the ringtone manager pick up any values changed on this screen.
			JavadRingtoneManager.getInstance().updateFromPreferences();
		}
	}
	
    @Override
    public boolean onPreferenceTreeClick (Preference preference) {
    	if (preference instanceof RingtonPreference) {
    		_preferenceToSelect = preference;
    		_keyToSelect = preference.getKey();
    		
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

            // An empty stored value, or one that no longer resolves to a ringtone, is passed to
            // the picker as a null existing URI.
            String str = getRingtonePreferenceValue(_keyToSelect);
            Uri unis = null;
            
            if (str != null) {
            	unis = str.length() == 0 ? null : Uri.parse(str);
            }
            else {
                unis = Settings.System.DEFAULT_NOTIFICATION_URI;
            }
            
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, unis);
        
            startActivityForResult(intent, REQUEST_CODE_ALERT_RINGTONE);
    		return true;
    	}
    	return super.onPreferenceTreeClick(preference);
    }
    
    public void setRingtonPreferenceValue(Preference preference, String value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // commit writes synchronously, so the value is stored before the summary changes. The
        // summary shows the raw URI until setSummaryForPreferences replaces it with the ringtone
        // title.
        sharedPreferences.edit().putString(preference.getKey(), value).commit();
        preference.setSummary(value);    	
    }
    
    public String getRingtonePreferenceValue(String keyToSelect) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // A missing key gives "", and any stored string that RingtoneManager cannot resolve also
        // yields "". Example: a URI for a deleted sound file returns "" instead of that URI.
        String str = sharedPreferences.getString(keyToSelect, "");
        Uri uri = Uri.parse(str);
        Ringtone ringtone = RingtoneManager.getRingtone (getActivity(), uri);
        return ringtone == null ? "" : str;
    }    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data changes nothing; a null picked URI stores "".
        if (requestCode == REQUEST_CODE_ALERT_RINGTONE && data != null) {
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (pickedUri != null) {
                setRingtonPreferenceValue(_preferenceToSelect, pickedUri.toString());
            } else {
                setRingtonPreferenceValue(_preferenceToSelect, "");
            }
        }
    }

    @Override
	public void onSharedPreferenceChanged (SharedPreferences sharedPreferences,
			String key) {
    	if (_isBulkChange) return;
    	
		// Enables or disables the per-event sound preferences to match the new switch value.
		if (key.equals("General.SoundsOn")) {
			SharedPreferences ss = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());				
			boolean soundsOn = ss.getBoolean(key, false);
			turnOnOffSound (soundsOn);
		}
		else if (key.equals("General.schemeName")) {
			// Set before the commit below, because that commit fires this listener again for
			// General.SoundsOn, and the flag makes that nested call return early.
			_isBulkChange = true;
			
			final SharedPreferences ss = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());				

			Preference pref = findPreference(key);
			ListPreference lpref = (ListPreference)pref;
	        String selectedCurrency = lpref.getValue();
	        // Scheme indexes: 0 switches to beeps, 1 to voices, and 2 switches no scheme but turns
	        // sounds off.
	        final int schemeIndex = lpref.findIndexOfValue(selectedCurrency);
	        ss.edit().putBoolean("General.SoundsOn", schemeIndex != 2).commit();
			
			showProgressDialog();
			
		    // Created on the thread running this listener, so the block posted from the worker
		    // runs back on that thread, where it can touch the dialog and preferences.
		    _handler = new Handler();
		    
		    new Thread(new Runnable() {
		        public void run() {
		        	JavadRingtoneManager manager = JavadRingtoneManager.getInstance();		        	
		    		if (schemeIndex == 0) {
		    			manager.switchToBeepsScheme ();
		    		}
		    		else if (schemeIndex == 1) {
		    			manager.switchToVoicesScheme ();
		    		}
		    		
		            if (_handler != null) {
		                _handler.post(new Runnable() {
		                    public void run() {
		            			turnOnOffSound (schemeIndex != 2);
		        				hideProgressDialog();
		        				_isBulkChange = false;
		        				setSummaryForPreferences();
		                    }
		            	});
		            }
		        }
		    }).start();
		}
		
		// Runs right away in every branch; after a scheme switch the posted block refreshes the
		// summaries again.
		setSummaryForPreferences();
	}
    
	public void hideProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			// Cleared so the next showProgressDialog builds a new dialog.
			_progressDialog = null;
		}
	}
	
	public void showProgressDialog() {
		// Reuses an open dialog instead of stacking a second one; it cannot be cancelled, so the
		// screen stays blocked until hideProgressDialog runs.
		if (_progressDialog == null) {
			ProgressDialog progressDialog = new ProgressDialog(getActivity());	
			progressDialog.setTitle(__("Please Wait!!"));				
			progressDialog.setMessage(__("Set sounds..."));		
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	_progressDialog = progressDialog;
	    	
	    	progressDialog.show();		
	    }	
	}	
	
	@Override
	public void setSummaryForPreferences() {		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		
		// show the current value in the settings screen
		for (String key : sharedPrefs.getAll().keySet()) {
			Preference pref = findPreference(key);
			
			if (pref == null) {
				continue;
			}
			
			CharSequence value = null;
			
			if (pref instanceof ListPreference) {
				ListPreference listPref = (ListPreference) pref;
				value = listPref.getEntry();
			}			
			else if (pref instanceof EditTextPreference) {				
				// Assumes every EditTextPreference here is a JavadEditTextPreference, since the
				// cast would otherwise fail.
				value = ((JavadEditTextPreference)pref).getText();				
			}
			else if (pref instanceof RingtonPreference) {
				String str = sharedPrefs.getString(key, "");
				// An empty or unresolvable ringtone value leaves the existing summary unchanged,
				// and an empty title falls back to the stored URI string.
				if (str.equals("")) {
					continue;
				}
				
				Uri uri = Uri.parse(str);
                Ringtone ringtone = RingtoneManager.getRingtone (getActivity(), uri);
                if (ringtone == null) {
                	continue;
                }
                
				value = ringtone.getTitle(getActivity());
				if (value == null || value.length() == 0) {
                	value = str;
				}
				
			}
			else {
				// Any other preference type keeps its summary.
				continue;
			}
		
			pref.setSummary(value);			
		} 
	}		
	
	public void turnOnOffSound (boolean soundsOn) {
		String[] keys = {
			"General.bluetoothQualityRingtone",
			"General.connectionRingtone",		
			"General.connectionTSRingtone",
			"General.disconnectionRingtone",
			"General.acceptEpochRingtone",
			"General.rejectEpochBySolutionTypeRingtone",
			"General.rejectEpochBySolutionType2Ringtone",
			"General.rejectEpochByDistanceRingtone",
			"General.rejectEpochByMultiRTKRingtone",
			"General.rejectEpochByTiltRingtone",
			"General.rejectEpochByVerifyRingtone",
			"General.rejectEpochByHRMSRingtone",
			"General.rejectEpochByVRMSRingtone",
			"General.rejectEpochByPDOPRingtone",
			"General.rejectEpochByHeightFilterRingtone",
			"General.stakeoutRejectEpochRingtone",
			"General.completeRingtone",
			"General.storedOKRingtone",
			"General.storedHybridRTKRingtone",
			"General.storedErrorRingtone",
			"General.fixReadyRingtone",
			"General.fixLostRingtone",
			"General.liftAndTiltActivatedRingtone",
			"General.liftAndTiltDeactivatedRingtone",
			"General.liftAndTiltStartingRingtone",
			"General.liftAndTiltStartedRingtone",
			"General.liftAndTiltAnyEpochColected",
			"General.liftAndTiltAllEpochsColected",
			"General.Click2",
			"General.screenLock",
			"General.screenLocked",
			"General.screenUnlocked",
			"General.screenUnlocked"
		};
		
		// Keys with no preference on this screen are skipped, so the list may name preferences
		// that are absent here.
		for (int i = 0; i < keys.length; i++) {
			final Preference ringToneTimePref = findPreference(keys[i]);
			if (ringToneTimePref == null) continue;
			ringToneTimePref.setEnabled(soundsOn);
		}

		// Refreshes the ringtone manager after the enabled states change.
		JavadRingtoneManager.getInstance().updateFromPreferences();
	}
}
