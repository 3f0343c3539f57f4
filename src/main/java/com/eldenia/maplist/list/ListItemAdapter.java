/*
 * Abstract DataSource adapter that hands its context, resource and items to DataSource and keeps
 * the context and a click listener in public fields for subclasses.
 */
package com.eldenia.maplist.list;

import android.content.Context;
import android.view.View;

import com.eldenia.maplist.DataSource;

import java.util.List;

public abstract class ListItemAdapter extends DataSource {
    public final Context _context;
    /**
     * Not final, so the listener can be replaced after construction.
     */
    public View.OnClickListener _click_listener;
    public ListItemAdapter(Context context, int resource, List<? extends Object> items, View.OnClickListener onClickListener) {
        super(context, resource, items);
        _context = context;
        _click_listener = onClickListener;
    }
}
