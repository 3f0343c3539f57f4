/*
 * Holds one surveyed point or trajectory record and turns its fields and GNSS epoch data into
 * formatted values for attribute export, lists, maps and calendars. Most exported quantities come
 * as three overloads: the index form ignores its index and calls the no-argument form, which
 * passes a null epoch to the epoch form. The epoch forms return 0, "0" or "" for a null epoch.
 * RTPK text is read with plain substring searches rather than a parser. clone(SurveyObject) fills
 * a caller-supplied instance, and a date formatter, an offset flag and a unit are static and
 * shared by every instance.
 */
package com.eldenia.storage;

import android.util.Pair;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cs.xyz2enu;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SurveyObject implements ListItem, MapItem, CalendarItem, Cloneable {
    /**
     * OBJECT_UNKNOWN is the default and falls into the fallback branch of getDbType,
     * getDrawableImage and getMapItemType.
     */
    public enum EObjectType {
        OBJECT_UNKNOWN, OBJECT_POINT, OBJECT_TRAJECTORY
    }
    /**
     * Returns its argument unchanged, so every label below equals its literal text;
     * getRTPKSolutionType also passes its result through here.
     */
    static String __(String src) {
        return src;
    }

    static final String string_name = __("Name");
    static final String string_base_id = __("BaseID");
    static final String string_code = __("Code");
    static final String string_comment = __("Comment");
    static final String string_antenna_info = __("Antenna Info");
    static final String string_antenna_height_type = __("Antenna Height Type");
    static final String string_antenna_vertical_offset = __("Antenna Vertical Offset");
    static final String string_antenna_id = __("Antenna ID");
    static final String string_antenna_height = __("Antenna Height");
    static final String string_start_time = __("Start Time");
    static final String string_end_time = __("End Time");
    static final String string_solution_type = __("Solution Type");
    static final String string_engine_count = __("Engine Count");
    static final String string_occupation_time = __("Occupation Time");
    static final String string_satellites = __("Satellites");
    static final String string_satellite_count = __("Satellite Count");
    static final String string_hdop = __("HDOP");
    static final String string_vdop = __("VDOP");
    static final String string_tdop = __("TDOP");
    static final String string_gdop = __("GDOP");
    static final String string_pdop = __("PDOP");
    static final String string_inclination_x_receiver = __("Inclination X Receiver");
    static final String string_inclination_y_receiver = __("Inclination Y Receiver");
    static final String string_inclination_matrix_receiver = __("Inclination Martix Receiver");
    static final String string_compass_receiver = __("Compass Receiver");
    static final String string_inclination_x_controller = __("Inclination X Controller");
    static final String string_inclination_y_controller = __("Inclination Y Controller");
    static final String string_inclination_matrix_controller = __("Inclination Martix Controller");
    static final String string_compass_controller = __("Compass Controller");
    static final String string_hrms = __("HRMS");
    static final String string_vrms = __("VRMS");
    static final String string_3drms = __("3DRMS");
    static final String string_cov_matrix = __("Cov.Matrix");
    static final String string_sigma_n = __("SigmaN");
    static final String string_sigma_e = __("SigmaE");
    static final String string_sigma_h = __("SigmaH");
    static final String string_geoidUnd = __("RTCM3 Geoid Undulation");
    static final String string_stakeout = __("Stakeout");
    static final String string_rtk_base = __("RTK Base");
    static final String string_correction_source_id = __("Correction Source Id");
    static final String string_correction_source_mount_point = __("Correction Source Mount Point");
    static final String string_correction_source_name = __("Correction Source Name");
    static final String string_correction_source_protocol = __("Correction Source Protocol");
    static final String string_correction_source_corrections = __("Correction Source Corrections");
    static final String string_rtpk_pos = __("RTPK Pos");
    static final String string_rtpk_rms = __("RTPK RMS");
    static final String string_rtpk_st = __("RTPK Solution Type");
    static final String string_layerid = __("Layer Id");


    private static final long serialVersionUID = 12L;

    /**
     * Selects the name suffix rule in getName(int), the code from getDbType, the icon and the map
     * item type.
     */
    public EObjectType objectType = EObjectType.OBJECT_UNKNOWN;
    /**
     * Returned by getDbId; 0 until assigned.
     */
    public long dbid = 0;

    /**
     * Written by setSelected; when true it takes precedence over the staked-out icon in
     * getDrawableImage.
     */
    boolean selected = false;
    /**
     * Kept in step with stakeout by setStakeoutInfo, which sets it true exactly when the stored
     * info is non-null.
     */
    boolean isStakedOut = false;

    public String name;
    public String antenna_id;
    public double antenna_vertical_offset;
    /**
     * May be null; getBaseID then returns an empty string and both RTK Base getters yield no base
     * coordinate.
     */
    public RTKBase base;
    public double antenna_height;
    /**
     * When true, getAntennaVerticalOffset returns an empty string and antennaHeightToString
     * appends " s" without any offset.
     */
    public boolean isAntennaHeightSlant;
    public String description;
    public String code;
    /**
     * May be null, which getAttributes and getCodeWithAttributes treat as having no attributes.
     */
    public FeatureCodeFeatureValue[] featurecodevalues;
    /**
     * Parsed as yyyy-MM-dd HH:mm:ss by getOccupationTimeSec; starttime is also what getTime
     * reports.
     */
    public String starttime;
    public String endtime;

    /**
     * Used as the occupation-time result when either time string cannot be parsed.
     */
    public int total_epoch_count = 0;
    public int accepted_epoch_count = 0;
    public int rejected_epoch_count = 0;

    /**
     * -1 until a position is assigned; clone copies it unchanged.
     */
    public long filePosition = -1;

    public long survey_info_id = 0;
    public long survey_settings_id = 0;
    public long survey_correction_source_id = 0;
    public long survey_gnss_receiver_id = 0;

    public String hybridRTKFilename;
    public int hybridRTKStatus = 0;
    /**
     * Free text searched by the extractRTPK helpers; a null or empty value makes the RTPK getters
     * return null, "" or NaN.
     */
    public String RTPK;
    /**
     * Narrowed to int by getLayerId.
     */
    public long layerid = 0;
    public long representation = 0;

    boolean visible = true;

    /**
     * Read by getStakeout for the design coordinate; set through setStakeoutInfo so that
     * isStakedOut stays consistent with it.
     */
    StakeoutInfo stakeout;

    /**
     * Static, so it switches vertical-offset display in antennaHeightToString for all instances at
     * once.
     */
    static boolean _shouldShowAntennaOffsets = true;

    static MeasureUnit _units = MeasureUnit.METERS();

    /**
     * Replaces the unit for every instance, because _units is static.
     */
    static public void setMeasureUnits(MeasureUnit units){
        _units = units;
    }

    public SurveyObject(){

    }

    /**
     * Copies this object's fields into aObj and returns the same aObj, so a subclass can pass its
     * own new instance and then copy its extra fields. featurecodevalues is not among the copied
     * fields, so the target keeps whatever array it had.
     */
    public SurveyObject clone(SurveyObject aObj){
        aObj.objectType = objectType;
        aObj.dbid = dbid;
        aObj.name = name;
        aObj.description = description;
        aObj.code = code;
        aObj.antenna_id = antenna_id;
        aObj.antenna_height = antenna_height;
        aObj.isAntennaHeightSlant = isAntennaHeightSlant;
        aObj.antenna_vertical_offset = antenna_vertical_offset;
        aObj.starttime = starttime;
        aObj.endtime = endtime;
        aObj.total_epoch_count = total_epoch_count;
        aObj.accepted_epoch_count = accepted_epoch_count;
        aObj.rejected_epoch_count = rejected_epoch_count;

        try{
            // Only base is deep-copied; if its clone throws, the exception is swallowed before the
            // assignment, and aObj.base keeps its previous value.
            aObj.base = base != null? (RTKBase)base.clone(): null;
        }catch (Exception e){

        }
        aObj.selected = selected;
        aObj.isStakedOut = isStakedOut;
        // Shares the same StakeoutInfo reference, so changes to it are seen through both objects.
        aObj.stakeout = stakeout;
        aObj.filePosition = filePosition;

        aObj.survey_info_id = survey_info_id;
        aObj.survey_correction_source_id = survey_correction_source_id;
        aObj.survey_settings_id = survey_settings_id;

        aObj.survey_gnss_receiver_id = survey_gnss_receiver_id;
        aObj.hybridRTKFilename = hybridRTKFilename;
        aObj.hybridRTKStatus = hybridRTKStatus;
        aObj.RTPK = RTPK;
        aObj.layerid = layerid;
        aObj.representation = representation;
        aObj.visible = visible;

        return aObj;
    }

    /**
     * Drops every "NONE" from antenna_id, trims the result, then adds a space and the height
     * string. For example, antenna_id "NONE" with a vertical height of 1.5 and no offset gives "
     * 1.500" followed by the unit abbreviation, with a leading space because the id part is empty.
     */
    @AttrExport(name = "Antenna Info")
    public String getAntenna(){
        String aI = antenna_id.replace("NONE", "").trim();
        aI = aI + " " + antennaHeightToString(antenna_id, antenna_height,
                isAntennaHeightSlant, antenna_vertical_offset);

        return aI;
    }

    @AttrExport(name = "Antenna Height Type")
    public String getAntennaHeighType(){
        // Reports only the height mode: "slant" when isAntennaHeightSlant is true, otherwise
        // "vert".
        return isAntennaHeightSlant?"slant":"vert";
    }

    @AttrExport(name = "Antenna Vertical Offset")
    public String getAntennaVerticalOffset(){
        // Empty for slant heights, which matches antennaHeightToString dropping the offset in that
        // mode.
        String aO = isAntennaHeightSlant? "": heightToStringWithUnits(antenna_vertical_offset);
        return aO;
    }

    @AttrExport(name = "Antenna ID")
    public String getAntID(){
        return antenna_id;
    }

    @AttrExport(name = "Antenna Height")
    public String getAntHeight(){
        return heightToStringWithUnits(antenna_height);
    }

    /**
     * Joins each feature=value pair with commas and adds no separator before the first pair. Two
     * entries height/5 and kind/oak give "height=5,kind=oak". A null array gives "".
     */
    @AttrExport(name = "Attributes")
    public String getAttributes() {
        String attrsT = "";
        if(featurecodevalues != null){
            for(FeatureCodeFeatureValue s:featurecodevalues){
                if(attrsT.length()>0){
                    attrsT += ",";
                }
                attrsT += s.feature + "=" + s.value;
            }
        }

        return attrsT;
    }

    @AttrExport(name = "BaseID")
    public String getBaseID() {
        // Empty string when there is no base; otherwise the base's dbid as text.
        return base!= null? (""+base.dbid) : "";
    }

    @AttrExport(name = "Name")
    public String getName(int index){
        String name1 = name;
        // Only trajectories with index above 0 get a suffix of index+1. Index 2 on "T" gives
        // "T_3", while index 0 and any point keep the plain name.
        if(objectType == EObjectType.OBJECT_TRAJECTORY && index > 0){
            name1 = name + "_" + String.valueOf(index+1);
        }
        return name1;
    }

    @Override
    @AttrExport(name = "Name")
    public String getName() {
        return name;
    }

    @Override
    @AttrExport(name = "Code")
    public String getCode() {
        return code;
    }

    @Override
    @AttrExport(name = "Comment")
    public String getComment() {
        return description;
    }

    @AttrExport(name = "Code with Attributes")
    public String getCodeWithAttributes() {
        // Starts from code and adds a comma only when the text built so far is non-empty. Code
        // "TREE" with height=5 gives "TREE,height=5", and an empty code gives "height=5" with no
        // leading comma.
        String codenAttrsT = code;
        if(featurecodevalues != null){
            for(FeatureCodeFeatureValue s:featurecodevalues){
                if(codenAttrsT.length()>0){
                    codenAttrsT += ",";
                }
                codenAttrsT += s.feature + "=" + s.value;
            }
        }

        return codenAttrsT;
    }

    /**
     * Created lazily on the first getOccupationTimeSec call and reused by all instances
     * afterwards.
     */
    static SimpleDateFormat g_dateFormater = null;
    @AttrExport(name = "Occupation Time")
    public String getOccupationTime(int index){
        return getOccupationTimeSec();
    }

    @AttrExport(name = "Occupation Time")
    public String getOccupationTime(){
        return getOccupationTimeSec();
    }

    /**
     * Parses both time strings and returns end minus start in milliseconds, as text. For example,
     * 10:00:00 to 10:01:30 on the same day gives "90000". Any exception, including a null or
     * malformed time, falls through to total_epoch_count.
     */
    public String getOccupationTimeSec(){
        if(g_dateFormater == null) {
            g_dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }
        try {
            Date d1 = g_dateFormater.parse(starttime);
            Date d2 = g_dateFormater.parse(endtime);
            return "" + (d2.getTime() - d1.getTime());
        } catch (Exception e) {
        }

        return ""+total_epoch_count;
    }

    @AttrExport(name = "Satellites")
    public String getSatNum(int index){
        return getSatNum();
    }

    @AttrExport(name = "Satellites")
    public String getSatNum(){
        return getSatNum(null);
    }

    /**
     * Builds a plus-joined list of six per-system counts in a fixed order: GPS, GLONASS, GAL, BDU,
     * QZSS, IRNSS. Counts of 8 and 5 with the rest 0 give "8+5+0+0+0+0". A null epoch gives "0".
     */
    public String getSatNum(GPSEpoch epoch){
        String s = "0";
        if(epoch != null){
            s =  "" + epoch.number_of_GPS + "+"
                    + epoch.number_of_GLONASS + "+"
                    + epoch.number_of_GAL + "+"
                    + epoch.number_of_BDU + "+"
                    + epoch.number_of_QZSS + "+"
                    + epoch.number_of_IRNSS;
        }
        return s;
    }

    @AttrExport(name = "Satellite Count")
    public String getSatCount(int index){
        return getSatCount();
    }

    @AttrExport(name = "Satellite Count")
    public String getSatCount(){
        return getSatCount(null);
    }

    public String getSatCount(GPSEpoch epoch){
        String s = "0";
        if(epoch != null){
            // Sums five fields: number_of_GPS, number_of_GLONASS, number_of_GAL, number_of_BDU and
            // number_of_IRNSS. Counts of 8, 5 and 3 in the first three give "16".
            int satCount = epoch.number_of_GPS
                        + epoch.number_of_GLONASS
                        + epoch.number_of_GAL
                        + epoch.number_of_BDU
                        + epoch.number_of_IRNSS;

            s = "" + satCount;
        }
        return s;
    }

    @AttrExport(name = "Satellite System Count")
    public String getSatSystemCount(){
        return getSatSystemCount(null);
    }

    public String getSatSystemCount(GPSEpoch epoch){
        String s = "0";
        if(epoch != null){
            // Counts the systems with at least one satellite among seven fields, SBAS included.
            // GPS 8 and GLONASS 5 with all others 0 give "2".
            int satSysCount = 0;
            if(epoch.number_of_GPS > 0){
                satSysCount ++;
            }
            if(epoch.number_of_GLONASS > 0){
                satSysCount ++;
            }
            if(epoch.number_of_GAL > 0){
                satSysCount ++;
            }
            if(epoch.number_of_BDU > 0){
                satSysCount ++;
            }
            if(epoch.number_of_QZSS > 0){
                satSysCount ++;
            }
            if(epoch.number_of_SBAS > 0){
                satSysCount ++;
            }
            if(epoch.number_of_IRNSS > 0){
                satSysCount ++;
            }

            s = "" + satSysCount;
        }
        return s;
    }

    /**
     * As with the other DOP and RMS getters, the index is ignored and the no-argument path passes
     * a null epoch, so on this class the result is 0.
     */
    @AttrExport(name = "HDOP", points = 2)
    public double getHDOP(int index){
        return getHDOP();
    }

    @AttrExport(name = "HDOP", points = 2)
    public double getHDOP(){
        return getHDOP(null);
    }

    public double getHDOP(GPSEpoch epoch){
        if(epoch != null) {
            return epoch.hdop;
        }else{
            return 0;
        }
    }

    @AttrExport(name = "VDOP", points = 2)
    public double getVDOP(int index){
        return getVDOP();
    }

    @AttrExport(name = "VDOP", points = 2)
    public double getVDOP(){
        return getVDOP(null);
    }

    public double getVDOP(GPSEpoch epoch){
        if(epoch != null) {
            return epoch.vdop;
        }else{
            return 0;
        }
    }

    @AttrExport(name = "TDOP", points = 2)
    public double getTDOP(int index){
        return getTDOP();
    }

    @AttrExport(name = "TDOP", points = 2)
    public double getTDOP(){
        return getTDOP(null);
    }

    public double getTDOP(GPSEpoch epoch){
        if(epoch != null) {
            return epoch.tdop;
        }else{
            return 0;
        }
    }

    @AttrExport(name = "GDOP", points = 2)
    public double getGDOP(int index){
        return getGDOP();
    }

    @AttrExport(name = "GDOP", points = 2)
    public double getGDOP(){
        return getGDOP(null);
    }

    public double getGDOP(GPSEpoch epoch){
        if(epoch != null) {
            double hd = epoch.hdop;
            double vd = epoch.vdop;
            double td = epoch.tdop;
            // Combines the three components as a root sum of squares. hdop 0.9, vdop 1.2 and tdop
            // 2.0 give sqrt(0.81+1.44+4.0) = 2.5.
            return Math.sqrt(hd*hd + vd*vd + td*td);
        }else{
            return 0;
        }
    }

    @AttrExport(name = "PDOP", points = 2)
    public double getPDOP(int index){
        return getPDOP();
    }

    @AttrExport(name = "PDOP", points = 2)
    public double getPDOP(){
        return getPDOP(null);
    }

    public double getPDOP(GPSEpoch epoch){
        if(epoch != null) {
            double hd = epoch.hdop;
            double vd = epoch.vdop;
            // Root sum of squares of hdop and vdop only. 0.9 and 1.2 give sqrt(0.81+1.44) = 1.5.
            return Math.sqrt(hd*hd + vd*vd);
        }else{
            return 0;
        }
    }

    @AttrExport(name = "Inclination X Receiver")
    //result is in degrees
    public String getInclXReceiver(int index){
        return getInclXReceiver();
    }

    @AttrExport(name = "Inclination X Receiver")
    public String getInclXReceiver(){
        return getInclXReceiver(null);
    }

    /**
     * Returns "" unless the epoch has receiver level data with hasQ set. Otherwise the value is
     * converted from radians to degrees with two decimals in US locale, so 0.01 rad gives "0.57".
     */
    public String getInclXReceiver(GPSEpoch epoch){
        if(epoch != null){
            LevelQ lq = epoch.levelq_receiver;
            if(lq != null && lq.hasQ){
                double d = epoch.getInclinationXReceiver();
                return String.format(Locale.US,"%.2f", d*180/(Math.PI));
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    @AttrExport(name = "Inclination Y Receiver")
    //result is in degrees
    public String getInclYReceiver(int index){
        return getInclYReceiver();
    }


    @AttrExport(name = "Inclination Y Receiver")
    public String getInclYReceiver(){
        return getInclYReceiver(null);
    }

    public String getInclYReceiver(GPSEpoch epoch){
        if(epoch != null){
            LevelQ lq = epoch.levelq_receiver;
            if(lq != null && lq.hasQ){
                double d = epoch.getInclinationYReceiver();
                return String.format(Locale.US,"%.2f", d*180/(Math.PI));
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    @AttrExport(name = "Inclination Martix Receiver")
    public String getInclMatixReceiver(int index){
        return getInclMatixReceiver();
    }

    @AttrExport(name = "Inclination Martix Receiver")
    public String getInclMatixReceiver(){
        return getInclMatixReceiver(null);
    }

    /**
     * Writes the four components q00, q01, q02 and q12 with four decimals and semicolons. The US
     * locale keeps '.' as the decimal separator so that ';' and ',' never mix. Without hasQ data
     * the result is "".
     */
    public String getInclMatixReceiver(GPSEpoch epoch){
        String str = "";
        if(epoch != null){
            LevelQ lq = epoch.levelq_receiver;
            if(lq != null && lq.hasQ){
                Locale lc = Locale.US;
                str = String.format(lc, "%.4f", lq.q00)
                        + ";" + String.format(lc, "%.4f", lq.q01)
                        + ";" + String.format(lc, "%.4f", lq.q02)
                        + ";" + String.format(lc, "%.4f", lq.q12);
            }
        }
        return str;
    }

    @AttrExport(name = "Compass Receiver")
    //result is in degrees
    public String getCompassReceiver(int index){
        return getCompassReceiver();
    }

    @AttrExport(name = "Compass Receiver")
    public String getCompassReceiver(){
        return getCompassReceiver(null);
    }

    public String getCompassReceiver(GPSEpoch epoch){
        if(epoch != null){
            LevelQ lq = epoch.levelq_receiver;
            if(lq != null && lq.hasQ){
                // Zero decimals after the radian-to-degree conversion, so 1.5708 gives "90".
                double d = lq.getCompassTrue();
                return String.format(Locale.US,"%.0f", d*180/(Math.PI));
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    @AttrExport(name = "Inclination X Controller")
    //result is in degrees
    public String getInclXController(int index){
        return getInclXController();
    }

    @AttrExport(name = "Inclination X Controller")
    public String getInclXController(){
        return getInclXController(null);
    }

    public String getInclXController(GPSEpoch epoch){
        if(epoch != null){
            // Same rules as the receiver variants, but reads levelq_controller and the controller
            // inclination getters.
            LevelQ lq = epoch.levelq_controller;
            if(lq != null && lq.hasQ){
                double d = epoch.getInclinationXController();
                return String.format(Locale.US,"%.2f", d*180/(Math.PI));
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    @AttrExport(name = "Inclination Y Controller")
    //result is in degrees
    public String getInclYController(int index){
        return getInclYController();
    }


    @AttrExport(name = "Inclination Y Controller")
    public String getInclYController(){
        return getInclYController(null);
    }

    public String getInclYController(GPSEpoch epoch){
        if(epoch != null){
            LevelQ lq = epoch.levelq_controller;
            if(lq != null && lq.hasQ){
                double d = epoch.getInclinationYController();
                return String.format(Locale.US,"%.2f", d*180/(Math.PI));
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    @AttrExport(name = "Inclination Martix Controller")
    public String getInclMatixController(int index){
        return getInclMatixController();
    }

    @AttrExport(name = "Inclination Martix Controller")
    public String getInclMatixController(){
        return getInclMatixController(null);
    }

    public String getInclMatixController(GPSEpoch epoch){
        String str = "";
        if(epoch != null){
            LevelQ lq = epoch.levelq_controller;
            if(lq != null && lq.hasQ){
                Locale lc = Locale.US;
                str = String.format(lc, "%.4f", lq.q00)
                        + ";" + String.format(lc, "%.4f", lq.q01)
                        + ";" + String.format(lc, "%.4f", lq.q02)
                        + ";" + String.format(lc, "%.4f", lq.q12);
            }
        }
        return str;
    }

    @AttrExport(name = "Compass Controller")
    //result is in degrees
    public String getCompassController(int index){
        return getCompassController();
    }

    @AttrExport(name = "Compass Controller")
    public String getCompassController(){
        return getCompassController(null);
    }

    public String getCompassController(GPSEpoch epoch) {
        if (epoch != null) {
            LevelQ lq = epoch.levelq_controller;
            if (lq != null && lq.hasQ) {
                double d = lq.getCompassTrue();
                return String.format(Locale.US, "%.0f", d * 180 / (Math.PI));
            } else {
                return "";
            }
        }else{
            return "";
        }
    }


    @AttrExport(name = "HRMS", points = 3, scalable = true)
    public double getHRMS(int index){
        return getHRMS();
    }

    @AttrExport(name = "HRMS", points = 3, scalable = true)
    public double getHRMS(){
        return getHRMS(null);
    }

    public double getHRMS(GPSEpoch epoch){
        if(epoch != null) {
            return epoch.rms_h;
        }else{
            return 0;
        }
    }

    @AttrExport(name = "VRMS", points = 3, scalable = true)
    public double getVRMS(int index){
        return getVRMS();
    }

    @AttrExport(name = "VRMS", points = 3, scalable = true)
    public double getVRMS(){
        return getVRMS(null);
    }

    public double getVRMS(GPSEpoch epoch){
        if(epoch != null) {
            return epoch.rms_v;
        }else{
            return 0;
        }
    }

    @AttrExport(name = "3DRMS", points = 3, scalable = true)
    public double get3DRMS(int index){
        return get3DRMS();
    }

    @AttrExport(name = "3DRMS", points = 3, scalable = true)
    public double get3DRMS(){
        return get3DRMS(null);
    }

    public double get3DRMS(GPSEpoch epoch){
        if(epoch != null) {
            // Root sum of squares of the vertical and horizontal RMS. rms_h 0.03 and rms_v 0.04
            // give 0.05.
            double d =  epoch.rms_v*epoch.rms_v + epoch.rms_h*epoch.rms_h;
            return(Math.sqrt(d));
        }else{
            return 0;
        }
    }

    @AttrExport(name = "Cov.Matrix", scalable = true)
    public String getCovarianceMatrix(){
        return getCovarianceMatrix(null);
    }

    public String getCovarianceMatrix(GPSEpoch epoch){
        if(epoch != null) {
            // Returns one comma-separated line of the epoch's correlation entries in exactly the
            // order written here, with no brackets; a null epoch gives "".
            return "" +epoch.corrMatrixXX+","+
                   epoch.corrMatrixXY+","+
                   epoch.corrMatrixXZ+","+
                   epoch.corrMatrixXT+","+
                   epoch.corrMatrixYY+","+
                   epoch.corrMatrixYZ+","+
                   epoch.corrMatrixYY+","+
                   epoch.corrMatrixZZ+","+
                   epoch.corrMatrixZT;
        }else{
            return "";
        }
    }

    @AttrExport(name = "SigmaN", points = 4,scalable = true)
    public double getSigmaN(int index){
        return getSigmaN();
    }

    @AttrExport(name = "SigmaN", points = 4,scalable = true)
    public double getSigmaN(){
        return getSigmaN(null);
    }

    public double getSigmaN(GPSEpoch epoch){
        // Takes the square root of the north variance at slot 0, so 0.0004 gives 0.02; a negative
        // variance yields -1 instead of NaN.
        double[] sigmas = ComputeSigmaNEH(epoch);
        return sigmas == null || sigmas[0]>=0?Math.sqrt(sigmas[0]):-1;
    }

    @AttrExport(name = "SigmaE", points = 4,scalable = true)
    public double getSigmaE(int index){
        return getSigmaE();
    }

    @AttrExport(name = "SigmaE", points = 4,scalable = true)
    public double getSigmaE(){
        return getSigmaE(null);
    }

    public double getSigmaE(GPSEpoch epoch){

        double[] sigmas = ComputeSigmaNEH(epoch);
        // Slot 2 holds the east variance in ComputeSigmaNEH's layout; a negative value again maps
        // to -1.
        return sigmas == null || sigmas[2]>=0?Math.sqrt(sigmas[2]):-1;
    }

    @AttrExport(name = "SigmaH", points = 4,scalable = true)
    public double getSigmaH(int index){
        return getSigmaH();
    }

    @AttrExport(name = "SigmaH", points = 4,scalable = true)
    public double getSigmaH(){
        return getSigmaH(null);
    }

    public double getSigmaH(GPSEpoch epoch){

        double[] sigmas = ComputeSigmaNEH(epoch);
        // Slot 5 holds the height variance.
        return sigmas == null || sigmas[5]>=0?Math.sqrt(sigmas[5]):-1;
    }

    @AttrExport(name = "RTCM3 Geoid Undulation", scalable = true)
    public double getRTCM3GeoidUndulation(int index){
        return getRTCM3GeoidUndulation();
    }

    @AttrExport(name = "RTCM3 Geoid Undulation", scalable = true)
    public double getRTCM3GeoidUndulation(){
        return getRTCM3GeoidUndulation(null);
    }

    public double getRTCM3GeoidUndulation(GPSEpoch epoch){
        if(epoch != null) {
            // Passes the epoch's geoidUnd through unchanged, and returns 0.0 without an epoch.
            return epoch.geoidUnd;
        }else{
            return 0.0;
        }
    }

    @AttrExport(name = "")
    public Coordinate getCoordinate(){
        return null;
    }

    @AttrExport(name = "")
    public Coordinate getCoordinate(int index){
        return null;
    }

    //extracts the "ENU" list value (projected) or the "BLH" list value (WGS84) from RTPK text
    public static Coordinate extractRTPKCoordinate(String rtpk){
        // The ConvertAndFormat singleton supplies both the string-to-coordinate parser and, for
        // projected text, the current coordinate system id.
        ConvertAndFormat cwsF = ConvertAndFormat.getInstance();
        String projection = extractRTPKText(rtpk, "Projection");
        Coordinate coord = null;
        String coordText;
        // extractRTPKText never returns null, so in practice a missing key or a value of "NONE"
        // selects the WGS84 BLH branch.
        if(projection == null || projection.length() == 0 || projection.equals("NONE")){
            coordText = extractRTPKListText(rtpk, "BLH");
            // Strips any remaining brackets and splits on commas. The list text "1.0,2.0,3.0,"
            // splits into three parts because Java's split drops trailing empty strings.
            coord = cwsF.stringsToCoordinate(coordText
                    .replace("[","")
                    .replace("]","")
                    .split("\\,"),
                    new CSGUID(CSGUID.WGS84GUID()));
        }else{
            // Any other projection value reads the ENU list and interprets it in the current
            // working coordinate system.
            coordText = extractRTPKListText(rtpk, "ENU");
            coord = cwsF.stringsToCoordinate(coordText
                    .replace("[","")
                    .replace("]","")
                    .split("\\,"),
                    cwsF.getCWS().csid);
        }
        return coord;
    }
    //extract only 1,2,3 from "ENU" : [1,2,3] (text up to the next quote)
    static public String extractRTPKListText(String rtpk, String key){
        // Finds the first occurrence of key anywhere in the text, then the first colon after it,
        // then the first double quote after that colon. It returns what lies between the colon and
        // that quote, and an empty input or any missing marker gives "".
        if (rtpk == null || rtpk.length() == 0){
            return "";
        }
        int index = rtpk.indexOf(key);
        if(index == -1){
            return "";
        }
        int index2 = rtpk.indexOf(":", index);
        if(index2 == -1){
            return "";
        }
        int index3 = rtpk.indexOf("\"", index2);
        if(index3 == -1 || index3 == index2){
            return "";
        }
        // For `"ENU" : [1.0,2.0,3.0], "BLH"` the slice is ` [1.0,2.0,3.0], `. Trimming and
        // removing quotes, brackets, CR, LF and braces leave "1.0,2.0,3.0,".
        return rtpk.substring(index2+1, index3)
                .trim()
                .replace("\"", "")
                .replace("[", "")
                .replace("]", "")
                .replace("\r", "")
                .replace("\n", "")
                .replace("}", "");
    }

    //extract only "STD" from "Solution Type" : "STD",
    static public String extractRTPKText(String rtpk, String key){
        // Like extractRTPKListText, but the value ends at the first comma after the colon. Because
        // the key is matched as a plain substring, a key that also appears inside an earlier key
        // or value matches there first.
        if (rtpk == null || rtpk.length() == 0){
            return "";
        }
        int index = rtpk.indexOf(key);
        if(index == -1){
            return "";
        }
        int index2 = rtpk.indexOf(":", index);
        if(index2 == -1){
            return "";
        }
        // A value with no comma after it anywhere in the text yields "".
        int index3 = rtpk.indexOf(",", index2);
        if(index3 == -1 || index3 == index2){
            return "";
        }
        // For `"NumFixed" : 12,` the slice " 12" trims to "12"; surrounding quotes are removed, so
        // `"STD",` gives STD.
        return rtpk.substring(index2+1, index3)
                .trim()
                .replace("\"", "");
    }

    @AttrExport(name = "RTPK Pos")
    public Coordinate getRTPKCoordinate(){
        // Null when there is no RTPK text; otherwise the parsed coordinate, as chosen by the
        // Projection value.
        if(RTPK != null && RTPK.length() != 0){
            Coordinate c = extractRTPKCoordinate(RTPK);
            return c;
        }else{
            return null;
        }
    }

    //Fixed if any ambiguity is fixed, Float if any is unresolved, otherwise Std
    @AttrExport(name = "RTPK Solution Type")
    public String getRTPKSolutionType(){

        if(RTPK != null && RTPK.length() != 0) {
            String numFixed = extractRTPKText(RTPK, "NumFixed");
            String numAmbig = extractRTPKText(RTPK, "NumAmbig");
            int numf = 0;
            int numa = 0;
            try {
                // An unparsable or empty value leaves the count at 0, which the Std branch
                // absorbs.
                numf = Integer.parseInt(numFixed);
            }catch (NumberFormatException e){

            }
            try {
                numa = Integer.parseInt(numAmbig);
            }catch (NumberFormatException e){

            }
            // NumFixed 12 gives "Fixed" whatever NumAmbig holds; NumFixed 0 with NumAmbig 5 gives
            // "Float"; both 0 gives "Std".
            return __((numf>0)?"Fixed" : ((numa>0)?"Float":"Std"));
        }
        else{
            return "";
        }
    }

    @AttrExport(name = "RTPK RMS")
    public double getRTPKRMS(){
        if(RTPK != null && RTPK.length() != 0){
            // Reads the text after the first "Rms" key; a missing key gives "", which
            // string2double turns into NaN.
            String rmsStr = extractRTPKText(RTPK, "Rms");
            return string2double(rmsStr);
        }else{
            return Double.NaN;
        }
    }

    public double string2double(String str){
        try {
            // Accepts a comma as the decimal separator, so "0,015" parses as 0.015; text that
            // still fails to parse yields NaN.
            return Double.parseDouble(str.trim().replace(",","."));
        }catch (NumberFormatException e){
            return Double.NaN;
        }
    }

    /**
     * Like getCoordinate, each Original, WGS84, RTCM3 and Var2 coordinate getter in this class
     * returns null.
     */
    @AttrExport(name = "Original")
    public Coordinate getOriginalCoordinate(int index){
        return null;
    }

    @AttrExport(name = "Original")
    public Coordinate getOriginalCoordinate(){
        return null;
    }

    @AttrExport(name = "WGS84")
    public Coordinate getWGS84Coordinate(int index){
        return null;
    }

    @AttrExport(name = "WGS84")
    public Coordinate getWGS84Coordinate(){
        return null;
    }

    @AttrExport(name = "Original RTCM3")
    public Coordinate getOriginalRTCM3Coordinate(int index){
        return null;
    }

    @AttrExport(name = "Original RTCM3")
    public Coordinate getOriginalRTCM3Coordinate(){
        return null;
    }

    @AttrExport(name = "Original WGS84")
    public Coordinate getOriginalWGS84Coordinate(int index){
        return null;
    }

    @AttrExport(name = "Original WGS84")
    public Coordinate getOriginalWGS84Coordinate(){
        return null;
    }

    //
    //Var2
    //
    @AttrExport(name = "Var2")
    public Coordinate getCoordinate2(int index){
        return null;
    }

    @AttrExport(name = "Var2")
    public Coordinate getCoordinate2(){
        return null;
    }
    @AttrExport(name = "Var2 WGS84")
    public Coordinate getWGS84Coordinate2(int index){
        return null;
    }

    @AttrExport(name = "Var2 WGS84")
    public Coordinate getWGS84Coordinate2(){
        return null;
    }

    @AttrExport(name = "Engine Count")
    public String getEngineCount(int index){
        return getEngineCount();
    }

    @AttrExport(name = "Engine Count")
    public String getEngineCount(){
        return getEngineCount(null);
    }

    public String getEngineCount(GPSEpoch epoch){
        // Returns the epoch's engine count as text, or "0" without an epoch.
        if(epoch != null){
            return String.valueOf(epoch.numberOfRTKEngines);
        }else{
            return "0";
        }
    }

    @AttrExport(name = "Solution Type")
    public String getSolutionType(int index){
        return getSolutionType();
    }

    @AttrExport(name = "Solution Type")
    public String getSolutionType(){
        return getSolutionType(null);
    }

    public String getSolutionType(GPSEpoch epoch){
        if(epoch != null){
            // Starts from GPSEpoch's label for the type code. Only for code 4 with a positive
            // engine count is the count appended, so 3 engines give the label followed by "(3)".
            String s = GPSEpoch.solutionTypeToString(epoch.solution_type);
            if(epoch.solution_type == 4){
                if(epoch.numberOfRTKEngines > 0){
                    s += "(" + epoch.numberOfRTKEngines + ")";
                }
            }
            return s;
        }else{
            return "";
        }
    }

    @AttrExport(name = "Start Time")
    public String getStartTime(){
        return starttime;
    }

    @AttrExport(name = "End Time")
    public String getEndTime(){
        return endtime;
    }

    @AttrExport(name = "RTK Base")
    public Pair<Coordinate,Coordinate> getRTKBase(int index){
        return getRTKBase();
    }

    @AttrExport(name = "RTK Base")
    public Pair<Coordinate,Coordinate> getRTKBase(){
        // Pairs this object's coordinate with the base coordinate; either element can be null and
        // the pair itself is never null.
        Coordinate baseCoord = null;
        if(base != null){
            baseCoord = base.getCoordinate();
        }
        return new Pair<>(getCoordinate(),baseCoord);
    }

    @Override
    public Coordinate getCoordinateClone() {
        return null;
    }

    @AttrExport(name = "RTK Base")
    public Coordinate getRTKBaseCoordinate(int index){
        if(base == null){
            return null;
        }
        // Rebuilds a fresh WGS84 coordinate from the base's latitude, longitude and altitude
        // instead of using base.getCoordinate as getRTKBase does; both overloads behave the same.
        return Coordinate.WGS84Coordinate(base.latitude,
                base.longitude, base.altitude);
    }

    @AttrExport(name = "RTK Base")
    public Coordinate getRTKBaseCoordinate(){
        if(base == null){
            return null;
        }
        return Coordinate.WGS84Coordinate(base.latitude,
                base.longitude, base.altitude);
    }

    @AttrExport(name = "Stakeout")
    public Pair<Coordinate,Coordinate> getStakeout(){
        // The design coordinate stays null unless both the stakeout info and its design are
        // present.
        Coordinate designCoord = null;
        if(stakeout != null && stakeout.design != null)
            designCoord = stakeout.design.cooordinate;
        return new Pair<>(getCoordinate(), designCoord);
    }

    public Pair<Coordinate,Coordinate> getStakeout(int index){
        return getStakeout();
    }

    @AttrExport(name = "Correction Source Id")
    public double getCorrectionSourceId(){
        return survey_correction_source_id;
    }

    @AttrExport(name = "Correction Source Mount Point")
    public double getCorrectionSourceMountPoint(){
        return survey_correction_source_id;
    }

    @AttrExport(name = "Correction Source Name")
    public double getCorrectionSourceName(){
        return survey_correction_source_id;
    }

    @AttrExport(name = "Correction Source Protocol")
    public double getCorrectionSourceProtocol(){
        return survey_correction_source_id;
    }

    @AttrExport(name = "Correction Source Corrections")
    public double  getCorrectionSourceCorrections(){
        return survey_correction_source_id;
    }

    /*result[0] = SigmaNN
    * result[1] = SigmaNE
    * result[2] = SigmaEE
    * result[3] = SigmaNH
    * result[4] = SigmaEH
    * result[5] = SigmaHH*/
    public double[] ComputeSigmaNEH(GPSEpoch g){
        // Rotates the epoch's XYZ covariance into the local north, east and height frame at the
        // epoch's latitude and longitude. It returns null when the epoch has no lat/lon
        // coordinate.
        xyz2enu xyz = new xyz2enu();
        // The order XX, XY, YY, XZ, YZ, ZZ is the packed lower-triangle layout that
        // xyz2enu.ComputeSigmaNEH reads, so reordering these entries mixes up the output
        // variances.
        double[] cxyz = {g.corrMatrixXX,g.corrMatrixXY,g.corrMatrixYY,g.corrMatrixXZ,g.corrMatrixYZ,g.corrMatrixZZ};
        Coordinate coord = g.getCoordinateLatLon();
        if(coord!=null) {
            double phi = coord.lat();
            double lmb = coord.lon();

            double[] cenu = new double[6];
            xyz.ComputeSigmaNEH(cxyz, phi, lmb, cenu);
            return cenu;
        }else{
            return null;
        }
    }

    public String heightToStringWithUnits(double height){
        // Uses the unit from ConvertAndFormat and prints the raw double when none is set.
        MeasureUnit measureUnit = ConvertAndFormat.getInstance().getMeasureUnit();
        if(measureUnit == null){
            return ""+height;
        }
        // Converts meters to the display unit by dividing by toMeterCoefficient. 2.0 m with a
        // coefficient of 0.3048 gives "6.562" followed by the abbreviation.
        double  heightC = height/measureUnit.toMeterCoefficient;
        return String.format(Locale.US, "%1$.3f%2$s", heightC, measureUnit.abbreviation);
    }

    public String antennaHeightToString(String antTypeName,
                                               double antHeight,
                                               boolean isAntHeightSlant,
                                               double antVerticalOffset){
        // Slant heights return early with " s" appended; vertical heights may get "+offset"
        // appended. A height of 1.5 with an offset of 0.1 in meters gives "1.500" plus
        // abbreviation, "+", "0.100" plus abbreviation.
        String s = heightToStringWithUnits(antHeight);
        if(isAntHeightSlant){
            return s + " s";
        }

        // The negated comparison also treats a NaN offset as no offset, and offsets within 0.001
        // of zero are never shown.
        if(!_shouldShowAntennaOffsets ||
                !(Math.abs(antVerticalOffset) > 0.001)){
            return s;
        }

        s += "+" + heightToStringWithUnits(antVerticalOffset);
        return s;
    }

    @Override
    public long getDbId() {
        return dbid;
    }

    @Override
    public String getTime() {
        return starttime;
    }

    @Override
    public long getSize() {
        // This record reports a fixed size of 0 and an empty status; getNumberOfEntries below
        // returns a fixed -1.
        return 0;
    }

    @Override
    public String getStatus() {
        return "";
    }

    public int getNumberOfEntries() {
        return -1;
    }

    @Override
    public int getDbType() {
        // Points map to 1, trajectories to 6, and anything else, including OBJECT_UNKNOWN, to 0.
        if(objectType == EObjectType.OBJECT_POINT){
            return 1;
        }else if(objectType == EObjectType.OBJECT_TRAJECTORY){
            return 6;
        }else{
            return 0;
        }
    }

    @AttrExport(name = "Layer Id")
    public int getLayerId() {
        // The cast keeps only the low 32 bits, so a layerid of 4294967297 is reported as 1.
        return (int)layerid;
    }

    @Override
    public void setSelected(boolean value) {
        this.selected = value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getDrawableImage() {
        // For points, selection wins over stakeout, so a selected staked-out point shows the
        // selected icon; unknown types fall back to the plain point icon.
        if(objectType == EObjectType.OBJECT_POINT){
            if(isSelected()){
                return R.drawable.point_survey_selected;
            }else {
                if (isStakedOut) {
                    return R.drawable.point_survey_stakeout;
                } else {
                    return R.drawable.point_survey;
                }
            }
        }else if(objectType == EObjectType.OBJECT_TRAJECTORY){
            return R.drawable.point_trajectory;
        }else{
            return R.drawable.point_survey;
        }
    }

    public MapItem.MapItemType getMapItemType() {
        if(objectType == EObjectType.OBJECT_POINT){
            return MapItemType.POINT;
        }else if(objectType == EObjectType.OBJECT_TRAJECTORY){
            // Trajectories are reported as AREA; points and unknown types are reported as POINT.
            return MapItemType.AREA;
        }else{
            return MapItemType.POINT;
        }
    }

    @Override
    public boolean intersects(Box b) {
        // This class reports no bounds and no intersection, so spatial lookups built on these two
        // methods never match an instance of this class.
        return false;
    }

    @Override
    public BBox getBounds() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    // Stores the stakeout info and marks the object as staked out when it is set
    public void setStakeoutInfo(StakeoutInfo sinfo){
        stakeout = sinfo;
        // Passing null clears the flag as well, which switches getDrawableImage back to the
        // ordinary point icon.
        isStakedOut = stakeout != null;
    }
}
