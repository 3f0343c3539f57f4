/*
 * Lets the user set up a coordinate system and then add it as a user favorite. setCS must come
 * before onResume, or updatePreferences does nothing. updatePreferences fills the geoid choices,
 * default epoch, transformation list and name from _cs, and stores the transformation XML in
 * jcsxml. Later preference changes rebuild jcsxml or reselect an entry in it. The Add button saves
 * only the selected part of jcsxml under the cleaned name, registers it as a favorite and hands
 * the name back to the calling activity.
 */
package com.eldenia.csgui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSTransformationInfo;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CSPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * System being edited. setCS sets it, and updatePreferences, updateTransformations and
	 * setSummaryForPreferences read it.
	 */
	public CS _cs;
	/**
	 * Working transformation XML. updatePreferences and updateTransformations replace it, a
	 * transformation choice rewrites its selection, and Add reduces it to the selected entry.
	 */
	public String jcsxml;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,  R.xml.pref_cs);
		// Keeps _cs and jcsxml on the same fragment instance across configuration changes.
		setRetainInstance(true);
		
		// The Add click listener is attached only on a first creation, not when saved state
		// exists.
		if(savedInstanceState == null)
		{
			Preference btnAdd = this.findPreference("CS.Add");
			btnAdd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	            @Override
	            public boolean onPreferenceClick(Preference preference) {
	            	CSRepository csrep = CSRepository.getInstance();
					JavadEditTextPreference prefName = (JavadEditTextPreference)findPreference("CS.Name");
					if(prefName == null)
					{
						Toast.makeText(getActivity(), __("Name preference is absent"), Toast.LENGTH_LONG).show();
						return false;
					}
					String name = prefName.getText();
					// The file and the favorite use the cleaned name, while the result extra below
					// carries the raw preference text.
					name = correctName(name);
					String xml = CSRepository.extractSelectedOnlyXML(jcsxml);
					csrep.saveCSFile(name, xml);
					
					ConvertAndFormat cws = ConvertAndFormat.getInstance();
					CSGUID existingCsid = cws.getReferenceFrame();
					
					CSGUID rtcmCsid = cws.getRTCM3CSID();
					// When the RTCM3 id matches the new name, the reference frame is cleared
					// before the favorite is replaced. Afterwards it is set again with the earlier
					// reference frame and the same RTCM3 id.
					if(rtcmCsid != null && rtcmCsid.equals(name))
						cws.setRefFrame(null, null);
					
					CSFavorites.getInstance().setUserCSFromXML(xml, new CSGUID(name), true);
					
					if(rtcmCsid != null && rtcmCsid.equals(name))
						cws.setRefFrame(existingCsid, rtcmCsid);
					
					Activity activity = getActivity();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("AddedCS", prefName.getText());
					activity.setResult(Activity.RESULT_OK, returnIntent);
					activity.finish();
					
					return false;
	            }
	         });
		        
		}
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		// Listening stops on pause and starts again on resume, so only changes made while the
		// screen is shown are handled.
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		// Runs before the listener is registered, so its own writes to the geoid, epoch,
		// transformation and name preferences do not reach onSharedPreferenceChanged.
		updatePreferences();
		
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		setSummaryForPreferences();
	}
	
	// Replaces disallowed characters with spaces and collapses repeated spaces
	public String correctName(String name)
	{
		// Allows Latin and Cyrillic letters, digits, underscore, dot and hyphen. For example, "My
		// CS (2011)!" becomes "My CS  2011  ", then "My CS  2011" after trim, then "My CS 2011".
		String reg = "[^a-zA-Z0-9А-Яа-я_.-]";
		name = name.replaceAll(reg, " ");
		name = name.trim();
		String dd = "  ";
		// Repeats because one replace pass turns three spaces into two, not one.
		while(name.indexOf(dd) != -1)
			name = name.replace(dd, " ");
		
		name = name.trim();
		return name;
	}

	// Index 0 of the geoid list is the ellipsoidal height entry
	public CSGUID getCurrentSelectedGeoid()
	{
		CSRepository csrep = CSRepository.getInstance();
		ListPreference pref = (ListPreference) findPreference("CS.Geoid");
		// Entry i + 1 in the list stands for geoid i. This relies on enumerateGeoids(false)
		// keeping the order used when the labels were built: index 2 gives geoids.get(1).
		int selIndex = pref.findIndexOfValue(pref.getValue());
		
		CSGUID selectedGeoid = null;
		if(selIndex != 0)
		{
			ArrayList<GeoidInfo> geoids = csrep.enumerateGeoids(false);
			selectedGeoid = geoids.get(selIndex - 1).csid;
		}
		return selectedGeoid;
	}
	
	/**
	 * Adds " Geoidal" when a geoid is chosen and strips it when ellipsoidal height is chosen. "UTM
	 * 33" becomes "UTM 33 Geoidal" and then goes back again. The strip cuts at the first
	 * occurrence of " Geoidal".
	 */
	public void updateNameDependsOnGeoid()
	{
		JavadEditTextPreference pref = (JavadEditTextPreference) findPreference("CS.Name");
		if(pref == null)
			return;
		String name = pref.getText().toString();
		name = correctName(name);

		CSGUID selectedGeoid = getCurrentSelectedGeoid();
		if(selectedGeoid != null)
		{
			if(!name.endsWith(" Geoidal"))
				name += " Geoidal";
		}
		else if(name.endsWith(" Geoidal"))
			name = name.substring(0, name.indexOf(" Geoidal"));
		
		pref.setText(name);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if(key.equals("CS.Geoid"))
		{
			// Transformations are rebuilt first, because they depend on the new geoid; the name is
			// then adjusted.
			updateTransformations();
			updateNameDependsOnGeoid();
		}
		if(key.equals("CS.CurrEpoch"))
			updateTransformations();

		if(key.equals("CS.Transformation"))
		{
			ListPreference lpref = (ListPreference) findPreference("CS.Transformation");
			// The list entries were built from this same list in the same order, so the index
			// picks the matching transformation.
			int selIndex = lpref.findIndexOfValue(lpref.getValue());
			
			CSRepository csrep = CSRepository.getInstance();
			ArrayList<CSTransformationInfo> trans = csrep.getTransformationsFromJCSXML(jcsxml);
			// Guards against -1 when the value is not among the entries.
			if(selIndex >= 0 && selIndex < trans.size())
			{
				CSTransformationInfo ti = trans.get(selIndex);
				jcsxml = csrep.selectTransformationInJCSXML(jcsxml, ti.name);
			}
		}
		// Summaries are refreshed after every change, including keys not handled above.
		setSummaryForPreferences();
	}

	public void setCS(CS cs)
	{
		this._cs = cs;
	}
	
	
	/**
	 * Picks the epoch by substring of the csid text, and later checks override earlier ones. An id
	 * containing NAD83_CSRS gives 1997.0, one containing ETRS89 gives 1989.0, and a null cs or
	 * csid keeps the current-year epoch.
	 */
	public double getDefaultEpoch(CS cs) 
	{
		String defEpochStr = "";
		CSGUID csid = cs == null || cs.csid == null ? null : cs.csid;
		if(csid != null)
			defEpochStr = csid.toString();

		double  defaultEpoch = CSRepository.getCurrentYearEpoch();
		if(defEpochStr.indexOf("WGS_84") != -1)
			defaultEpoch = CSRepository.getCurrentYearEpoch();
		if(defEpochStr.indexOf("NAD83_2011") != -1 || defEpochStr.indexOf("NAD83_PA11") != -1 || defEpochStr.indexOf("NAD83_MA11") != -1)
			defaultEpoch = 2010.0;
		if(defEpochStr.indexOf("ETRS89") != -1)
			defaultEpoch = 1989.0;
		if(defEpochStr.indexOf("NAD83_CSRS") != -1)
			defaultEpoch = 1997.0;

		return defaultEpoch;
	}

	
	public boolean isNewLocalCS() {
		// The "CSL_UNKNOWN" id marks a new local system; updatePreferences then disables the
		// geoid, epoch and transformation choices.
		return _cs != null && _cs.csid != null && _cs.csid.equals(new CSGUID("CSL_UNKNOWN"));
	}

	
	public final void updatePreferences() {
		if(_cs == null)
			return;

		CSRepository csrep = CSRepository.getInstance();

		ListPreference pref = (ListPreference) findPreference("CS.Geoid");
		boolean isNewLocalCS = isNewLocalCS();

		JavadActivity jact = (JavadActivity) getActivity();
		String [] geoidLabels;
		
		// Geoids are only offered for grid, geodetic and local systems
		if(isNewLocalCS || (_cs.type != CS.CSType.GRID && _cs.type != CS.CSType.GEODETIC && _cs.type != CS.CSType.LOCAL))
		{
			geoidLabels = new String[] {jact.__("Elipsoidal Height")};
			pref.setEnabled(false);
		}
		else
		{
			pref.setEnabled(true);
			ArrayList<GeoidInfo> geoids = csrep.enumerateGeoids(false);
		
			// One slot longer than the geoid list, because slot 0 is ellipsoidal height.
			geoidLabels = new String[geoids.size() + 1];
			geoidLabels[0] = jact.__("Elipsoidal Height");
			for(int i = 0; i < geoids.size(); i++)
			{
				GeoidInfo gi = geoids.get(i);
				geoidLabels[i + 1] = gi.name;
			}
		}

		pref.setEntries(geoidLabels);
		// Entries and values are the same labels, so code maps the choice back to a geoid by its
		// index.
		pref.setEntryValues(geoidLabels);
		// The choice is reset to ellipsoidal height on every resume.
		if(geoidLabels.length > 0)
			pref.setValueIndex(0);

		double defaultEpoch = getDefaultEpoch(_cs);
		// Locale.US forces a dot decimal separator: 2010.0 becomes "2010.00000".
		String defEpochStr = String.format(Locale.US, "%.5f", defaultEpoch);
		
		JavadEditTextPreference epref = (JavadEditTextPreference) findPreference("CS.CurrEpoch");
		epref.setText(defEpochStr);
		epref.setEnabled(!isNewLocalCS);
		
		// The first XML is built with no geoid at the default epoch.
		String trans = csrep.getTransfromationJCSXML(_cs, null, defaultEpoch);
		jcsxml = trans;
		
		{
			ArrayList<CSTransformationInfo> newCSTransList = csrep.getTransformationsFromJCSXML(jcsxml);
			// With no transformations, Add is disabled and the transformation list keeps its old
			// entries.
			if(newCSTransList == null || newCSTransList.size() == 0)
			{
				Preference btnAdd = this.findPreference("CS.Add");
				btnAdd.setEnabled(false);
				
			}
			else
			{
				// Preselects the first entry marked selected, or entry 0 when none is marked.
				int optIndex = 0;
				for(int i = 0; i < newCSTransList.size(); i++)
				{
					CSTransformationInfo cti = newCSTransList.get(i);
					if(cti.isselected)
					{
						optIndex = i;
						break;
					}
				}
				
				ListPreference transLst = (ListPreference) findPreference("CS.Transformation");
				
				String[] csNames = new String[newCSTransList.size()];
				for(int i = 0; i < newCSTransList.size(); i++)
				{
					CSTransformationInfo cinfo = newCSTransList.get(i);
					csNames[i] = cinfo.name;
				}
				transLst.setEntryValues(csNames);
				transLst.setEntries(csNames);
				
				transLst.setValueIndex(optIndex);

				// When "No transformation" is preselected, Add is disabled and the list's enabled
				// state is left as it was.
				if(newCSTransList.get(optIndex).name.equals("No transformation"))
				{
					Preference btnAdd = this.findPreference("CS.Add");
					btnAdd.setEnabled(false);
				}
				else
				{
					transLst.setEnabled(!isNewLocalCS);
				}
			}
		}

		JavadEditTextPreference prefName = (JavadEditTextPreference)findPreference("CS.Name");
		if(prefName != null)
			prefName.setText(correctName(_cs.name));
	}

	/**
	 * Rebuilds jcsxml from the chosen geoid and the epoch text, then refills the transformation
	 * list and the Add button state.
	 */
	public void updateTransformations() {
		CSGUID geoid = getCurrentSelectedGeoid();
		CSRepository csrep = CSRepository.getInstance();
		
		double epoch;
		String sEpoch;
		
		double curEpoch = CSRepository.getCurrentEpoch();
		
		try
		{
			EditTextPreference etp = (EditTextPreference) findPreference("CS.CurrEpoch");
			sEpoch = etp.getText().trim();
			// Accepts a comma as the decimal separator, so "2010,5" parses as 2010.5. Text that
			// does not parse falls back to CSRepository.getCurrentEpoch().
			sEpoch = sEpoch.replace(",",  ".");
			epoch = Double.parseDouble(sEpoch);
		}
		catch(NumberFormatException ex1)
		{
			epoch = curEpoch;
		}
		
		String trans = csrep.getTransfromationJCSXML(_cs, geoid, epoch);
		jcsxml = trans;
		
		ArrayList<CSTransformationInfo> newCSTransList = csrep.getTransformationsFromJCSXML(jcsxml);
		
		ListPreference transLst = (ListPreference) findPreference("CS.Transformation");
		String[] csNames;
		int optIndex = 0;
		
		if(newCSTransList == null || newCSTransList.size() == 0 || newCSTransList.get(0).equals("No transformation"))
		{
			csNames = newCSTransList.toArray(new String[0]);
			
			Preference btnAdd = this.findPreference("CS.Add");
			transLst.setEnabled(false);
			btnAdd.setEnabled(false);
		}
		else 
		{
			for(int i = 0; i < newCSTransList.size(); i++)
			{
				CSTransformationInfo cti = newCSTransList.get(i);
				if(cti.isselected)
				{
					optIndex = i;
					break;
				}
			}

			csNames = new String[newCSTransList.size()];
			for(int i = 0; i < newCSTransList.size(); i++)
			{
				CSTransformationInfo cinfo = newCSTransList.get(i);
				csNames[i] = cinfo.name;
			}

			Preference btnAdd = this.findPreference("CS.Add");
			// Add and the list are enabled here, even if updatePreferences disabled them earlier.
			btnAdd.setEnabled(true);
			transLst.setEnabled(true);

			CSTransformationInfo ti = newCSTransList.get(optIndex);
			// Writes the preselected entry back into the XML, so jcsxml matches what the list
			// shows.
			jcsxml = csrep.selectTransformationInJCSXML(jcsxml, ti.name);
		}
		
		transLst.setEntries(csNames);
		transLst.setEntryValues(csNames);
		// Skips the selection when the list has no entry at optIndex.
		if(csNames.length > optIndex)
			transLst.setValueIndex(optIndex);
	}

	@Override
	public void setSummaryForPreferences() {
		// Walks every key in the default shared preferences; keys with no preference on this
		// screen are skipped.
		Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getAll();
		for(String key : prefs.keySet())
		{
			Preference pref = findPreference(key);
		    if(pref == null)
		    	continue;
		        
		    CharSequence val = null;
		    if(pref instanceof ListPreference)
	        {
	        	ListPreference lp = (ListPreference)pref;
	        			
	        	// A list with no chosen entry gets a prompt as its summary.
	        	if(lp.getEntry() == "")
		        {
	        		lp.setSummary(__("Push to choose from list"));
	        		continue;
		        }
	        		
	        	val = lp.getEntry();
	        }
	        else if(pref instanceof EditTextPreference)
	        {
	            // The name preference is skipped here because its title and summary are set below.
	            if(pref.getKey() == "CS.Name")
	                continue;

		         val = ((JavadEditTextPreference)pref).getText();
			}
			else
			    continue;
			pref.setSummary(val);
		}
		
		{
		    CSRepository csrep = CSRepository.getInstance();
			
			// Name and value pairs describing _cs, shown as the name preference's summary.
			ArrayList<Pair<String, String>> info = csrep.getCSInfo(_cs);
			
			JavadEditTextPreference pref = (JavadEditTextPreference) findPreference("CS.Name");
			if(pref != null)
			{
				pref.setTitle(String.format("%s %s", __("Name:"), pref.getText()));
				
				String name = "";
				for(Pair<String, String> pair : info)
				{
					if(name.length() > 0)
						name += "\n";
					// Pads the label to ten characters so values line up: "Type:" becomes "Type:
					// " followed by the value.
					name += String.format("%-10s %s", pair.first + ":", pair.second);
				}
				pref.setSummary(name);
			}
				
		}
	}
}
