package com.eldenia.communication;


/**
 * Receives each finished epoch of the receiver.
 */
public interface NewEpochListener
{
	void onNewEpoch(GPSEpoch epoch);
}
