package com.eldenia.survey;

/**
 * The sensor calibration screen (CalibrationActivity) as the stakeout settings open it.
 */
public class CalibrationStakeoutActivity extends CalibrationActivity {
}
