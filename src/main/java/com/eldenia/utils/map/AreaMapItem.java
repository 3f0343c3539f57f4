package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;

/**
 * A map item that covers an area: drawn from its bounding coordinates, placed at its mean.
 */
public interface AreaMapItem extends MapItem
{
	public boolean isInit();

	public Coordinate getMinCoordinate();

	public Coordinate getMaxCoordinate();

	public Coordinate getMeanCoordinate();
}
