package com.eldenia.storage;

import android.content.ContentValues;
import android.graphics.Color;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds ContentValues rows for the job database tables. Columns added in later schemas are
 * written only once _db_version reaches the version that has them, so the same map can be inserted
 * into an older schema.
 */
public class JobDBDataBase {

	/**
	 * Shared formatter for creation and modify timestamps. It must be assigned before
	 * valuesForComplexObject runs at version 39 or later, or the format call throws
	 * NullPointerException.
	 */
	public static SimpleDateFormat g_dateFormater;

    /**
     * Stays -1 until set. At -1 every version gate below fails, so only the base columns are
     * written.
     */
    public int _db_version = -1;

    public ContentValues valuesForAntenna(AntennaParameters params) {
        ContentValues values = new ContentValues();
        // A null antenna yields an empty map rather than an exception.
        if (params == null)
            return values;
        values.put("id", params.id);
        values.put("name",params.name);
        values.put("shortname", params.shortName);
        values.put("manufacturer", params.manufacturer);
        values.put("description", params.description);
        values.put("cmrid", params.cmrid);
        values.put("userdefined", params.isUserDefined);
        values.put("internal", params.isInternal);
        values.put("radius", params.R);
        values.put("mph", params.mph);
        values.put("verticalOffset", params.verticalOffset);
        values.put("de", params.dE);
        values.put("dn", params.dN);
        values.put("dh", params.dH);
        values.put("deL2", params.dEL2);
        values.put("dnL2", params.dNL2);
        values.put("dhL2", params.dHL2);
        return values;
    }

    public ContentValues valuesForComplexObject(VSComplexObject obj, boolean add) {
        ContentValues values = new ContentValues();
        values.put("name", obj.name);
        // The type is stored as its integer code.
        values.put("type", VSComplexObject.complexObjectType2Int(obj.type));
        // Null comment or code is stored as an empty string, not NULL.
        values.put("comment", obj.comment != null ? obj.comment : "");
        values.put("code", obj.code != null ? obj.code : "");
        if (_db_version > 31) {
            values.put("parameter", obj.parameter);
        }
        if (_db_version >= 39) {
            // The creation time is set only when adding, and the modify time on every call. The
            // two come from separate Date objects, so they may differ slightly.
            if (add) {
                values.put("creationdatetime", g_dateFormater.format(new Date()));
            }
            values.put("modifydatetime", g_dateFormater.format(new Date()));
        }
        values.put("representation", obj.getRepresentationId());
        if (_db_version >= 43) {
            values.put("layer", obj.getLayerId());
        }
        return values;
    }

    public ContentValues valuesForDesignPoint(DesignPoint p) {
        // GIS
        Coordinate coordOriginal = p.getCoordinate();
        double n = 0.0;
        double e = 0.0;
        double h = 0.0;
        String csUid = "";
        String[] astrCWS = null;
        Coordinate coordOfWGS = null;
        String cwsCSUid = "";

        ConvertAndFormat converter;
        converter = ConvertAndFormat.getInstance();
        // Without a coordinate the point is stored with n/e/h of 0 and empty system ids.
        if(coordOriginal != null) {
            n = coordOriginal.n();
            e = coordOriginal.e();
            h = coordOriginal.h();
            csUid = coordOriginal.csid.toString();

            // toCWS and toWGS84 convert the object passed in, so each works on its own clone and
            // p's coordinate stays in its original system.
            Coordinate coordCWS = coordOriginal.clone();
            converter.toCWS(coordCWS);
            astrCWS = converter.coordinateToStrings(coordCWS);
            cwsCSUid = coordCWS.csid.guid;

            coordOfWGS = coordOriginal.clone();
            converter.toWGS84(coordOfWGS);
        }
        String cwsN = "";
        String cwsE = "";
        String cwsH = "";
        // CWS N/E/H are stored as formatted strings and stay empty unless at least three come
        // back.
        if (astrCWS != null && astrCWS.length > 2) {
            cwsN = astrCWS[0];
            cwsE = astrCWS[1];
            cwsH = astrCWS[2];
        }
        ContentValues values = new ContentValues();
        values.put("name", correctName(p.name));
        values.put("comment", p.description != null ? p.description : "");
        values.put("code", p.code != null ? p.code : "");
        values.put("coordinatesystem", csUid);

        values.put("n", n);
        values.put("e", e);
        values.put("h", h);

        //WGS
        values.put("wgscoordinatesystem", coordOfWGS != null ? coordOfWGS.csid.toString() : "");
        // With no WGS84 coordinate, lat, lon and alt are stored as 0.
        values.put("lat", coordOfWGS != null ? coordOfWGS.lat() : 0);
        values.put("lon", coordOfWGS != null ? coordOfWGS.lon() : 0);
        values.put("alt", coordOfWGS != null ? coordOfWGS.alt() : 0);

        // NEH in CWS
        values.put("cwscoordinatesystem", cwsCSUid);
        values.put("cwsn", cwsN);
        values.put("cwse", cwsE);
        values.put("cwsh", cwsH);
        if (_db_version >= 30)
            values.put("datetime", p.getTime());
        if (_db_version >= 40) {
            values.put("representation", p.representation);
        }
        if (_db_version >= 43) {
            values.put("layer", p.layerid);
        }
        return values;
    }

