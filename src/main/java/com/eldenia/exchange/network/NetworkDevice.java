package com.eldenia.exchange.network;

import java.net.InetAddress;

/**
 * A device found on the local network: its name and address.
 */
public class NetworkDevice {
	public String name;
	public InetAddress address;
}
