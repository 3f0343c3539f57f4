package com.eldenia.communication;

/**
 * Raw bytes read from or written to a connected device.
 */
public interface DeviceDataListener
{
	void dataArrived(byte[] data);

	void dataSent(byte[] data, int offset, int size);
}
