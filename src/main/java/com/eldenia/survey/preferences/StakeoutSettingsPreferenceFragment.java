/*
 * Edits the stakeout settings held by the SurveySettings singleton, plus the station display
 * precision held by ConvertAndFormat. On first creation it copies the current values into list and
 * checkbox preferences by index, then calls setSettingsToXmlValues. After that, each
 * shared-preference change maps the selected entry index back to the matching setting, saves
 * SurveySettings and refreshes the summaries. Orientation and azimuth are converted by list
 * position, so the entry order in R.xml.stakeout_settings must match the order used here.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;

public class StakeoutSettingsPreferenceFragment extends SurveySettingsPreferenceFragment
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
		super.onCreate(savedInstanceState, R.xml.stakeout_settings);

		// The fragment instance is kept across configuration changes, so the listener and field
		// state survive a rotation.
		setRetainInstance(true);

		// Initial values are pushed only on a fresh start; a restored fragment keeps the values
		// already in its preferences.
		if (savedInstanceState == null)
		{
			SurveySettings params = SurveySettings.getInstance();

			ListPreference lp = (ListPreference) this.findPreference("SurveySettings.Orientation");
			// North up maps to index 0, course up to 1, and any other orientation to 2.
			lp.setValueIndex((params._stakeoutOrientation == SurveySettings.NorthType.NORTH_UP) ? 0
					: (params._stakeoutOrientation == SurveySettings.NorthType.COURSE_UP) ? 1 : 2);

			lp = (ListPreference) this.findPreference("SurveySettings.Azimuth");
			lp.setValueIndex((params._stakeoutAzimuthType == SurveySettings.AzimuthType.GEODETIC) ? 0 : 1);

			lp = (ListPreference) this.findPreference("SurveySettings.CourseSource");
			lp.setValueIndex(SurveySettings.CourseSourceToInt(params._stakeoutCourseSource));

			lp = (ListPreference) this.findPreference("SurveySettings.UseEpochsForLongDistanceStakeout");
			// The settings object supplies the list position directly, so its numbering must match
			// the entries in the list.
			lp.setValueIndex(params.getUseEpochForLongDistanceStakeoutByPosition());

			CheckBoxPreference chb = (CheckBoxPreference) this.findPreference("SurveySettings.AudioStakeout");
			chb.setChecked(params._isAudioStakeoutEnabled);

			lp = (ListPreference) this.findPreference("SurveySettings.StationDisplay");
			final ConvertAndFormat caf = ConvertAndFormat.getInstance();
			int pos = caf.getStationDisplaySigns();

			CharSequence[] precArray = lp.getEntryValues();
			// A stored position outside the entry list falls back to the first entry; with three
			// entries, both -1 and 5 give 0.
			if ((pos < 0) || (pos >= precArray.length))
				pos = 0; // default value

			lp.setValueIndex(pos);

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

		// The change listener is dropped while paused, so edits made elsewhere do not trigger
		// saves. The null checks cover a screen or store that is not yet available.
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
		// The base class handles the key first, and only then does this class apply the
		// stakeout-specific mapping.
		super.onSharedPreferenceChanged(sharedPreferences, key);

		SurveySettings param = SurveySettings.getInstance();

		if (key.equals("SurveySettings.Orientation"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			// findIndexOfValue returns -1 for an unknown value, which falls through to the SUN_UP
			// branch below.
			int pos = lp.findIndexOfValue(lp.getValue());

			param._stakeoutOrientation = (pos == 0) ? SurveySettings.NorthType.NORTH_UP
					: (pos == 1) ? SurveySettings.NorthType.COURSE_UP : SurveySettings.NorthType.SUN_UP;

		}
		else if (key.equals("SurveySettings.Azimuth"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int pos = lp.findIndexOfValue(lp.getValue());
			// Any index other than 0, including -1, selects MAGNETIC.
			param._stakeoutAzimuthType = (pos == 0) ? SurveySettings.AzimuthType.GEODETIC : SurveySettings.AzimuthType.MAGNETIC;
		}
		else if (key.equals("SurveySettings.CourseSource"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int pos = lp.findIndexOfValue(lp.getValue());
			param._stakeoutCourseSource = SurveySettings.IntToCourseSource(pos);
		}
		else if (key.equals("SurveySettings.UseEpochsForLongDistanceStakeout"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int pos = lp.findIndexOfValue(lp.getValue());
			param.setUseEpochForLongDistanceStakeoutByPosition(pos);
		}
		else if (key.equals("SurveySettings.AudioStakeout"))
		{
			CheckBoxPreference chb = (CheckBoxPreference) findPreference(key);
			param._isAudioStakeoutEnabled = chb.isChecked();

		}
		else if (key.equals("SurveySettings.InfoDetails"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int cur = lp.findIndexOfValue(lp.getValue());
			// This key has no initial value set in onCreate; its value comes from the XML default
			// or from what is stored.
			param.setStakeoutInfoDetails((cur == 0) ? SurveySettings.StakeoutInfoDetails.ALL : SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY);
		}
		else if (key.equals("SurveySettings.StationDisplay"))
		{
			ListPreference lp = (ListPreference) findPreference(key);
			int pos = lp.findIndexOfValue(lp.getValue());
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			// The station display precision lives in ConvertAndFormat and is written to its own
			// INI file, separately from the saveSettings call below.
			caf.setPrecisionSigns(pos);
			caf.saveSettingsToIniFile();
		}

		// Settings are saved after every change, including keys that none of the branches above
		// handle.
		param.saveSettings(null);

		setSummaryForPreferences();
	}

	@Override
	public void setSummaryForPreferences()
	{
		super.setSummaryForPreferences();
	}

}
