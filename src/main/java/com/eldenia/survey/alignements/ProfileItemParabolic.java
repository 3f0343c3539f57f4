/*
 * Models a vertical curve centred on vertex p2 joining the incoming grade p1→p2 and the outgoing
 * grade p2→p3, with p2.length as the curve length. The curve starts half a length before p2 on the
 * first grade and ends half a length after on the second. Between those ends the gradient changes
 * linearly and is summed step by step for elevation: 50 steps for points, 100 for a single
 * station.
 */
package com.eldenia.survey.alignements;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.Boundary;

import java.util.ArrayList;

public class ProfileItemParabolic extends ProfileItem {
	public ProfilePoint p1;
	public ProfilePoint p2;
	public ProfilePoint p3;

	@Override
	public void computeBoundary(Boundary boundary) {
		if (p1 == null || p2 == null || p3 == null) {
			return;
		}
		
		Coordinate pBegin = computeLeftPoint();
		Coordinate pEnd = computeRightPoint();
		
		// The boundary also includes the vertex p2, which lies off the curve where the two grades
		// meet.
		boundary.addPoint(pBegin.n(), 0, pBegin.h());
		boundary.addPoint(p2.station, 0, p2.elevation);
		boundary.addPoint(pEnd.n(), 0, pEnd.h());
	}

	public Coordinate computeLeftPoint() {
		ConvertAndFormat cff = ConvertAndFormat.getInstance();
		if (p1 == null || p2 == null) {
			if(p1!=null){
				return new Coordinate(cff.getCWSID(), p1.station, 0,	p1.elevation);
			}
			if(p2!=null){
				return new Coordinate(cff.getCWSID(), p2.station, 0,	p2.elevation);
			}
			return new Coordinate(cff.getCWSID(), 0, 0,	0);
		}
		// Example: p2.station 500 and length 100 put the curve start at 450, with its elevation
		// read from the p1-p2 line.
		double station = p2.station - p2.length / 2.0;
		double elevation=p1.elevation;
		if(Math.abs(p2.station-p1.station)>1.0e-6){
			elevation = p1.elevation + (station - p1.station)
				* (p2.elevation - p1.elevation) / (p2.station - p1.station);
		}
		return new Coordinate(cff.getCWSID(), station, 0, elevation);
	}

	public Coordinate computeRightPoint() {
		ConvertAndFormat cff = ConvertAndFormat.getInstance();
		if (p2 == null || p3 == null) {
			if(p2!=null){
				return new Coordinate(cff.getCWSID(), p2.station, 0,	p2.elevation);
			}
			if(p3!=null){
				return new Coordinate(cff.getCWSID(), p3.station, 0,	p3.elevation);
			}
			return new Coordinate(cff.getCWSID(), 0, 0,	0);
		}
		double station = p2.station + p2.length / 2.0;
		double elevation=p2.elevation;
		if(Math.abs(p3.station-p2.station)>1.0e-6){
			elevation = p2.elevation + (station - p2.station)
				* (p3.elevation - p2.elevation) / (p3.station - p2.station);
		}

		return new Coordinate(cff.getCWSID(), station, 0, elevation);
	}

	@Override
	public void computePoints(ArrayList pPoints) {
		if (p1 == null || p2 == null || p3 == null) {
			return;
		}
		// Gradients are in percent, which is why each later elevation step divides by 100.
		double gradient1 = 0;
		if (Math.abs(p2.length) > 1.0e-6) {
			gradient1 = 100.0 * (p2.elevation - p1.elevation) / (p2.length);
		}
		double gradient2 = 0;
		if (Math.abs(p3.station - p2.station) > 1.0e-6) {
			gradient2 = 100.0 * (p3.elevation - p2.elevation)
					/ (p3.station - p2.station);
		}

		Coordinate pStart = computeLeftPoint();
		Coordinate pEnd = computeRightPoint();

		pPoints.add(pStart);

		ConvertAndFormat cff = ConvertAndFormat.getInstance();

		int num = 50;

		double elevation = pStart.h();
		
		for (double station = pStart.n(); station < pEnd.n(); station += (pEnd
				.n() - pStart.n())/ ((double) num)) {

			// The gradient moves linearly from gradient1 at the curve start towards gradient2 one
			// p2.length further on. Example: a 2 % gradient over a step of 2 raises the elevation
			// by 0.04.
			double gradient = gradient1 + (gradient2 - gradient1)
					* (station - pStart.n()) / (p2.length);

			elevation += ((pEnd.n() - pStart.n()) / ((double) num)) * (gradient) / (100);

			pPoints
					.add(new Coordinate(cff.getCWSID(), station, 0, elevation));
		}

		pPoints.add(pEnd);
	}

	@Override
	public double computeStationElevation(double station) {
		if (p1 == null || p2 == null || p3 == null) {
			return 0;
		}
		double gradient1 = 0;
		if (Math.abs(p2.length) > 1.0e-6) {
			gradient1 = 100.0 * (p2.elevation - p1.elevation) / (p2.length);
		}
		double gradient2 = 0;
		if (Math.abs(p3.station - p2.station) > 1.0e-6) {
			gradient2 = 100.0 * (p3.elevation - p2.elevation)
					/ (p3.station - p2.station);
		}

		Coordinate pStart = computeLeftPoint();
		Coordinate pEnd = computeRightPoint();

		double elevation = pStart.h();
		int num=100;
		double step = (pEnd.n() - pStart.n()) / ((double) num);
		// Summing stops at the first step at or past station, so results move in increments of
		// span/100. Example: start 450, span 100 and station 450.5 give one step of 1: start
		// elevation plus gradient1/100. Stations before the start return the start elevation.
		for (double ss = pStart.n(); ss < station; ss += step) {
			double gradient = gradient1 + (gradient2 - gradient1)
					* (ss - pStart.n()) / (p2.length);
			elevation+=(gradient)*step/(100);
		}

		return elevation;

	}

}
