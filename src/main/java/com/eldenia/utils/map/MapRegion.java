/*
 * A latitude/longitude box used as a map item. It starts with NaN edges, grows to cover added
 * positions, and can be scaled about its centre or tested for containment and validity. As a
 * MapItem it reports its centre as a WGS84 coordinate and returns fixed empty values for identity.
 */
package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

public class MapRegion implements MapItem {
	public double north, west, south, east;
	
	public MapRegion()
	{
		north = Double.NaN;
		west = Double.NaN;
		east = Double.NaN;
		south = Double.NaN;
	}
	
	public MapRegion(double north, double west, double south, double east)
	{
		super();
		this.north = north;
		this.west = west;
		this.south = south;
		this.east = east;
	}
	
	/**
	 * Edges are inclusive, and there is no wrapping, so a box whose west edge is greater than its
	 * east edge contains no point.
	 */
	public boolean isIn(double latitude, double longitude)
	{
		boolean isInLatRange = (latitude >=south && latitude <= north);
		boolean isInLonRange = (longitude >=west && longitude <= east);
		
		return isInLatRange && isInLonRange;
	}
	
	
	// Grows the box for ratio < 1 and shrinks it for ratio > 1, keeping its centre
	public void scale(double ratio)
	{
		// For example, south 10, north 20 and ratio 0.5 give a new height of 5, which moves north
		// to 22.5 and south to 7.5, so the height becomes (2 - ratio) times the old one.
		double boxHeight = north - south;
		double newBoxHeight = ratio * boxHeight;
		north += (boxHeight - newBoxHeight) / 2;
		south -= (boxHeight - newBoxHeight) / 2;
		
		double boxWidth = east - west;
		double newBoxWidth = ratio * boxWidth;
		east += (boxWidth - newBoxWidth) / 2;
		west -= (boxWidth - newBoxWidth) / 2;
	}
	
	public void addPosition(double latitude, double longitude)
	{
		// The first position after the NaN constructor sets all four edges, and the comparisons
		// below then change nothing.
		if (Double.isNaN(north))
		{
			north = latitude;
			south = latitude;
			east = longitude;
			west = longitude;
		}
		if (latitude > north)
			north = latitude;
		if (latitude < south)
			south = latitude;
		if (longitude > east)
			east = longitude;
		if (longitude < west)
			west = longitude;
			
	}
	public boolean isValid() {
		boolean ret = !Double.isNaN(east) && !Double.isNaN(west)
							&& !Double.isNaN(north) && !Double.isNaN(south);
		// Rejects latitudes outside -90..90, an east edge beyond 360 and a west edge below -180.
		if(ret&&(north > 90)) ret = false;
		if(ret&&(south < -90)) ret = false;
		if(ret&&(east > 360)) ret = false;
		if(ret&&(west < -180)) ret = false;
		return ret;
	}

	@Override
	public boolean intersects(Box box) {
		// This function is not used to compute spatial intersection of the box and the map
		return false;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public BBox getBounds() {
		// Edges are passed in north, east, south, west order and narrowed to float.
		return new BBox((float)north, (float)east, (float)south, (float)west);
	}

	@Override
	public String getCode() {
		return null;
	}

	@Override
	public String getComment() {
		return null;
	}

	@Override
	public Coordinate getCoordinateClone() {
		// The centre is the midpoint of each pair of edges, at altitude 0.
		return Coordinate.WGS84Coordinate((north+south)/2, (east+west)/2, 0);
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
	public int getDrawableImage() {
		return 0;
	}

	@Override
	public String getName() {
		return null;
	}
}
