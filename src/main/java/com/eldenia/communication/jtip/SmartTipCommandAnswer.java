package com.eldenia.communication.jtip;

/**
 * The smart tip's answer to one command: its data bytes, and whether no valid answer came.
 */
public class SmartTipCommandAnswer
{
	public byte[] answer;
	public boolean isError;

	public SmartTipCommandAnswer(byte[] answer, boolean isError)
	{
		this.answer = answer;
		this.isError = isError;
	}
}
