/*
 * Projects WGS84 latitude/longitude to stereographic grid north/east and back. The forward and
 * inverse formulas are static methods that pick an equatorial, polar or general oblique case from
 * the origin latitude. Both convert geodetic latitude to conformal latitude, and the inverse
 * recovers geodetic latitude by fixed-point iteration. An instance holds the origin, scale and
 * false offsets: BLHToGrid takes the origin from the first coordinate it sees unless one is
 * already set, then writes grid values and prefixes the coordinate's CS id; GridToBLH inverts
 * about the stored origin and stamps the id as WGS84.
 */
package com.eldenia.cs;

public class Stereographic {

	/**
	 * Semi-major axis in metres and first eccentricity squared of the WGS84 ellipsoid, shared by
	 * both directions.
	 */
	public static double A_WGS84 = 6378137.0;
	public static double E2_WGS84 = 0.00669438006998;

	public double _scale = 1.0;
	public double _l0;
	public double _b0;
	/**
	 * False northing and easting in metres, added after projection; origin angles above are
	 * radians.
	 */
	public double _DN = 0.0;
	public double _DE = 0.0;
	/**
	 * Tells whether _b0/_l0 hold an origin; BLHToGrid sets it on first use.
	 */
	public boolean _hasb0l0 = false;

	public static String CWSGRIDCSID() {
		return "CSP_CWSGRID";
	}

	public static boolean isWGSGRIDCSID(CSGUID csguid) {
		if (csguid == null) {
			return false;
		}
		String csidstr = csguid.toString();
		// Matches only as a prefix at index 0, the form BLHToGrid builds.
		return (csidstr.indexOf(CWSGRIDCSID()) == 0);
	}

	public enum tSolution {
		SltnNormal, // Successfull transformation
		SltnDisableTask, // Task disabled
		SltnErrNoData, // Data is empty, not enough
		SltnErrNoLine, // Transformation line has not been defined
		SltnErrGeometry, // Geometry error - coinciding directions etc
		SltnErrCount, // Size of table with errors
		SltnErrorProj_FI // Error in iteration of latitude
	} ;

	// Result of the forward projection
	public class ReturnFor {

		public double NORTH;
		public double EAST;
		public double SF = 0.0; // Scale factor
	};

	public class ReturnInv {

		public double SF = 0.0; // Scale factor
		public double FI;  // Latitude in radians
		public double LAM; // Longitude in radians
	};

