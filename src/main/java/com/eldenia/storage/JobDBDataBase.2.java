package com.eldenia.storage;

/**
 * Table and column definitions for the job database, the table declaration
 * list and the keys of the job settings.
 */
public class JobDBDataBase {

    /**
     * Each of these strings holds only column definitions, with no CREATE TABLE, table name or
     * parentheses; the code that builds the statement adds those. The + concatenation inserts no
     * separator, so every fragment except the last must end with a comma. SQL rejects a trailing
     * comma after the last column.
     */
    public final String tabVersions =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "tablename TEXT," +
        "version INTEGER," +
        "subversion INTEGER";

    /**
     * key is the primary key and NOT NULL, so each key has exactly one row. A plain second insert
     * with the same key breaks the uniqueness constraint, so a caller that changes a setting must
     * update or replace the row.
     */
    public final String tabSettings =
        "key TEXT PRIMARY KEY NOT NULL," +
        "value TEXT";

    /**
     * Unquoted column names are case-insensitive in SQL, so Deleted here and deleted in other
     * tables are spelled differently but match the same way.
     */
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
     * Alternative coordinate sets come in groups, each led by an integer has* column:
     * hasOrigCoordinates before latOrigin/lonOrigin/hgtOrigin, hasNEHCoordinates before
     * nOrigin/eOrigin/hOrigin, and hasCoordinates2 before lat2/lon2/hgt2. deleted defaults to 0
     * when an insert omits it.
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
     * Grid values n/e/h and geodetic values lat/lon/alt sit side by side, each with its own
     * coordinate system column.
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
     * Every epoch row must give trajectoryid, because it is NOT NULL. trajectoryname is a separate
     * unconstrained copy, and no part of the schema keeps the two in step.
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

    /**
     * Both file names are NOT NULL, so an image row must give both.
     */
    public final String tabBackgroundImages =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "imagefilename TEXT NOT NULL," +
        "localfilename TEXT NOT NULL";

    /**
     * Codes are keyed by name, with no integer id. A code's text is therefore its identity, and
     * two codes cannot share a name.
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

    public final String tabFeatures =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "code TEXT NOT NULL," +
        "featurename TEXT NOT NULL," +
        "domain INTEGER";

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
     * This table has no primary key, so id is NOT NULL but not unique, and several rows may share
     * one id. Every column except value must be supplied on insert.
     */
    public final String tabFeatureValues =
        "id INTEGER NOT NULL," +
        "type INTEGER NOT NULL," +
        "code TEXT NOT NULL," +
        "feature TEXT NOT NULL," +
        "value TEXT";

    /**
     * This table has no key and no NOT NULL column. Duplicate groups and rows with a null
     * codegroup are accepted.
     */
    public final String tabCodeGroups =
        "codegroup TEXT," +
        "description TEXT," +
        "parent TEXT";

    /**
     * The primary key is the text CSGUID. Every column except Deleted is NOT NULL, so an insert
     * must supply Selected explicitly. Deleted defaults to 0.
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

    /**
     * cs1 and cs2 are required and the vertical systems vs1 and vs2 may be null. The same pattern
     * appears in tab_Datums and tab_TransformationLists.
     */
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

    /**
     * The key here is a text id, unlike the integer ids of most tables.
     */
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

    /**
     * There is no primary key, so the same selectionid, tableid and pointid triple can be stored
     * more than once. Those three columns are NOT NULL.
     */
    public final String tabSelections =
        "selectionid INTEGER NOT NULL," +
        "tableid INTEGER NOT NULL," +
        "pointid INTEGER NOT NULL," +
        "flag INTEGER," +
        "representation INTEGER," +
        "layer INTEGER";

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
     * C_XX through C_TT are the ten upper-triangle entries of a 4x4 matrix over X, Y, Z and T. 4 *
     * 5 / 2 = 10, and the mirrored lower entries have no columns. HASCovMatrix and HASQ are
     * integer columns that come before their groups.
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

    /**
     * Raw data is stored whole as one BLOB per row.
     */
    public final String tabRawDatas =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "data BLOB";

    /**
     * A stakeout refers to its two points by type and name text, not by id. All four of these
     * columns are NOT NULL.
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
     * Antennas are keyed by a text id, and name is required.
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
     * Every history column is NOT NULL, so priority, time and text must all be given.
     */
    public final String tabJobHistory =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "priority INTEGER NOT NULL," +
        "time TEXT NOT NULL," +
        "text TEXT NOT NULL";

