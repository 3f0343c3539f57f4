/*
 * Edits the total-station stakeout settings in the SurveySettings singleton: orientation, audio
 * guidance and stakeout type. On first creation it copies the current values into the preferences
 * and calls setSettingsToXmlValues. Each later change maps the chosen index back into
 * SurveySettings, saves it and refreshes the summaries. The listener is unregistered in onPause,
 * so changes made while paused are not applied here.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;

public class TSStakeoutSettingsPreferenceFragment extends SurveySettingsPreferenceFragment
{

	/*
	 * *****************************************************************************************
	 * onCreate
	 * 
	 * 
	 * ****************************************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.xml.stakeout_ts_settings);

		// The fragment is retained across configuration changes, which is why the initial push
		// below runs only when there is no saved state.
		setRetainInstance(true);

		if (savedInstanceState == null)
		{
			SurveySettings params = SurveySettings.getInstance();

			ListPreference lp = (ListPreference) this.findPreference("SurveySettings.Orientation");
			// Position 0 means north up, 1 means course up, and anything else becomes 2; the list
			// entries must follow that order.
			lp.setValueIndex((params._stakeoutOrientation == SurveySettings.NorthType.NORTH_UP) ? 0
					: (params._stakeoutOrientation == SurveySettings.NorthType.COURSE_UP) ? 1 : 2);

			CheckBoxPreference chb = (CheckBoxPreference) this.findPreference("SurveySettings.AudioStakeout");
			chb.setChecked(params._isAudioStakeoutEnabled);

			lp = (ListPreference) this.findPreference("SurveySettings.StakeoutOnTS");
			// The stakeout type is kept as a list index by SurveySettings and written back
			// unchanged in onSharedPreferenceChanged.
			lp.setValueIndex(params.getTSStakeoutTypeIndex());

			setSettingsToXmlValues();
		}
	}

	/*
	 * *****************************************************************************************
	 * onResume
	 * 
	 * 
	 * ****************************************************************************************
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/*
	 * *****************************************************************************************
	 * onPause
	 * 
	 * 
	 * ****************************************************************************************
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		if ((this.getPreferenceScreen() != null) && (this.getPreferenceScreen().getSharedPreferences() != null))
			this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/*
	 * *****************************************************************************************
	 * onSharedPreferenceChanged
	 * 
	 * 
	 * ****************************************************************************************
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		super.onSharedPreferenceChanged(sharedPreferences, key);

		SurveySettings param = SurveySettings.getInstance();

		if (key.equals("SurveySettings.Orientation"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int pos = lp.findIndexOfValue(lp.getValue());
			// An unmatched value gives -1, which falls through to SUN_UP.
			param._stakeoutOrientation = (pos == 0) ? SurveySettings.NorthType.NORTH_UP
					: (pos == 1) ? SurveySettings.NorthType.COURSE_UP : SurveySettings.NorthType.SUN_UP;

		}
		else if (key.equals("SurveySettings.AudioStakeout"))
		{
			CheckBoxPreference chb = (CheckBoxPreference) findPreference(key);
			param._isAudioStakeoutEnabled = chb.isChecked();

		}
		else if (key.equals("SurveySettings.StakeoutOnTS"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int pos = lp.findIndexOfValue(lp.getValue());
			// The raw position is passed on as-is, including -1 when the value has no matching
			// entry.
			param.setTSStakeoutTypeIndex(pos);
		}

		// Settings are saved even when the key matched none of the branches.
		param.saveSettings(null);

		setSummaryForPreferences();
	}

	@Override
	public void setSummaryForPreferences()
	{
		super.setSummaryForPreferences();

	}

}
