package com.eldenia.communication.receivermessages;

/**
 * Signal-to-noise ratios of the L1C signal, one byte per satellite in the order of the current
 * satellite list; parsing is inherited from ReceiverMessage_Snr.
 */
public class ReceiverMessage_ElC extends ReceiverMessage_Snr
{
	public ReceiverMessage_ElC()
	{
		id = "El";
		index = 5;
	}
}
