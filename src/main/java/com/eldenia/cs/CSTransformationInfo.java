package com.eldenia.cs;

/**
 * A transformation named in a TRANSFORM_LIST, and whether it is the selected one.
 */
public class CSTransformationInfo {
	public String name;
	public boolean isselected;
}
