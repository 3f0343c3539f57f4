/*
 * Hosts the compass and levels preference fragment inside the shared fragment activity shell and
 * writes the survey settings to storage when the activity closes. getFragment supplies a new
 * fragment instance on each call, and closeActivity saves the SurveySettings singleton through
 * saveSettings with this activity as context.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.CompassLevelsSettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class CompassLevelsSettingsActivity extends JavadFragmentActivity {

    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState, R.layout.activity_compasslevels_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void closeActivity() {
        SurveySettings.getInstance().saveSettings(this);
    }

    @Override
    public Fragment getFragment() {
        return new CompassLevelsSettingsPreferenceFragment();
    }
}
