package jps.gis.geometry.smoothing;

/**
 * Plane point of the smoothers.
 */
public class FPoint {
	public double x;
	public double y;
	public FPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
