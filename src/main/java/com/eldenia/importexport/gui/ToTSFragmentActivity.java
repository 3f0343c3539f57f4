package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

/**
 * Hosts ToTSPreferenceFragment; getFragment is the factory used on a first creation.
 */
public class ToTSFragmentActivity extends JavadFragmentActivity {

	@Override
	public Fragment getFragment() {
		return new ToTSPreferenceFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_report_params);

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on a first start.
		if (savedInstanceState == null) {
			boolean replaceFragment = true;
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (currentFragment != null) {
				if (currentFragment instanceof ToTSPreferenceFragment) {
					replaceFragment = false;
				}
			}

			if (replaceFragment) {
				// Create a new Fragment to be placed in the activity layout
				Fragment newFragment = getFragment();
				// Add the fragment to the 'fragmentContainer' container
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragmentContainer, newFragment).commit();
			}
		}

		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
