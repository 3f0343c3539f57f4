/*
 * Lets the user pick a feature code from the database, shown as a list or a grid that onResume
 * builds from the sort spinner and the view-mode state. Every refresh goes through updateTable,
 * which re-reads and sorts the codes via readPreviousCodes into _codes and _codenames, with a
 * leading none entry so view position n maps to _codes index n-1. Clicking a code that has
 * features reveals a panel of those features with their domain defaults and an OK button; any
 * other click returns the code name at once as the SelectedCode result extra. The options menu
 * toggles a delete edit mode and the list/grid mode.
 */
package com.eldenia.storage.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CodeValuesActivity1 extends JavadActivity {
	/**
	 * Static, so the chosen list or grid mode outlives this activity instance and is reused the
	 * next time it opens.
	 */
	public static ViewBy _viewBy = ViewBy.LIST;
	public static boolean _isShowNumber=true;
	/**
	 * Name of the last clicked code, or empty for the none entry; the OK button and direct
	 * selection put this value in the result.
	 */
	public static String _code;
	/**
	 * Feature values built for the clicked code; reset to null in onCreate and replaced on each
	 * click of a code with features.
	 */
	public static ArrayList<FeatureCodeFeatureValue> _values;

	public enum ViewBy {
		LIST, GRID
	}

	public ArrayList<FeatureCode> _codes;
	public ArrayList<String> _codenames;
	public boolean _edit_mode=false;
	public ArrayAdapter _adapter;
	/**
	 * Index of the selected sort spinner item: 0 sorts by name, 1 by last usage date, 2 by usage
	 * count. The comparator in readPreviousCodes reads this field.
	 */
	public int _sortBy;

	/**
	 * Click handler for the delete control of an edit-mode row, whose tag is the row text. It acts
	 * only when an adapter exists and the tag is found in it. It deletes the code from the
	 * database, then drops it from both local lists and from the adapter.
	 */
	public void removeDescriptionOnClickHandler(View v) {
		String itemTag = (String) v.getTag();
		if (this._adapter != null) {
			int pos = _adapter.getPosition(itemTag);
			if (pos >= 0) {
				FeatureCode code=_codes.get(pos);
				JobDB.getInstance().deleteCode(code);
				_codes.remove(pos);
				_codenames.remove(pos); // update the local list
				_adapter.remove(itemTag); // update the UI listview
			}
		}
	}

	public void readPreviousCodes(int sortBy) {
		FeatureCode[] values=
				JobDB.getInstance().getCodes().toArray(new FeatureCode[0]);
		// Ascending sort; a _sortBy outside 0 to 2 makes every pair compare equal, leaving the
		// database order.
		Arrays.sort(values,new Comparator<FeatureCode>() {
			@Override
			public int compare(FeatureCode lhs, FeatureCode rhs) {
				switch (_sortBy) {
					case 0: return lhs.name.trim().compareToIgnoreCase(rhs.name.trim());
					case 1: return  (lhs.lastUsageDate.compareTo(rhs.lastUsageDate));
					case 2: return  (lhs.lastUsageCount-rhs.lastUsageCount);
				}
				return 0;
			}
		});
		// The none entry goes first, so _codenames is always one longer than _codes. Codes whose
		// trimmed name is empty are skipped in both lists to keep that offset.
		_codenames = new ArrayList<>();
		_codenames.add(__("<none>"));
		_codes = new ArrayList<>();
		for (FeatureCode fixCode:values) {
			if (fixCode.name.trim().length()>0) {
				_codes.add(fixCode);
				_codenames.add(fixCode.name.trim());
			}
		}
	}

	/**
	 * Flips the static view mode, then setGridViewVisibility swaps the visible view, refreshes it
	 * and updates the toggle icon.
	 */
	public void listGridClicked() {
		if (CodeValuesActivity1._viewBy==ViewBy.LIST) {
			CodeValuesActivity1._viewBy = ViewBy.GRID;
		}else if (CodeValuesActivity1._viewBy==ViewBy.GRID) {
			CodeValuesActivity1._viewBy = ViewBy.LIST;
		}
		this.setGridViewVisibility();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_code_values);

		// Clears the feature values left by an earlier instance, since the field is static.
		_values=null;
	}

	@Override
	public void closeActivity() {
	}

	@SuppressLint("NewApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.code_values);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_delete) {
			// Toggling rebuilds the table, so updateList picks the editable row adapter or the
			// plain one.
			_edit_mode = !_edit_mode;
			updateTable();
			return true;
		}
		if (item.getItemId() == R.id.action_list_grid) {
			listGridClicked();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps a list or grid position to a code, with position 0 as the none entry. For example, with
	 * three codes position 2 picks _codes.get(1), while position 4 is ignored because 3 >= 3.
	 */
	public void codeClicked(int position) {
		if (_codes==null) return;
		if (position<0) return;
		if (position-1>=_codes.size()) return;

		FeatureCode code= (position>0 ? _codes.get(position - 1) : null);
		_code=(code!=null ? code.name : "");
		// Only a code with at least one feature keeps the activity open; the none entry and
		// featureless codes fall to the else branch and return at once.
		if (code!=null && code.features!=null && code.features.size()>0) {
			findViewById(R.id.layoutFeatures).
					setVisibility(View.VISIBLE);

			Button buttonOK=(Button) findViewById(R.id.buttonOK);
			// The OK listener reads the static _code when pressed, so it sends whichever code was
			// clicked last.
			buttonOK.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("SelectedCode",_code);
					setResult(RESULT_OK, resultIntent);
					closeActivity();
					finish();
				}
			});


			ListView aView =  (ListView) findViewById(R.id.listviewFeatures);
			_values=new ArrayList<>();
			ArrayList<String> names=new ArrayList<>();
			for (Feature feature:code.features) {
				FeatureCodeFeatureValue value=new FeatureCodeFeatureValue();
				value.code=_code;
				FeatureDomain domain=feature.type;
				value.feature=feature.name;
				// A feature with no domain or no domain type is treated as a string, and a missing
				// default becomes an empty value.
				value.type=(domain!=null && domain.type!=null) ?
						domain.type : FeatureDomain.DomainType.DOMAIN_STRING;
				value.value=(domain!=null && domain.defValue!=null ? domain.defValue : "");
				_values.add(value);
				names.add(feature.name);
			}
			FeatureValuesListViewAdapter adapter =
					new FeatureValuesListViewAdapter(this, R.layout.list_code_enum_value_set, _values, names);
			aView.setAdapter(adapter);
		}else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("SelectedCode",_code);
			setResult(RESULT_OK, resultIntent);
			closeActivity();
			finish();
		}

	}


	@Override
	public void onResume() {
		super.onResume();

		// The sort index is read before the listener is set, so the first table build already uses
		// the spinner's current choice.
		Spinner spn=(Spinner)findViewById(R.id.spinnerSort);
		_sortBy=spn.getSelectedItemPosition();
		spn.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				Spinner spn=(Spinner)findViewById(R.id.spinnerSort);
				_sortBy=spn.getSelectedItemPosition();

				updateTable();
			}

			@Override
			public void onNothingSelected(AdapterView parent) {

			}
		});

		ImageButton buttonListGrid=(ImageButton)findViewById(R.id.buttonListGrid);
		buttonListGrid.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				listGridClicked();
			}
		});


		// Also builds the table for the current mode, so this is where the codes are first loaded.
		setGridViewVisibility();
		updateFilterEditTextStatus();
	}

	public void setGridViewVisibility() {
		View listView = findViewById (R.id.listview);
		View gridView = findViewById (R.id.gridview);
		listView.setVisibility((CodeValuesActivity1._viewBy==ViewBy.LIST ? View.VISIBLE: View.GONE));
		gridView.setVisibility((CodeValuesActivity1._viewBy==ViewBy.GRID ? View.VISIBLE: View.GONE));

		updateTable();

		ImageButton buttonListGrid=(ImageButton)findViewById(R.id.buttonListGrid);
		buttonListGrid.setImageResource(
				CodeValuesActivity1._viewBy==ViewBy.LIST ?
						R.drawable.ic_format_list_numbers :
						R.drawable.ic_grid_on_black_24dp );
	}

	public void updateTable() {
		if (CodeValuesActivity1._viewBy==ViewBy.LIST) updateList();
		else if (CodeValuesActivity1._viewBy==ViewBy.GRID) updateGrid();
	}
	public void updateList() {

		readPreviousCodes(_sortBy);

		ListView list = (ListView) findViewById(R.id.listview);
		// create adapter to feed the item's data to the listview.
		if (_edit_mode)
			_adapter = new DescriptionsListViewAdapter(this,
			R.layout.descriptions_edit_row, _codenames);
		else
			_adapter = new ArrayAdapter<>(this, (_edit_mode ? R.layout.descriptions_edit_row :
					R.layout.descriptions_row), _codenames);
		list.setAdapter(_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				codeClicked(position);
			}
		});
	}
	/**
	 * Grid counterpart of the list adapter. It reads the activity's _codes directly, so
	 * readPreviousCodes must run before it is attached, as updateGrid does.
	 */
	public class GridAdapter extends BaseAdapter {
		public Context mContext;
		public boolean mTheme;

		public GridAdapter(Context c, boolean theme) {
			mContext = c;
			mTheme=theme;
		}

		public int getCount() {
			// One extra cell for the none entry at position 0.
			return _codes.size() + 1;
		}

		// position 0 is the "none" entry, the codes follow it
		public Object getItem(int position) {
			return (position==0 ? "" : _codes.get(position - 1));
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean isCurrentCode(int position) {
			return false;
		}

		// create a new view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			String gridViewText = "";
			if (position==0) gridViewText=__("None");
			else if (position-1>=0 && position-1<_codes.size())
				gridViewText = _codes.get(position-1).name;
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			View gridView = inflater.inflate(R.layout.code_value_grid_item, parent,false);
			TextView textView = (TextView) gridView.findViewById(R.id.grid_item_text);

			textView.setText(gridViewText);
			// isCurrentCode returns false for every position, so cells take the red shade, which
			// is darker under the black theme.
			textView.setTextColor((this.isCurrentCode(position) ?
					(!isBlackTheme() ? Color.rgb(0, 0, 0) : Color.rgb(255, 255, 255)) :
					(!isBlackTheme() ? Color.rgb(192, 0, 0) : Color.rgb(92, 0, 0))));
			return gridView;
		}

	}


	public void updateGrid() {
		readPreviousCodes(_sortBy);
		GridView gridview = (GridView) findViewById (R.id.gridview);
		final GridAdapter adapter = new GridAdapter(this, ThemeUtils.isBlackTheme());
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				codeClicked(position);
			}
		});
	}

	/**
	 * Attaches a search-field watcher whose callbacks do nothing; it is skipped when the layout
	 * has no inputSearch view.
	 */
	public void updateFilterEditTextStatus() {
		EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
		if (inputSearch != null)
			inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

}
