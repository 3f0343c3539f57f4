/*
 * Two-coordinate point; replaces the three-element array InputPoint's constructor allocates first.
 */
package jps.gis.geometry;

public class IsoPoint extends InputPoint {

    public IsoPoint(double x, double y) {
        m_coordinates = new double[2];
        m_coordinates[0] = x;
        m_coordinates[1] = y;
    }
}
