/*
 * Reads two ints, frq at 5 and pwr at 9, from a checked frame of at least 13 bytes.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ms extends ReceiverMessage
{
	public int frq;
	public int pwr;
	public float average_pwr;
	public int n;
	
	@Override
	public ReceiverMessage_ms clone()
	{
		// average_pwr and n are left at the defaults of a new object, and parse never sets them
		// either.
		ReceiverMessage_ms clone = new ReceiverMessage_ms();
		clone.frq = frq;
		clone.pwr = pwr;
		return clone;
	}
	
	public ReceiverMessage_ms()
	{
		id = "ms";
	}

	public boolean parse(byte[] data)
	{
		isOK = (data.length >= 13) && checkCheckSum(data);
		if (isOK)
		{
			frq = byteArrayToInt(data, 5);
			pwr = byteArrayToInt(data, 9);
		}
		return isOK;
	}
}
