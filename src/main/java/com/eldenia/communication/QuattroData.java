package com.eldenia.communication;

/**
 * Attitude of a multi-antenna receiver (Quattro, Duo): pitch, roll and heading with their RMS
 * from the AR or ha message, and the antenna baselines with their RMS and solution types from the
 * bL or BL message.
 */
public class QuattroData implements Cloneable
{
	public boolean hasPitchRollHeading = false;
	public int time;
	public float pitch;
	public float roll;
	public float heading;
	public float rmsPitch;
	public float rmsRoll;
	public float rmsHeading;

	public boolean hasBLs = false;
	public float[] bl0;
	public float[] bl1;
	public float[] bl2;
	public float[] rmsBLs;
	public byte[] solTypes;

	@Override
	public QuattroData clone()
	{
		try
		{
			QuattroData d = (QuattroData) super.clone();
			d.bl0 = bl0 != null ? bl0.clone() : null;
			d.bl1 = bl1 != null ? bl1.clone() : null;
			d.bl2 = bl2 != null ? bl2.clone() : null;
			d.rmsBLs = rmsBLs != null ? rmsBLs.clone() : null;
			d.solTypes = solTypes != null ? solTypes.clone() : null;
			return d;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
