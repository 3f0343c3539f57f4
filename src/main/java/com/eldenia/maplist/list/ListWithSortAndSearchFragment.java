/*
 * Provides the fragment counterpart of the list activity. The same provider wiring hands callbacks
 * from a ListWithSortAndSearchImplementation to this fragment's methods, while lifecycle, menu and
 * click events are forwarded to the implementation. Unlike the activity, the item names and sort
 * buttons here are abstract hooks, and the view is inflated from a layout id given at
 * construction. It also exposes the implementation's top item bookkeeping for restoring the scroll
 * position.
 */
package com.eldenia.maplist.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ListWithSortAndSearchFragment extends Fragment implements IsFileProcessed, View.OnClickListener, DialogInterface.OnCancelListener {
	
	public ListWithSortAndSearchImplementation _impl = null;
	
	/**
	 * Layout resource inflated in onCreateView; it is -1 until the constructor sets it.
	 */
	public int _layoutid = -1;
	
	/**
	 * Builds the implementation at construction, before the fragment is attached, so the
	 * provider's getActivity returns null until attachment.
	 */
	public ListWithSortAndSearchFragment(int layoutid) {
		_layoutid = layoutid;
		// Forwards the implementation's callbacks to this fragment.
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

	/**
	 * Translates through the host JavadActivity when attached; when detached, the text comes back
	 * unchanged, e.g. __("file") gives "file".
	 */
	public String __(String str) {
		JavadActivity activity = (JavadActivity)getActivity();
		return (activity != null)? activity.__(str): str;
	}

	/**
	 * Top item bookkeeping is held by the implementation; this method and the next three only
	 * forward to it.
	 */
	public int getLastTopItemIndex() {
		return _impl.getLastTopItemIndex();
	}

	public int getLastTopItemPosition() {
		return _impl.getLastTopItemPosition();
	}
	
	public void setTopItem(int index, int top) {
		_impl.setTopItem(index, top);
	}

	public void setTopItemIndexAndPosition() {
		_impl.setTopItemIndexAndPosition();
	}

	public boolean isMultiSelectEnabled() {
		return true;
	}
	
	public void setIsRestored(boolean val) {	
		_impl.setIsRestored(val);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(_layoutid, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_impl.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		_impl.onResume();
	}

	@Override
	public void onPause() {
		// The implementation pauses before the platform does, the reverse of the order in
		// onResume.
		_impl.onPause();
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		_impl.onPrepareOptionsMenu(menu);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items the implementation handles are consumed; others go to the platform.
		if (_impl.onOptionsItemSelected(item)) return true;
		return super.onOptionsItemSelected(item);
	}

	public AbsListView getListOrGridView() {
		return _impl.getListOrGridView();
	}

	/**
	 * Subclasses must supply every view the implementation drives; unlike the activity, there is
	 * no null default for the control layout.
	 */
	public abstract TableLayout getControlLayout();
	
	
	public abstract ListView getListViewOnly();
	
	public abstract GridView getGridViewOnly();
	
	public abstract EditText getFilterEditText();

	public abstract void createActionNamesAndIds(ListItem item, ArrayList actionNamesIn, ArrayList actionIdsIn);

	public abstract void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList actionNamesIn, ArrayList actionIdsIn, ArrayList actionBitmapsIn);

	public abstract ListItemAdapter createItemAdapter(List itlist);

	public abstract boolean doEditItem(ListItem item);
	
	public abstract void doMenuActionClicked(int action, ListItem item);

	public abstract List updateItemList();

	/**
	 * Sort buttons have no default here, unlike the activity.
	 */
	public abstract SortImageButtonItem[] getSortDownImageButtonItems();

	public abstract SortImageButtonItem[] getSortUpImageButtonItems();

	public String precheckItems() {
		return null;
	}

	public void setAdapterForItems(List lst) {
		_impl.setAdapterForItems(lst);
	}

	public abstract String getItemName();

	public abstract String getItemsName();

	public void doRefresh()
	{
		_impl.doRefresh();
	}

	public void updateItemListWithProgress()
	{
		_impl.updateItemListWithProgress();
	}

	
	public List getItems()
	{
		return _impl.getItems();
	}

	@Override
	public void onClick(View v)
	{
		_impl.onClick(v);
	}

	/**
	 * Dialog cancellation is ignored.
	 */
	@Override
	public void onCancel(DialogInterface dlg)
	{
	}

	public void closeItemListProgress()
	{
		_impl.closeItemListProgress();
	}

	public List getAllItems() {
		return _impl.getAllItems();
	}

	public ListItemAdapter getAdapter() {
		return _impl.getAdapter();
	}

	/**
	 * Empty hook, called through the provider's itemsHasUpdatedAP.
	 */
	public void itemsHasUpdated() {
	}

	public List getSelectedItemsForExport() {
		return _impl.getSelectedItemsForExport();
	}

	public ListItem getItem()
	{
		// Reads the implementation's _item field directly.
		return _impl._item;
	}

	public void askToDeleteOneItem(ListItem item) {
		_impl.askToDeleteOneItem(item);
	}

	public void doDeleteOneItem(ListItem item) {
		// Unlike the ask variants, this calls the implementation's delete method directly.
		_impl.doDeleteOneItem(item);
	}

	public void askToDeleteAllSelected() {
		_impl.askToDeleteAllSelected();
	}

	public void askToDeleteAllFiltered() {
		_impl.askToDeleteAllFiltered();
	}
	
	public boolean isInSearchMode() {
	    // Answers false when there is no implementation; otherwise it reads the search-filter flag
	    // field directly.
	    return (_impl != null)? _impl._isSearchFilterMode: false;	
	}

}
