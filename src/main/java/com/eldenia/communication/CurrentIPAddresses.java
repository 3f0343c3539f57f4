package com.eldenia.communication;

/**
 * The addresses the receiver's network interfaces hold now (empty when an interface reported none).
 */
public class CurrentIPAddresses
{
	public String lanIP = "";
	public String wlanIP = "";
	public String gprsIP = "";
}
