/*
 * Checks the plane coordinate-geometry routines of CoGoMath on small figures whose answers can be
 * worked by hand, with north and east as plane axes and bearings clockwise from north. Most tests
 * also pass inputs with no solution, which the routines answer with null or false.
 */
package com.eldenia.cogomath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldenia.cogomath.CoGoMath.EHorCurveParam;
import com.eldenia.cs.Coordinate;

import org.junit.Test;

public class CoGoMathTest {

	/**
	 * North, east and height go straight into the coordinate, and the tests read them back as
	 * plane values.
	 */
	private static Coordinate p(double n, double e, double h) {
		return new Coordinate(Coordinate.WGS84GUID(), n, e, h, 2026.0);
	}

	@Test
	public void inverseAndDirectAreEachOthersInverse() {
		Coordinate a = p(100, 200, 10);
		Coordinate b = p(130, 160, 14);
		// bearing from north toward east: dN 30, dE -40
		double brg = CoGoMath.InverseTaskBearing(a, b);
		// atan2(-40, 30) is negative, so adding 2π gives the same bearing within 0 to 2π.
		assertEquals(2 * Math.PI + Math.atan2(-40, 30), brg, 1e-12);
		assertEquals(50, CoGoMath.InverseTaskDistance(a, b), 1e-12);
		assertEquals(4, CoGoMath.InverseTaskDH(a, b), 1e-12);
		assertEquals(0.08, CoGoMath.InverseTaskSlope(a, b), 1e-12);
		Coordinate c = CoGoMath.DirectTask_3DH(a, brg, 0, 50, 4);
		assertEquals(130, c.n(), 1e-9);
		assertEquals(160, c.e(), 1e-9);
		assertEquals(14, c.h(), 1e-9);
	}

	@Test
	public void intersectionOfTwoDistancesGivesLeftThenRightPoint() {
		Coordinate a = p(0, 0, 5);
		Coordinate b = p(10, 0, 7);
		// Both radii are √50 and the centres are 10 apart, so the circles meet at north 5, the
		// midpoint, offset by √(50 - 25) = 5 to each side.
		Coordinate[] r = CoGoMath.IntersectionDDTask(a, b, Math.sqrt(50), Math.sqrt(50));
		// going north from a to b, left is west (negative east)
		assertEquals(5, r[0].n(), 1e-9);
		assertEquals(-5, r[0].e(), 1e-9);
		assertEquals(5, r[1].n(), 1e-9);
		assertEquals(5, r[1].e(), 1e-9);
		// circles that do not meet
		assertNull(CoGoMath.IntersectionDDTask(a, b, 3, 4));
		// b's circle of radius 4 lies wholly inside a's circle of radius 30.
		assertNull(CoGoMath.IntersectionDDTask(a, b, 30, 4));
	}

	@Test
	public void linesAndBearingsIntersect() {
		// The square's diagonals cross at (1, 1); height 1 is halfway up the first line, which
		// rises from 0 to 2.
		Coordinate x = CoGoMath.IntersectionOfTwoLinesTask(p(0, 0, 0), p(2, 2, 2), p(0, 2, 0), p(2, 0, 0));
		assertEquals(1, x.n(), 1e-12);
		assertEquals(1, x.e(), 1e-12);
		assertEquals(1, x.h(), 1e-12);
		// lines that meet at the first point
		Coordinate t = CoGoMath.IntersectionOfTwoLinesTask(p(1, 1, 3), p(2, 2, 0), p(0, 2, 0), p(2, 0, 0));
		assertEquals(1, t.n(), 1e-12);
		assertEquals(1, t.e(), 1e-12);
		// parallel lines
		assertNull(CoGoMath.IntersectionOfTwoLinesTask(p(0, 0, 0), p(2, 2, 0), p(0, 1, 0), p(2, 3, 0)));
		// Bearing 45° from the origin runs north-east and 135° from (10, 0) runs south-east, so
		// they meet at (5, 5).
		Coordinate y = CoGoMath.IntersectionBBTask(p(0, 0, 0), p(10, 0, 0), Math.PI / 4, 3 * Math.PI / 4);
		assertEquals(5, y.n(), 1e-9);
		assertEquals(5, y.e(), 1e-9);
		// rays that diverge
		assertNull(CoGoMath.IntersectionBBTask(p(0, 0, 0), p(10, 0, 0), 3 * Math.PI / 4, Math.PI / 4));
	}

	@Test
	public void resectionFromThreeDistancesFindsThePoint() {
		Coordinate a = p(0, 0, 0), b = p(100, 0, 0), c = p(0, 100, 0);
		Coordinate t = p(30, 40, 0);
		double[] resid = new double[3];
		// The distances are measured from the true point (30, 40), so the solution must reproduce
		// it and leave every residual in resid at zero.
		Coordinate r = CoGoMath.ResectionTask2(a, b, c, CoGoMath.InverseTaskDistance(a, t),
				CoGoMath.InverseTaskDistance(b, t), CoGoMath.InverseTaskDistance(c, t), resid);
		assertEquals(30, r.n(), 1e-6);
		assertEquals(40, r.e(), 1e-6);
		for (double d : resid)
			assertEquals(0, d, 1e-6);
	}

