/*
 * Lets the user choose output paths for the SHP, SHX and DBF files of a shapefile export, plus
 * export options, then hands the choices back to the calling activity. onCreate builds default
 * paths from the job folder and job name, may replace them with the caller's FilePathName extra,
 * and wires each file button to a file chooser. The chooser's reply returns through
 * onActivityResult under request codes 211, 212 and 213. The three selected files live in fields
 * that the setters update and setSummaryForPreferences copies into the button summaries. The
 * Export button packs the list indices and the SHP path into a result intent and finishes the host
 * activity.
 */
package com.eldenia.importexport.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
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

public class SHPExportPreferenceFragment extends JavadPreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Chosen output paths. Each is set to a default by onCreate on first creation or replaced by a
	 * chooser result, and its summary is written only while it is non-null.
	 */
	public File selectedFileSHP;
	public File selectedFileSHX;
	public File selectedFileDBF;

	/**
	 * Strips only the last extension to build the chooser's suggested name: "a.b.shp" gives "a.b",
	 * while "readme" and ".shp" (dot at index 0) come back unchanged.
	 */
	public String getWithoutExtension(String str) {
		int i = str.lastIndexOf(".");
		if (i > 0) {
			return str.substring(0,i);
		} else {
			return str;
		}
	}

	/**
	 * Request codes 211, 212 and 213 match the SHP, SHX and DBF button listeners; a cancelled
	 * chooser leaves the previous file in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the filename is selected
		if (requestCode == 211) {
			if (resultCode == Activity.RESULT_OK) {
				// The chooser reports the full chosen path in FILE_SELECTED; the setter wraps it
				// in a File and refreshes the summaries.
				String filename = data.getStringExtra("FILE_SELECTED");
				setSelectedFileNameSHP(filename);			}
		}

		// When the filename is selected
		if (requestCode == 212) {
			if (resultCode == Activity.RESULT_OK) {
				String filename = data.getStringExtra("FILE_SELECTED");
				setSelectedFileNameSHX(filename);			}
		}

		// When the filename is selected
		if (requestCode == 213) {
			if (resultCode == Activity.RESULT_OK) {
				String filename = data.getStringExtra("FILE_SELECTED");
				setSelectedFileNameDBF(filename);			}
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Passes this screen's XML resource to the base class; every key looked up with
		// findPreference below comes from that screen.
		super.onCreate(savedInstanceState, R.xml.pref_shp);

		// Defaults are computed only on first creation; when the fragment is recreated from saved
		// state this block is skipped and the file fields are left as the instance holds them.
		if (savedInstanceState == null) {
			// initialization when starting for the first time

			// Generate default filenames based on current job
			selectedFileSHP = new File(FileFunctions.getJobFolder().getAbsolutePath(), FileFunctions.getJobName() + ".shp");
			selectedFileSHX = new File(FileFunctions.getJobFolder().getAbsolutePath(), FileFunctions.getJobName() + ".shx");
			selectedFileDBF = new File(FileFunctions.getJobFolder().getAbsolutePath(), FileFunctions.getJobName() + ".dbf");

			// Find if there is a previous filename stored in CallingIntent
			Intent callingIntent = null;
			// getActivity() can return null, so the host's intent is read only when one is
			// attached.
			if (getActivity() != null) {
				callingIntent = getActivity().getIntent();
			}

			if (callingIntent != null) {
				String newFN = callingIntent.getStringExtra("FilePathName");
				// A missing or empty FilePathName keeps the job-based defaults.
				if (newFN != null) {
					if (newFN.length() > 0) {
						File file1 = new File(newFN);
						File file2 = new File(newFN);
						File file3 = new File(newFN);

						// When the requested path already exists, suffixes _2 to _999 are tried
						// before the extension: for "job.shp" the candidates are "job_2.shp",
						// "job_3.shp" and so on, and the first free one is taken. If all 998
						// exist, the original path is kept.
						if (file1.exists() || file2.exists() || file3.exists()) {
							for (int i = 2; i < 1000; i++) {
								String new_name1 = file1.getName();

								if (new_name1.lastIndexOf('.') > 0) {
									// This keeps the extension with its dot, e.g. ".shp", so it
									// can be reattached after the numeric suffix.
									String _new_name_wo_ext =
											new_name1.substring(new_name1.lastIndexOf('.'));
									new_name1 = new_name1.substring(0, new_name1.lastIndexOf('.'));
									new_name1 = new_name1 + "_" + i + _new_name_wo_ext;
								} else {
									// A name without a dot, or whose only dot is its first
									// character, just gets the suffix appended: "job" becomes
									// "job_2" and ".shp" becomes ".shp_2".
									new_name1 = new_name1 + "_" + i;
								}
								File newFile1 = new File(file1.getParentFile(), new_name1);
								File newFile2 = new File(file2.getParentFile(), new_name1);
								File newFile3 = new File(file3.getParentFile(), new_name1);

								// A candidate counts as free only if none of the three paths
								// exists; the first free one replaces all three and ends the
								// search.
								if (!newFile1.exists() && !newFile2.exists() && !newFile3.exists()) {
									file1 = newFile1;
									file2 = newFile2;
									file3 = newFile3;
									break;
								}
							}
						}

						// Reached whether or not a suffix was found, so the caller's path or its
						// numbered variant overrides the job-based default.
						selectedFileSHP = file1;
						selectedFileSHX = file2;
						selectedFileDBF = file3;
					}
				}
			}
		}


		// When the Select SHP Filename button is pressed
		Preference preferenceButton1 = findPreference("SHP.FileNameButton");
		// Opens the file chooser in save mode, filtered to .SHP, starting in the job folder and
		// suggesting the current name without its extension; the result comes back as request 211.
		preferenceButton1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				FragmentActivity fragmentActivity = getActivity();

				// Use the SimpleFileChooser to select file path/name
				Intent intent = new Intent(fragmentActivity, FileChooserActivity.class);
				ArrayList<String> extensionsArray = new ArrayList<>();
				extensionsArray.add(".SHP");
				intent.putStringArrayListExtra("EXTENSIONS", extensionsArray);
				intent.putExtra("InitialFolder",
						FileFunctions.getJobFolder().getAbsolutePath());
				intent.putExtra("SaveDialog", true);
				String new_name_wo_ext = getWithoutExtension(selectedFileSHP.getName());

				intent.putExtra("PreferredFileName", new_name_wo_ext);
				startActivityForResult(intent, 211);
				return false;
			}
		});
		// The summary shows the full path and is skipped while the field is null.
		if (selectedFileSHP != null) {
			preferenceButton1.setSummary(selectedFileSHP.getPath());
		}

		// ---------------------------

		// When the Select SHX Filename button is pressed
		Preference preferenceButton2 = findPreference("SHX.FileNameButton");
		// Same flow as the SHP button, filtered to .SHX and reporting back under request 212.
		preferenceButton2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				FragmentActivity fragmentActivity = getActivity();

				// Use the SimpleFileChooser to select file path/name
				Intent intent = new Intent(fragmentActivity, FileChooserActivity.class);
				ArrayList<String> extensionsArray = new ArrayList<>();
				extensionsArray.add(".SHX");
				intent.putStringArrayListExtra("EXTENSIONS", extensionsArray);
				intent.putExtra("InitialFolder",
						FileFunctions.getJobFolder().getAbsolutePath());
				intent.putExtra("SaveDialog", true);
				String new_name_wo_ext = getWithoutExtension(selectedFileSHX.getName());

				intent.putExtra("PreferredFileName", new_name_wo_ext);
				startActivityForResult(intent, 212);
				return false;
			}
		});
		if (selectedFileSHX != null) {
			preferenceButton2.setSummary(selectedFileSHX.getPath());
		}

		// ---------------------------

		// When the Select DBF Filename button is pressed
		Preference preferenceButton3 = findPreference("DBF.FileNameButton");
		// Same flow again, filtered to .DBF and reporting back under request 213.
		preferenceButton3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				FragmentActivity fragmentActivity = getActivity();

				// Use the SimpleFileChooser to select file path/name
				Intent intent = new Intent(fragmentActivity, FileChooserActivity.class);
				ArrayList<String> extensionsArray = new ArrayList<>();
				extensionsArray.add(".DBF");
				intent.putStringArrayListExtra("EXTENSIONS", extensionsArray);
				intent.putExtra("InitialFolder",
						FileFunctions.getJobFolder().getAbsolutePath());
				intent.putExtra("SaveDialog", true);
				String new_name_wo_ext = getWithoutExtension(selectedFileDBF.getName());

				intent.putExtra("PreferredFileName", new_name_wo_ext);
				startActivityForResult(intent, 213);
				return false;
			}
		});
		if (selectedFileDBF != null) {
			preferenceButton3.setSummary(selectedFileDBF.getPath());
		}

		//---------------------------

		// Check if ExportObjectsList has value, if not use Index 0
		ListPreference myExportObjectsList = (ListPreference) findPreference("SHP.ExportObjects");
		String exportObjectsValue = null;
		if (myExportObjectsList != null) {
			exportObjectsValue = myExportObjectsList.getValue();
		}
		// A null or empty export-objects value falls back to the first entry, so the Export button
		// reads a real entry index.
		if (exportObjectsValue == null || exportObjectsValue.length() == 0) {
			myExportObjectsList.setValueIndex(0);
		}

		// Check if ToDoAfterList has value, if not use Index 2
		ListPreference myToDoAfterList = (ListPreference) findPreference("SHP.ToDoAfter");
		// findIndexOfValue yields -1 when the stored value is null or not among the entry values;
		// in that case the third entry (index 2) becomes the default.
		int selectedIndex = myToDoAfterList.findIndexOfValue(myToDoAfterList.getValue());
		if (selectedIndex < 0) {
			myToDoAfterList.setValueIndex(2);
		}

		//---------------------------

		// When the export starts
		Preference preferenceButton4 = findPreference("SHP.Export");
		// Reads both lists again at click time so later user changes are included, then returns
		// the choices to the host as a RESULT_OK intent and finishes it. The host must be a
		// JavadActivity for the cast to succeed.
		preferenceButton4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ListPreference myExportObjectsList = (ListPreference) findPreference("SHP.ExportObjects");
				int selectedIndex = myExportObjectsList.findIndexOfValue(myExportObjectsList.getValue());

				ListPreference myToDoAfterList = (ListPreference) findPreference("SHP.ToDoAfter");
				int actionIndex = myToDoAfterList.findIndexOfValue(myToDoAfterList.getValue());

				Intent callingIntent = new Intent();
				// Entry indices are sent, not the stored values; -1 is possible if a stored value
				// is absent from its list.
				callingIntent.putExtra("ExportObjects", selectedIndex);
				callingIntent.putExtra("ToDoAfter", actionIndex);
				// Only the SHP path travels in FILE_SELECTED.
				if (selectedFileSHP != null) {
					callingIntent.putExtra("FILE_SELECTED", selectedFileSHP.getPath());
				}
				callingIntent.putExtra("FILE_SHARING", (actionIndex == 0));
				callingIntent.putExtra("OPEN_FILE", (actionIndex == 1));

				JavadActivity myActivity = (JavadActivity)getActivity();
				myActivity.setResult(Activity.RESULT_OK, callingIntent);
				myActivity.finish();

				return false;
			}
		});

	}

	/**
	 * Removes the change listener that onResume adds, so edits made while paused do not refresh
	 * summaries; the screen and its preferences may be null and are checked first.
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
				// balanced across the lifecycle.
				getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			}
		}

		// Summaries are rebuilt here because changes made while paused were not observed.
		setSummaryForPreferences();

		FragmentActivity fragmentActivity = getActivity();
		fragmentActivity.setTitle(__("ArcGIS Export"));
	}

	/**
	 * Any stored key change rebuilds every summary, not just the one for the changed key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		setSummaryForPreferences();
	}

	/**
	 * Each of these setters replaces one file with a chooser path and then refreshes summaries,
	 * which read the new field.
	 */
	public void setSelectedFileNameDBF(String filename) {
		selectedFileDBF = new File(filename);
		setSummaryForPreferences();
	}

	public void setSelectedFileNameSHP(String filename) {
		selectedFileSHP = new File(filename);
		setSummaryForPreferences();
	}

	public void setSelectedFileNameSHX(String filename) {
		selectedFileSHX = new File(filename);
		setSummaryForPreferences();
	}

	/**
	 * Builds summaries from every key in the default shared preferences that matches a preference
	 * on this screen: lists show their entry label, edit-text preferences their text, and button
	 * preferences a stored file name string; other types are skipped. It returns early when
	 * detached, because the default preferences need a Context.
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
				aPreference.setSummary(sharedPreferences.getString("SHP.FileName", ""));
				aPreference.setSummary(sharedPreferences.getString("SHX.FileName", ""));
				newSummary = sharedPreferences.getString("DBF.FileName", "");
			} else {
				continue;
			}
			aPreference.setSummary(newSummary);
		}

		// The file fields are applied after the loop, so a chosen path overrides whatever the loop
		// wrote to the three button summaries.
		if (selectedFileSHP != null) {
			findPreference("SHP.FileNameButton").setSummary(selectedFileSHP.getPath());
		}

		if (selectedFileSHX != null) {
			findPreference("SHX.FileNameButton").setSummary(selectedFileSHX.getPath());
		}

		if (selectedFileDBF != null) {
			findPreference("DBF.FileNameButton").setSummary(selectedFileDBF.getPath());
		}

	}

}
