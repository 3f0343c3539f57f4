/*
 * Presents the geoids known to the coordinate-system repository as a sortable, searchable list and
 * turns user actions on them into delete or download requests. updateItemList builds the items
 * from the repository, createItemAdapter wraps them in GeoidsListAdapter, and the view, sort and
 * filter getters supply what the base list activity drives. Taps and menu choices become numeric
 * action ids that doMenuActionClicked dispatches, with delete and download handed to the adapter,
 * which owns the confirmation dialogs. Whether a geoid counts as installed is decided each time by
 * checking for its file in the external geodata folder.
 */
package com.eldenia.csgui;

import android.content.Intent;
import android.view.View;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.eldenia.cs.GeoidInfo;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GeoidsActivity extends ListWithSortAndSearchActivity {
	public boolean fromHomeScreen=false;
	public boolean isNewJob = true;
	public boolean _isReadFromReceiverAndReturn=false;
	public boolean _shouldUpdateJobAndRefFrame=false;

	@Override
	public GridView getGridViewOnly() {
		return (GridView)findViewById(com.eldenia.catalog.R.id.gridView1);
		
	}

	@Override
	public ListView getListViewOnly() {
		return (ListView)findViewById(com.eldenia.catalog.R.id.listView1);
	}

	@Override
	public View getListViewScroll() {
		return findViewById(R.id.listViewScroll);
	}

	@Override
	public TableLayout getControlLayout() {
		return (TableLayout)findViewById(R.id.layoutControls);
	}

	/**
	 * Each button pairs a label, an icon and a sort key: 1 sorts by name and 6 by comment.
	 */
	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		return new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_up,1)
				,new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_up,6)
			
		};
		
	}

	/**
	 * The same two sort fields as the up buttons, with the down icons and the keys negated to -1
	 * and -6.
	 */
	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_down,-1)
				,new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_down,-6)
			
		};
		
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
	}

	@Override
	public ListItemAdapter createItemAdapter(List items) {
		return new GeoidsListAdapter(this, items, this);
	}

	@Override
	/**
	 * Listener responding to actions chosen from the item menu
	 */
	public void doMenuActionClicked(int itemid, ListItem item) {
		// A null item, or an item without a geoid, is ignored so the casts and calls below never
		// see null.
		if(item==null)
			return;
		GeoidInfo geoid = ((GeoidMapListItem)item).geoid; 
		if(geoid==null)
			return;
		
		// The ids match those produced by createActionNamesAndIds and
		// createActionNamesAndIdsAndBitmaps; 7 (Close) and any other id match no case and do
		// nothing here.
		switch(itemid) {
		case 1:// delete geoid
			deleteGeoid(geoid);
			break;
		case 2:// download geoid
			downloadGeoid(geoid);
			break;
		case 3:
			viewGeoidInfo(geoid);
			break;
			
		case 5:
			askToDeleteAllFiltered(); // delete all visible
			break;
		case 6:
			askToDeleteAllSelected();
			break;
		}
	}

	@Override
	/**
	 * Listener response to item choosen (tapped once!!!)
	 */
	public boolean doEditItem(ListItem item) {
		// Items that are not geoid items are declined with false and left to the base class.
		if(item!=null && !(item instanceof  GeoidMapListItem))
			return false;
		GeoidInfo geoid = ((GeoidMapListItem)item).geoid;
		
		// A single tap toggles by state: if the geoid file is already on disk it goes to the
		// delete confirmation (id 1), otherwise to the download confirmation (id 2).
		File fileForGeoid = new File(FileFunctions.getGeoDataFolderExternal(),geoid.filename);
		if(fileForGeoid.exists()) {
			doMenuActionClicked(1,item);
		}else{
			doMenuActionClicked(2,item);
		}
		

		return true;
	}

	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList menuitems, ArrayList menuids) {
		// Fills two parallel lists, so the text and the id for one entry must be added at the same
		// index.
		GeoidInfo geoid = ((GeoidMapListItem)item).geoid;
		int menuid;
		File fileForGeoid = new File(FileFunctions.getGeoDataFolderExternal(),geoid.filename);
		if(fileForGeoid.exists()) {
			menuitems.add(String.format(__("Delete Geoid %s"),item.getName()));
			menuid=1;
		}else{
			menuitems.add(String.format(__("Download Geoid %s"),item.getName()));
			menuid=2;
		}
		menuids.add(menuid);
		menuitems.add(__("View Geoid Info"));
		menuids.add(3);
		DataSource allitems = getAdapter();
		int n = allitems.getAllItems().size();
		int cnt = allitems.getItems().size();
		// The filtered entry appears only when the search filter hides some items; for example,
		// with 10 geoids and 4 visible it reads "Delete 4 filtered Geoids (of 10)" with id 5.
		if(n!=cnt) {
			menuitems.add(String.format(__("Delete %1$d filtered Geoids (of %2$d)"),cnt,n));
			menuids.add(5);
		}
		
		// Deleting the selection is offered only in checkmark mode and only when at least one
		// geoid is checked.
		if(allitems.isCheckMark()){ // ALLOW TO DELETE SELECTED GEOIDS - only if items have checkbox to be clicked
			int nselected = allitems.getSelectedItems().size();
			if(nselected>0) {
				menuitems.add(String.format(__("Delete %1$d selected Geoids (of %2$d)"),nselected,n));
				menuids.add(6);
			}
		}
		menuitems.add(__("Close"));
		menuids.add(7);
	}

	public void viewGeoidInfo(GeoidInfo geoid) {
		// viewing geoid info is not implemented
	}

	
	
	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList menuitems, ArrayList menuids, ArrayList bitmaps) {
		// Bitmaps form a third parallel list; Delete here maps to id 6, which deletes the selected
		// geoids, not id 1.
		menuitems.add(__("Delete"));
		menuids.add(6);
		bitmaps.add(R.drawable.list_delete);
		menuitems.add(__("Download"));
		menuids.add(2);
		bitmaps.add(R.drawable.list_download);
	}

	/**
	 * Both actions delegate to the adapter, which asks for confirmation and refreshes the rows
	 * itself.
	 */
	public void deleteGeoid(GeoidInfo geoid) {
		((GeoidsListAdapter)getAdapter()).deleteGeoid(geoid.name,geoid.filename);
	}
	
	public void downloadGeoid(GeoidInfo geoid) {
		((GeoidsListAdapter)getAdapter()).downloadGeoid(geoid.name,geoid.filename);
		
	}
	@Override
	public String getItemsName() {
		return __("Geoids");
	}

	@Override
	public String getItemName() {
		return __("Geoid");
	}

	@Override
	public List updateItemList() {
		CSRepository repository = CSRepository.getInstance();
		
		// Each GeoidInfo is wrapped in its own list item.
		ArrayList<GeoidInfo> list = repository.enumerateGeoids(true);
		
		ArrayList<GeoidMapListItem> listItems = new ArrayList();
		for(GeoidInfo geoid : list)
			listItems.add(new GeoidMapListItem(geoid));
		
		// The wrapped items are converted to the list item type the base class sorts and filters.
		return ListConverter.convertToListItemArrayList(listItems);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.geoids);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout passed here must contain the views that the getters above look up by id.
		super.onCreate(savedInstanceState, R.layout.activity_geoids);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
