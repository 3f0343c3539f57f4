/*
 * Plain flags that choose which kinds of map content are shown; every layer starts enabled.
 */
package com.eldenia.utils.map;

public class MapLayers
{
	public boolean showSurveyPoints = true;
	public boolean showDesignPoints = true;
	public boolean showTSPoints = true;
	public boolean showCatalogPoints = true;
	public boolean showRTKBasesPoints = true;
	public boolean showComplexObjects = true;
	public boolean showSurfaceTriangles = true;
	public boolean showLocalizationPoints = true;
}
