package com.eldenia.jmate.communication;

/**
 * Told when the answer to a command has arrived.
 */
public interface JMateRTListener
{
	void messageArrived(JMateCommandAndAnswer commandAndAnswer);
}
