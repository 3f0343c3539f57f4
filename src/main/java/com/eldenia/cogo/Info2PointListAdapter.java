/*
 * Shows a two-row list for a pair of coordinates: the first row is a header layout, and the second
 * row shows the bearing, the distance and the north, east and height differences from the first
 * point to the second. The constructor converts copies of both points to CWS grid coordinates
 * once. getView computes the values from those copies each time the row is drawn.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;

public class Info2PointListAdapter extends ArrayAdapter {
	public Coordinate _p1;
	public Coordinate _p2;
	public Info2PointListAdapter(Context context, Coordinate p1, Coordinate p2) {
		// The two strings only fix the row count at two; getView picks the layout by position and
		// never displays them.
		super(context, 0, new String[] {"header", "items"});
		_p1 = p1==null?null:p1.clone();
		_p2 = p2==null?null:p2.clone();
		
		ConvertAndFormat cAndF = ConvertAndFormat.getInstance();
		if (_p1!=null) cAndF.toCWSGrid(_p1);
		if (_p2!=null) cAndF.toCWSGrid(_p2);
				
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = (String)getItem(position);

		int layout = position==0?R.layout.info_2point_list_header:R.layout.info_2point_list_items; 
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(layout, parent, false);

			if (position!=0) {
				String s1="---";
				String s2="---";
				String s3="---";
				String s4="---";
				String s5="---";
				
				// With either point missing, every field keeps the --- placeholder.
				if (_p1 != null && _p2 != null) {
					
					ConvertAndFormat cAndF = ConvertAndFormat.getInstance();
					
					// The bearing is turned from radians to degrees before formatting to seconds;
					// the differences are the second point minus the first.
					s1 = cAndF.angleToStringUpToSec(DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(_p1, _p2)));
					s2 = cAndF.heightToStringWithUnits(CoGoMath.InverseTaskDistance(_p1, _p2));
					s3 = cAndF.heightToStringWithUnits(_p2.n()-_p1.n());
					s4 = cAndF.heightToStringWithUnits(_p2.e()-_p1.e());
					s5 = cAndF.heightToStringWithUnits(_p2.h()-_p1.h());
				}
				
				
				
				TextView textBearing = (TextView)view.findViewById(R.id.textBearing);
				TextView textDistance = (TextView)view.findViewById(R.id.textDistance);
				
				TextView textDN = (TextView)view.findViewById(R.id.textDN);
				TextView textDE = (TextView)view.findViewById(R.id.textDE);
				TextView textDH = (TextView)view.findViewById(R.id.textDH);
				
				textBearing.setText(s1);
				textDistance.setText(s2);
				textDN.setText(s3);
				textDE.setText(s4);
				textDH.setText(s5);
			}
			

		return view;
	}

}
