/*
 * Drives HomeMapActivity under Robolectric in two ways. The first opens it with WorkAs=POINTS over
 * a job that holds one design point. The second opens HomeMapInterfaceActivityRTKSurvey after
 * ConnectionActivity has connected to a local ReceiverStandIn and the licence key has been stored.
 * Setup and teardown reset the static state these screens share across tests in one JVM: storage
 * location, JobDB, SecurePreferences, StatusBarUpdater, ReceiverModel and the home flags. Waits go
 * through waitFor, which idles the main looper so posted work can finish before the assertions
 * read the UI.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.ConnectionActivity;
import com.eldenia.cs.Coordinate;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.receiverstandin.ReceiverStandIn;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.survey.LastMode;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyOnMapFragment;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.preferences.SecurePreferences;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map workspace (HomeMapActivity): the home screen's Points item (WorkAs=POINTS) opens it on
 * the job's point list; RTK survey opens the survey on the map (OSM without Play services) once a
 * receiver is connected and the licence is past the gate.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

	/**
	 * Only the RTK test creates it; in the points test it stays null, which is why close() checks
	 * it before stopping.
	 */
	ReceiverStandIn _standIn;

	@Before
	public void pastTheStart() {
		// A bare Activity is handed to FileFunctions before setStorageLocation(1, ...), the
		// scoped-storage value that StartTest's data-location screen stores.
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
		MainActivity._isExit = false;
		// _isLaunched true and _isExit false put the app past its start, as if home had already
		// been shown.
		BaseHomeActivity._isLaunched = true;
		SecurePreferences.freeInstance();
	}

	/**
	 * Teardown first stops the status bar updater and disconnects ReceiverModel, and only then
	 * stops ReceiverStandIn. It then frees JobDB and SecurePreferences, resets the folder, and
	 * restores PointsFragment's show-design/show-survey flags and both gate flags, so the next
	 * test starts from the state pastTheStart sets.
	 */
	@After
	public void close() {
		StatusBarUpdater.getInstance().stop();
		StatusBarUpdater.freeInstance();
		ReceiverModel.getInstance().disconnect(false, false);
		if (_standIn != null)
			_standIn.stop();
		JobDB.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
		SecurePreferences.freeInstance();
		PointsFragment._isShowDesign = false;
		PointsFragment._isShowSurvey = true;
		BaseHomeActivity._isConnected = false;
		BaseHomeActivity._isLicensed = false;
	}

	/** Waits up to 15 s for the condition, letting the main looper run the posted work meanwhile. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms; after 15000 ms the assertion fails with the given label instead of
		// hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Idling the main looper each round runs the handlers posted meanwhile; without it, a
			// condition that depends on UI updates could not become true.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void pointsShowTheJobsDesignPoints() throws Exception {
		// A job named Road holding one design point, D1 at 50° N 14° E and 200 m, gives the design
		// list exactly one row to check.
		JobDB job = JobDB.getInstance();
		assertTrue(job.newJob("Road", new JobSettings()));
		DesignPoint p = new DesignPoint();
		p.setName("D1");
		p.setCoordinates(Coordinate.WGS84Coordinate(50.0, 14.0, 200.0));
		assertTrue(job.storeDesignPoint(p));

		// WorkAs=POINTS is the extra that the home menu's Points item sends, as HomeMenuTest
		// checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeMapActivity.class).putExtra("WorkAs", "POINTS");
		HomeMapActivity map = Robolectric.buildActivity(HomeMapActivity.class, intent).setup().get();
		assertEquals(LastMode.Mode.POINTS, map.getCurrentMode());
		// Design points show only after this menu action; close() puts the show-design flag back
		// to false.
		shadowOf(map).clickMenuItem(R.id.action_show_design);
		ListView list = map.findViewById(R.id.listView1);
		// The adapter can be filled after setup returns, so the test waits until it exists and
		// holds one item.
		waitFor("design list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("D1", ((ListItem) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void rtkSurveyOpensTheSurveyOnTheMapWithAConnectedLicensedReceiver() throws Exception {
		// The port the connection uses is read back through getPort() below, not taken from the 0
		// given here.
		_standIn = new ReceiverStandIn(0, 50.087, 14.421, 312.5);
		_standIn.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
				.putExtra("ConnectionType", "ETHERNET")
				.putExtra("IPAddress", "127.0.0.1")
				.putExtra("NetworkPort", "" + _standIn.getPort())
				.putExtra("Login", "")
				.putExtra("Password", "")
				.putExtra("ConfigurationName", "Stand-in");
		ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
		// Clicking buttonDisconnect is what starts the connection with the extras above; waitFor
		// then holds until ReceiverModel reports it is working.
		connection.findViewById(R.id.buttonDisconnect).performClick();
		waitFor("receiver", () -> ReceiverModel.getInstance().isWorking());
		// The state past the gate, set up in test code: the licence answer stored as the callback stores it.
		SecurePreferences.getInstance(connection).put("Licensed4.4", "true");

		// Built only once both the connection and the stored licence are in place, the state in
		// which HomeMenuTest finds RTK survey enabled.
		HomeMapActivity map = Robolectric.buildActivity(HomeMapInterfaceActivityRTKSurvey.class).setup().get();
		assertEquals(LastMode.Mode.SURVEYONMAP, map.getCurrentMode());
		assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadOsmMapFragment);
		// The points_or_survey slot is cast straight to SurveyOnMapFragment, so any other fragment
		// there fails this test with a ClassCastException.
		SurveyOnMapFragment survey = (SurveyOnMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		assertNotNull(survey.getSurveying());
	}
}
