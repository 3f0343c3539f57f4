/*
 * Models a straight centerline element from p1 to p2. computeStation interpolates north and east
 * linearly on the stations stored in p1 and p2. computePerpendicular moves a point at right angles
 * to the p1-to-p2 bearing by the offset. computePoints emits either the raw end points or both
 * shifted ends. Missing end points make every method return early or fall back.
 */
package com.eldenia.survey.alignements;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.Boundary;

import java.util.ArrayList;

public class CenterlineSegment extends CenterlineItem {
	public CenterlinePoint p1;
	public CenterlinePoint p2;
	
	@Override
	public void computeBoundary(Boundary boundary) {
		if(p1!=null) boundary.addPoint(p1.n, p1.e, 0);
		if(p2!=null) boundary.addPoint(p2.n, p2.e, 0);	
	}

	@Override
	public Coordinate computePerpendicular(Coordinate pPoint, double station, double offset) {
		if(p1==null||p2==null){
			return pPoint.clone();
		}
		
		Coordinate pR=pPoint;
		ConvertAndFormat cff = ConvertAndFormat.getInstance();
		
		Coordinate pP1 = new Coordinate(cff.getCWSID(), p1.n, p1.e, 0);
		Coordinate pP2 = new Coordinate(cff.getCWSID(), p2.n, p2.e, 0);
		double dAzimuth1=CoGoMath.InverseTaskBearing(pP1, pP2);
		// The direction is the same along the whole line, so station is not used. Only the
		// p1-to-p2 bearing turned by a right angle matters.
		pR=CoGoMath.DirectTask(pPoint, dAzimuth1+Math.PI/2, 0, offset,0);
		
		return pR;
	}

	@Override
	public void computePoints(ArrayList pPoints, double offset) {
		if(p1==null||p2==null){
			return;
		}
				
		ConvertAndFormat cff = ConvertAndFormat.getInstance();
		
		// Offsets smaller than 0.001 count as zero, and the raw end points are added without going
		// through DirectTask.
		if(Math.abs(offset)<0.001){
			pPoints.add(new Coordinate(cff.getCWSID(), p1.n, p1.e, 0));
			pPoints.add(new Coordinate(cff.getCWSID(), p2.n, p2.e, 0));
		}else{
			Coordinate pPoint = computePerpendicular(new Coordinate(cff.getCWSID(), p1.n, p1.e, 0),
								start_station, offset);
		
			Coordinate pPoint2 = computePerpendicular(new Coordinate(cff.getCWSID(), p2.n, p2.e, 0),
								end_station, offset);
			pPoints.add(pPoint);
			pPoints.add(pPoint2);
		}
	}

	@Override
	public Coordinate computeStation(double station) {
// interpolate
		if (p1 == null || p2 == null) {
			// Callers get null, not a coordinate, when either end is missing.
			return null;
		}
		double n;
		// A station span of zero (within 1e-6) would divide by zero, so the start value is used.
		// Example: stations 0 and 100 with station 25 give p1.n plus a quarter of the north
		// difference. Stations outside the span extrapolate.
		if (Math.abs(p2.station - p1.station) > 1.0e-6) {
			n = p1.n
					+ (station - p1.station) * (p2.n - p1.n)
					/ (p2.station - p1.station);
		} else {
			n = p1.n;
		}
		
		double e;

		if (Math.abs(p2.station - p1.station) > 1.0e-6) {
			e = p1.e
					+ (station - p1.station) * (p2.e - p1.e)
					/ (p2.station - p1.station);
		} else {
			e = p1.e;
		}
		ConvertAndFormat cff = ConvertAndFormat.getInstance();

		return new Coordinate(cff.getCWSID(),n, e, 0);
	}

}
