package com.eldenia.survey;

/**
 * The antenna editor (AntennaActivity) as the RTK survey, stakeout and device screens open it.
 */
public class AntennaActivityRTK extends AntennaActivity {
}
