/*
 * Holds one catalog point (name, identifier, description, code, coordinate and antenna strings)
 * and presents it to map, list and calendar code through the implemented item interfaces. It also
 * exposes fields to attribute import/export through annotations and moves between components as a
 * Parcel. writeToParcel and the private Parcel constructor must handle fields in the same order:
 * identifier, name, description, code, four coordinate doubles, the CS guid string, antenna id,
 * antenna height. The selection flag and database id are not parceled.
 */
package com.eldenia.catalog;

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

public class 	CatalogPoint implements
													PointMapItem,
													ListItem,
													CalendarItem,
													Parcelable,
													Serializable
{
	private static final long	serialVersionUID 			= 5;

	// Basic PointMapItem properties
	public 		long		_dbid;					///< Database ID
	public	String 					name;					///< Point name
	public	String 					identifier;				///< Point identifier
	private String 					description;			///< Point description
	private String					code;					///< Point code
	private Coordinate 				coordinate;				///< Point coordinate
    public String             antenna_id;             ///< Antenna ID
    public String             antenna_height;         ///< Antenna height

	// Map item properties
	public	boolean					selected;				///< current selection state
	

	// Translations for the strings
	static final String		string_name			=__("Name");
	static final String		string_code			=__("Code");
	static final String		string_description	=__("Description");
	 

	/**
	 * Returns its argument unchanged, so the label constants above hold exactly the literals
	 * passed in.
	 */
	public static String __(String s)	{ return s; }
	/**
	 * Every string starts as "" and a fresh Coordinate is created, so getters and the
	 * northing/easting/height setters work on a new point without null checks.
	 */
	public CatalogPoint()
	{
		name			="";
		identifier		="";
		
		description	="";
		code		="";
		coordinate			=new Coordinate();
		
		antenna_id		="";
		antenna_height	="";

		selected		=false;

		_dbid			=0;
	}
	

	/*!
	 * Coordinate/geometric data
	 * @return coordinate
	 */
	@AttrExport(name="")
	public Coordinate	getCoordinate()	{ return coordinate; }
	
	
	/*!
	 * Get coordinate
	 * @return Coordinate of the point or Null
	 */
	@Override
	public Coordinate getCoordinateClone()
	{
		// Yields null only when setCoordinates was given null.
		return coordinate!=null?coordinate.clone():null;
	}
	
	public void		setCoordinates(Coordinate c)
	{ coordinate =c; }

	/**
	 * These setters write into the existing coordinate, so calling them after setCoordinates(null)
	 * throws NullPointerException.
	 */
	@AttrImport(scalable=true)
	public void setNorthing( double v ) { coordinate.setN(v); }
	@AttrImport(scalable=true)
	public void setEasting( double v ) { coordinate.setE(v); }
	public void setHeight( double v ) { coordinate.setH(v); }
	
	
	public void setCSID(CSGUID c)
	{
		// With no coordinate, the CS id is silently dropped.
		if(coordinate!=null)
			coordinate.csid		=c;
	}
	
	/*!
	 * Description
	 * @return description
	 */
	@Override
	@AttrExport(name="Description")
	public String	getComment()	{ return description; }
	@AttrImport(name="Description")
	public void 				setDescription(String d)	{ description=d; }
	

	/*!
	 * Code
	 * @return code
	 */
	@Override
	@AttrExport(name="Code")
	public String	getCode()	{ return code; }
	@AttrImport(name="Code")
	public void 				setCode(String c)	{ code=c; }
	


	
	/**
	 * A catalog point reports no bounding box and never intersects one.
	 */
	@Override
	public boolean			intersects( Box b )		{ return false;	}

	/*! Stuff valid for all catalog items */

	@Override
	public BBox 			getBounds()
	{
		return null;
	}
	

	@Override
	public long getSize()	{ return 0; }

	@Override
	public String getTime()	{ return ""+ coordinate.time(); }
	
	public MapItem.MapItemType getMapItemType()
					{ return MapItem.MapItemType.POINT;						}
	@Override
	public int getDbType()	{ return 8; }
	@Override
	@AttrExport(name="Name")
	public String 				getName()	{ return name; }
	@AttrImport(name="Name")
	public void					setName(String s) { name=s; }
	@Override
	public boolean				isVisible()		{ return true;	}
	
	@Override
	public long 				getDbId()	{ return _dbid; }

	@Override
	public String				getStatus()			{ return ""; }

	@Override
	public boolean			isSelected()		{ return selected; }
	@Override
	public void				setSelected(boolean b) { selected=b; }
	

	@Override
	public int getDrawableImage()
	{
		// The selected flag picks the highlighted icon.
		if(isSelected())
			return(R.drawable.point_catalog_selected);
		
		return(R.drawable.point_catalog);
	}
	
	
	/**
	 * Fields are read in the order writeToParcel writes them. selected and _dbid are not parceled,
	 * so they keep their defaults, false and 0.
	 */
	private CatalogPoint(Parcel in)
	{
		//! Basic PointMapItem properties
				
		identifier	=in.readString();
		name			=in.readString();
		
		description			=in.readString();
		code	=in.readString();
		
		double x				=in.readDouble();
		double y				=in.readDouble();
		double z				=in.readDouble();
		double t				=in.readDouble();
		CSGUID c				=new CSGUID(in.readString());
		// If the written coordinate was null, the reader still builds a Coordinate, with all four
		// values NaN, rather than restoring null.
		coordinate				=new Coordinate(c, x, y, z, t);

		antenna_id		=in.readString();
		antenna_height	=in.readString();

	}

	@Override
	public int describeContents()
	{ return 0; }

	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(identifier);
		dest.writeString(name);
		
		dest.writeString(description);
		dest.writeString(code);

		// NaN placeholders keep the number of written values fixed, so the reader stays aligned
		// when there is no coordinate.
		dest.writeDouble(coordinate!=null? coordinate.c[0] : Double.NaN);
		dest.writeDouble(coordinate!=null? coordinate.c[1] : Double.NaN);
		dest.writeDouble(coordinate!=null? coordinate.c[2] : Double.NaN);
		dest.writeDouble(coordinate!=null? coordinate.c[3] : Double.NaN);
		dest.writeString(coordinate!=null? coordinate.csid.guid	: "");

		dest.writeString(antenna_id);
		dest.writeString(antenna_height);
	}
	
	/**
	 * Android uses CREATOR to rebuild points and point arrays from a Parcel.
	 */
	public static final Creator<CatalogPoint> CREATOR = new Creator<CatalogPoint>()
	{
		@Override
		public CatalogPoint createFromParcel(Parcel in) {
			return new CatalogPoint(in);
		}
	
		@Override
		public CatalogPoint[] newArray(int size) {
			return new CatalogPoint[size];
		}
	};
}
