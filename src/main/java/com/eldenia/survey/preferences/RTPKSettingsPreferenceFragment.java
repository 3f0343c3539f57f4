/*
 * Edits the RTPK settings held by the shared SurveySettings singleton, using a preference screen
 * loaded from rtpk_settings. On first creation it copies the singleton's values into the list,
 * checkbox and text preferences. After that, each change stored to SharedPreferences goes through
 * onSharedPreferenceChanged and is written back into the singleton. The time list turns the other
 * three controls on or off, and the fix-mode list turns the RTK difference field on or off, so
 * both enable helpers run after either list changes. The listener is registered only between
 * onResume and onPause, so changes stored while paused are not copied here.
 */
package com.eldenia.survey.preferences;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveySettings.RTPKFixMode;
import com.eldenia.survey.preferences.SurveySettingsPreferenceFragment.HandleValueListener;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.Map;

public class RTPKSettingsPreferenceFragment extends JavadPreferenceFragment implements OnSharedPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.rtpk_settings);
		
		// Only a fresh creation seeds the controls. On recreation from saved state, this whole
		// block is skipped, including the summaries and the enabled states.
		if(savedInstanceState == null){
			SurveySettings settings = SurveySettings.getInstance();
			// These setters write to SharedPreferences before onResume registers the listener, so
			// they do not loop back into onSharedPreferenceChanged.
			ListPreference timePreference = (ListPreference) findPreference("SurveySettings.RTPKTime");
			int timePosition = settings.getRTPKTimePosition();
			// The stored position is applied only when it is a valid index into the entry values.
			// A negative or too-large position leaves the list at its persisted value.
			if(timePreference != null && timePosition >= 0 && timePosition < timePreference.getEntryValues().length)
				timePreference.setValueIndex(timePosition);
			ListPreference fixModePreference = (ListPreference) findPreference("SurveySettings.RTPKMode");
			if(fixModePreference != null){
				// Maps the enum to list positions: COMPARE_FIXED is 1, RTPK_ONLY is 2, and any
				// other mode is 0. This is the same order the mode branch of the change handler
				// decodes.
				int fixModeValue = 0;
				if(settings._RTPKFixMode == RTPKFixMode.COMPARE_FIXED)
					fixModeValue = 1;
				else if(settings._RTPKFixMode == RTPKFixMode.RTPK_ONLY)
					fixModeValue = 2;
				fixModePreference.setValueIndex(fixModeValue);
				// Follows the same rule as updateControlsEnabilityDependsOnRTPKTime: the mode list
				// is enabled only for a time position above 0.
				fixModePreference.setEnabled(timePosition > 0);
			}
			CheckBoxPreference removeFilePreference = (CheckBoxPreference) findPreference("SurveySettings.RTPKRemoveFiles");
			if(removeFilePreference != null)
				removeFilePreference.setChecked(settings._RTPKRemoveFiles);
			JavadEditTextPreference textPreference = (JavadEditTextPreference) findPreference("SurveySettings.RTPKRTKDifference");
			ConvertAndFormat cnf = ConvertAndFormat.getInstance();
			// The result of findPreference is used without a null check, so the layout must define
			// this key. The height is formatted to text by the shared converter.
			textPreference.setText(cnf.heightToString(settings._RTPKRTKDifference));
			
			// The mode helper runs second, so its rule decides the final enabled state of the RTK
			// difference field: enabled only at mode position 1.
			updateControlsEnabilityDependsOnRTPKTime();
			updateControlsEnabilityDependsOnRTPKMode();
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
		SurveySettings settings = SurveySettings.getInstance();
		if(key.equals("SurveySettings.RTPKTime")){
			ListPreference pref = (ListPreference) findPreference(key);
			int index = pref.findIndexOfValue(pref.getValue());
			// Position 10 is the custom entry. It opens a dialog prefilled with the current
			// _RTPKTime. A typed integer is stored in _RTPKTime, and text that does not parse
			// leaves that value unchanged.
			if(index == 10){//custom time
				showEditTextDialog("" + settings._RTPKTime, getString(R.string.title_rtpk), InputType.TYPE_CLASS_NUMBER, new HandleValueListener() {
					@Override
					public boolean handleInputValue(String inputValue) {
						try {
							int val = Integer.parseInt(inputValue.trim());
							settings._RTPKTime = val;
						} catch (NumberFormatException e) {
						}
						return false;
					}
				});
			}
			// builder.show returns at once, so the position is stored before the user answers the
			// custom dialog.
			settings.setRTPKTimeByPosition(index);
			ListPreference modePref = (ListPreference) findPreference("SurveySettings.RTPKMode");
			modePref.setEnabled(index > 0);
			// Any time position above 0 forces IMU use off and tells the user with a toast.
			// Position 0 leaves the IMU mode as it is.
			if(index > 0 && settings._useIMU != SurveySettings.IMUMode.OFF){
				settings._useIMU = SurveySettings.IMUMode.OFF;
				showToast(R.string.imu_is_off2);
			}
			updateControlsEnabilityDependsOnRTPKTime();
			updateControlsEnabilityDependsOnRTPKMode();
		}
		else if(key.equals("SurveySettings.RTPKMode")){
			ListPreference pref = (ListPreference) findPreference(key);
			int index = pref.findIndexOfValue(pref.getValue());
			// Decodes the position in the same order onCreate encodes it: 2 is RTPK_ONLY, 1 is
			// COMPARE_FIXED. Any other index, including -1 for a value missing from the list, is
			// FIRST_FIX.
			settings._RTPKFixMode = (index == 2) ? RTPKFixMode.RTPK_ONLY : ((index == 1) ? RTPKFixMode.COMPARE_FIXED : RTPKFixMode.FIRST_FIX);
			updateControlsEnabilityDependsOnRTPKMode();
		}
		else
		if(key.equals("SurveySettings.RTPKRemoveFiles")){
			CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
			settings._RTPKRemoveFiles = pref.isChecked();
		}
		else if(key.equals("SurveySettings.RTPKRTKDifference")){
			JavadEditTextPreference pref = (JavadEditTextPreference) findPreference(key);
			ConvertAndFormat cnf = ConvertAndFormat.getInstance();	
			// Converts the edited text back into the stored height through the shared converter.
			settings._RTPKRTKDifference = cnf.stringToHeight(pref.getText().toString());
		}
		// Summaries are refreshed after every key, including keys that match none of the branches
		// above.
		setSummaryForPreferences();
	}
	@Override
	public void setSummaryForPreferences(){
		// Walks every key in the default SharedPreferences, not just the keys on this screen.
		// findPreference gives null for keys outside this screen, so those keys are skipped. Lists
		// show their selected entry, text fields show their raw text, and coordinate pickers show
		// three name and value lines. Any other type, such as a checkbox, keeps its summary
		// because of the continue.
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
					// Both arrays must hold at least three elements. Each coordinate name is
					// paired with the value at the same index, one pair per line.
					summaryText = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", coordNames[0], corrd[0], coordNames[1], corrd[1], coordNames[2], corrd[2]);
				}
				else continue;
				p.setSummary(summaryText);                    
			}
		}
	}
	
	/**
	 * The first parameter is the text placed in the field, with the cursor at its end. The second
	 * is the dialog message. inputType chooses the keyboard, and the no-extract flag keeps editing
	 * inside the dialog rather than in a full-screen editor.
	 */
	public void showEditTextDialog(final String title, final String payButtonStr, final int inputType, final HandleValueListener handler){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(payButtonStr);       
		final EditText input = new EditText(getActivity());
		input.setText(title);
		if(title != null)
			input.setSelection(title.length());
		input.setInputType(inputType);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		builder.setView(input);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The handler's result decides the outcome: true cancels the dialog. False shows
				// the error toast, but only while the fragment is still attached to an activity.
				if(handler.handleInputValue(input.getText().toString().trim()))
					dialog.cancel();
				else{
					if(getActivity() != null)
						showToast(R.string.error_value_text);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	public void updateControlsEnabilityDependsOnRTPKMode(){
		ListPreference fixModePreference = (ListPreference) findPreference("SurveySettings.RTPKMode");
		// Each listed key is enabled only when the mode list is at position 1. Any other position,
		// or -1 for an unlisted value, disables it.
		int index = fixModePreference.findIndexOfValue(fixModePreference.getValue());
		String[] list = {"SurveySettings.RTPKRTKDifference"};
		for(String key: list){
			Preference p = findPreference(key);
			if(p != null)
				p.setEnabled((index == 1));
		}
	}
	
	public void updateControlsEnabilityDependsOnRTPKTime(){
		ListPreference pref = (ListPreference) findPreference("SurveySettings.RTPKTime");
		// A value missing from the list gives index -1, which disables the dependent controls just
		// as position 0 does.
		int index = pref.findIndexOfValue(pref.getValue());
		boolean enabled = index > 0; 
		
		String listOfDisabled[] = {"SurveySettings.RTPKMode", "SurveySettings.RTPKRemoveFiles", "SurveySettings.RTPKRTKDifference"};
		for(String disabledKey: listOfDisabled){
			Preference depended = findPreference(disabledKey);
			if(depended != null)
				depended.setEnabled(enabled);
		}
	}
}
