package com.eldenia.cs;

/**
 * Converts NAD83 positions (radians, metres) to WGS84.
 */
public interface IWGS84ToNAD83Converter {
	public boolean NAD2WGS(double latnad83, double lonnad83, double altnad83, double latgeod[], double longeod[], double altgeod[]);
	public CSGUID getReferenceFrame();
}
