/*
 * Sends one file to another device over TCP on a background thread, connecting to the given
 * address at NetworkServer.PORT and copying the file in 1024-byte chunks to the socket. Each chunk
 * is reported to the listener as it is written. run always ends with sendFinished, after success,
 * error or cancel. cancel, called from another thread, sets a flag checked between chunks and
 * closes the socket so a blocked connect or write fails and run finishes.
 */
package com.eldenia.exchange.network;

import com.eldenia.exchange.SendDataListener;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkClient extends Thread
{

	public Socket _socket;
	public File _fileToSend;

	public SendDataListener _listener;
	/**
	 * Set by cancel on another thread and read by the copy loop in run before each write.
	 */
	public boolean _canceled;
	public int _index = 0;
	public InetAddress _address;

	public NetworkClient(InetAddress address, File filetosend, SendDataListener listener)
	{
		_fileToSend = filetosend;
		_listener = listener;
		_canceled = false;
		_address = address;
	}

	/**
	 * A write or connect blocked in run throws IOException once the socket is closed here; run
	 * reports it through info and still calls sendFinished.
	 */
	public void cancel()
	{
		_canceled = true;
		if (_socket != null)
		{
			if (_socket.isConnected())
			{
				try
				{
					_socket.close();
				} catch (IOException e)
				{
				}
			}

			_socket = null;
		}
	}

	public void run()
	{
		if (_listener != null)
		{
			_listener.info("Connecting");
		}
		int port = NetworkServer.PORT;

		// Created before connecting so cancel can close it while connect is still waiting.
		_socket = new Socket();
		byte buf[] = new byte[1024];
		int len;
		OutputStream outputStream = null;
		InputStream inputStream = null;

		try
		{
			/**
			 * Create a client socket with the host, port, and timeout information.
			 */
			_socket.bind(null);
			// Passing null to bind picks any free local port; if the peer doesn't answer within
			// 500 ms the timeout exception is an IOException handled below.
			_socket.connect((new InetSocketAddress(_address, port)), 500);

			/**
			 * Pipe the file to the output stream of the socket. This data will be retrieved by the server device.
			 */
			outputStream = _socket.getOutputStream();
			inputStream = new BufferedInputStream(FileFunctions.newFileInputStream(_fileToSend));

			// The read comes before the flag check, so after cancel one chunk may be read but is
			// never written.
			while ((len = inputStream.read(buf)) != -1 && !_canceled)
			{
				outputStream.write(buf, 0, len);
				// Reports the bytes written in this chunk; a 2500-byte file gives 1024, 1024, then
				// 452.
				_listener.dataSent(len);
			}
		} catch (FileNotFoundException e)
		{
			_listener.info("Error:" + e.getLocalizedMessage());
		} catch (IOException e)
		{
			_listener.info("Error:" + e.getLocalizedMessage());
		} finally
		{
			/**
			 * Clean up any open sockets when done transferring or if an exception occurred.
			 */
			if (_socket != null)
			{
				if (_socket.isConnected())
				{
					try
					{
						_socket.close();
					} catch (IOException e)
					{
					}
				}
				_socket = null;
			}

			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
			} catch (IOException e)
			{
			}

			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			} catch (IOException e)
			{
			}

			if (_listener != null)
			{
				// Reached on every path, so listeners can rely on exactly one sendFinished per
				// run.
				_listener.sendFinished();
			}
		}
	}
}
