/*
 * Measures a polygon drawn on the map. Each vertex passed to addCoordinate is appended to the
 * inherited coordinate list and gets a ScrGrip view in the activity's drawView. It then triggers
 * updateAreaParams, which recomputes the centre, the enclosed area and the perimeter in CWS grid
 * coordinates and formats them as text. With a map set, Draw paints the closed outline and the
 * area label once there are three or more vertices, and only dots before that. The
 * PosGripInterface methods address vertices by the same index each grip was created with, so
 * gripArray and the coordinate list must stay in the same order. The addCompletion callback runs
 * after every add, removal or move.
 */
package com.eldenia.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;

public class ScrArea extends BaseAction implements PosGripInterface {

    public MapComponent map = null;
    /**
     * ScrGrip views, one per vertex and in vertex order; removeLastCoordinate and freeResource
     * take them back out of drawView.
     */
    public ArrayList gripArray = new ArrayList();
    public String areaString;
    public String perimeterString;
    /**
     * Last area computed by updateAreaParams, in squared CWS grid units, before it is formatted
     * into areaString.
     */
    public double dArea = 0;
    /**
     * Label position: updateAreaParams sets cx and cy to the mean latitude and longitude and cz to
     * the summed altitudes, and Draw builds the label coordinate from all three.
     */
    public double cx = 0, cy = 0, cz = 0;
    /**
     * Run after each add, removal or move of a vertex; may be null.
     */
    public Runnable addCompletion=null;
    public Context mContext=null;

    /**
     * mContext must be a FragmentActivity whose layout contains R.id.drawView, because grips are
     * added to that view and wired to the "maptools" fragment.
     */
    public ScrArea(MapComponent p,Context mContext,Runnable addComplation) {
        super();
        this.addCompletion= addComplation;
        map = p;
        this.mContext=mContext;
    }


    // Surveyor's formula; the absolute value of the signed sum is used,
    // so the result does not depend on the direction of the vertices.

    public static double[] getArea(ArrayList coordList) {
        // Returns {area, perimeter}. Items may be Coordinate or PointMapItem. A vertex adds
        // nothing when its grid conversion fails or when its two neighbours are not both of one
        // type. Example in (e, n): the square (0,0), (10,0), (10,10), (0,10) gives terms 0,
        // 10*(10-0), 10*(10-0) and 0, so area = 200 / 2 = 100 and perimeter = 40.
        double area = 0;
        double areaperimeter = 0;
        // With fewer than two items both values stay 0. With exactly two, previous and next are
        // the same point, so every area term is 0 and the perimeter counts the one segment twice.
        if (coordList.size() > 1) {
            int n = coordList.size();
            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            for (int i = 0; i < coordList.size(); i++) {
                Coordinate c0 = null;
                if(coordList.get(i) instanceof Coordinate)
                    c0 = ((Coordinate) coordList.get(i)).clone();
                else if(coordList.get(i) instanceof PointMapItem)
                    c0 = ((PointMapItem)coordList.get(i)).getCoordinateClone();
                if (c0 != null) {
                    if (cf.toCWSGrid(c0)) {
                        // Indices wrap around so the first and last vertices are neighbours, which
                        // closes the polygon.
                        int previous = i==0 ? n-1 : i-1;
                        int next = i==(n-1) ? 0 : i+1;
                        Coordinate c1=null,c2=null;
                        if(coordList.get(previous) instanceof Coordinate &&
                                coordList.get(next) instanceof Coordinate) {
                            c1 = ((Coordinate) coordList.get(previous)).clone();
                            c2 = ((Coordinate) coordList.get(next)).clone();
                        } else if(coordList.get(previous) instanceof PointMapItem &&
                                coordList.get(next) instanceof PointMapItem) {
                            c1 = ((PointMapItem) coordList.get(previous)).getCoordinateClone();
                            c2 = ((PointMapItem) coordList.get(next)).getCoordinateClone();
                        }
                        if(c1 != null && c2 != null){
                            cf.toCWSGrid(c1);
                            cf.toCWSGrid(c2);
                            double a = c0.e() * (c2.n() - c1.n());
                            // Edge length from the previous vertex to this one; summed over all
                            // vertices this walks the closed outline once.
                            double l1 = c0.e() - c1.e();
                            double l2 = c0.n() - c1.n();
                            double l = Math.sqrt(l1 * l1 + l2 * l2);
                            area += a;
                            areaperimeter += l;
                        }
                    }
                }
            }
            area = Math.abs(area) / (double)2.0;
        }
        return new double[]{area,areaperimeter};
    }

