/*
 * Builds the shapefile import screen, where SHP, SHX and DBF files are each picked through a file
 * chooser. onCreate derives default paths for all three from an intent extra or the current job,
 * wires the chooser buttons, sets up the object list and the inverse-XY option, and binds the
 * Import button to importClicked. importClicked passes the SHP file to the shared delegate when
 * all three files are set, then finishes the activity. Summaries show the current paths and
 * refresh on resume and on each shared-preference change.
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
public class NativeSHPImportPreferenceFragment extends JavadPreferenceFragment 
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Chosen shapefile parts, filled with default paths in onCreate. importClicked requires all
     * three to be non-null.
     */
    public File _selectedFileSHP;
    public File _selectedFileSHX;
    public File _selectedFileDBF;
    public int _selectedFileFormat = 0;
    
    public final int FILE_CHOOSER_SHP = 1;
    public final int FILE_CHOOSER_SHX = 2;
    public final int FILE_CHOOSER_DBF = 3;
    public final int SYSTEM_FILE_CHOOSER = 10;
    public final int SYSTEM_FILE_CHOOSER_SHP = 11;
    public final int SYSTEM_FILE_CHOOSER_SHX = 12;
    public final int SYSTEM_FILE_CHOOSER_DBF = 13;
    public boolean _isSelectFileCalled = false;
    /**
     * Sets whether the inverse-XY checkbox is enabled in onCreate; it is false as initialized.
     */
    public boolean _swapXY = false;
    
    /**
     * Only the SHP file goes to the delegate, together with the format code, the inverse-XY flag
     * and the object option index. SHX and DBF just need to be non-null, and their existence on
     * disk isn't checked here. The activity finishes whether or not an import ran.
     */
    public void importClicked() {
        if (NativeImportPreferenceFragment._delegate != null) {
            int importObjects = 0;
            if (findPreference("Import.ImportObjects") != null) {
                ListPreference listPreference = (ListPreference) findPreference("Import.ImportObjects");
                // The index is -1 when the stored value matches no entry; onCreate sets index 1 in
                // that case.
                int prefIndex = listPreference.findIndexOfValue(listPreference.getValue());
                importObjects = prefIndex;
            }
            boolean importInverseXY = false;
            if (findPreference("Import.ImportInverseXY") != null) {
                importInverseXY = ((CheckBoxPreference) findPreference("Import.ImportInverseXY")).isChecked();
            }
            if (NativeImportPreferenceFragment._delegate != null && _selectedFileSHP != null && 
                    _selectedFileSHX != null && _selectedFileDBF != null) {
                NativeImportPreferenceFragment._delegate.
                        doNativeImport(_selectedFileFormat, _selectedFileSHP, importInverseXY, importObjects);
            }
        }
        // finish current activity
        getActivity().finish();
    }
    
    /**
     * Stores the picked file for the matching request code. A cancelled pick or missing data keeps
     * the current file in place, default path included.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // user picked a file from one of the file choosers
        if (requestCode == FILE_CHOOSER_SHP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                _selectedFileSHP = JavadFileSelector.getSelectedFile(getActivity(), data);
            }
        }
        else if (requestCode == FILE_CHOOSER_SHX) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                _selectedFileSHX = JavadFileSelector.getSelectedFile(getActivity(), data);
            }
        }
        else if (requestCode == FILE_CHOOSER_DBF) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                _selectedFileDBF = JavadFileSelector.getSelectedFile(getActivity(), data);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.pref_import_native_shp);
        // The fragment is retained across configuration changes, so the chosen File fields survive
        // a rotation.
        setRetainInstance(true);
        
        if (getActivity().getIntent().hasExtra("FileFormat")) {
                _selectedFileFormat = getActivity().getIntent().getIntExtra("FileFormat", 0);
        }
        
        String filepathName = "";
        if (getActivity().getIntent().hasExtra("FilePathName")) {
            filepathName = getActivity().getIntent().getStringExtra("FilePathName");
        }
        // Without a usable extra, the base path is the job folder, "/" and the job name; for
        // example folder /jobs and name site1 give /jobs/site1.
        if (filepathName == null || filepathName.length() == 0) {
            filepathName = FileFunctions.getJobFolder().getAbsolutePath();
            filepathName += "/";
            filepathName += FileFunctions.getJobName();
        }

        // Each extension is appended to the same base, so "/jobs/site1" gives site1.shp, site1.shx
        // and site1.dbf in /jobs. These files need not exist.
        _selectedFileSHP = new File(filepathName + ".shp");
        _selectedFileSHX = new File(filepathName + ".shx");
        _selectedFileDBF = new File(filepathName + ".dbf");
        
        if (findPreference("Import.FileNameSHPButton") != null) {
            // Each button opens the chooser filtered to one extension, with its own request code;
            // the pick returns through onActivityResult.
            findPreference("Import.FileNameSHPButton").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    JavadFileSelector.showFileDialog(NativeSHPImportPreferenceFragment.this,
                            null, Arrays.asList(".shp"), FILE_CHOOSER_SHP);
                    return false;
                }
            });
        }
        if (findPreference("Import.FileNameSHXButton") != null) {
            findPreference("Import.FileNameSHXButton").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    JavadFileSelector.showFileDialog(NativeSHPImportPreferenceFragment.this,
                            null, Arrays.asList(".shx"), FILE_CHOOSER_SHX);
                    return false;
                }
            });
        }
        if (findPreference("Import.FileNameDBFButton") != null) {
            findPreference("Import.FileNameDBFButton").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    JavadFileSelector.showFileDialog(NativeSHPImportPreferenceFragment.this,
                            null, Arrays.asList(".dbf"), FILE_CHOOSER_DBF);
                    return false;
                }
            });
        }
        
        boolean shouldImportComplexObjects = false;
        if (getActivity().getIntent().hasExtra("ShouldImportComplexObjects")) {
            shouldImportComplexObjects = getActivity().getIntent().
                                             getBooleanExtra("ShouldImportComplexObjects", false);
        }
        
        if (findPreference("Import.ImportObjects") != null) {
            ListPreference listPreference = (ListPreference) findPreference("Import.ImportObjects");
            // The object list is visible only for a nonzero format. Index 1 is chosen when the
            // stored value is empty or matches no entry.
            listPreference.setVisible(_selectedFileFormat != 0);
            // selects the entry at index 1 if no valid value is set
            String value = listPreference.getValue();
            if (value == null || value.length() == 0 || listPreference.findIndexOfValue(listPreference.getValue()) == -1) {
                listPreference.setValueIndex(1);
            }
        }

        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("Import.ImportInverseXY");
        if (checkBoxPreference != null) {
            // importClicked still reads the checkbox's checked state even while it is disabled
            // here.
            checkBoxPreference.setEnabled(_swapXY);
        }
        // There is no null check here, so the preference XML must define "Import.Import".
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
        // Pairs with registering in onResume, so change-driven summary updates run only while the
        // screen is in the foreground.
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
        setSummaryForPreferences();
        getActivity().setTitle(__("Import"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummaryForPreferences();
    }

    /**
     * Sets summaries by preference type for every stored key: list entries, text values, or the
     * "Import.FileName" value for button preferences. The three file buttons are set last, so they
     * show the chosen path, or empty when null. Returns early when no activity is attached.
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
        findPreference("Import.FileNameSHPButton").
            setSummary(_selectedFileSHP != null ? _selectedFileSHP.getPath() : "");
        findPreference("Import.FileNameSHXButton").
            setSummary(_selectedFileSHX != null ? _selectedFileSHX.getPath() : "");
        findPreference("Import.FileNameDBFButton").
            setSummary(_selectedFileDBF != null ? _selectedFileDBF.getPath() : "");
    }

}
