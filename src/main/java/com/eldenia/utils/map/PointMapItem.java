package com.eldenia.utils.map;

/**
 * A map item drawn at one coordinate (MapItem.getCoordinateClone).
 */
public interface PointMapItem extends MapItem
{
}
