/*
 * Login step for a log connection over an Ethernet socket. It only checks that the socket and its
 * input stream are open, sends a prompt to the listener, and returns an empty string on success or
 * an error message otherwise; the credentials are not used.
 */
package com.eldenia.jmate.communication;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetConnectThread;
import com.eldenia.communication.ReceiverInfo;
import org.apache.commons.net.SocketClient;

public class JMateLogConnectThread extends EthernetConnectThread {
	public JMateLogConnectThread(ReceiverInfo receiver,
                                 DeviceConnectionListener connectionListener) {
	    super(receiver, connectionListener);
	}
	
	@Override
	public String login(String login, String password) {
		SocketClient client = _socket;
		if (client == null || !client.isConnected())
			return "Socket is not opened";
		if (_in == null) {
			return "Socket is not opened";
		}

		if (_listener != null)
			_listener.connectionPrompt("Log Connected.");

		return "";
	}
}
