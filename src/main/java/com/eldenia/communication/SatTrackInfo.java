package com.eldenia.communication;

/**
 * Per-satellite on/off flags of each navigation system, one slot per satellite number: GPS 1..32,
 * GLONASS frequency channels -7..6, Galileo 1..36, BeiDou 1..63, QZSS 193..202, SBAS 120..158,
 * IRNSS 1..14. Slot 0 alone stands for the whole system where only that is known.
 */
public class SatTrackInfo
{
	public boolean[] gps = new boolean[32];
	public boolean[] glo = new boolean[14];
	public boolean[] gal = new boolean[36];
	public boolean[] beidoo = new boolean[63];
	public boolean[] qzss = new boolean[10];
	public boolean[] sbas = new boolean[39];
	public boolean[] irnss = new boolean[14];
}
