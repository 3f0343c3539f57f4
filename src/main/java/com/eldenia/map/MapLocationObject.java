/*
 * Holds the current position and heading in static state and draws the position marker over the
 * map. setLocation keeps the visible flag in step with the coordinates. Draw converts the location
 * to a screen point and paints either a plain or a rotated icon. Its icons are decoded once and
 * then shared.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.eldenia.cs.Coordinate;

public abstract class MapLocationObject {
    public static Coordinate location;
    /**
     * This defaults to 0.0, not NaN, so the heading icon is used until the direction is set to
     * NaN.
     */
    public static double direction;
    public static boolean isVisible;

    public static Bitmap bmpPos;
    public static Bitmap bmpPosDir;

    public static Coordinate getLocation() {
        return location;
    }

    public static void setLocation(double taliLat, double taliLon, double height) {
        location = Coordinate.WGS84Coordinate(taliLat, taliLon, height);
        // The location is stored even when it is NaN. A NaN latitude or longitude hides the marker
        // until valid coordinates arrive.
        if (Double.isNaN(taliLat) || Double.isNaN(taliLon)) {
            isVisible = false;
        } else if (taliLat != 0 && taliLon != 0) {
            // a zero latitude or longitude leaves the visibility as it was
            isVisible = true;
        }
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

        // A null screen point means the map could not place the location, and nothing is drawn.
        Point p = map.convertToScreen(location);
        if (p == null)
            return;

        // Both bitmaps are decoded on the first visible draw and then kept in static fields.
        if (bmpPos == null)
            bmpPos = BitmapFactory.decodeResource(context.getResources(), R.drawable.loc_pos);

        if (bmpPosDir == null)
            bmpPosDir = BitmapFactory.decodeResource(context.getResources(), R.drawable.loc_posdir);

        if (Double.isNaN(direction)) {
            int w2 = bmpPos.getWidth() / 2, h2 = bmpPos.getHeight() / 2;
            // The icon is centred on the point. A 40×40 bitmap gives the rectangle from p−20 to
            // p+20.
            canvas.drawBitmap(bmpPos, null, new Rect(p.x - w2, p.y - h2, p.x + w2, p.y + h2), null);

        } else {
            int w2 = bmpPosDir.getWidth() / 2, h2 = bmpPosDir.getHeight() / 2;
            Matrix matrix = new Matrix();
            // The steps move the icon's centre to the origin, rotate it by the direction in
            // degrees, then move it to the point. This way it turns about its own centre.
            matrix.setTranslate(-w2, -h2);
            matrix.postRotate((float) direction);
            matrix.postTranslate(p.x, p.y);
            canvas.drawBitmap(bmpPosDir, matrix, null);
        }
    }
}
