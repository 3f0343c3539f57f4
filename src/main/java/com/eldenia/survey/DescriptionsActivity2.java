/*
 * Shows the recent point descriptions stored by JobDB as a searchable, sortable list. When the
 * user picks one, it stores that text as the current point description in SurveySettings and
 * closes. The sort-and-search base activity calls updateItemList for the data and
 * createItemAdapter for the adapter. The nested adapter renders each item's name as a tappable
 * text view tagged with that name. A tap on that text reaches onClick, an edit action reaches
 * doEditItem, and both end in selectDescription.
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

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.DescriptionInfo;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class DescriptionsActivity2 extends ListWithSortAndSearchActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_last_point_names);
    }

    /**
     * Adapter whose rows show only the item name; the click listener passed in is attached to each
     * row's text view rather than to the whole row.
     */
    public class DescriptionListAdapter extends ListItemAdapter
    {
        public JavadActivity _activity;

        public DescriptionListAdapter(final JavadActivity activity, final List data, final View.OnClickListener click_listener)
        {
            super(activity, R.layout.lastnames_row2, data, click_listener);
            _activity = activity;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            if (position < this.getItems().size())
            {
                // The name is both the displayed text and the tag, because onClick later casts the
                // tag back to a String to learn which description was chosen.
                final String curt = ((ListItem) getItems().get(position)).getName();
                final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call; parent is passed only for layout
                // parameters, since attach is false.
                final View rowView = inflater.inflate(R.layout.lastnames_row2, parent, false);
                final TextView tvPointName = (TextView) rowView.findViewById(R.id.lastName);
                tvPointName.setText(curt);
                tvPointName.setTag(curt);
                tvPointName.setOnClickListener(this._click_listener);

                return rowView;
            }
            else
            {
                return null;
            }
        }

        @Override
        public boolean doDeleteItem(ListItem item)
        {
            return false;
        }

        @Override
        public String getSaveRestoreItemName()
        {
            return "Name";
        }

        @Override
        public String getCurItemName()
        {
            return null;
        }

        @Override
        public IDistanceCalculator getDistanceCalculator()
        {
            return null;
        }

        @Override
        public String getSortTypeKey()
        {
            return null;
        }
    }

    @Override
    public ListItemAdapter createItemAdapter(List items)
    {
        // The activity itself is the row click listener, so taps on a row's text arrive at onClick
        // below.
        return new DescriptionListAdapter(this, items, this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return super.onCreateOptionsMenu(menu, R.menu.last_names);
    }

    @Override
    public boolean isMultiSelectEnabled()
    {
        return false;
    }

    @Override
    public void closeActivity()
    {
    }

    @Override
    public EditText getFilterEditText()
    {
        return (EditText) findViewById(R.id.inputSearch);
    }

    @Override
    public View getListViewScroll()
    {
        return findViewById(R.id.listViewScroll);
    }

    @Override
    public GridView getGridViewOnly()
    {
        return (GridView) findViewById(com.eldenia.catalog.R.id.gridView1);
    }

    @Override
    public String getItemName()
    {
        return __("Description");
    }

    @Override
    public String getItemsName()
    {
        return __("Descriptions");
    }

    @Override
    public ListView getListViewOnly()
    {
        return (ListView) findViewById(com.eldenia.catalog.R.id.listView1);
    }

    @Override
    public void doMenuActionClicked(final int id, final ListItem item)
    {
    }

    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems()
    {
        // Each down entry pairs a label with its down-arrow image and a negative id, and the up
        // array uses the same labels with positive ids of the same magnitude (1, 4, 3). Name, time
        // and count sorting therefore each have one id per direction.
        final SortImageButtonItem[] items = {new SortImageButtonItem(com.eldenia.csgui.R.string.string_name_sort, com.eldenia.csgui.R.drawable.image_sort_name_down, -1),
                new SortImageButtonItem(com.eldenia.csgui.R.string.string_time_sort, com.eldenia.csgui.R.drawable.image_sort_time_down, -4),
                new SortImageButtonItem(com.eldenia.csgui.R.string.string_count_sort, com.eldenia.csgui.R.drawable.image_sort_size_down, -3),};

        return items;
    }

    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems()
    {
        final SortImageButtonItem[] items = {new SortImageButtonItem(com.eldenia.csgui.R.string.string_name_sort, com.eldenia.csgui.R.drawable.image_sort_name_up, 1),
                new SortImageButtonItem(com.eldenia.csgui.R.string.string_time_sort, com.eldenia.csgui.R.drawable.image_sort_time_up, 4),
                new SortImageButtonItem(com.eldenia.csgui.R.string.string_count_sort, com.eldenia.csgui.R.drawable.image_sort_size_up, 3),};

        return items;
    }

    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList names, ArrayList ids)
    {

    }

    @Override
    public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList names, ArrayList ids, ArrayList bitmaps)
    {

    }

    @Override
    public boolean doEditItem(ListItem item)
    {
        // Editing an item is treated the same as choosing it.
        selectDescription(item.getName());
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // The tag was set to the item name in getView, so this cast assumes the clicked view is
        // one of those text views.
        final String curt = (String) v.getTag();
        selectDescription(curt);
    }

    public void selectDescription(final String descr)
    {
        // The chosen text leaves this screen through the shared SurveySettings singleton;
        // closeActivity is empty here, so finish() alone closes the activity.
        SurveySettings.getInstance()._pointDescription = descr;
        closeActivity();
        finish();
    }

    @Override
    public List updateItemList()
    {
        // The array from JobDB is copied element by element, in the same order, into a new list
        // that the base class receives.
        final DescriptionInfo[] descs = JobDB.getInstance().getLastDescriptions();
        final List ret_descs = new ArrayList();
        for (final DescriptionInfo desc : descs)
            ret_descs.add(desc);
        return ret_descs;
    }
}
