package jps.gis.geometry.smoothing;

/**
 * Point carrying the curve parameter the smoothers assign; the first point gets t=0.
 */
public class SPoint extends FPoint{
	public double t;//parameter value: accumulated chord length
	public SPoint(double x,double y) {
		super(x,y);
	}
}
