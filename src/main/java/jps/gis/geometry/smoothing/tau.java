package jps.gis.geometry.smoothing;

/**
 * One output sample of a smoother: the index of its segment or point and its parameter value.
 */
public class tau {
	public int i;
	public double t;
	public tau(int i, double t) {
		this.i = i;
		this.t = t;
	}
}
