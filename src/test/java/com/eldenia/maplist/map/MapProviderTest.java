package com.eldenia.maplist.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;


import com.eldenia.map.MapFragmentCreator;
import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.maplist.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.MapSettings.MapProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The map provider choice: MapProviderActivity over MapSettings.ini, and the fragment that
 * MapFragmentCreator builds for the stored provider. There are no Play services here.
 */
@RunWith(RobolectricTestRunner.class)
public class MapProviderTest {

	File _ini;

	@Before
	public void setUp() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).create().get();
		FileFunctions.setStorageLocation(1, null, null);
		MapSettings.freeInstance();
		_ini = new File(FileFunctions.getSettingsFolder(), "MapSettings.ini");
	}

	@Test
	public void screenFallsBackToOsmWithoutPlayServicesAndStoresUserTiles() {
		TextFile.saveTextFile(_ini, "[MapProvider]\nMapProvider=1\n");
		MapProviderActivity screen = Robolectric.buildActivity(MapProviderActivity.class).setup().get();

		// Google is stored, but without Play services the screen shows OpenStreetMap and offers no Google.
		assertTrue(((RadioButton) screen.findViewById(R.id.radioOpenStreetMap)).isChecked());
		assertFalse(screen.findViewById(R.id.radioGoogleMaps).isEnabled());

		screen.findViewById(R.id.radioUserTiledMap).performClick();
		((EditText) screen.findViewById(R.id.editUserTiledMapFilename)).setText("/maps/area.sqlitedb");
		screen.findViewById(R.id.buttonApply).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		IniFile ini = new IniFile();
		assertTrue(ini.readIniFile(_ini));
		assertEquals(2, ini.extractIniValueInt("MapProvider", "MapProvider", 0));
		assertEquals(1, ini.extractIniValueInt("OSM", "OSMMode", 0));
		assertEquals("/maps/area.sqlitedb", ini.extractIniValue("UserMapTile", "FileNameTile", ""));
	}

	@Test
	public void storedProviderCodesPickTheFragment() {
		// No file yet: the default Google falls back too.
		assertTrue(MapFragmentCreator.createMapFragment(null) instanceof JavadOsmMapFragment);
		// An unknown code means Google; it and Yandex fall back to OSM, and the fallback is saved.
		for (String code : new String[]{"0", "4"}) {
			TextFile.saveTextFile(_ini, "[MapProvider]\nMapProvider=" + code + "\n");
			MapSettings.freeInstance();
			assertTrue(code, MapFragmentCreator.createMapFragment(null) instanceof JavadOsmMapFragment);
			IniFile ini = new IniFile();
			ini.readIniFile(_ini);
			assertEquals(code, 2, ini.extractIniValueInt("MapProvider", "MapProvider", 0));
		}
		// CAD drawings go on the OSM map; no background is the own canvas.
		TextFile.saveTextFile(_ini, "[MapProvider]\nMapProvider=7\n");
		MapSettings.freeInstance();
		assertEquals(MapProvider.CAD, MapSettings.getInstance().getMapProvider());
		assertTrue(MapFragmentCreator.createMapFragment(null) instanceof JavadOsmMapFragment);
		TextFile.saveTextFile(_ini, "[MapProvider]\nMapProvider=6\n");
		MapSettings.freeInstance();
		assertTrue(MapFragmentCreator.createMapFragment(null) instanceof JavadCanvasMapFragment);
	}
}
