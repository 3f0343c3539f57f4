/*
 * Exchanges jobs, codes, roads and format data with a total station as blocking request and reply
 * over the device streams. Each operation first checks that the connection status is WORKED and an
 * output stream exists, writes a text command, and reads the reply with readTillEOL. List reads
 * loop, answering each received line with a fixed byte sequence to get the next, until a read
 * returns nothing or a line begins with 0x1a. IO errors are printed and turned into false, an
 * empty string or a partial list.
 */
package com.eldenia.communication.ts;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.utils.DLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class TotalStationImportExport extends BluetoothConnectedDevice {
	public enum DataListType { JOBS, CODES, ROADS};

	public TotalStationImportExport() {
		super();
	}

	/**
	 * Returns true once the fixed byte sequence is written, without reading any reply.
	 */
	public boolean sendEndOfData() {
		if(getConnectionStatus() == Status.WORKED && _outStream != null) {
			try {
				_outStream.write(new byte[]{});
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Accepts a reply containing a '?' byte anywhere, so null or empty data fails and "?" alone
	 * passes.
	 */
	public boolean isAnswerOK(byte[] data) {
		if(data == null || data.length == 0)
			return false;
		for(byte value : data) {
			if(value == '?')
				return true;
		}
		return false;
	}

	public boolean initCommunication() {
		if(getConnectionStatus() == Status.WORKED && _outStream != null) {
			try {
				_outStream.write(new byte[]{});
				// Succeeds only if the one reply line read after the write contains '?'.
				byte[] data = readTillEOL(1000);
				return isAnswerOK(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}




	/**
	 * Polls until input is available or timeout milliseconds pass. While connected it loops
	 * without pausing; the 200 ms sleep runs only while disconnected, and read errors are printed
	 * and polling goes on.
	 */
	public boolean beginReadData(int timeout){
		long startTimeStamp = System.currentTimeMillis();
		while ((System.currentTimeMillis() - startTimeStamp) < timeout) {
			if(getConnectionStatus() == Status.WORKED && _outStream != null) {

				try {
					if (_inStream.available() > 0)
						return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}
		return false;
	}

	public boolean nextLine() {

		if(getConnectionStatus() == Status.WORKED && _outStream != null) {
			try {
				_outStream.write(new byte[]{});
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Waits up to the timeout for input and reads what is available.
	 *
	 * @return The bytes read, an empty array if none arrived, or null if not connected or on a read error.
	 */
	public byte[] readData(int timeout) {
		byte[] result = new byte[0];
		if(getConnectionStatus() == Status.WORKED && _outStream != null) {
			try {
				long startTimeStamp = System.currentTimeMillis();
				while ((System.currentTimeMillis() - startTimeStamp) < timeout)
				{
					if(_inStream.available() > 0)
					{
						int toRead = (int) _inStream.available();
						byte[] data = new byte[toRead];
						int nread = _inStream.read(data);
						DLog.d("","readData: read=" + nread + " toRead=" +
								toRead);
						// A read returning fewer bytes than available() reported gives back the
						// empty array, with no listener call.
						if(nread == toRead) {
							if(getDeviceDataListener() != null)
								getDeviceDataListener().dataArrived(data);
							result = data;
						}
						return result;
					}
					else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		else
			return null;

		// Reached when the timeout passes with no input, returning the empty array.
		return result;
	}


	/**
	 * Returns the reply line decoded with the platform default charset, or an empty string when
	 * not connected or the write fails.
	 */
	public String setOutputFormat(int index) {
		if(getConnectionStatus() == Status.WORKED && _outStream != null) {
			try {
				String command = "FORM/SET/" + index + "\r\n";
				_outStream.write(command.getBytes(Charset.forName("UTF-8")));
				byte[] answer = readTillEOL(1000);
				String s = new String(answer);
				return s;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public boolean deleteJob(int index) {
		if(getConnectionStatus() == Status.WORKED && _outStream != null) {
			try {
				String command = "JOB/ERASE/" + index + "\r\n";
				_outStream.write(command.getBytes(Charset.forName("UTF-8")));
				// The reply is read and discarded, so true only means the command was written.
				byte[] answer = readTillEOL(1000);
				new String(answer);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}



	/**
	 * Writes the command, discards one reply line, then writes the fixed byte sequence; true only
	 * says both writes went through.
	 */
	public boolean getDataForCommand(String command) {
		if(getConnectionStatus() == Status.WORKED && _outStream != null) {
			try {
				_outStream.write(command.getBytes(Charset.forName("UTF-8")));
				readTillEOL(1000);
				_outStream.write(new byte[] {});
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean getObservationsForJob(int index) {
		return getDataForCommand("JOB/RCV/OBSERV/" + index + "\r\n");
	}

	public boolean getControlsForJob(int index) {
		return getDataForCommand("JOB/RCV/COORDS/" + index + "\r\n");
	}

	public boolean getCodes(int index) {
		return getDataForCommand("" + index + "\r\n");
	}

	public boolean getRoadAlignment(String road) {
		return getDataForCommand("" + road + "\r\n");
	}

	public boolean setControlsForJob(int index) {
		return getDataForCommand("JOB/SND/COORDS/" + index + "\r\n");
	}

	public boolean setCodes(int index) {
		return getDataForCommand("" + index + "\r\n");
	}

	public boolean setRoadAlignment(String road) {
		return getDataForCommand("" + road + "\r\n");
	}

	public ArrayList readDataList(DataListType listType) {
		String command = null;
		switch(listType) {
			case JOBS:
				command = "JOB/CONF/LIST\r\n";
				break;
			case CODES:
				command = "CODE/CONF/LIST\r\n";
				break;
			case ROADS:
				command = "ROAD/LIST\r\n";
				break;
			// Not reached with the three current values; an unhandled value would yield null.
			default:
				return null;
		}

		return readList(command);

	}


	/**
	 * Collects reply lines as strings, answering each with the fixed byte sequence to request the
	 * next. For replies "A", "B" and then a line starting with 0x1a the list is [A, B]; an IO
	 * error keeps the lines read so far.
	 */
	public ArrayList readList(String command) {
		ArrayList retValue = new ArrayList<String>();
		if(getConnectionStatus() == Status.WORKED && _outStream != null) {
			try {
				_outStream.write(command.getBytes(Charset.forName("UTF-8")));
				// read lines until nothing arrives or an end-of-file byte (0x1a) is received
				while(true) {
					byte[] data = readTillEOL(1000);
					if(data == null || data.length == 0 || data[0] == 0x1a)
						break;
					String s = new String(data);
					retValue.add(s);
					_outStream.write(new byte[] {});
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retValue;
	}

	public ArrayList readFormatList() {
		return readList("FORM/CONF/LIST\r\n");
	}
}
