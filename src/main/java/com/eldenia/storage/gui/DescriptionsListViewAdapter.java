/*
 * Shows each string of the list as one row inflated from the given layout, with the text in text1
 * and the same string set as the tag of the row and of the optional delete button, so code reading
 * either tag gets the entry's text.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.storage.R;

import java.util.ArrayList;

public class DescriptionsListViewAdapter extends ArrayAdapter {

    public Context context;
    public int layoutResourceId;
    public ArrayList _descriptions = null;

    public DescriptionsListViewAdapter(Context context, int layoutResourceId, ArrayList descriptions) {
        super(context, layoutResourceId, descriptions);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        _descriptions = descriptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        TextView textView;
        ImageButton imageButton;
        String description;

        // A fresh row is inflated on every call and convertView is ignored; the context must be an
        // Activity or this cast throws ClassCastException.
        row = ((Activity)this.context).getLayoutInflater().inflate(this.layoutResourceId, parent, false);
        // Every list entry must be a String; any other type fails this cast.
        description = (String)_descriptions.get(position);
        textView = (TextView) row.findViewById(R.id.text1);
        imageButton = (ImageButton) row.findViewById(R.id.buttonDelete);
        textView.setText(description);
        if (imageButton != null) {
            imageButton.setTag(description);
        }
        row.setTag(description);

        return row;
    }
}
