package com.eldenia.communication.receivermessages;

/**
 * BeiDou satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_cs2 extends ReceiverMessage_Satellite
{
	public ReceiverMessage_cs2()
	{
		super("cs");
	}
}
