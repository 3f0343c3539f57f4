/*
 * Hosts SHPExportPreferenceFragment in the activity_shp_params layout and enables the action-bar
 * up button; getFragment keeps the fragment it creates in _fragment.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class SHPExportFragmentActivity extends JavadFragmentActivity {
	public SHPExportPreferenceFragment _fragment;
	public @Override Fragment getFragment() { return _fragment = new SHPExportPreferenceFragment(); }
	  
	public @Override void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.activity_shp_params);
		ActionBar actionBar = getActionBar();
		if (actionBar !=null)
			actionBar.setDisplayHomeAsUpEnabled(true);

	}
	
}
