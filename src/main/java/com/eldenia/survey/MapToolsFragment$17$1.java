package com.eldenia.survey;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.PolyAction;
import com.eldenia.map.google.StatusView;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.map.PointMapItem;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Runs on the UI thread after a vertex is added. It redraws the object and fills the status bar
 * with the last segment's length and angle, plus buttons handled by $17$1$1, $17$1$2 or $17$1$3.
 */
public class MapToolsFragment$17$1 implements Runnable {
    public final PolyAction val$action;
    public final MapToolsFragment$17 this$1;

    public MapToolsFragment$17$1(MapToolsFragment$17 this$1, PolyAction polyAction) {
        this.this$1 = this$1;
        this.val$action = polyAction;
    }

    @Override
    public void run() {
        this.this$1.fragment.getMapFragment().updateComplex(this.val$action.mapObject);
        StatusView statusView = (StatusView) this.this$1.fragment.getActivity().findViewById(R.id.statusView);
        PolyAction activeAction = (PolyAction) OverlayManager.getInstance().getActiveAction();
        // Nothing is shown until two vertices, and so a first segment, exist.
        if (this.val$action != null && this.val$action.mapObject != null && this.val$action.mapObject.getVertices() != null && this.val$action.mapObject.getVertices().size() > 1) {
            Coordinate cCoord_2 = ((PointMapItem) this.val$action.mapObject.getVertices().get(this.val$action.mapObject.getVertices().size() - 1)).getCoordinateClone();
            Coordinate coord_pre_2 = ((PointMapItem) this.val$action.mapObject.getVertices().get(this.val$action.mapObject.getVertices().size() - 2)).getCoordinateClone();
            if (ConvertAndFormat.getInstance().getCWS().isGeographical()) {
                ConvertAndFormat.getInstance().toCWSGrid(coord_pre_2);
                ConvertAndFormat.getInstance().toCWSGrid(cCoord_2);
            } else {
                ConvertAndFormat.getInstance().toCWS(coord_pre_2);
                ConvertAndFormat.getInstance().toCWS(cCoord_2);
            }
            // The bearing is in radians. The caption converts it to degrees, so 0.7854 shows as
            // "45.000°".
            double ang_2 = CoGoMath.InverseTaskBearing(coord_pre_2, cCoord_2);
            double dist_2 = CoGoMath.InverseTaskDistance(coord_pre_2, cCoord_2);
            String txt_2 = ConvertAndFormat.getInstance().heightToString(dist_2);
            List<String> strings;
            List<Integer> buttons;
            StatusView.ParamRunnable runnable;
            if (!this.this$1.val$isArc) {
                String txt_3 = this.this$1.fragment.__(" ∠ ");
                // In snap mode 3 with three or more vertices, the angle is shown relative to the
                // previous segment and marked " @ ". $17$1$1 adds the same offset back when an
                // angle is typed.
                if (this.val$action.getSnapMode() == 3 && this.val$action.mapObject.getVertices().size() > 2) {
                    txt_3 = this.this$1.fragment.__(" @ ");
                    Coordinate coord_pre_33 = ((PointMapItem) this.val$action.mapObject.getVertices().get(this.val$action.mapObject.getVertices().size() - 3)).getCoordinateClone();
                    if (ConvertAndFormat.getInstance().getCWS().isGeographical()) {
                        ConvertAndFormat.getInstance().toCWSGrid(coord_pre_33);
                    } else {
                        ConvertAndFormat.getInstance().toCWS(coord_pre_33);
                    }
                    ang_2 -= CoGoMath.InverseTaskBearing(coord_pre_33, coord_pre_2);
                }
                // Locale.US keeps a dot as the decimal separator on every device.
                String caption_5 = String.format(Locale.US, "%.3f\u00b0", ang_2 * 180.0d / Math.PI);
                strings = Arrays.asList(new String[]{"Close", this.this$1.fragment.__("H.Length:"), txt_2, txt_3, caption_5, "Store"});
                // These indices match positions in strings: 0 "Close", 2 the length, 4 the angle
                // and 5 "Store". $17$1$1 dispatches on them.
                buttons = Arrays.asList(new Integer[]{Integer.valueOf(0), Integer.valueOf(2), Integer.valueOf(4), Integer.valueOf(5)});
                runnable = new MapToolsFragment$17$1$1(this, statusView);
            } else {
                // For an arc, an odd vertex count (3, 5, ...) means the third point was just
                // picked. With an even count, it still waits for one.
                if (this.val$action.mapObject.getVertices().size() % 2 == 1) {
                    Coordinate coord_pre_4 = ((PointMapItem) this.val$action.mapObject.getVertices().get(this.val$action.mapObject.getVertices().size() - 3)).getCoordinateClone();
                    if (ConvertAndFormat.getInstance().getCWS().isGeographical()) {
                        ConvertAndFormat.getInstance().toCWSGrid(coord_pre_4);
                    } else {
                        ConvertAndFormat.getInstance().toCWS(coord_pre_4);
                    }
                    // The distance shown is the straight line from the vertex at size-3 to the
                    // last vertex.
                    double dist_3 = CoGoMath.InverseTaskDistance(cCoord_2, coord_pre_4);
                    List<String> strings2 = Arrays.asList(new String[]{"Close", this.this$1.fragment.__("H.Length:"), ConvertAndFormat.getInstance().heightToString(dist_3), "Store"});
                    // 3 is the position of "Store" in strings2.
                    List<Integer> buttons2 = Arrays.asList(new Integer[]{Integer.valueOf(0), Integer.valueOf(3)});
                    statusView.setStatusStringsWithButtons(strings2, buttons2, new MapToolsFragment$17$1$2(this, cCoord_2, statusView));
                    return;
                }
                strings = Arrays.asList(new String[]{"Close", "Pick third point of arc"});
                buttons = Arrays.asList(new Integer[]{Integer.valueOf(0)});
                runnable = new MapToolsFragment$17$1$3(this);
            }
            statusView.setStatusStringsWithButtons(strings, buttons, runnable);
        }
    }
}
