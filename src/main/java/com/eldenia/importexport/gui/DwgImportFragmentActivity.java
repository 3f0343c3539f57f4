/*
 * Hosts the DWG/DXF import preference screen. getFragment supplies a new
 * DwgImportPreferenceFragment, and onCreate hands the activity_dxf_params layout to the base
 * class. The action bar shows an up arrow when it exists.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class DwgImportFragmentActivity extends JavadFragmentActivity {
    @Override
    public Fragment getFragment() {
        return new DwgImportPreferenceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_dxf_params);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
