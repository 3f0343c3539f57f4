package com.eldenia.storage;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.util.Log;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapRegion;
import java.util.ArrayList;

/**
 * Reads job settings and records from an SQLite job database. Most readers return null, an empty
 * list, false or the given default when no open database is set.
 */
public class JobDBDataBase {
    public SQLiteDatabase _jobdb;
    /**
     * Stays -1 until set. Readers compare it against 40 for layer support and against 200 for the
     * Deleted filter.
     */
    public int _db_version = -1;
    public SurveyTrajectory _lastTrajectory;

    public ReceiverInfo getLastReceiverInfoFromDataBase(long receiverDBId) {
        if (!isDBOpen())
            return null;

        // Id 0 means no receiver. A positive id selects that exact row. A negative id selects the
        // newest rover, meaning the highest id with isRover=1.
        if (receiverDBId == 0)
            return null;

        ReceiverInfo receiverInfo = null;
        String sql = "";
        if (receiverDBId > 0)
            sql = "SELECT * FROM tab_GnssReceivers WHERE id=" + receiverDBId + ";";
        else
            sql = "SELECT * FROM tab_GnssReceivers WHERE isRover=1 ORDER BY id DESC;";

        Cursor cursor = _jobdb.rawQuery(sql, null);
        cursor.moveToFirst();

        // The break makes this loop read at most the first row, so it behaves like an if on a
        // non-empty cursor.
        while (!cursor.isAfterLast()) {
            receiverInfo = extractReceiverInfoFromCursor(cursor);
            break;
        }

        cursor.close();

        return receiverInfo;
    }

    public SurveyTrajectory getLastTrajectory() {
        return _lastTrajectory;
    }

    public MapLayers getMapLayers() {
        MapLayers mapLayers = new MapLayers();
        if (!isDBOpen())
            return mapLayers;

        String value = getSettingFromDB("MAP_SHOW_SURVEY", "1");
        // The default "1" applies only when the key is absent. Any stored value other than "1",
        // including NULL, turns the layer off.
        if (value == null) mapLayers.showSurveyPoints = false;
        else if (value.equals("1")) mapLayers.showSurveyPoints = true;
        else mapLayers.showSurveyPoints = false;

        value = getSettingFromDB("MAP_SHOW_DESIGN", "1");
        if (value == null) mapLayers.showDesignPoints = false;
        else if (value.equals("1")) mapLayers.showDesignPoints = true;
        else mapLayers.showDesignPoints = false;

        value = getSettingFromDB("MAP_SHOW_TS", "1");
        if (value == null) mapLayers.showTSPoints = false;
        else if (value.equals("1")) mapLayers.showTSPoints = true;
        else mapLayers.showTSPoints = false;

        value = getSettingFromDB("MAP_SHOW_RTKBASES", "0");
        if (value == null) mapLayers.showRTKBasesPoints = false;
        else if (value.equals("1")) mapLayers.showRTKBasesPoints = true;
        else mapLayers.showRTKBasesPoints = false;

        value = getSettingFromDB("MAP_SHOW_CATALOGS", "0");
        if (value == null) mapLayers.showCatalogPoints = false;
        else if (value.equals("1")) mapLayers.showCatalogPoints = true;
        else mapLayers.showCatalogPoints = false;

        value = getSettingFromDB("MAP_SHOW_COMPLEXOBJECTS", "1");
        if (value == null) mapLayers.showComplexObjects = false;
        else if (value.equals("1")) mapLayers.showComplexObjects = true;
        else mapLayers.showComplexObjects = false;

        value = getSettingFromDB("MAP_SHOW_SURFACE", "1");
        if (value == null) mapLayers.showSurfaceTriangles = false;
        else if (value.equals("1")) mapLayers.showSurfaceTriangles = true;
        else mapLayers.showSurfaceTriangles = false;

        value = getSettingFromDB("MAP_SHOW_LOCALIZATION", "1");
        if (value == null) mapLayers.showLocalizationPoints = false;
        else if (value.equals("1")) mapLayers.showLocalizationPoints = true;
        else mapLayers.showLocalizationPoints = false;

        return mapLayers;
    }

