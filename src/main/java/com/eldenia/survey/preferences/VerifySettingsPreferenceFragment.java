/*
 * Edits the verification settings kept in the SurveySettings singleton through a preference
 * screen. On a fresh creation it copies the singleton's values into the widgets, showing
 * tolerances in display units with three decimals. While the fragment is resumed, each stored
 * preference change goes to onSharedPreferenceChanged, which validates the value and either writes
 * it back to the singleton or shows a toast, then refreshes all summaries. The verify-mode flag
 * decides whether the four group fields are enabled.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.text.DecimalFormat;
import java.util.Map;

public class VerifySettingsPreferenceFragment extends JavadPreferenceFragment implements 
            SharedPreferences.OnSharedPreferenceChangeListener
{

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.xml.verify_settings);
        // Widgets are filled from the singleton only when there is no saved state; after a restore
        // this whole block is skipped.
        if (savedInstanceState == null)
        {
        	SurveySettings surveySettings = SurveySettings.getInstance();
	        // The epoch choice is set to position 0 on every fresh creation, before the position
	        // is read back below.
	        surveySettings.setUseEpochByPosition(0);	  
	        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
	        ((CheckBoxPreference)findPreference("SurveySettings.VerifyMode")).setChecked(surveySettings._verifyMode);
	        ListPreference epochsPreference= (ListPreference)findPreference("SurveySettings.UseEpochs");
	        int pos = surveySettings.getUseEpochPosition();
	        // The bound check keeps setValueIndex from getting a position outside the entry list,
	        // such as -1.
	        if (pos >= 0 && pos < epochsPreference.getEntryValues().length)
	        	epochsPreference.setValueIndex(pos);
	        ListPreference minRTKEnginesPreference = (ListPreference)findPreference("SurveySettings.MinimalRTKEngines"); 
	        int minRTKEngines = surveySettings._minimalNumberOfRTKEngines;
	        // The engine count is used directly as a list index, so only 0 to 6 are applied; any
	        // other value leaves the list as it was.
	        if (minRTKEngines >= 0 && minRTKEngines <= 6)
	        	minRTKEnginesPreference.setValueIndex(minRTKEngines);
	        	
	        ((JavadEditTextPreference)findPreference("VerifySettings.NumberEpochsInGroup")).setText("" + surveySettings._verifyNumberOfEpochsInGroup);
	        JavadEditTextPreference ToleranceInGroupWidget = ((JavadEditTextPreference)findPreference("VerifySettings.ToleranceInGroup"));
	        // "#0.000" always gives at least one integer digit and exactly three decimals, so 0.5
	        // shows as "0.500" and 12.3456 as "12.346".
	        DecimalFormat df = new DecimalFormat("#0.000");
	        ToleranceInGroupWidget.setText(df.format(convertAndFormat.ToMeasureUnits(surveySettings._verifyGroupTolerance)));
	        ((JavadEditTextPreference)findPreference("VerifySettings.NumberOfGroups")).setText("" + surveySettings._verifyNumberOfGroups);
	        ((JavadEditTextPreference)findPreference("VerifySettings.ToleranceBetweenGroups")).setText(df.format(convertAndFormat.ToMeasureUnits(surveySettings._verifyTolerance)));
	        // The enabled state depends on the verify-mode value set above, and summaries come
	        // last so they show the values just written.
	        updateControlsEnabilityDependsOnVerifyMode();
	        setSummaryForPreferences();
        }
    }
	@Override
    public void onPause() {
		super.onPause();
		// The preference screen or its SharedPreferences may be null, so unregistering is skipped
		// in that case; onResume registers again under the same check.
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		
        // Each branch reads the changed widget back and copies its value into the singleton; keys
        // that match no branch still reach the summary refresh at the end.
        if (key.equals("SurveySettings.VerifyMode")) {
        	surveySettings._verifyMode = ((CheckBoxPreference)findPreference(key)).isChecked();
        	updateControlsEnabilityDependsOnVerifyMode();
        }
        else if (key.equals("SurveySettings.UseEpochs")) {
        	ListPreference epochsPreference = (ListPreference)findPreference(key);
        	// This stores the index of the selected value, not the value itself; findIndexOfValue
        	// gives -1 when the value is not among the entry values.
        	surveySettings.setUseEpochByPosition(epochsPreference.findIndexOfValue(epochsPreference.getValue()));
        }
        else if (key.equals("SurveySettings.MinimalRTKEngines")) {
        	ListPreference minRTKEnginesPreference = (ListPreference)findPreference(key);
        	surveySettings._minimalNumberOfRTKEngines = minRTKEnginesPreference.findIndexOfValue(minRTKEnginesPreference.getValue());
        }
        else if (key.equals("VerifySettings.NumberEpochsInGroup")) {
        	JavadEditTextPreference epochsInGroupWidget = ((JavadEditTextPreference)findPreference(key));
        	// If parsing fails, -1 remains, so text that is not a number falls into the toast
        	// branch. Only 1 to 999 is accepted: "0" or "1000" show the toast, and the singleton
        	// keeps its old value while the widget keeps the rejected text.
        	int numErochsInGroup = -1;
        	try
        	{
        		numErochsInGroup = Integer.parseInt(epochsInGroupWidget.getText().toString());
        	}
        	catch (NumberFormatException e){}
    		if (numErochsInGroup > 0 && numErochsInGroup < 1000)
    		{
    			surveySettings._verifyNumberOfEpochsInGroup = numErochsInGroup;            			
    		}
    		else {
        		Toast.makeText(getActivity(),
        				R.string.wrong_number_epochs_in_group, Toast.LENGTH_LONG).show();            			    			
    		}
        }
        else if (key.equals("VerifySettings.ToleranceInGroup")) {
        	JavadEditTextPreference toleranceInGroupWidget = ((JavadEditTextPreference)findPreference(key));
        	ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        	double tolerance = convertAndFormat.stringToHeight(toleranceInGroupWidget.getText().toString());
    		// A NaN from the conversion counts as invalid, and anything at or below 1e-5 is
    		// rejected too, so 0 and negative tolerances show the toast.
    		if (!Double.isNaN(tolerance) && tolerance > 1e-5)
    		{
        		surveySettings._verifyGroupTolerance = tolerance;
    		}
    		else {
        		Toast.makeText(getActivity(),
        				R.string.wrong_tolerance_in_group, Toast.LENGTH_LONG).show();            			    			
    		}
        }
        else if (key.equals("VerifySettings.NumberOfGroups")) {
        	JavadEditTextPreference numGroupsWidget = ((JavadEditTextPreference)findPreference(key));
        	int numGroups = -1;
        	try
        	{
        		numGroups = Integer.parseInt(numGroupsWidget.getText().toString());
        	}
        	catch (NumberFormatException e){}
    		// Same rule as the epochs-per-group field: parse failure leaves -1, and only 1 to 999
    		// is stored.
    		if (numGroups > 0 && numGroups < 1000)
    		{
        		surveySettings._verifyNumberOfGroups = numGroups;            			
    		}
    		else {
        		Toast.makeText(getActivity(),
        				R.string.wrong_number_of_groups, Toast.LENGTH_LONG).show();            			    			
    		}
        }
        else if (key.equals("VerifySettings.ToleranceBetweenGroups")) {
        	JavadEditTextPreference toleranceBetweenGroupsWidget = ((JavadEditTextPreference)findPreference(key));
        	ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        	double tolerance = convertAndFormat.stringToHeight(toleranceBetweenGroupsWidget.getText().toString());
    		// Same check as the in-group tolerance, applied to the tolerance between groups.
    		if (!Double.isNaN(tolerance) && tolerance > 1e-5)
    		{
        		surveySettings._verifyTolerance = tolerance;            			    			    			
    			
    		}
    		else {
        		Toast.makeText(getActivity(),
        				R.string.wrong_tolerance, Toast.LENGTH_LONG).show();            			    			
    		}
        }
        setSummaryForPreferences();
	}
	
	/**
	 * Walks every key in the default shared preferences, not only this screen's keys, and skips
	 * keys that have no preference here. A list shows its selected entry label, an edit-text field
	 * shows its raw text, and a coordinate picker shows three name and value lines; other types
	 * keep their existing summary.
	 */
	@Override
	public void setSummaryForPreferences()
	{
		//Set summaries for all preferences Lists show selected value and EditTextPreference the value itself
		Map<String,?> prefMap = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getAll();
		for(String pref : prefMap.keySet())
		{
			final Preference pr = findPreference(pref);
			if (pr == null)
				continue;
			CharSequence summary = null;
			if (pr instanceof ListPreference) 
			{
				summary = ((ListPreference)pr).getEntry();
			}
			else 
				if (pr instanceof EditTextPreference)
				{
					summary = ((JavadEditTextPreference)pr).getText();
				}
				else 
					if (pr instanceof CoordinatePickerPreference)
					{
						// Requires at least three coordinates and three names; each pair goes on
						// its own line as name, tab, colon, then value.
						String[] coordinates = ((CoordinatePickerPreference)pr).getPosition();
						ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
						String[] coordinatesNames = convertAndFormat.getCWSLongCoordinateNames(); 
						summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", coordinatesNames[0], coordinates[0],
								coordinatesNames[1], coordinates[1],
								coordinatesNames[2], coordinates[2]);
					}
					else 
						continue;
			pr.setSummary(summary);
		}
	}
	
	public void updateControlsEnabilityDependsOnVerifyMode()
	{
		boolean enable = SurveySettings.getInstance()._verifyMode;
		((JavadEditTextPreference)findPreference("VerifySettings.NumberEpochsInGroup")).setEnabled(enable);
		((JavadEditTextPreference)findPreference("VerifySettings.ToleranceInGroup")).setEnabled(enable);
		((JavadEditTextPreference)findPreference("VerifySettings.NumberOfGroups")).setEnabled(enable);
		((JavadEditTextPreference)findPreference("VerifySettings.ToleranceBetweenGroups")).setEnabled(enable);
	}
}
