/*
 * Turns "label\nvalue" strings into two-text rows, inflating a fresh row on every getView call
 * without reusing convertView. Count and lookup go through getItems, so a non-null _filtered_items
 * replaces _items. Each row's action button carries its item string as its tag and shares one
 * click listener.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class VBRTKBaseListAdapter extends ArrayAdapter
{
	public final Context _context;
	public String _lastItem = null;
	public ArrayList _items = null;
	public ArrayList _filtered_items = null;
	public View.OnClickListener _click_listener = null;

	public VBRTKBaseListAdapter(Context context, ArrayList items, View.OnClickListener click_listener)
	{
		super(context, R.layout.list_vbrtk_base, items);
		_context = context;
		_items = items;
		_click_listener = click_listener;
	}

	@Override
	public int getCount()
	{
		return getItems().size();
	}

	@Override
	public String getItem(int position)
	{
		// The cast requires every list entry to be a String.
		return (String) getItems().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public ArrayList getItems()
	{
		if (_filtered_items != null)
			return _filtered_items;
		else
			return _items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_vbrtk_base, parent, false);

		String item = getItem(position);
		// This holds the most recently rendered item, not a selected one.
		_lastItem = item;

		// setup click listener
		ImageButton buttonAction = (ImageButton) rowView.findViewById(R.id.buttonAction);
		if ( buttonAction != null )
		{
			// The tag lets the shared listener tell which row was clicked; the listener may be
			// null.
			buttonAction.setTag(item);
			buttonAction.setOnClickListener(_click_listener);
		}

		// The pattern matches a newline, so "Base\nB1" splits into "Base" and "B1". Text after a
		// second newline is not shown, and with fewer than two parts the views keep their layout
		// defaults.
		String[] itemLabelAndValue = item.split("\\\n");
		TextView textLabel = (TextView) rowView.findViewById(R.id.textLabel);
		TextView textValue = (TextView) rowView.findViewById(R.id.textValue);

		if ( itemLabelAndValue.length >= 2 )
		{
			textLabel.setText(itemLabelAndValue[0]);
			textValue.setText(itemLabelAndValue[1]);
		}

		return rowView;
	}
}
