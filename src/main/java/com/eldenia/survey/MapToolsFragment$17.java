package com.eldenia.survey;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.PolyAction;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.map.MapItem;

/**
 * Stores the vertex just added to the active PolyAction, then posts the status-bar update to the
 * UI thread.
 */
public class MapToolsFragment$17 implements Runnable {
    public final MapToolsFragment fragment;
    public final boolean val$isArc;

    public MapToolsFragment$17(MapToolsFragment this$0, boolean isArc) {
        this.fragment = this$0;
        this.val$isArc = isArc;
    }

    @Override
    public void run() {
        // Does nothing once the map, the active action or the activity is gone.
        if (this.fragment.getMapFragment() != null && OverlayManager.getInstance().getActiveAction() != null && this.fragment.getActivity() != null) {
            if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction) {
                PolyAction action = (PolyAction) OverlayManager.getInstance().getActiveAction();
                Coordinate cCoord = action.getLastCoordinate();
                MapItem item = action.getLastMapItem();
                // A vertex taken from an existing map item is stored as a reference by its
                // database type and id. Otherwise the raw coordinate is stored.
                if (item != null) {
                    JobDB.getInstance().addComplexObjectVertex(action.mapObject, item.getDbType(), item.getDbId());
                } else {
                    if (cCoord.csid == null || cCoord.csid.equals(Coordinate.WGS84GUID())) {
                        JobDB.getInstance().addComplexObjectVertex(action.mapObject, cCoord.csid.guid, cCoord.lat(), cCoord.lon(), cCoord.alt());
                    } else {
                        JobDB.getInstance().addComplexObjectVertex(action.mapObject, cCoord.csid.guid, cCoord.lat(), cCoord.lon(), cCoord.alt());
                    }
                    // The previous vertex (index count-2) is rewritten from the action's current
                    // coordinate, so the stored copy matches it.
                    if (action.coordinateCount() > 1) {
                        Coordinate coord_ = action.getCoordinateAt(action.coordinateCount() - 2);
                        JobDB.getInstance().modifyComplexObjectVertex(action.mapObject, action.coordinateCount() - 2, coord_.csid.guid, coord_.lat(), coord_.lon(), coord_.alt());
                    }
                }
                // View and status-bar updates must run on the UI thread.
                this.fragment.getActivity().runOnUiThread(new MapToolsFragment$17$1(this, action));
            }
        }
    }
}
