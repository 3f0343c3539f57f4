/*
 * Shows a point's media in a grid: onCreate builds a PhotoImageAdapter, named by the "PointName"
 * extra when one is present, and binds it to the grid; any result for request code 3 makes the
 * adapter rescan its folders and redraw.
 */
package com.eldenia.photoaudio.imagepager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.JavadActivity;

public class ImageGridActivity extends JavadActivity
{
	public PhotoImageAdapter _adapter;
	/**
	 * The adapter starts the drawing and recording activities with request code 3 too, so
	 * returning from them refreshes the grid.
	 */
	public final int PHOTO_TAKEN = 3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_TAKEN)
		{
			if (_adapter != null)
			{
				_adapter.loadMediaList();
				_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_imagegrid);

		GridView imagegrid = (GridView) findViewById(R.id.gridView1);

		if (getIntent() != null
			&& getIntent().getExtras() != null
			&& getIntent().getExtras().containsKey("PointName")
			&& getIntent().getExtras().getString("PointName") != null)
		{
			_adapter = new PhotoImageAdapter(this, getIntent().getExtras().getString("PointName"));
		}
		else
			_adapter = new PhotoImageAdapter(this);
		imagegrid.setAdapter(_adapter);
	}
}
