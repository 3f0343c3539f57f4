package com.eldenia.jmate.communication;

/**
 * Converts a raw instrument measurement to classic angles and distance.
 */
public interface JMateMeasurementConverter
{
	/** @return true when the measurement was converted */
	boolean convertToClassic(JMateMeasurement m);
}