    @Override
    public void Draw(Canvas c) {
        super.Draw(c);
        Point pa[] = new Point[2];
        // With three or more vertices the closed outline and the area label are drawn in red; with
        // fewer, each Coordinate item is only marked with a blue dot.
        if (coordList.size() > 2 && map != null) {
            Coordinate cpoint = Coordinate.WGS84Coordinate(cx, cy, cz);
            // When the first vertex is a Coordinate, the label point is a clone of it with c[0..2]
            // replaced by the centre values. It therefore keeps that vertex's other settings
            // instead of the ones WGS84Coordinate builds.
            if(coordList != null && coordList.size()>0 && coordList.get(0) instanceof Coordinate){
                cpoint = ((Coordinate)coordList.get(0)).clone();
                cpoint.c[0]=cx;
                cpoint.c[1]=cy;
                cpoint.c[2]=cz;
            }
            Point scrPoint = map.convertToScreen(cpoint);
            Paint nPaint = new Paint();
            nPaint.setAntiAlias(true);
            nPaint.setColor(Color.RED);
            nPaint.setStrokeWidth(5);
            nPaint.setTextSize(50);
            if (areaString != null) {
                float lAreaLen = nPaint.measureText(areaString);
                // The label is centred horizontally on the centre point and drawn 20 px above it.
                c.drawText(areaString, scrPoint.x-(lAreaLen/2), scrPoint.y - 20, nPaint);
            }

            // Closing edge from the last vertex back to the first; the loop below draws the rest,
            // so n vertices give n edges.
            Object obj = coordList.get(coordList.size() - 1);
            pa[0] = map.convertToScreen(obj);
            obj = coordList.get(0);
            pa[1] = map.convertToScreen(obj);
            c.drawLine(pa[0].x, pa[0].y, pa[1].x, pa[1].y, nPaint);

            for (int i = 1; i < coordList.size(); i++) {
                Object pg = (Object) coordList.get(i - 1);
                pa[0] = map.convertToScreen(pg);
                pg = (Object) coordList.get(i);
                pa[1] = map.convertToScreen(pg);
                c.drawLine(pa[0].x, pa[0].y, pa[1].x, pa[1].y, nPaint);
            }
        } else {
            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            Paint nPaint = new Paint();
            nPaint.setAntiAlias(true);
            nPaint.setColor(Color.BLUE);
            nPaint.setStrokeWidth(5);
            nPaint.setTextSize(50);
            for (int i = 0; i < coordList.size(); i++) {
                Coordinate obj = null;
                if(coordList.get(i) instanceof Coordinate)
                  obj = (Coordinate)coordList.get(i);
                if(obj!= null) {
                    Coordinate c0 = obj.clone();
                    // Conversion to WGS84 works on a clone, so the stored coordinate is left
                    // unchanged.
                    cf.toWGS84(c0);
                    Point p1 = map.convertToScreen(c0);
                    c.drawPoint(p1.x, p1.y, nPaint);
                }
            }
        }
    }

    @Override
    public void addCoordinate(Coordinate pt) {
        super.addCoordinate(pt);
        coordList.add(pt);
        updateAreaParams();
        // The grip index comes from indexOf, which finds the first occurrence of pt in the list.
        // No margins are set here; updateGrip places the grip.
        ScrGrip grip = new ScrGrip(mContext, this, coordList.indexOf(pt));
        gripArray.add(grip);
        FrameLayout drawView = (FrameLayout)((Activity)mContext).findViewById(R.id.drawView);
        FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(60, 60);
        drawView.addView(grip, pr);
        // Touches on the grip go to the fragment tagged "maptools", which must implement
        // View.OnTouchListener; without that fragment the grip gets no listener.
        Fragment fragment= ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag("maptools");
        if(fragment!= null)
            grip.setOnTouchListener((View.OnTouchListener)fragment);
        if(addCompletion!=null)
            addCompletion.run();
    }

    public void removeLastCoordinate(){
        if(coordList != null && coordList.size()>0){
            // The last vertex and the last grip are removed together, which keeps both lists
            // index-aligned.
            coordList.remove(coordList.size()-1);
            if(gripArray != null && gripArray.size()>0){
                FrameLayout drawView = (FrameLayout)((Activity)mContext).findViewById(R.id.drawView);
                drawView.removeView((View)gripArray.get(gripArray.size()-1));
                gripArray.remove(gripArray.size()-1);
            }
            // With fewer than two vertices left, updateAreaParams computes nothing, so dArea,
            // areaString and perimeterString keep their previous values.
            updateAreaParams();
            if(addCompletion!=null)
                addCompletion.run();
        }
    }
    @Override
    public void setCoordinate(Coordinate point,int index){
        // An index at or past the end is ignored, with no recalculation and no callback. Only the
        // moved vertex's grip is repositioned.
        if(coordList.size() > index){
            coordList.set(index,point);
            updateAreaParams();
            updateGrip(index);
            if(addCompletion!=null)
                addCompletion.run();
        }
    }
    @Override
    public Coordinate getPosition(int index){
        // Returns the stored object itself, not a clone, so changing it changes the vertex.
        if(coordList.size() > index){
            return (Coordinate)coordList.get(index);
        }
        return null;
    }
    @Override
    public Point getScrPosition(int index){
        if(coordList.size() > index){
            return map.convertToScreen(coordList.get(index));
        }
        return null;
    }

