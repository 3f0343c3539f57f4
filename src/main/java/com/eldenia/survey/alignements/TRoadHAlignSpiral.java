/*
 * Models a horizontal spiral from a length, an end radius, a start azimuth and a turn side, and
 * finds its end angle fiEnd by searching an arc-length formula in fi. Inner classes hold the
 * length and radius parameters together with their kind, so a spiral constant, a degree of chord
 * or a degree of curve can stand in for them; GetRadius converts these into a radius. GetFiEnd
 * caches its result in m_dFiEnd, and GetSpConst, GetStartSpiralAzimut and GetPointAzimuth all
 * build on that cache, so m_dFiEnd must be reset to 0 after the length or radius changes.
 */
package com.eldenia.survey.alignements;

public class TRoadHAlignSpiral
{
	public enum EArcLength
	{
		AL_LENGTH,
		AL_SP_CONST,
	};
	/**
	 * Empty resets only the kind and the spiral constant, so the length set in the constructor
	 * survives it.
	 */
	public class TArcLength
	{
		public EArcLength m_eAL;
		public double m_dLength;
		public double m_dSpConst;
		
		public TArcLength(double dl)
		{
			m_dLength = dl;
			Empty();
		}
		public boolean IsTypeLength(){
			return ( m_eAL == EArcLength.AL_LENGTH );
		}
		public boolean IsTypeSpConst(){
			return( m_eAL == EArcLength.AL_SP_CONST );
		}
		public void Empty()
		{
			m_eAL = EArcLength.AL_LENGTH;
			m_dSpConst = 0;
		}
		public double GetParamByType(){
			if( IsTypeLength() )
				return m_dLength;
			if( IsTypeSpConst() )
				return m_dSpConst;
			return 0;
		}
	}
	
	public enum EArcRadius
	{
		AR_RADIUS,
		AR_DEG_CHORD,
		AR_DEG_CURVE,
	};
	/**
	 * Here Empty also zeroes the radius, which is why the constructor sets m_dRadius after calling
	 * it.
	 */
	public class TArcRadius
	{
		public EArcRadius m_eAR;
		public double m_dRadius;
		public double m_dDegChord;
		public double m_dDegCurve;

		public TArcRadius(double dr)
		{
			Empty();
			m_dRadius = dr;
			m_eAR = EArcRadius.AR_RADIUS;
		}
		public void Empty()
		{
			m_eAR = EArcRadius.AR_RADIUS;
			m_dRadius = m_dDegChord = m_dDegCurve = 0;
		}
		public double GetParamByType()
		{
			if( IsTypeRadius() )
				return m_dRadius;
			if( IsTypeDegChord() )
				return m_dDegChord;
			if( IsTypeDegCurve() )
				return m_dDegCurve;
			return 0;
		}
		public boolean IsTypeDegChord()
		{
			return ( m_eAR == EArcRadius.AR_DEG_CHORD );
		}
		public boolean IsTypeDegCurve()
		{
			return( m_eAR == EArcRadius.AR_DEG_CURVE );
		}
		public boolean IsTypeRadius()
		{
			return( m_eAR == EArcRadius.AR_RADIUS );
		}
	}
	
	public TArcLength m_AL;
	public TArcRadius m_AR;
	public double m_dAzimuth;
	public enum EArcTurn {AT_RIGHT, AT_LEFT,}
	public EArcTurn m_eAT;
	public enum EDirectionAlongSpiral
	{
		DAS_TS_SC,
		DAS_CS_ST,
	};
	public EDirectionAlongSpiral m_eDAS;
	
	//spiral params
	public double m_dLength;
	/**
	 * An end angle in radians, where 0 means not yet found; a search that fails also leaves 0, so
	 * that search runs again on each call.
	 */
	public double m_dFiEnd;
	
	public TRoadHAlignSpiral(double dl, double drad, double az, boolean right)
	{
		// Clear runs before m_AL exists, so here it only resets the direction.
		Clear();
		m_dLength = dl;
		m_AL = new TArcLength(m_dLength);
		m_AR = new TArcRadius(drad);
		m_dAzimuth = az;
		m_dFiEnd = 0;
		m_eAT = (right) ? EArcTurn.AT_RIGHT : EArcTurn.AT_LEFT;
		m_eDAS = EDirectionAlongSpiral.DAS_TS_SC;
	}
	
