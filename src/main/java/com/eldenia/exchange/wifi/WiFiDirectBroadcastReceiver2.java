/*
 * Translates Wi-Fi Direct system broadcasts into calls on a WiFiReceiverListener. When P2P is
 * switched on or off, it sets the enabled flag and clears data when off. A peers change asks the
 * manager for the peer list. A connection change asks for connection info, or clears data on a
 * disconnect. A change to this device is forwarded. Peer and connection requests are asynchronous,
 * so their results reach the listener later through callbacks, and they are skipped when the
 * manager is null.
 */
package com.eldenia.exchange.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.util.Log;

public class WiFiDirectBroadcastReceiver2 extends BroadcastReceiver {
    public WifiP2pManager _manager;
    public Channel _channel;
    public WiFiReceiverListener _listener;

    public WiFiDirectBroadcastReceiver2(WifiP2pManager manager, Channel channel, WiFiReceiverListener listener) {
        super();
        this._manager = manager;
        this._channel = channel;
        this._listener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Check to see if Wi-Fi is enabled and notify appropriate activity
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            // Any state other than enabled counts as disabled, including -1, the default used when
            // the extra is missing.
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                _listener.setIsWifiP2pEnabled(true);
            } else {
                _listener.setIsWifiP2pEnabled(false);
                _listener.resetData();
            }
            Log.d("EXCHANGE", "P2P state changed - " + state);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

            // Request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener.onPeersAvailable()
            if (_manager != null) {
                _manager.requestPeers(_channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        // Runs later on the callback, not inside onReceive, and passes the whole
                        // device list to the listener.
                        _listener.updatePearList(peers);
                    }
                });
            }
            Log.d("EXCHANGE", "P2P peers changed");
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {

            // Without a manager no connection info can be requested, so the event is ignored; a
            // disconnect then does not clear the data.
            if(_manager == null){
                return;
            }
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // A connected network leads to a request for group details, which the listener can use
            // to choose a host address.
            if (networkInfo.isConnected()) {
                _manager.requestConnectionInfo(_channel, new WifiP2pManager.ConnectionInfoListener() {
                    @Override
                    public void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
                        _listener.onConnectionInfoAvailable(p2pInfo);
                    }
                });
            }else {
                // It's a disconnect
                _listener.resetData();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // Only signals the change; no data from the intent is passed on.
            _listener.updateThisDevice();
        }
    }
}
