/*
 * Builds the list rows for CSMapListItem entries. Each row's layout depends on the view type and
 * the new-lists flag. The current system gets a star, and every other row gets an info icon. The
 * selected id is static, so all adapters share it. Deleting removes the favorite's file but
 * refuses the WGS84 system.
 */
package com.eldenia.csgui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class CoordinateSystemListAdapter extends ListItemAdapter
{
	public JavadActivity _context;

	/**
	 * Static, so every adapter instance and the static setter share one value. getCurItemName
	 * fills it from the current CWS when it is null.
	 */
	public static CSGUID _selectedCS;
	public static void setSelectedCS(CSGUID cs)	{_selectedCS = cs;}
	
	public CoordinateSystemListAdapter(Context context, List points, View.OnClickListener onclick_listener) 
	{
	    super(context, R.layout.list_points, points, onclick_listener);

	    _context = (JavadActivity)context;
	}
	
	@Override
	public boolean doDeleteItem(ListItem item)
	{
		CS cs = ((CSMapListItem)item).getCS();
		// WGS84 can never be deleted; returning false reports that nothing was removed.
		if(cs.csid.equals(CSFavorite.WGS84GUID()))
			return false;
		
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		// A reference frame that points at the system being deleted is cleared first.
		if(cws.getRTCM3CSID() != null && cws.getRTCM3CSID().equals(cs.csid))
			cws.setRefFrame(null, null);
		
		return CSFavorites.getInstance().deleteCSFileInFavorites(cs.csid);
	}
	
	@Override	
	public String getCurItemName()
	{
		// Set only once from the CWS; later CWS changes are not picked up until setSelectedCS is
		// called.
		if(_selectedCS == null)
		{
			ConvertAndFormat cws = ConvertAndFormat.getInstance();
			_selectedCS = cws.getCWS().csid;
		}
		return _selectedCS.toString();
	}

	@Override	
	public IDistanceCalculator getDistanceCalculator()
	{
		IDistanceCalculator dc = ConvertAndFormat.getInstance();
		return dc;
	}
	
	@Override
	public String getSaveRestoreItemName()
	{
		// Fixed keys that name this list's saved state and sort setting.
		return "CSFavorite";
	}
	
	@Override
	public String getSortTypeKey()
	{
		return "CSFavorites";
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// No convertView reuse: every call inflates a new row.
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		CSMapListItem itemLi = (CSMapListItem) getItem(position);
		
		View item = null;
		
		DataSource.ViewType vType = _viewType;
		
		int itemLayout;
		
		if(vType == DataSource.ViewType.LIST_DETAILS)
		{
			if(!ListWithSortAndSearchActivity.isNewLists())
				itemLayout = R.layout.list_cses_detail;
			else
				itemLayout = R.layout.list_cses_detail2;
		}
		else if(vType == DataSource.ViewType.LIST_SHORT)
		{
			if(!ListWithSortAndSearchActivity.isNewLists())
				itemLayout = R.layout.list_cses_short;
			else
				itemLayout = R.layout.list_cses_short2;
		}
		else if(vType == DataSource.ViewType.ICONS)
		{
			if(!ListWithSortAndSearchActivity.isNewLists())
				itemLayout = R.layout.list_cses_icons;
			else
				itemLayout = R.layout.list_cses_icons2;
		}
		else if(vType == DataSource.ViewType.GRID)
		{
			if(!ListWithSortAndSearchActivity.isNewLists())
				itemLayout = R.layout.list_cses_grid;
			else
				itemLayout = R.layout.list_cses_grid2;
		}
		else return null;
		
		item = inflater.inflate(itemLayout, parent, false);
		setItemControls(item, itemLi);

		return item;
	}
	
	public void setItemControls(View item_layout, CSMapListItem item)
	{
		// The checkbox id comes from another package's resources. The tag carries the item, so the
		// shared click listener can tell which row was clicked.
		CheckBox cb = (CheckBox)item_layout.findViewById(com.eldenia.storage.R.id.checkbox);
		if(cb != null)
		{
			cb.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			cb.setChecked(item.isSelected());
			cb.setTag(item);
			// Missing controls are skipped, because not every layout contains all of them.
			cb.setOnClickListener(_click_listener);
		}
		
		ImageButton infoBtn = (ImageButton)item_layout.findViewById(R.id.buttonAction);
		ImageView ivAction = (ImageView)item_layout.findViewById(R.id.viewAction);

		if(infoBtn != null)
		{
			infoBtn.setTag(item);
			infoBtn.setOnClickListener(_click_listener);
		}
		int imResId = 0;
		
		// The currently selected CS is marked with a star
		String selValue = this.getCurItemName();
		// Rows are matched to the selection by the text of their csid.
		String value = item.cs.csid.toString();

		if(selValue != null && value.equals(selValue))
		{
			// The selected row shows a star on both the button and the image. Other rows show the
			// info icon, and their image view gets resource 0.
			imResId = android.R.drawable.star_big_on;
			if(infoBtn != null)
				infoBtn.setImageResource(android.R.drawable.star_big_on);
			
			if(ivAction != null)
				ivAction.setImageResource(imResId);
		}
		else
		{
			if(infoBtn != null)
				infoBtn.setImageResource(android.R.drawable.ic_dialog_info);
			if(ivAction != null)
				ivAction.setImageResource(imResId);
		}

		
		// Unlike the other controls, the name and type fields have no null check.
		TextView txt = (TextView) item_layout.findViewById(R.id.textCSName);
		TextView txtComment = (TextView)item_layout.findViewById(R.id.textCSType);
		
		
		txt.setText(item.getName());
		// The type text is the enum name produced by getComment.
		txtComment.setText(item.getComment());
	}
}
