package com.eldenia.map.osm;

import org.osmdroid.tileprovider.modules.IArchiveFile;

/**
 * Abstract IArchiveFile with no members of its own. Subclasses supply every method.
 */
public abstract class JustinFileArchive implements IArchiveFile {

}
