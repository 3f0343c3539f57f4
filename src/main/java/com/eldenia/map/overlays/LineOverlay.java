/*
 * Draws one stroked segment between the first two stored coordinates, converted to screen pixels
 * on each draw so it follows panning and zooming.
 */
package com.eldenia.map.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.MapComponent;

public class LineOverlay extends OverlayObject {

    public Coordinate[] vertices;

    /**
     * One 5-pixel magenta stroke shared by all line overlays, built on the first visible draw.
     */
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

        canvas.drawLine((float) s.x, (float) s.y,
                (float) e.x, (float) e.y, paint);
    }

    public void setLineCoordinates(Coordinate[] lineVertices) {
        vertices = lineVertices;
        visible = true;
    }

}
