package com.eldenia.utils.map;

/**
 * A triangulated surface the maps draw: triangle i is given as x, y, z of its three vertices.
 */
public interface TriangleMesh
{
	public int getNumberOfTriangles();

	/** @return 9 values (x, y, z of each vertex) or null when there is no triangle i */
	public double[] getCoordinatesForTriangle(int i);
}
