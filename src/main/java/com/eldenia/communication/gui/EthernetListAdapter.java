/*
 * Turns a list of "name\nvalue" strings into editable rows for an Ethernet receiver connection,
 * with button rows after the fields. The constructor splits each string at its first newline into
 * the parallel lists _names and _items. getView builds the rows; their edit fields write changes
 * back into _items when editing ends or focus leaves. getReceiverInfo then reads the first four
 * values into a ReceiverInfo, and clicks on a button row are passed to the supplied
 * ConnectButtonClickListener.
 */
package com.eldenia.communication.gui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

public class EthernetListAdapter extends ArrayAdapter
{
	/**
	 * _names and _items are parallel: index i in each comes from the same source string.
	 */
	public ArrayList _names;
	public ArrayList _items;
	public final Context _context;
	/**
	 * Views stored per position; getView returns a non-null entry here before inflating a new row.
	 */
	public ArrayList _views;
	public int _lastEditPosition = -1;
	public ConnectButtonClickListener _connectButtonClickListener;

	public EthernetListAdapter(Context context, ArrayList array, ConnectButtonClickListener connectButtonClickListener)
	{
		super(context, R.layout.list_items, array);

		_context = context;
		_names = new ArrayList();
		_items = new ArrayList();

		// parse array, items are storing names and values as single string divided by symbol '\n'
		for (int i = 0; i < array.size(); i++)
		{
			String item = (String)array.get(i);

			int pos = item.indexOf('\n');

			// pos > 0 drops strings with no newline (-1) and strings that begin with one (0). For
			// example, "Port\n8080" gives the name "Port" and the value "8080", while "\nx" is
			// skipped. The value keeps any further newlines.
			if (pos > 0)
			{
				String name = item.substring(0, pos);
				String value = item.substring(pos + 1);

				_names.add(name);
				_items.add(value);
			}
		}

		_views = new ArrayList(_names.size());

		_connectButtonClickListener = connectButtonClickListener;
	}

	/**
	 * Reads _items by fixed index: 0 address, 1 port, 2 login, 3 password, matching the row
	 * layouts in getView. With fewer than four parsed items, get throws IndexOutOfBoundsException.
	 * Only edits that have already been committed by the listeners below appear here.
	 */
	public ReceiverInfo getReceiverInfo()
	{
		ReceiverInfo receiverInfo = new ReceiverInfo();

		receiverInfo.IPAddress = (String)_items.get(0);
		receiverInfo.NetworkPort = (String)_items.get(1);
		receiverInfo.Login = (String)_items.get(2);
		receiverInfo.Password = (String)_items.get(3);

		return receiverInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// return cached view
		if ((position >= 0) && (position < _views.size()))
		{
			View view = (View)_views.get(position);

			if (view != null)
				return view;
		}

		// each row stores a name and an editable value, rows from 4 on hold the connect button
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;

		// Every position from 4 upward gets a button row with no name or value bound to it.
		if (position >= 4)
		{
			rowView = inflater.inflate(R.layout.list_items_button, parent, false);

			Button button = (Button)rowView.findViewById(R.id.buttonDisconnect);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
					{
						_connectButtonClickListener.onEthernetConnectButtonClicked();
					}
				});

			ThemeUtils.setButtonBackgroundForTheme(_context, button);
		}
		else
		{
			int layout;

			// The layout sets the input kind of each field: position 1 uses the number layout, 3
			// the password layout, and 0 and 2 plain text.
			switch (position)
			{
			case 0:
				layout = R.layout.list_items_text;
				break;
			case 1:
				layout = R.layout.list_items_number;
				break;
			case 2:
				layout = R.layout.list_items_text;
				break;
			case 3:
				layout = R.layout.list_items_password;
				break;
			default:
				layout = R.layout.list_items_text;
			}

			rowView = inflater.inflate(layout, parent, false);

			// When a position has no parsed entry, both the label and the field get "".
			String name = (position >= 0) && (position < _names.size()) ? (String)_names.get(position) : "";
			String item = (position >= 0) && (position < _items.size()) ? (String)_items.get(position) : "";

			TextView textView = (TextView)rowView.findViewById(R.id.textListItem);
			textView.setText(name);

			EditText editText = (EditText)rowView.findViewById(R.id.editListItem);
			editText.setText(item);
			// The position tag tells the listeners below which _items slot to update.
			editText.setTag(position);

			editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
				{
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
					{
						String item = textView.getText().toString();
						int position = (int)(Integer)textView.getTag();

						if ((position >= 0) && (position < _items.size()))
							_items.set(position, item);
					}

					// Returning false leaves the action unconsumed, so the default Done or Next
					// handling still runs.
					return false;
				}
			});

			// Losing focus also commits the text, which covers edits left without pressing Done or
			// Next.
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					if (!hasFocus)
					{
						String item = ((TextView)view).getText().toString();
						int position = (int)(Integer)view.getTag();

						if ((position >= 0) && (position < _items.size()))
							_items.set(position, item);
					}
				}
			});
		}

		// cache view
		if ((position >= 0) && (position < _views.size()))
			_views.set(position, rowView);

		return rowView;
	}
}
