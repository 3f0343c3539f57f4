/*
 * Axis-aligned rectangle stored as min and max corners, with overlap tests against another
 * rectangle or against a center-and-half-size Box used by quadtree nodes.
 */
package com.eldenia.utils.quadtree;

public class BBox {
    public  float maxX, maxY;
    public float minX, minY;

    /**
     * Square with side 2 * projectedRadius centered on (x, y); x = 3 with radius 1 gives x from 2
     * to 4.
     */
    public BBox(float x, float y, float projectedRadius) {
        this.maxX = x + projectedRadius;
        this.maxY = y + projectedRadius;
        this.minX = x - projectedRadius;
        this.minY = y - projectedRadius;
    }

    public BBox(float maxX, float maxY, float minX, float minY) {
        this.maxX = maxX;
        this.maxY = maxY;
        this.minX = minX;
        this.minY = minY;
    }

    /**
     * Separating-axis test with strict comparisons, so rectangles that only share an edge still
     * count as intersecting.
     */
    public boolean intersects(BBox bounds) {
        if (this.maxX < bounds.minX) return false;
        if (bounds.maxX < this.minX) return false;
        if (this.maxY < bounds.minY) return false;
        if (bounds.maxY < this.minY) return false;

        return true;
    }

    public boolean intersects(Box box) {
        if (this.maxX < box.centerX - box.size) return false;
        if (box.centerX + box.size < this.minX) return false;
        if (this.maxY < box.centerY - box.size) return false;
        if (box.centerY + box.size < this.minY) return false;

        return true;
    }
}
