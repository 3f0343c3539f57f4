package com.eldenia.cogomath;

import com.eldenia.cs.Coordinate;

/**
 * Static geometry helpers on Coordinate values. Angles are in radians as used by Math.cos and
 * Math.sin, so x grows with cos and y grows with sin.
 */
public abstract class StakeoutMath {	

	/**
	 * In AverageTask, the location of start and end points of inverse are
	 * entered and the through this task the midway point is calculated. 
	 */
	public static boolean AverageTask( 
		/* input */ Coordinate	pt1,
		/* input */ Coordinate	pt2,
		/* output */ Coordinate	avg		) {
		boolean result = false;
		// Only the two inputs are checked, so avg must be non-null. Height is averaged as well,
		// and the result takes pt1's csid.
		if (pt1!=null && pt2!=null) {
			avg.coords[0] = ( pt1.coords[0] + pt2.coords[0] )/2;
			avg.coords[1] = ( pt1.coords[1] + pt2.coords[1] )/2;
			avg.coords[2] = ( pt1.coords[2] + pt2.coords[2] )/2;
			result = true;
			avg.csid = pt1.csid;
		}
		return result;
	}
	
	// Direct
	// The basic application of the direct command under
	// this task is to calculate the location of the next point
	// using the location of the previous point, direction, and
	// distance from the previous point.
	public static boolean DirectTask(	
		/* input */	Coordinate	orgPt,
		/* input */	double		pdStartAzm,
		/* input */	double		dEllApproxAzmCorr,
		/* input */	double		pdDistanceToSlv,
		/* input */	double		hDeflection,
		/* output */	Coordinate 	slvPt) {
		boolean result = false;
		double azm;	
		double localx,localy; // in local coordinate
		if (orgPt!=null && slvPt!=null) {
			
			result = true;
			// A zero distance copies the origin exactly, height included, without going through
			// the trig.
			if (pdDistanceToSlv == 0.0) {
				slvPt.coords[0] = orgPt.coords[0];
				slvPt.coords[1] = orgPt.coords[1];
				slvPt.coords[2] = orgPt.coords[2];
			} else { 
				// Example: distance 10 at azimuth 0 gives (+10, 0), and at PI/2 it gives (0, +10).
				azm = pdStartAzm + dEllApproxAzmCorr;
				localx = pdDistanceToSlv * Math.cos(azm);		
				localy = pdDistanceToSlv * Math.sin(azm);

				// very small numbers are smoothed to 0
				if (Math.abs(localx)<1.e-8) localx = 0.0;
				if (Math.abs(localy)<1.e-8) localy = 0.0;

				slvPt.coords[0] = orgPt.coords[0] + localx;
				slvPt.coords[1] = orgPt.coords[1] + localy;

				// Height is carried over unchanged; only x and y move.
				slvPt.coords[2] = orgPt.coords[2];
			}
			slvPt.csid = orgPt.csid;
		} 
		return result;
	}
//
// Intersection
// 
	
