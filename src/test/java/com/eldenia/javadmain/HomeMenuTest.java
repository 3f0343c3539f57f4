/*
 * Opens HomePeterActivity directly, past the start, and drives its grid through two helpers, click
 * and isEnabled, which find a cell by its text. The tests switch tabs by clicking the TabLayout
 * tab views and read the started Intent back from the Robolectric shadow. The licence gate is
 * moved by hand: first the _isConnected flag, then a stored Licensed4.4 value read by
 * readLicenseState, with updateGridView redrawing after each step. Teardown resets the folder,
 * SecurePreferences and both gate flags so no test sees another's state.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.catalog.CatalogsActivity;
import com.eldenia.csgui.GeoidsActivity;
import com.eldenia.csgui.IdenticalPointsActivity;
import com.eldenia.javadmain.preferences.SettingsActivity;
import com.eldenia.service_control.BackgroundServicesSetupActivity;
import com.eldenia.storage.gui.CodesActivity;
import com.eldenia.storage.gui.JobsActivity;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.StartSurveyActivity;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.SecurePreferences;
import com.eldenia.wizard.Wizard01WorkTypeActivity;
import com.eldenia.wizard.WizardActivity;
import com.eldenia.wizard.WizardData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The home menu (HomePeterActivity over BaseHomeActivity) once the start is past: each grid item
 * opens the screen its name says; the items behind the licence stay greyed out until the state
 * past the gate (licence stored, receiver connected) is set up here; the wizard starts at its
 * first step.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	/**
	 * Built anew in openHome before each test; both helpers read its grid.
	 */
	HomePeterActivity _home;

	@Before
	public void openHome() {
		// Past the start: data in storage location 1, as StartTest's data-location screen leaves it.
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
		MainActivity._isExit = false;
		BaseHomeActivity._isLaunched = true;
		// With no connection, the receiver items start greyed out.
		BaseHomeActivity._isConnected = false;
		// The field is static and survives between tests; fixing it at 1 makes the grid open on
		// the Project items (Jobs, Points, …) every time, which the back-press test checks again.
		HomePeterActivity._selectedTabIndex = 1;
		SecurePreferences.freeInstance();
		_home = Robolectric.buildActivity(HomePeterActivity.class).setup().get();
	}

	@After
	public void close() {
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
		SecurePreferences.freeInstance();
		BaseHomeActivity._isConnected = false;
		BaseHomeActivity._isLicensed = false;
	}

	/** Clicks the grid item titled so; @return the screen it started, or null */
	Intent click(String title) {
		GridView grid = _home.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each cell is asked for anew with a null convertView, so its text can be read without
			// the grid being laid out.
			TextView text = adapter.getView(i, null, grid).findViewById(R.id.grid_item_text);
			if (title.equals(text.getText().toString())) {
				// Asserting enabled first keeps a click on a greyed-out item from passing
				// unnoticed.
				assertTrue(title + " enabled", adapter.isEnabled(i));
				grid.performItemClick(adapter.getView(i, null, grid), i, i);
				// Returns null when the click started no activity, as for a group item such as
				// Import/Export.
				return shadowOf(_home).getNextStartedActivity();
			}
		}
		// Reached only when no cell carries this title, for example when the wrong tab is
		// selected.
		throw new AssertionError("no item " + title);
	}

	/**
	 * Uses the same lookup as click but only reports the state; an unknown title throws
	 * AssertionError.
	 */
	boolean isEnabled(String title) {
		GridView grid = _home.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = adapter.getView(i, null, grid).findViewById(R.id.grid_item_text);
			if (title.equals(text.getText().toString()))
				return adapter.isEnabled(i);
		}
		throw new AssertionError("no item " + title);
	}

	@Test
	public void eachItemOpensTheScreenItsNameSays() {
		// LinkedHashMap keeps insertion order, so the items are clicked in the grid's own order,
		// skipping Import/Export (a group, tested below) and User manual.
		Map<String, Class<?>> project = new LinkedHashMap<>();
		project.put("Jobs", JobsActivity.class);
		project.put("Points", HomeMapActivity.class);
		project.put("Catalog", CatalogsActivity.class);
		project.put("Geoids", GeoidsActivity.class);
		project.put("JustinLink server", BackgroundServicesSetupActivity.class);
		project.put("Codes", CodesActivity.class);
		project.put("About", AboutActivity.class);
		project.put("Exit", ExitActivity.class);
		// Each key doubles as the assertion message, so a failure names the item that opened the
		// wrong screen.
		for (Map.Entry<String, Class<?>> item : project.entrySet())
			assertEquals(item.getKey(), item.getValue().getName(), click(item.getKey()).getComponent().getClassName());

		TabLayout tabs = _home.findViewById(R.id.topTabLayout);
		// Tab index 1 holds the setup items.
		tabs.getTabAt(1).view.performClick();
		Map<String, Class<?>> setup = new LinkedHashMap<>();
		setup.put("RTK base", RTKBaseSettingsActivity.class);
		setup.put("RTK rover", RTKSetupActivity.class);
		setup.put("Localize", IdenticalPointsActivity.class);
		setup.put("Settings", SettingsActivity.class);
		for (Map.Entry<String, Class<?>> item : setup.entrySet())
			assertEquals(item.getKey(), item.getValue().getName(), click(item.getKey()).getComponent().getClassName());
	}

	@Test
	public void pointsOpenTheMapInPointsModeAndTheImportExportGroupGoesBack() {
		assertEquals("POINTS", click("Points").getStringExtra("WorkAs"));
		// Import/Export starts no screen: it swaps the grid to its own group, where Export shows,
		// and hides the tab bar.
		click("Import/Export");
		assertTrue(isEnabled("Export"));
		assertEquals(TabLayout.GONE, _home.findViewById(R.id.topTabLayout).getVisibility());
		// Back leaves the group, and the grid returns to tab index 1 with the Project items
		// enabled again.
		_home.onBackPressed();
		assertEquals(1, HomePeterActivity._selectedTabIndex);
		assertTrue(isEnabled("Jobs"));
	}

	@Test
	public void receiverItemsStayShutUntilLicensedAndConnected() {
		TabLayout tabs = _home.findViewById(R.id.topTabLayout);
		// Satellites sits on tab 1 and RTK survey on tab 2; both start disabled.
		tabs.getTabAt(1).view.performClick();
		assertFalse(isEnabled("Satellites"));
		tabs.getTabAt(2).view.performClick();
		assertFalse(isEnabled("RTK survey"));

		// A connection alone does not pass the gate.
		BaseHomeActivity._isConnected = true;
		// Called after each flag change, so the grid is built again from the current gate state.
		_home.updateGridView();
		assertFalse(isEnabled("RTK survey"));

		// The state past the gate, set up in test code: the licence answer stored as the callback stores it.
		SecurePreferences.getInstance(_home).put("Licensed4.4", "true");
		// readLicenseState picks up the stored value; only with it and the connection together
		// does RTK survey enable, and Satellites with it.
		_home.readLicenseState();
		_home.updateGridView();
		assertTrue(isEnabled("RTK survey"));
		tabs.getTabAt(1).view.performClick();
		assertTrue(isEnabled("Satellites"));
	}

	@Test
	public void wizardFromHomeStartsAtTheWorkTypeStep() {
		// Freed first, so isPP and isNeedRTKBase below reflect only this run's choice.
		WizardData.freeInstance();
		_home.runWizard();
		// runWizard starts WizardActivity for a result, and the test builds WizardActivity from
		// that same intent.
		Intent intent = shadowOf(_home).getNextStartedActivityForResult().intent;
		assertEquals(WizardActivity.class.getName(), intent.getComponent().getClassName());
		WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
		ShadowActivity.IntentForResult step = shadowOf(wizard).getNextStartedActivityForResult();
		assertEquals(Wizard01WorkTypeActivity.class.getName(), step.intent.getComponent().getClassName());
		// WizardActivity opens the work-type step for a result with request code 101.
		assertEquals(101, step.requestCode);

		Wizard01WorkTypeActivity workType = Robolectric.buildActivity(Wizard01WorkTypeActivity.class, step.intent).setup().get();
		// Post-processing followed by Next ends the step with RESULT_OK, records PP in WizardData
		// and needs no RTK base.
		workType.findViewById(R.id.radioPostProcessing).performClick();
		workType.findViewById(R.id.buttonNext).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(workType).getResultCode());
		assertTrue(WizardData.getInstance().isPP());
		assertFalse(WizardData.getInstance().isNeedRTKBase());
	}
}
