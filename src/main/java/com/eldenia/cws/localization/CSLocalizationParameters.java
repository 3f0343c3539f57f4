/*
 * Stores named localization parameters as a list of name, value and fixed-flag records, found by a
 * linear scan on exact name. Each named getter and setter passes a constant name to one of four
 * generic methods: getParameterValue, isParameterFixed, setParameterValue or setParameterFixed. A
 * name with no entry reads as 0 and not fixed, and a write to such a name adds the entry. The
 * isChanged flag is set only by value writes: on adding an entry, or when a value moves by more
 * than 1e-6. Fixed-flag writes never set it, and it stays set until clearIsChanged is called.
 */
package com.eldenia.cws.localization;

import com.eldenia.cs.CSGUID;

import java.util.ArrayList;
import java.util.Iterator;

public class CSLocalizationParameters {

	/**
	 * Raw list that must hold only LocalizationParameter elements, because every lookup casts each
	 * element. Lookups stop at the first matching name, so a later entry with the same name is
	 * never read or written.
	 */
	public ArrayList parameters = new ArrayList();

	public CSGUID csid;

	/**
	 * Set to true by setParameterValue and cleared only by clearIsChanged or the constructor.
	 */
	public boolean isChanged = false;

	public CSLocalizationParameters() {
		isChanged = false;
	}

	public void clearIsChanged() {
		isChanged = false;
	}

	/**
	 * East ground and east offset share the single EAST_OFFSET entry, so setting either one
	 * changes both readings.
	 */
	public double getEastGround() {
		return getEastOffset();
	}

	public double getEastInclination() {
		return getParameterValue("EAST_INCLINATION");
	}

	public double getEastOffset() {
		return getParameterValue("EAST_OFFSET");
	}

	public double getEastOrigin() {
		return getParameterValue("EAST_ORIGIN");
	}

	public double getHeightOrigin() {
		return getParameterValue("HEIGHT_ORIGIN");
	}

	public double getHorizRMSE() {
		return getParameterValue("HORIZ_RMSE");
	}

	public double getLatitudeOrigin() {
		return getParameterValue("LATITUDE_ORIGIN");
	}

	public double getLongitudeOrigin() {
		return getParameterValue("LONGITUDE_ORIGIN");
	}

	public double getNorthGround() {
		return getNorthOffset();
	}

	public double getNorthInclination() {
		return getParameterValue("NORTH_INCLINATION");
	}

	public double getNorthOffset() {
		return getParameterValue("NORTH_OFFSET");
	}

	public double getNorthOrigin() {
		return getParameterValue("NORTH_ORIGIN");
	}

	/**
	 * Returns the value of the first entry whose name matches exactly. Returns 0 when no entry
	 * matches, including for a null name, so an absent parameter cannot be told apart from one
	 * stored as 0.
	 */
	public double getParameterValue(String parameterName) {
		for (Iterator it = parameters.iterator(); it.hasNext();) {
			LocalizationParameter p = (LocalizationParameter) it.next();
			if (p.name.equals(parameterName)) {
				return p.value;
			}
		}
		return 0;
	}

	public double getPointGeoOrigin() {
		return getParameterValue("POINT_GEO_ORIGIN");
	}

	public double getPointGridOrigin() {
		return getParameterValue("POINT_GRID_ORIGIN");
	}

	public double getRotation() {
		return getParameterValue("ROTATION");
	}

	public double getScaleDifference() {
		return getParameterValue("SCALE_DIFFERENCE");
	}

	public double getVertRMSE() {
		return getParameterValue("VERT_RMSE");
	}

	public double getVerticalOffset() {
		return getParameterValue("VERTICAL_OFFSET");
	}

	public boolean isChanged() {
		return isChanged;
	}

	/**
	 * Reads only the NORTH_OFFSET flag. setFixHorizontalOffsets writes the same flag to
	 * EAST_OFFSET as well, so the two agree unless one is changed on its own through
	 * setParameterFixed.
	 */
	public boolean isFixHorizontalOffsets() {
		return isParameterFixed("NORTH_OFFSET");
	}

	/**
	 * LATITUDE_ORIGIN is the only flag read for the group that setFixOriginLatLon sets.
	 */
	public boolean isFixOriginLatLon() {
		return isParameterFixed("LATITUDE_ORIGIN");
	}

	public boolean isFixOriginNorthEast() {
		return isParameterFixed("NORTH_ORIGIN");
	}

	public boolean isFixRotation() {
		return isParameterFixed("ROTATION");
	}

	public boolean isFixScale() {
		return isParameterFixed("SCALE_DIFFERENCE");
	}

	public boolean isFixVerticalInclinations() {
		return isParameterFixed("NORTH_INCLINATION");
	}

	public boolean isFixVerticalOffset() {
		return isParameterFixed("VERTICAL_OFFSET");
	}

