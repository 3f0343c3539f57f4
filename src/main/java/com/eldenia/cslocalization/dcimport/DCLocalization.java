/*
 * Holds one imported localization: metadata, lists of GPS and grid points, identical-point pairs
 * linking them by name, and fixed-size parameter arrays. The add methods drop nulls and filter
 * duplicates by name. Point lists keep the first entry with a given name, while identical points
 * keep the last, in the original position.
 */
package com.eldenia.cslocalization.dcimport;

import java.util.ArrayList;

public class DCLocalization {

	public enum Projection {
		ProjectionTM,
	}

	public String name;
	public Projection projection = Projection.ProjectionTM;
	public String zone_name;
	public String date;
	public DCJob job;
	public String datum_name;
	public String cs_name;
	public String intrument;
	public DCAntennaHeight antenna;

	public ArrayList<DCPoint> gpsPoints = new ArrayList<DCPoint>();
	public ArrayList<DCPoint> gridPoints = new ArrayList<DCPoint>();

	public ArrayList<DCIdenticalPoint> identicalPoints = new ArrayList<DCIdenticalPoint>();

	public double projectionParameters[] = new double[13];
	public double ellipsoidParameters[] = new double[2];
	public double datum[] = new double[7];

	/**
	 * Skips p if a stored point has an equal name. Stored points with null names never match, and
	 * equals(null) is false, so a p with a null name is always appended.
	 */
	public void addGpsPoint (DCPoint p){
		if (p == null)
			return;

		for (DCPoint point : (ArrayList<DCPoint>) gpsPoints) {
			if (point.name == null)
				continue;
			if (point.name.equals(p.name))
				return;
		}
		gpsPoints.add(p);
	}

	/**
	 * Same rules as addGpsPoint, applied to the grid list.
	 */
	public void addGridPoint (DCPoint p){
		if (p == null)
			return;

		for (DCPoint point : (ArrayList<DCPoint>) gridPoints) {
			if (point.name == null)
				continue;
			if (point.name.equals(p.name))
				return;
		}
		gridPoints.add(p);
	}

	/**
	 * A pair with the same gpsPointName is replaced in place, so its list position is kept. Pairs
	 * without a GPS name are rejected on entry.
	 */
	public void addIdenticalPoint (DCIdenticalPoint p){
		if (p == null || p.gpsPointName == null)
			return;

		for (int i=0; i<identicalPoints.size(); i++) {
			DCIdenticalPoint point = (DCIdenticalPoint) identicalPoints.get(i);
			if (point == null || point.gpsPointName == null)
				continue;
			if (point.gpsPointName.equals(p.gpsPointName))
			{
				identicalPoints.set(i, p);
				return;
			}
		}
		identicalPoints.add(p);
	}

}
