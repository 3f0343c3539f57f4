/*
 * Binds feature codes to list rows for the sortable list screen. getView inflates one of eight
 * layouts, chosen by the adapter's view type and by whether the new list style is on, then fills
 * the row with the code's image, selection checkbox and text fields. The action button and the
 * checkbox carry the code as their tag and share the listener passed to the constructor, so that
 * listener can tell which code was clicked from the view's tag. Deletion goes straight to the job
 * database through doDeleteItem.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

public class CodesListAdapter extends ListItemAdapter
{
	public JavadActivity _context;
	
	public CodesListAdapter(Context context, 
			 List items, View.OnClickListener click_listener)
	{
		super(context, R.layout.list_codes, items, click_listener);
		// The cast requires the context to be a JavadActivity, and any other Context throws
		// ClassCastException at construction; the activity is kept so getView can get the layout
		// inflater from it.
		_context = (JavadActivity)context;
	}
	
	@Override
	public IDistanceCalculator getDistanceCalculator()
	{
		return ConvertAndFormat.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FeatureCode code = (FeatureCode)getItem(position);
		
		// convertView is not reused: each call inflates a new row from the layout picked below.
		LayoutInflater inflater = 
			(LayoutInflater)_context.getSystemService("layout_inflater");

		View codeView = null;
    	int layout_id = 0;
		// Each of the four view types has an old and a new layout, and isNewLists picks the
		// variant whose name ends in 2.
		if( _viewType == DataSource.ViewType.LIST_DETAILS )
		{
			if( ListWithSortAndSearchActivity.isNewLists() )
				layout_id = R.layout.list_codes_list_details2;
			else
				layout_id = R.layout.list_codes_list_details;
			codeView = inflater.inflate(layout_id, parent, false);
		}
		else if( _viewType == DataSource.ViewType.LIST_SHORT )
		{
			if( ListWithSortAndSearchActivity.isNewLists() )
				layout_id = R.layout.list_codes_list_short2;
			else
				layout_id = R.layout.list_codes_list_short;
			codeView = inflater.inflate(layout_id, parent, false);
		}
		else if( _viewType == DataSource.ViewType.ICONS  )
		{
			if( ListWithSortAndSearchActivity.isNewLists() )
				layout_id = R.layout.list_codes_icons2;
			else
				layout_id = R.layout.list_codes_icons;
			codeView = inflater.inflate(layout_id, parent, false);
		}
		else if( _viewType == DataSource.ViewType.GRID )
		{
			if( ListWithSortAndSearchActivity.isNewLists() )
				layout_id = R.layout.list_codes_grid2;
			else
				layout_id = R.layout.list_codes_grid;
			codeView = inflater.inflate(layout_id, parent, false);
		}

		
		ImageButton buttonAction = 
			(ImageButton)codeView.findViewById(R.id.buttonAction);
		// Layouts without an action button return null here, which is why each optional view is
		// null-checked before use.
		if( buttonAction != null )
		{
			buttonAction.setTag(code);
			buttonAction.setOnClickListener(_click_listener);
		}

		ImageView imageView = 
			(ImageView)codeView.findViewById(R.id.viewAction);

		// The image is found by name: a code named TREE is drawn with TREE.png from the code
		// images folder, and when no such file exists both image views are set to GONE so they
		// take no space in the row.
		File imageFile = 
			new File(FileFunctions.getCodeImagesFolder(), code.name + ".png");
		if( imageFile.exists() )
		{
			Bitmap bitmap = FileFunctions.decodeBitmapFile(imageFile);
			if( buttonAction != null )
				buttonAction.setVisibility(View.VISIBLE);
			if( imageView != null )
				imageView.setVisibility(View.VISIBLE);
			if( buttonAction != null )
				buttonAction.setImageBitmap(bitmap);
			if( imageView != null )
				imageView.setImageBitmap(bitmap);
		}
		else
		{
			if( buttonAction != null )
				buttonAction.setVisibility(View.GONE);
			if( imageView != null )
				imageView.setVisibility(View.GONE);
		}

		CheckBox checkBoxSelect = 
			(CheckBox)codeView.findViewById(R.id.checkbox);
		if( checkBoxSelect != null )
		{
			// The checkbox is shown only in check-mark mode, but its checked state, tag and
			// listener are set in every mode.
			checkBoxSelect.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			checkBoxSelect.setChecked(code.isSelected());
			checkBoxSelect.setTag(code);
			checkBoxSelect.setOnClickListener(_click_listener);
		}

		TextView textName = 
			(TextView)codeView.findViewById(R.id.textName);
		TextView textNumber = 
			(TextView)codeView.findViewById(R.id.textNumber);
		TextView textDescription = 
			(TextView)codeView.findViewById(R.id.textDescription);
		TextView textFields = 
			(TextView)codeView.findViewById(R.id.textFields);

		// These four text views are used without null checks, so every layout chosen above must
		// contain them. Concatenating the number with an empty string makes setText always receive
		// text.
		textName.setText(code.getName());
		textNumber.setText("" + code.number);
		textDescription.setText(code.getComment());
		textFields.setText(code.getFieldString());

		return codeView;
	}

	@Override
	public String getCurItemName()
	{
		return "";
	}

	@Override
	public String getSaveRestoreItemName()
	{
		return "Code";
	}

	@Override
	public String getSortTypeKey()
	{
		return "Code";
	}

	@Override
	public boolean doDeleteItem(ListItem item)
	{
		// The cast assumes the list holds only FeatureCode items; the returned flag is whatever
		// JobDB.deleteCode reports.
		FeatureCode code = (FeatureCode)item;
		return JobDB.getInstance().deleteCode(code);
	}

}
