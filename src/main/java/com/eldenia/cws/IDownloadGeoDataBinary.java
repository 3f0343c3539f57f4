package com.eldenia.cws;

import com.eldenia.cs.CSGUID;

/**
 * Asks the user to download a geodata file (a geoid or grid) that a coordinate system needs.
 */
public interface IDownloadGeoDataBinary {
	public boolean askDownloadGeoDataBinary(String fileNameToLoad, CSGUID csid);
	/**
	 * The object to wait on until the download ends.
	 */
	public String getWaitMutex();
}
