/*
 * Holds the mutable quick-grid state shared across screens: a method, three offsets starting at 0,
 * two selected points and a base coordinate.
 */
package com.eldenia.survey.quickgrid;

import com.eldenia.cs.Coordinate;
import com.eldenia.storage.SelectedPoint;

public class QuickGridProject {
	public static enum Method {
		NO_QGRID,
		DELTAS,
		ONE_SHIFT,
		M_SHIFT,
		BASE_SHIFT
	}
	public Method	_method;
	public double	_dN = 0;
	public double	_dE = 0;
	public double	_dH = 0;
	public SelectedPoint	_sp1;
	public SelectedPoint	_sp2;
	public Coordinate		_base;
}
