/*
 * Walks the whole first start under Robolectric. MainActivity finds no data location and starts
 * Android11DataLocationActivity for a result. The test builds that screen from the same intent,
 * picks scoped storage and hands its result back, after which MainActivity starts
 * HomePeterActivity. Home in turn starts IntroActivity, which the test skips before resuming home
 * and idling the looper. The test then checks the tab names and the grid items of two tabs through
 * gridItems, and optionally prints every tab.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.intro2.IntroActivity;
import com.eldenia.utils.FileFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start as a user makes it: MainActivity, the data location (scoped storage), the intro
 * skipped, then the home screen's tabs. With -Dstart.print=true it prints what the home screen
 * shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesHomeAndATabShowsItsItems() {
		// As in a new process, whatever an earlier test in this JVM left in these statics.
		MainActivity._isExit = false;
		// _isLaunched false makes this a first start, which is when home puts the intro over
		// itself.
		BaseHomeActivity._isLaunched = false;
		HomePeterActivity._selectedTabIndex = 1;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();

		// No data location yet: MainActivity asks for one.
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Android11DataLocationActivity.class.getName(), ask.intent.getComponent().getClassName());
		// 987 is the request code of the data-location request; receiveResult below passes
		// ask.intent back so the result matches it.
		assertEquals(987, ask.requestCode);
		assertTrue(ask.intent.getBooleanExtra("NewData", false));
		// MainActivity is paused while the other screen is in front and resumed only after its
		// result has been delivered, the order in which the platform would call them.
		mc.pause();
		Android11DataLocationActivity location = Robolectric.buildActivity(Android11DataLocationActivity.class, ask.intent).setup().get();
		location.findViewById(R.id.radioScopedStorage).performClick();
		location.findViewById(R.id.buttonApply).performClick();
		// Apply finishes the screen and stores location 1, the value the other tests set directly.
		assertTrue(location.isFinishing());
		assertEquals(1, FileFunctions.getStorageLocation());
		shadowOf(main).receiveResult(ask.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		mc.resume();

		// The home screen, with the intro over it at the first start.
		Intent homeIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(HomePeterActivity.class.getName(), homeIntent.getComponent().getClassName());
		ActivityController<HomePeterActivity> hc = Robolectric.buildActivity(HomePeterActivity.class, homeIntent).setup();
		HomePeterActivity home = hc.get();
		// Home is paused around the intro and resumed once the skip has finished the intro.
		Intent introIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), introIntent.getComponent().getClassName());
		hc.pause();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
		intro._skipButton.performClick();
		assertTrue(intro.isFinishing());
		hc.resume();
		// Idling runs the work posted on resume, after which the toolbar menu shows the connect
		// button.
		ShadowLooper.idleMainLooper();
		Menu options = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
		assertTrue(options.findItem(R.id.buttonConnect).isVisible());

		TabLayout tabs = home.findViewById(R.id.topTabLayout);
		List<String> tabNames = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			tabNames.add(String.valueOf(tabs.getTabAt(i).getText()));
		// Tab 0 (Project) is the one shown first, because _selectedTabIndex was set to 1 above.
		assertEquals(Arrays.asList("Project", "Setup", "Survey", "COGO"), tabNames);
		assertEquals(Arrays.asList("Jobs", "Points", "Catalog", "Geoids", "JustinLink server", "Codes",
				"Import/Export", "User manual", "About", "Exit"), gridItems(home, false));

		// Tab index 2, Survey, holds RTK survey and Stakeout; disabled items are still listed
		// because markDisabled is false.
		tabs.getTabAt(2).view.performClick();
		assertEquals(Arrays.asList("RTK survey", "Stakeout"), gridItems(home, false));

		// Boolean.getBoolean is false for an unset property or any value other than true, so a
		// normal run prints nothing.
		if (Boolean.getBoolean("start.print"))
			print(home, tabs);
	}

	/** The texts the grid shows, each marked "(disabled)" when asked and greyed out. */
	private static List<String> gridItems(HomePeterActivity home, boolean markDisabled) {
		GridView grid = home.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new cell is made for each index with a null convertView, so text and enabled state
			// come from the adapter, not from laid-out views.
			View cell = adapter.getView(i, null, grid);
			String text = ((TextView) cell.findViewById(R.id.grid_item_text)).getText().toString();
			items.add(markDisabled && !adapter.isEnabled(i) ? text + " (disabled)" : text);
		}
		return items;
	}

	/**
	 * Clicks every tab in turn to fill the grid, so it leaves the last tab selected; menu items
	 * that are not visible are left out.
	 */
	private static void print(HomePeterActivity home, TabLayout tabs) {
		StringBuilder out = new StringBuilder("\n=== Home screen (").append(home.getClass().getSimpleName()).append(") ===\n");
		out.append("Title: ").append(home.getSupportActionBar().getTitle()).append('\n');
		Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
		out.append("Options menu:");
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				out.append(" [").append(menu.getItem(i).getTitle()).append(']');
		out.append('\n');
		for (int t = 0; t < tabs.getTabCount(); t++) {
			tabs.getTabAt(t).view.performClick();
			out.append("Tab ").append(tabs.getTabAt(t).getText()).append(":\n");
			for (String item : gridItems(home, true))
				out.append("  ").append(item).append('\n');
		}
		// The toast text is null when no toast has been shown.
		out.append("Licensed: ").append(BaseHomeActivity._isLicensed).append(" (last message: ").append(ShadowToast.getTextOfLatestToast()).append(")\n");
		System.out.println(out);
	}
}
