package com.eldenia.communication.receivermessages;

/**
 * Signal-to-noise ratios of the C/A on L1 signal, one byte per satellite in the order of the current
 * satellite list; parsing is inherited from ReceiverMessage_Snr.
 */
public class ReceiverMessage_EC extends ReceiverMessage_Snr
{
	public ReceiverMessage_EC()
	{
		id = "EC";
		index = 0;
	}
}
