/*
 * Base preference screen that loads its XML through the onCreate(Bundle, int) overload, translates
 * text through the host JavadActivity, and opens custom dialogs for CoordinatePickerPreference and
 * JavadEditTextPreference. A static field keeps the fragment most recently constructed or given an
 * activity result. Helpers send toasts to the host and copy stored list and edit-text values into
 * summaries.
 */
package com.eldenia.utils.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.JavadFragmentActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.internationalization.Internationalization;

public class JavadPreferenceFragment extends PreferenceFragmentCompat implements
        Internationalization {

    /**
     * Shared by all instances; set on construction and again when an instance receives an activity
     * result.
     */
    public static Fragment _active_context = null;

    public JavadPreferenceFragment() {
        _active_context = this;
    }

    @Override
    public String __(String text) {
        // While detached the text is returned untranslated; an attached host is cast to
        // JavadActivity.
        JavadActivity _parent = (JavadActivity) getActivity();
        if (null != _parent)
            return _parent.__(text);

        return text;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _active_context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ThemeUtils.isBlackTheme())
            setWhiteTexts();
    }

    public void setWhiteTexts() {
        Context context = getContext();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String key : sharedPrefs.getAll().keySet())
        {
            Preference prefs = findPreference(key);
            if (prefs == null) { continue; }
       }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
   }

    /**
     * An overload, not an override: it calls the superclass onCreate directly, so the black-theme
     * step in onCreate(Bundle) does not run. Preferences are loaded, and translated for a
     * JavadFragmentActivity host, only when savedInstanceState is null.
     */
    public void onCreate(Bundle savedInstanceState, int resid) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        if (null == savedInstanceState) {
            addPreferencesFromResource(resid);
            FragmentActivity _parent = getActivity();

            if (_parent instanceof JavadFragmentActivity)
                ((JavadFragmentActivity) _parent).translateFragment(this);
         }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof CoordinatePickerPreference) {
            CoordinatePickerDialogPrefFragCompat dialogFragment =
                    CoordinatePickerDialogPrefFragCompat.newInstance(preference.getKey(),
                    (CoordinatePickerPreference)preference);
            // PreferenceDialogFragmentCompat finds its preference through the target fragment and
            // the "key" argument.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), null);
        } else if (preference instanceof JavadEditTextPreference) {
            getCallbackFragment();
            getActivity();

            // If a fragment already exists under the standard preference dialog tag, a dialog is
            // open and a second one is not added.
            boolean handled =  getFragmentManager().findFragmentByTag(
                    "androidx.preference.PreferenceFragment.DIALOG") != null;
            if (handled)
                return;

            EditText _editText = ((JavadEditTextPreference) preference).getEditText();

            final JavadEditTextPreferenceDialogFragmentCompat f =
                    JavadEditTextPreferenceDialogFragmentCompat.newInstance(preference.getKey(), _editText);
            f.setTargetFragment(this, 0);


            // Showing under that same tag is what the check above finds on a later call.
            f.show(getFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
        } else
            super.onDisplayPreferenceDialog(preference);
    }

    // change the default toast calls
    
    public void showToast(int resid) {
        // Toasts appear only when the host is a JavadActivity and always use its long duration;
        // other hosts get nothing.
        FragmentActivity _activity = getActivity();
        if ((null != _activity) && (_activity instanceof JavadActivity))
            ((JavadActivity) _activity).showToastLong(resid);
    }
    
    public void showToast(String text) {
        FragmentActivity _activity = getActivity();
        if ((null != _activity) && (_activity instanceof JavadActivity))
            ((JavadActivity) _activity).showToastLong(text);
    }

    public void setSummaryForPreferences() {
        // Needs an attached activity. Only keys with a stored value are visited, so preferences
        // never written keep their summary; list preferences show the selected entry label, and
        // edit-text ones show their text.
        Context context = getActivity().getBaseContext();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String key : sharedPrefs.getAll().keySet())
        {
            Preference prefs = findPreference(key);
            if (prefs == null) { continue; }
            else if (prefs instanceof ListPreference)
                prefs.setSummary(((ListPreference) prefs).getEntry());
            else if (prefs instanceof EditTextPreference)
                prefs.setSummary(((EditTextPreference) prefs).getText());
        }
    }
}
