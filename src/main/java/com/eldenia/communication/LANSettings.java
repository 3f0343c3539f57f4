package com.eldenia.communication;

/**
 * Wired network settings of the receiver: address, mask, gateway and DHCP role.
 */
public class LANSettings
{
	public enum DHCP
	{
		OFF,
		CLIENT,
		SERVER
	}

	public String IP = "";
	public String Mask = "";
	public String Gateway = "";
	public DHCP dhcp = DHCP.OFF;
}
