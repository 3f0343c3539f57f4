/*
 * Hosts the DXF export preference screen in the activity_dxf_params layout. On first creation it
 * puts a DxfExportPreferenceFragment into the fragment container. After a recreation the fragment
 * manager restores the fragment, and the action bar gets an up arrow when it exists.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class DxfExportFragmentActivity extends JavadFragmentActivity {

    @Override
    public Fragment getFragment() {
        return new DxfExportPreferenceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_dxf_params);
        // Adds the fragment only on first creation, which avoids stacking a second copy when the
        // activity is recreated.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment == null || !(fragment instanceof DxfExportPreferenceFragment)) {
                Fragment from = getFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, from)
                        .commit();
            }
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
