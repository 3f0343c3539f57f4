package com.eldenia.survey;

/**
 * HomeMapActivity's stakeout without a map: StakeoutOnMapFragment, whose layout follows
 * SurveySettings._surveyStakeoutOnMap.
 */
public class StakeoutWithoutMapFragment extends StakeoutOnMapFragment {
}
