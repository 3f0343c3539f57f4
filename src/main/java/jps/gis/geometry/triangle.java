/*
 * Mesh triangle holding three vertex indices p0..p2, three neighbour triangles t0..t2, an index
 * and a byte flag that starts at 0.
 */
package jps.gis.geometry;

public class triangle {
    public byte magicN;
    public int index;
    public int p0, p1, p2;
    public triangle t0, t1, t2;

    public triangle(int ii, int pp0, int pp1, int pp2, triangle tt0,
                    triangle tt1, triangle tt2) {
        index = ii;
        p0 = pp0;
        p1 = pp1;
        p2 = pp2;
        t0 = tt0;
        t1 = tt1;
        t2 = tt2;
        magicN = 0;
    }

    public final boolean equals(Object obj) {
        // Any non-triangle argument throws ClassCastException, and null throws
        // NullPointerException.
        triangle t1 = (triangle) obj;
        boolean q0 = false, q1 = false, q2 = false;
        if (t1.p0 == p0 || t1.p1 == p0 || t1.p2 == p0) {
            q0 = true;
        }
        if (t1.p0 == p1 || t1.p1 == p1 || t1.p2 == p1) {
            q1 = true;
        }
        if (t1.p0 == p2 || t1.p1 == p2 || t1.p2 == p2) {
            q2 = true;
        }

        // Equal when every vertex index of this triangle appears in the other, whatever the order.
        if (q0 && q1 && q2) return true;
        return false;
    }

    public final int hashCode() {

        // The sum ignores vertex order: (1,2,3) and (3,1,2) both hash to 6.
        return (p0 + p1 + p2);
    }

    public String toString() {
        return "triangle:" + p0 + "," + p1 + "," + p2;
    }
}
