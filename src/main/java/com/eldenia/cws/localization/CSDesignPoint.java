/*
 * Represents one named design point that can be listed and drawn as a single point on a map: it
 * carries a coordinate, a random UUID, a display name, a database id and a selection flag, and
 * answers most list and map queries with fixed defaults.
 */
package com.eldenia.cws.localization;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;
import java.util.UUID;

public class CSDesignPoint implements Serializable, PointMapItem, ListItem {
    private static final long serialVersionUID = 6;
    public Coordinate c;
    public UUID guid;
    public String name = "";
    /**
     * Stays -1 until assigned; getDbId returns it widened to long, so an unsaved point reports -1.
     */
    public int pointid = -1;
    public boolean isSelected = false;

    public CSDesignPoint() {
        c = new Coordinate();
        // Each new instance gets a fresh random UUID, which clone then overwrites so that copies
        // share the source's UUID.
        guid = UUID.randomUUID();
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected){
        isSelected = selected;
    }

    public BBox getBounds() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return "";
    }

    public int getDrawableImage() {
        return 0;
    }

    public Coordinate getCoordinateClone() {
        if (c != null)
            return c.clone();
        return null;
    }

    public boolean intersects(Box box) {
        return false;
    }

    public long getDbId() {
        return pointid;
    }

    public int getDbType() {
        return 0;
    }

    public long getSize() {
        return 0;
    }

    public String getCode() {
        return "";
    }

    public String getTime() {
        return "";
    }

    public String getStatus() {
        return "";
    }

    @Override
    public String toString() {
        return name;
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }

    /**
     * Copies id, name and UUID and clones the coordinate, but isSelected keeps its default false,
     * so a clone of a selected point starts unselected.
     */
    @Override
    public CSDesignPoint clone(){
        CSDesignPoint p = new CSDesignPoint();
        p.pointid = pointid;
        p.name = name;
        p.c = c != null ? c.clone() : null;
        p.guid = guid;
        return p;
    }
}
