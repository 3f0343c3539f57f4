/*
 * Shows the DXF export options and runs the export. onCreate chooses a default output file that
 * does not exist yet, fills missing list values, hides the export-objects list and wires the file
 * and export buttons. The export button builds a DXFSettingsData from shared preferences and
 * passes it, the static datasets and the file name to the static delegate. Depending on the result
 * it then shares the file, shows a toast, or shows an error dialog. onActivityResult stores the
 * file picked in the chooser, and onResume refreshes the summaries.
 */
package com.eldenia.importexport.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DxfExportPreferenceFragment extends JavadPreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public final int FILE_CHOOSER = 1;
	
	public String selectedFilename = "";
	
	/**
	 * Both fields are static and shared by every instance. setDXFExportDelegate must fill them
	 * before the export button is pressed.
	 */
	public static ExportDelegate _delegate;
	public static ExportDataset[] _whatToExport;
	
	public static void setDXFExportDelegate(ExportDelegate delegate, ExportDataset[] whatToExport) {
		_delegate = delegate;
		_whatToExport = whatToExport;
	}

	/**
	 * Maps each constant to its position in the enum declaration, from ETF_NONE as 0 to ETF_HEIGHT
	 * as 4; for example, ETF_CODE gives 2.
	 */
	public static int ETEXTDIELDToInt(DXFSettingsData.ETEXTFIELD value) {
		switch (value) {
		case ETF_NONE:
			return 0;
		case ETF_NAME:
			return 1;
		case ETF_CODE:
			return 2;
		case ETF_DESCRIPTION:
			return 3;
		case ETF_HEIGHT:
			return 4;
		default:
			return 0;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser returns the chosen path in the "FILE_SELECTED" extra.
		if (requestCode == FILE_CHOOSER && resultCode == Activity.RESULT_OK)
			selectedFilename = data.getStringExtra("FILE_SELECTED");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.pref_dxf);
		// All setup, including the click listeners, runs only when there is no saved state.
		if (savedInstanceState == null) {
			setRetainInstance(true);

			String filePathName = "";
			if (!getActivity().getIntent().hasExtra("FilePathName"))
				filePathName = "";
			else
				filePathName = getActivity().getIntent().getStringExtra("FilePathName");
			// With no "FilePathName" extra, or an empty one, the base name becomes the job folder
			// path plus the job name.
			if (filePathName == null || filePathName.length() == 0)
				filePathName = FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName();
			// Find a file name that does not exist yet
			File f = new File(filePathName + ".dxf");
			// Appends a counter until no file has the name. Example: with "job.dxf" present and
			// "job_1.dxf" absent, the result is "job_1.dxf".
			int i = 0;
			while (f.exists())
				f = new File(String.format("%s_%d.dxf", filePathName, ++i));
			selectedFilename = f.getAbsolutePath();

			// get file name
			if (findPreference("Dxf.FileNameButton") == null) return;
			if (findPreference("Dxf.FileNameButton") != null)
				findPreference("Dxf.FileNameButton").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Opens the chooser in save mode in the job folder, offering only .dxf files;
					// the result comes back to onActivityResult as FILE_CHOOSER.
					Intent chooseFile = new Intent(getActivity(), FileChooserActivity.class);
					ArrayList<String> extList = new ArrayList<String>();
					extList.add(".dxf");
					chooseFile.putStringArrayListExtra("EXTENSIONS", extList);
					chooseFile.putExtra("InitialFolder",
							FileFunctions.getJobFolder().getAbsolutePath());
					chooseFile.putExtra("SaveDialog", true);
					chooseFile.putExtra("FileSharing", false);
					startActivityForResult(chooseFile, FILE_CHOOSER);

					return false;
				}
			});
			
			ListPreference TextField1Preference = null;
			String TextField1 = null;
			if (findPreference("Dxf.TextField1") != null) {
				TextField1Preference = (ListPreference) findPreference("Dxf.TextField1");
				TextField1 = TextField1Preference.getValue();
			}
			ListPreference TextField2Preference = null;
			String TextField2 = null;
			if (findPreference("Dxf.TextField2") != null) {
				TextField2Preference = (ListPreference) findPreference("Dxf.TextField2");
				TextField2 = TextField2Preference.getValue();
			}
			ListPreference ExportPreference = null;
			ExportPreference = (ListPreference) findPreference("Dxf.ExportObjects");
			// The list stays hidden because the export button always sets EO_SURVEY_WITH_CAD.
			ExportPreference.setVisible(false);
			String ExportObjects = ExportPreference.getValue();

			// When nothing is stored yet, the first text field defaults to the second entry and
			// the second field to the first entry.
			if (TextField1 == null || TextField1.length() == 0) {
				if (TextField1Preference != null) TextField1Preference.setValueIndex(1);
			}			
			if (TextField2 == null || TextField2.length() == 0) {
				TextField2Preference.setValueIndex(0);
			}
			if (ExportObjects == null || ExportObjects.length() == 0) {
				ExportPreference.setValueIndex(0);
			}
			
			if (findPreference("Dxf.Export") != null) {
				findPreference("Dxf.Export").setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
						DXFSettingsData settingsData = new DXFSettingsData();
						
						// Reads the stored list values directly from shared preferences, with
						// empty strings as defaults; stringToETEXTFIELD then maps each one.
						String TextField1 = sharedPref.getString("Dxf.TextField1", "");
						String TextField2 = sharedPref.getString("Dxf.TextField2", "");
						String TextField3 = sharedPref.getString("Dxf.TextField3", "");
						String txSizeStr = sharedPref.getString("Dxf.TextHeight", "");
						boolean useBlocks = sharedPref.getBoolean("Dxf.PointAsBlock", false);
						ListPreference exportObjectsPref = (ListPreference) findPreference("Dxf.ExportObjects");
						boolean inverseXY = sharedPref.getBoolean("Dxf.InverseXY", false);
						boolean sendFile = sharedPref.getBoolean("Dxf.ActionSend", false);
						int exportTrajectories = 0;
						ListPreference exportTrajectoriesPref = (ListPreference) findPreference("Dxf.ExportTrajectories");
						// Gives -1 when the stored value matches no list entry.
						exportTrajectories = exportTrajectoriesPref.findIndexOfValue(exportTrajectoriesPref.getValue());
						
						settingsData.m_bInverseXY = inverseXY;
						settingsData.m_eTextField1 = stringToETEXTFIELD(TextField1);
						settingsData.m_eTextField2 = stringToETEXTFIELD(TextField2);
						settingsData.m_eTextField3 = stringToETEXTFIELD(TextField3);
						// Text height falls back to 1.0: "2.5" becomes 2.5, while an empty or
						// unparsable string such as "abc" keeps 1.0.
						settingsData.txSize = 1.0;
						settingsData.m_bUseBlocks = useBlocks;
						settingsData.m_exportTrajectories = exportTrajectories;
						
						if (!txSizeStr.equals("")) {
							try {
								settingsData.txSize = Double.valueOf(txSizeStr);
							} catch (NumberFormatException e) {
								settingsData.txSize = 1.0;
							}
						}
						// Forced to EO_SURVEY_WITH_CAD whatever the hidden list holds.
						settingsData.m_exportObjects = DXFSettingsData.EEXPORTOBJECTS.EO_SURVEY_WITH_CAD;

						// With no delegate, result stays false and the error dialog appears.
						boolean result = false;
						if (_delegate != null)
							result = _delegate.export(_whatToExport,
									selectedFilename, ExportDelegate.ExportFormat.AUTOCAD_DXF, settingsData);
											
						// Success requires both a true result from the delegate and the output
						// file existing on disk.
						if (result && new File(selectedFilename).exists()) {
							// The "Dxf.ActionSend" option chooses between sharing the file and
							// showing a confirmation toast; either way the screen then closes.
							if (sendFile) {
								File file = new File(selectedFilename);
								ShareFile.share((JavadActivity)getActivity(), file);
							} else {
								Toast.makeText(getActivity(), __("Export completed!"), Toast.LENGTH_LONG).show();
							}
							getActivity().finish();
						} else {
					        // On failure the screen stays open, so the user can change the options
					        // and try again.
					        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
					        	.setTitle(__("Error"))
					        	.setMessage(__("Export failed"))
					        	.setIcon(android.R.drawable.ic_dialog_alert)
					        	.setNegativeButton(__("Close"), null);
							alertDialogBuilder.show();
						}
												
						return false;
					}
				});
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops summary updates while the screen is paused; onResume registers the listener again.
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Runs after onActivityResult, so a file name just picked in the chooser appears in the
		// button summary.
		setSummaryForPreferences();

		getActivity().setTitle(__("DXF Export"));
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
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		Map<String, ?> prefs = sharedPref.getAll();
		// Walks every stored key and updates only the preferences found on this screen. List
		// preferences show their entry label and edit texts show their text; buttons show the
		// stored "Dxf.FileName" string.
		for (String key : prefs.keySet()) {
			Preference pref = findPreference(key);
			if (pref == null)
				continue;
			Object value;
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
		// Overwrites the file button summary with the file name currently selected.
		if (findPreference("Dxf.FileNameButton") != null)
			findPreference("Dxf.FileNameButton").setSummary(selectedFilename);
	}
	
	/**
	 * Compares the stored value with each of "2" to "5" after it passes through __. A match on "2"
	 * gives ETF_NAME, "3" ETF_CODE, "4" ETF_DESCRIPTION and "5" ETF_HEIGHT; anything else,
	 * including an empty string, gives ETF_NONE.
	 */
	public DXFSettingsData.ETEXTFIELD stringToETEXTFIELD(String value) {
		if (value.equals(__("2")))
			return DXFSettingsData.ETEXTFIELD.ETF_NAME;
		if (value.equals(__("3")))
			return DXFSettingsData.ETEXTFIELD.ETF_CODE;
		if (value.equals(__("4")))
			return DXFSettingsData.ETEXTFIELD.ETF_DESCRIPTION;
		if (value.equals(__("5")))
			return DXFSettingsData.ETEXTFIELD.ETF_HEIGHT;
		return DXFSettingsData.ETEXTFIELD.ETF_NONE;		
	}	
}
