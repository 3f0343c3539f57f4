package com.eldenia.cs;

/**
 * An ellipsoid of the repository: semi-major axis A in metres and flattening F.
 */
public class Ellipsoid {
	public CSGUID elid;
	public String name = "";
	public String language = "";
	public double A;
	public double F;
}
