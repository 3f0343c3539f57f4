/*
 * Binds catalog points to list rows and lets the user edit them in place: each row shows a point's
 * name, three coordinate strings, code and description, either as plain text or as editable
 * fields, depending on the layout. The view type and the new-lists switch choose the layout. Each
 * edit field writes its text back when the keyboard sends Done or Next, or when the field loses
 * focus. The listener finds the point through the row position stored as the field's tag and the
 * position-to-point map filled during binding, stores it in the item list and sets the changed
 * flag. Adding a point either opens a separate activity or appends a zero-coordinate row, chosen
 * by the same new-lists switch. Saving copies the edited list into the shared Catalogs singleton
 * before asking it to persist.
 */
package com.eldenia.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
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
import com.eldenia.utils.filters.DegreeInputFilter;
import com.eldenia.utils.list.ListItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the base adapter for _context, _items, _click_listener, getItem, addToEnd, getViewType
 * and isCheckMark.
 */
public class CatalogPointListAdapter extends ListItemAdapter {

	/**
	 * getView below picks its own layout for each view type, so the layout passed to the
	 * superclass here does not decide how rows look.
	 */
	public CatalogPointListAdapter(Context context, List items, View.OnClickListener click_listener) {
		super(context, R.layout.list_catalog_points, items, click_listener);
		_lastPoint = null;
		_isPointsChanged = false;
		// Raw map from boxed row position to the CatalogPoint last bound at that position; the
		// edit listeners use it to turn a view tag back into a point.
		_indexes = new HashMap();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The point is fetched before the view type is checked; a null point still gets a row
		// inflated, but setItemControls leaves it unbound.
		CatalogPoint point = (CatalogPoint) getItem(position);
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DataSource.ViewType viewType = getViewType();
		if (viewType == null)
			return null;

		int layout;
	    // Every view type has two layouts, and isNewLists picks the newer variant, so GRID with
	    // new lists enabled inflates list_catalog_points_grid2. An unknown type gives no row at
	    // all.
	    switch (viewType) {
	    case LIST_DETAILS:
	    	layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_catalog_points_list_details2 : R.layout.list_catalog_points_list_details;
	    	break;
	    	
	    case LIST_SHORT:
	    	layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_catalog_points_list_short2 : R.layout.list_catalog_points_list_short;
	    	break;
	    	
	    case ICONS:
	    	layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_catalog_points_icons2 : R.layout.list_catalog_points_icons;
	    	break;
	    	
	    case GRID:
	    	layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_catalog_points_grid2 : R.layout.list_catalog_points_grid;
	    	break;
	    	
	    default:
	    	return null;
	    }
	    
	    // convertView is never reused, so each call builds a new row with new listeners;
	    // attachToRoot is false because the list itself adds the returned view.
	    View view = inflater.inflate( layout, parent, false);
		setItemControls(view, point, position);
		return view;
	}
	
