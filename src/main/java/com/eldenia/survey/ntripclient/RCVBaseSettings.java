package com.eldenia.survey.ntripclient;

/**
 * Settings of a base's correction outputs (the [RCVBASE] section of ServerSettings): the static
 * IP ports, the NetHub and NTRIP server links, the client that runs beside them and the
 * modem/LAN/Wi-Fi settings of the base.
 */
public class RCVBaseSettings {
	public enum ClientType {
		OFF,
		NTRIP,
		RCV
	}

	public String _address = "";

	public boolean _tcp_on = true;
	public int _tcp_port = 8002;
	public String _tcp_password = "";
	public String _tcp_corrections[] = new String[5];

	public boolean _tcpo_on = true;
	public int _tcpo_port = 8010;
	public String _tcpo_corrections[] = new String[5];

	public boolean _nethub_on = false;
	public RCVSettings _nethub = null;

	public boolean _ntripserver_on = false;
	public NtripServerSettings _ntripserver = null;

	public ClientType _client_type = ClientType.OFF;

	public boolean _set_gprs = false;
	public GPRSSettings _gprs = new GPRSSettings();
	public LANSettings _lan = new LANSettings();
	public WLANSettings _wlan = new WLANSettings();

	public RCVBaseSettings() {
		for (int i = 0; i < _tcp_corrections.length; i++)
			_tcp_corrections[i] = "";
		for (int i = 0; i < _tcpo_corrections.length; i++)
			_tcpo_corrections[i] = "";
	}
}
