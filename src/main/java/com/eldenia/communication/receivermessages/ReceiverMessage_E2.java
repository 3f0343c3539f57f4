package com.eldenia.communication.receivermessages;

/**
 * Signal-to-noise ratios of the P on L2 signal, one byte per satellite in the order of the current
 * satellite list; parsing is inherited from ReceiverMessage_Snr.
 */
public class ReceiverMessage_E2 extends ReceiverMessage_Snr
{
	public ReceiverMessage_E2()
	{
		id = "E2";
		index = 2;
	}
}
