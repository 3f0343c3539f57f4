/*
 * Square region as a center plus half-width size, the distance from center to each edge; quadtree
 * nodes use it as their area.
 */
package com.eldenia.utils.quadtree;

public class Box {
    public double centerY;
    public double centerX;
    public double size;

    public Box() {

    }

    public Box(double centerX, double centerY, double size) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.size = size;
    }


    /**
     * Strict comparisons leave points exactly on an edge outside.
     */
    public boolean contains(double x, double y) {
        return (this.centerX - this.size < x &&
                this.centerX + this.size > x &&
                this.centerY - this.size < y &&
                this.centerY + this.size > y);
    }
}
