package com.eldenia.communication.receivermessages;

/**
 * GPS satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_GS extends ReceiverMessage_Satellite
{
	public ReceiverMessage_GS()
	{
		super("GS");
	}
}
