/*
 * Edits the height filter settings by binding a checkbox, a height field, a range field and a
 * "read from receiver" item to fields of the SurveySettings singleton. onCreate fills the controls
 * from those settings, and onResume/onPause register the fragment as a shared-preference listener
 * only while it is visible. While registered, onSharedPreferenceChanged validates each edit and
 * copies it back into the settings. The height is kept in two forms: the CWS value shown in the
 * field, and a WGS84 height derived from the current receiver epoch's coordinate. After each
 * change, summaries are refreshed and the dependent controls are enabled only while the filter is
 * on.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceManager;

import java.util.Set;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class HeightFilterSettingsPreferenceFragment extends JavadPreferenceFragment implements OnSharedPreferenceChangeListener 
{    
	//==================================================================
	public void ReadPositionFromreceiver()
	{
		SurveySettings   settings = SurveySettings.getInstance();
		EditTextPreference _height = (EditTextPreference)findPreference("HeightFilterSettings.Height");   
		
		GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
		
		// There is no coordinate until the receiver has produced an epoch, so a null epoch takes
		// the Toast branch below.
		Coordinate coords = (epoch!=null)?epoch.getCoordinate():null;
		if (coords != null)
		{
			// The altitude is saved before the conversion step; the value read after toCWS is kept
			// separately as the CWS height that the field displays.
			settings._heightFilterHeight = coords.alt();
			// convert coordinates to cws to get altitude
			ConvertAndFormat converter = ConvertAndFormat.getInstance();
			converter.toCWS(coords);
         	settings._heightFilterHeightCWS = coords.alt();
			// EditTextPreference.setText persists the text, so while the listener is registered
			// this re-enters onSharedPreferenceChanged with the Height key, which parses the shown
			// CWS value and recomputes the WGS84 height.
			_height.setText(converter.heightToStringWithUnits(settings._heightFilterHeightCWS));
		}
		else
		{
			Toast.makeText(getActivity(), R.string.cant_read_fix_position, Toast.LENGTH_LONG).show();
		}
	}
	//==================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState,R.xml.height_filter_settings);
		// Controls are filled only on first creation; on recreation the preference values already
		// persisted stay as they are.
		if (savedInstanceState == null)
		{
			ConvertAndFormat convert = ConvertAndFormat.getInstance(); 
			SurveySettings   settings = SurveySettings.getInstance();
			CheckBoxPreference _useFilter = (CheckBoxPreference)findPreference("SurveySettings.HeightFilter");
			_useFilter.setChecked(settings._useHeightFilter);
			
			EditTextPreference _height = (EditTextPreference)findPreference("HeightFilterSettings.Height");   
			// The field shows the CWS height with units, matching what stringToHeight parses back
			// in the change handler.
			_height.setText(convert.heightToStringWithUnits(settings._heightFilterHeightCWS));
			EditTextPreference _range = (EditTextPreference)findPreference("HeightFilterSettings.Range");   
			_range.setText(convert.heightToStringWithUnits(settings._heightFilterRange)); 
			Preference readPosition = (Preference)findPreference("HeightFilterSettings.ReadHeightFromReceiver");
			if (readPosition != null)
			{
				readPosition.setOnPreferenceClickListener( new OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference) 
					{
					    ReadPositionFromreceiver();
					    return true;
					}
				}
				);
			}
			
			// Must run after the checkbox is set, because enabling reads settings._useHeightFilter
			// rather than the checkbox.
			updateControlsEnabilityDependsOnMode();		
			setSummaryForPreferences();
			
			ReceiverModel.getInstance().enableMessagesForStatusBarWithPreviousMessages();
		}
	}
	//==================================================================
	@Override
	public void onPause() 
	{
		super.onPause();
		// Because the listener is active only between onResume and onPause, the setText calls made
		// in onCreate happen before registration and are not validated.
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	//==================================================================
	@Override
	public void onResume() 
	{
		super.onResume();
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	//==================================================================
	@Override 
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// handle all controls change 
		SurveySettings   settings = SurveySettings.getInstance();
		// These keys must match the keys in R.xml.height_filter_settings, or edits are never
		// copied into settings.
		if (key.equals("SurveySettings.HeightFilter"))
		{
			CheckBoxPreference _useFilter = (CheckBoxPreference)findPreference(key);
			settings._useHeightFilter = _useFilter.isChecked();
			updateControlsEnabilityDependsOnMode();
		}
		else if (key.equals("HeightFilterSettings.Range"))
		{
			EditTextPreference _range = (EditTextPreference)findPreference(key);
			double value = ConvertAndFormat.getInstance().stringToHeight(_range.getText().toString());
			// Text that cannot be parsed gives NaN; a range must be above 0.001, so "0" or "0.001"
			// is rejected and the earlier settings value is kept while the field keeps the typed
			// text.
			if (Double.isNaN(value) || value <= 1. / 1000.)
			{
				Toast.makeText(getActivity(), R.string.wrong_height_range, Toast.LENGTH_LONG).show();
			}
			else
			{
				settings._heightFilterRange = value; 
			}
		}
		else if (key.equals("HeightFilterSettings.Height"))
		{
			EditTextPreference _range = (EditTextPreference)findPreference(key);
			ConvertAndFormat converter = ConvertAndFormat.getInstance();
			double value = converter.stringToHeight(_range.getText().toString());
			// Only heights strictly between -100 and 10000 are accepted; for example, 10000 is
			// rejected.
			if (Double.isNaN(value) || value <= -100 || value >= 10000)
			{
				Toast.makeText(getActivity(), R.string.wrong_height, Toast.LENGTH_LONG).show();
			}
			else
			{
				// Without a current coordinate the WGS84 height cannot be derived, so neither
				// height field in settings changes.
				GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
				Coordinate coords = (epoch!=null)?epoch.getCoordinate():null;
				if (coords != null)
				{
					if (converter.toCWS(coords))
					{
						// replace the CWS altitude and convert back to WGS84
						coords.c[2] = value;
						converter.toWGS84(coords);
						// settings stores the WGS84 height together with the CWS value that was
						// entered, so both forms stay consistent.
						settings._heightFilterHeight = coords.h();
						settings._heightFilterHeightCWS = value;
					}
					else
					{
						// When conversion fails, nothing is stored.
						Toast.makeText(getActivity(), R.string.cant_convert_to_wgs84, Toast.LENGTH_LONG).show();					
					}
				}
			}
		}
		else if (key.equals("HeightFilterSettings.ReadHeightFromReceiver"))
		{
			ReadPositionFromreceiver();
		}
		// Runs for every key, including rejected values, so summaries always show the text
		// currently in the fields.
		setSummaryForPreferences();
	}
	//==================================================================
	@Override
	public void setSummaryForPreferences()
	{
		// Iterates over all stored keys of the app; keys that have no preference on this screen
		// give null and are skipped.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Set<String> allKeys = (Set<String>)sharedPrefs.getAll().keySet();
		for (String key : allKeys)
		{
			Preference p = findPreference(key);
			if (p == null)
				continue;
			
			CharSequence summary = null;
			if (p instanceof ListPreference)
			{
				summary = ((ListPreference)p).getEntry();
			}
			else if (p instanceof EditTextPreference)
			{
				summary = ((EditTextPreference)p).getText();
			}
			else if (p instanceof CoordinatePickerPreference)
			{
				String []coords = ((CoordinatePickerPreference)p).getPosition();
				String cwsLongNames[] = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
				// Pairs the first three CWS axis names with the three coordinate strings on
				// separate lines.
				summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", 
										cwsLongNames[0], coords[0], cwsLongNames[1], coords[1], cwsLongNames[2], coords[2]);
			}
			else
				continue;
			p.setSummary(summary);
		}
	}
	//==================================================================
	public void updateControlsEnabilityDependsOnMode()
	{
		// Uses the settings flag, so callers must update _useHeightFilter before calling this.
		boolean used = SurveySettings.getInstance()._useHeightFilter ;
		EditTextPreference _height = ((EditTextPreference)findPreference("HeightFilterSettings.Height"));
		_height.setEnabled(used);   
		((EditTextPreference)findPreference("HeightFilterSettings.Range")).setEnabled(used); 
		findPreference("HeightFilterSettings.ReadHeightFromReceiver").setEnabled(used);
	}	
	//==================================================================
}
