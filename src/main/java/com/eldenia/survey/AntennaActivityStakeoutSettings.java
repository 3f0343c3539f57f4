package com.eldenia.survey;

/**
 * The antenna editor (AntennaActivity) as StakeoutSettingsActivity open it.
 */
public class AntennaActivityStakeoutSettings extends AntennaActivity {
}
