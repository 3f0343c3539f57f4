package com.eldenia.utils;

/**
 * Told by MultipartUtility.addFilePart how many bytes of the file it has written so far.
 */
public interface MultipartUtilityListener
{
	void progressPercent(long bytesWritten);
}
