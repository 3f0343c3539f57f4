package com.eldenia.cs;

/**
 * Converts coordinates to the current working coordinate system (CWS).
 */
public interface IToCWSConverter {
	public boolean toCWS(Coordinate coo);
	public CSGUID getCWSID();
}
