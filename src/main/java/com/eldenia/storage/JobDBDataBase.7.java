package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapRegion;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Database access for job files.
 */
public class JobDBDataBase
{
    /* pointer to owning JobDB object */
    public JobDB _job;
    /* pointer to database */
    public SQLiteDatabase _jobdb;
    /* database version */
    public int _db_version = -1;

    public boolean setIncrementPointIdVariant(int value)
    {
        return setSettingToDB("INCREMENT_POINT_ID_VARIANT", value + "");
    }

    public boolean setShouldWriteTextFiles(boolean value)
    {
        return setSettingToDB("JOB_SHOULD_WRITE_TO_TEXT_FILES", (value) ? "1" : "0");
    }

    public boolean setStoreGNSSAccuracyToLogFile(boolean value)
    {
        return setSettingToDB("STORE_GNSS_ACCURACY_TO_TEXT", (value) ? "1" : "0");
    }

    public boolean setStoreGNSSVectorsToLogFile(boolean value)
    {
        return setSettingToDB("STORE_GNSS_VECTORS_TO_TEXT", (value) ? "1" : "0");
    }

    public boolean setUseLastControlFile(boolean value)
    {
        return setSettingToDB("USE_LAST_CONTROL_FILE", (value) ? "1" : "0");
    }

    public void setShouldRecallRoad(boolean value)
    {
        setSettingToDB("RECALL_ROADS", (value) ? "1" : "0");
    }

    public boolean setShouldKeepDescriptionAfterSurvey(boolean value)
    {
        return setSettingToDB("SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY", (value) ? "1" : "0");
    }

    public void setStakeout2D3D(int value)
    {
        setSettingToDB("STAKEOUT2D3D", value + "");
    }

    public boolean setCurrentLayerId(long dbid)
    {
        return setSettingToDB("CURRENT_LAYER", dbid + "");
    }