	public void Clear()
	{
		if( m_AL != null )
			m_AL.Empty();
		m_eDAS = EDirectionAlongSpiral.DAS_TS_SC;
	}
	
	public double GetFiByKnownLength(double dl, double rad)
	{
		// Find fiEnd[0..PI] by given length
		double dFiStart = 0.017453292519943295;// == Math.PI / 180.0
		double dLength = GetLengthAsIterValue(rad, dFiStart);
		
		// Any length within 0.05 of the target is accepted.
		if( Math.abs(dLength - dl) <= 0.05 )
		{
			m_dFiEnd = dFiStart;
			return m_dFiEnd;
		}
		// If one degree already gives too long a spiral, only one arc second is tried; otherwise 0
		// signals failure.
		if( dLength > dl )
		{
			dFiStart = 4.848136811095360e-6;// == Math.PI / 180.0/3600.0
			dLength = GetLengthAsIterValue(rad, dFiStart);
			if( Math.abs(dLength - dl) <= 0.05 )
			{
				m_dFiEnd = dFiStart;
				return m_dFiEnd;
			}
			return 0;
		}
		double dMax = Math.PI;
		
		dFiStart = dMax;
		dLength = GetLengthAsIterValue(rad, dFiStart);
		
		if( Math.abs(dLength - dl) <= 0.05 )
		{
			m_dFiEnd = dFiStart;
			return m_dFiEnd;
		}
		// A return of 0 here means that even fi = PI gives a spiral shorter than dl.
		if( dLength < dl )
		{
			return 0;// can't calc!
		}
		// bisection between one degree and PI
		double dMin = 0.017453292519943295;// == Math.PI / 180.0
		
		double dWindowSize, d2 = 2.0;
		double dLengthTol = 0.05;
		
		// The first guess is half the window, (PI - one degree) / 2, rather than its midpoint;
		// after that each pass keeps the half that brackets dl until the length is within
		// tolerance.
		dWindowSize = (dMax - dMin) / d2;
		dFiStart = dWindowSize;
		while( true )
		{
			dLength = GetLengthAsIterValue(rad, dFiStart);
			
			if( Math.abs(dLength - dl) <= dLengthTol )
				break;
			
			// The search assumes the length rises with fi, so a length that is too long lowers the
			// upper bound.
			if( dLength > dl )
				dMax = dFiStart;
			else
				dMin = dFiStart;
			
			dWindowSize = (dMax - dMin) / d2;
			dFiStart = dMin + dWindowSize;
		}
		m_dFiEnd = dFiStart;
		return m_dFiEnd;
	}
	
	public double GetFiEnd()
	{
		// Find fiEnd[0..PI] by known m_dLength!
		if( m_dFiEnd == 0 )
		{
			double dl = 0;
			double rad = 0;
			
			dl = m_AL.GetParamByType();
			if( !IsValidRadiusParam() )
				return 0;
			rad = GetRadius();
			
			if( m_AL.IsTypeLength() )
				m_dFiEnd = GetFiByKnownLength(dl, rad);
			else if( m_AL.IsTypeSpConst() )
				m_dFiEnd = rad / dl;
			else
				return 0;
		}
		return m_dFiEnd;
	}
	
	public double GetPointAzimuth(double arc_length)
	{
		double arctg=Math.atan2(1.0,arc_length);
		int sign =1;
		if (m_eAT == EArcTurn.AT_LEFT)
			sign =-1;
		if (m_eDAS == EDirectionAlongSpiral.DAS_CS_ST)
			sign = -sign;
		// arc_length is used directly as an angle added to the start azimuth; its sign comes from
		// the turn side and flips for the CS-ST direction.
		double angle_from_st = arc_length * sign;
		
		double sp_azi=GetStartSpiralAzimut();
		
		double delta=Math.PI + (arctg + (Math.PI/2))*(-sign);
		double res = sp_azi +delta + angle_from_st;

		while (res < 0) res += 2*Math.PI;
		while (res >= 2*Math.PI) res -= 2*Math.PI;
		return res;
	}
	
