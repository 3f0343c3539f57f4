/*
 * Serves as the abstract base for horizontal centerline elements, each covering the station range
 * start_station..end_station. Subclasses return the coordinate at a station, append offset
 * polyline points, extend a boundary and shift points sideways.
 */
package com.eldenia.survey.alignements;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.map.Boundary;

import java.util.ArrayList;

public abstract class CenterlineItem {
	public double start_station;
	public double end_station;
	public abstract Coordinate computeStation(double station);
	public abstract void computePoints(ArrayList pPoints,double offset);
	public abstract void computeBoundary(Boundary boundary);
	public abstract Coordinate computePerpendicular(Coordinate pPoint, double station, double offset);
}
