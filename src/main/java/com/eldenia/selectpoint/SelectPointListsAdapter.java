/*
 * Renders complex map objects (point lists, polylines, polygons, arcs, texts and circles) as list
 * rows, showing counts, perimeters, areas, radii or text for each. getView inflates a row and
 * passes each VSComplexObject item to setItemControls, which fills the row using the static
 * geometry helpers getPerimeter and getArea; rows for other item types are returned unfilled. The
 * selected point name is static state shared by every adapter instance: setSelectedPointName
 * stores it and getCurItemName reports it. getPointCoordinate pulls a coordinate out of a list
 * item, choosing the branch from the data source type given at construction.
 */
package com.eldenia.selectpoint;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSComplexObject.ComplexObjectType;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The data for point list is carried in a pseudo ListItem called VSComplexObject.
 */
public class SelectPointListsAdapter extends ListItemAdapter {
	/**
	 * Static, so a name set through setSelectedPointName is seen by every adapter instance until
	 * it is set again.
	 */
	static public String _initialSelectedPointName;
	/**
	 * Overwritten on every getView call, so it holds the object of the row rendered most recently,
	 * not a selected one.
	 */
	public VSComplexObject _lastObject = null;
	/**
	 * Picks the branch in getPointCoordinate; when null, that method returns a fresh empty
	 * Coordinate.
	 */
	public SelectPointDataSource _selectedDataSource = null;
	public JavadActivity _context = null;

	static public void setSelectedPointName(String name) {
		_initialSelectedPointName = name;
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// Deletion is refused for every item.
		return false;
	}

	/**
	 * The sort key and the save/restore name return the same string, so both settings share one
	 * key.
	 */
	@Override
	public String getSortTypeKey() {
		return "SelectedPoints";
	}

	@Override
	public String getSaveRestoreItemName() {
		return "SelectedPoints";
	}

	public SelectPointListsAdapter(JavadActivity context,
			List<ListItem> listItems, View.OnClickListener click_listener,
			SelectPointDataSource selectedDataSource) {
		super(context, R.layout.list_points_select, listItems, click_listener);

		_selectedDataSource = selectedDataSource;
		_context = context;
	}