    public ContentValues valuesForLayer(Layer layer) {
        ContentValues values = new ContentValues();
        if (layer != null) {
            // The boolean is stored as 1 or 0.
            values.put("visible", layer.visible ? 1 : 0);
            values.put("sign", layer.sign);
            // Each ARGB color is split into 0–255 channels. For example, 0x80FF0000 gives r 255, g
            // 0, b 0, a 128.
            values.put("signcolor_r", Color.red(layer.signcolor));
            values.put("signcolor_g", Color.green(layer.signcolor));
            values.put("signcolor_b", Color.blue(layer.signcolor));
            values.put("signcolor_a", Color.alpha(layer.signcolor));
            values.put("signsize", layer.signsize);
            values.put("linewidth", layer.linewidth);
            values.put("linecolor_r", Color.red(layer.linecolor));
            values.put("linecolor_g", Color.green(layer.linecolor));
            values.put("linecolor_b", Color.blue(layer.linecolor));
            values.put("linecolor_a", Color.alpha(layer.linecolor));
            values.put("font", layer.font);
            values.put("fontsize", layer.fontsize);
            values.put("fontcolor_r", Color.red(layer.fontcolor));
            values.put("fontcolor_g", Color.green(layer.fontcolor));
            values.put("fontcolor_b", Color.blue(layer.fontcolor));
            values.put("fontcolor_b", Color.alpha(layer.fontcolor));
            values.put("titletype", layer.titletype);
            values.put("titletype2", layer.titletype2);
            values.put("layername", layer.name);
            if (_db_version >= 41)
                values.put("linetype", layer.linetype);
        }
        return values;
    }

