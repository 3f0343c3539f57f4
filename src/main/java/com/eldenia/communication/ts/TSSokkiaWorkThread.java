/*
 * Parses replies from a total station that arrive over a Bluetooth or client socket, turning
 * ACK/NAK bytes and text lines into epoch updates and reply notifications, and sends prefixed
 * commands. processData scans each received chunk with find_reply_command, which matches the byte
 * patterns in _commands_templates and, for multi-byte patterns, extends the match to the next line
 * feed; the matched id picks a processXx parser. Angle, distance and coordinate replies fill the
 * inherited _epoch_current under _current_epoch_mutex and may call finishEpoch. Every parser
 * reports through handleReplyMessage, using the same prefix names that
 * sendCommandAndReceiverAnswer accepts when it queues a CommandAndAnswer. _isRemoteSurveyEnabled
 * and _isWaitingEa decide whether a 26-byte chunk is read as a remote measurement instead of being
 * matched against the patterns.
 */
package com.eldenia.communication.ts;

import android.bluetooth.BluetoothSocket;

import com.eldenia.communication.CommandAndAnswer;
import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cs.CSGUID;
import com.eldenia.utils.SurveyDebug;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Relies on members inherited from ReceiverWorkThread: _epoch_current with _current_epoch_mutex,
 * _commandsToProcess with _commandsToProcessMutex, handleReplyMessage, finishEpoch and getCWSID.
 */
public class TSSokkiaWorkThread extends ReceiverWorkThread {

	/**
	 * Read only by isInMeasure. It is not assigned in this class, and a null value makes the
	 * measuring state count as expired.
	 */
	public Date		_measureStartTime;
	/**
	 * Cleared by Ea, Ed and Ee replies, by sending a "0x12" command, and by the timeout in
	 * isInMeasure. Nothing in this class sets it to true.
	 */
	public boolean	_isInMeasure 		= false;
	/**
	 * When true and no Ea reply is awaited, processData treats a 26-byte chunk that starts with a
	 * digit as a remote measurement.
	 */
	public boolean	_isRemoteSurveyEnabled = false;
	/**
	 * While true, processEa leaves the epoch unfinished. The angles and distance then stay in
	 * _epoch_current, where processEd reads the distance to scale its rms values.
	 */
	public boolean	_isNeedCDR = true;
	/**
	 * Set by setIsWaitingEa. Cleared by processEa, processEe and setRemoteTSSurveying. While it is
	 * set, remote detection in processData is skipped.
	 */
	public boolean	_isWaitingEa 		= false;
	/**
	 * Power and battery state filled by processEj. Each number keeps its previous value when its
	 * field fails to parse.
	 */
	public boolean		_isExternalPower 	= false;
	public double		_batteryVoltage 	= 0.0;
	public double		_batteryPercentage 	= 0.0;
	/**
	 * Filled by processEk. It keeps its previous value when the field does not parse.
	 */
	public double		_temperature 		= 0.0;
	/**
	 * These four are set by setUnitsAnglesAndCoordinates and read only by processRemote.
	 * _coordinateOrder is not read in this class.
	 */
	public int			_measureUnits 		= 0;
	public int			_angleUnits 		= 0;
	public int			_verticalAngleType 	= 0;
	public int			_coordinateOrder 	= 0;

	/**
	 * Compared with _angleUnits in processRemote. When they match, both angles are multiplied by
	 * 0.9.
	 */
	private static final int SOKKIA_ANG_UNITS_GON		= 1;

	/**
	 * Each id equals the index of its pattern in _commands_templates. The switch in processData
	 * uses the literals 0 to 6 for the patterns before these.
	 */
	private static final int SOKKIA_COMMAND_DA		= 7;
	private static final int SOKKIA_COMMAND_DE		= 8;
    private static final int SOKKIA_COMMAND_A		= 9;
    private static final int SOKKIA_COMMAND_B		= 10;
    private static final int SOKKIA_COMMAND_C		= 11;
    private static final int SOKKIA_COMMAND_C2		= 12;
    
	/**
	 * The array index becomes cmdId, so reordering entries changes which parser handles a reply.
	 * The first two entries are single bytes, which the processData switch treats as ACK and NAK
	 * and which match on their own. Every longer entry is a letter plus a space or slash, and its
	 * match runs on to the next line feed. "C " and "C/" share their first byte, and the second
	 * byte decides between them.
	 */
	public byte[][] _commands_templates = new byte[][]{
				new byte[]{(byte) 0x06},
				new byte[]{(byte) 0x15},
				new byte[]{(byte) 'E', (byte) 'a',(byte) ' '},
				new byte[]{(byte) 'E', (byte) 'd',(byte) ' '},
				new byte[]{(byte) 'E', (byte) 'e',(byte) ' '},
				new byte[]{(byte) 'E', (byte) 'j',(byte) ' '},
				new byte[]{(byte) 'E', (byte) 'k',(byte) ' '},
				new byte[]{(byte) 'D', (byte) 'a',(byte) ' '},
				new byte[]{(byte) 'D', (byte) 'e',(byte) ' '},
				new byte[]{(byte) 'A', (byte) ' '},
				new byte[]{(byte) 'B', (byte) ' '},
				new byte[]{(byte) 'C', (byte) ' '},
				new byte[]{(byte) 'C', (byte) '/'}
	};
	
