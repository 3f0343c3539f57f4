/*
 * Shows read-only Duo heading, pitch and baseline values from the latest QuattroData as preference
 * summaries. updateInfo reads the model's data object and writes each value into its preference.
 * The baseline entry combines X, Y, Z and a solution label, tinted by a colour chosen from the
 * same solution type. The activity calls updateInfo on first creation, on switching to the Params
 * tab, and on every epoch while that tab is showing.
 */
package com.eldenia.quattro;

import android.os.Bundle;
import android.text.Html;

import androidx.preference.Preference;

import com.eldenia.communication.QuattroData;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class DuoInfoPreferenceFragment extends JavadPreferenceFragment {
    /**
     * Maps a solution type to an HTML colour name for the baseline summary; any value outside 0..4
     * falls back to black.
     */
    public String getSolutionColor(int index) {

        switch (index) {
            case 0:
                return "gray";
            case 1:
                return "red";
            case 2:
                return "brown";
            case 3:
                return "yellow";
            case 4:
                return "green";
            default:
        }
        return "black";
    }

    /**
     * Gives the label appended to the baseline summary for a solution type; values outside 0..4
     * give "no data".
     */
    public String getSolutionString(int index) {
        switch (index) {
            case 0:
                return "gray";
            case 1:
                return "Standalone";
            case 2:
                return "brown";
            case 3:
                return "Float";
            case 4:
                return "RTK fixed";
            default:
        }
        return "no data";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.duo_info);
        if (savedInstanceState == null) updateInfo();


    }

    public void updateInfo() {
        QuattroData d = ReceiverModel.getInstance().getQuadroData();
        // Without data, every summary keeps its previous text.
        if (d == null) return;


        if (findPreference("Duo.Heading") != null) {
            findPreference("Duo.Heading").setSummary(String.valueOf(d.heading));
        }

        if (findPreference("Duo.Pitch") != null) {
            findPreference("Duo.Pitch").setSummary(String.valueOf(d.pitch));
        }

        if (findPreference("Duo.Baseline") != null) {
            Preference p = findPreference("Duo.Baseline");
            // The <br/> tags put X, Y, Z and the solution label on separate lines once the text is
            // parsed as HTML below; strLen gets width 16 for the axis names and 25 for the values.
            String summaryText = String.format("%s: %s <br/>%s: %s<br/>%s: %s<br/> %s",
                    CoordinatePickerPreference.strLen("X", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(d.bl0[0]), 25),
                    CoordinatePickerPreference.strLen("Y", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(d.bl0[1]), 25),
                    CoordinatePickerPreference.strLen("Z", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(d.bl0[2]), 25),
                    getSolutionString(d.solTypes[0])
            );
            p.setSummary(summaryText);
            // Reads back the plain summary just set and wraps it in a font tag, so with
            // solTypes[0] = 4 the whole block, ending in "RTK fixed", renders green.
            p.setSummary(Html.fromHtml("<font color='"+getSolutionColor(d.solTypes[0])+"'>"+p.getSummary()+"</font>"));

        }
    }

}
