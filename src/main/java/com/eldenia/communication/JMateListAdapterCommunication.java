/*
 * Feeds Wi-Fi scan results to an Android list view. The constructor keeps the given list, or with
 * a filter only the results whose SSID starts with it. getView inflates one row per result,
 * showing the SSID, then the BSSID and capabilities.
 */
package com.eldenia.communication;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class JMateListAdapterCommunication extends BaseAdapter {
	public final Context _context;
	public List _jmates;

	/**
	 * With a filter, every element must be a ScanResult or the cast throws ClassCastException;
	 * without one the caller's list is kept by reference, so later changes to it show in the
	 * adapter.
	 */
	public JMateListAdapterCommunication(final Context context, final List list, final String filter) {
		_context = context;
		if(filter == null)
			_jmates = list;
		else {
			_jmates = new ArrayList();
			for (Object obj : list) {
				final ScanResult result = (ScanResult) obj;
				if (result.SSID.indexOf(filter) == 0)
				_jmates.add(result);
			}
		}
	}

	@Override
	public int getCount() {
		return _jmates != null? _jmates.size():0;
	}

	@Override
	public ScanResult getItem(int position) {
		return (ScanResult) _jmates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The scan timestamp serves as the row id, so results with equal timestamps share an id.
		final ScanResult result = (ScanResult) getItem(position);
		return result.timestamp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a context no row can be inflated, so the recycled view is handed back unchanged.
		if(_context == null)
			return convertView;
	    final LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = li.inflate(R.layout.list_item_jmate_communication, parent, false);
		final TextView textName = (TextView) rowView.findViewById(R.id.textName);
		final TextView textInfo = (TextView) rowView.findViewById(R.id.textInfo);
		if(position>=0 && position<_jmates.size()) {
			final ScanResult result = (ScanResult) _jmates.get(position);
			textName.setText(result.SSID);
			textInfo.setText(result.BSSID+" "+result.capabilities);
		}

		return rowView;
	}
}
