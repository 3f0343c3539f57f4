package com.eldenia.cs;

/**
 * A projection model of the repository (an id starting with MPR_).
 */
public class Projection {
	public CSGUID prjid;
	public String name = "";
	public String language = "";
	public String remarks = "";
}
