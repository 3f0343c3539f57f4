/*
 * Describes one catalog as an area item that map, list and calendar views can show. It holds a
 * name, file size, file time string, selection flag and an optional coordinate system id. Many
 * interface methods return fixed values: zero, empty strings, true, null or false. Position data
 * comes only from the boundary: getMinCoordinate and getMaxCoordinate read its corners,
 * getMeanCoordinate averages them, and getCoordinateClone returns that mean.
 */
package com.eldenia.catalog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;

public class CatalogInfo implements AreaMapItem, ListItem, CalendarItem, Serializable
{
	/**
	 * Serialized instances are checked against this value when read back, and a mismatch makes
	 * deserialization fail.
	 */
	private static final long serialVersionUID 	= 5L;

	/**
	 * May stay null: toString then prints only the name, and CatalogListAdapter shows the WGS84 id
	 * instead.
	 */
	public CSGUID cs = null;
	
	public String 		name;
	public long 		filesize 	= 0;
	/**
	 * CatalogListAdapter parses this with Long.parseLong, so a non-numeric or null value leaves
	 * the row's date blank.
	 */
	public String 		filetime;
	public boolean 		selected 	= false;

	//-----------------------------------------------------------------
	public long getDbId()
	{
		// Catalog entries report no database id or type; both getters return 0.
		return 0;
	}
	//-----------------------------------------------------------------
	public int getDbType()
	{
		return 0;
	}
	//-----------------------------------------------------------------
	public String getName()
	{
		return name;
	}
	//-----------------------------------------------------------------
	public boolean isVisible()
	{
		return true;
	}
	//-----------------------------------------------------------------
	public int getDrawableImage()
	{
		return 0;
	}
	//-----------------------------------------------------------------
	public String getComment()
	{
		return "";
	}
	//-----------------------------------------------------------------
	public String getCode()
	{
		return "";
	}
	//-----------------------------------------------------------------
	public long getSize()
	{
		return filesize;
	}
	//-----------------------------------------------------------------
	public MapItem.MapItemType getMapItemType()
	{
		return MapItem.MapItemType.AREA;
	}
	//-----------------------------------------------------------------
	public Coordinate getCoordinateClone()
	{
		return getMeanCoordinate ();
	}
	//-----------------------------------------------------------------
	public String getStatus()
	{
		return "";
	}
	//-----------------------------------------------------------------
	public void setSelected(boolean value)
	{
		this.selected = value;
	}
	//-----------------------------------------------------------------
	public boolean isSelected()
	{
		return this.selected;
	}
	//-----------------------------------------------------------------
	public String toString()
	{
		// For name "Site" and a null cs the result is "Site\n", with the trailing line break kept.
		return name + "\n" + (cs != null ? cs.toString() : "");
	}
	//-----------------------------------------------------------------
	public String getTime()
	{
		return filetime;
	}
	//-----------------------------------------------------------------
	public Coordinate getMeanCoordinate()
	{
		// Averages each axis of the two boundary corners. For example, min lat 10 and max lat 20
		// give 15. The result takes the min corner's csid.
		Coordinate minC = getMinCoordinate();
		Coordinate maxC = getMaxCoordinate();
		// If only one corner exists it is returned as is; if both are null the result is null.
		if(minC != null && maxC != null)
			return new Coordinate(minC.csid,
					(minC.lat() + maxC.lat()) / 2, (minC.lon() + maxC.lon()) / 2, (minC.alt() + maxC.alt()) / 2);
		else if (minC != null)
			return minC;
		return maxC;
	}

	/**
	 * Package-private and created empty. isInit reports whether it has been filled, and both
	 * corner getters wrap its values as WGS84 coordinates whatever cs holds.
	 */
	Boundary boundary = new Boundary();
	//-----------------------------------------------------------------
	public Coordinate getMinCoordinate()
	{
		if(boundary == null)
			return null;
		return Coordinate.WGS84Coordinate(boundary.getMinLat(), boundary.getMinLon(), boundary.getMinAlt());
	}
	//-----------------------------------------------------------------
	public Coordinate getMaxCoordinate()
	{
		if(boundary == null)
			return null;
		return Coordinate.WGS84Coordinate(boundary.getMaxLat(), boundary.getMaxLon(), boundary.getMaxAlt());
	}
	//-----------------------------------------------------------------
	public boolean isInit()
	{
		if(boundary != null)
			return boundary.isInit();
		return false;
	}
	//-----------------------------------------------------------------
	public BBox getBounds()
	{
		// No quadtree bounds are given and intersects always answers false, so box queries never
		// match this item.
		return null;
	}
	//-----------------------------------------------------------------
	public boolean intersects(Box box)
	{
		return false;
	}
}
