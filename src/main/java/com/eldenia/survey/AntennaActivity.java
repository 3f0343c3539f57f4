/*
 * Screen for editing one antenna's settings, either the base's or the other one's: antenna model,
 * height, vertical or slant type, an optional vertical offset and, when requested, the receiver's
 * antenna input. onResume fills the controls from SurveySettings and intent extras and stores the
 * antenna id list that later spinner positions index into. Pressing back runs checkAndSaveAntenna,
 * which checks the values, saves them and, if the receiver is working, sends it the full antenna
 * height. A failed check keeps the user on the screen.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.SurveySettings.AntennaHeightType;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.NumberInputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class AntennaActivity 	extends JavadActivity		 
{
	/**
	 * Chooses which antenna's settings every SurveySettings call in this class reads and writes;
	 * set from the "BaseAntenna" extra on each resume.
	 */
	public	boolean		_isBase = false;
	public boolean 	_isFirstTime = true;	// skip the first call of setOnItemSelectedListener for antenna input spinner
	/**
	 * Parallel to the antenna spinner items, so a spinner position indexes it directly; filled in
	 * onResume, which must run before the save and offset helpers.
	 */
	public String[]	_antennaIds;

	/**
	 * Returns true only after the settings are saved; each failed check shows a toast and returns
	 * false without saving anything.
	 */
	public boolean checkAndSaveAntenna() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		
		int unitsSelectedItem = ((Spinner)findViewById(R.id.spinnerUnits)).getSelectedItemPosition();
		
		String n_height = ((EditText)findViewById(R.id.editAntennaHeight)).getText().toString();
		
		// Text that does not end in "m" or "t" gets the selected unit's abbreviation appended, so
		// stringToHeight can read the unit; e.g. "1.500" becomes "1.500" plus that abbreviation,
		// while text already ending in one of those letters is left as typed.
		if (!n_height.endsWith("m") && !n_height.endsWith("t")) {
			MeasureUnit units = convertAndFormat.getMeasureUnitsByPosition(unitsSelectedItem);
			
			n_height += (units != null ? units.abbreviation : "");
		}
		double antennaHeight = convertAndFormat.stringToHeight(n_height);
		
		// NaN means the text could not be parsed; the value must lie between -1000 and 10000.
		if (Double.isNaN(antennaHeight) || antennaHeight < -1000 || antennaHeight > 10000) {
			Toast.makeText(this, getString(R.string.wrong_antenna_height), Toast.LENGTH_LONG).show();
			
			return false;
		}
		
		int selectedItem = ((Spinner)findViewById(R.id.spinnerAntennaID)).getSelectedItemPosition();
		String antennaID = "";
		
		// A position outside the list, such as -1 when nothing is selected, leaves the id empty.
		if (selectedItem >= 0 && selectedItem < _antennaIds.length)
			antennaID = _antennaIds[selectedItem];
		
		AntennaHeightType heightType;
		
		// Position 0 means vertical and any other position slant, which matches how onResume sets
		// this spinner.
		if (((Spinner)findViewById(R.id.spinnerHeightType)).getSelectedItemPosition() == 0)
			heightType = AntennaHeightType.VERTICAL;
		else
			heightType = AntennaHeightType.SLANT;
		
		boolean	_useVerticalHeightOffset = ((CheckBox)findViewById(R.id.checkBoxUseVerticalOffset)).isChecked();
		
		String s_offset = ((EditText)findViewById(R.id.editVerticalOffset)).getText().toString();
		
		if (!s_offset.endsWith("m") && !s_offset.endsWith("t")) {
			MeasureUnit units = convertAndFormat.getMeasureUnitsByPosition(unitsSelectedItem);
			
			s_offset += (units != null ? units.abbreviation : "");
		}
		
		double antennaVerticalHeightOffset = convertAndFormat.stringToHeight(s_offset);
			
		// The offset is parsed even when unused, then forced to 0, so the stored offset is zero
		// whenever the checkbox is off.
		if (!_useVerticalHeightOffset)
			antennaVerticalHeightOffset = 0;
		
		// A slant height needs the antenna's parameters: it must pass isOKSlant and yield a full
		// height that is not NaN. The offset range check below applies only to vertical heights.
		if (heightType == AntennaHeightType.SLANT) {
			final AntennaParameters antennaParameters = AntennaDB.getInstance().getParametersForAntenna(antennaID);
			
			if (antennaParameters == null) {
				Toast.makeText(this, getString(R.string.cant_slant_for_unknown_antenna), Toast.LENGTH_LONG).show();
					
				return false;
			}
				
			if (!antennaParameters.isOKSlant(antennaHeight) || 
					Double.isNaN(antennaParameters.computeFullHeightFromSlant(antennaHeight, antennaVerticalHeightOffset)))
			{
				Toast.makeText(this, getString(R.string.wrong_slant_height), Toast.LENGTH_LONG).show();
					
				return false;
			}
		}
		else {
			// Range -100 to 1000; when the checkbox is off the offset is 0 and always passes.
			if (Double.isNaN(antennaVerticalHeightOffset) || antennaVerticalHeightOffset < -100 || antennaVerticalHeightOffset > 1000) {
				Toast.makeText(this, getString(R.string.wrong_antenna_vertical_offset), Toast.LENGTH_LONG).show();
				
				return false;
			}
		}
		
		// Settings are updated in memory, then saved, and only then sent to the receiver, so the
		// receiver gets the height computed from the new values.
		surveySettings.setAntenna(_isBase, antennaID, antennaHeight, heightType, antennaVerticalHeightOffset, _useVerticalHeightOffset);
		
		surveySettings.saveSettings(this);
		
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		
		if (receiverModel.isWorking()) {
			// update antenna parameters by the receiver
			double fullAntennaHeight = surveySettings.getFullAntennaHeightFromAPC(_isBase);

			// A full height that cannot be computed is sent as 0.
			receiverModel.setAntennaHeight(!Double.isNaN(fullAntennaHeight) ? fullAntennaHeight : 0);
		}
		
		return true;
	}
	
	/**
	 * For a slant height the checkbox is disabled; the offset field is editable only for a
	 * vertical height with the checkbox ticked.
	 */
	public	void	enableVerticalOffsetControls() {
		boolean slantType = ((Spinner)findViewById(R.id.spinnerHeightType)).getSelectedItemPosition() == 1;
		
		CheckBox checkBoxUseOffset = (CheckBox)findViewById(R.id.checkBoxUseVerticalOffset);
		checkBoxUseOffset.setEnabled(!slantType);
		
		EditText editVerticalOffset = (EditText)findViewById(R.id.editVerticalOffset);

		boolean enable = !slantType && checkBoxUseOffset.isChecked(); 
		
		editVerticalOffset.setEnabled(enable);
	}
	
	@Override
	public	void		onBackPressed() {
		// Returning here without calling super keeps the activity open so the user can correct the
		// input.
		if (!checkAndSaveAntenna())
			return;
		
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_antenna);
	}
	
	@Override
	public	void	onResume() {
		super.onResume();
		
		// Reset on every resume so a reused instance does not keep an earlier intent's flag.
		_isBase = false;

		Intent intent = getIntent();

		if (intent.hasExtra("BaseAntenna"))
			_isBase = getIntent().getBooleanExtra("BaseAntenna", false);
			
		SurveySettings	surveySettings = SurveySettings.getInstance();
		
		double			antennaVerticalHeightOffset = surveySettings.getAntenaVerticalHeightOffset(_isBase);
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerAntennaID);
		
		AntennaDB	antennaDB = AntennaDB.getInstance();

		_antennaIds = antennaDB.getAntennaIds();
		
		setSpinnerAdapter(spinner, new ArrayList<String>(Arrays.asList(_antennaIds)));

		// The stored position is the default; an "AntennaID" extra found in the list replaces it,
		// and if the id is not found the stored one stays. The extra's offset is taken only when
		// the stored settings use an offset.
		int		position = surveySettings.getAntennaIDPosition(_isBase);
		
		if (intent.hasExtra("AntennaID")) {
			String id = getIntent().getStringExtra("AntennaID");
			
			for (int i = 0; i < _antennaIds.length; i++)
				if (_antennaIds[i].equals(id)) {
					position = i;
					
					if (surveySettings.getAntenaUseVerticalHeightOffset(_isBase))
						antennaVerticalHeightOffset = getIntent().getDoubleExtra("AntennaVerticalOffset", antennaVerticalHeightOffset);
				}
		}
				
		// The selection is set before the listener is attached.
		spinner.setSelection(position, false);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public	void	onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// activated by user
				// reassign vertical offset
				setVerticalOffsetForAntenna();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		String s_antennaInputType = "";
		
		if (intent.hasExtra("AntennaInputType"))
			s_antennaInputType = getIntent().getStringExtra("AntennaInputType");
		
		View tableRowAntennaInputType = findViewById(R.id.tableRowAntennaInputType);
		
		final Spinner spinnerAntennaInputType = (Spinner)findViewById(R.id.spinnerAntennaInputType);
		
		if (tableRowAntennaInputType != null && spinnerAntennaInputType != null) {
			// The input type row is shown only when a non-empty "AntennaInputType" extra was
			// passed.
			tableRowAntennaInputType.setVisibility(s_antennaInputType == null || s_antennaInputType.length() == 0 ? View.GONE : View.VISIBLE);
			
			if (s_antennaInputType != null && s_antennaInputType.length() > 0) {
				// auto, int, ext
				
				int inputTypeIndex = -1;
				
				// "auto", "int" and "ext" map to positions 0, 1 and 2; any other value leaves -1
				// and no selection is made.
				if (s_antennaInputType.equals("auto"))
					inputTypeIndex = 0;
				else if (s_antennaInputType.equals("int"))
					inputTypeIndex = 1;
				
				if (s_antennaInputType.equals("ext"))
					inputTypeIndex = 2;
				
				if (inputTypeIndex >= 0 && inputTypeIndex < spinnerAntennaInputType.getCount()) {
					// Sets the flag that the listener below checks, so the callback from this
					// programmatic selection is not sent to the receiver.
					_isFirstTime = true;
					
					spinnerAntennaInputType.setSelection(inputTypeIndex);
				}
				
				spinnerAntennaInputType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public	void	onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// activated by user
						// reassign input type
						
						if (!_isFirstTime) {
							String antennaInputType;
							
							// Maps the position back to "auto", "int" or "ext"; any other position
							// sends an empty string. If the receiver rejects it, a toast is shown.
							if (position == 0)
								antennaInputType = "auto";
							else
							if (position == 1)
								antennaInputType = "int";
							else
							if (position == 2)
								antennaInputType = "ext";
							else
								antennaInputType = "";
							
							if (!ReceiverModel.getInstance().setAntennaInput(antennaInputType))
								showToastLong(R.string.cant_setup_antenna_input_type);
						}
						else
							_isFirstTime = false;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		}

		
		final ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		EditText editAntennaHeight = (EditText)findViewById(R.id.editAntennaHeight);
		// Height is shown in the current measure units with three decimals; Locale.US keeps "." as
		// the decimal separator on every device.
		setTextForEditText(editAntennaHeight, String.format(Locale.US, "%.3f", convertAndFormat.ToMeasureUnits(surveySettings.getAntennaHeight(_isBase))));
		
		editAntennaHeight.setFilters(new InputFilter[]{ new NumberInputFilter() });
			
		Spinner spinnerHeightType = (Spinner)findViewById(R.id.spinnerHeightType);
		spinnerHeightType.setSelection(surveySettings.getAntennaHeightType(_isBase) == AntennaHeightType.VERTICAL ? 0 : 1, false);
		spinnerHeightType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public	void	onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// activated by user
				// reassign vertical offset
				enableVerticalOffsetControls();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		CheckBox	checkBoxUseOffset = (CheckBox)findViewById(R.id.checkBoxUseVerticalOffset);

		checkBoxUseOffset.setChecked(surveySettings.getAntenaUseVerticalHeightOffset(_isBase));
		
		// A click first rewrites the offset text, using the antenna's table value or "0.000" when
		// unticked, and then updates which controls are enabled.
		checkBoxUseOffset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVerticalOffsetForAntenna();
				
				enableVerticalOffsetControls();
			}
		});
		EditText editVerticalOffset = (EditText)findViewById(R.id.editVerticalOffset);
		
		setTextForEditText(editVerticalOffset, String.format(Locale.US, "%.3f", convertAndFormat.ToMeasureUnits(antennaVerticalHeightOffset)));
		
		editVerticalOffset.setFilters(new InputFilter[]{ new NumberInputFilter() });
		
		// Run after the spinner and checkbox are filled, so the first enabled state matches the
		// loaded settings.
		enableVerticalOffsetControls();
		
		((Spinner)findViewById(R.id.spinnerUnits)).setSelection(ConvertAndFormat.getInstance().getMeasureUnitsPosition(), false);
	}
	
	/**
	 * Called when the antenna or the checkbox changes: it fills the offset field with the selected
	 * antenna's table offset when the box is ticked, or "0.000" when it is not, and leaves the
	 * field alone for an antenna with no parameters.
	 */
	public	void		setVerticalOffsetForAntenna() {
		int selectedItem = ((Spinner)findViewById(R.id.spinnerAntennaID)).getSelectedItemPosition();
		String antennaID = "";
		
		if (selectedItem >= 0 && selectedItem < _antennaIds.length)
			antennaID = _antennaIds[selectedItem];
		
		AntennaParameters antennaParameters = AntennaDB.getInstance().getParametersForAntenna(antennaID);
		
		if (antennaParameters != null) {
			ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
			
			EditText editVerticalOffset = (EditText)findViewById(R.id.editVerticalOffset);
			
			final CheckBox	checkBoxUseOffset = (CheckBox)findViewById(R.id.checkBoxUseVerticalOffset);
			
			String s_antennaVerticalOffset = String.format(Locale.US, "%.3f", convertAndFormat.ToMeasureUnits(antennaParameters.verticalOffset));
			
			if (checkBoxUseOffset.isChecked())
				setTextForEditText(editVerticalOffset, s_antennaVerticalOffset);
			else
				editVerticalOffset.setText("0.000");
		}
	}
}
