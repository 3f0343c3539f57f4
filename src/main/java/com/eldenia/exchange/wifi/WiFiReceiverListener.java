package com.eldenia.exchange.wifi;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;

/**
 * Receives what WiFiDirectBroadcastReceiver2 learns from the Wi-Fi P2P broadcasts.
 */
public interface WiFiReceiverListener {
	void setIsWifiP2pEnabled(boolean isWifiP2pEnabled);

	void resetData();

	void updatePearList(WifiP2pDeviceList peers);

	void onConnectionInfoAvailable(WifiP2pInfo info);

	void updateThisDevice();

	void updateDeviceList();
}
