package com.eldenia.communication;

/**
 * Distances in metres between the antennas A, B, C and D of a multi-antenna receiver.
 */
public class AttitudeLengths
{
	public double ab = Double.NaN;
	public double ac = Double.NaN;
	public double ad = Double.NaN;
	public double bc = Double.NaN;
	public double bd = Double.NaN;
	public double cd = Double.NaN;
}
