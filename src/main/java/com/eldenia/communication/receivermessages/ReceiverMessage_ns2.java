package com.eldenia.communication.receivermessages;

/**
 * GLONASS satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_ns2 extends ReceiverMessage_Satellite
{
	public ReceiverMessage_ns2()
	{
		super("ns");
	}
}
