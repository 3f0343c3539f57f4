/*
 * Represents a design point with name, code, description, coordinate, layer and flags. It exposes
 * the point for list and map display, calendar time, annotated attribute import and export, Java
 * serialization and Android parcels. The annotated getters and setters are the ones attribute
 * import and export reach by name. writeToParcel and the private parcel constructor handle the
 * same fields in the same order.
 */
package com.eldenia.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.attributes.AttrImport;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DesignPoint implements PointMapItem, ListItem, CalendarItem, 
	Serializable, Parcelable {
	
	private static final long serialVersionUID = 10L;

	public long dbid;
	public String name;
	public String description;
	public String code;
	/**
	 * Shared with callers through getCoordinate and setCoordinates; getCoordinateClone hands out a
	 * copy instead.
	 */
	private Coordinate coordinate;
	boolean selected;
	public Date datetime;
	boolean isStakedOut;
	public long layerid;
	public long representation;
	boolean visible;
	
	public DesignPoint() {
		dbid = 0;
		name = "";
		description = "";
		code = "";
		coordinate = new Coordinate();
		selected = false;
		datetime = new Date();
		isStakedOut = false;
		layerid = 0;
		representation = 0;
		visible = true;
	}
	
	/**
	 * Reads values in exactly the order writeToParcel writes them; selection, staked-out state,
	 * layer, representation, date and visibility are not in the parcel and take Java defaults here
	 * (false, 0, null).
	 */
	private DesignPoint(Parcel in) {
		this.dbid = in.readLong();
		this.name = in.readString();
		this.description = in.readString();
		this.code = in.readString();
		double e, n, h;
		e = in.readDouble();
		n = in.readDouble();
		h = in.readDouble();
		CSGUID csid = new CSGUID(in.readString());
		coordinate = new Coordinate(csid, e ,n , h);
	}
	
	/**
	 * Needs a non-null coordinate, as do the easting, northing and height setters.
	 */
	public void setCSID(CSGUID csid)
	{
		coordinate.csid = csid;
	}
	
	@Override
	@AttrExport(name = "Name")
	public String getName() {
		return name;
	}

	@Override
	@AttrExport(name = "Code")
	public String getCode() {
		return code;
	}

	@Override
	@AttrExport(name = "Comment")
	public String getComment() {
		return description;
	}
	
	@AttrExport(name = "")
	public Coordinate getCoordinate() {
		return coordinate;
	}
	
	@Override
	@AttrExport(name = "")
	public Coordinate getCoordinateClone() {
		return coordinate!=null ? coordinate.clone() : null;
	}
	
	@AttrExport(name = "Layer Id")
	public int getLayerId() {
		// The long id is narrowed to int, so values above Integer.MAX_VALUE wrap around.
		return (int)layerid;
	}

	@AttrImport(name = "Name")
	public void setName(String name_) {
		this.name = name_;
	}

	@AttrImport(name = "Description")
	public void setDescription(String description_) {
		this.description = description_;
	}

	@AttrImport(name = "Code")
	public void setCode(String code_) {
		this.code = code_;
	}
	
	public boolean isStakedOut()
	{
		return isStakedOut;
	}

	public void setCoordinates(Coordinate c) {
		coordinate = c;
	}
	
	@Override
	public long getDbId() {
		return dbid;
	}

	@Override
	public int getDbType() {
		// 2 marks a design point, the same value CoGoData.getPointType returns for design points.
		return 2;
	}

	@AttrImport(scalable = true)
	public void setEasting(double easting) {
		coordinate.setE(easting);
	}

	@AttrImport(scalable = true)
	public void setNorthing(double northing) {
		coordinate.setN(northing);
	}

	@AttrImport(scalable = true)
	public void setHeight(double height) {
		coordinate.setH(height);
	}

	@Override
	public BBox getBounds() {
		return null;
	}

	@Override
	public boolean intersects(Box item) {
		return false;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * __ returns its argument unchanged, so these constants hold the plain labels.
	 */
	static final String string_name = __("Name");
	static final String string_comment = __("Comment");
	static final String string_layerid = __("Layer Id");
	static final String string_description = __("Description");
	static final String string_code = __("Code");

	public static String __(String string)
	{
		return string;
	}
	
	@Override
	public String getTime() {
		if( datetime==null )
			return "";
		return getJobDateFormater().format(datetime);
	}
	
	static SimpleDateFormat _dateFormat; 
	/**
	 * Creates the formatter on first use and shares it among all instances; output has the
	 * yyyy-MM-dd HH:mm:ss form.
	 */
	public static SimpleDateFormat getJobDateFormater() {
		if( _dateFormat == null )
			_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
		return _dateFormat;
	}
	
	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.POINT;
	}
	
	@Override
	public String getStatus() {
		return isStakedOut ? "StakedOut" : ""; 
	}
	
	@Override
	public long getSize() {
		return 0; // no file size defined for coordinate list
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void setSelected(boolean flag) {
		this.selected = flag;		
	}

	@Override
	public int getDrawableImage() {
		// Selection takes priority over staked-out status when choosing the icon.
		if( isSelected() ) {
			return R.drawable.point_design_selected;
		} else if( isStakedOut ) {
			return R.drawable.point_design_surveyed;
		} else {
			return R.drawable.point_design;
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(dbid);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(code);
		// A null coordinate is written as three NaN components and an empty system id, so the
		// reader always finds the same sequence of values.
		dest.writeDouble(coordinate!=null ? coordinate.c[0] : Double.NaN);
		dest.writeDouble(coordinate!=null ? coordinate.c[1] : Double.NaN);
		dest.writeDouble(coordinate!=null ? coordinate.c[2] : Double.NaN);
		dest.writeString(coordinate!=null ? coordinate.csid.guid : "");
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<DesignPoint> CREATOR
	        = new Parcelable.Creator<DesignPoint>() {
	    @Override
	    public DesignPoint createFromParcel(Parcel in) {
	        return new DesignPoint(in);
	    }
	
	    @Override
	    public DesignPoint[] newArray(int size) {
	        return new DesignPoint[size];
	    }
	};
}
