package com.eldenia.storage.gui;

import com.eldenia.storage.gui.old.SurveyPointsActivity;

/**
 * The survey point list as a survey screen opens it ("FromSurvey", with "ViewList" or "ViewMap"):
 * the list of SurveyPointsActivity, whose catalog the survey screen sets before opening it.
 */
public class SurveyPointsFromSurveyActivity extends SurveyPointsActivity {
}
