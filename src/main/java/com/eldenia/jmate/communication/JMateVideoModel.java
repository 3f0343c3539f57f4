/*
 * Receives video over UDP and passes each received datagram's buffer to a registered
 * JMateVideoHandler. UdpServerThread binds a DatagramSocket to its port and reports connectedOK.
 * It then loops until setRunning(false), receiving with a 200 ms timeout so the flag is rechecked,
 * and sleeps another 200 ms after each timeout. connectToEthernet opens nothing and only reports
 * success to the listener.
 */
package com.eldenia.jmate.communication;

import android.util.Log;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

public class JMateVideoModel {
	JMateVideoHandler _handler;

	/**
	 * Builds a newline-separated list of the site-local addresses on all interfaces, each with a
	 * label, and appends the error text if the interfaces can't be enumerated.
	 */
	private String getIpAddress() {
		String ip = "";
		try {
			Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (enumNetworkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = enumNetworkInterfaces
						.nextElement();
				Enumeration<InetAddress> enumInetAddress = networkInterface
						.getInetAddresses();
				while (enumInetAddress.hasMoreElements()) {
					InetAddress inetAddress = enumInetAddress.nextElement();

					if (inetAddress.isSiteLocalAddress()) {
						ip += "SiteLocalAddress: "
								+ inetAddress.getHostAddress() + "\n";
					}

				}

			}

		} catch (SocketException e) {
			e.printStackTrace();
			ip += "Something Wrong! " + e.toString() + "\n";
		}

		return ip;
	}

	public boolean connectToEthernet(ReceiverInfo receiver, final DeviceConnectionListener connectionListener) {
		if (connectionListener != null)
			connectionListener.connectedOK((MySocketClient) null);
		return true;
	}
	UdpServerThread _th;
	
	

	public class UdpServerThread extends Thread {
		int _serverPort;
		DatagramSocket socket;
		boolean running;
		DeviceConnectionListener _listener;

		public UdpServerThread(int port, DeviceConnectionListener connectionListener) {
			_serverPort = port;
			_listener = connectionListener;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			Log.d("VD", "UdpServerThread ran");
			running = true;
			try {
				socket = new DatagramSocket(_serverPort);
				socket.setSoTimeout(200);
				Log.e("UDP", "UDP Server is running");
				// One reused 1000-byte buffer; DatagramSocket.receive truncates any longer
				// datagram to this size.
				byte[] receiveData = new byte[1000];
				if (_listener != null)
					_listener.connectedOK((MySocketClient) null);

				while (running) {
					DatagramPacket packet = new DatagramPacket(receiveData,
							receiveData.length);

					try {
						socket.receive(packet);
						if (_handler != null)
							_handler.videoDataArrived(receiveData);
					} catch (SocketTimeoutException ste) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException ie) {
							ste.printStackTrace();
						}
					}
				}

				Log.e("UDP:", "UDP Server ended");

			} catch (SocketException e) {
				e.printStackTrace();
				// A failure to bind or receive ends the thread and is reported through
				// connectedError.
				if (_listener != null)
					_listener.connectedError(e);
			} catch (IOException e) {
				e.printStackTrace();
				if (_listener != null)
					_listener.connectedError(e);
			}finally{
				// The socket is closed however the loop ends, which releases the port.
				if (socket != null) {
					socket.close();
					Log.e("UDP", "socket.close()");
				}
			}
		}
	}

	public void setVideoDataHandler(JMateVideoHandler handler) {
		_handler = handler;
	}
}
