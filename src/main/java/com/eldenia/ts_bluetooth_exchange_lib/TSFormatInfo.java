package com.eldenia.ts_bluetooth_exchange_lib;

import java.util.Locale;

/**
 * An output format of the total station: its name, its index there and the two further numbers
 * of the station's format list.
 */
public class TSFormatInfo
{
	public String name;
	public int index;
	public int n2;
	public int n3;

	/**
	 * The file extension for data in this format: the format's name in lower case, letters and
	 * digits only (".gsi" for GSI); ".txt" when nothing of the name is left.
	 */
	public String getExtension()
	{
		String ext = name == null ? "" : name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
		return "." + (ext.length() > 0 ? ext : "txt");
	}
}
