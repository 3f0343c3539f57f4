/*
 * Keeps a surveying job in one SQLite file. TTableDecl entries in _data_base_scheme define the
 * tables: createDB builds all of them in one transaction for a new file, and openDB checks the
 * stored layout version and adds any that are missing. Domain objects go in through valuesFor*
 * builders that turn them into ContentValues. They come back out through extract*FromCursor
 * readers that depend on SELECT * column positions, with optional columns guarded by column counts
 * or by _db_version thresholds. Job-wide options live as text in the key/value tab_Settings table,
 * and many store, update and delete calls also append a line to tab_JobHistory. Trajectory
 * recording keeps state: storeTrajectoryStartToDataBase sets _lastTrajectory, the epoch stores
 * append to it, and storeTrajectoryEndToDataBase closes it and clears it.
 */
package com.eldenia.storage;

import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;
import java.io.File;
import java.util.ArrayList;
import android.graphics.Color;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.Coordinate;
import java.text.ParseException;
import java.util.Date;
import android.database.DatabaseUtils;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.communication.LevelQ;
import java.util.Locale;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Holds the job's database connection and works on _jobdb directly, so callers must open a file
 * with createDB or openDB first and release it with closeDB.
 */
public class JobDBDataBase {
    /**
     * Null before createDB or openDB and after closeDB. isDBOpen treats null or closed as no job,
     * and methods that test it return their empty, false, null or 0 result.
     * deleteComplexObjectsForCode, getFeatureDomain, findCodeInDataBase, isCodeExistInDataBase,
     * setVersionForTable, stringForTableRaw, storeRTCM3CS, updateTrajectoryRTKBaseInDataBase and
     * vbrtkBaseToDataBase use it without testing isDBOpen, so they need an open database.
     */
    public SQLiteDatabase _jobdb;

    /**
     * One table of the schema: the CREATE TABLE name, the comma-separated column list placed
     * inside its parentheses, and the version pair recorded for it in tab_Versions.
     */
    public class TTableDecl {

        public String name;
        public String sql;
        /**
         * Stored as the version column. getTableVersion combines it with version2 as
         * version1*100+version2, so tab_Representations (3, 0) reads back as 300 and tab_RTKBases
         * (1, 1) as 101.
         */
        public int version1;
        public int version2;

        public TTableDecl(String aname, String asql, int aver1, int aver2) {
            name = aname; sql = asql;
            version1 = aver1; version2 = aver2;
        }

    }
    /**
     * Shared formatter created on the first call to getTrajectoryDateTimeFormater.
     * valuesForComplexObject reads this field directly, so it relies on the getter having run
     * once; createDB and openDB both end in writeJobHistory, which calls it.
     */
    public static SimpleDateFormat g_dateFormater;
    /**
     * Stays -1 until a file is created or opened. createDB and createDBTable set it to DB_VERSION,
     * and openDB sets it to the stored "DataBase" version. Readers and the valuesFor* builders
     * compare it to thresholds such as 12, 14, 20, 37, 40 and 43 to decide which columns they
     * write or read. The loaders drop their Deleted = 0 filter when it equals 200.
     */
    public int _db_version = -1;

    /**
     * Trajectory currently being recorded. storeTrajectoryStartToDataBase sets it, the epoch store
     * methods append to it and return 0 or false while it is null, and
     * storeTrajectoryEndToDataBase clears it.
     */
    public SurveyTrajectory _lastTrajectory;
    /**
     * Owning job. It supplies generated point and code names, RTK base lookup by GUID, stakeout
     * point lookup and the software version. createDB and openDB accept a null job; the other
     * methods that use it do not check for null.
     */
    public JobDB _job;

    /**
     * One row per name. Besides table names, createDB and openDB record the entries "DataBase",
     * "JMT", "Android", "LastOpenDataBase" and "LastOpenJMT". isTableExist depends on each created
     * table having a non-zero version pair here.
     */
    public final String tabVersions =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "tablename TEXT," +
        "version INTEGER," +
        "subversion INTEGER";

    /**
     * key is the primary key and setSettingToDB inserts with replace-on-conflict, so each key
     * holds one value. Values are text, so numbers and flags are written as strings such as "1"
     * and "0".
     */
    public final String tabSettings =
        "key TEXT PRIMARY KEY NOT NULL," +
        "value TEXT";

    public final String tabControlPoints =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "catalog TEXT," +
        "coordinatesystem TEXT," +
        "heightsystem TEXT," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "qualitytype INTEGER," +
        "sigmah REAL," +
        "sigmav REAL," +
        "userdefined INTEGER," +
        "code TEXT," +
        "speccode TEXT," +
        "representation INTEGER," +
        "layer INTEGER," +
        "Deleted INTEGER DEFAULT 0," +
        "datetime TEXT";

    /**
     * Column order is the contract for extractSurveyPointFromCursor, which reads SELECT * results
     * by position: 0 id, 1 name, 2 comment, 3 code, 6-8 lat/lon/hgt, 10-12 base GUID, 13
     * surveyinfo, 19-21 settings, correction source and receiver ids, 22-25 origin flag and
     * values, 26-29 NEH flag and values, 30-31 refFrame and rtcm3CS, 32-33 hybrid RTK, 34-38
     * second position and undulation, 39 hasBLHCoordinates. Inserting a column in the middle
     * shifts every later index.
     */
    public final String tabSurveyPoints =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "code TEXT," +
        "dataset INTEGER," +
        "coordinatesystem TEXT," +
        "lat REAL," +
        "lon REAL," +
        "hgt REAL," +
        "rawdata INTEGER," +
        "baseLat REAL," +
        "baseLon REAL," +
        "baseAlt REAL," +
        "surveyinfo INTEGER," +
        "cwscoordinatesystem TEXT," +
        "cwsn TEXT," +
        "cwse TEXT," +
        "cwsh TEXT," +
        "deleted INTEGER DEFAULT 0," +
        "surveySettings INTEGER," +
        "correctionSource INTEGER," +
        "gnssReceiver INTEGER," +
        "hasOrigCoordinates INTEGER," +
        "latOrigin REAL," +
        "lonOrigin REAL," +
        "hgtOrigin REAL," +
        "hasNEHCoordinates INTEGER," +
        "nOrigin REAL," +
        "eOrigin REAL," +
        "hOrigin REAL," +
        "refFrame TEXT," +
        "rtcm3CS TEXT," +
        "hybridRTKFilename TEXT," +
        "hybridRTKStatus INTEGER," +
        "hasCoordinates2 INTEGER," +
        "lat2 REAL," +
        "lon2 REAL," +
        "hgt2 REAL," +
        "geoidUndulation REAL," +
        "hasBLHCoordinates INTEGER," +
        "representation INTEGER," +
        "layer INTEGER";

    /**
     * Read by position in extractDesignPointFromCursor: 5 is the stored system with n/e/h at 6-8,
     * 9-12 are the WGS84 system and lat/lon/alt, 13-16 are the working-system columns and 18 is
     * datetime. Columns 14-16 hold formatted text, not numbers.
     */
    public final String tabDesignPoints =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "code TEXT," +
        "dataset INTEGER," +
        "coordinatesystem TEXT," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "wgscoordinatesystem TEXT," +
        "lat REAL," +
        "lon REAL," +
        "alt REAL," +
        "cwscoordinatesystem TEXT," +
        "cwsn TEXT," +
        "cwse TEXT," +
        "cwsh TEXT," +
        "deleted INTEGER DEFAULT 0," +
        "datetime TEXT," +
        "representation INTEGER," +
        "layer INTEGER";

    public final String tabPointsToSurvey =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "code TEXT," +
        "dataset INTEGER," +
        "coordinatesystem TEXT," +
        "heightsystem TEXT," +
        "coordinatetype INTEGER," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "qualitytype INTEGER," +
        "sigmah REAL," +
        "sigmav REAL," +
        "speccode TEXT," +
        "representation INTEGER," +
        "layer INTEGER";

    /**
     * Read by position in extractSurveyTrajectoryFromCursor: 6 surveyinfo, 7-9 base GUID, 10-12
     * antenna id, height and height type, 13-14 begin and end time, 16-18 settings, correction
     * source and receiver ids, 19 AntennaVerticalOffset.
     */
    public final String tabTrajectories =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "code TEXT," +
        "dataset INTEGER," +
        "rawdata INTEGER," +
        "surveyinfo INTEGER," +
        "baseLat REAL," +
        "baseLon REAL," +
        "baseAlt REAL," +
        "antennaID TEXT," +
        "antennaHeight REAL," +
        "antennaHeightType INTEGER," +
        "begintime TEXT," +
        "endtime TEXT," +
        "deleted INTEGER DEFAULT 0," +
        "surveySettings INTEGER," +
        "correctionSource INTEGER," +
        "gnssReceiver INTEGER," +
        "AntennaVerticalOffset REAL," +
        "representation INTEGER," +
        "layer INTEGER";

    /**
     * One row per recorded epoch, linked to its trajectory by trajectoryid.
     * extractTrajectoryEpochFromCursor reads 5-7 lat/lon/hgt, 13 surveyinfo, 15 hasBLHCoordinates,
     * 16-19 the origin flag and values, and 20-23 the NEH flag with the NEH values kept in
     * nOrigin/eOrigin/hOrigin.
     */
    public final String tabTrajectoryEpochs =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "trajectoryid INTEGER NOT NULL," +
        "trajectoryname TEXT," +
        "dataset INTEGER," +
        "coordinatesystem TEXT," +
        "lat REAL," +
        "lon REAL," +
        "hgt REAL," +
        "cwscoordinatesystem TEXT," +
        "cwsn TEXT," +
        "cwse TEXT," +
        "cwsh TEXT," +
        "rawdata INTEGER," +
        "surveyinfo INTEGER," +
        "deleted INTEGER DEFAULT 0," +
        "hasBLHCoordinates INTEGER," +
        "hasOrigCoordinates INTEGER," +
        "latOrigin REAL," +
        "lonOrigin REAL," +
        "hgtOrigin REAL," +
        "hasNEHCoordinates INTEGER," +
        "nOrigin REAL," +
        "eOrigin REAL," +
        "hOrigin REAL," +
        "refFrame TEXT";

    public final String tabBackgroundMapPoints =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "type INTEGER," +
        "name TEXT," +
        "description TEXT," +
        "coordinatesystem TEXT," +
        "heightsystem TEXT," +
        "coordinatetype INTEGER," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "layer INTEGER," +
        "code TEXT," +
        "speccode TEXT," +
        "representation INTEGER," +
        "layer INTEGER";

    public final String tabBackgroundLayers =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "description TEXT," +
        "representation INTEGER," +
        "layer INTEGER";

    public final String tabBackgroundImages =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "imagefilename TEXT NOT NULL," +
        "localfilename TEXT NOT NULL";

    /**
     * name is the primary key, so two codes cannot share a name; storeCodeToDataBase asks the job
     * for a free name first. extractCodeFromCursor reads 0 name, 1 description, 3 usecount, 4
     * lastusetime, 5 codegroup, 6 codenumber and 7-8 the polyline flags.
     */
    public final String tabCodes =
        "name TEXT PRIMARY KEY NOT NULL," +
        "description TEXT," +
        "representation INTEGER," +
        "usecount INTEGER," +
        "lastusetime INTEGER," +
        "codegroup TEXT," +
        "codenumber INTEGER," +
        "polyline INTEGER," +
        "polyline3D INTEGER," +
        "layer INTEGER";

    /**
     * Attributes of a code, linked by the code name. domain holds the tab_Domains id that gives
     * the attribute's type and limits.
     */
    public final String tabFeatures =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "code TEXT NOT NULL," +
        "featurename TEXT NOT NULL," +
        "domain INTEGER";

    /**
     * Type and limits of a feature attribute. For an enumerated domain, the tab_ValueLists rows
     * with the same domain id hold the choices.
     */
    public final String tabDomains =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "type INTEGER," +
        "defvalue TEXT," +
        "maxlength INTEGER," +
        "minvalue NUMBER," +
        "maxvalue NUMBER";

    public final String tabValueLists =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "domain INTEGER," +
        "value TEXT";

    /**
     * Attribute values attached to a point. id is the owning point's database id, not a unique
     * key, so a point can have one row per feature; loadFeatureCodeValuesFromDataBase selects by
     * it.
     */
    public final String tabFeatureValues =
        "id INTEGER NOT NULL," +
        "type INTEGER NOT NULL," +
        "code TEXT NOT NULL," +
        "feature TEXT NOT NULL," +
        "value TEXT";

    public final String tabCodeGroups =
        "codegroup TEXT," +
        "description TEXT," +
        "parent TEXT";

    /**
     * CSGUID is the primary key, so the replace-on-conflict in storeCoordinateSystemFavorite
     * overwrites an existing favorite. extractCSFavoriteFromCursor reads 0 GUID, 1-4 horizontal
     * and vertical system ids and zones, 5 name, 6 type and 7 XML.
     */
    public final String tabCoordinateSystemFavorites =
        "CSGUID TEXT PRIMARY KEY NOT NULL," +
        "CoordinateSystemID text NOT NULL," +
        "CoordinateSystemZN text NOT NULL," +
        "VerticalSystemID text NOT NULL," +
        "VerticalSystemZN text NOT NULL," +
        "CompoundName text NOT NULL," +
        "CoordinateSystemType text NOT NULL," +
        "XmlScript text NOT NULL," +
        "Selected INTEGER NOT NULL," +
        "Deleted INTEGER DEFAULT 0";

    public final String tabLocalizations =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "active INTEGER," +
        "cs1 TEXT NOT NULL," +
        "vs1 TEXT," +
        "cs2 TEXT NOT NULL," +
        "vs2 TEXT," +
        "iplist INTEGER," +
        "dn REAL," +
        "de REAL," +
        "angle REAL," +
        "scale REAL," +
        "h0 REAL," +
        "hx REAL," +
        "hy REAL," +
        "centerposition INTEGER," +
        "lat0 REAL," +
        "lon0 REAL," +
        "hgt0 REAL," +
        "n0 REAL," +
        "e0 REAL," +
        "u0 REAL," +
        "use_shift INTEGER," +
        "use_scale INTEGER," +
        "use_rotation INTEGER," +
        "loc_method INTEGER," +
        "loc_csid TEXT," +
        "loc_cspath TEXT," +
        "loc_xml TEXT," +
        "loc_usercs_name TEXT";

    public final String tabIdenticalPoints =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "localizationid INTEGER," +
        "controlpointid INTEGER," +
        "surveypointid INTEGER," +
        "useh INTEGER," +
        "usev INTEGER," +
        "b REAL," +
        "l REAL," +
        "h REAL," +
        "n REAL," +
        "e REAL," +
        "u REAL," +
        "resx REAL," +
        "resy REAL," +
        "resu REAL";

    public final String tabDatums =
        "id TEXT PRIMARY KEY NOT NULL," +
        "cs1 TEXT NOT NULL," +
        "vs1 TEXT," +
        "cs2 TEXT NOT NULL," +
        "vs2 TEXT," +
        "descriptivename TEXT," +
        "nmeaname TEXT," +
        "region TEXT," +
        "a REAL," +
        "f REAL," +
        "dx REAL," +
        "dy REAL," +
        "dz REAL," +
        "rx REAL," +
        "ry REAL," +
        "rz REAL," +
        "scale REAL";

    public final String tabTransformationLists =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "cs1 TEXT NOT NULL," +
        "vs1 TEXT," +
        "cs2 TEXT NOT NULL," +
        "vs2 TEXT," +
        "xml TEXT NOT NULL," +
        "selected TEXT";

    public final String tabPointLists =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "cs TEXT NOT NULL," +
        "vs TEXT";

    public final String tabSelections =
        "selectionid INTEGER NOT NULL," +
        "tableid INTEGER NOT NULL," +
        "pointid INTEGER NOT NULL," +
        "flag INTEGER," +
        "representation INTEGER," +
        "layer INTEGER";

    /**
     * Read by position in extractRTKBaseFromCursor: 1-3 GUID, 4 name, 5 base id, 6 position flag,
     * 7 type, 8-10 position, 11 reference frame, 16 datum, 17-23 antenna data and file name, 24
     * SurveyInfo, 26-28 settings, correction source and receiver ids, 29 AntennaVerticalOffset.
     * The working-system values at 12-15 are written but not read back.
     */
    public final String tabRTKBases =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "BaseGUID_Latitude REAL," +
        "BaseGUID_Longitude REAL," +
        "BaseGUID_Altitude REAL," +
        "Name TEXT," +
        "BaseId INTEGER," +
        "HasPosition INTEGER," +
        "PositionType TEXT," +
        "PositionLatitude REAL," +
        "PositionLongitude REAL," +
        "PositionAltitude REAL," +
        "PositionCS TEXT," +
        "PositionCWSN TEXT," +
        "PositionCWSE TEXT," +
        "PositionCWSH TEXT," +
        "PositionCWSCS TEXT," +
        "Datum TEXT," +
        "AntennaHeight REAL," +
        "AntennaHeightType INTEGER," +
        "AntennaID TEXT," +
        "AntennaSerial TEXT," +
        "AntennaOffsetNorth REAL," +
        "AntennaOffsetEast REAL," +
        "JpsFileName TEXT," +
        "SurveyInfo INTEGER," +
        "deleted INTEGER DEFAULT 0," +
        "surveySettings INTEGER," +
        "correctionSource INTEGER," +
        "gnssReceiver INTEGER," +
        "AntennaVerticalOffset REAL," +
        "datetime TEXT";

