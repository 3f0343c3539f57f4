/*
 * Keeps the level-correction and tilt-limit settings in the SurveySettings singleton in step with
 * this preference screen. On first creation it copies the singleton's values into the controls.
 * While the screen is resumed it listens for shared-preference changes and writes each changed
 * control back into the singleton, checking that tilt angles are in range. After each change it
 * recomputes which tilt limit can be edited and rewrites the summaries from the stored values.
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

import java.util.Map;
import java.util.Set;

public class CompassLevelsSettingsPreferenceFragment extends JavadPreferenceFragment  
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The second argument is the XML resource that supplies the preferences, so every key
		// looked up below must exist there.
		super.onCreate(savedInstanceState,R.xml.compasslevels_settings);
		// A restored fragment returns here, before the singleton values are copied, before the
		// tilt controls are enabled or disabled, and before summaries are rewritten.
		if(savedInstanceState!=null) return;
       
        SurveySettings sett=SurveySettings.getInstance();
        ((CheckBoxPreference)findPreference("SurveySettings.Survey.CorrectByLevels")).setChecked(sett.getDoPositionCorrectionByLevels());
        ((CheckBoxPreference)findPreference("SurveySettings.Survey.RejectByLevels")).setChecked(sett.isRejectEpochsByLevel());
        ((JavadEditTextPreference)findPreference("SurveySettings.Tilt.MaximumCorrectedTiltAngle")).setText(""+(int)sett.getMaximumCorrectedTiltAngle());
        ((JavadEditTextPreference)findPreference("SurveySettings.Tilt.MaximumUncorrectedTiltAngle")).setText(""+(int)sett.getMaximumUncorrectedTiltAngle());
        ((CheckBoxPreference)findPreference("SurveySettings.LiftAndTiltMode")).setChecked(sett._isLiftAndTiltMode);
        
        // The change listener is only registered in onResume, so the control values set above do
        // not come back through onSharedPreferenceChanged.
        updateControlsEnabilityDependsOnTiltMode();
        setSummaryForPreferences();
	}
	
    @Override
    public void onPause()
    {
        super.onPause();
        // A missing screen or missing shared preferences makes this a no-op instead of a
        // NullPointerException.
        if (getPreferenceScreen() == null || getPreferenceScreen().getSharedPreferences() == null)
            return;
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if ((getPreferenceScreen() == null) || (getPreferenceScreen().getSharedPreferences() == null))    
            return;
        // Registering here and unregistering in onPause means singleton updates only happen while
        // the screen is visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Each branch reads the value from the control found by key, not from the
        // sharedPreferences argument. Keys not listed here change nothing, but summaries are still
        // refreshed at the end.
        SurveySettings sett=SurveySettings.getInstance();
        
        if(key.equals("SurveySettings.Survey.CorrectByLevels")) {
        	CheckBoxPreference pref=(CheckBoxPreference)findPreference(key);
        	sett.setDoPositionCorrectionByLevels(pref.isChecked());
        	updateControlsEnabilityDependsOnTiltMode();
        }
        else if(key.equals("SurveySettings.Survey.RejectByLevels")) {
        	CheckBoxPreference pref=(CheckBoxPreference)findPreference(key);
        	sett.setRejectEpochsByLevels(pref.isChecked());
        	updateControlsEnabilityDependsOnTiltMode();
        }
        else if(key.equals("SurveySettings.Tilt.MaximumCorrectedTiltAngle")) {
        	JavadEditTextPreference pref=(JavadEditTextPreference)findPreference(key);
        	// Text that cannot be parsed leaves -1, which then fails the range check below.
        	double angle=-1.;
        	try{
        		angle=Double.parseDouble(pref.getText().toString());
        	}
        	catch (NumberFormatException nfe){
        		angle=-1.;
        	}
        	// The accepted range is open: "45.5" is stored as 45.5f, while "0", "90" or "abc" show
        	// the toast and leave the singleton's previous limit in place.
        	if(angle>0.&&angle<90.) sett.setMaximumCorrectedTiltAngle((float)angle);
        	else Toast.makeText(getActivity(), R.string.wrong_maximum_corrected_tilt_angle, Toast.LENGTH_LONG).show();	
        }
        else if(key.equals("SurveySettings.Tilt.MaximumUncorrectedTiltAngle")) {
        	JavadEditTextPreference pref=(JavadEditTextPreference)findPreference(key);
        	double angle=-1.;
        	try{
        		angle=Double.parseDouble(pref.getText().toString());
        	}
        	catch (NumberFormatException nfe){
        		angle=-1.;
        	}
        	// Same open range (0, 90) as the corrected limit, with its own error message.
        	if(angle>0.&&angle<90.) sett.setMaximumUncorrectedTiltAngle((float)angle);
        	else Toast.makeText(getActivity(), R.string.wrong_maximum_uncorrected_tilt_angle, Toast.LENGTH_LONG).show();	
        }
        else if(key.equals("SurveySettings.LiftAndTiltMode")) {
        	CheckBoxPreference pref=(CheckBoxPreference)findPreference(key);
        	sett._isLiftAndTiltMode=pref.isChecked();
        	updateControlsEnabilityDependsOnTiltMode();
        }

        setSummaryForPreferences();
    }
    
    @Override
    public void setSummaryForPreferences(){
        // Goes through every key in the default shared preferences and skips keys that have no
        // control on this screen. List controls show their selected entry label, text controls
        // show their raw text, and coordinate pickers show three lines. Any other type, such as a
        // checkbox, is skipped and keeps its XML summary. Each EditTextPreference found here is
        // cast to JavadEditTextPreference.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

        Map<String, ?> preferencesMap = sharedPreferences.getAll();
        Set<String> preferencesKey = preferencesMap.keySet();

        for (String prefsKey : preferencesKey)
        {
            Preference prefs = findPreference(prefsKey);
            CharSequence summary;

            if (prefs == null) continue;
            
            if(prefs instanceof ListPreference)
            	summary=((ListPreference)prefs).getEntry();
            else if(prefs instanceof EditTextPreference)
            	summary=( (JavadEditTextPreference)prefs).getText();
            else if(prefs instanceof CoordinatePickerPreference) {
                String[] pos=((CoordinatePickerPreference)prefs).getPosition();
                String[] coordinate_names=ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
                // Each line is "name<TAB> : value" for one of the three coordinates, in index
                // order 0 to 2.
                summary=String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",
                    coordinate_names[0],pos[0],coordinate_names[1],pos[1],coordinate_names[2],pos[2]);	
            } else continue;

            prefs.setSummary(summary);
        }    
    }
    
    /**
     * The two limits are mutually exclusive: with correction by levels on, only the corrected-tilt
     * limit can be edited; with it off, only the uncorrected-tilt limit can.
     */
    public void updateControlsEnabilityDependsOnTiltMode() {
    	SurveySettings sett=SurveySettings.getInstance();
       	boolean tilt_enabled=sett.getDoPositionCorrectionByLevels();
      	JavadEditTextPreference maximum_corrected_tilt=(JavadEditTextPreference)findPreference("SurveySettings.Tilt.MaximumCorrectedTiltAngle");
    	JavadEditTextPreference maximum_uncorrected_tilt=(JavadEditTextPreference)findPreference("SurveySettings.Tilt.MaximumUncorrectedTiltAngle");
    	maximum_corrected_tilt.setEnabled(tilt_enabled);
     	maximum_uncorrected_tilt.setEnabled(!tilt_enabled);   
    }
}
