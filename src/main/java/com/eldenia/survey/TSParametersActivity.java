/*
 * Lets the user view and edit total station measurement parameters (prism constant, temperatures,
 * scale factor or atmospheric ppm, pressure). onResume first copies the parameters held by the
 * connected TS model into the SurveySettings singleton, then formats them into the form and shows
 * either the single-temperature row or the Leica dry/wet rows. The Apply button runs
 * checkAndSaveParameters, which reads the form back into SurveySettings, persists it and, when a
 * total station is the surveying device, pushes a new TSParameters to the model. SurveySettings is
 * the shared state between the two directions.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.communication.ts.TSParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.Locale;

public class TSParametersActivity extends JavadActivity {

    /**
     * Stops at the first unparsable required field with a toast and returns false. Fields assigned
     * before that point stay changed in memory, but saveSettings is not reached. Returns true
     * after saving, which the Apply handler uses to decide whether to leave the screen.
     */
    public boolean checkAndSaveParameters() {

        SurveySettings surveySettings = SurveySettings.getInstance();
        ConvertAndFormat.getInstance();
        String tmpStr;
        double val;
        EditText edTmp;

        // prism height const
        tmpStr = ((EditText) findViewById(R.id.editPrismOffset)).getText()
                .toString();
        try {
            val = Double.parseDouble(tmpStr);
            // Values outside -1000..1000 reuse the catch path, so they get the same toast as text
            // that does not parse.
            if (val < -1000 || val > 1000)
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            showToastLong(getString(R.string.wrong_prism_offset));
            return false;
        }
        // The field is in thousandths of the stored unit: typing 30 stores 0.03, and onResume
        // multiplies by 1000 again to show 30.0.
        surveySettings._ts_hr_const = val / 1000.0;


        // Leica instruments use separate dry and wet temperatures instead of one temperature. Only
        // the fields matching the instrument type are read; the others keep their earlier values.
        boolean isLeicaTS = ReceiverModel.getTsType() == ConnectionConfiguration.TSType.LEICA;
        if (!isLeicaTS) {
            // temperature
            edTmp = findViewById(R.id.editAtmTemperature);
            tmpStr = edTmp.getText().toString().trim();
            try {
                surveySettings._ts_temperature = Double.parseDouble(tmpStr);
            } catch (NumberFormatException e) {
                showToastLong(getString(R.string.wrong_temperature));
                return false;
            }
        } else {
            // temperature dry
            edTmp = findViewById(R.id.editAtmDryTemperature);
            tmpStr = edTmp.getText().toString().trim();
            try {
                surveySettings._ts_temperature_dry = Double.parseDouble(tmpStr);
            } catch (NumberFormatException e) {
                showToastLong(getString(R.string.wrong_dry_temperature));
                return false;
            }
            // temperature wet
            edTmp = findViewById(R.id.editAtmWetTemperature);
            tmpStr = edTmp.getText().toString().trim();
            try {
                surveySettings._ts_temperature_wet = Double.parseDouble(tmpStr);
            } catch (NumberFormatException e) {
                showToastLong(getString(R.string.wrong_wet_temperature));
                return false;
            }
        }


        // Scale factor, also used for atm_ppm
        edTmp = findViewById(R.id.editScaleFactor);
        tmpStr = edTmp.getText().toString().trim();
        // An unparsable entry leaves the previous scale factor in place with no message. Either
        // way atm ppm is then set equal to it, so the two stay identical after Apply.
        try {
            surveySettings._ts_scale_factor = Double.parseDouble(tmpStr);
        } catch (NumberFormatException e) {
        }
        surveySettings._ts_atm_ppm = surveySettings._ts_scale_factor;

        // Atm. pressure
        edTmp = findViewById(R.id.editAtmPreasurePpm);
        tmpStr = edTmp.getText().toString().trim();
        try {
            // Like the scale factor, a bad pressure entry silently keeps the old value.
            surveySettings._ts_pressure = Double.parseDouble(tmpStr);
        } catch (NumberFormatException e) {
        }

        // Settings are persisted before the device check, so they are saved even when no total
        // station is the surveying device.
        surveySettings.saveSettings(this);

        // The cast to TSModel is only valid when the surveying device is TS; otherwise the values
        // are only stored.
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
            TSModel tsModel = (TSModel) ReceiverModel.getInstance();
            // The instrument and reflector heights are not edited on this screen; the stored
            // values are sent unchanged.
            tsModel.setMarkHeight(surveySettings._ts_hi, surveySettings._ts_hr);
            // Every parameter is filled from SurveySettings, including atm_lambda, which this
            // method does not read from the form.
            TSParameters tsParameters = new TSParameters();
            tsParameters.prismConst = surveySettings._ts_hr_const;
            tsParameters.scaleFactorPpm = surveySettings._ts_scale_factor;

            tsParameters.temperature = surveySettings._ts_temperature;
            tsParameters.temperature_dry = surveySettings._ts_temperature_dry;
            tsParameters.temperature_wet = surveySettings._ts_temperature_wet;
            tsParameters.atm_lambda = surveySettings._ts_atm_lambda;

            tsParameters.atmPpm = surveySettings._ts_atm_ppm;

            tsParameters.pressure = surveySettings._ts_pressure;
            tsModel.setTSParameters(tsParameters);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout resource goes to the base class's two-argument onCreate.
        super.onCreate(savedInstanceState, R.layout.activity_ts_parameters);
    }

    @Override
    public void onResume() {
        super.onResume();

        SurveySettings surveySettings = SurveySettings.getInstance();
        // Values the TS model currently holds overwrite SurveySettings in memory before display.
        // They are not saved until Apply. With no model parameters, the stored settings are shown.
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
            TSModel tsModel = (TSModel) ReceiverModel.getInstance();
            TSParameters tsParameters = tsModel.getTSParameters();
            if (tsParameters != null) {
                surveySettings._ts_hr_const = tsParameters.prismConst;
                surveySettings._ts_pressure = tsParameters.pressure;

                surveySettings._ts_temperature = tsParameters.temperature;
                surveySettings._ts_temperature_wet = tsParameters.temperature_wet;
                surveySettings._ts_temperature_dry = tsParameters.temperature_dry;
                surveySettings._ts_atm_lambda = tsParameters.atm_lambda;

                surveySettings._ts_atm_ppm = tsParameters.atmPpm;
                surveySettings._ts_scale_factor = tsParameters.scaleFactorPpm;
            }
        }
        ConvertAndFormat.getInstance();

        // Locale.US forces a dot as the decimal separator, so Double.parseDouble in
        // checkAndSaveParameters can read the text back. Example: 0.0305 is shown as "30.5".
        setTextForEditText((EditText) findViewById(R.id.editPrismOffset),
                String.format(Locale.US, "%.1f", surveySettings._ts_hr_const * 1000.0));

        boolean isLeicaTS = ReceiverModel.getTsType() == ConnectionConfiguration.TSType.LEICA;

        View tableRow_t = findViewById(R.id.tableRowT);
        // The null checks let layouts without these rows still load; exactly one of the two
        // temperature row sets ends up visible.
        if (tableRow_t != null) tableRow_t.setVisibility(isLeicaTS ? View.GONE : View.VISIBLE);

        // for Leica additional settings
        View tableRowLeicaT1 = findViewById(R.id.tableRowLeicaT1);
        if (tableRowLeicaT1 != null) tableRowLeicaT1.setVisibility(isLeicaTS ? View.VISIBLE : View.GONE);
        View tableRowLeicaT3 = findViewById(R.id.tableRowLeicaT3);
        if (tableRowLeicaT3 != null) tableRowLeicaT3.setVisibility(isLeicaTS ? View.VISIBLE : View.GONE);
        View tableRowLeicaT4 = findViewById(R.id.tableRowLeicaT4);
        if (tableRowLeicaT4 != null) tableRowLeicaT4.setVisibility(isLeicaTS ? View.VISIBLE : View.GONE);

        ((EditText) findViewById(R.id.editScaleFactor))
                .setText(!isLeicaTS ? String.format(Locale.US, "%.5f", surveySettings._ts_scale_factor) :
                        String.format(Locale.US, "%.5f", surveySettings._ts_atm_ppm));

        ((EditText) findViewById(R.id.editAtmPreasurePpm))
                .setText(String.format(Locale.US, "%.2f", surveySettings._ts_pressure));


        // Only the temperature fields for the current instrument type are filled. The Leica lambda
        // field is display-only here because checkAndSaveParameters does not read it. The scale
        // factor field above shows atm ppm for Leica, which equals the scale factor after any
        // Apply.
        if (!isLeicaTS)
            ((EditText) findViewById(R.id.editAtmTemperature))
                    .setText(String.format(Locale.US, "%.2f", surveySettings._ts_temperature));
        else {
            ((EditText) findViewById(R.id.editLambda))
                    .setText(String.format(Locale.US, "%.2f", surveySettings._ts_atm_lambda));

            ((EditText) findViewById(R.id.editAtmDryTemperature))
                    .setText(String.format(Locale.US, "%.2f", surveySettings._ts_temperature_dry));
            ((EditText) findViewById(R.id.editAtmWetTemperature))
                    .setText(String.format(Locale.US, "%.2f", surveySettings._ts_temperature_wet));
        }

        ((Button) findViewById(R.id.buttonApply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If validation fails, the user stays on the form to correct it; on success the
                // screen closes via onBackPressed.
                if (!checkAndSaveParameters())
                    return;
                showToastLong(R.string.parameters_applied);
                onBackPressed();
            }
        });
    }

}
