package com.eldenia.communication.receivermessages;

/**
 * Signal-to-noise ratios of the L2C signal, one byte per satellite in the order of the current
 * satellite list; parsing is inherited from ReceiverMessage_Snr.
 */
public class ReceiverMessage_E3 extends ReceiverMessage_Snr
{
	public ReceiverMessage_E3()
	{
		id = "E3";
		index = 3;
	}
}
