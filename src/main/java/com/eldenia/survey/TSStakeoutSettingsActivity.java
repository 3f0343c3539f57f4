/*
 * Hosts the total station stakeout preference fragment: getFragment returns a new fragment
 * instance on each call, and onCreate passes the layout that holds it to the base activity.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.TSStakeoutSettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class TSStakeoutSettingsActivity extends JavadFragmentActivity {

    @Override
    public Fragment getFragment() {
        return new TSStakeoutSettingsPreferenceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stakeout_ts_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
