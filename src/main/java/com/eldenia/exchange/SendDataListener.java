package com.eldenia.exchange;

/**
 * Told by a sender (Bluetooth, network, Wi-Fi or FTP client) how much was sent, when it is done,
 * and of its state as text.
 */
public interface SendDataListener {
	void dataSent(int count);

	void sendFinished();

	void info(String info);
}
