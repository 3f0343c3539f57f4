/*
 * Supplies the four CoGo task rows to a ListView. Each row is an image, title and description
 * given as resource ids. The rows live in the adapter's own items list rather than in
 * ArrayAdapter's storage, so getCount, getItem and getView all read that list.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CoGoListAdapter extends ArrayAdapter {

    /**
     * Raw list of CoGoListItem objects. A row's position equals its index here, and
     * CoGoListActivity relies on index 0 being the direct task.
     */
    public ArrayList items;

    public CoGoListAdapter(Context context) {
        // The layout id passed to the base class is not used for drawing, because getView inflates
        // cogo_list_item itself.
        super(context, R.layout.cogo_list_item);

        items = new ArrayList();
        items.add(new CoGoListItem(R.drawable.direct, R.string.title_direct, R.string.description_direct));
        items.add(new CoGoListItem(R.drawable.inverse, R.string.title_inverse, R.string.description_inverse));
        items.add(new CoGoListItem(R.drawable.intersections, R.string.title_intersections, R.string.title_intersections));
        items.add(new CoGoListItem(R.drawable.stakes, R.string.title_stakes, R.string.title_stakes));
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public CoGoListItem getItem(int i) {
        return (CoGoListItem) getItems().get(i);
    }

    @Override
    public long getItemId(int i) { return i; }

    public ArrayList getItems() { return items; }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CoGoListItem		item;
        View	v=null;

        item = getItem(position);

        // A recycled row view is reused as is, and all three child views are then overwritten, so
        // nothing from its old row remains.
        if (view == null) {
            v = LayoutInflater.from(getContext())
                    .inflate(R.layout.cogo_list_item, viewGroup, false);
        } else {
            v = view;
        }

        ImageView im = (ImageView)v.findViewById(R.id.list_item_image);
        TextView dt = (TextView) v.findViewById(R.id.list_item_title);
        TextView ds = (TextView) v.findViewById(R.id.list_item_description);

        // The item fields are resource ids, so the image and texts are resolved from resources at
        // bind time.
        im.setImageResource(item.imageId);

        dt.setText(item.titleId);
        ds.setText(item.descriptionId);

        return v;
    }
}
