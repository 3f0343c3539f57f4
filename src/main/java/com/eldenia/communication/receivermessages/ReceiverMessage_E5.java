package com.eldenia.communication.receivermessages;

/**
 * Signal-to-noise ratios of the L5 signal, one byte per satellite in the order of the current
 * satellite list; parsing is inherited from ReceiverMessage_Snr.
 */
public class ReceiverMessage_E5 extends ReceiverMessage_Snr
{
	public ReceiverMessage_E5()
	{
		id = "E5";
		index = 4;
	}
}
