/*
 * A map object made of vertices and grip points, with a mean coordinate, an angle, a type, an area
 * and a perimeter. It also carries drawing settings (line type, width, colour) and redeclares the
 * MapItem identity methods.
 */
package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;

import java.util.ArrayList;

public interface ComplexMapItem extends MapItem 
{
	public ArrayList getVertices();
	public ArrayList getGripPoints();
	public Coordinate getMeanCoordinate();
	public double getAngle();
	public int getType();

	@Override
	public long getDbId();

	@Override
	public String getComment();

	@Override
	public String getName();

	public double getArea();

	public int getLineType();

	public float getLineWidth();

	public int getColor();

	public double getPerimeter();
}
