/*
 * Holds one attribute value recorded for a point under a feature code and shows it as a list item.
 * The value serves as name, the attribute name as comment and the code as code, while database id
 * and type report 0.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

public class FeatureCodeFeatureValue implements ListItem, Serializable {
	
	private static final long serialVersionUID = 2L;
	
	public long pointdbid;
	public String code;
	public String feature;
	public String value;
	public FeatureDomain.DomainType type;
	boolean isSelected = false;

	@Override
	public String getName() {
		return value;
	}

	@Override
	public String getComment() {
		return feature;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getTime() {
		return null;
	}

	@Override
	public String getStatus() {
		return null;
	}
	
	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}
	
	@Override
	public void setSelected(boolean isSelected_) {
		isSelected = isSelected_;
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
		// Builds a WGS84 coordinate from zeros rather than returning null.
		return Coordinate.WGS84Coordinate(0, 0, 0);
	}
}
