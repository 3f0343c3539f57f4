package com.eldenia.survey;

/**
 * HomeMapActivity's survey without a map: SurveyOnMapFragment, whose layout follows
 * SurveySettings._surveyStakeoutOnMap, with the point map opened as a screen of its own.
 */
public class SurveyWithoutMapFragment extends SurveyOnMapFragment {

	public void switchToPointMap() {
		if (_surveying != null)
			_surveying.switchToPointMap();
	}
}
