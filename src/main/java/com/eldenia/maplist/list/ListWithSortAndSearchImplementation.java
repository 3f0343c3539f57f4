/*
 * Runs a sortable, searchable, multi-select item list for a screen reached through an
 * ActivityProvider, which supplies the views, the item names, the action lists and the item data.
 * A background thread reads the items. A Handler brings them back so the provider can build the
 * adapter, and the adapter is then bound to either a list or a grid view according to its view
 * type. Long press or the select menu enters check-mark mode, which builds a control bar of action
 * buttons and keeps a count label and a tri-state checkbox in step with the adapter. Deletion,
 * sorting and view type go through dialogs. Save and restore keep the adapter state and the
 * current item's name, and _isRestored makes the next initControls skip a reload.
 */
package com.eldenia.maplist.list;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.DataSource.ViewType;
import com.eldenia.maplist.R;
import com.eldenia.maplist.SortItemComparator;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ProgressListener;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.gui.TriStatesCheckBox;
import com.eldenia.utils.gui.TriStatesCheckBoxKT;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared helper that an activity owns and forwards its lifecycle and menu callbacks to; it also
 * serves as the click listener for row checkboxes and the cancel listener for its progress
 * dialogs.
 */
public class ListWithSortAndSearchImplementation implements IsFileProcessed, View.OnClickListener, DialogInterface.OnCancelListener {

	
    /**
     * Every view, name, action list and data load is looked up through this provider on demand, so
     * it must remain usable for the whole life of this object.
     */
    public ListWithSortAndSearchImplementation(ActivityProvider activityProvider) 
    {
    	_activityProvider = activityProvider;
    }
    
	/* member functions: */    
    
    public static int iconForSort(SortItemComparator.Sort type)
    {
        // Name_Up has no case of its own, so it lands on the default name-up icon, as does any
        // value not listed here.
        switch(type)
        {
	        case Name_Down: return R.drawable.image_sort_name_down;
	
	        case Type_Up: return R.drawable.image_sort_type_up;
	        case Type_Down: return R.drawable.image_sort_type_down;
	
	        case Size_Up: return R.drawable.image_sort_size_up;
	        case Size_Down: return R.drawable.image_sort_size_down;
	
	        case Time_Up: return R.drawable.image_sort_time_up;
	        case Time_Down: return R.drawable.image_sort_time_down;
	
	        case CS_Up: return R.drawable.image_sort_cs_up;
	        case CS_Down: return R.drawable.image_sort_cs_down;
	
	        case Code_Up: return R.drawable.image_sort_code_up;
	        case Code_Down: return R.drawable.image_sort_code_down;
	
	        case Comment_Up: return R.drawable.image_sort_comment_up;
	        case Comment_Down: return R.drawable.image_sort_comment_down;
	
	        case Distance_Up: return R.drawable.image_sort_distance_up;
	        case Distance_Down: return R.drawable.image_sort_distance_down;
	
	        case Address_Up: return R.drawable.image_sort_address_up;
	        case Address_Down: return R.drawable.image_sort_address_down;
	
	        case Area_Up: return R.drawable.image_sort_area_up;
	        case Area_Down: return R.drawable.image_sort_area_down;
	
	        case Perimeter_Up: return R.drawable.image_sort_perimeter_up;
	        case Perimeter_Down: return R.drawable.image_sort_perimeter_down;
	
	        default: return R.drawable.image_sort_name_up;
        }
    }
    
    public static int iconForViewType(ViewType type)
    {
        // LIST_DETAILS and any type not listed fall to the default detail-list icon.
        switch(type)
        {
	        case LIST_SHORT: return R.drawable.ic_view_list_short;
	        case ICONS: return R.drawable.ic_view_icons;
	        case GRID: return R.drawable.ic_view_grid;
	        default: return R.drawable.ic_view_list_detail;
        }
    }
    
    public static int titleForViewType(ViewType type)
    {
        // Mirrors iconForViewType, so the menu title and icon always describe the same view type.
        switch(type)
        {
	        case LIST_SHORT: return R.string.menu_view_list_short;
	        case ICONS: return R.string.menu_view_icons;
	        case GRID: return R.string.menu_view_grid;
	        default: return R.string.menu_view_list_details;
        }
    }
    
    public String __(String text) {
    	// The cast requires the provider's activity to be a JavadActivity; when there is no
    	// activity, the text comes back untranslated.
    	JavadActivity activity = (JavadActivity) getActivity();
    	if (activity != null )
    		return activity.__(text);
    	return text;
    }

    public void askToDeleteAllFiltered()
    {
    	// Uses getItems (the current list) rather than getAllItems; nothing happens when there is
    	// no adapter or the list is empty.
    	DataSource dataSource = getAdapter();
    	if (dataSource == null)
    	{
    		return;
    	}
    	List items = dataSource.getItems();
    	if (items.size() == 0)
    	{
    		return;
    	}
    	askToDeleteItems(items);	
    }
    
    public void askToDeleteAllSelected()
    {
    	// Same as askToDeleteAllFiltered, but over the adapter's selected items; an empty
    	// selection does nothing.
    	DataSource dataSource = getAdapter();
    	if (dataSource == null)
    	{
    		return;
    	}
    	List selectedItems = dataSource.getSelectedItems();
    	if (selectedItems.size() == 0)
    	{
    		return;
    	}
    	askToDeleteItems(selectedItems);	
    }
    
