package com.eldenia.communication.receivermessages;

public class ReceiverMessage_pg3 extends ReceiverMessage
{
	/**
	 * Current latitude in degrees.
     */
	public double latitude;

	/**
	 * Current longitude in degrees.
     */
	public double longitude;

	/**
	 * Current altitude.
     */
	public double altitude;

	/**
	 * Current solution accuracy.
     */
	public float sigma;

	/**
	 * Type of solution obtained.
     */
	public byte solution_type;

	/**
	 * Time of current solution.
	 */
	public int solution_time;

	/**
	 * Error, signaled by receiver, if any.
	 */
	public short error;

	public int tilt;
	public int azimuth;

	/**
	 * Period the receiver was at the same position.
	 */
	public short stationary_period;
	
	public ReceiverMessage_pg3()
	{
		id = "pg";
	}

	public boolean parse(byte[] data)
	{
		// Data runs through stationary_period at 48..49, so 51 bytes are the minimum.
		isOK = (data.length >= 51) && checkCheckSum(data);
		if (isOK)
		{
			// Converted from radians to degrees; π/4 becomes 45. Altitude is not converted.
			latitude = byteArrayToDouble(data, 5)*180/Math.PI;
			longitude = byteArrayToDouble(data, 13)*180/Math.PI;
			altitude = byteArrayToDouble(data, 21);
			sigma = byteArrayToFloat(data, 29);
			solution_type = data[33];
			solution_time = byteArrayToInt(data, 34);
			error = byteArrayToShort(data, 38);
			tilt = byteArrayToInt(data, 40);
			azimuth = byteArrayToInt(data, 44);
			stationary_period = byteArrayToShort(data, 48);
		}
		return isOK;
	}
}
