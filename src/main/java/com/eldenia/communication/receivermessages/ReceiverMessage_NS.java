package com.eldenia.communication.receivermessages;

/**
 * GLONASS satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_NS extends ReceiverMessage_Satellite
{
	public ReceiverMessage_NS()
	{
		super("NS");
	}
}
