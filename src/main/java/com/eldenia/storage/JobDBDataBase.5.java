package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import java.util.ArrayList;

/**
 * Query layer over _jobdb. Most lookups return null or an empty list when the database is not
 * open, and return only the first matching row.
 */
public class JobDBDataBase {
    public SQLiteDatabase _jobdb;
    public int _db_version = -1;

    /**
     * Null or empty names return null before querying. This lookup does not check isDBOpen, and
     * the first matching row wins.
     */
    public FeatureCode findCodeInDataBase(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        String sql = "SELECT * FROM tab_Codes WHERE name=?;";
        Cursor cursor = this._jobdb.rawQuery(sql, new String[]{name});
        cursor.moveToFirst();
        FeatureCode code = null;
        if (!cursor.isAfterLast()) {
            code = extractCodeFromCursor(cursor);
        }
        cursor.close();
        return code;
    }

    public Layer findLayerById(long id) {
        // Layers are only looked up from schema version 40 on, and id 0 is treated as "no layer",
        // so both cases return null without a query.
        if (!isDBOpen() || id == 0 || this._db_version < 40) {
            return null;
        }
        String sql = "SELECT * FROM tab_Representations WHERE id =" + id + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        Layer layer = null;
        if (!cursor.isAfterLast()) {
            layer = extractLayerFromCursor(cursor);
        }
        cursor.close();
        return layer;
    }

    public CorrectionSourceDB findCorrectionSourceByDbid(long dbid) {
        if (!isDBOpen()) {
            return null;
        }
        String sql = "SELECT * FROM tab_CorrectionSources WHERE id=" + dbid + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        CorrectionSourceDB obj = null;
        // Column 1 holds the source text; the id is the dbid that was asked for, not read back
        // from the row.
        if (!cursor.isAfterLast() && cursor.getColumnCount() > 0) {
            String source = cursor.getString(1);
            obj = new CorrectionSourceDB(source, dbid);
        }
        cursor.close();
        return obj;
    }

