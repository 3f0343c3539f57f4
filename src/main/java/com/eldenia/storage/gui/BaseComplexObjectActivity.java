/*
 * Base screen for editing a complex object's color, line type and layer through three spinners.
 * The set*Controls methods fill the spinners from _object and the job's layer list, and the
 * update*FromControls methods copy the user's choices back, so _object must be set before either
 * group runs. A layer change is saved to JobDB at once, while color and line type changes only
 * alter _object in memory. Closing the screen calls saveComplexObject.
 */
package com.eldenia.storage.gui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseComplexObjectActivity extends JavadActivity {

	public boolean _isModified;
	/**
	 * Palette shown in the color spinner; a spinner position is an index into this array in both
	 * directions.
	 */
	public static final int COLORS[] = {
		Color.WHITE,
		Color.BLACK,
		Color.RED,
		Color.BLUE,
		Color.GREEN,
		Color.GRAY,
		Color.DKGRAY,
		Color.LTGRAY,
		Color.CYAN,
		Color.MAGENTA,
		Color.YELLOW,
  };

  public VSComplexObject _object;
  /**
   * Layer list loaded from JobDB on first use and read by spinner position when the selection is
   * applied.
   */
  public List _layers;
  public boolean _layerchanged = false;
  /**
   * Lets the layer listener ignore the selection event the spinner fires when it is first filled.
   */
  public boolean _firstTime = true;

	@Override
	public void closeActivity() {
		saveComplexObject();
	}
	@Override
	public void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState, layoutId);
		_isModified = false;
	}
	/**
	 * The base version saves nothing and returns true.
	 */
	public boolean saveComplexObject()
	{
		return true;

	}

  public void setColorAndLayerControls()
  {
    setColorControls();
    setLinetypeControls();
    setLayerControls();
  }

	public void setColorControls()
  {
    final String[] items = new String[COLORS.length];
    // Stays -1 when the object's color is not in the palette, which leaves the spinner on its
    // default entry.
    int initialIndex = -1;
    for (int j=0; j<items.length; j++){
      items[j] = ComplexObjectListAdapter.colorToString(COLORS[j]);
      if (_object.getColor() == COLORS[j])
        initialIndex = j;
    }
    ArrayAdapter adapter = new ArrayAdapter(this,
        android.R.layout.simple_spinner_item, items) {
      @Override public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
        // Each dropdown row is painted in its own palette color, so the choice can be seen and not
        // just read.
        View v = super.getDropDownView(position, null, parent);
        // set item background color
        v.setBackgroundColor(COLORS[position]);
        return v;
      }
    };
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    Spinner spinner = (Spinner) findViewById(R.id.spinnerColor);
    spinner.setAdapter(adapter);
    if (initialIndex >= 0)
      spinner.setSelection(initialIndex);
  }
  public void setLayerControls()
  {
    // The list is fetched once and reused on later calls.
    if(_layers==null)
      _layers = JobDB.getInstance().getLayers();
    if((_layers != null)&&(_layers.size()>0))
    {
      ArrayList<String> usedLayerlist = new ArrayList<String>();
      int layerIndex = -1;
      for (int l = 0; l < _layers.size(); l++)
      {
        Layer lay = (Layer) _layers.get(l);
        usedLayerlist.add(lay.name);
        // Layers are matched by database id, not by name.
        if (_object.getLayerId() == lay.dbid)
          layerIndex = l;
      }

      Spinner spinnerLayer = (Spinner) findViewById(R.id.spinnerLayer);
      setSpinnerAdapter(spinnerLayer, usedLayerlist);
      if (layerIndex >= 0)
        spinnerLayer.setSelection(layerIndex);
      else
      {
        // select no layer
        spinnerLayer.setSelection(-1);
      }
      spinnerLayer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
          // to get rid of false positive events issued at startup
          if(_firstTime)
            _firstTime = false;
          else
            _layerchanged = true;

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

      });
      // Cleared after setup so that filling the spinner does not count as a user edit.
      _layerchanged = false; // after we set the controls for the first time settings are not dirty.
    }
  }
  public void setLinetypeControls()
  {
    // The positions of these four entries are the line type numbers stored on the object, from 0
    // for solid to 3 for dash dot.
    ArrayList<String> _lineTypes = new ArrayList<String>();
    _lineTypes.add(__("Solid"));
    _lineTypes.add(__("Dot"));
    _lineTypes.add(__("Dash"));
    _lineTypes.add(__("Dash dot"));

    Spinner spinnerLinetype = (Spinner) findViewById(R.id.spinnerLinetype);
    // The line type spinner may be absent from a layout, and then the object's line type is left
    // alone.
    if (spinnerLinetype != null)
    {
      setSpinnerAdapter(spinnerLinetype, _lineTypes);
      int pos = _object.getLineType();
      if ((pos >= 0) && (pos < _lineTypes.size()))
        spinnerLinetype.setSelection(pos);
    }
  }
  /**
   * The layer is checked first, and if it changed, color and line type are not read in this call;
   * a new layer plus a new color returns true after applying only the layer.
   */
  public boolean updateColorAndLayerFromControl()
  {
    boolean changed = false;
    if (_layerchanged)
      changed = updateLayerFromControls();
    if (!changed)
      changed = updateColorFromControls();
    return changed;
  }
  public boolean updateColorFromControls()
  {
    boolean changed = false;
    Spinner spinnerColor = (Spinner) findViewById(R.id.spinnerColor);
    int selectedIndex = spinnerColor.getSelectedItemPosition();
    int selectedLinetype = -1;
    Spinner spinnerLinetype = (Spinner) findViewById(R.id.spinnerLinetype);
    if (spinnerLinetype != null)
      selectedLinetype = spinnerLinetype.getSelectedItemPosition();
    if ((selectedIndex >= 0) && (selectedIndex < COLORS.length))
    {
      int col = COLORS[selectedIndex];
      if (col != _object.getColor())
      {
        _object.setLineColor(col);
        changed = true;
      }
      // Line type is compared only when the color position is valid, and a missing spinner gives
      // -1, which skips the comparison.
      if ((selectedLinetype>=0)&&(selectedLinetype != _object.getLineType()))
      {
        _object.setLineType(selectedLinetype);
        changed = true;
      }
    }
    return changed;
  }
  public boolean updateLayerFromControls()
  {
    boolean changed = false;
    Spinner spinnerLayer = (Spinner) findViewById(R.id.spinnerLayer);
    int selectedIndex = spinnerLayer.getSelectedItemPosition();
    if ((selectedIndex >= 0) && (selectedIndex < _layers.size()))
    {
      Layer lay = (Layer) _layers.get(selectedIndex);
      if (_object.getLayerId() != lay.dbid)
      {
        _object.setLayer(lay);
        // The layer change is written to the job right away, unlike color and line type changes.
        JobDB.getInstance().updateComplexObject(_object.dbid,_object,false);
        changed = true;
      }
    }
    return changed;
  }
}
