/*
 * A grip that sits midway between two other grips and draws as a small outlined square. Its
 * coordinate is the average of both grips' points, computed after the second point is converted
 * into the first grip's coordinate system.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

public class SideGripPoint extends GripPoint {
    public GripPoint firstGrip;
    public GripPoint secondGrip;
    public Paint paint=new Paint();

    public SideGripPoint(Context context) {
        super(context);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        // The color has no alpha byte, so the setAlpha call below is what makes the stroke opaque.
        paint.setColor(0xEDB81A);
        paint.setStrokeWidth(5);
        paint.setAlpha(255);

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws a square 10 dp wide centered at (30, 30).
        float center = 30;
        float margin = dpToPx(5);
        float GP1x = center-margin;
        float GP1y = center-margin;
        float GP2x = center+margin;
        float GP2y = center+margin;
        canvas.drawRect(GP1x, GP1y, GP2x, GP2y, this.paint);
    }

    @Override
    public Coordinate getCoordinate() {
        // Returns null until both neighbouring grips are assigned.
        if(firstGrip == null || secondGrip == null) return null;

        Coordinate pt1 = firstGrip.getCoordinate();
        Coordinate pt2 = secondGrip.getCoordinate().clone();
        ConvertAndFormat cws = ConvertAndFormat.getInstance();
        cws.convertTo(pt2, pt1.csid);
        // The values are averaged component by component; for example, latitudes 10 and 12 give
        // 11.
        return new Coordinate(pt1.csid,
                (pt1.lat() +pt2.lat())/2,
                (pt1.lon() +pt2.lon())/2,
                (pt1.alt() +pt2.alt())/2
        );
    }
}
