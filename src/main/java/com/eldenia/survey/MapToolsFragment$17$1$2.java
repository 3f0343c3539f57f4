package com.eldenia.survey;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.google.StatusView;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.storage.JobDB;

/**
 * Handles the buttons shown after an arc gets its third point. Button 0 ends the drawing tool, and
 * 3 stores val$c2 as a design point under the job's next design-point name.
 */
public class MapToolsFragment$17$1$2 implements StatusView.ParamRunnable {
    public final MapToolsFragment$17$1 this$2;
    public final Coordinate val$c2;
    public final StatusView val$statusView;

    public MapToolsFragment$17$1$2(MapToolsFragment$17$1 this$2, Coordinate coordinate, StatusView statusView) {
        this.this$2 = this$2;
        this.val$c2 = coordinate;
        this.val$statusView = statusView;
    }

    @Override
    public void run(int buttonIndex, String value) {
        if (buttonIndex == 0) {
            OverlayManager.getInstance().setActiveAction(null);
            this.this$2.this$1.fragment.updateInterface(true);
            this.this$2.this$1.fragment.invalidateDrawView();
        } else if (buttonIndex == 3) {
            String name = JobDB.getInstance().generateNextDesignPointNameForAdd("");
            // Works on a copy, so the captured coordinate is left unchanged.
            Coordinate cCoord = this.val$c2.clone();
            ConvertAndFormat.getInstance().toCWS(cCoord);
            JobDB.getInstance().addToJob(name, "", "", cCoord);
            this.val$statusView.setStatusString(String.format("Design Point %s created!", new Object[]{name}));
        }
    }
}
