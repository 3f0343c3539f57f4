/*
 * Hosts the survey settings preference fragment in a fragment activity. It keeps the fragment
 * created in getFragment so that each resume can ask it to refresh its style name.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.SurveySettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class SurveyingSettingsActivity extends JavadFragmentActivity
{

	public SurveySettingsPreferenceFragment _fragment;

	@Override
	public Fragment getFragment()
	{
		_fragment=new SurveySettingsPreferenceFragment();
		return _fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_survey_settings);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// _fragment is set only in getFragment, so it stays null until that method has run.
		if(_fragment!=null)
			_fragment.checkAndUpdateStylename();
			
	}
}
