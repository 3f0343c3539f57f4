/*
 * Holds a profile vertex: station, elevation and the length of the vertical curve centred on it,
 * which ProfileItemParabolic reads.
 */
package com.eldenia.survey.alignements;

public class ProfilePoint {
	public double station;
	public double elevation;
	public double length;
}
