package com.eldenia.communication;

/**
 * Cellular (GPRS) settings of the receiver's modem: dial-up number, user, password, APN, SIM slot,
 * hot start, PIN and network registration mode.
 */
public class GPRSSettings
{
	public String dialupNumber = "";
	public String userName = "";
	public String password = "";
	public String APN = "";
	public int simCard = 1;
	public boolean isHotStart = false;
	public String pinCode = "";
	public String registrationMode = "";
}
