/*
 * Models a straight grade of a vertical profile between p1 and p2. Elevation is linearly
 * interpolated, and points and boundary hold station in the north slot and elevation as height.
 */
package com.eldenia.survey.alignements;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.Boundary;

import java.util.ArrayList;

public class ProfileItemLine extends ProfileItem {

	public ProfilePoint p1;
	public ProfilePoint p2;

	@Override
	public double computeStationElevation(double station) {

		// Example: p1 at station 0, elevation 10 and p2 at station 100, elevation 12 give 11 at
		// station 50.
		double elevation = p1.elevation + (station - p1.station)
				* (p2.elevation - p1.elevation) / (p2.station - p1.station);
		return elevation;
	}

	@Override
	public void computePoints(ArrayList pPoints) {
		ConvertAndFormat cff = ConvertAndFormat.getInstance();
		if (p1 != null) {
			pPoints.add(new Coordinate(cff.getCWSID(), p1.station, 0, p1.elevation));
		}
		if (p2 != null) {
			pPoints.add(new Coordinate(cff.getCWSID(), p2.station, 0,p2.elevation));
		}
	}

	@Override
	public void computeBoundary(Boundary boundary) {
		if(p1!=null) boundary.addPoint(p1.station, 0, p1.elevation);
		if(p2!=null) boundary.addPoint(p2.station, 0, p2.elevation);
		
	}

}
