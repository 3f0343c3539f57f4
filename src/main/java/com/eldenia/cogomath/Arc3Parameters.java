/*
 * Holds arc results; the numbers start as NaN and center as null until something fills them.
 */
package com.eldenia.cogomath;

import com.eldenia.cs.Coordinate;

public class Arc3Parameters {
	public double dBearing = Double.NaN;
	public double dLength = Double.NaN;
	public double dRadius = Double.NaN;
	public boolean bTurnRight = false;
	public Coordinate center = null;
}
