/*
 * Lets the user view and edit a stored RTK base. onResume loads the base by database id, fills the
 * name, id, coordinate and antenna views, and wires the buttons. Positions are kept in the base's
 * own frame (WGS84 or NAD83); getRTKBaseCoordinateWGS84 converts them to WGS84 and setCoordinates
 * shows them in the current coordinate system. The spinner swaps that system only for one redraw.
 * The shared state is _object, the edited _antenna and _altitude0. On Apply, saveRTKBase compares
 * the typed position and antenna with the stored ones and, after confirmation, moves the base and
 * its rover points through MoveRTKBase before updateRTKBase writes the record.
 */
package com.eldenia.storage.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class RTKBaseActivity extends JavadActivity {
	/**
	 * Base record being edited, looked up in onResume; it stays null when the intent has no id or
	 * no record matches, and Apply is then disabled.
	 */
	public RTKBase _object;
	
	/**
	 * Starts as the stored altitude and is replaced by newAltitude when the antenna editor
	 * returns; getRTKBaseCoordinateWGS84 uses it instead of the record's altitude for every
	 * displayed height.
	 */
	public double _altitude0; // in the base coordinate system
	/**
	 * Set only on the first setCoordinates call, to the base position in the coordinate system
	 * current at that moment.
	 */
	public Coordinate _coordinate0;
	/**
	 * Antenna as edited on this screen; it is handed to the antenna editor through a static setter
	 * and compared with the record's antenna fields to detect a change.
	 */
	public AntennaData _antenna;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_rtkbase);
	}


	@Override
	public void onResume() {
		super.onResume();
		JobDB db = JobDB.getInstance();
		RTKBase vbBase=null;
		Intent activityRequest = getIntent();
		if(activityRequest.hasExtra("RTKBaseId")){
			// The id travels as a long extra and is narrowed to int for the lookup.
			_object = db.findRTKBaseByDbId((int)activityRequest.getLongExtra("RTKBaseId", -1));
			if(_object != null){
				// A base found under the same GUID decides whether Restore is shown further down.
				vbBase = db.findVBRTKBaseByGUID(_object.guid);
				// Height type 1 is passed as the slant flag.
				_antenna = new AntennaData(_object.antennaID, _object.antennaHeight, _object.antennaHeightType==1, _object.antennaVerticalHeightOffset);
				
				_altitude0 = _object.altitude;

				setTextForEditText((EditText)findViewById(R.id.editName),_object.name);
				setTextForEditText((EditText)findViewById(R.id.editId),""+_object.baseid);
				setCoordinates(_object);

				TextView referenceFrameText = (TextView)findViewById(R.id.textReferenceFrameValue);
				// Records in any non-WGS84 frame are labelled NAD83(2011), the same test that
				// getRTKBaseCoordinateWGS84 uses to convert them.
				referenceFrameText.setText(isNadRefFrame(_object) ? "NAD83(2011)" : CSGUID.WGS84GUID());
				Spinner cs = (Spinner)findViewById(R.id.spinnerCoordinateSystem);
				final CSFavorites csfavorites = CSFavorites.getInstance();
				_cses = csfavorites.getUserCSIDs();
				 ArrayList<String> names = new ArrayList<String>();
				 // Unresolvable favorites are removed and i is stepped back so the element shifted
				 // into slot i is not skipped; this keeps _cses index-aligned with names and the
				 // spinner positions.
				 for(int i=0;i<_cses.size();i++)
				 {
					 CS	cs0=csfavorites.findOrAddCSFavorite(_cses.get(i));
					 if(cs0!=null)names.add(cs0.name);
					 else { _cses.remove(i); i--;}
				 }
			     setSpinnerAdapter(cs, names);
			     ConvertAndFormat caf = ConvertAndFormat.getInstance();
				 final CSGUID savedCS= caf.getCWS().csid;
				 // pos stays -1 when the current system is not among the favorites.
				 int pos=-1;
				 for(int i=0;i<_cses.size();i++)
					if(savedCS.equals(_cses.get(i)))
						{pos=i;break;}
				cs.setSelection(pos);
			    cs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			    {

					@Override
					public void onItemSelected(AdapterView<?> parent, View aview,
							int position, long id) {
						// Switches the current system only for the redraw and then restores it, so
						// picking an entry changes the display but not the saved setting.
						ConvertAndFormat caf = ConvertAndFormat.getInstance();
						final CSGUID savedCS= caf.getCWS().csid;
						caf.setCWS(_cses.get(position));
						setCoordinates(_object);
						caf.setCWS(savedCS);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
					}
			    	    	
			    	
			    });
				
				
				String slantANT = ConvertAndFormat.getInstance().antennaHeightToLongString(_antenna);
				
				// The antenna id with any NONE text removed is the first button line; the
				// formatted height is the second.
				String navName= _antenna.antennaID.replace("NONE","").trim();
				final Button antButton=(Button)findViewById(R.id.buttonAntenna);
				antButton.setText(navName+"\n"+slantANT);
				antButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The editor gets the antenna from a static slot instead of the intent;
						// request code 100 is matched in onActivityResult.
						SurveyPointAntennaActivity.setAntenna(_antenna);
						Intent antennaIntent = new Intent(RTKBaseActivity.this, SurveyPointAntennaActivity.class);
						startActivityForResult(antennaIntent, 100);
					}
				});
				
				final Button jpsButton = (Button)findViewById(R.id.buttonJpsFile);
				final String fname = _object.jpsfilename;
				// The file button is shown only when a non-empty file name is stored.
				if(fname != null && fname.length() > 0){
					jpsButton.setVisibility(View.VISIBLE);
					jpsButton.setText(__("File name:")+_object.jpsfilename);
					
				} else {
					jpsButton.setVisibility(View.GONE);
				}
				
				final Button roverPoints = (Button)findViewById(R.id.buttonRoverPointsCount);
				// Counts the rover points that refer to this base's GUID.
				ArrayList	points = db.vbrtkPreparePoints(_object.guid);
				roverPoints.setText(String.format(__("%d RTK points from this base"),points.size()));
				roverPoints.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						SurveyPointAntennaActivity.setAntenna(_antenna);
						Intent it = new Intent(RTKBaseActivity.this, RoverPointsFromBaseActivity.class);
						// BaseId carries the GUID, not the database id used by RTKBaseId.
						it.putExtra("BaseId", _object.guid);
						startActivity(it);
						
					}
				});
				
			}// if(_object != null)
		}
		
		hideSoftKeyboard();
	     final Button reset=(Button)findViewById(R.id.buttonRestore);
	     // Restore is offered only when a base was found under this GUID.
	     reset.setVisibility(vbBase != null ? View.VISIBLE : View.GONE);
	     reset.setOnClickListener(new View.OnClickListener() {
	    	 @Override
	    	 public void onClick(View v) {
	    		new AlertDialog.Builder(RTKBaseActivity.this)
	    		.setTitle(__("Restore RTK Base"))          
	     		.setMessage(__("Do you want to restore RTK base before modification?"))
	     		.setIcon(android.R.drawable.ic_dialog_alert)
	     		.setNegativeButton(__("Close"), null)
		     	.setPositiveButton(__("Restore"), new DialogInterface.OnClickListener(){    
		     	   @Override
		     	   public void onClick(DialogInterface dialog, int which) {
		     		   restoreRTKBase();
		     	   }
		     	  }).show();
	     	 }
	    });

		Button applyButton = (Button)findViewById(R.id.buttonApply);
		if(applyButton != null){
			applyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveRTKBase();
				}
			});
		}
		// Apply stays disabled when no record was loaded.
		applyButton.setEnabled(_object == null ? false:true);

		Button cancelButton = (Button)findViewById(R.id.buttonCancel);
		if(cancelButton != null){
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					navigateUpFromSameTask();
				}
			});
		}

	}

	// The antenna editor returned: recompute the altitude for the new antenna
	@Override
	public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 100) {
			// _altitude0 now carries the height change between the stored and the edited antenna,
			// and the redraw picks it up through getRTKBaseCoordinateWGS84.
			_altitude0 = newAltitude();
			setCoordinates(_object);
		}
	}

	/**
	 * Redraws from the base stored under the same GUID and takes over its antenna; returns false,
	 * changing nothing, when there is no such base. Heights still come from _altitude0, and
	 * nothing is written until Apply.
	 */
	public boolean restoreRTKBase() {
		JobDB db = JobDB.getInstance(); 
		RTKBase base = db.findVBRTKBaseByGUID(_object.guid);
		if(base == null) return false;
		setCoordinates(base);
		_antenna = new AntennaData(base.antennaID, base.antennaHeight, base.antennaHeightType==1, base.antennaVerticalHeightOffset);
		String slantANT = ConvertAndFormat.getInstance().antennaHeightToLongString(_antenna);
		String navName= _antenna.antennaID.replace("NONE","").trim();
		final Button antButton=(Button)findViewById(R.id.buttonAntenna);
		antButton.setText(navName+"\n"+slantANT);
		return true;
	}


	/**
	 * Compares the typed position with the stored one as grid coordinates of the current system.
	 * Example: dn 0.00006, de 0.00008 and dh 0 give len 0.0001, which is not above the threshold,
	 * so with an unchanged antenna it only calls updateRTKBase and closes, with no dialog.
	 */
	public void saveRTKBase() {
		Coordinate userWGS84 = getCoordinate();
		Coordinate originalWGS84 = getRTKBaseCoordinateWGS84(_object);
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// toCWSGrid is used for its effect on the argument, so n(), e() and h() below are grid
		// values.
		caf.toCWSGrid(userWGS84);
		caf.toCWSGrid(originalWGS84);
		double dn = userWGS84.n() - originalWGS84.n();
		double de = userWGS84.e() - originalWGS84.e();
		double dh = userWGS84.h() - originalWGS84.h();
		double len = Math.sqrt(dn * dn + de * de + dh * dh); 
		boolean antennaChanged = false;
		if(_antenna != null){
			antennaChanged = !_antenna.isEqual(_object.antennaID, _object.antennaHeight, _object.antennaHeightType == 1, _object.antennaVerticalHeightOffset);
		}
		if(len > 0.0001 || antennaChanged){
			String slen = caf.heightToStringWithUnits(len);
			String sdn = caf.heightToStringWithUnits(dn);
			String sde = caf.heightToStringWithUnits(de);
			String sdh = caf.heightToStringWithUnits(dh);
			
			// numRovers stays 0 when no point list comes back.
			int numRovers = 0;
			JobDB db = JobDB.getInstance();
			ArrayList points = db.vbrtkPreparePoints(_object.guid);
			if(points != null) numRovers = points.size();
			
			String msg = String.format(__("Do you want to move the RTK base for %1$s (dn:%2$s de:%3$s dh:%4$s)"), slen, sdn, sde, sdh) +"\n";
			msg += String.format(__("And move all %d rover points from it"),numRovers);
			
	        new AlertDialog.Builder(RTKBaseActivity.this)          
	      		.setTitle(__("Modify RTK Base"))          
	       		.setMessage(msg)
	       		.setIcon(android.R.drawable.ic_dialog_alert)
	       		.setNegativeButton(__("Close"), null)
		       	.setPositiveButton(__("Move"), new DialogInterface.OnClickListener(){    
		      	   @Override
		      	   public void onClick(DialogInterface dialog, int which) {
		      		 // The base is moved first, then name, id and altitude are written, then the
		      		 // screen closes; Close leaves the record and the screen as they were.
		      		 MoveRTKBase();
		      		 updateRTKBase();
		      		 navigateUpFromSameTask();
		      	   }
		      	  }).show();
			return;
		}
		updateRTKBase();
		navigateUpFromSameTask();
	}

	/**
	 * Converts the typed position into the base's own frame and passes it with the record to
	 * JobDB.vbrtkBase; returns false without moving anything when a conversion fails.
	 */
	public boolean MoveRTKBase() {
		Coordinate coordinate = getCoordinate();
		if(!coordinateToBase(coordinate)) return false;
        JobDB.getInstance().vbrtkBase(_object, coordinate);
		return true;
		
	}

	/**
	 * Shows the base position in the current system plus its ARP and APC heights: ARP adds the
	 * antenna's vertical distance and APC its full height. Without antenna parameters both equal
	 * the base height. A null base leaves the views untouched.
	 */
	public void setCoordinates(RTKBase base) {
		if(base == null) return;
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate wgs84APC = getRTKBaseCoordinateWGS84(base);
		Coordinate wgs84ARP = wgs84APC.clone();
		Coordinate wgs84TRM = wgs84APC.clone();
		// toCWS changes wgs84APC itself, so the two cws clones start from the converted value,
		// while wgs84ARP and wgs84TRM, cloned earlier, stay in WGS84.
		caf.toCWS(wgs84APC);
		Coordinate cwsARP = wgs84APC.clone();
		Coordinate cwsTRM = wgs84APC.clone();
		AntennaDB db = AntennaDB.getInstance();
		AntennaParameters params = db.getParametersForAntenna(base.antennaID);
		
		if(params != null){
			double arpheight = base.antennaHeight + base.antennaVerticalHeightOffset;
			// Type 1 is a slant reading converted to vertical through the antenna parameters;
			// otherwise the vertical distance is the height plus the offset, e.g. 1.5 with offset
			// 0.1 gives 1.6.
			double drp = base.antennaHeightType == 1 ? params.computeVerticalFromSlant(base.antennaHeight) : arpheight;
			double trm = base.antennaHeightType == 1 ? params.computeFullHeightFromSlant(base.antennaHeight, base.antennaVerticalHeightOffset) : 
														params.computeFullHeightFromVertical(base.antennaHeight, base.antennaVerticalHeightOffset);
			cwsARP.setH(cwsARP.h() + drp);
			cwsTRM.setH(cwsTRM.h() + trm);
			wgs84ARP.setH(wgs84ARP.h() + drp);
			wgs84TRM.setH(wgs84TRM.h() + trm);
		}
		
		if(_coordinate0 == null) _coordinate0 = wgs84APC.clone();
		
		String[] names = caf.getLongCoordinateNamesForCS(wgs84APC.csid);
		String[] cws = caf.coordinateToStrings(wgs84APC);
		String[] arp = caf.coordinateToStrings(cwsARP);
		String[] trm = caf.coordinateToStrings(cwsTRM);
		String[] warp = caf.coordinateToStrings(wgs84ARP);
		String[] wtrm = caf.coordinateToStrings(wgs84TRM);
		TextView nameNorth = (TextView)findViewById(R.id.textNorth);
		TextView nameEast = (TextView)findViewById(R.id.textEast);
		TextView nameHeight = (TextView)findViewById(R.id.textHeight);
		TextView nameHARP = (TextView)findViewById(R.id.textHeightARPTitle);
		TextView nameHAPC = (TextView)findViewById(R.id.textHeightAPCTitle);
		EditText editNorth = (EditText)findViewById(R.id.editNorth);
		EditText editEast = (EditText)findViewById(R.id.editEast);
		EditText editHeight = (EditText)findViewById(R.id.editHeight);
		TextView	heightARP = (TextView)findViewById(R.id.textHeightARP);
		TextView	heightAPC = (TextView)findViewById(R.id.textHeightAPC);

		// Each array is used only when it holds at least north, east and height; otherwise the
		// matching views keep their previous text.
		if (names != null && names.length >= 3) {
			nameNorth.setText(names[0]);
			nameEast.setText(names[1]);
			nameHeight.setText(names[2]);
			nameHARP.setText(names[2]+" ARP");
			nameHAPC.setText(names[2]+" APC");
		}
		if (cws != null && cws.length >= 3) {
			setTextForEditText(editNorth, cws[0]);
			setTextForEditText(editEast,  cws[1]);
			setTextForEditText(editHeight,cws[2]);
		}
		if(arp != null && arp.length >= 3){
			// The height appears in the current system with the WGS84 value in parentheses.
			heightARP.setText(arp[2]+" (WGS84 "+warp[2]+")");
		}
		if(trm != null && trm.length >= 3){
			heightAPC.setText(trm[2]+" (WGS84 "+wtrm[2]+")");
		}
		
	}

	/**
	 * Converts a coordinate from the current system to WGS84 in place and, for NAD records, on to
	 * NAD83 with epoch 2010.0. False means a step failed; after a failed NAD step the coordinate
	 * is left in WGS84.
	 */
	public boolean coordinateToBase(Coordinate coordinate) {
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if(!caf.toWGS84(coordinate)) return false;
		if(isNadRefFrame(_object)) {
			// One-element arrays serve as output parameters; angles go in and come out in radians.
			double[] lat = new double[1];
			double[] lon = new double[1];
			double[] alt = new double[1];
			if(!caf.WGS2NAD_2010(DEG2RAD.Deg2Rad(coordinate.lat()), DEG2RAD.Deg2Rad(coordinate.lon()), coordinate.alt(), lat, lon, alt))
				return false;
			coordinate.setLat(DEG2RAD.Rad2Deg(lat[0]));
			coordinate.setLon(DEG2RAD.Rad2Deg(lon[0]));
			coordinate.setAlt(alt[0]);
			coordinate.setTime(2010.0);
		}
		return true;
	}


	/**
	 * Copies name and id from the form into the record and, when the antenna differs, a new
	 * altitude from newAltitude. It writes the record only if something changed and returns
	 * whether it did. A non-numeric id is stored as 0.
	 */
	public boolean updateRTKBase() {
		boolean modified = false;
		String name = ((EditText)findViewById(R.id.editName)).getText().toString();
		if(!name.equals(_object.name)) {
			modified = true;
			_object.name = name;
		}
		String id = ((EditText)findViewById(R.id.editId)).getText().toString();
		int baseid = 0;
		try {
			baseid = Integer.parseInt(id);
		} catch (NumberFormatException e) {
		}
		if(_object.baseid != baseid){
			_object.baseid = baseid;
			modified = true;
		}
		if(_antenna != null && !_antenna.isEqual(_object.antennaID, _object.antennaHeight, _object.antennaHeightType == 1, _object.antennaVerticalHeightOffset)) {
			_object.altitude = newAltitude();
			modified = true;
		}
		
		
		if(modified) {
			JobDB db = JobDB.getInstance();
			db.updateRTKBase(_object.dbid, _object);
		}
		
		return modified;
	}
	
	/**
	 * Shifts the stored altitude by the difference between the old and the new antenna's full
	 * heights. With altitude 100.0, old full height 1.8 and new 2.0 it returns 100.0 + (1.8 - 2.0)
	 * = 99.8. A NaN height counts as 0. If the old antenna has no parameters, the stored altitude
	 * is returned unchanged.
	 */
	public double newAltitude() {
		double oldAltitude = _object.altitude;
	    double fullToArpOld = 0.0;
		double fullToArpNew = 0.0;
		
		AntennaDB adb = AntennaDB.getInstance();
		AntennaParameters params = adb.getParametersForAntenna(_antenna.antennaID);
		if(_antenna.isSlant) {
			fullToArpNew = params.computeFullHeightFromSlant(_antenna.antennaHeight, _antenna.antennaVerticalOffset);
		} else {
			fullToArpNew = params.computeFullHeightFromVertical(_antenna.antennaHeight, _antenna.antennaVerticalOffset);
		}
		if(Double.isNaN(fullToArpNew)) fullToArpNew = 0.0; 
		
		params = adb.getParametersForAntenna(_object.antennaID);
		if(params != null) {
			if(_object.antennaHeightType == 1) {
				fullToArpOld = params.computeFullHeightFromSlant(_object.antennaHeight, _object.antennaVerticalHeightOffset);
			} else {
				fullToArpOld = params.computeFullHeightFromVertical(_object.antennaHeight, _object.antennaVerticalHeightOffset);
			}
			if(Double.isNaN(fullToArpOld)) fullToArpOld = 0.0;
			oldAltitude = _object.altitude + (fullToArpOld - fullToArpNew);
		}

		return oldAltitude;
	}

	/**
	 * Coordinate system ids in spinner order, so a spinner position indexes this list directly.
	 */
	public ArrayList<CSGUID> _cses;

	/**
	 * A null base, a null or empty frame name and CSG_WGS_84 all count as WGS84; any other name is
	 * treated as NAD.
	 */
	public boolean isNadRefFrame(RTKBase base) {
		if(base == null) return false;
		boolean isNadRefFrame = base.referenceFrame != null && base.referenceFrame.length() > 0 && !base.referenceFrame.equals("CSG_WGS_84");
		return isNadRefFrame;
	}

	/**
	 * Parses the north, east and height fields as a coordinate in the current coordinate system,
	 * not in WGS84.
	 */
	public Coordinate getCoordinate() {
		String[] obj = new String[3]; 
		
		EditText editNorth = (EditText)findViewById(R.id.editNorth);
		EditText editEast = (EditText)findViewById(R.id.editEast);
		EditText editHeight = (EditText)findViewById(R.id.editHeight);

		obj[0] = editNorth.getText().toString();
		obj[1] = editEast.getText().toString();
		obj[2] = editHeight.getText().toString();

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate coordinate = caf.stringsToCoordinate(obj, caf.getCWS().csid);
		
		return coordinate;
	}

	/**
	 * Builds a WGS84 coordinate at the current epoch from the record's latitude, longitude and
	 * _altitude0. For NAD records the point goes through NAD2WGS in radians; if that fails, the
	 * NAD values are used as they are.
	 */
	public Coordinate getRTKBaseCoordinateWGS84(RTKBase base) {
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		boolean nad = isNadRefFrame(base);
		double lat = base.latitude;
		double lon = base.longitude;
		double alt = _altitude0;
		if(nad) {
			double[] wgsLat = new double[1];
			double[] wgsLon = new double[1];
			double[] wgsAlt = new double[1];
			if(caf.NAD2WGS(DEG2RAD.Deg2Rad(lat), DEG2RAD.Deg2Rad(base.longitude), _altitude0, wgsLat, wgsLon, wgsAlt)) {
				lat = DEG2RAD.Rad2Deg(wgsLat[0]);
				lon = DEG2RAD.Rad2Deg(wgsLon[0]);
				alt = wgsAlt[0];
			}
		}
		Coordinate coordinate = Coordinate.WGS84Coordinate(lat, lon, alt, caf.getCurrentEpoch());
		return coordinate;
	}
	
}
