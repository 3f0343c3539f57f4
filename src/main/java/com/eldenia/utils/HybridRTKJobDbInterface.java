package com.eldenia.utils;

/**
 * What the receiver file manager asks of the open job (JobDB): the names of the raw files logged
 * for the job's Hybrid RTK points.
 */
public interface HybridRTKJobDbInterface
{
	String[] getHybridRTKFilenames();
}
