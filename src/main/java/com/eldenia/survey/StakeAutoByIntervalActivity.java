/*
 * Edits the settings for automatic trajectory recording by distance or by time interval. On resume
 * it loads SurveySettings into the controls and generates a starting point name.
 * saveControlsToSettings validates the controls and writes them back one by one, returning error
 * text or "" on success. closeActivity runs it and then saves settings. OK sets RESULT_OK, closes
 * and finishes. Changing the method spinner writes the method, the TRAJECTORY survey button and
 * the as-points flag into settings immediately, and switches which input group is visible.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;

import java.util.Locale;

public class StakeAutoByIntervalActivity extends JavadActivity {
    @Override
    public void closeActivity() {
        // The error is only shown; settings are saved anyway. Fields validated before the failing
        // one stay written: a valid horizontal but an invalid vertical value keeps the new
        // horizontal value.
        String error_text = saveControlsToSettings();
        if (error_text != null && error_text.length() > 0) {
            showToastLong(error_text);
        }
        SurveySettings settings = SurveySettings.getInstance();
        settings.saveSettings(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stake_auto_by_interval_peter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Defaults to true when the launching intent has no InitMap extra.
        _initMap = intent.getBooleanExtra("InitMap", true);
        ConvertAndFormat conv = ConvertAndFormat.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        // Spinner position 1 means by time; every other method maps to position 0.
        int method_index = settings._trajectoryFilterMethod == SurveySettings.TrajectoryFilterMethod.BY_TIME ? 1 : 0;
        // update controls
        Spinner spinnerMethod = (Spinner) findViewById(R.id.spinnerMethod);
        spinnerMethod.setSelection(method_index);
        spinnerMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                updateControlsDependOnMethod();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Called directly so that the layout visibility and the settings match the current
        // selection without waiting for a selection callback.
        updateControlsDependOnMethod();
        EditText editText = (EditText) findViewById(R.id.editHorizontal);
        if (editText != null) {
            editText.setText(conv.heightToStringWithUnits(settings._trajectoryLengthFilter));
        }
        editText = (EditText) findViewById(R.id.editVertical);
        if (editText != null) {
            editText.setText(conv.heightToStringWithUnits(settings._trajectoryHeightFilter));
        }
        editText = (EditText) findViewById(R.id.editTime);
        if (editText != null) {
            // Shown with no decimals, e.g. 5.0 becomes "5".
            editText.setText(String.format(Locale.US, "%.0f", settings._trajectoryTimeFilter));
        }
        editText = (EditText) findViewById(R.id.editStartingPointId);
        if (editText != null) {
            // Runs before _pointName is read into the field.
            settings.generateNextPointOrTrajectoryName();
            editText.setText(settings._pointName);
        }
        editText = (EditText) findViewById(R.id.editDescription);
        if (editText != null) {
            editText.setText(settings._pointDescription);
        }
        CheckBox cb = (CheckBox) findViewById(R.id.checkRecordMaximum);
        if (cb != null) {
            cb.setChecked(settings._useTrajectoryMaximumNumberOfPoints);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateEnabilityDependsOnrecordMaximumNumberOfPoints();
                }
            });
        }
        editText = (EditText) findViewById(R.id.editMaximumNumber);
        if (editText != null) {
            editText.setText("" + settings._trajectoryMaximumNumberOfPoints);
        }
        // Sets the maximum-number field's enabled state from the loaded checkbox value.
        updateEnabilityDependsOnrecordMaximumNumberOfPoints();
        Button btn = (Button) findViewById(R.id.buttonOK);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _shouldSave = true;
                    Intent new_intent = new Intent();
                    // The result is RESULT_OK with an empty intent even when closeActivity's save
                    // reports an error, since that error is only shown as a toast.
                    setResult(RESULT_OK, new_intent);
                    closeActivity();
                    finish();
                }
            });
        }
    }

    /**
     * Returns at the first invalid field with its message, leaving earlier fields already updated,
     * and returns "" after a full save. Only the inputs of the active method are read, so the
     * hidden group's values stay as they were.
     */
    public String saveControlsToSettings() {
        // Re-reads the spinner so the method branch below uses the current selection.
        updateControlsDependOnMethod();
        ConvertAndFormat conv = ConvertAndFormat.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        if (settings._trajectoryFilterMethod == SurveySettings.TrajectoryFilterMethod.BY_DISTANCE) {
            EditText editText = (EditText) findViewById(R.id.editHorizontal);
            if (editText != null) {
                // A NaN result from stringToHeight is treated as unparseable input; the value is
                // stored as a float.
                double value = conv.stringToHeight(editText.getText().toString());
                if (Double.isNaN(value)) {
                    return __("Wrong horisontal value!");
                }
                settings._trajectoryLengthFilter = (float) value;
            }
            editText = (EditText) findViewById(R.id.editVertical);
            if (editText != null) {
                double value = conv.stringToHeight(editText.getText().toString());
                if (Double.isNaN(value)) {
                    return __("Wrong vertical value!");
                }
                settings._trajectoryHeightFilter = (float) value;
            }
        } else if (settings._trajectoryFilterMethod == SurveySettings.TrajectoryFilterMethod.BY_TIME) {
            EditText editText = (EditText) findViewById(R.id.editTime);
            if (editText != null) {
                try {
                    // Parsed as an integer, so text such as "5.5" or an empty field fails; any
                    // exception yields the error message.
                    settings._trajectoryTimeFilter = Integer.parseInt(editText.getText().toString());
                } catch (Exception e) {
                    return __("Wrong time value!");

                }
            }
            // The RTK occupation time follows the time filter, truncated to an int.
            settings._occupationTimeRTK = (int) settings._trajectoryTimeFilter;
        }
        EditText editText = (EditText) findViewById(R.id.editStartingPointId);
        if (editText != null) {
            String point_name = editText.getText().toString();
            JobDB db = JobDB.getInstance();
            // Rejects a name that already exists as a survey point in JobDB, looked up by the
            // exact text entered.
            if (db.findSurveyPoint(point_name) != null) {
                return __("Point with such name already exists!");
            } else {
                settings._pointName = editText.getText().toString();
            }
        }
        editText = (EditText) findViewById(R.id.editDescription);
        if (editText != null) {
            settings._pointDescription = editText.getText().toString();
        }
        CheckBox cb = (CheckBox) findViewById(R.id.checkRecordMaximum);
        if (cb != null) {
            settings._useTrajectoryMaximumNumberOfPoints = cb.isChecked();
        }
        // The maximum count is parsed only while the checkbox is on; otherwise the stored value is
        // kept.
        if (settings._useTrajectoryMaximumNumberOfPoints) {
            editText = (EditText) findViewById(R.id.editMaximumNumber);
            if (editText != null) {
                try {
                    settings._trajectoryMaximumNumberOfPoints = Integer.parseInt(editText.getText().toString());
                } catch (Exception e) {
                    return __("Wrong number of maximum points!");
                }
            }
        }
        settings.saveSettings(this);
        return "";
    }

    /**
     * Spinner position 1 maps to BY_TIME; any other position, including -1 for no selection, maps
     * to BY_DISTANCE. The matching layout is shown and the other set to GONE, so it takes no
     * space. Every call also forces the TRAJECTORY survey button and trajectory-as-points mode.
     */
    public void updateControlsDependOnMethod() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerMethod);
        int value = spinner.getSelectedItemPosition();
        SurveySettings settings = SurveySettings.getInstance();
        settings._trajectoryFilterMethod = (value == 1) ? SurveySettings.TrajectoryFilterMethod.BY_TIME : SurveySettings.TrajectoryFilterMethod.BY_DISTANCE;
        View layoutByDistance = findViewById(R.id.layoutDistance);
        View layoutByTime = findViewById(R.id.layoutTime);
        layoutByDistance.setVisibility(settings._trajectoryFilterMethod == SurveySettings.TrajectoryFilterMethod.BY_DISTANCE ? View.VISIBLE : View.GONE);
        layoutByTime.setVisibility(settings._trajectoryFilterMethod == SurveySettings.TrajectoryFilterMethod.BY_TIME ? View.VISIBLE : View.GONE);
        settings._surveyButton = SurveySettings.SurveyButton.TRAJECTORY;
        settings._trajectoryAsPoints = true;
    }

    /**
     * The maximum-number field is disabled when the checkbox is unchecked or absent.
     */
    public void updateEnabilityDependsOnrecordMaximumNumberOfPoints() {
        boolean enable = false;
        CheckBox cb = (CheckBox) findViewById(R.id.checkRecordMaximum);
        if (cb != null) {
            enable = cb.isChecked();
        }
        EditText editText = (EditText) findViewById(R.id.editMaximumNumber);
        if (editText != null) {
            editText.setEnabled(enable);
        }
    }

    public boolean _shouldSave = true;

    public boolean _initMap = true;

    public static enum AlignmentType {
        HORIZONTAL,
        VERTICAL
    }

    public AlignmentType _alignmentType = AlignmentType.HORIZONTAL;

}
