package com.eldenia.update.firmware;

/**
 * One firmware offered on the update site ("stable" or "latest"): its version, date and path
 * there. Fields stay null when the site lists none.
 */
public class FirmwareVersionInfo
{
	public String name;
	public String version;
	public String date;
	public String path;

	public FirmwareVersionInfo(String name)
	{
		this.name = name;
	}
}
