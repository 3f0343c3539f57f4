package com.eldenia.cs;

/**
 * A parameter of a projection model: its order index and its unit type ("angle", "string", ...).
 */
public class ProjectionParameter {
	public CSGUID parameterid;
	public String name = "";
	public String language = "";
	public int index;
	public String type = "";
}
