package com.eldenia.communication.receivermessages;

/**
 * Galileo satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_ES extends ReceiverMessage_Satellite
{
	public ReceiverMessage_ES()
	{
		super("ES");
	}
}
