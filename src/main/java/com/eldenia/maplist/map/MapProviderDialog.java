/*
 * Reuses the MapProviderActivity screen but hides its layers, points and canvas-text views.
 */
package com.eldenia.maplist.map;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.eldenia.maplist.R;

public class MapProviderDialog extends MapProviderActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lookups run after super.onCreate has set the layout; before that, findViewById
        // would return null.
        findViewById(R.id.textLayers).setVisibility(View.GONE);
        findViewById(R.id.layersTable).setVisibility(View.GONE);
        findViewById(R.id.textPoints).setVisibility(View.GONE);
        findViewById(R.id.groupCanvasTexts).setVisibility(View.GONE);
    }
}
