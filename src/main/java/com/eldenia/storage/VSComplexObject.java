/*
 * VSComplexObject is a multi-vertex map shape (polyline, polygon, text, circle, arc or point list)
 * built from VSVertex points, and it serves map, list and quadtree views through the interfaces it
 * implements. The type field decides how vertices and the single parameter value are read: circles
 * use the first vertex as centre and parameter as radius, text uses the first vertex as anchor,
 * and the other types use all vertices. Styling comes from an optional MapRepresentation, then
 * from the Layer, then from fixed defaults. Bounds are cached in WGS84 terms and recomputed lazily
 * after addVertex clears them. Measurements convert cloned vertex coordinates through the
 * ConvertAndFormat singleton, so the stored vertex coordinates are left as they are.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;
import com.eldenia.utils.quadtree.SpatialItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Class VSComplexObject.
 */
public class VSComplexObject implements ComplexMapItem, ListItem, SpatialItem
{

	/**
	 * Integer codes for ComplexObjectType, converted both ways by int2ComplexObjectType and
	 * complexObjectType2Int; keep both switches in step when adding a code.
	 */
	public static final int CO_POLYLINE_INT = 1;
	public static final int CO_POLYGON_INT = 2;
	public static final int CO_TEXT_INT = 3;
	public static final int CO_CIRCLE_INT = 4;
	public static final int CO_ARC_INT = 5;
	public static final int CO_POINT_LIST_INT = 10;

	/** Database record identification. */
	public long dbid;

	/** Name */
	public String name;

	/** Code */
	public String code;

	/** Flag is or not selected now. */
	public boolean selected;

	/** Comments, also returned as the status. */
	public String comment;

	/** Creation date/time as formatted text. */
	public String creationdatetime;

	/** Modification date/time as formatted text. */
	public String modifydatetime;

	/** The is deleted flag. */
	public boolean isDeleted;

	/** The is modified. */
	public boolean isModified;

	/**
	 * Cached box; null means stale or not yet computed. Only addVertex clears it, so code that
	 * edits the public vertices list, type or parameter directly must call updateBounds itself.
	 */
	BBox bounds; // Bounds for QTtree use.

	public ArrayList<VSVertex> vertices;
	/**
	 * Radius for circles, via getRadius and setRadius; returned by getAngle for every type, and
	 * also as area and perimeter for text.
	 */
	public double parameter;
	public ComplexObjectType type;

	public enum ComplexObjectType
	{
		CO_POLYLINE, CO_POLYGON, CO_TEXT, CO_CIRCLE, CO_ARC, CO_POINT_LIST
	}

	private Layer layer;

	/**
	 * Per-object style override; null means line color, type and width come from the layer. The
	 * setLine methods create one on demand and clearRepresentation drops it.
	 */
	private MapRepresentation representation;

	/**
	 * Starts as an empty polyline on the given layer, which may be null; both timestamps are
	 * formatted from the current time, read in two separate calls.
	 */
	public VSComplexObject(Layer _layer)
	{
		vertices = new ArrayList<VSVertex>();
		type = ComplexObjectType.CO_POLYLINE;
		bounds = null;
		representation = null;
		isModified = false;
		this.layer = _layer;

		name = "";
		selected = false;
		creationdatetime = JobDBDataBase.getTrajectoryDateTimeFormater()
				.format(new Date());
		modifydatetime = JobDBDataBase.getTrajectoryDateTimeFormater()
				.format(new Date());
	}

	/**
	 * Attaches the new object to the layer that JobDB reports as current.
	 */
	public VSComplexObject()
	{
		this(JobDB.getInstance().findLayerById(
				JobDB.getInstance().getCurrentLayerId()));
	}

	/**
	 * Unknown codes fall back to CO_POLYLINE, so 7 becomes CO_POLYLINE and converts back to 1, not
	 * 7.
	 */
	public static ComplexObjectType int2ComplexObjectType(int comptype)
	{
		switch (comptype)
		{
			case CO_POLYLINE_INT:
				return ComplexObjectType.CO_POLYLINE;
			case CO_POLYGON_INT:
				return ComplexObjectType.CO_POLYGON;
			case CO_TEXT_INT:
				return ComplexObjectType.CO_TEXT;
			case CO_CIRCLE_INT:
				return ComplexObjectType.CO_CIRCLE;
			case CO_ARC_INT:
				return ComplexObjectType.CO_ARC;
			case CO_POINT_LIST_INT:
				return ComplexObjectType.CO_POINT_LIST;
		}
		return ComplexObjectType.CO_POLYLINE;
	}

