package com.eldenia.storage.gui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.storage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Backed by the same list object the activity holds in _enumValues, so committed edits are visible
 * to addField without copying. Count and items are read from _objects directly.
 */
public class CodeEnumValueListAdapter extends ArrayAdapter
{
    // list of items (for Enum Feature Domain).
    public List _objects;

    // context reference.
    public Context _context;

    // list view.
    public ListView _listView;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public CodeEnumValueListAdapter(Context context, ArrayList values)
    {
        // The list is handed to ArrayAdapter as well, but getCount and getItem are overridden to
        // read _objects.
        super(context, R.layout.list_code_enum_value, values);
        _context = context;
        _objects = values;
    }

    @Override
    public void add(Object object)
    {
        // Goes straight to the list without ArrayAdapter's change notification; callers call
        // notifyDataSetChanged themselves.
        add((String)object);
    }

    public void add(String object)
    {
        _objects.add(object);
    }

    @Override
    public int getCount()
    {
        return _objects.size();
    }

    @Override
    public String getItem(int index)
    {
        return (String)_objects.get(index);
    }

    @Override
    public void remove(Object object)
    {
        remove((String)object);
    }

    public void remove(String object)
    {
        for (int i = 0; i < _objects.size(); i++)
        {
            String value = (String)_objects.get(i);
            // Removes the first equal value rather than a position. With duplicates the earliest
            // copy goes, which leaves the same contents.
            if (value.equals(object))
            {
                _objects.remove(i);
                break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // detect the ListView control.
        ViewParent parentView = parent.getParent();

        // The ListView is taken from the parent or the grandparent and kept so the list can be
        // resized after a row is added.
        if (parent instanceof ListView)
            _listView = (ListView)parent;

        if (parentView instanceof ListView)
            _listView = (ListView)parentView;

        ///////////////////////////////////////////////////////////////////////
        // create element of ListView.
        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused; each call builds a new row, so its tags and listeners
        // always match the current position.
        View rowView = inflater.inflate(R.layout.list_code_enum_value, parent, false);

        // delete button.
        ImageButton btnDelete = (ImageButton)rowView.findViewById(R.id.imageButtonDelete);
        // The position is read back from the tag when the button is clicked.
        btnDelete.setTag(position);
        btnDelete.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // this index is 'position' of the current adapter item.
                        int index = (Integer)v.getTag();

                        // get string item.
                        String value = getItem(index);

                        // remove found item from the list.
                        remove(value);

                        // force update of Adapter.
                        notifyDataSetChanged();
                    }
                }
        );

        ///////////////////////////////////////////////////////////////////////
        // pick up a string.
        String str = getItem(position);

        // enum value string.
        EditText editTextValue = (EditText)rowView.findViewById(R.id.editTextValue);
        editTextValue.setText(str);
        // The tag lets updateItemFromEditText find this row's slot in _objects. Text typed without
        // a commit action is never written to the list.
        editTextValue.setTag(position);

        // synchronize data.
        editTextValue.setOnEditorActionListener(
                new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // Search, Done or an Enter key-down commits the value. Shift+Enter does
                        // not, and returning false lets the key be handled as usual.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                             event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        {
                            if (event == null || !event.isShiftPressed())
                            {
                                // the user is done typing...
                                updateItemFromEditText(v);
                                // The text is written into its slot. When the last row gets
                                // non-empty text, a new blank row is appended and the list is
                                // resized. Returning true consumes the action.
                                return true;
                            }
                        }
                        return false;
                    }
                }
        );

        return rowView;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void updateItemFromEditText(TextView editText)
    {
        // pick up entered value.
        String str = editText.getText().toString();
        // this index is 'position' of the current adapter item.
        int position = (Integer)(editText.getTag());

        // check - if value has been changed.
        if (((String)_objects.get(position)).equals(str)) return;

        // update entry.
        _objects.set(position, str);

        // if current item is not empty, add next new empty item to adapter.
        if (str.length() != 0)
        {
            // if it is last item - add new item.
            if (position == _objects.size() - 1)
            {
                // add new empty item at the end.
                add("");

                // force update of Adapter.
                notifyDataSetChanged();
                // re-layout list.
                layoutList(_listView);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void layoutList(ListView list)
    {
        if (list == null) return;

        View item = list.getChildAt(0);
        // Assumes every row matches the height of the first: three values plus the blank row at 40
        // px give 160 px.
        int height = item.getHeight() * this.getCount();

        // total height of the ListView object.
        ViewGroup.LayoutParams layout = list.getLayoutParams();
        layout.height = height;
        list.setLayoutParams(layout);
    }
}
