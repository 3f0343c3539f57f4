/*
 * Hosts the import-options screen and chooses its fragment by the integer FileFormat extra of the
 * launching intent: format 4 and format 5 get their own fragments, any other value the generic
 * one.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class NativeImportFragmentActivity extends JavadFragmentActivity {
	/**
	 * Stays 0 when the intent carries no FileFormat extra.
	 */
	public int _selectedFileFormat = 0;

	@Override
	public Fragment getFragment() {
		Fragment fragment = new NativeImportPreferenceFragment();
		if (_selectedFileFormat == 4)
			fragment = new NativeMIFImportPreferenceFragment();
		else if (_selectedFileFormat == 5)
			fragment = new NativeSHPImportPreferenceFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("FileFormat")) {
			_selectedFileFormat = getIntent().getIntExtra("FileFormat", 0);
		}
		super.onCreate(savedInstanceState, R.layout.activity_native_params);

		ActionBar actionBar = getActionBar();
		// Shows the up arrow in the action bar when there is one.
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
