/*
 * Accepts a single TCP connection on PORT and forwards everything read from it to the listener in
 * copied chunks. receiveStarted is called first and receiveFinished last, whether the stream ends,
 * cancel is called or an error occurs. _isRun is true while run executes.
 */
package com.eldenia.exchange.network;

import android.util.Log;

import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class NetworkServer extends Thread
{
    /**
     * The same static port is used by NetworkClient to connect.
     */
    public static int PORT = 8888;
    public ServerSocket _serverSocket;
    public boolean _isRun;
    public ReceiveDataListener _listener;
    public boolean _canceled;

    public NetworkServer(ReceiveDataListener listener)
    {
        _listener = listener;
        _isRun = false;
        _canceled = false;
    }

    public void cancel()
    {
        // Closing the server socket makes a blocked accept throw; the error is reported and run
        // still ends with receiveFinished.
        _canceled = true;
        if (_serverSocket != null)
        {
            try
            {
                _serverSocket.close();
            } catch (IOException e)
            {
            }
        }
    }


    public void run()
    {
        _isRun = true;
        _listener.receiveStarted();

        try
        {
            _serverSocket = new ServerSocket(PORT);
            // Only the first client is served; the thread ends after that connection finishes.
            Socket _clientSocket = _serverSocket.accept();
            _listener.info("Connected");
            InputStream is = _clientSocket.getInputStream();
            byte[] data = new byte[5000];
            int size;
            // read returns -1 when the peer closes, which ends the loop.
            while (!_canceled && (size = is.read(data)) > 0)
            {
                    // The buffer is reused for each read, so only the bytes just read are copied
                    // out; a 1200-byte read gives a 1200-byte array.
                    _listener.dataArrived(java.util.Arrays.copyOf(data, size));
            }
        } catch (IOException e)
        {
            Log.e("EXCHANGE", e.getMessage());
            _listener.info("Error " + e.getLocalizedMessage());
        }

        _listener.receiveFinished();
        _isRun = false;
    }
}
