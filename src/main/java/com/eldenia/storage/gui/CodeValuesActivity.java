/*
 * An Android screen that lets the user pick one stored feature code, shown either as a list or as
 * a five-column grid, ordered by a sort spinner and narrowed by a search box. Every refresh
 * reloads the codes from JobDB into _codes and builds a fresh adapter for whichever view is
 * visible. Picking a code with no features returns its name at once in the result extra
 * "SelectedCode". Picking one with features first shows a panel of default feature values, and the
 * OK button then returns the code. The selection stays in static fields, so callers can read it
 * through getCode and getCodeValues after the activity has finished.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.SortItemComparator;
import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class CodeValuesActivity extends JavadActivity {

	public enum ViewBy {LIST, GRID};
	/**
	 * Static, so the list or grid choice is shared by every instance and is kept the next time the
	 * screen opens in the same process.
	 */
	public static ViewBy      _viewBy = ViewBy.LIST;
	public static boolean     _isShowNumber = true;
	/**
	 * Flipped by the delete menu item, and the table is then rebuilt.
	 */
	public boolean            _edit_mode = false;

	/**
	 * Static so the last chosen code and its feature values can still be read after finish().
	 */
	public static String 		  _code;
	public static ArrayList<FeatureCodeFeatureValue>  _values;
	public static String 	getCode() {
		return _code;
	}
	/**
	 * Returns null, not an empty array, when no feature values were built. Otherwise it returns a
	 * new array holding the list's elements.
	 */
	public static FeatureCodeFeatureValue[] getCodeValues() {
		if((_values == null) || (_values.size() == 0)) {
			return null;
		}
		else {
			return _values.toArray(new FeatureCodeFeatureValue[0]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_code_values);

		// The list is static, so this clears values left over from an earlier instance.
		_values = null;
	}

	@Override
	public void closeActivity() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.code_values);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_delete) {
			_edit_mode = ! _edit_mode;
			updateTable();
			return true;
		}
		if (item.getItemId() == R.id.action_list_grid) {
			listGridClicked();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The spinner position is read before the listener is attached, so the updateTable call
		// reached from setGridViewVisibility below already sorts by it.
		Spinner spinnerSortType = (Spinner) findViewById(R.id.spinnerSort);
		_sortBy = spinnerSortType.getSelectedItemPosition();
		 spinnerSortType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				Spinner spinnerSortType = (Spinner) findViewById(R.id.spinnerSort);
				_sortBy = spinnerSortType.getSelectedItemPosition();
				updateTable();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ImageButton buttonListGrid = (ImageButton) findViewById(R.id.buttonListGrid);
		 buttonListGrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listGridClicked();
			}
		});
		 
		// Also calls updateTable, so the first adapter is built here. It must exist before the
		// search watcher can filter.
		setGridViewVisibility();
		updateFilterEditTextStatus();
		
		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	public void listGridClicked() {
		if (_viewBy == ViewBy.LIST) {
			_viewBy = ViewBy.GRID;
		}
		else if (_viewBy == ViewBy.GRID) {
			_viewBy = ViewBy.LIST;
		}

		setGridViewVisibility();
	}

	/**
	 * The comparator reads the field _sortBy, not the sortBy argument. Positions map as follows: 0
	 * is trimmed name ignoring case, 1 is number ascending, 2 is lastUsageDate ascending, 3 is
	 * lastUsageCount ascending. Any other position treats all codes as equal, and since
	 * Arrays.sort on objects is stable, the stored order is kept. For example, numbers 7 and 3
	 * give 4, so the code numbered 3 comes first.
	 */
	public void readPreviousCodes(int sortBy) {
		// read stored codes
		FeatureCode[] codes = JobDB.getInstance().getCodes().toArray(new FeatureCode[0]);

		// sort codes by the selected sort order
		Arrays.sort(codes,
					new Comparator<FeatureCode>() {
						@Override
						public int compare(FeatureCode first, FeatureCode second) {
							int orderValue = 0;
							if (_sortBy == 0) {
								return (first.name.trim().compareToIgnoreCase(second.name.trim()));
							}
							else if (_sortBy == 1) {
								orderValue = first.number - second.number;
							}
							else if (_sortBy == 2) {
								return (first.lastUsageDate.compareTo(second.lastUsageDate));
							}
							else if (_sortBy == 3) {
								orderValue = first.lastUsageCount - second.lastUsageCount;
							}

							return orderValue;
						}
					});

		// get code names
		_codenames = new ArrayList<>();
		// Index 0 holds a placeholder, so each name in _codenames sits one place after its code in
		// _codes: _codes[0] pairs with _codenames[1].
		_codenames.add(__("<none>"));
		_codes = new ArrayList<>();
		for (FeatureCode code : codes) {
			// Codes whose trimmed name is empty are left out of both lists.
			if(code.name.trim().length() > 0) {
				_codes.add(code);
				_codenames.add(code.name.trim());
			}
		}
	}

	public int _sortBy;
	/**
	 * Shows only the selected view, rebuilds its contents, and gives the toggle button the icon of
	 * the other mode.
	 */
	public void setGridViewVisibility() {
		View listView = findViewById(R.id.listview);
		View gridView = findViewById(R.id.gridview);
		
		listView.setVisibility((_viewBy == ViewBy.LIST)?View.VISIBLE:View.GONE);
		gridView.setVisibility((_viewBy == ViewBy.GRID)?View.VISIBLE:View.GONE);

		updateTable();
		
		ImageButton buttonListGrid = (ImageButton) findViewById(R.id.buttonListGrid);
		int imageId = ((_viewBy == ViewBy.LIST)?R.drawable.ic_grid_on_black_24dp:R.drawable.ic_format_list_numbers);
		buttonListGrid.setImageResource(imageId);
	}
	
	public void updateFilterEditTextStatus() {
		EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
		if (inputSearch != null) {
			inputSearch.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				}

				// Sends the text to the adapter of the visible view. The adapter in use is the one
				// from the latest updateTable.
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					// filter the adapter of the current view as the user types

					if (_viewBy == ViewBy.LIST) {
						_adapter.filter(cs);
					}
					else {
						_gridadapter.filter(cs);
					}
				}

				public void afterTextChanged(Editable arg0) {
				}
			});
		}
	}

	public GridAdapter _gridadapter;
	/**
	 * Each call creates a new GridAdapter, so any earlier filter result is dropped and the full
	 * code list shows again.
	 */
	public void updateGrid() {
		// read previous codes
		readPreviousCodes(_sortBy);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		_gridadapter = new GridAdapter(this, ThemeUtils.isBlackTheme());
		gridView.setAdapter(_gridadapter);
		gridView.setNumColumns(5);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedview, final int index,
									long id) {
				codeClicked(index);
			}
		});
	}

	public ArrayList _codenames;
	public ArrayList 		_codes;
	/**
	 * index is the adapter position. In the grid, position 0 is the "None" cell, whose item is an
	 * empty String rather than a FeatureCode. That click is only logged and changes nothing.
	 */
	public void codeClicked(int index) {
		// get code
		FeatureCode code = null;
		Object obj = ((_viewBy == ViewBy.LIST)? _adapter.getItem(index):_gridadapter.getItem(index));

		if(obj instanceof FeatureCode) {
			code = (FeatureCode) obj;
		}
		else {
			Log.d("JMT", "CodeValueActivity: item = " + obj);
		}

		// if selection valid
		if(code != null) {
			_code = code.name;

			// if features are defined
			if((code.features != null) && (code.features.size() > 0)) {
				// enable selecting features of code
				View layoutFeatures = findViewById(R.id.layoutFeatures);
				layoutFeatures.setVisibility(View.VISIBLE);

				((Button) findViewById(R.id.buttonOK)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent retIntent=new Intent();
						retIntent.putExtra("SelectedCode", _code);
						setResult(RESULT_OK,retIntent);
						closeActivity();
						finish();
					}
				});

				// set values of code
				ListView featureNames = (ListView) findViewById(R.id.listviewFeatures);
				_values = new ArrayList<>();
				ArrayList<String> names = new ArrayList<>();

				// Builds one value entry per feature. A feature with no type gets DOMAIN_STRING
				// and an empty value. A feature whose type has a defValue starts with that value.
				for (Feature val: code.features) {
					FeatureCodeFeatureValue codeFeatureValue = new FeatureCodeFeatureValue();

					codeFeatureValue.code = _code;
					codeFeatureValue.feature = val.name;
					codeFeatureValue.type = ((val.type != null) && (val.type.type != null)) ? val.type.type : FeatureDomain.DomainType.DOMAIN_STRING;
					codeFeatureValue.value = ((val.type != null) && (val.type.defValue != null)) ? val.type.defValue : "";
					_values.add(codeFeatureValue);

					names.add(val.name);
				}
				// names is filled in the same order as _values, so entry i of one belongs to entry
				// i of the other.
				featureNames.setAdapter(new FeatureValuesListViewAdapter(this, R.layout.list_code_enum_value_set, _values, names));
			}
			else {
				// With no features there is nothing to choose, so the code is returned straight
				// away.
				Intent retIntent=new Intent();
				retIntent.putExtra("SelectedCode", _code);
				setResult(RESULT_OK,retIntent);
				closeActivity();
				finish();
			}
		}
	}

	public void updateList() {
		// read previous codes
		readPreviousCodes(_sortBy);

		_adapter = new CodeValuesAdapter(this, convertToListItemArrayList(_codes));
		// Spinner positions map to adapter sorts in the same order as the comparator above. Any
		// other position leaves the adapter's sort unset.
		switch (_sortBy) {
		case 0:
			_adapter.setSort(SortItemComparator.Sort.Name_Down);
			break;
		case 1:
			_adapter.setSort(SortItemComparator.Sort.Type_Down);
			break;
		case 2:
			_adapter.setSort(SortItemComparator.Sort.Size_Down);
			break;
		case 3:
			_adapter.setSort(SortItemComparator.Sort.Time_Down);
			break;
		}

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(_adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedview, final int index,
									long id) {
				codeClicked(index);
			}
		});
	}

	public void updateTable() {
		if (_viewBy == ViewBy.LIST) {
			updateList();
		}
		else if (_viewBy == ViewBy.GRID) {
			updateGrid();
		}
	}

	public CodeValuesAdapter _adapter;

	/** codes adapter for grid view */
	public class GridAdapter extends BaseAdapter {
		/**
		 * Matches each code against the search text. Filtering always starts from the full _codes,
		 * so deleting characters widens the result again.
		 */
		public class ListItemFilter extends Filter {
			public String getCurItemName() {
				return "";
			}

			@Override
			public FilterResults performFiltering(CharSequence constraint)
			{
				// An empty constraint matches every item whose name is non-null, because every
				// string contains "".
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				ArrayList allItems = convertToListItemArrayList(_codes);
				ArrayList filteredItems = new ArrayList();

				boolean isValidName;
				boolean isValidSize;
				boolean isValidTime;
				boolean isValidInfo;
				boolean isValidStatus;
				String name;
				String size;
				String time;
				String info;
				String status;

				for (Object obj : allItems) {
					ListItem listItem = (ListItem) obj;

					name = listItem.getName();
					size = FileTimeAndSizeConversion.formatSizeString(listItem.getSize());
					time = FileTimeAndSizeConversion.formatTimeString(listItem.getTime(), ConvertAndFormat.getInstance().getDateTimeFormat());
					info = listItem.getCode();
					status = listItem.getStatus();

					// Each field is tested only if all earlier fields failed, so at most one flag
					// is true. An item is kept if its name, size, time, code or status text
					// contains the search text.
					isValidName = ((name != null) && (name.toLowerCase(Locale.getDefault()).contains(filterString)));
					isValidSize = ((!isValidName) && (size != null) && (size.toLowerCase(Locale.getDefault()).contains(filterString)));
					isValidTime = ((!isValidName) && (!isValidSize) && (time != null) && (time.toLowerCase(Locale.getDefault()).contains(filterString)));
					isValidInfo = ((!isValidName) && (!isValidSize) && (!isValidTime) && (info != null) && (info.toLowerCase(Locale.getDefault()).contains(filterString)));
					isValidStatus = ((!isValidName) && (!isValidSize) && (!isValidTime) && (!isValidInfo) && (status != null) && (status.toLowerCase(Locale.getDefault()).contains(filterString)));

					if (isValidName || isValidSize || isValidTime || isValidInfo || isValidStatus) {
						filteredItems.add(listItem);
					}
				}

				// getCurItemName returns "", so this call leaves the order unchanged.
				setCurrentItemAtTop(filteredItems);

				results.values = filteredItems;
				results.count = filteredItems.size();

				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// Swaps in the filtered list. getCount and getItem read it instead of _codes from
				// now on.
				_filtered_items = (ArrayList) results.values;
				notifyDataSetChanged();
			}

			/**
			 * Moves the first item whose name equals the current item name to the front. With one
			 * item or fewer there is nothing to reorder.
			 */
			public void setCurrentItemAtTop(ArrayList filteredItems) {
				if ((filteredItems != null) && (filteredItems.size() > 1)) {
					String curItemName = getCurItemName();
					if ((curItemName != null) && (curItemName.length() != 0)) {
						ListItem item;
						for (int index = 0; index < filteredItems.size(); index++) {
							item = (ListItem) filteredItems.get(index);
							if (curItemName.equals(item.getName())) {
								filteredItems.remove(index);
								filteredItems.add(0, item);
								break;
							}
						}
					}
				}
			}
		}

		public Context mContext;
		public boolean mTheme;
		public ListItemFilter _filter;
		public ArrayList _filtered_items;
		/**
		 * When true, a grid cell shows the code number before the name.
		 */
		public boolean _isViewNumber = true;

		public GridAdapter(Context c, boolean black_theme) {
			mContext = c;
			mTheme = black_theme;
			_filter = new ListItemFilter();
			// null means "not filtered": the adapter then reads _codes directly.
			_filtered_items = null;
		}

		public void filter(CharSequence cs) {
			if(_filter != null) {
				_filter.filter(cs);
			}
		}

		/**
		 * The extra cell is the leading "None" entry. For example, 4 codes give 5 cells.
		 */
		public int getCount() {
			return (_filtered_items==null?_codes:_filtered_items).size() + 1;
		}

		public boolean isCurrentCode(int index) {

			return false;
		}

		@Override
		public Object getItem(int position) {
			// Positions after 0 are shifted down by one, so position 3 returns list element 2.
			if(position == 0) {
				return "";
			}
			else {
				return (_filtered_items == null ? _codes : _filtered_items).get(position-1);
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = getItem(position);

			final String name;
			final String text;

			if((position == 0) || (obj == null)) {
				name = "";
				text = __("None");
			}
			else {
				if(obj instanceof String) {
					name = (String) obj;
					text = name;
				}
				else if (obj instanceof FeatureCode) {
					FeatureCode code = (FeatureCode) obj;
					name = code.name;
					// For example, number 12 with name "Tree" shows as "12, Tree".
					text = ((_isViewNumber)? (code.number + ", ") : "") + name;
				}
				else {
					name = "";
					text = "";
				}
			}

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			// A new cell is inflated on every call, and convertView is not reused.
			v = inflater.inflate(R.layout.code_value_grid_item, parent, false);
			final TextView textView = (TextView) v.findViewById(R.id.grid_item_text);
			textView.setText(text);
			ImageView imageView = (ImageView) v.findViewById(R.id.grid_item_image);
			// The image is the file named after the code plus ".png" in the code images folder.
			// When no such file exists, the image view is left as inflated.
			File imgfile = new File(FileFunctions.getCodeImagesFolder(), name + ".png");
			if(imgfile.exists()) {
				imageView.setImageBitmap(FileFunctions.decodeBitmapFile(imgfile));
			}
			// isCurrentCode always returns false, so every cell takes the red text colour, dark or
			// light depending on the activity's theme.
			if(isCurrentCode(position)) {
				textView.setTextColor(isBlackTheme() ? Color.rgb(255, 255, 255) : Color.rgb(0, 0, 0));
			}
			else {
				textView.setTextColor(isBlackTheme() ? Color.rgb(92, 0, 0) : Color.rgb(192, 0, 0));
			}
			return v;
		}
	}

	/**
	 * Returns the same list object, so the adapters and the filter read _codes itself.
	 */
	public ArrayList convertToListItemArrayList (ArrayList list) {
		return list;
	}

}
