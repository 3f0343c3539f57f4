/*
 * Holds a named point with north, east and height values and an int ine; the shorter constructors
 * default to an empty name, zero coordinates and ine -1.
 */
package com.eldenia.csgui.autofind;

public class SPoint {
	public String name;
	public double north;
	public double east;
	public double height;
	public enum sTypeCS {
		CS_XYZ, CS_BLH, CS_GRD 
	};
	public int ine;  
	
	public SPoint() {
		this( "", 0, 0, 0, -1 );
	}
	public SPoint( String name, double north, double east, double height ) {
		this( name, north, east, height, -1 );
	}
	public SPoint( String name, double north, double east, double height, int ine ) {
		this.name = name;
		this.north = north;
		this.east = east;
		this.height = height;
		this.ine = ine;
	}
}
