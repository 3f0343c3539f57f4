package com.eldenia.cogomath;

/**
 * Result of StakeoutMath.StakeoutTask: the station along the line and the offset across it.
 */
public class StakeoutTaskResult {
	public double along;
	public double across;

	public StakeoutTaskResult(double along, double across) {
		this.along = along;
		this.across = across;
	}
}
