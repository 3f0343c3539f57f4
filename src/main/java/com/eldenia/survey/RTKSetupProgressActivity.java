/*
 * Edits the antenna setup for the rover or, when the intent's "BaseAntenna" extra is true, for the
 * base: antenna model, height, vertical or slant height type, optional vertical offset and input
 * units. onResume fills the controls from SurveySettings, lets intent extras override the antenna
 * and offset, and wires listeners that refresh the offset field and the controls' enabled state.
 * Settings are stored only when leaving: onBackPressed runs checkAndSaveAntenna, which validates,
 * writes and saves, and keeps the screen open on failure. The antenna input spinner, shown only
 * when the intent passes "AntennaInputType", is sent to the receiver as soon as it changes.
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
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.NumberInputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class RTKSetupProgressActivity  extends JavadActivity
{

    /**
     * Antenna ids in spinner order; spinner positions index into this array in
     * setVerticalOffsetForAntenna and checkAndSaveAntenna.
     */
    public String[] _antennaIds;
    /**
     * Chooses whether the base or the rover antenna settings are read and written.
     */
    public boolean _isBase = false;
    /**
     * Makes the input-type listener ignore the callback caused by its own programmatic selection.
     */
    public boolean _isFirstTime = true;

    public RTKSetupProgressActivity ()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_rtk_setup_progress);
    }

    @Override
    public void onResume ()
    {
        super.onResume();

        // Reset on each resume, so a missing extra means the rover antenna.
        _isBase = false;
        Intent intent = getIntent();

        if (intent.hasExtra("BaseAntenna"))
        {
            _isBase = getIntent().getBooleanExtra("BaseAntenna", false);
        }
        SurveySettings settings = SurveySettings.getInstance();

        double verticalOffset = settings.getAntenaVerticalHeightOffset(_isBase);

        Spinner spinnerAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);

        _antennaIds = AntennaDB.getInstance().getAntennaIds();

        setSpinnerAdapter(spinnerAntennaID, new ArrayList<String>(Arrays.asList(_antennaIds)));

        // Default selection from the stored settings; it is replaced when the intent names an
        // antenna in the list.
        int position = settings.getAntennaIDPosition(_isBase);

        if (intent.hasExtra("AntennaID"))
        {
            String antennaName = getIntent().getStringExtra("AntennaID");
            // The loop does not break, so if an id appears more than once the last match wins.
            for (int a = 0; a < _antennaIds.length; a++)
            {
                if (_antennaIds[a].equals(antennaName))
                {

                    // The intent's offset is taken only when the stored settings have the offset
                    // enabled and the named antenna was found.
                    if (settings.getAntenaUseVerticalHeightOffset(_isBase))
                    {
                        verticalOffset = getIntent().getDoubleExtra("AntennaVerticalOffset", verticalOffset);
                    }

                    position = a;
                }
            }
        }

        // Selection is set without animation and before the listener is attached.
        spinnerAntennaID.setSelection(position, false);
        spinnerAntennaID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
            {
                setVerticalOffsetForAntenna();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) 
            {
            }

        });

        // Antenna input type

        String value = "";

        if (intent.hasExtra("AntennaInputType"))
        {
            value = getIntent().getStringExtra("AntennaInputType");
        }

        View tableRowAntennaInput = (View) findViewById(R.id.tableRowAntennaInputType);
        Spinner spinnerAntennaInputType = (Spinner) findViewById(R.id.spinnerAntennaInputType);
        if (tableRowAntennaInput != null && spinnerAntennaInputType != null)
        {
            // The row is hidden when no input type is passed, and in that case the spinner gets no
            // listener.
            tableRowAntennaInput.setVisibility((value == null || value.length() == 0) ? View.GONE : View.VISIBLE);

            if (value != null && value.length() > 0)
            {
                // "auto" gives 0, "int" 1, "ext" 2; any other value gives -1 and leaves the
                // spinner on its current item.
                position = value.equals("auto") ? 0 : (value.equals("int") ? 1 : -1);
                if (value.equals("ext"))
                    position = 2;

                if (position >= 0 && position < spinnerAntennaInputType.getCount())
                {
                     _isFirstTime = true;
                     spinnerAntennaInputType.setSelection(position);
                }

                spinnerAntennaInputType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // the first call comes from the initial selection above
                        if (_isFirstTime)
                        {
                            _isFirstTime = false;
                        }
                        else
                        {
                            ReceiverModel rm = ReceiverModel.getInstance();
                            // Positions are mapped back to the same strings, and a position past 2
                            // sends an empty string; a failure only shows a toast and the spinner
                            // keeps the user's choice.
                            if (!rm.setAntennaInput(
                                    (position == 0) ? "auto" :
                                    (position == 1) ? "int" : (position == 2) ? "ext" : ""))
                            {
                                showToastLong(R.string.cant_setup_antenna_input_type);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }

                });


            }
        }

        ConvertAndFormat cs = ConvertAndFormat.getInstance();
        EditText editAntennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
        // Locale.US keeps '.' as the decimal separator on any device; the stored height is shown
        // with three decimals in the current display units.
        setTextForEditText(editAntennaHeight,
                           String.format(Locale.US, "%.3f", cs.ToMeasureUnits(settings.getAntennaHeight(_isBase))));
        editAntennaHeight.setFilters(new InputFilter[]{new NumberInputFilter()});

        Spinner spinnerHeightType = (Spinner) findViewById(R.id.spinnerHeightType);
        // Item 0 is VERTICAL and item 1 SLANT, the same mapping that enableVerticalOffsetControls
        // and checkAndSaveAntenna read back.
        spinnerHeightType.setSelection((settings.getAntennaHeightType(_isBase) == SurveySettings.AntennaHeightType.VERTICAL) ? 0 : 1, false);

        spinnerHeightType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
            {
                enableVerticalOffsetControls();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) 
            {
            }

        });

        CheckBox checkBoxUseVerticalOffset = (CheckBox) findViewById(R.id.checkBoxUseVerticalOffset);

        checkBoxUseVerticalOffset.setChecked(settings.getAntenaUseVerticalHeightOffset(_isBase));

        // Toggling refills the offset from the antenna database, or zeroes it, and then
        // re-evaluates which controls are enabled.
        checkBoxUseVerticalOffset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                setVerticalOffsetForAntenna();
                enableVerticalOffsetControls();
            }
        });

        EditText editVerticalOffset = (EditText) findViewById(R.id.editVerticalOffset);
        setTextForEditText(editVerticalOffset,
                           String.format(Locale.US, "%.3f", cs.ToMeasureUnits(verticalOffset)));
        editVerticalOffset.setFilters(new InputFilter[]{new NumberInputFilter()});

        // Called once here because the listeners only react to later changes.
        enableVerticalOffsetControls();

        Spinner spinnerUnits = (Spinner) findViewById(R.id.spinnerUnits);
        // The units position selected here is what checkAndSaveAntenna uses to read numbers typed
        // without a unit.
        spinnerUnits.setSelection(ConvertAndFormat.getInstance().getMeasureUnitsPosition(), false);

    }
    
    /**
     * With SLANT selected, both the checkbox and the offset field are disabled; with VERTICAL
     * selected, the checkbox is enabled and the field only while the box is checked. A disabled
     * checkbox keeps its checked state.
     */
    public void enableVerticalOffsetControls()
    {
        Spinner spinnerHeightType = (Spinner) findViewById(R.id.spinnerHeightType);
        boolean isSlant = spinnerHeightType.getSelectedItemPosition() == 1;

        CheckBox checkBoxUseVerticalOffset = (CheckBox) findViewById(R.id.checkBoxUseVerticalOffset);
        checkBoxUseVerticalOffset.setEnabled(!isSlant);
        boolean isUseVerticalOffset = checkBoxUseVerticalOffset.isChecked();

        EditText editVerticalOffset = (EditText) findViewById(R.id.editVerticalOffset);
        editVerticalOffset.setEnabled(!isSlant && isUseVerticalOffset);
    }

    /**
     * Looks up the selected antenna in AntennaDB; an out-of-range position looks up "". A checked
     * box shows that antenna's offset in display units, an unchecked one "0.000", and an unknown
     * antenna leaves the field as it is.
     */
    public void setVerticalOffsetForAntenna()
    {
        Spinner spinnerAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);
        String antennaID = "";

        int pos = spinnerAntennaID.getSelectedItemPosition();

        if ((pos >= 0) && (pos < _antennaIds.length))
            antennaID = _antennaIds[pos];

        AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(antennaID);
        if (ap != null)
        {
            ConvertAndFormat cs = ConvertAndFormat.getInstance();
            EditText editVerticalOffset = (EditText) findViewById(R.id.editVerticalOffset);
            CheckBox checkBoxUseVerticalOffset = (CheckBox) findViewById(R.id.checkBoxUseVerticalOffset);
            String offset = String.format(Locale.US, "%.3f", cs.ToMeasureUnits(ap.verticalOffset));
            if (checkBoxUseVerticalOffset.isChecked())
                setTextForEditText(editVerticalOffset, offset);
            else
                editVerticalOffset.setText("0.000");
        }
    }

    /**
     * Validates the form in order and returns false after showing a toast for the first failure;
     * returns true only after the values are stored and saved.
     */
    public boolean checkAndSaveAntenna()
    {
        SurveySettings settings = SurveySettings.getInstance();

        ConvertAndFormat cs = ConvertAndFormat.getInstance ();
        Spinner spinnerUnits = (Spinner) findViewById(R.id.spinnerUnits);
        int position = spinnerUnits.getSelectedItemPosition();
        EditText editAntennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
        String antennaHeightStr = editAntennaHeight.getText().toString();
        // Text already ending in 'm' or 't' is taken as carrying its own unit; otherwise the
        // selected unit's abbreviation is appended, so "1.500" is parsed in the units chosen on
        // screen.
        if (!antennaHeightStr.endsWith("m") && !antennaHeightStr.endsWith("t"))
        {
            MeasureUnit mu = cs.getMeasureUnitsByPosition(position);
            antennaHeightStr += (mu != null) ? mu.abbreviation : "";
        }
        double antennaHeight = cs.stringToHeight(antennaHeightStr);
        // NaN means the text could not be parsed; the accepted range is -1000 to 10000 in
        // stringToHeight's result units.
        if (Double.isNaN(antennaHeight) || ((antennaHeight < -1000) || (antennaHeight > 10000)))
        {
            Toast.makeText (this, getString(R.string.wrong_antenna_height), Toast.LENGTH_LONG).show();
            return false;
        }

        Spinner spinnerAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);

        String antennaID = "";

        int pos = spinnerAntennaID.getSelectedItemPosition();

        if ((pos >= 0) && (pos < _antennaIds.length))
            antennaID = _antennaIds[pos];

        Spinner spinnerHeightType = (Spinner) findViewById(R.id.spinnerHeightType);

        SurveySettings.AntennaHeightType heightType = (spinnerHeightType.getSelectedItemPosition() == 0) ?
        		SurveySettings.AntennaHeightType.VERTICAL : SurveySettings.AntennaHeightType.SLANT;

        CheckBox checkBoxUseVerticalOffset = (CheckBox) findViewById(R.id.checkBoxUseVerticalOffset);

        boolean useVerticalOffset = checkBoxUseVerticalOffset.isChecked();

        EditText editVerticalOffset = (EditText) findViewById(R.id.editVerticalOffset);

        String verticalOffsetStr = editVerticalOffset.getText().toString();
        if (!verticalOffsetStr.endsWith("m") && !verticalOffsetStr.endsWith("t"))
        {
            MeasureUnit mu = cs.getMeasureUnitsByPosition(position);
            verticalOffsetStr += (mu != null) ? mu.abbreviation : "";
        }
        double verticalOffset = cs.stringToHeight(verticalOffsetStr);

        // Forced to zero before validation, so unparsable offset text is accepted when the offset
        // is not used.
        if (!useVerticalOffset)
        {
            verticalOffset = 0.0;
        }

        // A slant height needs known antenna parameters; here the offset is not range-checked and
        // only has to give a full height that is not NaN.
        if (heightType == SurveySettings.AntennaHeightType.SLANT)
        {
        	AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(antennaID);
        	if (ap != null)
        	{
        		if (!ap.isOKSlant(antennaHeight) ||
        		    Double.isNaN(ap.computeFullHeightFromSlant(antennaHeight, verticalOffset)))
        		{
        			Toast.makeText (this, getString(R.string.wrong_slant_height), Toast.LENGTH_LONG).show();
        			return false;
        		}
        	}
        	else
        	{
    			Toast.makeText (this, getString(R.string.cant_slant_for_unknown_antenna), Toast.LENGTH_LONG).show();
    			return false;
        	}
        }
        else
        {
	        // For a vertical height, the offset must parse and lie between -100 and 1000.
	        if (Double.isNaN(verticalOffset) || ((verticalOffset < -100) || (verticalOffset > 1000)))
	        {
	            Toast.makeText (this, getString(R.string.wrong_antenna_vertical_offset), Toast.LENGTH_LONG).show();
	            return false;
	        }
        }

        // antennaID is "" when the spinner had no valid selection.
        settings.setAntenna(_isBase, antennaID, antennaHeight, heightType, verticalOffset, useVerticalOffset);

        settings.saveSettings(this);

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // A failed check keeps the activity open with the user's edits intact.
        if (!checkAndSaveAntenna())
            return;

        super.onBackPressed();
    }
}
