/*
 * Lists the Wi-Fi Direct peers and this device's own state. onPeersAvailable copies the peer list
 * and rebuilds one text row per peer, and updateThisDevice fills the header line. A tap passes
 * that peer's address to WiFiDirectActivity.connect. The peer list and the adapter rows are filled
 * in one order, so a row position indexes _peers directly.
 */
package com.eldenia.exchange.wifidirect;

import android.app.ListFragment;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This device's name and state over the Wi-Fi Direct peers found; a tap on a peer connects to it.
 */
public class DeviceListFragment extends ListFragment implements WifiP2pManager.PeerListListener {
	/**
	 * Filled even before the adapter exists, so a tap always maps to the list last received.
	 */
	public ArrayList<WifiP2pDevice> _peers = new ArrayList<>();
	public ArrayAdapter<String> _adapter;
	public TextView _thisDevice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		_thisDevice = new TextView(getActivity());
		layout.addView(_thisDevice);
		ListView list = new ListView(getActivity());
		// ListFragment finds its list through this id; without it, setListAdapter would have no
		// view to fill.
		list.setId(android.R.id.list);
		layout.addView(list);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created here rather than in onCreateView; peers that arrive earlier fill
		// only _peers.
		_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		setListAdapter(_adapter);
	}

	//----------------------------------------------------------------------------------------------

	public static String statusToString(int status) {
		switch (status) {
			case WifiP2pDevice.AVAILABLE: return "Available";
			case WifiP2pDevice.INVITED: return "Invited";
			case WifiP2pDevice.CONNECTED: return "Connected";
			case WifiP2pDevice.FAILED: return "Failed";
			case WifiP2pDevice.UNAVAILABLE: return "Unavailable";
			// Any status code outside the five known ones reads as "Unknown".
			default: return "Unknown";
		}
	}

	public String __(String text) {
		return getActivity() instanceof WiFiDirectActivity ? ((WiFiDirectActivity) getActivity()).__(text) : text;
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		_peers.clear();
		// The old list is cleared first, so a peer that went away disappears from the rows.
		_peers.addAll(peers.getDeviceList());
		if (_adapter == null)
			return;
		_adapter.clear();
		for (WifiP2pDevice device : _peers)
			_adapter.add(device.deviceName + "\n" + __(statusToString(device.status)));
	}

	public void updateThisDevice(WifiP2pDevice device) {
		if (_thisDevice != null && device != null)
			_thisDevice.setText(device.deviceName + " - " + __(statusToString(device.status)));
	}

	public void clearPeers() {
		_peers.clear();
		if (_adapter != null)
			_adapter.clear();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A position outside the current list, or a host other than WiFiDirectActivity, does
		// nothing.
		if (position >= 0 && position < _peers.size() && getActivity() instanceof WiFiDirectActivity)
			((WiFiDirectActivity) getActivity()).connect(_peers.get(position).deviceAddress);
	}
}