    public void askToDeleteItems(List items)
    {
    	// Kept in a field because the positive-button callback and the delete thread read it
    	// later; opening another delete dialog before this one is answered replaces it.
    	_items_to_delete = items;
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	String message;
		// Message by count: one item names it; two or three list each name on its own line, e.g.
		// A, B, C gives "Do you want to delete <items>:\nA\nB\nC?"; four or more show only the
		// number.
		if (items.size() == 1)
		{
			builder.setTitle(String.format(__("Delete %s"),getItemName()));
			message = String.format(__("Do you want to delete %1$s %2$s?"),getItemName(), ((ListItem)items.get(0)).getName());
		}
		else if (items.size() < 4)
		{
    		builder.setTitle(String.format(__("Delete %s"),getItemsName()));
			message = String.format(__("Do you want to delete %s:"),getItemsName());
			for (Object i : items)
			{
				ListItem item = (ListItem) i;
				message += "\n" + item.getName();
			}
			message += "?";
		}
		else
		{
    		builder.setTitle(String.format(__("Delete %s"),getItemsName()));
			message = String.format(__("Do you want to delete %1$d %2$s?"), items.size(),getItemsName());
		}
    	builder.setMessage(message);
    	builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			if (_items_to_delete != null)
	        	{
	        		DataSource dataSource = getAdapter();
	        		if (dataSource != null)
	        		{
	        			// count selected items, stopping after more than 100
	        			int count = 0;
	                	for (Object i : _items_to_delete)
	                	{
	                		ListItem item = (ListItem)i;
	                		if (item.isSelected())
	                		{
	                			count++;
	                			if (count > 100)
	                			{
	                				break;
	                			}
	                		}
	                	}
	        			// With at least one selected item, deletion runs on a worker thread behind
	        			// a horizontal progress dialog; otherwise deleteItems is called directly
	        			// on the UI thread with no progress.
	        			if (count >= 1) {
	        				final String message = String.format(__("Deleting %s..."), getItemsName());
	        				showItemListProgress2(message);
	        				Thread thread = new Thread(new Runnable() {
	        					public void run() {
		        					
			        				DataSource dataSource = getAdapter();
			        		    	if (dataSource != null) 
			        				{
			        					// Progress values are narrowed to int and forwarded to the
			        					// progress dialog; this listener never reports
			        					// cancellation, so the deletion always runs to the end.
			        					dataSource.deleteItems(_items_to_delete, new ProgressListener()
			        					{
			        						public void onProgress(long progress) {
			        							ListWithSortAndSearchImplementation.this.progress((int)progress);
			        						}
			        						public boolean isCancelled() { return false; }
			        						public void onComplete() {
			        	        	        	// The dialog, adapter and count label must be
			        	        	        	// touched on the UI thread, so the wrap-up is posted
			        	        	        	// there; getActivity must still return an activity
			        	        	        	// at that point.
			        	        	        	getActivity().runOnUiThread(
			        	        	        		    new Runnable() {			        	        	        		    	
			        	        	        		      public void run() {			        	        	        		    	  
	    	    												closeItemListProgress();
			        	        	        		    		ListItemAdapter adapter = getAdapter();
			    					        					// updateAfterDelete lets the adapter settle its
			    					        					// lists, and notifyDataSetChanged then redraws; the
			    					        					// field is cleared only here, after the worker has
			    					        					// finished with it.
			    					        					adapter.updateAfterDelete();
			    		    		        	        		adapter.notifyDataSetChanged();
			    					        					_items_to_delete = null;
			    		    		        	        		updateSelectedCountText();			        	        	        		    

			        	        	        		      }
			        	        	        		    }
			        	        	        		);    						        								
			        						}
			        					});
			        				}
			    					
	        	        		}
					    	}); 
	        				thread.start();
	        			}
	        			else {
				        	// Synchronous path: the list is deleted in one call and the selection
				        	// count is refreshed at once.
				        	dataSource.deleteItems(_items_to_delete);
							_items_to_delete = null;
	        				updateSelectedCountText();
	        			}
	        		}
		    	}    			
    		}
    	});
    	builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
    	     public void onClick(DialogInterface dialog, int which) {
    	         // Do nothing
    	     }
    	});
    	builder.show();  
    }
    
    public void askToDeleteOneItem(ListItem item)
    {
    	// A null item is ignored, and no dialog is shown for it.
    	if (item == null)
    	{
    		return;
    	}    	
    	// Stored so the positive-button callback deletes the item the dialog was opened for.
    	_item_to_delete = item;
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(String.format(__("Delete %s"),getItemName()));
    	builder.setMessage(String.format(__("Do you want to delete %1$s %2$s?"),getItemName(), item.getName()));
    	builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			doDeleteOneItem(_item_to_delete);
    		}
    	});
    	builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
    	     public void onClick(DialogInterface dialog, int which) {
    	         // Do nothing
    	     }
    	});
    	builder.show();  
    }
    
    public void closeItemListProgress()
    {
    	// Safe to call repeatedly; nulling the field matters because both show methods create a
    	// dialog only while it is null.
    	if (_itemListProgressDialog != null) {
    		_itemListProgressDialog.dismiss();
    		_itemListProgressDialog = null;
    	}
    }
    
    public void doDeleteOneItem(ListItem item)
    {
        // Deletes immediately without asking; it does nothing when no adapter exists yet.
        DataSource dataSource = getAdapter();
    	if (dataSource == null)
    	{
    		return;
    	}    	
    	dataSource.deleteItem(item);
    	updateSelectedCountText();    	
    }
    
    /**
     * Enters selection mode on a long press. It returns false when there is no adapter, check-mark
     * mode is already on, or the position has no item. Otherwise it selects that item, rebuilds
     * the control bar, switches on check marks and returns true to consume the press.
     */
    public boolean doOnItemLongClick(View view, final int position, long id)
    {
    	ListItemAdapter adapter = getAdapter();
		if (adapter == null || adapter.isCheckMark())
			return false;    			
		
		_item = adapter.getItem(position);
		if (_item == null)
			return false;
		_item.setSelected(true);
		TableLayout controlLayout = _activityProvider.getControlLayoutAP();
		if (controlLayout != null) 
		{
			// The bar is rebuilt on each entry so that its buttons match the actions for the item
			// just pressed.
			controlLayout.removeAllViews();
			
			// Row one holds the checkbox, one button per action and a close button. Row two holds
			// the count label and then a caption under each button, so the columns line up.
			TableRow tableRow = new TableRow(getActivity());
			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			tableRow.setLayoutParams(rowParams);
			
			TableRow tableRow2 = new TableRow(getActivity());
			TableRow.LayoutParams rowParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			tableRow2.setLayoutParams(rowParams2);
			
			controlLayout.addView(tableRow);
			controlLayout.addView(tableRow2);
			
			TriStatesCheckBox triStatesCheckBox = new TriStatesCheckBox(getActivity());
			triStatesCheckBox.setId(R.id.checkboxSelect);					
			tableRow.addView(triStatesCheckBox);
			// The checkbox selects everything while anything is unselected, and otherwise clears
			// the selection; passing false keeps the bar and check-mark mode open.
			triStatesCheckBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {		    		
			    	DataSource adapter = getAdapter();
			    	if (adapter != null)
			    	{
			    		if (adapter.isHasUnselected())
			    		{
			    			selectAll();
			    		}
			    		else 
			    		{
			    			selectNone(false);
			    		}
			    	}						
				}				
			});
			// State 2 means all selected and 1 means some, matching updateSelectedCountText. With
			// only one item, the single pressed item already is "all".
			triStatesCheckBox.setState((adapter.getCount() > 1) ? 1 : 2);
		    
			TextView textSelected = new TextView(getActivity());
			// Starts at 1 because only the pressed item is selected; updateSelectedCountText below
			// recomputes it from the adapter.
			textSelected.setText(String.format(__("%d selected"),1));
			textSelected.setId(R.id.textCountSelected);										
			tableRow2.addView(textSelected);
			
			_action_button_names = new ArrayList();
			_action_button_ids = new ArrayList();
			_action_button_bitmaps = new ArrayList();
	     	// The provider fills three parallel lists: at each index, a caption, an Integer action
	     	// id used as the button tag, and a drawable resource id.
	     	_activityProvider.createActionNamesAndIdsAndBitmapsAP(_item, _action_button_names, _action_button_ids, _action_button_bitmaps);

	     	// One listener serves every button in the bar. Tag -1 belongs to the close button and
	     	// ends selection mode; any other Integer tag is passed to the provider with the
	     	// long-pressed item; a view without an Integer tag is ignored.
	     	View.OnClickListener orcl = new View.OnClickListener()
	     	{

				@Override
				public void onClick(View v) {
			    	int action = -1;
		    		if (v == null || v.getTag() == null || !(v.getTag() instanceof Integer))
		    		{
		    			return;
		    		}
		    		else
		    		{
		    			action = (int)(Integer)v.getTag();
		    		}
					if (action == -1) //close selection
					{
						selectNone(true); 
						return;
					}         					
			    	_activityProvider.doMenuActionClickedAP(action, _item);	
				}
	     		
	     	};
			for (int i = 0; i < _action_button_names.size(); i++)
			{
				ImageButton ibPlay = new ImageButton(getActivity());
				ibPlay.setImageResource((Integer) _action_button_bitmaps.get(i));
				ibPlay.setBackgroundColor(Color.TRANSPARENT);
				ibPlay.setTag(_action_button_ids.get(i));
				// View.setTooltipText first appears in API 26, so on older platforms the call
				// throws and the tooltip is simply skipped.
				try {
					ibPlay.setTooltipText((CharSequence) _action_button_names.get(i));
				} catch (Throwable ex) {
					
				}
				ibPlay.setOnClickListener(orcl);
				// Weight 1 on every cell splits the row width evenly between the buttons.
				TableRow.LayoutParams lp0 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
				lp0.leftMargin = dpToPx(2);
				lp0.rightMargin = dpToPx(2);
				
				tableRow.addView(ibPlay, lp0);
				
				TextView textArea = new TextView(getActivity());
				textArea.setText((CharSequence) _action_button_names.get(i));
				TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
				lp.gravity = Gravity.TOP + Gravity.CENTER_HORIZONTAL;
				lp.leftMargin = dpToPx(2);
				lp.rightMargin = dpToPx(2);	    			
				tableRow2.addView(textArea, lp);
				
				// getTextSize returns pixels while setTextSize(float) takes sp, so a 42 px caption
				// is set to 10.5 sp.
				textArea.setTextSize(textArea.getTextSize()/4);
				textArea.setGravity(Gravity.CENTER_HORIZONTAL);
				
			}
			
			ImageButton ibPlay = new ImageButton(getActivity());
			ibPlay.setImageResource(R.drawable.list_close);
			ibPlay.setBackgroundColor(Color.TRANSPARENT);
			// -1 marks the close button for the shared listener, so no action id from the provider
			// may be -1.
			ibPlay.setTag(-1);
			ibPlay.setOnClickListener(orcl);
			try {
				ibPlay.setTooltipText(__("Close Selection"));
			} catch (Throwable ex) {
				
			}
			TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
			tableRow.addView(ibPlay, lp);	
			lp.leftMargin = dpToPx(2);
			lp.rightMargin = dpToPx(2);
			
			TextView textArea = new TextView(getActivity());
			textArea.setText(__("Close"));
			TableRow.LayoutParams lp2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
			lp2.gravity = Gravity.TOP + Gravity.CENTER_HORIZONTAL;
			lp2.leftMargin = dpToPx(2);
			lp2.rightMargin = dpToPx(2);
			tableRow2.addView(textArea, lp2);
			
			textArea.setTextSize(textArea.getTextSize()/4);
			textArea.setGravity(Gravity.CENTER_HORIZONTAL);	    		    
			
			// The bar may have been hidden by setAdapterForListOrIconsView or selectNone, so it is
			// shown again here.
			controlLayout.setVisibility(View.VISIBLE);
		}
		adapter.setCheckMark(true);
		updateSelectedCountText();
		adapter.notifyDataSetChanged(); 				
        // Rebuilds the options menu so onPrepareOptionsMenu can show the actions item for
        // check-mark mode.
        getActivity().invalidateOptionsMenu();
        
		return true;
    	
    }
    
    public void doRefresh() {
	    // Clearing the items first means the adapter holds nothing until the background read
	    // delivers the new list.
	    DataSource adapter = getAdapter();
	    if (adapter != null)
	    	adapter.setItems(null);
		updateItemListWithProgress();
    }
    
    public int dpToPx(int dp) {
    	// Without an activity or display metrics, the dp value is returned unchanged as pixels.
    	if (getActivity() == null || getActivity().getResources() == null || getActivity().getResources().getDisplayMetrics() == null)
    		return dp;
        // Scales by physical horizontal dpi over 160, not by logical density; e.g. an xdpi of 320
        // gives 2.0, so 2 dp becomes 4 px.
        float density = getActivity().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;        
        return Math.round((float) dp * density);
    }
    
    public Activity getActivity()
    {
    	// Returns null when no provider is set; most callers here use the result without checking
    	// it.
    	if (_activityProvider != null)
    		return _activityProvider.getActivtyAP();
    	return null;
    }
    
    public ListItemAdapter getAdapter()
    {
    	// Null until an adapter is created or restored, and again after onDestroy.
    	return  _adapter;
    }

    public List getAllItems()
    {
    	// Returns null when there is no adapter.
    	DataSource adapter = getAdapter();
    	if (adapter != null)
    		return adapter.getAllItems();
    	return null;
    }

	public String getItemName()
	{
		return _activityProvider.getItemNameAP();
	}
    public List getItems() {
    	DataSource adapter = getAdapter();
    	if (adapter != null)
    		return adapter.getItems();
    	return null;
    }
	public String getItemsName()
	{
		return _activityProvider.getItemsNameAP();
	}
    
    /**
     * Holds the pixel offset of the first visible child, as recorded by
     * setTopItemIndexAndPosition.
     */
    public int getLastTopItemIndex() {
    	return _lastTopItemIndex;
    }
    
    /**
     * Holds the adapter position of the first visible row.
     */
    public int getLastTopItemPosition() {
    	return _lastTopItemPosition;
    }
    
    public AbsListView getListOrGridView()
    {
    	AbsListView listOrGridView = null;
        
        // Both list types use the list view; every other view type uses the grid view.
        if (getViewType() == ViewType.LIST_DETAILS ||
            getViewType() == ViewType.LIST_SHORT)
            listOrGridView = _activityProvider.getListViewOnlyAP();
        else 
            listOrGridView = _activityProvider.getGridViewOnlyAP();  
        return listOrGridView;   	
    }
    
    public List getSelectedItems()
    {
    	DataSource adapter = getAdapter();
    	if (adapter != null)
    		return adapter.getSelectedItems();
    	return null;    	
    }
    
    public List getSelectedItemsForExport()
	{
    	// Returns the selected items, or the whole current list when nothing is selected; it is
    	// null when there is no adapter or the adapter returns no selection list.
    	DataSource adapter = getAdapter();
    	List selectedItems = null;
		if (adapter != null)
			selectedItems = adapter.getSelectedItems();
		if (selectedItems != null && selectedItems.size() == 0)
		{
	    	if (adapter != null)
	    		selectedItems = adapter.getItems();
		}
		
		return selectedItems;
	}

    public ViewType getViewType() 
    {
    	// LIST_DETAILS is the fallback when no adapter exists, so list and grid choices default to
    	// the list view.
    	DataSource adapter = getAdapter();
    	if (adapter == null)
    		return ViewType.LIST_DETAILS;    	
    	return adapter.getViewType();
    }

    public static SortItemComparator.Sort indexToSortType(int _index)
    {
    	// Decodes sort button tags: the sign gives the direction (positive is Up) and the size
    	// picks the field, e.g. -4 gives Time_Down. Values 10 and -10, zero and any unknown tag
    	// all fall to Name_Up.
    	switch (_index)
    	{
	    	case -12: return SortItemComparator.Sort.Perimeter_Down;
	    	case -11: return SortItemComparator.Sort.Area_Down;
	    	case -9: return SortItemComparator.Sort.Address_Down;
	    	case -8: return SortItemComparator.Sort.Distance_Down;
	    	case -7: return SortItemComparator.Sort.Comment_Down;
	    	case -6: return SortItemComparator.Sort.Code_Down;
	    	case -5: return SortItemComparator.Sort.CS_Down;
	    	case -4: return SortItemComparator.Sort.Time_Down;
	    	case -3: return SortItemComparator.Sort.Size_Down;
	    	case -2: return SortItemComparator.Sort.Type_Down;
	    	case -1: return SortItemComparator.Sort.Name_Down;
	    	case 1: return SortItemComparator.Sort.Name_Up;
	    	case 2: return SortItemComparator.Sort.Type_Up;
	    	case 3: return SortItemComparator.Sort.Size_Up;
	    	case 4: return SortItemComparator.Sort.Time_Up;
	    	case 5: return SortItemComparator.Sort.CS_Up;
	    	case 6: return SortItemComparator.Sort.Code_Up;
	    	case 7: return SortItemComparator.Sort.Comment_Up;
	    	case 8: return SortItemComparator.Sort.Distance_Up;
	    	case 9: return SortItemComparator.Sort.Address_Up;
	    	case 11: return SortItemComparator.Sort.Area_Up;
	    	case 12: return SortItemComparator.Sort.Perimeter_Up;
	    	default: return SortItemComparator.Sort.Name_Up;
    	}
    }
    
    public void initControls()
    {
        // The search field's visibility is applied before any reload is started.
        updateFilterEditTextStatus();

        Intent intent = getActivity().getIntent();
        boolean dontUpdate = false;
        // An intent extra "dontUpdate" set to true prevents the automatic reload when the screen
        // opens.
        if (intent.hasExtra("dontUpdate"))
        	dontUpdate = intent.getBooleanExtra("dontUpdate", false);
        if (_isRestored || dontUpdate)
        	;
        else
        	updateItemListWithProgress();
        // The flag is consumed here, so only the first initControls after a restore or save skips
        // the reload.
        _isRestored = false;
    }
    
    public boolean isMultiSelectEnabled() {
    	// Without a provider, multi-select counts as enabled.
    	if (_activityProvider != null)
    		return _activityProvider.isMultiSelectEnabledAP();
    	return true;
    }

    /**
     * Both progress dialogs are non-cancelable, so nothing needs handling on cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    	
    }

    @Override	
    public void onClick(View view) {
    	// A row checkbox must carry its ListItem as the tag; the click toggles that item and syncs
    	// the box to the new state.
    	if (view.getId() == R.id.checkbox && view instanceof CheckBox)
    	{
    		CheckBox checkBox = (CheckBox)view;
    		ListItem item = (ListItem)view.getTag();
    		item.setSelected(!item.isSelected());
    		checkBox.setChecked(item.isSelected());
    		
    		updateSelectedCountText();
    		
    		return;
    	}			
    	// Any other view clicked here must also carry a ListItem tag; it opens the action dialog
    	// without the menu flag.
    	ListItem item = (ListItem)view.getTag();
    	showInfoMenu(item, false);
    	return;
    }
    
    public void onDestroy()
    {
        // After this, the getters return null or their defaults and the selection methods do
        // nothing.
        _adapter = null;
    }
        
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_actions) {
        	// Uses _item, the item last long-pressed, restored or shown; showInfoMenu ignores
        	// null.
        	showInfoMenu(_item, true);
        	return true;
        }        
        if (item.getItemId() == R.id.action_sort) {        	
        	// Captured here as well as in onPrepareOptionsMenu so the icon can be updated once a
        	// sort is chosen.
        	_sortMenuItem = item;
            showSortDialog();
            return true;
        }
        
        if (item.getItemId() == R.id.action_view) {
        	_viewMenuItem = item;
            showViewTypeDialog();
            return true;
        }

        if (item.getItemId() == R.id.action_search) {
        	// Toggling off also clears the filter text through updateFilterEditTextStatus.
        	_isSearchFilterMode = ! _isSearchFilterMode;
        	updateFilterEditTextStatus();
            return true;
        }

        if (item.getItemId() == R.id.action_select) {
    		ListItemAdapter adapter = getAdapter();
    		if (adapter != null)
    		{
    			// Old-style select toggle: it only flips check-mark mode and redraws, and does not
    			// build the control bar.
    			adapter.setCheckMark(!adapter.isCheckMark());
    			adapter.notifyDataSetChanged(); 
    		}    		
            return true;
        }        
        if (item.getItemId() == R.id.action_select_all) {
    		selectAll();
            return true;
        }        
        if (item.getItemId() == R.id.action_unselect_all) {
    		selectNone(true);
            return true;
        } 
        if (item.getItemId() == R.id.action_inverse_all) {
    		selectInverse();
            return true;
        }
        
        if (item.getItemId() == R.id.action_refresh) {        	
        	_activityProvider.doRefreshAP();        	
            return true;                   
        }
        
        // State is saved into a static bundle, which outlives this instance, before the theme
        // change; returning false lets the activity's own handling go on. onResume discards the
        // bundle.
        if (item.getItemId() == R.id.action_theme_dark || item.getItemId() == R.id.action_theme_light) {
        	//saveBundle
        	Bundle outState  = new Bundle();
        	onSaveInstanceState(outState);
        	_themeChangeBundle = outState;
        	return false;
        }
        
        return false;
    }
    
    public void onPause()
    {
    	setTopItemIndexAndPosition();
    }
    
    public void onPrepareOptionsMenu(Menu menu) {
    	DataSource adapter = getAdapter();
    	// The actions item is shown only in check-mark mode and only with new-style lists.
    	MenuItem action_actions = (MenuItem)menu.findItem(R.id.action_actions);

        if (action_actions != null) {
        	action_actions.setVisible(adapter != null && adapter.isCheckMark() && ListWithSortAndSearchActivity.isNewLists());
        }
        MenuItem action_select = (MenuItem)menu.findItem(R.id.action_select);
        // Old-style lists add the select all, unselect all and inverse items while in check-mark
        // mode and remove them otherwise. The findItem checks stop duplicates when the menu is
        // prepared again.
        if (!ListWithSortAndSearchActivity.isNewLists())
        {
	        if (adapter != null && action_select != null) {
	        	if (adapter.isCheckMark())
	        	{
	        		action_select.setTitle(R.string.action_unselect);               
	                if (menu.findItem(R.id.action_select_all) == null)
	                	menu.add(Menu.NONE, R.id.action_select_all, Menu.NONE, R.string.action_select_all);
	                if (menu.findItem(R.id.action_unselect_all) == null)
	                	menu.add(Menu.NONE, R.id.action_unselect_all, Menu.NONE, R.string.action_unselect_all);
	                if (menu.findItem(R.id.action_inverse_all) == null)
	                	menu.add(Menu.NONE, R.id.action_inverse_all, Menu.NONE, R.string.action_inverse_all);
	            }
	        	else
	        	{
	        		action_select.setTitle(R.string.action_select);        
	        		if (menu.findItem(R.id.action_select_all) != null)
	        			menu.removeItem(R.id.action_select_all);
	                if (menu.findItem(R.id.action_unselect_all) != null)
	                	menu.removeItem(R.id.action_unselect_all);
	                if (menu.findItem(R.id.action_inverse_all) != null)
	                	menu.removeItem(R.id.action_inverse_all);
	        		
	        	}
	        }
        }
        else // isNewLists() 
        {
        	if (action_select != null) 
	        	action_select.setVisible(false);
        }

        // Re-reads both menu items on every prepare, because a rebuilt menu creates new MenuItem
        // objects.
        _sortMenuItem = (MenuItem)menu.findItem(R.id.action_sort);
        setSortIcon();
        _viewMenuItem = (MenuItem)menu.findItem(R.id.action_view);
        setViewIcon();
    }
    
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // An empty adapter is created first so that the saved adapter state has somewhere to be
        // restored into.
        if (_adapter == null) {
            _adapter = _activityProvider.createItemAdapterAP(new ArrayList());
        }
        if (_adapter != null) {      
        	_adapter.onRestoreInstanceState(savedInstanceState);
            
            setAdapterForListOrIconsView();         
            
            // An absent key gives null and the item lookup is skipped; otherwise the first item
            // whose name equals the saved name becomes _item.
            String item_name = (String) savedInstanceState.getSerializable("item_name");
            if (item_name != null && item_name.length() > 0)
            {
                List items = _adapter.getItems();
                if (items != null) 
                {
                	for (Object i : items)
                	{
                	    ListItem item = (ListItem)i;
                	    if (item == null)
                	        continue;
                	    if (item.getName() != null && item.getName().equals(item_name))                	    
                	    {
                	        _item = item;
                	        break;
                	    }                	        
                	}
                }            	

            }
        }   
        // Makes the next initControls keep the restored items instead of reading them again.
        _isRestored = true;
    }

    public void onResume()
    {
    	// The theme-change bundle is dropped here, once the screen is resumed.
    	if (_themeChangeBundle != null) {
    		_themeChangeBundle = null;
    	}    	

    	initControls();
    }    

    public void onSaveInstanceState(Bundle outState)
    {
        // The progress dialog is closed and the handler dropped, so a read still running discards
        // its result instead of posting into a screen being saved.
        closeItemListProgress();
        _updateFileListHandler = null;
        if (_adapter != null){
	    	_adapter.onSaveInstanceState(outState);
        }
        // Only the name is saved, so restore matches by name and picks the first item that has it.
        if (_item != null)
        	outState.putSerializable("item_name", _item.getName());
        
	   _isRestored = true;
    }
    
    public void progress(int progress) {
    	// Ignored when no progress dialog is open.
    	if (_itemListProgressDialog != null) 
    	{
    		_itemListProgressDialog.setProgress(progress);
    	}
    }
    
    public void removeSearchControl() {
    	// Only acts while search mode is on; turning it off also clears the filter.
    	if (_isSearchFilterMode) {
    		_isSearchFilterMode = false;
    		updateFilterEditTextStatus();
    	}
    }
        
    public void selectAll() {
		ListItemAdapter adapter = getAdapter();
		if (adapter != null)
		{  		    
	        // Sets every item selected, redraws, and updates the count label and checkbox.
	        adapter.setSelectAll(); 
	        adapter.notifyDataSetChanged(); 
        	updateSelectedCountText();
		}
    }

    public void selectInverse() {
		ListItemAdapter adapter = getAdapter();
		if (adapter != null)
		{  		    
	        // Flips each item's selection and redraws.
	        adapter.setSelectInverse(); 
	        adapter.notifyDataSetChanged();
		}
    }

    /**
     * hideControl true also leaves check-mark mode, hides the bar and rebuilds the menu; false
     * only clears the selection and keeps the bar, as the tri-state checkbox needs.
     */
    public void selectNone(boolean hideControl) {
    	
		ListItemAdapter adapter = getAdapter();
		if (adapter != null)
		{  		    
	        adapter.setSelectNone(); 
	        if (hideControl)
	        {
	        	adapter.setCheckMark(false);
	        	getActivity().invalidateOptionsMenu();
	        	TableLayout controlLayout = _activityProvider.getControlLayoutAP();
	        	if (controlLayout != null)
	        		controlLayout.setVisibility(View.GONE);
	        }
		
	        adapter.notifyDataSetChanged(); 

	        updateSelectedCountText();
		}
    }

    public int selectedSortResource(SortItemComparator.Sort type)
    {
        // Highlighted variants of the sort icons, used to mark the active sort in the dialog; any
        // other value gets the normal icon.
        switch(type)
        {
	        case Name_Up: return R.drawable.image_sort_name_up_selected;
	        case Name_Down: return R.drawable.image_sort_name_down_selected;
	
	        case Type_Up: return R.drawable.image_sort_type_up_selected;
	        case Type_Down: return R.drawable.image_sort_type_down_selected;
	
	        case Size_Up: return R.drawable.image_sort_size_up_selected;
	        case Size_Down: return R.drawable.image_sort_size_down_selected;
	        		
	        case Time_Up: return R.drawable.image_sort_time_up_selected;
	        case Time_Down: return R.drawable.image_sort_time_down_selected;

	        case CS_Up: return R.drawable.image_sort_cs_up_selected;
	        case CS_Down: return R.drawable.image_sort_cs_down_selected;
	
	        case Code_Up: return R.drawable.image_sort_code_up_selected;
	        case Code_Down: return R.drawable.image_sort_code_down_selected;
	        
	        case Comment_Up: return R.drawable.image_sort_comment_up_selected;
	        case Comment_Down: return R.drawable.image_sort_comment_down_selected;
	        
	        case Distance_Up: return R.drawable.image_sort_distance_up_selected;
	        case Distance_Down: return R.drawable.image_sort_distance_down_selected;
	        
	        case Address_Up: return R.drawable.image_sort_address_up_selected;
	        case Address_Down: return R.drawable.image_sort_address_down_selected;
	        
	        case Area_Up: return R.drawable.image_sort_area_up_selected;
	        case Area_Down: return R.drawable.image_sort_area_down_selected;	
	        
	        case Perimeter_Up: return R.drawable.image_sort_perimeter_up_selected;
	        case Perimeter_Down: return R.drawable.image_sort_perimeter_down_selected;
	        
	        	        
	        default: return iconForSort(type);
        }
    }        
    
    public void setAdapterForItems(List items) 
    {
    	// A null list is ignored and the current adapter is kept.
    	if (items == null)
    		return;
    	// Replaces the adapter with a new one built by the provider from these items; if the
    	// provider returns null, nothing is bound.
    	_adapter = _activityProvider.createItemAdapterAP(items);
    	if (_adapter == null)
    		return;
        setAdapterForListOrIconsView(); 	        
    }      
    
    public void  setAdapterForListOrIconsView()
    {
        // Switches list or grid visibility first, so the adapter is bound to the view that will be
        // shown.
        viewListOrGrid();
    	DataSource adapter = getAdapter();
        View controlLayout = _activityProvider.getControlLayoutAP();
        if (controlLayout != null)
        {
        	// The control bar stays only while check-mark mode is on.
        	if (adapter == null || !adapter.isCheckMark())
        		controlLayout.setVisibility(View.GONE);
        }
        AbsListView lv = getListOrGridView();
        if (lv != null) {    
            
            if (adapter != null) 
            {
            	// ExpandableListView requires its own setAdapter overload, so an adapter that is
            	// also an ExpandableListAdapter is bound through it.
            	if (lv instanceof ExpandableListView && adapter instanceof ExpandableListAdapter)
            	{
                	ExpandableListView lvex = (ExpandableListView)lv;
            		lvex.setAdapter((ExpandableListAdapter) adapter);
            	}	
            	else
            	{
            		lv.setAdapter(adapter);
            	}
            }
            if (ListWithSortAndSearchActivity.isNewLists())
            {
                // With new-style lists, a tap first offers the item to the provider's editor; if
                // that returns false, the action dialog opens.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    	DataSource adapter = getAdapter();
                    	if (adapter == null)
                    		return;
                    	ListItem item = (ListItem)adapter.getItem(position);
                    	if (!_activityProvider.doEditItemAP(item))
                    		showInfoMenu(item, false);
                    }
            	});
                if (isMultiSelectEnabled())
                {
	                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    				@Override
	    				public boolean onItemLongClick(AdapterView parent, View view,
	    						int position, long id) {
	    					return doOnItemLongClick(view, position, id);
	    				}
	                });
                }
            }
        }
        TextView tv = _activityProvider.getFilterEditTextAP();
        if (tv != null)
            tv.addTextChangedListener(new TextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                	getAdapter().filter(s);
                }
            });        
    
        // Scroll is restored only for a saved position inside the current list; e.g. position 25
        // with 40 items scrolls there, but 50 with 40 items is skipped.
        if (adapter != null && adapter.getSelectedItems() != null && _lastTopItemPosition > 0)
        {
        	int count = adapter.getItems().size();
        	if (_lastTopItemPosition < count)
        		lv.setSelectionFromTop(_lastTopItemPosition, _lastTopItemIndex);
        }
    }
        
    public void setCurSortImage(SortImageButtonItem[] buttonItems)
    {
    	// Replaces the image of the button whose tag decodes to the current sort with its
    	// highlighted variant; the array items are changed in place and the search stops at the
    	// first match.
    	DataSource adapter = getAdapter();
    	if (adapter != null)
    	{
    		SortItemComparator.Sort curSort = adapter.getSortType();
    		for(SortImageButtonItem button : buttonItems)
    		{
    			SortItemComparator.Sort st = indexToSortType(button.value);
    			if (st == curSort)
    			{
    				button.resource = selectedSortResource(st);
    				break;
    			}
    		}
    	}    	
    }
    /**
     * Lets the owner mark state as restored, so the next initControls skips the reload.
     */
    public void setIsRestored(boolean isRestored) { _isRestored = isRestored; }
    
    public void setSortIcon()
    {
    	DataSource adapter = getAdapter();
        // Needs both the captured menu item and an adapter; otherwise the icon is left as it was.
        if (_sortMenuItem != null && adapter != null)
        {
        	int sortIcon = iconForSort(adapter.getSortType());
        	_sortMenuItem.setIcon(sortIcon);
        }                
    }

    public void setSortType(SortItemComparator.Sort newSort)
    {
    	DataSource adapter = getAdapter();
    	// A null sort is ignored; otherwise the adapter re-sorts and the menu icon follows.
    	if (adapter != null && newSort != null)
    	{
    		adapter.setSort(newSort);
    		setSortIcon();
    	}
    }
    
    public void setTopItem(int topIdx, int topPosition) {
    	// Lets the owner set the scroll to restore, in the same form that
    	// setTopItemIndexAndPosition records.
    	_lastTopItemIndex = topIdx;
    	_lastTopItemPosition = topPosition;
    }

    public void setTopItemIndexAndPosition() {
    	ListItemAdapter adapter = getAdapter();
		AbsListView listView = getListOrGridView();
		if (listView != null && adapter != null)
		{
			View topChild = listView.getChildAt(0);
			// The offset is the first child's top minus the top padding, so a row scrolled 30 px
			// out of view gives -30; setSelectionFromTop uses the same value later.
			_lastTopItemIndex = (topChild == null) ? 0 : (topChild.getTop() - listView.getPaddingTop());
			_lastTopItemPosition = listView.getFirstVisiblePosition();
		}
	}
    
    public void setViewIcon()
    {        
        // Does nothing until onPrepareOptionsMenu or the view menu action has captured the menu
        // item.
        if (_viewMenuItem != null)
        {
            ViewType vit = getViewType();            
            int iconId = iconForViewType(vit);
            _viewMenuItem.setIcon(iconId);
            int titleId = titleForViewType(vit);
            _viewMenuItem.setTitle(titleId);            
        }          
    }
    
    public void setViewType(ViewType vit)
    {
    	DataSource adapter = getAdapter();
    
    	// Changes the adapter's type and the visible view, but does not rebind the adapter; the
    	// view dialog's listener rebinds it afterwards.
    	if (adapter != null && vit != null)
    	{
    		adapter.setViewType(vit);
    		viewListOrGrid();
    		setViewIcon();
    	}
    }
    
    public void showInfoMenu(final ListItem item, boolean openMenu) {
    	if (item == null)
    		return;
    	_item = item;
    	_action_names = new ArrayList();
    	_action_ids = new ArrayList();
    	// The provider fills two parallel lists, and the index of the tapped dialog entry picks
    	// the action id.
    	_activityProvider.createActionNamesAndIdsAP(_item, _action_names, _action_ids);

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(String.format(__("What to do with %1$s %2$s?"),getItemName(), _item.getName()));
    	builder.setItems((CharSequence[])_action_names.toArray(new CharSequence[_action_names.size()]), new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int which) {
    	        	int action = (Integer) _action_ids.get(which);
    	        	_activityProvider.doMenuActionClickedAP(action, _item);
    	    	}
    	    });
    	
    	AlertDialog alert11 = builder.create();
    	alert11.show();
    }
    
    public void showItemListProgress(String title) {
        // Spinner style, for reading with no known total; while any progress dialog is open, this
        // call does nothing and the first message stays.
        if (_itemListProgressDialog == null) {
        	_itemListProgressDialog = new ProgressDialog(getActivity());
        	_itemListProgressDialog.setMessage(title);
        	_itemListProgressDialog.setCancelable(false);
        	_itemListProgressDialog.setCanceledOnTouchOutside(false);
        	_itemListProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	_itemListProgressDialog.setOnCancelListener(this);

        	_itemListProgressDialog.show();
        }
    }

    public void showItemListProgress2(String title) {
        // Horizontal style, so progress() can show the numbers reported during deletion; while a
        // dialog is already open, this call does nothing.
        if (_itemListProgressDialog == null) {
        	_itemListProgressDialog = new ProgressDialog(getActivity());
        	_itemListProgressDialog.setMessage(title);
        	_itemListProgressDialog.setCancelable(false);
        	_itemListProgressDialog.setCanceledOnTouchOutside(false);
        	_itemListProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	_itemListProgressDialog.setOnCancelListener(this);

        	_itemListProgressDialog.show();
        }
    }
    
    public void showSortDialog() {
        // A new click listener is made on each call; it is attached when the dialog is created.
        _sortClicker = new SortOnClickListener(this); 

        // The dialog is reused only until a sort is picked, because SortOnClickListener dismisses
        // it and clears the field.
        if (_sortDialog == null) {
            _sortDialog = new Dialog(getActivity()) {
            	
            	// Index i selects the button id, the label id and the item together; buttons past
            	// the end of the item array are hidden along with their label.
            	public void setupSortButtons(int[] buttonIds, int[] textIds, SortImageButtonItem[] buttonList)
            	{
                    // Marks the active sort among these items before their images are applied.
                    setCurSortImage(buttonList);
            		
            		for(int i=0;i<buttonIds.length;i++)
            		{            			
                    	int buttonId = buttonIds[i];
                    	TextView textView = (TextView) findViewById(textIds[i]);            	
		            	View button = findViewById(buttonId);
		            	if (button != null && textView != null)
		            	{
			            	if (i < buttonList.length)
			            	{
			                	SortImageButtonItem buttonItem = buttonList[i];
			            		if (button instanceof ImageButton)
		                        {
			            			ImageButton imageButton = (ImageButton)button;
			                		imageButton.setImageResource(buttonItem.resource);
			                		// On a theme that is not black, the image buttons get a black
			                		// background.
			                		if (!ThemeUtils.isBlackTheme())
			                			imageButton.setBackgroundColor(Color.BLACK);
		                        }
		                        else if (button instanceof Button)
		                        	((Button)button).setCompoundDrawablesWithIntrinsicBounds(buttonItem.resource, 0, 0, 0); 
			            		button.setOnClickListener(_sortClicker);
		                    	// The tag is the signed integer that indexToSortType decodes on
		                    	// click.
		                    	button.setTag(buttonItem.value);
		                    	// Both passes set the same labels, so the down pass decides each
		                    	// label's final text and visibility.
		                    	textView.setText(buttonItem.text_resource);
		                        button.setVisibility(View.VISIBLE);
		                        textView.setVisibility(View.VISIBLE);		                	
			            	}
			            	else
			            	{
			            		button.setVisibility(View.GONE);
			                    textView.setVisibility(View.GONE);		                	
			            	}
		            	}
            		}            		
            	}
            	
		        public void onCreate(Bundle savedInstanceState) {
		        	super.onCreate(savedInstanceState);

		        	_isRestored = false;
		        	setContentView(R.layout.activity_sort_2);
		        	setTitle(__("Sort by"));
		        	
		        	// Seven rows only: the sorts beyond Comment have no buttons in this dialog.
		        	int[] buttonTextId = new int[] 
		        	   {
		        		R.id.textName, 
		        		R.id.textType, 
		        		R.id.textSize, 
		        		R.id.textTime, 
		        		R.id.textCS, 
		        		R.id.textCode, 
		        		R.id.textComment, 
		        		};		        	
		        	int[] buttonIdList1 = new int[] {R.id.buttonSortNameUp, R.id.buttonSortTypeUp, R.id.buttonSortSizeUp, R.id.buttonSortTimeUp, R.id.buttonSortCSUp, R.id.buttonSortCodeUp, R.id.buttonSortCommentUp,};
		        	int[] buttonIdList2 = new int[] {R.id.buttonSortNameDown, R.id.buttonSortTypeDown, R.id.buttonSortSizeDown, R.id.buttonSortTimeDown, R.id.buttonSortCSDown, R.id.buttonSortCodeDown, R.id.buttonSortCommentDown};
                    
		        	// The up buttons take the provider's up items, then the down buttons take its
		        	// down items.
		        	setupSortButtons(buttonIdList1, buttonTextId, _activityProvider.getSortUpImageButtonItemsAP());
		        	setupSortButtons(buttonIdList2, buttonTextId, _activityProvider.getSortDownImageButtonItemsAP());
		        }        		
	        };
        }        
        _sortDialog.show();    	
    }
    
    public void showViewTypeDialog()
    {
        _viewClicker = new ViewOnClickListener(this);

        if (_viewDialog == null) {
            // Built on the first show and dropped again by ViewOnClickListener, so each later
            // opening creates a new dialog.
            _viewDialog = new Dialog(getActivity(), R.style.AppTheme_Dark2) {
		        public void onCreate(Bundle savedInstanceState) {
		        	super.onCreate(savedInstanceState);
		        	
		        	_isRestored = false;
		        	setContentView(R.layout.activity_view_type);
		        	setTitle(__("View type"));

                    View buttonViewList = findViewById(R.id.buttonViewTypeListDetail);
		        	// The tags 1 to 4 are passed to DataSource.indexToViewType when a button is
		        	// clicked.
		        	buttonViewList.setTag(1);
		        	buttonViewList.setOnClickListener(_viewClicker);
                    View buttonViewList2 = findViewById(R.id.buttonViewTypeListShort);
                    buttonViewList2.setTag(2);
                    buttonViewList2.setOnClickListener(_viewClicker);
                    View buttonViewIcon = findViewById(R.id.buttonViewTypeIcons);
                    buttonViewIcon.setTag(3);
                    buttonViewIcon.setOnClickListener(_viewClicker);
                    View buttonViewGrid = findViewById(R.id.buttonViewTypeGrid);
                    buttonViewGrid.setTag(4);
                    buttonViewGrid.setOnClickListener(_viewClicker);
		        }		            
	        };
        }
        _viewDialog.show();    	        
    }
    
    public void updateFilterEditTextStatus()
    {
        EditText editText = _activityProvider.getFilterEditTextAP();
        if (editText == null)
        	return;
    	if (_isSearchFilterMode) {
    		editText.setVisibility(View.VISIBLE);
    		// The soft keyboard is forced up only if the field actually took focus.
    		boolean ok = editText.requestFocus();
    		if (ok)
    		{
        		Activity activity = getActivity();
		        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    		}
    		editText.requestFocus();
    	}        		
    	else {
    		// Clearing the text fires the TextWatcher, so the adapter is re-filtered with an empty
    		// filter before the field is hidden.
    		editText.setText("");
    		editText.setVisibility(View.GONE);
		}        		      
    }    
    
    
 	public void updateItemAtPosition(int position)
    {
		AbsListView gridOrListView;
		
		if (getViewType() == ViewType.LIST_DETAILS ||
            getViewType() == ViewType.LIST_SHORT) {
            gridOrListView = _activityProvider.getListViewOnlyAP();
		} 
		else {		
            gridOrListView = _activityProvider.getGridViewOnlyAP();
		}            
		// The child index is relative to the first visible row, e.g. position 13 with row 10 first
		// visible gives child 3.
		int firstIdx = gridOrListView.getFirstVisiblePosition();
		View itemView = gridOrListView.getChildAt(position - firstIdx);
		if (itemView != null) {
			ListAdapter listAdapter = gridOrListView.getAdapter();
			// Rebinds the existing row view in place through getView; a position that is not on
			// screen triggers a full reload instead.
			listAdapter.getView(position, itemView, gridOrListView);
		}
		else
		{
			updateItemListWithProgress();
		}
    }
 	
 	public void updateItemListWithProgress() {
		// A read already in progress causes this call to be ignored.
		if (_isReadingItemList)
			return;
	    
		// The provider's precheck runs before reading, and any message it returns is shown as a
		// long toast after the items arrive.
		_precheckMessage = _activityProvider.precheckItemsAP();
	    
        showItemListProgress(String.format(__("Reading list of %s..."),getItemsName()));
        
        // Created on the calling thread, so posts made by the worker run on that thread's looper,
        // which is the UI thread when called from the activity.
        _updateFileListHandler = new Handler() { 
		    public void handleMessage(Message msg) { 
		         int total = msg.what;
		    }
	    };	
		
		updateItemsInThread();
 	}

    public void updateItemsInThread() 
    {
    	Thread thread = new Thread(new Runnable() {
			public void run() {
				// The flag is set on the worker thread and cleared in the posted completion.
				_isReadingItemList = true;
				
				final List items = _activityProvider.updateItemListAP();
                
	            // onSaveInstanceState may have cleared the handler; the read result is then
	            // discarded without touching the UI.
	            if (_updateFileListHandler != null) {
		            _updateFileListHandler.post(new Runnable() {
	    		        @Override
	    		        public void run() {
	    		        	
                    		try {
                    			// A failure while binding the adapter is only printed, so the
                    			// progress dialog is still closed and the provider still notified.
                    			_activityProvider.setAdapterForItemsAP(items);
                    		}
                    		catch(Exception ex) {
                    			ex.printStackTrace();
                    		}
	    		        	closeItemListProgress();
	    		            _isReadingItemList = false;
	    		            
	    		            _activityProvider.itemsHasUpdatedAP();
	    		            if (_precheckMessage != null && _precheckMessage.length() > 0)
	    		            	Toast.makeText(getActivity(), _precheckMessage, Toast.LENGTH_LONG).show();
	    		        }    		       	  
	    		    }); 
	            }
			}    				
    	});
    	thread.start();
    }
    
    public void updateSelectedCountText() {
    	DataSource adapter = getAdapter();
    	int countSelected = 0;
    	if (adapter != null)
    	{
    		// The count is fetched only when the label exists; without it, countSelected stays 0
    		// for the checkbox state.
    		TextView textSelected = getActivity().findViewById(R.id.textCountSelected);
    		if (textSelected != null)
    		{
    	     	countSelected = adapter.getSelectedCount();
    			textSelected.setText(String.format(__("%d selected"),countSelected));
    		}    		
    		TriStatesCheckBoxKT cbSelect = (TriStatesCheckBox) getActivity().findViewById(R.id.checkboxSelect);
    		if (cbSelect != null)
    		{
    			// All selected gives 2, some gives 1 and none gives 0; e.g. 3 of 5 gives 1, and an
    			// empty list with 0 selected gives 2.
    			int setting = (adapter.getCount() == countSelected) ? 2 : ((countSelected > 0) ? 1 : 0);
    			cbSelect.setState(setting);
    		}
    		
    	}            	
    }
    
    public void viewListOrGrid() {   
        ViewType vt = getViewType();
        // The list view is shown for both list types and the grid view for all others; exactly one
        // of the two is visible.
        boolean viewList = (vt == ViewType.LIST_DETAILS || vt == ViewType.LIST_SHORT);
        View listView = _activityProvider.getListViewOnlyAP();
        View gridView = _activityProvider.getGridViewOnlyAP();
        if (listView != null)
            listView.setVisibility(viewList ? View.VISIBLE : View.GONE);
        if (gridView != null)
            gridView.setVisibility(viewList ? View.GONE : View.VISIBLE);
    }

	/**
	 * Handles a click in the view-type dialog: it applies the type, rebinds the adapter to the
	 * now-visible view and drops the dialog.
	 */
	public class ViewOnClickListener implements View.OnClickListener {
	
	    public ListWithSortAndSearchImplementation _parent;
	
	    public ViewOnClickListener(ListWithSortAndSearchImplementation parent) {
	        _parent = parent;
	    }
	
	    @Override
	    public void onClick(View view) {
	        ViewType vt = DataSource.indexToViewType((Integer) view.getTag());
	        _parent.setViewType(vt);
	        setAdapterForListOrIconsView();
	        if (_viewDialog != null) {
	        	_viewDialog.dismiss();
	        	_viewDialog = null;
	        }
	    }
	
	}

	/**
	 * Handles a click in the sort dialog: it decodes the tag, applies the sort and drops the
	 * dialog so it is rebuilt next time.
	 */
	public class SortOnClickListener implements View.OnClickListener {
	
	    public ListWithSortAndSearchImplementation _parent;
	
	    public SortOnClickListener(ListWithSortAndSearchImplementation parent) {
	        _parent = parent;
	    }
	
	    @Override
	    public void onClick(View view) {
	        SortItemComparator.Sort st = indexToSortType((Integer) view.getTag());
	        _parent.setSortType(st);
	        if (_sortDialog != null) {
	        	_sortDialog.dismiss();
	        	_sortDialog = null;
	        }
	    }
	}
	
	/* member variables: */
	public String _precheckMessage;
    /**
     * Source of every view, name, action list and data load; most methods use it without a null
     * check.
     */
    public ActivityProvider _activityProvider;
	/**
	 * Menu item whose icon shows the current sort; null until a menu is prepared or the sort
	 * action is used.
	 */
	public MenuItem _sortMenuItem; 
	public SortOnClickListener _sortClicker;
	/**
	 * Sort dialog, cached between showings until a sort is chosen.
	 */
	public Dialog _sortDialog;
	public MenuItem _viewMenuItem; 
    public ViewOnClickListener _viewClicker;
	/**
	 * View-type dialog, cached until a type is chosen.
	 */
	public Dialog _viewDialog;
	
	
	/**
	 * Parallel lists for the control bar buttons: caption, action id tag and drawable id at the
	 * same index.
	 */
	public ArrayList _action_button_names;
	public ArrayList _action_button_ids;
	public ArrayList _action_button_bitmaps;
	
	/**
	 * Parallel lists for the action dialog: the entry shown and its action id at the same index.
	 */
	public ArrayList _action_names;
	public ArrayList _action_ids;	
	/**
	 * Delivers the read results to the UI; clearing it cancels their delivery.
	 */
	public Handler _updateFileListHandler;
	/**
	 * The adapter shared by every method here; it is replaced whenever items are rebound.
	 */
	public ListItemAdapter _adapter = null;
	/**
	 * The one progress dialog open at a time, for either reading or deleting.
	 */
	public ProgressDialog _itemListProgressDialog;
	public int _lastTopItemIndex = 0; 
	public int _lastTopItemPosition = 0; 
	/**
	 * True while a background read is running; it blocks any new read.
	 */
	public boolean _isReadingItemList;
	/**
	 * Set by save and restore and cleared by initControls or a dialog's creation; while set,
	 * initControls skips the reload.
	 */
	public boolean _isRestored;
	/**
	 * The item the latest action dialog, long press or restore refers to, and whose name is saved
	 * with the state.
	 */
	public ListItem _item;
	public ListItem _item_to_delete;
	/**
	 * Items awaiting confirmation or still being deleted; cleared once deletion finishes.
	 */
	public List _items_to_delete = null;
	/**
	 * Whether the filter field is shown; toggled by the search menu action.
	 */
	public boolean _isSearchFilterMode = false;
	/**
	 * Static bundle holding state saved at a theme change; onResume clears it.
	 */
	public static Bundle _themeChangeBundle;
	
}
