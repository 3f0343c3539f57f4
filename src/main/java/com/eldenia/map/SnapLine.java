/*
 * Draws a snapping guide: a dashed ray from the base point through (x, y), extended to 2000
 * pixels. When a reference point is set, it also draws a solid chord joining the points 60 pixels
 * from the base along the reference and snap directions, which marks the angle between them.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class SnapLine {
    public float x, y;
    public float baseX, baseY;
    public float refX, refY;
    public boolean visible;

    public SnapLine(){
        visible = false;
    }

    public void Draw(Canvas canvas, float zoomlevel)
    {
        if(!visible) return;

        Paint pPaint=new Paint();
        pPaint.setAntiAlias(true);
        pPaint.setStrokeJoin(Paint.Join.MITER);
        pPaint.setStrokeCap(Paint.Cap.SQUARE);
        pPaint.setStyle(Paint.Style.STROKE);

        pPaint.setColor(Color.rgb(0xED, 0xB7, 0x19));
        float dashwidth = 5.f*zoomlevel ;
        pPaint.setPathEffect(new DashPathEffect(new float[] { dashwidth, dashwidth }, 0));

        float strokei= 3;
        pPaint.setStrokeWidth(strokei);
        //Draw line
        float dx = (x-baseX), dy = (y-baseY);
        double lend = Math.sqrt(dx*dx + dy*dy) ;
        float spd = 2000;
        // The direction is divided by its length, so base (0, 0) and (3, 4) end the ray at (1200,
        // 1600).
        canvas.drawLine(baseX, baseY,
                baseX+(float)(dx*spd/lend), baseY+(float)(dy*spd/lend), pPaint);
        // The chord is skipped when the reference shares either coordinate with the base.
        if((refX-baseX) != 0 && (refY-baseY) != 0){
            float dx2 = (refX - baseX), dy2 = (refY - baseY);
            float radius = 60;
            double len2 = Math.sqrt(dx2*dx2 + dy2*dy2);
            pPaint.setPathEffect(null);
            pPaint.setStrokeWidth(5);
            canvas.drawLine(baseX + (float)(dx2*radius/len2), baseY + (float)(dy2*radius/len2),
                    baseX + (float)(dx*radius/lend), baseY + (float)(dy*radius/lend), pPaint);
        }
    }
}