    /**
     * Sign, line and font colors are each stored as four separate integer channels: r, g, b and a.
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
     * The primary key is the last column. Its position in the list does not matter to SQL. Nothing
     * makes order_number unique within one complex_object_id, so two parts can share a position.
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

    /**
     * Each alignment row must name its road through roadid, which is NOT NULL. ordernum has no
     * uniqueness constraint within a road.
     */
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

    /**
     * lefttemplate and righttemplate are plain integers with no constraint tying them to
     * tab_RoadXSectionTemplates.
     */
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

    /**
     * A segment needs both roadid and xsectiontemplateid, since both are NOT NULL.
     */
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
     * A media row must give both pntid and pnttype, because they are NOT NULL.
     */
    public final String tabMediaFiles =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "pntid INTEGER NOT NULL," +
        "pnttype INTEGER NOT NULL," +
        "filename TEXT," +
        "filetype INTEGER," +
        "flag INTEGER";

    /**
     * Here cwsn, cwse and cwsh are REAL, while the columns of the same names in the survey, design
     * and epoch tables are TEXT. Code that reads these columns must use the type of the table it
     * reads.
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
     * receiverid is the only required column apart from id.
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

    public final String tabCorrectionSources =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "correctionSource TEXT";

    public final String tabSurveySettings =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "surveySettings TEXT";

    /**
     * pointtype, pointid and pointname are all required. The point's name is stored next to its
     * id.
     */
    public final String tabCoGos =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "task TEXT," +
        "pointtype TEXT NOT NULL," +
        "pointid   INTEGER NOT NULL," +
        "pointname TEXT NOT NULL," +
        "time TEXT," +
        "cogoParamStr TEXT";

    /**
     * The tab_IntermediatePoints entry in _data_base_scheme does not use this field. It carries
     * its own literal, which has name NOT NULL and adds refFrame, rtcm3CS, hasCoordinates2, the
     * lat2/lon2/hgt2 group, geoidUndulation, representation and layer. Changes made here do not
     * reach that table.
     */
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

    public final String tabRTCM3CSes =
        "id INTEGER PRIMARY KEY NOT NULL," +
        "surveypointid INTEGER," +
        "surveypointname INTEGER," +
        "refframe TEXT," +
        "rtcm3cs TEXT," +
        "rtcm3info TEXT";

    /**
     * One declared table: its name, its column list and two version numbers. All four fields are
     * public and non-final, so any holder of the object can change them.
     */
    public class TTableDecl {
        /**
         * Stores the arguments as given, with no checks, so null name or sql values are kept.
         */
        public TTableDecl(String name, String sql, int version1, int version2) {
            this.name = name;
            this.sql = sql;
            this.version1 = version1;
            this.version2 = version2;
        }

        public String name;
        public String sql;
        public int version1;
        public int version2;
    }

    /**
     * Table declarations, read in array order. The position comments number the entries, so
     * inserting an entry anywhere but the end shifts the index of every entry after it. This
     * initializer must stay below the column fields it names, because Java rejects a simple-name
     * forward reference to a later instance field in an initializer. Each JobDBDataBase builds its
     * own array and its own TTableDecl objects, since TTableDecl is an inner class and needs an
     * enclosing instance. tab_RTKBases is the only entry whose second number is not 0. The entries
     * from tab_VBRTKRTKBases onward carry inline literals rather than the fields above. Editing a
     * field such as tabRTKBases or tabGNSSReceivers does not change these entries, and the reverse
     * holds too.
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
     * These strings are the literal key texts stored in tab_Settings.key. Renaming a key's text
     * leaves rows written under the old text in place, and lookups by the new text will not find
     * them.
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
    /**
     * Controller details are stored under keys that share the EquipmentInfo_ prefix.
     */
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
     * Starts as null. Nothing in this class assigns it afterwards.
     */
    public SurveyTrajectory _lastTrajectory;
    public JobDB _job;

    /**
     * Keeps the given job without a null check.
     */
    public JobDBDataBase(JobDB job)
    {
        // Fields already default to null; this assignment only makes the starting state explicit.
        this._lastTrajectory=null;
        this._job=job;
    }


}
