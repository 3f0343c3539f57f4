/*
 * Lists the names of the formats held in FindTSActivity._formats, in order. A tap returns the
 * tapped row's position to the caller as SelectedFormatIndex with RESULT_OK and closes the screen.
 * Because rows are added in list order, that position is also the index into _formats.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class SelectTSFormatActivity extends JavadActivity {

	public ArrayList _items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(com.eldenia.ts_bluetooth_exchange_lib.R.layout.activity_ts_format);
		_items = new ArrayList();
		
		// A null _formats leaves the list empty, so the screen shows no rows instead of failing.
		if(FindTSActivity._formats != null)
			for (TSFormatInfo format_info : FindTSActivity._formats)
				_items.add(format_info.name);
		
		ListView listView = (ListView)findViewById(com.eldenia.ts_bluetooth_exchange_lib.R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// The extra is added to the launching intent itself, so any extras the caller sent
				// come back alongside the index.
				getIntent().putExtra("SelectedFormatIndex", position);
				
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		setListViewAdapter(listView, _items);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
