/*
 * Adapter for the result list that puts a header row at position 0 and shifts every data row down
 * by one: getCount adds one and getItem subtracts one for positions above zero. getView inflates a
 * fresh header or row layout on each call without reusing convertView, then fills name, number and
 * north/east/height text for a SelectedPoint, or a vertex count and first-vertex height for a
 * ComplexMapItem. The constructor casts the context to JavadActivity, so it must be one.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

public class CoGoResultPointListAdapter extends ListItemAdapter {
    /**
     * Used for the inflater service and for translating the " points" label.
     */
    public JavadActivity _context;
    /**
     * The last SelectedPoint rendered by getView; each such row overwrites it, so its value
     * depends on which rows were drawn last.
     */
    public SelectedPoint _lastPoint = null;


    public String getSortTypeKey() {
        return "SelectPoints";
    }
    public String getCurItemName() { return "";}

    public List getComplexMapItems() {
        return JobDB.getInstance().getComplexItems();
    }

    public IDistanceCalculator getDistanceCalculator() {
        return ConvertAndFormat.getInstance();
    }

    public CoGoResultPointListAdapter(Context ctx, List objects, View.OnClickListener click_listener) {
        super(ctx, R.layout.list_points , objects, click_listener); _context = (JavadActivity)ctx;
    }

    @Override
    public String getSaveRestoreItemName() {
        return "SelectPoint";
    }

    @Override
    public boolean doDeleteItem(ListItem item) {
        // Always refuses, so no item can be deleted from this list.
        return false;
    }

    // Position 0 is the header row, so items are shifted by one
    public ListItem getItem(int position) {
        int pos = position;
        // Positions 0 and 1 both map to item 0, e.g. getItem(3) returns super.getItem(2); getView
        // returns before asking for position 0.
        if(position>0) pos=position-1;
        return super.getItem(pos);
    }

    public int getCount() {
        // An empty list still yields a count of 1: the header alone.
        return super.getCount()+1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int lt = R.layout.list_selected_points;
        if(position == 0) lt = R.layout.list_selected_points_header;

        // Inflate the row layout
        View v = inflater.inflate(lt, parent, false);
        // The click listener is attached to every row, header included.
        v.setOnClickListener(_click_listener);

        if(position == 0) return v;

        ListItem lo = getItem(position);

        TextView pointNumber = (TextView) v.findViewById(R.id.textPointNumber);
        TextView pointName = (TextView) v.findViewById(R.id.textPointName);
        TextView pointNorth = (TextView) v.findViewById(R.id.textPointNorth);
        TextView pointEast = (TextView) v.findViewById(R.id.textPointEast);
        TextView pointUp = (TextView) v.findViewById(R.id.textPointUp);

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        String number = "";
        String strN = "";
        String strE = "";
        String strZ = "";

        if(lo instanceof SelectedPoint) {
            SelectedPoint p = (SelectedPoint) lo;
            Coordinate c;
            // A point without a coordinate is formatted from a zeroed WGS84 coordinate.
            if(p.getCoordinate() != null)
                c=p.getCoordinate().clone();
            else
                c = Coordinate.WGS84Coordinate(0,0,0);
            number = p.uniqueId+"";
            String[] strs = caf.coordinateToStrings(c);
            // Each index is guarded, so a null or short array leaves the matching text empty.
            if(strs != null && strs.length > 0) strN = strs[0]; //n
            if(strs != null && strs.length > 1) strE = strs[1]; //e
            if(strs != null && strs.length > 2) strZ = strs[2]; //h
            caf.toCWS(c);
            _lastPoint=p;
        } else if(lo instanceof ComplexMapItem) {
            ComplexMapItem it = (ComplexMapItem) lo;
            ArrayList v2 = it.getVertices();
            if (v2 != null && v2.size() > 0) {
                // Only the first vertex's height is shown and north and east stay empty; the cast
                // requires that vertex to be a PointMapItem.
                PointMapItem pit = (PointMapItem) ((ComplexMapItem) lo).getVertices().get(0);
                number = v2.size() + _context.__(" points");
                Coordinate c = pit.getCoordinateClone();
                ConvertAndFormat.getInstance().toCWS(c);
                strZ = caf.heightToStringWithUnits(c.alt());
            }
        }
        else
            return v;

        pointName.setText(lo.getName());
        pointNumber.setText(number);
        pointNorth.setText(strN);
        pointEast.setText(strE);
        pointUp.setText(strZ);


        // Each text view carries the item as its tag so a listener given the view can reach the
        // item through getTag.
        pointNumber.setTag(lo);
        pointName.setTag(lo);
        pointNorth.setTag(lo);
        pointEast.setTag(lo);
        pointUp.setTag(lo);

        return v;
    }
}
