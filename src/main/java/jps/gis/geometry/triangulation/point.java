package jps.gis.geometry.triangulation;

import jps.gis.geometry.IPosition;

/**
 * A mesh vertex: x, y, z and its index n in the vertex array.
 */
public class point implements IPosition {
    public double x;
    public double y;
    public double z;
    public int n;

    public point(double x, double y, double z, int n) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.n = n;
    }

    @Override
    public double[] getCoordinates() {
        return new double[] { x, y, z };
    }
}
