/*
 * Standard deviations of a measured point, in x/y/z and in n/e/u; nothing keeps the two sets in
 * agreement.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

public class Sigmas {

	private Number e;
	private Number n;
	private Number u;
	private Number x;
	private Number y;
	private Number z;
}
