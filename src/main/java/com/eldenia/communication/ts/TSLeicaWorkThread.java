/*
 * Drives a text link to a total station over a Bluetooth socket or a socket client, turning reply
 * lines into completed commands and measured epochs. processData cuts incoming bytes into
 * LF-terminated lines, drops a trailing CR and hands each line to GSI or numbered reply matching
 * depending on _isGSICommand, which the latest sendCommandAndReceiverAnswer call sets. Sent
 * commands wait in the shared _commandsToProcess list, guarded by _commandsToProcessMutex, until a
 * reply completes them and wakes threads waiting on the entry. In remote mode, lines starting with
 * '*' are parsed as GSI words into _epoch_current under _current_epoch_mutex and then passed to
 * finishEpoch.
 */
package com.eldenia.communication.ts;

import android.bluetooth.BluetoothSocket;

import com.eldenia.communication.CommandAndAnswer;
import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.utils.SurveyDebug;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class TSLeicaWorkThread extends ReceiverWorkThread {
	public boolean _isInMeasure = false;

	/**
	 * Incremented before each numbered command is sent, so the first one carries 1; replies are
	 * matched to pending entries by this number.
	 */
	public int _command_number = 0;
	/**
	 * Set on every send, so a reply line is routed by the kind of the last command sent, not by
	 * its own content.
	 */
	public boolean _isGSICommand = false;
	public boolean _isRemoteSurveyEnabled = false;
	public boolean _isNeedCDR = true;
	public boolean _isExternalPower = false;
	public double _batteryVoltage = 0.0;
	public double _batteryPercentage = 0.0;
	public double _temperature = 0.0;
	public int _measureUnits = 0;
	public int _angleUnits = 0;
	public int _verticalAngleType = 0;
	public int _coordinateOrder = 0;
	public int _markType = -1;
	public double _precision = 0.0005;

	/**
	 * Used in two roles: callers pass it as the parameters argument to request GSI mode, and it
	 * becomes the _prefix that processGSICommandAnswer looks for.
	 */
	public static String GSI_PREFIX = "";

	public TSLeicaWorkThread(BluetoothSocket s, DeviceDataListener device) {
		super(s, device);
	}

	public TSLeicaWorkThread(MySocketClient mySocketClient, DeviceDataListener device) {
		super(mySocketClient, device);
	}

	@Override
	public int BluetoothMaxChunkSize() {
		return 1024;
	}

	@Override
	public boolean sendInitCommand() {
		writeExternal("".getBytes(StandardCharsets.UTF_8));
		// The write result is not checked, so this always reports success.
		return true;
	}

	/**
	 * Returns how many bytes of an unfinished last line were moved to the front of buffer, so the
	 * caller can append the next read after them; 0 means every byte was used. For "A\r\nBC" (5
	 * bytes) the LF at index 2 yields the line "A", nToIndex becomes 3, and "BC" is copied to
	 * index 0 with 2 returned.
	 */
	@Override
	public int processData(byte[] buffer, int buffer_length) {
		if (buffer_length > 0) {
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.processData buffer_length=" + buffer_length);
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				StringBuffer sb = new StringBuffer();
				if (buffer_length < 200) {
					for (int i = 0; i < buffer_length; i++) {
						char ch = (char) buffer[i];
						if (ch == '\n')
							sb.append("");
						else if (ch == '\r')
							sb.append("");
						else if (ch == '\t')
							sb.append("");
						else
							sb.append((char) buffer[i]);
					}
				}
				SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.processData bytes=" + sb.toString());
			}
			int nFromIndex = 0;
			int nToIndex = 0;

			for (int i = 0; i < buffer_length; i++) {
				// Byte 10 is LF; the line excludes it and is decoded with the platform default
				// charset.
				if (buffer[i] == 10) {
					nToIndex = i + 1;
					String cmdAnswer = new String(buffer, nFromIndex, i - nFromIndex);
					if(cmdAnswer.endsWith("\r"))
						cmdAnswer = cmdAnswer.substring(0, cmdAnswer.length()-1);
					SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.processData cmdAnswer=" + cmdAnswer);
					// Remote handling runs first, and the same line still goes on to reply
					// matching below.
					if (_isRemoteSurveyEnabled) {
						if (cmdAnswer.equals("")) {
							String answer = "?\r\n";
							writeExternal(answer.getBytes(StandardCharsets.UTF_8));
						} else {
							// remote epoch lines start with '*'
							if (cmdAnswer.length() > 1) {
								if (cmdAnswer.charAt(0) == '*') {
									cmdAnswer = cmdAnswer.substring(1);
									parseRemoteEpoch(cmdAnswer);
								}
							}
						}
					}

					if (_isGSICommand) {
						processGSICommandAnswer(cmdAnswer);
					} else {
						if (cmdAnswer.indexOf("") >= 0) {
							processCommandAnswer(cmdAnswer);
						}
					}
					nFromIndex = nToIndex;
				}
			}

			// keep the unterminated tail at the start of the buffer
			if (nToIndex < buffer_length) {
				int residual_length = buffer_length - nToIndex;
				System.arraycopy(buffer, nFromIndex, buffer, 0, residual_length);
				return residual_length;
			}
		}
		return 0;
	}

	/**
	 * Splits on single spaces and reads each word of 16 or more characters as a GSI word; any sign
	 * other than '+' skips the word, so negative values never reach the epoch. Codes 21 and 22 set
	 * angle_a and angle_z, 31 the distance, and 81, 82 and 83 set e, n and h. Returns false
	 * without touching the epoch when none of these appear.
	 */
	public boolean parseRemoteEpoch(String cmdAnswer) {
		String[] blocks = cmdAnswer.split("\\ ");

		double angle_a = 0.0, angle_z = 0.0, distance = 0.0;
		double n = 0.0, e = 0.0, h = 0.0;
		boolean hasAngles = false;
		boolean hasNeh = false;
		for(String block: blocks) {
			int blockLen = block.length();
			if(blockLen < 16)
				continue;
			// GSI word: two-digit word index, sign at position 6, value after it
			int code = (block.charAt(0) - '0') * 10 + (block.charAt(1) - '0');
			char signChar = block.charAt(6);
			String valueStr = block.substring(7);
			if (signChar != '+')
				continue;
			switch (code) {
				case 21:
					angle_a = angleGSI(valueStr);
					hasAngles = true;
					break;
				case 22:
					angle_z = angleGSI(valueStr);
					hasAngles = true;
					break;
				case 31:
					distance = distanceGSI(valueStr);
					hasAngles = true;
					break;
				case 81:
					e = distanceGSI(valueStr);
					hasNeh = true;
					break;
				case 82:
					n = distanceGSI(valueStr);
					hasNeh = true;
					break;
				case 83:
					h = distanceGSI(valueStr);
					hasNeh = true;
					break;
			}
		}

		if(!hasAngles && !hasNeh) {
			return false;
		}
		synchronized (_current_epoch_mutex) {
			// An existing TSEpoch is reused, so fields this line does not set keep earlier values,
			// such as the previous NEH when only angles arrive.
			if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
				_epoch_current = new TSEpoch();
			// Both RMS values are 500 parts per million of the distance: 100 m gives 0.05, and a
			// line without code 31 gives 0.
			_epoch_current.rms_h = _epoch_current.rms_v = distance * 500 / 1e6;

			Calendar cal = Calendar.getInstance();
			_epoch_current.date_year = cal.get(Calendar.YEAR);
			_epoch_current.date_month = cal.get(Calendar.MONTH) + 1;
			_epoch_current.date_day = cal.get(Calendar.DAY_OF_MONTH);
			_epoch_current.time = cal.getTimeInMillis();

			if(_epoch_current instanceof TSEpoch) {
				TSEpoch epoch = (TSEpoch)_epoch_current;
				if (hasAngles)
					epoch.setHAVAD(angle_a, angle_z, distance, 1);

				if (hasNeh)
					epoch.setNEH(n, e, h, getCWSID());
				epoch.remote = _isRemoteSurveyEnabled;
			}
		}

		finishEpoch();
		return true;
	}

	/**
	 * Parses a numbered reply: the text before the first colon must split on commas into at least
	 * three fields, where a second field other than "0" flags an error and the third is the
	 * command number. If the rest holds a comma, the text before it is a result code (unparsable
	 * becomes -1) and the text after it is the answer; otherwise the code is 0 and the whole rest
	 * is the answer. For "R,0,7:0,ABC" the fields are R, 0 and 7, the code 0 and the answer ABC.
	 */
	public boolean processCommandAnswer(String cmdAnswer) {
		int nColonIndex = cmdAnswer.indexOf(":");
		if (nColonIndex == -1)
			return false;
		String left_root = cmdAnswer.substring(0, nColonIndex);
		String right_part = cmdAnswer.substring(nColonIndex + 1);

		String[] cmd_plus_code = left_root.split("\\,");
		int nCommaIndex = right_part.indexOf(",");
		int code = 0;
		if ((nCommaIndex != -1)) {
			String code_str = right_part.substring(0, nCommaIndex);
			code = -1;
			try {
				code = Integer.parseInt(code_str);
			} catch (NumberFormatException e) {
			}
			right_part = right_part.substring(nCommaIndex + 1);
		}

		if (cmd_plus_code == null)
			return false;

		if (cmd_plus_code.length < 3)
			return false;
		if (cmd_plus_code[0].indexOf("") == -1)
			return false;
		boolean bCommandError = !cmd_plus_code[1].equals("0");
		int search_command_number = 0;
		try {
			search_command_number = Integer.parseInt(cmd_plus_code[2]);
		} catch (NumberFormatException e) {
			return false;
		}
		synchronized (_commandsToProcessMutex) {
			for (int i = 0; i < _commandsToProcess.size(); i++) {
				CommandAndAnswer ca = _commandsToProcess.get(i);
				// check command number; older pending commands are dropped as failed
				boolean bRemove = false;
				boolean bError = true;
				try {
					// Entries whose _prefix does not parse as a number fall into the catch and are
					// removed as errors; entries with higher numbers stay queued.
					int cmd_num = Integer.parseInt(ca._prefix);
					if (cmd_num == search_command_number) {
						// An error if the result code is nonzero, which includes -1 from an
						// unparsable code, or the second field flagged one.
						bError = (code != 0) || bCommandError;
						bRemove = true;
						try {
							ca._answer = right_part;
						} catch (NumberFormatException e) {
						}
					}
					else if (cmd_num < search_command_number)
						bRemove = true;
					else
						bRemove = false;
				} catch (NumberFormatException e) {
					bRemove = true;
					bError = true;
				}

				if (bRemove) {
					ca.isError = bError;
					// _endTime held the deadline set when sending; it now becomes the completion
					// time and _dt the elapsed time.
					ca._endTime = System.currentTimeMillis();
					ca._dt = ca._endTime - ca._startTime;

					synchronized (ca) {
						// Threads waiting on the entry's own monitor are woken only after its
						// result fields are set.
						ca.notifyAll();
					}

					_commandsToProcess.remove(i);
					// Stepping i back keeps the loop on the element that moved into slot i.
					i--;
				}
			}
		}

		return true;
	}

	/**
	 * Completes every pending entry whose _prefix equals GSI_PREFIX with the whole line as its
	 * answer, leaving other entries queued. If several GSI requests are outstanding, all of them
	 * complete on the same line.
	 */
	public boolean processGSICommandAnswer(String cmdAnswer) {
		if(!cmdAnswer.equals("?") && !cmdAnswer.equals("") && cmdAnswer.length() > 0 && cmdAnswer.charAt(0) == '0') {
			cmdAnswer.indexOf("/");
		}

		synchronized (_commandsToProcessMutex) {
			for (int i = 0; i < _commandsToProcess.size(); i++) {
				CommandAndAnswer ca = _commandsToProcess.get(i);
				boolean bRemove = false;
				boolean bError = true;
				try {
					if(!ca._prefix.equals(GSI_PREFIX)) {
						continue;
					}
					try {
							ca._answer = cmdAnswer;
							bError = (cmdAnswer.indexOf("") != -1) || (cmdAnswer.indexOf("") != -1);
							ca.isError = bError;
							bRemove = true;
					} catch (NumberFormatException e) {
					}
				} catch (NumberFormatException e) {
					bRemove = false;
					bError = true;
				}

				if (bRemove) {
					ca.isError = bError;
					ca._endTime = System.currentTimeMillis();
					ca._dt = ca._endTime - ca._startTime;

					synchronized (ca) {
						ca.notifyAll();
					}

					_commandsToProcess.remove(i);
					i--;
				}
			}
		}

		return true;
	}

	/**
	 * Sends a command and queues a CommandAndAnswer for its reply, returning it without waiting.
	 * GSI_PREFIX as parameters sends command unchanged; any other value bumps _command_number and
	 * puts ",<number>:" before the parameters and CRLF at the end. Returns null when the write
	 * fails, and then nothing is queued.
	 */
	@Override
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command, String parameters, int timeout) {
		CommandAndAnswer ca;
		boolean result;
		if(parameters.equals(GSI_PREFIX)) {
			// The mode switches before writing, so it changes even when the write fails.
			_isGSICommand = true;
			result = writeExternal(command.getBytes());
			ca = new CommandAndAnswer(GSI_PREFIX);
		}
		else {
			_isGSICommand = false;
			_command_number++;
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.sendCommandAndReceiverAnswer command=" + command + " data=" + parameters);
			ca = new CommandAndAnswer("" + _command_number);
			result = writeExternal(("" + command + "," + _command_number + ":" + parameters + "\r\n").getBytes());
		}
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.sendCommandAndReceiverAnswer result=" + result);
		if(!result) {
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.sendCommandAndReceiverAnswer return null");
			return null;
		}

		// Until a reply arrives, _endTime holds the deadline, timeout milliseconds from now.
		ca._endTime = System.currentTimeMillis() + timeout;

		synchronized (_commandsToProcessMutex) {
			_commandsToProcess.add(ca);
		}
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.sendCommandAndReceiverAnswer ca=" + ca);
		return ca;
	}

	/**
	 * Characters 8 to 10 are degrees, 11 and 12 minutes, the rest seconds in tenths. For 123, 45
	 * and 305 the result is 123 + 0.75 + 30.5/3600, about 123.75847. A part that does not parse
	 * counts as 0.
	 */
	public double angleGSI(String s)
	{
		String degreeStr = s.substring(8, 8 + 3);
		String minutesStr = s.substring(8 + 3, 8 + 3 + 2);
		String secondsStr = s.substring(8 + 3 + 2);
		int d = 0;
		int m = 0;
		int ss = 0;
		try {
			d = Integer.parseInt(degreeStr);
		} catch (NumberFormatException e) {
		}
		try {
			m = Integer.parseInt(minutesStr);
		} catch (NumberFormatException e) {
		}
		try {
			ss = Integer.parseInt(secondsStr);
		} catch (NumberFormatException e) {
		}
		return d + m/60. + ss/10./3600.;
	}

	/**
	 * Parses an integer and divides by 1000: "00012345" gives 12.345. A value that does not parse,
	 * or exceeds the int range, gives 0.
	 */
	public double distanceGSI(String s)
	{
		double d = 0.0;
		try {
			d = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		return d/1000.;
	}
	/**
	 * Swaps the epoch under the epoch lock, then calls finishEpoch outside it.
	 */
	public void setEpoch(TSEpoch epoch) {
		synchronized (_current_epoch_mutex)
		{
			_epoch_current = epoch;
		}
		finishEpoch();
	}

	public void setIsInMeasure(boolean _isInMeasure_) {
		this._isInMeasure = _isInMeasure_;
	}

	public boolean isInMeasure()
	{
		return _isInMeasure;
	}

	public void setRemoteTSSurveying(boolean isRemoteSurveyEnabled_) {
		this._isRemoteSurveyEnabled = isRemoteSurveyEnabled_;
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.setRemoteTSSurveying _isRemoteSurveyEnabled=" + _isRemoteSurveyEnabled);
	}

	public boolean isRemoteTSSurveying()
	{
		return _isRemoteSurveyEnabled;
	}

	public void setIsExternalPower(boolean isExternalPower) {
		this._isExternalPower = isExternalPower;
	}

	public boolean isExternalPower()
	{
		return _isExternalPower;
	}

	public void setBatteryVoltage(double batteryVoltage)
	{
		this._batteryVoltage = batteryVoltage;
	}

	public double getBatteryVoltage()
	{
		return _batteryVoltage;
	}

	public void setTemperature(double temperature_) {
		this._temperature = temperature_;
	}

	public double getTemperature()
	{
		return _temperature;
	}

	public void setUnitsAnglesAndCoordinates(int measureUnits, int angleUnits, int verticalAngleType, int coordinateOrder) {
		this._measureUnits = measureUnits;
		this._angleUnits = angleUnits;
		this._verticalAngleType = verticalAngleType;
		this._coordinateOrder = coordinateOrder;
	}

	public void setBatteryPercentage(double batteryPercentage_) {
		this._batteryPercentage = batteryPercentage_;
	}

	public double getBatteryPercentage()
	{
		return _batteryPercentage;
	}

	public void setPrecision(double _precision_) {
		this._precision = _precision_;
	}

	public double getPrecision()
	{
		return _precision;
	}

	public void setMarkType(int markType_) {
		this._markType = markType_;
	}

	public int getMarkType()
	{
		return _markType;
	}


	/**
	 * Null or empty data returns false before anything is written; otherwise the bytes are logged
	 * when debugging is on and the base class's result is returned.
	 */
	@Override
	public boolean writeExternal(byte[] b) {
		if(b == null || b.length == 0)
			return false;
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.writeExternal bytes.length=" + b.length );
		if(SurveyDebug.shouldWriteSurveyDebug()) {
			StringBuffer sb = new StringBuffer();
			if (b.length < 200) {
				for (int i = 0; i < b.length; i++) {
					char ch = (char) b[i];
					if (ch == '\n')
						sb.append("");
					else if (ch == '\r')
						sb.append("");
					else if (ch == '\t')
						sb.append("");
					else
						sb.append((char) b[i]);
				}
			}
			SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.writeExternal bytes=" + sb.toString());
		}
		boolean result = super.writeExternal(b);
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSLeicaWorkThread.writeExternal result=" + result);
		return result;
	}

}
