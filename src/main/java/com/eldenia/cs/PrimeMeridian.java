package com.eldenia.cs;

/**
 * A prime meridian: its Greenwich longitude longitude0.
 */
public class PrimeMeridian {
	public CSGUID pmid;
	public String name = "";
	public double longitude0;
}
