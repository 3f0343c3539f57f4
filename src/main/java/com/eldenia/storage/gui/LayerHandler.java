/*
 * Drives a layer-picking spinner and a layer-manager button inside another JavadActivity, which
 * must call onResume on this helper before anything is loaded. onResume reads all layers and the
 * current layer id from JobDB, fills the spinner with layer names and selects the current one.
 * Choosing an entry makes that layer current in JobDB, while selectLayer and dropLayerSelection
 * change only the local id and the spinner.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.List;

public class LayerHandler  {
    public JavadActivity _activity;
    public List _layers;
    /**
     * dbid of the layer the spinner shows; 0 after dropLayerSelection.
     */
    public long _currentLayer;

    public LayerHandler(JavadActivity activity) {
        _activity = activity;
    }

    public void dropLayerSelection() {
        // Only local state is cleared here; the current layer stored in JobDB is left as it is.
        _currentLayer = 0;
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLayer);
        if(spinner != null)
            spinner.setSelection(-1);
    }

    /**
     * Views are looked up in the hosting activity's layout.
     */
    public View findViewById(int id) {
        return _activity.findViewById(id);
    }

    public void onResume() {

        JobDB jobdb = JobDB.getInstance();
        _layers = jobdb.getLayers();
        _currentLayer = jobdb.getCurrentLayerId();

        Spinner spinner = (Spinner) findViewById(R.id.spinnerLayer);
        if (spinner != null) {
            ArrayList<String> items = new ArrayList<>();
            // Stays -1 when the current id matches no layer, and the spinner then keeps the
            // adapter's default position.
            int selection = -1;
            for (int i=0; i<_layers.size(); i++) {
                Layer layer = (Layer) _layers.get(i);
                items.add(layer.name);
                if (layer.dbid == _currentLayer)
                    selection = i;
            }

            setSpinnerAdapter(spinner,items);
            if(selection >= 0)
                spinner.setSelection(selection);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores positions outside the list loaded in onResume before writing the new
                    // current layer to JobDB.
                    if(position >= 0 && _layers != null && position < _layers.size()) {
                        Layer layer = (Layer) _layers.get(position);
                        _currentLayer = layer.dbid;
                        JobDB.getInstance().setCurrentLayerId(_currentLayer);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


        }

        Button buttonmenu = (Button) findViewById(R.id.buttonLayerManager);
        if (buttonmenu != null) {
            buttonmenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the layer manager on top of the hosting activity.
                    Intent intent = new Intent(_activity, LayerManagerActivity.class);
                    _activity.startActivity(intent);
                }
            });
        }
    }

    public void selectLayer(long id) {
        // Does nothing until onResume has loaded the list; an id that matches no layer changes
        // nothing.
        if(_layers == null)
            return;

        for(int i=0; i<_layers.size(); i++) {
            if(((Layer)_layers.get(i)).dbid == id) {
                // Updates only the local id and the spinner; this method does not call JobDB
                // itself.
                _currentLayer = id;
                Spinner spinner = (Spinner) findViewById(R.id.spinnerLayer);
                if(spinner != null)
                    spinner.setSelection(i);
            }
        }
    }

    public void setSpinnerAdapter(Spinner spinner, ArrayList items) {
        _activity.setSpinnerAdapter(spinner, items);
    }

}
