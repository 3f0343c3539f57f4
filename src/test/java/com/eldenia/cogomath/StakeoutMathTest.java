package com.eldenia.cogomath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;

import org.junit.Test;

public class StakeoutMathTest {

	private static final CSGUID GRID = new CSGUID("CSG_TEST_GRID");

	private static Coordinate grid(double n, double e, double h) {
		return new Coordinate(GRID, n, e, h);
	}

	/** Line stakeout: station and offset of the rover to the line, and the foot on the line. */
	@Test
	public void roverOnALineGetsStationOffsetAndFoot() {
		Coordinate start = grid(0, 0, 10), end = grid(10, 0, 20);

		StakeoutTaskResult left = StakeoutMath.StakeoutTask(start, end, grid(4, 3, 0));
		StakeoutTaskResult right = StakeoutMath.StakeoutTask(start, end, grid(4, -3, 0));
		assertEquals(4.0, left.along, 1e-9);
		assertEquals(3.0, left.across, 1e-9);
		assertEquals(-3.0, right.across, 1e-9);

		Coordinate foot = new Coordinate();
		assertTrue(StakeoutMath.StakeoutreRefrenceTask(start, end, grid(4, 3, 0), 0, foot));
		assertEquals(4.0, foot.n(), 1e-9);
		assertEquals(0.0, foot.e(), 1e-9);
		assertEquals(14.0, foot.h(), 1e-9);
	}

	/**
	 * A target given by station and offset on a line: the offset goes to the same side of the
	 * line at every station, the line's start and stations before it included.
	 */
	@Test
	public void offsetTargetKeepsItsSideAtEveryStation() {
		Coordinate start = grid(0, 0, 10), end = grid(100, 0, 20);
		double[] stations = {30, 0, -10};
		for (double station : stations) {
			Coordinate target = new Coordinate();
			assertTrue(StakeoutMath.OffsetTask(start, end, station, 5, target));
			assertEquals("north at station " + station, station, target.n(), 1e-9);
			assertEquals("east at station " + station, 5.0, target.e(), 1e-9);
		}
	}
}
