/*
 * Holds a plain centerline vertex: north/east position and station, plus spiral data (r,
 * leftright, start_azimuth) that CenterlineSpiral reads only when moreParameter is true.
 */
package com.eldenia.survey.alignements;

public class CenterlinePoint {
	public double n;
	public double e;
	public double station;
	
	public String type;      
	
	public int index;
	
	
	/**
	 * radius
	 */
	public double r;
	
	public double leftright; 
	
	public double start_azimuth;
	
	public boolean moreParameter=false;
		
}
