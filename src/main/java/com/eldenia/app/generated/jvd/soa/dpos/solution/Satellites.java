/*
 * Holds one Integer per satellite system, for BeiDou, Galileo, GLONASS, GPS, IRNSS and QZSS, and
 * is attached to a Solution. A null value means the field was never set, which differs from zero.
 * Unboxing a null throws NullPointerException, so a total over all six must skip or default the
 * nulls.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class Satellites {

	private Integer beidou;
	private Integer galileo;
	private Integer glonass;
	private Integer gps;
	private Integer irnss;
	private Integer qzss;

	public Integer getBeidou() {
		return beidou;
	}

	public Integer getGalileo() {
		return galileo;
	}

	public Integer getGlonass() {
		return glonass;
	}

	public Integer getGps() {
		return gps;
	}

	public Integer getIrnss() {
		return irnss;
	}

	public Integer getQzss() {
		return qzss;
	}

	public void setBeidou(final Integer beidou) {
		this.beidou = beidou;
	}

	public void setGalileo(final Integer galileo) {
		this.galileo = galileo;
	}

	public void setGlonass(final Integer glonass) {
		this.glonass = glonass;
	}

	public void setGps(final Integer gps) {
		this.gps = gps;
	}

	public void setIrnss(final Integer irnss) {
		this.irnss = irnss;
	}

	public void setQzss(final Integer qzss) {
		this.qzss = qzss;
	}

}
