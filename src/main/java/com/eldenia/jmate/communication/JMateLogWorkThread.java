/*
 * Work thread that copies every received byte to a file named after the receiver's WiFi SSID in
 * the app folder, replacing any earlier file. The Bluetooth constructor opens no file, so that
 * thread discards data. processData returns 0, so no bytes are held back between calls, and
 * threadIsClosing closes the file.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothSocket;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.WorkThread;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;

public class JMateLogWorkThread extends WorkThread {
	ReceiverInfo _receiverInfo;
	BufferedOutputStream _fos;
	
     public JMateLogWorkThread(BluetoothSocket socket, DeviceDataListener deviceDataListener) {
         super(socket, deviceDataListener);
     }

     public JMateLogWorkThread(MySocketClient socket, DeviceDataListener deviceDataListener, ReceiverInfo info) {
         super(socket, deviceDataListener);
         
         _receiverInfo = info;
         File file;

         file = new File(FileFunctions.getAppFolder(), _receiverInfo.WiFiSSID+".txt");
         
         if (file.exists())
        	 file.delete();
         try {
			// If opening fails, _fos stays null and incoming data is dropped.
			_fos = new BufferedOutputStream(FileFunctions.newFileOutputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			_fos = null;
		}
     }

 	@Override
 	public int processData(byte[] bytes, int arrLen) {
 		int buffer_position;

 		buffer_position = 0;
 		 
 		try {
 			if (_fos != null) {
 				_fos.write(bytes, buffer_position, arrLen);
 				// Flushing each chunk keeps the file current even if the thread ends abruptly.
 				_fos.flush();
 			}
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
  
 		return 0;
 	}

 	@Override
 	public void threadIsClosing() {
 		
 		try {
			if (_fos != null)
				_fos.close();
			_fos = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
 		_fos = null;
 	}
 }
