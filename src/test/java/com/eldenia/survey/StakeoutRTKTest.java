/*
 * Checks point stakeout geometry from a fixed position to a target held in the survey settings
 * singleton. The target lies due east at the same latitude and height. Its computed distance and
 * direction become the base for four more runs in which only the course changes. The settings are
 * freed before and after so the target does not carry over.
 */
package com.eldenia.survey;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.eldenia.cs.Coordinate;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StakeoutRTKTest {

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

	/**
	 * Point stakeout: distance and bearing to the target, and where it lies seen along the course
	 * (positive ahead, positive left).
	 */
	@Test
	public void targetIsShownByDistanceBearingAndSide() {
		SurveySettings ss = SurveySettings.getInstance();
		ss._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
		SelectedPoint target = new SelectedPoint();
		target.name = "T1";
		// At latitude 50 one degree of longitude spans about 71.7 km. Adding 3/71700 of a degree
		// therefore puts the target about 3 m east, which the 0.01 m distance check expects.
		target.setCooordinate(Coordinate.WGS84Coordinate(50.0, 10.0 + 3.0 / 71700.0, 100.0));
		ss.setTarget(target);
		StakeoutRTK stakeout = new StakeoutRTK(null, false, false, false);
		Coordinate here = Coordinate.WGS84Coordinate(50.0, 10.0, 100.0);

		StakeoutRTK.StakeoutData toTarget = stakeout.new StakeoutData();
		stakeout.computeStakeoutData(toTarget, here);
		assertEquals(3.0, toTarget.dtt, 0.01);
		assertEquals(90.0, toTarget.cttDeg, 2.0);

		// Each row gives the course offset from the bearing to the target, then the expected ahead
		// and left factors of the distance. For example, a course turned 90 degrees clockwise from
		// that bearing leaves the target fully on the left: ahead 0 and left equal to the
		// distance.
		double[][] turnAheadLeft = { { 0, 1, 0 }, { 90, 0, 1 }, { 180, -1, 0 }, { 270, 0, -1 } };
		for (double[] expected : turnAheadLeft) {
			StakeoutRTK.StakeoutData data = stakeout.new StakeoutData();
			data.courseDeg = toTarget.cttDeg + expected[0];
			stakeout.computeStakeoutData(data, here);
			assertEquals("ahead, target turned " + expected[0], expected[1] * toTarget.dtt, data.ahead_back, 1e-4);
			assertEquals("left, target turned " + expected[0], expected[2] * toTarget.dtt, data.left_right, 1e-4);
		}
	}
}
