/*
 * Wraps a coordinate system so the shared list UI can show it. Only the name, the type text, the
 * numeric type code and the selection flag come from data. Code, status and time are empty, size
 * and database id are zero, and the coordinate is the WGS84 origin.
 */
package com.eldenia.csgui;

import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

public class CSMapListItem implements ListItem, Serializable
{
	private static final long serialVersionUID = 7L;
	/**
	 * Public, and also reached through isSelected and setSelected; the list adapter reads it to
	 * tick the row's checkbox.
	 */
	public boolean isSelected;

	CS cs;
	
	public CSMapListItem(CS cs)
	{
		this.cs = cs;
	}
	
	public CS getCS() {return cs;}
	
	@Override
	public String getCode() {
		return "";
	}
	@Override
	public String getComment() {
		// Joining with an empty string turns the enum into its name text, which the adapter shows
		// in the type field.
		return "" + cs.type;
	}
	@Override
	public Coordinate getCoordinateClone() {
			return Coordinate.WGS84Coordinate(0,  0, 0);
	}
	@Override
	public long getDbId() {
		return 0;
	}
	// Maps the coordinate system type to a numeric type code
	@Override
	public int getDbType() {
		switch(cs.type)
		{
		case ECEF:			return 0;
		case GEODETIC:		return 1;
		case GRID:			return 2;
		case GROUP:			return 3;
		case LOCAL:			return 4;
		case VERTICAL:		return 5;
		}
		// Reached only for a type outside the six cases above.
		return -1;
	}
	@Override
	public String getName() {
		return cs.name;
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
	public boolean isSelected() {
		return isSelected;
	}
	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
