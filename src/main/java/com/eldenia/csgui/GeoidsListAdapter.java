/*
 * Draws the rows of the geoid list and runs the confirm-then-act flows for removing a geoid file
 * or downloading one. getView inflates one of four layouts chosen by view type and the new-lists
 * flag, and setItemControls fills in the name, the vertical system name, the checkbox and the
 * installed star. deleteGeoid and downloadGeoid each build an AlertDialog on the currently active
 * activity and act only when the user confirms; afterwards notifyDataSetChanged redraws the rows,
 * which re-check the file on disk. Installed state is never cached: it is simply whether the
 * geoid's file exists in the external geodata folder.
 */
package com.eldenia.csgui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.csrepository.DownloadResultListener;
import com.eldenia.csrepository.GeoDataUpdater;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

public class GeoidsListAdapter extends ListItemAdapter {

	 public JavadActivity _context;
	 /**
	  * Static, so it is shared by every adapter instance; it is filled lazily in getCurItemName.
	  */
	 public static CSGUID _selectedGeoid;

	public GeoidsListAdapter(Context context, List items, View.OnClickListener listener) {
		super(context,R.layout.list_geoids_detail, items, listener);
		// The constructor requires a JavadActivity and throws ClassCastException for any other
		// Context; that activity supplies the translated strings used in the dialogs.
		_context = (JavadActivity)context;
	}
	
	@Override
	public String getCurItemName() {
		// Filled from the current CWS only while still null; the returned name is the vertical
		// system id of the current target coordinate system.
		if(_selectedGeoid==null)
			_selectedGeoid = ConvertAndFormat.getInstance().getCWS().csid;
		return ConvertAndFormat.getInstance().getCWS().targetcs.vs.csID;
	}
	
	@Override
	public String getSaveRestoreItemName() {
		return "CSFavorite";
	}

	@Override
	public String getSortTypeKey() {
		return "CSFavorites";
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout defaults.
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		GeoidMapListItem item = (GeoidMapListItem)getItem(position);	
		View rowView;
		// Each of the four view types has two layout variants selected by isNewLists; any other
		// view type produces no row.
		if(_viewType==DataSource.ViewType.LIST_DETAILS) {
			rowView = inflater.inflate(ListWithSortAndSearchActivity.isNewLists()?R.layout.list_geoids_detail2:R.layout.list_geoids_detail, parent, false);
		}
		else if(_viewType==DataSource.ViewType.LIST_SHORT) {
			rowView = inflater.inflate(ListWithSortAndSearchActivity.isNewLists()?R.layout.list_geoids_short2:R.layout.list_geoids_short, parent, false);
		}
		else if(_viewType==DataSource.ViewType.ICONS) {
			rowView = inflater.inflate(ListWithSortAndSearchActivity.isNewLists()?R.layout.list_geoids_icons2:R.layout.list_geoids_icons, parent, false);
		}else if(_viewType==DataSource.ViewType.GRID) {
			rowView = inflater.inflate(ListWithSortAndSearchActivity.isNewLists()?R.layout.list_geoids_grid2:R.layout.list_geoids_grid, parent, false);
		}else{
			return null;
		}
		setItemControls(rowView,item);
		return rowView;
	}
	
	
	
