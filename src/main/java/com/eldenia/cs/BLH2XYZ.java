package com.eldenia.cs;

public class BLH2XYZ {

	// returns x,y,z in meters
	// from lat, lon in radians and h in meters
	public static double[] BLH_To_XYZ(double latitude, double longiude, double height) {
		// Out-of-range input returns this NaN triple, so callers must check each component for
		// NaN.
		double[] result = { Double.NaN, Double.NaN, Double.NaN };

		double a = 6378137.0; /* WGS84 */
		double e2 = 0.0066943799901413165;

		// Latitude must lie within ±π/2 radians.
		if (Math.abs(latitude) > Math.PI / 2) {
			return result;
		}

		// Heights more than 100 km above or below the ellipsoid are rejected.
		if (Math.abs(height) > 100000) {
			return result;
		}

		double cb = Math.cos(latitude);
		double sb = Math.sin(latitude);
		double cl = Math.cos(longiude);
		double sl = Math.sin(longiude);

		// Prime vertical radius of curvature. At latitude 0 it equals a, 6378137 m.
		double v = a / Math.sqrt(1 - e2 * sb * sb);
		double vh = v + height;
		double vhc = vh * cb;
		// The z term is (v·(1 - e2) + h)·sin(lat). The polar radius is shorter, which is why it
		// differs from x and y.
		return new double[] { cl * vhc, vhc * sl, (vh - v * e2) * sb };
	}

	// returns lat, lon in radians and h in meters
	// from x,y,z in meters
	public static double[] XYZ_To_BLH(double x, double y, double z) {
		double[] result = { Double.NaN, Double.NaN, Double.NaN };

		double a = 6378137.0; /* WGS84 */
		double e2 = 0.0066943799901413165;
		double latitude = 0;
		double longiude;
		double height;

		double p2 = x * x + y * y;

		// Points farther than sqrt(5e13) m, about 7071 km, from the centre are rejected.
		if (z * z + p2 > 5e13) {
			return result;
		}

		// ratio of the semi-minor to the semi-major axis, sqrt(1 - e2)
		double ba = Math.sqrt(0.9933056200098587);
		double eps = 1e-12;

		// Off the polar axis, meaning p is 1e-4 m or more. The negated test also sends NaN input
		// down this branch.
		if (!(p2 < 1e-8)) {
			longiude = Math.atan2(y, x);
			double p = x * Math.cos(longiude) + y * Math.sin(longiude);
			double zp = z / p;
			double c = a / ba * e2 / p;
			double u0 = zp;
			double uu;
			double u;
			int count = 0;
			while (true) {
				uu = u0 * u0;
				// 1.0067394967422765 is 1 / (1 - e2)
				u = zp + c * u0 / Math.sqrt(1.0067394967422765 + uu);
				// The negated comparison also stops the loop when the difference is NaN.
				if (!(Math.abs(u - u0) > eps)) {
					break;
				}
				// Caps the loop at 13 updates. The last estimate is used even if it has not
				// converged.
				if (count++ >= 12) {
					break;
				}
				u0 = u;
			}
			// u is the tangent of the latitude.
			latitude = Math.atan(u);

			// 1 / (tan² + 1) is cos² of the latitude. It is taken from uu, the estimate before the
			// final update.
			double u2 = 1 / (uu + 1);
			// Zero only when uu is infinite. Dividing by its square root below would not be
			// finite.
			if (u2 == 0) {
				return result;
			}

			double b = a / Math.sqrt(1 - e2 * (1 - u2));
			height = p / Math.sqrt(u2) - b;
		} else if (z == 0) {
			// At the centre the point lies a metres below the ellipsoid.
			height = -a;
			longiude = 0;
		} else {
			// On the polar axis, height is measured from the semi-minor axis ba·a.
			height = Math.abs(z) - ba * a;
			latitude = (z < 0) ? -Math.PI / 2 : Math.PI / 2;
			longiude = 0;
		}

		return new double[] { latitude, longiude, height };
	}

}
