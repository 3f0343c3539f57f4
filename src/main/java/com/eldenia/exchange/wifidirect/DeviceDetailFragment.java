/*
 * Shows the Wi-Fi Direct group state in one text view that it builds itself.
 * onConnectionInfoAvailable writes the ownership line and the owner's address, and resetViews
 * blanks it. Texts are translated through the hosting WiFiDirectActivity when there is one.
 */
package com.eldenia.exchange.wifidirect;

import android.app.Fragment;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The Wi-Fi Direct connection found: whether this device owns the group, and the group owner's
 * address.
 */
public class DeviceDetailFragment extends Fragment implements WifiP2pManager.ConnectionInfoListener {
	/**
	 * This is the fragment's whole view; it stays null until onCreateView runs, so connection info
	 * that arrives earlier is dropped.
	 */
	public TextView _info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_info = new TextView(getActivity());
		return _info;
	}

	public String __(String text) {
		return getActivity() instanceof WiFiDirectActivity ? ((WiFiDirectActivity) getActivity()).__(text) : text;
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		if (_info == null || info == null)
			return;
		String owner = info.isGroupOwner ? __("This device is the group owner") : __("Another device is the group owner");
		// An info without an owner address still shows the label, followed by an empty address.
		String address = info.groupOwnerAddress != null ? info.groupOwnerAddress.getHostAddress() : "";
		_info.setText(owner + "\n" + __("Group owner address:") + " " + address);
	}

	public void resetViews() {
		if (_info != null)
			_info.setText("");
	}
}
