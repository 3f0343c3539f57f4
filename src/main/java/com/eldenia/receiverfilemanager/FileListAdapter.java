/*
 * Renders receiver file entries for a sortable, searchable list. It picks a row layout from the
 * current view type and from whether the new list style is on. Each row shows the file's last path
 * segment, the name of its grandparent directory, a status string, a formatted size, and the item
 * time split into date and hour:minute. Checkbox and action-button clicks go to the shared click
 * listener, with the ListItem as the view tag. Deleting an item is passed to ReceiverModel using
 * the item's name.
 */
package com.eldenia.receiverfilemanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.IsFileProcessed;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.fortmats.DateTimeFormat;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

public class FileListAdapter extends ListItemAdapter {

	public long _timeOffset;
	public IsFileProcessed _isFileProcessed;
	/**
	 * When true, the action button shows the base-variant info icon instead of the plain one.
	 */
	public boolean _isBase;
	/**
	 * When true, every file name is drawn in red, whatever the theme.
	 */
	public boolean _isDeletedFiles;

	public FileListAdapter(Context context, List<ListItem> listItems, IsFileProcessed isFileProcessed,
			View.OnClickListener click_listener, long timeOffset, boolean isBase, boolean isDeletedFiles) {
		super(context, R.layout.list_receiver_files, listItems, click_listener);
		_isFileProcessed = isFileProcessed;
		_timeOffset = timeOffset;
		_isBase = isBase;
		_isDeletedFiles = isDeletedFiles;
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		return ReceiverModel.getInstance().deleteReceiverFile(item.getName());
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return null;
	}

	@Override
	public String getSaveRestoreItemName() {
		return "ReceiverFileInfo";
	}

	@Override
	public String getSortTypeKey() {
		return "ReceiverFiles";
	}

    @Override
	public View getView(int position, View view, ViewGroup parent) {
    	String fileDate = "";
    	String fileTime = "";
		String fileSize = "";

    	LayoutInflater inflater = (LayoutInflater) _context
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        ListItem item = getItem(position);
        
        DataSource.ViewType viewType = getViewType();
        
        // A new row is inflated on every call; the recycled view argument is never reused.
        View rowView = null;
        
        if (viewType == DataSource.ViewType.LIST_DETAILS) {
			int layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_receiver_files3_list_details2 : R.layout.list_receiver_files3_list_details;
        	rowView = inflater.inflate(layout, parent, false);
        } else
        if (viewType == DataSource.ViewType.LIST_SHORT) {
			int layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_receiver_files3_list_short2 : R.layout.list_receiver_files3_list_short;
			rowView = inflater.inflate(layout, parent, false);
		} else
        {
        	if (viewType == DataSource.ViewType.ICONS){
				int layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_receiver_files3_icons2 : R.layout.list_receiver_files3_icons;
				rowView = inflater.inflate(layout, parent, false);		
        	}else
        		if (viewType == DataSource.ViewType.GRID){
					int layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_receiver_files3_grid2 : R.layout.list_receiver_files3_grid;
					rowView = inflater.inflate(layout, parent, false);
        		}
        }
        
        // A view type outside the four handled cases leaves no layout, so no row is returned.
        if (rowView == null)
        	return null;
        
        // Some layouts lack the checkbox or the action button, hence the null checks. The tag
        // carries the item so the shared listener can tell which row was clicked.
        CheckBox chkBox = (CheckBox)rowView.findViewById(R.id.checkbox);
        if (chkBox != null){
	        chkBox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
	        chkBox.setChecked( item.isSelected() );
	        chkBox.setTag(item);
	        chkBox.setOnClickListener(_click_listener);
        }
        
        ImageButton infoButton = (ImageButton)rowView.findViewById(R.id.buttonAction);
        if (infoButton != null){
	        infoButton.setTag(item);
	        infoButton.setOnClickListener(_click_listener);
	        infoButton.setImageResource(_isBase ? R.drawable.info_base_button : R.drawable.info_button);
        }
        
		TextView textFileName = (TextView) rowView.findViewById(R.id.textFileName);
		TextView textProjName = (TextView) rowView.findViewById(R.id.projName);
        TextView textIsProcessed = (TextView) rowView.findViewById(R.id.textIsProcessed);
        TextView textFileSize = (TextView) rowView.findViewById(R.id.textFileSize);
        TextView textFileDate = (TextView) rowView.findViewById(R.id.textFileDate);
        TextView textFileTime = (TextView) rowView.findViewById(R.id.textFileTime);

		// The item name is treated as a path; only its last segment is displayed as the file name.
		File file = new File(item.getName());
        textFileName.setText(file.getName());

		// The project label is the grandparent directory's name, so "proj/raw/f.log" shows "proj".
		if (file.getParent() != null){
			File fileParent = file.getParentFile();
			File fileTwoParent = fileParent.getParentFile();
			textProjName.setText(fileTwoParent.getName());
		}

        String fileStatus = item.getStatus();
		textIsProcessed.setText(fileStatus);
		
		try {
			fileSize = FileTimeAndSizeConversion.formatSizeString(item.getSize());

			// The formatted time is split on a space and used only if exactly two parts result,
			// giving date and time. Any other shape leaves both blank.
			String fileDateTime = FileTimeAndSizeConversion.formatTimeString(item.getTime(), new DateTimeFormat());
			String[] fileDateTimeArray = fileDateTime.split("\\ ");
			
			if (fileDateTimeArray.length == 2){
				fileDate = fileDateTimeArray[0];
				fileTime = removeSeconds(fileDateTimeArray[1]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
        textFileSize.setText(fileSize);        
		textFileDate.setText(fileDate);
		textFileTime.setText(fileTime);
		
		boolean isDark = ThemeUtils.isBlackTheme();
		// The red marker for deleted files overrides the theme colour; otherwise white on the dark
		// theme and black on the light one.
		textFileName.setTextColor( _isDeletedFiles ? Color.RED : (isDark ? Color.WHITE : Color.BLACK) );

        return rowView;
	}
	
	/**
	 * Cuts everything from the last colon onward, so "12:34:56" becomes "12:34". A string with no
	 * colon, or with its only colon at index 0, is returned unchanged.
	 */
	public String removeSeconds(String src){
		int idx = src.lastIndexOf(':');
		return (idx > 0) ? src.substring(0, idx) : src;
	}
}
