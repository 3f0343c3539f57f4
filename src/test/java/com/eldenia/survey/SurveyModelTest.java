/*
 * Runs an RTK static occupation through the survey model singleton and checks the point stored in
 * a fresh job. Each test creates the job "survey_test" in the app folder and closes it afterwards.
 * The survey settings are freed on both sides so the values set here stay local. Epochs go in one
 * at a time through processEpoch, which returns true once the occupation is complete. storePoint
 * then writes the averaged position under the name and description from the settings.
 */
package com.eldenia.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyModelTest {

	@Before
	public void jobInScopedStorage() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
		SurveySettings.freeInstance();
		assertTrue(JobDB.getInstance().newJob("survey_test", new JobSettings()));
	}

	@After
	public void closeJob() {
		JobDB.getInstance().closeJob();
		SurveySettings.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	private static GPSEpoch epoch(int solutionType, double lat) {
		GPSEpoch e = new GPSEpoch();
		e.solution_type = solutionType;
		e.setLatLonHgt(lat, 10.0, 150.0);
		e.rms_h = 0.01;
		e.rms_v = 0.02;
		return e;
	}

	/** An RTK point: fixed epochs are averaged over the occupation and stored under its name. */
	@Test
	public void fixedEpochsOfAnOccupationAreStoredAsOnePoint() {
		SurveySettings ss = SurveySettings.getInstance();
		ss._isRTKMode = true;
		ss._surveyType = SurveySettings.SurveyType.STATIC;
		ss._useEpochs = SurveySettings.EpochFilter.FIXED_ONLY;
		ss._occupationTimeRTK = 3;
		ss._occupationTimeByTime = false;
		ss._pointName = "P1";
		ss._pointDescription = "corner";

		SurveyModel sm = SurveyModel.getInstance();
		sm.resetSurveyValues();
		// With fixed epochs only, the type 3 epoch does not count. The three type 4 epochs fill
		// the occupation of 3, so only the last call returns true. The stored latitude 50.00002 is
		// the mean of 50.00001, 50.00002 and 50.00003, with the type 3 value left out.
		assertFalse(sm.processEpoch(epoch(3, 50.00009)));
		assertFalse(sm.processEpoch(epoch(4, 50.00001)));
		assertFalse(sm.processEpoch(epoch(4, 50.00002)));
		assertTrue(sm.processEpoch(epoch(4, 50.00003)));
		assertEquals(SurveyModel.EStorePointResult.OK, sm.storePoint(false));

		SurveyPoint stored = null;
		for (Object o : JobDB.getInstance().getSurveyPoints())
			if ("P1".equals(((SurveyPoint) o).name))
				stored = (SurveyPoint) o;
		assertEquals("corner", stored.description);
		assertEquals(50.00002, stored.position.latitude, 1e-9);
		assertEquals(4, stored.position.solution_type);
	}
}
