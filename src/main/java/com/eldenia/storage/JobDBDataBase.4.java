package com.eldenia.storage;
import android.database.Cursor;
import android.graphics.Color;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Maps rows of the job database onto model objects. Every extractor reads columns by fixed index,
 * so the query's column order must match the table layout. Columns added to a table later are read
 * only when the cursor has enough columns, which lets smaller, older tables still load with
 * default values.
 */
public class JobDBDataBase {

  //--------------------------------------------------------------------------
  // Access to the current job.
  public JobDB _job;

  //--------------------------------------------------------------------------
  // Version of the database, -1 while it is not known.
  public int _db_version = -1;

  //--------------------------------------------------------------------------
  // Methods for extracting from an open cursor object
  //--------------------------------------------------------------------------
  // Extract RTKBase from cursor.
  public RTKBase extractRTKBaseFromCursor(Cursor cursor) {
    // A row with too few columns gives null rather than a partial base.
    final int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt < 23)
      return null;
    RTKBase base = new RTKBase();
    base.dbid = cursor.getLong(0); // Primary key in database.
    double x = cursor.getDouble(1);
    double y = cursor.getDouble(2);
    double z = cursor.getDouble(3);
    base.guid = new BaseGUID(x, y, z);
    base.name = cursor.getString(4);
    base.baseid = cursor.getInt(5);
    base.hasPosition = (cursor.getInt(6) == 1);
    base.positionType = cursor.getString(7);
    base.latitude = cursor.getDouble(8);
    base.longitude = cursor.getDouble(9);
    base.altitude = cursor.getDouble(10);
    base.referenceFrame = cursor.getString(11);
    base.datum = cursor.getString(16);
    base.antennaHeight = cursor.getDouble(17);
    base.antennaHeightType = cursor.getInt(18);
    base.antennaID = cursor.getString(19);
    base.antennaSerial = cursor.getString(20);
    base.antennaOffsetNorth = cursor.getDouble(21);
    base.antennaOffsetEast = cursor.getDouble(22);
    base.jpsfilename = cursor.getString(23);

    // Next columns
    // **************
    int curr_col = 24;
    // Column 24 links to a survey info row. Start and end times are copied only for a positive id
    // whose load succeeds; otherwise they keep their defaults.
    if (db_col_cnt > curr_col) {
      base.survey_info_id = cursor.getLong(curr_col);
      if (base.survey_info_id > 0) {
        SurveyPoint survey_info = new SurveyPoint();
        if (loadSurveyInfoFromDataBase(base.survey_info_id, survey_info) != null) {
          base.timeStart = survey_info.starttime;
          base.timeEnd = survey_info.endtime;
        }
      }
    }

    // Next columns
    // **************
    if (db_col_cnt > 28) {
      // The settings, correction source and receiver ids sit at fixed columns 26..28, whatever was
      // read before.
      curr_col = 26;
      base.survey_settings_id = cursor.getLong(curr_col++);
      base.correction_source_id = cursor.getLong(curr_col++);
      base.survey_gnss_receiver_id = cursor.getLong(curr_col++);
    }

    // Next columns
    // **************
    base.antennaVerticalHeightOffset = 0.0;
    // Newer tables store the vertical offset in column 29. Older ones fall back to the antenna
    // database entry for antennaID, and stay at 0.0 when that antenna is unknown.
    if (db_col_cnt > 29) {
      base.antennaVerticalHeightOffset = cursor.getDouble(29);
    }
    else {
      AntennaParameters antenna = AntennaDB.getInstance().getParametersForAntenna(base.antennaID);
      if (antenna != null)
        base.antennaVerticalHeightOffset = antenna.verticalOffset;
    }

