/*
 * Stores the six Number entries of a covariance matrix: the diagonal xx, yy and zz, and the
 * off-diagonal xy, xz and yz. A covariance matrix is symmetric, so mirrored entries such as yx are
 * read from these. Each entry stays null until its setter runs.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class CovarianceMatrix {

	private Number xx;

	private Number xy;

	private Number xz;

	private Number yy;

	private Number yz;

	private Number zz;

	public Number getXx() {
		return xx;
	}

	public Number getXy() {
		return xy;
	}

	public Number getXz() {
		return xz;
	}

	public Number getYy() {
		return yy;
	}

	public Number getYz() {
		return yz;
	}

	public Number getZz() {
		return zz;
	}

	public void setXx(final Number xx) {
		this.xx = xx;
	}

	public void setXy(final Number xy) {
		this.xy = xy;
	}

	public void setXz(final Number xz) {
		this.xz = xz;
	}

	public void setYy(final Number yy) {
		this.yy = yy;
	}

	public void setYz(final Number yz) {
		this.yz = yz;
	}

	public void setZz(final Number zz) {
		this.zz = zz;
	}

}
