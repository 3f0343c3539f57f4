/*
 * Callback that reports whether a file download finished successfully.
 */
package com.eldenia.csrepository;

public interface DownloadResultListener {
	/**
	 * GeoDataUpdater calls this only with true, after a binary download completes.
	 */
	public void downloadComplete(boolean bSuccessfull);
}
