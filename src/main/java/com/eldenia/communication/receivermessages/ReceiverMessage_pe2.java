/*
 * Reads three floats, enu_x, enu_y and enu_z, at 5, 9 and 13 plus an error byte at 17 from a
 * checked frame of at least 18 bytes, and records when parse ran.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_pe2 extends ReceiverMessage implements Cloneable
{
	public long time;

	public float enu_x;
	public float enu_y;
	public float enu_z;
	public byte error;

	public ReceiverMessage_pe2()
	{
		id = "pe";
	}

	@Override
	public ReceiverMessage_pe2 clone()
	{
		ReceiverMessage_pe2 clone = new ReceiverMessage_pe2();
		clone.isOK = isOK;
		clone.id = (id != null) ? new String(id) : null;
		clone.enu_x = enu_x;
		clone.enu_y = enu_y;
		clone.enu_z = enu_z;
		clone.error = error;
		clone.time = time;
		return clone;
	}

	@Override
	public boolean parse(byte[] data)
	{
		isOK = (data.length >= 18) && checkCheckSum(data);
		if (isOK)
		{
			enu_x = byteArrayToFloat(data, 5);
			enu_y = byteArrayToFloat(data, 9);
			enu_z = byteArrayToFloat(data, 13);

			error = data[17];
		}

		// The timestamp is taken after the check, so it changes even when the frame is rejected.
		time = System.currentTimeMillis();
		return isOK;
	}
}
