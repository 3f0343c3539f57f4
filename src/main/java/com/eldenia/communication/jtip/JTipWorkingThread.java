/*
 * Runs a reader thread that fills a 1024-byte buffer from the input stream, finds the first
 * two-byte header and hands the frame to one of three parsers. Two parsers check a 16-bit byte-sum
 * checksum and publish a decoded measurement under _measureLock for getMeasure. The third matches
 * command answers by id against the pending list that sendCommandAndReceiverAnswer fills, and
 * wakes their waiters. Each parser moves unconsumed bytes to the buffer start and returns how many
 * remain, which run() keeps as realSize; while a frame is incomplete it returns realSize
 * unchanged. tryToStop ends the loop by setting _isReset.
 */
package com.eldenia.communication.jtip;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class JTipWorkingThread extends Thread {

	/**
	 * _isRun is true from the start of run() until its loop exits. While _isPaused is set, each
	 * pass sleeps 200 ms instead of reading; _isReset ends the loop.
	 */
	public boolean _isRun = false;
	public boolean _isReset = false;
	public boolean _isPaused = false;

	/**
	 * Header bytes: 0xAA 0x55 marks the 40-byte measurement, 0x55 0xAA the 46-byte one with
	 * acceleration, and 0xCC 0x33 a command answer.
	 */
	public enum DataType {
		Unknwon, Measurement, Measurement2, CmdAnswer,
	}

	public MeasureMessage _measure;
	/**
	 * Monitor guarding _measure between the reader thread and getMeasure callers.
	 */
	public String _measureLock = "";
	/**
	 * Pending answers, appended by sendCommandAndReceiverAnswer and removed by processCmdAnswer
	 * when answered or past their deadline.
	 */
	public ArrayList _commandsToProcess;

	public long _lastDataArrivedTime;

	public InputStream _inStream;
	public OutputStream _outStream;

	public JTipWorkingThread(InputStream apInStream, OutputStream apOutStream) {
		super();
		_inStream = apInStream;
		_outStream = apOutStream;

		_commandsToProcess = new ArrayList();
	}

	/**
	 * Returns a copy made under the lock, so later frames never change the caller's object. The
	 * result is null until the first frame passes its checksum.
	 */
	public MeasureMessage getMeasure() {

		synchronized (_measureLock) {
			if (_measure != null)
				return _measure.clone();
			return null;
		}

	};

	/**
	 * True once more than 50000 ms have passed since run() started or last read bytes.
	 */
	public boolean isNoData() {
		return System.currentTimeMillis() - _lastDataArrivedTime > 50000;
	}

	public boolean isRun() {
		boolean ret = false;
		ret = _isRun && this.isAlive();
		return ret;
	}

	public int processCmdAnswer(byte[] data, int realSize, int aShift) {

		// Needs more than the 4 header bytes; returning realSize unchanged keeps the buffer so the
		// next read can complete the frame.
		if (aShift + 4 >= realSize) {
			return realSize;
		}

		// Byte 2 selects the total length (4 by default; id 0x01 gives 6, 0x07 gives 5, 0x08 gives
		// 8), and byte 3 is the command id that is matched.
		byte id = data[aShift + 2];
		byte cid = data[aShift + 3];

		int msg_length = 4;

		if (id == (byte) 0x01) {
			msg_length = 6;
		} else if (id == (byte) 0x07) {
			msg_length = 5;
		} else if (id == (byte) 0x08) {
			msg_length = 8;
		}

		// wait until the whole answer has arrived
		if (aShift + msg_length > realSize) {
			return realSize;
		}

		// Hands the payload to the first pending entry with this cid. For example, id 0x01 copies
		// the 2 bytes at aShift+4 and aShift+5, clears isError and notifies the waiter while
		// holding its monitor.
		for (int i = 0; i < _commandsToProcess.size(); i++) {
			SmartTipCommandAndAnswer answ = (SmartTipCommandAndAnswer) _commandsToProcess
					.get(i);
			if (answ != null) {
				synchronized (answ) {
					if (cid == answ._cid) {
						byte[] ans_data = new byte[msg_length - 4];
						for (int k = 0; k < ans_data.length; k++) {
							ans_data[k] = data[k + aShift + 4];
						}
						answ._answer_data = ans_data;
						answ.isError = false;
						try {
							answ.notify();
						} catch (IllegalMonitorStateException e) {
							e.printStackTrace();
						}
						_commandsToProcess.remove(i);
						break;
					}
				}
			}
		}

		// Expires entries past _endTime. Here notify runs without holding answ's monitor, so it
		// throws and the catch marks the entry failed before removal. Null entries are removed
		// too.
		for (int i = 0; i < _commandsToProcess.size(); i++) {
			SmartTipCommandAndAnswer answ = (SmartTipCommandAndAnswer) _commandsToProcess
					.get(i);
			if (answ != null) {
				if (System.currentTimeMillis() <= answ._endTime)
					continue;
				Log.d("JAVAD", "Timeout for command " + answ._cid);
				try {
					answ.notify();
				} catch (IllegalMonitorStateException e) {
					answ.isError = true;
				}
			}
			_commandsToProcess.remove(i);
		}

		// Moves the bytes after the answer to the front. For example, realSize 20, aShift 3 and
		// msg_length 6 leave 11 bytes, returned as the new fill count; bytes before aShift are
		// dropped.
		for (int i = 0; i < realSize - (aShift + msg_length); i++) {
			data[i] = data[aShift + msg_length + i];
		}

		return realSize - (aShift + msg_length);
	}

	/**
	 * Dispatches on the first header pair found; with no known header it returns 0, so run()
	 * discards the buffered bytes.
	 */
	public int processData(byte[] aData, int realSize) {

		DataType dt = DataType.Unknwon;
		int i = -1;

		for (i = 0; i < realSize - 1; i++) {
			// check for packet header
			int v = aData[i] & 0xff;
			int v2 = aData[i + 1] & 0xff;
			if (v == 170 && v2 == 85) {
				dt = DataType.Measurement;
				break;
			}
			if (v == 85 && v2 == 170) {
				dt = DataType.Measurement2;
				break;
			}

			if (v == 204 && v2 == 51) {

				dt = DataType.CmdAnswer;
				break;
			}

		}

		if (i == -1) {
			return 0;
		} else {
			if (dt == DataType.Measurement) {
				return processMeasurementsData(aData, realSize, i);
			} else if (dt == DataType.Measurement2) {
				return processMeasurementsData2(aData, realSize, i);
			} else if (dt == DataType.CmdAnswer) {
				return processCmdAnswer(aData, realSize, i);
			}
		}

		return 0;
	}

	public int processMeasurementsData(byte[] aData, int realSize, int aShift) {

		byte[] msgData = new byte[2];

		// Until more than aShift + 40 bytes are buffered, the data is kept unchanged for the next
		// pass.
		if (aShift + 36 + 4 >= realSize) {
			return realSize;
		}

		// Bytes 18-19 hold a little-endian sum of the first 18 frame bytes. Fields are decoded
		// only on a match: magic at 0, packet int at 2, then six shorts at 6 through 16.
		for (int i = 0; i < 2; i++) {
			msgData[i] = aData[i + 18 + aShift];
		}
		ByteBuffer b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
		short md5 = b.getShort();

		short md5calc = SmartTipCommand
				.calcCheckSum(aData, aShift /* start shift */, 18);
		if (md5 == md5calc) {
			MeasureMessage mess = new MeasureMessage();
			mess.time = System.currentTimeMillis();
			// get magic num.
			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 0 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.magic = b.getShort();
			// magic num. was set

			// get packet num.
			byte[] bdata = new byte[4];
			for (int i = 0; i < 4; i++) {
				bdata[i] = aData[i + 2 + aShift];
			}
			b = ByteBuffer.wrap(bdata).order(ByteOrder.LITTLE_ENDIAN);
			mess.packet = b.getInt();
			// packet num was set

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 6 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag1_x = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 8 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag1_y = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 10 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag1_z = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 12 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag2_x = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 14 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag2_y = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 16 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag2_z = b.getShort();

			setMeasure(mess);
		}

		// The 40 bytes are consumed whether or not the checksum matched; for example, aShift 5 and
		// realSize 60 leave 15 bytes at the front.
		for (int i = 0; i < realSize - (aShift + 36 + 4); i++)
			aData[i] = aData[i + 36 + 4 + aShift];

		return realSize - (aShift + 36 + 4);
	}

	public int processMeasurementsData2(byte[] aData, int realSize, int aShift) {

		byte[] msgData = new byte[2];

		// Same scheme for a 46-byte frame: the checksum at 24-25 covers the first 24 bytes, and
		// acceleration shorts sit at 18, 20 and 22.
		if (aShift + 42 + 4 >= realSize) {
			return realSize;
		}

		for (int i = 0; i < 2; i++) {
			msgData[i] = aData[i + 24 + aShift];
		}
		ByteBuffer b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
		short md5 = b.getShort();

		short md5calc = SmartTipCommand
				.calcCheckSum(aData, aShift /* start shift */, 24);
		if (md5 == md5calc) {
			MeasureMessage2 mess = new MeasureMessage2();
			mess.time = System.currentTimeMillis();
			// get magic num.
			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 0 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.magic = b.getShort();
			// magic num. was set

			// get packet num.
			byte[] bdata = new byte[4];
			for (int i = 0; i < 4; i++) {
				bdata[i] = aData[i + 2 + aShift];
			}
			b = ByteBuffer.wrap(bdata).order(ByteOrder.LITTLE_ENDIAN);
			mess.packet = b.getInt();
			// packet num was set

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 6 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag1_x = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 8 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag1_y = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 10 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag1_z = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 12 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag2_x = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 14 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag2_y = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 16 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.mag2_z = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 18 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.acc_x = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 20 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.acc_y = b.getShort();

			for (int i = 0; i < 2; i++) {
				msgData[i] = aData[i + 22 + aShift];
			}
			b = ByteBuffer.wrap(msgData).order(ByteOrder.LITTLE_ENDIAN);
			mess.acc_z = b.getShort();

			setMeasure(mess);
		}

		for (int i = 0; i < realSize - (aShift + 42 + 4); i++)
			aData[i] = aData[i + 42 + 4 + aShift];

		return realSize - (aShift + 42 + 4);
	}

	@Override
	public void run() {

		_isRun = false;
		_isReset = false;
		_isPaused = false;
		// Replaces the list built in the constructor, so entries added before start() are dropped.
		_commandsToProcess = new ArrayList();

		byte[] data = new byte[1024];
		int readBytes = 0;
		int realSize = 0;

		// Keep listening to the InputStream while connected
		_isRun = true;
		_lastDataArrivedTime = System.currentTimeMillis();
		while (!_isReset && _inStream != null) {
			try {
				if (!_isPaused) {
					readBytes = 0;
					// Caps each read so realSize stays within 1022 of the 1024-byte buffer; for
					// example, with 1000 bytes held, at most 22 more are read.
					int bytesLeft = 1022 - realSize;
					int av = _inStream.available();

					if (av >= bytesLeft)
						av = bytesLeft;

					if (av > 0 && !_isReset) {
						readBytes = _inStream.read(data, realSize, av);
					}

					if (readBytes > 0) {
						_lastDataArrivedTime = System.currentTimeMillis();
						// update realsize
						realSize += readBytes;
						if (realSize >= data.length - 1)
							realSize = data.length - 1;
					}
					if (realSize > 0) {
						realSize = processData(data, realSize);
					}
					// Polls every 100 ms while the stream is idle; after a read the loop continues
					// at once.
					if (readBytes == 0) {
						sleep(100); // wait 0.1 seconds
					}
				} else {
					sleep(200); // wait 0.2 seconds
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		_isRun = false;
	}

	/**
	 * Queues the pending answer only after the write succeeds, with its deadline set to now plus
	 * aMsDelay, and returns null if writing failed. processCmdAnswer later fills and notifies the
	 * returned object.
	 */
	public SmartTipCommandAndAnswer sendCommandAndReceiverAnswer(
			SmartTipCommand aCmd, int aMsDelay) {

		SmartTipCommandAndAnswer answ = new SmartTipCommandAndAnswer(
				aCmd.header.cid);
		boolean written = write(aCmd.toBytes());

		if (!written)
			return null;

		answ._endTime = System.currentTimeMillis() + aMsDelay;

		_commandsToProcess.add(answ);

		return answ;
	}

	public void setMeasure(MeasureMessage aMeasure) {
		synchronized (_measureLock) {
			_measure = aMeasure;
		}
	};

	public boolean tryToStop() {
		int cnt = 0;
		// While the thread runs, sets _isReset up to three times, 100 ms apart, then interrupts
		// it. The result is the interrupt flag, not whether the thread ended.
		while (cnt < 3 && isRun()) {
			// /Is running
			_isPaused = false;
			_isReset = true;
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			cnt++;
		}

		if (isRun())
			this.interrupt();

		return this.isInterrupted();

	}

	public boolean write(byte[] buffer) {
		if (_outStream == null) {
			return false;
		}
		boolean er = false;
		try {
			// Buffers of 3000 bytes or more go out in 3000-byte chunks; for example, 7000 bytes
			// are written as 3000, 3000 and 1000. Any IOException makes the result false.
			if (buffer.length < 3000)
				_outStream.write(buffer);
			else {
				int pos = 0;
				while (pos < buffer.length) {
					int length = 3000;
					if (pos + length > buffer.length) {
						length = buffer.length - pos;
					}
					_outStream.write(buffer, pos, length);
					pos += length;
				}
			}
		} catch (IOException e) {
			er = true;
		}

		return !er;
	}

}
