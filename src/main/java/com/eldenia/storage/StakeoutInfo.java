/*
 * Pairs a design point with the point surveyed for it, and exposes the pair as a single list item
 * and point map item. Code, comment, status, time and coordinate are taken from the survey point
 * when it is set, otherwise from the design point, otherwise empty text or null. The name joins
 * both point names with a hyphen. The database id, type and size come straight from the public
 * fields.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;

public class StakeoutInfo implements ListItem, PointMapItem, Serializable {

	private static final long serialVersionUID = 2L;
	
	/**
	 * Either point may be null; every getter below checks survey first, then design.
	 */
	public SelectedPoint design;
	public SelectedPoint survey;
	
	public long dbid = 0;                 // ListItem.getDbId()
	public int index = 0;                 // ListItem.getDbType():
	public boolean isSelected = false;
	public long filePosition = -1;        // ListItem.getSize()

	@Override
	public boolean isVisible() {
		return true;
	}
	
	@Override 
	public BBox getBounds() {
		return null;
	}

	@Override 
	public boolean intersects(Box box) {
		return false;
	}

	@Override 
	public long getDbId() {
		return dbid;
	}

	@Override 
	public boolean isSelected() {
		return isSelected;
	}

	@Override 
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override 
	public long getSize() {
		return filePosition;
	}

	@Override 
	public int getDrawableImage() {
		return isSelected ? R.drawable.point_design_surveyed : R.drawable.point_design_surveyed;
	}

	@Override
	public String getName() {
		// A missing side gives an empty part, so design "P1" with no survey gives "P1-".
		String n1 = (design !=null ? design.getName() : "");
		String n2 = (survey !=null ? survey.getName() : "");
		return n1 + "-" + n2;
	}     

	@Override
	public String getCode() {
		if (survey != null) return survey.getCode();
		if (design != null) return design.getCode();
		return "";
	}

	@Override
	public String getComment() {
		if (survey != null) return survey.getComment();
		if (design != null) return design.getComment();
		return "";
	}

	@Override
	public String getStatus() {
		if (survey != null) return survey.getStatus();
		if (design != null) return design.getStatus();
		return "";
	}

	@Override
	public String getTime() {
		if (survey != null) return survey.getTime();
		if (design != null) return design.getTime();
		return "";
	}

	@Override
	public int getDbType() {
		return index;
	}

	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.POINT;
	}

	@Override
	public Coordinate getCoordinateClone() {
		// Null only when neither point is set.
		if (survey != null) return survey.getCoordinateClone();
		if (design != null) return design.getCoordinateClone();
		return null;
	}
}
