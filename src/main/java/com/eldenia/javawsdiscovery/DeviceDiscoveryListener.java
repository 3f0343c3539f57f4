package com.eldenia.javawsdiscovery;

/**
 * Told of each device that answers a discovery probe, and of its name once it is known.
 */
public interface DeviceDiscoveryListener
{
	void deviceIPFound(String url);

	void deviceNameFound(String url, String name);
}
