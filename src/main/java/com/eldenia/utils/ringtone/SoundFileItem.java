package com.eldenia.utils.ringtone;

/**
 * One bundled sound: the raw resource it was built from, the file it is copied to from the
 * assets (jmtsoundsmp3/), and the preference key that holds the path of that file.
 */
public class SoundFileItem
{
	public String resource;
	public String filename;
	public String preferenceKey;

	public SoundFileItem(String resource, String filename, String preferenceKey)
	{
		this.resource = resource;
		this.filename = filename;
		this.preferenceKey = preferenceKey;
	}
}