	// we use this function to retrieve the selected point in the list
	@Override
	public String getCurItemName() {
		return _initialSelectedPointName;
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	/**
	 * Types not listed here map to an empty string, which leaves the type label blank.
	 */
	static public String complexObjectType2String(ComplexObjectType type) {
		switch (type) {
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
			return "Points";
		default:
			return "";
		}
	}

	/**
	 * Plain Euclidean distance over the three components with no projection, e.g. (0,0,0) to
	 * (3,4,12) gives sqrt(9+16+144) = 13.
	 */
	public static double InverseTaskDistance3D(Coordinate c1, Coordinate c2) {
		double dx = c2.c[0] - c1.c[0];
		double dy = c2.c[1] - c1.c[1];
		double dz = c2.c[2] - c1.c[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * Sums the distances between consecutive points after converting each to CWS grid; for four
	 * square corners 10 apart the result is 30 when open and 40 when closed. Zero or one point
	 * yields 0.
	 */
	public static double getPerimeter(ArrayList<PointMapItem> pointMapItems,
			boolean closePolygon) {
		double perimeter = 0.0;

		if (pointMapItems.size() > 1) {
			Coordinate curCoordinate;
			Coordinate nextCoordinate;

			// Distances are measured on CWS grid coordinates
			ConvertAndFormat convF = ConvertAndFormat.getInstance();
			for (int i = 0; i < pointMapItems.size() - 1; i++) {
				PointMapItem curPoint = pointMapItems.get(i);
				PointMapItem nextPoint = pointMapItems.get(i + 1);

				curCoordinate = curPoint.getCoordinateClone();
				nextCoordinate = nextPoint.getCoordinateClone();
				convF.toCWSGrid(curCoordinate);
				convF.toCWSGrid(nextCoordinate);
				perimeter += InverseTaskDistance3D(curCoordinate,
						nextCoordinate);
			}

			// If the object is not closed we only consider the open perimeter
			// so we don't add the distance between the first and last point.
			if (closePolygon && (pointMapItems.size() > 2)) {
				// add the distance between the first and last points
				PointMapItem curPoint = pointMapItems.get(0);
				PointMapItem nextPoint = pointMapItems
						.get(pointMapItems.size() - 1);

				curCoordinate = curPoint.getCoordinateClone();
				nextCoordinate = nextPoint.getCoordinateClone();
				convF.toCWSGrid(curCoordinate);
				convF.toCWSGrid(nextCoordinate);

				perimeter += InverseTaskDistance3D(curCoordinate,
						nextCoordinate);
			}
		}
		return perimeter;
	}

	// Shoelace formula on CWS grid coordinates
	public static double getArea(ArrayList<PointMapItem> pointMapItems) {
		int j = 0;
		double area = 0.0;
		if (pointMapItems.size() > 1) {
			ConvertAndFormat convF = ConvertAndFormat.getInstance();
			for (int i = 0; i < pointMapItems.size(); i++) {

				PointMapItem curPoint = pointMapItems.get(i);

				Coordinate curCoordinate = curPoint.getCoordinateClone();
				convF.toCWSGrid(curCoordinate);

				if (i == 0)
					j = pointMapItems.size() - 1;
				else
					j = i - 1;

				int k = 0;
				if (i == pointMapItems.size() - 1)
					k = 0;
				else
					k = i + 1;

				PointMapItem prevPoint = pointMapItems.get(j);
				PointMapItem nextPoint = pointMapItems.get(k);

				Coordinate prevCoordinate = prevPoint.getCoordinateClone();
				Coordinate nextCoordinate = nextPoint.getCoordinateClone();

				convF.toCWSGrid(prevCoordinate);
				convF.toCWSGrid(nextCoordinate);

				area += curCoordinate.e()
						* (nextCoordinate.n() - prevCoordinate.n());

			}
		}

		// The absolute value makes the result the same whether the vertices run clockwise or
		// counterclockwise.
		area = Math.abs(area) / 2;
		return area;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh item view is always inflated
		LayoutInflater m_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each call inflates a new row and no recycled view can carry
		// fields over from another object type.
		View itemView = m_inflater.inflate(R.layout.list_select_pointlist_details2,
				parent, false);
		final ListItem item = getItem(position);
		if (item != null) {
			if (item instanceof VSComplexObject) {
				_lastObject = (VSComplexObject) item;
				if (itemView != null) {
					setItemControls(itemView, _lastObject);
				}
			}
		}
		return itemView;
	}

	public void setItemControls(View itemView, VSComplexObject item) {
		CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
		if (checkbox != null) {
			// The checkbox is shown only in check-mark mode; the item is stored as its tag so the
			// shared click listener can tell which object was clicked.
			checkbox.setVisibility(this.isCheckMark() ? View.VISIBLE
					: View.GONE);
			checkbox.setChecked(item.selected);
			checkbox.setTag(item);
			checkbox.setOnClickListener(_click_listener);
		}

		ImageButton button = (ImageButton) itemView
				.findViewById(R.id.buttonAction);
		if (button != null) {
			// The action button also carries the item as its tag and uses the same listener, so
			// the listener has to tell the two controls apart by view.
			button.setTag(item);
			button.setOnClickListener(_click_listener);
		}

		TextView id = null;
		TextView name = null;
		TextView type = null;
		TextView pointCountTitle = null;
		TextView pointCount = null;
		TextView area = null;
		TextView areaTitle = null;
		TextView perimeter = null;
		TextView perimeterTitle = null;

		id = (TextView) itemView.findViewById(R.id.textId);
		name = (TextView) itemView.findViewById(R.id.textName);
		type = (TextView) itemView.findViewById(R.id.textType);
		pointCountTitle = (TextView) itemView
				.findViewById(R.id.textPointCountTitle);
		pointCount = (TextView) itemView.findViewById(R.id.textPointCount);
		areaTitle = (TextView) itemView.findViewById(R.id.textAreaTitle);
		area = (TextView) itemView.findViewById(R.id.textArea);
		perimeterTitle = (TextView) itemView
				.findViewById(R.id.textPerimeterTitle);
		perimeter = (TextView) itemView.findViewById(R.id.textPerimeter);

		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

		id.setText("" + item.dbid);
		type.setText(complexObjectType2String(item.type));

		// Point lists fill only the name and count; the area and perimeter views keep whatever the
		// inflated layout holds.
		if (item.type == ComplexObjectType.CO_POINT_LIST) {
			if (name != null)
				name.setText("" + item.name);
			if (pointCountTitle != null)
				pointCountTitle.setText(R.string.point_count_select_point);
			if (pointCount != null)
				pointCount.setText(item.vertices.size() + " "
						+ _context.__("points"));
		}
		else if (item.type == ComplexObjectType.CO_POLYLINE
				|| item.type == ComplexObjectType.CO_POLYGON) {
			if (pointCountTitle != null)
				pointCountTitle.setText(R.string.vertex_count);
			if (pointCount != null)
				pointCount.setText(item.vertices.size() + " "
						+ _context.__("vers."));
			if (areaTitle != null)
				areaTitle.setText(R.string.complex_object_area);
			if (perimeterTitle != null)
				perimeterTitle.setText(R.string.complex_object_perimeter);

			// The polygon flag turns on the closing segment, so polygons show the closed perimeter
			// and polylines the open one.
			if (perimeter != null)
				perimeter.setText(convertAndFormat.distanceToStringWithUnits(
						getPerimeter(item.getVertices(),
								item.type == ComplexObjectType.CO_POLYGON
										? true
										: false)));
			if (area != null)
				area.setText(convertAndFormat.areaToStringWithUnits(getArea(item
						.getVertices())));
		} else if (item.type == ComplexObjectType.CO_ARC) {

			// Unlike the branches above, this and the following branches call the views without
			// null checks, so the layout must contain all of them.
			pointCountTitle.setText(R.string.vertex_count);
			pointCount.setText(item.vertices.size() + " "
					+ _context.__("vers."));
			areaTitle.setText(R.string.complex_object_area);
			perimeterTitle.setText(R.string.complex_object_perimeter);
			// The type here is CO_ARC, so the polygon test is false and the arc perimeter is the
			// open sum along its vertices, while getArea still treats the vertices as a closed
			// ring.
			perimeter.setText(convertAndFormat.distanceToStringWithUnits(
					getPerimeter(item.getVertices(),
							item.type == ComplexObjectType.CO_POLYGON
									? true
									: false)));
			area.setText(convertAndFormat.areaToStringWithUnits(getArea(item
					.getVertices())));
		} else if (item.type == VSComplexObject.ComplexObjectType.CO_TEXT) {
			// Text objects show no counts; the area slot is relabeled and shows the object's name
			// as the text.
			pointCountTitle.setText("");
			pointCount.setText("");
			areaTitle.setText(R.string.complex_object_text);
			area.setText(item.name);
			perimeter.setText("");
			perimeterTitle.setText("");
		} else if (item.type == ComplexObjectType.CO_CIRCLE) {
			pointCountTitle.setText("");
			pointCount.setText("");
			areaTitle.setText(R.string.complex_object_radius);

			// we use this way to store the radius
			double value = item.getAngle();

			// The radius is shown in the area slot, formatted as a distance with units.
			area.setText(convertAndFormat.distanceToStringWithUnits(value));
			perimeter.setText("");
			perimeterTitle.setText("");
		}

		// we change the color depending on the color theme
		int color = item.getColor();
		// An object colored black under the black theme, or white under any other theme, gets its
		// titles drawn in gray instead. Only the title views are recolored, not the values.
		if ((ThemeUtils.isBlackTheme() && color == Color.BLACK)
				|| (!ThemeUtils.isBlackTheme() && color == Color.WHITE)) {
			color = Color.GRAY;
		}

		if (pointCountTitle != null)
			pointCountTitle.setTextColor(color);
		if (areaTitle != null)
			areaTitle.setTextColor(color);
		if (perimeterTitle != null)
			perimeterTitle.setTextColor(color);
	}

	/**
	 * Returns the new empty Coordinate when there is no data source or when the item does not
	 * match a class handled for that source type. The TS and RTKBASE cases cast without checking,
	 * so their items must be of exactly those types.
	 */
	public Coordinate getPointCoordinate(ListItem item) {
		Coordinate pointC = new Coordinate();

		if (_selectedDataSource == null)
			return pointC;

		switch (_selectedDataSource.type) {

		// Source types not listed leave the empty Coordinate unchanged.
		default:
			break;
		case CATALOG:
			if (item instanceof CatalogPoint) {
				CatalogPoint cp = (CatalogPoint) item;
				pointC = cp.getCoordinate();
			} else if (item instanceof Coordinate) {
				pointC = (Coordinate) item;
			}
			break;
		case SURVEY:
			if (item instanceof SurveyPoint) {
				pointC = ((SurveyPoint) item).position.getCoordinateClone();
			} else if (item instanceof CSSurveyPoint) {
				pointC = ((CSSurveyPoint) item).c;
			} else if (item instanceof SurveyTrajectory) {
				// A trajectory is located by its first vertex; if it has no vertices, or that
				// vertex is null, the empty Coordinate is kept.
				SurveyTrajectory tr = (SurveyTrajectory) item;
				if (tr.hasVertexes()) {
					GPSEpoch vertex = tr.getVertex(0);
					if (vertex != null)
						pointC = vertex.getCoordinateClone();
				}
			}
			break;
		case DESIGN:
			if (item instanceof DesignPoint) {
				DesignPoint dp = (DesignPoint) item;
				pointC = dp.getCoordinate();
			} else if (item instanceof CSDesignPoint) {
				pointC = ((CSDesignPoint) item).c;
			}
			break;
		case TS:
			pointC = ((TSPoint) item).getCoordinate();
			break;
        case RTKBASE:
            RoverRTKBaseParameters params = (RoverRTKBaseParameters) item;
            // Builds a WGS84 coordinate from the base's latitude, longitude and altitude, in that
            // order.
            pointC = Coordinate.WGS84Coordinate(params.latitude, params.longitude, params.altitude);
		}
		return pointC;
	}
}
