package com.eldenia.exchange.audio;

import java.io.ByteArrayOutputStream;

/**
 * Turns FSK audio from FSKEncoder back into bytes. Mark and space power are measured over a
 * sliding window one bit long; a fall from mark to space starts a UART frame, whose bits are read
 * where the window covers each bit whole. When the signal has been gone for two bit times, the
 * bytes of the burst go to the callback.
 */
public class FSKDecoder {
	public interface FSKDecoderCallback {
		void decoded(byte[] newData);
	}

	public FSKConfig _config;
	public FSKDecoderCallback _callback;
	public volatile boolean _stopped = false;

	public int _window;
	public double _threshold;
	// Terms of the samples in the window, so the oldest can be taken out of the sums.
	public double[] _markI, _markQ, _spaceI, _spaceQ;
	public double _sumMarkI, _sumMarkQ, _sumSpaceI, _sumSpaceQ;
	public double _markPhase, _spacePhase, _markStep, _spaceStep;
	public long _n = 0;

	public boolean _inFrame = false;
	public int _bitIndex;
	public double _nextSampleAt;
	public int _currentByte;
	public int _prevBit = 1;
	public int _silent = 0;
	public ByteArrayOutputStream _packet = new ByteArrayOutputStream();

	public FSKDecoder(FSKConfig config, FSKDecoderCallback callback) {
		_config = config;
		_callback = callback;
		_window = Math.max(1, (int) Math.round(config.samplesPerBit));
		_threshold = config.signalThreshold / 1000.0 * Short.MAX_VALUE;
		_markI = new double[_window];
		_markQ = new double[_window];
		_spaceI = new double[_window];
		_spaceQ = new double[_window];
		_markStep = 2 * Math.PI * config.markFrequency / config.sampleRate;
		_spaceStep = 2 * Math.PI * config.spaceFrequency / config.sampleRate;
	}

	//----------------------------------------------------------------------------------------------

	public void appendSignal(short[] samples) {
		if (_stopped || samples == null)
			return;
		int ch = _config.channels;
		for (int i = 0; i + ch <= samples.length; i += ch) {
			double x = 0;
			for (int c = 0; c < ch; c++)
				x += samples[i + c];
			processSample(x / ch);
		}
	}

	public void stop() {
		_stopped = true;
	}

	//----------------------------------------------------------------------------------------------

	public void processSample(double x) {
		int slot = (int) (_n % _window);
		_markPhase += _markStep;
		if (_markPhase > 2 * Math.PI)
			_markPhase -= 2 * Math.PI;
		_spacePhase += _spaceStep;
		if (_spacePhase > 2 * Math.PI)
			_spacePhase -= 2 * Math.PI;
		double mi = x * Math.cos(_markPhase), mq = x * Math.sin(_markPhase);
		double si = x * Math.cos(_spacePhase), sq = x * Math.sin(_spacePhase);
		_sumMarkI += mi - _markI[slot];
		_sumMarkQ += mq - _markQ[slot];
		_sumSpaceI += si - _spaceI[slot];
		_sumSpaceQ += sq - _spaceQ[slot];
		_markI[slot] = mi;
		_markQ[slot] = mq;
		_spaceI[slot] = si;
		_spaceQ[slot] = sq;
		_n++;
		if (_n < _window)
			return;

		double markPower = _sumMarkI * _sumMarkI + _sumMarkQ * _sumMarkQ;
		double spacePower = _sumSpaceI * _sumSpaceI + _sumSpaceQ * _sumSpaceQ;
		// A tone of amplitude A gives a sum of about A * window / 2.
		double amplitude = 2 * Math.sqrt(Math.max(markPower, spacePower)) / _window;
		if (amplitude < _threshold) {
			_silent++;
			_inFrame = false;
			_prevBit = 1;
			if (_silent == 2 * _window)
				flush();
			return;
		}
		_silent = 0;
		int bit = markPower > spacePower ? 1 : 0;

		if (!_inFrame) {
			// The decision turns when the window is half into the start bit, so the window covers
			// that bit whole half a bit later.
			if (bit == 0 && _prevBit == 1) {
				_inFrame = true;
				_bitIndex = 0;
				_currentByte = 0;
				_nextSampleAt = _n + _config.samplesPerBit / 2;
			}
		} else if (_n >= _nextSampleAt) {
			if (_bitIndex == 0) {
				if (bit != 0)
					_inFrame = false;
			} else if (_bitIndex <= 8) {
				_currentByte |= bit << (_bitIndex - 1);
			} else {
				// A frame without its stop bit is dropped.
				if (bit == 1)
					_packet.write(_currentByte);
				_inFrame = false;
			}
			_bitIndex++;
			_nextSampleAt += _config.samplesPerBit;
		}
		_prevBit = bit;
	}

	public void flush() {
		if (_packet.size() == 0)
			return;
		byte[] data = _packet.toByteArray();
		_packet.reset();
		_callback.decoded(data);
	}
}