	public static int complexObjectType2Int(ComplexObjectType comptype)
	{
		switch (comptype)
		{
			case CO_POLYLINE:
				return CO_POLYLINE_INT;
			case CO_POLYGON:
				return CO_POLYGON_INT;
			case CO_TEXT:
				return CO_TEXT_INT;
			case CO_CIRCLE:
				return CO_CIRCLE_INT;
			case CO_ARC:
				return CO_ARC_INT;
			case CO_POINT_LIST:
				return CO_POINT_LIST_INT;
		}
		return 0;
	}

	/**
	 * Straight-line distance over the first three components; for example (0,0,0) to (3,4,12)
	 * gives sqrt(9+16+144) = 13. Both points must be in the same coordinate frame.
	 */
	public double InverseTaskDistance3D(Coordinate _start, Coordinate _stop)
	{
		double dx = _stop.c[0] - _start.c[0];
		double dy = _stop.c[1] - _start.c[1];
		double dz = _stop.c[2] - _start.c[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * Clearing bounds makes the next getBounds or intersects call recompute them with the new
	 * vertex.
	 */
	public void addVertex(VSVertex vertex)
	{
		vertices.add(vertex);
		bounds = null;
	}

	public void clearRepresentation()
	{
		representation = null;
	}

	@Override
	public double getAngle()
	{
		return parameter;
	}

	/**
	 * Gets the area.
	 *
	 * @return the area
	 */
	@Override
	public double getArea()
	{
		// Circles use pi*r*r with parameter as r, so radius 2 gives about 12.566; text returns
		// parameter unchanged.
		if (type == ComplexObjectType.CO_CIRCLE)
		{ // circle
			double r = getRadius();
			return Math.PI * r * r;
		}
		else if (type == ComplexObjectType.CO_TEXT)
		{
			return parameter;
		}
		else
		{
			// Other types use the shoelace formula on grid coordinates: each vertex adds
			// e_i*(n_next - n_prev) with indices wrapping, and half the absolute sum is returned.
			// For (e,n) vertices (0,0),(1,0),(1,1),(0,1) the terms are 0,1,1,0, giving 2/2 = 1. An
			// open polyline is measured as if its last vertex joined the first.
			if (vertices.size() > 1)
			{
				double res = 0;
				ConvertAndFormat conv = ConvertAndFormat.getInstance();
				for (int i = 0; i < vertices.size(); i++)
				{
					Coordinate current_aim1 = vertices.get(i)
							.getCoordinateClone();
					// Converting clones keeps the stored vertex coordinates unchanged.
					conv.toCWSGrid(current_aim1);
					int pos = i - 1;
					if (pos < 0) pos = vertices.size() - 1;
					int tpos = i + 1;
					if (tpos >= vertices.size()) tpos = 0;
					PointMapItem prev = vertices.get(pos);
					PointMapItem next = vertices.get(tpos);
					Coordinate aim1 = prev.getCoordinateClone();
					Coordinate aim2 = next.getCoordinateClone();
					conv.toCWSGrid(aim1);
					conv.toCWSGrid(aim2);

					res += current_aim1.e()
							* (aim2.n() - aim1.n());
				}
				return Math.abs(res) / 2.;
			}
		}
		return 0;
	}

	@Override
	public BBox getBounds()
	{
		if (bounds == null) updateBounds();
		return bounds;
	}

	@Override
	public String getCode()
	{
		return code;
	}

	@Override
	public int getColor()
	{
		// Lookup order is representation, then layer, then a fixed value.
		if (representation != null)
		{
			// 7 means the representation leaves the color undefined
			if (representation.linecolor != 7)
				return representation.linecolor;
		}
		if (layer != null) return layer.linecolor;
		return -16777216; // opaque black
	}

	@Override
	public String getComment()
	{
		return comment;
	}

	@Override
	public Coordinate getCoordinateClone()
	{
		// The first vertex stands for the whole object; null when there are no vertices.
		if (getVertexCount() > 0)
		{
			return (getVertices().get(0)).getCoordinateClone();
		}
		else
			return null;
	}

	@Override
	public long getDbId()
	{
		return dbid;
	}

	@Override
	public int getDbType()
	{
		return 7;
	}

	@Override
	public int getDrawableImage()
	{
		return 0;
	}

	@Override
	public ArrayList<PointMapItem> getGripPoints()
	{
		// A circle exposes only its centre vertex as a grip point, which requires at least one
		// vertex.
		if (getType() == CO_CIRCLE_INT)
		{
			ArrayList<PointMapItem> temp_verts = new ArrayList<PointMapItem>();
			temp_verts.add(vertices.get(0));
			return temp_verts;
		}
		return getVertices();
	}

	/**
	 * Gets the layer id.
	 *
	 * @return the layer id
	 */
	public long getLayerId()
	{
		if (layer != null) return layer.dbid;
		return 0;
	}

	@Override
	public int getLineType()
	{
		if (representation != null)
		{
			// 7 means the representation leaves the line type undefined
			if (representation.linetype != 7)
				return representation.linetype;
		}
		if (layer != null) return layer.linetype;
		return 0;
	}

	@Override
	public float getLineWidth()
	{
		// Unlike color and line type, any representation's width is used as is, with no value that
		// defers to the layer.
		if (representation != null) return representation.linewidth;
		if (layer != null) return (float) layer.linewidth;
		return 1;
	}

	public MapItem.MapItemType getMapItemType()
	{
		return MapItem.MapItemType.AREA;
	}

	public Coordinate getMaxCoordinate()
	{
		// Keeps the largest north and the largest east across vertices, which may come from
		// different vertices; vertices whose toCWS conversion fails are skipped. The i == 0 test
		// seeds both values from the first vertex, since comparisons with NaN are false. With no
		// vertices both stay NaN.
		if (vertices != null)
		{
			double maxN = Double.NaN;
			double maxE = Double.NaN;
			ConvertAndFormat conv = ConvertAndFormat.getInstance();
			for (int i = 0; i < vertices.size(); i++)
			{

				VSVertex v = vertices.get(i);
				Coordinate coordinate = v.getCoordinateClone();
				boolean res = conv.toCWS(coordinate);
				if (res)
				{
					if (coordinate != null)
					{
						if (coordinate.n() > maxN || i == 0)
						{
							maxN = coordinate.n();
						}
						if (coordinate.e() > maxE || i == 0)
						{
							maxE = coordinate.e();
						}
					}
				}
			}
			return new Coordinate(conv.getCWS().csid, maxN, maxE, 0.0);
		}
		return null;
	}

	@Override
	public Coordinate getMeanCoordinate()
	{
		// Returns the centre of the north/east bounding box, not the vertex average: vertices with
		// north 10, 12 and 20 give 15. Height is always 0.
		if ((vertices != null) && (vertices.size() > 0))
		{
			double maxN = Double.NaN;
			double minN = Double.NaN;
			double maxE = Double.NaN;
			double minE = Double.NaN;
			ConvertAndFormat conv = ConvertAndFormat.getInstance();
			for (int i = 0; i < vertices.size(); i++)
			{

				VSVertex v = vertices.get(i);
				Coordinate coordinate = v.getCoordinateClone();
				boolean res = conv.toCWS(coordinate);
				if (res)
				{
					if (coordinate != null)
					{
						if (coordinate.n() < minN || i == 0)
						{
							minN = coordinate.n();
						}
						if (coordinate.e() < minE || i == 0)
						{
							minE = coordinate.e();
						}
						if (coordinate.n() > maxN || i == 0)
						{
							maxN = coordinate.n();
						}
						if (coordinate.e() > maxE || i == 0)
						{
							maxE = coordinate.e();
						}
					}
				}
			}
			return new Coordinate(conv.getCWS().csid, (maxN + minN) / 2,
					(maxE + minE) / 2, 0.0);
		}
		return null;
	}

	public Coordinate getMinCoordinate()
	{
		// Same scan as getMaxCoordinate, but keeps the smallest north and east values.
		if (vertices != null)
		{
			double maxN = Double.NaN;
			double maxE = Double.NaN;
			ConvertAndFormat conv = ConvertAndFormat.getInstance();
			for (int i = 0; i < vertices.size(); i++)
			{

				VSVertex v = vertices.get(i);
				Coordinate coordinate = v.getCoordinateClone();
				boolean res = conv.toCWS(coordinate);
				if (res)
				{
					if (coordinate != null)
					{
						if (coordinate.n() < maxN || i == 0)
						{
							maxN = coordinate.n();
						}
						if (coordinate.e() < maxE || i == 0)
						{
							maxE = coordinate.e();
						}
					}
				}
			}
			return new Coordinate(conv.getCWS().csid, maxN, maxE, 0.0);
		}
		return null;
	}

	@Override
	public String getName()
	{
		// Unnamed objects show their database id, so dbid 42 with an empty name gives "42".
		if ((name == null) || (name.length() == 0)) return dbid + "";
		return name;
	}

	@Override
	public double getPerimeter()
	{
		// Circles give 2*pi*r; text returns parameter unchanged.
		if (type == ComplexObjectType.CO_CIRCLE)
		{ // circle
			return 2. * Math.PI * getRadius();
		}
		else if (type == ComplexObjectType.CO_TEXT)
		{
			return parameter;
		}
		else
		{
			if (vertices.size() > 1)
			{
				ConvertAndFormat conv = ConvertAndFormat.getInstance();
				double res = 0;
				// Sums 3D distances between consecutive vertices on grid coordinates; for example
				// (0,0),(3,4),(3,10) gives 5 + 6 = 11.
				for (int i = 0; i < vertices.size() - 1; i++)
				{
					PointMapItem aim1 = vertices.get(i);
					PointMapItem aim2 = vertices.get(i + 1);

					Coordinate coord1 = aim1.getCoordinateClone();
					Coordinate coord2 = aim2.getCoordinateClone();
					conv.toCWSGrid(coord1);
					conv.toCWSGrid(coord2);

					res += InverseTaskDistance3D(coord1, coord2);
				}
				// When isClosed holds and there are more than two vertices, the segment between
				// the last and first vertex is added as well.
				if (isClosed())
				{
					if (vertices.size() > 2)
					{
						PointMapItem aim1 = vertices.get(0);
						PointMapItem aim2 = vertices
								.get(vertices.size() - 1);

						Coordinate coord1 = aim1.getCoordinateClone();
						Coordinate coord2 = aim2.getCoordinateClone();
						conv.toCWSGrid(coord1);
						conv.toCWSGrid(coord2);
						res += InverseTaskDistance3D(coord1, coord2);
					}
				}
				return res;
			}
		}
		return 0;
	}

	public double getRadius()
	{
		return parameter;
	}

	public MapRepresentation getRepresentation()
	{
		return representation;
	}

	public long getRepresentationId()
	{
		if (representation != null) return representation.dbid;
		return 0;
	}

	@Override
	public long getSize()
	{
		return getVertexCount();
	}

	@Override
	public String getStatus()
	{
		return comment;
	}

	@Override
	public String getTime()
	{
		return creationdatetime;
	}

	@Override
	public int getType()
	{
		// Integer form of type; for example CO_CIRCLE gives 4, which getGripPoints compares
		// against CO_CIRCLE_INT.
		return complexObjectType2Int(type);
	}

	/**
	 * Gets the vertex count.
	 *
	 * @return the vertex count
	 */
	public int getVertexCount()
	{
		if (vertices != null) return vertices.size();
		return 0;
	}

	@Override
	public ArrayList<PointMapItem> getVertices()
	{
		return ListConverter.convertToPointMapItemArrayList(vertices);
	}

	@Override
	public boolean intersects(Box box)
	{
		// A null box never intersects. If bounds still cannot be computed (no vertices, or
		// CO_POINT_LIST, which updateBounds does not handle), the object counts as outside every
		// box.
		if (box == null) return false;
		if (bounds == null) updateBounds();
		if (bounds == null) return false;
		return bounds.intersects(box);
	}

	public boolean isClosed()
	{
		if (vertices != null)
		{
			if (vertices.size() >= 2)
			{
				// Compares stored coordinates directly, without conversion, within 1e-6 on north,
				// east and height; two vertices at the same spot also count as closed.
				Coordinate aim1 = vertices.get(0).coordinate;
				Coordinate aim2 = vertices.get(vertices.size() - 1).coordinate;
				double deltaN = aim1.n() - aim2.n();
				double deltaE = aim1.e() - aim2.e();
				double deltaH = aim1.h() - aim2.h();
				if (Math.abs(deltaN) < 0.000001
						&& Math.abs(deltaE) < 0.000001
						&& Math.abs(deltaH) < 0.000001)
					return true;
			}
		}
		return false;
	}

	public boolean isInit()
	{
		if (vertices != null) return true;
		return false;
	}

	/**
	 * Checks if is selected.
	 *
	 * @return true, if is selected
	 */
	@Override
	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public boolean isVisible()
	{
		if (layer != null) return layer.visible;
		return true;
	}

	public void loadRepresentation(MapRepresentation r)
	{
		representation = r;
	}

	public void setLayer(Layer layer)
	{
		this.layer = layer;
	}

	public void setLineColor(int line_color)
	{
		// Any style setter creates a representation if missing. Its other fields then hold
		// whatever MapRepresentation's constructor gives, and getLineWidth uses that width from
		// then on.
		if (representation == null) representation = new MapRepresentation();
		representation.linecolor = line_color;
	}

	public void setLineType(int line_type)
	{
		if (representation == null) representation = new MapRepresentation();
		representation.linetype = line_type;
	}

	public void setLineWidth(float line_width)
	{
		if (representation == null) representation = new MapRepresentation();
		representation.linewidth = line_width;
	}

	public void setRadius(double radius)
	{
		parameter = radius;
	}

	@Override
	public void setSelected(boolean sel)
	{
		selected = sel;
	}

	/**
	 * Recomputes the cached box from vertices converted to WGS84, with c[0] as x and c[1] as y.
	 * CO_POINT_LIST is not handled, so its bounds stay as they were.
	 */
	public void updateBounds()
	{
		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		if ((type == ComplexObjectType.CO_POLYLINE)
				|| (type == ComplexObjectType.CO_POLYGON)
				|| (type == ComplexObjectType.CO_ARC))
		{
			double x_min = Double.MAX_VALUE;
			double x_max = -Double.MAX_VALUE;
			double y_min = Double.MAX_VALUE;
			double y_max = -Double.MAX_VALUE;
			for (VSVertex vertex : vertices)
			{
				Coordinate coord = vertex.getCoordinateClone();
				conv.toWGS84(coord);
				if (coord.c[0] > x_max) x_max = coord.c[0];
				if (coord.c[1] > y_max) y_max = coord.c[1];
				if (coord.c[0] < x_min) x_min = coord.c[0];
				if (coord.c[1] < y_min) y_min = coord.c[1];
			}
			// With no vertices the extremes keep their starting values and bounds is left as it
			// was.
			if ((x_min != Double.MAX_VALUE) && (y_min != Double.MAX_VALUE)
					&& (x_max != -Double.MAX_VALUE)
					&& (y_max != -Double.MAX_VALUE))
				bounds = new BBox((float) x_max, (float) y_max, (float) x_min,
						(float) y_min);
		}
		if (type == ComplexObjectType.CO_CIRCLE)
		{
			if (vertices.size() == 0) return;
			Coordinate center = vertices.get(0).getCoordinateClone();
			conv.toWGS84(center);
			double r = getRadius();
			// BBox arguments run max x, max y, min x, min y; the circle box is the centre plus or
			// minus parameter on both axes.
			bounds = new BBox(
					(float) (center.c[0] + r),
					(float) (center.c[1] + r),
					(float) (center.c[0] - r),
					(float) (center.c[1] - r));
		}
		if (type == ComplexObjectType.CO_TEXT)
		{
			if (vertices.size() == 0) return;
			Coordinate center = vertices.get(0).getCoordinateClone();
			conv.toWGS84(center);
			double r = getRadius();
			// A text object's box is built from its anchor point and a zero third argument;
			// parameter is not used for it.
			bounds = new BBox(
					(float) (center.c[0]),
					(float) (center.c[1]),
					0.0F);
		}
	}
}
