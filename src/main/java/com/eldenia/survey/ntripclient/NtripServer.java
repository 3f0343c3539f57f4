/*
 * Streams correction messages from a receiver to an NTRIP caster acting as a source.
 * runNtripServer connects to the configured caster and sends a SOURCE request for protocol version
 * 1 or an authenticated POST otherwise. It waits for an accepting reply, asks the receiver to
 * start wrapped corrections, then blocks in work(). Each pass of work polls the caster for error
 * replies and timeouts, moves corrections from the receiver through _corrections into the locked
 * _tcp_corrections queue via getCorrections, and writes each message body to the socket.
 * _connection_status and _cancel coordinate with stopNtripServer on another thread, and disconnect
 * also tells the receiver to stop the corrections.
 */
package com.eldenia.survey.ntripclient;

import android.util.Base64;
import android.util.Log;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.LoggerToFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Class that represents the behavior of an NTrip Server.
 * 
 *
 */
public class NtripServer implements DeviceDataListener
{
	// data arrived from the receiver for sending to server
	public byte[]						_data;
	/**
	 * Lock under which dataArrived stores _data.
	 */
	public String						_data_mutex			= new String(
																		"");
	// corrections from the receiver;
	public ArrayList						_corrections;
	/**
	 * _corrections is the staging list the receiver fills; _tcp_corrections is the queue work
	 * drains, guarded by _tcp_correction_mutex.
	 */
	public ArrayList						_tcp_corrections;
	public String						_tcp_correction_mutex	= new String("TCP");
	// receiver
	public ReceiverModel					_receiver;
	// error description
	public String						_error;
	public String						_error_mutex		= new String("");
	// ptotocol settings
	public ServerSettings				_settings;
	// flag for cancel the receiver connection
	public boolean						_cancel;

	/**
	 * Set only between runNtripServer and disconnect; once the streams are nulled, read returns -1
	 * and write does nothing.
	 */
	public MySocketClient				_socket;
	public InputStream					_in;
	public OutputStream					_out;

	/**
	 * Sent once to the receiver at the start of work when non-empty, then set to null.
	 */
	public String						_initialConnectionCommand;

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

	public NtripServer.ENtripStatus	_connection_status;

	/**
	 * Constructor.
	 * 
	 * @param server_settings
	 *             rover settings
	 * @param receiver
	 *             receiver model.
	 */
	public NtripServer(ServerSettings server_settings, ReceiverModel receiver)
	{
		_settings = server_settings;
		_receiver = receiver;
		_connection_status = ENtripStatus.ENS_DISCONNECTED;
	}

