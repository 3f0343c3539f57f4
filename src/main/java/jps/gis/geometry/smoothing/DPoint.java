package jps.gis.geometry.smoothing;

/**
 * Plane vector of the spline smoothers.
 */
public class DPoint {
	public double x;
	public double y;
	public DPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
	/**
	 * Length of the vector (x, y).
	 */
	public static double abs2(double x, double y) {
		return Math.sqrt(x*x + y*y);
	}
	public double abs2() {
		return abs2(x, y);
	}
}
