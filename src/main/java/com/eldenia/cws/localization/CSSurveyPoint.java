/*
 * Describes a survey point that has a numeric id, a name, a UUID and a coordinate, so that it can
 * appear in lists and on maps. Most interface methods return fixed answers: no bounds, no box
 * intersection, empty text fields, always visible. Only the name, the id and the selection flag
 * vary between points.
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

public class CSSurveyPoint implements Serializable, ListItem, PointMapItem {
    private static final long serialVersionUID = 6L;

    /**
     * -1 until an id is assigned; getDbId returns it widened to long.
     */
    public int pointid = -1;

    public String name = "";
    /**
     * Each new instance draws a fresh random UUID, which clone then overwrites with the source
     * point's UUID.
     */
    public UUID guid = UUID.randomUUID();

    public Coordinate c = new Coordinate();

    /**
     * Builds a new point and copies the id, name and UUID into it. The coordinate is cloned rather
     * than shared, so moving the copy leaves the source unchanged. isSelected is not copied, so
     * the copy always starts unselected.
     */
    @Override
    public CSSurveyPoint clone() {
	CSSurveyPoint retPoint = new CSSurveyPoint();
	retPoint.pointid = pointid;
	retPoint.name = name;
	retPoint.c = (c != null) ? c.clone() : null;
	retPoint.guid = guid;
	return retPoint;
    }

    /**
     * No bounds are given, and intersects always returns false, so box queries that rely on these
     * two methods never match this point.
     */
    @Override
    public BBox getBounds() {
	return null;
    }

    @Override
    public String getCode() {
	return "";
    }

    @Override
    public String getComment() {
	return "";
    }

    @Override
    public Coordinate getCoordinateClone() {
	return (c != null) ? c.clone() : null;
    }

    @Override
    public long getDbId() {
	return pointid;
    }

    @Override
    public int getDbType() {
	return 0;
    }

    @Override
    public int getDrawableImage() {
	return 0;
    }

    public MapItem.MapItemType getMapItemType() {
	return MapItem.MapItemType.POINT;
    }

    @Override
    public String getName() {
	return this.name;
    }

    @Override
    public long getSize() {
	return 0;
    }

    @Override
    public String getStatus() {
	return "";
    }

    @Override
    public String getTime() {
	return "";
    }

    @Override
    public boolean intersects(Box box) {
	return false;
    }

    @Override
    public boolean isSelected() {
	return isSelected;
    }

    @Override
    public boolean isVisible() {
	return true;
    }

    @Override
    public void setSelected(boolean isSelected) {
	this.isSelected = isSelected;
    }

    /**
     * Selection state, read and written only through isSelected and setSelected.
     */
    public boolean isSelected = false;

    @Override
    public String toString() {
	return name;
    }

}
