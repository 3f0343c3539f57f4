/*
 * Job settings screen split into five tab pages (General, System, Format, Options, Stake), one
 * layout each. onCreate fills the controls from the JobDB, ConvertAndFormat, MapSettings and
 * CSFavorites singletons. Apply copies every control back into those singletons through
 * saveSettings and closes the screen. Spinner positions are turned into enums or integers when
 * saving, and back into positions by the update methods, so both directions must agree on item
 * order. A file chooser opened with request code 2005 returns a CAD underlay file, whose name is
 * stored in MapSettings and in the default shared preferences.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.cs.CS;
import com.eldenia.cs.CoordinateOrder;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.AngleFormat;
import com.eldenia.utils.fortmats.BearingFormat;
import com.eldenia.utils.fortmats.DateTimeFormat;
import com.eldenia.utils.fortmats.DistanceType;
import com.eldenia.utils.fortmats.HorizontalAngle;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.eldenia.utils.fortmats.SlopeFormat;
import com.eldenia.utils.fortmats.VerticalAngle;
import com.eldenia.utils.map.MapSettings;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ProjectSettingsActivity extends JavadActivity {
	/**
	 * 1-based page index, equal to the TabLayout position plus one: 1 is General and 5 is Stake.
	 * It starts at 1 so the General layout shows before any tab event arrives.
	 */
	public int _selectedTabIndex = 1;
	/**
	 * Activity class launched by the projection list button. While it is null that button does
	 * nothing. This class only reads the field.
	 */
	public static Class _selectCSActivityClass = null;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the template file chooser result (2005) with RESULT_OK is handled here. Any other
		// code, such as 234 from the projection list, only reaches the superclass.
		if ((requestCode == 2005) && (resultCode == RESULT_OK)) {
			// Get the selected file from the result
			File _file = JavadFileSelector.getSelectedFile(this, data);
			
			String status = null;
			// Size is compared in whole megabytes after integer division. A file of 52,428,800
			// bytes gives 50, which is not above 50, so it is accepted; a 51 MB file is rejected.
			if  (_file != null && _file.length() / (1024 * 1024) > 50) {
				status = "CAD File size is too large (>20Mb)";
			} else if (_file != null) {
				final String filePath = _file.getAbsolutePath();
				// Takes the text after the last dot, so "site.DXF" gives "DXF". A path without a
				// dot yields the whole path, because lastIndexOf returns -1, and that fails the
				// check below.
				String extention = filePath.substring(filePath.lastIndexOf(".") + 1);
				
				if (!extention.toLowerCase().equals("dwg") && !extention.toLowerCase().equals("dxf")) {
					// A file that is neither dwg nor dxf is ignored without any toast.
					return;
				}
				
				// An UnsatisfiedLinkError from these calls is only printed. Steps already done
				// before it stay applied, and no toast is shown.
				try {
					final MapSettings mapSettings = MapSettings.getInstance();
					final String fileName = _file.getName();
					// Only the bare file name is stored, not the full path.
					mapSettings.setDwgFileName(fileName);
					
					final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
					final MapSettings.MapProvider mapProvider = MapSettings.MapProvider.DXF;
					if (pref != null) {
						// commit writes the preference synchronously under "General.dwgUnderlay".
						// This step is skipped if no preferences object is returned.
						pref.edit().putString("General.dwgUnderlay", fileName).commit();
					}
					
					// The provider is switched to DXF only after the file name has been stored in
					// both places.
					mapSettings.setMapProvider(mapProvider);
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
			} else {
				status = "CAD File is not selected";
			}
			// A status is set only for a file that is too large or a missing file, so a successful
			// selection shows nothing.
			if (status != null) {
				showToastLong(__(status));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_project_settings);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.topTabLayout);
		if (tabLayout != null) {
			tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {}
				@Override
				public void onTabReselected(TabLayout.Tab tab) {}
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Converts the 0-based tab position to the 1-based index that
					// updateControlsByTabLayout compares against.
					_selectedTabIndex = tab.getPosition() + 1;
					updateControlsByTabLayout();
				}
		    });
		}
		
		// Sets the initial page visibility and fills all four filled pages, so every control holds
		// a value before Apply can read it.
		updateControlsByTabLayout();
		updateGeneralPage();
		updateSystemPage();
		updateFormatPage();
		updateOptionPage();
		
		Button button = (Button)findViewById(R.id.buttonApply);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveSettings returns true on every path shown, so Apply always closes the screen
				// after saving.
				if (saveSettings()) {
					ProjectSettingsActivity.this.finish();
				}
			}
		});
	}

	/**
	 * Reads every control and pushes its value into JobDB, ConvertAndFormat or MapSettings.
	 * MapSettings is persisted right after its auto-load flag, and ConvertAndFormat is persisted
	 * last so that all of its setters above are included. It relies on the spinners having been
	 * filled by the update methods.
	 */
	public boolean saveSettings() {
		JobDB jobDB = JobDB.getInstance();
		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		MapSettings mapSettings = MapSettings.getInstance();
		
		String jobName = ((EditText) findViewById(R.id.editJobName)).getText().toString();
		// The job is renamed only when the edited name differs from the current one.
		if (!jobName.equals(jobDB.getJobName())) {
			jobDB.renameJob(jobName);
		}
		jobDB.setJobSurveyor(((EditText) findViewById(R.id.editJobSurveyor)).getText().toString());
		jobDB.setJobOrganization(((EditText) findViewById(R.id.editJobOrganization)).getText().toString());
		jobDB.setJobComment(((EditText) findViewById(R.id.editJobComment)).getText().toString());
		
		Spinner spinnerDistance = (Spinner)findViewById(R.id.spinnerDistance);
		convertAndFormat.setMeasureUnitsByPosition(spinnerDistance.getSelectedItemPosition());
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerAngles);		
		AngleFormat angleFormat = convertAndFormat.getAngleFormat();
		// Spinner positions are 0-based but the format integers are 1-based. For example, Mils at
		// position 3 is stored as 4. The format object is fetched, changed and then set back.
		int newAngleFormat = spinner.getSelectedItemPosition() + 1;
		angleFormat.setFormatFromInt(newAngleFormat);
		convertAndFormat.setAngleFormat(angleFormat);
		
		spinner = (Spinner)findViewById(R.id.spinnerLatLong);
		LatLonFormat latLonFormat = convertAndFormat.getLatLonFormat();
		int newLatLonFormat = spinner.getSelectedItemPosition() + 1;
		latLonFormat.setFormatFromInt(newLatLonFormat);
		convertAndFormat.setLatLonFormat(latLonFormat);
		
		DateTimeFormat dateTimeFormat = convertAndFormat.getDateTimeFormat();
		Spinner spinnerTime = (Spinner)findViewById(R.id.spinnerTime);
		// updateSystemPage selects 0 for Local time and 1 otherwise, so the saved value is 1 or 2.
		int newTimeFormat = spinnerTime.getSelectedItemPosition() + 1;
		dateTimeFormat.setTimeFormatFromInt(newTimeFormat);

		Spinner spinnerDate = (Spinner)findViewById(R.id.spinnerDate);
		int newDateFormat = spinnerDate.getSelectedItemPosition() + 1;
		// Stored as position + 1, matching the getDateFormatAsInt() - 1 that updateSystemPage uses
		// to select it.
		dateTimeFormat.setDateFormatFromInt(newDateFormat);
		convertAndFormat.setDateTimeFormat(dateTimeFormat);
		
		
		Spinner spinnerProjection = (Spinner)findViewById(R.id.spinnerProjection);
		ArrayList<CS> userCSList = CSFavorites.getInstance().getUserCSList();
		int selectedProjectionIndex = spinnerProjection.getSelectedItemPosition();
		// The range check covers an empty list and a spinner with no selection, which reports -1.
		// The coordinate system is changed only when its csid differs from the current one.
		if (selectedProjectionIndex >= 0 && selectedProjectionIndex < userCSList.size()) {
			CS projection = userCSList.get(selectedProjectionIndex);
			if (!projection.csid.equals(convertAndFormat.getCWSID())) {
				convertAndFormat.setCWS(projection.csid);
			}
		}
		
		// The spinnerDistance variable is reused here for unrelated spinners. Position 1 means ENH
		// and any other position means NEH, the same mapping updateFormatPage uses in reverse.
		spinnerDistance = (Spinner)findViewById(R.id.spinnerCoordinateSystemOrder);
		CoordinateOrder coordinateOrder = spinnerDistance.getSelectedItemPosition() == 1 ? CoordinateOrder.ENH : CoordinateOrder.NEH;
		convertAndFormat.setCoordinateOrder(coordinateOrder);

		spinnerDistance = (Spinner)findViewById(R.id.spinnerAngleEntryAndDisplay);
		BearingFormat bearingFormat = BearingFormat.AZIMUTH;
		// Position 0 (or any other) gives AZIMUTH, 1 gives DIRECTION and 2 gives RUMB.
		if (spinnerDistance.getSelectedItemPosition() == 2) {
			bearingFormat = BearingFormat.RUMB;
		} else if (spinnerDistance.getSelectedItemPosition() == 1) {
			bearingFormat = BearingFormat.DIRECTION;
		}
		convertAndFormat.setBearingFormat(bearingFormat);

		spinnerDistance = (Spinner)findViewById(R.id.spinnerHorizontalObservationDisplay);
		HorizontalAngle horizontalAngle = spinnerDistance.getSelectedItemPosition() == 1 ? HorizontalAngle.RIGHT : HorizontalAngle.LEFT;
		convertAndFormat.setHorizontalAngle(horizontalAngle);

		spinnerDistance = (Spinner)findViewById(R.id.spinnerVerticalObservationDisplay);
		VerticalAngle verticalAngle = spinnerDistance.getSelectedItemPosition() == 1 ? VerticalAngle.ELEVATION : VerticalAngle.ZENITH;
		convertAndFormat.setVerticalAngle(verticalAngle);

		spinnerDistance = (Spinner)findViewById(R.id.spinnerDistanceObservationDisplay);
		DistanceType distanceType = spinnerDistance.getSelectedItemPosition() == 1 ? DistanceType.HORIZONTAL : DistanceType.SLOPE;
		convertAndFormat.setDistanceType(distanceType);

		spinnerDistance = (Spinner)findViewById(R.id.spinnerSlopeEntryAndDisplay);
		SlopeFormat slopeFormat = SlopeFormat.PERCENT;
		// Position 1 gives PROMILE and anything else gives PERCENT.
		if (spinnerDistance.getSelectedItemPosition() == 1) {
			slopeFormat = SlopeFormat.PROMILE;
		}
		convertAndFormat.setSlopeFormat(slopeFormat);

		Spinner spinnerPrecision = (Spinner)findViewById(R.id.spinnerPrecision);
		// The position itself is stored as the precision value, and updateFormatPage selects it
		// back unchanged.
		convertAndFormat.setPrecisionSigns(spinnerPrecision.getSelectedItemPosition());
		
		
		Spinner spinnerIncrementPointIds = (Spinner)findViewById(R.id.spinnerIncrementPointIds);
		jobDB.setIncrementPointIdVariant(spinnerIncrementPointIds.getSelectedItemPosition());
		
		
		CheckBox checkStoreDataToLogFile = (CheckBox)findViewById(R.id.checkStoreDataToLogFile);
		jobDB.setShouldWriteToTextFiles(checkStoreDataToLogFile.isChecked());
		
		CheckBox checkStoreGNSSAccuracyInLogFile = (CheckBox)findViewById(R.id.checkStoreGNSSAccuracyInLogFile);
		jobDB.setStoreGNSSAccuracyToLogFile(checkStoreGNSSAccuracyInLogFile.isChecked());
		
		CheckBox checkStoreGNSSVectorsInLogFile = (CheckBox)findViewById(R.id.checkStoreGNSSVectorsInLogFile);
		jobDB.setStoreGNSSVectorsToLogFile(checkStoreGNSSVectorsInLogFile.isChecked());
		
		CheckBox checkRecallJobRoadFiles = (CheckBox)findViewById(R.id.checkRecallJobRoadFiles);
		jobDB.setShouldRecallRoad(checkRecallJobRoadFiles.isChecked());
		
		CheckBox checkAutoLoadMap = (CheckBox)findViewById(R.id.checkAutoLoadMap);
		mapSettings.setAutoLoadMap(checkAutoLoadMap.isChecked());
		mapSettings.saveMapSettingsToIniFile();
		
		Spinner spinnerStationDisplay = (Spinner)findViewById(R.id.spinnerStationDisplay);
		// Stored as position + 2, so the first entry gives 2 and the third gives 4.
		int stationDisplaySigns = spinnerStationDisplay.getSelectedItemPosition() + 2;
		convertAndFormat.setStationDisplaySigns(stationDisplaySigns);
		
		Spinner spinnerCutsheet = (Spinner)findViewById(R.id.spinnerCutsheet);
		// Position 1 stores 2 and any other position stores 3.
		int stakeout2D3D = spinnerCutsheet.getSelectedItemPosition() == 1 ? 2 : 3;
		jobDB.setStakeout2D3D(stakeout2D3D);
		
		convertAndFormat.saveSettingsToIniFile();
		
		return true;
	}

	/**
	 * Shows only the layout whose number equals _selectedTabIndex and hides the rest. An index
	 * outside 1..5 hides all five.
	 */
	public void updateControlsByTabLayout() {
		findViewById(R.id.layoutGeneral).setVisibility(_selectedTabIndex == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutSystem).setVisibility(_selectedTabIndex == 2 ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutFormat).setVisibility(_selectedTabIndex == 3 ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutOptions).setVisibility(_selectedTabIndex == 4 ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutStake).setVisibility(_selectedTabIndex == 5 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Reverse of the Format page mapping in saveSettings: each enum picks the spinner position
	 * that saveSettings turns back into the same enum.
	 */
	public void updateFormatPage() {
		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		JobDB jobDB = JobDB.getInstance();
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerCoordinateSystemOrder);
		spinner.setSelection(convertAndFormat.getCoordinateOrder() == CoordinateOrder.ENH ? 1 : 0);
		
		spinner = (Spinner)findViewById(R.id.spinnerAngleEntryAndDisplay);
		spinner.setSelection(convertAndFormat.getBearingFormat() == BearingFormat.RUMB ? 2 : convertAndFormat.getBearingFormat() == BearingFormat.DIRECTION ? 1 : 0);
		
		spinner = (Spinner)findViewById(R.id.spinnerHorizontalObservationDisplay);
		spinner.setSelection(convertAndFormat.getHorizontalAngle() == HorizontalAngle.RIGHT ? 1 : 0);
		
		spinner = (Spinner)findViewById(R.id.spinnerVerticalObservationDisplay);
		spinner.setSelection(convertAndFormat.getVerticalAngle() == VerticalAngle.ELEVATION ? 1 : 0);
		
		spinner = (Spinner)findViewById(R.id.spinnerDistanceObservationDisplay);
		spinner.setSelection(convertAndFormat.getDistanceType() == DistanceType.HORIZONTAL ? 1 : 0);
		
		spinner = (Spinner)findViewById(R.id.spinnerSlopeEntryAndDisplay);
		spinner.setSelection(convertAndFormat.getSlopeFormat() == SlopeFormat.PROMILE ? 1 : 0);
		
		spinner = (Spinner)findViewById(R.id.spinnerPrecision);
		spinner.setSelection(convertAndFormat.getPrecisionSigns());
		
		spinner = (Spinner)findViewById(R.id.spinnerIncrementPointIds);
		spinner.setSelection(jobDB.getIncrementPointIdVariant());
	}
	public void updateGeneralPage() {
		JobDB jobDB = JobDB.getInstance();
		((EditText) findViewById(R.id.editJobName)).setText(jobDB.getJobName());
		((EditText) findViewById(R.id.editJobSurveyor)).setText(jobDB.getJobSurveyor());
		((EditText) findViewById(R.id.editJobOrganization)).setText(jobDB.getJobOrganization());
		((EditText) findViewById(R.id.editJobComment)).setText(jobDB.getJobComment());
	}
	
	/**
	 * These checkboxes are saved only by Apply, except the control file checkbox, whose listener
	 * writes to JobDB on each click, even if the screen is then left without saving.
	 */
	public void updateOptionPage() {
		final JobDB jobDB = JobDB.getInstance();
		final MapSettings mapSettings = MapSettings.getInstance();
		
		CheckBox checkStoreDataToLogFile = (CheckBox)findViewById(R.id.checkStoreDataToLogFile);
		checkStoreDataToLogFile.setChecked(jobDB.getShouldWriteToTextFiles());
		
		CheckBox checkStoreGNSSAccuracyInLogFile = (CheckBox)findViewById(R.id.checkStoreGNSSAccuracyInLogFile);
		checkStoreGNSSAccuracyInLogFile.setChecked(jobDB.getStoreGNSSAccuracyToLogFile());
		
		CheckBox checkStoreGNSSVectorsInLogFile = (CheckBox)findViewById(R.id.checkStoreGNSSVectorsInLogFile);
		checkStoreGNSSVectorsInLogFile.setChecked(jobDB.getStoreGNSSVectorsToLogFile());
		
		CheckBox checkRecallJobRoadFiles = (CheckBox)findViewById(R.id.checkRecallJobRoadFiles);
		checkRecallJobRoadFiles.setChecked(jobDB.getShouldRecallRoad());
		
		CheckBox checkAutoLoadMap = (CheckBox)findViewById(R.id.checkAutoLoadMap);
		checkAutoLoadMap.setChecked(mapSettings.getAutoLoadMap());
		
		CheckBox checkUseControlFile = (CheckBox)findViewById(R.id.checkUseControlFile);
		checkUseControlFile.setChecked(jobDB.getUseLastControlFile());
		checkUseControlFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox thisCheckBox = (CheckBox)findViewById(R.id.checkUseControlFile);
				jobDB.setUseLastControlFile(thisCheckBox.isChecked());
			}
		});
		// The label gets a trailing space appended to the localized string.
		checkUseControlFile.setText(getText(R.string.string_use_catalog_file) + " ");
		
		Button buttonSelect = (Button) findViewById(R.id.buttonSelectControlFile);
		if (buttonSelect != null) {
			buttonSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		Button buttonSelectTemplateFile = (Button) findViewById(R.id.buttonSelectTemplateDxf);
		buttonSelectTemplateFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Request code 2005 must match the code checked in onActivityResult.
		        JavadFileSelector.showFileDialog(ProjectSettingsActivity.this, null, Arrays.asList(".dxf", ".dxf"), 2005);
			}
		});
		
		TextView tv = (TextView) findViewById(R.id.textTemplateDxf);
		final MapSettings mapSettings_ = MapSettings.getInstance();
		// Shows an empty label when no underlay file name is set.
		tv.setText(mapSettings_.getDwgFileName() != null ? mapSettings_.getDwgFileName() : "");
	}
	
	/**
	 * Builds adapters for the distance, angle, lat/lon and projection spinners and selects the
	 * current values. The time and date spinners get only a selection here, and no adapter.
	 */
	@SuppressWarnings("unchecked")
	public void updateSystemPage() {
		final Spinner spinnerDistance = (Spinner)findViewById(R.id.spinnerDistance);
		final ArrayList<String> distanceTypes = new ArrayList<String>();
		// This order (meters, international feet, US feet) is the index that
		// setMeasureUnitsByPosition and getMeasureUnitsPosition use.
		distanceTypes.add(MeasureUnit.METERS().name);
		distanceTypes.add(MeasureUnit.INT_FEET().name);
		distanceTypes.add(MeasureUnit.US_FEET().name);
		setSpinnerAdapter(spinnerDistance, distanceTypes);
		final ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		spinnerDistance.setSelection(convertAndFormat.getMeasureUnitsPosition());
		
		final Spinner spinnerAngle = (Spinner)findViewById(R.id.spinnerAngles);
		final ArrayList<String> angleTypes = new ArrayList<String>();
		angleTypes.add(__("Degrees, Minutes, Seconds"));
		angleTypes.add(__("Decimal Degrees"));
		angleTypes.add(__("Gons / Grads"));
		angleTypes.add(__("Mils"));
		setSpinnerAdapter(spinnerAngle, angleTypes);
		final AngleFormat.Angle angleType = convertAndFormat.getAngleFormat().angle;
		// Any angle type other than DMS, DecimalDegrees or Grads selects position 3 (Mils).
		spinnerAngle.setSelection(angleType == AngleFormat.Angle.DMS ? 0 : 
									(angleType == AngleFormat.Angle.DecimalDegrees ? 1 : 
									(angleType == AngleFormat.Angle.Grads ? 2 : 3)));
		
		final ArrayList<String> latLonTypes = new ArrayList<String>();
		latLonTypes.add(__("DD MM SS.SSSS"));
		latLonTypes.add(__("Decimal Degrees"));
		latLonTypes.add(__("DDMM.MMMMM"));
		final Spinner spinnerLatLong = (Spinner)findViewById(R.id.spinnerLatLong);
		setSpinnerAdapter(spinnerLatLong, latLonTypes);
		final LatLonFormat.LLFormat latLonFormat = convertAndFormat.getLatLonFormat().format;
		// Any format other than the first two selects position 2.
		spinnerLatLong.setSelection(latLonFormat == LatLonFormat.LLFormat.DD_MM_SS_SSSS ? 0 : 
									(latLonFormat == LatLonFormat.LLFormat.DD_DDDDD ? 1 : 2));
		
		// Time 
		final Spinner spinnerTime = (Spinner)findViewById(R.id.spinnerTime);
		final DateTimeFormat dateTimeFormat = convertAndFormat.getDateTimeFormat();
		spinnerTime.setSelection(dateTimeFormat.time == DateTimeFormat.TimeFormat.Local ? 0 : 1);
		
		// Date
		final Spinner spinnerDate = (Spinner)findViewById(R.id.spinnerDate);
		spinnerDate.setSelection(dateTimeFormat.getDateFormatAsInt() - 1);

		final Spinner spinnerProjection = (Spinner)findViewById(R.id.spinnerProjection);
		final ArrayList<CS> userCSList = CSFavorites.getInstance().getUserCSList();
		final ArrayList<String> userCSNameList = new ArrayList<String>();
		int jobCSIndex = 0;
		// If several entries match the current ID, the last one wins. If none match, index 0 stays
		// selected, and Apply would then switch to the first entry's csid.
		for (int i = 0; i < userCSList.size(); i++) {
			CS userCS = userCSList.get(i);
			userCSNameList.add(userCS.name);
			if (convertAndFormat.getCWSID().equals(userCS.csid)) {
				jobCSIndex = i;
			}
		}
		setSpinnerAdapter(spinnerProjection, userCSNameList);
		spinnerProjection.setSelection(jobCSIndex);
		Button projectionListButton = (Button) findViewById(R.id.buttonProjectionList);
		projectionListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launches only when a class has been set. It passes the new-job flag and, when
				// present, the initial job system's guid. onActivityResult here acts only on code
				// 2005, so the 234 result goes to the superclass.
				if (_selectCSActivityClass != null) {
					final Intent intent = new Intent(ProjectSettingsActivity.this, _selectCSActivityClass);
					intent.putExtra("isNewJob", JobActivity._isNewJob);
					if (JobActivity._initialJobCS != null) {
						intent.putExtra("initialCS", JobActivity._initialJobCS.guid);
					}
					startActivityForResult(intent, 234);
				}
			}
		});
	}
	
}
