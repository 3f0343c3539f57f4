// Stand-in for BluetoothNotSupportedException of the Bosch GLM 100C "easy connect" device SDK, which no
// registry serves: thrown when the device has no Bluetooth adapter.
package com.bosch.glm100c.easy_connect.exc;

public class BluetoothNotSupportedException extends Exception {
	public BluetoothNotSupportedException() {
		super("Bluetooth is not supported on this device");
	}
}
