/*
 * Draws a dashed orange circle around a snap target when visible. Its radius is 50 and its dash
 * length 10, both multiplied by the zoom level, so zoom 2 gives a 100-pixel radius.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class SnapPoint {
    public float x, y;
    public boolean visible;

    public void Draw(Canvas canvas, float zoomlevel)
    {
        if(!visible) return;

        Paint pPaint=new Paint();
        pPaint.setAntiAlias(true);
        pPaint.setStrokeJoin(Paint.Join.MITER);
        pPaint.setStrokeCap(Paint.Cap.SQUARE);
        pPaint.setStyle(Paint.Style.STROKE);
        pPaint.setColor(Color.rgb(0xED, 0xB7, 0x19)); //ED B7 19
        float dashwidth = 10.f*zoomlevel ;
        pPaint.setPathEffect(new DashPathEffect(new float[] { dashwidth, dashwidth }, 0));

        pPaint.setStrokeWidth(5);
        canvas.drawCircle(x, y, 50*zoomlevel, pPaint);
    }
}
