package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;

/**
 * A map item drawn as a line through its vertices (a recorded trajectory).
 */
public interface TrajectoryMapItem extends AreaMapItem
{
	public boolean hasVertexes();

	public int getVertexCount();

	public Coordinate getVertexCoordinateClone(int numberVertex);
}
