/*
 * Dialog fragment that shows the coordinate picker layout and hands the work to a
 * CoordinatePickerPreference: binding fills its fields, and closing lets it save them.
 */
package com.eldenia.utils.preferences;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Fragment class for Preference
 */
public class CoordinatePickerDialogPrefFragCompat extends PreferenceDialogFragmentCompat {
    /**
     * Static, so it holds the preference from the latest newInstance call; that call must come
     * before the dialog binds, and only one picker is served at a time.
     */
    public static CoordinatePickerPreference _preference = null;

    public static CoordinatePickerDialogPrefFragCompat newInstance(String key, CoordinatePickerPreference pref) {

        _preference = pref;

        final CoordinatePickerDialogPrefFragCompat fragment = new CoordinatePickerDialogPrefFragCompat();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        _preference.setDialogControls(view);
    }

    @Override
    public void onDialogClosed(boolean positiveButtonClicked) {
        _preference.onDialogClosed(positiveButtonClicked);
    }
}
