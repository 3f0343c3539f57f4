package com.eldenia.communication;

/**
 * Fields without initializers start as false, 0 or null. V6 and the String fields stay null until
 * assigned, and RTPK starts as NO.
 */
public class SurveySettingFromReceiver {
	//
	// Settings to/from Receiver
	//
	public RTPKAvailability RTPK = RTPKAvailability.NO;
	public boolean isConnected; // TCP/IP connection established
	public String RTKComputationMode ;
	public String antennaInput;
	public int maximumLogFileRate;
	public int msintPos;
	public double RTKExtrapTime;
	public int msintRaw;
	public int elevationMask;
	public ReceiverModel.V6State V6; // ReceiverModel.V6State enum
	
	public boolean isMultiRTKOn;
	//
	//members below are assigned from JavadGPSSettings class:
	public boolean WDEnability;

	public boolean DoubleCheck;
	
	public String imuMode;
	public boolean isCompassOK = false;
	public boolean isLevelsOK = false;
	public boolean isGyroscopeOK = false;
}
