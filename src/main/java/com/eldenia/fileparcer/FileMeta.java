/*
 * Holds the metadata extracted from one receiver data file: name, position, satellite counts, date
 * and time of day, base-station flag and selection state. It implements the map, list and calendar
 * item interfaces so a file can be shown as a map point or a list row. Several interface methods
 * return fixed defaults: no bounds, no database id, and always visible. Status and size come from
 * the attached ReceiverFileInfo when one is set, and are empty or 0 otherwise.
 */
package com.eldenia.fileparcer;

import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

public class FileMeta implements Serializable, MapItem, PointMapItem, ListItem, CalendarItem {
    /**
     * Changing this number makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 7L;

    public String fileName;
    public File fullName;
    public double latitude, longitude, altitude;
    public int number_of_GPS;
    public int number_of_GLONASS;
    public int number_of_GAL;
    public int number_of_SBAS;
    public int receiver_id;
    public int time; // milliseconds of the day
    public int date_year, date_month, date_day;
    public boolean isBase;
    public boolean selected;
    public ReceiverFileInfo rfi;

    public FileMeta() {
        isBase = false;
        selected = false;
        number_of_GPS = 0;
        number_of_GLONASS = 0;
        number_of_GAL = 0;
        number_of_SBAS = 0;
        time = 0;
    }

    @Override
    public int getDrawableImage() {
        return 0;
    }

    @Override
    public BBox getBounds() {
        return null;
    }

    @Override
    public boolean intersects(Box box) {
        return false;
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItemType.POINT;
    }

    @Override
    public com.eldenia.cs.Coordinate getCoordinateClone() {

        // Builds an approximate decimal year: 2020-06-15 gives 2020 + 6/12 + 15/365 ≈ 2020.54.
        // With an unset date the result is 0, which falls to the form without an epoch.
        double t = date_year + (double) date_month / 12d + (double) date_day / 365d;
        if (t > 0 && t > 1970)
            return com.eldenia.cs.Coordinate.WGS84Coordinate(latitude, longitude, altitude, t);
        else
            return com.eldenia.cs.Coordinate.WGS84Coordinate(latitude, longitude, altitude);
    }

    @Override
    public long getDbId() {
        return 0;
    }

    @Override
    public int getDbType() {
        return 0;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public String getCode() {
        return "";
    }

    @Override
    public String getTime() {
        // Seconds are dropped by integer division. For example, time 45296000 gives 45296 s, hour
        // 12 and minute 34, so the result is "2020-06-15 12:34".
        int time_sec = time / 1000;
        int hour = time_sec / 3600;
        int minute = (time_sec - hour * 3600) / 60;
        return (String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", date_year, date_month, date_day, hour, minute));
    }

    @Override
    public String getComment() {
        // Base-station files are labelled through the comment field; other files get an empty
        // comment.
        return isBase ? "BASESTATION" : "";
    }

    @Override
    public String getStatus() {
        if (rfi != null)
            return rfi.getStatus();
        return "";
    }

    @Override
    public long getSize() {
        if (rfi != null)
            return rfi.getSize();
        return 0;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean val) {
        selected = val;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

}
