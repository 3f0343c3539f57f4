/*
 * How an antenna height was measured: vertically to the reference point or along the slant. Gson
 * writes the name.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public enum AntennaHeightType {
	Vertical,
	Slant
}
