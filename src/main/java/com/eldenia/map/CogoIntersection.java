/*
 * Finds and shows intersection points between map items. Line or polygon items are intersected
 * segment by segment, and a line item is intersected with a circle item's centre and radius.
 * findIntersections fills the intersections list. Draw plots that list as blue dots, capped at 50,
 * and selectIntersectionPoint searches it for the point nearest a position. Vertices pass through
 * WGS84 into CWS before solving, so stored points and the selection distance are in CWS
 * coordinates.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;

public class CogoIntersection extends BaseAction{

	public Context mContext;
	public MapComponent map;
	/**
	 * Raw list of Coordinate results; null until findIntersections runs, and Draw shows nothing
	 * before that.
	 */
	public ArrayList intersections;
	public Coordinate selectedIntersection;
	public Runnable addCompletion;
	
	public CogoIntersection(MapComponent map, Context context, Runnable runnable){
		this.addCompletion = runnable;
		this.map = map;
		this.mContext = context;
	}
	
	@Override
	public void Draw(Canvas canvas) {
		super.Draw(canvas);
		
		int i;
		
		// Until intersections exist, not even the selection ring is drawn.
		if(intersections == null) return;
		
		if(selectedIntersection != null) {
			
			Coordinate one = selectedIntersection.clone();
			Point dot = map.convertToScreen(one);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(5);
			paint.setTextSize(50);
			
			float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, (   mContext != null? mContext.getResources().getDisplayMetrics() : (new DisplayMetrics())) );
			canvas.drawCircle(dot.x, dot.y, 10* pixel, paint);
		}
		
		
		// At most the first 50 intersections are drawn, each as a filled 3 dp dot.
		int baseLen = Math.min( intersections.size(), 50);
		for(i=0;i<baseLen;i++) {
			
			Coordinate tmpCoord = ((Coordinate) intersections.get(i)).clone();

			Point pointScr = (map.convertToScreen(tmpCoord));
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(3);
			paint.setTextSize(50);
			
			float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, (   mContext != null? mContext.getResources().getDisplayMetrics() : (new DisplayMetrics())) );
			
			canvas.drawCircle(pointScr.x, pointScr.y, 3*pixel, paint);
		}
	}
	
	@Override	
	public void addCoordinate(Coordinate coord) {
		super.addCoordinate(coord);
		
		coordList.add(coord);
		
		if(addCompletion != null) addCompletion.run();
	}

	/**
	 * Last added coordinate, or null when none has been added.
	 */
	public Coordinate getLastPosition() {
		if(coordList != null && coordList.size() > 0) {
			return (Coordinate) coordList.get(coordList.size()-1);
		}else{
			return null;	
		}
	}
	
	/**
	 * Converts the position to CWS and selects the intersection with the smallest planar distance
	 * over c[0], c[1]. A null list clears the selection, entries without coordinates are skipped,
	 * and on equal distances the earlier entry wins.
	 */
	public void selectIntersectionPoint( Coordinate position){
		Coordinate tmpPos = position.clone();
		ConvertAndFormat.getInstance().toCWS(tmpPos);
		
		if(intersections == null) selectedIntersection = null;
		
		// Find closest intersection and select it
		if(intersections != null && tmpPos != null && tmpPos.c != null) {
			double min = Double.MAX_VALUE;
			for(int i = 0; i < intersections.size(); i++) {
				Coordinate tmpCoord = (Coordinate)intersections.get(i);
				if(tmpCoord == null || tmpCoord.c == null) {
					continue;
				}
				double dist = Math.sqrt((tmpCoord.c[0]-tmpPos.c[0])*(tmpCoord.c[0]-tmpPos.c[0]) + (tmpCoord.c[1]-tmpPos.c[1])*(tmpCoord.c[1]-tmpPos.c[1]));
				if(dist < min) {
					min = dist;
					selectedIntersection = tmpCoord;
				}
			}
		}
	}
	
	public Coordinate getSelectedIntersection() {
		return selectedIntersection;
	}
	
	public void findIntersections(ComplexMapItem[] li){
    	ArrayList resList = getIntersections(li);
    	intersections = resList;
    }

    /**
     * Tests every ordered pair, including each item against itself, so each pair of items is
     * tested in both orders; pairs that return null add nothing.
     */
    public final ArrayList getIntersections(ComplexMapItem[] li) {
		int i,j;
		ArrayList resList = new ArrayList();

    	for(i=0;i<li.length;i++)
    	for(j=0;j<li.length;j++) {
    		ArrayList resLi = getIntersections(li[i], li[j]);
    		if(resLi != null) resList.addAll(resLi);
    	}
		return resList;
	}


	/**
     * get Intersections of two Line/Polygon items, or of a Line and a Circle
     */
	public final ArrayList getIntersections(ComplexMapItem first, ComplexMapItem second){
		int i, j;
		ArrayList resList = new ArrayList();	// A list of Coordinate
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		
		// Types 1 and 2 are treated as segment chains; type 4 is treated as a circle.
		boolean l_f = first.getType() == 1 || first.getType() == 2;
		boolean l_s = second.getType() == 1 || second.getType() == 2;
		
		if(l_f && l_s) {			// Both are line/polygon
			ArrayList li_f = first.getVertices();
			ArrayList li_s = second.getVertices();
			
			// A chain needs at least two vertices to form a segment.
			if(li_f.size()<2 || li_s.size()<2 ) {
				return null;
			}
			
			// Segments join consecutive vertices i and i+1 of each chain; each segment of one
			// chain is tested against each segment of the other.
			for(i=0;i<li_f.size()-1;i++){
				Coordinate pa = getWGSCoordinate((PointMapItem) li_f.get(i));
				Coordinate pb = getWGSCoordinate((PointMapItem) li_f.get(i+1));
				caf.toCWS(pa);
				caf.toCWS(pb);
				
				for(j=0;j<li_s.size()-1;j++){

					Coordinate pc = getWGSCoordinate((PointMapItem) li_s.get(j));
					Coordinate pd = getWGSCoordinate((PointMapItem) li_s.get(j+1));
					caf.toCWS(pc);
					caf.toCWS(pd);
					
					Coordinate resItsCoord = CoGoMath.IntersectionOfTwoLinesTask(pa, pb, pc, pd);
					if(resItsCoord != null) resList.add(resItsCoord);
				}
			}
		}else 
		// Check for Line with Circle
		if(	(first.getType() == 1&&
				second.getType() ==4) ||
			(second.getType() == 1&&
				first.getType() ==4)){
			ComplexMapItem pot_LINE = null;
			ComplexMapItem pot_CIRCLE = null;
			if(second.getType() == 4) {
				pot_CIRCLE = second;
				pot_LINE = first;
			}else{
				pot_CIRCLE = first;
				pot_LINE = second;
			}
			
			// The circle needs its centre vertex and the line needs at least one segment.
			if(pot_CIRCLE.getVertices().size() == 0) 	return null;
			if(pot_LINE.getVertices().size() < 2) 		return null;
			// Get Center of Circle and its Radius 
			Coordinate center = getWGSCoordinate(((PointMapItem)pot_CIRCLE.getVertices().get(0)));
			ConvertAndFormat.getInstance().toCWS(center);
			double[] center_d = center.c;
			double cX = center_d[0];
			double cY = center_d[1];
			// Radius is read from getAngle() and used with the CWS centre.
			double R = pot_CIRCLE.getAngle();
			
			// For each line, do the test
			for(i=0;i<pot_LINE.getVertices().size()-1;i++) {

				Coordinate pa = getWGSCoordinate((PointMapItem) pot_LINE.getVertices().get(i));
				Coordinate pb = getWGSCoordinate((PointMapItem) pot_LINE.getVertices().get(i+1));
				caf.toCWS(pa);
				caf.toCWS(pb);
				
				// Get Intersection
				double[] resItsCoord = CoGoMath.LineCircleIntersectionTask(cX, cY, R,
						new double[]{pa.c[0], pa.c[1]}, new double[]{pb.c[0], pb.c[1]});
				// A null from the solver ends the whole test for this pair with null.
				if(resItsCoord == null) return null;
				// Solver output is a flat array: at least 2 values give one point, at least 4 give
				// a second. Each point is cloned from the centre so it keeps the centre's other
				// fields, with only c[0] and c[1] replaced.
				if(resItsCoord.length > 1) {
					Coordinate tmpC = center.clone();
					tmpC.c[0] = resItsCoord[0];
					tmpC.c[1] = resItsCoord[1];
					resList.add(tmpC);
				}
				if(resItsCoord.length > 3) {
					Coordinate tmpC = center.clone();
					tmpC.c[0] = resItsCoord[2];
					tmpC.c[1] = resItsCoord[3];
					resList.add(tmpC);
				}
			}
			
		}
		else{
			// Any other type combination has no intersection test and yields null.
			return null;
		}
		
		return resList;
	}
	
	/**
	 * Returns the item's coordinate converted to WGS84, which callers then convert to CWS.
	 */
	public Coordinate getWGSCoordinate(PointMapItem coord){
		Coordinate coordWGS = coord.getCoordinateClone();
		ConvertAndFormat.getInstance().toWGS84(coordWGS);
		return coordWGS;
	}
}
