/*
 * Sends one local file as raw bytes over a TCP socket to port 8888 of a Wi-Fi Direct peer, as a
 * thread the caller starts. run() takes the host from the group info, or from the device when no
 * info was given, connects with a short timeout, and copies the file in 1024-byte blocks,
 * reporting the length of each block to the listener. cancel() may be called from another thread:
 * it sets a flag that is checked before each write and closes the socket, which makes a blocked
 * write throw. Every exit from run() closes the socket and both streams and calls sendFinished.
 */
package com.eldenia.exchange.wifi;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import com.eldenia.exchange.SendDataListener;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WiFiClient extends Thread {
    public Socket _socket;
    public WifiP2pInfo _info;
    public WifiP2pDevice _device;
    public File _fileToSend;
    public SendDataListener _listener;
    public int _index=0;
    public boolean _canceled;

    public WiFiClient(WifiP2pInfo info, File file, SendDataListener listener){
        super();
        _info=info;
        _device=null;
        _fileToSend=file;
        _listener=listener;
        _canceled=false;

    }
    public void cancel(){
        _canceled=true;
        if(_socket!=null){
            if(_socket.isConnected()){
                try {
                    _socket.close();
                } catch (IOException e) {

                }
            }
           // Cleared even when the socket never connected, so a later cancel() does nothing.
           _socket=null;
        }

    }
	@Override
	public void run() {
        if(_listener!=null){_listener.info("Connecting");}
        String host;
        // When connection info is present, the Wi-Fi Direct group owner's address is used as the
        // receiving host.
        if(_info!=null) {
            host = _info.groupOwnerAddress.getHostAddress();
        }else{
            host = _device.deviceAddress;
        }
        _socket = new Socket();
        int port = 8888;
        InputStream inputStream = null;
        OutputStream stream=null;

        try {
            {
                _socket.bind(null);
                // Waits at most 500 ms to connect. An unreachable peer ends in the IOException
                // branch with an error message rather than a long wait.
                _socket.connect(new InetSocketAddress(host, port), 500);
                stream = _socket.getOutputStream();
                byte[] buf = new byte[1024];
                int len;
                inputStream = new BufferedInputStream(FileFunctions.newFileInputStream(_fileToSend));
                while ((len = inputStream.read(buf)) != -1) {
                    // Checked after a read and before its write, so cancelling drops the block
                    // that was just read.
                    if(_canceled){break;}
                    stream.write(buf, 0, len);
                    _listener.dataSent(len);
                }
            }
        } catch (FileNotFoundException e) {
          // Errors are reported as text through info(), and sendFinished still follows in the
          // finally block.
          _listener.info("Error:"+e.getLocalizedMessage());
        } catch (IOException e) {
            _listener.info("Error:"+e.getLocalizedMessage());
        }
        finally {
            if(_socket!=null){
                if(_socket.isConnected()){
                    try {
                        _socket.close();
                    } catch (IOException e) {}
                }
                _socket=null;
            }
            if(stream!=null){
                try {
                    stream.close();
                } catch (IOException e) {}
            }
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
            if(_listener!=null){_listener.sendFinished();}
        }
	}
}