	/**
	 * Angles are in radians; tscale multiplies the radius and the two offsets are added in metres;
	 * fills rf and returns SltnNormal.
	 */
	public static tSolution stereographic_for(double tb0, double tl0, double tscale, double tDNin_m, double tDEin_m,
			double tFI, double tLAM, ReturnFor rf) {

		double m_a2 = A_WGS84;
		double m_e2 = E2_WGS84;
		double m_e = Math.sqrt(m_e2);
		// Conformal latitude below is 2·atan(√((1+sinφ)/(1−sinφ)·((1−e·sinφ)/(1+e·sinφ))^e)) −
		// π/2; for φ = 0 both factors are 1, giving 2·atan(1) − π/2 = 0.
		double n;

		// Sine of the latitude as given, taken before any sign change at the southern pole
		double sin_fi = Math.sin(tFI);

		// Phi to spherical latitude
		double t_fi = Math.atan(Math.sqrt((1.0 + Math.sin(tFI)) / (1.0 - Math.sin(tFI))
				* Math.pow((1.0 - Math.sin(tFI) * m_e) / (1.0 + Math.sin(tFI) * m_e), m_e))) * 2 - Math.PI / 2.0;
		//spherical latitude of the starting point
		double t_fi0 = Math.atan(Math.sqrt((1.0 + Math.sin(tb0)) / (1.0 - Math.sin(tb0))
				* Math.pow((1.0 - Math.sin(tb0) * m_e) / (1.0 + Math.sin(tb0) * m_e), m_e))) * 2 - Math.PI / 2.0;


		// Stereographic Projection
		double sF;

		// Equator
		if (Math.abs(tb0) < 1e-12) {

			// At the origin itself χ = 0 and Δλ = 0, so k = a·scale, east/north are just the
			// offsets, n = 1 and SF = scale.
			n = Math.cos(tFI) / Math.sqrt(1.0 - m_e2 * Math.sin(tFI) * Math.sin(tFI));
			double k = 2.0 * m_a2 * tscale / (1.0 + Math.cos(t_fi) * Math.cos(tLAM - tl0));
			rf.EAST = k * Math.cos(t_fi) * Math.sin(tLAM - tl0) + tDEin_m;
			rf.NORTH = k * Math.sin(t_fi) + tDNin_m;
			sF = Math.cos(t_fi) * k / m_a2 / n;

		} // Pole
		else if (Math.abs(tb0 - Math.PI / 2.0) < 1e-12 || Math.abs(tb0 + Math.PI / 2.0) < 1e-12) {

			// A south-pole origin negates φ, λ and λ0 to reuse the north-polar formulas; east and
			// north are negated back below.
			if (tb0 < 0) {

				tFI = -tFI;
				tLAM = -tLAM;
				tl0 = -tl0;
			}

			// Polar radius is 2·a·scale·tan(π/4 − φ/2)·((1+e·sinφ)/(1−e·sinφ))^(e/2), divided by
			// √((1+e)^(1+e)(1−e)^(1−e)); points on the origin meridian land on the negative north
			// axis.
			double kappazi = 2.0 * m_a2 * tscale * Math.tan(Math.PI / 4.0 - tFI / 2.0) * 1.0 / Math.pow(((1.0 - sin_fi * m_e) / (1.0 + sin_fi * m_e)), m_e / 2.0);
			double D = 1.0 / Math.sqrt(Math.pow(1 + m_e, 1 + m_e) * Math.pow(1 - m_e, 1 - m_e));
			D = kappazi * D;
			rf.EAST = D * Math.sin(tLAM - tl0);
			rf.NORTH = -D * Math.cos(tLAM - tl0);				
			if (tb0 < 0) {
				rf.EAST = -rf.EAST;
				rf.NORTH = -rf.NORTH;
			}
			// cos and sin² are even, so the southern sign flip leaves n unchanged.
			n = Math.cos(tFI) / Math.sqrt(1.0 - m_e2 * Math.sin(tFI) * Math.sin(tFI));
			sF = D / m_a2 / n;
			rf.EAST += +tDEin_m;
			rf.NORTH += tDNin_m;
		} // General equations
		else {

			n = Math.cos(tFI) / Math.sqrt(1.0 - m_e2 * Math.sin(tFI) * Math.sin(tFI));
			// At the origin (χ = χ0, Δλ = 0) the bracket equals 2, so R = a·scale·n_b0/cosχ0,
			// north reduces to the offset, and east is zero plus its offset.
			double n_b0 = Math.cos(tb0) / Math.sqrt(1.0 - m_e2 * Math.sin(tb0) * Math.sin(tb0));

			// Polar coordinates
			double R = 2.0 * m_a2 * tscale * n_b0 /
					((1 + Math.sin(t_fi0) * Math.sin(t_fi) + Math.cos(t_fi0) * Math.cos(t_fi) * Math.cos(tLAM - tl0)) * Math.cos(t_fi0));

			rf.NORTH = R * (Math.cos(t_fi0) * Math.sin(t_fi) - Math.sin(t_fi0) * Math.cos(t_fi) * Math.cos(tLAM - tl0)) + tDNin_m;
			rf.EAST = R * Math.cos(t_fi) * Math.sin(tLAM - tl0) + tDEin_m;
			sF = R * Math.cos(t_fi) / m_a2 / n;
		}

		rf.SF = sF;
		return tSolution.SltnNormal;
	}

