/*
 * An Android screen for the inverse between two picked points: the bearing or azimuth, horizontal
 * and slope distance, elevation difference and slope percentage. Four pick buttons open a point
 * selector with request code 430 for point 1 or 431 for point 2. onActivityResult converts the
 * returned coordinate to the CWS grid and stores it in _p1 or _p2. It then calls updatePointsInfo,
 * which redraws names and coordinates, enables Calculate only when both points convert, and ends
 * by calling calculateAndShowResult. A spinner picks which axis order and reference direction the
 * angle uses and how it is labelled.
 */
package com.eldenia.cogo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Locale;

public class CoGoInversePeterActivity extends JavadActivity {
	/**
	 * First point, set by a request 430 result. Null means not chosen; Clear sets it to null and
	 * Swap exchanges it with _p2.
	 */
	public SelectedPoint _p1 = null;
	public SelectedPoint _p2 = null;
	/**
	 * Spinner position kept by the item listener and used for the initial setSelection. The angle
	 * methods read the spinner itself, not this field.
	 */
	public int _settingsItemIndex = 0;
	public ArrayList<String> _settingsItems;
	
	public CoGoInversePeterActivity() {
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 430 and 431 are the request codes used by the point 1 and point 2 buttons.
		if (requestCode==430 || requestCode==431) {
			if (resultCode == RESULT_OK) {
				// The chosen point comes from a static getter on SelectPoint2Activity, not from
				// the returned Intent.
				SelectedPoint selectedPoint = SelectPoint2Activity.getSelectedPoint();
				Coordinate c = selectedPoint.getCoordinate();
				// False means the coordinate cannot be expressed in the CWS grid. In that case the
				// stored point is left as it was.
				boolean compatible = ConvertAndFormat.getInstance().toCWSGrid(c);
				if (compatible) {
					// Stores the object that was passed through toCWSGrid, so the point keeps
					// whatever that call left in it.
					selectedPoint.setCooordinate(c);
					if (requestCode == 430) {
						_p1 = selectedPoint;
						updatePointsInfo();
					} else if (requestCode == 431) {
						_p2 = selectedPoint;
						updatePointsInfo();
					}
					// Passes the outcome on to the activity that started this screen.
					setResult(resultCode);
				} else {
					Toast.makeText(this, __("Can't convert coordinate to CWS!"), Toast.LENGTH_LONG).show();
					setResult(RESULT_CANCELED);
				}
			} 
			// This is a separate check, not an else branch; a cancelled pick only forwards the
			// result and keeps both points.
			if (resultCode == RESULT_CANCELED) {
				setResult(resultCode);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_inverse_peter);

		// The order of these labels matters: positions 0 to 5 are the cases switched on in
		// computeAzimuthDependsOnSetting and getAzimuthTextDependsOnSettings.
		String[] settingsItems = new String[]{
			"Bearing North, East"
			,"Bearing East, North"
			,"North Azimuth East, North"
			,"North Azimuth North, East"
			,"South Azimuth East, North"
			,"South Azimuth North, East"
		};

		_settingsItems = new ArrayList<String>();
		for (int i=0; i<settingsItems.length; i++) {
			_settingsItems.add(settingsItems[i]);
		}
		Spinner spinner = (Spinner) findViewById(R.id.spinnerSettingsMethod);
		setSpinnerAdapter(spinner, _settingsItems);
		// Changing the method redraws the point text and, through updatePointsInfo, recomputes the
		// result at once.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				_settingsItemIndex = position;
				updatePointsInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner.setSelection(_settingsItemIndex);

		// With both points null this clears both name fields and disables Calculate.
		updatePointsInfo();
	
		Button btnTarget1 = (Button)findViewById(R.id.buttonSelectFromPointList1);
		if (btnTarget1 != null) {
			btnTarget1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The selector's static project and IP are set to null before each launch.
					SelectPoint2Activity.setProjectAndIP(null,null);
					Intent intent = new Intent(CoGoInversePeterActivity.this, SelectPointActivityIdenticalPoints.class);
					intent.putExtra("SelectOnly", "yes");
					intent.putExtra("SelectType", "design");
					// The current name is sent so the selector can show it; when no point is
					// chosen, "PointName" is empty and "SelectedPointName" is "---".
					intent.putExtra("PointName", _p1!=null?_p1.name:"");
					String selectedCS = ConvertAndFormat.getInstance().getCWS().csid.toString();
					intent.putExtra("SelectedCS", selectedCS);
					intent.putExtra("SelectedPointName", _p1!=null?_p1.name:"---");
					
					intent.putExtra("SelectMode", "TARGET");
					saveControlsToSettings();
					startActivityForResult(intent, 430);
				}
			});
		}

		Button btnTarget1Map = (Button)findViewById(R.id.buttonSelectFromMap1);
		if (btnTarget1Map != null) {
			btnTarget1Map.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SelectPoint2Activity.setProjectAndIP(null,null);
					Intent intent = new Intent(CoGoInversePeterActivity.this, SelectPointActivityIdenticalPoints.class);
					intent.putExtra("SelectOnly", "yes");
					intent.putExtra("SelectType", "design");
					intent.putExtra("PointName", _p1!=null?_p1.name:"");
					String selectedCS = ConvertAndFormat.getInstance().getCWS().csid.toString();
					intent.putExtra("SelectedCS", selectedCS);
					intent.putExtra("SelectedPointName", _p1!=null?_p1.name:"---");
					intent.putExtra("SelectMode", "TARGET");
					// Same extras as the list button plus ShowMap, and the same request code 430.
					intent.putExtra("ShowMap", true);
					saveControlsToSettings();

					startActivityForResult(intent, 430);
				}
			});
		}

		Button btnTarget2 = (Button)findViewById(R.id.buttonSelectFromPointList2);
		if (btnTarget2 != null) {
			btnTarget2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SelectPoint2Activity.setProjectAndIP(null,null);
					Intent intent = new Intent(CoGoInversePeterActivity.this, SelectPointActivityIdenticalPoints.class);
					intent.putExtra("SelectOnly", "yes");
					intent.putExtra("SelectType", "design");
					intent.putExtra("PointName", _p2!=null?_p2.name:"");
					intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
					intent.putExtra("SelectedPointName", _p2!=null?_p2.name:"---");
					intent.putExtra("SelectMode", "TARGET");
					saveControlsToSettings();
					// Request code 431 routes the pick into _p2.
					startActivityForResult(intent, 431);
				}
			});
		}

		Button btnTarget2Map = (Button)findViewById(R.id.buttonSelectFromMap2);
		if (btnTarget2Map != null) {
			btnTarget2Map.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SelectPoint2Activity.setProjectAndIP(null,null);
					Intent intent = new Intent(CoGoInversePeterActivity.this, SelectPointActivityIdenticalPoints.class);
					intent.putExtra("SelectOnly", "yes");
					intent.putExtra("SelectType", "design");
					intent.putExtra("PointName", _p2!=null?_p2.name:"");
					intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
					intent.putExtra("SelectedPointName", _p2!=null?_p2.name:"---");
					intent.putExtra("SelectMode", "TARGET");
					intent.putExtra("ShowMap", true);
					saveControlsToSettings();
					startActivityForResult(intent, 431);
				}
			});
		}

		Button btnClear = (Button)findViewById(R.id.buttonClear);
		if (btnClear != null) {
			btnClear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_p1 = null;
					_p2 = null;
					updatePointsInfo();
				}
			});
		}

		Button btnSwap = (Button)findViewById(R.id.buttonSwap);
		if (btnSwap != null) {
			btnSwap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Exchanging the points reverses the direction of the inverse, so the bearing
					// and elevation difference are recomputed by updatePointsInfo.
					SelectedPoint tmp = _p1;
					_p1 = _p2;
					_p2 = tmp;
					updatePointsInfo();
				}
			});
		}

		Button btnCalculate = (Button)findViewById(R.id.buttonCalculate);
		if (btnCalculate != null) {
				btnCalculate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					calculateAndShowResult();
				}
			});
		}
	}

	public void calculateAndShowResult() {
		String resultText = "";
		ConvertAndFormat cnf = ConvertAndFormat.getInstance();
		Coordinate c1 = _p1!=null?_p1.getCoordinate():null;
		Coordinate c2 = _p2!=null?_p2.getCoordinate():null;
		// A point whose coordinate cannot be converted is treated as absent, which leaves the
		// result text empty.
		if (!cnf.toCWSGrid(c1)) c1 = null;
		if (!cnf.toCWSGrid(c2)) c2 = null;
		
		if (c1 != null && c2 != null) {
			double b = CoGoMath.InverseTaskBearing(c1, c2);
			Coordinate ic1 = c1.clone();
			Coordinate ic2 = c2.clone();
			
			// The copies have N and E exchanged, so ib is the same inverse computed with the axes
			// in East, North order.
			ic1.setN(c1.e());ic1.setE(c1.n());
			ic2.setN(c2.e());ic2.setE(c2.n());
			double ib = CoGoMath.InverseTaskBearing(ic1, ic2);
			b = computeAzimuthDependsOnSetting(b, ib);
			
			double dist = CoGoMath.InverseTaskDistance(c1, c2);
			double dist3d = CoGoMath.InverseTaskDistance3D(c1, c2);
			// Point 2 minus point 1, so positive when point 2 is higher; for example heights 10.0
			// and 12.5 give 2.5.
			double h = c2.h() - c1.h();
			double slope = CoGoMath.InverseTaskSlope(c1, c2);

			// The slope is multiplied by 100 and formatted with Locale.US to two decimals, so
			// 0.0345 shows as "3.45%" with a point as the separator.
			resultText =
				getAzimuthTextDependsOnSettings() + ":" + "\t\t\t" + cnf.angleToStringUpToSec(b) + "\r\n" + 
				__("Horisontal Distance:\t\t") + cnf.heightToString(dist) + "\r\n" + 
				__("Slope Distance:\t\t\t") + cnf.heightToString(dist3d) + "\r\n" + 
				__("Elevation Difference:\t\t") + cnf.heightToString(h) + "\r\n" + 
				__("Slope Percentage:\t\t\t") + String.format(Locale.US, "%.2f", (slope*100)) + "%"
				;
		} else {
			resultText = "";
		}
		
		TextView tv = (TextView)findViewById(R.id.textTaskResult2);
		if (tv != null) tv.setText(resultText);
	}

	
	/**
	 * Picks one of the two bearings by the spinner's current position. Positions 0 and 3 give
	 * BearingNE and positions 1 and 2 give BearingEN. Positions 4 and 5 give 180 minus the
	 * matching bearing. Any other position, including none selected, falls back to BearingNE.
	 */
	public double computeAzimuthDependsOnSetting(double BearingNE, double BearingEN) {
		Spinner spinner = (Spinner) findViewById(R.id.spinnerSettingsMethod);
		int index = spinner.getSelectedItemPosition();
		
		switch (index) {
			case 0: //Bearing N,E
				return BearingNE;
			case 1: //Bearing E,N;
			case 2: //NAzimuth E,N;
				return BearingEN;
			case 3: //NAzimuth N,E;
				return BearingNE;
			case 4: //SAzimuth E,N;
				// The result is not wrapped into a range; a BearingEN of 30 gives 150, while 250
				// gives -70.
				return 180-BearingEN;
			case 5: //SAzimuth N,E;
				return 180-BearingNE;
			default: 
				return BearingNE;
		}
	}

	/**
	 * Labels go in pairs of spinner positions to match the angle chosen in
	 * computeAzimuthDependsOnSetting; any other position reads "Azimuth".
	 */
	public String getAzimuthTextDependsOnSettings() {
		Spinner spinner = (Spinner) findViewById(R.id.spinnerSettingsMethod);
		int index = spinner.getSelectedItemPosition();
		
		switch (index) {
			case 0: //Bearing N,E
			case 1: //Bearing E,N;
				return __("Bearing");
			case 2: //NAzimuth E,N;
			case 3: //NAzimuth N,E;
				return __("North Azimuth");
			case 4: //SAzimuth E,N;
			case 5: //SAzimuth N,E;
				return __("South Azimuth");
			default: 
				return __("Azimuth");
		}
	}

	public void updatePointsInfo() {
		EditText ed1 = (EditText)findViewById(R.id.editPointID1);
		// A name is shown only when the point and its coordinate are both present.
		String s1 = _p1!=null && _p1.getCoordinate()!=null?_p1.name:"";
		ed1.setText(s1);

		EditText ed2 = (EditText)findViewById(R.id.editPointID2);
		String s2 = _p2!=null && _p2.getCoordinate()!=null?_p2.name:"";
		ed2.setText(s2);
		
		ConvertAndFormat cnf = ConvertAndFormat.getInstance();

		Coordinate c1 = _p1!=null?_p1.getCoordinate():null;
		Coordinate c2 = _p2!=null?_p2.getCoordinate():null;
		// A name can still be shown while its coordinate text stays empty, if conversion fails;
		// that point also counts as incompatible.
		if (!cnf.toCWSGrid(c1)) c1 = null;
		if (!cnf.toCWSGrid(c2)) c2 = null;

		String coord1S = "";
		String coord2S = "";
		boolean p1Compatible = false;
		boolean p2Compatible = false;
		
		if (c1!=null) {
			p1Compatible = true;
			String[] names = cnf.getLongCoordinateNamesForCS(c1.csid);
			String[] coords = cnf.coordinateToStrings(c1);
			
			// On a very small portrait screen, point 1's three coordinate parts go on separate
			// tab-indented lines.
			if (isVerySmallScreen() && ! isScreenLandscape()) {
				coord1S = names[0] + ":" + coords[0] + "\n\t" + names[1] + ":" + coords[1] + "\n\t" + names[2] + ":" + coords[2]; 
			} else {
				coord1S = names[0] + ":" + coords[0] + "\t" + names[1] + ":" + coords[1] + "\t" + names[2] + ":" + coords[2]; 
			}
		}
		if (c2!=null) {
			p2Compatible = true;
			String[] names = cnf.getLongCoordinateNamesForCS(c2.csid);
			String[] coords = cnf.coordinateToStrings(c2);
			
			if (isVerySmallScreen() && ! isScreenLandscape()) {
				coord2S = names[0] + ":" + coords[0] + "\t" + names[1] + ":" + coords[1] + "\t" + names[2] + ":" + coords[2]; 
			} else {
				coord2S = names[0] + ":" + coords[0] + "\t" + names[1] + ":" + coords[1] + "\t" + names[2] + ":" + coords[2]; 
			}
		}

		
		String resultText = 
			"Point #1:" + s1 + " " + coord1S + "\r\n" + 
			"Point #2:" + s2 + " " + coord2S + "";
		
		// In portrait the one-line-per-point text is replaced with the name and coordinates on
		// separate lines and a blank line between the points.
		if (!isScreenLandscape()) {
			resultText =
				"Point #1:" + s1 + "\r\n" + 
					coord1S + "\r\n" +
				"\r\n" +
				"Point #2:" + s2 + "\r\n" +
					coord2S
				;
		}
		
		
		
		TextView tv = (TextView)findViewById(R.id.textTaskResult1);
		if (tv != null) tv.setText(resultText);
		
		Button btnCalc = (Button)findViewById(R.id.buttonCalculate);
		if (btnCalc != null) {
			// Calculate needs both points converted; otherwise it is disabled.
			btnCalc.setEnabled(p1Compatible && p2Compatible);
		}
		
		// The result is recomputed on every refresh, so the result text follows each pick, swap,
		// clear or method change without pressing Calculate.
		calculateAndShowResult();
	}
	
	public void saveControlsToSettings() {
	}
	

}
