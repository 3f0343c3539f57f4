package com.eldenia.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The antenna database: built-in antennas, user antennas read from the app's antennas folder, and
 * antennas looked up by the id a receiver reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AntennaDBTest {

	@Before
	public void scopedStorage() {
		// the app's own data location setting: scoped storage (the app's files folder)
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(FileFunctions.setStorageLocation(1, null, null));
		AntennaDB.freeInstance();
	}

	@After
	public void reset() {
		AntennaDB.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	private static void write(String name, AntennaParameters p) throws IOException {
		FileWriter w = new FileWriter(new File(FileFunctions.getAntennaFolder(), name));
		w.write(AntennaDB.antennaToString(p));
		w.close();
	}

	@Test
	public void userAntennasAreReadBackAndFoundByReceiverId() throws IOException {
		AntennaParameters p = new AntennaParameters();
		p.id = "MYANT_X1234";
		p.name = "My antenna";
		p.R = 0.0695;
		p.mph = 0.0325;
		p.dH = 0.1;
		write("my.ini", p);
		// a user file that redefines a built-in antenna replaces it
		AntennaParameters t2 = AntennaDB.getInstance().getParametersForAntenna("JAVTRIUMPH_2A   NONE").clone();
		t2.R = 0.5;
		write("t2.ini", t2);
		AntennaDB.freeInstance();

		AntennaDB db = AntennaDB.getInstance();
		// the receiver's short id is padded to 16 and given "NONE"
		AntennaParameters r = db.getParametersForAntenna("MYANT_X1234");
		assertNotNull(r);
		assertEquals("MYANT_X1234     NONE", r.id);
		assertEquals(0.0695, r.R, 1e-12);
		assertEquals(0.0325, r.mph, 1e-12);
		assertTrue(r.isUserDefined);
		assertEquals(0.5, db.getParametersForAntenna("JAVTRIUMPH_2A").R, 1e-12);
		List<String> ids = Arrays.asList(db.getAntennaIds());
		assertEquals(ids.indexOf("JAVTRIUMPH_2A   NONE"), ids.lastIndexOf("JAVTRIUMPH_2A   NONE"));
		assertEquals(db.getAntennaIds().length, db.getAntennaNames().length);
	}

	@Test
	public void hiddenAntennasAreFoundButNotListed() {
		AntennaDB db = AntennaDB.getInstance();
		AntennaParameters ls = db.getParametersForAntenna("JAVTRIUMPH_LSA  NONE");
		assertNotNull(ls);
		assertEquals(0.11444, ls.dH, 1e-12);
		assertFalse(Arrays.asList(db.getAntennaIds()).contains("JAVTRIUMPH_LSA  NONE"));
		assertFalse(Arrays.asList(db.getAntennaIds()).contains(null));
	}
}
