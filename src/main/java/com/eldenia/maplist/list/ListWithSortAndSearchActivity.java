/*
 * Provides an abstract list activity that hands sorting, filtering, selection, deletion and menu
 * handling to a shared ListWithSortAndSearchImplementation, and also keeps a stored on/off switch
 * for new-style lists. The constructor builds the implementation with a provider whose callbacks
 * forward to this class's overridable methods. Subclasses therefore supply views, adapters, item
 * lists and actions, while the implementation drives them. Lifecycle, menu, click and saved-state
 * callbacks are passed on to the implementation, and most public methods simply delegate to it.
 * The new-lists switch is cached in a static int that is loaded lazily from Lists.ini in the
 * settings folder.
 */
package com.eldenia.maplist.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply the list view, grid view, scroll view, filter field, item list, adapter
 * and menu actions; the other hooks have defaults that subclasses may override.
 */
public abstract class ListWithSortAndSearchActivity extends JavadActivity implements IsFileProcessed, View.OnClickListener, DialogInterface.OnCancelListener {
	
	/**
	 * Created in the constructor, so it exists before any lifecycle callback reaches this
	 * activity; most public methods here forward to it.
	 */
	public ListWithSortAndSearchImplementation _impl = null;

	/**
	 * Cached new-lists switch: -1 means not yet read from disk, 1 on, 0 off. Being static, it is
	 * shared by every instance.
	 */
	public static int _isNewLists = -1;

	public static File getListSettingsFile() {
		File dir = FileFunctions.getSettingsFolder();
		File f = new File(dir, "Lists.ini");
		return f;
	}

	/**
	 * Loads the cached value on first use. Then, whenever the branch has no new lists, it forces
	 * the switch off and rewrites the settings file on every call. Only a stored 1 yields true.
	 */
	public static boolean isNewLists() {
		if (_isNewLists == -1) loadListsSettings();
		if (!JMTBranches.hasNewLists()) setListSettings(false);
		return (_isNewLists == 1);
	}

	/**
	 * Reads IsNew from the LISTS section of Lists.ini into the static cache, passing 1 as the
	 * fallback argument.
	 */
	public static void loadListsSettings() {
		IniFile inif = new IniFile();
		inif.readIniFile(getListSettingsFile());
		_isNewLists = inif.extractIniValueInt("LISTS", "IsNew", 1);
	}

	/**
	 * The cache is updated before the write, so it holds the new value even when saving fails; the
	 * result is whatever saveIniFile returns. The written content holds only the LISTS section,
	 * e.g. isnew false gives IsNew=0.
	 */
	public static boolean setListSettings(boolean isnew) {
		_isNewLists = (isnew)? 1: 0;
		IniFile inif = new IniFile();
		String sizesandCol = "[LISTS]\n"
			+ "IsNew="+_isNewLists+"\n\n";
		String content = sizesandCol;
		return inif.saveIniFile(getListSettingsFile(), content);			
	}

	/**
	 * Wires the implementation to this activity through an anonymous provider whose callbacks call
	 * the overridable methods below, so subclass overrides are what the implementation sees.
	 */
	public ListWithSortAndSearchActivity() {
		// Forwards the implementation's callbacks to this activity.
		_impl = new ListWithSortAndSearchImplementation(new ActivityProvider() {

			@Override
			public void createActionNamesAndIdsAP(ListItem item, ArrayList actionNamesIn, ArrayList actionIdsIn)
			{
				createActionNamesAndIds(item, actionNamesIn, actionIdsIn);
			}

			@Override
			public void createActionNamesAndIdsAndBitmapsAP(ListItem item, ArrayList actionNamesIn, ArrayList actionIdsIn, ArrayList actionBitmapsIn)
			{
				createActionNamesAndIdsAndBitmaps(item, actionNamesIn, actionIdsIn, actionBitmapsIn);
			}

			@Override
			public ListItemAdapter createItemAdapterAP(List items)
			{
				return createItemAdapter(items);
			}

			@Override
			public boolean doEditItemAP(ListItem item)
			{
				return doEditItem(item);
			}

			@Override
			public void doMenuActionClickedAP(int action, ListItem item)
			{
				doMenuActionClicked(action, item);
			}

			@Override
			public void doRefreshAP()
			{
				doRefresh();
			}

			@Override
			public Activity getActivtyAP()
			{
				return getActivity();
			}

			@Override
			public TableLayout getControlLayoutAP()
			{
				return getControlLayout();
			}

			@Override
			public EditText getFilterEditTextAP()
			{
				return getFilterEditText();
			}

			@Override
			public GridView getGridViewOnlyAP()
			{
				return getGridViewOnly();
			}

			@Override
			public String getItemNameAP()
			{
				return getItemName();
			}

			@Override
			public String getItemsNameAP()
			{
				return getItemsName();
			}

			@Override
			public ListView getListViewOnlyAP()
			{
				return getListViewOnly();
			}

			@Override
			public SortImageButtonItem[] getSortDownImageButtonItemsAP()
			{
				return getSortDownImageButtonItems();
			}

			@Override
			public SortImageButtonItem[] getSortUpImageButtonItemsAP()
			{
				return getSortUpImageButtonItems();
			}

			@Override
			public boolean isMultiSelectEnabledAP()
			{
				return isMultiSelectEnabled();
			}

			@Override
			public void itemsHasUpdatedAP()
			{
				itemsHasUpdated();
			}

			@Override
			public String precheckItemsAP()
			{
				return precheckItems();
			}

			@Override
			public void setAdapterForItemsAP(List items)
			{
				setAdapterForItems(items);
			}

			@Override
			public List updateItemListAP()
			{
				return updateItemList();
			}

		});
	}

