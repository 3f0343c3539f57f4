/*
 * Device model for a log connection: it builds a JMateLogWorkThread on whichever socket is
 * present, preferring Bluetooth, and connects only over Ethernet through JMateLogConnectThread.
 * Bluetooth connects and log deletion just report false.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothDevice;

import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.WorkThread;

public class JMateLogModel extends EthernetOrBluetoothConnectedDevice {
	JMateLogWorkThread _threadLogWork;

	@Override
	public WorkThread createWorkingThread() {
		// If neither socket is set, the field keeps its previous thread, or null, and that is
		// returned.
		if (_socketBluetooth != null) {
			_threadLogWork =
					new JMateLogWorkThread(_socketBluetooth, _device_data_listener);
		} else
		if (_socketEthernet != null) {
			_threadLogWork =
								new JMateLogWorkThread(_socketEthernet, _device_data_listener, _lastReceiverInfo);
		}
		return _threadLogWork;
	}

	public boolean deletePrevLogFile() {
		return false;
	}

	@Override
	public boolean startBluetoothConnectThread(BluetoothDevice info) {
		return false;
	}

	@Override
	public boolean startEthernetConnectThread(ReceiverInfo info) {
		synchronized (_threadConnectMutex) {
			_threadConnect = new JMateLogConnectThread(info, this);
			_threadConnect.start();
			return true;
		}
	}
}
