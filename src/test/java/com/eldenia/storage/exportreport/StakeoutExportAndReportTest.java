/*
 * Builds a job with design point P1 and surveyed point S1 at the same position 0.1 lower, then
 * stores the stakeout that links them. It exports the job's stakeout rows to CSV and checks both
 * the row and that the export leaves P1's stored coordinate unchanged. The JobDB singleton and
 * static storage state are released in close.
 */
package com.eldenia.storage.exportreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The stakeout report of a job: design against staked point, written as CSV. */
@RunWith(RobolectricTestRunner.class)
public class StakeoutExportAndReportTest {

	@After
	public void close() {
		JobDB.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	@Test
	public void csvRowPairsTheDesignWithItsStakedPointAndLeavesTheJobPointsAlone() throws Exception {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileFunctions.setStorageLocation(1, null, null);
		// Emptying the app folder first lets newJob create Job1 from scratch.
		FileFunctions.deleteFolder(FileFunctions.getAppFolder());
		FileFunctions.resetJavadFolder();
		JobDB db = JobDB.getInstance();
		assertTrue(db.newJob("Job1", new JobSettings()));
		DesignPoint design = new DesignPoint();
		design.name = "P1";
		design.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), 55.5, 37.25, 150.0));
		assertTrue(db.storeDesignPoint(design));
		SurveyPoint staked = new SurveyPoint();
		staked.name = "S1";
		staked.position = new GPSEpoch();
		staked.position.setLatLonHgt(55.5, 37.25, 149.9);
		assertTrue(db.storeSurveyPoint(staked));
		StakeoutInfo info = new StakeoutInfo();
		info.design = db.findSelectedPoint("P1", "DESIGN");
		// S1 is looked up with the SURVEY source, unlike the design point.
		info.survey = db.findSelectedPoint("S1", "SURVEY");
		assertTrue(db.storeStakeout(info));

		File csv = new File(FileFunctions.getJobFolder(), "stakeout.csv");
		// StakeoutReportExporter is an inner class, so it is created through an outer instance,
		// here built with null.
		StakeoutExportAndReport.StakeoutReportExporter exporter = new StakeoutExportAndReport(null)
				.new StakeoutReportExporter(StakeoutExportAndReport.Format.CSV);
		assertTrue(exporter.doExport(db.getStakeoutInfos(), csv, false, null));
		List<String> lines = FileFunctions.readLines(csv);
		// One header line plus one row for the single stakeout.
		assertEquals(2, lines.size());
		String[] row = lines.get(1).split(",");
		assertEquals("P1", row[0]);
		assertEquals("S1", row[4]);
		// startsWith rather than equals lets the cell carry extra digits after 0.1.
		assertTrue(row[11], row[11].startsWith("0.1"));

		// Reading P1 after the export checks that it still holds WGS84 with the original n and e.
		Coordinate kept = db.findDesignPoint("P1").getCoordinate();
		assertEquals(Coordinate.WGS84GUID().guid, kept.csid.guid);
		assertEquals(55.5, kept.n(), 1e-9);
		assertEquals(37.25, kept.e(), 1e-9);
	}
}
