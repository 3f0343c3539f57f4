package com.eldenia.storage.gui;

import android.content.Context;

import java.util.List;

/**
 * One row a point: the name and its coordinates in the current coordinate system, for the list of
 * TS points edited together.
 */
public class TSPointsCoordinateAdapter extends SurveyPointsCoordinateAdapter {
	public TSPointsCoordinateAdapter(Context context, int resource, List points) {
		super(context, resource, points);
	}
}
