package com.eldenia.map.osm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.wms.WMSEndpoint;
import org.osmdroid.wms.WMSLayer;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The OSM map's offline and WMS tiles: a user .sqlitedb tile file as the OSM map registers it,
 * and the GetMap request of a WMS layer.
 */
@RunWith(RobolectricTestRunner.class)
public class OsmTileSourcesTest {

	@Test
	public void sqlitedbFileServesItsTilesOnly() throws Exception {
		File file = new File(Files.createTempDirectory("tiles").toFile(), "area.sqlitedb");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE tiles (x INTEGER, y INTEGER, z INTEGER, s INTEGER, image BLOB)");
		// z holds 17 minus the zoom level: this is tile 5/3 at zoom 4.
		db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, 0, ?)", new Object[]{5, 3, 13, new byte[]{1, 2, 3}});
		db.close();

		// As JavadOsmMapFragment registers it for the TILED mode.
		ArchiveFileFactory.registerArchiveFileProvider(JustinFileArchive.class, "sqlitedb");
		IArchiveFile archive = ArchiveFileFactory.getArchiveFile(file);
		assertTrue(archive instanceof JustinFileArchive);
		try (InputStream in = archive.getInputStream(TileSourceFactory.MAPNIK, MapTileIndex.getTileIndex(4, 5, 3))) {
			byte[] read = new byte[3];
			assertEquals(3, in.read(read));
			assertArrayEquals(new byte[]{1, 2, 3}, read);
		}
		// The same x/y at a zoom the file lacks, and a tile beside it, are not there.
		assertNull(archive.getInputStream(TileSourceFactory.MAPNIK, MapTileIndex.getTileIndex(5, 5, 3)));
		assertNull(archive.getInputStream(TileSourceFactory.MAPNIK, MapTileIndex.getTileIndex(4, 5, 4)));
		archive.close();
		assertNull(archive.getInputStream(TileSourceFactory.MAPNIK, MapTileIndex.getTileIndex(4, 5, 3)));
	}

	@Test
	public void wmsTileIsAskedInWebMercatorEvenWhenTheLayerOffersDegrees() {
		WMSEndpoint endpoint = new WMSEndpoint();
		endpoint.setBaseurl("http://127.0.0.1/wms?map=a");
		WMSLayer layer = new WMSLayer();
		layer.setName("roads");
		layer.getSrs().add("EPSG:4326");
		String url = MercatorWmsTileSource.createFrom(endpoint, layer).getTileURLString(MapTileIndex.getTileIndex(1, 1, 0));
		assertTrue(url, url.startsWith("http://127.0.0.1/wms?map=a&SERVICE=WMS&REQUEST=GetMap&VERSION=1.1.1&LAYERS=roads&"));
		assertTrue(url, url.contains("&SRS=EPSG:3857&BBOX=0.000000000,0.000000000,20037508.34278924"));
	}
}
