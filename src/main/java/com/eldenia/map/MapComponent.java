/*
 * The contract every map backend fulfils, so shared code can draw, select, snap, zoom and convert
 * between map coordinates and screen points without knowing the provider.
 */
package com.eldenia.map;

import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.TriangleMesh;

import java.util.List;

public interface MapComponent {

	int getCurrentColor();
	void setCurrentColor(int color);

	List getSelectedObjects();

	/**
	 * There are two forms: this one returns the snapped coordinate, and the overload hands its
	 * result to a SelectionRunnable.
	 */
	Coordinate snap(Coordinate rawPoint);
	void snap(Coordinate point, SelectionRunnable runnable);

    float getMapScale();

	void moveGripToPosition(GripPoint grip, Coordinate coordinate);

	double getTextSize();

	double getSnapSize();

	/**
	 * As with snap, one form returns the item and the other delivers it through a
	 * SelectionRunnable.
	 */
	ComplexMapItem selectAtPoint(Coordinate coordinate);
	void selectAtPoint(Coordinate coordinate, SelectionRunnable runnable);

	void setConvertAndFormat(ConvertAndFormat convertAndFormatDefault);

	void setDrawTexts(boolean drawPointTexts, boolean drawCodeText, boolean drawHeightText, boolean drawComplexText);

	void setPoints(List points);

	void setPoints(List points, List lines, TriangleMesh tinMesh, Runnable layoutRunnable);

	Coordinate convertToMap(Point point);

	/**
	 * MapLocationObject and MapStakeoutObject pass a Coordinate and treat a null result as "do not
	 * draw".
	 */
	Point convertToScreen(Object obj);

	void setStakeoutMode(boolean b);

	void updateItem(MapItem item);

	void setMapListener(MapEventListener mapListener);

	void zoomAllPoints();

	void updateComplex(ComplexMapItem complexMapItem);

	void removeComplex(ComplexMapItem complexMapItem);

	void setNorthDirection(float azimuth);

	/**
	 * The overloads zoom to one item, to one item at a given zoom level, or to a list of stakeout
	 * lines.
	 */
	void zoomTo(MapItem pointItem);

	void addToSelection(ComplexMapItem item);

	void createSnapshot(String fileName);

	void setMapItemClickListener(MapItemClickListener mapListener);

	void showSnapPoint(float x, float y);

	void hideSnapPoint();

	void zoomTo(List stakeoutLines);

	boolean supportsArcAction();

    void deletePoint(MapItem mapItem);

    void zoomIn();

    void zoomOut();

    void zoomAll();

    void zoomTo(MapItem mapItem, int zoom);

    void zoomMenu();

}