    public MapRegion getMapRegion() {
        if (!isDBOpen())
            return null;

        // A missing key passes an empty string to stringToDouble.
        String north = getSettingFromDB("JobDB_Map_Region_North", "");
        String west = getSettingFromDB("JobDB_Map_Region_West", "");
        String south = getSettingFromDB("JobDB_Map_Region_South", "");
        String east = getSettingFromDB("JobDB_Map_Region_East", "");

        double n, w, s, e;
        n = stringToDouble(north);
        w = stringToDouble(west);
        s = stringToDouble(south);
        e = stringToDouble(east);

        MapRegion theMapRegion = new MapRegion(n, w, s, e);
        return theMapRegion;
    }

    public String getMeasureUnits() {
        return getSettingFromDB("CS_MEASURE_UNITS", ConvertAndFormat.getInstance().getMeasureUnit().name);
    }

    /**
     * Ids of zero or less never match, so they return null without a query.
     */
    public MapRepresentation getRepresentation(long theId) {
        if (theId <= 0)
            return null;

        if (!isDBOpen())
            return null;

        MapRepresentation rep = null;
        String sql = "SELECT * FROM tab_Representations WHERE id='" + theId + "';";

        Cursor cursor = _jobdb.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int columnCount = cursor.getColumnCount();
            // Columns 9, 10 and 11 hold the red, green and blue components. Opacity is read from
            // column 22 only when the row has more than 22 columns, otherwise it stays 0.
            int rgb = Color.rgb(cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
            int opacity = 0;
            if (columnCount > 22)
                opacity = cursor.getInt(22);
            rep = new MapRepresentation(rgb, opacity);
            rep.dbid = cursor.getInt(0);
            boolean val = (cursor.getInt(1) != 0);
            rep.visible = val;

            // Assign additional variables next...
            rep.linewidth = (float) cursor.getDouble(8);
            break;
        }

        cursor.close();

        return rep;
    }