	/**
	 * Receiver callback; a later chunk replaces an earlier one.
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
	 * Besides detaching the listener, asks the receiver to stop wrapped corrections; an
	 * IOException on close is printed and the socket is cleared anyway.
	 */
	public void disconnect()
	{
		if (_receiver != null)
		{
			_receiver.setDeviceDataListener(null);
		}
		stopCorrections();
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
	 * Functions that get corrections data from the receiver.
	 * 
	 * @return true if data are received, false instead.
	 */
	public boolean getCorrections()
	{
		// Created on first use because the receiver fills this list in place.
		if (_corrections == null)
		{
			_corrections = new ArrayList();
		}
		if (_receiver == null)
		{
			return false;
		}
	
		if (_receiver.isWorking())
		{
			// Queued messages are appended under the lock and the staging list is then cleared so
			// none is queued twice; the receiver's result is returned even when nothing arrived,
			// and false with no receiver or when it is not working.
			boolean res = _receiver.getAllCorrections(_corrections);
			if (_corrections.size() > 0)
			{
				synchronized (_tcp_correction_mutex)
				{
					if (_tcp_corrections != null)
					{
						_tcp_corrections.addAll(_corrections);
					}
				}
				_corrections.clear();
			}
			return res;
		}
		return false;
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
		// Returns false when no log is active.
		if (_log != null)
		{
			return _log.log(aData, aDataSize, aDirection);
		}

		return false;
	}

	/**
	 * Sends the connection request, then reads caster text for about 30 seconds; success needs ICY
	 * 200 OK, OK\r\n or HTTP/1.1 200 in the accumulated reply, and each failure text is stored
	 * through setError.
	 */
	public boolean loginNtripCaster(NtripServerSettings settings)
	{
		if (_socket == null)
		{
			return false;
		}
		// NtripServer part
		if (_out == null)
		{
			return false;
		}

		boolean ret = false;

		{
			long start = System.currentTimeMillis();
			byte[] header = null;
			int res = 0;
			int read_time = 0;
			String header_string = "";
			// all data received from the caster during the login
			String response_string = "";

			if (!sendConnectionString(_out, settings))
			{
				setError("Can't connect to NtripCaster");
				return false;
			}
			while (true)
			{
				if (_socket == null || !_socket.isConnected()) break;
				// _cancel is checked here too, so stopNtripServer can abort a pending login.
				if (_cancel) break;
				if (_in == null) break;
				// expect anser from the server
				read_time = (int) ((System.currentTimeMillis() - start) / 1000);
				// wait maximum for 30 sec expect responce
				if (read_time > 30)
				{
					// Elapsed seconds are truncated, so 30 999 ms gives 30 and keeps waiting,
					// while 31 000 ms ends the wait with false.
					break;
				}

				try
				{
					res = 0;
					if (_in.available() > 0)
					{
						// data is ready
						header = new byte[_in.available()];
						res = read(header);

						if (res > 0)
						{
							header_string = new String(header, "UTF-8");
							Log.d("NtripServer", "NtripServer login: " + header_string);
							response_string += header_string;

							// Success is tested first, so a reply holding both a success and a
							// failure text counts as logged in.
							if (response_string.indexOf("ICY 200 OK") >= 0 ||
									response_string.indexOf("OK\r\n") >= 0 ||
									response_string.indexOf("HTTP/1.1 200") >= 0)
							{
								// success
								setError("");
								Log.d("NtripServer", "NtripServer logined in successfully");
								res = 1;
								ret = true;
								break;
							}

							if (response_string.indexOf("Login incorrect") >= 0)
							{
								// unsuccessfull
								// incorrect password;
								setError(header_string);
								Log.d("NtripServer", "NtripServer login incorrect");
								ret = false;
								break;
							}

							if (response_string.indexOf("401 Unauthorized") != -1)
							{
								// unsuccessfull
								// incorrect password;
								setError(header_string);
								Log.d("NtripServer", "NtripServer login incorrect");
								ret = false;
								break;
							}
							
							if (response_string.indexOf("ERROR - ") >= 0)
							{								
								// For "ERROR - Bad mount\r\n", the text from seven characters
								// after "ERROR -" up to the next CRLF (" Bad mount") becomes the
								// error; with no CRLF after it, the last chunk is stored instead.
								if (response_string.indexOf("ERROR -")+7 < response_string.indexOf("\r\n", response_string.indexOf("ERROR -")+7)) setError(response_string.substring(response_string.indexOf("ERROR -")+7, response_string.indexOf("\r\n", response_string.indexOf("ERROR -")+7)));
								else setError(header_string);
								ret = false;
								break;
							}
							
							// Any other HTTP/1.1 status fails once the header block is complete;
							// the stored error is the text from the blank line on, including the
							// CRLFCRLF itself.
							if (response_string.indexOf("HTTP/1.1") >= 0 &&
									response_string.indexOf("\r\n\r\n") > 0)
							{
								setError(response_string.substring(response_string.indexOf("\r\n\r\n")));
								ret = false;
								break;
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
				// Sleeps 500 ms only after an empty poll.
				if (res <= 0)
				{
					sleepThreadForTime(500);
				}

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
	 * Blocks for the whole session: resets the data fields and correction lists, returns false on
	 * missing settings or a connection or login failure, and true after work ends and disconnect
	 * runs.
	 */
	public boolean runNtripServer()
	{
		_data_mutex = new String("");
		_data = null;
		setError("");
		_corrections = new ArrayList();
		_tcp_corrections = new ArrayList();
		_tcp_correction_mutex = new String("TCP");
		if (_settings == null)
		{
			setError("Wrong connection settings");
			return false;
		}
		_connection_status = ENtripStatus.ENS_CONNECTION;
		_cancel = false;

		_socket = new MySocketClient();

		setError("");
		// NtripServer
			String host = "";
			int port = 0;

			ServerSettings.EProtocol protocol = _settings._protocol;

				// The caster address comes from the NTRIP server settings whatever _protocol is.
				host = _settings._rcvbase._ntripserver._address;
				port = _settings._rcvbase._ntripserver._port;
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
				setError(e.getLocalizedMessage());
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

			// At most seven 300 ms waits, about 2.1 s, for the socket to report connected.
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
				setError("Connection error!");
				disconnect();
				return false;
			}
			// log in to NTripCaster
			boolean logined = loginNtripCaster(_settings._rcvbase._ntripserver);

			if (!logined)
			{
				// Replaces any more specific message loginNtripCaster stored.
				setError("Can't send request to NtripCaster!");
				Log.d("NtripServer", "NtripServer login error");
				disconnect();
				return false;
			}
			
	
			// Its result is ignored; work runs regardless, and getCorrections then decides whether
			// the loop continues.
			startCorrections();

		work();
		disconnect();
		return true;
	}

	/**
	 * Protocol version "1" sends a SOURCE line carrying the password and mount point; any other
	 * version sends an NTRIP 2.0 POST with HTTP Basic authorization, the Base64 of user:password
	 * without line breaks. Host uses _host when set, else _address; false is returned only if the
	 * write throws.
	 */
	public boolean sendConnectionString(OutputStream out, NtripServerSettings settings)
	{

		String connStr = "";
		String host = "";
		String passwordUtf16 = "";
		
		if (settings._host != null && settings._host.length() > 0) host = settings._host; else host = settings._address;
		String authStr = settings._user+":"+settings._password;
		authStr =  Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
		passwordUtf16 = settings._password;
		passwordUtf16 = Base64.encodeToString(passwordUtf16.getBytes(), Base64.NO_WRAP);
		if (settings._protocol_version.equals("1"))
		{
			connStr = "SOURCE " + settings._password + " /" + settings._mount_point + " HTTP/1.1\r\n" +
					  "Source-Agent: NTRIP JAVADAndroidServer/1.1\r\n\r\n";

		}
		else 
		{			 
			
			connStr = "POST /" + settings._mount_point + " HTTP/1.1\r\n" +
					"Host: " + host + "\r\n" +
					"Ntrip-Version: Ntrip/2.0\r\n" +
					"Authorization: Basic " + authStr + "\r\n" +
					"User-Agent: NTRIP JAVADAndroidServer/1.1\r\n" +
					"Connection: close\r\n\r\n"; 
		}

		if (connStr == null || connStr.length() == 0) return false; 

		try
		{
			String cmd = connStr;
			out.write(cmd.getBytes());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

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
	 * Stops any current log first, so repeated calls reopen ntripserver.log in the log folder.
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
					"ntripserver.log");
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
	public NtripServer.ENtripStatus status()
	{
		return _connection_status;
	}

	/**
	 * Returns false if the receiver or any settings level is null; when _ntripserver_on is false
	 * it stops corrections, otherwise it passes the configured _corrections string to
	 * emWrappedCorrections and returns that result, or false for an empty string.
	 */
	public boolean startCorrections()
	{
		if (_receiver == null)
			return false;

		if (_settings == null)
			return false;

		if (_settings._rcvbase == null)
			return false;

		if (_settings._rcvbase._ntripserver == null)
			return false;

		if (_settings._rcvbase._ntripserver_on == false)
		{
			stopCorrections();
			return false;
		}
		else

		{
			String msg = _settings._rcvbase._ntripserver._corrections;
			if (msg.length() > 0)
			{

				boolean res = _receiver.emWrappedCorrections(msg);
				return res;
			}

		}
		return false;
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
	 * Returns false with no receiver, else the result of dmWrappedCorrections; disconnect calls
	 * this on every teardown.
	 */
	public boolean stopCorrections()
	{
		if (_receiver == null)
			return false;

		boolean res = _receiver.dmWrappedCorrections();
		return res;
	}

	/**
	 * Keeps _cancel raised while work() reports ENS_CONNECTED, up to seven 300 ms sleeps, then
	 * disconnects either way; it always returns true.
	 */
	public boolean stopNtripServer()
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
	 * Loops until socket loss, _cancel, an IO error, an error text in the first caster chunk, 300
	 * 000 ms with no caster data before any has arrived, or a false result from getCorrections.
	 */
	public void work()
	{
		_connection_status = ENtripStatus.ENS_CONNECTED;

		ServerSettings.EProtocol protocol = _settings._protocol;
		char aImport = _settings._aimport;
		if (protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP)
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
		// stays set once any data was read from the caster
		boolean is_data_ready = false;
		byte[] r_data = null;
		int reedResult = -1;

		boolean is_first_read = true;

		// Version 2 writes an HTTP 200 reply header with chunked transfer encoding to the caster
		// before streaming; a write failure there is ignored.
		if (_settings._rcvbase._ntripserver._protocol_version.equals("2"))
		{
			//send ntrip 2.0 response
			try
			{
				write("HTTP/1.1 200 OK\r\nNtrip-Version: Ntrip/2.0\r\nServer: NTRIP JAVADAndroidServer/1.1\r\nCache-Control: no-store, no-cache, max-age=0\r\nPragma: no-cache\r\nConnection: close\r\nTransfer-Encoding: chunked\r\nContent-Type: gnss/data\r\n\r\n".getBytes());
			}
			catch (IOException e)
			{
			}
		}
		Log.d("NtripServer", "started");
		while (_socket != null && _socket.isConnected() && !_cancel)
		{
			if (_in == null)
			{
				break;
			}

			try
			{
				reedResult = -1;
				if (_in.available() > 0)
				{
					r_data = new byte[_in.available()];
					reedResult = read(r_data);
					if (reedResult > 0)
					{
						is_data_ready = true;
					}
				}

				// Caster bytes are only logged and checked here, never forwarded to the receiver.
				if (reedResult > 0)
				{
					String inputString;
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

					Log.d("NtripServer", "in=" + new String(r_data));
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

				// get data from receiver and send them to server
				boolean rrp = getCorrections();
				if (rrp)
				{
					synchronized (_tcp_correction_mutex)
					{
						if (_tcp_corrections.size()>0) {						
							for (Object correction_ : _tcp_corrections)
							{
								if (_cancel) break;
								if (_socket == null || !_socket.isConnected()) break;
								ReceiverMessage_WR correction = (ReceiverMessage_WR)correction_;
	
								// strip the message wrapper
								if (correction.data != null && correction.data.length > 7)
								{
									// Writes straight to _out, bypassing write(), so correction
									// bytes are not logged. For a 20-byte message, bytes 6 to 18
									// (13 bytes) are sent, dropping the first six and the last
									// one; messages of seven bytes or fewer are skipped.
									_out.write(correction.data, 6, correction.data.length - 7);
								}

							}
							// Runs even when the loop above broke early on cancel or socket loss,
							// so unsent messages are discarded too.
							_tcp_corrections.clear();
						} else {
							// With an empty queue these breaks leave the main loop; otherwise it
							// waits 200 ms before the next pass.
							if (_cancel) break;
							if (_socket == null || !_socket.isConnected()) break;							
							sleepThreadForTime(200);
						}
					}
					
				}
				else
				{
					// A false result from getCorrections, for example from a receiver that is not
					// working, ends the session.
					break;
				}

			}
			catch (IOException e)
			{
				setError(e.getLocalizedMessage());
				e.printStackTrace();
				break;
			}

		}
		if (_receiver != null)
		{
			_receiver.setDeviceDataListener(null);
		}
		_connection_status = ENtripStatus.ENS_DISCONNECTED;
		Log.d("NtripServer", "exited");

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
