/*
 * Lists the jobs in FindTSActivity._jobs through TSJobAdapter and returns the chosen row's
 * position as SelectedJobIndex with RESULT_OK. The adapter shares the static list, so a job
 * deleted from a row disappears from both.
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

public class SelectTSJobActivity extends JavadActivity {

	public TSJobAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ts_jobs);
		
		// A missing list is replaced with an empty one so the adapter always has a list to back
		// it, and later code sees the same object.
		if(FindTSActivity._jobs == null) FindTSActivity._jobs = new ArrayList();
		_adapter = new TSJobAdapter(this, R.layout.list_ts_jobs, FindTSActivity._jobs, _internationalization);
		
		ListView listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Both a direct row tap and the adapter's "Select job" dialog choice, which calls
				// performItemClick, end here.
				getIntent().putExtra("SelectedJobIndex", position);
				
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		
		listView.setAdapter(_adapter);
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
