package com.eldenia.exchange.network;

import java.net.InetAddress;

/**
 * Told by NetworkFinder of each device that answers on the local network.
 */
public interface FindDeviceInterface {
	void deviceIPAndNameFound(InetAddress inetAddress, String deviceName);
}
