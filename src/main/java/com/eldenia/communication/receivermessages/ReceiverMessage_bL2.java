/*
 * Parses a frame holding four groups of three floats (bl0, bl1, bl2 and rmsBLs) and three
 * solution-type bytes, with a clone that gives the copy its own arrays.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_bL2 extends ReceiverMessage implements Cloneable
{
	public float[] bl0;
	public float[] bl1;
	public float[] bl2;
	public float[] rmsBLs;
	public byte[] solTypes;

	public ReceiverMessage_bL2()
	{
		id = "bL";
	}

	@Override
	public Object clone()
	{
		// Each array is cloned, so changing the copy's arrays leaves this object's arrays
		// untouched; null arrays stay null.
		ReceiverMessage_bL2 clone = new ReceiverMessage_bL2();
		clone.isOK = isOK;
		clone.id = id;
		clone.bl0 = (bl0 != null) ? bl0.clone() : null;
		clone.bl1 = (bl1 != null) ? bl1.clone() : null;
		clone.bl2 = (bl2 != null) ? bl2.clone() : null;
		clone.rmsBLs = (rmsBLs != null) ? rmsBLs.clone() : null;
		clone.solTypes = (solTypes != null) ? solTypes.clone() : null;
		return clone;
	}

	@Override
	public boolean parse(byte[] data)
	{
		// 56 bytes is exactly the 5-byte header, four 12-byte float groups at 5, 17, 29 and 41,
		// and the three bytes at 53 to 55.
		isOK = (data.length >= 56) && checkCheckSum(data);
		if ( isOK )
		{
			bl0 = readFloatArray3(data, 5);
			bl1 = readFloatArray3(data, 17);
			bl2 = readFloatArray3(data, 29);
			rmsBLs = readFloatArray3(data, 41);
			solTypes = new byte[3];
			solTypes[0] = data[53];
			solTypes[1] = data[54];
			solTypes[2] = data[55];
		}
		return isOK;
	}

	/**
	 * Reads three consecutive 4-byte floats; from startPos 17 they come from offsets 17, 21 and
	 * 25.
	 */
	public float[] readFloatArray3(byte[] data, int startPos)
	{
		float[] result = new float[3];
		result[0] = byteArrayToFloat(data, startPos);
		result[1] = byteArrayToFloat(data, startPos + 4);
		result[2] = byteArrayToFloat(data, startPos + 4 + 4);
		return result;
	}
}
