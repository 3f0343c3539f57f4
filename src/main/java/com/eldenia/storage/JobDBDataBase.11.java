package com.eldenia.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class JobDBDataBase {

	public class TTableDecl 
	{
		public String name;
		public String sql;
		public int version1;
		public int version2;

		public TTableDecl(String name, String sql, int version1, int version2)
		{
			this.name = name;
			this.sql = sql;
			this.version1 = version1;
			this.version2 = version2;
		}
	}

	public SQLiteDatabase _jobdb;
	
	/**
	 * Schema version of the open job database, -1 until set; every version check fails at -1, so
	 * only the base columns are written.
	 */
	public int _db_version = -1;
		
	public ContentValues valuesForTrajectory(SurveyTrajectory traj) 
	{
		ContentValues values = new ContentValues();
				
		// The id is put only for a positive dbid; otherwise it is left out so an insert lets
		// SQLite choose the row id.
		if (traj.dbid>0)
			values.put("id", traj.dbid); 
		
		values.put("name", correctName(traj.name));
		values.put("comment", (traj.description!=null) ? traj.description : "");
		values.put("code", (traj.code!=null) ? traj.code : "");
			
		// Without a base or its guid the base coordinate is stored as 0,0,0.
		values.put("baseLat",(traj.base!=null && traj.base.guid!=null) ? traj.base.guid.latitude() : 0.0);
		values.put("baseLon",(traj.base!=null && traj.base.guid!=null) ? traj.base.guid.longitude() : 0.0);
		values.put("baseAlt",(traj.base!=null && traj.base.guid!=null) ? traj.base.guid.altitude() : 0.0);
		
		values.put("antennaID",traj.antenna_id);
		values.put("antennaHeight",traj.antenna_height);
		values.put("antennaHeightType",traj.isAntennaHeightSlant ? 1 : 0);
					
		values.put("surveyinfo", traj.survey_info_id);
			
		values.put("begintime",traj.starttime);
		values.put("endtime",traj.endtime);

		// These columns are written only for schema versions that have them; putting a column the
		// table lacks would make the insert or update fail.
		if (_db_version >= 12)
		{
			values.put("surveySettings", traj.survey_settings_id);
			values.put("correctionSource", traj.survey_correction_source_id);
			values.put("gnssReceiver", traj.survey_gnss_receiver_id);
		}
		if (_db_version >= 14) 
		{
			values.put("AntennaVerticalOffset", traj.antenna_vertical_offset);
		}
			
		return values;
	}
	
	public ContentValues valuesForSurveyTrajectory(SurveyTrajectory traj) 
	{
		ContentValues values = new ContentValues();
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
				
		if (traj.dbid>0)
			values.put("id", traj.dbid); 
		
		values.put("name", correctName(traj.name));
		values.put("comment", (traj.description!=null) ? traj.description : "");
		values.put("code", (traj.code!=null) ? traj.code : "");
		values.put("coordinatesystem", "");
		values.put("baseLat", (traj.base!=null && traj.base.guid!=null) ? traj.base.guid.latitude() : 0.0);
		values.put("baseLon", (traj.base!=null && traj.base.guid!=null) ? traj.base.guid.longitude() : 0.0);
		values.put("baseAlt", (traj.base!=null && traj.base.guid!=null) ? traj.base.guid.altitude() : 0.0);
			
		values.put("surveyinfo", traj.survey_info_id);
			
		values.put("cwscoordinatesystem", getCWSId().toString());
		
		if (_db_version >= 12)
		{
			values.put("surveySettings", traj.survey_settings_id);
			values.put("correctionSource", traj.survey_correction_source_id);
			values.put("gnssReceiver", traj.survey_gnss_receiver_id);
		}
			
		return values;
	}
	
	
	public ContentValues valuesForTrajectoryEpoch(GPSEpoch ep, SurveyTrajectory traj) 
	{
		String cws_north = "",cws_east="",cws_height="";
		String coordinateSystem = "";
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();

		// Without an epoch or coordinate the CWS strings and coordinate system stay empty.
		if (ep != null)
		{
			Coordinate coord = ep.getCoordinateClone();
				
			if (coord != null)
			{
				Coordinate cws = coord.clone();
				cnv.toCWS(cws);
				String []cws_str = cnv.coordinateToStrings(cws);
				coordinateSystem = cws.csid.toString();

				// The CWS strings are used only when at least north, east and height are returned;
				// otherwise they stay empty.
				if (cws_str!=null && cws_str.length>2)
				{
					cws_north = cws_str[0];
					cws_east = cws_str[1];
					cws_height = cws_str[2];
				}
			}
		}
		
		ContentValues values = new ContentValues();
				
		if (ep.dbid>0)
			values.put("id", ep.dbid);
			
		values.put("trajectoryid", traj.dbid );
		values.put("trajectoryname", traj.name );

		values.put("coordinatesystem", "");

		// lat/lon/height coordinate of the epoch
		Coordinate coord = ep.getCoordinateLatLon();
		if (coord != null)
		{
			values.put("lat",coord.lat());
			values.put("lon",coord.lon());
			values.put("hgt",coord.alt());
		}
		// From schema version 37 the flag records whether lat, lon and hgt were written for this
		// row.
		if (_db_version >= 37)
		{
			values.put("hasBLHCoordinates", coord != null);
		}
		values.put("cwscoordinatesystem", coordinateSystem);
		values.put("cwsn",cws_north);
		values.put("cwse",cws_east);
		values.put("cwsh",cws_height);
		
		if (_db_version >= 37) // indicate that we have also NEH coordinate
		{
			coord = ep.getCoordinateNEH();
			if (coord != null)
			{
				values.put("nOrigin", coord.n());
				values.put("eOrigin", coord.e());
				values.put("hOrigin", coord.h());
				values.put("hasNEHCoordinates", true);
			} else
				values.put("hasNEHCoordinates", false);
		}

		values.put("surveyinfo", traj.survey_info_id );
		return values;
	}
	

	public ContentValues valuesForTSPoint(TSPoint pt) 
	{		
		Coordinate target_coordinate = pt.getCoordinate();
		
		double n = 0.0d;
		double e = 0.0d;
		double h = 0.0d;
		String coordinateSystem = "";
		
		double lat_deg = 0.0d;
		double lon_deg = 0.0d;
		double alt_deg = 0.0d;
		
		Coordinate target_wgs = null;		
		String wgsCoordinateSystem = "";
					
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
				
		String []cws_str = null;		
		String cws_north = "",cws_east="",cws_height="";
		String cwsCoordinateSystem = "";
		
		// With no coordinate, n/e/h and lat/lon/alt stay 0.0 and all coordinate system names stay
		// empty.
		if (target_coordinate != null)
		{
			n = target_coordinate.n();
			e = target_coordinate.e();
			h = target_coordinate.h();
			
			coordinateSystem = target_coordinate.csid.toString();
					
			// The CWS and WGS84 conversions are done on clones, so target_coordinate itself is
			// never passed to toCWS or toWGS84.
			Coordinate cws1 = target_coordinate.clone();
			cnv.toCWS(cws1);
			cws_str = cnv.coordinateToStrings(cws1);
			
			cwsCoordinateSystem = cws1.csid.toString();
						
			target_wgs = target_coordinate.clone();
			cnv.toWGS84(target_wgs);
		}
				
		if (cws_str!=null && cws_str.length>2)
		{
			cws_north = cws_str[0];
			cws_east = cws_str[1];
			cws_height = cws_str[2];
		}
		
		if (target_wgs != null)
		{
			wgsCoordinateSystem = target_wgs.csid.toString();
	  	  	lat_deg = target_wgs.lat();
	  	  	lon_deg = target_wgs.lon();
	  	  	alt_deg = target_wgs.alt();
		}

		ContentValues values = new ContentValues();
		
		values.put("name", correctName(pt.name));
		values.put("comment", (pt.description!=null) ? pt.description : "");
		values.put("code", (pt.code!=null) ? pt.code : "");
		
		values.put("coordinatesystem", coordinateSystem);
		values.put("n",n);
		values.put("e",e);
		values.put("h",h);
		
		values.put("wgscoordinatesystem", wgsCoordinateSystem);
		values.put("lat",lat_deg);
		values.put("lon",lon_deg);
		values.put("alt",alt_deg);
		
		values.put("cwscoordinatesystem", cwsCoordinateSystem);
		values.put("cwsn",cws_north);
		values.put("cwse",cws_east);
		values.put("cwsh",cws_height);
	
		values.put("measurement_id", (pt.measurement != null)?pt.measurement.dbid : 0);
		values.put("correctionSource",pt.survey_correction_source_id);
		values.put("surveySettings",pt.survey_settings_id);
		
		values.put("instrument",pt.total_station_id);
			
		values.put("time", pt.time);
		
		if (_db_version >= 40) 
		{
			values.put("representation", pt.representation);
		}
		if (_db_version >= 43) 
		{
			values.put("layer", pt.layerid);
		}

		return values;
	}

	public ContentValues valuesForTSStation(TSStation stat) 
	{		
		Coordinate target_coordinate = stat.getCoordinate();
		
		double n = 0.0d;
		double e = 0.0d;
		double h = 0.0d;
		String coordinateSystem = "";
		
		double lat_deg = 0.0d;
		double lon_deg = 0.0d;
		double alt_deg = 0.0d;
		
		Coordinate target_wgs = null;		
		String wgsCoordinateSystem = "";
					
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
				
		String []cws_str = null;		
		String cws_north = "",cws_east="",cws_height="";
		String cwsCoordinateSystem = "";
		
		if (target_coordinate != null)
		{
			n = target_coordinate.n();
			e = target_coordinate.e();
			h = target_coordinate.h();
			
			coordinateSystem = target_coordinate.csid.toString();
					
			Coordinate cws1 = target_coordinate.clone();
			cnv.toCWS(cws1);
			cws_str = cnv.coordinateToStrings(cws1);
			
			cwsCoordinateSystem = cws1.csid.toString();
						
			target_wgs = target_coordinate.clone();
			cnv.toWGS84(target_wgs);
		}
				
		if (cws_str!=null && cws_str.length>2)
		{
			cws_north = cws_str[0];
			cws_east = cws_str[1];
			cws_height = cws_str[2];
		}
		
		if (target_wgs != null)
		{
			wgsCoordinateSystem = target_wgs.csid.toString();
	  	  	lat_deg = target_wgs.lat();
	  	  	lon_deg = target_wgs.lon();
	  	  	alt_deg = target_wgs.alt();
		}

		ContentValues values = new ContentValues();
		
		values.put("name", correctName(stat.name));
		values.put("comment", (stat.description!=null) ? stat.description : "");
		values.put("code", (stat.code!=null) ? stat.code : "");
		
		values.put("coordinatesystem", coordinateSystem);
		values.put("n",n);
		values.put("e",e);
		values.put("h",h);
		
		values.put("wgscoordinatesystem", wgsCoordinateSystem);
		values.put("lat",lat_deg);
		values.put("lon",lon_deg);
		values.put("alt",alt_deg);
		
		values.put("cwscoordinatesystem", cwsCoordinateSystem);
		values.put("cwsn",cws_north);
		values.put("cwse",cws_east);
		values.put("cwsh",cws_height);
	
		values.put("measurement_id", (stat.measurement != null)?stat.measurement.dbid : 0);
		values.put("correctionSource",stat.survey_correction_source_id);
		values.put("surveySettings",stat.survey_settings_id);
		values.put("instrument",stat.total_station_id);
		values.put("instrument_height", stat.instrument_height);

		values.put("time", stat.time);

		return values;
	}
	
	public ContentValues valuesForTSMeasurement(TSMeasurement ts) 
	{
		ContentValues values = new ContentValues();
		
		values.put("fromStation", ts.fromPoint);
		values.put("toPoint",ts.toPoint);
		
		// HA, VA, D and Dtype are written only when hasHAVAD is set and none of the three values
		// is NaN; otherwise the columns are left out.
		if (ts.hasHAVAD)
		{
			if (!Double.isNaN(ts.ha) && !Double.isNaN(ts.za) && !Double.isNaN(ts.distance))
			{
				values.put("HA", ts.ha);
				values.put("VA",ts.za);
				values.put("D",ts.distance);
				values.put("Dtype",ts.distance_type);
			}
		}
		values.put("rms_h",ts.hrms);
		values.put("rms_v",ts.vrms);
		
		values.put("mark",ts.mark);
		// NaN marks an absent value; such columns are left out, so an insert uses the column
		// default and an update keeps the stored value.
		if (!Double.isNaN(ts.mark_height))
			values.put("mark_height",ts.mark_height);
		if (!Double.isNaN(ts.mark_height_offset))
			values.put("mark_height_offset",ts.mark_height_offset);
		if (!Double.isNaN(ts.instrument_height))
			values.put("instrument_height",ts.instrument_height);
		
		values.put("starttime", ts.starttime);
		values.put("endtime", ts.endtime);

		if (!Double.isNaN(ts.Krefl))
			values.put("Krefl", ts.Krefl);

		if (!Double.isNaN(ts.temp))
			values.put("Temp", ts.temp);

		values.put("condition", ts.condition);
		values.put("circle", ts.circle);
		
		values.put("epoch_total", ts.epoch_total);
		values.put("epoch_accepted", ts.epoch_accepted);
		values.put("epoch_rejected", ts.epoch_rejected);
		
		values.put("hasHAVAD", ts.hasHAVAD);

		return values;
	}
	
	/**
	 * Parses "key=value|key=value" into string values. Entries without '=' are skipped, the value
	 * is split at the first '=' so it may contain further '=', and a repeated key keeps its last
	 * value. For example, "name=P1|HASQ=1|x" with _db_version 33 gives only name=P1.
	 */
	public ContentValues valuesFromString(String line) 
	{
		ContentValues values = new ContentValues();
		
		String []keyValuePairs = line.split("\\|");
		
		for (String kv : keyValuePairs)
		{
			int equal = kv.indexOf('=');
		
			if (equal==-1) continue;
			
			String key = kv.substring(0, equal);
			
			// These keys are dropped for schema versions before 34, which lack these columns.
			if (_db_version < 34 && (key.equals("HASQ") || key.equals("QCCompass") || key.equals("QCInclX") || key.equals("QCInclY")) ) 
				continue;
			
			// RTPK exists only from schema version 38.
			if (_db_version < 38 && (key.equals("RTPK"))) 
				continue;		

			values.put(key, kv.substring((equal+1)));
		}

		return values;
	}
	
	public ContentValues valuesRTCM3CSForPoint(SurveyObject obj) 
	{
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
				
		ContentValues values = new ContentValues();
		String oname = correctName(obj.name);

		values.put("surveypointid", obj.dbid);
		values.put("surveypointname", oname);

		// The reference frame is written only when one is set, and the RTCM3 fields only when that
		// frame is an RTCM3 frame and the value is present.
		if (cnv.getReferenceFrame() != null)
		{
			values.put("refframe", cnv.getReferenceFrame().toString());
		
			if (cnv.getReferenceFrame() != null && cnv.getReferenceFrame().isRTCM3())
			{
				if (cnv.getRTCM3CSID() != null)
					values.put("rtcm3cs", cnv.getRTCM3CSID().toString());

				if (cnv.getRTCM3CSInfo() != null)
					values.put("rtcm3info", cnv.getRTCM3CSInfo());
			}
		}

		return values;
	}
	
	/**
	 * Moves a base to new_base_coordinate and shifts every point in ptlist measured from it by the
	 * same difference; returns how many points were updated in the database.
	 */
	public int vbrtkBaseToDataBase(RTKBase vb, Coordinate new_base_coordinate, ArrayList ptlist)
	{		
		int count = 0;
		findVBRTKBaseByGUID(vb.guid);
		
		// The differences must be taken before vb is overwritten below, since they are measured
		// from the old base position.
		double lat_diff = new_base_coordinate.lat() - vb.latitude;
		double lon_diff = new_base_coordinate.lon() - vb.longitude;
		double alt_diff = new_base_coordinate.alt() - vb.altitude;
		
		// The base is stored in tab_VBRTKRTKBases while it still holds its old coordinates; only
		// afterwards is tab_RTKBases updated with the new ones.
		ContentValues vbvalues = valuesForRTKBase(vb);		
		_jobdb.insert("tab_VBRTKRTKBases", null, vbvalues);
		
		writeJobHistory(1,"VBRTK RTKBase "+vb.name+" was added");
		
		vb.latitude = new_base_coordinate.lat();
		vb.longitude = new_base_coordinate.lon();
		vb.altitude = new_base_coordinate.h();		
		ContentValues backup_values = valuesForRTKBase(vb);
		_jobdb.update("tab_RTKBases",backup_values,"id="+vb.dbid,null);
		
		
		for (SurveyObject o : (ArrayList<SurveyObject>) ptlist)
		{			
			if (o instanceof SurveyPoint)
			{
				SurveyPoint sp = (SurveyPoint)o;
			
				if (sp.base != null && sp.base.equals(vb))
				{										
					// If a stored copy of the point exists, its coordinates and antenna data are
					// restored first, so the shift below always starts from the stored values
					// rather than from a position that may already have been shifted.
					SurveyObject vbspobj = getVBRTKPoint(sp.name);
					if (vbspobj != null && vbspobj instanceof SurveyPoint)
					{
						SurveyPoint vbsp = (SurveyPoint)vbspobj;
						if (sp.position != null && vbsp.position!=null)
						{
							// copy coordinates from the stored VBRTK point
							Coordinate vb_blh = vbsp.position.getCoordinateLatLon();

							if (vb_blh!=null)
								sp.position.setLatLonHgt(vb_blh.lat(), vb_blh.lon(), vb_blh.alt());

							Coordinate vb_neh = vbsp.position.getCoordinateNEH();

							if (vb_neh!=null)
								sp.position.setNEH(vb_neh.lat(), vb_neh.lon(), vb_neh.alt(), vb_neh.csid);
						}
						sp.antenna_id = vbsp.antenna_id;
						sp.antenna_height = vbsp.antenna_height;
						sp.isAntennaHeightSlant = vbsp.isAntennaHeightSlant;
						sp.antenna_vertical_offset = vbsp.antenna_vertical_offset;
					} else
					{
						// With no stored copy, the current point is stored first; if that fails,
						// the error is only printed and the point is still shifted and updated.
						try {
							storeVBRTKSurveyPointToDataBase(sp);
						} catch (SQLiteException ex)
						{
							 ex.printStackTrace();
						}
					}
					
					Coordinate coord_lla_original = sp.position!=null?sp.position.getCoordinateLatLon():null;
					if (coord_lla_original!=null)
					{
						sp.position.setLatLonHgt(coord_lla_original.lat() + lat_diff , coord_lla_original.lon() + lon_diff, coord_lla_original.alt() + alt_diff);
					}
					Coordinate coord_neh_original = sp.position!=null?sp.position.getCoordinateNEH():null;
					if (coord_neh_original!=null)
					{
						// Only the height is shifted in the NEH coordinate; north and east stay as
						// they are.
						sp.position.setNEH(coord_neh_original.n() + 0.0  , coord_neh_original.e() + 0.0, coord_neh_original.h() + alt_diff,coord_neh_original.csid);						
					}						
					
					if (updateSurveyPointInDataBase(sp.name,sp)) count++;
				}								
			}
		}
		
		return count;
	}	
	


	/**
	 * Returns false when the database is not open, when the insert fails (SQLite returns -1) or
	 * when ContentValues rejects the data.
	 */
	public boolean writeJobHistory(int prio,String message)
	{	
		boolean res_ok = false;
		
		if (!isDBOpen()) return res_ok;
			
		try 
		{
			ContentValues values = new ContentValues();
			values.put("priority", prio);
			values.put("text", message);
			values.put("time", getTrajectoryDateTimeFormater().format(Calendar.getInstance().getTime()));
			
			long res = _jobdb.insert("tab_JobHistory", null, values);
				
			if (res > 0)
			{
				res_ok = true;				
			}
		}catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return res_ok;
	}
	
}