	/**
	 * Returns false both when the entry is absent and when it exists but is not fixed.
	 */
	public boolean isParameterFixed(String parameterName) {
		for (Iterator it = parameters.iterator(); it.hasNext();) {
			LocalizationParameter p = (LocalizationParameter) it.next();
			if (p.name.equals(parameterName)) {
				return p.isFixed;
			}
		}
		return false;
	}

	public void setEastGround(double dval) {
		setEastOffset(dval);
	}

	public void setEastInclination(double dval) {
		setParameterValue("EAST_INCLINATION", dval);
	}

	public void setEastOffset(double dval) {
		setParameterValue("EAST_OFFSET", dval);
	}

	public void setEastOrigin(double dval) {
		setParameterValue("EAST_ORIGIN", dval);
	}

	/**
	 * Fixing a parameter that has no entry yet adds one with value 0 and leaves isChanged
	 * untouched.
	 */
	public void setFixHorizontalOffsets(boolean val) {
		setParameterFixed("NORTH_OFFSET", val);
		setParameterFixed("EAST_OFFSET", val);
	}

	public void setFixOriginLatLon(boolean val) {
		setParameterFixed("POINT_GEO_ORIGIN", val);
		setParameterFixed("LONGITUDE_ORIGIN", val);
		setParameterFixed("LATITUDE_ORIGIN", val);
	}

	public void setFixOriginNorthEast(boolean val) {
		setParameterFixed("NORTH_ORIGIN", val);
		setParameterFixed("EAST_ORIGIN", val);
		setParameterFixed("POINT_GRID_ORIGIN", val);
	}

	public void setFixRotation(boolean val) {
		setParameterFixed("ROTATION", val);
	}

	public void setFixScale(boolean val) {
		setParameterFixed("SCALE_DIFFERENCE", val);
	}

	public void setFixVerticalInclinations(boolean val) {
		setParameterFixed("NORTH_INCLINATION", val);
		setParameterFixed("EAST_INCLINATION", val);
	}

	public void setFixVerticalOffset(boolean val) {
		setParameterFixed("VERTICAL_OFFSET", val);
	}

	public void setHorizRMSE(double dval) {
		setParameterValue("HORIZ_RMSE", dval);
	}

	public void setLatitudeOrigin(double dval) {
		setParameterValue("LATITUDE_ORIGIN", dval);
	}

	public void setLongitudeOrigin(double dval) {
		setParameterValue("LONGITUDE_ORIGIN", dval);
	}

	public void setNorthGround(double dval) {
		setNorthOffset(dval);
	}

	public void setNorthInclination(double dval) {
		setParameterValue("NORTH_INCLINATION", dval);
	}

	public void setNorthOffset(double dval) {
		setParameterValue("NORTH_OFFSET", dval);
	}

	public void setNorthOrigin(double dval) {
		setParameterValue("NORTH_ORIGIN", dval);
	}

	/**
	 * Flag-only update. A new entry starts with value 0, and a later setParameterValue on that
	 * name still sets isChanged if the value differs from 0 by more than 1e-6.
	 */
	public void setParameterFixed(String parameterName, boolean val) {
		for (Iterator it = parameters.iterator(); it.hasNext();) {
			LocalizationParameter p = (LocalizationParameter) it.next();
			if (p.name.equals(parameterName)) {
				p.isFixed = val;
				return;
			}
		}
		parameters.add(new LocalizationParameter(parameterName, 0, val));
	}

	public void setParameterValue(String parameterName, double parameterValue) {
		for (Iterator it = parameters.iterator(); it.hasNext();) {
			LocalizationParameter p = (LocalizationParameter) it.next();
			if (p.name.equals(parameterName)) {
				// Tolerance check. If 10.0 is stored and 10.0000005 is written, the difference is
				// 5e-7, so isChanged keeps its old value but the new value is still stored.
				if (Math.abs(p.value - parameterValue) > 1e-6) {
					isChanged = true;
				}
				p.value = parameterValue;
				return;
			}
		}
		// A first write always counts as a change, even when the value written is 0.
		parameters.add(new LocalizationParameter(parameterName, parameterValue, false));
		isChanged = true;
	}

	public void setPointGeoOrigin(double dval) {
		setParameterValue("POINT_GEO_ORIGIN", dval);
	}

	public void setPointGridOrigin(double dval) {
		setParameterValue("POINT_GRID_ORIGIN", dval);
	}

	public void setRotation(double dval) {
		setParameterValue("ROTATION", dval);
	}

	public void setScaleDifference(double dval) {
		setParameterValue("SCALE_DIFFERENCE", dval);
	}

	public void setVertRMSE(double dval) {
		setParameterValue("VERT_RMSE", dval);
	}

	public void setVerticalOffset(double dval) {
		setParameterValue("VERTICAL_OFFSET", dval);
	}
}
