package com.eldenia.exchange.audio;

import android.media.AudioFormat;

import java.io.IOException;

/**
 * Settings of the FSK modem shared by FSKEncoder and FSKDecoder. Bytes go out as UART frames
 * (a start bit 0, eight data bits with the lowest first, a stop bit 1); a 1 is the mark tone and a
 * 0 the space tone, one octave above it.
 */
public class FSKConfig {
	public int sampleRate;
	/**
	 * AudioFormat.ENCODING_PCM_8BIT or AudioFormat.ENCODING_PCM_16BIT.
	 */
	public int pcmFormat;
	/**
	 * 1 for mono, 2 for stereo (both channels carry the same signal).
	 */
	public int channels;
	/**
	 * 1 to 6: 75, 150, 300, 600, 1200 or 2400 baud.
	 */
	public int modemMode;
	/**
	 * The smallest tone amplitude the decoder takes for a signal, in thousandths of full scale.
	 */
	public int signalThreshold;

	public int baudRate;
	public int markFrequency;
	public int spaceFrequency;
	public double samplesPerBit;

	public FSKConfig(int sampleRate, int pcmFormat, int channels, int modemMode, int signalThreshold) throws IOException {
		if (pcmFormat != AudioFormat.ENCODING_PCM_8BIT && pcmFormat != AudioFormat.ENCODING_PCM_16BIT)
			throw new IOException("Unsupported PCM format " + pcmFormat);
		if (channels != 1 && channels != 2)
			throw new IOException("Unsupported channel count " + channels);
		if (modemMode < 1 || modemMode > 6)
			throw new IOException("Unsupported modem mode " + modemMode);
		if (signalThreshold <= 0 || signalThreshold >= 1000)
			throw new IOException("Signal threshold out of range " + signalThreshold);

		this.sampleRate = sampleRate;
		this.pcmFormat = pcmFormat;
		this.channels = channels;
		this.modemMode = modemMode;
		this.signalThreshold = signalThreshold;

		baudRate = 75 << (modemMode - 1);
		// Up to 1200 baud the tones stay at 1200 and 2400 Hz, so a bit holds whole cycles of both.
		markFrequency = Math.max(1200, baudRate);
		spaceFrequency = 2 * markFrequency;
		if (sampleRate < 4 * spaceFrequency)
			throw new IOException("Sample rate " + sampleRate + " too low for " + baudRate + " baud");
		samplesPerBit = (double) sampleRate / baudRate;
	}
}
