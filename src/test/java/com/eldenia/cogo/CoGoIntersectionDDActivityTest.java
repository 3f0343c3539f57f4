package com.eldenia.cogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * COGO "Intersection distance-distance": the two points and distances are the ones the task
 * keeps in CoGo.ini; pressing Create hands the computed point to CoGoResultActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CoGoIntersectionDDActivityTest {

	private ActivityController<CoGoIntersectionDDActivity> controller;

	@Before
	public void scopedStorage() {
		// the app's own data location setting: scoped storage (the app's files folder)
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(FileFunctions.setStorageLocation(1, null, null));
		// the job store is up before any COGO screen opens (it resets the working grid when made)
		JobDB.getInstance();
		// working coordinate system: the app's default, WGS84 on its stereographic grid
		ConvertAndFormat.getInstance().initCWS();
	}

	@After
	public void close() {
		FileFunctions._activity = null;
		if (controller != null)
			controller.pause().stop().destroy();
		FileFunctions.resetJavadFolder();
	}

	private static void putPoint(IniFile ini, String n, String name, double lat, double lon) {
		String[] s = ConvertAndFormat.getInstance().coordinateToStringsPrecise(Coordinate.WGS84Coordinate(lat, lon, 100));
		ini.setValue("IntersectionDD", n + "Name", name);
		ini.setValue("IntersectionDD", n + "CSID", Coordinate.WGS84GUID().toString());
		ini.setValue("IntersectionDD", n + "X", s[0]);
		ini.setValue("IntersectionDD", n + "Y", s[1]);
		ini.setValue("IntersectionDD", n + "Z", s[2]);
	}

	private static double gridDistance(Coordinate a, Coordinate b) {
		Coordinate ga = a.clone(), gb = b.clone();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		assertTrue(cf.toCWSGrid(ga) && cf.toCWSGrid(gb));
		return CoGoMath.InverseTaskDistance(ga, gb);
	}

	@Test
	public void createComputesThePointAtBothDistances() {
		controller = Robolectric.buildActivity(CoGoIntersectionDDActivity.class, new Intent());
		// the task's inputs, in its group of the COGO ini file
		File iniFile = controller.get().iniFileName();
		IniFile ini = new IniFile();
		putPoint(ini, "P1", "A", 45.0, 10.0);
		putPoint(ini, "P2", "B", 45.001, 10.0);
		ini.setValue("IntersectionDD", "D1", "80");
		ini.setValue("IntersectionDD", "D2", "60");
		ini.setValue("IntersectionDD", "LeftRight", CoGoBaseActivity.LeftRightToString(CoGoBaseActivity.LEFT_RIGHT.RIGHT_DIRECTION));
		assertTrue(ini.saveIniFile(iniFile, ini.getString()));

		CoGoIntersectionDDActivity a = controller.setup().get();
		Button create = a.findViewById(R.id.buttonCreate);
		assertTrue(create.isEnabled());
		create.performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(CoGoResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, CoGoResultActivity._result_items.size());
		Coordinate r = ((SelectedPoint) CoGoResultActivity._result_items.get(0)).getCoordinateClone();
		assertEquals(80, gridDistance(a._sp1.getCoordinate(), r), 1e-3);
		assertEquals(60, gridDistance(a._sp2.getCoordinate(), r), 1e-3);
		// B lies north of A, so the right-hand point lies east of them
		assertTrue(r.lon() > 10.0);
	}
}
