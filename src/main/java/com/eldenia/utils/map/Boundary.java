/*
 * Tracks a bounding box of latitude, longitude and altitude that grows point by point through
 * addPoint or is set directly through setBoundary. Both of these mark the box as initialised, and
 * the getters return the current extremes.
 */
package com.eldenia.utils.map;

import java.io.Serializable;

public class Boundary implements Serializable
{
	private static final long serialVersionUID = 1L;

	public double _minLat;
	public double _maxLat;
	public double _minLon;
	public double _maxLon;
	public double _minAlt;
	public double _maxAlt;
	/**
	 * Until this is true the min and max fields hold no real bounds, and the first addPoint
	 * overwrites all of them.
	 */
	public boolean _isInit = false;

	/**
	 * Returns true when the point widened any bound; for example, with latitude bounds 10..20, a
	 * point at latitude 25 raises the max latitude to 25 and returns true.
	 */
	public boolean addPoint(double lat, double lon, double alt)
	{
		boolean result = false;
		
		if(_isInit)
		{
			if(lat < _minLat)
			{
				_minLat = lat;
				result = true;
			}
			
			if(lat > _maxLat)
			{
				_maxLat = lat;
				result = true;
			}
			
			if(lon < _minLon)
			{
				_minLon = lon;
				result = true;
			}
			
			if(lon > _maxLon)
			{
				_maxLon = lon;
				result = true;
			}
			
			if(alt < _minAlt)
			{
				_minAlt = alt;
				result = true;
			}
			
			if(alt > _maxAlt)
			{
				_maxAlt = alt;
				result = true;
			}
			
		}
		else
		{
			// The first point collapses the box onto itself, so each min equals its max.
			_minLat = lat;
			_maxLat = lat;
			_minLon = lon;
			_maxLon = lon;
			_minAlt = alt;
			_maxAlt = alt;
			
			result = true;
		}
		
		_isInit = true;
		return result;
	}

	// *****************************************************
	// Properties
	// *****************************************************
	public double getMaxAlt()
	{
		return _maxAlt;
	}

	public double getMaxLat()
	{
		return _maxLat;
	}

	public double getMaxLon()
	{
		return _maxLon;
	}

	public double getMinAlt()
	{
		return _minAlt;
	}

	public double getMinLat()
	{
		return _minLat;
	}

	public double getMinLon()
	{
		return _minLon;
	}
	
	public boolean isInit()
	{
		return _isInit;
	}
	
	public void setBoundary(double minLat, double maxLat, double minLon, double maxLon, double minAlt, double maxAlt)
	{
		_minLat = minLat;
		_maxLat = maxLat;
		_minLon = minLon;
		_maxLon = maxLon;
		_minAlt = minAlt;
		_maxAlt = maxAlt;
		
		_isInit = true;
		
	}
}
