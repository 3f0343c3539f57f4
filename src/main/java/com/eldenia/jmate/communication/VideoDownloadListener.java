package com.eldenia.jmate.communication;

/**
 * Told when a video download from the instrument has finished or failed.
 */
public interface VideoDownloadListener
{
	void onVideoDownloaded();

	void onVideoDownloadError(Exception error);
}
