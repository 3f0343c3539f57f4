package com.eldenia.storage.gui;

import android.content.Context;

import java.util.List;

/**
 * One row a point: the name and its coordinates in the current coordinate system, for the list of
 * design points edited together.
 */
public class DesignPointsCoordinateAdapter extends SurveyPointsCoordinateAdapter {
	public DesignPointsCoordinateAdapter(Context context, int resource, List points) {
		super(context, resource, points);
	}
}
