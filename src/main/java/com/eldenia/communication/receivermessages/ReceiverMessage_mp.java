/*
 * Reads n, e, h and geoidUnd as doubles, then sigma, three type and source bytes and a short
 * projection, requiring 46 checked bytes; zone and resetCount are optional trailing fields.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_mp extends ReceiverMessage
{
	public double n;
	public double e;
	public double h;
	public double geoidUnd;
	public float sigma;
	public byte solution_type;
	public byte grid_source;
	public byte geoid_source;
	public int projection;
	public byte zone;
	public int resetCount;

	public ReceiverMessage_mp()
	{
		id = "mp";
	}

	public boolean parse(byte[] data)
	{
		isOK = (data.length >= 46) && checkCheckSum(data);
		if (isOK)
		{
			n = byteArrayToDouble(data, 5);
			e = byteArrayToDouble(data, 13);
			h = byteArrayToDouble(data, 21);
			geoidUnd = byteArrayToDouble(data, 29);
			sigma = byteArrayToFloat(data, 37);
			solution_type = data[41];
			grid_source = data[42];
			geoid_source = data[43];
			// The short is sign-extended into the int, so raw values above 32767 come out
			// negative.
			projection = byteArrayToShort(data, 44);			
			// zone needs at least 48 bytes and resetCount 49 (bytes 47 and 48); when absent they
			// keep whatever value they already held.
			if ( data.length > 47 )
				zone = data[46];
			if ( data.length > 48 )
				resetCount = byteArrayToShort(data, 47);
		}
		return isOK;
	}
}