	/**
	 * Built lazily by find_reply_command through createSokkiaCommands, with one matcher per
	 * template, and reused for every scan.
	 */
	public sokkia_reply_command[] _sokkia_commands = null;
	
	/**
	 * Matching state for one template during a scan. begin and end hold the buffer offsets of the
	 * match, and index counts how many template bytes have matched so far.
	 */
	public class sokkia_reply_command
	{
		public int begin;
		public int end;
		public int index;
		/**
		 * True for multi-byte templates, whose match is extended to the line feed.
		 */
		public boolean searchEOL = false;
		public int cmdId = -1;
		public byte[] cmd = null;
		
		public sokkia_reply_command()
		{
			reset();
		}

		/**
		 * Clears only the progress of a match; cmdId, cmd and searchEOL are kept.
		 */
		public void reset() {
			this.begin = -1;
			this.end = -1;
			this.index = 0;
		}
	}
	
	/**
	 * processRemote uses these because it reads no unit or angle flags from the 26-byte reply
	 * itself.
	 */
	public void setUnitsAnglesAndCoordinates(int measureUnits, int angleUnits,
			int verticalAngleType, int coordinatesOrder) {
		_measureUnits 		= measureUnits;
		_angleUnits 		= angleUnits;
		_verticalAngleType 	= verticalAngleType;
		_coordinateOrder 	= coordinatesOrder;
	}

	public TSSokkiaWorkThread(BluetoothSocket socket,
			DeviceDataListener deviceDataListener) {
		super(socket, deviceDataListener);
	}

	public TSSokkiaWorkThread(MySocketClient socket,
			DeviceDataListener deviceDataListener) {
		super(socket, deviceDataListener);
	}

	/**
	 * Chunk size reported to the base class for Bluetooth reads.
	 */
	@Override
	public int BluetoothMaxChunkSize() {
		return 1024;
	}

