/*
 * Accepts any frame without checks, keeping a reference to the raw bytes and the arrival time in
 * milliseconds.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_WR extends ReceiverMessage
{
	public byte[] data;
	public long time;

	public ReceiverMessage_WR()
	{
		id = ">>";
	}
	
	@Override
	public boolean parse(byte[] data)
	{
		isOK = true;
		this.data = data;

		this.time = System.currentTimeMillis();
		return isOK;
	}
}
