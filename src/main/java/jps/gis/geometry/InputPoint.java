/*
 * Abstract RealPoint whose default constructor sets a three-element zero coordinate array.
 */
package jps.gis.geometry;

public abstract class InputPoint extends RealPoint {

    public InputPoint() {
        m_coordinates = new double[3];
        m_coordinates[2] = 0;
        m_coordinates[1] = 0;
        m_coordinates[0] = 0;
    }

}
