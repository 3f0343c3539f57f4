package com.eldenia.utils.list;

import com.eldenia.cs.Coordinate;

/**
 * One row of the app's lists (jobs, points, files, catalogs...): name, code, comment, status,
 * size and time for the columns, sorting and search, and the selection flag of the row.
 */
public interface ListItem
{
	public long getDbId();

	public int getDbType();

	public String getName();

	public String getCode();

	public String getComment();

	public String getStatus();

	public long getSize();

	public String getTime();

	public Coordinate getCoordinateClone();

	public boolean isSelected();

	public void setSelected(boolean selected);
}
