package com.eldenia.catalog;

/**
 * Shows a catalog point on the map.
 */
public interface ShowOnMapInterface {
	public void showOnMap(CatalogPoint point);
}
