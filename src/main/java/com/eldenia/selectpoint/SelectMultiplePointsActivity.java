/*
 * Lets the user build an ordered list of points from the entries of the inherited point screen and
 * edit that list in place. The list lives in the static _selectedPoints, so it is shared by every
 * instance and outlives the activity. onCreate must run first, because it creates the list, the
 * second ListView and its adapter. After that, finishDialogOnPointSelection appends the point in
 * SelectPoint2Activity._selected_point, row taps open a dialog to unselect or reorder, and menu
 * actions select all, clear or invert the selection. Each change marks the stored point through
 * SelectPoint2ListAdapter.setSelected or refreshes both adapters.
 */
package com.eldenia.selectpoint;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiplePointsActivity extends SelectPoint2Activity {
    /**
     * Raw list whose elements are cast to SelectedPoint everywhere; its order is the order shown
     * in the second list and changed by the Up/Down actions.
     */
    public static ArrayList _selectedPoints;
    public static ArrayList getSelectedPoints() {
        return _selectedPoints;
    }
    public static void setSelectedPoints(final ArrayList selectedPoints) {
        _selectedPoints = selectedPoints;
    }
    /**
     * Adapter of the second list; it stays null when the layout has no listView2, and the menu
     * actions then do nothing but return true.
     */
    public SelectPoint2ListAdapter _selectedPointsAdapter;

    @Override
	public void closeActivity() {
        // Clears the selected flag on each chosen point's stored counterpart but keeps the list,
        // so a later instance starts from the same selection.
        if(_selectedPoints!=null) {
            for (SelectedPoint pt : (ArrayList<SelectedPoint>) _selectedPoints) {
                     ((SelectPoint2ListAdapter)getAdapter()).setSelected(pt, false);
            }
        }
	}

    @Override
	public void finishDialogOnPointSelection() {
        BaseAdapter adapter = getAdapter();
        ((SelectPoint2ListAdapter)adapter).setSelected(SelectPoint2Activity._selected_point, true);
        _selectedPoints.add(SelectPoint2Activity._selected_point);
        adapter.notifyDataSetChanged();
		ListView listView = (ListView) findViewById(R.id.listView2);
		// The second adapter is only created when listView2 exists, so this guard also keeps the
		// null adapter from being touched.
		if (listView != null) {
			_selectedPointsAdapter.notifyDataSetChanged();
			JavadActivity.setListViewHeightBasedOnChildren(listView);
		}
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
	public View getListViewScroll() {
		return findViewById(R.id.scroolList);
	}
	/**
	 * Matches on name and database type together, so equal names from different sources count as
	 * different points.
	 */
	public boolean isInSelected(SelectedPoint pt) {
		for(SelectedPoint selectedPoint: (ArrayList<SelectedPoint>) _selectedPoints) {
			if(selectedPoint.getName().equals(pt.getName()) && (selectedPoint.getDbType() == pt.getDbType()))
				return true;
			
		}
		return false;
	}
	@Override
	public IsInUse.IsInUseAction isInUse(String name) {
		for(SelectedPoint selectedPoint: (ArrayList<SelectedPoint>) _selectedPoints) {
			if(selectedPoint.name !=null && selectedPoint.name.equals(name))
				return IsInUse.IsInUseAction.MARK;
			
		}
		return IsInUse.IsInUseAction.NOTHING;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_select_multi_point);
		// Order matters: the parent onCreate inflates the layout before any findViewById, and
		// createDataSources fills _dataSources before the spinner position is read.
		prepareForPeter();
		createDataSources();
        if(_selectedPoints == null)
            _selectedPoints = new ArrayList();

		ListView listSelected = (ListView) findViewById(R.id.listView2);
		if (listSelected != null) {
			Spinner spinner = (Spinner) findViewById(R.id.spinnerCatalog);
			int index = spinner.getSelectedItemPosition();
			// A position of -1 (nothing picked) becomes 0; a position equal to the size passes
			// here, and the next line then yields a null data source.
			if (index < 0  ||  index > _dataSources.size())
				index = 0;
			final SelectPointDataSource dataSource = (_dataSources != null  &&  index < _dataSources.size()) ? (SelectPointDataSource) _dataSources.get(index) : null;

            java.util.List<ListItem> itemsList = ListConverter.convertToListItemArrayList(_selectedPoints);
			View.OnClickListener clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					// The tag is the ListItem that the adapter's getView stores on the row button.
					ListItem item = (ListItem)v.getTag();
					// Finds the first point with the tapped name; index stays -1 when no name
					// matches.
					int i = 0, index = -1;
					for (i=0; i < _selectedPoints.size(); i++) {
						SelectedPoint sp = 	(SelectedPoint) _selectedPoints.get(i);	 
						if (item.getName().equals(sp.name)) {
							index = i;
							break;
						}
					}
	                AlertDialog.Builder builder = new AlertDialog.Builder(SelectMultiplePointsActivity.this);
	                builder.setTitle(__("Point ") + item.getName());
	                CharSequence[] items;
	                // A middle point gets three actions, the first gets Unselect/Down, and any
	                // other index, including -1, gets Unselect/Up; with one point, index 0 offers
	                // Down.
	                if ((index > 0)  &&  (index < _selectedPoints.size() - 1))
	                    items = new CharSequence[] {__("Unselect"), __("Up"), __("Down")};
	                else {
	                	items = new CharSequence[2];
	                	if (index == 0) {	                
	                		items[0] = __("Unselect");
	                		items[1] = __("Down");
	                	}
	                	else {	                
	                		items[0] = __("Unselect");
	                		items[1] = __("Up");
	                	} 
	                }
	   	     
	                // Captured when the dialog is built; the bounds check below skips an index of
	                // -1 or one that no longer fits the list.
	                final int selectedIndex = index;
                    
	                builder.setItems(items, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        if ((selectedIndex < 0)  ||  (selectedIndex >= _selectedPoints.size()))
	                        	;	
	                        else if (which == 0) {
	                            // Unselect point
	                        	_selectedPoints.remove(selectedIndex);
	                        }
	                        else if (which == 1) {
	                            // The first point offers "Down" here, any other point "Up"
	                        	SelectedPoint p1 = (SelectedPoint) _selectedPoints.get(selectedIndex);
	                        	// Index 0 swaps with 1 (Down), index 3 swaps with 2 (Up); for a
	                        	// single point otherIndex is 1, fails the size check, and nothing
	                        	// moves.
	                        	int otherIndex = selectedIndex <= 0 ? selectedIndex + 1 : selectedIndex - 1;
	                        	if (otherIndex < _selectedPoints.size()) {
	                        		SelectedPoint p2 = (SelectedPoint) _selectedPoints.get(otherIndex);
	                        		_selectedPoints.set(selectedIndex, p2);
	                        		_selectedPoints.set(otherIndex, p1);
	                        	}
	                        }
	                        else if (which == 2) {
	                            // Move down
	                        	SelectedPoint p1 = (SelectedPoint) _selectedPoints.get(selectedIndex);
	                        	// Only offered when index is below size - 1, so index + 1 is in
	                        	// range.
	                        	SelectedPoint p2 = (SelectedPoint) _selectedPoints.get(selectedIndex + 1);
	                        	_selectedPoints.set(selectedIndex, p2);
	                        	_selectedPoints.set(selectedIndex + 1, p1);
	                        }
	                        dialog.dismiss();
	                   	 	// Both lists are refreshed even when the action was skipped.
	                   	 	getAdapter().notifyDataSetChanged();
							_selectedPointsAdapter.notifyDataSetChanged();
	                    }
	                });
	                builder.show();
				};
			};
            _selectedPointsAdapter = new SelectPoint2ListAdapter(this, itemsList, clickListener, this,
                    dataSource);
			listSelected.setAdapter(_selectedPointsAdapter);
		}
	
		Button buttonOk = (Button) findViewById(R.id.button_delimiter_ok);
		if (buttonOk != null) {
			// The OK button shows only in the Peter UI and just performs a back press.
			buttonOk.setVisibility(JMTBranches.isPeterUI() ? View.VISIBLE : View.GONE);
			buttonOk.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            onBackPressed();
		        }
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.select_multiple_points);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	BaseAdapter adapter = getAdapter();
		boolean bRes = adapter != null;
		if (item.getItemId() == R.id.action_select_all) {
			if (adapter != null  &&  _selectedPointsAdapter != null) {
	            if(_selectedPoints == null)
	                _selectedPoints = new ArrayList();

	            // Walks the main list's items in order, skipping those without a coordinate or
	            // already chosen, and appends the rest after the existing selection.
	            for (ListItem item1: (List<ListItem>) getItems()) {
				    SelectedPoint pt = makeSelectPointFromListItem(item1);
					if(pt != null && pt.getCooordinate() != null && !isInSelected(pt)) {
						pt.selected = true;
	                    _selectedPoints.add(pt);
					}

				}
				adapter.notifyDataSetChanged();
				_selectedPointsAdapter.notifyDataSetChanged();
			}
            bRes = true;
		}
		else if (item.getItemId() == R.id.action_unselect_all) {
			if (adapter != null  &&  _selectedPointsAdapter != null) {
				if (_selectedPoints == null  &&  _selectedPointsAdapter != null)
					_selectedPoints = new ArrayList();
				_selectedPoints.clear();
				adapter.notifyDataSetChanged();
				_selectedPointsAdapter.notifyDataSetChanged();
			}
            bRes = true;
		}
		else if (item.getItemId() == R.id.action_inverse_all) {
			if (adapter != null  &&  _selectedPointsAdapter != null) {
				if (_selectedPoints == null  &&  _selectedPointsAdapter != null)
					_selectedPoints = new ArrayList();
                // Builds a fresh list: a SelectedPoint item not yet chosen and having a coordinate
                // is added, everything else is dropped; e.g. items A, B, C with A chosen give B,
                // C.
                ArrayList lst = new ArrayList();
				for (ListItem item1: (List<ListItem>) getItems()) {
					if (item1 instanceof SelectedPoint) {
						SelectedPoint selectedPoint = (SelectedPoint)item1;
                        boolean bFound = false;
						for (ListItem sp: (ArrayList<ListItem>) _selectedPoints) {
							if (sp.getName().equals(item1.getName())  &&  sp.getDbType() == item1.getDbType()) {
                                bFound = true;
								break;
							}
						}
                        if(!bFound) {
                            selectedPoint = makeSelectPointFromListItem(item1);
                            if(selectedPoint != null && selectedPoint.getCooordinate() != null)
                                lst.add(selectedPoint);
                        }
					}
				}
                // Replaces the shared list object rather than editing it.
                _selectedPoints = lst;
				adapter.notifyDataSetChanged();
				_selectedPointsAdapter.notifyDataSetChanged();
			}
            bRes = true;
		}
		else
	        bRes = super.onOptionsItemSelected(item);
        return bRes;
	}

	@Override
	public void showInfoMenu(final ListItem item, boolean isHit) {
        // A null item is ignored; isHit plays no part, so any tap selects the item.
        if(item == null)
            return;
        selectPoint(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
