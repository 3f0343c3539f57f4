package com.eldenia.storage.gui;

import com.eldenia.utils.map.MapItem;

/**
 * The home screen's hook that PointsFragment uses to show an item on the survey map.
 */
public interface SwitchToMapInterface {
	void switchToMapSurvey();

	void zoomTo(MapItem item);
}
