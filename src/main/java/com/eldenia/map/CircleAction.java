/*
 * Collects picked points that define a circle, either a centre plus one rim point or three rim
 * points, and exposes the resulting centre and radius. Incoming coordinates are converted to CWS
 * before they are stored. Centre and radius are computed on grid-converted clones, so the stored
 * points are not altered. Draw converts clones of the stored points to WGS84 and marks each one on
 * the map. Every addition may start addCompletion on a new thread.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;

import java.util.ArrayList;

public class CircleAction extends BaseAction {
    public ComplexMapItem mapObject;
    /**
     * Parallel to coordList: index i holds the MapItem, or null, that supplied coordinate i.
     */
    public ArrayList idList;
    public Runnable addCompletion;

    public static final int CIRCLE_MODE_CENTER_RADIUS = 0;
    public static final int CIRCLE_MODE_THREE_POINTS = 1;
    /**
     * Set the mode before adding points. The checks compare the list size exactly, so points
     * beyond the needed count leave the centre and radius unchanged.
     */
    public int circleAcionMode = 0;

    public MapComponent map;
    public Coordinate _center;
    public double _radius;
    public int initColor;

    public CircleAction(MapComponent mapcomponent, ComplexMapItem chItem, int color, Runnable run){
        super();
        idList = new ArrayList();
        map = mapcomponent;
        mapObject = chItem;
        addCompletion = run;
        initColor = color;
        _radius = 0;
        _center = null;
    }

    @Override
    public void Draw(Canvas canvas){
        super.Draw(canvas);

        if(map == null)
            return;

        ConvertAndFormat converter = ConvertAndFormat.getInstance();
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLUE);
        p.setStrokeWidth (5);
        p.setTextSize(50);

        for(Coordinate item : (ArrayList<Coordinate>) coordList)
        {
            if (item != null) {
                // Cloned so that the WGS84 conversion does not change the stored CWS coordinate.
                Coordinate cloneCoordinate = item.clone();
                converter.toWGS84(cloneCoordinate);
                Point point = map.convertToScreen(cloneCoordinate);
                canvas.drawPoint(point.x, point.y, p);
            }
        }
    }

    @Override
    public void addCoordinate(Coordinate coordinate){
        // addCoordinateWithReference expects CWS input, so plain coordinates are converted here
        // first.
        ConvertAndFormat.getInstance().toCWS(coordinate);
        addCoordinateWithReference(coordinate, null);
    }

    public void addCoordinateWithReference(Coordinate coordinate, MapItem item){
        coordList.add(coordinate);
        idList.add(item);

        if (circleAcionMode == CIRCLE_MODE_CENTER_RADIUS && coordList.size() == 1) {
            // The first point sets the centre at once, so getCenter returns it before any radius
            // exists.
            _center = ((Coordinate)coordList.get(0)).clone();
        }

        if (circleAcionMode == CIRCLE_MODE_CENTER_RADIUS && coordList.size() == 2) {
            _center = ((Coordinate)coordList.get(0)).clone();

            Coordinate clonedCenter = ((Coordinate)coordList.get(0)).clone(); // clone it because we don't want to covert center in CWS
            Coordinate clonedCoordinate = coordinate.clone();
            ConvertAndFormat.getInstance().toCWSGrid(clonedCenter); // converting both in the same grid size so both somehow have the same projection distorsion
            ConvertAndFormat.getInstance().toCWSGrid(clonedCoordinate);
            // The radius is the Euclidean distance in the grid. Centre (E 100, N 200) and rim (E
            // 103, N 204) give sqrt(9 + 16) = 5.
            double distanceEast = clonedCenter.e() - clonedCoordinate.e();
            double distanceNorth = clonedCenter.n() - clonedCoordinate.n();
            _radius = Math.sqrt(distanceEast * distanceEast + distanceNorth * distanceNorth);

        }

        if (circleAcionMode == CIRCLE_MODE_THREE_POINTS && coordList.size() == 3) {
            ConvertAndFormat converter = ConvertAndFormat.getInstance();

            Coordinate one = ((Coordinate)coordList.get(0)).clone();
            // With exactly three points, these indices are 1 and 2.
            Coordinate two = ((Coordinate)coordList.get(coordList.size() - 2)).clone();
            Coordinate three = ((Coordinate)coordList.get(coordList.size() - 1)).clone();

            converter.toCWSGrid(one);
            converter.toCWSGrid(two);
            converter.toCWSGrid(three);

            double[] pt1 = {one.c[0], one.c[1]};
            double[] pt2 = {two.c[0], two.c[1]};
            double[] pt3 = {three.c[0], three.c[1]};

            double[] centerResult = CoGoMath.countArcCenter(pt1, pt2, pt3);
            // The code treats index 0 of the result as northing and index 1 as easting.
            double distanceNorth = three.n() - centerResult[0];
            double distanceEast = three.e() - centerResult[1];

            // The height is the mean of the three heights, so 10, 12 and 14 give 12, and csid
            // comes from the first point. Unlike the centre-radius mode, this centre is built from
            // grid-converted values.
            _center = new Coordinate(one.csid, centerResult[0], centerResult[1], (one.h() + two.h() + three.h()) / 3);
            _radius = Math.sqrt(distanceNorth * distanceNorth + distanceEast * distanceEast);
        }

        if (addCompletion != null)
            (new Thread(addCompletion)).start();
    }

    public Coordinate getCenter() {
        return _center;
    }

    public double getRadius() {
        return _radius;
    }

    public int circleActionMode() {
        return circleAcionMode;
    }

    public void setCircleActionMode(int mode) {
        circleAcionMode = mode;
    }

    public void setRadius(double radius) {
        _radius = radius;
    }
    public Coordinate getLastCoordinate(){
        // Returns null when no point has been added.
        if(coordList == null || coordList.size() == 0)
            return null;

        Object lastObject = coordList.get(coordList.size() - 1);
        if(lastObject instanceof Coordinate)
            return (Coordinate)lastObject;

        return (Coordinate)coordList.get(coordList.size() - 1);
    }

    public MapItem getLastMapItem(){
        // Throws IndexOutOfBoundsException if no point has been added yet.
        return (MapItem) idList.get(idList.size() - 1);
    }
}
