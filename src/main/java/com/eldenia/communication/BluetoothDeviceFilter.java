package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;

/**
 * Decides which found Bluetooth devices a BluetoothEnumerator lists.
 */
public interface BluetoothDeviceFilter
{
	boolean isOkDevice(BluetoothDevice device, String name);
}
