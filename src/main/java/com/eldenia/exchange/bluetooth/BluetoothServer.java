package com.eldenia.exchange.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.eldenia.exchange.DTPBlock;
import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothServer extends Thread
{

    public ReceiveDataListener _listener;
    public InputStream _inputStream;
    public OutputStream _outputStream;
    public BluetoothSocket _socket;
    public boolean _isRun = false;
    public boolean _canceled = false;

    public BluetoothServer(ReceiveDataListener listener, BluetoothSocket socket)
    {
        _listener = listener;
        _socket = socket;

        try
        {
            _inputStream = _socket.getInputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            _inputStream = null;
        }

        try
        {
            _outputStream = _socket.getOutputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            _outputStream = null;
        }

        _isRun = false;
        _canceled = false;
    }

    public boolean isRun()
    {
        return _isRun;
    }

    public byte[] readBytes(int count, int timeout)
    {
        long b_ms = System.currentTimeMillis();
        try
        {

            while (!_canceled)
            {
                int available = (_inputStream != null) ? _inputStream.available() : 0;
                if (available >= count)
                {
                    byte[] result = new byte[count];
                    _inputStream.read(result);
                    return result;
                }

                if ((System.currentTimeMillis() - b_ms) > timeout) break;
            }
        }
        catch (IOException e)
        {
            ;
        }
        return null;
    }

    public void run()
    {
        _isRun = true;
        try
        {
            if (_listener != null)
            {
                _listener.info("Reading");
            }
            // 21 = NAK, 6 = ACK, '#' = end of transfer
            _outputStream.write(21);
            _outputStream.flush();
            DTPBlock.crc16init();
            while (true)
            {
                if (_canceled) break;
                int available = (_inputStream != null) ? _inputStream.available() : 0;

                if (available <= 0)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        ;
                    }
                    continue;
                }

                byte state4 = (byte) _inputStream.read();
                if (state4 == '#') break;
                // only block starts (0x02) and last-block starts (0x04) are handled
                if ((state4 != '\u0002') && (state4 != '\u0004')) continue;

                byte[] data_size = readBytes(2, 500);

                if (data_size != null)
                {
                    int sz = DTPBlock.byteArrayToShort(data_size);
                    byte[] data = readBytes(sz, 200);
                    byte[] crch = readBytes(2, 200);
                    boolean ok = (data != null) && (crch != null);
                    if (ok)
                    {
                        int crc = DTPBlock.byteArrayToShort(crch);
                        int c = DTPBlock.crc16(data, data.length);
                        ok = (crc == c);

                        byte[] hash = readBytes(1, 200);
                        if ((hash == null) || (hash[0] != '\u0003')) ok = false;
                    }

                    if (!ok)
                    {
                        _outputStream.write(21);
                        _outputStream.flush();
                    }
                    else
                    {
                        if (_listener != null)
                        {
                            _listener.dataArrived(data);
                        }
                        if (state4 != '\u0004')
                        {
                            _outputStream.write(6);
                            _outputStream.flush();
                        }
                        else
                        {
                            _outputStream.write('#');
                            _outputStream.flush();
                            break;
                        }
                    }

                }
                else
                {
                    _outputStream.write('#');
                    _outputStream.flush();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            if (_listener != null)
            {
                _listener.info("Cannot read data " + e.getLocalizedMessage());
            }
        }
        finally
        {

            try {
                if (_inputStream != null) {_inputStream.close();}
            }
            catch (Exception e) {}
            _inputStream = null;

            try {
                if (_outputStream != null) {_outputStream.close();}
            }
            catch (Exception e) {}
            _outputStream = null;

            try {
                if (_socket != null) {_socket.close();}
            }
            catch (Exception e) {}
            _socket = null;
        }

        _socket = null;
        _isRun = false;
    }

}
