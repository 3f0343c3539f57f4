/*
 * Adds nothing to ReceiverMessage_Satellite but the constructor argument "qs2".
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_qs2 extends ReceiverMessage_Satellite
{
	public ReceiverMessage_qs2()
	{
		super("qs2");
	}
}
