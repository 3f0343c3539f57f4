/*
 * Shows every setting of one survey style as a list of title/value rows, and lets the user select,
 * reset or delete that style. onResume reads the style name from the "StyleName" intent extra into
 * _styleName, which is shared state for every other method. It then wires the three buttons and
 * enables or disables reset and delete. Last, it calls setStyleList, which builds StyleInfoItem
 * rows from the SurveySettings returned for that name and hands them to StyleInfoListAdapter.
 * Select, reset and delete all act on the file "<name>.ini" in the survey settings folder and
 * check that it exists first. Select copies the settings into the shared SurveySettings instance
 * and returns RESULT_OK.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SurveyStyleInformationActivity extends JavadActivity {

///////////////////////////////////////////
public class StyleInfoItem {
	/**
	 * A string resource id that is passed to TextView.setText(int), while value is shown as
	 * literal text.
	 */
	public int header;
	public String value;
	
	public StyleInfoItem(int _header, String _value) {
		header = _header;
		value = _value;
	}
}
///////////////////////////////////////////
public class StyleInfoListAdapter extends ArrayAdapter<StyleInfoItem> {
	public JavadActivity _context;
	public StyleInfoItem[] _styleInfoItems;

	public StyleInfoListAdapter(JavadActivity activity, StyleInfoItem[] styleInfoItems) {
		// The base layout id only satisfies the ArrayAdapter constructor; getView inflates
		// style_information_row for every row instead.
		super(activity, ThemeUtils.isBlackTheme() ? R.layout.blacktheme_list_configurations : android.R.layout.simple_list_item_1, styleInfoItems);
		_context = activity;
		_styleInfoItems = styleInfoItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each call inflates a fresh row.
		View rowView = inflater.inflate(R.layout.style_information_row, parent, false);
		// A position outside the array gives a row with both text views left unset.
		if (_styleInfoItems != null && position >= 0 && position < _styleInfoItems.length) {
			StyleInfoItem styleInfoItem = _styleInfoItems[position];
			((TextView) rowView.findViewById(R.id.textViewTitle)).setText(styleInfoItem.header);
			((TextView) rowView.findViewById(R.id.textViewValue)).setText(styleInfoItem.value);
		}
		return rowView;
	}
	
}

/////////////////////////////////
public String _styleName;

/**
 * Builds the text by dividing down into hours, minutes and seconds, with each number followed
 * directly by its unit string. For example, 3725 gives hours=1 and 125 left over, then minutes=2
 * and seconds=5, so the result is hour, minute and second parts. 59 or any negative value takes
 * the first branch.
 */
public String timeToString(int seconds) {
	if (seconds < 60) return seconds + __("sec.");
	else if (seconds < 3600) {
		int minutes = seconds / 60;
		int remainingSeconds = seconds - 60 * minutes;
		String answer = minutes + __("min.");
		if (remainingSeconds > 0) answer += remainingSeconds + __("sec.");
		return answer;
	} else {
		int hours = seconds / 3600;
		int remainingSeconds = seconds - 3600 * hours;
		int minutes = remainingSeconds / 60;
		remainingSeconds = remainingSeconds - 60 * minutes;
		
		String answer = hours + __("hour.");
		// Minutes are printed even when zero if seconds follow, so 3605 reads as 1 hour, 0 min, 5
		// sec. 3600 prints the hour part only.
		if (minutes > 0 || remainingSeconds > 0) answer += minutes + __("min.");
		if (remainingSeconds > 0) answer += remainingSeconds + __("sec.");
		return answer;
	}
}

public String booleanToString(boolean f) {
	return __(f ? "on" : "off");
}

/**
 * If the value matches none of the three cases, the result is an empty string; a null argument
 * throws NullPointerException at the switch.
 */
public String epochFilterToString(SurveySettings.EpochFilter epochFilter) {
	switch (epochFilter) {
		case ALL:
			return __("All epochs");
		case FIXED_ONLY:
			return getString(R.string.string_fixed_only_xml);
		case FLOAT_DGPS:
			return getString(R.string.string_fix__float_or_dgps_xml);
	}
	return "";
}

/**
 * Rebuilds the whole list and replaces the adapter, so it can be called again after a reset. Some
 * rows are conditional. The four verify rows appear only when verify mode is on. A tilt-angle row
 * appears only when tilt rejection is on, and it shows the corrected or uncorrected limit
 * depending on whether correction by levels is on. The minimal-engines row appears only in
 * multi-RTK mode.
 */
