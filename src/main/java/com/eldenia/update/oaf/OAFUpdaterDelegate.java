package com.eldenia.update.oaf;

/**
 * Told by OAFUpdater how an OAF (receiver options file) update goes: whether a new OAF is ready,
 * the moment before the receiver's NVRAM is cleared, and the end result.
 */
public interface OAFUpdaterDelegate
{
	void checkOAFResult(boolean oafReady, String errorDescription);

	void beforeCleanNVRAM();

	void loadOAFResult(boolean success, String errorDescription);
}
