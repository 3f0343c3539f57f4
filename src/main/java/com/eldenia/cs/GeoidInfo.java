package com.eldenia.cs;

import java.io.Serializable;

/**
 * A geoid of the repository: the transformation (csid) from sourcecs to the vertical system of
 * targetcs, its model and its file.
 */
public class GeoidInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public CSGUID csid;
	public String name = "";
	public String language = "";
	public CSVSIDs sourcecs;
	public CSVSIDs targetcs;
	public String filename = "";
	public CSGUID modelid;
}
