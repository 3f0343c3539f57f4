package com.eldenia.justinlink_exchange;

import java.net.URL;

/**
 * A device found on the network, or a job on such a device: where it is reached, its name and,
 * for a job, its GUID.
 */
public class JustinLinkDevice
{
	public enum Type
	{
		DEVICE,
		JOB
	}

	public Type type = Type.DEVICE;
	public URL url;
	public String name;
	public String guid;

	@Override
	public String toString()
	{
		return name;
	}
}