	@Override
	public void closeActivity() {
		View view = getFilterEditText();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public AbsListView getListOrGridView() {
		return _impl.getListOrGridView();
	}
	
	public Activity getActivity() {
		return this;
	}

	/**
	 * No control layout by default; subclasses with extra controls override this.
	 */
	public TableLayout getControlLayout() {
		return null;
	}
	
	public abstract ListView getListViewOnly();
	
	public abstract GridView getGridViewOnly();
	
	public abstract View getListViewScroll();
	
	public abstract EditText getFilterEditText();

	public abstract void createActionNamesAndIds(ListItem item, ArrayList actionNamesIn, ArrayList actionIdsIn);

	/**
	 * The default ignores the bitmap list and fills only names and ids, so actionBitmapsIn stays
	 * as it was passed.
	 */
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList actionNamesIn, ArrayList actionIdsIn, ArrayList actionBitmapsIn) {
		createActionNamesAndIds(item, actionNamesIn, actionIdsIn);		
	}

	public abstract ListItemAdapter createItemAdapter(List itlist);
	
	
	public boolean doEditItem(ListItem item) {
		return false;
	}

	
	public abstract void doMenuActionClicked(int action, ListItem item);

	public abstract List updateItemList();

	/**
	 * Down-sort buttons carry values -1 to -4. getSortUpImageButtonItems gives the matching up
	 * button at the same index with the positive value, e.g. name sort is -1 here and 1 there.
	 */
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[] { 
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
				new SortImageButtonItem(R.string.string_size_sort, R.drawable.image_sort_size_down, -3),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
		};
	}

	public SortImageButtonItem[] getSortUpImageButtonItems() {
		return new SortImageButtonItem[] { 
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
				new SortImageButtonItem(R.string.string_size_sort, R.drawable.image_sort_size_up, 3),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
		};
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The implementation is torn down after the platform's onDestroy.
		super.onDestroy();
		_impl.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The implementation writes its state before the platform's own saving runs.
		_impl.onSaveInstanceState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void setIsRestored(boolean val) {	
		_impl.setIsRestored(val);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores in the opposite order to saving: platform state first, then the
		// implementation's state.
		super.onRestoreInstanceState(savedInstanceState);
		_impl.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		_impl.onResume();
	}

	public boolean isMultiSelectEnabled() {
		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Lets the implementation adjust the menu first; the platform's result is what gets
		// returned.
		_impl.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items the implementation handles are consumed here; the rest fall through to the
		// platform.
		if (_impl.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public String precheckItems() {
		return null;
	}

	public void setAdapterForItems(List lst) {
		_impl.setAdapterForItems(lst);
	}

	public void doRefresh()
	{
		_impl.doRefresh();
	}
	
	public void updateItemListWithProgress()
	{
		_impl.updateItemListWithProgress();
	}

	
	/**
	 * Labels for one and many items, passed through __; subclasses listing other things override
	 * both.
	 */
	public String getItemName() {
		return __("file");
	}

	public String getItemsName() {
		return __("files");
	}

	public List getItems()
	{
		return _impl.getItems();
	}

	/**
	 * Reads the implementation's _item field directly rather than through a method.
	 */
	public ListItem getItem()
	{
		return _impl._item;
	}

	/**
	 * Writes the implementation's reading flag directly.
	 */
	public void setIsReadingList(boolean val)
	{
		_impl._isReadingItemList = val;
	}

	@Override
	public void onClick(View v)
	{
		_impl.onClick(v);
	}

	public void showInfoMenu(ListItem item, boolean isSecond) {
		_impl.showInfoMenu(item, isSecond);
	}

	public void updateItemAtPosition(int position)
	{
		_impl.updateItemAtPosition(position);
	}

	@Override
	public void onCancel(DialogInterface dlg)
	{
	}

	public void closeItemListProgress()
	{
		_impl.closeItemListProgress();
	}

	public List getSelectedItems() {
		return _impl.getSelectedItems();
	}

	public List getAllItems() {
		return _impl.getAllItems();
	}

	public ListItemAdapter getAdapter() {
		return _impl.getAdapter();
	}

	/**
	 * Hook with an empty default, reached through the provider's itemsHasUpdatedAP.
	 */
	public void itemsHasUpdated() {
	}

	public List getSelectedItemsForExport() {
		return _impl.getSelectedItemsForExport();
	}

	@Override
	public void onBackPressed() {
		DataSource adapter = getAdapter();
		if (adapter != null && adapter.isCheckMark()) {
			_impl.selectNone(true);
			return ;
		}
		super.onBackPressed();
	}

	public void askToDeleteOneItem(ListItem item) {
		_impl.askToDeleteOneItem(item);
	}

	public void askToDeleteAllSelected() {
		_impl.askToDeleteAllSelected();
	}

	public void askToDeleteAllFiltered() {
		_impl.askToDeleteAllFiltered();
	}

}