	public static boolean IntersectionDDTask(
		/* input */	Coordinate				pStartCoord,  	// coordinate of initial position
		/* input */	Coordinate				pEndCoord,		// coordinate of final position
		/* input */	double					dStartDist,		// distance from starting position
		/* input */	double					dEndDist,		// distance from end position
		/* output */	Coordinate				pCrdCoordOne,	// option one
		/* output */	Coordinate				pCrdCoordTwo	// option two
	)
	{
		if (pStartCoord==null || pEndCoord==null || pCrdCoordOne==null || pCrdCoordTwo==null) {
			return false;
		}
		double				dEllApproxInvStartAz;	// azimuth from start to end
		double				dEllInvStartAz;
		double				dEllApproxInvDist;		// approximate dist
		double				dEllApproxInvEndAz;		// azimuth from end to start
		
		CoGoMath.InverseTaskDistance(pStartCoord, pEndCoord);
		dEllApproxInvStartAz = CoGoMath.InverseTaskBearing(pStartCoord, pEndCoord);
		dEllInvStartAz = dEllApproxInvStartAz;
		// Base length is measured from end to start and is the d used in the circle intersection
		// below.
		dEllApproxInvDist = CoGoMath.InverseTaskDistance(pEndCoord, pStartCoord);
		dEllApproxInvEndAz = CoGoMath.InverseTaskBearing(pEndCoord, pStartCoord);
		
		// Coincident points put both results on the end point, as does a start radius that just
		// reaches the end with a zero end radius. A zero base length lands here whatever the radii
		// are.
		if ((dEllApproxInvDist == 0.0) || ((dStartDist == dEllApproxInvDist) && (dEndDist == 0.0)))
		{
			pCrdCoordOne.coords[0] = pEndCoord.coords[0];
			pCrdCoordOne.coords[1] = pEndCoord.coords[1];
			pCrdCoordOne.coords[2] = pEndCoord.coords[2];
			pCrdCoordOne.csid = pEndCoord.csid;
			pCrdCoordTwo.coords[0] = pEndCoord.coords[0];
			pCrdCoordTwo.coords[1] = pEndCoord.coords[1];
			pCrdCoordTwo.coords[2] = pEndCoord.coords[2];
			pCrdCoordTwo.csid = pEndCoord.csid;
		}
		else if (((dStartDist == 0.0) && (dEndDist == dEllApproxInvDist)) ) {{
			// A zero start radius with an end radius equal to the base length puts both results on
			// the start point.
			pCrdCoordOne.coords[0] = pStartCoord.coords[0];
			pCrdCoordOne.coords[1] = pStartCoord.coords[1];
			pCrdCoordOne.coords[2] = pStartCoord.coords[2];
			pCrdCoordOne.csid = pStartCoord.csid;
			pCrdCoordTwo.coords[0] = pStartCoord.coords[0];
			pCrdCoordTwo.coords[1] = pStartCoord.coords[1];
			pCrdCoordTwo.coords[2] = pStartCoord.coords[2];
			pCrdCoordTwo.csid = pStartCoord.csid;
		}}
		else if ((dStartDist + dEndDist - dEllApproxInvDist < 0.0) ||
		 (dStartDist + dEllApproxInvDist - dEndDist < 0.0) ||
		 (dEndDist + dEllApproxInvDist - dStartDist < 0.0) )
		{
			// Starting and Ending points should be in the bigger circle
			return false;
		}
		else if (dStartDist + dEllApproxInvDist == dEndDist) {
			// One intersection (Start point)
			DirectTask (pEndCoord, dEllApproxInvEndAz, 0.0, dStartDist + dEllApproxInvDist, 0.0, pCrdCoordOne); 
		}
		else if (dEndDist + dEllApproxInvDist == dStartDist) {
			// One intersection (End point)
			DirectTask (pStartCoord, dEllApproxInvStartAz, 0.0, dEndDist + dEllApproxInvDist, 0.0, pCrdCoordOne);
		}
		else {

			// X is the distance from the start along the base to the chord through both
			// intersections, and Y is the half chord. Example: base 10 with radii 6 and 8 gives X
			// = (36 - 64 + 100)/20 = 3.6 and Y = sqrt(36 - 12.96) = 4.8.
			double R1 = dStartDist*dStartDist;
			double X = R1-dEndDist*dEndDist+dEllApproxInvDist*dEllApproxInvDist;
			double DenX = (dEllApproxInvDist*2);
			X = X / DenX;
			double Y = Math.abs(Math.sqrt(R1-X*X));
			// R2 equals dStartDist up to rounding (6 in the example). gamma is the angle off the
			// base, about 0.927 rad there.
			double R2 = Math.sqrt(X*X+Y*Y);
			double gamma = Math.atan2(Y,X);

			// The two solutions are mirror images across the base line, one on each side.
			DirectTask (pStartCoord, dEllInvStartAz-gamma, 0.0, R2, 0.0, pCrdCoordOne); 
			DirectTask (pStartCoord, dEllInvStartAz+gamma, 0.0, R2, 0.0, pCrdCoordTwo);
		}
		// True in every branch except the null and triangle rejections. The single-intersection
		// branches write only pCrdCoordOne.
		return true;
	}
	
