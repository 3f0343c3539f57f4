/*
 * Exercises the folder layout and file helpers under storage location 1, and the translation
 * loader. Each test points FileFunctions at a fresh activity. Afterwards it unloads translations
 * and resets the folder, so the static state starts empty for the next test. The tests check
 * folder paths, copy, read, rename and delete of a nested folder, and lookup of German text by its
 * English wording.
 */
package com.eldenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.utils.internationalization.T;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The storage layer under the data location the user chose (storage location 1, the app's own
 * folder), and the translation read from a file in its translation folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileFunctionsTest {

	Activity _activity;

	@Before
	public void storage() {
		_activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions._activity = _activity;
		FileFunctions.setStorageLocation(1, null, null);
	}

	@After
	public void close() {
		T.unloadTranslations();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	@Test
	public void foldersLiveUnderTheChosenLocation() {
		// The app folder is "javad" under the activity's external files folder. Settings and
		// dpos/servers sit inside it, a catalog named "Roads" becomes "Roads.catalog" under the
		// catalogs folder, and the settings folder already exists as a directory.
		File app = new File(_activity.getExternalFilesDir(null), "javad");
		assertEquals(app, FileFunctions.getAppFolder());
		assertEquals(new File(app, "settings"), FileFunctions.getSettingsFolder());
		assertTrue(FileFunctions.getSettingsFolder().isDirectory());
		assertEquals(new File(new File(app, "dpos"), "servers"), FileFunctions.getDPOSServersFolder());
		assertEquals(new File(FileFunctions.getCatalogsFolder(), "Roads.catalog"), FileFunctions.getCatalogFolder("Roads"));
		assertFalse(FileFunctions.isAndroid11ExternalStorageIssue());
	}

	@Test
	public void foldersCopyRenameAndDeleteWithTheirContent() throws Exception {
		File from = FileFunctions.makeSubfolder(FileFunctions.getExchangeFolder(), "a");
		// The umlaut checks that text saved and read with the default charset comes back
		// unchanged.
		assertTrue(FileFunctions.saveTextToFile(new File(from, "one.txt"), "Höhe 1\nline 2"));
		File inner = FileFunctions.makeSubfolder(from, "b");
		assertTrue(FileFunctions.saveTextToFile(new File(inner, "two.txt"), "2"));

		File to = new File(FileFunctions.getExchangeFolder(), "copy");
		FileFunctions.copyFolder(from, to);
		assertEquals(Arrays.asList("Höhe 1", "line 2"), FileFunctions.readLines(new File(to, "one.txt")));
		assertEquals(Collections.singletonList("2"), FileFunctions.readLines(new File(new File(to, "b"), "two.txt")));
		// With a limit of 1, only the first of the two lines is read.
		assertEquals(1, FileFunctions.readLines(new File(to, "one.txt"), "UTF-8", 1).size());

		File renamed = new File(to, "three.txt");
		assertTrue(FileFunctions.renameFileTo(new File(to, "one.txt"), renamed));
		assertTrue(renamed.exists());
		assertFalse(new File(to, "one.txt").exists());

		FileFunctions.deleteFolder(to);
		assertFalse(to.exists());
		// Deleting the copy leaves the source's nested file in place. Reading the renamed file
		// after its folder is gone gives an empty list rather than an error.
		assertTrue(new File(inner, "two.txt").exists());
		assertTrue(FileFunctions.readLines(renamed).isEmpty());
	}

	@Test
	public void translationFileReplacesTheEnglishText() {
		File values = new File(FileFunctions.getTranslationFolder(), "survey/res/values-de");
		// Both values-de and its sibling values folder must exist. The German strings go in
		// values-de.
		assertTrue(values.mkdirs() && new File(values.getParentFile(), "values").mkdirs());
		assertTrue(FileFunctions.saveTextToFile(new File(values, "strings_survey.xml"),
				"<resources>\n<string name=\"string_save_file\">Datei &amp; speichern</string>\n"
						+ "<string name=\"string_cancel\">Abbrechen</string>\n</resources>\n"));

		assertTrue(T.loadTranslations("de"));
		T t = new T("");
		// The lookup goes from the English text to its resource name, and the &amp; entity comes
		// back as a plain ampersand. Text with no entry is returned as given.
		assertEquals("Datei & speichern", t.__("Save File", "com.eldenia.survey.gui"));
		assertEquals("Abbrechen", t.__("Cancel", "com.eldenia.cogo"));
		assertEquals("Not there", t.__("Not there", "com.eldenia.survey"));
	}
}
