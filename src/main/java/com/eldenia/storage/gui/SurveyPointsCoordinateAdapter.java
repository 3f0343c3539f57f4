/*
 * For each ListItem, clones its coordinate, converts the clone to the current working system,
 * formats it into strings and fills the name, north, east and up fields. setText is the shared
 * setter that skips ids missing from the layout.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.R;
import com.eldenia.utils.list.ListItem;

import java.util.List;

/**
 * One row a point: the name and its coordinates in the current coordinate system, for the list of
 * survey points edited together.
 */
public class SurveyPointsCoordinateAdapter extends ArrayAdapter {
	public int _resource;

	public SurveyPointsCoordinateAdapter(Context context, int resource, List points) {
		super(context, resource, points);
		_resource = resource;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reusing a recycled row is safe because all four fields are set on every call.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(_resource, parent, false);
		// The list must hold ListItem objects; any other element makes this cast throw
		// ClassCastException.
		ListItem pt = (ListItem) getItem(position);

		String[] strings = null;
		// toCWS is given the clone, not the item's own coordinate.
		Coordinate crd = pt.getCoordinateClone();
		if (crd != null) {
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			caf.toCWS(crd);
			strings = caf.coordinateToStrings(crd);
		}
		setText(view, R.id.textPointName, pt.getName());
		// Missing strings leave fields blank; for example, a two-string result fills north and
		// east and leaves up empty, and no coordinate leaves all three empty.
		setText(view, R.id.textPointNorth, strings != null && strings.length > 0 ? strings[0] : "");
		setText(view, R.id.textPointEast, strings != null && strings.length > 1 ? strings[1] : "");
		setText(view, R.id.textPointUp, strings != null && strings.length > 2 ? strings[2] : "");
		return view;
	}

	public static void setText(View view, int id, String text) {
		TextView tv = view.findViewById(id);
		if (tv != null)
			tv.setText(text);
	}
}
