/*
 * Renders survey objects as rows that compare each point's stored position with the same position
 * shifted by geodetic offsets given at construction. Only objects of type OBJECT_POINT are filled
 * in; any other object gets a freshly inflated blank row. For each point, both coordinates are
 * converted with ConvertAndFormat and formatted into north, east and up strings. As in the base
 * adapter, a non-null _filtered_points replaces _points for count and lookup.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;

import java.util.ArrayList;

public class VBRTKPointListAdapter extends ArrayAdapter
{
	public final Context _context;
	public SurveyObject _lastPoint = null;
	public ArrayList _points = null;
	public ArrayList _filtered_points = null;
	public View.OnClickListener _click_listener = null;
	/**
	 * These offsets are added in lat/lon/alt space before any conversion, not in grid units.
	 */
	public double _dLat = 0.0;
	public double _dLon = 0.0;
	public double _dAlt = 0.0;

	public VBRTKPointListAdapter(Context context, ArrayList points, double dLat, double dLon, double dAlt, View.OnClickListener click_listener)
	{
		super(context, R.layout.list_vbrtk_point, points);
		_context = context;
		_points = points;
		_click_listener = click_listener;
		_dLat = dLat;
		_dLon = dLon;		
		_dAlt = dAlt;
	}

	@Override
	public int getCount()
	{
		return getPoints().size();
	}

	@Override
	public SurveyObject getItem(int position)
	{
		// The cast requires every list entry to be a SurveyObject.
		return (SurveyObject) getPoints().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public ArrayList getPoints()
	{
		if (_filtered_points != null)
			return _filtered_points;
		else
			return _points;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is ignored.
		View rowView = inflater.inflate(R.layout.list_vbrtk_point, parent, false);

		SurveyObject so_item = getItem(position);
		// Objects of any other type return the row as inflated, with no text set and no listener
		// attached.
		if ( so_item.objectType == SurveyObject.EObjectType.OBJECT_POINT )
		{
			SurveyPoint point = (SurveyPoint) so_item;
			// This holds the most recently rendered point, not a selected one.
			_lastPoint = point;

			// setup click listener
			ImageButton buttonAction = (ImageButton) rowView.findViewById(R.id.buttonAction);
			if ( buttonAction != null )
			{
				// The tag carries the SurveyPoint itself, so a listener can act on that row's
				// point.
				buttonAction.setTag(point);
				buttonAction.setOnClickListener(_click_listener);
			}

			
			TextView textPointName = (TextView) rowView.findViewById(R.id.textPointName);
			
			TextView textPointNorthOrigin = (TextView) rowView.findViewById(R.id.textPointNorthOrigin);
			TextView textPointEastOrigin = (TextView) rowView.findViewById(R.id.textPointEastOrigin);
			TextView textPointUpOrigin = (TextView) rowView.findViewById(R.id.textPointUpOrigin);
			
			TextView textPointNorthResult = (TextView) rowView.findViewById(R.id.textPointNorthResult);
			TextView textPointEastResult = (TextView) rowView.findViewById(R.id.textPointEastResult);
			TextView textPointUpResult = (TextView) rowView.findViewById(R.id.textPointUpResult);
			
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			Coordinate originCoordinate = point.position.getCoordinateLatLon();
			// The result is the origin plus the offsets; for example, an origin lat of 10.0 with
			// _dLat 0.5 gives 10.5. Height comes from alt() here.
			Coordinate resultCoordinate = Coordinate.WGS84Coordinate(originCoordinate.lat() + _dLat,  originCoordinate.lon() + _dLon, originCoordinate.alt() + _dAlt);

			// The return values are ignored, so the strings are formatted whether or not the
			// conversion succeeds.
			caf.toCWS(originCoordinate);
			caf.toCWS(resultCoordinate);
			
			String originStrings[] = caf.coordinateToStrings(originCoordinate);
			String resultStrings[] = caf.coordinateToStrings(resultCoordinate);

			textPointName.setText( point.name );
			
			// Each field falls back to an empty string when the array is null or too short; for
			// example, with only two strings the Up field stays empty.
			textPointNorthOrigin.setText( originStrings != null && originStrings.length > 0 ? originStrings[0] : "");
			textPointEastOrigin.setText( originStrings != null && originStrings.length > 1 ? originStrings[1] : "");
			textPointUpOrigin.setText( originStrings != null && originStrings.length > 2 ? originStrings[2] : "");
			
			textPointNorthResult.setText( resultStrings != null && resultStrings.length > 0 ? resultStrings[0] : "");
			textPointEastResult.setText( resultStrings != null && resultStrings.length > 1 ? resultStrings[1] : "");
			textPointUpResult.setText( resultStrings != null && resultStrings.length > 2 ? resultStrings[2] : "");
		}

		return rowView;
	}
}
