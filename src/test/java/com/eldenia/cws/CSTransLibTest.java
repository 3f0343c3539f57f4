package com.eldenia.cws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ProjectionParameter;
import com.eldenia.cs.Stereographic;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.utils.FileFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Conversions between WGS84 and the app's coordinate systems, run by the native transformation
 * library through CSRepository's CS XML, CSFavorites and ConvertAndFormat as the CS screens use
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class CSTransLibTest {

	@Before
	public void setUp() {
		// The app folder in the app's own scoped storage (a temp folder under Robolectric).
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).create().get();
		FileFunctions.setStorageLocation(1, null, null);
		CSFavorites._instance = null;
		ConvertAndFormat._instance = null;
		CSRepository._instance = null;
	}

	private static ProjectionParameter param(String id, String type) {
		ProjectionParameter p = new ProjectionParameter();
		p.parameterid = new CSGUID(id);
		p.type = type;
		return p;
	}

	private static CSGUID register(String xml, String id) {
		CSGUID csid = new CSGUID(id);
		assertNotNull(CSFavorites.getInstance().setUserCSFromXML(xml, csid, true));
		return csid;
	}

	@Test
	public void wgs84PointGetsItsUtmCoordinateAndBack() {
		// UTM zone 38N as the user-defined CS screen writes it: WGS84 datum, transverse Mercator.
		Projection tm = new Projection();
		tm.prjid = new CSGUID("MPR_TRANSVERSE_MERCATOR");
		ArrayList<ProjectionParameter> params = new ArrayList<>(Arrays.asList(
				param("PAR_LATITUDE_OF_NATURAL_ORIGIN", "latitude"),
				param("PAR_LONGITUDE_OF_NATURAL_ORIGIN", "longitude"),
				param("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN", "scale"),
				param("PAR_FALSE_EASTING", "length"),
				param("PAR_FALSE_NORTHING", "length")));
		ArrayList<String> values = new ArrayList<>(Arrays.asList("0", "45", "0.9996", "500000", "0"));
		String xml = CSRepository.getInstance().createJCSXML("UTM 38N", null, new Datum(), tm, params, values, 0, null);
		CSGUID utm = register(xml, "CSP_UTM_38N");

		// 33.3N 44.4E lies at 38N 444140.54 E, 3684706.36 N.
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate c = Coordinate.WGS84Coordinate(33.3, 44.4, 100.0);
		assertTrue(caf.convertTo(c, utm));
		assertEquals(utm, c.csid);
		assertEquals(3684706.36, c.n(), 0.006);
		assertEquals(444140.54, c.e(), 0.006);
		assertEquals(100.0, c.h(), 1e-6);

		assertTrue(caf.toWGS84(c));
		assertEquals(33.3, c.lat(), 1e-9);
		assertEquals(44.4, c.lon(), 1e-9);
		assertEquals(100.0, c.h(), 1e-6);
	}

	@Test
	public void localCSIsTheStereographicGridAboutItsCentre() {
		// A new local CS: oblique stereographic about the stored centre, empty localization.
		CSRepository repository = CSRepository.getInstance();
		CSRepository.setLatitudeLongitude0(48.0, 11.0);
		String xml = repository.getTransfromationJCSXML(repository.getLocalCS(), null, 0);
		CSGUID local = register(xml, "CSL_TEST");

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate c = Coordinate.WGS84Coordinate(48.03, 11.05, 520.0);
		assertTrue(caf.convertTo(c, local));

		// The same grid as the app's own stereographic projection about that centre.
		Stereographic.ReturnFor expected = new Stereographic().new ReturnFor();
		Stereographic.stereographic_for(Math.toRadians(48.0), Math.toRadians(11.0), 1.0, 0, 0,
				Math.toRadians(48.03), Math.toRadians(11.05), expected);
		assertEquals(expected.NORTH, c.n(), 0.001);
		assertEquals(expected.EAST, c.e(), 0.001);
		assertEquals(520.0, c.h(), 1e-6);
	}

	@Test
	public void repositoryCSNeedsTheGeodataDatabase() {
		// Transformation lists of the repository's systems come from the downloaded geodata
		// database, which this machine lacks.
		CS cs = new CS();
		cs.csid = new CSGUID("CSP_UTM_ZONE_33N");
		cs.name = "UTM zone 33N";
		cs.type = CS.CSType.GRID;
		assertNull(CSRepository.getInstance().getTransfromationJCSXML(cs, null, 0));
	}
}
