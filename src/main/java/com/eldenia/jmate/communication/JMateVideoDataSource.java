/*
 * MediaDataSource that serves video from a fixed 1 MiB in-memory buffer filled by
 * videoDataArrived, with the same bytes also written to jmate00011.mp4 in the app folder.
 * downloadVideo registers this object as JMateModel's video handler on a background thread and
 * polls every 200 ms until the buffer is full enough. It then calls the listener's
 * onVideoDownloaded, or onVideoDownloadError if the thread fails. Readers see only bytes already
 * received, and data past the buffer's end is dropped.
 */
package com.eldenia.jmate.communication;

import android.media.MediaDataSource;
import android.util.Log;

import com.eldenia.utils.FileFunctions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;

public class JMateVideoDataSource extends MediaDataSource
		implements JMateVideoHandler {
	final int BUFFER_SIZE = 1024*1024;
	volatile boolean isDownloading;
	private volatile byte[] _videoBuffer;
	volatile int _positionInBuffer = 0;
	volatile VideoDownloadListener _listener;
	boolean _isWriteToFile = true;
	BufferedOutputStream _fos;
	boolean _isPrepare = true;
	/**
	 * Equal to BUFFER_SIZE, so the download counts as done only when the buffer is completely
	 * filled.
	 */
	int ENOUGH_DATA = BUFFER_SIZE;
	
	public JMateVideoDataSource() {
		_videoBuffer = new byte[BUFFER_SIZE];
		_positionInBuffer = 0;
		isDownloading = false;
		_isPrepare = true;
	}

	@Override
	public synchronized void close() throws IOException { }

	Runnable downloadVideoRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				JMateModel.getInstance().setVideoDataHandler(JMateVideoDataSource.this);

				while (!isEnough()) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						break;
					}
				}
				_listener.onVideoDownloaded();
			} catch (Exception exc) {
				_listener.onVideoDownloadError(exc);
			} finally {
				isDownloading = false;
			}
		}
	};

	/**
	 * Returns at once while a download is running; otherwise it opens a fresh output file and
	 * starts the wait thread.
	 */
	public void downloadVideo(VideoDownloadListener listener) {
		if (isDownloading)
			return;
		_listener = listener;
		if (_isWriteToFile) {
			File file = new File(FileFunctions.getAppFolder(), "jmate00011.mp4");
			if (file.exists())
				FileFunctions.deleteFile(file);
			try {
				_fos = new BufferedOutputStream(FileFunctions.newFileOutputStream(file));
			} catch (IOException e) {
				e.printStackTrace();
				_fos = null;
			}
		}
		new Thread(downloadVideoRunnable).start();
		isDownloading = true;
	}

	/**
	 * The size given to the media player is only the number of bytes received so far.
	 */
	public synchronized long getSize() {
		synchronized (_videoBuffer) {
			return _positionInBuffer;
		}
	}
	
	@Override
	public boolean isEnough() { return _positionInBuffer >= ENOUGH_DATA; }
	
	@Override
	public boolean isFull() { return _positionInBuffer >= BUFFER_SIZE-1; }

	/**
	 * Clamps the request to the bytes received: with 1000 bytes buffered, position 900 and size
	 * 200 copy 100 bytes, and position 1000 copies 0.
	 */
	public synchronized int readAt(long position, byte[] buffer, int offset, int size) {
		synchronized (_videoBuffer) {
			Log.d("VD", "read:"+position+":"+size);
			if (position+size > _positionInBuffer) {
				size = _positionInBuffer-(int)position;
				if (size < 0)
					size = 0;
				
				Log.d("VD", "read:size="+size);
			}

			System.arraycopy(_videoBuffer, (int)position, buffer, offset, size);
			return size;
		}
	}

	@Override
	public void videoDataArrived(byte[] data) {
		try {
			if (_fos != null) {
				_fos.write(data);
				_fos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Appends up to the remaining capacity; once the buffer is full, later data reaches only
		// the file.
		synchronized (_videoBuffer) {
			int itemsToCopy = data.length;
			if (itemsToCopy + _positionInBuffer > BUFFER_SIZE)
				itemsToCopy = BUFFER_SIZE - _positionInBuffer;
			if (itemsToCopy==0)
				return;
			Log.d("VD", "arrived:"+data.length);
		System.arraycopy(data, 0, _videoBuffer, _positionInBuffer, itemsToCopy);
		_positionInBuffer += itemsToCopy;
		}
	}
}
