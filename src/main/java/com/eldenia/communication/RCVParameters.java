package com.eldenia.communication;

/**
 * The receiver's RCV client (corrections from another receiver over TCP): address or host name,
 * port, login and password as NtripParameters has them, and the raw mode ("on"/"off").
 */
public class RCVParameters extends NtripParameters
{
	public String raw = "off";
}
