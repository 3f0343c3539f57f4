package com.eldenia.communication;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Connection events of a device reached over Bluetooth or a TCP socket.
 */
public interface DeviceConnectionListener
{
	void connectionPrompt(String message);

	void connectedOK(BluetoothSocket socket);

	void connectedOK(MySocketClient socketClient);

	void connectedLoginError(MySocketClient socketClient, String message);

	void connectedError(IOException e);

	void disconnected();
}
