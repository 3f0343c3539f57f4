/*
 * Shows a searchable, sortable list of recently used point names read from JobDB, and stores the
 * one the user picks. updateItemList wraps each name in a LastPointName item.
 * LastPointNameListAdapter renders each item as a row whose TextView carries the name as its tag
 * and uses the activity as its click listener. Both a row click (onClick) and the base list's edit
 * action (doEditItem) call selectDescription. That method writes the name to
 * SurveySettings._pointName and to JobDB as either the last trajectory name or the last point
 * name, depending on the current survey button, and then finishes the activity.
 */
package com.eldenia.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class LastPointNames2Activity extends ListWithSortAndSearchActivity {
    /**
     * List item that carries only a name and a selection flag. All other ListItem getters return
     * constant empty strings or zeros.
     */
    public class LastPointName implements ListItem{
        String _name;
        boolean isSelected= false;
        public LastPointName(final String name){
            _name =name;
        }
        @Override
        public String getTime() {
            return "";
        }

        @Override
        public long getDbId() {
            return 0;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public int getDbType() {
            return 0;
        }

        @Override
        public String getCode() {
            return "";
        }

        @Override
        public String getComment() {
            return "";
        }

        @Override
        public String getStatus() {
            return "";
        }

        @Override
        public long getSize() {
            return 0;
        }

        @Override
        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.isSelected=selected;
        }


        @Override
        public Coordinate getCoordinateClone() {
            // Builds a new WGS84 coordinate at 0,0,0 on every call, since these items have no
            // position.
            return Coordinate.WGS84Coordinate(0,0,0);
        }

    }
    public class LastPointNameListAdapter extends ListItemAdapter {
        public LastPointNameListAdapter(JavadActivity activity, List items, View.OnClickListener listener) {
            // Rows use the lastnames_row2 layout, and the activity is passed in as the click
            // listener that getView attaches to each name.
            super(activity, R.layout.lastnames_row2, items,listener);
            _activity=activity;
        }

        @Override
        public String getCurItemName() {
            return null;
        }

        /**
         * Items are saved and restored by their "Name" field. The null returns around it mean this
         * adapter supplies no current item, no sort type key and no distance calculator.
         */
        @Override
        public String getSaveRestoreItemName() {
            return "Name";
        }

        @Override
        public String getSortTypeKey() {
            return null;
        }

        @Override
        public IDistanceCalculator getDistanceCalculator() {
            return null;
        }

        @Override
        public boolean doDeleteItem(ListItem item) {
            // Returning false means no name is ever deleted through this list.
            return false;
        }

        public JavadActivity _activity = null;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position at or past the item count returns null instead of a row.
            if( position<getItems().size()) {
                ListItem item=(ListItem)getItems().get(position);
                final String itemName=item.getName();
                // A fresh row is inflated for every call, and convertView is not reused.
                View rowView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lastnames_row2, parent, false);
                TextView nameText=(TextView)rowView.findViewById(R.id.lastName);
                nameText.setText(itemName);
                // The name is stored as the view's tag so that onClick can get it back without
                // looking up the position.
                nameText.setTag(itemName);
                nameText.setOnClickListener(this._click_listener);
                return rowView;
            }
            return null;
        }
    }
    @Override
    public void closeActivity() {

    }

    @Override
    public void onClick(View v) {
        // Reads the tag that getView set on the name TextView.
        final String name=(String)v.getTag();
        selectDescription(name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,  R.layout.activity_last_point_names);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu,  R.menu.last_names);
     }

    public void selectDescription(String name) {
        SurveySettings.getInstance()._pointName=name;
        JobDB db= JobDB.getInstance();
        // Trajectory and fast-trajectory modes store the name as the last trajectory name. Every
        // other survey button stores it as the last point name.
        if(SurveySettings.getInstance()._surveyButton== SurveySettings.SurveyButton.TRAJECTORY ||
                SurveySettings.getInstance()._surveyButton== SurveySettings.SurveyButton.FAST_TRAJECTORY) {
            db.setLastTrajectoryName(name);
        }else{
            db.setLastPointName(name);
        }
        closeActivity();
        // The empty closeActivity hook runs first, and then the screen closes back to its caller.
        finish();
    }



    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList actionNames, ArrayList actionIds) {

    }
    @Override
    public boolean doEditItem(ListItem item) {
        String name=item.getName();
        selectDescription(name);
        // Editing an item means choosing it, so the activity finishes here.
        return true;
    }

    @Override
    public void doMenuActionClicked(int actionId, ListItem item) {

    }

    @Override
    public EditText getFilterEditText() {
        return (EditText) findViewById(R.id.inputSearch);
    }
    @Override
    public ListItemAdapter createItemAdapter(final List listItems) {
        return new LastPointNameListAdapter(this, listItems, this);
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    public View getListViewScroll(){
        return findViewById(R.id.listViewScroll);
    }

    @Override
    public GridView getGridViewOnly(){
        return (GridView) findViewById(com.eldenia.catalog.R.id.gridView1);
    }
    @Override
    public ListView getListViewOnly(){
        return (ListView) findViewById(com.eldenia.catalog.R.id.listView1);
    }

    @Override
    public String getItemsName() {
        return __("Names");
    }

    @Override
    public String getItemName() {
        return __("Name");
    }

    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems() {
        // Name sorting only. The down button passes -1 and the up button passes 1, each paired
        // with the matching arrow image.
        return new SortImageButtonItem[]{
                new SortImageButtonItem(com.eldenia.csgui.R.string.string_name_sort, com.eldenia.csgui.R.drawable.image_sort_name_down, -1)};
    }

    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems() {
        return new SortImageButtonItem[]{
                new SortImageButtonItem(com.eldenia.csgui.R.string.string_name_sort, com.eldenia.csgui.R.drawable.image_sort_name_up, 1)};
    }
    @Override
    public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList actionNames, ArrayList actionIds,ArrayList actionIconIds) {

    }

    /**
     * Rebuilds the whole list from JobDB on each call, so the list shows whatever names are stored
     * at that moment.
     */
    @Override
    public List updateItemList() {
        ArrayList<ListItem> arrayList=new ArrayList<>();
        String[] lastNames=JobDB.getInstance().getLastNames();
        for (final String name:lastNames)
        {
            LastPointName ln=new LastPointName(name);
            arrayList.add(ln);
        }
        return arrayList;
    }


}
