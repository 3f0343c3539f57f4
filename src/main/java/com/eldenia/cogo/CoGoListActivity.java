/*
 * Presents the CoGo task menu. Each resume applies an optional "Title" extra from the launching
 * intent, fills the list from CoGoListAdapter and opens CoGoDirectActivity when the first row is
 * tapped.
 */
package com.eldenia.cogo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldenia.utils.JavadActivity;

public class CoGoListActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_list);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResume()
	{
		// The title is read from the intent that started the activity, so it keeps the same value
		// across every resume.
		Intent intent = getIntent();
		if(intent.hasExtra("Title"))
		{
			String title = intent.getStringExtra("Title");
			setTitle(title);
		}


		// A new adapter and click listener are installed on every resume, replacing the ones set
		// before.
		ListView LV = (ListView)findViewById(R.id.listView);
		LV.setAdapter(new CoGoListAdapter(this));


		LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only the first entry (direct task) opens a screen
				if(position == 0)
				{
					Intent intent = new Intent(CoGoListActivity.this, CoGoDirectActivity.class);

					startActivity(intent);
				}					
			}
		});

		super.onResume();
	}
}
