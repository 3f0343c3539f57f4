/*
 * Opens SettingsActivity over storage location 1 and reaches its sub-screens through clickRow,
 * which clicks a preference by key and returns the Intent it started for a result. Each sub-screen
 * is built from that Intent, changed through its views and closed with onBackPressed. The test
 * then reads what was stored: UI.ini, through MainActivity.readUIIniFile, for the start screen,
 * and a SurveySettings instance obtained after freeing, for the view setup. Teardown frees
 * SurveySettings and resets the folder so stored choices stay within one test.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.eldenia.javadmain.preferences.SettingsActivity;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings hub (SettingsActivity/SettingsFragment) as home's Settings opens it: its start
 * screen row opens the choice of start screen, which writes UI.ini; its organize view row opens
 * the survey view setup, which stores SurveySettings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStartScreenTest {

	SettingsActivity _settings;

	@Before
	public void openSettings() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
		// Starts from a known value, 2, which differs from the 1 that the map choice stores below.
		MainActivity.setShowMenuAtStartup(2);
		_settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@After
	public void close() {
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
		SurveySettings.freeInstance();
	}

	/**
	 * Uses the first PreferenceFragmentCompat the activity holds; a key findPreference cannot find
	 * fails as a NullPointerException rather than the AssertionError below.
	 */
	Intent clickRow(String key) {
		for (Fragment f : _settings.getSupportFragmentManager().getFragments())
			if (f instanceof PreferenceFragmentCompat) {
				((PreferenceFragmentCompat) f).findPreference(key).performClick();
				return shadowOf(_settings).getNextStartedActivityForResult().intent;
			}
		throw new AssertionError("no settings fragment");
	}

	@Test
	public void startScreenChoiceIsWrittenToUIIniAndAsksForARestart() {
		Intent intent = clickRow("Settings.ShowMenuAtStartup");
		assertEquals(StartupUIActivity.class.getName(), intent.getComponent().getClassName());

		StartupUIActivity ui = Robolectric.buildActivity(StartupUIActivity.class, intent).setup().get();
		// The intro box starts ticked, so the later click clears it and ShowIntro is written as
		// false.
		assertTrue(((CheckBox) ui.findViewById(R.id.checkBoxIntro)).isChecked());
		// Menu first, then map, to check that the group-menu checkbox shows only while the menu is
		// chosen.
		ui.findViewById(R.id.radioButtonMenu).performClick();
		assertEquals(View.VISIBLE, ui.findViewById(R.id.checkBoxGroupMenu).getVisibility());
		ui.findViewById(R.id.radioButtonMap).performClick();
		// Only one start screen stays chosen; the grouped menu belongs to the menu screen.
		assertFalse(((CompoundButton) ui.findViewById(R.id.radioButtonMenu)).isChecked());
		assertEquals(View.GONE, ui.findViewById(R.id.checkBoxGroupMenu).getVisibility());
		ui.findViewById(R.id.checkBoxIntro).performClick();
		// Back is the step that saves and sets the result; UI.ini is read only after it.
		ui.onBackPressed();

		IniFile ini = MainActivity.readUIIniFile();
		// 1 is the value stored for the map choice; the -1 default would show that nothing was
		// written.
		assertEquals(1, ini.extractIniValueInt("UI", "MenuAtStartup2", -1));
		assertFalse(ini.extractIniValueBool("UI", "ShowIntro", true));
		// isStartupWithMenu reports the same 1 that UI.ini now holds.
		assertEquals(1, MainActivity.isStartupWithMenu());
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		// A changed start screen returns RESULT_OK with Restart=true.
		assertTrue(shadowOf(ui).getResultIntent().getBooleanExtra("Restart", false));

		// After a restart (a new process keeps no static) the screen shows the stored choice; left
		// as it was, the intro alone asks for no restart.
		MainActivity._show_menu_at_startup = 0;
		// A bare Intent is enough; the map radio comes up checked from the UI.ini value alone,
		// since the static was zeroed just before.
		StartupUIActivity again = Robolectric.buildActivity(StartupUIActivity.class, new Intent()).setup().get();
		assertTrue(((CompoundButton) again.findViewById(R.id.radioButtonMap)).isChecked());
		// Ticking intro back on writes ShowIntro as true but returns RESULT_CANCELED, and
		// MenuAtStartup2 stays 1.
		again.findViewById(R.id.checkBoxIntro).performClick();
		again.onBackPressed();
		assertTrue(BaseHomeActivity.isShowIntroAtStartup());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertEquals(1, MainActivity.readUIIniFile().extractIniValueInt("UI", "MenuAtStartup2", -1));
	}

	@Test
	public void organizeViewStoresTheMapChoiceTranslucencyAndSpinnerChoices() {
		Intent intent = clickRow("Settings.OrganizeView");
		assertEquals(OrganizeViewActivity.class.getName(), intent.getComponent().getClassName());

		// Set to false in the shared instance before the screen opens, so choosing radioWithMap is
		// a real change.
		SurveySettings.getInstance()._surveyStakeoutOnMap = false;
		ActivityController<OrganizeViewActivity> c = Robolectric.buildActivity(OrganizeViewActivity.class, intent).setup();
		OrganizeViewActivity view = c.get();
		// The starting state is recorded because the click flips it, and the reopened screen must
		// show the opposite.
		boolean translucent = ((CheckBox) view.findViewById(R.id.checkBoxTranslucency)).isChecked();
		view.findViewById(R.id.radioWithMap).performClick();
		// Spinner position 2 is what gets stored as Color.RED, and position 6 must come back
		// selected after reopening.
		view.findViewById(R.id.checkBoxTranslucency).performClick();
		((Spinner) view.findViewById(R.id.spinnerSurveyButtonColor)).setSelection(2);
		((Spinner) view.findViewById(R.id.spinnerStakeoutInfo)).setSelection(6);
		view.onBackPressed();

		// The assertions run on the instance obtained after freeing, so they see what Back stored,
		// not the object the screen changed in memory.
		SurveySettings.freeInstance();
		SurveySettings stored = SurveySettings.getInstance();
		assertTrue(stored._surveyStakeoutOnMap);
		assertEquals(Color.RED, stored._surveyButtonColor);
		OrganizeViewActivity reopened = Robolectric.buildActivity(OrganizeViewActivity.class, intent).setup().get();
		assertEquals(!translucent, ((CheckBox) reopened.findViewById(R.id.checkBoxTranslucency)).isChecked());
		assertEquals(6, ((Spinner) reopened.findViewById(R.id.spinnerStakeoutInfo)).getSelectedItemPosition());
	}
}
