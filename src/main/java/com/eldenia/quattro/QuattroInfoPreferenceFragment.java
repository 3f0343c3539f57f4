/*
 * Displays attitude results from the receiver: heading, pitch and roll with their RMS values,
 * three baseline vectors each tinted by its solution type, and an angle-determination checkbox.
 * updateInfo pulls a QuattroData snapshot from the ReceiverModel singleton and runs on every
 * onResume; when no snapshot exists the preferences keep their earlier contents.
 */
package com.eldenia.quattro;

import android.os.Bundle;
import android.text.Html;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.eldenia.communication.QuattroData;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

/**
 * Shows information about attitude
 */

public class QuattroInfoPreferenceFragment extends JavadPreferenceFragment
{

    /**
     * Maps a solution-type code to an HTML color name: 0 gray, 1 red, 2 brown, 3 yellow, 4 green,
     * and any other code, including -1, black.
     */
    public String getSolutionColor(int solMode)
    {
        switch (solMode)
        {
            case 0:
                return "gray";
            case 1:
                return "red";
            case 3:
                return "yellow";
            case 2:
                return "brown";
            case 4:
                return "green";
            case -1:
            default:
                return "black";
        }
    }

    /**
     * Maps a solution-type code to the text on a baseline's last summary line: 1 Standalone, 3
     * Float, 4 RTK fixed, 0 and 2 the same words getSolutionColor returns, any other code "no
     * data".
     */
    public String getSolutionString(int solMode)
    {
        switch (solMode)
        {
            case 0:
                return "gray";
            case 1:
                return "Standalone";
            case 3:
                return "Float";
            case 2:
                return "brown";
            case 4:
                return "RTK fixed";
            case -1:
            default:
                return "no data";
        }
    }
    public QuattroInfoPreferenceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.quattro_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes after the base class resumes, so the values shown are re-read each time the
        // screen returns.
        updateInfo();
    }

    public void updateInfo() {
        ReceiverModel model = ReceiverModel.getInstance();
        QuattroData data = model.getQuadroData();
        if (data == null)
            return;

        Preference pref;
        pref = findPreference("Quattro.Heading");
        pref.setSummary(String.valueOf(data.heading));

        pref = findPreference("Quattro.Pitch");
        pref.setSummary(String.valueOf(data.pitch));

        pref = findPreference("Quattro.Roll");
        pref.setSummary(String.valueOf(data.roll));

        pref = findPreference("Quattro.RMSHeading");
        pref.setSummary(String.valueOf(data.rmsHeading));

        pref = findPreference("Quattro.RMSPitch");
        pref.setSummary(String.valueOf(data.rmsPitch));

        pref = findPreference("Quattro.RMSRoll");
        pref.setSummary(String.valueOf(data.rmsRoll));

        String[] names = new String[] {
            CoordinatePickerPreference.strLen("X", 16),
            CoordinatePickerPreference.strLen("Y", 16),
            CoordinatePickerPreference.strLen("Z", 16)
        };

        pref = findPreference("Quattro.Baseline1");
        // solTypes[0], solTypes[1] and solTypes[2] pair with bl0, bl1 and bl2, in that order.
        String solMode = getSolutionString(data.solTypes[0]);
        String color = getSolutionColor(data.solTypes[0]);

        // The summary uses br tags rather than newlines because it is parsed as HTML on the next
        // line.
        pref.setSummary(
            String.format("%s: %s <br/>%s: %s<br/>%s: %s<br/> %s",
            CoordinatePickerPreference.strLen("X", 16),
            CoordinatePickerPreference.strLen(String.valueOf(data.bl0[0]), 25),
            CoordinatePickerPreference.strLen("Y", 16),
            CoordinatePickerPreference.strLen(String.valueOf(data.bl0[1]), 25),
            CoordinatePickerPreference.strLen("Z", 16),
            CoordinatePickerPreference.strLen(String.valueOf(data.bl0[2]), 25),
                solMode
            ));
        // The summary set above is read back and wrapped in a font tag, e.g. code 4 yields green
        // text ending in "RTK fixed", and Html.fromHtml turns the br tags into line breaks.
        pref.setSummary(Html.fromHtml("<font color='"+color+"'>"+pref.getSummary()+"</font>"));

        pref = findPreference("Quattro.Baseline2");
        solMode = getSolutionString(data.solTypes[1]);
        color = getSolutionColor(data.solTypes[1]);
        pref.setSummary(String.format("%s: %s <br/>%s: %s<br/>%s: %s<br/> %s",
                CoordinatePickerPreference.strLen("X", 16),
                CoordinatePickerPreference.strLen(String.valueOf(data.bl1[0]), 25),
                CoordinatePickerPreference.strLen("Y", 16),
                CoordinatePickerPreference.strLen(String.valueOf(data.bl1[1]), 25),
                CoordinatePickerPreference.strLen("Z", 16),
                CoordinatePickerPreference.strLen(String.valueOf(data.bl1[2]), 25),
                solMode
        ));
        pref.setSummary(Html.fromHtml("<font color='"+color+"'>"+pref.getSummary()+"</font>"));

        pref = findPreference("Quattro.Baseline3");
        solMode = getSolutionString(data.solTypes[2]);
        color = getSolutionColor(data.solTypes[2]);
        pref.setSummary(String.format("%s: %s <br/>%s: %s<br/>%s: %s<br/> %s",
                CoordinatePickerPreference.strLen("X", 16),
                CoordinatePickerPreference.strLen(String.valueOf(data.bl2[0]), 25),
                CoordinatePickerPreference.strLen("Y", 16),
                CoordinatePickerPreference.strLen(String.valueOf(data.bl2[1]), 25),
                CoordinatePickerPreference.strLen("Z", 16),
                CoordinatePickerPreference.strLen(String.valueOf(data.bl2[2]), 25),
                solMode));
        pref.setSummary(Html.fromHtml("<font color='"+color+"'>"+pref.getSummary()+"</font>"));


        // Returning true from the listener lets the box keep the new state after the model setter
        // runs.
        CheckBoxPreference chkBox =  (CheckBoxPreference) findPreference("Quattro.AngleDetermination");
        chkBox.setChecked(model.getAttitudeAngleDetermination());
        chkBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                ReceiverModel model = ReceiverModel.getInstance();
                model.setAttitudeAngleDetermination((Boolean) o);
                return true;
            }
        });

    }
}
