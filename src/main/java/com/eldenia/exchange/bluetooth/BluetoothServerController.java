/*
 * Waits for one incoming RFCOMM connection, hands it to a BluetoothServer thread that receives the
 * data, and ends when that thread stops. The constructor opens the listening socket. run does the
 * accept and watch loop on its own thread, and cancel closes the socket from outside to end a
 * blocked accept. Progress reaches the listener as receiveStarted, info messages and
 * receiveFinished.
 */
package com.eldenia.exchange.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.util.UUID;

public class BluetoothServerController extends Thread
{

    public static final UUID uuid = UUID.fromString("8989063a-c9af-463a-b3f1-f21d9b2b827b");
    public ReceiveDataListener _listener;
    public boolean _cancelled;
    public BluetoothServerSocket _serverSocket;

    public BluetoothServerController(ReceiveDataListener listener)
    {
        _listener = listener;
        _cancelled = false;

        boolean error = false;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
        {
            try
            {
                _serverSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("test", uuid);
            }
            catch (IOException e)
            {
                error = true;
                _serverSocket = null;
            }
        }
        else
        {
            error = true;
            _serverSocket = null;
        }
        // A failed or missing socket marks the controller cancelled, so run skips the loop and
        // reports only start and finish.
        _cancelled = error;
    }

    /**
     * Closing the socket makes a pending accept throw, which breaks the loop in run.
     */
    public void cancel()
    {
        _cancelled = true;
        try
        {
            _serverSocket.close();
        }
        catch (Exception e)
        {
        }
        _serverSocket = null;
    }

    public void run()
    {
        if (_listener != null)
        {
            _listener.receiveStarted();
        }
        BluetoothServer loader = null;

        while (!_cancelled)
        {
            if (loader == null)
            {
                BluetoothSocket mmSocket;
                try
                {
                    mmSocket = _serverSocket.accept();
                }
                catch (IOException e)
                {
                    break;
                }
                // Checked again because cancel may have been called while accept was blocked.
                if (_cancelled) break;
                if (mmSocket != null)
                {
                    if (_listener != null)
                    {
                        _listener.info("Connecting");
                    }
                    loader = new BluetoothServer(_listener, mmSocket);
                    loader.start();
                    // Waits up to 50 sleeps of 100 ms, about 5 seconds, for the new thread to set
                    // its running flag; Connected is reported even if it never does.
                    int r = 0;
                    while (r < 50)
                    {
                        if (loader.isRun()) break;
                        try
                        {
                            Thread.sleep(100);
                            r++;
                        }
                        catch (InterruptedException e)
                        {
                            break;
                        }
                    }
                    if (_listener != null)
                    {
                        _listener.info("Connected");
                    }
                }
            }
            if (loader != null)
            {
                // Once the loader stops running, the transfer counts as done and the loop ends, so
                // each run serves one connection; a loader not yet running after the wait ends it
                // the same way.
                if (!loader.isRun())
                {
                    if (_listener != null)
                    {
                        _listener.info("Received");
                    }
                    break;
                }
            }

        }
        if (_listener != null)
        {
            _listener.receiveFinished();
        }


    }

}
