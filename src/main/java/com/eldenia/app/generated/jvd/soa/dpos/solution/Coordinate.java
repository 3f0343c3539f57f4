/*
 * A position at an epoch, as geodetic lat/lon/hgt and as Cartesian x/y/z; nothing keeps the two
 * forms in agreement.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class Coordinate {

	private Number epoch;
	private Number hgt;
	private Number lat;
	private Number lon;
	private Number x;
	private Number y;
	private Number z;
}
