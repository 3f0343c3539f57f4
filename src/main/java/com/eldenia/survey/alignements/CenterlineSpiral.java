/*
 * Models a transition spiral of a horizontal centerline running from p1 to p2. On the first
 * computeStation call it builds a TRoadHAlignSpiral from p2's radius, side and start azimuth and
 * stores it in pRHAS. Each station is then located by bisecting the spiral angle until the spiral
 * length matches the distance from start_station. The point sits along a ray of length GetRoIter
 * from p1. computePerpendicular ignores pPoint and recomputes from the station.
 */
package com.eldenia.survey.alignements;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.Boundary;

import java.util.ArrayList;

public class CenterlineSpiral extends CenterlineItem {
	public CenterlinePoint p1;
	public CenterlinePoint p2;

    public TRoadHAlignSpiral pRHAS;
    
	@Override
	public void computeBoundary(Boundary boundary) {
		if(p1!=null) boundary.addPoint(p1.n, p1.e, 0);
		if(p2!=null) boundary.addPoint(p2.n, p2.e, 0);
	}

	@Override
	public Coordinate computePerpendicular(Coordinate pPoint, double station, double offset)
	{
		return computeStation(station, offset);
	}

	@Override
	public void computePoints(ArrayList pPoints, double offset) {
		if(p2==null||p1==null){
			return;
		}
		double numpoints = 50.0;
		// Sampling steps by a fiftieth of the station span and stops before end_station, so
		// end_station itself is not added.
		for(double i=start_station; i<end_station; i+=((end_station-start_station)/numpoints)) {
			pPoints.add(computeStation(i, offset));
			
		}
	}

	@Override
	public Coordinate computeStation(double station) {
		return computeStation(station, 0.0);
	}
	
	public Coordinate computeStation(double station, double offset){
		// Without the extra spiral parameters on p2, a coordinate at 0,0,0 is returned.
		if(p2==null||!p2.moreParameter){
			return new Coordinate(ConvertAndFormat.getInstance().getCWSID(), 0,0,0);
		}
		// The spiral is cached, so later edits to p1 or p2 do not reach it unless pRHAS is set
		// back to null.
		if(pRHAS==null){
			//calculate spiral parameters
			double dLS = p2.station-p1.station;
			double dR = p2.r;	

			double dFi = p2.start_azimuth;	
			// A negative leftright marks a right-hand spiral. Its negation later sets the sign of
			// the angle added to the start azimuth.
			boolean isRight = (p2.leftright<0)? true : false ;	
			pRHAS = new TRoadHAlignSpiral(dLS, dR, dFi, isRight);
		}
		double lengthto = station-start_station;
		CSGUID guid = ConvertAndFormat.getInstance().getCWSID();
		Coordinate origin = new Coordinate(guid, p1.n, p1.e, 0);
		double multiplierleftright = -p2.leftright;
		double FiStart = 0;
		double FiEnd = pRHAS.GetFiEnd();
		double length = 0;
		boolean transversesc = false;
		if(pRHAS.m_eDAS==TRoadHAlignSpiral.EDirectionAlongSpiral.DAS_TS_SC){
			transversesc= true;
		}
		
		double FiMiddle = (FiEnd-FiStart)/2;
		double RayMiddle = pRHAS.GetRoIter(FiMiddle);
		length = pRHAS.GetLengthAsIterValue(RayMiddle, FiMiddle);
		double delta = 0.01;
		
		// Bisection on [0, FiEnd] expects length to grow with the angle. Example: FiEnd 0.2 first
		// tries 0.1; if that is too long the interval becomes [0, 0.1] and 0.05 is tried next,
		// until length is within 0.01.
		while(Math.abs(length - lengthto) > delta){
			if(length>lengthto){
				FiEnd = FiMiddle;
			}
			else{
				FiStart = FiMiddle;
			}
			FiMiddle = FiStart + (FiEnd-FiStart)/2;
			RayMiddle = pRHAS.GetRoIter(FiMiddle);
			length = pRHAS.GetLengthAsIterValue(RayMiddle, FiMiddle);

		}
		
		double target_az = pRHAS.GetStartSpiralAzimut() + (FiMiddle * multiplierleftright);
		// Brings the azimuth into the range [0, 2π).
		while(target_az<(0)){
			target_az+=Math.PI*2.0;
		}
		while(target_az>=Math.PI*2.0){
			target_az-=Math.PI*2.0;
		}
		// Unless the direction is DAS_TS_SC, the bearing is turned by π so the ray from p1 points
		// the other way.
		Coordinate returnpoint = CoGoMath.DirectTask(origin, target_az+(transversesc?0:-Math.PI), 0,RayMiddle,0);
		if(offset!=0){
			// The offset is applied across the tangent from GetPointAzimuth: +π/2 for a positive
			// offset, -π/2 for a negative one, over its absolute length.
			returnpoint = CoGoMath.DirectTask(returnpoint, pRHAS.GetPointAzimuth(FiMiddle)+((offset>0)?(Math.PI/2):(-Math.PI/2)), 0,Math.abs(offset),0);
		}
		
		return returnpoint;
	}
	

}