	/**
	 * Returns 0 on every path. Replies found in the chunk are parsed one after another, each scan
	 * starting just past the previous match.
	 */
	@Override
	public int processData(byte[] buffer, int buffer_length) {
		// An empty or negative length is ignored before any logging.
		if (buffer_length <= 0)
			return 0;
		
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData buffer_length="+buffer_length);

		if (SurveyDebug.shouldWriteSurveyDebug())
		{
			StringBuffer sb = new StringBuffer();
			// Chunks of 200 bytes or more are logged with an empty byte dump.
			if (buffer_length < 200)
			{
				for (int i=0;i<buffer_length;i++)
					switch((char)buffer[i])
					{
					case '\n':
						sb.append("\\n");
						break;
					case '\r':
						sb.append("\\r");
						break;
					case '\t':
						sb.append("\\t");
						break;
					default:
						sb.append((char)buffer[i]);
					}
			}
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData bytes="+sb.toString());
		}

		// While an Ea reply is awaited, every chunk goes through pattern matching, even one that
		// looks like a remote reply.
		if (_isRemoteSurveyEnabled && !_isWaitingEa) {
			// a remote measurement reply is 26 bytes starting with a digit
			boolean is_remote_check_response = false;
			if (buffer_length == 26) {
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData buffer[0]="+buffer[0]);
				if ('0' <= buffer[0] && buffer[0] <= '9')
					is_remote_check_response = true;
			}

			if (is_remote_check_response) {
				// The whole chunk is consumed by processRemote, and the method returns before any
				// pattern scan.
				processRemote(buffer, 0);
				return 0;
			}
		}
		
		// Offset where the next pattern scan starts.
		int prev_begin = 0;
		while (prev_begin<buffer_length) {
			
			sokkia_reply_command sk = find_reply_command(buffer, buffer_length, prev_begin);
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData sk="+(sk==null?("mull"):(new String(sk.cmd, Charset
							.forName("UTF-8")))));

			// No complete pattern was found in the rest of the chunk, so the remaining bytes are
			// not parsed here.
			if (sk == null) {
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData no more commands. Finish");
				return 0;
			}
			
			// The next scan starts after the matched reply. For a line reply, end is the line feed
			// index, or buffer_length when there is none. For example, "Da 1,2,3\n" at offset 0
			// has end 8, so scanning resumes at 9.
			int begin = sk.end+1;
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData sk.cmdId="+sk.cmdId);

			switch (sk.cmdId) {
			case 0: // ACK
				processACKNACK(false);
				break;
			case 1: // NAK
				processACKNACK(true);
				break;
			
			// Ids 2 to 4 are the angle and coordinate replies, and each of them clears
			// _isInMeasure. Ids 5 and 6 only update status values.
			case 2:
				processEa(buffer, sk.begin, sk.end);
				_isInMeasure = false;
				break;

			case 3:
				processEd(buffer, sk.begin, sk.end);
				_isInMeasure = false;
				break;

			case 4:
				processEe(buffer, sk.begin, sk.end);
				_isInMeasure = false;
				break;

			case 5:
				processEj(buffer, sk.begin, sk.end);
				break;
			case 6:
				processEk(buffer, sk.begin, sk.end);
				break;
			case SOKKIA_COMMAND_DA:
				processDa(buffer, sk.begin, sk.end);
				break;
			case SOKKIA_COMMAND_DE:
				processDe(buffer, sk.begin, sk.end);
				break;

			case SOKKIA_COMMAND_A:
				processA(buffer, sk.begin, sk.end);
				break;
			case SOKKIA_COMMAND_B:
				processB(buffer, sk.begin, sk.end);
				break;

			case SOKKIA_COMMAND_C:
				processC(buffer, sk.begin, sk.end);
				break;
			case SOKKIA_COMMAND_C2:
				processC2(buffer, sk.begin, sk.end);
				break;
			}

			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData begin="+begin);
			
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData prev_begin="+prev_begin);

			// Stops when begin does not move past prev_begin, so the same bytes are never scanned
			// twice.
			if (begin > prev_begin)
				prev_begin = begin;
			else
			{
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData prev_begin == begin");
				return 0;
			}
		}
		return 0;
	}

	/**
	 * An ACK or NAK byte names no command, so it is passed to handleReplyMessage under each of
	 * these prefixes in turn. isNak is true for NAK.
	 */
	public void processACKNACK(boolean isNak) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processACKNACK _commandsToProcess.size()="+_commandsToProcess.size());

		handleReplyMessage("measure", "", isNak);
		handleReplyMessage("measure", "", isNak);
		handleReplyMessage("0x12", "", isNak);
		handleReplyMessage("DA2", "", isNak);
		handleReplyMessage("DC2", "", isNak);
		handleReplyMessage("DE2", "", isNak);
		handleReplyMessage("C", "", isNak);
		handleReplyMessage("C/", "", isNak);
		handleReplyMessage("/B", "", isNak);
		handleReplyMessage("*GL", "", isNak);

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processACKNACK 2 _commandsToProcess.size()="+_commandsToProcess.size());
	}

	/**
	 * Unlike processDa, this does not skip the three-byte prefix. The text runs from the "De "
	 * prefix up to the byte before end, so a carriage return before the line feed stays in it.
	 */
	public boolean processDe(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDe begin="+begin+" end="+end);

		String s = new String(buffer, begin, end - begin, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDe s=" + s);

		handleReplyMessage("DE", s, false);
		return true;
	}


	/**
	 * The reported text keeps the "A " prefix and ends just before the line feed.
	 */
	public boolean processA(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processA begin="+begin+" end="+end);

		String s = new String(buffer, begin, end - begin, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processA s=" + s);

		handleReplyMessage("A", s, false);
		return true;
	}


	/**
	 * The reported text keeps the "B " prefix and ends just before the line feed.
	 */
	public boolean processB(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processB begin="+begin+" end="+end);

		String s = new String(buffer, begin, end - begin, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processB s=" + s);

		handleReplyMessage("B", s, false);
		return true;
	}


	/**
	 * The reported text keeps the "C " prefix and is passed under "C".
	 */
	public boolean processC(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.process\u0421 begin="+begin+" end="+end);

		String s = new String(buffer, begin, end - begin, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.process\u0421 s=" + s);

		handleReplyMessage("C", s, false);
		return true;
	}


	/**
	 * The reported text keeps the "C/" prefix and is passed under "C/", which matches template id
	 * 12.
	 */
	public boolean processC2(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processC2 begin="+begin+" end="+end);

		String s = new String(buffer, begin, end - begin, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processC2 s=" + s);

		handleReplyMessage("C/", s, false);
		return true;
	}


	/**
	 * Parses a reply of three comma-separated numbers and reports them under "DA", reformatted to
	 * four decimals. For example, "Da 100.1,200.2,30.3\r" is reported as
	 * "100.1000,200.2000,30.3000".
	 */
	public boolean processDa(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDa begin="+begin+" end="+end);

		// Skips the three-byte "Da " prefix.
		int b = begin + 3;

		int len 	= (end - b);
		// Nothing follows the prefix, so the method returns false without reporting.
		if (len <= 0)
		{
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDa length="+len);
			return false;
		}
		String s 	= new String(buffer, b, len, Charset.forName("UTF-8"));
		String sN 	= "";
		String sE 	= "";
		String sH 	= "";
		
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDa s=" + s);

		if (s.length() > 0 ) {
			String[] ss = s.split("\\,");
			// With fewer than three fields an empty string is still reported under "DA".
			if (ss.length >= 3) {
				sN 	= ss[0].trim();
				sE 	= ss[1].trim();
				sH 	= ss[2].trim();

				double N 	= Double.parseDouble(sN);
				double E 	= Double.parseDouble(sE);
				double H 	= Double.parseDouble(sH);

				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDa sN=" + sN + " sE=" + sE + " sH=" + sH);

				// Locale.US keeps a dot as the decimal separator whatever the device locale is.
				s = String.format(Locale.US, "%1$.4f,%2$.4f,%3$.4f", N, E, H);
			} else
				s = "";
		} else
			s = "";

		handleReplyMessage("DA", s, false);
		return true;
	}


	/**
	 * Fields after the prefix are read by position: ss[1] is the power type, ss[3] the percentage
	 * and ss[4] the voltage; ss[2] is only logged. The reply is reported under "EJ" with empty
	 * text, and callers read the stored values through the getters.
	 */
	public boolean processEj(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj begin="+begin+" end="+end);

		int b = begin + 3;

		int len = (end - b);
		if (len <= 0)
		{
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj length="+len);
			return false;
		}
		String s = new String(buffer, b, len, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj s=" + s);

		if (s.length() == 0) {
			return false;
		}

		String[] ss = s.split("\\,");

		// A reply with more than five fields is rejected without touching the stored values.
		if (ss.length > 5)
			return false;

		String sType		= ss[1].trim();
		String sStatus 		= ss[2].trim();
		String sPercentage 	= ss[3].trim();
		String sVoltage 	= ss[4].trim();

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj sType=" + sType+" sStatus="+sStatus+" sPercentage="+sPercentage+"sVoltage="+sVoltage);

		// A type of "1" means external power, and any other value clears the flag.
		if (sType != null && sType.equals("1"))
			_isExternalPower = true;
		else
			_isExternalPower = false;

		try{
			_batteryVoltage = Double.parseDouble(sVoltage);
		}catch(NumberFormatException e){}
		
		try{
			_batteryPercentage = Double.parseDouble(sPercentage);
		}catch(NumberFormatException e){}

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj _batteryVoltage=" + _batteryVoltage + " _batteryPercentage="+_batteryPercentage);

		handleReplyMessage("EJ", "", false);
		return true;
	}


	/**
	 * ss[1] holds the temperature. The reply is reported under "EK" with empty text, and callers
	 * read it through getTemperature.
	 */
	public boolean processEk(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk begin="+begin+" end="+end);

		int b = begin + 3;

		int len = (end - b);
		if (len <= 0)
		{
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk length="+len);
			return false;
		}
		String s = new String(buffer, b, len, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk s=" + s);

		if (s.length() == 0) {
			return false;
		}

		String[] ss = s.split("\\,");
		
		// A reply with more than two fields is rejected, and the old temperature is kept.
		if (ss.length > 2)
			return false;
		
		String sTemp = ss[1].trim();
		
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk sTemp=" + sTemp);
		
		try{
			_temperature = Double.parseDouble(sTemp);
		}catch(NumberFormatException e){}
		
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk _temperature=" + _temperature);

		handleReplyMessage("EK", "", false);
		return true;
	}


	/**
	 * Parses an angle and distance reply of exactly seven fields. ss[1] holds the flags, ss[4] the
	 * slope distance, ss[5] the zenith angle and ss[6] the horizontal angle. The angles are stored
	 * in the current epoch, and the reply is reported under "EA" with isError set when any value
	 * is NaN.
	 */
	public boolean processEa(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa begin="+begin+" end="+end);

		int b = begin + 3;

		int len = (end - b);
		if (len <= 0)
		{
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa length="+len);
			return false;
		}
		String s = new String(buffer, b, len, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa s="
					+ s);

		if (s.length() == 0) {
			return false;
		}

		String[] ss = s.split("\\,");

		if (ss.length != 7)
			return false;

		boolean	isFeet = false;
		boolean	isGradians = false;
		boolean	isMils = false;
		boolean isElevation = false;
		boolean isCircle = false;

		String sFlags = ss[1].trim();

		// Flag positions: char 0 '1' divides the distance by 0.3048. Char 1 '1' multiplies both
		// angles by 0.9, and '2' multiplies them by 0.0572958. Char 2 '1' turns the zenith angle
		// into 90 minus itself. Char 3 '1' sets circle to 1. Flags shorter than four characters
		// leave all of these off.
		if (sFlags.length() >= 4) {
			char c = sFlags.charAt(0);
			isFeet = (c == '1');

			c = sFlags.charAt(1);
			isGradians = (c == '1');
			isMils = (c == '2');

			c = sFlags.charAt(2);
			isElevation = (c == '1');

			c = sFlags.charAt(3);
			isCircle = (c == '1');
		}

		String sFirecd 	= ss[2].trim();
		String sInstrd 	= ss[3].trim();
		String sD 		= ss[4].trim();
		String sZ 		= ss[5].trim();
		String sH 		= ss[6].trim();

		double SD = stringToDistance(sD);
		if (isFeet) 
			SD = SD/0.3048;

		// With char 1 of the flags set to '1', a zenith field of "100" parses to 100 and becomes
		// 90.0.
		double ZA = stringToAngle(sZ);
		if (isGradians) ZA *= 0.9;
		if (isMils) 
			ZA *= 0.0572958;

		if (isElevation) {
			ZA = 90.0 - ZA;
		}

		double HA = stringToAngle(sH);
		if (isGradians) HA *= 0.9;
		if (isMils) 
			HA *= 0.0572958;

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa SD=" + SD + " ZA=" +  ZA + " HA=" +  HA);

		// The epoch below is filled even when isError is true; only finishEpoch is skipped.
		boolean isError = (Double.isNaN(SD) || Double.isNaN(ZA) || Double.isNaN(HA));
		synchronized (_current_epoch_mutex) {
			// An existing TSEpoch is reused, and any other epoch type is replaced, so a later Ed
			// reply can read these angles and the distance.
			if(_epoch_current == null || !(_epoch_current instanceof TSEpoch))
				_epoch_current = new TSEpoch();
	
			((TSEpoch)_epoch_current).setHAZAD(HA, ZA, SD, 1);
			((TSEpoch)_epoch_current).circle = (isCircle)?1:0;
			Calendar calendar = Calendar.getInstance();
			_epoch_current.date_year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, hence the +1.
			_epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
			_epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
			_epoch_current.time = calendar.getTimeInMillis();

			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa isError=" + isError);
		}

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa _isNeedCDR=" + _isNeedCDR);
		// When _isNeedCDR is true the epoch stays open. processEd then finishes it, using the
		// stored distance for its rms values.
		if (isError==false && _isNeedCDR==false)
			finishEpoch();

		handleReplyMessage("EA", "", isError);

		// Cleared after reporting, which re-enables remote detection in processData.
		_isWaitingEa = false;

		return true;
	}


	/**
	 * Parses an angle-only reply of exactly eight fields: ss[1] holds the flags, ss[4] the zenith
	 * angle and ss[5] the horizontal angle. The distance is stored as 0.0. Unlike processEa, it
	 * finishes the epoch whenever the angles parse, without consulting _isNeedCDR.
	 */
	public boolean processEe(byte[] buffer, int begin, int end) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe begin="+begin+" end="+end);

		int b = begin + 3;

		int len = (end - b);
		if (len <= 0)
		{
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe length="+len);
			return false;
		}
		String s = new String(buffer, b, len, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe s="
					+ s);

		if (s.length() == 0) {
			return false;
		}

		String[] ss = s.split("\\,");

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe data.length="
					+ ss.length);

		if (ss.length != 8)
			return false;

		boolean	isGradians = false;
		boolean	isMils = false;
		boolean isElevation = false;
		boolean isCircle = false;

		String sFlags = ss[1].trim();

		// Uses the same flag positions as processEa, except that char 0 is read but does not
		// affect the result, because this reply carries no distance.
		if (sFlags.length() >= 4) {
			char c = sFlags.charAt(0);

			c = sFlags.charAt(1);
			isGradians = (c == '1');
			isMils = (c == '2');

			c = sFlags.charAt(2);
			isElevation = (c == '1');

			c = sFlags.charAt(3);
			isCircle = (c == '1');
		}

		String sFirecd 	= ss[2].trim();
		String sInstrd 	= ss[3].trim();
		String sZ 		= ss[4].trim();
		String sH 		= ss[5].trim();

		double ZA = stringToAngle(sZ);
		if (isGradians) ZA *= 0.9;
		if (isMils) ZA *= 0.0572958;

		if (isElevation) {
			ZA = 90.0 - ZA;
		}

		double HA = stringToAngle(sH);
		if (isGradians) HA *= 0.9;
		if (isMils) HA *= 0.0572958;

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe ZA=" +  ZA + " HA=" +  HA);

		// The first test is on the constant 0.0, so isError depends on ZA and HA alone.
		boolean isError = (Double.isNaN(0.0) || Double.isNaN(ZA) || Double.isNaN(HA));
		synchronized (_current_epoch_mutex) {
			if(_epoch_current == null || !(_epoch_current instanceof TSEpoch))
				_epoch_current = new TSEpoch();
	
			((TSEpoch)_epoch_current).setHAZAD(HA, ZA, 0.0, 1);
			((TSEpoch)_epoch_current).circle = (isCircle)?1:0;
			Calendar calendar = Calendar.getInstance();
			_epoch_current.date_year = calendar.get(Calendar.YEAR);
			_epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
			_epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
			_epoch_current.time = calendar.getTimeInMillis();

			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe isError=" + isError);
		}

		if (isError==false)
			finishEpoch();

		handleReplyMessage("EE", "", isError);

		_isWaitingEa = false;

		return true;
	}


	/**
	 * Reads exactly 26 bytes from offset, removes CR and LF, and splits on single spaces. The
	 * first three fields are the distance, zenith and horizontal angle in seven-digit form. Units
	 * come from setUnitsAnglesAndCoordinates, not from the reply. Returns true only when all three
	 * values parse.
	 */
	public boolean processRemote(byte[] bytes, int offset) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote begin="+offset);
		
		String s = new String(bytes, offset, 26, Charset.forName("UTF-8"));
		
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote s="+s);
		
		// Two spaces in a row give an empty field. That field fails the seven-character check in
		// the string7 converters and turns into NaN.
		String ss[] = s.replace("\r", "").replace("\n", "").split("\\ ");
		boolean isError = false;

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote ss.length="+ss.length);
		
		if (ss.length >= 3) {

			double SD = string7ToDistance(ss[0].trim());
			double ZA = string7ToAngle(ss[1].trim());
			double HA = string7ToAngle(ss[2].trim());

			// Each setting is applied in order: a measure unit of 1 divides the distance by
			// 0.3048, gon units multiply both angles by 0.9, and a vertical type of 1 replaces ZA
			// with 90 - ZA.
			if (_measureUnits == 1) {
				SD = SD/0.3048;
			}

			if (_angleUnits == SOKKIA_ANG_UNITS_GON) {
				ZA *= 0.9;
				HA *= 0.9;
			}

			if (_verticalAngleType == 1) {
				ZA = 90.0 - ZA;
			}

			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote SD=" + SD + " HA=" + HA + " ZA=" + ZA);

			isError = (Double.isNaN(SD) || Double.isNaN(ZA) || Double.isNaN(HA));

			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote isError=" + isError);

			// The epoch is touched only for a valid measurement. It is marked remote and finished
			// at once, and any exception there is printed, not passed on.
			if (isError==false)
			{
				synchronized (_current_epoch_mutex) {
					try{
						if(_epoch_current == null || !(_epoch_current instanceof TSEpoch))
							_epoch_current = new TSEpoch();
	
						if (SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote setHAVAD()");
	
						((TSEpoch)_epoch_current).setHAZAD(HA, ZA, SD, 1);
						Calendar calendar = Calendar.getInstance();
						_epoch_current.date_year = calendar.get(Calendar.YEAR);
						_epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
						_epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
						_epoch_current.time = calendar.getTimeInMillis();
						((TSEpoch)_epoch_current).remote = true;
	
						finishEpoch();
						
						if (SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd finishEpoch");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
				
			// "measure" is reported even when an exception occurred inside the block above. When
			// fewer than three fields arrive, nothing is reported and false is returned.
			handleReplyMessage("measure", "", isError);
		} else
			isError = true;
		return (isError==false);
	}

	/**
	 * Parses a coordinate reply of seven fields: ss[0] holds the flags, ss[3] an integer ppm
	 * value, and ss[4] to ss[6] N, E and H. It stores them in the current epoch as solution type 4
	 * and finishes that epoch. It then starts a fresh TSEpoch for the next measurement.
	 */
	public boolean processEd(byte[] buffer, int begin, int end) 
	{
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd begin="+begin+" end="+end);

		int b = begin + 3;

		int len = (end - b);
		if (len <= 0)
		{
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd length="+len);
			return false;
		}
		String s = new String(buffer, b, len, Charset.forName("UTF-8"));

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd s=" + s);

		if (s.length() == 0) {
			return false;
		}

		// Drops any "Ed " text still left after the prefix skip before splitting.
		String[] ss = s.replace("Ed ", "").split("\\,");

		if (ss.length != 7)
			return false;

		boolean	isFeet = false;

		String sFlags = ss[0].trim();

		// Only the first flag character is read; '1' means the coordinates are multiplied by
		// 0.3048006096.
		if (sFlags.length() > 0) {
			char c = sFlags.charAt(0);
			isFeet = (c == '1');
		}
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd isFeet=" + isFeet);

		String sFirecd 	= ss[2].trim();
		String sPpm		= ss[3].trim();
		String sN 		= ss[4].trim();
		String sE 		= ss[5].trim();
		String sH 		= ss[6].trim();

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd sN=" + sN + " sE=" + sE + " sH=" + sH+" sPPM="+sPpm);

		boolean isError = false;
		synchronized (_current_epoch_mutex) {
			try{
				if(_epoch_current == null || !(_epoch_current instanceof TSEpoch))
					_epoch_current = new TSEpoch();
		
				// The distance comes from angles stored earlier by processEa. Without them, SD
				// stays 0 and both rms values become 0.
				double SD = 0.0;
				if (_epoch_current instanceof TSEpoch) {
					TSEpoch epoch = (TSEpoch)_epoch_current;
					if (epoch.hasHAVAD)
						SD = epoch.d;
				}
		
				// For example, a ppm field of "20" gives (500 + 20) / 1000000 = 0.00052. With a
				// stored distance of 100, both rms values become 0.052.
				double PPM = (double)(500+Integer.parseInt(sPpm.trim()))/1000000.0;
				_epoch_current.rms_v = SD * PPM;
				_epoch_current.rms_h = SD * PPM;
		
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd ppm=" + PPM+ " _epoch_current.rms_h="+_epoch_current.rms_h+" _epoch_current.rms_v"+_epoch_current.rms_v);
		
				double N = Double.parseDouble(sN);
				double E = Double.parseDouble(sE);
				double H = Double.parseDouble(sH);
		
				if (isFeet) {
					N *= 0.3048006096;
					E *= 0.3048006096;
					H *= 0.3048006096;
				}
		
				CSGUID id = getCWSID();
				_epoch_current.setNEH(N, E, H, id);
		
				_epoch_current.solution_type = 4;

				Calendar calendar = Calendar.getInstance();
				_epoch_current.date_year = calendar.get(Calendar.YEAR);
				_epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
				_epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
				_epoch_current.time = calendar.getTimeInMillis();
			}catch(Exception e){
				_epoch_current.hasNEH = false;
				isError = true;
				e.printStackTrace();
			}

			if (_epoch_current != null && _epoch_current instanceof TSEpoch) {
				TSEpoch epoch = (TSEpoch)_epoch_current;
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd isError=" + isError);
				// The epoch is still finished after a coordinate error when it holds angles from
				// an earlier Ea reply. Replacing it afterwards keeps the next measurement from
				// inheriting these values.
				if (isError==false || (epoch != null && epoch.hasHAVAD)) {
					if (SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd finishEpoch");
					finishEpoch();
					_epoch_current = new TSEpoch();
				}
			}
		}

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd prefix=ED isError=" + isError);

		handleReplyMessage("ED", "", isError);

		// Returns true once the fields were split, even when isError was reported.
		return true;
	}

	/**
	 * Creates one matcher per template, with cmdId set to its index. Only templates longer than
	 * one byte search for a line feed, so the ACK and NAK bytes match alone.
	 */
	public void createSokkiaCommands() 
	{
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.createSokkiaCommands");

		_sokkia_commands = new sokkia_reply_command[_commands_templates.length];

		for (int i=0;i<_sokkia_commands.length;i++) {
			_sokkia_commands[i] = new sokkia_reply_command();
			_sokkia_commands[i].cmdId = i;
			_sokkia_commands[i].cmd = _commands_templates[i];
			_sokkia_commands[i].searchEOL = (_commands_templates[i].length > 1)?true:false;
			_sokkia_commands[i].reset();
		}
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.createSokkiaCommands _sokkia_commands.length="+_sokkia_commands.length);
	}

	/**
	 * Returns the index of the first 0x0A at or after begin. When there is none it returns
	 * buffer_length, so an unterminated line runs to the end of the chunk.
	 */
	public int findEOL(byte[] buffer, int buffer_length, int begin) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.findEOL start");

		for (int i=begin;i<buffer_length;i++){
			if (buffer[i] == (byte)0x0A) {
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.findEOL returns "+i);
				return i;
			}
		}

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.findEOL returns buffer_length="+buffer_length);
		return buffer_length;
	}

	/**
	 * Every matcher is reset first, then the buffer is walked byte by byte from begin. A matcher
	 * advances when the byte equals its next expected byte, and it drops back to zero progress on
	 * a mismatch. The first matcher in template order to complete is returned. For example, in "Da
	 * 1,2,3\n" the 'D' advances both "Da " and "De ", the 'a' keeps only "Da ", and the space
	 * completes it. findEOL then sets end to 8.
	 */
	public sokkia_reply_command find_reply_command(byte[] buffer, int buffer_length, int begin) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.find_reply_command started");

		if (_sokkia_commands == null)
			createSokkiaCommands();

		for(sokkia_reply_command sk : _sokkia_commands)
			sk.reset();

		for (int i=begin;i<buffer_length;i++) {
			byte b = buffer[i];
			for(sokkia_reply_command sk : _sokkia_commands) {
				if (sk.cmd[sk.index] != b) {
					sk.reset();
					continue;
				}
				if(sk.begin == -1)
					sk.begin = i;
				sk.end = i;
				sk.index++;
				if (sk.index < sk.cmd.length)
					continue;

				if (!sk.searchEOL) {
					if (SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.find_reply_command returns else");
					return sk;
				}

				// The line search starts at the first matched byte, so the returned range covers
				// the prefix through the line feed.
				int end = findEOL(buffer, buffer_length, sk.begin);

				if (end > sk.begin) {
					sk.end = end;

					if (SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.find_reply_command returns end > sk.begin");
					return sk;
				}
				sk.reset();
			}
		}

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.find_reply_command returns null");
		return null;
	}

	/**
	 * Read only by processEa.
	 */
	public void setNeedCDR(boolean isNeedCDR) {
		_isNeedCDR = isNeedCDR;
	}
	
	@Override
	public boolean writeExternal(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return false;

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.writeExternal bytes.length="+bytes.length);

		if (SurveyDebug.shouldWriteSurveyDebug())
		{
			StringBuffer sb = new StringBuffer();
			if (bytes.length < 200)
			{
				for (int i=0;i<bytes.length;i++)
					switch((char)bytes[i])
					{
					case '\n':
						sb.append("\\n");
						break;
					case '\r':
						sb.append("\\r");
						break;
					case '\t':
						sb.append("\\t");
						break;
					default:
						sb.append((char)bytes[i]);
					}
			}
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.writeExternal bytes="+sb.toString());
		}
		
		boolean result = super.writeExternal(bytes);
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.writeExternal result="+result);

		return result;
	}

	/**
	 * Returns true without sending anything.
	 */
	@Override
	public boolean sendInitCommand() {
		return true;
	}

	@Override
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command, String prefixAnswer, int timeout) 
	{
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer command="+command+" prefix="+prefixAnswer);

		CommandAndAnswer ca = new CommandAndAnswer(prefixAnswer);

		// A "0x12" command ends the measuring state before anything is sent, even if the write
		// later fails.
		if (prefixAnswer != null && prefixAnswer.equals("0x12"))
			_isInMeasure = false;

		boolean isOKPrefix = false;
		if (prefixAnswer != null && 
				(prefixAnswer.equals("A") ||
				prefixAnswer.equals("B") ||
				prefixAnswer.equals("EA") ||
				prefixAnswer.equals("ED") ||
				prefixAnswer.equals("EE") ||
				prefixAnswer.equals("EJ") ||
				prefixAnswer.equals("EK") ||
				prefixAnswer.equals("measure") ||
				prefixAnswer.equals("0x12") ||
				prefixAnswer.equals("DA") ||
				prefixAnswer.equals("DE") ||
				prefixAnswer.equals("DA2") ||
				prefixAnswer.equals("DC2") ||
				prefixAnswer.equals("DE2")||
                prefixAnswer.equals("/B") ||
                prefixAnswer.equals("C") ||
                prefixAnswer.equals("C/") ||
                prefixAnswer.equals("*GL")))
			isOKPrefix = true;

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer isOKPrefix="+isOKPrefix);

		if (isOKPrefix) {
			// String.getBytes() with no charset argument uses the platform default charset.
			boolean result = writeExternal(command.getBytes());
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer result="+result);
			
			if (result) {
				ca._endTime = System.currentTimeMillis() + (long)timeout;
				synchronized (_commandsToProcessMutex) {
					_commandsToProcess.add(ca);
				}

				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer ca="+ca);

				return ca;
			}
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer return null");

			return null;
		} else
		{
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer return null for wrong command");
			return null;
		}
	}

	/**
	 * Toggling remote surveying also clears _isWaitingEa, so remote detection takes effect at once
	 * when enabled.
	 */
	public void setRemoteTSSurveying(boolean isEnabled) {
		_isRemoteSurveyEnabled = isEnabled;
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.setRemoteTSSurveying _isRemoteSurveyEnabled="+_isRemoteSurveyEnabled);
		
		_isWaitingEa = false;
	}

	public boolean isRemoteTSSurveying() {
		return this._isRemoteSurveyEnabled;
	}

	/**
	 * The check has a side effect: after more than 1000 ms since _measureStartTime, or when that
	 * time is null, the flag is cleared and false is returned.
	 */
	public boolean isInMeasure()
	{
		if (_isInMeasure) {
			Date d = new Date();
			if (_measureStartTime == null || (d.getTime() - _measureStartTime.getTime()) > 1000)
				_isInMeasure = false;
		}
		return _isInMeasure;
	}
	
	/**
	 * Suspends remote detection in processData until an Ea or Ee reply arrives or remote surveying
	 * is toggled.
	 */
	public void setIsWaitingEa() {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.setIsWaitingEa");
		
		_isWaitingEa = true;
	}

	/**
	 * Reads a seven-character DDDMMSS angle. For example, "0902515" gives 90 + 25/60 + 15/3600 =
	 * 90.4208. A part that fails to parse counts as 0, and any other length returns NaN.
	 */
	public double string7ToAngle(String sA) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToAngle sA="+sA);

		if (sA.length() == 7) {
			String sDDD = sA.substring(0, 3);
			String sMM 	= sA.substring(3, 5);
			String sSS 	= sA.substring(5);

			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToAngle sDDD=" + sDDD + " sMM=" + sMM + " sSS=" + sSS);

			int DDD = 0;
			int MM 	= 0;
			int SS 	= 0;
			
			try{
				DDD = Integer.parseInt(sDDD);
			}catch(NumberFormatException e){}

			try{
				MM = Integer.parseInt(sMM);
			}catch(NumberFormatException e){}

			try{
				SS = Integer.parseInt(sSS);
			}catch(NumberFormatException e){}
			
			double A = DDD + (double) MM / 60.0	+ (double) SS / 3600.0;
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string2angle A=" + A);

			return A;
		}

		return Double.NaN;
	}

	/**
	 * Inserts a decimal point after the first four characters of a seven-character value. For
	 * example, "0012345" becomes "0012.345", which is 12.345. Any other length, or text that does
	 * not parse, returns NaN.
	 */
	public double string7ToDistance(String sD0) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToDistance sD0=" + sD0);

		if (sD0.length() == 7) {
			String sD = sD0.substring(0, 4) + "." + sD0.substring(4);
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToDistance sD2=" + sD);
	
			try{
				double SD = Double.parseDouble(sD);
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToDistance SD=" + SD);
	
				return SD;
			} catch(NumberFormatException e){}
		}
		return Double.NaN;
	}


	/**
	 * Parses the text as a plain decimal number and returns NaN when it does not parse.
	 */
	public double stringToDistance(String sD) {
		try{
			double SD = Double.parseDouble(sD);
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToDistance SD=" + SD);

			return SD;
		} catch(NumberFormatException e){}
		return Double.NaN;
	}


	// converts DDD.MMSS to decimal degrees
	public double stringToAngle(String sA) {
		// For example, "90.25" gives DDD 90, MM 25 and SS 0, which is 90.4167. Minutes and seconds
		// are truncated to whole numbers, so fractional seconds are dropped. Unparsable text
		// returns NaN, which the callers turn into isError.
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToAngle sA="+sA);

		try{
			double A = Double.parseDouble(sA);
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToAngle A="+A);

			int DDD = (int)A;
			double frac = A - DDD;
			int MM = (int)(frac * 100.0);
			int SS = (int)((frac - MM/100.0) * 10000.0);
			double A2 = DDD + (double) MM / 60.0	+ (double) SS / 3600.0;

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToAngle DDD="+DDD+" MM="+MM+" SS="+ SS);
				SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToAngle A2="+A2);
			}

			return A2;
		}catch(NumberFormatException e){}
		return Double.NaN;
	}

	/**
	 * This getter and the three below return the last values stored by processEj and processEk, or
	 * their initial values until such a reply arrives.
	 */
	public boolean isExternalPower() {
		return _isExternalPower;
	}

	public double getBatteryVoltage() {
		return _batteryVoltage;
	}

	public double getBatteryPercentage() {
		return _batteryPercentage;
	}

	public double getTemperature() {
		return _temperature;
	}

}
