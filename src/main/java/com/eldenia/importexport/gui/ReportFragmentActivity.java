/*
 * Hosts ReportPreferenceFragment in the activity_report_params layout, adding it only on first
 * creation and showing the up arrow when an action bar exists.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

/**
 * This activity hosts the report parameters fragment.
 */
public class ReportFragmentActivity extends JavadFragmentActivity {

    @Override
    public Fragment getFragment() {
        return new ReportPreferenceFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_report_params);
        
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate. The lookup checks android.R.id.content, while the fragment
        // goes into R.id.fragmentContainer.
        if (savedInstanceState == null) { // add the fragment on first creation
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (currentFragment == null || !(currentFragment instanceof ReportPreferenceFragment)) {
                Fragment fragment = getFragment();
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragmentContainer, fragment).commit();
            }
        }

        // getActionBar returns the platform action bar, which is null when the theme provides
        // none; hence the check before enabling the up arrow.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
