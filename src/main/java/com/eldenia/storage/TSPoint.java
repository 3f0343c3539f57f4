/*
 * Holds one total-station survey point for the map, list, calendar and attribute import/export
 * code. It keeps identity and metadata fields, a Coordinate and a TSMeasurement. Heights, angles,
 * slope distance, RMS and station name are read from the measurement through getters that return
 * 0.0 or an empty string when it is absent. The coordinate setters write into whatever Coordinate
 * object is current, so a call to setCoordinates changes which object later setEasting,
 * setNorthing, setHeight and setCSID calls modify.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.attributes.AttrImport;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;

public class TSPoint implements PointMapItem, ListItem, CalendarItem, Serializable, Cloneable {
    private static final long serialVersionUID = 12;
    /**
     * Each label goes through __, which returns its argument unchanged, so each constant equals
     * its literal text.
     */
    static final String string_name = __("Name");
    static final String string_code = __("Code");
    static final String string_comment = __("Comment");
    static final String string_from_point = __("Station");
    static final String string_mark_height = __("Mark Height");
    static final String string_mark_offset = __("Mark Offset");
    static final String string_instrument_height = __("Instrument Height");
    static final String string_ha = __("HA");
    static final String string_va = __("ZA");
    static final String string_sd = __("SD");
    static final String string_rms = __("RMS");
    static final String string_layerid = __("Layer Id");
    public long dbid = 0;
    public String name;
    public String description;
    public String code;
    public FeatureCodeFeatureValue[] featurecodevalues;
    public long representation;
    /**
     * Created up front so the coordinate setters can write to it without a null check; if
     * setCoordinates is given null, those setters throw NullPointerException.
     */
    protected Coordinate coordinate = new Coordinate();
    /**
     * This may be null: every measurement-based getter checks it and falls back to a default
     * instead of throwing.
     */
    public TSMeasurement measurement = new TSMeasurement();
    public TSStation base = null;
    
    // Localization hook; currently returns the text unchanged.
    public static String __(String text) {
        return text;
    }

    public long survey_settings_id = 0;
    public long survey_correction_source_id = 0;
    public long total_station_id = 0;
    /**
     * getTime returns this only when measurement is null; otherwise the measurement's starttime
     * wins, even if that is null or empty.
     */
    public String time = "";
    public boolean isStakedOut = false;
    public long layerid = 0;
    boolean selected = false;
    boolean visible = true;

    @Override
    public TSPoint clone() {
        // The copy shares the strings and the scalar values. featurecodevalues gets a new array,
        // but it is a shallow copy, so both points still share its elements. coordinate and
        // measurement are copied through their own clone methods. base and visible are not copied,
        // so the copy keeps the defaults null and true.
        TSPoint clone = new TSPoint();
        clone.dbid = this.dbid;
        clone.name = this.name;
        clone.description = this.description;
        clone.code = this.code;
        clone.featurecodevalues = this.featurecodevalues != null ? this.featurecodevalues.clone() : null;
        clone.coordinate = this.coordinate != null ? this.coordinate.clone() : null;
        clone.measurement = this.measurement != null ? this.measurement.clone() : null;
        clone.selected = this.selected;
        clone.time = this.time;
        clone.survey_settings_id = this.survey_settings_id;
        clone.survey_correction_source_id = this.survey_correction_source_id;
        clone.total_station_id = this.total_station_id;
        clone.isStakedOut = this.isStakedOut;
        clone.layerid = this.layerid;
        return clone;
    }

    @Override
    public BBox getBounds() {
        Coordinate clone = getCoordinateClone();
        // The conversion result is not used from a return value, so it must act on the passed
        // object. Passing a copy keeps the stored coordinate in its own system. Components 0 and 1
        // are then narrowed to float.
        ConvertAndFormat.getInstance().toWGS84(clone);
        return new BBox((float) clone.c[0], (float) clone.c[1], 0);
    }

    @Override
    @AttrExport(name = "Code")
    public String getCode() {
        return code;
    }

    @Override
    public long getDbId() {
        return dbid;
    }

    @Override
    @AttrExport(name = "Name")
    public String getName() {
        return name;
    }

    @Override
    @AttrExport(name = "Comment")
    public String getComment() {
        return description;
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }

    /**
     * Gets the coordinate reference to the raw internal coordinate
     */
    @AttrExport(name = "")
    public Coordinate getCoordinate() {
        return coordinate;
    }

    /**
     * Gets a cloned version of the coordinate for ease of coordinate transformation.
     */
    @Override
    public Coordinate getCoordinateClone() {
        Coordinate c = this.coordinate;
        return c != null ? c.clone() : null;
    }

    @Override
    public String getTime() {
        TSMeasurement m = measurement;
        // The measurement takes priority over the time field whenever measurement is non-null.
        String t = m != null ? m.starttime : time;
        return t;
    }

    @AttrExport(name = "Layer Id")
    public int getLayerId() {
        // Narrowing cast: a layerid above Integer.MAX_VALUE wraps around, for example 4294967301
        // (2^32 + 5) becomes 5.
        return (int) layerid;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public int getDrawableImage() {
        return R.drawable.point_ts;
    }


    @Override
    public boolean intersects(Box b) {
        // This always reports no intersection, whatever box is passed.
        return false;
    }

    @Override
    public int getDbType() {
        // TSStation overrides this to return 7.
        return 4;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setCSID (CSGUID CSID) {
        // Writes into the current coordinate object, which setCoordinates may have replaced with
        // one the caller still holds.
        coordinate.csid = CSID;
    }

    public void setCoordinates (Coordinate coordinates) {
        // Stores the caller's reference itself, so later edits through either reference are seen
        // by both.
        coordinate = coordinates;
    }

    @AttrImport(scalable = true)
    public void setEasting (double Easting) {
        coordinate.setE(Easting);
    }

    @AttrImport(scalable = true)
    public void setNorthing (double Northing) {
        coordinate.setN(Northing);
    }

    public void setHeight (double Height) {
        coordinate.setH(Height);
    }

    @AttrImport(name = "Name")
    public void setName(String name) {
        this.name = name;
    }


    @AttrExport(name = "Mark Height")
    public double getMarkHeight() {
        TSMeasurement m = measurement;
        // Mark height, its offset, instrument height and RMS depend only on measurement being
        // non-null, not on hasHAVAD.
        return m != null ? m.mark_height : 0.0;
    }

    @AttrExport(name = "Mark Offset")
    public double getMarkHeightOffset() {
        TSMeasurement m = measurement;
        return m != null ? m.mark_height_offset : 0.0;
    }

    @AttrExport(name = "Instrument Height")
    public double getInstrumentHeight() {
        TSMeasurement m = measurement;
        return m != null ? m.instrument_height : 0.0;
    }

    public double getHAVal() {
        TSMeasurement m = measurement;
        double val = 0.0;
        // The angle and distance values count only when hasHAVAD is set; otherwise the result is
        // 0.0 even if ha holds a value.
        if (m != null && m.hasHAVAD) {
            val = m.ha;
        }
        return val;
    }

    public double getVAVal() {
        TSMeasurement m = measurement;
        double val = 0.0;
        if (m != null && m.hasHAVAD) {
            // The vertical angle is derived from the zenith angle as 90 - za, for example za 85
            // gives 5 and za 95 gives -5.
            val = 90 - m.za;
        }
        return val;
    }

    @AttrExport(name = "HA")
    public String getHA() {
        ConvertAndFormat c = ConvertAndFormat.getInstance();
        TSMeasurement m = measurement;
        String hastring = "";
        if (m != null && m.hasHAVAD) {
            // The numeric angle is formatted by the shared ConvertAndFormat instance; with no
            // usable measurement the result is an empty string.
            hastring = c.angleToString(m.ha);
        }
        return hastring;
    }

    @AttrExport(name = "VA")
    public String getVA() {
        ConvertAndFormat c = ConvertAndFormat.getInstance();
        TSMeasurement m = measurement;
        String vastring = "";
        if (m != null && m.hasHAVAD) {
            // The same 90 - za conversion as getVAVal, applied before formatting.
            vastring = c.angleToString(90 - m.za);
        }
        return  vastring;
    }

    @AttrExport(name = "ZA")
    public String getZA() {
        ConvertAndFormat c = ConvertAndFormat.getInstance();
        TSMeasurement m = measurement;
        String zastring = "";
        if (m != null && m.hasHAVAD) {
            zastring = c.angleToString(m.za);
        }
        return zastring;
    }

    @AttrExport(name = "SD")
    public double getSD() {
        TSMeasurement m = measurement;
        double sd = 0.0;
        if (m != null && m.hasHAVAD) {
            // Slope distance, with the same hasHAVAD gate as the angles.
            sd = m.distance;
        }
        return sd;
    }

    @AttrExport(name = "RMS")
    public double getRMS() {
        TSMeasurement m = measurement;
        return m != null ? m.hrms : 0.0;
    }

    @AttrExport(name = "Station")
    public String getStationName() {
        TSMeasurement m = measurement;
        // Returns an empty string when either the measurement or its fromPoint is null, so callers
        // never receive null.
        return m != null && m.fromPoint != null ? m.fromPoint : "";
    }
}
