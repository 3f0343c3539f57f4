/*
 * Moves design and survey points between two jobs through text files, as the exchange page
 * receives them. Each test stores points in the "Sender" job, writes their JobDB line strings to a
 * file in the app folder, opens a new "Receiver" job and imports the file through
 * ExchangePage1Activity. JobDB.getInstance then answers for the receiving job, so lookups check
 * what arrived. setUp empties the app folder so each test starts without jobs, and close releases
 * the JobDB singleton and the storage host.
 */
package com.eldenia.exchange.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Points sent from one job's exchange page and received into another job's. */
@RunWith(RobolectricTestRunner.class)
public class ExchangePointsTest {

	private JobDB db;
	private ExchangePage1Activity page;

	@Before
	public void twoJobs() throws Exception {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileFunctions.setStorageLocation(1, null, null);
		// Deleting the app folder removes jobs left by earlier tests before the folder is set up
		// again.
		FileFunctions.deleteFolder(FileFunctions.getAppFolder());
		FileFunctions.resetJavadFolder();
		db = JobDB.getInstance();
		assertTrue(db.newJob("Sender", new JobSettings()));
		// The page is only created, which is enough to call its import methods.
		page = Robolectric.buildActivity(ExchangePage1Activity.class).create().get();
	}

	@After
	public void close() {
		JobDB.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	@Test
	public void designPointArrivesWithItsCodeDescriptionAndCoordinates() {
		DesignPoint p = new DesignPoint();
		p.name = "P1";
		p.code = "TREE";
		p.description = "oak";
		p.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), 55.5, 37.25, 150.0));
		assertTrue(db.storeDesignPoint(p));
		// A point with no code or description checks that such a line also imports.
		DesignPoint bare = new DesignPoint();
		bare.name = "P2";
		bare.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), 55.6, 37.35, 151.0));
		assertTrue(db.storeDesignPoint(bare));
		File sent = new File(FileFunctions.getAppFolder(), "points2.txt");
		TextFile.saveTextFile(sent, db.getDesignPointString2("P1") + "\n" + db.getDesignPointString2("P2") + "\n");

		// From here db answers for the new job, which starts without the points just stored.
		assertTrue(db.newJob("Receiver", new JobSettings()));
		page.addDesignPoints2ToJobFromFile(sent, "points2");
		DesignPoint back = db.findDesignPoint("P1");
		assertNotNull(back);
		assertEquals("TREE", back.code);
		assertEquals("oak", back.description);
		// The coordinate is WGS84, so n and e hold the latitude and longitude given above.
		assertEquals(55.5, back.getCoordinate().n(), 1e-6);
		assertEquals(37.25, back.getCoordinate().e(), 1e-6);
		assertEquals(150.0, back.getCoordinate().h(), 1e-3);

		// Dialogs already shown are counted so only those of the second import are measured.
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		page.addDesignPoints2ToJobFromFile(sent, "points2");
		// One dialog per name already present, for P1 and P2, and the point count stays at two.
		assertEquals("a point of the same name is not added without asking", dialogs + 2, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(2, db.getDesignPoints().size());
	}

	@Test
	public void surveyPointArrivesWithItsCodeAndPosition() {
		SurveyPoint s = new SurveyPoint();
		s.name = "S1";
		s.code = "ROAD";
		s.position = new GPSEpoch();
		s.position.setLatLonHgt(55.25, 37.5, 140.0);
		assertTrue(db.storeSurveyPoint(s));
		File sent = new File(FileFunctions.getAppFolder(), "points.txt");
		TextFile.saveTextFile(sent, db.getSurveyPointString("S1") + "\n");

		assertTrue(db.newJob("Receiver", new JobSettings()));
		page.addSurveyPointsToJobFromFile(sent, "points");
		SurveyPoint back = (SurveyPoint) db.findSurveyPoint("S1");
		assertNotNull(back);
		assertEquals("ROAD", back.code);
		assertEquals(55.25, back.getCoordinate().lat(), 1e-9);
		assertEquals(140.0, back.getCoordinate().alt(), 1e-6);
	}
}