	/**
	 * Any of the views looked up below may be missing from the current layout, which is why every
	 * use is null-checked; a null point leaves the row untouched.
	 */
	public void setItemControls(View view, CatalogPoint point, int index) {
		if (point == null)
			return;

		// The IDs are held as final locals so the anonymous listeners and the focus setup can use
		// them. Together they form the focus cycle name, north, east, height, code, description,
		// and back to name.
		final int EDIT_CODE_ID = R.id.editPointCode;
		final int EDIT_DESCRIPTION_ID = R.id.editPointDescription;
		final int EDIT_NAME_ID = R.id.editPointName;
		final int EDIT_NORTHING_ID = R.id.editPointNorth;
		final int EDIT_EASTING_ID = R.id.editPointEast;
		final int EDIT_HEIGHT_ID = R.id.editPointUp;

		// The checkbox carries the point as its tag, so the shared click listener can tell which
		// point was toggled.
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
		if (checkbox != null) {
			
			boolean showCheckMark = isCheckMark();
			
			checkbox.setVisibility(showCheckMark ? View.VISIBLE : View.GONE);
			checkbox.setChecked(point.isSelected());
			checkbox.setTag(point);
			checkbox.setOnClickListener(_click_listener);
		}
		
		// The action button also carries its point as a tag and reports to the same shared click
		// listener as the checkbox.
		ImageButton actionButton = (ImageButton)view.findViewById(R.id.buttonAction);
		if (actionButton != null) {
			actionButton.setTag(point);
			actionButton.setOnClickListener(_click_listener);
		}
		
		EditText edit_point_name = (EditText)view.findViewById(EDIT_NAME_ID);
		EditText edit_point_north = (EditText)view.findViewById(EDIT_NORTHING_ID);
		EditText edit_point_east = (EditText)view.findViewById(EDIT_EASTING_ID);
		EditText edit_point_height = (EditText)view.findViewById(EDIT_HEIGHT_ID);
		EditText edit_point_code = (EditText)view.findViewById(EDIT_CODE_ID);
		EditText edit_point_description = (EditText)view.findViewById(EDIT_DESCRIPTION_ID);
		
		TextView text_point_name = (TextView)view.findViewById(R.id.textPointName);
		TextView text_point_north = (TextView)view.findViewById(R.id.textPointNorth);
		TextView text_point_east = (TextView)view.findViewById(R.id.textPointEast);
		TextView text_point_height = (TextView)view.findViewById(R.id.textPointUp);
		TextView text_point_code = (TextView)view.findViewById(R.id.textPointCode);
		TextView text_point_description = (TextView)view.findViewById(R.id.textPointDescription);
		
		ConvertAndFormat cws = Catalogs.getInstance().getCatalogConvertAndFormat();
		// Index 0 of the formatted strings is north, 1 is east and 2 is height; a null array shows
		// empty text in every coordinate field.
		String[] strings = cws.coordinateToStrings(point.getCoordinate());
		boolean isGeographicalCS = cws.isGeographicalCS();
		
		if (edit_point_name != null) edit_point_name.setText(point.name);
		if (text_point_name != null) text_point_name.setText(point.name);
		if (edit_point_north != null) edit_point_north.setText(strings != null && strings.length > 0 ? strings[0] : "");
		if (text_point_north != null) text_point_north.setText(strings != null && strings.length > 0 ? strings[0] : "");
		if (edit_point_east != null) edit_point_east.setText(strings != null && strings.length >= 1 ? strings[1] : "");
		if (text_point_east != null) text_point_east.setText(strings != null && strings.length >= 1 ? strings[1] : "");
		if (edit_point_height != null) edit_point_height.setText(strings != null && strings.length >= 2 ? strings[2] : "");
		if (text_point_height != null) text_point_height.setText(strings != null && strings.length >= 2 ? strings[2] : "");
		// For a geographical system, north and east get degree input filters (east built with 180,
		// north with the default constructor) and a fixed numeric input type. The height field
		// keeps whatever its layout declares.
		if (isGeographicalCS) {
			if (edit_point_north != null) edit_point_north.setFilters(new InputFilter[] { new DegreeInputFilter() });
			if (edit_point_east != null) edit_point_east.setFilters(new InputFilter[] { new DegreeInputFilter(180) });
			final int inputType = 532625;
			if (edit_point_north != null) edit_point_north.setInputType(inputType);
			if (edit_point_east != null) edit_point_east.setInputType(inputType);
		} else {
			// Otherwise the degree filters are removed, and north and east accept plain signed
			// decimal numbers.
			if (edit_point_north != null) edit_point_north.setFilters(new InputFilter[] { });
			if (edit_point_east != null) edit_point_east.setFilters(new InputFilter[] { });
			// inputType="numberSigned|numberDecimal"
			final int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			if (edit_point_north != null) edit_point_north.setInputType(inputType);
			if (edit_point_east != null) edit_point_east.setInputType(inputType);
		}
		if (edit_point_code != null) edit_point_code.setText(point.getCode());
		if (text_point_code != null) text_point_code.setText(point.getCode());
		if (edit_point_description != null) edit_point_description.setText(point.getComment());
		if (text_point_description != null) text_point_description.setText(point.getComment());
		
		// The position is boxed once and used both as the key in _indexes and as the tag on every
		// edit field. Binding the same position again overwrites the map entry, so a tag always
		// resolves to the point most recently bound there.
		Integer _index = index; 
		_indexes.put(_index, point);
		
		if (edit_point_name != null) edit_point_name.setTag(_index);
		if (edit_point_north != null) edit_point_north.setTag(_index);
		if (edit_point_east != null) edit_point_east.setTag(_index);
		if (edit_point_height != null) edit_point_height.setTag(_index);
		if (edit_point_code != null) edit_point_code.setTag(_index);
		if (edit_point_description != null) edit_point_description.setTag(_index);

		// After a pass over the list this holds the name of whichever row was bound last;
		// doAddWithEdits builds the next generated name from it.
		_last_point_name = point.name; 
		
		if (edit_point_name != null) {
			// Returning false from the editor action lets the keyboard's default handling, such as
			// moving focus on Next, go ahead. Because saving also happens on focus loss, one edit
			// may be saved twice; the second call just stores the same value again.
			edit_point_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
						String value = v.getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							currentPoint.name = value; 
							saveUpdatedPoint(tag, currentPoint);
						}
					}
					return false;
				}
			});
			edit_point_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String value = ((TextView)v).getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							currentPoint.name = value; 
							saveUpdatedPoint(tag, currentPoint);
						}
					}
				}
			});
			edit_point_name.setNextFocusDownId(EDIT_NORTHING_ID);				// set focus to north field on Down key pressed
			edit_point_name.setNextFocusRightId(EDIT_NORTHING_ID);				// set focus to north field on Right key pressed
		}
		
		if (edit_point_north != null) {
			// Rebuilds all three strings from the point's current coordinate, replaces only the
			// north string with the typed text, and parses them back in the point's own coordinate
			// system. For example, {"100.0","200.0","5.0"} with "150" typed becomes
			// {"150","200.0","5.0"}. If parsing returns null, the point keeps its old coordinate
			// and nothing is saved.
			edit_point_north.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
						String value = v.getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							ConvertAndFormat cws = Catalogs.getInstance().getCatalogConvertAndFormat();
							String[] strings = cws.coordinateToStrings(currentPoint.getCoordinate());
							strings[0] = value;
							Coordinate coordinate = cws.stringsToCoordinate(strings, currentPoint.getCoordinate().csid);
							if (coordinate != null) {
								cws.toWGS84(coordinate.clone());
								currentPoint.setCoordinates(coordinate);
								saveUpdatedPoint(tag, currentPoint);
							}
						}
					}
					return false;
				}
			});			
			// Same north update as the editor action, run when the field loses focus, so leaving
			// the field by touch also commits the value.
			edit_point_north.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String value = ((TextView)v).getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							ConvertAndFormat cws = Catalogs.getInstance().getCatalogConvertAndFormat();
							String[] strings = cws.coordinateToStrings(currentPoint.getCoordinate());
							strings[0] = value;
							Coordinate coordinate = cws.stringsToCoordinate(strings, currentPoint.getCoordinate().csid);
							if (coordinate != null) {
								cws.toWGS84(coordinate.clone());
								currentPoint.setCoordinates(coordinate);
								saveUpdatedPoint(tag, currentPoint);
							}
						}
					}
				}
			});
			edit_point_north.setNextFocusDownId(EDIT_EASTING_ID);	  		// focus to east coordinate by Down key
			edit_point_north.setNextFocusRightId(EDIT_EASTING_ID);	  		// focus to east coordinate by Right key
		}
		
		if (edit_point_east != null) {
			// Same rebuild-and-parse as north, but the typed text replaces index 1, the east
			// string.
			edit_point_east.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
						String value = v.getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							ConvertAndFormat cws = Catalogs.getInstance().getCatalogConvertAndFormat();
							String[] strings = cws.coordinateToStrings(currentPoint.getCoordinate());
							strings[1] = value;
							Coordinate coordinate = cws.stringsToCoordinate(strings, currentPoint.getCoordinate().csid);
							if (coordinate != null) {
								cws.toWGS84(coordinate.clone());
								currentPoint.setCoordinates(coordinate);
								saveUpdatedPoint(tag, currentPoint);
							}
						}
					}
					return false;
				}
			});
			// The east update repeated for loss of focus.
			edit_point_east.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String value = ((TextView)v).getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							ConvertAndFormat cws = Catalogs.getInstance().getCatalogConvertAndFormat();
							String[] strings = cws.coordinateToStrings(currentPoint.getCoordinate());
							strings[1] = value;
							Coordinate coordinate = cws.stringsToCoordinate(strings, currentPoint.getCoordinate().csid);
							if (coordinate != null) {
								cws.toWGS84(coordinate.clone());
								currentPoint.setCoordinates(coordinate);
								saveUpdatedPoint(tag, currentPoint);
							}
						}
					}
				}
			});
			edit_point_east.setNextFocusDownId(EDIT_HEIGHT_ID);				// focus to height coordinate by Down key
			edit_point_east.setNextFocusRightId(EDIT_HEIGHT_ID);			// focus to height coordinate by Right key
		}
		
		if (edit_point_height != null) {
			// Height edits replace index 2 of the formatted strings; the other two come from the
			// point's stored coordinate, not from the other fields on screen.
			edit_point_height.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
						String value = v.getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							ConvertAndFormat cws = Catalogs.getInstance().getCatalogConvertAndFormat();
							String[] strings = cws.coordinateToStrings(currentPoint.getCoordinate());
							strings[2] = value;
							Coordinate coordinate = cws.stringsToCoordinate(strings, currentPoint.getCoordinate().csid);
							if (coordinate != null) {
								cws.toWGS84(coordinate.clone());
								currentPoint.setCoordinates(coordinate);
								saveUpdatedPoint(tag, currentPoint);
							}
						}
					}
					return false;
				}
			});
			// The height update repeated for loss of focus.
			edit_point_height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String value = ((TextView)v).getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							ConvertAndFormat cws = Catalogs.getInstance().getCatalogConvertAndFormat();
							String[] strings = cws.coordinateToStrings(currentPoint.getCoordinate());
							strings[2] = value;
							Coordinate coordinate = cws.stringsToCoordinate(strings, currentPoint.getCoordinate().csid);
							if (coordinate != null) {
								cws.toWGS84(coordinate.clone());
								currentPoint.setCoordinates(coordinate);
								saveUpdatedPoint(tag, currentPoint);
							}
						}
					}
				}
			});
			edit_point_height.setNextFocusDownId(EDIT_CODE_ID);				// focus to code by Down key
			edit_point_height.setNextFocusRightId(EDIT_CODE_ID);			// focus to code by Right key
		}
		
		if (edit_point_code != null) {
			// Code edits need no parsing; the text is stored as typed, even when empty.
			edit_point_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
						String value = v.getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							currentPoint.setCode(value);
							saveUpdatedPoint(tag, currentPoint);
						}
					}
					return false;
				}
			});
			// The code update repeated for loss of focus.
			edit_point_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String value = ((TextView)v).getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							currentPoint.setCode(value);
							saveUpdatedPoint(tag, currentPoint);
						}
					}
				}
			});
			edit_point_code.setNextFocusDownId(EDIT_DESCRIPTION_ID);				// focus to description by Down key
			edit_point_code.setNextFocusRightId(EDIT_DESCRIPTION_ID);			// focus to description by Right key
		}
		
		if (edit_point_description != null) {
			// Description edits are saved like the others. Then, if this point has the same
			// non-null identifier as _lastPoint, Done or Next also starts adding a new point, so
			// finishing the last row moves on to the next entry.
			edit_point_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
						String value = v.getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							currentPoint.setDescription(value);
							saveUpdatedPoint(tag, currentPoint);
						}
						
						// Only the editor action reaches this check; leaving the description field
						// by focus change saves the text but never adds a point.
						if (currentPoint != null && currentPoint.identifier != null && 
							_lastPoint != null && _lastPoint.identifier != null && 
							currentPoint.identifier.equals(_lastPoint.identifier)) 
						{
							// add new point
							OnLastPointEnded();
						}
						
					}
					return false;
				}
			});
			// The description update repeated for loss of focus, with no new-point step.
			edit_point_description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String value = ((TextView)v).getText().toString();
						Integer tag = (Integer)v.getTag();
						CatalogPoint currentPoint = getCatalogPoint(tag); 
						if (currentPoint != null) {
							currentPoint.setDescription(value);
							saveUpdatedPoint(tag, currentPoint);
						}
					}
				}
			});
			// Description points back to name, closing the focus cycle begun at the name field.
			edit_point_description.setNextFocusDownId(EDIT_NAME_ID);				// focus to name by Down key
			edit_point_description.setNextFocusRightId(EDIT_NAME_ID);			// focus to name by Right key
		}
		
	}

	/**
	 * Returns null both when the map is missing and when no point was bound at that position;
	 * every listener skips saving in either case.
	 */
	public CatalogPoint getCatalogPoint(Integer index) {
		if (_indexes == null)
			return null; 
		CatalogPoint point = (CatalogPoint) _indexes.get(index);
		return point;
	}

	/**
	 * Fails without touching anything when the position lies outside the item list: with five
	 * items, index 5 returns false. On success it records the name for next-name generation,
	 * stores the point at that position and marks the list as changed.
	 */
	public boolean saveUpdatedPoint(int index, CatalogPoint point) {
		if (index < 0 || index >= _items.size())
			return false;
		_last_point_name = point.name;
		_items.set(index, point);
		_isPointsChanged = true;
		return true;
	}
	
	/**
	 * Name of the point most recently bound or saved; doAddWithEdits passes it to the catalog's
	 * name generator.
	 */
	public String getLastPointName() {
		return _last_point_name; 
	}
	
	/**
	 * saveCatalogPoints reads this flag and clears it after saving.
	 */
	public boolean isPointsChanged() { return _isPointsChanged; }
	public void setIsPointsChanged(boolean modify) { _isPointsChanged = modify; }

	/**
	 * Chooses the dialog-based or inline add by the same new-lists switch that picks row layouts.
	 */
	public void doAdd() {
		if (ListWithSortAndSearchActivity.isNewLists()) {
			doAddWithDialog();
		} else {
			doAddWithEdits();
		}
	}
	
    /**
     * Generates a name from a new point's default name and passes it to CatalogPointActivity,
     * marked as a new catalog point. Nothing is added to this adapter here. The result goes back
     * to the hosting activity with request code 163, and the cast requires _context to be an
     * Activity.
     */
    public void doAddWithDialog() {
    	Catalogs points_list = Catalogs.getInstance(); 
    	
    	CatalogPoint point = new CatalogPoint(); 
    	point.name = points_list.generateNextPointName(point.name);
    	
  		points_list.getCurrentCatalogName(); 
  		
    	Intent intent = new Intent(_context, CatalogPointActivity.class);
    	intent.putExtra("PointName", point.name); 
    	intent.putExtra("PointType", "catalog"); 
    	intent.putExtra("IsNewPoint", true);								// new point 
    	((Activity)_context).startActivityForResult(intent, 163);
    }
	
    /**
     * Appends a point at once: its name follows the last bound or saved name, and its coordinate
     * lies in the catalog's current system with north, east and height all zero. The list is
     * refreshed and the changed flag is set, so a later saveCatalogPoints copies the list into the
     * catalog.
     */
    public void doAddWithEdits() {
    	CatalogPoint point = new CatalogPoint(); 
    	
    	String current_point_name = this.getLastPointName(); 
		point.name = Catalogs.getInstance().generateNextPointName(current_point_name);
		
		Coordinate coordinate = new Coordinate();
		Coordinate wgs84 = new Coordinate();
		coordinate.csid = Catalogs.getInstance().getCatalogConvertAndFormat().getCWS().csid;
		coordinate.setN(0); coordinate.setE(0); coordinate.setH(0);
		point.setCoordinates(coordinate);
		
		this.addToEnd(point);
		this.notifyDataSetChanged();
		this._isPointsChanged = true;
    }
	
	@Override
	public void updateAfterDelete() {
		super.updateAfterDelete();
	}
	
	/**
	 * Deletes through the catalog by the item's name and returns the catalog's result, which
	 * decides whether the removal counts as done.
	 */
	@Override
    public boolean doDeleteItem(ListItem item) {
		// delete point from catalog points list ...
    	Catalogs points_list = Catalogs.getInstance();
    	return points_list.deletePoint(item.getName()); 
	}
    
    /**
     * Reached from the description editor action on the last point; it just runs the normal add
     * path.
     */
    public void OnLastPointEnded() {
    	doAdd();
    }
    
	@Override
	public IDistanceCalculator getDistanceCalculator() {
    	// The cast only succeeds if the catalog's converter also implements IDistanceCalculator;
    	// otherwise a ClassCastException is thrown.
    	return (IDistanceCalculator)getConvertAndFormat(); 
    }
    
	/**
	 * Always read from the singleton, so a change of catalog system affects rows bound afterwards.
	 */
	public ConvertAndFormat getConvertAndFormat() {
    	return Catalogs.getInstance().getCatalogConvertAndFormat(); 
    }
    
	/**
	 * Returns the same list without copying, so after saving, the catalog and this adapter share
	 * one list object.
	 */
	public List convertToCatalogPointArrayList(List items) {
    	return items; 
    }

	@Override
	public String getCurItemName() {
		// No single current item is tracked, so an empty name is reported.
		return "";
	}

	@Override
	public String getSaveRestoreItemName() {
		// Fixed key string handed to the base class for save and restore.
		return "CatalogPoint";
	}

    /**
     * Only in old-list mode with unsaved changes does the adapter's list replace the catalog's
     * points. The catalog is then persisted in every case and the changed flag cleared, even if
     * saving copied nothing.
     */
    public void saveCatalogPoints() {
    	if (!ListWithSortAndSearchActivity.isNewLists() && isPointsChanged()) {
    		List points = convertToCatalogPointArrayList(_items);
    		Catalogs.getInstance()._points = points;
    	}
    	Catalogs.getInstance().saveCatalogPoints();
    	setIsPointsChanged(false);
    }
    
	@Override
	public String getSortTypeKey() {
		// Fixed key string handed to the base class for storing the sort type.
		return "CatalogPoints";
	}

	/**
	 * Filled by setItemControls and read by getCatalogPoint; it grows with each bound position and
	 * is never cleared here.
	 */
	public Map _indexes; 
	/**
	 * Updated on every bind and every successful save.
	 */
	public String _last_point_name;
	/**
	 * Set to null in the constructor; the description listener compares its identifier to decide
	 * whether to add a new point.
	 */
	public CatalogPoint _lastPoint; 
	/**
	 * Set by edits and inline adds, cleared by saveCatalogPoints or setIsPointsChanged.
	 */
	public boolean _isPointsChanged;

}
