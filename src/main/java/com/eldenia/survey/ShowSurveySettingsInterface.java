/*
 * Declares a single callback that asks its implementer to show survey settings.
 */
package com.eldenia.survey;

public interface ShowSurveySettingsInterface {
	void showSurveySettings();
}
