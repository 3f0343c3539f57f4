package com.eldenia.communication.receivermessages;

/**
 * QZSS satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_QS extends ReceiverMessage_Satellite
{
	public ReceiverMessage_QS()
	{
		super("QS");
	}
}
