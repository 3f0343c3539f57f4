/*
 * A single vertex of a VSComplexObject, holding its own coordinate, an optional reference to a
 * stored point, and the owning object's id and index. As a PointMapItem it reports the referenced
 * point's id, type and name rather than its own. It offers no bounds, selection or box hits.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

public class VSVertex implements Cloneable, PointMapItem, ListItem
{

	/**
	 * The vertex's own record id; getDbId reports point.pointDbid instead.
	 */
	public long dbid;
	public VSPointReference point;
	public Coordinate coordinate;
	public long complex_object_id;
	public long complex_object_index;

	public VSVertex(Coordinate coordinate)
	{
		this.coordinate = coordinate;
	}

	/**
	 * Deep copy: coordinate and point are cloned, so edits to the copy do not reach the original.
	 */
	@Override
	public VSVertex clone()
	{
		VSVertex v = new VSVertex(null);
		v.coordinate = coordinate != null ? coordinate.clone() : null;
		v.point = point != null ? point.clone() : null;
		v.dbid = dbid;
		v.complex_object_id = complex_object_id;
		v.complex_object_index = complex_object_index;
		return v;
	}

	@Override
	public BBox getBounds()
	{
		return null;
	}

	@Override
	public String getCode()
	{
		return "";
	}

	@Override
	public String getComment()
	{
		return "";
	}

	/**
	 * Callers get a clone, so converting it in place leaves the vertex untouched.
	 */
	@Override
	public Coordinate getCoordinateClone()
	{
		return coordinate != null ? coordinate.clone() : null;
	}

	@Override
	public long getDbId()
	{
		if (point == null) return 0;
		return point.pointDbid;
	}

	@Override
	public int getDbType()
	{
		if (point == null) return 0;
		// Type code 1 to 8 of the referenced point, or 0 when there is no reference.
		return VSPointReference.vertexPointType2Int(point.pointType);
	}

	@Override
	public int getDrawableImage()
	{
		return 0;
	}

	public MapItem.MapItemType getMapItemType()
	{
		return MapItem.MapItemType.POINT;
	}

	@Override
	public String getName()
	{
		// May still be null if the reference has no name.
		if (point != null) return point.pointName;
		return "";
	}

	@Override
	public long getSize()
	{
		return 0;
	}

	@Override
	public String getStatus()
	{
		return "";
	}

	@Override
	public String getTime()
	{
		return "";
	}

	@Override
	public boolean intersects(Box box)
	{
		return false;
	}

	@Override
	public boolean isSelected()
	{
		return false;
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}

	@Override
	public void setSelected(boolean _selected)
	{
	}

}
