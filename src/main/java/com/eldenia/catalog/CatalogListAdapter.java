/*
 * Builds one list_catalogs row per CatalogInfo showing name, CS, size and date, with a star icon
 * on the current catalog. The row's action button carries the item as its tag for the shared click
 * listener. The list hooks for save/restore key, sort key, distance calculator, current item and
 * delete all delegate to the Catalogs singleton. selectCatalog makes a catalog current and moves
 * its entry to the top.
 */
package com.eldenia.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class CatalogListAdapter extends ListItemAdapter
{
	/**
	 * Overwritten on every getView, so it holds the most recently drawn row, not a selected one.
	 */
	public CatalogInfo _lastItem = null;				// last item bound in getView

	//-----------------------------------------------------------------------------------------
	public CatalogListAdapter (Context context, List list, View.OnClickListener click_listener)
	{
		super(context, R.layout.list_catalogs, list, click_listener);
	}

	//-----------------------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.list_catalogs, parent, false);
		
		TextView textFileName = (TextView)rowView.findViewById(R.id.textFileName);
		TextView textCS = (TextView)rowView.findViewById(R.id.textCS);
		TextView textFileSize = (TextView)rowView.findViewById(R.id.textFileSize);
		TextView textFileDate = (TextView)rowView.findViewById(R.id.textFileDate);

		CatalogInfo item = (CatalogInfo)getItem(position);
		_lastItem = item;
		
		ImageButton buttonAction = (ImageButton)rowView.findViewById(R.id.buttonAction);
		if(buttonAction != null)
		{
			buttonAction.setTag(item);
			buttonAction.setOnClickListener(_click_listener);
		}
		
		String current_catalog_name = Catalogs.getInstance().getCurrentCatalogName();
		// Shows a star when the item's name equals the current catalog name and an info icon
		// otherwise.
		buttonAction.setImageResource(current_catalog_name != null && item.name.equals(current_catalog_name) ? 
									  android.R.drawable.star_big_on : android.R.drawable.ic_dialog_info);
		
		textFileName.setText(item.name);
		
		// Falls back to the WGS84 id when cs is null or its guid is empty.
		CSGUID csid = item.cs != null && item.cs.guid != null && item.cs.guid.length() > 0 ? item.cs : CSFavorite.WGS84GUID();
		textCS.setText(csid.toString());
		
		String strFileDate = "";
		String strFileTime = "";
		String strSize = "";
		try
		{
			strSize = FileTimeAndSizeConversion.formatSizeString(item.filesize);
			
			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			// The formatted time is split on single spaces. Exactly two pieces give the date and
			// the time; any other count leaves both empty.
			String[] pieces_of_time = FileTimeAndSizeConversion.formatTimeString(Long.parseLong(item.filetime), 0, cf.getDateTimeFormat()).split("\\ ");
			strFileDate = pieces_of_time.length == 2 ? pieces_of_time[0] : "";
			strFileTime = pieces_of_time.length == 2 ? pieces_of_time[1] : "";
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		textFileSize.setText(strSize);
		// When both parts are empty the text is a single space.
		textFileDate.setText(strFileDate + " " + strFileTime);
		
		return rowView;
	}
	//-----------------------------------------------------------------------------------------
	@Override
	public String getSaveRestoreItemName()
	{
		return "CatalogInfo";
	}
	//-----------------------------------------------------------------------------------------
	@Override
	public String getSortTypeKey()
	{
		return "Catalogs";
	}
	//-----------------------------------------------------------------------------------------
	@Override
	public IDistanceCalculator getDistanceCalculator()
	{
		return Catalogs.getInstance().getCatalogConvertAndFormat(); 
	}
	//-----------------------------------------------------------------------------------------
	@Override
	public String getCurItemName()
	{
		return Catalogs.getInstance().getCurrentCatalogName();
	}
	//-----------------------------------------------------------------------------------------
	@Override
	public boolean doDeleteItem (ListItem deletedItem)
	{
		return Catalogs.getInstance().deleteCatalog(deletedItem.getName());
	}
	//-----------------------------------------------------------------------------------------
	public void selectCatalog (CatalogInfo item)
	{
		Catalogs.getInstance().setCurrentCatalogName(item.name);

		// Removes only the first entry with the same name, then inserts the item at index 0. If no
		// entry matched, the list grows by one.
		for(int i = 0; i < _items.size(); i++)
		{
			if(((ListItem)_items.get(i)).getName().equals(item.getName()))
			{
				_items.remove(i);
				break;
			}
		}
		_items.add(0, item);
		notifyDataSetChanged();
	}
	//---------------------------------------------------------------------------------------
}
