/*
 * Places a point at a chosen distance along a two-point line on the map and, when the offset is
 * nonzero, two candidate points at that distance on either side of the line. Taps come in through
 * addCoordinate, which appends them to coordList, and only the first two entries define the line.
 * setCogoValues stores along and offset and calls countCogoResult, which fills resCoord and
 * alongPos from those two points. While two candidates exist, the next tap is not stored but only
 * keeps the candidate nearer to it. Draw reads the same shared fields on each redraw, and
 * addCompletion runs after every tap.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

import java.util.ArrayList;

public class CogoOffset extends BaseAction {
    /**
     * Result of countCogoResult: one point on the line when offset is zero, two candidates
     * otherwise, cut to one by the next tap; null until computed and again after clearCoordinates.
     */
    public Coordinate[] resCoord = null;
    public double offset = 0;
    /**
     * NaN means no distance was given, and countCogoResult then uses the full line length, so the
     * along point lands on the second point.
     */
    public double along = Double.NaN;
    /**
     * Point on the line that the offset is measured from; Draw links it to each result.
     */
    public Coordinate alongPos = null;
    /**
     * Runs after every addCoordinate call, whether the tap was stored or only used to pick a
     * candidate.
     */
    public Runnable addCompletion;
    public MapComponent map;
    public Context mContext;

    public CogoOffset(MapComponent map, Context mContext, Runnable addCompl) {
        this.addCompletion = addCompl;
        this.map = map;
        this.mContext = mContext;
    }

    /**
     * Рисует кругом первую точку. После добавления второй точки рисует второю кругом и линию между.
     */
    @Override
    public void Draw(Canvas c) {
        super.Draw(c);
        int n = coordList.size();
        // With one point only, a red ring of 10 dp marks it; the dp-to-pixel factor falls back to
        // default metrics when no Context is set.
        if (n == 1 && map != null) {
            Coordinate crd = ((Coordinate) coordList.get(0)).clone();
            Point p = map.convertToScreen(crd);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.RED);
            mPaint.setStrokeWidth(5);
            mPaint.setTextSize(50);
            DisplayMetrics d = (mContext != null) ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics();
            float res = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, d);
            c.drawCircle(p.x, p.y, res * 10.0f, mPaint);
        }
        // The line always uses the first two stored points, so taps beyond the second never move
        // it; the grid conversion below works on these clones rather than on the stored entries.
        if (n > 1 && map != null) {
            Coordinate cg1 = ((Coordinate) coordList.get(0)).clone();
            Coordinate cg2 = ((Coordinate) coordList.get(1)).clone();
            Coordinate cgm = new Coordinate(cg1.csid, (cg1.lat() + cg2.lat()) / 2, (cg1.lon() + cg2.lon()) / 2, (cg1.alt() + cg2.alt()) / 2);
            Point p1 = map.convertToScreen(cg1);
            Point p2 = map.convertToScreen(cg2);
            // Screen length in pixels, used to decide whether the label fits, e.g. p1 (0,0) and p2
            // (300,400) give 500.
            double lenpix = Math.sqrt((float) (p2.x - p1.x) * (p2.x - p1.x) + (float) (p2.y - p1.y) * (p2.y - p1.y));
            map.convertToScreen(cgm);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.RED);
            mPaint.setStrokeWidth(5);
            mPaint.setTextSize(50);
            c.drawLine(p1.x, p1.y, p2.x, p2.y, mPaint);
            DisplayMetrics d = (mContext != null) ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics();
            float res = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, d);
            c.drawCircle(p1.x, p1.y, res * 10.0f, mPaint);
            c.drawCircle(p2.x, p2.y, res * 10.0f, mPaint);
            // Each result gets a green ring and, once alongPos is known, a green line from the
            // point on the line to it, showing the offset.
            if (resCoord != null) {
                for (int i = 0; i < resCoord.length; i++) {
                    Point res_p = map.convertToScreen(resCoord[i]);
                    mPaint.setColor(Color.GREEN);
                    c.drawCircle(res_p.x, res_p.y, res * 10, mPaint);
                    if (alongPos != null) {
                        Point alongP = map.convertToScreen(alongPos);
                        c.drawLine(alongP.x, alongP.y, res_p.x, res_p.y, mPaint);
                    }
                }
            }
            String text = null;
            // The label is only made when both ends convert to the grid; the length comes from the
            // differences of the two grid components, e.g. 30 and 40 give 50.
            if (ConvertAndFormat.getInstance().toCWSGrid(cg1) == true && ConvertAndFormat.getInstance().toCWSGrid(cg2) == true) {

                double distX = cg1.e() - cg2.e();
                double distY = cg1.n() - cg2.n();
                double len = Math.sqrt(distX * distX + distY * distY);
                text = ConvertAndFormat.getInstance().heightToStringShort(len);
            }
            if (text != null) {
                double lenText = mPaint.measureText(text);

                // Text is drawn only if it is shorter than the on-screen line; the start offset
                // centres it, e.g. a 500 px line and 120 px of text start at 190, and -20 lifts
                // the text off the stroke.
                if (lenpix > lenText) {
                    Path mPath = new Path();
                    mPath.moveTo(p1.x, p1.y);
                    mPath.lineTo(p2.x, p2.y);
                    mPaint.setStrokeWidth(0);
                    mPaint.setColor(Color.RED);
                    c.drawTextOnPath(text, mPath, (float) ((lenpix - lenText) / 2.0), -20, mPaint);

                }
            }
        } else {
            // Reached whenever there are fewer than two points, so after the first tap the point
            // gets both the red ring and a blue dot; each dot is drawn from a clone converted to
            // WGS84.
            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLUE);
            mPaint.setStrokeWidth(5);
            mPaint.setTextSize(50);
            for (Coordinate iterable_element : (ArrayList<Coordinate>) coordList) {
                if (iterable_element != null) {
                    Coordinate crd = iterable_element.clone();
                    cf.toWGS84(crd);
                    Point p = map.convertToScreen(crd);
                    c.drawPoint(p.x, p.y, mPaint);
                }
            }
        }

    }

    /**
     * Добавляет координату к действию. Если рассчитаны две точки смещения, координата не добавляется, а из двух точек смещения остается ближайшая к ней.
     */
    @Override
    public void addCoordinate(Coordinate cg) {
        super.addCoordinate(cg);
        // Two candidates mean the side is still open, so this tap is a choice: the candidate
        // nearer to it in CWS survives, and the tap itself is not added to coordList.
        if (resCoord != null && resCoord.length > 1) {
            Coordinate inputPoint = cg.clone();
            ConvertAndFormat.getInstance().toCWS(inputPoint);

            Coordinate point1 = resCoord[0].clone();
            ConvertAndFormat.getInstance().toCWS(point1);

            double dist1 = CoGoMath.distanceBetween(inputPoint.lat(), inputPoint.lon(), point1.lat(), point1.lon());
            Coordinate point2 = resCoord[1].clone();
            ConvertAndFormat.getInstance().toCWS(point2);

            double dist2 = CoGoMath.distanceBetween(inputPoint.lat(), inputPoint.lon(), point2.lat(), point2.lon());
            // A tie keeps the first candidate.
            if (dist1 > dist2) {
                resCoord = new Coordinate[]{resCoord[1]};
            } else {
                resCoord = new Coordinate[]{resCoord[0]};
            }
        } else {
            coordList.add(cg);
        }
        if (addCompletion != null) {
            addCompletion.run();
        }
    }

    /**
     * Удаляет все координаты, имеющих отношению к текущему действию. При необходимости задает значения в null.
     */
    @Override
    public void clearCoordinates() {
        // Only resCoord is reset here; with it null, Draw shows neither the results nor the lines
        // from alongPos.
        super.clearCoordinates();
        if (resCoord != null) {
            resCoord = null;
        }
    }

    /**
     * Рассчитывает точку на линии на расстоянии along от первой точки (если along не задан, берется длина линии)
     * и точки, смещенные от нее перпендикулярно линии в обе стороны. При нулевом смещении результат - точка на линии.
     */
    public final void countCogoResult() {
        // With fewer than two points, resCoord and alongPos keep their previous values.
        if (coordList.size() < 2) {
            return;
        }
        Coordinate p1 = (Coordinate) coordList.get(0);
        Coordinate p2 = (Coordinate) coordList.get(1);
        // Converts the stored points themselves, not copies, so afterwards the list entries stay
        // in CWS, and in the grid when the CWS is geographic.
        ConvertAndFormat.getInstance().toCWS(p1);
        ConvertAndFormat.getInstance().toCWS(p2);
        if (ConvertAndFormat.getInstance().isGeographicalCS(p1.csid)) {
            ConvertAndFormat.getInstance().toCWSGrid(p1);
            ConvertAndFormat.getInstance().toCWSGrid(p2);
        }
        // The bearing from the first point to the second gives the line direction, and the along
        // point is placed from the first point on that bearing.
        double azim = CoGoMath.InverseTaskBearing(p1, p2);
        double dist = 0;
        if (Double.isNaN(along)) {
            dist = CoGoMath.distanceBetween(p1.lat(), p1.lon(), p2.lat(), p2.lon());
        } else {
            dist = along;
        }
        Coordinate alongCoord = CoGoMath.DirectTask(p1, 0, azim, dist, 0);
        alongPos = alongCoord;
        // A zero offset makes the along point the answer, so addCoordinate has no choice left to
        // make.
        if (offset == 0) {

            resCoord = new Coordinate[]{alongCoord};
        } else {


            // The candidates sit a quarter turn to either side of the bearing at distance offset,
            // e.g. an offset of 5 gives two points 10 apart across the line.
            Coordinate[] possibleResult = new Coordinate[2];
            possibleResult[0] = CoGoMath.DirectTask(alongCoord, azim + Math.PI / 2.0, 0, offset, 0);
            possibleResult[1] = CoGoMath.DirectTask(alongCoord, azim - Math.PI / 2.0, 0, offset, 0);

            resCoord = possibleResult;
        }
    }

    /**
     * освобождение ресурсов.Затираются несохраняемые данные
     */
    @Override
    public void freeResource() {
        // Only delegates; none of this class's fields are cleared.
        super.freeResource();
    }

    public double getAlong() {
        return along;
    }

    /**
     * Возвращает координаты линии, определенной по которой происходит вычисление. Точки не являются ссылками а глубокими копиями, так что измени не приведут к иземнеию хранимых данных
     */
    public Coordinate[] getLineCoordinates() {
        // Clones of the first two points, or null when fewer than two are stored.
        if (coordList.size() > 1) {
            return new Coordinate[]{((Coordinate) coordList.get(0)).clone(), ((Coordinate) coordList.get(1)).clone()};
        }
        return null;
    }

    public double getOffset() {
        return offset;
    }

    /**
     * Returns the stored array without copying; a later pick in addCoordinate assigns a new
     * one-element array rather than changing this one.
     */
    public Coordinate[] getOffsetCoord() {
        return resCoord;
    }

    /**
     * Устанавливает расстояние вдоль линии и смещение и пересчитывает результат.
     */
    public void setCogoValues(double along, double offset) {
        // Both values are stored before recomputing; with fewer than two points they are kept, but
        // nothing is computed until countCogoResult runs again.
        this.offset = offset;
        this.along = along;
        countCogoResult();
    }
}
