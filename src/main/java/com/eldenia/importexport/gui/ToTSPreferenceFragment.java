/*
 * Collects an export format, an output file and a follow-up action, and returns them to the
 * calling activity. The format index and selected file are static, so they are shared by all
 * instances and outlive a recreated fragment. The format is also reloaded from LastTSExport.ini in
 * the settings folder on first creation and written back on export. Clicking a format checkbox
 * updates the format and, through setFormatCheckBoxes, the file's extension. The filename button
 * opens a chooser whose reply arrives under request 222, and every listener and default is set up
 * only when onCreate runs without saved state.
 */
package com.eldenia.importexport.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.importexport.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;

public class ToTSPreferenceFragment extends JavadPreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Its extension is kept in step with _ts_format by setFormatCheckBoxes; chooser results
     * replace it as chosen.
     */
    public static File selectedFile = null;
    /**
     * Any value outside 0 to 3 maps to an empty extension in getSelectedExtension.
     */
    public static int _ts_format = 0; // Export format 0 = GSI, 1 = SDR, 2 = RW5, 3 = TXT

    // Change filename extension
    public static File changeExtension(File originalfile, String NewExtension) {
        // Replaces everything from the last dot on, or appends when there is no dot, and keeps the
        // parent folder. With ".sdr", "job.gsi" gives "job.sdr", "job" gives "job.sdr", and ".gsi"
        // (dot at index 0) gives ".sdr".
        if (originalfile.getName().lastIndexOf('.') == -1) {
            File newFile = new File(originalfile.getParentFile(),
                    originalfile.getName() + NewExtension);
            return newFile;
        } else {
            int dotPos = originalfile.getName().lastIndexOf('.');
            File newFile = new File(originalfile.getParentFile(),
                    originalfile.getName().substring(0, dotPos) + NewExtension);
            return newFile;
        }
    }

    /**
     * Maps _ts_format to the extension used for defaults, the chooser filter and renaming. An
     * out-of-range format gives "", so changeExtension would turn "job.gsi" into "job".
     */
    public String getSelectedExtension() {
        String extension = "";
        if (_ts_format == 0) { // GSI
            extension = ".gsi";
        } else if (_ts_format == 1) { // SDR
            extension = ".sdr";
        } else if (_ts_format == 2) { // RW5
            extension = ".raw";
        } else if (_ts_format == 3) { // TXT
            extension = ".txt";
        }
        return extension;
    }

    /**
     * Request 222 matches the filename button; on RESULT_OK the chosen path replaces the static
     * file as given, without forcing the format's extension.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the filename is selected
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                String filename = data.getStringExtra("FILE_SELECTED");
                selectedFile = new File(filename);
                setSummaryForPreferences();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Passes this screen's XML resource to the base class; the checkbox, button and list keys
        // used below come from it.
        super.onCreate(savedInstanceState, R.xml.pref_tots);

        // Defaults and click listeners are set up only when there is no saved state; a restored
        // fragment relies on the static fields for its file and format.
        if (savedInstanceState == null) {
            // initialization when starting for the first time

            // Find the format of the last export
            File iniFile = new File(FileFunctions.getSettingsFolder(), "LastTSExport.ini");
            IniFile myIniFile = new IniFile();

            // If the ini cannot be read, _ts_format keeps its current static value; otherwise
            // LastFormat is read with 0 passed as the fallback.
            if (myIniFile.readIniFile(iniFile)) {
                _ts_format = myIniFile.extractIniValueInt("LastTSExport", "LastFormat", 0);
            }

            // Generate default filenames based on current job
            selectedFile = new File(FileFunctions.getJobFolder().getAbsolutePath(), FileFunctions.getJobName() + getSelectedExtension());

            // Find if there is a previous filename stored in CallingIntent
            Intent callingIntent = null;
            // getActivity() can return null, so the host's intent is read only when one is
            // attached.
            if (getActivity() != null) {
                callingIntent = getActivity().getIntent();
            }

            if (callingIntent != null) {
                String newFN = callingIntent.getStringExtra("FilePathName");
                if (newFN != null) {
                    // A non-empty FilePathName from the caller replaces the job-based default.
                    if (newFN.length() > 0) {
                        File file1 = new File(newFN);

                        // An existing file starts a search for a free numbered name from _2 to
                        // _999, with the suffix placed before the currently selected extension.
                        // With SDR selected, "survey.gsi" yields "survey_2.sdr", then
                        // "survey_3.sdr". If none is free, the original path stays.
                        if (file1.exists()) {
                            for (int i = 2; i < 1000; i++) {
                                String new_name1 = file1.getName();

                                if (new_name1.lastIndexOf('.') > 0) {
                                    new_name1 = new_name1.substring(0, new_name1.lastIndexOf('.'));
                                    new_name1 = new_name1 + "_" + i + getSelectedExtension();
                                } else {
                                    // A name with no dot after its first character gets only the
                                    // suffix, e.g. "survey" becomes "survey_2", with no extension
                                    // added here.
                                    new_name1 = new_name1 + "_" + i;
                                }
                                File newFile1 = new File(file1.getParentFile(), new_name1);

                                if (!newFile1.exists()) {
                                    file1 = newFile1;
                                    break;
                                }
                            }
                        }

                        // Set whether or not a free name was found; setFormatCheckBoxes right
                        // after forces the selected format's extension onto it, so "survey_2"
                        // becomes "survey_2.sdr".
                        selectedFile = file1;
                    }
                }
            }

            // Syncs the checkboxes with the loaded format and rewrites the file's extension to
            // match.
            setFormatCheckBoxes();

            CheckBoxPreference myCheckBox;
            myCheckBox = (CheckBoxPreference) findPreference("ToTS.GSI");
            // Each format box sets its index and re-runs setFormatCheckBoxes, so the checks and
            // the file extension follow the click; returning true reports the click as handled.
            myCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    _ts_format = 0;
                    setFormatCheckBoxes();
                    return true;
                }
            });

            myCheckBox = (CheckBoxPreference) findPreference("ToTS.SDR");
            myCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    _ts_format = 1;
                    setFormatCheckBoxes();
                    return true;
                }
            });

            myCheckBox = (CheckBoxPreference) findPreference("ToTS.RW5");
            myCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    _ts_format = 2;
                    setFormatCheckBoxes();
                    return true;
                }
            });

            // The PNEZ box selects index 3, which getSelectedExtension maps to .txt.
            myCheckBox = (CheckBoxPreference) findPreference("ToTS.PNEZ");
            myCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    _ts_format = 3;
                    setFormatCheckBoxes();
                    return true;
                }
            });

            // When the Select Filename button is pressed
            Preference preferenceButton1 = findPreference("ToTS.FileNameButton");
            // Opens the chooser in save mode, filtered to the current format's extension and
            // starting in the job folder. It suggests the name without its extension; a name whose
            // only dot is at index 0 is passed whole. The reply arrives as request 222.
            preferenceButton1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FragmentActivity fragmentActivity = getActivity();

                    // Use the SimpleFileChooser to select file path/name
                    Intent intent = new Intent(fragmentActivity, FileChooserActivity.class);
                    ArrayList<String> extensionsArray = new ArrayList<String>();
                    extensionsArray.add(getSelectedExtension());
                    intent.putStringArrayListExtra("EXTENSIONS", extensionsArray);
                    intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
                    intent.putExtra("SaveDialog", true);
                    String name = selectedFile.getName();
                    String new_name_wo_ext = name;
                    if (name.lastIndexOf('.') > 0) {
                        new_name_wo_ext = name.substring(0, name.lastIndexOf('.'));
                    }
                    intent.putExtra("PreferredFileName", new_name_wo_ext);
                    startActivityForResult(intent, 222);
                    return false;
                }
            });
            // Initial summary; later updates come from setFormatCheckBoxes and
            // setSummaryForPreferences.
            preferenceButton1.setSummary(selectedFile.getPath());

            //---------------------------

            // Check if ToDoAfterList has value, if not use Index 3
            ListPreference myToDoAfterList = (ListPreference) findPreference("ToTS.ToDoAfter");
            // -1 means no valid stored value, so the fourth entry (index 3) becomes the default.
            int selectedIndex = myToDoAfterList.findIndexOfValue(myToDoAfterList.getValue());
            if (selectedIndex < 0) {
                myToDoAfterList.setValueIndex(3);
            }

            //---------------------------

            // When the export starts
            Preference preferenceButton4 = findPreference("ToTS.Export");
            // Saves the format to the ini file first so the next visit starts with it, then
            // returns format, action and path to the host as RESULT_OK and finishes it. The host
            // must be a JavadActivity for the cast to succeed.
            preferenceButton4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ListPreference myToDoAfterList = (ListPreference) findPreference("ToTS.ToDoAfter");
                    int actionIndex = myToDoAfterList.findIndexOfValue(myToDoAfterList.getValue());

                    File iniFile = new File(FileFunctions.getSettingsFolder(), "LastTSExport.ini");
                    IniFile myIniFile = new IniFile();

                    // The body is a single [LastTSExport] section whose LastFormat key matches
                    // what onCreate reads back.
                    String body = "[LastTSExport]\n" +
                            "LastFormat=" + _ts_format + "\n\n";
                    myIniFile.saveIniFile(iniFile, body);

                    Intent callingIntent = new Intent();
                    callingIntent.putExtra("TSFormat", _ts_format);
                    callingIntent.putExtra("ToDoAfter", actionIndex);
                    callingIntent.putExtra("FILE_SELECTED", selectedFile.getPath());
                    callingIntent.putExtra("SEND_TO_TS", actionIndex == 0);
                    callingIntent.putExtra("FILE_SHARING", (actionIndex == 1));
                    callingIntent.putExtra("OPEN_FILE", (actionIndex == 2));

                    JavadActivity myActivity = (JavadActivity) getActivity();
                    myActivity.setResult(Activity.RESULT_OK, callingIntent);
                    myActivity.finish();

                    return false;
                }
            });

        }


    }

    /**
     * Removes the change listener that onResume adds; the screen and its preferences may be null
     * and are checked first.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getPreferenceScreen() == null) {
            return;
        }

        if (getPreferenceScreen().getSharedPreferences() == null) {
            return;
        }
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        if (getPreferenceScreen() != null) {
            if (getPreferenceScreen().getSharedPreferences() != null) {
                // Registered on each resume and removed on each pause, which keeps the pairing
                // balanced.
                getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            }
        }

        // Summaries are rebuilt here because changes made while paused were not observed.
        setSummaryForPreferences();

        FragmentActivity fragmentActivity = getActivity();
        fragmentActivity.setTitle(__("To TS"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummaryForPreferences();
    }

    /**
     * Checks the GSI, SDR and RW5 boxes against _ts_format, then renames the selected file to the
     * matching extension, e.g. "job.gsi" becomes "job.raw" when RW5 is chosen.
     */
    public void setFormatCheckBoxes() {
        CheckBoxPreference myCheckBox;

        myCheckBox = (CheckBoxPreference) findPreference("ToTS.GSI");
        myCheckBox.setChecked(_ts_format == 0);

        myCheckBox = (CheckBoxPreference) findPreference("ToTS.SDR");
        myCheckBox.setChecked(_ts_format == 1);

        myCheckBox = (CheckBoxPreference) findPreference("ToTS.RW5");
        myCheckBox.setChecked(_ts_format == 2);

        if (selectedFile != null) {
            // Only the path held in memory changes; no file on disk is renamed.
            selectedFile = changeExtension(selectedFile, getSelectedExtension());
            findPreference("ToTS.FileNameButton").setSummary(selectedFile.getPath());
        }
    }

    /**
     * Builds summaries from every key in the default shared preferences that matches a preference
     * on this screen: list entry labels, edit-text values, and the stored ToTS.FileName string for
     * buttons; other types are skipped. It returns early when detached, because the default
     * preferences need a Context.
     */
    @Override
    public void setSummaryForPreferences() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
        java.util.Set<String> keys = sharedPreferences.getAll().keySet();
        for (String aKey : keys) {
            Preference aPreference = findPreference(aKey);
            if (aPreference == null) continue;

            CharSequence newSummary = "";
            if (aPreference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) aPreference;
                newSummary = listPreference.getEntry();
            } else if (aPreference instanceof EditTextPreference) {
                JavadEditTextPreference editTextPreference = (JavadEditTextPreference) aPreference;
                newSummary = editTextPreference.getText();
            } else if (aPreference instanceof ButtonPreference) {
                // This stored string is shown only briefly on the file button, because the line
                // after the loop replaces that summary with the selected path.
                newSummary = sharedPreferences.getString("ToTS.FileName", "");
            } else {
                continue;
            }
            aPreference.setSummary(newSummary);
        }

        // The selected file is the source of truth for the button summary, so it is applied after
        // the loop.
        findPreference("ToTS.FileNameButton").setSummary(selectedFile.getPath());
    }

}
