/*
 * Reads three floats into the velocity doubles, then a float sigma and a solution-type byte, from
 * a checked frame of at least 23 bytes.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_VG extends ReceiverMessage
{
	public double velocity_latitude;
	public double velocity_longitude;
	public double velocity_altitude;
	public float sigma;
	public byte solution_type;

	public ReceiverMessage_VG()
	{
		id = "VG";
	}

	public boolean parse(byte[] data)
	{
		isOK = (data.length >= 23) && checkCheckSum(data);
		if (isOK)
		{
			// The values are floats widened to double, so they carry only float precision.
			velocity_latitude = byteArrayToFloat(data, 5);
			velocity_longitude = byteArrayToFloat(data, 9);			
			velocity_altitude = byteArrayToFloat(data, 13);			
			sigma = byteArrayToFloat(data, 17);
			solution_type = data[21];
		}
		return isOK;
	}
}
