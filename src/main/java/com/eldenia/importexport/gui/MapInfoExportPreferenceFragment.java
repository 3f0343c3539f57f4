/*
 * Lets the user pick a MapInfo export format (MIF or TAB), a target file, which objects to export
 * and what happens afterwards, then hands these choices back to the hosting activity as result
 * extras and closes it. The two format flags are static, so every instance shares them, and the
 * checkbox handlers keep exactly one of them true after any click. setFormatCheckBoxes syncs the
 * checkboxes with those flags and rewrites the extension of selectedFile to match. The file is
 * chosen in FileChooserActivity under request code 211, and onActivityResult stores the returned
 * path through setSelectedFileName. Preference summaries are refreshed on resume and, while the
 * listener is registered between onResume and onPause, on every shared-preference change.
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
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MapInfoExportPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Target path for the export; it starts as a default in onCreate and is replaced by the
	 * chooser result or by an extension change.
	 */
	public File selectedFile;
	/**
	 * Static defaults start with MIF on and TAB off; as statics they survive across fragment
	 * instances, so a reopened screen keeps the last choice.
	 */
	public static boolean _useMIF = true;
	public static boolean _useTAB = false;

	/**
	 * Only the file name is searched for a dot, so dots in folder names are ignored; "out/pts.txt"
	 * with ".mif" gives "out/pts.mif", and "out/pts" gives "out/pts.mif".
	 */
	public static File changeExtension(File file, String newExtension) {
		if (file.getName().lastIndexOf('.') == -1) {
			return new File(file.getParentFile(), file.getName() + newExtension);
		} else {
			int indexOfExtension = file.getName().lastIndexOf('.');
			String nameWithoutExtension = file.getName().substring(0, indexOfExtension);
			return new File(file.getParentFile(), nameWithoutExtension + newExtension);
		}
	}

	/**
	 * MIF wins when both flags are true; when neither is set, no extension is added.
	 */
	public String getSelectedExtension() {
		if (_useMIF) {
			return ".mif";
		} else if (_useTAB) {
			return ".tab";
		}
		return "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This function is called by FileChooserActivity and selectedFile is stored in Extras TAG: FILE_SELECTED
		if (requestCode == 211) {
			if (resultCode == Activity.RESULT_OK) {
				String selectedFilePathName = data.getStringExtra("FILE_SELECTED");
				this.setSelectedFileName(selectedFilePathName);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.pref_mapinfo);

		// The default path and the numbered-name search run only on a fresh start, not when the
		// fragment is restored from saved state.
		if (savedInstanceState == null) {
			// If selected file is not set yet then try to set it here with jobFolder and Jobname
			selectedFile = new File(FileFunctions.getJobFolder().getAbsolutePath(),
					FileFunctions.getJobName() + getSelectedExtension());

			Intent fragmentActivityIntent = null;
			if (getActivity() != null)
				fragmentActivityIntent = getActivity().getIntent();
			if (fragmentActivityIntent != null) {
				String selectedFileNameStr = fragmentActivityIntent.getStringExtra("FilePathName");
				if (selectedFileNameStr != null && selectedFileNameStr.length() > 0) {
					selectedFile = new File(selectedFileNameStr);
					// An existing file is not overwritten by default; each attempt is built from
					// the original name, because selectedFile changes only on success: if
					// "pts.mif" and "pts_2.mif" exist, the result is "pts_3.mif". If every name
					// from _2 to _999 exists, the original path is kept.
					if (selectedFile.exists()) {
						int index = 1;

						// Try numbered names (_2 .. _999) until one does not exist yet
						do {
							index++;
							String selectedFileNameOnly = selectedFile.getName();
							String ext = "";
							// The "> 0" test treats a name that only starts with a dot as having
							// no extension, so the number goes at the end.
							if (selectedFile.getName().lastIndexOf('.') > 0) {
								ext = selectedFile.getName().substring(selectedFile.getName().lastIndexOf('.'));
								selectedFileNameOnly = selectedFile.getName().substring(0, selectedFile.getName().lastIndexOf('.'));
								selectedFileNameOnly += "_" + index + ext;
							} else {
								selectedFileNameOnly += "_" + index;
							}

							File newSelectedFile = new File(selectedFile.getParentFile(), selectedFileNameOnly);
							if (!newSelectedFile.exists()) {
								selectedFile = newSelectedFile;
								break;
							}

						}
						while (index < 999);
					}
				}
			}

			// This value is just for showing to user
			setFormatCheckBoxes();
		}

		Preference mapInfoMifPref = findPreference("MapInfo.MIF");
		((CheckBoxPreference) mapInfoMifPref).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Toggling MIF forces TAB to the opposite value, so unchecking MIF selects TAB and
				// the other way round.
				_useMIF = !_useMIF;
				_useTAB = !_useMIF;
				setFormatCheckBoxes();
				return true;
			}
		});

		Preference mapInfoTabPref = findPreference("MapInfo.TAB");
		((CheckBoxPreference) mapInfoTabPref).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				_useTAB = !_useTAB;
				_useMIF = !_useTAB;
				setFormatCheckBoxes();
				return true;
			}
		});

		Preference mapInfoFileNamePref = findPreference("MapInfo.FileNameButton");
		mapInfoFileNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Activity fragmentActivity = getActivity();

				// Extension of the selected format
				ArrayList<String> exts = new ArrayList<String>();
				// The chooser lists only files with the extension of the currently selected
				// format.
				exts.add(getSelectedExtension());

				// Go directly to this folder
				File currentPath = null;
				currentPath = FileFunctions.getJobFolder();
				String initDir = currentPath.getAbsolutePath();

				Intent intent = new Intent(fragmentActivity, FileChooserActivity.class);
				intent.putStringArrayListExtra("EXTENSIONS", exts);
				intent.putExtra("InitialFolder", initDir);
				// SaveDialog lets a file name that does not exist yet be entered, with the current
				// target offered as the suggested name.
				intent.putExtra("SaveDialog", true);
				intent.putExtra("PreferredFileName", selectedFile.getPath());

				startActivityForResult(intent, 211);

				return false;
			}

		});
		if (selectedFile != null)
			mapInfoFileNamePref.setSummary(selectedFile.getPath());

		ListPreference exportObjsListPref = (ListPreference) findPreference("MapInfo.ExportObjects");
		String exportObjsValue = null;
		if (exportObjsListPref != null)
			exportObjsValue = exportObjsListPref.getValue();

		// With no stored value the first object option becomes the default.
		if (exportObjsValue == null || exportObjsValue.length() == 0)
			exportObjsListPref.setValueIndex(0);

		ListPreference toDoAfterListPref = (ListPreference) findPreference("MapInfo.ToDoAfter");

		int index = toDoAfterListPref.findIndexOfValue(toDoAfterListPref.getValue());
		// A stored value that is not among the entries, or none at all, falls back to the third
		// option.
		if (index < 0) {
			toDoAfterListPref.setValueIndex(2);
		}

		Preference mapInfoExpPref = findPreference("MapInfo.Export");
		mapInfoExpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ListPreference lstExportObjects = (ListPreference) findPreference("MapInfo.ExportObjects");
				int exportObjIndex = lstExportObjects.findIndexOfValue(lstExportObjects.getValue());

				ListPreference lstToDoAfter = (ListPreference) findPreference("MapInfo.ToDoAfter");
				int todoAfterIndex = lstToDoAfter.findIndexOfValue(lstToDoAfter.getValue());

				Intent resultIntent = new Intent();
				resultIntent.putExtra("MapInfoMIF", _useMIF);
				resultIntent.putExtra("MapInfoTAB", _useTAB);
				// Indexes, not stored values, are sent, so the receiver depends on the entry order
				// of both lists.
				resultIntent.putExtra("ExportObjects", exportObjIndex);
				resultIntent.putExtra("ToDoAfter", todoAfterIndex);
				if (selectedFile != null)
					resultIntent.putExtra("FILE_SELECTED", selectedFile.getPath());
				resultIntent.putExtra("FILE_SHARING", todoAfterIndex == 0);
				resultIntent.putExtra("OPEN_FILE", todoAfterIndex == 1);

				// The hosting activity must be a JavadActivity; it receives RESULT_OK and is
				// closed, ending this screen.
				JavadActivity parentActivity = (JavadActivity) getActivity();
				parentActivity.setResult(Activity.RESULT_OK, resultIntent);
				parentActivity.finish();

				return false;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregistering in onPause balances the registration in onResume, so changes made while
		// the screen is hidden do not update summaries.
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
		getActivity().setTitle(__("MapInfo Export"));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		setSummaryForPreferences();
	}

	public void setFormatCheckBoxes() {
		CheckBoxPreference mapInfoMifPref = (CheckBoxPreference) findPreference("MapInfo.MIF");
		CheckBoxPreference mapInfoTabPref = (CheckBoxPreference) findPreference("MapInfo.TAB");

		mapInfoMifPref.setChecked(_useMIF);
		mapInfoTabPref.setChecked(_useTAB);

		if (selectedFile != null) {
			// Keeps the file name in step with the format, for example "pts.mif" becomes "pts.tab"
			// after TAB is chosen.
			File newFile = changeExtension(selectedFile, getSelectedExtension());
			selectedFile = newFile;
			findPreference("MapInfo.FileNameButton").setSummary(selectedFile.getPath());
		}
	}

	public void setSelectedFileName(String selectedFileName) {
		selectedFile = new File(selectedFileName);
		setSummaryForPreferences();
	}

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
				sum = prefs.getString("MapInfo.FileName", "");

			} else {
				continue;
			}

			pref.setSummary(sum);
		}

		// Runs after the loop so the file name button shows the current selectedFile rather than
		// the stored string.
		if (selectedFile != null)
			findPreference("MapInfo.FileNameButton").setSummary(selectedFile.getPath());
	}

}
