package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage_Sp3;

/**
 * Receives each RF spectrum message of the receiver.
 */
public interface SpectrumListener
{
	void spectrumArrived(ReceiverMessage_Sp3 spectrum);
}
