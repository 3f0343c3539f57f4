package com.eldenia.communication;

/**
 * The baselines AB, AC and AD of a multi-antenna receiver in the vehicle's local frame (metres).
 */
public class AttitudeLocalFrame
{
	public double abx = Double.NaN;
	public double aby = Double.NaN;
	public double abz = Double.NaN;
	public double acx = Double.NaN;
	public double acy = Double.NaN;
	public double acz = Double.NaN;
	public double adx = Double.NaN;
	public double ady = Double.NaN;
	public double adz = Double.NaN;
}