	public double GetRadius()
	{
		if( !IsValidRadiusParam() ) return 0;
		
		double dParam = m_AR.GetParamByType();
		
		if( m_AR.IsTypeRadius() )
		{
			return dParam;
		}
		if( m_AR.IsTypeDegChord() )
		{
			double dRadius = dParam;
			
			// Degree of chord gives R = 50 / sin(D / 2), with D in degrees; D = 1 gives about
			// 5729.65.
			dRadius = dRadius * Math.PI / 360.0;
			dRadius = 50.0 / Math.sin(dRadius);
			
			return dRadius;
		}
		if( m_AR.IsTypeDegCurve() )
		{
			double dRadius = dParam;
			
			// Degree of curve D = 2 gives about 2864.79.
			dRadius = 5729.5779513082325 / dRadius; // == 18000.0/PI !
			
			return dRadius;
		}
		return 0;
	}

	/**
	 * Grows in step with fi and reaches the end radius at fiEnd when the length form is used,
	 * because the constant is then radius / fiEnd.
	 */
	public double GetRoIter(double fi){// Current Radius of Spiral
		return GetSpConst() * fi;
	}

	public double GetSpConst()
	{ 
		// Spiral Const Length!
		double dSpConst = 0;
		
		// Returns 0 when the length parameter is not positive or no end angle can be found.
		if( !IsValidLengthParam() ) return dSpConst;
		
		double dl = m_AL.GetParamByType();
		
		if( m_AL.IsTypeLength() )
		{
			double rad = GetRadius();
			double fiEnd = GetFiEnd();
			
			if(fiEnd != 0.0)
				dSpConst = rad / fiEnd;
			return dSpConst;
		}
		if( m_AL.IsTypeSpConst() )
		{
			return dl;
		}
		return dSpConst;
	}

	public double GetLengthAsIterValue(double rad, double fi)
	{
		// ln(fi + dSp) is asinh(fi), so the length is rad / (2 fi) * (fi * sqrt(fi^2 + 1) + asinh
		// fi); it tends to rad as fi nears 0.
		double dSp = (Math.sqrt((fi*fi) + 1.0) );
		double dl = ( rad/(2.0*fi)) * ( (fi * dSp) + (Math.log(fi + dSp)));
		
		return dl;
	}
	
	public double GetStartSpiralAzimut()
	{
		// Out: start azimuth for start point of spiral
		double fiEnd = GetFiEnd();
		
		double arctg=Math.atan2(1.0,fiEnd) + (Math.PI/2); // in radians!!
		
		double dAz = m_dAzimuth;
		
		// Only the CS-ST direction turns the azimuth; for TS-SC, m_dAzimuth is returned unchanged.
		if( m_eDAS == EDirectionAlongSpiral.DAS_CS_ST)
		{
			int sign =1;
			if (m_eAT == EArcTurn.AT_LEFT)
				sign =-1;
			double delta = arctg * (-sign);
			double rotate = (fiEnd*(-sign));
			
			dAz = dAz + delta - rotate;
		}

		return dAz;
	}

	public boolean IsValidLengthParam()
	{
		double dl = m_AL.GetParamByType();
		
		boolean bRet = (dl > 0.0);
		if( !bRet ) return bRet;
		// Calling GetFiEnd may run the search and cache its result as a side effect.
		return (GetFiEnd() != 0.0);
	}
	
	public boolean IsValidRadiusParam()
	{
		double dParam = m_AR.GetParamByType();
		boolean bRet = false;
		
		if( m_AR.IsTypeRadius() )
		{
			bRet = (dParam > 0.0);
		}
		else if( m_AR.IsTypeDegChord() )
		{
			bRet = (dParam > 0.0 && dParam < 90.0);
		}
		else if( m_AR.IsTypeDegCurve() )
		{
			bRet = (dParam > 0.0);
		}
		return bRet;
	}
}
