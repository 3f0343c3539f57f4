/*
 * Overlay item carrying an optional MapItem, whose code, height and comment
 * MapItemCollectionOverlay can draw as labels.
 */
package com.eldenia.map.osm;

import com.eldenia.utils.map.MapItem;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class MapOverlayItem extends OverlayItem {
	
	public MapItem pointItem;

	public MapOverlayItem(String aTitle, String aDescription,IGeoPoint aGeoPoint) {
		
		super(aTitle, aDescription, aGeoPoint);
	}

}
