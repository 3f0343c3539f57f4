/*
 * Collects a polyline or polygon as an ordered list of coordinates. Each coordinate is paired by
 * index with an optional map item in idList. Adds, removes and edits all work at the end of the
 * lists, so the two lists stay aligned, while Draw projects each stored coordinate to the screen
 * as a blue dot. The last two points give the angle and length of the latest segment in grid
 * units, and each add starts addCompletion on a new thread.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;

import java.util.ArrayList;

public class PolyAction extends BaseAction {
	/**
	 * Parallel to coordList: entry i is the map item that point i was taken from, or null.
	 */
	public ArrayList			idList	= new ArrayList();
	public ComplexMapItem	mapObject;
	public int				initColor;
	public MapComponent map;
	public Runnable	addCompletion;
	/**
	 * Snap mode passed with the latest add; the one-argument add resets it to 0.
	 */
	public int				m_snapMode;


	public PolyAction(MapComponent map, ComplexMapItem mapObject, int initColor, Runnable addCompletion) {
		this.map = map;
		this.mapObject = mapObject;
		this.addCompletion = addCompletion;
		this.initColor = initColor;
	}


	@Override
	public void Draw(Canvas canvas) {
		super.Draw(canvas);

		if (map != null) {
			ConvertAndFormat projection = ConvertAndFormat.getInstance();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(5);
			paint.setTextSize(50);
			for (Coordinate coord : (ArrayList<Coordinate>) coordList) {
				if (coord != null) {
					// Converts a clone rather than the stored entry, so the list keeps its own
					// coordinate system.
					coord = coord.clone();
					projection.toWGS84(coord);
					Point point = map.convertToScreen(coord);
					canvas.drawPoint(point.x, point.y, paint);
				}
			}
		}
	}


	@Override
	public void addCoordinate(Coordinate cor) {
		m_snapMode = 0;
		addCoordinateWithReference(cor, null);
	}


	public void addCoordinate(Coordinate val, int snap) {
		m_snapMode = snap;
		addCoordinateWithReference(val, null);
	}


	public void addCoordinateWithReference(Coordinate val, MapItem id) {
		if (coordList.size() > 0) {
			Coordinate c = (Coordinate) coordList.get(coordList.size() - 1);
			// A new point with a zero third component takes the previous point's nonzero value, so
			// 0 after 12.5 becomes 12.5; the caller's object is changed.
			if (val.c[2] == 0 && c.c[2] != 0) {
				val.c[2] = c.c[2];
			}
		}
		coordList.add(val);
		// Added together with the coordinate so that indexes in both lists keep matching.
		idList.add(id);

		if (addCompletion != null) {
			// Runs on a new thread each time, so the callback may run after this method returns
			// and alongside later adds.
			new Thread(addCompletion).start();
		}
	}


	public int coordinateCount() {
		return coordList.size();
	}


	public Coordinate getCoordinateAt(int idx) {
		// Indexes past the end give null; a negative index is not checked and makes get throw.
		if (coordList == null || coordList.size() <= idx) {
			return null;
		}
		if (coordList.get(idx) instanceof Coordinate) {
			return (Coordinate) coordList.get(idx);
		}
		return (Coordinate) coordList.get(idx);
	}


	public Coordinate getLastCoordinate() {
		if (coordList == null || coordList.size() == 0) {
			return null;
		}
		if (coordList.get(coordList.size() - 1) instanceof Coordinate) {
			return (Coordinate) coordList.get(coordList.size() - 1);
		}
		return (Coordinate) coordList.get(coordList.size() - 1);
	}


	public double getLastAngle() {
		if (coordList == null || coordList.size() < 2) {
			return 0;
		}
		Coordinate first = ((Coordinate) coordList.get(coordList.size() - 2)).clone();
		Coordinate last = ((Coordinate) coordList.get(coordList.size() - 1)).clone();
		ConvertAndFormat.getInstance().toCWSGrid(first);
		ConvertAndFormat.getInstance().toCWSGrid(last);
		// Equals atan2(dy, dx), in radians from the grid x axis toward y: dx 0, dy 1 gives PI/2,
		// and dx 1, dy 0 gives 0. The range is -PI/2 to 3PI/2.
		return (Math.PI / 2 - Math.atan2(last.c[0] - first.c[0], last.c[1] - first.c[1]));
	}


	public double getLastLength() {
		if (coordList == null || coordList.size() < 2) {
			return 0;
		}
		Coordinate first = ((Coordinate) coordList.get(coordList.size() - 2)).clone();
		Coordinate last = ((Coordinate) coordList.get(coordList.size() - 1)).clone();
		ConvertAndFormat.getInstance().toCWSGrid(first);
		ConvertAndFormat.getInstance().toCWSGrid(last);
		double x = last.c[0] - first.c[0];
		double y = last.c[1] - first.c[1];
		// For example, dx 3 and dy 4 give 5.
		return Math.sqrt(x * x + y * y);
	}


	public MapItem getLastMapItem() {
		// Null when the last point came through addCoordinate; with no points, get(-1) throws
		// IndexOutOfBoundsException.
		return (MapItem) idList.get(idList.size() - 1);
	}


	public int getSnapMode() {
		return m_snapMode;
	}


	public void modifyCoordinateAt(Coordinate c, int indx) {
		if (coordList == null || coordList.size() <= indx) {
			return;
		}
		// Only the coordinate is replaced; the paired idList entry keeps its map item.
		coordList.set(indx, c);
	}


	public void removeCoordinate() {
		if (coordList.size() > 0) {
			// Undoes the last add by dropping the tail of both lists.
			coordList.remove(coordList.size() - 1);
		}
		if (idList.size() > 0) {
			idList.remove(idList.size() - 1);
		}
	}


	public void setColor(int color) {
		initColor = color;
	}
}
