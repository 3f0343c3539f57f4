// Stand-in for FFmpegMediaPlayer (wseemann FFmpegMediaPlayer library), which no registry serves. It
// hands every call on to android.media.MediaPlayer, so it plays what the platform player plays;
// a stream that player cannot open ends in the error listener.
package wseemann.media;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class FFmpegMediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(FFmpegMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(FFmpegMediaPlayer mp, int what, int extra);
	}

	public final MediaPlayer _player = new MediaPlayer();

	public void setOnPreparedListener(final OnPreparedListener listener) {
		_player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(FFmpegMediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		_player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener.onError(FFmpegMediaPlayer.this, what, extra);
			}
		});
	}

	public void setDataSource(String path) throws IOException {
		_player.setDataSource(path);
	}

	public void setSurface(Surface surface) {
		_player.setSurface(surface);
	}

	public void prepareAsync() {
		_player.prepareAsync();
	}

	public void start() {
		_player.start();
	}

	public void pause() {
		_player.pause();
	}

	public void stop() {
		_player.stop();
	}

	public void reset() {
		_player.reset();
	}

	public void release() {
		_player.release();
	}

	public boolean isPlaying() {
		return _player.isPlaying();
	}
}
