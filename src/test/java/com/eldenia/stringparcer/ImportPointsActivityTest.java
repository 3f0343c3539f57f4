/*
 * Runs the custom text import end to end for feature codes. A three-line semicolon CSV is written
 * into the app folder. The import activity is started with the feature-code class, the CSV format
 * and the code-import flag, and is handed the file as a picker result before it runs. The test
 * then waits until the activity finishes and reads the static result array, which holds only the
 * lines that carry a number.
 */
package com.eldenia.stringparcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eldenia.storage.FeatureCode;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/** Custom text import, as the feature-code library opens it for a CSV file. */
@RunWith(RobolectricTestRunner.class)
public class ImportPointsActivityTest {

	@Before
	public void useScopedStorage() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Storage location 1 puts the app folder under the test activity's external files folder,
		// which is where the CSV is written.
		FileFunctions.setStorageLocation(1, null, null);
	}

	@After
	public void forget() {
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	@Test
	public void csvCodesAreImportedAndALineWithoutItsNumberIsLeftOut() throws Exception {
		File csv = new File(FileFunctions.getAppFolder(), "codes.csv");
		try (FileWriter w = new FileWriter(csv)) {
			// The POLE line ends with an empty third field, so it has no number and is expected to
			// be left out; TREE and FENCE keep their order in the result.
			w.write("TREE;Vegetation;5\nPOLE;Utility;\nFENCE;Lines;7\n");
		}
		Intent intent = new Intent(FileFunctions._activity, ImportPointsActivity.class)
				.putExtra("ClassType", FeatureCode.class.getName())
				.putExtra("Format", ".csv")
				.putExtra("CodeImport", true);
		ImportPointsActivity activity = Robolectric.buildActivity(ImportPointsActivity.class, intent).setup().get();
		activity.onActivityResult(ImportPointsActivity.IMPORT_POINTS, Activity.RESULT_OK,
				new Intent().putExtra("FILE_SELECTED", csv.getPath()));
		shadowOf(Looper.getMainLooper()).idle();

		activity.doImport();
		// The loop idles the main looper between sleeps so that work posted to it can run; 200
		// rounds of 20 ms cap the wait at about four seconds before the assertion fails.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ArrayList<FeatureCode> codes = ImportPointsActivity.getResultArray();
		assertEquals(2, codes.size());
		assertEquals("TREE", codes.get(0).getName());
		assertEquals("Vegetation", codes.get(0).group);
		assertEquals(5, codes.get(0).number);
		assertEquals("FENCE", codes.get(1).getName());
		assertEquals(7, codes.get(1).number);
	}
}
