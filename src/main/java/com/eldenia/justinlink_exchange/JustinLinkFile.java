package com.eldenia.justinlink_exchange;

import java.net.URL;

/**
 * A file of a job on a device: the device, the file's path there and its size in bytes.
 */
public class JustinLinkFile
{
	public URL url;
	public String filepath;
	public long filesize;
}
