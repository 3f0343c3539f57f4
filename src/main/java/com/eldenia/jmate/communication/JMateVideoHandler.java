package com.eldenia.jmate.communication;

/**
 * Receives the video bytes the instrument streams, and says when it holds enough or is full.
 */
public interface JMateVideoHandler
{
	void videoDataArrived(byte[] data);

	boolean isEnough();

	boolean isFull();
}
