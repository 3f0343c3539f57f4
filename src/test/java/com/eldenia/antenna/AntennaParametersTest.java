/*
 * Checks the antenna height conversions on one fixed parameter set: a vertical height turned into
 * a slant height and back must agree, and a slant too short to form a height yields NaN.
 */
package com.eldenia.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AntennaParametersTest {

	private AntennaParameters antenna() {
		AntennaParameters p = new AntennaParameters();
		p.R = 0.0695;
		p.mph = 0.0325;
		p.dH = 0.1;
		return p;
	}

	@Test
	public void slantAndVerticalHeightsConvertBothWays() {
		AntennaParameters p = antenna();
		double slant = p.computeSlantFromVertical(1.5);
		// The expected slant is the hypotenuse of 1.5 + mph = 1.5325 and 0.0695.
		assertEquals(Math.sqrt(1.5325 * 1.5325 + 0.0695 * 0.0695), slant, 1e-12);
		assertEquals(1.5, p.computeVerticalFromSlant(slant), 1e-12);
		assertEquals(1.6, p.computeFullHeightFromSlant(slant, 0.3), 1e-12);
	}

	@Test
	public void slantShorterThanTheRadiusHasNoHeight() {
		AntennaParameters p = antenna();
		assertTrue(Double.isNaN(p.computeVerticalFromSlant(0.05)));
		assertTrue(Double.isNaN(p.computeFullHeightFromSlant(0.05, 0.3)));
	}
}
