/*
 * Shows and edits a receiver's attitude setup: three baseline vectors in a local frame (AB, AC,
 * AD), six pairwise distances between points A to D, and two on/off flags. updateInfo reads the
 * current values from the ReceiverModel singleton, writes them into the preferences and attaches
 * change listeners. The baseline and distance listeners send "set,/par/att/..." text commands
 * through sendCommand and then call updateInfo again, so the screen is re-read and the listeners
 * are bound anew. updateInfo runs from onCreate on first creation and from every onStart. Nothing
 * is touched while the model has no quattro data.
 */
package com.eldenia.quattro;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.eldenia.communication.AttitudeLengths;
import com.eldenia.communication.AttitudeLocalFrame;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

/**
 * Panel to configure attitude
 */
public class QuattroAttitudePreferenceFragment extends JavadPreferenceFragment
{
    public QuattroAttitudePreferenceFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preference keys looked up in updateInfo come from the quattro_attitude resource
        // passed to the base class here.
        super.onCreate(savedInstanceState, R.xml.quattro_attitude);

        // On recreation from saved state this call is skipped, and onStart still refreshes the
        // values.
        if (savedInstanceState == null) {
            updateInfo();
        }
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, so values and listeners are in place each time the fragment
        // starts, including after onCreate has already refreshed them once.
        updateInfo();
        super.onStart();
    }

    /**
     * Each section depends on a model query: baselines only when getAttitudeLocalFrame returns
     * true, distances only when getAttitudeLength returns true, and the checkboxes whenever
     * quattro data exists. The listeners it installs call it again after a change, which replaces
     * them with fresh instances.
     */
    public void updateInfo() {
        ReceiverModel model = ReceiverModel.getInstance();
        // Without quattro data the method leaves every preference with its earlier values and
        // listeners.
        if (model.getQuadroData() == null)
            return;

        AttitudeLocalFrame frame = new AttitudeLocalFrame();
        // The frame's abx through adz fields are read only after this call returns true; on false
        // the whole baseline block is skipped and the distances are tried next.
        if (model.getAttitudeLocalFrame(frame))
        {
            // Update baselines
            String[] names = new String[] {
                    CoordinatePickerPreference.strLen("dX", 16),
                    CoordinatePickerPreference.strLen("dy", 16),
                    CoordinatePickerPreference.strLen("dz", 16)
            };

            CoordinatePickerPreference pref;

            pref = (CoordinatePickerPreference) findPreference("Quattro.BaselineAB");
            // A missing AB preference returns from the whole method, so distances and checkboxes
            // are then not refreshed either.
            if (pref == null)
                return;

            // These labels are shared by all three baseline pickers.
            pref.setNames(names);
            pref.setPosition(
                    String.valueOf(frame.abx),
                    String.valueOf(frame.aby),
                    String.valueOf(frame.abz)
                    );

            // The summary lists X, Y and Z on three lines, with each label passed through strLen
            // with 16 and each value with 25.
            pref.setSummary(String.format("%s: %s \n%s: %s\n%s: %s",
                    CoordinatePickerPreference.strLen("X", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.abx), 25),
                    CoordinatePickerPreference.strLen("Y", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.aby), 25),
                    CoordinatePickerPreference.strLen("Z", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.abz), 25)
                    ));

            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (o == null)
                        return false;

                    String str = (String) o;
                    // The picker's new value is expected as three newline-separated parts, e.g.
                    // "1.5\n-0.2\n0.3" gives x=1.5, y=-0.2, z=0.3; any parts after the third are
                    // ignored.
                    String[] xyz = str.split("\n");
                    // Returning false rejects the change, so the preference keeps its old value
                    // and no command is sent.
                    if (xyz.length < 3)
                        return false;

                    ReceiverModel model = ReceiverModel.getInstance();
                    // Components go out as three separate commands in x, y, z order, e.g.
                    // "set,/par/att/localframe/ab/x,1.5".
                    model.sendCommand("set,/par/att/localframe/ab/x," + xyz[0]);
                    model.sendCommand("set,/par/att/localframe/ab/y," + xyz[1]);
                    model.sendCommand("set,/par/att/localframe/ab/z," + xyz[2]);

                    // Re-reads the model so the summary and position show what the receiver now
                    // reports.
                    updateInfo();

                    return true;
                }
            });

            // Same pattern as AB, using the ac fields and the localframe/ac command paths.
            pref = (CoordinatePickerPreference) findPreference("Quattro.BaselineAC");
            pref.setNames(names);
            pref.setPosition(
                    String.valueOf(frame.acx),
                    String.valueOf(frame.acy),
                    String.valueOf(frame.acz)
            );
            pref.setSummary(String.format("%s: %s \n%s: %s\n%s: %s",
                    CoordinatePickerPreference.strLen("X", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.acx), 25),
                    CoordinatePickerPreference.strLen("Y", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.acy), 25),
                    CoordinatePickerPreference.strLen("Z", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.acz), 25)
            ));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (o == null)
                        return false;

                    String str = (String) o;
                    String[] xyz = str.split("\n");
                    if (xyz.length < 3)
                        return false;

                    ReceiverModel model = ReceiverModel.getInstance();
                    model.sendCommand("set,/par/att/localframe/ac/x," + xyz[0]);
                    model.sendCommand("set,/par/att/localframe/ac/y," + xyz[1]);
                    model.sendCommand("set,/par/att/localframe/ac/z," + xyz[2]);

                    updateInfo();

                    return true;
                }
            });

            // Same pattern as AB, using the ad fields and the localframe/ad command paths.
            pref = (CoordinatePickerPreference) findPreference("Quattro.BaselineAD");
            pref.setNames(names);
            pref.setPosition(
                    String.valueOf(frame.adx),
                    String.valueOf(frame.ady),
                    String.valueOf(frame.adz)
            );
            pref.setSummary(String.format("%s: %s \n%s: %s\n%s: %s",
                    CoordinatePickerPreference.strLen("X", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.adx), 25),
                    CoordinatePickerPreference.strLen("Y", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.ady), 25),
                    CoordinatePickerPreference.strLen("Z", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(frame.adz), 25)
            ));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (o == null)
                        return false;

                    String str = (String) o;
                    String[] xyz = str.split("\n");
                    if (xyz.length < 3)
                        return false;

                    ReceiverModel model = ReceiverModel.getInstance();
                    model.sendCommand("set,/par/att/localframe/ad/x," + xyz[0]);
                    model.sendCommand("set,/par/att/localframe/ad/y," + xyz[1]);
                    model.sendCommand("set,/par/att/localframe/ad/z," + xyz[2]);

                    updateInfo();

                    return true;
                }
            });

        }

        AttitudeLengths lengths = new AttitudeLengths();
        // Each of the six distances below follows one pattern: summary and text from the matching
        // lengths field, and a listener that sends "set,/par/att/length/<pair>," plus the new
        // value.
        if (model.getAttitudeLength(lengths))
        {
            // Update lengths
            JavadEditTextPreference txt;

            txt = (JavadEditTextPreference) findPreference("Quattro.DistanceAB");
            txt.setSummary(String.valueOf(lengths.ab));
            // Copies the summary string into the edit text, so the dialog opens with the current
            // value.
            txt.setText((String) txt.getSummary());
            txt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    ReceiverModel model = ReceiverModel.getInstance();
                    // The new value is appended unparsed, e.g. entering 0.75 sends
                    // "set,/par/att/length/ab,0.75".
                    model.sendCommand("set,/par/att/length/ab," + o);

                    updateInfo();

                    return true;
                }
            });

            txt = (JavadEditTextPreference) findPreference("Quattro.DistanceAC");
            txt.setSummary(String.valueOf(lengths.ac));
            txt.setText((String) txt.getSummary());
            txt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    ReceiverModel model = ReceiverModel.getInstance();
                    model.sendCommand("set,/par/att/length/ac," + o);

                    updateInfo();

                    return true;
                }
            });

            txt = (JavadEditTextPreference) findPreference("Quattro.DistanceAD");
            txt.setSummary(String.valueOf(lengths.ad));
            txt.setText((String) txt.getSummary());
            txt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    ReceiverModel model = ReceiverModel.getInstance();
                    model.sendCommand("set,/par/att/length/ad," + o);

                    updateInfo();

                    return true;
                }
            });

            txt = (JavadEditTextPreference) findPreference("Quattro.DistanceBC");
            txt.setSummary(String.valueOf(lengths.bc));
            txt.setText((String) txt.getSummary());
            txt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    ReceiverModel model = ReceiverModel.getInstance();
                    model.sendCommand("set,/par/att/length/bc," + o);

                    updateInfo();

                    return true;
                }
            });

            txt = (JavadEditTextPreference) findPreference("Quattro.DistanceBD");
            txt.setSummary(String.valueOf(lengths.bd));
            txt.setText((String) txt.getSummary());
            txt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    ReceiverModel model = ReceiverModel.getInstance();
                    model.sendCommand("set,/par/att/length/bd," + o);

                    updateInfo();

                    return true;
                }
            });

            txt = (JavadEditTextPreference) findPreference("Quattro.DistanceCD");
            txt.setSummary(String.valueOf(lengths.cd));
            txt.setText((String) txt.getSummary());
            txt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    ReceiverModel model = ReceiverModel.getInstance();
                    model.sendCommand("set,/par/att/length/cd," + o);

                    updateInfo();

                    return true;
                }
            });
        }

        CheckBoxPreference chkBox;
        chkBox = (CheckBoxPreference) findPreference("Quattro.UseConstraints");
        // A missing UseConstraints box returns here, so the AngleDetermination box is then left as
        // it was.
        if(chkBox == null)
            return;

        // This listener changes the model through a setter and does not call updateInfo.
        chkBox.setChecked(model.getAttitudeConstraintsSlow());
        chkBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                ReceiverModel model = ReceiverModel.getInstance();
                model.setAttitudeConstraintsSlow((Boolean) o);
                return true;
            }
        });

        // The same key is bound in the info fragment to the same model getter and setter.
        chkBox =  (CheckBoxPreference) findPreference("Quattro.AngleDetermination");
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