    /**
     * loadSurveyInfoFromDataBase reads this table by column name through
     * DatabaseUtils.cursorRowToContentValues, so unlike the point tables its column order does not
     * matter to the reader. The names must match, character for character, the keys used there and
     * in valuesForSurveyInfo.
     */
    public final String tabSurveyInfos =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "SolutionType INTEGER," +
        "ngps INTEGER," +
        "nglo INTEGER," +
        "ngal INTEGER," +
        "nbdu INTEGER," +
        "nqzss INTEGER," +
        "nsbas INTEGER," +
        "rms_h  REAL," +
        "rms_v  REAL," +
        "HASCovMatrix INTEGER," +
        "C_XX  REAL," +
        "C_XY  REAL," +
        "C_XZ  REAL," +
        "C_XT  REAL," +
        "C_YY  REAL," +
        "C_YZ  REAL," +
        "C_YT  REAL," +
        "C_ZZ  REAL," +
        "C_ZT  REAL," +
        "C_TT  REAL," +
        "HASQ INTEGER," +
        "Q00 REAL," +
        "Q01 REAL," +
        "Q02 REAL," +
        "Q12 REAL," +
        "Velocity_Lat REAL," +
        "Velocity_Lon REAL," +
        "Velocity_H REAL," +
        "PDOP REAL," +
        "TDOP REAL," +
        "GDOP REAL," +
        "VDOP REAL," +
        "HDOP REAL," +
        "AntennaModel TEXT," +
        "AntennaHeight REAL," +
        "AntennaHeightType INTEGER," +
        "AntennaOffsetN REAL," +
        "AntennaOffsetE REAL," +
        "AntennaOffsetH REAL," +
        "AntennaVerticalOffset REAL," +
        "gpsweek INTEGER," +
        "gpsseconds INTEGER," +
        "Date_Year  INTEGER," +
        "Date_Month  INTEGER," +
        "Date_Day  INTEGER," +
        "Time  INTEGER," +
        "TimeStart TEXT," +
        "TimeEnd  TEXT," +
        "epochcounted INTEGER," +
        "rtkengines INTEGER," +
        "deleted INTEGER DEFAULT 0," +
        "epoch_total INTEGER," +
        "epoch_accepted INTEGER," +
        "epoch_rejected INTEGER," +
        "HASQC INTEGER," +
        "QCCompass REAL," +
        "QCInclX REAL," +
        "QCInclY REAL," +
        "RTPK TEXT";

    public final String tabRawDatas =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "data BLOB";

    /**
     * Both ends of a stakeout are stored by source type text and point name, not by id. All four
     * columns are NOT NULL, so an insert that lacks either end fails.
     */
    public final String tabStakeouts =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "surveypointtype TEXT NOT NULL," +
        "surveypointname TEXT NOT NULL," +
        "designpointtype TEXT NOT NULL," +
        "designpointname TEXT NOT NULL," +
        "rb REAL," +
        "rl REAL," +
        "rh REAL," +
        "condition  INTEGER," +
        "deleted INTEGER DEFAULT 0," +
        "datetime TEXT";

    /**
     * Read by position in extractAntennaFromCursor, which needs all 22 columns. id is the primary
     * key, so storing the same antenna twice fails.
     */
    public final String tabAntennas =
        "id TEXT PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "shortname TEXT," +
        "manufacturer TEXT," +
        "description TEXT," +
        "cmrid INTEGER," +
        "picturevertical TEXT," +
        "pictureslant TEXT," +
        "userdefined INTEGER," +
        "internal INTEGER," +
        "l2support INTEGER," +
        "beaconsupport INTEGER," +
        "omnistarsupport INTEGER," +
        "radius REAL," +
        "mph REAL," +
        "verticalOffset," +
        "de REAL," +
        "dn REAL," +
        "dh REAL," +
        "deL2 REAL," +
        "dnL2 REAL," +
        "dhL2 REAL";

    /**
     * Append-only log filled by writeJobHistory; time is text from getTrajectoryDateTimeFormater.
     */
    public final String tabJobHistory =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "priority INTEGER NOT NULL," +
        "time TEXT NOT NULL," +
        "text TEXT NOT NULL";

    /**
     * Holds both layers and the map representations of complex objects. hasLayers and
     * loadLayersFromDataBase treat rows with a non-empty layername as layers. Each color is split
     * into 0-255 channels, one column per channel.
     */
    public final String tabRepresentations =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "visible INTEGER," +
        "sign TEXT," +
        "signcolor_r INTEGER," +
        "signcolor_g INTEGER," +
        "signcolor_b INTEGER," +
        "signcolor_a INTEGER," +
        "signsize INTEGER," +
        "linewidth REAL," +
        "linecolor_r INTEGER," +
        "linecolor_g INTEGER," +
        "linecolor_b INTEGER," +
        "linecolor_a INTEGER," +
        "font TEXT," +
        "fontsize INTEGER," +
        "fontcolor_r INTEGER," +
        "fontcolor_g INTEGER," +
        "fontcolor_b INTEGER," +
        "fontcolor_a INTEGER," +
        "titletype INTEGER," +
        "titletype2 INTEGER," +
        "layername TEXT," +
        "linetype INTEGER";

    /**
     * loadComplexObjectsFromDataBase reads 0-4 id, name, type, comment and code, 7 representation
     * id, 8 parameter, 9-10 creation and modification time, and 11 layer id.
     */
    public final String tabComplexObjects =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "type INTEGER NOT NULL," +
        "comment TEXT," +
        "code TEXT," +
        "speccode TEXT," +
        "surveyinfo INTEGER," +
        "representation INTEGER," +
        "parameter NUMBER," +
        "creationdatetime TEXT," +
        "modifydatetime TEXT," +
        "layer INTEGER";

    /**
     * One row per vertex of a complex object, ordered by order_number. part_type and part_id point
     * at a survey or design point. coordinatesystem and n/e/h hold the vertex's own coordinate,
     * used when that point is not found. complex_object_part_id, the last column, is the primary
     * key.
     */
    public final String tabComplexObjectParts =
        "complex_object_id INTEGER NOT NULL," +
        "part_type INTEGER," +
        "part_id INTEGER," +
        "order_number INTEGER," +
        "flag INTEGER," +
        "coordinatesystem TEXT," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "complex_object_part_id INTEGER PRIMARY KEY NOT NULL";

    public final String tabIsolinePoints =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "coordinatesystem TEXT," +
        "heightsystem TEXT," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "speccode TEXT," +
        "representation INTEGER," +
        "layer INTEGER";

    public final String tabRoadsEx =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "startpointid INTEGER";

    public final String tabRoadStartPointsEx =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "csid TEXT," +
        "vsid TEXT," +
        "n REAL," +
        "e REAL," +
        "h REAL";

    public final String tabRoadHAlignLinesEx =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "roadid INTEGER NOT NULL," +
        "ordernum INTEGER," +
        "length REAL," +
        "azimuth REAL," +
        "comment TEXT";

    public final String tabRoadHAlignArcsEx =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "roadid INTEGER NOT NULL," +
        "ordernum INTEGER," +
        "length_type INTEGER," +
        "length_param REAL," +
        "radius_type INTEGER," +
        "radius_param REAL," +
        "azimuth REAL," +
        "turn INTEGER," +
        "comment TEXT";

    public final String tabRoadHAlignSpiralsEx =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "roadid INTEGER NOT NULL," +
        "ordernum INTEGER," +
        "length_type INTEGER," +
        "length_param REAL," +
        "radius_type INTEGER," +
        "radius_param REAL," +
        "azimuth REAL," +
        "turn INTEGER," +
        "direction INTEGER," +
        "comment TEXT";

    public final String tabRoadVAlignGradesEx =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "roadid INTEGER NOT NULL," +
        "ordernum INTEGER," +
        "length REAL," +
        "grade REAL," +
        "comment TEXT";

    public final String tabRoadVAlignParabolsEx =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "roadid INTEGER NOT NULL," +
        "ordernum INTEGER," +
        "length REAL," +
        "gradebegin REAL," +
        "gradeend REAL," +
        "comment TEXT";

    public final String tabRoadXSections =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "roadid INTEGER NOT NULL," +
        "ordernum INTEGER," +
        "station REAL," +
        "lefttemplate INTEGER," +
        "righttemplate INTEGER," +
        "comment TEXT";

    public final String tabRoadXSectionTemplates =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "roadid INTEGER NOT NULL," +
        "ordernum INTEGER," +
        "cut REAL," +
        "fill REAL," +
        "name TEXT," +
        "comment TEXT";

    public final String tabRoadXSectionSegments =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "roadid INTEGER NOT NULL," +
        "xsectiontemplateid INTEGER NOT NULL," +
        "ordernum INTEGER," +
        "horizontal REAL," +
        "vertical REAL," +
        "name TEXT," +
        "comment TEXT";

    /**
     * Media attached to a point by pntid and pnttype. storeMediaToDataBase sets filetype to 1 for
     * image, 2 for audio, 3 for file and 0 otherwise.
     */
    public final String tabMediaFiles =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "pntid INTEGER NOT NULL," +
        "pnttype INTEGER NOT NULL," +
        "filename TEXT," +
        "filetype INTEGER," +
        "flag INTEGER";

    /**
     * Read by position in extractTSPointFromCursor: 5 stored system, 6-8 n/e/h, 17 measurement_id,
     * 18-20 settings, correction source and instrument ids, 22 time. The WGS84 and working-system
     * columns are written but not read back.
     */
    public final String tabTotalStationPoints =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "code TEXT," +
        "dataset INTEGER," +
        "coordinatesystem TEXT," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "wgscoordinatesystem TEXT," +
        "lat REAL," +
        "lon REAL," +
        "alt REAL," +
        "cwscoordinatesystem TEXT," +
        "cwsn REAL," +
        "cwse REAL," +
        "cwsh REAL," +
        "measurement_id INTEGER," +
        "surveySettings INTEGER," +
        "correctionSource INTEGER," +
        "instrument INTEGER," +
        "deleted INTEGER DEFAULT 0," +
        "time TEXT," +
        "representation INTEGER," +
        "layer INTEGER";

    /**
     * Same leading layout as tab_TotalStationPoints; time and instrument_height at 22-23 take the
     * place of representation and layer.
     */
    public final String tabTotalStationStations =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT NOT NULL," +
        "comment TEXT," +
        "code TEXT," +
        "dataset INTEGER," +
        "coordinatesystem TEXT," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "wgscoordinatesystem TEXT," +
        "lat REAL," +
        "lon REAL," +
        "alt REAL," +
        "cwscoordinatesystem TEXT," +
        "cwsn REAL," +
        "cwse REAL," +
        "cwsh REAL," +
        "measurement_id INTEGER," +
        "surveySettings INTEGER," +
        "correctionSource INTEGER," +
        "instrument INTEGER," +
        "deleted INTEGER DEFAULT 0," +
        "time TEXT," +
        "instrument_height REAL";

    /**
     * Read by column name in loadTSMeasurementFromDataBase; each point or station refers to one
     * row through its measurement_id.
     */
    public final String tabTotalStationMeasurements =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "fromStation String," +
        "toPoint String," +
        "HA  REAL," +
        "VA  REAL," +
        "D   REAL," +
        "Dtype INTEGER," +
        "rms_h  REAL," +
        "rms_v  REAL," +
        "mark TEXT," +
        "mark_height REAL," +
        "mark_height_offset REAL," +
        "instrument_height REAL," +
        "starttime TEXT," +
        "endtime TEXT," +
        "Krefl REAL," +
        "Temp REAL," +
        "condition  INTEGER," +
        "circle  INTEGER," +
        "epoch_total INTEGER," +
        "epoch_accepted INTEGER," +
        "epoch_rejected INTEGER" +
        "deleted INTEGER DEFAULT 0," +
        "hasHAVAD INTEGER";

    public final String tabCoordinatesCWS =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "pointid INTEGER," +
        "pointtype INTEGER," +
        "n REAL," +
        "e REAL," +
        "h REAL," +
        "csid TEXT" +
        "vsid TEXT";

    /**
     * Read in declaration order by extractReceiverInfoFromCursor. receiverid is not unique, and
     * storeGnssReceiverToDataBase adds a new row on every call.
     */
    public final String tabGNSSReceivers =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "isRover INTEGER," +
        "receiverid TEXT NOT NULL," +
        "receiversn TEXT," +
        "model TEXT," +
        "board TEXT," +
        "firmware TEXT," +
        "antenna TEXT," +
        "BTAddress TEXT," +
        "IPAddress TEXT," +
        "NetworkPort TEXT";

    /**
     * Each text is stored once: storeCorrectionSourceToDataBase returns the id of an identical row
     * instead of inserting again, and points store that id.
     */
    public final String tabCorrectionSources =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "correctionSource TEXT";

    /**
     * Each text is stored once in the same way, through storeSurveySettingsToDataBase and
     * findSurveySettingsByStr.
     */
    public final String tabSurveySettings =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "surveySettings TEXT";

    /**
     * One row per CoGo task result, pointing at the point it concerns by type, id and name.
     */
    public final String tabCoGos =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "task TEXT," +
        "pointtype TEXT NOT NULL," +
        "pointid   INTEGER NOT NULL," +
        "pointname TEXT NOT NULL," +
        "time TEXT," +
        "cogoParamStr TEXT";

    public final String tabIntermediatePoints =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "name TEXT," +
        "comment TEXT," +
        "code TEXT," +
        "dataset INTEGER," +
        "coordinatesystem TEXT," +
        "hasBLHCoordinates INTEGER," +
        "lat REAL," +
        "lon REAL," +
        "hgt REAL," +
        "rawdata INTEGER," +
        "baseLat REAL," +
        "baseLon REAL," +
        "baseAlt REAL," +
        "surveyinfo INTEGER," +
        "cwscoordinatesystem TEXT," +
        "cwsn TEXT," +
        "cwse TEXT," +
        "cwsh TEXT," +
        "deleted INTEGER DEFAULT 0," +
        "surveySettings INTEGER," +
        "correctionSource INTEGER," +
        "gnssReceiver INTEGER," +
        "hasOrigCoordinates INTEGER," +
        "latOrigin REAL," +
        "lonOrigin REAL," +
        "hgtOrigin REAL," +
        "hasNEHCoordinates INTEGER," +
        "nOrigin REAL," +
        "eOrigin REAL," +
        "hOrigin REAL," +
        "hybridRTKFilename TEXT," +
        "hybridRTKStatus INTEGER";

    /**
     * One row per survey point stored while the current reference frame is RTCM3; storeRTCM3CS
     * writes it.
     */
    public final String tabRTCM3CSes =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "surveypointid INTEGER," +
        "surveypointname INTEGER," +
        "refframe TEXT," +
        "rtcm3cs TEXT," +
        "rtcm3info TEXT";

