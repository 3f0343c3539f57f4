/*
 * Contract for a road shape that supplies coordinate arrays for its V, H and T point sets and its
 * dashed V points. It also computes V, H and T boundaries, H points shifted by an offset, and a
 * coordinate at a station and offset.
 */
package com.eldenia.utils.alignements;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.map.Boundary;

public interface Road {
    Coordinate[] getVPoints();

    Coordinate[] getHPoints();

    Coordinate getTPointCenter();

    Coordinate[] getTPoints();

    Coordinate[] getVPointsDash();

    public Coordinate[] getHPointsLeft();

    public Coordinate[] getHPointsRight();

    Boundary computeTBoundary();

    Boundary computeHBoundary();

    Boundary computeVBoundary();

    Coordinate computeStation(double st, double offset);

    public Coordinate[] getHPointsWithOffset(double offset);
}
