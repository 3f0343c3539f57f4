/*
 * Read access to a triangle mesh, its triangles, their vertex positions and points.
 */
package jps.gis.geometry;

import java.util.Enumeration;

public interface IMesh {

 public Enumeration   getTriangles();
 public triangle[] getTrianglesArray();
 public IPosition[] getTrianglePoints(triangle t);
 public IPosition[] getPoints();

}
