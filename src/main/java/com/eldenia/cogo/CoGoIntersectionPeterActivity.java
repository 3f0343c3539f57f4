/*
 * Two-point intersection screen. Each known point gets an azimuth and optionally a distance and
 * offset. calculateAndShowResult intersects the two azimuth rays when a distance is missing;
 * otherwise it intersects the lines from each point to a point placed by CoGoMath.DirectTask, and
 * shows the result in the current coordinate system. Points are picked in a separate selection
 * activity started with request codes 430 and 431, and onActivityResult stores the returned point
 * in _p1 or _p2. updatePointsInfo, also run on every azimuth edit, refreshes names, enables
 * Calculate only when both points and azimuths are usable, and recomputes; Calculate stores the
 * result as a design point in JobDB and closes the screen.
 */
package com.eldenia.cogo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;

public class CoGoIntersectionPeterActivity extends JavadActivity {

	/**
	 * _p1 and _p2 are the two known points; _result is replaced on every calculation.
	 */
	public SelectedPoint _p1, _p2;
	public SelectedPoint _result;
	
	/**
	 * Returns the first problem found as a message, or null on success; each later check is
	 * guarded by toastMessage == null, so earlier problems take priority.
	 */
	public String calculateAndShowResult() {
		String toastMessage = null;
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
	
		// Grid conversion below works on the getCoordinateClone results, and a failed conversion
		// sets the local to null.
		Coordinate p1 = _p1 != null ? _p1.getCoordinateClone() : null;
		Coordinate p2 = _p2 != null ? _p2.getCoordinateClone() : null;
		if (p1 == null) toastMessage = __("First point is not selected");
		if (p2 == null && toastMessage == null) toastMessage = __("Second point is not selected");
		if (p1 != null && !cf.toCWSGrid(p1)) {
			if (toastMessage == null) toastMessage = __("Can't convert first point coordinate");
			p1 = null;
		}
		if (p2 != null && !cf.toCWSGrid(p2)) {
			if (toastMessage == null) toastMessage = __("Can't convert second point coordinate");
			p2 = null;
		}
		
		// NaN from these parsers is treated as a missing value: azimuths use stringToAngle,
		// distances and offsets use stringToHeight.
		double f1 = cf.stringToAngle(((EditText) findViewById(R.id.editAzimuth1)).getText().toString());
		double f2 = cf.stringToAngle(((EditText) findViewById(R.id.editAzimuth2)).getText().toString());
		double d1 = cf.stringToHeight(((EditText) findViewById(R.id.editDistance1)).getText().toString());
		double d2 = cf.stringToHeight(((EditText) findViewById(R.id.editDistance2)).getText().toString());
		double l1 = cf.stringToHeight(((EditText) findViewById(R.id.editOffset1)).getText().toString());
		// An empty or unreadable offset counts as zero, e.g. a blank offset field gives l1 = 0.
		if (Double.isNaN(l1)) l1 = 0;
		double l2 = cf.stringToHeight(((EditText) findViewById(R.id.editOffset2)).getText().toString());
		if (Double.isNaN(l2)) l2 = 0;
		
		// A new result object is made on each call, so a coordinate from an earlier run is never
		// reused.
		_result = new SelectedPoint();
		String strRes = "";
		if (Double.isNaN(f1) || Double.isNaN(f2)) {
			if (toastMessage == null) toastMessage = __("No azimuth");
		} else {
			// If either distance is missing, both distances and both offsets are ignored and only
			// the azimuths are used.
			if (Double.isNaN(d1) || Double.isNaN(d2)) {
				// no distances: intersection by two azimuths
				Coordinate crdRes = CoGoMath.IntersectionBBTask(p1, p2, DEG2RAD.Deg2Rad(f1), DEG2RAD.Deg2Rad(f2));
				_result.setCooordinate(crdRes);
			} else {
				// DirectTask places p3 from p1 using f1, d1 and offset l1, and p4 likewise from
				// p2; the lines p1–p3 and p2–p4 are then intersected.
				Coordinate p3 = CoGoMath.DirectTask(p1, 0, f1, d1, l1);
				Coordinate p4 = CoGoMath.DirectTask(p2, 0, f2, d2, l2);
				Coordinate crdRes = CoGoMath.IntersectionOfTwoLinesTask(p1, p3, p2, p4);
				_result.setCooordinate(crdRes);
			}

			EditText et;
			et = (EditText) findViewById(R.id.editPointIDResult);
			String resultPointName = et.getText().toString();
			et = (EditText) findViewById(R.id.editPointIDDesription);
			String resultPointDescription = et.getText().toString();

			// Name and description are copied from the fields even when the coordinate later turns
			// out to be missing.
			_result.name = resultPointName;
			_result.description = resultPointDescription;
			
			// When toCWS returns false, no message is set and strRes stays empty.
			if (_result.getCoordinate() == null) {
				if (toastMessage == null) toastMessage = __("Can't compute result coordinates");
			} else if (cf.toCWS(_result.getCoordinate())) {
				String[] cn = cf.getShortCoordinateNamesForCS(_result.getCoordinate().csid);
				String[] cs = cf.coordinateToStrings(_result.getCoordinate());
				// Three label:value pairs separated by tabs, labels taken from the short axis
				// names of the result's coordinate system.
				strRes = cn[0] + ":" + cs[0] + "\t" + cn[1] + ":" + cs[1] + "\t" + cn[2] + ":" + cs[2];
			}
		}
		// The text is always written, so any failure clears a previously shown result.
		TextView tv = (TextView) findViewById(R.id.textPointResultCoordinates);
		tv.setText(strRes);
		return toastMessage;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 430 returns point 1 and 431 returns point 2; other codes are ignored here.
		if (requestCode == 430 || requestCode == 431) {
			if (resultCode == Activity.RESULT_OK) {
				SelectedPoint found = SelectPoint2Activity.getSelectedPoint();
				Coordinate crd = found.getCoordinate();
				// The picked coordinate is converted to the working grid before it is stored; on
				// failure a toast is shown and RESULT_CANCELED is set.
				if (ConvertAndFormat.getInstance().toCWSGrid(crd)) {
					found.setCooordinate(crd);
					if (requestCode == 430) {
						_p1 = found;
						updatePointsInfo();
					} else if (requestCode == 431) {
						_p2 = found;
						updatePointsInfo();
					}
					setResult(resultCode);
				} else {
					Toast.makeText(this, __("Can't convert coordinate to CWS!"), Toast.LENGTH_LONG).show();
					setResult(Activity.RESULT_CANCELED);
				}
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				setResult(resultCode);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_intersection_peter);
		
		// Only the azimuth fields get this watcher, so edits to distances or offsets do not
		// trigger a recompute.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updatePointsInfo();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		};
		EditText et;
		et = (EditText) findViewById(R.id.editAzimuth1);
		et.addTextChangedListener(textWatcher);
		et = (EditText) findViewById(R.id.editAzimuth2);
		et.addTextChangedListener(textWatcher);
		
		Button btnList1 = (Button) findViewById(R.id.buttonSelectFromPointList1);
		if (btnList1 != null) {
			btnList1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list and map buttons build the same intent and differ only in the
					// ShowMap extra; the first pair uses code 430 and _p1.
					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent in = new Intent(CoGoIntersectionPeterActivity.this, SelectPointActivityIdenticalPoints.class);
					in.putExtra("SelectOnly", "yes");
					in.putExtra("SelectType", "design");
					in.putExtra("PointName", _p1 != null ? _p1.name : "");
					in.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
					in.putExtra("SelectedPointName", _p1 != null ? _p1.name : "---");
					in.putExtra("SelectMode", "TARGET");
					saveControlsToSettings();
					CoGoIntersectionPeterActivity.this.startActivityForResult(in, 430);
				}
			});
		}
		Button btnMap1 = (Button) findViewById(R.id.buttonSelectFromMap1);
		if (btnMap1 != null) {
			btnMap1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent in = new Intent(CoGoIntersectionPeterActivity.this, SelectPointActivityIdenticalPoints.class);
					in.putExtra("SelectOnly", "yes");
					in.putExtra("SelectType", "design");
					in.putExtra("PointName", _p1 != null ? _p1.name : "");
					in.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
					in.putExtra("SelectedPointName", _p1 != null ? _p1.name : "---");
					in.putExtra("SelectMode", "TARGET");
					in.putExtra("ShowMap", true);
					saveControlsToSettings();
					CoGoIntersectionPeterActivity.this.startActivityForResult(in, 430);
				}
			});
		}
				
		Button btnList2 = (Button) findViewById(R.id.buttonSelectFromPointList2);
		if (btnList2 != null) {
			btnList2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same request as for point 1, but for _p2 with code 431.
					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent in = new Intent(CoGoIntersectionPeterActivity.this, SelectPointActivityIdenticalPoints.class);
					in.putExtra("SelectOnly", "yes");
					in.putExtra("SelectType", "design");
					in.putExtra("PointName", _p2 != null ? _p2.name : "");
					in.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
					in.putExtra("SelectedPointName", _p2 != null ? _p2.name : "---");
					in.putExtra("SelectMode", "TARGET");
					saveControlsToSettings();
					CoGoIntersectionPeterActivity.this.startActivityForResult(in, 431);
				}
			});
		}
		Button btnMap2 = (Button) findViewById(R.id.buttonSelectFromMap2);
		if (btnMap2 != null) {
			btnMap2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent in = new Intent(CoGoIntersectionPeterActivity.this, SelectPointActivityIdenticalPoints.class);
					in.putExtra("SelectOnly", "yes");
					in.putExtra("SelectType", "design");
					in.putExtra("PointName", _p2 != null ? _p2.name : "");
					in.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
					in.putExtra("SelectedPointName", _p2 != null ? _p2.name : "---");
					in.putExtra("SelectMode", "TARGET");
					in.putExtra("ShowMap", true);
					saveControlsToSettings();
					CoGoIntersectionPeterActivity.this.startActivityForResult(in, 431);
				}
			});
		}
		
		Button btnClear = (Button) findViewById(R.id.buttonClear);
		if (btnClear != null) {
			btnClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing both points also disables Calculate through updatePointsInfo.
					_p1 = _p2 = null;
					updatePointsInfo();
				}
			});
		}
		
		Button btnSwap = (Button) findViewById(R.id.buttonSwap);
		if (btnSwap != null) {
			btnSwap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the points are exchanged; the azimuth, distance and offset fields stay
					// put, so azimuth 1 then applies to the former second point.
					SelectedPoint sp = _p1;
					_p1 = _p2;
					_p2 = sp;
					updatePointsInfo();
				}
			});
		}
		
		Button btnCalculate = (Button) findViewById(R.id.buttonCalculate);
		if (btnCalculate != null) {
			btnCalculate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty message means success, after which the result is stored and
					// the screen finished.
					String tm = calculateAndShowResult();
					if (tm == null || tm.length() == 0) {
						storeResult();
						finish();
					} else
						showToastLong(tm);
				}
			});
		}
	}

	public void saveControlsToSettings() {
		
	}
	
	/**
	 * Returns false when there is no result coordinate; otherwise JobDB generates the design point
	 * name from the entered name and reports whether storing worked.
	 */
	public boolean storeResult() {
		if (_result == null || _result.getCoordinate() == null)
			return false;
		DesignPoint dp = new DesignPoint();
		dp.name = JobDB.getInstance().generateNextDesignPointNameForAdd(_result.name);
		dp.description = _result.description;
		dp.setCoordinates(_result.getCoordinate());
		return JobDB.getInstance().storeDesignPoint(dp);
	}
	
	/**
	 * A name field shows empty when its point or coordinate is missing.
	 */
	public void updatePointsInfo() {
		EditText et = (EditText) findViewById(R.id.editPointID1);
		et.setText((_p1 == null || _p1.getCoordinate() == null ? "" : _p1.name));
		et = (EditText) findViewById(R.id.editPointID2);
		et.setText((_p2 == null || _p2.getCoordinate() == null ? "" : _p2.name));
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		Coordinate p1 = (_p1 != null ? _p1.getCoordinate() : null); 
		Coordinate p2 = (_p2 != null ? _p2.getCoordinate() : null);
		// Here toCWSGrid is called on the points' own coordinates rather than on clones.
		if (!cf.toCWSGrid(p1)) p1 = null;
		if (!cf.toCWSGrid(p2)) p2 = null;
		
		double f1 = cf.stringToAngle(((EditText) findViewById(R.id.editAzimuth1)).getText().toString());
		// b1 and b2 each require a converted point and a parsable azimuth.
		boolean b1 = p1 != null && !Double.isNaN(f1);
		double f2 = cf.stringToAngle(((EditText) findViewById(R.id.editAzimuth2)).getText().toString());
		boolean b2 = p2 != null && !Double.isNaN(f2);
		
		Button btnCalculate = (Button) findViewById(R.id.buttonCalculate);
		if (btnCalculate != null)
			btnCalculate.setEnabled(b1 && b2);
		
		// The result is recomputed whenever Calculate is enabled, so the shown coordinates follow
		// every point or azimuth change.
		if (b1 && b2)
			calculateAndShowResult();
	}
}
