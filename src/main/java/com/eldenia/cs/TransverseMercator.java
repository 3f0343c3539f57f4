package com.eldenia.cs;

/**
 * Holds only the parameters: central meridian, origin latitude, scale and false offsets.
 * getB0/getL0 return the origin latitude and central meridian.
 */
public class TransverseMercator {

	public double _scale = 1.0;
	public double _CM0;
	public double _LAT0 = 0.0;
	public double _DN = 0.0;
	public double _DE = 0.0;
	public boolean _hasb0l0 = false;
	public double getB0() {
		return _LAT0;
	}

	public double getL0() {
		return _CM0;
	}

	public enum tSolution {
		SltnNormal, // Successfull transformation
		SltnDisableTask, // Task disabled
		SltnErrNoData, // Data is empty, not enough
		SltnErrNoLine, // Transformation line has not been defined
		SltnErrGeometry, // Geometry error - coinciding directions etc
		SltnErrCount, // Size of table with errors
		SltnErrorProj_FI // Error in iteration of latitude

	} ;
}
