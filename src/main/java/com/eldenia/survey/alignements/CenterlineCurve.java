/*
 * Models a circular arc of a horizontal centerline, with start point pc, end point pt and centre
 * r. The radius is the distance from r to pc. computeStation turns a station into a bearing from
 * the centre by linear interpolation over start_station..end_station. computePoints samples the
 * arc at radius plus offset. computePerpendicular pushes a point radially to that same radius. The
 * boundary gets only the two end points.
 */
package com.eldenia.survey.alignements;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.Boundary;

import java.util.ArrayList;

public class CenterlineCurve extends CenterlineItem {
	public CenterlinePoint pc;
	public CenterlinePoint pt;
	public CenterlinePoint r;

	@Override
	public void computeBoundary(Boundary boundary) {
		boundary.addPoint(pc.n, pc.e, 0);
		boundary.addPoint(pt.n, pt.e, 0);
	}

	@Override
	public Coordinate computePerpendicular(Coordinate pPoint, double station, double offset) {
		// If the centre or start point is missing, the input point comes back as an unchanged
		// copy.
		if (r == null || pc == null) {
			return pPoint.clone();
		}
		// The radius comes from pc only, so pt is expected to lie on the same circle.
		double dRadius = Math.sqrt((pc.n - r.n) * (pc.n - r.n) + (pc.e - r.e) * (pc.e - r.e));
		
		Coordinate pOrigin=new Coordinate(ConvertAndFormat.getInstance().getCWSID(), r.n, r.e, 0);
		double dAzimuth=CoGoMath.InverseTaskBearing(pOrigin,pPoint);
				
		// The result keeps the bearing of pPoint from the centre but sits at radius plus offset,
		// so a positive offset moves it away from the centre.
		Coordinate pR=CoGoMath.DirectTask(pOrigin, dAzimuth,0, dRadius+offset, 0);

		return pR;
	}

	@Override
	public void computePoints(ArrayList pPoints, double offset) {
		ConvertAndFormat cff = ConvertAndFormat.getInstance();
		// pc and pt are added at their own positions without the offset, bracketing the offset
		// samples.
		pPoints.add(new Coordinate(cff.getCWSID(), pc.n, pc.e, 0));
		double dRadius = Math
				.sqrt((pc.n - r.n) * (pc.n - r.n) + (pc.e - r.e) * (pc.e - r.e));
		double dRadiust = Math
				.sqrt((pt.n - r.n) * (pt.n - r.n) + (pt.e - r.e) * (pt.e - r.e));
		double angle1=CoGoMath.InverseTaskBearing(new Coordinate(cff.getCWSID(), r.n, r.e, 0), new Coordinate(cff.getCWSID(), pc.n, pc.e, 0));
		double angle2=CoGoMath.InverseTaskBearing(new Coordinate(cff.getCWSID(), r.n, r.e, 0), new Coordinate(cff.getCWSID(), pt.n, pt.e, 0));
		// The bearing difference is used as given. Example: angle1 0.1 and angle2 0.5 give dangle
		// 0.4, so i = 0..19 samples at 0.1, 0.12, … 0.48, and pt closes the list.
		double dangle=angle2-angle1;
		for(int i=0;i<20;i++){
			pPoints.add(CoGoMath.DirectTask(new Coordinate(cff.getCWSID(), r.n, r.e, 0), 0, angle1+i*dangle/20.0, dRadius+offset, 0));
		}

		 pPoints.add(new Coordinate(cff.getCWSID(), pt.n, pt.e, 0));
		
	}

	@Override
	public Coordinate computeStation(double station) {
		double dRadius = Math.sqrt((pc.n - r.n) * (pc.n - r.n) + (pc.e - r.e) * (pc.e - r.e));
		
		CSGUID guid = ConvertAndFormat.getInstance().getCWSID();
		Coordinate pOrigin=new Coordinate(guid, r.n, r.e, 0);
		Coordinate pT=new Coordinate(guid, pt.n, pt.e, 0);
		Coordinate pC=new Coordinate(guid, pc.n, pc.e, 0);
		
		double startAzimuth=CoGoMath.InverseTaskBearing(pOrigin, pC);
		double dAzimuth=CoGoMath.InverseTaskBearing(pOrigin, pT)-startAzimuth;
		
		// Example: start_station 100, end_station 200 and station 150 give half of dAzimuth added
		// to startAzimuth, at the pc radius with no offset.
		return CoGoMath.DirectTask(pOrigin, 0, startAzimuth+dAzimuth*(station-start_station)/(end_station-start_station), dRadius,0);
	}

}
