/*
 * Shows total station survey settings through a preference fragment. getFragment keeps the
 * fragment it creates in _fragment so that onResume can ask it to refresh its style name.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.TSSurveySettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class TSSurveyingSettingsActivity extends JavadFragmentActivity {

	public TSSurveySettingsPreferenceFragment _fragment;
	
	@Override
	public Fragment getFragment() {
		_fragment = new TSSurveySettingsPreferenceFragment();
		return _fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_ts_survey_settings);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// _fragment is null until getFragment has run, and the refresh is skipped in that case.
		if (_fragment != null)
			_fragment.checkAndUpdateStylename();

	}

}
