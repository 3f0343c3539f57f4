/*
 * Holds a file's name, time text, size and status in public fields and exposes them through the
 * ListItem and CalendarItem interfaces, together with a selection flag. Interface members that
 * have no data here return fixed values: 0 for the database id and type, null for the coordinate,
 * and empty strings for code and comment.
 */
package com.eldenia.utils;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

public class ReceiverFileInfo implements ListItem, CalendarItem, Serializable
{
	/**
	 * Changing this value makes objects serialized with the previous value fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;

	/**
	 * Assigned directly by the code that fills the object. Any field never assigned stays null or
	 * 0 and is returned as is by the getters below.
	 */
	public String		filename;
	public String		filetime;
	public long			filesize;
	public String		status;

	/**
	 * Starts unselected, and only setSelected changes it.
	 */
	public boolean		selected	= false;

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean isSelected()
	{
		return selected;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public long getDbId()
	{
		// Every instance reports 0, so callers cannot tell instances apart by this value.
		return 0;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public String getName()
	{
		// Returns the raw filename field, which is null until it is assigned.
		return filename;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public int getDbType()
	{
		return 0;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public Coordinate getCoordinateClone()
	{
		// Always null, so any caller that reads the coordinate must handle null.
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public String getCode()
	{
		// An empty string rather than null, so callers can use the result without a null check.
		return "";
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public String getComment()
	{
		return "";
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public String getStatus()
	{
		// Null unless the status field has been assigned.
		return status;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public long getSize()
	{
		return filesize;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	@Override
	public String getTime()
	{
		return filetime;
	}
}
