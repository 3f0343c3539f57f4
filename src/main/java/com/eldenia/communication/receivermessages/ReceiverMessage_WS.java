package com.eldenia.communication.receivermessages;

/**
 * SBAS satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_WS extends ReceiverMessage_Satellite
{
	public ReceiverMessage_WS()
	{
		super("WS");
	}
}
