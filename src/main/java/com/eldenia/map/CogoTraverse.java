/*
 * Shows the latest leg of a growing point sequence on the map, together with a result point
 * supplied from outside. addCoordinate appends each tap to coordList and runs addCompletion, and
 * the caller then stores the computed traverse point with setTarverseCoord. Draw reads coordList
 * and resCoord on each redraw. Nothing is calculated here, and the drawn line and
 * getLineCoordinates always follow the two most recent points.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

import java.util.ArrayList;

public class CogoTraverse extends BaseAction{
	/**
	 * Set only through setTarverseCoord; while it is null, no result is drawn.
	 */
	public Coordinate resCoord = null;
	/**
	 * Runs after each tap has been appended.
	 */
	public Runnable addCompletion;
	public MapComponent map;
	public Context mContext;
	
	
	public CogoTraverse(MapComponent map, Context c, Runnable addCompl) {
		this.addCompletion = addCompl;
		this.map = map;
		this.mContext = c;
	}
	
	/**
	Рисует кругом первую точку. После добавления второй точки рисует последние две точки кругом и линию между.
	 */
	@Override
	public void Draw(Canvas c) {
		super.Draw(c);
		int n = coordList.size();
		// One point gets a red 10 dp ring, with the dp-to-pixel factor taken from default metrics
		// if no Context is set.
		if (n == 1 && map != null){
			Coordinate crd = ((Coordinate) coordList.get(0)).clone();
	    	Point p = map.convertToScreen(crd);

	    	Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.RED);
			mPaint.setStrokeWidth(5);
			mPaint.setTextSize(50);
			DisplayMetrics d = (mContext != null) ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics();
			float res = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, d);
			c.drawCircle(p.x, p.y, res*10.0f, mPaint);
		}
		// With two or more points, the red line and rings follow the last two, so each tap moves
		// the leg forward, e.g. with 4 points it joins entries 2 and 3.
		if (n > 1 && map != null){
			Coordinate cg1 = (Coordinate) coordList.get(n - 2);
			Coordinate cg2 = (Coordinate) coordList.get(n - 1);
			Coordinate cgm = new Coordinate(cg1.csid, (cg1.lat() + cg2.lat())/2, (cg1.lon() + cg2.lon())/2, (cg1.alt() + cg2.alt())/2);
			
			Point p1 = map.convertToScreen(cg1);
			Point p2 = map.convertToScreen(cg2);
			double lenpix = Math.sqrt((float) (p2.x - p1.x)*(p2.x - p1.x) + (float) (p2.y - p1.y)*(p2.y - p1.y));
			map.convertToScreen(cgm);
	    	Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.RED);
			mPaint.setStrokeWidth(5);
			mPaint.setTextSize(50);
	    	c.drawLine(p1.x, p1.y, p2.x, p2.y, mPaint);
	    	DisplayMetrics d = (mContext != null) ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics();
			float res = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, d);
	    	c.drawCircle(p1.x, p1.y, res*10.0f,mPaint);
	    	c.drawCircle(p2.x, p2.y, res*10.0f, mPaint);
	    	
	    	// The result is joined in green to the last point, as the next leg starting from it.
	    	if (resCoord != null){
	    		Point res_p = map.convertToScreen(resCoord);
				mPaint.setColor(Color.GREEN);
				c.drawLine(p2.x, p2.y, res_p.x, res_p.y, mPaint);
				c.drawCircle(res_p.x, res_p.y, res*10.0f, mPaint);
			}
		}
		else{
			// Runs with fewer than two points, so a single point also gets a blue dot inside its
			// ring; each dot is drawn from a clone converted to WGS84.
			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.BLUE);
			mPaint.setStrokeWidth(5);
			mPaint.setTextSize(50);
			for(Coordinate iterable_element : (ArrayList<Coordinate>) coordList){
				if (iterable_element != null){
					Coordinate crd = iterable_element.clone();
					cf.toWGS84(crd);
					Point p = map.convertToScreen(crd);
					c.drawPoint(p.x, p.y, mPaint);
				}
			}
		}
		
	}

	/**
	Добавляет координату к действию и вызывает addCompletion.
	 */
	@Override
	public void addCoordinate(Coordinate cg) {
		super.addCoordinate(cg);
		// Every tap is stored and there is no choice step, so the list keeps growing.
		coordList.add(cg);
		if (addCompletion != null) {
			addCompletion.run();
		}
	}
	
	

	/**
	 * освобождение ресурсов.Затираются несохраняемые данные 
	 */
	@Override
	public void freeResource(){
		// Only delegates; resCoord is kept.
		super.freeResource();
	}
	
	/**
	 * Возвращает координаты линии, определенной по которой происходит вычисление.
	 * Точки не являются ссылками а глубокими копиями, так что измени не приведут к иземнеию хранимых данных 
	 */
	public Coordinate[] getLineCoordinates(){
		// Clones of the last two points, matching the leg that Draw shows; null when fewer than
		// two are stored.
		int n = coordList.size();
		if(n>1){
			return new Coordinate[]{((Coordinate) coordList.get(n-2)).clone(), ((Coordinate) coordList.get(n-1)).clone()};
		}
		return null;
	}
	
	/**
	 * Возвращает координату теодолитного хода
	 */
	public Coordinate getTraverseCoord(){
		// Returns the stored reference, not a copy.
		return resCoord;
	}

	/**
	 * Устанавливает координату теодолитного хода
	 */

	public void setTarverseCoord(Coordinate c){
		// Replaces the result; passing null hides it in Draw.
		resCoord = c;
	}

	

}
