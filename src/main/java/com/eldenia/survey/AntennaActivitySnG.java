package com.eldenia.survey;

/**
 * The antenna editor (AntennaActivity) as SurveyingSnGActivity open it.
 */
public class AntennaActivitySnG extends AntennaActivity {
}
