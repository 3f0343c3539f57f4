package com.eldenia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Surface stakeout: points become a TIN that is saved in the job folder, read back, and asked for
 * the height difference at a position.
 */
@RunWith(RobolectricTestRunner.class)
public class SurfaceTrianglesTest {

	@Before
	public void scopedStorage() {
		// the app's own data location setting: scoped storage (the app's files folder)
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(FileFunctions.setStorageLocation(1, null, null));
	}

	@After
	public void reset() {
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	private static Coordinate at(double n, double e, double h) {
		return new Coordinate(Coordinate.WGS84GUID(), n, e, h, 2026.0);
	}

	@Test
	public void surfaceHeightIsInterpolatedAndSurvivesSaving() {
		// a 3 x 3 grid, 5 apart, on the plane h = 100 + 0.1 n + 0.2 e
		ArrayList<SelectedPoint> pts = new ArrayList<SelectedPoint>();
		for (int i = 0; i < 9; i++) {
			SelectedPoint sp = new SelectedPoint();
			double n = 5 * (i % 3), e = 5 * (i / 3);
			sp.name = "S" + i;
			sp.setCooordinate(at(n, e, 100 + 0.1 * n + 0.2 * e));
			pts.add(sp);
		}
		SurfaceTriangles st = new SurfaceTriangles();
		assertTrue(st.setup(new File("surface.txt"), pts));
		File saved = st.getSurfaceTrianglesFileName();
		assertTrue(saved.exists());
		assertTrue(saved.getPath().startsWith(FileFunctions._activity.getExternalFilesDir(null).getPath()));

		assertEquals(1.1, st.computeSurfaceDH(at(3, 4, 100)), 1e-9);
		assertEquals(-0.5, st.computeSurfaceDH(at(9, 9, 103.2)), 1e-9);
		assertTrue(Double.isNaN(st.computeSurfaceDH(at(20, 20, 100))));

		SurfaceTriangles again = new SurfaceTriangles();
		assertNotNull(again.getMesh());
		assertEquals(1.1, again.computeSurfaceDH(at(3, 4, 100)), 1e-9);
		assertEquals("surface.txt", again.getSurfaceFileName().getName());
	}
}
