package com.eldenia.map.osm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.MapTileIndex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/**
 * Reads map tiles from a .sqlitedb file: table tiles(x, y, z, s, image), where z holds 17 minus
 * the zoom level and image the tile picture. The file names no tile source, so every source is
 * served from the same tiles.
 */
public class JustinFileArchive implements IArchiveFile {

    public SQLiteDatabase _database;

    @Override
    public void init(File pFile) throws Exception {
        _database = SQLiteDatabase.openDatabase(pFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Returns null when the tile is not in the file or the file cannot be read.
     */
    @Override
    public InputStream getInputStream(ITileSource pTileSource, long pMapTileIndex) {
        if (_database == null) return null;
        Cursor cursor = null;
        try {
            cursor = _database.rawQuery("SELECT image FROM tiles WHERE x = ? AND y = ? AND z = ?",
                    new String[]{String.valueOf(MapTileIndex.getX(pMapTileIndex)),
                            String.valueOf(MapTileIndex.getY(pMapTileIndex)),
                            String.valueOf(17 - MapTileIndex.getZoom(pMapTileIndex))});
            if (cursor.moveToFirst()) {
                byte[] image = cursor.getBlob(0);
                if (image != null) return new ByteArrayInputStream(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    @Override
    public void close() {
        if (_database != null) _database.close();
        _database = null;
    }

    /**
     * The file stores no tile source names.
     */
    @Override
    public Set<String> getTileSources() {
        return Collections.emptySet();
    }

    /**
     * The tiles carry no source, so they are always served whatever the source asked for.
     */
    @Override
    public void setIgnoreTileSource(boolean pIgnoreTileSource) {
    }
}
