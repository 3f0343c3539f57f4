/*
 * Relays data between a socket server and a receiver. runNetHub opens the connection and, for
 * PROTOCOL_NETHUB_BASE, answers a text login prompt. It then blocks in work(), which forwards
 * server bytes to the receiver and sends receiver bytes, handed over through dataArrived, back to
 * the server. _connection_status moves from ENS_DISCONNECTED to ENS_CONNECTION in runNetHub, to
 * ENS_CONNECTED in work, and back when work or disconnect ends. stopNetHub, run from another
 * thread, raises _cancel so the work loop exits, then closes the socket; read and write copy
 * traffic into the optional log started by startLog.
 */
package com.eldenia.survey.ntripclient;

import android.util.Log;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.LoggerToFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Class that represents the behavior of a NetHub client.
 * 
 *
 */
public class NetHubClient implements DeviceDataListener
{
	// data arrived from the receiver for sending to server
	public byte[]						_data;
	/**
	 * Lock for _data: dataArrived and the work loop both hold it while touching the pending chunk.
	 */
	public String						_data_mutex			= new String(
																		"");
	// receiver
	public ReceiverModel					_receiver;
	// error description
	public String						_error;
	/**
	 * Lock guarding _error inside setError.
	 */
	public String						_error_mutex		= new String("");
	// ptotocol settings
	public ServerSettings				_settings;
	// flag for cancel the receiver connection
	public boolean						_cancel;

	/**
	 * Set only between runNetHub and disconnect; disconnect nulls the socket and both streams,
	 * after which read returns -1 and write does nothing.
	 */
	public MySocketClient				_socket;
	public InputStream					_in;
	public OutputStream					_out;

	/**
	 * Text after the login success marker, captured by loginNetHub, sent once to the receiver at
	 * the start of work and then set to null.
	 */
	public String						_initialConnectionCommand;

