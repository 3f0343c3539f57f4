/*
 * Draws a road as magenta polylines: a centerline and left and right offset lines, each joined
 * vertex to vertex in screen pixels. setRoadCoordinates stores the three arrays and makes the
 * overlay visible.
 */
package com.eldenia.map.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.MapComponent;

public class RoadOverlay extends OverlayObject {

    public Coordinate[] _centerline;

    public Coordinate[] _left;

    public Coordinate[] _right;

    public static Paint paint = null;

    @Override
    public void Draw(MapComponent mapView, Canvas canvas) {
        super.Draw(mapView, canvas);

        if (!visible) return;

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xFFFF00FF); // Magenta
            paint.setStrokeWidth(7);
            paint.setStyle(Paint.Style.STROKE);
        }

        // Each polyline needs two or more points; n points give n-1 segments, e.g. 4 centerline
        // points draw 3 lines.
        if (_centerline != null && _centerline.length >= 2) {
            for (int i = 0; i < _centerline.length - 1; ++i) {
                Point s = mapView.convertToScreen(_centerline[i]);
                Point e = mapView.convertToScreen(_centerline[i + 1]);
                canvas.drawLine((float) s.x, (float) s.y, (float) e.x, (float) e.y, paint);
            }
        }

        // The shared paint switches to a 3-pixel stroke for both offset lines, and the change
        // stays in the static paint for later draws and instances.
        paint.setColor(0xFFFF00FF); // Magenta
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        if (_left != null && _left.length >= 2) {
            for (int i = 0; i < _left.length - 1; ++i) {
                Point s = mapView.convertToScreen(_left[i]);
                Point e = mapView.convertToScreen(_left[i + 1]);
                canvas.drawLine((float) s.x, (float) s.y, (float) e.x, (float) e.y, paint);
            }
        }

        if (_right != null && _right.length >= 2) {
            for (int i = 0; i < _right.length - 1; ++i) {
                Point s = mapView.convertToScreen(_right[i]);
                Point e = mapView.convertToScreen(_right[i + 1]);
                canvas.drawLine((float) s.x, (float) s.y, (float) e.x, (float) e.y, paint);
            }
        }
    }

    /**
     * The arrays are kept by reference; any of them may be null, and Draw then skips it.
     */
    public void setRoadCoordinates(Coordinate[] centerline, Coordinate[] leftOffset,Coordinate[] rightOffset) {
        _centerline=centerline;
        _left=leftOffset;
        _right=rightOffset;
        visible=true;
    }

}
