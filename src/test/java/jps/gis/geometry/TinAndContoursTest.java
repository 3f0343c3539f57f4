package jps.gis.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jps.gis.geometry.contouring.Contourer;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

import org.junit.Test;

/**
 * The TIN (Delaunay triangulation) and the contours traced over it, as CoGoIsolinesActivity and
 * SurfaceTriangles use them.
 */
public class TinAndContoursTest {

	/** 3 x 3 grid, 5 apart, on the plane z = x. */
	private static point[] plane() {
		point[] p = new point[9];
		for (int i = 0; i < 9; i++)
			p[i] = new point(5 * (i % 3), 5 * (i / 3), 5 * (i % 3), i);
		return p;
	}

	private static List<Integer> vertices(triangle t) {
		return Arrays.asList(t.p0, t.p1, t.p2);
	}

	@Test
	public void delaunayTakesTheShortDiagonalAndLinksNeighbours() {
		// a flat kite: only the short diagonal 1-3 keeps the circumcircles empty
		point[] kite = { new point(0, 0, 0, 0), new point(10, -1, 1, 1), new point(20, 0, 2, 2), new point(10, 1, 3, 3),
				new point(10, 1, 9, 4) };
		DC dc = new DC(kite);
		assertEquals(2, dc.getNumberOfTriangles());
		triangle[] t = dc.getTriangles();
		for (triangle tt : t) {
			assertTrue(vertices(tt).containsAll(Arrays.asList(1, 3)));
			// the duplicate of point 3 is dropped
			assertFalse(vertices(tt).contains(4));
		}
		// the two triangles are neighbours across the diagonal and nothing else
		int links = 0;
		for (triangle n : new triangle[] { t[0].t0, t[0].t1, t[0].t2 })
			if (n != null) {
				assertTrue(n == t[1]);
				links++;
			}
		assertEquals(1, links);
		// vertex coordinates come back in triangle order
		double[] c = dc.getCoordinatesForTriangle(0);
		assertEquals(kite[t[0].p1].y, c[4], 0);

		// collinear or too few points make no triangle
		assertEquals(0, new DC(new point[] { new point(0, 0, 0, 0), new point(1, 1, 0, 1), new point(2, 2, 0, 2) }).getNumberOfTriangles());
		assertEquals(0, new DC(new point[] { new point(0, 0, 0, 0), new point(1, 1, 0, 1) }).getNumberOfTriangles());
	}

	@Test
	public void neighboursShareTheEdgeOfTheirSlot() {
		DC dc = new DC(plane());
		assertEquals(8, dc.getNumberOfTriangles());
		for (triangle t : dc.getTriangles()) {
			int[][] edges = { { t.p0, t.p1 }, { t.p0, t.p2 }, { t.p1, t.p2 } };
			triangle[] n = { t.t0, t.t1, t.t2 };
			for (int k = 0; k < 3; k++)
				if (n[k] != null)
					assertTrue(t + " slot " + k, vertices(n[k]).containsAll(Arrays.asList(edges[k][0], edges[k][1])));
		}
	}

	@Test
	public void contoursOfAPlaneAreStraightLinesAcrossIt() {
		Contourer c = new Contourer(new DC(plane()).getMesh());
		assertTrue(c.isolining(new double[] { 2.5, 7.5, 20 }));
		assertEquals(2, c.m_contours.size());
		double[] levels = { 2.5, 7.5 };
		for (int i = 0; i < 2; i++) {
			Contour k = (Contour) c.m_contours.get(i);
			assertEquals(levels[i], k.getElevation(), 0);
			double[][] pts = k.getPoints();
			assertNotNull(pts);
			HashSet<Double> ys = new HashSet<Double>();
			for (double[] p : pts) {
				assertEquals(levels[i], p[0], 1e-9);
				ys.add(p[1]);
			}
			// from one edge of the grid to the other
			assertTrue(ys.contains(0.0));
			assertTrue(ys.contains(10.0));
		}

		// a peak in the middle of the grid: one closed ring around it
		point[] peak = plane();
		for (point p : peak)
			p.z = p.n == 4 ? 10 : 0;
		c = new Contourer(new DC(peak).getMesh());
		c.isolining(new double[] { 5 });
		assertEquals(1, c.m_contours.size());
		double[][] ring = ((Contour) c.m_contours.get(0)).getPoints();
		assertTrue(ring.length > 4);
		assertEquals(ring[0][0], ring[ring.length - 1][0], 0);
		assertEquals(ring[0][1], ring[ring.length - 1][1], 0);
	}
}
