/*
 * Shows the stakeout settings form and writes the user's choices back to the shared SurveySettings
 * singleton. onResume fills the spinners and checkboxes from settings and fills the elevation mask
 * from a SurveyModel callback. It shows the calibration status, the inclination correction
 * checkbox and the calibrate button only for the receiver models checked there. The epoch,
 * occupation-time and inclination controls write to settings as soon as they change. The remaining
 * controls are written only when Apply runs checkAndApply, which returns 0 on success or a string
 * resource id that is shown as a toast.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

public class StakeoutSettingsActivity extends JavadActivity {

	/**
	 * Empty here, so the antenna button's call to it before opening
	 * AntennaActivityStakeoutSettings changes nothing on this screen.
	 */
	@Override
	public void closeActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_stakeout_settings);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu,R.menu.surveying_main);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		final SurveySettings settings = SurveySettings.getInstance();
		//Orientation
		Spinner spinner = (Spinner)findViewById(R.id.spinnerOrientation);
		// Maps the stored orientation to a spinner position: NORTH_UP gives 0, COURSE_UP gives 1,
		// and any other value gives 2. checkAndApply reverses this with 2 meaning SUN_UP, so the
		// spinner items must stay in this order.
		spinner.setSelection(
				(settings._stakeoutOrientation == SurveySettings.NorthType.NORTH_UP)?0:
				(settings._stakeoutOrientation == SurveySettings.NorthType.COURSE_UP)?1:2
		);

        //spinnerAzimuthType
        spinner = (Spinner)findViewById(R.id.spinnerAzimuth);
        // GEODETIC gives position 0 and any other type gives 1, and checkAndApply maps 1 back to
        // MAGNETIC.
        spinner.setSelection(
                (settings._stakeoutAzimuthType == SurveySettings.AzimuthType.GEODETIC)?0:1
        );

        //Course Source
        spinner = (Spinner)findViewById(R.id.spinnerCourseSource);
        // CourseSourceToInt here and IntToCourseSource in checkAndApply must agree with the order
        // of the spinner items.
        spinner.setSelection(SurveySettings.CourseSourceToInt(settings._stakeoutCourseSource));


        //Edit editElevationMask
		final SurveyModel model = SurveyModel.getInstance();
		// The mask text is taken from the model's callback rather than from settings, and
		// checkAndApply later parses whatever this field then holds.
		model.updateElevationMask(new ResultListener() {
			@Override
			public void resultOK(String message) {
				EditText edit = (EditText)findViewById(R.id.editElevationMask);
				edit.setText(message);
			}
		});

        //Button Antenna
        model.updateAntennaButton(false, (Button)findViewById(R.id.buttonAntenna), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StakeoutSettingsActivity.this.closeActivity();
                Intent intent = new Intent(StakeoutSettingsActivity.this,AntennaActivityStakeoutSettings.class);
                startActivity(intent);
            }
        });

        Button buttonSounds = (Button)findViewById(R.id.buttonSetSounds);
        buttonSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StakeoutSettingsActivity.this,SoundSettingsActivity.class);
                startActivity(intent);
            }
        });

		// This listener stores the position at once, so a change survives Cancel; checkAndApply
		// stores the current position again on Apply.
		Spinner spinnerUseEpochs = findViewById(R.id.spinnerUseEpochs);
		spinnerUseEpochs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				SurveySettings settings = SurveySettings.getInstance();
				settings.setUseEpochByPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {

			}
		});
		//Epoch Count
		spinnerUseEpochs.setSelection(settings.getUseEpochPosition(),false);


        Spinner spinnerOccupationTime = (Spinner)findViewById(R.id.spinnerOccupationTime);

        // The adapter is rebuilt from the resource array on every resume, so the stored RTK
        // position must lie within that array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.occupation_time_rtk_array,android.R.layout.simple_spinner_item);
        spinnerOccupationTime.setAdapter(adapter);
        // The selection is set before the listener is attached, which keeps the initial value from
        // being written back through the listener.
        spinnerOccupationTime.setSelection(settings.getOccupationTimePositionRTK(),false);
        spinnerOccupationTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                SurveySettings settings = SurveySettings.getInstance();
                settings.setOccupationRTKTimeByPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CheckBox isConfirmPointSurvey = (CheckBox)(findViewById(R.id.checkConfirmPointSurvey));
        // Only initialised here; the checkbox value reaches settings only through checkAndApply.
        isConfirmPointSurvey.setChecked(settings._isConfirmPointStakeout);

        //Check Receiver Type for Calibration
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        // True if any one of the five model checks passes, and it decides whether the calibration
        // texts, the inclination checkbox and the calibrate button are shown.
        boolean triumph = receiverModel.isTriumph1M() || receiverModel.isTriumph2()
                || receiverModel.isTriumph3NR() || receiverModel.isTriumph1MPlus()
                || receiverModel.isTriumph3();

        TextView compassLevels = (TextView)findViewById(R.id.textCompassLevels);
        TextView calibrationMessage = (TextView)findViewById(R.id.textCompassLevels2);
        if(triumph) {
            compassLevels.setVisibility(View.VISIBLE);
            calibrationMessage.setVisibility(View.VISIBLE);
            boolean isCompassCalibrated = receiverModel.isCompassCalibrated();
            boolean isLevelsCalibrated = receiverModel.isLevelsCalibrated();
            // If both are calibrated, an OK message is shown; otherwise the one needing
            // calibration is named. When compass is calibrated, the missing one must be levels;
            // when neither is calibrated, only compass is named.
            if(isCompassCalibrated && isLevelsCalibrated) {
                compassLevels.setText(R.string.compass_and_levels);
                calibrationMessage.setText(R.string.are_ok);
            } else {
                compassLevels.setText(isCompassCalibrated?R.string.levels:R.string.compass);
                calibrationMessage.setText(R.string.calibration_required);
            }
        } else {
            compassLevels.setVisibility(View.GONE);
            calibrationMessage.setVisibility(View.GONE);
        }

        CheckBox chechCorrectInclination = (CheckBox)findViewById(R.id.chechCorrectInclination);
        chechCorrectInclination.setEnabled(triumph);
        chechCorrectInclination.setVisibility(triumph?View.VISIBLE:View.GONE);

        Button buttonCalibrate = (Button)findViewById(R.id.buttonCalibrate);
        buttonCalibrate.setEnabled(triumph);
        buttonCalibrate.setVisibility(triumph?View.VISIBLE:View.GONE);

        // The listener is attached before setChecked below, so a stored value that differs from
        // the checkbox's current state fires it and is pushed to the receiver as well as to
        // settings.
        chechCorrectInclination.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SurveySettings.getInstance().setDoPositionCorrectionByLevels(isChecked);
                ReceiverModel.getInstance().setDoPositionCorrectionByLevels(isChecked);
            }
        });
        chechCorrectInclination.setChecked(settings.getDoPositionCorrectionByLevels());

        //Calibrate Button Click
        buttonCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StakeoutSettingsActivity.this,CalibrationStakeoutActivity.class);
                startActivity(intent);
            }
        });

        (findViewById(R.id.buttonApply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A positive result is a string resource id, which this makeText overload resolves
				// to text; 0 means the settings were saved and the screen is left.
				int result = checkAndApply();
				if(result > 0) {
					Toast.makeText(StakeoutSettingsActivity.this, result, Toast.LENGTH_LONG).show();
				}
				else
					navigateUpFromSameTask();
			}
		});

		(findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without checkAndApply, so only the controls that save on change keep
				// their new values.
				navigateUpFromSameTask();
			}
		});

	}

	//checkAndApply
	public int checkAndApply() {
		// Validation comes first, so a bad mask returns before anything is written. For example,
		// "95" parses but exceeds 90, and empty text throws NumberFormatException; both return
		// wrong_elevation_mask.
		EditText edit = (EditText)findViewById(R.id.editElevationMask);
        Spinner spinner = (Spinner)findViewById(R.id.spinnerUseEpochs);
        Spinner spinnerOccupation = (Spinner)findViewById(R.id.spinnerOccupationTime);

		final SurveySettings settings = SurveySettings.getInstance();
		int elevationMask = 0;
		try {
			elevationMask = Integer.parseInt(edit.getText().toString());
		} catch (NumberFormatException e) {
			return R.string.wrong_elevation_mask;
		}

		if(elevationMask < -90 || elevationMask > 90) {
			return R.string.wrong_elevation_mask;
		}

		ReceiverModel model = ReceiverModel.getInstance();
		// The mask goes to the receiver before any setting is stored, so a rejected mask leaves
		// all the settings below unchanged.
		if(!model.setElevationMask(elevationMask)) {
			return R.string.cant_setup_elevation_mask;
		}

        settings.setOccupationRTKTimeByPosition(spinnerOccupation.getSelectedItemPosition());
        settings.setUseEpochByPosition(spinner.getSelectedItemPosition());



		//spinnerOrientation
		spinner = (Spinner)findViewById(R.id.spinnerOrientation);
		// A position outside 0 to 2 falls through every case and leaves the previous orientation
		// in place.
		switch (spinner.getSelectedItemPosition()) {
			case 0:
				settings._stakeoutOrientation = SurveySettings.NorthType.NORTH_UP;
				break;
			case 1:
				settings._stakeoutOrientation = SurveySettings.NorthType.COURSE_UP;
				break;
			case 2:
				settings._stakeoutOrientation = SurveySettings.NorthType.SUN_UP;
				break;
		}

        //spinnerAzimuthType
        spinner = (Spinner)findViewById(R.id.spinnerAzimuth);
        // Any position other than 0 becomes MAGNETIC.
        settings._stakeoutAzimuthType = (spinner.getSelectedItemPosition() == 0)?
                SurveySettings.AzimuthType.GEODETIC:
                SurveySettings.AzimuthType.MAGNETIC;
        
        //spinnerCourseSource
        spinner = (Spinner)findViewById(R.id.spinnerCourseSource);
        settings._stakeoutCourseSource = SurveySettings.IntToCourseSource(spinner.getSelectedItemPosition());

        CheckBox isConfirmPointSurvey = findViewById(R.id.checkConfirmPointSurvey);
        settings._isConfirmPointStakeout = isConfirmPointSurvey.isChecked();

        //SAVE
		settings.saveSettings(this);

		// 0 tells the Apply handler that nothing failed, so it navigates up.
		return 0;
	}
}
