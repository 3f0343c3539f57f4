/*
 * Runs three cloud-archive paths under Robolectric with no cloud service reachable: the OneDrive
 * sign-in screen, the Google Drive sign-in screen and the Dropbox job-name check. Each test builds
 * its own subject and shares no state with the others, so the tests can run in any order.
 */
package com.eldenia.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.eldenia.dropbox.DropBox2;
import com.eldenia.google_drive.GoogleDriveAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The cloud job archives without their services: the sign-in screens give up cleanly and say
 * so, and the Dropbox sync skips the jobs the archive already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudArchiveTest {

	@Test
	public void oneDriveSignInFailsCleanly() {
		OneDriveAuthActivity screen = Robolectric.buildActivity(OneDriveAuthActivity.class).setup().get();
		// Drains the tasks queued on the main looper so that any finish, result or toast posted
		// during setup has happened before the checks below.
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("OneDrive authorization failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googleDriveSignInWithoutPlayServicesAsksAndCancels() {
		GoogleDriveAuthActivity screen = Robolectric.buildActivity(GoogleDriveAuthActivity.class).setup().get();
		// Without Play services the screen shows their error dialog instead of the account picker.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertFalse(screen.isFinishing());
		// Delivers a cancelled result under request code 1002 straight to onActivityResult; only
		// then may the screen finish, and it must finish with RESULT_CANCELED.
		screen.onActivityResult(1002, Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void dropBoxSyncSkipsJobsTheArchiveHolds() {
		DropBox2 dropBox = new DropBox2(null);
		ArrayList<String> remote = new ArrayList<>(Arrays.asList("Road", "Bridge"));
		// The path and the job database extension are stripped before the name is compared, so
		// Road matches; Road2 shares the prefix Road but must not count as held.
		assertTrue(dropBox.isJobInTheList(new File("/jobs/Road" + DropBox2.getJobDBExtension()), remote));
		assertFalse(dropBox.isJobInTheList(new File("/jobs/Road2" + DropBox2.getJobDBExtension()), remote));
	}
}
