package com.eldenia.communication;


/**
 * Progress of a radio modem's reboot, in percent of the longest wait.
 */
public interface HPTModemRebootListener
{
	void percent(float percent);
}
