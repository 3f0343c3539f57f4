/*
 * Shows a list of computed result points from a static list that setResults supplies;
 * updateItemList reads _result_items and converts it with ListConverter. Rows are drawn by
 * CoGoResultPointListAdapter, while sorting, searching and the map view are handled by the base
 * class, which gets its views and sort buttons from the overrides here. A "ReportFileName" extra
 * in the starting intent pre-fills the name field, and the store action sends that intent back
 * with RESULT_OK plus the report choice and, when checked, the file name.
 */
package com.eldenia.cogo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.utils.ListConverter;

import java.util.List;

public class CoGoResultActivity extends ListWithMapSortAndSearchActivity {

    /**
     * Static, so it is shared by every instance for the life of the process; setResults stores the
     * given list reference as is.
     */
    public static List _result_items=null;
    /**
     * When true, the next setAdapterForItems switches to the map once and clears the flag, so
     * later adapter refreshes stay on the list.
     */
    public boolean _switchToMap = false;

    public static void setResults(List items) {
        _result_items = items;
    }

    @Override
    public List updateItemList() {
        List list = _result_items;
        return ListConverter.convertToListItemArrayList(list);
    }

    @Override
    public void setAdapterForItems(List items) {
        super.setAdapterForItems(items);
        if(_switchToMap) {
            _switchToMap = false;
            switchToMap();
        }
    }

    @Override
    public String getItemName() {
        return __("point");
    }

    @Override
    public String getItemsName() {
        return __("points");
    }

    @Override
    public String getConvertAndFormatXml() {
        return ConvertAndFormat.getInstance().getCWS().xml;
    }

    @Override
    public List getComplexMapItems() {
        // Delegates to the current adapter; returns null before an adapter exists.
        DataSource ds = getAdapter();
        if(ds != null) {
            return ds.getComplexMapItems();
        }
        return null;
    }

    @Override
    public ListItemAdapter createItemAdapter(List items) {
        return new CoGoResultPointListAdapter(this, items, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
    @Override
    public GridView getGridViewOnly() {
        return (GridView)findViewById(R.id.gridView1);
    }

    @Override
    public ListView getListViewOnly() {
        return (ListView) findViewById(R.id.listView1);
    }

    @Override
    public View getListViewScroll() {
        return findViewById(R.id.listViewScroll);
    }

    @Override
    public EditText getFilterEditText() {
        return (EditText) findViewById(R.id.inputSearch);
    }

    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems() {
        // Each down button carries the negated code of its matching up button, so 1, 5 and 6 sort
        // ascending and -1, -5 and -6 sort descending on name, code and comment.
        return new SortImageButtonItem[] {
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -5),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -6),
        };
    }
    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems() {
        return new SortImageButtonItem[] {
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 5),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 6),
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_result);

        Intent myIntent = getIntent();
        // The name field is null-checked because the layout may not contain it.
        if(myIntent.hasExtra("ReportFileName")) {
            String rfn = myIntent.getStringExtra("ReportFileName");
            EditText editReportFileName = (EditText) findViewById(R.id.editReportFileName);
            if(editReportFileName != null)
                editReportFileName.setText(rfn);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.cogo_result);
    }

    //actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // buttonAction is consumed here so the base class never handles it.
        if (id == R.id.buttonAction) {
            return true;
        } else if (id == R.id.action_store) {
            // The starting intent is reused as the result, so its original extras go back along
            // with Report and, only when the box is checked, ReportFileName.
            Intent intent = getIntent();
            CheckBox cb = (CheckBox)findViewById(R.id.checkBoxReport);
            intent.putExtra("Report", cb.isChecked());
            if(cb.isChecked()) {
                String s = ((EditText) findViewById(R.id.editReportFileName)).getText().toString();
                intent.putExtra("ReportFileName", s);
            }
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataWithResult) {
        super.onActivityResult(requestCode, resultCode, dataWithResult);
    }
}
