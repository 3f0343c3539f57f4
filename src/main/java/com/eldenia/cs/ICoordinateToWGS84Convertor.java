package com.eldenia.cs;

/**
 * Converts grid coordinates of the receiver's PG messages to WGS84 (radians, metres).
 */
public interface ICoordinateToWGS84Convertor {
	public boolean ToWGS84PGMessage(double n, double e, double h, double oLat[], double oLon[], double oAlt[]);
	/**
	 * Reference frame of the RTCM3 corrections.
	 */
	public CSGUID getRTCM3CSID();
	public CSGUID getReferenceFrame();
}
