/*
 * Four independent JUnit 4 tests that share no state and need no Android runner. Each gives fixed
 * input, or input built from today's date, to a static helper or a small parser object and checks
 * the result with plain assertions.
 */
package com.eldenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldenia.communication.OAFItem;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.fortmats.AngleFormat;
import com.eldenia.utils.fortmats.CoordinateFormat;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

/**
 * Formatting and parsing the screens rest on: the next point or job name, angles in the chosen
 * format, a receiver option line with its lease end, and the build's feature markers.
 */
public class FormatsTest {

	@Test
	public void nextNameCountsUpTheLastNumberAndStepsASingleLetter() {
		// With no previous name there is nothing to count up from, so the expected result is the
		// first name, "1", and no exception.
		assertEquals("1", NameGenerator.generateNextName(null));
		assertEquals("P008", NameGenerator.generateNextName("P007"));
		// The carry stays inside the zero-padded width: 099 + 1 = 100 keeps three digits and the
		// prefix is untouched.
		assertEquals("P100", NameGenerator.generateNextName("P099"));
		// The last run of digits counts up even when letters follow it: in Pt9x the 9 becomes 10,
		// the width grows by one and the trailing x stays.
		assertEquals("Pt10x", NameGenerator.generateNextName("Pt9x"));
		assertEquals("13", NameGenerator.generateNextName("12"));
		// A name that has no digits and is longer than one letter gets a 2 appended.
		assertEquals("Base2", NameGenerator.generateNextName("Base"));
		// A single letter steps to the next letter and keeps its case.
		assertEquals("b", NameGenerator.generateNextName("a"));
		assertEquals("B", NameGenerator.generateNextName("A"));
		// The last letter has no next one: it gets a number, in either case.
		assertEquals("z2", NameGenerator.generateNextName("z"));
		assertEquals("Z2", NameGenerator.generateNextName("Z"));
	}

	@Test
	public void anglesShowInTheChosenFormatAndReadBack() {
		AngleFormat format = new AngleFormat();
		format.setFormatFromInt(3);
		assertEquals(3, format.getFormatAsInt());
		// Code 3 is grads: 90 degrees is 100 grads, shown with five decimals.
		assertEquals("100.00000", CoordinateFormat.angleToString(90.0, format));
		format.setFormatFromInt(9); // an unknown code leaves the format as it was
		assertEquals(AngleFormat.Angle.Grads, format.angle);

		format.setFormatFromInt(1);
		// Code 1 is degrees, minutes and seconds. 0.999999999 degrees is 59.9999964 seconds short
		// of nothing. It rounds at five decimals to 60.00000, so the expected text carries up to
		// 11°0'0.
		assertEquals("11\u00b00'0.00000\"", CoordinateFormat.angleToString(10.999999999, format));
		assertEquals("-45\u00b030'0.00000\"", CoordinateFormat.angleToString(-45.5, format));
		assertEquals(-45.5, CoordinateFormat.stringToAngle("-45\u00b030'0.00000\"", AngleFormat.Angle.DMS), 1e-9);
		// Text without separators is read as degrees, minutes and seconds: 123000 is 12° 30' 00",
		// and 12 + 30/60 = 12.5.
		assertEquals(12.5, CoordinateFormat.stringToAngle("123000", AngleFormat.Angle.DMS), 1e-9);
	}

	@Test
	public void receiverOptionLineGivesItsLeaseEnd() {
		Calendar end = Calendar.getInstance();
		// The end lies ten days ahead, so daysTillExperation has a known answer. Calendar rolls
		// the month and year, so the test holds near their ends.
		end.add(Calendar.DAY_OF_MONTH, 10);
		// The ddmmyy value goes in as an int, so a one-digit day loses its leading zero here; %06d
		// on the next line restores it for the text.
		int ddmmyy = end.get(Calendar.DAY_OF_MONTH) * 10000 + (end.get(Calendar.MONTH) + 1) * 100 + end.get(Calendar.YEAR) % 100;
		OAFItem item = new OAFItem(String.format(Locale.US, "{_GLO,\"GLONASS, L1/L2\",1,0,1,%06d}", ddmmyy));
		assertEquals("_GLO", item.title);
		assertEquals("GLONASS, L1/L2", item.description);
		assertEquals(ddmmyy, item.date);
		assertTrue(item.canExpire());
		assertEquals(10, item.daysTillExperation());

		// This line uses the /par/opts/NAME=... form with a 0 last field. An option given this way
		// is expected never to expire.
		OAFItem bought = new OAFItem("/par/opts/AUTH=Authorization,129,129,129,0");
		assertEquals("AUTH", bought.title);
		assertEquals(129, bought.cur);
		assertFalse(bought.canExpire());
		assertTrue(new OAFItem("LAT1,Latitude,0,0,0,311299").isObsolete());
	}

	@Test
	public void buildHasTheGroupedMenuAndNoOpenGLMap() {
		// These pin the build's two feature switches, so a build that flips either one fails here.
		assertTrue(JMTBranches.hasGroupedMenu());
		assertFalse(JMTBranches.hasOpenGLMap());
	}
}