    public String getAreaString() {
        return areaString;
    }

    public String getPerimeterString() {
        return perimeterString;
    }

    public ArrayList getCoordinates(){
        return coordList;
    }
    public void updateGrip(int index){
        if(map != null){
            if (gripArray.size() > index) {
                Point sp = getScrPosition(index);
                ScrGrip grip = (ScrGrip) gripArray.get(index);
                if(sp == null) return;
                FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(60, 60);
                // pxHighPlus is the number of pixels in one dp; with no context a default
                // DisplayMetrics is used.
                float pxHighPlus = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        mContext!=null?mContext.getResources().getDisplayMetrics():new DisplayMetrics());
                // Subtracting 30 centres the 60 px grip on the vertex, which is then shifted 50 dp
                // right and up. At density 2 with the vertex at (300, 400): left = 300 - 30 + 100
                // = 370 and top = 400 - 30 - 100 = 270.
                pr.leftMargin = sp.x-30+(int)(50*pxHighPlus);
                pr.topMargin = sp.y-30-(int)(50*pxHighPlus);
                grip.setLayoutParams(pr);
                grip.setVisibility(View.VISIBLE);
            }
        }
    }
    public void updateAreaParams() {
        // Runs only with a map and at least two vertices; otherwise every result field keeps its
        // value.
        if(map != null){
            if (coordList.size() > 1) {
                int n = coordList.size();
                cx = 0; cy = 0; cz = 0;
                // Only Coordinate items are summed, but the means below divide by the full list
                // size.
                for (int i = 0; i < coordList.size(); i++) {
                    if(coordList.get(i) instanceof Coordinate) {
                        Coordinate pp = (Coordinate) coordList.get(i);
                        cx += pp.lat();
                        cy += pp.lon();
                        cz += pp.alt();
                    }
                }

                // Surveyor's formula; the absolute value of the signed sum is used,
                // so the result does not depend on the direction of the vertices.

                ConvertAndFormat cf = ConvertAndFormat.getInstance();
                dArea = 0;
                double areaperimeter = 0;
                // Same shoelace and perimeter computation as getArea, restricted to Coordinate
                // items and writing straight into dArea.
                for (int i = 0; i < coordList.size(); i++) {
                    Coordinate c0 = null;
                    if (coordList.get(i) instanceof Coordinate)
                        c0 = ((Coordinate) coordList.get(i)).clone();
                    if (c0 != null) {
                        if (cf.toCWSGrid(c0)) {
                            int previous = i == 0 ? n - 1 : i - 1;
                            int next = i == (n - 1) ? 0 : i + 1;
                            if (coordList.get(previous) instanceof Coordinate &&
                                coordList.get(next) instanceof Coordinate) {
                                Coordinate c1 = ((Coordinate) coordList.get(previous)).clone();
                                Coordinate c2 = ((Coordinate) coordList.get(next)).clone();
                                cf.toCWSGrid(c1);
                                cf.toCWSGrid(c2);
                                double a = c0.e() * (c2.n() - c1.n());
                                double l1 = c0.e() - c1.e();
                                double l2 = c0.n() - c1.n();
                                double l = Math.sqrt(l1 * l1 + l2 * l2);
                                dArea += a;
                                areaperimeter += l;
                            }
                        }
                    }
                }
                dArea = Math.abs(dArea) / (double)2.0;
                cx = cx / coordList.size();
                cy = cy / coordList.size();
                // The area is formatted with areaToStringWithUnits, while the perimeter, being a
                // length, uses heightToStringWithUnits.
                areaString = cf.areaToStringWithUnits(dArea);
                perimeterString = cf.heightToStringWithUnits(areaperimeter);
            }
        }
    }

    @Override
    public void  freeResource()
    {
        super.freeResource();
        // Removes every grip from drawView and empties gripArray; coordList is not touched here.
        FrameLayout drawView = (FrameLayout)((Activity)mContext).findViewById(R.id.drawView);
        if(gripArray != null){
            for(ScrGrip g : (ArrayList<ScrGrip>)gripArray)
                drawView.removeView(g);
            gripArray.clear();
        }
    }
}
