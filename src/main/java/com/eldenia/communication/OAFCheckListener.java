package com.eldenia.communication;


/**
 * Told the days left until the receiver's options (OAF) expire, once they have been checked.
 */
public interface OAFCheckListener
{
	void oafChecked(int daysTillExpiration);
}
