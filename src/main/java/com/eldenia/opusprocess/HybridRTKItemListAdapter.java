/*
 * Shows each HybridRTKItem as an editable row and writes the user's edits straight back into that
 * item's settings. getView inflates a new row on every call, tags each input widget with its item,
 * fills the widgets from the item's settings and attaches the listeners built once in
 * createListener. Each listener reads the item back from the widget's tag, so one listener
 * instance serves every row. Rows come from the filtered list when it is set, otherwise from the
 * full list. The spinner positions for antenna, height type and process mode must match both the
 * listeners' mappings and the indexes getView selects.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class HybridRTKItemListAdapter extends ArrayAdapter<HybridRTKItem>{
	
	public final JavadActivity _context;
	public ArrayList<HybridRTKItem> _items;
	public ArrayList<HybridRTKItem> _filtered_items;
	/**
	 * Loaded once in the constructor; spinner position i stands for _antennaIds[i], both when
	 * getView fills the spinner and when the selection listener reads it back.
	 */
	public String [] _antennaIds;
	public OnClickListener _onClickListenerUse;
	public OnItemSelectedListener _itemSelectListenerAntennaId;
	public OnItemSelectedListener _itemSelectListenerAntennaHeightType ;
	public OnItemSelectedListener _itemSelectListenerProcessMode ;
	public OnEditorActionListener _editorActionAntennaHeight;
	public OnEditorActionListener _editorActionAntennaVerticalOffset;
	public OnFocusChangeListener _focusChangeListenerHeight;
	public OnFocusChangeListener _focusChangeListenerVerticalOffset;
	
	/**
	 * Holds the item of the row that getView built most recently.
	 */
	public HybridRTKItem _lastItem = null;
	
	public HybridRTKItemListAdapter(JavadActivity context, ArrayList<HybridRTKItem> items_) {
		super(context, R.layout.list_hybrid_rtk_item,items_);
				_context = context;
		this._items = items_;
		// This runs before _antennaIds is assigned, which works because the listeners only read
		// _antennaIds when they fire, after construction has finished.
		this.createListener();
		_antennaIds = AntennaDB.getInstance().getAntennaIds();

	}
	
	public void createListener(){
		_onClickListenerUse = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is set to the row's item in getView; if the tag is null, the click
				// changes nothing.
				if(v instanceof CheckBox){
					CheckBox cb = (CheckBox)v;
					HybridRTKItem item = (HybridRTKItem)v.getTag();
					if(item != null)
						item.setSelected(cb.isChecked());
				}
			}
		};
		
		_itemSelectListenerAntennaId = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if(parent instanceof Spinner){
					Spinner spinner = (Spinner)parent;
					HybridRTKItem item = (HybridRTKItem)parent.getTag();
					if(item != null && item.settings != null){
						// Reads the spinner's current position, not the position argument. A
						// position outside the array, or an empty id, leaves antennaID as it was;
						// for example, with three ids, position 2 stores the third id.
						int sp = spinner.getSelectedItemPosition();
						String s = "";
						if(sp >= 0 && sp < _antennaIds.length)
							s = _antennaIds[sp];
						if(s != null && s.length() > 0)
							item.settings.antennaID = s;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		
		_itemSelectListenerAntennaHeightType = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if(parent instanceof Spinner){
					Spinner spinner = (Spinner)parent;
					HybridRTKItem item = (HybridRTKItem)parent.getTag();
					if(item != null && item.settings != null){
						boolean slant = false;
						int sp = spinner.getSelectedItemPosition();
						// Position 1 means slant height; any other position, including -1 when
						// nothing is selected, clears the flag. This must match the index getView
						// selects from antennaIsSlant.
						if(sp == 1)
							slant = true;
						item.settings.antennaIsSlant = slant;
					}
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		
		_itemSelectListenerProcessMode = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if(parent instanceof Spinner){
					Spinner spinner = (Spinner)parent;
					HybridRTKItem item = (HybridRTKItem)parent.getTag();
					if(item != null && item.settings != null){
						int sp = spinner.getSelectedItemPosition();
						// Positions 0, 1 and 2 map to UNCHANGED, STATIC and KINEMATIC; other
						// positions leave the mode untouched. getView shows any mode other than
						// STATIC or UNCHANGED at position 2, so a selection event there writes
						// KINEMATIC.
						switch(sp){
						case 0:
							item.settings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED;
							break;
						case 1:
							item.settings.processMode = DPOSProcessSettings.ProcessMode.STATIC;							
							break;
						case 2:
							item.settings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC;							
							break;
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		
		_editorActionAntennaHeight = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Next and Done actions commit the value. Every path returns false, so
				// the event is never consumed and the keyboard's default handling, such as moving
				// focus, still runs.
				switch (actionId) {
		        case EditorInfo.IME_ACTION_NEXT:
		        case EditorInfo.IME_ACTION_DONE:
		        	String s = v.getText().toString();
		        	if(s.length() == 0)
		        		return false;
					// NaN marks a failed parse, so bad input is dropped and the stored height is
					// kept. Input such as " 1.5 " stores 1.5 because of trim, while the text "NaN"
					// parses to NaN and is also rejected.
					Double d = Double.NaN;;
					try {
						d = Double.parseDouble(s.trim());
					} catch (NumberFormatException e) {
					}
		        	if(d.isNaN())
		        		return false;		        		
					HybridRTKItem item = (HybridRTKItem)v.getTag();
					if(item != null && item.settings != null)
						item.settings.antennaHeight = d;		        
		            break;
		        default:
		        return false;
		        }
				return false;
			}
		};
		
		// Losing focus commits the value with the same rules as the editor action, so a height
		// typed and then left by tapping elsewhere is still stored.
		_focusChangeListenerHeight = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					EditText editText = (EditText)v;
					String s = editText.getText().toString();
		        	if(s.length() == 0)
		        		return;
					Double d = Double.NaN;;
					try {
						d = Double.parseDouble(s.trim());
					} catch (NumberFormatException e) {
					}
		        	if(d.isNaN())
		        		return;		        		
					HybridRTKItem item = (HybridRTKItem)v.getTag();
					if(item != null && item.settings != null)
						item.settings.antennaHeight = d;
				}
			}
		};
		
		// Same parsing and rejection rules as the height listener, but writes
		// antennaVerticalOffset.
		_editorActionAntennaVerticalOffset = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
		        case EditorInfo.IME_ACTION_NEXT:
		        case EditorInfo.IME_ACTION_DONE:
		        	String s = v.getText().toString();
		        	if(s.length() == 0)
		        		return false;
					Double d = Double.NaN;;
					try {
						d = Double.parseDouble(s.trim());
					} catch (NumberFormatException e) {
					}
		        	if(d.isNaN())
		        		return false;		        		
					HybridRTKItem item = (HybridRTKItem)v.getTag();
					if(item != null && item.settings != null)
						item.settings.antennaVerticalOffset = d;		        
		            break;
		        default:
		        return false;
		        }
				return false;
			}
		};
		
		// Commits the vertical offset on focus loss, with the same empty and NaN checks as the
		// height field.
		_focusChangeListenerVerticalOffset = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					EditText editText = (EditText)v;
					String s = editText.getText().toString();
		        	if(s.length() == 0)
		        		return;
					Double d = Double.NaN;;
					try {
						d = Double.parseDouble(s.trim());
					} catch (NumberFormatException e) {
					}
		        	if(d.isNaN())
		        		return;		        		
					HybridRTKItem item = (HybridRTKItem)v.getTag();
					if(item != null && item.settings != null)
						item.settings.antennaVerticalOffset = d;
				}
			}
		};
		
	}
	
	/**
	 * Counts through getItems, so when a filter is set the count, getItem and row positions all
	 * refer to the filtered list.
	 */
	@Override
	public int getCount() {
		return this.getItems().size();
	}

	@Override
	public HybridRTKItem getItem(int i) {

		return this.getItems().get(i);
	}

	/**
	 * The id is just the position, so it points to a different item once the filter changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A non-null _filtered_items replaces the full list; null means no filter is applied.
	 */
	public ArrayList<HybridRTKItem> getItems()
	{
		if(this._filtered_items != null)
			return this._filtered_items;
		else
			return this._items;
	}

	/**
	 * Linear search over the ids. If no id equals value, the spinner's selection is left
	 * unchanged.
	 */
	public void selectAntennaSpinnerValue(Spinner spinner, String value) {
		int length = _antennaIds.length;
		for(int i=0;i<length;i++){
			if(_antennaIds[i].equals(value)){
				spinner.setSelection(i);
				return;
			}
		}

	}

	@Override
	public View getView(int i, View v, ViewGroup viewGroup) {

		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The convertView argument is replaced, so each call inflates a new row and sets its tags
		// and listeners on new widgets.
		v = inflater.inflate(R.layout.list_hybrid_rtk_item, viewGroup, false);
		HybridRTKItem item = this.getItem(i);
		_lastItem = item;
		
		ConvertAndFormat conv = ConvertAndFormat.getInstance();

		CheckBox cb = (CheckBox)v.findViewById(R.id.checkBoxUse);
		cb.setTag(item);
		cb.setChecked(item.isSelected());
		cb.setOnClickListener(_onClickListenerUse);
		
		
		TextView v1 = (TextView)v.findViewById(R.id.textPointName);
		v1.setTag(item);		
		v1.setText(item.point_name);
		
		
		TextView v2 = (TextView)v.findViewById(R.id.textFileName);
		v2.setTag(item);
		v2.setText(item.fullName.getName());
				
		Spinner sp = (Spinner)v.findViewById(R.id.spinnerAntennaID);
		sp.setTag(item);
		
		// The list keeps the order of _antennaIds, so adapter positions match the indexes that the
		// listener and selectAntennaSpinnerValue use.
		ArrayList<String> antennaId = new ArrayList<String>(
				Arrays.asList( _antennaIds));

		_context.setSpinnerAdapter(sp, antennaId); 
		
		
		
		// The selection is made after the adapter is set, since a spinner without entries has no
		// position to select.
		selectAntennaSpinnerValue(sp, item.settings.antennaID);
		sp.setOnItemSelectedListener(_itemSelectListenerAntennaId);
		
		
		EditText editAntennaHeight = (EditText)v.findViewById(R.id.editAntennaHeight);
		editAntennaHeight.setTag(item);
		editAntennaHeight.setText(conv.coordinateToString(item.settings.antennaHeight));
		editAntennaHeight.setOnEditorActionListener(_editorActionAntennaHeight);
		editAntennaHeight.setOnFocusChangeListener(_focusChangeListenerHeight);
		// Moving on from the height field goes to the height-type spinner, whether down or right.
		editAntennaHeight.setNextFocusDownId(R.id.spinnerAntennaHeightType);
		editAntennaHeight.setNextFocusRightId(R.id.spinnerAntennaHeightType);

		sp = (Spinner)v.findViewById(R.id.spinnerAntennaHeightType);
		sp.setTag(item);
		// Index 1 means slant, the reverse of the mapping in _itemSelectListenerAntennaHeightType.
		int index = 0;
		if(item.settings.antennaIsSlant)
			index = 1;
		sp.setSelection(index);
		sp.setOnItemSelectedListener(_itemSelectListenerAntennaHeightType);
		
		EditText editVerticalOffset= (EditText)v.findViewById(R.id.editAntennaVerticalOffset);
		editVerticalOffset.setTag(item);
		editVerticalOffset.setText(conv.coordinateToString(item.settings.antennaVerticalOffset));
		editVerticalOffset.setOnEditorActionListener(_editorActionAntennaVerticalOffset);
		editVerticalOffset.setOnFocusChangeListener(_focusChangeListenerVerticalOffset);
		editVerticalOffset.setNextFocusDownId(R.id.spinnerProcessMode);
		editVerticalOffset.setNextFocusRightId(R.id.spinnerProcessMode);		

		sp = (Spinner)v.findViewById(R.id.spinnerProcessMode);
		sp.setTag(item);
		// STATIC becomes 1, UNCHANGED becomes 0 and any other mode becomes 2, the reverse of the
		// process-mode listener's switch.
		index = 0;
		if(item.settings.processMode == DPOSProcessSettings.ProcessMode.STATIC)
			index = 1;
		else if(item.settings.processMode != DPOSProcessSettings.ProcessMode.UNCHANGED)
			index = 2;
		sp.setSelection(index);
		sp.setOnItemSelectedListener(_itemSelectListenerProcessMode);
		
		return v;
	}

}
