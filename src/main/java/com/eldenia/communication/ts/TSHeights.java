/*
 * Holds the instrument height hi and the target height ht, as returned by getMarkHeight.
 */
package com.eldenia.communication.ts;

public class TSHeights {
	public double hi, ht;

}