	@Test
	public void polygonAreaHingeAndDivisionOfALine() {
		Coordinate[] square = { p(0, 0, 0), p(10, 0, 0), p(10, 10, 0), p(0, 10, 0) };
		assertEquals(100, CoGoMath.PolygonAreaTask(square), 1e-9);
		// hinge at vertex 0: a quarter of the square ends halfway along edge 1-2
		Coordinate[] cut = CoGoMath.PolygonHingeTask(square, 0, 1, 25);
		assertEquals(3, cut.length);
		assertEquals(10, cut[2].n(), 1e-9);
		assertEquals(5, cut[2].e(), 1e-9);
		assertNull(CoGoMath.PolygonHingeTask(square, 0, 2, 25));
		assertNull(CoGoMath.PolygonHingeTask(square, 0, 1, 101));

		// With false, 4 points split the 10-unit line into 5 steps of 2: north 2 to 8, heights 12
		// to 18.
		Coordinate[] d = CoGoMath.DivideLineTask(p(0, 0, 10), p(10, 0, 20), 4, false);
		assertEquals(4, d.length);
		assertEquals(2, d[0].n(), 1e-9);
		assertEquals(18, d[3].h(), 1e-9);
		assertEquals(3, CoGoMath.DivideLineTask(p(0, 0, 0), p(10, 0, 0), 3, true).length);
		assertNull(CoGoMath.DivideLineTask(p(0, 0, 0), p(10, 0, 0), 10, true));
	}

	@Test
	public void horizontalCurveIsSolvedFromAnyTwoElements() {
		ArcParameters a = new ArcParameters();
		// A tangent equal to the radius gives tan(Δ/2) = 1, so Δ = π/2; then arc RΔ, chord 2R
		// sin(Δ/2), middle ordinate R(1 - cos(Δ/2)), external R(sec(Δ/2) - 1), curvature 1/R.
		assertTrue(CoGoMath.HorizontalCurveTask(EHorCurveParam.HCP_TANGENT_LENGTH, 100, EHorCurveParam.HCP_RADIUS, 100, a));
		assertEquals(Math.PI / 2, a.m_Angle, 1e-12);
		assertEquals(50 * Math.PI, a.m_ArcLength, 1e-9);
		assertEquals(100 * Math.sqrt(2), a.m_ChordLength, 1e-9);
		assertEquals(100 * (1 - Math.sqrt(0.5)), a.m_MiddleOrdinate, 1e-9);
		assertEquals(100 * (Math.sqrt(2) - 1), a.m_External, 1e-9);
		assertEquals(0.01, a.m_Curvature, 1e-12);

		ArcParameters b = new ArcParameters();
		assertTrue(CoGoMath.HorizontalCurveTask(EHorCurveParam.HCP_MIDDLE_ORDINATE, a.m_MiddleOrdinate,
				EHorCurveParam.HCP_CHORD_LENGTH, a.m_ChordLength, b));
		assertEquals(100, b.m_Radius, 1e-9);
		assertEquals(Math.PI / 2, b.m_Angle, 1e-9);

		ArcParameters c = new ArcParameters();
		assertTrue(CoGoMath.HorizontalCurveTask(EHorCurveParam.HCP_RADIUS, 100, EHorCurveParam.HCP_EXTERNAL, a.m_External, c));
		assertEquals(100, c.m_TangentLength, 1e-9);
		// the same element twice, and a pair no rule solves
		assertFalse(CoGoMath.HorizontalCurveTask(EHorCurveParam.HCP_RADIUS, 1, EHorCurveParam.HCP_RADIUS, 2, new ArcParameters()));
		// Curvature is 1/R, so this pair holds only one independent value.
		assertFalse(CoGoMath.HorizontalCurveTask(EHorCurveParam.HCP_RADIUS, 1, EHorCurveParam.HCP_CURVATURE, 2, new ArcParameters()));
	}

	@Test
	public void arcThroughThreePoints() {
		Arc3Parameters a = new Arc3Parameters();
		// west, north and east of the centre (n 0, e 1): clockwise, half a circle
		assertTrue(CoGoMath.ArcBy3PointsTask(p(0, 0, 0), p(1, 1, 0), p(0, 2, 0), a));
		assertEquals(1, a.dRadius, 1e-12);
		assertEquals(0, a.center.n(), 1e-12);
		assertEquals(1, a.center.e(), 1e-12);
		assertTrue(a.bTurnRight);
		assertEquals(Math.PI, a.dLength, 1e-12);

		// an arc of 40 degrees clockwise about the origin that passes south (bearing 180)
		Arc3Parameters s = new Arc3Parameters();
		// Bearings 170, 190 and 210 increase, so the points run clockwise over 40 degrees, and the
		// arc length is 10 times that angle in radians.
		assertTrue(CoGoMath.ArcBy3PointsTask(polar(10, 170), polar(10, 190), polar(10, 210), s));
		assertTrue(s.bTurnRight);
		assertEquals(10 * Math.toRadians(40), s.dLength, 1e-9);
		// tangent at P1 points along bearing 260
		assertEquals(Math.toRadians(260), s.dBearing, 1e-9);

		assertFalse(CoGoMath.ArcBy3PointsTask(p(0, 0, 0), p(1, 1, 0), p(2, 2, 0), new Arc3Parameters()));
	}

