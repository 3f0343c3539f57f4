/*
 * Adds nothing to ReceiverMessage_Satellite but the constructor argument "ws".
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ws2 extends ReceiverMessage_Satellite
{
	public ReceiverMessage_ws2()
	{
		super("ws");
	}
}
