package jps.gis.geometry;

/**
 * A position of the mesh and contour code: x, y and, where the position has one, z.
 */
public interface IPosition {

    public double[] getCoordinates();

}
