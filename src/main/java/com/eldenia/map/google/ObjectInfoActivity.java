/*
 * Activity that supplies an ObjectInfoPreferenceFragment from getFragment and otherwise keeps its
 * base class's behaviour.
 */
package com.eldenia.map.google;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadFragmentActivity;

/**
 * Activity whose content is an ObjectInfoPreferenceFragment.
 */
public class ObjectInfoActivity extends JavadFragmentActivity {
    /**
     * Builds a fresh fragment on each call; nothing is kept here.
     */
    @Override
    public Fragment getFragment() {
        return new ObjectInfoPreferenceFragment();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
