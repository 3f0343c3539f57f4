/*
 * Lets the user pick stored points from one of several job-database categories and collect them in
 * a selection list. A spinner picks the category by changing the shared static data source. The
 * upper list re-reads the points for that source from JobDB each time it is drawn. Tapping a row
 * there marks the item selected and appends it to the static selection list; tapping a row in the
 * lower list removes it again, and both lists are refreshed. OK finishes with RESULT_OK, and
 * callers read the chosen items through the static list rather than the result intent.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SelectPointsInStorageActivity extends JavadActivity {

    /**
     * Static and shared by reference with PointListAdapter, so when the spinner listener changes
     * its name and type, the adapter's next re-query picks up the new category. Being static, it
     * keeps its value between launches of this activity.
     */
    public static SelectPointDataSource _dataSource;
    /**
     * Static selection list that persists between launches. SelectedPointListAdapter wraps this
     * same instance, so adds and removes here appear in the lower list once it is notified.
     */
    public static ArrayList _selectedObjects = new ArrayList<>();
    public PointListAdapter _adapter1;
    public SelectedPointListAdapter _adapter2;
    public boolean _isNewPoint = false;

    /**
     * Returns the shared static list itself, so the caller gets the same instance the adapters
     * read and change.
     */
    public static ArrayList getSelectedItemsAndClear(){
        return _selectedObjects;
    }

    /**
     * Builds a fresh list from JobDB on every call by converting the points for the source's type
     * into list items. A null source gives an empty list, and a type with no matching case also
     * leaves the empty list.
     */
    public List getObjectsForDataSource(SelectPointDataSource ds){
        if (ds == null){
            return new ArrayList<>();
        }
        List out = new ArrayList();
        JobDB db = JobDB.getInstance();
        switch ( ds.type )
        {
            case RTKBASE:
                out = ListConverter.convertToListItemArrayList(db.getRTKBases());
                break;
            case DESIGN:
                out = ListConverter.convertToListItemArrayList(db.getDesignPoints());
                break;
            case SURVEY:
                out = ListConverter.convertToListItemArrayList(db.getSurveyPoints());
                break;
            case TS:
                out = ListConverter.convertToListItemArrayList(db.getTSPoints());
                break;
            case POINT_LIST:
                out = ListConverter.convertToListItemArrayList(db.getPointLists());
                break;
        }
        return out;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_points_in_storage);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Creates the default SURVEY source only on the first resume, so a category chosen earlier
        // is kept.
        if(_dataSource == null)
        _dataSource = new SelectPointDataSource("SURVEY", SelectPointDataSource.DataSourceType.SURVEY);

        final Spinner spinner = (Spinner) findViewById(R.id.spinnerDataSource);
        ArrayList<String> list = new ArrayList<String>();
        list.add(__("Survey Points"));
        list.add(__("Design Points"));
        list.add(__("TS Points"));
        list.add(__("RTK Bases"));
        list.add(__("Point Lists"));
        setSpinnerAdapter(spinner, list);
        // Spinner positions map to source types in the same order as the labels added above, so
        // the two must be reordered together.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0){
                _dataSource.name="Survey"; _dataSource.type =SelectPointDataSource.DataSourceType.SURVEY;
            }
            else if (position == 1) {_dataSource.name="Design"; _dataSource.type = SelectPointDataSource.DataSourceType.DESIGN;}
            else if (position == 2) {_dataSource.name="TS"; _dataSource.type = SelectPointDataSource.DataSourceType.TS;}
            else if (position == 3) {_dataSource.name="RTK Bases"; _dataSource.type = SelectPointDataSource.DataSourceType.RTKBASE;}
            else if (position == 4) {_dataSource.name="Point Lists"; _dataSource.type = SelectPointDataSource.DataSourceType.POINT_LIST;}

            // The adapter holds the same data source object, so this notify makes getCount and
            // getView re-query the database for the newly chosen type.
            _adapter1.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ListView lvf = (ListView) findViewById(R.id.listView1);
        // The listener looks up _adapter1 when it fires, not when it is created, so assigning the
        // field after setting the listener still works.
        _adapter1 = new PointListAdapter(this,_dataSource);
        lvf.setAdapter(_adapter1);

        ListView lvf2 = (ListView) findViewById(R.id.listView2);
        _adapter2 = new SelectedPointListAdapter(this,_selectedObjects);
        lvf2.setAdapter(_adapter2);

        Button okButton = (Button) findViewById(R.id.button_delimiter_ok);
        if (okButton != null)
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launching intent goes back unchanged; the selection travels through the
                    // static list.
                    setResult(RESULT_OK,getIntent());
                    finish();
                }
            });
    }

    /**
     * Items passed to the superclass only fill its initial array. getCount and getView ignore that
     * array and fetch the current list from JobDB on each call.
     */
    public class PointListAdapter extends ArrayAdapter {
        public Context _context;

        public SelectPointDataSource _dataSource;

        public PointListAdapter(Context context, SelectPointDataSource ds) {
            super(context, R.layout.list_select_points_in_storage, getObjectsForDataSource(ds));
            _context = context;
            _dataSource = ds;
        }


        @Override
        public int getCount() {
            // Re-querying here keeps the row count in step with a changed category without
            // building a new adapter.
            List l = getObjectsForDataSource(_dataSource);
            return l == null ? 0: l.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and the recycled convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.list_select_points_in_storage, parent, false);

            List listItems = getObjectsForDataSource(_dataSource);

            if (listItems ==  null){
                return rowView;
            }

            // The row is tagged with its position only when that position holds a ListItem. The
            // click handler reads the position back from this tag.
            if ( position >= 0 && position < listItems.size() && listItems.get( position) !=  null && listItems.get( position)  instanceof ListItem) {
                rowView.setTag(position);
                ListItem item = (ListItem) listItems.get(position) ; //               set the name

                TextView textViewName = ((TextView) rowView.findViewById(R.id.textPointName));
                textViewName.setText(item.getName());

                // The item's coordinate is converted with toCWS and then formatted into strings.
                // The first three entries fill North, East and Up.
                Coordinate coord = item.getCoordinateClone();
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                caf.toCWS(coord);
                String sNorth = "";
                String sEast = "";
                String sUp = "";

                String[] formatted = caf.coordinateToStrings(coord);


                // If the formatter returns null or fewer than three strings, all three fields stay
                // empty.
                if (formatted != null && formatted.length >= 3) sNorth = formatted[0];
                if (formatted != null && formatted.length >= 3) sEast = formatted[1];
                if (formatted != null && formatted.length >= 3) sUp = formatted[2];

                // North
                TextView textViewNorth = ((TextView) rowView.findViewById(R.id.textPointNorth));
                textViewNorth.setText(sNorth);

                // East
                TextView textViewEast = ((TextView) rowView.findViewById(R.id.textPointEast));
                textViewEast.setText(sEast);

                // Up

                TextView textViewUp = ((TextView) rowView.findViewById(R.id.textPointUp));
                textViewUp.setText(sUp);


                // Code
                TextView textViewCode = ((TextView) rowView.findViewById(R.id.textPointCode));
                textViewCode.setText(item.getCode());

                // Comment
                TextView textViewComment = ((TextView) rowView.findViewById(R.id.textPointDescription));
                textViewComment.setText(item.getComment());



            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Reads the row index from the tag and fetches the list again, so the index
                    // refers to the current category's data.
                    final int position = (int) view.getTag();
                    List listItems = getOuterActivity().getObjectsForDataSource(_dataSource);
                    if ( listItems.get( position) !=  null && listItems.get( position)  instanceof ListItem) {
                        ListItem item = (ListItem) listItems.get(position) ;
                        if (item != null){
                            item.setSelected(true);
                            // There is no check for an item already in the list, so tapping the
                            // same row twice appends it twice. Both adapters are then notified:
                            // the lower list to show the addition, and this list to redraw the
                            // selection flag.
                            _selectedObjects.add(item);
                            getOuterActivity()._adapter2.notifyDataSetChanged();
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            return rowView;
        }

        final SelectPointsInStorageActivity  getOuterActivity(){
            return SelectPointsInStorageActivity.this;

        }
    }


    /**
     * Shows the current selection. _items is the same ArrayList as _selectedObjects, so positions
     * here match indices in the static list.
     */
    public class SelectedPointListAdapter extends ArrayAdapter {
        public Context _context;

        public ArrayList _items;

        public SelectedPointListAdapter(Context context, ArrayList items) {
            super(context, R.layout.list_select_points_in_storage, items);
            _context = context;
            _items = items;
        }


        @Override
        public int getCount() {
           // Counts the shared list directly, so any change to _selectedObjects shows after the
           // next notify.
           return _items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.list_select_points_in_storage, parent, false);


            if ( position >= 0 && position < _items.size() && _items.get( position) !=  null && _items.get( position)  instanceof ListItem) {
                rowView.setTag(position);
                ListItem item = (ListItem) _items.get(position) ; //               set the name

                TextView textViewName = ((TextView) rowView.findViewById(R.id.textPointName));
                textViewName.setText(item.getName());

                Coordinate coord = item.getCoordinateClone();
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                caf.toCWS(coord);
                String sNorth = "";
                String sEast = "";
                String sUp = "";

                String[] formatted = caf.coordinateToStrings(coord);


                if (formatted != null && formatted.length >= 3) sNorth = formatted[0];
                if (formatted != null && formatted.length >= 3) sEast = formatted[1];
                if (formatted != null && formatted.length >= 3) sUp = formatted[2];

                // North
                TextView textViewNorth = ((TextView) rowView.findViewById(R.id.textPointNorth));
                textViewNorth.setText(sNorth);

                // East
                TextView textViewEast = ((TextView) rowView.findViewById(R.id.textPointEast));
                textViewEast.setText(sEast);

                // Up

                TextView textViewUp = ((TextView) rowView.findViewById(R.id.textPointUp));
                textViewUp.setText(sUp);


                // Code
                TextView textViewCode = ((TextView) rowView.findViewById(R.id.textPointCode));
                textViewCode.setText(item.getCode());

                // Comment
                TextView textViewComment = ((TextView) rowView.findViewById(R.id.textPointDescription));
                textViewComment.setText(item.getComment());



            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int position = (int) view.getTag();
                    List listItems = _items;
                    if ( listItems.get( position) !=  null && listItems.get( position)  instanceof ListItem) {

                        ListItem item = (ListItem) _items.get(position) ;
                        if (item != null){
                            item.setSelected(false);
                            // Removes by index, which is valid because _items and _selectedObjects
                            // are one instance. For example, with [A, B, C], tapping row 1 leaves
                            // [A, C]. The upper adapter is refreshed because B's selected flag has
                            // changed.
                            _selectedObjects.remove(position);
                            _adapter1.notifyDataSetChanged();
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            return rowView;
        }

    }
}
