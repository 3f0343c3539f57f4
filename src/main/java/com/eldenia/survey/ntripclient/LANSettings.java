package com.eldenia.survey.ntripclient;

/**
 * LAN settings of a base's correction source, as ServerSettings keeps them in [RCVBASE_LAN].
 */
public class LANSettings {
	public enum DHCP {
		OFF,
		CLIENT,
		SERVER
	}

	public DHCP dhcp = DHCP.OFF;
	public String IP = "";
	public String Mask = "";
	public String Gateway = "";
}