	@Test
	public void traverseDiagonalsAndInverseOffset() {
		// north from (0,0) to (10,0), then 270 degrees from the back direction: east
		Coordinate t = CoGoMath.TraverseTask(p(0, 0, 0), p(10, 0, 7), 3 * Math.PI / 2, 5, 0);
		assertEquals(10, t.n(), 1e-9);
		assertEquals(5, t.e(), 1e-9);
		assertEquals(7, t.h(), 1e-9);
		Coordinate d = CoGoMath.CrossDiagonalsTask(p(0, 0, 0), p(4, 4, 0), p(0, 4, 0), p(4, 0, 0));
		assertEquals(2, d.n(), 1e-12);
		assertEquals(2, d.e(), 1e-12);
		assertNull(CoGoMath.CrossDiagonalsTask(p(0, 0, 0), p(4, 4, 0), p(0, 1, 0), p(4, 5, 0)));
		// foot of the perpendicular from C on A-B, its height taken along A-B
		Coordinate f = CoGoMath.ResectionTask3(p(0, 0, 10), p(10, 0, 20), p(5, 3, 0));
		assertEquals(5, f.n(), 1e-12);
		assertEquals(0, f.e(), 1e-12);
		// Height follows the foot's place along A-B: 10 + 5/10 · 10 = 15.
		assertEquals(15, f.h(), 1e-12);
		// Feet beyond B or before A extrapolate the same slope, giving 30 and 5.
		assertEquals(30, CoGoMath.ResectionTask3(p(0, 0, 10), p(10, 0, 20), p(20, 3, 0)).h(), 1e-12);
		assertEquals(5, CoGoMath.ResectionTask3(p(0, 0, 10), p(10, 0, 20), p(-5, 3, 0)).h(), 1e-12);
	}

	@Test
	public void triangleAnglesDoNotDependOnTheOrderOfThePoints() {
		Coordinate a = p(0, 0, 0), b = p(1, 0, 0), c = p(0, 1, 0);
		double[] ccw = CoGoMath.TriangleTaskAngles(a, b, c);
		double[] cw = CoGoMath.TriangleTaskAngles(a, c, b);
		// {at C, at A, at B} and {at B, at A, at C}
		assertEquals(Math.PI / 4, ccw[0], 1e-12);
		assertEquals(Math.PI / 2, ccw[1], 1e-12);
		assertEquals(Math.PI / 4, ccw[2], 1e-12);
		assertEquals(Math.PI / 4, cw[0], 1e-12);
		assertEquals(Math.PI / 2, cw[1], 1e-12);
		assertEquals(Math.PI / 4, cw[2], 1e-12);
		// Index 1 is the b-c side, the only one of length √2 in this triangle.
		assertEquals(Math.sqrt(2), CoGoMath.TriangleTaskSides(a, b, c)[1], 1e-12);
	}

	@Test
	public void stakeoutGridAndCurvePoints() {
		// base line 0..10 north, 4 points, two parallel lines 2 and 4 to the left (west)
		Coordinate[] g = CoGoMath.StakeoutLineTaskByLine(p(0, 0, 0), p(10, 0, 0), 4, false, -2, 2);
		assertEquals(12, g.length);
		assertEquals(2, g[4].n(), 1e-9);
		assertEquals(-2, g[4].e(), 1e-9);
		assertEquals(-4, g[11].e(), 1e-9);
		// quarter circle of radius 10 turning right from (10,0) heading north: ends at (20,10)
		Coordinate[] k = CoGoMath.StakeoutCurveTask(p(0, 0, 0), p(10, 0, 0), Math.PI / 2, true, 10, 0, 3);
		assertEquals(3, k.length);
		assertEquals(10, k[0].n(), 1e-9);
		assertEquals(0, k[0].e(), 1e-9);
		assertEquals(10 + 10 * Math.sqrt(0.5), k[1].n(), 1e-9);
		assertEquals(20, k[2].n(), 1e-9);
		assertEquals(10, k[2].e(), 1e-9);
	}

	/**
	 * Bearing is clockwise from north: north is r cos b and east is r sin b.
	 */
	private static Coordinate polar(double r, double brgDeg) {
		double b = Math.toRadians(brgDeg);
		return p(r * Math.cos(b), r * Math.sin(b), 0);
	}
}
