package com.eldenia.communication;

/**
 * Limits of a UHF modem model: output power in dBm and frequency range in Hz.
 */
public class ModemInfo
{
	public int minDbm;
	public int maxDbm;
	public double minFrequency;
	public double maxFrequency;
}
