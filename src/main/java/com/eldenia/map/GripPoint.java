/*
 * A small view that marks a grip on a map vertex. It holds the point item the grip sits on and the
 * list of object/index pairs that share that vertex. Pairs are added lazily without duplicates.
 * isSingleLineGrip reads that list and the item's vertices to decide whether the grip is an end of
 * exactly one open line. onDraw paints a fixed ring.
 */
package com.eldenia.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class GripPoint extends View {
    public PointMapItem coordinate;
    /**
     * Holds ObjectIndexPair entries. It stays null until the first addObjectIndexPair, and
     * duplicates are judged by ObjectIndexPair.equals.
     */
    public ArrayList objectIndexPairs;

    public GripPoint(Context context) {
        super(context);
    }

    public void addObjectIndexPair(ObjectIndexPair objectIndexPair) {
        if (objectIndexPairs == null) {
            objectIndexPairs = new ArrayList();
        }
        if (!objectIndexPairs.contains(objectIndexPair)) {
            objectIndexPairs.add(objectIndexPair);
        }
    }

    /**
     * Scales by xdpi / 160, not by the density field. For example, xdpi 320 and dp 5 give round(5
     * * 2.0) = 10.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    /**
     * Returns null when no point item is set.
     */
    public Coordinate getCoordinate() {
        return coordinate != null ?
                coordinate.getCoordinateClone() : null;
    }

    /**
     * Needs objectIndexPairs to be non-null and non-empty, or it throws. It is true only with
     * exactly one pair, on a ComplexMapItem, at its first or last vertex, where the first and last
     * vertices differ, meaning the line is not closed.
     */
    public Boolean isSingleLineGrip() {
        if (objectIndexPairs.size() > 1) {
            return false;
        }
        ObjectIndexPair objectIndexPair = (ObjectIndexPair) objectIndexPairs.get(0);
        if (!(objectIndexPair.object instanceof ComplexMapItem)) {
            return false;
        } else {
            ComplexMapItem item = (ComplexMapItem) objectIndexPair.object;
            if (objectIndexPair.index != 0 && objectIndexPair.index != item.getVertices().size() - 1) {
                return false;
            } else {
                ArrayList vertices = item.getVertices();
                PointMapItem startItem = (PointMapItem) vertices.get(0);
                PointMapItem endItem = (PointMapItem) vertices.get(vertices.size() - 1);
                Coordinate startC = startItem.getCoordinateClone();
                Coordinate endC = endItem.getCoordinateClone();
                // Both clones are converted in place, so the tolerance below is in degrees. 1.0E-6
                // degrees of latitude is about 0.11 m.
                ConvertAndFormat.getInstance().toWGS84(startC);
                ConvertAndFormat.getInstance().toWGS84(endC);
                if (Math.abs(startC.lat() - endC.lat()) > 1.0E-6 || Math.abs(startC.lon() - endC.lon()) > 1.0E-6) {
                    return true;
                } else {
                    return false;
                }
            }
        }

    }


    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        final Paint paint = new Paint();

        // set up Pen with values
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);

        // This colour has a zero alpha byte. The setAlpha(255) call after it is what makes the
        // ring opaque.
        paint.setColor(0xedb81a);
        paint.setStrokeWidth(5);
        paint.setAlpha(255);

        // The ring is centred at (30, 30) pixels with a radius of dpToPx(5), whatever the view's
        // size.
        canvas.drawCircle(30, 30, dpToPx(5), paint);
        super.onDraw(canvas);
    }
}
