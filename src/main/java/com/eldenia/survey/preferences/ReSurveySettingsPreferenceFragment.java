/*
 * Shows the resurvey settings of the SurveySettings singleton as a preference screen with an
 * on/off checkbox, a repeat count and a mode list. The singleton keeps on/off and the count in one
 * signed field, _reSurvey: zero or more means on, and a negative value means off with its
 * magnitude kept. First creation seeds the controls from that field. The change listener, active
 * between onResume and onPause, writes edits back and keeps the count and mode controls enabled
 * only while the checkbox is ticked.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveySettings.ResurveyMode;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.Map;

public class ReSurveySettingsPreferenceFragment extends JavadPreferenceFragment implements OnSharedPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.resurvey_settings);
		
		if(savedInstanceState == null){
			SurveySettings settings = SurveySettings.getInstance();
			CheckBoxPreference onOfCheckBoxPref = (CheckBoxPreference) findPreference("SurveySettings.ReSurveyOn");
			// A value of zero or more counts as on. The count field shows the magnitude, so -3
			// appears as 3 with the box unticked.
			onOfCheckBoxPref.setChecked(settings._reSurvey >= 0);
			JavadEditTextPreference reSurveyTimesPref = (JavadEditTextPreference) findPreference("SurveySettings.ReSurveyTimes");
			reSurveyTimesPref.setText("" + Math.abs(settings._reSurvey));
			ListPreference reSurveyModePref = (ListPreference) findPreference("SurveySettings.ReSurveyMode");
			int index = 0;
			if(settings._resurveyMode == ResurveyMode.RESURVEY_AVERAGE)
				index = 1;
			// Only RESURVEY_AVERAGE maps to position 1, and every other mode selects position 0.
			reSurveyModePref.setValueIndex(index);
			
			updateControlsEnabilityDependsOnMode();
			setSummaryForPreferences();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		ReceiverModel.getInstance();
		SurveySettings settings = SurveySettings.getInstance();
		if(key.equals("SurveySettings.ReSurveyOn")){
			// Worked cases: ticking with _reSurvey at -3 restores 3, and any value of 0 or more
			// becomes 0. Unticking 3 gives -3, and unticking 0 gives -1, so the off state is
			// always negative.
			CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
			// a negative count keeps the number of times while resurvey is off
			if(pref.isChecked())
				settings._reSurvey = settings._reSurvey >= 0 ? 0 : -settings._reSurvey; 
			else
				settings._reSurvey = settings._reSurvey > 0 ? -settings._reSurvey : -1;
			// Reapplies the enabled state of the count and mode controls from the new checkbox
			// state.
			updateControlsEnabilityDependsOnMode();
		}
		else
		if(key.equals("SurveySettings.ReSurveyTimes")){
			JavadEditTextPreference pref = (JavadEditTextPreference) findPreference(key);
			try {
				// The typed number replaces the whole signed field, so its sign now carries the
				// on/off meaning. Text that does not parse keeps the old value and shows a toast.
				settings._reSurvey = Integer.parseInt(pref.getText());
			} catch (NumberFormatException e) {
				showToast(R.string.wrong_value_set);
			}
			 // This branch saves the settings explicitly, and it does so even after a parse
			 // failure.
			 settings.saveSettings(null);
		}
		else
		if(key.equals("SurveySettings.ReSurveyMode")){
			ListPreference pref = (ListPreference) findPreference(key);
			// A null value counts as position 0. Position 1 selects averaging, and anything else,
			// including -1 for an unlisted value, selects increment.
			int index = pref.getValue() != null ? pref.findIndexOfValue(pref.getValue()) : 0;
			settings._resurveyMode = (index == 1) ? ResurveyMode.RESURVEY_AVERAGE : ResurveyMode.RESURVEY_INCREMENT;
		}
		setSummaryForPreferences();
	}
	@Override
	public void setSummaryForPreferences(){
		// Runs the same summary walk as the RTPK screen: every stored key is looked up, keys not
		// on this screen are skipped, and checkbox summaries are left alone.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Map<String, ?> allPreferences = sp.getAll();
		
		for (String key : allPreferences.keySet()) {
			
			Preference p = findPreference(key);
			CharSequence summaryText = "";
			if(p != null){
				if(p instanceof ListPreference)
					summaryText = ((ListPreference) p).getEntry();
				else if(p instanceof EditTextPreference)
					summaryText = ((JavadEditTextPreference) p).getText();
				else if (p instanceof CoordinatePickerPreference){
					CoordinatePickerPreference cp = (CoordinatePickerPreference) p;
					String[] corrd = cp.getPosition();
					String[] coordNames = ConvertAndFormat.getInstance(). getCWSLongCoordinateNames();
					summaryText = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", coordNames[0], corrd[0], coordNames[1], corrd[1], coordNames[2], corrd[2]);
				}
				else continue;
				p.setSummary(summaryText);                    
			}
		}
	}
	
	public void updateControlsEnabilityDependsOnMode(){
		// The checkbox is cast and read without a null check, so the layout must contain it. The
		// count and mode controls follow its ticked state.
		boolean enabled = ((CheckBoxPreference)findPreference("SurveySettings.ReSurveyOn")).isChecked();
		String listOfDisabled[] = {"SurveySettings.ReSurveyTimes", "SurveySettings.ReSurveyMode"};
		for(String disabledKey: listOfDisabled){
			Preference depended = findPreference(disabledKey);
			if(depended != null)
				depended.setEnabled(enabled);
		}
	}
}
