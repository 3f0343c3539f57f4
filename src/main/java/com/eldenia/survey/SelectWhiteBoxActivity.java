/*
 * Shows every DrawWhiteBox.What kind in a grid, applies the tapped kind to the static
 * _selectedItem, and then closes. The adapter builds each cell's caption from the kind's names,
 * and it greys out and disables the kind the selected box already shows. A click also updates the
 * SurveySettings list of additional view entries at the box's tag position, pads that list and
 * saves it. When no box is selected, a click only finishes the activity.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

public class SelectWhiteBoxActivity extends JavadActivity {
    public WhiteBoxAdapter _adapter;
    /**
     * Filled once in onCreate; grid position N maps to _whats[N] for both drawing cells and
     * handling clicks.
     */
    public DrawWhiteBox.What[] _whats;
    /**
     * Static, so it is read here without being passed in; while it is null every cell is disabled
     * and a click just closes the screen.
     */
    public static DrawWhiteBox _selectedItem;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_select_white_box);

        // Must be set before the adapter is attached, because getCount and getView index this
        // array.
        _whats = DrawWhiteBox.What.values();

		final GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(_adapter = new WhiteBoxAdapter(this, ThemeUtils.isBlackTheme()));

		gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View v, int position, long id) {
                        DrawWhiteBox.What what = _whats[position];
                        if (_selectedItem != null) {
                            _selectedItem.setWhat(what);

                            // The box's tag must be an Integer holding its position in the
                            // additional view list, since it is unboxed in the range checks below.
                            Integer index = (Integer)_selectedItem.getTag();

                            SurveySettings settings = SurveySettings.getInstance();
                            ArrayList<String> indexes = settings.getAdditionalViewIndexes();

                            String whatStr = DrawWhiteBox.what2string(what);

                            // An empty string deletes the entry and shifts later ones down;
                            // otherwise the entry is replaced in place, and an out-of-range index
                            // changes nothing. Example: list [A, B, ""] with index 1 and an empty
                            // whatStr becomes [A, ""].
                            if (whatStr.length() == 0) {
                                if (index >= 0 && index < indexes.size()) {
                                    // intValue() selects remove(int), which deletes by position
                                    // instead of searching for an equal Integer object.
                                    indexes.remove(index.intValue());
                                }
                            }
                            else {
                                if (index >= 0 && index < indexes.size()) {
                                    indexes.set(index.intValue(), whatStr);
                                }
                            }

                            // Pads the list with empty entries up to the on-screen count, then
                            // makes sure it ends with an empty entry. Continuing the example with
                            // a count of 3: [A, ""] becomes [A, "", ""], whose last entry is
                            // already empty, so nothing more is appended.
                            while (indexes.size() < settings._additionalIndexesOnScreen) {
                                indexes.add("");
                            }
                            if (indexes.size() == 0 || indexes.get(indexes.size() - 1).length() > 0) {
                                indexes.add("");
                            }

                            settings.saveSettings(null);
                        }
                        // Runs whether or not a box was selected.
                        finish();
                    }
                }
		);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public class WhiteBoxAdapter extends BaseAdapter {
		public Context mContext;
		public boolean mTheme; // true for black
		
		public WhiteBoxAdapter(Context c, boolean theme) {
			mContext = c;
			mTheme = theme;
		}
		
        public int getCount() {
            return _whats.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

		/**
		 * Returns the text before the first newline, or the whole string when there is none.
		 */
		public String firstString(String what) {
			int index = what.indexOf("\n");
			if (index == -1) return what;
			return what.substring(0, index);
		}
		/**
		 * Returns the text after the first newline, or an empty string when there is none; any
		 * later newlines stay in the result.
		 */
		public String secondString(String what) {
			int index = what.indexOf("\n");
			if (index == -1) return "";
			return what.substring(index + 1);
		}			

		// create a new grid cell for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
			DrawWhiteBox.What what = _whats[position];

			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView;

			gridView = inflater.inflate(R.layout.white_box_grid_item, parent, false);
		
			// Colours follow ThemeUtils each time a cell is drawn.
			gridView.setBackgroundColor(ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE);
			
			TextView text = (TextView)gridView.findViewById(R.id.grid_item_text);
			
			text.setTextColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);

			// Light grey marks the kind the box already shows, matching isEnabled refusing that
			// cell.
			if (_selectedItem != null && _selectedItem._what == what) {
                text.setTextColor(Color.LTGRAY);
            }
			
			String str = DrawWhiteBox.getNamesForWhat(what, SelectWhiteBoxActivity.this);
			String f = firstString(str);
			String s = secondString(str);
			// The caption starts with a blank line, and a second part under 12 characters gets one
			// more line holding a space. Example: names "Speed\nkm/h" give "\nSpeed\nkm/h\n ".
			String result = "\n" + f + "\n" + s;
			
			if (s.length() < 12) {
				result += "\n ";
			}
			
			text.setText(result);

            return gridView;
        }

        public boolean isEnabled(int position) {
            // No cell can be clicked without a selected box, and the kind that box already shows
            // cannot be clicked either.
            if (_selectedItem == null) return false;

            DrawWhiteBox.What what = _whats[position];
            return what != _selectedItem._what;
        }
    }
}
