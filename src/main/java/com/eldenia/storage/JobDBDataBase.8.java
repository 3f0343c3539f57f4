package com.eldenia.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Insert helpers for the job database. The long-returning methods return 0 when they skip the
 * write (null input or closed database) and -1 when SQLiteDatabase.insert fails, so callers have
 * to treat both 0 and negative values as "not stored". Most of them also copy the new row id into
 * the object's dbid and write a line to the job history.
 */
public class JobDBDataBase {

    public SQLiteDatabase _jobdb;
    public JobDB _job;

    //--------------------------------------------------------------------
    //  H E L P E R   F U N C T I O N S
    //--------------------------------------------------------------------

    public long setVersionForTable(String tableName, int version, int subversion) {
        try {
            // Any row for this table name is removed first, so after the replace it has exactly
            // one version row. An exception from the delete is ignored, and the replace is still
            // attempted.
            _jobdb.delete("tab_Versions", "tablename=?", new String[]{tableName});
        } catch (SQLiteException ignored) {
        }
        ContentValues values = new ContentValues();
        values.put("tablename", tableName);
        values.put("version", version);
        values.put("subversion", subversion);
        // Returns the new row id, or -1 if the replace failed.
        return _jobdb.replace("tab_Versions", null, values);
    }

    //---------------------------------------------------------------------------------------------

    public boolean storeAntennaToDataBase(AntennaParameters antenna) {
        if (!isDBOpen())
            return false;

        ContentValues values = valuesForAntenna(antenna);
        return _jobdb.insert("tab_Antennas", null, values) > 0;
    }

