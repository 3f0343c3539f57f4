/*
 * Edits the antenna setup held in the static _antenna: antenna type, height, slant or vertical
 * measurement, and vertical offset. setAntenna places the data, and onResume fills the controls
 * from it and wires the radio buttons and the recalculate button, doing nothing when _antenna is
 * null. When the button is pressed, recalculate validates the inputs and writes them back into
 * _antenna, and the activity then returns RESULT_OK and finishes. A validation error instead shows
 * a dialog and keeps the activity open.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

public class SurveyPointAntennaActivity extends JavadActivity {

	/**
	 * Static and shared: recalculate writes the edited values here, and they remain after the
	 * activity finishes.
	 */
	public static AntennaData _antenna;
	
	public	static	void	setAntenna(AntennaData antenna) {
		_antenna = antenna;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_point_antenna);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Without antenna data the controls are left unfilled and the recalculate button gets no
		// listener.
		if (_antenna == null) return;
		
		AntennaDB db = AntennaDB.getInstance();
		String[] antenna_ids = db.getAntennaIds(); 
		 
		Spinner spinner = (Spinner) findViewById(R.id.antennaType);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, antenna_ids);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // find antenna index; an unknown antenna leaves the selection untouched
        int index = 0;
        // A null or empty id keeps found true with index 0, which selects the first entry. For a
        // non-empty id that is not in the list, the loop ends with index equal to the array length
        // and found false, so setSelection is skipped.
        boolean found = true;
        if (_antenna.antennaID != null && _antenna.antennaID.length() > 0) {
        	found = false;
        	for (index = 0; index < antenna_ids.length; ++index) {
        		if (_antenna.antennaID.equals(antenna_ids[index])) {
        			found = true;
        			break;
        		}
        	}
        }
        if (found) spinner.setSelection(index);
        
        ConvertAndFormat convert = ConvertAndFormat.getInstance();
    	String antennaH = convert.coordinateToString(_antenna.antennaHeight);
    	EditText viewH = (EditText) findViewById(R.id.antennaHeight);
    	viewH.setText(antennaH);
    	
        final RadioButton	radioSlant = (RadioButton) findViewById(R.id.radioSlant);
        final RadioButton	radioVertical = (RadioButton) findViewById(R.id.radioVertical);
        // The radios are checked here before their listeners are attached, so the explicit
        // updateVerticalOffsetControl call below sets the initial visibility.
        if (_antenna.isSlant) {
        	radioSlant.setChecked(true);
        } else {
        	radioVertical.setChecked(true);
        }
        // Both radios report changes, so switching fires the update once per button, and both
        // calls give the same result.
        radioSlant.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SurveyPointAntennaActivity.this.updateVerticalOffsetControl();
			}
        });
        radioVertical.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SurveyPointAntennaActivity.this.updateVerticalOffsetControl();
			}
        });
        
    	String verticalOffset = convert.coordinateToString(_antenna.antennaVerticalOffset);
    	EditText viewV = (EditText) findViewById(R.id.antennaVerticalOffset);
    	viewV.setText(verticalOffset);
    
        this.updateVerticalOffsetControl();
    	
		Button button = (Button)findViewById(R.id.recalculateButton);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// A non-empty string is an error message and keeps the activity open; an empty one
				// means _antenna now holds the new values.
				String error = SurveyPointAntennaActivity.this.recalculate();
				if (error != null && error.length() > 0) {
					new AlertDialog.Builder(SurveyPointAntennaActivity.this)
					.setTitle(SurveyPointAntennaActivity.this.__("Error"))
					.setMessage(error)
					.setIcon(android.R.drawable.ic_dialog_alert)
			        .setNegativeButton(SurveyPointAntennaActivity.this.__("Close"), null).show();
			        return;
				}
					
				SurveyPointAntennaActivity.this.setResult(RESULT_OK, new Intent());
				SurveyPointAntennaActivity.this.finish();
			}
	    });
	}
	
	/**
	 * Reads the controls into _antenna; returns an error message or an empty string
	 */
	public String recalculate() {
		
		Spinner spinnerView = (Spinner)findViewById(R.id.antennaType);
		// A position of -1, meaning nothing is selected, is rejected. Otherwise the position
		// indexes an id list fetched again from AntennaDB, which lines up with the spinner filled
		// in onResume as long as the database order is unchanged.
		int index = spinnerView.getSelectedItemPosition();
		AntennaDB db = AntennaDB.getInstance();
		String[] antenna_ids = db.getAntennaIds(); 
		if (index < 0 || index >= antenna_ids.length) return this.__("Antenna Id is not selected!");		
		String	antennaID = antenna_ids[index];
		AntennaParameters param = db.getParametersForAntenna(antennaID);
		
		// check height
    	TextView antennaHeightView = (TextView)findViewById(R.id.antennaHeight);
    	ConvertAndFormat convert = ConvertAndFormat.getInstance();
		double antennaH = convert.stringToHeight(antennaHeightView.getText().toString().trim().replace(',', ','));
		// Text that stringToHeight cannot parse comes back as NaN and is reported as an error.
		if (Double.isNaN(antennaH)) return this.__("Wrong antenna height!");
		double antennaV = _antenna.antennaVerticalOffset;
		
		boolean isSlant = ((RadioButton)findViewById(R.id.radioSlant)).isChecked();
		// The slant limits come from the chosen antenna's parameters and are checked only in slant
		// mode.
		if (isSlant) {
			if (!param.isOKSlant(antennaH)) return this.__("Wrong slant height!");
		}
    	TextView antennaVerticalView = (TextView)findViewById(R.id.antennaVerticalOffset);
		// The vertical offset is parsed and validated even in slant mode, when its field is
		// hidden.
		antennaV = convert.stringToHeight(antennaVerticalView.getText().toString().trim().replace(',', ','));
		if (Double.isNaN(antennaV)) return this.__("Wrong vertical offset!");
		
		// Nothing is written until every check has passed, so an error leaves _antenna unchanged.
		if (_antenna == null) _antenna = new AntennaData();
		_antenna.antennaID = antennaID;
		_antenna.antennaHeight = antennaH;	
		_antenna.isSlant = isSlant;	
		_antenna.antennaVerticalOffset = antennaV;
		
		return "";
	}
	
	/**
	 * update vertical offset visibility by slant/vertical radio buttons click
	 */
	public	void	updateVerticalOffsetControl() {
        // The offset title and field are visible only while Vertical is checked, and either view
        // is skipped if the layout lacks it.
        RadioButton	radioV = (RadioButton) findViewById(R.id.radioVertical);
        boolean visible = radioV.isChecked();
        
        TextView v = (TextView)findViewById(R.id.antennaVerticalOffsetTitle);
        if (v != null) {
        	v.setVisibility(visible ? RadioButton.VISIBLE : RadioButton.GONE);
        }
        
        EditText e = (EditText)findViewById(R.id.antennaVerticalOffset);
        if (e != null) {
        	e.setVisibility(visible ? RadioButton.VISIBLE : RadioButton.GONE);
        }
	}
	
}
