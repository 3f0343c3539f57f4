/*
 * Edits one layer's name, visibility, line colour, line type and current-layer flag, or creates a
 * new layer when no existing id is given. onResume loads every layer from the JobDB singleton,
 * looks up the layer named by the "LayerId" extra and fills the form, either from that layer or
 * with defaults and a free "layerN" name. The button wired there calls saveLayer, which checks the
 * name against the loaded list, copies the form back into _layer and then updates or stores it. On
 * success the activity returns RESULT_OK and finishes.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.List;

public class LayerActivity extends JavadActivity {
    /**
     * All layers from JobDB, reloaded on every resume; isLayerExist scans this list, so it must be
     * loaded before any name is checked.
     */
    public List _layers;
    public Layer _layer;
    /**
     * 0 means a new layer is being created; a positive id makes saveLayer update that record in
     * place.
     */
    public long _layerId;
    /**
     * Name the edited layer had when it was loaded, null for a new layer; it lets saveLayer accept
     * an unchanged name.
     */
    public String _layername;

    /**
     * Exact, case-sensitive match against the loaded list; layers with a null name never match.
     */
    public boolean isLayerExist(String name) {
        for (Layer layer : (List<Layer>) _layers) {
            if (layer.name != null && layer.name.equals(name))
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_layer);
    }

    @Override
    public void onResume() {
        super.onResume();
        //--------------------------------------------------------------------------------------
        //Get layer id from the intent. If create a new layer, id will be zero
        //--------------------------------------------------------------------------------------
        Intent intent = getIntent();
        _layerId = intent.getLongExtra("LayerId", 0L);

        //--------------------------------------------------------------------------------------
        //Get all layers
        //--------------------------------------------------------------------------------------
        JobDB jobdb = JobDB.getInstance();
        _layers = jobdb.getLayers();

        // When no layer has this id, including id 0, _layer stays null, and every later step
        // treats that as create mode with default values.
        _layer = jobdb.findLayerById(_layerId);
        if (_layer == null) {
            // Suggest the first free name of the form "layerN"
            String lname = "layer2";
            // Tries layer2 upward and keeps the first unused name: with layer2 and layer3 taken,
            // the loop stops at layer4. If every name up to layer999 is taken, the last one tried
            // stays in the field.
            for (int i = 2; i < 1000; i++) {
                lname = "layer".concat(Integer.toString(i));
                if (!isLayerExist(lname))
                    break;
            }
            ((EditText) findViewById(R.id.editLayerName)).setText(lname);
        }
        else {
            ((EditText) findViewById(R.id.editLayerName)).setText(_layer.name);
            _layername = _layer.name;
        }

        boolean visible = (_layer != null) ? _layer.visible : true;
        CheckBox checkbox = findViewById(R.id.checkVisible);
        if (checkbox != null)
            checkbox.setChecked(visible);

        int idx = 0;
        int linecolor = (_layer != null) ? _layer.linecolor : Color.BLACK;
        Spinner spinner = findViewById(R.id.spinnerColor);
        if (spinner != null) {
            ArrayList<String> items = new ArrayList<>();
            items.add(__("Black"));
            items.add(__("Red"));
            items.add(__("Green"));
            items.add(__("Blue"));
            items.add(__("Yellow"));
            items.add(__("Cian"));
            items.add(__("White"));

            setSpinnerAdapter(spinner,items);

            idx = 0;
            // Spinner positions follow the item order above; black, or a colour outside the seven
            // listed, leaves position 0.
            if(linecolor != Color.BLACK) {
                if (linecolor == Color.RED) idx = 1;
                else if (linecolor == Color.GREEN) idx = 2;
                else if (linecolor == Color.BLUE) idx = 3;
                else if (linecolor == Color.YELLOW) idx = 4;
                else if (linecolor == Color.CYAN) idx = 5;
                else if (linecolor == Color.WHITE) idx = 6;
            }
            spinner.setSelection(idx);
        }

        int linetype = (_layer != null) ? _layer.linetype : 0;

        spinner = findViewById(R.id.spinnerLinetype);
        if (spinner != null) {
            ArrayList<String> items = new ArrayList<>();
            items.add(__("Solid"));
            items.add(__("Dot"));
            items.add(__("Dash"));
            items.add(__("Dash Dot"));

            setSpinnerAdapter(spinner,items);

            idx = 0;
            // Line types 1 to 3 map to the same position; 0 and any other value show position 0,
            // Solid.
            switch(linetype) {
                case 1: idx = 1; break;
                case 2: idx = 2; break;
                case 3: idx = 3; break;
            }
            spinner.setSelection(idx);
        }

        checkbox = findViewById(R.id.checkCurrentLayer);
        // Only an existing layer can already be current, so for a new layer the box keeps its
        // layout default.
        if (checkbox != null && _layer != null) {
            long currentLayer = JobDB.getInstance().getCurrentLayerId();
            checkbox.setChecked(_layer.dbid != currentLayer ? false : true);
        }

        Button buttonAdd = findViewById(R.id.buttonAdd);
        if (buttonAdd != null) {
            buttonAdd.setText(_layerId > 0 ? R.string.layer_edit_layer : R.string.layer_add_layer);
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (saveLayer()) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            });
        }


    }


    public boolean saveLayer() {
        EditText name = findViewById(R.id.editLayerName);
        String layername = name.getText().toString();
        // The duplicate check is skipped only when the name is unchanged: editing layer3 and
        // keeping layer3 passes, while renaming it to an existing layer2 shows a toast and returns
        // false with nothing saved.
        if ((_layername == null || !_layername.equals(layername)) && isLayerExist(layername)) {
            showToastLong(R.string.layername_already_exist);
            return false;
        }

        if (_layer == null)
            _layer = new Layer();

        _layer.name = layername;
        CheckBox checkbox = findViewById(R.id.checkVisible);
        if (checkbox != null)
            _layer.visible = checkbox.isChecked();

        // linecolor stays 0 when the colour spinner is absent; positions 0 to 6 map back in the
        // same order onResume uses to fill the spinner.
        int index, linecolor = 0;
        Spinner spinner = findViewById(R.id.spinnerColor);
        if (spinner != null) {
            index = spinner.getSelectedItemPosition();
            switch (index) {
                case 0: linecolor = Color.BLACK; break;
                case 1: linecolor = Color.RED; break;
                case 2: linecolor = Color.GREEN; break;
                case 3: linecolor = Color.BLUE; break;
                case 4: linecolor = Color.YELLOW; break;
                case 5: linecolor = Color.CYAN; break;
                case 6: linecolor = Color.WHITE; break;
            }

        }
        _layer.linecolor = linecolor;

        index = 0;
        spinner = findViewById(R.id.spinnerLinetype);
        if (spinner != null) {
            index = spinner.getSelectedItemPosition();
        }
        // The line type is stored as the spinner position itself, 0 for Solid up to 3 for Dash
        // Dot, matching the reverse mapping in onResume.
        _layer.linetype = index;

        JobDB jobdb = JobDB.getInstance();
        boolean ret;
        // A positive id updates the existing record; otherwise the new Layer object is stored.
        if (_layerId > 0)
            ret = jobdb.updateLayer(_layerId, _layer);
        else
            ret = jobdb.storeLayer(_layer);

        if(!ret)
            showToastLong(R.string.cant_create_layer);

        checkbox = findViewById(R.id.checkCurrentLayer);
        // Makes the saved layer current, using the dbid held by _layer after the update or store
        // call.
        if (checkbox != null && checkbox.isChecked())
            jobdb.setCurrentLayerId(_layer.dbid);

        return ret;
    }

}
