/*
 * Reassembles framed replies from a device byte stream and routes them. processData walks the
 * buffer, alternating between parseHeader and parseCommand. parseHeader collects a four-byte
 * header whose last three bytes give a little-endian payload length. parseCommand decodes that
 * many bytes as text, pulls "cmdId" and "type" with a plain token scan, dispatches by type, and
 * then completes waiting requests through handleCommandReply. Requests queued by
 * sendCommandAndReceiverAnswer sit in _commandsToProcess until a reply or timeout notifies them.
 * Parser fields carry a partial header across calls, so processData must be fed in stream order.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.WorkThread;
import com.eldenia.jmate.communication.json.camera.CmdGetDetectedCodemark_Reply;
import com.eldenia.jmate.communication.json.gear.CmdDeviceMeasReport_Reply;
import com.eldenia.jmate.communication.json.gear.CmdMotorStateReport_Reply;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

public class JMateControlWorkThread extends WorkThread {
	// Information
	byte[] _header; //0 - J or B, 1,2,3 - length;
	/**
	 * Number of header bytes collected so far; it is reset to 0 once all four are in, so a header
	 * split across two reads resumes where it stopped.
	 */
	int _header_index;
	/**
	 * True while the parser expects header bytes, false while it waits for _command_length payload
	 * bytes.
	 */
	boolean _isReadingHeader;
	int _command_index;
	/**
	 * Payload length decoded from header bytes 1-3; lengths above 10000 are forced to 0.
	 */
	int _command_length;
	private boolean _shouldCollectEpochs;
	/**
	 * Pending requests waiting for a reply; the list object itself is the lock for every access to
	 * it.
	 */
	ArrayList<JMateCommandAndAnswer> _commandsToProcess;
	JMateMeasurement _measurement;
	String _measurement_mutex = new String("");
	int _motorState;
	int _edmState;
	/**
	 * First header byte of the most recent frame, copied onto each request completed by that
	 * frame.
	 */
	byte _lastHeader0 = 'J';

	String _command_mutex = new String("");

	CodemarkDescriptorOC _codeMark;

	Gson _gson2 = new GsonBuilder().create();
	Gson _cbor = new GsonBuilder().create();

	public JMateControlWorkThread(BluetoothSocket socket, DeviceDataListener listener) {
		super(socket, listener);
		init();
	}

	public JMateControlWorkThread(MySocketClient socket, DeviceDataListener listener) {
		super(socket, listener);

		init();
	}

	public static int byteToUnsignedInt(byte value) {
		// Widens a signed byte to the range 0..255; for example byte -1 (0xFF) becomes 255.
		return (0x00 << 24) | (value & 0xff) ;
	}
	
	public void clearMeasurement() {
		synchronized (_measurement_mutex) {
			_measurement = null;
		}
	}
	
	/**
	 * Returns the text after the first occurrence of token, up to the nearer following ',' or '}',
	 * trimmed and with one double quote stripped from each end; returns an empty string when the
	 * token or both delimiters are missing. For {"type":"motor_state_report"} and token "type":
	 * the cut is "motor_state_report" with quotes, which becomes motor_state_report.
	 */
	public String extract(String source, String token) {
		int idx1 = source.indexOf(token);
		if (idx1 != -1) {
			int idx2 = source.indexOf(",", idx1 + token.length());
			int idx3 = source.indexOf("}", idx1 + token.length());
			if (idx2 != -1 && idx3 != -1) {
				// Take whichever delimiter comes first, so a value before ',' isn't extended to
				// the closing brace.
				idx2 = (idx2 < idx3 ? idx2 : idx3);
			} else
			if (idx2 == -1)
				idx2 = idx3;
				
			if (idx2 != -1) {
				String res = source.substring(idx1 + token.length(), idx2);
				res = res.trim();
				if (res.length()>1 && res.charAt(0) == '"')
					res = res.substring(1);
				if (res.length()>1 && res.endsWith("\""))
					res = res.substring(0,res.length()-1);
				return res;
			}
		}
		return "";
	}

	/**
	 * A missing or non-integer id yields 0, so such frames can only match requests registered with
	 * id 0.
	 */
	public int extractCmdId(String str) {
		int res = 0;
			str = extract(str, "\"cmdId\":");
		try {
			res = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			// a missing or non-numeric id is treated as 0
		}

		return res;
	}

	public String extractCmdType(String str) {
		String res = "";

		res = extract(str, "\"type\":");

		return res;
	}

	public int getEdmState() {
		return _edmState;
	}

	/**
	 * Returns a clone taken under the lock, or null after clearMeasurement until the next
	 * measurement report recreates the object.
	 */
	public JMateMeasurement getMeasurement() {
		synchronized (_measurement_mutex) {
			if (_measurement == null)
				return null;
			return (JMateMeasurement) _measurement.clone();
		}
	}

	private ArrayList<JMateMeasurement> _measurements;
	private String _measurements_mutex = new String("");
	/**
	 * Drains the list: returns a shallow copy of the collected measurements and clears the
	 * original, or null when it is empty, so each entry is handed out at most once.
	 */
	public ArrayList<JMateMeasurement> getMeasurements() {
		synchronized (_measurements_mutex) {
			if (_measurements == null || _measurements.size() == 0) {
				return null;
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<JMateMeasurement> newCopy = (ArrayList<JMateMeasurement>) _measurements.clone();
				_measurements.clear();
				return newCopy;
			}
		}
	}

	public int getMotorState() {
		return _motorState;
	}

	/**
	 * Completes pending requests in one pass. The entry whose id matches gets the reply text; any
	 * other entry older than its timeout is marked as an error with a null answer. Each finished
	 * entry goes to its listener, is woken with notifyAll, and is removed, while entries neither
	 * matched nor expired stay queued. Expired entries are only cleared when some frame arrives,
	 * and every entry sharing the id completes on the same reply.
	 */
	public void handleCommandReply(String cmd, int cmdId) {
		cmd.indexOf("Id: \"0\"");
		synchronized (_commandsToProcess) {
			for (int a = 0; a < _commandsToProcess.size(); a++) {
				JMateCommandAndAnswer cmdToProcess = _commandsToProcess.get(a);
				boolean isOk = false;
				if (cmdToProcess != null) {
					if (cmdToProcess._cmdId == cmdId) {
						isOk = true;
						cmdToProcess.isError = false;
						cmdToProcess._answer = cmd;
						cmdToProcess._header0 = _lastHeader0;
					} else {
						// Example: an entry stamped 1000 ms ago with _timeout 500 counts as
						// expired.
						if (new Date().getTime() - cmdToProcess._time.getTime() >
								cmdToProcess._timeout || cmdToProcess._time == null) {
							cmdToProcess.isError = true;
							isOk = true;
							cmdToProcess._answer = null;
							cmdToProcess._header0 = _lastHeader0;
						}
					}
				} else {
					isOk = true;
				}
				if (!isOk) { continue; }
				// finish
				if (cmdToProcess != null) {
					if (cmdToProcess._listener != null) {
						cmdToProcess._listener.messageArrived(cmdToProcess);
					}
				}
				synchronized (cmdToProcess) {
					try {
						cmdToProcess.notifyAll();
					} catch (IllegalMonitorStateException exc) {
						cmdToProcess.isError = true;
					}
					_commandsToProcess.remove(a);
					// Step back after removal so the element that shifted into index a is not
					// skipped.
					a--;
				}
			}
		}
	}

	/**
	 * Puts the parser back in header mode and recreates the request queue, the measurement and the
	 * lock objects; both constructors call it.
	 */
	public void init() {
		_isReadingHeader = true;
		_header_index = 0;
		_command_length = 0;
		_header = new byte[4];
		_commandsToProcess = new ArrayList<JMateCommandAndAnswer>();

		_measurement = new JMateMeasurement();
		_measurement_mutex = new String("");

		_edmState = -1;
		_command_index = 0;
		_shouldCollectEpochs = false;

		_measurements_mutex = new String("");
		_measurements = new ArrayList<JMateMeasurement>();
	}

	/**
	 * Called by processData only once _command_length bytes are available from buffer_position.
	 * Decodes the payload with the platform default charset, dispatches on its type, offers it to
	 * the pending requests, and returns the position just past the payload with the parser back in
	 * header mode.
	 */
	public int parseCommand(int buffer_position, byte[] arrByte, int arrLen) {
		if (_command_length < 0)
			return 0; // error
		// Stored before handleCommandReply so the requests completed below carry this frame's
		// first header byte.
		_lastHeader0 = _header[0];
		
		String data = new String(arrByte, buffer_position, _command_length);
		int cmdId = extractCmdId(data);
		String cmdType = extractCmdType(data);

		if (cmdType.equals("codemark_get_detected")) {
			processCodeMark(data);
		} else if (cmdType.equals("device_meas_report")) { // deviceMeasurements
			processMeasurement(data);
		} else if (cmdType.equals("cam_get_exp_params")) {
			processEvCorr();
		} else if (cmdType.equals("motor_state_report")) {
			processMotorState(data);
		}

		// Every frame, including unsolicited reports, is matched against pending requests by its
		// cmdId.
		handleCommandReply(data, cmdId);
		buffer_position += _command_length;
		_isReadingHeader = true;
		return buffer_position;
	}

	/**
	 * Copies as many header bytes as this read holds into _header, resuming at _header_index. Once
	 * all four are in, it decodes bytes 1-3 as a little-endian length and switches to payload
	 * mode. Example: 0x10 0x27 0x00 gives 16 + 39*256 = 10000, the largest accepted length; 0x11
	 * 0x27 0x00 gives 10001, which becomes 0.
	 */
	public int parseHeader(int buffer_position, byte[] arrByte, int arrLen) {
		if (_header_index == 0) {
			System.arraycopy(arrByte, buffer_position, _header, 0, 1);
			buffer_position++;

			if (_header[0] != 0x42 || _header[0] != 0x4A)
				_header_index++;
		}

		if (_header_index > 0) {
			// Copy no more than remains in this read; the rest of the header comes with the next
			// call.
			int k = arrLen - buffer_position;
			int h = 4 - _header_index;
			if (h > k)
				h = k;
			if (h > 0) {
				System.arraycopy(arrByte, buffer_position, _header, _header_index, h);
				_header_index += h;
				buffer_position += h;
				if (_header_index >= 4) {
					int a0, a1, a2;
					a0 = byteToUnsignedInt(_header[1]);
					a1 = byteToUnsignedInt(_header[2]);
					a2 = byteToUnsignedInt(_header[3]);
					_command_length = (a0 << 0) + (a1 << 8) + (a2 << 16);
					int n1 = a0 + a1*256 + a2*256*256;
					if (_command_length != n1) {
						_command_length = n1;
					}
					if (_command_length < 0)
						_command_length = 0;
					// A zero length makes the next parseCommand read an empty payload, so the
					// frame's body bytes are then parsed as the next header.
					if (_command_length > 10000)
						_command_length = 0;
					_isReadingHeader = false;
					_header_index = 0;
				}
			}
		}
		return buffer_position;
	}
	
	/**
	 * Parses a codemark reply with Gson; failures are printed and otherwise ignored.
	 */
	public void processCodeMark(String result) {
		try {
		    Log.d("JMATE", "processCodeMark before read");
		    CmdGetDetectedCodemark_Reply codemarkReply = _gson2.fromJson(result, CmdGetDetectedCodemark_Reply.class);

		    new StringBuilder().append("processCodeMark size=").append(codemarkReply).toString();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}
	

	/**
	 * Consumes as many complete headers and payloads as the first endOfBuffer bytes hold, then
	 * moves the unconsumed tail to the front of serverData and returns its length. Example: 10
	 * bytes holding a header that announces 20 bytes; the header is parsed, the payload check
	 * fails, and 6 bytes are kept. The parser remembers the header, so the kept tail starts with
	 * payload.
	 */
	@Override
	public int processData(byte[] serverData, int endOfBuffer) {
		int buffer_position;

		 buffer_position = 0;

		while (buffer_position < endOfBuffer) {
			if (_isReadingHeader) {
				if (endOfBuffer >= (4 - _header_index)) {
					buffer_position = parseHeader(buffer_position, serverData, endOfBuffer); 
				}
				else break;
			} else {
				// Wait for the whole payload; a partial one stays in the buffer for a later call.
				if (endOfBuffer >= (_command_length + buffer_position)) {
					buffer_position = parseCommand(buffer_position, serverData, endOfBuffer);
					if (buffer_position > endOfBuffer)
						buffer_position = endOfBuffer;
				}
				else break;
			}
		}

		int size = endOfBuffer - buffer_position;

		// keep the unparsed tail at the start of the buffer
		if (size > 0) {
			System.arraycopy(serverData, buffer_position, serverData, 0, size);
		}
		return (size > 0 ? size : 0);
	}

	public void processEvCorr() {}

	/**
	 * Marks the current measurement as neither OK nor calibrated, creating it if clearMeasurement
	 * removed it, then parses the report with Gson; parse failures are only printed.
	 */
	public void processMeasurement(String result) {
		synchronized (_measurement_mutex) {
			if (_measurement == null) {
				_measurement = new JMateMeasurement();
			}
			_measurement.isOK = false;
			_measurement.isCalibratedOK = false;
		}
		try {
			CmdDeviceMeasReport_Reply measReply = _gson2.fromJson(result, CmdDeviceMeasReport_Reply.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void processMotorState(String result) {
		try {
			CmdMotorStateReport_Reply motorStateReply = _gson2.fromJson(result, CmdMotorStateReport_Reply.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers a pending entry for cmdId without sending anything; cmdData is not used.
	 */
	public JMateCommandAndAnswer pushCommandToReceiverAnswer(byte[] cmdData, int cmdId) {
		JMateCommandAndAnswer cmd = new JMateCommandAndAnswer(cmdId);

		synchronized (_commandsToProcess) {
			_commandsToProcess.add(cmd);
		}

		return cmd;
	}

	/**
	 * Removes only the first pending entry with the same id, and does nothing if none matches.
	 */
	public void removeCommand(JMateCommandAndAnswer cmd) {
		synchronized (_commandsToProcess) {
			for (int a=0; a<_commandsToProcess.size(); a++) {
				if (_commandsToProcess.get(a)._cmdId == cmd._cmdId) {
					_commandsToProcess.remove(a);
					return;
				}
			}
		}
	}

	/**
	 * Expects cmdData to start with a four-byte header and logs the rest as text. The entry is
	 * queued only after writeExternal succeeds, and null is returned otherwise; handleCommandReply
	 * later fills it and calls notifyAll on it.
	 */
	public JMateCommandAndAnswer sendCommandAndReceiverAnswer(byte[] cmdData, int cmdId, long timeout) {
		String cmd = new String(cmdData, 4, cmdData.length-4);
		Log.d("JMate", "Cmd #"+cmdId+" "+cmd);
		JMateCommandAndAnswer cmdAnswer = new JMateCommandAndAnswer(cmdId);
		cmdAnswer._command = cmd;
		cmdAnswer._timeout = timeout;

		if (!writeExternal(cmdData)) {
			return null;
		}

		synchronized (_commandsToProcess) {
			_commandsToProcess.add(cmdAnswer);
		}

		return cmdAnswer;
	}

	/**
	 * Writes one newline-terminated text command and polls readInternal for up to 5000 ms. It
	 * returns true as soon as the bytes read so far, decoded as UTF-8, contain waitForAnswer, and
	 * false on write failure or timeout. Read errors count as no data and polling goes on.
	 */
	public boolean sendCommand(String cmdString, String waitForAnswer) {
		if (cmdString.indexOf("\n") == -1)
			cmdString += "\n";
		
		if (!writeInternal(cmdString.getBytes())) {
			return false;
		}
		
		final byte[] b = new byte[20*1000];
		int pos = 0;
		int read;

		Date dateStart = new Date();
		Date dateNow = new Date();
		
		do {
			try {
				read = readInternal(b, pos);
			} catch (IOException e) {
				e.printStackTrace();
				read = -1;
			}
			if (read > 0) {
				pos += read;
				b[pos] = 0;
				
				String str = new String(b, StandardCharsets.UTF_8);
				
				int idx = str.indexOf(waitForAnswer);
			
				if (idx != -1) {
					return true;
				}
			}
			dateNow = new Date();
		} while (dateNow.getTime() - dateStart.getTime() < 5000);
		
		return false;
	}

	public void setCollectEpochs(boolean value) {
		_shouldCollectEpochs = value;
	}

	public void setEdmState(int edmState) {
		_edmState = edmState;
	}

	JMateMeasurementConverter _cs;
	public void setJMateMeasurementConverter(JMateMeasurementConverter measurementConverter) {
		_cs = measurementConverter;
	}

	@Override
	public void threadIsClosing() {
	}
}
