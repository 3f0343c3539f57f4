/*
 * Two kinds of distance measurement: slope or horizontal.
 */
package com.eldenia.utils.fortmats;

public enum  DistanceType {
	SLOPE, HORIZONTAL
}
