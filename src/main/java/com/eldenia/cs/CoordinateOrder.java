/*
 * Axis order of a planar coordinate: north, east, height, or east, north, height.
 */
package com.eldenia.cs;

public enum CoordinateOrder{
			NEH,ENH
}
