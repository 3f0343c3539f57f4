package com.eldenia.cslocalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldenia.cogo.AlignIdenticalPointListAdapter;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.Stereographic;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.utils.JavadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The localization fit of the native stand-in, through the COGO align screen's adapter
 * (matchAndCalc: computeParameters with the native fit, then computeResiduals).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaneAndVerticalLocalizationTest {
	/** grid coordinates of the working system's stereographic plane, as its points carry them */
	static final CSGUID GRID = new CSGUID(Stereographic.CWSGRIDCSID() + CSGUID.WGS84GUID());

	static final double[][] SURVEY = { { 1000, 2000, 50 }, { 1100, 2010, 52 }, { 1040, 2120, 49 } };

	AlignIdenticalPointListAdapter adapter;

	@Before
	public void setUp() {
		// the working system is WGS84; its grid gets a fixed origin so grid values stay as given
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		cf.getCWS();
		cf._blh2grid._hasb0l0 = true;
		JavadActivity activity = Robolectric.buildActivity(JavadActivity.class).get();
		adapter = new AlignIdenticalPointListAdapter(activity, null, true);
	}

	@After
	public void tearDown() {
		ConvertAndFormat._instance = null;
	}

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

	void pairs(double[][] survey, double[][] design) {
		for (int i = 0; i < survey.length; i++) {
			CSSurveyPoint s = new CSSurveyPoint();
			s.name = "S" + i;
			s.pointid = i;
			s.c = new Coordinate(GRID, survey[i][0], survey[i][1], survey[i][2]);
			CSDesignPoint d = new CSDesignPoint();
			d.name = "D" + i;
			d.pointid = i;
			d.c = new Coordinate(GRID, design[i][0], design[i][1], design[i][2]);
			CSIdenticalPoint ip = new CSIdenticalPoint();
			ip.survey = s;
			ip.design = d;
			adapter._project.survey_points.add(s);
			adapter._project.design_points.add(d);
			adapter._project.identical_points.add(ip);
		}
	}

	@Test
	public void threePairsGiveTheParametersAndResidualsOfTheirCoordinates() {
		double[][] design = design(0.01, 2e-4, 300, -150, 1.5, 1e-4, -2e-4);
		// 3 cm off in one design north: least squares spreads it over the three pairs
		design[1][0] += 0.03;
		pairs(SURVEY, design);

		assertTrue(adapter.matchAndCalc(false, true, true));

		CSLocalizationParameters p = adapter._project.parameters;
		assertEquals(0.01, p.getRotation(), 1e-3);
		assertEquals(2e-4, p.getScaleDifference(), 1e-3);
		assertEquals(300, p.getNorthOffset(), 2);
		assertEquals(-150, p.getEastOffset(), 2);
		assertEquals(1e-4, p.getNorthInclination(), 1e-6);
		assertEquals(-2e-4, p.getEastInclination(), 1e-6);
		double sumN = 0, sumE = 0, sum2 = 0;
		for (CSIdenticalPoint ip : adapter._project.identical_points) {
			sumN += ip.rx;
			sumE += ip.ry;
			sum2 += ip.rx * ip.rx + ip.ry * ip.ry;
			// three heights, three vertical unknowns: the plane fits them exactly
			assertEquals(0, ip.rh, 1e-6);
		}
		// with the offsets estimated the horizontal residuals balance, and they hold the 3 cm
		assertEquals(0, sumN, 1e-6);
		assertEquals(0, sumE, 1e-6);
		assertTrue(p.getHorizRMSE() > 0.005 && p.getHorizRMSE() < 0.03);
		assertEquals(Math.sqrt(sum2 / 3), p.getHorizRMSE(), 1e-9);
	}

	@Test
	public void exactPairsAreMatchedWithoutResidualsAndCoincidentOnesRefused() {
		double[][] design = design(-0.2, -1e-3, 10, 20, -3, 0, 3e-4);
		pairs(SURVEY, design);
		assertTrue(adapter.matchAndCalc(false, true, true));
		CSLocalizationParameters p = adapter._project.parameters;
		assertEquals(-0.2, p.getRotation(), 1e-9);
		assertEquals(-1e-3, p.getScaleDifference(), 1e-9);
		assertEquals(-3, p.getVerticalOffset(), 1e-6);
		assertEquals(0, p.getHorizRMSE(), 1e-6);
		assertEquals(0, p.getVertRMSE(), 1e-6);

		// three pairs within a millimetre fix no rotation: the screen says so and keeps its
		// parameters
		adapter._project.survey_points.clear();
		adapter._project.design_points.clear();
		adapter._project.identical_points.clear();
		double[][] spot = { { 5, 5, 0 }, { 5.0005, 5, 0 }, { 5, 5.0005, 0 } };
		pairs(spot, spot);
		assertFalse(adapter.matchAndCalc(false, true, true));
		assertEquals("points are to close each other", ShadowToast.getTextOfLatestToast());
		assertEquals(-0.2, p.getRotation(), 1e-9);
	}
}
