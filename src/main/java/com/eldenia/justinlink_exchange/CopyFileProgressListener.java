package com.eldenia.justinlink_exchange;

/**
 * Progress of a file download from a device, in percent.
 */
public interface CopyFileProgressListener
{
	void updatePercent(int percent);
}
