/*
 * Parses a position frame of at least 55 checked bytes: status and error bytes, latitude,
 * longitude and altitude as doubles, then the RMS floats, timelength and endn, ende and endu.
 * Frames of 67 bytes or more also carry heading, pitch and roll. clone copies every field into a
 * new object.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_pE extends ReceiverMessage implements Cloneable
{
	 /**
	  * Status of position computation.
	  */
    public byte status;

	 /**
	  * Error in case the position status is invalid.
	  */
    public byte error;

	 /**
	  * Current latitude.
	  */
    public double latitude;

	 /**
	  * Current longitude.
	  */
    public double longitude;

	 /**
	  * Current altitude.
	  */
    public double altitude;

	 /**
	  * Horizontal RMS error.
	  */
    public float rmsh;

	 /**
	  * Vertical RMS error.
	  */
    public float rmsv;

	 /**
	  * Time interval covered by this position.
	  */
    public float timelength;

    public float endn;
    public float ende;
    public float endu;

    public float heading;

    public float pitch;
    public float roll;

    @Override
	public ReceiverMessage_pE clone()
    {
    	ReceiverMessage_pE clone = new ReceiverMessage_pE();
    	clone.isOK = isOK;
    	clone.id = (id != null) ? new String(id) : null;
    	clone.status = status;
    	clone.error = error;
    	clone.latitude = latitude;
    	clone.longitude = longitude;
    	clone.altitude = altitude;
    	clone.rmsh = rmsh;
    	clone.rmsv = rmsv;
    	clone.timelength = timelength;
    	clone.ende = ende;
    	clone.endn = endn;
    	clone.endu = endu;
    	clone.heading = heading;
    	clone.pitch = pitch;
    	clone.roll = roll;
    	return clone;
    }
    
	public ReceiverMessage_pE()
	{
		id = "pE";
	}

	@Override
	public boolean parse(byte[] data)
	{
		// 55 bytes ends right after endu, which occupies offsets 51 to 54.
		isOK = (data.length >= 55) && checkCheckSum(data);
		if (isOK)
		{
			status = data[5];
			if (status != 4) status = data[5];
			error = data[6];
			// The three doubles sit back to back at 7, 15 and 23, followed by floats every four
			// bytes from 31.
			latitude = byteArrayToDouble(data, 7);
			longitude = byteArrayToDouble(data, 15);
			altitude = byteArrayToDouble(data, 23);
			rmsh = byteArrayToFloat(data, 31);
			rmsv = byteArrayToFloat(data, 35);
			timelength = byteArrayToFloat(data, 39);
			endn = byteArrayToFloat(data, 43);
			ende = byteArrayToFloat(data, 47);
			endu = byteArrayToFloat(data, 51);
			// The attitude block needs 12 more bytes (55 to 66); shorter frames leave heading,
			// pitch and roll at their previous values.
			if ( data.length >= 67 )
			{
				heading = byteArrayToFloat(data, 55);
				pitch = byteArrayToFloat(data, 59);
				roll = byteArrayToFloat(data, 63);
			}
		}
		return isOK;
	}
}
