package com.eldenia.map.google;

import com.eldenia.utils.map.MapItem;

/**
 * Told when the user taps the info window (or label) of a map item.
 */
public interface MapItemClickListener {
	public void onMapItemWindowClick(MapItem item);
}
