package com.eldenia.photoaudio.imagepager;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One tile of a point's media grid: a photo, an audio note, or the "take photo" and "record new"
 * tiles, with the file (or the tile's label) and the bitmap shown for it.
 */
public class MediaItem {
	public File filename;
	public Bitmap bitmap;
	public boolean isImage;
	public boolean isAudio;
	public boolean isTakePhoto;
	public boolean isRecordAudio;
}