	public ContentValues valuesForRTKBase(RTKBase base) {
		ContentValues values = new ContentValues();
		ConvertAndFormat converter = ConvertAndFormat.getInstance();
		// base and base.guid must be non-null. The stored WGS84 position is converted to CWS only
		// to fill the PositionCWS text columns.
		Coordinate coordOfWGS = Coordinate.WGS84Coordinate(base.latitude, base.longitude, base.altitude);
		converter.toCWS(coordOfWGS);
		String[] astrCWS = converter.coordinateToStrings(coordOfWGS);
		String cwsN = "";
		String cwsE = "";
		String cwsH = "";
		if (astrCWS != null && astrCWS.length > 2) {
			cwsN = astrCWS[0];
			cwsE = astrCWS[1];
			cwsH = astrCWS[2];
		}
		values.put("BaseGUID_Latitude", base.guid.latitude());
		values.put("BaseGUID_Longitude", base.guid.longitude());
		values.put("BaseGUID_Altitude", base.guid.altitude());
		values.put("name", base.name);
		values.put("baseid", base.baseid);
		values.put("HasPosition", base.hasPosition ? 1 : 0);
		values.put("PositionType", base.positionType);
		values.put("PositionLatitude", base.latitude);
		values.put("PositionLongitude", base.longitude);
		values.put("PositionAltitude", base.altitude);
		values.put("PositionCS", base.referenceFrame);
		values.put("PositionCWSN", cwsN);
		values.put("PositionCWSE", cwsE);
		values.put("PositionCWSH", cwsH);
		values.put("PositionCWSCS", getCWSId().toString());
		values.put("Datum", base.datum);
		values.put("AntennaHeight", base.antennaHeight);
        values.put("AntennaHeightType", base.antennaHeightType);
		values.put("AntennaID", base.antennaID);
		values.put("AntennaSerial", base.antennaSerial);
		values.put("AntennaOffsetNorth", base.antennaOffsetNorth);
		values.put("AntennaOffsetEast", base.antennaOffsetEast);
		values.put("JpsFileName", base.jpsfilename);
        
        // Correction source, survey settings and receiver references exist from version 12, and
        // the vertical antenna offset from version 14.
        if (_db_version>=12) {
        	values.put("correctionSource", base.correction_source_id);
        	values.put("surveySettings", base.survey_settings_id);
        	values.put("gnssReceiver", base.survey_gnss_receiver_id);
        }
        if (_db_version>=14) {
        	values.put("AntennaVerticalOffset", base.antennaVerticalHeightOffset);
        }
        
		values.put("SurveyInfo", base.survey_info_id);
        return values;
	}

    public ContentValues valuesForRepresentation(MapRepresentation repres) {
        // Only the line color is split into channels. Line type exists from version 41.
        int red = Color.red(repres.linecolor);
        int green = Color.green(repres.linecolor);
        int blue = Color.blue(repres.linecolor);
        int alpha = Color.alpha(repres.linecolor);
        ContentValues values = new ContentValues();
        values.put("visible", repres.visible);
        values.put("linewidth", repres.linewidth);
        values.put("linecolor_r", red);
        values.put("linecolor_g", green);
        values.put("linecolor_b", blue);
        values.put("linecolor_a", alpha);
        if (_db_version >= 41) {
            values.put("linetype", repres.linetype);
        }
        return values;
    }

