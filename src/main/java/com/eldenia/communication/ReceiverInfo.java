package com.eldenia.communication;

/**
 * What is known of one receiver (or other connected device): its identity as it reports it, and
 * how it is reached over a network or Bluetooth. Fields stay null where nothing is known.
 */
public class ReceiverInfo
{
	public long dbid;
	public boolean isRover;
	public String Model;
	public String Id;
	public String Board;
	public String SN;
	public String FW;
	public String antennaId;
	public String BTAddress;
	public String WiFiSSID;
	public String IPAddress;
	public String NetworkPort;
	public String Login;
	public String Password;
	public String Prompt;
	public String productId;
	public String systemId;
}
