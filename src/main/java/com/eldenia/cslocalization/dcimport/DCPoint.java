package com.eldenia.cslocalization.dcimport;

/**
 * A point of a localization file: for a GPS point x, y, h are latitude, longitude (degrees) and
 * height; for a grid point north, east and height.
 */
public class DCPoint {
	public String name;
	public double x;
	public double y;
	public double h;

	public DCPoint() {
	}

	public DCPoint(String name, double x, double y, double h) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.h = h;
	}
}
