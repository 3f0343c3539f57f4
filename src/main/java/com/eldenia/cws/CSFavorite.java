/*
 * Extends CS with source and target CSVSIDs, a target epoch, an optional native transformation and
 * XML text. WGS84 builds the built-in favorite, and clone makes a field-by-field copy that
 * includes a fresh CSTransBase wrapper. toCS reduces a favorite to a plain CS.
 */
package com.eldenia.cws;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSGeographicArea;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cstranslib.CSTransBase;

import java.util.UUID;

public class CSFavorite extends CS {

	private static final long serialVersionUID = 2;

	public static CSFavorite WGS84() {
		CSFavorite cs = new CSFavorite();
		cs.name = "WGS84(ITRF2008)";
		cs.csid = WGS84GUID();
		cs.guid = UUID.fromString("9C61CD09-7B40-0E4E-B02E-195FC33C803D");
		// Source and target both come from CSVSIDs.WGS84(). The transformation stays null, and xml
		// is empty rather than the text of WGS84XLM.
		cs.sourcecs = CSVSIDs.WGS84();
		cs.targetcs = CSVSIDs.WGS84();
		cs.xml = "";
		cs.transformation = null;
		cs.type = CSType.GEODETIC;
		cs.targetTime = CSTransLib.GetDecimalYear();
		return cs;
	}

	public static CSGUID WGS84GUID() {
		// Builds a new CSGUID on each call, so each caller gets its own instance.
		return new CSGUID(CSGUID.WGS84GUID());
	}

	public static CSGUID WGS84GUIDOld() {
		return new CSGUID(CSGUID.WGS84GUIDOld());
	}

	public CSVSIDs		sourcecs;
	public CSVSIDs		targetcs;

	/**
	 * Defaults to 2008.0 for favorites made with the constructor, while WGS84 replaces it with
	 * CSTransLib.GetDecimalYear().
	 */
	public double		targetTime = 2008.0;
	public CSTransBase	transformation;
    public String xml;

	public static String WGS84XLM() {
		// A fixed document for the WGS84 identity transform, whose guid matches the one set in
		// WGS84. The longitude bounds of plus and minus 3.14159265358979 show that the bounds are
		// written in radians.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<Document id=\"JCS\" version=\"1.1\">\r\n"
				+ "	<name>JMT</name>\r\n" + "	<CoordinateSystems>\r\n"
				+ "		<CoordSys guid=\"{9C61CD09-7B40-0E4E-B02E-195FC33C803D}\">\r\n"
				+ "			<name>WGS84(ITRF2008)</name>\r\n"
				+ "			<type>GEODETIC</type>\r\n" + "			<datum>\r\n"
				+ "<TRANSFORM_LIST\r\n"
				+ "	SOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\r\n"
				+ "	SOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\r\n"
				+ "	SOURCE_COORDINATE_SYSTEM_ZN=\"\"\r\n"
				+ "	SOURCE_VERTICAL_SYSTEM_ID=\"\"\r\n"
				+ "	SOURCE_VERTICAL_SYSTEM_ZN=\"\"\r\n"
				+ "	TARGET_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\r\n"
				+ "	TARGET_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\r\n"
				+ "	TARGET_COORDINATE_SYSTEM_ZN=\"\"\r\n"
				+ "	TARGET_VERTICAL_SYSTEM_ID=\"\"\r\n"
				+ "	TARGET_VERTICAL_SYSTEM_ZN=\"\"\r\n"
				+ " SOUTH_BOUND_LAT=\"-1.39626340159546\"\r\n"
				+ "	NORTH_BOUND_LAT=\"1.46607657167524\"\r\n"
				+ "	WEST_BOUND_LON=\"-3.14159265358979\"\r\n"
				+ "	EAST_BOUND_LON=\"3.14159265358979\"\r\n" + " EPOCH=\"2008\"\r\n"
				+ "	LANGUAGE_ID=\"en-US\"\r\n" + ">\r\n"
				+ "  <TRANSFORM NAME=\"WGS84-to-WGS84\"\r\n"
				+ "	selected=\"true\">\r\n" + "   		<MDL_IDENTICAL />\r\n"
				+ "   </TRANSFORM>\r\n" + "</TRANSFORM_LIST>\r\n" + "			</datum>\r\n"
				+ "		</CoordSys>\r\n" + "	</CoordinateSystems>\r\n" + "</Document>\r\n";
	}

	public CSFavorite clone() {
		CSFavorite z = new CSFavorite();
		// Each non-null field is copied through new String, a rebuilt UUID or the field's own
		// clone, and null stays null.
		z.name = this.name != null ? new String(this.name) : null;
		z.type = this.type;
		z.csid = this.csid != null ? this.csid.clone() : null;
		z.guid = this.guid != null
				? new UUID(this.guid.getMostSignificantBits(), this.guid.getLeastSignificantBits()) : null;
		z.sourcecs = this.sourcecs != null ? this.sourcecs.clone() : null;
		z.targetcs = this.targetcs != null ? this.targetcs.clone() : null;
		z.xml = this.xml != null ? new String(this.xml) : null;
		// CSTransBase.clone gives a wrapper that does not own its native object, or null when the
		// native copy returns pointer 0.
		z.transformation = this.transformation != null ? this.transformation.clone() : null;

		z.areaID = this.areaID != null ? new String(this.areaID) : null;
		z.area = this.area != null ? this.area.clone() : null;
		z.group = this.group != null ? new String(this.group) : null;
		z.language = this.language != null ? new String(this.language) : null;

		z.targetTime = this.targetTime;
		return z;
	}

	public boolean isGeographical() {
		return type == CSType.GEODETIC;
	}

	public boolean isGrid() {
		return type == CSType.GRID;
	}

	/**
	 * Return a CoordinateSystem from the CSFavorite
	 * 
	 * @return a CS object
	 */
	public CS toCS() {
		// Unlike clone, this shares the same field objects with the favorite and leaves out
		// sourcecs, targetcs, xml, transformation, targetTime and areaID.
		CS z = new CS();
		z.name = name;
		z.csid = csid;
		z.guid = guid;
		z.type = type;
		z.area = area;
		z.group = group;
		z.language = language;
		return z;
	}


}
