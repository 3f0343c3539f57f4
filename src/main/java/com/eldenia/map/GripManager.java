/*
 * Snaps dragged map points to alignments and manages the on-screen grip handles for the vertices
 * of complex map items. getGripPoints rebuilds the shared static lists gripPoints and sidePoints:
 * one GripPoint per vertex, and one SideGripPoint between each pair of consecutive vertices of an
 * item. updateInvisibleGrips then merges grips that share a location. showPointGrips and
 * showSideGrips place the grip views by their layout margins, and setGripPosition turns a dragged
 * grip's margins back into a map coordinate that is pushed to the listener and the map. The align
 * methods rewrite a point, or return a moved copy, when it falls near a screen axis, a bearing or
 * a line towards a snap point.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.__;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public abstract class GripManager
{
    public enum DragGripStatusMode
    {
        MOVE_GRIP_POLAR,
        MOVE_LINE_POLAR
    }

    /**
     * Bearing in radians that align tries after the tracked points; the value 0.0 means that step
     * is skipped.
     */
    public static double alignmentAngle = 0.0;

    /**
     * Vertex grips from the last getGripPoints call, including merged duplicates set to GONE; null
     * until the first call.
     */
    public static ArrayList gripPoints = null;
    /**
     * Side grips, each holding references to the two vertex grips it lies between; firstGrip and
     * secondGrip are repointed when those grips are merged.
     */
    public static ArrayList sidePoints = null;

    /**
     * Returns a moved copy of p, or null. p itself is never written. The steps run in a fixed
     * order: tracked points, then alignmentAngle, then the screen axes. The first step that
     * matches decides the result.
     */
    public static Object align(MapComponent mapView, Coordinate p, Coordinate op, List trackedPoints, __ aligns, double snapDistance)
    {
        Point xy = mapView.convertToScreen(p);
        Point oxy = mapView.convertToScreen(op);
        Coordinate newPoint = p.clone();

        // alignPoint receives op as the pivot and newPoint as the point to move, so on a match
        // newPoint is rewritten in place.
        if (trackedPoints != null && trackedPoints.size() > 0)
        {
            int pointIndex = alignPoint(mapView, op, newPoint, trackedPoints, 20);
            if (pointIndex > -1)
            {
                // The position of the matching tracked point is handed to aligns.
                aligns.s(pointIndex);
                return newPoint;
            }
        }

        if (alignmentAngle != 0.0)
        {
            // The single bearing is wrapped as a Double so that alignPoint builds a direction from
            // op instead of reading a coordinate; 0 is the only index it can then return.
            List bearings = Arrays.asList(new Object[] { alignmentAngle });
            int bearingIndex = alignPoint(mapView, op, newPoint, bearings, 20);
            if (bearingIndex > -1)
            {
                aligns.s(bearingIndex);
                return newPoint;
            }
        }

        // Example: p at screen x 103 and op at x 100 with snapDistance 5 keeps p's first
        // coordinate and takes op's second.
        if (Math.abs(xy.x - oxy.x) < snapDistance)
        {
            newPoint.coords[1] = op.coords[1];
            return newPoint;
        }

        if (Math.abs(xy.y - oxy.y) < snapDistance)
        {
            newPoint.coords[0] = op.coords[0];
            return newPoint;
        }

        // aligns is only touched on the tracked-point and bearing paths; the axis snaps leave it
        // alone.
        return null;
    }

    /**
     * Rewrites p so that op sits on the perpendicular to a snap direction through p, and returns
     * the snap point's index from indexOf, or -1. For each snap point it works in screen pixels:
     * D1 is op's distance from the line p to snap, and D2 is its distance along that line. The
     * first snap point with D1 over 30 and D2 under 30 is used.
     */
    public static int alignBase(MapComponent mapView, Coordinate p, Coordinate op, List snapPoints, double threshold)
    {
        Point xy = mapView.convertToScreen(p);
        Point oxy = mapView.convertToScreen(op);

        for (int i = 0; i < snapPoints.size(); i++)
        {
            Coordinate snapPoint = (Coordinate)snapPoints.get(i);
            Point snapXy = mapView.convertToScreen(snapPoint);

            double vx = snapXy.x - xy.x;
            double vy = snapXy.y - xy.y;

            double L1 = Math.sqrt(vx * vx + vy * vy);

            double wx = oxy.x - xy.x;
            double wy = oxy.y - xy.y;

            double L2 = Math.sqrt(wx * wx + wy * wy);

            // When p coincides on screen with op or with the snap point, a length is zero and cosA
            // becomes NaN; NaN fails both comparisons below, so that snap point is skipped.
            double cosA = (wx * vx + wy * vy) / (L2 * L1);
            double A = Math.acos(cosA);

            double D = CoGoMath.distanceBetween(oxy.x, oxy.y, xy.x, xy.y);
            double D1 = Math.sin(A) * D;
            double D2 = cosA * D;

            // Example: op 100 px to the side of the line and 10 px along it passes; op 20 px to
            // the side fails.
            if (Math.abs(D1) > 30 && Math.abs(D2) < 30)
            {
                Coordinate p3 = p.clone();
                Coordinate p4 = op.clone();
                Coordinate p5 = snapPoint.clone();

                // A failed check ends the whole search with -1 rather than trying the next snap
                // point.
                if (!ConvertAndFormat.getInstance().isValid(p3))
                    return -1;
                if (!ConvertAndFormat.getInstance().isValid(p4))
                    return -1;
                if (!ConvertAndFormat.getInstance().isValid(p5))
                    return -1;

                // The projection is computed on grid copies; p is overwritten only after the
                // result converts back with toCWS.
                ConvertAndFormat.getInstance().toCWSGrid(p3);
                ConvertAndFormat.getInstance().toCWSGrid(p4);
                ConvertAndFormat.getInstance().toCWSGrid(p5);


                double x12 = p4.coords[0] - p3.coords[0];
                double y12 = p4.coords[1] - p3.coords[1];
                L1 = Math.sqrt(x12 * x12 + y12 * y12);
                double x23 = p5.coords[0] - p3.coords[0];
                double y23 = p5.coords[1] - p3.coords[1];
                L2 = Math.sqrt(x23 * x23 + y23 * y23);

                // An op more than 10000 grid units from p returns -1.
                if(L1 > 10000)
                    return -1;

                double A2 = Math.atan2(y12 * x23 - x12 * y23,
                                    x23 * x12 + y23 * y12);

                // move p along the snap direction so that it lies on the perpendicular through op
                double D3 = L2 - L1 * Math.cos(A2);
                // A2 is the signed angle between op−p and snap−p, so the result is p plus
                // (snap−p)·dot/L2². Example: p (0,0), op (3,4), snap (10,0) gives L1 5, L2 10, cos
                // 0.6, D3 7 and a new p of (3,0).
                double x1 = p5.coords[0] - x23 * D3 / L2;
                double y1 = p5.coords[1] - y23 * D3 / L2;
                
                p3.coords[0] = x1;
                p3.coords[1] = y1;

                // If the conversion back fails, p keeps its old value.
                if(!ConvertAndFormat.getInstance().toCWS(p3))
                    return -1;


                p.coords[0] = p3.coords[0];
                p.coords[1] = p3.coords[1];
                // indexOf returns the first equal element, so duplicate snap points report the
                // earliest index.
                return snapPoints.indexOf(snapPoint);
            }
        }
        return -1;
    }

    /**
     * Here the result starts as a copy of op and is the point that moves. The screen axis checks
     * run before the snap points, the reverse of align's order. The result is null when nothing
     * matches.
     */
    public static Object alignBase(MapComponent mapView, Coordinate p, Coordinate op, List snapPoints, __ aligns, double snapDistance)
    {
        Point xy = mapView.convertToScreen(p);
        Point oxy = mapView.convertToScreen(op);
        Coordinate newPoint = op.clone();

        if (Math.abs(xy.x - oxy.x) < snapDistance)
        {
            newPoint.coords[1] = p.coords[1];
            return newPoint;
        }

        if (Math.abs(xy.y - oxy.y) < snapDistance)
        {
            newPoint.coords[0] = p.coords[0];
            return newPoint;
        }

        if (snapPoints != null && snapPoints.size() > 0)
        {
            // newPoint is passed as the point to move and p as the reference. On success, newPoint
            // lands where p projects onto the line from newPoint towards the snap point.
            int baseIndex = alignBase(mapView, newPoint, p, snapPoints, 20);
            if (baseIndex > -1)
            {
                aligns.s(baseIndex);
                return newPoint;
            }
        }

        return null;
    }

    /**
     * Snaps op onto a line from p in converted coordinates rather than screen pixels, overwriting
     * op, and returns the matched entry's index or -1. Both inputs go through toCWS in place
     * first, so callers see p and op converted even when nothing snaps.
     */
    public static int alignPoint(Coordinate p, Coordinate op, ArrayList snapPoints, double threshold)
    {

        ConvertAndFormat.getInstance().toCWS(op);
        ConvertAndFormat.getInstance().toCWS(p);

        Coordinate p2 = p.clone();
        Coordinate op2 = op.clone();

        // The same pair is measured after toWGS84 (L2) and after toCWS (L1). The ratio L1/L2
        // rescales threshold, e.g. threshold 5, L1 200 and L2 0.002 give 500000.
        ConvertAndFormat.getInstance().toWGS84(p2);
        ConvertAndFormat.getInstance().toWGS84(op2);
        double L2 = CoGoMath.distanceBetween(p2.lat(), p2.lon(), op2.lat(), op2.lon());;

        ConvertAndFormat.getInstance().toCWS(p2);
        ConvertAndFormat.getInstance().toCWS(op2);
        double L1 = CoGoMath.distanceBetween(p2.lat(), p2.lon(), op2.lat(), op2.lon());;

        ConvertAndFormat.getInstance().isGeographicalCS(p.csid);

        for (Object xyT : snapPoints)
        {
            Coordinate Qi1 = null;

            // Entries may be coordinates or Double bearings; any other type is skipped.
            if (xyT instanceof Coordinate)
                Qi1 = (Coordinate) xyT;
            else if (xyT instanceof Double)
            {
                double bearingRadian = (Double) xyT;
                Qi1 = p.clone();
                // A bearing becomes a point 10 units from p, with sine on the first coordinate and
                // cosine on the second; bearing 0 gives p plus (0, 10).
                Qi1.coords[0] += 10 * Math.sin(bearingRadian);
                Qi1.coords[1] += 10 * Math.cos(bearingRadian);
            }
            if (Qi1 == null)
                continue;

            Coordinate Qi = Qi1.clone();

            ConvertAndFormat.getInstance().toCWS(Qi);

            double d = (Qi.lat() - p2.lat());
            double e = (Qi.lon() - p2.lon());
            double L = Math.sqrt(d * d + e * e);

            double a = (op2.lat() - p2.lat());
            double b = (op2.lon() - p2.lon());
            double A2 = Math.sqrt(a * a + b * b);

            // cosA is the angle at p between op and the entry; X is op's distance along that
            // direction, used as the projection length.
            double cosA = (a * d + b * e) / (A2 * L);

            double A = Math.acos(cosA);

            double X = A2 * cosA;

            // The left side is op's perpendicular distance from the line through p and the entry.
            if (CoGoMath.distanceBetween(op2.lat(), op2.lon(), p2.lat(), p2.lon()) * Math.sin(A) < threshold * L1 / L2)
            {
                // project op onto the line from p towards the snap point
                double x = p2.lat() + d * X / L;
                double y = p2.lon() + e * X / L;
                ConvertAndFormat.getInstance().toCWS( op);
                op.coords[0] = x;          
                op.coords[1] = y;        
                return snapPoints.indexOf(Qi1);
            }
        }

        return -1;
    }

    /**
     * Screen-space snap of op against lines from p. X is op's pixel distance from the line through
     * p and the entry, and Y is its distance along it. Within 30 px of the line and beyond 30 px
     * along it, op is projected onto the line. Within 30 px of the perpendicular at p and beyond
     * 30 px off the line, op is put on that perpendicular. op is overwritten and the entry's list
     * position is returned, or -1.
     */
    static public int alignPoint(MapComponent mapView, Coordinate p, Coordinate op, List snapPoints, double snapDistance)
    {

        Point p0 = mapView.convertToScreen(p);
        Point op0 = mapView.convertToScreen(op);

        mapView.convertToMap(p0);

        int counter = -1;

        for (Object xyT : snapPoints)
        {
            // counter is the entry's position in the list and is returned as is, so a bearing
            // entry reports its own index.
            counter++;
            Coordinate Qi = null;

            if (xyT instanceof Coordinate)
                Qi = (Coordinate) xyT;
            else if (xyT instanceof Double)
            {
                Qi = p.clone();
                // A bearing becomes a point scale units from p, with cosine on the first
                // coordinate and sine on the second. A map scale of 0 falls back to 1000. Example:
                // map scale 5 gives 500 units, so bearing 0 adds (500, 0).
                float scale = mapView.getMapScale() * 100;
                if (scale == 0)
                {
                    scale = 1000;
                }
                Qi.coords[0] += scale * Math.cos((Double) xyT);
                Qi.coords[1] += scale * Math.sin((Double) xyT);
            }

            Point xy = mapView.convertToScreen(Qi);
            // Entries that do not map onto the screen are skipped.
            if (xy == null)
                continue;

            double x = (xy.x - p0.x);
            double y = (xy.y - p0.y);
            double L1 = Math.sqrt(x * x + y * y);

            double ox = (op0.x - p0.x);
            double oy = (op0.y - p0.y);
            double L2 = Math.sqrt(ox * ox + oy * oy);

            double cosA = (ox * x + oy * y) / (L2 * L1);

            double A = Math.acos(cosA);
            double SN = CoGoMath.distanceBetween(op0.x, op0.y, p0.x, p0.y);
            double X = SN * Math.sin(A);
            double Y = SN * cosA;

            // Example: op 10 px off the line and 80 px along it takes this branch, and 80 px off
            // and 10 px along takes the next one. Both over 30, or both under, matches neither and
            // moves on to the next entry.
            if (Math.abs(X) < 30 && Math.abs(Y) > 30)
            {

                Coordinate p3 = p.clone();
                Coordinate p4 = op.clone();
                Coordinate p5 = Qi.clone();

                ConvertAndFormat.getInstance().toCWSGrid(p3);
                ConvertAndFormat.getInstance().toCWSGrid(p4);
                ConvertAndFormat.getInstance().toCWSGrid(p5);

                double x12 = p4.coords[0] - p3.coords[0];
                double y12 = p4.coords[1] - p3.coords[1];
                L1 = Math.sqrt(x12 * x12 + y12 * y12);
                double x23 = p5.coords[0] - p3.coords[0];
                double y23 = p5.coords[1] - p3.coords[1];
                L2 = Math.sqrt(x23 * x23 + y23 * y23);

                // As in alignBase, an op over 10000 grid units from p returns -1 instead of trying
                // later entries.
                if(L1 > 10000)
                    return -1;

                // Y is op's distance along the snap direction. Example: p (0,0), snap (10,0), op
                // (8,2) gives cosA ≈ 0.970 and L1 ≈ 8.246, so Y = 8 and op becomes (8,0).
                cosA = (x12 * x23 + y12 * y23) / (L1 * L2);
                A = Math.acos(cosA);
                Y = L1 * cosA;

                // project op onto the line from p towards the snap point
                double x1 = p3.coords[0] + x23 * Y / L2;
                double y1 = p3.coords[1] + y23 * Y / L2;
                
                p4.coords[0] = x1;
                p4.coords[1] = y1;                  

                    ConvertAndFormat.getInstance().toCWS(p4);

                    // op must pass toCWS before p4's values are copied in; on failure op's
                    // coordinates are not replaced.
                    if(!ConvertAndFormat.getInstance().toCWS(op))
                        return -1;
                    op.coords[0] = p4.coords[0];
                    op.coords[1] = p4.coords[1]; 
                    return counter;

            }
            else if(Math.abs(X) > 30 && Math.abs(Y) < 30)
            {
                Coordinate p3 = p.clone();
                Coordinate p4 = op.clone();
                Coordinate p5 = Qi.clone();
                // This branch validates all three copies and checks each grid conversion,
                // returning -1 at the first failure.
                if (!ConvertAndFormat.getInstance().isValid(p3))
                    return -1;
                if (!ConvertAndFormat.getInstance().isValid(p4))
                    return -1;
                if (!ConvertAndFormat.getInstance().isValid(p5))
                    return -1;
                if(!ConvertAndFormat.getInstance().toCWSGrid(p3))
                    return -1;
                if(!ConvertAndFormat.getInstance().toCWSGrid(p4))
                    return -1;
                if(!ConvertAndFormat.getInstance().toCWSGrid(p5))
                    return -1;

                double x12 = p4.coords[0] - p3.coords[0];
                double y12 = p4.coords[1] - p3.coords[1];
                L1 = Math.sqrt(x12 * x12 + y12 * y12);
                double x23 = p5.coords[0] - p3.coords[0];
                double y23 = p5.coords[1] - p3.coords[1];
                L2 = Math.sqrt(x23 * x23 + y23 * y23);

                if(L1 > 10000)
                    return -1;

                A = Math.atan2(y12 * x23 - x12 * y23,
                                    x23 * x12 + y23 * y12);

                // place op on the perpendicular to the snap direction through p
                X = L1 * Math.sin(A);
                // X is op's signed offset across the snap direction, added along (−y23, x23)/L2,
                // the direction turned 90 degrees. Example: p (0,0), snap (10,0), op (2,50) gives
                // X = 50 and op = (0,50).
                double x1 = p3.coords[0] - y23 * X / L2;
                double y1 = p3.coords[1] + x23 * X / L2;

                p4.coords[0] = x1;
                p4.coords[1] = y1;

                if(!ConvertAndFormat.getInstance().toCWS(p4))
                    return -1;
                if(!ConvertAndFormat.getInstance().toCWS(op))
                    return -1;
                op.coords[0] = p4.coords[0];
                op.coords[1] = p4.coords[1];
                return counter;
            }
        }

        return -1;
    }

    /**
     * Merges vertex grips that share a coordinate. Keys are coordinate clones in a HashMap, so
     * matching depends on Coordinate's equals and hashCode. Grips are visited in list order, so
     * the earliest grip at a spot survives.
     */
    public static void updateInvisibleGrips()
    {
        HashMap<Coordinate, GripPoint> tempGrips = new HashMap<Coordinate, GripPoint>();
        for (Object offGripObject : gripPoints)
        {
            // Side grips are skipped, so they are neither merged nor given a visibility here.
            if (offGripObject instanceof SideGripPoint)
                continue;

            GripPoint offGripPoint = (GripPoint) offGripObject;
            Coordinate currentGripPoint = offGripPoint.getCoordinate().clone();

            int grip_visibility_mode = View.VISIBLE;
            if (tempGrips.containsKey(currentGripPoint))
            {
                // a grip at the same place already exists: merge into it and hide this one
                GripPoint availablePovariableitPoint = tempGrips.get(currentGripPoint);
                // The survivor takes over every item and index pair of the duplicate, so dragging
                // it moves the vertex in all items that meet there.
                availablePovariableitPoint.objectIndexPairs.addAll(offGripPoint.objectIndexPairs);
                // Side grips are repointed to the survivor so they keep following a grip that
                // remains active.
                for (SideGripPoint side : (ArrayList<SideGripPoint>) sidePoints)
                {
                    if (side.firstGrip == offGripPoint)
                        side.firstGrip = availablePovariableitPoint;
                    if (side.secondGrip == offGripPoint)
                        side.secondGrip = availablePovariableitPoint;
                }
                grip_visibility_mode = View.GONE;
            }
            else
            {
                tempGrips.put(currentGripPoint, offGripPoint);
            }
            // Non-duplicates are set VISIBLE, so this call also re-shows grips hidden earlier.
            offGripPoint.setVisibility(grip_visibility_mode);
        }
    }

    /**
     * Looks for the point where a line from the grip towards one of its extension points crosses a
     * segment of complex. The first crossing within tolerance of selectedPoint is returned, or
     * null.
     */
    public static Coordinate snapToIntersection(GripPoint gripPoint, ComplexMapItem complex, Coordinate selectedPoint, double sensitivity)
    {
        if (complex == null)
            return null;
        // With a single vertex there is no segment, so the inner loop finds nothing.
        if (complex.getVertices().size() <= 0)
            return null;

        ArrayList extensionPoints = getExtensionPoints(gripPoint);

        for (int i = 0; i < extensionPoints.size(); i++)
        {
            Coordinate p1Cws = gripPoint.getCoordinate();
            if (extensionPoints.get(i) == null)
                continue;

            Coordinate p2Cws = null;

            if (extensionPoints.get(i) instanceof Coordinate)
            {
                p2Cws = ((Coordinate) extensionPoints.get(i)).clone();
            }
            else if (extensionPoints.get(i) instanceof Double)
            {
                double bearingRadian = (Double) extensionPoints.get(i);
                Math.sin(bearingRadian);
                Math.cos(bearingRadian);
            }

            if (p2Cws == null)
                continue;

            ConvertAndFormat.getInstance().toWGS84(p1Cws);
            ConvertAndFormat.getInstance().toWGS84(p2Cws);
            // The extension is measured after toWGS84 and again after toCWS, and the ratio
            // converts sensitivity. Example: sensitivity 10, lengths 0.001 and 50 give a tolerance
            // of 500000.
            double extensionLengthWgs = CoGoMath.distanceBetween(p1Cws.lat(), p1Cws.lon(), p2Cws.lat(), p2Cws.lon());

            ConvertAndFormat.getInstance().toCWS(p1Cws);
            ConvertAndFormat.getInstance().toCWS(p2Cws);
            double extensionLengthPixel = CoGoMath.distanceBetween(p1Cws.lat(), p1Cws.lon(), p2Cws.lat(), p2Cws.lon());

            // Each pair of consecutive vertices forms a segment; the last vertex is not joined
            // back to the first.
            for (int j = 0; j < complex.getVertices().size() - 1; j++)
            {
                Coordinate p3Wgs = getWGSCoordinate((PointMapItem) complex.getVertices().get(j));
                Coordinate p4Wgs = getWGSCoordinate((PointMapItem) complex.getVertices().get(j + 1));
                ConvertAndFormat.getInstance().toCWS(p3Wgs);
                ConvertAndFormat.getInstance().toCWS(p4Wgs);
                Coordinate intersectionPoint = CoGoMath.IntersectionOfTwoLinesTask(p1Cws, p2Cws, p3Wgs, p4Wgs);
                if (intersectionPoint != null)
                {
                    double intersectionX = intersectionPoint.lat();
                    double intersectionY = intersectionPoint.lon();

                    double collisionDistanceX = Math.abs(selectedPoint.lat() - intersectionX);
                    double collisionDistanceY = Math.abs(selectedPoint.lon() - intersectionY);
                    double collisionTolerance = sensitivity * extensionLengthPixel / extensionLengthWgs;
                    // Both axis differences must be under the tolerance, a square box rather than
                    // a circle; the first hit in extension-then-segment order wins.
                    if (collisionDistanceX < collisionTolerance && collisionDistanceY < collisionTolerance)
                    {
                        return intersectionPoint;
                    }
                }
            }

        }

        return null;
    }

    /**
     * Merges duplicates first, then positions every grip from its coordinate. A null gripPoints
     * list means getGripPoints has not run yet.
     */
    public static void showPointGrips(MapComponent mapView)
    {
        if (gripPoints == null)
        {
            return;
        }

        updateInvisibleGrips();

        for (GripPoint grip : (ArrayList<GripPoint>) gripPoints)
        {
            LatLng gripPointLatLng;
            if (grip instanceof SideGripPoint)
            {
                Coordinate gripPointWGS = ((SideGripPoint) grip).coordinate.getCoordinateClone();
                ConvertAndFormat.getInstance().toWGS84(gripPointWGS);
                gripPointLatLng = new LatLng(gripPointWGS.lat(), gripPointWGS.lon());
            }
            else
            {
                Coordinate gripPointWGS = grip.coordinate.getCoordinateClone();
                ConvertAndFormat.getInstance().toWGS84(gripPointWGS);
                gripPointLatLng = new LatLng(gripPointWGS.lat(), gripPointWGS.lon());
            }



            // The coordinate passes through toWGS84 and a LatLng, then is rebuilt as a WGS84
            // Coordinate for convertToScreen.
            Point xyPoint =  mapView.convertToScreen(Coordinate.WGS84Coordinate(gripPointLatLng.latitude, gripPointLatLng.longitude, 0));
            FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) grip.getLayoutParams();
            // Grips without FrameLayout params, or whose screen point is null, keep their old
            // place.
            if (fp != null && xyPoint != null)
            {
                // Margins sit 30 px left of and above the screen point.
                fp.leftMargin = xyPoint.x - 30;
                fp.topMargin = xyPoint.y - 30;
                grip.setLayoutParams(fp);
            }
            // Only grips attached to a parent are shown.
            if (grip.getParent() != null)
            {
                grip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE keeps each side grip's layout slot, unlike the GONE used for merged grips.
     */
    public static void hideSideGrips()
    {
        if (sidePoints != null)
        {
            for (Object offGripObject : sidePoints)
            {
                View offGrip = (View) offGripObject;
                offGrip.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void hidePointGrips()
    {
        if (gripPoints != null)
        {
            for (Object offGripObject : gripPoints)
            {
                View offGrip = (View) offGripObject;
                offGrip.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Detaches the previous grip views from their parents and clears both static lists, then
     * rebuilds them from items. The new views are not attached here. Example: one item with 3
     * vertices gives 3 grips and 2 side grips, and a returned list of 5.
     */
    public static ArrayList getGripPoints(ArrayList items, Context context)
    {
        if (gripPoints == null)
            gripPoints = new ArrayList<GripPoint>();
        else
        {
            for (Object gripObject : gripPoints)
            {
                GripPoint grip = (GripPoint) gripObject;
                if (grip.getParent() != null)
                {
                    ViewGroup ig = (ViewGroup) grip.getParent();
                    ig.removeView(grip);
                }
            }
            gripPoints.clear();

        }

        if (sidePoints == null)
            sidePoints = new ArrayList<SideGripPoint>();
        else
        {
            for (Object sideGripObject : sidePoints)
            {
                SideGripPoint sideGrip = (SideGripPoint) sideGripObject;
                if (sideGrip.getParent() != null)
                {
                    ViewGroup ig = (ViewGroup) sideGrip.getParent();
                    ig.removeView(sideGrip);
                }
            }
            sidePoints.clear();
        }

        if (items == null)
        {
            // With null items the now-empty shared list itself is returned, not a copy.
            return gripPoints;
        }

        for (ComplexMapItem item : (ArrayList<ComplexMapItem>) items)
        {
            ArrayList gripVertices = item.getGripPoints();
            for (int i = 0; i < gripVertices.size(); i++)
            {
                GripPoint gripPoint = new GripPoint(context);
                ObjectIndexPair pair = new ObjectIndexPair();
                pair.object = item;
                pair.index = i;
                gripPoint.addObjectIndexPair(pair);
                gripPoint.coordinate = (PointMapItem) gripVertices.get(i);
                gripPoints.add(gripPoint);

                // The two most recent grips belong to the current item when i is not 0, so side
                // grips never join vertices of different items.
                if (i != 0)
                {
                    SideGripPoint sideGripPoint = new SideGripPoint(context);
                    sideGripPoint.firstGrip = (GripPoint) gripPoints.get(gripPoints.size() - 2);
                    sideGripPoint.secondGrip = (GripPoint) gripPoints.get(gripPoints.size() - 1);
                    sidePoints.add(sideGripPoint);
                }
            }
        }

        // Merging must follow the build so coincident vertices of different items share one grip.
        updateInvisibleGrips();

        // The output lists vertex grips first, then side grips; the static lists stay separate.
        ArrayList output = new ArrayList(gripPoints);
        output.addAll(sidePoints);
        return output;
    }

    /**
     * Returns null for a null item or when toWGS84 reports failure.
     */
    public static Coordinate getWGSCoordinate(PointMapItem xyPoint)
    {
        if (xyPoint == null)
            return null;

        Coordinate point = xyPoint.getCoordinateClone();
        if (ConvertAndFormat.getInstance().toWGS84(point))
            return point;
        return null;
    }

    /**
     * Side grips show only when scale 2000000/2^mapScale is under 500. Map scale 12 gives about
     * 488 and shows them; 11 gives about 976 and sets them GONE.
     */
    public static void showSideGrips(MapComponent mapView)
    {
        if (sidePoints == null)
        {
            return;
        }
        double scale = 1;
        if (mapView != null)
        {
            scale = 2000000 / Math.pow(2, mapView.getMapScale());
        }
        for (SideGripPoint grip : (ArrayList<SideGripPoint>) sidePoints)
        {
            Coordinate gripPointWGS = grip.getCoordinate();
            ConvertAndFormat.getInstance().toWGS84(gripPointWGS);
            GeoPoint gripPointOsmdroid = new GeoPoint(gripPointWGS.lat(), gripPointWGS.lon());
            Point xyPoint = mapView.convertToScreen(Coordinate.WGS84Coordinate(gripPointOsmdroid.getLatitude(), gripPointOsmdroid.getLongitude(), 0));
            FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) grip.getLayoutParams();
            if (fp != null && xyPoint != null)
            {
                fp.leftMargin = xyPoint.x - 30;
                fp.topMargin = xyPoint.y - 30;
                grip.setLayoutParams(fp);
            }
            // As with point grips, only attached views change visibility.
            if (grip.getParent() != null)
            {
                grip.setVisibility(scale < 500 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Converts the grip's centre back to a map coordinate and writes it into every vertex the grip
     * controls. Example: leftMargin 70 and width 60 give x 100.
     */
    public static void setGripPosition(GripPoint grip, MapComponent mapView, MapEventListener listener)
    {
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) grip.getLayoutParams();
        if (fp == null)
            return;
        Coordinate newCoordinate = mapView.convertToMap(new Point((int)fp.leftMargin + grip.getWidth() / 2, (int)fp.topMargin + grip.getHeight() / 2));
        ConvertAndFormat.getInstance().toCWS(newCoordinate);
        if (grip.objectIndexPairs != null )
        {
            for (ObjectIndexPair objectIndexPair : (ArrayList<ObjectIndexPair>) grip.objectIndexPairs)
            {
                 ComplexMapItem complexMapItem = (ComplexMapItem) objectIndexPair.object;
                // The listener receives the vertex index, the coordinate system guid and both
                // coordinates with 0 as the last value. updateComplex runs for each pair even
                // without a listener.
                if(listener != null)
                listener.modifyComplexObjectVertex(complexMapItem, objectIndexPair.index,newCoordinate.csid.guid,newCoordinate.lat(),newCoordinate.lon(),0);
                mapView.updateComplex(complexMapItem);
            }
        }

    }

    /**
     * Returns the neighbouring vertex coordinates of the selected grip in each item it controls.
     * Example: vertices A, B, C with B selected give [A, C]; A selected gives [B]. Side grips get
     * an empty list.
     */
    public static ArrayList getExtensionPoints(GripPoint selectedGripPoint)
    {

        ArrayList output = new ArrayList();

        if (selectedGripPoint instanceof SideGripPoint)
            return output;

        if (selectedGripPoint.objectIndexPairs != null)
        {
            for (ObjectIndexPair pair : (ArrayList<ObjectIndexPair>) selectedGripPoint.objectIndexPairs)
            {
                Object mapItem = pair.object;
                if (mapItem instanceof ComplexMapItem)
                {
                    ComplexMapItem item = (ComplexMapItem) mapItem;

                    // A single-vertex item ends the search at once and returns what was gathered
                    // so far, without the fallback below.
                    if (item.getVertices().size() == 1)
                        return output;

                    for (int i = 0; i < item.getVertices().size(); i++)
                    {
                        Coordinate currentGrip_WGS = ((PointMapItem)item.getVertices().get(i)).getCoordinateClone();
                        Coordinate selectedGripPoint_WGS = selectedGripPoint.coordinate != null ? selectedGripPoint.coordinate.getCoordinateClone() : null;

                        ConvertAndFormat.getInstance().toCWS(currentGrip_WGS);
                        ConvertAndFormat.getInstance().toCWS(selectedGripPoint_WGS);

                        // Both sides go through toCWS before equals, so the match does not depend
                        // on the stored coordinate systems. A vertex repeated in an item adds its
                        // neighbours once per occurrence.
                        if (currentGrip_WGS.equals(selectedGripPoint_WGS))
                        {
                            // neighbouring vertices of the selected one
                            int firstIndex = -1, secondIndex = -1;
                            if (i == 0)
                            {
                                secondIndex = i + 1;
                            }
                            else if (i == item.getVertices().size() - 1)
                            {
                                firstIndex = i - 1;
                            }
                            else
                            {
                                firstIndex = i - 1;
                                secondIndex = i + 1;
                            }

                            if (firstIndex > -1)
                                output.add(((PointMapItem)item.getVertices().get(firstIndex)).getCoordinateClone());
                            if (secondIndex > -1)
                                output.add(((PointMapItem)item.getVertices().get(secondIndex)).getCoordinateClone());
                        }
                    }

                }
            }
        }
        // With no neighbours found, the grip's own coordinate is the only entry.
        if(output.size() == 0)
            output.add(selectedGripPoint.getCoordinate());
        return output;
    }
}
