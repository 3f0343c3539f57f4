package com.eldenia.opusprocess;

import com.eldenia.utils.MultipartUtilityListener;

/**
 * Told by a running OPUS or DPOS process, or a file analysis, how far it has got.
 * progressPercent (from MultipartUtilityListener) receives a position in the units set by
 * progressMax; isCanceled is polled to stop early.
 */
public interface OpusProcessListener extends MultipartUtilityListener
{
	boolean isCanceled();

	void progressMax(long max);

	void progressText(String text);
}
