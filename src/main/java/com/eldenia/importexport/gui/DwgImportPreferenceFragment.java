/*
 * Shows the DWG/DXF import options and starts an import. onCreate picks a default file name that
 * does not exist yet and wires three preferences: the file button opens a chooser, the
 * import-objects list gets a valid default, and the import button reads the options and calls the
 * static delegate. onActivityResult stores the chosen file. onResume refreshes the summaries, so
 * the new path appears after the chooser closes. A change listener on the shared preferences is
 * registered only between onResume and onPause.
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
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class DwgImportPreferenceFragment
        extends JavadPreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final int FILE_CHOOSER = 1;

    /**
     * This field is static, so every instance shares the delegate set through
     * setDwgImportDelegate. It must be set before the import button is pressed; otherwise the
     * click only closes the screen.
     */
    public static DwgImportDelegate _delegate;

    public static void setDwgImportDelegate(DwgImportDelegate delegate) {
        _delegate = delegate;
    }

    /**
     * Holds either the default name built in onCreate or the file picked in the chooser. The
     * import button reads it.
     */
    public File _selectedFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 139 matches the code passed to showFileDialog below. A cancelled or empty
        // result leaves the previous file in place.
        if (requestCode == 139 &&
                            resultCode == Activity.RESULT_OK && data != null) {
            _selectedFile = JavadFileSelector.getSelectedFile(getActivity(), data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.pref_import_dwg);
        // Keeps this fragment object, and with it _selectedFile, across configuration changes.
        setRetainInstance(true);

        String filePathName = "";
        if (!getActivity().getIntent().hasExtra("FilePathName"))
            filePathName = "";
        else
            filePathName =
                    getActivity().getIntent().getStringExtra("FilePathName");
        // With no "FilePathName" extra, or an empty one, the base name becomes the job folder path
        // plus the job name.
        if (filePathName == null || filePathName.length() == 0)
            filePathName = FileFunctions.getJobFolder().getAbsolutePath() + "/" +
                                   FileFunctions.getJobName();
        // Find a file name that does not exist yet
        File f = new File(filePathName + ".dxf");
        // Appends a counter until no file has the name. Example: if "job.dxf" and "job_1.dxf"
        // exist, the loop tries "job_1.dxf" and then "job_2.dxf", and stops at "job_2.dxf".
        int i = 0;
        while (f.exists())
            f = new File(String.format("%s_%d.dxf", filePathName, ++i));
        _selectedFile = f;

        // get file name
        if (findPreference("Dwg.FileNameButton") != null)
            findPreference("Dwg.FileNameButton").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The chooser offers both .dwg and .dxf files, and its result comes
                            // back to onActivityResult with code 139.
                            JavadFileSelector.showFileDialog(DwgImportPreferenceFragment.this,
                                                                    null,
                                                                    Arrays.asList(".dwg", ".dxf"),
                                                                    139);
                            return false;
                        }
                    });

        // Import objects type preference
        if (findPreference("Dwg.ImportObjects") != null) {
            ListPreference importObjectsPref = (ListPreference) findPreference("Dwg.ImportObjects");
            String importObjectsStr = importObjectsPref.getValue();

            // An empty stored value, or one that is no longer among the list's values, is replaced
            // by the second entry.
            if (importObjectsStr == null || importObjectsStr.length() == 0 ||
                        importObjectsPref.findIndexOfValue(importObjectsPref.getValue()) == -1) {
                importObjectsPref.setValueIndex(1);
            }
        }

        if (findPreference("Dwg.Import") != null) {
            findPreference("Dwg.Import").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (_delegate != null) {
                        int importObjectsStyle = 0;
                        if (findPreference("Dwg.ImportObjects") != null) {
                            ListPreference importObjectsPref = (ListPreference) findPreference("Dwg.ImportObjects");
                            // Turns the stored value into its position in the list; a value not in
                            // the list gives -1.
                            importObjectsStyle = importObjectsPref.findIndexOfValue(importObjectsPref.getValue());
                        }
                        boolean inverseXY = false;
                        if (findPreference("Dwg.ImportInverseXY") != null) {
                            CheckBoxPreference inverseXYPref = (CheckBoxPreference) findPreference("Dwg.ImportInverseXY");
                            // The delegate receives the opposite of the checkbox, so a checked box
                            // passes false.
                            inverseXY = !inverseXYPref.isChecked();
                        }

                        // The default name from onCreate is chosen so that it does not exist, so
                        // no import runs until the chooser returns an existing file.
                        if (_selectedFile != null && _selectedFile.exists()) {
                            _delegate.importDwg(_selectedFile.getPath(), inverseXY, importObjectsStyle);
                        }
                    }

                    // Closes the screen whether or not the import ran.
                    getActivity().finish();

                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops summary updates while the screen is paused; onResume registers the listener again.
        if (getPreferenceScreen() != null &&
                    getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPreferenceScreen() != null &&
                    getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);

        // Runs after onActivityResult, so a file just picked in the chooser appears in the button
        // summary.
        setSummaryForPreferences();

        getActivity().setTitle("DXF Import");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        setSummaryForPreferences();
    }

    @Override
    public void setSummaryForPreferences() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(activity);
        Map<String, ?> prefs = sharedPref.getAll();
        // Walks every stored key and updates only the preferences found on this screen.
        for (String key : prefs.keySet()) {
            Preference pref = findPreference(key);
            if (pref == null)
                continue;
            Object value;
            // List preferences show their entry label and edit texts show their text. Buttons show
            // the stored "Dxf.FileName" string; other kinds are skipped.
            if (pref instanceof ListPreference)
                value = ((ListPreference) pref).getEntry();
            else if (pref instanceof EditTextPreference)
                value = ((JavadEditTextPreference) pref).getText();
            else if (pref instanceof ButtonPreference)
                value = sharedPref.getString("Dxf.FileName", "");
            else
                continue;
            pref.setSummary((CharSequence) value);
        }
        Preference buttonPreference = findPreference("Dwg.FileNameButton");
        // Overwrites the file button summary set in the loop with the path currently selected.
        buttonPreference.setSummary(_selectedFile != null ? _selectedFile.getPath() : "");
    }
}
