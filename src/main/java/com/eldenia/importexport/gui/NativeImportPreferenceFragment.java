/*
 * Shows import options for a native file format named by the FileFormat intent extra, lets the
 * user pick a source file and passes the choice to a static delegate. onCreate builds the list of
 * allowed extensions for the format and a default file path, wires the file and Import buttons,
 * and for format 0 opens the file dialog at once. The dialog result arrives in onActivityResult
 * under request code 141, and for format 0 the import then starts without pressing Import.
 * importClicked gathers the object selection and XY order, calls the delegate only when one is set
 * and a file is chosen, and closes the activity in every case.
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
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class NativeImportPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Static, so one delegate serves every instance and stays set until replaced.
	 */
	public static NativeImportDelegate _delegate = null;

	public final int FILE_CHOOSER = 1;

	public int _selectedFileFormat = 0;
	public File _selectedFile;
	public ArrayList _fileList;
	public boolean _isSelectFileCalled = false;

	/**
	 * Reads the PNEZ ini file from the settings folder, passing true as the fallback for the
	 * IsPNEZ key in section PNEZ.
	 */
	public static File getPNEZSettingsFile() {
		return new File(FileFunctions.getSettingsFolder(), "PNEZ.ini");
	}

	public static boolean isPNEZ() {
		IniFile pnezSettings = new IniFile();
		pnezSettings.readIniFile(getPNEZSettingsFile());
		return pnezSettings.extractIniValueBool("PNEZ", "IsPNEZ", true);
	}

	public static void setNativeImportDelegate(NativeImportDelegate delegate) {
		_delegate = delegate;
	}

	public void importClicked() {
		if (_delegate != null) {
			int importObjs = 0;
			if (findPreference("Import.ImportObjects") != null) {
				ListPreference lstImportObjs = (ListPreference) findPreference("Import.ImportObjects");
				// The object choice is passed as its position in the list, not as its stored
				// value.
				importObjs = lstImportObjs.findIndexOfValue((String) lstImportObjs.getValue());
			}
			boolean isInverseXY = false;
			if (findPreference("Import.ImportInverseXY") != null) {
				CheckBoxPreference inverseXYCheckBoxPref = (CheckBoxPreference) findPreference("Import.ImportInverseXY");
				isInverseXY = inverseXYCheckBoxPref.isChecked();
			}

			// For format 0 the XY order follows the PNEZ setting
			if (_selectedFileFormat == 0)
				isInverseXY = !NativeImportPreferenceFragment.isPNEZ();

			// For format 0 the import objects selection is not used
			if (_selectedFileFormat == 0)
				importObjs = 0;

			if (_selectedFile != null)
				_delegate.doNativeImport(_selectedFileFormat, _selectedFile, isInverseXY, importObjs);
		}
		// The activity closes even when no delegate or no file is set, so nothing is imported
		// then.
		getActivity().finish();
	}

	public void importWithSourceFolder() {
		// Opens the selector in the job folder, limited to the format's extensions, under request
		// code 141.
		JavadFileSelector.showFileDialog(this, FileFunctions.getJobFolder().getAbsolutePath(), _fileList, 141);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 141) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					_selectedFile = JavadFileSelector.getSelectedFile(getActivity(), data);

					// Other formats keep the chosen file and wait for the Import button.
					if (_selectedFileFormat == 0) {
						importClicked();
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.pref_import_native);

		// A retained instance keeps _isSelectFileCalled and the chosen file across activity
		// recreation.
		setRetainInstance(true);

		if (getActivity().getIntent().hasExtra("FileFormat")) {
			_selectedFileFormat = getActivity().getIntent().getIntExtra("FileFormat", 0);
		}

		// Fill a list that contains possible file extensions of the native format specified above
		_fileList = new ArrayList();

		// The first extension of each case is used for the default file name; formats not listed
		// leave the list empty and no default file is set.
		switch (_selectedFileFormat) {
		case 0:
		case 1:
		case 13:
			_fileList.add(".txt");
			break;

		case 2:
			_fileList.add(".dwg");
			_fileList.add(".dxf");
			break;

		case 3:
			_fileList.add(".ncn");
			break;

		case 4:
			_fileList.add(".mif");
			_fileList.add(".tab");
			break;

		case 5:
			_fileList.add(".shp");
			break;

		case 6:
			_fileList.add(".kml");
			_fileList.add(".kmz");
			break;

		case 7:
			_fileList.add(".xml");
			break;

		case 8:
			_fileList.add(".top");
			break;

		case 9:
			_fileList.add(".xml");
			_fileList.add(".zip");
			break;

		case 10:
			_fileList.add(".gsi");
			break;

		case 11:
			_fileList.add(".sdr");
			break;

		case 12:
			_fileList.add(".rw5");
			break;

		case 14:
			_fileList.add(".txf");
			break;
		}

		// Import FileName
		String importFileNameOnly = "";

		if (getActivity().getIntent().hasExtra("FilePathName"))
			importFileNameOnly = getActivity().getIntent().getStringExtra("FilePathName");

		// Set project folder as default if no preferred name was specified.
		if (importFileNameOnly == null || importFileNameOnly.length() == 0)
			importFileNameOnly = FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName();

		// The extension is appended to the base path: "/jobs/pts" with format 2 gives
		// "/jobs/pts.dwg".
		if (_fileList != null && _fileList.size() > 0)
			_selectedFile = new File(importFileNameOnly + (String) _fileList.get(0));
		else
			_selectedFile = null;

		if (findPreference("Import.FileNameButton") != null) {
			Preference importFileNamePref = findPreference("Import.FileNameButton");
			importFileNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					importWithSourceFolder();
					return false;
				}
			});
		}

		// ShouldImportComplexObjects is read but its value is not used
		if (getActivity().getIntent().hasExtra("ShouldImportComplexObjects")) {
			getActivity().getIntent().getBooleanExtra("ShouldImportComplexObjects", false);
		}

		// The object list is hidden for format 0 because importClicked forces its value to 0
		// there; an empty or stale stored value falls back to the second option.
		if (findPreference("Import.ImportObjects") != null) {
			ListPreference lst = (ListPreference) findPreference("Import.ImportObjects");
			if (_selectedFileFormat != 0)
				lst.setVisible(true);
			else
				lst.setVisible(false);

			String value = lst.getValue();
			if (value == null || value.length() == 0)
				lst.setValueIndex(1);
			else if (lst.findIndexOfValue(value) == -1)
				lst.setValueIndex(1);
		}

		// For format 0 the checkbox is read-only and mirrors the PNEZ setting, the same rule
		// importClicked applies.
		if (findPreference("Import.ImportInverseXY") != null) {
			CheckBoxPreference inverseXYCheckBoxPref = (CheckBoxPreference) findPreference("Import.ImportInverseXY");
			if (_selectedFileFormat != 0)
				inverseXYCheckBoxPref.setEnabled(true);
			else
				inverseXYCheckBoxPref.setEnabled(false);

			if (_selectedFileFormat == 0)
				inverseXYCheckBoxPref.setChecked(!isPNEZ());
		}

		Preference importPref = findPreference("Import.Import");
		importPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				importClicked();
				return false;
			}
		});

		// The flag keeps this instance from opening the file dialog a second time.
		if (_isSelectFileCalled == false) {
			_isSelectFileCalled = true;
			// For format 0 invoke the file selection dialog box right away
			if (_selectedFileFormat == 0) {
				importWithSourceFolder();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (getPreferenceScreen() != null) {
			if (getPreferenceScreen().getSharedPreferences() != null) {
				getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getPreferenceScreen() != null) {
			if (getPreferenceScreen().getSharedPreferences() != null) {
				getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			}
		}

		setSummaryForPreferences();
		getActivity().setTitle(__("Import"));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		setSummaryForPreferences();
	}

	/**
	 * Sets list, text and button summaries from the stored keys that have a preference on this
	 * screen, then shows the chosen file's path on the file name button, or nothing when no file
	 * is set.
	 */
	@Override
	public void setSummaryForPreferences() {
		FragmentActivity averActivity = getActivity();
		if (averActivity == null)
			return;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(averActivity);

		Map<String, ?> allPrefs = prefs.getAll();
		Iterator<String> prefsIter = allPrefs.keySet().iterator();

		String key;
		while (prefsIter.hasNext()) {
			key = prefsIter.next();
			Preference pref = findPreference(key);
			if (pref == null)
				continue;

			CharSequence sum = "";

			if (pref instanceof ListPreference) {
				sum = ((ListPreference) pref).getEntry();
			} else if (pref instanceof EditTextPreference) {
				sum = ((JavadEditTextPreference) pref).getText();
			} else if (pref instanceof ButtonPreference) {
				sum = prefs.getString("Import.FileName", "");

			} else {
				continue;
			}

			pref.setSummary(sum);
		}

		findPreference("Import.FileNameButton").setSummary(_selectedFile != null ? _selectedFile.getPath() : "");

	}

}
