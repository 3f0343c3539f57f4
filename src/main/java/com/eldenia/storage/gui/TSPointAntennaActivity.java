/*
 * Edits the mark type, mark height and vertical offset of the TSMarkAntenna held in the static
 * _antenna field. A caller stores that object with setAntenna before the activity resumes; if it
 * is still null, onResume returns early and leaves the screen unfilled. onResume copies the object
 * into the controls. The recalculate button calls recalculate, which parses the controls back and
 * writes them into _antenna. On an error the message is shown in a dialog. On success the activity
 * finishes with RESULT_OK and an Intent with no extras, so the edited values are reached only
 * through the static field.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.R;
import com.eldenia.storage.TSMarkAntenna;
import com.eldenia.utils.JavadActivity;

public class TSPointAntennaActivity extends JavadActivity {

	// //////////////////////////////////////////////////////////////////////////
	// static variables
	// //////////////////////////////////////////////////////////////////////////

	static public TSMarkAntenna _antenna = null;

	// //////////////////////////////////////////////////////////////////////////
	// static public functions
	// //////////////////////////////////////////////////////////////////////////

	static public void setAntenna(TSMarkAntenna ant) {
		// Only the reference is stored, so a successful recalculate writes into the caller's own
		// object.
		_antenna = ant;
	}

	// //////////////////////////////////////////////////////////////////////////
	// reaction on Activity life cycle
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_ts_point_antenna);
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the fields are reset from _antenna each time, replacing text
		// that was typed but not submitted.
		super.onResume();

		// Ignore the resume if we don't have starting point

		if (_antenna == null)
			return;

		// initialize spinners

		AdapterView<?> antennaSpinner = (Spinner) this
				.findViewById(R.id.spinnerAntennaID);

		// This adapter is only used to map the stored mark name to a position and is never
		// attached to the spinner. The position therefore matches only if the spinner lists the
		// same ts_mark_types_array entries.
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.ts_mark_types_array,
						android.R.layout.simple_spinner_item);

		// make the selected antenna type position current
		if (_antenna._mark != null && _antenna._mark.length() > 0) {
			// getPosition gives -1 when the stored mark is not in the array.
			int index = adapter.getPosition(_antenna._mark);
			antennaSpinner.setSelection(index);
		}

		// Show antenna height as string

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		EditText t = (EditText) this
				.findViewById(R.id.editAntennaHeight);
		String s = caf.coordinateToString(this._antenna._hr);
		t.setText(s);

		s = caf.coordinateToString(this._antenna._hr_offset);
		t = (EditText) this.findViewById(R.id.editVerticalOffset);
		t.setText(s);

		// Shows or hides the offset label and field to match the checkbox state at the moment of
		// resume.
		updateVerticalOffsetControl();

		// Events

		Button button1 = (Button) findViewById(R.id.recalculateButton);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// returns error if failed
				String err = recalculate();

				// Both null and an empty string count as success.
				if (err != null && err.length() > 0) {
					new AlertDialog.Builder(TSPointAntennaActivity.this)
							.setTitle(__("Error"))
							.setMessage(err)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(__("Close"), null).show();
				} else { // success

					// Give control to the parent

					Activity parentActivity = TSPointAntennaActivity.this;

					parentActivity.setResult(Activity.RESULT_OK, new Intent());
					parentActivity.finish();
				}
			}
		});

	}

	// //////////////////////////////////////////////////////////////////////////
	// process the controls on the screen and fill antenna object
	// //////////////////////////////////////////////////////////////////////////

	public String recalculate() {
		// The selected position is mapped to a name through a fresh adapter on the same array. A
		// position outside 0..count-1, such as -1 when nothing is selected, is reported before any
		// height is parsed.
		AdapterView<?> antennaTypesSpinner = (Spinner) this
				.findViewById(R.id.antennaType);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.ts_mark_types_array,
						android.R.layout.simple_spinner_item);
		int index = antennaTypesSpinner.getSelectedItemPosition();
		if (index < 0 || index >= adapter.getCount())
			return __("Mark Id is not selected!");
		String antennaName = adapter.getItem(index).toString();

		AntennaDB adb = AntennaDB.getInstance();
		adb.getParametersForAntenna(antennaName);

		// Extract mark height from the control

		EditText markHeightEdit = (EditText) this
				.findViewById(R.id.editAntennaHeight);

		String markHeightStr = markHeightEdit.getText().toString().trim()
				.replace(',', ',');

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// stringToHeight signals unparseable text with NaN.
		double hr = caf.stringToHeight(markHeightStr);
		if (Double.isNaN(hr))
			return __("Wrong mark height!");

		// Extract offset height from the control

		double hr_offset = _antenna._hr_offset;

		EditText vertOffsetEdit = (EditText) this
				.findViewById(R.id.editVerticalOffset);

		String vertOffsetStr = vertOffsetEdit.getText().toString().trim()
				.replace(',', ',');

		// The offset is parsed even when the checkbox hides its field, so bad text in a hidden
		// field still fails.
		hr_offset = caf.stringToHeight(vertOffsetStr);
		if (Double.isNaN(hr_offset))
			return __("Wrong vertical offset!");

		// everything is ok

		if (_antenna == null)
			_antenna = new TSMarkAntenna();
		// Fields are assigned only after every check has passed, so a failed submit leaves
		// _antenna unchanged.
		_antenna._mark = antennaName;
		_antenna._hr = hr;
		_antenna._hr_offset = hr_offset;

		// The empty string tells the click handler to finish with RESULT_OK.
		return "";
	}

	public void updateVerticalOffsetControl() {

		CheckBox cb = (CheckBox) this
				.findViewById(R.id.checkBoxUseVerticalOffset);

		boolean check = cb.isChecked();

		TextView textView = (TextView) this.findViewById(R.id.textVerticalOffset);
		if (textView != null) {
			// GONE also removes the label's space from the layout, not just its drawing.
			textView.setVisibility(check ? View.VISIBLE : View.GONE);
		}

		EditText editView = (EditText) this
				.findViewById(R.id.editVerticalOffset);
		if (editView != null) {
			editView.setVisibility(check ? View.VISIBLE : View.GONE);
		}
	}
}
