package com.eldenia.cslocalization.dcimport;

/**
 * Antenna height record of a localization file: the height and its measurement type code.
 */
public class DCAntennaHeight {
	public double height;
	public int heightType;
}
