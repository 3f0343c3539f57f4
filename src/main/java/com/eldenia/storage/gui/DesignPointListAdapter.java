/*
 * Turns design points into list rows: getView inflates one of two layouts for each view type,
 * depending on isNewLists, and setItemControls fills that row from the DesignPoint, tagging every
 * control with the point. The editable fields save on an IME Done or Next action and on focus
 * loss, through saveName, saveCode and saveDescription, which change the point object first and
 * then call JobDB.updateDesignPoint, keyed by a name. Layers are fetched once and cached for the
 * layer column. Deleting items and the complex map items also go to the JobDB singleton.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.List;

/**
 * List adapter for design points, in the four view types of its survey and TS siblings. Name, code
 * and description edits are written straight back to JobDB.
 */
public class DesignPointListAdapter extends ListItemAdapter {
	public JavadActivity _context;
	/**
	 * The last DesignPoint bound in getView; each row drawn overwrites it, so it follows drawing
	 * order, not the user's choice.
	 */
	public DesignPoint _lastPoint = null;
	/**
	 * Filled by the first getLayer call; nothing here resets it, so layers added later are not
	 * seen by this adapter.
	 */
	public List _layers = null;

	public DesignPointListAdapter(Context context, List values, View.OnClickListener l) {
		super(context, R.layout.list_design_points, values, l);
		// The cast throws ClassCastException unless the caller passes a JavadActivity.
		_context = (JavadActivity) context;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// The cast assumes every item deleted through this adapter is a DesignPoint.
		return JobDB.getInstance().deleteDesignPoint((DesignPoint) item);
	}

	@Override
	public List getComplexMapItems() {
		return JobDB.getInstance().getComplexItems();
	}

	@Override
	public String getSortTypeKey() {
		return "DesignPoints";
	}

