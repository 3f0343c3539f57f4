/*
 * Covers three parts of the survey settings singleton: persistence, epoch filtering and course
 * averaging. Each test frees the singleton before and after, so getInstance builds a new one. The
 * persistence test relies on that to read saved values back. The filter test reads the rejection
 * key that checkEpoch returns, which is null for an accepted epoch. The course test feeds
 * total-station epochs around a station placed at the grid origin.
 */
package com.eldenia.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveySettingsTest {

	@Before
	public void appFolderInScopedStorage() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
		SurveySettings.freeInstance();
	}

	@After
	public void forgetAppFolder() {
		SurveySettings.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	/** The settings screens' values saved on close are the values the next start restores. */
	@Test
	public void savedSettingsAreRestoredOnTheNextStart() {
		SurveySettings ss = SurveySettings.getInstance();
		ss._useEpochs = SurveySettings.EpochFilter.FLOAT_DGPS;
		ss._occupationTimeRTK = 5;
		ss._rejectHRMS = 0.5;
		ss._rejectPDOP = 3.0;
		ss._heightFilterRange = 1.5;
		ss._elevationMask = 15;
		ss._isMultiRTKMode = true;
		ss._minimalNumberOfRTKEngines = 2;
		ss._hybridRTKTime = 30;
		ss._RTPKFixMode = SurveySettings.RTPKFixMode.COMPARE_FIXED;
		ss._isKeepDescriptionsAfterSurvey = true;
		ss._isCodeRequired = true;
		ss._antennaHeight_rover = 1.8;
		ss._antennaHeightType_rover = SurveySettings.AntennaHeightType.SLANT;
		ss._stakeoutOrientation = SurveySettings.NorthType.SUN_UP;
		ss.styleName = "Field";
		assertTrue(ss.saveSettings(null));
		// The ini text is captured after saving and compared as a whole, so a field that saves but
		// does not restore changes the string. The named style "Field" must produce the same text.
		String saved = ss.settingsToTextForIni();

		SurveySettings.freeInstance();
		SurveySettings restored = SurveySettings.getInstance();

		assertEquals(SurveySettings.NorthType.SUN_UP, restored._stakeoutOrientation);
		assertEquals(saved, restored.settingsToTextForIni());
		assertEquals(saved, SurveySettings.getSurveySettingsForStyle("Field").settingsToTextForIni());
	}

	private static GPSEpoch epoch(int solutionType, double rmsH, double hdop, double height) {
		GPSEpoch e = new GPSEpoch();
		e.solution_type = solutionType;
		e.setLatLonHgt(50, 10, height);
		e.rms_h = rmsH;
		e.rms_v = rmsH;
		e.hdop = hdop;
		e.vdop = hdop;
		return e;
	}

	/** Epoch filters: the first failing check names the rejection; far from a target only type and height count. */
	@Test
	public void epochFiltersRejectInTheirOrder() {
		SurveySettings ss = SurveySettings.getInstance();
		ss._surveyButton = SurveySettings.SurveyButton.POINT;
		ss._useEpochs = SurveySettings.EpochFilter.FIXED_ONLY;
		ss._rejectHRMS = 0.05;
		ss._rejectVRMS = 0.05;
		ss._rejectPDOP = 3.0;
		ss._useHeightFilter = true;
		ss._heightFilterHeight = 100;
		ss._heightFilterRange = 1.0;
		// far is just past the long-distance threshold, where only solution type and height are
		// checked.
		double near = 0, far = ss._longDistanceDTT + 1;

		// The checks run in order: type, HRMS, PDOP, height. Type 3 fails the fixed-only rule
		// first. RMS 0.2 is over the 0.05 limit. hdop and vdop of 2.2 fail against PDOP 3.0, while
		// 1 passes. Height 101.5 is 1.5 from 100, outside the 1.0 range, and 100.5 is inside it.
		assertEquals("General.rejectEpochBySolutionTypeRingtone", ss.checkEpoch(epoch(3, 0.01, 1, 100), near));
		assertEquals("General.rejectEpochByHRMSRingtone", ss.checkEpoch(epoch(4, 0.2, 3, 200), near));
		assertEquals("General.rejectEpochByPDOPRingtone", ss.checkEpoch(epoch(4, 0.01, 2.2, 200), near));
		assertEquals("General.rejectEpochByHeightFilterRingtone", ss.checkEpoch(epoch(4, 0.01, 1, 101.5), near));
		assertNull(ss.checkEpoch(epoch(4, 0.01, 1, 100.5), near));
		// Far from the target, a type 3 epoch with RMS 0.2 is accepted at height 100, and only the
		// height of 200 rejects it.
		assertNull(ss.checkEpoch(epoch(3, 0.2, 3, 100), far));
		assertEquals("General.rejectEpochByHeightFilterRingtone", ss.checkEpoch(epoch(3, 0.2, 3, 200), far));
	}

	/** Stakeout averaging: the course shown is the mean of the courses seen, across north too. */
	@Test
	public void averagedCourseFollowsTheCoursesSeen() {
		SurveySettings ss = SurveySettings.getInstance();
		ss._stakeoutCourseSource = SurveySettings.CourseSource.NOTHING;
		ss._stakeoutAzimuthType = SurveySettings.AzimuthType.GEODETIC;
		ss._ts_station_position_cws = new Coordinate(GRID, 0, 0, 0);
		ss.createNewAverager();
		ss._isAveragMode = true;
		ss._isAveraging = true;

		// Averaging works across north by unwrapping. 350 and 10, taken as 370, average to 360.
		// Adding 0, taken as 360, keeps 360, which is 0 mod 360. Once averaging stops, a new
		// course of 90 leaves the shown course unchanged.
		assertEquals(350.0, ss.computeCourseDeg(towards(350)), 1e-9);
		assertEquals(360.0, ss.computeCourseDeg(towards(10)), 1e-9);
		assertEquals(0.0, ss.computeCourseDeg(towards(0)) % 360.0, 1e-9);
		ss._isAveraging = false;
		assertEquals(0.0, ss.computeCourseDeg(towards(90)) % 360.0, 1e-9);
	}

	private static final CSGUID GRID = new CSGUID("CSG_TEST_GRID");

	/** A total-station measurement seen from the station at the given azimuth. */
	private static TSEpoch towards(double azimuthDeg) {
		TSEpoch e = new TSEpoch();
		double a = Math.toRadians(azimuthDeg);
		// North is 10 cos(a) and east is 10 sin(a), so the point sits 10 m from the origin at
		// azimuth a, measured clockwise from north.
		e.setNEH(10 * Math.cos(a), 10 * Math.sin(a), 0, GRID);
		return e;
	}
}
