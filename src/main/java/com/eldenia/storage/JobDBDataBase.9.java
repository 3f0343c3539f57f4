package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class JobDBDataBase {
    public SQLiteDatabase _jobdb;
    /**
     * Stays -1 until the schema version is known.
     */
    public int _db_version = -1;
    public SurveyTrajectory _lastTrajectory;

    public long storeSurveyPointToDataBase(SurveyPoint p) {
        if (!this.isDBOpen())
            return 0;

        // save the surveyinfo info
        p.survey_info_id = this.storeSurveyInfoToDataBase(p.position, p);

        ContentValues cv = this.valuesForSurveyPoint(p);
        long res = this._jobdb.insert("tab_SurveyPoints", null, cv);
        // SQLiteDatabase.insert returns -1 on failure, so dbid can be -1 here, and the feature
        // code values below are stored against that id.
        p.dbid = res;

        if (p.featurecodevalues != null) {
            this.storeFeatureCodeFeatureValues(p.featurecodevalues, res);
        }

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        // The RTCM3 coordinate system is stored only when a reference frame is set and it is
        // RTCM3.
        if (caf.getReferenceFrame() != null && caf.getReferenceFrame().isRTCM3()) {
            this.storeRTCM3CS(p);
        }

        this.updateLastDescriptions(p.description);

        writeJobHistory(1, "survey point " + p.name + (res > 0 ? " was added" : " wasn't added"));
        return res;
    }

    public long storeSurveySettingsToDataBase(String surveySettings) {
        if (!this.isDBOpen()) {
            return 0;
        }

        // Settings are normalized and deduplicated. If an equal string is already stored, its row
        // id is returned and no row is added.
        String newsettings = JobDB.settingStringToString(surveySettings);
        SurveySettingsDB ss = this.findSurveySettingsByStr(newsettings);
        if (ss != null) {
            return ss.dbid;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("surveySettings", newsettings);
            Long res = this._jobdb.insert("tab_SurveySettings", null, cv);
            writeJobHistory(1, "SurveySettings "
                    + res + (res > 0 ? " was added" : " wasn't added"));
            return res;
        }
    }

    public long storeTSMeasurementToDataBase(TSMeasurement m) {
        if (!this.isDBOpen()) {
            return 0;
        }

        // A null measurement yields 0, the same value callers get when the database is closed.
        if (m == null) {
            return 0;
        }

        ContentValues cv = this.valuesForTSMeasurement(m);
        Long res = this._jobdb.insert("tab_TotalStationMeasurements", null, cv);
        return res.longValue();
    }

    public long storeTSPointToDataBase(TSPoint tsp) {
        if (!this.isDBOpen()) {
            return 0;
        }

        // The measurement is stored first so its dbid is set before the point's values are built.
        if (tsp.measurement != null) {
            tsp.measurement.dbid = this.storeTSMeasurementToDataBase(tsp.measurement);
        }

        if (tsp.featurecodevalues != null) {
            this.storeFeatureCodeFeatureValues(tsp.featurecodevalues, tsp.dbid);
        }

        ContentValues cv = this.valuesForTSPoint(tsp);
        long res = this._jobdb.insert("tab_TotalStationPoints", null, cv);
        tsp.dbid = res;
        writeJobHistory(1, "TS point " + tsp.name + (res > 0 ? " was added" : " wasn't added"));
        return res;
    }

    public long storeTSStationToDataBase(TSStation s) {
        if (!this.isDBOpen()) {
            return 0;
        }

        if (s.measurement != null) {
            s.measurement.dbid = this.storeTSMeasurementToDataBase(s.measurement);
        }

        if (s.featurecodevalues != null) {
            this.storeFeatureCodeFeatureValues(s.featurecodevalues, s.dbid);
        }

        ContentValues cv = this.valuesForTSStation(s);
        long res = this._jobdb.insert("tab_TotalStationStations", null, cv);
        s.dbid = res;
        writeJobHistory(1, "TS station " + s.name + (res > 0 ? " was added" : " wasn't added"));
        return res;
    }

    public boolean storeTrajectoryEndToDataBase() {
        if (!this.isDBOpen()) {
            return false;
        }

        if (this._lastTrajectory == null) {
            return false;
        }

        DateFormat sdf = getTrajectoryDateTimeFormater();
        this._lastTrajectory.endtime = sdf.format(Calendar.getInstance().getTime());

        boolean res = false;
        // The end time reaches the database only when the vertex list exists. The in-memory
        // endtime is set either way.
        if (this._lastTrajectory.getImmutableVertexes() != null) {
            ContentValues cvTraj = new ContentValues();
            cvTraj.put("endtime", this._lastTrajectory.endtime);
            res = this._jobdb.update("tab_Trajectories", cvTraj, "name=?",
                    new String[] { String.valueOf(this._lastTrajectory.name) }) > 0;
        }
        // The current trajectory is cleared even when the end time was not written, so later epoch
        // stores return 0 or false until a new trajectory is started.
        this._lastTrajectory = null;
        writeJobHistory(1, "trajectory storing is over");
        return res;
    }

    public long storeTrajectoryEpochToDataBase(GPSEpoch position) {
        if (this._lastTrajectory == null) {
            return 0;
        }

        if (!this.isDBOpen()) {
            return 0;
        }

        // The vertex is added in memory before anything is written, so it stays in the trajectory
        // even when the insert fails.
        this._lastTrajectory.addVertex(position);

        // save the surveyinfo info
        this._lastTrajectory.survey_info_id = this.storeSurveyInfoToDataBase(position, _lastTrajectory);

        ContentValues cvPoint = this.valuesForTrajectoryEpoch(position, this._lastTrajectory);
        long idTestPoint = this._jobdb.insert("tab_TrajectoryEpochs", null, cvPoint);
        position.dbid = idTestPoint;
        return idTestPoint;
    }

    public boolean storeTrajectoryEpochsToDataBase(ArrayList epochs) {
        if (this._lastTrajectory == null) {
            return false;
        }

        if (!this.isDBOpen()) {
            return false;
        }

        // Failed inserts do not roll back. The transaction still commits the epochs that were
        // stored, and only the result turns false. An exception skips setTransactionSuccessful, so
        // endTransaction then rolls back the whole batch.
        boolean res = true;
        try {
            this._jobdb.beginTransaction();
            Iterator epochsIt = epochs.iterator();
            while (epochsIt.hasNext()) {
                GPSEpoch position = (GPSEpoch) epochsIt.next();
                // save the surveyinfo info
                long survey_info_id = this.storeSurveyInfoToDataBase(position, this._lastTrajectory);
                // The trajectory's survey_info_id is replaced only by a nonzero result, so an
                // epoch whose surveyinfo is not stored keeps the previous epoch's id.
                if (survey_info_id != 0) {
                    this._lastTrajectory.survey_info_id = survey_info_id;
                }

                ContentValues cvPoint = this.valuesForTrajectoryEpoch(position, this._lastTrajectory);
                long idTestPoint = this._jobdb.insert("tab_TrajectoryEpochs", null, cvPoint);
                position.dbid = idTestPoint;
                if (idTestPoint <= 0) {
                    res = false;
                }

            }
            this._jobdb.setTransactionSuccessful();
        } finally {
            this._jobdb.endTransaction();
        }

        return res;
    }

    public long storeTrajectoryStartToDataBase(SurveyTrajectory traj) {
        if (traj == null) {
            return 0;
        }

        if (!this.isDBOpen()) {
            return 0;
        }

        DateFormat sdf = getTrajectoryDateTimeFormater();
        traj.starttime = sdf.format(Calendar.getInstance().getTime());
        // The trajectory becomes current before the insert, so epochs are attached to it even if
        // the insert fails.
        this._lastTrajectory = traj;

        ContentValues cvTraj = this.valuesForTrajectory(traj);
        long res = this._jobdb.insert("tab_Trajectories", null, cvTraj);
        traj.dbid = res;
        this.updateLastDescriptions(traj.description);
        writeJobHistory(1, "trajectory " + traj.name + (res > 0 ? " was added" : " wasn't added"));
        return res;
    }

    public long storeVBRTKSurveyPointToDataBase(SurveyPoint p) {
        if (!this.isDBOpen()) return (0);
        // no survey info is stored for VBRTK survey points

        ContentValues cv = this.valuesForSurveyPoint(p);
        // Conflict code 5 replaces an existing row that has the same unique key, so the insert
        // does not fail on it.
        long res = this._jobdb.insertWithOnConflict("tab_VBRTKSurveyPoints", null, cv, 5 /*SQLiteDatabase.CONFLICT_REPLACE*/);
        p.dbid = res;
        writeJobHistory(1, "vbrtk survey point " + p.name + (res > 0 ? " was added" : " wasn't added"));
        return res;
    }

    public String stringForTableRaw(String name, String whereClause) {
        StringBuffer sb = new StringBuffer();
        sb.append(name + ":");
        Cursor c = null;
        try {
            // Only the first row is read, and the result has the form
            // "name:col=value|col=value\n". The surveyinfo column, SQL nulls and the text "null"
            // are left out. On an SQLite error only "name:" and the newline are returned.
            String rawSql = "SELECT * FROM " + name + " WHERE " + whereClause + ";";
            c = this._jobdb.rawQuery(rawSql, null);
            c.moveToFirst();

            // the first column (the row id) is skipped
            if (!c.isAfterLast() && c.getColumnCount() > 1) {
                for (int i = 1; i < c.getColumnCount(); i++) {
                    String cname = c.getColumnName(i);
                    String cvalue = c.getString(i);
                    if (cname != null && (!cname.equals("surveyinfo")) && cvalue != null && (!cvalue.equals("null"))) {
                        if (i > 1)
                            sb.append('|');
                        sb.append(cname + '=' + cvalue);
                    }
                }
            }
        } catch (SQLiteException sex) {
        }

        if (c != null) {
            try {
                c.close();
            } catch (SQLiteException sex) {
            }
        }

        sb.append('\n');
        return sb.toString();
    }

    /**
     * Returns NaN for null, empty or unparseable text. For example, "12,5" gives 12.5.
     */
    public double stringToDouble(String str) {
        double res = Double.NaN;
        if (str != null && str.length() != 0) {
            try {
                // accept a comma as decimal separator
                res = Double.parseDouble(str.replace(',', '.'));
            } catch (NumberFormatException ex) {
            }
        }
        return res;
    }

    public boolean updateCodeInDataBase(String id, FeatureCode code) {
        FeatureCode ec = this.findCodeInDataBase(id);
        // Update means delete plus store. The code ends up with a new dbid, and true is returned
        // only if both steps succeed.
        boolean res = this.deleteCodeInDataBase(ec);
        code.dbid = this.storeCodeToDataBase(code);

        return res && (code.dbid > 0);
    }

    public boolean updateCodeUsageToDataBase(FeatureCode fc) {
        if (fc == null)
            return false;
        if (fc.name == null)
            return false;

        if (fc.name.trim().length() == 0)
            return false;

        if (!this.isDBOpen())
            return (false);

        ContentValues cvCodeUpdate = new ContentValues();
        long t = (new Date()).getTime();
        cvCodeUpdate.put("lastusetime", "" + t);
        // The count is taken from the in-memory object, not from the row. For example,
        // lastUsageCount 4 stores "5", and lastusetime holds epoch milliseconds as text.
        cvCodeUpdate.put("usecount", "" + (fc.lastUsageCount + 1));

        int res = this._jobdb.update("tab_Codes", cvCodeUpdate, "name=?", new String[] { fc.name });
        return (res > 0);
    }

    public boolean updateComplexObjectInDataBase(long id, VSComplexObject o, boolean updateVertexes) {
        if (!this.isDBOpen()) {
            return (false);
        }

        if (o == null) {
            return false;
        }

        o.dbid = id;

        if (updateVertexes) {
            // All parts of the object are deleted and then stored again with order numbers 0 to
            // size-1, so the stored order follows the list order.
            this._jobdb.delete("tab_ComplexObjectParts", "complex_object_id=" + id, null);

            for (int i = 0; i < o.vertices.size(); i++) {
                this.storeComplexObjectVertexToDataBase(o.vertices.get(i), o.dbid, i);
            }
        }

        ContentValues cv = this.valuesForComplexObject(o, false);
        int res = this._jobdb.update("tab_ComplexObjects", cv, "id=" + id, null);
        writeJobHistory(1, "Complex object " + id + (res > 0 ? " was updated" : " wasn't updated"));
        return (res > 0);
    }

    public boolean updateComplexObjectVertexInDataBase(long coid, int vnum, VSVertex v) {
        if (v == null) return false;
        if (!this.isDBOpen()) return (false);

        // A missing coordinate is filled from the referenced point. It is assigned only when that
        // point is found.
        if (v.point != null && v.coordinate == null) {
            Coordinate c = new Coordinate();
            if (this.findVertexPoint(v.point.pointDbid, v.point.pointType, c) != null) v.coordinate = c;
        }

        int res = 0;
        try {
            ContentValues cv = this.valueForVertex(v, coid, vnum);
            // A part is identified by its object id and its order number, not by its own row id.
            res = this._jobdb.update("tab_ComplexObjectParts", cv, "complex_object_id=" + coid + " AND order_number=" + vnum, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return res > 0;
    }

    public boolean updateDesignPointInDataBase(String id, DesignPoint dp) {
        if (!this.isDBOpen())
            return false;

        if (id == null)
            return false;

        if (id.length() == 0) {
            return false;
        }

        ContentValues cv = this.valuesForDesignPoint(dp);

        int res = -1;
        try {
            // If correctName changes the id, the stored name can't be matched, so the row is found
            // by dbid instead.
            String ecid = this.correctName(id);
            if (ecid.equals(id)) {
                res = this._jobdb.update("tab_DesignPoints", cv, "name=?", new String[] { id });
            } else {
                res = this._jobdb.update("tab_DesignPoints", cv, "id=" + dp.dbid, null);
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        writeJobHistory(1, "design point " + id + (res > 0 ? " was edited" : " wasn't edited"));
        return res > 0;
    }

    public void updateLastDescriptions(String desc) {
    }

    public boolean updateLayerInDataBase(long id, Layer ml) {
        if (!this.isDBOpen()) return (false);
        // Id 0 is rejected because it never names a stored row.
        if (id == 0) return (false);
        if (ml == null) return (false);

        ContentValues cv = this.valuesForLayer(ml);
        int res = -1;
        try {
            res = this._jobdb.update("tab_Representations", cv, "id=" + id, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        writeJobHistory(1, "layer " + ml.dbid + " (" + ml.name + ")" + (res > 0 ? " was edited" : " wasn't edited"));
        return (res > 0);
    }

    public boolean updateRTKBaseInDataBase(long baseId, RTKBase base) {
        if (!this.isDBOpen()) return (false);
        ContentValues cv = this.valuesForRTKBase(base);
        int res = this._jobdb.update("tab_RTKBases", cv, "id=" + baseId, null);

        writeJobHistory(1, "rtkbase " + baseId + (res > 0 ? " was edited" : " wasn't edited"));
        return (res > 0);
    }

    public final boolean updateRepresentation(long representationId, MapRepresentation representation) {
        if (!this.isDBOpen())
            return (false);

        if (representation == null)
            return false;

        ContentValues cv = this.valuesForRepresentation(representation);

        int res = -1;
        try {
            res = this._jobdb.update("tab_Representations", cv, "id=" + representationId, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return (res > 0);
    }

    public boolean updateSurveyInfoInDataBase(long id, GPSEpoch position, SurveyPoint point) {
        if (!this.isDBOpen())
            return (false);

        int res = 0;
        try {
            // The point's dbid is cleared while the values are built and restored right after, so
            // the surveyinfo values are built as for a point without an id, and the caller's
            // object keeps its id.
            long td = point.dbid;
            point.dbid = 0;
            ContentValues cv = this.valuesForSurveyInfo(position, point);
            point.dbid = td;

            res = this._jobdb.update("tab_SurveyInfos", cv, "id=" + id, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return (res > 0);
    }

    public boolean updateSurveyPointInDataBase(String id, SurveyPoint p) {
        if (!this.isDBOpen())
            return (false);

        if (id == null)
            return false;

        if (id.length() == 0) {
            return false;
        }

        int res = 0;

        try {
            // Same pattern as for the surveyinfo: dbid is zeroed only while the values are built,
            // then put back before the update by name.
            long dpDBID = p.dbid;
            p.dbid = 0;
            ContentValues cv = this.valuesForSurveyPoint(p);
            p.dbid = dpDBID;
            res = this._jobdb.update("tab_SurveyPoints", cv, "name=?", new String[] { id });

            // update the surveyinfo info
            if (p.survey_info_id > 0) {
                this.updateSurveyInfoInDataBase(p.survey_info_id, p.position, p);
            }

            writeJobHistory(1, "survey point " + id + " was edited");
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return res > 0;
    }

    public boolean updateSurveyTrajectoryInDataBase(String id, SurveyTrajectory traj) {
        if (!this.isDBOpen())
            return (false);

        if (id == null)
            return false;

        if (id.length() == 0) {
            return false;
        }

        int res = 0;
        try {
            ContentValues cvTraj = this.valuesForSurveyTrajectory(traj);
            res = this._jobdb.update("tab_Trajectories", cvTraj, "name=?", new String[] { id });
            writeJobHistory(1, "trajectory " + id + " was edited");
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return res > 0;
    }

    public boolean updateTSPointInDataBase(String id, TSPoint p) {
        if (!this.isDBOpen())
            return (false);

        if (id == null)
            return false;

        if (id.length() == 0) {
            return false;
        }

        int res = -1;
        try {
            ContentValues cv = this.valuesForTSPoint(p);
            res = this._jobdb.update("tab_TotalStationPoints", cv, "name=?", new String[] { id });
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        writeJobHistory(1, "TS point " + id + (res > 0 ? " was edited" : " wasn't edited"));
        return res > 0;
    }

    public boolean updateTrajectoryEpochInDataBase(GPSEpoch pos, SurveyTrajectory traj) {
        if (!this.isDBOpen()) {
            return (false);
        }
        // Only epochs of a stored trajectory are updated. The epoch row is matched by pos.dbid.
        if (traj.dbid <= 0) {
            return false;
        }
        ContentValues cvPoint = this.valuesForTrajectoryEpoch(pos, traj);
        int res = this._jobdb.update("tab_TrajectoryEpochs", cvPoint, "id=" + pos.dbid, null);
        return res > 0;
    }

    public boolean updateTrajectoryRTKBaseInDataBase(SurveyTrajectory traj, RTKBase base) {
        if (traj == null || base == null) {
            return false;
        }

        ContentValues cv = new ContentValues();
        cv.put("baseLat", base.latitude);
        cv.put("baseLon", base.longitude);
        cv.put("baseAlt", base.altitude);

        int res = this._jobdb.update("tab_Trajectories", cv, "id=" + traj.dbid, null);
        // The base is assigned in memory even when no row was updated.
        traj.base = base;
        return res > 0;
    }

    public ContentValues valueForVertex(VSVertex v, long compexobjectDBID, int vnum) {
        if (v == null)
            return null;
        if (!this.isDBOpen())
            return null;

        long vdbid = 0;
        int vtype = 0;
        if (v.point != null) {
            vdbid = v.point.pointDbid;
            vtype = VSPointReference.vertexPointType2Int(v.point.pointType);
        }

        // A vertex without a coordinate is stored with an empty coordinate system and n, e and h
        // set to 0. A vertex without a point is stored with part type 0 and part id 0.
        String cs = "";
        double n = 0;
        double e = 0;
        double h = 0;
        if (v.coordinate != null) {
            cs = v.coordinate.csid.toString();
            n = v.coordinate.n();
            e = v.coordinate.e();
            h = v.coordinate.h();
        }

        ContentValues vcv = new ContentValues();
        // The part id is written only for a vertex that already has one, and only when the schema
        // version is above 10. _db_version starts at -1, so nothing is written until it is set.
        if (v.dbid > 0 && this._db_version > 10) {
            vcv.put("complex_object_part_id", v.dbid);
        }
        vcv.put("complex_object_id", compexobjectDBID);
        vcv.put("part_type", vtype);
        vcv.put("part_id", vdbid);
        vcv.put("order_number", vnum);
        vcv.put("flag", 0);
        vcv.put("coordinatesystem", cs);
        vcv.put("n", n);
        vcv.put("e", e);
        vcv.put("h", h);

        return vcv;
    }
}
