/*
 * Describes one job file for display in lists, maps and calendars. It holds the name, comment,
 * coordinate system, file size and times, storage location, point counts, an address and a
 * geographic boundary. The map methods derive coordinates from the boundary, while the list
 * methods expose name, address, comment, size and creation time. clone makes a deep copy. Several
 * interface methods return fixed values: no bounds box, no intersection, and id, image and type of
 * 0.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;

public class JobInfo implements AreaMapItem, PointMapItem, ListItem, CalendarItem, Serializable, Cloneable {
    private static final long serialVersionUID = 11;
    public enum Location { UNKNOWN, MAIN_MEMORY, SD_CARD, DROPBOX, GOOGLEDRIVE, ONEDRIVE }
    public String name;
    public String comment;
    public CSGUID cs;
    public long filesize = 0;
    public String fileCreateTime = "";
    public String fileLastOpenTime = "";
    public boolean selected = false;
    /**
     * Package-private and created empty; the coordinate methods use isInit to tell whether it has
     * been filled.
     */
    Boundary boundary = new Boundary();
    public Location location = Location.UNKNOWN;
    public int numberOfSurveyPoints = 0;
    public int numberOfDesignPoints = 0;
    public int numberOfTSPoints = 0;
    public String address = null;

    @Override
    public JobInfo clone() {
        // Deep copy: strings, the coordinate system via CSGUID's copy constructor, and the
        // boundary via setBoundary with all six limits. selected is not copied, so clones start
        // unselected.
        JobInfo clone = new JobInfo();
        clone.name = (name != null) ? new String(name) : null;
        clone.comment = (comment != null) ? new String(comment) : null;
        clone.cs = (cs != null) ? new CSGUID(cs) : null;
        clone.filesize = filesize;
        clone.fileCreateTime = (fileCreateTime != null) ? new String(fileCreateTime) : null;
        clone.fileLastOpenTime = (fileLastOpenTime != null) ? new String(fileLastOpenTime) : null;
        if (boundary != null) {
            clone.boundary = new Boundary();
            clone.boundary.setBoundary(boundary.getMinLat(), boundary.getMaxLat(),
                    boundary.getMinLon(), boundary.getMaxLon(), boundary.getMinAlt(), boundary.getMaxAlt());
        }
        clone.location = location;
        clone.numberOfSurveyPoints = numberOfSurveyPoints;
        clone.numberOfDesignPoints = numberOfDesignPoints;
        clone.numberOfTSPoints = numberOfTSPoints;
        clone.address = (address != null) ? new String(address) : null;
        return clone;
    }

    /**
     * Only the three cloud locations count; UNKNOWN, MAIN_MEMORY and SD_CARD return false.
     */
    public boolean isInCloud() {
        return((location == Location.DROPBOX) || (location == Location.GOOGLEDRIVE) || (location == Location.ONEDRIVE));
    }

    @Override
    public boolean isInit() {
        if (boundary != null)
            return boundary.isInit();
        return false;
    }
    @Override
    public BBox getBounds() {
        return null;
    }
    @Override
    public Coordinate getCoordinateClone() {
        // Returns the midpoint on all three axes without checking isInit. Example: latitudes 10
        // and 20 give 15.
        if (boundary != null)
            return Coordinate.WGS84Coordinate((boundary.getMaxLat() + boundary.getMinLat()) / 2.0, (boundary.getMaxLon() + boundary.getMinLon()) / 2.0, (boundary.getMaxAlt() + boundary.getMinAlt()) / 2.0);
        return Coordinate.WGS84Coordinate(0, 0, 0);
    }

    @Override
    public Coordinate getMaxCoordinate() {
        // Altitude is fixed at 0 here and in getMinCoordinate, so the mean altitude is 0 too.
        if (isInit())
            return Coordinate.WGS84Coordinate(boundary.getMaxLat(), boundary.getMaxLon(), 0);
        return null;
    }

    @Override
    public Coordinate getMeanCoordinate() {
        Coordinate min = getMinCoordinate();
        Coordinate max = getMaxCoordinate();
        // Both ends rest on the same isInit check, so they are normally both present or both null.
        // The mean keeps min's coordinate system. Example: min (10, 30) and max (20, 40) give (15,
        // 35, 0).
        if ((min != null) && (max != null)) {
            return new Coordinate(min.csid,
                    (min.lat() + max.lat()) / 2.0,
                    (min.lon() + max.lon()) / 2.0,
                    (min.alt() + max.alt()) / 2.0);
        }
        if (min != null)
            return min;
        return max;
    }

    @Override
    public Coordinate getMinCoordinate() {
        if (isInit())
            return Coordinate.WGS84Coordinate(boundary.getMinLat(), boundary.getMinLon(), 0);
        return null;
    }

    @Override
    public boolean intersects(Box searchBox) {
        return false;
    }

    /**
     * Reported as an area item, in line with the AreaMapItem interface.
     */
    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.AREA;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * Always 0, as are the image and type below.
     */
    @Override
    public long getDbId() {
        return 0;
    }
    @Override
    public int getDrawableImage() {
        return 0;
    }
    @Override
    public int getDbType() {
        return 0;
    }
    @Override
    public boolean isSelected() {
        return selected;
    }
    @Override
    public void setSelected(boolean value) {
        selected = value;
    }
    @Override
    public String getName() {
        return name;
    }
    /**
     * The list's code field shows the address, which may be null.
     */
    @Override
    public String getCode() {
        return address;
    }
    @Override
    public String getComment() {
        return comment;
    }
    @Override
    public long getSize() {
        return filesize;
    }
    /**
     * Shows the file's creation time, not its last-open time.
     */
    @Override
    public String getTime() {
        return fileCreateTime;
    }
    @Override
    public String getStatus() {
        return "";
    }
}
