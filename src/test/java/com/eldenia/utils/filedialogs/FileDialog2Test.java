/*
 * Drives the picker end to end under Robolectric. The test makes a real exchange folder with one
 * matching and one non-matching file, then starts FileDialog2 with an open-mode intent. It follows
 * the intent the dialog launches into FileChooserActivity, taps the matching row there, and passes
 * the chooser's result back to the dialog by hand with receiveResult. A second dialog built from
 * the same intent covers the cancel path, and the static FileFunctions state set here is cleared
 * after the test.
 */
package com.eldenia.utils.filedialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldenia.utils.FileFunctions;
import com.velbevel.android.simplefilechooser.FileInfo;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The file dialog the screens open to pick a file: it shows the start folder's files of the
 * asked format, and the file the user taps comes back in RESULT_PATH; a cancelled list returns
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDialog2Test {

	@After
	public void close() {
		// FileFunctions keeps the activity and the storage folder in static state. Clearing both
		// after each test stops the next test from seeing this one's context and folder.
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	@Test
	public void theTappedFileComesBackInResultPath() {
		// A bare Robolectric activity is set as FileFunctions' context before the storage location
		// is chosen and the exchange folder is resolved.
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
		File folder = FileFunctions.getExchangeFolder();
		// The extension is upper case while the filter below is "txt", so the listing must match
		// without regard to case. The .dwg file must stay hidden.
		File wanted = new File(folder, "points.TXT");
		assertTrue(FileFunctions.saveTextToFile(wanted, "1,2,3"));
		assertTrue(FileFunctions.saveTextToFile(new File(folder, "map.dwg"), "x"));

		Intent open = new Intent().putExtra(FileDialog2.START_PATH, folder.getAbsolutePath())
				.putExtra(FileDialog2.FORMAT_FILTER, new String[] { "txt" })
				.putExtra(FileDialog2.SELECTION_MODE, FileDialog2.MODE_OPEN);
		// By the end of setup() the dialog has already started the chooser for a result, which the
		// next line reads from the shadow.
		ActivityController<FileDialog2> dc = Robolectric.buildActivity(FileDialog2.class, open).setup();
		FileDialog2 dialog = dc.get();
		ShadowActivity.IntentForResult choose = shadowOf(dialog).getNextStartedActivityForResult();
		assertEquals(FileChooserActivity.class.getName(), choose.intent.getComponent().getClassName());
		// Open mode must not ask the chooser for its save dialog.
		assertFalse(choose.intent.hasExtra("SaveDialog"));

		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose.intent).setup().get();
		ListView list = chooser.getListView();
		ListAdapter items = list.getAdapter();
		int found = -1;
		for (int i = 0; i < items.getCount(); i++) {
			String text = ((FileInfo) items.getItem(i)).getName();
			assertFalse(text, text.contains("map.dwg"));
			if (text.equals("points.TXT"))
				found = i;
		}
		assertTrue("points.TXT listed", found >= 0);
		// performItemClick needs a row view, and getView builds one when no recycled view is
		// passed.
		list.performItemClick(items.getView(found, null, list), found, found);
		assertTrue(chooser.isFinishing());

		// The chooser's result code and intent go to the dialog as the answer to the request it
		// started, which is what sets RESULT_PATH.
		shadowOf(dialog).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(wanted.getAbsolutePath(), shadowOf(dialog).getResultIntent().getStringExtra(FileDialog2.RESULT_PATH));
		assertTrue(dialog.isFinishing());

		// Built again from the same intent to test cancelling. A RESULT_CANCELED with no data must
		// end the dialog with RESULT_CANCELED as well.
		FileDialog2 cancelled = Robolectric.buildActivity(FileDialog2.class, open).setup().get();
		ShadowActivity.IntentForResult again = shadowOf(cancelled).getNextStartedActivityForResult();
		shadowOf(cancelled).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}
}
