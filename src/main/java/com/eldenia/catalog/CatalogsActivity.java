/*
 * Shows the catalogs in a searchable list or grid with a map toggle, built on a list base activity
 * that calls these hooks for item data, views, adapter and per-item actions. Each item's action
 * menu depends on whether it is the catalog currently selected in the Catalogs singleton: the
 * current one can only be edited, while others can be selected or deleted. The action ids set in
 * createActionNamesAndIds return through doMenuActionClicked, and adding or editing a catalog
 * opens CatalogInfoActivity.
 */
package com.eldenia.catalog;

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
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class CatalogsActivity extends ListWithMapCalendarSortAndSearchActivity
{
	/**
	 * Request code for the add-catalog screen; onActivityResult refreshes the list only when this
	 * code comes back.
	 */
	public final int	NEW_CATALOG	= 161;

	public CatalogsActivity()
	{
	}

	public String getItemsName()
	{
		return __("catalogs");
	}

	public String getItemName()
	{
		return __("catalog");
	}

	/**
	 * listActionNames and actionIds are parallel lists, so each name is added with its id: 1
	 * select, 2 edit, 3 delete, 4 close. The current catalog gets no select or delete entry, so it
	 * cannot be deleted from this menu.
	 */
	public void createActionNamesAndIds(ListItem item, ArrayList listActionNames, ArrayList actionIds)
	{
		String selectedCatalogName = Catalogs.getInstance().getCurrentCatalogName();

		if (item.getName().equals(selectedCatalogName))
		{
			listActionNames.add(__("Edit Catalog"));
			actionIds.add(2);
		}
		else
		{
			listActionNames.add(__("Select Catalog"));
			actionIds.add(1);
			listActionNames.add(__("Delete Catalog"));
			actionIds.add(3);
		}
		listActionNames.add(__("Close"));
		actionIds.add(4);
	}

	/**
	 * Fills three parallel lists with one name, id and drawable per action, and adds no Close
	 * entry. For a non-current catalog, the select bitmap is added at once and the delete bitmap
	 * by the shared add at the end, giving two entries in each list.
	 */
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList listActionNames, ArrayList actionIds, ArrayList bitmaps)
	{
		ListItemAdapter adapter = getAdapter();
		if (adapter == null)
			return;

		String selectedCatalogName = Catalogs.getInstance().getCurrentCatalogName();

		int bitMapId = 0;
		if (item.getName().equals(selectedCatalogName))
		{
			listActionNames.add(__("Edit"));
			actionIds.add(2);
			bitMapId = R.drawable.list_edit;
		}
		else
		{
			listActionNames.add(__("Select"));
			actionIds.add(1);
			bitmaps.add(R.drawable.list_select);

			listActionNames.add(__("Delete"));
			actionIds.add(3);
			bitMapId = R.drawable.list_delete;
		}

		bitmaps.add(bitMapId);
	}

	public List updateItemList()
	{
		return ListConverter.convertToListItemArrayList(Catalogs.getInstance().enumerateCatalogs());
	}

	public EditText getFilterEditText()
	{
		return (EditText) findViewById(R.id.inputSearch);
	}

	public View getListViewScroll()
	{
		return findViewById(R.id.listViewScroll);
	}

	public GridView getGridViewOnly()
	{
		return (GridView) findViewById(R.id.gridView1);
	}

	public ListView getListViewOnly()
	{
		return (ListView) findViewById(R.id.listView1);
	}

	public String getConvertAndFormatXml()
	{
		return ConvertAndFormat.getInstance().getCWS().xml;
	}

	public ListItemAdapter createItemAdapter(List items)
	{
		return new CatalogListAdapter(this, items, this);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_catalogs);

	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.catalogs);
	}

	/**
	 * A GONE map layout means the list is showing, so sort, search and add are enabled at alpha
	 * 255 and the map button offers the map. Otherwise they are disabled, dimmed to alpha 130, and
	 * the button shows the list icon.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item;
		if (findViewById(R.id.maplayout).getVisibility() == View.GONE)
		{

			menu.findItem(R.id.action_sort).setEnabled(true).getIcon().setAlpha(255);
			menu.findItem(R.id.action_search).setEnabled(true).getIcon().setAlpha(255);
			menu.findItem(R.id.action_add).setEnabled(true).getIcon().setAlpha(255);
			item = menu.findItem(R.id.action_map);
			if (item != null)
				item.setIcon(R.drawable.ic_map);
		}

		else
		{
			menu.findItem(R.id.action_sort).setEnabled(false).getIcon().setAlpha(130);
			menu.findItem(R.id.action_search).setEnabled(false).getIcon().setAlpha(130);
			menu.findItem(R.id.action_add).setEnabled(false).getIcon().setAlpha(130);
			item = menu.findItem(R.id.action_map);
			if (item != null)
				item.setIcon(R.drawable.button_list);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_add)
		{
			onAddCatalog();
			return true;
		}
		return (super.onOptionsItemSelected(item));
	}

	public void onAddCatalog()
	{
		Intent intent = new Intent(this, CatalogInfoActivity.class);
		startActivityForResult(intent, NEW_CATALOG);
	}

	@Override
	public void onResume()
	{

		super.onResume();
	}

	/**
	 * Passes the catalog name as the "Catalog" extra so CatalogInfoActivity opens that catalog. It
	 * starts without a request code, so onActivityResult does not refresh after an edit.
	 */
	public boolean doEditItem(ListItem item)
	{
		Intent intent = new Intent(this, CatalogInfoActivity.class);
		intent.putExtra("Catalog", item.getName());
		startActivity(intent);
		return true;
	}

	public void doMenuActionClicked(int actionId, ListItem item)
	{
		switch (actionId)
		{

			case 2:
				doEditItem(item);
				break;

			// Select makes the catalog current through the adapter and then leaves this screen; id
			// 4 (Close) and any other id reach default and do nothing.
			case 1:
				((CatalogListAdapter) getAdapter()).selectCatalog((CatalogInfo) item);
				navigateUpFromSameTask();
				break;

			case 3:
				askToDeleteOneItem(item);
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh runs for any resultCode, so a cancelled add still reloads the list.
		if (requestCode == NEW_CATALOG)
			doRefresh();
	}

}
