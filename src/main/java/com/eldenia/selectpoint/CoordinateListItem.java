package com.eldenia.selectpoint;

import com.eldenia.cs.Coordinate;

/**
 * An entry of a point selection that is a bare coordinate, with no stored point behind it.
 */
public class CoordinateListItem {
	public Coordinate _coordinate;

	public CoordinateListItem(Coordinate coordinate) {
		_coordinate = coordinate;
	}

	public Coordinate getCoordinate() {
		return _coordinate;
	}

	public Coordinate getCoordinateClone() {
		return _coordinate != null ? _coordinate.clone() : null;
	}
}
