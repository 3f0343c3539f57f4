package jps.gis.geometry.smoothing;

/**
 * The x and y cubics of one spline segment.
 */
public class PairPolynom {
	public Polynom x = new Polynom();
	public Polynom y = new Polynom();
}
