/*
 * Hosts the verify-settings preference fragment in its own layout, and on close saves the
 * SurveySettings singleton, so changes made in the fragment are persisted.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.VerifySettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class VerifySettingsActivity extends JavadFragmentActivity {

	@Override
	public Fragment getFragment() {
	    return new VerifySettingsPreferenceFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_verify_settings);
	}	

    @Override
    public void onResume() {
        super.onResume();
    }
	
    @Override
    public void closeActivity() {
    	SurveySettings ss = SurveySettings.getInstance();
	    ss.saveSettings(this);
    }

}
