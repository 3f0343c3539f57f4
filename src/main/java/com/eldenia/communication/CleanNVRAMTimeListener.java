package com.eldenia.communication;


/**
 * Told the milliseconds waited so far while the receiver clears its NVRAM.
 */
public interface CleanNVRAMTimeListener
{
	/** @return false to stop waiting */
	boolean waitingTime(long time);
}
