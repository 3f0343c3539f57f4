package com.eldenia.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CSGUID;

import org.junit.Test;

public class EpochAveragerTest {

	private static GPSEpoch epoch(int solutionType, double lat, double origin, double geoid) {
		GPSEpoch e = new GPSEpoch();
		e.solution_type = solutionType;
		e.setLatLonHgt(lat, 10.0, 100.0 + lat);
		e.setOriginLatLonHgt(origin, 20.0, 200.0);
		e.setNEH(1000.0 + lat, 2000.0, 50.0, new CSGUID("CSG_TEST_GRID"));
		e.geoidUnd = geoid;
		e.rms_h = lat / 100;
		return e;
	}

	/**
	 * Point averaging: epochs of one solution type average without changing the type; only the
	 * best type seen counts, and a better one restarts the average.
	 */
	@Test
	public void averagesOnlyTheBestSolutionSeen() {
		EpochAverager averager = new EpochAverager();
		assertFalse(averager.average(epoch(0, 1, 1, 1)));
		assertTrue(averager.average(epoch(3, 40, 40, 40)));
		assertTrue(averager.average(epoch(3, 42, 42, 42)));
		assertEquals(3, averager.getResultPosition().solution_type);
		assertEquals(41.0, averager.getResultPosition().latitude, 1e-9);
		assertTrue(averager.average(epoch(4, 50, 50, 50)));
		assertTrue(averager.average(epoch(4, 52, 52, 52)));
		assertTrue(averager.average(epoch(3, 90, 90, 90)));

		TSEpoch result = averager.getResultPosition();
		assertEquals(2, averager.size());
		assertEquals(4, result.solution_type);
		assertEquals(51.0, result.latitude, 1e-9);
		assertEquals(151.0, result.altitude, 1e-9);
		assertEquals(0.51, result.rms_h, 1e-12);
		assertEquals(50.0, averager.getResultPositionWithoutLastEpoch().latitude, 1e-9);
	}

	/**
	 * The origin coordinate and the geoid height are averaged over the same epochs as the position,
	 * the first one included, also after a better solution restarted the average.
	 */
	@Test
	public void originAndGeoidAreAveragedOverEveryEpoch() {
		EpochAverager averager = new EpochAverager();
		averager.average(epoch(3, 0, 0, 0));
		averager.average(epoch(3, 0, 0, 0));
		averager.average(epoch(4, 10, 10, 10));
		averager.average(epoch(4, 12, 12, 12));
		averager.average(epoch(4, 14, 14, 14));

		TSEpoch result = averager.getResultPosition();
		assertEquals(12.0, result.latitude, 1e-9);
		assertEquals(1012.0, result.n, 1e-9);
		assertEquals(12.0, result.origin_latitude, 1e-9);
		assertEquals(12.0, result.geoidUnd, 1e-9);
	}
}
