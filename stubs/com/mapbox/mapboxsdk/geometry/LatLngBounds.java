// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// A geographic rectangle in degrees, given by its four edges.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
	public final double _north;
	public final double _east;
	public final double _south;
	public final double _west;

	private LatLngBounds(double north, double east, double south, double west) {
		_north = north;
		_east = east;
		_south = south;
		_west = west;
	}

	public static LatLngBounds from(double north, double east, double south, double west) {
		return new LatLngBounds(north, east, south, west);
	}
}
