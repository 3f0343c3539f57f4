/*
 * Represents a stored RTK base station. It extends RoverRTKBaseParameters with database ids, a
 * time range, a reference frame, a file name and antenna height type and offset, and exposes it to
 * list, map and calendar views through ListItem, PointMapItem and CalendarItem. The converting
 * constructor turns received base parameters into stored form by splitting the antenna height,
 * lowering the altitude by it and deriving a BaseGUID from the resulting position. getCoordinate
 * turns the stored position into a WGS84 Coordinate tagged with a decimal-year epoch. Antenna
 * display text comes from antennaToString and heightToStringWithUnits, which use the static
 * _units.
 */
package com.eldenia.storage;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RTKBase extends RoverRTKBaseParameters implements Serializable, ListItem, PointMapItem, CalendarItem, Cloneable {
	private static final long serialVersionUID = 12L;

	public long dbid = 0;
	public BaseGUID guid;
	public String timeStart;
	public String timeEnd;
	public String referenceFrame;
	public String jpsfilename;
	/**
	 * The converting constructor sets 1 only when antennaSetup equals 1; every other value gives
	 * 0.
	 */
	public int antennaHeightType;  // 0 - vertical, 1 - slant
	public double antennaVerticalHeightOffset;
	public long survey_info_id = 0;
	public long correction_source_id = 0;
	public long survey_settings_id = 0;
	public long survey_gnss_receiver_id = 0;
	public boolean selected;
	
	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.POINT;
	}
	
	/**
	 * __ returns its argument unchanged, so these labels are the literal English strings.
	 */
	static final String string_name = __("Name");
	static final String string_time = __("Time");
	static final String string_baseid = __("Base Id");
	static final String string_antenna_info = __("Antenna Info");
	static final String string_antenna_height_type = __("Antenna Height Type");
	static final String string_antenna_vertical_offset = __("Antenna Vertical Offset");

	/**
	 * Shared by all instances; every height shown by heightToStringWithUnits is converted with
	 * this unit.
	 */
	static MeasureUnit _units = MeasureUnit.METERS();
	
	static boolean _shouldShowAntennaOffsets = true;

	public static String __(String string) {
	   return string;
	}

	/**
	 * Both time fields are set to the current time, formatted with the database trajectory
	 * formatter.
	 */
	public RTKBase() {
		super();
		selected = false;
		DateFormat formatter = JobDBDataBase.getTrajectoryDateTimeFormater();
		timeStart = formatter.format(Calendar.getInstance().getTime());
		timeEnd = formatter.format(Calendar.getInstance().getTime());
		referenceFrame = "";
		jpsfilename = "";
		antennaHeightType = 0;
		antennaVerticalHeightOffset = 0;
	}

	/**
	 * Does not chain to the no-argument constructor, so timeStart, timeEnd, referenceFrame and
	 * jpsfilename stay null here; getCoordinate copes with a null timeStart.
	 */
	public RTKBase(RoverRTKBaseParameters parameters) {
		this.name = parameters.name;
		this.baseid = parameters.baseid;
		this.hasPosition = parameters.hasPosition;
		this.positionType = parameters.positionType;
		this.latitude = parameters.latitude;
		this.longitude = parameters.longitude;
		this.altitude = parameters.altitude;
		this.datum = parameters.datum;
		this.antennaID = parameters.antennaID;
		this.antennaSerial = parameters.antennaSerial;
		this.antennaOffsetNorth = parameters.antennaOffsetNorth;
		this.antennaOffsetEast = parameters.antennaOffsetEast;
		this.antennaHeight = parameters.antennaHeight;

		this.antennaHeightType = parameters.antennaSetup == 1 ? 1 : 0;
		AntennaParameters antParam = AntennaDB.getInstance().getParametersForAntenna(parameters.antennaID);
		double height;
		// Slant case: the incoming height is kept for the altitude correction and the stored
		// antennaHeight becomes its slant value when the antenna is known. A NaN result is stored
		// as 0, while an unknown antenna keeps the copied height.
		if (antennaHeightType == 1) {
			height = parameters.antennaHeight;
			antennaVerticalHeightOffset = 0;
			if (antParam != null) {
				this.antennaHeight = antParam.computeSlantFromVertical(height);
			}
			if (Double.isNaN(this.antennaHeight)) {
				this.antennaHeight = 0;
			}
		} else {
			height = this.antennaHeight;
			// Vertical case: this object's antennaSetup divided by 1000 becomes the offset, and
			// the stored height loses it. For example, a setup of 150 with height 1.8 gives an
			// offset of 0.15 and an antennaHeight of 1.65.
			antennaVerticalHeightOffset = this.antennaSetup == 1 ? 0 : ((double) this.antennaSetup)/1000;
			this.antennaHeight = height - antennaVerticalHeightOffset;
		}
		
		
		// The full height taken before the split is subtracted. For example, altitude 100.0 with
		// height 1.8 becomes 98.2, and the GUID is built from that lowered altitude.
		this.altitude -= height;
		guid = new BaseGUID(this.latitude, this.longitude, this.altitude);	
		this.selected = false;
	}

	/**
	 * Builds a fresh instance through the no-argument constructor, then copies the listed fields;
	 * guid is cloned rather than shared.
	 */
	public Object clone() {
		RTKBase point = new RTKBase();
		point.dbid = this.dbid;
		point.name = this.name;
		point.guid = this.guid != null ? (BaseGUID) this.guid.clone() : null;
		point.baseid = this.baseid;
		point.hasPosition = this.hasPosition;
		point.positionType = this.positionType;
		point.latitude = this.latitude;
		point.longitude = this.longitude;
		point.altitude = this.altitude;
		point.referenceFrame = this.referenceFrame;
		point.datum = this.datum;
		point.antennaID = this.antennaID; 
		point.antennaSerial = this.antennaSerial;
		point.antennaOffsetNorth = this.antennaOffsetNorth;
		point.antennaOffsetEast = this.antennaOffsetEast;
		point.antennaHeight = this.antennaHeight;
		point.antennaHeightType = this.antennaHeightType;
		point.antennaVerticalHeightOffset = this.antennaVerticalHeightOffset;
		point.timeStart = this.timeStart;
		point.timeEnd = this.timeEnd;
		point.jpsfilename = this.jpsfilename;
		point.survey_info_id = this.survey_info_id;
		point.correction_source_id = this.correction_source_id;
		point.survey_settings_id = this.survey_settings_id;
		point.survey_gnss_receiver_id = this.survey_gnss_receiver_id;
		point.selected = this.selected;
		return point;
	}
	
	@Override
	@AttrExport(name = "Name")
	public String getName() {
		return this.name;
	}
	
	@Override
	@AttrExport(name = "Time")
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
	public void setSelected(boolean b) {
		this.selected = b;
	}

	@Override
	public String getCode() {
		return antennaID;
	}

	@Override
	public String getComment() {
		// For example, a height of 1.65 gives "1.65" for vertical and "1.65s" for slant.
		return "" + antennaHeight + (antennaHeightType == 1 ? "s" : "");
	}
	
	@Override
	public boolean intersects(Box box) {
		return false;
	}

	@Override
	public long getDbId() {
		return this.dbid;
	}
	
	@AttrExport(name = "Base Id")
	public double getBaseId() {
		return this.baseid;
	}
	
	@AttrExport(name = "Antenna Info")
	public String getAntenna() {
		return antennaToString(this.antennaID, this.antennaHeight, antennaHeightType == 1, antennaVerticalHeightOffset);
	}
	
	@AttrExport(name = "Antenna Height Type")
	public String getAntennaHeighType() {
		return antennaHeightType == 1 ? "slant" : "vert";
	}

	@AttrExport(name = "Antenna Vertical Offset")
	public String getAntennaVerticalOffset() {
		return antennaHeightType == 1 ? "" : heightToStringWithUnits(antennaVerticalHeightOffset);
	}
	
	@Override
	public int getDrawableImage() {
		return R.drawable.point_rtkbase;
	}

	@Override
	public long getSize() {
		// Reports baseid as the size value for list views.
		return this.baseid;
	}

	@Override
	public String getStatus() {
		return this.jpsfilename;
	}
	
	@Override
	public int getDbType() {
		return 0;
	}
	
	@Override
	public Coordinate getCoordinateClone() {
		// getCoordinate already builds a new Coordinate on each call, so it serves as the clone.
		return getCoordinate();
	}
	
	@AttrExport(name = "")
	public Coordinate getCoordinate() {
		double year = 0;
		// Any non-empty frame other than CSG_WGS_84 gets a fixed epoch of 2010; only WGS 84 or an
		// empty frame derives the epoch from timeStart.
		if ( this.referenceFrame != null && this.referenceFrame.length()>0 &&
				this.referenceFrame.equals("CSG_WGS_84") == false) {
			year = 2010;
		} else {
			if (this.timeStart!=null && this.timeStart.length()>0) {
				// epoch of the start time as a decimal year
				SimpleDateFormat search_time_format =
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ", Locale.ENGLISH);
				
				try {
					Date dt = search_time_format.parse(this.timeStart);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dt);
					year = cal.get(Calendar.YEAR);
					// The fractional part is the day of the year over 365. For example, day 73 of
					// 2020 gives 2020.2.
					year += ( cal.get(Calendar.DAY_OF_YEAR) / ((double)365.0) );
				} catch (Exception ex) {}
			}
		}
		// A year still at 0 (no usable timeStart, or a parse failure swallowed above) falls back
		// to today's decimal year.
		if (year < 0.001) {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			year += ( cal.get(Calendar.DAY_OF_YEAR) / ((double)365.0) );
		}
		return Coordinate.WGS84Coordinate(this.latitude, this.longitude, this.altitude, year);
	}
	
	@Override
	public BBox getBounds() {
		return null;
	}
	
	public String antennaToString(String antennaID, double antennaHeight, boolean isSlant, double antennaVerticalHeightOffset) {
		String result = heightToStringWithUnits(antennaHeight);
		if (isSlant) {
			result += " s";
		} else {
			// Offsets of 0.001 or less are omitted. For example, height 1.65 with offset 0.15
			// gives "ID,1.650<unit>+0.150<unit>", and a slant 1.65 gives "ID,1.650<unit> s".
			if (_shouldShowAntennaOffsets && Math.abs(antennaVerticalHeightOffset) > 0.001) {
				result += "+" + heightToStringWithUnits(antennaVerticalHeightOffset);
			}
		}
		return antennaID + "," + result;
	}
	
	public String heightToStringWithUnits(double antennaHeight) {
		// Converts metres into the display unit by dividing by toMeterCoefficient, then prints
		// three decimals with a US decimal point followed by the unit abbreviation.
		double uv = antennaHeight / _units.toMeterCoefficient;
		return String.format(Locale.US, "%1$.3f%2$s", uv, _units.abbreviation);
	}
}