    /**
     * createDB creates these tables in array order, and checkOrCreateTables adds any that are
     * missing when a file is opened. The numbers in the block comments are only positions; nothing
     * here looks entries up by index, so new tables can be appended. Each pair of ints becomes the
     * version row written by createDBTable.
     */
    public final TTableDecl[] _data_base_scheme = {
            /*0*/   new TTableDecl("tab_Versions",                       tabVersions,                       1, 0),
            /*1*/   new TTableDecl("tab_Settings",                       tabSettings,                       1, 0),
            /*2*/   new TTableDecl("tab_SurveyPoints",                   tabSurveyPoints,                   2, 0),
            /*3*/   new TTableDecl("tab_DesignPoints",                   tabDesignPoints,                   2, 0),
            /*4*/   new TTableDecl("tab_Trajectories",                   tabTrajectories,                   1, 0),
            /*5*/   new TTableDecl("tab_TrajectoryEpochs",               tabTrajectoryEpochs,               1, 0),
            /*6*/   new TTableDecl("tab_Codes",                          tabCodes,                          1, 0),
            /*7*/   new TTableDecl("tab_Features",                       tabFeatures,                       2, 0),
            /*8*/   new TTableDecl("tab_Domains",                        tabDomains,                        2, 0),
            /*9*/   new TTableDecl("tab_ValueLists",                     tabValueLists,                     1, 0),
            /*10*/  new TTableDecl("tab_FeatureValues",                  tabFeatureValues,                  1, 0),
            /*11*/  new TTableDecl("tab_CodeGroups",                     tabCodeGroups,                     1, 0),
            /*12*/  new TTableDecl("tab_CoordinateSystemFavorites",      tabCoordinateSystemFavorites,      1, 0),
            /*13*/  new TTableDecl("tab_RTKBases",                       tabRTKBases,                       1, 1),
            /*14*/  new TTableDecl("tab_SurveyInfos",                    tabSurveyInfos,                    1, 0),
            /*15*/  new TTableDecl("tab_Stakeouts",                      tabStakeouts,                      1, 0),
            /*16*/  new TTableDecl("tab_Antennas",                       tabAntennas,                       1, 0),
            /*17*/  new TTableDecl("tab_JobHistory",                     tabJobHistory,                     1, 0),
            /*18*/  new TTableDecl("tab_Representations",                tabRepresentations,                3, 0),
            /*19*/  new TTableDecl("tab_ComplexObjectParts",             tabComplexObjectParts,             2, 0),
            /*20*/  new TTableDecl("tab_ComplexObjects",                 tabComplexObjects,                 1, 0),
            /*21*/  new TTableDecl("tab_MediaFiles",                     tabMediaFiles,                     1, 0),
            /*22*/  new TTableDecl("tab_TotalStationPoints",             tabTotalStationPoints,             1, 0),
            /*23*/  new TTableDecl("tab_TotalStationStations",           tabTotalStationStations,           1, 0),
            /*24*/  new TTableDecl("tab_TotalStationMeasurements",       tabTotalStationMeasurements,       1, 0),
            /*25*/
            new TTableDecl("tab_VBRTKRTKBases",
                    "id INTEGER PRIMARY KEY NOT NULL," +
                            "BaseGUID_Latitude REAL," +
                            "BaseGUID_Longitude REAL," +
                            "BaseGUID_Altitude REAL," +
                            "Name TEXT," +
                            "BaseId INTEGER," +
                            "HasPosition INTEGER," +
                            "PositionType TEXT," +
                            "PositionLatitude REAL," +
                            "PositionLongitude REAL," +
                            "PositionAltitude REAL," +
                            "PositionCS TEXT," +
                            "PositionCWSN TEXT," +
                            "PositionCWSE TEXT," +
                            "PositionCWSH TEXT," +
                            "PositionCWSCS TEXT," +
                            "Datum TEXT," +
                            "AntennaHeight REAL," +
                            "AntennaHeightType INTEGER," +
                            "AntennaID TEXT," +
                            "AntennaSerial TEXT," +
                            "AntennaOffsetNorth REAL," +
                            "AntennaOffsetEast REAL," +
                            "JpsFileName TEXT," +
                            "SurveyInfo INTEGER," +
                            "deleted INTEGER DEFAULT 0," +
                            "surveySettings INTEGER," +
                            "correctionSource INTEGER," +
                            "gnssReceiver INTEGER," +
                            "AntennaVerticalOffset REAL," +
                            "datetime TEXT",
                    1, 0),//25
            new TTableDecl("tab_VBRTKSurveyPoints",
                    "id INTEGER PRIMARY KEY NOT NULL," +
                            "name TEXT NOT NULL," +
                            "comment TEXT," +
                            "code TEXT," +
                            "dataset INTEGER," +
                            "coordinatesystem TEXT," +
                            "lat REAL," +
                            "lon REAL," +
                            "hgt REAL," +
                            "rawdata INTEGER," +
                            "baseLat REAL," +
                            "baseLon REAL," +
                            "baseAlt REAL," +
                            "surveyinfo INTEGER," +
                            "cwscoordinatesystem TEXT," +
                            "cwsn TEXT," +
                            "cwse TEXT," +
                            "cwsh TEXT," +
                            "deleted INTEGER DEFAULT 0," +
                            "surveySettings INTEGER," +
                            "correctionSource INTEGER," +
                            "gnssReceiver INTEGER," +
                            "hasOrigCoordinates INTEGER," +
                            "latOrigin REAL," +
                            "lonOrigin REAL," +
                            "hgtOrigin REAL," +
                            "hasNEHCoordinates INTEGER," +
                            "nOrigin REAL," +
                            "eOrigin REAL," +
                            "hOrigin REAL," +
                            "refFrame TEXT," +
                            "rtcm3CS TEXT," +
                            "hybridRTKFilename TEXT," +
                            "hybridRTKStatus INTEGER," +
                            "hasCoordinates2 INTEGER," +
                            "lat2 REAL," +
                            "lon2 REAL," +
                            "hgt2 REAL," +
                            "geoidUndulation REAL," +
                            "hasBLHCoordinates INTEGER," +
                            "representation INTEGER," +
                            "layer INTEGER",
                    1, 0),//26
            new TTableDecl("tab_GNSSReceivers",
                    "id INTEGER PRIMARY KEY NOT NULL," +
                            "isRover INTEGER," +
                            "receiverid TEXT NOT NULL," +
                            "receiversn TEXT," +
                            "model TEXT," +
                            "board TEXT," +
                            "firmware TEXT," +
                            "antenna TEXT," +
                            "BTAddress TEXT," +
                            "IPAddress TEXT," +
                            "NetworkPort TEXT",
                    1, 0),
            new TTableDecl("tab_CorrectionSources",
                    "id INTEGER PRIMARY KEY NOT NULL," +
                            "correctionSource TEXT",
                    1, 0),//28
            new TTableDecl("tab_SurveySettings",
                    "id INTEGER PRIMARY KEY NOT NULL," +
                            "surveySettings TEXT",
                    1, 0),
            new TTableDecl("tab_CoGos",
                    "id INTEGER PRIMARY KEY NOT NULL," +
                            "task TEXT," +
                            "pointtype TEXT NOT NULL," +
                            "pointid   INTEGER NOT NULL," +
                            "pointname TEXT NOT NULL," +
                            "time TEXT," +
                            "cogoParamStr TEXT",
                    1, 0),
            new TTableDecl("tab_IntermediatePoints",
                    "id INTEGER PRIMARY KEY NOT NULL," +
                            "name TEXT NOT NULL," +
                            "comment TEXT," +
                            "code TEXT," +
                            "dataset INTEGER," +
                            "coordinatesystem TEXT," +
                            "lat REAL," +
                            "lon REAL," +
                            "hgt REAL," +
                            "rawdata INTEGER," +
                            "baseLat REAL," +
                            "baseLon REAL," +
                            "baseAlt REAL," +
                            "surveyinfo INTEGER," +
                            "cwscoordinatesystem TEXT," +
                            "cwsn TEXT," +
                            "cwse TEXT," +
                            "cwsh TEXT," +
                            "deleted INTEGER DEFAULT 0," +
                            "surveySettings INTEGER," +
                            "correctionSource INTEGER," +
                            "gnssReceiver INTEGER," +
                            "hasOrigCoordinates INTEGER," +
                            "latOrigin REAL," +
                            "lonOrigin REAL," +
                            "hgtOrigin REAL," +
                            "hasNEHCoordinates INTEGER," +
                            "nOrigin REAL," +
                            "eOrigin REAL," +
                            "hOrigin REAL," +
                            "refFrame TEXT," +
                            "rtcm3CS TEXT," +
                            "hybridRTKFilename TEXT," +
                            "hybridRTKStatus INTEGER," +
                            "hasCoordinates2 INTEGER," +
                            "lat2 REAL," +
                            "lon2 REAL," +
                            "hgt2 REAL," +
                            "geoidUndulation REAL," +
                            "hasBLHCoordinates INTEGER," +
                            "representation INTEGER," +
                            "layer INTEGER",
                    1, 0),
            new TTableDecl("tab_RTCM3CSes",
                    "id INTEGER PRIMARY KEY NOT NULL," +
                            "surveypointid INTEGER," +
                            "surveypointname INTEGER," +
                            "refframe TEXT," +
                            "rtcm3cs TEXT," +
                            "rtcm3info TEXT",
                    1, 0)//32
    };

    /**
     * Key names for tab_Settings. Many methods below spell these keys as literals, for example
     * "CS_CWS" in getCWSId and "CURRENT_LAYER" in getCurrentLayerId, so renaming a constant does
     * not change what those methods read or write.
     */
    public final String CUR_JOB_NAME="JobName";
    public final String CUR_JOB_SURVEYOR="JobSurveyor";
    public final String CUR_JOB_ORGANIZATION="JobOrganization";
    public final String CUR_JOB_COMMENT="JobComment";
    public final String CUR_CATALOG_KEY="Catalog";
    public final String CUR_CS_KEY="CS_CWS";
    public final String CUR_CS_XML_KEY="CS_CWS_XML";
    public final String CUR_VS_KEY="CS_CVS";
    public final String CUR_GEOID_KEY="CS_GEOID";
    public final String CUR_MEASURE_UNIT_KEY="CS_MEASURE_UNITS";
    public final String CUR_MEASURE_UNIT_FEET_FORMAT_KEY="CS_MEASURE_UNITS_FEET_FORMAT";
    public final String CUR_MEASURE_UNIT_LATLON_FORMAT_KEY="CS_MEASURE_UNITS_LATLON_FORMAT";
    public final String CUR_COORDINATE_ORDER_KEY="CS_COORDINATE_ORDER";
    public final String CUR_INVERTED_LOCAL_AXIS_KEY="CS_INVERTED_LOCAL_AXIS";
    public final String CUR_COORDINATE_TYPE_KEY="CS_COORDINATE_TYPE";
    public final String CUR_CODE_LIBRARY_KEY="CodeLibrary";
    public final String CUR_CODE_NAME_KEY="CurCode";
    public final String CUR_USERCS_NAME_KEY="CS_USERCS_NAME";
    public final String CUR_BASE_REFERENCE_FRAME="BASE_REFERENCE_FRAME";
    public final String SHOULD_WRITE_TEXT_FILES="JOB_SHOULD_WRITE_TO_TEXT_FILES";
    public final String JOB_SHOULD_SHOW_ANTENNA_VERTICAL_OFFSETS = "JOB_SHOULD_SHOW_ANTENNA_VERTICAL_OFFSETS";
    public final String CONTROLLER_SN="EquipmentInfo_ControllerSN";
    public final String CONTROLLER_MANUFACTURER="EquipmentInfo_ControllerManufacturer";
    public final String CONTROLLER_PRODUCT="EquipmentInfo_ControllerProduct";
    public final String CONTROLLER_BRAND="EquipmentInfo_ControllerBrand";
    public final String CONTROLLER_DEVICE="EquipmentInfo_ControllerDevice";
    public final String CONTROLLER_DEVICEID="EquipmentInfo_ControllerDeviceId";
    public final String CONTROLLER_DEVICESN="EquipmentInfo_ControllerDeviceSn";
    public final String CONTROLLER_MODEL="EquipmentInfo_ControllerModel";
    public final String CONTROLLER_DEVICEREADABLEID="EquipmentInfo_ControllerDeviceReadableId";
    public final String CONTROLLER_VERSION="EquipmentInfo_ControllerVersion";
    public final String CONTROLLER_VERSIONID="EquipmentInfo_ControllerVersionId";
    public final String SHOULD_WRITE_SURVEY_DEBUG="SHOULD_WRITE_SURVEY_DEBUG";
    public final String SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY = "SHOULD_KEEP_DESCRIPTION_AFTER_SURVEY";
    public final String CUR_LAYER_KEY="CURRENT_LAYER";

    /**
     * Keeps the owning job; no database is opened until createDB or openDB is called.
     */
    public JobDBDataBase(JobDB job)
    {
        this._lastTrajectory=null;
        this._job=job;
    }

	/**
	 * Layout version that createDB writes as the "DataBase" entry: version 0, subversion 43, read
	 * back as 43. openDB records the same number as a literal in "LastOpenDataBase".
	 */
	public final static int DB_VERSION = 43;