	/*
	Intersection task using offset when the distances to the 2 known points are known.
	Of the two intersections, the one on the side selected by boUseOffsetAbove is returned.
	 */
	public static boolean IntersectionOffsetTask(
		/* input */	Coordinate	pStartCoord, 		// horizontal control
		/* input */	Coordinate	pEndCoord, 			// horizontal control
		/* input */	double		distStartA,
		/* input */	double		distEndB,
		/* input */	boolean		boUseOffsetAbove,
		/* output */	Coordinate	solCoord		
	) 
	{
		if (pStartCoord==null 
		 || pEndCoord==null  
		 || solCoord==null) {
			return false;
		}
		// Both candidates come from IntersectionDDTask, and only one is copied out.
		Coordinate	solLeft = new Coordinate();
		Coordinate solRight = new Coordinate();

		if (IntersectionDDTask(pStartCoord, pEndCoord, distStartA,  distEndB, 
		 solLeft, solRight)==false) {
			return false;
		}

		// vector along the line from start to end and vector from start to the first intersection
		double dLine1 = pEndCoord.coords[1]-pStartCoord.coords[1];
		double dLine0 = pEndCoord.coords[0]-pStartCoord.coords[0];
		double dSol1 = solLeft.coords[1]-pStartCoord.coords[1];
		double dSol0 = solLeft.coords[0]-pStartCoord.coords[0];

		// Dot product of the base vector with the vector to the first candidate. Its sign decides
		// whether the side choice is inverted.
		double sign = dLine1*dSol1 + dLine0*dSol0;
		// if the dot product is near zero, the cross product decides the side
		if (Math.abs(sign) < 1e-8) {
			sign = dLine1*dSol0 - dLine0*dSol1;
		}
		
		if (sign<0.0) {
			boUseOffsetAbove = !boUseOffsetAbove;
		}
		if (boUseOffsetAbove) {
			// After any inversion, true selects the second candidate and false the first.
			solLeft=solRight;
		}
		solCoord.coords[0] = solLeft.coords[0];
		solCoord.coords[1] = solLeft.coords[1];
		solCoord.coords[2] = solLeft.coords[2];
		solCoord.csid= solLeft.csid;
		return true;
	}
	
	// Offset
	// Finds the point at distance pOffset from the start along the line
	// from start to end, then offsets it perpendicular to the line by backOffset.
	// The height is interpolated along the line.
	public static boolean OffsetTask(/* Take a point(e.g. a point on centerline) and offset it along the line connecting another two points) */
		/* input */	Coordinate	pCrdStartCoord, 	// horizontal control
		/* input */	Coordinate	pCrdEndCoord, 		// horizontal control 
		/* input */	double		pOffset,			// Horizontal Offset along the line from start to end
		/* input */	double		backOffset,		// Perpendicular Offset 
		/* output */	Coordinate	solCoord
		) {
		if (pCrdStartCoord==null 
		 || pCrdEndCoord==null  
		 || solCoord==null) {
			return false;
		}
		double pOriginalDist, dSolHeight;	
		solCoord.csid = pCrdStartCoord.csid;

		// horizontal length of the line
		double x = pCrdEndCoord.coords[0]-pCrdStartCoord.coords[0];
		double y = pCrdEndCoord.coords[1]-pCrdStartCoord.coords[1];
		// pOriginalDist is the horizontal base length, and pOffset is measured from the start
		// along it.
		pOriginalDist = Math.sqrt( x*x+ y*y );

		Coordinate pCrdPointA = new Coordinate(); 
		// Steps back from the end toward the start (bearing plus PI) by the length minus pOffset,
		// landing pOffset from the start. Example: length 100 with pOffset 30 steps 70 back from
		// the end.
		TraverseTask(pCrdStartCoord, pCrdEndCoord, Math.PI, pOriginalDist-pOffset, 0.0, true, pCrdPointA);
		// Turns the line's bearing by a quarter turn and moves backOffset from the point. A
		// negative backOffset goes to the other side.
		DirectTask(pCrdPointA, CoGoMath.InverseTaskBearing(pCrdStartCoord, pCrdEndCoord), Math.PI/2, backOffset, 0.0, solCoord);

		// fill the height in sol
		dSolHeight = pCrdStartCoord.coords[2]+(pCrdEndCoord.coords[2]-pCrdStartCoord.coords[2])*pOffset/pOriginalDist;
		// Set after the traverses, which copy the anchor height. Example: heights 10 and 20 with
		// pOffset 25 of 100 give 12.5.
		solCoord.coords[2] = dSolHeight;
		return true;
	}


