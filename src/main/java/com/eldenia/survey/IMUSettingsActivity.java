/*
 * Hosts the IMU preference fragment supplied by getFragment and, in closeActivity, saves the
 * SurveySettings singleton, passing this activity.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.IMUSettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class IMUSettingsActivity extends JavadFragmentActivity {

	@Override
	public void closeActivity() {
		SurveySettings.getInstance().saveSettings(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_imu_settings);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Fragment getFragment() {
		return new IMUSettingsPreferenceFragment();
	}
	
}
