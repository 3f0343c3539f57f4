package com.eldenia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Catalog API (as PointsFragment and SurveyingRTK use it): points added to the current catalog are
 * kept in its folder and read back by the next session.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogsTest {

	@Before
	public void scopedStorage() {
		// the app's own data location setting: scoped storage (the app's files folder)
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(FileFunctions.setStorageLocation(1, null, null));
		ConvertAndFormat.getInstance().initCWS();
		Catalogs.freeInstance();
	}

	@After
	public void reset() {
		Catalogs.freeInstance();
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	private static CatalogPoint point(String name, double lat, double lon, double h) {
		CatalogPoint p = new CatalogPoint();
		p.name = name;
		p.setCoordinates(Coordinate.WGS84Coordinate(lat, lon, h));
		p.setCode("TREE");
		p.setDescription("oak");
		return p;
	}

	@Test
	public void addedPointsAreKeptInTheCurrentCatalog() {
		Catalogs c = Catalogs.getInstance();
		assertEquals("Catalog1", c.getCurrentCatalogName());
		assertTrue(c.addPoint(point("CP1", 45.1, 10.2, 300)));
		CatalogPoint dup = point("CP1", 45.2, 10.3, 310);
		assertTrue(c.addPoint(dup));
		// a used name is replaced by the next free one
		assertNotEquals("CP1", dup.name);
		// a point without coordinates is refused
		assertFalse(c.addPoint(new CatalogPoint()));

		Catalogs.freeInstance();
		List<CatalogPoint> pts = Catalogs.getInstance().getCatalogPoints();
		assertEquals(2, pts.size());
		CatalogPoint p = pts.get(0);
		assertEquals("CP1", p.name);
		assertEquals(45.1, p.getCoordinate().lat(), 1e-6);
		assertEquals(10.2, p.getCoordinate().lon(), 1e-6);
		assertEquals(300, p.getCoordinate().alt(), 1e-3);
		assertEquals("TREE", p.getCode());
		assertEquals("oak", p.getComment());
		assertEquals(dup.name, pts.get(1).name);
		assertEquals(45.2, pts.get(1).getCoordinate().lat(), 1e-6);
	}
}
