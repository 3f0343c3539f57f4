/*
 * Opens the source-table browser on a stored caster table and checks the mount point it hands
 * back. The table is written as ASCII to a temporary file and passed by path in the intent. The
 * map provider is set to no background before the activity is built. The main looper is then idled
 * so the list gets filled before the adapter is read. Clicking a row's name button ends the
 * activity with OK, the mount point and the GGA flag as extras.
 */
package com.eldenia.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.map.MapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SourceTableActivity2Test {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void appFolderInScopedStorage() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
	}

	@After
	public void forgetAppFolder() {
		// MapSettings is a singleton this test changes, so it is freed to keep the provider choice
		// out of other tests.
		MapSettings.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	/** A caster's source table as NtripClient stores it: CRLF lines, CAS/NET/STR records. */
	private static final String SOURCE_TABLE = "SOURCETABLE 200 OK\r\n"
			+ "CAS;caster.local;2101;Local;Test;0;DEU;50.10;8.70;0.0.0.0;0;http://caster.local\r\n"
			+ "NET;NET1;Test;B;N;http://caster.local;none;none;none\r\n"
			+ "STR;MSM4;Frankfurt;RTCM 3.2;1006(10),1074(1),1084(1);2;GPS+GLO;NET1;DEU;50.09;8.66;0;0;sNTRIP;none;B;N;9600;misc\r\n"
			+ "STR;VRS3;Network;RTCM 3.1;1004(1),1012(1);2;GPS+GLO;NET1;DEU;50.10;8.70; 1 ;1;sNTRIP;none;B;N;;\r\n"
			+ "ENDSOURCETABLE\r\n";

	/** Browse a source table: every STR record is listed, and tapping one returns its mount point. */
	@Test
	public void pickedMountPointIsReturned() throws Exception {
		File file = temp.newFile("caster.local_2101.sourcetable");
		Files.write(file.toPath(), SOURCE_TABLE.getBytes(StandardCharsets.US_ASCII));
		Intent intent = new Intent().putExtra("SourceTableFile", file.getAbsolutePath());
		MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.NOBACKGROUND);

		ActivityController<SourceTableActivity2> controller = Robolectric.buildActivity(SourceTableActivity2.class, intent).setup();
		SourceTableActivity2 activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = activity.getListViewOnly();
		ListAdapter adapter = list.getAdapter();
		// The adapter holds three rows, and the row at position 2 is the VRS3 record.
		assertEquals(3, adapter.getCount());
		Button name = adapter.getView(2, null, list).findViewById(R.id.buttonName);
		assertEquals("VRS3", name.getText().toString());
		name.performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("VRS3", shadow.getResultIntent().getStringExtra("MOUNT_POINT"));
		// In the NTRIP STR layout, the field after the longitude says whether the caster wants
		// NMEA positions. VRS3 writes it as " 1 " with spaces, so the returned 1 shows the padded
		// value is still read as 1.
		assertEquals(1, shadow.getResultIntent().getIntExtra("GGA", -1));
	}
}
