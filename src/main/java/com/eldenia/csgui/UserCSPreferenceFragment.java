/*
 * Edits a user-defined coordinate system on a preference screen and saves it as an XML file in the
 * CS repository. upadateCSFragment fills the ellipsoid, projection, datum, direction and geoid
 * lists from CSRepository. It preselects any values a caller passed through
 * setInformationFromReceiver. When the user picks another item, onSharedPreferenceChanged calls
 * the matching update method, which stores the selected object in a field. On save, addCSClicked
 * builds the XML with createUserCSXML, checks the scale factor, replaces the old CS file, updates
 * favorites and the working CS, and finishes the activity with a result. The setters must run
 * before onCreate, because onCreate reads the values they set.
 */
package com.eldenia.csgui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.text.InputType;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Datum.DatumDirection;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ProjectionParameter;
import com.eldenia.cs.ProjectionParameterValue;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class UserCSPreferenceFragment extends JavadPreferenceFragment
		implements OnSharedPreferenceChangeListener {
	
	/**
	 * Repository projections in list order, so a ListPreference position indexes straight into
	 * this list.
	 */
	public ArrayList _projections;
	public Projection _projection;
	/**
	 * Editable parameters of the selected projection, without the ellipsoid-derived ones that
	 * updateProjectionParameters filters out; slot i of the screen shows element i.
	 */
	public ArrayList _projParams;
	/**
	 * Projection parameter values from the receiver, matched to slots by their 1-based parameter
	 * index when the screen is first filled.
	 */
	public ArrayList _parametersR;
	/**
	 * Raw text of each projection parameter, parallel to _projParams; createUserCSXML rebuilds it
	 * on every call.
	 */
	public ArrayList _projParamValues;
	
	public ArrayList _ellipsoids;
	public Ellipsoid _ellipsoid;
	
	public ArrayList _datums;
	public Datum _datum;
	
	public ArrayList _geoids;
	public GeoidInfo _geoid;
	
	/**
	 * The three R fields and _geoidFileNameR hold receiver values used only to preselect list
	 * entries in upadateCSFragment; null means the built-in defaults apply.
	 */
	public Projection _projectionR;
	public Ellipsoid _ellipsoidR;
	public Datum _datumR;
	
	/**
	 * Id of the CS being edited; its file is deleted on save and it is compared with the working
	 * CS to decide whether the job must be switched.
	 */
	public CSGUID _csid;
	
	public String _geoidFileNameR;
	
	public boolean _isReadFromReceiver = false;
	/**
	 * When true, onCreate saves immediately without waiting for the user, and the flag is passed
	 * back in the result intent.
	 */
	public boolean _shouldUpdateJobAndRefFrame = false;
	
	public void setIsReadFromReceiver(boolean isReadFromReceiver)
	{
		this._isReadFromReceiver = isReadFromReceiver;
	}
	
	public void setShouldUpdateJobAndRefFrame(boolean shouldUpdateJobAndRefFrame)
	{
		this._shouldUpdateJobAndRefFrame = shouldUpdateJobAndRefFrame;
	}
	
	/**
	 * Only stores references; they take effect only if the fragment has not yet run
	 * upadateCSFragment. The epoch argument is not stored.
	 */
	public void setInformationFromReceiver(String epoch,
			Ellipsoid ellipsoid,
			Datum datum,
			Projection projection,
			ArrayList parameters,
			String geoidFileName
			)
	{
		_ellipsoidR = ellipsoid;
		_datumR = datum;
		_projectionR = projection;
		_parametersR = parameters;
		_geoidFileNameR = geoidFileName; 
	}
	
	public void setCSID(CSGUID csid)
	{
		_csid = csid;
	}
	
	/**
	 * Saves the edited CS and closes the screen. It returns false on every path, including
	 * success, so the preference click is always reported as not consumed.
	 */
	public boolean addCSClicked()
	{
		
		JavadActivity activity = (JavadActivity)this.getActivity();
		
		JavadEditTextPreference namePref = (JavadEditTextPreference) findPreference("CS.Name");
		String csName = namePref.getText();
		// Only a null or zero-length name is rejected here; createUserCSXML trims the name later.
		if(csName == null || csName.length() == 0)
		{
			activity.showToastLong(__("Name is empty!"));
			return false;
		}
		
		
		
		// Must run before the scale check, because it rebuilds _projParamValues from the current
		// text fields, which the loop below reads.
		String csXML = createUserCSXML();
		
		//check scale value
		boolean isAllright = true;
		if(_projection != null)
		{
			if(_projParams != null && _projParamValues != null)
			{
				// Looks only at the first natural-origin scale factor that parses. An unparsable
				// value is skipped and the search goes on, while a missing value counts as "0" and
				// fails the check.
				for(int i=0; i< _projParams.size(); i++)
				{
					ProjectionParameter param = (ProjectionParameter)_projParams.get(i);
					if(param.parameterid.equals("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN"))
					{
						String value = "0";
						if(i <_projParamValues.size())
							value = (String)_projParamValues.get(i);
						try{
							double dval = Double.parseDouble(value);
							// Any scale of 0.5 or less is rejected, and so is NaN because the
							// comparison is false. For example, "0.9996" passes, and "0" or "0.4"
							// fail.
							if(!(dval > 0.5))
							{
								isAllright = false;
							}
							break;
						}
						catch(NumberFormatException e)
						{}
					}
				}
			}
		}
		
		if(!isAllright)
		{
			activity.showToastLong(__("Scale factor is 0!"));
			return false;
		}
		
		ConvertAndFormat cnvFormat = ConvertAndFormat.getInstance();
		
		// The current reference frame is saved so it can be restored after the CS file is
		// replaced, when its name matches the name being saved.
		CSGUID oldRTCM3CSID = cnvFormat.getReferenceFrame();
		CSGUID oldRTCM3CSIDName = cnvFormat.getRTCM3CSID();
		
		if(oldRTCM3CSIDName!=null && oldRTCM3CSIDName.equals(csName))
		{
			cnvFormat.setRefFrame(null, null);							
		}
		
		
		CSRepository repository = CSRepository.getInstance();
		// The old file is removed before the new one is written, so renaming a CS leaves no stale
		// file. When the name is unchanged, the new file is written under the same id again.
		if(_csid != null && !_csid.isNull())
			repository.removeCSFile(_csid.toString());
		// The new CS id is built from the user-entered name, so two user systems with the same
		// name share one file.
		CSGUID newCSID = new CSGUID(csName);
		// If XML creation returned null, nothing is written, even though the old file has already
		// been removed and favorites and the result still refer to the new id.
		if(csXML != null)
			repository.saveCSFile(newCSID.guid, csXML);
		
		CSFavorites favorites = CSFavorites.getInstance();
		if(favorites != null)
		{
			favorites.setUserCSWithoutCheck(newCSID);
		}
		
		if(oldRTCM3CSIDName != null && oldRTCM3CSIDName.equals(csName))
		{
			cnvFormat.setRefFrame(oldRTCM3CSID, oldRTCM3CSIDName);			
		}
		
		// If the CS being edited is the current working system, the working system and the job are
		// moved to the new id so they keep pointing at an existing CS.
		if(cnvFormat.getCWS().csid.equals(_csid))
		{
			cnvFormat.setCWS(newCSID);
			JobDB.getInstance().changeJobCoordinateSystem(cnvFormat.getCWS(), false);
		}
		
		// The caller reads these extras: the saved name, whether to close its own screen (set when
		// the data came from a receiver), and the auto-update flag.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("AddedCS", csName);
		resultIntent.putExtra("CloseScreen", _isReadFromReceiver);
		resultIntent.putExtra("ShouldUpdateJobAndRefFrame", _shouldUpdateJobAndRefFrame);
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
		
		return false;
	}
	
		
	@Override
	public void onCreate(Bundle bundle) {
		// Inflates the user_cs preference XML through the base-class overload before any
		// findPreference call below.
		super.onCreate(bundle,R.xml.user_cs);
		
		// The fragment instance is kept across activity recreation, so the selection fields
		// survive a configuration change.
		setRetainInstance(true);

		// Lists are filled before the click handler is attached and before any auto-save, which
		// reads the filled preferences.
		upadateCSFragment();
			
		
		if (bundle == null) {		
			Preference button = (Preference) findPreference("CS.Add");
			button.setOnPreferenceClickListener(new OnPreferenceClickListener() 
			{         
				@Override         
				public boolean onPreferenceClick(Preference preference) 
				{
					return addCSClicked();	            
				} 
			});
		}

		// Auto-save path: saves right away with the values just filled in, which finishes the
		// activity unless the name is empty or the scale check fails.
		if(_shouldUpdateJobAndRefFrame)
		{
			addCSClicked();
		}
		
	}

	@Override
	public void onPause() { 
		super.onPause();
		// The listener is only registered while the fragment is resumed, so preference writes made
		// during onCreate do not trigger the update methods.
		if(getPreferenceScreen() != null  && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 

	}

	@Override
	public void onResume() { 
		super.onResume();
		if(getPreferenceScreen() != null  && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Refreshes summaries on each resume, because values may have been written while the
		// listener was not registered.
		setSummaryForPreferences();
		
		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Only the four selector keys trigger object updates. Other keys, such as datum shifts or
		// parameter text, only refresh summaries. A null parameter list means no receiver values,
		// so defaults are written.
		if(key.equals("UserCS.Projection"))
		{
			updateProjectionParameters(null);
		}
		else if(key.equals("UserCS.Ellipsoid"))
		{
			updateEllipsoidInfo();
		}
		else if(key.equals("UserCS.Datum"))
		{
			updateDatumInfo();
		}
		else if(key.equals("UserCS.Geoid"))
		{
			updateGeoidInfo();
		}
		
		setSummaryForPreferences();
        
	}
	
	
	/**
	 * Walks every key in the default SharedPreferences and updates the summary of any preference
	 * with that key on this screen. Keys with no preference here are skipped.
	 */
	@Override
	public void setSummaryForPreferences()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		Map<String,?> keys = prefs.getAll();
		Set<String> setOfKeys = keys.keySet();
		java.util.Iterator<String> iterOfKeys = setOfKeys.iterator();
		
		while (iterOfKeys.hasNext()) 
		{ 
			String myKey = iterOfKeys.next();
			Preference pref = findPreference(myKey);
			if(pref == null)
				continue;
			if (pref instanceof ListPreference) 
			{                    
				ListPreference listPref = (ListPreference)pref;
				// A list with no chosen entry gets a prompt instead of a summary.
				if(listPref.getEntry() == "")
				{
					listPref.setSummary(__("Push to choose from list"));
					continue;
				} 
				if(listPref.getKey().equals("UserCS.Ellipsoid"))
				{
					// summary is set by updateEllipsoidInfo()
				}
				else
				{
					pref.setSummary(listPref.getEntry()); 
				}
				
			} 
			else if (pref instanceof EditTextPreference) {        
				
				// The name field shows its value in the title, set below, rather than in the
				// summary.
				if(!pref.getKey().equals("CS.Name"))
				{
					EditTextPreference editTextPref = (EditTextPreference)pref;
					pref.setSummary(editTextPref.getText()); 
					
				}
			}
		} 
		
		// Falls back to "UserCS" for the title when the name preference has no text yet.
		String name = "UserCS";
		EditTextPreference ethPref = (EditTextPreference) findPreference("CS.Name");
		if(ethPref != null)
		{
			name = ethPref.getText();
			if(name == null)
				name = "UserCS";
			
			ethPref.setTitle(__("Name:") + " "+ name);
		}
			
	}
	
	/**
	 * Fills every selector from CSRepository. The defaults are the WGS 84 ellipsoid, transverse
	 * Mercator and the listed WGS 84 to NAD83 transformation, unless receiver values were set.
	 * Each list uses the same strings for entries and values, so findIndexOfValue gives the
	 * position in the matching field list.
	 */
	public final void upadateCSFragment()
	{
		
		CSRepository repository = CSRepository.getInstance();
		//Update elipsoid
		ListPreference elipsPref = (ListPreference)findPreference("UserCS.Ellipsoid");
		
		_ellipsoids = repository.enumerateEllipsoids(); 
		String ellipsoids[] = new String[_ellipsoids.size()]; 
		int ellCount = _ellipsoids.size();
		int currentEllipsoidIndex = 0;
		
		// If no ellipsoid matches this id, currentEllipsoidIndex stays 0 and the first repository
		// ellipsoid is selected.
		CSGUID ellID = new CSGUID("ELL_WGS_84");
		if(_ellipsoidR!= null && _ellipsoidR.elid != null)
			ellID = _ellipsoidR.elid;
		
		CSGUID projID = new CSGUID("MPR_TRANSVERSE_MERCATOR");
		if(_projectionR!= null && _projectionR.prjid != null)
			projID = _projectionR.prjid;
		
		CSGUID datID = new CSGUID("TRN_WGS_84_ITRF2008_TO_NAD83_2011");
		if(_datumR!= null && _datumR.datumid != null)
			datID = _datumR.datumid;
		
		for(int i=0; i< _ellipsoids.size(); i++)
		{
			Ellipsoid el = (Ellipsoid)_ellipsoids.get(i); 
			// Label combines name, semi-major axis and inverse flattening. For example, A=6378137
			// and F=1/298.257223563 give "WGS 84 A=6378137.000000 RF=298.257224". Labels double as
			// values, so two identical labels would map to the first of them.
			ellipsoids[i] = String.format("%1$s A=%2$f RF=%3$f", el.name, el.A,1/el.F); 
			
			if(el.elid.equals(ellID) )
			{
				currentEllipsoidIndex = i;
			}
			
		}
		if(elipsPref != null && ellCount > 0)
		{
			elipsPref.setEntries(ellipsoids);
			elipsPref.setEntryValues(ellipsoids);
			if(currentEllipsoidIndex >= 0 && currentEllipsoidIndex < ellCount)
				elipsPref.setValueIndex(currentEllipsoidIndex);
			
			// Called directly because the listener is not registered yet, so setValueIndex does
			// not reach onSharedPreferenceChanged.
			updateEllipsoidInfo();
		}
		
		
		//update projections
		
		ListPreference projPref = (ListPreference)findPreference("UserCS.Projection");
		
		_projections = repository.enumerateProjections(); 
		String projections[] = new String[_projections.size()]; 

		int currentIndex  = 0;
		for(int i=0; i< _projections.size(); i++)
		{
			Projection proj = (Projection)_projections.get(i); 
			projections[i] = proj.name; 
			
			if(proj.prjid.equals(projID))
				currentIndex = i;
			
		}
		if(projPref != null)
		{
			projPref.setEntries(projections);
			projPref.setEntryValues(projections);
			
			if(currentIndex >= 0 && currentIndex <projections.length )
				projPref.setValueIndex(currentIndex);
			
			// Passes the receiver parameter values so the parameter fields start with them rather
			// than with zeros.
			updateProjectionParameters(_parametersR);
		}
		
		//update datums
		ListPreference datumPref = (ListPreference)findPreference("UserCS.Datum");
		
		CSVSIDs epsg = new CSVSIDs();
		
		// Lists the datum transformations relative to WGS84; the epsg object is passed in
		// alongside.
		_datums = repository.enumerateDatumNames(CSVSIDs.WGS84(), epsg); 
		String datums[] = new String[_datums.size()]; 

		
		for(int i=0; i< _datums.size(); i++)
		{
			Datum proj = (Datum)_datums.get(i); 
			datums[i] = ((Datum)_datums.get(i)).name;
			if(proj.datumid.equals(datID))
				currentIndex = i;
			
		}
		if(datumPref != null && datums.length > 0)
		{
			datumPref.setEntries(datums);
			datumPref.setEntryValues(datums);
		}
		
		//update CS direction
		ListPreference directionPref = (ListPreference)findPreference("UserCS.DatumDirection");
		
		// Position 0 is WGS84-to-User and position 1 is User-to-WGS84. createUserCSXML maps
		// position 0 to WGS2USER and any other position to USER2WGS.
		String[] directions = {__("WGS84-to-User"), __("User-to-WGS84")};
		
		if(directionPref != null)
		{
			directionPref.setEntries(directions);
			directionPref.setEntryValues(directions);
			
			// Without a receiver datum, all seven Helmert parameters are reset to zero in storage
			// before the screen shows them.
			if(_datumR==null)
			{
				
				Context cntx = UserCSPreferenceFragment.this.getActivity();
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cntx);
				SharedPreferences.Editor editor = sharedPref.edit();
				
				editor.putString("UserCS.Datum.DX", "0.0");
				editor.putString("UserCS.Datum.DY", "0.0");
				editor.putString("UserCS.Datum.DZ", "0.0");
				editor.putString("UserCS.Datum.RX", "0.0");
				editor.putString("UserCS.Datum.RY", "0.0");
				editor.putString("UserCS.Datum.RZ", "0.0");
				editor.putString("UserCS.Datum.ScaleDifference", "0.0");
				// commit writes synchronously, so the values are in storage before the preferences
				// read them.
				editor.commit();
				
				directionPref.setValueIndex(0);
				
			}
			else
			{
				directionPref.setValueIndex(_datumR.direction==Datum.DatumDirection.WGS2USER?0:1);
			}
		}
		
		_geoid = null;
		_geoids = repository.enumerateGeoids(false);
		
		ListPreference gidoidPref = (ListPreference)findPreference("UserCS.Geoid");
		if(gidoidPref != null)
		{
			gidoidPref.setEnabled(true);
			// One extra slot: entry 0 means ellipsoidal heights with no geoid, so entry k refers
			// to _geoids.get(k-1).
			String[] geoids = new String[_geoids.size()+1];
			geoids[0] = __("Ellipsoidal Height");
			int geoidIndex = 0;
			for(int i=0; i< _geoids.size(); i++)
			{
				GeoidInfo geoid = (GeoidInfo) _geoids.get(i); 
				geoids[i+1] = geoid.name;
				
				// The geoid is matched by file name against the receiver geoid. For example, a
				// match at _geoids index 2 gives list position 3.
				if(_geoidFileNameR != null && geoid.filename!= null && geoid.filename.equals(_geoidFileNameR))
				{
					_geoid= geoid;
					geoidIndex = i+1;
				}
			}
			
			gidoidPref.setEntries(geoids);
			gidoidPref.setEntryValues(geoids);
			if(geoids.length>0)
			{
				gidoidPref.setValueIndex(0);
				_geoid = null;
			}
			
			if(geoidIndex >= 0 && geoidIndex < geoids.length )
				gidoidPref.setValueIndex(geoidIndex);
		}
		else
		{
			_geoid = null;
		}
		
	}
	
	/**
	 * Maps the selected geoid entry back to a GeoidInfo by subtracting one for the leading
	 * "Ellipsoidal Height" entry. Position 0, or a value not found (-1 becomes -2), leaves _geoid
	 * null.
	 */
	public void updateGeoidInfo()
	{
		ListPreference geoidPref = (ListPreference)findPreference("UserCS.Geoid");
		if(geoidPref != null)
		{
			int index = geoidPref.findIndexOfValue(geoidPref.getValue());
			index--;
			if(index >= 0 && _geoids != null && index < _geoids.size() )
			{
				_geoid = (GeoidInfo)_geoids.get(index);
			}
			else
			{
				_geoid = null;
			}
		}
		else
		{
			_geoid = null;
		}
	}
	
	/**
	 * Loads the chosen datum's parameters from the repository and copies them into both the stored
	 * preference values and the text preferences, so the edit dialogs show them.
	 */
	public void updateDatumInfo()
	{
		ListPreference datumPref = (ListPreference)findPreference("UserCS.Datum");
		int index = datumPref.findIndexOfValue(datumPref.getValue());
		
		if(index >=0 && _datums != null &&  index < _datums.size() )
		{
			_datum = (Datum)_datums.get(index);
			
			datumPref.setTitle(__("Datum:")+_datum.name);
			datumPref.setSummary(_datum.name);
			CSRepository repository = CSRepository.getInstance();
			// Fills the shift, rotation and scale fields of _datum in place; the code below reads
			// those fields.
			repository.getDatumParameters(_datum);
			
			Context cntx = UserCSPreferenceFragment.this.getActivity();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cntx);
			SharedPreferences.Editor editor = sharedPref.edit();
			
			editor.putString("UserCS.Datum.DX", ""+_datum.DX);
			editor.putString("UserCS.Datum.DY", ""+_datum.DY);
			editor.putString("UserCS.Datum.DZ", ""+_datum.DZ);
			// Rotations are stored in radians but shown in arcseconds.
			editor.putString("UserCS.Datum.RX", ""+DEG2RAD.Rad2Sec(_datum.RX));
			editor.putString("UserCS.Datum.RY", ""+DEG2RAD.Rad2Sec(_datum.RY));
			editor.putString("UserCS.Datum.RZ", ""+DEG2RAD.Rad2Sec(_datum.RZ));
			// Scale difference is shown in parts per million. For example, 1.5e-6 is shown as 1.5;
			// createUserCSXML multiplies by 1e-6 to reverse this.
			editor.putString("UserCS.Datum.ScaleDifference", ""+ 1e6*_datum.ScaleDifference);
			editor.commit();
			
			JavadEditTextPreference dxETPref = (JavadEditTextPreference)findPreference("UserCS.Datum.DX");
			JavadEditTextPreference dyETPref = (JavadEditTextPreference)findPreference("UserCS.Datum.DY");
			JavadEditTextPreference dzETPref = (JavadEditTextPreference)findPreference("UserCS.Datum.DZ");
			
			JavadEditTextPreference rxETPref = (JavadEditTextPreference)findPreference("UserCS.Datum.RX");
			JavadEditTextPreference ryETPref = (JavadEditTextPreference)findPreference("UserCS.Datum.RY");
			JavadEditTextPreference rzETPref = (JavadEditTextPreference)findPreference("UserCS.Datum.RZ");
			
			JavadEditTextPreference scETPref = (JavadEditTextPreference)findPreference("UserCS.Datum.ScaleDifference");
			
			// The text preferences are set as well as storage, so each on-screen field shows the
			// new value right away.
			dxETPref.setText(""+_datum.DX);
			dyETPref.setText(""+_datum.DY);
			dzETPref.setText(""+_datum.DZ);
			rxETPref.setText(""+DEG2RAD.Rad2Sec(_datum.RX));
			ryETPref.setText(""+DEG2RAD.Rad2Sec(_datum.RY));
			rzETPref.setText(""+DEG2RAD.Rad2Sec(_datum.RZ));
			scETPref.setText(""+ 1e6*_datum.ScaleDifference);
			
			ListPreference directionPref = (ListPreference)findPreference("UserCS.DatumDirection");
			int directionIndex = _datum.direction==Datum.DatumDirection.WGS2USER?0:1;
			
			// Guards against a direction list with fewer entries than the index.
			if(directionIndex < directionPref.getEntryValues().length)
				directionPref.setValueIndex(directionIndex);
		}
		
		
		
	}
	
	
	
	/**
	 * Returns 0.0 for a missing preference, null text or text that does not parse; it only logs
	 * the parse error. A decimal comma is accepted, so " 12,5 " gives 12.5.
	 */
	public double parseDoublePreference(JavadEditTextPreference pref)
	{
		double value = 0.0;
		if(pref==null)
			return value;
		String strVal = pref.getText();
		if(strVal == null)
			return value;
		strVal = strVal.trim();
		strVal = strVal.replace(',', '.');
		try {
			value  = Double.parseDouble(strVal);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Collects every field on the screen into a Datum, a geoid, and projection parameter strings,
	 * and asks the repository to serialize them together with the name and epoch. It also rebuilds
	 * _projParamValues as a side effect.
	 */
	public String createUserCSXML()
	{
		
		JavadEditTextPreference namePref = (JavadEditTextPreference) findPreference("CS.Name");
		String csName = namePref.getText();
		// A null name becomes "User CS"; leading and trailing spaces are removed either way.
		if(csName == null)
			csName = "User CS";
		
		csName = csName.trim();
		
		JavadEditTextPreference epochPref = (JavadEditTextPreference) findPreference("CS.CurrEpoch");
		String epochStr = epochPref.getText();
		if(epochStr == null)
			epochStr = "";
		
		epochStr = epochStr.trim();
		epochStr=epochStr.replace(',', '.');
		double yearEpoch = 0.0;
		try {
			yearEpoch = Double.parseDouble(epochStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// An empty, unparsable or non-positive epoch falls back to the repository's current epoch.
		// For example, "2010,5" gives 2010.5, and "" gives the current epoch.
		if(yearEpoch <=0.0)
			yearEpoch = CSRepository.getCurrentEpoch();
		
		ListPreference directionPref = (ListPreference)findPreference("UserCS.DatumDirection");
		
		// Returns -1 when no value is selected, which the direction mapping below treats as
		// USER2WGS.
		int directionIndex = directionPref.findIndexOfValue(directionPref.getValue());
		
		JavadEditTextPreference dx = (JavadEditTextPreference)findPreference("UserCS.Datum.DX");
		JavadEditTextPreference dy = (JavadEditTextPreference)findPreference("UserCS.Datum.DY");
		JavadEditTextPreference dz = (JavadEditTextPreference)findPreference("UserCS.Datum.DZ");
		
		JavadEditTextPreference rx = (JavadEditTextPreference)findPreference("UserCS.Datum.RX");
		JavadEditTextPreference ry = (JavadEditTextPreference)findPreference("UserCS.Datum.RY");
		JavadEditTextPreference rz = (JavadEditTextPreference)findPreference("UserCS.Datum.RZ");
		
		
		JavadEditTextPreference scale = (JavadEditTextPreference)findPreference("UserCS.Datum.ScaleDifference");
		
		
		
		double dxVal = 0.0;
		try{
		dxVal=parseDoublePreference(dx);
		} catch (NumberFormatException e){};
		
		double dyVal = 0.0;
		try{
		dyVal=parseDoublePreference(dy);
		}catch(NumberFormatException e){};
		
		double dzVal = 0.0;
		try{
		dzVal=parseDoublePreference(dz);
		}catch(NumberFormatException e){};
		
		double rxVal = 0.0;
		try{
		rxVal=parseDoublePreference(rx);
		// Rotations entered in arcseconds are converted to the radians the Datum holds.
		rxVal=DEG2RAD.Sec2Rad(rxVal);
		}catch(NumberFormatException e){};
		
		double ryVal = 0.0;
		try{
		ryVal=parseDoublePreference(ry);
		ryVal=DEG2RAD.Sec2Rad(ryVal);
		}catch(NumberFormatException e){};
		
		double rzVal = 0.0;
		try{
		rzVal=parseDoublePreference(rz);
		rzVal=DEG2RAD.Sec2Rad(rzVal);
		}catch(NumberFormatException e){};
		
		double scaleVal = 0;
		try{
		// Entered in parts per million. For example, 2.0 becomes 2e-6.
		scaleVal=parseDoublePreference(scale)*1e-6;
		}catch(NumberFormatException e){};
		
		Datum datum =new Datum();
		datum.DX = dxVal;
		datum.DY = dyVal;
		datum.DZ = dzVal;
		
		datum.RX = rxVal;
		datum.RY = ryVal;
		datum.RZ = rzVal;
		
		datum.ScaleDifference = scaleVal;
		
		datum.direction = directionIndex==0?DatumDirection.WGS2USER:DatumDirection.USER2WGS;
		
		GeoidInfo geoid = null;
		ListPreference geoidPref = (ListPreference)findPreference("UserCS.Geoid");
		if(geoidPref != null)
		{
			int index = geoidPref.findIndexOfValue(geoidPref.getValue());
			// Same off-by-one mapping as updateGeoidInfo, but into a local variable, so _geoid is
			// not changed here.
			index--;
			if(index >= 0 && _geoids != null && index < _geoids.size() )
			{
				geoid = (GeoidInfo)_geoids.get(index);
			}
		}
		
		// Values are read in _projParams order, so index i here matches parameter i and preference
		// key Param(i+1), as the scale check in addCSClicked requires.
		_projParamValues = new ArrayList();
		
		ConvertAndFormat cnvFormat = ConvertAndFormat.getInstance();
		
		if(_projParams!=null)
		{
			for(int i=0; i< _projParams.size(); i++)
			{
				ProjectionParameter param = (ProjectionParameter) _projParams.get(i); 
				
				JavadEditTextPreference ppref = (JavadEditTextPreference)findPreference("UserCS.Projection.Param"+(i+1)); 
				
				String paramValue = ppref.getText(); 
				if(paramValue==null)
					paramValue = "";
				_projParamValues.add(paramValue);
			}
		}

		CSRepository repository = CSRepository.getInstance();
		// The ellipsoid and projection come from the fields set by the update methods, not from
		// the list preferences directly. They are null if no selection has been resolved yet.
		String csXML = repository.createJCSXML( 
				csName, 
				_ellipsoid,
				datum,
				_projection,
				_projParams,
				_projParamValues,
				yearEpoch,
				geoid);          
		return csXML;
		
	}
	
	/**
	 * Resolves the selected ellipsoid and shows its axis and inverse flattening. An invalid index
	 * keeps the previously resolved ellipsoid.
	 */
	public void updateEllipsoidInfo()
	{
		ListPreference elipsPref = (ListPreference)findPreference("UserCS.Ellipsoid");
		if(elipsPref==null)
			return;
		int index = elipsPref.findIndexOfValue(elipsPref.getValue());
		if(index >=0 && _ellipsoids != null &&  index < _ellipsoids.size() )
		{
			_ellipsoid = (Ellipsoid)_ellipsoids.get(index);
		}
		
		if(_ellipsoid != null)
		{
			elipsPref.setTitle(__("Ellipsoid:")+_ellipsoid.name);
			double rf = 0;
			// A zero flattening (a sphere) would divide by zero, so RF is shown as 0 in that case.
			if(Math.abs(_ellipsoid.F) > 1e-9) 
				rf = 1/_ellipsoid.F;
			elipsPref.setSummary("A="+_ellipsoid.A+"  RF="+rf);
		}
	}
	

	
	
	/**
	 * Reloads the editable parameters of the selected projection, shows one slot per parameter
	 * from the ten fixed Param slots, and writes a formatted default value for each. parameters
	 * may be null; otherwise it supplies receiver values matched by 1-based index.
	 */
	public void updateProjectionParameters(ArrayList parameters)
	{
		CSRepository repository = CSRepository.getInstance();
		ListPreference elipsPref = (ListPreference)findPreference("UserCS.Projection");
		
		int index = elipsPref.findIndexOfValue(elipsPref.getValue());
		if(index >=0 && _projections != null && index < _projections.size() )
		{
			_projection =  (Projection)_projections.get(index);
			_projParams =  repository.enumerateProjectionParameters(_projection .prjid);
			
			for(int i=0; i< _projParams.size(); i++)
			{
				ProjectionParameter param = (ProjectionParameter)_projParams.get(i); 
				
				// Semi-major axis, flattening and prime meridian are excluded from the editable
				// list.
				if(param.parameterid.guid.equals("PAR_SEMI_MAJOR_AXIS") ||
						param.parameterid.guid.equals("PAR_FLATTENING") ||
						param.parameterid.guid.equals("PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE"))
				{
					_projParams.remove(i);
					// recheck the element that moved into position i
					i--;
				}
				
			}
			
			String[] keys = new String[10];
			keys[0] = "UserCS.Projection.Param1";
			keys[1] = "UserCS.Projection.Param2";
			keys[2] = "UserCS.Projection.Param3";
			keys[3] = "UserCS.Projection.Param4";
			keys[4] = "UserCS.Projection.Param5";
			keys[5] = "UserCS.Projection.Param6";
			keys[6] = "UserCS.Projection.Param7";
			keys[7] = "UserCS.Projection.Param8";
			keys[8] = "UserCS.Projection.Param9";
			keys[9] = "UserCS.Projection.Param10";
			
			Context cntx = UserCSPreferenceFragment.this.getActivity();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cntx);
			Editor editor = sharedPref.edit();
			
			// Created once and kept for the life of the fragment, so removed slot preferences can
			// be added back when a later projection has more parameters.
			if(_projectionParamPreferences == null)
				_projectionParamPreferences = new Preference[10];
			
			PreferenceCategory category = (PreferenceCategory)findPreference("UserCS.Projection.Category");
			
			
			for(int i=0; i<keys.length; i++)
			{
				 // Every slot value is cleared before defaults are written, so a slot keeps no
				 // text from the previous projection.
				 editor.remove(keys[i]);
				 
				 
				 Preference pref = (Preference)findPreference(keys[i]);
				 
				 // A slot missing from the screen was removed earlier. It is put back from the
				 // cache if the new projection needs it.
				 if(pref==null && i < _projParams.size())
				 {
					 pref = _projectionParamPreferences[i]; 
					 if(pref != null)
					 {
						 category.addPreference(pref);
					 }
				 }
				 
				 if(pref==null)
					 continue;
				 
				 
				 if(i < _projParams.size())
				 {
					 ProjectionParameter param = (ProjectionParameter)_projParams.get(i); 
					 if(pref instanceof JavadEditTextPreference)
					 {
						 JavadEditTextPreference textPref = (JavadEditTextPreference)pref;
						 String paramName = param.name;
						 if(paramName.equals("Longitude of natural origin"))
							 paramName = "Central meridian";
						 
						 textPref.setTitle(__(paramName));
						 textPref.setDialogTitle(__(paramName));
						 TextView textView = (TextView)textPref.getEditText();
						 if(textView != null)
						 {
							 // Angle, latitude, longitude and string values use the text keyboard,
							 // because they are entered as formatted text rather than as a plain
							 // signed decimal.
							 if( param.type.equals("angle") || param.type.equals("latitude") || param.type.equals("longitude") || param.type.equals("string"))
								 textView.setInputType(InputType.TYPE_CLASS_TEXT);
							 else
								 textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						 }
					 }
				 }
				 else
				 {
					 // Unused slots are cached and then removed from the category, so only as many
					 // fields as parameters are shown.
					 _projectionParamPreferences[i] = pref; 
					 category.removePreference(pref);
				 }
				 
			}
			// The removals are committed before the new values are written with a second editor.
			editor.commit();
			
			editor = sharedPref.edit(); 
			for(int i=0; i< _projParams.size(); i++)
			{
				// Only the first ten parameters have a slot; any beyond that get no field and no
				// stored value.
				if(i<10)
				{
					ProjectionParameter param = (ProjectionParameter)_projParams.get(i); 
					int pIndex = param.index;
					String name = param.name;
					
					double defDoubleValue = 0.0;
					
					// Any scale-factor parameter defaults to 1.0 rather than 0, so a new
					// transverse Mercator starts with scale 1.0 and passes the check in
					// addCSClicked.
					if(param.parameterid.guid.indexOf("SCALE_FACTOR")!=-1)
						defDoubleValue =1.0;
					
					if(parameters!=null)
					{
						for(int j=0; j<parameters.size(); j++)
						{
							// Receiver values are matched by their 1-based parameter index against
							// the slot number. The first match wins, and a missing match keeps the
							// default.
							if(parameters.get(j)!=null && ((ProjectionParameterValue)parameters.get(j)).parameter!=null 
									&& ((ProjectionParameterValue)parameters.get(j)).parameter.index==(i+1))
							{
								ProjectionParameterValue pvalueInt = (ProjectionParameterValue)parameters.get(j); 
								if(pvalueInt != null)
								{
									defDoubleValue = pvalueInt.numberValue;
								}
								break;
							}            	  
						}
						
					}
					
					String type = param.type;
					if(type == null)
						type = "";
					if(name == null)
						name = "";
					
					String key = keys[i]; 
					if(key == null || key.length() <=0)
						continue;
					
					String val = sharedPref.getString(key, "");
					String textVal = "";
					
					// Latitude and longitude values are in radians and are stored as formatted
					// degree strings. A name containing "atitude" or "ongitude" is enough,
					// whatever the type.
					if(type.equals("latitude") || name.indexOf("atitude") != -1)
					{
						textVal = CoordinateFormat.latitudeToString(DEG2RAD.Rad2Deg(defDoubleValue), new LatLonFormat());
						editor.putString(key, textVal);
					} 
					else if(type.equals("longitude") || name.indexOf("ongitude") != -1)
					{
						textVal = CoordinateFormat.longitudeToString(DEG2RAD.Rad2Deg(defDoubleValue), new LatLonFormat());
						editor.putString(key, textVal);
					}
					else if(type.equals("angle"))
					{
						// The value is truncated to an int before formatting, so the fraction is
						// dropped.
						textVal = CoordinateFormat.angleIntegerToString((int)defDoubleValue);
						editor.putString(key, textVal);
					}
					else if(type.equals("string"))
					{
						// String parameters always start empty; receiver values are not applied to
						// them.
						editor.putString(key, "");
						continue;
					}
					else if(type.equals("scale"))
					{
						editor.putString(key, ""+defDoubleValue);
					}
					else if(param.type.equals("length"))
					{
						editor.putString(key, ""+defDoubleValue);
					}
					
					
				}
			}
			editor.commit();
		}
		
	}

	/**
	 * Slot preferences removed from the category, indexed by slot position; entries stay null for
	 * slots that were never removed.
	 */
	public Preference[] _projectionParamPreferences;

}