    return base;
  }

  //--------------------------------------------------------------------------
  // Extract point from db
  //--------------------------------------------------------------------------
  public SurveyPoint extractSurveyPointFromCursor(Cursor cursor) {
    // A row of 13 columns or fewer is rejected with null.
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt <= 13)
      return null;

    SurveyPoint point = new SurveyPoint();
    point.position = new GPSEpoch(); // Make new one.

    int curr_col = 0;
    point.dbid = cursor.getLong(curr_col++);
    point.name = correctName(cursor.getString(curr_col++));
    point.description = cursor.getString(curr_col++);
    point.code = cursor.getString(curr_col++);
    if (point.code != null && point.code.length() > 0) {
      // Load feature code and values for this point.
      point.featurecodevalues = loadFeatureCodeValuesFromDataBase(point.dbid);
    }
    // Field 6/7/8 - lat/lon/h
    curr_col = 6;
    // Absolute lat/lon/h are read here but applied only at the end, after the flag in column 39
    // has been checked.
    double lat = cursor.getDouble(curr_col++);
    double lon = cursor.getDouble(curr_col++);
    double hgt = cursor.getDouble(curr_col++);
    // Field 10/11/12 - base GUID
    curr_col = 10;
    double x = cursor.getDouble(curr_col++);
    double y = cursor.getDouble(curr_col++);
    double z = cursor.getDouble(curr_col++);
    BaseGUID baseGUID = new BaseGUID(x, y, z);
    point.base = _job.findRTKBaseByGUID(baseGUID);
    point.survey_info_id = cursor.getLong(curr_col++);

    // Get position - the information about the point.
    point.position = loadSurveyInfoFromDataBase(point.survey_info_id, point);
    // A missing survey info row still leaves a non-null epoch, so the setters below can run.
    if (point.position == null)
      point.position = new GPSEpoch();

    // Real time position settings.
    if (db_col_cnt > 20) {
      curr_col = 19;
      point.survey_settings_id = cursor.getLong(curr_col++);
      point.survey_correction_source_id = cursor.getLong(curr_col++);
      point.survey_gnss_receiver_id = cursor.getLong(curr_col++);
    }

    // The origin block (22..25) and the local NEH block (26..29) each start at a fixed column. The
    // NEH flag is therefore found at 26 whether or not origin values were read.
    if (db_col_cnt > 28) {
      curr_col = 22;
      // Has origin position?
      boolean hasOriginLatLonHgt = (cursor.getInt(curr_col++) != 0);
      if (hasOriginLatLonHgt) {
        double lat_origin = cursor.getDouble(curr_col++);
        double lon_origin = cursor.getDouble(curr_col++);
        double hgt_origin = cursor.getDouble(curr_col++);
        point.position.setOriginLatLonHgt(lat_origin, lon_origin, hgt_origin);
      }
      // Has local cs?
      curr_col = 26;
      point.position.hasNEH = (cursor.getInt(curr_col++) != 0);
      if (point.position.hasNEH) {
        double north = cursor.getDouble(curr_col++);
        double east = cursor.getDouble(curr_col++);
        double height = cursor.getDouble(curr_col++);
        // Local NEH from column 26 on is tagged with the id returned by getCWSId.
        CSGUID cs = getCWSId();
        point.position.setNEH(north, east, height, cs);
      }
    }
    
    // There are three row layouts here. Over 32 columns: ref frame at 30, RTCM3 CS at 31, hybrid
    // RTK at 32/33. Over 30: hybrid RTK at 30/31. Otherwise no hybrid file, and status -1.
    if (db_col_cnt > 32) {
      curr_col = 30;
      point.position.refFrame = cursor.getString(curr_col++);
      point.position.rtcm3CS = cursor.getString(curr_col++);
      // For the "RTCM3" frame with a stored CS string, the existing NEH is set again with the same
      // numbers but under that CS id. Without NEH, coor is null and nothing changes.
      if (point.position.refFrame != null && point.position.refFrame.equals("RTCM3")) {
        if (point.position.rtcm3CS != null && point.position.rtcm3CS.length() > 0) {
          Coordinate coor = point.position.getCoordinateNEH();
          if (coor != null)
            point.position.setNEH(coor.n(), coor.e(), coor.h(), new CSGUID(point.position.rtcm3CS));
        }
      }

      // Hybrid RTK file name and status.
      point.hybridRTKFilename = cursor.getString(curr_col++);
      point.hybridRTKStatus = cursor.getInt(curr_col++);
    }
    else if (db_col_cnt > 30) {
      curr_col = 30;

      // Hybrid RTK file name and status.
      point.hybridRTKFilename = cursor.getString(curr_col++);
      point.hybridRTKStatus = cursor.getInt(curr_col++);
    }
    else {
      point.hybridRTKFilename = null;
      point.hybridRTKStatus = -1;
    }

    // Optional undulation.
    if (db_col_cnt > 38) {
      // Columns 34..37 hold the second lat/lon/h behind a flag. The undulation in column 38 is
      // read whether or not that flag is set.
      curr_col = 34;

      // has lat/lon/h2
      boolean hasLatLonHgt2 = (cursor.getInt(curr_col++) != 0);
      if (hasLatLonHgt2) {
        double lat2 = cursor.getDouble(curr_col++);
        double lon2 = cursor.getDouble(curr_col++);
        double hgt2 = cursor.getDouble(curr_col++);
        point.position.setLatLonHgt2(lat2, lon2, hgt2);
      }

      point.position.geoidUnd = cursor.getDouble(38); // undulation
    }

    // Defaults to true, so rows without column 39 always get the absolute position.
    boolean hasLatLonHgt = true;
    if (db_col_cnt > 39) {
      hasLatLonHgt = (cursor.getInt(39) != 0);
    }
    if (hasLatLonHgt) {
      // Field 6/7/8 - lat/lon/h
      point.position.setLatLonHgt(lat, lon, hgt);
    }

    // Layerid
    if (db_col_cnt > 40)
      point.layerid = cursor.getInt(40);

    return point;
  }

  //--------------------------------------------------------------------------
  // Extract TRAJECTORY from db
  //--------------------------------------------------------------------------
  public SurveyTrajectory extractSurveyTrajectoryFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    // A row of 15 columns or fewer is rejected with null.
    if (db_col_cnt <= 15)
      return null;

    SurveyTrajectory trajectory = new SurveyTrajectory();
    int curr_col = 0;
    trajectory.dbid = cursor.getLong(curr_col++);
    trajectory.name = correctName(cursor.getString(curr_col++));
    trajectory.description = cursor.getString(curr_col++);
    trajectory.code = cursor.getString(curr_col++);
    // Columns 4 and 5 are not read for trajectories.
    curr_col = 6;
    trajectory.survey_info_id = cursor.getLong(curr_col++);
    double x = cursor.getDouble(curr_col++);
    double y = cursor.getDouble(curr_col++);
    double z = cursor.getDouble(curr_col++);
    BaseGUID baseGUID = new BaseGUID(x, y, z);
    trajectory.base = _job.findRTKBaseByGUID(baseGUID);
    trajectory.antenna_id = cursor.getString(curr_col++);
    trajectory.antenna_height = cursor.getDouble(curr_col++);
    trajectory.isAntennaHeightSlant = (cursor.getInt(curr_col++) != 0);
    trajectory.starttime = cursor.getString(curr_col++);
    trajectory.endtime = cursor.getString(curr_col++);

    // Real time position settings.
    if (db_col_cnt > 17) {
      curr_col = 16;
      trajectory.survey_settings_id = cursor.getLong(curr_col++);
      trajectory.survey_correction_source_id = cursor.getLong(curr_col++);
      trajectory.survey_gnss_receiver_id = cursor.getLong(curr_col++);
    }

    // Antenna's vertical offset.
    trajectory.antenna_vertical_offset = 0.0;
    // With fewer columns, the vertical offset comes from the antenna database entry for
    // antenna_id, or stays 0.0 when that antenna is unknown.
    if (db_col_cnt > 18) {
      trajectory.antenna_vertical_offset = cursor.getDouble(19);
    }
    else {
      AntennaParameters antenna = AntennaDB.getInstance().getParametersForAntenna(trajectory.antenna_id);
      if (antenna != null)
        trajectory.antenna_vertical_offset = antenna.verticalOffset;
    }

    return trajectory;
  }

  //--------------------------------------------------------------------------
  // Extract TRAJECTORY POINT from db
  //--------------------------------------------------------------------------
  public GPSEpoch extractTrajectoryEpochFromCursor(Cursor cursor, SurveyTrajectory trajectory) {
    // Builds one epoch of a trajectory. A positive survey id in column 13 loads survey info
    // against the trajectory; zero or a negative id gives an empty epoch. Id and absolute
    // lat/lon/h come from columns 0 and 5..7.
    GPSEpoch epoch = null;
    int db_col_cnt = cursor.getColumnCount();
    double lat = 0.0;
    double lon = 0.0;
    double hgt = 0.0;
    int curr_col = 0;
    if (db_col_cnt > 13) {
      curr_col = 13;
      int survey_id = cursor.getInt(curr_col++);
      if (survey_id > 0) {
        // Survey info
        epoch = loadSurveyInfoFromDataBase(survey_id, trajectory);
      } else {
        epoch = new GPSEpoch();
      }
      // Point id
      epoch.dbid = cursor.getLong(0);
      // Absolute LAT/LON/HGT
      lat = cursor.getDouble(5);
      lon = cursor.getDouble(6);
      hgt = cursor.getDouble(7);
    }
    curr_col = 15;
    // Defaults describe a row with only an absolute position. Before version 37 they are never
    // changed, so the epoch always gets lat/lon/h and nothing else.
    boolean isLatLonHgt = true;
    if (_db_version >= 37) {
      if (db_col_cnt > curr_col)
        isLatLonHgt = (cursor.getInt(curr_col) != 0);
    }
    curr_col = 16;
    boolean isOriginLatLonHgt = false;
    double lat_origin = 0.0;
    double lon_origin = 0.0;
    double hgt_origin = 0.0;
    if (_db_version >= 37) {
      if (db_col_cnt > curr_col+3) {
        isOriginLatLonHgt = (cursor.getInt(curr_col++) != 0);
        lat_origin = cursor.getDouble(curr_col++);
        lon_origin = cursor.getDouble(curr_col++);
        hgt_origin = cursor.getDouble(curr_col++);
      }
    }
    curr_col = 20;
    boolean isNEH = false;
    double local_n = 0.0;
    double local_e = 0.0;
    double local_h = 0.0;
    if (_db_version >= 37) {
      if (db_col_cnt > 19) {
        isNEH = (cursor.getInt(curr_col++) != 0);
        local_n = cursor.getDouble(curr_col++);
        local_e = cursor.getDouble(curr_col++);
        local_h = cursor.getDouble(curr_col++);
      }
    }
    // The absolute position is skipped only when local NEH is present and the column 15 flag is 0.
    // For example, isNEH true with isLatLonHgt false sets NEH alone, while isNEH false always sets
    // lat/lon/h.
    if (isNEH ? isLatLonHgt : true)
      epoch.setLatLonHgt(lat, lon, hgt);
    if (isOriginLatLonHgt)
      epoch.setOriginLatLonHgt(lat_origin, lon_origin, hgt_origin);
    if (isNEH) {
      epoch.setNEH(local_n, local_e, local_h, getCWSId());
    }
    return epoch;
  }

  //--------------------------------------------------------------------------
  // Extract TS POINT from db
  //--------------------------------------------------------------------------
  public TSPoint extractTSPointFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    // A row of 21 columns or fewer is rejected with null.
    if (db_col_cnt <= 21)
      return null;

    TSPoint point = new TSPoint();

    int curr_col = 0;
    point.dbid = cursor.getLong(curr_col++);
    point.name = correctName(cursor.getString(curr_col++));
    point.description = cursor.getString(curr_col++);
    point.code = cursor.getString(curr_col++);
    if (point.code != null && point.code.length() > 0) {
      // Load feature code and values for this point.
      point.featurecodevalues = loadFeatureCodeValuesFromDataBase(point.dbid);
    }
    // Column 4 is not read. The CS id is in column 5, followed by north, east and height in 6..8.
    curr_col = 5;
    String csguid_string = cursor.getString(curr_col++);
    CSGUID id = null;
    if (csguid_string != null)
      if (csguid_string.length() > 0) {
        id = new CSGUID(csguid_string);
      }
    // A null or empty CS string falls back to the current working CS id from ConvertAndFormat.
    if (id == null) {
      id = ConvertAndFormat.getInstance().getCWS().csid;
    }
    double north = cursor.getDouble(curr_col++);
    double east = cursor.getDouble(curr_col++);
    double height = cursor.getDouble(curr_col++);
    Coordinate coor = new Coordinate(id, north, east, height);
    point.setCoordinates(coor);

    // The measurement id is always in column 17. When nothing loads for it, an empty TSMeasurement
    // is used so the field is never null.
    long measurement_id = cursor.getLong(17);
    point.measurement = loadTSMeasurementFromDataBase(measurement_id, point);
    if (point.measurement == null) {
      point.measurement = new TSMeasurement();
    }
    curr_col = 18;
    point.survey_settings_id = cursor.getLong(curr_col++);
    point.survey_correction_source_id = cursor.getLong(curr_col++);
    point.total_station_id = cursor.getLong(curr_col++);
    // Column 21 is stepped over. Time (22) and layer id (23) are read only when the row has those
    // columns.
    curr_col++;
    if (db_col_cnt > 22)
      point.time = cursor.getString(curr_col++);
    if (db_col_cnt > 23)
      point.layerid = cursor.getLong(curr_col++);
    return point;
  }

  //--------------------------------------------------------------------------
  // Extract TS STATION from db
  //--------------------------------------------------------------------------
  public TSStation extractTSStationFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt <= 21)
      return null;

    TSStation station = new TSStation();

    int curr_col = 0;
    station.dbid = cursor.getLong(curr_col++);
    station.name = correctName(cursor.getString(curr_col++));
    station.description = cursor.getString(curr_col++);
    station.code = cursor.getString(curr_col++);
    if (station.code != null && station.code.length() > 0) {
      // Load feature code and values for this point.
      station.featurecodevalues = loadFeatureCodeValuesFromDataBase(station.dbid);
    }
    curr_col = 5;
    String csguid_string = cursor.getString(curr_col++);
    CSGUID id = null;
    if (csguid_string != null)
      if (csguid_string.length() > 0) {
        id = new CSGUID(csguid_string);
      }
    if (id == null) {
      id = ConvertAndFormat.getInstance().getCWS().csid;
    }
    double north = cursor.getDouble(curr_col++);
    double east = cursor.getDouble(curr_col++);
    double height = cursor.getDouble(curr_col++);
    Coordinate coor = new Coordinate(id, north, east, height);
    station.setCoordinates(coor);

    long measurement_id = cursor.getLong(17);
    station.measurement = loadTSMeasurementFromDataBase(measurement_id, station);
    if (station.measurement == null) {
      station.measurement = new TSMeasurement();
    }
    curr_col = 18;
    station.survey_settings_id = cursor.getLong(curr_col++);
    station.survey_correction_source_id = cursor.getLong(curr_col++);
    station.total_station_id = cursor.getLong(curr_col++);
    curr_col++;
    // Time (22) and instrument height (23) are read together, and only when the row has more than
    // 24 columns.
    if (db_col_cnt > 24) {
      station.time = cursor.getString(curr_col++);
      station.instrument_height = cursor.getDouble(curr_col++);
    }
    return station;
  }

  //--------------------------------------------------------------------------
  // Extract STAKEOUT INFO from db
  //--------------------------------------------------------------------------
  public StakeoutInfo extractStakeoutInfoFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt <= 9)
      return null;

    StakeoutInfo stakeout_info = new StakeoutInfo();

    int curr_col = 0;
    stakeout_info.dbid = cursor.getLong(curr_col++);
    String survey_name = cursor.getString(curr_col++);
    String survey_files = cursor.getString(curr_col++);
    // Survey and design are resolved by name plus file list through the job, not by database id.
    stakeout_info.survey = _job.findSelectedPoint(survey_files, survey_name);
    String design_name = cursor.getString(curr_col++);
    String design_files = cursor.getString(curr_col++);
    stakeout_info.design = _job.findSelectedPoint(design_files, design_name);

    return stakeout_info;
  }

  //--------------------------------------------------------------------------
  // Extract receiver info from db
  //--------------------------------------------------------------------------
  public ReceiverInfo extractReceiverInfoFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt <= 9)
      return null;

    ReceiverInfo rec = new ReceiverInfo();

    int curr_col = 0;
    rec.dbid = cursor.getLong(curr_col++);
    rec.isRover = (cursor.getInt(curr_col++) != 0);
    rec.Id = cursor.getString(curr_col++);
    rec.SN = cursor.getString(curr_col++);
    rec.Model = cursor.getString(curr_col++);
    rec.Board = cursor.getString(curr_col++);
    rec.FW = cursor.getString(curr_col++);
    rec.antennaId = cursor.getString(curr_col++);
    rec.BTAddress = cursor.getString(curr_col++);
    rec.IPAddress = cursor.getString(curr_col++);
    rec.NetworkPort = cursor.getString(curr_col++);

    return rec;
  }

  //--------------------------------------------------------------------------
  // Extract antenna from db
  //--------------------------------------------------------------------------
  public AntennaParameters extractAntennaFromCursor(Cursor cursor) {
    AntennaParameters ant = null;
    int db_col_cnt = cursor.getColumnCount();
    // Rows with fewer than 22 columns, or without an id or name, give null. Columns 6, 7 and
    // 10..12 are not read.
    if (db_col_cnt >= 22) {
      ant = new AntennaParameters();
      ant.id = cursor.getString(0);
      ant.name = cursor.getString(1);
      if (ant.id == null || ant.name == null)
        return null;
      ant.shortName = cursor.getString(2);
      ant.manufacturer = cursor.getString(3);
      ant.description = cursor.getString(4);
      ant.cmrid = cursor.getInt(5);
      ant.isUserDefined = (cursor.getInt(8) != 0);
      ant.isInternal = (cursor.getInt(9) != 0);
      ant.R = cursor.getDouble(13);
      ant.mph = cursor.getDouble(14);
      ant.verticalOffset = cursor.getDouble(15);
      ant.dE = cursor.getDouble(16);
      ant.dN = cursor.getDouble(17);
      ant.dH = cursor.getDouble(18);
      ant.dEL2 = cursor.getDouble(19);
      ant.dNL2 = cursor.getDouble(20);
      ant.dHL2 = cursor.getDouble(21);
    }
    return ant;
  }

  //--------------------------------------------------------------------------
  // Extract designpoint from db
  //--------------------------------------------------------------------------
  public DesignPoint extractDesignPointFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 13) {
      DesignPoint designpoint = new DesignPoint();
      designpoint.dbid = cursor.getLong(0);
      designpoint.name = correctName(cursor.getString(1));
      designpoint.description = cursor.getString(2);
      designpoint.code = cursor.getString(3);
      // Column 5 and the N/E/H in 6..8 are the coordinate stored on the design point.
      CSGUID ws_id = new CSGUID(cursor.getString(5));
      double north = cursor.getDouble(6);
      double east = cursor.getDouble(7);
      double height = cursor.getDouble(8);
      Coordinate ws_coor = new Coordinate(ws_id, north, east, height);
      CSGUID cs_id = new CSGUID(cursor.getString(9));
      north = cursor.getDouble(10);
      east = cursor.getDouble(11);
      height = cursor.getDouble(12);
      Coordinate cs_coor = new Coordinate(cs_id, north, east, height);
      designpoint.setCoordinates(ws_coor);

      // A missing, empty or unparsable date in column 18 becomes the current time, so datetime is
      // never left unset.
      if (db_col_cnt > 18) {
        String datetime_str = cursor.getString(18);
        if (datetime_str != null && datetime_str.length() > 0) {
          try {
            designpoint.datetime = DesignPoint.getJobDateFormater().parse(datetime_str);
          } catch(ParseException ex) {
            designpoint.datetime = new java.util.Date();
          } catch(Exception ex) {
            ex.printStackTrace();
            designpoint.datetime = new java.util.Date();
          }
        }
        else {
          designpoint.datetime = new java.util.Date();
        }
      }
      else {
        designpoint.datetime = new java.util.Date();
      }
      if (db_col_cnt > 19) {
        // Layerid
        designpoint.layerid = cursor.getInt(19);
      }
      else {
        // Rows without column 19 go to layer 0.
        designpoint.layerid = 0; // Default Layer
      }
      return designpoint;
    }
    return null;
  }

  //--------------------------------------------------------------------------
  // Extract feature and feature code from db
  //--------------------------------------------------------------------------
  public Feature extractFeatureFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 4) {
      Feature feature = new Feature();
      feature.dbid = cursor.getLong(0);
      // Column 1 is not read. The name is in column 2 and the domain code in column 3.
      feature.name = cursor.getString(2);
      feature.type = getFeatureDomain(cursor.getInt(3));
      return feature;
    }
    return null;
  }

  public FeatureCode extractCodeFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt > 4) {
      // Column 2 is not read here.
      String name = fixCodeName(cursor.getString(0));
      FeatureCode code = new FeatureCode(name);
      code.comment = cursor.getString(1);
      code.lastUsageCount = cursor.getInt(3);
      // The int column is widened to long and taken as milliseconds since the epoch. For example,
      // 1000 becomes one second after 1970-01-01 UTC.
      code.lastUsageDate = new Date(cursor.getInt(4));
      code.group = cursor.getString(5);
      code.number = cursor.getInt(6);
      code.isPolyline = (cursor.getInt(7) != 0);
      code.isPolyline3D = (cursor.getInt(8) != 0);
      return code;
    }
    return null;
  }

  public FeatureCodeLibrary extractCodeGroupFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 3) {
      FeatureCodeLibrary library = new FeatureCodeLibrary();
      library.name = cursor.getString(0);
      library.description = cursor.getString(1);
      library.parent = cursor.getString(2);
      return library;
    }
    return null;
  }

  public FeatureCodeFeatureValue extractFeatureCodeValueFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 5) {
      FeatureCodeFeatureValue featurevalue = new FeatureCodeFeatureValue();
      featurevalue.pointdbid = cursor.getLong(0);
      featurevalue.type = FeatureDomain.int2DomainType(cursor.getInt(1));
      featurevalue.code = cursor.getString(2);
      featurevalue.feature = cursor.getString(3);
      featurevalue.value = cursor.getString(4);
      return featurevalue;
    }
    return null;
  }

  //--------------------------------------------------------------------------
  // Extract GUID kind of objects from db
  //--------------------------------------------------------------------------
  public CSFavorite extractCSFavoriteFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 6) {
      CSFavorite cs_fav = new CSFavorite();
      cs_fav.csid = new CSGUID(cursor.getString(0));
      // The source CS is always WGS84. Only the target pair (columns 1-2 and 3-4) comes from the
      // row.
      cs_fav.sourcecs = CSVSIDs.WGS84();
      cs_fav.targetcs = new CSVSIDs(new CSID(cursor.getString(1), cursor.getString(2)),
          new CSID(cursor.getString(3), cursor.getString(4)));
      cs_fav.name = cursor.getString(5);
      cs_fav.type = CS.stringToType(cursor.getString(6));
      cs_fav.xml = cursor.getString(7);
      return cs_fav;
    }
    return null;
  }

  //--------------------------------------------------------------------------
  // Extract Layer from db
  //--------------------------------------------------------------------------
  public Layer extractLayerFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 22) {
      Layer layer = new Layer();
      int curr_col = 0;
      layer.dbid = cursor.getLong(curr_col++);
      layer.visible = (cursor.getInt(curr_col++) != 0);
      layer.sign = cursor.getString(curr_col++);
      // Each colour is stored as four 0..255 columns, red, green, blue then alpha, and packed with
      // Color.argb. For example, 255,0,0,255 gives 0xFFFF0000.
      int red = cursor.getInt(curr_col++);
      int green = cursor.getInt(curr_col++);
      int blue = cursor.getInt(curr_col++);
      int alfa = cursor.getInt(curr_col++);
      layer.signcolor = Color.argb(alfa, red, green, blue);
      layer.signsize = cursor.getInt(curr_col++);
      layer.linewidth = cursor.getDouble(curr_col++);
      red = cursor.getInt(curr_col++);
      green = cursor.getInt(curr_col++);
      blue = cursor.getInt(curr_col++);
      alfa = cursor.getInt(curr_col++);
      layer.linecolor = Color.argb(alfa, red, green, blue);
      layer.font = cursor.getString(curr_col++);
      layer.fontsize = cursor.getInt(curr_col++);
      red = cursor.getInt(curr_col++);
      green = cursor.getInt(curr_col++);
      blue = cursor.getInt(curr_col++);
      alfa = cursor.getInt(curr_col++);
      layer.fontcolor = Color.argb(alfa, red, green, blue);
      layer.titletype = cursor.getInt(curr_col++);
      layer.titletype2 = cursor.getInt(curr_col++);
      layer.name = cursor.getString(curr_col++);
      // Line type, and the column after it, exist only in newer tables. Each is read only if the
      // cursor has it.
      if (db_col_cnt > curr_col)
        layer.linetype = cursor.getInt(curr_col++);
      if (db_col_cnt > curr_col)
        cursor.getInt(curr_col++); // read but not stored
      return layer;
    }
    return null;
  }

}
