/*
 * Shows the points of the current catalog in a sortable, searchable list with a map, and lets the
 * user switch, add or edit catalogs, import and export points, and copy points into a job.
 * onCreate wires the controls and calls prepareListData. That method reads the catalog list on a
 * background thread, then fills the spinner on the main thread. Choosing a spinner entry stores
 * the name in the shared Catalogs instance and refreshes, and the refresh rebuilds the list
 * through updateItemList. Menu and toolbar actions reach doMenuActionClicked as numeric ids. Child
 * screens are opened with request codes whose results are handled in onActivityResult.
 */
package com.eldenia.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import java.util.List;

/**
 * showOnMap, required by ShowOnMapInterface, forwards to zoomMapTo, so anything holding this
 * activity through that interface can center the map on a point.
 */
public class CatalogPointsActivity3 extends ListWithMapCalendarSortAndSearchActivity 
	implements ShowOnMapInterface
{	
	/**
	 * Created by prepareListData on the thread that calls it, which from onCreate is the main
	 * thread, so runnables posted to it can touch the spinner.
	 */
	public Handler _h2;
	/**
	 * Created at the end of onCreate; onActivityResult offers it each result first and stops if it
	 * consumes the result.
	 */
	public ExportCatalogPoints _exporter;
	/**
	 * Catalog whose points the map was last set up for; initMapComponent compares it with the
	 * current catalog to decide whether the old markers must be cleared.
	 */
	public String _mapCatalogName = null;
	
	public final int FILE_CHOOSER = 1;
	public final int DXF_SETTINGS = 2;

	/**
	 * CatalogInfo entries filled on the background thread; spinner positions index directly into
	 * this list.
	 */
	public ArrayList _catalogInfos;
	/**
	 * Copy of the current catalog name from the shared Catalogs instance, updated on load and on
	 * every spinner selection.
	 */
	public String _currentCatalogName;
	
	/**
	 * Static, so it is shared by all instances and set from outside before use; when null the "to
	 * Job" toolbar action is hidden and no points are handed over.
	 */
	public static AddToJob _add_to_job;
	public static void setAddToJob(AddToJob add){
		_add_to_job = add;
	}
	
	/**
	 * Builds parallel name and id lists, so each name at index k runs id k in doMenuActionClicked.
	 * Example: 120 points with a filter showing 30 adds "Delete 30 filtered points (of 120)" with
	 * id 5.
	 */
	@Override
	public void createActionNamesAndIds(ListItem item,
			ArrayList actionNames, ArrayList actionIds) {
		actionNames.add(__("Delete point")); actionIds.add(2);
		if(isOnMapNow() == false) { actionNames.add(__("View on Map")); actionIds.add(3); }
		DataSource adapter = getAdapter();
		int all_nb = adapter.getAllItems().size();
		int filtered_nb = adapter.getItems().size(); 
		// Filtered-point entries appear only when the filter actually hides something, i.e. the
		// two counts differ.
		if(all_nb != filtered_nb){
			actionNames.add(String.format(__("Delete %1$d filtered points (of %2$d)"), filtered_nb, all_nb)); actionIds.add(5);
			actionNames.add(String.format(__("Add to job %1$d filtered points (of %2$d)"), filtered_nb, all_nb)); actionIds.add(8);
		}
		// Selected-point entries need check-mark mode and at least one checked item.
		if(adapter.isCheckMark()){
			int selected_nb = adapter.getSelectedItems().size();
			if(selected_nb > 0){
				actionNames.add(String.format(__("Delete %1$d selected points (of %2$d)"), selected_nb, all_nb)); actionIds.add(6);
				actionNames.add(String.format(__("Add to job %1$d selected points (of %2$d)"), selected_nb, all_nb)); actionIds.add(8);
			}
		}
		actionNames.add(__("Close")); actionIds.add(10);
	}

	/**
	 * Toolbar buttons use three parallel lists (label, id, drawable); nothing is added while the
	 * adapter does not exist yet.
	 */
	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem item,
			ArrayList actionNames, ArrayList actionIds, ArrayList actionBitmaps) {
		if(getAdapter() == null) return;
		actionNames.add(__("Delete")); actionIds.add(6); actionBitmaps.add(R.drawable.list_delete);
		actionNames.add(__("Export")); actionIds.add(7); actionBitmaps.add(R.drawable.list_export);
		if(isOnMapNow() == false) { actionNames.add(__("on Map")); actionIds.add(3); actionBitmaps.add(R.drawable.list_to_map);}
		if(_add_to_job != null) {actionNames.add(__("to Job")); actionIds.add(8); actionBitmaps.add(R.drawable.list_to_catalog);}
	}

	@Override
	public ListItemAdapter createItemAdapter(List list) {
		return new CatalogPointListAdapter(this,list, this);
	}

	/**
	 * Ids are the ones assigned in the two builders above; id 10 (Close) and any unknown id do
	 * nothing here.
	 */
	@Override
	public void doMenuActionClicked(int action, ListItem item) {
		CatalogPoint point = (CatalogPoint)item;
		// action ids as set in createActionNamesAndIds / createActionNamesAndIdsAndBitmaps
		if(action == 6){
			askToDeleteAllSelected();
		}
		else if(action == 2){
			askToDeleteOneItem(item);
		}
		else if(action == 5){
			askToDeleteAllFiltered();
		}
		else if(action == 7){
			exportCatalogPoints();
		}
		else if(action == 3){
			zoomMapTo(point);
		}
		else if(action == 8){
			askAddToJobSelectedCatalogPoints();
		}
	}

	/**
	 * Positive sort codes sort ascending by a key (1 name, 2 type, 5 code, 6 comment); the down
	 * buttons below use the same keys negated for descending order.
	 */
	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		SortImageButtonItem[] upItems = 
		{
			    new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
			    new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
			    new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 5),
			    new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 6)
		};
		return upItems;
	}
	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		SortImageButtonItem[] downItems = 
		{
			    new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
			    new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
			    new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -5),
			    new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -6)
		};
		return downItems;
	}
	
	@Override
	public String getItemName() {
		return __("point");
	}

	@Override
	public String getItemsName() {
		return __("points");
	}
	
	@Override
	public String getConvertAndFormatXml() {
		return getConvertAndFormat().getCWS().xml;
	}
	
	/**
	 * Always returns true, so the caller treats the edit request as handled even when nothing was
	 * opened.
	 */
	@Override
	public boolean doEditItem(ListItem item) {
		ListItemAdapter adapter = getAdapter();
		if(adapter == null || !(adapter instanceof CatalogPointListAdapter)) return true;
		if(item instanceof CatalogPoint){
			doEditPoint((CatalogPoint)item);
		}
		return true;
	}

	@Override
	public void doRefresh() {
		super.doRefresh();
	}
	
	/**
	 * The layout id is passed to the superclass, which inflates it, so the findViewById calls
	 * below depend on that layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_catalogs3);
		
        Spinner catalogSpinner = (Spinner) findViewById(R.id.spinnerCatalogs);
        catalogSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Guards against positions outside the loaded list, including the case where the
            	// catalog list is not loaded yet.
            	if(_catalogInfos != null && position < _catalogInfos.size()){
            		CatalogInfo cl = (CatalogInfo)_catalogInfos.get(position);
            		setSelectedCatalog(cl.name);
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
		
		ImageButton bEdit = (ImageButton)findViewById(R.id.buttonEdit);
		bEdit.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	onEditCatalog();
	        }
	    });
		ImageButton bAdd = (ImageButton)findViewById(R.id.buttonAdd);
		bAdd.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	onAddCatalog();
	        }
	    });
		View bAddFab = (View)findViewById(R.id.buttonAddFab);
		// The floating add button is optional in the layout; when present it adds a point through
		// the catalog adapter.
		if(bAddFab != null) bAddFab.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	ListItemAdapter adapter = getAdapter();
	        	if(adapter != null) ((CatalogPointListAdapter)adapter).doAdd();
	        }
	    });
		prepareListData();
        _exporter = new ExportCatalogPoints();
	}
	
	/**
	 * Runs again after a catalog is added or edited (results 161/162), each time replacing the
	 * handler. Calling setSelection also triggers the spinner listener, which makes that catalog
	 * current and refreshes the list.
	 */
	public void prepareListData(){
		_h2 = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				prepareListDataInThread();
				_h2.post(new Runnable() {
					@Override
					public void run() {
						Spinner catalogSpinner = (Spinner) findViewById(R.id.spinnerCatalogs);
						catalogSpinner.setAdapter(new CatalogsAdapter(CatalogPointsActivity3.this,_catalogInfos));
						// Falls back to the first spinner entry when the current catalog name is
						// unknown or not in the list.
						int index = 0;
						if(_catalogInfos != null && _currentCatalogName != null){
				            for(int i = 0; i < _catalogInfos.size();i++){
				            	CatalogInfo cl = (CatalogInfo)_catalogInfos.get(i);
					            String name = cl.getName();
					            if(name != null && name.equals(_currentCatalogName)) {index = i; break;}
					        }
						}
						catalogSpinner.setSelection(index);
						}
				});
			}}).start();
	}
	
	/**
	 * Runs off the main thread; it only writes the two fields, and all UI work stays in the
	 * runnable posted afterwards.
	 */
	public final void prepareListDataInThread(){
		Catalogs catalogs = Catalogs.getInstance();
		_catalogInfos = catalogs.enumerateCatalogs();
		_currentCatalogName = catalogs.getCurrentCatalogName();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu,R.menu.catalogs3);
	}

	/**
	 * Request code 161; the result only reloads the catalog list.
	 */
	public void onAddCatalog(){
		Intent intent = new Intent(this, CatalogInfoActivity.class);
        startActivityForResult(intent, 161);
	}
	
	/**
	 * Passes the current catalog name as "Catalog" so the info screen edits that catalog; the
	 * result (162) reloads the list.
	 */
	public void onEditCatalog(){
		Intent intent = new Intent(this, CatalogInfoActivity.class);
		intent.putExtra("Catalog", _currentCatalogName);
        startActivityForResult(intent, 162);
	}
	
	/**
	 * Handled ids return true. action_select and action_search fall through to the superclass
	 * after the getAdapter call.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.action_add) {
			onAddCatalog();
			return true;
		}
		else if(id == R.id.action_import){
			if(_currentCatalogName != null) importCatalogPoints(_currentCatalogName);
			return true;
		}
		else if(id == R.id.action_export){
			exportCatalogPoints();
			return true;
		}
		else if(id == R.id.action_edit){
			onEditCatalog();
			return true;
		}		
		else if( id == R.id.action_select){
			getAdapter();
		}		
		else if(id == com.eldenia.maplist.R.id.action_select_all){
			// Here these selection ids only redraw the list and return true, so the superclass
			// never sees them.
			BaseAdapter adapter = getAdapter();
			if(adapter != null) adapter.notifyDataSetChanged();
			return true;
		}
		else if(id == com.eldenia.maplist.R.id.action_unselect_all){
			BaseAdapter adapter = getAdapter();
			if(adapter != null) adapter.notifyDataSetChanged();
			return true;
		}
		else if(id == com.eldenia.maplist.R.id.action_inverse_all){
			BaseAdapter adapter = getAdapter();
			if(adapter != null) adapter.notifyDataSetChanged();
			return true;
		}
		else if(id == com.eldenia.maplist.R.id.action_search){
			getAdapter();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Opens the point editor by name with request code 555. A result code of 1 from it means the
	 * point was deleted; onActivityResult handles that.
	 */
	public void doEditPoint(CatalogPoint point){
		saveCatalogPoints();
		
		String catalogName = Catalogs.getInstance().getCurrentCatalogName();
		Intent i = new Intent(CatalogPointsActivity3.this, CatalogPointActivity.class);
		i.putExtra("PointName",point.name);
		i.putExtra("PointType", "catalog");
		i.putExtra("IsNewPoint", false);
		startActivityForResult(i, 555);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Export results come first; a consumed result skips all handling below.
		if(_exporter != null && _exporter.onActivityResult(this, requestCode, resultCode, data) == true) return;
		if( resultCode == Activity.RESULT_OK && requestCode == 5){
			Bundle b = data.getExtras();
			@SuppressWarnings("unused")
			ArrayList pointsNames = data
					.getParcelableArrayListExtra("ResultArray");
			ArrayList<CatalogPoint> points=ImportPointsActivity.getResultArray();
			Catalogs catalogs=Catalogs.getInstance();
			// Imported points go to the catalog chosen when the import started, which becomes
			// current again even if the spinner changed meanwhile.
			catalogs.setCurrentCatalogName(_catalogForImportExport);
			ConvertAndFormat convertAndFormat_catalog=catalogs.getCatalogConvertAndFormat();
			CSGUID csguid_catalog = convertAndFormat_catalog.getCWS().csid;
			// Without a "SelectedCS" extra the imported coordinates are taken to be in the
			// catalog's own system, so its csid is stamped on each point.
			boolean isCS=data.hasExtra("SelectedCS");
			for (CatalogPoint p : points) {
				Coordinate coordinate=p.getCoordinate();
				if(!isCS) coordinate.csid=csguid_catalog;
				// NaN components become 0.0 before and after conversion. Example: a point imported
				// without height has c[2] = NaN and is stored with height 0.0.
				if(Double.isNaN(coordinate.c[0])) coordinate.c[0]=0.0;
				if(Double.isNaN(coordinate.c[1])) coordinate.c[1]=0.0;
				if(Double.isNaN(coordinate.c[2])) coordinate.c[2]=0.0;
				convertAndFormat_catalog.toCWS(coordinate);
				if(Double.isNaN(coordinate.c[0])) coordinate.c[0]=0.0;
				if(Double.isNaN(coordinate.c[1])) coordinate.c[1]=0.0;
				if(Double.isNaN(coordinate.c[2])) coordinate.c[2]=0.0;
				convertAndFormat_catalog.toWGS84(coordinate.clone());
				p.setCoordinates(coordinate);
				catalogs.addPoint(p);
			}
			
			BaseAdapter adapter = (BaseAdapter)getAdapter();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		} else if(requestCode == 161 || requestCode == 162){
			// catalog added or edited
			prepareListData();
		}else if(requestCode == 163){
			getAdapter().notifyDataSetChanged();
		}
		// Checked separately from the chain above. The adapter gets a new point carrying only the
		// name, so the deletion can only be matched by that name.
		if(requestCode == 555 && resultCode == 1){
			// delete
			if(data.hasExtra("PointName")){
				String name = data.getStringExtra("PointName");
				CatalogPoint cp = new CatalogPoint();
				cp.name = name;
				getAdapter().deleteItem(cp);
			}
		}
    } 
	
	/**
	 * The shared current name is set before doRefresh because updateItemList reads the points of
	 * whatever catalog is current at that moment.
	 */
	public void setSelectedCatalog(String catalogName){
		Catalogs.getInstance().setCurrentCatalogName(catalogName);
		doRefresh();
		_currentCatalogName = catalogName;
	}
	
	/**
	 * Points are written back only through the catalog adapter and only when it reports changes.
	 */
	@Override
	public void closeActivity() {
		ListItemAdapter adapter = getAdapter();
		if(adapter == null || !(adapter instanceof CatalogPointListAdapter)) return;
		CatalogPointListAdapter catalogAdapter = (CatalogPointListAdapter)adapter;
		if(catalogAdapter.isPointsChanged() == false) return;
		catalogAdapter.saveCatalogPoints();
	}

	public void saveCatalogPoints(){
		getAdapter();
	}
	
	// used by import/export
	public String _catalogForImportExport;
	
	/**
	 * Does nothing until a catalog name is loaded.
	 */
	public void exportCatalogPoints(){
		if(_currentCatalogName == null) return;
		_exporter.exportCatalogPoints(this, _currentCatalogName, getAdapter());
	}	
	
	/**
	 * The "ClassType" extra names the point class the importer should build;
	 * ImportPointsActivity.getResultArray later supplies the parsed points.
	 */
	public void importCatalogPoints(String catalogName){
		_catalogForImportExport = catalogName;
		Intent intent = new Intent(this, ImportPointsActivity.class);
        intent.putExtra("ClassType", CatalogPoint.class.getName());
		startActivityForResult(intent, 5);
	}
		
	@Override
	public ListView getListViewOnly() {
		return (ListView)findViewById(R.id.listView1);
	}

	@Override
	public GridView getGridViewOnly() {
		return (GridView)findViewById(R.id.gridView1);
	}

	@Override
	public TableLayout getControlLayout() {
		return (TableLayout)findViewById(R.id.layoutControls);
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
	}

	/**
	 * Returns an empty list instead of null when the current catalog has no points list.
	 */
	@Override
	public List updateItemList() {
		Catalogs catalogs = Catalogs.getInstance();
		List<CatalogPoint> points = catalogs.getCatalogPoints();
		
		if(points == null) return new ArrayList();
		return ListConverter.convertToListItemArrayList(points);
	}
	
	/**
	 * Uses the catalog adapter's coordinate settings; before that adapter exists it falls back to
	 * the global ConvertAndFormat instance.
	 */
	public ConvertAndFormat getConvertAndFormat(){
		ListItemAdapter adapter = getAdapter();
		if(adapter == null || (adapter instanceof CatalogPointListAdapter) == false){
			return ConvertAndFormat.getInstance();
		}
		return ((CatalogPointListAdapter)adapter).getConvertAndFormat();
	}
	
	/**
	 * On the first call the catalog name is only recorded. After a catalog switch the old
	 * catalog's points are removed from the map, creating the fragment if needed. The catalog's
	 * coordinate settings are applied after the superclass has set up the map.
	 */
	@Override
	public void initMapComponent() {
		if(_mapCatalogName == null || !_mapCatalogName.equals(Catalogs.getInstance().getCurrentCatalogName())){
			if(_mapCatalogName != null){
				if(_mapFragment == null) setMapFragment();
				if(_mapFragment instanceof MapComponent){
					((MapComponent)_mapFragment).setPoints(null);
				}
			}
			_mapCatalogName = Catalogs.getInstance().getCurrentCatalogName();
		}
		super.initMapComponent();
		setMapFragmentConvertAndFormatFromCatalog();
	}
	
	@Override
	public void showOnMap(CatalogPoint point){
		zoomMapTo(point);
	}
	
	@Override
	public View getListViewScroll() {
		return (View)findViewById(R.id.listViewScroll);
	}
	
	public void setMapFragmentConvertAndFormatFromCatalog(){
		if(_mapFragment instanceof MapComponent) ((MapComponent)_mapFragment).setConvertAndFormat(getConvertAndFormat());
	}
	
	@Override
	public MapEventListener getMapEventListener() {
		MapEventListener mapListener = super.getMapEventListener();
		return mapListener;
	}
	
	/**
	 * Static form of doEditPoint for other activities. The result (555) goes to the parent's own
	 * onActivityResult, and a null parent or point is ignored.
	 */
	public static void editPoint(Activity parent, CatalogPoint point){
		if(parent == null || point == null) return;
		Intent i = new Intent(parent, CatalogPointActivity.class);
		i.putExtra("PointName",point.name);
		i.putExtra("PointType", "catalog");
		i.putExtra("IsNewPoint", false);
		parent.startActivityForResult(i, 555);
	}

	public boolean _isPNEZ = true;
	/**
	 * Walks every point of the current catalog, not just the filtered ones, and takes only the
	 * selected points. When the catalog's system differs from the global one, a clone is converted
	 * through WGS84 into the global system, so the stored point stays unchanged. Example: 3 of 10
	 * selected gives "3 points were added to job" plus the job name, which is empty when no
	 * AddToJob is set.
	 */
	public void addToJobSelectedControlPoints(){
		
		List<CatalogPoint> points = Catalogs.getInstance().getCatalogPoints();
		int count = 0;
		for(int i = 0; i < points.size();i++){
			CatalogPoint point = points.get(i);
			if(point.selected == false) continue;
			if(_add_to_job != null){
				Coordinate coord = point.getCoordinateClone();
				ConvertAndFormat point_read = Catalogs.getInstance().getCatalogConvertAndFormat();
				ConvertAndFormat ps = ConvertAndFormat.getInstance();
				if(point_read.getCWS().csid.equals(ps.getCWS().csid) != true){
					point_read.toWGS84(coord);
					ps.toCWS(coord);
				}
				_add_to_job.addToJob(point.name, point.getCode(), point.getComment(), coord);
			}
			count++;
		}
		String current = _add_to_job != null ? _add_to_job.getCurrentJobName() : "";
		showToastLong(String.format(__("%1$d points were added to job %2$s"), count, current));
	}
	
	/**
	 * Confirmation dialog; only the positive button runs the copy, and the other just closes the
	 * dialog.
	 */
	public void askAddToJobSelectedCatalogPoints(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning_catalog);
		builder.setMessage(R.string.add_selected_points_to_job_design_points);
		builder.setPositiveButton(R.string.action_add, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
	    		addToJobSelectedControlPoints();
		    }
		});
		
		builder.setNegativeButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        dialog.dismiss();
		    }
		});
		
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.show();
	}
	
	/**
	 * Spinner adapter for catalogs. The superclass gets an array copy of the list for its item
	 * count, while getView reads the original list and inflates a fresh row on every call.
	 */
	public class CatalogsAdapter extends ArrayAdapter{
        public Context _context;
        public ArrayList _catalogs ;

        public CatalogsAdapter(Context context, ArrayList catalogs) {
            // toArray into a CatalogInfo[] throws ArrayStoreException if any element is not a
            // CatalogInfo.
            super(context, android.R.layout.simple_list_item_1, (CatalogInfo[])catalogs.toArray(new CatalogInfo[0]));
            _catalogs = catalogs;
            _context = context;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService( 
            		Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_catalog_item, parent, false);
           
            if(position >= 0 && position < _catalogs.size()){
            	CatalogInfo info = (CatalogInfo)_catalogs.get(position); 
	            TextView label = (TextView) rowView.findViewById(R.id.textCatalogName);
	            if(label != null){
	            	// Rows with a null entry, or a catalog without a coordinate system, show an
	            	// empty label instead of failing.
	            	String name = info != null ? info.getName() : "";
	            	label.setText(name);
	            }
	            label = (TextView) rowView.findViewById(R.id.textCatalogCS);
	            if(label != null){
	            	String cs = info != null && info.cs != null ? info.cs.toString() : "";
	            	label.setText(cs);
	            }
            }
            return rowView;
        }
    }	

}
