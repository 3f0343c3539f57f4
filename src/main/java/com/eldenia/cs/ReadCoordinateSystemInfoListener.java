package com.eldenia.cs;

/**
 * Reads the coordinate system description from the connected receiver.
 */
public interface ReadCoordinateSystemInfoListener {
	public String getCoordinateSystemInfo();
}
