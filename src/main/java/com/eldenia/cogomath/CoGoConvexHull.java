package com.eldenia.cogomath;

import com.eldenia.cs.Coordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CoGoConvexHull {
	//The convex hull of a set of 2D points.
	public static List makeHull(List points) {
		List newPoints = new ArrayList(points);
		Collections.sort(newPoints);
		return makeHullPresorted(newPoints);
	}

	/**
	 * Points must already be sorted. Zero or one point is returned as a new list.
	 */
	public static List makeHullPresorted(List points) {
		if (points.size() <= 1)
			return new ArrayList(points);

		// Andrew's monotone chain algorithm. Positive y coordinates correspond to "up"
		// as per the mathematical convention, instead of "down" as per the computer
		// graphics convention. This doesn't affect the correctness of the result.

		List upperHull = new ArrayList();
		for (Iterator it = points.iterator(); it.hasNext();) {
			Coordinate p = (Coordinate) it.next();
			while (upperHull.size() >= 2) {
				Coordinate q = (Coordinate) upperHull.get(upperHull.size() - 1);
				Coordinate r = (Coordinate) upperHull.get(upperHull.size() - 2);
				// A cross product of zero or more pops the middle point, so collinear points are
				// dropped and only corners remain.
				if ((q.e() - r.e()) * (p.n() - r.n()) >= (q.n() - r.n())
						* (p.e() - r.e()))
					upperHull.remove(upperHull.size() - 1);
				else
					break;
			}
			upperHull.add(p);
		}
		// The last point of each chain starts the other chain, so it is removed to avoid
		// duplicates.
		upperHull.remove(upperHull.size() - 1);

		List lowerHull = new ArrayList();
		for (int i = points.size() - 1; i >= 0; i--) {
			Coordinate p = (Coordinate) points.get(i);
			while (lowerHull.size() >= 2) {
				Coordinate q = (Coordinate) lowerHull.get(lowerHull.size() - 1);
				Coordinate r = (Coordinate) lowerHull.get(lowerHull.size() - 2);
				if ((q.e() - r.e()) * (p.n() - r.n()) >= (q.n() - r.n())
						* (p.e() - r.e()))
					lowerHull.remove(lowerHull.size() - 1);
				else
					break;
			}
			lowerHull.add(p);
		}
		lowerHull.remove(lowerHull.size() - 1);

		// When every input point is identical, both chains hold the same single point, and it is
		// added only once.
		if (!(upperHull.size() == 1 && upperHull.equals(lowerHull)))
			upperHull.addAll(lowerHull);
		return upperHull;
	}
}
