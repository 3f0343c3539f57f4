package com.eldenia.survey;

import com.eldenia.map.google.StatusView;
import com.eldenia.map.overlays.OverlayManager;

/**
 * Shown while an arc waits for its third point. Only button 0 exists, and it ends the active
 * action and redraws.
 */
public class MapToolsFragment$17$1$3 implements StatusView.ParamRunnable {
    public final MapToolsFragment$17$1 this$2;

    public MapToolsFragment$17$1$3(MapToolsFragment$17$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run(int buttonIndex, String result) {
        if (buttonIndex == 0) {
            OverlayManager.getInstance().setActiveAction(null);
            this.this$2.this$1.fragment.updateInterface(true);
            this.this$2.this$1.fragment.invalidateDrawView();
        }
    }
}
