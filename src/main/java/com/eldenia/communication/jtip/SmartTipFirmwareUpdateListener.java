package com.eldenia.communication.jtip;

/**
 * Follows a firmware upload to the smart tip.
 */
public interface SmartTipFirmwareUpdateListener
{
	void loadMessage(String message);

	void loadProgress(int percent);

	void loadFinish(boolean resultOK);
}
