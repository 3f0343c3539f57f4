/*
 * Hosts an RTPKSettingsPreferenceFragment, supplied to the base class through getFragment, in the
 * activity_rtpk_settings layout. closeActivity writes the shared SurveySettings to storage;
 * onResume adds nothing to the base behaviour.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.RTPKSettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class RTPKSettingsActivity extends JavadFragmentActivity
{
    @Override
    public void closeActivity()
    {
        SurveySettings settings = SurveySettings.getInstance();
        settings.saveSettings(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_rtpk_settings);

    }

    @Override
    public Fragment getFragment()
    {
        return new RTPKSettingsPreferenceFragment();
    }

    @Override
    public void onResume ()
    {
        super.onResume();
    }
}
