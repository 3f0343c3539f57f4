/*
 * Interactive circle-circle intersection tool for the map. The user adds coordinates and sets a
 * radius for each of the last two. The intersection candidates are then computed and drawn.
 * setRadius1 and setRadius2 each take the last two coordinates through getBaseCoordinates, bring
 * them into the CWS grid and store the solver result in resCoord. Draw shows the first two
 * coordinates as a labelled base line with a circle of radius r1 or r2 around each end, plus each
 * candidate in resCoord in green. Adding a coordinate while two candidates exist keeps only the
 * one nearer to it.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

public class CogoCircles extends BaseAction{

	public Context mContext;
	public Runnable addCompletion;
	public MapComponent map;
	/**
	 * Radii in grid units, used both to draw the two circles and to solve for the intersections;
	 * each stays 0 until its setter is called.
	 */
	public double r1;
	public double r2;
	
	/**
	 * Holds the solver's candidates: zero, one or two points. addCoordinate narrows two down to
	 * one.
	 */
	public Coordinate[] resCoord = null;
	
	public CogoCircles(MapComponent map, Context context, Runnable runnable){
		this.addCompletion = runnable;
		this.map = map;
		this.mContext = context;
	}	
	
	@Override
	public void Draw(Canvas canvas) {
		super.Draw(canvas);

		int i;
		int baseLen = coordList.size();
		if(baseLen == 1){
			// We should draw a circle at selected coordinate
			if(map != null) {
				Coordinate one = ((Coordinate) coordList.get(0)).clone();
				Point dot = map.convertToScreen(one);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.RED);
				paint.setStrokeWidth(5);
				paint.setTextSize(50);
				
				// Size of one dp in pixels, from the context's display metrics or a default
				// instance when no context is set; the marker ring has a radius of 10 dp.
				float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1, (   mContext != null? mContext.getResources().getDisplayMetrics() : (new DisplayMetrics())) );
				canvas.drawCircle(dot.x, dot.y, 10* pixel, paint);
			}
			
		}
		// With at least two coordinates and a map, draw the base line, circles and results;
		// otherwise the else branch plots each coordinate as a plain dot.
		if(baseLen > 1 && map != null) { // Draw base line
			
			Coordinate one = (Coordinate) coordList.get(0);
			Coordinate two = (Coordinate) coordList.get(1);
			Coordinate three = new Coordinate(one.csid, 
									(one.lat()+two.lat())/2, 
									(one.lon()+two.lon())/2, 
									(one.alt()+two.alt())/2	);
			
			Point first = map.convertToScreen(one);
			Point second = map.convertToScreen(two);
			float delx = second.x - first.x, dely=second.y - first.y;
			// On-screen length of the base line in pixels, used below to decide whether the
			// distance label fits.
			double length = Math.sqrt(delx * delx + dely * dely);
			
			Point center = map.convertToScreen(three);
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(5);
			paint.setTextSize(50);
			
			canvas.drawLine(first.x, first.y, second.x, second.y, paint);
			
			// Draw Text on baseline
			String text = null;
			
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			Coordinate first_ = ((Coordinate) coordList.get(1)).clone();
			Coordinate second_= ((Coordinate) coordList.get(0)).clone();
			
			// The label is the grid distance between the two points, built only when both convert
			// to the CWS grid; if either conversion fails, text stays null and no label is drawn.
			if(caf.toCWSGrid(first_)	&&
			   caf.toCWSGrid(second_)		) {
				double del_x = (first_.e() - second_.e());
				double del_y = (first_.n() - second_.n());
				double distance_ = Math.sqrt(del_x*del_x + del_y*del_y);
				
				text = caf.heightToStringShort(distance_ );
			}
			if(text != null) {
				float baseline_len = paint.measureText(text);
				// Label is drawn only if the line is longer than the text; a short base line stays
				// unlabelled.
				if(length > baseline_len) {
					// -- Text on Baseline
					Path txtPath = new Path();
					txtPath.moveTo(first.x, first.y);
					txtPath.lineTo(second.x, second.y);
					// paintTxt is the same object as paint, so stroke width 0 also applies to
					// paint until it is set back to 5 before the points are drawn.
					Paint paintTxt = paint;
					paintTxt.setStrokeWidth(0); 
					// Horizontal offset centres the text on the line, e.g. length 300 px and text
					// width 100 px give an offset of 100; -20 lifts it above the line.
					canvas.drawTextOnPath(text, txtPath, (float)(length - (baseline_len))/2.f, -20, paintTxt);
				}
			}
			// End of Text on Baseline
			
			float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, (   mContext != null? mContext.getResources().getDisplayMetrics() : (new DisplayMetrics())) );
			
			// Draw two points
			paint.setStrokeWidth(5);
			canvas.drawCircle(first.x, first.y, 10* pixel, paint);
			canvas.drawCircle(second.x, second.y, 10* pixel, paint);

			// Draw Circle of first point
			
			Coordinate two_ = two.clone();
			Coordinate one_ = one.clone();
			ConvertAndFormat.getInstance().toCWSGrid(one_);
			// Moving the grid centre by r1 along its first component and projecting it gives a
			// screen point exactly one radius away, so the pixel distance to first is the circle
			// radius on screen.
			one_.c[0] += r1;
			
			Point _2d1 = map.convertToScreen(one_);
			double R = Math.sqrt( (_2d1.x-first.x) * (_2d1.x-first.x) +
								  (_2d1.y - first.y) * (_2d1.y - first.y) 
								);
			canvas.drawCircle(first.x, first.y, (float)R, paint);
			

			// Draw Circle of second point
			
			ConvertAndFormat.getInstance().toCWSGrid(two_);
			// Same radius-to-pixels conversion for the second circle, using r2.
			two_.c[0] += r2;
			
			
			Point _2d2 = map.convertToScreen(two_);
			R = Math.sqrt( (_2d2.x-second.x) * (_2d2.x-second.x) +
					  (_2d2.y - second.y) * (_2d2.y - second.y) 
					);
			canvas.drawCircle(second.x, second.y, (float)R, paint);
			
			// DRAW RESULT
			
			if(resCoord != null)
			for(i=0;i<resCoord.length;i++) {
				Point resP_2d = map.convertToScreen(resCoord[i]);
				
				paint.setColor(Color.GREEN);
				canvas.drawLine(first.x, first.y, resP_2d.x, resP_2d.y, paint);
				canvas.drawLine(second.x, second.y, resP_2d.x, resP_2d.y, paint);
				
				canvas.drawCircle(resP_2d.x, resP_2d.y, 10* pixel, paint);
			}
		}else{	// Draw All of Coordinate
			
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(5);
			paint.setTextSize(50);
			
			for(i=0;i<baseLen;i++) {
				// Null entries are skipped; others are cloned so the WGS84 conversion does not
				// touch the stored coordinate.
				Coordinate point = (Coordinate) coordList.get(i);
				if(point == null) continue;
				Coordinate _2d = point.clone();

				// Convert To Screen X, Y (pixels)
				caf.toWGS84(_2d);
				Point pointScr = map.convertToScreen(_2d);
				canvas.drawPoint(pointScr.x, pointScr.y, paint);
			}
		}
	}

	@Override	
	public void addCoordinate(Coordinate coord) {
		super.addCoordinate(coord);
		
		coordList.add(coord);
		
		// With two candidates, the new coordinate picks the nearer one by CWS distance, e.g. dis1
		// 5 and dis2 12 keep resCoord[0]; a tie also keeps resCoord[0].
		if(resCoord != null) {
			if(resCoord.length>1) {
				Coordinate coordCWS = coord.clone();
				ConvertAndFormat.getInstance().toCWS(coordCWS);
				
				Coordinate t2 = resCoord[0].clone();
				ConvertAndFormat.getInstance().toCWS(t2);
				double dis1 = CoGoMath.distanceBetween(coordCWS.lat(), coordCWS.lon(), t2.lat(), t2.lon());
				
				t2 = resCoord[1].clone();
				ConvertAndFormat.getInstance().toCWS(t2);
				double dis2 = CoGoMath.distanceBetween(coordCWS.lat(), coordCWS.lon(), t2.lat(), t2.lon());
				
				if(dis1 > dis2) {
					resCoord = new Coordinate[]{resCoord[1]};
				}
				else {
					resCoord = new Coordinate[]{resCoord[0]};
				}
			}
		}
		
		// Completion callback runs after any narrowing, so it sees the final resCoord.
		if(addCompletion != null) addCompletion.run();
	}
	
	@Override
	public void freeResource() {
		super.freeResource();
	}
	
	/**
	 * Returns clones of the last two coordinates, or null when fewer than two exist.
	 */
	public Coordinate[] getBaseCoordinates() {
		int len = coordList.size();

		if(len <= 1) return null;
		
		Coordinate[] buffer = {((Coordinate) coordList.get(len-2)).clone(), ((Coordinate) coordList.get(len-1)).clone()};
		
		return buffer;
	}

	public Coordinate[] getIntersectionCoord() {
		return resCoord;
	}
	
	public void setIntesectionCoord(Coordinate[] coord ) {
		resCoord = coord;
	}
	
	
	/**
	 * Stores r1 and recomputes the intersections with the current r2; geographic CWS coordinates
	 * are projected to the grid first so the radii apply in grid units.
	 */
	public void setRadius1(double r1) {
		this.r1 = r1;
		
		Coordinate[] baseCoords = getBaseCoordinates();
		if(baseCoords != null) {
			Coordinate one = baseCoords[0].clone();
			Coordinate two = baseCoords[1].clone();
			
			ConvertAndFormat.getInstance().toCWS(one);
			ConvertAndFormat.getInstance().toCWS(two);
			if(ConvertAndFormat.getInstance().isGeographicalCS(one.csid)){
				ConvertAndFormat.getInstance().toCWSGrid(one);
				ConvertAndFormat.getInstance().toCWSGrid(two);
			}
			
			setIntesectionCoord(CoGoMath.IntersectionDDTask(one, two, this.r1, this.r2));
		}
	}

	/**
	 * Mirror of setRadius1 for the second radius, recomputing with the current r1.
	 */
	public void setRadius2(double r2) {
		this.r2 = r2;
		
		Coordinate[] baseCoords = getBaseCoordinates();
		if(baseCoords != null) {
			Coordinate one = baseCoords[0].clone();
			Coordinate two = baseCoords[1].clone();
			ConvertAndFormat.getInstance().toCWS(one);
			ConvertAndFormat.getInstance().toCWS(two);
			if(ConvertAndFormat.getInstance().isGeographicalCS(one.csid)){
				ConvertAndFormat.getInstance().toCWSGrid(one);
				ConvertAndFormat.getInstance().toCWSGrid(two);
			}
			
			setIntesectionCoord(CoGoMath.IntersectionDDTask(one, two, this.r1, this.r2));
		}
	}
}
