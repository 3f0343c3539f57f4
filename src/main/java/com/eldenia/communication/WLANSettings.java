package com.eldenia.communication;

/**
 * Wi-Fi settings of the receiver: address, mask, gateway, DHCP role, the access point's SSID (set
 * and current), its security mode and password, and the Wi-Fi mode.
 */
public class WLANSettings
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
	public String SSID = "";
	public String CurSSID = "";
	public String WLANAPMode = "";
	public String Password = "";
	public String mode = "";
}
