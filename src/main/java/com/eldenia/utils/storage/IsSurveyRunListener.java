package com.eldenia.utils.storage;

/**
 * Lets the jobs screen ask whether a survey is running, and stop it before the job changes.
 */
public interface IsSurveyRunListener
{
	boolean isSurveyRun();

	void stopSurvey();
}
