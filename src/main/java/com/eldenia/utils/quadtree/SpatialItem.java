/*
 * Items the quadtree stores: a bounding rectangle plus an overlap test against node areas.
 */
package com.eldenia.utils.quadtree;

public interface SpatialItem {
    BBox getBounds();

    boolean intersects(Box box);
}
