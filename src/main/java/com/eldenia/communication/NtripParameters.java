package com.eldenia.communication;

public class NtripParameters {
	/**
	 * Ip адрес или хост
	 */
	public String ipAddress;
	/**
	 * Номер Ip порта или имя
	 */
	public String networkPort;
	/**
	 * Ntrip mount point
	 */
	public String mountPoint;
	/**
	 * Логин
	 */
	public String login;
	/**
	 * Пароль
	 */
	public String password;

	/**
	 * GGA строка для отправки на nstrip server
	 */
	public String gga;

	/**
	 * Номер системы координат варианты:
	 * WGS84(ITRF2008)
	 * ...
	 */
	public String refframe;

	/**
	 * передавать ли GGA строку.
	 */
	public boolean vrs;

	/**
	 * Strings start empty rather than null, and GGA sending is off.
	 */
	public NtripParameters() {
		ipAddress = "";
		networkPort = "";
		mountPoint = "";
		login = "";
		password = "";
		gga = "";
		refframe = "WGS84(ITRF2008)";
		vrs = false;
	}

	public boolean isIP() {
		for(int i=0; i<ipAddress.length(); i++) {
			final char c = ipAddress.charAt(i);
			if(c != '.' && (c<'0' || c>'9'))
				return false;
		}
		return true;
	}
}
