/*
 * Stores calibration matrices and per-axis ranges. isCalibrated is true only when both matrices
 * exist and the first three entries of _bias[0] are not NaN.
 */
package com.eldenia.communication.jtip;

public class SmartTipCalibrationData {
	public double[][] _mat;
	public double[][] _bias;
	public double _minx;
	public double _maxx;
	public double _miny;
	public double _maxy;
	public double _minz;
	public double _maxz;

	public boolean isCalibrated() {
		boolean ret = _bias != null && _mat != null
				&& !Double.isNaN(_bias[0][0]) && !Double.isNaN(_bias[0][1])
				&& !Double.isNaN(_bias[0][2]);
		return ret;
	}
}
