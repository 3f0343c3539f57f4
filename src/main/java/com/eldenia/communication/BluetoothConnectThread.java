package com.eldenia.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.eldenia.utils.SurveyDebug;

import java.io.IOException;
import java.util.UUID;

/**
 * This thread runs while attempting to make an blueTooth 
 * based outgoing connection with remote device.It runs straight through,
 * the connection either succeeds or fails.
 */
public class BluetoothConnectThread extends Thread {
   	
	// SPP UUID service
	 public static final UUID SERIAL_UUID = UUID
				.fromString("00001101-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice _device;
	public BluetoothSocket _socket;
	public final DeviceConnectionListener _listener;

	public BluetoothConnectThread(BluetoothDevice tmp_device,
			DeviceConnectionListener dcp) {
		_device = tmp_device;
		_listener = dcp;
		_socket = null;
	}

	/**
	 * Closing the socket makes a blocking connect() in run() fail with IOException, so interrupt()
	 * can end a pending attempt.
	 */
	public void cancel() {
		if (_socket == null)	return;
		try {
			_socket.close();
		} catch (IOException e) {
		}
	}
	public BluetoothAdapter getBluetoothAdapter(){
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter;
	}
	
    @Override
    public void interrupt()
    {
        // Do any clean up required when the thread is
        // interrupted, and then interrupt()

    	cancel();
    	super.interrupt();
    }

	public void run() {
		// May block for up to about 60 seconds while the adapter turns on, and its result is
		// ignored.
		turnOnBluetoothIfAny();

		int type = _device.getType();
		Log.d("Bluetoothtype", String.valueOf(type));

		
		switch (type) {
		
		 // The listener is told of success with _socket still null.
		 case BluetoothDevice.DEVICE_TYPE_LE:
			// no socket is created for LE devices
			if (_listener!=null)
				_listener.connectedOK(_socket);
		 break;
		 
		 // Classic, dual and unknown types all fall through to the RFCOMM path.
		 case BluetoothDevice.DEVICE_TYPE_CLASSIC: 
		 
		 case BluetoothDevice.DEVICE_TYPE_DUAL:	 

		 default:
		 {
		// Get a BluetoothSocket to connect with the given BluetoothDevice
		 
		try {
			_socket = _device.createRfcommSocketToServiceRecord(SERIAL_UUID);
		} catch (IOException e) {
			// If creation fails, the listener also receives a second connectedError ("socket is
			// null") below.
			if (_listener!=null)
				_listener.connectedError(e);
			_socket = null;
		}
	
			// discovery slows down connecting, so cancel it and wait for it to stop
			BluetoothAdapter _mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (_mBluetoothAdapter!=null && _mBluetoothAdapter.isDiscovering()) {

				_mBluetoothAdapter.cancelDiscovery();
				// Waits at most 10 × 200 ms = 2 s for discovery to stop, then connects regardless.
				for(int i=0; i<10; i++) {
					if (!_mBluetoothAdapter.isDiscovering()) 
						break;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		if (_socket==null) {
			if (_listener!=null)
				_listener.connectedError(new IOException("socket is null"));
			return;
		}

		if (_socket.isConnected()) {
			
	    	try {
	    		_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

			try {
				_socket.connect();
	        } catch (IOException e) {
	        	if (SurveyDebug.shouldWriteSurveyDebug())
				{
					SurveyDebug.writeSurveyDebug("connectException=" + e.getMessage());
				}
		    	try
		    	{
		    		if  (_socket != null)
		    			_socket.close();
				}
		    	catch (IOException e1) {
		    		
				}
				// The socket is closed before the error is reported, and run() returns without
				// calling connectedOK.
				if (_listener!=null)
					_listener.connectedError(e);
				return;
	        }
			catch (NullPointerException e) {
				// connect() may throw a NullPointerException; report it as an IOException
				try {
					if  (_socket != null)
		    			_socket.close();
				} catch (Exception e1) {			
				}
				if (_listener!=null)
					_listener.connectedError(new IOException(e.getLocalizedMessage()));
				
			}
	
			if (_listener!=null)
				_listener.connectedOK(_socket);
		
		}
		 break;
		}
	}

	public boolean turnOnBluetoothIfAny() {

		final BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
		boolean bTurnOnBT = !mBluetoothAdapter.isEnabled();

		if (bTurnOnBT) {

			try {
				mBluetoothAdapter.enable();
			} catch (Exception e) {
				e.printStackTrace();
				return false;}

			int i;
			// Polls once a second, at most 60 times.
			for (i = 0; i < 60; i++) {
				boolean bEnabled =  mBluetoothAdapter.isEnabled();
				if (bEnabled) {
					return true;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			}

		}

		// Also returns false when the adapter was already on, so false does not mean Bluetooth is
		// off.
		return false;
	}
}
