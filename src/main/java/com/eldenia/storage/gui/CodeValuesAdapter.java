/*
 * List adapter that renders each ListItem as a row from list_code_value, with an optional type
 * prefix and an image looked up by item name. It also supplies the fixed keys and helpers that
 * DataSource asks for.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;

public class CodeValuesAdapter extends DataSource {
	/**
	 * When true, each title is prefixed with the item's database type, a comma and a space, before
	 * the name.
	 */
	public boolean _isViewNumber;
	public JavadActivity _context;

	public CodeValuesAdapter(JavadActivity context, ArrayList<ListItem> items){
		super(context,R.layout.list_code_value,items);
		_isViewNumber = true;
		_context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater= (LayoutInflater) _context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is not reused.
		View rowView= inflater.inflate(R.layout.list_code_value, parent, false);

		ListItem rec = this.getItem(position);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.textView);
		txtTitle.setText((_isViewNumber ? rec.getDbType() + ", " : "") + rec.getName());

		String codeName=rec.getName();
		ImageView v = (ImageView) rowView.findViewById(R.id.item_image);
		if (v!=null) {
			v.setTag(rec);
		}

		// The image is looked for as the item name plus .png in the code images folder and is
		// shown only if that file exists.
		File imageFile = new File(FileFunctions.getCodeImagesFolder(),codeName + ".png");
		if (imageFile.exists()) {
			Bitmap bgimage = FileFunctions.decodeBitmapFile(imageFile);
			v.setImageBitmap(bgimage);
		}

		return rowView;
	}

	@Override
	public String getSaveRestoreItemName() {
		// Same key as getSortTypeKey, so saved state and sort choice share the CodeValues name.
		return "CodeValues";
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	@Override
	public String getSortTypeKey() {
		return "CodeValues";
	}

	@Override
	public boolean doDeleteItem(ListItem rec) {
		// Returns false without deleting anything.
		return false;
	}

	@Override
	public String getCurItemName() {
		return null;
	}

}
