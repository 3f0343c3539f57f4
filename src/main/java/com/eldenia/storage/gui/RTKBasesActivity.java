/*
 * Lists the stored RTK bases, with sort, search and map support coming from the base class,
 * drawing rows with RTKBaseListAdapter and using JobDB as both data source and map event listener.
 * Per-item actions use numeric ids (1 view/edit, 2 delete, 3 map, 8 catalog, 9 close), which the
 * action builders add and doMenuActionClicked dispatches. The options menu exports the selected
 * bases. Adding to a catalog converts a base to WGS84 before passing it to the static
 * _add_to_catalog.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapEventListener;

import java.util.ArrayList;
import java.util.List;

public class RTKBasesActivity extends ListWithMapCalendarSortAndSearchActivity {

    public ExportAndReport _export;
	
    /**
     * Static, so it is shared by every instance. While it is null, the catalog entries are left
     * out of both action menus and addRTKBaseToCatalog reports failure.
     */
    public static AddToCatalog _add_to_catalog; 
    
	@Override
	public String getItemName() {
		return __("rtkbase");
	}

	@Override
	public String getItemsName() {
		return __("rtkbases");
	}

	@Override
	public List updateItemList() {
		// Reads the bases from the job database on every call and converts them into a list of
		// ListItem.
		return ListConverter.convertToListItemArrayList(JobDB.getInstance().getRTKBasesModifiable());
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
	public ListItemAdapter createItemAdapter(List list) {
		// The activity itself is passed as click listener, so checkbox and action button clicks in
		// rows come back here.
		return new RTKBaseListAdapter(this, list, this);
	}

	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList actionNames, ArrayList actionIds) {

		actionNames.add(String.format(__("View/Edit %s"), getItemName()));
		actionIds.add(1);
		// The map entry is offered only while the map is not already showing.
		if(!isOnMapNow()) {
			actionNames.add(__("View on Map"));
			actionIds.add(3);
		}
		
		if(_add_to_catalog != null) {
			actionNames.add(String.format(__("Add to catalog %s"), _add_to_catalog.getCurrentCatalogName()));
			actionIds.add(8);
		}

		// Id 9 matches no branch in doMenuActionClicked, so choosing it runs no item action there.
		actionNames.add(__("Close"));
		actionIds.add(9);
	}

	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList actionNames, ArrayList actionIds, ArrayList actionBitmapIds) {
		
		// The three lists grow in step, so index i of each describes the same action; this icon
		// variant has no Close entry.
		actionNames.add(__("View"));
		actionIds.add(1);
		actionBitmapIds.add(R.drawable.list_edit);
		
		if(!isOnMapNow()) {
			actionNames.add(__("Map"));
			actionIds.add(3);
			actionBitmapIds.add(R.drawable.list_to_map);
		}
		
		if(_add_to_catalog != null) {
			actionNames.add(__("to Catalog"));
			actionIds.add(8);
			actionBitmapIds.add(R.drawable.list_to_catalog);
		}
	}

	@Override
	public boolean doEditItem(ListItem item) {
		
		// Returns true even when the item is not an RTKBase and nothing was opened.
		if(item instanceof RTKBase) {
			RTKBase rtkbase = (RTKBase) item;
			editRTKBase(rtkbase);
		}
		
		return true;
	}
	
	@Override
	public void doMenuActionClicked(int action, ListItem item) {

		// The cast runs before the action is checked, so a non-RTKBase item throws for every
		// action, including delete.
		RTKBase rtkbase = (RTKBase) item;
		
		if(action == 1) {
			editRTKBase(rtkbase);
			
		} else if(action == 2) {
			askToDeleteOneItem(item);
			
		} else if(action == 3)
			zoomMapTo(rtkbase);
		
        else if(action == 8)
        	addRTKBaseToCatalog(rtkbase);
	}

	public final int FILE_CHOOSER = 1;
	
	public void editRTKBase(RTKBase rtkbase) {
		// Only the database id is passed; the edit screen receives it under the "RTKBaseId" key.
		Intent intent = new Intent(this, RTKBaseActivity.class);
		intent.putExtra("RTKBaseId", rtkbase.dbid);
		startActivity(intent);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, R.layout.activity_rtkbases);
    }

    @Override
    public MapEventListener getMapEventListener() {
		return JobDB.getInstance();
	}
    
	@Override
	public List getComplexMapItems() {
		// Delegates to the adapter, which reads JobDB; returns null while no adapter exists yet.
		DataSource dataSource = getAdapter();
		if(dataSource != null)
			return dataSource.getComplexMapItems();
		return null;
	}
	
	@Override
	public GridView getGridViewOnly() {
		return (GridView)findViewById(R.id.gridView1);
	}
	
	@Override
	public ListView getListViewOnly() {
		return (ListView)findViewById(R.id.listView1);
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {

		// Ascending sort keys use ids 1, 2, 4, 5 and 6, and the matching descending entries below
		// use the same ids negated, for example 2 and -2 for sorting by id.
		return new SortImageButtonItem[] {  new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
										    new SortImageButtonItem(R.string.string_id_sort, R.drawable.image_sort_type_up, 2),
										    new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
        		                            new SortImageButtonItem(R.string.string_filename_sort, R.drawable.image_sort_code_up, 5),
        		                            new SortImageButtonItem(R.string.string_dpos_sort, R.drawable.image_sort_comment_up, 6),
                                            };
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[] {  new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
										    new SortImageButtonItem(R.string.string_id_sort, R.drawable.image_sort_type_down, -2),
										    new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
        		                            new SortImageButtonItem(R.string.string_filename_sort, R.drawable.image_sort_code_down, -5),
        		                            new SortImageButtonItem(R.string.string_dpos_sort, R.drawable.image_sort_comment_down, -6),
                                            };
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.rtkbases);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
		// The exporter is stored in a field so it outlives this call. It receives a single dataset
		// named "RTKBases" built from the selected items.
		if(item.getItemId() == R.id.action_export) {
    	    _export = new ExportAndReport(this);
    		ExportDataset dataset = new ExportDataset("RTKBases", getSelectedItemsForExport());
			
    		_export.exportPoints(new ExportDataset[] {dataset});
		    
	    	return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public String getConvertAndFormatXml() {
		return ConvertAndFormat.getInstance().getCWS().xml;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void closeActivity() {		
	}
	
	/**
	 * Returns the base position in WGS84 degrees. Frames other than CSG_WGS_84 are converted from
	 * NAD83 through NAD2WGS in radians, and if that conversion returns false the stored values are
	 * used as they are.
	 */
	public Coordinate getRTKBaseCoordinateWGS84(RTKBase rtkbase) {
		
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
    	
        // anything not explicitly WGS84 (including an empty reference frame) is treated as NAD83
    	boolean isnad = rtkbase.referenceFrame == null || rtkbase.referenceFrame.length() <= 0 || !rtkbase.referenceFrame.equals("CSG_WGS_84");
    	
    	double lat = rtkbase.latitude, lon = rtkbase.longitude, h = rtkbase.altitude; 
    	
    	if(isnad) {
    		
    	    double[] templ = new double[1], temlon = new double[1], temh = new double[1];
    	    
    	    if(cf.NAD2WGS(DEG2RAD.Deg2Rad(lat), DEG2RAD.Deg2Rad(rtkbase.longitude), rtkbase.altitude, templ, temlon, temh)) {
    	    	lat = DEG2RAD.Rad2Deg(templ[0]);
    	    	lon = DEG2RAD.Rad2Deg(temlon[0]);
    	    	h = temh[0];
    	    }
        }

		// Unlike the adapter's display, no epoch is passed when building this coordinate.
		return Coordinate.WGS84Coordinate(lat, lon, h);
	}
	
	/**
	 * Passes the base's name, its baseid as text, its antenna id and its WGS84 position to the
	 * current catalog. A toast reports either the success with the catalog name or the failure,
	 * including when no catalog is set.
	 */
	public void addRTKBaseToCatalog(RTKBase rtkbase) {
		
		boolean isadded = false;
		
		String catalogname = "";
		
        if(_add_to_catalog != null) {
        	catalogname = _add_to_catalog.getCurrentCatalogName();
        	
        	Coordinate coordinate = getRTKBaseCoordinateWGS84(rtkbase);
        	
        	isadded = _add_to_catalog.addToCatalog(rtkbase.name, ""+rtkbase.baseid, rtkbase.antennaID, coordinate);
        }
        
		// catalogname stays empty when no catalog is set, but in that case isadded is false and
		// the failure message is shown instead.
		Toast.makeText(this, isadded ? String.format(__("RTK base %1$s was successfully added into catalog %2$s"), rtkbase.name, catalogname) :
			                            	 		     String.format(__("Can't add rtk base %s to catalog!"), rtkbase.name), Toast.LENGTH_LONG).show();
	}
}
