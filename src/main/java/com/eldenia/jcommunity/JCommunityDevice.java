/*
 * Serializable record for a community device, holding its name, hardware id, comment and position,
 * so it can appear in the shared list and as a point on the map. Most interface methods return
 * fixed values, so only the name, selection, coordinate and map type carry data. The list adapter
 * reads the fields directly and compares hardwareId to mark the user's own device.
 */
package com.eldenia.jcommunity;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;

class JCommunityDevice implements ListItem, PointMapItem, Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4L;
    public Coordinate coordinate;
    public String hardwareId;
    public String name;
    public String comment;
    public boolean selected = false;
    /**
     * comment is left null, unlike hardwareId and name, which start empty.
     */
    public JCommunityDevice() {
        hardwareId = "";
        name = "";
        coordinate = new Coordinate();
    }

    @Override
    public long getDbId() {
        return 0;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public int getDbType() {
        return 0;
    }

    @Override
    public String getTime() {
        return "";
    }

    @Override
    public String getComment() {
        // Returns "" rather than the comment field; the list adapter reads the field itself.
        return "";
    }

    @Override
    public Coordinate getCoordinateClone() {
        // Returns a copy, so callers cannot move the stored position through it; gives null when
        // no coordinate is set.
        if (coordinate != null)
            return coordinate.clone();

        return null;
    }

    @Override
    public int getDrawableImage() {
        return 0;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    @Override
    public String getCode() {
        return "";
    }

    @Override
    public BBox getBounds() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean intersects(Box b) {
        return false;
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    /**
     * The status text is the device name.
     */
    @Override
    public String getStatus() {
        return name;
    }
}