	@Override
	public String getSaveRestoreItemName() {
		return "DesignPoint";
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	//----------------------------------------------------------------------------------------------

	public Layer getLayer(long layerid) {
		if (_layers == null)
			_layers = JobDB.getInstance().getLayers();
		// If getLayers returns null, _layers stays null and every later lookup queries JobDB
		// again.
		if (_layers != null)
			for (Object obj : _layers)
				if (((Layer) obj).dbid == layerid)
					return (Layer) obj;
		// No matching layer id gives null, which setItemControls shows as an empty layer text.
		return null;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		boolean new_lists = ListWithSortAndSearchActivity.isNewLists();
		DataSource.ViewType vt = getViewType();
		// A new row is inflated on every call rather than reusing the passed view; a view type
		// outside these four yields null.
		if (vt == DataSource.ViewType.LIST_DETAILS)
			view = inflater.inflate(new_lists ? R.layout.list_design_points_list_details2 : R.layout.list_design_points_list_details, parent, false);
		else if (vt == DataSource.ViewType.LIST_SHORT)
			view = inflater.inflate(new_lists ? R.layout.list_design_points_list_short2 : R.layout.list_design_points_list_short, parent, false);
		else if (vt == DataSource.ViewType.ICONS)
			view = inflater.inflate(new_lists ? R.layout.list_design_points_icons2 : R.layout.list_design_points_icons, parent, false);
		else if (vt == DataSource.ViewType.GRID)
			view = inflater.inflate(new_lists ? R.layout.list_design_points_grid2 : R.layout.list_design_points_grid, parent, false);
		else
			return null;

		ListItem li = getItem(position);
		// Items that are not DesignPoints get an inflated row that is never filled.
		if (li instanceof DesignPoint) {
			_lastPoint = (DesignPoint) li;
			setItemControls(view, _lastPoint);
		}
		return view;
	}

	//----------------------------------------------------------------------------------------------

	public boolean saveUpdatedDesignPoint(String orig_name, DesignPoint point) {
		return JobDB.getInstance().updateDesignPoint(orig_name, point);
	}

	//----------------------------------------------------------------------------------------------

	public void setItemControls(View view, DesignPoint pt) {
		// Every control carries the point as its tag, so the shared click listener and the save
		// methods find the point from the view alone.
		view.setTag(pt);
		CheckBox cb = view.findViewById(R.id.checkbox);
		if (cb != null) {
			cb.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			cb.setChecked(pt.isSelected());
			cb.setTag(pt);
			cb.setOnClickListener(_click_listener);
		}
		ImageButton action_button = view.findViewById(R.id.buttonAction);
		if (action_button != null) {
			action_button.setTag(pt);
			action_button.setOnClickListener(_click_listener);
		}

		EditText et_name = view.findViewById(R.id.editPointName);
		TextView tv_name = view.findViewById(R.id.textPointName);
		TextView tv_north = view.findViewById(R.id.textPointNorth);
		TextView tv_east = view.findViewById(R.id.textPointEast);
		TextView tv_up = view.findViewById(R.id.textPointUp);
		EditText et_code = view.findViewById(R.id.editPointCode);
		TextView tv_code = view.findViewById(R.id.textPointCode);
		EditText et_desc = view.findViewById(R.id.editPointDescription);
		TextView tv_desc = view.findViewById(R.id.textPointDescription);
		TextView tv_layer = view.findViewById(R.id.textPointLayer);

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate crd = pt.getCoordinateClone();
		String[] strings = null;
		// A null coordinate leaves strings null, so the north, east and up texts all stay blank.
		if (crd != null) {
			caf.toCWS(crd);
			strings = caf.coordinateToStrings(crd);
		}
		// The short list leaves the height out, as the survey list does.
		boolean skip_up = getViewType() == DataSource.ViewType.LIST_SHORT;

		if (et_name != null)
			et_name.setText(pt.name);
		if (tv_name != null)
			tv_name.setText(pt.name);
		// The length checks guard a shorter result: with two strings, north and east are set and
		// up stays blank.
		if (tv_north != null)
			tv_north.setText(strings != null && strings.length > 0 ? strings[0] : "");
		if (tv_east != null)
			tv_east.setText(strings != null && strings.length > 1 ? strings[1] : "");
		if (tv_up != null)
			tv_up.setText(!skip_up && strings != null && strings.length > 2 ? strings[2] : "");
		if (et_code != null)
			et_code.setText(pt.code);
		if (tv_code != null)
			tv_code.setText(pt.code);
		if (et_desc != null)
			et_desc.setText(pt.description);
		if (tv_desc != null)
			tv_desc.setText(pt.description);
		if (tv_layer != null) {
			Layer layer = getLayer(pt.layerid);
			tv_layer.setText(layer != null ? layer.name : "");
		}

		// Done or Next and losing focus both save, so one edit can be written twice; the second
		// saveName then finds pt.name already changed and uses the new name as the key.
		if (et_name != null) {
			et_name.setTag(pt);
			et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
						saveName(v);
					// Returning false leaves the action unconsumed, so the editor's default
					// handling, such as moving focus on Next, still runs.
					return false;
				}
			});
			et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus)
						saveName((TextView) v);
				}
			});
			// Focus runs name, code, description and back to name, the chain set here and below.
			et_name.setNextFocusDownId(R.id.editPointCode);
			et_name.setNextFocusRightId(R.id.editPointCode);
		}
		if (et_code != null) {
			et_code.setTag(pt);
			et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
						saveCode(v);
					return false;
				}
			});
			et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus)
						saveCode((TextView) v);
				}
			});
			et_code.setNextFocusDownId(R.id.editPointDescription);
			et_code.setNextFocusRightId(R.id.editPointDescription);
		}
		if (et_desc != null) {
			et_desc.setTag(pt);
			et_desc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
						saveDescription(v);
					return false;
				}
			});
			et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus)
						saveDescription((TextView) v);
				}
			});
			et_desc.setNextFocusDownId(R.id.editPointName);
			et_desc.setNextFocusRightId(R.id.editPointName);
		}
	}

	//----------------------------------------------------------------------------------------------

	public void saveName(TextView v) {
		// The tag set in setItemControls; a view without a DesignPoint tag fails this cast.
		DesignPoint pt = (DesignPoint) v.getTag();
		// The old name is the key of the stored record.
		String orig_name = pt.name;
		pt.name = v.getText().toString();
		// The update's result is not checked; pt keeps the new name whether or not the stored
		// record changed.
		saveUpdatedDesignPoint(orig_name, pt);
	}

	public void saveCode(TextView v) {
		DesignPoint pt = (DesignPoint) v.getTag();
		pt.code = v.getText().toString();
		// The name is not changed by this edit, so the current name is still the key of the stored
		// record.
		saveUpdatedDesignPoint(pt.name, pt);
	}

	public void saveDescription(TextView v) {
		DesignPoint pt = (DesignPoint) v.getTag();
		pt.description = v.getText().toString();
		saveUpdatedDesignPoint(pt.name, pt);
	}
}
