package com.eldenia.communication;


/**
 * Follows the download of a file from the receiver's memory.
 */
public interface DownloadFileListener
{
	/** @return false to refuse the download */
	boolean downloadStarted(String fileName);

	void progress(int downloaded);

	boolean isCanceled();

	void downloadFinished(String fileName, boolean isSuccess);
}
