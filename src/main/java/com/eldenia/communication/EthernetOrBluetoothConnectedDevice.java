/*
 * Manages one link to an external device, over either a Bluetooth socket or an Ethernet socket
 * client, and tracks it with a status enum. connectToBluetooth and connectToEthernet record the
 * target and tear down any previous link. They then set CS_CONNECTING and hand off to a connect
 * thread that the subclass starts. The DeviceConnectionListener callbacks implemented here store
 * the resulting socket, play a sound and start the subclass's worker thread, then forward the
 * event to the external _listener. disconnect reverses this: it stops the connect thread under
 * _threadConnectMutex, stops the worker, closes the sockets and resets the status. reconnect
 * replays the last recorded target.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.FileOutputStream;
import java.io.IOException;

public abstract class EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener {
    /**
     * CS_WORKED is set only by startCommunication once the worker reports running. CS_EXIT and
     * CS_WITHOUT_CONNECTION are set only by setReadyToExit(true) and setWithoutConnection.
     */
    public enum EConnectionStatus {
        CS_EXIT,
        CS_WITHOUT_CONNECTION,
        CS_DISCONNECTED,
        CS_CONNECTING,
        CS_CONNECTED,
        CS_WORKED
    }

    protected EConnectionStatus _status = EConnectionStatus.CS_DISCONNECTED;
    public DeviceConnectionListener _listener;
    public DeviceDataListener _device_data_listener = null;
    /**
     * Each connect call leaves at most one of _lastBluetoothDevice and _lastReceiverInfo non-null,
     * and reconnect relies on that to choose the transport.
     */
    BluetoothDevice _lastBluetoothDevice;
    public ReceiverInfo _lastReceiverInfo;

    public BluetoothSocket _socketBluetooth;
    public MySocketClient _socketEthernet;

    public Thread _threadConnect = null;
    public abstract boolean startBluetoothConnectThread(BluetoothDevice bd_device);
    public abstract boolean startEthernetConnectThread(ReceiverInfo receiverInfo);

    /**
     * A fresh String instance, not the interned literal, so the lock object is private to this
     * instance; it guards _threadConnect in disconnect and interruptConnectThread.
     */
    public String _threadConnectMutex = new String("TCM");

    WorkThread _threadWork = null;

    /**
     * Reset on every connect call: 1000 ms by default, or 2000 ms for Bluetooth when the device
     * brand string matches the check in connectToBluetooth.
     */
    int _timeout_normal_ms = 1000;

    public abstract WorkThread createWorkingThread();

    /**
     * startCommunication refuses to create a worker unless this is true.
     */
    public boolean checkSockets() {
        return (_socketBluetooth != null || _socketEthernet != null);
    }

    /**
     * Disables the adapter and then polls once per second, up to 60 times. It returns true as soon
     * as the adapter reports disabled. It returns false if Bluetooth was already off, if the sleep
     * is interrupted, or if the adapter is still on after the polls.
     */
    public boolean turnOffBluetoothIfAny() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
            for(int i = 0; i < 60; i++) {
                if (!bluetoothAdapter.isEnabled()) { // wait disabling bluetooth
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
        return false;
    }

    public boolean connectToBluetooth(BluetoothDevice bd_device, DeviceConnectionListener listener) {
        _lastReceiverInfo = null;
        _lastBluetoothDevice = bd_device;

        _timeout_normal_ms = 1000;
        if(Build.BRAND.contains("Sony")) {
            _timeout_normal_ms = 2000;
        }

        // Clearing the listener first means the disconnect below does not call disconnected() on
        // any listener while the previous link is torn down.
        _listener = null;

        disconnect(false, false);

        _listener = listener;

        // The result is whatever the subclass's connect-thread starter returns; success or failure
        // arrives later through the connectedOK/connectedError callbacks.
        _status = EConnectionStatus.CS_CONNECTING;

        return startBluetoothConnectThread(bd_device);
    }

    /**
     * Same sequence as connectToBluetooth, but the timeout is always 1000 ms.
     */
    public boolean connectToEthernet(ReceiverInfo receiverInfo, DeviceConnectionListener listener) {
        _lastReceiverInfo = receiverInfo;
        _lastBluetoothDevice = null;

        _timeout_normal_ms = 1000;

        _listener = null;

        disconnect(false, false);
        _listener = listener;

        _status = EConnectionStatus.CS_CONNECTING;

        return startEthernetConnectThread(receiverInfo);
    }


    // Interface DeviceConnectionListener
    @Override
    public void connectionPrompt(String message) {
        if(_listener != null) {
            _listener.connectionPrompt(message);
        }
    }

    @Override
    public void connectedOK(BluetoothSocket bluetoothSocket) {
        // The other socket is cleared so that isConnectedWithBluetooth and checkSockets reflect
        // only this link.
        _socketEthernet = null;
        _socketBluetooth = bluetoothSocket;
        connectedOKSound();
        // CS_CONNECTED is set before startCommunication so that the method can raise it to
        // CS_WORKED; the external listener is notified only after the worker has been started.
        _status = EConnectionStatus.CS_CONNECTED;

        startCommunication();

        if (_listener != null) {
            _listener.connectedOK(bluetoothSocket);
        }
    }

    @Override
    public void connectedLoginError(MySocketClient socket_client, String login_message) {
        // disconnect itself calls _listener.disconnected(), so the listener receives
        // disconnected() first and then connectedLoginError().
        disconnect(true, true);
        if (_listener != null) {
            _listener.connectedLoginError(socket_client, login_message);
        }
    }

    @Override
    public void connectedError(IOException e) {
        disconnect(true, true);
        if (_listener != null) {
            _listener.connectedError(e);
        }
    }

    @Override
    public void connectedOK(MySocketClient socket_client) {
        _socketBluetooth = null;
        _socketEthernet = socket_client;
        connectedOKSound();
        _status = EConnectionStatus.CS_CONNECTED;

        startCommunication();

        if (_listener != null) {
            _listener.connectedOK(socket_client);
        }
    }

    public void connectedOKSound() {
        // Picks the ringtone settings key by surveying device type, with one sound for GNSS
        // receivers and another for everything else.
        if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
            JavadRingtoneManager.getInstance().playSettingsRingtone("General.connectionTSRingtone");
        } else {
            JavadRingtoneManager.getInstance().playSettingsRingtone("General.connectionRingtone");
        }
    }

    @Override
    public void disconnected() {
        // Only forwards the event; status, sockets and threads are left unchanged.
        if(_listener != null) {
            _listener.disconnected();
        }
    }
    // End of interface DeviceConnectionListener


    public void disconnect(boolean disconnectEvent, boolean playingDisconnectionSound) {

        // playing disconnection sound
        if (playingDisconnectionSound) {
            JavadRingtoneManager jrt_manager = JavadRingtoneManager.getInstance();
            if (jrt_manager != null) {
                jrt_manager.playSettingsRingtone("General.disconnectionRingtone");
            }
        }

        _status = EConnectionStatus.CS_DISCONNECTED;

        // The connect-thread reference is cleared whether or not the thread was still alive, so a
        // later connect always starts from null.
        synchronized (_threadConnectMutex) {
            if (_threadConnect != null) {
                if (_threadConnect != null && _threadConnect.isAlive()) {
                    if (_threadConnect != null) {
                        _threadConnect.interrupt();
                    }
                }
                _threadConnect = null;
            }
        }

        // stop work thread
        if (_threadWork != null) {
            // The worker is asked to stop and is interrupted if still alive. The method does not
            // wait for it to finish before dropping the reference.
            _threadWork.tryToStop();
            if(_threadWork != null && _threadWork.isAlive()) {
                _threadWork.interrupt();
            }
            _threadWork = null;
        }

        // Close failures are logged and not rethrown, so the status reset and listener
        // notification below still run.
        try {
            // close bluetooth socket
            if (_socketBluetooth != null) {
                _socketBluetooth.close();
                _socketBluetooth = null;
            }
            // close ethernet socket
            if (_socketEthernet != null) {
                _socketEthernet.disconnect();
                _socketEthernet = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        _status = EConnectionStatus.CS_DISCONNECTED;

        // Fires on every call, even when nothing was connected, unless _listener is null, which is
        // how the connect methods suppress it.
        if (_listener != null) {
            _listener.disconnected();
        }

    }

    public DeviceConnectionListener getDeviceConnectionListener() {
        return _listener;
    }

    public BluetoothDevice getLastBluetoothDevice() {
        return _lastBluetoothDevice;
    }

    public ReceiverInfo getLastReceiverInfo() {
        return _lastReceiverInfo;
    }

    /**
     * Stops only a pending connect attempt; sockets, worker and status are untouched.
     */
    public void interruptConnectThread() {
        synchronized (_threadConnectMutex) {
            if (_threadConnect != null) {
                _threadConnect.interrupt();
                _threadConnect = null;
            }
        }
    }

    public boolean isConnectedOrWorking() {
        return (_status == EConnectionStatus.CS_WORKED || _status == EConnectionStatus.CS_CONNECTED);
    }

    public boolean isConnectedOrWorkingOrExit() {
        return (_status == EConnectionStatus.CS_WORKED || _status == EConnectionStatus.CS_CONNECTED || _status == EConnectionStatus.CS_EXIT);
    }

    /**
     * True only for a Bluetooth link.
     */
    public boolean isConnectedWithBluetooth() {
        return (_socketBluetooth != null && _socketEthernet == null);
    }

    public boolean isConnectedWithoutReceiver() {
        return (_status == EConnectionStatus.CS_WITHOUT_CONNECTION);
    }

    public boolean isConnecting() {
        return (_status == EConnectionStatus.CS_CONNECTING);
    }

    public boolean isDisconnected() {
        return (_status == EConnectionStatus.CS_DISCONNECTED);
    }

    public boolean isExit() {
        return (_status == EConnectionStatus.CS_EXIT);
    }

    public boolean isWorking() {
        return (_status == EConnectionStatus.CS_WORKED);
    }

    /**
     * A null argument keeps the current listener. This disconnect does notify that listener,
     * whereas the one inside the connect call does not. Bluetooth is preferred, and nothing
     * happens when no target was recorded.
     */
    public void reconnect(DeviceConnectionListener listener) {
        if (listener != null) {
            _listener = listener;
        }
        disconnect(false, false);
        if (_lastBluetoothDevice != null) {
            connectToBluetooth(_lastBluetoothDevice, _listener);
        } else if (_lastReceiverInfo != null) {
            connectToEthernet(_lastReceiverInfo, _listener);
        }
    }

    /**
     * The result is the worker's write result, or false when no worker exists. The copy to
     * fileOutputStream is attempted regardless, and its failure does not change the result.
     */
    public boolean sendData(byte[] bytes, FileOutputStream fileOutputStream) {
        boolean res = false;
        if(_threadWork != null) {
            res = _threadWork.writeExternal(bytes);
        }
        if(fileOutputStream != null) {
            // Additional write the sent data
            try {
                fileOutputStream.write(bytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return res;

    }

    public boolean setDeviceConnectionListener(DeviceConnectionListener listener) {
        _listener = listener;
        return true;
    }

    /**
     * The listener is stored either way, but true is returned only when a worker exists to receive
     * it now.
     */
    public boolean setDeviceDataListener(DeviceDataListener listener) {
        _device_data_listener = listener;
        if (_threadWork != null) {
            _threadWork.setDeviceDataListener(listener);
            return true;
        }
        return false;
    }

    public void setReadyToExit(boolean yes) {
        if (yes) {
            _status = EConnectionStatus.CS_EXIT;
        } else {
            _status = EConnectionStatus.CS_DISCONNECTED;
        }
    }

    public void setWithoutConnection() {
        _status = EConnectionStatus.CS_WITHOUT_CONNECTION;
    }

    /**
     * Returns false only when no socket is set or start() throws. It returns true even when the
     * subclass returns no worker or the worker is not running within the wait.
     */
    public boolean startCommunication() {
        if (!checkSockets()) {
            return false;
        }

        _threadWork = createWorkingThread();
        if (_threadWork != null) {
            try {
                _threadWork.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            // Polls isRun every 50 ms for about one second. For example, a worker that reports
            // running after 120 ms is seen on the third poll and the status becomes CS_WORKED;
            // otherwise the status stays CS_CONNECTED.
            long start = System.currentTimeMillis();
            while (!_threadWork.isRun()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long now = System.currentTimeMillis();
                if (now - start > 1000) {
                    break;
                }
            }
            if (_threadWork.isRun()) {
                _status = EConnectionStatus.CS_WORKED;
            }
        }

        return true;
    }
}