	public boolean deleteGeoid(String geoidname,String geoidfilename) {
			
		// When the file does not exist, no dialog is shown and the method still returns true.
		final File geoidfile = new File(FileFunctions.getGeoDataFolderExternal(),geoidfilename);
		if(geoidfile.exists()) {
			
			
			// The dialog needs an active activity, and its absence is the only case that returns
			// false.
			JavadActivity activity = JavadActivity.getActiveContext();
			if(activity==null)
				return false;
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(_context.__("Warning"));
			builder.setMessage(String.format(_context.__("Do you want to remove %s geoid from your device?"), geoidname));
			builder.setPositiveButton(_context.__("Delete"),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only after confirmation, long after deleteGeoid has
						// already returned.
						dialog.dismiss();
	  					FileFunctions.deleteFile(geoidfile);
	  					
	  					JavadActivity activity = JavadActivity.getActiveContext();
	  					if(activity!=null)
	  						activity.showToastShort(String.format(_context.__("File %s has been removed"),geoidfile.getAbsoluteFile()));
	  					// On devices with the Android 11 storage issue, the two geodata folders
	  					// are synced after the removal.
	  					if(FileFunctions.isAndroid11ExternalStorageIssue())
	  						FileFunctions.syncFolders(FileFunctions.getGeoDataFolderExternal(),FileFunctions.getGeoDataFolderInternal());
	  					// Redrawing makes the row re-check the file, so its star disappears.
	  					GeoidsListAdapter.this.notifyDataSetChanged();
							
				}
			});
			builder.setNegativeButton(_context.__("Cancel"),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
				}
			});
			builder.show();
		
		}
		
		
		return true;
	}

	
	@Override
	public boolean doDeleteItem(ListItem item) {
		
		GeoidInfo geoid = ((GeoidMapListItem)item).geoid;
	
		// List-level deletion goes through the same confirmed per-file delete.
		return deleteGeoid(geoid.name,geoid.filename);
	}
	
	public void downloadGeoid(String geoidname,String geoidfilename) {
		// The size is looked up before asking so that the prompt can show it as a readable string.
		long geoidsize = GeoDataUpdater.obtainGeoidSize(geoidfilename);
		 String szstr = FileTimeAndSizeConversion.formatSizeString(geoidsize);
		JavadActivity activity = JavadActivity.getActiveContext();
		if(activity==null)
			return;
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(_context.__("Warning"));
		builder.setMessage(String.format(_context.__("Do you want to download %1$s geoid (of size %2$s) to your device?"), geoidname,szstr));
		builder.setPositiveButton(_context.__("Download"),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The download starts only on confirmation, with a fresh updater and handler for
				// each download; the listener refreshes the rows whether or not it succeeded.
				GeoDataUpdater du = new GeoDataUpdater();
				du.createHandler();
				du.downloadGeoDataBinary(geoidfilename, new DownloadResultListener(){

					@Override
					public void downloadComplete(boolean success) {
						GeoidsListAdapter.this.notifyDataSetChanged();
						
					}
					
				});
						
			}
		});
		builder.setNegativeButton(_context.__("Cancel"),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
			}
		});
		builder.show();
		
	}
	 
	
	public void setItemControls(View rowView, GeoidMapListItem item) {
			
		CSRepository repository = CSRepository.getInstance();
		// The geoid's csid is resolved to its vertical system, whose name fills the type column.
		CSID csid = repository.getVerticalSystemForGeoid(item.geoid.csid);
		
		CheckBox box = (CheckBox) rowView.findViewById(com.eldenia.storage.R.id.checkbox);
		// The checkbox is optional in each layout and is shown only in checkmark mode; its tag
		// holds the item so that the shared click listener knows which row was clicked.
		if (box != null) {
			box.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			box.setChecked(item.isSelected());
			box.setTag(item);
			box.setOnClickListener(_click_listener);

		}
		ImageButton button = (ImageButton) rowView
				.findViewById(R.id.buttonAction);
		ImageView view = (ImageView) rowView.findViewById(R.id.viewAction);
		if (button != null) {
			// The tag lets the shared click listener find the item behind this row's action
			// button.
			button.setTag(item);

			button.setOnClickListener(_click_listener);
		}
		
		File geoidfile = new File(FileFunctions.getGeoDataFolderExternal(),item.geoid.filename);
		// The star is set only when the file exists; otherwise the layout's default image stays in
		// place.
		if(geoidfile.exists()) {
			if (button != null) 
				button.setImageResource(android.R.drawable.star_big_on);
			if(view!=null)
				view.setImageResource(android.R.drawable.star_big_on);
		}

		
		TextView textViewName = (TextView) rowView.findViewById(R.id.textGeoidName);

		TextView textViewType = (TextView) rowView.findViewById(R.id.textGeoidType);
		
		// The name and type views are used without null checks, so every row layout must define
		// both ids.
		textViewName.setText(item.getName());
		textViewType.setText(repository.getCSName(csid));
		
		
	}
}
