package com.eldenia.rtpk;

/**
 * The solution part of an RTPK report: the baseline DX/DY/DZ from the base ARP, its sigmas and
 * correlations, the ambiguity counts, the satellite counts per system (GPS, GLONASS, Galileo,
 * QZSS, BeiDou) and the rover ARP coordinates.
 */
public class SolutionType implements Cloneable {

	/** Geographic source coordinates: BLH in degrees, degrees and metres. */
	public static class SourceCoordinates {
		public double[] BLH;
	}

	/** Grid target coordinates: ENU (easting, northing, height) in the named projection. */
	public static class TargetCoordinates {
		public String Projection;
		public double[] ENU;
	}

	public static class Coordinates {
		public SourceCoordinates Source;
		public TargetCoordinates Target;
	}

	public int EpochCount;
	public int NumFixed;
	public int NumAmbig;
	public double Rms;
	public double DX;
	public double DY;
	public double DZ;
	public double SX;
	public double SY;
	public double SZ;
	public double CXY;
	public double CXZ;
	public double CYZ;
	public int[] SatCountBySys;
	public Coordinates CoordinatesARP;

	@Override
	public SolutionType clone() {
		try {
			return (SolutionType) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
