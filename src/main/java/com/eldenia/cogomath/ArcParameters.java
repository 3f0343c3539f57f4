package com.eldenia.cogomath;

/**
 * Elements of a horizontal curve, as CoGoMath.HorizontalCurveTask solves them: the central angle
 * (radians), radius, arc and chord length, tangent length, middle ordinate, external distance,
 * curvature, and the turn direction. Values start as NaN until solved.
 */
public class ArcParameters {
	public enum EArcTurn {
		AT_RIGHT,
		AT_LEFT,
	}

	public double m_Angle = Double.NaN;
	public double m_Radius = Double.NaN;
	public double m_ArcLength = Double.NaN;
	public double m_ChordLength = Double.NaN;
	public double m_TangentLength = Double.NaN;
	public double m_MiddleOrdinate = Double.NaN;
	public double m_External = Double.NaN;
	public double m_Curvature = Double.NaN;
	public EArcTurn m_eAT = EArcTurn.AT_RIGHT;
}
