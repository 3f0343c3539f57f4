/*
 * Collects points from the job database or from a selection screen, converts each one to grid
 * coordinates, lists them, and computes the area of the polygon they enclose. Points enter through
 * selectPoints from three paths: the multi-select screen (request 1030), typed IDs in the edit
 * field (a single name, a comma list or a dash range), and clear(). _points keeps the raw selected
 * objects, and _coordinates holds the converted copies that calculate reads. The spinner index
 * _selectedDataSet chooses which point table findListItem searches. The area is recomputed only by
 * the calculate button and by clear().
 */
package com.eldenia.cogo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;

public class CoGoAreaPeterActivity extends JavadActivity {

	/**
	 * Raw selected objects in the order they were added. It is null until the first selection and
	 * is reset to null by clear.
	 */
	public ArrayList _points;
	/**
	 * Grid-converted coordinate copies, rebuilt by each selectPoints call from the list passed to
	 * that call.
	 */
	public ArrayList _coordinates;
	
	/**
	 * 0 selects survey points, 1 design points and 2 TS points, matching the spinner's item order;
	 * any other value makes findListItem return null.
	 */
	public int _selectedDataSet = 0;

	public CoGoResultPointListAdapter _adapter;

	/**
	 * Binds a fresh adapter over the current _points on each call, then resizes the list view to
	 * fit its rows.
	 */
	public void updateResult() {
		ListView lv = (ListView)findViewById(R.id.listView1);
		// Row clicks are ignored; the list only displays the points.
		lv.setAdapter(_adapter = new CoGoResultPointListAdapter(this, _points, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}));
    	setListViewHeightBasedOnChildren(lv);
	}
	public void calculate() {
		String res = "";
		// With fewer than three coordinates res stays empty, so the result text is cleared rather
		// than left stale.
		if(_coordinates == null || _coordinates.size()<3){
			// a polygon needs at least three points
		}else{
			// Passing a zero-length Coordinate array makes toArray allocate a Coordinate[] of the
			// right size, so the cast holds.
			double r = CoGoMath.PolygonAreaTask((Coordinate[]) _coordinates.toArray(new Coordinate[0]));
			ConvertAndFormat cwf = ConvertAndFormat.getInstance();
			res=__("Area") + "=" + cwf.areaToStringWithUnits(r);
		}
		{
			TextView tv=(TextView)findViewById(R.id.textResult);
			tv.setText(res);
		}
		
	}
	public void storeResult() {
	}
	/**
	 * _points is nulled first so that selectPoints adopts the new empty list instead of appending
	 * to it; _coordinates then becomes empty, and calculate blanks the result.
	 */
	public void clear(){
		_points = null;
		selectPoints(new ArrayList());
		updateResult();
		calculate();
	}
    public void selectPoints(ArrayList spl){
    	// Null input leaves both lists and the point count unchanged.
    	if(spl == null)
    		return;
    	// The first list is kept by reference, so later addAll calls grow that same list object.
    	if(_points == null) 
    		_points = spl;
    	else{
    		_points.addAll(spl);
    	}
    	_coordinates = new ArrayList();
    	ConvertAndFormat cvf = ConvertAndFormat.getInstance();
    	for(Object o : spl){
    		Coordinate coord = null;
    		// Five input types are accepted; any other object, or one without a coordinate, is
    		// skipped.
    		if(o instanceof Coordinate)
    			coord = (Coordinate)o;
    		else if(o instanceof CoordinateListItem)
    			coord = ((CoordinateListItem)o).getCoordinate();
    		else if(o instanceof SurveyPoint)
    			coord = ((SurveyPoint)o).getCoordinate();
    		else if(o instanceof DesignPoint)
    			coord = ((DesignPoint)o).getCoordinate();
    		else if(o instanceof SelectedPoint)
    			coord = ((SelectedPoint)o).getCoordinate();
    		if(coord==null)
    			continue;
    		// Conversion runs on a clone, so the point object's own coordinate is not passed to
    		// toCWSGrid.
    		coord = coord.clone();
    		// Coordinates whose grid conversion fails are dropped, so the displayed count can be
    		// lower than the number of selected points.
    		boolean res = cvf.toCWSGrid(coord);
    		if(res)
    			_coordinates.add(coord);
    	}
    	int n = _coordinates!=null?_coordinates.size():0;
    	TextView textPoints = (TextView)findViewById(R.id.textPoints);
    	if(textPoints!=null)
    		textPoints.setText(String.format("%d points", n));
    }
	
	/**
	 * Looks up one point by name in the table chosen by the spinner and returns null when the name
	 * is not found.
	 */
	public ListItem findListItem(String id) {
		JobDB db = JobDB.getInstance();
		if (_selectedDataSet == 0)
			return db.findSurveyPoint(id);
		if (_selectedDataSet == 1)
			return db.findDesignPoint(id);
		if (_selectedDataSet == 2)
			return db.findTSPoint(id);
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both select buttons use 1030; the result is read from SelectMultiplePointsActivity's
		// static selection whatever resultCode is.
		if (requestCode == 1030) {
			selectPoints(SelectMultiplePointsActivity.getSelectedPoints());
			updateResult();
		}
		else if (requestCode == 1035) {
			if (resultCode == RESULT_OK)
				storeResult();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_area_peter);
		updateResult();
		{
			// Spinner Set Selected Points
			Spinner sp = (Spinner) findViewById(R.id.spinnerDisplayPointsFrom);
			ArrayList<String> sl = new ArrayList<String>();
			sl.add(__("Survey Points"));
			sl.add(__("Design Points"));
			sl.add(__("TS Points"));
			setSpinnerAdapter(sp, sl);
			// Matches the spinner to the field's initial value of 0, survey points.
			sp.setSelection(_selectedDataSet);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView parentView, View itemView, int selectedIdx, long itemId) {
					_selectedDataSet = selectedIdx;
				}

				@Override
				public void onNothingSelected(AdapterView parentView) {
				}

			});
		}
		{
			Button button = (Button) findViewById(R.id.buttonSelectFromPointList);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CoGoAreaPeterActivity.this, SelectMultiplePointsActivity.class);
					intent.putExtra("SelectMode", "COGO");
					// Hands the current list to the selector so it opens with these points already
					// chosen.
					SelectMultiplePointsActivity.setSelectedPoints(_points != null? _points : null);
					startActivityForResult(intent, 1030);
				}
			});
		}
		{
			// The map button is optional in the layout, hence the null check.
			View button = (Button) findViewById(R.id.buttonSelectFromMap);
			if (button != null)
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CoGoAreaPeterActivity.this, SelectMultiplePointsActivity.class);
						intent.putExtra("SelectMode", "COGO");
						intent.putExtra("ShowMap", true);
						SelectMultiplePointsActivity.setSelectedPoints(_points != null? _points : null);
						startActivityForResult(intent, 1030);
					}
				});
		}
		{
			View button = (Button) findViewById(R.id.buttonAddToList);
			if (button != null)
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JobDB db = JobDB.getInstance();

						ArrayList pu = new ArrayList();
						EditText editText = (EditText) findViewById(R.id.editPointID);
						String id = editText.getText().toString();
						
						int i;
						String idl[];
						// The dash test runs before the comma test, so any input containing '-' is
						// treated as a range.
						i = id.indexOf('-');
						if(i != -1){
							// range "first-last", at most 1000 names
							idl = id.split("\\-");
							int cnt = 0;
							// Only an exact "first-last" pair is used; "a-b-c", or "5-" (split
							// drops the trailing empty string), adds nothing.
							if(idl!=null && idl.length==2){
								// Names are stepped with generateNextName until one equals the end
								// name; if it is never reached, cnt stops the loop after 1000
								// lookups.
								for(String ids = idl[0]; !idl[1].equals(ids); ids = NameGenerator.generateNextName(ids)){
									ListItem p = findListItem(ids);
									if(p != null)
										pu.add(p);
									cnt++;
									if(cnt >= 1000)
										break;
								}
							}
						}else{
							i = id.indexOf(',');
							if(i != -1){
								idl = id.split("\\,");
								// Each comma-separated name is looked up on its own, and names not
								// found are skipped without notice.
								for(String ids: idl){
									ListItem p = findListItem(ids);
									if(p != null)
										pu.add(p);
								}
							}else{
								ListItem p = findListItem(id);
								if(p != null)
									pu.add(p);
							}
						}
						// Matches are appended to the existing selection; even with no matches,
						// selectPoints rebuilds _coordinates from pu.
						selectPoints(pu);
						updateResult();
					}
				});
		}
		{
			View button = (Button) findViewById(R.id.buttonCalculate);
			if(button!=null)
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calculate();
					}
				});
		}
		{
			View button = (Button) findViewById(R.id.buttonClear);
			if(button!=null)
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing happens only through the positive button; Cancel does nothing.
						AlertDialog.Builder builder = new AlertDialog.Builder(CoGoAreaPeterActivity.this);
						builder.setTitle(__("Clear poins"));
						builder.setMessage(__("Do you want to clear point list?"));
						builder.setPositiveButton(__("Clear"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								clear();
							}
						});
						builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
				});
		}
	}
}
