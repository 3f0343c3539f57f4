/*
 * Holds total station settings as public fields, including prism constant, temperature, pressure
 * and scale correction, some with defaults.
 */
package com.eldenia.communication.ts;

public class TSParameters {
	public double prismConst = -0.03;
	public double temperature = 20.;
	public double pressure = 745.;

	public double atm_lambda;
	public double temperature_dry;
	public double temperature_wet;
	public double atmPpm;
	public double scaleFactorPpm = 0.;


	public TSParameters() {
	}
}
