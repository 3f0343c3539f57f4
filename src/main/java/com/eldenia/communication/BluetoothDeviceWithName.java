package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;

/**
 * One entry of a BluetoothEnumerator: the device and the name it is listed under.
 */
public class BluetoothDeviceWithName
{
	public BluetoothDevice device;
	public String name;

	public BluetoothDeviceWithName(BluetoothDevice device, String name)
	{
		this.device = device;
		this.name = name;
	}
}
