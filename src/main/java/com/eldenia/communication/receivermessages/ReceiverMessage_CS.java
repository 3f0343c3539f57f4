package com.eldenia.communication.receivermessages;

/**
 * BeiDou satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_CS extends ReceiverMessage_Satellite
{
	public ReceiverMessage_CS()
	{
		super("CS");
	}
}
