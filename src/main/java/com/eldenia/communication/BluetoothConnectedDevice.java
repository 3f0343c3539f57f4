/*
 * Wraps one byte-stream link to a device, opened either over a Bluetooth socket or from streams
 * the caller supplies, and offers polling reads and writes on it. connectToBluetooth sets
 * CONNECTING and starts a connect thread that reports back through the DeviceConnectionListener
 * callbacks here. connectedOK then fetches the socket streams and moves the status to WORKED, and
 * each callback is passed on to the outer listener. clearBuffer, readTill and sendCommand do
 * nothing unless the status is WORKED and an output stream is held, and each reports traffic to
 * the optional data listener. disconnect releases streams, socket and thread in that order and
 * ends in DISCONNECTED.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.eldenia.utils.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BluetoothConnectedDevice implements DeviceConnectionListener
{
	/**
	 * Selects which byte test readTill uses to stop early.
	 */
	public enum Delimiters
	{
		EOL,
		NAK
	}

	public static enum Status
	{
		DISCONNECTED,
		CONNECTING,
		DISCONNETING,
		CONNECTED,
		WORKED
	}

	public BluetoothDevice _bluetoothDevice;
	public BluetoothSocket _socketBluetooth; // bluetooth background socket
													// and associated
													// stream for the
													// connection.
	public InputStream _inStream;
	public OutputStream _outStream;
	/**
	 * When false, disconnect leaves the streams open because the caller of connectToStream owns
	 * them; connectToBluetooth sets it back to true.
	 */
	public boolean _closeStreams = true;
	public DeviceDataListener _device_data_listener = null;


	public Status _status = Status.DISCONNECTED;
	public DeviceConnectionListener _listener;
	/**
	 * Thread started by connectToBluetooth; disconnect interrupts it and drops the reference.
	 */
	public Thread _threadConnect = null;



	public void clearBuffer()
	{
		this.clearBuffer(200);
	}

	/**
	 * Drains incoming bytes for the whole timeout rather than stopping when the input goes quiet,
	 * passing each chunk to the data listener and sleeping 50 ms whenever nothing is available;
	 * with the 200 ms default that is at most about four idle polls.
	 */
	public void clearBuffer(int timeOutMillisec)
	{
		int cnt;
		long startTime;

		if (_status != Status.WORKED || _outStream == null)
			return;

		try
		{
			startTime = System.currentTimeMillis();
			while ((System.currentTimeMillis() - startTime) < timeOutMillisec)
			{
				if (_inStream.available() > 0)
				{
					cnt = _inStream.available(); // how many bytes are ready to
													// be read?
					byte[] packetBytes = new byte[cnt];
					// A chunk is forwarded only when the read fills the whole array sized from
					// available().
					if (_inStream.read(packetBytes) == cnt)
					{
						if (_device_data_listener != null)
							_device_data_listener.dataArrived(packetBytes);
					}
				}
				else
					try
					{
						Thread.sleep (50);
					}
					catch (InterruptedException e)
					{
					}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public boolean connectToBluetooth(BluetoothDevice bluetoothDevice, DeviceConnectionListener listener)
	{
		_listener = listener;
		_bluetoothDevice = bluetoothDevice;
		// Runs with the previous _closeStreams value, so streams handed in by connectToStream with
		// closing disabled stay open; the listener and device set just above are not touched by
		// disconnect.
		this.disconnect();
		_status = Status.CONNECTING;
		_closeStreams = true;
		_threadConnect = new BluetoothConnectThread(bluetoothDevice, this);
		// Always returns true; the outcome arrives later through connectedOK or connectedError.
		_threadConnect.start();
		return true;
	}

	public boolean connectToStream(InputStream inputStream, OutputStream outputStream, boolean setCloseStreams)
	{
		// Any earlier link is torn down first; no thread or socket is involved, so the status
		// jumps straight to WORKED and I/O can start at once.
		this.disconnect();
		_bluetoothDevice = null;
		_closeStreams = setCloseStreams;
		_inStream = inputStream;
		_outStream = outputStream;
		_status = Status.WORKED;

		return true;
	}

	@Override
	public void connectedError(IOException e)
	{
		this.disconnect();
		if (_listener != null)
			_listener.connectedError(e);

	}

	@Override
	public void connectedLoginError(final MySocketClient socketClient, final String message)
	{
		this.disconnect();
		if (_listener != null)
			_listener.connectedLoginError(socketClient, message);
	}

	@Override
	public void connectedOK(BluetoothSocket socket)
	{
		// Status must be CONNECTED with the socket stored before startCommunication, which reads
		// the streams from that socket.
		_status = Status.CONNECTED;
		_socketBluetooth = socket;
		this.startCommunication();
		if (_listener != null)
			_listener.connectedOK(socket);
	}

	@Override
	public void connectedOK(final MySocketClient mySocketClient)
	{
		_status = Status.CONNECTED;
		// With no socket, startCommunication clears both streams and returns false, so the status
		// stays CONNECTED and the I/O methods remain idle on this object.
		_socketBluetooth = null;
		this.startCommunication();
		if (_listener != null)
			_listener.connectedOK(mySocketClient);
	}

	@Override
	public void connectionPrompt(String message)
	{
		if (_listener != null)
			_listener.connectionPrompt(message);
	}

	public void disconnect()
	{
		if (_closeStreams)
		{
			try
			{
				if (_inStream != null)
					_inStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			_inStream = null;

			try
			{
				if (_outStream != null)
					_outStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			_outStream = null;
		}

		// Intermediate status while the socket and thread are released; the listener's
		// disconnected callback is not called from here.
		_status = Status.DISCONNETING; // try to disconnect

		try
		{
			if (_socketBluetooth != null)
			{
				_socketBluetooth.close();
				_socketBluetooth = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (_threadConnect != null)
		{
			_threadConnect.interrupt();
			_threadConnect = null;
		}

		_status = Status.DISCONNECTED; // now disconnected

	}

	@Override
	public void disconnected()
	{
		if (_listener != null)
			_listener.disconnected();
	}


	public Status getConnectionStatus()
	{
		return _status;
	}

	public DeviceDataListener getDeviceDataListener()
	{
		return _device_data_listener;
	}

	public boolean isConnectedByBluetooth()
	{
		// True only between connectedOK(BluetoothSocket) and the next disconnect.
		return (_socketBluetooth != null);
	}

	/**
	 * Scans the whole array for an ASCII carriage return (0x0D) or line feed (0x0A), so a
	 * delimiter anywhere in the buffer counts.
	 */
	public boolean isEOL(byte data[])
	{
		for (byte b : data)
		{
			if (b == 0xd)
				return true;
			if (b == 0xa)
				return true;
		}
		return false;
	}

	/**
	 * Matches the ASCII NAK (0x15) and ACK (0x06) control bytes, so either reply ends a readTill
	 * that uses the NAK delimiter.
	 */
	public boolean isNAK(byte data[])
	{
		for (byte b : data)
		{
			if (b == 0x15)
				return true;
			if (b == 0x6)
				return true;
		}
		return false;
	}

	/**
	 * Appends each ready chunk to out and, after every poll, tests the whole accumulated buffer
	 * for the delimiter, returning as soon as it appears, including any bytes that followed it in
	 * the same chunk. Example: chunks "OK" then "\r\n" give no match after the first pass and
	 * return "OK\r\n" after the second. On timeout whatever was gathered is returned, possibly
	 * empty, and an IOException yields an empty array.
	 */
	public byte[] readTill(int timeOutMillisec, Delimiters delimiters)
	{
		byte[] out = {};

		if (_status != Status.WORKED || _outStream == null)
			return out;

		try
		{
			int cnt;
			long startTime;
			startTime = System.currentTimeMillis();
			while ((System.currentTimeMillis() - startTime) < timeOutMillisec)
			{
				if (_inStream.available() > 0)
				{
					cnt = _inStream.available(); // how many bytes are ready to
													// be read?
					byte[] packetBytes = new byte[cnt];
					if (_inStream.read(packetBytes) == cnt)
					{
						if (_device_data_listener != null)
							_device_data_listener.dataArrived(packetBytes);

						// Grows the buffer by copying the old bytes and the new chunk into a fresh
						// array on each chunk.
						byte temp[] = new byte[out.length + cnt];

						System.arraycopy(out, 0, temp, 0, out.length);
						System.arraycopy(packetBytes, 0, temp, out.length, cnt);
						out = temp;
					}
				}
				else
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
					}

				switch (delimiters)
				{
					case EOL:
					{
						if (isEOL(out) == true)
							return out;

						break;
					}

					case NAK:
					{
						if (isNAK(out) == true)
							return out;

						break;
					}
				}

			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "".getBytes();
		}
		return out;
	}

	public byte[] readTillEOL(int timeOutMillisec)
	{
		return this.readTill(timeOutMillisec, Delimiters.EOL);
	}

	public byte[] readTillNAK(int timeOutMillisec)
	{
		DLog.d("MODEM","readTillNAK");
		return this.readTill(timeOutMillisec, Delimiters.NAK);
	}

	public boolean reconnect(DeviceConnectionListener listener)
	{
		// Reuses the device from the last connectToBluetooth call with a new listener.
		return connectToBluetooth(_bluetoothDevice, listener);
	}


	public boolean sendCommand(byte[] buff)
	{
		boolean error = false;

		if (_status != Status.WORKED || _outStream == null)
			return false;

		try
		{
			_outStream.write(buff);
		}
		catch (IOException iex)
		{
			error = true;
		}

		// The data listener hears about the bytes even when the write threw; only the return value
		// shows the failure.
		if (_device_data_listener != null)
			_device_data_listener.dataSent(buff, 0, buff.length);

		return !error;
	}


	public boolean sendCommand(byte[] buff, int off, int len)
	{
		boolean error = false;

		if (_status != Status.WORKED || _outStream == null)
			return false;

		try
		{
			_outStream.write(buff, off, len);
		}
		catch (IOException iex)
		{
			error = true;
		}

		if (_device_data_listener != null)
			_device_data_listener.dataSent(buff, off, len);

		return !error;
	}

	public boolean startCommunication()
	{
		// Clears stale streams first so a missing socket leaves none behind.
		_inStream = null;
		_outStream = null;
		if (_socketBluetooth == null)
			return false;

		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		try
		{
			tmpIn = _socketBluetooth.getInputStream();
			tmpOut = _socketBluetooth.getOutputStream();
		}
		catch (IOException e)
		{
			Log.e("BluetoothConnectedDevice", e.getLocalizedMessage());
		}

		_inStream = tmpIn;
		_outStream = tmpOut;
		// If getting either stream failed, the status still becomes WORKED, but _outStream stays
		// null, so the I/O methods return early.
		_status = Status.WORKED;
		return true;
	}
}