    /**
     * p and jso are both dereferenced without checks, so neither may be null.
     */
    public ContentValues valuesForSurveyInfo(GPSEpoch p, SurveyObject jso) {
		ContentValues values = new ContentValues();
		
		Boolean boolV;
		
		values.put("SolutionType", p.solution_type);
		values.put("ngps", p.number_of_GPS);
		values.put("nglo", p.number_of_GLONASS);
		values.put("ngal", p.number_of_GAL);
		values.put("nbdu", p.number_of_BDU);
		values.put("nsbas", p.number_of_SBAS);
		values.put("rms_h", p.rms_h);
		values.put("rms_v", p.rms_v);
		
		boolV = p.hasCorrMatrix;
		values.put("HASCovMatrix", boolV);
		values.put("C_XX", p.corrMatrixXX);
		values.put("C_XY", p.corrMatrixXY);
		values.put("C_XZ", p.corrMatrixXZ);
		values.put("C_XT", p.corrMatrixXT);
		values.put("C_YY", p.corrMatrixYY);
		values.put("C_YZ", p.corrMatrixYZ);
		values.put("C_YT", p.corrMatrixYT);
		values.put("C_ZZ", p.corrMatrixZZ);
		values.put("C_ZT", p.corrMatrixZT);
		values.put("C_TT", p.corrMatrixTT);

        // HASQ is false when levelq_receiver is null. The Q columns are put only when it is true,
        // so otherwise they are absent from the map.
        boolV = p.levelq_receiver != null && p.levelq_receiver.hasQ;
        values.put("HASQ", boolV);
        if (boolV) {
            values.put("Q00", p.levelq_receiver.q00);
            values.put("Q01", p.levelq_receiver.q01);
            values.put("Q02", p.levelq_receiver.q02);
            values.put("Q12", p.levelq_receiver.q12);
        }

        // Controller level and compass columns exist from version 34. The same null-or-no-Q rule
        // as the receiver applies.
        if (_db_version >= 34) {
            boolV = p.levelq_controller != null && p.levelq_controller.hasQ;
            values.put("HASQC", boolV);
            if (boolV) {
                values.put("QCCompass", p.levelq_controller.getCompassTrue());
                values.put("QCInclX", p.levelq_controller.getInclinationX());
                values.put("QCInclY", p.levelq_controller.getInclinationY());
            }
        }
		
		values.put("Velocity_Lat", (double)p.velocity_lat);
		values.put("Velocity_Lon", (double)p.velocity_lon);
		values.put("Velocity_H", (double)p.velocity_h);
		
		values.put("HDOP", (double)p.hdop);
		values.put("VDOP", (double)p.vdop);
		values.put("TDOP", (double)p.tdop);
		// compute DOP
		double dsq = p.hdop*p.hdop + p.vdop*p.vdop + p.tdop*p.tdop;
		values.put("GDOP", Math.sqrt(dsq));
		double hdop = p.hdop;
		double vdop = p.vdop;
		values.put("PDOP", Math.sqrt(hdop*hdop + vdop*vdop));
		
		values.put("AntennaModel", jso.antenna_id);
		values.put("AntennaHeight", jso.antenna_height);
        values.put("AntennaHeightType", jso.isAntennaHeightSlant ? 1 : 0);
		values.put("AntennaVerticalOffset", jso.antenna_vertical_offset);
		
		values.put("Date_Year", p.date_year);
		values.put("Date_Month", p.date_month);
		values.put("Date_Day", p.date_day);
		
		values.put("TimeStart", jso.starttime);
		values.put("TimeEnd", jso.endtime);
        if (_db_version>=23) {
            values.put("rtkengines", p.numberOfRTKEngines);
        }
        // From version 20 the epoch count is split into total, accepted and rejected. Older
        // schemas get only the total, in epochcounted.
        if (_db_version>=20) {
        	values.put("epoch_total", jso.total_epoch_count);
        	values.put("epoch_accepted", jso.accepted_epoch_count);
        	values.put("epoch_rejected", jso.rejected_epoch_count);
        }
        else
        	values.put("epochcounted", jso.total_epoch_count);
        
        if (_db_version>=38) {
        	values.put("RTPK", jso.RTPK);
        }
        
        return values;
    }

