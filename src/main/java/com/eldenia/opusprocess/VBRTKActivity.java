/*
 * When resumed, the activity reads a base position and a new WGS84 position from the launching
 * intent, shows the offset between them, and previews the base's points moved by that offset. The
 * base is looked up in the job database by a BaseGUID built from three extras, and the new
 * position comes from three more. The offset row prefers grid differences, while the point list is
 * given the geodetic lat/lon/alt differences. Apply asks the job database to correct the base and
 * its points, using the _base and _coordinate fields that onResume sets; Cancel only closes the
 * activity and navigates up.
 */
package com.eldenia.opusprocess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eldenia.communication.BaseGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class VBRTKActivity extends JavadActivity {

	public RTKBase _base = null;
	public Coordinate _coordinate = null;

	@Override
	public void closeActivity()
	{
		super.closeActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_vbrtk);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu,R.menu.file_list);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// closeActivity also runs from both button handlers before they navigate up.
		closeActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Both fields are reset on every resume, so values left from an earlier intent cannot
		// reach the Apply handler when the current extras are incomplete.
		_base = null;
		_coordinate = null;

		double dLat = 0.0;
		double dLon = 0.0;
		double dAlt = 0.0;
		

		JobDB jobDB = JobDB.getInstance();
		Intent intent = getIntent();
		// All three extras must be present; if any one is missing, _base stays null and neither
		// list is filled.
		if ( intent.hasExtra("BaseLatitude") && intent.hasExtra("BaseLongitude")  && intent.hasExtra("BaseAltitude") )
		{
			double latitude = intent.getDoubleExtra("BaseLatitude", 0.0);
			double longitude = intent.getDoubleExtra("BaseLongitude", 0.0);
			double altitude = intent.getDoubleExtra("BaseAltitude", 0.0);
			_base = jobDB.findRTKBaseByGUID(new BaseGUID(latitude,longitude,altitude));
		}

		if ( intent.hasExtra("Latitude") && intent.hasExtra("Longitude")  && intent.hasExtra("Altitude") )
		{
			double latitude = intent.getDoubleExtra("Latitude", 0.0);
			double longitude = intent.getDoubleExtra("Longitude", 0.0);
			double altitude = intent.getDoubleExtra("Altitude", 0.0);
			_coordinate = Coordinate.WGS84Coordinate(latitude, longitude, altitude);
		}

		// The lists are filled only when both positions are known, but the buttons below are wired
		// in every case.
		if ( _base != null && _coordinate != null )
		{
			dLat = _coordinate.lat() - _base.latitude;
			dLon =  _coordinate.lon() - _base.longitude;
			dAlt =  _coordinate.h() - _base.altitude;
			// The converters below are handed these new objects rather than _coordinate itself.
			Coordinate baseCoordinate = Coordinate.WGS84Coordinate(_base.latitude, _base.longitude, _base.altitude);
			Coordinate currentCoordinate = Coordinate.WGS84Coordinate(_coordinate.lat(), _coordinate.lon(), _coordinate.h());
			ConvertAndFormat caf = ConvertAndFormat.getInstance();

			// shown offset: grid difference when both convert, else the geodetic difference
			double dN = dLat;
			double dE = dLon;
			double dH = dAlt;
			// Grid differences replace the geodetic ones only if both conversions succeed; &&
			// skips converting the current position once the base fails. For example, base n
			// 1000.00 and current n 1000.25 give dN 0.25.
			if( caf.toCWSGrid(baseCoordinate) && caf.toCWSGrid(currentCoordinate) ) {
				dN = currentCoordinate.n() - baseCoordinate.n(); 
				dE = currentCoordinate.e() - baseCoordinate.e();
				dH = currentCoordinate.h() - baseCoordinate.h();
			}
			
			String[] baseStrings = caf.coordinateToStrings(baseCoordinate);
			String[] currentStrings = caf.coordinateToStrings(currentCoordinate);

			// Each entry is "label\nvalue", which the base list adapter splits on the newline into
			// its two text views.
			ArrayList list = new ArrayList();
			list.add("Base\n" + _base.name);			
			list.add("Offset\ndN:" + caf.heightToStringWithUnits(dN) + " dE:" + caf.heightToStringWithUnits(dE) + " dH:" + caf.heightToStringWithUnits(dH));
			// The Origin and Result rows appear only when the formatter returns at least three
			// strings.
			if( baseStrings.length >= 3 )
				list.add("Origin:\n" + baseStrings[0] + " " + baseStrings[1] + " " + baseStrings[2]);
			if( currentStrings.length >= 3 )
				list.add("Result:\n" + currentStrings[0]  + " " + currentStrings[1] + " " + currentStrings[2]);

			VBRTKBaseListAdapter adapter = new VBRTKBaseListAdapter(this, list, null);
			ListView listView = (ListView) findViewById(R.id.listViewBase);
			listView.setAdapter(adapter);

			ArrayList points = jobDB.vbrtkPreparePoints(_base.guid);
			// The point adapter gets the geodetic deltas rather than dN/dE/dH. For example, a
			// current lat of 10.5 against a base lat of 10.0 shifts every point's latitude by 0.5.
			VBRTKPointListAdapter pointsAdapter = new VBRTKPointListAdapter(this, points, dLat, dLon, dAlt, null);
			
			ListView pointsListView = (ListView) findViewById(R.id.listViewPoints);
			pointsListView.setAdapter(pointsAdapter);

		}

		Button buttonApply = (Button) findViewById(R.id.buttonApply);
		buttonApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Without both positions, Apply does nothing and the activity stays open.
				if ( _base != null && _coordinate != null )
				{
					JobDB jobDB = JobDB.getInstance();
					int nPoints = jobDB.vbrtkBase(_base, _coordinate);
					// The toast appears only for a positive count, but the activity closes either
					// way.
					if ( nPoints > 0 )
					{
						Toast.makeText(VBRTKActivity.this, "Base " + _base.name + " and " + nPoints + " points were corrected", Toast.LENGTH_LONG).show();
					}
					closeActivity();
					navigateUpFromSameTask();
				}
			}
		});


		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				closeActivity();
				navigateUpFromSameTask();
			}
		});



	}

}
