/*
 * Binds the Duo attitude settings screen to the shared ReceiverModel singleton. updateInfo copies
 * HD mode, the use-length flag and the length from the model into their preferences. It also
 * attaches listeners, so any later edit is written straight back to the model. It runs on first
 * creation and again whenever the activity switches to this tab, and it fills nothing until the
 * model has Quattro data.
 */
package com.eldenia.quattro;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class DuoAttitudePreferenceFragment extends JavadPreferenceFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The preference XML resource goes to the base class, and the findPreference lookups below
        // rely on the keys it defines.
        super.onCreate(savedInstanceState, R.xml.duo_attitude);
        // This runs only on first creation; a recreated fragment is refreshed only when the
        // activity calls updateInfo on a tab change.
        if (savedInstanceState == null) updateInfo();
    }

    public void updateInfo() {

        ReceiverModel model = ReceiverModel.getInstance();


        // Without data, the preferences keep what they show and get no listeners, until a later
        // call such as a tab change fills them.
        if (model.getQuadroData() == null) return;

        // A key absent from the loaded XML is skipped instead of being cast.
        if (findPreference("Duo.HDMode") != null) {
            CheckBoxPreference ckbc = (CheckBoxPreference) findPreference("Duo.HDMode");
            ckbc.setChecked(model.getDuoHDMode());
            ckbc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ReceiverModel.getInstance().setDuoHDMode((Boolean) newValue);

                    // Returning true lets the checkbox keep its new state once the model has been
                    // updated.
                    return true;
                }
            });
        }

        if (findPreference("Duo.HDUseLength") != null) {
            CheckBoxPreference ckbc = (CheckBoxPreference) findPreference("Duo.HDUseLength");
            ckbc.setChecked(model.getDuoHDUseLen());
            ckbc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ReceiverModel.getInstance().setDuoHDUseLen((Boolean) newValue);

                    return true;
                }
            });
        }

        if (findPreference("Duo.HDLength") != null) {
            JavadEditTextPreference ckbc = (JavadEditTextPreference) findPreference("Duo.HDLength");
            // The edit box and its summary both show the model's current length as formatted by
            // String.valueOf, so for example 1.5 shows as "1.5".
            ckbc.setText(String.valueOf(model.getDuoHDLen()));
            ckbc.setSummary(String.valueOf(model.getDuoHDLen()));


            ckbc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // The edited text arrives as a String; text that is not a valid number makes
                    // Double.valueOf throw NumberFormatException before the model changes.
                    ReceiverModel.getInstance().setDuoHDLen(Double.valueOf((String) newValue));

                    return true;
                }
            });
        }
    }


}
