package com.eldenia.cogomath;

/**
 * Coefficients of a line dB·x + dA·y + dC = 0, as CoGoMath.GetLineParams builds them.
 */
public class LineParams {
	public double dA;
	public double dB;
	public double dC;
}
