package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage_ms;

/**
 * Receives each UHF band scan result of the receiver's internal modem.
 */
public interface UHFSpectrumListener
{
	void uhfSpectrumArrived(ReceiverMessage_ms spectrum);
}
