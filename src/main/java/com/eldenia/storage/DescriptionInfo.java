/*
 * Wraps a description text as a list item with a creation date and a count, which the one-argument
 * constructor starts at 1 and the empty one at 0.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;

import java.util.Date;

public class DescriptionInfo implements ListItem {
	public String text;
	public Date date;
	public int count;
	
	public DescriptionInfo () {
		text = "";
		date = new Date();
		count = 0;
	}
	
	public DescriptionInfo (String s) {
		text = s;
		date = new Date();
		count = 1;
	}

	@Override
	public String getName() {
		return text;
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public String getCode() {
		return "";
	}

	@Override
	public String getTime() {
		// Gives the date as a decimal count of milliseconds since 1970, not as a formatted time.
		return "" + date.getTime();
	}

	@Override
	public String getStatus() {
		return "";
	}

	@Override
	public long getSize() {
		// The count is shown as the list item's size.
		return count;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setSelected(boolean flag) {
	}

	@Override
	public long getDbId() {
		return 0;
	}

	@Override
	public int getDbType() {
		return 0;
	}

	@Override
	public Coordinate getCoordinateClone() {
		return null;
	}

}
