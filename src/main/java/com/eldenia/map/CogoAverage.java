/*
 * Takes map coordinates and computes the midpoint of the first two as _center. Draw shows the
 * picked points and an optional selected intersection as red rings and the midpoint as a blue dot.
 * When two points exist, Draw adds a dashed gray circle around the midpoint whose radius is half
 * the on-screen gap between them. After each addition the midpoint is refreshed once at least two
 * points exist, and addCompletion then runs synchronously on the caller's thread.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

public class CogoAverage extends BaseAction {
    public Coordinate _center;
    /**
     * Drawn as a red ring when set; nothing in this class assigns it.
     */
    public Coordinate selectedIntersection;
    public Runnable addCompletion;
    public MapComponent map;
    public Context mContext;

    public CogoAverage(MapComponent mapcomponent, Context context, Runnable run){
        super();
        addCompletion = run;
        map = mapcomponent;
        mContext=context;
    }

    @Override
    public void Draw(Canvas canvas){
        super.Draw(canvas);
        Point point1 = null;
        Point point2 = null;
        if(coordList.size() > 0 && map != null)
        {
            for (int i = 0; i < coordList.size(); i++) {
                Coordinate clonedCoordinate = ((Coordinate) coordList.get(i)).clone();
                Point point = map.convertToScreen(clonedCoordinate);
                // Only the screen positions of the first two points are kept, for the dashed
                // circle.
                if (i == 0) {
                    point1 = new Point(point.x, point.y);
                }
                if (i == 1) {
                    point2 = new Point(point.x, point.y);
                }
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.RED);
                p.setStrokeWidth(5);
                p.setTextSize(50);
                // Converts 1 dp to pixels for the screen density, so at density 2 the 10 dp ring
                // is 20 px. Without a context an empty DisplayMetrics is used.
                float sizeInDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext != null ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics());
                canvas.drawCircle(point.x, point.y, 10 * sizeInDP, p);
            }
        }

        if (selectedIntersection != null) {
            Coordinate clonedCoordinate = selectedIntersection.clone();
            Point point = map.convertToScreen(clonedCoordinate);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.RED);
            p.setStrokeWidth (5);
            p.setTextSize(50);
            float sizeInDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext != null ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics());
            canvas.drawCircle(point.x, point.y, 10 * sizeInDP, p);
        }

        if (_center != null) {
            Coordinate clonedCoordinate = _center.clone();
            Point point = map.convertToScreen(clonedCoordinate);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setColor(Color.BLUE);
            p.setStrokeWidth (3);
            p.setTextSize(50);
            float sizeInDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext != null ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics());
            // A filled 3 dp dot marks the midpoint.
            canvas.drawCircle(point.x, point.y, 3 * sizeInDP, p);

            if (point1 != null && point2 != null) {
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.GRAY);
                p.setStrokeWidth (5);
                p.setTextSize(50);
                float[] intervals = new float[]{5, 5};
                p.setPathEffect(new DashPathEffect(intervals,1));
                // Half the pixel distance: points at (0,0) and (60,80) give 100 / 2 = 50 px.
                float distance = (float)Math.sqrt((float)(point1.x - point2.x) * (point1.x - point2.x) + (float)(point1.y - point2.y) * (point1.y - point2.y)) / 2;
                canvas.drawCircle(point.x, point.y, distance, p);
            }
        }
    }

    @Override
    public void addCoordinate(Coordinate coordinate){
        // The base method is empty, so this method must add to coordList itself.
        super.addCoordinate(coordinate);
        coordList.add(coordinate);
        // Only the first two points feed the midpoint; later points are drawn but do not move it.
        if (coordList.size() >= 2)
            computeCenter();

        if (addCompletion != null)
            addCompletion.run();
    }

    public void computeCenter(){
        ConvertAndFormat converter = ConvertAndFormat.getInstance();
        Coordinate one = ((Coordinate)coordList.get(0)).clone();
        Coordinate two = ((Coordinate)coordList.get(1)).clone();
        // Conversion is done on clones, so the stored coordinates keep the system they were given
        // in.
        converter.toCWS(one);
        converter.toCWS(two);

        Coordinate centerClone = new Coordinate();
        centerClone.csid = one.csid;
        // Each axis is averaged, so northings 1000 and 1010 give 1005. Height is averaged the same
        // way, and csid comes from the first point.
        centerClone.setN((one.n() + two.n()) / 2);
        centerClone.setE((one.e() + two.e()) / 2);
        centerClone.setH((one.h() + two.h()) / 2);
        _center = centerClone;
    }
}
