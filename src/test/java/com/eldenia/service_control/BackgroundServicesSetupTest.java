/*
 * Exercises the background-service switches. A click in BackgroundServicesSetupActivity writes INI
 * flags, BackgroundServicesIni reads start flags from files, and JCommunitySettings saves and
 * reloads its settings. Each test runs on scoped storage with the JCommunitySettings singleton
 * cleared before and after, so getInstance rebuilds it. close also calls stopNtripNethubRCVLoggin
 * on the SurveyModel singleton.
 */
package com.eldenia.service_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.javadmain.R;
import com.eldenia.jcommunity.JCommunitySettings;
import com.eldenia.survey.SurveyModel;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Background services setup (home "JustinLink server"): its switches are stored as the INI flags
 * that the home screen reads at start; JCommunity's settings file keeps what its settings screen
 * sets.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesSetupTest {

	@Before
	public void storage() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
		// Clearing the static instance makes the next getInstance build a new object instead of
		// reusing one from an earlier test.
		JCommunitySettings._instance = null;
	}

	@After
	public void close() {
		// Called after every test, whichever switches it clicked.
		SurveyModel.getInstance().stopNtripNethubRCVLoggin();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
		JCommunitySettings._instance = null;
	}

	@Test
	public void ntripLogSwitchIsStoredInTheNtripFlags() {
		BackgroundServicesSetupActivity setup = Robolectric.buildActivity(BackgroundServicesSetupActivity.class).setup().get();
		// One click on the NTRIP log check box is expected to set both NtripLog and NetHubLog
		// while NtripOn stays off. Reading NtripOn with a default of true makes a missing key fail
		// the assertion.
		setup.findViewById(R.id.chech_ntripnethub_server_log).performClick();

		IniFile ini = new IniFile();
		assertTrue(ini.readIniFile(BackgroundServicesIni.getNtripNethubSettingsFile()));
		assertTrue(ini.extractIniValueBool("Ntrip", "NtripLog", false));
		assertTrue(ini.extractIniValueBool("NetHub", "NetHubLog", false));
		assertFalse(ini.extractIniValueBool("Ntrip", "NtripOn", true));
	}

	@Test
	public void startFlagsReadOnUnlessStoredOff() {
		// With no settings file the JustinLink flag reads as on; after saveSettingsJL it reads as
		// off.
		assertTrue(BackgroundServicesIni.isJustinLinkServerToRun());
		BackgroundServicesIni.saveSettingsJL();
		assertFalse(BackgroundServicesIni.isJustinLinkServerToRun());
		// On=off in the [OPUSMailReader] section must read as not to run.
		TextFile.saveTextFile(BackgroundServicesIni.getOpusMailReaderSettingsFile(), "[OPUSMailReader]\nOn=off\n");
		assertFalse(BackgroundServicesIni.isOpusMailReaderToRun());
	}

	@Test
	public void jcommunitySettingsKeepTheirValuesAndStartWithTheDefaultInterval() {
		JCommunitySettings fresh = JCommunitySettings.getInstance();
		assertFalse(BackgroundServicesIni.isJCommunityToRun());
		// A fresh instance has an update interval of 300 and a non-empty device name.
		assertEquals(300.0, fresh.getUpdateInterval(), 0);
		assertTrue(fresh.getDeviceName() != null && fresh.getDeviceName().length() > 0);

		// Turns JCommunity on with an interval of 60, which must outlive a reload.
		fresh.setOn(true, 60);
		fresh.setSettings("Rover 1", "Ann", "ann", "s3cret", "Crew", "crew", "g");
		File file = fresh.formSettingsFileName();
		// The password must not appear as plain text in the settings file, yet it is read back as
		// s3cret below.
		assertFalse(FileFunctions.readLines(file).toString().contains("s3cret"));

		// Dropping the singleton forces getInstance to read everything back from the settings
		// file.
		JCommunitySettings._instance = null;
		JCommunitySettings read = JCommunitySettings.getInstance();
		assertTrue(BackgroundServicesIni.isJCommunityToRun());
		assertEquals(60.0, read.getUpdateInterval(), 0);
		assertEquals("Rover 1", read.getDeviceName());
		assertEquals("s3cret", read.getUserPassword());
		assertEquals("g", read.getGroupPassword());
	}
}
