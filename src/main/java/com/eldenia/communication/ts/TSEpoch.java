/*
 * Extends GPSEpoch with total-station readings: horizontal angle, zenith angle, distance and a
 * distance type. The vertical angle is stored as a zenith angle through za = 90 − VA, and getVA
 * reverses this. clone copies the base data with copyData and then copies the fields declared here
 * one by one.
 */
package com.eldenia.communication.ts;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.CSGUID;

public class TSEpoch extends GPSEpoch {
	private static final long serialVersionUID = 9L;
	public  double            ha, za, d, hr, ppm;
	public  int               circle, dtype;
	public  boolean           hasHAVAD, remote;

	public TSEpoch() {
		super();
		hasNEH   = false;
		hasHAVAD = false;
		remote   = false;
	}

	public TSEpoch(GPSEpoch epoch) {
		super();
		hasNEH   = false;
		hasHAVAD = false;
		remote   = false;

		copyData(this, epoch);
	}

	public TSEpoch clone() {
		TSEpoch res = new TSEpoch();
		copyData(res, this);
		// The fields declared in this class are copied explicitly after copyData.
		res.hr      = this.hr;
		res.ppm     = this.ppm;
		res.circle  = this.circle;
		res.hasHAVAD= this.hasHAVAD;
		res.ha      = this.ha;
		res.za      = this.za;
		res.d       = this.d;
		res.dtype   = this.dtype;
		res.remote  = this.remote;
		return res;
	}

	/**
	 * The horizontal angle serves as the course when angles have been set. Otherwise the result is
	 * NaN.
	 */
	public double getCourseDegReceiverVelocity() {
		if (hasHAVAD)
			return ha;
		return Double.NaN;
	}

	public double getCourseDegReceiverCompass() {
		if (hasHAVAD)
			return ha;
		return Double.NaN;
	}

	public double getVA() {
		return 90 - za;
	}

	public double getZA() {
		return za;
	}

	public void setHAZAD(double HA, double ZA, double D, int dtype) {
		ha              = HA;
		za              = ZA;
		d               = D;
		this.dtype      = dtype;
		hasHAVAD        = true;
	}

	public void setHAVAD(double HA, double VA, double D, int dtype) {
		ha              = HA;
		// For example, VA 30 is stored as za 60.
		za              = 90 - VA;
		d               = D;
		this.dtype      = dtype;
		hasHAVAD        = true;
	}

	public void setNEH(double N, double E, double h, CSGUID cwsid) {
		super.setNEH(N, E, h, cwsid);
		// Solution type 4 is set after the base call.
		solution_type = 4;
	}
}
