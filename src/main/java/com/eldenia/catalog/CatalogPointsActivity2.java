/*
 * Shows every catalog as a group in an expandable list, and shows the current catalog's points in
 * the flat list and map inherited from the base activity. onCreate builds the group adapter and
 * calls prepareListData. That method lists catalog names on a worker thread, then posts back to
 * the UI thread to hand the names to the adapter and expand the current catalog's group. Adding,
 * editing, importing and exporting start other activities, and onActivityResult matches their
 * request codes (5, 161, 162, 163), giving the exporter first claim on each result. Most steps
 * read or set the current catalog name on the shared Catalogs instance, so that name decides which
 * catalog's points, coordinate system and saves are used.
 */
package com.eldenia.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.eldenia.cs.AddToJob;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.MapComponent;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ShowOnMapInterface so that adapters given this activity can ask it to zoom the map to
 * a point.
 */
public class CatalogPointsActivity2 extends ListWithMapCalendarSortAndSearchActivity implements ShowOnMapInterface {
	/**
	 * Group adapter for the expandable list, rebuilt on each createAdapter call; separate from the
	 * flat point adapter returned by getAdapter().
	 */
	public CatalogExpandableListAdapterBase _listAdapter;
    /**
     * Replaced by prepareListDataInThread on the worker thread, then passed to the adapter on the
     * UI thread.
     */
    public List _catalogNames;
    /**
     * Created in prepareListData on the calling thread, so posted work runs on that thread's
     * looper.
     */
    public Handler _h2;
    /**
     * Group expanded after loading; stays 0 when the current catalog is not found.
     */
    public int _initialGroup = 0;
    /**
     * Catalog whose points the map was last set up for; null until the first initMapComponent.
     */
    public String _mapCatalogName = null;
    public static AddToJob _add_to_job;
	public ExpandableListView expListView;
	/**
	 * Created lazily in startExportCatalog2 and kept afterwards, so onActivityResult can pass it
	 * the export's result.
	 */
	public ExportCatalogPoints _exporter;
	/**
	 * Holds the target catalog across the import activity's round trip, because the result arrives
	 * later in onActivityResult.
	 */
	public String _catalogForImportExport;
	
