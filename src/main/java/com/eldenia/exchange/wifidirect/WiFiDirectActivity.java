package com.eldenia.exchange.wifidirect;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;

import com.eldenia.exchange.R;
import com.eldenia.utils.JavadActivity;

/**
 * Wi-Fi Direct screen: the list of peers (DeviceListFragment, frag_list) and the connection found
 * with one of them (DeviceDetailFragment, frag_detail), kept up to date by
 * WiFiDirectBroadcastReceiver while the screen is shown.
 */
public class WiFiDirectActivity extends JavadActivity {
	public WifiP2pManager _manager;
	public WifiP2pManager.Channel _channel;
	public WiFiDirectBroadcastReceiver _receiver;
	public IntentFilter _intentFilter = new IntentFilter();
	public boolean _isWifiP2pEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_wifi_direct);

		_intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		_intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		_intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		_intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		_manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		if (_manager != null)
			_channel = _manager.initialize(this, getMainLooper(), null);
	}

	@Override
	public void onResume() {
		super.onResume();
		_receiver = new WiFiDirectBroadcastReceiver(_manager, _channel, this);
		registerReceiver(_receiver, _intentFilter);
		discoverPeers();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(_receiver);
	}

	//----------------------------------------------------------------------------------------------

	public void setIsWifiP2pEnabled(boolean isWifiP2pEnabled) {
		_isWifiP2pEnabled = isWifiP2pEnabled;
	}

	/**
	 * Clears the peers and the connection shown, when Wi-Fi Direct is off or the link is lost.
	 */
	public void resetData() {
		DeviceListFragment list = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
		DeviceDetailFragment detail = (DeviceDetailFragment) getFragmentManager().findFragmentById(R.id.frag_detail);
		if (list != null)
			list.clearPeers();
		if (detail != null)
			detail.resetViews();
	}

	/**
	 * The peers arrive through the PEERS_CHANGED broadcast. Without the location permission the
	 * search is not started.
	 */
	public void discoverPeers() {
		if (_manager == null)
			return;
		try {
			_manager.discoverPeers(_channel, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The connection info arrives through the CONNECTION_CHANGED broadcast.
	 */
	public void connect(String deviceAddress) {
		if (_manager == null)
			return;
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = deviceAddress;
		try {
			_manager.connect(_channel, config, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
