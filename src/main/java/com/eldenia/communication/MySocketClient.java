/*
 * Extends the Apache Commons Net socket client to probe an address for a GNSS receiver.
 * detectGNSSReceiver connects, collects the text that arrives, pulls model, id and board out of
 * it, and disconnects before returning. The stream getters expose the input and output streams of
 * the open connection.
 */
package com.eldenia.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MySocketClient extends org.apache.commons.net.SocketClient {
	/**
	 * Определяет модель приемника и возможно ID по его сокетному соединению.
	 * @param ip IP адрес приемника
	 * @param port номер порта приемника.
	 * @return сведения о приемнике или null
	 */
	public ReceiverInfo detectGNSSReceiver(final String ip, final int port) {
		ReceiverInfo res = null;
		try {
			setConnectTimeout(50);
			connect(ip, port);

			final StringBuffer buf = new StringBuffer();
			final long startTime = System.currentTimeMillis();
			int expectNewData = 100;
			// The window starts at 100 ms from the start time. Once any data arrives it widens to
			// 1000 ms, still measured from the same start, and reading stops early when the text
			// ends with login:.
			while(System.currentTimeMillis() - startTime < expectNewData) {
				final int bytes = _input_.available();
				if(bytes > 0){
					final byte [] inputData = new byte[bytes];
					_input_.read(inputData);
					buf.append(new String(inputData, "UTF-8"));
					if(buf.toString().endsWith("login:"))
						break;
					expectNewData = 1000;
				}
				else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			final String prompt = buf.toString();
			String model = null;
			String id = null;
			String board = null;
			// The model is the text between "# " and " receiver"; for example "# ABC receiver"
			// yields "ABC".
			int idx = prompt.indexOf("# ");
			if(idx != -1) {
				idx += 2;
				final int idx2 = prompt.indexOf(" receiver", idx);
				if(idx2 != -1)
					model = prompt.substring(idx, idx2);
			}
			// The id is the text after /par/rcv={id= up to the next comma; the board is the text
			// after board= up to the closing brace.
			idx = prompt.indexOf("/par/rcv={id=");
			if(idx != -1) {
				idx += 13;
				final int idx2 = prompt.indexOf(',', idx);
				if(idx2 != -1)
					id = prompt.substring(idx, idx2);
			}
			idx = prompt.indexOf("board=");
			if(idx != -1) {
				idx += 6;
				final int idx2 = prompt.indexOf('}', idx);
				if(idx2 != -1)
					board = prompt.substring(idx, idx2);
			}
			// A result is built when at least one field was found; its port is set to the fixed
			// value 8002, not the probed port.
			if(model != null || id != null || board != null) {
				res = new ReceiverInfo();
				res.Prompt = prompt;
				res.IPAddress = ip;
				res.NetworkPort = "8002";
				res.Model = model;
				res.Id = id;
				res.Board = board;
			}
		} catch (IOException e) {
		}
		// A connection or read failure leaves res null; disconnect is attempted either way.
		try {
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	public InputStream getInputStream() {
		return _input_;
	}

	public OutputStream getOutputStream() {
		return _output_;
	}
}
