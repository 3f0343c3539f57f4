/*
 * Two Robolectric tests that build FileChooserActivity from an intent. Its extras (InitialFolder,
 * EXTENSIONS, SaveDialog, PreferredFileName) set the chooser up over a JUnit temporary folder.
 * Each test then reads the result code and the FILE_SELECTED path the activity sets before it
 * finishes. The folder rule gives each test its own empty directory.
 */
package com.velbevel.android.simplefilechooser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The in-app file chooser that import and export screens open. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * setup() takes the activity through create, start and resume, so its list adapter is filled
	 * by the time this returns.
	 */
	private FileChooserActivity open(Intent intent) {
		return Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
	}

	@Test
	public void listsFoldersThenMatchingFilesAndReturnsTheOneTapped() throws Exception {
		folder.newFolder("sub");
		File csv = folder.newFile("A.CSV");
		folder.newFile("b.txt");
		FileChooserActivity chooser = open(new Intent()
				.putExtra("InitialFolder", folder.getRoot().getPath())
				.putStringArrayListExtra("EXTENSIONS", new ArrayList<>(Arrays.asList(".csv"))));
		// Three rows are expected: the parent entry, the subfolder and A.CSV. b.txt is filtered
		// out, while the ".csv" filter matches the upper-case name.
		assertEquals(3, chooser.fileArrayListAdapter.getCount());
		assertEquals("..", chooser.fileArrayListAdapter.getItem(0).getName());
		assertEquals("sub", chooser.fileArrayListAdapter.getItem(1).getName());
		assertEquals("A.CSV", chooser.fileArrayListAdapter.getItem(2).getName());

		// Position 2 is A.CSV. The view argument can be null because the test calls the handler
		// directly.
		chooser.onListItemClick(chooser.getListView(), null, 2, 2);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(csv.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("FILE_SELECTED"));
	}

	@Test
	public void saveDialogOffersAFreeNameBesideAnExistingFile() throws Exception {
		// The preferred name points.txt is already taken, so the expected answer is the free name
		// points_1.txt in the same folder.
		folder.newFile("points.txt");
		FileChooserActivity chooser = open(new Intent()
				.putExtra("SaveDialog", true)
				.putExtra("InitialFolder", folder.getRoot().getPath())
				.putExtra("PreferredFileName", "points")
				.putStringArrayListExtra("EXTENSIONS", new ArrayList<>(Arrays.asList(".txt"))));
		chooser.okBtn.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(new File(folder.getRoot(), "points_1.txt").getAbsolutePath(),
				shadowOf(chooser).getResultIntent().getStringExtra("FILE_SELECTED"));
	}
}