	/**
	 * Creates the shared formatter on first use. The pattern "yyyy-MM-dd HH:mm:ss.SSS" gives
	 * 23-character timestamps with milliseconds, used for trajectory, history, CoGo and RTK base
	 * times.
	 */
	public static SimpleDateFormat getTrajectoryDateTimeFormater()
	{
		if(g_dateFormater == null)
			g_dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.ENGLISH);
		return g_dateFormater;
	}

	/**
	 * Imports rows exported as text, one line per row in the form "table:key=value|key=value".
	 * Returns the design point whose id equals the row id of the last line inserted, so the
	 * tab_DesignPoints line must come last. If that insert fails, its -1 id matches no row and the
	 * result is null. Lines without a colon are ignored.
	 */
	public DesignPoint addDesignPointFromString(String data_strg)
	{
		if(!isDBOpen())
			return null;

		Cursor cursor;
		long DesignPointID = 0;

		String newData = data_strg;


		// each line is "<table>:<values>"; the id of the last inserted row is looked up
		String[] elements = newData.split("\\n");
		for(String element : elements)
		{
			int pos = element.indexOf(':');
			if(pos == -1)
				continue;

			String tableName = element.substring(0, pos);
			// valuesFromString splits the pairs and drops keys that this file's _db_version cannot
			// hold.
			ContentValues values = valuesFromString(element.substring(pos + 1));
	    			
			// insert returns -1 on failure, and that value ends up as the id searched below.
			DesignPointID = _jobdb.insert(tableName, null, values);
		}

		DesignPoint dp = null;
		
		// Reads the row back so the result carries the database defaults and the name as
		// correctName returns it.
		String sql = "SELECT * FROM tab_DesignPoints WHERE id=" + DesignPointID;
		cursor = _jobdb.rawQuery(sql + ";", null);
	    
		// On an empty result moveToFirst leaves the cursor after the last row, and the isAfterLast
		// test catches that.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) 
			dp = extractDesignPointFromCursor(cursor);
	    
		cursor.close();

		return dp;
	}
	
	
	/**
	 * Creates a design point from one comma-separated line and stores it. ConvertAndFormat parses
	 * the three coordinate fields in the current working coordinate system. For
	 * "P1,100.5,200.25,10,TREE" the point gets name P1, those three values and code TREE, with no
	 * description. Fields after the sixth are ignored, so a description containing commas is cut
	 * at the first comma. The point is returned whatever the insert's result; its dbid is -1 on
	 * failure.
	 */
	public DesignPoint addDesignPointFromString2(String data_strg)
	{
		if(!isDBOpen()) return null;

		// "name,c1,c2,c3[,code[,description]]"
		String[] spt = data_strg.split("\\,");
	
		// split never returns null here. With fewer than four fields there is no complete
		// coordinate, so the line is rejected.
		if(spt != null && spt.length >= 4){
			
			DesignPoint dp = new DesignPoint();
			
			dp.name = spt[0];
			String[] str_coord = new String[3];
			str_coord[0] = spt[1];
			str_coord[1] = spt[2];
			str_coord[2] = spt[3];
			
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			
			dp.setCoordinates(caf.stringsToCoordinate(str_coord,  caf.getCWSID()));
			
			if(spt.length > 4)
				dp.code = spt[4];
			if(spt.length > 5)
				dp.description = spt[5];		
	
			storeDesignPointToDataBase(dp);
	
			return dp;
		}
		
		return null;
	}
	
	
  
	/**
	 * Imports a survey point from the text produced by getSurveyPointString. Each
	 * "table:key=value|..." line is inserted into its table, and the point row is linked to the
	 * survey info inserted before it. Returns the point row read back through
	 * extractSurveyPointFromCursor, or null when no tab_SurveyPoints line was inserted.
	 */
	public SurveyObject addSurveyPointFromString(String data_strg)
	{
		if(!isDBOpen())
			return null;

		long SurveyPointID = 0;
		long surveyInfoID =0;

		String sql;
		Cursor cursor;
		
		String newData = data_strg;

		// each line is "<table>:<values>"; survey points are linked to the last inserted survey info
		String[] elements = newData.split("\\n");
		for(String element : elements)
		{
			int pos = element.indexOf(':');
			if(pos == -1)
				continue;

			String tableName = element.substring(0, pos);
			ContentValues values = valuesFromString(element.substring(pos + 1));
			
			// stringForTableRaw leaves the surveyinfo column out on export, so the link is rebuilt
			// here from the most recent tab_SurveyInfos row id. A point line that comes before any
			// survey info line gets 0.
			if(tableName.equals("tab_SurveyPoints"))
				values.put("surveyinfo", new Long(surveyInfoID));
			    
			long newId = _jobdb.insert(tableName, null, values);
			if(tableName.equals("tab_SurveyInfos"))
				surveyInfoID = newId;
			if(tableName.equals("tab_SurveyPoints"))
				SurveyPointID = newId;

		}
	           
	    
		SurveyPoint TSsp = null;
		  
		// SurveyPointID stays 0 when no point line was seen; SQLite assigns positive row ids to
		// inserted rows, so the result is then null.
		sql = "SELECT * FROM tab_SurveyPoints WHERE id="+SurveyPointID;

		cursor = _jobdb.rawQuery(sql+";", null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) 
			TSsp = extractSurveyPointFromCursor(cursor);
	    
		cursor.close();
				
	    
		return TSsp;
	}
  

	/**
	 * Thin wrapper that lets callers group several calls; pair it with setTransactionSuccessful
	 * and endTransaction. Returns false without starting anything when no database is open.
	 */
	public boolean beginTransaction()
	{
		if(!isDBOpen()) return false;    
  	
		_jobdb.beginTransaction();
		return true;
	}


	/**
	 * Adds the tables that an opened file lacks, all inside one transaction. Existence is judged
	 * from tab_Versions through isTableExist, not from SQLite's own catalog. If a CREATE TABLE
	 * throws, setTransactionSuccessful is skipped, endTransaction rolls back every table created
	 * in this call, and the exception leaves the method. A false result means a version row could
	 * not be written.
	 */
	public boolean checkOrCreateTables()
	{
		_jobdb.beginTransaction();

		boolean retVal = true;

		try
		{
			for(TTableDecl curTableDecl : _data_base_scheme)
			{
				if(isTableExist(curTableDecl.name)) continue;

				// createDBTable also sets _db_version to DB_VERSION. Once a table is added while
				// opening an older file, later version checks in this session therefore use the
				// current layout number.
				boolean pic_res = createDBTable(curTableDecl.name, curTableDecl.sql, curTableDecl.version1, curTableDecl.version2);

				if(!pic_res)
					Log.e("JMT", "CJobDB::checkOrCreateTables: Can't create table " + curTableDecl.name);

				retVal = retVal && pic_res;
			}

			_jobdb.setTransactionSuccessful();
		}
		finally
		{
			_jobdb.endTransaction();
		}

		return retVal;
	}
  
	/**
	 * Commits if setTransactionSuccessful was called since the matching begin, otherwise rolls
	 * back.
	 */
	public boolean endTransaction()
	{
		if(!isDBOpen()) return false;    
  	
		_jobdb.endTransaction();
		return true;
	}
  
  
	/**
	 * Logs the close into the job history while the connection is still usable, then closes the
	 * connection and forgets it. Returns true in every case, including when nothing was open.
	 */
	public boolean closeDB()
	{    
		if(_jobdb==null)
			return true;
      
		writeJobHistory(1, "DataBase was closed");
    
		if(_jobdb!=null)
		{
			_jobdb.close();
			_jobdb=null;
		}
      
		return true;
	}
  
  
	public void closeJobInDataBase()
	{
		closeDB();
	}
          

	/**
	 * Exports the coordinate system definitions held in the job to files. Each non-deleted
	 * favorite's XML is written to the favorites folder as "<guid>.jcs" and registered with
	 * CSFavorites. Then the job's current system (setting "CS_CWS") is written under the same
	 * naming to both the job folder and the favorites folder. Returns that system's id, or null
	 * when the job has none; the favorite files are written in that case too.
	 */
	public CSGUID copyJobJCSXMLToFavorites(String sdcard)
	{
		CSFavorites favorites = CSFavorites.getInstance();
		File favoritesFolder = FileFunctions.getCSFavoritesFolder();
		
		long t_start = System.currentTimeMillis();
		
		ArrayList<CSFavorite> fav_db = getCSFavoritesFromDataBase();	
		
		for(CSFavorite x : fav_db){
			
			String fn = x.csid.toString()+".jcs";
			File f = new File(favoritesFolder, fn);
			
			// The existing file is removed first so the job's XML replaces any older copy.
			if(f.exists())
				FileFunctions.deleteFile(f);

			TextFile.saveTextFile(f, x.xml);
			
			favorites.findOrAddCSFavorite(x.csid);

		}
						
		CSGUID jobId = getCWSId();
	
		if (jobId == null)
			return null;
	    
		// null when the favorites table has no row for the id. "" when the database is closed;
		// then empty files are written and the cached favorite is left unchanged.
		String job_xml_string = getJCSXMLForGUID(jobId);
	    
		if (job_xml_string != null) 
		{
			//get the job folder
			File sd = FileFunctions.getJobFolder();
			      
			// An empty GUID would give a file named just ".jcs", so nothing is written for it.
			if (jobId.guid.length() > 0) 
			{
				String fn = jobId.toString()+".jcs";
				File f = new File(sd, fn);
			    
				File f_fav = new File(favoritesFolder, fn);
			    
				if(f.exists())
					FileFunctions.deleteFile(f);
					
				if(f_fav.exists())
					FileFunctions.deleteFile(f_fav);
				
				TextFile.saveTextFile(f, job_xml_string);
				TextFile.saveTextFile(f_fav, job_xml_string);

				CSFavorite fav = null;
				if(favorites != null){
					fav = favorites.findCSFavorite(jobId);
				}
				
				// The cached favorite is refreshed only when the job XML is non-empty, a favorite
				// for this id is already registered, and its XML differs; its transformation is
				// then rebuilt from the new XML. No favorite is added here when none is found.
				if(job_xml_string.length() > 0 && (fav == null || !fav.xml.equals(job_xml_string)) )
				if(fav != null){
					fav.xml = job_xml_string;
					fav.transformation = favorites.createTransBase(job_xml_string);

				}

			}
		}
		
		
	    return jobId;
	}

	
	/**
	 * Returns a name fit to store. Null or empty becomes the job's next generated name built from
	 * "point". Otherwise NUL, apostrophe, double quote, comma and semicolon are removed, along
	 * with characters 0xFFFD and above; "A'1,B" becomes "A1B". A clean name is returned as the
	 * same object, so callers test name.equals(correctName(name)) to choose between a match by
	 * name and a match by id.
	 */
	public String correctName(String name)
	{	
		if(name == null || name.length() == 0)
			return _job.generateNextTSPointNameForAdd("point");
		
		boolean foundWrongChar = false;

		for(int i =0; i < name.length(); i++)
		{
			char chr = name.charAt(i);
			
			// The second loop keeps exactly the characters that pass this test, so both loops must
			// list the same characters.
			if(chr < (char)0xFFFD && chr != (char)0x00 && chr != (char) 0x27 && chr != (char) 0x22 && chr != (char) 0x2C && chr != (char) 0x3B) continue;
			
			foundWrongChar = true;
			
			break;
		}
		
		if(!foundWrongChar) return name;
		
		StringBuilder cname = new StringBuilder();
		
		for(int i =0; i < name.length(); i++)
		{
			char chr = name.charAt(i);
			
			if(chr < (char)0xFFFD && chr != (char)0x00 && chr != (char) 0x27 && chr != (char) 0x22 && chr != (char) 0x2C && chr != (char) 0x3B) 
				cname.append(chr);
		}
		
		return cname.toString();
	}

  
	/**
	 * Starts a new job file: closes any open connection, opens or creates DBFile, creates every
	 * table of _data_base_scheme in one transaction, then records version rows and the job name.
	 * Returns false when the file cannot be opened or a table fails, and the connection stays open
	 * in the second case. On success it returns whether the "DataBase" version row got a positive
	 * row id.
	 */
	public boolean createDB(File DBFile)
	{  	
		closeDB();

		try
		{
			_jobdb = SQLiteDatabase.openOrCreateDatabase(DBFile,  null);
			if(_jobdb == null)
				return false;
			
			// Requests the rollback-journal mode in which the journal file is deleted at the end
			// of each transaction.
			_jobdb.rawQuery("PRAGMA journal_mode=DELETE", null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
      
		boolean retVal = true;

		// An exception thrown while creating tables is caught below, so the transaction rolls back
		// and retVal becomes false.
		_jobdb.beginTransaction();

		try
		{
			boolean br = true;
  	    
			for(TTableDecl curTableDecl : _data_base_scheme)
			{
				boolean pic_res = createDBTable(curTableDecl.name, curTableDecl.sql, curTableDecl.version1, curTableDecl.version2);
  	    		
				if(!pic_res)
					Log.e("JMT", "CJobDBDataBase::createDBTable: Can't create table " + curTableDecl.name);
  	    		
				br = br && pic_res;
			}
  	      
			_jobdb.setTransactionSuccessful();
			retVal = br;
		}
		catch(Exception ex)
		{
			retVal = false;
		}
		finally
		{
			_jobdb.endTransaction();  	
		}

		if(!retVal)
			return false;

		// Stored as version 0, subversion 43, so getTableVersion("DataBase") returns 43, the
		// number openDB compares against its minimum of 11.
		_db_version = DB_VERSION;
  	
		long db_version_res = setVersionForTable("DataBase", 0, DB_VERSION);
  	
		int jmt_version = _job != null ? _job.getJMTVersion() : 0;

		// Splits the software version in two: 512 is stored as version 5, subversion 12. A null
		// job stores 0, 0.
		setVersionForTable("JMT", jmt_version / 100, jmt_version % 100);

		// SDK_INT is the fallback when the release text cannot be parsed.
		double android_version = (double)android.os.Build.VERSION.SDK_INT;
		String release_text = android.os.Build.VERSION.RELEASE;

		// non-numeric characters of the release text are replaced by '0'
		for(int i = 0; i < release_text.length(); i++)
		{
			char rt_char = release_text.charAt(i);
  	    
			if((rt_char >= '0' && rt_char <= '9') || rt_char == '.') continue;
			release_text = release_text.substring(0, i) + '0' + release_text.substring(i + 1);
		}
  	
		try
		{
			// A release of "11" parses as 11.0. A text with two dots such as "8.1.0" fails to
			// parse and SDK_INT is kept, for example 27.0. The version row then stores the integer
			// part and the first two decimals, here 11 and 0, or 27 and 0.
			android_version = Double.parseDouble(release_text.trim().replace(',', '.'));
		}
		catch (NumberFormatException nfe)
		{
			
		}
  	
		setVersionForTable("Android", (int)android_version, (int)(100. * (android_version - (int)android_version)));
  	
		// The job name setting is the file name without the job extension supplied by
		// JobEnumerator.
		setSettingToDB("JOB_NAME", DBFile.getName().replace(JobEnumerator.getJobDBExtension(), ""));
  	
		writeJobHistory(1, "DataBase has created");
  	
		return db_version_res > 0;
	}

  
	/**
	 * Executes CREATE TABLE name(columns) and records ver1.ver2 for it in tab_Versions. execSQL
	 * throws if the table already exists or the column list is invalid, and the exception is not
	 * caught here. Returns false only when no database is open or the version row could not be
	 * written.
	 */
	public boolean createDBTable(String tableName, String sqlString, int ver1, int ver2)
	{
		if(!isDBOpen()) return false;
  		
		String createDBString = "";
  	
		createDBString = "CREATE TABLE " + tableName + "(" + sqlString + ");";
  	
		_jobdb.execSQL(createDBString);
  	  	
		_db_version = DB_VERSION;
      	
		// setVersionForTable returns -1 on failure and a row id otherwise.
		return setVersionForTable(tableName, ver1, ver2)>=0;
	}
  

	/**
	 * Removes all codes together with their features, domains, enumerated values and stored
	 * attribute values; tab_CodeGroups is left alone. Returns true whenever the database is open,
	 * even when the tables were already empty.
	 */
	public boolean deleteAllCodesInDataBase()
	{
		if(!isDBOpen()) return false;    
  	
		_jobdb.delete("tab_Codes", null, null);
		_jobdb.delete("tab_Features", null, null);
		_jobdb.delete("tab_Domains", null, null);
  	
		_jobdb.delete("tab_ValueLists", null, null);
		_jobdb.delete("tab_FeatureValues", null, null);
  	
		return true;
	}
  
  
	/**
	 * Removes every design point row; returns false both when the database is closed and when the
	 * table was already empty.
	 */
	public boolean deleteAllDesignPointsInDataBase()
	{
		if(!isDBOpen()) return false;
  	
		return _jobdb.delete("tab_DesignPoints", null, null) > 0;
     
	}
  
  
	/**
	 * Removes the complex objects coded TRIANGLE and ISOLINE together with their parts; returns
	 * true when at least one of the two codes had rows.
	 */
	public boolean deleteAllIsolinesAndTrianglesInDataBase()
	{
		if(!isDBOpen()) return false;
  	
		boolean isTrianglesDeletedOK = deleteComplexObjectsForCode("TRIANGLE");
		boolean isContoursDeletedOK = deleteComplexObjectsForCode("ISOLINE");
      
		writeJobHistory(1, "All isolines were deleted: isTrianglesDeletedOK=" + isTrianglesDeletedOK + " isContoursDeletedOK=" + isContoursDeletedOK);
      
		return isTrianglesDeletedOK || isContoursDeletedOK;
	}

  
	/**
	 * Deletes a code with its features and each feature's domain and value list, inside one
	 * transaction. A SQLiteException rolls the transaction back and is only printed; the result
	 * then depends on whether the delete of the code row had already counted rows. Returns whether
	 * the code row was removed.
	 */
	public boolean deleteCodeInDataBase(FeatureCode featureCode)
	{  	
		if(featureCode == null)
			return false;

		if(!isDBOpen()) return false;    
  	
		int nRes = 0;
  	
		try
		{
			beginTransaction();
  		
			ArrayList<Feature> features = featureCode.features;
			// feature.type is the feature's FeatureDomain, and deleteDomainForFeature also clears
			// its tab_ValueLists entries.
			if(features != null)
				for(Feature feature:features)
					deleteDomainForFeature(feature.type);

			_jobdb.delete("tab_Features", "code=?", new String[] { String.valueOf(featureCode.name) });
			
			nRes = _jobdb.delete("tab_Codes", "name=?", new String[] { String.valueOf(featureCode.name) });
  	      
			setTransactionSuccessful();
		}
		catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			endTransaction();
		}
     
		writeJobHistory(1, nRes > 0 ? "code " + featureCode.name + " was deleted" : "code " + featureCode.name + " wasn't deleted");
  	
		return nRes > 0;
	}

  
	/**
	 * Removes the object's own representation row, its vertex rows, then the object row. Objects
	 * without a representation (id 0) skip the first step.
	 */
	public boolean deleteComplexObjectInDataBase(VSComplexObject object)
	{
		if(object == null)
			return false;
  	
		if(!isDBOpen()) return false;    

		if(object.getRepresentationId() != 0)
			_jobdb.delete("tab_Representations", "id=" + object.getRepresentationId(), null);

		_jobdb.delete("tab_ComplexObjectParts", "complex_object_id=" + object.dbid, null);
          
		int nRes = _jobdb.delete("tab_ComplexObjects", "id=" + object.dbid, null);
     
		writeJobHistory(1, nRes > 0 ? "complex object " + object.dbid + " was deleted" : "complex object " + object.dbid + " wasn't deleted");
  	
		return nRes > 0;
	}

	/**
	 * Removes every complex object with this code, together with their vertex rows, inside one
	 * transaction. Parts are deleted per object id, taken from column 0, before the objects
	 * themselves. Needs an open database. An exception rolls back and propagates; the return value
	 * says whether any object row matched.
	 */
	public boolean deleteComplexObjectsForCode(String code)
	{
		_jobdb.beginTransaction();
  	
		try
		{
			Cursor cursor = _jobdb.rawQuery("SELECT * FROM tab_ComplexObjects WHERE code=?;", new String[] { String.valueOf(code) });
    	
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				int col_cnt = cursor.getColumnCount();
    		
				if(col_cnt > 0)
				{
					long complex_object_id = cursor.getLong(0);
					_jobdb.delete("tab_ComplexObjectParts", "complex_object_id=" + complex_object_id, null);                
				}
			}
    	
			cursor.close();
      
			int nRes = _jobdb.delete("tab_ComplexObjects", "code=?", new String[] { String.valueOf(code) });
    	
			_jobdb.setTransactionSuccessful();
           
			return nRes > 0;
		}    
		finally
		{
			_jobdb.endTransaction();
		}
	}

  
	/**
	 * Removes the favorite row outright instead of setting its Deleted flag. A null id or a null
	 * GUID returns false.
	 */
	public boolean deleteCoordinateSystemFavorite(CSGUID cs_id)
	{  	
		if(!isDBOpen()) return false;    
  	
		if(cs_id == null || cs_id.guid == null) return false;
  	
		int nRes = _jobdb.delete("tab_CoordinateSystemFavorites", "CSGUID=?", new String[] { cs_id.guid });

		writeJobHistory(1, nRes > 0 ? "CS " + cs_id.guid + " was deleted" : "CS " + cs_id.guid + " wasn't deleted");
  	
		return nRes > 0;
	}
  
	/**
	 * Physically deletes a design point. When correctName leaves the name unchanged the row is
	 * matched by name, so every design point with that name is removed; otherwise the stored id is
	 * used. A SQLiteException is printed and gives false.
	 */
	public boolean deleteDesignPointInDataBase(DesignPoint designPoint)
	{ 	
		if(!isDBOpen()) return false;    
  	
		long ms = System.currentTimeMillis();
  	
		String name = correctName(designPoint.name);
  	
		int nRes = -1;
  	
		try
		{
			nRes = name.equals(designPoint.name) ? _jobdb.delete("tab_DesignPoints", "name='" + name + "'", null) : _jobdb.delete("tab_DesignPoints", "id=" + designPoint.dbid, null);
		}
		catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
  	
		return nRes > 0;
	}
  
  
	/**
	 * Removes an enumerated domain's value list, then the domain row; returns true when the domain
	 * row existed.
	 */
	public boolean deleteDomainForFeature(FeatureDomain domain)
	{
		if(domain == null)
			return false;
  	
		if(!isDBOpen()) return false;    
  	
		_jobdb.delete("tab_ValueLists", "domain=" + domain.dbid, null);
		int nRes = _jobdb.delete("tab_Domains", "id=" + domain.dbid, null);
  	  	
		return nRes > 0;
	}
  
	/**
	 * Deletes only the tab_Representations row. Points and objects that still carry this id in
	 * their layer column are left as they are; loadComplexObjectsFromDataBase falls back to the
	 * current layer when findLayerById finds nothing.
	 */
	public boolean deleteLayer(long layer_id)
	{  	
		if(!isDBOpen()) return false;    
  	
		int nRes = _jobdb.delete("tab_Representations", "id="+layer_id, null);

		return  nRes > 0;
	}


	/**
	 * Removes the base's survey info row first, when it has one, then the base row itself.
	 */
	public boolean deleteRTKBaseInDataBase(RTKBase rtkBase)
	{ 	
		if(!isDBOpen()) return false;    
  	

		if(rtkBase.survey_info_id > 0)
		{
			_jobdb.delete("tab_SurveyInfos", "id=" + rtkBase.survey_info_id, null);
		}
		
		int nRes = _jobdb.delete("tab_RTKBases", "id="+rtkBase.dbid, null);

		writeJobHistory(1, nRes > 0 ? "rtk base " + rtkBase.dbid + " was deleted" : "rtk base " + rtkBase.dbid + " wasn't deleted");

		return nRes > 0;
	}
  
  
  
	/**
	 * Soft delete: the row stays, but loaders and finders skip it because they select Deleted = 0,
	 * and SQLite column names are case-insensitive, so that matches the deleted column. Matching
	 * by name marks every survey point with that name. Names that correctName would change are
	 * matched by id instead, so a quote never reaches the quoted literal.
	 */
	public boolean deleteSurveyPointInDataBase(SurveyObject surveyPoint)
	{  	
		if(!isDBOpen()) return false;    
  	
		// survey points are only marked as deleted
		ContentValues values = new ContentValues();
		values.put("deleted", new Integer(1));
     
		int nRes = -1;
      
		String name = correctName(surveyPoint.name);
      
		nRes = name.equals(surveyPoint.name) ? _jobdb.update("tab_SurveyPoints", values, "name='" + name + "'", null) : _jobdb.update("tab_SurveyPoints", values, "id=" + surveyPoint.dbid, null);
      
		writeJobHistory(1, nRes > 0 ? "survey point " + name + " was deleted" : "survey point " + name + " wasn't deleted");
  	
		return nRes > 0;
	}
  

	/**
	 * Physically removes the trajectory's epochs, the trajectory row, and the survey info row that
	 * the trajectory object points to.
	 */
	public boolean deleteSurveyTrajectoryInDataBase(SurveyTrajectory object)
	{
		if(!isDBOpen()) return false;    
  	
		_jobdb.delete("tab_TrajectoryEpochs", "trajectoryid=" + object.dbid, null);
     
		int nRes = _jobdb.delete("tab_Trajectories", "id='" + object.dbid + "'", null);

		if(object.survey_info_id > 0)
			_jobdb.delete("tab_SurveyInfos", "id=" + object.survey_info_id, null);
		
		writeJobHistory(1, nRes > 0 ? "trajectory " + object.name + " was deleted" : "trajectory " + object.name + " wasn't deleted");
  	
		return nRes > 0;
      
	}
  
  
	/**
	 * Soft delete like deleteSurveyPointInDataBase, for tab_TotalStationPoints; stations in
	 * tab_TotalStationStations are not touched.
	 */
	public boolean deleteTSPointInDataBase(TSPoint point)
	{  	
		if(!isDBOpen()) return false;    
  	
		// total station points are only marked as deleted
		ContentValues values = new ContentValues();
		values.put("deleted", new Integer(1));
  	
		int nRes = -1;
  	
		String name = correctName(point.name);

		nRes = name.equals(point.name) ? _jobdb.update("tab_TotalStationPoints", values, "name='" + name + "'", null) : _jobdb.update("tab_TotalStationPoints", values, "id=" + point.dbid, null);
		
		writeJobHistory(1, nRes > 0 ? "ts point " + name + " was deleted" : "ts point " + name + " wasn't deleted");
  	
		return nRes > 0;
      	  
	}

  //--------------------------------------------------------------------------
  // Methods for extracting from an open cursor object
  //--------------------------------------------------------------------------
  // Extract RTKBase from cursor.
  public RTKBase extractRTKBaseFromCursor(Cursor cursor) {
    // Builds an RTKBase by position from a tab_RTKBases or tab_VBRTKRTKBases row. Optional columns
    // are read only when the row is wide enough, so files with older layouts still load.
    final int db_col_cnt = cursor.getColumnCount();
    // Rows narrower than 23 columns are rejected.
    if (db_col_cnt < 23)
      return null;
    RTKBase base = new RTKBase();
    base.dbid = cursor.getLong(0); // Primary key in database.
    double x = cursor.getDouble(1);
    double y = cursor.getDouble(2);
    double z = cursor.getDouble(3);
    // The GUID is rebuilt from the three coordinate columns; findVBRTKBaseByGUID and point loading
    // compare bases by it.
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
    // The start and end times are not stored on the base row. They come from its survey info row,
    // which is loaded into a throwaway SurveyPoint.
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
      // Settings, correction source and receiver ids sit at 26-28 and are read only when the row
      // has more than 28 columns.
      curr_col = 26;
      base.survey_settings_id = cursor.getLong(curr_col++);
      base.correction_source_id = cursor.getLong(curr_col++);
      base.survey_gnss_receiver_id = cursor.getLong(curr_col++);
    }

    // Next columns
    // **************
    base.antennaVerticalHeightOffset = 0.0;
    // A stored vertical offset wins. Rows without that column look the antenna up in AntennaDB and
    // use 0.0 when the antenna is unknown.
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
    // Builds a SurveyPoint from a row shaped like tab_SurveyPoints; VBRTK rows use the same
    // reader. The base is resolved through the job by the GUID at 10-12. Antenna, times and epoch
    // counts come from the survey info row whose id is at 13. Later blocks are read only when the
    // row has enough columns, and plain lat/lon/hgt are applied last, after the other parts of the
    // position are set.
    int db_col_cnt = cursor.getColumnCount();
    // Index 13 (surveyinfo) is the last one read without a check, so rows of 13 columns or fewer
    // are rejected.
    if (db_col_cnt <= 13)
      return null;

    SurveyPoint point = new SurveyPoint();
    point.position = new GPSEpoch(); // Make new one.

    int curr_col = 0;
    point.dbid = cursor.getLong(curr_col++);
    // Names are cleaned on load too: a stored name with removable characters comes back changed,
    // and an empty one gets a generated name.
    point.name = correctName(cursor.getString(curr_col++));
    point.description = cursor.getString(curr_col++);
    point.code = cursor.getString(curr_col++);
    if (point.code != null && point.code.length() > 0) {
      // Load feature code and values for this point.
      point.featurecodevalues = loadFeatureCodeValuesFromDataBase(point.dbid);
    }
    // Field 6/7/8 - lat/lon/h
    curr_col = 6;
    double lat = cursor.getDouble(curr_col++);
    double lon = cursor.getDouble(curr_col++);
    double hgt = cursor.getDouble(curr_col++);
    // Field 10/11/12 - base GUID
    curr_col = 10;
    double x = cursor.getDouble(curr_col++);
    double y = cursor.getDouble(curr_col++);
    double z = cursor.getDouble(curr_col++);
    BaseGUID baseGUID = new BaseGUID(x, y, z);
    // null when the job knows no base with this GUID.
    point.base = _job.findRTKBaseByGUID(baseGUID);
    point.survey_info_id = cursor.getLong(curr_col++);

    // Get position - the information about the point.
    point.position = loadSurveyInfoFromDataBase(point.survey_info_id, point);
    // loadSurveyInfoFromDataBase returns null for id 0 or a closed database; a fresh epoch lets
    // the setters below work in that case.
    if (point.position == null)
      point.position = new GPSEpoch();

    // Real time position settings.
    if (db_col_cnt > 20) {
      // Columns 19-21 exist when the row has more than 20 columns.
      curr_col = 19;
      point.survey_settings_id = cursor.getLong(curr_col++);
      point.survey_correction_source_id = cursor.getLong(curr_col++);
      point.survey_gnss_receiver_id = cursor.getLong(curr_col++);
    }

    // Origin block at 22-25 and NEH block at 26-29. Each flag is read first, and its three values
    // only when the flag is non-zero.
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
        // The NEH values are tagged with the job's current working system from settings, which is
        // null when "CS_CWS" is unset.
        CSGUID cs = getCWSId();
        point.position.setNEH(north, east, height, cs);
      }
    }
    
    if (db_col_cnt > 32) {
      curr_col = 30;
      point.position.refFrame = cursor.getString(curr_col++);
      point.position.rtcm3CS = cursor.getString(curr_col++);
      // For RTCM3 points the NEH coordinate is tagged again with the system id stored with the
      // point, replacing the working system set above.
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
      // Rows with 31 or 32 columns carry the hybrid RTK pair at 30-31.
      curr_col = 30;

      // Hybrid RTK file name and status.
      point.hybridRTKFilename = cursor.getString(curr_col++);
      point.hybridRTKStatus = cursor.getInt(curr_col++);
    }
    else {
      // -1 marks a point without hybrid RTK data.
      point.hybridRTKFilename = null;
      point.hybridRTKStatus = -1;
    }

    // Optional undulation.
    if (db_col_cnt > 38) {
      // Second position at 34-37 and geoid undulation at 38; the undulation is read whether or not
      // the second-position flag is set.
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

    // Without a hasBLHCoordinates column the point is taken to have lat/lon/hgt.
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
    // Builds a SurveyTrajectory header from a tab_Trajectories row; getTrajectoryEpochs loads its
    // epochs separately.
    int db_col_cnt = cursor.getColumnCount();
    // Index 15 is needed, so rows of 15 columns or fewer give null.
    if (db_col_cnt <= 15)
      return null;

    SurveyTrajectory trajectory = new SurveyTrajectory();
    int curr_col = 0;
    trajectory.dbid = cursor.getLong(curr_col++);
    trajectory.name = correctName(cursor.getString(curr_col++));
    trajectory.description = cursor.getString(curr_col++);
    trajectory.code = cursor.getString(curr_col++);
    curr_col = 6;
    trajectory.survey_info_id = cursor.getLong(curr_col++);
    double x = cursor.getDouble(curr_col++);
    double y = cursor.getDouble(curr_col++);
    double z = cursor.getDouble(curr_col++);
    BaseGUID baseGUID = new BaseGUID(x, y, z);
    trajectory.base = _job.findRTKBaseByGUID(baseGUID);
    trajectory.antenna_id = cursor.getString(curr_col++);
    trajectory.antenna_height = cursor.getDouble(curr_col++);
    // Any non-zero height type means a slant height.
    trajectory.isAntennaHeightSlant = (cursor.getInt(curr_col++) != 0);
    trajectory.starttime = cursor.getString(curr_col++);
    trajectory.endtime = cursor.getString(curr_col++);

    // Real time position settings.
    if (db_col_cnt > 17) {
      // The ids at 16-18 are read when the row has more than 17 columns.
      curr_col = 16;
      trajectory.survey_settings_id = cursor.getLong(curr_col++);
      trajectory.survey_correction_source_id = cursor.getLong(curr_col++);
      trajectory.survey_gnss_receiver_id = cursor.getLong(curr_col++);
    }

    // Antenna's vertical offset.
    trajectory.antenna_vertical_offset = 0.0;
    // When the row has more than 18 columns the offset comes from index 19; otherwise it is looked
    // up in AntennaDB, with 0.0 for unknown antennas.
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
    // Builds one epoch from a tab_TrajectoryEpochs row. The epoch object is created only inside
    // the first block, which needs more than 13 columns. The flag blocks are read only for files
    // of layout 37 or later.
    GPSEpoch epoch = null;
    int db_col_cnt = cursor.getColumnCount();
    double lat = 0.0;
    double lon = 0.0;
    double hgt = 0.0;
    int curr_col = 0;
    if (db_col_cnt > 13) {
      curr_col = 13;
      int survey_id = cursor.getInt(curr_col++);
      // A linked survey info row supplies the epoch's quality data and also fills the trajectory's
      // antenna and time fields.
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
    // Lat/lon/hgt are applied when there is no NEH, or when there is NEH and the BLH flag is set.
    // NEH 1 with BLH 0 keeps only the local coordinate; NEH 0 always applies lat/lon/hgt, even
    // when the BLH flag is 0.
    if (isNEH ? isLatLonHgt : true)
      epoch.setLatLonHgt(lat, lon, hgt);
    if (isOriginLatLonHgt)
      epoch.setOriginLatLonHgt(lat_origin, lon_origin, hgt_origin);
    if (isNEH) {
      // The NEH values are tagged with the current working system from settings.
      epoch.setNEH(local_n, local_e, local_h, getCWSId());
    }
    return epoch;
  }

  //--------------------------------------------------------------------------
  // Extract TS POINT from db
  //--------------------------------------------------------------------------
  public TSPoint extractTSPointFromCursor(Cursor cursor) {
    // Builds a TSPoint from a tab_TotalStationPoints row. Coordinates come from the stored system
    // and n/e/h at 5-8, the measurement from the row whose id is at 17, and the ids from 18-20;
    // column 21 (deleted) is skipped.
    int db_col_cnt = cursor.getColumnCount();
    // Index 21 is read, so rows of 21 columns or fewer give null.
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
    curr_col = 5;
    String csguid_string = cursor.getString(curr_col++);
    CSGUID id = null;
    if (csguid_string != null)
      if (csguid_string.length() > 0) {
        id = new CSGUID(csguid_string);
      }
    // An empty system column falls back to the converter's current working system.
    if (id == null) {
      id = ConvertAndFormat.getInstance().getCWS().csid;
    }
    double north = cursor.getDouble(curr_col++);
    double east = cursor.getDouble(curr_col++);
    double height = cursor.getDouble(curr_col++);
    Coordinate coor = new Coordinate(id, north, east, height);
    point.setCoordinates(coor);

    long measurement_id = cursor.getLong(17);
    point.measurement = loadTSMeasurementFromDataBase(measurement_id, point);
    // A missing measurement row becomes an empty measurement, so callers need not test for null.
    if (point.measurement == null) {
      point.measurement = new TSMeasurement();
    }
    curr_col = 18;
    point.survey_settings_id = cursor.getLong(curr_col++);
    point.survey_correction_source_id = cursor.getLong(curr_col++);
    point.total_station_id = cursor.getLong(curr_col++);
    // Skips the deleted column.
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
    // Handles the tab_TotalStationStations layout the same way extractTSPointFromCursor handles
    // points, and reads time and instrument height together when the row has more than 24 columns.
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
    // Resolves both ends of a stakeout through the job's point lists: columns 2 and 1 are passed
    // for the survey end, 4 and 3 for the design end. An end is null when the job cannot find it.
    int db_col_cnt = cursor.getColumnCount();
    // Needs more than 9 columns.
    if (db_col_cnt <= 9)
      return null;

    StakeoutInfo stakeout_info = new StakeoutInfo();

    int curr_col = 0;
    stakeout_info.dbid = cursor.getLong(curr_col++);
    String survey_name = cursor.getString(curr_col++);
    String survey_files = cursor.getString(curr_col++);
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
    // Reads the tab_GNSSReceivers columns in declaration order.
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt <= 9)
      return null;

    ReceiverInfo rec = new ReceiverInfo();

    int curr_col = 0;
    rec.dbid = cursor.getLong(curr_col++);
    // isRover is stored as 1 or 0; any non-zero value counts as a rover.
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
    // Builds antenna parameters from the 22 tab_Antennas columns; the picture names at 6-7 and the
    // support flags at 10-12 are not read. Rows without an id or a name give null.
    AntennaParameters ant = null;
    int db_col_cnt = cursor.getColumnCount();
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
    // Builds a DesignPoint whose coordinate is the stored n/e/h in the stored system (columns
    // 5-8). The datetime at 18 is parsed with DesignPoint's formatter; a missing or unparsable
    // value becomes the load time.
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 13) {
      DesignPoint designpoint = new DesignPoint();
      designpoint.dbid = cursor.getLong(0);
      designpoint.name = correctName(cursor.getString(1));
      designpoint.description = cursor.getString(2);
      designpoint.code = cursor.getString(3);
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
      // Layer id from index 19 when present, else 0, the default layer.
      if (db_col_cnt > 19) {
        // Layerid
        designpoint.layerid = cursor.getInt(19);
      }
      else {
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
    // Each feature triggers a tab_Domains query through getFeatureDomain, so loading codes costs
    // one query per feature.
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 4) {
      Feature feature = new Feature();
      feature.dbid = cursor.getLong(0);
      feature.name = cursor.getString(2);
      feature.type = getFeatureDomain(cursor.getInt(3));
      return feature;
    }
    return null;
  }

  public FeatureCode extractCodeFromCursor(Cursor cursor) {
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt > 4) {
      // Commas in stored names become underscores, matching what storeCodeToDataBase writes.
      String name = fixCodeName(cursor.getString(0));
      FeatureCode code = new FeatureCode(name);
      code.comment = cursor.getString(1);
      code.lastUsageCount = cursor.getInt(3);
      code.lastUsageDate = new Date(cursor.getInt(4));
      code.group = cursor.getString(5);
      code.number = cursor.getInt(6);
      // Polyline flags count any non-zero value as true.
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
    // pointdbid is the owning point's id from the id column; FeatureDomain converts the stored
    // integer type.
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
    // Every favorite is read as a transformation from WGS84 to the stored horizontal and vertical
    // systems, each given as an id plus a zone.
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 6) {
      CSFavorite cs_fav = new CSFavorite();
      cs_fav.csid = new CSGUID(cursor.getString(0));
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
    // Rebuilds a Layer from a tab_Representations row. Each color is reassembled from its four
    // channel columns, so r 255, g 0, b 0, a 255 gives opaque red. linetype at 22 is read only
    // when present, and a further column, if any, is read and discarded.
    int db_col_cnt = cursor.getColumnCount();
    if (db_col_cnt >= 22) {
      Layer layer = new Layer();
      int curr_col = 0;
      layer.dbid = cursor.getLong(curr_col++);
      layer.visible = (cursor.getInt(curr_col++) != 0);
      layer.sign = cursor.getString(curr_col++);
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
      if (db_col_cnt > curr_col)
        layer.linetype = cursor.getInt(curr_col++);
      if (db_col_cnt > curr_col)
        cursor.getInt(curr_col++); // read but not stored
      return layer;
    }
    return null;
  }

    public FeatureCode findCodeInDataBase(String name) {
        // Looks up a code by exact name with a bound parameter; needs an open database.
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
        // Id 0 means no layer, and files before layout 40 have no layer columns, so both give
        // null.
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
        // Column 1 holds the stored text; the caller's id becomes the dbid of the result.
        String sql = "SELECT * FROM tab_CorrectionSources WHERE id=" + dbid + ";";
        Cursor cursor = this._jobdb.rawQuery(sql, null);
        cursor.moveToFirst();
        CorrectionSourceDB obj = null;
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
            // The text passes through JobDB.settingStringToString before the comparison and is
            // quoted into the SQL; any exception gives null.
            String csEsc = JobDB.settingStringToString(cs);
            String sql = "SELECT * FROM tab_CorrectionSources WHERE correctionSource='" + csEsc + "';";
            Cursor cursor = this._jobdb.rawQuery(sql, null);
            cursor.moveToFirst();
            CorrectionSourceDB obj = null;
            if (!cursor.isAfterLast() && cursor.getColumnCount() > 0) {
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
        // Column 1 holds the stored settings text; the caller's id becomes the dbid of the result.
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
        // Null or empty settings text never matches.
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
        if (!isDBOpen() || dbid == 0) {
            return null;
        }
        // SQLite table names are case-insensitive, so tab_GnssReceivers refers to the
        // tab_GNSSReceivers table.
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
        if (rcv_guid == null || rcv_guid.length() == 0) {
            return null;
        }
        try {
            // Returns the first row with this receiver id; several rows can exist because every
            // store inserts a new row.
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
        // Soft-deleted points are not found.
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
        // String.valueOf turns a null name into the text "null", which is then searched for.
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
            // Matches a survey point at either end of a stakeout, as long as that end's type text
            // is SURVEY; only the first matching row is returned.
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
            // Matches on the name and on the source type text produced by
            // SelectPointDataSource.typeToString.
            String sql = "SELECT * FROM tab_Stakeouts WHERE designpointname=? AND designpointtype=?;";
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
        // null when "CS_CWS" is unset or empty, or the database is closed.
        String cwsidStr = getSettingFromDB("CS_CWS", "");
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
        // The GUID's text is quoted straight into the SQL. Returns null when no favorite row has
        // this GUID, and "" when the database is closed.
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
        // Scans all VBRTK base rows and compares GUIDs in memory with equals, returning the first
        // match. With layout 200, rows are read regardless of the Deleted flag.
        String sql = "SELECT * FROM tab_VBRTKRTKBases";
        if (this._db_version != 200) {
            sql = sql + " WHERE Deleted = 0";
        }
        String sql2 = sql + ";";
        Cursor cursor = this._jobdb.rawQuery(sql2, null);
        cursor.moveToFirst();
        RTKBase ret = null;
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

    /**
     * Each field is "" when its setting is missing; setControllerInfoToDataBase writes the same
     * keys.
     */
    public ControllerInfo getControllerInfoFromDataBase() {
        ControllerInfo info = new ControllerInfo();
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
        // Favorites with a non-zero Deleted flag are left out.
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

    /**
     * Rebuilds the background map options from settings. Returns null when the database is closed,
     * a default BackgroundMapInfo when BACKGROUND_SET is not "1", and otherwise each field parsed
     * with its own default when missing or unparsable.
     */
    public BackgroundMapInfo getBackgroundMap() {
        if (!isDBOpen()) {
            return null;
        }
        String backSet = getSettingFromDB("BACKGROUND_SET", "");
        // Any value other than "1", including the empty default, means no background was
        // configured.
        if (!backSet.equals("1")) {
            return new BackgroundMapInfo();
        }
        BackgroundMapInfo info = new BackgroundMapInfo();
        String prov = getSettingFromDB("BACKGROUND_PROVIDER", "2");
        try {
            info.provider = Integer.parseInt(prov);
        } catch (NumberFormatException e) {
            info.provider = 2;
        }
        info.filename_tile = getSettingFromDB("BACKGROUND_TILE_FILE_NAME", "");
        info.filename_dwg = getSettingFromDB("BACKGROUND_DWG_FILE_NAME", "");
        // A stored "0" is treated as unset and replaced by the default color value.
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
        // filename_tile is read again from BACKGROUND_TILE_IMAGE, overriding the value read above;
        // setBackgroundMap writes the same field under both keys.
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
     * Looks up a referenced survey or design point and copies its coordinate into coord, which the
     * caller supplies and which needs a three-element c array. Returns the point's type and name.
     * Returns null when the id is 0, the type is another kind, or no non-deleted point matches;
     * coord is left untouched then.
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
                    // Only plain points copy a coordinate; for other object types the reference is
                    // returned and coord stays unchanged.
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

    /**
     * True only for exactly 1; missing or NULL values count as 0.
     */
    public boolean getAsBoolean(ContentValues values, String key) {
        return getAsInteger(values, key) == 1;
    }

    /**
     * Missing or NULL values become "".
     */
    public String getAsString(ContentValues values, String key) {
        String value = values.getAsString(key);
        if (value != null) {
            return value;
        }
        return "";
    }

    /**
     * Missing or NULL values become 0.0.
     */
    public double getAsDouble(ContentValues values, String key) {
        Double value = values.getAsDouble(key);
        if (value != null) {
            return value.doubleValue();
        }
        return 0.0;
    }

    /**
     * Missing or NULL values become 0.
     */
    public int getAsInteger(ContentValues values, String key) {
        Integer value = values.getAsInteger(key);
        if (value != null) {
            return value.intValue();
        }
        return 0;
    }

    /**
     * Missing or unparsable values give 0, which findLayerById treats as no layer.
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

    /**
     * Returns the choices of an enumerated domain in query order. Returns null when the id is not
     * positive, the database is closed or no values exist, so an empty list is never returned.
     */
    public ArrayList getDomainValues(int domain_id) {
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
     * Returns a FeatureDomain with dbid set even when no row matches; type, limits and values then
     * keep their defaults. Needs an open database. Only enumerated domains load their value list.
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
            if (out.type == FeatureDomain.DomainType.DOMAIN_ENUM) {
                out.values = getDomainValues(domain_id);
            }
        }
        cursor.close();
        return out;
    }

    /**
     * Replaces commas with underscores, so "TREE,OAK" becomes "TREE_OAK"; the name must not be
     * null.
     */
    public String fixCodeName(String name) {
        String fixed_name = name.replace(",", "_");
        return fixed_name;
    }

    /**
     * Appends every non-empty trimmed hybrid RTK file name in tab_SurveyPoints to filenames,
     * including rows marked deleted. Returns false for a null list, a closed database or a
     * SQLiteException; names added before an exception stay in the list.
     */
    public boolean getHybridRTKFilenames(ArrayList filenames) {
        if (filenames == null) {
            return false;
        }
        if (!isDBOpen()) {
            return false;
        }
        try {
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
     * A missing or non-numeric setting gives 0.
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

    /**
     * A positive id selects that receiver. A negative id selects the newest rover, that is the
     * highest id with isRover=1. Id 0 gives null.
     */
    public ReceiverInfo getLastReceiverInfoFromDataBase(long receiverDBId) {
        if (!isDBOpen())
            return null;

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

    /**
     * Each layer flag is true only when its setting is exactly "1". Missing settings default to
     * shown, except RTK bases and catalog points, which default to hidden.
     */
    public MapLayers getMapLayers() {
        MapLayers mapLayers = new MapLayers();
        if (!isDBOpen())
            return mapLayers;

        String value = getSettingFromDB("MAP_SHOW_SURVEY", "1");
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

    /**
     * stringToDouble turns a missing or unparsable side into NaN; setMapRegion writes these
     * values.
     */
    public MapRegion getMapRegion() {
        if (!isDBOpen())
            return null;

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
     * Builds a MapRepresentation from the first matching row: the RGB line color from columns
     * 9-11, the value at index 22 when the row has more than 22 columns (else 0), the visibility
     * flag and the line width. Ids of 0 or below give null.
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
     * Returns the first stored value for key, or defaultValue when the key is absent, the database
     * is closed or the query throws. A key stored with a NULL value returns null, not the default,
     * which is why several callers test for null.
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
        // A missing setting counts as "1", so roads are recalled by default.
        String str_border = getSettingFromDB("RECALL_ROADS", "1");
        if (str_border == null)
            return false;
        if (str_border.equals("1"))
            return true;
        return false;
    }

    public boolean getShouldWriteTextFiles() {
        // Defaults to "1": text files are written unless the setting holds another value.
        String writetext = getSettingFromDB("JOB_SHOULD_WRITE_TO_TEXT_FILES", "1");
        if (writetext == null)
            return false;
        if (writetext.equals("1"))
            return true;
        return false;
    }

    public boolean getStoreGNSSAccuracyToLogFile() {
        // On by default; the vectors setting below works the same way.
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

    /**
     * Exports one survey point as two lines in the "table:key=value|..." format: its survey info
     * row first, then the point row matched by name. That is the order addSurveyPointFromString
     * expects. The point must exist and must not be soft-deleted.
     */
    public String getSurveyPointString(String pointName) {
        SurveyObject survey_object = findSurveyPointsByName(pointName);

        StringBuffer result = new StringBuffer();
        result.append(stringForTableRaw("tab_SurveyInfos", "id=" + survey_object.survey_info_id));
        // sqlEscapeString wraps the name in quotes and doubles any inner apostrophes for the raw
        // where clause.
        result.append(stringForTableRaw("tab_SurveyPoints", "name=" + DatabaseUtils.sqlEscapeString(survey_object.name)));

        return result.toString();
    }

    /**
     * Returns version*100+subversion for a name in tab_Versions, or 0 when the name is absent or
     * null or the database is closed. tab_Representations, declared (3, 0), gives 300; "DataBase",
     * stored as (0, 43), gives 43.
     */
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
            result = cursor.getInt(0)*100;
            result += cursor.getInt(1);
            break;
        }
        cursor.close();

        return result;
    }

    /**
     * Appends every stored epoch of the trajectory, matched by its dbid, to the trajectory's
     * vertex list; the query does not sort the rows.
     */
    public boolean getTrajectoryEpochs (SurveyTrajectory surveyTrajectory) {
        if (!isDBOpen())
            return false;

        if (surveyTrajectory == null)
            return false;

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

    /**
     * VBRTK points share the survey point column layout, so the same extractor is used; the first
     * row with the name is returned.
     */
    public SurveyObject getVBRTKPoint(String name) {
        if (!isDBOpen())
            return null;

        if (name == null)
            return null;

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

        // Rows without a layer name are map representations of complex objects, so only named rows
        // count.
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

        // A row counts only when it has all 22 antenna columns.
        String sql = "SELECT * FROM tab_Antennas WHERE id=?;";
        Cursor result_cursor = _jobdb.rawQuery(sql, new String[]{id});
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast()) {
            if (result_cursor.getColumnCount()>=22)
                result = true;
            break;
        }

        result_cursor.close();

        return result;
    }

    /**
     * Needs an open database; null or empty names are reported as absent.
     */
    public boolean isCodeExistInDataBase(String theCodeName) {
        if (theCodeName == null)
            return false;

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

    /**
     * Any exception, including one from a closed database, gives false.
     */
    public boolean isCodeNumberExistInDataBase(int theCodeNumber) {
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


    public boolean isDBOpen() {
        if (null == _jobdb)
            return false;
        if (_jobdb.isOpen())
            return true;

        return false;
    }

    /**
     * Based on tab_Versions, so a name recorded with the version pair (0, 0), or not recorded at
     * all, counts as missing.
     */
    public boolean isTableExist(String table) {
        return getTableVersion(table) > 0;
    }

    /**
     * Loads every code with its features, and each feature loads its domain, so one call issues a
     * query per code and per feature.
     */
    public ArrayList loadCodesFromDataBase() {
        ArrayList codes = new ArrayList();

        if (!isDBOpen())
            return codes;

        String sql = "SELECT * FROM tab_Codes";
        sql += ";";

        Cursor result_cursor = _jobdb.rawQuery(sql, null);
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast())  //process all rows in result
        {
            FeatureCode code = extractCodeFromCursor(result_cursor);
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

    /**
     * Loads the vertices of one complex object in order_number order. A vertex that references a
     * point found by findVertexPoint takes that point's current coordinate; otherwise the
     * coordinate stored in columns 5-8 is used.
     */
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
            if (maxcols >= 9) {
                long complex_object_id = result_cursor.getLong(0);
                int ctype = result_cursor.getInt(1);
                long cref = result_cursor.getLong(2);
                VSPointReference.VertexPointType pointtype = VSPointReference.int2VertexPointType(ctype);
                //special case is virtual point
                Coordinate dest = new Coordinate();
                VSPointReference vpr = findVertexPoint(cref, pointtype, dest);
                int cnum = result_cursor.getInt(3);

                // vpr is null when the referenced point is gone or soft-deleted, or is not a
                // survey or design point; the stored coordinate is used then.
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
                // The stored part id wins when its column exists; otherwise object 7 with order
                // number 3 gets 7003.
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
     * Loads all complex objects with their representations and vertices and gives each one a
     * layer. It uses the layer id in column 11 when that id is positive and the layer is found.
     * Otherwise it uses the current layer from settings, which is null when none is set or the
     * file has no layers. A SQLiteException stops the scan and returns the objects read so far.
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
                    // The layer column exists only in rows with more than 11 columns.
                    if (maxcols > 11)
                        idx2 = 11;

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
                    if (maxcols > 7) {
                        idx = 7;
                        long rep_id = result_cursor.getLong(idx);

                        // A representation id of 0 means none, and the object keeps its default.
                        if (rep_id > 0) {
                            MapRepresentation rep = getRepresentation(rep_id);
                            co.loadRepresentation(rep);
                        }
                    }
                    // One query per object for its vertices, and possibly one more per vertex for
                    // its point.
                    co.vertices = loadComplexObjectVerticesForComplexObject(co.dbid);

                    if (maxcols > 8)
                        co.parameter = result_cursor.getDouble(8);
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
        // Layout 200 keeps deleted rows; every other layout filters on Deleted = 0. The other
        // loaders below do the same.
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

    /**
     * Collects the attribute values whose id column equals the point's id; returns null rather
     * than an empty array when there are none.
     */
    public FeatureCodeFeatureValue[] loadFeatureCodeValuesFromDataBase(long theDBId) {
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

    /**
     * Returns the features of a code, or null when there are none, the name is empty, the database
     * is closed or the query fails.
     */
    public ArrayList loadFeaturesFromDataBase(String name) {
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

    /**
     * Only rows with a non-empty layer name are layers; files before layout 40 return an empty
     * list.
     */
    public ArrayList loadLayersFromDataBase() {
        ArrayList layers = new ArrayList();

        if (!isDBOpen())
            return layers;

        if (_db_version < 40)
            return layers;

        String sql = "SELECT * FROM tab_Representations WHERE layername is not null and layername != '';";
        Cursor result_cursor = _jobdb.rawQuery(sql, null);
        result_cursor.moveToFirst();

        while (!result_cursor.isAfterLast()) {
            Layer layer = extractLayerFromCursor(result_cursor);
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

    /**
     * Stored as decimal text and read back by getIncrementPointIdVariant.
     */
    public boolean setIncrementPointIdVariant(int value)
    {
        return setSettingToDB("INCREMENT_POINT_ID_VARIANT", value + "");
    }

    public boolean setShouldWriteTextFiles(boolean value)
    {
        // Booleans are stored as "1" or "0", the values their getters compare against; the setters
        // below follow the same rule.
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

    /**
     * Read by getCurrentLayerId; 0 means no current layer.
     */
    public boolean setCurrentLayerId(long dbid)
    {
        return setSettingToDB("CURRENT_LAYER", dbid + "");
    }

    /**
     * Writes every field even after one write fails, because each call is the left operand of &&
     * ok; the result is false if any write failed.
     */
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

    /**
     * Writes the four sides with 12 decimals in US format, so the decimal separator is a point.
     * The results of the individual writes are ignored; the return value reflects only the null
     * and open checks.
     */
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

    /**
     * Flags are written as "1" or "0"; the result is false if any write failed.
     */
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

    /**
     * Stores the background options and sets BACKGROUND_SET to "1", which getBackgroundMap
     * requires before it reads the rest. BACKGROUND_OSM_BACKGROUND is written twice with the same
     * value, and filename_tile goes to both tile keys.
     */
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
        // Returns a new epoch even when no row has this id; it is then empty and info is left
        // untouched. Only a non-positive id or a closed database gives null. Values are read by
        // column name from ContentValues, so missing or NULL columns read as 0, 0.0 or "".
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
            // Receiver tilt data exists only when HASQ is 1; the LevelQ timestamp is the load
            // time, not the survey time.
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

            // Controller tilt data exists only when HASQC is 1, and also takes the load time as
            // its timestamp.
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
            // Files before layout 23 have no rtkengines column and report 0.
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

                // Before layout 14 the survey stored no vertical offset, so it comes from
                // AntennaDB for the antenna model, with 0.0 when the model is unknown.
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
                // Without a stored start time, one is built as day-month-year from the date
                // columns, without zero padding.
                if (info.starttime == null || info.starttime.length() == 0)
                {
                    int year = getAsInteger(table, "Date_Year");
                    int month = getAsInteger(table, "Date_Month");
                    int day = getAsInteger(table, "Date_Day");
                    info.starttime = "" + day + "-" + month + "-" + year;
                }
                // From layout 20 on there are separate total, accepted and rejected counts; older
                // files count every epoch as accepted.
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
            // Rows the extractor rejects, those with 13 columns or fewer, are skipped.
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
            // The extractor's result is added as is, so a row with 15 columns or fewer adds null;
            // getTrajectoryEpochs returns false for it without effect.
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
        // Read by column name, so a NaN field that valuesForTSMeasurement left out reads back as
        // 0.0.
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
        // Stations are appended after the points in the same list; both skip soft-deleted rows
        // except in layout 200.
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
        // A representation without a row yet (dbid 0) is inserted, and the object row is rewritten
        // so its representation column holds the new id; the vertices are left alone. An existing
        // representation is updated in place.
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
        // Opens an existing job read-write and refuses a missing file.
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
        // _db_version comes from the stored "DataBase" entry, 43 for files created by createDB;
        // files below 11 are refused.
        _db_version = getTableVersion("DataBase"); // DataBase version
        if (_db_version < 11) return false;
        // Adds the tables the file lacks before anything reads them.
        checkOrCreateTables();
        // Records the layout and software version of this opening, separately from the entries
        // written at creation.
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
            // Replace-on-conflict on the key column swaps the whole row, so a key has one value. A
            // null value is stored as NULL, and getSettingFromDB reads it back as null.
            if (_jobdb.insertWithOnConflict("tab_Settings", null, table, SQLiteDatabase.CONFLICT_REPLACE) < 0)
                return false;
        }
        catch (SQLiteException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------
    //  H E L P E R   F U N C T I O N S
    //--------------------------------------------------------------------

    public long setVersionForTable(String tableName, int version, int subversion) {
        try {
            // tablename is not a key here, so the old row is deleted by name first and replace
            // then inserts a fresh row with a new id. An exception from the delete is ignored; the
            // result is the new row id, or -1.
            _jobdb.delete("tab_Versions", "tablename=?", new String[]{tableName});
        } catch (SQLiteException ignored) {
        }
        ContentValues values = new ContentValues();
        values.put("tablename", tableName);
        values.put("version", version);
        values.put("subversion", subversion);
        return _jobdb.replace("tab_Versions", null, values);
    }

    //---------------------------------------------------------------------------------------------

    public boolean storeAntennaToDataBase(AntennaParameters antenna) {
        if (!isDBOpen())
            return false;

        ContentValues values = valuesForAntenna(antenna);
        return _jobdb.insert("tab_Antennas", null, values) > 0;
    }

    /**
     * Stores one CoGo result. A design point is required, even though the stored point fields come
     * from the data's own getters. A null task or parameter text is stored as "", and a null time
     * as now.
     */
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
        if (date == null) date = Calendar.getInstance().getTime();
        values.put("time", format.format(date));

        String cogoParamStr = data.cogoParamStr;
        if (cogoParamStr == null) cogoParamStr = "";
        values.put("cogoParamStr", cogoParamStr);

        // No id is supplied, so replace-on-conflict has no key to collide on and each call adds a
        // row.
        long id = _jobdb.insertWithOnConflict("tab_CoGos", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        writeJobHistory(1, "cogo " + data.task + " was added (rowId=" + id + ")");
        data.dbid = id;
        return (id >= 0);
    }

    //---------------------------------------------------------------------------------------------
    public long storeCodeToDataBase(FeatureCode code) {
        if (code == null) return 0;
        if (code.name == null) return 0;

        if (!isDBOpen())
            return 0;

        // The name is normalized and then made unique by the job, and the number too, so the
        // stored code can differ from what the caller passed; the changes are written back into
        // code.
        code.name = fixCodeName(code.name);
        code.name = _job.generateNextCodeNameForAdd(code.name);
        code.number = _job.generateNextCodeNumberForAdd(code.number);


        // Features are stored before the code row, each with its own new domain row; a failure
        // there does not stop the code insert.
        storeFeaturesForCode(code);

        ContentValues values = new ContentValues();
        values.put("name", code.name);
        if (code.comment != null) values.put("description", code.comment);
        values.put("usecount", code.lastUsageCount);
        // lastUsageDate must not be null; its time is stored as millisecond text.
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

        // A new representation is inserted first so the object row can carry its id.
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

        // Vertices get consecutive indexes from 0 and the new object id, both in memory and in
        // their rows.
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

    /**
     * Inserts one vertex row for the given object and order number. When the vertex references a
     * point but has no coordinate, the referenced point's coordinate is filled into the vertex
     * object. Returns the new part id, or 0 for a null vertex or a closed database.
     */
    public long storeComplexObjectVertexToDataBase(VSVertex vertex,
                                                   long complex_object_id,
                                                   int complex_object_index) {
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
        values.put("CoordinateSystemID", cs.targetcs.cs.csID);
        values.put("CoordinateSystemZN", cs.targetcs.cs.zoneId);
        values.put("VerticalSystemID", cs.targetcs.vs.csID);
        values.put("VerticalSystemZN", cs.targetcs.vs.zoneId);
        values.put("CompoundName", cs.name);
        values.put("CoordinateSystemType", CS.typeToString(cs.type));
        values.put("XmlScript", cs.xml);
        values.put("Selected", 1);

        // Replace-on-conflict on CSGUID rewrites an existing favorite, which also resets its
        // Deleted flag to 0; Selected is set to 1 on every store.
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

        String correctionSource = JobDB.settingStringToString(correctionSource1);
        // Reuses the id of an identical stored text, so each distinct correction source is stored
        // once.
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

        // The id returned by insert, or -1, is written back into point.dbid.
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

        long id = 0;
        try {
            // insertOrThrow turns a failure into an exception. It is printed here and leaves id at
            // 0, and domain.dbid keeps its old value.
            id = _jobdb.insertOrThrow("tab_Domains", null, values);
            domain.dbid = id;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // An enumerated domain with the values "A" and "B" adds two tab_ValueLists rows under the
        // new domain id.
        if (domain.type == FeatureDomain.DomainType.DOMAIN_ENUM &&
                domain.values != null &&
                domain.values.size() > 0)
            storeFeatureDomainValues(domain.values, domain.dbid);

        return id;
    }

    public boolean storeFeatureDomainValues(ArrayList<String> values, long domain_id) {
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

        // The domain is stored first so its id can go into the feature row; a null type yields
        // domain id 0.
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
        for (FeatureCodeFeatureValue value : featureValues) {
            ContentValues values = new ContentValues();
            // Each value row takes the owning point's id, so several rows share it.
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
        // No code, or a code without features, counts as success.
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
        if (info.Id.length() == 0)
            return 0;

        // A new row is inserted on every call, even for a receiver id that is already stored.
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

        // The survey info is stored first so the point row can reference its id.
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
        // Registers the job's system with CSFavorites if needed; when that yields nothing, the
        // converter's current working system is stored instead.
        CSFavorite currentCS = csFavorites.findOrAddCSFavorite(settings._csid);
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
        // Media types map to 1 for image, 2 for audio and 3 for file; any other value is stored as
        // 0.
        int filetype_id = 0;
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
        // The grid array needs at least three values, stored as DN, DE and DH with six decimals in
        // US format.
        if (!isDBOpen()) return false;
        Locale l = Locale.US;

        String res2s = String.format(l, "%.6f", quickgrid[0]);
        String res3s = String.format(l, "%.6f", quickgrid[1]);
        String res4s = String.format(l, "%.6f", quickgrid[2]);
        boolean res1 = setSettingToDB("QUICKGRID_METHOD", "" + quickgrid_method);
        boolean res2 = setSettingToDB("QUICKGRID_DN", res2s);
        boolean res3 = setSettingToDB("QUICKGRID_DE", res3s);
        boolean res4 = setSettingToDB("QUICKGRID_DH", res4s);

        return (res1 && res2 && res3 && res4);
    }

    //---------------------------------------------------------------------------------------------
    public boolean storeRTCM3CS(SurveyObject p) {
        // Needs an open database. Records the converter's reference frame for point p and, for
        // RTCM3, its system id and info.
        ContentValues values = valuesRTCM3CSForPoint(p);
        long id = _jobdb.insert("tab_RTCM3CSes", null, values);
        writeJobHistory(1, (id > 0) ? ("storeRTCM3CS " + id + " was added") :
                ("storeRTCM3CS " + id + " wasn't added to db!"));

        return (id > 0);
    }


    //---------------------------------------------------------------------------------------------
    public boolean storeRTKBaseToDataBase(RTKBase base) {
        if (!isDBOpen())
            return false;

        // Before the base row, a survey info row is written from a temporary SurveyPoint. It holds
        // the base's position, solution type 1, today's date (Calendar months start at 0, hence
        // the +1) and start and end both set to now. Its id goes into base.survey_info_id and into
        // the base row.
        SurveyPoint info = new SurveyPoint();
        info.position = new GPSEpoch();
        info.position.setLatLonHgt(base.latitude, base.longitude, base.altitude);
        info.position.solution_type = 1;
        Calendar date_utc = Calendar.getInstance();
        info.position.date_year = (int) date_utc.get(Calendar.YEAR);
        info.position.date_month = (int) (date_utc.get(Calendar.MONTH)) + 1;
        info.position.date_day = (int) date_utc.get(Calendar.DATE);
        info.position.time = date_utc.getTimeInMillis();
        info.antenna_id = base.antennaID;
        info.antenna_height = base.antennaHeight;
        info.isAntennaHeightSlant = (base.antennaHeightType == 1);
        info.antenna_vertical_offset = base.antennaVerticalHeightOffset;
        info.starttime = info.endtime = getTrajectoryDateTimeFormater().format(date_utc.getTime());
        info.base = base;
        info.survey_correction_source_id = base.correction_source_id;
        info.survey_gnss_receiver_id = base.survey_gnss_receiver_id;
        info.survey_settings_id = base.survey_settings_id;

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
        // Writes only visibility, width, line color and line type; the other columns of the new
        // row stay NULL.
        return _jobdb.insert("tab_Representations", null, values);
    }

    //---------------------------------------------------------------------------------------------
    public long storeStakeoutToDataBase(StakeoutInfo stakeout_info) {
        if (stakeout_info == null)
            return 0;
        if (!isDBOpen())
            return 0;

        ContentValues values = new ContentValues();

        // The survey and design point columns are NOT NULL, so a stakeout that lacks either end is
        // rejected by the insert and returns -1.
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
        if (!isDBOpen())
            return 0;
        if (info == null)
            return 0;

        // object must not be null; its antenna, time and epoch counts go into the same row.
        ContentValues contentValues = valuesForSurveyInfo(info, object);
        return _jobdb.insert("tab_SurveyInfos", null, contentValues);
    }

    /**
     * Stores a survey point in this order: the survey info row, the point row, the attribute
     * values under the new point id, and an RTCM3 row when the current reference frame is RTCM3.
     */
    public long storeSurveyPointToDataBase(SurveyPoint p) {
        if (!this.isDBOpen())
            return 0;

        // save the surveyinfo info
        p.survey_info_id = this.storeSurveyInfoToDataBase(p.position, p);

        ContentValues cv = this.valuesForSurveyPoint(p);
        long res = this._jobdb.insert("tab_SurveyPoints", null, cv);
        p.dbid = res;

        if (p.featurecodevalues != null) {
            this.storeFeatureCodeFeatureValues(p.featurecodevalues, res);
        }

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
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

        String newsettings = JobDB.settingStringToString(surveySettings);
        // Identical settings text is stored once, and its existing id is reused.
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

        if (m == null) {
            return 0;
        }

        ContentValues cv = this.valuesForTSMeasurement(m);
        Long res = this._jobdb.insert("tab_TotalStationMeasurements", null, cv);
        return res.longValue();
    }

    /**
     * Stores the measurement first so measurement_id in the point row holds its new id, then the
     * attribute values and the point row.
     */
    public long storeTSPointToDataBase(TSPoint tsp) {
        if (!this.isDBOpen()) {
            return 0;
        }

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

    /**
     * Finishes recording. Stamps the end time as now and writes it to every trajectory row with
     * that name, if the trajectory has a vertex list. _lastTrajectory is cleared whenever the
     * database is open, so later epoch stores return 0 until a new start.
     */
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
        if (this._lastTrajectory.getImmutableVertexes() != null) {
            ContentValues cvTraj = new ContentValues();
            cvTraj.put("endtime", this._lastTrajectory.endtime);
            res = this._jobdb.update("tab_Trajectories", cvTraj, "name=?",
                    new String[] { String.valueOf(this._lastTrajectory.name) }) > 0;
        }
        this._lastTrajectory = null;
        writeJobHistory(1, "trajectory storing is over");
        return res;
    }

    /**
     * Appends one epoch to the in-memory trajectory and stores a survey info row and an epoch row
     * for it. The trajectory's survey_info_id moves to this latest row in memory. Returns the
     * epoch's new id.
     */
    public long storeTrajectoryEpochToDataBase(GPSEpoch position) {
        if (this._lastTrajectory == null) {
            return 0;
        }

        if (!this.isDBOpen()) {
            return 0;
        }

        this._lastTrajectory.addVertex(position);

        // save the surveyinfo info
        this._lastTrajectory.survey_info_id = this.storeSurveyInfoToDataBase(position, _lastTrajectory);

        ContentValues cvPoint = this.valuesForTrajectoryEpoch(position, this._lastTrajectory);
        long idTestPoint = this._jobdb.insert("tab_TrajectoryEpochs", null, cvPoint);
        position.dbid = idTestPoint;
        return idTestPoint;
    }

    /**
     * Stores a batch of epochs in one transaction, each with its own survey info row. Unlike the
     * single-epoch method, it does not add the epochs to the in-memory trajectory. A failed row
     * does not stop the batch; the result is false if any insert returned an id of 0 or less. An
     * exception rolls everything back and propagates.
     */
    public boolean storeTrajectoryEpochsToDataBase(ArrayList epochs) {
        if (this._lastTrajectory == null) {
            return false;
        }

        if (!this.isDBOpen()) {
            return false;
        }

        boolean res = true;
        try {
            this._jobdb.beginTransaction();
            Iterator epochsIt = epochs.iterator();
            while (epochsIt.hasNext()) {
                GPSEpoch position = (GPSEpoch) epochsIt.next();
                // save the surveyinfo info
                long survey_info_id = this.storeSurveyInfoToDataBase(position, this._lastTrajectory);
                // A 0 id means no survey info was stored, so the previous id is kept for this
                // epoch.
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

    /**
     * Starts recording: stamps the start time, makes traj the current trajectory even if its
     * insert fails, and inserts the header row.
     */
    public long storeTrajectoryStartToDataBase(SurveyTrajectory traj) {
        if (traj == null) {
            return 0;
        }

        if (!this.isDBOpen()) {
            return 0;
        }

        DateFormat sdf = getTrajectoryDateTimeFormater();
        traj.starttime = sdf.format(Calendar.getInstance().getTime());
        this._lastTrajectory = traj;

        ContentValues cvTraj = this.valuesForTrajectory(traj);
        long res = this._jobdb.insert("tab_Trajectories", null, cvTraj);
        traj.dbid = res;
        this.updateLastDescriptions(traj.description);
        writeJobHistory(1, "trajectory " + traj.name + (res > 0 ? " was added" : " wasn't added"));
        return res;
    }

    /**
     * Keeps a copy of a survey point in tab_VBRTKSurveyPoints. Replace-on-conflict with the
     * point's id included (when positive) overwrites an earlier copy of the same point. The
     * surveyinfo column holds the point's existing survey info id.
     */
    public long storeVBRTKSurveyPointToDataBase(SurveyPoint p) {
        if (!this.isDBOpen()) return (0);
        // no survey info is stored for VBRTK survey points

        ContentValues cv = this.valuesForSurveyPoint(p);
        long res = this._jobdb.insertWithOnConflict("tab_VBRTKSurveyPoints", null, cv, 5 /*SQLiteDatabase.CONFLICT_REPLACE*/);
        p.dbid = res;
        writeJobHistory(1, "vbrtk survey point " + p.name + (res > 0 ? " was added" : " wasn't added"));
        return res;
    }

    /**
     * Exports the first row matched by whereClause as "table:col=value|col=value" followed by a
     * newline. It skips column 0, the surveyinfo column, NULL values and values whose text is
     * "null". The separator is added before every column after index 1, so when column 1 is
     * skipped the line starts "table:|col=value"; valuesFromString ignores that empty piece
     * because it has no '='. whereClause goes into the SQL as given, and a query error still
     * returns "table:" and a newline.
     */
    public String stringForTableRaw(String name, String whereClause) {
        StringBuffer sb = new StringBuffer();
        sb.append(name + ":");
        Cursor c = null;
        try {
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
     * Returns NaN for null, empty or unparsable text. A comma is accepted as the decimal
     * separator, so "12,5" gives 12.5.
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

    /**
     * Replaces a code by deleting the one named id and storing the new one, which may receive a
     * generated name and gets a new row id. True only when both the delete and the insert succeed.
     */
    public boolean updateCodeInDataBase(String id, FeatureCode code) {
        FeatureCode ec = this.findCodeInDataBase(id);
        boolean res = this.deleteCodeInDataBase(ec);
        code.dbid = this.storeCodeToDataBase(code);

        return res && (code.dbid > 0);
    }

    /**
     * Sets usecount to the in-memory count plus one and lastusetime to now, so a count of 4 stores
     * "5". The FeatureCode object itself is not incremented.
     */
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

        // Vertices are replaced wholesale: the old parts are deleted and each current vertex is
        // inserted with index 0..n-1.
        if (updateVertexes) {
            this._jobdb.delete("tab_ComplexObjectParts", "complex_object_id=" + id, null);

            for (int i = 0; i < o.vertices.size(); i++) {
                this.storeComplexObjectVertexToDataBase(o.vertices.get(i), o.dbid, i);
            }
        }

        // add=false refreshes modifydatetime and keeps creationdatetime.
        ContentValues cv = this.valuesForComplexObject(o, false);
        int res = this._jobdb.update("tab_ComplexObjects", cv, "id=" + id, null);
        writeJobHistory(1, "Complex object " + id + (res > 0 ? " was updated" : " wasn't updated"));
        return (res > 0);
    }

    public boolean updateComplexObjectVertexInDataBase(long coid, int vnum, VSVertex v) {
        if (v == null) return false;
        if (!this.isDBOpen()) return (false);

        if (v.point != null && v.coordinate == null) {
            Coordinate c = new Coordinate();
            if (this.findVertexPoint(v.point.pointDbid, v.point.pointType, c) != null) v.coordinate = c;
        }

        int res = 0;
        try {
            ContentValues cv = this.valueForVertex(v, coid, vnum);
            // The part is matched by object id and order number, not by its part id.
            res = this._jobdb.update("tab_ComplexObjectParts", cv, "complex_object_id=" + coid + " AND order_number=" + vnum, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return res > 0;
    }

    /**
     * Updates a design point matched by name when correctName leaves id unchanged, otherwise by
     * dp.dbid; a match by name updates every design point with that name.
     */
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
        // The working-system values are recomputed from the base position on every update.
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

        // Only the columns that valuesForRepresentation writes change; sign, font and layer name
        // stay as stored.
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
            long td = point.dbid;
            point.dbid = 0;
            ContentValues cv = this.valuesForSurveyInfo(position, point);
            point.dbid = td;

            // Rewrites the survey info row with this id from the epoch and from the point's
            // antenna, time and count fields.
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
            // dbid is cleared while the values are built so valuesForSurveyPoint leaves out the id
            // column. The update matches by name and can hit several rows, which must keep their
            // own ids.
            long dpDBID = p.dbid;
            p.dbid = 0;
            ContentValues cv = this.valuesForSurveyPoint(p);
            p.dbid = dpDBID;
            // Matches all rows with this name, soft-deleted ones included.
            res = this._jobdb.update("tab_SurveyPoints", cv, "name=?", new String[] { id });

            // update the surveyinfo info
            if (p.survey_info_id > 0) {
                this.updateSurveyInfoInDataBase(p.survey_info_id, p.position, p);
            }

            // Logged as edited even when no row matched.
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
            // Only the name, comment, code, base, survey info, receiver and id columns are
            // rewritten; antenna and time columns stay as stored.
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
            // Matches all TS point rows with this name.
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
        if (traj.dbid <= 0) {
            return false;
        }
        ContentValues cvPoint = this.valuesForTrajectoryEpoch(pos, traj);
        // The epoch row is matched by its own dbid; the trajectory must already have a row.
        int res = this._jobdb.update("tab_TrajectoryEpochs", cvPoint, "id=" + pos.dbid, null);
        return res > 0;
    }

    public boolean updateTrajectoryRTKBaseInDataBase(SurveyTrajectory traj, RTKBase base) {
        if (traj == null || base == null) {
            return false;
        }

        // The base's position fields go into the baseLat/baseLon/baseAlt columns, and traj.base is
        // set in memory even when no row matched. Needs an open database.
        ContentValues cv = new ContentValues();
        cv.put("baseLat", base.latitude);
        cv.put("baseLon", base.longitude);
        cv.put("baseAlt", base.altitude);

        int res = this._jobdb.update("tab_Trajectories", cv, "id=" + traj.dbid, null);
        traj.base = base;
        return res > 0;
    }

    /**
     * Builds a vertex row: the reference type and id when the vertex points at a survey or design
     * point (else 0 and 0), its own coordinate when present (else an empty system and zeros), and
     * flag 0. The part id is included only when the vertex already has one and the layout is newer
     * than 10, so a reinsert after a delete keeps the same part id.
     */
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

    /**
     * A null antenna yields empty values.
     */
    public ContentValues valuesForAntenna(AntennaParameters params) {
        ContentValues values = new ContentValues();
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

    /**
     * Builds an object row. parameter is written from layout 32, the timestamps from 39 and the
     * layer id from 43; add=true also stamps creationdatetime. Uses g_dateFormater directly.
     */
    public ContentValues valuesForComplexObject(VSComplexObject obj, boolean add) {
        ContentValues values = new ContentValues();
        values.put("name", obj.name);
        values.put("type", VSComplexObject.complexObjectType2Int(obj.type));
        values.put("comment", obj.comment != null ? obj.comment : "");
        values.put("code", obj.code != null ? obj.code : "");
        if (_db_version > 31) {
            values.put("parameter", obj.parameter);
        }
        if (_db_version >= 39) {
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

    /**
     * Writes the point in three forms: the stored system with numeric n/e/h, WGS84 lat/lon/alt,
     * and the current working system as formatted text from coordinateToStrings. A point without a
     * coordinate stores zeros and empty system ids.
     */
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
        if(coordOriginal != null) {
            n = coordOriginal.n();
            e = coordOriginal.e();
            h = coordOriginal.h();
            csUid = coordOriginal.csid.toString();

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
        values.put("lat", coordOfWGS != null ? coordOfWGS.lat() : 0);
        values.put("lon", coordOfWGS != null ? coordOfWGS.lon() : 0);
        values.put("alt", coordOfWGS != null ? coordOfWGS.alt() : 0);

        // NEH in CWS
        values.put("cwscoordinatesystem", cwsCSUid);
        values.put("cwsn", cwsN);
        values.put("cwse", cwsE);
        values.put("cwsh", cwsH);
        // The datetime, representation and layer columns are written only for layouts that have
        // them.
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

    /**
     * Splits each color into 0-255 channels, so 0x80FF0000 becomes r 255, g 0, b 0, a 128.
     * linetype is written from layout 41.
     */
    public ContentValues valuesForLayer(Layer layer) {
        ContentValues values = new ContentValues();
        if (layer != null) {
            values.put("visible", layer.visible ? 1 : 0);
            values.put("sign", layer.sign);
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

	/**
	 * Builds an RTKBase row. The GUID columns come from base.guid, which must be set; the position
	 * is converted to working-system text; PositionCWSCS comes from getCWSId, which needs "CS_CWS"
	 * to be set. The keys "name" and "baseid" reach Name and BaseId because SQLite column names
	 * are case-insensitive.
	 */
	public ContentValues valuesForRTKBase(RTKBase base) {
		ContentValues values = new ContentValues();
		ConvertAndFormat converter = ConvertAndFormat.getInstance();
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
        
        // Receiver ids are written from layout 12 and the vertical offset from layout 14.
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

    /**
     * Writes only visibility, width, the line color channels and, from layout 41, the line type.
     */
    public ContentValues valuesForRepresentation(MapRepresentation repres) {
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
     * Builds a survey info row from epoch p and object jso, which must not be null. Tilt columns
     * are written only when the LevelQ data has values, and version gates choose between the epoch
     * count columns.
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

        boolV = p.levelq_receiver != null && p.levelq_receiver.hasQ;
        values.put("HASQ", boolV);
        if (boolV) {
            values.put("Q00", p.levelq_receiver.q00);
            values.put("Q01", p.levelq_receiver.q01);
            values.put("Q02", p.levelq_receiver.q02);
            values.put("Q12", p.levelq_receiver.q12);
        }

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
		// GDOP is the square root of the summed squares of HDOP, VDOP and TDOP, and PDOP leaves
		// TDOP out: HDOP 0.6, VDOP 0.8 and TDOP 0.75 give PDOP 1.0 and GDOP 1.25.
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
        // Layouts before 20 have only epochcounted, which receives the total.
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

	/**
	 * Builds a tab_SurveyPoints row. The working-system text comes from converting the coordinate
	 * returned by getCoordinateClone. The id column is included only when dbid is positive, which
	 * is why updateSurveyPointInDataBase clears dbid first. The flags record which coordinate
	 * forms exist, so extractSurveyPointFromCursor knows what to read.
	 */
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
			cws = p.position.getCoordinateClone();
			converter.toCWS(cws);
			astrCWS = converter.coordinateToStrings(cws);
			cwsCsGuid = cws.csid;
		}
		if (astrCWS != null && astrCWS.length > 2) {
			cwsN = astrCWS[0];
			cwsE = astrCWS[1];
			cwsH = astrCWS[2];
		}
		String cwsCsId = cwsCsGuid != null && cwsCsGuid.guid != null ? cwsCsGuid.toString() : "";
		if (p.dbid > 0L) {
			values.put("id", p.dbid);
		}
		values.put("name", correctName(p.name));
		values.put("comment", p.description != null ? p.description : "");
		values.put("code", p.code != null ? p.code : "");
		// coordinatesystem is stored empty; the extractor does not read it.
		values.put("coordinatesystem", "");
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
		
		// The origin and NEH blocks exist from layout 18. refFrame and rtcm3CS are written from
		// layout 25, and only together with an NEH coordinate.
		if (_db_version>=18) {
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
                // The second position and the geoid undulation are written only when the position
                // has one; hasCoordinates2 is written in every case from layout 28.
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
		
	/**
	 * Full trajectory header row, used when recording starts; id is included only when positive.
	 */
	public ContentValues valuesForTrajectory(SurveyTrajectory traj) 
	{
		ContentValues values = new ContentValues();
				
		if (traj.dbid>0)
			values.put("id", traj.dbid); 
		
		values.put("name", correctName(traj.name));
		values.put("comment", (traj.description!=null) ? traj.description : "");
		values.put("code", (traj.code!=null) ? traj.code : "");
			
		values.put("baseLat",(traj.base!=null && traj.base.guid!=null) ? traj.base.guid.latitude() : 0.0);
		values.put("baseLon",(traj.base!=null && traj.base.guid!=null) ? traj.base.guid.longitude() : 0.0);
		values.put("baseAlt",(traj.base!=null && traj.base.guid!=null) ? traj.base.guid.altitude() : 0.0);
		
		values.put("antennaID",traj.antenna_id);
		values.put("antennaHeight",traj.antenna_height);
		values.put("antennaHeightType",traj.isAntennaHeightSlant ? 1 : 0);
					
		values.put("surveyinfo", traj.survey_info_id);
			
		values.put("begintime",traj.starttime);
		values.put("endtime",traj.endtime);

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
	
	/**
	 * Reduced header row used by updateSurveyTrajectoryInDataBase. Antenna and time columns are
	 * left out, so an update keeps them.
	 */
	public ContentValues valuesForSurveyTrajectory(SurveyTrajectory traj) 
	{
		ContentValues values = new ContentValues();
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
				
		if (traj.dbid>0)
			values.put("id", traj.dbid); 
		
		values.put("name", correctName(traj.name));
		values.put("comment", (traj.description!=null) ? traj.description : "");
		values.put("code", (traj.code!=null) ? traj.code : "");
		values.put("baseLat", (traj.base!=null && traj.base.guid!=null) ? traj.base.guid.latitude() : 0.0);
		values.put("baseLon", (traj.base!=null && traj.base.guid!=null) ? traj.base.guid.longitude() : 0.0);
		values.put("baseAlt", (traj.base!=null && traj.base.guid!=null) ? traj.base.guid.altitude() : 0.0);
			
		values.put("surveyinfo", traj.survey_info_id);
			
		if (_db_version >= 12)
		{
			values.put("surveySettings", traj.survey_settings_id);
			values.put("correctionSource", traj.survey_correction_source_id);
			values.put("gnssReceiver", traj.survey_gnss_receiver_id);
		}
			
		return values;
	}
	
	
	/**
	 * Builds an epoch row: working-system text from the epoch's coordinate, lat/lon/hgt when
	 * present, and from layout 37 the BLH and NEH flags with the NEH values in the
	 * nOrigin/eOrigin/hOrigin columns. ep must not be null; the survey info id comes from the
	 * trajectory.
	 */
	public ContentValues valuesForTrajectoryEpoch(GPSEpoch ep, SurveyTrajectory traj) 
	{
		String cws_north = "",cws_east="",cws_height="";
		String coordinateSystem = "";
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();

		if (ep != null)
		{
			Coordinate coord = ep.getCoordinateClone();
				
			if (coord != null)
			{
				Coordinate cws = coord.clone();
				cnv.toCWS(cws);
				String []cws_str = cnv.coordinateToStrings(cws);
				coordinateSystem = cws.csid.toString();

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
	

	/**
	 * Builds a TS point row in the same three forms as valuesForDesignPoint, plus the measurement,
	 * correction source, settings and instrument ids; measurement_id is 0 when there is no
	 * measurement.
	 */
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

	/**
	 * Same as valuesForTSPoint for stations, adding the instrument height and leaving out
	 * representation and layer.
	 */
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
	
	/**
	 * Angles and distance are written only when hasHAVAD is set and none of the three is NaN. NaN
	 * heights, refraction and temperature are left out, so their columns stay NULL.
	 */
	public ContentValues valuesForTSMeasurement(TSMeasurement ts) 
	{
		ContentValues values = new ContentValues();
		
		values.put("fromStation", ts.fromPoint);
		values.put("toPoint",ts.toPoint);
		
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
	 * Parses "key=value|key=value" into ContentValues as text. Each piece is split at its first
	 * '=', so "code=A=B" gives code "A=B", and pieces without '=' are skipped. Keys the current
	 * layout lacks (tilt keys before 34, RTPK before 38) are dropped, because insert fails on an
	 * unknown column.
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
			
			if (_db_version < 34 && (key.equals("HASQ") || key.equals("QCCompass") || key.equals("QCInclX") || key.equals("QCInclY")) ) 
				continue;
			
			if (_db_version < 38 && (key.equals("RTPK"))) 
				continue;		

			values.put(key, kv.substring((equal+1)));
		}

		return values;
	}
	
	/**
	 * Records the point id, the cleaned name and the converter's reference frame; the RTCM3 system
	 * id and info are added only when that frame is RTCM3.
	 */
	public ContentValues valuesRTCM3CSForPoint(SurveyObject obj) 
	{
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
				
		ContentValues values = new ContentValues();
		String oname = correctName(obj.name);

		values.put("surveypointid", obj.dbid);
		values.put("surveypointname", oname);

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
	 * Moves an RTK base to a new coordinate and shifts its survey points with it. The base's
	 * current values are first copied into tab_VBRTKRTKBases, then its tab_RTKBases row is
	 * rewritten with the new position. Returns how many survey points were updated.
	 */
	public int vbrtkBaseToDataBase(RTKBase vb, Coordinate new_base_coordinate, ArrayList ptlist)
	{		
		int count = 0;
		findVBRTKBaseByGUID(vb.guid);
		
		// Shift applied to every point of this base: moving the base from latitude 10.0 to
		// 10.00001 adds 0.00001 to each point's latitude.
		double lat_diff = new_base_coordinate.lat() - vb.latitude;
		double lon_diff = new_base_coordinate.lon() - vb.longitude;
		double alt_diff = new_base_coordinate.alt() - vb.altitude;
		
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
			
				// When a saved copy of the point exists in tab_VBRTKSurveyPoints, the point's
				// position and antenna data are first reset from it; otherwise the point is saved
				// there before it is shifted.
				if (sp.base != null && sp.base.equals(vb))
				{										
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
						// Lat/lon/alt all get the differences. The NEH coordinate keeps north and
						// east, and only its height gets the altitude difference.
						sp.position.setLatLonHgt(coord_lla_original.lat() + lat_diff , coord_lla_original.lon() + lon_diff, coord_lla_original.alt() + alt_diff);
					}
					Coordinate coord_neh_original = sp.position!=null?sp.position.getCoordinateNEH():null;
					if (coord_neh_original!=null)
					{
						sp.position.setNEH(coord_neh_original.n() + 0.0  , coord_neh_original.e() + 0.0, coord_neh_original.h() + alt_diff,coord_neh_original.csid);						
					}						
					
					// Each point is written back by name.
					if (updateSurveyPointInDataBase(sp.name,sp)) count++;
				}								
			}
		}
		
		return count;
	}	
	


	/**
	 * Appends a history row with the priority, the message and the current timestamp; returns
	 * false when the database is closed or the insert fails. Callers in this class pass priority
	 * 1.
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
