/*
 * Holds the fields of one device connection, and converts its three enums to and from the text
 * stored in configuration files.
 */
package com.eldenia.communication;

public class ConnectionConfiguration
{
	public enum DeviceType {
		GPS,
		TS,
		JMATE 
	}

	public enum ConnectionType {
		UNKNOWN,
		BLUETOOTH,
		WIFI_AP,
		WIFI_NETWORK,
		ETHERNET
	}
	
	public enum TSType {
		LEICA,
		SOKKIA,
		NIKON,
		JAVAD,
		S910,
		EMULATOR
	}
	
	public String name;
	public DeviceType deviceType;
	public ConnectionType connectionType;
	public String bt_address;	// Bluetooth
	public String bt_name;
	public String ip_address;		// IP address
	public String port;
	public String login;
	public String password;
	public String Model;		
	public String Id;
	public String Board;
	public String SSID;
	public TSType tsType;

	/**
	 * Every string starts empty, but tsType is not assigned and stays null until set.
	 */
	public ConnectionConfiguration()
	{
		name = "";
		deviceType = DeviceType.GPS;
		connectionType = ConnectionType.UNKNOWN;
		bt_address = "";
		bt_name = "";
		ip_address = "";
		port = "";
		login = "";
		password = "";
		Model = "";
		Id = "";
		Board = "";
		SSID = "";
	}


	/**
	 * Matches ignore case, so "ts" gives TS. Any unmatched text, including an empty string, gives
	 * GPS.
	 */
	public static DeviceType stringToDeviceType(String devicetype)	{
		if(devicetype.compareToIgnoreCase("GPS") == 0)
			return DeviceType.GPS;

		if(devicetype.compareToIgnoreCase("TS") == 0)
			return DeviceType.TS;

		if(devicetype.compareToIgnoreCase("JMATE") == 0)
			return DeviceType.JMATE;	

		return DeviceType.GPS;
	}
	
	
	public static String deviceTypeToString(DeviceType devicetype) {	
	    switch ( devicetype ) {
	      case GPS:
	        return "GPS";
	      case TS:
	        return "TS";
	      case JMATE:
	        return "JMATE";
	    }
		return "";
	}
	
	/**
	 * "WIFI" maps to WIFI_NETWORK. Any other text maps to BLUETOOTH, so UNKNOWN, which is written
	 * as "", reads back as BLUETOOTH.
	 */
	public static ConnectionType stringToConnectionType(String connectiontype)	{
		if(connectiontype.compareToIgnoreCase("BLUETOOTH") == 0)
			return ConnectionType.BLUETOOTH;

		if(connectiontype.compareToIgnoreCase("ETHERNET") == 0)
			return ConnectionType.ETHERNET;

		if(connectiontype.compareToIgnoreCase("WIFI_AP") == 0)
			return ConnectionType.WIFI_AP;

		if(connectiontype.compareToIgnoreCase("WIFI") == 0)
			return ConnectionType.WIFI_NETWORK;
		return ConnectionType.BLUETOOTH;
	}

	/**
	 * WIFI_NETWORK is written as "WIFI", the text stringToConnectionType maps back to it.
	 */
	public static String connectionTypeToString(ConnectionType type) {
	    switch ( type ) {
	      case ETHERNET:
	        return "ETHERNET";
	      case UNKNOWN:
	        return "";
	      case WIFI_NETWORK:
		    return "WIFI";
	      case WIFI_AP:
		    return "WIFI_AP";
	      case BLUETOOTH:
	    	return "BLUETOOTH";
	    }
		return "";
	}
	
	/**
	 * No branch tests JAVAD, so "JAVAD", like any unmatched text, gives LEICA.
	 */
	public static TSType stringToTSType(String tstype)	{
		if(tstype.compareToIgnoreCase("LEICA") == 0)
			return TSType.LEICA;

		if(tstype.compareToIgnoreCase("SOKKIA") == 0)
			return TSType.SOKKIA;

		if(tstype.compareToIgnoreCase("NIKON") == 0)
			return TSType.NIKON;

		if(tstype.compareToIgnoreCase("S910") == 0)
			return TSType.S910;
		
		if(tstype.compareToIgnoreCase("EMULATOR") == 0)
			return TSType.EMULATOR;
		
		return TSType.LEICA;
	}

	public static String tsTypeToString(TSType type) {

	    // JAVAD has no case and leaves the switch, returning "".
	    switch ( type ) {
	      case LEICA:
	        return "LEICA";
	      case SOKKIA:
	        return "SOKKIA";
	      case NIKON:
	        return "NIKON";
	      case S910:
		      return "S910";
	      case EMULATOR:
	    	  	return "EMULATOR";
	    }
		return "";
	}
	

}
