/*
 * Reads indexed points as map coordinates or screen positions, and replaces a point by index.
 */
package com.eldenia.map;

import android.graphics.Point;

import com.eldenia.cs.Coordinate;

public interface PosGripInterface {
	public Coordinate getPosition(int index);


	public Point getScrPosition(int index);


	public void setCoordinate(Coordinate c, int index);
}
