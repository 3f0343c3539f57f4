package com.eldenia.communication;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.utils.communication.LevelQ;

/**
 * Tilt correction of an epoch: moves the position from straight below the antenna to the tip of
 * the tilted pole, using the heading and the two inclinations of the receiver's (or the
 * controller's) compass and levels.
 *
 * The epoch's position is taken as the antenna position reduced vertically by the pole height h.
 * The orientation is the yaw (true heading) / pitch (inclination X) / roll (inclination Y) rotation
 * from the body frame to north-east-down, as LevelQ holds it; the pole points along the body's
 * down axis. The tip then lies h * R[0][2] to the north, h * R[1][2] to the east and
 * h * (1 - R[2][2]) higher than the vertically reduced position. The shift is linear in h, so a
 * correction with -h undoes one with h.
 */
public class PositionCorrection
{
	/** WGS84 semi-major axis and first eccentricity squared. */
	public static final double WGS84_A = 6378137.0;
	public static final double WGS84_E2 = 6.69437999014e-3;

	public IToCWSConverter _cws;
	public boolean _fromController;

	public PositionCorrection(IToCWSConverter cws, boolean fromController)
	{
		_cws = cws;
		_fromController = fromController;
	}

	//--------------------------------------------------------------------------
	public void setToCWSConverter(IToCWSConverter cws)
	{
		_cws = cws;
	}

	//--------------------------------------------------------------------------
	public void setFromController(boolean fromController)
	{
		_fromController = fromController;
	}

	//--------------------------------------------------------------------------
	/**
	 * Corrects the epoch for a pole of height poleHeight (metres; negative undoes a correction).
	 * @return false when the epoch has no orientation or no position; it is then left unchanged.
	 */
	public boolean doCorrection(GPSEpoch epoch, double poleHeight)
	{
		if (epoch == null)
			return false;
		LevelQ q = _fromController ? epoch.levelq_controller : epoch.levelq_receiver;
		if (q == null || !q.hasQ)
			return false;
		double yaw = q.getCompassTrue();
		double pitch = q.getInclinationX();
		double roll = q.getInclinationY();
		if (Double.isNaN(yaw) || Double.isNaN(pitch) || Double.isNaN(roll))
			return false;
		if (!epoch.hasCoordinate && !epoch.hasNEH)
			return false;

		double sy = Math.sin(yaw), cy = Math.cos(yaw);
		double sp = Math.sin(pitch), cp = Math.cos(pitch);
		double sr = Math.sin(roll), cr = Math.cos(roll);
		// third column of R = Rz(yaw) * Ry(pitch) * Rx(roll): the pole axis in north-east-down
		double r02 = cy * sp * cr + sy * sr;
		double r12 = sy * sp * cr - cy * sr;
		double r22 = cp * cr;

		double dNorth = poleHeight * r02;
		double dEast = poleHeight * r12;
		double dUp = poleHeight * (1.0 - r22);

		if (epoch.hasCoordinate)
		{
			double lat = Math.toRadians(epoch.latitude);
			double sinLat = Math.sin(lat);
			double w = Math.sqrt(1.0 - WGS84_E2 * sinLat * sinLat);
			double radiusMeridian = WGS84_A * (1.0 - WGS84_E2) / (w * w * w) + epoch.altitude;
			double radiusParallel = (WGS84_A / w + epoch.altitude) * Math.cos(lat);
			double newLat = epoch.latitude + Math.toDegrees(dNorth / radiusMeridian);
			double newLon = epoch.longitude;
			if (Math.abs(radiusParallel) > 1e-6)
				newLon += Math.toDegrees(dEast / radiusParallel);
			epoch.setLatLonHgt(newLat, newLon, epoch.altitude + dUp);
		}

		if (epoch.hasNEH)
		{
			Coordinate grid = null;
			if (_cws != null && epoch.hasCoordinate)
			{
				Coordinate c = Coordinate.WGS84Coordinate(epoch.latitude, epoch.longitude, epoch.altitude, epoch.getTime());
				if (_cws.toCWS(c))
					grid = c;
			}
			if (grid != null && grid.csid != null && grid.csid.equals(epoch.csidNEH))
				epoch.setNEH(grid.lat(), grid.lon(), epoch.h + dUp, epoch.csidNEH);
			else
				// grid north taken as true north
				epoch.setNEH(epoch.n + dNorth, epoch.e + dEast, epoch.h + dUp, epoch.csidNEH);
		}
		return true;
	}
}
