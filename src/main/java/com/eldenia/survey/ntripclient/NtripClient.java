/*
 * Connects to a correction server over a socket, logs in with either an NTRIP HTTP request or a
 * prompt-driven login/password exchange, and then forwards every received byte chunk to the
 * receiver model until cancelled, timed out or disconnected. runNtrip drives a whole session: it
 * picks the address from the settings, connects, logs in, runs the work loop and finally calls
 * disconnect. When the server expects a position, work sends NMEA GGA sentences built by
 * createGGA, either once or every five seconds. A separate static path downloads a caster's source
 * table into a file. The receiver thread hands outgoing bytes to the work loop through _data,
 * guarded by _data_mutex, and errors reach the UI as toasts posted to the handler.
 */
package com.eldenia.survey.ntripclient;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.RCVBaseSettings.ClientType;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LoggerToFile;
import com.eldenia.utils.SurveyDebug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NtripClient implements DeviceDataListener {
	
	public static enum ENtripStatus {
		ENS_DISCONNECTED,
		ENS_CONNECTION,
		ENS_CONNECTED
	};

	/**
	 * Counters for bytes sent and received, errors and successful connects, updated by write,
	 * read, runNtrip and work.
	 */
	public Statistic _statistic;
	/**
	 * Polled by the work loop; stopNtrip sets it to end a running session.
	 */
	public boolean _cancel;

	public ServerSettings _settings = null;
	/**
	 * Lock object for _error; a new String gives each client its own monitor, separate from any
	 * interned literal.
	 */
	public String _error_mutex = new String("");

	public MySocketClient _socket;
	public InputStream _in;
	public OutputStream _out;
	public ENtripStatus _connection_status;
	public ReceiverModel _receiver;
	public Handler _handler;
	/**
	 * Latest bytes from dataArrived waiting to be written to the server; a newer arrival replaces
	 * an unsent one.
	 */
	public byte []_data;
	/**
	 * runNtrip replaces this lock object at the start of each session.
	 */
	public String _data_mutex = new String("");
	public String _error;
	
	public LoggerToFile _log = null;

	/**
	 * Set by loginRCV when the server's greeting contains the hub banner text; work then registers
	 * this client as the receiver's data listener.
	 */
	public boolean _isNetHub = false;

	public enum SendGGAResult{
		OK,
		FAIL,
		ERROR
	}

	public NtripClient(ServerSettings s, ReceiverModel receiver, Handler h){
		_settings = s;
		_receiver = receiver;
		_connection_status = ENtripStatus.ENS_DISCONNECTED;
		_handler = h;
		_statistic = new Statistic();
		_endWorkingTime = 0;
	}

	public ServerSettings getServerSettings() {
		return _settings;
	}
	
	public  boolean startLog() {
		if(_log != null){
			_log.stopLog();
			_log = null;
		}
		// Reuses one fixed file name, so each call starts a new logger on the same file.
		File f = new File(FileFunctions.getLogFilesFolder(), "ntrip.log");
		_log = new LoggerToFile(f);
		_log.startLog();
		return _log != null;
	}

	/**
	 * Records only the byte count, as text such as " 512", under the direction tag; the data
	 * contents are not written.
	 */
	public boolean log(byte []data, int size, String tag){
		if(_log != null){
			byte [] s = (" " + size).getBytes();
			return _log.log(s, s.length, tag);
		}
		return false;
	}
	
	public void stopLog() {
		if(_log != null){
			_log.stopLog();
			_log = null;
		}	
	}

	/**
	 * Detaches from the receiver before dropping the streams, so dataArrived stops filling _data
	 * for a session that has ended.
	 */
	public void disconnect(){
		if(_receiver != null)
			_receiver.setDeviceDataListener(null);
		_connection_status = ENtripStatus.ENS_DISCONNECTED;
		_in = null;
		_out = null;
		if(_socket != null)
			try {
				_socket.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}

		_socket = null;
		stopLog();
	}

	static public void sleepThreadForTime(int msec){
		try {
			TimeUnit.MILLISECONDS.sleep(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes nothing and throws nothing when there is no output stream.
	 */
	public void write(byte []data) throws IOException{
		if(_out != null){
			_out.write(data);
			log(data, data.length, ">>");
			_statistic.bytesSent += data.length;
		}
	}

	/**
	 * Returns -1 with no input stream, the same value a closed stream gives, so callers treat both
	 * alike.
	 */
	public int read(byte []data) throws IOException{
		if(_in != null){
			int k = _in.read(data);
			if(k > 0){
				log(data, k, "<<");
				_statistic.bytesReceived += k;
			}
			return k;
		}
		return -1;
	}
	
	/**
	 * Requires runNtrip to have set up _socket and _out; returns true only when the server's reply
	 * contains an OK line.
	 */
	public boolean loginNtrip(){
		if(_socket == null)
			return false;
		if(_settings == null || _settings._ntrip == null)
			return false;
		if(_out == null)
			return false;

		String p = _settings._ntrip._password;
		String s = null;
		// An empty but non-null password sends the request without an Authorization header.
		if(p != null && p.length() == 0)
			s =	"GET /" + _settings._ntrip._mount_point + " HTTP/1.0\r\nUser-Agent: NTRIP JMTAndroidClient/1.3\r\nAccept: */*\r\nConnection: close \r\n\r\n";
		else{
			// Basic authentication credentials are "login:password" in Base64 without line breaks.
			String base64 = android.util.Base64.encodeToString((/*default encoding*/_settings._ntrip._login + ":" + _settings._ntrip._password).getBytes(), android.util.Base64.NO_WRAP);
			s =	"GET /" + _settings._ntrip._mount_point + " HTTP/1.0\r\nUser-Agent: NTRIP JMTAndroidClient/1.3\r\nConnection: close \r\nHost: " + _settings._ntrip._address + "\r\nAuthorization: Basic " + base64 + "\r\n\r\n";
		}
		byte []data = s.getBytes();
		if(data == null || _out == null)
			return false;
		try {
			write(data);
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		// The reply is accumulated across reads, so a status line split over two chunks is still
		// found.
		String answer = "";
		long start = System.currentTimeMillis();
		boolean WasData = false;
		while(true){
			WasData = false;
			if(_socket == null || !_socket.isConnected())
				return false;
			if(_in == null)
				return false;
			long finish = System.currentTimeMillis();
			// Integer division means the 30-second limit ends the wait only once at least 31000 ms
			// have passed.
			if( (finish-start)/1000L > 30)
				return false;

			try{
				if( _in != null && _in.available() > 0){
					byte []bytes = new byte[_in.available()];
					if( read(bytes) > 0){
						WasData = true;
						String t = new String(bytes, "UTF-8");
						answer += t;
						// The second test also matches the first, so any reply containing "OK"
						// followed by CRLF counts as success.
						if(answer.indexOf("ICY 200 OK\r\n") >= 0 || answer.indexOf("OK\r\n") >= 0){
							return true;
						}
						else if(answer.indexOf("ENDSOURCETABLE") >= 0){
							setError(t);
							return false;
						}
						else if(answer.indexOf("401 Unauthorized") >= 0){
							setError(t);
							return false;
						}
						else if(answer.indexOf("ERROR - ") >= 0){
							// Takes the text between "ERROR -" and the next CRLF; "ERROR - Bad
							// mount\r\n" gives " Bad mount", keeping its leading space.
							int j = answer.indexOf("ERROR -");
							int len = "ERROR -".length();
							int krlf = answer.indexOf("\r\n", j+len);
							if( j + len < krlf ){

								setError(answer.substring(j+len, krlf));
							}
							else{
								setError(t);
							}
							return false;
						}
					}
				}
				if(!WasData)
					sleepThreadForTime(300);
			}
			catch(IOException e){
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * Raw mode or missing settings skip the handshake entirely and report success.
	 */
	public boolean loginRCV(RCVSettings s){
		if(_socket == null)
			return false;
		if(s == null || s._raw)
			return true;
		if(_out == null)
			return false;

		_isNetHub = false;	
		int return_key_pressed = 0;
		int password_pressed = 0;
		String answer = "";
		long start = System.currentTimeMillis();
		boolean WasData = false;

		while(true){
			if(_socket == null || !_socket.isConnected())
				return false;
			
			if(_in == null)
				return false;

			long finish = System.currentTimeMillis();
			if( (finish-start)/1000L > 30)
				return false;
			WasData = false;

			try{
				if( _in != null && _in.available() > 0){
					byte []bytes = new byte[_in.available()];
					if( read(bytes) > 0){
						WasData = true;
						String t = new String(bytes, "UTF-8");
						answer += t;
						int k = -1;
						// The banner check runs on every chunk and only ever sets the flag.
						if( (k = answer.indexOf("Javad Net RCV Server")) >= 0){
							_isNetHub = true;
						}

						if( (k = answer.indexOf("Logged in"))	>= 0){
							return true;
						}
						else if( (k = answer.indexOf("Login incorrect")) >= 0){
							return false;
						}																
						else if(return_key_pressed == 0 && (k = answer.indexOf("login:")) >= 0) {
							return_key_pressed = 1;
							String login = s._login;
							// An empty login or password still sends the newline, which answers
							// the prompt with an empty value.
							if(login.length() > 0)                                                        
								write(login.getBytes());												
							bytes = "\n".getBytes();                            
							write(bytes);
						}														
						if(password_pressed == 0 && (k = answer.indexOf("Password:")) >= 0) {
							password_pressed = 1;
							String password = s._password;
							if(password.length() > 0)                                                                                    
								write(password.getBytes());                                                  
							bytes = "\n".getBytes();                                     
							write(bytes);											
						}
					}
				}
				if(!WasData)
					sleepThreadForTime(300);		
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

		}
	}

	public ENtripStatus status() {
		return _connection_status;
	}
	
	/**
	 * Builds "<server>_<port>.sourcetable" in the correction-sources folder, for example
	 * "host_2101.sourcetable" for host and port 2101.
	 */
	public static File getSourceTableFileName(String server_name, int port){
		File dir = FileFunctions.getCorrectionSourcesFolder();
		String fname = server_name + "_" + port + ".sourcetable";
		File f = new File(dir, fname);
		return f;
	}

	/**
	 * Requests the root path, which asks an NTRIP caster for its source table; credentials are
	 * added only when both login and password are non-empty.
	 */
	public static boolean sendGET(OutputStream out, String login, String password){
		String s = "GET / HTTP/1.0\r\nUser-Agent: NTRIP JMTAndroidClient/1.3\r\n";
		if(login != null && login.length() > 0 && password != null && password.length() > 0){
			String base64 = android.util.Base64.encodeToString((login + ":" + password).getBytes(), android.util.Base64.NO_WRAP);
			s += "Authorization: Basic " + base64 + "\r\n";
		}
		s += "Accept: */*\r\nConnection: close \r\n\r\n";
		byte []data = s.getBytes();
		try {
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Any existing file is deleted first, so a failed or cancelled download leaves only what was
	 * received, or an empty file.
	 */
	static public boolean readSourceTable(File f, String server_name, int port, String login, String password, IsCancelListener l){
		if(f == null)
			return false;
		
		if(f.exists())
			f.delete();
		
		MySocketClient socket = new MySocketClient();
		try{
			socket.connect(server_name, port);
		}
		catch(IOException e) {
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		int k = 0;
		boolean cancel = false;
		// Waits at most seven polls of 300 ms, about 2.1 s, for the connection, checking the
		// cancel listener before each sleep.
		while(!socket.isConnected()){
			if( l != null ){
				if( l.isCanceled() ){
					cancel = true;
					break;
				}
			}
			sleepThreadForTime(300);
			if(k++ > 5)
				break;
		}
		
		OutputStream f_out = null;
		try {
			// If the file cannot be opened, f_out stays null and the download below is skipped, so
			// the result is false.
			f_out = new BufferedOutputStream( FileFunctions.newFileOutputStream(f) );
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// succeeds only when the whole source table has been received
		boolean success = false;
		if(socket.isConnected() && !cancel && sendGET(out, login, password) && f_out != null){
			long start = System.currentTimeMillis();
			while(socket.isConnected()){
				if(l != null && l.isCanceled())
					break;
			
				if( in == null )
					break;
				
				long finish = System.currentTimeMillis();
				if( (finish-start)/1000L > 60)
					break;
				
				boolean WasData = false;
				try{
					if( in.available() > 0){
						// Raw bytes go to the file unchanged; decoding is used only to look for
						// the end marker.
						byte []bytes = new byte[in.available()];
						if( in.read(bytes) > 0){
							WasData = true;
							f_out.write(bytes);
							String t = new String(bytes, "UTF-8");
							// Three replacement characters after UTF-8 decoding trigger a retry
							// with the platform charset, and four after that a retry with cp1251.
							if( t.indexOf("\uFFFD\uFFFD\uFFFD") != -1){
								Charset def_c = Charset.defaultCharset();
								t = new String(bytes, def_c);
							}
							if( t.indexOf("\uFFFD\uFFFD\uFFFD\uFFFD") != -1){
								t = new String(bytes, "cp1251");						
							}
							if(t.indexOf("ENDSOURCETABLE") >= 0){
								success = true;
						    	break;
						    }
						}
					}
					if(!WasData)
						sleepThreadForTime(300);
				}
				catch(IOException e){
					e.printStackTrace();
					break;
				}

			}
		}

		try {
			socket.disconnect();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		
		if(f_out != null)
			try {
				f_out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while flushing the file makes the call fail even when the end marker
				// was seen.
				return false;
			}
		
		return success;
	}
	
	/**
	 * Blocks the calling thread for the whole session and returns true whenever work ran, however
	 * the loop ended.
	 */
	public boolean runNtrip() {
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("NtripClient.runNtrip started");

		String address = "";
		int port = 0;
		_data_mutex = new String("");
		_data = null;
		_connection_status = ENtripStatus.ENS_CONNECTION;
		_cancel = false;
		_socket = new MySocketClient();
		setError("");

		EProtocol protocol = _settings._protocol;
		// Base protocols are reduced to NTRIP or RCV by the base's client type; any other type
		// leaves the protocol as is, so no address is set and the connect uses "" and port 0.
		if(protocol == EProtocol.PROTOCOL_NETHUB_BASE ||
				protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE ||
				protocol == EProtocol.PROTOCOL_STATIC_IP_BASE){
			if(_settings._rcvbase != null){
				RCVBaseSettings.ClientType t = _settings._rcvbase._client_type;
				if(t == ClientType.NTRIP)
					protocol = EProtocol.PROTOCOL_NTRIP;
				else
					if(t == ClientType.RCV)
						protocol = EProtocol.PROTOCOL_RCV;
			}
		}

		if(protocol == EProtocol.PROTOCOL_NTRIP || protocol == EProtocol.PROTOCOL_JPPP){
			address = _settings._ntrip != null ? _settings._ntrip._address : "";
			port = _settings._ntrip != null ? _settings._ntrip._port : 0;
		}
		else if ( protocol == EProtocol.PROTOCOL_RCV ){
			address = _settings._rcv._address;
			port = _settings._rcv._port;		
		}
		try {
			_socket.connect(address, port);
		} catch (IOException connectException) {
			if( SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("NtripClient.runNtrip catch (IOException connectException)");
			setError(connectException.getLocalizedMessage());
			_socket = null;
			_statistic.errorCount++;
			return false;
		} catch (IllegalArgumentException e1) {
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("NtripClient.runNtrip catch(IllegalArgumentException e)");
			e1.printStackTrace();
			try {
				_socket.disconnect();
			} catch (Exception e) {
			}
			_socket = null;
			_statistic.errorCount++;
			return false;
		}
		catch(NullPointerException e){
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("NtripClient.runNtrip catch(NullPointerException e)");
			e.printStackTrace();
			_socket = null;
			_statistic.errorCount++;
			return false;
		}
		catch(Exception e){
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("NtripClient.runNtrip catch(Exception e):" + e.getLocalizedMessage());
			e.printStackTrace();
			_socket = null;
			_statistic.errorCount++;
			return false;
		}

		if(_socket == null){
			_statistic.errorCount++;
			return false;
		}
		
		_in = _socket.getInputStream();
		_out = _socket.getOutputStream();
		
		int k = 0;
		// Allows up to seven 300 ms polls, about 2.1 s, for the socket to report connected.
		while(_socket != null && !_socket.isConnected()){
			sleepThreadForTime(300);
			if(k++ > 5)
				break;
		}

		
		if(_socket != null && !_socket.isConnected()){
			_statistic.errorCount++;
			disconnect();
			return false;
		}
			
		// Counts each connection that reached the connected state, before login is tried.
		_statistic.reconnectCount++;
		if(SurveyDebug.shouldWriteSurveyDebug()){
			SurveyDebug.writeSurveyDebug("NtripClient.runNtrip _statistic.reconnectCount=" + _statistic.reconnectCount);
		}

		if(protocol == EProtocol.PROTOCOL_NTRIP || protocol == EProtocol.PROTOCOL_JPPP){
			if(!loginNtrip()){
				if(SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("NtripClient.runNtrip Ntrip Login Error");
				setError("Ntrip Login Error");
				_statistic.errorCount++;
				disconnect();
				return false;
			}
		}
		else if( protocol == EProtocol.PROTOCOL_RCV ){
			if(loginRCV(_settings._rcv)){
			}
			else{
				if(SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("NtripClient.runNtrip RCV Login Error");
				setError("RCV Login Error");
				_statistic.errorCount++;
				disconnect();
				return false;
			}
		}
		
		// Guards against the socket having been dropped during login, for example by a concurrent
		// stopNtrip.
		if(_socket == null){
			_in = null;
			_out = null;
			_statistic.errorCount++;
			return false;
		}

		work();

		disconnect();
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("NtripClient.runNtrip is over");

		return true;
	}
	
	/**
	 * ERROR means the connection is unusable and the work loop stops at once; FAIL means no
	 * sentence could be built or a write failed in another way, which the loop retries.
	 */
	public SendGGAResult sendGGAMessage(){
		byte []gga = createGGA();
		if(gga == null){
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("GGA sent fail. gga == null", 5);
			return SendGGAResult.FAIL;
		}

		if(_socket == null || !_socket.isConnected() || _out == null){
			if(SurveyDebug.shouldWriteSurveyDebug()){
				SurveyDebug.writeSurveyDebug("GGA sent error: _socket="+_socket, 2);
			}
			return SendGGAResult.ERROR;
		}

		try {
			write(gga);
			if(SurveyDebug.shouldWriteSurveyDebug()){
				String s = new String(gga);
				SurveyDebug.writeSurveyDebug("GGA sent", 5);
				SurveyDebug.writeSurveyDebug(s);
			}
			return SendGGAResult.OK;
		} catch (IOException e) {
			// A broken pipe is treated as a lost connection rather than a retryable failure.
			if( "Broken pipe".equals(e.getMessage()))
				return SendGGAResult.ERROR;
			setError(e.getLocalizedMessage());
			e.printStackTrace();
			return SendGGAResult.FAIL;
		}	
	}

	public long _endWorkingTime;
	/**
	 * A value of zero means no deadline; otherwise it is compared with System.currentTimeMillis()
	 * in the work loop.
	 */
	public  void setEndWorkingTime(long endWorkingTime) {
		_endWorkingTime = endWorkingTime;
	}

	public void work(){
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("NtripClient.work started");

		_connection_status = ENtripStatus.ENS_CONNECTED;
		EProtocol protocol = _settings._protocol;
		// Zero in the settings is replaced by the character 'b' before the value is passed to the
		// receiver as a char.
		int idata = _settings._aimport;
		if(idata == 0)
			idata = 'b';
		// GGA sending is enabled only for the plain NTRIP protocol; 5 means periodic resending,
		// any other positive value sends once.
		int gga_mode = 0;
		if(protocol == EProtocol.PROTOCOL_NTRIP)
			gga_mode = _settings._ntrip._gga;
		long last_data_time = System.currentTimeMillis();

		if(protocol == EProtocol.PROTOCOL_NETHUB_BASE && _isNetHub){
			// Only a hub server on the hub-base protocol gets the receiver's outgoing data relayed
			// back.
			_receiver.setDeviceDataListener(this);
			_data = null;
		}

		Log.d("Ntrip/RCV", "started");
		if(_handler != null)
			_handler.post(new Runnable(){
				@Override
				public void run() {
					JavadActivity ctx = JavadActivity.getActiveContext();
					if(ctx != null && !ctx.isFinishing()){
						String s = null;
						if(protocol != null)
							s = ctx.getString(protocol == EProtocol.PROTOCOL_NTRIP ? R.string.ntrip_client_runs : R.string.rcv_client_runs);
						if( s != null )
							ctx.showToastShort(s);
					}
				}
			});

		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("NtripClient.work before work loop");

		int k = 0;
		long t2 = 0;
		boolean should_send_gga = true;
		// The loop also ends when stopNtrip sets _cancel or disconnect clears the socket or
		// stream.
		while(_socket != null && _socket.isConnected() && !_cancel && _in != null){
			if( (_endWorkingTime != 0) && (System.currentTimeMillis() > _endWorkingTime) ) {
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("NtripClient.work System.currentTimeMillis() > _endWorkingTime");
				break;
			}
			
			boolean WasData = false;
			if( gga_mode > 0){
				// t2 stays 0 until one GGA has been sent successfully, so the first sentence is
				// retried each pass until it goes out.
				if(t2 == 0){
					SendGGAResult r = sendGGAMessage();
					if(r == SendGGAResult.ERROR){
						break;
					}
					if(r == SendGGAResult.OK)
						t2 = System.currentTimeMillis();
					else
						if(r == SendGGAResult.FAIL){
							sleepThreadForTime(300);
							// k is shared by the first and the periodic sends and is never reset,
							// so the seventh FAIL in the session ends the loop, with k going from
							// 0 to 6.
							if(k++ > 5)
								break;
						}
				}
				if( gga_mode == 5 ){
					// Resends once more than 5000 ms have passed since the last successful send.
					if( System.currentTimeMillis() - t2 > 5000 ){
						SendGGAResult r = sendGGAMessage();
						if(r == SendGGAResult.ERROR){
							if(SurveyDebug.shouldWriteSurveyDebug())
								SurveyDebug.writeSurveyDebug("NtripClient.work send GGA ERROR");
							break;
						}
						if(r == SendGGAResult.OK){
							t2 = System.currentTimeMillis();
						}
						else
							if(r == SendGGAResult.FAIL){
								if(SurveyDebug.shouldWriteSurveyDebug())
									SurveyDebug.writeSurveyDebug("NtripClient.work send GGA FAIL.");
								if(SurveyDebug.shouldWriteSurveyDebug())
									SurveyDebug.writeSurveyDebug("NtripClient.work GGAErrorAttempt=" + k);
								sleepThreadForTime(300);
								if(k++ > 5)
									break;
							}
					}
				}
			}
			try{
				if( _in != null && (_in.available() > 0) ){
					byte []bytes = new byte[_in.available()];
					int n = read(bytes);
					if( n > 0){
						WasData = true;
						// Only the first received chunk is checked for a rejection message; later
						// chunks go straight to the receiver.
						if(should_send_gga){
							String s = new String(bytes);
							if(s.indexOf("HTTP/1.0 401 Unauthorized") != -1){
								setError(s);
								if(SurveyDebug.shouldWriteSurveyDebug()){
									SurveyDebug.writeSurveyDebug("NtripClient.work break s=" + s);
								}
								break;
							}
							else if ( s.indexOf("no RTK data available at current location") != -1 ){
								String m = "Currently no RTK data available at current location.";
								setError(m);
								if(SurveyDebug.shouldWriteSurveyDebug()){
									SurveyDebug.writeSurveyDebug("NtripClient.work break s=" + s);
								}
								break;
							}
							should_send_gga = false;
						}
						// Data is passed on only while the receiver is working; otherwise the
						// session ends.
						if(!_receiver.isWorking())
							break;
						_receiver.sendNtripData(bytes, (char)idata, null);
						last_data_time = System.currentTimeMillis();
					}
				}

				if(!WasData){
					sleepThreadForTime(300);
					long d = System.currentTimeMillis() - last_data_time;
					// Five minutes, 300000 ms, without any received data ends the session.
					if(d > 300000){
						if(SurveyDebug.shouldWriteSurveyDebug()){
							String mo = "NtripClient.work timeout. no data. timedifference=" + d;
							SurveyDebug.writeSurveyDebug(mo);
						}
						break;
					}
				}

				// forward data received from the device listener to the server
				synchronized(_data_mutex){
					// The write happens inside the lock, so dataArrived waits until the pending
					// bytes are sent and then cleared.
					byte []data = _data;
					if( data != null){
						write(data);
						_data = null;
					}
				}

			}
			catch(IOException e){
				setError(e.getLocalizedMessage());
				e.printStackTrace();
				if(SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("NtripClient.work catch(IOException e) e=" + e.getLocalizedMessage());
				break;
			}

		}

		_connection_status = ENtripStatus.ENS_DISCONNECTED;
		Log.d("Ntrip", "exited");

		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("NtripClient.work is over");
	}

	/**
	 * Uses the receiver's own GGA sentence when it has one longer than three characters; otherwise
	 * it builds one from the latest epoch converted to WGS84.
	 */
	public byte[] createGGA() {
		if (_receiver == null)
			return null;

		String gga = _receiver.getGGA();

		if (gga != null && gga.length() > 3) {
			return gga.getBytes();
		} else {
			GPSEpoch e = _receiver.getEpochForGGA();

			Coordinate c = e != null ? e.getCoordinateLatLon() : null;

			if (c == null || !ConvertAndFormat.getInstance().toWGS84(c))
				return null;

			Calendar calendar = Calendar.getInstance();
			// Calendar.HOUR is the 12-hour field, so the time reads 0 to 11.
			int hours = calendar.get(Calendar.HOUR);
			int minutes = calendar.get(Calendar.MINUTE);
			int seconds = calendar.get(Calendar.SECOND);

			int deg = (int) c.lat();
			double min_f = c.lat() - deg;
			double min = min_f * 60;
			// Degrees and minutes are packed as ddmm.mmm; 48.5 degrees gives 48*100 + 30 = 4830.
			double y = deg * 100 + min;
			// leading zeros for the integer part of the latitude (ddmm)
			double abs_y = Math.abs(y);
			// Pads the latitude to four integer digits: 515 (5 degrees 15 minutes) gets "0" and
			// prints as 0515.0000000, while 4830 gets nothing.
			String zero_y = abs_y > 99 && abs_y < 1000 ? "0" : abs_y > 9 && abs_y < 100 ? "00" : abs_y < 10 ? "000" : "";

			int deg2 = (int) c.lon();
			double min_f_2 = c.lon() - deg2;
			double min_2 = min_f_2 * 60;
			double x = deg2 * 100 + min_2;

			// leading zeros for the integer part of the longitude (dddmm)
			double abs_x = Math.abs(x);
			// Pads the longitude to five integer digits: 1330 gets "0" and prints as
			// 01330.0000000, while 12015 gets nothing.
			String zero_x = "00";
			if (abs_x > 999 && abs_x < 10000)
				zero_x = "0";
			else if (!(abs_x > 99 && abs_x < 1000))
				zero_x = abs_x > 9 && abs_x < 100 ? "000" : abs_x < 10 ? "0000" : "";

			int ns = c.lat() > 0 ? 'N' : 'S';
			int ew = c.lon() > 0 ? 'E' : 'W';
			// The satellite count adds only the GPS and GLONASS counts of the epoch.
			int satellites = e.number_of_GPS + e.number_of_GLONASS;
			// solution type 3 is reported as GGA quality 5, other types keep their value
			int gga_quality = e.solution_type;
			// Types 1, 2 and 4 keep their own value, so only case 3 changes the result.
			switch (e.solution_type) {
			case 1:
				gga_quality = 1;
				break;
			case 2:
				gga_quality = 2;
				break;
			case 3:
				gga_quality = 5;
				break;
			case 4:
				gga_quality = 4;
				break;
			}
			double alt = c.alt();
			// Geoid separation is always written as zero, so the altitude field carries c.alt()
			// unchanged.
			double undulation = 0;
			double hdop = e.hdop;
			try {
				String s = String
						.format(Locale.US,
								"$GPGGA,%02d%02d%02d.00,%s%04.7f,%c,%s%04.7f,%c,%d,%02d,%.2f,%5.4f,M,%6.4f,M,,",
								hours, minutes, seconds, zero_y, abs_y, ns,
								zero_x, abs_x, ew, gga_quality, satellites, hdop,
								alt, undulation);
				if (s == null)
					return null;
				// NMEA checksum: XOR of all characters after '$'
				int j = (int) s.charAt(1);
				int len = s.length();
				for (int i = 2; i < len; i++) {
					char c2 = s.charAt(i);
					j ^= (int) c2;
				}
				String result = s + String.format("*%02X\r\n", j);
				return result.getBytes();
			} catch (java.util.IllegalFormatException ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * The message is stored under the lock before any toast, so getError sees it at once; null or
	 * empty text clears the error without a toast.
	 */
	public void setError(final String mess){
		synchronized(_error_mutex) {
			_error = mess;
		}

		if( mess != null && mess.length() > 0) {
			if(_handler != null)
				_handler.post(new Runnable() {								
					@Override
					public void run() {
						JavadActivity a = JavadActivity.getActiveContext();
						// The toast is shown only when an activity is active at the time the
						// handler runs.
						if(a != null)
							Toast.makeText(a, "ERROR\n" + mess, Toast.LENGTH_LONG).show();
					}
				});	
		}	
	}

	public String getError(){
		String ret = ""; 
		synchronized(_error_mutex) {
			ret = _error;
		}
		return ret;
	}

	public Statistic getStatistic() {
		return _statistic;
	}

	@Override
	public void dataSent(byte[] data, int len, int left_by_user) {
	}

	@Override
	public void dataArrived(byte[] data) {
		synchronized(_data_mutex){
			_data = data;
		}		
	}

	/**
	 * Sets _cancel only while the session is connected, waiting at most seven 300 ms polls for the
	 * loop to leave that state, then disconnects in every case.
	 */
	public boolean stopNtrip() {
		int k = 0;
		while(_connection_status == ENtripStatus.ENS_CONNECTED){
			_cancel = true;
			sleepThreadForTime(300);
			if(k++ > 5)
				break;
		}
		disconnect();
		return true;
	}
}
