/*
 * Plain record of a media file row; mediaType defaults to UNKNOWN rather than null.
 */
package com.eldenia.storage;

public class MediaFileInfo {
	public enum MediaType { UNKNOWN, IMAGE, AUDIO, FILE }

	public long dbid;
	public int pointid;
	public int pointtype;
	public String filename;
	public MediaType mediaType = MediaType.UNKNOWN;
}
