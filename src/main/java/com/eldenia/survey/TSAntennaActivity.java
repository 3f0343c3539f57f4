/*
 * Edits the total-station target height and mark (prism) type. onResume copies the device's
 * instrument and target heights into SurveySettings when a TS is connected. It fills the prism
 * spinner from the JMATE list or the TS list and selects the stored prism, shows the target height
 * in the current units, and wires the EDM checkbox and the buttons for the parameters and
 * start-station screens. On back press checkAndSaveAntenna checks and saves the height and prism.
 * An invalid height keeps the user on this screen.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.communication.ts.TSHeights;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class TSAntennaActivity extends JavadActivity
{	
	/**
	 * Returns false and shows a toast when the height is invalid. Otherwise it stores the prism
	 * and height in SurveySettings, saves them, and pushes them to the device.
	 */
	public boolean checkAndSaveAntenna()
	{		
		final SurveySettings ss = SurveySettings.getInstance();
		final ConvertAndFormat cws_convert = ConvertAndFormat.getInstance();
		
		int pos = ((Spinner) findViewById(R.id.spinnerUnits)).getSelectedItemPosition();
		
		String antHeight = ((EditText) findViewById(R.id.editAntennaHeight)).getText().toString();
		
		// Text without an "m" or "t" ending is taken to be in the unit chosen in the spinner, so
		// that unit's abbreviation is appended before parsing. An unknown spinner position appends
		// nothing.
		if (!antHeight.endsWith("m") && !antHeight.endsWith("t"))
		{
			MeasureUnit antUnits = cws_convert.getMeasureUnitsByPosition(pos);
			antHeight += antUnits == null ? "" : antUnits.abbreviation;
		}
			
		double ant_h = cws_convert.stringToHeight(antHeight);
		// Rejects unparsable input and values outside -1000 to 10000.
		if ( Double.isNaN(ant_h) || ant_h < -1000 || ant_h > 10000 )
		{
			showToastLong(getString(R.string.wrong_antenna_height));
			return false;
		}

		Spinner spnM_ts_prism = (Spinner) findViewById(R.id.spinnerMarkType);
		int prismPosition = spnM_ts_prism.getSelectedItemPosition();
		// The prism text is stored in the settings, but the device receives the spinner position.
		ss._ts_prism = spnM_ts_prism.getSelectedItem().toString();

		
		if(ReceiverModel.getInstance() instanceof TSModel)
			((TSModel)ReceiverModel.getInstance()).setMarkType(prismPosition);
		
		ss._ts_hr = ant_h;
		ss.saveSettings(this);
		
		// Uses the instrument height loaded in onResume together with the new target height.
		if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.TS)
			((TSModel)ReceiverModel.getInstance()).setMarkHeight(ss._ts_hi, ss._ts_hr );	
	
		return true;
		
	}

	@Override
	public void onBackPressed()
	{
		// Leaving the screen depends on a successful save, so bad input keeps the user here.
		boolean res=checkAndSaveAntenna();
		if (!res)
			return;

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_antenna_ts);

	}

	@Override
	public void onResume()
	{
		super.onResume();

		final SurveySettings ss = SurveySettings.getInstance();

		if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.TS)
		{
			// The device's values replace the stored ones. If it returns null, the stored heights
			// are kept.
			TSHeights hi_hr=((TSModel)ReceiverModel.getInstance()).getMarkHeight();
			if(hi_hr!=null)
			{
				ss._ts_hi= hi_hr.hi; 
				ss._ts_hr= hi_hr.ht;
			}
		}

		//Fill spinner of ts-prism types
		Spinner spn_ts_prism = (Spinner) findViewById(R.id.spinnerMarkType);
		boolean FillSpinnerByJMATE=ReceiverModel.isJMATE();
		final ArrayList<String> prismTypes =new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(FillSpinnerByJMATE?R.array.jmate_mark_types_array:R.array.ts_mark_types_array)));
		
		setSpinnerAdapter(spn_ts_prism, prismTypes);

		int prismPosition=-1;
		if (FillSpinnerByJMATE)
		{			
			// For JMATE the device's mark-type index overrides the stored prism, but only when the
			// index is inside the list.
			int markType=JMateModel.getInstance().getMarkType();
			if(markType>=0 && markType<prismTypes.size())
				ss._ts_prism=prismTypes.get(markType);
		}
			
		// Finds the stored prism by exact text match. If none is found, prismPosition stays -1 and
		// the spinner keeps its default selection.
		if (ss._ts_prism != null && ss._ts_prism.length() > 0)
		{
			for (int i = 0; i < prismTypes.size(); i++)
			{
				if (prismTypes.get(i).equals(ss._ts_prism))
				{
					prismPosition=i;
					break;
				}
			}
		}
		
		if (prismPosition >= 0 && prismPosition < spn_ts_prism.getCount())
			spn_ts_prism.setSelection(prismPosition);
		
		
		
				
		final ConvertAndFormat cws_convert = ConvertAndFormat.getInstance();
		
		EditText textAntennaHeight= ((EditText) findViewById(R.id.editAntennaHeight));
		// Locale.US forces a '.' decimal separator whatever the device locale, and the height is
		// shown with three decimals in the current measure units.
		setTextForEditText(textAntennaHeight, String.format(Locale.US, "%.3f",cws_convert.ToMeasureUnits(ss._ts_hr)) );
																		
		Spinner spnAntennaHeight = (Spinner) findViewById(R.id.spinnerUnits);
		// Passing false selects the current unit without animating the spinner.
		spnAntennaHeight.setSelection(ConvertAndFormat.getInstance().getMeasureUnitsPosition(), false);
		
		TextView textHiValue=((TextView) findViewById(R.id.textInstrumentHeightValue));
		textHiValue.setText(cws_convert.heightToStringWithUnits(ss._ts_hi));
		

				
		// put checkEDM
		boolean checkEDM = false;
		// The EDM state is read only from a TS device; otherwise the box starts unchecked.
		if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.TS)		
			checkEDM=((TSModel)ReceiverModel.getInstance()).getEDM();

		CheckBox checkBoxEDM = (CheckBox) findViewById(R.id.checkEDM);
		checkBoxEDM.setChecked(checkEDM);

		final View.OnClickListener checkEDMListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each click sends the new checkbox state straight to the device; nothing is saved
				// to the settings.
				CheckBox ckeck = (CheckBox) findViewById(R.id.checkEDM);
				final boolean isChecked = ckeck.isChecked();				
				if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.TS)		
					((TSModel)ReceiverModel.getInstance()).setEDM(isChecked);								
			}
		};

		checkBoxEDM.setOnClickListener(checkEDMListener);


		Button ts_parameters = (Button) findViewById(R.id.buttonTSParameters);
		ts_parameters.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(TSAntennaActivity.this, TSParametersActivity.class);
				TSAntennaActivity.this.startActivity(intent);

			}
		});
				
		Button btnStartStaion = (Button) findViewById(R.id.buttonStartStation);
		btnStartStaion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(TSAntennaActivity.this, StartStationQuickActivity.class);
				TSAntennaActivity.this.startActivity(intent);

			}
		});

	}	
}
