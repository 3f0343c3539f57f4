/*
 * Shows the STR lines of an NTRIP source table, read from a text file, as a sortable and
 * searchable list that can switch to a map, built on ListWithMapCalendarSortAndSearchActivity.
 * onCreate takes the file path from the "SourceTableFile" extra. updateItemList reads that file,
 * keeps each line starting with "STR" as a MountPointLine, and hands the list to the base class,
 * which renders it through SourceTableListAdapter. Picking a row ends the activity from the
 * adapter with the chosen mount point, while the refresh menu item ends it with a
 * REFRESH_SOURCE_TABLE result instead.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SourceTableActivity2 extends ListWithMapCalendarSortAndSearchActivity {
	/**
	 * Path of the source table file; it stays empty when the starting intent has no
	 * "SourceTableFile" extra, and then updateItemList returns an empty list.
	 */
	public String _source_table_file_name;
	public final int FILE_CHOOSER		= 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout passed here must contain the views looked up below, such as listViewScroll,
		// inputSearch and maplayout.
		super.onCreate(savedInstanceState, R.layout.activity_source_table2);
		_source_table_file_name = "";
		if( getIntent().hasExtra("SourceTableFile") ) {
			_source_table_file_name = getIntent().getStringExtra("SourceTableFile");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public List updateItemList() {
		// Stays empty if no path is set or the file cannot be read, so the loop below then
		// produces no items.
		String source_table = "";
		if( _source_table_file_name != null && _source_table_file_name.length() > 0 ) {
			File source_table_file = new File(_source_table_file_name);
			TextFile tf = new TextFile();
			if( tf.readTextFile(source_table_file) ) {
				source_table = tf.getString();
			}
		}
		
		ArrayList<MountPointLine> mount_point_lines = new ArrayList<MountPointLine>();
		
		// The regex is an escaped newline, so the text is cut at each newline; an empty table
		// splits into one empty string, which does not start with "STR" and is skipped.
		String[] lines = source_table.split("\\\n");
		for( String line : lines ) {
			if( line.indexOf("STR") == 0 ) {
				MountPointLine mount_point_line = new MountPointLine(line);
				mount_point_lines.add(mount_point_line);
			}
		}
		
		for( ListItem item : mount_point_lines ) {
			MountPointLine line = (MountPointLine)item;
			// The adapter reads _items_rounded for display, so it is pointed at the same array as
			// _items; source table lines get no rounding.
			line._items_rounded = line._items;
		}
		return mount_point_lines;
	}	

	@Override
	public boolean isMultiSelectEnabled() {
		return false;
	}
	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		// Each entry pairs a label and icon with a sort key; the down list below reuses the same
		// keys negated (1 becomes -1, 8 becomes -8) for the opposite order.
		SortImageButtonItem[] mItemsUpdate = new SortImageButtonItem[] {
		        new SortImageButtonItem(R.string.string_name_sort,		R.drawable.image_sort_name_up, 		1),
		        new SortImageButtonItem(R.string.string_distance_sort,	R.drawable.image_sort_distance_up, 	8),
		        new SortImageButtonItem(R.string.string_country_sort,	R.drawable.image_sort_address_up, 	3),
		        new SortImageButtonItem(R.string.string_format_sort,	R.drawable.image_sort_comment_up, 	4),
    	};
		return mItemsUpdate;
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		SortImageButtonItem[] mItemsUpdate = new SortImageButtonItem[] {
		        new SortImageButtonItem(R.string.string_name_sort,		R.drawable.image_sort_name_down, 		-1),
                new SortImageButtonItem(R.string.string_distance_sort,	R.drawable.image_sort_distance_down, 	-8),
                new SortImageButtonItem(R.string.string_country_sort,	R.drawable.image_sort_address_down, 	-3),
                new SortImageButtonItem(R.string.string_format_sort,	R.drawable.image_sort_comment_down, 	-4),
		};
		return mItemsUpdate;
	}

    
	@Override   
	public void doMenuActionClicked(int action, ListItem item) {
		// The cast runs before the switch; a null item casts to null, which cases 6 and 7 never
		// touch.
		MountPointLine mount_point_line = (MountPointLine) item;
		switch (action) {
			case 6: // delete filtered
				askToDeleteAllFiltered();
				break;
			case 7: // delete selected
				askToDeleteAllSelected();
				break;
			case 3: // view on map
				switchToMap();
			    zoomToPoint(mount_point_line);
				break;
		}
	}

	@Override
	public View getListViewScroll() {
		return findViewById(R.id.listViewScroll);
	}	
	
	@Override
	public GridView getGridViewOnly() {
		return (GridView)findViewById(com.eldenia.catalog.R.id.gridView1);
	}
	@Override
	public ListView getListViewOnly() {
		return (ListView)findViewById(com.eldenia.catalog.R.id.listView1);
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.source_table);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id_selected = item.getItemId();
		// Refresh does not reload the table here: it finishes with RESULT_OK and a
		// REFRESH_SOURCE_TABLE flag, leaving the reload to the activity that started this one.
		if (id_selected == R.id.action_refresh) {
			Intent intent = new Intent();
			intent.putExtra("REFRESH_SOURCE_TABLE", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		View v = findViewById(R.id.maplayout);
		// maplayout being GONE means the list is showing, so sort and search are enabled at full
		// opacity and the map item shows the map icon; otherwise both are disabled and dimmed to
		// alpha 130 and the item shows the list icon.
		if( v.getVisibility() == View.GONE ) {
			menu.findItem(R.id.action_sort).setEnabled(true).getIcon().setAlpha(255);
			menu.findItem(R.id.action_search).setEnabled(true).getIcon().setAlpha(255);
			// The map item may be absent from the menu, so each lookup is null-checked.
			if( menu.findItem(R.id.action_map) != null )
				menu.findItem(R.id.action_map).setIcon(R.drawable.ic_map);
		}
		else {
			menu.findItem(R.id.action_sort).setEnabled(false).getIcon().setAlpha(130);
			menu.findItem(R.id.action_search).setEnabled(false).getIcon().setAlpha(130);
			if( menu.findItem(R.id.action_map) != null )
				menu.findItem(R.id.action_map).setIcon(R.drawable.button_list);
		}
		return super.onPrepareOptionsMenu(menu);
		
	}

	@Override
	public ListItemAdapter createItemAdapter(List items) {
		// The activity serves as both context and click listener; the adapter casts the context to
		// JavadActivity, so this activity must be one.
		return new SourceTableListAdapter(this, items, this);
	}

	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList action_names, ArrayList action_ids) {
		// action_names and action_ids are filled in step, so each name lines up with the id at the
		// same index.
		action_names.add(__("View/Edit point"));
		action_ids.add(1);
		
		action_names.add(String.format(__("Delete point %s"), item.getName()));
		action_ids.add(2);
		
		// The map entry is offered only while the list is shown.
		if( !isOnMapNow() ) {
			action_names.add(__("View on Map"));
			action_ids.add(3);
		}
		action_names.add(__("Close"));
		action_ids.add(10);
	}
	
	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList action_names, ArrayList action_ids, ArrayList bitmap_ids) {
		// Holds the same first entries as createActionNamesAndIds, plus an icon for each and no
		// Close entry; all three lists must grow together to stay aligned.
		action_names.add(__("View"));
		action_ids.add(1);
		bitmap_ids.add(com.eldenia.storage.R.drawable.list_edit);
		
		action_names.add(__("Delete"));
		action_ids.add(2);
		bitmap_ids.add(com.eldenia.storage.R.drawable.list_delete);
		
		if( !isOnMapNow() ) {
			action_names.add(__("Map"));
			action_ids.add(3);
			bitmap_ids.add(com.eldenia.storage.R.drawable.list_to_map);
		}
	}

	@Override
	public String getItemName() {
		return __("mount point");
	}
	@Override
	public String getItemsName() {
		return __("mount points");
	}
	
	@Override
	public String getConvertAndFormatXml() {
		return ConvertAndFormat.getInstance().getCWS().xml;
	}

    @Override
    public void closeActivity() {

    }
}