	public ContentValues valuesForSurveyPoint(SurveyPoint p) {
		ContentValues values = new ContentValues();
		ConvertAndFormat converter = ConvertAndFormat.getInstance();
		Coordinate cws = null;
		String[] astrCWS = null;
		String cwsN = "";
		String cwsE = "";
		String cwsH = "";
		CSGUID cwsCsGuid = null;
		if (p.position != null) {
			// The conversion runs on a clone, so the point's own position is not moved into CWS.
			cws = p.position.getCoordinateClone();
			converter.toCWS(cws);
			astrCWS = converter.coordinateToStrings(cws);
			cwsCsGuid = cws.csid;
		}
		// Fewer than three formatted strings leave the CWS columns empty.
		if (astrCWS != null && astrCWS.length > 2) {
			cwsN = astrCWS[0];
			cwsE = astrCWS[1];
			cwsH = astrCWS[2];
		}
		String cwsCsId = cwsCsGuid != null && cwsCsGuid.guid != null ? cwsCsGuid.toString() : "";
		// Only a positive dbid is written. Zero or negative leaves the id column out of the map.
		if (p.dbid > 0L) {
			values.put("id", p.dbid);
		}
		values.put("name", correctName(p.name));
		values.put("comment", p.description != null ? p.description : "");
		values.put("code", p.code != null ? p.code : "");
		// Survey points store their position as lat/lon/hgt, so this column is always empty.
		values.put("coordinatesystem", "");
		// From version 37, hasBLHCoordinates records whether lat/lon/hgt were written.
		Coordinate coord = p.position != null ? p.position.getCoordinateLatLon() : null;
		if (coord != null) {
			values.put("lat", coord.lat());
			values.put("lon", coord.lon());
			values.put("hgt", coord.alt());
            if (_db_version >= 37)
                values.put("hasBLHCoordinates", true);
        }
		else {
            if (_db_version >= 37)
			    values.put("hasBLHCoordinates", false);
        }
		
		if (_db_version>=18) {
			// A null position counts as having no origin coordinate.
			boolean hasCoord = p.position != null? p.position.isHasOriginCoordinate() : false;
			if (hasCoord) {
				Coordinate coord2 = p.position.getOriginCoordinateLatLon();
				if (coord2 != null) {
					values.put("latOrigin", coord2.lat());
					values.put("lonOrigin", coord2.lon());
					values.put("hgtOrigin", coord2.alt());
					values.put("hasOrigCoordinates", true);
				}
			} else
				values.put("hasOrigCoordinates", false);
			// NEH columns are written only when hasNEH is set and the NEH coordinate exists. From
			// version 25, refFrame and rtcm3CS are each added only when non-null.
			Coordinate coordNEHOrig = p.position != null ? p.position.getCoordinateNEH(): null;
			if (p.position != null && p.position.hasNEH && coordNEHOrig!=null) {
				values.put("nOrigin", coordNEHOrig.n());
				values.put("eOrigin", coordNEHOrig.e());
				values.put("hOrigin", coordNEHOrig.h());
				values.put("hasNEHCoordinates", true);

                if (_db_version >= 25) {
                    if (p.position.refFrame != null)
                        values.put("refFrame", p.position.refFrame);
                    if (p.position.rtcm3CS != null)
                        values.put("rtcm3CS", p.position.rtcm3CS);
                }
			}
			else
				values.put("hasNEHCoordinates", false);
		}
		
		// Base position columns fall back to 0.0 when there is no base or no base guid.
		values.put("baseLat", p.base != null && p.base.guid != null ? p.base.guid.latitude() : 0.0);
		values.put("baseLon", p.base != null && p.base.guid != null ? p.base.guid.longitude() : 0.0);
		values.put("baseAlt", p.base != null && p.base.guid != null ? p.base.guid.altitude() : 0.0);
		
		values.put("surveyinfo", p.survey_info_id);
		values.put("cwscoordinatesystem", cwsCsId);
		values.put("cwsn", cwsN);
		values.put("cwse", cwsE);
		values.put("cwsh", cwsH);
		
		values.put("surveyinfo", p.survey_info_id);
		
		if (_db_version >= 12) {
			values.put("surveySettings", p.survey_settings_id);
			values.put("correctionSource", p.survey_correction_source_id);
			values.put("gnssReceiver", p.survey_gnss_receiver_id);
		}
		
		if (_db_version >= 18) {
			if (p.hybridRTKFilename != null) {
				values.put("hybridRTKFilename", p.hybridRTKFilename);
				values.put("hybridRTKStatus", p.hybridRTKStatus);
			}
            /*Second lat/lon/height coordinate of the position*/
            if (_db_version>=28) {
                // Both a non-null second coordinate and isHasCoordinate2 are required. The
                // short-circuit also keeps p.position from being read when it is null.
                // hasCoordinates2 is always written from version 28.
                Coordinate coordPower2 = p.position != null ? p.position.getCoordinateLatLon2() : null;
                boolean hasPower2 = coordPower2!=null && p.position.isHasCoordinate2();
                if (hasPower2) {
                    values.put("lat2", coordPower2.lat());
                    values.put("lon2", coordPower2.lon());
                    values.put("hgt2", coordPower2.alt());
                    values.put("geoidUndulation", p.position != null ? p.position.geoidUnd : 0.0);
                }
                values.put("hasCoordinates2", hasPower2);
            }
        }

        if (_db_version >= 40) {
            values.put("representation", p.representation);
        }

        if (_db_version >= 43) {
            values.put("layer", p.layerid);
        }

        return values;
	}
    
}