public void setStyleList() {
	ListView listView = (ListView) findViewById(R.id.listView1);
	
	SurveySettings surveySettings = SurveySettings.getSurveySettingsForStyle(_styleName);
	ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
	List<StyleInfoItem> styleInfoItems = new ArrayList<StyleInfoItem>();
	styleInfoItems.add(new StyleInfoItem(R.string.current_style, surveySettings.styleName));
	styleInfoItems.add(new StyleInfoItem(R.string.use_epochs, epochFilterToString(surveySettings._useEpochs)));
	// Occupation time is shown as a count of epochs, not as a duration.
	styleInfoItems.add(new StyleInfoItem(R.string.occupation_time, "" + surveySettings._occupationTimeRTK + " " + __("epochs")));
	styleInfoItems.add(new StyleInfoItem(R.string.verify_mode, booleanToString(surveySettings._verifyMode)));
	
	if (surveySettings._verifyMode) {
		styleInfoItems.add(new StyleInfoItem(R.string.verify_number_epochs_in_group, "" + surveySettings._verifyNumberOfEpochsInGroup));
		styleInfoItems.add(new StyleInfoItem(R.string.verify_tolerance_in_group_summary, 
								convertAndFormat.distanceToStringWithUnits(surveySettings._verifyTolerance)));
		styleInfoItems.add(new StyleInfoItem(R.string.verify_number_of_groups, "" + surveySettings._verifyNumberOfGroups));
		styleInfoItems.add(new StyleInfoItem(R.string.verify_tolerance_between_groups_summary,
								convertAndFormat.distanceToStringWithUnits(surveySettings._verifyGroupTolerance)));
		
	}
	styleInfoItems.add(new StyleInfoItem(R.string.trajector_length_filter_summary, 
								convertAndFormat.distanceToStringWithUnits(surveySettings._trajectoryLengthFilter)));
	styleInfoItems.add(new StyleInfoItem(R.string.correct_by_compass_and_levels, booleanToString(surveySettings._isDoPositionCorrectionByLevels)));
	styleInfoItems.add(new StyleInfoItem(R.string.reject_epochs_by_tilt, booleanToString(surveySettings._isRejectEpochsByLevels)));
	if (surveySettings._isRejectEpochsByLevels) {
		// The (int) cast truncates, so an angle of 12.9 is shown as "12".
		if (surveySettings._isDoPositionCorrectionByLevels) styleInfoItems.add(new StyleInfoItem(R.string.maximum_corrected_tilt_angle, "" + (int) surveySettings._maximumCorrectedTiltAngle));	
		else styleInfoItems.add(new StyleInfoItem(R.string.maximum_uncorrected_tilt_angle, "" + (int) surveySettings._maximumUncorrectedTiltAngle));
	}
	styleInfoItems.add(new StyleInfoItem(R.string.lift_and_tilt_survey_mode, booleanToString(surveySettings._isLiftAndTiltMode)));
	styleInfoItems.add(new StyleInfoItem(R.string.five_hz_mode, booleanToString(surveySettings._is5HzMode)));
	styleInfoItems.add(new StyleInfoItem(R.string.string_multirtk, booleanToString(surveySettings.isMultiRTKMode())));
	if (surveySettings.isMultiRTKMode()) {
		styleInfoItems.add(new StyleInfoItem(R.string.minimal_rtk_engines, "" + surveySettings._minimalNumberOfRTKEngines));
	}
	styleInfoItems.add(new StyleInfoItem(R.string.string_detect_rover_move, booleanToString(surveySettings._isDetectRoverMovement)));
	styleInfoItems.add(new StyleInfoItem(R.string.string_detect_base_move, booleanToString(surveySettings._isDetectBaseMovement)));
	
	// A positive time is truncated to whole seconds and formatted by timeToString; zero or a
	// negative value is shown as off.
	if (surveySettings._hybridRTKTime > 0)
		styleInfoItems.add(new StyleInfoItem(R.string.title_hybrid_rtk, timeToString((int) surveySettings._hybridRTKTime)));
	else
		styleInfoItems.add(new StyleInfoItem(R.string.title_hybrid_rtk, __("off")));

	
	listView.setAdapter(new StyleInfoListAdapter(this, styleInfoItems.toArray(new SurveyStyleInformationActivity.StyleInfoItem[0])));
	
}

