/*
 * Binds complex map objects (polylines, polygons, arcs, circles and texts) to list rows and
 * computes the figures shown for them. getView inflates a layout for the current view type and
 * hands the row and its object to setItemControls. That method picks labels and values by object
 * type and calls getPerimeter and getArea. Both helpers convert each vertex to the converter's
 * grid before measuring, and distances come from InverseTaskDistance3D. The static helpers for
 * color and type names are also used elsewhere, for example in the circle editor's header.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSComplexObject.ComplexObjectType;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

public class ComplexObjectListAdapter extends ListItemAdapter
{
	public JavadActivity _context;
	
	/**
	 * Set to the last VSComplexObject bound in getView, so it follows the most recently drawn row
	 * rather than a user selection.
	 */
	public VSComplexObject _lastObject = null;
	
	/**
	 * Straight-line distance across east, north and height, read from c[0], c[1] and c[2]; for
	 * example, (0,0,0) to (3,4,0) gives 5.
	 */
	public static double InverseTaskDistance3D(Coordinate C1, Coordinate C2) {
		double dE = (C2.c[0] - C1.c[0]);
		double dN = (C2.c[1] - C1.c[1]);
		double dH = (C2.c[2] - C1.c[2]);

		return Math.sqrt(dN * dN + dE * dE + dH * dH);
	}
	
	public static String colorToString(int color)
	{
		// Only the eleven standard Color constants get names. Any other color falls back to its
		// signed decimal int, so opaque colors print as negative numbers.
		if( color == Color.WHITE )
			return "White";
		else if( color == Color.BLACK )
			return "Black";
		else if( color == Color.RED )
			return "Red";
		else if( color == Color.BLUE )
			return "Blue";
		else if( color == Color.GREEN )
			return "Green";
		else if( color == Color.GRAY )
			return "Gray";
		else if( color == Color.DKGRAY )
			return "DkGray";
		else if( color == Color.LTGRAY )
			return "LtGray";
		else if( color == Color.CYAN )
			return "Cyan";
		else if( color == Color.MAGENTA )
			return "Magenta";
		else if( color == Color.YELLOW )
			return "Yellow";
		else
			return "" + color;
	}

	public static String complexObjectType2String(ComplexObjectType polygonType)
	{
		// Any type not listed here maps to an empty label.
		switch(polygonType)
		{
			case CO_POLYLINE:
				return "Polyline";
			case CO_POLYGON:
				return "Polygone";
			case CO_CIRCLE:
				return "Circle";
			case CO_TEXT:
				return "Text";
			case CO_ARC:
				return "Arc";
			case CO_POINT_LIST:
				return "Point List";
			default:
				return "";
		}
	}

	public ComplexObjectListAdapter(Context context,
		 List items, View.OnClickListener click_listener)
	{
		super(context, R.layout.list_complex_objects, items, click_listener);
		// The context must be a JavadActivity; besides the inflater, its __ method supplies the
		// vertex-count suffix.
		_context = (JavadActivity)context;
	}
	
	@Override
	public IDistanceCalculator getDistanceCalculator()
	{
		return ConvertAndFormat.getInstance();
	}

	@Override
	public String getSaveRestoreItemName()
	{
		return "RTKBase";
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = 
			(LayoutInflater)_context.getSystemService("layout_inflater");
		
		View itemView = null;
    	int layout_id = 0;
		// Uses the same old-or-new layout choice per view type as the codes adapter; convertView
		// is never reused, so each call inflates a new row.
		if( getViewType() == DataSource.ViewType.LIST_DETAILS )
		{
			if( ListWithSortAndSearchActivity.isNewLists() )
				layout_id = R.layout.list_complex_objects_list_details2;
			else
				layout_id = R.layout.list_complex_objects_list_details;
			itemView = inflater.inflate(layout_id, parent, false);
		}
		else if( getViewType() == DataSource.ViewType.LIST_SHORT )
		{
			if( ListWithSortAndSearchActivity.isNewLists() )
				layout_id = R.layout.list_complex_objects_list_short2;
			else
				layout_id = R.layout.list_complex_objects_list_short;
			itemView = inflater.inflate(layout_id, parent, false);
		}
		else if( getViewType() == DataSource.ViewType.ICONS  )
		{
			if( ListWithSortAndSearchActivity.isNewLists() )
				layout_id = R.layout.list_complex_objects_icons2;
			else
				layout_id = R.layout.list_complex_objects_icons;
			itemView = inflater.inflate(layout_id, parent, false);
		}
		else if( getViewType() == DataSource.ViewType.GRID )
		{
			if( ListWithSortAndSearchActivity.isNewLists() )
				layout_id = R.layout.list_complex_objects_grid2;
			else
				layout_id = R.layout.list_complex_objects_grid;
			itemView = inflater.inflate(layout_id, parent, false);
		}

		
		VSComplexObject complex_object = null;

		ListItem item = getItem(position);
		// Rows for items that are not complex objects are returned inflated but left unfilled.
		if( item != null && item instanceof VSComplexObject )
		{
			complex_object = (VSComplexObject)item;
			_lastObject = complex_object;		
		
			if( itemView != null )
			{
				setItemControls(itemView, complex_object);
			}
		}
		
		return itemView;
	}

	public void setItemControls(View rowView, 
			VSComplexObject complexObject)
	{
		CheckBox checkBoxSelect = 
			(CheckBox)rowView.findViewById(R.id.checkbox);
		if( checkBoxSelect != null )
		{
			checkBoxSelect.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			checkBoxSelect.setChecked(complexObject.selected);
			checkBoxSelect.setTag(complexObject);
			checkBoxSelect.setOnClickListener(_click_listener);
		}

		ImageButton buttonAction = 
			(ImageButton)rowView.findViewById(R.id.buttonAction);
		if( buttonAction != null )
		{
			buttonAction.setTag(complexObject);
			buttonAction.setOnClickListener(_click_listener);
		}

		TextView textId = (TextView)rowView.findViewById(R.id.textId);
		
		TextView textType = (TextView)rowView.findViewById(R.id.textType);
		
		TextView textPointCountTitle = 
			(TextView)rowView.findViewById(R.id.textPointCountTitle);
		TextView textPointCount = 
			(TextView)rowView.findViewById(R.id.textPointCount);
		
		TextView textAreaTitle = 
			(TextView)rowView.findViewById(R.id.textAreaTitle);
		TextView textArea = 
			(TextView)rowView.findViewById(R.id.textArea);
		
		TextView textPerimeterTitle = 
			(TextView)rowView.findViewById(R.id.textPerimeterTitle);
		TextView textPerimeter = 
			(TextView)rowView.findViewById(R.id.textPerimeter);
		
		ConvertAndFormat cfconverter =	ConvertAndFormat.getInstance();
		
		textId.setText("" + complexObject.dbid);
		textType.setText(complexObjectType2String(complexObject.type));
		// Polylines and polygons share this branch. is_polygon only decides whether the perimeter
		// includes the closing segment, while getArea always treats the vertices as a closed ring.
		if( complexObject.type == ComplexObjectType.CO_POLYLINE ||
				complexObject.type == ComplexObjectType.CO_POLYGON )
		{
			textPointCountTitle.setText(R.string.vertex_count);
			textPointCount.setText(complexObject.vertices.size() + " " + 
					_context.__("vers."));
			textAreaTitle.setText(R.string.complex_object_area);
			textPerimeterTitle.setText(R.string.complex_object_perimeter);
			
			boolean is_polygon = false;
			if( complexObject.type == ComplexObjectType.CO_POLYGON )
				is_polygon = true;

			double perimeter = ComplexObjectListAdapter.getPerimeter(
					complexObject.getVertices(), is_polygon);

			double area = ComplexObjectListAdapter.getArea(complexObject.getVertices());
			textPerimeter.setText(cfconverter.distanceToStringWithUnits(perimeter));
			textArea.setText(cfconverter.areaToStringWithUnits(area));
		}
		else if( complexObject.type == ComplexObjectType.CO_ARC )
		{
			textPointCountTitle.setText(R.string.vertex_count);
			textPointCount.setText(complexObject.vertices.size() + " " + 
					_context.__("vers."));
			textAreaTitle.setText(R.string.complex_object_area);
			textPerimeterTitle.setText(R.string.complex_object_perimeter);
			
			// The type is CO_ARC in this branch, so is_polygon stays false and the perimeter is
			// the open length through the vertices.
			boolean is_polygon = false;
			if( complexObject.type == ComplexObjectType.CO_POLYGON )
				is_polygon = true;

			double perimeter = getPerimeter(
					complexObject.getVertices(), is_polygon);

			double area = getArea(complexObject.getVertices());
			textPerimeter.setText(cfconverter.distanceToStringWithUnits(perimeter));
			textArea.setText(cfconverter.areaToStringWithUnits(area));
		}
		else if( complexObject.type == ComplexObjectType.CO_TEXT )
		{
			// Text objects reuse the area slot to show their name and blank the other fields.
			textPointCountTitle.setText("");
			textPointCount.setText("");
			textAreaTitle.setText(R.string.complex_object_text);
			textArea.setText(complexObject.name);
			textPerimeterTitle.setText("");
			textPerimeter.setText("");
		}
		else if( complexObject.type == ComplexObjectType.CO_CIRCLE )
		{
			textPointCountTitle.setText("");
			textPointCount.setText("");
			textAreaTitle.setText(R.string.complex_object_radius);
			// The radius comes from getAngle, the same value the circle editor shows. Types
			// without a branch, such as point lists, keep the texts their layout was inflated
			// with.
			double radius = complexObject.getAngle();
			textArea.setText(cfconverter.distanceToStringWithUnits(radius));
			textPerimeterTitle.setText("");
			textPerimeter.setText("");
		}
		
		// Keep the titles readable when the object color matches the theme background
		int obj_color = complexObject.getColor();
		// With the black theme a black object gets gray titles, and otherwise a white object does;
		// every other color is used as it is.
		if( (ThemeUtils.isBlackTheme() && obj_color == Color.BLACK) ||
				(!ThemeUtils.isBlackTheme() && obj_color == Color.WHITE) )
		{
			obj_color = Color.GRAY;
		}
		
		textPointCountTitle.setTextColor(obj_color);
		textAreaTitle.setTextColor(obj_color);
		textPerimeterTitle.setTextColor(obj_color);
	}

	@Override
	public String getCurItemName()
	{
		return "";
	}

	@Override
	public String getSortTypeKey()
	{
		return "RTKBases";
	}

	@Override
	public boolean doDeleteItem(ListItem item)
	{
		VSComplexObject complexObject = (VSComplexObject)item;
		// The cast assumes the list holds only VSComplexObject items; the result is whatever
		// deleteComplexObject reports.
		return JobDB.getInstance().deleteComplexObject(complexObject);
	}
	
	// Shoelace formula over the vertices in grid coordinates
	public static double getArea(ArrayList<PointMapItem> vertices)
	{
		double area = 0.0;
		// Each term is e_i times (n_next minus n_prev), with indices wrapping at both ends, and
		// half the absolute sum is the area, so either winding order works. Example:
		// (0,0),(1,0),(1,1),(0,1) as (E,N) gives terms 0, 1, 1, 0, a sum of 2 and an area of 1.
		// Two vertices always sum to zero, and fewer return 0 without looping.
		if( vertices.size() > 1 )
		{
			ConvertAndFormat cfconverter=ConvertAndFormat.getInstance();
			
			double sum=0;
	
			for(int i=0;i<vertices.size();i++)
			{
				PointMapItem mapItem = vertices.get(i);
				
				Coordinate c = mapItem.getCoordinateClone();
	
				// Each vertex is converted three times per pass, once as itself and once as each
				// neighbour's neighbour; the conversions act on the coordinates returned by
				// getCoordinateClone.
				cfconverter.toCWSGrid(c);
				
				int index_prec = -1;
				int index_suiv = 0;
				
				if( i == 0 )
					index_prec = vertices.size()-1;
				else
					index_prec = i-1;
				if( i == vertices.size()-1 )
					index_suiv = 0;
				else
					index_suiv = i+1;
	
				PointMapItem mapItem_p = vertices.get(index_prec);
				PointMapItem mapItem_s = vertices.get(index_suiv);
				
				Coordinate C_p = mapItem_p.getCoordinateClone();
				Coordinate C_s = mapItem_s.getCoordinateClone();
	
				cfconverter.toCWSGrid(C_p);
				cfconverter.toCWSGrid(C_s);
	
				sum += c.e() * (C_s.n()-C_p.n());
			}
			
			area = Math.abs(sum)/2;		
		}

		return area;
	}

	public static double getPerimeter(ArrayList<PointMapItem> vertices, boolean is_polygon)
	{
		double perimeter = 0.0;
		// With fewer than two vertices there is no segment, and the result is 0.
		if( vertices.size() > 1 )
		{
			ConvertAndFormat cfconverter=ConvertAndFormat.getInstance();
			
			// Consecutive segments add up to the open path length. For example, (0,0),(3,0),(3,4)
			// gives 3 + 4 = 7, and as a polygon the closing segment adds 5, for 12.
			for(int i=0;i<vertices.size()-1;i++)
			{
				PointMapItem mapItem_p = vertices.get(i);
				PointMapItem mapItem_s = vertices.get(i+1);
				
				Coordinate C_p = mapItem_p.getCoordinateClone();
				Coordinate C_s = mapItem_s.getCoordinateClone();

				cfconverter.toCWSGrid(C_p);
				cfconverter.toCWSGrid(C_s);
	
				perimeter += ComplexObjectListAdapter.InverseTaskDistance3D(C_p, C_s);
			}

			// Closing segment from the last vertex back to the first
			if( is_polygon && vertices.size() > 2 )
			{
				// Two vertices are excluded by the size check above, because their closing segment
				// would retrace the only edge.
				PointMapItem mapItem_first = vertices.get(0);
				PointMapItem mapItem_last = vertices.get(vertices.size()-1);
				
				Coordinate C_first = mapItem_first.getCoordinateClone();
				Coordinate C_last = mapItem_last.getCoordinateClone();

				cfconverter.toCWSGrid(C_first);
				cfconverter.toCWSGrid(C_last);
	
				perimeter += ComplexObjectListAdapter.InverseTaskDistance3D(C_first, C_last);
			}
		}
		
		return perimeter;
	}
	
	@Override
	public List getComplexMapItems()
	{
		// Returns the job database's full complex-item list rather than the items held by this
		// adapter.
		return JobDB.getInstance().getComplexItems();
	}

}
