package com.eldenia.communication;

/**
 * The receiver as a base that serves its corrections over the network: the TCP server (port,
 * password, messages on ports a..e), the TCP-out server, the NetHub client and the NTRIP server.
 */
public class RCVBaseParameters
{
	public String ipAddress = "";

	public boolean tcp_on = false;
	public String tcp_networkPort = "";
	public String tcp_password = "";
	public String[] tcp_corrections = {"", "", "", "", ""};

	public boolean tcpo_on = false;
	public String tcpo_networkPort = "";
	public String[] tcpo_corrections = {"", "", "", "", ""};

	public boolean _nethub_on = false;
	public RCVParameters _nethub;

	public boolean _ntripserver_on = false;
	public NtripServerParameters _ntripserver;
}
