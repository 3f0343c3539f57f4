package com.eldenia.communication.receivermessages;

/**
 * GPS satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_gs2 extends ReceiverMessage_Satellite
{
	public ReceiverMessage_gs2()
	{
		super("gs");
	}
}
