package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.quadtree.SpatialItem;

/* Interface to be implemented by a domain model to represent one point 
 * with latitude and longitude on world map
 */
public interface MapItem extends SpatialItem
{
    //---------------------------------------------
    // Nested content
    //---------------------------------------------
    public enum MapItemType
    {
    	POINT,
    	AREA
    }

    //---------------------------------------------
    // Public Methods
    //---------------------------------------------
    Coordinate getCoordinateClone();

    /**
     * Type and id are plain numbers; MapRegion returns 0 for both, and null for name, code and
     * comment.
     */
    int getDbType();

    long getDbId();

    String getName();

    String getCode();

    String getComment();

    int getDrawableImage();

	/**
	 * MapRegion always returns true here.
	 */
	boolean isVisible();
}
