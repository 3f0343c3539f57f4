package com.eldenia.survey;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.GripManager;
import com.eldenia.map.MapComponent;
import com.eldenia.map.google.StatusView;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.map.PointMapItem;

/**
 * Handles the status-bar buttons for a straight segment. Button 0 ends the drawing tool, 4 takes a
 * typed direction for the last segment, 2 takes a typed horizontal length, and 5 stores the last
 * vertex as a design point.
 */
public class MapToolsFragment$17$1$1 implements StatusView.ParamRunnable {
    public final MapToolsFragment$17$1 this$2;
    public final StatusView val$statusView;

    public MapToolsFragment$17$1$1(MapToolsFragment$17$1 this$2, StatusView statusView) {
        this.this$2 = this$2;
        this.val$statusView = statusView;
    }

    @Override
    public void run(int buttonIndex, String value) {
        double angle;
        if (buttonIndex == 0) {
            OverlayManager.getInstance().setActiveAction(null);
            this.this$2.this$1.fragment.updateInterface(true);
            this.this$2.this$1.fragment.invalidateDrawView();
            return;
        }
        MapComponent map = this.this$2.this$1.fragment.getMapFragment();
        // At least two vertices are needed, because the last segment runs from the second-to-last
        // vertex to the last one.
        if (this.this$2.val$action != null && this.this$2.val$action.mapObject != null && this.this$2.val$action.mapObject.getVertices().size() > 1) {
            Coordinate coord_pre = ((PointMapItem) this.this$2.val$action.mapObject.getVertices().get(this.this$2.val$action.mapObject.getVertices().size() - 2)).getCoordinateClone();
            Coordinate cCoord = ((PointMapItem) this.this$2.val$action.mapObject.getVertices().get(this.this$2.val$action.mapObject.getVertices().size() - 1)).getCoordinateClone();
            double ang = 0.0d;
            // In snap mode 3 with a third vertex available, the typed angle is relative to the
            // previous segment's bearing, so that bearing becomes the offset. Otherwise the offset
            // stays 0.
            if (this.this$2.val$action.getSnapMode() == 3 && this.this$2.val$action.mapObject.getVertices().size() > 2) {
                Coordinate coord_pre_2 = ((PointMapItem) this.this$2.val$action.mapObject.getVertices().get(this.this$2.val$action.mapObject.getVertices().size() - 3)).getCoordinateClone();
                if (ConvertAndFormat.getInstance().getCWS().isGeographical()) {
                    ConvertAndFormat.getInstance().toCWSGrid(coord_pre_2);
                } else {
                    ConvertAndFormat.getInstance().toCWS(coord_pre_2);
                }
                ang = CoGoMath.InverseTaskBearing(coord_pre_2, coord_pre);
            }
            // When the CWS is geographical, both ends go through toCWSGrid before bearing and
            // distance are computed, matching the values shown in the caption.
            if (ConvertAndFormat.getInstance().getCWS().isGeographical()) {
                ConvertAndFormat.getInstance().toCWSGrid(coord_pre);
                ConvertAndFormat.getInstance().toCWSGrid(cCoord);
            } else {
                ConvertAndFormat.getInstance().toCWS(coord_pre);
                ConvertAndFormat.getInstance().toCWS(cCoord);
            }
            double bearing = CoGoMath.InverseTaskBearing(coord_pre, cCoord);
            double dist = CoGoMath.InverseTaskDistance(coord_pre, cCoord);
            if (buttonIndex == 4) {
                if (value.equals("")) {
                    return;
                }
                // The typed angle is converted to radians before the offset is added. For example,
                // 90 with an offset of 0 gives about 1.5708.
                angle = DEG2RAD.Deg2Rad(ConvertAndFormat.getInstance().stringToAngle(value)) + ang;
                // The segment keeps its length and only its direction changes.
                Coordinate newCoordinate = CoGoMath.DirectTask(coord_pre, angle, 0.0d, dist, 0.0d);
                ConvertAndFormat.getInstance().toCWS(newCoordinate);
                // The database and the in-memory action are updated at the same last index so they
                // stay in step.
                JobDB.getInstance().modifyComplexObjectVertex(this.this$2.val$action.mapObject, this.this$2.val$action.mapObject.getVertices().size() - 1, newCoordinate.csid.guid, newCoordinate.lat(), newCoordinate.lon(), newCoordinate.alt());
                this.this$2.val$action.modifyCoordinateAt(newCoordinate, this.this$2.val$action.coordinateCount() - 1);
                // Angles of 0.01 rad (about 0.57°) or less are not kept as the grip alignment.
                if (Math.abs(angle) > 0.01d) {
                    GripManager.alignmentAngle = angle;
                }
            } else if (buttonIndex == 2) {
                if (value.equals("")) {
                    return;
                }
                // The segment keeps its bearing and only its length changes. The value is parsed
                // with the same height format used to display it.
                Coordinate newCoordinate2 = CoGoMath.DirectTask(coord_pre, bearing, 0.0d, ConvertAndFormat.getInstance().stringToHeight(value), 0.0d);
                // The moved vertex keeps the height of the old last vertex rather than the height
                // of coord_pre.
                newCoordinate2.c[2] = cCoord.c[2];
                ConvertAndFormat.getInstance().toCWS(newCoordinate2);
                JobDB.getInstance().modifyComplexObjectVertex(this.this$2.val$action.mapObject, this.this$2.val$action.mapObject.getVertices().size() - 1, newCoordinate2.csid.guid, newCoordinate2.lat(), newCoordinate2.lon(), newCoordinate2.alt());
                this.this$2.val$action.modifyCoordinateAt(newCoordinate2, this.this$2.val$action.coordinateCount() - 1);
            } else if (buttonIndex == 5) {
                String newPointName = JobDB.getInstance().generateNextDesignPointNameForAdd("");
                cCoord = cCoord.clone();
                ConvertAndFormat.getInstance().toCWS(cCoord);
                JobDB.getInstance().addToJob(newPointName, "", "", cCoord);
                this.val$statusView.setStatusString(String.format("Design Point %s created!", new Object[]{newPointName}));
                // Returns before updateComplex, because storing a point leaves the polyline
                // unchanged.
                return;
            } else {
                // Other button indices do nothing.
                return;
            }
            map.updateComplex(this.this$2.val$action.mapObject);
        }
    }
}
