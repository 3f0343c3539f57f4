/*
 * Holds a serializable latitude, longitude and altitude triple and compares it with tolerances:
 * equals(double, double, double) matches when latitude and longitude each differ by less than 1e-6
 * and altitude by less than 1e-4. equals(Object) passes the other object's getters to that method,
 * and isEmpty applies the same tolerances against zero.
 */
package com.eldenia.communication;

import java.io.Serializable;

public class BaseGUID implements Serializable{
	private static final long serialVersionUID = 1L;
	public double _latitude;
	public double _longitude;
	public double _altitude;
	public BaseGUID(
	 double latitude,
	 double longitude,
	 double altitude)
	{
		_latitude =latitude;
		_longitude=longitude;
		_altitude =altitude;
	}
	public double altitude() {return _altitude;}
	@Override
	public Object clone() {
		return new BaseGUID( _latitude, _longitude, _altitude);
	}
	public boolean equals(double latitude, double longitude, double altitude)
	{
		double thehold = 1.e-6;
		return	    Math.abs(latitude -_latitude ) < thehold
				 && Math.abs(longitude-_longitude) < thehold
				 && Math.abs(altitude -_altitude ) < 1.e-4;		
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)	return true;
		if (!(obj instanceof BaseGUID)) return false;
		BaseGUID newObj = (BaseGUID)obj;
		return this.equals(newObj.latitude(), newObj.longitude(), newObj.altitude());
	}
	
	@Override
	public int hashCode() {
		// Truncates the sum of the three fields toward zero, e.g. 10.4 + 20.3 + 5.0 = 35.7 gives
		// 35.
		return (int) (_latitude+_longitude+_altitude);
	}

	public boolean isEmpty() {
		double thehold = 1.e-6;
		return Math.abs(_latitude) < thehold
			&& Math.abs(_longitude) < thehold
			&& Math.abs(_altitude) < 1.e-4;
	}

	public double latitude() {return _latitude;}

	public double longitude() {return _longitude;}

}
