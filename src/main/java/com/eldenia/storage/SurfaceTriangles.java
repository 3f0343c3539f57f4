/*
 * Builds, stores and reloads a triangulated surface over north/east/height points, and gives the
 * vertical difference between a coordinate and that surface. setup builds a DC from list items or
 * ready arrays and writes it to "triangles.txt" in the job folder. restore or getMesh read that
 * file back once. computeSurfaceDH remembers the last triangle and position, so a nearby query
 * tests only that triangle and its three neighbours before any full scan. The file holds
 * "source:", "points:N", "trianglepoints:M" and "trianglesides:M" sections, each followed by
 * comma-separated lines.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.TriangleMesh;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import jps.gis.geometry.IPosition;
import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

public class SurfaceTriangles {

	public File _target_surface_filename = null;
	public DC _dc = null;
	
	/**
	 * Index into _dc.getTriangles() of the last triangle that held a query point; -1 means none is
	 * cached. The two fields below hold the position that was recorded with it.
	 */
	public int _target_surface_last_triangle_index = -1;
	public double _target_surface_last_north = 0; 
	public double _target_surface_last_east = 0;
	
	/**
	 * Set by restore even when loading fails, so a missing file is not read again on each getMesh.
	 */
	public boolean _isLoaded = false;
	
	/**
	 * Returns the interpolated surface height minus the coordinate height, so it is positive when
	 * the surface lies above the point. Returns NaN when there is no surface, no triangles, or no
	 * triangle is found.
	 */
	public double computeSurfaceDH(Coordinate coord) {
		if (_dc == null)
			return Double.NaN;
		
		triangle[] ttt = _dc.getTriangles();
		if (ttt == null) {
			_target_surface_last_triangle_index = -1;
			return Double.NaN;
		}
		
		double north = coord.n();
		double east = coord.e();
		double height = coord.h();
		
		triangle tt = null;
		// The cached index is range-checked against the current triangle array before it is used.
		if (_target_surface_last_triangle_index >= 0 && _target_surface_last_triangle_index < ttt.length)
			tt = ttt[_target_surface_last_triangle_index];

		if (tt != null) {
			if (isInTriangle(north, east, tt)) {
				return computeSurfaceDHInTriangle(north, east, height, tt);
			}
			else if (tt.t0 != null && isInTriangle(north, east, tt.t0)) {
				tt = tt.t0;
			}
			else if (tt.t1 != null && isInTriangle(north, east, tt.t1)) {
				tt = tt.t1;
			}
			else if (tt.t2 != null && isInTriangle(north, east, tt.t2)) {
				tt = tt.t2;
			}
			else {
				tt = null;
			}
			
			if (tt != null) {
				_target_surface_last_triangle_index = tt.index;
				_target_surface_last_north = north;
				_target_surface_last_east = east;
				return computeSurfaceDHInTriangle(north, east, height, tt);
			}
		}
		
		// Reached when nothing is cached or neither the cached triangle nor its neighbours hold
		// the point. A full scan runs only when the point is more than 1 unit from the recorded
		// position in north or east. Example: with last (100,200), a query at (100.5,200.5)
		// returns NaN without a scan, while (102,200) scans. After setup or restore the recorded
		// position is 0,0.
		double d_north = Math.abs(_target_surface_last_north-north);
        double d_east = Math.abs(_target_surface_last_east-east);
        boolean tt_invalid = (d_north > 1 || d_east > 1);

		if (tt_invalid) {
			boolean isFound = false;

			// Position is recorded and the index cleared before the scan, so a failed scan also
			// blocks rescans until the point moves more than 1 unit.
			_target_surface_last_north = north;
			_target_surface_last_east = east;
			_target_surface_last_triangle_index = -1;

			for (int i=0; i<ttt.length; ++i) {
				tt = ttt[i];
				if (isInTriangle(north, east, tt)) {
					isFound = true;
					_target_surface_last_north = north;
					_target_surface_last_east = east;
					_target_surface_last_triangle_index = i;
					break;
				}
			}
			
			if (!isFound) {
				return Double.NaN;
			}
		}
		else {
			return Double.NaN;
		}
		
		// tt is the triangle found by the scan.
		return computeSurfaceDHInTriangle(north, east, height, tt);
	}
	
	/**
	 * Vertex x is north, y is east and z is height, matching how points are built in doContouring
	 * and loadTrianglePoints.
	 */
	public double computeSurfaceDHInTriangle(double north, double east, double height, triangle tt) {
		if (_dc == null || _dc.getTriangles() == null)
			return Double.NaN;

		point[] pp = _dc.getTrianglePoints(tt);
		
		double x1 = pp[0].x;
		double y1 = pp[0].y;
		double h1 = pp[0].z;
		
		double x2 = pp[1].x;
		double y2 = pp[1].y;
		double h2 = pp[1].z;
		
		double x3 = pp[2].x;
		double y3 = pp[2].y;
		double h3 = pp[2].z;
		
		// do barycentric interpolation
		
		double X1 = x1 - x3;
		double X2 = x2 - x3;
		
		double Y1 = y1 - y3;
		double Y2 = y2 - y3;
		
		// d is twice the signed area of the triangle. Below 1e-6 the triangle is treated as
		// degenerate and NaN is returned.
		double d = X1 * Y2 - Y1 * X2;
		
		// check for degeneration, if det(X,Y)==0
		if (Math.abs(d)<1e-6) {
			return Double.NaN;
		}
		
		double XX = north - x3;
		double YY = east - y3;

		// L1, L2 and L3 are barycentric weights that sum to 1. Example: vertices (1,0,20),
		// (0,1,30), (0,0,10) and query (0.5,0.25) give d=1, L1=0.5, L2=0.25, L3=0.25, so H=20. For
		// height 18 the result is 2.
		double L1 = (XX*Y2-X2*YY)/d;
		double L2 = (X1*YY-XX*Y1)/d;
		double L3 = 1-L1-L2;

		double H = L1 * h1 + L2 * h2 + L3 * h3;
		return (H-height);
	}
	
	/**
	 * Each element must be a ListItem. Its list index becomes the point id. Fewer than 3 items
	 * gives null.
	 */
	public DC doContouring(List pp) {
		if (pp == null || pp.size() < 3)
			return null;
			
		int N = pp.size();
		point p[] = new point[N];
		for (int i=0; i<N; ++i) {
			ListItem pi = (ListItem) pp.get(i);
			Coordinate coord = pi.getCoordinateClone();
			p[i] = new point(coord.n(), coord.e(), coord.h(), i);
		}
		
		DC dc = new DC(p);
		
		return dc; 
	}

	/**
	 * Text before the first colon, or null when there is none.
	 */
	public String extractSectionPrefix(String line) {
		int pos = line.indexOf(':');
		if (pos == -1)
			return null;
		return line.substring(0, pos);
	}
	/**
	 * Text after the first colon. "points:" gives an empty string, which then fails to parse, so
	 * that section is skipped.
	 */
	public String extractSectionPrefixValue(String line) {
		int pos = line.indexOf(':');
		if (pos == -1 || pos >= line.length())
			return null;
		return line.substring(pos+1, line.length());
	}

	public int getCurrentSurfaceTriangle() {
		return _target_surface_last_triangle_index;
	}

	public TriangleMesh getMesh() {
		if (!_isLoaded)
			restore();
		return _dc;
	}

	public File getSurfaceFileName() {
		return _target_surface_filename;
	}

	public File getSurfaceTrianglesFileName() {
		// One fixed name, so the job folder holds a single stored surface.
		return new File(FileFunctions.getJobFolder(), "triangles.txt");
	}
	
	/**
	 * Requires _dc to be set. The bounding box rejects far points cheaply, then three edge cross
	 * products decide. The point counts as inside when all three have the same sign, with zero
	 * allowed. This works for either vertex order and accepts points on an edge.
	 */
	public boolean isInTriangle(double north, double east, triangle tt) {
		point pp[] = _dc.getTrianglePoints(tt);
		double x1 = pp[0].x;
		double y1 = pp[0].y;
		
		double x2 = pp[1].x;
		double y2 = pp[1].y;
		
		double x3 = pp[2].x;
		double y3 = pp[2].y;
		
		// bounding box check first, then the edge sign test
		
		{
			double Z = x1 < x2 ? x1 : x2;
			Z = x3 < Z ? x3 : Z;
			if (north < Z)
				return false;
		}
		
		{
			double Z = y1 < y2 ? y1 : y2;
			Z = y3 < Z ? y3 : Z;
			if (east < Z)
				return false;
		}

		{
			double Z = x1 > x2 ? x1 : x2;
			Z = x3 > Z ? x3 : Z;
			if (north > Z)
				return false;
		}
		
		{
			double Z = y1 > y2 ? y1 : y2;
			Z = y3 > Z ? y3 : Z;
			if (east > Z)
				return false;
		}

		double D1 = (x1-north) * (y2-y1) - (x2-x1) * (y1-east);
		double D2 = (x2-north) * (y3-y2) - (x3-x2) * (y2-east);
		double D3 = (x3-north) * (y1-y3) - (x1-x3) * (y3-east);
		
		if ((D1>=0 && D2>=0 && D3>=0) || ((D1<=0 && D2<=0 && D3<=0))) {
			// found!
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads exactly tt.length lines and returns false on early end of file. A line without three
	 * fields leaves tt[i] null. After the first parse failure success stays false, so every later
	 * line is skipped too. Neighbours start null and are filled by loadTriangleSides.
	 */
	public boolean loadTriangleIndicies(BufferedReader reader, triangle[] tt) throws IOException {
		
		boolean success = true;
		
		for (int i=0; i<tt.length; ++i) {
			String line = reader.readLine();

			if (line == null)
				return false;

			String[] parts = line.split("\\,");
			if (parts.length != 3)
				continue;
			
			
			int v1 = -1;
			try {
				v1 = Integer.parseInt(parts[0].trim());
			} catch (NumberFormatException e) { 
				success = false;
			}

			int v2 = -1;
			try {
				v2 = Integer.parseInt(parts[1].trim());
			} catch (NumberFormatException e) { 
				success = false;
			}

			int v3 = -1;
			try {
				v3 = Integer.parseInt(parts[2].trim());
			} catch (NumberFormatException e) { 
				success = false;
			}

			if (!success)
				continue;
			
			tt[i] = new triangle(i, v1, v2, v3, null, null, null);
		}
		
		return success;
	}
	
	/**
	 * Unlike loadTriangleIndicies, a bad line leaves only that entry null and later lines are
	 * still parsed. The point id is the line number within the section.
	 */
	public boolean loadTrianglePoints(BufferedReader reader, point[] pp) throws IOException {
		
		boolean success = true;
		
		for (int i=0; i<pp.length; ++i) {
			String line = reader.readLine();

			if (line == null)
				return false;

			String[] parts = line.split("\\,");
			if (parts.length != 3)
				continue;
			
			try {
				double n = Double.parseDouble(parts[0].trim());
				double e = Double.parseDouble(parts[1].trim());
				double h = Double.parseDouble(parts[2].trim());
				pp[i] = new point(n, e, h, i);
			} catch (NumberFormatException ee) {
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Needs tt already filled by the "trianglepoints" section, because it writes into tt[i]. The
	 * line count comes from tt.length, not from the section header.
	 */
	public boolean loadTriangleSides(BufferedReader reader, triangle[] tt) throws IOException {

		boolean success = true;

		for (int i=0; i<tt.length; ++i) {
			String line = reader.readLine();

			if (line == null)
				return false;

			String[] parts = line.split("\\,");
			if (parts.length != 3)
				continue;
			
			int t0 = -1;
			try {
				t0 = Integer.parseInt(parts[0].trim());
			} catch (NumberFormatException e) { 
				success = false;
			}

			int t1 = -1;
			try {
				t1 = Integer.parseInt(parts[1].trim());
			} catch (NumberFormatException e) { 
				success = false;
			}

			int t2 = -1;
			try {
				t2 = Integer.parseInt(parts[2].trim());
			} catch (NumberFormatException e) { 
				success = false;
			}

			if (!success)
				continue;
			
			// set sides
			tt[i].t0 = t0 < 0 || t0 >= tt.length ? null : tt[t0];
			// A negative or out-of-range index, such as the -1 written for a missing side, becomes
			// a null neighbour.
			tt[i].t1 = t1 < 0 || t1 >= tt.length ? null : tt[t1];
			tt[i].t2 = t2 < 0 || t2 >= tt.length ? null : tt[t2];
			
		}
		
		return success;
	}
	
	public DC loadTriangles(File target_surface_triangles_filename) {
		if (!target_surface_triangles_filename.exists())
			return null;
			
		BufferedReader reader;
		try {
			// Decoded as UTF-8, matching the bytes written by saveTriangles.
			reader = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(target_surface_triangles_filename), "UTF8"));
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}

		CSGUID csid = ConvertAndFormat.getInstance().getCWS().csid;
		
		DC dc = null;
		
		triangle[] tt = null;
		point[] pp = null;
		
		try {
			// Lines without a colon or with an unknown prefix are ignored. Each known section
			// reads its own data lines from the same reader, so the loop resumes after them.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String prefix = extractSectionPrefix(line); 
				String prefixValue = extractSectionPrefixValue(line);
				if (prefix == null)
					continue;
				
				if (prefix.equals("source")) {
					_target_surface_filename = new File(prefixValue);
					continue;
				}
				
				if (prefix.equals("points")) {
					try {
						int N = Integer.parseInt(prefixValue);
						pp = new point[N];
						loadTrianglePoints(reader, pp);
					} catch (NumberFormatException e) { 
						// malformed section is skipped
					}
					continue;
				}

				if (prefix.equals("trianglepoints")) {
					try {
						int M = Integer.parseInt(prefixValue);
						tt = new triangle[M];
						loadTriangleIndicies(reader, tt);
					} catch (NumberFormatException e) { 
						// malformed section is skipped
					}
					continue;
				}

				if (prefix.equals("trianglesides")) {
					try {
						loadTriangleSides(reader, tt);
					} catch (NumberFormatException e) { 
						// malformed section is skipped
					}
					continue;
				}
			}
			
			// Built from whatever arrays were read, which may still be null. If an index is out of
			// bounds, dc stays null.
			dc = new DC(pp, tt);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return dc;
	}
	
	/**
	 * Reads the file only the first time, but always clears the cached triangle and position.
	 */
	public void restore() {
		if (!_isLoaded) {
			_dc = loadTriangles(getSurfaceTrianglesFileName());
			_isLoaded = true;
		}
		
		_target_surface_last_triangle_index = -1;
		_target_surface_last_north = 0; 
		_target_surface_last_east = 0;
	}
	
	/**
	 * A null or empty triangle array deletes the file and returns the result of the delete.
	 * Otherwise the method returns true only when every write succeeds, and the stream is closed
	 * either way.
	 */
	public boolean saveTriangles(File tgfn, IPosition[] pp, triangle[] tt) {
		if (tt == null || tt.length == 0)
			return FileFunctions.deleteFile(tgfn);
		
		boolean res = false;
		
		OutputStream writer = null;
		
		try {
			writer = FileFunctions.newFileOutputStream(tgfn);
		} catch (IOException e1) {
			e1.printStackTrace();

			return false;
		}

		
		try {

			if (_target_surface_filename != null) {
				String line = "source:" + _target_surface_filename + "\n";
				writer.write(line.getBytes(StandardCharsets.UTF_8));
			}

			if (pp != null) {
				String line = "points:" + pp.length + "\n";
				writer.write(line.getBytes(StandardCharsets.UTF_8));

				for (int i=0; i<pp.length; ++i) {
					double[] p = pp[i].getCoordinates();
					// Locale.US writes a dot as the decimal separator whatever the device locale,
					// matching Double.parseDouble on load.
					String line2 = String.format(Locale.US, "%1$.8f,%2$.8f,%3$.8f\n", p[0], p[1], p[2]); 
					writer.write(line2.getBytes(StandardCharsets.UTF_8));
				}

			}
			
			
			{
				String line = "trianglepoints:" + tt.length + "\n";
				writer.write(line.getBytes(StandardCharsets.UTF_8));

				for (int i=0; i<tt.length; ++i) {
					triangle t = tt[i];
					if (t != null) {
						String line2 = String.format(Locale.US, "%1$d,%2$d,%3$d\n", t.p0, t.p1, t.p2);
						writer.write(line2.getBytes(StandardCharsets.UTF_8));
					}
					else {
						// Keeps one line per triangle, so line numbers still match triangle
						// indices.
						writer.write("-1,-1,-1\n".getBytes(StandardCharsets.UTF_8));
					}
				}
			}
			
			{
				String line = "trianglesides:" + tt.length + "\n";
				writer.write(line.getBytes(StandardCharsets.UTF_8));

				for (int i=0; i<tt.length; ++i) {
					triangle t = tt[i];
					triangle tt0 = t != null ? t.t0 : null;
					// Neighbours are written by their index field, with -1 when missing.
					int t0 = tt0 == null ? -1 : tt0.index;

					triangle tt1 = t != null ? t.t1 : null;
					int t1 = tt1 == null ? -1 : tt1.index;
					
					triangle tt2 = t != null ? t.t2 : null;
					int t2 = tt2 == null ? -1 : tt2.index;
					
					String line2 = String.format(Locale.US, "%1$d,%2$d,%3$d\n", t0, t1, t2);
					writer.write(line2.getBytes(StandardCharsets.UTF_8));
				}
			}
			
			res = true;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (writer != null)
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		return res;
	}

	/**
	 * Rebuilds the surface, clears the cache and writes the file. _isLoaded is left as it was, so
	 * if it is still false, a later getMesh calls restore, which replaces _dc with the triangles
	 * read from that file.
	 */
	public boolean setup(File fn, List pp) {
		_target_surface_filename = fn;
		_dc = doContouring(pp);
		_target_surface_last_triangle_index = -1;
		_target_surface_last_north = 0; 
		_target_surface_last_east = 0;

		File target_surface_trianlges_filename = getSurfaceTrianglesFileName();
		
		IPosition[] ppp = _dc != null ? _dc.getMesh().getPoints() : null;
		triangle[] ttt = _dc != null ? _dc.getMesh().getTrianglesArray() : null;
		return saveTriangles(target_surface_trianlges_filename, ppp, ttt);
	}
	
	/**
	 * Same as the list variant, but wraps the given arrays in a DC directly instead of building
	 * one from list items.
	 */
	public boolean setup(File fn, point[] pp, triangle[] tt) {
		_target_surface_filename = fn;
		_dc = new DC(pp, tt);
		_target_surface_last_triangle_index = -1;
		_target_surface_last_north = 0; 
		_target_surface_last_east = 0;

		File target_surface_trianlges_filename = getSurfaceTrianglesFileName();
		
		IPosition[] ppp = _dc != null ? _dc.getMesh().getPoints() : null;
		triangle[] ttt = _dc != null ? _dc.getMesh().getTrianglesArray() : null;
		return saveTriangles(target_surface_trianlges_filename, ppp, ttt);
	}
}
