/*
 * Binds file list items into rows of a sortable list. Each row's layout is chosen from the current
 * view type and the global new-list style. The file name, project folder, status, size, date and
 * time are then filled in. The action button and checkbox share one click listener and carry the
 * row's item as their tag. Deleting an item removes its file on disk, but only when the item is a
 * FileMeta.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.fileparcer.FileMeta;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.IsFileProcessed;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.fortmats.DateTimeFormat;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

public class FileListAdapter extends ListItemAdapter{
	public IsFileProcessed _isFileProcessed;
	public long _timeOffset;
	public FileListAdapter(Context context, List<ListItem> aData,
			IsFileProcessed isProcessed, View.OnClickListener aListener, long aTimeOffset) {
		super(
				context, 
				R.layout.list_receiver_files, 
				aData, 
				aListener);
		_isFileProcessed = isProcessed;
		_timeOffset = aTimeOffset;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		TextView tvFileName, tvStatus, tvFileSize, tvProjName,tvFileDate,tvFileTime;
		View view = null;
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService("layout_inflater");
		DataSource.ViewType viewType = this.getViewType();
		int res = 0;
		// Each view type has two layouts, and this flag picks between them.
		boolean newList = ListWithSortAndSearchActivity.isNewLists();
		if(viewType == DataSource.ViewType.LIST_DETAILS) {
			res = newList?R.layout.list_receiver_files2_list_details2:R.layout.list_receiver_files2_list_details;
		}else if(viewType == DataSource.ViewType.LIST_SHORT) {
			res = newList?R.layout.list_receiver_files2_list_short2:R.layout.list_receiver_files2_list_short;
		}else if(viewType == DataSource.ViewType.ICONS) {
			res = newList?R.layout.list_receiver_files2_icons2:R.layout.list_receiver_files2_icons;
		}else if(viewType == DataSource.ViewType.GRID) {
			res = newList?R.layout.list_receiver_files2_grid2:R.layout.list_receiver_files2_grid;
		}
		// unknown view types get no layout
		if(res != 0)
			view = inflater.inflate(res, parent, false);
		
		if(view == null)
			return null;
		CheckBox state;
        
		ListItem curItem = (ListItem)getItem(position);
		ImageButton buttonAction  = (ImageButton)view.findViewById(R.id.buttonAction);
		if(buttonAction!=null){
			// The shared listener learns which row was pressed from this tag, so the tag must be
			// set before a click can arrive.
			buttonAction.setTag(curItem);
			buttonAction.setOnClickListener(_click_listener);
			// Only a comment equal to BASESTATION gets the base icon; a null or any other comment
			// gets the plain one.
			boolean isBase = curItem.getComment()!=null&&curItem.getComment().equals("BASESTATION");
			buttonAction.setImageResource(isBase?R.drawable.info_base_button:R.drawable.info_button);
		}
		state = (CheckBox)view.findViewById(R.id.checkbox);
        if(state!=null){
        	// The checkbox is hidden unless check mode is on, but it always mirrors the item's
        	// selected state.
        	state.setVisibility(this.isCheckMark()?View.VISIBLE:View.GONE);
    		state.setChecked(curItem.isSelected());
        	state.setTag(curItem);
        	state.setOnClickListener(_click_listener);
        }	

		
		// Only the button and checkbox are null-checked, so every layout chosen above must contain
		// these text views.
		tvFileName = (TextView)view.findViewById(R.id.textFileName);
		tvProjName = (TextView)view.findViewById(R.id.projName);
		tvStatus    = (TextView)view.findViewById(R.id.textIsProcessed);
		tvFileSize = (TextView)view.findViewById(R.id.textFileSize);
		tvFileDate = (TextView)view.findViewById(R.id.textFileDate);
		tvFileTime = (TextView)view.findViewById(R.id.textFileTime);
		
		
		File fName = new File(curItem.getName());
		tvFileName.setText(fName.getName());
		// Shows the grandparent directory as the project, so a/Proj/raw/f.jps shows Proj.
		if(fName.getParent()!=null)
			tvProjName.setText(fName.getParentFile().getParentFile().getName());
		tvStatus.setText(curItem.getStatus());
		
		String fSize = "";
		String fDate = "";
		String fTime = "";
		try{
			fSize = FileTimeAndSizeConversion.formatSizeString(curItem.getSize());
			DateTimeFormat dt = ConvertAndFormat.getInstance().getDateTimeFormat();
			// The formatted time is split on a single space into a date part and a time part; any
			// other count of parts leaves both blank.
			String[] dt_string = FileTimeAndSizeConversion.formatTimeString(curItem.getTime(),dt).split("\\ ");
			if(dt_string.length == 2){
				fDate = dt_string[0];
			}
			if(dt_string.length == 2){
				fTime = dt_string[1];
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		tvFileSize.setText(fSize);
		tvFileDate.setText(fDate);
		tvFileTime.setText(fTime);
		return view;
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// Deletes by the item's full path and reports the result; items of any other type are left
		// alone and report false.
		if(item instanceof FileMeta)
			return FileFunctions.deleteFile(((FileMeta)item).fullName);
		return false;
	}

	@Override
	public String getSortTypeKey() {
		return "JPSFiles";
	}

	@Override
	public String getCurItemName() {
		return "";
	}

    @Override
    public String getSaveRestoreItemName() {
        return "FileMeta";
    }

    @Override
	public IDistanceCalculator getDistanceCalculator() {
		return null;
	}
}
