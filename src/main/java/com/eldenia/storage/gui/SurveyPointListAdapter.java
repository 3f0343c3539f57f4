/*
 * Shows survey points and trajectories from the job database as list rows in one of four view
 * types, and writes inline edits of name, code and description back to the database. getView
 * inflates a layout for the current view type and hands it to setItemControls. setItemControls
 * fills the texts, tags every control with the row's SurveyObject and attaches the six shared
 * listeners built in the constructor. Those listeners read the object back from the tag, change
 * one field and call saveUpdatedPoint, which picks the point or trajectory update by object type.
 * Deletion uses the same type dispatch, and layer names come from a list loaded once and then
 * cached.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.antenna.AntennaData;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class SurveyPointListAdapter extends ListItemAdapter {
	/**
	 * The context must be a JavadActivity, or the cast throws ClassCastException. The six
	 * listeners are built once here and shared by every row, so they hold no row state and find
	 * their object through the view's tag.
	 */
	public SurveyPointListAdapter(Context context, List items, View.OnClickListener click_listener) {
		super(context, R.layout.list_points, items, click_listener);
		_context = (JavadActivity)context;

		_editorActionListenerName = new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// Only Done and Next save, and other IME actions are ignored. Returning false
		    	// leaves the action unconsumed, so the keyboard's default handling, such as moving
		    	// focus on Next, still runs.
		    	if(actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_NEXT) {
			    	String new_name = v.getText().toString();
			        SurveyObject object = (SurveyObject)v.getTag();
			        // The old name is captured before it is overwritten so the database update can
			        // find the stored record by the name it had. If Done is followed by focus
			        // loss, the second save sees the new name as both old and new.
			        String old_name = object.name;
			        object.name = new_name;

			        saveUpdatedPoint(old_name, object);
		    	}
		    	return false;
	        }
	    };
		_focusChangeListenerName = new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
		        // Saving on focus loss covers edits that are left without pressing Done or Next.
		        if(!hasFocus) {
			    	String new_name = ((TextView)v).getText().toString();
			        SurveyObject object = (SurveyObject)v.getTag();
			        String old_name = object.name;
			        object.name = new_name;

			        saveUpdatedPoint(old_name, object);
		        }
	        }
	    };

		_editorActionListenerCode = new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if(actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_NEXT) {
			    	String new_code = v.getText().toString();
			        SurveyObject object = (SurveyObject)v.getTag();
			        // The name is unchanged here, so the current name serves as the lookup key.
			        object.code = new_code;
			        saveUpdatedPoint(object.name, object);
		    	}
		    	return false;
	        }
	    };
		_focusChangeListenerCode = new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
			    	String new_code = ((TextView)v).getText().toString();
			        SurveyObject object = (SurveyObject)v.getTag();
			        object.code = new_code;
			        saveUpdatedPoint(object.name, object);
		        }
	        }
	    };

		_editorActionListenerDescription = new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if(actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_NEXT) {
			    	String new_description = v.getText().toString();
			        SurveyObject object = (SurveyObject)v.getTag();
			        object.description = new_description;
			        saveUpdatedPoint(object.name, object);
		    	}
		    	return false;
	        }
	    };
		_focusChangeListenerDescription = new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
			    	String new_description = ((TextView)v).getText().toString();
			        SurveyObject object = (SurveyObject)v.getTag();
			        object.description = new_description;
			        saveUpdatedPoint(object.name, object);
		        }
	        }
	    };
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Items that are not SurveyObjects get no view.
		if(!(getItem(position) instanceof SurveyObject)) return null;
		// _lastPoint always ends up holding the most recently rendered item.
		_lastPoint = (SurveyObject)getItem(position);

		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh layout is inflated on every call, replacing the passed-in view, and isNewLists
		// chooses between the two layout sets for each view type. An unknown view type yields
		// null.
		DataSource.ViewType view_type = getViewType();
		if(view_type==DataSource.ViewType.LIST_DETAILS) {
			view = inflater.inflate((ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_points_list_details2 : R.layout.list_points_list_details), parent, false);
		} else if(view_type==DataSource.ViewType.LIST_SHORT) {
			view = inflater.inflate((ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_points_list_short2 : R.layout.list_points_list_short), parent, false);
		} else if(view_type==DataSource.ViewType.ICONS) {
			view = inflater.inflate((ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_points_icons2 : R.layout.list_points_icons), parent, false);
		} else if(view_type==DataSource.ViewType.GRID) {
			view = inflater.inflate((ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_points_grid2 : R.layout.list_points_grid), parent, false);
		} else {
			return null;
		}

		setItemControls(view, _lastPoint);
		return view;
	}

	public void setItemControls(View view_list_item, SurveyObject point) {
		// Tagging the row and each control with the object lets the shared click, editor and focus
		// listeners recover it through getTag.
		view_list_item.setTag(point);

		DataSource.ViewType view_type = getViewType();
		// Controls are looked up by id and may be absent from a given layout, which is why the
		// optional ones are null-checked.
		CheckBox checkbox = view_list_item.findViewById(R.id.checkbox);
		if(checkbox != null) {
			checkbox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			checkbox.setChecked(point.isSelected());
			checkbox.setTag(point);
			checkbox.setOnClickListener(_click_listener);
		}

		ImageButton button_action = view_list_item.findViewById(R.id.buttonAction);
		if(button_action != null) {
			button_action.setTag(point);
			button_action.setOnClickListener(_click_listener);
		}

		TextView textview_name = view_list_item.findViewById(R.id.textPointName);
		EditText editbox_name = view_list_item.findViewById(R.id.editPointName);

		TextView textview_north = view_list_item.findViewById(R.id.textPointNorth);
		TextView textview_east = view_list_item.findViewById(R.id.textPointEast);
		TextView textview_up = view_list_item.findViewById(R.id.textPointUp);

		EditText editbox_code = view_list_item.findViewById(R.id.editPointCode);
		TextView textview_code = view_list_item.findViewById(R.id.textPointCode);
		EditText editbox_description = view_list_item.findViewById(R.id.editPointDescription);
		TextView textview_description = view_list_item.findViewById(R.id.textPointDescription);
		TextView textview_solution = view_list_item.findViewById(R.id.textPointSolution);
		TextView textview_antenna = view_list_item.findViewById(R.id.textPointAntenna);
		TextView textview_rtc_base = view_list_item.findViewById(R.id.textPointRTKBase);
		TextView textview_rtc_base_distance = view_list_item.findViewById(R.id.textPointRTKBaseDistance);
		TextView textview_rtc_base_antenna = view_list_item.findViewById(R.id.textPointRTKBaseAntenna);
		TextView textview_layer = view_list_item.findViewById(R.id.textPointLayer);

		ConvertAndFormat cws = ConvertAndFormat.getInstance();

		if(editbox_name != null) {
			editbox_name.setText(point.name);
			// A name shown in red marks an object without an RTK base. Otherwise the name takes
			// the code field's default colors.
			if(point.base == null)
				editbox_name.setTextColor(Color.RED);
			else
				editbox_name.setTextColor(editbox_code.getTextColors());
		}
		if(textview_name != null) {
			textview_name.setText(point.name);
			if(point.base == null)
				textview_name.setTextColor(Color.RED);
			else
				textview_name.setTextColor(textview_code.getTextColors());
		}

		if(point.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
			SurveyPoint s_point = ((SurveyPoint)point);
			// The coordinate from getCoordinateClone is converted with toCWS and split into north,
			// east and up strings, and a null or short array leaves the missing parts empty. The
			// short list view blanks the up value.
			Coordinate coord = s_point.getCoordinateClone();
			cws.toCWS(coord);
			String[] strings = cws.coordinateToStrings(coord);
			String north = (strings!=null && strings.length>0 ? strings[0] : "");
			String est = (strings!=null && strings.length>1 ? strings[1] : "");
			String up = (strings!=null && strings.length>2 ? strings[2] : "");
			boolean skip_up = (view_type == DataSource.ViewType.LIST_SHORT);
			textview_north.setText(north);
			textview_east.setText(est);
			if(skip_up)
				textview_up.setText("");
			else
				textview_up.setText(up);
		} else if(point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
			SurveyTrajectory trajectory = (SurveyTrajectory)point;
			// Trajectories show a label and the vertex count instead of coordinates. For example,
			// 12 vertices gives "12 vertices" through the _context.__ format, or through the plain
			// literal when _context is null.
			textview_north.setText((_context!=null?_context.__("Trajectory"):"Trajectory"));
			if(trajectory.hasVertexes())
				textview_east.setText((_context!=null?String.format(_context.__("%d vertices"), trajectory.getVertexCount()):trajectory.getVertexCount() + " vertices"));
			else
				textview_east.setText("");
			textview_up.setText("");
		} else {
			textview_north.setText("");
			textview_east.setText("");
			textview_up.setText("");
		}

		// Feature values are appended only when a code exists, so code "TREE" with one value H=5
		// becomes "TREE,H=5". An empty code leaves the field blank even if values exist.
		String code = "";
		if(point.code != null && point.code.length() > 0) {
			code = point.code;
			FeatureCodeFeatureValue[] fcv = point.featurecodevalues;
			if(fcv != null)
				for(FeatureCodeFeatureValue value: fcv)
					code += "," + value.feature + "=" + value.value;
		}
		if(editbox_code != null)
			editbox_code.setText(code);
		if(textview_code != null)
			textview_code.setText(code);
		if(editbox_description != null)
			editbox_description.setText(point.description);
		if(textview_description != null)
			textview_description.setText(point.description);

		if(textview_layer != null) {
			// The layer is looked up by layerid in the cached list, and no match shows an empty
			// string.
			Layer layer = getLayer(point.layerid);
			textview_layer.setText(layer!=null ? layer.name : "");
		}

		String solution_string = "";
		// For a point with a position, the text is the solution type name, then an engine count in
		// parentheses such as "(2)" only for type 4 with engines, then " RTPK" when that text is
		// non-empty, then a newline and the HRMS value with units. Points without a position show
		// nothing.
		if(point.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
			SurveyPoint s_point = ((SurveyPoint)point);
			if(s_point.position != null) {
				solution_string = GPSEpoch.solutionTypeToString(s_point.position.solution_type);
				if(s_point.position.solution_type==4 && s_point.position.numberOfRTKEngines>0)  // RTK solution
					solution_string += "("+s_point.position.numberOfRTKEngines+")";
				if(s_point.RTPK != null && s_point.RTPK.length()>0)
					solution_string += " RTPK";
				solution_string += '\n' + _context.__("HRMS") + ":" + cws.heightToStringWithUnits(s_point.position.rms_h);
			}
		} else if(point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
			solution_string = _context.__("Trajectory");
		}
		textview_solution.setText(solution_string);
		String ant_idt = point.antenna_id;
		double ant_height = point.antenna_height;
		boolean isHeightSlant = point.isAntennaHeightSlant;
		double verticalOffset = point.antenna_vertical_offset;
		// The antenna line is the antenna id followed by the formatted height, which takes the
		// slant flag and the vertical offset into account.
		String strAntennaHeightUnits = cws.antennaHeightToString(ant_idt, ant_height, isHeightSlant, verticalOffset);
		textview_antenna.setText(point.antenna_id + " " + strAntennaHeightUnits);

		String base_distance_strings = "";
		String base_antenna_strings = "";
		String rtk_base_name = "";
		// Base name and id show for any object with a base, while distance and base antenna show
		// only for points.
		if(point.base != null) {
			rtk_base_name = point.base.name + " " + _context.__("id:") + point.base.baseid;
			if(point.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				Coordinate coord = ((SurveyPoint)point).getCoordinateClone();
				Coordinate base_coord = point.base.getCoordinateClone();
				// Both coordinates must convert to grid, and if either fails the distance stays
				// empty. The distance is horizontal only: deltaN 3 and deltaE 4 give 5.
				if(cws.toCWSGrid(coord) && cws.toCWSGrid(base_coord)) {
					double deltaN = coord.n() - base_coord.n();
					double deltaE = coord.e() - base_coord.e();
					double distance = Math.sqrt(deltaN*deltaN + deltaE*deltaE);
					base_distance_strings = cws.distanceToStringWithUnits(distance);
				} else {
					base_distance_strings = "";
				}
				// Base height type 1 is passed as true for the third AntennaData argument.
				AntennaData ant_data = new AntennaData(point.base.antennaID, point.base.antennaHeight, point.base.antennaHeightType == 1, point.base.antennaVerticalHeightOffset);
				base_antenna_strings = cws.antennaToString(ant_data);
			}
		}
		textview_rtc_base.setText(rtk_base_name);
		textview_rtc_base_distance.setText(base_distance_strings);
		textview_rtc_base_antenna.setText(base_antenna_strings);

		if(editbox_name != null)
			editbox_name.setTag(point);
		if(textview_name != null)
			textview_name.setTag(point);
		textview_north.setTag(point);
		textview_east.setTag(point);
		textview_up.setTag(point);
		if(editbox_code != null)
			editbox_code.setTag(point);
		if(textview_code != null)
			textview_code.setTag(point);
		if(editbox_description != null)
			editbox_description.setTag(point);
		if(textview_description != null)
			textview_description.setTag(point);
		textview_antenna.setTag(point);
		textview_rtc_base.setTag(point);
		textview_rtc_base_distance.setTag(point);

		// focus moves name -> code -> description -> name
		if(editbox_name != null) {
			editbox_name.setOnEditorActionListener(_editorActionListenerName);
			editbox_name.setOnFocusChangeListener(_focusChangeListenerName);

			int focus_down = R.id.editPointCode;
			// Both branches pick the same id, so right focus always matches down focus.
			int focus_right = (view_type == DataSource.ViewType.ICONS ? R.id.editPointCode : R.id.editPointCode);
			editbox_name.setNextFocusDownId(focus_down);
			editbox_name.setNextFocusRightId(focus_right);
		}

		if(editbox_code != null) {
			editbox_code.setOnEditorActionListener(_editorActionListenerCode);
			editbox_code.setOnFocusChangeListener(_focusChangeListenerCode);

			int focus_down = R.id.editPointDescription;
			int focus_right = (view_type == DataSource.ViewType.ICONS ? R.id.editPointDescription : R.id.editPointDescription);
			editbox_code.setNextFocusDownId(focus_down);
			editbox_code.setNextFocusRightId(focus_right);
		}

		if(editbox_description != null) {
			editbox_description.setOnEditorActionListener(_editorActionListenerDescription);
			editbox_description.setOnFocusChangeListener(_focusChangeListenerDescription);

			int focus_down = R.id.editPointName;
			int focus_right = (view_type == DataSource.ViewType.ICONS ? R.id.editPointName : R.id.editPointName);
			editbox_description.setNextFocusDownId(focus_down);
			editbox_description.setNextFocusRightId(focus_right);
		}
	}

	/**
	 * Returns the database update's result. Objects that are neither points nor trajectories are
	 * not saved and give false, and old_name must be the name stored in the database.
	 */
	public boolean saveUpdatedPoint(String old_name, SurveyObject point) {
		if(point.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
			return JobDB.getInstance().updateSurveyPoint(old_name, point);
		} else if(point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
			return JobDB.getInstance().updateSurveyTrajectory(old_name, (SurveyTrajectory)point);
		} else {
			return false;
		}
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		JobDB jobDB = JobDB.getInstance();
		boolean deleted = false;
		SurveyObject object = (SurveyObject)item;
		if(object.objectType == SurveyObject.EObjectType.OBJECT_POINT)
			deleted = jobDB.deleteSurveyPoint(object);
		else if(object.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY)
			deleted = jobDB.deleteSurveyTrajectory((SurveyTrajectory)object);
		return deleted;
	}

	@Override
	public String getSortTypeKey() {
		return "SurveyPoints";
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		// ConvertAndFormat also serves as the distance calculator.
		return ConvertAndFormat.getInstance();
	}

	@Override
	public List getComplexMapItems() {
		return JobDB.getInstance().getComplexItems();
	}

	@Override
	public String getSaveRestoreItemName() {
		return "SurveyPoint";
	}

	@Override
	public String getCurItemName() {
		// An empty string is returned as the current item name.
		return "";
	}

	/**
	 * The layer list is loaded on the first call and then reused for the adapter's lifetime. If
	 * the load returns null, it is tried again on the next call, and null is returned when no
	 * layer has the given dbid.
	 */
	public Layer getLayer(long dbid) {
		if(_layers==null)
			_layers = JobDB.getInstance().getLayers();
		if(_layers!=null)
			for(Layer layer: (List<Layer>)_layers)
				if(layer.dbid == dbid)
					return layer;
		return null;
	}

	public JavadActivity _context;
	public TextView.OnEditorActionListener _editorActionListenerName;
	public View.OnFocusChangeListener _focusChangeListenerName;
	public TextView.OnEditorActionListener _editorActionListenerCode;
	public View.OnFocusChangeListener _focusChangeListenerCode;
	public TextView.OnEditorActionListener _editorActionListenerDescription;
	public View.OnFocusChangeListener _focusChangeListenerDescription;
	/**
	 * Set by getView to the item it last rendered.
	 */
	public SurveyObject _lastPoint = null;
	public List _layers = null;
}
