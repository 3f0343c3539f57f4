package com.eldenia.exchange.audio;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Turns bytes into FSK audio. Each appendData call becomes one burst on a worker thread: a mark
 * preamble, the bytes as UART frames, a short mark tail and a silence the decoder takes for the
 * end of the burst. The samples go to the callback in 8-bit and in 16-bit PCM.
 */
public class FSKEncoder {
	public static final int PREAMBLE_BITS = 16;
	public static final int TAIL_BITS = 4;
	public static final int SILENCE_BITS = 8;
	public static final double AMPLITUDE = 0.7 * Short.MAX_VALUE;

	public interface FSKEncoderCallback {
		/**
		 * newData holds unsigned 8-bit samples and newDataShort 16-bit samples of the same signal,
		 * interleaved when the config is stereo.
		 */
		void encoded(byte[] newData, short[] newDataShort);
	}

	public FSKConfig _config;
	public FSKEncoderCallback _callback;
	public LinkedBlockingQueue<byte[]> _queue = new LinkedBlockingQueue<>();
	public volatile boolean _running = true;
	public Thread _thread;
	/**
	 * Phase of the tone, carried from bit to bit so the signal has no jumps.
	 */
	public double _phase = 0;

	public FSKEncoder(FSKConfig config, FSKEncoderCallback callback) {
		_config = config;
		_callback = callback;
		_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (_running) {
					byte[] data;
					try {
						data = _queue.take();
					} catch (InterruptedException e) {
						return;
					}
					if (_running)
						deliver(modulate(data));
				}
			}
		});
		_thread.start();
	}

	//----------------------------------------------------------------------------------------------

	public void appendData(byte[] data) {
		if (_running && data != null && data.length > 0)
			_queue.add(data.clone());
	}

	public void stop() {
		_running = false;
		_thread.interrupt();
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * The mono 16-bit signal of one burst.
	 */
	public short[] modulate(byte[] data) {
		int nbits = PREAMBLE_BITS + data.length * 10 + TAIL_BITS;
		double spb = _config.samplesPerBit;
		short[] out = new short[(int) Math.round((nbits + SILENCE_BITS) * spb)];
		int pos = 0;
		for (int i = 0; i < nbits; i++) {
			int bit;
			int k = i - PREAMBLE_BITS;
			if (k < 0 || k >= data.length * 10)
				bit = 1;
			else if (k % 10 == 0)
				bit = 0;
			else if (k % 10 == 9)
				bit = 1;
			else
				bit = (data[k / 10] >> (k % 10 - 1)) & 1;
			double step = 2 * Math.PI * (bit == 1 ? _config.markFrequency : _config.spaceFrequency) / _config.sampleRate;
			int end = (int) Math.round((i + 1) * spb);
			for (; pos < end; pos++) {
				_phase += step;
				if (_phase > 2 * Math.PI)
					_phase -= 2 * Math.PI;
				out[pos] = (short) Math.round(AMPLITUDE * Math.sin(_phase));
			}
		}
		// The rest stays 0: the silence that ends the burst.
		return out;
	}

	public void deliver(short[] mono) {
		int ch = _config.channels;
		short[] pcm16 = new short[mono.length * ch];
		byte[] pcm8 = new byte[mono.length * ch];
		for (int i = 0; i < mono.length; i++)
			for (int c = 0; c < ch; c++) {
				pcm16[i * ch + c] = mono[i];
				pcm8[i * ch + c] = (byte) ((mono[i] >> 8) + 128);
			}
		_callback.encoded(pcm8, pcm16);
	}
}
