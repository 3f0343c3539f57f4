/*
 * Lets devices on the same Wi-Fi network find each other over multicast on port 7234.
 * runSendThread repeats this device's name to the group every 3 seconds, and runReceiveThread
 * joins the group and passes each sender's address and name to the listener. Both threads share
 * the static cancel flag and the static multicast lock, so cancel on any instance stops both
 * loops. EnableMulticast is called before either thread starts, and closeSocket releases the lock
 * when the receiver stops or cancel is called, even if the sender is still running.
 */
package com.eldenia.exchange.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Announces this device and discovers other devices through multicast messages.
 */
public class NetworkFinder extends Thread
{

    public InetAddress _group;
    public MulticastSocket _socket;
    /**
     * Static, so it is shared by every instance and by both the send and receive threads.
     */
    public static boolean _isCanceled;
    public static boolean _isRun;
    /**
     * Android Wi-Fi drops incoming multicast packets unless a multicast lock is held; one lock is
     * kept for the whole process.
     */
    public static WifiManager.MulticastLock _multicastLock;

    public NetworkFinder(Context context)
    {
        try
        {
            // If the name cannot be resolved, _group stays null.
            _group = InetAddress.getByName("239.1.1.234");
        } catch (UnknownHostException e)
        {

        }
    }

    /**
     * Clearing the field lets the next EnableMulticast create and acquire a new lock.
     */
    public static void DisableMulticast()
    {
        if (_multicastLock != null)
        {
            if (_multicastLock.isHeld())
            {
                _multicastLock.release();
            }

            _multicastLock = null;
        }
    }

    public static void EnableMulticast(Context context)
    {
        // Skipped when a lock already exists, so starting both threads acquires it only once.
        if (_multicastLock == null)
        {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            _multicastLock = wifi.createMulticastLock("dataexchange");
            _multicastLock.acquire();
        }
    }


    public void cancel()
    {
        _isCanceled = true;
        // Closing the socket makes a blocked receive throw, which ends the receive loop through
        // its finally block.
        closeSocket();
    }

    public void closeSocket()
    {
        if (_socket != null)
        {
            try
            {
                // Leaves the group before closing so the membership is dropped.
                if (_group != null)
                {
                    _socket.leaveGroup(_group);
                }
                _socket.close();
                _socket = null;
            } catch (IOException e)
            {

            }
        }
        DisableMulticast();
    }

    public void runReceiveThread(final Context context, final FindDeviceInterface listener)
    {
        EnableMulticast(context);
        Thread thread = new Thread()
        {
            public void run()
            {
                // Clears any earlier cancel so the new receive loop runs; this also affects a send
                // loop that checks the shared flag afterwards.
                _isCanceled = false;
                _isRun = true;
                try
                {
                    _socket = new MulticastSocket(7234);
                    _socket.joinGroup(_group);

                    while (!_isCanceled)
                    {
                        // A datagram longer than 256 bytes is cut to fit this buffer.
                        byte[] buf = new byte[256];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        _socket.receive(packet);

                        InetAddress ip = packet.getAddress();
                        // Decoded with the platform default charset, the same charset getBytes
                        // uses on the sending side.
                        String deviceName = new String(packet.getData(), 0, packet.getLength());
	                    // The text "end" stops the receiver without reporting a device.
	                    if ("end".equals(deviceName))
	                    {
		                    break;
	                    }
	                    if (listener != null)
	                    {
		                    listener.deviceIPAndNameFound(ip, deviceName);
	                    }
                    }
                } catch (IOException e)
                {
                    System.out.println(e.toString());
                } finally
                {
                    // Runs after "end", cancel or an error, and also releases the shared multicast
                    // lock.
                    closeSocket();
                    _isRun = false;
                }
            }
        };
        thread.start();
    }

    public void runSendThread(final Context context, final String deviceName)
    {
        EnableMulticast(context);
        final String deviceName2 = deviceName;
        Thread thread = new Thread()
        {
            public void run()
            {
                // Broadcast the device name every 3 seconds until canceled
                while (!_isCanceled)
                {
                    DatagramSocket socket = null;
                    try
                    {
                        // A new socket for each announcement, closed in finally whether or not the
                        // send succeeds.
                        socket = new DatagramSocket();
                        byte outBuf[] = deviceName2.getBytes();
                        DatagramPacket outPacket = new DatagramPacket(outBuf, outBuf.length, _group, 7234);
                        socket.send(outPacket);
                    } catch (SocketException e)
                    {
                        // Any send failure ends the announcement loop for good; the thread must be
                        // started again to resume.
                        break;
                    } catch (IOException e)
                    {
                        break;
                    } finally
                    {
                        if (socket != null)
                        {
                            socket.close();
                        }
                    }
                    try
                    {
                        // Because of this pause, a cancel can take up to 3 seconds to stop the
                        // sender, but an interrupt ends it at once.
                        Thread.sleep(3000);
                    } catch (InterruptedException e)
                    {
                        break;
                    }
                }
            }
        };
        thread.start();
    }
}
