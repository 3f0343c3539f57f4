/*
 * Shows processed HybridRTKItem results as rows with a use checkbox, point and file names, antenna
 * id and height, and north, east and up coordinates. Only the checkbox writes back: a shared
 * listener finds the row's item through the checkbox tag and sets its selected flag. Coordinates
 * are converted and formatted for display, with ± RMS suffixes when the item has them, and are
 * drawn in red when the solution is not fixed. Rows without a coordinate show dashed placeholders.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SurveyObject;

import java.util.ArrayList;

public class HybridRTKResultListAdapter extends ArrayAdapter<HybridRTKItem>{
	
	public final Context _context;
	public ArrayList<HybridRTKItem> _items;
	public ArrayList<HybridRTKItem> _filtered_items;
	public OnClickListener _onClickListenerUse;
	
	public SurveyObject _lastPoint = null;
	
	public HybridRTKResultListAdapter(Context context, ArrayList<HybridRTKItem> items_) {
		super(context, R.layout.list_hybrid_rtk_result,items_);
				_context = context;
		this._items = items_;
		_onClickListenerUse = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v instanceof CheckBox){
					CheckBox cb = (CheckBox)v;
					HybridRTKItem item = (HybridRTKItem)v.getTag();
					if(item != null)
						item.setSelected(cb.isChecked());
				}
			}
		};

	}
	@Override
	public int getCount() {
		return this.getItems().size();
	}

	@Override
	public HybridRTKItem getItem(int i) {

		return this.getItems().get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<HybridRTKItem> getItems()
	{
		// A non-null filtered list takes precedence over _items, and getCount and getItem both
		// read through this method.
		if(this._filtered_items != null)
			return this._filtered_items;
		else
			return this._items;
	}

	@Override
	public View getView(int i, View v, ViewGroup viewGroup) {

		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call, and the convertView argument is not reused.
		v = inflater.inflate(R.layout.list_hybrid_rtk_result, viewGroup, false);
		HybridRTKItem item = this.getItem(i);
		
		ConvertAndFormat conv = ConvertAndFormat.getInstance();

		CheckBox cb = (CheckBox)v.findViewById(R.id.checkBoxUse);
		cb.setTag(item);
		cb.setChecked(item.isSelected());
		cb.setOnClickListener(_onClickListenerUse);
		
		
		TextView v1 = (TextView)v.findViewById(R.id.textPointName);
		v1.setTag(item);		
		v1.setText(item.point_name);
		
		TextView v2 = (TextView)v.findViewById(R.id.textFileName);
		v2.setText(item.fullName.getName());
		
		v2 = (TextView)v.findViewById(R.id.textAntennaId);
		v2.setText(item.settings.antennaID);

		v2 = (TextView)v.findViewById(R.id.textAntennaHeight);
		v2.setText(item.settings.getAntennaHeight());
		
		TextView tN = (TextView)v.findViewById(R.id.textPointNorth);
		TextView tE = (TextView)v.findViewById(R.id.textPointEast);
		TextView tU = (TextView)v.findViewById(R.id.textPointUp);
		// Black is the default, so both the placeholder dashes and fixed solutions stay black; red
		// is set only for an existing coordinate that is not fixed.
		int color = Color.BLACK;
		if(item.coordinate != null){
			// toCWS is applied to the result of clone(), not to item.coordinate itself.
			Coordinate cc = item.coordinate.clone();
			conv.toCWS(cc);
			String[]scc = conv.coordinateToStrings(cc);
			// Short names and value strings are indexed 0, 1 and 2 for north, east and up, and the
			// three text views below rely on that order.
			String[]s = conv.getShortCoordinateNamesForCS(cc.csid);
			
			String sf0 = "";
			String sf1 = "";
			String sf2 = "";
			
			// Each suffix is a space, a plus-minus sign and the RMS formatted with units; without
			// RMS the suffixes stay empty, so only name and value are shown.
			if(item.hasRMS){
				sf0 = " \u00B1" + conv.heightToStringWithUnits(item.rms_n);
				sf1 = " \u00B1" + conv.heightToStringWithUnits(item.rms_e);
				sf2 = " \u00B1" + conv.heightToStringWithUnits(item.rms_h);
			}
			
			tN.setText(s[0] + ":" + scc[0] + sf0);
			tE.setText(s[1] + ":" + scc[1] + sf1);
			tU.setText(s[2] + ":" + scc[2] + sf2);
			if(!item.isFixed)
				color = Color.RED;
		} else{
			tN.setText("   ---------   ");
			tE.setText("   ---------   ");
			tU.setText("   ---------   ");
		} 	
		
		tN.setTextColor(color);
		tE.setTextColor(color);
		tU.setTextColor(color);
		
		return v;
	}

}
