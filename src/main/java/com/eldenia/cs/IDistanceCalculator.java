package com.eldenia.cs;

/**
 * Distance between two coordinates, for sorting lists by distance.
 */
public interface IDistanceCalculator {
	public double computeDistance(Coordinate scoo, Coordinate tcoo);
}
