/*
 * Hosts the MapInfo export preference screen in the activity_mapinfo_params layout and shows an up
 * arrow when the action bar exists. getFragment also stores each fragment it creates in _fragment.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class MapInfoExportFragmentActivity extends JavadFragmentActivity {

	/**
	 * Holds the fragment from the latest getFragment call, or null before the first call.
	 */
	public MapInfoExportPreferenceFragment _fragment;

	@Override
	public Fragment getFragment() {
		return _fragment = new MapInfoExportPreferenceFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_mapinfo_params);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)			
			actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
