package com.eldenia.communication;


/**
 * Progress of a long receiver or instrument operation, as the text the device reports (a percent).
 */
public interface ProgressListener
{
	void percent(String percent);
}
