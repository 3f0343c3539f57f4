/*
 * Holds one GPS epoch in position as a survey point. Every quality and coordinate query reads that
 * single epoch, either by passing it to the same-named SurveyObject helper or by checking one of
 * its flags and reading the matching coordinate. Overloads that take an index ignore it and
 * forward to the no-argument form. Base fields are copied through the inherited
 * clone(SurveyObject), and each copy gets its own clone of the epoch.
 */
package com.eldenia.storage;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;

public class SurveyPoint extends SurveyObject implements PointMapItem, Serializable
{
	private static final long serialVersionUID = 10L;

	static final String string_occupation_time = __("Occupation Time");
	/**
	 * May be null: the getters test it before use, but setLatLonHgt requires it to be set.
	 */
	public GPSEpoch position;
		
	public SurveyPoint() 
	{
		super();
		// Assigned after super(), so this value is the one the object keeps.
		objectType=EObjectType.OBJECT_POINT;
	}
	
	@Override
	public SurveyObject clone() 
	{
		SurveyPoint sp=new SurveyPoint();
		super.clone(sp);
		// Copies are built with the epoch's own clone, so later edits to the copy's epoch do not
		// reach this point; a null epoch stays null.
		sp.position=(position!=null?(position.clone()):(null));
		return sp;
	}
	
	/**
	 * Runs the base clone with sp as receiver and this as argument, then gives sp its own clone of
	 * this point's epoch.
	 */
	public void cloneToSurveyObject(SurveyPoint sp)
	{
		sp.clone(this);
		sp.position=(position!=null?(position.clone()):(null));
	}

	@Override
	public double get3DRMS() 
	{
		return get3DRMS(position);
	}

	@Override
	public String getCompassController() 
	{
		return getCompassController(position);
	}

	@Override
	public String getCompassReceiver() 
	{
		return getCompassReceiver(position);
	}

	/**
	 * Returns an empty Coordinate, not null, when there is no epoch or no BLH coordinate, so
	 * callers can read it without a null test.
	 */
	@Override
	public Coordinate getCoordinate() 
	{
		if ((position!=null)&&(position.isHasBLHCoordinate()==true))
		 return position.getCoordinateClone();
		else
		 return (new Coordinate());
	}

	/**
	 * The index is ignored because a point has only one epoch.
	 */
	@Override
	public Coordinate getCoordinate(int numberWire) {
		return getCoordinate();
	}
	
	@Override
	public Coordinate getCoordinate2() 
	{
		if ((position!=null)&&(position.isHasCoordinate2()==true))
		 return position.getCoordinateLatLon2();
		else
		 return (new Coordinate());
	}

	@Override
	public Coordinate getCoordinate2(int numberWire) {
		return getCoordinate2();
	}

	@Override
	public Coordinate getCoordinateClone() 
	{
		return getCoordinate();
	}

	@Override
	public String getEngineCount() 
	{
		return getEngineCount(position);
	}

	@Override
	public double getGDOP() 
	{
		return getGDOP(position);
	}

	@Override
	public double getHDOP() 
	{
		return getHDOP(position);
	}

	@Override
	public double getHRMS() 
	{
		return getHRMS(position);
	}

	@Override
	public String getInclMatixController() 
	{
		return getInclMatixController(position);
	}

	@Override
	public String getInclMatixReceiver() 
	{
		return getInclMatixReceiver(position);
	}

	@Override
	public String getInclXController() 
	{
		return getInclXController(position);
	}

	@Override
	public String getInclXReceiver() 
	{
		return getInclXReceiver(position);
	}

	@Override
	public String getInclYController() 
	{
		return getInclYController(position);
	}

	@Override
	public String getInclYReceiver() 
	{
		return getInclYReceiver(position);
	}

	@Override
	public MapItemType getMapItemType() 
	{
		return MapItem.MapItemType.POINT;
	}

	@Override
	@AttrExport(name = "Occupation Time")
	public String getOccupationTime() 
	{
		// The exported Occupation Time value comes from the inherited getOccupationTimeSec.
		return getOccupationTimeSec();
	}

	/**
	 * Unlike getCoordinate, this returns null when there is no epoch or no origin coordinate.
	 */
	@Override
	public Coordinate getOriginalCoordinate() 
	{
		if ((position!=null)&&(position.isHasOriginCoordinate()==true))
		 return position.getOriginCoordinateLatLon();
		else
		 return null;
	}

	@Override
	public Coordinate getOriginalCoordinate(int numberWire) {
		return getOriginalCoordinate();
	}
	
	@Override
	public Coordinate getOriginalRTCM3Coordinate()
	{
		// Reads the hasNEH field directly instead of an isHas... accessor, and returns null when
		// it is false.
		if ((position!=null)&&(position.hasNEH==true))
		 return position.getCoordinateNEH();
		else
		 return null;
	}
	
	@Override
	public Coordinate getOriginalRTCM3Coordinate(int numberWire) {
		return getOriginalRTCM3Coordinate();
	}

	/**
	 * Same result as getOriginalCoordinate.
	 */
	@Override
	public Coordinate getOriginalWGS84Coordinate()
	{
		return getOriginalCoordinate();
	}

	@Override
	public Coordinate getOriginalWGS84Coordinate(int numberWire) {
		return getOriginalCoordinate(numberWire);
	}
	
	@Override
	public double getPDOP() 
	{
		return getPDOP(position);
	}

	@Override
	public double getRTCM3GeoidUndulation()
	{
		return getRTCM3GeoidUndulation(position);
	}

	@Override
	public String getSatCount() 
	{
		return getSatCount(position);
	}

	@Override
	public String getSatNum() 
	{
		return getSatNum(position);
	}

	@Override
	public String getSatSystemCount() 
	{
		return getSatSystemCount(position);
	}

	@Override
	public double getSigmaE() 
	{
		return getSigmaE(position);
	}

	@Override
	public double getSigmaH() 
	{
		return getSigmaH(position);
	}

	@Override
	public double getSigmaN() 
	{
		return getSigmaN(position);
	}

	@Override
	public String getSolutionType() 
	{
		return getSolutionType(position);
	}

	@Override
	public double getTDOP() 
	{
		return getTDOP(position);
	}

	@Override
	public double getVDOP() 
	{
		return getVDOP(position);
	}

	@Override
	public double getVRMS() 
	{
		return getVRMS(position);
	}

	/**
	 * Tested against the same BLH flag as getCoordinate, but reads getCoordinateLatLon instead of
	 * getCoordinateClone.
	 */
	@Override
	public Coordinate getWGS84Coordinate() 
	{
		if ((position!=null)&&(position.isHasBLHCoordinate()==true))
		 return position.getCoordinateLatLon();
		else
		 return (new Coordinate());
	}

	@Override
	public Coordinate getWGS84Coordinate(int numberWire) {
		return getWGS84Coordinate();
	}

	@Override
	public Coordinate getWGS84Coordinate2()
	{
		return getCoordinate2();
	}

	@Override
	public Coordinate getWGS84Coordinate2(int numberWire) {
		return getCoordinate2(numberWire);
	}
	
	/**
	 * Stores the current lat, lon and height as the origin before writing the new ones. Each call
	 * overwrites the origin. Example: for a position at A, setting B leaves origin A, and then
	 * setting C leaves origin B.
	 */
	public void setLatLonHgt(double lat, double lon, double hgt)
	{
		Coordinate c=position.getCoordinateLatLon();
		position.setOriginLatLonHgt(c.lat(), c.lon(), c.alt());
		position.setLatLonHgt(lat,lon,hgt);
	}

}
