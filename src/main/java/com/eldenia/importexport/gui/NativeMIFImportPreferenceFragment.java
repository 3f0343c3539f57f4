/*
 * Builds the import screen for MIF/MID or TAB/DAT file pairs and hands the chosen file to the
 * shared import delegate. onCreate wires two mutually clearing checkboxes that enable their pair
 * of file buttons. Each button opens a file chooser whose result comes back through
 * onActivityResult into one of four File fields. Summaries show the chosen paths, and the Import
 * button's click runs importClicked, which reads the options, calls doNativeImport for each
 * checked pair whose two files are set, and always finishes the activity. While the screen is
 * resumed, summaries also refresh on each shared-preference change.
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

/**
 * This fragment shows import elements in app settings.
 */
public class NativeMIFImportPreferenceFragment extends JavadPreferenceFragment 
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Chosen files, null until the user picks one, because onCreate resets all four. importClicked
     * needs both files of a pair (MIF with MID, TAB with DAT) to be non-null.
     */
    public File _selectedFileMIF;
    public File _selectedFileMID;
    public File _selectedFileTAB;
    public File _selectedFileDAT;
    /**
     * Format code from the launching intent's "FileFormat" extra, 0 when absent. It is passed
     * unchanged to doNativeImport, and when it is 0 the object list is hidden in onCreate.
     */
    public int _selectedFileFormat = 0;
    
    /**
     * Request codes given to the file chooser and matched in onActivityResult to pick which of the
     * four fields gets the result, so they must stay distinct.
     */
    public final int FILE_CHOOSER_MIF = 1;
    public final int FILE_CHOOSER_MID = 2;
    public final int FILE_CHOOSER_TAB = 3;
    public final int FILE_CHOOSER_DAT = 4;
    public boolean _isSelectFileCalled = false;
    
    public void importClicked() {
        if (NativeImportPreferenceFragment._delegate != null) {
            int importObjects = 0;
            if (findPreference("Import.ImportObjects") != null) {
                ListPreference listPreference = (ListPreference) findPreference("Import.ImportObjects");
                // findIndexOfValue gives the position of the stored value among the entry values,
                // or -1 when it matches none. For example, a value equal to the third entry value
                // yields 2, which goes to the delegate as the objects option.
                int prefIndex = listPreference.findIndexOfValue(listPreference.getValue());
                importObjects = prefIndex;
            }
            boolean importInverseXY = false;
            if (findPreference("Import.ImportInverseXY") != null) {
                importInverseXY = ((CheckBoxPreference) findPreference("Import.ImportInverseXY")).isChecked();
            }
            if (NativeImportPreferenceFragment._delegate != null) {
                if (findPreference("Import.ImportTABDAT") != null) {
                    // Only the TAB file is passed on, but DAT must also be chosen for the call to
                    // happen. When no branch's conditions hold, nothing is imported, yet the
                    // activity still finishes below.
                    if (((CheckBoxPreference) findPreference("Import.ImportTABDAT")).isChecked()) {
                        if (_selectedFileTAB != null && _selectedFileDAT != null) { // import TAB
                            NativeImportPreferenceFragment._delegate.
                                    doNativeImport(_selectedFileFormat, _selectedFileTAB, importInverseXY, importObjects);
                        }
                    }
                }
                // import MIF / MID
                if (findPreference("Import.ImportMIFMID") != null) {
                    // This branch is checked independently of the TAB/DAT one, so if both boxes
                    // are checked and both pairs are chosen, doNativeImport runs twice, TAB first.
                    if (((CheckBoxPreference) findPreference("Import.ImportMIFMID")).isChecked()) {
                        if (_selectedFileMIF != null && _selectedFileMID != null) { // import MIF / MID
                            NativeImportPreferenceFragment._delegate.
                                    doNativeImport(_selectedFileFormat, _selectedFileMIF, importInverseXY, importObjects);
                        }
                    }
                }
            }
        }
        // finish current activity
        getActivity().finish();
    }
    
    
    /**
     * Stores the file picked for the matching request code. A cancelled pick, missing data or an
     * unknown code returns early, skipping updatePaths, so the old summaries stay. Example:
     * requestCode 3 with RESULT_OK sets _selectedFileTAB and refreshes the summaries.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // user picked a file from one of the file choosers
        if (requestCode == FILE_CHOOSER_MIF && resultCode == Activity.RESULT_OK && data != null) {
            _selectedFileMIF = JavadFileSelector.getSelectedFile(getActivity(), data);
        }
        else if (requestCode == FILE_CHOOSER_MID && resultCode == Activity.RESULT_OK && data != null) {
            _selectedFileMID = JavadFileSelector.getSelectedFile(getActivity(), data);
        }
        else if (requestCode == FILE_CHOOSER_TAB && resultCode == Activity.RESULT_OK && data != null) {
            _selectedFileTAB = JavadFileSelector.getSelectedFile(getActivity(), data);
        }
        else if (requestCode == FILE_CHOOSER_DAT && resultCode == Activity.RESULT_OK && data != null) {
            _selectedFileDAT = JavadFileSelector.getSelectedFile(getActivity(), data);
        }
        else {
            return;
        }
        
        updatePaths();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.pref_import_native_mif);
        // The fragment is retained across configuration changes, so the picked File fields survive
        // a rotation instead of being lost with a new instance.
        setRetainInstance(true);
        
        if (getActivity().getIntent().hasExtra("FileFormat")) {
                _selectedFileFormat = getActivity().getIntent().getIntExtra("FileFormat", 0);
        }
        
        String filepathName = "";
        if (getActivity().getIntent().hasExtra("FilePathName")) {
            filepathName = getActivity().getIntent().getStringExtra("FilePathName");
        }
        if (filepathName == null || filepathName.length() == 0) {
            filepathName = FileFunctions.getJobFolder().getAbsolutePath();
            filepathName += "/";
            filepathName += FileFunctions.getJobName();
        }
        
        // Each session starts with no file picked; no default paths are derived here.
        _selectedFileMIF = null;
        _selectedFileMID = null;
        _selectedFileTAB = null;
        _selectedFileDAT = null;
        
        if (findPreference("Import.ImportTABDAT") != null) {
            // Clicking the TAB/DAT box clears the MIF/MID box whenever that one is checked, then
            // enables or disables the TAB and DAT buttons to match. Returning false leaves the
            // click to the default handling.
            findPreference("Import.ImportTABDAT").setOnPreferenceClickListener(
             new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    boolean isChecked = false;
                    if (findPreference("Import.ImportTABDAT") != null) {
                        isChecked = ((CheckBoxPreference) findPreference("Import.ImportMIFMID")).isChecked();
                    }
                    if (isChecked) {
                        ((CheckBoxPreference) findPreference("Import.ImportMIFMID")).setChecked(false);
                    }
                    updateTABDATEnability();
                    return false;
                }
            });   
        }
        // Runs once here so the TAB and DAT buttons match the checkbox state restored from
        // preferences before any click.
        updateTABDATEnability();
        
        if (findPreference("Import.ImportMIFMID") != null) {
            // Checking MIF/MID clears TAB/DAT, while unchecking it leaves TAB/DAT as it is. The
            // listener then syncs the MIF and MID buttons with the MIF/MID box.
            findPreference("Import.ImportMIFMID").setOnPreferenceClickListener(
             new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    boolean isChecked = false;
                    if (findPreference("Import.ImportMIFMID") != null) {
                        isChecked = ((CheckBoxPreference) findPreference("Import.ImportMIFMID")).isChecked();
                    }
                    if (isChecked) {
                        ((CheckBoxPreference) findPreference("Import.ImportTABDAT")).setChecked(false);
                    }
                    updateMIFMIDEnability();
                    return false;
                }
            });   
        }
        updateMIFMIDEnability();
        
        if (findPreference("Import.FileNameMIFButton") != null) {
            // Each file button opens the chooser filtered to one extension, with its own request
            // code. The pick arrives later in onActivityResult.
            findPreference("Import.FileNameMIFButton").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    JavadFileSelector.showFileDialog(NativeMIFImportPreferenceFragment.this,
                            null, Arrays.asList(".mif"), FILE_CHOOSER_MIF);
                    return false;
                }
            });
        }
        if (findPreference("Import.FileNameMIDButton") != null) {
            findPreference("Import.FileNameMIDButton").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    JavadFileSelector.showFileDialog(NativeMIFImportPreferenceFragment.this,
                            null, Arrays.asList(".mid"), FILE_CHOOSER_MID);
                    return false;
                }
            });
        }
        if (findPreference("Import.FileNameTABButton") != null) {
            findPreference("Import.FileNameTABButton").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    JavadFileSelector.showFileDialog(NativeMIFImportPreferenceFragment.this,
                            null, Arrays.asList(".tab"), FILE_CHOOSER_TAB);
                    return false;
                }
            });
        }
        if (findPreference("Import.FileNameDATButton") != null) {
            findPreference("Import.FileNameDATButton").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    JavadFileSelector.showFileDialog(NativeMIFImportPreferenceFragment.this,
                            null, Arrays.asList(".dat"), FILE_CHOOSER_DAT);
                    return false;
                }
            });
        }
        // Fills the button summaries, all empty at this point because the four files were just
        // reset to null.
        updatePaths();
        
        boolean shouldImportComplexObjects = false;
        if (getActivity().getIntent().hasExtra("ShouldImportComplexObjects")) {
            shouldImportComplexObjects = getActivity().getIntent().
                                             getBooleanExtra("ShouldImportComplexObjects", false);
        }
        
        if (findPreference("Import.ImportObjects") != null) {
            ListPreference listPreference = (ListPreference) findPreference("Import.ImportObjects");
            // The object list is shown only when a nonzero format was passed in.
            listPreference.setVisible(_selectedFileFormat != 0);
            // selects the entry at index 1 if no valid value is set
            String value = listPreference.getValue();
            // The -1 test covers a stored value that no longer matches any entry. Falling back to
            // index 1 means importClicked normally reads a valid index rather than -1.
            if (value == null || value.length() == 0 || listPreference.findIndexOfValue(listPreference.getValue()) == -1) {
                listPreference.setValueIndex(1);
            }
        }
        // Unlike the other keys there is no null check here, so the preference XML must define
        // "Import.Import" or this line throws.
        findPreference("Import.Import").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                importClicked();
                return false;
            }
        });
        if (!_isSelectFileCalled) {
            _isSelectFileCalled = true;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so change-driven summary updates
        // happen only while the screen is in the foreground.
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
        // Refreshes the summaries on every resume, including after returning from the file
        // chooser.
        setSummaryForPreferences();
        getActivity().setTitle(__("Import"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummaryForPreferences();
    }
    
    /**
     * Sets each stored preference's summary by its type: a list shows its selected entry's label,
     * a text field its text, and a button preference the "Import.FileName" value. The four file
     * buttons are set afterwards, so their summary is the chosen path or empty whatever the loop
     * wrote. Returns early when no activity is attached.
     */
    @Override
    public void setSummaryForPreferences() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
        for (String key : sharedPreferences.getAll().keySet()) {
            Preference pref = findPreference(key);
            if (pref == null) {
                continue;
            }
            else if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                pref.setSummary(listPref.getEntry());
            }
            else if (pref instanceof EditTextPreference) {
                EditTextPreference editTextPref = (JavadEditTextPreference) pref;
                pref.setSummary(editTextPref.getText());
            }
            else if (pref instanceof ButtonPreference) {
                pref.setSummary(sharedPreferences.getString("Import.FileName", ""));
            }
        }
        findPreference("Import.FileNameMIFButton").
            setSummary(_selectedFileMIF != null ? _selectedFileMIF.getPath() : "");
        findPreference("Import.FileNameMIDButton").
            setSummary(_selectedFileMID != null ? _selectedFileMID.getPath() : "");
        findPreference("Import.FileNameTABButton").
            setSummary(_selectedFileTAB != null ? _selectedFileTAB.getPath() : "");
        findPreference("Import.FileNameDATButton").
            setSummary(_selectedFileDAT != null ? _selectedFileDAT.getPath() : "");
    }

    /**
     * Enables the MIF and MID buttons only when the MIF/MID box is checked. A missing checkbox
     * counts as unchecked, so the buttons are disabled.
     */
    public void updateMIFMIDEnability() {
        boolean isChecked = false;
        if (findPreference("Import.ImportMIFMID") != null) {
            isChecked = ((CheckBoxPreference) findPreference("Import.ImportMIFMID")).isChecked();
        }
        
        // MIF button
        if (findPreference("Import.FileNameMIFButton") != null) {
            findPreference("Import.FileNameMIFButton").setEnabled(isChecked);
        }
        // MID button
        if (findPreference("Import.FileNameMIDButton") != null) {
            findPreference("Import.FileNameMIDButton").setEnabled(isChecked);
        }
    }
    
    /**
     * Writes the same four path summaries as the end of setSummaryForPreferences, without looping
     * over the stored preferences. It is used right after a file is picked and during onCreate.
     */
    public void updatePaths() {
        findPreference("Import.FileNameTABButton").
            setSummary(_selectedFileTAB != null ? _selectedFileTAB.getPath() : "");
        findPreference("Import.FileNameDATButton").
            setSummary(_selectedFileDAT != null ? _selectedFileDAT.getPath() : "");
        findPreference("Import.FileNameMIFButton").
            setSummary(_selectedFileMIF != null ? _selectedFileMIF.getPath() : "");
        findPreference("Import.FileNameMIDButton").
            setSummary(_selectedFileMID != null ? _selectedFileMID.getPath() : "");
    }

    /**
     * TAB/DAT counterpart of updateMIFMIDEnability: the TAB and DAT buttons follow the TAB/DAT
     * box, and a missing box disables them.
     */
    public void updateTABDATEnability() {
        boolean isChecked = false;
        if (findPreference("Import.ImportTABDAT") != null) {
            isChecked = ((CheckBoxPreference) findPreference("Import.ImportTABDAT")).isChecked();
        }
        
        // TAB button
        if (findPreference("Import.FileNameTABButton") != null) {
            findPreference("Import.FileNameTABButton").setEnabled(isChecked);
        }
        // DAT button
        if (findPreference("Import.FileNameDATButton") != null) {
            findPreference("Import.FileNameDATButton").setEnabled(isChecked);
        }
    }

}
