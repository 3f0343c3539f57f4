/*
 * Shows every layer in a list and lets the user change the current layer, the current layer's
 * colour and line type, the visibility of one or all layers, and delete layers that hold no
 * objects. onResume loads the layers from JobDB into _layers, fills the current-layer spinner,
 * calls updateCurrentLayerData to fill the colour and line type spinners from the current layer,
 * and attaches a LayerAdapter to the list. The adapter reads _layers directly, so handlers that
 * change a layer write it through JobDB and then call notifyDataSetChanged to redraw the rows.
 * Tapping a row's text opens LayerActivity for that layer, and Back returns RESULT_OK with a
 * RefreshMap flag.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.List;

public class LayerManagerActivity extends JavadActivity {

    /**
     * Shared by the adapter and every handler; reassigned in onResume and after each colour or
     * line type edit.
     */
    public List _layers;
    public LayerAdapter _adapter;

    /**
     * Set to true before each initial selection of the current-layer spinner, so that spinner's
     * first selection event is ignored.
     */
    public boolean _firstTimeLayer = true;
    public boolean _firstType = true;
    /**
     * Current layer id, refreshed by updateCurrentLayerData; rows use it to draw bold text and to
     * disable the delete button.
     */
    public long _curlayerid;

    /**
     * Row count and items come from the outer _layers rather than the ArrayAdapter's own storage,
     * which this constructor leaves empty.
     */
    public class LayerAdapter extends ArrayAdapter {
        public Context _context;

        @Override
        public int getCount() {
            return _layers.size();
        }

        @Override
        public Layer getItem(int position) {
            return (Layer) _layers.get(position);
        }

        public LayerAdapter(Context context) {
            super(context, R.layout.list_layer);
            _context = context;
        }

        @Override
        public View getView(int position,  View convertView, ViewGroup parent) {

            // A new row is inflated on each call, so the tags and listeners set below belong to
            // this row only.
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_layer, parent, false);

            // Out-of-range positions, or a list that is not loaded, get a blank row.
            if(position < 0 || _layers == null || position >= _layers.size())
                return view;

            Layer layer = (Layer)_layers.get(position);

            CheckBox checkbox = view.findViewById(R.id.checkbox);
            // The listener is attached before setChecked, but an OnClickListener fires only on
            // user clicks, so binding the row never writes to JobDB. Each click reads the Layer
            // from the checkbox tag and saves its new visibility.
            checkbox.setOnClickListener( new View.OnClickListener()  {
                public void onClick(View v) {
                    Layer layer = (Layer) v.getTag();
                    layer.visible = ((CheckBox) v).isChecked();
                    JobDB jobdb = JobDB.getInstance();
                    jobdb.updateLayer(layer.dbid, layer);
                }
            });
            checkbox.setChecked(layer.visible);
            checkbox.setTag(layer);

            TextView cell = view.findViewById(R.id.textName);
            cell.setText(layer.name);

            cell = view.findViewById(R.id.textNumber);
            // Concatenating with an empty string turns the numeric id into text for the cell.
            cell.setText("" + layer.dbid);


            cell = view.findViewById(R.id.textColor);
            cell.setText(color2String(layer.linecolor));

            cell = view.findViewById(R.id.textLineType);
            cell.setText(linetype2String(layer.linetype));

            // The current layer is shown in bold
            int style = (layer.dbid == _curlayerid) ? Typeface.BOLD : Typeface.NORMAL;
            Typeface font = cell.getTypeface();
            // The same style is applied to all four text cells so a whole row is bold or normal
            // together.
            cell.setTypeface(null, style);
            cell = view.findViewById(R.id.textNumber);
            cell.setTypeface(null, style);
            cell = view.findViewById(R.id.textName);
            cell.setTypeface(null, style);
            cell = view.findViewById(R.id.textColor);
            cell.setTypeface(null, style);
            cell = view.findViewById(R.id.textLineType);
            cell.setTypeface(null, style);

            // One listener serves all four text cells, and each cell's tag tells it which layer to
            // open. A null tag sends no LayerId, which LayerActivity treats as creating a new
            // layer.
            View.OnClickListener eventOnClick = new View.OnClickListener() {
                public void onClick(View v) {
                    Layer layer = (Layer)v.getTag();
                    Intent intent = new Intent(LayerManagerActivity.this, LayerActivity.class);
                    if(layer != null)
                        intent.putExtra("LayerId", layer.dbid);
                    startActivity(intent);
                }
            };

            cell = view.findViewById(R.id.textName);
            cell.setTag(layer);
            cell = view.findViewById(R.id.textNumber);
            cell.setTag(layer);
            cell = view.findViewById(R.id.textColor);
            cell.setTag(layer);
            cell = view.findViewById(R.id.textLineType);
            cell.setTag(layer);

            cell = view.findViewById(R.id.textName);
            cell.setOnClickListener(eventOnClick);
            cell = view.findViewById(R.id.textNumber);
            cell.setOnClickListener(eventOnClick);
            cell = view.findViewById(R.id.textColor);
            cell.setOnClickListener(eventOnClick);
            cell = view.findViewById(R.id.textLineType);
            cell.setOnClickListener(eventOnClick);

            ImageButton buttonDelete = view.findViewById(R.id.buttonDelete);
            if (buttonDelete != null) {
                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Layer layer = (Layer) v.getTag();
                        askAndDeleteLayer(layer);
                    }
                });
            }
            buttonDelete.setTag(layer);
            // The current layer cannot be deleted from its row.
            buttonDelete.setEnabled(layer.dbid != _curlayerid ? true : false);

            return view;
        }
    }

    /**
     * Refuses with a toast when JobDB counts any objects in the layer; otherwise asks for
     * confirmation. Example: a layer holding 5 objects gives a toast naming the layer and the
     * number 5, and nothing is deleted.
     */
    public void askAndDeleteLayer(final Layer layer) {

        JobDB jobdb = JobDB.getInstance();
        int number = jobdb.getNumberObjectsInLayer(layer.dbid);
        if (number > 0) {
            String text  = __("Layer %1$s has %2$d objects and what is why it can not be deleted.");
            // The format string takes the layer name as argument 1 and the object count as
            // argument 2.
            String message = String.format(text, layer.name, number);
            showToastLong(message);
            return;
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.ask_delete_layer_title);
        String message = __("Do you want to delete layer %s");
        String text  = String.format(message, layer.name);
        builder.setMessage(text);

        // Both delete buttons remove the layer, passing opposite flag pairs to deleteLayer; the
        // rows are then redrawn from the current _layers.
        builder.setPositiveButton(R.string.delete_layer_with_object, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                JobDB jobdb = JobDB.getInstance();
                jobdb.deleteLayer(layer.dbid, true, false);
                _adapter.notifyDataSetChanged();
            }
        });
        builder.setNeutralButton(R.string.delete_layer_move_object, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                JobDB jobdb = JobDB.getInstance();
                jobdb.deleteLayer(layer.dbid, false, true);
                _adapter.notifyDataSetChanged();
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.show();

    }


    /**
     * Maps a colour to the same seven names used by the colour spinners; any other value falls
     * back to index 0, Black.
     */
    public String color2String(int color)
    {
        ArrayList<String> items = new ArrayList<>();
        items.add(__("Black"));
        items.add(__("Red"));
        items.add(__("Green"));
        items.add(__("Blue"));
        items.add(__("Yellow"));
        items.add(__("Cian"));
        items.add(__("White"));

        int idx = 0;
        if (color == Color.BLACK) idx = 0;
        else if (color == Color.RED) idx = 1;
        else if (color == Color.GREEN) idx = 2;
        else if (color == Color.BLUE) idx = 3;
        else if (color == Color.YELLOW) idx = 4;
        else if (color == Color.CYAN) idx = 5;
        else if (color == Color.WHITE) idx = 6;

        return items.get(idx);
    }

    /**
     * Line types 1 to 3 give their own name; anything else, including 0, gives Solid.
     */
    public String linetype2String(int type) {
        ArrayList<String> items = new ArrayList<>();
        items.add(__("Solid"));
        items.add(__("Dot"));
        items.add(__("Dash"));
        items.add(__("Dash Dot"));

        int idx = 0;
        switch (type) {
            case 1: idx = 1; break;
            case 2: idx = 2; break;
            case 3: idx = 3; break;
        }

        return items.get(idx);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RefreshMap true.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RefreshMap",true);
        setResult(Activity.RESULT_OK,returnIntent);

        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_layer_manager);
    }

    @Override
    public void onResume() {
        super.onResume();

        ArrayList<String> items;
        ListView listview = findViewById(R.id.listLayers);
        int selected;

        //--------------------------------------------------------------------------------------
        //Get layers and add them to the adapter
        //--------------------------------------------------------------------------------------
        JobDB jobdb = JobDB.getInstance();

        // Reloaded on every resume, which picks up layers added or edited in LayerActivity.
        _layers = jobdb.getLayers();
        items = new ArrayList<>();
        selected = 0;

        int selIndex = 0;
        // selected counts the loop index, selIndex records where the current layer sits, and each
        // layer's selected flag is set to match. _curlayerid here holds the value from the
        // previous updateCurrentLayerData call, 0 on the first resume.
        for (Layer layer : (List<Layer>) _layers) {
            items.add(layer.name);
            layer.selected = layer.dbid == _curlayerid;
            if(layer.dbid == _curlayerid) {
                selIndex = selected;
            }
            selected++;
        }

        Spinner spinner = findViewById(R.id.spinnerCurrentLayer);
        if (spinner != null) {

            setSpinnerAdapter(spinner, items);

            // Reset before setSelection so the selection event that follows is skipped rather than
            // written to JobDB.
            _firstTimeLayer = true;
            spinner.setSelection(selIndex);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ignore the first event, fired by the initial selection
                    if (_firstTimeLayer) {
                        _firstTimeLayer = false;
                        return;
                    }

                    // A valid position makes that layer current in JobDB, reloads the colour and
                    // line type spinners for it, and redraws the rows so the bold text and
                    // disabled delete button move to the new current layer.
                    if (position >= 0 && position < _layers.size()) {
                        Layer layer = (Layer) _layers.get(position);
                        JobDB jobdb = JobDB.getInstance();
                        jobdb.setCurrentLayerId(layer.dbid);
                        updateCurrentLayerData();
                        _adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Runs before the adapter is created and refreshes the current id that the rows then read.
        updateCurrentLayerData();

        // A fresh adapter on each resume binds the list to the newly loaded _layers.
        listview.setAdapter(_adapter = new LayerAdapter(this));

        Button buttonNew = findViewById(R.id.buttonNewLayer);
        if (buttonNew != null) {
            buttonNew.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(LayerManagerActivity.this, LayerActivity.class);
                    startActivity(intent);
                }
            });
        }

        Button buttonOnAll = findViewById(R.id.buttonOnAll);
        if (buttonOnAll != null) {
            buttonOnAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JobDB jobdb = JobDB.getInstance();
                    // Each layer is saved individually, and then the rows are redrawn; the off-all
                    // handler below does the same with false.
                    for(Layer layer: (List<Layer>)_layers) {
                        layer.visible = true;
                        jobdb.updateLayer(layer.dbid, layer);
                    }
                    _adapter.notifyDataSetChanged();
                }
            });
        }

        Button buttonOffAll = findViewById(R.id.buttonOffAll);
        if (buttonOffAll != null) {
            buttonOffAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JobDB jobdb = JobDB.getInstance();
                    for (Layer layer : (List<Layer>) _layers) {
                        layer.visible = false;
                        jobdb.updateLayer(layer.dbid, layer);
                    }
                    _adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Reloads _curlayerid from JobDB and sets the colour and line type spinners to that layer's
     * values, falling back to Black and Solid when no layer matches. Each call replaces both
     * spinners' adapters and listeners.
     */
    public void updateCurrentLayerData() {
        final JobDB jobdb = JobDB.getInstance();
        _curlayerid = jobdb.getCurrentLayerId();
        Layer layer = jobdb.findLayerById(_curlayerid);

        int idx = 0;
        int linecolor = (layer != null) ? layer.linecolor : Color.BLACK;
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
            // Same mapping as the item order: red gives 1, white gives 6, and black or an unlisted
            // colour stays at 0.
            if(linecolor != Color.BLACK) {
                if (linecolor == Color.RED) idx = 1;
                else if (linecolor == Color.GREEN) idx = 2;
                else if (linecolor == Color.BLUE) idx = 3;
                else if (linecolor == Color.YELLOW) idx = 4;
                else if (linecolor == Color.CYAN) idx = 5;
                else if (linecolor == Color.WHITE) idx = 6;
            }

            spinner.setSelection(idx);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int linecolor = 0;
                    // Example: position 3 gives Color.BLUE. The layer is looked up by _curlayerid
                    // at event time, so edits follow whichever layer is current; when the value
                    // already matches, nothing is written, which also keeps the selection set
                    // above from causing a save.
                    switch (position) {
                        case 0: linecolor = Color.BLACK; break;
                        case 1: linecolor = Color.RED; break;
                        case 2: linecolor = Color.GREEN; break;
                        case 3: linecolor = Color.BLUE; break;
                        case 4: linecolor = Color.YELLOW; break;
                        case 5: linecolor = Color.CYAN; break;
                        case 6: linecolor = Color.WHITE; break;
                    }

                    Layer layer = jobdb.findLayerById(_curlayerid);
                    if (layer != null && layer.linecolor != linecolor) {
                        layer.linecolor = linecolor;
                        JobDB jobdb = JobDB.getInstance();
                        jobdb.updateLayer(layer.dbid, layer);
                        // Reloading _layers lets the list show the new colour, since the adapter
                        // reads this field.
                        _layers = jobdb.getLayers();
                    }

                    _adapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        int linetype = (layer != null) ? layer.linetype : 0;

        spinner = findViewById(R.id.spinnerLinetype);
        if (spinner != null) {
            ArrayList<String> items = new ArrayList<>();
            items.add(__("Solid"));
            items.add(__("Dot"));
            items.add(__("Dash"));
            items.add(__("Dash Dot"));
            setSpinnerAdapter(spinner,items);

            idx = 0;
            // Line types 1 to 3 keep their position; any other value shows Solid.
            switch(linetype) {
                case 1: idx = 1; break;
                case 2: idx = 2; break;
                case 3: idx = 3; break;
            }
            spinner.setSelection(idx);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Layer layer = jobdb.findLayerById(_curlayerid);
                    // The position itself is stored as the line type, 0 to 3; an unchanged value
                    // is not written.
                    if (layer != null && layer.linetype != position) {
                        layer.linetype = position;
                        JobDB jobdb = JobDB.getInstance();
                        jobdb.updateLayer(layer.dbid, layer);
                        // Reloaded for the same reason as after a colour change, so the rows show
                        // the new line type.
                        _layers = jobdb.getLayers();
                    }

                    _adapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

    }

}
