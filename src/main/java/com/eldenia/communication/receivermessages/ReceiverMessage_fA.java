/*
 * Parses three 16-bit readings at offsets 5, 7 and 9 from a checked frame of at least 11 bytes and
 * scales each to a double.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_fA extends ReceiverMessage implements Cloneable
{
	public double ax;
	public double ay;
	public double az;

	@Override
	public ReceiverMessage_fA clone()
	{
		ReceiverMessage_fA clone = new ReceiverMessage_fA();
		clone.isOK = isOK;
		clone.id = id;
		clone.ax = ax;
		clone.ay = ay;
		clone.az = az;
		return clone;
	}

	public ReceiverMessage_fA()
	{
		id = "fA";
	}

	@Override
	public boolean parse(byte[] data)
	{
		isOK = (data.length >= 11) && checkCheckSum(data);
		if (isOK)
		{
			ax =  byteArrayToShort(data, 5);
			ay = byteArrayToShort(data, 7);
			az = byteArrayToShort(data, 9);
			// Dividing by 588 rescales the raw counts; a raw value of 588 becomes 1.0 and -294
			// becomes -0.5.
			ax /= 588.; ay /= 588.; az /= 588.;
		}
		return isOK;
	}
}
