/*
 * Activity whose content is a LineInfoPreferenceFragment, supplied to the JavadFragmentActivity
 * base through getFragment.
 */
package com.eldenia.map.google;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadFragmentActivity;

public class LineInfoActivity extends JavadFragmentActivity {
    /**
     * Creates a new fragment instance on every call.
     */
    @Override
    public Fragment getFragment() {
        return new LineInfoPreferenceFragment();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
