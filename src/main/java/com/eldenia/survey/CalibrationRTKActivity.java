package com.eldenia.survey;

/**
 * The sensor calibration screen (CalibrationActivity) as the survey settings open it.
 */
public class CalibrationRTKActivity extends CalibrationActivity {
}
