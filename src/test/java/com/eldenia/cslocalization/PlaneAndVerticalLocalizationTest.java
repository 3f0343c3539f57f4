package com.eldenia.cslocalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.eldenia.cogo.AlignIdenticalPointListAdapter;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.localization.CSLocalizationParameters;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The localization fit of the native stand-in, driven the way AlignIdenticalPointListAdapter.
 * computeParameters drives it (five doubles a pair, LO_EstimateAll, results copied into
 * CSLocalizationParameters) and checked with the adapter's own residual formulas.
 */
public class PlaneAndVerticalLocalizationTest {
	static final CSGUID GRID = new CSGUID("CSP_CWSGRIDtest");

	@BeforeClass
	public static void load() {
		System.loadLibrary("newmat");
		System.loadLibrary("cslocalization");
	}

	/** survey side of three pairs */
	static final double[][] SURVEY = { { 1000, 2000, 50 }, { 1100, 2010, 52 }, { 1040, 2120, 49 } };

	/** design side: a known similarity and an inclined plane applied to the survey side */
	static double[][] design(double r, double s, double tn, double te, double vo, double in, double ie) {
		double[][] d = new double[3][];
		for (int i = 0; i < 3; i++) {
			double n = SURVEY[i][0], e = SURVEY[i][1];
			double dn = tn + (1 + s) * (Math.cos(r) * n - Math.sin(r) * e);
			double de = te + (1 + s) * (Math.sin(r) * n + Math.cos(r) * e);
			d[i] = new double[] { dn, de, SURVEY[i][2] + vo + Math.tan(in) * dn + Math.tan(ie) * de };
		}
		return d;
	}

	static CSLocalizationParameters fit(double[][] survey, double[][] design, int expectedResult) {
		DblVec cooA = new DblVec(15), cooB = new DblVec(15);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				cooA.set(5 * i + j, survey[i][j]);
				cooB.set(5 * i + j, design[i][j]);
			}
			cooA.set(5 * i + 3, 1.0);
			cooA.set(5 * i + 4, 1.0);
			cooB.set(5 * i + 3, 1);
			cooB.set(5 * i + 4, 1);
		}
		LocalizationParametrs parameters = new LocalizationParametrs();
		parameters.ClearAll();
		parameters.SetLocalizationOptions(CSLocalizationJNI.LO_EstimateAll_get());
		assertEquals(expectedResult, PlaneAndVerticalLocalization.CalcPlaneAndVerticalLocalization(cooA, cooB, parameters));
		CSLocalizationParameters p = new CSLocalizationParameters();
		p.setNorthGround(parameters.getNorthOffset());
		p.setEastGround(parameters.getEastOffset());
		p.setRotation(parameters.getRotation());
		p.setScaleDifference(parameters.getScaleDifference());
		p.setVerticalOffset(parameters.getVerticalOffset());
		p.setNorthInclination(parameters.getNorthInclination());
		p.setEastInclination(parameters.getEastInclination());
		p.setNorthOrigin(parameters.getNorthOrigin());
		p.setEastOrigin(parameters.getEastOrigin());
		parameters.delete();
		cooA.delete();
		cooB.delete();
		return p;
	}

	/** residual of pair i as computeResiduals forms it: transformed survey minus design */
	static double[] residual(CSLocalizationParameters p, double[][] design, int i) {
		Coordinate c = new Coordinate(GRID, SURVEY[i][0], SURVEY[i][1], SURVEY[i][2]);
		AlignIdenticalPointListAdapter.ConvertHorizontalCoordinates(c, p, true);
		AlignIdenticalPointListAdapter.ConvertVerticalCoordinates(c, p, true);
		return new double[] { c.n() - design[i][0], c.e() - design[i][1], c.h() - design[i][2] };
	}

	@Test
	public void threePairsGiveTheParametersAndResidualsOfTheirCoordinates() {
		double[][] design = design(0.01, 2e-4, 300, -150, 1.5, 1e-4, -2e-4);
		CSLocalizationParameters p = fit(SURVEY, design, 0);
		assertEquals(0.01, p.getRotation(), 1e-12);
		assertEquals(2e-4, p.getScaleDifference(), 1e-12);
		assertEquals(300, p.getNorthOffset(), 1e-7);
		assertEquals(-150, p.getEastOffset(), 1e-7);
		assertEquals(1.5, p.getVerticalOffset(), 1e-7);
		assertEquals(1e-4, p.getNorthInclination(), 1e-12);
		assertEquals(-2e-4, p.getEastInclination(), 1e-12);
		for (int i = 0; i < 3; i++)
			for (double r : residual(p, design, i))
				assertEquals(0, r, 1e-7);

		// 3 cm off in one design north: least squares spreads it, the residuals sum to zero, and
		// the vertical plane (three heights, three unknowns) still fits exactly
		design[1][0] += 0.03;
		p = fit(SURVEY, design, 0);
		double sumN = 0, sumE = 0;
		for (int i = 0; i < 3; i++) {
			double[] r = residual(p, design, i);
			sumN += r[0];
			sumE += r[1];
			assertNotEquals(0, Math.hypot(r[0], r[1]), 1e-4);
			assertEquals(0, r[2], 1e-7);
		}
		assertEquals(0, sumN, 1e-9);
		assertEquals(0, sumE, 1e-9);
		assertEquals(0.01, p.getRotation(), 1e-3);
	}

	@Test
	public void coincidentPairsAndBadVectorsAreRefused() {
		double[][] same = { { 5, 5, 0 }, { 5, 5, 0 }, { 5, 5, 0 } };
		fit(same, same, -4);
		LocalizationParametrs parameters = new LocalizationParametrs();
		assertEquals(-2, PlaneAndVerticalLocalization.CalcPlaneAndVerticalLocalization(new DblVec(5), new DblVec(10), parameters));
		assertEquals(-1, PlaneAndVerticalLocalization.CalcPlaneAndVerticalLocalization(new DblVec(0), new DblVec(0), parameters));
		assertTrue(parameters.getEstimateRotation());
	}
}
