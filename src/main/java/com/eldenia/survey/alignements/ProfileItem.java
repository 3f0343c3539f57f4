/*
 * Serves as the abstract base for vertical profile elements over start_station..end_station.
 * Subclasses give elevation at a station and emit points or boundary entries as (station, 0,
 * elevation).
 */
package com.eldenia.survey.alignements;

import com.eldenia.utils.map.Boundary;

import java.util.ArrayList;

public abstract class ProfileItem {

	public double start_station;
	public double end_station;

	public abstract double computeStationElevation(double dStation);

	public abstract void computePoints(ArrayList pPoints);

	public abstract void computeBoundary(Boundary boundary);
}
