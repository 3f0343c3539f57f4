/*
 * Edits the total-station survey settings: prism, target height, vertical offset, measurement data
 * type, remote-survey mirroring and occupation time. A change to any antenna-related key re-reads
 * all of those controls and validates them together. Valid values go into SurveySettings, while
 * invalid ones show a toast and reset one control. Every change then saves the settings, copies
 * their INI text into JobDB and refreshes the summaries. setSettingsToXmlValues fills the controls
 * from SurveySettings and from the ReceiverModel singleton cast to TSModel, so a TS model must be
 * active.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.JavadEditTextPreference;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TSSurveySettingsPreferenceFragment extends SurveySettingsPreferenceFragment
{
	/*
	 * *****************************************************************************************
	 * onCreate
	 * 
	 * 
	 * ****************************************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.xml.survey_ts_settings);

		if (savedInstanceState == null)
		{
			setSettingsToXmlValues();
		}
	}

	/*
	 * *****************************************************************************************
	 * onSharedPreferenceChanged
	 * 
	 * 
	 * ****************************************************************************************
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		super.onSharedPreferenceChanged(sharedPreferences, key);

		SurveySettings param = SurveySettings.getInstance();

		if (key.equals("SurveySettings.AntennaId") ||

		key.equals("SurveySettings.AntennaHeight") ||

		key.equals("SurveySettings.AntennaHeightType") ||

		key.equals("SurveySettings.AntennaHeightUnits") ||

		key.equals("SurveySettings.AntennaVerticalHeightOffset") ||

		key.equals("SurveySettings.AntennaUseVerticalHeightOffset"))
		{
			ListPreference pref;
			pref = (ListPreference) findPreference("SurveySettings.AntennaId");
			JavadEditTextPreference edTxt = (JavadEditTextPreference) findPreference("SurveySettings.AntennaHeight");
			ListPreference antennaHeightType = (ListPreference) findPreference("SurveySettings.AntennaHeightType");
			JavadEditTextPreference vertOffset = (JavadEditTextPreference) findPreference("SurveySettings.AntennaVerticalHeightOffset");
			ListPreference newMeters = (ListPreference) findPreference("SurveySettings.AntennaHeightUnits");

			CheckBoxPreference vertOffSet = (CheckBoxPreference) findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
			boolean useVerOffset = false;
			if (vertOffSet != null)
				useVerOffset = vertOffSet.isChecked();

			// Starts as true and is cleared by any failed check, so a single bad field blocks all
			// of the antenna values from being stored.
			boolean isTrueValues = true;
			String prism = param._ts_prism;
			double ts_hr;
			double ts_hr_const;

			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			String strHr = edTxt.getText().toString();
			// A height typed without a trailing "m" or "t" gets the abbreviation of the unit
			// chosen in the units list appended, so caf.stringToHeight can parse it in that unit.
			if (!strHr.endsWith("m") && !strHr.endsWith("t"))
			{
				int curPosType = newMeters.findIndexOfValue(newMeters.getValue());
				MeasureUnit mu = caf.getMeasureUnitsByPosition(curPosType);
				strHr += (mu != null) ? mu.abbreviation : "";
			}

			ts_hr = caf.stringToHeight(strHr);

			// NaN means the text could not be parsed.
			if (Double.isNaN(ts_hr))
			{
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.wrong_antenna_height, Toast.LENGTH_LONG).show();

				isTrueValues = false;
			}

			// Accepted heights lie between -1000 and 10000. A NaN fails both comparisons, so it is
			// caught only by the check above.
			if (ts_hr < -1000 || ts_hr > 10000)
			{
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.wrong_antenna_height, Toast.LENGTH_LONG).show();

				isTrueValues = false;
			}

			// When the offset field is missing, the stored offset is used and is not
			// range-checked.
			ts_hr_const = param.getAntenaVerticalHeightOffset(false);

			if (vertOffset != null)
			{
				String strConst = vertOffset.getText().toString();
				if (!strConst.endsWith("m") && !strConst.endsWith("t"))
				{
					int curPosType = newMeters.findIndexOfValue(newMeters.getValue());
					MeasureUnit mu = caf.getMeasureUnitsByPosition(curPosType);
					strConst += (mu != null) ? mu.abbreviation : "";
				}

				// The offset text gets the same unit-suffix handling as the height before it is
				// parsed.
				ts_hr_const = caf.stringToHeight(strConst);

				// Accepted offsets lie between -100 and 1000.
				if (ts_hr_const < -100 || ts_hr_const > 1000)
				{
					if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.wrong_antenna_vertical_offset, Toast.LENGTH_LONG).show();

					isTrueValues = false;
				}
			}

			if (isTrueValues)
			{
				// The prism is read from param earlier, so this write leaves it unchanged; the
				// AntennaId list read above does not feed into it.
				param._ts_prism = prism;
				param._ts_hr = ts_hr;
				// When the offset checkbox is clear, the stored offset becomes 0 whatever the
				// field holds.
				ts_hr_const = (!useVerOffset) ? 0.0 : ts_hr_const;
				param._ts_hr_const = ts_hr_const;
			}
			else
			{
				// When validation fails, a change to any key other than AntennaHeight resets the
				// height type to its first entry, while a bad height resets its text to "2.0".
				if (key.equals("SurveySettings.AntennaHeightType") || !key.equals("SurveySettings.AntennaHeight"))
				{
					antennaHeightType.setValueIndex(0);
					updateAntennaVerticalOffsetControls();
				}
				else
					edTxt.setText("2.0");
			}

			if (key.equals("SurveySettings.AntennaHeightType") || key.equals("SurveySettings.AntennaUseVerticalHeightOffset"))
				updateAntennaVerticalOffsetControls();

		}
		else if (key.equals("SurveySettings.TSSurveyData"))
		{
			@SuppressWarnings("unused")
			ConvertAndFormat cnv = ConvertAndFormat.getInstance();
			ListPreference lp = (ListPreference) findPreference(key);

			int cur = lp.findIndexOfValue(lp.getValue());
			param.setTSSurveyMeasurementTypeIndex(cur);

			TSModel tsModel = (TSModel) ReceiverModel.getInstance();
			// Measurement type index 0 enables both angles and coordinates, 1 angles only, 2
			// coordinates only, and any other index neither.
			tsModel.setSurveyAngles((param.getTSSurveyMeasurementTypeIndex() == 0) || (param.getTSSurveyMeasurementTypeIndex() == 1));
			tsModel.setSurveyCoordinates((param.getTSSurveyMeasurementTypeIndex() == 0) || (param.getTSSurveyMeasurementTypeIndex() == 2));

		}
		else if (key.equals("SurveySettings.DuplicateTSToController"))
		{
			CheckBoxPreference chb = (CheckBoxPreference) findPreference(key);
			param._ts_enable_remote_survey = chb.isChecked();
			// The TS reports whether it accepted the switch; the toast shows the new state on
			// success or an error otherwise, but the setting is stored either way.
			boolean ret = ((TSModel) ReceiverModel.getInstance()).enableRemoteTSSurveying(param._ts_enable_remote_survey);
			if (this.getActivity() != null)
				if (ret)
				{
					((JavadActivity) getActivity()).showToastLong(__(param._ts_enable_remote_survey ? "Remote surveying on TS is on"
							: "Remote surveying on TS is off"));
				}
				else
				{
					((JavadActivity) getActivity()).showToastLong(__("Can't reset remote surveying on TS"));
				}

		}

		param.saveSettings(null);
		// JobDB gets the same INI text that saveSettings produces, so the current job keeps a copy
		// of these settings.
		JobDB.getInstance().setSurveySettings(param.settingsToTextForIni());
		setSummaryForPreferences();
	}

	/**
	 * This override does nothing, so calls from the methods above leave the offset controls
	 * unchanged on this screen.
	 */
	@Override
	public void updateAntennaVerticalOffsetControls()
	{

	}

	@Override
	public void setOccupationTimePreference()
	{
		ReceiverModel rec = ReceiverModel.getInstance();
		SurveySettings settings = SurveySettings.getInstance();

		ListPreference lp = (ListPreference) findPreference("SurveySettings.OccupationTimeRTK");
		// The IMU mode is forced off every time this preference is set up.
		settings._useIMU = SurveySettings.IMUMode.OFF;
		lp.setEntries(R.array.occupation_time_rtk_array);
		// Entries and values come from the same array, so each value equals its display text.
		lp.setEntryValues(R.array.occupation_time_rtk_array);

		// The TS average count replaces the stored occupation time only on a TS that is not a
		// JMATE, and only when the count is not negative.
		if ((ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) && (!ReceiverModel.isJMATE()))
		{
			int avrgCount = ((TSModel) rec).getAverageCount();

			if (avrgCount >= 0)
				settings._occupationTimeRTK = avrgCount;
		}

		int pos = settings.getOccupationTimePositionRTK();
		CharSequence[] precArray = lp.getEntryValues();
		// A position outside the entries leaves the list's current selection as it is.
		if ((pos >= 0) && (pos < precArray.length))
			lp.setValueIndex(pos);
	}

	/*
	 * *****************************************************************************************
	 * setSettingsToXmlValues
	 * 
	 * 
	 * ****************************************************************************************
	 */
	@Override
	public void setSettingsToXmlValues()
	{
		SurveySettings param = SurveySettings.getInstance();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();

		ListPreference pref;

		pref = (ListPreference) findPreference("SurveySettings.AntennaId");
		// The prism is matched by value; an unknown prism selects the first entry.
		int cur = pref.findIndexOfValue(param._ts_prism);
		if ((cur < 0) || (cur >= pref.getEntryValues().length))
		{
			pref.setValueIndex(0);
		}
		else
		{
			pref.setValueIndex(cur);
		}

		CheckBoxPreference vertOffSet = (CheckBoxPreference) findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
		// The checkbox state is derived from whether the stored offset is within 1e-4 of zero.
		vertOffSet.setChecked(Math.abs(param._ts_hr_const) < 1e-4);
		// Both controls are kept in base-class fields for later use by that class.
		_useVerticalOffsetPreference = vertOffSet;

		JavadEditTextPreference edTxt = (JavadEditTextPreference) findPreference("SurveySettings.AntennaVerticalHeightOffset");
		// The offset is shown with three decimals, so 1.23456 appears as "1.235".
		NumberFormat numberFormat_tmp = new DecimalFormat("#0.000");
		if (edTxt != null)
		{
			// The stored offset is converted into the current measure unit before it is shown.
			double offset = caf.ToMeasureUnits(param._ts_hr_const);

			edTxt.setText(numberFormat_tmp.format(offset));

			_verticalOffsetPreference = edTxt;
		}

		updateAntennaVerticalOffsetControls();

		pref = (ListPreference) findPreference("SurveySettings.TSSurveyData");
		if (pref != null)
		{
			cur = param.getTSSurveyMeasurementTypeIndex();
			if ((cur >= 0) && (cur < pref.getEntryValues().length))
			{
				pref.setValueIndex(cur);
			}
		}

		TSModel tsModel = (TSModel) ReceiverModel.getInstance();
		CheckBoxPreference chb = (CheckBoxPreference) findPreference("SurveySettings.DuplicateTSToController");
		// The remote-survey flag is read back from the TS and overrides the saved value, so the
		// checkbox reflects the device.
		param._ts_enable_remote_survey = tsModel.isRemoteTSSurveying();
		chb.setChecked(param._ts_enable_remote_survey);

		setSummaryForPreferences();
	}

}
