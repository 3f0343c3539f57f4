package com.eldenia.cogomath;

/**
 * Geodesics on an ellipsoid.
 */
public class Geodetic {

	/**
	 * The direct geodesic problem by Vincenty's formulae: from lat1, lon1 (degrees) go s12 metres
	 * along the geodesic that starts at azimuth azi1 (degrees from north, clockwise) on the
	 * ellipsoid with semi-major axis a (metres) and flattening f. out receives the end latitude,
	 * longitude (in -180..180) and the azimuth there, all in degrees.
	 */
	public void geod_direct(double a, double f, double lat1, double lon1, double azi1, double s12, double[] out) {
		double b = (1 - f) * a;
		double alpha1 = Math.toRadians(azi1);
		double sinAlpha1 = Math.sin(alpha1);
		double cosAlpha1 = Math.cos(alpha1);

		// reduced latitude
		double tanU1 = (1 - f) * Math.tan(Math.toRadians(lat1));
		double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
		double sinU1 = tanU1 * cosU1;

		double sigma1 = Math.atan2(tanU1, cosAlpha1);
		double sinAlpha = cosU1 * sinAlpha1;
		double cosSqAlpha = 1 - sinAlpha * sinAlpha;
		double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
		double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));

		double sigma = s12 / (b * A);
		double sigmaP;
		double sinSigma, cosSigma, cos2SigmaM;
		int iterations = 0;
		do {
			cos2SigmaM = Math.cos(2 * sigma1 + sigma);
			sinSigma = Math.sin(sigma);
			cosSigma = Math.cos(sigma);
			double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
					- B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
			sigmaP = sigma;
			sigma = s12 / (b * A) + deltaSigma;
		} while (Math.abs(sigma - sigmaP) > 1e-12 && ++iterations < 200);

		cos2SigmaM = Math.cos(2 * sigma1 + sigma);
		sinSigma = Math.sin(sigma);
		cosSigma = Math.cos(sigma);

		double x = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
		double lat2 = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1,
				(1 - f) * Math.sqrt(sinAlpha * sinAlpha + x * x));
		double lambda = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
		double C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
		double L = lambda - (1 - C) * f * sinAlpha
				* (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
		double azi2 = Math.atan2(sinAlpha, -x);

		double lon2 = lon1 + Math.toDegrees(L);
		lon2 = ((lon2 + 540) % 360) - 180;

		out[0] = Math.toDegrees(lat2);
		out[1] = lon2;
		out[2] = Math.toDegrees(azi2);
	}
}
