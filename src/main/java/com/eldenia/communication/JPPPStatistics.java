/*
 * Good and bad counters for beam and NTRIP correction sources, kept in static fields shared by the
 * whole process.
 */
package com.eldenia.communication;

public class JPPPStatistics {
	public static int beam_good;
	public static int beam_bad;
	public static int ntrip_good;
	public static int ntrip_bad;
}
