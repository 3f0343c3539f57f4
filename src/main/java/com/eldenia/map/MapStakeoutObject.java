/*
 * Keeps a static stakeout target and draws a red guide from the current location to it. That guide
 * is a dot on the target and, when the two points are at least 50 px apart, a line and an
 * arrowhead. The visible flag depends on MapLocationObject's visibility at the moment the target
 * is set.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.eldenia.cs.Coordinate;

public abstract class MapStakeoutObject {
    public static Coordinate target;
    public static boolean isVisible;
    public static Paint paint;

    public static Coordinate getTarget() {
        return target;
    }

    public static void setTarget(Coordinate target) {
        MapStakeoutObject.target = target;
        // The flag is only computed here. If the location's visibility changes later, this flag is
        // not updated until setTarget or setVisible is called.
        isVisible = MapLocationObject.isVisible() && MapStakeoutObject.target != null;
    }

    public static void setVisible(boolean visible) {
        isVisible = visible;
    }

    public static boolean isVisible() {
        return isVisible;
    }

    public static void Draw(MapComponent map, Canvas canvas, Context context) {
        if (!isVisible)
            return;

        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        if (target != null) {

            // The line starts at the MapLocationObject position. If either point cannot be
            // converted, nothing is drawn, not even the dot.
            Point ps = map.convertToScreen(MapLocationObject.getLocation());
            Point pe = map.convertToScreen(target);

            if (pe == null || ps == null)
                return;

            canvas.drawCircle(pe.x, pe.y, 10, paint);

            // Closer than 50 px, only the dot is drawn, with no line or arrow.
            if (Math.hypot(ps.x - pe.x, ps.y - pe.y) < 50)
                return;

            canvas.drawLine(ps.x, ps.y, pe.x, pe.y, paint);

            float x = pe.x;
            float y = pe.y;
            Path path = new Path();
            // The arrow is built above the target, with its tip 15 px above it and its back 65 px
            // above, pointing down toward the target.
            path.moveTo(x, y - 15);
            path.lineTo(x - 12, y - 65);
            path.lineTo(x, y - 50);
            path.lineTo(x + 12, y - 65);
            path.lineTo(x, y - 15);
            path.close();

            Matrix matrix = new Matrix();
            // This rotates the arrow about the target so it lies on the line from the location.
            // When the location is straight above, atan2(0, dy) = 0 and there is no rotation. When
            // the location is to the left, atan2(dx, 0) = 90°, and rotating by −90° moves the
            // arrow to the target's left.
            matrix.setRotate((float) -(180 / Math.PI * Math.atan2(pe.x - ps.x, pe.y - ps.y)), pe.x, pe.y);
            path.transform(matrix);

            canvas.drawPath(path, paint);

        }
    }
}
