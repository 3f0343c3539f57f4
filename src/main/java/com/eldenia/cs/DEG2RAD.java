/*
 * Converts angles between degrees, radians and arc seconds by multiplying or dividing with fixed
 * factors, without normalising the range.
 */
package com.eldenia.cs;

public class DEG2RAD 
{
public static double Deg2Rad(final double deg)
{
	return deg * 3.141592653589793 / 180.0;
}
public static double Rad2Deg(final double rad)
{
	return rad * 180.0 / 3.141592653589793;
}
// one arc second in radians
public static double Sec2Rad(final double sec)
{
	return sec * 4.8481368110954e-06;
}
public static double Rad2Sec(final double rad)
{
	return rad / 4.8481368110954e-06;
}
}
