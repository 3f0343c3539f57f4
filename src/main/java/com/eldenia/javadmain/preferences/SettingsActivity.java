/*
 * Settings screen that lays out activity_settings and supplies a new SettingsFragment through
 * getFragment.
 */
package com.eldenia.javadmain.preferences;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.javadmain.R;
import com.eldenia.utils.JavadFragmentActivity;

public class SettingsActivity extends JavadFragmentActivity {

    @Override
    public Fragment getFragment() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settings);
    }

}
