/*
 * Serializable record for one total station point: name and text fields, heights, raw angles and
 * distance, and both a local and a WGS84 coordinate. setCoordinates replaces both coordinate
 * objects together with the given references.
 */
package com.eldenia.jmate;

import com.eldenia.cs.Coordinate;

import java.io.Serializable;

public class TSPointJMate implements Serializable {
    private static final long serialVersionUID = 5l;
    public long dbid = 0; // ID for storing this point in the database
    public String name;
    public String description;

    public String code;
    public double h0;
    public boolean selected = false;

    public double instrument_height = 0.0;
    public double mark_height = 0.0;

    public Coordinate coordinate = new Coordinate();
    public Coordinate wgs84_coordinate = new Coordinate();

    public double ha = 0.0;
    public double va = 0.0;
    public double d = 0.0;

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinates(Coordinate coord, Coordinate wgs84Coord) {
        coordinate = coord;
        wgs84_coordinate = wgs84Coord;
    }

}
