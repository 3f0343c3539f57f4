/*
 * Checks that JobDB writes outlive closing and reopening a job. It covers design and survey
 * points, trajectories, codes, complex objects, stakeout rows, media rows, duplicating and
 * deleting jobs, and rebuilding from text files. Each test starts from an emptied app folder with
 * a new Job1 opened through the JobDB singleton. close frees the singleton and the static storage
 * state. reopen closes and reopens Job1, so later reads go through a newly opened job.
 */
package com.eldenia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** The job store: a job made in the app folder (scoped storage, as the user may choose it). */
@RunWith(RobolectricTestRunner.class)
public class JobDBTest {

	private JobDB db;

	@Before
	public void newJobInScopedStorage() throws Exception {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileFunctions.setStorageLocation(1, null, null);
		// Deleting the app folder removes jobs from earlier tests, so newJob never meets an
		// existing Job1.
		FileFunctions.deleteFolder(FileFunctions.getAppFolder());
		FileFunctions.resetJavadFolder();
		db = JobDB.getInstance();
		assertTrue(db.newJob("Job1", new JobSettings()));
	}

	@After
	public void close() {
		JobDB.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	private DesignPoint design(String name, String code, double n, double e, double h) {
		DesignPoint p = new DesignPoint();
		p.name = name;
		p.code = code;
		p.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), n, e, h));
		// A failed store fails the test here, so callers can use the returned point directly.
		assertTrue(db.storeDesignPoint(p));
		return p;
	}

	private void reopen() {
		db.closeJob();
		assertTrue(db.openJobWithoutProgressDialog("Job1"));
	}

	@Test
	public void designPointSurvivesReopeningTheJob() {
		design("P1", "TREE", 55.5, 37.25, 150.0);
		reopen();
		DesignPoint back = db.findDesignPoint("P1");
		assertNotNull(back);
		assertEquals("TREE", back.code);
		assertEquals(55.5, back.getCoordinate().n(), 1e-9);
		assertEquals(37.25, back.getCoordinate().e(), 1e-9);
		assertEquals(150.0, back.getCoordinate().h(), 1e-9);
		assertTrue(JobEnumerator.isJobExist("Job1"));
	}

	@Test
	public void editedAndDeletedDesignPointsStaySoAfterReopening() {
		DesignPoint p = design("P1", "TREE", 55.5, 37.25, 150.0);
		design("P2", "POLE", 55.6, 37.35, 151.0);
		DesignPoint edited = new DesignPoint();
		// The edit reuses P1's dbid and is matched by the old name P1. Afterwards only P1a
		// remains, since P2 is deleted in the same round.
		edited.dbid = p.dbid;
		edited.name = "P1a";
		edited.code = "BUSH";
		edited.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), 55.7, 37.45, 152.0));
		assertTrue(db.updateDesignPoint("P1", edited));
		assertTrue(db.deleteDesignPoint(db.findDesignPoint("P2")));
		reopen();
		assertNull(db.findDesignPoint("P1"));
		assertNull(db.findDesignPoint("P2"));
		DesignPoint back = db.findDesignPoint("P1a");
		assertNotNull(back);
		assertEquals("BUSH", back.code);
		assertEquals(55.7, back.getCoordinate().n(), 1e-9);
		assertEquals(1, db.getDesignPoints().size());
	}

	@Test
	public void surveyedPointDeletionAndTrajectoryEditSurviveReopening() {
		SurveyPoint point = new SurveyPoint();
		point.name = "S1";
		point.position = new GPSEpoch();
		point.position.setLatLonHgt(55.5, 37.25, 150.0);
		assertTrue(db.storeSurveyPoint(point));
		SurveyTrajectory track = new SurveyTrajectory();
		track.name = "T1";
		assertTrue(db.storeTrajectoryStart(track));
		GPSEpoch epoch = new GPSEpoch();
		epoch.setLatLonHgt(55.6, 37.3, 151.0);
		// An epoch stored between storeTrajectoryStart and storeTrajectoryEnd belongs to
		// trajectory T1.
		db.storeTrajectoryEpoch(epoch);
		db.storeTrajectoryEnd();
		SurveyTrajectory edited = new SurveyTrajectory();
		edited.dbid = track.dbid;
		edited.name = "T2";
		edited.code = "KERB";
		// updateSurveyPoint also renames a trajectory: T1 becomes T2 with code KERB.
		assertTrue(db.updateSurveyPoint("T1", edited));
		assertTrue(db.deleteSurveyPoint(db.findSurveyPoint("S1")));
		reopen();
		assertNull(db.findSurveyPoint("S1"));
		assertNull(db.findSurveyPoint("T1"));
		SurveyObject back = db.findSurveyPoint("T2");
		assertNotNull(back);
		assertEquals("KERB", back.code);
	}

	@Test
	public void codesAndComplexObjectsSurviveReopening() {
		FeatureCode code = new FeatureCode("FENCE");
		assertTrue(db.storeCode(code));
		VSComplexObject line = (VSComplexObject) db.addComplexObject("L1", "FENCE", "", 0, 1);
		db.addComplexObjectVertex(line, Coordinate.WGS84GUID().guid, 55.1, 37.1, 100.0);
		db.addComplexObjectVertex(line, Coordinate.WGS84GUID().guid, 55.2, 37.2, 101.0);
		reopen();
		assertNotNull(db.findCode("FENCE"));
		VSComplexObject back = null;
		// getComplexObjects yields untyped objects, so each is cast and matched by name.
		for (Object o : db.getComplexObjects())
			if ("L1".equals(((VSComplexObject) o).name)) back = (VSComplexObject) o;
		assertNotNull(back);
		assertEquals("FENCE", back.code);
		assertEquals(2, back.vertices.size());
		assertEquals(55.2, back.vertices.get(1).coordinate.n(), 1e-9);
		assertEquals(101.0, back.vertices.get(1).coordinate.h(), 1e-9);
	}

	@Test
	public void stakeoutReportRowLinksDesignAndStakedPoint() {
		design("P1", "TREE", 55.5, 37.25, 150.0);
		// S1 is stored as a second design point 0.01 higher, so both ends of the stakeout are
		// found with the DESIGN source.
		design("S1", "", 55.5, 37.25, 150.01);
		StakeoutInfo info = new StakeoutInfo();
		info.design = db.findSelectedPoint("P1", "DESIGN");
		info.survey = db.findSelectedPoint("S1", "DESIGN");
		assertTrue(db.storeStakeout(info));
		reopen();
		StakeoutInfo back = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, "P1");
		assertNotNull(back);
		assertEquals("S1", back.survey.name);
		assertEquals(150.01, back.survey.cooordinate.h(), 1e-9);
		// Storing the stakeout must also mark the design point as staked out, and this must
		// survive the reopen.
		assertTrue(db.findDesignPoint("P1").isStakedOut);
		assertEquals(1, db.getStakeoutInfos().size());
	}

	@Test
	public void noteTakenBeforeThePointIsStoredAsItsImageOrAudioRow() throws Exception {
		// The point being surveyed is P7, while the notes were saved under P6 names.
		// ManageAndAttachPhotos(12) is expected to rename them to P7_1 and add media rows for
		// point id 12.
		SurveySettings.getInstance()._pointName = "P7";
		SurveyModel survey = new SurveyModel();
		File photo = new File(FileFunctions.getPhotoFolder(), "P6_1.jpg");
		File audio = new File(FileFunctions.getAudioFolder(), "P6_1.3gp");
		assertTrue(photo.createNewFile() && audio.createNewFile());
		survey._mediaNames.add(photo);
		survey._mediaNames.add(audio);
		survey.ManageAndAttachPhotos(12);
		assertTrue(new File(FileFunctions.getAudioFolder(), "P7_1.3gp").exists());
		// Ordering by filetype puts the photo row (type 1) before the audio row (type 2).
		Cursor rows = db._db._jobdb.rawQuery("SELECT filename, filetype FROM tab_MediaFiles WHERE pntid = ? ORDER BY filetype", new String[] {"12"});
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertTrue(rows.getString(0).endsWith("P7_1.jpg"));
		assertEquals(1, rows.getInt(1));
		rows.moveToNext();
		assertTrue(rows.getString(0).endsWith("P7_1.3gp"));
		assertEquals(2, rows.getInt(1));
		rows.close();
	}

	@Test
	public void duplicatedJobCarriesItsPointsAndTheJobListFollowsDeletion() {
		design("P1", "TREE", 55.5, 37.25, 150.0);
		assertTrue(db.duplicateJob("Job2"));
		// duplicateJob leaves Job2 as the open job, holding Job1's points.
		assertEquals("Job2", db.getJobName());
		assertNotNull(db.findDesignPoint("P1"));
		// The list is refreshed before each enumeration so it reflects the folders on disk.
		JobEnumerator.refreshJobList();
		assertTrue(JobEnumerator.isAlreadyInList("Job1", JobEnumerator.enumerateJobs(db.getJobArchiveSettings())));
		JobInfo job1 = new JobInfo();
		job1.name = "Job1";
		job1.location = JobInfo.Location.MAIN_MEMORY;
		// Job1 can be deleted here because Job2 is now the open job; compare the last test.
		assertTrue(db.deleteJob(job1));
		JobEnumerator.refreshJobList();
		ArrayList jobs = JobEnumerator.enumerateJobs(db.getJobArchiveSettings());
		assertFalse(JobEnumerator.isAlreadyInList("Job1", jobs));
		assertTrue(JobEnumerator.isAlreadyInList("Job2", jobs));
	}

	@Test
	public void jobWithTextFilesIsRebuiltFromThemWhenItsDatabaseIsGone() {
		JobSettings settings = new JobSettings();
		// Job3 also writes its points to text files. Deleting its database file after closing
		// makes the next open rebuild the database from those files.
		settings._shouldStoreToTextFiles = true;
		assertTrue(db.newJob("Job3", settings));
		design("P1", "TREE", 55.5, 37.25, 150.0);
		SurveyPoint point = new SurveyPoint();
		point.name = "S1";
		point.code = "ROAD";
		point.position = new GPSEpoch();
		point.position.setLatLonHgt(55.25, 37.5, 140.0);
		assertTrue(db.storeSurveyPoint(point));
		db.closeJob();
		assertTrue(JobEnumerator.getJobDBFileExternal("Job3").delete());

		assertTrue(db.openJobWithoutProgressDialog("Job3"));
		assertTrue(JobEnumerator.getJobDBFileExternal("Job3").exists());
		DesignPoint design = db.findDesignPoint("P1");
		assertNotNull(design);
		assertEquals("TREE", design.code);
		assertEquals(37.25, design.getCoordinate().e(), 1e-9);
		SurveyPoint survey = (SurveyPoint) db.findSurveyPoint("S1");
		assertNotNull(survey);
		assertEquals("ROAD", survey.code);
		assertEquals(55.25, survey.getCoordinate().lat(), 1e-9);
		// Height is checked to 1e-6, looser than the 1e-9 used for the other values.
		assertEquals(140.0, survey.getCoordinate().alt(), 1e-6);
	}

	@Test
	public void openJobIsNotDeletedAndAMissingJobDoesNotOpen() {
		JobInfo info = new JobInfo();
		info.name = "Job1";
		info.location = JobInfo.Location.MAIN_MEMORY;
		// Job1 is the open job, so deleting it is refused.
		assertFalse(db.deleteJob(info));
		assertFalse(db.openJobWithoutProgressDialog("NoSuchJob"));
	}
}