    public CorrectionSourceDB findCorrectionSourceByStr(String cs) {
        if (!isDBOpen()) {
            return null;
        }
        try {
            // Any exception from the conversion or the query yields null instead of propagating.
            String csEsc = JobDB.settingStringToString(cs);
            String sql = "SELECT * FROM tab_CorrectionSources WHERE correctionSource='" + csEsc + "';";
            Cursor cursor = this._jobdb.rawQuery(sql, null);
            cursor.moveToFirst();
            CorrectionSourceDB obj = null;
            if (!cursor.isAfterLast() && cursor.getColumnCount() > 0) {
                // Column 0 is the row id and column 1 the stored text.
                long dbid = cursor.getLong(0);
                String source = cursor.getString(1);
                obj = new CorrectionSourceDB(source, dbid);
            }
            cursor.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public SurveySettingsDB findSurveySettingsByDbid(long dbid) {
        if (!isDBOpen()) {
            return null;
        }
        String sql = "SELECT * FROM tab_SurveySettings WHERE id=" + dbid + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        SurveySettingsDB obj = null;
        if (!cursor.isAfterLast() && cursor.getColumnCount() > 0) {
            String source = cursor.getString(1);
            obj = new SurveySettingsDB(source, dbid);
        }
        cursor.close();
        return obj;
    }

    public SurveySettingsDB findSurveySettingsByStr(String survey_settings) {
        if (!isDBOpen() || survey_settings == null || survey_settings.length() == 0) {
            return null;
        }
        try {
            String esc = JobDB.settingStringToString(survey_settings);
            String sql = "SELECT * FROM tab_SurveySettings WHERE surveySettings='" + esc + "';";
            Cursor cursor = this._jobdb.rawQuery(sql, null);
            cursor.moveToFirst();
            SurveySettingsDB obj = null;
            if (!cursor.isAfterLast() && cursor.getColumnCount() > 0) {
                long dbid = cursor.getLong(0);
                String souce = cursor.getString(1);
                obj = new SurveySettingsDB(souce, dbid);
            }
            cursor.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ReceiverInfo findGnssReceiverByDbid(long dbid) {
        // Id 0 is treated as "no receiver" and returns null without a query.
        if (!isDBOpen() || dbid == 0) {
            return null;
        }
        String sql = "SELECT * FROM tab_GnssReceivers WHERE id=" + dbid + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        ReceiverInfo info = null;
        if (!cursor.isAfterLast()) {
            info = extractReceiverInfoFromCursor(cursor);
        }
        cursor.close();
        return info;
    }

    public ReceiverInfo findGnssReceiverByReceiverId(String rcv_guid) {
        if (!isDBOpen()) {
            return null;
        }
        // Null or empty GUIDs return null, since they cannot be bound as a query argument.
        if (rcv_guid == null || rcv_guid.length() == 0) {
            return null;
        }
        try {
            String sql = "SELECT * FROM tab_GnssReceivers WHERE receiverid=?;";
            Cursor cursor = this._jobdb.rawQuery(sql, new String[]{rcv_guid});
            cursor.moveToFirst();
            ReceiverInfo info = null;
            if (!cursor.isAfterLast()) {
                info = extractReceiverInfoFromCursor(cursor);
            }
            cursor.close();
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public SurveyPoint findSurveyPointsByDbid(long dbid) {
        if (!isDBOpen()) {
            return null;
        }
        // Soft-deleted rows, those with Deleted not equal to 0, are never returned by id.
        String sql = "SELECT * FROM tab_SurveyPoints WHERE Deleted = 0 AND id=" + dbid + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        SurveyPoint obj = null;
        if (!cursor.isAfterLast()) {
            obj = extractSurveyPointFromCursor(cursor);
        }
        cursor.close();
        return obj;
    }

    public SurveyPoint findSurveyPointsByName(String name) {
        if (!isDBOpen()) {
            return null;
        }
        String sql = "SELECT * FROM tab_SurveyPoints WHERE Deleted = 0 AND name=?;";
        // String.valueOf turns a null name into the text "null", because SQLite bind arguments may
        // not be null.
        Cursor cursor = this._jobdb.rawQuery(sql, new String[]{String.valueOf(name)});
        cursor.moveToFirst();
        SurveyPoint obj = null;
        if (!cursor.isAfterLast()) {
            obj = extractSurveyPointFromCursor(cursor);
        }
        cursor.close();
        return obj;
    }

    public DesignPoint findDesignPointsByDbid(long dbid) {
        if (!isDBOpen()) {
            return null;
        }
        String sql = "SELECT * FROM tab_DesignPoints WHERE Deleted = 0 AND id=" + dbid + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        DesignPoint obj = null;
        if (!cursor.isAfterLast()) {
            obj = extractDesignPointFromCursor(cursor);
        }
        cursor.close();
        return obj;
    }

    public StakeoutInfo findStakeoutForSurveyPoint(String spName) {
        StakeoutInfo si = null;
        if (!isDBOpen()) {
            return null;
        }
        Cursor cursor = null;
        try {
            // A point named on either side of a stakeout matches, provided that side's type is
            // SURVEY. Only the first matching row is returned.
            String sql = "SELECT * FROM tab_Stakeouts WHERE (surveypointtype='SURVEY' AND surveypointname=?) OR (designpointtype='SURVEY' AND designpointname=?);";
            String name = String.valueOf(spName);
            cursor = this._jobdb.rawQuery(sql, new String[]{name, name});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                si = extractStakeoutInfoFromCursor(cursor);
            }
        } catch (SQLiteException e) {
            si = null;
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (SQLiteException e2) {
            }
        }
        return si;
    }

    public StakeoutInfo findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType type, String dpName) {
        StakeoutInfo si = null;
        if (!isDBOpen()) {
            return null;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM tab_Stakeouts WHERE designpointname=? AND designpointtype=?;";
            // A null dpName is likewise bound as the text "null". The type is matched by its
            // string form from typeToString.
            cursor = this._jobdb.rawQuery(sql, new String[]{String.valueOf(dpName), String.valueOf(SelectPointDataSource.typeToString(type))});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                si = extractStakeoutInfoFromCursor(cursor);
            }
        } catch (SQLiteException e) {
            si = null;
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (SQLiteException e2) {
            }
        }
        return si;
    }

    public CSGUID getCWSId() {
        String cwsidStr = getSettingFromDB("CS_CWS", "");
        // An empty setting means no CSGUID is configured, so none is constructed.
        if (cwsidStr == null || cwsidStr.length() == 0) {
            return null;
        }
        CSGUID csid = new CSGUID(cwsidStr);
        return csid;
    }

    public String getJCSXMLForGUID(CSGUID csid) {
        if (!isDBOpen()) {
            return "";
        }
        String sql = "SELECT XmlScript FROM tab_CoordinateSystemFavorites WHERE CSGUID='" + csid.toString() + "';";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        String jcz = null;
        if (!cursor.isAfterLast()) {
            jcz = cursor.getString(0);
        }
        cursor.close();
        return jcz;
    }

    public RTKBase findVBRTKBaseByGUID(BaseGUID guid) {
        if (guid == null || !isDBOpen()) {
            return null;
        }
        String sql = "SELECT * FROM tab_VBRTKRTKBases";
        // Version 200 alone gets no Deleted filter, so on that schema rows of every deletion state
        // are scanned; every other version only sees rows with Deleted = 0.
        if (this._db_version != 200) {
            sql = sql + " WHERE Deleted = 0";
        }
        String sql2 = sql + ";";
        Cursor cursor = this._jobdb.rawQuery(sql2, null);
        cursor.moveToFirst();
        RTKBase ret = null;
        // GUIDs are compared in Java rather than in SQL, so every base row is read until the first
        // match. The first equal row wins, and the result is null when none matches.
        while (true) {
            if (cursor.isAfterLast()) {
                break;
            }
            RTKBase base = extractRTKBaseFromCursor(cursor);
            if (base != null && base.guid != null && base.guid.equals(guid)) {
                ret = base;
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return ret;
    }

    /**
     * A closed database gives an empty list rather than null. Rows whose extraction returns null
     * are skipped.
     */
    public ArrayList getCodeGroupsFromDataBase() {
        if (!isDBOpen()) {
            return new ArrayList();
        }
        ArrayList codegroup = new ArrayList();
        String sql = "SELECT * FROM tab_CodeGroups";
        String sql2 = sql + ";";
        Cursor cursor = this._jobdb.rawQuery(sql2, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            FeatureCodeLibrary cgi = extractCodeGroupFromCursor(cursor);
            if (cgi != null) {
                codegroup.add(cgi);
            }
        }
        cursor.close();
        return codegroup;
    }

    public ControllerInfo getControllerInfoFromDataBase() {
        ControllerInfo info = new ControllerInfo();
        // Each field is "" when its setting is missing. controllerVersionInt comes from the
        // ...VersionId key.
        info.controllerSN = getSettingFromDB("EquipmentInfo_ControllerSN", "");
        info.controllerManufacturer = getSettingFromDB("EquipmentInfo_ControllerManufacturer", "");
        info.controllerProduct = getSettingFromDB("EquipmentInfo_ControllerProduct", "");
        info.controllerBrand = getSettingFromDB("EquipmentInfo_ControllerBrand", "");
        info.controllerModel = getSettingFromDB("EquipmentInfo_ControllerModel", "");
        info.controllerDevice = getSettingFromDB("EquipmentInfo_ControllerDevice", "");
        info.controllerDeviceId = getSettingFromDB("EquipmentInfo_ControllerDeviceId", "");
        info.controllerDeviceSn = getSettingFromDB("EquipmentInfo_ControllerDeviceSn", "");
        info.controllerDeviceReadableId = getSettingFromDB("EquipmentInfo_ControllerDeviceReadableId", "");
        info.controllerVersion = getSettingFromDB("EquipmentInfo_ControllerVersion", "");
        info.controllerVersionInt = getSettingFromDB("EquipmentInfo_ControllerVersionId", "");
        return info;
    }

    public ArrayList getAntennasFromDataBase() {
        if (!isDBOpen()) {
            return new ArrayList();
        }
        ArrayList<AntennaParameters> codes = new ArrayList<>();
        String sql = "SELECT * FROM tab_Antennas;";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AntennaParameters ap = extractAntennaFromCursor(cursor);
            if (ap != null) {
                codes.add(ap);
            }
        }
        cursor.close();
        return codes;
    }

    public ArrayList getCSFavoritesFromDataBase() {
        if (!isDBOpen()) {
            return new ArrayList();
        }
        ArrayList codes = new ArrayList();
        String sql = "SELECT * FROM tab_CoordinateSystemFavorites WHERE Deleted = 0;";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CSFavorite fav = extractCSFavoriteFromCursor(cursor);
            if (fav != null) {
                codes.add(fav);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return codes;
    }

    public BackgroundMapInfo getBackgroundMap() {
        if (!isDBOpen()) {
            return null;
        }
        String backSet = getSettingFromDB("BACKGROUND_SET", "");
        // Anything other than exactly "1", including a missing key, returns a default-constructed
        // BackgroundMapInfo. Null is returned only when the database is closed.
        if (!backSet.equals("1")) {
            return new BackgroundMapInfo();
        }
        BackgroundMapInfo info = new BackgroundMapInfo();
        String prov = getSettingFromDB("BACKGROUND_PROVIDER", "2");
        try {
            // A non-numeric provider falls back to 2, the same value used when the key is missing.
            info.provider = Integer.parseInt(prov);
        } catch (NumberFormatException e) {
            info.provider = 2;
        }
        info.filename_tile = getSettingFromDB("BACKGROUND_TILE_FILE_NAME", "");
        info.filename_dwg = getSettingFromDB("BACKGROUND_DWG_FILE_NAME", "");
        // A stored "0" is treated the same as a missing key and replaced by the default. An
        // unparseable value also falls back to that same default below.
        String bg = getSettingFromDB("BACKGROUND_DWG_COLOR", "-16777216");
        if (bg.equals("0")) {
            bg = "-16777216";
        }
        try {
            info.background_dwg = Integer.parseInt(bg);
        } catch (Exception e2) {
            info.background_dwg = -16777216;
        }
        String disableClusteringStr = getSettingFromDB("BACKGROUND_GOOGLE_DISABLE_CLUSTERING", "0");
        info.disableClustering = disableClusteringStr.equals("1");
        String googleSourceStr = getSettingFromDB("BACKGROUND_GOOGLE_BACKGROUND", "MAP");
        info.googleMapBackgroundType = googleSourceStr;
        getSettingFromDB("MAPBOX_BACKGROUND", "MAP");
        String osmTypeStr = getSettingFromDB("BACKGROUND_OSM_TYPE", "0");
        try {
            info.osmMapType = Integer.parseInt(osmTypeStr);
        } catch (Exception e3) {
            info.osmMapType = 0;
        }
        String osmBackStr = getSettingFromDB("BACKGROUND_OSM_BACKGROUND", "0");
        try {
            info.osmMapBackgroundType = Integer.parseInt(osmBackStr);
        } catch (Exception e4) {
            info.osmMapBackgroundType = 0;
        }
        info.filename_tile = getSettingFromDB("BACKGROUND_TILE_IMAGE", "");
        info.wmsSource = getSettingFromDB("BACKGROUND_WMS_SOURCE", "");
        info.wmsLayer = getSettingFromDB("BACKGROUND_WMS_LAYER", "");
        info.wmsUsername = getSettingFromDB("BACKGROUND_WMS_USERNAME", "");
        info.wmsPassword = getSettingFromDB("BACKGROUND_WMS_PASSWORD", "");
        info.wmsAuth = getSettingFromDB("BACKGROUND_WMS_AUTH", "0").equals("1");
        String brtb = getSettingFromDB("BACKGROUND_NOBG_2D3D", "2");
        try {
            info.nobackgroundType = Integer.parseInt(brtb);
        } catch (Exception e5) {
            info.nobackgroundType = 2;
        }
        info.textNames = getSettingFromDB("BACKGROUND_NOBG_TEXT_NAMES", "1").equals("1");
        info.textCodes = getSettingFromDB("BACKGROUND_NOBG_TEXT_CODES", "0").equals("1");
        info.textHeights = getSettingFromDB("BACKGROUND_NOBG_TEXT_HEIGHTS", "0").equals("1");
        info.textDescriptions = getSettingFromDB("BACKGROUND_NOBG_TEXT_DESCRIPTIONS", "0").equals("1");
        info.rasterImage = getSettingFromDB("BACKGROUND_RASTER_IMAGE", "");
        return info;
    }

    /**
     * Returns null for dbid 0, a closed database, an unhandled type, or a point that is not found.
     * The point lookups skip rows marked Deleted, so soft-deleted points also give null. coord is
     * an out-parameter; it must be non-null and hold at least three components.
     */
    public VSPointReference findVertexPoint(long dbid, VSPointReference.VertexPointType ptType, Coordinate coord) {
        VSPointReference ret = null;
        if (dbid == 0) {
            return null;
        }
        if (!isDBOpen()) {
            return null;
        }
        switch (ptType) {
            case SURVEY_POINT:
                SurveyPoint surveyPt = findSurveyPointsByDbid(dbid);
                if (surveyPt != null) {
                    ret = new VSPointReference();
                    ret.pointType = ptType;
                    ret.pointName = surveyPt.name;
                    // Only plain point objects copy their position into coord. Other survey object
                    // types still return a reference with name and type set, but coord keeps
                    // whatever the caller passed in.
                    if (surveyPt.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                        Coordinate pt_coord = surveyPt.position.getCoordinateClone();
                        coord.csid = pt_coord.csid;
                        coord.c[0] = pt_coord.c[0];
                        coord.c[1] = pt_coord.c[1];
                        coord.c[2] = pt_coord.c[2];
                        break;
                    }
                }
                break;
            case DESIGN_POINT:
                DesignPoint designPt = findDesignPointsByDbid(dbid);
                if (designPt != null) {
                    ret = new VSPointReference();
                    ret.pointType = ptType;
                    ret.pointName = designPt.name;
                    Coordinate pt_coord2 = designPt.getCoordinate();
                    coord.csid = pt_coord2.csid;
                    coord.c[0] = pt_coord2.c[0];
                    coord.c[1] = pt_coord2.c[1];
                    coord.c[2] = pt_coord2.c[2];
                    break;
                }
                break;
            default:
                return null;
        }
        return ret;
    }

    public boolean getAsBoolean(ContentValues values, String key) {
        // Only the value 1 counts as true. A missing or unconvertible key reads as 0 and so gives
        // false.
        return getAsInteger(values, key) == 1;
    }

    /**
     * These helpers never return null. A missing key, or a value ContentValues cannot convert,
     * yields "", 0.0 or 0.
     */
    public String getAsString(ContentValues values, String key) {
        String value = values.getAsString(key);
        if (value != null) {
            return value;
        }
        return "";
    }

    public double getAsDouble(ContentValues values, String key) {
        Double value = values.getAsDouble(key);
        if (value != null) {
            return value.doubleValue();
        }
        return 0.0;
    }

    public int getAsInteger(ContentValues values, String key) {
        Integer value = values.getAsInteger(key);
        if (value != null) {
            return value.intValue();
        }
        return 0;
    }

    /**
     * A missing or non-numeric setting gives 0, the id that findLayerById treats as no layer.
     */
    public long getCurrentLayerId() {
        String current = getSettingFromDB("CURRENT_LAYER", "0");
        try {
            long id = Long.parseLong(current);
            return id;
        } catch (Exception e) {
            return 0L;
        }
    }

    public ArrayList getDomainValues(int domain_id) {
        // Non-positive ids return null without touching the database. An existing domain with no
        // rows also returns null rather than an empty list.
        if (domain_id <= 0) {
            return null;
        }
        if (!isDBOpen()) {
            return null;
        }
        ArrayList<String> values = new ArrayList<>();
        String sql = "SELECT * FROM tab_ValueLists WHERE domain=" + domain_id + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows with fewer than three columns are skipped; the list text is taken from column
            // 2.
            if (cursor.getColumnCount() >= 3) {
                String str = cursor.getString(2);
                values.add(str);
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (values.size() > 0) {
            return values;
        }
        return null;
    }

    /**
     * This lookup does not check isDBOpen. When no row matches, the result carries only dbid and
     * keeps the FeatureDomain defaults. The column order is type, default, length, min, max.
     */
    public FeatureDomain getFeatureDomain(int domain_id) {
        FeatureDomain out = new FeatureDomain();
        out.dbid = domain_id;
        String sql = "SELECT * FROM tab_Domains WHERE id=" + domain_id + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast() && cursor.getColumnCount() >= 5) {
            int type = cursor.getInt(1);
            out.type = FeatureDomain.int2DomainType(type);
            out.defValue = cursor.getString(2);
            out.length = cursor.getInt(3);
            out.minValue = cursor.getDouble(4);
            out.maxValue = cursor.getDouble(5);
            // Only enum domains load their value list, and that list may be null if the domain has
            // no values.
            if (out.type == FeatureDomain.DomainType.DOMAIN_ENUM) {
                out.values = getDomainValues(domain_id);
            }
        }
        cursor.close();
        return out;
    }

    public String fixCodeName(String name) {
        // Every comma becomes an underscore, e.g. "CURB,TOP" gives "CURB_TOP". A null name throws.
        String fixed_name = name.replace(",", "_");
        return fixed_name;
    }

    /**
     * Appends to the caller's list without clearing it. Returns true even when nothing was added,
     * and false only for a null list, a closed database or an SQLite error.
     */
    public boolean getHybridRTKFilenames(ArrayList filenames) {
        if (filenames == null) {
            return false;
        }
        if (!isDBOpen()) {
            return false;
        }
        try {
            // Empty strings are excluded in SQL and whitespace-only names are dropped after trim.
            // This query has no Deleted filter, unlike the other survey point lookups.
            String sql = "SELECT hybridRTKFilename FROM tab_SurveyPoints WHERE hybridRTKFilename IS NOT NULL AND hybridRTKFilename<>\"\";";
            Cursor cursor = this._jobdb.rawQuery(sql, null);
            cursor.moveToFirst();
            while (true) {
                if (!cursor.isAfterLast()) {
                    if (cursor.getColumnCount() > 0) {
                        String name = cursor.getString(0);
                        if (name != null) {
                            String name2 = name.trim();
                            if (name2.length() > 0) {
                                filenames.add(name2);
                            }
                        }
                    }
                    cursor.moveToNext();
                } else {
                    cursor.close();
                    return true;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A missing key reads "0", and a non-numeric value also yields 0.
     */
    public int getIncrementPointIdVariant() {
        try {
            String variant = getSettingFromDB("INCREMENT_POINT_ID_VARIANT", "0");
            if (variant != null) {
                return Integer.parseInt(variant);
            }
        } catch (NumberFormatException e) {
        }
        return 0;
    }
}
