/*
 * A point chosen from one of the point sources, carrying its own coordinate and its
 * SelectPointDataSource, and adapted to list and map views. Two points count as equal when their
 * sources have the same type and name and the point names match. getDbId gives each point a lazily
 * created random id, and getDbType maps the source type to a small integer.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;
import java.util.Random;

public class SelectedPoint implements ListItem, PointMapItem, Serializable {
	private static final long serialVersionUID = 6L;

	public String name;
	public String code;
	public String description;
	public Coordinate cooordinate;
	public SelectPointDataSource dataSource;
	public boolean selected = false;
	public long uniqueId = 0;
	public int drawableImage = 0;

	public SelectedPoint clone() {
		SelectedPoint pt = new SelectedPoint();
		pt.name = this.name;
		// The coordinate and data source are cloned, so changes to the copy do not reach the
		// original.
		pt.cooordinate = this.cooordinate != null ? this.cooordinate.clone() : null;
		pt.code = this.code;
		pt.dataSource = this.dataSource != null ? this.dataSource.clone() : null;
		pt.description = this.description;
		pt.uniqueId = this.uniqueId;
		pt.selected = this.selected;
		pt.drawableImage = this.drawableImage;
		return pt;
	}

	public boolean equals(Object object) {
		if (!(object instanceof SelectedPoint)) {
			return false;
		}
		SelectedPoint that = (SelectedPoint) object;
		// A null source or a null name on either side makes the points unequal, even when
		// comparing a point with itself. Code, description and coordinate are not compared.
		if (that.dataSource == null || this.dataSource == null) return false;
		if (that.dataSource.type != this.dataSource.type) return false;
		if (!that.dataSource.name.equals(this.dataSource.name)) return false;
		
		if ( that.name == null || this.name == null) return false;
		if (!that.name.equals(this.name)) return false;
		return true;
	}

	@Override
	public BBox getBounds() {
		return null;
	}

	public Coordinate getCooordinate() {
		return this.cooordinate;
	}

	public void setCooordinate(Coordinate coordinate) {
		this.cooordinate = coordinate;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getTime() {
		return "";
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void setSelected(boolean b) {}

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public String getComment() {
		return this.description;
	}

	@Override
	public boolean intersects(Box box) {
		return false;
	}

	public Coordinate getCoordinate() {
		return this.cooordinate;
	}

	@Override
	public Coordinate getCoordinateClone() {
		return this.cooordinate != null ? this.cooordinate.clone() : null;
	}

	@Override
	public long getDbId() {
		// A value of 0 means no id yet; the first call draws a random long and stores it, so later
		// calls return the same id.
		if (uniqueId == 0) {
			uniqueId = (new Random()).nextLong();
		}
		return uniqueId;
	}
	
	@Override
	public int getDbType() {
		// SURVEY to RTKBASE map to 1 through 5; a null source, POINT_LIST and ALL all give 6.
		if (dataSource == null) return 6;
		switch (dataSource.type) {
		case SURVEY:
			return 1;
		case DESIGN:
			return 2;
		case CATALOG:
			return 3;
		case TS:
			return 4;
		case RTKBASE:
			return 5;
		default:
			return 6;
		}
	}
	
	@Override
	public int getDrawableImage() {
		// A drawableImage of 0 means not set and selects the default green circle.
		return drawableImage == 0 ? R.drawable.green_circle : drawableImage;
	}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getStatus() {
		if (this.dataSource == null)
			return "";
		else
			return SelectPointDataSource.typeToString(this.dataSource.type);
	}

	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.POINT;
	}
	
}
