/*
 * Shows the stored TS points from the JobDB singleton as a list or map screen with sorting and
 * search, and acts on them through numbered actions. The base activity calls updateItemList for
 * the items and the createActionNames… methods for the menus, then hands the chosen id to
 * doMenuActionClicked, which dispatches on it. Import starts ImportPointsActivity with request
 * code 5, and onActivityResult normalises and stores each returned point. Adding to a catalog goes
 * through the static _add_to_catalog hook, which must be set before it is used. Pending JobDB
 * changes are saved on close and before each list reload.
 */
package com.eldenia.storage.gui.old;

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
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.TSPointListAdapter;
import com.eldenia.stringparcer.ExportPointsActivity;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class TSPointsActivity  extends ListWithMapCalendarSortAndSearchActivity{
	/**
	 * Static, so one hook is shared by every instance; while it is null the "Add to catalog"
	 * action is not offered.
	 */
	public static AddToCatalog _add_to_catalog;

	public  static void setAddToCatalog(AddToCatalog add_to_catalog){
		    _add_to_catalog = add_to_catalog;
		}
		
		/**
		 * Shows the failure toast whenever no hook is set, with catalog_name left empty; otherwise
		 * the hook's boolean result picks the message.
		 */
		public void addPointToCatalog(TSPoint point){
			boolean ok = false;
			String catalog_name ="";
			if(_add_to_catalog != null){
				catalog_name = _add_to_catalog.getCurrentCatalogName();
				Coordinate cs = point.getCoordinateClone(); 
				ok = _add_to_catalog.addToCatalog(point.name, point.code, point.description,cs);
			}
			
			Toast.makeText(this, ok ? String.format(__("Point %1$s was successfully added into catalog %2$s"), point.name, catalog_name): 
				  String.format(__("Can't add point %s to catalog!"),point.name), Toast.LENGTH_LONG).show(); 
		}
		
		@Override
		public void closeActivity() {
			// Writes the points back only when JobDB reports a change.
			JobDB db_local = JobDB.getInstance();
			if ( db_local.isTSPointChanged())
		    db_local.saveTSPoints();
		}
		
		@Override
		public void createActionNamesAndIds(ListItem li,ArrayList actionNames, ArrayList actionIds) {
			 actionNames.add(__("View/Edit point"));
			 actionIds.add(1);
			 actionNames.add(String.format(__("Delete point %s"), li.getName()));
			 actionIds.add(2);
			 // Hidden while the map is already on screen.
			 if(!isOnMapNow()){
			   actionNames.add(__("View on Map"));
			   actionIds.add(3);
			 }
			 DataSource da = getAdapter();
			 int full= da.getAllItems().size();
			 int filtered= da.getItems().size();
			 // With 120 points and 30 left after filtering, this offers "Delete 30 filtered points
			 // (of 120)"; with no filter the two counts match and the entry is left out.
			 if(full != filtered){
			   actionNames.add(String.format(__("Delete %1$d filtered points (of %2$d)"),filtered,full));
			   actionIds.add(5); 
			 }

			 // Offered only in check-mark mode and only when at least one item is checked.
			 if(da.isCheckMark()){
		      int selected_count =	da.getSelectedItems().size();
		      if(selected_count>0){
				   actionNames.add(String.format(__("Delete %1$d selected points (of %2$d)"),selected_count,full));
				   actionIds.add(6); 
		      }
			 }
			 
			 if(_add_to_catalog != null){
			   actionNames.add(String.format(__("Add to catalog %s"),_add_to_catalog.getCurrentCatalogName()));
			   actionIds.add(7);
			 }
			 actionNames.add(__("Close"));
			 actionIds.add(8);
		}
		
		@Override
		public void createActionNamesAndIdsAndBitmaps(ListItem li,
				ArrayList actionNames, ArrayList actionIds,
				ArrayList actionBitmaps) {
			 // Compact icon variant with three parallel lists; its Delete uses id 6, which is the
			 // delete-selected action, not 2.
			 actionNames.add(__("Edit"));
			 actionIds.add(1);
			 actionBitmaps.add(R.drawable.list_edit);
			 
			 if(!isOnMapNow()){
			   actionNames.add(__("Map"));
			   actionIds.add(3);
			   actionBitmaps.add(R.drawable.list_to_map);
			 }
			     
			   actionNames.add(__("Delete"));
			   actionIds.add(6); 
			   actionBitmaps.add(R.drawable.list_delete);
		}
		
		@Override
		public ListItemAdapter createItemAdapter(List items) {
			return new TSPointListAdapter(this,items,this);
		}
		
		  /**
		   * Do Edit TS point
		   * @param item item to be edited
		   * */
		  @Override
		  public boolean doEditItem(ListItem item) {
		     // Goes through action id 1 so that a direct edit and the menu edit share one path.
		     doMenuActionClicked(1,item);
		     return true;
		  };

		  /**
		   * ((Should be implemented!!!))! Edit TS point
		   * @param point item to be edited
		   * */
		  public void editPoint(TSPoint point){};
		  
		  /**
		   * Perform action on TS point
		   * @param action_id action id
		   * @param item TS point
		   * */
		  @Override
		  public void doMenuActionClicked(int action_id, ListItem item) {
			    // The cast relies on the list holding TSPoint objects, as updateItemList supplies.
			    TSPoint point =(TSPoint)item;
			  switch (action_id) {

			    case 3:
			    	 // Switches to the map view before zooming to the point.
			    	 switchToMap();
			    	 zoomToPoint(point);
			      break;
			    case 7:
			      addPointToCatalog(point);
			      break;
			    case 1:
			      editPoint(point);
			      break;
			    case 2:
			      askToDeleteOneItem(item);
			      break;
			    case 5:
			      askToDeleteAllFiltered();
			      break;
			    case 6:
				      askToDeleteAllSelected();
				      break;
			  }

			}
		  
		@Override
		public String getConvertAndFormatXml() {
			return ConvertAndFormat.getInstance().getCWS().xml;
		}
		

		@Override
		public SortImageButtonItem[] getSortDownImageButtonItems() {
			 // Each sort key uses the same number in both arrays, with the sign giving direction:
			 // name is 1 ascending and -1 descending; 3 is not used.
			 SortImageButtonItem[] sortDesc= {
			           new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_down,    -1),
			           new SortImageButtonItem(R.string.string_type_sort,R.drawable.image_sort_type_down,    -2),
			           new SortImageButtonItem(R.string.string_time_sort,R.drawable.image_sort_time_down,    -4),
			           new SortImageButtonItem(R.string.string_code_sort,R.drawable.image_sort_code_down,    -5),
			           new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_down,    -6)
			     };
			return sortDesc;
		}

		@Override
		public SortImageButtonItem[] getSortUpImageButtonItems() {
			SortImageButtonItem[] sortAsc={
			          new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_up,    1),
			          new SortImageButtonItem(R.string.string_type_sort,R.drawable.image_sort_type_up,    2),
			          new SortImageButtonItem(R.string.string_time_sort,R.drawable.image_sort_time_up,    4),
			          new SortImageButtonItem(R.string.string_code_sort,R.drawable.image_sort_code_up,    5),
			          new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_up,    6)
			     };
			return sortAsc;
		}

		@Override
		public EditText getFilterEditText() {
			return (EditText)findViewById(R.id.inputSearch);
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
		public View getListViewScroll() {
			  return findViewById(R.id.listViewScroll);
		}
		

		@Override
		public List updateItemList() {
			JobDB db_local = JobDB.getInstance();
			// Saves pending changes before reading the modifiable point list again.
			if ( db_local.isTSPointChanged()) db_local.saveTSPoints();
			return ListConverter.convertToListItemArrayList(db_local.getTSPointsModifiable());
		}

		@Override
		public String getItemName() {
			return __("TS point");
		}
		
		@Override
		public String getItemsName() {
			return __("TS points");
		}
		
		  @Override
		  public void onActivityResult(int requestCode, int resultCode, Intent data) {

		    // See which child activity is calling us back.
		    switch (requestCode) {

		    // Matches the request code used for the import intent in onOptionsItemSelected.
		    case 5:
		      if (resultCode == RESULT_OK) {
		       data.getParcelableArrayListExtra("ResultArray");
		       // The imported points come from ImportPointsActivity's static result, not from the
		       // intent.
		       ArrayList<TSPoint>  ar_back = ImportPointsActivity.getResultArray();
		       if(ar_back != null){
		    	  JobDB db = JobDB.getInstance(); 
		    	  ConvertAndFormat caf = ConvertAndFormat.getInstance();
		    	  CSGUID defGUID= caf.getCWS().csid;
		    	  // If the importer sent no "SelectedCS" extra, each coordinate is tagged with the
		    	  // working system's csid.
		    	  boolean selected_coordinate_system = data.hasExtra("SelectedCS");
		    	  for(TSPoint point: ar_back){
		  			Coordinate cs = point.getCoordinateClone(); 
		  			if(!selected_coordinate_system) cs.csid = defGUID;
		  			// NaN components become 0 both before and after toCWS, so a point with no
		  			// height (c[2] NaN) is stored with height 0.
		  			if(Double.isNaN(cs.c[0])) cs.c[0] = 0.0;
		  			if(Double.isNaN(cs.c[1])) cs.c[1] = 0.0;
		  			if(Double.isNaN(cs.c[2])) cs.c[2] = 0.0;
		  			caf.toCWS(cs);
		  			if(Double.isNaN(cs.c[0])) cs.c[0] = 0.0;
		  			if(Double.isNaN(cs.c[1])) cs.c[1] = 0.0;
		  			if(Double.isNaN(cs.c[2])) cs.c[2] = 0.0;
				
		  			caf.toWGS84(cs.clone());
		  			// The coordinate checked after conversion is the one set on the point and
		  			// stored in JobDB.
		  			point.setCoordinates(cs);
		  			db.storeTSPoint(point);
				
		  			}
		       
		     }
		      }
		      break;
		    }

		    // The superclass also receives every result, including code 5.
		    super.onActivityResult(requestCode, resultCode, data);
		  }

		  @Override
		  public void onCreate(Bundle savedInstanceState) {
			   super.onCreate(savedInstanceState,R.layout.activity_ts_points);
		  }
		  
		@Override
		  public boolean onCreateOptionsMenu(Menu menu) {
		    // Inflate the menu; this adds items to the action bar if it is present.
		      return super.onCreateOptionsMenu(menu, R.menu.ts_points);
		  }
		

		  @Override
		  public boolean onOptionsItemSelected(MenuItem item) {
		    int id = item.getItemId();

		    // if Import button is pressed - import points
		    if (id == R.id.action_import) {
		      Intent intent = new Intent(this, ImportPointsActivity.class);
		      // Tells the importer which class to build for each point.
		      intent.putExtra("ClassType", TSPoint.class.getName()); 
		      startActivityForResult(intent, 5);
		      return true;
		    }

		    if (id == R.id.action_export) {
		      Intent intent = new Intent(this, ExportPointsActivity.class);
		      intent.putExtra("ReflectionClass", "com.eldenia.storage.TSPoint");
		      List<TSPoint> rawArray = JobDB.getInstance().getTSPoints();
		      // Export data is passed through a static setter; the intent carries only the class
		      // name and an empty bundle.
		      ExportPointsActivity.setObjectsForExport(rawArray,ConvertAndFormat.getInstance(), JobDB.getInstance());
		        // Pack data into the Intent
		        Bundle bundle = new Bundle();
		        intent.putExtras(bundle);
		        // Make transition
		        startActivity(intent);
		      return true;
		    }
		    return super.onOptionsItemSelected(item);
		    }		
		  
	  @Override
	  public void onResume() {
	    super.onResume();
	  }

		
}