	// Stakeout
	// Returns the station along the line from start through the second point
	// and the offset from that line for the stake place.
	public static StakeoutTaskResult StakeoutTask(
		/* input */ Coordinate	pCrdStartCoord,		// horizontal control
		/* input */ Coordinate	pCrdPossibleEndCoord, 	// 
		/* input */ Coordinate	pCrdStakePlace
		) {
		if (pCrdStartCoord==null 
		 || pCrdPossibleEndCoord==null  
		 || pCrdStakePlace==null) {
			// Null input yields NaN for both values instead of throwing.
			return new StakeoutTaskResult(Double.NaN, Double.NaN);
		}

		double dLongOffset, dShortOffset;
		
		// 1) find the projection of P on the line
		double col = 0.0;
		double raw = 0.0;	
		double d2lVectX = 0.0, d2lVectY = 0.0;
		double dBaseShift = 0.0;
		double dStationAlongCentLine = 0.0;
		double dOffsetFromCentLine = 0.0;
		double dInverseDist; 
		
		double dStationPntX = pCrdStakePlace.coords[0];
		double dStationPntY = pCrdStakePlace.coords[1];
	
		// Direction from the end toward the start. If the two coincide, atan2 gives 0, so the +x
		// axis is used.
		dBaseShift = Math.atan2(pCrdStartCoord.coords[1]-pCrdPossibleEndCoord.coords[1], pCrdStartCoord.coords[0]-pCrdPossibleEndCoord.coords[0]);

		// Vector from the stake place to the start. raw is its angle to the base direction, and
		// cos and sin split the distance into station and offset.
		d2lVectX = (pCrdStartCoord.coords[0]-dStationPntX);
		d2lVectY = (pCrdStartCoord.coords[1]-dStationPntY);
		dInverseDist = Math.sqrt(d2lVectX*d2lVectX+d2lVectY*d2lVectY);
		col=Math.atan2(d2lVectY, d2lVectX);
		raw=col-dBaseShift;
		dStationAlongCentLine = Math.cos(raw)*dInverseDist;
		dOffsetFromCentLine   = Math.sin(raw)*dInverseDist;

		// Example: start (0,0), end (10,0) and stake (4,3) give station 4 and offset 3, while
		// stake (4,-3) gives offset -3. The station goes first in the result.
		dShortOffset = dStationAlongCentLine;
	    dLongOffset = dOffsetFromCentLine;
		
		return new StakeoutTaskResult(dShortOffset, dLongOffset);
	}
	
	

	// Projects the stake place onto the line through start and end.
	// refStationReferenceType selects the height of the result:
	// 0 interpolated along the line, 1 start height, 2 end height, 3 average of both.
	// If start and end coincide horizontally, the end point is returned.

	public static boolean StakeoutreRefrenceTask(	
		/* input */ Coordinate	pCrdStartCoord,		// horizontal control
		/* input */ Coordinate	pCrdPossibleEndCoord, 	// 
		/* input */ Coordinate	pCrdStakePlace,
		/* input */ int			refStationReferenceType, 
		/* output */ Coordinate	pCrdComputedPositionCoord
		) {
		if (pCrdStartCoord==null 
		 || pCrdPossibleEndCoord==null  
		 || pCrdStakePlace==null
		 || pCrdComputedPositionCoord==null) {
			return false;
		}
		double DBL_TOL = (1.e-8);		// Round off error
		double dBearingShift = 0.0; 
		double dInverseDist = 0.0;
		double xReference = 0.0;
		double raw = 0.0;
		double col = 0.0;
		double d2l_x = 0.0, d2l_y = 0.0, d2l_z = 0.0;
		double d2s_x = 0.0, d2s_y = 0.0;	// from stake place to start
		double dBaseInverseDist = 0.0;		// In base line
		double scaleFactor = 0.0;
		double dStationPntX = pCrdStakePlace.coords[0];
		double dStationPntY = pCrdStakePlace.coords[1];
		
		double[] stationInstrumentCoord = pCrdStartCoord.coords;
		double[] stationRotationCoord = pCrdPossibleEndCoord.coords;
		d2l_x = (stationInstrumentCoord[0]-stationRotationCoord[0]);
		d2l_y = (stationInstrumentCoord[1]-stationRotationCoord[1]);
		d2l_z = (stationInstrumentCoord[2]-stationRotationCoord[2]);
		dBaseInverseDist = Math.sqrt(d2l_x*d2l_x+d2l_y*d2l_y);
		// Start and end within 1e-8 of each other horizontally give no direction, so the end point
		// is returned.
		if (dBaseInverseDist < DBL_TOL) {
			pCrdComputedPositionCoord.coords[0] = stationRotationCoord[0];
			pCrdComputedPositionCoord.coords[1] = stationRotationCoord[1];
			pCrdComputedPositionCoord.coords[2] = stationRotationCoord[2];
			return true;
		}
		
		dBearingShift = Math.atan2(d2l_y, d2l_x);

		d2s_x = (stationInstrumentCoord[0]-dStationPntX);
		d2s_y = (stationInstrumentCoord[1]-dStationPntY);

		dInverseDist = Math.sqrt(d2s_x*d2s_x+d2s_y*d2s_y);
		col=Math.atan2(d2s_y, d2s_x);
		raw=col-dBearingShift;
		// xReference is the projected distance from the start toward the end, and scaleFactor is
		// that distance as a fraction of the base. It is not clamped, so points beyond either end
		// give values below 0 or above 1.
		xReference = Math.cos(raw)*dInverseDist;
		scaleFactor = xReference/dBaseInverseDist;

		// Example: start (0,0), end (10,0) and stake (4,3) give scaleFactor 0.4 and result (4,0).
		// Only coordinates are written; the output csid stays as the caller set it.
		pCrdComputedPositionCoord.coords[0] = stationInstrumentCoord[0] - d2l_x * scaleFactor;

		pCrdComputedPositionCoord.coords[1] = stationInstrumentCoord[1]- d2l_y * scaleFactor;

		// Any type other than 0 to 3 leaves the output height as it was.
		if (refStationReferenceType==0) {
			// interpolated along the line
			pCrdComputedPositionCoord.coords[2] = stationInstrumentCoord[2] - d2l_z * scaleFactor;
		}
		else if (refStationReferenceType==1)
		{
		 //Start height
		 pCrdComputedPositionCoord.coords[2] = pCrdStartCoord.height();
		}
		else if (refStationReferenceType==2)
		{
		 //End height
		 pCrdComputedPositionCoord.coords[2] = pCrdPossibleEndCoord.height();
		}
		else if ((refStationReferenceType==3))
		{
		 //Average
		 pCrdComputedPositionCoord.coords[2] = (pCrdStartCoord.height()+pCrdPossibleEndCoord.height())/2;
		}
		return true;
	}
	

