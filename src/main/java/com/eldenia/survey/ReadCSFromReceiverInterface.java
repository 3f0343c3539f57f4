package com.eldenia.survey;

/**
 * Called by RTKRoverSetup when the rover is set up, so the screen can go on to the survey.
 */
public interface ReadCSFromReceiverInterface {
	void setupSurvey();
}
