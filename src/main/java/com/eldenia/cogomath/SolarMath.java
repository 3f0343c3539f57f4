/*
 * Computes the sun's azimuth and elevation for a UTC date and time at a given latitude and
 * longitude. getSolarAzimuthAndElevation turns the date into a day count with FNday, then calls
 * FNsun, which leaves the sun's longitude and equatorial position in static fields. It then reads
 * those fields to build the hour angle and rotate the position into the local horizon frame.
 * Because this state is static, concurrent calls overwrite each other's intermediate values.
 */
package com.eldenia.cogomath;

import android.text.format.Time;

public abstract class SolarMath {
	public static double pi = Math.PI;
	public static double tpi = 2 * Math.PI;
	public static double degs = 180 / Math.PI;
	public static double rads = Math.PI / 180;
	public static double L, g, RA, delta;
	public static double x, y, z;

	/**
	 * Day count offset by 730530, with integer division throughout; the hour adds a fraction of a
	 * day, so h=6 adds 0.25.
	 */
	public static double FNday(int y, int m, int d, float h) {
		int luku = (int) ((-7 * (y + (m + 9) / 12)) / 4
				+ 275 * m / 9 + d + 367 * (long) y) - 730530;
		return luku + h / 24.0;
	}

	public static double FNrange(double x) {
		// Wraps into [0, 2π): -π/2 gives tpi*(-0.25) = -π/2, then adding tpi yields 3π/2.
		double a2 = tpi * ((x / tpi) - (long)(x / tpi));
		if (a2 < 0) a2 = tpi + a2;
		return a2;
	}

	// Calculating the solar equator trajectory
	public static double FNsun(double d) {
	
		double w = 4.70935e-005 * d + 282.9404;
		double M = 0.9856002585 * d + 356.047;
	
	//# Mean longitude of the Sun
		L = FNrange(w * rads + rads * M);
		g = FNrange(rads * M);
	
		double r = 0.016709 - 1.151e-9 * d;
	
	//# Obliquity of the ecliptic
		double v = 23.4393 * rads - rads * 3.563e-7 * d;
	
		double E = M + degs * r * Math.sin(g) * (Math.cos(g) * r + 1.0);
	
		double angle = degs * FNrange(E * rads);
		x = Math.cos(rads * angle) - r;
		y = Math.sin(angle * rads) * Math.sqrt(1.0 - r * r);
		double r2 = Math.sqrt(x * x + y * y);
	
	//#True longitude
		angle = Math.atan2(y, x) * degs + w;
		if (angle > 360.0) angle -= 360.0;
		
		x = Math.cos(rads * angle) * r2;
		y = r2 * Math.sin(angle * rads);
	
	//# The equator coordinates of the Sun
		double xequat = x;
		double yequat = y * Math.cos(v);
		double zequat = y * Math.sin(v);
		// RA ends in degrees while delta stays in radians; the hour angle below subtracts RA from
		// a value in degrees.
		RA = Math.atan2(yequat, xequat);
		delta = Math.atan2(zequat, Math.sqrt(xequat * xequat + yequat * yequat));
		
		RA = degs * RA;
	
	//# result is in radians from 0 to 2*pi
		return FNrange(L + rads * 1.915 * Math.sin(g) + rads * 0.020 * Math.sin(g * 2.0));
	}

	public static double[] getCurrentAzimuthAndElevation(double lat, double lon) {
		Time now = new Time("UTC");
		now.setToNow();
		
		// Decimal hours, so 14:30:00 gives 14.5; Time months start at 0, hence the +1 below.
		double time = now.hour + (double)now.minute/60.0 + (double)now.second/3600.0;
		
		return getSolarAzimuthAndElevation(now.year, now.month + 1, now.monthDay, time, lat, lon);
	}

	public static double[] getSolarAzimuthAndElevation(double year, double month, double monthDay, double time, final double lat, final double lon) {

		double d = FNday((int) year, (int) month, (int) monthDay, (float) time);
		FNsun(d);

		double[] result = new double[2];

	//# Calculate the hour angle
		double lst = L * degs / 15.0 + 12.0 + time + lon / 15.0;
		double ha = FNrange(rads * (lst * 15.0 - RA));

		x = Math.cos(ha) * Math.cos(delta);
		y = Math.sin(ha) * Math.cos(delta);
		z = Math.sin(delta);

	//# Calculate the position of the horizon
		double xhor = x * Math.sin(rads * lat) - z * Math.cos(rads * lat);
		double yhor = y;
		double zhor = x * Math.cos(rads * lat) + z * Math.sin(lat * rads);

		// Adding π and wrapping gives the azimuth in radians from 0 to 2π; the elevation is also
		// in radians.
		double suunta = Math.atan2(yhor, xhor) + pi;
		double korkeus = Math.asin(zhor);

		result[0] = FNrange(suunta);
		result[1] = korkeus;

		return result;
	}
}
