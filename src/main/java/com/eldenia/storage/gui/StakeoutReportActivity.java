/*
 * Shows the stakeout records from JobDB as a sortable, searchable list, where the user can delete
 * records, switch between XYZ and XY display, and export a report. updateItemList loads the
 * records and createItemAdapter wraps them in StakeoutReportListAdapter. The XYZ choice lives in
 * that adapter's static _showXYZ, which getXYZ reads and setXYZ writes. Export takes two steps:
 * the export menu action creates _export and starts it, and a later result with request code 23
 * passes the chosen file name to that same _export. updatePercent throttles progress updates and
 * applies them on the UI thread.
 */
package com.eldenia.storage.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.codes.CodeImportExportListener;
import com.eldenia.storage.exportreport.StakeoutExportAndReport;
import com.eldenia.storage.gui.StakeoutReportListAdapter.ShowXYZ;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class StakeoutReportActivity extends ListWithSortAndSearchActivity implements CodeImportExportListener {

	/**
	 * Reported to the export listener interface through isCanceled.
	 */
	public boolean _isCanceled = false;		
	
	/**
	 * Each export menu action creates a new one, and onActivityResult reuses it, so it must be set
	 * before a request-code-23 result arrives.
	 */
	public StakeoutExportAndReport _export;
	public ProgressDialog _progress;
	/**
	 * Last progress value pushed to _progress; updatePercent compares new values against it to
	 * throttle updates.
	 */
	public int _percent;	
		
	/**
	 * Builds parallel lists in which the name at each position pairs with the id at the same
	 * position, and doMenuActionClicked dispatches on that id. Filtered delete (5) appears only
	 * when the filter hides something, for example 12 of 40 shown. Selected delete (6) appears
	 * only in check-mark mode with at least one selection.
	 */
	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList action_names, ArrayList action_ids) {
		StakeoutInfo item_code = (StakeoutInfo)item;
			
		action_names.add(String.format(__("Delete %s"), item.getName()));
		action_ids.add(3);	
		
		DataSource adapter = this.getAdapter();
		int all_count = adapter.getAllItems().size();
		int all_filter = adapter.getItems().size();
		
		if (all_count != all_filter) {
			action_names.add(String.format(__("Delete %1$d filtered Codes (of %2$d)"), all_filter, all_count));
			action_ids.add(5);	
		}
		
		if (adapter.isCheckMark()) {
			int selected = adapter.getSelectedItems().size();
			if (selected > 0) {
				action_names.add(String.format(__("Delete %1$d selected Codes (of %2$d)"), selected, all_count));
				action_ids.add(6);	
			}
		}
		
		action_names.add(__("Close"));
		action_ids.add(7);	
	}
	
	/**
	 * The compact action bar offers a single Delete bound to id 6, which is the same path as
	 * deleting the selected items.
	 */
	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList action_names, ArrayList action_ids, ArrayList action_bitmaps) {			
		action_names.add(__("Delete"));
		action_ids.add(6);
		action_bitmaps.add(R.drawable.list_delete);
	}

	@Override
	public ListItemAdapter createItemAdapter(List itemList) {
		return new StakeoutReportListAdapter(this, itemList, this);
	}
	
	@Override
	public boolean doEditItem(ListItem item) {
		this.doMenuActionClicked(9, item);
		return true;
	}

	/**
	 * Ids without a case here, such as 7 (Close) and the 9 sent by doEditItem, end without any
	 * action.
	 */
	@Override
	public void doMenuActionClicked(int actionID, ListItem item) {
		StakeoutInfo ptc = (StakeoutInfo)item;
			
		switch (actionID) {
	
		case 3: this.askToDeleteOneItem(item); 			break;
		case 5: this.askToDeleteAllFiltered(); 			break;
		case 6: this.askToDeleteAllSelected(); 			break;
			
		}
	}
	
	public TableLayout getControlLayout() {
		return (TableLayout)findViewById(R.id.layoutControls);
	}	

	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
	}

	public GridView getGridViewOnly() {
		return (GridView)findViewById(R.id.gridView1);
	}

	public String getItemName() {
		return __("CutFill");
	}

	public String getItemsName() {
		return __("CutSheet");
	}

	public ListView getListViewOnly() {
		return (ListView)findViewById(R.id.listView1);
	}

	@Override
	public View getListViewScroll() {
		return findViewById(R.id.listViewScroll);
	}

	/**
	 * Each down button carries the negative of the matching up key, for example -1 for name
	 * against 1, so the sign gives the sort direction.
	 */
	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -2),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -3),
				new SortImageButtonItem(R.string.string_count_sort, R.drawable.image_sort_size_down, -6), 
			};
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 2),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 3),
				new SortImageButtonItem(R.string.string_count_sort, R.drawable.image_sort_size_up, 6), 
			};
	}
	
	@Override
	public boolean isCanceled() {
		return _isCanceled;
	}

	/**
	 * Re-reads every stakeout record from JobDB on each refresh and converts them to ListItem
	 * objects for the list base class.
	 */
	@Override
	public List updateItemList() {
		JobDB db = JobDB.getInstance();
		ArrayList stakeout_points = db.getStakeoutInfos();
		return ListConverter.convertToListItemArrayList(stakeout_points);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen path arrives in the FILE_SELECTED extra. Other request codes, or a result
		// other than RESULT_OK, go to the base class.
		if (requestCode == 23 && resultCode == RESULT_OK) {				
			
			String fileName = data.getStringExtra("FILE_SELECTED");
			data.getBooleanExtra("FILE_SHARING", false);

			_export.exportFile(fileName);
	        return;
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stakeout_report);
		
		JobDB.getInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.stakeout_report);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// Exports the checked items when any are selected, otherwise every item currently listed;
		// the boolean tells the exporter whether heights are included.
		if (id == R.id.action_export) {
			
			_export = new StakeoutExportAndReport(this);
			List items = (this.getSelectedItems().size() > 0 ? this.getSelectedItems() : this.getItems());
			_export.startStakeoutReportExport(items, this.getXYZ() == ShowXYZ.XYZ);
			return true;
						
		} else if (id == R.id.action_xyz) {
			
			// Flips between XYZ and XY. invalidateOptionsMenu makes onPrepareOptionsMenu redraw
			// the toggle's title and icon, and doRefresh rebuilds the rows so heights are shown or
			// hidden. Control then continues to the base class.
			ShowXYZ cur_xyz = this.getXYZ();
			
			ShowXYZ new_xyz = (cur_xyz == ShowXYZ.XYZ ? ShowXYZ.XY : ShowXYZ.XYZ);
			
			this.setXYZ(new_xyz);
			
			// repopulate adapter
			this.invalidateOptionsMenu();
			this.doRefresh();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The toggle item can be absent from the menu, so a null lookup is skipped.
		MenuItem xyz = menu.findItem(R.id.action_xyz);
		if (xyz != null) {
			
			ShowXYZ cur_xyz = this.getXYZ();
			xyz.setTitle(cur_xyz == ShowXYZ.XYZ ? R.string.action_xyz : R.string.action_xy_only);
			xyz.setIcon(cur_xyz == ShowXYZ.XYZ ? R.drawable.show_xyz : R.drawable.show_xy_only);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads the adapter's static _showXYZ only once the list adapter exists and is the report
	 * adapter; before that, XYZ is reported as the default.
	 */
	public StakeoutReportListAdapter.ShowXYZ getXYZ() {
		
		// ensure that parent adapter exist
		ListItemAdapter adapter = this.getAdapter();
		if (adapter != null && adapter instanceof StakeoutReportListAdapter) {
			StakeoutReportListAdapter report_adapter = (StakeoutReportListAdapter) adapter;
			return StakeoutReportListAdapter._showXYZ;
		}
		
		return ShowXYZ.XYZ;
	}
	
	@Override
	public void updatePercent(double percent) {
		if (percent - _percent > 3) {
			_percent = (int)percent;
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if (_progress != null) {
						_progress.setProgress(_percent);
					}
				}
			});
		}
	}
	
	/**
	 * Writes the shared static mode only when the report adapter exists, so earlier calls are
	 * dropped. Callers refresh the list afterwards to apply the change.
	 */
	public void setXYZ(StakeoutReportListAdapter.ShowXYZ newXYZ) {
		
		// ensure that parent adapter exist
		ListItemAdapter adapter = this.getAdapter();
		if (adapter != null && adapter instanceof StakeoutReportListAdapter) {
			StakeoutReportListAdapter report_adapter = (StakeoutReportListAdapter) adapter;
			StakeoutReportListAdapter._showXYZ = newXYZ;
		}
	}
}
