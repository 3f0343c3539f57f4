package com.eldenia.communication.receivermessages;

/**
 * Galileo satellites; all parsing is inherited from ReceiverMessage_Satellite.
 */
public class ReceiverMessage_es2 extends ReceiverMessage_Satellite
{
	public ReceiverMessage_es2()
	{
		super("es");
	}
}
