/*
 * Binds TSPoint items of a sortable list to one of four row layouts and lets the user edit a
 * point's name, code and description in place, saving each edit through JobDB. getView picks a
 * layout from the current view type and the new-lists flag, then setItemControls fills whichever
 * controls that layout contains. It tags each control with its TSPoint and attaches listeners.
 * Those listeners read the point back from the view tag, change one field and call
 * saveUpdatedTSPoint. Layer records are loaded from JobDB on the first lookup and kept in _layers
 * for later rows.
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
import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class TSPointListAdapter extends ListItemAdapter {
    @Override
    public IDistanceCalculator getDistanceCalculator() {
        // ConvertAndFormat is itself an IDistanceCalculator, so the shared formatter instance is
        // returned.
        return ConvertAndFormat.getInstance();
    }

    public JavadActivity _context;

    /**
     * Overwritten each time getView builds a row, so it holds the point of the last row built, not
     * the selected one.
     */
    public TSPoint _lastPoint = null;
    /**
     * Raw list of Layer objects; null until getLayer first loads it.
     */
    public List _layers = null;

    public ArrayList getSelectedPoints() {
        return null;
    }

    public TSPointListAdapter(Context context, List values, View.OnClickListener l) {
        super(context, R.layout.list_ts_points, values, l);

        // The cast requires a JavadActivity; any other Context throws ClassCastException here.
        _context = (JavadActivity) context;
    }

    @Override
    // delete the point
    public boolean doDeleteItem(ListItem item) {
        JobDB jdb = JobDB.getInstance();
        return jdb.deleteTSPoint((TSPoint) item);
    }

    /**
     * Linear scan by dbid, e.g. cached layers with dbids 1, 2, 5 and layerid 5 return the third
     * entry. If JobDB returns null, the cache stays null and the load is retried on the next call.
     */
    public Layer getLayer(long layerid) {
        if (_layers == null) {
            _layers = JobDB.getInstance().getLayers();
        }

        if (_layers != null) {
            for (Object obj : _layers) {
                Layer l = (Layer) obj;
                if (l.dbid == layerid) {
                    return l;
                }
            }
        }

        return null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The recycled view argument is never reused; a new view is inflated on every call.
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DataSource.ViewType vt = getViewType();


        // Each view type has two layouts, chosen by the new-lists flag; e.g. LIST_SHORT with new
        // lists gives list_ts_points_list_short2.
        if (vt == DataSource.ViewType.LIST_DETAILS) {
            int layout_id = R.layout.list_ts_points_list_details;
            if(ListWithSortAndSearchActivity.isNewLists())
                layout_id = R.layout.list_ts_points_list_details2;
            view = inflater.inflate(layout_id, parent, false);
        } else if (vt == DataSource.ViewType.LIST_SHORT) {
            int layout_id = R.layout.list_ts_points_list_short;
            if(ListWithSortAndSearchActivity.isNewLists())
                layout_id = R.layout.list_ts_points_list_short2;
            view = inflater.inflate(layout_id, parent, false);
        } else if (vt == DataSource.ViewType.ICONS) {
            int layout_id = R.layout.list_ts_points_icons;
            if(ListWithSortAndSearchActivity.isNewLists())
                layout_id = R.layout.list_ts_points_icons2;
            view = inflater.inflate(layout_id, parent, false);
        } else if (vt == DataSource.ViewType.GRID) {
            int layout_id = R.layout.list_ts_points_grid;
            if(ListWithSortAndSearchActivity.isNewLists())
                layout_id = R.layout.list_ts_points_grid2;
            view = inflater.inflate(layout_id, parent, false);
        } else {
            // An unknown view type yields a null row, though _lastPoint is still updated below.
            view = null;
        }

        // fill the controls for the point
        ListItem li = getItem(position);
        if (li != null && (li instanceof TSPoint)) {
            _lastPoint = (TSPoint) li;
            if (view != null)
                setItemControls(view, _lastPoint);
        }

        return view;
    }

    @Override
    public String getSortTypeKey() {
        return "TSPoints";
    }

    @Override
    public String getSaveRestoreItemName() {
        return "TSPoint";
    }

    @Override
    public String getCurItemName() {
        return "";
    }

    /**
     * Passes the name the point had before the edit together with the updated point. The listeners
     * ignore the returned status.
     */
    public boolean saveUpdatedTSPoint(String orig_name, TSPoint point) {
        JobDB jdb = JobDB.getInstance();

        boolean status = jdb.updateTSPoint(orig_name, point);

        return status;
    }

    public void setItemControls(View view, final TSPoint pt) {
        // The checkbox shows only in check-mark mode. Its tag lets the shared _click_listener find
        // the item it belongs to.
        CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
        if (cb != null) {
            boolean isCM = isCheckMark();
            cb.setVisibility(isCM ? View.VISIBLE : View.GONE);

            cb.setChecked(pt.isSelected());
            cb.setTag(pt); // set tag to return correct listitem to listener

            cb.setOnClickListener(_click_listener);
        }

        // set tag for action button
        ImageButton action_button = (ImageButton) view
                .findViewById(R.id.buttonAction);
        if (action_button != null) {
            action_button.setTag(pt);
            action_button.setOnClickListener(_click_listener);
        }

        EditText et_name = (EditText) view.findViewById(R.id.editPointName);
        TextView tv_name = (TextView) view.findViewById(R.id.textPointName);
        TextView tv_north = (TextView) view.findViewById(R.id.textPointNorth);
        TextView tv_east = (TextView) view.findViewById(R.id.textPointEast);
        TextView tv_up = (TextView) view.findViewById(R.id.textPointUp);
        EditText et_code = (EditText) view.findViewById(R.id.editPointCode);
        TextView tv_code = (TextView) view.findViewById(R.id.textPointCode);

        EditText et_desc = (EditText) view
                .findViewById(R.id.editPointDescription);

        TextView tv_desc = (TextView) view.findViewById(R.id.textPointDescription);

        // point height
        TextView tv_point_height = (TextView) view
                .findViewById(R.id.textPointHeight);
        TextView tv_layer = (TextView) view.findViewById(R.id.textPointLayer);

        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        // The coordinate is converted to the display system before formatting; string 0 goes to
        // north, 1 to east and 2 to up.
        Coordinate crd_pt = pt.getCoordinateClone();
        caf.toCWS(crd_pt);
        String[] strings = caf.coordinateToStrings(crd_pt);

        if (et_name != null)
            et_name.setText(pt.name);
        if (tv_name != null)
            tv_name.setText(pt.name);
        if (tv_north != null)
            tv_north.setText(strings != null && strings.length > 0 ? strings[0]
                    : "");
        if (tv_east != null)
            tv_east.setText(strings != null && strings.length >= 1 ? strings[1]
                    : "");
        if (tv_up != null)
            tv_up.setText(strings != null && strings.length >= 2 ? strings[2]
                    : "");

        if (et_code != null)
            et_code.setText(pt.code);
        if (tv_code != null)
            tv_code.setText(pt.code);

        if (et_desc != null)
            et_desc.setText(pt.description);
        if (tv_desc != null)
            tv_desc.setText(pt.description);

        // Shows the mark, a label and the mark height with units, or clears the text when the
        // point has no measurement.
        if (pt.measurement != null) {
            String height = caf.heightToStringWithUnits(pt.measurement.mark_height);
            tv_point_height.setText(pt.measurement.mark + " " + _context.__("HR:") + height);
        } else {
            tv_point_height.setText("");
        }

        // set tag for text controls to save updated data

        if (et_name != null) {
            // Tags let the listeners below find the point from the view alone, without the row
            // position.
            et_name.setTag(pt);
        }

        if (tv_north != null) {
            tv_north.setTag(pt);
        }

        if (tv_east != null) {
            tv_east.setTag(pt);
        }

        if (tv_up != null) {
            tv_up.setTag(pt);
        }

        if (et_code != null) {
            et_code.setTag(pt);
        }

        if (et_desc != null) {
            et_desc.setTag(pt);
        }

        if (tv_layer != null) {
            // A layer id with no matching layer shows an empty name.
            Layer layer = getLayer(pt.layerid);
            String layer_name = layer != null ? layer.name : "";
            tv_layer.setText(layer_name);
        }

        if (tv_point_height != null) {
            tv_point_height.setTag(pt);
        }

        // set event handlers

        if (et_name != null) {
            et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Done and Next both save. Returning false leaves the event unconsumed, so the
                    // keyboard's default action, such as moving focus, still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        String new_name = v.getText().toString();
                        TSPoint pt = (TSPoint) v.getTag();

                        // The old name must be read before pt.name is overwritten, since both are
                        // passed to the save.
                        String orig_name = pt.name;
                        pt.name = new_name;

                        saveUpdatedTSPoint(orig_name, pt);
                    }
                    return false;
                }
            });

            // Losing focus saves as well, so a name confirmed with Done may be saved a second time
            // when focus moves on.
            et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String new_name = ((TextView) v).getText().toString();

                        TSPoint pt = (TSPoint) v.getTag();

                        String orig_name = pt.name;
                        pt.name = new_name;

                        saveUpdatedTSPoint(orig_name, pt);
                    }
                }
            });

            // Focus runs name, code, description and wraps back to name.
            et_name.setNextFocusDownId(R.id.editPointCode);
            et_name.setNextFocusRightId(R.id.editPointCode);
        }

        if (et_code != null) {
            et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        String new_value = v.getText().toString();
                        TSPoint pt = (TSPoint) v.getTag();
                        pt.code = new_value;

                        // Code and description edits leave the name unchanged, so the current name
                        // serves as the original name.
                        saveUpdatedTSPoint(pt.name, pt);
                    }
                    return false;
                }
            });

            et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String new_value = ((TextView) v).getText().toString();
                        TSPoint pt = (TSPoint) v.getTag();
                        pt.code = new_value;

                        saveUpdatedTSPoint(pt.name, pt);
                    }
                }
            });

            et_code.setNextFocusDownId(R.id.editPointDescription);
            et_code.setNextFocusRightId(R.id.editPointDescription);
        }

        if (et_desc != null) {
            et_desc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        String new_value = v.getText().toString();
                        TSPoint pt = (TSPoint) v.getTag();
                        pt.description = new_value;

                        saveUpdatedTSPoint(pt.name, pt);
                    }
                    return false;
                }
            });

            et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String new_value = ((TextView) v).getText().toString();
                        TSPoint pt = (TSPoint) v.getTag();
                        pt.description = new_value;

                        saveUpdatedTSPoint(pt.name, pt);
                    }
                }
            });

            et_desc.setNextFocusDownId(R.id.editPointName);
            et_desc.setNextFocusRightId(R.id.editPointName);
        }

    }

}
