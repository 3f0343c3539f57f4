/*
 * Reads a heading float at 5, a pitch float at 9 and a solution-type byte at 13 from a checked
 * frame of at least 14 bytes.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ha extends ReceiverMessage implements Cloneable
{
	public float heading;
	public float pitch;
	public byte solType;

	public ReceiverMessage_ha()
	{
		id = "ha";
	}

	@Override
	public Object clone()
	{		
		// Copies isOK and id along with the parsed values, so the copy reports the same validity.
		ReceiverMessage_ha clone = new ReceiverMessage_ha();
		clone.isOK = isOK;
		clone.id = id;
		clone.heading = heading;
		clone.pitch = pitch;
		clone.solType = solType;
		return clone;
	}
	
	@Override
	public boolean parse(byte[] data)
	{
		isOK = (data.length >= 14) && checkCheckSum(data);
		if (isOK)
		{
			heading = byteArrayToFloat(data, 5);
			pitch = byteArrayToFloat(data, 9);
			solType = data[13];
		}
		return isOK;
	}
}
