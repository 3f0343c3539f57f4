/*
 * Lets a rangefinder accept the listener that receives its readings.
 */
package com.eldenia.utils.communication;

public interface UtilsRangefinder {

	public void setRangefinderDataListener(RangefinderListener listener);
	

}
