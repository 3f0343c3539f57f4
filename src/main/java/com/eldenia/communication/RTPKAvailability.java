package com.eldenia.communication;

/**
 * SurveySettingFromReceiver.RTPK uses NO as its initial value.
 */
public enum RTPKAvailability {
   NO, //means ComTool is not dealing with RTPK
   OAF, //means new RTPK firmware support
   OK, //means RTPK is loaded.
}