    /**
     * Returns defaultValue only when the database is closed, no row matches, or the query throws.
     * A matching row whose value is NULL returns null, so callers must handle null separately from
     * the default.
     */
    public String getSettingFromDB(String key, String defaultValue) {
        if (!isDBOpen())
            return defaultValue;

        try {
            String sql = "SELECT value FROM tab_Settings WHERE key=?;";
            Cursor cursor = _jobdb.rawQuery(sql, new String[]{key});
            cursor.moveToFirst();
            String result = defaultValue;

            while (!cursor.isAfterLast()) {
                result = cursor.getString(0);
                break;
            }
            cursor.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public boolean getShouldRecallRoad() {
        String str_border = getSettingFromDB("RECALL_ROADS", "1");
        if (str_border == null)
            return false;
        if (str_border.equals("1"))
            return true;
        return false;
    }

    public boolean getShouldWriteTextFiles() {
        String writetext = getSettingFromDB("JOB_SHOULD_WRITE_TO_TEXT_FILES", "1");
        if (writetext == null)
            return false;
        if (writetext.equals("1"))
            return true;
        return false;
    }

    public boolean getStoreGNSSAccuracyToLogFile() {
        String storeAccuracy = getSettingFromDB("STORE_GNSS_ACCURACY_TO_TEXT", "1");
        if (storeAccuracy != null && storeAccuracy.equals("1"))
            return true;
        return false;
    }

    public boolean getStoreGNSSVectorsToLogFile() {
        String storeVectors = getSettingFromDB("STORE_GNSS_VECTORS_TO_TEXT", "1");
        if (storeVectors != null && storeVectors.equals("1"))
            return true;
        return false;
    }

    public String getSurveyPointString(String pointName) {
        SurveyObject survey_object = findSurveyPointsByName(pointName);

        // The survey info is matched by numeric id, and the point name is escaped before it goes
        // into the condition.
        StringBuffer result = new StringBuffer();
        result.append(stringForTableRaw("tab_SurveyInfos", "id=" + survey_object.survey_info_id));
        result.append(stringForTableRaw("tab_SurveyPoints", "name=" + DatabaseUtils.sqlEscapeString(survey_object.name)));

        return result.toString();
    }

    public int getTableVersion(String table) {
        if (!isDBOpen())
            return 0;

        if (table == null)
            return 0;

        String sql = "SELECT version, subversion FROM tab_Versions WHERE tablename=?;";
        Cursor cursor = _jobdb.rawQuery(sql, new String[]{table});
        cursor.moveToFirst();

        int result = 0;
        while (!cursor.isAfterLast()) {
            // Packs the two columns as version*100 + subversion, e.g. version 3 subversion 5 gives
            // 305. This assumes subversion stays below 100, or adjacent versions overlap.
            result = cursor.getInt(0)*100;
            result += cursor.getInt(1);
            break;
        }
        cursor.close();

        return result;
    }

    public boolean getTrajectoryEpochs (SurveyTrajectory surveyTrajectory) {
        if (!isDBOpen())
            return false;

        if (surveyTrajectory == null)
            return false;

        // Reads every epoch of the trajectory, skipping those that fail to parse. Returns true
        // even when there are no rows.
        String sql = "SELECT * FROM tab_TrajectoryEpochs WHERE trajectoryid=" + surveyTrajectory.dbid + ";";
        Cursor cursor = _jobdb.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            GPSEpoch gpsEpoch = extractTrajectoryEpochFromCursor(cursor, surveyTrajectory);
            if (gpsEpoch != null)
                surveyTrajectory.addVertex(gpsEpoch);

            cursor.moveToNext();
        }
        cursor.close();

        return true;
    }

    public boolean getUseLastControlFile() {
        String str_border = getSettingFromDB("USE_LAST_CONTROL_FILE", "1");
        if (str_border == null)
            return false;
        if (str_border.equals("1"))
            return true;
        return false;
    }

    public SurveyObject getVBRTKPoint(String name) {
        if (!isDBOpen())
            return null;

        if (name == null)
            return null;

        // Name matching uses a bound parameter. Only the first matching row is returned.
        SurveyObject surveyObject = null;
        String sql = "SELECT * FROM tab_VBRTKSurveyPoints WHERE name=?;";

        Cursor cursor = _jobdb.rawQuery(sql, new String[]{name});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            surveyObject = extractSurveyPointFromCursor(cursor);
            break;
        }
        cursor.close();

        return surveyObject;
    }

    public boolean hasLayers () {
        if (!isDBOpen())
            return false;

        // Fallback in case database version is too small to contain layers
        if (_db_version < 40)
            return true;

        String sql = "SELECT * FROM tab_Representations WHERE layername is not null and layername != '';";
        Cursor cursor = _jobdb.rawQuery(sql, null);
        cursor.moveToFirst();

        boolean result = false;

        while (!cursor.isAfterLast()) {
            result = true;
            break;
        }
        cursor.close();

        return result;
    }

    public boolean isAntennaExist(String id) {
        if (!isDBOpen())
            return false;

        if (id == null)
            return false;

        boolean result = false;

        String sql = "SELECT * FROM tab_Antennas WHERE id=?;";
        Cursor result_cursor = _jobdb.rawQuery(sql, new String[]{id});
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast()) {
            // An antenna row counts only if the table has at least 22 columns. A narrower table
            // reports false even when the id matches.
            if (result_cursor.getColumnCount()>=22)
                result = true;
            break;
        }

        result_cursor.close();

