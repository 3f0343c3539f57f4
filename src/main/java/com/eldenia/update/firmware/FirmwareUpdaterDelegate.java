package com.eldenia.update.firmware;

/**
 * Told by FirmwareUpdater how loading a firmware goes: a step message, the percent done, and the
 * end with the file loaded and whether it succeeded.
 */
public interface FirmwareUpdaterDelegate
{
	void loadMessage(String message);

	void loadProgress(int value);

	void loadFinish(String filename, boolean result);
}
