package com.eldenia.survey;

/**
 * Lets the map tools hide the survey or stakeout controls and the status bar while drawing.
 */
public interface UpdateSurveyStakeoutControlsToDraw {
	void hideSurveyStakeoutControlsToDraw(boolean hide);
	void hideStatusBarOnly();
	void showStatusBarOnly();
}
