/*
 * A station variant of TSPoint that is always visible regardless of the visible field, has its own
 * drawable and db type 7, and exports the measurement's fromPoint under the "BackSite" name.
 */
package com.eldenia.storage;

import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.map.MapItem;

public class TSStation extends TSPoint {
	private static final long serialVersionUID=8;
	static final String string_from_point=TSPoint.__("BackSite");
	public double instrument_height=0.0;
	TSMeasurement[] _resections=null;
	
	public TSStation(){
	}
	
	@Override
	public boolean isVisible() {
		return true;
	}
	
	@Override
	public int getDrawableImage(){
		return R.drawable.point_ts_station;
	}

	@Override
	public int getDbType() {
		return 7;
	}

	@Override
	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.POINT;
	}

	@AttrExport(name = "BackSite")
	public String getBackSite(){
		TSMeasurement m=measurement;
		// Same lookup as getStationName, exported under a second name; it returns an empty string
		// when measurement or fromPoint is null.
		return m!=null&&m.fromPoint!=null?m.fromPoint:"";
	}
}