	/**
	 * An interruption is printed and swallowed, so the caller just continues after a shorter
	 * sleep.
	 */
	public static void sleepThreadForTime(int aTime)
	{
		try
		{
			TimeUnit.MILLISECONDS.sleep(aTime);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	// status enum
	public enum ENtripStatus
	{
		ENS_DISCONNECTED, ENS_CONNECTION, ENS_CONNECTED
	}

	public NetHubClient.ENtripStatus	_connection_status;

	/**
	 * Constructor.
	 * 
	 * @param server_settings
	 *             rover settings
	 * @param receiver
	 *             receiver model.
	 */
	public NetHubClient(ServerSettings server_settings, ReceiverModel receiver)
	{
		_settings = server_settings;
		_receiver = receiver;
		_connection_status = ENtripStatus.ENS_DISCONNECTED;
	}

	/**
	 * Receiver callback holding a single pending chunk for the work loop; a second call before the
	 * loop sends it replaces the first.
	 */
	public void dataArrived(byte[] aData)
	{
		synchronized (_data_mutex)
		{
			_data = aData;
		}
	}

	public void dataSent(byte[] aData, int aOffset, int aSize)
	{
		return;
	}

	/**
	 * Detaches this listener before closing the socket so no more chunks arrive; an IOException on
	 * close is printed and the socket reference is cleared anyway.
	 */
	public void disconnect()
	{
		if (_receiver != null)
		{
			_receiver.setDeviceDataListener(null);
		}
		_connection_status = ENtripStatus.ENS_DISCONNECTED;

		_in = null;
		_out = null;
		try
		{
			if (_socket != null) _socket.disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		_socket = null;
	}

	/**
	 * Invoked to log received or sent data
	 * 
	 * @param aData
	 *             data to be saved into log file
	 * @param aDataSize
	 *             data size in byte
	 * @param aDirection
	 *             direction of the data: "<<" - read, ">>" - write
	 * 
	 * @return boolean return of the LoggerToFile log() function
	 */
	public boolean log(byte[] aData, int aDataSize, String aDirection)
	{
		// Returns false when startLog has not been called or stopLog has cleared the log.
		if (_log != null)
		{
			return _log.log(aData, aDataSize, aDirection);
		}

		return false;
	}

	/**
	 * Returns true with no exchange when settings is null or raw; otherwise reads server text for
	 * about 30 seconds, answering the login and password prompts once each, and succeeds only when
	 * the accumulated text contains the success marker.
	 */
	public boolean loginNetHub(RCVSettings settings)
	{
		if (_socket == null)
		{
			return false;
		}
		
		if (settings == null || settings._raw)
		{
			// do not use any authentication from NetHub
			// non needed to login
			return true;
		}
		
		// log in with NT settings
		if (_out == null)
		{
			return false;
		}

		boolean ret = false;
		boolean has_loginString = false;
		boolean has_passwordString = false;
		
		long start = System.currentTimeMillis();
		byte[] header = null;
		int res = 0;
		int read_time = 0;
		String header_string = "";
		// all data received from the server during the login
		String response_string = "";
		_initialConnectionCommand = "";

		while (true)
		{
			if (_socket == null || !_socket.isConnected()) break;
			if (_in == null) break;
			
			// expect anser from the server
			read_time = (int) ((System.currentTimeMillis() - start) / 1000);
			// wait maximum for 30 sec expect responce
			if (read_time > 30)
			{
				// Elapsed seconds are truncated, so 30 999 ms gives 30 and keeps waiting, while 31
				// 000 ms ends the wait with false.
				break;
			}

			try
			{
				res = 0;
				// available() sizes the buffer, so one read takes whatever has arrived and nothing
				// blocks while the server is silent.
				if (_in.available() > 0)
				{
					// data is ready
					header = new byte[_in.available()];
					res = read(header);
					if (res > 0)
					{
						header_string = new String(header, "UTF-8");
						Log.d("NetHub", "NetHub login: " + header_string);
						// Markers are searched in the accumulated text, so one split across two
						// reads is still found.
						response_string += header_string;

						if (response_string.length() > 0 && response_string.indexOf("Logged in") >= 0)
						{
							// success
							int startIndex = response_string.indexOf("Logged in");
							String aFooter = response_string.substring(startIndex);
							// For "Logged in\r\nabc" the saved text becomes "\nabc", starting at
							// the first newline after the marker; with no newline the whole tail
							// from the marker is kept.
							if (aFooter.length() > 0 && aFooter.indexOf("\n") > 0)
							{
								aFooter = aFooter.substring(aFooter.indexOf("\n"));
							}
							_initialConnectionCommand = aFooter;

							Log.d("NetHub", "NetHub logined in");
							res = 1;
							ret = true;
							break;
						}

						// Tested after success, so a reply containing both markers counts as
						// logged in.
						if (response_string.length() > 0 && response_string.indexOf("Login incorrect") >= 0)
						{
							// unsuccessful
							Log.d("NetHub", "NetHub login incorrect");
							ret = false;
							break;
						}

						// The flags stop a prompt being answered again, since the accumulated text
						// keeps containing it; an empty login still sends the bare newline.
						if (!has_loginString && response_string.indexOf("login:") >= 0)
						{
							String s = settings._login;
							if (s.length() > 0)
							{
								write(s.getBytes());
							}
							s = "\n";
							write(s.getBytes());
							has_loginString = true;
						}
						if (!has_passwordString && response_string.indexOf("Password:") >= 0)
						{
							String s = settings._password;
							if (s.length() > 0)
							{
								// the password is not written to the log file
								OutputStream out = _out;
								if (out != null)
								{
									out.write(s.getBytes());
								}
							}
							s = "\n";
							write(s.getBytes());
							has_passwordString = true;
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				ret = false;
				break;
			}
			// Sleeps only after an empty poll; after data it polls again at once.
			if (res <= 0)
			{
				sleepThreadForTime(300);
			}
	
		}
		return ret;

	}

	public int read(byte[] aData) throws IOException
	{
		if (_in == null)
		{
			return -1;
		}

		int read = _in.read(aData);
		if (read > 0)
		{
			log(aData, read, "<<");

		}
		return read;
	}

	/**
	 * Blocks for the whole session: returns false on a connection or login failure, and true once
	 * work() has ended and the socket is closed.
	 */
	public boolean runNetHub()
	{
		String host = "";
		int port = 0;

		_data_mutex = new String("");
		_data = null;

		if (_settings == null)
		{
			return false;
		}
		_connection_status = ENtripStatus.ENS_CONNECTION;
		_cancel = false;

		_socket = new MySocketClient();

		setError("");
		ServerSettings.EProtocol protocol = _settings._protocol;
		// host and port stay empty and zero for any protocol other than PROTOCOL_NETHUB_BASE.
		if (protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE)
		{
			host = _settings._rcvbase._nethub._address;
			port = _settings._rcvbase._nethub._port;
		}

			try
			{
				// open the socket connection
				_socket.connect(host, port);
			}
			catch (IOException e)
			{
				setError(e.getLocalizedMessage());
				_socket = null;
				return false;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				try
				{
					_socket.disconnect();
				}
				catch (Exception e1)
				{
				}
				_socket = null;
				return false;
			}

			_in = _socket.getInputStream();
			_out = _socket.getOutputStream();

			// Polls at most seven times, 300 ms apart (about 2.1 s), for the socket to report
			// connected; the check first passes when retry is 6.
			int retry = 0;
			while (!_socket.isConnected())
			{
				sleepThreadForTime(300);
				if (retry++ > 5)
				{
					break;
				}
			}
			if (!_socket.isConnected())
			{
				disconnect();
				return false;
			}

			// log in to NetHub
			if (protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE && !loginNetHub(_settings._rcvbase._nethub))
			{
				Log.d("NetHub", "NetHub login error");
				setError("NetHub Login Error");
				disconnect();
				return false;
			}

		// Protocols other than PROTOCOL_NETHUB_BASE skip the login and come straight here.
		work();
		disconnect();
		return true;
	}

	/**
	 * Sets error description.
	 * @param aError
	 */
	public void setError(String aError)
	{
		synchronized (_error_mutex)
		{
			_error = aError;
		}
	}

	// Log file
	public LoggerToFile	_log;

	/**
	 * Stops any current log first, so repeated calls reopen nethub.log in the log folder.
	 */
	public boolean startLog()
	{
		if (_log != null)
		{
			_log.stopLog();
			_log = null;
		}

		File log_file;
		
			log_file = new File(FileFunctions.getLogFilesFolder(),
					"nethub.log");
			_log = new LoggerToFile(log_file);
		
		_log.startLog();

		return _log != null;
	}

	/**
	 * get thread status.
	 * 
	 * @return thread status ENtripStatus.ENS_DISCONNECTED if not started.
	 *             ENtripStatus.ENS_CONNECTION if connecting ENtripStatus.ENS_CONNECTED if
	 *             connected and reading data.
	 */
	public NetHubClient.ENtripStatus status()
	{
		return _connection_status;
	}

	public void stopLog()
	{
		if (_log != null)
		{
			_log.stopLog();
			_log = null;
		}
	}

	/**
	 * Keeps _cancel raised while work() still reports ENS_CONNECTED, waiting up to seven 300 ms
	 * sleeps for the loop to exit, then disconnects whether or not it did; it always returns true.
	 */
	public boolean stopNetHub()
	{

		int retry = 0;
		while (_connection_status == ENtripStatus.ENS_CONNECTED)
		{
			_cancel = true;
			try
			{
				TimeUnit.MILLISECONDS.sleep(300);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (retry++ > 5)
			{
				break;
			}
		}

		disconnect();
		return true;
	}

	/**
	 * Loops until the socket drops, _cancel is set, a read or write fails, the first server chunk
	 * carries an error text, or 300 000 ms pass with no traffic in either direction.
	 */
	public void work()
	{
		_connection_status = ENtripStatus.ENS_CONNECTED;

		ServerSettings.EProtocol protocol = _settings._protocol;
		char aImport = _settings._aimport;
		// Only PROTOCOL_NETHUB_BASE registers this object for receiver data, so with other
		// protocols only server bytes are forwarded.
		if (protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE)
		{
			_receiver.setDeviceDataListener(this);
			_data = null;
		}
		
		if (_initialConnectionCommand != null && _initialConnectionCommand.length() > 0)
		{
			_receiver.sendData(_initialConnectionCommand.getBytes(), null);
		}
		_initialConnectionCommand = null;
		
			long time;
			long last_receive_time = System.currentTimeMillis();
			boolean is_data_ready = false;
			byte[] r_data = null;
			int reedResult = -1;

			boolean is_first_read = true;

			Log.d("NetHub", "started");
			while (_socket != null && _socket.isConnected() && !_cancel)
			{
				if (_in == null)
				{
					break;
				}

				try
				{
					reedResult = -1;
					is_data_ready = false;
					if (_in.available() > 0)
					{
						r_data = new byte[_in.available()];
						reedResult = read(r_data);
						if (reedResult > 0)
						{
							is_data_ready = true;
						}
					}

					if (is_data_ready)
					{
						String inputString;
						// Only the first chunk from the server is checked for these error texts;
						// later chunks are forwarded unexamined.
						if (is_first_read == true)
						{
							is_first_read = false;
							inputString = new String(r_data);
							// connection may be fail
							if (inputString.indexOf("HTTP/1.0 401 Unauthorized") != -1)
							{
								setError(inputString);
								break;
							}
							if (inputString.indexOf("no RTK data available at current location") != -1)
							{
								inputString = "Currently no RTK data available at current location.";
								setError(inputString);
								break;
							}
						}

						_receiver.sendData(r_data, null);
						Log.d("NetHub", "in=" + new String(r_data));
						last_receive_time = System.currentTimeMillis();
					}
					if (!is_data_ready)
					{
						sleepThreadForTime(300);
						time = System.currentTimeMillis();
						// 5 minutes timeout for receiving data from server
						if (time - last_receive_time > 300000)
						{
							break;
						}
					}
					// Sending a pending chunk also resets the inactivity timer, so outgoing
					// traffic alone keeps the loop alive.
					synchronized (_data_mutex)
					{
						if (_data != null)
						{							
							Log.d("NetHub", "out=" + new String(_data));
							write(_data);
							_data = null;
							last_receive_time = System.currentTimeMillis();
						}

					}
				}
				catch (IOException e)
				{
					setError(e.getLocalizedMessage());
					e.printStackTrace();
					break;
				}

			}
			// Runs on every exit from the loop, before runNetHub calls disconnect.
			if (_receiver != null)
			{
				_receiver.setDeviceDataListener(null);
			}
			_connection_status = ENtripStatus.ENS_DISCONNECTED;
			Log.d("NetHub", "exited");

	}

	/**
	 * Does nothing once disconnect has nulled the stream; otherwise logs the whole buffer as
	 * outgoing.
	 */
	public void write(byte[] aData) throws IOException
	{
		if (_out == null)
		{
			return;
		}
		_out.write(aData);
		log(aData, aData.length, ">>");

	}

}