	//////////////////////////////////// TRAVERSE //////////////////////////////////
	public static boolean TraverseTask(
		/* input  */ Coordinate	startCoord,
		/* input  */ Coordinate	endCoord,
		/* input  */ double		azimuthApproxOffsetCorr, 
		/* input  */ double		distOffsetApprox,  
		/* input  */ double		hDeflection,
		/* input  */ boolean	bSetByAzimuthOffset,		
		/* output */ Coordinate	coordResult )
		// If bSetByAzimuthOffset is true the offset is applied from the end point,
		// otherwise from the start point.
	{
		if (startCoord==null 
		 || endCoord==null  
		 || coordResult==null) {
			return false;
		}
		// Zero distance returns the anchor point (the end if bSetByAzimuthOffset is true, else the
		// start) unchanged, with its own csid.
		if ((distOffsetApprox)==0.0) 
		{
			if (bSetByAzimuthOffset)
			{
			 coordResult.coords[0] = endCoord.coords[0];
			 coordResult.coords[1] = endCoord.coords[1];
			 coordResult.coords[2] = endCoord.coords[2];
			 coordResult.csid = endCoord.csid;
			}
			else
			{
			 coordResult.coords[0] = startCoord.coords[0];
			 coordResult.coords[1] = startCoord.coords[1];
			 coordResult.coords[2] = startCoord.coords[2];
			 coordResult.csid = startCoord.csid;
			}
		}
		else {
			// Bearing from start to end, turned by azimuthApproxOffsetCorr. Adding PI reverses it
			// and PI/2 makes it perpendicular.
			double AzimuthAB = CoGoMath.InverseTaskBearing(startCoord, endCoord);

			AzimuthAB += azimuthApproxOffsetCorr;
			double localx, localy;
			localx = distOffsetApprox * Math.cos(AzimuthAB);				
			localy = distOffsetApprox * Math.sin(AzimuthAB);
			if (bSetByAzimuthOffset)
			{
			 coordResult.coords[0] = endCoord.coords[0]+localx;
			 coordResult.coords[1] = endCoord.coords[1]+localy;
			 // Height is copied from the anchor; only x and y are offset.
			 coordResult.coords[2] = endCoord.coords[2];
			}
			else
			{
			 coordResult.coords[0] = startCoord.coords[0]+localx;
			 coordResult.coords[1] = startCoord.coords[1]+localy;
			 coordResult.coords[2] = startCoord.coords[2];
			}
			// In this branch csid comes from endCoord even when the offset is taken from the
			// start.
			coordResult.csid = endCoord.csid;
		}
		
		return true;
	}

}
