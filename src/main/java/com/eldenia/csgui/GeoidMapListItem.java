/*
 * Wraps a GeoidInfo as a list item: the name comes from the geoid and the comment from its model
 * GUID. Every other list field returns a fixed placeholder: a WGS84 coordinate at zero, empty
 * strings, zero sizes and ids, and db type -1. Only the selection flag is state.
 */
package com.eldenia.csgui;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

public class GeoidMapListItem implements ListItem, Serializable {
	private static final long serialVersionUID = 1L;
	GeoidInfo geoid;

	public GeoidMapListItem(GeoidInfo geoid) {
		this.geoid = geoid;
	}

	public GeoidInfo getGeoid() {
		return geoid;
	}

	@Override
	public String getName() {
		return geoid.name;
	}

	@Override
	public String getComment() {
		// Concatenating with "" turns the GUID into a string.
		return "" + geoid.modelid.guid;
	}

	@Override
	public Coordinate getCoordinateClone() {
		return Coordinate.WGS84Coordinate(0.0, 0.0, 0.0);
	}

	@Override
	public String getCode() {
		return "";
	}

	@Override
	public int getDbType() {
		return -1;
	}

	@Override
	public long getDbId() {
		return 0;
	}

	@Override
	public String getTime() {
		return "";
	}

	@Override
	public String getStatus() {
		return "";
	}

	@Override
	public long getSize() {
		return 0;
	}

	public boolean isSelected;
	@Override
	public boolean isSelected() {
		return isSelected;
	}
	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
