package com.eldenia.cs;

/**
 * A 7-parameter datum shift: DX, DY, DZ in metres, RX, RY, RZ in radians, ScaleDifference as a
 * ratio (not ppm). direction tells which way the parameters go.
 */
public class Datum {
	public enum DatumDirection {
		WGS2USER,
		USER2WGS
	}

	public CSGUID datumid;
	public String name = "";
	public String language = "";
	public DatumDirection direction = DatumDirection.WGS2USER;
	public double DX;
	public double DY;
	public double DZ;
	public double RX;
	public double RY;
	public double RZ;
	public double ScaleDifference;
}
