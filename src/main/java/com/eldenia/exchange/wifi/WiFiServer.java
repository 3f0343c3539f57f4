/*
 * Receives one incoming transfer on TCP port 8888 as a thread. run() opens a server socket,
 * accepts a single client and forwards each chunk it reads to the listener until the sender
 * closes, a read fails or cancel() is called. receiveStarted and receiveFinished bracket the run,
 * and _isRun is true while it executes.
 */
package com.eldenia.exchange.wifi;

import android.util.Log;

import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class WiFiServer extends Thread {
    public ServerSocket _serverSocket;
    public boolean _isRun;
    public boolean _canceled;
    public ReceiveDataListener _listener;

    public WiFiServer(ReceiveDataListener listener){
        super();
        _listener =listener;
        _isRun=false;
        _canceled=false;

    }

    /**
     * Closing the server socket makes a pending accept() throw IOException, which run() reports as
     * an error before it finishes.
     */
    public void cancel(){
        _canceled=true;
        if(_serverSocket!=null){
            try {
                _serverSocket.close();
            } catch (IOException e) { }
        }
    }

    @Override
    public void run() {
        _isRun=true;
        _listener.receiveStarted();
        // Upper limit in bytes for each chunk; chunks are read until the sender closes.
        int oneBit=5000;
        try {
            _serverSocket = new ServerSocket(8888);
            Socket client = _serverSocket.accept();
            _listener.info("Connected");
            InputStream inputstream = client.getInputStream();
            byte[] buf = new byte[oneBit];
            int availble;
            // read returns -1 at end of stream, which ends the loop. The cancel flag is checked
            // only between reads.
            while (!_canceled && (availble = inputstream.read(buf)) > 0) {
                // Copies only the bytes just read, so the listener gets its own array while buf is
                // reused.
                _listener.dataArrived(java.util.Arrays.copyOf(buf, availble));
            }
        } catch (IOException e) {
            Log.e("EXCHANGE", e.getMessage());
            _listener.info("Error "+e.getLocalizedMessage());
        }
        // Runs after both normal completion and a caught IOException.
        _listener.receiveFinished();
        _isRun=false;
    }


}
