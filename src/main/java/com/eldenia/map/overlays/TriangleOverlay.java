/*
 * Draws a triangle from three stored coordinates as a blue outline with a faint blue fill, once
 * setTriangleCoordinates has stored them and set the overlay visible.
 */
package com.eldenia.map.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.MapComponent;

public class TriangleOverlay extends OverlayObject {

    public Coordinate[] vertices;

    public static Paint paint = null;

    /**
     * Created together with paint on the first visible draw, so both exist once paint does; the
     * fill is blue at 10% alpha.
     */
    public static Paint fillPaint = null;

    @Override
    public void Draw(MapComponent mapView, Canvas canvas) {
        super.Draw(mapView, canvas);

        if (!visible) { return; }
        if (vertices == null || vertices.length < 3) {
            return;
        }

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xFF0000FF); // Blue
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            fillPaint = new Paint();
            fillPaint.setColor(Color.argb(0.1f, 0f, 0f, 1f));
            fillPaint.setStyle(Paint.Style.FILL);
        }

        Point s = mapView.convertToScreen(vertices[0]);
        Point e = mapView.convertToScreen(vertices[1]);
        Point m = mapView.convertToScreen(vertices[2]);
        if (s == null || e == null || m == null) {
            return;
        }

        Path trianglePath = new Path();
        trianglePath.setFillType(Path.FillType.EVEN_ODD);
        trianglePath.moveTo(s.x, s.y);
        trianglePath.lineTo(e.x, e.y);
        trianglePath.lineTo(m.x, m.y);
        trianglePath.lineTo(s.x, s.y);
        trianglePath.close();
        // The outline is drawn first and the translucent fill over it, so the fill also lightly
        // tints the 3-pixel edge.
        canvas.drawPath(trianglePath, paint);
        canvas.drawPath(trianglePath, fillPaint);

    }

    public void setTriangleCoordinates(Coordinate[] tripVertices) {
        vertices=tripVertices;
        visible=true;
    }

}
