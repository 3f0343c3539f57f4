package com.eldenia.survey.ntripclient;

/**
 * Wi-Fi settings of a base's correction source, as ServerSettings keeps them in [RCVBASE_WLAN].
 */
public class WLANSettings {
	public enum DHCP {
		OFF,
		CLIENT,
		SERVER
	}

	public DHCP dhcp = DHCP.OFF;
	public String IP = "";
	public String Mask = "";
	public String Gateway = "";
	public String SSID = "";
	public String Password = "";
	public String WLANAPMode = "";
}
