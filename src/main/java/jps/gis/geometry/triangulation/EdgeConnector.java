package jps.gis.geometry.triangulation;

import jps.gis.geometry.triangle;

/**
 * An edge of triangle m_t, in its neighbour slot m_t_index (0: t0, 1: t1, 2: t2). Two connectors are
 * equal when they join the same two vertices, in either order.
 */
public class EdgeConnector {
    public int m_p0;
    public int m_p1;
    public triangle m_t;
    public int m_t_index;

    public EdgeConnector(int p0, int p1, triangle t, int t_index) {
        m_p0 = Math.min(p0, p1);
        m_p1 = Math.max(p0, p1);
        m_t = t;
        m_t_index = t_index;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EdgeConnector))
            return false;
        EdgeConnector ec = (EdgeConnector) obj;
        return ec.m_p0 == m_p0 && ec.m_p1 == m_p1;
    }

    @Override
    public int hashCode() {
        return m_p0 * 31 + m_p1;
    }
}