    public boolean setControllerInfoToDataBase(ControllerInfo info)
    {
        boolean ok = true;
        ok = setSettingToDB("EquipmentInfo_ControllerSN", info.controllerSN) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerManufacturer", info.controllerManufacturer) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerProduct", info.controllerProduct) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerBrand", info.controllerBrand) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerModel", info.controllerModel) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerDevice", info.controllerDevice) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerDeviceId", info.controllerDeviceId) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerDeviceSn", info.controllerDeviceSn) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerDeviceReadableId", info.controllerDeviceReadableId) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerVersion", info.controllerVersion) && ok;
        ok = setSettingToDB("EquipmentInfo_ControllerVersionId", info.controllerVersionInt) && ok;
        return ok;
    }

    public boolean setJobNameToDataBase(String name)
    {
        boolean ok = setSettingToDB("JobName", name);
        return ok;
    }

    public boolean setMapRegion(MapRegion region)
    {
        if (region == null) return false;
        if (!isDBOpen()) return false;
        String north = String.format(Locale.US, "%.12f", region.north);
        String west = String.format(Locale.US, "%.12f", region.west);
        String south = String.format(Locale.US, "%.12f", region.south);
        String east = String.format(Locale.US, "%.12f", region.east);
        setSettingToDB("JobDB_Map_Region_North", north);
        setSettingToDB("JobDB_Map_Region_West", west);
        setSettingToDB("JobDB_Map_Region_South", south);
        setSettingToDB("JobDB_Map_Region_East", east);
        return true;
    }

    public boolean setMapLayers(MapLayers mapLayers)
    {
        if (mapLayers == null) return false;
        if (!isDBOpen()) return false;
        boolean ok = true;
        ok = setSettingToDB("MAP_SHOW_SURVEY", (mapLayers.showSurveyPoints) ? "1" : "0") && ok;
        ok = setSettingToDB("MAP_SHOW_DESIGN", (mapLayers.showDesignPoints) ? "1" : "0") && ok;
        ok = setSettingToDB("MAP_SHOW_TS", (mapLayers.showTSPoints) ? "1" : "0") && ok;
        ok = setSettingToDB("MAP_SHOW_RTKBASES", (mapLayers.showRTKBasesPoints) ? "1" : "0") && ok;
        ok = setSettingToDB("MAP_SHOW_CATALOGS", (mapLayers.showCatalogPoints) ? "1" : "0") && ok;
        ok = setSettingToDB("MAP_SHOW_COMPLEXOBJECTS", (mapLayers.showComplexObjects) ? "1" : "0") && ok;
        ok = setSettingToDB("MAP_SHOW_SURFACE", (mapLayers.showSurfaceTriangles) ? "1" : "0") && ok;
        ok = setSettingToDB("MAP_SHOW_LOCALIZATION", (mapLayers.showLocalizationPoints) ? "1" : "0") && ok;
        return ok;
    }

    public boolean setTransactionSuccessful()
    {
        if (!isDBOpen()) return false;
        _jobdb.setTransactionSuccessful();
        return true;
    }

    public boolean setBackgroundMap(BackgroundMapInfo backgroundMapInfo)
    {
        if (backgroundMapInfo == null) return false;
        if (!isDBOpen()) return false;
        boolean ok = true;

        ok = setSettingToDB("BACKGROUND_SET", "1") && ok;
        ok = setSettingToDB("BACKGROUND_PROVIDER", "" + backgroundMapInfo.provider) && ok;

        ok = setSettingToDB("BACKGROUND_TILE_FILE_NAME", backgroundMapInfo.filename_tile) && ok;
        ok = setSettingToDB("BACKGROUND_DWG_FILE_NAME", backgroundMapInfo.filename_dwg) && ok;
        ok = setSettingToDB("BACKGROUND_DWG_COLOR", "" + backgroundMapInfo.background_dwg) && ok;

        ok = setSettingToDB("BACKGROUND_GOOGLE_DISABLE_CLUSTERING", (backgroundMapInfo.disableClustering) ? "1" : "0") && ok;
        ok = setSettingToDB("BACKGROUND_GOOGLE_BACKGROUND", backgroundMapInfo.googleMapBackgroundType) && ok;

        ok = setSettingToDB("BACKGROUND_MAPBOX_BACKGROUND", backgroundMapInfo.mapBoxMapBackground) && ok;

        ok = setSettingToDB("BACKGROUND_OSM_BACKGROUND", "" + backgroundMapInfo.osmMapBackgroundType) && ok;
        getSettingFromDB("BACKGROUND_OSM_TYPE", "0");
        // the results of the following settings are not part of the returned status
        setSettingToDB("BACKGROUND_OSM_TYPE", "" + backgroundMapInfo.osmMapType);
        setSettingToDB("BACKGROUND_OSM_BACKGROUND", "" + backgroundMapInfo.osmMapBackgroundType);
        setSettingToDB("BACKGROUND_TILE_IMAGE", backgroundMapInfo.filename_tile);

        setSettingToDB("BACKGROUND_WMS_SOURCE", backgroundMapInfo.wmsSource);
        setSettingToDB("BACKGROUND_WMS_LAYER", backgroundMapInfo.wmsLayer);
        setSettingToDB("BACKGROUND_WMS_USERNAME", backgroundMapInfo.wmsUsername);
        setSettingToDB("BACKGROUND_WMS_PASSWORD", backgroundMapInfo.wmsPassword);
        setSettingToDB("BACKGROUND_WMS_AUTH", (backgroundMapInfo.wmsAuth) ? "1" : "0");

        ok = setSettingToDB("BACKGROUND_NOBG_2D3D", "" + backgroundMapInfo.nobackgroundType) && ok;
        ok = setSettingToDB("BACKGROUND_NOBG_TEXT_NAMES", (backgroundMapInfo.textNames) ? "1" : "0") && ok;
        ok = setSettingToDB("BACKGROUND_NOBG_TEXT_CODES", (backgroundMapInfo.textCodes) ? "1" : "0") && ok;
        ok = setSettingToDB("BACKGROUND_NOBG_TEXT_HEIGHTS", (backgroundMapInfo.textHeights) ? "1" : "0") && ok;
        ok = setSettingToDB("BACKGROUND_NOBG_TEXT_DESCRIPTIONS", (backgroundMapInfo.textDescriptions) ? "1" : "0") && ok;

        setSettingToDB("BACKGROUND_RASTER_IMAGE", backgroundMapInfo.rasterImage);

        return ok;
    }

    /**
     * Returns survey information stored in database.
     *
     * @param db_id identificator of GPS epoch
     * @param info  survey object to fill with antenna, time and epoch count information (may be null)
     * @return gpsEpoch if successful, null otherwise
     */
    public GPSEpoch loadSurveyInfoFromDataBase(long db_id, SurveyObject info)
    {
        if (db_id <= 0) return null;
        if (!isDBOpen()) return null;

        GPSEpoch epoch;
        ContentValues table;

        epoch = new GPSEpoch();
        Cursor c = _jobdb.rawQuery("SELECT * FROM tab_SurveyInfos" + " WHERE id" + "=" + db_id + ";", null);

        c.moveToFirst();
        if (!c.isAfterLast())
        {
            epoch.dbid = db_id;
            table = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, table);
            epoch.solution_type = getAsInteger(table, "SolutionType");
            epoch.number_of_GPS = getAsInteger(table, "ngps");
            epoch.number_of_GLONASS = getAsInteger(table, "nglo");
            epoch.number_of_GAL = getAsInteger(table, "ngal");
            epoch.number_of_BDU = getAsInteger(table, "nbdu");
            epoch.number_of_SBAS = getAsInteger(table, "nsbas");
            epoch.rms_h = getAsDouble(table, "rms_h");
            epoch.rms_v = getAsDouble(table, "rms_v");
            epoch.hasCorrMatrix = getAsBoolean(table, "HASCovMatrix");
            epoch.corrMatrixXX = getAsDouble(table, "C_XX");
            epoch.corrMatrixXY = getAsDouble(table, "C_XY");
            epoch.corrMatrixXZ = getAsDouble(table, "C_XZ");
            epoch.corrMatrixXT = getAsDouble(table, "C_XT");
            epoch.corrMatrixYY = getAsDouble(table, "C_YY");
            epoch.corrMatrixYZ = getAsDouble(table, "C_YZ");
            epoch.corrMatrixYT = getAsDouble(table, "C_YT");
            epoch.corrMatrixZZ = getAsDouble(table, "C_ZZ");
            epoch.corrMatrixZT = getAsDouble(table, "C_ZT");
            epoch.corrMatrixTT = getAsDouble(table, "C_TT");
            if (getAsBoolean(table, "HASQ"))
            {
                double dip = getAsDouble(table, "Q00");
                double azimuth = getAsDouble(table, "Q01");
                double pitch = getAsDouble(table, "Q02");
                double heading_reliability = getAsDouble(table, "Q12");
                long time = System.currentTimeMillis(); // current time is used as the timestamp
                epoch.levelq_receiver = new LevelQ(dip, azimuth, pitch, heading_reliability, time);
            }
            else
                epoch.levelq_receiver = null;

            if (getAsBoolean(table, "HASQC"))
            {
                double disp = getAsDouble(table, "QCCompass");
                double incx = getAsDouble(table, "QCInclX");
                double incy = getAsDouble(table, "QCInclY");
                long time = System.currentTimeMillis();
                epoch.levelq_controller = new LevelQ(disp, incx, incy, time);
            }
            else
                epoch.levelq_controller = null;

            epoch.velocity_lat = getAsDouble(table, "Velocity_Lat");
            epoch.velocity_lon = getAsDouble(table, "Velocity_Lon");
            epoch.velocity_h = getAsDouble(table, "Velocity_h");
            epoch.tdop = getAsDouble(table, "TDOP");
            epoch.vdop = getAsDouble(table, "VDOP");
            epoch.hdop = getAsDouble(table, "HDOP");
            epoch.time = getAsInteger(table, "Time");
            epoch.date_year = getAsInteger(table, "Date_Year");
            epoch.date_month = getAsInteger(table, "Date_Month");
            epoch.date_day = getAsInteger(table, "Date_Day");
            if (_db_version >= 23)
                epoch.numberOfRTKEngines = getAsInteger(table, "rtkengines");
            else
                epoch.numberOfRTKEngines = 0;
            if (info != null)
            {
                info.antenna_id = getAsString(table, "AntennaModel");
                info.antenna_height = getAsDouble(table, "AntennaHeight");
                info.isAntennaHeightSlant = getAsBoolean(table, "AntennaHeightType");
                info.antenna_vertical_offset = getAsDouble(table, "AntennaVerticalOffset");

                if (_db_version < 14)
                {
                    AntennaDB antennaDB = AntennaDB.getInstance();
                    AntennaParameters parms = antennaDB.getParametersForAntenna(info.antenna_id);
                    if (parms != null)
                        info.antenna_vertical_offset = parms.verticalOffset;
                    else
                        info.antenna_vertical_offset = 0.0;
                }
                info.starttime = getAsString(table, "TimeStart");
                info.endtime = getAsString(table, "TimeEnd");
                if (info.starttime == null || info.starttime.length() == 0)
                {
                    int year = getAsInteger(table, "Date_Year");
                    int month = getAsInteger(table, "Date_Month");
                    int day = getAsInteger(table, "Date_Day");
                    info.starttime = "" + day + "-" + month + "-" + year;
                }
                if (_db_version >= 20)
                {
                    info.total_epoch_count = getAsInteger(table, "epoch_total");
                    info.accepted_epoch_count = getAsInteger(table, "epoch_accepted");
                    info.rejected_epoch_count = getAsInteger(table, "epoch_rejected");
                }
                else
                {
                    info.total_epoch_count = getAsInteger(table, "epochcounted");
                    info.accepted_epoch_count = info.total_epoch_count;
                    info.rejected_epoch_count = 0;
                }
                if (_db_version >= 38)
                    info.RTPK = getAsString(table, "RTPK");
            }
        }
        c.close();
        return epoch;
    }

    /**
     * Loads points information from job data base.
     *
     * @return list of data structures ::SurveyPoint objects in the list - parsed points.
     */
    public ArrayList loadSurveyPointsFromDataBase()
    {
        ArrayList points = new ArrayList();
        if (!isDBOpen()) return points;
        String sql = "SELECT * FROM tab_SurveyPoints";
        if(_db_version != 200){
          sql += " WHERE Deleted = 0";
	  }
        Cursor c = _jobdb.rawQuery(sql + ";", null);

        SurveyPoint point;
        c.moveToFirst();
        while (!c.isAfterLast())
        {
            point = extractSurveyPointFromCursor(c);
            if (point != null)
                points.add(point);
            c.moveToNext();
        }
        c.close();
        return points;
    }

    /**
     * Loads survey trajectories information from job data base.
     *
     * @param list is the array list of SurveyTrajectory objects.
     * @return false in case of error. Returns true otherwise.
     */
    public boolean loadSurveyTrajectoriesFromDataBase(ArrayList list)
    {
        SurveyTrajectory trj;
        if (list == null) return false;
        if (!isDBOpen()) return false;
        String sql = "SELECT * FROM tab_Trajectories";
        if(_db_version != 200){
          sql += " WHERE Deleted = 0";
        }
        Cursor c = _jobdb.rawQuery(sql + ";", null);

        c.moveToFirst();
        while (!c.isAfterLast())
        {
            trj = extractSurveyTrajectoryFromCursor(c);
            getTrajectoryEpochs(trj);
            list.add(trj);
            c.moveToNext();
        }
        c.close();
        return true;
    }


    /**
     * Loads total station measurement from job data base.
     *
     * @param db_id identificator of total station measurement
     * @param info  total station point (not used)
     * @return parsed measurement in case of success and null otherwise
     */
    public TSMeasurement loadTSMeasurementFromDataBase(long db_id, TSPoint info)
    {
        TSMeasurement m = null;
        ContentValues table;
        if (db_id <= 0) return null;
        if (!isDBOpen()) return null;
        Cursor c = _jobdb.rawQuery("SELECT * FROM tab_TotalStationMeasurements" + " WHERE id" + "=" + db_id + ";", null);

        c.moveToFirst();
        if (!c.isAfterLast())
        {
            m = new TSMeasurement();
            m.dbid = db_id;
            table = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, table);
            m.fromPoint = getAsString(table, "fromStation");
            m.toPoint = getAsString(table, "toPoint");
            m.ha = getAsDouble(table, "HA");
            m.za = getAsDouble(table, "VA");
            m.distance = getAsDouble(table, "D");
            m.distance_type = getAsInteger(table, "Dtype");
            m.hrms = getAsDouble(table, "rms_h");
            m.vrms = getAsDouble(table, "rms_v");
            m.mark = getAsString(table, "mark");
            m.mark_height = getAsDouble(table, "mark_height");
            m.mark_height_offset = getAsDouble(table, "mark_height_offset");
            m.instrument_height = getAsDouble(table, "instrument_height");
            m.starttime = getAsString(table, "starttime");
            m.endtime = getAsString(table, "endtime");
            m.Krefl = getAsDouble(table, "Krefl");
            m.temp = getAsDouble(table, "Temp");
            m.condition = getAsInteger(table, "condition");
            m.circle = getAsInteger(table, "circle");
            m.epoch_total = getAsInteger(table, "epoch_total");
            m.epoch_accepted = getAsInteger(table, "epoch_accepted");
            m.epoch_rejected = getAsInteger(table, "epoch_rejected");
            m.hasHAVAD = getAsBoolean(table, "hasHAVAD");
        }
        c.close();
        return m;
    }

    /**
     * Loads points information from tab_TotalStationPoints and tab_TotalStationStations tables
     * from job data base.
     *
     * @return list of data structures ::TSPoint objects in the list - parsed points.
     */
    public ArrayList loadTSPointsFromDataBase()
    {
        ArrayList points = new ArrayList();

        if (!isDBOpen()) return points;
        String sql = "SELECT * FROM tab_TotalStationPoints";
        if(_db_version != 200){
          sql += " WHERE Deleted = 0";
        }
        Cursor tbl = _jobdb.rawQuery(sql + ";", null);

        TSPoint point;
        tbl.moveToFirst();
        while (!tbl.isAfterLast())
        {
            point = extractTSPointFromCursor(tbl);
            if (point != null)
                points.add(point);
            tbl.moveToNext();
        }
        tbl.close();

        TSStation station;
        sql = "SELECT * FROM tab_TotalStationStations";
        if(_db_version != 200){
          sql += " WHERE Deleted = 0";
        }
        tbl = _jobdb.rawQuery(sql + ";", null);

        tbl.moveToFirst();
        while (!tbl.isAfterLast())
        {
            station = extractTSStationFromCursor(tbl);
            if (station != null)
                points.add(station);
            tbl.moveToNext();
        }
        tbl.close();
        return points;
    }


    /**
     * Modifies representation of complex object in the DB.
     *
     * @param c is the complex object.
     * @return true in case of success.
     */
    public boolean modifyComplexObjectRepresentationInDB(VSComplexObject c)
    {
        if (!isDBOpen())
            return false;
        if (c == null)
            return false;
        MapRepresentation mr = c.getRepresentation();
        if (mr == null)
            return true; // representation is NULL - this is OK
        boolean ok = true;
        if (mr.dbid == 0)
        {
            mr.dbid = storeRepresentation(mr);
            ok = mr.dbid > 0;
            updateComplexObjectInDataBase(c.dbid, c, false);
        }
        else
            ok = updateRepresentation(mr.dbid, mr);
        return ok;
    }

    /**
     * Opens specified database and updates log.
     *
     * @param db_file database file
     * @return true in case of success.
     */
    public boolean openDB(File db_file)
    {
        int sw_version;
        if (!db_file.exists()) return false;
        try
        {
            _jobdb = SQLiteDatabase.openDatabase(db_file.getAbsolutePath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
            if (_jobdb == null) return false;
            _jobdb.rawQuery("PRAGMA journal_mode=DELETE", null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            return false;
        }
        _db_version = getTableVersion("DataBase"); // DataBase version
        if (_db_version < 11) return false;
        checkOrCreateTables();
        setVersionForTable("LastOpenDataBase", 0, 43);
        sw_version = _job != null ? _job.getJMTVersion() : 0;
        setVersionForTable("LastOpenJMT", sw_version / 100, sw_version % 100); // store last used SW version
        writeJobHistory(1,"DataBase is opened");
        return (_jobdb != null);
    }

    /**
     * Inserts value for specified key to tab_Settings using current database.
     *
     * @param key   table key field.
     * @param value table value field.
     * @return true in case of success, false otherwise.
     */
    public boolean setSettingToDB(String key, String value)
    {
        if (!isDBOpen()) return false;
        try
        {
            ContentValues table = new ContentValues();
            table.put("key", key);
            table.put("value", value);
            if (_jobdb.insertWithOnConflict("tab_Settings", null, table, SQLiteDatabase.CONFLICT_REPLACE) < 0)
                return false;
        }
        catch (SQLiteException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
