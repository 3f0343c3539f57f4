/*
 * Draws a stroked circle centred on the first stored coordinate and passing through the second,
 * using a shared magenta paint built on first use.
 */
package com.eldenia.map.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.MapComponent;

public class CircleOverlay extends OverlayObject {

    public Coordinate[] vertices;

    public static Paint paint = null;

    @Override
    public void Draw(MapComponent mapView, Canvas canvas) {
        super.Draw(mapView, canvas);

        if (!visible) return;
        if (vertices == null || vertices.length < 2) return;

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xFFFF00FF); // Magenta
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.STROKE);
        }

        Point s = mapView.convertToScreen(vertices[0]);
        Point e = mapView.convertToScreen(vertices[1]);
        if (s == null || e == null) return;

        // Radius is the on-screen pixel distance between the two points, e.g. (0,0) and (30,40)
        // give r = 50, so the circle scales with zoom.
        double r = Math.sqrt((s.x - e.x) * (s.x - e.x) + (s.y - e.y) * (s.y - e.y));

        canvas.drawCircle((float) s.x, (float) s.y, (float) r, paint);
    }

    public void setCircleCoordinates(Coordinate[] circleVertices) {
        vertices = circleVertices;
        visible = true;
    }

}
