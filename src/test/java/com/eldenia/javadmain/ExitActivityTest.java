/*
 * Opens ExitActivity without a connected receiver and checks that the receiver-related boxes are
 * disabled. It then turns NMEA on, clears "Exit app" and presses Exit. The choice must land in the
 * NMEA section of the ini file named by getNMEAIniFilename and come back checked in a fresh
 * ExitActivity. MainActivity._isExit and the FileFunctions host are static, so close resets them
 * for later tests.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Exit with shutdown options, with no receiver connected: the receiver actions are shut, the
 * NMEA choice is stored in nmea.ini on Exit and offered again next time; without "Exit app" the
 * app stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

	@After
	public void close() {
		MainActivity._isExit = false;
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	@Test
	public void exitStoresTheNmeaChoiceAndOffersItAgain() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
		MainActivity._isExit = false;
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		CheckBox stopLogging = exit.findViewById(R.id.checkStopLogging);
		// With no receiver, stopping logging can be neither enabled nor checked.
		assertFalse(stopLogging.isEnabled() || stopLogging.isChecked());
		assertFalse(exit.findViewById(R.id.checkTurnOffReceiver).isEnabled());
		assertFalse(exit.findViewById(R.id.checkStopMobileData).isEnabled());
		CheckBox nmea = exit.findViewById(R.id.checkEnableNMEA);
		assertFalse(nmea.isChecked());

		nmea.performClick();
		((CheckBox) exit.findViewById(R.id.checkExitApp)).setChecked(false);
		exit.findViewById(R.id.buttonExit).performClick();
		assertFalse(MainActivity._isExit);

		IniFile ini = new IniFile();
		assertTrue(ini.readIniFile(exit.getNMEAIniFilename()));
		// The default of false means a missing key fails this check too.
		assertTrue(ini.extractIniValueBool("NMEA", "Enable", false));
		// A second screen shows the stored choice, not the default.
		ExitActivity again = Robolectric.buildActivity(ExitActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.checkEnableNMEA)).isChecked());
	}
}
