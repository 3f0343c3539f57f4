package com.eldenia.survey;

import com.eldenia.storage.SelectedPoint;

/**
 * One backsight of a resection: the backsight point, the target height and the measured
 * horizontal angle, zenith angle and distance (NaN until measured).
 */
public class BackSiteMeasurement {
	public SelectedPoint backsite = null;
	public double hr = 0.0;
	public double bs_ha_deg = Double.NaN;
	public double bs_za_deg = Double.NaN;
	public double bs_distance = Double.NaN;
}