        return result;
    }

    public boolean isCodeExistInDataBase(String theCodeName) {
        if (theCodeName == null)
            return false;

        // An empty name is treated the same as null and never queried.
        if (theCodeName.length() == 0)
            return false;

        boolean result = false;
        String sql = "SELECT name FROM tab_Codes WHERE name=?;";
        Cursor cursor = _jobdb.rawQuery(sql, new String[]{theCodeName});
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            result = true;
            break;
        }
        cursor.close();

        return result;
    }

    public boolean isCodeNumberExistInDataBase(int theCodeNumber) {
        // Any failure, including a closed database, is reported as false.
        try {
            boolean result = false;
            String sql = "SELECT codenumber FROM tab_Codes WHERE codenumber=" + theCodeNumber + ";";
            Cursor cursor = _jobdb.rawQuery(sql, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                result = true;
                break;
            }
            cursor.close();

            return result;
        } catch (Exception e) {

        }

        return false;
    }


    /**
     * False both when no database is assigned and when the assigned one has been closed.
     */
    public boolean isDBOpen() {
        if (null == _jobdb)
            return false;
        if (_jobdb.isOpen())
            return true;

        return false;
    }

    public boolean isTableExist(String table) {
        // A table counts as present only if tab_Versions lists it with a nonzero packed version. A
        // row with version 0 and subversion 0 reads the same as a missing row.
        return getTableVersion(table) > 0;
    }

    public ArrayList loadCodesFromDataBase() {
        ArrayList codes = new ArrayList();

        if (!isDBOpen())
            return codes;

        String sql = "SELECT * FROM tab_Codes";
        sql += ";";

        Cursor result_cursor = _jobdb.rawQuery(sql, null);
        result_cursor.moveToFirst();

        // Every row is visited. The cursor must be advanced here, or the loop never ends.
        while (!result_cursor.isAfterLast())  //process all rows in result
        {
            FeatureCode code = extractCodeFromCursor(result_cursor);
            // Codes that fail to parse are dropped. Each remaining code triggers its own features
            // query by name.
            if (code != null) {
                //load features for code from db
                code.features = loadFeaturesFromDataBase(code.name);
                codes.add(code);
            }

            result_cursor.moveToNext();
        }

        result_cursor.close();

        return codes;
    }

    public ArrayList loadComplexObjectVerticesForComplexObject(long complexObjectID) {
        ArrayList vertices = new ArrayList();

        if (!isDBOpen())
            return vertices;

        ConvertAndFormat.getInstance();

        String sql = "SELECT * FROM tab_ComplexObjectParts WHERE complex_object_id=" + complexObjectID +
                " ORDER BY order_number;";
        Cursor result_cursor = _jobdb.rawQuery(sql, null);
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast()) { //process all rows in result
            int maxcols = result_cursor.getColumnCount();
            // Parts rows with fewer than 9 columns are skipped entirely.
            if (maxcols >= 9) {
                long complex_object_id = result_cursor.getLong(0);
                int ctype = result_cursor.getInt(1);
                long cref = result_cursor.getLong(2);
                VSPointReference.VertexPointType pointtype = VSPointReference.int2VertexPointType(ctype);
                //special case is virtual point
                Coordinate dest = new Coordinate();
                VSPointReference vpr = findVertexPoint(cref, pointtype, dest);
                int cnum = result_cursor.getInt(3);

                // When the referenced point cannot be found, the vertex takes its coordinate from
                // the stored system GUID in column 5 and the three values in columns 6 to 8.
                if (vpr == null) {
                    String sys_guid = result_cursor.getString(5);
                    double d1 = result_cursor.getDouble(6);
                    double d2 = result_cursor.getDouble(7);
                    double d3 = result_cursor.getDouble(8);

                    CSGUID csguid = new CSGUID(sys_guid);
                    dest = new Coordinate(csguid, d1, d2, d3);
                }

                VSVertex cv = new VSVertex(dest);

                cv.point = vpr;

                // This does not work if a ComplexObject has more than 1000 vertices ...
                long vdbid = cnum + 1000 * complex_object_id;
                // A tenth column, when present, holds the stored vertex id and replaces the
                // computed one. For example, part 3 of object 12 would otherwise get 12003.
                if (maxcols >= 10)
                    vdbid = result_cursor.getLong(9);

                cv.dbid = vdbid;
                cv.complex_object_id = complex_object_id;
                cv.complex_object_index = cnum;
                vertices.add(cv);

            }
            result_cursor.moveToNext();
        }
        result_cursor.close();
        return vertices;
    }

    /**
     * Rows need at least 5 columns. Each later field is read only if its column exists, so rows
     * from older, narrower schemas still load with defaults.
     */
    public ArrayList loadComplexObjectsFromDataBase() {
        ArrayList complex_objects = new ArrayList();

        if (!isDBOpen())
            return complex_objects;

        try {
            long current_layer_id = getCurrentLayerId();
            Layer current_layer = findLayerById(current_layer_id);

            String sql = "SELECT * FROM tab_ComplexObjects;";
            Cursor result_cursor = _jobdb.rawQuery(sql, null);
            result_cursor.moveToFirst();

            while (!result_cursor.isAfterLast())  //process all rows in result
            {
                int maxcols = result_cursor.getColumnCount();
                if (maxcols >= 5) {
                    Layer targetlayer;
                    int idx2 = -1;
                    if (maxcols > 11)
                        idx2 = 11;

                    // idx2 is positive only when column 11 exists. A layer id of zero or less, or
                    // one that matches no layer, puts the object on the current layer.
                    if (idx2 > 0) {
                        int layer_id = result_cursor.getInt(idx2);
                        if (layer_id > 0)
                            targetlayer = findLayerById(layer_id);
                        else
                            targetlayer = current_layer;
                        // fallback for bad entries in the database
                        if (targetlayer == null)
                            targetlayer = current_layer;
                    } else
                        targetlayer = current_layer;

                    VSComplexObject co = new VSComplexObject(targetlayer);
                    co.dbid = result_cursor.getLong(0);
                    co.name = result_cursor.getString(1);
                    co.type = VSComplexObject.int2ComplexObjectType(result_cursor.getInt(2));
                    co.comment = result_cursor.getString(3);
                    co.code = result_cursor.getString(4);

                    int idx = -1;
                    // Column 7 is a representation id. Zero or less means no representation is
                    // loaded.
                    if (maxcols > 7) {
                        idx = 7;
                        long rep_id = result_cursor.getLong(idx);

                        if (rep_id > 0) {
                            MapRepresentation rep = getRepresentation(rep_id);
                            co.loadRepresentation(rep);
                        }
                    }
                    // Runs one vertex query per complex object, ordered by order_number.
                    co.vertices = loadComplexObjectVerticesForComplexObject(co.dbid);

                    if (maxcols > 8)
                        co.parameter = result_cursor.getDouble(8);
                    // Creation and modification times are read only when both columns 9 and 10
                    // exist.
                    if (maxcols > 10) {
                        co.creationdatetime = result_cursor.getString(9);
                        co.modifydatetime = result_cursor.getString(10);
                    }

                    complex_objects.add(co);
                }

                result_cursor.moveToNext();
            }
            result_cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return complex_objects;
    }

    public ArrayList loadDesignPointsFromDataBase() {
        ArrayList design_points = new ArrayList();

        if (!isDBOpen())
            return design_points;

        String sql = "SELECT * FROM tab_DesignPoints";
        // Version 200 databases are read without the Deleted filter, so every row is returned.
        if (_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";

        Cursor result_cursor = _jobdb.rawQuery(sql, null);
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast())  //process all rows in result
        {
            DesignPoint dp = extractDesignPointFromCursor(result_cursor);
            if (dp != null)
                design_points.add(dp);

            result_cursor.moveToNext();
        }

        result_cursor.close();

        return design_points;
    }

    public FeatureCodeFeatureValue[] loadFeatureCodeValuesFromDataBase(long theDBId) {
        // Returns null rather than an empty array when the id is not positive, the database is
        // closed, or no values are found.
        if (theDBId <= 0)
            return null;

        if (!isDBOpen())
            return null;

        ArrayList values = new ArrayList();
        String sql;
        sql = "SELECT * FROM tab_FeatureValues WHERE id=" + theDBId + ";";

        Cursor result_cursor = _jobdb.rawQuery(sql, null);
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast())  //process all rows in result
        {
            FeatureCodeFeatureValue value = extractFeatureCodeValueFromCursor(result_cursor);
            if (value != null)
                values.add(value);

            result_cursor.moveToNext();
        }

        result_cursor.close();

        if (values.size() > 0)
            return (FeatureCodeFeatureValue[]) values.toArray(new FeatureCodeFeatureValue[0]);

        return null;
    }

    public ArrayList loadFeaturesFromDataBase(String name) {
        // Returns null rather than an empty list for an empty name, a closed database, no matching
        // rows, or an SQLite error. Code entries can therefore end up with null features.
        if (name == null || name.length() == 0)
            return null;

        if (!isDBOpen())
            return null;

        ArrayList features = new ArrayList();
        String sql = "SELECT * FROM tab_Features WHERE code=?;";

        try {
            Cursor result_cursor = _jobdb.rawQuery(sql, new String[]{name});
            result_cursor.moveToFirst();

            while (!result_cursor.isAfterLast())  //process all rows in result
            {
                Feature feature = extractFeatureFromCursor(result_cursor);
                if (feature != null)
                    features.add(feature);

                result_cursor.moveToNext();
            }

            result_cursor.close();

            if (features.size() > 0)
                return features;
        } catch (SQLiteException e) {
        }
        return null;
    }

    public ArrayList loadLayersFromDataBase() {
        ArrayList layers = new ArrayList();

        if (!isDBOpen())
            return layers;

        // Layers are stored as named representations, which need database version 40 or later.
        // Older databases yield an empty list.
        if (_db_version < 40)
            return layers;

        String sql = "SELECT * FROM tab_Representations WHERE layername is not null and layername != '';";
        Cursor result_cursor = _jobdb.rawQuery(sql, null);
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast()) {
            Layer layer = extractLayerFromCursor(result_cursor);
            // Rows that fail to parse are logged and skipped.
            if (layer == null)
                Log.d("ERROR", "ERROR");

            if (layer != null)
                layers.add(layer);

            result_cursor.moveToNext();
        }
        result_cursor.close();

        return layers;
    }

    public ArrayList loadRTKBasesFromDataBase() {
        ArrayList rtkbases = new ArrayList();

        if (!isDBOpen())
            return rtkbases;

        String sql = "SELECT * FROM tab_RTKBases";
        if (_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";

        Cursor result_cursor = _jobdb.rawQuery(sql, null);
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast())  //process all rows in result
        {
            RTKBase rtkbase = extractRTKBaseFromCursor(result_cursor);
            if (rtkbase != null)
                rtkbases.add(rtkbase);

            result_cursor.moveToNext();
        }

        result_cursor.close();

        return rtkbases;
    }

    public ArrayList loadStakeoutInfosFromDataBase() {
        ArrayList theStockoutInfos = new ArrayList();

        if (!isDBOpen())
            return theStockoutInfos;

        String sql = "SELECT * FROM tab_Stakeouts";
        if (_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";

        Cursor resultCursor = _jobdb.rawQuery(sql, null);
        resultCursor.moveToFirst();

        while (!resultCursor.isAfterLast())  //process all rows in result
        {
            StakeoutInfo stakeoutInfo = extractStakeoutInfoFromCursor(resultCursor);
            if (stakeoutInfo != null)
                theStockoutInfos.add(stakeoutInfo);

            resultCursor.moveToNext();
        }
        resultCursor.close();

        return theStockoutInfos;
    }

}
