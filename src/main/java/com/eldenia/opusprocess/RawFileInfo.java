package com.eldenia.opusprocess;

/**
 * What FileAnalizerJPS and FileAnalizerRinex read from a raw file: antenna, height and whether the
 * observation span is short enough for a rapid solution. Fields are null when not found.
 */
public class RawFileInfo
{
	public String antennaId;
	public String antennaHgt;
	public boolean isSlantHeight;
	public String antennaVerticalOffset;
	public boolean isRapid;
}
