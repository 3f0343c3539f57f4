package com.eldenia.survey.preferences;

/**
 * Implemented by the survey and stakeout screens that refresh their survey information when
 * the settings change.
 */
public interface UpdateSettingButtonListener {
	void updateSurveyingInformation();
}