/**
 * Applies the style only if its .ini file exists. RESULT_OK tells SurveyStylesActivity, which
 * starts this screen with request 1004, to finish as well.
 */
public void selectStyle(String styleName) {
	
	File file = new File(FileFunctions.getSurveySettingsFolder(), styleName + ".ini");
	if (file.exists()) {
		SurveySettings.getInstance().setSettingsFromSetting(SurveySettings.getSurveySettingsForStyle(styleName), this);
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	} else {
		Toast.makeText(this, String.format(__("Style %s doesn't exist!"), styleName), Toast.LENGTH_LONG).show();
	}
	
}
public void deleteStyle() {
	// Declared final so the dialog's click listener can use it after this method returns.
	final File setitingsFile = new File(FileFunctions.getSurveySettingsFolder(), _styleName + ".ini");
	if (setitingsFile.exists()) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Delete Style"));
		builder.setMessage(String.format(__("Do you want to delete style %s?"), _styleName));
		builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				FileFunctions.deleteFile(setitingsFile);
				SurveySettings surveySettings = SurveySettings.getInstance();
				// If the deleted style was the active one, or no active name is set, the active
				// name falls back to "Default Settings" and is saved.
				if (surveySettings.styleName == null || surveySettings.styleName.equals(_styleName)) {
					surveySettings.styleName = "Default Settings";
					surveySettings.saveLastSurveySettingsFileName();
				}
				// Closes the screen because the style it displays no longer exists.
				finish();
			}
		});
		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.show();
	
	} else {
		Toast.makeText(this, String.format(__("Style %s doesn't exist!"), _styleName), Toast.LENGTH_LONG).show();
	}
}

public void resetStyle() {
	// Only reachable for predefined names, because onResume enables the reset button only for
	// them.
	final File setitingsFile = new File(FileFunctions.getSurveySettingsFolder(), _styleName + ".ini");
	if (setitingsFile.exists()) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Reset Style"));
		builder.setMessage(String.format(__("Do you want to reset style %s? to default values"), _styleName));
		builder.setPositiveButton(__("Reset"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The file is deleted before checkAndCopyStandartSurveySettings runs, and the list
				// is then rebuilt from whatever settings exist for the name after that call.
				FileFunctions.deleteFile(setitingsFile);
				SurveySettings.checkAndCopyStandartSurveySettings(SurveyStyleInformationActivity.this);
				setStyleList();
			}
		});
		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.show();
	
	} else {
		Toast.makeText(this, String.format(__("Style %s doesn't exist!"), _styleName), Toast.LENGTH_LONG).show();
	}
}

///////////////////////////////////////////
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState, R.layout.activity_survey_style);
}
///////////////////////////////////////////
@Override
public void onResume() {
	super.onResume();

	Intent intent = getIntent();
	// Re-read on every resume; a missing extra leaves the name empty.
	_styleName = intent.hasExtra("StyleName") ? intent.getStringExtra("StyleName") : "";
	
	Button buttonSelect = (Button) findViewById(R.id.buttonSelect);
	buttonSelect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_rename, 0, 0);
	buttonSelect.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			selectStyle(_styleName);
		}
	});

	// button reset
	Button buttonReset = (Button) findViewById(R.id.buttonReset);
	buttonReset.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reset, 0, 0);
	buttonReset.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			resetStyle();
		}
	});
	// button deleteStyle
	Button buttonDelete = (Button) findViewById(R.id.buttonDelete);
	buttonDelete.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_delete_style, 0, 0);
	buttonDelete.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			deleteStyle();
		}
	});
	
	// The style counts as predefined when its name equals any entry returned by
	// predefinedStyleNames.
	final String[] styleNames = SurveySettings.predefinedStyleNames(this);
	boolean isPredefinedSettings = false;
	for (String predefinedStyle : styleNames) {
		if (predefinedStyle.equals(_styleName)) isPredefinedSettings = true;
	}
	buttonReset.setEnabled(isPredefinedSettings);
	// Не даем удалять предопределённый или активный стиль
	SurveySettings surveySettings = SurveySettings.getInstance();
	// A null active style name also disables delete.
	if (isPredefinedSettings || surveySettings.styleName == null || surveySettings.styleName.equals(_styleName)) {
		buttonDelete.setEnabled(false);
	}
	
	// Runs after the buttons are set up, so the list reflects the settings at each resume.
	setStyleList();
}
///////////////////////////////////////////

}