	/**
	 * Inverts stereographic_for for the same origin, scale and offsets, with results in radians.
	 * Only an origin latitude within 1e-12 of +π/2 takes the polar branch; every other origin, the
	 * equator included, uses the oblique formulas.
	 */
	public static tSolution stereographic_inv(double tb0, double tl0, double tscale, double North_tDNin_m, double North_tDEin_m,
			double tNORTH, double tEAST, ReturnInv rinv) {

		double sF;
		double eps = 1e-9;

		double m_a2 = A_WGS84;
		double m_e2 = E2_WGS84;
		double m_e = Math.sqrt(m_e2);

		double FI;
		double LAM;
		int i = 0;

		// Remove the false easting and northing
		tEAST -= North_tDEin_m;
		tNORTH -= North_tDNin_m;

		double t_fi0 = Math.atan(Math.sqrt((1.0 + Math.sin(tb0)) / (1.0 - Math.sin(tb0))
				* Math.pow((1.0 - Math.sin(tb0) * m_e) / (1.0 + Math.sin(tb0) * m_e), m_e))) * 2.0 - Math.PI / 2.0;

		double sqr_r = tEAST * tEAST + tNORTH * tNORTH;
		double r;
		// r is the distance from the origin; a sum of squares is not negative, so the else branch
		// leaves r at zero.
		if (sqr_r > 0) {
			r = Math.sqrt(sqr_r);
		} else {
			r = sqr_r;
		}


		// General equations
		if (Math.abs(tb0 - Math.PI / 2.0) > 1e-12) {

			double n_b0 = Math.cos(tb0) / Math.sqrt(1.0 - m_e2 * Math.sin(tb0) * Math.sin(tb0));

			double t_fi;
			double t_LAM;

			// Point at the projection origin
			if (r < 1e-4) {
				// Within 0.1 mm of the origin, the origin itself is returned, which also keeps r
				// out of the divisions below.
				t_LAM = tl0;
				t_fi = t_fi0;
			} // General Equations
			else {

				// tHi is the angular distance on the conformal sphere, from r =
				// 2·a·scale·n_b0·tan(tHi/2)/cosχ0.
				double tHi = Math.atan(r * Math.cos(t_fi0) / (2 * m_a2 * tscale * n_b0)) * 2.0;

				t_fi = Math.asin(Math.cos(tHi) * Math.sin(t_fi0) + tNORTH * Math.sin(tHi) * Math.cos(t_fi0) / r);
				t_LAM = tl0 + Math.atan(tEAST * Math.sin(tHi) / (r * Math.cos(t_fi0) * Math.cos(tHi) - tNORTH * Math.sin(t_fi0) * Math.sin(tHi)));
			}

			// Current values for Fi and Lam
			FI = t_fi;
			LAM = t_LAM;			
			double sin_FI;
			double old_FI;
			// Starting from φ = χ, this solves conformal(φ) = χ by fixed-point steps, for at most
			// 20 passes or until a pass moves φ by no more than 1e-9 rad; the last value is kept
			// if the limit is reached.
			do	{

				// New value of Fi from the spherical latitude
				old_FI = FI;
				sin_FI = Math.sin(old_FI);
				double A = Math.tan(Math.PI / 4.0 + t_fi / 2.0);
				double B = Math.pow((1.0 + sin_FI * m_e) / (1.0 - sin_FI * m_e), m_e / 2.0);
				FI = Math.atan(A * B) * 2.0 - Math.PI / 2.0;
				i++;

			}while (i < 20 && Math.abs(FI - old_FI) > eps);


			// Computing Scale factor
			double n = Math.cos(FI) / Math.sqrt(1.0 - m_e2 * sin_FI * sin_FI);

			double kappazi = 2.0 * m_a2 * tscale * n_b0 /
					(Math.cos(t_fi0) * (Math.sin(t_fi0) * sin_FI + 1.0 + Math.cos(t_fi0) * Math.cos(t_fi) * Math.cos(LAM - tl0)));

			sF = kappazi * Math.cos(t_fi) / (n * m_a2);

		} // Pole
		else {

			if (tb0 < 0.0) {
				tEAST = -tEAST;
				tNORTH = -tNORTH;
				tl0 = -tl0;
			}

			// D is the polar radius over 2·a·scale, times the eccentricity constant that the
			// forward pole case divides by; the first guess ignores the e-term.
			double D = Math.sqrt(Math.pow(1 + m_e, 1 + m_e) * Math.pow(1 - m_e, 1 - m_e)) * r / (m_a2 * 2.0 * tscale);
			// Starting Fi
			FI = Math.PI / 2.0 - 2.0 * Math.atan(D);

			//Iterations
			double sin_FI;
			double t_FI;
			do
			{
				t_FI = FI;
				sin_FI = Math.sin(t_FI);
				double A = Math.pow(((1.0 - sin_FI * m_e) / (1.0 + sin_FI * m_e)), m_e / 2.0) * D;
				FI = Math.PI / 2.0 - 2.0 * Math.atan(A);
				i++;

			}while (i < 20 && Math.abs(FI - t_FI) > eps);

			// Lam    ;Longitude
			LAM = Math.atan(-tEAST / tNORTH) + tl0;

			// Quadrants (Sign)
			if (-tEAST / tNORTH < 0.0) {
				if (tEAST >= 0.0) {
					LAM += Math.PI;
				} else {
					LAM -= Math.PI;
				}
			}


			if (tb0 < 0.0) {
				LAM = -LAM;
			}

			// if LAM>Pi then LAM=LAM-2*pi
			if (LAM > Math.PI) {
				LAM = LAM - 2.0 * Math.PI;
			}

			// if LAM<-Pi then LAM=LAM+2*pi
			if (LAM < -Math.PI) {
				LAM = LAM + 2.0 * Math.PI;
			}

			// Computing Scale factor
				double n = Math.cos(FI) / Math.sqrt(1.0 - m_e2 * sin_FI * sin_FI);
				// The polar scale factor is ρ/(a·n), with ρ = r.
				sF = r / (m_a2 * n);


		}

		rinv.SF = sF;
		rinv.FI = FI;
		rinv.LAM = LAM;

		return tSolution.SltnNormal;
	}

