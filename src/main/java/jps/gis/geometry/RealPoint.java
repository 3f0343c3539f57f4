package jps.gis.geometry;

public class RealPoint implements IPosition {

    /**
     * Public, and getCoordinates returns it directly, so writes through either change this point.
     */
    public double[] m_coordinates;

    public RealPoint() {
        m_coordinates = new double[2];
        m_coordinates[1] = 0;
        m_coordinates[0] = 0;
    }

    public RealPoint(double x, double y) {
        m_coordinates = new double[2];
        m_coordinates[0] = x;
        m_coordinates[1] = y;
    }


    /**
     * Return the coordinate array.
     *
     * @return an array of the coordinates
     */

    @Override
    public double[] getCoordinates() {
        return m_coordinates;
    }

    /**
     *
     * @return X coordinate.
     */
    public final double getX() {
        // Subclasses may hold three values. getX and getY read only the first two.
        return m_coordinates[0];
    }

    /**
     *
     * @return Y coordinate.
     */
    public final double getY() {
        return m_coordinates[1];
    }
}