    public boolean storeCoGoToDataBase(CoGoData data) {
        if (!isDBOpen())
            return false;
        if (data == null)
            return false;
        if (data.design_point == null)
            return false;

        ContentValues values = new ContentValues();

        String task = data.task;
        if (task == null) task = "";
        values.put("task", task);
        values.put("pointtype", "" + data.getPointType());
        values.put("pointid", "" + data.getPointDbid());
        values.put("pointname", data.getPointName());

        DateFormat format = getTrajectoryDateTimeFormater();
        Date date = data.time;
        // A missing time is stamped with the current time, in the same format as trajectory times.
        if (date == null) date = Calendar.getInstance().getTime();
        values.put("time", format.format(date));

        String cogoParamStr = data.cogoParamStr;
        if (cogoParamStr == null) cogoParamStr = "";
        values.put("cogoParamStr", cogoParamStr);

        // With CONFLICT_REPLACE, a row that clashes on a unique constraint is replaced rather than
        // rejected. Because of that, success is any id >= 0.
        long id = _jobdb.insertWithOnConflict("tab_CoGos", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        writeJobHistory(1, "cogo " + data.task + " was added (rowId=" + id + ")");
        // dbid is assigned even when the insert failed, in which case it holds -1.
        data.dbid = id;
        return (id >= 0);
    }

    //---------------------------------------------------------------------------------------------
    public long storeCodeToDataBase(FeatureCode code) {
        if (code == null) return 0;
        if (code.name == null) return 0;

        if (!isDBOpen())
            return 0;

        code.name = fixCodeName(code.name);
        // The name is made unique before the features are stored, because storeFeaturesForCode
        // keys each feature row by code.name. Storing the features first would tie them to a name
        // the code row might not end up with.
        code.name = _job.generateNextCodeNameForAdd(code.name);
        code.number = _job.generateNextCodeNumberForAdd(code.number);


        // Feature rows are written before the code row itself, and a failed feature insert does
        // not stop the code from being inserted.
        storeFeaturesForCode(code);

        ContentValues values = new ContentValues();
        values.put("name", code.name);
        if (code.comment != null) values.put("description", code.comment);
        values.put("usecount", code.lastUsageCount);
        // lastUsageDate must be non-null here. The value is stored as its epoch-milliseconds
        // string.
        values.put("lastusetime", "" + code.lastUsageDate.getTime());
        if (code.group != null)
            values.put("codegroup", code.group);
        values.put("codenumber", code.number);

        long id = _jobdb.insert("tab_Codes", null, values);
        code.dbid = id;

        writeJobHistory(1, (id > 0) ? "Code '" + code.name + "' was added" :
                "Code '" + code.name + "' wasn't added");

        return id;
    }

    //---------------------------------------------------------------------------------------------
    public long storeComplexObjectToDataBase(VSComplexObject complextObject) {
        if (complextObject == null)
            return 0;
        if (!isDBOpen())
            return 0;

        // An unsaved representation (id 0) is inserted first, so its row id is already on
        // repr.dbid when the complex object's values are built from it.
        if (complextObject.getRepresentation() != null &&
                complextObject.getRepresentationId() == 0) {
            MapRepresentation repr = complextObject.getRepresentation();
            repr.dbid = storeRepresentation(repr);
        }

        ContentValues values = valuesForComplexObject(complextObject, true);

        long code_id = _jobdb.insert("tab_ComplexObjects", null, values);
        complextObject.dbid = code_id;
        writeJobHistory(1, (code_id > 0) ? ("Complex object " + complextObject.dbid + " was added") :
                ("Complex object " + complextObject.dbid + " wasn't added"));

        // Vertices get consecutive indexes starting at 0 in list order, and each one carries the
        // object's new dbid as its parent id.
        int index = 0;
        if (complextObject.vertices != null) {
            for (VSVertex v : complextObject.vertices) {
                v.complex_object_id = complextObject.dbid;
                v.complex_object_index = index;
                storeComplexObjectVertexToDataBase(v, complextObject.dbid, index);
                index++;
            }
        }

        return code_id;
    }

    public long storeComplexObjectVertexToDataBase(VSVertex vertex,
                                                   long complex_object_id,
                                                   int complex_object_index) {
        // The values are built before the referenced point's coordinate is looked up, and a vertex
        // that yields no values is skipped with 0 before the database is checked.
        ContentValues values = valueForVertex(vertex, complex_object_id, complex_object_index);
        if (values == null)
            return 0;
        if (!isDBOpen())
            return 0;

        if (vertex.point != null &&
                vertex.coordinate == null) {
            Coordinate coord = new Coordinate();

            // the referenced point's coordinate is written into coord when it is found
            VSPointReference found = findVertexPoint(vertex.point.pointDbid, vertex.point.pointType, coord);
            if (found != null)
                vertex.coordinate = coord;
        }


        long obj_ve_part_id = _jobdb.insert("tab_ComplexObjectParts", null, values);
        vertex.dbid = obj_ve_part_id;

        return obj_ve_part_id;
    }

    //---------------------------------------------------------------------------------------------
    public boolean storeCoordinateSystemFavorite(CSFavorite cs) {
        if (!isDBOpen())
            return false;

        if (cs == null)
            return false;
        if (cs.csid == null)
            return false;

        ContentValues values = new ContentValues();

        values.put("CSGUID", cs.csid.toString());
        // cs.targetcs and both of its systems must be non-null; only cs and cs.csid are checked.
        values.put("CoordinateSystemID", cs.targetcs.cs.csID);
        values.put("CoordinateSystemZN", cs.targetcs.cs.zoneId);
        values.put("VerticalSystemID", cs.targetcs.vs.csID);
        values.put("VerticalSystemZN", cs.targetcs.vs.zoneId);
        values.put("CompoundName", cs.name);
        values.put("CoordinateSystemType", CS.typeToString(cs.type));
        values.put("XmlScript", cs.xml);
        values.put("Selected", 1);

        long id = _jobdb.insertWithOnConflict("tab_CoordinateSystemFavorites", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        writeJobHistory(1, (id > 0) ? ("CS " + cs.name + " was added (rowId=" + id + ")") :
                ("CS " + cs.name + " wasn't added (rowId=" + id + ")"));
        return (id >= 0);
    }

    //---------------------------------------------------------------------------------------------
    public long storeCorrectionSourceToDataBase(String correctionSource1) {
        if (!isDBOpen())
            return 0;

        // The source is normalized before lookup, so an already stored string returns its existing
        // dbid and adds no duplicate row.
        String correctionSource = JobDB.settingStringToString(correctionSource1);
        CorrectionSourceDB source = findCorrectionSourceByStr(correctionSource);
        if (source != null)
            return source.dbid;

        ContentValues values = new ContentValues();
        values.put("correctionSource", correctionSource);
        long id = _jobdb.insert("tab_CorrectionSources", null, values);
        writeJobHistory(1, (id > 0) ? ("Correction Source " + id + " was added") :
                ("Correction Source " + id + " wasn't added"));

        return id;
    }

    //---------------------------------------------------------------------------------------------
    public long storeDesignPointToDataBase(DesignPoint point) {
        if (!isDBOpen())
            return 0;

        ContentValues values = valuesForDesignPoint(point);

        long id = _jobdb.insert("tab_DesignPoints", null, values);
        point.dbid = id;
        writeJobHistory(1, (id > 0) ? ("design point " + point.name + " was added") :
                ("design point " + point.name + " wasn't added"));
        return id;
    }

    //---------------------------------------------------------------------------------------------
    public long storeFeatureDomain(FeatureDomain domain) {
        if (domain == null)
            return 0;

        if (!isDBOpen())
            return 0;

        ContentValues values = new ContentValues();

        values.put("type", FeatureDomain.domainType2Int(domain.type));
        values.put("defvalue", domain.defValue);
        values.put("maxlength", domain.length);
        values.put("minvalue", domain.minValue);
        values.put("maxvalue", domain.maxValue);

        // If insertOrThrow throws, id stays 0 and domain.dbid keeps whatever value it had before
        // the call.
        long id = 0;
        try {
            id = _jobdb.insertOrThrow("tab_Domains", null, values);
            domain.dbid = id;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Only enum domains with at least one value get a value list, and that list is linked by
        // domain.dbid.
        if (domain.type == FeatureDomain.DomainType.DOMAIN_ENUM &&
                domain.values != null &&
                domain.values.size() > 0)
            storeFeatureDomainValues(domain.values, domain.dbid);

        return id;
    }

    public boolean storeFeatureDomainValues(ArrayList<String> values, long domain_id) {
        // Values need a stored domain. Each value becomes its own row, and the loop continues past
        // a failed insert. An empty list returns true, and a null list is not allowed.
        if (domain_id <= 0)
            return false;
        if (!isDBOpen())
            return false;

        boolean res = true;
        for (String value : values) {
            ContentValues content = new ContentValues();
            content.put("domain", domain_id);
            content.put("value", value);
            long id = _jobdb.insert("tab_ValueLists", null, content);
            if (id <= 0)
                res = false;
        }

        return res;
    }

    public long storeFeature(Feature feature, String code) {
        if (code == null || code.length() == 0)
            return 0;
        if (feature == null)
            return 0;
        if (!isDBOpen())
            return 0;

        // The domain is stored first so the feature row can reference it. A feature with a null
        // type gets domain 0.
        long domain_id = storeFeatureDomain(feature.type);

        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("featurename", feature.name != null ? feature.name : "");
        values.put("domain", domain_id);
        long id = _jobdb.insert("tab_Features", null, values);
        feature.dbid = id;
        return id;
    }

    public boolean storeFeatureCodeFeatureValues(FeatureCodeFeatureValue[] featureValues,
                                                 long feature_id) {
        if (featureValues == null)
            return false;
        if (feature_id <= 0)
            return false;
        if (!isDBOpen())
            return false;

        boolean res = true;
        // Every row shares feature_id in the "id" column. Null code, feature and value fields are
        // stored as empty strings.
        for (FeatureCodeFeatureValue value : featureValues) {
            ContentValues values = new ContentValues();
            values.put("id", feature_id);
            values.put("code", value.code != null ? value.code : "");
            values.put("type", FeatureDomain.domainType2Int(value.type));
            values.put("feature", value.feature != null ? value.feature : "");
            values.put("value", value.value != null ? value.value : "");
            long id = _jobdb.insert("tab_FeatureValues", null, values);
            if (id <= 0)
                res = false;
        }

        return res;
    }

    public boolean storeFeaturesForCode(FeatureCode code) {
        // A null code or a code without features counts as success. Only a closed database or a
        // failed feature insert returns false.
        if (code == null)
            return true;
        if (code.features == null || code.features.size() <= 0)
            return true;
        if (!isDBOpen())
            return false;

        boolean res = true;
        for (Feature feature : code.features) {
            long id = storeFeature(feature, code.name);
            if (id <= 0)
                res = false;
        }

        return res;
    }


    //---------------------------------------------------------------------------------------------
    public long storeGnssReceiverToDataBase(ReceiverInfo info, boolean isRover) {
        if (!isDBOpen())
            return 0;
        if (info == null)
            return 0;
        if (info.Id == null)
            return 0;
        // An empty receiver id is rejected just like a null one.
        if (info.Id.length() == 0)
            return 0;

        // The rover flag is set on the caller's object before the insert, so it stays set even if
        // the insert fails.
        info.isRover = isRover;

        ContentValues values = new ContentValues();
        values.put("isRover", isRover);
        values.put("receiverid", info.Id);
        values.put("receiversn", info.SN);
        values.put("model", info.Model);
        values.put("board", info.Board);
        values.put("firmware", info.FW);
        values.put("antenna", info.antennaId);
        values.put("BTAddress", info.BTAddress);
        values.put("IPAddress", info.IPAddress);
        values.put("NetworkPort", info.NetworkPort);

        long id = _jobdb.insert("tab_GnssReceivers", null, values);
        info.dbid = id;

        writeJobHistory(1, (id > 0) ? ("GNSSReceiver '" + info.SN + "' was added") :
                ("GNSSReceiver '" + info.SN + "' wasn't added"));

        return id;
    }

    //---------------------------------------------------------------------------------------------
    // intermediate points
    //---------------------------------------------------------------------------------------------
    public long storeIntermediatePointToDataBase(SurveyPoint point) {
        if (!isDBOpen())
            return 0;

        // The survey info row is inserted first so its id is part of the point's values.
        point.survey_info_id = storeSurveyInfoToDataBase(point.position, point);

        ContentValues values = valuesForSurveyPoint(point);

        long pointid = _jobdb.insert("tab_IntermediatePoints", null, values);
        point.dbid = pointid;
        writeJobHistory(1, (pointid > 0) ? ("intermediate point " + point.name + " was added") :
                ("intermediate point " + point.name + " wasn't added to db!"));

        return pointid;
    }

    //---------------------------------------------------------------------------------------------
    public void storeJobSettingsToDataBase(JobSettings settings) {

        if (settings == null)
            return;
        if (!isDBOpen())
            return;

        ConvertAndFormat cwsOperations = ConvertAndFormat.getInstance();

        CSFavorites csFavorites = CSFavorites.getInstance();
        CSFavorite currentCS = csFavorites.findOrAddCSFavorite(settings._csid);
        // If no favorite is found or added for the job's CS, the current CWS is stored instead.
        // Either way the result must be non-null and have a csid.
        if (currentCS == null)
            currentCS = cwsOperations.getCWS();

        setSettingToDB("CS_CWS", currentCS.csid.toString());
        setSettingToDB("CS_CWS_XML", currentCS.xml);
        setSettingToDB("CS_MEASURE_UNITS", settings._measure_units_name);
        setSettingToDB("JOB_SHOULD_WRITE_TO_TEXT_FILES",
                (settings._shouldStoreToTextFiles) ? "1" : "0");
        setSettingToDB("JobName", settings._job_name);
        setSettingToDB("JobSurveyor", settings._surveyor_name);
        setSettingToDB("JobOrganization", settings._orgnization_name);
        setSettingToDB("JobComment", settings._job_comment);

        writeJobHistory(1, "JobSettings are set");
    }

    //---------------------------------------------------------------------------------------------
    // AddLayer
    //---------------------------------------------------------------------------------------------
    public long storeLayerToDataBase(Layer layer) {
        if (!isDBOpen())
            return 0;
        if (layer == null)
            return 0;

        ContentValues values = valuesForLayer(layer);

        // Layers share tab_Representations with storeRepresentation. History is written only on
        // success.
        long layer_id = _jobdb.insert("tab_Representations", null, values);
        layer.dbid = layer_id;
        if (layer_id > 0)
            writeJobHistory(1, "layer " + layer.dbid + " (" + layer.name + ") was added");
        return layer_id;
    }

    //---------------------------------------------------------------------------------------------

    public boolean storeMediaToDataBase(MediaFileInfo info) {
        if (!isDBOpen())
            return false;

        ContentValues values = new ContentValues();

        values.put("pntid", info.pointid);
        values.put("pnttype", info.pointtype);
        values.put("filename", info.filename);
        int filetype_id = 0;
        // The stored file type is 1 for image, 2 for audio, 3 for file, and 0 for any other media
        // type.
        switch (info.mediaType) {
            case IMAGE:
                filetype_id = 1;
                break;
            case AUDIO:
                filetype_id = 2;
                break;
            case FILE:
                filetype_id = 3;
                break;
        }
        values.put("filetype", filetype_id);

        long id = _jobdb.insertWithOnConflict("tab_MediaFiles", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        writeJobHistory(1, "media " + info.filename + " was added (rowId=" + id + ")");
        info.dbid = id;
        return (id >= 0);
    }

    //---------------------------------------------------------------------------------------------
    //   quick grid method
    //---------------------------------------------------------------------------------------------
    public boolean storeQuickGrid(int quickgrid_method, double[] quickgrid) {
        if (!isDBOpen()) return false;
        // Locale.US keeps '.' as the decimal separator whatever the device locale is. For example,
        // 0.5 is stored as "0.500000".
        Locale l = Locale.US;

        // quickgrid needs at least three elements, in the order DN, DE, DH.
        String res2s = String.format(l, "%.6f", quickgrid[0]);
        String res3s = String.format(l, "%.6f", quickgrid[1]);
        String res4s = String.format(l, "%.6f", quickgrid[2]);
        // All four settings are written even if an earlier one fails, and the result is true only
        // if all succeed.
        boolean res1 = setSettingToDB("QUICKGRID_METHOD", "" + quickgrid_method);
        boolean res2 = setSettingToDB("QUICKGRID_DN", res2s);
        boolean res3 = setSettingToDB("QUICKGRID_DE", res3s);
        boolean res4 = setSettingToDB("QUICKGRID_DH", res4s);

        return (res1 && res2 && res3 && res4);
    }

    //---------------------------------------------------------------------------------------------
    public boolean storeRTCM3CS(SurveyObject p) {
        ContentValues values = valuesRTCM3CSForPoint(p);
        long id = _jobdb.insert("tab_RTCM3CSes", null, values);
        writeJobHistory(1, (id > 0) ? ("storeRTCM3CS " + id + " was added") :
                ("storeRTCM3CS " + id + " wasn't added to db!"));

        // Only a positive row id counts as stored.
        return (id > 0);
    }


    //---------------------------------------------------------------------------------------------
    public boolean storeRTKBaseToDataBase(RTKBase base) {
        if (!isDBOpen())
            return false;

        SurveyPoint info = new SurveyPoint();
        info.position = new GPSEpoch();
        info.position.setLatLonHgt(base.latitude, base.longitude, base.altitude);
        info.position.solution_type = 1;
        // Calendar.getInstance() uses the device's default time zone.
        Calendar date_utc = Calendar.getInstance();
        info.position.date_year = (int) date_utc.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as 1.
        info.position.date_month = (int) (date_utc.get(Calendar.MONTH)) + 1;
        info.position.date_day = (int) date_utc.get(Calendar.DATE);
        info.position.time = date_utc.getTimeInMillis();
        info.antenna_id = base.antennaID;
        info.antenna_height = base.antennaHeight;
        // Only antennaHeightType 1 marks the height as slant; every other value is treated as
        // vertical.
        info.isAntennaHeightSlant = (base.antennaHeightType == 1);
        info.antenna_vertical_offset = base.antennaVerticalHeightOffset;
        // The base is one instant, so its start and end times are the same.
        info.starttime = info.endtime = getTrajectoryDateTimeFormater().format(date_utc.getTime());
        info.base = base;
        info.survey_correction_source_id = base.correction_source_id;
        info.survey_gnss_receiver_id = base.survey_gnss_receiver_id;
        info.survey_settings_id = base.survey_settings_id;

        // The survey info is stored before the base so base.survey_info_id goes into the base row.
        base.survey_info_id = storeSurveyInfoToDataBase(info.position, info);

        ContentValues values = valuesForRTKBase(base);

        long base_id = _jobdb.insert("tab_RTKBases", null, values);
        base.dbid = base_id;
        writeJobHistory(1, (base_id > 0) ? ("RTK base " + base.name + " was added") :
                ("RTK base " + base.name + " wasn't added"));

        return (base_id > 0);
    }

    public long storeRepresentation(MapRepresentation rep) {
        if (rep == null)
            return 0;
        if (!isDBOpen())
            return 0;

        ContentValues values = valuesForRepresentation(rep);
        return _jobdb.insert("tab_Representations", null, values);
    }

    //---------------------------------------------------------------------------------------------
    public long storeStakeoutToDataBase(StakeoutInfo stakeout_info) {
        if (stakeout_info == null)
            return 0;
        if (!isDBOpen())
            return 0;

        ContentValues values = new ContentValues();

        // Each point's type and name columns are filled only when that point is present. A null
        // name is stored as an empty string.
        if (stakeout_info.survey != null) {
            values.put("surveypointtype", SelectPointDataSource.typeToString(stakeout_info.survey.dataSource.type));
            String name = stakeout_info.survey.name;
            if (name == null) name = "";
            values.put("surveypointname", name);
        }

        if (stakeout_info.design != null &&
                stakeout_info.design.dataSource != null) {
            values.put("designpointtype", SelectPointDataSource.typeToString(stakeout_info.design.dataSource.type));
            String name = stakeout_info.design.name;
            if (name == null) name = "";
            values.put("designpointname", name);
        }

        // A SQLiteException here returns 0 and leaves dbid unchanged.
        try {
            long id = _jobdb.insert("tab_Stakeouts", null, values);
            stakeout_info.dbid = id;
            writeJobHistory(1, (id > 0) ? "Stakeout info was added" : "Stakeout info add error");
            return id;
        } catch (SQLiteException se) {
            se.printStackTrace();
            return 0;
        }
    }

    //---------------------------------------------------------------------------------------------
    public long storeSurveyInfoToDataBase(GPSEpoch info, SurveyObject object) {
        // Returns 0 when nothing is written, otherwise the insert result (-1 on failure).
        if (!isDBOpen())
            return 0;
        if (info == null)
            return 0;

        ContentValues contentValues = valuesForSurveyInfo(info, object);
        return _jobdb.insert("tab_SurveyInfos", null, contentValues);
    }


}