	/**
	 * Reads degrees from cd; the first call without an origin makes that point the origin, so it
	 * maps to (_DN, _DE). Each call overwrites N/E and prepends the grid prefix to the current CS
	 * id.
	 */
	public boolean BLHToGrid(Coordinate cd) {

		double lat = DEG2RAD.Deg2Rad(cd.lat());
		double lon = DEG2RAD.Deg2Rad(cd.lon());
		if (!_hasb0l0) {

			_b0 = lat;
			_l0 = lon;
			_hasb0l0 = true;
		}

		ReturnFor rFor = new ReturnFor();

		tSolution es = stereographic_for(_b0, _l0, _scale, _DN, _DE, lat, lon, rFor);
		if (es != tSolution.SltnNormal) {
			return false;
		}

		cd.setN(rFor.NORTH);
		cd.setE(rFor.EAST);

		String csidstr = CWSGRIDCSID() + cd.csid.toString();
		cd.csid = new CSGUID(csidstr);
		return true;
	}

	/**
	 * Reads n/e from cd, inverts about the stored origin with unit scale and no offsets, and
	 * writes degrees back; _b0/_l0 are 0 until an origin is set.
	 */
	public boolean GridToBLH(Coordinate cd) {

		ReturnInv ro = new ReturnInv();

		tSolution s = stereographic_inv(_b0, _l0, 1.0, 0.0, 0.0, cd.n(), cd.e(), ro);
		if (s != tSolution.SltnNormal) {
			return false;
		}
		double lat = DEG2RAD.Rad2Deg(ro.FI);
		cd.setLat(lat);
		double lon = DEG2RAD.Rad2Deg(ro.LAM);
		cd.setLon(lon);

		// convert CSID to WGS
		cd.csid = new CSGUID(CSGUID.WGS84GUID());
		return true;
	}


	public double getB0() {
		return _b0;
	}

	public double getL0() {
		return _l0;
	}

	public boolean hasBL0() {
		return _hasb0l0;
	}
}
