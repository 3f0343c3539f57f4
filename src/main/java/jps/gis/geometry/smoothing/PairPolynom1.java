package jps.gis.geometry.smoothing;

/**
 * The x and y weight sets of one rational spline segment.
 */
public class PairPolynom1 {
	public Polynom1 x = new Polynom1();
	public Polynom1 y = new Polynom1();
}
