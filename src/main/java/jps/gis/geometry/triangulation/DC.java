package jps.gis.geometry.triangulation;

import com.eldenia.utils.map.TriangleMesh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.triangle;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;
import org.locationtech.jts.triangulate.quadedge.Vertex;

/**
 * Delaunay triangulation of points in the x/y plane (z is carried along). Each triangle holds the
 * indices of its vertices in the point array, and its neighbours as triangle.t0 (across p0-p1),
 * t1 (across p0-p2) and t2 (across p1-p2), null on the hull.
 */
public class DC implements TriangleMesh {
	public point[] _points;
	public triangle[] _triangles;

	//----------------------------------------------------------------------------------------------
	public DC(point[] points) {
		_points = points;
		_triangles = triangulate(points);
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * A mesh triangulated before, e.g. read back from a file.
	 */
	public DC(point[] points, triangle[] triangles) {
		_points = points;
		_triangles = triangles;
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Points with equal x and y count once: the first of them becomes the vertex.
	 */
	public static triangle[] triangulate(point[] points) {
		if (points == null || points.length < 3)
			return new triangle[0];
		HashMap<Coordinate, Integer> index = new HashMap<Coordinate, Integer>();
		ArrayList<Coordinate> sites = new ArrayList<Coordinate>();
		for (int i = 0; i < points.length; i++) {
			Coordinate c = new Coordinate(points[i].x, points[i].y, points[i].z);
			if (index.containsKey(c))
				continue;
			index.put(c, i);
			sites.add(c);
		}
		if (sites.size() < 3)
			return new triangle[0];
		DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
		builder.setSites(sites);
		List tris = builder.getSubdivision().getTriangleVertices(false);
		ArrayList<triangle> result = new ArrayList<triangle>();
		HashMap<EdgeConnector, EdgeConnector> edges = new HashMap<EdgeConnector, EdgeConnector>();
		for (Object o : tris) {
			Vertex[] v = (Vertex[]) o;
			Integer i0 = index.get(v[0].getCoordinate());
			Integer i1 = index.get(v[1].getCoordinate());
			Integer i2 = index.get(v[2].getCoordinate());
			if (i0 == null || i1 == null || i2 == null)
				continue;
			triangle t = new triangle(result.size(), i0, i1, i2, null, null, null);
			connect(edges, new EdgeConnector(i0, i1, t, 0));
			connect(edges, new EdgeConnector(i0, i2, t, 1));
			connect(edges, new EdgeConnector(i1, i2, t, 2));
			result.add(t);
		}
		return result.toArray(new triangle[0]);
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Links the triangle of ec with the one met before on the same edge.
	 */
	public static void connect(HashMap<EdgeConnector, EdgeConnector> edges, EdgeConnector ec) {
		EdgeConnector other = edges.remove(ec);
		if (other == null) {
			edges.put(ec, ec);
			return;
		}
		setNeighbour(other.m_t, other.m_t_index, ec.m_t);
		setNeighbour(ec.m_t, ec.m_t_index, other.m_t);
	}

	//----------------------------------------------------------------------------------------------
	public static void setNeighbour(triangle t, int slot, triangle n) {
		switch (slot) {
		case 0: t.t0 = n; break;
		case 1: t.t1 = n; break;
		case 2: t.t2 = n; break;
		}
	}

	//----------------------------------------------------------------------------------------------
	public triangle[] getTriangles() {
		return _triangles;
	}

	//----------------------------------------------------------------------------------------------
	public point[] getTrianglePoints(triangle t) {
		return new point[] { _points[t.p0], _points[t.p1], _points[t.p2] };
	}

	//----------------------------------------------------------------------------------------------
	public int getNumberOfTriangles() {
		return _triangles == null ? 0 : _triangles.length;
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * x, y, z of the three vertices of triangle i, or null when there is no such triangle.
	 */
	public double[] getCoordinatesForTriangle(int i) {
		if (_triangles == null || _points == null || i < 0 || i >= _triangles.length)
			return null;
		point[] pp = getTrianglePoints(_triangles[i]);
		double[] res = new double[9];
		for (int k = 0; k < 3; k++) {
			res[k * 3 + 0] = pp[k].x;
			res[k * 3 + 1] = pp[k].y;
			res[k * 3 + 2] = pp[k].z;
		}
		return res;
	}

	//----------------------------------------------------------------------------------------------
	public IMesh getMesh() {
		return new IMesh() {
			@Override
			public Enumeration getTriangles() {
				return Collections.enumeration(_triangles == null ? new ArrayList<triangle>() : Arrays.asList(_triangles));
			}

			@Override
			public triangle[] getTrianglesArray() {
				return _triangles;
			}

			@Override
			public IPosition[] getTrianglePoints(triangle t) {
				return DC.this.getTrianglePoints(t);
			}

			@Override
			public IPosition[] getPoints() {
				return _points;
			}
		};
	}
}
