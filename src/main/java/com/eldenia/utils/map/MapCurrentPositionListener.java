/*
 * Lets map code read the current epoch, check whether one exists, and read a status bar message
 * setting.
 */
package com.eldenia.utils.map;

import com.eldenia.utils.communication.UtilsEpoch;

public interface MapCurrentPositionListener
{
	public UtilsEpoch getCurrentEpoch();
	public boolean hasCurrentEpoch();
	public boolean enableMessagesForStatusBarWithPreviousMessages();
}
