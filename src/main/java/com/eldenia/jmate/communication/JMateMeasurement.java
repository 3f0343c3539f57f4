package com.eldenia.jmate.communication;

import com.eldenia.jmate.communication.json.EdmReportData;
import com.eldenia.jmate.communication.json.Point2d;

/**
 * One measurement of the instrument: the raw angles in arc seconds and the distance meter's data,
 * the classic angles (degrees) and slope distance (metres) once converted, where the laser spot is
 * on the camera image, and the time.
 */
public class JMateMeasurement implements Cloneable
{
	public boolean isOK = false;
	public boolean isCalibratedOK = false;
	public long time;

	public double horAngleSeconds;
	public double vertAngleSeconds;
	public EdmReportData edmData;

	public double HA_Deg;
	public double VA_Deg;
	public double SD_M;

	public Point2d laserPosOnCam = new Point2d();

	@Override
	public Object clone()
	{
		try
		{
			JMateMeasurement m = (JMateMeasurement) super.clone();
			m.edmData = edmData != null ? edmData.clone() : null;
			if (laserPosOnCam != null)
			{
				m.laserPosOnCam = new Point2d();
				m.laserPosOnCam.x = laserPosOnCam.x;
				m.laserPosOnCam.y = laserPosOnCam.y;
			}
			return m;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
