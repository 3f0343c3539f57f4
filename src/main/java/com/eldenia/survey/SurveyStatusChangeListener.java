package com.eldenia.survey;

/**
 * Told by SurveyModel (and SurveyingRTK as a second listener) how a survey session starts and
 * stops. Error codes are string resource ids.
 */
public interface SurveyStatusChangeListener {
	void SurveyStarting();
	void SurveyStartedOK();
	void SurveyStartingError(int errorCode);
	void SurveyStopping();
	void SurveyStoppingError(int errorCode);
	void SurveyStoppedOK();
	void SurveyNameUpdated();
}