	@Override
	public void closeActivity() { 
		// The cast relies on createItemAdapter producing a CatalogPointListAdapter; unsaved edits
		// in both adapters are written on close.
		CatalogPointListAdapter adapter = (CatalogPointListAdapter)getAdapter();
		if (adapter != null && adapter.isPointsChanged()) {
			adapter.saveCatalogPoints();
		}
		if (_listAdapter != null && _listAdapter.isPointsChanged()) {
			_listAdapter.saveCatalogPoints();
		}
	}

	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList actionNames, ArrayList actionIds) {
		actionNames.add(__("Delete point")); 	
		actionIds.add(2);
		
		if (!isOnMapNow()) {
			actionNames.add(__("View on Map")); 	
			actionIds.add(3);
		}
		
		DataSource adapter = getAdapter();
		int items = adapter.getAllItems().size();
		int showItems = adapter.getItems().size();
		// Offered only while a filter hides items; with 40 points of which 12 match, the label
		// reads "Delete 12 filtered points (of 40)".
		if (items != showItems) {						
			actionNames.add(String.format(__("Delete %1$d filtered points (of %2$d)"), showItems, items)); 
			actionIds.add(5);
		}
		// Deleting selected points is offered only in check-mark mode and with at least one item
		// selected.
		if (adapter.isCheckMark()) {
			int sitems = adapter.getSelectedItems().size();
			if (sitems > 0) {
				actionNames.add(String.format(__("Delete %1$d selected points (of %2$d)"), sitems, items)); 
				actionIds.add(6);
			}
		}
		
		actionNames.add(__("Close"));
		actionIds.add(8);
	}
	
	
	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList actionNames, ArrayList actionIds, ArrayList actionBitmaps) {		
		if (getAdapter() == null)
			return;
		
		// The icon row's delete uses id 6, the delete-selected action, not id 2.
		actionNames.add(__("Delete")); 	
		actionIds.add(6);
		actionBitmaps.add(R.drawable.list_delete);
				
		if (!isOnMapNow()) {
			actionNames.add(__("on Map")); 	
			actionIds.add(3);
			actionBitmaps.add(R.drawable.list_to_map);
		}
	}
	
	public void createAdapter() {
		// True picks CatalogExpandableListAdapter2 and false picks Adapter3; the "view as text"
		// menu item sets true and "view as list" sets false.
		boolean adapter1 = Catalogs.getInstance().getCatalogViewAs();
		
		if (adapter1)
			_listAdapter = new CatalogExpandableListAdapter2(this, _catalogNames, this);
		else
			_listAdapter = new CatalogExpandableListAdapter3(this, _catalogNames, this);
		
	 	// Rebinding the view and both listeners on each call makes a mode switch take effect at
	 	// once.
	 	expListView = (ExpandableListView) findViewById(R.id.listView1);
        expListView.setAdapter(_listAdapter);

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
            	Catalogs.getInstance();
            	
            	// Returning false leaves child clicks to the default handling.
            	return false;
            }
        });
        
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Catalogs cat = Catalogs.getInstance();
				String catalogName = _listAdapter.getCatalogName(groupPosition);
				cat.setCurrentCatalogName(catalogName);
				// When the tapped group index is not below the size of cat._points, the current
				// catalog is reset to cat._catalog_name, and if that catalog has no points, a
				// first point at 0,0,0 in its coordinate system is created and added.
				if (groupPosition >= cat._points.size()) {			            
					cat.setCurrentCatalogName(cat._catalog_name);
					List points = cat.getCatalogPoints();
					if (points.size() == 0) {
						CatalogPoint point = new CatalogPoint();
						point.name = cat.generateNextPointName("");
						ConvertAndFormat caf = cat.getCatalogConvertAndFormat();
		    			Coordinate c = new Coordinate(caf.getCWS().csid, 0., 0., 0.);
		    			Coordinate c_wgs84 = c.clone();
		    			caf.toWGS84(c_wgs84);
		    			
		    			point.setCoordinates(c);
		    			cat.addPoint(point);
		    			// The point goes both into the catalog through addPoint and into the
		    			// _points list.
		    			cat._points.add(point);
					}
					_listAdapter.notifyDataSetChanged();					
					// Both branches return false, so the group still expands or collapses as
					// usual.
					return false;
				}	
				return false;
			}
		});

	}

	@Override
	public ListItemAdapter createItemAdapter(List list) {
		// Other methods here cast getAdapter() to this type.
		return new CatalogPointListAdapter(this, list, this);
	}

	@Override
	public void doMenuActionClicked(int action, ListItem item) {
		CatalogPoint point = (CatalogPoint)item;		
		switch (action) {
			case 2: askToDeleteOneItem(item); break;
			case 3: zoomMapTo(point); break;
			case 5: askToDeleteAllFiltered(); break;
			case 6: askToDeleteAllSelected(); break;
		}
	}

	@Override
	public void doRefresh() {
		super.doRefresh();
	}

	/**
	 * Falls back to the shared ConvertAndFormat instance while no point adapter exists yet.
	 */
	public ConvertAndFormat getConvertAndFormat() {
		CatalogPointListAdapter adapter = (CatalogPointListAdapter)getAdapter();	
		if (adapter != null)
			return adapter.getConvertAndFormat();
		else
			return ConvertAndFormat.getInstance(); 
	}

	@Override
	public String getConvertAndFormatXml() {
		return getConvertAndFormat().getCWS().xml;
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
	}

	@Override
	public String getItemName() {
		return __("point"); 
	}
	
	@Override
	public String getItemsName() {
		return __("points"); 
	}

	/**
	 * Returns null for both plain list and grid; this activity's list is the ExpandableListView
	 * bound in createAdapter.
	 */
	@Override
	public ListView getListViewOnly() {
		return null; 
	}

	@Override
	public GridView getGridViewOnly() {
		return null; 
	}

	@Override
	public View getListViewScroll() {
		return findViewById(R.id.listViewScroll);
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		// Negative codes are the descending forms of the positive codes in
		// getSortUpImageButtonItems: name 1, type 2, code 5, comment 6.
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
				new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -5),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -6),
			};
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
				new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 5),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 6),
			};
	}

	public void importCatalogPoints(String catalogName) {
		_catalogForImportExport = catalogName;
		Intent i = new Intent(this, ImportPointsActivity.class);
		i.putExtra("ClassType", "com.eldenia.catalog.CatalogPoint");
		// Request code 5 selects the import branch of onActivityResult; the ClassType extra names
		// the class the importer builds.
		startActivityForResult(i, 5);		
	}
	
	@Override
	public void initMapComponent() {
		// True on the first call or when the current catalog has changed since the map was last
		// set up.
		boolean is_new_maps = (_mapCatalogName == null || !_mapCatalogName.equals(Catalogs.getInstance().getCurrentCatalogName()));		
		if (is_new_maps) {
			// When switching away from an earlier catalog, its points are cleared from the map,
			// creating the fragment first if needed.
			if (_mapCatalogName != null) {
				if (_mapFragment == null) {
					setMapFragment();
				}
				if (_mapFragment instanceof MapComponent) {
					((MapComponent)_mapFragment).setPoints(null);
				}
			}
			_mapCatalogName = Catalogs.getInstance().getCurrentCatalogName(); 
		}
		super.initMapComponent();
		// Runs after the base setup so the map uses the current catalog's coordinate conversion.
		setMapFragmentConvertAndFormatFromCatalog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The exporter sees each result first; when it handles it, nothing else runs.
		if (_exporter != null && _exporter.onActivityResult(this, requestCode, resultCode, data)) {
			return;
		}
		else if (resultCode == RESULT_OK && requestCode == 5) {
			Bundle extras = data.getExtras();
			ArrayList ps = data.getParcelableArrayListExtra("ResultArray");
			// The imported points used are the ones from ImportPointsActivity.getResultArray().
			ps = ImportPointsActivity.getResultArray();
		    
			Catalogs cat = Catalogs.getInstance();
			// Switching to the import target makes caf and addPoint below apply to that catalog.
			cat.setCurrentCatalogName(_catalogForImportExport);
			ConvertAndFormat caf = cat.getCatalogConvertAndFormat();
			CSGUID proj_csid = caf.getCWS().csid;
			
			// Without a SelectedCS extra, each coordinate is treated as already in the catalog's
			// system by overwriting its csid.
			boolean change_csid = data.hasExtra("SelectedCS");
			
			Iterator iter = ps.iterator();
    		while (iter.hasNext()) {    			
    			CatalogPoint point = (CatalogPoint)iter.next();
    			Coordinate c = point.getCoordinate();
    			if (!change_csid) {
    				c.csid = proj_csid;
    			}
    			// NaN parts are zeroed before and after toCWS, so (100, 200, NaN) goes in as (100,
    			// 200, 0) and any NaN the conversion yields also becomes 0.
    			if (Double.isNaN(c.c[0])) c.c[0] = 0.;
        	    if (Double.isNaN(c.c[1])) c.c[1] = 0.;
        	    if (Double.isNaN(c.c[2])) c.c[2] = 0.;        			
    			caf.toCWS(c);
    			if (Double.isNaN(c.c[0])) c.c[0] = 0.;
        	    if (Double.isNaN(c.c[1])) c.c[1] = 0.;
        	    if (Double.isNaN(c.c[2])) c.c[2] = 0.;        			

        	    Coordinate c_wgs84 = c.clone();
    			caf.toWGS84(c_wgs84);        			
    			
    			point.setCoordinates(c);
    			cat.addPoint(point);    			
    		}
    		
			if (_listAdapter != null)
				_listAdapter.notifyDataSetChanged();
		}
		else if (requestCode == 161 || requestCode == 162) {
			prepareListData();
		}
		else if (requestCode == 163) {
			_listAdapter.pointAdded();
		}
		
	}

    public void onAddCatalog() {
    	Intent intent = new Intent(this, CatalogInfoActivity.class);		    	
		startActivityForResult(intent, 161);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An empty name list lets the adapter be built before the background load fills it.
        super.onCreate(savedInstanceState, R.layout.activity_catalogs_list);

        _catalogNames = new ArrayList();
        
        createAdapter();

        // The add button may be missing from the layout, hence the null check.
        View fab = findViewById(R.id.buttonAddFab);
		if (fab != null) {	    			
			fab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAddCatalog();
				}

			});	
		}
		
        prepareListData();
		
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.catalogs2);
    }

    public void onEditCatalog() {
    	Intent intent = new Intent(this, CatalogInfoActivity.class);
    	Catalogs cat = Catalogs.getInstance();
		// Editing sends the current catalog name in the "Catalog" extra; adding sends none.
		intent.putExtra("Catalog", cat.getCurrentCatalogName());		    	
		startActivityForResult(intent, 162);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        if (id == R.id.action_add) {
        	onAddCatalog();
        	return true;
        }
        else if (id == R.id.action_import) {
        	if (_listAdapter != null) {
	        	String cat_name = _listAdapter.getSelectedCatalogName(); 
	        	if (cat_name != null) {
	        		importCatalogPoints(cat_name);	        		
	        	}
        	}
        	return true;
        }
        else if (id == R.id.action_export) {
        	startExportCatalog();
        	return true;
        }
        else if (id == R.id.action_edit) {
        	onEditCatalog();
        	return true;
        }
        else if (id == R.id.action_view_as_list) {
        	Catalogs cat = Catalogs.getInstance();
        	// These view branches don't return true, so after rebuilding the adapter the item also
        	// goes to the base handler.
        	cat.setCatalogViewAs(false);
        	createAdapter();
        	
            if (_listAdapter != null) {
            	_listAdapter.notifyDataSetChanged();
            }
        }
        else if (id == R.id.action_view_as_text) {
        	Catalogs cat = Catalogs.getInstance();
        	cat.setCatalogViewAs(true);
        	createAdapter();
        	
            if (_listAdapter != null) {
            	_listAdapter.notifyDataSetChanged();
            }
        }
        else if (id == R.id.action_map) {
        	// Clears map points when a map fragment exists, then falls through to the base
        	// handler.
        	if (_mapFragment != null) {
	        	((MapComponent)_mapFragment).setPoints(null);
			}
		}
        else if (id == R.id.action_select) {			
			_listAdapter.selectMode();
		}
		else if (id == com.eldenia.maplist.R.id.action_select_all) {			
			if (_listAdapter != null) {
				_listAdapter.selectAll();
				_listAdapter.notifyDataSetChanged();
			}
			return true;
		}
		else if (id == com.eldenia.maplist.R.id.action_unselect_all) {			
			if (_listAdapter != null) {
				_listAdapter.clearSelection();
				_listAdapter.notifyDataSetChanged();
			}
			return true;
		}
		else if (id == com.eldenia.maplist.R.id.action_inverse_all) {			
			if (_listAdapter != null) {
				_listAdapter.invertSelection();
				_listAdapter.notifyDataSetChanged();
			}
			return true;
		}
 		
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem map_item;
    	View map_layout = findViewById(R.id.maplayout);
    	// A hidden map layout offers the map icon; a visible one offers the list icon.
    	if (map_layout.getVisibility() == View.GONE) {
    		map_item = menu.findItem(R.id.action_map);
    		map_item.setIcon(R.drawable.ic_map);    		    		
    	}
    	else {
    		map_item = menu.findItem(R.id.action_map);
    		if (map_item != null)
    			map_item.setIcon(R.drawable.button_list);    		    		
    	}

		Catalogs cat = Catalogs.getInstance();

		// The check marks on the text and list items mirror the stored view flag.
		boolean ds = cat.getCatalogViewAs();
    	
    	MenuItem menuItem = menu.findItem(R.id.action_view_as_text);
    	if (menuItem != null)
    		menuItem.setChecked(ds);

    	menuItem = menu.findItem(R.id.action_view_as_list);
    	if (menuItem != null)
    		menuItem.setChecked(!ds);
        
        return super.onPrepareOptionsMenu(menu);
    }        

    @Override
    public void onResume() {
    	super.onResume();
    }
    
    public void prepareListData() {
        // preparing _catalogNames data

    	_h2 = new Handler();
    	
    	Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				prepareListDataInThread();
				_h2.post(new Runnable() {
					
					@Override
					public void run() {
				        // Runs on the UI thread after the worker has replaced _catalogNames and
				        // _initialGroup.
				        _listAdapter.setCatalogNames(_catalogNames);
		    	        expListView.expandGroup(_initialGroup);
		    	        _listAdapter.notifyDataSetChanged();

					}
				});
			}
    	});
    	thread.start();
	}
    
    /**
     * Finds the current catalog's index, skipping null names; with names [A, B, C] and current B,
     * _initialGroup becomes 1.
     */
    public final void prepareListDataInThread() {
        Catalogs cat = Catalogs.getInstance();
        
        String current_catalog_name = cat.getCurrentCatalogName();
        
        ArrayList catalog_name_list = cat.enumerateCatalogNames();
        
        
    	int i = 0;
    	_initialGroup = 0;
    	if (catalog_name_list != null) {
	        for (; i < catalog_name_list.size(); i++) {
	        	String catalog_name = (String)catalog_name_list.get(i);        
	        	if (catalog_name == null)
	        		continue;
	            if (catalog_name.equals(current_catalog_name)) {
	            	_initialGroup = i; 
	            	break;
	            }
	        }
    	}
        
    	// Replaces the list even when enumerateCatalogNames returned null.
    	_catalogNames = catalog_name_list;
	}
    
    @Override
	public MapEventListener getMapEventListener() {
    	return super.getMapEventListener();
    }
    
	public void setMapFragmentConvertAndFormatFromCatalog() {
		if (_mapFragment instanceof MapComponent) {
			((MapComponent)_mapFragment).setConvertAndFormat(getConvertAndFormat());
		}
	}
		
	@Override
	public void showOnMap(CatalogPoint point) { 		
		zoomMapTo(point);
	}
	
	public void startExportCatalog() {
		
		// Export runs only when the group adapter has a selected catalog.
		if (_listAdapter != null) {
        	String cat_name = _listAdapter.getSelectedCatalogName(); 
        	if (cat_name != null) {
        		startExportCatalog2(cat_name);	        		
        	}
    	}
	}

	public void startExportCatalog2(String catalog_name) {

		if (_exporter == null)
			_exporter = new ExportCatalogPoints();
		
		// The point adapter is passed as the export's data source.
		_exporter.exportCatalogPoints(this, catalog_name, getAdapter());
	}

	@Override
	public List updateItemList() {
		CatalogPointListAdapter adapter = (CatalogPointListAdapter)getAdapter();
		// Pending edits are saved before the current catalog's points are reloaded, so they aren't
		// lost.
		if (adapter != null && adapter.isPointsChanged()) {
			adapter.saveCatalogPoints();
		}

		Catalogs cat = Catalogs.getInstance();		
		List points = cat.getCatalogPoints();
				
		// A catalog with no point list yields an empty list, not null.
		if (points == null)
			return new ArrayList(); 
		
		return ListConverter.convertToListItemArrayList(points);
	}
		

}
