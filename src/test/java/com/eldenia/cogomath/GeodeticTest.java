package com.eldenia.cogomath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The direct (Geodetic) and inverse (CoGoMath.InverseTask*Geo) geodesic problems on WGS84, checked
 * against Vincenty's published test line (Flinders Peak to Buninyong) and against each other.
 */
public class GeodeticTest {

	private static final double A = 6378137, F = 1 / 298.257223563;
	private static final double LAT1 = dms(-37, 57, 3.72030), LON1 = dms(144, 25, 29.52440);
	private static final double LAT2 = dms(-37, 39, 10.15610), LON2 = dms(143, 55, 35.38390);
	private static final double AZI1 = dms(306, 52, 5.37), S12 = 54972.271;

	private static double dms(int d, int m, double s) {
		return Math.signum(d) * (Math.abs(d) + m / 60.0 + s / 3600.0);
	}

	private static double inverse(double lat1, double lon1, double lat2, double lon2) {
		return CoGoMath.InverseTaskDistanceGeo(Math.toRadians(lat1), Math.toRadians(lon1), Math.toRadians(lat2), Math.toRadians(lon2));
	}

	@Test
	public void directProblemReachesTheKnownEndOfAGeodesic() {
		double[] out = new double[3];
		new Geodetic().geod_direct(A, F, LAT1, LON1, AZI1, S12, out);
		assertEquals(LAT2, out[0], 1e-8);
		assertEquals(LON2, out[1], 1e-8);
		// forward azimuth at the end, reported in -180..180
		assertEquals(dms(307, 10, 25.07) - 360, out[2], 1e-5);
		// one metre north on the equator
		new Geodetic().geod_direct(A, F, 0, 0, 0, 1, out);
		assertEquals(1 / 110574.3, out[0], 1e-9);
		assertEquals(0, out[1], 1e-12);
	}

	@Test
	public void inverseProblemGivesTheKnownLengthAndAzimuth() {
		assertEquals(S12, inverse(LAT1, LON1, LAT2, LON2), 1e-3);
		assertEquals(AZI1 - 360, Math.toDegrees(CoGoMath.InverseTaskBearingGeo(Math.toRadians(LAT1), Math.toRadians(LON1),
				Math.toRadians(LAT2), Math.toRadians(LON2))), 1e-5);
		// along the equator and along a meridian
		assertEquals(111319.491, inverse(0, 0, 0, 1), 1e-3);
		assertEquals(110574.389, inverse(0, 0, 1, 0), 1e-2);
	}

	@Test
	public void directAndInverseAgreeAcrossTheDateLine() {
		double[] out = new double[3];
		new Geodetic().geod_direct(A, F, 10, 179.5, 80, 200000, out);
		// about 1.8 degrees east of 179.5, so in the western half
		assertEquals(-178.7, out[1], 0.1);
		assertEquals(200000, inverse(10, 179.5, out[0], out[1]), 1e-3);
	}
}
