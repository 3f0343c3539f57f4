package com.eldenia.survey;

/**
 * Told when the survey button (point, line, stakeout ...) changes.
 */
public interface OnSurveyTypeChangeListener {
	void surveyTypeChanged(SurveySettings.SurveyButton first, SurveySettings.SurveyButton second);
}
