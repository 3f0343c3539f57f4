package com.eldenia.exchange.network;

import android.util.Log;

import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class NetworkServer extends Thread
{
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
            Socket _clientSocket = _serverSocket.accept();
            _listener.info("Connected");
            InputStream is = _clientSocket.getInputStream();
            while (is.available() > 0 && !_canceled)
            {
                    int size = is.available();
                    if (size >= 5000)
                    {
                        size = 5000;
                    }

                    byte[] data = new byte[size];
                    is.read(data);
                    _listener.dataArrived(data);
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
