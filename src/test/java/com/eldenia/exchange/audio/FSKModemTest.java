/*
 * Checks the audio FSK modem end to end. roundTrip modulates bytes into one burst, places it after
 * 1000 samples of padding, scales it, adds seeded Gaussian noise and feeds the decoder in
 * 777-sample pieces, collecting what the decoder's callback reports. Other tests check the burst
 * length, the rejection of a weak signal and of mode 7.
 */
package com.eldenia.exchange.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FSKModemTest {

	/**
	 * Encodes data as one burst, weakens it and adds noise, and feeds the samples to a decoder in
	 * uneven pieces, as a recorder would.
	 */
	private List<byte[]> roundTrip(FSKConfig config, byte[] data, double gain, double noise) {
		final List<byte[]> decoded = new ArrayList<>();
		// Each call of the callback is one decoded burst, so the list size counts bursts.
		FSKDecoder decoder = new FSKDecoder(config, new FSKDecoder.FSKDecoderCallback() {
			@Override
			public void decoded(byte[] newData) {
				decoded.add(newData);
			}
		});
		// The encoder's callback output is ignored; the samples come from modulate's return value.
		FSKEncoder encoder = new FSKEncoder(config, new FSKEncoder.FSKEncoderCallback() {
			@Override
			public void encoded(byte[] newData, short[] newDataShort) {
			}
		});
		encoder.stop();
		short[] signal = encoder.modulate(data);
		Random random = new Random(7);
		// 2000 extra samples leave 1000 of noise-only padding before and after the burst.
		short[] received = new short[signal.length + 2000];
		for (int i = 0; i < received.length; i++) {
			double v = (i >= 1000 && i < 1000 + signal.length ? signal[i - 1000] * gain : 0) + random.nextGaussian() * noise;
			// The scaled signal plus noise can leave the 16-bit range, so it is clamped; 40000
			// becomes 32767.
			received[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
		}
		// Pieces of 777 samples do not line up with bits or bytes; the last piece takes only what
		// is left.
		for (int i = 0; i < received.length; i += 777) {
			short[] piece = new short[Math.min(777, received.length - i)];
			System.arraycopy(received, i, piece, 0, piece.length);
			decoder.appendSignal(piece);
		}
		return decoded;
	}

	@Test
	public void bytesSurviveEveryModemMode() throws IOException {
		byte[] data = new byte[128];
		new Random(1).nextBytes(data);
		// Modes 1 to 6 are each checked; mode 7 is refused by FSKConfig, as the last test shows.
		for (int mode = 1; mode <= 6; mode++) {
			FSKConfig config = new FSKConfig(44100, AudioFormat.ENCODING_PCM_16BIT, 1, mode, 20);
			// A gain of 0.2 and a noise standard deviation of 300 must still give exactly one
			// burst equal to the input.
			List<byte[]> decoded = roundTrip(config, data, 0.2, 300);
			assertEquals("mode " + mode, 1, decoded.size());
			assertArrayEquals("mode " + mode, data, decoded.get(0));
		}
	}

	@Test
	public void signalBelowTheThresholdIsIgnored() throws IOException {
		FSKConfig config = new FSKConfig(44100, AudioFormat.ENCODING_PCM_16BIT, 1, 5, 20);
		// A gain of 0.01 with no noise must give no burst at all.
		assertTrue(roundTrip(config, "hello".getBytes(), 0.01, 0).isEmpty());
	}

	@Test
	public void burstIsPreambleFramesTailAndSilence() throws IOException {
		FSKConfig config = new FSKConfig(44100, AudioFormat.ENCODING_PCM_16BIT, 1, 5, 20);
		assertEquals(1200, config.baudRate);
		FSKEncoder encoder = new FSKEncoder(config, null);
		encoder.stop();
		short[] signal = encoder.modulate(new byte[3]);
		// Three bytes at ten bits each, between the preamble and the tail and silence.
		int bits = FSKEncoder.PREAMBLE_BITS + 3 * 10 + FSKEncoder.TAIL_BITS + FSKEncoder.SILENCE_BITS;
		// The expected length is rounded once for the whole burst, not once per bit.
		assertEquals(Math.round(bits * config.samplesPerBit), signal.length);
		assertEquals(0, signal[signal.length - 1]);
	}

	@Test(expected = IOException.class)
	public void unsupportedModeIsRefused() throws IOException {
		new FSKConfig(44100, AudioFormat.ENCODING_PCM_16BIT, 1, 7, 20);
	}
}
