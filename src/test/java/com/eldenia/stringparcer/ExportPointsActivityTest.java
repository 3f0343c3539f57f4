/*
 * Drives ExportPointsActivity as a user would. Two design points are handed in statically, and a
 * saved last-export format file is written before the activity starts. The first two header
 * spinners are set to Name and Code, and a file-chooser result starts the export. The test then
 * polls, sleeping and idling the main looper, until the activity is finishing, and compares the
 * written lines.
 */
package com.eldenia.stringparcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.eldenia.cs.Coordinate;
import com.eldenia.storage.DesignPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Custom text export of job points, in the column format kept from the last export. */
@RunWith(RobolectricTestRunner.class)
public class ExportPointsActivityTest {

	@Before
	public void useScopedStorage() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileFunctions.setStorageLocation(1, null, null);
	}

	@After
	public void forget() {
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	/**
	 * Selects every position whose item equals name, so the last match wins. If nothing matches,
	 * the selection is left as it was.
	 */
	private void choose(Spinner column, String name) {
		for (int i = 0; i < column.getCount(); i++)
			if (name.equals(column.getItemAtPosition(i)))
				column.setSelection(i);
	}

	@Test
	public void pointsAreWrittenOneLineEachInTheChosenColumns() throws Exception {
		DesignPoint p = new DesignPoint();
		p.name = "P1";
		p.code = "TREE";
		p.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), 55.5, 37.25, 150.0));
		DesignPoint q = new DesignPoint();
		q.name = "P2";
		q.code = "";
		q.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), 55.6, 37.35, 151.0));
		ExportPointsActivity.setObjectsForExport(Arrays.asList(p, q), null, null);
		// The format has two ';'-separated groups, matching the two columns chosen below. The
		// expected lines end in ';', and P2's empty code stays as an empty field.
		TextFile.saveTextFile(new File(FileFunctions.getTSFormatsFolder(), "lastExportFormat.txt"),
				"([^;]*)[;]*([^;]*)\n");

		Intent intent = new Intent(FileFunctions._activity, ExportPointsActivity.class)
				.putExtra("ReflectionClass", DesignPoint.class.getName());
		ExportPointsActivity activity = Robolectric.buildActivity(ExportPointsActivity.class, intent).setup().get();
		TableRow header = (TableRow) ((TableLayout) activity.findViewById(R.id.tableLayout)).getChildAt(0);
		choose((Spinner) header.getChildAt(0), "Name");
		choose((Spinner) header.getChildAt(1), "Code");
		// Idling lets the spinner selection callbacks run before the export starts.
		shadowOf(Looper.getMainLooper()).idle();
		File out = new File(FileFunctions.getAppFolder(), "out.txt");
		// Stands in for the file chooser returning the output path.
		activity.onActivityResult(activity.FILE_CHOOSER, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", out.getPath()));
		// Gives up after 200 rounds of 20 ms, about 4 seconds, and then the assertion reports the
		// failure.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		List<String> lines = FileFunctions.readLines(out);
		assertEquals(Arrays.asList("P1;TREE;", "P2;;"), lines);
	}
}
