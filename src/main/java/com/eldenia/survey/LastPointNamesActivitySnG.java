package com.eldenia.survey;

/**
 * The list of last point names (LastPointNamesActivity) as SurveyingSnGActivity opens it.
 */
public class LastPointNamesActivitySnG extends LastPointNamesActivity {
}
