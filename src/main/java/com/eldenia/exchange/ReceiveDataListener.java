package com.eldenia.exchange;

/**
 * Told by a receiver (Bluetooth, network, Wi-Fi or FTP server) when receiving starts and ends, of
 * each block that arrives, and of its state as text.
 */
public interface ReceiveDataListener {
	void receiveStarted();

	void dataArrived(byte[] data);

	void receiveFinished();

	void info(String info);
}
